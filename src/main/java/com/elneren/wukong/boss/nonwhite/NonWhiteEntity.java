/*
 * Runs a two-form melee boss entirely on the server as a chain of timed actions. chooseMove draws
 * a weighted move from the edge-to-edge gap and the current form, and startMove sets it up.
 * whileActing then runs movement, effects and hits on each tick of the action, and finishAction
 * either starts the next stage of the chain or rests. While the ice guard is up, m_6469_ sends
 * hits into the guard instead of health. Breaking the guard leads through GUARD_BREAK and SPLIT
 * into poison form, and guardReturn counts down until checkPhases starts REJOIN. The guard, its
 * countdown and the one-time half-health retreat are saved with the entity.
 */
package com.elneren.wukong.boss.nonwhite;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Non-White boss. In ice form he fights behind a frost guard; wearing the guard
 * down breaks it and turns him into poison form until the guard returns. Below
 * half health he retreats once and meditates, restoring his guard.
 */
public class NonWhiteEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.0F;
    public static final float HEIGHT = 2.65F;

    // forms
    public static final int ICE = 0;
    /**
     * Values handed to setForm; isPoison, guardUp and updateGuardBar compare getForm against
     * these.
     */
    public static final int POISON = 1;

    // actions
    public static final int SLASH_COMBO = 1; // melee chain ending in a dash
    public static final int ROLL_IN = 2;     // skate run
    public static final int ROLL_LEAP = 3;   // roll airborne
    public static final int ROLL_LAND = 4;
    public static final int ROLL_DASH = 5;   // slide beam
    public static final int ROLL_END = 6;
    public static final int STAB_FOUR = 7;   // four lunging thrusts
    public static final int ICE_RUN = 8;     // run-in before the slam
    public static final int ICE_SLAM = 9;    // slam + icicle row
    public static final int BLOCK = 10;      // guard hit stance
    public static final int GUARD_BREAK = 11;
    public static final int SPLIT = 12;      // becomes poison
    public static final int REJOIN = 13;     // guard restored, back to ice
    public static final int RETREAT_CROUCH = 14;
    public static final int RETREAT_LEAP = 15;
    public static final int MEDITATE = 16;
    public static final int RISE = 17;
    public static final int P_SLASH = 18;    // poison slash combo
    public static final int DJ_DASH = 19;    // poison double-jump
    public static final int DJ_LEAP = 20;
    public static final int DJ_LAND = 21;
    public static final int DART_FLIP = 22;
    public static final int DART_HANG = 23;
    public static final int DART_FALL = 24;
    public static final int DART_LAND = 25;
    public static final int TWIN_COMBO = 26;
    public static final int STAGGER = 27;
    /**
     * Sizes LENGTH, so every action id passed to start must be below it. ICE_TRIPLE lies outside
     * this range and never indexes LENGTH, because startMove turns it into ICE_RUN.
     */
    public static final int ACTION_COUNT = 28;
    // move id only: three ice slams in a row after the run-in
    public static final int ICE_TRIPLE = 100;

    /**
     * Indexed by action id. Slot 0 is left at zero because 0 is the idle action: startMove refuses
     * unless getAction() is 0, and wearGuard only blocks from 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        // Long enough for the whole combo timeline: the dash wind-up runs 44 to 48, the dash runs
        // 49 to 53, and the remaining ticks are recovery.
        LENGTH[SLASH_COMBO] = 64;
        LENGTH[ROLL_IN] = 16;
        LENGTH[ROLL_LEAP] = 12;
        LENGTH[ROLL_LAND] = 12;
        LENGTH[ROLL_DASH] = 6;
        LENGTH[ROLL_END] = 20;
        // The fourth stab window runs from 59 to 77, so 80 leaves a short tail after it.
        LENGTH[STAB_FOUR] = 80;
        LENGTH[ICE_RUN] = 14;
        // The slam lands at tick 8 (SLAM_AT), and a final sound cue plays at 20.
        LENGTH[ICE_SLAM] = 30;
        LENGTH[BLOCK] = 10;
        LENGTH[GUARD_BREAK] = 30;
        LENGTH[SPLIT] = 24;
        LENGTH[REJOIN] = 26;
        LENGTH[RETREAT_CROUCH] = 8;
        LENGTH[RETREAT_LEAP] = 14;
        // An upper bound only: whileActing ends the meditation at 138, or from tick 30 on once the
        // foe is close.
        LENGTH[MEDITATE] = 140;
        LENGTH[RISE] = 22;
        // Must exceed SPIT_AT (46), or the spit at the end of the poison combo would never fire.
        LENGTH[P_SLASH] = 62;
        LENGTH[DJ_DASH] = 8;
        LENGTH[DJ_LEAP] = 10;
        LENGTH[DJ_LAND] = 16;
        LENGTH[DART_FLIP] = 12;
        LENGTH[DART_HANG] = 12;
        LENGTH[DART_FALL] = 6;
        LENGTH[DART_LAND] = 12;
        // The crossing finisher lands at TWIN_TICKS[4] = 34, and the rest is recovery.
        LENGTH[TWIN_COMBO] = 54;
        // Must exceed GETUP_DART (20) so that the poison-form dart answer is reached.
        LENGTH[STAGGER] = 28;
    }

    // hit ticks within the combos
    public static final int[] SLASH_TICKS = {8, 16, 24, 38, 49};
    /**
     * Used for both halves of the dash: the standing aim takes SLASH_DASH ticks before
     * SLASH_TICKS[4], and the moving dash takes SLASH_DASH ticks from it. So SLASH_TICKS[4] marks
     * the dash start, not a slash.
     */
    public static final int SLASH_DASH = 5;
    /**
     * The spin fills ticks 28 to 37 and ends one tick before the wide sweep at SLASH_TICKS[3] =
     * 38.
     */
    public static final int SPIN_FROM = 28;
    /**
     * slashCombo turns 360 / SPIN_TICKS = 36 degrees per tick, so the spin always makes exactly
     * one full turn.
     */
    public static final int SPIN_TICKS = 10;
    /**
     * Each thrust owns a window that opens 10 ticks before its hit and lasts 19 ticks: 2 to 20, 21
     * to 39, 40 to 58 and 59 to 77. The windows touch without overlapping.
     */
    public static final int[] STAB_TICKS = {12, 31, 50, 69};
    public static final int SLAM_AT = 8;
    /**
     * The first three entries are slashes and the fourth is the mist-flinging spin.
     */
    public static final int[] P_SLASH_TICKS = {8, 14, 22, 30};
    /**
     * The spit comes well after the spin at 30, with a sound cue eight ticks earlier at 38.
     */
    public static final int SPIT_AT = 46;
    /**
     * The first four entries are alternating slashes and the fifth is the crossing double cut.
     */
    public static final int[] TWIN_TICKS = {6, 11, 16, 22, 34};
    /**
     * Tick within DART_HANG on which the five-dart fan is thrown.
     */
    public static final int THROW_AT = 5;
    /**
     * Tick within SPLIT on which the form actually flips to poison. Before it he is still ice with
     * an empty guard.
     */
    public static final int SPLIT_AT = 10;
    /**
     * Tick within REJOIN on which restoreGuard runs. Before it he is still in poison form.
     */
    public static final int REJOIN_AT = 14;
    /**
     * Tick within STAGGER on which poison form answers with a single dart.
     */
    public static final int GETUP_DART = 20;

    public static final int[] ICE_MOVES = {SLASH_COMBO, ROLL_IN, STAB_FOUR, ICE_RUN, ICE_TRIPLE};
    public static final int[] POISON_MOVES = {P_SLASH, DJ_DASH, DART_FLIP, TWIN_COMBO};

    /**
     * Colour values passed to the DivineLightEntity effects. slash also compares its colour
     * argument with VENOM to choose mist over frost particles.
     */
    public static final int FROST = 11066623;
    public static final int VENOM = 7139402;

    public static final DustParticleOptions FROST_DUST =
            new DustParticleOptions(new Vector3f(0.7F, 0.88F, 1.0F), 1.2F);
    public static final DustParticleOptions VENOM_DUST =
            new DustParticleOptions(new Vector3f(0.36F, 0.95F, 0.22F), 1.3F);

    /**
     * Block state used for the block-crack particles in wearGuard, breakGuard and frostBurst.
     */
    private static final BlockState ICE_BLOCK = Blocks.f_50354_.m_49966_();

    /**
     * A second bar beside the base class bar. updateGuardBar sets its fill to guard over the
     * configured cap, and it is shown only in ice form, with guard above zero, while m_6084_
     * holds.
     */
    private final ServerBossEvent guardBar = new ServerBossEvent(
            Component.m_237115_("bar.wukong.non_white.guard"),
            BossEvent.BossBarColor.WHITE, BossEvent.BossBarOverlay.NOTCHED_6);

    /** Frost-guard integrity. */
    private float guard;
    /** Ticks until the poison guard gathers and he turns back to ice. */
    private int guardReturn;
    /**
     * False until the first server tick pushes the current guard into the bar. Loading resets it
     * so that a restored guard value is shown.
     */
    private boolean guardInit;
    /**
     * chooseMove drops the pool entry equal to this, so the same move id cannot be picked twice in
     * a row. ICE_RUN and ICE_TRIPLE count as different ids. The starting value -1 excludes
     * nothing.
     */
    private int lastMove = -1;
    /**
     * Raised by startMove and reset by breather once it reaches 3, which earns the longer rest.
     */
    private int movesSinceBreather;
    /** Accrued stagger pressure. */
    private float poise;
    /**
     * Set once the greeting line has been said, so it is said only once per entity instance.
     */
    private boolean greeted;
    /** One-shot 50% retreat. */
    private boolean retreated;
    /**
     * Slams still owed by the current run-in: 1 for ICE_RUN, 3 for ICE_TRIPLE. Each ICE_SLAM
     * finish decrements it.
     */
    private int slamsLeft;
    /**
     * Jumps still owed in the poison double jump. startMove sets 2 and each DJ_LAND finish
     * decrements it.
     */
    private int dashJumpsLeft;
    /** Leaps remaining in the retreat sequence. */
    private int leapsLeft;
    /**
     * Start point of the current dash, kept so that the trail beam can be drawn from it when the
     * dash ends.
     */
    private Vec3 dashFrom = Vec3.f_82478_;
    /**
     * Horizontal distance per tick for the current dash: the planned distance divided by the dash
     * length.
     */
    private double dashSpeed;

    /**
     * The starting guard comes from NonWhiteConfig rather than a constant, matching restoreGuard
     * and the load fallback.
     */
    public NonWhiteEntity(EntityType<? extends NonWhiteEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        m_274367_(1.0F);
        f_21364_ = 120;
        guard = NonWhiteConfig.guard();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 340.0D)
                .m_22268_(Attributes.f_22281_, 15.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22282_, 0.4D);
    }

    @Override protected double configuredHealth() { return NonWhiteConfig.health(); }
    @Override protected double configuredDamage() { return NonWhiteConfig.damage(); }
    @Override protected double keepDistance() { return 2.4D; }
    @Override protected double runSpeed() { return 1.5D; }

    public boolean isPoison() { return getForm() == POISON; }
    /** Exposed for the HUD. */
    public float getGuard() { return guard; }
    /**
     * Poison form never counts as guarded, whatever the guard value, so m_6469_ passes every hit
     * to the base class while he is poisoned.
     */
    public boolean guardUp() { return getForm() == ICE && guard > 0.0F; }
    public int guardReturnsIn() { return guardReturn; }

    /**
     * The three retreat actions. Besides what the base class does with them, m_6469_ skips the
     * guard path during them and hands the hit straight to super.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == RETREAT_CROUCH || action == RETREAT_LEAP
                || action == MEDITATE;
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains by 0.4 per call. For example, a full 50 needs 125 calls to empty, so hits
        // in quick succession add up.
        poise = Math.max(0.0F, poise - 0.4F);
        int action = getAction();
        // The refill wait is frozen during GUARD_BREAK and SPLIT, so it starts counting only after
        // the transformation has played. The form also only turns poison at SPLIT_AT.
        if (isPoison() && action != GUARD_BREAK && action != SPLIT && guardReturn > 0) guardReturn--;
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Fires once, when health falls to half the maximum or below. With a maximum of 340 that
        // is 170. It is checked before the guard return, so the retreat wins if both are due, and
        // MEDITATE then restores the guard itself.
        if (!retreated && this.m_21223_() <= this.m_21233_() * 0.5F) {
            retreated = true;
            // Bit 1 of phasesDone marks the retreat. skipRetreat and allowRetreat set and clear
            // the same bit.
            phasesDone |= 1;
            faceFoe(target);
            leapsLeft = 2;
            start(RETREAT_CROUCH, LENGTH[RETREAT_CROUCH]);
            this.m_5496_(SoundEvents.f_12549_, 1.6F, 0.7F);
            return true;
        }
        // The poison wait has run out: REJOIN returns him to ice. Returning true reports that a
        // phase action took over.
        if (isPoison() && guardReturn <= 0) {
            faceFoe(target);
            start(REJOIN, LENGTH[REJOIN]);
            return true;
        }
        return false;
    }

    // ---- authored move selection ----

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Weights depend on form and gap band. For example, ice at gap 2 gives SLASH 4, STAB 2,
        // RUN 2 and TRIPLE 1 (total 9). If SLASH_COMBO was the last move it is removed, leaving a
        // total of 5.
        double gap = gapTo(target);
        List<int[]> pool = new ArrayList<>();
        if (!isPoison()) {
            if (gap < 3.0) {
                add(pool, SLASH_COMBO, 4);
                add(pool, STAB_FOUR, 2);
                add(pool, ICE_RUN, 2);
                add(pool, ICE_TRIPLE, 1);
            } else if (gap < 9.0) {
                add(pool, ROLL_IN, 3);
                add(pool, STAB_FOUR, 3);
                add(pool, ICE_RUN, 3);
                add(pool, ICE_TRIPLE, 2);
                // sometimes just walk in — don't let him camp at weapons range
                if (this.f_19796_.m_188503_(5) == 0) pool.clear();
            } else {
                add(pool, ICE_RUN, 3);
                // A weight of 0 at gaps of 12 or more is pruned by the removeIf below, leaving
                // ICE_RUN alone.
                add(pool, ROLL_IN, gap < 12.0 ? 2 : 0);
            }
        } else {
            if (gap < 3.0) {
                add(pool, P_SLASH, 3);
                add(pool, TWIN_COMBO, 3);
                add(pool, DART_FLIP, 2);
                add(pool, DJ_DASH, 1);
            } else if (gap < 9.0) {
                add(pool, DJ_DASH, 3);
                add(pool, DART_FLIP, 3);
                add(pool, P_SLASH, gap < 4.5 ? 2 : 0);
            } else {
                add(pool, DJ_DASH, 3);
                add(pool, DART_FLIP, gap < 14.0 ? 2 : 0);
            }
        }
        // One pass removes both the repeat of the last move and any entry weighted 0.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] entry : pool) total += entry[1];
        // Also covers a pool where the only entry was the last move.
        if (total == 0) return false;

        // Walks the entries and subtracts each weight from the roll. With STAB 2, RUN 2, TRIPLE 1
        // and a roll of 3: 3 becomes 1 after STAB, then -1 after RUN, so ICE_RUN starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] entry : pool) {
            roll -= entry[1];
            if (roll < 0) return startMove(entry[0]);
        }
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[]{action, weight});
    }

    /**
     * Also reachable from outside chooseMove. It refuses unless he is idle on a server level, and
     * it records lastMove and counts toward the next breather before any action starts.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        aimDash(target);
        switch (move) {
            // A move id only: it runs the same ICE_RUN, but owes three slams that the ICE_SLAM
            // finishes count down.
            case ICE_TRIPLE -> {
                slamsLeft = 3;
                start(ICE_RUN, LENGTH[ICE_RUN]);
            }
            // Two dash-and-leap cycles. DJ_LAND consumes the count and re-aims between them.
            case DJ_DASH -> {
                dashJumpsLeft = 2;
                start(DJ_DASH, LENGTH[DJ_DASH]);
            }
            case DART_FLIP -> {
                // Aims 4 blocks straight behind him. openTowards is asked along a line one block
                // up and the result is shifted back down.
                Vec3 back = facing().m_82490_(-4.0);
                Vec3 land = openTowards(m_20182_().m_82520_(0, 1, 0), m_20182_().m_82549_(back).m_82520_(0, 1, 0))
                        .m_82492_(0, 1, 0);
                start(DART_FLIP, LENGTH[DART_FLIP]);
                // The arc peaks 2.6 above the landing spot, where DART_HANG hovers. If no ground
                // is found, DART_HANG's finish drops the same 2.6.
                beginArc(land.m_82520_(0, 2.6, 0), 1.2, LENGTH[DART_FLIP] - 1);
                this.m_5496_(SoundEvents.f_12317_, 1.2F, 1.4F);
            }
            // Plain ICE_RUN owes one slam, set here so that a value left over from an earlier
            // ICE_TRIPLE cannot carry over.
            case ICE_RUN -> {
                slamsLeft = 1;
                start(ICE_RUN, LENGTH[ICE_RUN]);
            }
            // Any other move must be a valid action id below ACTION_COUNT, since it indexes LENGTH
            // directly.
            default -> start(move, LENGTH[move]);
        }
        return true;
    }

    /** Delays the next move by at least the given ticks. */
    public void holdMoves(int ticks) {
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Skips straight to the poison form with an empty guard. */
    public void becomePoison() {
        guard = 0.0F;
        guardReturn = NonWhiteConfig.guardReturnTicks();
        setForm(POISON);
        updateGuardBar();
    }

    /** Ends the guard refill wait now. */
    public void hurryGuard() {
        guardReturn = 0;
    }

    /** Marks the 50% retreat as done. */
    public void skipRetreat() {
        retreated = true;
        phasesDone |= 1;
    }

    /** Current stage timer. */
    public int stageTimeForTests() { return stageTime; }

    /** Re-arms the 50% retreat. */
    public void allowRetreat() { retreated = false; phasesDone &= ~1; }

    /** Full guard and ice form again. */
    public void restoreForFilm() {
        guard = NonWhiteConfig.guard();
        guardReturn = 0;
        setForm(ICE);
        updateGuardBar();
    }

    /**
     * Rest after a finished move. Every third move counted by startMove gets a fixed longer rest:
     * 30 ticks in ice, 22 in poison.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(isPoison() ? 22 : 30);
        } else {
            // Otherwise a shorter rest: a base of 12 in ice or 6 in poison, plus a random extra.
            rest(isPoison() ? 6 + this.f_19796_.m_188503_(8) : 12 + this.f_19796_.m_188503_(10));
        }
    }

    // ---- while-acting: movement, telegraph particles, and damage timing ----

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Runs on every tick t of the current action. target can be null, so branches fall back to
        // defaults such as a gap of 9 or 0.
        switch (action) {
            case SLASH_COMBO -> slashCombo(level, target, t);
            case ROLL_IN -> {
                // Skates along dashDirection for ticks 0 to 11, then stands and strikes at 13.
                if (t < 12) {
                    double gap = target == null ? 9 : gapTo(target);
                    // Stops moving once within 1.6 of the target, so the skate does not push into
                    // it.
                    double speed = gap > 1.6 ? 0.45 : 0;
                    m_20334_(dashDirection.f_82479_ * speed, m_20184_().f_82480_, dashDirection.f_82481_ * speed);
                    this.f_19812_ = true;
                    if (t % 3 == 0) {
                        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                                2, 0.3, 0.05, 0.3, 0.01);
                        groundCrack(level, m_20182_(), 0.3);
                    }
                    if (t == 0) this.m_5496_(SoundEvents.f_12317_, 1.2F, 0.6F);
                } else {
                    still();
                    // Re-faces one tick before the sweep, so the sweep hits where the foe is now.
                    if (t == 12) faceFoe(target);
                    if (t == 13) {
                        // The half-angle of 95 makes the sweep slightly wider than a half circle.
                        strike(3.1, 95, 0.7F, 0.3, 0.2);
                        Vec3 f = facing();
                        // The facing turned 90 degrees in the horizontal plane, used as the arc's
                        // starting side.
                        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
                        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 0.35, 0), new Vec3(0, -1, 0),
                                side.m_82549_(f.m_82490_(0.2)), Math.toRadians(190), 2.6, 0.4F, FROST, 7);
                        this.m_5496_(SoundEvents.f_12317_, 1.6F, 0.9F);
                    }
                }
            }
            case ROLL_LEAP -> {
                followArc(t);
                faceFoe(target);
                if (t % 2 == 0) level.m_8767_(FROST_DUST, m_20185_(), m_20186_() + 1.4, m_20189_(), 3, 0.4, 0.4, 0.4, 0.0);
            }
            case ROLL_LAND -> {
                still();
                if (t >= 4) faceFoe(target);
                if (t == 6) {
                    Vec3 blade = bodyPoint(0.8, 0.9, -0.4);
                    DivineLightEntity.star(level, blade, facing(), 1.2, FROST, 6);
                    this.m_5496_(SoundEvents.f_144243_, 1.6F, 1.4F);
                }
            }
            // Moves dashSpeed per tick. The vertical speed is clamped to zero or below, so the
            // dash never lifts him.
            case ROLL_DASH -> {
                Vec3 before = m_20182_();
                m_20334_(dashDirection.f_82479_ * dashSpeed,
                        Math.min(0, m_20184_().f_82480_), dashDirection.f_82481_ * dashSpeed);
                this.f_19812_ = true;
                Vec3 waist = before.m_82520_(0, 1.3, 0);
                // The hit line runs from 0.5 behind to dashSpeed + 1.6 ahead, covering this tick's
                // travel plus reach. At 1.5 per tick it ends 3.1 ahead of the waist.
                strikeLine(waist.m_82546_(dashDirection.m_82490_(0.5)),
                        waist.m_82549_(dashDirection.m_82490_(dashSpeed + 1.6)), 1.8, 1.1F, 0.6);
                level.m_8767_(FROST_DUST, waist.f_82479_, waist.f_82480_, waist.f_82481_, 6, 0.4, 0.4, 0.4, 0.0);
                level.m_8767_(ParticleTypes.f_175821_, before.f_82479_, before.f_82480_ + 0.4, before.f_82481_,
                        3, 0.2, 0.2, 0.2, 0.02);
                if (t == 0) this.m_5496_(SoundEvents.f_12317_, 2.0F, 1.2F);
            }
            case ROLL_END -> still();
            case STAB_FOUR -> stabs(level, target, t);
            // Re-aims every tick, so the run curves after a moving target. Whether the run is cut
            // short or times out at 14 ticks, finishAction starts ICE_SLAM.
            case ICE_RUN -> {
                double gap = target == null ? 0 : gapTo(target);
                if (target != null) {
                    aimDash(target);
                    faceTowards(m_20182_().m_82549_(dashDirection));
                }
                // Gap at or under 2.6 counts as in slam range. A null target gives a gap of 0,
                // which also ends the run at once.
                if (gap <= 2.6) {
                    still();
                    // close enough: end the run
                    actionTicks = 1;
                } else {
                    m_20334_(dashDirection.f_82479_ * 0.48, m_20184_().f_82480_,
                            dashDirection.f_82481_ * 0.48);
                    this.f_19812_ = true;
                    if (t % 3 == 0) {
                        level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                                2, 0.3, 0.1, 0.3, 0.01);
                    }
                }
                if (t == 0) this.m_5496_(SoundEvents.f_12317_, 1.0F, 0.5F);
            }
            case ICE_SLAM -> iceSlam(level, target, t);
            case BLOCK -> still();
            // Staggers back for the first 7 ticks by stepping forward with a negative value.
            case GUARD_BREAK -> {
                if (t < 7) stepForward(-0.16); else still();
                if (t == 12) this.m_5496_(SoundEvents.f_12579_, 1.4F, 0.6F);
            }
            // Guard is already 0 here, but the form flips only at SPLIT_AT. Until then isPoison is
            // false, so hurtFoe still applies frost.
            case SPLIT -> {
                still();
                faceFoe(target);
                if (t == SPLIT_AT) {
                    setForm(POISON);
                    Vec3 palms = bodyPoint(0, 1.3, 0.6);
                    DivineLightEntity.burst(level, palms, new Vec3(0, 1, 0), 2.2, VENOM, 0.3F, 9);
                    level.m_8767_(VENOM_DUST, palms.f_82479_, palms.f_82480_, palms.f_82481_, 30, 0.6, 0.6, 0.6, 0.0);
                    level.m_8767_(ParticleTypes.f_123763_, palms.f_82479_, palms.f_82480_, palms.f_82481_,
                            14, 0.5, 0.3, 0.5, 0.03);
                    this.m_5496_(SoundEvents.f_11672_, 1.6F, 0.6F);
                    this.m_5496_(SoundEvents.f_11772_, 1.2F, 0.8F);
                }
                if (t == 13) this.m_5496_(SoundEvents.f_12549_, 1.6F, 0.75F);
                // Mist starts only after the flip, every third tick.
                if (t > SPLIT_AT && t % 3 == 0) poisonMist(level, 4);
            }
            // Glow gathers on even ticks before REJOIN_AT. The guard and ice form come back only
            // at REJOIN_AT, so earlier hits still land on health.
            case REJOIN -> {
                still();
                faceFoe(target);
                if (t < REJOIN_AT && t % 2 == 0) {
                    Vec3 palms = bodyPoint(0, 1.3, 0.6);
                    level.m_8767_(ParticleTypes.f_175821_, palms.f_82479_, palms.f_82480_, palms.f_82481_,
                            4, 0.8, 0.8, 0.8, 0.0);
                }
                if (t == REJOIN_AT) restoreGuard(level);
            }
            case RETREAT_CROUCH -> {
                still();
                if (t == 4) dustBurst(level, m_20182_(), 1.0);
            }
            case RETREAT_LEAP -> {
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 1, m_20189_(),
                            2, 0.3, 0.3, 0.3, 0.01);
                }
            }
            // The guard comes back on the first tick, so he is already guarded again while
            // meditating.
            case MEDITATE -> {
                still();
                if (t == 0) restoreGuard(level);
                if (t % 6 == 0) {
                    level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1, m_20189_(),
                            3, 0.9, 0.6, 0.9, 0.0);
                }
                // ends early once the foe comes close
                boolean closing = target == null || m_20270_(target) < 7.0;
                // Ends after 30 ticks once the foe is within 7 blocks or missing, and otherwise
                // two ticks before LENGTH runs out.
                if ((t >= 30 && closing) || t >= LENGTH[MEDITATE] - 2) actionTicks = 1;
            }
            case RISE -> {
                still();
                faceFoe(target);
                if (t == 8) this.m_5496_(SoundEvents.f_12549_, 1.6F, 0.65F);
                if (t == 14) {
                    Vec3 spear = bodyPoint(-0.6, 2.2, 0.5);
                    DivineLightEntity.star(level, spear, facing(), 1.4, FROST, 6);
                    this.m_5496_(SoundEvents.f_144243_, 1.6F, 1.2F);
                }
            }
            case P_SLASH -> poisonSlash(level, target, t);
            // Like ICE_RUN, but stops farther out, at 4.5, because the leap that follows closes
            // the rest of the distance.
            case DJ_DASH -> {
                double gap = target == null ? 0 : gapTo(target);
                if (target != null) {
                    aimDash(target);
                    faceTowards(m_20182_().m_82549_(dashDirection));
                }
                // A null target gives a gap of 0, ending the dash at once and going straight into
                // the leap.
                if (gap <= 4.5) {
                    still();
                    actionTicks = 1;
                } else {
                    m_20334_(dashDirection.f_82479_ * 0.55, m_20184_().f_82480_,
                            dashDirection.f_82481_ * 0.55);
                    this.f_19812_ = true;
                    level.m_8767_(VENOM_DUST, m_20185_(), m_20186_() + 0.6, m_20189_(),
                            2, 0.3, 0.3, 0.3, 0.0);
                }
                if (t == 0) this.m_5496_(SoundEvents.f_12317_, 1.0F, 1.5F);
            }
            case DJ_LEAP -> {
                followArc(t);
                faceFoe(target);
                if (t % 2 == 0) level.m_8767_(VENOM_DUST, m_20185_(), m_20186_() + 1.4, m_20189_(), 3, 0.4, 0.4, 0.4, 0.0);
            }
            case DJ_LAND -> still();
            case DART_FLIP -> {
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(VENOM_DUST, m_20185_(), m_20186_() + 1.2, m_20189_(), 2, 0.3, 0.3, 0.3, 0.0);
                }
            }
            // Holds in the air at the top of the flip, tracking the foe until the throw.
            case DART_HANG -> {
                hover();
                faceFoe(target);
                if (t == 1) this.m_5496_(SoundEvents.f_12549_, 1.2F, 0.9F);
                // Five darts across 18 degrees either side, ending up at -18, -9, 0, 9 and 18.
                if (t == THROW_AT) throwDarts(level, target, 5, 18);
            }
            case DART_FALL -> followArc(t);
            case DART_LAND -> still();
            case TWIN_COMBO -> twinCombo(level, target, t);
            // The first 7 ticks knock him back. The rest is a standing recovery.
            case STAGGER -> {
                if (t < 7) stepForward(-0.2); else still();
                // in poison form he answers the flinch with a dart
                if (isPoison() && t == GETUP_DART) {
                    faceFoe(target);
                    throwDarts(level, target, 1, 0);
                }
            }
            default -> still();
        }
    }

    // ---- finishers and transitions ----

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's time runs out and decides what follows. Multi-stage moves chain
        // here: the roll goes IN, LEAP, LAND, DASH, END; darts go FLIP, HANG, FALL, LAND; the
        // retreat goes CROUCH, LEAP, MEDITATE, RISE; a broken guard goes GUARD_BREAK then SPLIT.
        switch (action) {
            // the skate run ends in the roll leap
            case ROLL_IN -> {
                // Ground under the chosen spot if there is any, or the raw spot otherwise.
                Vec3 land = landingNear(target, 0.9);
                Vec3 ground = groundAt(land);
                Vec3 landing = ground == null ? land : ground;
                start(ROLL_LEAP, LENGTH[ROLL_LEAP]);
                // The arc target is passed through openTowards one block up, then lowered again.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                        landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 2.4, LENGTH[ROLL_LEAP] - 1);
                dustBurst(level, m_20182_(), 0.8);
                this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F);
            }
            case ROLL_LEAP -> {
                // Snaps to the arc's last point before the landing hit, so the impact is placed at
                // the planned spot.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 spot = bodyPoint(0, 0, 1.1);
                strikeAround(spot, 2.3, 1.0F, 0.5, 0.3);
                dustBurst(level, spot, 1.2);
                frostBurst(level, spot, 1.6);
                this.m_5496_(SoundEvents.f_12316_, 1.6F, 0.7F);
                this.m_5496_(SoundEvents.f_11983_, 0.9F, 1.4F);
                start(ROLL_LAND, LENGTH[ROLL_LAND]);
            }
            case ROLL_LAND -> {
                aimDash(target);
                faceTowards(m_20182_().m_82549_(dashDirection));
                dashFrom = m_20182_();
                // Planned distance: through the foe plus 2.4, bounded between 4 and 9, or 6 with
                // no target.
                double through = target == null ? 6 : Mth.m_14008_(m_20270_(target) + 2.4, 4, 9);
                // Spreads the planned distance over ROLL_DASH's 6 ticks. For example, 6 with no
                // target gives 1.0 per tick.
                dashSpeed = through / LENGTH[ROLL_DASH];
                start(ROLL_DASH, LENGTH[ROLL_DASH]);
            }
            // Stops horizontal motion at once so the dash does not slide on after its last tick.
            case ROLL_DASH -> {
                m_20334_(0, m_20184_().f_82480_, 0);
                Vec3 a = dashFrom.m_82520_(0, 1.3, 0);
                Vec3 b = m_20182_().m_82520_(0, 1.3, 0);
                // Drawn at waist height from dashFrom to where the dash ended, tracing its actual
                // path, which is shorter if a wall stopped it early.
                DivineLightEntity.beam(level, a, b, FROST, 0.1F, 7);
                Vec3 f = facing();
                Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
                DivineLightEntity.arc(level, b.m_82546_(f.m_82490_(1.2)), new Vec3(0, 1, 0),
                        side.m_82548_().m_82549_(f.m_82490_(-0.4)),
                        Math.toRadians(170), 2.6, 0.5F, FROST, 8);
                this.m_5496_(SoundEvents.f_12313_, 1.6F, 1.1F);
                start(ROLL_END, LENGTH[ROLL_END]);
            }
            // The last stage of the roll chain and of the dart chain both end in the normal rest.
            case ROLL_END, DART_LAND -> breather();
            case ICE_SLAM -> {
                // A count of 1 from ICE_RUN gives one slam. A count of 3 from ICE_TRIPLE gives
                // three, re-facing before each.
                if (--slamsLeft > 0) {
                    faceFoe(target);
                    start(ICE_SLAM, LENGTH[ICE_SLAM]);
                } else breather();
            }
            // Always followed by a slam, whether the run reached range or timed out.
            case ICE_RUN -> {
                faceFoe(target);
                start(ICE_SLAM, LENGTH[ICE_SLAM]);
            }
            case STAB_FOUR, P_SLASH, TWIN_COMBO -> breather();
            case DJ_DASH -> {
                Vec3 land = landingNear(target, 0.7);
                Vec3 ground = groundAt(land);
                Vec3 landing = ground == null ? land : ground;
                start(DJ_LEAP, LENGTH[DJ_LEAP]);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                        landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0), 2.6, LENGTH[DJ_LEAP] - 1);
                dustBurst(level, m_20182_(), 0.8);
                this.m_5496_(SoundEvents.f_12317_, 1.4F, 1.2F);
            }
            case DJ_LEAP -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 spot = bodyPoint(0, 0, 0.9);
                strikeAround(spot, 2.2, 0.9F, 0.4, 0.3);
                dustBurst(level, spot, 1.0);
                DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), 2.4, VENOM, 0.25F, 8);
                level.m_8767_(VENOM_DUST, spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_, 24, 1.0, 0.2, 1.0, 0.0);
                this.m_5496_(SoundEvents.f_12316_, 1.6F, 0.9F);
                this.m_5496_(SoundEvents.f_12388_, 1.4F, 0.6F);
                start(DJ_LAND, LENGTH[DJ_LAND]);
            }
            case DJ_LAND -> {
                // Starting from 2, the first landing leads to a second dash and the second landing
                // to rest.
                if (--dashJumpsLeft > 0) {
                    faceFoe(target);
                    aimDash(target); // re-aim for the next jump
                    start(DJ_DASH, LENGTH[DJ_DASH]);
                } else breather();
            }
            case DART_FLIP -> {
                followArc(arcTicks() - 1);
                start(DART_HANG, LENGTH[DART_HANG]);
                hover();
            }
            case DART_HANG -> {
                Vec3 drop = groundAt(m_20182_());
                // Drops to the ground under the hover point, or 2.6 down, which matches the lift
                // from startMove, if none is found.
                Vec3 land = drop == null ? m_20182_().m_82492_(0, 2.6, 0) : drop;
                start(DART_FALL, LENGTH[DART_FALL]);
                // A height of 0 makes the fall a straight drop.
                beginArc(land, 0, LENGTH[DART_FALL] - 1);
            }
            case DART_FALL -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                dustBurst(level, m_20182_(), 0.7);
                start(DART_LAND, LENGTH[DART_LAND]);
            }
            case RETREAT_CROUCH -> retreatLeap(level, target);
            case RETREAT_LEAP -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                dustBurst(level, m_20182_(), 0.9);
                // checkPhases sets leapsLeft to 2, so he makes two leaps before meditating.
                leapsLeft--;
                if (leapsLeft > 0) retreatLeap(level, target);
                else {
                    faceFoe(target);
                    start(MEDITATE, LENGTH[MEDITATE]);
                }
            }
            case MEDITATE -> {
                faceFoe(target);
                start(RISE, LENGTH[RISE]);
            }
            case RISE -> rest(6);
            // Sets poison here in case the SPLIT_AT tick never ran, so the form is poison once
            // SPLIT ends either way.
            case SPLIT -> {
                if (getForm() != POISON) setForm(POISON);
                rest(8);
            }
            // Likewise makes sure the guard is back after REJOIN even if its REJOIN_AT tick was
            // skipped.
            case REJOIN -> {
                if (!guardUp()) restoreGuard(level);
                rest(10);
            }
            // Rests at least 4 ticks while keeping any longer cooldown already pending.
            case BLOCK -> rest(Math.max(moveCooldown, 4));
            case GUARD_BREAK -> {
                faceFoe(target);
                start(SPLIT, LENGTH[SPLIT]);
            }
            default -> breather();
        }
    }

    // ---- combo implementations ----

    /** SLASH_COMBO: three slashes, a spin, a wide sweep, then a dash through. */
    private void slashCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The dash starts at SLASH_TICKS[4] = 49. The timeline is: slashes at 8, 16 and 24; spin
        // 28 to 37; sweep at 38; aim 44 to 48; dash 49 to 53; plain branch otherwise.
        int dash = SLASH_TICKS[4];
        // The spin branch stands still and sets all three yaw fields together, so the body turns
        // as one.
        if (t >= SPIN_FROM && t < SPIN_FROM + SPIN_TICKS) {
            still();
            float a = 360.0F / SPIN_TICKS;
            m_146922_(m_146908_() + a);
            f_20883_ = m_146908_();
            f_20885_ = m_146908_();
            // Re-faces on the spin's last tick so the sweep at 38 aims at the foe.
            if (t == SPIN_FROM + SPIN_TICKS - 1) faceFoe(target);
            if (t % 3 == 0) {
                level.m_8767_(ParticleTypes.f_175821_, m_20185_(), m_20186_() + 1.2, m_20189_(), 3, 0.8, 0.3, 0.8, 0.02);
            }
        } else if (t >= dash - SLASH_DASH && t < dash) {
            // Stands aiming for the 5 ticks before the dash. The distance is fixed only on the
            // first of them.
            still();
            faceFoe(target);
            aimDash(target);
            // Dashes through the foe plus 2.2, bounded between 3.5 and 7, or 5 with no target.
            // Divided by SLASH_DASH, 5 gives 1.0 per tick.
            if (t == dash - SLASH_DASH) {
                dashFrom = m_20182_();
                double through = target == null ? 5 : Mth.m_14008_(m_20270_(target) + 2.2, 3.5, 7);
                dashSpeed = through / SLASH_DASH;
            }
        } else if (t >= dash && t < dash + SLASH_DASH) {
            // Same moving hit line as ROLL_DASH, but 1.5 ahead of the tick's travel instead of
            // 1.6.
            Vec3 before = m_20182_();
            m_20334_(dashDirection.f_82479_ * dashSpeed,
                    Math.min(0, m_20184_().f_82480_), dashDirection.f_82481_ * dashSpeed);
            this.f_19812_ = true;
            Vec3 waist = before.m_82520_(0, 1.3, 0);
            strikeLine(waist.m_82546_(dashDirection.m_82490_(0.5)),
                    waist.m_82549_(dashDirection.m_82490_(dashSpeed + 1.5)), 1.8, 1.1F, 0.7);
            level.m_8767_(FROST_DUST, waist.f_82479_, waist.f_82480_, waist.f_82481_, 5, 0.4, 0.4, 0.4, 0.0);
            if (t == dash) this.m_5496_(SoundEvents.f_12317_, 2.0F, 1.1F);
            // The trail beam is drawn on the dash's last tick rather than in finishAction.
            if (t == dash + SLASH_DASH - 1) {
                DivineLightEntity.beam(level, dashFrom.m_82520_(0, 1.3, 0), m_20182_().m_82520_(0, 1.3, 0),
                        FROST, 0.09F, 7);
            }
        } else {
            // Tracking pauses from one tick before each of the first three slashes until two
            // after. Around the slash at 8 he faces for t up to 6, freezes from 7 to 10, and
            // resumes at 11. From 23 on this branch leaves facing alone.
            if (t < SLASH_TICKS[0] - 1 || (t > SLASH_TICKS[0] + 2 && t < SLASH_TICKS[1] - 1)
                    || (t > SLASH_TICKS[1] + 2 && t < SLASH_TICKS[2] - 1)) {
                faceFoe(target);
            }
            // A three-tick step centred on each of the first three slash ticks, for example 7, 8
            // and 9.
            boolean stepping = Math.abs(t - SLASH_TICKS[0]) <= 1 || Math.abs(t - SLASH_TICKS[1]) <= 1
                    || Math.abs(t - SLASH_TICKS[2]) <= 1;
            if (stepping) stepForward(0.14); else still();
        }
        // Hits are checked after the movement branch, so they fire on their tick whichever branch
        // ran.
        if (t == SLASH_TICKS[0]) slash(level, 3.4, 72, 0.6F, true, 1.4, FROST);
        else if (t == SLASH_TICKS[1]) slash(level, 3.4, 72, 0.6F, false, 1.1, FROST);
        else if (t == SLASH_TICKS[2]) slash(level, 3.5, 75, 0.7F, true, 1.7, FROST);
        else if (t == SLASH_TICKS[3]) {
            // The wide sweep at 38, a 110 degree half-angle, comes right after the spin ends.
            strike(3.6, 110, 0.8F, 0.6, 0.1);
            Vec3 f = facing();
            Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.25, 0), new Vec3(0, 1, 0),
                    side.m_82548_().m_82490_(0.4).m_82549_(f.m_82490_(-0.9)),
                    Math.toRadians(300), 3.2, 0.55F, FROST, 8);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.8F);
            this.m_5496_(SoundEvents.f_11983_, 0.6F, 1.6F);
        }
    }

    /** STAB_FOUR: four lunging line thrusts. */
    private void stabs(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Finds which thrust window t falls in. local is the tick within that window, and the hit
        // lands at local 10, during the lunge.
        int fromStrike = 10;
        int stabIndex = -1;
        int local = 0;
        for (int i = 0; i < STAB_TICKS.length; i++) {
            int s = STAB_TICKS[i] - fromStrike;
            if (t >= s && t < s + 19) {
                stabIndex = i;
                local = t - s;
            }
        }
        // Ticks outside every window, 0 to 1 and 78 onward, are idle standing.
        if (stabIndex < 0) { still(); return; }
        // local 0 to 7 is the wind-up, 8 to 13 the lunge, and 14 to 18 recovery.
        if (local < 8) {
            // wind-up
            faceFoe(target);
            aimDash(target);
            if (local < 3) stepForward(-0.06); else still();
            if (local == 4) {
                Vec3 hand = bodyPoint(0.5, 1.5, -0.6);
                level.m_8767_(ParticleTypes.f_175821_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.2, 0.2, 0.2, 0.01);
                this.m_5496_(SoundEvents.f_144243_, 1.0F, 1.6F + stabIndex * 0.1F);
            }
        } else if (local < 14) {
            // lunge
            double gap = target == null ? 9 : gapTo(target);
            // The lunge nearly stops, at 0.08, once within 1 of the target, so the thrust does not
            // overrun it.
            double speed = gap > 1.0 ? 0.55 : 0.08;
            m_20334_(dashDirection.f_82479_ * speed, m_20184_().f_82480_, dashDirection.f_82481_ * speed);
            this.f_19812_ = true;
        } else {
            still();
        }
        if (t == STAB_TICKS[stabIndex]) {
            Vec3 shoulder = m_20182_().m_82520_(0, 1.4, 0);
            Vec3 tip = shoulder.m_82549_(dashDirection.m_82490_(3.6));
            struck.clear();
            // The fourth thrust uses larger values than the first three: 0.8 and 0.9 against 0.6
            // and 0.3.
            strikeLine(shoulder, tip, 1.3, stabIndex == 3 ? 0.8F : 0.6F, stabIndex == 3 ? 0.9 : 0.3);
            DivineLightEntity.beam(level, shoulder.m_82549_(dashDirection.m_82490_(0.8)),
                    tip.m_82549_(dashDirection.m_82490_(0.6)), FROST, 0.07F, 5);
            level.m_8767_(ParticleTypes.f_175821_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 6, 0.2, 0.2, 0.2, 0.03);
            this.m_5496_(SoundEvents.f_12520_, 1.4F, 1.1F + stabIndex * 0.05F);
            this.m_5496_(SoundEvents.f_12316_, 1.0F, 1.2F);
        }
    }

    /** ICE_SLAM: blade slam, then a row of icicles along his facing. */
    private void iceSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Rooted for the whole slam. Only facing changes, and only before tick 6.
        still();
        if (t < 6) {
            faceFoe(target);
            // blade raised, gathering frost
            Vec3 left = bodyPoint(0.4, 3.0, 0);
            level.m_8767_(ParticleTypes.f_175821_, left.f_82479_, left.f_82480_, left.f_82481_, 2, 0.3, 0.4, 0.3, 0.0);
            level.m_8767_(FROST_DUST, left.f_82479_, left.f_82480_, left.f_82481_, 2, 0.3, 0.4, 0.3, 0.0);
        }
        if (t == 1) this.m_5496_(SoundEvents.f_12577_, 1.2F, 0.7F);
        // The impact point is 1.5 ahead, snapped to the ground when any is found.
        if (t == SLAM_AT) {
            Vec3 spot = bodyPoint(0, 0, 1.5);
            Vec3 ground = groundAt(spot);
            spot = ground != null ? ground : spot;
            strikeAround(spot, 1.6, 0.8F, 0.3, 0.2);
            groundCrack(level, spot, 1.2);
            frostBurst(level, spot, 1.4);
            this.m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
            this.m_5496_(SoundEvents.f_11983_, 1.2F, 0.7F);
            // icicles rise in a line ahead until the ground runs out
            icicleStruck.clear();
            Vec3 f = facing();
            // Up to 8 icicles spaced 0.95 apart, from 1.0 to 7.65 ahead of the impact.
            for (int i = 0; i < 8; i++) {
                Vec3 p = spot.m_82549_(f.m_82490_(1.0 + i * 0.95));
                Vec3 g = groundAt(p);
                // The row stops at the first spot with no ground, so it never skips over a drop.
                if (g == null) break;
                NonWhiteIcicleEntity.raise(level, this, g, 1 + i, 0.85F + this.f_19796_.m_188501_() * 0.35F + i * 0.03F);
            }
        }
        if (t == 20) this.m_5496_(SoundEvents.f_12599_, 0.6F, 1.5F);
    }

    /** P_SLASH: four-hit chain ending in a spin, then a three-way spit. */
    private void poisonSlash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Facing freezes from 28 to 33 around the spin, tracks again from 34 to 44, and freezes
        // from 45 through the spit.
        if (t < P_SLASH_TICKS[3] - 2 || (t > P_SLASH_TICKS[3] + 3 && t < SPIT_AT - 1)) faceFoe(target);
        boolean stepping = false;
        // Steps on the tick before, on and after each of the four hits.
        for (int at : P_SLASH_TICKS) if (Math.abs(t - at) <= 1) stepping = true;
        if (stepping) stepForward(0.17); else still();
        if (t == P_SLASH_TICKS[0]) slash(level, 3.0, 70, 0.5F, true, 1.3, VENOM);
        else if (t == P_SLASH_TICKS[1]) slash(level, 3.0, 70, 0.5F, false, 1.2, VENOM);
        else if (t == P_SLASH_TICKS[2]) slash(level, 3.1, 75, 0.55F, true, 1.5, VENOM);
        else if (t == P_SLASH_TICKS[3]) {
            // the spin that flings the mist
            strike(3.2, 180, 0.7F, 0.5, 0.1);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.2, 0), new Vec3(0, 1, 0),
                    facing(), Math.toRadians(340), 3.0, 0.5F, VENOM, 8);
            poisonMist(level, 10);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 1.0F);
        }
        if (t == SPIT_AT - 8) this.m_5496_(SoundEvents.f_12093_, 1.2F, 0.6F);
        // Spits three shots fanned at -12, 0 and +12 degrees around the aim line. The 1 matches
        // the spit kind that poisonHits expects.
        if (t == SPIT_AT) {
            Vec3 mouth = bodyPoint(0, 2.25, 0.5);
            // Aims 0.4 below the target's m_146892_ point, or along his facing with no target.
            Vec3 to = target != null ? target.m_146892_().m_82492_(0, 0.4, 0).m_82546_(mouth) : facing();
            for (int i = -1; i <= 1; i++) {
                Vec3 cone = rotateFlat(to.m_82541_(), i * 12.0);
                NonWhiteProjectileEntity.shoot(level, this, 1, mouth, cone, 0.75);
            }
            level.m_8767_(VENOM_DUST, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 14, 0.2, 0.2, 0.2, 0.0);
            this.m_5496_(SoundEvents.f_12098_, 2.0F, 0.6F);
        }
    }

    /** TWIN_COMBO: four slashes and a crossing double cut. */
    private void twinCombo(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Before 26, facing only snaps on ticks where t % 5 is below 2. It tracks steadily from 26
        // to 31 and locks from 32 through the finisher at 34.
        int fin = TWIN_TICKS[4];
        if ((t < TWIN_TICKS[3] + 4 && t % 5 < 2) || (t > TWIN_TICKS[3] + 3 && t < fin - 2)) {
            faceFoe(target);
        }
        boolean stepping = false;
        for (int at : TWIN_TICKS) if (Math.abs(t - at) <= 1) stepping = true;
        // Steps grow from 0.15 to 0.24 around the finisher.
        if (stepping) stepForward(t > TWIN_TICKS[3] ? 0.24 : 0.15); else still();
        for (int i = 0; i < 4; i++) {
            // Downward and upward cuts alternate, and each slash sits 0.1 higher than the last.
            if (t == TWIN_TICKS[i]) slash(level, 2.9, 65, 0.45F, i % 2 == 0, 1.2 + i * 0.1, VENOM);
        }
        // Both arcs start at the same base and cross from opposite sides.
        if (t == fin) {
            // two crossing arcs
            strike(3.2, 70, 1.0F, 0.9, 0.15);
            Vec3 f = facing();
            Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
            Vec3 base = m_20182_().m_82520_(0, 1.35, 0).m_82549_(f.m_82490_(0.4));
            DivineLightEntity.arc(level, base, side.m_82490_(0.7).m_82520_(0, 0.7, 0),
                    side.m_82548_().m_82490_(0.7).m_82520_(0, 0.7, 0), Math.toRadians(150), 2.8, 0.5F, VENOM, 8);
            DivineLightEntity.arc(level, base, side.m_82490_(-0.7).m_82520_(0, 0.7, 0),
                    side.m_82490_(0.7).m_82520_(0, 0.7, 0), Math.toRadians(150), 2.8, 0.5F, VENOM, 8);
            poisonMist(level, 8);
            this.m_5496_(SoundEvents.f_12317_, 2.0F, 0.9F);
            this.m_5496_(SoundEvents.f_12316_, 1.2F, 1.0F);
        }
    }

    /** Throws darts fanned evenly across the given spread. */
    private void throwDarts(ServerLevel level, @Nullable LivingEntity target, int count, double spread) {
        // Aims at the middle of the target's m_20206_ height, or along his facing with no target.
        Vec3 hand = bodyPoint(-0.4, 1.8, 0.5);
        Vec3 aim = target != null
                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0).m_82546_(hand) : facing();
        Vec3 dir = aim.m_82541_();
        for (int i = 0; i < count; i++) {
            // Spreads count darts evenly from -spread to +spread. With 5 and 18: -18, -9, 0, 9,
            // 18. A single dart goes straight, which also avoids dividing by count - 1 = 0.
            double a = count == 1 ? 0 : -spread + (2 * spread) * i / (count - 1);
            NonWhiteProjectileEntity.shoot(level, this, 0,
                    hand, rotateFlat(dir, a), 1.1);
        }
        this.m_5496_(SoundEvents.f_12520_, 1.4F, 1.5F);
        this.m_5496_(SoundEvents.f_11687_, 1.0F, 0.8F);
    }

    /** Opens the retreat leap away from the target, toward the side with the most room. */
    private void retreatLeap(ServerLevel level, @Nullable LivingEntity target) {
        // The horizontal direction from the target to him, or his reversed facing with no target.
        Vec3 away = target == null ? facing().m_82548_()
                : new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
        // Standing almost on top of the target gives no usable direction, so it falls back to the
        // reversed facing.
        if (away.m_82556_() < 1.0E-4) away = facing().m_82548_();
        away = away.m_82541_();
        Vec3 best = null;
        double bestGap = -1;
        // Tries straight away first, then fans outward to ±35, ±70 and ±110 degrees, each checked
        // for 7 blocks of room.
        for (double a : new double[]{0, 35, -35, 70, -70, 110, -110}) {
            Vec3 dir = rotateFlat(away, a);
            Vec3 landing = openTowards(m_20182_().m_82520_(0, 1, 0),
                    m_20182_().m_82549_(dir.m_82490_(7.0)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            double room = landing.m_82554_(m_20182_());
            // A later direction replaces the best only with more than 0.5 extra room. For example,
            // 3.2 straight away is kept over 3.5, but 6.5 replaces it.
            if (room > bestGap + 0.5) {
                best = landing;
                bestGap = room;
            }
            // More than 6 of the 7 blocks is good enough, so the search stops there.
            if (room > 6) break;
        }
        // Lands on the ground under the best spot, or on the spot itself if no ground is found.
        Vec3 ground = best == null ? null : groundAt(best);
        Vec3 landing = ground != null ? ground : best == null ? m_20182_() : best;
        faceFoe(target);
        start(RETREAT_LEAP, LENGTH[RETREAT_LEAP]);
        beginArc(landing, 3.4, LENGTH[RETREAT_LEAP] - 1);
        this.m_5496_(SoundEvents.f_12317_, 1.4F, 0.6F);
        level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                10, 0.5, 0.2, 0.5, 0.04);
    }

    /** Refills the guard and returns to ice form. */
    private void restoreGuard(ServerLevel level) {
        // Clearing guardReturn keeps tickCooldowns and checkPhases from starting another REJOIN.
        guard = NonWhiteConfig.guard();
        guardReturn = 0;
        if (getForm() != ICE) setForm(ICE);
        updateGuardBar();
        Vec3 heart = m_20182_().m_82520_(0, 1.4, 0);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
                3.0, FROST, 0.3F, 10);
        level.m_8767_(ParticleTypes.f_175821_, heart.f_82479_, heart.f_82480_, heart.f_82481_, 40, 0.8, 1.0, 0.8, 0.04);
        level.m_8767_(FROST_DUST, heart.f_82479_, heart.f_82480_, heart.f_82481_, 20, 0.6, 0.8, 0.6, 0.0);
        this.m_5496_(SoundEvents.f_276532_, 1.6F, 1.0F);
        this.m_5496_(SoundEvents.f_11672_, 1.4F, 1.2F);
    }

    // ---- damage handling ----

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The guard path needs all of: server side, guard up, a source outside the f_268738_ tag
        // and not f_268612_, no retreat action, m_6673_ false and m_6084_ true. Everything else
        // goes to super.
        if (!this.m_9236_().f_46443_ && guardUp() && !source.m_269533_(DamageTypeTags.f_268738_)
                && !source.m_276093_(DamageTypes.f_268612_) && !isUntouchableAction(getAction())
                && !m_6673_(source) && m_6084_()) {
            // While f_19802_ is above 10 the hit is refused outright, so rapid pellets after the
            // first do nothing.
            if (this.f_19802_ > 10) return false;
            this.f_19802_ = 20; // one chip of guard per swing, not per pellet
            if (source.m_7639_() instanceof LivingEntity living && living != this) {
                m_6703_(living);
                if (living instanceof Player aggressor) m_6598_(aggressor);
            }
            // The whole amount goes into the guard and none into health.
            wearGuard((ServerLevel) this.m_9236_(), source, amount);
            // Returns true without calling super, so health never changes while the guard takes
            // the hit.
            return true;
        }
        return super.m_6469_(source, amount);
    }

    private void wearGuard(ServerLevel level, DamageSource source, float amount) {
        // The full amount is taken off and nothing carries over into health. For example, 40 guard
        // hit for 15 leaves 25, and hit for 50 leaves 0 and breaks.
        guard = Math.max(0.0F, guard - amount);
        Vec3 impact = m_20182_().m_82520_(0, m_20206_() * 0.55, 0);
        // When the source has a position, the spark point moves 0.6 toward it horizontally.
        Vec3 from = source.m_7270_();
        if (from != null) {
            Vec3 toward = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
            if (toward.m_82556_() > 1.0E-4) impact = impact.m_82549_(toward.m_82541_().m_82490_(0.6));
        }
        level.m_8767_(ParticleTypes.f_175821_, impact.f_82479_, impact.f_82480_, impact.f_82481_, 10, 0.25, 0.3, 0.25, 0.08);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ICE_BLOCK), impact.f_82479_, impact.f_82480_,
                impact.f_82481_, 8, 0.2, 0.3, 0.2, 0.1);
        this.m_5496_(SoundEvents.f_144245_, 1.6F, 0.8F + this.f_19796_.m_188501_() * 0.2F);
        this.m_5496_(SoundEvents.f_11669_, 0.4F, 1.8F);
        updateGuardBar();

        // Breaking takes priority.
        if (guard <= 0.0F) breakGuard(level);
        else if (getAction() == 0) {
            // When idle he turns to the attacker and plays BLOCK. A hit during an attack leaves
            // the attack running.
            if (source.m_7639_() != null) faceTowards(source.m_7639_().m_20182_());
            start(BLOCK, LENGTH[BLOCK]);
        }
    }

    private void breakGuard(ServerLevel level) {
        guard = 0.0F;
        // Starts the refill wait, which tickCooldowns freezes until GUARD_BREAK and SPLIT have
        // played.
        guardReturn = NonWhiteConfig.guardReturnTicks();
        updateGuardBar();
        m_20242_(false);
        // Clears the slam and jump counts so none carry over.
        slamsLeft = 0;
        dashJumpsLeft = 0;
        Vec3 heart = m_20182_().m_82520_(0, 1.4, 0);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ICE_BLOCK), heart.f_82479_, heart.f_82480_,
                heart.f_82481_, 60, 0.6, 0.8, 0.6, 0.25);
        level.m_8767_(ParticleTypes.f_175821_, heart.f_82479_, heart.f_82480_, heart.f_82481_, 40, 0.6, 0.8, 0.6, 0.15);
        DivineLightEntity.burst(level, heart, new Vec3(0, 1, 0), 3.2, FROST, 0.35F, 9);
        DivineLightEntity.star(level, heart, facing(), 2.4, 0xE4F0FF, 6);
        this.m_5496_(SoundEvents.f_11983_, 2.0F, 0.6F);
        this.m_5496_(SoundEvents.f_11983_, 2.0F, 0.9F);
        this.m_5496_(SoundEvents.f_12579_, 1.6F, 0.6F);
        tellNearby("message.wukong.non_white.guard_broken", ChatFormatting.AQUA);
        start(GUARD_BREAK, LENGTH[GUARD_BREAK]);
    }

    /**
     * Reads the cap from config on every call, so the fill follows config changes.
     */
    private void updateGuardBar() {
        float cap = NonWhiteConfig.guard();
        // For example, guard 30 against a cap of 120 fills a quarter. The clamp keeps the fill
        // within 0 to 1.
        guardBar.m_142711_(Mth.m_14036_(guard / cap, 0.0F, 1.0F));
        // Shown only while he is guarded in ice form and m_6084_ is true.
        guardBar.m_8321_(getForm() == ICE && guard > 0.0F && m_6084_());
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Every blow adds to poise, even when it cannot stagger him, so pressure carries into the
        // next staggerable window.
        poise += amount;
        // Staggers on one blow of at least the configured staggerBlow, or once poise reaches 50,
        // for example hits of 20, 20 and 15 in quick succession. Only the actions that canStagger
        // accepts can be interrupted.
        if ((amount >= NonWhiteConfig.staggerBlow() || poise >= 50.0F) && canStagger(getAction())) {
            poise = 0.0F;
            m_20242_(false);
            slamsLeft = 0;
            dashJumpsLeft = 0;
            this.m_5496_(SoundEvents.f_12579_, 1.6F, 0.7F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    private static boolean canStagger(int action) {
        return switch (action) {
            // Idle and the attack bodies can be interrupted. Transitions, leaps, block, retreat
            // and meditation cannot.
            case 0, SLASH_COMBO, ROLL_END, STAB_FOUR, ICE_SLAM, P_SLASH, DJ_LAND, DART_LAND, TWIN_COMBO -> true;
            default -> false;
        };
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double horizontal, double vertical) {
        // Only when the victim's last damage came from him, so hits from others keep their delay.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0; // his own follow-up hits land through the hurt delay
        }
        // The form's status effect is added only when the base hit reports success.
        boolean hit = super.hurtFoe(victim, damage, away, horizontal, vertical);
        if (hit) {
            if (isPoison()) poison(victim, 80);
            else frost(victim);
        }
        return hit;
    }

    /**
     * Does nothing for a victim that FormLogic.frostImmune accepts. It applies a 50-tick effect.
     */
    static void frost(LivingEntity victim) {
        if (FormLogic.frostImmune(victim)) return;
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 0));
        // Adds 30 to the victim's m_146891_ value, but never beyond m_146888_ plus 50.
        victim.m_146917_(Math.min(victim.m_146891_() + 30,
                victim.m_146888_() + 50));
        if (victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                    8, 0.25, 0.35, 0.25, 0.02);
        }
    }

    static void poison(LivingEntity victim, int ticks) {
        MobEffectInstance current = victim.m_21124_(MobEffects.f_19614_);
        // Stacks: a fresh victim gets the full ticks, and an existing effect gets its m_19557_
        // plus half the new ticks, capped at 200. For example, 80 fresh gives 80, and another 80
        // on 70 remaining gives 110.
        int dur = current == null ? ticks : Math.min(200, current.m_19557_() + ticks / 2);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19614_, dur, 0));
        if (victim.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(VENOM_DUST, victim.m_20185_(), victim.m_20227_(0.6), victim.m_20189_(),
                    8, 0.25, 0.35, 0.25, 0.0);
        }
    }

    // ---- feature hits (icicles and projectiles route through here) ----

    /** Victims already hit by the current icicle row; each is hit once. */
    private final Set<UUID> icicleStruck = new HashSet<>();

    /**
     * Once per victim UUID per icicle row. The set is cleared in iceSlam at each slam.
     */
    void icicleHits(LivingEntity victim) {
        if (!icicleStruck.add(victim.m_20148_())) return;
        victim.f_19802_ = 0;
        // Damage is 0.8 of the f_22281_ attribute, and the hit pushes only upward.
        float dmg = (float) m_21133_(Attributes.f_22281_) * 0.8F;
        // Goes to super.hurtFoe directly, so his own override is skipped and icicles always apply
        // frost, whatever his form.
        if (super.hurtFoe(victim, dmg, Vec3.f_82478_, 0, 0.55)) {
            frost(victim);
        }
    }

    /** Hit from one of his darts (kind 0) or spit (kind 1). */
    void poisonHits(LivingEntity victim, int kind, Vec3 deflectedDir) {
        victim.f_19802_ = 0;
        // Darts deal 0.4 and spit 0.55 of the f_22281_ attribute, with poison lasting 60 or 100
        // ticks.
        float dmg = (float) m_21133_(Attributes.f_22281_) * (kind == 0 ? 0.4F : 0.55F);
        if (super.hurtFoe(victim, dmg, deflectedDir, 0.25, 0.05)) {
            poison(victim, kind == 0 ? 60 : 100);
        }
    }

    // ---- shared geometry ----

    /** Glaive cone strike in front of him, with a matching arc on screen. */
    private void slash(ServerLevel level, double reach, double halfAngle, float damage,
                       boolean downward, double waist, int colour) {
        // The damage cone and the drawn arc share reach and halfAngle, so the visual matches the
        // hit area.
        strike(reach, halfAngle, damage, 0.4, 0.08);
        Vec3 f = facing();
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
        double a = Math.toRadians(halfAngle);
        // The arc starts halfAngle off the facing toward one side and sweeps 2 × halfAngle. For
        // example, 72 gives a 144 degree arc from 72 degrees off centre.
        Vec3 from = f.m_82490_(Math.cos(a)).m_82549_((downward ? side.m_82548_() : side).m_82490_(Math.sin(a)));
        // The normal points up for downward cuts and down for upward ones, tilted slightly
        // forward, which flips the sweep direction.
        Vec3 normal = new Vec3(0, downward ? 1 : -1, 0).m_82549_(f.m_82490_(0.15));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, waist, 0),
                normal, from,
                2.0 * a, reach * 0.85, 0.5F, colour, 7);
        // The colour choice also selects the extra effect: mist for VENOM, frost particles 0.7
        // reach ahead otherwise.
        if (colour == VENOM) {
            poisonMist(level, 3);
            this.m_5496_(SoundEvents.f_12317_, 1.6F, 1.3F);
        } else {
            level.m_8767_(ParticleTypes.f_175821_, m_20182_().m_82520_(0, waist, 0).m_82549_(f.m_82490_(reach * 0.7)).f_82479_,
                    m_20182_().m_82520_(0, waist, 0).m_82549_(f.m_82490_(reach * 0.7)).f_82480_,
                    m_20182_().m_82520_(0, waist, 0).m_82549_(f.m_82490_(reach * 0.7)).f_82481_, 5, 0.6, 0.2, 0.6, 0.02);
            this.m_5496_(SoundEvents.f_12317_, 1.8F, 0.9F);
        }
    }

    /**
     * Particle counts scale with the radius and are truncated. A radius of 1.4 gives 22 frost and
     * 19 block particles.
     */
    private void frostBurst(ServerLevel level, Vec3 spot, double radius) {
        level.m_8767_(ParticleTypes.f_175821_, spot.f_82479_, spot.f_82480_ + 0.3, spot.f_82481_,
                (int) (16 * radius), radius * 0.5, 0.3, radius * 0.5, 0.05);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ICE_BLOCK), spot.f_82479_, spot.f_82480_ + 0.2,
                spot.f_82481_, (int) (14 * radius), radius * 0.4, 0.2, radius * 0.4, 0.15);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.12, 0), new Vec3(0, 1, 0), radius * 1.5, FROST, 0.25F, 8);
    }

    private void poisonMist(ServerLevel level, int count) {
        Vec3 c = m_20182_().m_82520_(0, 1.2, 0).m_82549_(facing().m_82490_(0.8));
        level.m_8767_(VENOM_DUST, c.f_82479_, c.f_82480_, c.f_82481_, count, 0.7, 0.5, 0.7, 0.0);
        // At least one secondary particle. Count 3 gives 1, and count 10 gives 3.
        level.m_8767_(ParticleTypes.f_123753_, c.f_82479_, c.f_82480_, c.f_82481_, Math.max(1, count / 3), 0.5, 0.4, 0.5, 0.02);
    }

    /**
     * The edge-to-edge gap: m_20270_ minus half of both m_20205_ values. Two width-1.0 bodies 4.0
     * apart give 3.0.
     */
    private double gapTo(LivingEntity target) {
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /**
     * Turns a direction about the vertical axis and keeps y. For example, (1, 0, 0) by 90 gives
     * (0, 0, 1).
     */
    private static Vec3 rotateFlat(Vec3 dir, double degrees) {
        double r = Math.toRadians(degrees);
        double cos = Math.cos(r);
        double sin = Math.sin(r);
        return new Vec3(dir.f_82479_ * cos - dir.f_82481_ * sin, dir.f_82480_, dir.f_82479_ * sin + dir.f_82481_ * cos);
    }

    /** Standing spot with solid ground under a point, searching a few blocks up and down. */
    @Nullable
    Vec3 groundAt(Vec3 spot) {
        // Starts at the higher of the spot's y and his own y, so a spot below his feet is searched
        // from his level.
        BlockPos base = BlockPos.m_274561_(
                spot.f_82479_, Math.max(spot.f_82480_, m_20186_()), spot.f_82481_);
        // Scans top-down from 3 above to 6 below, so the highest standing spot in that range wins.
        for (int dy = 3; dy >= -6; dy--) {
            BlockPos p = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(p.m_7495_());
            // A spot qualifies when the block under it has a collision shape that is not m_83281_
            // and its own block's shape is.
            if (!below.m_60812_(m_9236_(), p.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                // Keeps the spot's exact x and z and takes only the found block's y.
                return new Vec3(spot.f_82479_, p.m_123342_(), spot.f_82481_);
            }
        }
        // Null when none of the 10 checked heights qualifies. Callers then fall back to the raw
        // point.
        return null;
    }

    // ---- upkeep ----

    @Override
    public void m_8119_() {
        // super runs first. All boss-specific upkeep below is server-side only.
        super.m_8119_();
        if (m_9236_().f_46443_) return;
        // The first server tick sends the guard fill and visibility, including after a load.
        if (!guardInit) { guardInit = true; updateGuardBar(); }

        // a wall ends the roll dash
        int action = getAction();
        // The stageTime > 1 check ignores the first tick, so a dash starting against a wall still
        // gets going before f_19862_ can end it.
        if (action == ROLL_DASH && stageTime > 1 && f_19862_) actionTicks = 1;

        LivingEntity target = m_5448_();
        // Speaks once, the first time a live player target is within 24 blocks.
        if (!greeted && target instanceof Player && target.m_6084_() && m_20270_(target) < 24.0) {
            greeted = true;
            say("message.wukong.non_white.your_face");
            this.m_5496_(SoundEvents.f_12549_, 1.4F, 0.7F);
        }

        // Every fourth f_19797_ tick, a single particle at the hand shows the current form.
        if (this.f_19797_ % 4 == 0 && m_9236_() instanceof ServerLevel level) {
            Vec3 hand = bodyPoint(0.55, 1.0, 0.5);
            if (isPoison()) {
                level.m_8767_(VENOM_DUST, hand.f_82479_, hand.f_82480_, hand.f_82481_, 1, 0.3, 0.3, 0.3, 0.0);
            } else {
                level.m_8767_(ParticleTypes.f_175821_, hand.f_82479_, hand.f_82480_ + 0.4, hand.f_82481_, 1, 0.2, 0.5, 0.2, 0.0);
            }
        }
    }

    // ---- boss bar ----

    @Override
    public void m_6457_(ServerPlayer player) {
        // Pairs guardBar with the base bar for each player passed here. m_6452_ undoes it in the
        // opposite order.
        this.guardBar.m_6543_(player);
        super.m_6457_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.guardBar.m_6539_(player);
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Hides and empties the guard bar before super handles the death.
        this.guardBar.m_8321_(false);
        this.guardBar.m_7706_();
        super.m_6667_(source);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes the bar and calls m_146870_ on his own icicles within 32 by 16 blocks. Other
        // bosses' icicles are skipped by ownedBy.
        guardBar.m_7706_();
        for (NonWhiteIcicleEntity icicle : level.m_45976_(NonWhiteIcicleEntity.class,
                m_20191_().m_82377_(32, 16, 32))) {
            if (icicle.ownedBy(this)) icicle.m_146870_();
        }
        // Projectiles get a larger 48 by 24 box since they travel farther.
        for (NonWhiteProjectileEntity dart : level.m_45976_(NonWhiteProjectileEntity.class,
                m_20191_().m_82377_(48, 24, 48))) {
            if (dart.ownedBy(this)) dart.m_146870_();
        }
    }

    // ---- persistence and sounds ----

    @Override
    public void m_7380_(CompoundTag tag) {
        // Stores the guard, the refill wait and whether the retreat has run, so a reload cannot
        // trigger the retreat twice.
        super.m_7380_(tag);
        tag.m_128350_("Guard", guard);
        tag.m_128405_("GuardReturn", guardReturn);
        tag.m_128379_("Retreated", retreated);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without Guard starts with the full configured guard.
        guard = tag.m_128441_("Guard") ? tag.m_128457_("Guard") : NonWhiteConfig.guard();
        guardReturn = tag.m_128451_("GuardReturn");
        retreated = tag.m_128471_("Retreated");
        // Forces the next tick to resend the loaded guard to the bar.
        guardInit = false;
    }

    protected SoundEvent m_7515_() { return SoundEvents.f_12548_; }

    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12579_; }

    protected SoundEvent m_5592_() { return SoundEvents.f_12578_; }

    @Override
    public float m_6100_() { return 0.7F + this.f_19796_.m_188501_() * 0.1F; }

    @Override
    public int m_8100_() { return 240; }
}
