/*
 * Server-side spark projectile for the frog boss, spawned through four static factories that each
 * call a shared create step, set mode-specific fields and add the entity to the level. Each server
 * tick first checks the owner and the lifetime, then either waits out a short linger after a burst
 * or dispatches on the synced mode to one per-mode movement method. Those methods damage foes
 * through touch or their own area checks and finish by calling burst or writing the burst tick,
 * which freezes the spark until it is discarded. Mode, owner id, timing and burst tick are synced
 * to clients; the other fields live only on the server and are never saved.
 */
package com.elneren.wukong.boss.langliguhhbaw;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Projectile shared by the frog's spark skills: tadpole shots, locust swarms,
 *  arcing bombs and grounded strikes. Behaviour is chosen by the synced mode.
 *  Contact deals the frog's electric hit. */
public class LangLiGuhhBawSparkEntity extends Entity {
    /**
     * Values stored in DATA_MODE; the tick switch sends any value other than the first three to
     * the strike logic.
     */
    public static final int TADPOLE = 0, LOCUST = 1, BOMB = 2, STRIKE = 3;
    /** Idle build-up ticks before the strike detonates. */
    public static final int STRIKE_DELAY = 20;

    private static final EntityDataAccessor<Integer> DATA_MODE = SynchedEntityData.m_135353_(LangLiGuhhBawSparkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Network id of the owning frog, so clients can resolve the owner without the UUID.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER = SynchedEntityData.m_135353_(LangLiGuhhBawSparkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Release tick for a locust or flight length for a bomb; tadpoles and strikes leave it at 0.
     */
    private static final EntityDataAccessor<Integer> DATA_TIME = SynchedEntityData.m_135353_(LangLiGuhhBawSparkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tick count at which the spark burst; -1 means still active.
     */
    private static final EntityDataAccessor<Integer> DATA_BURST = SynchedEntityData.m_135353_(LangLiGuhhBawSparkEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Server-side owner key, used to re-find the frog and by ownedBy.
     */
    @Nullable
    private UUID ownerId;
    @Nullable
    private LangLiGuhhBawEntity ownerCache;
    /**
     * Strength and shock are passed unchanged to the frog's electricHit on every hit.
     */
    private float strength;
    private float shock;
    /**
     * Per-tick displacement; touch also passes it to electricHit as the hit direction.
     */
    private Vec3 velocity = Vec3.f_82478_;
    private boolean homing;
    /**
     * Tick count after which tick discards the spark; every factory overwrites the default of 60.
     */
    private int life = 60;
    private double angle, height;
    /**
     * Start and landing point of a bomb's arc.
     */
    private Vec3 from = Vec3.f_82478_, to = Vec3.f_82478_;

    public LangLiGuhhBawSparkEntity(EntityType<? extends LangLiGuhhBawSparkEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity, because every mode places the spark directly with setPos each
        // tick.
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /**
     * Returns null if the type cannot create an entity; the spark is not yet in the level, so each
     * caller must add it after finishing setup.
     */
    private static LangLiGuhhBawSparkEntity create(ServerLevel level, LangLiGuhhBawEntity frog, int mode, Vec3 at, float strength, float shock) {
        LangLiGuhhBawSparkEntity spark = LangLiGuhhBawRegistry.SPARK.get().m_20615_(level);
        if (spark == null) return null;
        spark.ownerId = frog.m_20148_();
        spark.ownerCache = frog;
        spark.f_19804_.m_135381_(DATA_OWNER, frog.m_19879_());
        spark.f_19804_.m_135381_(DATA_MODE, mode);
        spark.strength = strength;
        spark.shock = shock;
        // Starts facing the frog's yaw with zero pitch.
        spark.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, frog.m_146908_(), 0.0F);
        return spark;
    }

    /** Spawns a tadpole that runs along the ground at {@code yaw}, optionally homing on the frog's target. */
    public static void tadpole(ServerLevel level, LangLiGuhhBawEntity frog, Vec3 at, float yaw,
            double speed, boolean homing, int life, float strength, float shock) {
        LangLiGuhhBawSparkEntity spark = create(level, frog, TADPOLE, at, strength, shock);
        if (spark == null) return;
        // A zero pitch gives a flat unit vector for the yaw, scaled to the requested speed.
        spark.velocity = Vec3.m_82498_(0.0F, yaw).m_82490_(speed);
        spark.homing = homing;
        spark.life = life;
        spark.m_146922_(yaw);
        level.m_7967_(spark);
    }

    /** Spawns a swarm that orbits the frog for {@code release} ticks, then rushes its target. */
    public static void locust(ServerLevel level, LangLiGuhhBawEntity frog, Vec3 at, double angle,
            double height, int release, float strength, float shock) {
        LangLiGuhhBawSparkEntity spark = create(level, frog, LOCUST, at, strength, shock);
        if (spark == null) return;
        spark.angle = angle;
        spark.height = height;
        // Leaves 70 ticks for the rush after release; for example release 30 gives a life of 100.
        spark.life = release + 70;
        spark.f_19804_.m_135381_(DATA_TIME, release);
        level.m_7967_(spark);
    }

    /** Spawns an arcing bomb that lands at {@code target} after {@code flight} ticks. */
    public static void bomb(ServerLevel level, LangLiGuhhBawEntity frog, Vec3 at, Vec3 target,
            int flight, float strength, float shock) {
        LangLiGuhhBawSparkEntity spark = create(level, frog, BOMB, at, strength, shock);
        if (spark == null) return;
        spark.from = at;
        spark.to = target;
        // With flight 20 the bomb lands and bursts at tick 20, is discarded after its linger at
        // tick 29, and life 34 is only a backstop.
        spark.life = flight + 14;
        spark.f_19804_.m_135381_(DATA_TIME, flight);
        level.m_7967_(spark);
    }

    /** Spawns a grounded strike that drops the lightning at its own position. */
    public static void strike(ServerLevel level, LangLiGuhhBawEntity frog, Vec3 at,
            float strength, float shock) {
        LangLiGuhhBawSparkEntity spark = create(level, frog, STRIKE, at, strength, shock);
        if (spark == null) return;
        // Detonates at tick 20 and is discarded after its linger at tick 29, before the life limit
        // of 32.
        spark.life = STRIKE_DELAY + 12;
        level.m_7967_(spark);
    }

    public int mode() { return this.f_19804_.m_135370_(DATA_MODE); }

    public int time() { return this.f_19804_.m_135370_(DATA_TIME); }

    /** Tick at which the spark burst, or -1 while it is still active. */
    public int burstAt() { return this.f_19804_.m_135370_(DATA_BURST); }

    /**
     * On the server, prefers the cached frog while it is not removed, otherwise looks it up by
     * UUID and re-caches it; on clients, where no UUID is set, it resolves the synced network id
     * instead.
     */
    @Nullable
    public LangLiGuhhBawEntity owner() {
        if (this.ownerCache != null && !this.ownerCache.m_213877_()) {
            return this.ownerCache;
        }
        if (this.m_9236_() instanceof ServerLevel server) {
            if (this.ownerId != null && server.m_8791_(this.ownerId) instanceof LangLiGuhhBawEntity frog) {
                this.ownerCache = frog;
                return frog;
            }
            return null;
        }
        return this.m_9236_().m_6815_(this.f_19804_.m_135370_(DATA_OWNER)) instanceof LangLiGuhhBawEntity frog ? frog : null;
    }

    /**
     * False whenever ownerId is null, as on client copies, since equals on the frog's UUID then
     * gets null.
     */
    public boolean ownedBy(LangLiGuhhBawEntity frog) {
        return frog.m_20148_().equals(this.ownerId);
    }

    @Override
    protected void m_8097_() {
        // Burst starts at -1 so a new spark counts as active; owner -1 until create sets it.
        this.f_19804_.m_135372_(DATA_MODE, TADPOLE);
        this.f_19804_.m_135372_(DATA_OWNER, -1);
        this.f_19804_.m_135372_(DATA_TIME, 0);
        this.f_19804_.m_135372_(DATA_BURST, -1);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // All behaviour below runs on the server; clients only see the synced values.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LangLiGuhhBawEntity frog = owner();
        // Losing the owner or outliving life discards the spark at once, without a burst effect.
        if (frog == null || this.f_19797_ > life) {
            this.m_146870_();
            return;
        }
        if (burstAt() >= 0) {
            // Lingers so the burst state stays visible: a spark that burst at tick 40 is discarded
            // at tick 49.
            if (this.f_19797_ - burstAt() > 8) {
                this.m_146870_();
            }
            return;
        }
        switch (mode()) {
            case TADPOLE -> tickTadpole(level, frog);
            case LOCUST -> tickLocust(level, frog);
            case BOMB -> tickBomb(level, frog);
            default -> tickStrike(level, frog);
        }
    }

    private void tickTadpole(ServerLevel level, LangLiGuhhBawEntity frog) {
        LivingEntity foe = frog.m_5448_();
        // Homing waits past tick 4, then turns at most 3 degrees per tick; a target 170 degrees
        // off still turns only 3.
        if (homing && foe != null && this.f_19797_ > 4) {
            // atan2 of negated x over z yields the heading in the same yaw convention used by
            // directionFromRotation.
            float want = (float) Math.toDegrees(Math.atan2(-(foe.m_20185_() - this.m_20185_()), foe.m_20189_() - this.m_20189_()));
            float yaw = this.m_146908_() + Mth.m_14036_(Mth.m_14177_(want - this.m_146908_()), -3.0F, 3.0F);
            this.m_146922_(yaw);
            // Rebuilds the velocity along the new yaw while keeping its horizontal speed.
            this.velocity = Vec3.m_82498_(0.0F, yaw).m_82490_(this.velocity.m_165924_());
        }
        Vec3 next = this.m_20182_().m_82549_(this.velocity);
        // No walkable height at the next step means the path is blocked, so the tadpole bursts in
        // place.
        Double ground = groundY(next);
        if (ground == null) {
            burst(level, frog, false);
            return;
        }
        Vec3 before = this.m_20182_();
        this.m_6034_(next.f_82479_, ground, next.f_82481_);
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 2, 0.15, 0.1, 0.15, 0.05);
            level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 3, 0.2, 0.05, 0.2, 0.1);
        }
        // Sweeps from the old to the new position, widened 0.45 sideways and raised one block, so
        // fast tadpoles cannot skip past a foe.
        if (touch(level, frog, new AABB(before, this.m_20182_()).m_82377_(0.45, 0.0, 0.45).m_82363_(0.0, 1.0, 0.0))) {
            burst(level, frog, false);
        }
    }

    private void tickLocust(ServerLevel level, LangLiGuhhBawEntity frog) {
        int release = time();
        Vec3 before = this.m_20182_();
        if (this.f_19797_ < release) {
            angle += 0.22;
            // Orbit radius grows by 0.12 per tick from 0.8 and caps at 2.6, which it reaches at
            // tick 15.
            double r = Math.min(2.6, 0.8 + this.f_19797_ * 0.12);
            // Adds a small vertical bob of up to 0.25 around the chosen height.
            Vec3 at = frog.m_20182_().m_82520_(Math.cos(angle) * r, height + Math.sin(this.f_19797_ * 0.4 + angle) * 0.25, Math.sin(angle) * r);
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            // Records the orbit step so the heading is known at release and when no target exists.
            this.velocity = at.m_82546_(before);
        } else {
            LivingEntity foe = frog.m_5448_();
            // Without a target, aims 4 blocks ahead along the current heading, so the swarm keeps
            // going straight.
            Vec3 aim = foe == null ? this.m_20182_().m_82549_(this.velocity.m_82541_().m_82490_(4.0))
                    : foe.m_20182_().m_82520_(0.0, foe.m_20206_() * 0.5, 0.0);
            Vec3 want = aim.m_82546_(this.m_20182_()).m_82541_().m_82490_(0.72);
            // On the exact release tick the heading snaps toward the aim point and a sound plays.
            if (this.f_19797_ == release) {
                this.m_5496_(SoundEvents.f_11690_, 1.2F, 1.6F);
                this.velocity = want;
            }
            // Steers hard for the first 14 ticks after release, then only gently, while speed
            // stays fixed at 0.72.
            double steer = this.f_19797_ - release < 14 ? 0.3 : 0.05;
            this.velocity = this.velocity.m_165921_(want, steer).m_82541_().m_82490_(0.72);
            Vec3 next = this.m_20182_().m_82549_(this.velocity);
            // Bursts before moving if the next box would hit blocks or the next position drops
            // below the level's minimum build height.
            if (!level.m_45756_(this, this.m_20191_().m_82383_(this.velocity)) || next.f_82480_ < frog.m_9236_().m_141937_()) {
                burst(level, frog, false);
                return;
            }
            this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        }
        // Faces the direction of travel in both phases.
        this.m_146922_((float) Math.toDegrees(Math.atan2(-this.velocity.f_82479_, this.velocity.f_82481_)));
        if (this.f_19797_ % 3 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.05, 0.05, 0.05, 0.02);
        }
        // Orbiting swarms never hit; contact counts only from the release tick on.
        if (this.f_19797_ >= release && touch(level, frog, new AABB(before, this.m_20182_()).m_82400_(0.4))) {
            burst(level, frog, false);
        }
    }

