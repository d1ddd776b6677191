/*
 * Implements one server-driven projectile entity whose behaviour branches on a synced kind number.
 * Static factories such as bolt, lob and darkOrb build it through make, set the per-kind fields,
 * then spawn it with add. Each server tick, m_8119_ first handles a lost owner, the lifetime and
 * deflection, then hands off to one tick method per kind. That method moves the shot by hand
 * through fly and finds foes with firstFoeOnPath or foesNear. Every hit goes through strikeFoe,
 * which takes the owner's damage source, damages and pushes the foe, and calls
 * FlamingKeeperArena.build with the shot's colour and stateAmount. On the client only clientTick
 * runs, spawning trail particles chosen by the synced kind.
 */
package com.elneren.wukong.boss.flamingkeeper;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.List;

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
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Projectile used in the Flaming Keeper fight: bolts, ink arrows, eggs, lobs, water balls, water shots and
 * dark orbs, all one entity told apart by its synced kind.
 */
public class FlamingKeeperShot extends Projectile {

    /**
     * Values stored in DATA_KIND and switched on in m_8119_ and clientTick. Any other value makes
     * m_8119_ call m_146870_ on the first server tick.
     */
    public static final int BOLT_WHITE = 0, BOLT_BLACK = 1, INK_ARROW = 2, EGG_WHITE = 3, EGG_BLACK = 4,
            LOB_WHITE = 5, LOB_BLACK = 6, WATER_BALL = 7, WATER_SHOT = 8, DARK_ORB = 9;

    /** Blocks per tick a dark orb drifts toward its target. */
    public static final double ORB_DRIFT = 0.22;

    /**
     * Both are set in m_8097_ and overwritten by make. DATA_LIFE is the bound that m_8119_
     * compares f_19797_ against before fizzling the shot.
     */
    private static final EntityDataAccessor<Integer> DATA_KIND = SynchedEntityData.m_135353_(FlamingKeeperShot.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_LIFE = SynchedEntityData.m_135353_(FlamingKeeperShot.class, EntityDataSerializers.f_135028_);
    /** Aim direction, synced to the client. */
    private static final EntityDataAccessor<Vector3f> DATA_AIM = SynchedEntityData.m_135353_(FlamingKeeperShot.class, EntityDataSerializers.f_268676_);

    /**
     * Followed by bolts, eggs and dark orbs. Each use checks it for null and m_6084_(), so a lost
     * target only changes the movement and never ends the shot.
     */
    @Nullable
    private LivingEntity target;

    /**
     * colour is 1 for black kinds and 2 for white ones in the factories. Water balls compare it
     * with 1 to choose ink over milk.
     */
    private float damage;
    private int colour;
    /**
     * Passed to FlamingKeeperArena.build on every successful strike. The factories set 15 for eggs
     * and 30 for water shots; other kinds keep 40.
     */
    private float stateAmount = 40F;
    /**
     * Homing, turn and speed only act in tickBolt and tickEgg. homeAfter is compared with f_19797_
     * to decide when steering starts.
     */
    private boolean homing;
    private int homeAfter;
    private double turn, speed, gravity;
    /**
     * Negative infinity makes every "at or below the water" test false, so bolts and ink arrows
     * never end on water.
     */
    private double waterY = Double.NEGATIVE_INFINITY;
    /** Strikes through the victim's invulnerability frames and keeps its motion when there is no push. */
    private boolean pierceFrames;
    /**
     * Used once, at f_19797_ 5 of a dark orb's rise, and only when above zero.
     */
    private float riseDamage;

    /**
     * Either harmless or deflected makes strikeFoe and firstFoeOnPath do nothing, so the shot can
     * still fly but cannot hurt anyone.
     */
    private boolean harmless, deflected;
    /**
     * The f_19797_ value at deflection. m_8119_ fizzles the shot once more than 30 have passed
     * since then.
     */
    private int deflectedAt;

    public FlamingKeeperShot(EntityType<? extends FlamingKeeperShot> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // moves itself and sweeps for hits by hand
        this.m_20242_(true);
    }

    @Override
    protected void m_8097_() {
        // These defaults hold only until make overwrites kind and life; the aim defaults to +z.
        this.f_19804_.m_135372_(DATA_KIND, BOLT_WHITE);
        this.f_19804_.m_135372_(DATA_LIFE, 40);
        this.f_19804_.m_135372_(DATA_AIM, new Vector3f(0, 0, 1));
    }

    public int kind() { return this.f_19804_.m_135370_(DATA_KIND); }

    public int life() { return this.f_19804_.m_135370_(DATA_LIFE); }

    /**
     * Rebuilt from the synced vector on each call, so callers get a fresh Vec3.
     */
    public Vec3 aim() { return new Vec3(this.f_19804_.m_135370_(DATA_AIM)); }

    /**
     * Decided by kind alone, so water balls and water shots count as white whatever colour they
     * carry. This only picks fizzle's particle.
     */
    public boolean isWhite() {
        return switch (kind()) {
            case BOLT_WHITE, EGG_WHITE, LOB_WHITE, WATER_BALL, WATER_SHOT -> true;
            default -> false;
        };
    }

    public boolean isDeflected() { return this.deflected; }

    private void setAim(Vec3 dir) {
        // Vectors with squared length at or below 1.0E-6 are ignored, so a shot standing still
        // keeps its last aim instead of normalizing zero.
        if (dir.m_82556_() > 1.0E-6) this.f_19804_.m_135381_(DATA_AIM, dir.m_82541_().m_252839_());
    }

    /**
     * Builds and configures the shot without adding it to the level. Each factory sets its own
     * fields on the result and only then calls add, so the entity enters the level fully set up.
     */
    private static FlamingKeeperShot make(Level level, int kind, LivingEntity owner, Vec3 at, Vec3 dir, int life, float damage, int colour) {
        FlamingKeeperShot s = new FlamingKeeperShot(FlamingKeeperRegistry.SHOT.get(), level);
        s.f_19804_.m_135381_(DATA_KIND, kind);
        s.f_19804_.m_135381_(DATA_LIFE, life);
        s.m_5602_(owner);
        s.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0, 0);
        s.m_20256_(dir);
        s.setAim(dir);
        s.damage = damage;
        s.colour = colour;
        return s;
    }

