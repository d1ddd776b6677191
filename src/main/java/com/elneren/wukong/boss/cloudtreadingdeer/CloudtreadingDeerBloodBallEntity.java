/*
 * A projectile that first hovers at a deer-relative body point, then flies at the deer's target at
 * a fixed speed, steering toward it for a limited window. The call factory sets the owning deer,
 * hover offset and launch tick. Each server tick after that re-anchors the ball, performs the
 * one-time launch, steers, or checks its next step for foes and blocks. A foe or block hit, a
 * missing or dead deer, or an expired lifetime all go through burst, which plays effects, passes a
 * foe hit to the deer and discards the ball. The client only moves the ball by its current motion
 * and drips blood particles.
 */
package com.elneren.wukong.boss.cloudtreadingdeer;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A blood ball called up by the Cloudtreading Deer. It hovers at a point on the deer's body, then
 * launches at the deer's target and homes in on it for a while. It bursts on the first foe or block
 * it meets, or when its time runs out. Once deflected (its owner changed) it neither homes nor hits foes.
 */
public class CloudtreadingDeerBloodBallEntity extends Projectile {
    public static final DustParticleOptions BLOOD =
            new DustParticleOptions(new Vector3f(0.55F, 0.03F, 0.03F), 1.3F);
    public static final double SPEED = 0.55;
    public static final int HUNT_TICKS = 50;
    public static final int LIFE_TICKS = 120;

    @Nullable private CloudtreadingDeerEntity deer;
    private float strength;
    private int launchAt;
    private Vec3 hoverOffset = Vec3.f_82478_;
    private boolean launched;

