/*
 * Runs a melee chapter boss on top of ChapterBossEntity's action machinery. chooseMove and
 * startMove pick a weighted move by gap to the target, whileActing plays the current action tick
 * by tick from its tick counter t, and finishAction either chains a follow-up action or calls
 * breather. checkPhases plays INTRO once after spawn, then starts the healing trade when
 * crossed(0.5F, HEALED) holds in the FIRST form. That trade rises to a float spot, MEDITATE calls
 * the disciples in, absorb heals on each arrival, and FLY_DOWN switches to HEALED. HEALED changes
 * weights, rest lengths and the poise limit. palmFrom and palmDir pass data from the palm charge
 * to the thrust; floatSpot links the healing steps.
 */
package com.elneren.wukong.boss.jinchi;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Elder Jinchi, a melee chapter boss. Below half health it rises into the air and meditates while
 * its disciples come back to heal it, then lands in its healed form. Tuning comes from
 * {@link JinchiConfig}.
 */
public class ElderJinchiEntity extends ChapterBossEntity {

    /** Hitbox size. */
    public static final float WIDTH = 2.4F;
    public static final float HEIGHT = 4.2F;

    /** Forms: FIRST until the healing at half health, then HEALED. */
    public static final int FIRST = 0;
    /**
     * healed() compares getForm() against this value. It is set at tick 16 of FLY_DOWN, or on load
     * when the lowest bit of phasesDone is set.
     */
    public static final int HEALED = 1;

    // ---- Actions ------------------------------------------------------------------------
    public static final int INTRO = 1;
    public static final int SWIPES = 2;
    public static final int SWEEP_SLAM = 3;
    public static final int HEAD_LEAP = 4;
    public static final int HEAD_SMASH = 5;
    public static final int STOMP = 6;
    public static final int DOUBLE_STOMP = 7;
    public static final int LEAP_CROUCH = 8;
    public static final int LEAP_AIR = 9;
    public static final int LEAP_LAND = 10;
    public static final int CLAP = 11;
    public static final int STOMP_COMBO = 12;
    public static final int CHARGE_SLAP = 13;
    public static final int SPIN_CHARGE = 14;
    public static final int PALM_CHARGE = 15;
    public static final int PALM_THRUST = 16;
    public static final int QUAKE_WINDUP = 17;
    public static final int QUAKE_PULSES = 18;
    public static final int QUAKE_RISE = 19;
    public static final int QUICK_QUAKE = 20;
    public static final int MASS_BRAWL = 21;
    public static final int FLY_UP = 22;
    public static final int MEDITATE = 23;
    public static final int FLY_DOWN = 24;
    public static final int STAGGER = 25;
    /**
     * One more than the largest id, STAGGER = 25.
     */
    public static final int ACTION_COUNT = 26;

    /** The moves {@link #startMove} can begin. */
    public static final int[] MOVES = {SWIPES, SWEEP_SLAM, STOMP, DOUBLE_STOMP, LEAP_CROUCH, CLAP,
            STOMP_COMBO, CHARGE_SLAP, SPIN_CHARGE, PALM_CHARGE, QUAKE_WINDUP, QUICK_QUAKE, MASS_BRAWL};

    // ---- Action lengths in ticks ----------------------------------------------------------
    public static final int INTRO_TICKS = 50;
    public static final int SWIPES_TICKS = 64;
    public static final int SWEEP_SLAM_TICKS = 36;
    public static final int HEAD_LEAP_TICKS = 14;
    public static final int HEAD_SMASH_TICKS = 38;
    public static final int STOMP_TICKS = 36;
    public static final int DOUBLE_STOMP_TICKS = 52;
    public static final int LEAP_CROUCH_TICKS = 12;
    public static final int LEAP_AIR_TICKS = 18;
    public static final int LEAP_LAND_TICKS = 38;
    public static final int CLAP_TICKS = 46;
    public static final int STOMP_COMBO_TICKS = 118;
    public static final int CHARGE_SLAP_TICKS = 50;
    public static final int SPIN_CHARGE_TICKS = 64;
    public static final int PALM_CHARGE_TICKS = 30;
    public static final int PALM_THRUST_TICKS = 44;
    public static final int QUAKE_WINDUP_TICKS = 26;
    public static final int QUAKE_PULSES_TICKS = 60;  // three pulses, then the eruption
    public static final int QUAKE_RISE_TICKS = 24;
    public static final int QUICK_QUAKE_TICKS = 46;
    public static final int MASS_BRAWL_TICKS = 44;
    /**
     * flyUp holds still for ticks 0 to 7, then follows a 21-tick arc driven by t - 8, so the climb
     * ends at about tick 29 of these 30.
     */
    public static final int FLY_UP_TICKS = 30;
    public static final int MEDITATE_MAX_TICKS = 600; // 30 s, or until no pilgrim disciple remains
    /**
     * flyDown follows a 16-tick arc for t < 16 and lands at t == 16, leaving the remaining ticks
     * standing still.
     */
    public static final int FLY_DOWN_TICKS = 32;
    public static final int STAGGER_TICKS = 30;

    public static final double FLOAT_HEIGHT = 6.5;   // blocks above the spot where healing began
    /**
     * Together with PALM_RANGE, this sets how far the wave advances each tick: 17 / 12 ≈ 1.42
     * blocks per tick.
     */
    public static final int PALM_ROLL_TICKS = 12;
    public static final double PALM_RANGE = 17.0;

    /**
     * Colour values handed to the DivineLightEntity effects; palmRelease and absorb also pass
     * literal colours of their own.
     */
    private static final int GOLD = 0xFFC23D;
    private static final int AMBER = 0xFFA030;
    private static final int PALE = 0xFFEDB0;
    /**
     * Dust particles given as RGB components in 0..1 plus a size; GOLD_DUST is used for charge,
     * halo and quake effects, ORANGE_DUST for swipe trails, whirls and eruptions.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.72F, 0.25F), 1.6F);
    private static final DustParticleOptions ORANGE_DUST = new DustParticleOptions(new Vector3f(0.95F, 0.55F, 0.22F), 2.0F);

    /**
     * -1 matches no action, so the first chooseMove call excludes nothing. After that, each
     * startMove call records its action here so the next pool can drop it.
     */
    private int lastMove = -1;
    /**
     * Incremented by every startMove call; breather resets it to 0 and gives the long rest once it
     * reaches 3.
     */
    private int movesSinceBreather;
    /**
     * While this is above 0, every MASS_BRAWL weight is 0. tickCooldowns lowers it by one per
     * call, startMove resets it to 400 (300 when healed), and it is the only field m_7380_ saves.
     */
    private int brawlCooldown = 160;
    /**
     * Raised by the damage of each blow in reactToBlow and drained by 0.5 per tickCooldowns call:
     * 60 poise drains fully in 120 calls.
     */
    private float poise;
    /**
     * Set by the m_6518_ override and cleared by the first checkPhases call. It is not written to
     * the tag, so a boss read back from saved data starts false and skips the intro.
     */
    private boolean introPending;
    /** Origin and direction of the palm wave, fixed at release. */
    private Vec3 palmFrom = Vec3.f_82478_;
    /**
     * Unit horizontal direction of the wave, set at tick 22 of palmCharge; palmRelease and
     * palmThrust read it.
     */
    private Vec3 palmDir = new Vec3(0, 0, 1);
    /** Where the boss stood when healing began; the meditation floats above it. */
    private Vec3 floatSpot = Vec3.f_82478_;
    /**
     * Reset to 0 in beginHealing and raised by one for each absorb call on a live boss.
     */
    private int disciplesAbsorbed;

    public ElderJinchiEntity(EntityType<? extends ElderJinchiEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        m_274367_(1.5F);
        this.f_21364_ = 300;
    }

    /**
     * The f_22281_ value set here is what later hits read through m_21133_. If it stays at 18, the
     * palm wave deals 27, slam and landing shockwaves 9, and kickBehind 16.2.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 520.0)
                .m_22268_(Attributes.f_22281_, 18.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override protected double configuredHealth() { return JinchiConfig.health(); }
    @Override protected double configuredDamage() { return JinchiConfig.damage(); }

    /** True once the healing phase has been completed. */
    public boolean healed() { return getForm() == HEALED; }

    /** Rising, meditating and descending cannot be touched. */
    @Override protected boolean isUntouchableAction(int action) {
        // While any of these three actions runs, the base class treats the boss as untouchable.
        return action == FLY_UP || action == MEDITATE || action == FLY_DOWN;
    }

