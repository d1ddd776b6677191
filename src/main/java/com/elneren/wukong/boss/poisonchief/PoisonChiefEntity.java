/*
 * Runs a large boss mob that spawns as a motionless boulder and, once woken, fights through an
 * action state machine driven by ticks. checkPhases wakes it when a target comes near, and m_6469_
 * wakes it on a hit from a living source. Both go through wake, which starts EMERGE, and only
 * finishAction's EMERGE case turns the form AWAKE. chooseMove draws a weighted move from bands set
 * by the edge-to-edge gap, startMove maps it to a first action and may store a chained follow-up
 * in `then`, whileActing runs each action tick by tick, and finishAction either starts the next
 * action or rests through breather. Actions leave sac and ground entities owned by this boss,
 * which cleanUp removes nearby, while topSacs and wristSacs compute render swell from action and
 * age alone.
 */
package com.elneren.wukong.boss.poisonchief;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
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
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Poison Chief boss. Spawns as a dormant boulder that wakes when a foe comes close or hits it, then
 * fights with slaps, swipes, a sweeping charge into a head slam, leaps, a sac shake, a vine slap and
 * a streak, leaving poison sacs ({@link PoisonChiefSacEntity}) and ground effects
 * ({@link PoisonChiefGroundEntity}) behind.
 * <p>
 * Sac poses are pure functions of {@code (action, age)}.
 */
public class PoisonChiefEntity extends ChapterBossEntity {
    /**
     * Awake size in blocks; m_6972_ only swaps in the dormant box and leaves the awake case to the
     * parent.
     */
    public static final float WIDTH = 3.6f;
    public static final float HEIGHT = 7.6f;
    /** The boulder's footprint — it lies low and wide. */
    public static final float DORMANT_WIDTH = 2.8f;
    /**
     * m_6972_ pairs this with DORMANT_WIDTH whenever the form is DORMANT. That includes the whole
     * of EMERGE, because the form only turns AWAKE when EMERGE finishes.
     */
    public static final float DORMANT_HEIGHT = 5.1f;

    // ----- form ---------------------------------------------------------------------------------
    public static final int AWAKE = 0;
    /**
     * Form values read through getForm. isDormant and inBoulderForm differ only while EMERGE runs:
     * the form is still DORMANT then, but isDormant already reports false.
     */
    public static final int DORMANT = 1;

    // ----- actions ------------------------------------------------------------------------------
    public static final int EMERGE = 1;
    public static final int SWEEP_DROP = 2;   // crouch before the charge
    public static final int SWEEP_CHARGE = 3;
    public static final int HEAD_SLAM = 4;
    public static final int SLAP_RIGHT = 5;
    public static final int SLAP_LEFT = 6;
    public static final int SHAKE = 7;
    public static final int LEAP_CROUCH = 8;
    public static final int LEAP_AIR = 9;
    public static final int LEAP_LAND = 10;
    public static final int BACK_STRIKE = 11;
    public static final int BACK_LEAP = 12;
    public static final int SWIPE_RIGHT = 13;
    public static final int SWIPE_LEFT = 14;
    public static final int VINE_SLAP = 15;
    public static final int STREAK = 16;
    /**
     * One past the highest action id. Id 0 means idle, and startMove refuses to begin anything
     * unless getAction() returns 0.
     */
    public static final int ACTION_COUNT = 17;

    // ----- moves --------------------------------------------------------------------------------
    public static final int SWEEP_COMBO = 64;
    public static final int SLAP = 65;        // slaps with the hand on the foe's side
    public static final int SLAP_LEAP = 66;   // slap that chains into the leap
    public static final int LEAP_BACKSTRIKE = 67; // leap, then a back strike on landing
    public static final int SWIPE = 68;       // mid-range arm arc: -80° → +80° sweep
    public static final int SLAP_SWIPE = 69;  // slap, then an arc swipe on the same target
    /**
     * Eleven ids that mix move ids with the action ids SHAKE, LEAP_CROUCH, VINE_SLAP, STREAK and
     * BACK_LEAP, which startMove also takes as moves. Move ids start at 64, so they never clash
     * with action ids 1 to 16. chooseMove builds its own weighted pool and does not read this
     * array.
     */
    public static final int[] MOVES = {SWEEP_COMBO, SLAP, SHAKE, LEAP_CROUCH, SLAP_LEAP,
            VINE_SLAP, STREAK, LEAP_BACKSTRIKE, BACK_LEAP, SWIPE, SLAP_SWIPE};

    // ----- timing (ticks) -----------------------------------------------------------------------
    public static final int EMERGE_TICKS = 56;
    public static final int EMERGE_BURST = 12;               // the body leaves the soil here
    public static final int EMERGE_RISEN = 30;               // fully risen

    /**
     * Action lengths are handed to start; each *_AT value is the tick t, as passed to whileActing,
     * on which that strike lands.
     */
    public static final int SWEEP_DROP_TICKS = 18;
    public static final int SWEEP_CHARGE_TICKS = 22;
    /**
     * Horizontal blocks per tick during the charge. finishAction sizes the charge from it: a
     * target 10 blocks away gives ceil((10 − 3) / 0.5) = 14 ticks, inside the range of 4 to
     * SWEEP_CHARGE_TICKS.
     */
    public static final double CHARGE_SPEED = 0.5;
    public static final double CHARGE_STOP = 3.0;            // the charge stops this far from the target

    public static final double SLAM_REACH = 5.2;             // reach of the head slam
    /**
     * The slam lands at HEAD_SLAM_AT and the body lies until HEAD_LIE_UNTIL. The last 18 of the 52
     * ticks are recovery before finishAction runs follow.
     */
    public static final int HEAD_SLAM_TICKS = 52;
    public static final int HEAD_SLAM_AT = 12;
    public static final int HEAD_LIE_UNTIL = 34;             // lies after the slam until here

    /**
     * The slap lands at SLAP_AT at either length, so a chained slap leaves 8 ticks after the hit
     * before the follow-up starts, against 20 for a lone slap.
     */
    public static final int SLAP_TICKS = 34;
    public static final int COMBO_SLAP_TICKS = 22;           // shorter slap when another move follows
    public static final int SLAP_AT = 14;

    /**
     * From SHAKE_FROM one sac leaves per tick, for indices 0 to 13, so the last goes at tick 45,
     * before SHAKE_UNTIL. topSacs shrinks the swollen sacs over the six ticks after SHAKE_FROM.
     */
    public static final int SHAKE_TICKS = 66;
    public static final int SHAKE_GROWN = 30;                // sacs fully swollen
    public static final int SHAKE_FROM = 32;                 // first sac away
    public static final int SHAKE_UNTIL = 46;                // last sac away before here
    public static final int SHAKE_SACS = 14;
    /**
     * Set when a shake starts and lowered by one on each tickCooldowns call; chooseMove offers the
     * shake only at 0. The field starts at 80, so a fresh boss waits that long for its first
     * shake.
     */
    public static final int SHAKE_COOLDOWN = 240;

    /**
     * The crouch winds up, and the air phase follows an arc given LEAP_LAND_TICKS − 7 = 19 as its
     * tick argument. The landing uses COMBO_LAND_TICKS instead when a back strike is chained.
     */
    public static final int LEAP_CROUCH_TICKS = 14;
    public static final int LEAP_AIR_TICKS = 20;
    public static final int LEAP_LAND_TICKS = 26;
    public static final int COMBO_LAND_TICKS = 12;

    public static final int BACK_STRIKE_TICKS = 30;
    public static final int BACK_STRIKE_AT = 10;

    /**
     * backLeap coils until BACK_LEAP_SPRING and follows its arc for the 14 ticks up to
     * BACK_LEAP_LANDS. It lands there and stands tracking for the remaining 8 ticks.
     */
    public static final int BACK_LEAP_TICKS = 28;
    public static final int BACK_LEAP_SPRING = 6;
    public static final int BACK_LEAP_LANDS = 20;
    public static final double BACK_LEAP_DISTANCE = 6.0;

