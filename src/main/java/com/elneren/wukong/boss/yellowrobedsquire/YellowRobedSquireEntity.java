package com.elneren.wukong.boss.yellowrobedsquire;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Yellow-Robed Squire: a sand-throwing boss with claw combos, tusk and shoulder
 * charges, a leap, thrown weapons and spinning rings.
 *
 * <p>This class holds the action selector, every attack, the body points used for
 * effects, and the sounds. The sand waves and thrown weapons it spawns live in the
 * two sibling entities.
 *
 * <p><b>Stagger:</b> enough damage in one blow, or enough built-up poise, interrupts
 * most actions ({@link #reactToBlow}).
 */
public class YellowRobedSquireEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.8F;
    public static final float HEIGHT = 2.8F;

    /* ---------- ACTIONS ---------- */
    public static final int CLAWS = 1;
    public static final int TUSK_WIND = 2;
    public static final int TUSK_RUN = 3;
    public static final int TUSK_END = 4;
    public static final int SHOULDER_A = 5;
    public static final int SHOULDER_B = 6;
    public static final int SHOULDER_END = 7;
    public static final int SAND_DIG = 8;
    public static final int SAND_BURST = 9;
    public static final int CHOPS = 10;
    public static final int LEAP_AIR = 11;
    public static final int LEAP_LAND = 12;
    public static final int SPEAR = 13;
    public static final int SWORD = 14;
    public static final int RINGS = 15;
    public static final int DODGE = 16;
    public static final int STAGGER = 17;
    public static final int ACTION_COUNT = 18;

    /**
     * Indexed by action id. Slot 0 is the idle value and stays 0. ACTION_COUNT must stay one past
     * the highest id.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[CLAWS] = 50;
        LENGTH[TUSK_WIND] = 20;
        LENGTH[TUSK_RUN] = 24;
        LENGTH[TUSK_END] = 22;
        LENGTH[SHOULDER_A] = 26;
        LENGTH[SHOULDER_B] = 24;
        LENGTH[SHOULDER_END] = 18;
        LENGTH[SAND_DIG] = 56;
        LENGTH[SAND_BURST] = 56;
        LENGTH[CHOPS] = 26;
        LENGTH[LEAP_AIR] = 16;
        LENGTH[LEAP_LAND] = 30;
        LENGTH[SPEAR] = 44;
        LENGTH[SWORD] = 46;
        LENGTH[RINGS] = 46;
        LENGTH[DODGE] = 14;
        LENGTH[STAGGER] = 24;
    }

    /** Tick at which each weapon is thrown. */
    public static final int SPEAR_THROW = 24;
    public static final int SWORD_THROW = 22;

    /** Tick at which the weapon has fully formed in the throwing hand. */
    public static final int SPEAR_SHOWN = 6;
    public static final int SWORD_SHOWN = 8;
    /** The rings: formed by this tick, then crumble away at the later one. */
    public static final int RINGS_SHOWN = 6;
    /**
     * Must stay below LENGTH[RINGS] = 46, or the rings never crumble.
     */
    public static final int RINGS_GONE = 40;

    /** Every attack the squire can start. */
    public static final int[] MOVES = {CLAWS, TUSK_WIND, SHOULDER_A, SAND_DIG, SAND_BURST,
            CHOPS, SPEAR, SWORD, RINGS};

    /** Shoulder ram: ticks of winding up before the charge. */
    static final int SHOULDER_RUN_A = 12;
    static final int SHOULDER_RUN_B = 10;

    public static final DustParticleOptions SAND =
            new DustParticleOptions(new Vector3f(0.86F, 0.72F, 0.45F), 2.4F);
    public static final DustParticleOptions SAND_DARK =
            new DustParticleOptions(new Vector3f(0.62F, 0.5F, 0.3F), 2.0F);
    /** Faint-yellow ring glow. */
    public static final DustParticleOptions GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.35F), 1.2F);
    private static final int PALE_SAND = 0xF0D8A0;

    private int lastMove = -1;
    private int movesSinceBreather;

    private float poise;
    private int dodgeReady;

    /** Tusk charge: where the run began and how far it may go. */
    private Vec3 runFrom = Vec3.f_82478_;
    private double runPast;

    public YellowRobedSquireEntity(EntityType<? extends YellowRobedSquireEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.2F);
        this.f_21364_ = 110;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 330.0D)
                .m_22268_(Attributes.f_22281_, 15.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /* ---------- TUNING HOOKS ---------- */

    @Override
    protected double configuredHealth() {
        return YellowRobedSquireConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return YellowRobedSquireConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.4D;
    }

    @Override
    protected double runSpeed() {
        return 1.35D;
    }

    /** Scaled attack damage: a fraction of the squire's attack attribute. */
    private float power(float frac) {
        return (float) this.m_21133_(Attributes.f_22281_) * frac;
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.4 per tick and never goes below zero. A full 45 takes about 113 ticks to
        // drain.
        this.poise = Math.max(0.0F, this.poise - 0.4F);
        if (this.dodgeReady > 0) this.dodgeReady--;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // ---- Dodge-roll ----
        if (this.dodgeReady == 0 && YellowRobedSquireConfig.dodges()
                && target instanceof Player p && p.m_6117_()
                && p.m_21252_() >= 6 && this.m_20270_(p) < 6.0D) {
            this.dodgeReady = 120;
            dodge(target);
            return true;
        }
        return false;
    }

    /* ---------- ACTION SELECTOR ---------- */

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Bands are measured edge to edge, not centre to centre. Example: distance 5 with m_20205_
        // values of 1.8 and 0.6 gives gap 3.8, which is the middle band.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5D;
        List<int[]> options = new ArrayList<>();
        if (gap < 3.0D) {
            add(options, CLAWS, 3);
            add(options, SAND_BURST, 2);
            add(options, RINGS, 2);
            add(options, CHOPS, 1);
            add(options, SAND_DIG, 1);
        } else if (gap < 8.0D) {
            add(options, TUSK_WIND, 2);
            add(options, SHOULDER_A, 2);
            add(options, SAND_DIG, 2);
            add(options, CHOPS, 2);
            add(options, SAND_BURST, 1);
            add(options, SPEAR, 1);
        } else if (gap < 20.0D) {
            add(options, TUSK_WIND, 3);
            add(options, SPEAR, 2);
            add(options, SWORD, 2);
            add(options, SHOULDER_A, 1);
        } else {
            return false;
        }
        // The previous move is dropped, so the same attack never starts twice in a row. Zero
        // weights are dropped too. Example: close range totals 9, or 6 after a CLAWS.
        options.removeIf(o -> o[0] == this.lastMove || o[1] <= 0);
        int total = 0;
        for (int[] o : options) total += o[1];
        if (total == 0) return false;
        // Weighted pick: roll falls in [0, total) and each option subtracts its weight until the
        // roll goes negative. Example with total 9 and roll 4: CLAWS leaves 1, then SAND_BURST
        // leaves -1, so SAND_BURST starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] o : options) {
            roll -= o[1];
            if (roll < 0) return startMove(o[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[] {move, weight});
    }

    /** Start a specific move if the squire is free to act. */
    public boolean startMove(int move) {
        if (this.getAction() != 0 || !(this.m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = this.m_5448_();
        // Recorded before starting, so the selector excludes this move next time.
        this.lastMove = move;
        this.movesSinceBreather++;
        faceFoe(target);
        start(move, LENGTH[move]);
        return true;
    }

    /** Delay the next move by at least the given number of ticks. */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * Rest between moves: after three moves in a row the rest is long, otherwise
     * it is short and slightly random.
     */
    private void breather() {
        // The third move in a row earns a 40-tick rest and resets the count. Otherwise the rest is
        // 16 ticks plus a random amount.
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(40);
        } else {
            rest(16 + this.f_19796_.m_188503_(12));
        }
    }

    /**
     * Dodge-roll: a short hop backwards and to a random side, throwing dust as it
     * leaves.
     */
    private void dodge(@Nullable LivingEntity target) {
        faceFoe(target);
        Vec3 away = this.facing().m_82548_();
        // (z, -x) is horizontal and at right angles to the retreat. The random sign picks left or
        // right.
        Vec3 side = new Vec3(away.f_82481_, 0.0D, -away.f_82479_)
                .m_82490_(this.f_19796_.m_188499_() ? 1.0D : -1.0D);
        Vec3 to = this.m_20182_().m_82549_(away.m_82490_(3.2D)).m_82549_(side.m_82490_(1.8D));
        // The path is traced 1 block up and lowered back, so it runs at body height rather than
        // along the floor.
        Vec3 open = openTowards(
                this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), to.m_82520_(0.0D, 1.0D, 0.0D))
                .m_82492_(0.0D, 1.0D, 0.0D);
        Vec3 ground = groundAt(open);
        start(DODGE, LENGTH[DODGE]);
        // The arc ends 4 ticks before the action does: 14 - 4 = 10 airborne ticks, then DODGE
        // stands still. With no ground found, the arc lands at the open spot's x and z at the
        // current height.
        beginArc(ground == null
                ? new Vec3(open.f_82479_, this.m_20186_(), open.f_82481_) : ground, 1.2D,
                LENGTH[DODGE] - 4);
        if (this.m_9236_() instanceof ServerLevel level) {
            sand(level, this.m_20182_(), 1.2D);
        }
        this.m_5496_(SoundEvents.f_11963_, 1.4F, 0.7F);
    }

    /* ---------- ACTION EXECUTION ---------- */

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case CLAWS -> claws(level, target, t);
            case TUSK_WIND -> {
                faceFoe(target);
                still();
                if (t == 2) grunt(1.0F);
                if (t == 6 || t == 13) {
                    // Hooves drum in place, churning sand out behind.
                    sand(level, bodyPoint(-0.6D, 0.0D, 0.4D), 0.8D);
                    this.m_5496_(SoundEvents.f_11963_, 1.4F, 0.6F);
                }
            }
            case TUSK_RUN -> {
                this.m_20334_(this.dashDirection.f_82479_ * 0.62D, this.m_20184_().f_82480_,
                        this.dashDirection.f_82481_ * 0.62D);
                this.f_19812_ = true;
                faceTowards(this.m_20182_().m_82549_(this.dashDirection));
                ram(level, 2.4D, 1.9D, 1.3F, 1.4D, 0.45D);
                if (t % 2 == 0) {
                    sand(level, this.m_20182_(), 0.7D);
                    this.m_5496_(SoundEvents.f_11963_, 1.5F, 0.7F);
                }
            }
            case TUSK_END, SHOULDER_END, LEAP_LAND, STAGGER -> {
                // Squash and recover beat.
                if (action == STAGGER && t < 6) stepForward(-0.18D);
                else if (action == TUSK_END && t < 8) {
                    // Slides a short way on the tusks.
                    this.m_20334_(this.dashDirection.f_82479_ * 0.3D * (8 - t) / 8.0D,
                            this.m_20184_().f_82480_,
                            this.dashDirection.f_82481_ * 0.3D * (8 - t) / 8.0D);
                    if (t % 2 == 0) sand(level, bodyPoint(0.0D, 0.0D, 0.8D), 0.9D);
                } else still();
                if (action == TUSK_END && t == 12) this.m_5496_(SoundEvents.f_11956_, 1.4F, 0.6F);
            }
            case SHOULDER_A -> shoulder(level, target, t, SHOULDER_RUN_A);
            case SHOULDER_B -> shoulder(level, target, t, SHOULDER_RUN_B);
            case SAND_DIG -> sandDig(level, target, t);
            case SAND_BURST -> sandBurst(level, target, t);
            case CHOPS -> {
                still();
                // Turning freezes at ticks 6-10 and 16-20, around the chops at 8 and 18.
                if (t < 6 || (t > 10 && t < 16) || t > 20) faceFoe(target);
                if (t == 8) swipe(level, 3.6D, 70.0D, 0.8F, true);   // chop from the right
                else if (t == 18) swipe(level, 3.6D, 70.0D, 0.8F, false); // chop from the left
                else if (t == 22) {
                    grunt(1.1F);
                    sand(level, this.m_20182_(), 1.0D);
                }
            }
            case LEAP_AIR -> {
                followArc(t);
                if (t % 3 == 0) {
                    level.m_8767_(SAND, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
                            3, 0.5D, 0.3D, 0.5D, 0.01D);
                }
            }
            case SPEAR -> throwing(level, target, t, true);
            case SWORD -> throwing(level, target, t, false);
            case RINGS -> rings(level, target, t);
            case DODGE -> {
                if (t < arcTicks()) {
                    followArc(t);
                } else {
                    still();    // landed; stands for the last ticks of the roll
                }
            }
            default -> still();
        }
    }

    /** Chain each stage into the next, or rest once an attack is over. */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case TUSK_WIND -> {
                aimDash(target);
                this.runFrom = this.m_20182_();
                // Run limit: distance to the foe plus 3, capped at 16, or 10 with no target.
                // Example: a foe 9 away gives 12, and one 15 away gives 16.
                this.runPast = target == null ? 10.0D
                        : Math.min(16.0D, this.m_20270_(target) + 3.0D);
                grunt(0.9F);
                start(TUSK_RUN, LENGTH[TUSK_RUN]);
            }
            case TUSK_RUN -> start(TUSK_END, LENGTH[TUSK_END]);
            case SHOULDER_A -> {
                faceFoe(target);
                start(SHOULDER_B, LENGTH[SHOULDER_B]);
            }
            case SHOULDER_B -> start(SHOULDER_END, LENGTH[SHOULDER_END]);
            case CHOPS -> {
                // Vaults off the chops and leaps at the foe.
                Vec3 landing = landingNear(target, 1.4D);
                start(LEAP_AIR, LENGTH[LEAP_AIR]);
                // The leap arc lasts LENGTH[LEAP_AIR] - 1 = 15 ticks, so it completes inside the
                // 16-tick action.
                beginArc(openTowards(this.m_20182_().m_82520_(0.0D, 1.0D, 0.0D),
                        landing.m_82520_(0.0D, 1.0D, 0.0D))
                        .m_82492_(0.0D, 1.0D, 0.0D), 5.0D, LENGTH[LEAP_AIR] - 1);
                sand(level, this.m_20182_(), 1.4D);
                this.m_5496_(SoundEvents.f_12363_, 1.2F, 1.1F);
            }
            case LEAP_AIR -> {
                // Snaps to the last arc tick before the crash, so the landing hit is centred on
                // the arc's end point.
                followArc(arcTicks() - 1);
                this.m_20242_(false);
                crash(level);
                start(LEAP_LAND, LENGTH[LEAP_LAND]);
            }
            case DODGE -> {
                this.m_20242_(false);
                rest(8);
            }
            default -> breather();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        int action = this.getAction();
        // Run ends on impact or once it has gone far enough past the foe's spot.
        if (action == TUSK_RUN && this.stageTime > 2
                && (this.f_19862_ || this.m_20182_().m_82554_(this.runFrom) > this.runPast)) {
            this.actionTicks = 1;
        }
        // The shoulder ram ends when it runs into a wall.
        if ((action == SHOULDER_A && this.stageTime > SHOULDER_RUN_A + 2
                || action == SHOULDER_B && this.stageTime > SHOULDER_RUN_B + 2) && this.f_19862_) {
            this.actionTicks = 1;
        }
    }

    /* ---------- ATTACK METHODS ---------- */

    /** Claw combo: two tracking swipes, then a dust-breaking finisher. */
    private void claws(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Tracking stops at ticks 10-14, 20-24 and from 32 onward, so the blows at 12, 22 and 36
        // land where they were committed.
        if (t < 10 || (t > 14 && t < 20) || (t > 24 && t < 32)) faceFoe(target);
        // A small step in just before each blow.
        if (t == 11 || t == 21 || t == 35) stepForward(0.25D);
        else still();
        if (t == 4) grunt(1.0F);
        if (t == 12) swipe(level, 3.6D, 75.0D, 0.8F, true);
        else if (t == 22) swipe(level, 3.6D, 75.0D, 0.8F, false);
        else if (t == 36) {
            // Finisher: a heavy overhead rake throwing a wide sand fan.
            strike(3.8D, 45.0D, 1.1F, 0.7D, 0.2D);
            Vec3 f = this.facing();
            Vec3 side = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
            DivineLightEntity.arc(level,
                    this.m_20182_().m_82520_(0.0D, 2.4D, 0.0D), side,
                    new Vec3(0.0D, 1.0D, 0.0D).m_82549_(f.m_82490_(-0.2)),
                    Math.toRadians(140.0), 2.8D, 0.5F, PALE_SAND, 8);
            sand(level, bodyPoint(0.0D, 0.0D, 2.6D), 1.2D);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_12357_, 1.2F, 1.0F);
        }
    }

    /** One flat clawed arc: hits everything in front within the reach and angle. */
    private void swipe(ServerLevel level, double reach, double arc, float frac,
            boolean rightToLeft) {
        strike(reach, arc, frac, 0.6D, 0.1D);
        Vec3 f = this.facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
        // The light starts rotated by the full angle to one side and sweeps twice that angle.
        // Example: 70 gives a 140-degree sweep. rightToLeft flips both the start side and the spin
        // axis.
        double h = Math.toRadians(arc);
        Vec3 start = f.m_82490_(Math.cos(h))
                .m_82549_((rightToLeft ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, this.m_20182_().m_82520_(0.0D, 1.6D, 0.0D),
                new Vec3(0.0D, rightToLeft ? 1.0D : -1.0D, 0.0D), start, 2.0 * h, reach * 0.85D,
                0.45F, PALE_SAND, 8);
        this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.7F);
        this.m_5496_(SoundEvents.f_11958_, 1.2F, 0.8F);
    }

    /**
     * Shoulder ram: wind up in place facing the foe, then charge along the aimed
     * line for 12 ticks, hitting whatever is in the way.
     */
    private void shoulder(ServerLevel level, @Nullable LivingEntity target, int t, int runAt) {
        if (t < runAt) {
            still();
            faceFoe(target);
            // The charge direction is locked one tick before the run. The charge then goes in a
            // straight line and stops tracking the foe.
            if (t == runAt - 1) aimDash(target);
            if (t == 2) grunt(1.1F);
        } else if (t < runAt + 12) {
            this.m_20334_(this.dashDirection.f_82479_ * 0.55D, this.m_20184_().f_82480_,
                    this.dashDirection.f_82481_ * 0.55D);
            this.f_19812_ = true;
            faceTowards(this.m_20182_().m_82549_(this.dashDirection));
            ram(level, 2.2D, 2.0D, 1.0F, 1.0D, 0.25D);
            if (t % 2 == 0) {
                sand(level, this.m_20182_(), 0.6D);
                this.m_5496_(SoundEvents.f_11963_, 1.4F, 0.8F);
            }
        } else {
            still();
        }
    }

    /**
     * Sand dig: the beast paws at the ground, a harmless tell, then sends a sand
     * wave from each claw toward the foe.
     */
    private void sandDig(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();   // rooted for the whole move: it's predictable
        if (t < 14 || (t > 18 && t < 30)) faceFoe(target);
        if (t == 4 || t == 22) {
            // Claws raking the ground: harmless dust, the tell.
            Vec3 p = bodyPoint(t == 4 ? -1.0D : 1.0D, 0.0D, 1.6D);
            sand(level, p, 0.8D);
            this.m_5496_(SoundEvents.f_12331_, 1.6F, 0.6F);
        }
        if (t == 16 || t == 32) {
            // Each wave comes from the same claw as its tell: ticks 4 and 16 use the -1 side,
            // ticks 22 and 32 the +1 side.
            boolean rightClaw = t == 16;
            Vec3 p = bodyPoint(rightClaw ? -1.0D : 1.0D, 0.0D, 1.6D);
            // The wave runs toward the foe where they stand *now*.
            Vec3 dir = target == null ? this.facing()
                    : new Vec3(target.m_20185_() - p.f_82479_, 0.0D, target.m_20189_() - p.f_82481_);
            YellowRobedSquireSandEntity.wave(level, this, p,
                    dir.m_82556_() < 1.0E-4D ? this.facing() : dir.m_82541_(), 7.5D, power(0.7F));
            sand(level, p.m_82520_(0.0D, 0.8D, 0.0D), 1.6D);
            this.m_5496_(SoundEvents.f_12331_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.6F);
            grunt(1.1F);
        }
    }

    /** Sand burst: a swipe, then a sand cloud around him, then a lunging rake. */
    private void sandBurst(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8 || (t > 30 && t < 35)) faceFoe(target);
        if (t == 10) swipe(level, 3.6D, 70.0D, 0.8F, true);
        if (t == 20) {
            // The eruption: a sand cloud around him.
            YellowRobedSquireSandEntity.cloud(level, this, this.m_20182_(), 4.2F, 50, power(0.4F));
            this.m_5496_(SoundEvents.f_12331_, 2.0F, 0.4F);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.5F);
        }
        // Steps back on ticks 23-30 and lunges on ticks 35-39, so the rake at 38 lands mid-lunge.
        if (t > 22 && t < 31) stepForward(-0.12D);   // a slow step back
        else if (t >= 35 && t < 40) stepForward(0.5D);    // close the gap and finish
        else still();
        if (t == 35) grunt(1.2F);
        if (t == 38) {
            strike(3.8D, 60.0D, 1.1F, 0.8D, 0.2D);
            Vec3 f = this.facing();
            Vec3 right = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
            DivineLightEntity.arc(level,
                    this.m_20182_().m_82520_(0.0D, 2.0D, 0.0D), right,
                    new Vec3(0.0D, 1.0D, 0.0D).m_82549_(f.m_82490_(-0.3)),
                    Math.toRadians(150.0), 2.6D, 0.5F, PALE_SAND, 8);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_11958_, 1.4F, 0.8F);
        }
    }

    /** Heavy landing: loose sand and a shallow ground crack where it came down. */
    private void crash(ServerLevel level) {
        Vec3 at = bodyPoint(0.0D, 0.0D, 1.0D);
        Vec3 ground = groundAt(at);
        Vec3 spot = ground == null ? at : ground;
        strikeAround(spot, 3.2D, 1.4F, 0.8D, 0.5D);
        sand(level, spot, 2.4D);
        groundCrack(level, spot, 2.4D);
        DivineLightEntity.burst(level, spot.m_82520_(0.0D, 0.2D, 0.0D),
                new Vec3(0.0D, 1.0D, 0.0D), 4.0D, PALE_SAND, 0.3F, 9);
        this.m_5496_(SoundEvents.f_11913_, 1.4F, 0.7F);
        this.m_5496_(SoundEvents.f_12357_, 1.4F, 0.7F);
    }

    /**
     * Weapon throw: sand and gold dust gather in the throwing hand until the weapon
     * is shown, then it is thrown at the release tick.
     */
    private void throwing(ServerLevel level, @Nullable LivingEntity target, int t, boolean spear) {
        still();   // planted: the throw must be predictable
        int shown = spear ? SPEAR_SHOWN : SWORD_SHOWN;
        int release = spear ? SPEAR_THROW : SWORD_THROW;
        if (t <= release) faceFoe(target);
        Vec3 hand = handPoint(spear);
        if (t >= 1 && t <= shown) {
            // The sand circles the hand at radius 0.6, turning 1.1 radians per tick.
            double a = t * 1.1D;
            level.m_8767_(SAND, hand.f_82479_ + Math.cos(a) * 0.6D, hand.f_82480_,
                    hand.f_82481_ + Math.sin(a) * 0.6D, 3, 0.1D, 0.2D, 0.1D, 0.0D);
            level.m_8767_(GOLD_DUST, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                    2, 0.2D, 0.3D, 0.2D, 0.02D);
        }
        if (t == shown) {
            level.m_8767_(ParticleTypes.f_123747_, hand.f_82479_, hand.f_82480_,
                    hand.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            this.m_5496_(SoundEvents.f_144243_, 1.6F, 0.8F);
        }
        // The grunt plays 6 ticks before release: tick 18 for the spear and 16 for the sword.
        if (t == release - 6) grunt(spear ? 1.0F : 1.2F);
        if (t == release) {
            // The spear aims at the target's mid-height. The sword aims at the ground under the
            // target, or at the raw spot if no ground is found.
            Vec3 aim = target == null
                    ? this.m_20182_().m_82549_(this.facing().m_82490_(10.0D))
                    : target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            if (spear) {
                // Damage is a fraction of the attack value. Example: with 15 the spear deals 18,
                // the sword 19.5, a sand wave 10.5 and the cloud 6.
                YellowRobedSquireWeaponEntity.spear(level, this, hand, aim, power(1.2F));
            } else {
                Vec3 shotAt = target == null
                        ? this.m_20182_().m_82549_(this.facing().m_82490_(8.0D))
                        : target.m_20182_();
                Vec3 ground = groundAt(shotAt);
                YellowRobedSquireWeaponEntity.sword(level, this, hand,
                        ground == null ? shotAt : ground, power(1.3F));
            }
            this.m_5496_(SoundEvents.f_12520_, 1.8F, 0.7F);
            this.m_5496_(SoundEvents.f_12317_, 1.2F, 0.8F);
        }
    }

    /**
     * Rings: a ring forms in each hand, then two spinning passes hit everything
     * around him, and finally the rings crumble away.
     */
    private void rings(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 11 || (t > 18 && t < 24)) faceFoe(target);
        if (t >= 1 && t <= RINGS_SHOWN) {
            for (boolean right : new boolean[] {true, false}) {
                Vec3 hand = bodyPoint(right ? -1.4D : 1.4D, 1.3D, 0.6D);
                level.m_8767_(GOLD_DUST, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                        3, 0.3D, 0.3D, 0.3D, 0.02D);
                level.m_8767_(SAND, hand.f_82479_, hand.f_82480_, hand.f_82481_,
                        2, 0.2D, 0.2D, 0.2D, 0.0D);
            }
        }
        if (t == RINGS_SHOWN) {
            this.m_5496_(SoundEvents.f_144243_, 1.6F, 1.2F);
            this.m_5496_(SoundEvents.f_11699_, 0.8F, 1.6F);
        }
        // Two spins, at ticks 15 and 27. Each draws two 300-degree arcs half a turn apart and 0.4
        // apart in height.
        if (t == 15 || t == 27) {
            // A spinning pass that hits all around him.
            strikeAround(this.m_20182_(), 3.4D, 0.9F, 0.8D, 0.2D);
            for (int i = 0; i < 2; i++) {
                // Two light arcs, starting on opposite sides.
                DivineLightEntity.arc(level,
                        this.m_20182_().m_82520_(0.0D, 1.5D + i * 0.4D, 0.0D),
                        new Vec3(0.0D, 1.0D, 0.0D), this.facing().m_82524_(i * (float) Math.PI),
                        Math.toRadians(300.0), 3.0D, 0.35F, 0xFFC23D, 8);
            }
            sand(level, this.m_20182_(), 1.6D);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.9F);
            this.m_5496_(SoundEvents.f_11744_, 1.4F, 0.7F);
        }
        if (t == RINGS_GONE) {
            for (boolean right : new boolean[] {true, false}) {
                Vec3 hand = bodyPoint(right ? -1.4D : 1.4D, 1.1D, 0.6D);
                crumble(level, hand);
            }
        }
    }

    /**
     * Charge hit within a short reach of the front. Damage scales with the
     * squire's attack stat; each foe is hit once per action.
     */
    private void ram(ServerLevel level, double reach, double width, float damageFrac,
            double push, double lift) {
        Vec3 f = this.facing();
        Vec3 mid = this.m_20182_().m_82549_(f.m_82490_(reach * 0.5D)).m_82520_(0.0D, 1.2D, 0.0D);
        // The box only pre-filters candidates. It is centred half a reach ahead and 1.2 up, and
        // the exact lane test follows.
        AABB box = new AABB(mid, mid)
                .m_82377_(reach * 0.5D + width * 0.5D, 1.6D, reach * 0.5D + width * 0.5D);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, this::isFoe)) {
            Vec3 to = e.m_20182_().m_82546_(this.m_20182_());
            double ahead = to.f_82479_ * f.f_82479_ + to.f_82481_ * f.f_82481_;
            double aside = Math.abs(to.f_82479_ * f.f_82481_ - to.f_82481_ * f.f_82479_);
            // ahead is the dot product and aside the horizontal cross product with the facing.
            // Foes up to 0.5 behind the centre still count. struck.add runs before hurtFoe, so a
            // foe is marked as struck even when hurtFoe returns false.
            if (ahead > -0.5D && ahead < reach + e.m_20205_() * 0.5D + this.m_20205_() * 0.5D
                    && aside < width * 0.5D + e.m_20205_() * 0.5D
                    && this.struck.add(e.m_20148_()) && hurtFoe(e, power(damageFrac), f, push, lift)) {
                level.m_8767_(ParticleTypes.f_123797_,
                        e.m_20185_(), e.m_20186_() + 1.0D, e.m_20189_(), 12, 0.3D, 0.4D, 0.3D, 0.3D);
                this.m_5496_(SoundEvents.f_12314_, 1.6F, 0.6F);
            }
        }
    }

    /* ---------- EFFECTS ---------- */

    void sand(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(SAND, at.f_82479_, at.f_82480_ + 0.3D, at.f_82481_,
                (int) (14 * size), size * 0.5D, 0.3D * size, size * 0.5D, 0.05D);
        level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.6D, at.f_82481_, (int) (10 * size),
                size * 0.6D, 0.4D * size, size * 0.6D, 0.0D);
        level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123794_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_, (int) (12 * size),
                size * 0.4D, 0.2D, size * 0.4D, 0.1D);
    }

    void crumble(ServerLevel level, Vec3 at) {
        level.m_8767_(new BlockParticleOption(
                        ParticleTypes.f_123814_, Blocks.f_49992_.m_49966_()),
                at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.3D, 0.5D, 0.3D, 0.0D);
        level.m_8767_(GOLD_DUST, at.f_82479_, at.f_82480_, at.f_82481_,
                10, 0.3D, 0.4D, 0.3D, 0.02D);
        this.m_5496_(SoundEvents.f_12331_, 1.0F, 1.2F);
    }

    /* ---------- GEOMETRY ---------- */

    /** World position of the throwing hand for the spear or the sword. */
    public Vec3 handPoint(boolean spear) {
        return spear ? bodyPoint(-1.0D, 2.7D, 0.2D) : bodyPoint(-0.9D, 3.3D, -0.2D);
    }

    /**
     * Standing spot in the column at the guess: searched from 3 blocks above down
     * to 5 below, a free block over a solid one.
     */
    @Nullable
    public Vec3 groundAt(Vec3 guess) {
        // The search starts at the higher of the guess and the squire's own height, so a guess
        // below the squire does not start underground.
        BlockPos around = BlockPos.m_274561_(guess.f_82479_,
                Math.max(guess.f_82480_, this.m_20186_()), guess.f_82481_);
        // It scans top-down from 3 above to 5 below. The first feet block with an empty shape over
        // a non-empty one wins, and x and z of the guess are kept. It returns null if none of the
        // 9 levels fits.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos feet = around.m_6630_(dy);
            BlockState under = this.m_9236_().m_8055_(feet.m_7495_());
            if (under.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()) continue;
            if (this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(guess.f_82479_, feet.m_123342_(), guess.f_82481_);
            }
        }
        return null;
    }

    /* ---------- VOICE ---------- */

    private void grunt(float pitch) {
        this.m_5496_(SoundEvents.f_11957_, 1.8F, 0.7F * pitch);
    }

    /**
     * Deal damage, clearing the foe's hurt cooldown when the squire itself caused
     * it, so quick follow-up blows still land.
     */
    @Override
    protected boolean hurtFoe(LivingEntity e, float amount, Vec3 away, double push, double lift) {
        // The reset only happens when f_19802_ is above 10 and the last damage came from this
        // squire. Cooldowns from other sources are left alone.
        if (e.f_19802_ > 10 && e.m_21225_() != null && e.m_21225_().m_7639_() == this) {
            e.f_19802_ = 0;
        }
        return super.hurtFoe(e, amount, away, push, lift);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // ---- Stagger ----
        this.poise += amount;
        // Every blow adds its full amount to poise, including blows taken while no stagger is
        // allowed. Poise resets only when a stagger fires. Example: three 16-point hits in quick
        // succession reach 48 and stagger on the third.
        if ((amount >= YellowRobedSquireConfig.staggerBlow() || this.poise >= 45.0F)
                && canStagger(this.getAction())) {
            this.poise = 0.0F;
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_11961_, 2.0F, 0.6F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    private static boolean canStagger(int action) {
        return switch (action) {
            // Idle (0) can stagger. The tusk run, SHOULDER_B, the leap in the air, the dodge and a
            // running stagger cannot. SHOULDER_A is listed, so its charge ticks can still be
            // interrupted.
            case 0, CLAWS, TUSK_WIND, TUSK_END, SHOULDER_A, SHOULDER_END, SAND_DIG, SAND_BURST,
                    CHOPS, LEAP_LAND, SPEAR, SWORD, RINGS -> true;
            default -> false;   // charging / airborne / dodge / already staggered
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Only owned sand and weapons within 64 blocks sideways and 40 up or down are removed.
        AABB box = this.m_20191_().m_82377_(64.0D, 40.0D, 64.0D);
        for (YellowRobedSquireSandEntity s : level.m_6443_(YellowRobedSquireSandEntity.class,
                box, s -> s.ownedBy(this))) {
            s.m_146870_();
        }
        for (YellowRobedSquireWeaponEntity w : level.m_6443_(YellowRobedSquireWeaponEntity.class,
                box, w -> w.ownedBy(this))) {
            w.m_146870_();
        }
    }

    /* ---------- SOUNDS ---------- */

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11956_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11961_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11960_;
    }

    @Override
    public float m_6100_() {
        return 0.6F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    public int m_8100_() {
        return 220;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_11963_, 1.0F, 0.7F);
    }
}
