/*
 * Drives a large melee boss through a table of timed actions. Each action has a fixed length in
 * ticks: whileActing runs effects and blows keyed to the tick t within the action, and
 * finishAction either chains the next stage or schedules a rest. The chained moves are swipe-lunge
 * into flop, charge wind-up into charge into recovery, and pounce wind-up into pounce into
 * landing. chooseMove picks an opener by a weighted random draw over distance and angle bands, and
 * startMove records it so the same move is not drawn twice running, except the tail whip. Damage
 * taken builds poise, which drains in tickCooldowns and, past a configured threshold, cuts into
 * most actions with a fall. The intro runs once on an early server tick, and its flag is saved
 * with the entity.
 */
package com.elneren.wukong.boss.firstprince;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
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
 * The First Prince: a chapter boss with swipes, slams, a charge, a pounce and a tail whip.
 * Enough damage in a short span topples him.
 */
public class FirstPrinceEntity extends ChapterBossEntity {

    // ---------- body ----------
    public static final float WIDTH = 3.0f, HEIGHT = 4.0f;

    // ---------- actions ----------
    public static final int INTRO = 1, SWIPE_LUNGE = 2, FLOPPED = 3, CHARGE_WIND = 4, CHARGE = 5,
            CHARGE_END = 6, POUNCE_WIND = 7, POUNCE = 8, POUNCE_LAND = 9, PALM_SLAM = 10,
            PALM_PAIR = 11, DOUBLE_SMASH = 12, DOUBLE_SWIPE = 13, BACKHAND = 14, TAIL_WHIP = 15,
            FALLEN = 16;
    /**
     * One more than the largest id, so LENGTH can be indexed directly by action id. Slot 0 is
     * unused because the code treats action 0 as idle (startMove requires getAction() == 0, and
     * canTopple lists 0).
     */
    public static final int ACTION_COUNT = 17;

    /**
     * Durations in ticks, indexed by action id; slot 0 stays zero.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[INTRO] = 56;
        // Keyframes SWIPE_1 (14), SWIPE_2 (22) and LUNGE_FROM (30) fall inside these 44 ticks. The
        // arc runs from 30 to 39, the landing blow comes at FLOP_AT (40), and the remaining ticks
        // only stand still.
        LENGTH[SWIPE_LUNGE] = 44;    // sweep, sweep, lunge
        // Holds the pounding dust until t 26 and the get-up slam at GETUP_SLAM (30).
        LENGTH[FLOPPED] = 40;        // down after the lunge, then the get-up slam
        LENGTH[CHARGE_WIND] = 18;
        LENGTH[CHARGE] = 28;
        LENGTH[CHARGE_END] = 22;
        LENGTH[POUNCE_WIND] = 14;
        // finishAction gives the pounce arc LENGTH[POUNCE] - 1 = 8 ticks, so the last followArc
        // call in POUNCE's finish lands on the arc's end.
        LENGTH[POUNCE] = 9;
        LENGTH[POUNCE_LAND] = 26;
        LENGTH[PALM_SLAM] = 36;
        LENGTH[PALM_PAIR] = 40;
        LENGTH[DOUBLE_SMASH] = 42;
        LENGTH[DOUBLE_SWIPE] = 42;
        LENGTH[BACKHAND] = 30;
        LENGTH[TAIL_WHIP] = 32;      // the low sweep
        LENGTH[FALLEN] = 60;         // toppled
    }

    // Moves that can be started directly.
    public static final int[] MOVES = {SWIPE_LUNGE, CHARGE_WIND, POUNCE_WIND, PALM_SLAM, PALM_PAIR,
            DOUBLE_SMASH, DOUBLE_SWIPE, BACKHAND, TAIL_WHIP};

    // ---------- keyframes ----------
    public static final int INTRO_ROAR = 34;
    /**
     * These are tick offsets compared against t in whileActing or swipeLunge, so each must lie
     * within its action's LENGTH, e.g. DSWIPE_2 = 28 against DOUBLE_SWIPE's 42.
     */
    public static final int SWIPE_1 = 14, SWIPE_2 = 22, LUNGE_FROM = 30;
    /**
     * FLOP_AT belongs to SWIPE_LUNGE, GETUP_SLAM to FLOPPED and SLAM_HIT to PALM_SLAM, despite
     * sharing a line.
     */
    public static final int FLOP_AT = 40, GETUP_SLAM = 30, SLAM_HIT = 16;
    public static final int PAIR_1 = 12, PAIR_2 = 24;
    public static final int SMASH_HIT = 18;
    public static final int DSWIPE_1 = 14, DSWIPE_2 = 28;
    public static final int BACKHAND_HIT = 14, WHIP_HIT = 14;

