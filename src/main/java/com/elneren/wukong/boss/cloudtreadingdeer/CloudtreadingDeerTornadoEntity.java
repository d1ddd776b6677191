package com.elneren.wukong.boss.cloudtreadingdeer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A column of wind raised by Cloudtreading Deer.
 *
 * <p>It rises over {@link #RISE} ticks and fades over the last {@link #FADE} ticks of its life. On the
 * server it wanders toward the deer's target and catches the deer's foes it reaches; on the client it
 * spins particles up around itself. It ends when its life is up or the deer is gone.
 */
public class CloudtreadingDeerTornadoEntity extends Entity {

    /** Ticks taken to climb from nothing to full height. */
    public static final int RISE = 16;
    /** Ticks at the end of its life over which it fades out. */
    public static final int FADE = 20;

    /**
     * Blocks per tick at full growth; while rising or fading the step shrinks to as little as 60%
     * of this.
     */
    private static final double SPEED = 0.13;
    /**
     * Lifetime in ticks, synced so the client's grown() and fade follow the same life as the
     * server's.
     */
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(
            CloudtreadingDeerTornadoEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Set only by raise(), so it stays null on the client; a column without it is removed on its
     * next server tick.
     */
    @Nullable private CloudtreadingDeerEntity owner;
    private float strength;
    /**
     * Unit heading the column wanders along; it is turned a little every tick and bent toward a
     * target when there is one.
     */
    private Vec3 drift = Vec3.f_82478_;
    /** Tick each entity was last caught on, so one is caught at most once every twenty ticks. */
    private final Map<UUID, Integer> lastHit = new HashMap<>();

    public CloudtreadingDeerTornadoEntity(EntityType<? extends CloudtreadingDeerTornadoEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public static CloudtreadingDeerTornadoEntity raise(CloudtreadingDeerEntity owner, Vec3 at, int life, float strength) {
        CloudtreadingDeerTornadoEntity tornado = new CloudtreadingDeerTornadoEntity(
                CloudtreadingDeerRegistry.TORNADO.get(), owner.m_9236_());
        tornado.owner = owner;
        tornado.strength = strength;
        tornado.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, owner.m_217043_().m_188501_() * 360F, 0F);
        // Life is raised to at least RISE + FADE + 1 = 37 ticks, so the column has finished rising
        // before it starts to fade.
        tornado.f_19804_.m_135381_(DATA_LIFE, Math.max(RISE + FADE + 1, life));
        // A random initial direction so successive columns do not wander the same way.
        double t = owner.m_217043_().m_188500_() * (float) (Math.PI * 2);
        tornado.drift = new Vec3(Math.cos(t), 0, Math.sin(t));
        owner.m_9236_().m_7967_(tornado);
        return tornado;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_LIFE, 200);
    }

    public int life() {
        return this.f_19804_.m_135370_(DATA_LIFE);
    }

    /** How grown the column is at {@code age}, 0..1: rising over {@link #RISE}, fading over the last {@link #FADE}. */
    public float grown(float age) {
        // With life 100: at age 8 up is 8/16 = 0.5; at age 90 down is (100 - 90)/20 = 0.5; in
        // between both clamp to 1.
        float up = Mth.m_14036_(age / RISE, 0.0F, 1.0F);
        float down = Mth.m_14036_((life() - age) / FADE, 0.0F, 1.0F);
        return Math.min(up, down);
    }

    public boolean ownedBy(CloudtreadingDeerEntity deer) {
        return this.owner == deer;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The client only draws; moving, catching and removal happen on the server alone.
        if (this.m_9236_().f_46443_) {
            swirl();
            return;
        }
        if (this.owner == null || !this.owner.m_6084_() || this.f_19797_ >= life()) {
            this.m_146870_();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        LivingEntity pursueMe = this.owner.m_5448_();
        Vec3 want = this.drift;
        if (pursueMe != null && pursueMe.m_6084_()) {
            Vec3 toTarget = new Vec3(pursueMe.m_20185_() - this.m_20185_(), 0, pursueMe.m_20189_() - this.m_20189_());
            // Mix toward the target so it curves in rather than snaps.
            if (toTarget.m_82556_() > 0.25) {
                // Three quarters toward the target and one quarter wander, normalized again when
                // the step is taken. Targets within half a block (squared length 0.25) are
                // skipped, where the direction would be close to zero.
                want = toTarget.m_82541_().m_82490_(0.75).m_82549_(this.drift.m_82490_(0.25));
            }
        }
        // Drift the wander so the column meanders instead of homing.
        double turn = (this.f_19796_.m_188500_() - 0.5) * 0.35;
        // Up to 0.175 either way per tick, renormalized so drift stays unit length.
        this.drift = this.drift.m_82524_((float) turn).m_82541_();

        // Slower while it is still rising or already fading.
        double v = SPEED * (0.6 + 0.4 * grown(this.f_19797_));
        // At zero growth v = 0.13 * 0.6 = 0.078; at full growth v = 0.13.
        Vec3 next = this.m_20182_().m_82549_(want.m_82541_().m_82490_(v));
        // Ground is probed half a block below the new spot and a wall just above it.
        BlockPos foot = BlockPos.m_274561_(next.f_82479_, next.f_82480_ - 0.5, next.f_82481_);
        BlockPos head = BlockPos.m_274561_(next.f_82479_, next.f_82480_ + 0.2, next.f_82481_);
        double y = next.f_82480_;
        // Only one height change per tick: with nothing underfoot it sinks and does not check for
        // a wall.
        if (level.m_8055_(foot).m_60812_(level, foot).m_83281_()) {
            y -= 0.25;  // nothing underfoot: sink toward the ground
        } else if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) {
            y += 1.0;  // the way is blocked: climb a step rather than walk into the wall
        }
        this.m_6034_(next.f_82479_, y, next.f_82481_);

        // Dust it up off the ground, every fourth tick.
        if (this.f_19797_ % 4 == 0) {
            BlockState ground = level.m_8055_(foot);
            if (!ground.m_60795_()) {
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), this.m_20185_(),
                        this.m_20186_() + 0.2, this.m_20189_(), 6, 0.8, 0.1, 0.8, 0.15);
            }
        }
        // A sound every 30 ticks, pitched between 0.6 and 0.8.
        if (this.f_19797_ % 30 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11886_,
                    SoundSource.HOSTILE, 0.5F, 0.6F + this.f_19796_.m_188501_() * 0.2F);
        }
        // Only hits once it has actually formed.
        if (this.f_19797_ > RISE && grown(this.f_19797_) > 0.5F) {
            // A box 3.2 blocks square and 6 tall from the column's base. With life 100, catching
            // stops from age 90, where grown falls to 0.5.
            AABB hit = new AABB(this.m_20185_() - 1.6, this.m_20186_(), this.m_20189_() - 1.6, this.m_20185_() + 1.6,
                    this.m_20186_() + 6.0, this.m_20189_() + 1.6);
            for (LivingEntity close : level.m_6443_(LivingEntity.class, hit, this.owner::isFoe)) {
                Integer last = this.lastHit.get(close.m_20148_());
                // Each foe is caught at most once per 20 ticks; entries are keyed by UUID and kept
                // for the column's life.
                if (last == null || this.f_19797_ - last >= 20) {
                    this.lastHit.put(close.m_20148_(), this.f_19797_);
                    this.owner.tornadoCatches(close, this, this.strength);
                }
            }
        }
    }

    private void swirl() {
        float alpha = grown(this.f_19797_);
        // Nothing is drawn while the column is almost invisible.
        if (alpha <= 0.05F) return;
        for (int i = 0; i < 2; i++) {
            // Height reaches 6 * alpha and the radius widens with height. At full growth it runs
            // from 0.6 at the base to 1.92 at the top, so the funnel opens upward.
            double h = this.f_19796_.m_188500_() * 6.0 * alpha;
            double r = (0.6 + h * 0.22) * alpha;
            double theta = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
            double px = this.m_20185_() + Math.cos(theta) * r;
            double pz = this.m_20189_() + Math.sin(theta) * r;
            // The velocity is tangent to the circle, so the particles spin around the column as
            // they rise.
            this.m_9236_().m_7106_(i == 0 ? ParticleTypes.f_175821_ : ParticleTypes.f_123796_,
                    px, this.m_20186_() + h, pz, -Math.sin(theta) * 0.15, 0.08, Math.cos(theta) * 0.15);
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    /**
     * Not saved with the world.
     */
    @Override
    public boolean m_142391_() {
        return false;
    }

    /**
     * Nothing is written or read. A column left without an owner is removed on its first server
     * tick.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    /**
     * Widened 3 blocks each way so the column is still drawn when its own small box leaves view.
     */
    @Override
    public AABB m_6921_() {
        return this.m_20191_().m_82377_(3.0, 3.0, 3.0);
    }
}
