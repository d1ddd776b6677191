/*
 * Runs a multipart boss as a stage machine. chooseMove picks a weighted opening stage from the
 * edge-to-edge gap to the target, whileActing runs the per-tick behaviour of the current stage,
 * and finishAction chains stages: pounce into smash or back slam, back slam into on-back and
 * right-up, and curl into rev and roll passes that end in drift, brake, wall hit or uncurl.
 * Per-move fields such as passesLeft, runOn, passStruck, followUp and landed carry state between
 * these three methods. Every stage change goes through the start override, which clears landed.
 * Each tick refreshes the hitbox when the shape changes, then advances the body model and places
 * the two collision parts from it.
 */
package com.elneren.wukong.boss.centipedeguai;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

/**
 * The Centipede Guai boss: drops in from above, pounces, slams, sprays poison,
 * curls into a rolling ball for dash passes, and calls a brood once it falls
 * below half health.
 */
public class CentipedeGuaiEntity extends ChapterBossEntity {

    /** Default hitbox while walking or idling. */
    public static final float WIDTH = 3.4f;
    public static final float HEIGHT = 3.8f;
    /** Hitbox size while curled into a ball. */
    public static final float BALL = 4.4f;
    /** Hitbox height while lying on its back. */
    public static final float BACK_HEIGHT = 3.0f;

    // ---- actions ------------------------------------------------------------

    public static final int DROP = 1;
    public static final int POUNCE = 2;
    public static final int SMASH = 3;
    public static final int BACK_SLAM = 4;
    public static final int ON_BACK = 5;
    public static final int RIGHT_UP = 6;
    public static final int SPRAY_FAR = 7;
    public static final int SPRAY_NEAR = 8;
    public static final int CURL = 9;
    public static final int REV = 10;
    public static final int ROLL = 11;
    public static final int DRIFT = 12;
    public static final int WALL_HIT = 13;
    public static final int UNCURL = 14;
    public static final int LUNGE = 15;
    public static final int SUMMON = 16;
    public static final int SWIPE = 17;
    public static final int BRAKE = 18;
    /**
     * One past the highest stage id, 18. Id 0 is the idle state: startMove refuses to begin
     * anything while getAction() is not 0.
     */
    public static final int ACTION_COUNT = 19;

    /**
     * Holds exactly the stages that startMove's switch accepts. DROP, REV, ROLL, DRIFT and the
     * other follow-on stages are absent because only beginDrop and finishAction start them.
     */
    public static final int[] MOVES = {POUNCE, SMASH, BACK_SLAM, SWIPE, SPRAY_FAR, SPRAY_NEAR,
            CURL, LUNGE, SUMMON};

    // ---- timings ------------------------------------------------------------

    public static final int DROP_TICKS = 60;
    /**
     * On touchdown, drop caps actionTicks at this value, so the rest of the 60-tick drop shrinks
     * to a 26-tick recovery.
     */
    public static final int DROP_RECOVER = 26;
    public static final int POUNCE_TICKS = 50;
    /**
     * Pounce timeline: the boss winds up and turns for ticks 0 to 11. It leaps at tick 12 and
     * follows the arc from tick 12 to tick 29, 18 steps, which matches the 18 passed to beginArc.
     * It lands and strikes at tick 30, then stands still until tick 50.
     */
    public static final int POUNCE_LEAP = 12;
    public static final int POUNCE_LAND = 30;
    public static final int SMASH_TICKS = 44;
    /**
     * The head slams land at ticks 16 and 32. Turning is allowed only for ticks 0 to 10 and 19 to
     * 26, so the aim locks five ticks before each slam.
     */
    public static final int SMASH_1 = 16;
    public static final int SMASH_2 = 32;
    public static final int BACK_SLAM_TICKS = 44;
    /**
     * Back slam timeline: the boss turns until tick 18, creeps forward from tick 19 to tick 29,
     * and crashes at tick 30. onItsBack reports true from the crash onward.
     */
    public static final int BACK_FALL = 22;
    public static final int BACK_CRASH = 30;
    public static final int ON_BACK_TICKS = 46;
    public static final int RIGHT_UP_TICKS = 20;
    public static final int SWIPE_TICKS = 40;
    /**
     * The first swipe, at tick 13, sweeps with the right flag set. The second, at tick 22, sweeps
     * the opposite way.
     */
    public static final int SWIPE_1 = 13;
    public static final int SWIPE_2 = 22;
    public static final int SPRAY_FAR_TICKS = 56;
    /**
     * The far spray sweeps from tick 14 to tick 43, which is 30 ticks and one full sine cycle of
     * the yaw swing.
     */
    public static final int SPRAY_FAR_START = 14;
    public static final int SPRAY_FAR_END = 44;
    public static final int SPRAY_NEAR_TICKS = 50;
    /**
     * The near spray opens its three clouds at ticks 12, 17 and 22, five ticks apart, and keeps
     * misting and damaging until tick 37.
     */
    public static final int SPRAY_NEAR_START = 12;
    public static final int SPRAY_NEAR_END = 38;
    public static final int CURL_TICKS = 18;
    /**
     * The curl hop fires at tick 4, which is CURL_LAND minus 10, and the landing sound plays at
     * tick 14.
     */
    public static final int CURL_LAND = 14;
    public static final int REV_TICKS = 24;
    /**
     * This is the length of each roll pass. roll can shorten it by setting actionTicks to 1 once
     * the target falls well behind.
     */
    public static final int ROLL_MAX_TICKS = 32;
    public static final int RUN_ON_TICKS = 32;
    public static final int DRIFT_TICKS = 12;
    public static final int BRAKE_TICKS = 14;
    public static final int WALL_HIT_TICKS = 24;
    public static final int UNCURL_TICKS = 20;
    public static final int LUNGE_TICKS = 64;
    /**
     * Lunge timeline: wind-up for ticks 0 to 13, aiming at tick 13. The first dash at speed 0.85
     * runs from tick 14 to 23. The boss pauses and re-aims from tick 24 to 29. The steered second
     * dash at speed 0.95 runs from tick 30 to 45. It then skids until tick 64.
     */
    public static final int LUNGE_DASH_1 = 14;
    public static final int LUNGE_PAUSE = 24;
    public static final int LUNGE_DASH_2 = 30;
    public static final int LUNGE_DASH_2_END = 46;
    public static final int SUMMON_TICKS = 72;
    public static final int SUMMON_ROAR = 16;
    /**
     * The three ticks at which summon releases brood. CentipedeGuaiConfig.brood() is split as
     * evenly as possible across them.
     */
    public static final int[] SUMMON_BURSTS = {24, 34, 44};
    public static final int SUMMON_DOWN = 62;
    /**
     * Horizontal speed per tick that roll writes along dashDirection on every tick of a pass.
     */
    public static final double ROLL_SPEED = 0.75;
    /**
     * A curl gives three passes unless rollPasses forced another count. In phase two, a sequence
     * in which no pass struck earns EXTRA_PASSES more, once per curl.
     */
    public static final int ROLL_PASSES = 3;
    public static final int EXTRA_PASSES = 2;
    /**
     * These cooldowns count down by one per tick in tickCooldowns, so a roll cannot be picked
     * again for 200 ticks after a curl starts.
     */
    public static final int ROLL_COOLDOWN = 200;
    public static final int LUNGE_COOLDOWN = 120;
    public static final int SPRAY_COOLDOWN = 140;

    /**
     * PHASE_TWO is the fraction handed to crossed. PHASE_TWO_BIT is the flag kept in phasesDone
     * once that threshold has been passed.
     */
    public static final float PHASE_TWO = 0.5f;
    public static final int PHASE_TWO_BIT = 1;

    /**
     * Values passed to DivineLightEntity.arc and burst for the swipe and slam effects and for the
     * summon burst.
     */
    private static final int DUST = 13617590;
    private static final int POISON = 8372026;

    /**
     * Ticked once per entity tick before placeParts, which reads its points and ground heights.
     */
    public final CentipedeGuaiBody body = new CentipedeGuaiBody();

    /** Extra collision parts along the mid and rear of the body. */
    private final CentipedeGuaiPart midPart;
    private final CentipedeGuaiPart rearPart;
    /**
     * The order is mid, then rear. The id override hands them id + 1 and id + 2 in this order.
     */
    private final CentipedeGuaiPart[] parts;

