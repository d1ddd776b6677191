/*
 * A ground marker for a HundredEyedEntity whose radius, colour and life live in synced data.
 * mark() fills all three, places it 0.05 above the given point and adds it to the level; follow()
 * moves it later with the same lift. m_8119_ removes it once the f_19797_ counter reaches life()
 * or orphaned() holds, and the box from m_6921_ grows with radius().
 */
package com.elneren.wukong.boss.hundredeyed;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A coloured sigil marking a spot on the ground, with a synced radius, colour
 * and life. It is removed once its life is over or its owner is gone.
 */
public class SigilEntity extends HundredEyedEffect {

    /**
     * Colour values for mark()'s color argument; GOLD is also the default set in m_8097_.
     */
    public static final int GOLD = 0xFFC94A;
    public static final int THUNDER = 0xF4FFB0;

    private static final EntityDataAccessor<Float> DATA_RADIUS = SynchedEntityData.m_135353_(
            SigilEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_COLOR = SynchedEntityData.m_135353_(
            SigilEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(
            SigilEntity.class, EntityDataSerializers.f_135028_);

    public SigilEntity(EntityType<? extends SigilEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static SigilEntity mark(Level level, HundredEyedEntity owner, Vec3 at,
                                   float radius, int color, int life) {
        SigilEntity sigil = new SigilEntity(HundredEyedRegistry.SIGIL.get(), level);
        sigil.setOwner(owner);
        sigil.f_19804_.m_135381_(DATA_RADIUS, radius);
        sigil.f_19804_.m_135381_(DATA_COLOR, color);
        sigil.f_19804_.m_135381_(DATA_LIFE, life);
        sigil.m_7678_(at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, 0, 0);
        level.m_7967_(sigil);
        return sigil;
    }

    public float radius() {
        return this.f_19804_.m_135370_(DATA_RADIUS);
    }

    public int color() {
        return this.f_19804_.m_135370_(DATA_COLOR);
    }

    public int life() {
        // Clamped to at least 1. With the >= check in m_8119_, a life of 20 ends the sigil when
        // the counter hits 20, and a life of 0 acts as 1.
        return Math.max(1, this.f_19804_.m_135370_(DATA_LIFE));
    }

    /** Moves the sigil to lie just above {@code at}. */
    public void follow(Vec3 at) {
        this.m_6027_(at.f_82479_, at.f_82480_ + 0.05, at.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        if (this.f_19797_ >= life() || orphaned()) {
            this.m_146870_();
        }
    }

    /** The render box grows with the sigil's radius. */
    @Override
    public AABB m_6921_() {
        // Inflated by radius() plus one block on every side, so a radius of 2 pads the box by 3.
        return this.m_20191_().m_82400_(radius() + 1.0);
    }

    @Override
    protected void m_8097_() {
        // Defaults of radius 2.0, GOLD and a life of 20 apply until mark() overwrites them.
        this.f_19804_.m_135372_(DATA_RADIUS, 2.0f);
        this.f_19804_.m_135372_(DATA_COLOR, GOLD);
        this.f_19804_.m_135372_(DATA_LIFE, 20);
    }
}