    private FlamingKeeperShot add() {
        this.m_9236_().m_7967_(this);
        return this;
    }

    /** Straight bolt, optionally homing on the target after {@code homeAfter} ticks. */
    public static FlamingKeeperShot bolt(Level level, LivingEntity owner, @Nullable LivingEntity target, Vec3 at, Vec3 dir,
                                         boolean white, double speed, boolean homing, int homeAfter, double turn, float damage, int life) {
        // The start velocity is the direction normalized and scaled to speed, so a non-homing bolt
        // keeps that exact velocity until it hits or expires.
        FlamingKeeperShot s = make(level, white ? BOLT_WHITE : BOLT_BLACK, owner, at, dir.m_82541_().m_82490_(speed), life, damage, white ? 2 : 1);
        s.target = target;
        s.speed = speed;
        s.homing = homing;
        s.homeAfter = homeAfter;
        s.turn = turn;
        return s.add();
    }

    /** Ink arrow: flies with light gravity. */
    public static FlamingKeeperShot inkArrow(Level level, LivingEntity owner, Vec3 at, Vec3 dir, float damage) {
        // The direction is used as given for the start velocity. Life is 60, and each tickArrow
        // adds the 0.012 drop before moving.
        FlamingKeeperShot s = make(level, INK_ARROW, owner, at, dir, 60, damage, 1);
        s.gravity = 0.012;
        return s.add();
    }

    /**
     * Egg bomb: drifts and sinks for a few ticks, then homes on the target. Landing in the water or on the
     * ground ends it without a strike.
     */
    public static FlamingKeeperShot egg(Level level, LivingEntity owner, @Nullable LivingEntity target, Vec3 at, Vec3 aim,
                                        boolean white, float damage, double waterY) {
        // The aim vector is used raw as the start velocity. Homing begins at f_19797_ 10 plus
        // m_188503_(8), and life is 110.
        FlamingKeeperShot s = make(level, white ? EGG_WHITE : EGG_BLACK, owner, at, aim, 110, damage, white ? 2 : 1);
        s.waterY = waterY;
        s.target = target;
        s.speed = 0.55;
        s.homing = true;
        s.homeAfter = 10 + level.f_46441_.m_188503_(8);
        s.turn = 0.22;
        s.pierceFrames = true;
        s.stateAmount = 15F;
        return s.add();
    }