    /**
     * Covers the whole rise, hover and descent, not only MEDITATE; m_8119_ uses it to spawn the
     * hovering particles.
     */
    public boolean isMeditating() {
        int a = getAction();
        return a == FLY_UP || a == MEDITATE || a == FLY_DOWN;
    }

    @Override protected double keepDistance() { return 3.4; }
    @Override protected double walkSpeed() { return 1.0; }
    @Override protected double runSpeed() { return 1.4; }

    // ---- Lifecycle & phases --------------------------------------------------------------

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Marks the intro so that the first checkPhases call afterwards plays INTRO before any
        // move is chosen.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // Each counter is clamped at 0 so it never goes negative between uses.
        brawlCooldown = Math.max(0, brawlCooldown - 1);
        poise = Math.max(0, poise - 0.5F);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro check comes first, so a boss that spawns below half health still plays INTRO
        // before it starts healing.
        if (introPending) {
            introPending = false;
            // Turns to the target before INTRO starts, so the opening speech and disciple ring
            // begin facing it.
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // Only checked in the FIRST form. Once FLY_DOWN sets HEALED this branch is skipped, so the
        // healing trade cannot start twice.
        if (!healed() && crossed(0.5F, HEALED)) {
            beginHealing(level);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Edge-to-edge gap rather than centre distance. With m_20205_ values 2.4 and 0.6, a
        // distance of 6.0 gives 6.0 - 1.5 = 4.5, which falls in the middle band.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // Each entry is {action, weight}. Zero-weight entries are added anyway and removed by the
        // removeIf below.
        List<int[]> pool = new ArrayList<>();
        boolean brawlReady = brawlCooldown == 0;
        // Three bands: under 3.2 blocks for close moves, under 8 for charges and leaps, and beyond
        // that mostly the palm wave.
        if (gap < 3.2) {
            add(pool, SWIPES, 3);
            add(pool, STOMP, 2);
            add(pool, DOUBLE_STOMP, 2);
            add(pool, CLAP, 3);
            // Once healed, STOMP_COMBO weighs 3 instead of 2 in the close band.
            add(pool, STOMP_COMBO, healed() ? 3 : 2);
            add(pool, SWEEP_SLAM, 2);
            add(pool, QUICK_QUAKE, 2);
            add(pool, QUAKE_WINDUP, 1);
            add(pool, MASS_BRAWL, brawlReady ? 1 : 0);
        } else if (gap < 8.0) {
            add(pool, CHARGE_SLAP, 3);
            add(pool, SPIN_CHARGE, 3);
            add(pool, LEAP_CROUCH, 3);
            // Within the middle band, SWEEP_SLAM only counts under 5 blocks and CLAP only under
            // 4.5; beyond those gaps their weight is 0.
            add(pool, SWEEP_SLAM, gap < 5.0 ? 2 : 0);
            add(pool, CLAP, gap < 4.5 ? 2 : 0);
            add(pool, QUAKE_WINDUP, 2);
            add(pool, PALM_CHARGE, 2);
            add(pool, MASS_BRAWL, brawlReady ? 2 : 0);
            if (gap > 5.0 && f_19796_.m_188503_(4) == 0) pool.clear(); // sometimes just close in
        } else {
            add(pool, PALM_CHARGE, 5);
            add(pool, LEAP_CROUCH, gap < 13.0 ? 2 : 0);
            add(pool, CHARGE_SLAP, gap < 12.0 ? 2 : 0);
            add(pool, MASS_BRAWL, brawlReady ? 3 : 0);
            // One roll in three empties the far pool, so chooseMove returns false without starting
            // any move.
            if (f_19796_.m_188503_(3) == 0) pool.clear();
        }
        // Avoid repeating the last move and drop zero-weight options.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) total += e[1];
        // An empty pool, or one left empty after removing lastMove, yields false and no move.
        if (total == 0) return false;
        // Example: a pool of SWIPES 3, STOMP 2 and CLAP 3 gives total 8. A roll of 4 becomes 1
        // after SWIPES and -1 after STOMP, so STOMP starts. Each action's chance is its weight
        // over the total.
        int roll = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) return startMove(e[0]);
        }
        // Only reached if no entry drives roll below 0, which the total computed from the same
        // weights prevents.
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) { pool.add(new int[]{action, weight}); }

    /**
     * Begin one move. Returns false if the boss is busy, not on the server, or the move is not one
     * of {@link #MOVES}.
     */
    public boolean startMove(int action) {
        // Refuses while any action runs, including chained follow-ups and STAGGER, and on a level
        // that is not a ServerLevel.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        // Recorded before the switch, so chooseMove's next pool excludes this action.
        lastMove = action;
        movesSinceBreather++;
        switch (action) {
            case SWIPES -> start(SWIPES, SWIPES_TICKS);
            case SWEEP_SLAM -> start(SWEEP_SLAM, SWEEP_SLAM_TICKS);
            case STOMP -> start(STOMP, STOMP_TICKS);
            case DOUBLE_STOMP -> start(DOUBLE_STOMP, DOUBLE_STOMP_TICKS);
            case LEAP_CROUCH -> start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            case CLAP -> start(CLAP, CLAP_TICKS);
            case STOMP_COMBO -> start(STOMP_COMBO, STOMP_COMBO_TICKS);
            case CHARGE_SLAP -> start(CHARGE_SLAP, CHARGE_SLAP_TICKS);
            case SPIN_CHARGE -> start(SPIN_CHARGE, SPIN_CHARGE_TICKS);
            case PALM_CHARGE -> start(PALM_CHARGE, PALM_CHARGE_TICKS);
            case QUAKE_WINDUP -> start(QUAKE_WINDUP, QUAKE_WINDUP_TICKS);
            case QUICK_QUAKE -> start(QUICK_QUAKE, QUICK_QUAKE_TICKS);
            case MASS_BRAWL -> {
                // The brawl cooldown is set here, when the move starts, not when the disciples are
                // sent at tick 34.
                brawlCooldown = healed() ? 300 : 400;
                start(MASS_BRAWL, MASS_BRAWL_TICKS);
            }
            default -> { return false; }
        }
        // Turns to the target once at the start; each move's own faceFoe windows handle any
        // re-aiming after that.
        faceFoe(target);
        return true;
    }

    /** Keeps the boss from starting a new move for at least the given number of ticks. */
    public void holdMoves(int ticks) {
        // Takes the larger of the two values, so a shorter hold never cuts short a longer one
        // already pending.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Rest after a move; a longer rest after every third move, shorter once healed. */
    private void breather() {
        // Example: the third move in a row gives a rest of 36 ticks (26 when healed) and resets
        // the count. Otherwise the rest is 12 plus m_188503_(10), which is 12 to 21, or 8 to 15
        // when healed.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(healed() ? 26 : 36);
        } else {
            rest(healed() ? 8 + f_19796_.m_188503_(8) : 12 + f_19796_.m_188503_(10));
        }
    }

    // ---- The performance of every move ----------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current action, so each case keys its hits and effects to fixed
        // tick numbers inside that action's length.
        switch (action) {
            case INTRO -> intro(level, t);
            case SWIPES -> swipes(level, target, t);
            case SWEEP_SLAM -> sweepSlam(level, target, t);
            case HEAD_LEAP -> followArc(t);
            // The main smash already landed in finishAction through headSmash; at tick 6 this adds
            // one more ground crack 1.8 ahead.
            case HEAD_SMASH -> { still(); if (t == 6) groundCrack(level, bodyPoint(0, 0, 1.8), 1.4); }
            case STOMP -> {
                still();
                if (t < 10) faceFoe(target);
                if (t == 6) m_5496_(SoundEvents.f_12010_, 1.5F, 0.5F);
                // One stomp at tick 18 with a 6.0 shockwave ring; aiming stops at tick 10, so the
                // target can sidestep during the last 8 ticks.
                if (t == 18) stompAt(level, bodyPoint(-0.9, 0, 1.3), 3.0, 1.1F, 6.0);
            }
            case DOUBLE_STOMP -> {
                still();
                // Re-aims between ticks 22 and 27 so the second stomp at 34 follows the target,
                // and alternates the sign of the side offset between feet.
                if (t < 10 || (t >= 22 && t < 28)) faceFoe(target);
                if (t == 18) stompAt(level, bodyPoint(0.9, 0, 1.3), 3.0, 1.0F, 5.0);
                else if (t == 34) stompAt(level, bodyPoint(-0.9, 0, 1.3), 3.0, 1.0F, 5.0);
            }
            case LEAP_CROUCH -> {
                still();
                faceFoe(target);
            }
            case LEAP_AIR -> followArc(t);
            case LEAP_LAND -> {
                still();
                // The landing kick at tick 20 only reaches foes behind the boss, such as targets
                // that sidestepped the leap.
                if (t == 20) kickBehind(level);
            }
            case CLAP -> clap(level, target, t);
            case STOMP_COMBO -> stompCombo(level, target, t);
            case CHARGE_SLAP -> chargeSlap(level, target, t);
            case SPIN_CHARGE -> spinCharge(level, target, t);
            case PALM_CHARGE -> palmCharge(level, target, t);
            case PALM_THRUST -> palmThrust(level, t);
            case QUAKE_WINDUP -> {
                still();
                if (t < 14) faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_215769_, 1.2F, 1.6F);
                // The rumble sound plays at ticks 0, 6, 12, 18 and 24 of the 26-tick windup.
                if (t % 6 == 0) m_5496_(SoundEvents.f_12317_, 1.5F, 0.5F);
            }
            case QUAKE_PULSES -> quakePulses(level, t);
            case QUAKE_RISE -> still();
            case QUICK_QUAKE -> quickQuake(level, target, t);
            case MASS_BRAWL -> massBrawl(level, target, t);
            case FLY_UP -> flyUp(level, t);
            case MEDITATE -> meditate(level, t);
            case FLY_DOWN -> flyDown(level, t);
            // A negative speed makes the boss step backwards for the first 6 ticks of the stagger.
            case STAGGER -> { still(); if (t < 6) stepForward(-0.1); }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Actions listed here hand over to a follow-up action instead of resting, which makes
        // multi-part moves; every other action falls through to breather.
        switch (action) {
            case SWEEP_SLAM -> {
                // Aims to land 2.2 blocks from the target rather than on it.
                Vec3 to = landingNear(target, 2.2);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
                dustBurst(level, m_20182_(), 1.6);
                start(HEAD_LEAP, HEAD_LEAP_TICKS);
                // Start and end are raised one block before openTowards checks the path and
                // lowered again afterwards, so the path is checked one block above the feet. The
                // 13-tick arc fits inside HEAD_LEAP's 14 ticks.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 5.0, 13);
            }
            case HEAD_LEAP -> {
                // Snaps to the arc's last tick so the smash lands at the arc's end even if the
                // final followArc step was skipped; HEAD_SMASH then starts from there.
                followArc(arcTicks() - 1);
                m_20242_(false);
                headSmash(level);
                start(HEAD_SMASH, HEAD_SMASH_TICKS);
            }
            case LEAP_CROUCH -> {
                // Lands 0.6 from the target, much closer than the sweep slam's 2.2. The 17-tick
                // arc fits inside LEAP_AIR's 18.
                Vec3 to = landingNear(target, 0.6);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
                dustBurst(level, m_20182_(), 1.8);
                start(LEAP_AIR, LEAP_AIR_TICKS);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 5.0, 17);
            }
            case LEAP_AIR -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                // The landing slam hits a 3.4 radius and adds a 6.0 shockwave ring; LEAP_LAND
                // follows, with the backward kick at its tick 20.
                slam(level, m_20182_(), 3.4, 1.3F, 0.5, 6.0);
                m_5496_(SoundEvents.f_12037_, 2.5F, 0.5F);
                m_5496_(SoundEvents.f_11668_, 0.8F, 0.5F);
                start(LEAP_LAND, LEAP_LAND_TICKS);
            }
            case PALM_CHARGE -> {
                // palmRelease must run before PALM_THRUST's first tick, because it sets palmFrom
                // and empties struck, which the thrust reads.
                start(PALM_THRUST, PALM_THRUST_TICKS);
                palmRelease(level);
            }
            // The quake chain runs WINDUP for 26 ticks, PULSES for 60 and RISE for 24, 110 ticks
            // in all, before the branch below.
            case QUAKE_WINDUP -> start(QUAKE_PULSES, QUAKE_PULSES_TICKS);
            case QUAKE_PULSES -> start(QUAKE_RISE, QUAKE_RISE_TICKS);
            case QUAKE_RISE -> {
                // A foe that kept its distance through the quake gets the palm wave next.
                if (target != null && target.m_6084_() && m_20270_(target) > 7.0) {
                    // The follow-up PALM_CHARGE is started here, outside startMove, so lastMove,
                    // movesSinceBreather and the rest are not touched.
                    faceFoe(target);
                    start(PALM_CHARGE, PALM_CHARGE_TICKS);
                } else breather();
            }
            case FLY_UP -> {
                // MEDITATE's length is only a time limit; meditate may call beginDescent earlier.
                start(MEDITATE, MEDITATE_MAX_TICKS);
                hover();
            }
            // Reached only when MEDITATE runs its full 600 ticks while some pilgrim disciple still
            // remains.
            case MEDITATE -> beginDescent(level);
            case FLY_DOWN -> {
                // The form already became HEALED at tick 16, so this only ends the descent with a
                // fixed 20-tick rest and does not count toward the breather cycle.
                m_20242_(false);
                rest(20);
            }
            default -> breather();
        }
    }

    // ---- Melee ----------------------------------------------------------------------------

    /** Opening speech, then the first disciples rise around the boss. */
    private void intro(ServerLevel level, int t) {
        still();
        // Speech at tick 4, a second sound at 16, then the disciples rise at 20.
        if (t == 4) {
            say("message.wukong.elder_jinchi.intro");
            m_5496_(SoundEvents.f_12503_, 2.0F, 0.45F);
        }
        if (t == 16) m_5496_(SoundEvents.f_11868_, 2.0F, 0.6F);
        if (t == 20) {
            int disciples = JinchiConfig.disciples();
            for (int i = 0; i < disciples; i++) {
                // Spreads the disciples evenly around a circle with up to 0.4 radians of jitter.
                // With 4 disciples the base angles are 0, π/2, π and 3π/2. Each stands 5 to 12
                // blocks out.
                double angle = i * 6.2831855F / Math.max(1, disciples) + f_19796_.m_188500_() * 0.4;
                double dist = 5.0 + f_19796_.m_188500_() * 7.0;
                raiseDisciple(level, m_20182_().m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist), 1);
            }
        }
    }

    /** Three swipes, alternating sides, each with a short lunge. */
    private void swipes(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aiming stops two ticks before each lunge window, so each lunge and swipe keep the
        // heading set just before it.
        if (t < 10 || (t >= 18 && t < 24) || (t >= 32 && t < 38)) faceFoe(target);
        // The lunge windows 12–15, 26–29 and 40–43 each contain one swipe tick (14, 28, 42);
        // outside them the boss holds still.
        if ((t >= 12 && t <= 15) || (t >= 26 && t <= 29) || (t >= 40 && t <= 43)) lunge(target, 0.18);
        else still();

        // The first two swipes use reach 4.6 and half-angle 80 on opposite hands; the third
        // reaches 4.8 with half-angle 85 and a 0.9 multiplier.
        if (t == 14) swipe(level, 4.6, 80, 0.8F, true);
        else if (t == 28) swipe(level, 4.6, 80, 0.8F, false);
        else if (t == 42) swipe(level, 4.8, 85, 0.9F, true);
    }

    /** Two swipes; when it ends the boss leaps into the head smash. */
    private void sweepSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8 || (t >= 16 && t < 20)) faceFoe(target);
        if ((t >= 9 && t <= 13) || (t >= 21 && t <= 25)) lunge(target, 0.24);
        else still();

        // The second swipe also leaves a dust trail, just before finishAction starts the head
        // leap.
        if (t == 12) swipe(level, 4.8, 85, 0.85F, false);
        else if (t == 24) { swipe(level, 4.8, 85, 0.85F, true); dustTrail(level, true); }
    }

    /** The landing of the head leap: a slam in front of the body. */
    private void headSmash(ServerLevel level) {
        Vec3 strike = bodyPoint(0, 0, 1.8);
        // The slam is centred 1.8 blocks in front, where the head lands, not under the body.
        slam(level, strike, 3.4, 1.4F, 0.5, 6.0);
        dustBurst(level, strike, 3.0);
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_11668_, 1.0F, 0.45F);
        DivineLightEntity.dome(level, strike, 3.0, AMBER, 10);
    }

    /** Wind-up, a stepping approach, then one clap in front. */
    private void clap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Faces the target for 14 ticks, steps in during ticks 14 to 24 with a footstep sound at
        // 16, 20 and 24, then strikes at 26.
        if (t < 14) { faceFoe(target); still(); }
        else if (t <= 24) {
            lunge(target, 0.2);
            if (t == 16 || t == 20 || t == 24) m_5496_(SoundEvents.f_12010_, 1.4F, 0.5F);
        } else still();

        if (t == 26) {
            // A narrow half-angle of 45 with reach 4.3 and a 1.25 multiplier, a stronger hit than
            // any of the swipes.
            strike(4.3, 45, 1.25F, 0.8, 0.2);
            Vec3 halo = bodyPoint(0, 2.2, 2.6);
            DivineLightEntity.star(level, halo, facing(), 2.8, PALE, 6);
            level.m_8767_(ParticleTypes.f_123813_, halo.f_82479_, halo.f_82480_, halo.f_82481_, 1, 0, 0, 0, 0.0);
            level.m_8767_(ParticleTypes.f_123796_, halo.f_82479_, halo.f_82480_, halo.f_82481_, 14, 0.4, 0.4, 0.4, 0.08);
            m_5496_(SoundEvents.f_11668_, 1.4F, 0.7F);
            m_5496_(SoundEvents.f_12314_, 2.0F, 0.5F);
        }
    }

    /**
     * Stomps at 12, 24, 58 and 70, a slam at 42, then a dash from tick 82 to 98 that strikes along
     * its path.
     */
    private void stompCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 8 || (t >= 16 && t < 20) || (t >= 28 && t < 36) || (t >= 48 && t < 54)
                || (t >= 62 && t < 66) || (t >= 74 && t < 82)) faceFoe(target);
        // The dash runs over ticks 82 to 98, after the last stomp at 70 and the aim window that
        // ends at 81.
        if (t >= 82 && t <= 98) {
            if (t == 82) {
                // The dash heading is fixed once at tick 82; lunge then steps forward each tick
                // without re-aiming.
                aimDash(target);
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.5F);
            }
            Vec3 lungeStart = m_20182_();
            lunge(target, 0.42);
            // Each dash tick strikes along a segment from where that tick's step began to 1.6
            // blocks ahead, 1.2 blocks up, so the hit area follows the boss's path.
            strikeLine(lungeStart.m_82520_(0, 1.2, 0), lungeStart.m_82549_(facing().m_82490_(1.6)).m_82520_(0, 1.2, 0), 2.8, 1.0F, 0.9);
            whirl(level, 1.6);
        } else if ((t >= 6 && t <= 10) || (t >= 52 && t <= 56)) lunge(target, 0.15);
        else still();

        // The four stomps pass a shockwave of 0 and so raise no ring, except the last one at 70,
        // which raises a 4.5 ring.
        switch (t) {
            case 12 -> stompAt(level, bodyPoint(-0.9, 0, 1.3), 2.8, 0.8F, 0);
            case 24 -> stompAt(level, bodyPoint(0.9, 0, 1.3), 2.8, 0.8F, 0);
            case 42 -> {
                Vec3 plant = bodyPoint(0, 0, 2.2);
                slam(level, plant, 3.2, 1.0F, 0.4, 5.0);
                DivineLightEntity.burst(level, plant.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 3.6, AMBER, 0.45F, 9);
            }
            case 58 -> stompAt(level, bodyPoint(-0.9, 0, 1.3), 2.8, 0.8F, 0);
            case 70 -> stompAt(level, bodyPoint(0.9, 0, 1.3), 2.8, 0.9F, 4.5);
            default -> {}
        }
    }

    /** A fast charge at the foe, ending in a wide slap. */
    private void chargeSlap(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Charges from tick 8 to 27 at a lunge speed of 0.55, the fastest step in this class, and
        // slaps at 30.
        if (t < 8) { faceFoe(target); still(); }
        else if (t <= 27) {
            // Steering stops at tick 20, so for the last 7 ticks of the charge the boss keeps its
            // heading and a target can step aside.
            if (t <= 20) faceFoe(target); // steers only during the first part of the charge
            lunge(target, 0.55);
            if (t % 4 == 0) {
                m_5496_(SoundEvents.f_12010_, 1.2F, 0.6F);
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(), 3, 0.6, 0.1, 0.6, 0.02);
            }
        } else still();

        if (t == 30) {
            // The widest swipe of all, with reach 5.0 and a half-angle of 100, reaching somewhat
            // behind the boss's sides.
            swipe(level, 5.0, 100, 1.15F, false);
            dustTrail(level, false);
            Vec3 burst = bodyPoint(0, 0, 2.4);
            dustBurst(level, burst, 2.2);
        }
    }

    /** A spinning dash in a fixed direction that strikes all around, ending in a slam. */
    private void spinCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 14) { faceFoe(target); still(); }
        else if (t <= 36) {
            // Aims once at tick 16; the movement below uses dashDirection directly, so the spin
            // does not track the target afterwards.
            if (t == 16) {
                aimDash(target);
                faceTowards(m_20182_().m_82549_(dashDirection));
                m_5496_(SoundEvents.f_12232_, 2.0F, 0.6F);
            }
            // Stop moving once in contact with the target.
            if (target != null && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 < 0.8) still();
            else m_20334_(dashDirection.f_82479_ * 0.42, m_20184_().f_82480_, dashDirection.f_82481_ * 0.42);
            whirl(level, 2.0);
            // Hits all around at ticks 16, 21, 26, 31 and 36, the only ticks in 14..36 where t % 5
            // == 1, so five pulses in all.
            if (t % 5 == 1) {
                strikeAround(m_20182_(), 3.2, 0.55F, 0.6, 0.1);
                m_5496_(SoundEvents.f_12317_, 1.6F, 0.6F);
            }
        } else still();

        // A small stomp at tick 12 opens the move, and a slam at 40 closes it after the spin has
        // stopped.
        if (t == 12) stompAt(level, bodyPoint(-0.9, 0, 1.0), 2.4, 0.6F, 0);
        else if (t == 40) {
            Vec3 burst = bodyPoint(0, 0, 1.8);
            slam(level, burst, 2.6, 0.9F, 0.4, 4.0);
            DivineLightEntity.burst(level, burst.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 3.0, AMBER, 0.4F, 8);
        }
    }

    /**
     * Charging the palm wave: a small step back, particles drawn into the palm, and the direction
     * locked towards the foe at tick 22.
     */
    private void palmCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Steps back for the first 4 ticks, then stands; turning continues until 22, when the
        // direction is locked.
        if (t < 4) stepForward(-0.12);
        else still();
        if (t < 22) faceFoe(target);
        Vec3 palm = bodyPoint(-1.3, 2.9, -0.4);
        if (t == 0) {
            m_5496_(SoundEvents.f_11736_, 2.0F, 1.4F);
            m_5496_(SoundEvents.f_11867_, 2.0F, 0.6F);
        }
        // Particles flowing into the palm.
        if (t % 2 == 0) {
            for (int i = 0; i < 6; i++) {
                // Each particle starts 2.5 to 4 blocks from the palm, and its flow vector is 12%
                // of the offset back to the palm.
                Vec3 from = palm.m_82549_(randomDirection(-0.3).m_82490_(2.5 + f_19796_.m_188500_() * 1.5));
                Vec3 flow = palm.m_82546_(from).m_82490_(0.12);
                level.m_8767_(GOLD_DUST, from.f_82479_, from.f_82480_, from.f_82481_, 0, flow.f_82479_, flow.f_82480_, flow.f_82481_, 1.0);
                level.m_8767_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_, 0, flow.f_82479_, flow.f_82480_, flow.f_82481_, 1.0);
            }
        }
        if (t == 6) DivineLightEntity.ring(level, m_20182_().m_82520_(0, 2.2, 0), new Vec3(0, 1, 0), 3.4, GOLD, 0.25F, 20);
        if (t == 12) DivineLightEntity.orb(level, palm, 0.7, GOLD, 18);
        if (t == 22 && target != null) {
            Vec3 toFoe = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // A target almost straight above or below gives a near-zero horizontal offset, which
            // cannot be normalised, so the current facing is used instead; the same holds when
            // there is no target.
            palmDir = toFoe.m_82556_() < 1.0E-4 ? facing() : toFoe.m_82541_();
        } else if (t == 22) palmDir = facing();
        if (t == 24) {
            DivineLightEntity.star(level, palm, palmDir, 3.2, PALE, 6);
            m_5496_(SoundEvents.f_11928_, 2.0F, 0.6F);
        }
    }

    /** Releases the palm wave: fixes its origin, clears the hit list and shows its path. */
    private void palmRelease(ServerLevel level) {
        // Turns the body to the locked direction so the body matches the wave's heading even if
        // the target moved after tick 22.
        faceTowards(m_20182_().m_82549_(palmDir));
        // Example: a boss at (0, 64, 0) with palmDir (0, 0, 1) gives palmFrom (0, 65.6, 1.6). The
        // wave keeps this origin for its whole roll, even if the boss is moved.
        palmFrom = m_20182_().m_82520_(0, 1.6, 0).m_82549_(palmDir.m_82490_(1.6));
        // Emptying struck here means each foe can be hit once by this wave, not once per fight.
        struck.clear();
        m_5496_(SoundEvents.f_215771_, 3.0F, 0.6F);
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
        DivineLightEntity.burst(level, palmFrom.m_82520_(0, 0.6, 0), palmDir, 2.4, PALE, 0.5F, 8);
        DivineLightEntity.star(level, palmFrom.m_82520_(0, 0.6, 0), palmDir, 4.0, GOLD, 7);
        // The lance shows the full 17-block path, shortened by openTowards where the way is
        // blocked.
        Vec3 aim = openTowards(palmFrom, palmFrom.m_82549_(palmDir.m_82490_(PALM_RANGE)));
        DivineLightEntity.lance(level, palmFrom, aim, 0xFFB01E, 2.4F, 14);
    }

    /**
     * The palm wave rolls out over PALM_ROLL_TICKS ticks, one segment per tick, widening as it goes.
     * Each foe is hit at most once and gets slowed.
     */
    private void palmThrust(ServerLevel level, int t) {
        still();
        // After the 12 rolling ticks the rest of PALM_THRUST is recovery, and canStagger allows a
        // stagger from then on.
        if (t >= PALM_ROLL_TICKS) return;
        double step = PALM_RANGE / PALM_ROLL_TICKS;
        // Example: at t = 0 the segment spans 0 to 1.42 blocks with a half-width of 2.0; at t = 11
        // it spans 15.58 to 17.0 with a half-width of 5.08.
        double near = t * step;
        double far = near + step;
        double halfWave = 2.0 + t * 0.28;
        // Both ends are passed through openTowards from palmFrom, so the segment stops short where
        // the path is blocked. The 0.01 keeps the near end from equalling palmFrom at t = 0.
        Vec3 a = openTowards(palmFrom, palmFrom.m_82549_(palmDir.m_82490_(near + 0.01)));
        Vec3 b = openTowards(palmFrom, palmFrom.m_82549_(palmDir.m_82490_(far)));
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.5F;
        // The search box is padded by halfWave + 1 sideways and 2.5 vertically; the exact test
        // follows.
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, new AABB(a, b).m_82377_(halfWave + 1.0, 2.5, halfWave + 1.0), this::isFoe)) {
            // A foe counts if its box, grown by half of halfWave sideways and by 1 vertically,
            // meets segment a–b or contains b.
            if (!foe.m_20191_().m_82377_(halfWave * 0.5, 1.0, halfWave * 0.5).m_82371_(a, b).isPresent()
                    && !foe.m_20191_().m_82377_(halfWave * 0.5, 1.0, halfWave * 0.5).m_82390_(b)) continue;
            // struck.add returns false for a UUID already present, so a foe met on several ticks
            // takes only the first hit.
            if (!struck.add(foe.m_20148_())) continue;
            // The effects apply only when hurtFoe reports a hit.
            if (hurtFoe(foe, damage, palmDir, 1.4, 0.3)) {
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 30, 4), this);
                foe.m_147207_(new MobEffectInstance(MobEffects.f_19599_, 30, 2), this);
            }
        }
        if (t % 2 == 0) {
            DivineLightEntity.burst(level, b, palmDir, halfWave * 0.75, t % 4 == 0 ? GOLD : PALE, 0.35F, 8);
        }
        // The crack and ground dust use the boss's Y rather than the wave's, placing them at the
        // height the boss stands on.
        Vec3 surface = new Vec3(b.f_82479_, m_20186_(), b.f_82481_);
        groundCrack(level, surface, 1.2);
        level.m_8767_(GOLD_DUST, b.f_82479_, b.f_82480_, b.f_82481_, 10, halfWave * 0.35, 0.6, halfWave * 0.35, 0);
        level.m_8767_(ParticleTypes.f_123796_, surface.f_82479_, surface.f_82480_ + 0.3, surface.f_82481_, 4, halfWave * 0.3, 0.2, halfWave * 0.3, 0.05);
        if (t % 3 == 1) level.m_8767_(ParticleTypes.f_123813_, surface.f_82479_, surface.f_82480_ + 0.5, surface.f_82481_, 1, 0.3, 0.2, 0.3, 0);
    }

    // ---- The shifting sands ----------------------------------------------------------------

    /**
     * Three widening eruption rings at ticks 0, 12 and 24, the first two tearing up rocks, then a
     * final blast around the centre at tick 50.
     */
    private void quakePulses(ServerLevel level, int t) {
        still();
        // Recomputed each tick, but still() keeps the boss in place, so all three rings and the
        // final blast share a centre 1.6 ahead.
        Vec3 cracked = bodyPoint(0, 0, 1.6);
        if (t == 0) {
            m_5496_(SoundEvents.f_11913_, 2.5F, 0.5F);
            m_5496_(SoundEvents.f_215781_, 1.6F, 0.8F);
            // The rings cover 0–3, 3–6.5 and 6–9.5 blocks, expanding outward; the last two bands
            // overlap by 0.5. Rocks are torn in 2–5 and 4–8 and start falling after 34 and 30
            // ticks plus up to 9.
            eruptRing(level, cracked, 0, 3.0, 0.9F, 6);
            tearUpRocks(level, cracked, 2.0, 5.0, 5, 34);
        } else if (t == 12) {
            m_5496_(SoundEvents.f_11913_, 2.5F, 0.6F);
            eruptRing(level, cracked, 3.0, 6.5, 0.8F, 10);
            tearUpRocks(level, cracked, 4.0, 8.0, 6, 30);
        } else if (t == 24) {
            m_5496_(SoundEvents.f_11913_, 2.5F, 0.7F);
            eruptRing(level, cracked, 6.0, 9.5, 0.8F, 14);
        }
        // The dust plume runs every third tick until 45, stopping just before the tick-50 blast.
        if (t < 46 && t % 3 == 0) {
            level.m_8767_(GOLD_DUST, cracked.f_82479_, cracked.f_82480_ + 0.3, cracked.f_82481_, 6, 0.6, 0.2, 0.6, 0);
            level.m_8767_(ParticleTypes.f_123744_, cracked.f_82479_, cracked.f_82480_ + 0.2, cracked.f_82481_, 2, 0.5, 0.1, 0.5, 0.02);
        }
        if (t == 50) {
            m_5496_(SoundEvents.f_11913_, 3.0F, 0.45F);
            m_5496_(SoundEvents.f_215771_, 1.5F, 0.5F);
            // The final blast reaches 5 blocks with a 1.2 multiplier and a lift of 0.6, the
            // strongest lift used in this class.
            strikeAround(cracked, 5.0, 1.2F, 1.0, 0.6);
            DivineLightEntity.dome(level, cracked, 5.0, AMBER, 12);
            DivineLightEntity.burst(level, cracked.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 6.0, GOLD, 0.6F, 12);
            level.m_8767_(ParticleTypes.f_123812_, cracked.f_82479_, cracked.f_82480_ + 0.5, cracked.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123744_, cracked.f_82479_, cracked.f_82480_ + 0.5, cracked.f_82481_, 50, 2.0, 0.6, 2.0, 0.1);
            dustBurst(level, cracked, 4.0);
        }
    }

    /** A short quake: a small eruption at tick 14, then a blast at the same spot at tick 34. */
    private void quickQuake(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10) faceFoe(target);
        // The spot is fixed relative to the body, and the boss stands still after tick 10, so the
        // eruption at 14 and the blast at 34 land in the same place.
        Vec3 then = bodyPoint(-0.8, 0, 1.9);
        if (t == 14) {
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
            eruptRing(level, then, 0, 2.8, 0.9F, 5);
        }
        if (t > 14 && t < 34 && t % 3 == 0) {
            level.m_8767_(GOLD_DUST, then.f_82479_, then.f_82480_ + 0.3, then.f_82481_, 5, 0.5, 0.2, 0.5, 0);
        }
        if (t == 34) {
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.5F);
            strikeAround(then, 3.2, 0.9F, 0.8, 0.5);
            DivineLightEntity.dome(level, then, 3.2, AMBER, 10);
            level.m_8767_(ParticleTypes.f_123813_, then.f_82479_, then.f_82480_ + 0.4, then.f_82481_, 3, 0.8, 0.2, 0.8, 0);
            dustBurst(level, then, 2.4);
        }
    }

    /**
     * Calls the disciples: raises three more when fewer than three are idle, then sends up to six of
     * the idle ones, nearest to the target first, at the target.
     */
    private void massBrawl(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10) faceFoe(target);
        if (t == 6) {
            m_5496_(SoundEvents.f_11868_, 2.0F, 0.5F);
            tellNearby("message.wukong.elder_jinchi.brawl", ChatFormatting.GOLD);
        }
        // The three new disciples only appear when fewer than three are idle at tick 14.
        if (t == 14 && idleDisciples(level).size() < 3) {
            for (int i = 0; i < 3; i++) {
                // Places them 4 blocks out and 0.9 radians apart around an angle derived from
                // m_146908_, converted from degrees by 0.017453292 and turned a further π/2. With
                // m_146908_ at 0 the angles are π/2 - 0.9, π/2 and π/2 + 0.9.
                double angle = m_146908_() * 0.017453292F + (i - 1) * 0.9 + Math.PI / 2.0;
                raiseDisciple(level, m_20182_().m_82520_(Math.cos(angle) * 4.0, 0, Math.sin(angle) * 4.0), 1);
            }
        }
        if (t == 34) {
            // Queried again at tick 34, so disciples raised at tick 14 count if they are idle by
            // then.
            List<JinchiDiscipleEntity> idle = idleDisciples(level);
            // Without a target, the sort ranks disciples by distance to the boss instead.
            Vec3 foe = target != null ? target.m_20182_() : m_20182_();
            idle.sort(Comparator.comparingDouble(d -> d.m_20238_(foe)));
            int sent = 0;
            for (JinchiDiscipleEntity d : idle) {
                // The post-increment lets sent values 0 to 5 through and stops at 6, so at most
                // six disciples are sent.
                if (sent++ >= 6) break;
                d.sendAt(target);
                DivineLightEntity.burst(level, d.m_20182_().m_82520_(0, 1, 0), new Vec3(0, 1, 0), 1.2, GOLD, 0.25F, 6);
            }
            m_5496_(SoundEvents.f_11862_, 2.0F, 0.6F);
        }
        if (t >= 10 && t <= 34 && t % 3 == 0) {
            Vec3 swarm = m_20182_().m_82520_(0, m_20206_() * 0.8, 0);
            level.m_8767_(GOLD_DUST, swarm.f_82479_, swarm.f_82480_, swarm.f_82481_, 4, 1.4, 0.8, 1.4, 0);
        }
    }

    // ---- The trade ------------------------------------------------------------------------

    /** Below half health: remember the spot, announce the healing and start rising. */
    private void beginHealing(ServerLevel level) {
        // The float height, the new disciples' ring and the fallback landing point are all
        // measured from this spot.
        floatSpot = m_20182_();
        disciplesAbsorbed = 0;
        say("message.wukong.elder_jinchi.heal");
        // The speech goes through say and the warning through tellNearby.
        tellNearby("message.wukong.elder_jinchi.heal_warning", ChatFormatting.YELLOW);
        start(FLY_UP, FLY_UP_TICKS);
    }

    private void flyUp(ServerLevel level, int t) {
        if (t < 8) {
            still();
            if (t == 7) {
                dustBurst(level, m_20182_(), 2.6);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.5F);
                m_5496_(SoundEvents.f_11739_, 2.0F, 0.8F);
                // Arc up to FLOAT_HEIGHT above the spot where healing began.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), floatSpot.m_82520_(0, FLOAT_HEIGHT + 1.0, 0)).m_82492_(0, 1, 0), 0.0, 21);
            }
        } else {
            // Arc ticks count from 0 at t = 8, when the arc began.
            followArcOrHover(t - 8);
            haloSparks(level);
        }
    }

    /** Hovers, calls all disciples home, raises eight more, and descends once no pilgrim is left. */
    private void meditate(ServerLevel level, int t) {
        hover();
        haloSparks(level);
        if (t == 0) {
            // Every living disciple within 48 blocks is called home, whether idle or attacking.
            for (JinchiDiscipleEntity d : disciples(level)) d.callToMaster();
            m_5496_(SoundEvents.f_11737_, 3.0F, 0.6F);
        }
        if (t == 6) {
            for (int i = 0; i < 8; i++) {
                // Eight disciples, about 45 degrees apart with up to 0.5 radians of jitter, 9 to
                // 13 blocks from floatSpot rather than from the hovering boss.
                double angle = i * 6.2831855F / 8.0 + f_19796_.m_188500_() * 0.5;
                double dist = 9.0 + f_19796_.m_188500_() * 4.0;
                raiseDisciple(level, floatSpot.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist), 3);
            }
        }
        // A chant sound every 40 ticks, at 20, 60, 100 and so on.
        if (t % 40 == 20) m_5496_(SoundEvents.f_11861_, 2.0F, 0.5F);
        // Waits until tick 30 so the disciples raised at tick 6 count. If no disciple is a
        // pilgrim, including when none exist or none could be raised, the descent starts at tick
        // 30.
        if (t >= 30 && disciples(level).stream().noneMatch(JinchiDiscipleEntity::isPilgrim)) beginDescent(level);
    }

    private void beginDescent(ServerLevel level) {
        start(FLY_DOWN, FLY_DOWN_TICKS);
        // Searches for ground at the current x and z but from floatSpot's height, so groundAt
        // scans 3 above to 5 below that level; if nothing is found, the boss lands back on
        // floatSpot.
        Vec3 ground = groundAt(new Vec3(m_20185_(), floatSpot.f_82480_, m_20189_()));
        // The 16-tick arc matches flyDown, which follows it for t < 16 and lands at 16.
        beginArc(ground == null ? floatSpot : ground, 0.0, 16);
        m_5496_(SoundEvents.f_11738_, 2.5F, 0.7F);
    }

    private void flyDown(ServerLevel level, int t) {
        if (t < 16) {
            followArc(t);
            haloSparks(level);
        } else {
            still();
            if (t == 16) {
                m_20242_(false);
                // The form changes on landing, not when meditation ends, so a fight that ends
                // mid-air never reaches HEALED.
                setForm(HEALED);
                dustBurst(level, m_20182_(), 3.0);
                // The landing ring reaches 5 blocks and deals half of the f_22281_ value.
                ShockwaveEntity.ring(level, this, m_20182_(), 5.0, (float) m_21133_(Attributes.f_22281_) * 0.5F);
                DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 5.0, GOLD, 0.5F, 10);
                m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
            }
        }
    }

    /** A disciple reached the boss: heal by a configured share of max health. */
    public void absorb(JinchiDiscipleEntity disciple) {
        // Ignored once the boss has died, so a late disciple cannot heal it or change the count.
        if (!m_6084_()) return;
        disciplesAbsorbed++;
        // Example: with a maximum of 520 and a heal share of 0.05, each disciple heals 26, taking
        // 260 health to 286.
        this.m_5634_((float) (m_21233_() * JinchiConfig.healPerDisciple()));
        // Sets the boss bar straight to the new fraction: 286 / 520 = 0.55.
        this.bossEvent.m_142711_(m_21223_() / m_21233_());
        if (m_9236_() instanceof ServerLevel level) {
            Vec3 mid = m_20182_().m_82520_(0, m_20206_() * 0.5, 0);
            level.m_8767_(ParticleTypes.f_123748_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 8, 0.8, 0.8, 0.8, 0);
            DivineLightEntity.burst(level, mid, new Vec3(0, 1, 0), 2.6, 0xB8FF9A, 0.3F, 8);
        }
        m_5496_(SoundEvents.f_12644_, 0.8F, 1.4F);
    }

    public int disciplesAbsorbed() { return disciplesAbsorbed; }

    private void haloSparks(ServerLevel level) {
        // Runs on every third value of f_19797_; both flyUp and flyDown call it while airborne.
        if (f_19797_ % 3 == 0) {
            Vec3 mid = m_20182_().m_82520_(0, m_20206_() * 0.55, 0);
            level.m_8767_(GOLD_DUST, mid.f_82479_, mid.f_82480_, mid.f_82481_, 3, 1.4, 1.4, 1.4, 0);
            level.m_8767_(ParticleTypes.f_123810_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 1, 1.2, 1.2, 1.2, 0.01);
        }
    }

    // ---- Shared mechanics -----------------------------------------------------------------

    /** Living disciples within 48 blocks that serve this boss. */
    public List<JinchiDiscipleEntity> disciples(ServerLevel level) {
        // The box is grown by 48 in every direction, so disciples that wander farther away are no
        // longer counted, called home or checked for pilgrims.
        return level.m_6443_(JinchiDiscipleEntity.class, m_20191_().m_82400_(48),
                d -> d.m_6084_() && d.servesMaster(this));
    }

    /** The disciples that are currently idle. */
    private List<JinchiDiscipleEntity> idleDisciples(ServerLevel level) {
        // Copied into a new list, which removeIf filters here and massBrawl then sorts.
        List<JinchiDiscipleEntity> all = new ArrayList<>(disciples(level));
        all.removeIf(d -> !d.isIdleDisciple());
        return all;
    }

    /** Raise one disciple from the ground near {@code near}; does nothing when there is no room. */
    private void raiseDisciple(ServerLevel level, Vec3 near, int then) {
        Vec3 ground = groundAt(near);
        if (ground == null) return;
        // The disciple type's box is placed at the ground point, and raise runs only if m_45772_
        // accepts it; otherwise the disciple is skipped with no retry.
        AABB footprint = JinchiRegistry.DISCIPLE.get().m_20585_(ground.f_82479_, ground.f_82480_, ground.f_82481_);
        if (!level.m_45772_(footprint)) return;
        JinchiDiscipleEntity.raise(level, this, ground, then);
    }

    /** A frontal arc strike with its sweep effect. */
    private void swipe(ServerLevel level, double reach, double halfDegrees, float multiplier, boolean rightHand) {
        // The hit and the effects are separate; the effects follow reach and halfDegrees so they
        // match the hit area.
        strike(reach, halfDegrees, multiplier, 0.7, 0.15);
        Vec3 look = facing();
        // look turned 90 degrees in the horizontal plane: look (0, 0, 1) gives aside (1, 0, 0).
        Vec3 aside = new Vec3(look.f_82481_, 0, -look.f_82479_);
        double half = Math.toRadians(halfDegrees);
        Vec3 mid = m_20182_().m_82520_(0, 1.5, 0).m_82549_(look.m_82490_(0.4));
        // The starting edge of the arc effect: with halfDegrees 80, cos ≈ 0.17 forward plus sin ≈
        // 0.98 to the side, mirrored by hand. The effect then spans 2 × half radians.
        Vec3 left = look.m_82490_(Math.cos(half)).m_82549_((rightHand ? aside.m_82548_() : aside).m_82490_(Math.sin(half)));
        DivineLightEntity.arc(level, mid, new Vec3(0, rightHand ? 1 : -1, 0), left, 2.0 * half, reach * 0.85, 0.5F, PALE, 9);
        for (int i = 0; i < 3; i++) {
            // Three sparks at -0.6, 0 and +0.6 of the half-angle, each 0.7 of the reach away.
            Vec3 p = mid.m_82549_(look.m_82524_((float) ((i - 1) * half * 0.6)).m_82490_(reach * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12057_, 1.4F, 0.6F);
    }

    /** Dust kicked up along the swipe's path. */
    private void dustTrail(ServerLevel level, boolean rightHand) {
        Vec3 look = facing();
        for (int i = 0; i <= 8; i++) {
            // Nine points from -80 to +80 degrees in 20-degree steps, 3.4 blocks out; a right-hand
            // swipe mirrors the order.
            double offset = Math.toRadians(-80 + i * 20) * (rightHand ? -1 : 1);
            Vec3 p = m_20182_().m_82520_(0, 1.2, 0).m_82549_(look.m_82524_((float) offset).m_82490_(3.4));
            level.m_8767_(ORANGE_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 4, 0.3, 0.3, 0.3, 0);
            level.m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.2, 0.2, 0.2, 0.02);
        }
    }

    /** Dust circling the body while spinning. */
    private void whirl(ServerLevel level, double radius) {
        for (int i = 0; i < 4; i++) {
            // Four points a quarter turn apart, rotating 0.9 radians per tick of f_19797_, with
            // heights spread from 0.6 to 2.2 above the feet.
            double angle = f_19797_ * 0.9 + i * 1.5707964F;
            double x = m_20185_() + Math.cos(angle) * radius;
            double z = m_20189_() + Math.sin(angle) * radius;
            level.m_8767_(ORANGE_DUST, x, m_20186_() + 0.6 + f_19796_.m_188500_() * 1.6, z, 2, 0.2, 0.2, 0.2, 0);
        }
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, radius * 0.4, 0.1, radius * 0.4, 0.03);
    }

    /** A stomp: a slam with a low lift and its own sound. */
    private void stompAt(ServerLevel level, Vec3 at, double stomp, float knock, double shockwave) {
        // Stomps always use a lift of 0.35; leaps and smashes call slam directly with 0.5.
        slam(level, at, stomp, knock, 0.35, shockwave);
        m_5496_(SoundEvents.f_12010_, 2.0F, 0.4F);
    }

    /** Strikes around a ground point with dust and cracks; a shockwave ring when {@code shockwave} > 0. */
    private void slam(ServerLevel level, Vec3 at, double stomp, float knock, double lift, double shockwave) {
        Vec3 ground = groundAt(at);
        // Falls back to the given point when groundAt finds no ground within its scan, such as
        // over a drop.
        Vec3 centre = ground == null ? at : ground;
        strikeAround(centre, stomp, knock, 0.6, lift);
        dustBurst(level, centre, stomp * 0.8);
        groundCrack(level, centre, stomp);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.55F);
        m_5496_(SoundEvents.f_12599_, 1.2F, 0.5F);
        // The ring uses half the f_22281_ value, whatever the slam's own knock multiplier.
        if (shockwave > 0) ShockwaveEntity.ring(level, this, centre, shockwave, (float) m_21133_(Attributes.f_22281_) * 0.5F);
    }

    /** A kick hitting foes behind the boss, within 75 degrees of straight back. */
    private void kickBehind(ServerLevel level) {
        // The rear arc is measured from the body facing at the moment of the kick, not from where
        // the leap came from.
        Vec3 back = facing().m_82548_();
        // knock is passed to hurtFoe as the damage amount.
        float knock = (float) m_21133_(Attributes.f_22281_) * 0.9F;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(5, 2, 5), this::isFoe)) {
            Vec3 toFoe = new Vec3(foe.m_20185_() - m_20185_(), 0, foe.m_20189_() - m_20189_());
            // Horizontal edge distance: a foe of m_20205_ 0.6 centred 4.4 away counts as 4.1 and
            // is kicked.
            if (toFoe.m_82553_() - foe.m_20205_() * 0.5 > 4.2) continue;
            // Skips a foe directly above or below, whose zero horizontal vector cannot be
            // normalised.
            if (toFoe.m_82556_() < 1.0E-4) continue;
            // The dot product is clamped to -1..1 before acos so rounding cannot produce NaN. A
            // foe straight behind gives 0 degrees, one directly beside gives 90 and is skipped.
            double angle = Math.acos(Mth.m_14008_(back.m_82526_(toFoe.m_82541_()), -1, 1));
            if (Math.toDegrees(angle) > 75) continue;
            hurtFoe(foe, knock, toFoe, 0.9, 0.2);
        }
        Vec3 heel = bodyPoint(0, 0.8, -2.6);
        level.m_8767_(ParticleTypes.f_123766_, heel.f_82479_, heel.f_82480_, heel.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123796_, heel.f_82479_, heel.f_82480_ - 0.6, heel.f_82481_, 8, 0.6, 0.2, 0.6, 0.04);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
    }

    /**
     * Hits foes standing in the ring between {@code inner} and {@code outer} around the point, and
     * shows eruptions at {@code columns} spots on the ground in that ring.
     */
    private void eruptRing(ServerLevel level, Vec3 point, double inner, double outer, float damageScale, int columns) {
        float damage = (float) m_21133_(Attributes.f_22281_) * damageScale;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class, new AABB(point, point).m_82377_(outer + 1, 3, outer + 1), this::isFoe)) {
            // Horizontal distance only: the point is taken at the foe's own height, and the height
            // limit is checked separately below.
            double d = Math.sqrt(foe.m_20275_(point.f_82479_, foe.m_20186_(), point.f_82481_));
            double half = foe.m_20205_() * 0.5;
            // Hits a foe whose width overlaps the band: with a band of 3 to 6.5 and m_20205_ 0.6,
            // a foe at 2.8 reaches 3.1 and is hit.
            if (d + half < inner || d - half > outer) continue;
            if (foe.m_20186_() - point.f_82480_ >= 2.5) continue; // too high above the ground
            // Pushes away from the ring's centre, so the rising rings drive foes outward.
            hurtFoe(foe, damage, foe.m_20182_().m_82546_(point), 0.6, 0.55);
        }
        double midRadius = (inner + outer) * 0.5;
        for (int i = 0; i < columns; i++) {
            double angle = i * 6.2831855F / columns + f_19796_.m_188500_() * 0.3;
            // A ring with inner ≤ 0 spreads columns anywhere inside the outer radius; otherwise
            // columns vary by up to 30% of the band width around its middle, for example 4.75 ±
            // 1.05 for 3 to 6.5.
            double radius = inner <= 0 ? f_19796_.m_188500_() * outer
                    : midRadius + (f_19796_.m_188500_() - 0.5) * (outer - inner) * 0.6;
            Vec3 pillar = groundAt(point.m_82520_(Math.cos(angle) * radius, 0, Math.sin(angle) * radius));
            if (pillar == null) continue;
            level.m_8767_(ParticleTypes.f_123744_, pillar.f_82479_, pillar.f_82480_ + 0.4, pillar.f_82481_, 10, 0.35, 0.5, 0.35, 0.06);
            level.m_8767_(ORANGE_DUST, pillar.f_82479_, pillar.f_82480_ + 0.6, pillar.f_82481_, 8, 0.4, 0.6, 0.4, 0);
            level.m_8767_(ParticleTypes.f_123813_, pillar.f_82479_, pillar.f_82480_ + 0.4, pillar.f_82481_, 1, 0.1, 0.1, 0.1, 0);
            groundCrack(level, pillar, 1.0);
            if (i % 2 == 0) DivineLightEntity.burst(level, pillar.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 1.6, AMBER, 0.3F, 7);
        }
        // Dust radius is half the inner radius but never below 1.5, so the solid first ring still
        // gets a visible burst.
        dustBurst(level, point, Math.max(1.5, inner * 0.5));
    }

    /** Tears rocks out of the ground at random spots in the ring; each falls after {@code fallAfter} plus a few ticks. */
    private void tearUpRocks(ServerLevel level, Vec3 point, double inner, double outer, int count, int fallAfter) {
        for (int i = 0; i < count; i++) {
            double angle = f_19796_.m_188500_() * 6.2831855F;
            // Uniform in distance between inner and outer, so rocks lie more sparsely toward the
            // outer edge.
            double dist = inner + f_19796_.m_188500_() * (outer - inner);
            Vec3 spot = groundAt(point.m_82520_(Math.cos(angle) * dist, 0, Math.sin(angle) * dist));
            if (spot == null) continue;
            // The block found under the spot is passed to tearUp.
            net.minecraft.world.level.block.state.BlockState cut = JinchiRockEntity.groundBlock(level, spot);
            // Per rock: a random 0.7 to 1.4, a random 2.0 to 4.2, and a fall delay of fallAfter
            // plus 0 to 9 ticks.
            JinchiRockEntity.tearUp(level, this, spot, cut,
                    0.7F + f_19796_.m_188501_() * 0.7F,
                    2.0 + f_19796_.m_188500_() * 2.2,
                    fallAfter + f_19796_.m_188503_(10));
        }
    }

    /** Called when one of this boss's rocks lands. */
    public void rockLands(Vec3 point, double radius) {
        // Each landing rock strikes around its own point with a low 0.35 multiplier and small push
        // and lift.
        strikeAround(point, radius, 0.35F, 0.3, 0.2);
    }

    /** A foe still invulnerable from this boss's own earlier hit can be hit again. */
    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 push, double pushStrength, double lift) {
        // Only clears the counter when it is above 10 and the last damage came from this boss, so
        // fast multi-hit moves can land while protection from other sources stays in place.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this) {
            foe.f_19802_ = 0;
        }
        return super.hurtFoe(foe, damage, push, pushStrength, lift);
    }

    /** Steps forward, but stops once within a block of the target. */
    private void lunge(@Nullable LivingEntity target, double speed) {
        // The same edge-to-edge gap as chooseMove: stepping stops once the bodies are under 1
        // block apart, so the boss does not push into the target.
        if (target != null && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5 < 1.0) {
            still();
        } else {
            stepForward(speed);
        }
    }

    @Nullable
    private Vec3 groundAt(Vec3 near) {
        BlockPos start = BlockPos.m_274561_(near.f_82479_, near.f_82480_, near.f_82481_);
        // Scans from 3 blocks above down to 5 below, nine positions in all, and returns the
        // highest spot found. Example: y 64.7 starts at block 64 and tries 67 down to 59.
        for (int dy = 3; dy >= -5; dy--) {
            BlockPos foot = start.m_6630_(dy);
            // Solid below, empty at the feet.
            if (!m_9236_().m_8055_(foot.m_7495_()).m_60812_(m_9236_(), foot.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(foot).m_60812_(m_9236_(), foot).m_83281_()) {
                // Keeps the exact x and z of the input but snaps the height to the foot block's Y.
                return new Vec3(near.f_82479_, foot.m_123342_(), near.f_82481_);
            }
        }
        return null;
    }

    /** Damage builds poise; past the limit (higher once healed) the boss staggers. */
    @Override
    protected void reactToBlow(DamageSource source, float damage) {
        // Poise grows even while a stagger is not allowed, so after enough damage at a blocked
        // moment the next hit during an open action staggers.
        poise += damage;
        // Example: three hits of 25 give 75, which passes 60 in the FIRST form; once healed,
        // exactly 75 is enough.
        if (poise >= (healed() ? 75f : 60f) && canStagger()) {
            poise = 0;
            m_5496_(SoundEvents.f_12506_, 2.5F, 0.4F);
            m_5496_(SoundEvents.f_11668_, 0.6F, 0.6F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    /** Staggers only while idle, during certain moves, or once the palm wave has rolled out. */
    private boolean canStagger() {
        return switch (getAction()) {
            case 0, SWIPES, HEAD_SMASH, STOMP, DOUBLE_STOMP, LEAP_LAND, CLAP, STOMP_COMBO, QUICK_QUAKE -> true;
            // Only after the 12 rolling ticks, while the boss stands in recovery.
            case PALM_THRUST -> stageTime > 12;
            default -> false;
        };
    }

    // ---- End of the fight -----------------------------------------------------------------

    @Override
    protected void cleanUp(ServerLevel level) {
        // Remove this boss's disciples and rocks.
        AABB area = new AABB(m_20183_()).m_82400_(64);
        // Searches a 64-block box around the boss's block position; rocks get 16 more blocks
        // vertically, since they may be mid-air.
        for (var disciple : level.m_6443_(JinchiDiscipleEntity.class, area, d -> d.servesMaster(this))) {
            disciple.m_146870_();
        }
        for (var rock : level.m_6443_(JinchiRockEntity.class, area.m_82377_(0, 16, 0), d -> d.ownedBy(this))) {
            rock.m_146870_();
        }
    }

    @Override
    public void m_6667_(DamageSource cause) {
        // The defeat line is sent only on the side where f_46443_ is false and only when
        // dropsRelicNow() returns true; super.m_6667_ always runs after.
        if (!m_9236_().f_46443_) {
            if (dropsRelicNow()) {
                say("message.wukong.elder_jinchi.defeat");
            }
        }
        super.m_6667_(cause);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Particles are spawned on the side where f_46443_ is true, two per tick while
        // isMeditating holds, 1.6 to 2.2 blocks out and 0.5 to 3.5 above the feet.
        if (m_9236_().f_46443_ && m_6084_() && isMeditating()) {
            for (int i = 0; i < 2; i++) {
                double angle = f_19796_.m_188500_() * 6.2831855F;
                double dist = 1.6 + f_19796_.m_188500_() * 0.6;
                m_9236_().m_7106_(ParticleTypes.f_175828_,
                        m_20185_() + Math.cos(angle) * dist,
                        m_20186_() + 0.5 + f_19796_.m_188500_() * 3.0,
                        m_20189_() + Math.sin(angle) * dist, 0, 0.02, 0);
            }
        }
    }

    // ---- Sound ----------------------------------------------------------------------------

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12503_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12506_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12505_; }
    /**
     * A low voice, pitched from 0.45 up to 0.53.
     */
    @Override public float m_6100_() { return 0.45F + f_19796_.m_188501_() * 0.08F; }
    @Override protected float m_6121_() { return 2.0F; }
    /**
     * Every step plays the same sound at volume 1.0 and pitch 0.6, whatever the block.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState state) { m_5496_(SoundEvents.f_12010_, 1.0F, 0.6F); }
    @Override public int m_8100_() { return 240; }

    // ---- Persistence ----------------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only brawlCooldown is added here; the other move counters and poise are not saved.
        tag.m_128405_("BrawlCooldown", brawlCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without this key reads as 0, leaving the brawl ready at once.
        this.brawlCooldown = tag.m_128451_("BrawlCooldown");
        // Uses the lowest bit of phasesDone to restore the form.
        if ((phasesDone & 1) != 0 && getForm() == FIRST) setForm(HEALED); // healing phase already done
    }
}
