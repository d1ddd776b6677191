// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.archevoker.ArchevokerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.wizards.archevoker;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ArchevokerEntity extends AbstractSpellCastingMob {
    public ArchevokerEntity(EntityType<? extends ArchevokerEntity> type, Level level) {
        super(type, level);
    }

}
