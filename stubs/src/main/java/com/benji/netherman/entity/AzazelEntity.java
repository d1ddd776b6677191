// Stand-in of another mod (com.benji.netherman.entity.AzazelEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AzazelEntity extends Monster implements GeoEntity {
    public AzazelEntity(EntityType<? extends AzazelEntity> type, Level level) {
        super(type, level);
    }
    public static final EntityDataAccessor<Integer> ATTACK_STATE = SynchedEntityData.m_135353_(AzazelEntity.class, EntityDataSerializers.f_135028_);
    public static final EntityDataAccessor<Boolean> IS_AGGRO = SynchedEntityData.m_135353_(AzazelEntity.class, EntityDataSerializers.f_135035_);
    public static final EntityDataAccessor<Integer> PHASE_STATE = SynchedEntityData.m_135353_(AzazelEntity.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(ATTACK_STATE, 0);
        f_19804_.m_135372_(IS_AGGRO, false);
        f_19804_.m_135372_(PHASE_STATE, 0);
    }
}
