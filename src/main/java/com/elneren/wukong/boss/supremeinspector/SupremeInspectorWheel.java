package com.elneren.wukong.boss.supremeinspector;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.HashMap;
import java.util.Map;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Fire wheel thrown by the Supreme Inspector. It flies out and back as a <b>boomerang</b>,
 * <b>circles</b> a target and then charges, <b>rolls</b> in a straight line along the ground, or
 * <b>runs</b> a lap around a center. Foes it touches are burned; once it is owned by anyone other
 * than the inspector it is deflected and fades out without harming anyone.
 */
public class SupremeInspectorWheel extends Projectile {

    public static final int BOOMERANG = 1;
    public static final int CIRCLE = 2;
    public static final int ROLL = 3;
    public static final int RUNNER = 4;

    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(SupremeInspectorWheel.class, EntityDataSerializers.f_135028_);
    /** Counts up from the moment it winks out; 0 keeps it whole. */
    private static final EntityDataAccessor<Integer> DATA_FADE =
            SynchedEntityData.m_135353_(SupremeInspectorWheel.class, EntityDataSerializers.f_135028_);

    public static final double REACH = 0.85D;

    @Nullable private SupremeInspectorEntity boss;
    @Nullable private LivingEntity target;
    private float strength = 0.7F;
    private int burnSeconds = 4;
    private int age;
    private int life = 80;
    private boolean deflected;
    /** Ticks spent fading out; 0 while the wheel is active. */
    private int fading;

    // BOOMERANG
    private Vec3 direction = Vec3.f_82478_;
    private double speed = 0.8D;
    private int outTicks = 14;

    // CIRCLE / RUNNER
    private Vec3 center = Vec3.f_82478_;
    private double radius = 6.0D;
    private double angle;
    private double turn = 0.10D;
    private int circleTicks = 50;
    private Vec3 charge = Vec3.f_82478_;

    // ROLL
    // (direction + speed reused)

    /** Age of the last burn per entity, so each foe burns at most once every BURN_INTERVAL ticks. */
    private final Map<UUID, Integer> touched = new HashMap<>();
    private static final int BURN_INTERVAL = 10;

    public float spin;

    public SupremeInspectorWheel(EntityType<? extends SupremeInspectorWheel> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        m_20242_(true);
    }

    private static SupremeInspectorWheel make(ServerLevel level, SupremeInspectorEntity boss, int mode,
                                              Vec3 at, @Nullable LivingEntity target, float strength) {
        SupremeInspectorWheel wheel =
                SupremeInspectorRegistry.WHEEL.get().m_20615_(level);
        // Creation can fail; the factories below then return null as well.
        if (wheel == null) return null;
        wheel.m_5602_(boss);
        wheel.boss = boss;
        wheel.target = target;
        wheel.strength = strength;
        wheel.f_19804_.m_135381_(DATA_MODE, mode);
        wheel.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        ChapterBossEntity.enlist(wheel, boss);
        return wheel;
    }

    /** Thrown out along a direction, then flies back to the inspector. */
    @Nullable
    public static SupremeInspectorWheel boomerang(ServerLevel level, SupremeInspectorEntity boss,
                                                  Vec3 at, Vec3 direction, double speed, int outTicks,
                                                  float strength) {
        SupremeInspectorWheel wheel = make(level, boss, BOOMERANG, at, null, strength);
        if (wheel == null) return null;
        wheel.direction = direction.m_82541_();
        wheel.speed = speed;
        wheel.outTicks = outTicks;
        // With outTicks 14 this gives 62 ticks: 14 going out and the rest to fly home. A wheel
        // still away when age passes life fades wherever it is.
        wheel.life = outTicks * 3 + 20;
        wheel.m_20256_(wheel.direction.m_82490_(speed));
        level.m_7967_(wheel);
        return wheel;
    }