    /**
     * chooseMove removes this stage from the pool, so the same opening move never runs twice in a
     * row. The initial -1 matches no stage.
     */
    private int lastMove = -1;
    /**
     * Counted up by startMove. breather resets it and gives a long rest once it reaches three.
     */
    private int movesSinceBreather;
    /**
     * Stays false until the first move is started. It is also saved to the tag, so a reloaded boss
     * does not repeat its opening pounce.
     */
    private boolean openingDone;

    private int rollCooldown;
    private int lungeCooldown;
    private int sprayCooldown;

    // per-move working state
    private int passesLeft;
    /**
     * Counts ticks within the current roll pass. The early-end check in roll waits until it passes
     * 6.
     */
    private int passTicks;
    private boolean passStruck;
    /**
     * Set when phase two has granted the extra passes for the current curl. startMove clears it at
     * each CURL.
     */
    private boolean extended;
    /**
     * Marks the single straight run after passes that all missed. That run ends in UNCURL instead
     * of going back through the pass logic.
     */
    private boolean runOn;
    /**
     * The yaw captured during the far spray's wind-up. The sweep swings around it, so turning is
     * frozen while spraying.
     */
    private double sprayYaw;
    /**
     * Forces the next pounce's heavy follow-up when the target is within 8 blocks. It is cleared
     * as soon as that pounce finishes.
     */
    private boolean followUp;
    private boolean landed;
    /**
     * The last shape code: 0 is normal, 1 is curled and 2 is on its back. The tick compares
     * against it so that m_6210_ runs only on a change.
     */
    private int lastShape;
    /**
     * Holds -1 when no override is set. The next CURL consumes any positive value and resets it to
     * -1.
     */
    private int forcedPasses = -1;