    public static final int SWIPE_TICKS = 36;                // 13-tick wind-up · 3-tick snap
    public static final int SWIPE_AT = 16;
    /**
     * Vine and streak strike at their *_AT tick. wristSacs swells both wrists from tick 2 to 16
     * and empties them between STREAK_AT and STREAK_AT + 3.
     */
    public static final int VINE_TICKS = 40;
    public static final int VINE_AT = 14;
    public static final int STREAK_TICKS = 48;
    public static final int STREAK_AT = 20;

    public static final float STREAK_LENGTH = 13f;           // blocks, the streak's reach

    /** Within this horizontal distance the boulder wakes on its own. */
    public static final double WAKE_DISTANCE = 5.5;

    // ----- particles ----------------------------------------------------------------------------
    private static final DustParticleOptions EARTH =
            new DustParticleOptions(new Vector3f(0.48f, 0.36f, 0.23f), 3.0f);
    /**
     * Dust colours are RGB fractions and the float is the particle scale; EARTH and EARTH_DARK are
     * used only by earthBurst.
     */
    private static final DustParticleOptions EARTH_DARK =
            new DustParticleOptions(new Vector3f(0.33f, 0.25f, 0.16f), 2.2f);
    /** Poison spore dust. */
    public static final DustParticleOptions SPORE =
            new DustParticleOptions(new Vector3f(0.62f, 0.86f, 0.24f), 1.6f);
    /**
     * Paler, larger spore dust used at impact points: the head slam, the slap, the landing crash
     * and the streak.
     */
    public static final DustParticleOptions SPORE_PALE =
            new DustParticleOptions(new Vector3f(0.78f, 0.95f, 0.45f), 2.4f);

    // ----- runtime ------------------------------------------------------------------------------
    private int lastMove = -1;
    /**
     * Bumped on each startMove call that passes its opening check. Actions that follow or
     * finishAction start as part of a chain do not count. breather reads and resets it.
     */
    private int movesSinceBreather;
    /**
     * Ticks left before chooseMove may offer SHAKE again; saved in the tag.
     */
    private int shakeCooldown = 80;
    private int then = -1;                              // the move chained after the current one, -1 for none
    private int swipeAfter = 13;                        // the swipe action that follows a slap in SLAP_SWIPE
    private int chargeLeft;