    /** Circles around a center for a while, then charges at the target in a straight line. */
    @Nullable
    public static SupremeInspectorWheel circling(ServerLevel level, SupremeInspectorEntity boss,
                                                 Vec3 from, Vec3 center, LivingEntity target, double radius,
                                                 double angle, int circleTicks, float strength) {
        SupremeInspectorWheel wheel = make(level, boss, CIRCLE, from, target, strength);
        if (wheel == null) return null;
        wheel.center = center;
        wheel.radius = radius;
        wheel.angle = angle;
        // Constant arc speed: the angular step is REACH divided by the radius.
        wheel.turn = REACH / radius;
        wheel.circleTicks = circleTicks;
        // After circling, it charges for 50 ticks at REACH per tick, about 42 blocks, before it
        // fades.
        wheel.life = circleTicks + 50;
        level.m_7967_(wheel);
        return wheel;
    }

    /** Rolls flat along the ground in a straight line until it meets a wall or its life ends. */
    @Nullable
    public static SupremeInspectorWheel rolling(ServerLevel level, SupremeInspectorEntity boss,
                                                Vec3 at, Vec3 direction, double speed, int life, float strength) {
        SupremeInspectorWheel wheel = make(level, boss, ROLL, at, null, strength);
        if (wheel == null) return null;
        wheel.direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_).m_82541_();
        wheel.speed = speed;
        wheel.life = life;
        wheel.m_20256_(wheel.direction.m_82490_(speed));
        level.m_7967_(wheel);
        return wheel;
    }

    /** Runs one lap on a ring around the center over its lifetime. */
    @Nullable
    public static SupremeInspectorWheel runner(ServerLevel level, SupremeInspectorEntity boss,
                                               Vec3 center, double radius, double angle, int ticks,
                                               float strength) {
        // 0.72 matches the ride height used by onGround.
        Vec3 at = center.m_82520_(Math.cos(angle) * radius, 0.72D, Math.sin(angle) * radius);
        SupremeInspectorWheel wheel = make(level, boss, RUNNER, at, null, strength);
        if (wheel == null) return null;
        wheel.center = center;
        wheel.radius = radius;
        wheel.angle = angle;
        // One full lap over the wheel's life.
        wheel.turn = (float) (Math.PI * 2) / ticks;
        wheel.life = ticks;
        level.m_7967_(wheel);
        return wheel;
    }

    public int mode() {
        return this.f_19804_.m_135370_(DATA_MODE);
    }

    public boolean ownedBy(SupremeInspectorEntity of) {
        return this.boss == of;
    }

    public boolean isDeflected() {
        return this.deflected;
    }

    /** @return fade-out progress 0..1 */
    public float fade(float partialTick) {
        int f = this.f_19804_.m_135370_(DATA_FADE);
        if (f <= 0) return 0.0F;
        // DATA_FADE counts ticks from 1 upward. For example, 5 with a partialTick of 0.5 gives
        // 0.55. The server removes the wheel once fading passes 10, so on the client the value
        // reaches 1 about then.
        return Math.min(1.0F, (f + partialTick) / 10.0F);
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_MODE, CIRCLE);
        this.f_19804_.m_135372_(DATA_FADE, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            this.spin += 0.6F;
            // The client moves the wheel along its velocity each tick. The server sets that
            // velocity to the step it just took, so the client follows the same path between
            // updates.
            this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            if (this.f_19796_.m_188503_(2) == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123744_,
                        this.m_20185_() + this.f_19796_.m_188583_() * 0.3D,
                        this.m_20186_() + this.f_19796_.m_188583_() * 0.3D,
                        this.m_20189_() + this.f_19796_.m_188583_() * 0.3D, 0.0D, 0.02D, 0.0D);
            }
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // Without a living inspector the wheel is removed.
        if (this.boss == null || !this.boss.m_6084_()) {
            this.m_146870_();
            return;
        }
        this.age++;

        // Owned by someone else now: it is deflected and starts fading.
        if (!this.deflected && this.m_19749_() != this.boss) {
            this.deflected = true;
            this.fading = 1;
            level.m_8767_(ParticleTypes.f_123756_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    4, 0.2D, 0.2D, 0.2D, 0.0D);
        }

        // Once fading is above zero it never returns to zero. Velocity shrinks by 0.85 each tick,
        // and a deflected wheel also sinks 0.03 per tick, until it is removed about ten ticks
        // later.
        if (this.fading > 0 || this.age > this.life) {
            this.fading++;
            this.f_19804_.m_135381_(DATA_FADE, this.fading);
            this.m_20256_(this.m_20184_().m_82490_(0.85D).m_82520_(0.0D, this.deflected ? -0.03D : 0.0D, 0.0D));
            this.m_146884_(this.m_20182_().m_82549_(this.m_20184_()));
            if (this.fading > 10) {
                this.m_146870_();
            }
            return;
        }

        Vec3 next = switch (mode()) {
            case BOOMERANG -> boomerangStep();
            case ROLL -> rollStep();
            case RUNNER -> runnerStep();
            default -> circleStep();
        };
        // A null step means the path is done, either home reached or roll blocked. Fading starts
        // here and takes over from the next tick.
        if (next == null) {
            this.fading = 1;
            return;
        }
        // Velocity is set to this tick's displacement before moving. The client movement, the fade
        // drift and the push passed to effectHit all use it.
        this.m_20256_(next.m_82546_(this.m_20182_()));
        this.m_146884_(next);
        burnWhoeverItTouches(level);

        // The sound plays every 6 ticks.
        if (this.age % 6 == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11874_,
                    SoundSource.HOSTILE, 0.5F, 0.6F + this.f_19796_.m_188501_() * 0.3F);
        }
    }

    /** Out along the direction for outTicks, then back to the inspector. */
    @Nullable
    private Vec3 boomerangStep() {
        if (this.age <= this.outTicks) {
            // Slows down just before turning.
            double slow = this.age > this.outTicks - 4 ? 0.6D : 1.0D;
            return this.m_20182_().m_82549_(this.direction.m_82490_(this.speed * slow));
        }
        Vec3 home = this.boss.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        Vec3 to = home.m_82546_(this.m_20182_());
        if (to.m_82553_() < 1.3D) return null;  // back home: start fading
        // The step is capped at the remaining distance, so the wheel never overshoots the
        // inspector.
        return this.m_20182_().m_82549_(to.m_82541_().m_82490_(Math.min(to.m_82553_(), this.speed * 1.1D)));
    }

    /** Orbits the center on the ground, widening over the first ten ticks, then charges. */
    @Nullable
    private Vec3 circleStep() {
        if (this.age <= this.circleTicks) {
            this.angle += this.turn;
            // grow rises from 0.1 to 1 over the first ten ticks, so the ring opens out from the
            // center. During those ticks the wheel also moves only 35% of the way toward the ring
            // point, easing in from where it spawned.
            double grow = Math.min(1.0D, this.age / 10.0D);
            Vec3 ring = this.center.m_82520_(Math.cos(this.angle) * this.radius * grow, 0.0D,
                    Math.sin(this.angle) * this.radius * grow);
            if (this.age < 10) {
                return m_20182_().m_165921_(onGround(ring), 0.35D);
            }
            return onGround(ring);
        }
        // Then it strikes: charges the target in a straight line.
        if (this.charge.m_82556_() < 1.0E-6D) {
            Vec3 at = this.target != null && this.target.m_6084_() ? this.target.m_20182_() : this.center;
            Vec3 flat = new Vec3(at.f_82479_ - this.m_20185_(), 0.0D, at.f_82481_ - this.m_20189_());
            this.charge = flat.m_82556_() < 1.0E-4D ? new Vec3(1.0D, 0.0D, 0.0D) : flat.m_82541_();
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_11705_, SoundSource.HOSTILE, 1.2F, 0.7F);
        }
        return onGround(this.m_20182_().m_82549_(this.charge.m_82490_(REACH)));
    }

    /** Straight along the ground; stops when the next spot is blocked by a solid block. */
    @Nullable
    private Vec3 rollStep() {
        Vec3 next = onGround(this.m_20182_().m_82549_(this.direction.m_82490_(this.speed)));
        BlockPos at = BlockPos.m_274561_(next.f_82479_, next.f_82480_ - 0.1D, next.f_82481_);
        // If the block checked at the next spot has any collision shape, the roll ends there.
        if (!this.m_9236_().m_8055_(at.m_7494_()).m_60812_(this.m_9236_(), at.m_7494_()).m_83281_()) {
            return null;
        }
        return next;
    }

    private Vec3 runnerStep() {
        this.angle += this.turn;
        return onGround(this.center.m_82520_(Math.cos(this.angle) * this.radius, 0.0D,
                Math.sin(this.angle) * this.radius));
    }

    /** Snaps the point onto the nearest floor within 2 blocks up and 4 down; unchanged if none. */
    private Vec3 onGround(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The scan runs from 2 above down to 4 below, so the highest floor in range wins. A floor
        // is a solid block whose block above is free. The wheel rides 0.72 above it.
        for (int dy = 2; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_() + 0.72D, at.f_82481_);
            }
        }
        return at;
    }

    private void burnWhoeverItTouches(ServerLevel level) {
        if (this.deflected) return;
        // This box is only a coarse filter; the exact test follows. For a foe 0.6 wide, REACH 0.85
        // plus half its width is 1.15, which matches the box's horizontal size.
        AABB sweep = new AABB(this.m_20182_(), this.m_20182_()).m_82377_(1.15D, 0.9D, 1.15D);
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, sweep, this.boss::isFoe)) {
            Vec3 c = hit.m_20191_().m_82399_();
            // Horizontal distance to the foe's edge, and vertical overlap with its body.
            double flat = Math.sqrt((c.f_82479_ - this.m_20185_()) * (c.f_82479_ - this.m_20185_())
                    + (c.f_82481_ - this.m_20189_()) * (c.f_82481_ - this.m_20189_())) - hit.m_20205_() * 0.5D;
            // The foe counts only when its center lies within half its height plus 0.8 of the
            // wheel's height.
            if (flat > REACH
                    || c.f_82480_ < this.m_20186_() - hit.m_20206_() * 0.5D - 0.8D
                    || c.f_82480_ > this.m_20186_() + hit.m_20206_() * 0.5D + 0.8D) continue;
            Integer last = this.touched.get(hit.m_20148_());
            // Each foe is hit at most once every BURN_INTERVAL ticks, keyed by UUID and counted in
            // the wheel's age.
            if (last != null && this.age - last < BURN_INTERVAL) continue;
            this.touched.put(hit.m_20148_(), this.age);
            // Fire is set only when effectHit reports a hit, but the particles show either way.
            if (this.boss.effectHit(hit, this.strength, this.m_20184_(), 0.6D, 0.25D, 1)) {
                hit.m_20254_(this.burnSeconds);
            }
            level.m_8767_(ParticleTypes.f_123744_, hit.m_20185_(), hit.m_20227_(0.5D), hit.m_20189_(),
                    12, 0.3D, 0.4D, 0.3D, 0.05D);
        }
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        return false;
    }

    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6097_() {
        return false;
    }

    public boolean m_6060_() {
        return false;
    }

    public boolean m_6783_(double distance) {
        // The argument is compared with 96 squared, so it is a squared distance and the wheel
        // renders within 96 blocks.
        return distance < 96.0D * 96.0D;
    }

    public net.minecraft.world.entity.Entity.MovementEmission m_142319_() {
        return net.minecraft.world.entity.Entity.MovementEmission.NONE;
    }
}
