/*
 * Runs a many-legged boss as a tick-based state machine built on ChapterBossEntity's start,
 * getAction, rest and arc helpers. chooseMove picks a weighted move by the edge-to-edge gap to the
 * target and hands it to startMove. whileActing then plays that action's script against t, the
 * tick within the action, and finishAction either chains the next action or hands off to breather.
 * The fields lastMove, movesSinceBreather, poise, recentBlows and struckAt are shared by the
 * brain, hurtFoe and reactToBlow. On death the flight state drives a parabolic leap to an escape
 * spot before removal, while stepLegs keeps gait values that the interpolating getters expose.
 */
package com.elneren.wukong.boss.secondsister;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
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
 * The Second Sister: a venomous, many-legged chapter boss. Her moves are the
 * charge (optionally followed by a leap and slam), the combo, the venom thrust,
 * the counter, the tail smash, the rise, the jump, the drop, the fang lunge
 * (optionally followed by a swipe), the spin, the venom spray and the needle
 * volley. Most hits poison. On death she leaps away to an escape spot and
 * vanishes.
 */
public class SecondSisterEntity extends ChapterBossEntity {

    /** Hitbox size. */
    public static final float WIDTH = 2.6F;
    public static final float HEIGHT = 2.4F;

    // ==================== Actions ====================
    public static final int INTRO = 1;
    /**
     * Action ids are plain ints given to start and compared with getAction(); 0 is read as idle by
     * startMove, knockDown, reactToBlow and canBeKnockedDown, so no action uses 0.
     */
    public static final int CHARGE = 2;
    /**
     * Chain-only: CHARGE_LEAP is started by finishAction when a charge ends with followUp set and
     * the target is under 11 away, and CHARGE_SLAM starts once that leap lands.
     */
    public static final int CHARGE_LEAP = 3;
    public static final int CHARGE_SLAM = 4;
    public static final int COMBO = 5;
    public static final int THRUST = 6;
    public static final int COUNTER = 7;
    /**
     * SMASH_TURN, SMASH and SMASH_BACK run in that order through finishAction; startMove skips the
     * turn when the foe is already behind her.
     */
    public static final int SMASH_TURN = 8;
    public static final int SMASH = 9;
    public static final int SMASH_BACK = 10;
    public static final int RISE = 11;
    /**
     * JUMP_CROUCH leads to JUMP_AIR, which finishAction begins along with the arc, and landing
     * leads to JUMP_LAND.
     */
    public static final int JUMP_CROUCH = 12;
    public static final int JUMP_AIR = 13;
    public static final int JUMP_LAND = 14;
    public static final int DROP = 15;
    public static final int FANG = 16;
    public static final int SPIN = 17;
    public static final int SPRAY = 18;
    public static final int NEEDLES = 19;
    /**
     * KNOCKDOWN is not in MOVES; it is started by reactToBlow once poise reaches 70, or by
     * knockDown while she is idle.
     */
    public static final int KNOCKDOWN = 20;
    /**
     * FANG_SWIPE follows FANG only when followUp is set, either by the 55% roll in startMove or by
     * startFang.
     */
    public static final int FANG_SWIPE = 21;
    /**
     * FLEE is set with setAction by the death hook rather than start, and its motion comes from
     * m_6153_, not whileActing.
     */
    public static final int FLEE = 22;
    /** One past the last action id. */
    public static final int ACTION_COUNT = 23;

    /** The moves that can be started on their own (chain-only actions excluded). */
    public static final int[] MOVES = {
            CHARGE, COMBO, THRUST, COUNTER, SMASH_TURN, RISE, JUMP_CROUCH, DROP, FANG, SPIN, SPRAY, NEEDLES
    };

    // ==================== Timings (ticks) ====================
    public static final int INTRO_TICKS = 50;
    /**
     * Each *_TICKS value is the duration passed to start. The landmark constants below are
     * compared with t, so each only takes effect if it is smaller than its action's duration, for
     * example THRUST_AT 28 within THRUST_TICKS 46.
     */
    public static final int CHARGE_TICKS = 30;
    public static final int CHARGE_LEAP_TICKS = 16;
    public static final int CHARGE_SLAM_TICKS = 22;
    public static final int COMBO_TICKS = 52;
    public static final int THRUST_TICKS = 46;
    public static final int COUNTER_TICKS = 26;
    /**
     * At turnToward's 22° step, ten ticks give up to 220° of turning, more than the 180° needed to
     * put her tail toward the foe.
     */
    public static final int SMASH_TURN_TICKS = 10;
    public static final int SMASH_TICKS = 40;
    public static final int SMASH_BACK_TICKS = 16;
    public static final int RISE_TICKS = 42;
    public static final int JUMP_CROUCH_TICKS = 12;
    public static final int JUMP_AIR_TICKS = 14;
    public static final int JUMP_LAND_TICKS = 24;
    public static final int DROP_TICKS = 44;
    public static final int FANG_TICKS = 26;
    public static final int FANG_SWIPE_TICKS = 22;
    public static final int SPIN_TICKS = 40;
    public static final int SPRAY_TICKS = 48;
    public static final int NEEDLES_TICKS = 40;
    public static final int KNOCKDOWN_TICKS = 44;
    public static final int FLEE_TICKS = 44;

    // ==================== Landmarks ====================
    // The charge's rakes land on these ticks.
    public static final int CHARGE_HITS_1 = 8;
    public static final int CHARGE_HITS_2 = 15;
    public static final int CHARGE_HITS_3 = 22;
    /**
     * The first two combo landmarks are rakes from opposite sides; the third is a leg slam rather
     * than a rake.
     */
    public static final int COMBO_HIT_1 = 11;
    public static final int COMBO_HIT_2 = 19;
    public static final int COMBO_HIT_3 = 35;
    /**
     * She stops tracking the foe at THRUST_FLASH, so the stab at THRUST_AT is committed to the
     * heading she held 8 ticks earlier.
     */
    public static final int THRUST_FLASH = 20;
    public static final int THRUST_AT = 28;
    public static final int COUNTER_AT = 9;
    /**
     * The backward hop starts at SMASH_HOP and the tail lands at SMASH_AT, so the hop arc spans 28
     * - 22 = 6 ticks.
     */
    public static final int SMASH_HOP = 22;
    public static final int SMASH_AT = 28;
    public static final int RISE_AT = 22;
    public static final int DROP_AT = 24;
    /**
     * The bite lands on tick 13; she tracks the foe until tick 10 and lunges on ticks 11 to 13.
     */
    public static final int FANG_BITE = 13;
    public static final int FANG_SWIPE_AT = 8;
    /**
     * The spin turns on ticks 9 to 22 and hits at SPIN_FROM + 4 and SPIN_FROM + 10, that is ticks
     * 13 and 19.
     */
    public static final int SPIN_FROM = 9;
    /** Ticks the spin takes for one full turn. */
    public static final int SPIN_TURN_TICKS = 14;
    /**
     * Puffs fire on even ticks from 14 through 32 inclusive, which makes ten puffs.
     */
    public static final int SPRAY_FROM = 14;
    public static final int SPRAY_TO = 32;
    /**
     * All NEEDLE_COUNT needles launch together at tick 18, spaced 360 / 16 = 22.5° apart.
     */
    public static final int NEEDLES_AT = 18;
    public static final int NEEDLE_COUNT = 16;
    /**
     * NEEDLE_HEIGHT is the launch height above her feet. Each needle gets a horizontal speed of
     * NEEDLE_SPEED and a downward component of NEEDLE_DROP, so its total speed is about sqrt(0.95²
     * + 0.26²) ≈ 0.985.
     */
    public static final double NEEDLE_HEIGHT = 3.0;
    public static final double NEEDLE_SPEED = 0.95;
    public static final double NEEDLE_DROP = 0.26;
    /**
     * Mist gathers before tick 15, bursts on tick 15, thins on ticks 16 to 39 and ends with a roar
     * on tick 38.
     */
    public static final int INTRO_BURST = 15;

    /** The flight's leap begins at this tick and lasts this long. */
    public static final int FLEE_LEAP_AT = 8;
    public static final int FLEE_LEAP_TICKS = 18;
    /** Light-trail colour. */
    public static final int TRAIL = 0xD2F5A6;
    /** The venom's own green. */
    public static final int VENOM_GREEN = 0x7CFF4A;
    /**
     * A DustParticleOptions holds an RGB vector in 0..1 and a scale; MIST_DUST is darker and
     * nearly twice the size of VENOM_DUST.
     */
    public static final DustParticleOptions VENOM_DUST =
            new DustParticleOptions(new Vector3f(0.42F, 0.95F, 0.25F), 1.3F);
    public static final DustParticleOptions MIST_DUST =
            new DustParticleOptions(new Vector3f(0.30F, 0.72F, 0.22F), 2.2F);

