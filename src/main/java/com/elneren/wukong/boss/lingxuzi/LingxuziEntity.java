/*
 * Runs a chapter boss as a state machine of numbered actions. checkPhases starts the intro, and
 * then one rooftop ambush at each of two health thresholds. chooseMove picks a weighted move from
 * the gap to the target. whileActing drives each tick of the running action, and finishAction
 * either chains into the next stage or calls breather, which starts a rest or a paw-lick. The
 * steps share lastMove, landedBlow, circleTicks, poise and the perch fields, and each beginArc
 * must come before the followArc or land calls that replay it.
 */
package com.elneren.wukong.boss.lingxuzi;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
 * 灵虚子：以爪击、扑跃、撕咬为主的章节首领；血量降到 2/3 与 1/2 时各上一次高处伏扑。
 */
public class LingxuziEntity extends ChapterBossEntity {
    public static final float WIDTH = 3.4F;
    public static final float HEIGHT = 3.6F;

    /* ---------- 行动码 ---------- */
    public static final int INTRO = 1;
    /**
     * Codes start at 1 because 0 stands for no action: startMove and startRoof refuse to start
     * unless getAction() is 0, and canStagger treats 0 as interruptible. Which code follows which
     * is decided in finishAction, not by numeric order.
     */
    public static final int TEAR_RUN = 2, TEAR_LEAP = 3, TEAR_LAND = 4;
    public static final int POUNCE_TAP = 5, POUNCE_AIR = 6, POUNCE_SWEEP = 7;
    public static final int HOP_BACK = 8, HOWL = 9, SWIPE_R = 10, SWIPE_L = 11;
    public static final int BITE = 12, UPPERCUT = 13;
    public static final int SLAM_TELL = 14, SLAM_RUSH = 15, SLAM_LEAP = 16, SLAM_PAUSE = 17;
    public static final int SWALLOW = 18, FRENZY = 19;
    public static final int LICK = 20;
    public static final int ROOF_RUN = 21, ROOF_LEAP = 22, ROOF_PERCH = 23, ROOF_POUNCE = 24, ROOF_LAND = 25, ROOF_DOWN = 26;
    public static final int STAGGER = 27;
    /**
     * One past the highest code, STAGGER (27).
     */
    public static final int ACTION_COUNT = 28;

    /**
     * Together with FIERCE_MOVES, this lists exactly the eleven codes that startMove's switch
     * accepts.
     */
    public static final int[] MOVES = {
            TEAR_RUN, POUNCE_TAP, HOWL, SWIPE_R, SWIPE_L,
            BITE, UPPERCUT, SLAM_TELL, LICK
    };
    /**
     * These two join the chooseMove pools only while fierce() is true.
     */
    public static final int[] FIERCE_MOVES = {
            SWALLOW, FRENZY
    };

    /* ---------- 节拍 ---------- */
    public static final int INTRO_TICKS = 44;
    /**
     * Each duration is passed to start, and finishAction fires when it runs out. For leaps the arc
     * given to beginArc is a tick or so shorter (here 13 against 14), and land() snaps to the
     * arc's last tick in any case.
     */
    public static final int TEAR_RUN_TICKS = 10;
    public static final int TEAR_LEAP_TICKS = 14;
    public static final int TEAR_LAND_TICKS = 26;
    public static final int POUNCE_TAP_TICKS = 12;
    public static final int POUNCE_AIR_TICKS = 14;
    public static final int POUNCE_SWEEP_TICKS = 34;
    public static final int HOP_BACK_TICKS = 16;
    public static final int HOWL_TICKS = 76;
    public static final int SWIPE_TICKS = 36;
    public static final int BITE_TICKS = 32;
    public static final int UPPERCUT_TICKS = 50;
    public static final int SLAM_TELL_TICKS = 20;
    public static final int SLAM_RUSH_TICKS = 10;
    public static final int SLAM_LEAP_TICKS = 14;
    public static final int SLAM_PAUSE_TICKS = 30;
    public static final int SWALLOW_TICKS = 46;
    public static final int FRENZY_TICKS = 84;
    public static final int LICK_TICKS = 70;
    public static final int ROOF_RUN_TICKS = 8;
    public static final int ROOF_LEAP_TICKS = 16;
    public static final int ROOF_PERCH_TICKS = 50;
    public static final int ROOF_PERCH_FAST_TICKS = 26;
    public static final int ROOF_PERCH_AIR_TICKS = 10;   // 找不到屋顶、悬在半空时伏守的长度
    public static final int ROOF_POUNCE_TICKS = 22;
    public static final int ROOF_POUNCE_FAST_TICKS = 7;
    public static final int ROOF_LAND_TICKS = 22;
    public static final int ROOF_DOWN_TICKS = 30;
    public static final int STAGGER_TICKS = 22;
    /**
     * Tick at which intro and howl release their blast. The howl's aftershocks at ticks 37 and 44
     * grow their radius by (t - 30) * 0.3, so 7.1 and 9.2.
     */
    public static final int HOWL_AT = 30;
    public static final int CLAW_TRAIL = 0xDCE6F4;   // 爪痕光的颜色

    private static final int HOWL_LIGHT = 0xE8F0FF;
    private static final int EYE_RED = 0xFF3A1E;

    /* ---------- 同步 ---------- */
    // 找不到屋顶、只能悬在半空伏守时为 true。
    private static final EntityDataAccessor<Boolean> DATA_HANGS =
            SynchedEntityData.m_135353_(LingxuziEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Starts at -1 so that nothing is excluded from the first pool. chooseMove drops this code so
     * no move repeats back to back, and breather reads it to decide on a lick. Intro and the roof
     * chain overwrite it with the move they hand over to.
     */
    private int lastMove = -1;
    /**
     * Counts startMove calls. breather resets it at 3 and gives that third rest a fixed, longer
     * length.
     */
    private int movesSinceBreather;
    /**
     * Damage taken, added in reactToBlow and drained by 0.5 per tickCooldowns call. Draining a
     * full 60 takes 120 calls.
     */
    private float poise;
    /**
     * Set on spawn and stored in NBT, so a boss saved before its first checkPhases still plays the
     * intro after reload.
     */
    private boolean introPending;
    /**
     * Cleared when each move starts and OR-ed in by hurtFoe. breather uses it to tell a whiffed
     * claw from a hit.
     */
    private boolean landedBlow;
    /**
     * Remaining ticks of sideways circling that approach will do. circleWay is +1 or -1 and picks
     * the direction around the target.
     */
    private int circleTicks;
    private int circleWay = 1;
    /**
     * Set by findPerch. perchReal is false when it is a point in the air rather than a standable
     * block top.
     */
    private Vec3 perch = Vec3.f_82478_;
    private boolean perchReal;
    /**
     * True for the one-half threshold ambush. It shortens the perch wait and the pounce, and makes
     * ROOF_LAND chain into a sweep instead of a swipe.
     */
    private boolean fastPounce;
    /**
     * Position at the moment of the pounce, used as the start of the two streak beams.
     */
    private Vec3 pounceFrom = Vec3.f_82478_;
    /**
     * Cleared before SLAM_LEAP begins and set when the mid-air punch connects, so the landing does
     * not also slam.
     */
    private boolean slamPunched;

    public LingxuziEntity(EntityType<? extends LingxuziEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.6F);
        this.f_21364_ = 220;
    }

