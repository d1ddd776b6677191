/*
 * Drives a stone spike through a timed life: it waits, rises, stands, sinks and is then removed,
 * with every phase measured from its synced rise tick. `raise` spawns it with a rise delay and a
 * height, both in synced data, so the client `risen` curve and `width` match the server. On the
 * server, `m_8119_` gives a ground-dust and spark warning before the rise, calls
 * `owner.spikeRises` on the eruption tick, and removes the spike when the sink ends or the owner
 * is gone or dead.
 */
package com.elneren.wukong.boss.stonevanguard;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A stone spike that erupts from the ground on the Vanguard's command.
 *
 * <p>After its rise delay it rises over RISE_TICKS, stands for STAND_TICKS,
 * then sinks over SINK_TICKS and is removed. The owner is notified once at
 * the moment of eruption. It is removed early if the owner is gone or dead.
 */
public class StoneSpikeEntity extends Entity {

    /**
     * The eruption age, never below 1 because `raise` clamps it.
     */
    private static final EntityDataAccessor<Integer> DATA_RISE_AT =
            SynchedEntityData.m_135353_(StoneSpikeEntity.class, EntityDataSerializers.f_135028_);
    /** Full height in blocks. */
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
            SynchedEntityData.m_135353_(StoneSpikeEntity.class, EntityDataSerializers.f_135029_);

    /**
     * Phases run back to back. With a rise tick of 10, the spike is fully up at 13, starts sinking
     * at 47 and is removed at age 57.
     */
    public static final int RISE_TICKS = 3;
    public static final int STAND_TICKS = 34;
    public static final int SINK_TICKS = 9;

    @Nullable
    private StoneVanguardEntity owner;

    public StoneSpikeEntity(EntityType<? extends StoneSpikeEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Raise a spike at {@code at} (feet level), erupting after {@code riseIn} ticks. */
    public static void raise(ServerLevel level, StoneVanguardEntity owner,
                      net.minecraft.world.phys.Vec3 at, int riseIn, float height) {
        // If no entity is created, the spike is silently skipped.
        StoneSpikeEntity spike = StoneVanguardRegistry.SPIKE.get().m_20615_(level);
        if (spike == null) return;
        spike.owner = owner;
        spike.f_19804_.m_135381_(DATA_RISE_AT, Math.max(1, riseIn));
        spike.f_19804_.m_135381_(DATA_HEIGHT, height);
        // Random yaw, plus a tilt of (r − 0.5) × 16, which falls between −8 and 8 degrees.
        spike.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_,
                level.f_46441_.m_188501_() * 360f,
                (level.f_46441_.m_188501_() - 0.5F) * 16f);
        level.m_7967_(spike);
    }

    public int riseAt() { return this.f_19804_.m_135370_(DATA_RISE_AT); }
    public float height() { return this.f_19804_.m_135370_(DATA_HEIGHT); }
    /**
     * The width grows with height. A height of 2 gives 0.55 + 0.44 = 0.99.
     */
    public float width() { return 0.55F + height() * 0.22F; }

    /** 0..1 exposed height fraction at the given age (client-safe formula). */
    public float risen(float partialTick) {
        // The partial tick makes the fraction move smoothly between ticks.
        float age = (this.f_19797_ + partialTick) - riseAt();
        if (age < 0) return 0f;
        if (age < RISE_TICKS) {
            float f = age / RISE_TICKS;
            // An ease-out curve. At one third of the rise, 1 − (2/3)² ≈ 0.56.
            return 1f - (1f - f) * (1f - f);
        }
        float sinking = age - RISE_TICKS - STAND_TICKS;
        if (sinking < 0) return 1f;
        // A linear sink. Four and a half ticks into sinking gives 0.5, and the clamp holds the
        // value at 0 after that.
        return Mth.m_14036_(1f - sinking / SINK_TICKS, 0f, 1f);
    }

    /** Whether this spike belongs to {@code boss}. */
    public boolean ownedBy(StoneVanguardEntity boss) { return this.owner == boss; }

    @Override
    protected void m_8097_() {
        // Defaults that `raise` overwrites.
        this.f_19804_.m_135372_(DATA_RISE_AT, 10);
        this.f_19804_.m_135372_(DATA_HEIGHT, 2f);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only reads synced data through `risen`, and all of this logic runs on the
        // server.
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        int rise = riseAt();

        // Dust from the ground below and gold sparks before the spike rises.
        net.minecraft.world.level.block.state.BlockState ground = level.m_8055_(
                net.minecraft.core.BlockPos.m_274561_(this.m_20185_(),
                        this.m_20186_() - 0.5, this.m_20189_()));
        // Over air, a fixed block state is used instead, so the dust particle always has a block
        // to show.
        if (ground.m_60795_()) ground = net.minecraft.world.level.block.Blocks.f_50062_.m_49966_();
        // The warning plays on even ages before eruption.
        if (this.f_19797_ < rise && this.f_19797_ % 2 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(),
                    3, 0.25, 0.05, 0.25, 0.05);
            level.m_8767_(ChapterBossEntity.GOLD_SPARK, this.m_20185_(), this.m_20186_() + 0.15,
                    this.m_20189_(), 2, 0.2, 0.05, 0.2, 0d);
        }

        // The eruption: notify the owner once, with dust and sometimes sound.
        if (this.f_19797_ == rise) {
            // The age equals the rise tick on exactly one tick, so the owner is told only once.
            owner.spikeRises(this);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    this.m_20185_(), this.m_20186_() + 0.4, this.m_20189_(),
                    18, 0.35, 0.3, 0.35, 0.2);
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.3,
                    this.m_20189_(), 3, 0.3, 0.1, 0.3, 0.03);
            // The sounds play on about one eruption in three.
            if (f_19796_.m_188503_(3) == 0) {
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_144126_, SoundSource.HOSTILE, 1.4F, 0.5F + f_19796_.m_188501_() * 0.2F);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12442_, SoundSource.HOSTILE, 1.2F, 0.6F);
            }
        }
        // Sinking dust.
        if (this.f_19797_ == rise + RISE_TICKS + STAND_TICKS) {
            // Dust is spread over half the spike's height, at the moment sinking starts.
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    this.m_20185_(), this.m_20186_() + height() * 0.5, this.m_20189_(),
                    10, 0.3, height() * 0.3, 0.3, 0.05);
        }
        // The check is strictly greater, so the final sink tick still renders at 0.
        if (this.f_19797_ > rise + RISE_TICKS + STAND_TICKS + SINK_TICKS) {
            this.m_146870_();
        }
    }

    /**
     * The argument is compared against 96 squared.
     */
    @Override public boolean m_6783_(double distance) { return distance < 96 * 96; }
    /**
     * Nothing is saved, so a reloaded spike has no owner and is removed on its first server
     * update.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