    // Colour of the light effects.
    static final int DUST = 14730400;

    // ---------- state ----------
    private int lastMove = -1;
    /**
     * Counts moves started since the last long rest; breather resets it after the third.
     */
    private int movesSinceBreather;
    /**
     * Accumulated damage that drains over time; see reactToBlow.
     */
    private float poise;
    /**
     * Starting at -1000 keeps "pressed" false and the 400-tick topple gap already satisfied right
     * after spawn: at tick 0 the gaps are 1000, which exceeds both 40 and 400.
     */
    private int lastHitAt = -1000, lastFall = -1000;
    /**
     * Set when the intro starts or is skipped, and saved to NBT so a reloaded boss does not roar
     * again.
     */
    private boolean introDone;

    public FirstPrinceEntity(EntityType<? extends FirstPrinceEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.m_274367_(1.5f);
        this.f_21364_ = 160;
    }

    /**
     * Base attributes layered on the Monster defaults. The f_22281_ value is the one tailWhip
     * reads back as its damage base.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22282_, 1.2);
    }

    @Override
    protected double configuredHealth() {
        return FirstPrinceConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return FirstPrinceConfig.damage();
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Only the intro is untouchable; every other action, including the fall, can be hit.
        return action == INTRO;
    }

    @Override
    protected double keepDistance() {
        return 4.2;
    }

    @Override
    protected double runSpeed() {
        return 1.45;
    }

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.5 per call, floored at 0, so only damage arriving faster than the drain
        // adds up. For example, 20 calls shed 10 points.
        poise = Math.max(0, poise - 0.5f);
    }

    // ---------- brain ----------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double gap) {
        // Edge-to-edge gap from gapTo, so the bands below ignore how wide each body is.
        double dist = gapTo(target);
        double angle = angleTo(target);
        // Ticks since the last hit on him, set in reactToBlow; while pressed, the backhand weighs
        // more close in.
        boolean pressed = this.f_19797_ - lastHitAt < 40; // hit within the last two seconds

        // Each entry is {move, weight}.
        List<int[]> w = new ArrayList<>();
        // Bands are tested in order, so a target behind him within 4 blocks gets only the tail
        // whip, even when it is close enough for the next band. For example, a target 1 block off
        // at 130° yields just TAIL_WHIP with weight 6.
        if (dist < 4.0 && angle > 110) {
            add(w, TAIL_WHIP, 6); // behind him
        } else if (dist < 1.6) {
            add(w, BACKHAND, pressed ? 4 : 2);
            add(w, DOUBLE_SWIPE, 2);
            add(w, PALM_PAIR, 1);
            // A weight of 0 is removed below, so the whip is offered here only when the target is
            // more than 60° off his facing.
            add(w, TAIL_WHIP, angle > 60 ? 3 : 0);
        } else if (dist < 3.4) {
            add(w, PALM_SLAM, 3);
            add(w, PALM_PAIR, 3);
            add(w, DOUBLE_SMASH, 2);
            add(w, DOUBLE_SWIPE, 2);
            add(w, BACKHAND, pressed ? 2 : 0);
        } else if (dist < 7.5) {
            add(w, SWIPE_LUNGE, 3);
            add(w, POUNCE_WIND, 2);
            // Half the time the mid-range list is emptied; total then becomes 0 and chooseMove
            // returns false without starting anything.
            if (f_19796_.m_188503_(2) == 0) {
                w.clear(); // sometimes hold back at mid range
            }
        } else {
            add(w, SWIPE_LUNGE, 3);
            add(w, CHARGE_WIND, 3);
            add(w, POUNCE_WIND, 2);
        }

        // Since && binds tighter than ||, this drops the previous move (unless it was TAIL_WHIP,
        // which may repeat) and any entry with zero weight.
        w.removeIf(e -> e[0] == lastMove && e[0] != TAIL_WHIP || e[1] <= 0);
        int total = 0;
        for (int[] e : w) total += e[1];
        if (total == 0) return false;
        // Weighted pick. At gap 2.5, not pressed, the weights are PALM_SLAM 3, PALM_PAIR 3,
        // DOUBLE_SMASH 2, DOUBLE_SWIPE 2 for a total of 10. A roll of 5 goes 5-3 = 2, then 2-3 =
        // -1, so PALM_PAIR starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] e : w) {
            roll -= e[1];
            if (roll < 0) return startMove(e[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Horizontal angle in degrees, 0 to 180, between facing() and the direction to the target. A
     * target almost exactly on top returns 0, and the clamp keeps acos from getting a dot product
     * slightly outside [-1, 1].
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) return 0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    /**
     * Refuses while another action runs or off the server. Every accepted start updates lastMove
     * and counts toward the long breather.
     */
    public boolean startMove(int action) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = action;
        movesSinceBreather++;
        // The tail whip strikes behind him, so turning to face the target first would swing it
        // away from where the target is.
        if (action != TAIL_WHIP) faceFoe(target);
        start(action, LENGTH[action]);
        return true;
    }

    public void skipIntro() {
        introDone = true;
    }

    /**
     * Only ever raises moveCooldown; a shorter request leaves a longer existing cooldown in place.
     */
    public void holdMoves(int ticks) {
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * Every third move earns a 55-tick rest; otherwise the rest is 26 plus 0 to 14, giving 26 to
     * 40 ticks.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(55); // longer rest after three moves
        } else {
            rest(26 + f_19796_.m_188503_(15));
        }
    }

    // ---------- per-tick behavior ----------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick within the current action; each case keys its sounds and blows to exact
        // values of t.
        switch (action) {
            case INTRO -> {
                still();
                // Snorts land at t 2, 10, 18 and 26.
                if ((t % 8) == 2 && t < 30) { // the snort before the roar
                    this.m_5496_(SoundEvents.f_271283_, 1.6f, 0.5f);
                    Vec3 nose = bodyPoint(0, 2.6, 3.2);
                    level.m_8767_(ParticleTypes.f_123759_, nose.f_82479_, nose.f_82480_,
                            nose.f_82481_, 2, 0.2, 0.1, 0.2, 0.01);
                }
                // Turns to face the target before the roar.
                if (t > 26) faceFoe(target);
                if (t == INTRO_ROAR) {
                    this.m_5496_(SoundEvents.f_12363_, 2.6f, 0.55f);
                    this.m_5496_(SoundEvents.f_12285_, 2.0f, 0.5f);
                    dustBurst(level, m_20182_(), 3.5);
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0),
                            new Vec3(0, 1, 0), 6.0, DUST, 0.3f, 12);
                }
            }
            case SWIPE_LUNGE -> swipeLunge(level, target, t);
            case FLOPPED -> {
                still();
                // Dust thumps at t 3, 10, 17 and 24, before the get-up slam.
                if ((t % 7) == 3 && t < 26) { // the pounding
                    dustBurst(level, bodyPoint(0, 0, 1.8), 0.8);
                    this.m_5496_(SoundEvents.f_12362_, 1.0f, 0.6f);
                }
                if (t == GETUP_SLAM) { // get-up slam
                    Vec3 hand = groundOr(bodyPoint(-2.2, 0, 2.0));
                    strikeAround(hand, 2.4, 0.8f, 0.6, 0.2);
                    impact(level, hand, 1.4);
                }
            }
            case CHARGE_WIND -> {
                // Tracks the target until t 14 and steps back for the first 6 ticks, then holds so
                // the dash direction chosen in finishAction is where he was last facing.
                if (t < 14) faceFoe(target);
                if (t < 6) stepForward(-0.1); else still();
                if (t == 4) this.m_5496_(SoundEvents.f_12356_, 2.0f, 0.6f);
                if (t == 12) {
                    dustBurst(level, m_20182_(), 1.6);
                    this.m_5496_(SoundEvents.f_12363_, 1.8f, 0.7f);
                }
            }
            case CHARGE -> {
                // Horizontal speed is reset to dashDirection times 0.62 every tick, while vertical
                // velocity is kept so he still falls and lands.
                this.m_20334_(dashDirection.f_82479_ * 0.62, m_20184_().f_82480_,
                        dashDirection.f_82481_ * 0.62);
                this.f_19812_ = true;
                faceTowards(m_20182_().m_82549_(dashDirection));
                Vec3 from = m_20182_().m_82520_(0, 1.2, 0);
                // A line hit from chest height 3.2 along the dash, repeated every tick of the
                // charge.
                strikeLine(from, from.m_82549_(dashDirection.m_82490_(3.2)), 3.0, 1.2f, 1.4);
                // Dust every second tick, a thud every fourth.
                if ((t % 2) == 0) dustBurst(level, m_20182_(), 1.0);
                if ((t % 4) == 0) this.m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
            }
            case CHARGE_END -> {
                // A sliding stop: steps of 0.18, 0.15, 0.12, 0.09, 0.06 and 0.03 for t 0 to 5,
                // then still.
                if (t < 6) stepForward(0.18 - t * 0.03); else still();
                if (t == 0) {
                    dustBurst(level, bodyPoint(0, 0, 2.0), 2.0);
                    this.m_5496_(SoundEvents.f_12357_, 1.6f, 0.6f);
                }
            }
            case POUNCE_WIND -> {
                still();
                faceFoe(target);
                if (t == 2) this.m_5496_(SoundEvents.f_12363_, 2.0f, 0.85f);
            }
            case POUNCE -> {
                // Advances along the arc set up in finishAction for POUNCE_WIND.
                followArc(t);
                if ((t % 2) == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.6,
                            m_20189_(), 3, 0.6, 0.3, 0.6, 0.02);
                }
            }
            case POUNCE_LAND -> still();
            case PALM_SLAM -> {
                still();
                if (t < 13) faceFoe(target);
                if (t == 4) this.m_5496_(SoundEvents.f_12356_, 1.8f, 0.6f);
                if (t == SLAM_HIT) {
                    slam(level, bodyPoint(-0.8, 0, 4.2), 5.2, 30, 1.4f, 2.0);
                }
            }
            case PALM_PAIR -> {
                still();
                // Re-aims before the first palm (t < 9) and between palms (16 to 20), but is
                // locked during each blow at 12 and 24.
                if (t < 9 || (t > 15 && t < 21)) faceFoe(target);
                if (t == PAIR_1) slam(level, bodyPoint(1.0, 0, 4.0), 4.9, 30, 0.85f, 1.6);
                else if (t == PAIR_2) slam(level, bodyPoint(-1.0, 0, 4.0), 4.9, 30, 0.85f, 1.6);
            }
            case DOUBLE_SMASH -> {
                still();
                if (t < 15) faceFoe(target);
                if (t == 5) this.m_5496_(SoundEvents.f_12363_, 1.6f, 0.75f);
                if (t == SMASH_HIT) {
                    slam(level, bodyPoint(0, 0, 4.0), 5.2, 45, 1.5f, 2.6);
                }
            }
            case DOUBLE_SWIPE -> {
                if (t < 10 || (t > 18 && t < 24)) faceFoe(target);
                // Short steps during 10 to 13 and 24 to 27 carry him into the swipes at 14 and 28.
                if ((t >= 10 && t < 14) || (t >= 24 && t < 28)) stepForward(0.12);
                else still();
                if (t == DSWIPE_1) swipe(level, 4.6, 80, 0.9f, true);
                else if (t == DSWIPE_2) swipe(level, 4.6, 80, 0.9f, false);
            }
            case BACKHAND -> {
                still();
                if (t < 10) faceFoe(target);
                if (t == BACKHAND_HIT) {
                    strike(4.2, 70.0, 0.9f, 1.6, 0.3);
                    Vec3 f = facing();
                    // Facing turned a quarter turn in the horizontal plane; the arc starts mostly
                    // to that side and sweeps 140°.
                    Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
                    DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.6, 0),
                            new Vec3(0, -1, 0), f.m_82490_(0.3).m_82549_(left.m_82490_(0.95)),
                            Math.toRadians(140), 3.6, 0.5f, DUST, 7);
                    this.m_5496_(SoundEvents.f_12314_, 2.0f, 0.6f);
                    this.m_5496_(SoundEvents.f_12357_, 1.4f, 0.8f);
                }
            }
            case TAIL_WHIP -> tailWhip(level, target, t);
            case FALLEN -> {
                still();
                if (t == 2) {
                    impact(level, bodyPoint(1.6, 0, 0), 2.6);
                    this.m_5496_(SoundEvents.f_12362_, 2.0f, 0.6f);
                }
                // Stars at t 5, 15, 25 and 35.
                if ((t % 10) == 5 && t < 40) { // the stars he sees
                    level.m_8767_(ParticleTypes.f_123797_, m_20185_(), m_20186_() + 2.0,
                            m_20189_(), 5, 0.8, 0.3, 0.8, 0.1);
                }
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // Runs when an action's time runs out. Multi-stage moves start their next stage here,
            // so their later stages never go through breather until the last one.
            case INTRO -> rest(20);
            case SWIPE_LUNGE -> start(FLOPPED, LENGTH[FLOPPED]);
            case CHARGE_WIND -> {
                // Fixes dashDirection once, before the charge; the charge keeps it even if the
                // target moves.
                aimDash(target);
                start(CHARGE, LENGTH[CHARGE]);
            }
            case CHARGE -> start(CHARGE_END, LENGTH[CHARGE_END]);
            case POUNCE_WIND -> {
                Vec3 landing = landingNear(target, 2.6);
                start(POUNCE, LENGTH[POUNCE]);
                // The arc is given LENGTH[POUNCE] - 1 = 8 ticks to reach a point 2.6 blocks from
                // the target.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), landing.m_82520_(0, 1, 0)).m_82492_(0.0, 1.0, 0.0), 2.2, LENGTH[POUNCE] - 1);
                this.m_5496_(SoundEvents.f_12357_, 1.6f, 0.7f);
            }
            case POUNCE -> {
                // Snaps to the arc's final point before the landing blow, so the hit is centred
                // where the arc ends, not one tick short.
                followArc(arcTicks() - 1);
                this.m_20242_(false);
                Vec3 spot = groundOr(bodyPoint(0, 0, 2.6));
                strikeAround(spot, 3.2, 1.5f, 0.9, 0.45);
                impact(level, spot, 3.0);
                start(POUNCE_LAND, LENGTH[POUNCE_LAND]);
            }
            // After a fall he rests only 16 ticks, and movesSinceBreather is not reset.
            case FALLEN -> rest(16);
            // Covers FLOPPED, CHARGE_END, POUNCE_LAND and every single-stage move.
            default -> breather();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Action starting and the charge check run only on the server side.
        if (m_9236_().f_46443_) return;
        // Waits until tick 2 and runs once, since introDone is set before start.
        if (!introDone && f_19797_ >= 2 && !m_21525_()) {
            introDone = true;
            this.start(INTRO, LENGTH[INTRO]);
        }
        LivingEntity target = m_5448_();
        // The charge ends early when he hits a wall or has run past the target.
        if (getAction() == CHARGE && stageTime > 3) {
            boolean past = target != null && new Vec3(target.m_20185_() - m_20185_(),
                    0, target.m_20189_() - m_20189_()).m_82526_(dashDirection) < -1.0;
            if (this.f_19862_ || past) {
                // Shortening the remaining time, instead of starting CHARGE_END directly, leaves
                // the switch to CHARGE_END in finishAction.
                actionTicks = 1;
            }
        }
    }

    // ---------- move geometry ----------

    private void swipeLunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Within the first 30 ticks he re-aims before, between and after the two swipes, but not
        // on the swipe ticks 14 and 22.
        if (t < LUNGE_FROM) { // two swipes, then the lunge
            if (t < 10 || (t > 16 && t < 20) || t > 24) faceFoe(target); // between blows he squares up again
            if ((t >= 12 && t < 15) || (t >= 20 && t < 23)) stepForward(0.20);
            else still();
            if (t == SWIPE_1) {
                swipe(level, 4.4, 70, 0.8f, true);
            } else if (t == SWIPE_2) {
                swipe(level, 4.4, 70, 0.8f, false);
            }
            // Runs at t 29. A landing 10 blocks away, for example, is pulled in to 7 blocks in the
            // same horizontal direction, at his own height.
            if (t == LUNGE_FROM - 1) { // aim the lunge, capped at 7 blocks
                Vec3 landing = landingNear(target, 2.0);
                Vec3 flat = new Vec3(landing.f_82479_ - m_20185_(), 0, landing.f_82481_ - m_20189_());
                if (flat.m_82553_() > 7.0) {
                    landing = m_20182_().m_82549_(flat.m_82541_().m_82490_(7.0));
                }
                // A 10-tick arc, followed below for t 30 to 39, so he is down at FLOP_AT = 40.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), landing.m_82520_(0, 1, 0)).m_82492_(0.0, 1.0, 0.0), 2.0, 10);
                this.m_5496_(SoundEvents.f_12363_, 1.8f, 0.8f);
                dustBurst(level, m_20182_(), 1.6);
            }
        } else if (t < FLOP_AT) {
            followArc(t - LUNGE_FROM);
        } else if (t == FLOP_AT) {
            this.m_20242_(false);
            still();
            Vec3 spot = groundOr(bodyPoint(0, 0, 2.2));
            strikeAround(spot, 3.6, 1.4f, 0.9, 0.4);
            impact(level, spot, 3.0);
            this.m_5496_(SoundEvents.f_12360_, 1.6f, 0.6f);
        } else {
            still();
        }
    }

    /** One horizontal blow plus the particle arc that sells it. */
    private void swipe(ServerLevel level, double reach, double halfAngle, float dmg, boolean fromRight) {
        // Tilts facing by halfAngle to one side, then sweeps 2 × halfAngle across. For example,
        // halfAngle 70 gives a 140° arc; the up or down axis sets the sweep direction.
        strike(reach, halfAngle, dmg, 0.9, 0.15);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        double h = Math.toRadians(halfAngle);
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.5, 0),
                new Vec3(0, fromRight ? 1 : -1, 0), start, 2.0 * h, reach * 0.85, 0.6f, DUST, 8);
        this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.45f);
        this.m_5496_(SoundEvents.f_12357_, 1.4f, 0.75f);
    }

    /**
     * A cone hit at full damage, then a ground ring at 0.8 of radius for half damage. For
     * DOUBLE_SMASH, radius 2.6 gives a 2.08 ring at 0.75.
     */
    private void slam(ServerLevel level, Vec3 spot, double reach, double halfAngle, float dmg, double radius) {
        strike(reach, halfAngle, dmg, 0.6, 0.25);
        Vec3 ground = groundOr(spot);
        strikeAround(ground, radius * 0.8, dmg * 0.5f, 0.4, 0.3);
        impact(level, ground, radius);
    }

    private void tailWhip(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Dust at t 0, 3, 6 and 9, before the hit at WHIP_HIT (14).
        if ((t % 3) == 0 && t < 12) { // the dust ring under the sweep
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3,
                    m_20189_(), 2, 1.0, 0.1, 1.0, 0.01);
        }
        if (t == 4) this.m_5496_(SoundEvents.f_12356_, 1.4f, 0.9f);
        if (t == WHIP_HIT) {
            Vec3 back = facing().m_82548_();
            for (LivingEntity le : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(5.5, 1.5, 5.5), this::isFoe)) {
                Vec3 to = le.m_20182_().m_82546_(m_20182_());
                Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
                // Only foes whose feet are less than 1 block above his feet are hit, so a high
                // enough jump clears the sweep.
                boolean low = le.m_20186_() - m_20186_() < 1.0;
                // Edge distance under 5.2, and a dot product with his back above -0.35, which
                // allows about 110° either side of straight back. This matches the 220° arc drawn
                // below.
                if (low && flat.m_82553_() - le.m_20205_() * 0.5 < 5.2
                        && flat.m_82541_().m_82526_(back) > -0.35) {
                    // Damage is 0.9 times his current f_22281_ attribute value.
                    hurtFoe(le, (float) m_21133_(Attributes.f_22281_) * 0.9f, flat, 1.2, 0.2);
                }
            }
            // The arc starts 110° off his back and sweeps 220°.
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 0.6, 0),
                    new Vec3(0, 1, 0), back.m_82524_((float) Math.toRadians(-110)),
                    Math.toRadians(220), 5.0, 0.5f, DUST, 8);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3,
                    m_20189_(), 20, 3.0, 0.1, 3.0, 0.05);
            this.m_5496_(SoundEvents.f_12317_, 2.0f, 0.4f);
        }
    }

    private void impact(ServerLevel level, Vec3 spot, double radius) {
        dustBurst(level, spot, radius);
        groundCrack(level, spot, radius);
        DivineLightEntity.burst(level, spot.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), radius + 1.2, DUST, 0.3f, 9);
        this.m_5496_(SoundEvents.f_11913_, 1.2f, 0.65f);
        this.m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
    }

    /**
     * Centre distance minus half of each width. A 3-wide boss and a 0.6-wide foe 4 apart give 4 -
     * 1.8 = 2.2.
     */
    double gapTo(LivingEntity target) {
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** Find solid ground under (or near) a point; falls back to the point itself. */
    Vec3 groundOr(Vec3 at) {
        // Scans from his own feet height, not at's height, using at's x and z.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Goes from 3 above down to 4 below and takes the first empty cell with a solid collision
        // shape under it, so the highest such floor in that span wins. If none is found, at is
        // returned unchanged.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos p = base.m_6630_(dy);
            BlockState below = m_9236_().m_8055_(p.m_7495_());
            if (!below.m_60812_(m_9236_(), p.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(p).m_60812_(m_9236_(), p).m_83281_()) {
                return new Vec3(at.f_82479_, p.m_123342_(), at.f_82481_);
            }
        }
        return at;
    }

    // ---------- a blow in anger ----------

    /** Clears the victim's hurt cooldown when it was his own last blow, so chained hits land. */
    @Override
    protected boolean hurtFoe(LivingEntity le, float damage, Vec3 away, double side, double up) {
        // Resets the victim's hurt timer only when it is above 10, keeping the last few ticks of
        // that window.
        if (le.f_19802_ > 10 && le.m_21225_() != null && le.m_21225_().m_7639_() == this) {
            le.f_19802_ = 0;
        }
        return super.hurtFoe(le, damage, away, side, up);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Feeds "pressed" in chooseMove.
        lastHitAt = this.f_19797_;

        // Damage taken builds up poise; enough of it topples him.
        poise += amount;
        // Three gates: enough poise, more than 400 ticks since the last fall, and an action that
        // may be interrupted. For example, with a threshold of 40, three 15-point hits in quick
        // succession topple him once.
        if (poise >= FirstPrinceConfig.toppleDamage() && f_19797_ - lastFall > 400
                && canTopple(getAction())) {
            poise = 0;
            lastFall = f_19797_;
            this.m_20242_(false);
            start(FALLEN, LENGTH[FALLEN]);
        }
    }

    /**
     * The intro, the lunge and flop, the charge itself, the pounce in flight and the fall cannot
     * be interrupted; idle (0) and the other moves can.
     */
    private static boolean canTopple(int action) {
        return switch (action) {
            case 0, CHARGE_WIND, CHARGE_END, POUNCE_WIND, POUNCE_LAND, PALM_SLAM, PALM_PAIR,
                    DOUBLE_SMASH, DOUBLE_SWIPE, BACKHAND, TAIL_WHIP -> true;
            default -> false;
        };
    }

    // ---------- persistence ----------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the intro flag is added to the saved state; poise and the move history are not
        // saved.
        tag.m_128379_("IntroDone", introDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key reads as false, so the intro plays again for such a boss.
        introDone = tag.m_128471_("IntroDone");
    }

    // ---------- sound ----------

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Pitch varies randomly between 0.6 and 0.7.
        return 0.6f + this.f_19796_.m_188501_() * 0.1f;
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        this.m_5496_(SoundEvents.f_12361_, 1.2f, 0.6f); // heavy footfall
    }
}
