/*
 * Blood comes in three kinds, and each is spawned through create by one of the orb, drop or seed
 * factories. Kind, delay and spot are synched, so the client can draw the trail and the warning
 * ring in clientTick. The server does all movement. It ends the blood when the owner is gone or
 * after 160 ticks, and holds a drop in place during its delay. Each tick it bends or pulls down
 * the velocity by kind, sweeps the path for foes (except for seeds), moves, and tests for landing.
 * A hit goes to hitFoe and a landing goes to land, which each spawn their effects and end the
 * blood. Both of them use owner without a null check; the tick's owner test runs first.
 */
package com.elneren.wukong.boss.kalpawave;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The boss's flying blood. Its kind decides where it goes and what it leaves
 * behind: orbs that may home in on a mark, drops that fall on a spot after a
 * delay, seeds that arc to a spot and sprout lotuses.
 */
public class KalpaWaveBloodEntity extends Entity {

    /**
     * These kind ids are kept in DATA_KIND. In the landing test and in land, any value other than
     * DROP or SEED is handled like an orb.
     */
    public static final int ORB = 0;
    public static final int DROP = 1;
    public static final int SEED = 2;

    /**
     * This is in blocks per tick. Homing renormalises to it, so a homing orb never changes speed.
     */
    private static final double ORB_SPEED = 0.42;
    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.m_135353_(KalpaWaveBloodEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DELAY =
            SynchedEntityData.m_135353_(KalpaWaveBloodEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the ground point for a drop and the aim point for a seed. An orb leaves it at the zero
     * vector.
     */
    private static final EntityDataAccessor<Vector3f> DATA_SPOT =
            SynchedEntityData.m_135353_(KalpaWaveBloodEntity.class, EntityDataSerializers.f_268676_);

    @Nullable
    private KalpaWaveEntity owner;
    @Nullable
    private LivingEntity mark;
    /**
     * The server adds this to the position each tick and also passes it to m_20256_. clientTick
     * reads it back through m_20184_ to place the trail.
     */
    private Vec3 velocity = Vec3.f_82478_;
    private float damage;
    /**
     * This is the lerp factor toward the mark. Zero or less means no homing, and the orb gets 0.02
     * of gravity per tick instead.
     */
    private double homing;

    public KalpaWaveBloodEntity(EntityType<? extends KalpaWaveBloodEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    private static KalpaWaveBloodEntity create(ServerLevel level, KalpaWaveEntity owner,
                                               int kind, Vec3 at, Vec3 velocity, float damage) {
        KalpaWaveBloodEntity blood = KalpaWaveRegistry.BLOOD.get().m_20615_(level);
        blood.owner = owner;
        blood.f_19804_.m_135381_(DATA_KIND, kind);
        blood.velocity = velocity;
        blood.damage = damage;
        blood.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        blood.m_20256_(velocity);
        return blood;
    }

    public static void orb(ServerLevel level, KalpaWaveEntity owner, Vec3 from, Vec3 out,
                           @Nullable LivingEntity mark, double homing, float damage) {
        // Any out direction is scaled to 0.42 per tick, whatever its length.
        KalpaWaveBloodEntity blood = create(level, owner, ORB, from,
                out.m_82541_().m_82490_(ORB_SPEED), damage);
        blood.mark = mark;
        blood.homing = homing;
        level.m_7967_(blood);
    }

    public static void drop(ServerLevel level, KalpaWaveEntity owner, Vec3 spot, int delay, float damage) {
        // A drop starts 9 above its spot and does not move while waiting. Once it moves, gravity
        // is added before each step, so it covers 0.50, 0.55 and so on. It reaches spot + 0.1 on
        // its 12th moving tick: 8.25 blocks after 11 ticks, 9.3 after 12.
        KalpaWaveBloodEntity blood = create(level, owner, DROP, spot.m_82520_(0, 9, 0),
                new Vec3(0, -0.45, 0), damage);
        blood.f_19804_.m_135381_(DATA_DELAY, delay);
        blood.f_19804_.m_135381_(DATA_SPOT, spot.m_252839_());
        level.m_7967_(blood);
    }

    public static void seed(ServerLevel level, KalpaWaveEntity owner, Vec3 from, Vec3 target, float damage) {
        Vec3 flat = new Vec3(target.f_82479_ - from.f_82479_, 0, target.f_82481_ - from.f_82481_);
        double distance = Math.max(1.0, flat.m_82553_());
        // Flight time is about distance/0.6, clamped to 10..28 ticks. For example, 6 blocks gives
        // 10 ticks, 12 gives 20, and 30 is capped at 28.
        int ticks = Math.max(10, Math.min(28, (int) (distance / 0.6)));
        double gravity = 0.05;
        // Gravity is added before each move, so after ticks moves the height has changed by
        // vy*ticks − 0.05*ticks*(ticks+1)/2. That ends 0.025*ticks below the target (0.25 for 10
        // ticks), and the landing test lifts the point back to the spot's height.
        double vy = (target.f_82480_ - from.f_82480_) / ticks + 0.5 * gravity * ticks;
        Vec3 v = flat.m_82541_().m_82490_(distance / ticks).m_82520_(0, vy, 0);
        KalpaWaveBloodEntity blood = create(level, owner, SEED, from, v, damage);
        blood.f_19804_.m_135381_(DATA_SPOT, target.m_252839_());
        level.m_7967_(blood);
    }

    public int kind() {
        return this.f_19804_.m_135370_(DATA_KIND);
    }

    /**
     * Only drops wait, and only while the tick count is below their delay.
     */
    public boolean waiting() {
        return kind() == DROP && f_19797_ < this.f_19804_.m_135370_(DATA_DELAY);
    }

    public Vec3 spot() {
        return new Vec3(this.f_19804_.m_135370_(DATA_SPOT));
    }

    public boolean ownedBy(Entity boss) {
        return owner == boss;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel level)) {
            clientTick();
            return;
        }
        if (owner == null || !owner.m_6084_() || f_19797_ > 160) {
            m_146870_();
            return;
        }
        // A waiting drop neither moves nor hits.
        if (waiting()) return;
        switch (kind()) {
            case ORB -> {
                // Steering happens only from tick 5 to tick 59. After that, a homing orb flies
                // straight with no gravity, because the gravity branch needs homing <= 0.
                if (homing > 0 && mark != null && mark.m_6084_() && f_19797_ > 4 && f_19797_ < 60) {
                    Vec3 want = mark.m_20182_().m_82520_(0, mark.m_20206_() * 0.5, 0).m_82546_(m_20182_())
                            .m_82541_();
                    // Blends the current direction toward the mark's mid-height by homing, then
                    // rescales the result to ORB_SPEED. A homing of 1 turns the orb straight at
                    // the mark.
                    velocity = velocity.m_82541_().m_165921_(want, homing).m_82541_().m_82490_(ORB_SPEED);
                } else if (homing <= 0) {
                    velocity = velocity.m_82520_(0, -0.02, 0);
                }
            }
            case SEED -> velocity = velocity.m_82520_(0, -0.05, 0);
            // Drops, and any unknown kind, fall with the same 0.05 gravity that seeds use.
            default -> velocity = velocity.m_82520_(0, -0.05, 0);
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(velocity);
        m_20256_(velocity);
        // Seeds never hit anyone on the way; they only act when they land.
        if (kind() != SEED) {
            double size = 0.35;
            // A broad box around the step, grown by 0.85, picks out candidates that pass
            // owner::isFoe. A candidate is hit only if its box, grown by 0.35, crosses the segment
            // or holds the end point. The first hit ends the blood, and the return skips the
            // landing.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(from, to).m_82400_(size + 0.5), owner::isFoe)) {
                if (victim.m_20191_().m_82400_(size).m_82371_(from, to).isPresent()
                        || victim.m_20191_().m_82400_(size).m_82390_(to)) {
                    hitFoe(level, victim);
                    return;
                }
            }
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        boolean landed = switch (kind()) {
            // A drop lands when it gets within 0.1 of the spot's height, whatever is beneath it.
            case DROP -> to.f_82480_ <= spot().f_82480_ + 0.1;
            // A seed lands once it is falling at or below its target height, or earlier if it
            // enters a solid block.
            case SEED -> (to.f_82480_ <= spot().f_82480_ + 0.05 && velocity.f_82480_ < 0) || touchesGround(level, to);
            default -> touchesGround(level, to);
        };
        if (landed) {
            // A drop lands exactly on its spot. A seed keeps its x and z but never lands below the
            // spot's y. An orb lands where it stopped.
            land(level, kind() == DROP ? spot() :
                    (kind() == SEED ? new Vec3(to.f_82479_, Math.max(to.f_82480_, spot().f_82480_), to.f_82481_) : to));
        }
    }

    private boolean touchesGround(ServerLevel level, Vec3 at) {
        // Tests the block that contains at, using the shape m_60812_ returns for it.
        BlockPos pos = BlockPos.m_274446_(at);
        return !level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private void hitFoe(ServerLevel level, LivingEntity victim) {
        // Clears f_19802_ before m_6469_, but only if it is above 10 and the victim's last
        // m_21225_ came from this owner.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == owner) {
            victim.f_19802_ = 0;
        }
        // The effect is applied only when m_6469_ returns true.
        if (victim.m_6469_(owner.blowSource(), damage)) {
            victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), owner);
        }
        splash(level, m_20182_(), 0.7);
        if (kind() == DROP) {
            // A drop that hits also spills a pool at the victim's feet.
            KalpaWavePoolEntity.spill(level, owner, victim.m_20182_(), 1.1F);
        }
        m_146870_();
    }

