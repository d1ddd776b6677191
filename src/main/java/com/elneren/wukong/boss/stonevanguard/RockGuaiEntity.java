/*
 * Runs a summoned rock creature through three stages: `call` spawns it facing its owner's target,
 * it waits in place, and then it flies one fixed arc and bursts. The synced `DATA_LEAP_AT` value
 * sets when the leap starts, so client and server read the same tick. All timing and movement run
 * on the server only, as `m_8119_` returns early off a `ServerLevel`. A burst passes its damage to
 * `owner.rockBurst`. The owner is never saved, so the entity depends on `call` having set it.
 */
package com.elneren.wukong.boss.stonevanguard;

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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Rock Guai — a stone creature summoned by the Stone Vanguard.
 *
 * <p>It emerges from the ground, faces the owner's target, and after its leap
 * delay jumps in an arc toward where the target is heading. It bursts on
 * touching a foe of the owner or when the arc ends. It crumbles if the owner
 * is gone or dead, or after 240 ticks.
 */
public class RockGuaiEntity extends Entity {

    /**
     * The entity age at which the leap begins. `call` sets it to `EMERGE_TICKS` plus at least 1,
     * so it is never below 9.
     */
    private static final EntityDataAccessor<Integer> DATA_LEAP_AT =
            SynchedEntityData.m_135353_(RockGuaiEntity.class, EntityDataSerializers.f_135028_);

    /** Ticks of emerging before the leap delay starts counting. */
    public static final int EMERGE_TICKS = 8;
    /** Ticks the leap arc takes from lift to burst. */
    public static final int LEAP_TICKS = 12;
    /**
     * Radius passed to `owner.rockBurst`, together with a strength of 0.6.
     */
    private static final double BURST_RADIUS = 2.0;

    /**
     * Set only in `call`. A guai created any other way has no owner and crumbles on its first
     * server update.
     */
    @Nullable
    private StoneVanguardEntity owner;

    /**
     * `leapFrom` and `leapTo` are captured once, on the tick `leaping` turns true. The arc is then
     * fixed and does not follow the foe.
     */
    private net.minecraft.world.phys.Vec3 leapFrom = net.minecraft.world.phys.Vec3.f_82478_;
    private net.minecraft.world.phys.Vec3 leapTo = net.minecraft.world.phys.Vec3.f_82478_;
    private boolean leaping;

