package com.elneren.wukong.boss.chenloong;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A glowing wisp that drifts after the target it was loosed at and, when it gets there,
 * detonates as a small lightning burst.
 *
 * After a short drift it steers each tick toward the target's current body centre, weaving a
 * little as it goes. It bursts where it is after {@link #LIFE} ticks if it never reaches them.
 *
 * Passes through blocks, but is kept above the ground. Discards itself without a burst if the
 * owner dies or is gone.
 */
public class ChenLoongOrb extends Entity {

    public static final int LIFE = 90;
    public static final double SPEED = 0.20;

    @Nullable
    private ChenLoongEntity owner;
    @Nullable
    private LivingEntity target;
    private float strength;
    /** Phase offset for the weave in its flight. */
    private float phase;

    public ChenLoongOrb(EntityType<? extends ChenLoongOrb> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public static ChenLoongOrb spawn(ChenLoongEntity owner, Vec3 from, Vec3 launch, @Nullable LivingEntity target, float strength) {
        ChenLoongOrb orb = new ChenLoongOrb(ChenLoongRegistry.ORB.get(), owner.m_9236_());
        orb.owner = owner;
        orb.target = target;
        orb.strength = strength;
        // A random phase in [0, 6.28) keeps orbs loosed together from weaving in step.
        orb.phase = owner.m_217043_().m_188501_() * 6.28F;
        orb.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, 0, 0);
        orb.m_20256_(launch);
        owner.m_9236_().m_7967_(orb);
        return orb;
    }

    @Nullable
    public ChenLoongEntity owner() {
        return this.owner;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        this.f_19796_.m_188583_() * 0.03, this.f_19796_.m_188583_() * 0.03, this.f_19796_.m_188583_() * 0.03);
            }
            return;
        }

        // Past LIFE ticks with a living owner, it bursts where it is. Without one it vanishes with
        // no burst.
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ > LIFE) {
            if (this.owner != null && this.owner.m_6084_()) {
                burst((ServerLevel) this.m_9236_());
            }
            this.m_146870_();
            return;
        }

        Vec3 motion = this.m_20184_();
        // For the first 8 ticks, or with no living target, it only coasts on its launch motion and
        // loses 10% a tick.
        if (this.f_19797_ > 8 && this.target != null && this.target.m_6084_()) {
            // Seek toward the target's middle, with a gentle weave around the straight line.
            Vec3 aim = this.target.m_20182_().m_82520_(0, this.target.m_20206_() * 0.5, 0);
            Vec3 seek = aim.m_82546_(this.m_20182_());
            // Right on the aim point, the near-zero seek vector is left as is rather than
            // normalised.
            if (seek.m_82556_() > 1.0E-4) {
                seek = seek.m_82541_().m_82490_(SPEED);
            }
            Vec3 orbit = new Vec3(Math.cos(this.f_19797_ * 0.3F + this.phase), Math.sin(this.f_19797_ * 0.23F + this.phase) * 0.5,
                    Math.sin(this.f_19797_ * 0.3F + this.phase)).m_82490_(0.06);
            // Each tick keeps 82% of the old motion and adds 18% of the seek and 30% of the weave,
            // so it turns gradually. The weave adds at most 0.018 per horizontal axis and 0.009
            // vertically.
            motion = motion.m_82490_(0.82).m_82549_(seek.m_82490_(0.18)).m_82549_(orbit.m_82490_(0.30));
            // The cap of 0.24 sits above SPEED, so momentum and the weave can carry it slightly
            // faster than the seek alone.
            if (motion.m_82553_() > 0.24) {
                motion = motion.m_82541_().m_82490_(0.24);
            }
            // Burst once inside the target's slightly inflated box.
            if (this.target.m_20191_().m_82400_(0.35).m_82390_(this.m_20182_())) {
                // The box check uses the position before this tick's move, so the burst happens at
                // last tick's spot.
                burst((ServerLevel) this.m_9236_());
                this.m_146870_();
                return;
            }
        } else {
            motion = motion.m_82490_(0.9);
        }
        this.m_20256_(motion);
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_, this.m_20189_() + motion.f_82481_);
        // Keep it above the ground.
        double ground = ChenLoongEntity.groundY(this.m_9236_(), this.m_20185_(), this.m_20189_(), this.m_20186_() + 1, 6, this.m_20186_() - 2);
        // Ground is searched around the new position, and the orb is lifted to 0.6 above it.
        if (this.m_20186_() < ground + 0.6) {
            this.m_6034_(this.m_20185_(), ground + 0.6, this.m_20189_());
        }
    }

    private void burst(ServerLevel level) {
        // A burst needs the owner, since the zap goes through it.
        if (this.owner == null) {
            return;
        }
        // The burst radius is a fixed 1.3 and does not depend on the orb's size.
        this.owner.zapAt(this.m_20182_(), 1.3, this.strength);
        level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 16, 0.4, 0.4, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0, 0, 0, 0);
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12089_, SoundSource.HOSTILE, 0.6F, 1.9F);
    }

    // ------------------------------------------------------------------ plumbing

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
