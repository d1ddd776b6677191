/*
 * Runs one boss of a pair as a server-side state machine over numbered actions. chooseMove picks
 * an action by distance, weighted chance and combos with the hidden partner; whileActing runs it
 * tick by tick; finishAction chains the next action, rests or vanishes when its LENGTH runs out.
 * Boolean combo flags are set when a chain starts and read when each move ends, and resetCombos
 * clears them before a new chain. The partner drives it through callIn, assist, countBeamsDone and
 * struckByPartner, while partnerFell leaves it alone, which also counts as blind and slows the
 * paced moves. On the client only visibility, ghostliness and the drawnTips sparks are computed.
 */
package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.entity.DivineLightEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Misty, the second of the paired Cloudy Mist bosses. Fights with fire-laced swings and slams,
 * and combines moves with its partner while the partner is hidden.
 */
public class CloudyMistMistyEntity extends CloudyMistPairEntity {
    public static final float WIDTH = 1.8F;
    /**
     * HEIGHT also caps the dive hover, which keeps HEIGHT plus 0.4 of open space below the ceiling
     * found above the landing spot.
     */
    public static final float HEIGHT = 3.0F;

    /**
     * Action ids index LENGTH. Action 0 counts as idle for startMove and the other starters, and
     * 1, 3 and 4 are used by number only.
     */
    public static final int DIVE = 2;
    public static final int SWINGS = 5;
    public static final int THRUST_SPIN = 6;
    public static final int OVERHEAD = 7;
    public static final int LEAP_CROUCH = 8;
    public static final int LEAP_AIR = 9;
    public static final int LEAP_LAND = 10;
    public static final int SWEEP_SMASH = 11;
    public static final int FISTS = 12;
    public static final int SMOKE = 13;
    public static final int RUSH_SLAM = 14;
    public static final int BLINDED = 15;
    public static final int RETALIATE = 16;
    public static final int GRIEF = 17;

    /**
     * Sizes LENGTH, so any new action id must stay below it.
     */
    public static final int ACTION_COUNT = 18;

    /**
     * Duration in ticks of each action, passed to start. Entry 0 stays 0, and entry 4 is far
     * longer than any other, so that action ends through getLost or a new start rather than by
     * running out.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[1] = 56;
        LENGTH[DIVE] = 38;
        LENGTH[3] = 16;
        LENGTH[4] = 100000;
        LENGTH[SWINGS] = 40;
        LENGTH[THRUST_SPIN] = 74;
        LENGTH[OVERHEAD] = 60;
        LENGTH[LEAP_CROUCH] = 12;
        LENGTH[LEAP_AIR] = 16;
        LENGTH[LEAP_LAND] = 20;
        LENGTH[SWEEP_SMASH] = 112;
        LENGTH[FISTS] = 62;
        LENGTH[SMOKE] = 34;
        LENGTH[RUSH_SLAM] = 46;
        LENGTH[BLINDED] = 80;
        LENGTH[RETALIATE] = 34;
        LENGTH[GRIEF] = 64;
    }

    /** The regular grounded moves. */
    public static final int[] MOVES = {
        SWINGS, THRUST_SPIN, OVERHEAD, LEAP_CROUCH, SWEEP_SMASH, FISTS
    };

    /** Ticks at which the two swings land, and their reach. */
    public static final int[] SWING_HITS = {12, 26};
    public static final double SWING_REACH = 4.6;

    /** Thrust window and its step per tick, then the ticks and reach of the spin hits. */
    public static final int THRUST_FROM = 10;
    public static final int THRUST_TO = 20;
    /**
     * Step handed to stepForward on each thrust tick from 10 to 19, ten steps in all.
     */
    public static final double THRUST_SPEED = 0.62;
    /**
     * Each spin hit also plays a sound six ticks before it lands.
     */
    public static final int[] SPIN_HITS = {28, 40, 52};
    public static final double SPIN_REACH = 4.2;

    /** Tick of the overhead slam and the number of blasts primed around it. */
    public static final int OVERHEAD_SLAM = 22;
    /**
     * The fan runs from -66 to +66 degrees in 22-degree steps, one blast per step, so seven steps
     * cover it.
     */
    public static final int BLASTS = 7;

    /** Ticks of the five sweep and smash strikes. */
    public static final int[] SMASH_HITS = {14, 30, 42, 60, 76};

    /** Ticks of the two punches. */
    public static final int[] PUNCH_HITS = {10, 20};

    /** Fists: flame drawn on the back, slam spot marked, slam landing. */
    public static final int FISTS_DRAW = 26;
    public static final int FISTS_AIM = 30;
    /**
     * Aiming at 30 and landing at 40 leaves the marked ring on the ground for ten ticks before the
     * slam.
     */
    public static final int FISTS_SLAM = 40;

    /** Tick at which a calling fists move hands over to the partner's beams. */
    public static final int CALL_AT = 28;

    /** Smoke burst tick, its radius, and how long the slow and blindness last. */
    public static final int SMOKE_BURST = 14;
    public static final double SMOKE_RADIUS = 4.5;
    /**
     * In ticks, used for both effects smoke applies; the first is given amplifier 3.
     */
    public static final int SMOKE_STUN = 28;

    /** Rush window and the slam tick after it. */
    public static final int RUSH_FROM = 6;
    public static final int RUSH_TO = 22;
    /**
     * The rush steps only while the target is more than 2.6 away, and the slam lands six ticks
     * after the window closes.
     */
    public static final int RUSH_HIT = 28;

    /** Dive: hover until DIVE_GHOST, then fall until DIVE_IMPACT. */
    public static final int DIVE_GHOST = 10;
    /**
     * The fall arc is planned for DIVE_IMPACT minus DIVE_GHOST, ten ticks.
     */
    public static final int DIVE_IMPACT = 20;

    /** Retaliation: the blink behind the partner, and the club hit. */
    public static final int BLINK = 6;
    /**
     * isUntouchableAction holds while a retaliation's stageTime is below this.
     */
    public static final int CLUB = 16;

    /** How long to lurk while awaiting the count before coming out anyway. */
    public static final int COUNT_PATIENCE = 90;

    public static final int FIRE = 0xFF8A2A;

    // damage multipliers
    private static final float SWING = 0.85f;
    private static final float OVERHEAD_HIT = 1.3f;
    private static final float LEAP_HIT = 1.2f;
    /**
     * One entry per SMASH_HITS tick; the two arrays must keep the same length.
     */
    private static final float[] SMASH = {0.85f, 0.85f, 0.7f, 1.0f, 1.1f};
    private static final float WAVE = 0.6f;
    private static final float THRUST = 0.9f;
    private static final float SPIN = 0.7f;
    private static final float PUNCH = 0.6f;
    private static final float FIST_SLAM = 1.1f;
    private static final float SMOKE_HIT = 0.25f;
    private static final float RUSH = 1.2f;
    private static final float DIVE_HIT = 1.2f;
    private static final float CLUB_HIT = 1.2f;
    private static final int BURN = 3;

