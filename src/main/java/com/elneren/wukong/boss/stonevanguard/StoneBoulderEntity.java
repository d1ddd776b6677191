package com.elneren.wukong.boss.stonevanguard;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * A boulder hurled by the Stone Vanguard. It flies under its own gravity and
 * bursts when it touches a foe of the owner or reaches a block with a
 * collision shape or the bottom of the world. It is removed if the owner is
 * gone or dead, or after 120 ticks.
 */
public class StoneBoulderEntity extends Entity {

    /**
     * Downward speed added to the velocity each tick, on both server and client.
     */
    private static final double GRAVITY = 0.06;
    private static final double BURST_RADIUS = 2.2;

    @Nullable
    private StoneVanguardEntity owner;

    public StoneBoulderEntity(EntityType<? extends StoneBoulderEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Launch a boulder from {@code from} to {@code to}. Flight time is chosen
     * from the horizontal distance (clamped to 10–30 ticks); gravity does the
     * rest.
     */
    public static void hurl(ServerLevel level, StoneVanguardEntity owner,
                      net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to) {
        StoneBoulderEntity boulder = StoneVanguardRegistry.BOULDER.get().m_20615_(level);
        if (boulder == null) return;
        boulder.owner = owner;
        boulder.m_7678_(from.f_82479_, from.f_82480_, from.f_82481_,
                level.f_46441_.m_188501_() * 360f, 0f);

        net.minecraft.world.phys.Vec3 flat = new net.minecraft.world.phys.Vec3(
                to.f_82479_ - from.f_82479_, 0, to.f_82481_ - from.f_82481_);
        // Flight time is the horizontal distance divided by 0.85, clamped to 10..30 ticks. For
        // example, 17 blocks gives 20 ticks, 4 blocks gives 10, and 34 blocks gives 30.
        double ticks = Mth.m_14008_(flat.m_82553_() / 0.85, 10, 30);
        // Solve the launch velocity that lands at `to`: vertical ends at the
        // destination's height after `ticks` of gravity.
        double dy = (to.f_82480_ + 0.4) - from.f_82480_;
        // Horizontal speed is the distance spread evenly over the ticks. For dy = 0 and 20 ticks,
        // the vertical speed is (0 + 0.5·0.06·400)/20 = 0.6.
        boulder.m_20334_(flat.f_82479_ / ticks,
                (dy + 0.5 * GRAVITY * ticks * ticks) / ticks,
                flat.f_82481_ / ticks);
        level.m_7967_(boulder);
    }

    public boolean ownedBy(StoneVanguardEntity boss) { return this.owner == boss; }

    @Override protected void m_8097_() {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Gravity is applied before the next position is computed, so this tick's step already
        // includes it.
        net.minecraft.world.phys.Vec3 velocity = this.m_20184_().m_82520_(0, -GRAVITY, 0);
        this.m_20256_(velocity);
        net.minecraft.world.phys.Vec3 next = this.m_20182_().m_82549_(velocity);

        if (!(this.m_9236_() instanceof ServerLevel level)) {
            // The client only moves along the predicted path. Ending the flight and bursting
            // happen on the server alone.
            this.m_146884_(next); // client: follow the predicted motion
            return;
        }
        // The owner is never saved, so a reloaded boulder has no owner and is removed without
        // bursting. 120 ticks caps any flight that never lands.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > 120) {
            this.m_146870_();
            return;
        }

        // Contact with any foe of the owner within this step's swept box.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82369_(velocity).m_82400_(0.3), owner::isFoe)) {
            if (e != owner) {
                // The burst is placed at the midpoint of this tick's step.
                burst(level, this.m_20182_().m_82549_(velocity.m_82490_(0.5)));
                return;
            }
        }
        // Block with a collision shape at the next position → burst there.
        BlockPos at = BlockPos.m_274446_(next);
        // Any block with a non-empty collision shape at the next position counts, not only full
        // blocks.
        boolean solid = !level.m_8055_(at).m_60812_(level, at).m_83281_();
        // Falling below the level's minimum height also bursts, so a boulder over a void still
        // ends.
        if (solid || next.f_82480_ < level.m_141937_()) {
            // Prefer the owner's ground position for the burst.
            net.minecraft.world.phys.Vec3 ground = owner.groundAt(next);
            burst(level, ground != null ? ground : next);
            return;
        }
        this.m_146884_(next);
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                    1, 0.2, 0.2, 0.2, 0d);
        }
    }

    private void burst(ServerLevel level, net.minecraft.world.phys.Vec3 at) {
        if (owner != null) owner.rockBurst(at, BURST_RADIUS, 1.1F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 50, 0.7, 0.5, 0.7, 0.3);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50122_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 25, 0.6, 0.4, 0.6, 0.25);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                18, 0.9, 0.3, 0.9, 0.05);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                1, 0d, 0d, 0d, 0d);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 1.4F, 0.7F);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12442_,
                SoundSource.HOSTILE, 2.0F, 0.5F);
        this.m_146870_();
    }

    /**
     * Squared-distance check, so the cut-off is 128 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 128 * 128; }
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
}
