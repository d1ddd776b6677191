/*
 * Runs a chapter boss as a state machine of numbered actions, each with a fixed length in ticks
 * from LENGTH. chooseMove weighs openers by distance and angle to the target and hands one to
 * startMove, which records it and starts it. whileActing then drives each tick of the current
 * action, and finishAction either chains to a follow-up (slams to leap to landing, wind-up to run
 * to chop, plant to drag to launch) or ends in a breather rest. checkPhases cuts in at the half
 * mark with a blow that leads into the gold hold. Blows build up poise, which drains on every
 * cooldown tick and can force a stagger; m_8119_ ends runs and drags early on the server and adds
 * hold particles on the client.
 */
package com.elneren.wukong.boss.bullguard;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.item.Immobilize;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
 * Bullguard, a chapter boss wielding a heavy shaft.
 * <ul>
 *   <li><b>Slams</b> — an <i>overhead slam</i>, and a <i>double slam</i> that
 *       ends in a leap through the air and a landing shockwave.</li>
 *   <li><b>Charge</b> — a wind-up, a run at the target and a closing chop.</li>
 *   <li><b>Drags</b> — <i>plant, drag, launch</i>: the shaft is planted, dragged
 *       forward, then swung up to send the target flying.</li>
 *   <li><b>Sweeps</b> — two sweeps and a slam, and a <i>turn-swing</i> against
 *       foes behind him.</li>
 * </ul>
 * At half health he strikes a half blow and is then held in gold for a while.
 * Breathers follow his moves; after three moves in a row he rests longer.
 * A heavy blow, or enough smaller ones, staggers him.
 */
