// Stand-in of another mod (com.benji.netherman.entity.PiglinPrisonerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class PiglinPrisonerEntity extends Monster implements GeoEntity {
    public PiglinPrisonerEntity(EntityType<? extends PiglinPrisonerEntity> type, Level level) {
        super(type, level);
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
    private int masterId;
    public void setMasterId(int value) {
        this.masterId = value;
    }
}
