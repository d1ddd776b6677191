package com.elneren.wukong.boss.cloudymist;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Ghost-fire wisp. It circles the boss in a ring, then launches outward and homes in on
 *  its target, bursting on a wall, on hitting a foe, or when its chase time runs out.
 *  Once deflected (owner swapped) it just flies straight for a short while.
 *  Server-driven, the client just lerps. */
public class CloudyMistWispEntity extends Projectile {

    /** Ticks after launch it drifts outward before it starts chasing. */
    public static final int OUT_TICKS = 10;
    /** Ticks it chases before bursting. */
    public static final int CHASE_TICKS = 60;
    /**
     * This is the base turn limit in radians per tick while chasing. It grows with chase time; see
     * tick.
     */
    private static final double TURN = 0.11;

    @Nullable
    private CloudyMistEntity boss;
    /** The entity it chases. */
    @Nullable
    private LivingEntity target;
    /** Its slot in the ring (and how many are in it). */
    private int index;
    /**
     * This starts at 1 and is never set below 1, so ringPoint never divides by zero.
     */
    private int count = 1;
    /** Tick at which it launches from the ring. */
    private int launchAt;
    /** Tick a deflection was first seen at. */
    private int deflectedAt = -1;
    private float strength;

    public CloudyMistWispEntity(EntityType<? extends CloudyMistWispEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    /** Spawn one wisp in the orbit ring around the boss. It holds its ring station until tick
     *  {@code launchIn}, then launches and chases {@code target}. */
    @Nullable
    public static CloudyMistWispEntity gather(ServerLevel level, CloudyMistEntity owner,
                                              @Nullable LivingEntity target, int index, int count,
                                              int launchIn, float strength) {
        CloudyMistWispEntity wisp = CloudyMistRegistry.WISP.get().m_20615_(level);
        if (wisp == null) {
            return null;
        }
        wisp.boss = owner;
        wisp.m_5602_(owner);
        wisp.target = target;
        wisp.index = index;
        wisp.count = Math.max(1, count);
        // launchIn is raised to at least 1, so the wisp spends at least one tick in the ring
        // before launch.
        wisp.launchAt = Math.max(1, launchIn);
        wisp.strength = strength;
        Vec3 at = wisp.ringPoint(0f);
        wisp.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0f, 0.0f);
        level.m_7967_(wisp);
        level.m_8767_(CloudyMistEntity.GHOST_FIRE, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.1, 0.1, 0.1, 0.03);
        return wisp;
    }

    public boolean ownedBy(CloudyMistEntity owner) {
        return this.boss == owner;
    }

    public boolean launched() {
        return this.f_19797_ >= this.launchAt;
    }

    /** Tests only: puts the wisp straight into its chase on {@code velocity}, skipping the ring
     *  and the outward drift, so a game test can drive a flight deterministically. */
    public void flyForTests(Vec3 velocity) {
        // If this is called at age 0, launchAt becomes -10. The next tick then sees f = 11,
        // already past the drift, with chase ticks 11 to 69 left.
        this.launchAt = -OUT_TICKS - this.f_19797_;
        this.m_20256_(velocity);
    }

    /** True once its owner is no longer the boss; it then stops hunting and just flies off. */
    public boolean deflected() {
        return this.boss != null && this.m_19749_() != this.boss;
    }