    /* ===================================================================
                              属性
       =================================================================== */

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 360.0)
                .m_22268_(Attributes.f_22281_, 14.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.3)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /**
     * super runs first so the base class registers its own synced fields; DATA_HANGS is then added
     * with false as its value.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_HANGS, false);
    }

    /** 这轮伏守是否悬在半空（没有找到可落脚的屋顶）。 */
    public boolean hangsInTheAir() { return this.f_19804_.m_135370_(DATA_HANGS); }

    @Override protected double configuredHealth() { return LingxuziConfig.health(); }
    @Override protected double configuredDamage() { return LingxuziConfig.damage(); }

    /**
     * Reads only the flag value 1, the same one checkPhases hands to crossed for the two-thirds
     * threshold; the one-half flag 2 does not affect it.
     */
    public boolean fierce() { return (phasesDone & 1) != 0; }

    /**
     * Only the intro makes the boss untouchable. Every other action, the rooftop ones included,
     * can be hit.
     */
    @Override
    protected boolean isUntouchableAction(int action) {
        return action == INTRO;
    }

    @Override protected double keepDistance() { return 3.4; }
    @Override protected double runSpeed() { return 1.55; }
    @Override protected double walkSpeed() { return 1.05; }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData spawnData,
                                  @Nullable CompoundTag dataTag) {
        // Marked before super so the flag is set however the base spawn logic proceeds.
        introPending = true;
        return super.m_6518_(level, difficulty, reason, spawnData, dataTag);
    }

    @Override
    protected void tickCooldowns() {
        // Clamped at zero, so stored poise is never negative between blows.
        poise = Math.max(0.0F, poise - 0.5F);
    }

    /* ===================================================================
                              转阶
       =================================================================== */

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // 刚生成时先演开场，再接转阶判定。
        if (introPending) {
            // Cleared first so the intro plays once. Returning true tells the caller that an
            // action was started this call.
            introPending = false;
            faceFoe(target);
            start(INTRO, INTRO_TICKS);
            return true;
        }
        // Checked in order. If one blow drops health past both 2/3 and 1/2, only the slow ambush
        // starts on this call, and the fast one waits for a later call.
        if (crossed(0.6666667F, 1)) {
            tellNearby("message.wukong.lingxuzi.rooftop", ChatFormatting.GRAY);
            beginRoof(level, target, false);
            return true;
        }
        if (crossed(0.5F, 2)) {
            tellNearby("message.wukong.lingxuzi.rooftop_fast", ChatFormatting.RED);
            beginRoof(level, target, true);
            return true;
        }
        return false;
    }

    /* ===================================================================
                              选招
       =================================================================== */

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Gap between hitbox edges: distance minus half of both widths. At distance 6 against a
        // target 0.6 wide, 6 - (3.4 + 0.6) / 2 = 4.0, which falls in the middle band.
        double reach = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        // Each entry is {action code, weight}.
        List<int[]> pool = new ArrayList<>();
        // Bands are under 2.8, under 7 and under 14. At 14 or more the pool stays empty and the
        // method returns false, leaving movement to the base class.
        if (reach < 2.8) {
            add(pool, SWIPE_R, 3);
            add(pool, SWIPE_L, 3);
            add(pool, BITE, 3);
            add(pool, UPPERCUT, 2);
            add(pool, HOWL, 1);
            if (fierce()) {
                add(pool, FRENZY, 3);
                add(pool, SWALLOW, 2);
            }
        } else if (reach < 7.0) {
            add(pool, POUNCE_TAP, 3);
            add(pool, SLAM_TELL, 2);
            add(pool, HOWL, 2);
            add(pool, UPPERCUT, 1);
            add(pool, BITE, 1);
            add(pool, TEAR_RUN, 1);
            if (fierce()) {
                add(pool, SWALLOW, 3);
                add(pool, FRENZY, 1);
            }
        } else if (reach < 14.0) {
            add(pool, POUNCE_TAP, 3);
            add(pool, TEAR_RUN, 2);
            add(pool, SLAM_TELL, 2);
            add(pool, HOWL, 1);
            // 远处有三分之一的几率不出招，交给基类去靠近。
            if (this.f_19796_.m_188503_(3) == 0) {
                pool.clear();
            }
        }
        // 不连出同一招；池子空了就返回 false。
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        // Weighted roll. Up close, not fierce, with lastMove = SWIPE_R, the pool is SWIPE_L 3,
        // BITE 3, UPPERCUT 2, HOWL 1, so total is 9. A roll of 5 gives 5 - 3 = 2, then 2 - 3 = -1,
        // which picks BITE.
        int total = 0;
        for (int[] e : pool) total += e[1];
        if (total == 0) return false;
        int roll = this.f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) {
                return startMove(e[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[]{action, weight});
    }

    /**
     * The entry point for both chooseMove and outside callers. It does nothing while another
     * action runs or off a server level.
     */
    public boolean startMove(int action) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        // Bookkeeping is updated before the switch: breather and the next pool read lastMove and
        // movesSinceBreather, and landedBlow must start false for the new move.
        lastMove = action;
        movesSinceBreather++;
        landedBlow = false;
        circleTicks = 0;
        switch (action) {
            case TEAR_RUN -> start(TEAR_RUN, TEAR_RUN_TICKS);
            case POUNCE_TAP -> start(POUNCE_TAP, POUNCE_TAP_TICKS);
            case HOWL -> start(HOWL, HOWL_TICKS);
            case SWIPE_R -> start(SWIPE_R, SWIPE_TICKS);
            case SWIPE_L -> start(SWIPE_L, SWIPE_TICKS);
            case BITE -> start(BITE, BITE_TICKS);
            case UPPERCUT -> start(UPPERCUT, UPPERCUT_TICKS);
            case SLAM_TELL -> start(SLAM_TELL, SLAM_TELL_TICKS);
            case SWALLOW -> start(SWALLOW, SWALLOW_TICKS);
            case FRENZY -> start(FRENZY, FRENZY_TICKS);
            case LICK -> start(LICK, LICK_TICKS);
            default -> { return false; }
        }
        // Turns toward the target only after start has accepted the action.
        faceFoe(target);
        return true;
    }

    /** 空闲时直接开始高处伏扑。 */
    public boolean startRoof(boolean fast) {
        // Skips the health thresholds; it runs the same setup as a phase change, but only when
        // idle on a server level.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel serverLevel)) return false;
        beginRoof(serverLevel, m_5448_(), fast);
        return true;
    }

    /** 把招式冷却至少拉到给定刻数。 */
    public void holdMoves(int ticks) {
        // Only raises the cooldown; a shorter value leaves a longer existing one in place.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** 这轮伏扑的落脚点。 */
    public Vec3 perch() { return perch; }

    /** 这轮落脚点是真的屋顶，还是找不到时悬在半空的点。 */
    public boolean perchIsReal() { return perchReal; }

    /* ===================================================================
                              透气
       =================================================================== */

    private void breather() {
        // Ends most action chains. It either starts LICK or sets up circling plus a rest.
        LivingEntity target = m_5448_();
        // A lick needs every condition: the last move was a melee claw or bite that hit nothing,
        // the target now stands more than 3 beyond reach, and a 35 in 100 roll succeeds.
        boolean mauled = !landedBlow
                && (lastMove == SWIPE_R || lastMove == SWIPE_L || lastMove == BITE
                || lastMove == UPPERCUT || lastMove == POUNCE_TAP)
                && target != null
                && this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5 > 3.0
                && this.f_19796_.m_188503_(100) < 35;
        // 爪击落空、对手又拉开了，有时会停下来舔爪。
        if (mauled) {
            // LICK is started directly, so movesSinceBreather is neither counted nor reset here.
            lastMove = LICK;
            start(LICK, LICK_TICKS);
            return;
        }
        // 半数几率接下来绕着对手踱步。
        if (this.f_19796_.m_188499_()) {
            // Circling lasts 20 to 49 ticks.
            circleTicks = 20 + this.f_19796_.m_188503_(30);
            circleWay = this.f_19796_.m_188499_() ? 1 : -1;
        }
        // Every third move earns a fixed rest of 32 ticks, or 22 when fierce. Otherwise the rest
        // is 12 to 23 ticks, or 8 to 15.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(fierce() ? 22 : 32);
        } else {
            rest(fierce() ? 8 + this.f_19796_.m_188503_(8) : 12 + this.f_19796_.m_188503_(12));
        }
    }

    @Override
    protected void approach(LivingEntity target, double distance) {
        // Circling only runs while the gap is between 2.5 and 11. Outside that band it is
        // cancelled and the base approach takes over.
        double reach = distance - (this.m_20205_() + target.m_20205_()) * 0.5;
        if (circleTicks > 0 && reach > 2.5 && reach < 11.0) {
            circleTicks--;
            this.m_21573_().m_26573_();
            // Horizontal only, so slopes do not tilt the circling step. The length check avoids
            // normalising a zero vector when both stand on the same spot.
            Vec3 toward = new Vec3(target.m_20185_() - this.m_20185_(), 0, target.m_20189_() - this.m_20189_());
            if (toward.m_82556_() > 1.0E-4) {
                toward = toward.m_82541_();
                // The forward direction turned a quarter turn, with circleWay choosing which side.
                Vec3 side = new Vec3(-toward.f_82481_ * circleWay, 0, toward.f_82479_ * circleWay);
                // Drifts inward by 0.08 when farther than 7, outward by 0.07 when closer than 4,
                // and moves purely sideways in between.
                double inward = reach > 7.0 ? 0.08 : (reach < 4.0 ? -0.07 : 0);
                Vec3 step = side.m_82490_(0.2).m_82549_(toward.m_82490_(inward));
                // 前方被挡就掉头绕。
                if (!this.m_9236_().m_45756_(this, this.m_20191_().m_82386_(step.f_82479_ * 4, 0, step.f_82481_ * 4))) {
                    circleWay = -circleWay;
                } else {
                    // Only horizontal motion is replaced; vertical velocity is kept so falling
                    // still works.
                    this.m_20334_(step.f_82479_, this.m_20184_().f_82480_, step.f_82481_);
                }
                faceFoe(target);
            }
            return;
        }
        // Leaving the band ends circling for good; it does not resume when the gap returns.
        circleTicks = 0;
        super.approach(target, distance);
    }

    /* ===================================================================
                              招式拍
       =================================================================== */

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // t is the tick index inside the current action. The numbers compared here line up with
        // the durations set in start.
        switch (action) {
            case INTRO -> intro(level, target, t);

            case TEAR_RUN -> {
                // Aims only for the first 6 ticks, then keeps its heading so the run can be
                // sidestepped. lunge stops once within 4.5.
                if (t < 6) faceFoe(target);
                lunge(target, 0.6, 4.5);
                if (t % 3 == 0) dustBurst(level, this.m_20182_(), 0.8);
                if (t == 1) m_5496_(SoundEvents.f_12619_, 2.5F, 0.5F);
            }
            case TEAR_LEAP -> {
                // Replays the arc that finishAction set up with beginArc for this action.
                followArc(t);
                if (t == 2) m_5496_(SoundEvents.f_12230_, 1.5F, 0.5F);
            }
            case TEAR_LAND -> still();

            case POUNCE_TAP -> {
                still();
                faceFoe(target);
                // The paw stamp comes at tick 6 of the 12-tick crouch that precedes the air leap.
                if (t == 6) {
                    Vec3 foot = bodyPoint(1.5, 0, 2.0);
                    groundCrack(level, foot, 0.8);
                    level.m_8767_(ParticleTypes.f_123759_, foot.f_82479_, foot.f_82480_ + 0.2, foot.f_82481_,
                            6, 0.3, 0.05, 0.3, 0.02);
                    m_5496_(SoundEvents.f_12361_, 1.6F, 0.8F);
                }
            }
            case POUNCE_AIR -> {
                followArc(t);
                if (t == 0) m_5496_(SoundEvents.f_12230_, 1.5F, 0.6F);
            }
            case POUNCE_SWEEP -> {
                still();
                // Re-aims during ticks 12 to 17, then commits; the sweep lands at tick 20.
                if (t >= 12 && t < 18) faceFoe(target);
                if (t == 20) rake(level, 4.8, 80, 1.0F, 0.6, 0.15, false, 0);
            }

            case HOP_BACK -> {
                // The 12-tick arc from hopBack plays first, then the boss stands still for the
                // last 4 ticks.
                if (t < 12) followArc(t);
                else still();
            }
            case HOWL -> howl(level, target, t);
            case SWIPE_R, SWIPE_L -> {
                // Aims during ticks 0 to 11, steps in during 22 to 26, and strikes at 24. The hand
                // side follows the action code.
                if (t < 12) faceFoe(target);
                if (t >= 22 && t <= 26) stepForward(0.14);
                else still();
                if (t == 6) m_5496_(SoundEvents.f_12619_, 2.0F, 0.55F);
                if (t == 24) rake(level, 4.7, 85, 1.0F, 0.6, 0.15, action == SWIPE_R, 0);
            }
            case BITE -> {
                if (t < 12) faceFoe(target);
                // Lunges from tick 12 to 18 but stops once within 1.0. The hit is at tick 17; the
                // hurt sound plays only if strike reports a hit.
                if (t >= 12 && t <= 18) lunge(target, 0.45, 1.0);
                else still();
                if (t == 4) {
                    m_5496_(SoundEvents.f_12619_, 2.2F, 0.5F);
                }
                if (t == 17) {
                    if (strike(4.5, 35, 1.2F, 0.6, 0.1) > 0) m_5496_(SoundEvents.f_12313_, 1.5F, 0.5F);
                    m_5496_(SoundEvents.f_11865_, 1.8F, 0.6F);
                    m_5496_(SoundEvents.f_12357_, 1.5F, 0.9F);
                    Vec3 maw = bodyPoint(0, 2.0, 4.0);
                    level.m_8767_(ParticleTypes.f_123766_, maw.f_82479_, maw.f_82480_, maw.f_82481_, 1, 0, 0, 0, 0);
                }
            }
            case UPPERCUT -> uppercut(level, target, t);
            case SLAM_TELL -> {
                faceFoe(target);
                // Backs off during the first 8 ticks as the tell before the rush.
                if (t < 8) stepForward(-0.17);
                else still();
                if (t == 10) m_5496_(SoundEvents.f_12619_, 2.5F, 0.45F);
            }
            case SLAM_RUSH -> {
                if (t < 3) faceFoe(target);
                if (t < 8) lunge(target, 0.7, 1.2);
                else still();
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.2, this.m_20189_(),
                            3, 0.8, 0.05, 0.8, 0.02);
                }
                // Style 1 with lift 1.15 launches victims upward, ahead of the leap that can punch
                // them in the air.
                if (t == 8) rake(level, 4.3, 60, 0.8F, 0.2, 1.15, false, 1);
            }
            case SLAM_LEAP -> slamLeap(level, target, t);
            case SLAM_PAUSE -> still();

            case SWALLOW -> swallow(level, target, t);
            case FRENZY -> frenzy(level, target, t);

            case LICK -> {
                still();
                // Slurp sounds at ticks 10, 26, 42 and 58.
                if (t % 16 == 10) m_5496_(SoundEvents.f_12622_, 1.4F, 0.5F);
            }

            case ROOF_RUN -> {
                faceTowards(perch);
                // Runs until within 7 blocks horizontally of the perch, then waits for the leap.
                if (horizontalTo(perch) > 7.0) stepForward(0.45);
                else still();
            }
            case ROOF_LEAP -> {
                // A real perch gets a plain arc. The airborne perch may end in a hover.
                if (perchReal) followArc(t);
                else followArcOrHover(t);
                if (t == 0) {
                    m_5496_(SoundEvents.f_12230_, 2.0F, 0.5F);
                    dustBurst(level, this.m_20182_(), 2.0);
                }
            }
            case ROOF_PERCH -> {
                if (perchReal) still();
                else hover();
                faceFoe(target);
                if (t % 12 == 2) m_5496_(SoundEvents.f_12619_, 3.0F, 0.45F);
                // Particles mark the eyes every third tick while the boss waits.
                if (t % 3 == 0) {
                    Vec3 eye = bodyPoint(0, 2.7, 3.3);
                    level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.25F, 0.1F), 1.0F),
                            eye.f_82479_, eye.f_82480_, eye.f_82481_, 1, 0.25, 0.05, 0.25, 0);
                }
            }
            case ROOF_POUNCE -> {
                followArc(t);
                // The fast pounce sheds a thick trail every tick; the slow one sheds a thin trail
                // every other tick.
                if (fastPounce) {
                    level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(),
                            6, 0.6, 0.6, 0.6, 0.02);
                } else if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                            2, 0.5, 0.4, 0.5, 0.01);
                }
            }
            case ROOF_LAND -> still();
            case ROOF_DOWN -> followArc(t);
            case STAGGER -> {
                still();
                // Recoils during the first 6 of the 22 ticks.
                if (t < 6) stepForward(-0.08);
            }
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Every case either starts the next stage of its chain or calls breather, so no action
        // ends with the boss left idle without a rest.
        switch (action) {
            case INTRO -> {
                // Hands over to TEAR_RUN without startMove, so neither movesSinceBreather nor
                // circleTicks changes here.
                lastMove = TEAR_RUN;
                landedBlow = false;
                faceFoe(target);
                start(TEAR_RUN, TEAR_RUN_TICKS);
            }

            case TEAR_RUN -> {
                start(TEAR_LEAP, TEAR_LEAP_TICKS);
                // start comes before beginArc, and the leap is 5 high over 13 ticks.
                // groundedTowards pulls the landing back if terrain blocks the straight line.
                beginArc(groundedTowards(landingNear(target, 1.4)), 5.0, 13);
                dustBurst(level, this.m_20182_(), 1.6);
                m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
            }
            case POUNCE_TAP -> {
                start(POUNCE_AIR, POUNCE_AIR_TICKS);
                beginArc(groundedTowards(landingNear(target, 2.0)), 3.5, 13);
                dustBurst(level, this.m_20182_(), 1.4);
            }
            case TEAR_LEAP -> {
                land();
                rake(level, 5.0, 75, 1.3F, 0.7, 0.2, true, 2);
                // Zero damage makes rake skip strike, so this second call only draws the mirrored
                // claw marks for a two-handed slam.
                rake(level, 5.0, 75, 0, 0, 0, false, 2);
                dustBurst(level, bodyPoint(0, 0, 2.4), 2.4);
                m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
                start(TEAR_LAND, TEAR_LAND_TICKS);
            }
            case POUNCE_AIR -> {
                land();
                rake(level, 4.8, 80, 1.0F, 0.6, 0.15, true, 0);
                dustBurst(level, this.m_20182_(), 1.6);
                m_5496_(SoundEvents.f_12037_, 1.6F, 0.7F);
                start(POUNCE_SWEEP, POUNCE_SWEEP_TICKS);
            }
            case POUNCE_SWEEP -> {
                // Hops back with a 6 in 10 chance; otherwise goes straight to breather.
                if (this.f_19796_.m_188503_(10) < 6) hopBack(level);
                else breather();
            }
            case TEAR_LAND -> breather();
            case HOP_BACK -> breather();

            case SLAM_TELL -> {
                start(SLAM_RUSH, SLAM_RUSH_TICKS);
                m_5496_(SoundEvents.f_12363_, 1.2F, 1.4F);
            }
            case SLAM_RUSH -> {
                slamPunched = false;
                start(SLAM_LEAP, SLAM_LEAP_TICKS);
                // Arc height grows with how far the target is above, capped at 6. A target 4
                // higher gives 2.5 + 4 * 0.6 = 4.9; with no target it stays 2.5.
                double rise = target == null ? 0 : Mth.m_14008_(target.m_20186_() - this.m_20186_(), 0, 6.0);
                beginArc(groundedTowards(landingNear(target, 1.6)), 2.5 + rise * 0.6, 13);
                m_5496_(SoundEvents.f_12230_, 1.5F, 0.5F);
            }
            case SLAM_LEAP -> {
                land();
                Vec3 crack = bodyPoint(0, 0, 2.4);
                // 空中那一拳没打中才砸地。
                if (!slamPunched) {
                    strikeAround(groundOr(crack), 3.4, 1.7F, 0.5, 0.3);
                }
                impact(level, crack, 3.0, 5.5, 0.5F);
                start(SLAM_PAUSE, SLAM_PAUSE_TICKS);
            }
            case SLAM_PAUSE -> breather();

            case SWALLOW -> breather();
            case FRENZY -> breather();

            case ROOF_RUN -> {
                start(ROOF_LEAP, ROOF_LEAP_TICKS);
                // A real roof gets a higher arc (3) than an airborne perch (2); both take 15
                // ticks.
                beginArc(perch, perchReal ? 3.0 : 2.0, 15);
            }
            case ROOF_LEAP -> {
                if (perchReal) {
                    // Snaps to the arc's end point and zeroes velocity so the boss sits exactly on
                    // the roof.
                    followArc(15);
                    this.m_20242_(false);
                    this.m_20256_(Vec3.f_82478_);
                } else {
                    hover();
                }
                // Waits 10 ticks in the air, 26 on a roof for the fast ambush, and 50 for the slow
                // one.
                start(ROOF_PERCH, !perchReal ? ROOF_PERCH_AIR_TICKS
                        : fastPounce ? ROOF_PERCH_FAST_TICKS : ROOF_PERCH_TICKS);
            }
            case ROOF_PERCH -> pounceFromOnHigh(level, target);
            case ROOF_POUNCE -> {
                land();
                // The landing hit centres on the boss itself, not a forward point.
                strikeAround(this.m_20182_(), 3.6, 1.5F, 0.6, 0.4);
                impact(level, this.m_20182_(), 3.6, 6.5, 0.6F);
                start(ROOF_LAND, ROOF_LAND_TICKS);
            }
            case ROOF_LAND -> {
                // lastMove is set to the move it hands over to, so the next pool will not repeat
                // it straight away.
                faceFoe(target);
                landedBlow = false;
                if (fastPounce) {
                    lastMove = POUNCE_TAP;
                    rake(level, 4.8, 80, 1.0F, 0.6, 0.15, true, 0);
                    start(POUNCE_SWEEP, POUNCE_SWEEP_TICKS);
                } else {
                    lastMove = SWIPE_R;
                    start(SWIPE_R, SWIPE_TICKS);
                }
            }
            // Same as default; both end in breather.
            case ROOF_DOWN, STAGGER -> breather();
            default -> breather();
        }
    }

    /**
     * Pure presentation: standing, growling at ticks 4 and 20, and roaring at HOWL_AT.
     */
    private void intro(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        faceFoe(target);
        if (t == 4 || t == 20) m_5496_(SoundEvents.f_12619_, 3.0F, 0.42F);
        if (t == HOWL_AT) {
            m_5496_(SoundEvents.f_12363_, 2.0F, 0.9F);
            m_5496_(SoundEvents.f_12619_, 3.0F, 0.6F);
            dustBurst(level, this.m_20182_(), 2.5);
        }
    }

    private void howl(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Backs off for the first 8 ticks, then holds its ground.
        if (t < 8) {
            faceFoe(target);
            stepForward(-0.15);
        } else {
            still();
        }
        // 蓄气：四周的尘往身上聚。
        if (t >= 8 && t < 26) {
            faceFoe(target);
            if (t % 4 == 0) m_5496_(SoundEvents.f_12619_, 2.5F, 0.4F);
            for (int i = 0; i < 4; i++) {
                // Four motes per tick start 5 to 7 out. With a particle count of 0 the offset
                // arguments act as a velocity, so each mote flies toward the point 1.5 above the
                // boss's feet.
                double ang = this.f_19796_.m_188500_() * 6.2831855F;
                double r = 5.0 + this.f_19796_.m_188500_() * 2.0;
                Vec3 start = this.m_20182_().m_82520_(Math.cos(ang) * r, 0.3 + this.f_19796_.m_188500_(), Math.sin(ang) * r);
                Vec3 v = this.m_20182_().m_82520_(0, 1.5, 0).m_82546_(start).m_82490_(0.08);
                level.m_8767_(ParticleTypes.f_123796_, start.f_82479_, start.f_82480_, start.f_82481_,
                        0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
            }
        }
        if (t == HOWL_AT) {
            howlBlast(level);
        }
        // 吼声的余波。
        if (t == 37 || t == 44) {
            Vec3 mouth = bodyPoint(0, 4.6, 1.6);
            DivineLightEntity.burst(level, mouth, new Vec3(0, 1, 0), 5.0 + (t - HOWL_AT) * 0.3, HOWL_LIGHT, 0.35F, 10);
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(),
                    20, 3.0, 0.1, 3.0, 0.08);
        }
    }

    /** 吼出去：光环与冲击波，定住附近的对手，驱散分身。 */
    private void howlBlast(ServerLevel level) {
        // Lights and the ring come first, then damage and stun, then clone removal.
        m_5496_(SoundEvents.f_12620_, 5.0F, 0.45F);
        m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
        Vec3 mouth = bodyPoint(0, 4.6, 1.6);
        Vec3 ground = this.m_20182_().m_82520_(0, 0.25, 0);
        DivineLightEntity.burst(level, ground, new Vec3(0, 1, 0), 8.0, HOWL_LIGHT, 0.6F, 14);
        DivineLightEntity.burst(level, mouth, new Vec3(0, 1, 0), 6.0, HOWL_LIGHT, 0.45F, 12);
        DivineLightEntity.burst(level, mouth, facing(), 5.0, HOWL_LIGHT, 0.4F, 12);
        DivineLightEntity.dome(level, this.m_20182_(), 5.5, HOWL_LIGHT, 12);
        // The ring deals half the attack value, and strikeAround adds a weaker close hit of radius
        // 5.5.
        ShockwaveEntity.ring(level, this, this.m_20182_(), 7.0, (float) this.m_21133_(Attributes.f_22281_) * 0.5F);
        // 贴地向外卷的一圈尘。
        for (int i = 0; i < 32; i++) {
            double a = i * 6.2831855F / 32.0;
            Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
            level.m_8767_(ParticleTypes.f_123796_,
                    this.m_20185_() + dir.f_82479_ * 2.0, this.m_20186_() + 0.4, this.m_20189_() + dir.f_82481_ * 2.0,
                    0, dir.f_82479_, 0.05, dir.f_82481_, 0.9);
        }
        level.m_8767_(ParticleTypes.f_123759_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 20, 1.0, 0.6, 1.0, 0.08);
        strikeAround(this.m_20182_(), 5.5, 0.6F, 1.2, 0.35);
        // A value of 0 or less from the config turns the stun off.
        int stun = LingxuziConfig.howlStunTicks();
        if (stun > 0) {
            // The box reaches 10 sideways and 4 up or down, then the distance check trims it to
            // under 11. Clones are skipped because they are removed below. The second effect
            // outlasts the stun by 20 ticks.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(10, 4, 10),
                    e -> isFoe(e) && e.m_20270_(this) < 11.0F && !(e instanceof HairCloneEntity))) {
                victim.m_147207_(new MobEffectInstance(ModEffects.IMMOBILIZED.get(),
                        stun, 0, false, true), this);
                victim.m_147207_(new MobEffectInstance(MobEffects.f_19604_,
                        stun + 20, 0, false, false), this);
            }
        }
        // Clones within 16 sideways and 6 up or down vanish, whoever they belong to.
        for (HairCloneEntity clone : level.m_45976_(HairCloneEntity.class,
                this.m_20191_().m_82377_(16, 6, 16))) {
            if (clone.m_6084_()) {
                level.m_8767_(ParticleTypes.f_123759_, clone.m_20185_(), clone.m_20186_() + 1.0, clone.m_20189_(),
                        12, 0.3, 0.5, 0.3, 0.05);
                clone.vanish();
            }
        }
    }

    private void uppercut(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < 12) faceFoe(target);
        if (t >= 22 && t <= 26) stepForward(0.16);
        else still();
        // 爪子先在地上拖出一道沟。
        if (t >= 2 && t < 23) {
            // The scrape point creeps forward 0.03 per tick, from 2.2 at tick 2 to 2.8 at tick 22.
            Vec3 scrape = bodyPoint(-1.5, 0, 2.2 + (t - 2) * 0.03);
            groundCrack(level, scrape, 0.35);
            if (t % 4 == 2) {
                level.m_8767_(ParticleTypes.f_123797_, scrape.f_82479_, scrape.f_82480_ + 0.15, scrape.f_82481_,
                        3, 0.2, 0.05, 0.2, 0.1);
                m_5496_(SoundEvents.f_11998_, 0.8F, 0.5F);
            }
        }
        // Strikes at tick 24, during the 22 to 26 step-in, with a strong lift of 0.9.
        if (t == 24) rake(level, 4.7, 70, 1.3F, 0.4, 0.9, true, 1);
    }

    private void slamLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        followArc(t);
        // 半空中一拳把空中的对手砸回地面。
        if (t == 6 && !slamPunched) {
            Vec3 paw = bodyPoint(0, 2.4, 2.2);
            float dmg = (float) this.m_21133_(Attributes.f_22281_) * 1.7F;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(paw, paw).m_82377_(3.0, 3.0, 3.0), this::isFoe)) {
                // Only foes off the ground count. A hit keeps a fifth of their horizontal speed
                // and drives them down at 1.6.
                if (!victim.m_20096_() && hurtFoe(victim, dmg, victim.m_20182_().m_82546_(this.m_20182_()), 0, 0)) {
                    victim.m_20334_(victim.m_20184_().f_82479_ * 0.2, -1.6,
                            victim.m_20184_().f_82481_ * 0.2);
                    victim.f_19864_ = true;
                    slamPunched = true;
                }
            }
            // The claw light is drawn even when nothing was caught.
            DivineLightEntity.arc(level, paw.m_82520_(0, 1, 0), sideways(), facing().m_82490_(-0.2).m_82520_(0, 1, 0),
                    Math.toRadians(140), 2.6, 0.7F, CLAW_TRAIL, 8);
            m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12357_, 2.0F, 0.7F);
        }
    }

    private void swallow(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Lunges for 8 ticks and claws at 8 and at 15. The hop back is set up at 20 and replayed
        // as followArc(t - 20) for ticks 20 to 32. At 33 it touches down and stands still until
        // 46.
        if (t < 4) faceFoe(target);
        if (t < 8) lunge(target, 0.55, 1.0);
        else if (t < 20) still();
        if (t == 8) {
            rake(level, 4.6, 90, 0.9F, 0.4, 0.1, false, 0);
        } else if (t == 15) {
            rake(level, 4.6, 90, 0.9F, 0.5, 0.1, true, 0);
        } else if (t == 20) {
            // 两爪之后向后跳开。
            Vec3 back = this.m_20182_().m_82546_(facing().m_82490_(5.0));
            beginArc(groundedTowards(back), 1.5, 13);
            m_5496_(SoundEvents.f_12230_, 1.2F, 0.7F);
        }
        if (t >= 20 && t < 33) followArc(t - 20);
        else if (t >= 33) {
            still();
            if (t == 33) {
                this.m_20242_(false);
                dustBurst(level, this.m_20182_(), 1.2);
            }
        }
    }

    private void frenzy(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Slams at tick 14 and claws at 24, then from 36 to 64 rakes every 5 ticks: 36, 41, 46,
        // 51, 56, 61. Odd steps of (t - 36) / 5 use the left hand, even steps the right.
        if (t < 10 || (t >= 18 && t < 22)) faceFoe(target);
        if (t >= 34 && t <= 64) stepForward(0.2);
        else still();
        if (t == 4) m_5496_(SoundEvents.f_12619_, 2.5F, 0.5F);
        if (t == 14) {
            Vec3 paw = bodyPoint(1.5, 0, 2.2);
            strikeAround(groundOr(paw), 2.8, 1.1F, 0.4, 0.1);
            impact(level, paw, 2.0, 0, 0);
        } else if (t == 24) {
            rake(level, 4.7, 80, 1.0F, 0.5, 0.1, true, 0);
        } else if (t >= 36 && t <= 64 && (t - 36) % 5 == 0) {
            // 左右交替的连扫。
            boolean rightHand = ((t - 36) / 5) % 2 == 0;
            rake(level, 4.0, 60, 0.5F, 0.3, 0.05, rightHand, 3);
        }
    }

    private void hopBack(ServerLevel level) {
        // Targets a point 5 behind the facing, height 1.6 over 12 ticks, inside the 16-tick
        // action.
        start(HOP_BACK, HOP_BACK_TICKS);
        Vec3 toward = this.m_20182_().m_82546_(facing().m_82490_(5.0));
        beginArc(groundedTowards(toward), 1.6, 12);
        m_5496_(SoundEvents.f_12230_, 1.2F, 0.7F);
        dustBurst(level, this.m_20182_(), 1.0);
    }

    /* ===================================================================
                              动作细件
       =================================================================== */

    private void lunge(@Nullable LivingEntity target, double step, double stopDist) {
        // Compares the edge gap, not the centre distance, with stopDist, the same way chooseMove
        // measures reach.
        if (target != null && this.m_20270_(target) - (this.m_20205_() + target.m_20205_()) * 0.5 < stopDist) {
            still();
        } else {
            stepForward(step);
        }
    }

    /* ===================================================================
                              高处伏扑
       =================================================================== */

    private void beginRoof(ServerLevel level, @Nullable LivingEntity target, boolean fast) {
        // Resets circling so approach will not resume it after the ambush, and marks ROOF_RUN as
        // the last move.
        fastPounce = fast;
        landedBlow = false;
        lastMove = ROOF_RUN;
        circleTicks = 0;
        findPerch(level, target);
        start(ROOF_RUN, ROOF_RUN_TICKS);
        m_5496_(SoundEvents.f_12620_, 3.0F, 0.55F);
    }

    /** 在背离对手的方向附近找一处能站下的高处；越偏离、越远、越低分越差。 */
    private void findPerch(ServerLevel level, @Nullable LivingEntity target) {
        // Searches away from the target. With no target, or when both stand on the same spot, it
        // uses the reverse of the facing instead.
        Vec3 away = target == null ? facing().m_82548_()
                : new Vec3(this.m_20185_() - target.m_20185_(), 0, this.m_20189_() - target.m_20189_());
        away = away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
        Vec3 best = null;
        double bestScore = Double.MAX_VALUE;
        // 16 directions by 7 distances (6 to 18) by heights 14 down to 4 above the boss's feet.
        for (int step = 0; step < 16; step++) {
            Vec3 dir = away.m_82524_((float) (step * 6.2831855F / 16.0));
            for (double reach = 6.0; reach <= 18.0; reach += 2.0) {
                Vec3 pt = this.m_20182_().m_82549_(dir.m_82490_(reach));
                // 自上而下找脚下有实地、脚下这格空着、身位放得下的落点。
                for (int up = 14; up >= 4; up--) {
                    BlockPos feet = BlockPos.m_274561_(pt.f_82479_, this.m_20186_() + up, pt.f_82481_);
                    BlockState ground = level.m_8055_(feet.m_7495_());
                    // A spot counts when the block below has a collision shape, the feet block has
                    // none, and the boss's full box fits there.
                    if (!ground.m_60812_(level, feet.m_7495_()).m_83281_()
                            && level.m_8055_(feet).m_60812_(level, feet).m_83281_()
                            && level.m_45756_(this, this.m_6095_().m_20585_(pt.f_82479_, feet.m_123342_(), pt.f_82481_))) {
                        // Lower scores win. Turning away from the away direction costs 2 per step,
                        // up to 16 for the opposite side; distance adds 0.3 per block and height
                        // subtracts 0.4. Straight away at 6 and 10 up scores 1.8 - 4 = -2.2; two
                        // steps off at 6 and 14 up scores 4 + 1.8 - 5.6 = 0.2.
                        double score = step == 0 ? 0 : Math.min(step, 16 - step) * 2.0;
                        score += reach * 0.3 - up * 0.4;
                        if (score < bestScore) {
                            bestScore = score;
                            best = new Vec3(pt.f_82479_, feet.m_123342_(), pt.f_82481_);
                        }
                        break; // 这一竖只取最高的落点
                    }
                }
            }
        }
        // The synced flag is written before the perch fields are set.
        this.f_19804_.m_135381_(DATA_HANGS, best == null);
        if (best != null) {
            perch = best;
            perchReal = true;
        } else {
            // 找不到屋顶：跃到背后斜上方的半空中伏着。
            Vec3 aloft = this.m_20182_().m_82549_(away.m_82490_(7.0)).m_82520_(0, 9, 0);
            // Traced from chest height (1.5 up) toward a point 7 away and 9 up, then lowered 1.5
            // back to feet level, so blocking terrain shortens the jump.
            perch = openTowards(this.m_20182_().m_82520_(0, 1.5, 0), aloft.m_82520_(0, 1.5, 0))
                    .m_82492_(0, 1.5, 0);
            perchReal = false;
        }
    }

    /** 从高处扑向对手；对手就在屋下时改为跳到对手身后。 */
    private void pounceFromOnHigh(ServerLevel level, @Nullable LivingEntity target) {
        // With no target, it aims 8 ahead of its facing.
        Vec3 tx = target == null ? this.m_20182_().m_82549_(facing().m_82490_(8.0)) : target.m_20182_();
        Vec3 shock = new Vec3(perch.f_82479_, tx.f_82480_, perch.f_82481_);
        // shock is the spot under the perch at the target's height. A target within 4 of it is
        // directly below, so the boss drops past them and lands 3.5 farther out on a low, slow
        // 28-tick arc.
        if (perchReal && target != null && tx.m_82554_(shock) < 4.0) {
            Vec3 pastTx = tx.m_82549_(new Vec3(tx.f_82479_ - perch.f_82479_, 0, tx.f_82481_ - perch.f_82481_)
                    .m_82541_().m_82490_(3.5));
            start(ROOF_DOWN, ROOF_DOWN_TICKS);
            beginArc(groundedTowards(pastTx), 0.8, 28);
            return;
        }
        faceFoe(target);
        pounceFrom = this.m_20182_();
        Vec3 landing = groundedTowards(tx);
        // The fast pounce uses a flat 6-tick arc inside a 7-tick action and leaves light beams
        // along its path. The slow pounce uses a 21-tick arc 4 high.
        if (fastPounce) {
            start(ROOF_POUNCE, ROOF_POUNCE_FAST_TICKS);
            beginArc(landing, 0.3, 6);
            DivineLightEntity.beam(level, pounceFrom.m_82520_(0, 1.6, 0), landing.m_82520_(0, 1.4, 0),
                    CLAW_TRAIL, 1.4F, 10);
            DivineLightEntity.beam(level, pounceFrom.m_82520_(0, 2.2, 0), landing.m_82520_(0, 1.9, 0),
                    EYE_RED, 0.12F, 8);
            m_5496_(SoundEvents.f_12232_, 3.0F, 0.6F);
            m_5496_(SoundEvents.f_11932_, 2.0F, 0.5F);
        } else {
            start(ROOF_POUNCE, ROOF_POUNCE_TICKS);
            beginArc(landing, 4.0, 21);
            m_5496_(SoundEvents.f_12232_, 2.5F, 0.5F);
        }
        m_5496_(SoundEvents.f_12619_, 3.0F, 0.6F);
    }

    private double horizontalTo(Vec3 p) {
        // Ignores height, so being on a roof does not keep ROOF_RUN running.
        double dx = p.f_82479_ - this.m_20185_();
        double dz = p.f_82481_ - this.m_20189_();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private Vec3 groundedTowards(Vec3 tx) {
        // Traces at chest height so low bumps do not cut the leap short, then returns the point at
        // foot level.
        return openTowards(this.m_20182_().m_82520_(0, 1.5, 0), tx.m_82520_(0, 1.5, 0)).m_82492_(0, 1.5, 0);
    }

    private void land() {
        // Snaps to the last arc tick, then drops horizontal velocity and keeps only the vertical
        // part.
        followArc(arcTicks() - 1);
        this.m_20242_(false);
        this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
    }

    /* ===================================================================
                              打击
       =================================================================== */

    private Vec3 sideways() {
        // The facing turned a quarter turn; rake treats this as left and its reverse as right.
        Vec3 f = facing();
        return new Vec3(f.f_82481_, 0, -f.f_82479_);
    }

    /**
     * 爪击：strength 大于 0 时先结算伤害，再画出爪痕光。
     * <ul>
     *   <li>style 0：横扫，三道平行的弧</li>
     *   <li>style 1：自下而上的挑，两道竖弧并在地上留裂痕</li>
     *   <li>style 2：三道自上劈下的爪痕</li>
     *   <li>style 3：较矮较小的横扫，两道弧</li>
     * </ul>
     */
    private void rake(ServerLevel level, double reach, double sweep, float damage, double kb, double lift,
                      boolean fromRight, int style) {
        // Damage is settled first, and only when damage is positive; the claw light is always
        // drawn.
        if (damage > 0) {
            strike(reach, sweep, damage, kb, lift);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.55F);
            m_5496_(SoundEvents.f_12357_, 1.4F, 0.85F);
        }
        Vec3 f = facing();
        Vec3 left = sideways();
        Vec3 right = left.m_82548_();
        Vec3 hand = fromRight ? right : left;
        // The sweep angle is half the arc: a sweep of 80 draws from -80 to +80 degrees, 160 in
        // all.
        double half = Math.toRadians(sweep);
        switch (style) {
            case 1 -> {
                Vec3 head = this.m_20182_().m_82520_(0, 2.0, 0).m_82549_(f.m_82490_(1.4)).m_82549_(hand.m_82490_(0.6));
                // The arc starts pointing downward with a little forward, so the claw swings
                // upward.
                Vec3 tail = new Vec3(0, -1.0, 0).m_82549_(f.m_82490_(0.2));
                DivineLightEntity.arc(level, head, fromRight ? left : right, tail, Math.toRadians(160),
                        reach * 0.7, 0.7F, CLAW_TRAIL, 9);
                DivineLightEntity.arc(level, head.m_82549_(hand.m_82490_(0.5)), fromRight ? left : right,
                        tail, Math.toRadians(150), reach * 0.6, 0.4F, CLAW_TRAIL, 8);
                Vec3 spark = head.m_82549_(f.m_82490_(reach * 0.5));
                level.m_8767_(ParticleTypes.f_123766_, spark.f_82479_, spark.f_82480_, spark.f_82481_, 1, 0, 0, 0, 0);
                groundCrack(level, this.m_20182_().m_82549_(f.m_82490_(3.0)), 1.0);
            }
            case 2 -> {
                Vec3 head = this.m_20182_().m_82520_(0, 2.4, 0).m_82549_(f.m_82490_(1.0));
                Vec3 tail = new Vec3(0, 1.0, 0).m_82490_(0.6).m_82549_(hand.m_82490_(0.8));
                Vec3 n = f.m_82537_(tail).m_82541_();
                for (int blade = 0; blade < 3; blade++) {
                    // Three blades spaced 0.35 apart across the hand side, each 5 percent shorter
                    // than the last.
                    Vec3 off = hand.m_82490_(-0.35 * (blade - 1));
                    DivineLightEntity.arc(level, head.m_82549_(off), fromRight ? n : n.m_82548_(), tail,
                            Math.toRadians(130), reach * (0.72 - blade * 0.05), 0.45F, CLAW_TRAIL, 9);
                }
                Vec3 spark = head.m_82549_(f.m_82490_(reach * 0.6)).m_82492_(0, 1.0, 0);
                level.m_8767_(ParticleTypes.f_123766_, spark.f_82479_, spark.f_82480_, spark.f_82481_, 2, 0.6, 0.2, 0.6, 0);
            }
            default -> {
                // Style 3 is drawn lower (1.6), with two marks, thinner lines and a shorter life.
                double waist = style == 3 ? 1.6 : 1.7;
                Vec3 chest = this.m_20182_().m_82520_(0, waist, 0).m_82549_(f.m_82490_(0.6));
                // Starts at the hand-side edge of the sweep. The up or down normal then sets which
                // way it turns.
                Vec3 start = f.m_82490_(Math.cos(half)).m_82549_(hand.m_82490_(Math.sin(half)));
                Vec3 n = new Vec3(0, fromRight ? 1 : -1, 0);
                int marks = style == 3 ? 2 : 3;
                for (int i = 0; i < marks; i++) {
                    DivineLightEntity.arc(level, chest.m_82520_(0, (i - 1) * 0.28, 0), n, start,
                            2.0 * half, reach * (0.86 - i * 0.04), style == 3 ? 0.35F : 0.45F,
                            CLAW_TRAIL, style == 3 ? 6 : 9);
                }
                for (int i = 0; i < 3; i++) {
                    // Sparks sit at the centre and at 0.6 of the sweep to each side.
                    Vec3 dir = f.m_82524_((float) ((i - 1) * half * 0.6));
                    Vec3 spark = chest.m_82549_(dir.m_82490_(reach * 0.7));
                    level.m_8767_(ParticleTypes.f_123766_, spark.f_82479_, spark.f_82480_, spark.f_82481_, 1, 0, 0, 0, 0);
                }
            }
        }
    }

    /** 落地震荡。 */
    private void impact(ServerLevel level, Vec3 at, double dust, double ring, float ringDamage) {
        // The point is snapped to the ground first so dust and cracks sit on the floor.
        at = groundOr(at);
        dustBurst(level, at, dust);
        groundCrack(level, at, dust);
        m_5496_(SoundEvents.f_11913_, 1.6F, 0.55F);
        m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
        // A ring of 0, as frenzy passes, gives dust and sound only, with no shockwave and no
        // light.
        if (ring > 0) {
            ShockwaveEntity.ring(level, this, at, ring, (float) this.m_21133_(Attributes.f_22281_) * ringDamage);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), ring * 0.8, CLAW_TRAIL, 0.4F, 10);
        }
    }

    /** 把点贴到附近的地面上；找不到地面就原样返回。 */
    private Vec3 groundOr(Vec3 p) {
        // Scans from the boss's own height, not the point's, from 3 above down to 4 below, and
        // takes the first standable block.
        BlockPos head = BlockPos.m_274561_(p.f_82479_, this.m_20186_(), p.f_82481_);
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = head.m_6630_(dy);
            BlockState ground = this.m_9236_().m_8055_(feet.m_7495_());
            if (!ground.m_60812_(this.m_9236_(), feet.m_7495_()).m_83281_()
                    && this.m_9236_().m_8055_(feet).m_60812_(this.m_9236_(), feet).m_83281_()) {
                return new Vec3(p.f_82479_, feet.m_123342_(), p.f_82481_);
            }
        }
        return p;
    }

    /* ===================================================================
                              挨揍
       =================================================================== */

    @Override
    protected boolean hurtFoe(LivingEntity victim, float amount, Vec3 away, double flinch, double pop) {
        // 连击时不让自己上一击留下的无敌时间挡住这一击。
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            // Only cleared when more than 10 ticks remain and the last damage came from this boss,
            // so hits from others still get their normal protection.
            victim.f_19802_ = 0;
        }
        boolean hit = super.hurtFoe(victim, amount, away, flinch, pop);
        // OR-ed so one hit anywhere in a move keeps the flag true for breather.
        landedBlow |= hit;
        return hit;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        poise += amount;
        // 挨的伤害攒满就踉跄一下，只在可被打断的动作里生效。
        if (poise >= (fierce() ? 75.0F : 60.0F) && canStagger(getAction())) {
            poise = 0;
            m_5496_(SoundEvents.f_12621_, 2.5F, 0.45F);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    private static boolean canStagger(int action) {
        // Idle, recovery pauses and melee windups can be broken. Leaps, rooftop steps, howl,
        // swallow, frenzy and the stagger itself cannot.
        return switch (action) {
            case 0, TEAR_LAND, POUNCE_SWEEP, SWIPE_R, SWIPE_L,
                 BITE, UPPERCUT, SLAM_PAUSE, LICK -> true;
            default -> false;
        };
    }

    /* ===================================================================
                              声音
       =================================================================== */

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_12619_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12621_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_12618_; }
    /**
     * Pitch varies from 0.45 to 0.55.
     */
    @Override public float m_6100_() { return 0.45F + this.f_19796_.m_188501_() * 0.1F; }
    @Override protected float m_6121_() { return 2.5F; }

    @Override
    protected void m_7355_(BlockPos at, BlockState state) {
        // Step sound and pitch are fixed, whatever block is stepped on.
        m_5496_(SoundEvents.f_12284_, 1.0F, 0.75F);
    }

    @Override public int m_8100_() { return 160; }

    /* ===================================================================
                              NBT
       =================================================================== */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the intro flag is added. Mid-action fields such as the perch or poise are not saved
        // here.
        tag.m_128379_("IntroPending", introPending);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without the key reads as false, so no intro plays.
        introPending = tag.m_128471_("IntroPending");
    }
}