    // combo flags
    private boolean counting;
    /**
     * Set while hidden and waiting for countBeamsDone; getLost clears it, whether the beams
     * finished or COUNT_PATIENCE ran out.
     */
    private boolean awaitingCount;
    /**
     * Makes SWINGS end, or FISTS break off at CALL_AT, through callForBeams.
     */
    private boolean calling;
    /**
     * Makes OVERHEAD cut short and go into SMOKE without priming blasts.
     */
    private boolean smokeAfter;
    /**
     * Keeps OVERHEAD from priming its fan of blasts.
     */
    private boolean plainSlam;
    /**
     * True while a doubles combo with the partner is running; endDoubles clears it and tells the
     * partner once.
     */
    private boolean inDoubles;
    /**
     * After the doubles move ends, vanish instead of resting. resetCombos leaves it alone, so
     * callers clear it themselves.
     */
    private boolean doublesLeave;
    /**
     * Consumed by the next chooseMove, which starts counting if the partner is then hiding and
     * ready.
     */
    private boolean countNext;
    /**
     * Set by struckByPartner and consumed in the server tick once canRetaliate allows the current
     * action to be interrupted.
     */
    private boolean pendingRetaliation;
    /**
     * Set to 600 when a retaliation starts; struckByPartner queues no new one until it reaches
     * zero.
     */
    private int infightCooldown;
    /**
     * Starts at 300, so the fire chain cannot be picked until tickCooldowns has counted it down.
     */
    private int fireChainCooldown = 300;

    /**
     * Landing point of a dive, set by dive and possibly moved by assist 12; the dive tick rings it
     * and arcs onto it.
     */
    private Vec3 diveTo = Vec3.f_82478_;
    /** Where the fists slam lands, fixed when it is aimed. */
    private Vec3 slamAt = Vec3.f_82478_;
    /**
     * Counts paced ticks while blind. It is never reset, so the stalled tick in each four carries
     * its phase from one move to the next.
     */
    private int pace;

    /** Points that spark on the client for a few ticks after drawnAt. */
    public final Vec3[] drawnTips = new Vec3[2];
    /**
     * Starts far in the past so the client spark check, which needs fewer than three ticks since
     * drawnAt, fails until drawnAt is set.
     */
    public int drawnAt = -100;

