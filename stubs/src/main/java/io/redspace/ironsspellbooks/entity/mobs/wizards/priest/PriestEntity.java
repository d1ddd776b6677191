// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.priest.PriestEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.wizards.priest;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PriestEntity extends AbstractSpellCastingMob {
    public PriestEntity(EntityType<? extends PriestEntity> type, Level level) {
        super(type, level);
    }

}
