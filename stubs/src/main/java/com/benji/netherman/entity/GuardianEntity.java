// Stand-in of another mod (com.benji.netherman.entity.GuardianEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class GuardianEntity extends TamableAnimal implements GeoEntity {
    public GuardianEntity(EntityType<? extends GuardianEntity> type, Level level) {
        super(type, level);
    }
    private boolean buffed;
    private int entityState;
    private int greetingPhase;
    public void setBuffed(boolean value) {
        this.buffed = value;
    }
    public void setEntityState(int value) {
        this.entityState = value;
    }
    public void setGreetingPhase(int value) {
        this.greetingPhase = value;
    }
    /** Starts the guardian's rise, which lasts 60 ticks. */
    public void startSpawning() {
        this.spawningTicks = 60;
    }

    private final AnimatableInstanceCache geoCache = new AnimatableInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private int spawningTicks;

    public boolean isSpawning() {
        return spawningTicks > 0;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (spawningTicks > 0) spawningTicks--;
    }
}
