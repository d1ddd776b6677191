// Stand-in of another mod (io.redspace.ironsspellbooks.api.events.CounterSpellEvent), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when a counterspell hits an entity; cancelling it keeps the entity's magic. */
@Cancelable
public class CounterSpellEvent extends Event {
    public final Entity caster;
    public final Entity target;

    public CounterSpellEvent(Entity caster, Entity target) {
        this.caster = caster;
        this.target = target;
    }
}
