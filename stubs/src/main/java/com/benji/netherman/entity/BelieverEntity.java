// Stand-in of another mod (com.benji.netherman.entity.BelieverEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class BelieverEntity extends Monster implements GeoEntity {
    public BelieverEntity(EntityType<? extends BelieverEntity> type, Level level) {
        super(type, level);
    }
    private int protectedValue;
    private boolean sick;
    public void setProtected(int value) {
        this.protectedValue = value;
    }
    public void setSick(boolean value) {
        this.sick = value;
    }
    public static final EntityDataAccessor<Boolean> IS_PRAYING = SynchedEntityData.m_135353_(BelieverEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Boolean> IS_PROTECTED = SynchedEntityData.m_135353_(BelieverEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(IS_PRAYING, false);
        f_19804_.m_135372_(IS_PROTECTED, false);
    }
    public boolean isSick() {
        return sick;
    }
}