    private void land(ServerLevel level, Vec3 at) {
        switch (kind()) {
            case DROP -> {
                // A landing drop deals area damage within 1.3 and leaves a 1.15 pool.
                owner.splashAround(level, at, 1.3, damage);
                KalpaWavePoolEntity.spill(level, owner, at, 1.15F);
            }
            case SEED -> KalpaWaveLotusEntity.sprout(level, owner, at, damage);
            default -> {
                // An orb spills a small pool on one landing in three.
                if (f_19796_.m_188503_(3) == 0) KalpaWavePoolEntity.spill(level, owner, at, 0.9F);
            }
        }
        // Only orbs land with the small splash; drops and seeds use 1.1.
        splash(level, at, kind() == ORB ? 0.6 : 1.1);
        m_146870_();
    }

    private void splash(ServerLevel level, Vec3 at, double size) {
        // The particle count is 18*size truncated: 0.6 gives 10, 0.7 gives 12, and 1.1 gives 19.
        // The second sound plays only for the 1.1 landings.
        level.m_8767_(KalpaWavePoolEntity.BLOOD, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (18 * size), 0.4 * size, 0.25 * size, 0.4 * size, 0.06);
        m_5496_(SoundEvents.f_11964_, 0.8F + 0.4F * (float) size, 0.6F);
        if (size > 1.0) m_5496_(SoundEvents.f_12388_, 0.8F, 0.5F);
    }

