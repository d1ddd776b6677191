/*
 * Runs a melee boss that picks weighted moves by the gap from gapTo and plays each one as a timed
 * action. chooseMove filters and rolls the options, and startMove records the pick and starts it.
 * whileActing drives motion, facing, hits and effects by the action's age t, and finishAction
 * either starts the next stage or hands over to breather for a rest. Leaps pass through LEAP_RISE,
 * LEAP_HANG and LEAP_FALL using leapKind and slamSpot, which are set when the leap begins and read
 * on landing. m_6469_ turns blows taken while guarding into a COUNTER, while reactToBlow builds
 * poise that can force a STAGGER.
 */
package com.elneren.wukong.boss.nonpure;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Chapter boss that fights with punches, sword slashes and spins, leaps that
 * crash down near the target, and a palm guard that blocks blows and answers
 * them with a counter.
 */
public class NonPureEntity extends ChapterBossEntity {
    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 2.6F;

    // -- his moves (trailing numbers are lengths in ticks) --
    public static final int PUNCH_SWING = 1;   // 54   punch, then a wide sweep
    public static final int THRUST_SPIN = 2;   // 58   thrust, then a spinning finish
    public static final int OVERHEAD = 3;      // 46   overhead slam
    public static final int CHAIN_SLASH = 4;   // 58   four alternating slashes
    public static final int LEAP_RUN = 5;      // 10   run-up to the leap
    public static final int LEAP_RISE = 6;     // 10
    public static final int LEAP_HANG = 7;     // 8
    public static final int LEAP_FALL = 8;     // 4
    public static final int LEAP_LAND = 9;     // 32
    public static final int COMBO_RUN = 10;    // 10   run-up to the combo leap
    public static final int COMBO_LAND = 11;   // 12
    public static final int COMBO_SPINS = 12;  // 34   three spinning hits
    public static final int COMBO_HEAVY = 13;  // 30   slam, then another leap
    public static final int WHIRL_STANCE = 14; // 16
    public static final int WHIRL = 15;        // 48   sword spin that moves toward the target
    public static final int WHIRL_END = 16;    // 24
    public static final int SPIN_DOUBLE = 17;  // 66   spins, slam and sweep
    public static final int GUARD = 18;        // 44   palm guard
    public static final int COUNTER = 19;      // 26   answer to a blocked blow
    public static final int PALM_PUSH = 20;    // 34   push after the guard
    public static final int RETREAT = 21;      // 16   hop back
    public static final int STAGGER = 22;      // 28
    /**
     * Sized one past the highest id, STAGGER at 22, so every id can index LENGTH directly. Slot 0
     * stays unset because action 0 is the idle value that startMove waits for and canStagger
     * accepts.
     */
    public static final int ACTION_COUNT = 23;

    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        // Each stage has its own entry because finishAction starts the next stage with that
        // stage's LENGTH. A plain leap therefore lasts 10 for the run-up, then 10, 8 and 4 in the
        // air and 32 on landing: 64 ticks when the run-up is not cut short.
        LENGTH[PUNCH_SWING] = 54;
        LENGTH[THRUST_SPIN] = 58;
        LENGTH[OVERHEAD] = 46;
        LENGTH[CHAIN_SLASH] = 58;
        LENGTH[LEAP_RUN] = 10;
        LENGTH[LEAP_RISE] = 10;
        LENGTH[LEAP_HANG] = 8;
        LENGTH[LEAP_FALL] = 4;
        LENGTH[LEAP_LAND] = 32;
        LENGTH[COMBO_RUN] = 10;
        LENGTH[COMBO_LAND] = 12;
        LENGTH[COMBO_SPINS] = 34;
        LENGTH[COMBO_HEAVY] = 30;
        LENGTH[WHIRL_STANCE] = 16;
        LENGTH[WHIRL] = 48;
        LENGTH[WHIRL_END] = 24;
        LENGTH[SPIN_DOUBLE] = 66;
        LENGTH[GUARD] = 44;
        LENGTH[COUNTER] = 26;
        LENGTH[PALM_PUSH] = 34;
        LENGTH[RETREAT] = 16;
        LENGTH[STAGGER] = 28;
    }

    /** Moves that can be started directly. */
    public static final int[] MOVES = {
            PUNCH_SWING, THRUST_SPIN, OVERHEAD, CHAIN_SLASH, LEAP_RUN,
            COMBO_RUN, WHIRL_STANCE, SPIN_DOUBLE, GUARD, RETREAT };

    public static final int RING_UP = 6;

    /** Colour of his slashes and light effects. */
    private static final int PALE = 0xD8E2EA;

    /**
     * Holds the move last started through startMove. chooseMove drops it from its options, so
     * chooseMove never picks the same move twice in a row. Stages started from finishAction leave
     * it alone, and -1 matches no move.
     */
    private int lastMove = -1;
    /**
     * Counts the moves started since the last long rest. Once it reaches 3, breather resets it and
     * rests 36 ticks instead of the shorter rest.
     */
    private int movesSinceBreather;
    /** Builds up with blows taken and drains each tick; enough of it staggers him. */
    private float poise;
    /**
     * Set on the first startMove that has a target, so the lie_down line is said once per
     * instance.
     */
    private boolean greeted;

    private int leapKind; // 0 leap run, 1 combo run, 2 after the combo's heavy slam
    /**
     * Where the coming leap should come down. beginLeap sets it, the first five ticks of LEAP_HANG
     * refresh it so it follows the target, and LEAP_HANG's finish reads it to aim the fall.
     */
    private net.minecraft.world.phys.Vec3 slamSpot = net.minecraft.world.phys.Vec3.f_82478_;

    public NonPureEntity(EntityType<? extends NonPureEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.m_274367_(1.2F);
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 330.0D)
                .m_22268_(Attributes.f_22281_, 15.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override protected double configuredHealth() { return NonPureConfig.health(); }
    @Override protected double configuredDamage() { return NonPureConfig.damage(); }

    // --- render-state queries ---

    public boolean ringShown(float partialTick) {
        // The ring shows from age 5 of GUARD and during the first four ticks of COUNTER, so a
        // block that switches GUARD to COUNTER keeps it visible briefly. m_8119_ calls this with
        // 0.0 on the client for the sparkles.
        return (getAction() == GUARD && actionAge(partialTick) >= 5.0F)
                || (getAction() == COUNTER && actionAge(partialTick) < 4.0F);
    }

    /**
     * Blocking only starts once stageTime reaches 6, so the opening ticks of GUARD leave him open
     * to blows. m_6469_ uses this test to decide whether to block.
     */
    public boolean isGuarding() {
        return getAction() == GUARD && stageTime >= 6;
    }

    // --- tuning ---

    @Override protected double keepDistance() { return 2.6D; }
    @Override protected double runSpeed() { return 1.35D; }
    /**
     * Poise drains 0.35 per call and floors at zero. A 40-point pile takes about 115 calls to
     * empty, so blows must land fairly close together to reach the 48 that reactToBlow needs.
     */
    @Override protected void tickCooldowns() { poise = Math.max(0.0F, poise - 0.35F); }

    // --- move choice ---

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gap, not the raw distance argument, picks the band. Under 3.0 is close range, 3.0 up to
        // 7.0 is mid range, and 7.0 or more is far range.
        double gap = gapTo(target);
        // Each option is {move, weight}. A weight of 0 rules the move out for this gap, and
        // removeIf drops it further down.
        List<int[]> options = new ArrayList<>();
        if (gap < 3.0) {
            add(options, PUNCH_SWING, 3);
            add(options, THRUST_SPIN, 2);
            add(options, OVERHEAD, 2);
            add(options, CHAIN_SLASH, 2);
            add(options, WHIRL_STANCE, 2);
            add(options, SPIN_DOUBLE, 2);
            add(options, GUARD, 2);
            add(options, RETREAT, 1);
        } else if (gap < 7.0) {
            // The mid-range weights depend on gap. At gap 5.0, THRUST_SPIN, WHIRL_STANCE and
            // OVERHEAD all get 0, leaving LEAP_RUN 3 and COMBO_RUN 2. At gap 4.0, all five count.
            add(options, THRUST_SPIN, gap < 4.5 ? 2 : 0);
            add(options, LEAP_RUN, 3);
            add(options, COMBO_RUN, 2);
            add(options, WHIRL_STANCE, gap < 5.0 ? 1 : 0);
            add(options, OVERHEAD, gap < 4.2 ? 1 : 0);
            // Above 4.5, a zero from m_188503_(4) empties the list, so chooseMove returns false
            // and no move starts on this call. Far range does the same on a zero from
            // m_188503_(3).
            if (gap > 4.5 && f_19796_.m_188503_(4) == 0) {
                options.clear();
            }
        } else {
            add(options, LEAP_RUN, 3);
            add(options, COMBO_RUN, 2);
            if (f_19796_.m_188503_(3) == 0) {
                options.clear();
            }
        }
        // lastMove and zero weights drop out only after the band is built. If lastMove was the
        // only positive option, total ends at 0 and nothing starts.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // The roll walks the options, subtracting weights, and takes the first that drives it
        // below zero. At close range with lastMove PUNCH_SWING, the total is 13. A roll of 4 goes
        // to 2 after THRUST_SPIN, 0 after OVERHEAD, then -2, so CHAIN_SLASH starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[] {move, weight});
    }

    /** @return false when the request is refused. */
    public boolean startMove(int move) {
        // Only an idle boss on a ServerLevel can start a move. Any running action, including
        // mid-leap stages and STAGGER, refuses the request before lastMove or the counters change.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        var target = m_5448_();
        if (!greeted && target != null) {
            greeted = true;
            say("message.wukong.non_pure.lie_down");
        }
        lastMove = move;
        movesSinceBreather++;
        faceFoe(target);
        // leapKind resets for every move, so the 2 left by a combo's second leap cannot leak into
        // the next plain leap. Only COMBO_RUN sets 1.
        leapKind = move == COMBO_RUN ? 1 : 0;
        if (move == GUARD && f_19796_.m_188503_(3) == 0) {
            say("message.wukong.non_pure.discipline");
        }
        start(move, LENGTH[move]);
        // aimDash runs after start, and only for the two run-ups. whileActing re-aims on every
        // even tick after that.
        if (move == LEAP_RUN || move == COMBO_RUN) {
            aimDash(target);
        }
        return true;
    }

    /** Keeps him from starting a new move for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Takes the larger of the current and requested cooldown, so a shorter hold never shortens
        // one already running.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * Reached from finishAction's default branch when a chain ends. After three started moves, the
     * next breather gives the long 36-tick rest and resets the count. Otherwise it rests 16 plus
     * m_188503_(11) ticks and keeps the count. RETREAT's rest(4) bypasses this check entirely.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(36);
        } else {
            rest(16 + f_19796_.m_188503_(11));
        }
    }

    // --- choreography ---

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case PUNCH_SWING -> punchSwing(level, target, t);
            case THRUST_SPIN -> thrustSpin(level, target, t);
            case OVERHEAD -> {
                still();
                // Facing tracks the target only until t 13, then locks, so the slam at t 18 lands
                // where he last aimed.
                if (t < 14) {
                    faceFoe(target);
                }
                if (t == 4) {
                    grunt(0.9F);
                }
                if (t == 18) {
                    slam(level, 4.6, 30.0, 1.3F);
                }
            }
            case CHAIN_SLASH -> chainSlash(level, target, t);
            case LEAP_RUN, COMBO_RUN -> {
                // Both run-ups share this body. Every even tick re-aims dashDirection at the
                // target, and with no target the last direction is kept. m_20334_ gets its first
                // and third parts scaled by 0.42, and its middle part is carried over from
                // m_20184_().
                if (target != null && t % 2 == 0) {
                    aimDash(target);
                }
                faceTowards(m_20182_().m_82549_(dashDirection));
                m_20334_(dashDirection.f_82479_ * 0.42, m_20184_().f_82480_, dashDirection.f_82481_ * 0.42);
                this.f_19812_ = true;
                if (t % 3 == 0) {
                    dustBurst(level, m_20182_(), 0.5);
                    m_5496_(SoundEvents.f_12361_, 0.9F, 1.1F);
                }
            }
            case LEAP_RISE -> {
                // The stage age feeds followArcOrHover and followArc, so the body follows the arc
                // that beginLeap or LEAP_HANG's finish set up.
                followArcOrHover(t);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                            2, 0.3, 0.2, 0.3, 0.01);
                }
            }
            case LEAP_HANG -> {
                hover();
                // For t below 5 he keeps turning, and slamSpot is recomputed 1.9 from the target,
                // so a target that moves during the rise still has the fall aimed at it. From t 5
                // on, the spot is locked.
                if (t < 5) {
                    faceFoe(target);
                    slamSpot = landingNear(target, 1.9);
                }
            }
            case LEAP_FALL -> followArc(t);
            // Recovery stages share this body: he stands still, except in STAGGER, which backs him
            // off with stepForward(-0.2) for its first six ticks. COUNTER fires its burst at t 3.
            case LEAP_LAND, COMBO_LAND, WHIRL_END, COUNTER, STAGGER -> {
                if (action == STAGGER && t < 6) {
                    stepForward(-0.2);
                } else {
                    still();
                }
                if (action == COUNTER && t == 3) {
                    counterBurst(level);
                }
                if (action == WHIRL_END && t == 4) {
                    m_5496_(SoundEvents.f_12576_, 1.2F, 0.55F);
                }
            }
            case COMBO_SPINS -> comboSpins(level, target, t);
            case COMBO_HEAVY -> {
                still();
                if (t < 12) {
                    faceFoe(target);
                }
                if (t == 4) {
                    grunt(1.0F);
                }
                if (t == 16) {
                    slam(level, 4.6, 40.0, 1.3F);
                }
            }
            case WHIRL_STANCE -> {
                still();
                faceFoe(target);
                if (t == 2) {
                    grunt(1.1F);
                    dustBurst(level, m_20182_(), 0.8);
                }
            }
            case WHIRL -> whirl(level, target, t);
            case SPIN_DOUBLE -> spinDouble(level, target, t);
            case GUARD -> guard(level, target, t);
            case PALM_PUSH -> palmPush(level, target, t);
            case RETREAT -> {
                if (target != null && t < 8) {
                    faceFoe(target);
                }
                // The hop back steps at -0.42 from t 3 to 11, and at t 3 adds 0.28 to the middle
                // part of m_20184_(). Facing only updates before t 8.
                if (t >= 3 && t <= 11) {
                    stepForward(-0.42);
                    if (t == 3) {
                        m_20256_(m_20184_().m_82520_(0, 0.28, 0));
                        m_5496_(SoundEvents.f_12317_, 1.0F, 0.7F);
                    }
                } else {
                    still();
                }
                if (t == 12) {
                    dustBurst(level, m_20182_(), 0.6);
                }
            }
            default -> still();
        }
    }

    /**
     * Decides what follows each action, which is where the stages are chained. The run-ups lead to
     * beginLeap, then RISE to HANG to FALL to land. COMBO_LAND goes to COMBO_SPINS, then
     * COMBO_HEAVY and a second leap. WHIRL_STANCE goes to WHIRL, then WHIRL_END, and GUARD goes to
     * PALM_PUSH. Every other action falls to breather, except RETREAT.
     */
    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case LEAP_RUN, COMBO_RUN -> beginLeap(level, target);
            case LEAP_RISE -> {
                hover();
                start(LEAP_HANG, LENGTH[LEAP_HANG]);
            }
            case LEAP_HANG -> {
                var to = openTowards(m_20182_(), slamSpot.m_82520_(0, 0.2, 0));
                start(LEAP_FALL, LENGTH[LEAP_FALL]);
                // The fall aims at slamSpot raised 0.2, passed through openTowards from his
                // position. The arc gets LENGTH[LEAP_FALL] - 1, three ticks, with 0.0 as the
                // second argument where the rise used 1.2.
                beginArc(to, 0.0, LENGTH[LEAP_FALL] - 1);
            }
            case LEAP_FALL -> land(level);
            case COMBO_LAND -> start(COMBO_SPINS, LENGTH[COMBO_SPINS]);
            case COMBO_SPINS -> {
                faceFoe(target);
                start(COMBO_HEAVY, LENGTH[COMBO_HEAVY]);
            }
            case COMBO_HEAVY -> {
                // leapKind 2 sends the second landing to LEAP_LAND at strength 1.4, so the combo
                // ends there instead of looping back to COMBO_LAND.
                leapKind = 2;
                beginLeap(level, target);
            }
            case WHIRL_STANCE -> start(WHIRL, LENGTH[WHIRL]);
            case WHIRL -> start(WHIRL_END, LENGTH[WHIRL_END]);
            case GUARD -> {
                // After the guard he answers with the palm push.
                faceFoe(target);
                start(PALM_PUSH, LENGTH[PALM_PUSH]);
            }
            // RETREAT skips breather, so it neither triggers nor resets the long-rest count.
            case RETREAT -> rest(4);
            default -> breather();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Cut the run-up short once he is close enough to leap.
        if (!m_9236_().f_46443_
                && (getAction() == LEAP_RUN || getAction() == COMBO_RUN)
                && stageTime > 2
                && m_5448_() != null
                && gapTo(m_5448_()) < 4.0) {
            // This applies only on the server, after stageTime passes 2, with a target present
            // within gap 4.0. Otherwise the run-up plays its full 10 ticks before beginLeap.
            this.actionTicks = 1;
        }
        // Client-side sparkles while the guard ring shows.
        if (m_9236_().f_46443_ && ringShown(0.0F) && f_19796_.m_188503_(2) == 0) {
            // The sparkles sit 1.6 above him, spread by m_188583_ scaled 0.5, 0.4 and 0.5 on the
            // three axes.
            var at = m_20182_().m_82520_(0, 1.6, 0);
            m_9236_().m_7106_(ParticleTypes.f_175828_,
                    at.f_82479_ + f_19796_.m_188583_() * 0.5,
                    at.f_82480_ + f_19796_.m_188583_() * 0.4,
                    at.f_82481_ + f_19796_.m_188583_() * 0.5,
                    0.0, 0.02, 0.0);
        }
    }

    // --- move bodies ---

    private void punchSwing(ServerLevel level, @Nullable LivingEntity target, int t) {
        // A punch, then the sword comes across.
        still();
        // Facing tracks the target before the punch at t 12 and again from t 17 to 26, then
        // freezes, so the sweep at t 31 goes where he last faced.
        if (t < 10 || (t > 16 && t < 27)) {
            faceFoe(target);
        }
        if (t == 3) {
            grunt(1.0F);
        }
        if (t == 12) {
            strike(2.8, 60.0, 0.8F, 0.5, 0.05);
            m_5496_(SoundEvents.f_12314_, 1.4F, 0.6F);
        }
        if (t == 31) {
            sweep(level, 4.4, 100.0, 1.1F, true);
        }
    }

    /**
     * Thrust then spin. He faces the target until t 11 and steps forward at 0.18 from t 11 to 14.
     * He hits along a line at t 13 and spins with a hit all around at t 26.
     */
    private void thrustSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 11) {
            faceFoe(target);
        }
        if (t >= 11 && t <= 14) {
            stepForward(0.18);
        } else {
            still();
        }
        if (t == 4) {
            grunt(1.0F);
        }
        if (t == 13) {
            // The thrust: one clean line of pale light.
            var from = m_20182_().m_82520_(0, 1.4, 0);
            var to = from.m_82549_(facing().m_82490_(4.8));
            var side = new net.minecraft.world.phys.Vec3(-facing().f_82481_, 0, facing().f_82479_);
            float damage = power(0.9F);
            // Candidates come from his box grown by 6.0. Each must then have its own box, grown by
            // 0.7, crossed by the segment from height 1.4 out 4.8 along facing. A false from
            // struck.add skips the victim.
            for (var victim : level.m_6443_(LivingEntity.class, m_20191_().m_82400_(6.0), this::isFoe)) {
                if (victim.m_20191_().m_82400_(0.7).m_82371_(from, to).isPresent()
                        && struck.add(victim.m_20148_())) {
                    var rel = victim.m_20182_().m_82546_(m_20182_());
                    // The push goes toward the victim's side of the line. Facing (0, 0, 1) gives
                    // side (-1, 0, 0). A victim at relative (2, 0, 3) gives a dot of -2, so
                    // side.m_82548_() is used, with 0.3 of facing added.
                    var away = rel.m_82526_(side) >= 0 ? side : side.m_82548_();
                    hurtFoe(victim, damage, away.m_82549_(facing().m_82490_(0.3)), 0.9, 0.1);
                }
            }
            DivineLightEntity.beam(level, from.m_82549_(facing().m_82490_(0.8)), to, PALE, 0.25F, 6);
            m_5496_(SoundEvents.f_12520_, 1.4F, 0.6F);
        }
        if (t == 20) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
        }
        if (t == 26) {
            // The spinning finish: hits all around him.
            strikeAround(m_20182_(), 4.2, 1.2F, 0.8, 0.2);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.2, 0),
                    new net.minecraft.world.phys.Vec3(0, 1, 0), facing(), Math.PI * 2, 3.6, 0.6F, PALE, 9);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
            grunt(1.2F);
        }
    }

    /**
     * Hits land at t 8, 16, 24 and 32 as index 0 to 3. Between hits, from t 3 to 33, he steps 0.13
     * toward the target unless within gap 1.6. He stands still on hit ticks.
     */
    private void chainSlash(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Four slashes from alternating sides while closing in.
        int hit = t == 8 ? 0 : t == 16 ? 1 : t == 24 ? 2 : t == 32 ? 3 : -1;
        if (hit < 0 && t < 34) {
            faceFoe(target);
        }
        if (t >= 3 && t < 34 && hit < 0 && (target == null || gapTo(target) > 1.6)) {
            stepForward(0.13);
        } else {
            still();
        }
        if (hit >= 0) {
            // Even indexes come from the right and odd from the left. The sound pitch rises 0.05
            // per hit, from 0.65 to 0.80.
            boolean fromRight = hit % 2 == 0;
            strike(3.8, 65.0, 0.7F, 0.35, 0.05);
            var f = facing();
            var left = new net.minecraft.world.phys.Vec3(f.f_82481_, 0, -f.f_82479_);
            // The arc's start offset combines up, 0.9 toward the chosen side and 0.3 forward, so
            // the side alternates with each hit.
            var start = new net.minecraft.world.phys.Vec3(0, 1, 0)
                    .m_82549_((fromRight ? left.m_82548_() : left).m_82490_(0.9))
                    .m_82549_(f.m_82490_(0.3));
            var normal = start.m_82537_(f).m_82541_();
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.6, 0), normal, start,
                    Math.toRadians(150.0), 3.0, 0.5F, PALE, 7);
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.65F + hit * 0.05F);
        }
    }

    /**
     * The three spins hit all around at t 6, 16 and 26, each preceded by a swish three ticks
     * earlier. He closes in at 0.10 until gap 1.4 or t 30.
     */
    private void comboSpins(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Three spinning hits while closing in.
        boolean hit = t == 6 || t == 16 || t == 26;
        if (!hit) {
            faceFoe(target);
        }
        if (t < 30 && (target == null || gapTo(target) > 1.4)) {
            stepForward(0.10);
        } else {
            still();
        }
        if (t == 3 || t == 13 || t == 23) {
            m_5496_(SoundEvents.f_12317_, 1.8F, 0.6F);
        }
        if (hit) {
            strikeAround(m_20182_(), 3.8, 0.7F, 0.5, 0.1);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.3, 0),
                    new net.minecraft.world.phys.Vec3(0, 1, 0), facing().m_82548_(),
                    Math.PI * 2, 3.3, 0.5F, PALE, 7);
        }
    }

    /**
     * Re-aims every tick while a target exists and moves at 0.14 along dashDirection until gap is
     * 1.2 or less. Without a target he keeps sliding along the last direction.
     */
    private void whirl(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The sword spin that keeps moving toward the target.
        if (target != null) {
            aimDash(target);
            faceFoe(target);
        }
        if (target != null && !(gapTo(target) > 1.2)) {
            still();
        } else {
            m_20334_(dashDirection.f_82479_ * 0.14, m_20184_().f_82480_, dashDirection.f_82481_ * 0.14);
            this.f_19812_ = true;
        }
        // Hits land at t 6, 14, 22, 30 and 38, five in all. Sounds play at t 1, 5 and on to 41,
        // eleven in all. Their pitch alternates between 0.72 and 0.80 because t % 8 is then 1 or
        // 5.
        if (t % 8 == 6 && t < 42) {
            strikeAround(m_20182_(), 3.6, 0.55F, 0.5, 0.05);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.1, 0),
                    new net.minecraft.world.phys.Vec3(0, 1, 0), randomFlat(), Math.PI * 2, 3.2, 0.45F, PALE, 6);
            dustBurst(level, m_20182_(), 0.6);
        }
        if (t % 4 == 1 && t < 42) {
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.7F + (t % 8) * 0.02F);
        }
    }

    private void spinDouble(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Spins, then a slam and a wide sweep.
        still();
        // There are three facing windows: up to t 13, 27 to 33, and 39 to 43. The slam at t 36 and
        // the sweep at t 46 therefore aim where the target stood a few ticks earlier.
        if ((t < 14) || (t > 26 && t < 34) || (t > 38 && t < 44)) {
            faceFoe(target);
        }
        if (t == 2) {
            grunt(0.9F);
        }
        if (t == 14) {
            m_5496_(SoundEvents.f_12520_, 1.3F, 0.5F);
            m_5496_(SoundEvents.f_12317_, 1.4F, 0.8F);
        }
        if (t == 30) {
            m_5496_(SoundEvents.f_11677_, 1.6F, 0.6F);
            var at = m_20182_().m_82520_(0, 3.6, 0);
            level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
                    10, 0.3, 0.3, 0.3, 0.2);
        }
        if (t == 36) {
            slam(level, 4.4, 35.0, 1.1F);
        }
        if (t == 46) {
            sweep(level, 4.2, 90.0, 1.0F, true);
        }
    }

    /**
     * Only effects live here, with the light at t 6. The blocking itself happens in m_6469_
     * through isGuarding.
     */
    private void guard(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The palm goes up and the guard holds.
        still();
        faceFoe(target);
        if (t == 6) {
            var arm = bodyPoint(-0.5, 1.7, 0.6);
            DivineLightEntity.burst(level, arm, new net.minecraft.world.phys.Vec3(0, 1, 0),
                    1.4, 0xFFC23D, 0.12F, 8);
            level.m_8767_(ParticleTypes.f_175828_, arm.f_82479_, arm.f_82480_, arm.f_82481_,
                    16, 0.3, 0.4, 0.3, 0.1);
            m_5496_(SoundEvents.f_11699_, 1.4F, 1.5F);
            m_5496_(SoundEvents.f_11736_, 0.8F, 1.6F);
        }
    }

    private void palmPush(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The palm thrust forward after the guard.
        if (t < 10) {
            faceFoe(target);
        }
        // He steps forward at 0.16 from t 5 to 11 and strikes at t 12. The strike uses 1.8 and 0.3
        // as its last two values, larger than any other strike here.
        if (t >= 5 && t <= 11) {
            stepForward(0.16);
        } else {
            still();
        }
        if (t == 4) {
            var palm = bodyPoint(-0.5, 1.6, 0.8);
            level.m_8767_(ParticleTypes.f_175828_, palm.f_82479_, palm.f_82480_, palm.f_82481_,
                    12, 0.2, 0.2, 0.2, 0.05);
            grunt(1.1F);
        }
        if (t == 12) {
            strike(3.8, 55.0, 0.9F, 1.8, 0.3);
            // The push itself: two bursts and a spray of rays.
            var palm = bodyPoint(-0.4, 1.6, 1.4);
            DivineLightEntity.burst(level, palm, facing(), 2.4, 0xFFC23D, 0.2F, 9);
            DivineLightEntity.burst(level, palm.m_82549_(facing().m_82490_(1.0)), facing(), 1.6, 0xFFEDB0, 0.12F, 7);
            // Six short rays fan out around facing, each 2.8 plus a random extra in length.
            for (int i = 0; i < 6; i++) {
                var ray = facing().m_82549_(randomDirection(-0.4).m_82490_(0.45)).m_82541_();
                DivineLightEntity.beam(level, palm, palm.m_82549_(ray.m_82490_(2.8 + f_19796_.m_188500_())),
                        0xFFEDB0, 0.05F, 5);
            }
            m_5496_(SoundEvents.f_11913_, 0.8F, 1.4F);
            m_5496_(SoundEvents.f_11699_, 1.2F, 0.8F);
        }
    }

    /** Stops a blow taken while guarding and starts the counter. */
    private void block(DamageSource source) {
        // The cast relies on m_6469_ calling this only when m_9236_().f_46443_ is false.
        var level = (ServerLevel) m_9236_();
        var at = bodyPoint(-0.5, 1.7, 0.7);
        level.m_8767_(ParticleTypes.f_123797_, at.f_82479_, at.f_82480_, at.f_82481_,
                14, 0.2, 0.3, 0.2, 0.35);
        level.m_8767_(ParticleTypes.f_175828_, at.f_82479_, at.f_82480_, at.f_82481_,
                10, 0.2, 0.3, 0.2, 0.2);
        DivineLightEntity.star(level, at, facing(), 1.6, 0xFFC23D, 6);
        m_5496_(SoundEvents.f_11669_, 1.0F, 1.6F);
        m_5496_(SoundEvents.f_11699_, 1.6F, 1.2F);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            faceFoe(attacker);
        }
        // He turns toward the attacker when the source's m_7639_ is a LivingEntity. Starting
        // COUNTER then takes this guard's finish away from PALM_PUSH. COUNTER's own finish goes to
        // breather, and its burst comes at t 3.
        start(COUNTER, LENGTH[COUNTER]);
    }

    /** The counter's burst: hits everything close around him. */
    private void counterBurst(ServerLevel level) {
        // One radius-4.0 hit all around with push values 1.6 and 0.35. Ten random rays then run
        // from 0.6 out to 3.0 plus up to 1.5 more.
        strikeAround(m_20182_(), 4.0, 0.9F, 1.6, 0.35);
        var core = m_20182_().m_82520_(0, 1.4, 0);
        DivineLightEntity.burst(level, core, new net.minecraft.world.phys.Vec3(0, 1, 0), 4.5, 0xFFC23D, 0.25F, 10);
        DivineLightEntity.burst(level, core, new net.minecraft.world.phys.Vec3(0, 1, 0), 3.0, 0xFFEDB0, 0.15F, 8);
        DivineLightEntity.burst(level, core, facing(), 3.2, 0xFFC23D, 0.12F, 9);
        for (int i = 0; i < 10; i++) {
            var ray = randomDirection(-0.2);
            DivineLightEntity.beam(level, core.m_82549_(ray.m_82490_(0.6)),
                    core.m_82549_(ray.m_82490_(3.0 + f_19796_.m_188500_() * 1.5)), 0xFFEDB0, 0.05F, 5);
        }
        level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 1, 0, 0, 0, 0);
        dustBurst(level, m_20182_(), 2.0);
        m_5496_(SoundEvents.f_11913_, 1.2F, 1.2F);
        m_5496_(SoundEvents.f_12577_, 1.4F, 0.55F);
    }

    // --- the leap ---

    private void beginLeap(ServerLevel level, @Nullable LivingEntity target) {
        faceFoe(target);
        // The landing sits 1.9 from the target. The hang point is taken 0.75 of the way toward it
        // by m_165921_ and raised 4.0. openTowards checks that point one block higher, and the
        // result is shifted back down.
        var landing = landingNear(target, 1.9);
        var hang = m_20182_().m_165921_(landing, 0.75).m_82520_(0, 4.0, 0);
        hang = openTowards(m_20182_().m_82520_(0, 1.0, 0), hang.m_82520_(0, 1.0, 0)).m_82492_(0, 1.0, 0);
        this.slamSpot = landing;
        start(LEAP_RISE, LENGTH[LEAP_RISE]);
        // The rise arc gets nine ticks, one less than LEAP_RISE, with 1.2 as its second argument.
        beginArc(hang, 1.2, LENGTH[LEAP_RISE] - 1);
        dustBurst(level, m_20182_(), 1.4);
        grunt(1.2F);
        m_5496_(SoundEvents.f_12361_, 1.4F, 0.6F);
    }

    private void land(ServerLevel level) {
        // Snapping to the last arc tick places him at the arc's end before the landing effects,
        // whatever the last followArc call reached.
        followArc(arcTicks() - 1);
        m_20242_(false);
        m_20334_(0, -0.3, 0);
        var at = bodyPoint(0, 0, 1.9);
        var ground = groundAt(at);
        var spot = ground == null ? at : ground;
        // The blow lands on ground found near bodyPoint(0, 0, 1.9), or at that point when groundAt
        // finds none. The first combo landing hits at 1.2 and every other landing at 1.4.
        strikeAround(spot, 3.0, leapKind == 1 ? 1.2F : 1.4F, 0.8, 0.3);
        dustBurst(level, spot, 2.6);
        groundCrack(level, spot, 2.4);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.15, 0),
                new net.minecraft.world.phys.Vec3(0, 1, 0), 3.4, PALE, 0.25F, 9);
        m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
        m_5496_(SoundEvents.f_12600_, 1.4F, 0.6F);
        // leapKind 1 goes to COMBO_LAND, which continues the combo. 0 and 2 go to LEAP_LAND, which
        // ends in breather.
        start(leapKind == 1 ? COMBO_LAND : LEAP_LAND,
                LENGTH[leapKind == 1 ? COMBO_LAND : LEAP_LAND]);
    }

    // --- helpers ---

    private float power(float strength) {
        // Scales the attribute value. At 15.0, as createAttributes sets it, the thrust's 0.9 gives
        // 13.5.
        return (float) m_21133_(Attributes.f_22281_) * strength;
    }

    /**
     * Strikes first, then draws a 150-degree arc sized at 0.75 of reach. It marks the ground reach
     * - 0.8 along facing, so a 4.6 slam cracks the ground 3.8 out.
     */
    private void slam(ServerLevel level, double reach, double halfAngle, float strength) {
        strike(reach, halfAngle, strength, 0.5, 0.15);
        var f = facing();
        var side = new net.minecraft.world.phys.Vec3(f.f_82481_, 0, -f.f_82479_);
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 2.0, 0), side,
                new net.minecraft.world.phys.Vec3(0, 1, 0).m_82549_(f.m_82490_(-0.4)),
                Math.toRadians(150.0), reach * 0.75, 0.6F, PALE, 8);
        var at = m_20182_().m_82549_(f.m_82490_(reach - 0.8));
        var ground = groundAt(at);
        var spot = ground == null ? at : ground;
        dustBurst(level, spot, 1.5);
        groundCrack(level, spot, 1.8);
        m_5496_(SoundEvents.f_12600_, 1.4F, 0.55F);
        m_5496_(SoundEvents.f_11913_, 0.6F, 0.9F);
        grunt(1.3F);
    }

    private void sweep(ServerLevel level, double reach, double halfAngle, float strength, boolean fromRight) {
        strike(reach, halfAngle, strength, 0.7, 0.1);
        var f = facing();
        var left = new net.minecraft.world.phys.Vec3(f.f_82481_, 0, -f.f_82479_);
        // The arc spans twice the half-angle. At halfAngle 100, h is about 1.745 radians, cos h
        // about -0.17 and sin h about 0.98, so the start is mostly sideways and slightly backward,
        // sweeping 200 degrees.
        double h = Math.toRadians(halfAngle);
        var start = f.m_82490_(Math.cos(h))
                .m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        // The normal flips to (0, -1, 0) for sweeps from the right, so the arc turns the other
        // way.
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.3, 0),
                new net.minecraft.world.phys.Vec3(0, fromRight ? -1 : 1, 0), start,
                2.0 * h, reach * 0.85, 0.55F, PALE, 8);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
        grunt(1.3F);
    }

    /**
     * Uses the same pitch formula as m_6100_, so grunts and ambient sounds match.
     */
    private void grunt(float volume) {
        m_5496_(SoundEvents.f_12576_, volume, 0.5F + f_19796_.m_188501_() * 0.08F);
    }

    // --- taking and dealing damage ---

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // While guarding, blows from another attacker are blocked and answered.
        if (!m_9236_().f_46443_ && isGuarding() && !source.m_269533_(DamageTypeTags.f_268738_)
                && source.m_7639_() != null && source.m_7639_() != this) {
            block(source);
            // Returning false without calling super.m_6469_ drops the blow. Sources tagged
            // f_268738_, sources with no m_7639_ and self-caused ones never take this branch.
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise grows by the full amount even when canStagger refuses. It can therefore still be
        // 48 or more when the next blow lands in a staggerable action. A single blow of
        // NonPureConfig.staggerBlow() or more staggers regardless of poise.
        poise += amount;
        if ((amount >= NonPureConfig.staggerBlow() || poise >= 48.0F) && canStagger(getAction())) {
            poise = 0.0F;
            m_20242_(false);
            m_5496_(SoundEvents.f_12579_, 1.6F, 0.5F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    /**
     * Idle (0), the ground attacks, LEAP_LAND, COMBO_LAND, WHIRL_END, COMBO_HEAVY, PALM_PUSH and
     * RETREAT can be broken. The run-ups, leap stages, COMBO_SPINS, WHIRL_STANCE, WHIRL, GUARD,
     * COUNTER and STAGGER itself cannot.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, PUNCH_SWING, THRUST_SPIN, OVERHEAD, CHAIN_SLASH, LEAP_LAND, COMBO_LAND,
                    COMBO_HEAVY, WHIRL_END, SPIN_DOUBLE, PALM_PUSH, RETREAT -> true;
            default -> false;
        };
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // His own quick follow-ups land through the hurt cooldown they caused.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null && victim.m_21225_().m_7639_() == this) {
            // Resets f_19802_ only when it is above 10 and the source from m_21225_() has him as
            // m_7639_. Values left by other sources stay as they are.
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    private double gapTo(LivingEntity target) {
        // Subtracts half of both m_20205_ values from the distance. At distance 4.0 with values
        // 1.4 and 0.6, the gap is 3.0, which chooseMove already treats as mid range.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** Finds standing ground near the given point, or null if there is none. */
    @Nullable
    private net.minecraft.world.phys.Vec3 groundAt(net.minecraft.world.phys.Vec3 at) {
        var base = net.minecraft.core.BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Works at the given x and z at his own height and scans from 3 above down to 4 below,
        // eight heights, top first. It returns the first height where the block below fails
        // m_83281_ and the block at feet passes it, so the highest match wins.
        for (int dy = 3; dy >= -4; dy--) {
            var feet = base.m_6630_(dy);
            var below = m_9236_().m_8055_(feet.m_7495_());
            if (!below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                // x and z keep the input's values, and only y becomes the feet block's
                // m_123342_().
                return new net.minecraft.world.phys.Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // --- sounds & misc ---

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12576_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12579_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12578_;
    }

    @Override
    public float m_6100_() {
        return 0.5F + f_19796_.m_188501_() * 0.08F; // low and flat
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        super.m_7355_(pos, state);
        // Adds a quiet extra sound on top of whatever super.m_7355_ plays.
        m_5496_(SoundEvents.f_12361_, 0.35F, 1.3F);
    }

    @Override
    protected float m_6121_() {
        return 1.4F;
    }
}