    /**
     * Lobbed shot: ballistic. The launch velocity is solved so the shot lands on {@code to} after a flight of
     * 12 to 40 ticks.
     */
    public static FlamingKeeperShot lob(Level level, LivingEntity owner, Vec3 at, Vec3 to, boolean white,
                                        float damage, double waterY) {
        final double g = 0.06;
        double range = Math.sqrt(to.m_82546_(at).m_165925_());
        // The flight time is the range divided by 0.55 and clamped to 12 to 40. For example, range
        // 11 gives 20 ticks, range 3 gives 12 and range 30 gives 40.
        int ticks = (int) Math.min(40, Math.max(12, range / 0.55));
        Vec3 horiz = new Vec3(to.f_82479_ - at.f_82479_, 0, to.f_82481_ - at.f_82481_).m_82490_(1.0 / ticks);
        // The height gap plus 0.5·g·t² divided by t gives the upward start speed that cancels the
        // gravity drop over t ticks. With t 20 and g 0.06 that adds 12/20 = 0.6 to the gap term.
        double vy = (to.f_82480_ - at.f_82480_ + 0.5 * g * ticks * ticks) / ticks;
        FlamingKeeperShot s = make(level, white ? LOB_WHITE : LOB_BLACK, owner, at, new Vec3(horiz.f_82479_, vy, horiz.f_82481_), 80, damage, white ? 2 : 1);
        s.gravity = g;
        s.waterY = waterY;
        return s.add();
    }

    /** Water ball, launched at a point and timed to land on it; bursts on contact, water or ground. */
    public static FlamingKeeperShot waterBall(Level level, LivingEntity owner, Vec3 at, Vec3 to, int colour,
                                              float damage, double waterY) {
        final double g = 0.012;
        Vec3 horiz = new Vec3(to.f_82479_ - at.f_82479_, 0, to.f_82481_ - at.f_82481_);
        double range = horiz.m_82553_();
        // Left as a double, not rounded, with a floor of 6. For example, a horizontal range of 17
        // gives 20 ticks, so the horizontal speed is 0.85 and vy is (dy + 0.012·200)/20.
        double ticks = Math.max(6, range / 0.85);
        Vec3 dir = new Vec3(horiz.f_82479_ / ticks, (to.f_82480_ - at.f_82480_ + 0.5 * g * ticks * ticks) / ticks, horiz.f_82481_ / ticks);
        FlamingKeeperShot s = make(level, WATER_BALL, owner, at, dir, 70, damage, colour);
        s.gravity = g;
        s.waterY = waterY;
        return s.add();
    }

    /** Dark orb: rises out of the water, drifts after the target and sinks back at the end of its life. */
    public static FlamingKeeperShot darkOrb(Level level, LivingEntity owner, @Nullable LivingEntity target,
                                            Vec3 levitatePoint, float riseDamage, float damage, int life) {
        // Starts 0.4 below the levitate point. waterY is taken from that point, so the rise, the
        // hover height and the final sink all use it as the surface.
        FlamingKeeperShot s = make(level, DARK_ORB, owner, levitatePoint.m_82520_(0, -0.4, 0), new Vec3(0, 0.17, 0), life, damage, 1);
        s.waterY = levitatePoint.f_82480_;
        s.target = target;
        s.riseDamage = riseDamage;
        s.stateAmount = 40F;
        return s.add();
    }

    public static FlamingKeeperShot waterShot(Level level, LivingEntity owner, Vec3 at, Vec3 aim, int colour,
                                              float damage, double waterY) {
        final double g = 0.008;
        // The aim is normalized and scaled to 0.75 with a life of 26. tickShot has no solid-block
        // check, so only a hit, the water or that life ends it.
        FlamingKeeperShot s = make(level, WATER_SHOT, owner, at, aim.m_82541_().m_82490_(0.75), 26, damage, colour);
        s.gravity = g;
        s.waterY = waterY;
        s.stateAmount = 30F;
        return s.add();
    }

    /** No longer hurts anything. */
    public void makeHarmless() { this.harmless = true; }

    @Nullable
    private LivingEntity caster() { return this.m_19749_() instanceof LivingEntity e ? e : null; }

    /** Foes are whatever the owning boss or soldier considers a foe. */
    private boolean isFoe(LivingEntity e) {
        Entity o = this.m_19749_();
        // Only these two owner types have foes. Any other owner, including a player, makes every
        // entity a non-foe.
        if (o instanceof ChapterBossEntity k) return k.isFoe(e);
        if (o instanceof FlamingKeeperSoldier s) return s.isFoe(e);
        return false;
    }