    // ==================== Combat state ====================
    private int lastMove = -1;
    /**
     * Counts the moves started since the last long rest; breather resets it after three.
     */
    private int movesSinceBreather;
    /**
     * Grows by each blow's damage in reactToBlow and drains 0.6 per tickCooldowns call; reaching
     * 70 triggers a knockdown.
     */
    private float poise;
    /**
     * Holds the game ticks of recent blows. tickCooldowns prunes entries older than 30 ticks, so
     * its size is the number of blows within that window.
     */
    private final List<Integer> recentBlows = new ArrayList<>();

    /** Intro flag + optional follow-up flag. */
    private boolean introPending;
    /**
     * Set only when a charge or fang lunge starts, and read when it ends, to decide whether the
     * chained leap or swipe follows.
     */
    private boolean followUp;
    /** The game tick each foe was last struck. */
    private final Map<UUID, Integer> struckAt = new HashMap<>();
    /** Flight path: leap from {@link #fleeFrom} to {@link #fleeTo}. */
    private Vec3 fleeFrom = Vec3.f_82478_;
    private Vec3 fleeTo = Vec3.f_82478_;
    /**
     * Set by findEscape: true when a raised landing spot was found, which lowers the leap apex and
     * adds a pause before she vanishes.
     */
    private boolean fleeRoof;
    /** Ticks since death; drives the flight in {@code m_6153_}. */
    private int fleeTicks;

    /** Procedural gait tracker for the legs. */
    private float gaitCycle;
    /**
     * Each ...O field keeps the previous tick's value so the getters can interpolate by partial
     * tick.
     */
    private float gaitCycleO;
    private float gaitAmount;
    private float gaitAmountO;
    private float gaitDirX;
    /**
     * The stride direction starts as the unit vector along -Z and is only blended toward real
     * movement once she moves.
     */
    private float gaitDirZ = -1.0F;
    private float gaitTurn;

    /** Airborne blend ({@link #airBlend}). */
    private float airBlend;
    private float airBlendO;

    public SecondSisterEntity(EntityType<? extends SecondSisterEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        this.m_274367_(1.5F);
        this.f_21364_ = 160;
    }

    /**
     * Starts from Monster's attribute builder and overrides eight values. The value set for
     * Attributes.f_22281_ (18) is the base that stab, sprayPuff and needleHits scale for damage,
     * so a puff at factor 0.3 deals 18 × 0.3 = 5.4 when the attribute is left at that value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 420.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 0.6D);
    }

    // ==================== Abstract hooks ====================

    @Override protected double configuredHealth() { return SecondSisterConfig.health(); }
    @Override protected double configuredDamage() { return SecondSisterConfig.damage(); }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only the intro can't be touched.
        return action == INTRO;
    }

    @Override protected double keepDistance() { return 3.6D; }
    @Override protected double walkSpeed() { return 1.1D; }
    @Override protected double runSpeed() { return 1.55D; }

    /** Poison applied to her lasts only half as long. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // The effect is rebuilt with half its duration and floored at 1, so 100 ticks become 50
        // and 1 tick stays 1. The amplifier and the other three properties are copied unchanged.
        if (effect.m_19544_() == MobEffects.f_19614_) {
            effect = new MobEffectInstance(effect.m_19544_(),
                    Math.max(1, effect.m_19557_() / 2), effect.m_19564_(),
                    effect.m_19571_(), effect.m_19572_(), effect.m_19575_());
        }
        return super.m_147207_(effect, source);
    }

    /** Takes 10% more damage from the two tagged damage types. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The multiplier is applied before the base class handles the hit, so 20 damage of either
        // tagged type arrives as 22.
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 1.10F;
        }
        return super.m_6469_(source, amount);
    }

    /** A freshly spawned sister plays her intro once she has a target. */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // This flag is saved in NBT, so a sister reloaded before she first finds a target still
        // plays her intro.
        this.introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    @Override
    protected void tickCooldowns() {
        // At 0.6 per call, a full 70 poise drains in about 117 calls.
        this.poise = Math.max(0.0F, this.poise - 0.6F);
        // Blows more than 30 ticks old are dropped, which keeps the counter window in reactToBlow
        // at 30 ticks.
        this.recentBlows.removeIf(at -> this.f_19797_ - at > 30);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The flag is cleared before the intro starts, so this returns true only on the single
        // call that begins it.
        if (this.introPending) {
            this.introPending = false;
            this.faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        return false;
    }

    // ==================== Brain ====================

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The gap is measured edge to edge by subtracting half of each width. With widths 2.6 and
        // 0.6, a centre distance of 5 gives 5 - 1.6 = 3.4, which is medium range.
        double gap = distance - (this.m_20205_() + target.m_20205_()) * 0.5D;
        List<int[]> options = new ArrayList<>();

        // The behind test comes first, so a foe at her rear within a gap of 4 only ever gets the
        // smash or the spin, even at close range.
        if (gap < 4.0D && behind(target)) {
            add(options, SMASH, 6);                // standing at her hindquarters
            add(options, SPIN, 2);
        } else if (gap < 2.6D) {                   // close range
            add(options, COMBO, 3);
            add(options, FANG, 3);
            add(options, SPIN, 2);
            add(options, DROP, 2);
            add(options, RISE, 2);
            add(options, THRUST, 2);
            add(options, SMASH_TURN, 2);
            add(options, SPRAY, 1);
        } else if (gap < 7.0D) {                   // medium range
            add(options, THRUST, 3);
            add(options, CHARGE, 2);
            add(options, JUMP_CROUCH, 2);
            add(options, RISE, 2);
            add(options, SPRAY, 2);
            add(options, NEEDLES, 1);
            add(options, COMBO, 1);
        } else if (gap < 15.0D) {                  // long range
            add(options, CHARGE, 3);
            add(options, JUMP_CROUCH, 3);
            // At long range a 1 in 4 roll clears the list, and beyond a gap of 15 no options are
            // added, so both cases end in a return of false with no move started.
            if (this.f_19796_.m_188503_(4) == 0) options.clear();
        }

        // Besides the anti-repeat rule, any option with a weight of 0 or less is dropped, so it
        // can never win the roll.
        options.removeIf(option -> option[0] == this.lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) total += option[1];
        if (total == 0) return false;
        // The roll is weighted. At close range with lastMove FANG, the weights are COMBO 3, SPIN
        // 2, DROP 2, RISE 2, THRUST 2, SMASH_TURN 2 and SPRAY 1, for 14 in total. A roll of 4
        // gives 4 - 3 = 1, so not COMBO, then 1 - 2 = -1, so SPIN.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        // Because roll is always below total, the loop returns before this point whenever total is
        // positive.
        return false;
    }

    /**
     * Each option is a two-element array: the move id, then its weight.
     */
    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /** Whether the target stands behind her (more than 120° off her facing). */
    private boolean behind(LivingEntity target) {
        // Only the horizontal offset counts, so height differences never affect the test.
        Vec3 to = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        // A foe almost exactly on her centre counts as not behind, which also avoids normalising a
        // zero vector.
        if (to.m_82556_() < 1e-4) return false;
        // The dot product with the normalised offset is compared with cos 120° = -0.5; anything
        // lower counts as behind.
        return facing().m_82526_(to.m_82541_()) < Math.cos(Math.toRadians(120.0D));
    }