    private void tickBomb(ServerLevel level, LangLiGuhhBawEntity frog) {
        // Clamped to at least 1 so the progress fraction never divides by zero.
        int flight = Math.max(1, time());
        double f = Math.min(1.0, (double) this.f_19797_ / flight);
        // Arc height grows with distance: a 20-block throw peaks 3 + 5 = 8 blocks up.
        double apex = 3.0 + from.m_82554_(to) * 0.25;
        // The parabola 4f(1-f) is 0 at both ends and 1 at f = 0.5, so the bomb is at apex height
        // midway and lands exactly on the target.
        Vec3 at = from.m_165921_(to, f).m_82520_(0.0, apex * 4.0 * f * (1.0 - f), 0.0);
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.1, 0.1, 0.1, 0.05);
            level.m_8767_(ParticleTypes.f_123780_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1, 0.1, 0.1, 0.1, 0.0);
        }
        // Progress reaches 1 on the tick count equal to the flight length.
        if (f >= 1.0) {
            burst(level, frog, true);
        }
    }

    private void tickStrike(ServerLevel level, LangLiGuhhBawEntity frog) {
        if (this.f_19797_ % 4 == 0) {
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 3, 0.6, 0.05, 0.6, 0.02);
        }
        // Sound cue 6 ticks before detonation, at tick 14.
        if (this.f_19797_ == STRIKE_DELAY - 6) {
            this.m_5496_(SoundEvents.f_11736_, 0.6F, 2.0F);
        }
        if (this.f_19797_ >= STRIKE_DELAY) {
            Vec3 ground = this.m_20182_();
            // Bolts start 16 blocks above the ground point, shifted by up to 1.5 blocks on each
            // horizontal axis.
            Vec3 sky = ground.m_82520_((this.f_19796_.m_188500_() - 0.5) * 3.0, 16.0, (this.f_19796_.m_188500_() - 0.5) * 3.0);
            DivineLightEntity.bolt(level, sky, ground, 0xFFB01E, 0.45F, 8);
            DivineLightEntity.bolt(level, sky.m_82520_(0.6, 0.0, -0.4), ground, 0xFFC23D, 0.25F, 6);
            DivineLightEntity.burst(level, ground.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 2.2, 0xFFB01E, 0.3F, 8);
            level.m_8767_(ParticleTypes.f_175830_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 50, 0.8, 0.5, 0.8, 0.5);
            level.m_8767_(ParticleTypes.f_123747_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(), 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 40, 1.0, 0.2, 1.0, 0.3);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12089_, this.m_5720_(), 2.0F, 1.1F + this.f_19796_.m_188501_() * 0.3F);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12090_, this.m_5720_(), 0.8F, 1.6F);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(ground, ground).m_82377_(1.6, 3.0, 1.6), frog::isFoe)) {
                // Horizontal check against the squared radius of 2.56 plus the victim's width, a
                // cylinder inside the taller query box.
                if (victim.m_20275_(ground.f_82479_, victim.m_20186_(), ground.f_82481_) <= 1.6 * 1.6 + victim.m_20205_()) {
                    frog.electricHit(victim, strength, shock, victim.m_20182_().m_82546_(ground), 0.4, 0.35);
                }
            }
            // Recording the burst tick makes the next tick take the linger branch, so the strike
            // fires once.
            this.f_19804_.m_135381_(DATA_BURST, this.f_19797_);
        }
    }

    /** Hits every foe inside {@code box}; true if any of them was hit. */
    private boolean touch(ServerLevel level, LangLiGuhhBawEntity frog, AABB box) {
        // Relies on electricHit reporting whether the hit landed, so the caller bursts only on a
        // real hit.
        boolean any = false;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, box, frog::isFoe)) {
            if (frog.electricHit(victim, strength, shock, velocity, 0.4, 0.15)) {
                any = true;
            }
        }
        return any;
    }

    /**
     * The bomb variant damages an area and draws bolts; the plain variant only draws a small
     * effect, since tadpoles and locusts already hit through touch.
     */
    private void burst(ServerLevel level, LangLiGuhhBawEntity frog, boolean bomb) {
        Vec3 at = this.m_20182_();
        if (bomb) {
            double r = 2.2;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class, new AABB(at, at).m_82377_(r, 2.5, r), frog::isFoe)) {
                // Same horizontal cylinder check as the strike, with radius 2.2.
                if (victim.m_20275_(at.f_82479_, victim.m_20186_(), at.f_82481_) <= r * r + victim.m_20205_()) {
                    frog.electricHit(victim, strength, shock, victim.m_20182_().m_82546_(at), 0.6, 0.3);
                }
            }
            DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), r * 1.2, 0xFFB01E, 0.35F, 8);
            for (int i = 0; i < 4; i++) {
                // Four bolts spaced a quarter turn apart, each turned by a random extra angle
                // below one radian.
                double a = i * Math.PI * 0.5 + this.f_19796_.m_188500_();
                Vec3 end = at.m_82520_(Math.cos(a) * r, 0.2 + this.f_19796_.m_188500_() * 0.8, Math.sin(a) * r);
                DivineLightEntity.bolt(level, at.m_82520_(0.0, 0.4, 0.0), end, 0xFFC23D, 0.15F, 5);
            }
            level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 40, 1.0, 0.2, 1.0, 0.3);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11913_, this.m_5720_(), 0.9F, 1.6F);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12089_, this.m_5720_(), 1.2F, 1.4F);
        } else {
            DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), 0.9, 0xFFC23D, 0.2F, 5);
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11928_, this.m_5720_(), 0.5F, 1.8F);
        }
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, bomb ? 40 : 12, 0.4, 0.3, 0.4, 0.35);
        // Marks the burst so tick stops moving the spark and starts the linger.
        this.f_19804_.m_135381_(DATA_BURST, this.f_19797_);
    }

    /** Walkable height near {@code at} (an open block over a solid or fluid one), or null when the path is blocked. */
    @Nullable
    private Double groundY(Vec3 at) {
        // Block at the next horizontal position and the current height; the 0.01 offset keeps a
        // spark resting on a block top inside that block.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, this.m_20186_() + 0.01, at.f_82481_);
        // Scans from one block up to two down, so a tadpole can climb one block or drop two per
        // step.
        for (int dy = 1; dy >= -2; dy--) {
            BlockPos feet = base.m_6630_(dy);
            // Fluid below counts as ground, so tadpoles can run across water.
            boolean solidBelow = !this.m_9236_().m_8055_(feet.m_7495_()).m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    || !this.m_9236_().m_6425_(feet.m_7495_()).m_76178_();
            boolean open = this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_();
            if (solidBelow && open) {
                // Returns the bottom of the open block, which is the top of the ground block.
                return (double) feet.m_123342_();
            }
        }
        // If nothing walkable is found but the current-height block is open, sinks 0.3 so the next
        // scan starts lower instead of bursting.
        BlockPos feet = BlockPos.m_274561_(at.f_82479_, this.m_20186_() + 0.01, at.f_82481_);
        return this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_() ? Double.valueOf(this.m_20186_() - 0.3) : null;
    }

    /**
     * Never saved with the chunk, so the save and load hooks below write and read nothing.
     */
    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /**
     * Not pickable or pushable, and pushes from other entities are ignored, so nothing disturbs
     * the scripted movement.
     */
    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6783_(double distance) {
        // Rendered within 96 blocks, compared as a squared distance.
        return distance < 96.0 * 96.0;
    }

    @Override
    public void m_7334_(Entity entity) {
    }
}