public class BullguardEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.8F;
    public static final float HEIGHT = 3.1F;

    /**
     * Action ids index LENGTH; 0 is the idle action, which startMove requires before starting
     * anything and canStagger also accepts.
     */
    public static final int OVERHEAD = 1;
    public static final int SLAMS    = 2;
    public static final int LEAP_AIR = 3;
    public static final int LEAP_LAND = 4;
    public static final int CHARGE_WIND = 5;
    public static final int CHARGE_RUN  = 6;
    public static final int CHARGE_CHOP = 7;
    public static final int STAB_PLANT  = 8;
    public static final int STAB_DRAG   = 9;
    public static final int STAB_LAUNCH = 10;
    public static final int SWEEPS      = 11;
    public static final int TURN_SWING  = 12;
    public static final int HALF_BLOW   = 13;
    /** The gold hold that follows the half-health blow. */
    public static final int GOLD_HELD   = 14;
    /** Thrown back by a heavy blow or enough accumulated poise damage. */
    public static final int STAGGER     = 15;
    /**
     * Sizes LENGTH, so it must stay one above the highest action id.
     */
    public static final int ACTION_COUNT = 16;

    /**
     * Ticks each action lasts; index 0, the idle action, keeps its default of zero.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[OVERHEAD]    = 46;
        LENGTH[SLAMS]       = 52;
        LENGTH[LEAP_AIR]    = 14;
        LENGTH[LEAP_LAND]   = 42;
        LENGTH[CHARGE_WIND] = 16;
        LENGTH[CHARGE_RUN]  = 24;
        LENGTH[CHARGE_CHOP] = 32;
        LENGTH[STAB_PLANT]  = 16;
        LENGTH[STAB_DRAG]   = 20;
        LENGTH[STAB_LAUNCH] = 32;
        LENGTH[SWEEPS]      = 56;
        LENGTH[TURN_SWING]  = 30;
        LENGTH[HALF_BLOW]   = 24;
        LENGTH[GOLD_HELD]   = 70;
        LENGTH[STAGGER]     = 30;
    }
    /**
     * The six openers chooseMove draws from; the other actions are reached by chaining in
     * finishAction or through checkPhases and reactToBlow.
     */
    public static final int[] MOVES = {
            OVERHEAD, SLAMS, CHARGE_WIND, STAB_PLANT, SWEEPS, TURN_SWING };

    private static final int PALE = 0xD8E2EA;

    /**
     * Starts at -1 so the first choice in chooseMove excludes nothing.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls since the last long rest; chained follow-ups do not add to it.
     */
    private int movesSinceBreather;
    /**
     * Damage soaked since the last stagger; raised in reactToBlow and drained in tickCooldowns.
     */
    private float poise;
    /**
     * Where the drag began, set at the plant; m_8119_ ends the drag once he is more than 11 away
     * from it.
     */
    private Vec3 dragFrom = Vec3.f_82478_;
    /**
     * Start and end yaw of the turn-swing, set in startMove and eased between in turnSwing.
     */
    private float turnFrom;
    private float turnTo;

    public BullguardEntity(EntityType<? extends BullguardEntity> type, Level level) {
        // Gives the boss bar its blue colour through the base class.
        super(type, level, BossEvent.BossBarColor.BLUE);
        m_274367_(1.2F);
        f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 220.0D)
                .m_22268_(Attributes.f_22281_, 11.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /**
     * Health and damage come from BullguardConfig through these base-class hooks.
     */
    @Override protected double configuredHealth() { return BullguardConfig.health(); }
    @Override protected double configuredDamage() { return BullguardConfig.damage(); }

    /** True while he is held in gold. */
    public boolean isGoldHeld() {
        return getAction() == GOLD_HELD;
    }

    /** Blows don't touch him during the half-health blow. */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == HALF_BLOW;
    }

    // ---------- pacing ----------

    @Override protected double keepDistance() { return 3.4; }
    @Override protected double runSpeed() { return 1.35; }

    private float power(float scale) {
        return (float) m_21133_(Attributes.f_22281_) * scale;
    }

    @Override
    protected void tickCooldowns() {
        // Poise falls by 0.4 per call and never below zero, so a full 55 takes about 138 calls to
        // drain.
        poise = Math.max(0.0F, poise - 0.4F);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // When crossed reports the half mark, he turns to the target and starts HALF_BLOW, whose
        // end in finishAction leads into the gold hold; true is returned once it has started.
        if (crossed(0.5F, 1)) {
            faceFoe(target);
            start(HALF_BLOW, LENGTH[HALF_BLOW]);
            return true;
        }
        return false;
    }

    // ---------- move selection ----------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double gap) {
        // Reach subtracts half the summed m_20205_ of both bodies from gap; with gap 5, 1.8 and
        // 0.6 it is 5 - 1.2 = 3.8.
        double reach = gap - (m_20205_() + target.m_20205_()) * 0.5;
        double angle = angleTo(target);
        List<int[]> bag = new ArrayList<>();   // {move, weight}
        // Four bands are checked in order: a target behind him (over 110 degrees) within 4, then
        // under 3.4, under 9, and farther. At reach 3.8 and 30 degrees the middle band gives
        // CHARGE_WIND 3, STAB_PLANT 3, SLAMS 1.
        if (reach < 4.0 && angle > 110) {
            add(bag, TURN_SWING, 6);
            add(bag, SWEEPS, 1);
        } else if (reach < 3.4) {
            add(bag, SWEEPS, 3);
            add(bag, OVERHEAD, 3);
            add(bag, SLAMS, 2);
            add(bag, STAB_PLANT, 1);
        } else if (reach < 9.0) {
            add(bag, CHARGE_WIND, 3);
            add(bag, STAB_PLANT, 3);
            // A weight of zero here is dropped by the filter below, so slams are out from reach 6
            // on.
            add(bag, SLAMS, reach < 6.0 ? 1 : 0);
            // Beyond 5 in the middle band, one roll in three empties the bag, so total is zero and
            // no move starts this time.
            if (reach > 5.0 && f_19796_.m_188503_(3) == 0) {
                bag.clear();   // sometimes hold back instead
            }
        } else {
            add(bag, CHARGE_WIND, 4);
            add(bag, STAB_PLANT, 2);
        }
        // Drops the last move so it is not repeated, except TURN_SWING, which may follow itself;
        // && binds before ||, so zero weights go whatever the move.
        bag.removeIf(option -> option[0] == lastMove && option[0] != TURN_SWING || option[1] <= 0);
        int total = 0;
        for (int[] option : bag) {
            total += option[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted draw: with weights 3, 3, 1 the total is 7; a pick of 4 leaves 1 after the first
        // entry and -2 after the second, so STAB_PLANT starts.
        int pick = f_19796_.m_188503_(total);
        for (int[] option : bag) {
            pick -= option[1];
            if (pick < 0) {
                return startMove(option[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> bag, int move, int weight) {
        bag.add(new int[] { move, weight });
    }

    /**
     * Horizontal angle in degrees, from 0 to 180, between facing() and the direction to the
     * target; a near-zero offset counts as straight ahead and returns 0.
     */
    private double angleTo(LivingEntity target) {
        Vec3 toFoe = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (toFoe.m_82556_() < 1.0e-4) {
            return 0;
        }
        // The clamp keeps rounding from pushing the dot product outside the range acos accepts.
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(toFoe.m_82541_()), -1.0, 1.0)));
    }

    /** Starts a move if he is idle on the server; returns whether it started. */
    public boolean startMove(int move) {
        // Starts nothing while another action runs or off the server, and leaves lastMove and the
        // streak count untouched in that case.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Both are updated before the action starts, so the next chooseMove call and the next
        // breather see this move.
        lastMove = move;
        movesSinceBreather++;
        // The turn-swing records where he faces now and where to end up instead of snapping round;
        // turnSwing eases between the two. With no target it aims straight behind him, and a
        // target on top of him gives a flat half turn.
        if (move == TURN_SWING) {
            turnFrom = m_146908_();
            Vec3 toFoe = target == null
                    ? facing().m_82548_()
                    : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            turnTo = toFoe.m_82556_() < 1.0e-4
                    ? turnFrom + 180.0F
                    : (float) (Mth.m_14136_(toFoe.f_82481_, toFoe.f_82479_) * 57.2957763671875) - 90.0F;
        } else {
            faceFoe(target);
        }
        start(move, LENGTH[move]);
        return true;
    }

    /** Keeps him from starting new moves for at least the given ticks. */
    public void holdMoves(int ticks) {
        // Only ever lengthens the cooldown, so a shorter hold never cuts an existing one.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    private void breather() {
        // The third opener in a row ends in a 40-tick rest and clears the count; otherwise the
        // rest is 18 plus 0 to 11, so 18 to 29 ticks.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40);   // the pull-back after a streak
        } else {
            rest(18 + f_19796_.m_188503_(12));
        }
    }

    // ---------- moves ----------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case OVERHEAD -> {
                still();
                // He stops tracking after tick 14, so the slam at tick 18 lands where he faced
                // then and a target can step aside.
                if (t < 15) faceFoe(target);
                if (t == 4) m_5496_(SoundEvents.f_12356_, 1.6F, 0.6F);
                if (t == 18) slam(level, 4.4, 35, 1.2F, true);   // the right-arm overhead
            }
            case SLAMS -> slams(level, target, t);
            case LEAP_AIR -> {
                // Follows the arc that finishAction set up when SLAMS ended.
                followArc(t);
                if (t % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.5, m_20189_(), 2, 0.4, 0.3, 0.4, 0.01);
                }
            }
            // One branch for several actions: a stagger is shoved back over its first 6 ticks
            // while the rest stand still, and each then fires its own hit on its own tick.
            case LEAP_LAND, CHARGE_CHOP, STAB_LAUNCH, SWEEPS, STAGGER -> {
                if (action == STAGGER && t < 6) {
                    stepForward(-0.22);   // thrown back a few steps
                } else {
                    still();
                }
                if (action == CHARGE_CHOP && t == 6) {
                    slam(level, 4.2, 40, 1.2F, true);
                } else if (action == STAB_LAUNCH && t == 4) {
                    launch(level);
                } else if (action == SWEEPS) {
                    sweeps(level, target, t);
                }
            }
            case CHARGE_WIND -> {
                faceFoe(target);
                // He steps back over the first 6 ticks before the run.
                if (t < 6) stepForward(-0.15); else still();
                if (t == 8) {
                    m_5496_(SoundEvents.f_12363_, 1.4F, 0.9F);
                    dust(level, m_20182_(), 1.2);
                }
            }
            case CHARGE_RUN -> {
                // Re-aims every third tick, so the run bends toward a moving target but cannot
                // turn sharply.
                if (target != null && t % 3 == 0) {
                    aimDash(target);
                }
                faceTowards(m_20182_().m_82549_(dashDirection));
                // Horizontal speed is dashDirection scaled by 0.5; the vertical part of the
                // velocity is kept.
                m_20334_(dashDirection.f_82479_ * 0.5, m_20184_().f_82480_, dashDirection.f_82481_ * 0.5);
                f_19812_ = true;
                if (t % 3 == 0) {
                    dust(level, m_20182_(), 0.7);
                    m_5496_(SoundEvents.f_12361_, 1.4F, 0.7F);
                }
            }
            case STAB_PLANT -> {
                still();
                if (t < 10) faceFoe(target);
                // At tick 9 the direction and start point are locked: dashDirection steers the
                // drag and dragFrom caps how far it goes.
                if (t == 9) {
                    dashDirection = facing();
                    dragFrom = m_20182_();
                    Vec3 blade = bodyPoint(1.0, 0, 2.8);
                    groundCrack(level, blade, 1.0);
                    dust(level, blade, 1.0);
                    m_5496_(SoundEvents.f_12599_, 1.2F, 0.6F);
                }
            }
            case STAB_DRAG -> {
                // The hit line is measured from the position before this tick's move, from there
                // to 2.6 ahead along the drag, at height 1.
                Vec3 before = m_20182_();
                m_20334_(dashDirection.f_82479_ * 0.55, m_20184_().f_82480_, dashDirection.f_82481_ * 0.55);
                f_19812_ = true;
                strikeLine(before.m_82520_(0, 1, 0), before.m_82549_(dashDirection.m_82490_(2.6)).m_82520_(0, 1, 0), 2.2, 0.8F, 0.5);
                Vec3 at = bodyPoint(1.0, 0, 2.6);
                groundCrack(level, at, 0.6);   // the shaft grinds the ground
                level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 2, 0.2, 0.1, 0.2, 0.02);
                if (t % 3 == 0) {
                    m_5496_(SoundEvents.f_12361_, 1.5F, 0.7F);
                    m_5496_(SoundEvents.f_11993_, 1.0F, 0.6F);
                }
            }
            case TURN_SWING -> turnSwing(level, t);
            case HALF_BLOW -> {
                still();
                if (t < 14) faceFoe(target);
                if (t == 2) m_5496_(SoundEvents.f_12363_, 2.5F, 0.6F);
                if (t > 6 && t % 3 == 0) dust(level, m_20182_(), 1.6);
            }
            case GOLD_HELD   -> goldHeld(level, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case HALF_BLOW -> {
                // The hold starts before bind, so the light and the message go out with GOLD_HELD
                // already running.
                start(GOLD_HELD, LENGTH[GOLD_HELD]);
                bind(level);
            }
            case SLAMS -> {
                // The landing point and arc are worked out when SLAMS ends, and LEAP_AIR is
                // started before the arc is begun.
                Vec3 landing = landingNear(target, 1.6);
                start(LEAP_AIR, LENGTH[LEAP_AIR]);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                        4.0, LENGTH[LEAP_AIR] - 1);
                dust(level, m_20182_(), 1.6);
                m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
            }
            case LEAP_AIR -> {
                // Moves him to the arc's last step, so the shockwave is placed from the arc's end.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 at = bodyPoint(0, 0, 2.4);
                // The shockwave hits a floor found below a point 2.4 ahead, or that point itself
                // if no floor is found.
                Vec3 floor = groundAt(at);
                if (floor == null) {
                    floor = at;
                }
                strikeAround(floor, 3.4, 1.4F, 0.7, 0.4);
                dust(level, floor, 3.0);
                groundCrack(level, floor, 3.0);
                DivineLightEntity.burst(level, floor.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 4.0, PALE, 0.3F, 9);
                m_5496_(SoundEvents.f_11913_, 1.6F, 0.6F);
                m_5496_(SoundEvents.f_11668_, 1.0F, 0.5F);
                start(LEAP_LAND, LENGTH[LEAP_LAND]);
            }
            case LEAP_LAND -> breather();
            case CHARGE_WIND -> {
                aimDash(target);
                start(CHARGE_RUN, LENGTH[CHARGE_RUN]);
            }
            case CHARGE_RUN -> {
                faceFoe(target);
                start(CHARGE_CHOP, LENGTH[CHARGE_CHOP]);
            }
            case CHARGE_CHOP -> breather();
            case STAB_PLANT -> start(STAB_DRAG, LENGTH[STAB_DRAG]);
            case STAB_DRAG -> start(STAB_LAUNCH, LENGTH[STAB_LAUNCH]);
            case STAB_LAUNCH, SWEEPS, TURN_SWING -> breather();
            // Ends the hold with a burst and a fixed 16-tick rest instead of breather, so the
            // streak count is kept.
            case GOLD_HELD -> {
                Vec3 core = m_20182_().m_82520_(0, m_20206_() * 0.6, 0);
                DivineLightEntity.burst(level, core, new Vec3(0, 1, 0), 4.0, 0xFFC23D, 0.25F, 10);
                level.m_8767_(ParticleTypes.f_175828_, core.f_82479_, core.f_82480_, core.f_82481_, 40, 1.0, 1.2, 1.0, 0.3);
                m_5496_(SoundEvents.f_144242_, 1.6F, 0.8F);
                m_5496_(SoundEvents.f_12363_, 1.6F, 0.7F);
                rest(16);
            }
            // Every other action, including OVERHEAD and STAGGER, ends in a breather.
            default -> breather();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once the run is past its first two ticks and the target is closer than 2.6, actionTicks
        // is set to 1 to cut the run short, and finishAction then chains to the chop.
        if (!m_9236_().f_46443_ && getAction() == CHARGE_RUN && stageTime > 2
                && m_5448_() != null && gapTo(m_5448_()) < 2.6) {
            actionTicks = 1;
        }
        // The drag is cut short the same way when f_19862_ is set, when he has gone more than 11
        // from dragFrom, or when the target is within 2.2 and less than 45 degrees off his facing.
        if (!m_9236_().f_46443_ && getAction() == STAB_DRAG && stageTime > 2
                && (f_19862_ || m_20182_().m_82554_(dragFrom) > 11
                || (m_5448_() != null && gapTo(m_5448_()) < 2.2 && angleTo(m_5448_()) < 45))) {
            actionTicks = 1;
        }
        // Client only: on about half the ticks of the hold, a particle appears at a random point
        // around his body.
        if (m_9236_().f_46443_ && isGoldHeld() && f_19796_.m_188503_(2) == 0) {
            m_9236_().m_7106_(ParticleTypes.f_175828_,
                    m_20185_() + f_19796_.m_188583_() * 0.9,
                    m_20186_() + f_19796_.m_188500_() * m_20206_(),
                    m_20189_() + f_19796_.m_188583_() * 0.9,
                    0, 0.02, 0);
        }
    }

    // ---------- move bodies ----------

    private void slams(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Facing locks from 13 to 19 around the right slam at 16 and from 31 to 37 around the left
        // at 34, and tracking resumes from 38 until the leap.
        if (t < 13 || (t >= 20 && t < 31) || t >= 38) {
            faceFoe(target);
        }
        if (t == 16) {
            slam(level, 4.2, 35, 1.0F, true);        // right overhead
        } else if (t == 34) {
            slam(level, 4.2, 35, 1.0F, false);       // left overhead
        }
        if (t >= 38 && t % 3 == 0) {                 // the heave-ho, holding
            dust(level, m_20182_(), 1.0);
            if (t == 39) {
                m_5496_(SoundEvents.f_12356_, 1.8F, 0.5F);
            }
        }
    }

    private void sweeps(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Two sweeps, then a closing slam.
        if (t < 7 || (t > 12 && t < 18) || (t > 22 && t < 30)) {
            faceFoe(target);
        }
        if (t == 10) {
            swing(level, 4.2, 75, 0.9F, true);
        } else if (t == 20) {
            swing(level, 4.2, 75, 0.9F, false);
        } else if (t == 34) {
            slam(level, 4.4, 35, 1.1F, true);   // the heavy close
        }
    }

    private void turnSwing(ServerLevel level, int t) {
        still();
        if (t >= 3 && t <= 11) {                     // the body turn
            // Over ticks 3 to 11 the turn goes from 0 to 1 through smoothstep; at t = 5 it is
            // 0.25, eased to 0.156, and at t = 7 it is 0.5.
            float progress = (t - 3) / 8.0F;
            progress = progress * progress * (3 - 2 * progress);   // ease in/out
            // The yaw difference goes through m_14177_ before scaling, and the same yaw is written
            // to both rotation fields so all three agree.
            float yaw = turnFrom + Mth.m_14177_(turnTo - turnFrom) * progress;
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;
        }
        if (t == 2) m_5496_(SoundEvents.f_12356_, 1.4F, 0.8F);
        if (t == 10) {
            // At t = 10 the turn is 0.957 of the way round, and the hit goes all around him rather
            // than in a cone.
            strikeAround(m_20182_(), 4.2, 1.0F, 0.8, 0.1);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.6, 0), new Vec3(0, 1, 0),
                    facing().m_82524_((float) Math.toRadians(150)), Math.toRadians(200), 3.6, 0.6F, PALE, 9);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12357_, 1.4F, 0.8F);
        }
    }

    private void launch(ServerLevel level) {
        strike(3.8, 60, 1.1F, 0.3, 0.9);
        Vec3 f = facing();
        // Side is facing turned a quarter turn in the horizontal plane.
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
        DivineLightEntity.arc(level,
                m_20182_().m_82520_(0, 1.4, 0).m_82549_(f.m_82490_(0.6)), side.m_82548_(),
                f.m_82490_(0.4).m_82520_(0, -1, 0), Math.toRadians(160), 3.0, 0.6F, PALE, 9);
        Vec3 at = bodyPoint(0.8, 0, 2.6);
        dust(level, at, 1.4);
        groundCrack(level, at, 1.6);
        m_5496_(SoundEvents.f_12314_, 2.0F, 0.6F);
        m_5496_(SoundEvents.f_12357_, 1.4F, 0.8F);
    }

    private void slam(ServerLevel level, double reach, double angleDeg, float dmgScale,
                      boolean rightArm) {
        strike(reach, angleDeg, dmgScale, 0.5, 0.15);
        // An arc of light from his shoulder down to the ground, then the crack
        // where it lands.
        Vec3 f = facing();
        // Side is the horizontal perpendicular to facing, flipped for the right arm, so each arm's
        // arc starts from its own shoulder, 2.4 up and 0.4 out.
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_).m_82490_(rightArm ? -1 : 1);
        Vec3 shoulder = m_20182_().m_82520_(0, 2.4, 0).m_82549_(side.m_82490_(0.4));
        DivineLightEntity.arc(level, shoulder, side,
                new Vec3(0, 1, 0).m_82549_(f.m_82490_(-0.3)), Math.toRadians(150), reach * 0.8, 0.6F, PALE, 8);
        // The crack lands 0.6 short of the reach, so a reach of 4.4 puts it 3.8 ahead, on the
        // floor below that point when groundAt finds one.
        Vec3 at = m_20182_().m_82549_(f.m_82490_(reach - 0.6));
        Vec3 floor = groundAt(at);
        if (floor == null) {
            floor = at;
        }
        dust(level, floor, 1.6);
        groundCrack(level, floor, 1.8);
        m_5496_(SoundEvents.f_12599_, 1.6F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 0.8F, 0.8F);
        m_5496_(SoundEvents.f_12357_, 1.2F, 0.8F);
    }

    private void swing(ServerLevel level, double reach, double halfDeg, float dmgScale,
                       boolean reverse) {
        strike(reach, halfDeg, dmgScale, 0.6, 0.1);
        Vec3 f = facing();
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
        double rad = Math.toRadians(halfDeg);
        // The arc starts halfDeg off to one side and spans twice that, so 75 gives a 150-degree
        // sweep; reverse flips both the starting side and the axis.
        Vec3 start = f.m_82490_(Math.cos(rad)).m_82549_((reverse ? side.m_82548_() : side).m_82490_(Math.sin(rad)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.7, 0),
                new Vec3(0, reverse ? 1 : -1, 0), start, 2 * rad, reach * 0.85, 0.55F, PALE, 8);
        m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_12357_, 1.2F, 0.9F);
    }

    private void bind(ServerLevel level) {
        // Bursts and rays of light around his core as the hold begins.
        Vec3 core = m_20182_().m_82520_(0, m_20206_() * 0.55, 0);
        double scale = 3.2;
        DivineLightEntity.burst(level, core, facing(), scale * 1.6, 0xFFC23D, 0.16F, 12);
        DivineLightEntity.burst(level, core, facing(), scale, 0xFFEDB0, 0.1F, 9);
        DivineLightEntity.burst(level, core, new Vec3(0, 1, 0), scale * 1.3, 0xFFC23D, 0.1F, 10);
        // Fourteen random rays each run from 1.28 out to between 3.84 and 7.04 from the core,
        // since scale is 3.2.
        for (int i = 0; i < 14; i++) {
            double yaw = f_19796_.m_188500_() * 6.2831854820251465;
            double pitch = (f_19796_.m_188500_() - 0.5) * Math.PI;
            Vec3 ray = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch));
            DivineLightEntity.beam(level, core.m_82549_(ray.m_82490_(scale * 0.4)),
                    core.m_82549_(ray.m_82490_(scale * (1.2 + f_19796_.m_188500_()))), 0xE4F0FF, 0.05F, 5);
        }
        level.m_8767_(ParticleTypes.f_123747_, core.f_82479_, core.f_82480_, core.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123808_, core.f_82479_, core.f_82480_, core.f_82481_, 30, 0.6, 0.8, 0.6, 0.2);
        m_5496_(SoundEvents.f_11699_, 2.0F, 1.6F);
        m_5496_(SoundEvents.f_11739_, 1.6F, 1.8F);
        tellNearby("message.wukong.bullguard.fear_not", ChatFormatting.GOLD);
    }

    private void goldHeld(ServerLevel level, int t) {
        still();
        // Horizontal motion is zeroed and only downward vertical speed kept, so he cannot rise or
        // slide but still drops.
        m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);   // held in place, but can still fall
        if (t % 4 == 0) {
            Immobilize.ring(level, this, 24, t * 0.2);
        }
        // The warning sound plays 12 ticks before the hold ends, at t = 58.
        if (t == LENGTH[GOLD_HELD] - 12) {
            m_5496_(SoundEvents.f_12362_, 1.6F, 0.7F);
        }
    }

    private void dust(ServerLevel level, Vec3 at, double scale) {
        dustBurst(level, at, scale);
    }

    private double gapTo(LivingEntity target) {
        // Distance minus the two half m_20205_ values, the same offset chooseMove uses for reach.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** A standable floor near the point, searched from above his feet downward; null if none. */
    @Nullable
    private Vec3 groundAt(Vec3 at) {
        BlockPos column = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Walks the column from 3 above his feet level down to 4 below. The result is the first
        // position whose lower block's shape fails m_83281_ while its own shape passes it, with y
        // at that block's base.
        for (int y = 3; y >= -4; y--) {
            BlockPos pos = column.m_6630_(y);
            BlockState below = m_9236_().m_8055_(pos.m_7495_());
            if (below.m_60812_(m_9236_(), pos.m_7495_()).m_83281_()) {
                continue;
            }
            if (m_9236_().m_8055_(pos).m_60812_(m_9236_(), pos).m_83281_()) {
                return new Vec3(at.f_82479_, pos.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // ---------- interplay ----------

    /** Clears the victim's hurt cooldown when he dealt its last hit, so follow-up strikes land. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away,
                              double push, double lift) {
        // Only resets when the recorded source is this boss, so cooldowns from other attackers are
        // left as they are.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise soaks small hits; a heavy blow, or enough light ones, throws
        // him back (only during the actions canStagger allows).
        poise += amount;
        // Either test suffices: with poise at 50, a hit of 8 brings it to 58, past 55, and
        // staggers him whatever the configured single-blow threshold.
        if ((amount >= BullguardConfig.staggerBlow() || poise >= 55.0F)
                && canStagger(getAction())) {
            poise = 0.0F;
            m_20242_(false);
            m_5496_(SoundEvents.f_12360_, 2.0F, 0.6F);
            start(STAGGER, LENGTH[STAGGER]);
        }
    }

    /** Actions during which he can be staggered. */
    private static boolean canStagger(int action) {
        // Leaps in the air, runs, drags, the half blow, the gold hold and a stagger already under
        // way cannot be interrupted, so staggers never chain.
        return switch (action) {
            case 0, OVERHEAD, SLAMS, LEAP_LAND, CHARGE_WIND, CHARGE_CHOP, STAB_PLANT,
                 STAB_LAUNCH, SWEEPS, TURN_SWING -> true;
            default -> false;
        };
    }

    // ---------- mob plumbing ----------

    protected SoundEvent m_7515_() { return SoundEvents.f_12356_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12360_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
    /**
     * Returns a value from 0.7 up to 0.8.
     */
    @Override public float m_6100_() { return 0.7F + f_19796_.m_188501_() * 0.1F; }
    @Override public int m_8100_() { return 220; }
    @Override protected void m_7355_(BlockPos pos, BlockState block) {
        m_5496_(SoundEvents.f_12361_, 0.9F, 0.8F);
    }
}