    /** Starts the named move. */
    public boolean startMove(int move) {
        // Moves start only when she is idle, on a ServerLevel and passing the m_6084_ check;
        // otherwise nothing changes and false is returned.
        if (getAction() != 0 || !(this.m_9236_() instanceof ServerLevel) || !this.m_6084_()) return false;
        LivingEntity target = this.m_5448_();
        // Smash and its turn count as one move in the anti-repeat rule.
        this.lastMove = move == SMASH ? SMASH_TURN : move;
        // Counts toward the three-move rhythm that breather uses to choose a long rest.
        this.movesSinceBreather++;
        // Cleared first so a chain flag from an earlier move cannot carry over; only the charge
        // and fang cases set it again.
        this.followUp = false;
        switch (move) {
            // nextInt(100) < 55 passes for 0 to 54, a 55% chance of chaining into the leap and
            // slam.
            case CHARGE -> { this.followUp = this.f_19796_.m_188503_(100) < 55; start(CHARGE, CHARGE_TICKS); }
            case COMBO -> start(COMBO, COMBO_TICKS);
            case THRUST -> start(THRUST, THRUST_TICKS);
            case COUNTER -> start(COUNTER, COUNTER_TICKS);
            case SMASH_TURN -> {
                // Foe already behind her: smash at once; otherwise turn away first.
                if (target != null && behind(target)) start(SMASH, SMASH_TICKS);
                else start(SMASH_TURN, SMASH_TURN_TICKS);
                // This returns early, skipping the shared faceFoe at the end, because facing the
                // foe would undo the turn away from it.
                this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.6F);
                return true;
            }
            // This also returns before faceFoe, so a direct smash keeps her tail, not her face,
            // toward the foe.
            case SMASH -> {
                start(SMASH, SMASH_TICKS);
                return true;
            }
            case RISE -> start(RISE, RISE_TICKS);
            case JUMP_CROUCH -> start(JUMP_CROUCH, JUMP_CROUCH_TICKS);
            case DROP -> start(DROP, DROP_TICKS);
            case FANG -> { this.followUp = this.f_19796_.m_188503_(100) < 55; start(FANG, FANG_TICKS); }
            case SPIN -> start(SPIN, SPIN_TICKS);
            case SPRAY -> start(SPRAY, SPRAY_TICKS);
            case NEEDLES -> start(NEEDLES, NEEDLES_TICKS);
            default -> { return false; }
        }
        faceFoe(target);
        return true;
    }

    /** Forces a charge; {@code withSlam} decides whether it chains into the leap and slam. */
    public boolean startCharge(boolean withSlam) {
        // startMove has already rolled followUp at random, so it is overwritten only after
        // startMove succeeds, and the caller's choice wins.
        if (!startMove(CHARGE)) return false;
        this.followUp = withSlam;
        return true;
    }

    /** Forces the fang lunge, with the same optional swipe chain as {@link #startCharge}. */
    public boolean startFang(boolean withSwipe) {
        // As with startCharge, the random swipe roll in startMove is replaced by the caller's
        // choice.
        if (!startMove(FANG)) return false;
        this.followUp = withSwipe;
        return true;
    }

    /** Keeps her from picking a new move for at least {@code ticks}. */
    public void holdMoves(int ticks) {
        // Taking the maximum means this can lengthen a pending cooldown but never shorten one.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * Every third move since the last long rest earns a 30-tick rest; other moves rest 10 +
     * nextInt(11), which is 10 to 20 ticks.
     */
    private void breather() {
        if (this.movesSinceBreather >= 3) {
            this.movesSinceBreather = 0;
            rest(30);
        } else {
            rest(10 + this.f_19796_.m_188503_(11));
        }
    }

    // ==================== Performance ====================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // This is called with t, the tick within the current action, and dispatches to that
        // action's script; unlisted actions simply hold still.
        switch (action) {
            case INTRO -> intro(level, target, t);
            case CHARGE -> charge(level, target, t);
            case CHARGE_LEAP -> {
                // Ticks 0 to 3 are a crouch that keeps aiming. On tick 4 an 11-tick arc begins,
                // and t - 4 then steps through arc ticks 1 to 11 by t = 15, the last tick of
                // CHARGE_LEAP_TICKS 16.
                if (t < 4) {
                    still();
                    faceFoe(target);
                } else if (t == 4) {
                    // Leap to land near the foe.
                    beginArc(groundedTowards(landingNear(target, 1.6D)), 3.0D, 11);
                    this.m_5496_(SoundEvents.f_12435_, 2.0F, 0.5F);
                    dustBurst(level, this.m_20182_(), 1.6D);
                    followArc(0);
                } else {
                    followArc(t - 4);
                }
            }
            // The slam's damage was already dealt by finishAction on landing, so these ticks are
            // only recovery.
            case CHARGE_SLAM -> still();
            case COMBO -> combo(level, target, t);
            case THRUST -> thrust(level, target, t);
            case COUNTER -> {
                // She tracks the foe for the first 5 ticks, then commits; the rake lands on tick
                // 9, from a side chosen by a random boolean.
                if (t < 5) faceFoe(target);
                still();
                if (t == 1) this.m_5496_(SoundEvents.f_12432_, 2.0F, 1.3F);
                // A 90° half-angle gives this rake a 180° sweep across her front.
                if (t == 9) rake(level, 4.6D, 90.0D, 1.0F, 0.6D, 0.1D, this.f_19796_.m_188499_());
            }
            case SMASH_TURN -> {
                still();
                // Turn her tail toward the foe.
                if (target != null) turnToward(awayFrom(target), 22.0F);
            }
            case SMASH -> smash(level, target, t);
            case SMASH_BACK -> {
                still();
                // Over 16 ticks at 14° a tick she can turn up to 224° back toward the foe.
                if (target != null) turnToward(target.m_20182_(), 14.0F);
            }
            case RISE -> rise(level, target, t);
            case JUMP_CROUCH -> {
                still();
                faceFoe(target);
                if (t == 2) this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.5F);
            }
            case JUMP_AIR -> {
                // The arc was begun by finishAction of JUMP_CROUCH, so arc time starts at 0
                // together with this action.
                followArc(t);
                if (t == 0) this.m_5496_(SoundEvents.f_12230_, 1.6F, 0.6F);
            }
            case JUMP_LAND -> still();
            case DROP -> drop(level, target, t);
            case FANG -> fang(level, target, t);
            case FANG_SWIPE -> {
                if (t < 5) faceFoe(target);
                still();
                // The swipe lands on tick 8, after 5 ticks of tracking, and always draws its arc
                // from the right.
                if (t == 8) rake(level, 4.4D, 80.0D, 0.8F, 0.4D, 0.05D, true);
            }
            case SPIN -> spin(level, target, t);
            case SPRAY -> spray(level, target, t);
            case NEEDLES -> needles(level, target, t);
            case KNOCKDOWN -> still();
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // This runs when an action's time is up and decides what comes next: a chained action for
        // multi-part moves, or breather for everything else.
        switch (action) {
            case INTRO -> {
                // Straight into the opening charge.
                this.lastMove = CHARGE;
                this.followUp = this.f_19796_.m_188503_(100) < 55;
                faceFoe(target);
                start(CHARGE, CHARGE_TICKS);
            }
            case CHARGE -> {
                // The leap only follows when the chain roll passed and the target's m_20270_
                // distance is below 11; otherwise she rests.
                if (this.followUp && target != null && this.m_20270_(target) < 11.0D) {
                    faceFoe(target);
                    start(CHARGE_LEAP, CHARGE_LEAP_TICKS);
                } else {
                    breather();
                }
            }
            case CHARGE_LEAP -> {
                // land() runs first so that legSlam measures its hits from the final landing
                // position, not from mid-arc.
                land();
                legSlam(level, 1.2F);
                start(CHARGE_SLAM, CHARGE_SLAM_TICKS);
            }
            case SMASH_TURN -> start(SMASH, SMASH_TICKS);
            case SMASH -> start(SMASH_BACK, SMASH_BACK_TICKS);
            case SMASH_BACK -> breather();
            // The crouch hands straight to JUMP_AIR and begins a 13-tick arc toward a ground point
            // 1.6 from the target, one tick shorter than JUMP_AIR_TICKS 14.
            case JUMP_CROUCH -> {
                faceFoe(target);
                start(JUMP_AIR, JUMP_AIR_TICKS);
                // Arc to land near where the foe stands.
                beginArc(groundedTowards(landingNear(target, 1.6D)), 4.0D, 13);
                dustBurst(level, this.m_20182_(), 1.8D);
                this.m_5496_(SoundEvents.f_12435_, 2.0F, 0.45F);
            }
            case JUMP_AIR -> {
                land();
                legSlam(level, 1.3F);
                start(JUMP_LAND, JUMP_LAND_TICKS);
            }
            case FANG -> {
                if (this.followUp) { faceFoe(target); start(FANG_SWIPE, FANG_SWIPE_TICKS); }
                else breather();
            }
            // With a 65% chance she gets up into the needle volley without going through
            // startMove, so the rest counter is untouched. lastMove is set so the volley is not
            // chosen again at once.
            case KNOCKDOWN -> {
                // She gets back up, usually straight into the volley.
                if (this.f_19796_.m_188503_(100) < 65) {
                    this.lastMove = NEEDLES;
                    faceFoe(target);
                    start(NEEDLES, NEEDLES_TICKS);
                } else breather();
            }
            // All remaining single-part actions end in a rest: COMBO, THRUST, COUNTER, RISE, DROP,
            // SPIN, SPRAY, NEEDLES, CHARGE_SLAM, JUMP_LAND and FANG_SWIPE.
            default -> breather();
        }
    }

    /** Knocks her down when she is idle. */
    public void knockDown() {
        // Unlike the poise knockdown in reactToBlow, this ignores poise and only requires her to
        // be idle on a ServerLevel.
        if (getAction() == 0 && this.m_9236_() instanceof ServerLevel) {
            start(KNOCKDOWN, KNOCKDOWN_TICKS);
        }
    }

    // ==================== The intro ====================

    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        // All intro effects are centred 1.2 above her feet.
        Vec3 c = this.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        if (t == 0) {
            this.m_5496_(SoundEvents.f_12054_, 2.0F, 0.7F);
        }
        // Mist gathering around her.
        if (t < INTRO_BURST) {
            // Fourteen mist points are placed each tick at random angles, 0.8 to 3.4 out, and from
            // 1 below to 1.6 above the centre.
            for (int i = 0; i < 14; i++) {
                double a = this.f_19796_.m_188500_() * 6.2831855F;
                double r = 0.8 + this.f_19796_.m_188500_() * 2.6;
                level.m_8767_(MIST_DUST, c.f_82479_ + Math.cos(a) * r,
                        c.f_82480_ - 1.0 + this.f_19796_.m_188500_() * 2.6, c.f_82481_ + Math.sin(a) * r,
                        1, 0, 0, 0, 0);
            }
            level.m_8767_(ParticleTypes.f_123763_, c.f_82479_, c.f_82480_, c.f_82481_,
                    10, 1.4, 1.0, 1.4, 0.02);
            level.m_8767_(VENOM_DUST, c.f_82479_, c.f_82480_ - 0.6, c.f_82481_,
                    6, 1.6, 0.4, 1.6, 0.0);
            level.m_8767_(ParticleTypes.f_123748_, c.f_82479_, c.f_82480_, c.f_82481_,
                    3, 1.8, 1.2, 1.8, 0.0);
        }
        // The burst.
        if (t == INTRO_BURST) {
            this.m_5496_(SoundEvents.f_12436_, 2.5F, 0.5F);
            this.m_5496_(SoundEvents.f_12432_, 3.0F, 0.45F);
            this.m_5496_(SoundEvents.f_11913_, 0.8F, 1.4F);
            level.m_8767_(MIST_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 140, 2.6, 1.4, 2.6, 0.0);
            level.m_8767_(ParticleTypes.f_123763_, c.f_82479_, c.f_82480_, c.f_82481_, 60, 2.0, 1.2, 2.0, 0.1);
            level.m_8767_(ParticleTypes.f_123748_, c.f_82479_, c.f_82480_, c.f_82481_, 40, 2.4, 1.6, 2.4, 0.0);
        }
        // The mist thins out afterwards.
        if (t > INTRO_BURST && t < INTRO_TICKS - 10) {
            // The count shrinks by one every two ticks: tick 16 gives 12, and tick 39 gives 12 -
            // 12 = 0, which the floor raises to 1.
            int count = Math.max(1, 12 - (t - INTRO_BURST) / 2);
            level.m_8767_(MIST_DUST, c.f_82479_, c.f_82480_ - 0.4, c.f_82481_,
                    count, 2.6, 1.0, 2.6, 0.0);
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123748_, c.f_82479_, c.f_82480_, c.f_82481_,
                        2, 2.0, 1.4, 2.0, 0.0);
                level.m_8767_(ParticleTypes.f_123763_, c.f_82479_, c.f_82480_ - 0.6, c.f_82481_,
                        3, 2.2, 0.6, 2.2, 0.01);
            }
        }
        // On tick 38 she roars and throws up dust, 12 ticks before the intro ends and the opening
        // charge begins.
        if (t == INTRO_BURST + 23) {
            this.m_5496_(SoundEvents.f_11949_, 2.5F, 0.55F);
            this.m_5496_(SoundEvents.f_12432_, 2.5F, 0.6F);
            dustBurst(level, this.m_20182_(), 2.0D);
        }
    }

    // ==================== Moves ====================

    private void charge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She aims on ticks 0 to 4, 9 to 11 and 16 to 18; in between she holds her heading so each
        // rake commits to a line.
        boolean aiming = (t < CHARGE_HITS_1 - 3)
                || (t > CHARGE_HITS_1 && t < CHARGE_HITS_1 + 4)
                || (t > CHARGE_HITS_2 && t < CHARGE_HITS_2 + 4);
        if (aiming) faceFoe(target);
        // She advances for the first 26 ticks, stopping 1.6 from the target's edge, then plants
        // for the last 4.
        if (t < CHARGE_TICKS - 4) lunge(target, 0.42D, 1.6D); else still();
        if (t % 3 == 0) dustBurst(level, this.m_20182_(), 0.7D);
        if (t == 1) this.m_5496_(SoundEvents.f_12432_, 2.5F, 0.55F);
        // The three rakes alternate sides: right at 8, left at 15 and right again at 22.
        if (t == CHARGE_HITS_1 || t == CHARGE_HITS_3) {
            rake(level, 4.2D, 26.0D, 0.75F, 0.3D, 0.05D, true);
        } else if (t == CHARGE_HITS_2) {
            rake(level, 4.2D, 26.0D, 0.75F, 0.3D, 0.05D, false);
        }
    }

    private void combo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She aims on ticks 0 to 7, 13 to 16 and 21 to 29, leaving the ticks just before each hit
        // fixed.
        if (t < COMBO_HIT_1 - 3
                || (t >= COMBO_HIT_1 + 2 && t < COMBO_HIT_2 - 2)
                || (t >= COMBO_HIT_2 + 2 && t < COMBO_HIT_3 - 5)) faceFoe(target);
        // She steps forward on ticks 9 to 11, 17 to 19 and 32 to 34, into each of the three hits.
        if ((t >= COMBO_HIT_1 - 2 && t <= COMBO_HIT_1)
                || (t >= COMBO_HIT_2 - 2 && t <= COMBO_HIT_2)
                || (t >= COMBO_HIT_3 - 3 && t < COMBO_HIT_3)) {
            stepForward(0.13D);
        } else still();
        if (t == 3) this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.7F);
        if (t == COMBO_HIT_1) rake(level, 4.4D, 75.0D, 0.8F, 0.3D, 0.05D, true);
        else if (t == COMBO_HIT_2) rake(level, 4.4D, 75.0D, 0.8F, 0.3D, 0.05D, false);
        else if (t == COMBO_HIT_2 + 5) this.m_5496_(SoundEvents.f_12432_, 2.2F, 0.5F);
        else if (t == COMBO_HIT_3) legSlam(level, 1.2F);
    }

    private void thrust(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aiming stops at the flash on tick 20; the short forward step on ticks 26 to 28 follows
        // that fixed heading into the stab.
        if (t < THRUST_FLASH) faceFoe(target);
        if (t >= THRUST_AT - 2 && t <= THRUST_AT) stepForward(0.22D);
        else still();

        if (t == 6) {
            this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.8F);
            this.m_5496_(SoundEvents.f_11772_, 1.5F, 0.6F);
        }
        // Venom drips on ticks 9, 12, 15, 18, 21, 24 and 27 during the wind-up.
        if (t > 6 && t < THRUST_AT && t % 3 == 0) venomAtTips(level, 2);
        if (t == THRUST_FLASH) {
            Vec3 cross = bodyPoint(0.0D, 3.0D, 2.4D);
            DivineLightEntity.star(level, cross, facing(), 2.6D, VENOM_GREEN, 10);
            this.m_5496_(SoundEvents.f_144243_, 2.0F, 0.6F);
        }
        if (t == THRUST_AT) {
            // The stab runs along her centreline.
            Vec3 from = bodyPoint(0.0D, 1.5D, 1.2D);
            Vec3 to = bodyPoint(0.0D, 1.3D, 7.2D);
            int hit = stab(level, from, to, 1.3D, 1.15F, 0.8D);
            // Two beams flank the stab at ±0.35 to the side and narrow toward the tip.
            DivineLightEntity.beam(level, bodyPoint(0.35D, 1.6D, 1.6D),
                    bodyPoint(0.15D, 1.35D, 7.0D), TRAIL, 0.35F, 8);
            DivineLightEntity.beam(level, bodyPoint(-0.35D, 1.6D, 1.6D),
                    bodyPoint(-0.15D, 1.35D, 7.0D), TRAIL, 0.35F, 8);
            DivineLightEntity.star(level, to, facing(), 1.4D, VENOM_GREEN, 8);
            level.m_8767_(VENOM_DUST, to.f_82479_, to.f_82480_, to.f_82481_, 20, 0.5, 0.4, 0.5, 0);
            this.m_5496_(SoundEvents.f_12520_, 2.0F, 0.6F);
            this.m_5496_(SoundEvents.f_12316_, 2.0F, 0.6F);
            if (hit > 0) this.m_5496_(SoundEvents.f_12388_, 1.5F, 0.6F);
        }
    }

    private void smash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She stays planted until the hop; during the hop followArc controls her position.
        if (t < SMASH_HOP) still();
        // The tail rattles on ticks 9, 12, 15 and 18.
        if (t >= 8 && t < 20 && t % 3 == 0) {
            this.m_5496_(SoundEvents.f_12435_, 1.4F, 1.4F);
            Vec3 tip = bodyPoint(0.0D, 2.6D, -2.8D);
            level.m_8767_(ParticleTypes.f_123763_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.6, 0.4, 0.6, 0.01);
        }
        // The hop is a 6-tick arc to a grounded point 1.2 behind her; ticks 23 to 27 follow arc
        // ticks 1 to 5.
        if (t == SMASH_HOP) {
            // A short hop backwards.
            Vec3 back = this.m_20182_().m_82546_(facing().m_82490_(1.2D));
            beginArc(groundedTowards(back), 1.3D, SMASH_AT - SMASH_HOP);
            this.m_5496_(SoundEvents.f_12432_, 2.2F, 0.5F);
            followArc(0);
        } else if (t > SMASH_HOP && t < SMASH_AT) {
            followArc(t - SMASH_HOP);
        }
        // On landing, the ground nearest the point 2.8 behind her becomes the centre of a 3-block
        // area hit.
        if (t == SMASH_AT) {
            land();
            Vec3 tail = bodyPoint(0.0D, 0.0D, -2.8D);
            strikeAround(groundOr(tail), 3.0D, 1.3F, 0.7D, 0.35D);
            impact(level, tail, 2.4D);
        }
        if (t > SMASH_AT) still();
    }

    private void rise(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She aims until tick 14, then holds still through the hit on tick 22.
        if (t < 14) faceFoe(target);
        still();
        if (t == 4) this.m_5496_(SoundEvents.f_12432_, 2.4F, 0.5F);
        if (t == RISE_AT) {
            Vec3 down = bodyPoint(0.0D, 0.0D, 3.0D);
            // Both the cone strike and the area hit fire on the same tick. If both go through
            // hurtFoe, its once-per-tick check keeps a foe from being hurt twice.
            strike(4.8D, 30.0D, 1.25F, 0.4D, 0.25D);
            strikeAround(groundOr(down), 2.2D, 1.25F, 0.4D, 0.25D);
            impact(level, down, 1.8D);
            groundCrack(level, bodyPoint(1.0D, 0.0D, 3.6D), 0.8D);
            groundCrack(level, bodyPoint(-1.0D, 0.0D, 3.6D), 0.8D);
        }
    }

    private void drop(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She aims until tick 10, and the rattle plays on ticks 18, 20 and 22 before the drop.
        if (t < DROP_AT - 14) faceFoe(target);
        still();
        if (t == 2) this.m_5496_(SoundEvents.f_12432_, 2.4F, 0.45F);
        if (t > DROP_AT - 8 && t < DROP_AT && t % 2 == 0) {
            this.m_5496_(SoundEvents.f_12435_, 1.0F, 1.6F);
        }
        if (t == DROP_AT) {
            // The radius grows with her width: at width 2.6 it is 3.6 + 1.3 = 4.9.
            strikeAround(this.m_20182_(), 3.6D + this.m_20205_() * 0.5D, 1.2F, 0.7D, 0.45D);
            impact(level, this.m_20182_(), 3.0D);
            // A ring of particles spreading out from her.
            for (int i = 0; i < 28; i++) {
                // There are 28 evenly spaced directions, 360 / 28 ≈ 12.9° apart, each starting 2.2
                // out and passing its direction in the offset arguments.
                double a = i * 6.2831855F / 28.0;
                Vec3 dir = new Vec3(Math.cos(a), 0.0D, Math.sin(a));
                level.m_8767_(ParticleTypes.f_123796_, this.m_20185_() + dir.f_82479_ * 2.2,
                        this.m_20186_() + 0.2, this.m_20189_() + dir.f_82481_ * 2.2,
                        0, dir.f_82479_, 0.04, dir.f_82481_, 0.7);
            }
        }
    }

    private void fang(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She aims until tick 10, then lunges on ticks 11 to 13 at 0.25 a tick, stopping 1.2 from
        // the target's edge.
        if (t < FANG_BITE - 3) faceFoe(target);
        if (t >= FANG_BITE - 2 && t <= FANG_BITE) lunge(target, 0.25D, 1.2D);
        else still();

        if (t == 2) this.m_5496_(SoundEvents.f_12432_, 2.2F, 0.75F);
        if (t == FANG_BITE) {
            // The meaty hit sound plays only when the strike hurt someone; the bite sound and
            // particle always play.
            if (strike(3.8D, 40.0D, 1.15F, 0.4D, 0.1D) > 0) {
                this.m_5496_(SoundEvents.f_12313_, 1.5F, 0.6F);
            }
            this.m_5496_(SoundEvents.f_11865_, 2.0F, 0.7F);
            Vec3 mouth = bodyPoint(0.0D, 1.2D, 2.9D);
            level.m_8767_(ParticleTypes.f_123766_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    private void spin(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 0) {
            faceFoe(target);
            this.m_5496_(SoundEvents.f_12432_, 2.2F, 0.6F);
        }
        if (t >= SPIN_FROM && t < SPIN_FROM + SPIN_TURN_TICKS) {
            // Each tick adds 360 / 14 ≈ 25.7° of yaw, so ticks 9 to 22 make exactly one full turn.
            // Body and head yaw are kept equal to it.
            float yaw = this.m_146908_() + 360.0F / SPIN_TURN_TICKS;
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            // Four legs scraping the ground as she turns.
            for (int i = 0; i < 4; i++) {
                // Four leg tips, 90° apart at radius 3.6, turn with her yaw and crack the ground
                // as they sweep.
                double a = Math.toRadians(yaw) + i * Math.PI * 0.5D;
                Vec3 tipAt = this.m_20182_().m_82520_(Math.cos(a) * 3.6D, 0.1D, Math.sin(a) * 3.6D);
                groundCrack(level, tipAt, 0.3D);
            }
            if (t % 3 == 0) this.m_5496_(SoundEvents.f_12317_, 1.5F, 0.6F);
        }
        // Two hits all around her.
        if (t == SPIN_FROM + 4 || t == SPIN_FROM + 10) {
            this.struck.clear();
            strikeAround(this.m_20182_(), 4.6D, 0.75F, 0.6D, 0.1D);
            DivineLightEntity.ring(level, this.m_20182_().m_82520_(0.0D, 0.4D, 0.0D),
                    new Vec3(0.0D, 1.0D, 0.0D), 4.4D, TRAIL, 0.3F, 6);
        }
        // Once the turn ends she snaps back to face the target.
        if (t == SPIN_FROM + SPIN_TURN_TICKS) {
            if (target != null) faceFoe(target);
        }
    }

    private void spray(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Back off while facing the foe, then plant and spray.
        if (t < 10) {
            faceFoe(target);
            stepForward(-0.14D);
        } else {
            still();
            if (t < 22) faceFoe(target);
        }
        if (t == 4) this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.85F);
        if (t == 12) this.m_5496_(SoundEvents.f_12098_, 2.5F, 0.5F);
        if (t >= SPRAY_FROM && t <= SPRAY_TO && t % 2 == 0) sprayPuff(level, t);
    }

    /** One puff of the spray: cone particles + the damage check. */
    private void sprayPuff(ServerLevel level, int t) {
        Vec3 mouth = bodyPoint(0.0D, 1.1D, 2.6D);
        Vec3 f = facing();
        // Ten drops within ±26° of her facing.
        for (int i = 0; i < 10; i++) {
            // Drops spread evenly across (random - 0.5) × 52°, that is ±26° around her facing, and
            // tilt downward by up to 0.12.
            Vec3 dir = f.m_82524_((float) ((this.f_19796_.m_188500_() - 0.5) * Math.toRadians(52.0D)))
                    .m_82520_(0.0D, -0.12 + this.f_19796_.m_188500_() * 0.12, 0.0D);
            double speed = 0.35 + this.f_19796_.m_188500_() * 0.35;
            level.m_8767_(ParticleTypes.f_123763_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_,
                    0, dir.f_82479_, dir.f_82480_, dir.f_82481_, speed);
        }
        level.m_8767_(VENOM_DUST, mouth.f_82479_ + f.f_82479_ * 2.5, mouth.f_82480_ - 0.3,
                mouth.f_82481_ + f.f_82481_ * 2.5, 6, 1.0, 0.3, 1.0, 0);
        level.m_8767_(ParticleTypes.f_123753_, mouth.f_82479_ + f.f_82479_ * 1.5, mouth.f_82480_,
                mouth.f_82481_ + f.f_82481_ * 1.5, 2, 0.4, 0.2, 0.4, 0.05);
        if (t % 4 == 0) this.m_5496_(SoundEvents.f_12470_, 1.5F, 0.6F);

        // Foes inside the cone, measured from the mouth, are hurt and poisoned.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.3F;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                this.m_20191_().m_82377_(8.0, 2.0, 8.0), this::isFoe)) {
            // The offset runs from the mouth to the victim's mid-height; its horizontal part
            // measures reach and angle, and its vertical part sets the band.
            Vec3 to = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.5D, 0.0D).m_82546_(mouth);
            Vec3 flat = new Vec3(to.f_82479_, 0.0D, to.f_82481_);
            // Reach is measured to the victim's edge. It must be within 6.5, with the victim's
            // middle between 3 below and 2.5 above the mouth.
            double reach = flat.m_82553_() - victim.m_20205_() * 0.5D;
            if (reach > 6.5D || to.f_82480_ < -3.0D || to.f_82480_ > 2.5D) continue;
            // Each foe is hit at most once every 8 ticks.
            Integer last = this.struckAt.get(victim.m_20148_());
            // Puffs come every 2 ticks, but with the 8-tick gap a foe hit on tick 14 can next be
            // hit on 22 and then 30, at most three times per spray.
            if (last != null && this.f_19797_ - last < 8) continue;
            // The 28° cone; foes right at the mouth always count.
            if (flat.m_82556_() > 0.25 && Math.toDegrees(Math.acos(
                    Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1.0, 1.0))) > 28.0D) continue;
            if (hurtFoe(victim, damage, flat, 0.15D, 0.0D)) poison(victim, 1);
        }
    }

    private void needles(ServerLevel level, @Nullable LivingEntity target, int t) {
        // She aims until tick 16 while rattling on ticks 0, 3, 6, 9, 12 and 15, and venom drips on
        // ticks 9, 12 and 15.
        still();
        if (t < 16) faceFoe(target);
        if (t < 16 && t % 3 == 0) this.m_5496_(SoundEvents.f_12435_, 1.2F, 1.8F);
        if (t == 6) this.m_5496_(SoundEvents.f_12432_, 2.0F, 0.9F);
        if (t > 6 && t < NEEDLES_AT && t % 3 == 0) venomAtTips(level, 1);

        if (t == NEEDLES_AT) {
            // A ring of needles fired outward, the first one aimed at the target.
            Vec3 from = this.m_20182_().m_82520_(0.0D, NEEDLE_HEIGHT, 0.0D);
            // The yaw toward the target comes from the x/z offset, computed as in turnToward. With
            // no target, a random yaw is used instead.
            float turn = target == null ? this.f_19796_.m_188501_() * 360.0F
                    : (float) (Mth.m_14136_(target.m_20189_() - this.m_20189_(), target.m_20185_() - this.m_20185_())
                    * 57.29577951308232D) - 90.0F;
            for (int i = 0; i < NEEDLE_COUNT; i++) {
                // Each needle's direction is the first needle's yaw plus i × 22.5°. It spawns 0.6
                // out from the launch point and travels at the length of its own velocity.
                Vec3 out = Vec3.m_82498_(0.0F, turn + i * 360.0F / NEEDLE_COUNT);
                Vec3 velocity = out.m_82490_(NEEDLE_SPEED).m_82520_(0.0D, -NEEDLE_DROP, 0.0D);
                SecondSisterNeedleEntity.shoot(level, this, from.m_82549_(out.m_82490_(0.6D)),
                        velocity, velocity.m_82553_());
            }
            level.m_8767_(VENOM_DUST, from.f_82479_, from.f_82480_, from.f_82481_, 20, 1, 0.4, 1, 0);
            level.m_8767_(ParticleTypes.f_123797_, from.f_82479_, from.f_82480_, from.f_82481_, 16, 1, 0.3, 1, 0.3);
            this.m_5496_(SoundEvents.f_11687_, 2.0F, 0.5F);
            this.m_5496_(SoundEvents.f_12098_, 1.6F, 0.7F);
        }
    }

    /** Called when one of her needles hits a foe. */
    void needleHits(LivingEntity victim, Vec3 motion) {
        // Called from SecondSisterNeedleEntity. A needle deals 0.45 of the damage attribute and
        // poisons at amplifier 0, one level below the spray and stab.
        if (hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * 0.45F, motion, 0.15D, 0.0D)) {
            poison(victim, 0);
        }
    }

    /** Venom dripping from her upper leg tips. */
    private void venomAtTips(ServerLevel level, int count) {
        // Drips come from two points 1.6 to either side, 3.2 up and 2.4 forward.
        for (double side : new double[]{1.6D, -1.6D}) {
            Vec3 tip = bodyPoint(side, 3.2D, 2.4D);
            level.m_8767_(VENOM_DUST, tip.f_82479_, tip.f_82480_, tip.f_82481_, count, 0.25, 0.3, 0.25, 0);
        }
    }

    // ==================== Shared scenes ====================

    private void legSlam(ServerLevel level, float strength) {
        // The fore-legs come down in front of her.
        Vec3 down = bodyPoint(0.0D, 0.0D, 2.8D);
        // A 55° cone hit of reach 4.6 at full strength is added to a 2.2-radius area hit at half
        // strength on the ground ahead. The sum only gates the hit sound.
        int hit = strike(4.6D, 55.0D, strength, 0.6D, 0.25D);
        hit += strikeAround(groundOr(down), 2.2D, strength * 0.5F, 0.3D, 0.2D);
        impact(level, down, 1.8D);
        groundCrack(level, bodyPoint(0.9D, 0.0D, 3.4D), 0.8D);
        groundCrack(level, bodyPoint(-0.9D, 0.0D, 3.4D), 0.8D);
        // A light arc on each side.
        Vec3 f = facing();
        // left is the facing rotated a quarter turn in the horizontal plane; it is the same vector
        // sideways() returns.
        Vec3 left = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
        for (double side : new double[]{0.8D, -0.8D}) {
            Vec3 center = this.m_20182_().m_82520_(0.0D, 2.4D, 0.0D)
                    .m_82549_(f.m_82490_(1.4D)).m_82549_(left.m_82490_(side));
            Vec3 start = new Vec3(0.0D, 1.0D, 0.0D).m_82549_(f.m_82490_(0.3D));
            // The two arcs mirror each other: the right one uses the negated side vector, so they
            // sweep outward symmetrically.
            DivineLightEntity.arc(level, center, side > 0.0D ? left.m_82548_() : left, start,
                    Math.toRadians(110.0D), 2.0D, 0.28F, TRAIL, 7);
        }
        if (hit > 0) this.m_5496_(SoundEvents.f_12313_, 1.5F, 0.6F);
    }

    /** Hurts and poisons every foe along the stab path; returns how many were hit. */
    private int stab(ServerLevel level, Vec3 from, Vec3 to, double width, float strength, double push) {
        // Damage is strength times the damage attribute; the thrust's 1.15 gives 18 × 1.15 = 20.7
        // when the attribute is 18.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        Vec3 path = to.m_82546_(from);
        int count = 0;
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                new AABB(from, to).m_82400_(width + 1.0D), this::isFoe)) {
            // Each victim's box is grown by half the width. A foe counts when the segment meets
            // that box or ends inside it, and is poisoned only if hurtFoe reports a hit.
            AABB box = victim.m_20191_().m_82400_(width * 0.5D);
            if (box.m_82371_(from, to).isPresent() || box.m_82390_(to)) {
                if (hurtFoe(victim, damage, path, push, 0.1D)) {
                    poison(victim, 1);
                    count++;
                }
            }
        }
        return count;
    }

    /** Poisons the victim at the given amplifier for the configured time, if any. */
    private void poison(LivingEntity victim, int level) {
        // A configured duration of 0 or less turns poison off entirely; the effect is credited to
        // her as its source.
        int ticks = SecondSisterConfig.poisonTicks();
        if (ticks > 0) victim.m_147207_(new MobEffectInstance(MobEffects.f_19614_, ticks, level), this);
    }

    // ==================== The vanish ====================

    /** On death she picks an escape spot and flees; the flight plays out in {@code m_6153_}. */
    @Override
    public void m_6667_(DamageSource source) {
        // The base death handling runs first; the flight is set up only on a ServerLevel.
        super.m_6667_(source);
        if (this.m_9236_() instanceof ServerLevel level) {
            findEscape(level);
            // fleeTicks restarts at 0 so the take-off on tick 8 and the vanish tick are counted
            // from the moment of death.
            this.fleeTicks = 0;
            setAction(FLEE);
            this.m_20242_(true);      // the arc drives her movement
            this.f_19794_ = true;
            tellNearby("message.wukong.second_sister.escapes", ChatFormatting.GREEN);
        }
    }

    /** The flight: a leap to the escape spot, then she vanishes in mist. */
    @Override
    protected void m_6153_() {
        // fleeTicks advances on both sides: the server moves and removes her, and the client only
        // adds trailing dust.
        this.fleeTicks++;
        if (this.m_9236_() instanceof ServerLevel level) {
            // Velocity is zeroed every tick, so only the explicit position set during the leap
            // moves her.
            this.m_20256_(Vec3.f_82478_);
            if (this.fleeTicks == FLEE_LEAP_AT) {
                // The take-off point is captured on tick 8, not at death, so any drift before then
                // is included in the arc's start.
                this.fleeFrom = this.m_20182_();
                this.m_6853_(false);
                dustBurst(level, this.m_20182_(), 2.0D);
                this.m_5496_(SoundEvents.f_12432_, 2.5F, 0.7F);
                this.m_5496_(SoundEvents.f_12230_, 2.0F, 0.6F);
            }
            if (this.fleeTicks > FLEE_LEAP_AT && this.fleeTicks <= FLEE_LEAP_AT + FLEE_LEAP_TICKS) {
                // f runs from 1/18 to 1 across fleeTicks 9 to 26.
                double f = (this.fleeTicks - FLEE_LEAP_AT) / (double) FLEE_LEAP_TICKS;
                // Parabolic arc from the take-off point to the escape spot.
                double apex = this.fleeRoof ? 2.5D : 3.5D;
                // The height term 4f(1 - f) peaks at 1 when f = 0.5, lifting her by the apex there
                // (3.5, or 2.5 toward a roof). It returns to 0 at f = 1, so she lands exactly on
                // fleeTo.
                Vec3 point = this.fleeFrom.m_165921_(this.fleeTo, f).m_82520_(0.0D, apex * 4.0 * f * (1.0 - f), 0.0D);
                Vec3 flat = new Vec3(this.fleeTo.f_82479_ - this.fleeFrom.f_82479_, 0.0D,
                        this.fleeTo.f_82481_ - this.fleeFrom.f_82481_);
                if (flat.m_82556_() > 1e-4) {
                    // She faces along the horizontal line of flight; a near-vertical flight leaves
                    // her yaw unchanged.
                    float yaw = (float) (Mth.m_14136_(flat.f_82481_, flat.f_82479_) * 57.29577951308232D) - 90.0F;
                    this.m_146922_(yaw);
                    this.f_20883_ = yaw;
                    this.f_20885_ = yaw;
                }
                this.m_6034_(point.f_82479_, point.f_82480_, point.f_82481_);
            }
            // On a roof she lingers a little before vanishing.
            int vanishAt = FLEE_LEAP_AT + FLEE_LEAP_TICKS + (this.fleeRoof ? 14 : 2);
            // A roof landing on tick 26 gets its own dust and sound before the pause.
            if (this.fleeTicks == FLEE_LEAP_AT + FLEE_LEAP_TICKS && this.fleeRoof) {
                dustBurst(level, this.m_20182_(), 1.5D);
                this.m_5496_(SoundEvents.f_12435_, 2.0F, 0.6F);
            }
            if (this.fleeTicks >= vanishAt) {
                Vec3 c = this.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
                level.m_8767_(MIST_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 70, 1.6, 1.0, 1.6, 0.0);
                level.m_8767_(ParticleTypes.f_123763_, c.f_82479_, c.f_82480_, c.f_82481_, 30, 1.2, 0.8, 1.2, 0.08);
                level.m_8767_(ParticleTypes.f_123759_, c.f_82479_, c.f_82480_, c.f_82481_, 20, 1.0, 0.8, 1.0, 0.05);
                this.m_5496_(SoundEvents.f_12052_, 2.0F, 0.7F);
                this.m_142687_(Entity.RemovalReason.KILLED);
            }
        } else if (this.fleeTicks > FLEE_LEAP_AT && this.fleeTicks < FLEE_LEAP_AT + FLEE_LEAP_TICKS
                && this.f_19796_.m_188503_(2) == 0) {
            this.m_9236_().m_7106_(VENOM_DUST, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 0.0D, 0.0D, 0.0D);
        }
    }

    /** The spot she leaps to when fleeing. */
    public Vec3 fleeTo() { return this.fleeTo; }

    /** Whether the escape spot is a raised surface. */
    public boolean fleesToARoof() { return this.fleeRoof; }

    /**
     * Looks for a raised surface to escape to, preferring directions away from
     * the foe; without one she leaps up and away into the air.
     */
    private void findEscape(ServerLevel level) {
        LivingEntity foe = this.m_5448_();
        // The away direction is horizontal and points from the foe to her. Without a foe, or with
        // the foe on top of her, it falls back to the reverse of her facing.
        Vec3 away = foe == null
                ? facing().m_82548_()
                : new Vec3(this.m_20185_() - foe.m_20185_(), 0.0D, this.m_20189_() - foe.m_20189_());
        away = away.m_82556_() < 1e-4 ? facing().m_82548_() : away.m_82541_();
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        // The search covers 16 directions 22.5° apart starting from away, distances 4 to 16 in
        // steps of 2, and heights 12 down to 3 above her feet.
        for (int a = 0; a < 16; a++) {
            Vec3 dir = away.m_82524_((float) (a * 6.2831855F / 16.0));
            for (double d = 4.0D; d <= 16.0D; d += 2.0) {
                Vec3 column = this.m_20182_().m_82549_(dir.m_82490_(d));
                for (int dy = 12; dy >= 3; dy--) {
                    BlockPos feet = BlockPos.m_274561_(column.f_82479_, this.m_20186_() + dy, column.f_82481_);
                    BlockState below = level.m_8055_(feet.m_7495_());
                    // A candidate needs a block with a collision shape under the feet and no
                    // collision shape at the feet.
                    if (below.m_60812_(level, feet.m_7495_()).m_83281_()
                            || !level.m_8055_(feet).m_60812_(level, feet).m_83281_()) continue;
                    Vec3 spot = new Vec3(column.f_82479_, feet.m_123342_(), column.f_82481_);
                    // The spot is kept only if the m_45756_ check passes for her dimensions at
                    // that position; the first passing height is the highest in the column.
                    if (level.m_45756_(this, this.m_6095_().m_20585_(spot.f_82479_, spot.f_82480_, spot.f_82481_))) {
                        // Turning off the away line costs 2 per step of 22.5°, while distance
                        // costs 0.3 and height earns 0.3 per block. So a=0, d=4, dy=12 scores 1.2
                        // - 3.6 = -2.4, and one step off the same spot scores -0.4.
                        double score = Math.min(a, 16 - a) * 2.0 + d * 0.3 - dy * 0.3;
                        if (score < bestScore) { bestScore = score; best = spot; }
                        break;   // the highest free surface in this column
                    }
                }
            }
        }
        if (best != null) {
            this.fleeTo = best;
            this.fleeRoof = true;
        } else {
            // With no surface found she leaps 7 blocks away and 9 up; fleeRoof false gives the
            // higher apex and quicker vanish.
            this.fleeTo = this.m_20182_().m_82549_(away.m_82490_(7.0D))
                    .m_82520_(0.0D, 9.0D, 0.0D);
            this.fleeRoof = false;
        }
    }

    // ==================== Movement helpers ====================

    /** Turns the body toward a point at no more than {@code step} degrees a tick. */
    private void turnToward(Vec3 at, float step) {
        // The target direction is horizontal only, and points closer than about 0.01 leave her yaw
        // untouched.
        Vec3 to = new Vec3(at.f_82479_ - this.m_20185_(), 0.0D, at.f_82481_ - this.m_20189_());
        if (to.m_82556_() < 1e-4) return;
        float want = (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.29577951308232D) - 90.0F;
        // The yaw moves toward the wanted angle by at most step degrees, and body and head yaw are
        // set to match.
        float yaw = Mth.m_14148_(this.m_146908_(), want, step);
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /** A point on the far side of her from the foe. */
    private Vec3 awayFrom(LivingEntity foe) {
        // This mirrors the foe through her position in the horizontal plane. With her at (0, 0, 0)
        // and the foe at (3, y, 4), it returns (-3, 0, -4).
        return this.m_20182_().m_82549_(this.m_20182_().m_82546_(foe.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D));
    }

    /**
     * Steps forward at {@code speed} until within {@code stopGap} blocks of the
     * target's edge.
     */
    private void lunge(@Nullable LivingEntity target, double speed, double stopGap) {
        // Without a target she keeps stepping. With one, she stops once the edge-to-edge gap drops
        // below stopGap.
        if (target == null || this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5D >= stopGap) {
            stepForward(speed);
        } else {
            still();
        }
    }

    /** The reachable ground point on the way toward {@code to}. */
    private Vec3 groundedTowards(Vec3 to) {
        // Both ends are raised 1.5 before the openTowards probe, and the result is lowered by the
        // same amount back to foot level.
        return openTowards(this.m_20182_().m_82520_(0.0D, 1.5D, 0.0D), to.m_82520_(0.0D, 1.5D, 0.0D))
                .m_82492_(0.0D, 1.5D, 0.0D);
    }

    private void land() {
        // Snapping to the last arc tick puts her exactly at the arc's end even if the action ended
        // early.
        followArc(arcTicks() - 1);
        this.m_20242_(false);
        // Horizontal velocity is zeroed and vertical velocity kept, so she does not slide after
        // landing.
        this.m_20256_(this.m_20184_().m_82542_(0.0D, 1.0D, 0.0D));
    }

    /** The nearest floor under or around a point, or the point itself if none. */
    private Vec3 groundOr(Vec3 at) {
        // The scan uses her own height, not the point's, from 3 above down to 4 below. The first
        // level with a solid block below and empty space at the feet wins.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, this.m_20186_(), at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = this.m_9236_().m_8055_(feet.m_7495_());
            if (below.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()) continue;
            if (this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        // If no such level exists in the range, the point is used as given.
        return at;
    }

    private Vec3 sideways() {
        Vec3 f = facing();
        return new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
    }

    /** A sweeping strike in front of her plus the light arcs it draws. */
    private void rake(ServerLevel level, double reach, double halfAngle, float strength,
                      double push, double lift, boolean fromRight) {
        // The hit count only adds the impact sound; the swing sounds and light arcs play whether
        // or not anything was hit.
        int hit = strike(reach, halfAngle, strength, push, lift);
        this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.7F);
        this.m_5496_(SoundEvents.f_12435_, 1.6F, 0.6F);
        if (hit > 0) this.m_5496_(SoundEvents.f_12313_, 1.2F, 0.7F);
        Vec3 f = facing();
        Vec3 left = sideways();
        // The arc starts half-angle h off her facing, on the chosen side, and sweeps 2h. A 26°
        // charge rake draws a 52° arc, and the sign of the normal sets the sweep direction.
        Vec3 side = fromRight ? left.m_82548_() : left;
        double h = Math.toRadians(halfAngle);
        Vec3 center = this.m_20182_().m_82520_(0.0D, 1.6D, 0.0D).m_82549_(f.m_82490_(0.5D));
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_(side.m_82490_(Math.sin(h))).m_82520_(0.0D, 0.35D, 0.0D);
        Vec3 normal = new Vec3(0.0D, fromRight ? 1.0D : -1.0D, 0.0D);
        DivineLightEntity.arc(level, center, normal, start, 2.0 * h, reach * 0.85, 0.45F, TRAIL, 8);
        DivineLightEntity.arc(level, center.m_82520_(0.0D, -0.25D, 0.0D), normal, start, 2.0 * h,
                reach * 0.78, 0.3F, TRAIL, 7);
        // The hit particle sits 0.6 of the reach straight ahead of the arc's centre.
        Vec3 mid = center.m_82549_(f.m_82490_(reach * 0.6D));
        level.m_8767_(ParticleTypes.f_123766_, mid.f_82479_, mid.f_82480_, mid.f_82481_, 1, 0, 0, 0, 0);
    }

    /** Dust + crack + impact sounds at a point on the ground. */
    private void impact(ServerLevel level, Vec3 at, double size) {
        // Dust and cracks are placed at the nearest floor found by groundOr, so an impact point in
        // the air is brought down to the ground.
        Vec3 spot = groundOr(at);
        dustBurst(level, spot, size);
        groundCrack(level, spot, size);
        this.m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        this.m_5496_(SoundEvents.f_11913_, 0.9F, 0.8F);
    }

    // ==================== Damage & reactions ====================

    /**
     * Hits each foe at most once per tick, and clears the foe's remaining
     * invulnerability from an earlier hit of hers so consecutive hits land.
     */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        Integer at = this.struckAt.get(victim.m_20148_());
        // A foe already hurt by her on this tick is refused, so overlapping hits on one tick count
        // only once.
        if (at != null && at == this.f_19797_) return false;
        // The timer is reset only when it is above 10 and the foe's last recorded damage came from
        // her, so damage from other sources is left alone.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        boolean hurt = super.hurtFoe(victim, damage, away, push, lift);
        if (hurt) {
            // Only successful hits are recorded, so a blocked or refused hit does not start the
            // 8-tick spray gap.
            this.struckAt.put(victim.m_20148_(), this.f_19797_);
            // Pruning starts only once more than 32 foes are stored, and then drops entries older
            // than 40 ticks.
            if (this.struckAt.size() > 32) this.struckAt.entrySet().removeIf(e -> this.f_19797_ - e.getValue() > 40);
        }
        return hurt;
    }

    /**
     * Damage builds poise; at 70 she is knocked down if her action allows it.
     * Three blows within 30 ticks while idle may provoke a counter.
     */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds to poise and is stamped in recentBlows, even when it causes neither a
        // knockdown nor a counter.
        this.poise += amount;
        this.recentBlows.add(this.f_19797_);
        int action = getAction();
        // Hits of 25, 25 and 22 in quick succession reach 72 and knock her down, but only during
        // an action canBeKnockedDown allows.
        if (this.poise >= 70.0F && canBeKnockedDown(action)) {
            this.poise = 0.0F;
            // Gravity is restored in case the blow landed mid-arc, so she falls rather than
            // hanging in place.
            this.m_20242_(false);
            this.m_5496_(SoundEvents.f_12434_, 2.5F, 0.5F);
            start(KNOCKDOWN, KNOCKDOWN_TICKS);
            return;
        }
        // A counter needs her to be idle, three blows within 30 ticks, a last move other than
        // COUNTER and a living attacker; it then fires with a 60% chance.
        if (action == 0 && this.recentBlows.size() >= 3 && this.lastMove != COUNTER
                && source.m_7639_() instanceof LivingEntity) {
            LivingEntity attacker = (LivingEntity) source.m_7639_();
            if (isFoe(attacker) && this.f_19796_.m_188503_(100) < 60) {
                // Clearing the stamps means a second counter needs three fresh blows.
                this.recentBlows.clear();
                this.m_6710_(attacker);
                startMove(COUNTER);
            }
        }
    }

    /** The actions during which she can be knocked down. */
    private static boolean canBeKnockedDown(int action) {
        // Idle (0) counts. The excluded actions are INTRO, CHARGE, CHARGE_LEAP, COUNTER, SMASH,
        // JUMP_AIR, SPIN, KNOCKDOWN and FLEE.
        return switch (action) {
            case 0, CHARGE_SLAM, COMBO, THRUST, SMASH_TURN, SMASH_BACK, RISE, JUMP_CROUCH, JUMP_LAND,
                    DROP, FANG, SPRAY, NEEDLES, FANG_SWIPE -> true;
            default -> false;
        };
    }

    // ==================== Animation hooks ====================

    @Override
    public void m_8119_() {
        super.m_8119_();
        // stepLegs runs only when the level's f_46443_ flag is set, so gait values are updated on
        // that side alone.
        if (this.m_9236_().f_46443_) stepLegs();
    }

    private void stepLegs() {
        this.gaitCycleO = this.gaitCycle;
        this.gaitAmountO = this.gaitAmount;
        this.airBlendO = this.airBlend;

        // Movement is the horizontal change from the previous-tick position fields; turn is the
        // change in body yaw, wrapped and converted to radians.
        double dx = this.m_20185_() - this.f_19854_;
        double dz = this.m_20189_() - this.f_19856_;
        float moved = (float) Math.sqrt(dx * dx + dz * dz);
        float turn = Mth.m_14177_(this.f_20883_ - this.f_20884_) * 0.017453292F;

        if (moved > 0.01F) {
            double yaw = this.f_20883_ * 0.017453292F;
            // The movement is split into forward and right parts relative to her body yaw, and the
            // stride direction is negated from those.
            double forward = dx * -Math.sin(yaw) + dz * Math.cos(yaw);
            double right = dx * -Math.cos(yaw) + dz * -Math.sin(yaw);
            float mx = (float) -right;
            float mz = (float) -forward;
            float ml = Mth.m_14116_(mx * mx + mz * mz);
            // The stride direction moves halfway toward the new unit direction each tick, which
            // smooths sudden changes.
            this.gaitDirX += (mx / ml - this.gaitDirX) * 0.5F;
            this.gaitDirZ += (mz / ml - this.gaitDirZ) * 0.5F;
        }
        // Turning counts as travel, so legs step while turning on the spot: a 10° turn adds 0.1745
        // × 2.8 ≈ 0.49.
        float travel = moved + Math.abs(turn) * 2.8F;
        // gaitTurn follows the turn only while she is almost stationary, and eases back to 0 while
        // she walks.
        this.gaitTurn += ((moved > 0.02F ? 0.0F : turn) - this.gaitTurn) * 0.5F;
        // The wanted stride amount saturates at 1 once travel reaches 1/6 of a block per tick.
        float want = Mth.m_14036_(travel * 6.0F, 0.0F, 1.0F);
        // The stride amount rises quickly, closing half the gap per tick, but settles slowly at a
        // fifth per tick, so legs do not freeze abruptly.
        this.gaitAmount += (want - this.gaitAmount) * (want > this.gaitAmount ? 0.5F : 0.2F);
        // The cycle advances with travel, capped at 1.2 / 1.15 ≈ 1.04 per tick.
        this.gaitCycle += Math.min(travel, 1.2F) / 1.15F;

        boolean grounded = this.m_20096_() || this.m_20159_();
        // airBlend eases 35% per tick toward 1 when she is neither on the ground nor passing the
        // m_20159_ check, and toward 0 otherwise.
        this.airBlend += ((grounded ? 0.0F : 1.0F) - this.airBlend) * 0.35F;
    }

    /**
     * The getters blend the previous and current tick's values by partialTick.
     */
    public float gaitCycle(float partialTick) { return Mth.m_14179_(partialTick, this.gaitCycleO, this.gaitCycle); }
    public float gaitAmount(float partialTick) { return Mth.m_14179_(partialTick, this.gaitAmountO, this.gaitAmount); }
    public float gaitDirX() { return this.gaitDirX; }
    public float gaitDirZ() { return this.gaitDirZ; }
    public float gaitTurn() { return this.gaitTurn; }
    public float airBlend(float partialTick) { return Mth.m_14179_(partialTick, this.airBlendO, this.airBlend); }

    // ==================== Behavior ====================

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12432_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12434_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12432_; }
    /**
     * The pitch varies randomly between 0.6 and 0.7.
     */
    @Override public float m_6100_() { return 0.6F + this.f_19796_.m_188501_() * 0.1F; }
    @Override protected float m_6121_() { return 2.0F; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12435_, 0.8F, 0.6F);
    }
    @Override public int m_8100_() { return 160; }

    /** Removes every needle she fired when she is removed. */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // On a ServerLevel, every needle within 64 of her bounding box that reports her as owner
        // is discarded before the base removal runs.
        if (this.m_9236_() instanceof ServerLevel level) {
            for (SecondSisterNeedleEntity needle : level.m_6443_(SecondSisterNeedleEntity.class,
                    this.m_20191_().m_82400_(64.0), n -> n.ownedBy(this))) {
                needle.m_146870_();
            }
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the intro flag is persisted here; the remaining combat and flight state starts
        // fresh after a reload.
        tag.m_128379_("IntroPending", this.introPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.introPending = tag.m_128471_("IntroPending");
    }
}
