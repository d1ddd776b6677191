// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster.AquaGrandmasterEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AquaGrandmasterEntity extends AbstractSpellCastingMob implements GeoEntity {
    public AquaGrandmasterEntity(EntityType<? extends AquaGrandmasterEntity> type, Level level) {
        super(type, level);
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
