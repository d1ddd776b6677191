/*
 * Runs a boss's fight as a chain of timed actions. When idle, chooseMove picks a weighted move by
 * the edge gap to the target and startMove begins it. whileActing then plays the current action
 * tick by tick against the tick constants, and finishAction either chains it into a follow-up
 * (sweep to back sweep to third sweep, run to swat or run slam, crouch to leap to stomps, pound to
 * palm charge to thrust) or ends in a rest through breather. Fields carry state between those
 * stages: sweepsLeft, runEnding, poundFrom/poundDir and the inherited dashDirection. Damage builds
 * poise, and reactToBlow turns enough of it into a stagger or knockdown, but only during the
 * actions canStagger lists.
 */
package com.elneren.wukong.boss.wanderingwight;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The wight picks its moves by range. Close in it sweeps, swats, stomps, pounds or headbutts;
 * mid-range it leaps into a stomp, runs in, pounds, run-slams or charges its palm; far away it
 * charges its palm to hurl it, or runs in. Enough damage in a short time staggers it, and a second
 * stagger soon after (or low health) knocks it down.
 */
public class WanderingWightEntity extends ChapterBossEntity {
    public static final float WIDTH = 2.6F;
    public static final float HEIGHT = 5.8F;

    /**
     * Action ids; 0 means idle, as startMove and canStagger read getAction() == 0. SWEEP_BACK,
     * SWEEP_THIRD, STOMP_AIR, STOMP, PALM_THRUST, STAGGER and KNOCKDOWN have no case in startMove
     * and are reached through finishAction or reactToBlow.
     */
    public static final int SWEEP = 1;
    public static final int SWEEP_BACK = 2;
    public static final int SWEEP_THIRD = 3;
    public static final int SWAT = 4;
    public static final int RUN = 5;
    public static final int STOMP_CROUCH = 6;
    public static final int STOMP_AIR = 7;
    public static final int STOMP = 8;
    public static final int POUND = 9;
    public static final int RUN_SLAM = 10;
    public static final int PALM_CHARGE = 11;
    public static final int PALM_THRUST = 12;
    public static final int HEADBUTT = 13;
    public static final int STAGGER = 14;
    public static final int KNOCKDOWN = 15;
    /**
     * One more than the highest id, 15, so every id indexes an array of this length.
     */
    public static final int ACTION_COUNT = 16;

    /**
     * Exactly the eight ids that startMove's switch starts directly; chained stages are left out.
     */
    public static final int[] MOVES = {SWEEP, SWAT, RUN, STOMP_CROUCH, POUND, RUN_SLAM, PALM_CHARGE, HEADBUTT};

    // Tick budgets (20 per second).
    public static final int SWEEP_TICKS = 32;
    /**
     * A full three-sweep flurry costs 32 + 24 + 28 = 84 ticks, about 4.2 seconds, before the
     * breather.
     */
    public static final int SWEEP_BACK_TICKS = 24;
    public static final int SWEEP_THIRD_TICKS = 28;
    public static final int SWAT_TICKS = 36;
    public static final int RUN_TICKS = 18;
    public static final int STOMP_CROUCH_TICKS = 12;
    /**
     * finishAction starts the air stage with a literal 14 and builds a 13-tick arc, then places
     * the wight at the arc's final tick when the stage ends.
     */
    public static final int STOMP_AIR_TICKS = 14;
    public static final int STOMP_TICKS = 44;
    /**
     * The last pound hit lands at 54 and its trailing eruption at 56, leaving 14 ticks of
     * recovery.
     */
    public static final int POUND_TICKS = 70;
    public static final int RUN_SLAM_TICKS = 42;
    public static final int PALM_CHARGE_TICKS = 24;
    public static final int PALM_THRUST_TICKS = 26;
    public static final int HEADBUTT_TICKS = 48;
    public static final int STAGGER_TICKS = 22;
    public static final int KNOCKDOWN_TICKS = 64;