    /** Its station in the ring around the boss; {@code grow} in [0,1] widens the radius from 0.8
     *  to 1.8. The ring sits 1.7 above the boss's feet with a slight bob. */
    private Vec3 ringPoint(float grow) {
        if (this.boss == null) {
            return this.m_20182_();
        }
        // The ring turns 0.14 rad per boss tick, with wisps 2π/count apart. For count 4 they sit
        // 90° apart. Because the angle uses the boss's age, all wisps stay evenly spaced whenever
        // they spawned.
        double angle = this.boss.f_19797_ * 0.14 + this.index * (float) (Math.PI * 2.0) / this.count;
        double radius = 0.8 + 1.0 * grow;
        // The bob is ±0.2 and is phased by index, so neighbouring wisps do not rise together.
        return this.boss.m_20182_().m_82520_(Math.cos(angle) * radius, 1.7 + Math.sin(this.boss.f_19797_ * 0.21 + this.index) * 0.2,
                Math.sin(angle) * radius);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(CloudyMistEntity.GHOST_FIRE, this.m_20185_() + this.f_19796_.m_188583_() * 0.08,
                        this.m_20186_() + 0.15 + this.f_19796_.m_188583_() * 0.08,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.08, 0.0, 0.015, 0.0);
            }
            if (this.f_19796_.m_188503_(4) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(),
                        this.f_19796_.m_188583_() * 0.01, 0.01, this.f_19796_.m_188583_() * 0.01);
            }
            return;
        }
        // Without a living boss the wisp bursts.
        if (this.boss == null || !this.boss.m_6084_()) {
            this.burst(false);
            return;
        }
        int t = this.f_19797_;
        if (t < this.launchAt) {
            // Still in the ring: grow out and follow the boss, without moving on its own.
            Vec3 at = this.ringPoint(Mth.m_14036_(t / 8f, 0f, 1f));
            this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
            // Velocity is kept zero in the ring so the launch tick starts from the position alone.
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        // This is checked only after the ring phase, so a wisp still in the ring keeps orbiting
        // even if deflected.
        if (this.deflected()) {
            // Deflected: fly straight until it hits something or times out.
            this.flyOff();
            return;
        }
        int f = t - this.launchAt;
        Vec3 v = this.m_20184_();
        if (f == 0) {
            // Launch: straight out from the boss in the horizontal plane, kicked upward, with
            // some random speed.
            Vec3 out = new Vec3(this.m_20185_() - this.boss.m_20185_(), 0.0, this.m_20189_() - this.boss.m_20189_());
            // If the wisp is within about 0.01 blocks of the boss's vertical axis, there is no
            // usable outward direction, so boss.randomFlat is used instead.
            out = out.m_82556_() < 1.0E-4 ? this.boss.randomFlat() : out.m_82541_();
            // Horizontal speed is 0.26 to 0.34 and upward speed is 0.42 to 0.54.
            v = out.m_82490_(0.26 + this.f_19796_.m_188500_() * 0.08)
                    .m_82520_(0.0, 0.42 + this.f_19796_.m_188500_() * 0.12, 0.0);
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11874_,
                    SoundSource.HOSTILE, 0.5f, 1.6f + this.f_19796_.m_188501_() * 0.3f);
        } else if (f < OUT_TICKS) {
            // Drift outward, slowing.
            v = v.m_82490_(0.88);
        } else if (f >= OUT_TICKS + CHASE_TICKS) {
            // Chase time is up: burst rather than hunt forever.
            this.burst(false);
            return;
        } else {
            // Chasing: steer toward the target's body, speeding up slightly.
            if (this.target != null && this.target.m_6084_()) {
                // It aims at 55% of the target's height.
                Vec3 want = this.target.m_20182_().m_82520_(0.0, this.target.m_20206_() * 0.55, 0.0)
                        .m_82546_(this.m_20182_());
                if (want.m_82556_() > 1.0e-4) {
                    // Speed is at least 0.20 and rises by 0.03 per tick up to 0.50, so starting
                    // from 0.20 it reaches the cap in 10 ticks.
                    double speed = Math.min(0.50, Math.max(0.20, v.m_82553_()) + 0.03);
                    // The turn limit grows with chase time and doubles within 3 blocks of the target.
                    double turn = Math.min(0.40, TURN + 0.006 * (f - OUT_TICKS))
                            * (want.m_82556_() < 9.0 ? 2.0 : 1.0);
                    // With no velocity to turn from, it points straight at the target.
                    Vec3 dir = steer(v.m_82556_() < 1.0e-4 ? want.m_82541_() : v.m_82541_(),
                            want.m_82541_(), turn);
                    v = dir.m_82490_(speed);
                }
            } else {
                // With no living target, it sinks 0.02 faster each tick.
                v = v.m_82520_(0.0, -0.02, 0.0);
            }
        }
        this.m_20256_(v);
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(v);
        HitResult wall = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // Walls are ignored for f ≤ 1, so a wisp launched from a ring that touches a block does
        // not burst at once. Fluid.NONE lets it pass through water.
        if (wall.m_6662_() != HitResult.Type.MISS && f > 1) {
            // It moves to the hit point first so the burst appears on the wall.
            this.m_6034_(wall.m_82450_().f_82479_, wall.m_82450_().f_82480_, wall.m_82450_().f_82481_);
            this.burst(true);
            return;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // Hit the first foe it touches and burst.
        for (LivingEntity lander : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(0.2), this.boss::isFoe)) {
            this.boss.effectHit(lander, this.strength, 2, v, 0.35);
            this.burst(true);
            return;
        }
    }

    /** Once deflected, fly straight for up to 30 ticks, bursting on a wall or on touching any living
     *  entity other than its owner. */
    private void flyOff() {
        // The first deflected tick starts the 30-tick clock.
        if (this.deflectedAt < 0) {
            this.deflectedAt = this.f_19797_;
        }
        // The velocity is left unchanged: no steering and no gravity.
        Vec3 v = this.m_20184_();
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(v);
        HitResult wall = this.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (wall.m_6662_() == HitResult.Type.MISS && this.f_19797_ - this.deflectedAt <= 30) {
            this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            if (!this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.1),
                    e -> e != this.m_19749_() && e.m_6084_()).isEmpty()) {
                this.burst(true);
            }
            return;
        }
        // Timing out gives a quiet burst. Only a wall brings the sounds.
        this.burst(wall.m_6662_() != HitResult.Type.MISS);
    }

    /** Turn {@code from} toward {@code to} by roughly {@code maxAngle} radians. */
    private static Vec3 steer(Vec3 from, Vec3 to, double maxAngle) {
        // Both vectors are unit length. The dot product is clamped so rounding cannot push acos
        // outside [-1, 1] and give NaN.
        double dot = Mth.m_14008_(from.m_82526_(to), -1.0, 1.0);
        double angle = Math.acos(dot);
        if (angle <= maxAngle) {
            return to;
        }
        // This blends toward the target by the fraction maxAngle / angle.
        Vec3 mixed = from.m_165921_(to, maxAngle / angle);
        // When the directions are almost opposite, the blend nearly cancels. The fallback nudges
        // sideways and up instead, so (1, 0, 0) becomes (1, 0.15, 0.5) normalized.
        return mixed.m_82556_() < 1.0e-6 ? from.m_82549_(new Vec3(-from.f_82481_, 0.3, from.f_82479_).m_82490_(0.5)).m_82541_() : mixed.m_82541_();
    }

    /** Vanish in a puff of particles, with sounds when {@code scorch} is set. */
    private void burst(boolean scorch) {
        if (this.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(CloudyMistEntity.GHOST_FIRE, this.m_20185_(), this.m_20186_(), this.m_20189_(), 14,
                    0.2, 0.2, 0.2, 0.06);
            server.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 6,
                    0.1, 0.1, 0.1, 0.08);
            if (scorch) {
                server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12404_,
                        SoundSource.HOSTILE, 1.4f, 1.2f);
                server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11937_, SoundSource.HOSTILE,
                        0.5f, 1.6f);
            }
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_9236_().f_46443_ || this.m_213877_() || this.m_6673_(source)) {
            return false;
        }
        // Only a hit from a living entity the boss counts as a foe pops the wisp. Every other hit
        // is refused.
        if (source.m_7639_() instanceof LivingEntity hitter && this.boss != null && this.boss.isFoe(hitter)) {
            this.burst(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    public boolean m_6097_() {
        return true;
    }

    @Override
    public float m_6143_() {
        return 0.3f;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    public Entity.MovementEmission m_142319_() {
        return Entity.MovementEmission.NONE;
    }

    @Override
    public boolean m_6783_(double distance) {
        return distance < 96.0 * 96.0;
    }

    /**
     * No state is saved. A reloaded wisp has no boss and bursts quietly on its first server tick.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
}