    private void clientTick() {
        // While a drop waits, every second tick draws six particles on a ring of radius 1.1 around
        // its spot.
        if (waiting()) {
            // Warning puddle forming under the drop.
            Vec3 spot = spot();
            if (f_19797_ % 2 == 0) {
                for (int i = 0; i < 6; i++) {
                    // full turn, two pi as a float
                    double a = f_19796_.m_188500_() * 6.2831854820251465;
                    m_9236_().m_7106_(KalpaWavePoolEntity.BLOOD,
                            spot.f_82479_ + Math.cos(a) * 1.1, spot.f_82480_ + 0.1, spot.f_82481_ + Math.sin(a) * 1.1,
                            0, 0.02, 0);
                }
            }
            return;
        }
        Vec3 v = m_20184_();
        // The trail particle sits half a step behind the blood.
        m_9236_().m_7106_(KalpaWavePoolEntity.BLOOD,
                m_20185_() - v.f_82479_ * 0.5, m_20186_() - v.f_82480_ * 0.5, m_20189_() - v.f_82481_ * 0.5, 0, 0, 0);
        // About one tick in three also adds a second particle.
        if (f_19796_.m_188503_(3) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_123801_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
    }

    @Override
    protected void m_8097_() {
        // These are placeholders; the factories set what each kind needs.
        this.f_19804_.m_135372_(DATA_KIND, ORB);
        this.f_19804_.m_135372_(DATA_DELAY, 0);
        this.f_19804_.m_135372_(DATA_SPOT, new Vector3f());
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
        // The argument is compared with a squared value, giving a 96-block range.
        return distance < 96.0 * 96.0;
    }
}