    public CentipedeGuaiEntity(EntityType<? extends CentipedeGuaiEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.2f);
        this.f_21364_ = 160;
        // Installs the move control below so that steering never turns faster than 14 degrees per
        // tick.
        this.f_21342_ = new CentipedeMoveControl(this);
        this.midPart = new CentipedeGuaiPart(this, "mid", 3.2f, 4.2f);
        this.rearPart = new CentipedeGuaiPart(this, "rear", 2.4f, 2.6f);
        this.parts = new CentipedeGuaiPart[]{midPart, rearPart};
        // getAndAdd returns the counter value and advances it by the number of parts plus one. The
        // boss takes that value plus 1 and the override gives the parts the next ids. For a
        // counter at 100, the boss gets 101, mid gets 102 and rear gets 103.
        m_20234_(f_19843_.getAndAdd(parts.length + 1) + 1);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 420.0D)
                .m_22268_(Attributes.f_22281_, 18.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 1.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.26D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    /** Caps the turn rate at 14 degrees per tick. */
    private static class CentipedeMoveControl extends MoveControl {
        CentipedeMoveControl(CentipedeGuaiEntity guai) {
            super(guai);
        }

        @Override
        protected float m_24991_(float from, float to, float max) {
            // Any requested turn limit above 14 is lowered to 14, and smaller limits pass through
            // unchanged.
            return super.m_24991_(from, to, Math.min(max, 14.0F));
        }
    }

    @Override
    protected double configuredHealth() {
        return CentipedeGuaiConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return CentipedeGuaiConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.6D;
    }

    @Override
    protected double walkSpeed() {
        return 1.0D;
    }

    @Override
    protected double runSpeed() {
        return 1.35D;
    }

    /** Untouchable while dropping, until it lands. */
    @Override
    protected boolean isUntouchableAction(int stage) {
        // Only the airborne part of a drop is protected. The start override clears landed, so
        // every new drop begins untouchable until drop sets landed on touchdown.
        return stage == DROP && !landed;
    }

    /** Airborne during the drop. */
    public boolean falling() {
        // Besides the stage and the ground check, the boss must be in the first 34 ticks. This
        // ends the falling state even if the boss never reads as grounded.
        return getAction() == DROP && !m_20096_() && moveAge() < 34.0F;
    }

    public boolean phaseTwo() {
        // The bit is set either through crossed in checkPhases or directly through markPhaseTwo.
        return (phasesDone & PHASE_TWO_BIT) != 0;
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        SpawnGroupData groupData = super.m_6518_(level, difficulty, reason, data, tag);
        // After the base spawn setup, every spawn that goes through this method starts with the
        // drop, which lifts the boss into open air above its spawn point.
        beginDrop();
        return groupData;
    }

    // ---- parts --------------------------------------------------------------

    @Override
    public boolean isMultipartEntity() {
        return true;
    }

    @Override
    public PartEntity<?>[] getParts() {
        return parts;
    }

    public CentipedeGuaiPart midPart() {
        return midPart;
    }

    public CentipedeGuaiPart rearPart() {
        return rearPart;
    }

    @Override
    public void m_20234_(int id) {
        super.m_20234_(id);
        // Inherited construction code may call this before the parts array field is assigned,
        // since Java field initialisers run after the superclass constructor. The null check skips
        // the parts in that case.
        if (parts == null) {
            return;
        }
        for (int i = 0; i < parts.length; i++) {
            // The parts follow the boss's id in order, matching the block of ids reserved in the
            // constructor.
            parts[i].m_20234_(id + i + 1);
        }
    }

    /** Ticks into the current action, on either side. */
    public float moveAge() {
        // Reads the interpolated actionAge when f_46443_ is set and stageTime otherwise, so that
        // curled and onItsBack agree between the two sides.
        return m_9236_().f_46443_ ? actionAge(0.0F) : stageTime;
    }

    // ---- shape ----------------------------------------------------------------

    /** Compressed into the rolling sphere. */
    public boolean curled() {
        int a = getAction();
        float t = moveAge();
        // The ball shape lags or leads the action. For example, CURL counts as curled only from
        // tick 6, UNCURL stays curled until tick 12 of 20, and BRAKE stays curled until tick 9 of
        // 14. These line up with the dust bursts at ticks 12 and 9.
        return a == CURL && t >= 6.0F
                || a == REV
                || a == ROLL
                || a == DRIFT
                || a == WALL_HIT
                || a == UNCURL && t < 12.0F
                || a == BRAKE && t < 9.0F;
    }

    /** Flipped belly-up after the back slam. */
    public boolean onItsBack() {
        int a = getAction();
        float t = moveAge();
        // On-back covers the back slam from its crash tick, all of ON_BACK, and the first 12 ticks
        // of RIGHT_UP.
        return a == BACK_SLAM && t >= BACK_CRASH || a == ON_BACK || a == RIGHT_UP && t < 12.0F;
    }

    /** Whether the body is held straight (curled or on its back). */
    public boolean straightBody() {
        return curled() || onItsBack();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // The curled box is a 4.4 cube, the on-back box is 3.4 wide and 3.0 high, and every other
        // shape falls back to the base size.
        if (curled()) {
            return EntityDimensions.m_20395_(BALL, BALL);
        }
        if (onItsBack()) {
            return EntityDimensions.m_20395_(WIDTH, BACK_HEIGHT);
        }
        return super.m_6972_(pose);
    }

    @Override
    public AABB m_6921_() {
        // Returns the entity box grown by 8 blocks on x and z and by 3 on y on each side.
        return m_20191_().m_82377_(8.0D, 3.0D, 8.0D);
    }

    // ---- tick ---------------------------------------------------------------

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The shape is re-evaluated after the base tick. A change between normal, curled and
        // on-back triggers m_6210_ once, so the new size from m_6972_ takes effect.
        int shape = curled() ? 1 : onItsBack() ? 2 : 0;
        if (shape != lastShape) {
            lastShape = shape;
            m_6210_();
        }
        // The body model must advance before placeParts, because placeParts reads this tick's body
        // points.
        body.tick(this);
        placeParts();
    }

    /** Places the collision parts: both at the ball's centre when curled,
     * otherwise between the mid and rear body points. */
    private void placeParts() {
        if (curled()) {
            // 2.2 is half the 4.4 ball height, so both parts sit at the ball's centre.
            Vec3 c = m_20182_().m_82520_(0.0D, 2.2F, 0.0D);
            midPart.placeAt(c);
            rearPart.placeAt(c);
            return;
        }
        // Until the body model reports ready, the parts keep their previous positions.
        if (!body.ready()) {
            return;
        }
        // Each part sits at the midpoint of two adjacent body points: points 4 and 5 for mid, 7
        // and 8 for rear. Its height comes from the averaged ground under those points, not from
        // the points themselves.
        Vec3 mid = body.points[4].m_165921_(body.points[5], 0.5D);
        double midGround = (body.groundAt(4) + body.groundAt(5)) * 0.5D;
        Vec3 rear = body.points[7].m_165921_(body.points[8], 0.5D);
        double rearGround = (body.groundAt(7) + body.groundAt(8)) * 0.5D;
        // The offsets 2.1 and 1.3 are half of each part's height, 4.2 and 2.6, so each part box
        // rests on the averaged ground.
        midPart.placeAt(new Vec3(mid.f_82479_, midGround + 2.1D, mid.f_82481_));
        rearPart.placeAt(new Vec3(rear.f_82479_, rearGround + 1.3D, rear.f_82481_));
    }

    // ---- AI ---------------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Each cooldown drops by one per tick and is clamped at zero, so a zero value means the
        // move is available.
        rollCooldown = Math.max(0, rollCooldown - 1);
        lungeCooldown = Math.max(0, lungeCooldown - 1);
        sprayCooldown = Math.max(0, sprayCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Passing the half-health threshold for the first time announces the roar and starts the
        // summon directly, without the idle check in startMove.
        if (crossed(PHASE_TWO, PHASE_TWO_BIT)) {
            tellNearby("message.wukong.centipede_guai.roar", ChatFormatting.DARK_GREEN);
            beginSummon();
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double gap) {
        // This is the edge-to-edge distance: the centre gap minus half of each width. A centre gap
        // of 10 with widths 3.4 and 0.6 gives 10 - 2.0 = 8.
        double clear = gap - (m_20205_() + target.m_20205_()) * 0.5D;
        // Opening read: a pounce punishes whatever closes the distance first.
        if (!openingDone && clear < 16.0D) {
            openingDone = true;
            // startMove also sets openingDone, but it is set here first so that a refused start
            // cannot retry the opening every tick.
            boolean ok = startMove(POUNCE);
            // the opening pounce always takes its follow-up when close enough
            followUp = ok;
            return ok;
        }
        boolean ahead = ahead(target);
        List<int[]> pool = new ArrayList<>();
        // Each entry is a stage and its weight. Zero weights are removed before the draw.
        // Point-blank smash and swipe need the target in front, while the back slam favours
        // targets to the side or behind, with weight 4 against 1.
        if (clear < 3.5D) {
            // point-blank: punish what gets under the mouth
            add(pool, SMASH, ahead ? 3 : 0);
            add(pool, SWIPE, ahead ? 3 : 0);
            add(pool, BACK_SLAM, ahead ? 1 : 4);
            add(pool, SPRAY_NEAR, sprayCooldown == 0 ? 2 : 0);
        } else if (clear < 9.0D) {
            add(pool, LUNGE, lungeCooldown == 0 ? 3 : 0);
            add(pool, POUNCE, 2);
            add(pool, SPRAY_FAR, sprayCooldown == 0 && ahead ? 2 : 0);
            add(pool, CURL, rollCooldown == 0 && clear > 6.0D ? 2 : 0);
            add(pool, SMASH, clear < 5.0D && ahead ? 1 : 0);
        } else {
            add(pool, CURL, rollCooldown == 0 ? 3 : 0);
            add(pool, POUNCE, clear < 16.0D ? 3 : 0);
            add(pool, SPRAY_FAR, sprayCooldown == 0 && clear < 11.0D ? 1 : 0);
            // With odds of 1 in 4, the long-range pool is emptied, so that tick starts nothing.
            if (f_19796_.m_188503_(4) == 0) {
                pool.clear(); // sometimes no move at range
            }
        }
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) {
            total += e[1];
        }
        if (total == 0) {
            return false;
        }
        // This is a weighted draw. The roll falls in 0 to total - 1, and each weight is subtracted
        // in turn until the roll goes negative. With weights 3, 2, 2 and a roll of 4, the steps
        // are 4 - 3 = 1, then 1 - 2 = -1, so the second entry is chosen.
        int roll = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) {
                return startMove(e[0]);
            }
        }
        return false;
    }

    private static void add(List<int[]> pool, int stage, int weight) {
        pool.add(new int[]{stage, weight});
    }

    public boolean ahead(LivingEntity target) {
        Vec3 toward = new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
        // A target standing on the boss's centre counts as ahead, which avoids normalising a zero
        // vector.
        if (toward.m_82556_() < 1.0E-4D) {
            return true;
        }
        // The target is ahead when it lies within 70 degrees of the facing, since cos 70° is about
        // 0.342. That makes a 140-degree front cone.
        return facing().m_82526_(toward.m_82541_()) > Math.cos(Math.toRadians(70.0D));
    }

    public boolean startMove(int stage) {
        // Moves start only from the idle stage and only on a ServerLevel. Any other case returns
        // false with no state changed.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        lastMove = stage;
        movesSinceBreather++;
        openingDone = true;
        switch (stage) {
            case POUNCE -> start(POUNCE, POUNCE_TICKS);
            case SMASH -> start(SMASH, SMASH_TICKS);
            case BACK_SLAM -> start(BACK_SLAM, BACK_SLAM_TICKS);
            case SPRAY_FAR -> {
                start(SPRAY_FAR, SPRAY_FAR_TICKS);
                sprayCooldown = SPRAY_COOLDOWN;
            }
            case SPRAY_NEAR -> {
                start(SPRAY_NEAR, SPRAY_NEAR_TICKS);
                sprayCooldown = SPRAY_COOLDOWN;
            }
            case CURL -> {
                start(CURL, CURL_TICKS);
                rollCooldown = ROLL_COOLDOWN;
                // An override from rollPasses applies to exactly one curl. Without an override,
                // the curl gets ROLL_PASSES.
                passesLeft = forcedPasses > 0 ? forcedPasses : ROLL_PASSES;
                forcedPasses = -1;
                extended = false;
                runOn = false;
            }
            case LUNGE -> {
                start(LUNGE, LUNGE_TICKS);
                lungeCooldown = LUNGE_COOLDOWN;
            }
            case SUMMON -> {
                // SUMMON returns early because beginSummon already faces the target.
                beginSummon();
                return true;
            }
            case SWIPE -> start(SWIPE, SWIPE_TICKS);
            default -> {
                return false;
            }
        }
        faceFoe(target);
        return true;
    }

    private void beginSummon() {
        // checkPhases also uses this path, so a summon can start without the idle check or the
        // lastMove and breather bookkeeping in startMove.
        start(SUMMON, SUMMON_TICKS);
        faceFoe(m_5448_());
    }

    /** Keeps the move picker idle for the given number of ticks. */
    public void holdMoves(int ticks) {
        // This writes moveCooldown directly.
        moveCooldown = ticks;
    }

    /**
     * Zeroes all three move cooldowns and skips the opening pounce, so every move is immediately
     * eligible.
     */
    public void readyAll() {
        rollCooldown = 0;
        lungeCooldown = 0;
        sprayCooldown = 0;
        openingDone = true;
    }

    public void rollPasses(int passes) {
        // Only positive values have an effect. startMove reads the value at the next CURL and
        // resets it to -1.
        forcedPasses = passes;
    }

    public void markPhaseTwo() {
        phasesDone |= PHASE_TWO_BIT;
    }

    public void followUpNext() {
        followUp = true;
    }

    private void breather() {
        // Every third move earns a 40-tick rest. Otherwise the rest lasts 14 to 25 ticks, because
        // m_188503_(12) adds 0 to 11.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40);
        } else {
            rest(14 + f_19796_.m_188503_(12));
        }
    }

    // ---- DROP ----------------------------------------------------------------

    public void beginDrop() {
        double drop = 0.0D;
        // Tries lifts from 9 blocks down to 2 and takes the first height at which both m_45756_
        // checks pass on the box shifted and stretched upward. If no height passes, the boss
        // starts the drop from where it stands.
        for (double h = 9.0D; h >= 2.0D; h -= 1.0D) {
            if (m_9236_().m_45756_(this, m_20191_().m_82386_(0.0D, h, 0.0D))
                    && m_9236_().m_45756_(this, m_20191_().m_82363_(0.0D, h, 0.0D))) {
                drop = h;
                break;
            }
        }
        if (drop > 0.0D) {
            m_6034_(m_20185_(), m_20186_() + drop, m_20189_());
        }
        start(DROP, DROP_TICKS);
    }

    // ---- ACTING --------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int stage, @Nullable LivingEntity target, int t) {
        // Unknown stages fall through to still(), so an unexpected action value only holds the
        // boss in place.
        switch (stage) {
            case DROP -> drop(level, target, t);
            case POUNCE -> pounce(level, target, t);
            case SMASH -> smash(level, target, t);
            case BACK_SLAM -> backSlam(level, target, t);
            case ON_BACK -> onBack(level, t);
            case RIGHT_UP -> rightUp(level, t);
            case SWIPE -> swipe(level, target, t);
            case SPRAY_FAR -> sprayFar(level, target, t);
            case SPRAY_NEAR -> sprayNear(level, target, t);
            case CURL -> curl(level, target, t);
            case REV -> rev(level, target, t);
            case ROLL -> roll(level, target, t);
            case DRIFT -> drift(level, target, t);
            case BRAKE -> brake(level, target, t);
            case WALL_HIT -> wallHit(level, t);
            case UNCURL -> uncurl(level, t);
            case LUNGE -> lunge(level, target, t);
            case SUMMON -> summon(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int stage, @Nullable LivingEntity target) {
        // Each listed stage starts its follow-on. Stages without an entry, such as SWIPE, the
        // sprays, LUNGE, SUMMON and RIGHT_UP, end in breather.
        switch (stage) {
            case CURL -> start(REV, REV_TICKS);
            // DRIFT and REV both lead into a fresh pass, so every pass after the first is preceded
            // by a 12-tick drift.
            case REV, DRIFT -> beginPass(target);
            case ROLL -> endPass(level, target);
            case WALL_HIT -> start(UNCURL, UNCURL_TICKS);
            case UNCURL -> rest(24);
            case BRAKE -> rest(0);
            case POUNCE -> {
                // followUp is read and cleared before the roll, so a forced follow-up applies to
                // only one pounce.
                boolean follow = followUp;
                followUp = false;
                // Within 8 blocks, the heavy follow-up happens either when forced or with a 70%
                // chance. A target in front gets the smash, which in turn chains into the back
                // slam. A target to the side or behind gets the back slam directly, without
                // re-facing.
                if (target != null && m_20270_(target) < 8.0D && (follow || f_19796_.m_188501_() < 0.7F)) {
                    // chain straight into a heavy hit after landing
                    boolean front = ahead(target);
                    start(front ? SMASH : BACK_SLAM, front ? SMASH_TICKS : BACK_SLAM_TICKS);
                    if (front) {
                        faceFoe(target);
                    }
                } else {
                    breather();
                }
            }
            case SMASH -> {
                // a smash always chains into the back slam
                start(BACK_SLAM, BACK_SLAM_TICKS);
                faceFoe(target);
            }
            case BACK_SLAM -> start(ON_BACK, ON_BACK_TICKS);
            case ON_BACK -> start(RIGHT_UP, RIGHT_UP_TICKS);
            default -> breather();
        }
    }

    // ---- DROP ----------------------------------------------------------------

    private void drop(ServerLevel level, @Nullable LivingEntity target, int t) {
        // fall straight down, no steering
        m_21573_().m_26573_();
        // Horizontal motion is zeroed and vertical speed can only stay at or below zero, so the
        // boss never drifts sideways or rises while dropping.
        m_20334_(0.0D, Math.min(m_20184_().f_82480_, 0.0D), 0.0D);
        // Nothing is checked on ticks 0 and 1, and nothing after touchdown, so the landing strike
        // fires at most once per drop.
        if (t < 2 || landed) {
            return;
        }
        if (m_20096_()) {
            landed = true;
            // cut the action down to the recovery and strike the landing area
            actionTicks = Math.min(actionTicks, DROP_RECOVER);
            faceFoe(target);
            strikeAround(m_20182_(), 3.4D, 0.8F, 1.0D, 0.4D);
            slamDust(level, m_20182_(), 3.4D);
            m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_12432_, 2.5F, 0.4F);
        }
    }

    @Override
    protected void start(int stage, int ticks) {
        super.start(stage, ticks);
        // Each stage change clears landed. That keeps DROP's touchdown logic and
        // isUntouchableAction fresh whenever a new drop begins.
        landed = false;
    }

    // ---- POUNCE --------------------------------------------------------------

    private void pounce(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < POUNCE_LEAP) {
            still();
            turnToFoe(target, 16.0F);
            if (t == 2) {
                m_5496_(SoundEvents.f_12432_, 2.4F, 0.45F);
            }
            return;
        }
        if (t == POUNCE_LEAP) {
            // aim the leap near the target, at most 13 blocks out
            Vec3 target2 = landingNear(target, 1.6D);
            Vec3 flat = target2.m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            if (flat.m_82553_() > 13.0D) {
                target2 = m_20182_().m_82549_(flat.m_82541_().m_82490_(13.0D));
            }
            target2 = new Vec3(target2.f_82479_, target != null ? target.m_20186_() : m_20186_(), target2.f_82481_);
            // The clear-path check runs 1.5 blocks up and its result is lowered back down, so low
            // ground clutter does not shorten the leap.
            Vec3 ctrl = openTowards(m_20182_().m_82520_(0.0D, 1.5D, 0.0D), target2.m_82520_(0.0D, 1.5D, 0.0D))
                    .m_82520_(0.0D, -1.5D, 0.0D);
            beginArc(ctrl, 4.5D, 18);
            dustBurst(level, m_20182_(), 2.4D);
            m_5496_(SoundEvents.f_144167_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12435_, 2.0F, 0.5F);
        }
        if (t < POUNCE_LAND) {
            // The step index runs from 0 to 17 across ticks 12 to 29, one step per arc tick.
            followArc(t - POUNCE_LEAP);
            return;
        }
        still();
        if (t == POUNCE_LAND) {
            // Landing clears the m_20242_ flag before striking.
            m_20242_(false);
            // The landing strike centres 1.2 blocks in front of the boss, with a radius of 3.4.
            strikeAround(m_20182_().m_82549_(facing().m_82490_(1.2D)), 3.4D, 1.4F, 1.2D, 0.5D);
            slamDust(level, m_20182_().m_82549_(facing().m_82490_(1.2D)), 3.4D);
            m_5496_(SoundEvents.f_11913_, 1.2F, 0.55F);
        }
    }

    // ---- SMASH (two head slams) -----------------------------------------------

    private void smash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SMASH_1 - 5 || t > SMASH_1 + 2 && t < SMASH_2 - 5) {
            turnToFoe(target, 9.0F);
        }
        // The wind-up sounds play 13 and 12 ticks before the slams, at ticks 3 and 20.
        if (t == SMASH_1 - 13 || t == SMASH_2 - 12) {
            m_5496_(SoundEvents.f_12432_, 2.2F, 0.45F);
        }
        if (t == SMASH_1 || t == SMASH_2) {
            // The head slam lands 3.2 blocks ahead, snapped to the ground by ground(), so its
            // height follows the terrain near the boss's feet.
            Vec3 head = ground(bodyPoint(0.0D, 0.0D, 3.2D));
            strikeAround(head, 2.8D, 1.2F, 0.9D, 0.4D);
            slamDust(level, head, 2.4D);
        }
    }

    // ---- BACK SLAM -> ON ITS BACK --------------------------------------------

    private void backSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < BACK_FALL - 3) {
            still();
            turnToFoe(target, 14.0F);
        } else if (t < BACK_CRASH) {
            // creep forward while tipping over
            stepForward(0.3D);
        } else {
            still();
        }
        // The wind-up sound plays at tick 3, well before the fall starts at tick 22.
        if (t == BACK_FALL - 19) {
            m_5496_(SoundEvents.f_12432_, 2.4F, 0.4F);
        }
        if (t == BACK_FALL) {
            m_5496_(SoundEvents.f_12232_, 1.6F, 0.5F);
        }
        if (t == BACK_CRASH) {
            // the body lands along its whole length
            strikeLine(bodyPoint(0.0D, 1.0D, 2.6D), bodyPoint(0.0D, 1.0D, -3.0D), 3.6D, 1.6F, 1.3D);
            Vec3 spot = ground(bodyPoint(0.0D, 0.0D, 1.6D));
            strikeAround(spot, 3.0D, 1.6F, 1.3D, 0.5D);
            slamDust(level, spot, 3.2D);
            slamDust(level, ground(bodyPoint(0.0D, 0.0D, -2.4D)), 2.4D);
            m_5496_(SoundEvents.f_11913_, 1.4F, 0.5F);
            tellNearby("message.wukong.centipede_guai.on_its_back", ChatFormatting.YELLOW);
        }
    }

    private void onBack(ServerLevel level, int t) {
        still();
        // A sound plays every 8 ticks while the boss lies on its back, with pitch varied between
        // 0.4 and 0.6.
        if (t % 8 == 0) {
            m_5496_(SoundEvents.f_12435_, 1.5F, 0.4F + f_19796_.m_188501_() * 0.2F);
        }
        if (t == 6) {
            m_5496_(SoundEvents.f_12434_, 1.6F, 0.4F);
        }
    }

    private void rightUp(ServerLevel level, int t) {
        still();
        if (t == 6) {
            dustBurst(level, m_20182_(), 2.4D);
            m_5496_(SoundEvents.f_12037_, 1.6F, 0.6F);
        }
    }

    // ---- SWIPE (two sweeping arcs) -------------------------------------------

    private void swipe(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // The boss turns only for ticks 0 to 9 and 15 to 18, so each swipe's direction is fixed
        // three ticks before it lands.
        if (t < SWIPE_1 - 3 || t > SWIPE_1 + 1 && t < SWIPE_2 - 3) {
            turnToFoe(target, 10.0F);
        }
        if (t == SWIPE_1 - 11) {
            m_5496_(SoundEvents.f_12432_, 2.2F, 0.55F);
        }
        if (t == SWIPE_1 || t == SWIPE_2) {
            boolean right = t == SWIPE_1;
            // The damage comes from the strike call, with reach 3.6 and a half-angle of 60. The
            // arc that follows is only a visual effect.
            strike(3.6D, 60.0D, 0.9F, 1.1D, 0.2D);
            Vec3 f = facing();
            Vec3 side = new Vec3(f.f_82481_, 0.0D, -f.f_82479_);
            Vec3 center = m_20182_().m_82520_(0.0D, 1.4D, 0.0D);
            double half = Math.toRadians(60.0D);
            // The visual arc starts 60 degrees to one side of the facing and sweeps 2 × 60 = 120
            // degrees. The side and the sign of the rotation axis both flip between the two hits,
            // so the second sweep runs back the other way.
            Vec3 from = f.m_82490_(Math.cos(half)).m_82549_(side.m_82490_(right ? -Math.sin(half) : Math.sin(half)));
            DivineLightEntity.arc(level, center, new Vec3(0.0D, right ? 1.0D : -1.0D, 0.0D),
                    from, 2.0D * half, 3.2D, 0.5F, DUST, 7);
            Vec3 burst = center.m_82549_(f.m_82490_(2.6D));
            level.m_8767_(ParticleTypes.f_123766_, burst.f_82479_, burst.f_82480_, burst.f_82481_, 1,
                    0.0D, 0.0D, 0.0D, 0.0D);
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
            m_5496_(SoundEvents.f_12435_, 1.8F, 0.6F);
        }
    }

    // ---- SPRAY FAR -----------------------------------------------------------

    private void sprayFar(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SPRAY_FAR_START - 2) {
            turnToFoe(target, 12.0F);
            // The yaw is re-captured on every wind-up tick. The value from tick 11 is the one kept
            // for the whole sweep.
            sprayYaw = m_146908_();
        }
        if (t == SPRAY_FAR_START - 10) {
            m_5496_(SoundEvents.f_12432_, 2.0F, 0.5F);
        }
        if (t >= SPRAY_FAR_START && t < SPRAY_FAR_END) {
            // The sweep swings sin-shaped around the locked yaw by up to 22 degrees. At tick 14
            // the offset is 0. At tick 21, f is about 0.23 and the offset is about +22. At tick 29
            // it is back to 0, and at tick 36 it is about -22.
            float f = (t - SPRAY_FAR_START) / (float) (SPRAY_FAR_END - SPRAY_FAR_START);
            double yaw = sprayYaw + 22.0D * Math.sin(f * Math.PI * 2.0D);
            Vec3 dir = Vec3.m_82498_(0.0F, (float) yaw);
            Vec3 mouth = mouthPoint();
            for (int i = 0; i < 6; i++) {
                // Each of the six particles per tick lands 1 to 9 blocks along the spray. Its
                // sideways scatter and downward drop grow with that distance, which forms a
                // widening, sagging cone.
                double d = 1.0D + f_19796_.m_188500_() * 8.0D;
                Vec3 side = new Vec3(-dir.f_82481_, 0.0D, dir.f_82479_)
                        .m_82490_((f_19796_.m_188500_() - 0.5D) * d * 0.8D);
                Vec3 p = mouth.m_82549_(dir.m_82490_(d)).m_82549_(side)
                        .m_82520_(0.0D, -d * 0.12D + f_19796_.m_188500_() * 0.6D, 0.0D);
                level.m_8767_(f_19796_.m_188499_() ? CentipedeGuaiPoisonEntity.GREEN
                                : CentipedeGuaiPoisonEntity.DARK_GREEN,
                        p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.3D, 0.3D, 0.3D, 0.0D);
            }
            level.m_8767_(ParticleTypes.f_123763_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 6,
                    dir.f_82479_ * 0.3D, 0.1D, dir.f_82481_ * 0.3D, 0.25D);
            if (t % 3 == 0) {
                m_5496_(SoundEvents.f_11937_, 0.8F, 0.4F + f_19796_.m_188501_() * 0.2F);
            }
            if (t % 4 == 0) {
                // Damage checks run on ticks 16, 20 and so on up to 40, seven times in all. Each
                // check deals a quarter of the attack attribute to every foe in the cone.
                float damage = (float) m_21133_(Attributes.f_22281_) * 0.25F;
                for (LivingEntity e : level.m_6443_(LivingEntity.class,
                        m_20191_().m_82377_(10.0D, 3.0D, 10.0D), this::isFoe)) {
                    Vec3 rel = e.m_20182_().m_82546_(m_20182_());
                    Vec3 flat = new Vec3(rel.f_82479_, 0.0D, rel.f_82481_);
                    double dist = flat.m_82553_();
                    // A foe is hit when its horizontal distance is between 0.5 and 10.5, it is
                    // within 3 blocks vertically, and it lies within 26 degrees of the current
                    // spray direction. The dot product is clamped to the range -1 to 1 so acos
                    // stays defined.
                    if (dist <= 10.5D && dist >= 0.5D && Math.abs(rel.f_82480_) <= 3.0D
                            && Math.toDegrees(Math.acos(Mth.m_14008_(dir.m_82526_(flat.m_82541_()), -1.0D, 1.0D)))
                            <= 26.0D) {
                        CentipedeGuaiPoisonEntity.poison(this, e, damage, 1);
                    }
                }
            }
            // leave a lingering cloud along the sweep every 8 ticks
            if (t % 8 == 2) {
                // Clouds are placed on ticks 18, 26, 34 and 42. On ticks 18 and 34 (t % 16 == 2)
                // they reach 2.5 blocks further. Each lands 4.5 to 6.5 or 7 to 9 blocks ahead
                // along the swept direction.
                double d = 3.0D + ((t % 16) == 2 ? 2.5D : 0.0D) + f_19796_.m_188500_() * 2.0D;
                CentipedeGuaiPoisonEntity.cloud(level, this,
                        ground(m_20182_().m_82549_(dir.m_82490_(d + 1.5D))), 1.8F, 70);
            }
        }
    }

    // ---- SPRAY NEAR ----------------------------------------------------------

    private void sprayNear(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SPRAY_NEAR_START - 2) {
            turnToFoe(target, 12.0F);
        }
        if (t == SPRAY_NEAR_START - 9) {
            m_5496_(SoundEvents.f_12432_, 2.0F, 0.55F);
        }
        if (t >= SPRAY_NEAR_START && t < SPRAY_NEAR_END) {
            Vec3 mouth = mouthPoint();
            // three spots: ahead and to either side, each bursting 5 ticks apart
            Vec3[] spots = {ground(bodyPoint(0.0D, 0.0D, 3.0D)),
                    ground(bodyPoint(2.6D, 0.0D, 1.6D)), ground(bodyPoint(-2.6D, 0.0D, 1.6D))};
            for (int s = 0; s < spots.length; s++) {
                if (t == SPRAY_NEAR_START + s * 5) {
                    // Each spot gets its own cloud once, at ticks 12, 17 and 22, together with a
                    // particle jet aimed from the mouth toward that spot.
                    CentipedeGuaiPoisonEntity.cloud(level, this, spots[s], 2.0F, 80);
                    level.m_8767_(ParticleTypes.f_123763_, mouth.f_82479_, mouth.f_82480_ - 0.3D, mouth.f_82481_, 10,
                            (spots[s].f_82479_ - mouth.f_82479_) * 0.1D, -0.2D,
                            (spots[s].f_82481_ - mouth.f_82481_) * 0.1D, 0.2D);
                }
            }
            // poison mist hanging over each spot
            for (int s = 0; s < spots.length; s++) {
                Vec3 c = spots[s];
                for (int i = 0; i < 2; i++) {
                    // The mist uses a square-root radius, which spreads the points evenly over a
                    // 2-block disc instead of bunching them at the centre.
                    double ang = f_19796_.m_188500_() * 6.2831855F;
                    double r = Math.sqrt(f_19796_.m_188500_()) * 2.0D;
                    level.m_8767_(f_19796_.m_188499_() ? CentipedeGuaiPoisonEntity.GREEN
                                    : CentipedeGuaiPoisonEntity.DARK_GREEN,
                            c.f_82479_ + Math.cos(ang) * r, c.f_82480_ + 0.2D + f_19796_.m_188500_() * 1.2D,
                            c.f_82481_ + Math.sin(ang) * r, 1, 0.2D, 0.2D, 0.2D, 0.0D);
                }
            }
            if (t % 3 == 0) {
                m_5496_(SoundEvents.f_11937_, 0.8F, 0.35F + f_19796_.m_188501_() * 0.2F);
            }
            if (t % 4 == 0) {
                // Damage checks run every 4 ticks from 12 to 36, dealing 0.3 of the attack
                // attribute. The box search is narrowed by a horizontal squared distance of 5.76,
                // which is a radius of 2.4, so each spot hurts a round area.
                float damage = (float) m_21133_(Attributes.f_22281_) * 0.3F;
                for (Vec3 c : spots) {
                    for (LivingEntity e : level.m_6443_(LivingEntity.class,
                            new AABB(c, c).m_82377_(2.8D, 3.0D, 2.8D), this::isFoe)) {
                        if (e.m_20275_(c.f_82479_, e.m_20186_(), c.f_82481_) <= 5.76D) {
                            CentipedeGuaiPoisonEntity.poison(this, e, damage, 1);
                        }
                    }
                }
            }
        }
    }

    // ---- CURL -> ROLL / REV --------------------------------------------------

    private void curl(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        turnToFoe(target, 14.0F);
        if (t == CURL_LAND - 10) {
            // At tick 4 the hop sets upward speed to 0.55 and marks f_19812_.
            m_20334_(0.0D, 0.55D, 0.0D);
            f_19812_ = true;
            m_5496_(SoundEvents.f_12432_, 2.0F, 0.6F);
            dustBurst(level, m_20182_(), 2.0D);
        }
        if (t == CURL_LAND) {
            m_5496_(SoundEvents.f_12037_, 1.6F, 0.7F);
            dustBurst(level, m_20182_(), 1.8D);
        }
    }

    private void rev(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        turnToFoe(target, 10.0F);
        // Dirt kicks up 2 blocks behind the facing while the boss spins in place before a pass.
        Vec3 back = m_20182_().m_82546_(facing().m_82490_(2.0D));
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(m_20182_())),
                back.f_82479_, m_20186_() + 0.2D, back.f_82481_, 6, 0.4D, 0.1D, 0.4D, 0.25D);
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_11997_, 1.5F, 0.6F);
            m_5496_(SoundEvents.f_12435_, 1.2F, 0.5F);
        }
    }

    // ---- ROLL passes and run-on ----------------------------------------------

    private void beginPass(@Nullable LivingEntity target) {
        // aimDash sets dashDirection. The boss faces along it before the ROLL stage starts, so the
        // roll heads where it looks.
        aimDash(target);
        faceTowards(m_20182_().m_82549_(dashDirection));
        start(ROLL, ROLL_MAX_TICKS);
        passTicks = 0;
        passStruck = false;
        runOn = false;
        // Countdown example: CURL sets 3. The first pass leaves 2, so endPass chooses DRIFT. The
        // next pass leaves 1, and after another drift the last pass leaves 0.
        passesLeft--;
        m_5496_(SoundEvents.f_12361_, 2.0F, 0.6F);
    }

    private void roll(ServerLevel level, @Nullable LivingEntity target, int t) {
        passTicks++;
        // Vertical speed is kept so gravity still acts while horizontal speed is forced to
        // ROLL_SPEED along the dash.
        m_20334_(dashDirection.f_82479_ * ROLL_SPEED, m_20184_().f_82480_, dashDirection.f_82481_ * ROLL_SPEED);
        f_19812_ = true;
        // stop dealing damage once this pass has hit
        if (!passStruck) {
            float damage = (float) m_21133_(Attributes.f_22281_) * 1.2F;
            for (LivingEntity e : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82400_(0.4D), this::isFoe)) {
                if (hurtFoe(e, damage, dashDirection, 1.5D, 0.4D)) {
                    passStruck = true;
                }
            }
        }
        if (t % 2 == 0) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(m_20182_())),
                    m_20185_(), m_20186_() + 0.2D, m_20189_(), 8, 1.0D, 0.1D, 1.0D, 0.15D);
        }
        if (t % 4 == 0) {
            m_5496_(SoundEvents.f_11997_, 2.0F, 0.5F);
        }
        // a wall hit ends the whole rolling sequence
        if (f_19862_ && t > 2) {
            m_5496_(SoundEvents.f_12599_, 1.5F, 0.5F);
            m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
            dustBurst(level, m_20182_().m_82549_(dashDirection.m_82490_(2.0D)), 2.0D);
            m_20256_(dashDirection.m_82490_(-0.3D).m_82520_(0.0D, 0.3D, 0.0D));
            f_19812_ = true;
            passesLeft = 0;
            runOn = false;
            start(WALL_HIT, WALL_HIT_TICKS);
            return;
        }
        // end the pass early once the target is well behind
        if (!runOn && target != null && passTicks > 6) {
            Vec3 rel = target.m_20182_().m_82546_(m_20182_());
            double ahead = rel.f_82479_ * dashDirection.f_82479_ + rel.f_82481_ * dashDirection.f_82481_;
            if (ahead < -5.0D) {
                actionTicks = 1;
            }
        }
    }

    private void endPass(ServerLevel level, @Nullable LivingEntity target) {
        // The run-on pass always ends in UNCURL.
        if (runOn) {
            runOn = false;
            start(UNCURL, UNCURL_TICKS);
            return;
        }
        if (passesLeft > 0) {
            start(DRIFT, DRIFT_TICKS);
            return;
        }
        if (passStruck) {
            start(BRAKE, BRAKE_TICKS);
            return;
        }
        // Decision order after passes run out: any strike leads to BRAKE. In phase two, the first
        // full miss earns two more passes. Otherwise one more straight run follows.
        if (phaseTwo() && !extended) {
            extended = true;
            passesLeft = EXTRA_PASSES;
            start(DRIFT, DRIFT_TICKS);
            return;
        }
        // no pass hit: one more straight run before uncurling
        start(ROLL, ROLL_MAX_TICKS);
        // runOn is set after start because start does not touch it.
        runOn = true;
        passStruck = false;
    }

    /** True during the final run-on pass. */
    public boolean rollingOn() {
        return runOn;
    }

    // ---- DRIFT ---------------------------------------------------------------

    private void drift(ServerLevel level, @Nullable LivingEntity target, int t) {
        Vec3 dv = m_20184_();
        // Horizontal speed shrinks by 0.75 each tick. Over 12 ticks, a 0.75 roll slows to about
        // 0.024, while the boss turns up to 18 degrees per tick to face the next pass.
        m_20334_(dv.f_82479_ * 0.75D, dv.f_82480_, dv.f_82481_ * 0.75D);
        turnToFoe(target, 18.0F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(m_20182_())),
                m_20185_(), m_20186_() + 0.2D, m_20189_(), 10, 1.2D, 0.1D, 1.2D, 0.2D);
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_11997_, 2.0F, 0.4F);
        }
    }

    // ---- BRAKE (stop after a pass that hit) ----------------------------------

    private void brake(ServerLevel level, @Nullable LivingEntity target, int t) {
        Vec3 dv = m_20184_();
        // Speed is multiplied by 0.7 per tick. Dust shows until tick 7 and sounds play at ticks 0,
        // 3 and 6, all while curled still reports true, before tick 9.
        m_20334_(dv.f_82479_ * 0.7D, dv.f_82480_, dv.f_82481_ * 0.7D);
        turnToFoe(target, 20.0F);
        if (t < 8) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(m_20182_())),
                    m_20185_(), m_20186_() + 0.2D, m_20189_(), 12, 1.2D, 0.1D, 1.2D, 0.2D);
        }
        if (t % 3 == 0 && t < 9) {
            m_5496_(SoundEvents.f_11997_, 2.0F, 0.4F);
        }
        // a burst of dust as the shell opens
        if (t == 9) {
            dustBurst(level, m_20182_(), 2.0D);
        }
    }

    // ---- WALL HIT ------------------------------------------------------------

    private void wallHit(ServerLevel level, int t) {
        Vec3 dv = m_20184_();
        // The bounce from roll decays by 0.6 per tick. Every 5 ticks, particles appear 4.6 blocks
        // up, just above the 4.4 ball.
        m_20334_(dv.f_82479_ * 0.6D, dv.f_82480_, dv.f_82481_ * 0.6D);
        if (t % 5 == 0) {
            Vec3 head = m_20182_().m_82520_(0.0D, 4.6F, 0.0D);
            level.m_8767_(ParticleTypes.f_123797_, head.f_82479_, head.f_82480_, head.f_82481_, 4,
                    0.4D, 0.1D, 0.4D, 0.1D);
        }
    }

    // ---- UNCURL --------------------------------------------------------------

    private void uncurl(ServerLevel level, int t) {
        still();
        if (t == 2) {
            m_5496_(SoundEvents.f_12432_, 1.8F, 0.6F);
        }
        if (t == 12) {
            dustBurst(level, m_20182_(), 2.0D);
        }
    }

    // ---- LUNGE ---------------------------------------------------------------

    private void lunge(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < LUNGE_DASH_1) {
            still();
            turnToFoe(target, 12.0F);
            if (t == LUNGE_DASH_1 - 11) {
                m_5496_(SoundEvents.f_12432_, 2.2F, 0.5F);
            }
            if (t == LUNGE_DASH_1 - 1) {
                // The dash direction is fixed at tick 13, one tick before the first dash, and the
                // first dash does not steer.
                aimDash(target);
            }
        } else if (t < LUNGE_PAUSE) {
            dash(level, t, 0.85D);
        } else if (t < LUNGE_DASH_2) {
            // pause and re-aim for the second dash
            Vec3 dv = m_20184_();
            m_20334_(dv.f_82479_ * 0.5D, dv.f_82480_, dv.f_82481_ * 0.5D);
            turnToFoe(target, 25.0F);
            if (t == LUNGE_PAUSE) {
                // Clearing struck at the start of the pause lets the second dash hit foes the
                // first dash already hit.
                struck.clear();
            }
            if (t == LUNGE_DASH_2 - 1) {
                aimDash(target);
                m_5496_(SoundEvents.f_12432_, 2.0F, 0.6F);
            }
        } else if (t < LUNGE_DASH_2_END) {
            // steer toward the target, at most 6 degrees a tick
            if (target != null) {
                Vec3 want = new Vec3(target.m_20185_() - m_20185_(), 0.0D, target.m_20189_() - m_20189_());
                if (want.m_82556_() > 1.0E-4D) {
                    want = want.m_82541_();
                    // The signed angle from dashDirection to the target comes from atan2 of the 2D
                    // cross and dot products. It is clamped to ±6 degrees, so a target 30 degrees
                    // off takes five ticks to line up.
                    double turn = Math.toDegrees(Math.atan2(
                            want.f_82479_ * dashDirection.f_82481_ - want.f_82481_ * dashDirection.f_82479_,
                            want.f_82479_ * dashDirection.f_82479_ + want.f_82481_ * dashDirection.f_82481_));
                    double step = Mth.m_14008_(turn, -6.0D, 6.0D);
                    dashDirection = dashDirection.m_82524_((float) Math.toRadians(step));
                }
            }
            dash(level, t, 0.95D);
            if (f_19862_ && t > LUNGE_DASH_2 + 2) {
                // a wall ends the second dash early
                m_5496_(SoundEvents.f_12037_, 2.0F, 0.6F);
                dustBurst(level, m_20182_().m_82549_(dashDirection.m_82490_(2.0D)), 2.0D);
                // Jumping stageTime to LUNGE_DASH_2_END moves straight into the skid branch. Ticks
                // 30 to 32 are exempt so a dash that starts near a wall still gets going.
                stageTime = LUNGE_DASH_2_END;
            }
        } else {
            // skid to a stop
            Vec3 dv = m_20184_();
            m_20334_(dv.f_82479_ * 0.6D, dv.f_82480_, dv.f_82481_ * 0.6D);
            if (t == LUNGE_DASH_2_END) {
                dustBurst(level, m_20182_().m_82549_(facing().m_82490_(2.0D)), 1.8D);
            }
        }
    }

    private void dash(ServerLevel level, int t, double speed) {
        faceTowards(m_20182_().m_82549_(dashDirection));
        m_20334_(dashDirection.f_82479_ * speed, m_20184_().f_82480_, dashDirection.f_82481_ * speed);
        f_19812_ = true;
        // Each dash tick strikes along a segment from 1.4 blocks behind to 2.8 blocks ahead, 1
        // block up, with width 3.2.
        Vec3 a = m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82546_(dashDirection.m_82490_(1.4D));
        Vec3 b = m_20182_().m_82520_(0.0D, 1.0D, 0.0D).m_82549_(dashDirection.m_82490_(2.8D));
        strikeLine(a, b, 3.2D, 1.1F, 1.4D);
        if (t % 2 == 0) {
            dustBurst(level, m_20182_(), 1.0D);
        }
        if (t % 3 == 0) {
            m_5496_(SoundEvents.f_12435_, 2.0F, 0.6F);
        }
    }

    // ---- SUMMONING ---------------------------------------------------------

    private void summon(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SUMMON_ROAR - 6) {
            turnToFoe(target, 10.0F);
        }
        if (t == SUMMON_ROAR) {
            m_5496_(SoundEvents.f_12363_, 3.0F, 0.6F);
            m_5496_(SoundEvents.f_12432_, 3.0F, 0.3F);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0.0D, 0.3D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                    7.0D, POISON, 0.4F, 12);
        }
        // A rumble plays on ticks 26, 36, 46 and 56, between the roar and tick 62.
        if (t > SUMMON_ROAR && t < SUMMON_DOWN && (t % 10) == 6) {
            m_5496_(SoundEvents.f_12432_, 2.5F, 0.35F + f_19796_.m_188501_() * 0.1F);
            dustBurst(level, m_20182_(), 2.4D);
        }
        int total = CentipedeGuaiConfig.brood();
        for (int b = 0; b < SUMMON_BURSTS.length; b++) {
            if (t != SUMMON_BURSTS[b]) {
                continue;
            }
            // Split example for a total of 7: the base is 2 and the remainder is 1. Burst 0 calls
            // 3 brood with indices 0 to 2, burst 1 calls 2 with indices 3 and 4, and burst 2 calls
            // 2 with indices 5 and 6. The indices stay contiguous, so the spawn angles cover the
            // full circle once. A total of 0 calls nothing.
            int count = total / SUMMON_BURSTS.length
                    + (b < total % SUMMON_BURSTS.length ? 1 : 0);
            // brood already called by the earlier bursts
            int first = b * (total / SUMMON_BURSTS.length) + Math.min(b, total % SUMMON_BURSTS.length);
            for (int i = 0; i < count; i++) {
                callBrood(level, target, first + i, total);
            }
        }
    }

    private void callBrood(ServerLevel level, @Nullable LivingEntity target, int index, int total) {
        // Spawns are spaced around the boss at index × 2π / total, plus up to 0.4 radians of
        // jitter, at a distance of 2.6 to 4.8. Math.max guards against dividing by zero.
        double ang = index * 6.2831855F / Math.max(1, total) + f_19796_.m_188500_() * 0.4D;
        double dist = 2.6D + f_19796_.m_188500_() * 2.2D;
        Vec3 want = m_20182_().m_82520_(0.0D, 0.6D, 0.0D)
                .m_82520_(Math.cos(ang) * dist, 0.0D, Math.sin(ang) * dist);
        // The spot is pulled in along the line from the boss's centre, 0.6 up, using openTowards,
        // then dropped to the ground near the boss's own height.
        Vec3 at = openTowards(m_20182_().m_82520_(0.0D, 0.6D, 0.0D), want);
        Vec3 spot = ground(new Vec3(at.f_82479_, m_20186_(), at.f_82481_));
        CentipedeGuaiBroodEntity brood = CentipedeGuaiRegistry.BROOD.get().m_20615_(level);
        // A failed creation or a failed m_45772_ check on the brood type's box at that spot skips
        // this one brood. The burst's remaining brood still spawn.
        if (brood == null || !level.m_45772_(CentipedeGuaiRegistry.BROOD.get()
                .m_20585_(spot.f_82479_, spot.f_82480_, spot.f_82481_))) {
            return;
        }
        brood.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, (float) Math.toDegrees(ang), 0.0F);
        // Linking the mother lets brood() and cleanUp find this brood later.
        brood.motherIs(this);
        if (target != null) {
            brood.m_6710_(target);
        }
        level.m_7967_(brood);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, groundBlock(spot)),
                spot.f_82479_, spot.f_82480_ + 0.2D, spot.f_82481_, 8, 0.3D, 0.1D, 0.3D, 0.1D);
    }

    /** The living brood this boss has called, within 48 blocks. */
    public List<CentipedeGuaiBroodEntity> brood() {
        // Matches brood that pass m_6084_ and name this boss as mother, within 48 blocks. cleanUp
        // searches a wider 64-block box.
        return m_9236_().m_6443_(CentipedeGuaiBroodEntity.class,
                m_20191_().m_82400_(48.0D),
                b -> b.m_6084_() && b.mother() == this);
    }

    // ---- helpers -------------------------------------------------------------

    private void turnToFoe(@Nullable LivingEntity target, float max) {
        if (target == null) {
            return;
        }
        // The yaw toward the target is taken from atan2 of the z and x offsets, converted to
        // degrees, minus 90. The wrapped difference is clamped to ±max. From a yaw of 0 toward a
        // target at 50 with max 14, the new yaw is 14.
        float step = (float) (Mth.m_14136_(target.m_20189_() - m_20189_(), target.m_20185_() - m_20185_())
                * 57.29577951308232D) - 90.0F;
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(step - m_146908_()), -max, max);
        m_146922_(yaw);
        // The two other rotation fields get the same yaw, so all three stay aligned with the
        // steered rotation.
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    /** Where the sprays leave the head. */
    public Vec3 mouthPoint() {
        return bodyPoint(0.0D, 1.3D, 2.3D);
    }

    /** 0..1 curl envelope for the renderer, with the pose's ease curve. */
    public float curlAmount(float partialTick) {
        float t = actionAge(partialTick);
        return switch (getAction()) {
            // The curl closes between ticks 4 and 12. UNCURL opens between ticks 4 and 16, and
            // BRAKE opens between ticks 3 and 11, each eased by smooth.
            case CURL -> smooth((t - 4.0F) / 8.0F);
            case REV, ROLL, DRIFT, WALL_HIT -> 1.0F;
            case UNCURL -> 1.0F - smooth((t - 4.0F) / (UNCURL_TICKS - 8.0F));
            case BRAKE -> 1.0F - smooth((t - 3.0F) / (BRAKE_TICKS - 6.0F));
            default -> 0.0F;
        };
    }

    public static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        // Clamped cubic ease, 3t² - 2t³. For example, an input of 0.5 gives 0.5 and an input of
        // 0.25 gives 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    /** Tumble rate for the renderer's roll. */
    public float spinRate(float partialTick) {
        float t = actionAge(partialTick);
        return switch (getAction()) {
            case CURL -> t > 6.0F ? 0.12F : 0.0F;
            // REV ramps from 0.25 to 0.65 over its first 10 ticks. DRIFT eases from 0.34 down to
            // 0.34 × 0.4 = 0.136, since the clamp caps at 0.6 from tick 7.2. WALL_HIT reaches 0 at
            // tick 10, and BRAKE reaches 0 at tick 7.5.
            case REV -> 0.25F + 0.4F * Mth.m_14036_(t / 10.0F, 0.0F, 1.0F);
            case ROLL -> 0.3409091F;
            case DRIFT -> 0.34F * (1.0F - Mth.m_14036_(t / 12.0F, 0.0F, 0.6F));
            case WALL_HIT -> Math.max(0.0F, 0.20F - t * 0.02F);
            case BRAKE -> Math.max(0.0F, 0.30F - t * 0.04F);
            default -> 0.0F;
        };
    }

    private void slamDust(ServerLevel level, Vec3 spot, double radius) {
        // A heavy landing combines dust, a ground crack, an upward light burst 1.3 times the
        // radius, and a sound.
        dustBurst(level, spot, radius);
        groundCrack(level, spot, radius);
        DivineLightEntity.burst(level, spot.m_82520_(0.0D, 0.15D, 0.0D), new Vec3(0.0D, 1.0D, 0.0D),
                radius * 1.3D, DUST, 0.3F, 8);
        m_5496_(SoundEvents.f_12037_, 2.4F, 0.5F);
    }

    private BlockState groundBlock(Vec3 at) {
        // The block half a block below the point is used. When m_60795_ reports true for it, the
        // default state of Blocks.f_50493_ is substituted, so the particle always shows some block
        // state.
        BlockState below = m_9236_().m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5D, at.f_82481_));
        return below.m_60795_() ? Blocks.f_50493_.m_49966_() : below;
    }

    private Vec3 ground(Vec3 at) {
        // The search ignores the point's own height. It scans from 2 blocks above to 3 below the
        // boss's feet, at the point's x and z, for the first spot whose block below has a
        // collision shape that fails m_83281_ while the spot's own shape passes it. If none
        // qualifies, the boss's height is used.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01D, at.f_82481_);
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos spot = base.m_6630_(dy);
            if (!m_9236_().m_8055_(spot.m_7495_()).m_60812_(m_9236_(), spot.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(spot).m_60812_(m_9236_(), spot).m_83281_()) {
                return new Vec3(at.f_82479_, spot.m_123342_(), at.f_82481_);
            }
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    /** Clears the hit cooldown left by its own earlier hits so the next
     * strike lands. */
    @Override
    protected boolean hurtFoe(LivingEntity e, float damage, Vec3 push, double horizontal, double lift) {
        // The reset applies only when f_19802_ is above 10 and m_21225_ names this boss as its
        // source, so hits from other sources keep their timer.
        if (e.f_19802_ > 10 && e.m_21225_() != null
                && e.m_21225_().m_7639_() == this) {
            e.f_19802_ = 0;
        }
        return super.hurtFoe(e, damage, push, horizontal, lift);
    }

    /** Immune to poison. */
    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Poison is refused no matter what super returns. Every other effect is left to the base
        // check.
        return effect.m_19544_() != MobEffects.f_19614_ && super.m_7301_(effect);
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Brood that name this boss as mother are told to burrow, and poison clouds it owns are
        // discarded, within 64 blocks.
        AABB box = m_20191_().m_82400_(64.0D);
        for (CentipedeGuaiBroodEntity brood : level.m_6443_(CentipedeGuaiBroodEntity.class, box,
                b -> b.mother() == this)) {
            brood.burrow();
        }
        for (CentipedeGuaiPoisonEntity cloud : level.m_6443_(CentipedeGuaiPoisonEntity.class, box,
                p -> p.ownedBy(this))) {
            cloud.m_146870_();
        }
    }

    // ---- save ---------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only openingDone is written here. The per-move working fields are not stored.
        tag.m_128379_("OpeningDone", openingDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        openingDone = tag.m_128471_("OpeningDone");
    }

    // ---- sounds -------------------------------------------------------------

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12432_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12434_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12433_;
    }

    @Override
    protected float m_6121_() {
        return 2.0F;
    }

    @Override
    public float m_6100_() {
        // Pitch ranges from 0.4 to 0.5.
        return 0.4F + f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12435_, 1.0F, 0.5F);
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_7324_(Entity entity) {
        // Players and this boss's brood are left out of this push handling. Every other entity
        // goes through the base behaviour.
        if (!(entity instanceof Player) && !(entity instanceof CentipedeGuaiBroodEntity)) {
            super.m_7324_(entity);
        }
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    /** Keeps the current interpolation target when the update repeats the
     * present position. */
    @Override
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) {
        // When f_20903_ is above 0 and the incoming position equals the current one, the stored
        // f_20904_, f_20905_ and f_20906_ replace it before calling super.
        if (f_20903_ > 0 && x == m_20185_() && y == m_20186_() && z == m_20189_()) {
            x = f_20904_;
            y = f_20905_;
            z = f_20906_;
        }
        super.m_6453_(x, y, z, yRot, xRot, steps, teleport);
    }
}
