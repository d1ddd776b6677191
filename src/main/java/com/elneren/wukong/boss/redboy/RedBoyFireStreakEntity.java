package com.elneren.wukong.boss.redboy;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A streak of fire that runs along the ground, curving toward its quarry (or holding its
 * line when there is none). It turns at no more than {@link #TURN} degrees a tick and bursts
 * when it strikes a foe, when the ground gives out, or when its life runs out. During the
 * Boy's burning phase it leaves fire patches behind it.
 */
public class RedBoyFireStreakEntity extends RedBoyEffectEntity {

    /** Ticks of life. */
    public static final int LIFE = 60;
    /** Blocks per tick. */
    private static final double SPEED = 0.55D;
    /** Maximum steering, degrees per tick. */
    private static final double TURN = 5.0D;

    @Nullable private UUID quarry;
    private Vec3 heading = new Vec3(0.0D, 0.0D, 1.0D);
    private float strength = 0.4F;

    /** Newest first: {x, y, z, age}. */
    public final Deque<double[]> trail = new ArrayDeque<>();

    public RedBoyFireStreakEntity(EntityType<? extends RedBoyFireStreakEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static RedBoyFireStreakEntity spawn(ServerLevel level, RedBoyEntity owner, Vec3 origin,
                                               Vec3 heading, @Nullable LivingEntity quarry, float strength) {
        RedBoyFireStreakEntity streak = new RedBoyFireStreakEntity(RedBoyRegistry.FIRE_STREAK.get(), level);
        streak.setOwner(owner);
        streak.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, 0.0F, 0.0F);
        Vec3 flat = new Vec3(heading.f_82479_, 0.0D, heading.f_82481_);
        // A heading with almost no horizontal length cannot be normalised, so the owner's facing
        // is used instead. The vertical part is dropped either way, so the streak always runs
        // level.
        streak.heading = flat.m_82556_() < 1.0E-4D ? owner.facing() : flat.m_82541_();
        streak.quarry = quarry == null ? null : quarry.m_20148_();
        streak.strength = strength;
        level.m_7967_(streak);
        return streak;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        // --- Client: just record the trail ---------------------------------------------------
        if (this.m_9236_().f_46443_) {
            // The client only records positions for drawing and never moves or hurts anything.
            // Each entry is {x, y, z, age}, with the newest at the front.
            this.trail.addFirst(new double[]{m_20185_(), m_20186_(), m_20189_(), this.f_19797_});
            // Keeps the last 24 samples and drops the oldest first.
            while (this.trail.size() > 24) {
                this.trail.removeLast();
            }
            return;
        }

        ServerLevel level = (ServerLevel) this.m_9236_();
        RedBoyEntity owner = owner();

        // Bursts, rather than just vanishing, once the owner is gone or the age passes LIFE.
        if (owner == null || this.f_19797_ > LIFE) {
            burst(level);
            return;
        }

        // Re-steer toward a live quarry; otherwise the heading simply holds.
        if (quarry != null && level.m_8791_(quarry) instanceof LivingEntity target && target.m_6084_()) {
            Vec3 want = new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
            if (want.m_82556_() > 1.0E-4D) {
                double have = Math.atan2(heading.f_82481_, heading.f_82479_);
                double wanted = Math.atan2(want.f_82481_, want.f_82479_);
                // The difference is wrapped to within half a turn either way so the streak takes
                // the short way round, then clamped to ±TURN. For example, with the heading at 0°
                // and the target at 90°, the new heading is 5°.
                double turn = Mth.m_14008_(Mth.m_14175_(java.lang.Math.toDegrees(wanted - have)), -TURN, TURN);
                double angle = have + java.lang.Math.toRadians(turn);
                heading = new Vec3(java.lang.Math.cos(angle), 0.0D, java.lang.Math.sin(angle));
            }
        }

        Vec3 next = m_20182_().m_82549_(heading.m_82490_(SPEED));

        // Follow the ground instead of flying over it.
        Double ground = groundAt(level, next);
        // With no walkable surface in reach (a wall or a deep drop), the streak bursts instead of
        // flying on.
        if (ground == null) { burst(level); return; }
        m_6034_(next.f_82479_, ground, next.f_82481_);

        // Struck a body? Burn it and stop here.
        for (LivingEntity victim : foesIn(owner, new AABB(m_20182_(), m_20182_()).m_82377_(0.8D, 1.6D, 0.8D))) {
            // The box reaches 1.6 up and down, but a body counts only if its feet sit less than
            // 1.6 above the streak.
            if (victim.m_20186_() - m_20186_() < 1.6D) {
                owner.effectHit(victim, this.strength, heading, 0.4D, 0.25D, 4);
                burst(level);
                return;
            }
        }

        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.15D, m_20189_(),
                3, 0.12D, 0.10D, 0.12D, 0.02D);
        if (this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.6D, m_20189_(),
                    1, 0.1D, 0.1D, 0.1D, 0.01D);
        }

        // In the burning phase it leaves fire patches along its path.
        if (owner.isBurningPhase() && this.f_19797_ % 7 == 0) {
            RedBoyFirePatchEntity.spawn(level, owner, m_20182_(), 0.9D, 70);
        }
    }

    /** Surface walking height at/below {@code at}, or {@code null} at a wall or over a drop too deep. */
    @Nullable
    private Double groundAt(ServerLevel level, Vec3 at) {
        // Probing starts one block above, so the streak can step up one block or step down as far
        // as four.
        BlockPos probe = BlockPos.m_274561_(at.f_82479_, at.f_82480_ + 1.0D, at.f_82481_);
        for (int down = 0; down <= 4; down++) {
            BlockPos feet = probe.m_6625_(down);
            BlockPos below = feet.m_7495_();
            if (!level.m_8055_(feet).m_60838_(level, feet)
                    && !level.m_8055_(below).m_60812_(level, below).m_83281_()) {
                // A step up also needs open space above the feet; otherwise the move counts as
                // hitting a wall.
                if (down == 0 && !level.m_8055_(feet.m_7494_()).m_60812_(level, feet.m_7494_()).m_83281_()) {
                    return null; // blocked above: a wall
                }
                // The result snaps to the block grid, so the streak rides exactly on block tops.
                return (double) feet.m_123342_();
            }
        }
        return null;
    }

    /**
     * Always removes the entity after the effects, so every exit path ends the streak.
     */
    private void burst(ServerLevel level) {
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.4D, m_20189_(),
                18, 0.3D, 0.4D, 0.3D, 0.06D);
        level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.3D, m_20189_(),
                2, 0.2D, 0.1D, 0.2D, 0.0D);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11874_, SoundSource.HOSTILE, 0.7F, 1.2F);
        m_146870_();
    }

    @Override
    public AABB m_6921_() {
        // Large so it stays rendered along its path.
        return m_20191_().m_82377_(14.0D, 3.0D, 14.0D);
    }
}