    /**
     * Green boss bar; wake and becomeDormant switch it with m_8321_.
     */
    public PoisonChiefEntity(EntityType<? extends PoisonChiefEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.5f);
        this.f_21364_ = 150;
    }

    /**
     * Static defaults for the entity type, built on Monster's base set. configuredHealth and
     * configuredDamage pass PoisonChiefConfig values to the parent separately.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 530.0)
                .m_22268_(Attributes.f_22281_, 21.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22284_, 10.0)
                .m_22268_(Attributes.f_22279_, 0.22)
                .m_22268_(Attributes.f_22285_, 4.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22282_, 1.0);
    }

    @Override
    protected double configuredHealth() {
        return PoisonChiefConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return PoisonChiefConfig.damage();
    }

    /**
     * Hold-off distance for the parent's approach. Within it, the override below keeps turning
     * toward the foe.
     */
    @Override
    protected double keepDistance() {
        return 3.6;
    }

    @Override
    protected double runSpeed() {
        return 1.25;
    }

    // ----- form ---------------------------------------------------------------------------------

    public boolean isDormant() {
        // False during EMERGE even though the form is still DORMANT. This keeps a second hit from
        // restarting emergence through wake, and m_8024_ stops pinning the body once emergence
        // begins.
        return getForm() == DORMANT && getAction() != EMERGE;
    }

    /**
     * True from spawn until EMERGE finishes, emergence included. startMove, m_6094_, m_8085_, the
     * ambient sound and the client spores all check it.
     */
    public boolean inBoulderForm() {
        return getForm() == DORMANT;
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Keeps the boulder box through all of EMERGE, since only finishAction's EMERGE case sets
        // AWAKE.
        return getForm() == DORMANT ? EntityDimensions.m_20395_(DORMANT_WIDTH, DORMANT_HEIGHT)
                : super.m_6972_(pose);
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Every spawn through this path starts sealed, before the parent finishes its spawn setup.
        becomeDormant();
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** Re-seal the boulder. */
    public void becomeDormant() {
        // Clearing `then` and dropping a running action back to idle keeps a move from finishing
        // or chaining after the boulder reseals.
        setForm(DORMANT);
        bossEvent.m_8321_(false);
        then = -1;
        if (getAction() != 0) setAction(0);
        m_20242_(false);
    }

    /** Wake the boulder and let it emerge. No-op unless dormant. */
    public boolean wake(@Nullable LivingEntity foe) {
        // Runs only on the server and only while truly dormant. During EMERGE isDormant is false,
        // so repeated hits or proximity checks return false instead of restarting the 56-tick
        // emergence. The form stays DORMANT until EMERGE finishes.
        if (!isDormant() || !(m_9236_() instanceof ServerLevel)) return false;
        if (foe != null) faceTowards(foe.m_20182_());
        bossEvent.m_8321_(true);
        start(EMERGE, EMERGE_TICKS);
        return true;
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        // Covers both the still boulder and the whole emergence.
        return action == EMERGE || isDormant();
    }

    @Override
    public int m_8085_() {
        return inBoulderForm() ? 0 : 30;
    }

    @Override
    public boolean m_6094_() {
        return !inBoulderForm() && getAction() == 0 && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        // players are never shoved by the body
        if (entity instanceof Player) return;
        super.m_7324_(entity);
    }

    /** The dormant boulder never moves on its own. */
    @Override
    protected void m_8024_() {
        // The parent's step runs first, so the dormant overrides below replace whatever movement
        // it set up this tick. During EMERGE isDormant is false and emerge calls still instead.
        super.m_8024_();
        if (isDormant()) {
            m_21573_().m_26573_();
            m_21566_().m_6849_(m_20185_(), m_20186_(), m_20189_(), 0);
            m_20256_(m_20184_().m_82542_(0, 1, 0));
        }
    }

    /** Body and head always follow the entity's own yaw. */
    @Override
    protected BodyRotationControl m_7560_() {
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // With no easing, the body and head turn exactly as far as the yaw does, so
                // track's cap per tick sets the visible turning speed.
                PoisonChiefEntity.this.f_20883_ = PoisonChiefEntity.this.m_146908_();
                PoisonChiefEntity.this.f_20885_ = PoisonChiefEntity.this.m_146908_();
            }
        };
    }

    /** Keeps turning toward the foe while holding at keep distance. */
    @Override
    protected void approach(LivingEntity target, double distance) {
        // Only once awake: in boulder form nothing turns it here. Within keepDistance the turn is
        // capped at 6 degrees per tick.
        super.approach(target, distance);
        if (distance <= keepDistance() && !inBoulderForm()) track(target, 6f);
    }

    // ----- the animation clock -------------------------------------------------------------------

    /**
     * How far the top sacs are swollen during the shake. Returns the fraction, 0..1, by age.
     */
    public static float topSacs(int action, float age) {
        // Worked: age 15 gives smooth(0.5) = 0.5, and ages 30 and 31 hold 1. Age 35 gives 1 −
        // ramp(35, 32, 38) = 1 − 0.5 = 0.5, and from age 38 on it is 0. Any other action returns
        // 0.
        if (action != SHAKE) return 0;
        if (age < SHAKE_GROWN) return smooth(age / SHAKE_GROWN);
        if (age < SHAKE_FROM) return 1;
        return 1 - ramp(age, SHAKE_FROM, SHAKE_FROM + 6);
    }

    /**
     * The wrist sacs: swell as the arm winds, shrink back after the strike. {@code right} picks the
     * hand on a swipe; the streak swells both. Returns the fraction, 0..1, by age.
     */
    public static float wristSacs(int action, float age, boolean right) {
        // Swipe on the matching hand: the sac swells over ages 1 to 13 (age 7 gives smooth(0.5) =
        // 0.5), stays full up to 16, then drops linearly to 0 by 18, so age 17 gives 0.5. The
        // struck test starts at age 15, where ramp still returns 0, so the hold has no jump.
        if ((action == SWIPE_RIGHT && right) || (action == SWIPE_LEFT && !right)) {
            boolean struck = age >= SWIPE_AT - 1;
            return struck ? 1 - ramp(age, SWIPE_AT, SWIPE_AT + 2)
                    : smooth(ramp(age, 1, SWIPE_AT - 3));
        }
        // The streak ignores `right`, so both wrists swell over ages 2 to 16 and empty over ages
        // 20 to 23.
        if (action == STREAK) {
            boolean struck = age >= STREAK_AT;
            return struck ? 1 - ramp(age, STREAK_AT, STREAK_AT + 3) : smooth(ramp(age, 2, STREAK_AT - 4));
        }
        return 0;
    }

    /**
     * Linear progress of age from `from` to `to`, clamped to 0..1; ramp(35, 32, 38) = 0.5.
     */
    static float ramp(float age, float from, float to) {
        return Mth.m_14036_((age - from) / (to - from), 0, 1);
    }

    /**
     * Smoothstep 3t² − 2t³ on the clamped input: 0 maps to 0, 0.25 to 0.15625, 0.5 to 0.5 and 1 to
     * 1.
     */
    static float smooth(float t) {
        t = Mth.m_14036_(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    // ----- lifecycle -----------------------------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Only the shake cooldown is kept here. It floors at 0, so chooseMove's equality test with
        // 0 keeps working.
        shakeCooldown = Math.max(0, shakeCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Wakes when the horizontal distance is under WAKE_DISTANCE plus half the target's
        // m_20205_ and the height difference is under 6; with 0.6 that reach is 5.8 blocks. It
        // returns true on every dormant tick, woken or not, and false from the start of emergence
        // on.
        if (isDormant()) {
            double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
            if (Math.sqrt(dx * dx + dz * dz) < WAKE_DISTANCE + target.m_20205_() * 0.5
                    && Math.abs(target.m_20186_() - m_20186_()) < 6.0) {
                wake(target);
            }
            return true;
        }
        return false;
    }

    // ----- move choice ---------------------------------------------------------------------------

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // The edge-to-edge gap chooses the band: under 3, under 7, under 14 and under 20, with no
        // move at 20 or more. Worked: gap 2, shake ready and last move SLAP leave SWIPE 3,
        // SLAP_SWIPE 2, BACK_LEAP 2, SHAKE 2 and STREAK 1, total 10. A roll of 4 goes 4 − 3 = 1,
        // then 1 − 2 = −1, so SLAP_SWIPE starts.
        double gap = gapTo(target);
        List<int[]> pool = new ArrayList<>();
        boolean shake = shakeCooldown == 0;

        if (gap < 3.0) {
            add(pool, SLAP, 3);
            add(pool, SWIPE, 3);
            add(pool, SLAP_SWIPE, 2);
            add(pool, BACK_LEAP, 2);
            add(pool, SHAKE, shake ? 2 : 0);
            add(pool, STREAK, 1);
        } else if (gap < 7.0) {
            add(pool, SWIPE, 1);
            add(pool, SLAP_LEAP, 2);
            add(pool, STREAK, 3);
            add(pool, VINE_SLAP, 2);
            add(pool, SHAKE, shake ? 2 : 0);
            add(pool, SWEEP_COMBO, 2);
            add(pool, LEAP_CROUCH, 2);
            add(pool, LEAP_BACKSTRIKE, 2);
        } else if (gap < 14.0) {
            add(pool, SWEEP_COMBO, 3);
            add(pool, LEAP_CROUCH, 3);
            add(pool, VINE_SLAP, 3);
            add(pool, STREAK, 2);
            add(pool, LEAP_BACKSTRIKE, 1);
            add(pool, SHAKE, shake ? 1 : 0);
        } else if (gap < 20.0) {
            add(pool, LEAP_CROUCH, 3);
            add(pool, VINE_SLAP, 2);
        } else {
            return false;                               // too far for any move
        }

        // Drops the previous move and any entry whose weight was zeroed, such as SHAKE while its
        // cooldown runs.
        pool.removeIf(e -> e[0] == lastMove || e[1] <= 0);
        int total = 0;
        for (int[] e : pool) total += e[1];
        // An empty pool yields no move this tick rather than a roll on zero.
        if (total == 0) return false;
        int roll = f_19796_.m_188503_(total);
        for (int[] e : pool) {
            roll -= e[1];
            if (roll < 0) return startMove(e[0]);
        }
        // Reached only if no entry took the roll below zero, which the roll being under the weight
        // total rules out.
        return false;
    }

    private static void add(List<int[]> pool, int move, int weight) {
        pool.add(new int[]{move, weight});
    }

    private double gapTo(LivingEntity target) {
        // Distance from m_20270_ less half the sum of both m_20205_ values. A distance of 6 with
        // values 3.6 and 0.6 gives 6 − 2.1 = 3.9, the second band. It goes negative when the two
        // overlap, which still falls in the closest band.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /** Left of the boss in its own terms. With no foe, a coin. */
    private boolean onItsLeft(@Nullable LivingEntity target) {
        // Reads the sign of the horizontal cross term between the offset to the target and
        // facing(). With facing (0, 0, 1) and offset (1, 0, 0) it is 1·1 − 0·0 = 1, so that target
        // counts as on the left.
        if (target == null) return f_19796_.m_188499_();
        Vec3 f = facing();
        Vec3 to = target.m_20182_().m_82546_(m_20182_());
        return to.f_82479_ * f.f_82481_ - to.f_82481_ * f.f_82479_ > 0;
    }

    /** Start a chosen move by id. {@code false} when it cannot start. */
    public boolean startMove(int move) {
        // Refuses while an action runs, in boulder form or off the server. Past this check it
        // records the move, counts it toward the breather, clears any stale chain and faces the
        // foe before the switch picks the first action.
        if (getAction() != 0 || inBoulderForm() || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        then = -1;
        faceFoe(target);
        switch (move) {
            case SLAP_RIGHT -> start(SLAP_RIGHT, SLAP_TICKS);
            case SLAP_LEFT -> start(SLAP_LEFT, SLAP_TICKS);
            case SWEEP_COMBO -> start(SWEEP_DROP, SWEEP_DROP_TICKS);
            // The hand on the foe's side slaps, so a foe on its left gets SLAP_LEFT.
            case SLAP -> start(onItsLeft(target) ? SLAP_LEFT : SLAP_RIGHT, SLAP_TICKS);
            // Chained moves use the shorter slap. finishAction sends the slap through follow,
            // which reads `then` and starts the crouch.
            case SLAP_LEAP -> {
                then = LEAP_CROUCH;
                start(onItsLeft(target) ? SLAP_LEFT : SLAP_RIGHT, COMBO_SLAP_TICKS);
            }
            case SHAKE -> {
                start(SHAKE, SHAKE_TICKS);
                shakeCooldown = SHAKE_COOLDOWN;
            }
            case LEAP_CROUCH -> start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            // LEAP_CROUCH and LEAP_AIR finish without calling follow, so `then` survives the whole
            // leap. LEAP_AIR reads it to shorten the landing to COMBO_LAND_TICKS, and LEAP_LAND
            // reads it to start the back strike.
            case LEAP_BACKSTRIKE -> {
                then = BACK_STRIKE;
                start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            }
            case BACK_LEAP -> {
                then = f_19796_.m_188503_(4) == 0 ? -1 : LEAP_CROUCH;   // one time in four it just breathes after
                start(BACK_LEAP, BACK_LEAP_TICKS);
            }
            case SWIPE_RIGHT -> start(SWIPE_RIGHT, SWIPE_TICKS);
            case SWIPE_LEFT -> start(SWIPE_LEFT, SWIPE_TICKS);
            case SWIPE -> start(onItsLeft(target) ? SWIPE_LEFT : SWIPE_RIGHT, SWIPE_TICKS);
            // The other arm follows up: a foe on the left draws SLAP_LEFT, then follow starts
            // SWIPE_RIGHT from swipeAfter.
            case SLAP_SWIPE -> {
                boolean left = onItsLeft(target);
                then = SWIPE;
                swipeAfter = left ? SWIPE_RIGHT : SWIPE_LEFT;    // the arm that did not slap
                start(left ? SLAP_LEFT : SLAP_RIGHT, COMBO_SLAP_TICKS);
            }
            case VINE_SLAP -> start(VINE_SLAP, VINE_TICKS);
            case STREAK -> start(STREAK, STREAK_TICKS);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Keep the move choice waiting at least {@code ticks}. */
    public void holdMoves(int ticks) {
        // Only lengthens the parent's move wait, never shortens one that is already longer.
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /** Lets the shake be chosen right away. */
    public void readyShake() {
        shakeCooldown = 0;
    }

    /**
     * Ends any chain. The third counted move and any later one give a 40-tick rest and reset the
     * count. Before that the rest is 16 plus 0 to 10, so 16 to 26 ticks. A chained move such as
     * SLAP_LEAP counts once, however many actions it runs.
     */
    private void breather() {
        then = -1;
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40);
        } else {
            rest(16 + f_19796_.m_188503_(11));
        }
    }

    // ----- the moves -----------------------------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        // Called on each tick of an action, with t as the parent's elapsed tick. Each case either
        // keeps the body still or moves it itself.
        switch (action) {
            case EMERGE -> emerge(level, target, t);
            case SWEEP_DROP -> sweepDrop(level, target, t);
            case SWEEP_CHARGE -> sweepCharge(level, target, t);
            case HEAD_SLAM -> headSlam(level, target, t);
            case SLAP_RIGHT, SLAP_LEFT -> slap(level, target, action, t);
            case SHAKE -> shake(level, target, t);
            // The crouch turns up to 10 degrees a tick and cracks the ground every third tick. The
            // jump itself is planned in finishAction when the crouch ends.
            case LEAP_CROUCH -> {
                still();
                track(target, 10f);
                if (t == 2) m_5496_(SoundEvents.f_12446_, 2, 0.5f);
                if (t % 3 == 0) groundCrack(level, m_20182_(), 1.2);
            }
            case LEAP_AIR -> {
                // Moves the body to step t of the arc planned when the crouch finished.
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(SPORE, m_20185_(), m_20186_() + 2, m_20189_(), 2, 0.8, 0.8, 0.8, 0);
                }
            }
            case LEAP_LAND -> still();
            case BACK_STRIKE -> backStrike(level, target, t);
            case BACK_LEAP -> backLeap(level, target, t);
            case SWIPE_RIGHT, SWIPE_LEFT -> swipe(level, target, action, t);
            case VINE_SLAP -> vineSlap(level, target, t);
            case STREAK -> streak(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when an action's time is up and decides what follows. Actions inside one move are
        // started here directly, so they skip chooseMove and the breather count.
        switch (action) {
            case EMERGE -> {
                // The first point where inBoulderForm turns false, so startMove can run after the
                // 10-tick rest.
                setForm(AWAKE);
                rest(10);
            }
            case SWEEP_DROP -> {
                // The charge line is fixed here: sweepCharge follows dashDirection on every tick
                // and never re-aims.
                aimDash(target);
                faceTowards(m_20182_().m_82549_(dashDirection));
                // decide the travel before the charge starts: stop short of the target, capped at the
                // full charge length
                int dur = SWEEP_CHARGE_TICKS;
                // The gap is measured at the target's own height, so only the horizontal offset
                // counts. Worked: 10 blocks gives 14 ticks; 2 blocks gives ceil(−2) = −2, raised
                // to 4; 20 blocks gives 34, cut to 22. With no target the full 22 ticks run.
                if (target != null) {
                    double gap = Math.sqrt(target.m_20275_(m_20185_(), target.m_20186_(), m_20189_()));
                    dur = Mth.m_14045_((int) Math.ceil((gap - CHARGE_STOP) / CHARGE_SPEED), 4, SWEEP_CHARGE_TICKS);
                }
                chargeLeft = dur;
                m_5496_(SoundEvents.f_12363_, 1.6f, 0.4f);
                start(SWEEP_CHARGE, dur);
            }
            // Each charge that finishes leads into the head slam, whether it stopped early, hit a
            // wall or ran its full length.
            case SWEEP_CHARGE -> {
                still();
                start(HEAD_SLAM, HEAD_SLAM_TICKS);
            }
            // Single strikes end through follow, so a stored chain, if any, runs next; otherwise
            // follow rests.
            case HEAD_SLAM, SLAP_RIGHT, SLAP_LEFT, SHAKE, BACK_STRIKE, SWIPE_RIGHT, SWIPE_LEFT,
                    VINE_SLAP, STREAK -> follow(level, target);
            // Launch: the landing is taken near the target and pulled in to 18 blocks horizontally
            // when farther, keeping its height difference. The arc's second argument grows with
            // the unclamped horizontal length, so a 10-block jump gives 5 + 1.2 = 6.2.
            case LEAP_CROUCH -> {
                m_5496_(SoundEvents.f_11908_, 2.5f, 0.5f);
                m_5496_(SoundEvents.f_144206_, 2, 0.5f);
                dustBurst(level, m_20182_(), 1.6);
                start(LEAP_AIR, LEAP_AIR_TICKS);
                Vec3 landing = landingNear(target, 1.4);
                Vec3 across = landing.m_82546_(m_20182_()).m_82542_(1, 0, 1);
                if (across.m_82553_() > 18) landing = m_20182_().m_82549_(across.m_82541_().m_82490_(18))
                        .m_82520_(0, landing.f_82480_ - m_20186_(), 0);
                Vec3 end = openTowards(m_20182_().m_82520_(0, 1, 0), landing.m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
                beginArc(end, 5 + across.m_82553_() * 0.12, LEAP_LAND_TICKS - 7);
            }
            case LEAP_AIR -> {
                // Snaps onto the last arc point so the landing spot is exact, then stops all
                // motion before the crash.
                followArc(arcTicks() - 1);
                m_20242_(false);
                m_20256_(Vec3.f_82478_);
                crash(level);
                start(LEAP_LAND, then == BACK_STRIKE ? COMBO_LAND_TICKS : LEAP_LAND_TICKS);
            }
            // A `then` still holding BACK_STRIKE here is what turns LEAP_BACKSTRIKE's landing into
            // the strike; a plain leap rests instead.
            case LEAP_LAND -> {
                if (then == BACK_STRIKE) {
                    then = -1;
                    start(BACK_STRIKE, BACK_STRIKE_TICKS);
                } else {
                    breather();
                }
            }
            // Through follow, three back leaps in four chain into a crouch, and the fourth rests.
            case BACK_LEAP -> {
                m_20242_(false);
                follow(level, target);
            }
            default -> {
                m_20242_(false);
                breather();
            }
        }
    }

    /** After a move: start the chained crouch or swipe, if any; otherwise breathe. */
    private void follow(ServerLevel level, @Nullable LivingEntity target) {
        // Copies and clears `then` before starting, so the chained action ends with a plain
        // breather instead of looping. Only LEAP_CROUCH and SWIPE chain here; any other value
        // rests.
        int next = then;
        then = -1;
        switch (next) {
            case LEAP_CROUCH -> {
                faceFoe(target);
                start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            }
            case SWIPE -> {
                faceFoe(target);
                start(swipeAfter, SWIPE_TICKS);
            }
            default -> breather();
        }
    }

    /**
     * Phases by t: rumble and cracks before EMERGE_BURST, one burst on that tick, then rising
     * earth and slow tracking until EMERGE_RISEN. A roar plays on that tick, and the body stands
     * still until EMERGE_TICKS. The rumble pitch climbs 0.02 per tick, so t = 9 plays at 0.68.
     */
    private void emerge(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < EMERGE_BURST) {                          // rumbling under the soil
            if (t % 3 == 0) {
                m_5496_(SoundEvents.f_11993_, 1.6f, 0.5f + t * 0.02f);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50069_.m_49966_()),
                        m_20185_(), m_20186_() + 2 + f_19796_.m_188500_() * 2, m_20189_(), 6, 0.9, 0.8, 0.9, 0.05);
            }
            if (t % 4 == 0) groundCrack(level, m_20182_(), 1.6);
            return;
        }
        if (t == EMERGE_BURST) {                         // the body leaves the hole
            m_5496_(SoundEvents.f_11913_, 2.2f, 0.45f);
            m_5496_(SoundEvents.f_144206_, 3, 0.4f);
            m_5496_(SoundEvents.f_12442_, 3, 0.4f);
            // The burst strikes foes around the body once, on this tick only.
            strikeAround(m_20182_(), 3.5, 0.6f, 1.2, 0.4);
            earthBurst(level, m_20182_(), 3.2);
        }
        if (t > EMERGE_BURST && t < EMERGE_RISEN) {      // rising to full height
            if (t % 2 == 0) earthBurst(level, m_20182_(), 1.6 + f_19796_.m_188500_());
            if (t % 5 == 0) m_5496_(SoundEvents.f_144206_, 2, 0.6f);
            track(target, 6f);
        }
        if (t == EMERGE_RISEN) {
            m_5496_(SoundEvents.f_12363_, 1.8f, 0.35f);
        }
    }

    /**
     * Everything scales with `size`: 1.6 gives 112, 64, 32, 48 and 16 particles across the five
     * emissions, with each count truncated to an int. Block particles take the block half a block
     * below `at`, or a fixed block when the m_60795_ check on it passes.
     */
    private void earthBurst(ServerLevel level, Vec3 at, double size) {
        BlockState state = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        BlockState dirt = state.m_60795_() ? Blocks.f_50493_.m_49966_() : state;
        level.m_8767_(EARTH, at.f_82479_, at.f_82480_ + 1, at.f_82481_, (int) (70 * size), size * 0.7,
                1 + size * 0.25, size * 0.7, 0.03);
        level.m_8767_(EARTH_DARK, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (40 * size), size * 0.65, 0.5,
                size * 0.65, 0.03);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123814_, dirt),
                at.f_82479_, at.f_82480_ + 1.5, at.f_82481_, (int) (20 * size), size * 0.7, 1.0, size * 0.7, 0);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, dirt),
                at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, (int) (30 * size), size * 0.5, 0.4, size * 0.5, 0.2);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152549_.m_49966_()),
                at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, (int) (10 * size), size * 0.4, 0.4, size * 0.4, 0.15);
    }

    /**
     * Tracks up to 8 degrees a tick before tick 12, then holds the heading for the last six ticks
     * of the drop.
     */
    private void sweepDrop(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 12) track(target, 8f);
        if (t == 4) m_5496_(SoundEvents.f_12446_, 2.5f, 0.45f);
        if (t == 10) {
            m_5496_(SoundEvents.f_11908_, 2, 0.5f);
            groundCrack(level, bodyPoint(1.6, 0, 2.0), 0.8);
            groundCrack(level, bodyPoint(-1.6, 0, 2.0), 0.8);
        }
    }

    /**
     * The first tick is exempt from the stop check, so the charge always takes at least one step.
     * It stops when the target is within CHARGE_STOP and in front (positive dot with the dash), or
     * as soon as any foe is in struck.
     */
    private void sweepCharge(ServerLevel level, @Nullable LivingEntity target, int t) {
        Vec3 dir = dashDirection;
        // stop short of the target, or once someone has been hit
        if (t > 1 && target != null) {
            Vec3 gap = target.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1);
            if ((gap.m_82553_() <= CHARGE_STOP && gap.m_82526_(dir) > 0) || !struck.isEmpty()) {
                // actionTicks 1 ends the charge the same way the wall check below does, and
                // finishAction then starts the head slam.
                actionTicks = 1;
                m_20334_(0, m_20184_().f_82480_, 0);
                return;
            }
        }
        m_20334_(dir.f_82479_ * CHARGE_SPEED, m_20184_().f_82480_, dir.f_82481_ * CHARGE_SPEED);
        f_19812_ = true;

        Vec3 front = m_20182_().m_82549_(dir.m_82490_(2.2));
        for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                new AABB(front, front).m_82377_(2.4, 2, 2.4), this::isFoe)) {
            // struck.add is false for a UUID already held, so each foe takes the charge's hit at
            // most once while the set keeps it.
            if (!struck.add(hit.m_20148_())) continue;
            // Pushes the victim sideways, out of the charge's path, toward whichever side it
            // stands on. For dir (0, 0, 1), side is (1, 0, 0), so a victim at positive x is pushed
            // that way.
            Vec3 side = new Vec3(dir.f_82481_, 0, -dir.f_82479_);
            Vec3 push = hit.m_20182_().m_82546_(m_20182_());
            hurtFoe(hit, (float) m_21133_(Attributes.f_22281_) * 1.0f,
                    side.m_82526_(push) > 0 ? side : side.m_82548_(), 0.35, 0.2);
            // Poison for 60 ticks at amplifier 1.
            hit.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 1), this);
        }

        // the poison cloud trailing the charge, and the sacs left behind
        if (t % 3 == 0) {
            // A cloud forms every 3 ticks behind the body. Sacs drop on t = 3, 9, 15, 21, out of
            // step with the clouds.
            Vec3 behind = m_20182_().m_82546_(dir.m_82490_(1.2));
            PoisonChiefGroundEntity.cloud(level, this, behind, 1.4f, 70);
            m_5496_(SoundEvents.f_11997_, 2, 0.5f);
        }
        if (t % 6 == 3) {
            Vec3 drop = m_20182_().m_82546_(dir.m_82490_(1.5)).m_82549_(randomFlat().m_82490_(1));
            PoisonChiefSacEntity.drop(level, this, drop, 14 + f_19796_.m_188503_(8), 0.9f);
        }
        groundCrack(level, m_20182_().m_82549_(dir.m_82490_(1.5)), 0.8);
        level.m_8767_(SPORE, m_20185_(), m_20186_() + 0.8, m_20189_(), 3, 1, 0.4, 1, 0);
        if (f_19862_ && t > 2) actionTicks = 1;   // hitting a wall ends the charge
    }

    /**
     * Tracks up to 12 degrees a tick before tick 11, then holds the heading so the slam point 3.6
     * ahead is where the body last faced.
     */
    private void headSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 11) track(target, 12f);
        if (t == 2) m_5496_(SoundEvents.f_12446_, 2.5f, 0.4f);
        if (t == HEAD_SLAM_AT) {
            Vec3 p = bodyPoint(0, 0, 3.6);
            strike(SLAM_REACH, 70, 1.3f, 1.0, 0.4);
            m_5496_(SoundEvents.f_11913_, 2, 0.5f);
            m_5496_(SoundEvents.f_12442_, 3, 0.5f);
            dustBurst(level, p, 2.2);
            groundCrack(level, p, 2.0);
            level.m_8767_(SPORE_PALE, p.f_82479_, p.f_82480_ + 0.6, p.f_82481_, 30, 1.6, 0.5, 1.6, 0.02);
            // sacs flung out in a fan ahead
            for (int i = 0; i < 6; i++) {
                // Six sacs fan across i − 2.5, from −1.25 to +1.25 radians either side of the yaw.
                // Each is jittered by up to 0.15 and thrown 2 to 4.5 blocks out along the −sin,
                // cos direction of that angle.
                double a = Math.toRadians(m_146908_()) + (i - 2.5) * 0.5 + (f_19796_.m_188500_() - 0.5) * 0.3;
                Vec3 lob = p.m_82520_(-Math.sin(a) * (2.0 + f_19796_.m_188500_() * 2.5), 0,
                        Math.cos(a) * (2.0 + f_19796_.m_188500_() * 2.5));
                PoisonChiefSacEntity.fling(level, this, p.m_82520_(0, 1, 0), lob, 10 + f_19796_.m_188503_(5),
                        14 + f_19796_.m_188503_(8), 1.0f);
            }
        }
        if (t == HEAD_LIE_UNTIL) {
            m_5496_(SoundEvents.f_12446_, 2, 0.5f);
        }
    }

    /**
     * The right hand sits at lateral −1.5 and the left at +1.5 in bodyPoint's terms.
     */
    private Vec3 handPoint(boolean right, double forward) {
        return bodyPoint(right ? -1.5 : 1.5, 0, forward);
    }

    /**
     * Tracks before tick 11, whooshes at 12 and lands at SLAP_AT, 3.2 ahead on the slap's side. It
     * leaves a mist cloud and four sacs lobbed 1.5 to 3.5 blocks from the hand.
     */
    private void slap(ServerLevel level, @Nullable LivingEntity target, int action, int t) {
        still();
        if (t < 11) track(target, 9f);
        if (t == 2) m_5496_(SoundEvents.f_12446_, 2, 0.55f);
        if (t == 12) {
            m_5496_(SoundEvents.f_12317_, 1.8f, 0.4f);
        }
        if (t != SLAP_AT) return;
        Vec3 hand = handPoint(action == SLAP_RIGHT, 3.2);
        strikeAround(hand, 2.2, 1.1f, 0.8, 0.3);
        m_5496_(SoundEvents.f_11908_, 2.5f, 0.6f);
        m_5496_(SoundEvents.f_12388_, 2, 0.5f);
        dustBurst(level, hand, 1.2);
        level.m_8767_(SPORE_PALE, hand.f_82479_, hand.f_82480_ + 0.5, hand.f_82481_, 24, 1.0, 0.4, 1.0, 0.02);
        PoisonChiefGroundEntity.cloud(level, this, hand, 1.8f, 60);
        for (int i = 0; i < 4; i++) {
            Vec3 lob = hand.m_82549_(randomFlat().m_82490_(1.5 + f_19796_.m_188500_() * 2.0));
            PoisonChiefSacEntity.fling(level, this, hand.m_82520_(0, 0.8, 0), lob, 8 + f_19796_.m_188503_(4),
                    12 + f_19796_.m_188503_(8), 0.85f);
        }
    }

    /**
     * Tracks before tick 13, puffs the wrist sac on the swinging side on ticks 2 and 8, and
     * strikes once at SWIPE_AT.
     */
    private void swipe(ServerLevel level, @Nullable LivingEntity target, int action, int t) {
        still();
        boolean right = action == SWIPE_RIGHT;
        if (t < 13) track(target, 8f);
        if (t == 2 || t == 8) {                          // wrist sac puffs during the wind-up
            m_5496_(SoundEvents.f_12470_, 1.6f, 0.6f);
            Vec3 sac = bodyPoint(right ? -1.6 : 1.6, 1.2, 1.8);
            level.m_8767_(SPORE, sac.f_82479_, sac.f_82480_, sac.f_82481_, 5, 0.3, 0.3, 0.3, 0);
        }
        if (t == SWIPE_AT - 2) m_5496_(SoundEvents.f_12317_, 2, 0.45f);
        if (t != SWIPE_AT) return;

        // foes within 4.6 of the body and 80° of the front are thrown toward the swinging arm's side
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        Vec3 throwDir = right ? left : left.m_82548_();
        float damage = (float) m_21133_(Attributes.f_22281_) * 0.9f;
        for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(5.6, 2, 5.6), this::isFoe)) {
            Vec3 to = hit.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // Foes are kept by edge distance: one 4 blocks straight ahead with m_20205_ 0.6 sits
            // at 3.7 and is hit. One at 90 degrees then fails the 80-degree test and is skipped.
            if (flat.m_82553_() - hit.m_20205_() * 0.5 > 4.6) continue;
            if (to.f_82480_ > 3 || to.f_82480_ < -2) continue;
            // Foes within about 0.7 blocks horizontally skip the angle test, since their direction
            // is too short to measure, and are hit anyway.
            if (flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(f.m_82526_(flat.m_82541_()), -1, 1))) > 80) continue;
            // The throw is the side vector plus 0.4 of facing, so victims go sideways and slightly
            // forward.
            hurtFoe(hit, damage, throwDir.m_82549_(f.m_82490_(0.4)), 1.0, 0.25);
        }

        // sacs fanned out ahead
        m_5496_(SoundEvents.f_12316_, 2, 0.5f);
        m_5496_(SoundEvents.f_12388_, 2, 0.6f);
        Vec3 hand = bodyPoint(0, 1.2, 2.6);
        for (int i = 0; i < 4; i++) {
            // Four sacs aimed at about −33, −11, 11 and 33 degrees off facing, each jittered by up
            // to 5 degrees and sent 3.5 to 7 blocks out. Each lands on ground searched from two
            // blocks above, when any is found.
            double a = Math.toRadians((i - 1.5) * 22 + (f_19796_.m_188500_() - 0.5) * 10);
            Vec3 out = f.m_82490_(Math.cos(a)).m_82549_(left.m_82490_(Math.sin(a)));
            Vec3 lob = m_20182_().m_82549_(out.m_82490_(3.5 + f_19796_.m_188500_() * 3.5));
            Vec3 spot = PoisonChiefGroundEntity.groundAt(level, lob.m_82520_(0, 2, 0));
            PoisonChiefSacEntity.fling(level, this, hand, spot != null ? spot : lob,
                    9 + f_19796_.m_188503_(5), 12 + f_19796_.m_188503_(8), 0.9f);
        }
        // Seven spore knots trace the arc from −80 to +80 degrees in steps of about 26.67 degrees
        // at radius 3.4. i = 3 is straight ahead, and the sign flips the sweep for a left swipe.
        for (int i = 0; i <= 6; i++) {
            double a = Math.toRadians(-80 + i * 80.0 / 3.0) * (right ? 1 : -1);
            Vec3 knot = m_20182_().m_82549_(f.m_82490_(Math.cos(a) * 3.4)).m_82549_(left.m_82490_(Math.sin(a) * 3.4));
            level.m_8767_(SPORE, knot.f_82479_, knot.f_82480_ + 0.7, knot.f_82481_, 3, 0.2, 0.2, 0.2, 0);
        }
    }

    /**
     * Grows before SHAKE_GROWN with slow tracking and spore puffs at mouth height 7.2. Ticks 30
     * and 31 do nothing. From SHAKE_FROM one sac flies per tick until SHAKE_SACS have gone.
     */
    private void shake(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SHAKE_GROWN) {
            track(target, 4f);
            if (t % 6 == 0) {
                m_5496_(SoundEvents.f_12470_, 1.6f, 0.6f + t * 0.01f);
                Vec3 mouth = bodyPoint(0, 7.2, 0);
                level.m_8767_(SPORE, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 6, 0.9, 0.4, 0.9, 0);
            }
            if (t >= 20 && t % 3 == 0) {
                m_5496_(SoundEvents.f_12446_, 1.2f, 0.7f);
            }
            return;
        }
        if (t == SHAKE_FROM) {
            m_5496_(SoundEvents.f_12362_, 1.6f, 0.4f);
            m_5496_(SoundEvents.f_12387_, 2, 0.5f);
        }
        int index = t - SHAKE_FROM;
        if (index < 0 || index >= SHAKE_SACS) return;
        Vec3 mouth = bodyPoint((f_19796_.m_188500_() - 0.5) * 1.8, 7.2, (f_19796_.m_188500_() - 0.5) * 1.6);
        Vec3 spot = shakeSpot(level, index, target);
        double dist = mouth.m_82554_(spot);
        // Flight time follows distance: 10 blocks gives 16 ticks. Anything under 8.75 blocks is
        // raised to 14, and anything over 17.5 is cut to 28.
        PoisonChiefSacEntity.fling(level, this, mouth, spot,
                Mth.m_14045_((int) (dist * 1.6), 14, 28), 10 + f_19796_.m_188503_(10), 1.05f);
        if (index % 3 == 0) m_5496_(SoundEvents.f_12388_, 1.8f, 0.6f + f_19796_.m_188501_() * 0.3f);
    }

    /** The first sacs fall where the foe is heading, the rest land around the boss. */
    private Vec3 shakeSpot(ServerLevel level, int index, @Nullable LivingEntity target) {
        Vec3 spot;
        // The first three sacs lead the target by eight ticks of its current velocity plus up to
        // 1.25 blocks of scatter. The rest land in a ring 2.5 to 10 blocks around the boss.
        if (index < 3 && target != null) {
            spot = target.m_20182_().m_82520_((f_19796_.m_188500_() - 0.5) * 2.5, 0,
                            (f_19796_.m_188500_() - 0.5) * 2.5)
                    .m_82549_(target.m_20184_().m_82542_(8, 0, 8));   // lead it: land where they will be
        } else {
            double a = f_19796_.m_188500_() * Math.PI * 2;
            double r = 2.5 + f_19796_.m_188500_() * 7.5;
            spot = m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
        }
        // Ground is searched from two blocks above the boss's height. If none is found, the spot
        // stays at the boss's height.
        Vec3 ground = PoisonChiefGroundEntity.groundAt(level, new Vec3(spot.f_82479_, m_20186_() + 2, spot.f_82481_));
        return ground != null ? ground : new Vec3(spot.f_82479_, m_20186_(), spot.f_82481_);
    }

    /**
     * The landing impact: one strike around the body, a mist cloud of size 3 for 60 ticks and five
     * sacs flung 2.5 to 4.5 blocks out.
     */
    private void crash(ServerLevel level) {
        m_5496_(SoundEvents.f_11913_, 2.4f, 0.5f);
        m_5496_(SoundEvents.f_12037_, 3, 0.5f);
        m_5496_(SoundEvents.f_12442_, 3, 0.45f);
        strikeAround(m_20182_(), 3.4, 1.3f, 1.2, 0.5);
        dustBurst(level, m_20182_(), 2.6);
        level.m_8767_(SPORE_PALE, m_20185_(), m_20186_() + 0.6, m_20189_(), 40, 2, 0.5, 2, 0.03);
        PoisonChiefGroundEntity.cloud(level, this, m_20182_(), 3.0f, 60);
        for (int i = 0; i < 5; i++) {
            Vec3 spot = m_20182_().m_82549_(randomFlat().m_82490_(2.5 + f_19796_.m_188500_() * 2.0));
            PoisonChiefSacEntity.fling(level, this, m_20182_().m_82520_(0, 1.5, 0), spot,
                    9 + f_19796_.m_188503_(5), 14 + f_19796_.m_188503_(8), 0.95f);
        }
    }

    /**
     * Strikes once at BACK_STRIKE_AT behind the body, then leaves four sacs 2.5 to 5 blocks back.
     */
    private void backStrike(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 2) m_5496_(SoundEvents.f_12446_, 2.2f, 0.45f);
        if (t != BACK_STRIKE_AT) return;
        Vec3 back = facing().m_82548_();
        float damage = (float) m_21133_(Attributes.f_22281_) * 1.0f;
        for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(5, 2, 5), this::isFoe)) {
            Vec3 to = hit.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // only foes within 4 blocks and 80° of straight behind are hit
            if (flat.m_82553_() - hit.m_20205_() * 0.5 > 4.0 || flat.m_82556_() < 1.0e-4) continue;
            // Foes at the exact centre were skipped above because their direction cannot be
            // normalised. Within 80 degrees of straight behind, a foe 3 blocks directly back is
            // hit and knocked away along its offset; one beside the body at 90 degrees is not.
            if (Math.toDegrees(Math.acos(Mth.m_14008_(back.m_82526_(flat.m_82541_()), -1, 1))) <= 80) {
                hurtFoe(hit, damage, flat, 1.4, 0.35);
            }
        }
        m_5496_(SoundEvents.f_11908_, 2.5f, 0.5f);
        m_5496_(SoundEvents.f_12314_, 2, 0.5f);
        Vec3 rump = m_20182_().m_82549_(back.m_82490_(2.4));
        dustBurst(level, rump, 1.6);
        for (int i = 0; i < 4; i++) {
            Vec3 spot = m_20182_().m_82549_(back.m_82490_(2.5 + f_19796_.m_188500_() * 2.5))
                    .m_82549_(randomFlat().m_82490_(1.5));
            PoisonChiefSacEntity.fling(level, this, m_20182_().m_82549_(back.m_82490_(1.0)).m_82520_(0, 2.5, 0), spot,
                    10 + f_19796_.m_188503_(4), 14 + f_19796_.m_188503_(8), 0.9f);
        }
    }

    /**
     * Coils and tracks before BACK_LEAP_SPRING. On that tick it plans a 6-block arc straight back
     * over 14 ticks and drops four sacs in front of the old spot.
     */
    private void backLeap(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < BACK_LEAP_SPRING) {                      // the haunch coils
            still();
            track(target, 8f);
            return;
        }
        if (t == BACK_LEAP_SPRING) {
            Vec3 back = facing().m_82548_();
            Vec3 end = openTowards(m_20182_().m_82520_(0, 1, 0), m_20182_().m_82549_(back.m_82490_(BACK_LEAP_DISTANCE))
                    .m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            beginArc(end, 2.5, BACK_LEAP_LANDS - BACK_LEAP_SPRING);
            m_5496_(SoundEvents.f_11908_, 2, 0.6f);
            dustBurst(level, m_20182_(), 1.4);
            for (int i = 0; i < 4; i++) {                // sacs left in front of where it stood
                Vec3 spot = m_20182_().m_82549_(facing().m_82490_(1.2 + f_19796_.m_188500_() * 2.0))
                        .m_82549_(randomFlat().m_82490_(1));
                PoisonChiefSacEntity.drop(level, this, spot, 16 + f_19796_.m_188503_(10), 0.95f);
            }
            m_5496_(SoundEvents.f_12388_, 1.8f, 0.6f);
        }
        if (t < BACK_LEAP_LANDS) {
            // Arc step 0 on the spring tick, through step 13 on the tick before landing.
            followArc(t - BACK_LEAP_SPRING);
            return;
        }
        // Landing stops all motion. From here to the end, the body stands and turns toward the foe
        // at 6 degrees a tick.
        if (t == BACK_LEAP_LANDS) {
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            m_5496_(SoundEvents.f_12037_, 2.5f, 0.6f);
            dustBurst(level, m_20182_(), 1.6);
        }
        still();
        track(target, 6f);
    }

    /**
     * Always strikes at the right hand's point, 3.2 ahead, whatever side the foe is on, then
     * passes the target to PoisonChiefGroundEntity.vine.
     */
    private void vineSlap(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 11) track(target, 9f);
        if (t == 2) m_5496_(SoundEvents.f_12446_, 2, 0.5f);
        if (t != VINE_AT) return;
        Vec3 hand = handPoint(true, 3.2);
        strikeAround(hand, 2.0, 0.9f, 0.7, 0.25);
        m_5496_(SoundEvents.f_11908_, 2.5f, 0.6f);
        m_5496_(SoundEvents.f_144206_, 2.5f, 0.5f);
        dustBurst(level, hand, 1.2);
        PoisonChiefGroundEntity.vine(level, this, hand, target);
    }

    /**
     * Short tracking, then a held line, so the streak laid at STREAK_AT runs 13 blocks along the
     * settled yaw from a point 3 ahead.
     */
    private void streak(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 16) track(target, 6f);                   // brief tracking, then a held line
        if (t == 3 || t == 10) m_5496_(SoundEvents.f_12470_, 1.6f, 0.55f);
        if (t == STREAK_AT - 2) m_5496_(SoundEvents.f_12317_, 1.8f, 0.4f);
        if (t != STREAK_AT) return;

        Vec3 reach = bodyPoint(0, 0, 2.6);
        strikeAround(reach, 2.6, 1.1f, 0.9, 0.3);
        m_5496_(SoundEvents.f_11913_, 1.6f, 0.6f);
        m_5496_(SoundEvents.f_144206_, 3, 0.45f);
        dustBurst(level, handPoint(true, 3.2), 1.2);
        dustBurst(level, handPoint(false, 3.2), 1.2);
        level.m_8767_(SPORE_PALE, reach.f_82479_, reach.f_82480_ + 0.5, reach.f_82481_, 20, 1.4, 0.3, 1.4, 0.02);

        PoisonChiefGroundEntity.streak(level, this, bodyPoint(0, 0, 3.0), m_146908_(), STREAK_LENGTH);
    }

    // ----- aim -----------------------------------------------------------------------------------

    private float yawTo(Vec3 at) {
        // Turns the horizontal heading to the point into degrees and subtracts 90 to put it in the
        // same terms as the entity's yaw.
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180.0 / Math.PI)) - 90;
    }

    /** Turn part of the way toward the foe, at most {@code maxStep} degrees. */
    private void track(@Nullable LivingEntity target, float maxStep) {
        // Skips targets straight above or below, where no heading exists. The wrapped difference
        // is capped at maxStep: at yaw 10 with the target at 350, the difference wraps to −20, and
        // with maxStep 8 the new yaw is 2. Body and head are written too, so they turn together.
        if (target == null || target.m_20182_().m_82531_(m_20185_(), target.m_20186_(), m_20189_()) < 1.0e-4) return;
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(yawTo(target.m_20182_()) - m_146908_()),
                -maxStep, maxStep);
        m_146922_(yaw);
        f_20883_ = yaw;
        f_20885_ = yaw;
    }

    // ----- hits from sacs, mist and roots ----------------------------------------------------------

    /** A burst sac hurts, pushes and poisons foes within {@code radius}. */
    public void sacBurst(Vec3 at, double radius) {
        // Damage is attack times PoisonChiefConfig.sacBurst(). The box is padded by 0.5, then
        // tightened to a horizontal circle of radius plus half the victim's m_20205_. Radius 2
        // with 0.6 allows 2.3, so a victim 2.2 away (4.84 against 5.29 squared) is hit.
        // Vertically, the victim's feet must be at most 2 above the burst point and its top no
        // lower than 1 below it.
        float damage = (float) (m_21133_(Attributes.f_22281_) * PoisonChiefConfig.sacBurst());
        for (LivingEntity hit : m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(radius + 0.5, 2, radius + 0.5), this::isFoe)) {
            double r = radius + hit.m_20205_() * 0.5;
            if (hit.m_20275_(at.f_82479_, hit.m_20186_(), at.f_82481_) > r * r) continue;
            if (hit.m_20186_() > at.f_82480_ + 2.0 || hit.m_20186_() + hit.m_20206_() < at.f_82480_ - 1.0) continue;
            // Knockback follows only a hit that landed. A victim right on the burst point has no
            // direction and is not pushed.
            if (hit.m_6469_(blowSource(), damage)) {
                Vec3 push = hit.m_20182_().m_82546_(at);
                if (push.m_165925_() > 1.0e-4) {
                    push = push.m_82542_(1, 0, 1).m_82541_();
                    hit.m_147240_(0.35, -push.f_82479_, -push.f_82481_);
                }
            }
            // Poison is applied even when the damage did not land.
            hit.m_147207_(new MobEffectInstance(MobEffects.f_19614_, PoisonChiefConfig.poisonTicks(), 1), this);
        }
    }

    /** Touching the poison mist: tops up a short poison and, if {@code liquid}, also deals damage. */
    public void mistTouch(LivingEntity hit, boolean liquid) {
        // Refreshes poison only when there is none or under 30 ticks remain, so steady contact
        // does not reapply it every tick. Damage comes only from liquid contact, and only when the
        // configured fraction is above 0.
        MobEffectInstance current = hit.m_21124_(MobEffects.f_19614_);
        if (current == null || current.m_19557_() < 30) {
            hit.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 40, 0), this);
        }
        float damage = (float) (m_21133_(Attributes.f_22281_) * PoisonChiefConfig.mist());
        if (liquid && damage > 0) hit.m_6469_(blowSource(), damage);
    }

    /** A root strike: a fraction of attack damage with the given push. */
    public boolean rootHit(LivingEntity hit, float fraction, Vec3 push, double knockback, double lift) {
        // Goes through this class's hurtFoe, so the repeat-hit rule there applies to roots too.
        return hurtFoe(hit, (float) m_21133_(Attributes.f_22281_) * fraction, push, knockback, lift);
    }

    // ----- damage ----------------------------------------------------------------------------------

    @Override
    protected boolean hurtFoe(LivingEntity foe, float amount, Vec3 push, double knockback, double lift) {
        // let repeated hits from this boss land through the victim's invulnerability window
        if (foe.f_19802_ > 10 && foe.m_21225_() != null
                && foe.m_21225_().m_7639_() == this) foe.f_19802_ = 0;
        // The reset above only touches victims whose window is over 10 and whose m_21225_ source
        // entity is this boss; windows left by other attackers stay as they are.
        return super.hurtFoe(foe, amount, push, knockback, lift);
    }

    /** Immune to poison and wither. */
    @Override
    public boolean m_7301_(MobEffectInstance instance) {
        return instance.m_19544_() != MobEffects.f_19614_ && instance.m_19544_() != MobEffects.f_19615_
                && super.m_7301_(instance);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    /**
     * Being hit by a living attacker wakes the dormant boulder; some damage types are scaled by the
     * configured element multiplier.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Wakes only on the server, only while dormant, and only for a living attacker whose
        // source is outside the f_268738_ tag. The wake happens before the damage is processed,
        // whatever the parent then does with it.
        if (!m_9236_().f_46443_ && isDormant() && source.m_7639_() instanceof LivingEntity attacker
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            wake(attacker);
        }
        // The listed tags and types take PoisonChiefConfig.elements() as a multiplier: with 0.5, a
        // 10-point hit becomes 5.
        if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268725_)
                || source.m_269533_(DamageTypeTags.f_268419_) || source.m_276093_(DamageTypes.f_268515_)
                || source.m_276093_(DamageTypes.f_268530_) || source.m_276093_(DamageTypes.f_268493_)) {
            amount *= (float) PoisonChiefConfig.elements();
        }
        return super.m_6469_(source, amount);
    }

    // ----- lifecycle ---------------------------------------------------------------------------------

    @Override
    protected void cleanUp(ServerLevel level) {
        // Removes only sacs and ground entities this boss owns, and only within 64 blocks of its
        // box; any farther away stay.
        AABB all = m_20191_().m_82400_(64);
        for (PoisonChiefSacEntity sac : level.m_6443_(PoisonChiefSacEntity.class, all,
                s -> s.ownedBy(this))) {
            sac.m_146870_();
        }
        for (PoisonChiefGroundEntity ground : level.m_6443_(PoisonChiefGroundEntity.class, all,
                g -> g.ownedBy(this))) {
            ground.m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the shake cooldown is saved here. lastMove, then, swipeAfter and the breather count
        // return to their defaults after a load.
        tag.m_128405_("ShakeCooldown", shakeCooldown);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        shakeCooldown = tag.m_128451_("ShakeCooldown");
        // The form comes back through the parent's read. The bar is set here for a still-dormant
        // boulder, since becomeDormant is not run on load.
        if (getForm() == DORMANT) bossEvent.m_8321_(false);
    }

    // ----- sounds ------------------------------------------------------------------------------------

    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        // Silent for the whole boulder form, emergence included.
        return inBoulderForm() ? null : SoundEvents.f_12446_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12446_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12442_;
    }

    @Override
    public float m_6100_() {
        // Varies between 0.45 and 0.55 on each call.
        return 0.45f + f_19796_.m_188501_() * 0.1f;
    }

    @Override
    protected float m_6121_() {
        return 2.2f;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12450_, 1.4f, 0.45f);
    }

    @Override
    public int m_8100_() {
        return 200;
    }

    public boolean m_6063_() {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs only where m_9236_().f_46443_ holds, the reverse of the test m_6469_ uses before
        // waking. On about one call in five, while alive and awake, a spore appears 3 to 5.2
        // blocks up within a block of the centre horizontally and drifts slowly down.
        if (m_9236_().f_46443_ && m_6084_() && !inBoulderForm() && f_19796_.m_188503_(5) == 0) {
            Vec3 hang = m_20182_().m_82520_((f_19796_.m_188500_() - 0.5) * 2, 3 + f_19796_.m_188500_() * 2.2,
                    (f_19796_.m_188500_() - 0.5) * 2);
            m_9236_().m_7106_(SPORE, hang.f_82479_, hang.f_82480_, hang.f_82481_, 0, -0.01, 0);
        }
    }
}