    // Striking ticks within each animation.
    public static final int SWEEP_HIT = 15;
    /**
     * sweepStage turns toward the foe until hit - 4 and lunges from hit - 2 to hit + 1; for
     * SWEEP_HIT 15 that is turning through tick 10 and lunging on ticks 13 to 16.
     */
    public static final int SWEEP_BACK_HIT = 9;
    public static final int SWEEP_THIRD_HIT = 10;
    public static final int SWAT_HIT = 17;
    /**
     * The two foot slams of STOMP, placed at bodyPoint x of -1 and +1, one per side.
     */
    public static final int STOMP_1 = 10;
    public static final int STOMP_2 = 24;
    /**
     * Each entry also gets a wind-up sound 10 ticks earlier and a trailing eruption 2 ticks later.
     */
    public static final int[] POUND_HITS = {14, 34, 54};
    public static final int RUN_SLAM_HIT = 11;
    public static final int HEADBUTT_HIT = 19;
    /** Tick of the palm charge after which the aim stops following the target. */
    public static final int PALM_AIM_LOCK = 18;

    /**
     * How many more sweep stages follow the current one, 0 to 2; finishAction counts it down.
     */
    private int sweepsLeft;
    /** what the current run ends in: a swat or a run slam */
    private int runEnding = SWAT;
    /**
     * Both are fixed when the pound starts, so the three trailing eruptions line up along one path
     * from where the pound began.
     */
    private Vec3 poundFrom = Vec3.f_82478_;
    private Vec3 poundDir = new Vec3(0, 0, 1);
    private Vec3 leapTarget = Vec3.f_82478_; // ground spot the air stomp drops on
    /**
     * Starts at -1 so no move is excluded on the first pick. Only startMove sets it, so chained
     * stages such as the follow-up sweep after a stomp leave it unchanged.
     */
    private int lastMove = -1;
    /**
     * Counts moves started since the last long rest; breather resets it on the third.
     */
    private int movesSinceBreather;
    /**
     * Close-range headbutts get weight only once this reaches 4, so at least four other moves
     * start between headbutts.
     */
    private int movesSinceHeadbutt;
    /**
     * Damage taken, drained by 0.4 each tickCooldowns call; 50 triggers a flinch. A full 50 drains
     * away in 125 calls.
     */
    private float poise;
    /**
     * The f_19797_ value at the last plain stagger. -10000 keeps the first stagger, and the first
     * after a knockdown, outside the 200-tick knockdown window.
     */
    private int lastFlinch = -10000;

    public WanderingWightEntity(EntityType<? extends WanderingWightEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.m_274367_(1.5F);
        this.f_21364_ = 150; // experience reward
    }

    /**
     * Base attribute values. The f_22281_ value is read again at hit time to size shockwave ring
     * damage and palm damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0D)
                .m_22268_(Attributes.f_22281_, 14.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() { return WanderingWightConfig.health(); }

    @Override
    protected double configuredDamage() { return WanderingWightConfig.damage(); }

    @Override
    protected double keepDistance() { return 4.0D; }

    @Override
    protected double walkSpeed() { return 0.9D; }

    @Override
    protected double runSpeed() { return 1.3D; }

    /** How bright the palm glows (0 none, 1 full). */
    public static float palmGlow(int action, float age) {
        // The charge ramps from 0 to 1 over age 0 to 20, so age 10 gives 0.5. The thrust stays
        // full until age 4, then fades to 0 by age 14, so age 9 gives 0.5.
        if (action == PALM_CHARGE) return Mth.m_14036_(age / 20.0F, 0.0F, 1.0F);
        if (action == PALM_THRUST) return Mth.m_14036_(1.0F - (age - 4.0F) / 10.0F, 0.0F, 1.0F);
        return 0.0F;
    }

    // ---------------------------------------------------------------- pattern