    /** The owner's damage source: a boss's own blow source, a mob attack for any other living owner. */
    @Nullable
    private DamageSource source() {
        Entity o = this.m_19749_();
        if (o instanceof ChapterBossEntity k) return k.blowSource();
        // A null result here makes strikeFoe return false without doing anything.
        return o instanceof LivingEntity o2 ? this.m_269291_().m_269333_(o2) : null;
    }

    /**
     * Hurts one foe, knocks it back by {@code impact} and marks the arena under it.
     *
     * @param impact knockback strength; {@code 0} means no knockback
     */
    private boolean strikeFoe(LivingEntity foe, float damage, double impact) {
        DamageSource src = this.source();
        if (src == null || harmless || deflected) return false;
        final Entity owner = this.m_19749_();
        // strike through frames when piercing, or when the frames come from this shot's own owner
        boolean justStruck = pierceFrames
                || foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == owner;
        if (justStruck) foe.f_19802_ = 0;
        // Saved before m_6469_ so the piercing branch below can restore it.
        Vec3 before = foe.m_20184_();
        // When m_6469_ reports no damage, there is no push and no arena mark.
        if (!foe.m_6469_(src, damage)) return false;
        if (impact > 0) {
            Vec3 away = new Vec3(foe.m_20185_() - this.m_20185_(), 0, foe.m_20189_() - this.m_20189_());
            // Push only when the foe is not directly on the shot's axis, with squared horizontal
            // offset above 1.0E-4. The call gets the negated unit components of the shot-to-foe
            // vector.
            if (away.m_82556_() > 1.0E-4) foe.m_147240_(impact, -away.m_82541_().f_82479_, -away.m_82541_().f_82481_);
        } else if (pierceFrames) {
            // undo the motion the hit gave
            foe.m_20256_(before);
        }
        // Runs only after damage has landed, using this shot's colour and stateAmount.
        FlamingKeeperArena.build(this.m_9236_(), foe, colour, stateAmount);
        return true;
    }

