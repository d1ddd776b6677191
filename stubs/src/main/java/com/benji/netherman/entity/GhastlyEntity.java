// Stand-in of another mod (com.benji.netherman.entity.GhastlyEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class GhastlyEntity extends TamableAnimal implements GeoEntity {
    public GhastlyEntity(EntityType<? extends GhastlyEntity> type, Level level) {
        super(type, level);
    }
    public static final EntityDataAccessor<Boolean> IS_EATING = SynchedEntityData.m_135353_(GhastlyEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(IS_EATING, false);
    }
}
