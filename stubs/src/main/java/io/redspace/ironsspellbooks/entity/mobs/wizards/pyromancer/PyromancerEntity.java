// Stand-in of another mod (io.redspace.ironsspellbooks.entity.mobs.wizards.pyromancer.PyromancerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.mobs.wizards.pyromancer;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PyromancerEntity extends AbstractSpellCastingMob {
    public PyromancerEntity(EntityType<? extends PyromancerEntity> type, Level level) {
        super(type, level);
    }

}