    public CloudtreadingDeerBloodBallEntity(EntityType<? extends CloudtreadingDeerBloodBallEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    /** Spawn a ball that hovers at {@code hoverOffset} (deer-local) and launches {@code launchAfter} ticks later. */
    public static CloudtreadingDeerBloodBallEntity call(CloudtreadingDeerEntity deer, Vec3 hoverOffset,
                                                        int launchAfter, float strength) {
        CloudtreadingDeerBloodBallEntity ball = new CloudtreadingDeerBloodBallEntity(
                CloudtreadingDeerRegistry.BLOOD_BALL.get(), deer.m_9236_());
        ball.deer = deer;
        ball.m_5602_(deer);
        ball.strength = strength;
        ball.hoverOffset = hoverOffset;
        // A launch delay of zero or less becomes 1. The hunt window and lifetime are both counted
        // from this tick.
        ball.launchAt = Math.max(1, launchAfter);
        Vec3 at = deer.bodyPoint(hoverOffset.f_82479_, hoverOffset.f_82480_, hoverOffset.f_82481_);
        ball.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        deer.m_9236_().m_7967_(ball);
        return ball;
    }

    @Override
    protected void m_8097_() {
    }

    public boolean ownedBy(CloudtreadingDeerEntity d) {
        return deer == d;
    }

    public boolean isLaunched() {
        return launched;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 v = this.m_20184_();
        if (this.m_9236_().f_46443_) {
            this.m_6034_(this.m_20185_() + v.f_82479_, this.m_20186_() + v.f_82480_, this.m_20189_() + v.f_82481_);
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(BLOOD,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        this.m_20186_() + 0.2 + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.5,
                        0.0, -0.05, 0.0);
            }
            return;
        }
        ServerLevel sl = (ServerLevel) this.m_9236_();
        // The lifetime is measured from launchAt. A ball set to launch at tick 30 bursts in place
        // once its age passes 150, unless it hit something first.
        if (deer == null || !deer.m_6084_() || this.f_19797_ > launchAt + LIFE_TICKS) {
            burst(sl, this.m_20182_(), null);
            return;
        }
        // call makes the deer the owner, so this stays false until the owner is reassigned. A ball
        // deflected while hovering skips the launch and keeps its last hover motion.
        boolean deflected = this.m_19749_() != deer; // someone else became its owner: no homing, no hits on foes
        if (!launched && !deflected) {
            if (this.f_19797_ < launchAt) {
                // The bob is a sine of (age + entity id) * 0.3 with height 0.15, so balls with
                // different ids bob out of step.
                Vec3 anchor = deer.bodyPoint(hoverOffset.f_82479_,
                        hoverOffset.f_82480_ + Mth.m_14031_((this.f_19797_ + this.m_19879_()) * 0.3F) * 0.15,
                        hoverOffset.f_82481_);
                // Setting motion to this step before moving keeps the velocity equal to the hover
                // movement, which the client uses to move the ball.
                this.m_20256_(anchor.m_82546_(this.m_20182_()));
                this.m_6034_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
                return;
            }
            launched = true;
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12387_, SoundSource.HOSTILE, 1.0F, 0.5F);
            LivingEntity t = deer.m_5448_();
            // The ball aims at the target's mid-height, or along the deer's facing when there is
            // no target.
            Vec3 aim = t != null
                    ? t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(this.m_20182_())
                    : deer.facing();
            // An aim with squared length under 1e-4 cannot be normalized usefully, so the deer's
            // facing is used instead. Either way the speed is SPEED.
            v = aim.m_82556_() < 1.0e-4 ? deer.facing().m_82490_(SPEED) : aim.m_82541_().m_82490_(SPEED);
        }
        if (!deflected && this.f_19797_ < launchAt + HUNT_TICKS) {
            LivingEntity t = deer.m_5448_();
            if (t != null && t.m_6084_()) {
                Vec3 delta = t.m_20182_().m_82520_(0, t.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
                if (delta.m_82556_() > 1.0e-4) {
                    // Blends 12% toward the target direction, then rescales to SPEED, so the speed
                    // never changes while the ball turns gradually. For a target at a right angle,
                    // this turns the ball about 7.8 degrees per tick.
                    v = v.m_82541_().m_165921_(delta.m_82541_(), 0.12).m_82541_().m_82490_(SPEED);
                }
            }
        }
        Vec3 from = this.m_20182_(), to = from.m_82549_(v);
        BlockHitResult block = sl.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // The step ends at the first block collider hit, ignoring fluids, so a foe behind a wall
        // cannot be caught.
        Vec3 end = block.m_6662_() == HitResult.Type.MISS ? to : block.m_82450_();
        if (!deflected) {
            // The box around the step, grown by 0.8, only gathers candidates. The precise test is
            // whether a foe's box, grown by 0.45, crosses the step segment or contains its end.
            // The first match in list order is hit.
            for (LivingEntity e : sl.m_6443_(LivingEntity.class,
                    new AABB(from, end).m_82400_(0.8), deer::isFoe)) {
                if (e.m_20191_().m_82400_(0.45).m_82371_(from, end).isPresent()
                        || e.m_20191_().m_82400_(0.45).m_82390_(end)) {
                    burst(sl, e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0), e);
                    return;
                }
            }
        }
        // Foes are checked before the block, so a foe standing just before a wall takes the hit.
        if (block.m_6662_() != HitResult.Type.MISS) {
            burst(sl, end, null);
            return;
        }
        this.m_20256_(v);
        this.m_6034_(end.f_82479_, end.f_82480_, end.f_82481_);
    }

    private void burst(ServerLevel sl, Vec3 at, @Nullable LivingEntity victim) {
        sl.m_8767_(BLOOD, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.5, 0.5, 0.5, 0.1);
        sl.m_8767_(ParticleTypes.f_123798_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.3, 0.3, 0.3, 0.1);
        sl.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12388_, SoundSource.HOSTILE, 1.2F, 0.5F);
        // Damage goes through the deer, so it is skipped when the deer is gone. The ball is
        // discarded either way.
        if (victim != null && deer != null) {
            deer.bloodBallCatches(victim, strength);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public AABB m_6921_() {
        return m_20191_().m_82400_(1.0);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
