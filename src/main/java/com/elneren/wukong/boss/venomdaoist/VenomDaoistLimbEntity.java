/*
 * Runs a short-lived, purely visual severed arm. fling spawns it on the server with an arm index,
 * a random spin rate and a starting velocity, and bursts ichor at the cut. Every tick, on both
 * sides, it falls under its own simple gravity and drag. Clients add drips and note when it
 * landed, while the server plays sounds, marks the start of the fade with a burst and removes it
 * at LIFE ticks. fade turns the tick count into render progress.
 */
package com.elneren.wukong.boss.venomdaoist;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A back arm cut off the Venom Daoist, tumbling to the ground, dripping ichor and fading
 * away. Only for show: it hurts nothing and is not saved.
 */
public class VenomDaoistLimbEntity extends Entity {

    /** Ticks a limb lasts. */
    public static final int LIFE = 90;
    /** Ticks the limb takes to fade at the end of its life. */
    public static final int FADE = 20;

    /** Dark venom green. */
    public static final DustParticleOptions ICHOR =
            new DustParticleOptions(new Vector3f(0.16F, 0.34F, 0.12F), 1.3F);

    /**
     * Which arm was cut, synced so the client can draw the matching one; 0 until fling sets it.
     */
    private static final EntityDataAccessor<Integer> DATA_ARM =
            SynchedEntityData.m_135353_(VenomDaoistLimbEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Spin rate synced to the client; 15 until fling sets a random one.
     */
    private static final EntityDataAccessor<Float> DATA_SPIN =
            SynchedEntityData.m_135353_(VenomDaoistLimbEntity.class, EntityDataSerializers.f_135029_);

    /** Client-side: the tick count a limb landed at (-1 while in the air). */
    public int landedAt = -1;

    public VenomDaoistLimbEntity(EntityType<? extends VenomDaoistLimbEntity> type, Level level) {
        super(type, level);
    }

    public static void fling(ServerLevel level, int arm, Vec3 at, Vec3 motion, float yaw) {
        VenomDaoistLimbEntity limb = VenomDaoistRegistry.LIMB.get().m_20615_(level);
        if (limb == null) return;
        limb.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0.0F);
        limb.f_19804_.m_135381_(DATA_ARM, arm);
        // Magnitude from 12 up to but not including 26, with a random sign, so limbs tumble
        // different ways and at different speeds.
        limb.f_19804_.m_135381_(DATA_SPIN, (12.0F + limb.f_19796_.m_188501_() * 14.0F)
                * (limb.f_19796_.m_188499_() ? 1.0F : -1.0F));
        // Starting velocity; from here the tick applies gravity and drag to it.
        limb.m_20256_(motion);
        level.m_7967_(limb);
        level.m_8767_(ICHOR, at.f_82479_, at.f_82480_, at.f_82481_, 26, 0.25D, 0.25D, 0.25D, 0.0D);
    }

    public int arm() {
        return this.f_19804_.m_135370_(DATA_ARM);
    }

    public float spin() {
        return this.f_19804_.m_135370_(DATA_SPIN);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_ARM, 0);
        this.f_19804_.m_135372_(DATA_SPIN, 15.0F);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 motion = m_20184_();
        // A gravity of 0.06 per tick is added only while airborne.
        if (!m_20096_()) motion = motion.m_82520_(0.0D, -0.06D, 0.0D);
        m_6478_(MoverType.SELF, motion);
        // On the ground the vertical speed is dropped and horizontal speed cut to 55% each tick,
        // so sliding dies out fast (0.4 becomes 0.22, then 0.121); in the air 2% drag applies
        // instead.
        if (m_20096_()) {
            motion = new Vec3(motion.f_82479_ * 0.55D, 0.0D, motion.f_82481_ * 0.55D);
            if (this.m_9236_().f_46443_ && this.landedAt < 0) this.landedAt = this.f_19797_;
        } else {
            motion = motion.m_82490_(0.98D);
        }
        m_20256_(motion);
        if (this.m_9236_().f_46443_) {
            // The stump drools ichor until the fade starts.
            if (this.f_19797_ < LIFE - FADE && f_19796_.m_188503_(m_20096_() ? 6 : 2) == 0) {
                // On average that is a drip every second tick in the air and every sixth tick on
                // the ground.
                this.m_9236_().m_7106_(ICHOR,
                        m_20185_() + (f_19796_.m_188500_() - 0.5D) * 0.5D,
                        m_20186_() + 0.2D + f_19796_.m_188500_() * 0.3D,
                        m_20189_() + (f_19796_.m_188500_() - 0.5D) * 0.5D,
                        0.0D, -0.02D, 0.0D);
            }
            // The server handles the sounds, the fade burst and removal below.
            return;
        }
        // A sound at tick 3, and while grounded on multiples of 40 below tick 70, where the only
        // positive one is 40.
        if (this.f_19797_ == 3 || (m_20096_() && this.f_19797_ % 40 == 0 && this.f_19797_ < LIFE - FADE)) {
            m_5496_(SoundEvents.f_12470_, 0.6F, 0.6F);
        }
        // Tick 70 (LIFE − FADE) starts the fade, the same tick at which client drips stop and
        // fade() begins to rise from 0.
        if (this.f_19797_ == LIFE - FADE) {
            ((ServerLevel) this.m_9236_()).m_8767_(ICHOR, m_20185_(), m_20186_() + 0.3D, m_20189_(),
                    20, 0.4D, 0.2D, 0.4D, 0.0D);
            m_5496_(SoundEvents.f_12331_, 0.8F, 0.6F);
        }
        // The only place the limb removes itself, once it is LIFE ticks old.
        if (this.f_19797_ >= LIFE) {
            this.m_146870_();
        }
    }

    /** Client render progress: 0 before the fade, rising to 1 as the limb's life ends. */
    public float fade(float partial) {
        // At tick 80 with partial 0: (80 − 70) / 20 = 0.5; before tick 70 the result is negative
        // and clamped to 0.
        return Math.max(0.0F, (this.f_19797_ + partial - (LIFE - FADE)) / (float) FADE);
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
