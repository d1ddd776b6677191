// Stand-in of another mod (com.legacy.rediscovered.entity.ZombiePigmanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ZombiePigmanEntity extends Monster {
    private static final EntityDataAccessor<Boolean> CONVERTING = SynchedEntityData.m_135353_(ZombiePigmanEntity.class, EntityDataSerializers.f_135035_);
    public ZombiePigmanEntity(EntityType<? extends ZombiePigmanEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(CONVERTING, false);
    }
}
