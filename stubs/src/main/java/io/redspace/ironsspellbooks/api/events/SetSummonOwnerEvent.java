// Stand-in of another mod (io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.events;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when a summon is given its owner. */
public class SetSummonOwnerEvent extends Event {
    private final Entity owner;
    private final Entity summon;

    public SetSummonOwnerEvent(Entity owner, Entity summon) {
        this.owner = owner;
        this.summon = summon;
    }

    public Entity getOwner() {
        return owner;
    }

    public Entity getSummon() {
        return summon;
    }
}