    @Override
    protected void tickCooldowns() {
        // Floors at zero, so a quiet stretch never leaves negative poise to absorb later blows.
        poise = Math.max(0.0F, poise - 0.4F);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The gap is measured edge to edge: distance minus half of both m_20205_ values. For
        // distance 6 with values 2.6 and 0.6, the gap is 6 - 1.6 = 4.4, which falls in the mid
        // band.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5D;
        List<int[]> options = new ArrayList<>();

        if (gap < 4.0D) {
            add(options, SWEEP, 4);
            add(options, SWAT, 3);
            add(options, STOMP_CROUCH, 1);
            add(options, POUND, 2);
            // A weight of 0 is still added here and then dropped by the removeIf below.
            add(options, HEADBUTT, movesSinceHeadbutt >= 4 ? 2 : 0);
        } else if (gap < 10.0D) {
            add(options, STOMP_CROUCH, 3);
            add(options, RUN, 2);
            add(options, POUND, 2);
            add(options, RUN_SLAM, 2);
            add(options, PALM_CHARGE, 1);
            // Between 6 and 10 blocks, one roll in four empties the list, so chooseMove returns
            // false and nothing starts on this call.
            if (gap > 6.0D && f_19796_.m_188503_(4) == 0) options.clear();
        } else {
            // Past 18 blocks the palm and the stomp both drop out, leaving only runs and run slams
            // at equal weight.
            add(options, PALM_CHARGE, gap < 18.0D ? 3 : 0);
            add(options, RUN_SLAM, 2);
            add(options, RUN, 2);
            add(options, STOMP_CROUCH, gap < 13.0D ? 1 : 0);
        }
        // Drops the move started last and any zero weights, so no move repeats back to back
        // through this picker.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) total += option[1];
        if (total == 0) return false;
        // Weighted pick. Close in, with the headbutt not yet due and lastMove SWEEP, the list is
        // SWAT 3, STOMP_CROUCH 1, POUND 2 for a total of 6: pick 0 to 2 gives SWAT, 3 gives
        // STOMP_CROUCH, and 4 or 5 gives POUND.
        int pick = f_19796_.m_188503_(total);
        for (int[] option : options) {
            pick -= option[1];
            if (pick < 0) return startMove(option[0]);
        }
        return false;
    }

    /**
     * Each option is a {move, weight} pair.
     */
    private static void add(List<int[]> options, int move, int weight) { options.add(new int[]{move, weight}); }

    /** Starts a move. Works only while idle. */
    public boolean startMove(int move) { return startMove(move, -1); }

