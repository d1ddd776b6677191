/*
 * Runs a boss's whole fight as a chain of numbered stages. chooseMove weighs candidate moves by
 * the surface gap to the target and starts one through startMove. whileActing then drives each
 * tick of the current stage, and finishAction either hands over to the next stage or ends the move
 * with breather. Fields such as stompsLeft, divesLeft, leapsLeft, diveTarget, diveStep and
 * breathYaw carry a move's state from one stage to the next. chillOnHit is set only around single
 * strike calls, so hurtFoe chills just those blows. Blows taken during GUARD start a counter,
 * while poise and pressure build toward a stagger or a push-away choice.
 */
package com.elneren.wukong.boss.apramanabat;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class ApramanaBatEntity extends ChapterBossEntity {

    public static final float WIDTH = 1.8f;
    public static final float HEIGHT = 3.4f;

    // ===== actions =====
    public static final int STOMP_RISE = 1, STOMP_HANG = 2, STOMP_DROP = 3, STOMP_LAND = 4;
    public static final int DIVE_RISE = 5, DIVE_AIM = 6, DIVE = 7, DIVE_CRASH = 8;
    public static final int CUTTER_RISE = 9, CUTTER_WIND = 10, CUTTER_SLASH = 11, CUTTER_LAND = 12;
    public static final int VORTEX_LEAP = 13, VORTEX_SPIN = 14, VORTEX_FIRE = 15;
    public static final int GUST_RAISE = 16, GUST_FLAP = 17, GUST_LAND = 18;
    public static final int BREATH_SLAM = 19, BREATH_MIST = 20, BREATH_END = 21;
    public static final int GUARD = 22, GUARD_END = 23;
    public static final int COUNTER_RAISE = 24, COUNTER_STRIKE = 25;
    public static final int SWIPE = 26;
    public static final int SPIN_TURN = 27, SPIN = 28, SPIN_ESCAPE = 29;
    public static final int STAGGER = 30;
    public static final int STOMP_AGAIN = 31;
    /**
     * ACTION_COUNT is one past the highest id (31), so LENGTH can be indexed straight by action
     * id. Slot 0 is left at 0, and 0 is the idle value that startMove and startStomps test with
     * getAction() != 0.
     */
    public static final int ACTION_COUNT = 32;

    /**
     * Default tick length of each stage, used when a stage is started from table length.
     * STOMP_LAND, DIVE_CRASH and DIVE are sometimes started with other lengths: SHORT_LAND,
     * SHORT_CRASH, or a tick count worked out from the dive distance.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[STOMP_RISE] = 12;
        LENGTH[STOMP_HANG] = 10;
        LENGTH[STOMP_DROP] = 4;
        // The full 22-tick landing is used only after the last stomp of a chain. Earlier stomps
        // land for SHORT_LAND ticks.
        LENGTH[STOMP_LAND] = 22;
        LENGTH[DIVE_RISE] = 16;
        LENGTH[DIVE_AIM] = 14;
        // Besides its own use, this is the upper clamp on the dive's tick count in finishAction,
        // so a dive never lasts longer than 13 ticks (12 plus the extra one).
        LENGTH[DIVE] = 12;
        LENGTH[DIVE_CRASH] = 20;
        LENGTH[CUTTER_RISE] = 10;
        LENGTH[CUTTER_WIND] = 14;
        LENGTH[CUTTER_SLASH] = 12;
        LENGTH[CUTTER_LAND] = 10;
        LENGTH[VORTEX_LEAP] = 12;
        LENGTH[VORTEX_SPIN] = 18;
        LENGTH[VORTEX_FIRE] = 16;
        LENGTH[GUST_RAISE] = 10;
        LENGTH[GUST_FLAP] = 14;
        LENGTH[GUST_LAND] = 8;
        LENGTH[BREATH_SLAM] = 16;
        // Also the base of the side-to-side sweep formula in whileActing, so changing it rescales
        // the sweep.
        LENGTH[BREATH_MIST] = 34;
        LENGTH[BREATH_END] = 12;
        LENGTH[GUARD] = 40;
        LENGTH[GUARD_END] = 10;
        LENGTH[COUNTER_RAISE] = 8;
        LENGTH[COUNTER_STRIKE] = 16;
        LENGTH[SWIPE] = 34;
        LENGTH[SPIN_TURN] = 12;
        LENGTH[SPIN] = 24;
        LENGTH[SPIN_ESCAPE] = 14;
        LENGTH[STAGGER] = 24;
        // The repeat stomp has a 1-tick crouch instead of STOMP_CROUCH, so its arc gets more of
        // these 9 ticks.
        LENGTH[STOMP_AGAIN] = 9;
    }

    // ===== timings =====
    public static final int STOMP_CROUCH = 4;

    /**
     * Besides the short landing length, this sets the full landing's crack tick: the crack fires
     * at t == 13, and only when the stage is longer than 8, so short landings skip it.
     */
    public static final int SHORT_LAND = 8;

    /**
     * Length of a crash that has more dives to follow. The dust burst at t == 12 needs a longer
     * stage, so it only plays after the final dive.
     */
    public static final int SHORT_CRASH = 6;
    /**
     * Tick of DIVE_AIM at which the warning flash and sounds play.
     */
    public static final int DIVE_FLASH = 6;
    /**
     * diveTarget follows the foe's ground spot only up to this tick of DIVE_AIM. Later aim ticks
     * keep the last spot, so the dive path is fixed a moment before it starts.
     */
    public static final int DIVE_LOCK = 11;
    /**
     * Blocks per tick used to turn dive distance into ticks. For example, a 10-block track gives
     * ceil(10 / 1.6) = 7 ticks, before the clamp to 3..12.
     */
    public static final double DIVE_SPEED = 1.6;

    /**
     * CUTTER_SLASH keeps turning to the foe only before this tick, then shoots at it.
     */
    public static final int SLASH_AT = 2;
    /**
     * Each listed tick of VORTEX_FIRE shoots one gust, so a vortex fires two.
     */
    public static final int[] GUST_TICKS = {2, 8};
    /**
     * This is both the vortex leap's arc length and the tick it lands and strikes. From then until
     * the stage ends he stands still.
     */
    public static final int LEAP_LAND = 9;
    public static final int SLAM_AT = 10;
    /**
     * The two claw hits of the 34-tick SWIPE. Each hit is preceded by a lunge on ticks 8..10 and
     * 22..24.
     */
    public static final int[] SWIPE_TICKS = {10, 24};
    /**
     * The counter lunges on ticks 0..3 and strikes on this tick.
     */
    public static final int COUNTER_AT = 3;
    /**
     * SPIN strikes whenever t % 6 == 2, which over 24 ticks gives hits at 2, 8, 14 and 20.
     */
    public static final int SPIN_EVERY = 6;

    public static final double HOVER = 3.5;

    /**
     * Holds the same nine opening stages that chooseMove weighs.
     */
    public static final int[] MOVES = {
            STOMP_RISE, DIVE_RISE, CUTTER_RISE, VORTEX_LEAP, GUST_RAISE, BREATH_SLAM, GUARD, SWIPE, SPIN_TURN
    };

    /**
     * Chill lengths in ticks, handed to shoot or placed in chillOnHit. CHILL_GUST serves both the
     * vortex gusts and the GUST_RAISE blast.
     */
    public static final int CHILL_CROSS = 80;
    public static final int CHILL_GUST = 70;
    public static final int CHILL_BREATH = 50;
    public static final int CHILL_SPIN = 40;

    /**
     * Packed RGB colours passed to DivineLightEntity effects.
     */
    public static final int ICE = 0xBFE6FF;
    public static final int FLASH = 0xFFEDB0;

    private static final DustParticleOptions FROST_DUST =
            new DustParticleOptions(new Vector3f(0.78f, 0.90f, 1.0f), 1.2f);

    // ===== state =====
    private int lastMove = -1;
    /**
     * Counts moves started since the last long rest. breather resets it after the third move, and
     * SPIN_ESCAPE resets it too.
     */
    private int movesSinceBreather;
    /**
     * Stays false until the first chooseMove, which then always opens with a three-stomp chain. It
     * is saved to NBT so a reload does not replay the opener.
     */
    private boolean opened;
    /**
     * Grows by each blow's amount and drops by 0.35 per tickCooldowns call. Reaching 50 staggers
     * him if the current stage allows it.
     */
    private float poise;
    /**
     * Grows by each blow's amount and decays by 0.25. While it is at least 12 and the gap is under
     * 4.5, chooseMove picks only push-away moves. A single 16 blow keeps it there for 16 decays.
     */
    private float pressure;

    /**
     * Repeat counters for the stomp, dive and vortex-leap chains. Each is decremented on its
     * landing stage, and the stagger clears the first two.
     */
    private int stompsLeft;
    private int divesLeft;
    private int leapsLeft;
    /**
     * Landing point picked during DIVE_AIM. diveStep is the per-tick displacement worked out from
     * it when the dive starts.
     */
    private Vec3 diveTarget = Vec3.f_82478_;
    private Vec3 diveStep = Vec3.f_82478_;
    /**
     * His yaw as BREATH_SLAM ends. BREATH_MIST sweeps around it instead of facing the foe.
     */
    private float breathYaw;

    /** While non-zero, blows that land chill the foe for this many ticks. */
    private int chillOnHit;

    public ApramanaBatEntity(EntityType<? extends ApramanaBatEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.BLUE);
        this.m_274367_(1.0f);
        this.f_21364_ = 120;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 350.0D)
                .m_22268_(Attributes.f_22281_, 16.0D)
                .m_22268_(Attributes.f_22284_, 7.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.85D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.27D)
                .m_22268_(Attributes.f_22282_, 0.5D);
    }

    @Override
    protected double configuredHealth() {
        return ApramanaBatConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return ApramanaBatConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    @Override
    protected double runSpeed() {
        return 1.5;
    }

    // ===== phases =====

    /** True once the first phase flag is set: dives then chain three times. */
    public boolean diveChains() {
        // Tests bit 0 of phasesDone, which is the flag value checkPhases passes to crossed.
        return (phasesDone & 1) != 0;
    }

    @Override
    protected void tickCooldowns() {
        // Both meters are floored at zero, so long idle spells never drive them negative.
        poise = Math.max(0.0f, poise - 0.35f);
        pressure = Math.max(0.0f, pressure - 0.25f);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // The only phase handled is flag 1 at the 0.5 mark, and the method always reports false.
        crossed(0.5f, 1);
        return false;
    }

    // ===== move selection =====

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // gapTo measures edge to edge rather than centre to centre. Every range band below uses
        // this gap.
        double gap = gapTo(target);
        // The very first choice skips weighting and starts a fixed chain of three stomps.
        if (!opened) {
            opened = true;
            stompsLeft = 3;
            return beginStomps();
        }

        // Each entry is {move id, weight}. A weight of 0 adds the move only for it to be filtered
        // out below.
        List<int[]> w = new ArrayList<>();

        // A foe that keeps landing blows up close gets only moves that knock it back or shield
        // him.
        if (pressure >= 12.0f && gap < 4.5) {
            // pressed up close: moves that push the foe away
            add(w, GUST_RAISE, 3);
            add(w, SPIN_TURN, 3);
            add(w, GUARD, 2);
            add(w, SWIPE, 2);
        } else if (gap < 3.5) {
            add(w, SWIPE, 3);
            add(w, BREATH_SLAM, 2);
            add(w, STOMP_RISE, 2);
            add(w, GUARD, 1);
            add(w, SPIN_TURN, 1);
            add(w, GUST_RAISE, 1);
        } else if (gap < 9.0) {
            add(w, STOMP_RISE, 3);
            add(w, CUTTER_RISE, 3);
            add(w, VORTEX_LEAP, 3);
            // Once dives chain, they become twice as likely at mid range.
            add(w, DIVE_RISE, diveChains() ? 4 : 2);
            // The breath slam is only offered in the near part of the mid band.
            add(w, BREATH_SLAM, gap < 6.0 ? 1 : 0);
            // now and then pick nothing at mid range
            if (f_19796_.m_188503_(5) == 0) {
                w.clear();
            }
        } else {
            add(w, DIVE_RISE, diveChains() ? 6 : 4);
            add(w, CUTTER_RISE, 3);
            add(w, STOMP_RISE, gap < 14 ? 2 : 0);
        }

        // Removing the last move forbids repeating a move twice in a row. If that leaves nothing,
        // total is 0 and nothing starts.
        w.removeIf(mv -> mv[0] == lastMove || mv[1] <= 0);
        int total = 0;
        for (int[] mv : w) {
            total += mv[1];
        }
        if (total == 0) {
            return false;
        }
        // Weighted pick. With SWIPE 3, BREATH_SLAM 2 and STOMP_RISE 2 (total 7), a roll of 4
        // passes SWIPE (4-3=1) and lands on BREATH_SLAM (1-2<0).
        int roll = f_19796_.m_188503_(total);
        for (int[] mv : w) {
            roll -= mv[1];
            if (roll < 0) {
                return startMove(mv[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> w, int move, int weight) {
        w.add(new int[]{move, weight});
    }

    /** Starts the given move if idle; callable from outside the AI too. */
    public boolean startMove(int move) {
        // Only an idle boss on the server side starts a move. Otherwise it returns false, for
        // callers outside the AI as well.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        // Bookkeeping happens before the switch, so moves started from outside also block a repeat
        // and count toward the long rest.
        lastMove = move;
        movesSinceBreather++;
        opened = true;
        faceFoe(target);
        switch (move) {
            case STOMP_RISE -> {
                // One or two stomps, because the random bound of 2 gives 0 or 1.
                stompsLeft = 1 + f_19796_.m_188503_(2);
                return beginStomps();
            }
            case DIVE_RISE -> {
                // Three chained dives once diveChains is true, otherwise one or two.
                divesLeft = diveChains() ? 3 : 1 + f_19796_.m_188503_(2);
                beginDiveRise(target);
            }
            case CUTTER_RISE -> {
                start(CUTTER_RISE, LENGTH[CUTTER_RISE]);
                // Both ends are raised one block for openTowards, and the block is taken back off
                // the result, so the target lands at foot height 4.5 above him.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                        m_20182_().m_82520_(0, 4.5, 0)).m_82492_(0, 1, 0),
                        0.4, LENGTH[CUTTER_RISE] - 2);
                m_5496_(SoundEvents.f_12230_, 1.6f, 0.6f);
            }
            case VORTEX_LEAP -> {
                // Two leaps run before the spin. finishAction counts this down.
                leapsLeft = 2;
                beginVortexLeap(target);
            }
            case GUARD -> {
                start(GUARD, LENGTH[GUARD]);
                m_5496_(SoundEvents.f_11676_, 1.6f, 0.6f);
                m_5496_(SoundEvents.f_11739_, 0.6f, 1.6f);
            }
            // Covers the remaining entry stages, such as BREATH_SLAM, SWIPE, SPIN_TURN and
            // GUST_RAISE, at their table length.
            default -> start(move, LENGTH[move]);
        }
        return true;
    }

    /** Starts a chain of the given number of stomps if idle. */
    public boolean startStomps(int count) {
        // Unlike startMove, this skips the ServerLevel check and does not count toward
        // movesSinceBreather.
        if (getAction() != 0) {
            return false;
        }
        opened = true;
        lastMove = STOMP_RISE;
        stompsLeft = count;
        faceFoe(m_5448_());
        return beginStomps();
    }

    /**
     * Always reports success. Both callers rely on it as their own return value.
     */
    private boolean beginStomps() {
        start(STOMP_RISE, LENGTH[STOMP_RISE]);
        return true;
    }

    public void holdMoves(int ticks) {
        // Can only lengthen the current cooldown, never shorten it.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Rests between moves; after three moves the rest is longer. */
    private void breather() {
        // Every third move earns a fixed 32-tick rest, and the counter starts over.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(32);
        } else {
            // Ordinary rest of 12 to 23 ticks.
            rest(12 + f_19796_.m_188503_(12));
        }
    }

    // ===== action behaviour =====

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case STOMP_RISE, STOMP_AGAIN -> {
                // The first stomp crouches for 4 ticks, and repeat stomps for only 1.
                int crouch = action == STOMP_AGAIN ? 1 : STOMP_CROUCH;
                if (t < crouch) {
                    still();
                    faceFoe(target);
                    break;
                }
                // At the end of the crouch, the arc to a point 5.5 above the foe is planned. It
                // takes the remaining ticks minus one, so a full 12-tick STOMP_RISE gets 12 - 1 -
                // 4 = 7 arc ticks.
                if (t == crouch) {
                    Vec3 at = overFoe(target, 5.5, 14.0);
                    beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), at.m_82520_(0, 1, 0))
                                    .m_82492_(0, 1, 0), 1.0,
                            getActionLength() - 1 - crouch);
                    dustBurst(level, m_20182_(), 1.0);
                    m_5496_(SoundEvents.f_11893_, 1.0f, 1.5f);
                    m_5496_(SoundEvents.f_11735_, 1.4f, 0.5f);
                }
                // Arc time is counted from the crouch's end, so the arc starts at its step 0.
                followArc(t - crouch);
                faceFoe(target);
            }
            case STOMP_HANG -> {
                hover();
                faceFoe(target);
                // Creeps toward the foe's column at up to 0.3 per tick, so the drop that follows
                // comes down near it.
                driftOver(target, 0.30);
                if (t % 5 == 0) {
                    m_5496_(SoundEvents.f_12230_, 1.4f, 0.6f);
                }
            }
            case STOMP_DROP -> followArc(t);
            case STOMP_LAND -> {
                still();
                // Only the full-length last landing cracks the ground, at tick 13.
                if (getActionLength() > SHORT_LAND && t == SHORT_LAND + 5) {
                    groundCrack(level, m_20182_(), 0.8);
                    m_5496_(SoundEvents.f_144200_, 1.2f, 0.7f);
                }
            }

            case DIVE_RISE -> {
                followArc(t);
                faceFoe(target);
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12230_, 1.6f, 0.55f);
                }
            }
            case DIVE_AIM -> {
                hover();
                faceFoe(target);
                // Keeps moving the landing point to the ground under the foe until DIVE_LOCK, and
                // falls back to the foe's own position where no ground is found.
                if (t <= DIVE_LOCK && target != null) {
                    Vec3 fx = groundAt(target.m_20182_());
                    diveTarget = fx != null ? fx : target.m_20182_();
                }
                if (t == DIVE_FLASH) {
                    Vec3 eye = m_20182_().m_82520_(0, 2.2, 0);
                    DivineLightEntity.star(level, eye, facing(), 2.4, FLASH, 7);
                    DivineLightEntity.burst(level, eye, facing(), 2.6, FLASH, 0.20f, 7);
                    m_5496_(SoundEvents.f_12517_, 1.4f, 1.2f);
                    m_5496_(SoundEvents.f_11731_, 2.0f, 0.45f);
                }
            }
            case DIVE -> {
                Vec3 before = m_20182_();
                // The same diveStep is applied every tick, so the path stays the straight line
                // planned when DIVE_AIM ended.
                m_20256_(diveStep);
                this.f_19812_ = true;
                Vec3 chest = before.m_82520_(0, 1.7, 0);
                // Hits along a 3-block line from chest height ahead of the motion, so foes in the
                // path are struck before he reaches them.
                strikeLine(chest, chest.m_82549_(diveStep.m_82541_().m_82490_(3.0)),
                        2.2, 1.4f, 1.0);
                level.m_8767_(ParticleTypes.f_123796_, before.f_82479_,
                        before.f_82480_ + 1.4, before.f_82481_, 3, 0.4, 0.4, 0.4, 0.02);
                level.m_8767_(FROST_DUST, before.f_82479_, before.f_82480_ + 1.4,
                        before.f_82481_, 4, 0.6, 0.6, 0.6, 0.0);
                // The rush sound plays once, on the dive's first tick.
                if (t == 0) {
                    m_5496_(SoundEvents.f_12232_, 2.0f, 0.6f);
                }
            }
            case DIVE_CRASH -> {
                still();
                // A short crash between chained dives skips the second dust burst at tick 12.
                if (getActionLength() > SHORT_CRASH && t == SHORT_CRASH + 6) {
                    m_5496_(SoundEvents.f_12230_, 1.2f, 0.6f);
                    dustBurst(level, m_20182_(), 0.8);
                }
            }

            case CUTTER_RISE -> {
                followArcOrHover(t);
                faceFoe(target);
            }
            case CUTTER_WIND -> {
                hover();
                faceFoe(target);
                gatherFrost(level, t);
                // The ice star at tick 8 marks the wind-up a few ticks before the slash.
                if (t == 8) {
                    DivineLightEntity.star(level, bodyPoint(0, 2.9, -0.7), facing(),
                            1.6, ICE, 6);
                    m_5496_(SoundEvents.f_12517_, 1.2f, 1.5f);
                }
                if (t % 4 == 0) {
                    m_5496_(SoundEvents.f_12230_, 1.2f, 0.7f);
                }
            }
            case CUTTER_SLASH -> {
                hover();
                if (t < SLASH_AT) {
                    faceFoe(target);
                }
                if (t == SLASH_AT) {
                    Vec3 mouth = bodyPoint(0, 2.3, 1.4);
                    // Aims at the foe's mid-height. Without a target it aims 10 blocks straight
                    // ahead.
                    Vec3 aim = target != null
                            ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                            : mouth.m_82549_(facing().m_82490_(10));
                    // Uses index 0 here and index 1 for the vortex gusts, each with its own damage
                    // share and chill length.
                    ApramanaBatWindEntity.shoot(level, this, 0,
                            mouth, aim, 0.95, damage(0.9f), CHILL_CROSS);
                    m_5496_(SoundEvents.f_12317_, 2.0f, 0.7f);
                    m_5496_(SoundEvents.f_11893_, 1.0f, 1.4f);
                    m_5496_(SoundEvents.f_144204_, 1.6f, 0.6f);
                }
            }
            case CUTTER_LAND -> followArc(t);

            case VORTEX_LEAP -> {
                // He rides the arc until LEAP_LAND, then stands still for the rest of the 12-tick
                // stage.
                if (t < LEAP_LAND) {
                    followArc(t);
                    faceFoe(target);
                } else {
                    still();
                }
                if (t == LEAP_LAND) {
                    strike(3.1, 70, 0.7f, 0.4, 0.1);
                    dustBurst(level, bodyPoint(0, 0, 0.8), 0.8);
                    m_5496_(SoundEvents.f_12317_, 1.4f, 1.0f);
                }
            }
            case VORTEX_SPIN -> {
                followArcOrHover(t);
                faceFoe(target);
                swirl(level, t, 2.2);
                // Two upward bursts, at ticks 4 and 12 of the 18-tick spin-up.
                if (t == 4 || t == 12) {
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0, 2.0, 0),
                            new Vec3(0, 1, 0), 3.0, ICE, 0.25f, 8);
                }
                if (t % 3 == 0) {
                    m_5496_(SoundEvents.f_12230_, 1.2f, 0.9f);
                }
            }
            case VORTEX_FIRE -> {
                hover();
                faceFoe(target);
                // Compares against each listed tick, so one shot goes out per entry in GUST_TICKS.
                for (int gust : GUST_TICKS) {
                    if (t == gust) {
                        Vec3 mouth = bodyPoint(0, 2.1, 1.2);
                        Vec3 aim = target != null
                                ? target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0)
                                : mouth.m_82549_(facing().m_82490_(10));
                        ApramanaBatWindEntity.shoot(level, this, 1,
                                mouth, aim, 0.85, damage(0.75f), CHILL_GUST);
                        m_5496_(SoundEvents.f_11893_, 0.9f, 1.6f);
                        m_5496_(SoundEvents.f_144204_, 1.4f, 0.7f);
                    }
                }
            }

            case GUST_RAISE -> {
                still();
                faceFoe(target);
                if (t == 4) {
                    m_5496_(SoundEvents.f_11731_, 2.0f, 0.5f);
                }
            }
            case GUST_FLAP -> {
                followArc(t);
                faceFoe(target);
                // Frost streams only during the first 6 of the 14 flap ticks, while he is still
                // near the foe.
                if (t < 6) {
                    frostWind(level, bodyPoint(0, 2.0, 1.0), facing(), 6.0, 0.85, 8);
                }
            }
            case GUST_LAND -> still();

            case BREATH_SLAM -> {
                still();
                // Stops turning two ticks before the slam at tick 10, so a foe can sidestep it.
                if (t < SLAM_AT - 2) {
                    faceFoe(target);
                }
                if (t == 3) {
                    m_5496_(SoundEvents.f_11731_, 2.0f, 0.42f);
                }
                if (t == SLAM_AT) {
                    strike(3.8, 75, 1.0f, 0.5, 0.15);
                    snowBurst(level, bodyPoint(2.2, 0, 1.5), 1.2);
                    snowBurst(level, bodyPoint(-2.2, 0, 1.5), 1.2);
                    m_5496_(SoundEvents.f_12314_, 1.6f, 0.6f);
                    m_5496_(SoundEvents.f_144200_, 1.6f, 0.6f);
                }
            }
            case BREATH_MIST -> {
                still();
                // sweep the breath from side to side
                float sweep = Mth.m_14031_((float) t / (LENGTH[BREATH_MIST] - 2)
                        * 3.1415927f - 1.5707964f) * 20.0f;
                float yaw = breathYaw + sweep;
                // The same yaw is written to the entity and to both f_20883_ and f_20885_, so
                // facing() and the visible head agree with the sweep.
                this.m_146922_(yaw);
                this.f_20883_ = yaw;
                this.f_20885_ = yaw;
                Vec3 mouth = bodyPoint(0, 2.6, 1.3);
                frostWind(level, mouth, facing().m_82520_(0, -0.18, 0),
                        7.0, 0.55, 7);
                // Strikes on ticks 1, 5, 9, …, 33, which is nine chilling hits. chillOnHit is
                // cleared right away so later strikes do not chill.
                if (t % 4 == 1) {
                    chillOnHit = CHILL_BREATH;
                    strike(7.0, 26, 0.2f, 0, 0);
                    chillOnHit = 0;
                }
                if (t % 6 == 0) {
                    m_5496_(SoundEvents.f_144204_, 1.4f, 0.5f);
                }
                if (t % 10 == 0) {
                    m_5496_(SoundEvents.f_12227_, 0.8f, 0.5f);
                }
            }
            case BREATH_END -> still();

            case GUARD -> {
                still();
                faceFoe(target);
                // Gold sparks every 5 ticks show the guard is up.
                if (t % 5 == 0) {
                    Vec3 gold = m_20182_().m_82520_(0, 1.9, 0);
                    level.m_8767_(GOLD_SPARK, gold.f_82479_, gold.f_82480_, gold.f_82481_,
                            3, 0.6, 0.9, 0.6, 0.0);
                }
            }
            case GUARD_END -> still();

            case COUNTER_RAISE -> {
                still();
                faceFoe(target);
            }
            case COUNTER_STRIKE -> {
                // Lunges on ticks 0 to 3 and strikes on the last of them.
                if (t < COUNTER_AT + 1) {
                    stepForward(0.25);
                } else {
                    still();
                }
                if (t == COUNTER_AT) {
                    strike(4.0, 80, 1.3f, 0.8, 0.15);
                    clawArc(level, false, 3.8, 0xFFC23D);
                    m_5496_(SoundEvents.f_12316_, 1.6f, 0.6f);
                    m_5496_(SoundEvents.f_12317_, 1.6f, 0.8f);
                }
            }

            case SWIPE -> swipe(level, target, t);
            case SPIN_TURN -> {
                still();
                // Turns for the first 6 ticks only, then commits to the spin's direction.
                if (t < 6) {
                    faceFoe(target);
                }
                if (t == 2) {
                    m_5496_(SoundEvents.f_11731_, 2.0f, 0.5f);
                }
            }

            case SPIN -> {
                still();
                swirl(level, t, 3.8);
                // chillOnHit covers only this strikeAround, so each of the four spin hits chills.
                if (t % SPIN_EVERY == 2) {
                    chillOnHit = CHILL_SPIN;
                    strikeAround(m_20182_(), 3.8, 0.5f, 1.2, 0.2);
                    chillOnHit = 0;
                    m_5496_(SoundEvents.f_11893_, 0.9f, 1.4f);
                }
                if (t == 2 || t == 14) {
                    DivineLightEntity.burst(level, m_20182_().m_82520_(0, 1.5, 0),
                            new Vec3(0, 1, 0), 4.0, ICE, 0.3f, 8);
                }
            }
            case SPIN_ESCAPE -> followArc(t);
            case STAGGER -> {
                // Steps back for 6 ticks, then stays put for the rest of the stagger.
                if (t < 6) {
                    stepForward(-0.2);
                } else {
                    still();
                }
            }

            // Stages with no own behaviour, such as STOMP_HANG's siblings handled elsewhere or
            // unknown ids, just stand still.
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case STOMP_RISE, STOMP_AGAIN -> {
                // Snaps to the arc's final step before switching stages, so the hang starts
                // exactly at the arc's end.
                followArc(arcTicks() - 1);
                start(STOMP_HANG, LENGTH[STOMP_HANG]);
                hover();
            }
            case STOMP_HANG -> {
                // Drops on the foe's position, or on his own when there is no target. Without
                // ground there, the drop height is capped at the lower of the spot and himself.
                Vec3 spot = target != null ? target.m_20182_() : m_20182_();
                Vec3 fx = groundAt(spot);
                if (fx == null) {
                    fx = new Vec3(spot.f_82479_, Math.min(spot.f_82480_, m_20186_()), spot.f_82481_);
                }
                start(STOMP_DROP, LENGTH[STOMP_DROP]);
                beginArc(openTowards(m_20182_().m_82520_(0, 0.5, 0),
                        fx.m_82520_(0, 0.5, 0)).m_82492_(0, 0.5, 0),
                        0.0, LENGTH[STOMP_DROP] - 1);
                m_5496_(SoundEvents.f_12232_, 1.6f, 0.8f);
            }
            case STOMP_DROP -> {
                followArc(arcTicks() - 1);
                m_20242_(false);
                stompImpact(level);
                // The landing's length shows whether more stomps follow: SHORT_LAND while
                // stompsLeft > 0, the full 22 on the last.
                stompsLeft--;
                start(STOMP_LAND, stompsLeft > 0 ? SHORT_LAND : LENGTH[STOMP_LAND]);
            }
            case STOMP_LAND -> {
                // Chained stomps go through STOMP_AGAIN, which crouches only 1 tick instead of
                // replaying STOMP_RISE.
                if (stompsLeft > 0) {
                    faceFoe(target);
                    start(STOMP_AGAIN, LENGTH[STOMP_AGAIN]);
                } else {
                    breather();
                }
            }

            case DIVE_RISE -> {
                followArc(arcTicks() - 1);
                // Until the aim sees a foe, he aims at the ground beneath himself.
                Vec3 below = groundAt(m_20182_());
                diveTarget = below != null ? below : m_20182_();
                start(DIVE_AIM, LENGTH[DIVE_AIM]);
                hover();
            }
            case DIVE_AIM -> {
                Vec3 from = m_20182_();
                Vec3 to = diveTarget;
                // Moves the end point 1 block further along the horizontal direction, so he
                // overshoots the foe rather than stopping on it. Near-zero horizontal vectors are
                // left alone to avoid normalising nothing.
                Vec3 across = new Vec3(to.f_82479_ - from.f_82479_, 0,
                        to.f_82481_ - from.f_82481_);
                if (across.m_82556_() > 0.0001) {
                    to = to.m_82549_(across.m_82541_().m_82490_(1.0));
                }
                Vec3 track = to.m_82546_(from);
                // For example, a 9.6-block track takes ceil(6.0) = 6 ticks, each moving 1.6. A
                // 30-block track would need 19 ticks, so it is clamped to 12 and each step grows
                // to 2.5.
                int ticks = Mth.m_14045_((int) Math.ceil(track.m_82553_() / DIVE_SPEED), 3, LENGTH[DIVE]);
                diveStep = track.m_82490_(1.0 / ticks);
                faceTowards(to);
                // One extra tick on the stage, so all `ticks` steps run before finishAction.
                start(DIVE, ticks + 1);
                m_20242_(true);
            }
            case DIVE -> {
                m_20242_(false);
                // Clears horizontal motion and any upward component. A downward one is kept, so he
                // settles onto the floor.
                m_20334_(0, Math.min(0, m_20184_().f_82480_), 0);
                crash(level);
                divesLeft--;
                // The crash length shows whether more dives follow: SHORT_CRASH while dives
                // remain, the full 20 on the last.
                start(DIVE_CRASH, divesLeft > 0 ? SHORT_CRASH : LENGTH[DIVE_CRASH]);
            }
            case DIVE_CRASH -> {
                if (divesLeft > 0) {
                    faceFoe(target);
                    beginDiveRise(target);
                } else {
                    breather();
                }
            }

            case CUTTER_RISE -> {
                start(CUTTER_WIND, LENGTH[CUTTER_WIND]);
                hover();
            }
            case CUTTER_WIND -> start(CUTTER_SLASH, LENGTH[CUTTER_SLASH]);
            // The slash and the vortex fire both end through land(), so both finish in CUTTER_LAND
            // and then breather.
            case CUTTER_SLASH, VORTEX_FIRE -> land();
            case CUTTER_LAND -> breather();

            case VORTEX_LEAP -> {
                // The first leap's end starts the second. The second's end rises into the vortex
                // spin over 8 arc ticks.
                leapsLeft--;
                if (leapsLeft > 0) {
                    beginVortexLeap(target);
                } else {
                    start(VORTEX_SPIN, LENGTH[VORTEX_SPIN]);
                    beginArc(openTowards(m_20182_().m_82520_(0, 1, 0),
                            m_20182_().m_82520_(0, 4, 0)).m_82492_(0, 1, 0), 0.2, 8);
                    m_5496_(SoundEvents.f_12230_, 1.6f, 0.6f);
                }
            }
            case VORTEX_SPIN -> {
                start(VORTEX_FIRE, LENGTH[VORTEX_FIRE]);
                hover();
            }

            case GUST_RAISE -> {
                aimDash(target);
                // Aims a landing point 5 blocks opposite dashDirection, snapped to ground when
                // there is some. The blast goes off as he leaps back.
                Vec3 back = m_20182_().m_82546_(dashDirection.m_82490_(5.0));
                Vec3 land = groundAt(back);
                back = openTowards(m_20182_().m_82520_(0, 1, 0),
                        (land != null ? land : back).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                start(GUST_FLAP, LENGTH[GUST_FLAP]);
                beginArc(back, 1.6, LENGTH[GUST_FLAP] - 2);
                // The blast is the only strike here that chills.
                chillOnHit = CHILL_GUST;
                strike(6.0, 50, 0.5f, 1.6, 0.25);
                chillOnHit = 0;
                DivineLightEntity.arc(level, m_20182_().m_82520_(0, 2.0, 0)
                                .m_82549_(dashDirection.m_82490_(0.6)),
                        new Vec3(0, 1, 0),
                        new Vec3(dashDirection.f_82481_, 0, -dashDirection.f_82479_)
                                .m_82549_(dashDirection.m_82490_(0.4)),
                        Math.toRadians(150.0), 3.0, 0.6f, ICE, 8);
                m_5496_(SoundEvents.f_11893_, 1.4f, 0.9f);
                m_5496_(SoundEvents.f_144200_, 1.4f, 0.6f);
            }
            case GUST_FLAP -> start(GUST_LAND, LENGTH[GUST_LAND]);
            case GUST_LAND -> breather();

            case BREATH_SLAM -> {
                // Stores the yaw at the slam's end, so the breath's sweep centres on where he last
                // faced.
                breathYaw = m_146908_();
                start(BREATH_MIST, LENGTH[BREATH_MIST]);
                m_5496_(SoundEvents.f_144205_, 1.6f, 0.5f);
            }
            case BREATH_MIST -> start(BREATH_END, LENGTH[BREATH_END]);
            case BREATH_END -> breather();

            case GUARD -> {
                start(GUARD_END, LENGTH[GUARD_END]);
                m_5496_(SoundEvents.f_11676_, 1.2f, 0.8f);
            }
            case GUARD_END, COUNTER_STRIKE -> breather();

            case COUNTER_RAISE -> {
                aimDash(target);
                // Turns toward the dash direction before COUNTER_STRIKE, whose lunge moves along
                // his facing.
                faceTowards(m_20182_().m_82549_(dashDirection));
                start(COUNTER_STRIKE, LENGTH[COUNTER_STRIKE]);
            }

            case SWIPE -> breather();
            case SPIN_TURN -> start(SPIN, LENGTH[SPIN]);
            case SPIN -> {
                aimDash(target);
                // The spin ends by leaping 6 blocks back, further than the gust's 5.
                Vec3 back = m_20182_().m_82546_(dashDirection.m_82490_(6.0));
                Vec3 land = groundAt(back);
                back = openTowards(m_20182_().m_82520_(0, 1, 0),
                        (land != null ? land : back).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                start(SPIN_ESCAPE, LENGTH[SPIN_ESCAPE]);
                beginArc(back, 2.5, LENGTH[SPIN_ESCAPE] - 2);
                m_5496_(SoundEvents.f_12230_, 1.6f, 0.6f);
            }
            case SPIN_ESCAPE -> {
                // The escape ends with a fixed 36-tick rest and resets the move count, so this
                // rest replaces the usual every-third-move rest.
                movesSinceBreather = 0;
                rest(36);
            }
            default -> breather();
        }
    }

    // ===== action timing =====

    private int getActionLength() {
        // The stage's total length as elapsed plus remaining ticks, which equals the length it was
        // started with.
        return stageTime + actionTicks;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // end the dive early once he hits the floor or a wall
        if (getAction() == DIVE && stageTime > 1 && (this.m_20096_() || this.f_19862_) && actionTicks > 1) {
            actionTicks = 1;
        }
    }

    // ===== movement helpers =====

    private void beginDiveRise(@Nullable LivingEntity target) {
        // rise up and back, away from the foe
        Vec3 away = target == null ? facing().m_82548_()
                : new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
        away = away.m_82556_() < 1.0E-4 ? facing().m_82548_() : away.m_82541_();
        Vec3 focus = target == null ? m_20182_() : target.m_20182_();
        // Backs off enough to end up about 7 blocks from the foe: a foe 3 blocks away means 4
        // back, and one 8 away means none.
        double back = target == null ? 4.0 : Math.max(0.0, 7.0 - m_20270_(target));
        Vec3 at = m_20182_().m_82549_(away.m_82490_(back))
                .m_82520_(0, 7.0 + Math.max(0.0, focus.f_82480_ - m_20186_()), 0);
        start(DIVE_RISE, LENGTH[DIVE_RISE]);
        beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), at.m_82520_(0, 1, 0))
                        .m_82492_(0, 1, 0), 1.5,
                LENGTH[DIVE_RISE] - 2);
        if (m_9236_() instanceof ServerLevel level) {
            dustBurst(level, m_20182_(), 0.9);
        }
        m_5496_(SoundEvents.f_11893_, 1.0f, 1.4f);
        m_5496_(SoundEvents.f_11735_, 1.4f, 0.5f);
    }

    private void beginVortexLeap(@Nullable LivingEntity target) {
        // Caps each leap at 6.5 horizontal blocks. A farther landing spot is pulled in along the
        // same direction.
        Vec3 at = landingNear(target, 2.4);
        Vec3 short_ = new Vec3(at.f_82479_ - m_20185_(), 0, at.f_82481_ - m_20189_());
        if (short_.m_82553_() > 6.5) {
            at = m_20182_().m_82549_(short_.m_82541_().m_82490_(6.5));
        }
        Vec3 fx = groundAt(at);
        at = fx != null ? fx : at;
        faceFoe(target);
        start(VORTEX_LEAP, LENGTH[VORTEX_LEAP]);
        beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), at.m_82520_(0, 1, 0))
                .m_82492_(0, 1, 0), 1.8, LEAP_LAND);
        m_5496_(SoundEvents.f_12230_, 1.4f, 0.7f);
    }

    /** Lands after an airborne move: drifts to the current floor. */
    private void land() {
        Vec3 at = groundAt(m_20182_());
        if (at == null) {
            // With no ground found, he lands 3.5 blocks below his current height.
            at = m_20182_().m_82492_(0, 3.5, 0);
        }
        start(CUTTER_LAND, LENGTH[CUTTER_LAND]);
        // Starts CUTTER_LAND and flies to the floor over LENGTH - 2 = 8 ticks.
        beginArc(at, 0.0, LENGTH[CUTTER_LAND] - 2);
    }

    private Vec3 overFoe(@Nullable LivingEntity target, double up, double maxReach) {
        Vec3 base = target != null ? target.m_20182_()
                : m_20182_().m_82549_(facing().m_82490_(4.0));
        Vec3 out = new Vec3(base.f_82479_ - m_20185_(), 0, base.f_82481_ - m_20189_());
        // Caps the horizontal reach. For example, a foe 20 blocks away at reach 14 gives a point
        // 14 blocks toward it at the foe's height.
        if (out.m_82553_() > maxReach) {
            base = new Vec3(m_20185_(), base.f_82480_, m_20189_())
                    .m_82549_(out.m_82541_().m_82490_(maxReach));
        }
        // Takes the higher of the foe's and his own height before adding `up`, so a stomp never
        // arcs down to a low foe.
        return new Vec3(base.f_82479_, Math.max(base.f_82480_, m_20186_()) + up, base.f_82481_);
    }

    /** Slow horizontal creep so hovering isn't immobile. */
    private void driftOver(@Nullable LivingEntity target, double speed) {
        if (target == null) {
            return;
        }
        Vec3 out = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        // A dead zone of 0.2 stops jitter over the foe. The step is no longer than the remaining
        // distance, and he moves only when m_45756_ accepts his box at the new spot.
        if (out.m_82553_() > 0.2) {
            Vec3 step = out.m_82541_().m_82490_(Math.min(speed, out.m_82553_()));
            if (m_9236_().m_45756_(this, m_20191_().m_82383_(step))) {
                m_6034_(m_20185_() + step.f_82479_, m_20186_(), m_20189_() + step.f_82481_);
            }
        }
    }

    // ===== impacts =====

    private void stompImpact(ServerLevel level) {
        Vec3 at = m_20182_();
        // The stomp hits around him at 1.25 of his attack damage, while a dive crash uses 0.6.
        strikeAround(at, 2.6, 1.25f, 0.6, 0.3);
        snowBurst(level, at, 1.8);
        groundCrack(level, at, 1.4);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0),
                2.6, ICE, 0.22f, 7);
        m_5496_(SoundEvents.f_12314_, 1.8f, 0.5f);
        m_5496_(SoundEvents.f_144200_, 1.8f, 0.5f);
        m_5496_(SoundEvents.f_12599_, 0.8f, 0.6f);
    }

    private void crash(ServerLevel level) {
        Vec3 at = m_20182_();
        strikeAround(at, 2.6, 0.6f, 0.9, 0.3);
        snowBurst(level, at, 2.2);
        groundCrack(level, at, 1.6);
        m_5496_(SoundEvents.f_12314_, 1.8f, 0.6f);
        m_5496_(SoundEvents.f_144200_, 2.0f, 0.6f);
    }

    private void swipe(ServerLevel level, @Nullable LivingEntity target, int t) {
        // He turns to the foe on ticks 2 to 7 and 14 to 21, then holds his facing for each lunge.
        boolean prep = (t >= 2 && t < SWIPE_TICKS[0] - 2) || (t >= 14 && t < SWIPE_TICKS[1] - 2);
        if (prep) {
            faceFoe(target);
        }
        // Lunges on ticks 8 to 10 and 22 to 24, ending on each claw hit.
        if ((t >= SWIPE_TICKS[0] - 2 && t < SWIPE_TICKS[0] + 1)
                || (t >= SWIPE_TICKS[1] - 2 && t < SWIPE_TICKS[1] + 1)) {
            stepForward(0.16);
        } else {
            still();
        }
        for (int i = 0; i < SWIPE_TICKS.length; i++) {
            if (t == SWIPE_TICKS[i]) {
                // Each hit's second pitch is raised by 0.1 per index, so the two claws sound
                // different.
                strike(4.2, 80, 0.9f, 0.9, 0.1);
                // The first claw sweeps from the left and the second from the right.
                clawArc(level, i == 0, 4.0, ICE);
                m_5496_(SoundEvents.f_12317_, 2.0f, 0.7f + i * 0.1f);
                m_5496_(SoundEvents.f_12230_, 1.4f, 0.8f);
            }
        }
    }

    /** One claw's sweeping arc, starting from the left or right side. */
    private void clawArc(ServerLevel level, boolean fromLeft, double reach, int color) {
        Vec3 f = facing();
        // Sideways vector at a right angle to the facing. fromLeft picks it or its negation as the
        // claw's outer side.
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_);
        Vec3 outer = (fromLeft ? side : side.m_82548_());
        Vec3 start = f.m_82490_(0.3).m_82549_(outer.m_82490_(0.95));
        // The arc's axis leans down or up by side, so the two claw sweeps mirror each other.
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, 1.8, 0),
                new Vec3(0.1, fromLeft ? -1 : 1, 0), start,
                Math.toRadians(150.0), reach * 0.85, 0.5f, color, 7);
    }

    // ===== particle internals =====

    private void gatherFrost(ServerLevel level, int t) {
        // The two mirrored claw points 3.4 blocks to either side, 3.8 up.
        for (double sx : new double[]{-1.0, 1.0}) {
            Vec3 claw = bodyPoint(sx * 3.4, 3.8, -0.9);
            level.m_8767_(ParticleTypes.f_175821_, claw.f_82479_, claw.f_82480_, claw.f_82481_,
                    3, 0.3, 0.3, 0.3, 0.01);
            if (t % 2 == 0) {
                level.m_8767_(FROST_DUST, claw.f_82479_, claw.f_82480_, claw.f_82481_,
                        2, 0.2, 0.2, 0.2, 0.0);
            }
        }
    }

    private void swirl(ServerLevel level, int t, double radius) {
        for (int i = 0; i < 4; i++) {
            // Four points a quarter turn apart that rotate 0.9 rad per tick. Alternate points sit
            // 1.2 higher.
            double ang = t * 0.9 + i * 1.5707964f;
            double x = m_20185_() + Math.cos(ang) * radius;
            double z = m_20189_() + Math.sin(ang) * radius;
            double y = m_20186_() + 0.4 + (i % 2) * 1.2;
            double dx = -Math.sin(ang) * 0.4;
            double dz = Math.cos(ang) * 0.4;
            // A count of 0 makes m_8767_ spawn one particle that uses the offsets as its motion,
            // scaled by the last argument. dx and dz here are tangent to the circle, so the
            // particles swirl.
            level.m_8767_(ParticleTypes.f_175821_, x, y, z, 0, dx, 0.05, dz, 1.0);
            level.m_8767_(ParticleTypes.f_123796_, x, y, z, 0, dx * 0.5, 0.02, dz * 0.5, 1.0);
        }
    }

    /** Cone of drifting ice crystals from a point, firing along +way. */
    private void frostWind(ServerLevel level, Vec3 from, Vec3 way, double reach, double spread, int n) {
        Vec3 f = way.m_82541_();
        for (int i = 0; i < n; i++) {
            // The jitter is Gaussian, with half spread vertically, so the cone comes out flatter
            // than it is wide.
            Vec3 jitter = new Vec3(f_19796_.m_188583_(), f_19796_.m_188583_() * 0.5, f_19796_.m_188583_())
                    .m_82490_(spread * 0.25);
            // Speed is reach × 0.09 times 0.7 to 1.3. For reach 7 that is 0.63 on average, between
            // about 0.44 and 0.82 blocks per tick.
            Vec3 v = f.m_82549_(jitter).m_82541_().m_82490_(reach * 0.09
                    * (0.7 + f_19796_.m_188500_() * 0.6));
            // Every third particle uses the other type.
            ParticleOptions type = i % 3 == 0 ? ParticleTypes.f_123796_ : ParticleTypes.f_175821_;
            level.m_8767_(type, from.f_82479_, from.f_82480_, from.f_82481_,
                    0, v.f_82479_, v.f_82480_, v.f_82481_, 1.0);
        }
    }

    private void snowBurst(ServerLevel level, Vec3 at, double size) {
        level.m_8767_(ParticleTypes.f_175821_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (24 * size), size * 0.6, 0.3 * size, size * 0.6, 0.08);
        level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (14 * size), size * 0.5, 0.25 * size, size * 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (6 * size), size * 0.4, 0.1, size * 0.4, 0.06);
        groundCrack(level, at, size * 0.5);
    }

    // ===== shared helpers =====

    /** Damage of a signature move: a share of his attack damage. */
    private float damage(float share) {
        // Scales his current attack attribute, so buffs to it carry into projectile and signature
        // damage.
        return (float) m_21133_(Attributes.f_22281_) * share;
    }

    private double gapTo(LivingEntity target) {
        // Centre distance minus the two half widths. For example, 5 blocks between a 1.8-wide boss
        // and a 0.6-wide foe gives a gap of 3.8.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** Standing ground near the given point, searched from above it downward, or null. */
    @Nullable
    private Vec3 groundAt(Vec3 base) {
        // Scans from 3 blocks above to 12 below a point whose height is the higher of base's and
        // his own. It returns the first position whose block below fails the m_83281_ test on its
        // m_60812_ shape while its own block passes it, or null if none in the 16 steps does.
        BlockPos center = BlockPos.m_274561_(
                base.f_82479_, Math.max(base.f_82480_, m_20186_()), base.f_82481_);
        for (int dy = 3; dy >= -12; dy--) {
            BlockPos at = center.m_6630_(dy);
            BlockState under = m_9236_().m_8055_(at.m_7495_());
            if (!under.m_60812_(m_9236_(), at.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(at).m_60812_(m_9236_(), at).m_83281_()) {
                // Keeps the caller's exact x and z and takes only the found block's height.
                return new Vec3(base.f_82479_, at.m_123342_(), base.f_82481_);
            }
        }
        return null;
    }

    @Override
    protected boolean hurtFoe(LivingEntity foe, float damage, Vec3 trailing,
                              double push, double lift) {
        // drop hurt immunity left by his own earlier hit so rapid blows land
        if (foe.f_19802_ > 10 && foe.m_21225_() != null
                && foe.m_21225_().m_7639_() == this) {
            foe.f_19802_ = 0;
        }
        boolean hit = super.hurtFoe(foe, damage, trailing, push, lift);
        if (hit && m_9236_() instanceof ServerLevel level) {
            // A chilling blow applies chill instead of the red sparks.
            if (chillOnHit > 0) {
                ApramanaBatChill.chill(this, foe, chillOnHit);
            } else {
                level.m_8767_(RED_SPARK, foe.m_20185_(), foe.m_20227_(0.6), foe.m_20189_(),
                        6, 0.25, 0.3, 0.25, 0.0);
            }
        }
        return hit;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == GUARD;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A blow counts against the guard only while GUARD runs on the server, for sources outside
        // the excluded tag and damage type, and when it has an entity cause.
        boolean hard = getAction() == GUARD && !m_9236_().f_46443_
                && !source.m_269533_(DamageTypeTags.f_268738_)
                && !source.m_276093_(DamageTypes.f_268612_)
                && (source.m_7639_() != null || source.m_7640_() != null);
        boolean landed = super.m_6469_(source, amount);
        // GUARD is checked again after super.m_6469_ has handled the blow. The counter starts only
        // if the guard is still the current stage.
        if (hard && getAction() == GUARD && m_9236_() instanceof ServerLevel level) {
            // a blow against the guard triggers his counter
            Vec3 burst = m_20182_().m_82520_(0, 2.0, 0);
            level.m_8767_(GOLD_SPARK, burst.f_82479_, burst.f_82480_, burst.f_82481_,
                    24, 0.6, 0.7, 0.6, 0.0);
            level.m_8767_(ParticleTypes.f_123797_, burst.f_82479_, burst.f_82480_, burst.f_82481_,
                    12, 0.5, 0.6, 0.5, 0.3);
            DivineLightEntity.star(level, burst, facing(), 1.8, 0xFFC23D, 6);
            m_5496_(SoundEvents.f_11668_, 1.0f, 1.5f);
            m_5496_(SoundEvents.f_11699_, 1.2f, 0.7f);
            // Retargets onto the blow's causing entity, but only when it is a living foe.
            if (source.m_7639_() instanceof LivingEntity foe && isFoe(foe)) {
                m_6710_(foe);
            }
            start(COUNTER_RAISE, LENGTH[COUNTER_RAISE]);
        }
        return landed;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Both meters take the full amount. A blow of at least the configured threshold, or a
        // poise total of 50, asks for a stagger.
        poise += amount;
        pressure += amount;
        if (amount >= ApramanaBatConfig.staggerBlow() || poise >= 50.0f) {
            // Airborne and guard stages cannot be staggered. The blow still counts toward poise
            // and pressure.
            if (canStagger(getAction())) {
                poise = 0;
                // Clearing the chain counters means their landing stages will not start another
                // stomp or dive later. m_20242_(false) undoes the dive's earlier true.
                stompsLeft = 0;
                divesLeft = 0;
                m_20242_(false);
                m_5496_(SoundEvents.f_11733_, 2.0f, 0.4f);
                start(STAGGER, LENGTH[STAGGER]);
            }
        }
    }

    /**
     * Idle (0) and ground-bound stages are staggerable. Rising, hanging, diving, leaping,
     * spinning-up and GUARD stages fall to default.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, STOMP_LAND, DIVE_CRASH, CUTTER_LAND, GUST_RAISE, GUST_LAND,
                    BREATH_SLAM, BREATH_MIST, BREATH_END, GUARD_END, COUNTER_RAISE, COUNTER_STRIKE,
                    SWIPE, SPIN_TURN, SPIN -> true;
            default -> false;
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Gathers wind entities within 64 blocks and ice shards in that box stretched 32 more up
        // and down, matching each by ownedBy this boss.
        AABB region = m_20191_().m_82400_(64.0);
        for (ApramanaBatWindEntity wind : level.m_6443_(ApramanaBatWindEntity.class, region,
                w -> w.ownedBy(this))) {
            wind.m_146870_();
        }
        for (ApramanaBatIceEntity shard : level.m_6443_(ApramanaBatIceEntity.class, region.m_82377_(0, 32, 0),
                i -> i.ownedBy(this))) {
            shard.shatter(level);
        }
    }

    // ===== persistence =====

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only opened is saved here, so per-move state such as counters and aim starts afresh on
        // load.
        tag.m_128379_("Opened", opened);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.opened = tag.m_128471_("Opened");
    }

    // ===== sounds =====

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11731_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // Hits landing on the guard use a different hurt sound.
        return getAction() == GUARD ? SoundEvents.f_11668_ : SoundEvents.f_11733_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11732_;
    }

    @Override
    public float m_6100_() {
        // Pitch varies between 0.45 and 0.55.
        return 0.45f + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    protected float m_6121_() {
        return 1.6f;
    }

    @Override
    public int m_8100_() {
        return 200;
    }
}
