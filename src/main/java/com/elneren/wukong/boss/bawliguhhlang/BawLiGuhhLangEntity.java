/*
 * Runs a boss as a state machine of timed stages. chooseMove makes a weighted pick from the gap
 * and bearing to the target, and startMove begins that move's first stage. whileActing then
 * scripts every tick of the running stage by its tick counter `sub`, and finishAction either
 * chains the next stage or calls breather to rest. Fields such as leapTarget, turnFrom/turnTo and
 * kickLanded carry data from one stage to the next, while lastMove and movesSinceBreather shape
 * later picks. Incoming damage builds poise, which can force STAGGER, and an Immobilized effect
 * landing while the tongue is out does the same.
 */
package com.elneren.wukong.boss.bawliguhhlang;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.ShockwaveEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Bawliguhhlang chapter boss: leaps, swipes, smashes, a back kick, a belly
 * slide, a shriek that stuns nearby foes, and a tongue lash. An Immobilized
 * effect landing while the tongue is out staggers it (see {@link #m_147207_}).
 */
public class BawLiGuhhLangEntity extends ChapterBossEntity {

    public static final float WIDTH = 2.8f;
    public static final float HEIGHT = 3.4f;

    // ---------------------------------------------------------------- actions

    public static final int LEAP_CROUCH   = 1, // crouch before a leap
                            LEAP_AIR      = 2, // airborne
                            SHRIEK        = 3, // stunning ring
                            SWEEP         = 4, // wide swipe
                            SMASH_R       = 5, // smash, right side
                            SMASH_L       = 6, // smash, left side
                            TRIPLE        = 7, // swipe, swipe, hop, slam
                            BACK_KICK     = 8, // wind-up, then kick behind
                            KICK_AGAIN    = 9, // first kick connected — again
                            KICK_RISE     = 10,// turn back toward the target
                            HOP_TURN      = 11,// hop while turning its back to the target
                            JUMP_CROUCH   = 12,// crouch before a jump
                            JUMP_AIR      = 13,// airborne
                            JUMP_SLAM     = 14,// landing
                            TONGUE        = 15,// tongue lash
                            TUMMY_RISE    = 16,// belly slide wind-up
                            TUMMY_SLIDE   = 17,// belly slide
                            TUMMY_SPRAWL  = 18,// down after the slide
                            LUNGE_CROUCH  = 19,// short wind-up, short leap
                            LUNGE_AIR     = 20,
                            LUNGE_LAND    = 21,
                            STAGGER       = 22;
    /**
     * One more than the highest id, STAGGER = 22; id 0 is the idle state, which startMove,
     * canStagger and m_6094_ test for with getAction() == 0.
     */
    public static final int ACTION_COUNT = 23;

    /**
     * Exactly the eleven ids that startMove's switch accepts as an opening stage; the others begin
     * only as follow-ups in finishAction, or as STAGGER from a blow.
     */
    public static final int[] MOVES = {
            LEAP_CROUCH, SWEEP, SMASH_R, SMASH_L, TRIPLE, BACK_KICK, HOP_TURN,
            JUMP_CROUCH, TONGUE, TUMMY_RISE, LUNGE_CROUCH
    };

    // stage lengths
    public static final int LEAP_CROUCH_TICKS  = 12, LEAP_AIR_TICKS   = 16,
                            SHRIEK_TICKS       = 46, SWEEP_TICKS      = 36,
                            SMASH_TICKS        = 46, TRIPLE_TICKS     = 80,
                            BACK_KICK_TICKS    = 28, KICK_AGAIN_TICKS = 30,
                            KICK_RISE_TICKS    = 26, HOP_TURN_TICKS   = 14,
                            JUMP_CROUCH_TICKS  = 14, JUMP_AIR_TICKS   = 20,
                            JUMP_SLAM_TICKS    = 36, TONGUE_TICKS     = 80,
                            TUMMY_RISE_TICKS   = 18, TUMMY_SLIDE_TICKS = 16,
                            TUMMY_SPRAWL_TICKS = 30, LUNGE_CROUCH_TICKS = 8,
                            LUNGE_AIR_TICKS    = 14, LUNGE_LAND_TICKS  = 28,
                            STAGGER_TICKS      = 22;

    /**
     * Tick offsets inside a stage: the shriek's stun and first rings land at sub 14, and the
     * 80-tick triple swipes at 12 and 24, hops at 32 and slams at 42.
     */
    public static final int SHRIEK_AT = 14, TRIPLE_SWIPE_1 = 12,
                            TRIPLE_SWIPE_2 = 24, TRIPLE_HOP = 32,
                            TRIPLE_SLAM = 42;

    /**
     * Tongue lengths: 9.5 during both sweeps, and 11 at the slam; the lift ends at 0.75 × 11 =
     * 8.25 before the slam stretches it out.
     */
    public static final double TONGUE_REACH = 9.5, TONGUE_SLAM_REACH = 11;
    /**
     * Packed colour values handed to the DivineLightEntity arcs, rings and bursts below.
     */
    private static final int PALE = 0xE6F0E0, WATER = 0xCFE6FF, SHRIEK_COLOR = 0xD9F5C8;

    // ------------------------------------------------------------------ state

    private Vec3 leapTarget = Vec3.f_82478_;
    /**
     * Start and end yaw for the eased turns of HOP_TURN and KICK_RISE, set just before those
     * stages start; the turn follows the wrapped difference, so it takes the shorter way round.
     */
    private float turnFrom, turnTo;
    /**
     * Set at sub 12 of BACK_KICK to whether kick hit anyone, and read in finishAction to choose
     * KICK_AGAIN over KICK_RISE; cleared each time a BACK_KICK stage starts.
     */
    private boolean kickLanded;
    /**
     * lastMove is left out of the next pick, and -1 matches no action, so the first pick is open;
     * movesSinceBreather counts starts since the last long rest.
     */
    private int lastMove = -1, movesSinceBreather;
    /**
     * Damage taken since the last stagger, drained by 0.4 per tickCooldowns call; at 48 it
     * staggers, so four 12-damage hits taken close together are enough.
     */
    private float poise;
    /**
     * Set when the spawn is finalized and consumed on the first checkPhases call, so the opening
     * leap happens once.
     */
    private boolean introPending;

    public BawLiGuhhLangEntity(EntityType<? extends BawLiGuhhLangEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.2f);
        this.f_21364_ = 120;
    }

    /**
     * Base attributes. kick multiplies the f_22281_ value current at the time by its power, so
     * with 12 a power-1.3 kick deals 15.6, and a slam's shockwave takes 12 × 0.45 = 5.4.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 260.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22284_, 7.0)
                .m_22268_(Attributes.f_22285_, 1.0)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.26)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    /**
     * Hooks for ChapterBossEntity: the config supplies health and damage, while the spacing and
     * run speed are fixed here.
     */
    @Override protected double configuredHealth() { return BawLiGuhhLangConfig.health(); }
    @Override protected double configuredDamage() { return BawLiGuhhLangConfig.damage(); }
    @Override protected double keepDistance()     { return 3.2; }
    @Override protected double runSpeed()         { return 1.4; }

    /* -------------------------------------------------------------- Intro */

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        introPending = true; // opens with a leap once it has a target
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /* ------------------------------------------------------- Tongue arc */

    /**
     * The tongue's placement, hanging off the mouth: {yaw offset in degrees,
     * elevation in degrees, length}, or null when the tongue isn't out.
     */
    @Nullable
    public static float[] tongue(int action, float at) {
        // Out of the 80-tick TONGUE stage, only ticks 12 to 70 have the tongue out; at 70 the
        // withdraw phase has shrunk it to length 0.
        if (action != TONGUE || at < 12 || at > 70) return null;
        final float reach = (float) TONGUE_REACH;
        if (at < 15) { // snap out
            // Snap out: the length grows from 0 to 9.5 over three ticks while the tongue points 80
            // degrees to one side.
            float t = smooth((at - 12) / 3f);
            return new float[] {80, -8, reach * t};
        }
        if (at < 25) { // first sweep
            // Eased swing from +80 to -80; at tick 20, t = smooth(0.5) = 0.5 and the yaw offset is
            // 0, straight ahead.
            float t = smooth((at - 15) / 10f);
            return new float[] {80 - 160 * t, -12, reach};
        }
        if (at < 31) { // slack
            // Slack: the sine term shortens the tongue by up to 1.6 in mid-phase (9.5 down to 7.9
            // at tick 28) and restores it by tick 31.
            float t = (at - 25) / 6f;
            return new float[] {-80, -9, reach - 1.6f * Mth.m_14031_(t * 3.1415927F)};
        }
        if (at < 41) { // second sweep
            float t = smooth((at - 31) / 10f);
            return new float[] {-80 + 160 * t, -12, reach};
        }
        if (at < 50) { // lift
            // Lift: the yaw returns to centre and the elevation climbs from -12 to +65 while the
            // length eases from 9.5 to 8.25.
            float t = smooth((at - 41) / 9f);
            return new float[] {80 * (1 - t), -12 + 77 * t, Mth.m_14179_(t, reach, (float) TONGUE_SLAM_REACH * 0.75f)};
        }
        if (at < 55) { // slam down
            // The squared t makes the fall speed up: at tick 52.5, t = 0.25, so the elevation is
            // 65 - 19.75 = 45.25; it ends at -14 with length 11.
            float t = (at - 50) / 5f;
            t *= t;
            return new float[] {0, 65 - 79 * t, Mth.m_14179_(t, (float) TONGUE_SLAM_REACH * 0.75f, (float) TONGUE_SLAM_REACH)};
        }
        // Held flat on the ground for ticks 55 to 59.
        if (at < 60) return new float[] {0, -14, (float) TONGUE_SLAM_REACH};
        // withdraw
        float t = smooth((at - 60) / 10f);
        // Withdraw: the length eases from 11 to 0 over ticks 60 to 70 while the tip rises slightly
        // to -4.
        return new float[] {0, -14 + 10 * t, (float) TONGUE_SLAM_REACH * (1 - t)};
    }

    /** When the tongue can hit — the two sweeps and the slam. */
    public static boolean tongueStrikes(float at) {
        // Both ends of each window count. Tick 25 lies in the slack branch and tick 41 in the lift
        // branch, so each sweep's last sample is already at the far side. The slam window 53–57
        // opens when the elevation has fallen to about 37.
        return (at >= 15 && at <= 25) || (at >= 31 && at <= 41) || (at >= 53 && at <= 57);
    }

    /**
     * Clamped smoothstep: inputs outside 0..1 pin to the ends, and 0.25 maps to 0.0625 × 2.5 =
     * 0.15625.
     */
    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0f, 1f); return x * x * (3 - 2 * x);
    }

    /**
     * One fixed point in the body frame, taken through bodyPoint, that anchors every tongue sample
     * within a tick.
     */
    private Vec3 mouth() {
        return bodyPoint(0, 2.25, 2.6);
    }

    /**
     * The elevation is negated into the pitch argument, so positive elevation from tongue() aims
     * up; the yaw offset is added to f_20883_, so the sweep follows the body's turn.
     */
    private Vec3 tongueTip(Vec3 mouth, float[] t) {
        Vec3 dir = Vec3.m_82498_(-t[1], f_20883_ + t[0]);
        return mouth.m_82549_(dir.m_82490_(t[2]));
    }

    @Override
    protected void tickCooldowns() {
        // From the stagger threshold of 48, a full drain takes 120 calls.
        this.poise = Math.max(0f, this.poise - 0.4f);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The intro leap skips chooseMove and sets lastMove, so the first weighted pick can't open
        // with another leap.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            lastMove = LEAP_CROUCH;
            return true;
        }
        return false;
    }

    /* ------------------------------------------------------ Decisions */

    /**
     * Weighted pick by the gap to the target and whether it stands behind;
     * the previous move is never repeated.
     */
    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // A gap between the two bodies, not between their centres: a distance of 6 with m_20205_
        // values of 2.8 and 0.6 gives 6 - 1.7 = 4.3, the middle band, where TRIPLE still gets
        // weight 1.
        double gap = distance - (m_20205_() + target.m_20205_()) * 0.5;
        // More than 115 degrees off the facing direction counts as behind, which is the case for
        // BACK_KICK.
        boolean behind = angleTo(target) > 115;

        List<int[]> pool = new ArrayList<>();
        // Distance bands: under 3.4 it fights in close, under 9 it uses mid-range tools, and
        // beyond that it uses gap closers whose weights drop to 0 as the gap grows.
        if (gap < 3.4 && behind) {
            add(pool, BACK_KICK, 6);
            add(pool, SWEEP, 1);
        } else if (gap < 3.4) {
            add(pool, SWEEP, 3);
            add(pool, f_19796_.m_188499_() ? SMASH_R : SMASH_L, 3);
            add(pool, TRIPLE, 3);
            add(pool, HOP_TURN, 1);
            add(pool, TONGUE, 1);
        } else if (gap < 9) {
            add(pool, TONGUE, 3);
            add(pool, JUMP_CROUCH, 2);
            add(pool, TUMMY_RISE, 2);
            add(pool, LEAP_CROUCH, 1);
            add(pool, TRIPLE, gap < 5 ? 1 : 0);
            // Sometimes hold back and just close in instead.
            if (gap > 5.5 && f_19796_.m_188503_(4) == 0) pool.clear();
        } else {
            add(pool, LUNGE_CROUCH, 3);
            add(pool, JUMP_CROUCH, gap < 14 ? 2 : 0);
            add(pool, TUMMY_RISE, gap < 12 ? 2 : 0);
            add(pool, LEAP_CROUCH, gap < 12 ? 1 : 0);
            add(pool, TONGUE, gap < 9.5 ? 1 : 0);
        }
        // Drops the previous move and any zero weight; for example, behind and close after a
        // BACK_KICK, only SWEEP is left, so SWEEP is certain.
        pool.removeIf(m -> m[0] == lastMove || m[1] <= 0);
        if (pool.isEmpty()) return false;

        int total = 0;
        for (int[] m : pool) total += m[1];
        // Weighted roll: for close-range weights 3, 3, 3, 1, 1 the total is 11; a roll of 7 goes
        // 7-3=4, 4-3=1, 1-3=-2 and so picks the third entry, TRIPLE.
        int roll = f_19796_.m_188503_(total);
        for (int[] m : pool) {
            roll -= m[1];
            if (roll < 0) return startMove(m[0]);
        }
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[] {action, weight});
    }

    private double angleTo(LivingEntity target) {
        // Horizontal angle between facing() and the direction to the target, in 0..180; a target
        // within 0.01 squared of the centre counts as 0, dead ahead.
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0e-4) return 0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    // ------------------------------------------------------ Action bodies

    /** Starts {@code action} if no action is running and this is the server side. */
    public boolean startMove(int action) {
        // Refuses while any stage runs and on the client side, so moves are only started on the
        // server, one at a time.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = action;
        movesSinceBreather++;
        switch (action) {
            case LEAP_CROUCH   -> start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            case LUNGE_CROUCH  -> start(LUNGE_CROUCH, LUNGE_CROUCH_TICKS);
            case JUMP_CROUCH   -> start(JUMP_CROUCH, JUMP_CROUCH_TICKS);
            case SWEEP         -> start(SWEEP, SWEEP_TICKS);
            case SMASH_R       -> start(SMASH_R, SMASH_TICKS);
            case SMASH_L       -> start(SMASH_L, SMASH_TICKS);
            case TRIPLE        -> start(TRIPLE, TRIPLE_TICKS);
            case TONGUE        -> start(TONGUE, TONGUE_TICKS);
            case TUMMY_RISE    -> start(TUMMY_RISE, TUMMY_RISE_TICKS);
            // kickLanded must start false so a stale hit from an earlier kick can't trigger
            // KICK_AGAIN.
            case BACK_KICK     -> { start(BACK_KICK, BACK_KICK_TICKS); kickLanded = false; }
            case HOP_TURN      -> {
                start(HOP_TURN, HOP_TURN_TICKS);
                turnFrom = m_146908_();
                // Aims to put its back to the target, or to turn half a circle without one; the
                // arc starts and ends at its own position, so this is a hop in place that
                // whileActing follows for ten ticks.
                turnTo = target == null ? turnFrom + 180 : yawTo(target.m_20182_()) + 180;
                beginArc(m_20182_(), 1.2, 10);
            }
            default -> { return false; }
        }
        // The back kick and the hop turn handle their own facing.
        if (action != BACK_KICK && action != HOP_TURN) faceFoe(target);
        return true;
    }

    /** Keeps the boss from choosing a new move for at least {@code ticks}. */
    public void holdMoves(int ticks) {
        // Taking the maximum means a shorter hold never cuts an existing longer one: holds of 20
        // and then 5 leave 20.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /**
     * Reached from finishAction when a stage has no follow-up. movesSinceBreather counts only
     * startMove calls, so on the third started move the rest is 34 and the count resets; otherwise
     * the rest is 12 plus a random 0 to 9 ticks.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(34); // a longer pause every few moves
        } else {
            rest(12 + f_19796_.m_188503_(10));
        }
    }

    private float yawTo(Vec3 point) {
        // atan2 of the z and x offsets, converted to degrees, minus 90, which puts a target
        // straight down +z at yaw 0: atan2(1, 0) = 90, and 90 - 90 = 0.
        return (float) (Mth.m_14136_(point.f_82481_ - m_20189_(), point.f_82479_ - m_20185_()) * 57.29577951308232) - 90f;
    }

    private void setYawAll(float yaw) {
        // Scripted turns write all three rotation fields together so they stay equal to one
        // another.
        m_146922_(yaw); this.f_20883_ = yaw; this.f_20885_ = yaw;
    }

    private void backTo(@Nullable LivingEntity target) {
        // With no target, the yaw is left as it is.
        if (target != null) setYawAll(yawTo(target.m_20182_()) + 180);
    }

    // ------------------------------------------------------------- Staging

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int sub) {
        // `sub` is the tick within the current stage; each case scripts movement, facing and the
        // timed hits for that tick.
        switch (action) {
            case LEAP_CROUCH, LUNGE_CROUCH, JUMP_CROUCH -> {
                still();
                faceFoe(target);
                if (sub == 2) m_5496_(SoundEvents.f_215690_, 2.5f, 0.45f);
            }
            case LEAP_AIR, LUNGE_AIR, JUMP_AIR -> {
                // The crouch stages' finishAction has already started the arc; this follows it and
                // puts out particles on even ticks.
                followArc(sub);
                if (sub % 2 == 0) level.m_8767_(ParticleTypes.f_123804_,
                        m_20185_(), m_20186_() + 0.5, m_20189_(), 3, 0.6, 0.3, 0.6, 0);
            }
            case SHRIEK      -> shriek(level, target, sub);
            case SWEEP       -> {
                still();
                if (sub < 12) faceFoe(target);
                if (sub == 4) m_5496_(SoundEvents.f_215690_, 2.0f, 0.5f);
                // SWEEP_TICKS × 2 / 5 = 14 in integer maths; facing stops at tick 12, so the aim
                // is fixed two ticks before the hit.
                if (sub == SWEEP_TICKS * 2 / 5) swipe(level, 4.8, 105, 0.7f, 1.0, 0.3, true);
            }
            case SMASH_R, SMASH_L -> {
                still();
                if (sub < 14) faceFoe(target);
                if (sub == 6) m_5496_(SoundEvents.f_215690_, 2.5f, 0.4f);
                // 46 × 2 / 5 = 18; a negative side offset puts the impact on the right for
                // SMASH_R, and a positive one on the left for SMASH_L.
                if (sub == SMASH_TICKS * 2 / 5) {
                    double side = action == SMASH_R ? -0.9 : 0.9;
                    slam(level, bodyPoint(side, 0, 2.6), 2.5, 1.25f, 0.35, 0);
                }
            }
            case TRIPLE        -> triple(level, target, sub);
            case BACK_KICK     -> backKick(level, target, sub);
            case KICK_AGAIN    -> {
                // The second kick fires on its first stepping tick, 8, with a narrower 70-degree
                // cone than the first kick.
                if (sub >= 8 && sub <= 12) stepForward(0.28); else still();
                if (sub == 8) kick(level, 4.6, 70, 1.0f);
            }
            case KICK_RISE -> {
                still();
                // The eased turn runs from tick 6 to 22; at tick 14, t = smooth(0.5) = 0.5, so it
                // is halfway round.
                if (sub >= 6 && sub <= 22) {
                    float t = smooth((sub - 6) / 16f);
                    setYawAll(turnFrom + Mth.m_14177_(turnTo - turnFrom) * t);
                }
            }
            case HOP_TURN -> {
                if (sub < 10) followArc(sub); else still();
                // smooth(10/10) = 1 at tick 10, and the clamp holds it there, so the turn is done
                // when it lands.
                float t = smooth(sub / 10f); // turn its back to the target by landing
                setYawAll(turnFrom + Mth.m_14177_(turnTo - turnFrom) * t);
                if (sub == 10) {
                    m_20242_(false);
                    splash(level, m_20182_(), 1.2);
                }
            }
            // Recovery stages stand still, except that a lunge slides on with steps of 0.3, 0.25 …
            // 0.05 for ticks 0–5 and a stagger reels backward for five ticks.
            case JUMP_SLAM, TUMMY_SPRAWL, LUNGE_LAND, STAGGER -> {
                if (action == LUNGE_LAND && sub < 6) stepForward(0.3 - sub * 0.05);
                else if (action == STAGGER && sub < 5) stepForward(-0.08); // reeling
                else still();
            }
            case TONGUE       -> tongueLash(level, target, sub);
            case TUMMY_RISE   -> {
                still();
                if (sub < 14) faceFoe(target);
                if (sub == 3) m_5496_(SoundEvents.f_215690_, 3.0f, 0.35f);
            }
            case TUMMY_SLIDE  -> tummySlide(level, target, sub);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when a stage's time is up and chains the next stage; the three aerial moves differ
        // only in landing margin (2.6, 0.4, 0.8), arc height (4.0, 2.4, 6.5) and arc length, each
        // arc one tick shorter than its air stage.
        switch (action) {
            case LEAP_CROUCH -> {
                leapTarget = landingNear(target, 2.6);
                takeOff(level);
                start(LEAP_AIR, LEAP_AIR_TICKS);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), leapTarget.m_82520_(0, 1, 0))
                        .m_82492_(0, 1, 0), 4.0, 15);
            }
            case LEAP_AIR -> {
                // The intro-style leap lands with a small slam and no shockwave, then goes
                // straight into the shriek.
                land(level);
                slam(level, m_20182_().m_82549_(facing().m_82490_(0.8)), 2.6, 0.8f, 0.3, 0);
                start(SHRIEK, SHRIEK_TICKS);
            }
            case LUNGE_CROUCH -> {
                leapTarget = landingNear(target, 0.4);
                takeOff(level);
                start(LUNGE_AIR, LUNGE_AIR_TICKS);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), leapTarget.m_82520_(0, 1, 0))
                        .m_82492_(0, 1, 0), 2.4, 13);
            }
            case LUNGE_AIR -> {
                land(level);
                slam(level, m_20182_().m_82549_(facing().m_82490_(0.6)), 2.6, 1.1f, 0.3, 0);
                start(LUNGE_LAND, LUNGE_LAND_TICKS);
            }
            case JUMP_CROUCH -> {
                leapTarget = landingNear(target, 0.8);
                takeOff(level);
                start(JUMP_AIR, JUMP_AIR_TICKS);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), leapTarget.m_82520_(0, 1, 0))
                        .m_82492_(0, 1, 0), 6.5, 19);
            }
            case JUMP_AIR -> {
                land(level);
                // Only the high jump lands with a 6-block shockwave ring.
                slam(level, m_20182_().m_82549_(facing().m_82490_(1.2)), 3.2, 1.4f, 0.45, 6.0);
                start(JUMP_SLAM, JUMP_SLAM_TICKS);
            }
            case TUMMY_RISE -> {
                // aimDash runs before the slide begins; tummySlide falls back to facing() if
                // dashDirection is near zero.
                aimDash(target);
                start(TUMMY_SLIDE, TUMMY_SLIDE_TICKS);
                m_5496_(SoundEvents.f_12278_, 2.0f, 0.6f);
            }
            case TUMMY_SLIDE -> start(TUMMY_SPRAWL, TUMMY_SPRAWL_TICKS);
            case BACK_KICK, KICK_AGAIN -> {
                // Only a first kick that landed earns KICK_AGAIN; a KICK_AGAIN always goes on to
                // KICK_RISE, so there are at most two kicks per sequence.
                if (action == BACK_KICK && kickLanded) start(KICK_AGAIN, KICK_AGAIN_TICKS);
                else {
                    turnFrom = m_146908_();
                    // Unlike HOP_TURN, turnTo here is the plain yaw to the target, so the rise
                    // turns it to face the target again.
                    turnTo = target == null ? turnFrom + 180 : yawTo(target.m_20182_());
                    start(KICK_RISE, KICK_RISE_TICKS);
                }
            }
            // The hop leaves its back to the target, which is what the back kick needs.
            case HOP_TURN -> { m_20242_(false); start(BACK_KICK, BACK_KICK_TICKS); kickLanded = false; }
            // Every stage with no follow-up, such as SHRIEK, SWEEP, the smashes, TRIPLE, TONGUE,
            // the landings, KICK_RISE and STAGGER, ends in a rest.
            default -> breather();
        }
    }

    private void takeOff(ServerLevel level) {
        m_5496_(SoundEvents.f_215695_, 3.0f, 0.45f);
        splash(level, m_20182_(), 1.6);
    }

    private void land(ServerLevel level) {
        // Places it on the arc's final tick before motion is zeroed, so the landing slam centres
        // on the planned spot.
        followArc(arcTicks() - 1);
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_12037_, 2.5f, 0.6f);
    }

    // --------------------------------------------------------------- Shriek

    private void shriek(ServerLevel level, @Nullable LivingEntity target, int sub) {
        still();
        // It faces the target during ticks 0–9, gives a wind-up cry at 10 and shrieks at 14, the
        // same tick as SHRIEK_AT.
        if (sub < 10) faceFoe(target);
        if (sub == 10) m_5496_(SoundEvents.f_215690_, 3.0f, 0.6f);
        if (sub == 14) {
            m_5496_(SoundEvents.f_12363_, 3.0f, 1.5f);
            m_5496_(SoundEvents.f_215693_, 3.0f, 0.4f);
            tellNearby("message.wukong.baw_li_guhh_lang.shriek", ChatFormatting.GREEN);
            // A configured value of 0 or less skips the effects, but the message and rings still
            // play.
            int stun = BawLiGuhhLangConfig.shriekStunTicks();
            for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.5, 3.0, 5.5), this::isFoe)) {
                // The box query takes foes within 5.5 horizontally and 3 vertically of its bounds,
                // and this distance check trims them to 6 plus the foe's m_20205_.
                if (foe.m_20270_(this) <= 6.0 + foe.m_20205_() && stun > 0) {
                    // Three effects at amplifiers 3, 1 and 0, each lasting `stun` ticks and
                    // credited to the boss as their source.
                    foe.m_147207_(new MobEffectInstance(MobEffects.f_19597_, stun, 3), this);
                    foe.m_147207_(new MobEffectInstance(MobEffects.f_19599_, stun, 1), this);
                    foe.m_147207_(new MobEffectInstance(MobEffects.f_19613_, stun, 0), this);
                    level.m_8767_(ParticleTypes.f_123797_,
                            foe.m_20185_(), foe.m_20188_() + 0.4, foe.m_20189_(), 10, 0.3, 0.2, 0.3, 0.1);
                }
            }
        }
        // Pulses at ticks 14, 18, 22 and 26: the throat ring radius runs 1.2, 2.6, 4.0, 5.4 and
        // the ground ring 2.0, 3.8, 5.6, 7.4.
        if (sub >= SHRIEK_AT && sub <= SHRIEK_AT + 12 && (sub - SHRIEK_AT) % 4 == 0) {
            // Widening rings from the throat and around the feet.
            Vec3 mouth = bodyPoint(0, 2.5, 1.4);
            double grow = 1.2 + (sub - SHRIEK_AT) * 0.35;
            DivineLightEntity.ring(level, mouth, facing(), grow, SHRIEK_COLOR, 0.18f, 8);
            DivineLightEntity.ring(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                    2.0 + (sub - SHRIEK_AT) * 0.45, SHRIEK_COLOR, 0.20f, 7);
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    40, 2.5, 0.1, 2.5, 0.2);
        }
    }

    // ------------------------------------------------------------ Triple

    private void triple(ServerLevel level, @Nullable LivingEntity target, int sub) {
        // Face the target before each swipe and before the hop.
        if (sub < TRIPLE_SWIPE_1 - 4 || (sub >= TRIPLE_SWIPE_1 + 4 && sub < TRIPLE_SWIPE_2 - 2)
                || (sub >= TRIPLE_SWIPE_2 + 2 && sub < TRIPLE_HOP)) faceFoe(target);

        // The hop aims near the target but is clamped to 3 blocks horizontally at its own height:
        // a point 5 away becomes the point 3 along that direction.
        if (sub == TRIPLE_HOP) {
            Vec3 at = landingNear(target, 1.4);
            Vec3 off = at.m_82546_(m_20182_());
            if (off.m_165924_() > 3) at = m_20182_().m_82549_(off.m_82542_(1, 0, 1).m_82541_().m_82490_(3));
            beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), at.m_82520_(0, 1, 0))
                    .m_82492_(0, 1, 0), 2.2, 10);
            m_5496_(SoundEvents.f_215695_, 2.5f, 0.5f);
        }

        // It rides the arc for ticks 32–41, steps into swipe 1 over ticks 9–13 and swipe 2 over
        // ticks 20–24, and otherwise stands.
        if (sub >= TRIPLE_HOP && sub < TRIPLE_SLAM) followArc(sub - TRIPLE_HOP);
        else if ((sub >= TRIPLE_SWIPE_1 - 3 && sub <= TRIPLE_SWIPE_1 + 1)
                || (sub >= TRIPLE_SWIPE_2 - 4 && sub <= TRIPLE_SWIPE_2)) {
            stepForward(0.14);
        } else {
            still();
        }

        // The two swipes draw from opposite sides: the first from the right, the second from the
        // left.
        if (sub == TRIPLE_SWIPE_1) swipe(level, 4.4, 75, 0.75f, 0.4, 0.1, true);
        else if (sub == TRIPLE_SWIPE_2) swipe(level, 4.4, 75, 0.75f, 0.4, 0.1, false);
        else if (sub == TRIPLE_SLAM) {
            // The slam at tick 42 ends the hop's flight and adds a 4.5-block shockwave.
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            slam(level, bodyPoint(0, 0, 1.8), 3.0, 1.2f, 0.45, 4.5);
        }
    }

    // ------------------------------------------------------- Back kick

    private void backKick(ServerLevel level, @Nullable LivingEntity target, int sub) {
        // For the first six ticks it keeps its back toward the target, so the kick cone behind it
        // stays aimed.
        if (sub < 6) backTo(target);
        if (sub == 4) m_5496_(SoundEvents.f_215690_, 2.0f, 0.55f);
        // A short lunge during ticks 12–17, slowing from 0.32 to 0.12 per tick.
        if (sub >= 12 && sub <= 17) stepForward(0.32 - (sub - 12) * 0.04);
        else still();
        if (sub == 12) kickLanded = kick(level, 4.8, 65, 1.3f) > 0;
        if (sub == 17) {
            splash(level, bodyPoint(0, 0, 1.4), 1.8);
            m_5496_(SoundEvents.f_12278_, 1.8f, 0.6f);
        }
    }

    /** A kick behind the body, within a cone around the back. Returns hits. */
    private int kick(ServerLevel level, double reach, double degrees, float power) {
        // Damage is f_22281_ × power. A foe counts if its flat distance minus half its m_20205_ is
        // within reach and it is between 2 below and 2.5 above. The cone is measured from straight
        // behind, so 65 degrees gives a 130-degree wedge.
        Vec3 back = facing().m_82548_();
        float damage = (float) m_21133_(Attributes.f_22281_) * power;
        int hits = 0;
        for (LivingEntity foe : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1, 2, reach + 1), this::isFoe)) {
            Vec3 to = foe.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            if (flat.m_82553_() - foe.m_20205_() * 0.5 > reach || to.f_82480_ > 2.5 || to.f_82480_ < -2) continue;
            // Foes within √0.5 horizontally skip the cone test and are hit from any side.
            if (flat.m_82556_() > 0.5 && Math.toDegrees(Math.acos(Mth.m_14008_(back.m_82526_(flat.m_82541_()), -1, 1))) > degrees) continue;
            // Only hits that hurtFoe reports as landed are counted; the burst and sounds below
            // play even when nothing is hit.
            if (hurtFoe(foe, damage, flat, 1.5, 0.4)) hits++;
        }
        Vec3 spot = bodyPoint(0, 0.9, -2.2);
        level.m_8767_(ParticleTypes.f_123766_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 1, 0, 0, 0, 0);
        level.m_8767_(ParticleTypes.f_123769_, spot.f_82479_, spot.f_82480_, spot.f_82481_, 30, 0.8, 0.4, 0.8, 0.3);
        DivineLightEntity.burst(level, spot, back, 1.6, PALE, 0.25f, 6);
        m_5496_(SoundEvents.f_12316_, 2.0f, 0.5f);
        m_5496_(SoundEvents.f_12357_, 1.5f, 0.9f);
        return hits;
    }

    // --------------------------------------------------------------- Tongue

    private void tongueLash(ServerLevel level, @Nullable LivingEntity target, int sub) {
        still();
        // Aim is fixed from tick 12, when the tongue snaps out, so the sweeps are dodgeable.
        if (sub < 12) faceFoe(target);

        if (sub == 2) m_5496_(SoundEvents.f_215690_, 2.5f, 0.5f);
        if (sub == 12 || sub == 30 || sub == 49) {
            m_5496_(SoundEvents.f_215697_, 3.0f, 0.45f);
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.6f);
        }
        // Ticks 15, 31 and 53 are the first of each strike window, so struck starts fresh for each
        // sweep and for the slam.
        if (sub == 15 || sub == 31 || sub == 53) struck.clear();

        if (!tongueStrikes(sub)) return;
        Vec3 mouth = mouth();
        float[] now = tongue(TONGUE, sub), before = tongue(TONGUE, sub - 1f);
        if (now == null) return;
        // Sample the tongue along its sweep since the last tick, not only
        // where it ends.
        for (int s = 1; s <= 3; s++) {
            float a = s / 3f;
            float[] mid = before == null ? now : new float[] {
                    Mth.m_14179_(a, before[0], now[0]), Mth.m_14179_(a, before[1], now[1]), Mth.m_14179_(a, before[2], now[2])};
            strikeLine(mouth, tongueTip(mouth, mid), 1.3, sub >= 53 ? 1.0f : 0.8f, 0.8);
        }

        Vec3 tip = tongueTip(mouth, now);
        // A tip less than 1.2 above the feet counts as touching the floor, and the particles are
        // put at ground height under it.
        if (tip.f_82480_ < m_20186_() + 1.2) // tip near the ground
            level.m_8767_(ParticleTypes.f_123769_, tip.f_82479_, m_20186_() + 0.2, tip.f_82481_, 8, 0.4, 0.1, 0.4, 0.2);
        // Tick 55 is where the slam reaches full length at -14 elevation.
        if (sub == 55) splash(level, new Vec3(tip.f_82479_, m_20186_(), tip.f_82481_), 1.4); // the slam
    }

    // --------------------------------------------------------- Tummy slide

    private void tummySlide(ServerLevel level, @Nullable LivingEntity target, int sub) {
        Vec3 dir = dashDirection.m_82556_() < 1.0e-4 ? facing() : dashDirection;
        faceTowards(m_20182_().m_82549_(dir));
        // Speed ramps 0.4, 0.55, 0.7 over ticks 0–2, peaks at 0.85 on tick 3, then loses 0.05 a
        // tick, down to 0.25 by tick 15.
        double speed = sub < 3 ? 0.4 + sub * 0.15 : Math.max(0.15, 0.85 - (sub - 3) * 0.05);
        if (this.f_19862_ && sub > 3) speed = 0; // a wall ends the slide
        if (sub == 2) {
            splash(level, bodyPoint(0, 0, 1.6), 2.2);
            m_5496_(SoundEvents.f_12037_, 2.5f, 0.6f);
        }
        Vec3 before = m_20182_();
        // Only the horizontal velocity is set; the vertical part is kept, so gravity still
        // applies.
        m_20334_(dir.f_82479_ * speed, m_20184_().f_82480_, dir.f_82481_ * speed);
        this.f_19812_ = true;
        if (sub >= 2) {
            // Hits are tested from the pre-move position out to speed + 1.4 ahead, 0.7 up, from
            // tick 2 onward, so the span reaches past where the body ends up this tick.
            Vec3 from = before, to = before.m_82549_(dir.m_82490_(speed + 1.4));
            strikeLine(from.m_82520_(0, 0.7, 0), to.m_82520_(0, 0.7, 0), 2.6, 1.3f, 1.5);
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2, m_20189_(), 20, 1.2, 0.1, 1.2, 0.25);
            level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.3, m_20189_(), 2, 0.8, 0.1, 0.8, 0.02);
            groundCrack(level, m_20182_(), 1.0);
        }
    }

    // ----------------------------------------------------------------- Sweeps

    /**
     * A broad swipe in front; {@code fromRight} picks the side the drawn arc
     * starts on.
     */
    private void swipe(ServerLevel level, double reach, double degrees, float multiplier,
                       double upforce, double up, boolean fromRight) {
        // `degrees` is used as a half-angle for the visuals: with 105 the drawn arc spans 210
        // degrees, starting at cos·forward plus sin·side and turning about an axis pointing up or
        // down by side.
        strike(reach, degrees, multiplier, upforce, up);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        Vec3 right = left.m_82548_();
        double h = Math.toRadians(degrees);
        Vec3 center = m_20182_().m_82520_(0, 1.1, 0).m_82549_(f.m_82490_(0.4));
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((fromRight ? right : left).m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, center, new Vec3(0, fromRight ? 1 : -1, 0),
                start, 2 * h, reach * 0.85, 0.5f, PALE, 8);
        for (int i = 0; i < 3; i++) {
            // Three impact spots at -0.6, 0 and +0.6 of the half-angle (±63 degrees for a sweep),
            // each at 0.7 of reach.
            Vec3 dir = f.m_82524_((float) ((i - 1) * h * 0.6));
            Vec3 at = center.m_82549_(dir.m_82490_(reach * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, m_20186_() + 0.2, at.f_82481_, 10, 0.5, 0.1, 0.5, 0.2);
        }
        m_5496_(SoundEvents.f_12317_, 2.0f, 0.55f);
        m_5496_(SoundEvents.f_12357_, 1.2f, 0.9f);
    }

    /** A ground slam at a point: hits around it, a splash, and an optional shockwave ring. */
    private void slam(ServerLevel level, Vec3 at, double reach, float multiplier,
                      double upforce, double ringRadius) {
        // Snaps the impact to ground found near its column; if none is found, the given point is
        // used as is.
        Vec3 at2 = groundAt(at);
        if (at2 == null) at2 = at;
        strikeAround(at2, reach, multiplier, 0.7, upforce);
        splash(level, at2, reach);
        groundCrack(level, at2, reach);
        m_5496_(SoundEvents.f_11913_, 1.3f, 0.6f);
        m_5496_(SoundEvents.f_12278_, 2.0f, 0.5f);
        // A ringRadius of 0 or less skips the shockwave; its damage is 0.45 of the current
        // f_22281_.
        if (ringRadius > 0) ShockwaveEntity.ring(level, this, at2, ringRadius, (float) m_21133_(Attributes.f_22281_) * 0.45f);
    }

    private void splash(ServerLevel level, Vec3 at, double size) {
        // Particle counts scale with size and are cut to whole numbers: size 2.6 gives 156, 36 and
        // 26.
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (60 * size), size * 0.6, 0.4, size * 0.6, 0.35);
        level.m_8767_(ParticleTypes.f_123804_, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_,
                (int) (14 * size), size * 0.5, 0.8, size * 0.5, 0);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (10 * size), size * 0.5, 0.2, size * 0.5, 0.04);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                size * 1.2, WATER, 0.30f, 7);
        groundCrack(level, at, size * 0.6);
    }

    /**
     * The ground at {@code at}'s horizontal position, scanning from two blocks
     * above to three below the boss's feet; null if none is found.
     */
    @Nullable
    private Vec3 groundAt(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        // Scans from the top down, so the highest qualifying spot wins: the first position whose
        // block below has a collision shape while the position itself has none; the result's y is
        // that block's integer height.
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (!m_9236_().m_8055_(feet.m_7495_()).m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return null;
    }

    // ------------------------------------------------------ Hit behaviour

    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 away, double push, double lift) {
        // Clear the hurt cooldown left by this boss's own earlier hit so a
        // follow-up hit shortly after still lands.
        if (foe.f_19802_ > 10 && foe.m_21225_() != null && foe.m_21225_().m_7639_() == this)
            foe.f_19802_ = 0;
        return super.hurtFoe(foe, damage, away, push, lift);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise grows on every blow but is only reset by a stagger, so 45 banked during TONGUE
        // plus a 12-damage hit reaches 57 without staggering, and a later blow during an allowed
        // action will stagger it.
        this.poise += amount;
        // Enough damage on poise staggers it out of the actions that allow it.
        if (this.poise >= 48 && canStagger(getAction())) {
            this.poise = 0;
            m_5496_(SoundEvents.f_215693_, 2.5f, 0.4f);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    /**
     * Only idle and four grounded actions can be interrupted; leaps, slides, kicks, the tongue and
     * STAGGER itself can't.
     */
    private static boolean canStagger(int action) {
        return action == 0 || action == SHRIEK || action == SWEEP
                || action == SMASH_R || action == SMASH_L;
    }

    /** An Immobilized effect landing while the tongue is out staggers it. */
    @Override
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        // The check comes after the base call and only fires if the effect was applied; a non-null
        // tongue() means stage ticks 12–70.
        boolean applied = super.m_147207_(effect, source);
        if (applied && effect.m_19544_() == ModEffects.IMMOBILIZED.get()
                && getAction() == TONGUE && tongue(TONGUE, stageTime) != null) {
            m_5496_(SoundEvents.f_215693_, 2.5f, 0.5f);
            start(STAGGER, STAGGER_TICKS);
        }
        return applied;
    }

    // ---------------------------------------------------------------- sound

    protected SoundEvent m_7515_()  { return SoundEvents.f_215690_; }
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_215693_; }
    protected SoundEvent m_5592_()  { return SoundEvents.f_215691_; }
    /**
     * A random value from 0.45 up to just under 0.55.
     */
    @Override public float m_6100_()          { return 0.45f + f_19796_.m_188501_() * 0.1f; }
    protected float m_6121_()       { return 2.5f; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_215696_, 1.6f, 0.5f);
    }
    @Override public int m_8100_()            { return 160; }
    public boolean m_6063_()        { return false; }

    // ----------------------------------------------------------- Pushing

    @Override
    public boolean m_6094_() {
        // Returns false whenever a stage is running, and the base answer otherwise.
        return getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players are passed over here; every other entity goes to the base behaviour.
        if (!(entity instanceof Player)) super.m_7324_(entity);
    }
}