    public CloudyMistMistyEntity(EntityType<? extends CloudyMistMistyEntity> type, Level level) {
        // The partner-pair base is given the red bar colour for this boss.
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.2f);
        this.f_21364_ = 150;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 353.0D)
            .m_22268_(Attributes.f_22281_, 19.0D)
            .m_22268_(Attributes.f_22284_, 9.0D)
            .m_22268_(Attributes.f_22285_, 2.0D)
            .m_22268_(Attributes.f_22278_, 1.0D)
            .m_22268_(Attributes.f_22277_, 64.0D)
            .m_22268_(Attributes.f_22279_, 0.27D);
    }

    @Override protected double configuredHealth() { return CloudyMistConfig.mistyHealth(); }
    @Override protected double configuredDamage() { return CloudyMistConfig.mistyDamage(); }
    @Override protected double keepDistance() { return 3.0; }
    /**
     * Both speeds drop while alone, the same state that makes it blind.
     */
    @Override protected double runSpeed() { return isAlone() ? 1.15 : 1.35; }
    @Override protected double walkSpeed() { return isAlone() ? 0.85 : 1.0; }

    /**
     * Null when the partner is absent or is not a CloudyMistEntity.
     */
    @Nullable
    public CloudyMistEntity cloudy() {
        return partner() instanceof CloudyMistEntity c ? c : null;
    }

    /**
     * Blindness is the alone state, set by partnerFell, so every isBlind branch applies only after
     * the partner has fallen.
     */
    public boolean isBlind() {
        return isAlone();
    }

    /**
     * The intro action is 56 ticks long, speaks at tick 30 and vanishes when it ends;
     * canBeStruckByPartner excludes it.
     */
    void beginIntro() {
        start(1, LENGTH[1]);
    }

    /**
     * Mode 1 brings it out blinded: from hiding it first moves four to six blocks from the target
     * on its own side, and on stage it interrupts anything except GRIEF and RETALIATE. Other modes
     * only work from hiding; on stage they return isOnStage and change nothing. Every mode that
     * acts clears the combos and backToHiding first.
     */
    @Override
    public boolean callIn(int how) {
        if (!this.m_6084_() || f_20919_ > 0) return false;
        LivingEntity target = m_5448_();
        if (how == 1) {
            if (!(isHidden() || getAction() == 3)) {
                if (getAction() == GRIEF || getAction() == RETALIATE) return false;
            } else if (target != null) {
                // come out a few blocks from the target, on this side of it
                Vec3 away = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
                // Directly above the target the offset has no length, so a random flat direction
                // is used; if no standing spot is found it comes out where it is.
                Vec3 spot = standingSpotNear(target.m_20182_(),
                    away.m_82556_() < 0.001 ? randomFlat() : away.m_82541_(), 4.0, 6.0);
                if (spot != null) m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            }
            comeOut();
            m_20242_(false);
            resetCombos();
            backToHiding = false;
            start(BLINDED, LENGTH[BLINDED]);
            beginTurn();
            return true;
        }
        // From here on the mode only applies when hidden or in action 3.
        if (!(isHidden() || getAction() == 3)) return isOnStage();
        resetCombos();
        backToHiding = false;
        switch (how) {
            // Mode 0 dives with a line and begins a turn, 2 rushes, 3 dives silently into a
            // doubles move and leaves afterward, and 5 dives with a line and flips a coin for
            // countNext.
            case 0 -> { dive("message.wukong.misty_cloud.you_go"); beginTurn(); }
            case 2 -> rush();
            case 3 -> { dive(null); inDoubles = true; doublesLeave = true; }
            case 5 -> {
                dive("message.wukong.misty_cloud.you_go");
                countNext = f_19796_.m_188499_();
            }
            // Any other mode dives silently and begins a turn only while turnStartHealth still
            // holds Float.MAX_VALUE.
            default -> { dive(null); if (turnStartHealth == Float.MAX_VALUE) beginTurn(); }
        }
        return true;
    }

    /**
     * Only acts while hidden. Mode 12 dives past the target, mode 13 comes out beside it for a
     * plain overhead slam, and any other mode returns false. Both set backToHiding, so
     * finishAction sends it back into hiding afterward.
     */
    @Override
    public boolean assist(int how) {
        if (!this.m_6084_() || f_20919_ > 0 || !isHidden()) return false;
        LivingEntity target = m_5448_();
        CloudyMistEntity cloudy = cloudy();
        if (how == 12) {
            // dive onto the far side of the target, seen from the partner
            dive("message.wukong.misty_cloud.overturn");
            if (cloudy != null && target != null) {
                // Direction from the partner through the target; the dive lands 1.8 beyond the
                // target along it. With the partner at x 0 and the target at x 5, the spot is near
                // x 6.8.
                Vec3 beyond = new Vec3(
                    target.m_20185_() - cloudy.m_20185_(), 0, target.m_20189_() - cloudy.m_20189_());
                if (beyond.m_82556_() > 0.001) {
                    Vec3 spot = groundAt(target.m_20182_().m_82549_(beyond.m_82541_().m_82490_(1.8)),
                        target.m_20186_());
                    // If the spot fails the m_45756_ check, diveTo stays where dive put it, over
                    // the target. Only x and z move, so the hover height dive chose is kept.
                    if (spot != null && m_9236_().m_45756_(this, m_6095_().m_20585_(spot.f_82479_, spot.f_82480_, spot.f_82481_))) {
                        diveTo = spot;
                        m_6021_(spot.f_82479_, m_20186_(), spot.f_82481_);
                        faceFoe(target);
                    }
                }
            }
            backToHiding = true;
            return true;
        }
        if (how == 13) {
            placeFacingFoe(target, cloudy, 3.0, 4.0);
            resetCombos();
            plainSlam = true;
            startFromHiding(OVERHEAD, LENGTH[OVERHEAD]);
            say(f_19796_.m_188499_() ? "message.wukong.misty_cloud.cudgel" : "message.wukong.misty_cloud.smash_head");
            m_5496_(SoundEvents.f_12052_, 1.4F, 0.7F);
            backToHiding = true;
            return true;
        }
        return false;
    }

    /**
     * Stands between near and far blocks from the target on the side away from the partner. A
     * random direction is used with no partner or a zero offset, it faces the target even if no
     * spot is found, and it does nothing with no target.
     */
    private void placeFacingFoe(@Nullable LivingEntity target, @Nullable CloudyMistEntity cloudy,
                                double near, double far) {
        if (target == null) return;
        Vec3 away = cloudy == null ? randomFlat()
            : new Vec3(target.m_20185_() - cloudy.m_20185_(), 0, target.m_20189_() - cloudy.m_20189_());
        if (away.m_82556_() < 0.001) away = randomFlat();
        Vec3 spot = standingSpotNear(target.m_20182_(), away.m_82541_(), near, far);
        if (spot != null) m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        faceFoe(target);
    }

    /** Reappears above the target and starts the dive onto it. */
    private void dive(@Nullable String line) {
        LivingEntity target = m_5448_();
        // Lands on the ground under the target, or under itself when there is no target.
        diveTo = target == null ? groundOr(m_20182_()) : groundOr(target.m_20182_());
        // hover no higher than the open space above the landing spot allows
        Vec3 ceiling = openTowards(diveTo.m_82520_(0, 0.6, 0), diveTo.m_82520_(0, 10.0, 0));
        // Hover height is the open gap minus HEIGHT and 0.4, clamped to 0..6. A 10-block gap gives
        // 6.6, clamped to 6; a 4-block gap gives 0.6.
        double up = Mth.m_14008_(ceiling.f_82480_ - diveTo.f_82480_ - HEIGHT - 0.4, 0, 6.0);
        m_6021_(diveTo.f_82479_, diveTo.f_82480_ + up, diveTo.f_82481_);
        faceFoe(target);
        // The action starts before the hover flags and velocity are set, and the spoken line and
        // sound follow.
        startFromHiding(DIVE, LENGTH[DIVE]);
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        if (line != null) say(line);
        m_5496_(SoundEvents.f_12054_, 1.4F, 0.6F);
    }

    /** Appears some way from the target and rushes at it. */
    private void rush() {
        // Starts seven to nine blocks out on the far side from the partner, leaving room for the
        // rush window.
        LivingEntity target = m_5448_();
        placeFacingFoe(target, cloudy(), 7.0, 9.0);
        plainSlam = true;
        startFromHiding(RUSH_SLAM, LENGTH[RUSH_SLAM]);
        say("message.wukong.misty_cloud.nonsense");
        m_5496_(SoundEvents.f_12052_, 1.4F, 0.7F);
    }

    /** Comes out beside the target for the counted overhead slam. */
    private void getLost() {
        // awaitingCount is cleared first, so the patience timeout and countBeamsDone cannot both
        // bring it out. counting stays set so the slam speaks its line, and plainSlam is cleared
        // so the blasts are primed.
        awaitingCount = false;
        placeFacingFoe(m_5448_(), cloudy(), 3.0, 4.0);
        counting = true;
        plainSlam = false;
        startFromHiding(OVERHEAD, LENGTH[OVERHEAD]);
        m_5496_(SoundEvents.f_12052_, 1.4F, 0.7F);
    }

    /** Clears every pending combo flag. */
    private void resetCombos() {
        counting = false;
        awaitingCount = false;
        calling = false;
        smokeAfter = false;
        plainSlam = false;
        countNext = false;
        endDoubles();
    }

    private void endDoubles() {
        // The guard makes doublesComboDone reach the partner once per doubles combo.
        if (!inDoubles) return;
        inDoubles = false;
        CloudyMistEntity cloudy = cloudy();
        if (cloudy != null) cloudy.doublesComboDone();
    }

    @Override
    protected void partnerFell(CloudyMistPairEntity fallen) {
        setAlone(true);
        resetCombos();
        doublesLeave = false;
        backToHiding = false;
        pendingRetaliation = false;
        LivingEntity target = m_5448_();
        if (isHidden() || getAction() == 3) {
            if (target != null) {
                Vec3 away = new Vec3(m_20185_() - target.m_20185_(), 0, m_20189_() - target.m_20189_());
                Vec3 spot = standingSpotNear(target.m_20182_(),
                    away.m_82556_() < 0.001 ? randomFlat() : away.m_82541_(), 5.0, 7.0);
                if (spot != null) m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
            }
            comeOut();
        }
        m_20242_(false);
        faceFoe(target);
        start(GRIEF, LENGTH[GRIEF]);
    }

    @Override protected String lastWordsKey() { return "message.wukong.misty_cloud.coming_brother"; }
    @Override protected String victoryKey() { return "message.wukong.misty_cloud.reward"; }

    // ---------------------------------------------------------------- brother rules

    public boolean canBeStruckByPartner() {
        int a = getAction();
        return this.m_6084_() && f_20919_ == 0 && isOnStage()
            && !isUntouchableAction(a) && a != RETALIATE && a != GRIEF
            && a != 1;
    }

    /** Takes a blow from the partner and, if allowed, queues a retaliation. */
    void struckByPartner(CloudyMistEntity cloudy, float damage) {
        if (!canBeStruckByPartner()) return;
        if (this.m_6469_(cloudy.blowSource(), damage) && this.m_6084_()) {
            if (infightCooldown == 0 && !isAlone()) pendingRetaliation = true;
        }
    }

    /** Called when the partner's counted beams are done: come out for the slam. */
    void countBeamsDone() {
        // Ignored unless it is waiting, hidden or in action 3, and passes the same check, so a
        // late call after the patience timeout does nothing.
        if (!awaitingCount || !(isHidden() || getAction() == 3) || !this.m_6084_()) return;
        getLost();
    }

    public boolean awaitingCount() { return awaitingCount; }

    public boolean inDoubles() { return inDoubles; }

    // ---------------------------------------------------------------- AI

    @Override
    protected void tickCooldowns() {
        // Both extra cooldowns stop at zero.
        super.tickCooldowns();
        infightCooldown = Math.max(0, infightCooldown - 1);
        fireChainCooldown = Math.max(0, fireChainCooldown - 1);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        CloudyMistEntity cloudy = cloudy();
        boolean together = cloudy != null && !isAlone();
        double gap = gapTo(target);
        // Combos need the partner both hidden and ready.
        boolean hiding = together && cloudy.isHidden() && cloudy.isReady();

        // countNext is consumed even when the partner is not hiding, so it never carries past one
        // choice.
        if (countNext) {
            countNext = false;
            if (hiding) return startCounting();
        }

        if (hiding && cloudy.pairStarted()) {
            // Once the partner accepts assist 15, doublesLeave is cleared so it stays out
            // afterward. Within 3.5 blocks it picks SWEEP_SMASH or THRUST_SPIN on a coin flip;
            // farther out it always thrusts.
            if (cloudy.doublesReady() && cloudy.assist(15)) {
                inDoubles = true;
                doublesLeave = false;
                return startMove(gap < 3.5 && f_19796_.m_188499_() ? SWEEP_SMASH : THRUST_SPIN);
            }
            if (turnOver()) return endTurn(cloudy);
        }

        // combos with the hidden partner: counting, calling for beams, or the fire chain
        if (hiding && comboCooldown == 0 && f_19796_.m_188503_(3) == 0) {
            List<int[]> tide = new ArrayList<>();
            add(tide, 0, gap < 4.2 ? 3 : 0);
            add(tide, 1, gap < 4.0 ? 3 : 0);
            add(tide, 2, gap < 4.5 && fireChainCooldown == 0 ? 3 : 0);
            int pick = pick(tide, false);
            if (pick >= 0) {
                // The shared cooldown is set before the chain starts.
                comboCooldown = 320;
                return switch (pick) {
                    case 0 -> startCounting();
                    case 1 -> startCall(f_19796_.m_188499_());
                    default -> startFireChain();
                };
            }
        }

        // A one-in-four chance of one of four lines, picked evenly.
        if (f_19796_.m_188503_(4) == 0) {
            String[] barks = {
                "message.wukong.misty_cloud.lazy_monkey", "message.wukong.misty_cloud.dream_on",
                "message.wukong.misty_cloud.stink_here", "message.wukong.misty_cloud.enough"};
            chatter(barks[f_19796_.m_188503_(barks.length)], 360);
        }

        return regularMove(gap);
    }

    /**
     * Vanishes and hands the turn to the partner; if the partner refuses callIn 0 it rests ten
     * ticks. It returns true either way, so chooseMove treats the turn as used.
     */
    private boolean endTurn(CloudyMistEntity cloudy) {
        vanish();
        if (!cloudy.callIn(0)) rest(10);
        return true;
    }

    /**
     * Bands by gap: below 3.8 close moves, up to 10 leaps, thrusts and overheads, up to 14 leaps
     * only, and beyond that nothing, which returns false. At a gap of 2.5 the weights total 11, or
     * 8 if SWINGS was the last move.
     */
    private boolean regularMove(double gap) {
        List<int[]> tide = new ArrayList<>();
        if (gap < 3.8) {
            add(tide, SWINGS, 3);
            add(tide, FISTS, gap < 3.0 ? 3 : 1);
            add(tide, SWEEP_SMASH, 2);
            add(tide, OVERHEAD, 2);
            add(tide, THRUST_SPIN, 1);
        } else if (gap < 10.0) {
            add(tide, LEAP_CROUCH, 3);
            add(tide, THRUST_SPIN, gap < 8.0 ? 3 : 0);
            add(tide, OVERHEAD, gap < 5.5 ? 2 : 0);
        } else {
            add(tide, LEAP_CROUCH, gap < 14.0 ? 2 : 0);
        }
        int pick = pick(tide, true);
        return pick >= 0 && startMove(pick);
    }

    private static void add(List<int[]> tide, int move, int weight) {
        tide.add(new int[]{move, weight});
    }

    /** Weighted random pick of {move, weight} pairs, optionally skipping the last move; -1 if none is left. */
    private int pick(List<int[]> tide, boolean dodgeLast) {
        if (dodgeLast) tide.removeIf(t -> t[0] == lastMove);
        tide.removeIf(t -> t[1] <= 0);
        int total = 0;
        for (int[] t : tide) total += t[1];
        if (total == 0) return -1;
        int r = f_19796_.m_188503_(total);
        for (int[] t : tide) {
            r -= t[1];
            if (r < 0) return t[0];
        }
        return -1;
    }

    /**
     * Only starts from idle on the server. It records lastMove so the next regularMove pick skips
     * it, and faces the target before starting.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        lastMove = move;
        faceFoe(m_5448_());
        start(move, LENGTH[move]);
        return true;
    }

    /**
     * Each starter refuses unless idle, clears all combos, then sets its own flag; reversing the
     * last two steps would wipe the flag.
     */
    public boolean startCounting() {
        if (getAction() != 0) return false;
        resetCombos();
        counting = true;
        return startMove(SWINGS);
    }

    public boolean startCall(boolean fists) {
        if (getAction() != 0) return false;
        resetCombos();
        calling = true;
        return startMove(fists ? FISTS : SWINGS);
    }

    /**
     * The long fire chain cooldown is set here, on top of the shared comboCooldown set by
     * chooseMove.
     */
    public boolean startFireChain() {
        if (getAction() != 0) return false;
        resetCombos();
        smokeAfter = true;
        fireChainCooldown = 1400;
        return startMove(OVERHEAD);
    }

    /**
     * Allowed from hiding or idle only.
     */
    public boolean startDive() {
        if (!(isHidden() || getAction() == 0)) return false;
        dive(null);
        return true;
    }

    /** Short rest after a move, longer while blind. */
    private void breather() {
        // While blind the rest starts at 22 ticks instead of 12.
        rest(isBlind() ? 22 + f_19796_.m_188503_(12) : 12 + f_19796_.m_188503_(12));
    }

    // ---------------------------------------------------------------- blindness

    /** Moves that run slower while blind. */
    private boolean paced(int a) {
        return switch (a) {
            case SWINGS, THRUST_SPIN, OVERHEAD, LEAP_CROUCH, SWEEP_SMASH, FISTS, LEAP_LAND -> true;
            default -> false;
        };
    }

    @Override
    public float actionAge(float partialTick) {
        float age = super.actionAge(partialTick);
        return isBlind() && paced(getAction()) ? age * 0.75f : age;
    }

    /** Keeps facing the target, or while blind only turns once at trackFrom. */
    private void track(@Nullable LivingEntity target, int action, int trackFrom) {
        if (!isBlind() || action == trackFrom) faceFoe(target);
    }

    // ---------------------------------------------------------------- actions

    @Override
    protected void whileActing(ServerLevel level, int a, @Nullable LivingEntity target, int t) {
        if (isBlind() && paced(a)) {
            // while blind, every fourth tick of a paced move is spent standing still
            if (pace++ % 4 == 3) {
                // stageTime is rolled back and actionTicks raised, so the stalled tick neither
                // advances the move nor shortens it.
                stageTime--;
                actionTicks++;
                still();
                return;
            }
        }
        switch (a) {
            case 1 -> {
                still();
                faceFoe(target);
                if (t == 30) {
                    say("message.wukong.misty_cloud.want_them_all");
                    m_5496_(SoundEvents.f_12363_, 1.6F, 0.9F);
                }
            }
            case DIVE -> dive(level, target, t);
            case 3 -> tickVanish(level, t);
            case 4 -> {
                tickLurk(t);
                // Fallback for a count that never arrives: after COUNT_PATIENCE ticks of lurking
                // it comes out for the slam anyway.
                if (awaitingCount && t >= COUNT_PATIENCE && isHidden()) getLost();
            }
            case SWINGS -> swings(level, target, t);
            case THRUST_SPIN -> thrustSpin(level, target, t);
            case OVERHEAD -> overhead(level, target, t);
            case LEAP_CROUCH -> {
                still();
                // While blind the crouch faces the target only on its first tick.
                track(target, t, 0);
                if (t == 6) m_5496_(SoundEvents.f_12356_, 1.6F, 0.7F);
            }
            case LEAP_AIR -> { followArc(t); trail(level); }
            case LEAP_LAND -> still();
            case SWEEP_SMASH -> sweepSmash(level, target, t);
            case FISTS -> fists(level, target, t);
            case SMOKE -> smoke(level, t);
            case RUSH_SLAM -> rushSlam(level, target, t);
            case BLINDED -> blinded(level, t);
            case RETALIATE -> retaliate(level, t);
            case GRIEF -> grief(level, target, t);
            default -> still();
        }
    }

    /**
     * Decides what follows a finished action. Chained starts here go through start directly and
     * bypass startMove's idle check.
     */
    @Override
    protected void finishAction(ServerLevel level, int a, @Nullable LivingEntity target) {
        switch (a) {
            case 1 -> vanish();
            case DIVE -> {
                m_20242_(false);
                // backToHiding comes from assist 12; an inDoubles dive goes straight into
                // SWEEP_SMASH and sets lastMove by hand, since startMove is skipped.
                if (backToHiding) { vanish(); break; }
                if (inDoubles) {
                    faceFoe(target);
                    lastMove = SWEEP_SMASH;
                    start(SWEEP_SMASH, LENGTH[SWEEP_SMASH]);
                    break;
                }
                breather();
            }
            case 3, 4 -> lurk();
            case SWINGS -> {
                if (counting) {
                    CloudyMistEntity cloudy = cloudy();
                    // If the partner accepts assist 10 it hides and awaits the count. Otherwise it
                    // finishes the count itself with OVERHEAD, still counting, so the slam speaks
                    // its line and primes the blasts.
                    if (cloudy != null && !isAlone() && cloudy.assist(10)) {
                        awaitingCount = true;
                        vanish();
                    } else {
                        faceFoe(target);
                        start(OVERHEAD, LENGTH[OVERHEAD]);
                    }
                } else if (calling) {
                    callForBeams();
                } else breather();
            }
            case THRUST_SPIN, SWEEP_SMASH -> {
                if (inDoubles) {
                    endDoubles();
                    // A doubles move begun by callIn mode 3 ends by speaking and vanishing instead
                    // of resting.
                    if (doublesLeave) {
                        doublesLeave = false;
                        say(f_19796_.m_188499_() ? "message.wukong.misty_cloud.just_a_look" : "message.wukong.misty_cloud.here_goes");
                        vanish();
                        break;
                    }
                }
                breather();
            }
            case OVERHEAD -> {
                // counting ends with the slam, and plainSlam is cleared only on the resting path.
                counting = false;
                if (smokeAfter) {
                    smokeAfter = false;
                    start(SMOKE, LENGTH[SMOKE]);
                } else if (backToHiding) vanish();
                else { plainSlam = false; breather(); }
            }
            case FISTS -> breather();
            case LEAP_CROUCH -> {
                // The landing is probed from one block up toward one block above landingNear's
                // point, then lowered again. The air arc runs LENGTH[LEAP_AIR] minus one ticks, so
                // the leap stops short at the first obstruction.
                Vec3 landing = landingNear(target, 1.6);
                start(LEAP_AIR, LENGTH[LEAP_AIR]);
                beginArc(openTowards(m_20182_().m_82520_(0, 1.0, 0), landing.m_82520_(0, 1.0, 0))
                        .m_82492_(0, 1.0, 0), 4.0, LENGTH[LEAP_AIR] - 1);
                dustBurst(level, m_20182_(), 1.6);
                m_5496_(SoundEvents.f_12363_, 1.4F, 1.0F);
            }
            case LEAP_AIR -> {
                // Snaps to the arc's last tick before the landing blast 1.4 ahead.
                followArc(arcTicks() - 1);
                m_20242_(false);
                Vec3 at = groundOr(bodyPoint(0, 0, 1.4));
                blastHit(at, 2.8, LEAP_HIT, 0.8, 0.45, BURN);
                fireBurst(level, at, 3.2);
                start(LEAP_LAND, LENGTH[LEAP_LAND]);
            }
            case SMOKE -> {
                CloudyMistEntity cloudy = cloudy();
                // The fire chain hands over to the partner's assist 11 only while the partner is
                // alive, hidden and ready; otherwise it just rests.
                if (cloudy != null && !isAlone() && cloudy.isHidden() && cloudy.isReady()
                        && cloudy.assist(11)) {
                    say("message.wukong.misty_cloud.light_it");
                    vanish();
                } else breather();
            }
            case RUSH_SLAM -> {
                plainSlam = false;
                breather();
            }
            case BLINDED -> rest(8);
            case GRIEF -> rest(8);
            case RETALIATE -> {
                // backToHiding here was merged in the server tick from doublesLeave, so a
                // retaliation that interrupted a leaving chain still hides afterward.
                if (backToHiding) vanish();
                else rest(12);
            }
            default -> breather();
        }
    }

    /**
     * Clears calling first, so a FISTS that already called at CALL_AT only rests when it finishes.
     * It vanishes only if the hidden partner accepts assist 14.
     */
    private void callForBeams() {
        calling = false;
        CloudyMistEntity cloudy = cloudy();
        if (cloudy != null && !isAlone() && cloudy.isHidden()
                && cloudy.assist(14)) {
            vanish();
        } else breather();
    }

    // ---------------------------------------------------------------- moves

    /** Hovers above the landing spot, then falls onto it in a fire burst. */
    private void dive(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < DIVE_GHOST) {
            hover();
            for (int i = 0; i < 4; i++) {
                double ang = f_19796_.m_188500_() * Math.PI * 2.0;
                level.m_8767_(ParticleTypes.f_123796_, diveTo.f_82479_ + Math.cos(ang) * 1.8,
                    diveTo.f_82480_ + 0.2, diveTo.f_82481_ + Math.sin(ang) * 1.8, 1, 0, 0.02, 0, 0);
            }
            if (t == 2) DivineLightEntity.ring(level, diveTo.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.6, FIRE, 0.18F, 18);
            if (t == DIVE_GHOST - 1) beginArc(diveTo, 0.4, DIVE_IMPACT - DIVE_GHOST);
        } else if (t < DIVE_IMPACT) {
            followArc(t - DIVE_GHOST);
            trail(level);
            if (t == DIVE_GHOST) m_5496_(SoundEvents.f_12363_, 1.6F, 0.8F);
        } else if (t == DIVE_IMPACT) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            Vec3 at = groundOr(m_20182_());
            blastHit(at, 2.6, DIVE_HIT, 0.8, 0.45, BURN);
            fireBurst(level, at, 3.0);
        } else still();
    }

    /** Two horizontal swings with fire arcs; counts them aloud when counting. */
    private void swings(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 2 && calling) say("message.wukong.misty_cloud.where_monkey");
        for (int i = 0; i < SWING_HITS.length; i++) {
            int f = SWING_HITS[i];
            if (t == f - 12 || (t > f - 12 && t < f - 2)) track(target, t, f - 12);
            if (t >= f - 3 && t < f) stepForward(0.14);
            else if (t == f) still();
            if (t == f) {
                swingHit(SWING_REACH, 80, SWING, 0.7, 0.1, BURN);
                // Alternates arc direction, so the two swings sweep opposite ways.
                fireArc(level, i % 2 == 0, SWING_REACH, 80, 1.5);
                if (counting) say(i == 0 ? "message.wukong.misty_cloud.one" : "message.wukong.misty_cloud.two");
            }
        }
        if (t > SWING_HITS[SWING_HITS.length - 1]) still();
    }

    /** A charging thrust, then three spinning sweeps all around. */
    private void thrustSpin(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < THRUST_FROM) {
            still();
            track(target, t, 0);
            if (t == 2) m_5496_(SoundEvents.f_12363_, 1.6F, 1.0F);
        } else if (t < THRUST_TO) {
            stepForward(THRUST_SPEED);
            Vec3 tip = bodyPoint(0, 1.3, 1.8);
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(tip, tip).m_82377_(1.6, 1.6, 1.6), this::isFoe)) {
                if (struck.add(e.m_20148_())) effectHit(e, THRUST, BURN, facing(), 0.9);
            }
            if (t % 2 == 0) {
                level.m_8767_(ParticleTypes.f_123744_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 6, 0.3, 0.3, 0.3, 0.03);
                dustBurst(level, m_20182_(), 0.4);
            }
            if (t == THRUST_FROM) m_5496_(SoundEvents.f_12357_, 1.6F, 0.8F);
        } else {
            still();
            for (int c : SPIN_HITS) {
                if (t == c - 6) m_5496_(SoundEvents.f_12317_, 1.4F, 0.5F);
                if (t == c) {
                    swingHit(SPIN_REACH, 180, SPIN, 0.6, 0.1, BURN);
                    Vec3 at = m_20182_().m_82520_(0, 1.3, 0);
                    DivineLightEntity.ring(level, at, new Vec3(0, 1, 0), 3.57, FIRE, 0.45F, 8);
                    for (int i = 0; i < 16; i++) {
                        // Sixteen evenly spaced sparks at 0.8 of the spin reach.
                        double ang = i * (float) (Math.PI * 2) / 16.0;
                        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_ + Math.cos(ang) * SPIN_REACH * 0.8,
                            at.f_82480_, at.f_82481_ + Math.sin(ang) * SPIN_REACH * 0.8, 2, 0.1, 0.1, 0.1, 0.02);
                    }
                    m_5496_(SoundEvents.f_11874_, 1.2F, 0.7F);
                    m_5496_(SoundEvents.f_12317_, 1.8F, 0.5F);
                }
            }
        }
    }

    /**
     * Overhead slam. Unless it is a plain slam or leads into the smoke, it also primes a fan of
     * blasts ahead and one under a nearby target.
     */
    private void overhead(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 18) track(target, t, 0);
        if (t == 4) m_5496_(SoundEvents.f_12363_, 2.0F, 0.75F);
        if (t == 18 && counting) say("message.wukong.misty_cloud.get_lost");
        if (smokeAfter && t >= 28) actionTicks = 1; // cut short to go straight into the smoke
        if (t == OVERHEAD_SLAM) {
            Vec3 at = groundOr(bodyPoint(0, 0, 4.2));
            blastHit(at, 2.2, OVERHEAD_HIT, 0.6, 0.35, BURN);
            fireBurst(level, at, 2.6);
            if (plainSlam || smokeAfter) return;
            Vec3 facing = facing();
            // Heading angle of the facing in the x-z plane, from which the fan is laid out.
            double base = Math.atan2(facing.f_82481_, facing.f_82479_);
            for (int i = 0; i < BLASTS; i++) {
                double ang = base + Math.toRadians(-66 + 22 * i + (f_19796_.m_188500_() - 0.5) * 10);
                // Blasts fall on three rings at 2.4, 4.3 and 6.2 blocks plus up to 0.6, cycling
                // with i. The last argument grows from 12 in steps of 3 up to 30.
                double d = 2.4 + (i % 3) * 1.9 + f_19796_.m_188500_() * 0.6;
                Vec3 col = groundOr(at.m_82520_(Math.cos(ang) * d, 0, Math.sin(ang) * d));
                CloudyMistBlastEntity.prime(level, this, col.m_82520_(0, 0.02, 0), 1.4F,
                    12 + i * 3);
            }
            // An extra blast is primed under a target within 10 blocks.
            if (target != null && target.m_20270_(this) < 10)
                CloudyMistBlastEntity.prime(level, this, groundOr(target.m_20182_()).m_82520_(0, 0.02, 0), 1.4F, 16);
        }
    }

    /** Five strikes mixing overhead smashes and sweeps; every strike after the first sends a fire wave. */
    private void sweepSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        boolean stepping = false;
        for (int i = 0; i < SMASH_HITS.length; i++) {
            int f = SMASH_HITS[i];
            if (t >= f - 12 && t < f - 2) track(target, t, f - 12);
            if (t >= f - 3 && t < f) stepping = true;
            if (t == f) {
                // Strikes 0, 3 and 4 are slams, and the last bursts larger; strikes 1 and 2 are
                // sweeps whose arcs alternate direction.
                boolean slam = i == 0 || i >= 3;
                if (slam) {
                    swingHit(4.6, 35, SMASH[i], 0.5, 0.3, BURN);
                    fireBurst(level, groundOr(bodyPoint(0, 0, 3.8)), i == SMASH_HITS.length - 1 ? 2.6 : 1.8);
                } else {
                    double cone = i == 1 ? 80 : 60;
                    double reach = i == 1 ? 4.6 : 4.0;
                    swingHit(reach, cone, SMASH[i], 0.6, 0.1, BURN);
                    fireArc(level, i == 1, reach, cone, 1.5);
                }
                // Every strike but the first sends a fire wave, from 3.6 ahead after a slam and
                // 2.2 after a sweep.
                if (i > 0) CloudyMistFireWaveEntity.send(level, this,
                    groundOr(bodyPoint(0, 0, slam ? 3.6 : 2.2)), facing(), 0.6F);
            }
        }
        if (stepping) stepForward(0.12);
        else still();
    }

    /** Two punches, then either a call for beams or an aimed fiery slam. */
    private void fists(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t == 2) {
            say(calling ? "message.wukong.misty_cloud.where_monkey" : "message.wukong.misty_cloud.i_hit");
            m_5496_(SoundEvents.f_12356_, 1.6F, 0.9F);
        }
        boolean stepping = false;
        for (int i = 0; i < PUNCH_HITS.length; i++) {
            int f = PUNCH_HITS[i];
            if (t >= f - 8 && t < f - 1) track(target, t, f - 8);
            if (t >= f - 3 && t < f) stepping = true;
            if (t == f) {
                swingHit(3.2, 60, PUNCH, 0.5, 0.05, 0);
                Vec3 fist = bodyPoint(i == 0 ? -0.5 : 0.5, 1.8, 2.0);
                level.m_8767_(ParticleTypes.f_123796_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 6, 0.2, 0.2, 0.2, 0.04);
                m_5496_(SoundEvents.f_12316_, 1.6F, 0.6F);
                m_5496_(SoundEvents.f_12599_, 0.8F, 0.7F);
            }
        }
        if (stepping) stepForward(0.14);
        else still();
        if (calling && t == CALL_AT) {
            callForBeams();
            return;
        }
        if (t == FISTS_DRAW && !calling) {
            Vec3 bow = bodyPoint(0, 2.6, -0.6);
            level.m_8767_(ParticleTypes.f_123744_, bow.f_82479_, bow.f_82480_, bow.f_82481_, 14, 0.4, 0.4, 0.4, 0.04);
            m_5496_(SoundEvents.f_11874_, 1.4F, 0.6F);
        }
        if (t > PUNCH_HITS[PUNCH_HITS.length - 1] && t <= FISTS_AIM) track(target, t, PUNCH_HITS[PUNCH_HITS.length - 1] + 1);
        if (t == FISTS_AIM) {
            // fix and mark the slam spot, at the target's distance within limits
            Vec3 toward = target == null ? facing().m_82490_(3.6)
                : new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
            // The target's distance is clamped to 2.6..4.4 and laid along the facing, not toward
            // the target: 6 blocks gives 4.4 and 1 block gives 2.6. With no target the reach is
            // 3.6.
            double reach = Mth.m_14008_(Math.sqrt(toward.m_82556_()), 2.6, 4.4);
            slamAt = groundOr(m_20182_().m_82549_(facing().m_82490_(reach)));
            DivineLightEntity.ring(level, slamAt.m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.2, FIRE, 0.2F, 12);
        }
        if (t == FISTS_SLAM) {
            blastHit(slamAt, 2.2, FIST_SLAM, 0.6, 0.35, BURN);
            fireBurst(level, slamAt, 2.4);
        }
    }

    /** Smoke burst that hurts, slows and blinds nearby foes. */
    private void smoke(ServerLevel level, int t) {
        still();
        Vec3 out = groundOr(bodyPoint(0, 0, 3.8));
        if (t < SMOKE_BURST && t % 2 == 0) {
            level.m_8767_(ParticleTypes.f_123755_, out.f_82479_, out.f_82480_ + 0.4, out.f_82481_, 2 + t / 3, 0.3, 0.2, 0.3, 0.02);
            level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.3, m_20189_(), 4, 1.0, 0.1, 1.0, 0.02);
        }
        if (t == 3) m_5496_(SoundEvents.f_11937_, 1.6F, 0.5F);
        if (t == SMOKE_BURST) {
            Vec3 home = m_20182_();
            level.m_8767_(ParticleTypes.f_123777_, home.f_82479_, home.f_82480_ + 0.6, home.f_82481_, 40, 2.025, 0.5, 2.025, 0.03);
            level.m_8767_(ParticleTypes.f_123796_, home.f_82479_, home.f_82480_ + 0.8, home.f_82481_, 160, 2.25, 0.9, 2.25, 0.22);
            level.m_8767_(ParticleTypes.f_123755_, home.f_82479_, home.f_82480_ + 0.8, home.f_82481_, 60, 2.025, 0.6, 2.025, 0.1);
            level.m_8767_(ParticleTypes.f_123813_, home.f_82479_, home.f_82480_ + 0.8, home.f_82481_, 6, 1.575, 0.4, 1.575, 0.0);
            for (int i = 0; i < 24; i++) {
                double ang = i * (float) (Math.PI * 2) / 24.0;
                level.m_8767_(ParticleTypes.f_123796_, home.f_82479_ + Math.cos(ang) * 0.8,
                    home.f_82480_ + 0.4, home.f_82481_ + Math.sin(ang) * 0.8,
                    0, Math.cos(ang), 0.05, Math.sin(ang), 0.55);
            }
            DivineLightEntity.ring(level, home.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), SMOKE_RADIUS, 0xE8E4D6, 0.35F, 10);
            m_5496_(SoundEvents.f_11913_, 1.2F, 0.6F);
            m_5496_(SoundEvents.f_11937_, 2.0F, 0.4F);
            // Foes in the box are kept only within SMOKE_RADIUS plus half their width of home, and
            // the slow and blindness are applied only when effectHit reports a hit.
            AABB area = m_20191_().m_82377_(5.0, 2.0, 5.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, area, this::isFoe)) {
                double reach = SMOKE_RADIUS + e.m_20205_() * 0.5;
                if (e.m_20275_(home.f_82479_, e.m_20186_(), home.f_82481_) > reach * reach) continue;
                if (effectHit(e, SMOKE_HIT, 0, e.m_20182_().m_82546_(home), 0.2)) {
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19597_, SMOKE_STUN, 3), this);
                    e.m_147207_(new MobEffectInstance(MobEffects.f_19610_, SMOKE_STUN, 0), this);
                }
            }
        }
    }

    /** Runs at the target, then slams the ground in front. */
    private void rushSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < RUSH_FROM) {
            still();
            faceFoe(target);
            if (t == 2) m_5496_(SoundEvents.f_12363_, 1.8F, 0.9F);
        } else if (t < RUSH_TO) {
            faceFoe(target);
            if (target != null && gapTo(target) > 2.6) {
                stepForward(0.5);
                if (t % 3 == 0) { dustBurst(level, m_20182_(), 0.4); m_5496_(SoundEvents.f_12361_, 1.2F, 0.8F); }
            } else still();
        } else {
            still();
            if (t < RUSH_HIT - 3) faceFoe(target);
            if (t == RUSH_HIT) {
                Vec3 at = groundOr(bodyPoint(0, 0, 3.6));
                blastHit(at, 2.3, RUSH, 0.6, 0.35, BURN);
                fireBurst(level, at, 2.6);
            }
        }
    }

    /** Stumbles backwards and turns about at random. */
    private void blinded(ServerLevel level, int t) {
        if (t == 2) {
            say("message.wukong.misty_cloud.my_eyes");
            m_5496_(SoundEvents.f_12362_, 1.8F, 0.8F);
        }
        // For five ticks out of every eighteen it steps back and turns by up to 15 degrees either
        // way.
        if (t % 18 < 5) {
            stepForward(-0.06);
            float drift = m_146908_() + (f_19796_.m_188501_() - 0.5F) * 30;
            m_146922_(drift);
            f_20883_ = drift;
            f_20885_ = drift;
        } else still();
        if (t % 6 == 0) {
            Vec3 sword = bodyPoint(0, 2.6, 1.0);
            level.m_8767_(ParticleTypes.f_123810_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 3, 0.4, 0.3, 0.4, 0.02);
        }
    }

    /** Blinks behind the partner who struck it and clubs him; ends early if he is not on stage. */
    private void retaliate(ServerLevel level, int t) {
        still();
        CloudyMistEntity cloudy = cloudy();
        if (t == 0) {
            say(f_19796_.m_188499_() ? "message.wukong.misty_cloud.where_hitting" : "message.wukong.misty_cloud.three_heads");
            mist(level, 0.8);
            m_5496_(SoundEvents.f_12052_, 1.4F, 0.6F);
        }
        if (cloudy == null || !cloudy.isOnStage()) {
            // With the partner gone or off stage the remaining ticks are capped at two, so the
            // action winds down almost at once.
            if (t > 1) actionTicks = Math.min(actionTicks, 2);
            return;
        }
        if (t == 5) {
            // Two blocks opposite the partner's facing. If that ground is missing or fails the
            // m_45756_ check, a spot 1.8 to 3.0 blocks along his reversed facing is used instead.
            Vec3 behind = cloudy.m_20182_().m_82546_(cloudy.facing().m_82490_(2.0));
            Vec3 station = groundAt(behind, cloudy.m_20186_());
            if (station == null || !level.m_45756_(this, m_6095_().m_20585_(station.f_82479_, station.f_82480_, station.f_82481_))) {
                station = standingSpotNear(cloudy.m_20182_(), cloudy.facing().m_82548_(), 1.8, 3.0);
            }
            if (station != null) m_6021_(station.f_82479_, station.f_82480_, station.f_82481_);
            mist(level, 0.6);
        }
        if (t >= 5) faceTowards(cloudy.m_20182_());
        if (t == 8) {
            say("message.wukong.misty_cloud.you_dare");
            m_5496_(SoundEvents.f_12363_, 1.6F, 1.1F);
        }
        if (t == CLUB) {
            // Damage is the attribute value read by m_21133_ times CLUB_HIT.
            cloudy.clubbedByPartner(this, (float) m_21133_(Attributes.f_22281_) * CLUB_HIT);
            Vec3 rage = cloudy.m_20182_().m_82520_(0, 1.6, 0);
            level.m_8767_(ParticleTypes.f_123744_, rage.f_82479_, rage.f_82480_, rage.f_82481_, 20, 0.5, 0.6, 0.5, 0.05);
            m_5496_(SoundEvents.f_12599_, 1.6F, 0.6F);
            m_5496_(SoundEvents.f_12314_, 1.6F, 0.7F);
        }
    }

    /** Mourns the fallen partner, then turns on the target in a burst of fire. */
    private void grief(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 2) {
            say("message.wukong.misty_cloud.brother_gone");
            m_5496_(SoundEvents.f_12360_, 1.6F, 0.6F);
        }
        if (t == 22) say("message.wukong.misty_cloud.bad_bad");
        if (t == 40) faceFoe(target);
        if (t == 44) {
            say("message.wukong.misty_cloud.blind_can_kill");
            m_5496_(SoundEvents.f_12363_, 2.2F, 0.6F);
            Vec3 at = m_20182_();
            DivineLightEntity.burst(level, at.m_82520_(0, 0.3, 0), new Vec3(0, 1, 0), 4.5, FIRE, 0.4F, 12);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_, 50, 1.4, 1.0, 1.4, 0.06);
            level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 1.6, at.f_82481_, 16, 1.2, 1.0, 1.2, 0.02);
        }
    }

    // ---------------------------------------------------------------- fire

    /** Visual flame arc matching a swing's reach and half-angle. */
    private void fireArc(ServerLevel level, boolean rightFirst, double reach, double degrees, double raise) {
        Vec3 f = facing();
        Vec3 across = new Vec3(f.f_82481_, 0, -f.f_82479_);
        double half = Math.toRadians(degrees);
        Vec3 startOut = f.m_82490_(Math.cos(half))
            .m_82549_((rightFirst ? across.m_82548_() : across).m_82490_(Math.sin(half)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0, raise, 0), new Vec3(0, rightFirst ? 1 : -1, 0),
            startOut, 2.0 * half, reach * 0.85, 0.6F, FIRE, 8);
        for (int i = 0; i <= 8; i++) {
            double a = -half + 2.0 * half * i / 8.0;
            double signed = rightFirst ? a : -a;
            Vec3 dir = f.m_82490_(Math.cos(signed)).m_82549_(across.m_82490_(Math.sin(signed)));
            Vec3 at = m_20182_().m_82549_(dir.m_82490_(reach * 0.8)).m_82520_(0, raise, 0);
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.15, 0.15, 0.15, 0.02);
        }
        m_5496_(SoundEvents.f_12317_, 1.8F, 0.5F);
        m_5496_(SoundEvents.f_11874_, 1.0F, 0.7F);
    }

    /**
     * Particle counts scale with size and are truncated: size 2.6 gives 36, 5 and 7.
     */
    private void fireBurst(ServerLevel level, Vec3 at, double size) {
        dustBurst(level, at, size * 0.8);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), size + 0.8, FIRE, 0.4F, 10);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (14 * size), size * 0.45, 0.3, size * 0.45, 0.06);
        level.m_8767_(ParticleTypes.f_123756_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (2 * size), size * 0.3, 0.2, size * 0.3, 0);
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, (int) (3 * size), size * 0.3, 0.3, size * 0.3, 0.02);
        m_5496_(SoundEvents.f_11913_, 1.0F, 0.9F);
        m_5496_(SoundEvents.f_11668_, 0.6F, 0.5F);
        m_5496_(SoundEvents.f_11874_, 1.2F, 0.6F);
    }

    private void trail(ServerLevel level) {
        // Sparks from a point 2.8 up and 0.6 behind the body, used during the leap and the dive
        // fall.
        Vec3 sword = bodyPoint(0, 2.8, -0.6);
        level.m_8767_(ParticleTypes.f_123744_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 3, 0.3, 0.3, 0.3, 0.01);
        level.m_8767_(ParticleTypes.f_123762_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 2, 0.3, 0.3, 0.3, 0.01);
    }

    /** Public access to the ground lookup. */
    @Nullable
    public Vec3 groundAtPublic(Vec3 column, double nearY) {
        return groundAt(column, nearY);
    }

    // ---------------------------------------------------------------- visibility

    @Override
    protected boolean isUntouchableAction(int a) {
        return super.isUntouchableAction(a)
            || (a == DIVE && stageTime < DIVE_GHOST)
            || (a == RETALIATE && stageTime < BLINK)
            || (fadesIn() && stageTime < 8);
    }

    @Override
    public float visibility(float partialTick) {
        int a = getAction();
        float t = actionAge(partialTick);
        return switch (a) {
            case 3 -> 1.0F - smooth(t / 16.0F);
            case 4 -> 0.0F;
            case RETALIATE -> t < 5 ? 1.0F - smooth(t / 5) : smooth((t - 6) / 3);
            default -> fadesIn() ? smooth((t - 2.0F) / 8.0F) : 1.0F;
        };
    }

    @Override
    public float ghostliness(float partialTick) {
        int a = getAction();
        float t = actionAge(partialTick);
        return switch (a) {
            // The dive's argument reaches 0 at tick 8 and 1 at tick 18, so the ghost effect clears
            // as the fall begins.
            case DIVE -> 1.0F - smooth((t - DIVE_GHOST + 2.0F) / 10.0F);
            case 3 -> Mth.m_14036_(t / 5.0F, 0.0F, 1.0F);
            case 4 -> 1.0F;
            case RETALIATE -> t < 10 ? 1.0F - smooth((t - 6) / 4) : 0.0F;
            default -> fadesIn() ? 1.0F - smooth((t - 2.0F) / 10.0F) : 0.0F;
        };
    }

    // ---------------------------------------------------------------- tick & cleanup

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_) {
            // sparks at the drawn points for a few ticks after they were set
            if (f_19797_ - drawnAt < 3 && this.m_6084_() && visibility(0) > 0.3F) {
                for (Vec3 tip : drawnTips) {
                    if (tip == null) continue;
                    m_9236_().m_7106_(ParticleTypes.f_123744_,
                        tip.f_82479_ + f_19796_.m_188583_() * 0.12, tip.f_82480_ + f_19796_.m_188583_() * 0.12,
                        tip.f_82481_ + f_19796_.m_188583_() * 0.12, 0, 0.03, 0);
                    if (f_19796_.m_188503_(3) == 0) {
                        m_9236_().m_7106_(ParticleTypes.f_123762_, tip.f_82479_, tip.f_82480_ + 0.2, tip.f_82481_, 0, 0.04, 0);
                    }
                    if (f_19796_.m_188503_(12) == 0) {
                        m_9236_().m_7106_(ParticleTypes.f_123756_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 0, 0, 0);
                    }
                }
            }
        } else {
            // strike back at the partner once the current action allows it
            if (pendingRetaliation && canRetaliate(getAction())) {
                pendingRetaliation = false;
                infightCooldown = 600;
                m_20242_(false);
                // resetCombos keeps backToHiding, and doublesLeave is folded into it, so
                // RETALIATE's finish still hides when the interrupted chain was leaving.
                boolean leaving = doublesLeave || backToHiding;
                resetCombos();
                doublesLeave = false;
                backToHiding = leaving;
                start(RETALIATE, LENGTH[RETALIATE]);
            }
            // Only DIVE and LEAP_AIR keep the flag set through m_20242_; any other action clears
            // it on the next server tick.
            if (getAction() != DIVE && getAction() != LEAP_AIR && m_20068_()) m_20242_(false);
        }
    }

    /** Actions a retaliation may interrupt. */
    private boolean canRetaliate(int a) {
        return switch (a) {
            case 0, SWINGS, THRUST_SPIN, OVERHEAD, LEAP_CROUCH, LEAP_LAND,
                 SWEEP_SMASH, FISTS, SMOKE, BLINDED -> true;
            case DIVE -> stageTime > DIVE_IMPACT;
            case RUSH_SLAM -> stageTime >= 8;
            default -> false;
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Unless unloading, it removes the blasts and fire waves it owns within 48 blocks of its
        // box.
        if (unloading()) return;
        AABB near = m_20191_().m_82400_(48.0);
        level.m_6443_(CloudyMistBlastEntity.class, near,
            b -> b.ownedBy(this)).forEach(Entity::m_146870_);
        level.m_6443_(CloudyMistFireWaveEntity.class, near,
            f -> f.ownedBy(this)).forEach(Entity::m_146870_);
    }

    /**
     * No ambient sound while hidden.
     */
    protected SoundEvent m_7515_() { return isHidden() ? null : SoundEvents.f_12356_; }
    protected SoundEvent m_7975_(DamageSource d) { return SoundEvents.f_12360_; }
    protected SoundEvent m_5592_() { return SoundEvents.f_12359_; }
    @Override public float m_6100_() { return 0.8F + f_19796_.m_188501_() * 0.1F; }
    @Override public int m_8100_() { return 240; }
    /**
     * The step sound plays only when the m_20145_ check is false.
     */
    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        if (!m_20145_()) m_5496_(SoundEvents.f_12361_, 0.7F, 0.9F);
    }
}