    /**
     * A sweeps value above 0 forces the flurry length and is clamped to 1..3; otherwise the length
     * is random in 1..3. lastMove and both counters are updated before the switch.
     */
    public boolean startMove(int move, int sweeps) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        movesSinceHeadbutt++;
        switch (move) {
            case SWEEP -> {
                // Stores stages left after this one, e.g. sweeps 5 clamps to 3, giving sweepsLeft
                // 2.
                sweepsLeft = (sweeps > 0 ? Mth.m_14045_(sweeps, 1, 3) : 1 + f_19796_.m_188503_(3)) - 1;
                start(SWEEP, SWEEP_TICKS);
            }
            case SWAT -> start(SWAT, SWAT_TICKS);
            case RUN -> { runEnding = SWAT; start(RUN, RUN_TICKS); }
            // Both run moves play the RUN action; runEnding decides what finishAction chains into.
            case RUN_SLAM -> { runEnding = RUN_SLAM; start(RUN, RUN_TICKS); }
            case STOMP_CROUCH -> start(STOMP_CROUCH, STOMP_CROUCH_TICKS);
            // The direction is read after aimDash(target), so the pound and its eruptions follow
            // the aim taken at this moment.
            case POUND -> { start(POUND, POUND_TICKS); aimDash(target); poundDir = dashDirection; poundFrom = m_20182_(); }
            case PALM_CHARGE -> start(PALM_CHARGE, PALM_CHARGE_TICKS);
            // Resets after the increment above, so the counter restarts from 0.
            case HEADBUTT -> { movesSinceHeadbutt = 0; start(HEADBUTT, HEADBUTT_TICKS); }
            default -> { return false; }
        }
        faceFoe(target);
        return true;
    }

    /** Keep the move wheel shut for at least the given number of ticks. */
    public void holdMoves(int ticks) { this.moveCooldown = Math.max(this.moveCooldown, ticks); }

    private void breather() {
        // Every third started move earns a rest of SWAT_TICKS (36). Other moves rest 14 to 23
        // ticks. Chained stages don't count, because only startMove increments the counter.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(SWAT_TICKS); // the long rest, between flurries
        } else {
            rest(14 + f_19796_.m_188503_(10));
        }
    }

    // ---------------------------------------------------------------- acting

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case SWEEP -> sweepStage(level, target, t, SWEEP_HIT, true, 0.9F);
            case SWEEP_BACK -> sweepStage(level, target, t, SWEEP_BACK_HIT, false, 0.9F);
            case SWEEP_THIRD -> sweepStage(level, target, t, SWEEP_THIRD_HIT, true, 1.0F);
            case SWAT -> {
                still();
                // Tracking stops at tick 12, so the swat at tick 17 commits to that heading.
                if (t < 12) faceFoe(target);
                if (t == 4) m_5496_(SoundEvents.f_12356_, 2.0F, 0.5F);
                if (t == SWAT_HIT) swat(level);
            }
            case RUN -> {
                faceFoe(target);
                stepForward(0.5D);
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12010_, 2.0F, 0.5F);
                    dustBurst(level, m_20182_(), 0.8D);
                }
                // A run meant for a slam stops farther out, at 4.6 instead of 3.6, since the slam
                // hops forward itself.
                double reach = runEnding == SWAT ? 3.6D : 4.6D;
                // The check waits until after tick 4, so every run moves at least a few ticks
                // before it can be cut short.
                if (target != null && t > 4 && m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5D < reach) {
                    actionTicks = 1; // close enough -- end the run early
                }
            }
            case STOMP_CROUCH -> {
                still();
                faceFoe(target);
            }
            case STOMP_AIR -> followArc(t);
            case STOMP -> stomps(level, target, t);
            case POUND -> pound(level, t);
            case RUN_SLAM -> runSlam(level, target, t);
            case PALM_CHARGE -> {
                still();
                // The aim freezes at tick 18 of 24, so the last 6 charge ticks and the thrust use
                // the frozen direction.
                if (t < PALM_AIM_LOCK) { faceFoe(target); aimDash(target); }
                if (t == 2) m_5496_(SoundEvents.f_11736_, 2.5F, 0.6F);
                if (t % 3 == 0) { // palm glow: gold sparks at the hand
                    Vec3 hand = bodyPoint(-1.6D, 3.0D, 0.4D);
                    level.m_8767_(GOLD_SPARK, hand.f_82479_, hand.f_82480_, hand.f_82481_, 4, 0.4D, 0.4D, 0.4D, 0.02D);
                    level.m_8767_(ParticleTypes.f_123810_, hand.f_82479_, hand.f_82480_, hand.f_82481_, 2, 0.6D, 0.6D, 0.6D, 0.04D);
                }
            }
            case PALM_THRUST -> {
                still();
                // The thrust fires once, on tick 2 of its 26 ticks.
                if (t == 2) palmThrust(level);
            }
            case HEADBUTT -> headbutt(level, target, t);
            case STAGGER -> {
                if (t < 5) stepForward(-0.08D); // flinch backward, briefly
                else still();
            }
            case KNOCKDOWN -> {
                still();
                // The fall lands at tick 9, with dust thrown 2.5 blocks behind the body.
                if (t == 9) {
                    dustBurst(level, bodyPoint(0, 0, -2.5D), 3.0D);
                    m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
                    m_5496_(SoundEvents.f_11668_, 1.2F, 0.5F);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // Chains SWEEP into SWEEP_BACK and SWEEP_BACK into SWEEP_THIRD while stages remain.
            // With sweepsLeft 2 the order is sweep, back (1 left), third (0 left), and SWEEP_THIRD
            // then falls to the default breather.
            case SWEEP, SWEEP_BACK -> {
                if (sweepsLeft > 0) {
                    sweepsLeft--;
                    faceFoe(target);
                    start(action == SWEEP ? SWEEP_BACK : SWEEP_THIRD,
                            action == SWEEP ? SWEEP_BACK_TICKS : SWEEP_THIRD_TICKS);
                } else breather();
            }
            case RUN -> {
                faceFoe(target);
                // A finished RUN_SLAM or SWAT then reaches the default branch and rests.
                if (runEnding == RUN_SLAM) start(RUN_SLAM, RUN_SLAM_TICKS);
                else start(SWAT, SWAT_TICKS);
            }
            case STOMP_CROUCH -> {
                // leap toward the target, then drop
                leapTarget = landingNear(target, 1.8D);
                m_5496_(SoundEvents.f_12361_, 2.5F, 0.5F);
                dustBurst(level, m_20182_(), 2.0D);
                start(STOMP_AIR, 14);
                // openTowards gets both points raised one block, and its result is lowered one
                // block again. The arc is 4.5 high over 13 ticks.
                beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), leapTarget.m_82520_(0, 1.0D, 0))
                        .m_82492_(0, 1.0D, 0), 4.5D, 13);
            }
            case STOMP_AIR -> {
                // Snaps to the arc's last point before landing, so the landing slam uses the final
                // arc position.
                followArc(arcTicks() - 1);
                m_20242_(false);
                m_20256_(Vec3.f_82478_);
                // The landing slam is the only stomp stage with a shockwave ring (radius 4); the
                // two foot slams that follow pass 0.
                slam(level, m_20182_(), 3.0D, 1.0F, 4.0D);
                m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
                faceFoe(target);
                start(STOMP, STOMP_TICKS);
            }
            case STOMP -> {
                // sometimes a follow-up sweep while the target is still close
                if (target != null && f_19796_.m_188499_() && m_20270_(target) < 8.0D) {
                    sweepsLeft = 0;
                    faceFoe(target);
                    start(SWEEP, SWEEP_TICKS);
                } else breather();
            }
            case POUND -> {
                faceFoe(target);
                // The pound chains into a full palm charge and thrust, 70 + 24 + 26 = 120 ticks
                // before the breather.
                start(PALM_CHARGE, PALM_CHARGE_TICKS); // hurl the palm after the pound
            }
            case PALM_CHARGE -> start(PALM_THRUST, PALM_THRUST_TICKS);
            default -> breather();
        }
    }

    // --------------------------------------------------------------- actions

    private void sweepStage(ServerLevel level, @Nullable LivingEntity target, int t, int hit,
                            boolean fromRight, float strength) {
        if (t < hit - 4) faceFoe(target);
        if (t >= hit - 2 && t <= hit + 1) stepForward(0.12D); else still();
        // Of the three stages, only SWEEP has a hit tick above SWEEP_THIRD_HIT, so only the
        // opening sweep plays this wind-up sound.
        if (t == 3 && hit > SWEEP_THIRD_HIT) m_5496_(SoundEvents.f_12356_, 2.0F, 0.45F);
        if (t == hit) {
            strike(6.2D, 110.0D, strength, 1.0D, 0.25D);
            // the sweep arc drawn in light, to the strike side
            Vec3 forward = facing();
            // A horizontal vector perpendicular to forward, built by swapping x and z. Negating it
            // picks the other side.
            Vec3 left = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
            Vec3 side = fromRight ? left.m_82548_() : left;
            double half = Math.toRadians(110.0D);
            Vec3 center = m_20182_().m_82520_(0, 1.6D, 0);
            // The arc starts 110 degrees off forward, toward the chosen side; cos 110 is about
            // -0.34, so it begins slightly behind. It sweeps 220 degrees around an axis pointing
            // up or down by side.
            Vec3 start = forward.m_82490_(Math.cos(half)).m_82549_(side.m_82490_(Math.sin(half)));
            DivineLightEntity.arc(level, center, new Vec3(0, fromRight ? 1.0D : -1.0D, 0), start,
                    2.0D * half, 5.2D, 0.7F, 0xD8D2C4, 9);
            for (int i = -1; i <= 1; i++) {
                // Three points at -60.5, 0 and +60.5 degrees (0.55 of the 110-degree half angle),
                // each 4.4 blocks out from the center.
                double along = i * half * 0.55D;
                Vec3 point = center.m_82549_(forward.m_82524_((float) along).m_82490_(4.4D));
                level.m_8767_(ParticleTypes.f_123766_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
                level.m_8767_(ParticleTypes.f_123796_, point.f_82479_, m_20186_() + 0.3D, point.f_82481_, 4, 0.6D, 0.1D, 0.6D, 0.04D);
            }
            m_5496_(SoundEvents.f_12317_, 2.5F, 0.45F);
            m_5496_(SoundEvents.f_12357_, 1.6F, 0.6F);
        }
    }

    private void swat(ServerLevel level) {
        // A single strike over a narrower 45-degree spread than the sweeps, with the flash placed
        // 3 blocks ahead and 2.4 up.
        strike(5.6D, 45.0D, 1.1F, 0.9D, 0.2D);
        Vec3 clap = bodyPoint(0, 2.4D, 3.0D);
        DivineLightEntity.star(level, clap, facing(), 3.0D, 0xFFEDB0, 7);
        DivineLightEntity.burst(level, clap, facing(), 2.6D, 0xE6E0D0, 0.3F, 7);
        level.m_8767_(ParticleTypes.f_123797_, clap.f_82479_, clap.f_82480_, clap.f_82481_, 20, 0.5D, 0.5D, 0.5D, 0.4D);
        level.m_8767_(ParticleTypes.f_123796_, clap.f_82479_, clap.f_82480_, clap.f_82481_, 10, 0.4D, 0.4D, 0.4D, 0.08D);
        m_5496_(SoundEvents.f_12314_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_11669_, 1.0F, 0.6F);
    }

    private void stomps(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Turning windows end just before each step window. The forward steps on ticks 4 to 8 and
        // 16 to 21 stop shortly before the slams at 10 and 24.
        if (t < 6 || (t >= 13 && t < 20)) faceFoe(target);
        if ((t >= 4 && t <= 8) || (t >= 16 && t <= 21)) stepForward(0.10D); else still();
        if (t == STOMP_1 || t == STOMP_2) {
            Vec3 foot = bodyPoint(t == STOMP_1 ? -1.0D : 1.0D, 0, 1.4D);
            // Foot slams pass ringRadius 0, so they spawn no shockwave ring.
            slam(level, foot, 2.8D, 0.9F, 0.0D);
        }
    }

    private void pound(ServerLevel level, int t) {
        still();
        // Faces the locked poundDir every tick rather than the target.
        faceTowards(m_20182_().m_82549_(poundDir));
        for (int i = 0; i < POUND_HITS.length; i++) {
            // Pitch rises per hit: 0.4, 0.45, 0.5.
            if (t == POUND_HITS[i] - 10) m_5496_(SoundEvents.f_12356_, 2.2F, 0.4F + i * 0.05F);
            if (t == POUND_HITS[i]) {
                Vec3 head = bodyPoint(0, 0, 2.8D);
                slam(level, head, 2.6D, 0.8F, 0.0D);
                m_5496_(SoundEvents.f_11668_, 1.4F, 0.4F);
            }
            if (t == POUND_HITS[i] + 2) {
                // the shockwave trailing away, each a little farther
                Vec3 far = poundFrom.m_82549_(poundDir.m_82490_(4.5D + 3.5D * i));
                // For hit i = 1 the slam lands at 34, and this eruption at 36 lands 4.5 + 3.5 = 8
                // blocks along poundDir; the three eruptions land at 4.5, 8 and 11.5.
                eruption(level, far, 2.9D, 1.0F);
            }
        }
    }

    private void runSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 1) {
            Vec3 to = landingNear(target, 2.4D);
            Vec3 flat = to.m_82546_(m_20182_());
            // The hop is capped at 3 blocks. If the landing lies 7 blocks away by m_165924_, the
            // flattened direction is normalized and scaled to 3.
            if (flat.m_165924_() > 3.0D) to = m_20182_().m_82549_(flat.m_82542_(1, 0, 1).m_82541_().m_82490_(3.0D));
            beginArc(openTowards(m_20182_().m_82520_(0, 1.0D, 0), to.m_82520_(0, 1.0D, 0)).m_82492_(0, 1.0D, 0), 2.0D, 10);
            m_5496_(SoundEvents.f_12363_, 2.5F, 0.5F);
        }
        // Ticks 1 to 10 replay arc ticks 0 to 9; the impact comes at tick 11.
        if (t >= 1 && t < 11) followArc(t - 1); else still();
        if (t == 11) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            Vec3 at = bodyPoint(0, 0, 2.4D);
            // The hardest ground hit in this class: strength 1.3 with an 8-block shockwave ring.
            slam(level, at, 3.6D, 1.3F, 8.0D);
            eruptionLight(level, groundOr(at), 3.6D);
        }
    }

    /** Sends the palm along the locked aim direction. */
    private void palmThrust(ServerLevel level) {
        // Falls back to facing() when the aim is near zero (squared length under 1e-4), so the
        // palm always has a direction.
        Vec3 dir = dashDirection.m_82556_() < 1.0E-4 ? facing() : dashDirection;
        faceTowards(m_20182_().m_82549_(dir));
        Vec3 from = m_20182_().m_82549_(dir.m_82490_(2.4D));
        WanderingWightPalmEntity.send(level, this, from, dir, 1.6F);
        Vec3 hand = bodyPoint(-0.6D, 2.6D, 2.6D);
        DivineLightEntity.star(level, hand, dir, 4.0D, 0xFFC23D, 8);
        DivineLightEntity.burst(level, hand, dir, 3.0D, 0xFFB01E, 0.4F, 8);
        // The lance is drawn 18.4 blocks along the aim, at 1.2 blocks above the palm's start
        // point.
        DivineLightEntity.lance(level, from.m_82520_(0, 1.2D, 0), from.m_82520_(0, 1.2D, 0).m_82549_(dir.m_82490_(18.4D)), 0xFFB01E, 0.45F, 10);
        m_5496_(SoundEvents.f_11699_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_11700_, 2.0F, 0.7F);
        m_5496_(SoundEvents.f_11928_, 2.0F, 0.5F);
    }

    /** Head slam into the ground ahead, with a shockwave ring. */
    private void headbutt(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 12) faceFoe(target);
        if (t == 4) m_5496_(SoundEvents.f_12363_, 2.5F, 0.4F);
        if (t == HEADBUTT_HIT) {
            Vec3 at = bodyPoint(0, 0, 3.4D);
            Vec3 ground = groundOr(at);
            // The ring's damage is half the f_22281_ attribute, the same share slam uses.
            strikeAround(ground, 3.4D, 1.6F, 1.0D, 0.6D);
            eruptionLight(level, ground, 3.6D);
            ShockwaveEntity.ring(level, this, ground, 6.0D, (float) m_21133_(Attributes.f_22281_) * 0.5F);
            m_5496_(SoundEvents.f_11668_, 2.5F, 0.35F);
            m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
        }
        // Fires on ticks 20, 24, 28 and 32.
        if (t > HEADBUTT_HIT && t < HEADBUTT_HIT + 15 && t % 4 == 0) { // lingering sparks after the hit
            Vec3 at = bodyPoint(0, 0.2D, 3.2D);
            level.m_8767_(GOLD_SPARK, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.6D, 0.2D, 0.6D, 0.02D);
        }
    }

    // ------------------------------------------------------------- grounders

    void palmStrike(LivingEntity victim, Vec3 direction, float strength) {
        // Damage scales the f_22281_ attribute, so at the base value of 14 a strength of 1.5 gives
        // 21. It goes through hurtFoe, so the reset there also applies to palm hits.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * strength;
        hurtFoe(victim, damage, direction, 1.8D, 0.5D);
    }

    /** Ground strike + dust burst + ground crack around a single point. */
    private void slam(ServerLevel level, Vec3 at, double radius, float strength, double ringRadius) {
        // Snaps to the ground first, so strike, dust, crack and ring all share one spot.
        Vec3 spot = groundOr(at);
        strikeAround(spot, radius, strength, 0.7D, 0.35D);
        dustBurst(level, spot, radius * 0.8D);
        groundCrack(level, spot, radius);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.5F);
        m_5496_(SoundEvents.f_12057_, 1.5F, 0.5F);
        // A ringRadius of 0 skips the ring; the air stomp passes 4 and the run slam 8.
        if (ringRadius > 0.0D) ShockwaveEntity.ring(level, this, spot, ringRadius, (float) m_21133_(Attributes.f_22281_) * 0.5F);
    }

    /** Ground strike with a burst of light. */
    private void eruption(ServerLevel level, Vec3 at, double radius, float strength) {
        Vec3 spot = groundOr(at);
        strikeAround(spot, radius, strength, 0.8D, 0.55D);
        eruptionLight(level, spot, radius);
        m_5496_(SoundEvents.f_11913_, 2.0F, 0.6F);
    }

    private void eruptionLight(ServerLevel level, Vec3 spot, double radius) {
        DivineLightEntity.dome(level, spot, radius * 0.9D, 0xFFB01E, 10);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.2D, 0), new Vec3(0, 1, 0), radius * 1.7D, 0xFFC23D, 0.4F, 10);
        DivineLightEntity.beam(level, spot, spot.m_82520_(0, radius * 2.0D, 0), 0xFFEDB0, (float) radius * 0.35F, 8);
        // Samples the block half a block under the spot; block-debris particles are skipped when
        // m_60795_ is true for it.
        BlockState ground = level.m_8055_(BlockPos.m_274561_(spot.f_82479_, spot.f_82480_ - 0.5D, spot.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    spot.f_82479_, spot.f_82480_ + 0.5D, spot.f_82481_,
                    (int) (50.0D * radius), radius * 0.5D, 0.6D, radius * 0.5D, 0.6D);
        }
        level.m_8767_(GOLD_SPARK, spot.f_82479_, spot.f_82480_ + 0.6D, spot.f_82481_,
                (int) (25.0D * radius), radius * 0.6D, 0.8D, radius * 0.6D, 0.08D);
        level.m_8767_(ParticleTypes.f_123810_, spot.f_82479_, spot.f_82480_ + 0.5D, spot.f_82481_,
                (int) (14.0D * 1.0D), radius * 0.4D, 0.6D, radius * 0.4D, 0.12D);
        level.m_8767_(ParticleTypes.f_123813_, spot.f_82479_, spot.f_82480_ + 0.5D, spot.f_82481_,
                2, radius * 0.3D, 0.2D, radius * 0.3D, 0.0D);
        groundCrack(level, spot, radius);
    }

    /** The standing spot under a point, searched from three blocks above to four below the
     *  wight's feet; the point itself if none is found. */
    private Vec3 groundOr(Vec3 at) {
        // The search column uses the wight's own height, not the point's, and the point's x and z
        // are kept.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(feet.m_7495_());
            boolean solid = !below.m_60812_(m_9236_(), feet.m_7495_()).m_83281_();
            boolean free = m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_();
            // The first match from the top wins: a block below whose m_60812_ shape is not
            // m_83281_, under a spot whose own shape is.
            if (solid && free) return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
        }
        return at;
    }

    // --------------------------------------------------------------- extras

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // its own recent hit doesn't shield the victim from the next one
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    // ---- poise: enough damage in a short time flinches the wight

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        poise += amount;
        // Poise is kept when canStagger refuses, so the next allowed blow can trigger the flinch
        // at once.
        if (poise >= 50.0F && canStagger(getAction())) {
            poise = 0;
            // It goes down when this flinch is within 200 f_19797_ of the last one, or when
            // m_21223_ is below 0.4 of m_21233_.
            boolean down = f_19797_ - lastFlinch < 200 || m_21223_() < m_21233_() * 0.4F;
            // A knockdown resets the window, so a third quick flinch is a plain stagger again.
            lastFlinch = down ? -10000 : f_19797_;
            m_20242_(false); // get off the arc if a stagger caught it mid-leap
            if (down) {
                m_5496_(SoundEvents.f_12059_, 2.0F, 0.6F);
                start(KNOCKDOWN, KNOCKDOWN_TICKS);
            } else {
                m_5496_(SoundEvents.f_12008_, 2.5F, 0.5F);
                start(STAGGER, STAGGER_TICKS);
            }
        }
    }

    private static boolean canStagger(int action) {
        return switch (action) {
            // Leaps, runs, the pound, palm charge and thrust, and the knockdown can't be
            // interrupted. STAGGER is listed so a second stagger can turn into a knockdown.
            case 0, SWEEP, SWEEP_BACK, SWEEP_THIRD, SWAT, STOMP, HEADBUTT, STAGGER -> true;
            default -> false;
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Searches 64 blocks around m_20183_ and calls m_146870_ on each palm whose ownedBy(this)
        // is true.
        for (WanderingWightPalmEntity palm : level.m_6443_(WanderingWightPalmEntity.class,
                new AABB(m_20183_()).m_82400_(64), palm -> palm.ownedBy(this))) {
            palm.m_146870_();
        }
    }

    // ----------------------------------------------------------------- voice

    @Override
    protected SoundEvent m_7515_() { return SoundEvents.f_12404_; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12008_; }

    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12059_; }

    /**
     * Pitch falls between 0.5 and 0.6.
     */
    @Override
    public float m_6100_() { return 0.5F + f_19796_.m_188501_() * 0.1F; } // low voice

    @Override
    protected float m_6121_() { return 2.5F; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12010_, 1.8F, 0.5F);
    }

    @Override
    public int m_8100_() { return 180; }

    @Override
    public boolean m_6094_() {
        // Reports false during any action; it defers to the parent only when idle.
        return getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players are skipped here; all other entities go to the parent.
        if (entity instanceof Player) return;
        super.m_7324_(entity);
    }
}