    public RockGuaiEntity(EntityType<? extends RockGuaiEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Manifest a rock guai at an already-validated position. */
    public static void call(ServerLevel level, StoneVanguardEntity owner, Vec3 at, int leapIn) {
        // If the registered type fails to create an entity, nothing is spawned and no effects
        // play.
        RockGuaiEntity guai = StoneVanguardRegistry.ROCK_GUAI.get().m_20615_(level);
        if (guai == null) return;
        guai.owner = owner;
        // For example, `leapIn` 0 gives 8 + 1 = 9, and `leapIn` 10 gives 18.
        guai.f_19804_.m_135381_(DATA_LEAP_AT, EMERGE_TICKS + Math.max(1, leapIn));
        LivingEntity foe = owner.m_5448_();
        // The angle from the spawn point to the foe in degrees, minus 90. With no target, a random
        // yaw from 0 to 360 is used. For a foe lying straight along +x, the angle is 0 and the yaw
        // is −90.
        float yaw = foe == null ? level.f_46441_.m_188501_() * 360f
                : (float) (Mth.m_14136_(foe.m_20189_() - at.f_82481_, foe.m_20185_() - at.f_82479_)
                * (180d / Math.PI)) - 90f;
        // The position and yaw are set before the entity is added, so it appears already facing
        // the foe.
        guai.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0f);
        level.m_7967_(guai);

        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, 24, 0.4, 0.2, 0.4, 0.15);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 6,
                0.4, 0.1, 0.4, 0.03);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11993_,
                SoundSource.HOSTILE, 1.5F, 0.6F);
    }

    /**
     * Reads the synced value, so the client gets the same leap tick the server uses.
     */
    public int leapAt() { return this.f_19804_.m_135370_(DATA_LEAP_AT); }

    /** Whether this guai belongs to {@code boss}. */
    public boolean ownedBy(StoneVanguardEntity boss) { return this.owner == boss; }

    /** Breaks apart with dust and removes itself. */
    public void crumble() {
        // Effects are sent only from a server level, but removal happens on either side.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                    this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                    20, 0.3, 0.4, 0.3, 0.05);
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.4,
                    this.m_20189_(), 4, 0.2, 0.2, 0.2, 0.02);
        }
        this.m_146870_();
    }

    @Override
    protected void m_8097_() {
        // A default that `call` always overwrites before the entity is added.
        this.f_19804_.m_135372_(DATA_LEAP_AT, 20);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The 240-tick cap also ends a guai whose leap tick is set too late to ever arrive.
        if (owner == null || !owner.m_6084_() || this.f_19797_ > 240) {
            crumble();
            return;
        }
        LivingEntity foe = owner.m_5448_();

        if (!leaping) {
            // Face the owner's target while waiting to leap.
            if (foe != null) {
                this.m_146922_((float) (Mth.m_14136_(foe.m_20189_() - this.m_20189_(),
                        foe.m_20185_() - this.m_20185_()) * (180d / Math.PI)) - 90f);
            }
            // Ground dust on ages 0, 2, 4 and 6 while it emerges.
            if (this.f_19797_ < EMERGE_TICKS && this.f_19797_ % 2 == 0) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                        this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                        4, 0.3, 0.1, 0.3, 0.05);
            }
            // This tick only sets up the arc and returns. Movement starts on the next tick.
            if (this.f_19797_ >= leapAt()) {
                leaping = true;
                leapFrom = this.m_20182_();
                // Aims at the foe's position plus four times its horizontal velocity, ignoring
                // vertical speed. A foe at x=10 moving 0.25 per tick on x gives x=11. With no foe,
                // the aim is five units along the guai's own yaw.
                net.minecraft.world.phys.Vec3 at = foe != null
                        ? foe.m_20182_().m_82549_(foe.m_20184_().m_82542_(4, 0, 4))
                        : this.m_20182_().m_82549_(net.minecraft.world.phys.Vec3.m_82498_(
                        0f, this.m_146908_()).m_82490_(5));
                // When `groundAt` returns null, the raw aim point is used as is.
                net.minecraft.world.phys.Vec3 ground = owner.groundAt(at);
                leapTo = ground != null ? ground : at;
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12361_, SoundSource.HOSTILE, 0.8F, 1.6F);
            }
            return;
        }

        // ─── LEAPING: parabolic arc, burst on arrival or contact ───
        int t = this.f_19797_ - leapAt() + 1;
        // The first arc tick comes one tick after the leap tick, so `t` starts at 2. `f` therefore
        // runs 2/12 … 12/12, taking 11 ticks, and is clamped at 1.
        double f = Math.min(1.0, t / (double) LEAP_TICKS);
        // A straight interpolation plus a lift of 12·f·(1−f), which is 0 at both ends. At f = 0.5
        // the lift peaks at 12 × 0.25 = 3 blocks.
        net.minecraft.world.phys.Vec3 point = leapFrom.m_165921_(leapTo, f)
                .m_82520_(0, 12 * f * (1 - f), 0);
        // The position is set directly, so terrain does not stop the arc.
        this.m_146884_(point);
        // A trail particle on even values of `t`.
        if (t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                    1, 0.1, 0.1, 0.1, 0d);
        }
        // Contact burst.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(0.2), owner::isFoe)) {
            // The filter uses `owner::isFoe` on a box grown by 0.2, and the owner itself is
            // excluded. The first match bursts and ends the tick.
            if (e != owner) { burst(level); return; }
        }
        // Reaching the end of the arc bursts even with no contact.
        if (f >= 1.0) burst(level);
    }

    /**
     * Damage, particles and sound are all centred on the current position, and then the entity is
     * removed.
     */
    private void burst(ServerLevel level) {
        Vec3 at = this.m_20182_();
        if (owner != null) owner.rockBurst(at, BURST_RADIUS, 0.6F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50062_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 40, 0.5, 0.5, 0.5, 0.3);
        level.m_8767_(ParticleTypes.f_123813_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                1, 0d, 0d, 0d, 0d);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                8, 0.3, 0.3, 0.3, 0.06);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                12, 0.6, 0.3, 0.6, 0.05);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_,
                SoundSource.HOSTILE, 1.2F, 1.1F);
        this.m_146870_();
    }

    /**
     * The argument is compared against 96 squared, so it is a squared distance.
     */
    @Override public boolean m_6783_(double distance) { return distance < 96 * 96; }
    /**
     * Both tag hooks are empty, so no owner or leap state is stored in a `CompoundTag`.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6094_() { return false; }
}
