/*
 * Runs a ground wave whose crest moves out from the entity's own position along its yaw at SPEED
 * per tick and stops at range. Each server tick tests nearby foes against a window around the
 * crest, strikes each one at most once through the owner's effectHit, passes the crest point to
 * the owner's arena, and shows particles and sounds at the crest. Yaw and range are synced;
 * strength, groundY and the hit set are set at spawn and read only in the server branch of the
 * tick. The wave is discarded once its owner is missing or it outlives lasts().
 */
package com.elneren.wukong.boss.bishuibeast;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A ground wave travelling {@value #SPEED} blocks a tick out to its range,
 * hitting each foe in its path once.
 */
public class BishuiBeastWaveEntity extends BishuiBeastEffectEntity {

    public static final double SPEED = 0.75;
    /** Across the line of travel. */
    public static final double HALF_WIDTH = 1.1;

    private static final EntityDataAccessor<Float> DATA_YAW = SynchedEntityData.m_135353_(
            BishuiBeastWaveEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> DATA_RANGE = SynchedEntityData.m_135353_(
            BishuiBeastWaveEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Holds the UUIDs already struck, so a foe caught in the window on several ticks is hit only
     * once. The set is never cleared.
     */
    private final Set<UUID> hit = new HashSet<>();
    /**
     * Passed unchanged to effectHit for every hit.
     */
    private float strength;
    /**
     * Height given at spawn. Hit tests and particle heights are measured from it, not from the
     * crest's own y.
     */
    private double groundY;

    public BishuiBeastWaveEntity(EntityType<? extends BishuiBeastWaveEntity> type, Level level) {
        super(type, level);
        this.f_19811_ = true;
    }

    public static BishuiBeastWaveEntity spawn(ServerLevel level, BishuiBeastEntity owner,
                                              int element, Vec3 from, float yaw, double range,
                                              float strength) {
        BishuiBeastWaveEntity wave = new BishuiBeastWaveEntity(BishuiBeastRegistry.WAVE.get(), level);
        wave.setOwner(owner);
        wave.setElement(element);
        wave.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_, yaw, 0.0F);
        wave.groundY = from.f_82480_;
        wave.f_19804_.m_135381_(DATA_YAW, yaw);
        wave.f_19804_.m_135381_(DATA_RANGE, (float) range);
        wave.strength = strength;
        level.m_7967_(wave);
        return wave;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_YAW, 0.0F);
        // The range of 18 applies only to waves not built through spawn.
        this.f_19804_.m_135372_(DATA_RANGE, 18.0F);
    }

    public float yaw() {
        return this.f_19804_.m_135370_(DATA_YAW);
    }

    public float range() {
        return this.f_19804_.m_135370_(DATA_RANGE);
    }

    public Vec3 direction() {
        return Vec3.m_82498_(0.0F, yaw());
    }

    public double front(float ticks) {
        // Gives the crest's distance from the origin: tick 8 gives 6 blocks, and from tick 24 on a
        // range of 18 holds it at 18.
        return Math.min(range(), ticks * SPEED);
    }

    /**
     * A range of 18 gives ceil(18 / 0.75) + 24 = 48, so the wave is discarded on tick 49.
     */
    public int lasts() {
        // Out to range, then a short linger.
        return Mth.m_14165_(range() / SPEED) + 24;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BishuiBeastEntity owner = owner();
        // The check uses >, so the last tick that can still run is the one equal to lasts().
        if (owner == null || this.f_19797_ > lasts()) {
            this.m_146870_();
            return;
        }

        // For a range of 18, ticks 24 and 25 still run at the capped crest because 18 and 18.75
        // are not above 19. From tick 26 on (19.5) everything below is skipped, including
        // particles and sounds.
        double front = front(this.f_19797_);
        // Past its range the wave idles until it expires.
        if (front >= range() && this.f_19797_ * SPEED > range() + 1.0) {
            return;
        }
        Vec3 dir = direction();
        Vec3 at = this.m_20182_().m_82549_(dir.m_82490_(front));

        // foesIn supplies candidates from a box reaching 2.1 blocks horizontally and 3 up and down
        // around the crest; the exact test below narrows them.
        for (LivingEntity victim : foesIn(owner,
                new AABB(at, at).m_82377_(HALF_WIDTH + 1.0, 3.0, HALF_WIDTH + 1.0))) {
            if (hit.contains(victim.m_20148_())) {
                continue;
            }
            Vec3 rel = victim.m_20182_().m_82546_(this.m_20182_());
            // along is the victim's horizontal distance from the origin measured along dir, and
            // side is its perpendicular distance. dir has no vertical part, so both are plain 2D
            // projections.
            double along = rel.f_82479_ * dir.f_82479_ + rel.f_82481_ * dir.f_82481_;
            double side = Math.abs(rel.f_82479_ * dir.f_82481_ - rel.f_82481_ * dir.f_82479_);
            double feet = victim.m_20186_() - groundY;
            // The window runs from 1.4 behind to 0.6 ahead of the crest, the half width is widened
            // by half the victim's width, and the feet must sit from 2 below to 0.9 above groundY.
            // With the crest at 6, a 0.6-wide victim needs along in (4.6, 6.6) and side under 1.4.
            if (along > front - 1.4 && along < front + 0.6
                    && side < HALF_WIDTH + victim.m_20205_() * 0.5
                    && feet < 0.9 && feet > -2.0) {
                // Recorded before effectHit runs, so this wave never strikes the same entity
                // again.
                hit.add(victim.m_20148_());
                owner.effectHit(victim, strength, dir, 0.6, 0.75, element(), 4, 45.0F);
            }
        }

        // Runs on every active tick, with or without a hit, using the crest raised 0.8.
        owner.arena().pointReaches(owner, at.m_82520_(0, 0.8, 0), 1.5, element());

        // Runs every second tick. The block sampled sits half a block below groundY under the
        // crest, and air gives no block particles.
        if (this.f_19797_ % 2 == 0) {
            // Particles from the block under the crest.
            BlockState ground = level.m_8055_(BlockPos.m_274561_(
                    at.f_82479_, groundY - 0.5, at.f_82481_));
            if (!ground.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                        at.f_82479_, groundY + 0.2, at.f_82481_, 6, 0.4, 0.15, 0.4, 0.15);
            }
            if (isIce()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        Blocks.f_50354_.m_49966_()),
                        at.f_82479_, groundY + 0.6, at.f_82481_, 5, 0.3, 0.3, 0.3, 0.15);
                level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, groundY + 0.8, at.f_82481_,
                        4, 0.4, 0.4, 0.4, 0.04);
            } else {
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, groundY + 0.5, at.f_82481_,
                        6, 0.35, 0.4, 0.35, 0.04);
                level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, groundY + 0.3, at.f_82481_,
                        1, 0.2, 0.1, 0.2, 0.0);
            }
        }
        // Plays every fourth tick at the crest, with pitch drawn at random from 0.6–0.8 for ice
        // and 0.5–0.7 otherwise.
        if (this.f_19797_ % 4 == 0) {
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                    isIce() ? SoundEvents.f_11983_ : SoundEvents.f_11874_,
                    SoundSource.HOSTILE, 0.7F,
                    isIce() ? 0.6F + this.f_19796_.m_188501_() * 0.2F
                            : 0.5F + this.f_19796_.m_188501_() * 0.2F);
        }
    }

    @Override
    public AABB m_6921_() {
        // Grows the box by range plus 3 because the crest travels up to range blocks away from the
        // entity's own box.
        return this.m_20191_().m_82377_(range() + 3.0, 4.0, range() + 3.0);
    }
}