    /** Foes within {@code reach} horizontally of {@code at}, spanning {@code up} above and {@code down} below it. */
    private List<LivingEntity> foesNear(Vec3 at, double reach, double up, double down) {
        // The broad box is padded by one block in each direction. The predicate then keeps foes
        // whose span from m_20186_() to m_20186_()+m_20206_() overlaps the band from at.y−down to
        // at.y+up. It also requires the horizontal gap to be within reach plus half of m_20205_().
        // For example, reach 1.2 with m_20205_() 0.6 allows 1.5, compared squared as 2.25.
        return this.m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(reach + 1, Math.max(up, down) + 1, reach + 1),
                e -> isFoe(e) && e.m_20186_() < at.f_82480_ + up && e.m_20186_() + e.m_20206_() > at.f_82480_ - down
                        && e.m_20275_(at.f_82479_, e.m_20186_(), at.f_82481_) <= (reach + e.m_20205_() * 0.5) * (reach + e.m_20205_() * 0.5));
    }

    /** First foe whose grown box holds the current position or is crossed by this tick's motion. */
    @Nullable
    private LivingEntity firstFoeOnPath(Vec3 motion, double grow) {
        if (harmless || deflected) return null;
        Vec3 from = this.m_20182_();
        Vec3 to = from.m_82549_(motion);
        // Candidates come in the level's query order. The first match is returned, not the
        // nearest.
        for (LivingEntity e : this.m_9236_().m_6443_(LivingEntity.class, new AABB(from, to).m_82400_(grow + 1),
                this::isFoe)) {
            AABB core = e.m_20191_().m_82400_(grow);
            // The containment test catches a foe already overlapping the shot. tickLob relies on
            // this by passing zero motion after it has moved.
            if (core.m_82390_(from) || core.m_82371_(from, to).isPresent()) return e;
        }
        return null;
    }

    /** Whether the block at this point has a collision shape. */
    private boolean solidAt(Vec3 at) {
        BlockPos pos = BlockPos.m_274446_(at);
        // Only the collision shape of the one block at the floored point counts, so a shot can
        // pass partly into a block without it counting.
        return !this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_();
    }

    @Override
    public void m_8119_() {
        // super runs on both sides; everything after the client branch is server-only.
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            this.clientTick();
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();

        // a shot owned by a player counts as deflected
        Entity owner = this.m_19749_();
        // A player owner counts as deflection from the tick it is first seen, which starts the
        // 30-tick countdown.
        if (!deflected && owner instanceof Player) { deflected = true; deflectedAt = this.f_19797_; }

        // Only shots that are not deflected fizzle when their owner is missing or not m_6084_(). A
        // deflected shot outlives its owner.
        if (!deflected && (owner == null || !owner.m_6084_())) { fizzle(level); return; }
        if (this.f_19797_ >= this.life() || (deflected && this.f_19797_ - deflectedAt > 30)) { fizzle(level); return; }

        if (deflected) {
            // falls until it hits ground or water
            Vec3 dir = this.m_20184_().m_82520_(0, -Math.max(gravity, 0.01), 0);
            this.m_20256_(dir);
            this.m_6034_(this.m_20185_() + dir.f_82479_, this.m_20186_() + dir.f_82480_, this.m_20189_() + dir.f_82481_);
            this.setAim(dir);
            if (solidAt(this.m_20182_()) || this.m_20186_() <= waterY) fizzle(level);
            return;
        }

        switch (kind()) {
            case BOLT_WHITE, BOLT_BLACK -> tickBolt(level);
            case INK_ARROW -> tickArrow(level);
            case EGG_WHITE, EGG_BLACK -> tickEgg(level);
            case LOB_WHITE, LOB_BLACK -> tickLob(level);
            case WATER_BALL -> tickWaterBall(level);
            case WATER_SHOT -> tickShot(level);
            case DARK_ORB -> tickDarkOrb(level);
            default -> this.m_146870_();
        }
    }

    /** Rises out of the water for ten ticks, drifts after the target, then sinks back and bursts on the surface. */
    private void tickDarkOrb(ServerLevel level) {
        // Three phases by f_19797_. Up to 10 it rises 0.17 per tick. Below life−12 it drifts after
        // the target. After that it sinks and bursts on the water surface.
        int last = life();
        if (this.f_19797_ <= 10) {
            fly(new Vec3(0, 0.17, 0));
            if (this.f_19797_ == 2) {
                level.m_8767_(FlamingKeeperEffect.SPLASH, this.m_20185_(), waterY + 0.1, this.m_20189_(), 30, 0.4, 0.1, 0.4, 0.3);
                level.m_8767_(FlamingKeeperEffect.INK, this.m_20185_(), waterY + 0.4, this.m_20189_(), 20, 0.3, 0.5, 0.3, 0);
                level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12278_,
                        SoundSource.HOSTILE, 0.5F, 0.6F + this.f_19796_.m_188501_() * 0.2F);
            }
            // foes in the rising water are hurt and lifted
            if (this.f_19797_ == 5 && riseDamage > 0) {
                // Measured from the water surface under the orb, so foes standing in the water
                // above it are caught.
                for (LivingEntity foe : foesNear(new Vec3(this.m_20185_(), waterY, this.m_20189_()), 1.2, 2.6, 0.6)) {
                    if (strikeFoe(foe, riseDamage, 0.2)) {
                        // The extra 0.35 upward motion is added only for foes the strike actually
                        // damaged.
                        foe.m_20256_(foe.m_20184_().m_82520_(0, 0.35, 0));
                        foe.f_19864_ = true;
                    }
                }
            }
            return;
        }
        if (this.f_19797_ < last - 12) {
            // drift toward the target, hovering a little above the water
            Vec3 drift = Vec3.f_82478_;
            if (this.target != null && this.target.m_6084_()) {
                // Aims at the target horizontally and at 1.3 above the water vertically. For
                // example, a target 5 away with the orb 1 below that height gives (0.216, 0.043)
                // after scaling to 0.22. The added 0.1 of the gap raises the vertical part to
                // 0.143.
                Vec3 to = new Vec3(this.target.m_20185_() - this.m_20185_(), waterY + 1.3 - this.m_20186_(), this.target.m_20189_() - this.m_20189_());
                if (to.m_82556_() > 1.0E-4) drift = to.m_82541_().m_82490_(ORB_DRIFT).m_82520_(0, to.f_82480_ * 0.1, 0);
            }
            fly(drift);
            // The loop returns on its first pass, so only the first listed foe is struck before
            // the orb bursts and is removed.
            for (LivingEntity foe : foesNear(this.m_20182_().m_82520_(0, -0.4, 0), 0.55, 1.0, 1.6)) {
                strikeFoe(foe, damage, 0.3);
                this.burst(level, this.m_20182_(), false);
                this.m_146870_();
                return;
            }
            if (this.f_19797_ % 4 == 0) level.m_8767_(FlamingKeeperEffect.INK, this.m_20185_(), this.m_20186_() - 0.3, this.m_20189_(), 2, 0.15, 0.1, 0.15, 0);
            return;
        }
        // sink back to the water surface and burst there
        fly(new Vec3(0, Math.max(waterY + 0.1, this.m_20186_() - 0.14) - this.m_20186_(), 0));
        if (this.m_20186_() <= waterY + 0.12) {
            for (LivingEntity foe : foesNear(new Vec3(this.m_20185_(), waterY, this.m_20189_()), 1.6, 2.4, 0.8)) strikeFoe(foe, damage, 0.3);
            this.burst(level, this.m_20182_(), false);
            FlamingKeeperEffect.ripple(level, new Vec3(this.m_20185_(), waterY, this.m_20189_()), 2.2F, false, 14);
            this.m_146870_();
        }
    }

    /**
     * Sets the motion, moves the position by it and updates the aim. Every kind moves through this
     * method rather than through physics.
     */
    private void fly(Vec3 dir) {
        this.m_20256_(dir);
        this.m_6034_(this.m_20185_() + dir.f_82479_, this.m_20186_() + dir.f_82480_, this.m_20189_() + dir.f_82481_);
        this.setAim(dir);
    }

    private void tickBolt(ServerLevel level) {
        Vec3 vel = this.m_20184_();
        // Each branch tests the live state of the target, so a target that dies mid-flight leaves
        // the bolt on its current heading.
        if (homing && this.f_19797_ >= homeAfter && this.target != null && this.target.m_6084_()) {
            Vec3 to = this.target.m_20182_().m_82520_(0, this.target.m_20206_() * 0.55, 0).m_82546_(this.m_20182_());
            // For example, with turn 0.1 the turn rate doubles to 0.2 after 25 ticks of homing.
            double turnNow = turn * (1 + (this.f_19797_ - homeAfter) * 0.04); // a homing shot turns tighter with age
            vel = FlamingKeeperEffect.steer(vel, to, turnNow);
            // Speed grows by 0.01 per homing tick up to 1.35 times the base. For example, speed
            // 0.8 reaches its cap of 1.08 after 28 ticks.
            vel = vel.m_82541_().m_82490_(Math.min(speed * 1.35, speed + (this.f_19797_ - homeAfter) * 0.01)); // and speeds up
        }
        // The path is checked before moving, so a foe touching the shot or crossed by this tick's
        // motion is hit before the shot can pass it.
        LivingEntity hit = firstFoeOnPath(vel, 0.3);
        if (hit != null) {
            strikeFoe(hit, damage, 0.4);
            burst(level, this.m_20182_(), kind() == BOLT_WHITE);
            this.m_146870_();
            return;
        }
        fly(vel);
        // Blocks are ignored for the first four ticks so a bolt spawned inside the caster's block
        // survives. A harmless bolt never bursts on blocks.
        if (solidAt(this.m_20182_()) && this.f_19797_ > 4 && !this.harmless) {
            this.burst(level, this.m_20182_(), kind() == BOLT_WHITE);
            this.m_146870_();
        }
    }

    private void tickArrow(ServerLevel level) {
        // The drop is added before the sweep, so the hit check follows the bent path.
        Vec3 vel = this.m_20184_().m_82520_(0, -gravity, 0);
        LivingEntity hit = firstFoeOnPath(vel, 0.15);
        if (hit != null) {
            strikeFoe(hit, damage, 0.15);
            level.m_8767_(FlamingKeeperEffect.INK, this.m_20185_(), this.m_20186_(), this.m_20189_(), 8, 0.15, 0.15, 0.15, 0);
            this.m_146870_();
            return;
        }
        fly(vel);
        if (solidAt(this.m_20182_()) && this.f_19797_ > 2) {
            level.m_8767_(ParticleTypes.f_123765_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 4, 0.1, 0.1, 0.1, 0.02);
            this.m_146870_();
        }
    }

    private void tickEgg(ServerLevel level) {
        Vec3 vel = this.m_20184_();
        if (this.f_19797_ < homeAfter) {
            // For example, a shot starting at rest has a vertical speed of about −0.034 after one
            // tick and about −0.066 after two.
            vel = vel.m_82520_(0, -0.035, 0).m_82490_(0.97); // sinks and slows before homing
        } else if (this.target != null && this.target.m_6084_()) {
            Vec3 aim = this.target.m_20182_().m_82520_(0, this.target.m_20206_() * 0.5, 0).m_82546_(this.m_20182_());
            // Adds 0.08 toward the target only while slower than speed. The steer and the clamp
            // below then keep it at no more than 0.55.
            if (vel.m_82556_() < speed * speed) vel = vel.m_82549_(aim.m_82541_().m_82490_(0.08));
            vel = FlamingKeeperEffect.steer(vel, aim, turn);
            if (vel.m_82553_() > speed) vel = vel.m_82541_().m_82490_(speed);
        } else {
            // With no cap, the fall speeds up each tick until water, a block or life ends the egg.
            vel = vel.m_82520_(0, -0.04, 0); // lost the target: drop
        }
        LivingEntity hit = firstFoeOnPath(vel, 0.25);
        if (hit != null) {
            // a hit pins the foe briefly: slowed, unable to jump, no upward motion
            if (strikeFoe(hit, damage, 0)) {
                hit.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 14, 6, false, false));
                hit.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 14, 128, false, false));
                hit.m_20334_(0, Math.min(0, hit.m_20184_().f_82480_), 0);
                hit.f_19864_ = true;
            }
            // Bursts even when strikeFoe did no damage, for example because the foe was blocking
            // damage.
            burst(level, this.m_20182_(), kind() == EGG_WHITE);
            this.m_146870_();
            return;
        }
        fly(vel);
        // The water only counts while falling, so an egg rising past the surface keeps flying.
        // Blocks count only after six ticks.
        if ((vel.f_82480_ < 0 && this.m_20186_() <= waterY + 0.1) || (solidAt(this.m_20182_()) && this.f_19797_ > 6)) {
            level.m_8767_(FlamingKeeperEffect.SPLASH, this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 8, 0.2, 0.1, 0.2, 0.15);
            level.m_8767_(kind() == EGG_WHITE ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                    this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(), 5, 0.2, 0.1, 0.2, 0);
            this.m_146870_();
        }
    }

    private void tickLob(ServerLevel level) {
        Vec3 vel = this.m_20184_().m_82520_(0, -gravity, 0);
        // Moves first, then tests overlap at the new position, so the motion handed to
        // firstFoeOnPath is zero.
        fly(vel);
        // a direct hit finishes it; otherwise coming down through the water or onto solid ground is the landing
        LivingEntity hit = firstFoeOnPath(Vec3.f_82478_, 0.3);
        if (hit != null || (vel.f_82480_ < 0 && this.m_20186_() <= waterY + 0.15) || (solidAt(this.m_20182_()) && this.f_19797_ > 4)) {
            // The area centre is clamped to no lower than the water surface, so a lob that sank
            // below it still bursts at the surface.
            Vec3 pos = new Vec3(this.m_20185_(), Math.max(waterY, this.m_20186_() - 0.3), this.m_20189_());
            for (LivingEntity foe : foesNear(pos, 1.4, 2.4, 1.0)) strikeFoe(foe, damage, 0.3);
            this.burst(level, pos, kind() == LOB_WHITE);
            FlamingKeeperEffect.ripple(level, new Vec3(this.m_20185_(), waterY, this.m_20189_()), 2.0F, kind() == LOB_WHITE, 12);
            this.m_146870_();
        }
    }

    private void tickWaterBall(ServerLevel level) {
        Vec3 vel = this.m_20184_().m_82520_(0, -gravity, 0);
        // The sweep uses this tick's path before the move, but the burst is decided after the
        // move, so a foe found on the path bursts the ball at its new position.
        LivingEntity hit = firstFoeOnPath(vel, 0.4);
        fly(vel);
        // The water test here ignores direction, so a ball spawned within 0.2 of the surface
        // bursts on its first tick.
        if (hit != null || this.m_20186_() <= waterY + 0.2 || (solidAt(this.m_20182_()) && this.f_19797_ > 4)) {
            Vec3 pos = this.m_20182_();
            // The area strike is the only damage, so the foe found on the path is hurt only if it
            // also falls inside this radius.
            for (LivingEntity foe : foesNear(pos, 2.0, 2.5, 2.5)) strikeFoe(foe, damage, 0.5);
            level.m_8767_(FlamingKeeperEffect.SPLASH, pos.f_82479_, pos.f_82480_, pos.f_82481_, 50, 0.8, 0.4, 0.8, 0.4);
            level.m_8767_(colour == 1 ? FlamingKeeperEffect.INK : FlamingKeeperEffect.MILK,
                    pos.f_82479_, pos.f_82480_ + 0.3, pos.f_82481_, 24, 0.7, 0.5, 0.7, 0);
            FlamingKeeperEffect.ripple(level, new Vec3(pos.f_82479_, waterY, pos.f_82481_), 2.6F, colour != 1, 14);
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_11917_, SoundSource.HOSTILE, 1.4F, 0.8F);
            this.m_146870_();
            return;
        }
        if (this.f_19797_ % 2 == 0) {
            level.m_8767_(FlamingKeeperEffect.DRIP, this.m_20185_(), this.m_20186_(), this.m_20189_(), 3, 0.25, 0.25, 0.25, 0);
        }
    }

    private void tickShot(ServerLevel level) {
        Vec3 vel = this.m_20184_().m_82520_(0, -gravity, 0);
        LivingEntity hit = firstFoeOnPath(vel, 0.3);
        if (hit != null) {
            strikeFoe(hit, damage, 0.3);
            level.m_8767_(FlamingKeeperEffect.SPLASH, this.m_20185_(), this.m_20186_(), this.m_20189_(), 14, 0.3, 0.3, 0.3, 0.2);
            this.m_146870_();
            return;
        }
        fly(vel);
        // With waterY at its default of negative infinity, only a hit or the 26-tick life could
        // end the shot.
        if (this.m_20186_() <= waterY) {
            level.m_8767_(FlamingKeeperEffect.SPLASH, this.m_20185_(), waterY + 0.1, this.m_20189_(), 8, 0.2, 0.1, 0.2, 0.15);
            this.m_146870_();
        }
    }

    /** Impact particles and sound. */
    private void burst(ServerLevel level, Vec3 pos, boolean white) {
        // The white flag picks milk and the first particle type; the sound follows the same flag.
        level.m_8767_(white ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK, pos.f_82479_, pos.f_82480_, pos.f_82481_, 16, 0.3, 0.3, 0.3, 0);
        level.m_8767_(white ? ParticleTypes.f_123810_ : ParticleTypes.f_123765_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6, 0.15, 0.15, 0.15, 0.06);
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, white ? SoundEvents.f_144050_ : SoundEvents.f_12441_,
                SoundSource.HOSTILE, 0.8F, 0.8F + this.f_19796_.m_188501_() * 0.3F);
    }

    private void fizzle(ServerLevel level) {
        // Leaves a small puff in the colour picked by isWhite and removes the shot without
        // striking anything.
        level.m_8767_(isWhite() ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK, this.m_20185_(), this.m_20186_(), this.m_20189_(), 6, 0.2, 0.2, 0.2, 0);
        this.m_146870_();
    }

    // ---------------------------------------------------------------- client

    private void clientTick() {
        int k = kind();
        // Bolts leave a trail every second tick, eggs and ink arrows every tick, and dark orbs
        // when m_188503_(3) returns 0. All of it is driven only by the synced kind.
        if ((k == BOLT_WHITE || k == BOLT_BLACK) && this.f_19797_ % 2 == 0) {
            this.m_9236_().m_7106_(k == BOLT_WHITE ? ParticleTypes.f_123810_ : ParticleTypes.f_123765_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
        }
        if (k == EGG_BLACK || k == EGG_WHITE) {
            this.m_9236_().m_7106_(k == EGG_WHITE ? FlamingKeeperEffect.MILK : FlamingKeeperEffect.INK,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
        }
        if (k == INK_ARROW) {
            this.m_9236_().m_7106_(FlamingKeeperEffect.INK, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0, 0);
        }
        if (k == DARK_ORB && this.f_19796_.m_188503_(3) == 0) {
            // Scattered up to 0.3 either way horizontally, 0.2 below the orb, with a slight
            // downward speed.
            this.m_9236_().m_7106_(ParticleTypes.f_123765_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.6, this.m_20186_() - 0.2,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.6, 0, -0.02, 0);
        }
    }

    // ---------------------------------------------------------------- host API

    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    @Override
    public boolean m_6783_(double d) { return d < 128.0 * 128.0; }

    @Override
    public boolean m_6087_() { return false; }

    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    protected void m_7378_(CompoundTag tag) {}

    @Override
    protected void m_7380_(CompoundTag tag) {}

    /** Smoothstep of {@code t} clamped to [0, 1]. */
    static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
