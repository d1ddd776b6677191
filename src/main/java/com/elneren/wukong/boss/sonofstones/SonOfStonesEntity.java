/*
 * Runs a large stone boss that is spawned seated and facing away, fights with timed, numbered
 * actions, and periodically charges a lightning attack. While seated, blows from foes build a
 * provocation count: below the threshold, a blow during the idle loop triggers a side sweep toward
 * the attacker, and at the threshold the boss stands up, at once or after the current sweep ends.
 * Once standing, chooseMove picks weighted melee moves from distance and facing, or starts the
 * lightning chain when lightningTimer reaches zero. whileActing drives each action step by step
 * through its step counter t, and finishAction chains one action into the next or into a rest.
 * Spawned bolts and thunder balls are kept in two lists so that cleanUp can discard them.
 */
package com.elneren.wukong.boss.sonofstones;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class SonOfStonesEntity extends ChapterBossEntity {
    /**
     * Collision heights for each form, picked in m_6972_; the width stays the same for all three
     * forms.
     */
    public static final float WIDTH = 3.6f;
    public static final float HEIGHT = 8f;
    public static final float SEATED_HEIGHT = 7.4f;
    public static final float LOW_HEIGHT = 4f;

    /**
     * Form codes passed to setForm and read back through getForm; any value other than seated or
     * low gets the full standing box.
     */
    public static final int FORM_STANDING = 0;
    public static final int FORM_SEATED = 1;
    public static final int FORM_LOW = 2;

    public static final int TEAL = 0x5CFFD6;
    public static final DustParticleOptions TEAL_DUST =
            new DustParticleOptions(new Vector3f(0.36f, 1.0f, 0.84f), 1.6f);

    /**
     * Two blows count toward the same run only if they land no more than 60 ticks of f_19797_
     * apart; four blows in a run make the boss stand.
     */
    public static final int PROVOKE_WINDOW = 60;
    public static final int PROVOKE_BLOWS = 4;

    /**
     * Horizontal reach of the discharge blast, measured from the boss's center to the near edge of
     * each victim.
     */
    public static final double DISCHARGE_RADIUS = 11.0;

    /**
     * Largest yaw change, in degrees, allowed for one faceTowards call.
     */
    private static final float MAX_TURN = 4.0f;

    /**
     * Stays NaN until sit() records a yaw; the seat lock in m_8119_ is skipped while it is NaN,
     * and saving writes the current yaw in its place.
     */
    private float seatYaw = Float.NaN;
    private int provoke;
    /**
     * Starts far in the past so the first blow always falls outside the window and begins a run at
     * 1.
     */
    private int lastBlowTick = -1000;
    /**
     * Set when the threshold is reached during a sweep; finishAction for a sweep then calls
     * standUp instead of returning to the idle loop.
     */
    private boolean standPending;
    /**
     * Countdown to the next lightning charge; only tickCooldowns lowers it, and it stops at zero.
     */
    private int lightningTimer;
    /**
     * Action number of the last move started through startMove; -1 matches no weight index, so the
     * first choice skips nothing.
     */
    private int lastMove = -1;
    /**
     * Attacker position captured at the start of a sweep; the sweep keeps aiming at this spot even
     * if the attacker moves.
     */
    private Vec3 sweepAt = Vec3.f_82478_;
    /**
     * Bolts marked during the current charge; its parity decides whether the next bolt leads the
     * target or lands at random.
     */
    private int boltsCast;
    /**
     * Entities spawned by this instance, kept so cleanUp can discard them. These lists are not
     * written to the save tag.
     */
    private final List<SonOfStonesBoltEntity> bolts = new ArrayList<>();
    private final List<SonOfStonesThunderBallEntity> balls = new ArrayList<>();

    /**
     * Installs the turn-limited move control and seeds lightningTimer with the full configured
     * interval, so a newly built boss waits for the whole interval before its first charge.
     */
    public SonOfStonesEntity(EntityType<? extends SonOfStonesEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        this.f_21364_ = 160;
        m_274367_(1.5f);
        this.f_21342_ = new HeavyMoveControl(this);
        this.lightningTimer = SonOfStonesConfig.lightningTicks();
    }

    /**
     * The f_22281_ value set here is the base that every attack scales: each hit reads
     * m_21133_(Attributes.f_22281_) and multiplies it by a strength factor, so 22 times 0.8 gives
     * 17.6.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 580.0)
                .m_22268_(Attributes.f_22281_, 22.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22285_, 2.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22279_, 0.2);
    }

    @Override
    protected double configuredHealth() {
        return SonOfStonesConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return SonOfStonesConfig.damage();
    }

    /**
     * After the superclass adds its goals, every WaterAvoidingRandomStrollGoal and
     * RandomLookAroundGoal is removed from f_21345_, so neither kind of goal moves this body.
     */
    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_262460_(goal -> goal instanceof WaterAvoidingRandomStrollGoal
                || goal instanceof RandomLookAroundGoal);
    }

    // Limits how fast the heavy body can turn while walking.
    private static final class HeavyMoveControl extends MoveControl {
        HeavyMoveControl(Mob mob) {
            super(mob);
        }

        /**
         * Caps each step at 7 degrees whatever the caller asks for: a request of 30 becomes 7,
         * while a request of 5 stays 5.
         */
        @Override
        protected float m_24991_(float current, float target, float maxStep) {
            return super.m_24991_(current, target, Math.min(maxStep, 7.0f));
        }
    }

    /**
     * The box follows the form, so switching between seated, low and standing changes the height
     * the boss occupies.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (getForm()) {
            case FORM_SEATED -> EntityDimensions.m_20395_(WIDTH, SEATED_HEIGHT);
            case FORM_LOW -> EntityDimensions.m_20395_(WIDTH, LOW_HEIGHT);
            default -> EntityDimensions.m_20395_(WIDTH, HEIGHT);
        };
    }

    /**
     * Returns the bounding box grown by 3.5 on both horizontal axes and by 2 vertically.
     */
    public AABB m_6921_() {
        return m_20191_().m_82377_(3.5, 2.0, 3.5);
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data,
                                  @Nullable CompoundTag tag) {
        // The order matters here: the yaw is turned 180 degrees before sit() runs, because sit()
        // copies the current yaw into seatYaw. A spawn yaw of 30 gives a seat yaw of 210.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, data, tag);
        float away = m_146908_() + 180.0f;
        m_146922_(away);
        this.f_20883_ = away;
        this.f_20885_ = away;
        sit();
        return result;
    }

    /**
     * Locks the body to its present yaw, clears any provocation in progress, and starts action 1,
     * which finishAction restarts whenever it ends, so the boss idles seated until standUp is
     * called.
     */
    public void sit() {
        this.seatYaw = m_146908_();
        setForm(FORM_SEATED);
        this.provoke = 0;
        this.standPending = false;
        start(1, SonOfStonesActions.LENGTH[1]);
    }

    public boolean isSeated() {
        return getForm() == FORM_SEATED;
    }

    public int provocation() {
        return provoke;
    }

    public int lightningTimer() {
        return lightningTimer;
    }

    public void setLightningTimer(int ticks) {
        this.lightningTimer = ticks;
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Ignores every blow unless the boss is seated and the damage comes from a living entity
        // that isFoe accepts.
        if (!isSeated() || !(source.m_7639_() instanceof LivingEntity attacker) || !isFoe(attacker)) {
            return;
        }
        m_6710_(attacker);
        // Blows landed within the window add up; enough of them make it stand.
        this.provoke = this.f_19797_ - this.lastBlowTick <= PROVOKE_WINDOW ? this.provoke + 1 : 1;
        this.lastBlowTick = this.f_19797_;
        // At the threshold, the boss stands at once from the idle loop (action 1); during a sweep
        // the stand is only flagged, so the sweep can finish first. Blows below the threshold
        // start a sweep only from the idle loop, so a blow landing mid-sweep just adds to the
        // count. With blows at ticks 100, 130 and 170 the count reaches 3, and a blow at 240 (70
        // ticks after the last) resets it to 1.
        int action = getAction();
        if (this.provoke >= PROVOKE_BLOWS) {
            if (action == 1) {
                standUp();
            } else {
                this.standPending = true;
            }
        } else if (action == 1) {
            sweepAt(attacker);
        }
    }

    /**
     * Action 2 is chosen when the flat offset to the attacker has a non-negative dot product with
     * the vector built from seatYaw - 90, and action 3 otherwise. A zero dot product, such as an
     * attacker straight ahead or behind, picks 2. Both sweeps use the length of action 2.
     */
    private void sweepAt(LivingEntity attacker) {
        this.sweepAt = attacker.m_20182_();
        Vec3 left = Vec3.m_82498_(0.0f, seatYaw - 90.0f);
        Vec3 to = new Vec3(attacker.m_20185_() - m_20185_(), 0.0, attacker.m_20189_() - m_20189_());
        int action = to.m_82526_(left) >= 0.0 ? 2 : 3;
        start(action, SonOfStonesActions.LENGTH[2]);
    }

    /**
     * Puts the boss straight into the standing form with no action and the given lightning
     * countdown, skipping the stand-up animation and its sounds.
     */
    public void standReady(int lightningIn) {
        this.provoke = 0;
        this.standPending = false;
        setForm(FORM_STANDING);
        setAction(0);
        this.lightningTimer = lightningIn;
    }

    /**
     * Starts action 4. When it finishes, finishAction sets the first standing lightning countdown
     * to 80% of the configured interval plus 0 to 99 ticks.
     */
    public void standUp() {
        this.standPending = false;
        this.provoke = 0;
        setForm(FORM_STANDING);
        start(4, SonOfStonesActions.LENGTH[4]);
        m_5496_(SoundEvents.f_144108_, 2.0f, 0.5f);
        m_5496_(SoundEvents.f_12363_, 1.2f, 0.45f);
    }

    @Override
    protected void faceTowards(Vec3 at) {
        turnTowards(at, MAX_TURN);
    }

    private void turnTowards(Vec3 at, float max) {
        // Returns early when the point is horizontally on top of the boss (squared distance below
        // 1e-4), where no heading can be worked out.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0e-4) {
            return;
        }
        m_21563_().m_24950_(at.f_82479_, at.f_82480_ + 1.0, at.f_82481_, 30.0f, 30.0f);
        // The heading to the point is converted to degrees and shifted by -90 to match the yaw
        // convention. The difference from the current yaw goes through Mth.m_14177_ and is then
        // clamped to ±max, so a difference of 170 with max 4 moves the yaw by only 4. The body and
        // head fields then get the same value.
        float want = (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232)
                - 90.0f;
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(want - m_146908_()), -max, max);
        m_146922_(yaw);
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
    }

    /**
     * Returns the unsigned angle, in degrees from 0 to 180, between facing() and the flat
     * direction to the target; it returns 0 when the target is almost directly on top. The dot
     * product is clamped to [-1, 1] so rounding cannot push acos out of range.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0e-4) {
            return 0.0;
        }
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // While seated the body is locked to the seat; only the head may turn a little.
        if (!m_9236_().f_46443_ && isSeated() && !Float.isNaN(seatYaw)) {
            m_146922_(seatYaw);
            this.f_19859_ = seatYaw;
            this.f_20883_ = seatYaw;
            this.f_20884_ = seatYaw;
            // The head stays within 35 degrees either way of the seat: a head 50 degrees off the
            // seat is pulled back to 35.
            this.f_20885_ = seatYaw + Mth.m_14036_(Mth.m_14177_(this.f_20885_ - seatYaw), -35.0f, 35.0f);
        }
    }

    @Override
    protected double keepDistance() {
        return 5.0;
    }

    @Override
    protected double runSpeed() {
        return 1.15;
    }

    /**
     * Within keepDistance (5 blocks) the boss also turns toward the target by up to MAX_TURN
     * degrees on each call.
     */
    @Override
    protected void approach(LivingEntity target, double distance) {
        super.approach(target, distance);
        if (distance <= keepDistance()) {
            faceTowards(target.m_20182_());
        }
    }

    @Override
    protected void tickCooldowns() {
        // Restores the standing form once a move that left the boss low has ended with no action
        // running, which matters for a flop whose recovery was cut short.
        int action = getAction();
        if (action == 0 && getForm() == FORM_LOW) {
            setForm(FORM_STANDING);
        }
        // The countdown runs only while the boss is standing and not standing up, charging,
        // discharging or recovering (actions 4, 11, 12, 15). Actions 13 and 14 are excluded by the
        // form check once the boss is low.
        if (getForm() == FORM_STANDING
                && action != 11
                && action != 12
                && action != 4
                && action != 15
                && lightningTimer > 0) {
            lightningTimer--;
        }
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        if (isSeated()) {
            return false;
        }
        // An expired timer always asks for lightning, ahead of any melee choice; startMove may
        // still refuse, for example while another action runs.
        if (lightningTimer <= 0) {
            return startMove(11);
        }
        // A target counts as "in front" within 70 degrees of the facing direction.
        boolean front = angleTo(target) < 70.0;
        // Indices are action numbers, so the chosen index goes straight to startMove. Up close
        // (under 6.5), a front target weighs 5:3, 8:3, 6:2, 7:1, and 9:2 only beyond 4 blocks; a
        // rear target allows only 6. From 6.5 to 12 the choices are 7, 9 and 6; from 12 to 15 only
        // 7 in front; beyond 15 every weight is zero.
        int[] weights = new int[16];
        if (distance < 6.5) {
            if (front) {
                weights[5] = 3;
                weights[8] = 3;
                weights[6] = 2;
                weights[9] = distance > 4.0 ? 2 : 0;
                weights[7] = 1;
            } else {
                weights[6] = 3;
            }
        } else if (distance < 12.0) {
            weights[7] = front ? 3 : 0;
            weights[9] = distance < 9.5 && front ? 2 : 0;
            weights[6] = 2;
        } else if (distance < 15.0) {
            weights[7] = front ? 1 : 0;
        }
        // The last move is skipped when any other move is possible.
        int total = 0;
        for (int i = 0; i < weights.length; i++) {
            // The previous move keeps its weight only when it is the sole option: at 13 blocks in
            // front only move 7 has weight, so 7 can repeat.
            if (i == lastMove && weights[i] > 0) {
                int others = 0;
                for (int j = 0; j < weights.length; j++) {
                    others += j == i ? 0 : weights[j];
                }
                if (others > 0) {
                    weights[i] = 0;
                }
            }
            total += weights[i];
        }
        // Returns no move when nothing is possible, and also on a 1-in-4 roll whenever the target
        // is farther than 8 blocks.
        if (total <= 0 || (this.f_19796_.m_188503_(4) == 0 && distance > 8.0)) {
            return false;
        }
        // Walks the weights by subtracting each one from a roll in [0, total). With weights 6:2,
        // 7:1, 8:3, 9:2, a roll of 2 leaves 0 after index 6 and -1 after index 7, so move 7
        // starts.
        int roll = this.f_19796_.m_188503_(total);
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll < 0) {
                return startMove(i);
            }
        }
        return false;
    }

    public boolean startMove(int action) {
        // Refuses unless no action is running, the boss is not seated and the form is standing, so
        // a move never interrupts another move or a low recovery.
        if (getAction() != 0 || isSeated() || getForm() != FORM_STANDING) {
            return false;
        }
        // Recorded before the switch, so lightning (11) also becomes the last move; no weight
        // index for 11 is ever set, so this never blocks a melee choice.
        this.lastMove = action;
        switch (action) {
            // The dash direction is aimed at m_5448_() at the start and re-aimed during the flop's
            // windup.
            case 9 -> aimDash(m_5448_());
            case 11 -> {
                this.boltsCast = 0;
                tellNearby("message.wukong.son_of_stones.lightning", ChatFormatting.GREEN);
                m_5496_(SoundEvents.f_11736_, 2.0f, 0.6f);
            }
            default -> {
            }
        }
        start(action, SonOfStonesActions.LENGTH[action]);
        return true;
    }

    /**
     * Public way to start lightning under the same guards as startMove; it returns false when
     * refused and leaves lastMove unchanged in that case.
     */
    public boolean startLightningStrike() {
        return startMove(11);
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return false;
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            // Seated idle loop: the boss holds still and its crystals shimmer every 40 steps.
            case 1 -> {
                still();
                if (t % 40 == 0) {
                    crystalShimmer(level, 2);
                }
            }
            case 2, 3 -> sweeping(level, action, t);
            case 4 -> standingUp(level, target, t);
            case 5 -> stompSmash(level, target, t);
            case 6 -> stomps(level, target, t);
            case 7 -> shiko(level, target, t);
            case 8 -> fistSlam(level, target, t);
            case 9 -> flop(level, target, t);
            // Recovery after a flop: the boss stays low until step 16, then the box returns to
            // full height.
            case 10 -> {
                still();
                if (t == 6) {
                    m_5496_(SoundEvents.f_144108_, 1.6f, 0.5f);
                }
                if (t == 16) {
                    setForm(FORM_STANDING);
                }
            }
            case 11 -> charging(level, target, t);
            case 12 -> discharging(level, t);
            // Collapse after the discharge: the form drops to low at step 14.
            case 13 -> {
                still();
                if (t == 14) {
                    setForm(FORM_LOW);
                    dustBurst(level, bodyPoint(0, 0, 2.0), 3.0);
                    m_5496_(SoundEvents.f_11913_, 1.4f, 0.45f);
                    m_5496_(SoundEvents.f_144108_, 2.0f, 0.4f);
                }
            }
            // Exhausted phase, whose length comes from the config rather than the action table;
            // debris falls every 30 steps.
            case 14 -> {
                still();
                if (t % 30 == 0) {
                    level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                            m_20185_(), m_20186_() + 3.0, m_20189_(), 6, 1.5, 0.6, 1.5, 0.05);
                }
            }
            // Rising from exhaustion: standing at step 10, turning toward the foe only after step
            // 20.
            case 15 -> {
                still();
                if (t == 10) {
                    setForm(FORM_STANDING);
                    m_5496_(SoundEvents.f_144108_, 2.0f, 0.5f);
                    m_5496_(SoundEvents.f_12363_, 1.0f, 0.45f);
                }
                if (t > 20) {
                    faceFoe(target);
                }
            }
            default -> {
            }
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            // Each seated action (1, 2, 3) returns to the idle loop unless a stand is pending,
            // which keeps the boss seated until standUp.
            case 1 -> start(1, SonOfStonesActions.LENGTH[1]);
            case 2, 3 -> {
                if (this.standPending) {
                    standUp();
                } else {
                    start(1, SonOfStonesActions.LENGTH[1]);
                }
            }
            case 4 -> {
                // After standing up, the first countdown is 80% of the configured interval plus 0
                // to 99 ticks; a configured 600 gives 480 to 579.
                this.lightningTimer = (int) (SonOfStonesConfig.lightningTicks() * 0.8f) + this.f_19796_.m_188503_(100);
                rest(20);
            }
            case 6 -> rest(20);
            case 7 -> rest(22);
            case 8 -> rest(24);
            case 9 -> start(10, SonOfStonesActions.LENGTH[10]);
            case 10 -> rest(16);
            // The lightning chain runs 11 to 12 to 13 to 14 to 15 without returning to idle; only
            // the end of 15 resets the timer, to the full interval plus 0 to 199 ticks.
            case 11 -> start(12, SonOfStonesActions.LENGTH[12]);
            case 12 -> start(13, SonOfStonesActions.LENGTH[13]);
            case 13 -> start(14, SonOfStonesConfig.exhaustedTicks());
            case 14 -> start(15, SonOfStonesActions.LENGTH[15]);
            case 15 -> {
                this.lightningTimer = SonOfStonesConfig.lightningTicks() + this.f_19796_.m_188503_(200);
                rest(20);
            }
            // Every other finished action, including the stomp smash (5), rests 18 ticks.
            default -> rest(18);
        }
    }

    /**
     * Damage frames are steps 17 to 20. arc runs on each of them, but a victim is hurt only when
     * struck.add accepts its UUID, so a victim caught on several frames is not hurt on the later
     * ones. When the saved spot is on the boss, the sweep aims opposite to facing().
     */
    private void sweeping(ServerLevel level, int action, int t) {
        still();
        if (t == 14) {
            m_5496_(SoundEvents.f_12317_, 2.0f, 0.45f);
            m_5496_(SoundEvents.f_12057_, 1.6f, 0.5f);
        }
        if (t >= 17 && t <= 20) {
            Vec3 toward = new Vec3(sweepAt.f_82479_ - m_20185_(), 0.0, sweepAt.f_82481_ - m_20189_());
            if (toward.m_82556_() < 1.0e-4) {
                toward = facing().m_82490_(-1.0);
            }
            arc(toward.m_82541_(), 6.0, 80.0, 0.8f, 1.6, 0.35);
            // The particle trail follows the arm on the side of the chosen sweep and moves back
            // 0.8 per step, from -1.5 at step 17 to -3.9 at step 20.
            double side = action == 2 ? 2.2 : -2.2;
            Vec3 at = bodyPoint(side, 0.4, -1.5 - (t - 17) * 0.8);
            level.m_8767_(ParticleTypes.f_123759_, at.f_82479_, at.f_82480_, at.f_82481_, 6, 0.6, 0.2, 0.6, 0.04);
        }
    }

    /**
     * Hits foes whose near edge lies within reach horizontally and whose feet sit between 2.5
     * below the boss's feet and the top of its box, and only inside a cone of halfAngle degrees
     * around toward. Victims within about 0.7 blocks (squared distance 0.5) skip the cone test.
     * Damage is the f_22281_ attribute times strength.
     */
    private void arc(Vec3 toward, double reach, double halfAngle, float strength, double push, double lift) {
        float damage = (float) m_21133_(Attributes.f_22281_) * strength;
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(reach + 1.0, 2.5, reach + 1.0),
                this::isFoe)) {
            Vec3 flat = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > reach
                    || victim.m_20186_() > m_20186_() + m_20206_()
                    || victim.m_20186_() < m_20186_() - 2.5) {
                continue;
            }
            if (flat.m_82556_() > 0.5
                    && Math.toDegrees(Math.acos(Mth.m_14008_(toward.m_82526_(flat.m_82541_()), -1.0, 1.0))) > halfAngle) {
                continue;
            }
            if (struck.add(victim.m_20148_())) {
                hurtFoe(victim, damage, flat, push, lift);
            }
        }
    }

    /**
     * Dust bursts at both sides at step 4; from steps 18 to 40 the boss turns toward the target at
     * up to 9 degrees per step, faster than MAX_TURN; the crystals flare at step 32.
     */
    private void standingUp(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t == 4) {
            dustBurst(level, bodyPoint(1.6, 0, 0.5), 1.6);
            dustBurst(level, bodyPoint(-1.6, 0, 0.5), 1.6);
        }
        if (t >= 18 && t <= 40 && target != null) {
            turnTowards(target.m_20182_(), 9.0f);
        }
        if (t == 32) {
            crystalFlare(level);
        }
    }

    private void stompSmash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Turns toward the foe on every step except the stomp at 13 and after step 24, so the
        // smash at 30 lands where the body faced at step 24.
        if (t < 13 || (t > 13 && t <= 24)) {
            faceFoe(target);
        }
        if (t == 13) {
            stamp(level, footPoint(true), 3.0, 0.7f);
        }
        if (t == 27) {
            m_5496_(SoundEvents.f_12057_, 2.0f, 0.45f);
        }
        if (t == 30) {
            Vec3 at = bodyPoint(-0.7, 0, 3.2);
            // The smash lands left of center (-0.7) and 3.2 ahead, with radius 2.6 and 1.2 times
            // base damage.
            strikeAround(at, 2.6, 1.2f, 0.8, 0.3);
            groundCrack(level, at, 1.8);
            dustBurst(level, at, 1.8);
            crackle(level, at, 4, 2.5);
            m_5496_(SoundEvents.f_11913_, 1.3f, 0.55f);
        }
    }

    private void stomps(ServerLevel level, @Nullable LivingEntity target, int t) {
        // next is the index of the first stomp step at or after t, or -1 once every stomp has
        // passed.
        int next = -1;
        for (int i = 0; i < SonOfStonesActions.STOMP_AT.length; i++) {
            if (t <= SonOfStonesActions.STOMP_AT[i]) {
                next = i;
                break;
            }
        }
        // The boss holds still on a stomp step and after the last stomp. Between stomps it faces
        // the foe and starts walking again 3 steps after the previous stomp, but only while the
        // target is farther than 4.2 blocks: for stomps at steps a and b, walking can begin at a+3
        // and stops at b.
        if (next < 0 || t >= SonOfStonesActions.STOMP_AT[next]) {
            still();
        } else {
            faceFoe(target);
            int from = next == 0 ? 0 : SonOfStonesActions.STOMP_AT[next - 1] + 3;
            if (t >= from && target != null && m_20270_(target) > 4.2) {
                stepForward(0.09);
            } else {
                still();
            }
        }
        for (int i = 0; i < SonOfStonesActions.STOMP_AT.length; i++) {
            if (t == SonOfStonesActions.STOMP_AT[i]) {
                boolean last = i == SonOfStonesActions.STOMP_AT.length - 1;
                // Even-indexed stomps use footPoint(false) and odd ones footPoint(true); the final
                // stomp is larger, radius 4.0 at full strength, compared with 3.2 at 0.75 for the
                // others.
                stamp(level, footPoint(i % 2 == 1), last ? 4.0 : 3.2, last ? 1.0f : 0.75f);
            }
        }
    }

    private void shiko(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 19) {
            faceFoe(target);
        }
        // Charge particles rise from the foot on steps 9, 12, 15, 18 and 21.
        if (t > 6 && t < 23 && t % 3 == 0) {
            Vec3 foot = footPoint(false).m_82520_(0, 2.0, 0);
            level.m_8767_(TEAL_DUST, foot.f_82479_, foot.f_82480_, foot.f_82481_, 4, 0.4, 0.6, 0.4, 0);
            level.m_8767_(ParticleTypes.f_175830_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 3, 0.4, 0.6, 0.4, 0.1);
        }
        if (t == 23) {
            Vec3 foot = footPoint(false);
            stamp(level, foot, 2.8, 0.9f);
            Vec3 aim = facing();
            // Four balls fan out at ±11 and ±32 degrees from facing, each starting 1.2 out from a
            // point 1.6 ahead and dealing 0.6 times base damage. Only balls that roll returns as
            // non-null are tracked.
            float[] spread = {-32f, -11f, 11f, 32f};
            for (float angle : spread) {
                Vec3 dir = aim.m_82524_((float) Math.toRadians(angle));
                Vec3 from = bodyPoint(0, 0, 1.6).m_82549_(dir.m_82490_(1.2));
                SonOfStonesThunderBallEntity ball = SonOfStonesThunderBallEntity.roll(
                        level, this, from, dir, (float) m_21133_(Attributes.f_22281_) * 0.6f);
                if (ball != null) {
                    balls.add(ball);
                }
            }
            m_5496_(SoundEvents.f_12089_, 2.0f, 1.2f);
        }
    }

    private void fistSlam(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 18) {
            faceFoe(target);
        }
        // Fist particles appear on steps 6 to 21, every third step, at both sides (±0.5) high on
        // the body.
        if (t > 4 && t < 24 && t % 3 == 0) {
            for (int side = -1; side <= 1; side += 2) {
                Vec3 fist = bodyPoint(side * 0.5, 6.1, -1.4);
                level.m_8767_(TEAL_DUST, fist.f_82479_, fist.f_82480_, fist.f_82481_, 3, 0.4, 0.4, 0.4, 0);
                level.m_8767_(ParticleTypes.f_175830_, fist.f_82479_, fist.f_82480_, fist.f_82481_, 2, 0.3, 0.3, 0.3,
                        0.1);
            }
        }
        Vec3 at = bodyPoint(0, 0, 3.0);
        if (t == 24) {
            strikeAround(at, 3.0, 1.1f, 0.6, 0.4);
            groundCrack(level, at, 2.2);
            dustBurst(level, at, 2.2);
            m_5496_(SoundEvents.f_11913_, 1.6f, 0.5f);
            m_5496_(SoundEvents.f_144108_, 2.0f, 0.5f);
        }
        if (t > 24 && t < 33) {
            // The ring grows 0.6 per step, from a spread of 1.6 at step 25 to 5.2 at step 32.
            double spread = 1.0 + (t - 24) * 0.6;
            level.m_8767_(ParticleTypes.f_175827_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 10, spread, 0.05,
                    spread, 0);
            level.m_8767_(TEAL_DUST, at.f_82479_, at.f_82480_ + 0.15, at.f_82481_, 6, spread, 0.05, spread, 0);
            if (t == 26) {
                m_5496_(SoundEvents.f_276532_, 2.0f, 0.5f);
            }
        }
        // Second blow, at step 33: a foe is hit if its near edge is within 3.5 and roughly ahead
        // (dot above 0.2), or within 7 and inside 60 degrees of facing (dot above 0.5). A foe
        // almost on top (squared distance below 0.25) counts as dead ahead. The struck check
        // applies here too, so a foe already hit at step 24 may be spared.
        if (t == 33) {
            float damage = (float) m_21133_(Attributes.f_22281_) * 1.3f;
            Vec3 ahead = facing();
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(8.0, 3.0, 8.0),
                    this::isFoe)) {
                Vec3 flat = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
                double d = flat.m_82553_() - victim.m_20205_() * 0.5;
                double facingDot = flat.m_82556_() < 0.25 ? 1.0 : ahead.m_82526_(flat.m_82541_());
                boolean under = d < 3.5 && facingDot > 0.2;
                boolean cone = d < 7.0 && facingDot > Math.cos(Math.toRadians(60.0));
                if ((under || cone)
                        && victim.m_20186_() < m_20186_() + 3.0
                        && victim.m_20186_() > m_20186_() - 2.5
                        && struck.add(victim.m_20148_())) {
                    hurtFoe(victim, damage, flat, 0.6, 0.5);
                }
            }
            // Eleven bolts fan from -60 to +60 degrees in 12-degree steps, each jittered by up to
            // ±4 degrees, with lengths from 2.5 to 6.5.
            for (int i = 0; i < 11; i++) {
                double angle = Math.toRadians(-60.0 + i * 12.0 + (this.f_19796_.m_188500_() - 0.5) * 8.0);
                Vec3 dir = ahead.m_82524_((float) angle);
                Vec3 end = at.m_82549_(dir.m_82490_(2.5 + this.f_19796_.m_188500_() * 4.0));
                DivineLightEntity.bolt(level, at.m_82520_(0, 0.25, 0), end.m_82520_(0, 0.2, 0), TEAL, 0.32f, 10);
            }
            crackle(level, m_20182_(), 5, 3.5);
            DivineLightEntity.burst(level, at.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 5.0, TEAL, 0.3f, 10);
            level.m_8767_(ParticleTypes.f_175827_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 60, 3.5, 0.3, 3.5, 0.1);
            level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_, 40, 3.5, 0.4, 3.5, 0.3);
            m_5496_(SoundEvents.f_12090_, 1.4f, 1.4f);
            m_5496_(SoundEvents.f_12089_, 2.0f, 0.9f);
        }
    }

    private void flop(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Steps 0 to 14 re-aim the dash each step, steps 15 to 23 slide at 0.45 along
        // dashDirection while keeping the vertical speed, and from step 24 the boss holds still.
        if (t < 15) {
            still();
            faceFoe(target);
            aimDash(target);
        } else if (t < 24) {
            m_20334_(dashDirection.f_82479_ * 0.45, m_20184_().f_82480_, dashDirection.f_82481_ * 0.45);
            this.f_19812_ = true;
        } else {
            still();
        }
        if (t == 17) {
            m_5496_(SoundEvents.f_12363_, 1.0f, 0.4f);
        }
        // The landing hits a box aligned with facing: from 3 behind to 4 ahead, and less than 2.6
        // plus half the victim's width to either side. This hit does not consult struck, and it
        // happens only on this step.
        if (t == 24) {
            setForm(FORM_LOW);
            float damage = (float) m_21133_(Attributes.f_22281_) * 1.4f;
            Vec3 ahead = facing();
            Vec3 side = new Vec3(-ahead.f_82481_, 0.0, ahead.f_82479_);
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.0, 2.0, 5.0),
                    this::isFoe)) {
                Vec3 to = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
                double along = to.m_82526_(ahead);
                double across = Math.abs(to.m_82526_(side));
                if (along > -3.0 && along < 4.0
                        && across < 2.6 + victim.m_20205_() * 0.5
                        && victim.m_20186_() < m_20186_() + 3.0) {
                    hurtFoe(victim, damage, ahead, 0.9, 0.5);
                }
            }
            // Dust bursts land at -2.5, -1, 0.5, 2 and 3.5 along the facing line.
            for (double d = -2.5; d <= 3.5; d += 1.5) {
                Vec3 at = m_20182_().m_82549_(ahead.m_82490_(d));
                dustBurst(level, at, 2.0);
            }
            crackle(level, m_20182_(), 4, 3.0);
            m_5496_(SoundEvents.f_11913_, 2.0f, 0.45f);
            m_5496_(SoundEvents.f_144108_, 2.0f, 0.4f);
        }
    }

    /**
     * Discards the tracked entities first, then also scans 40 blocks around for bolts and balls
     * tied to this boss. The lists start empty after a reload, so the scan catches entities the
     * lists do not hold.
     */
    @Override
    protected void cleanUp(ServerLevel level) {
        for (SonOfStonesBoltEntity bolt : bolts) {
            bolt.m_146870_();
        }
        bolts.clear();
        for (SonOfStonesThunderBallEntity ball : balls) {
            ball.m_146870_();
        }
        balls.clear();
        AABB around = m_20191_().m_82400_(40.0);
        for (SonOfStonesBoltEntity bolt : level.m_6443_(SonOfStonesBoltEntity.class, around,
                b -> b.isOwnedBy(this))) {
            bolt.m_146870_();
        }
        for (SonOfStonesThunderBallEntity ball : level.m_6443_(SonOfStonesThunderBallEntity.class, around,
                b -> b.m_19749_() == this)) {
            ball.m_146870_();
        }
    }

    private void charging(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 20) {
            faceFoe(target);
        }
        // Buildup effects run from step 16 onward: ground sparks every 2 steps, a short bolt every
        // 9, sounds every 20 and a crystal shimmer on steps ending in 5.
        if (t >= 16) {
            if (t % 2 == 0) {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                double r = 1.5 + this.f_19796_.m_188500_() * 4.5;
                Vec3 at = m_20182_().m_82520_(Math.cos(angle) * r, 0.15, Math.sin(angle) * r);
                level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_, 4, 0.3, 0.1, 0.3, 0.2);
                level.m_8767_(ParticleTypes.f_175827_, at.f_82479_, at.f_82480_, at.f_82481_, 3, 0.4, 0.05, 0.4, 0);
            }
            if (t % 9 == 0) {
                Vec3 from = bodyPoint((this.f_19796_.m_188500_() - 0.5) * 5.0, 0.3, 1.5 + this.f_19796_.m_188500_());
                double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                Vec3 to = m_20182_().m_82520_(Math.cos(angle) * 5.0, 0.2, Math.sin(angle) * 5.0);
                DivineLightEntity.bolt(level, from, to, TEAL, 0.18f, 6);
            }
            if (t % 20 == 0) {
                m_5496_(SoundEvents.f_11737_, 2.0f, 1.5f);
                m_5496_(SoundEvents.f_12089_, 0.8f, 1.6f);
            }
            if (t % 10 == 5) {
                crystalShimmer(level, 4);
            }
        }
        // Every other bolt is aimed ahead of the target, the rest fall at random around the boss.
        if (t >= 30 && (t - 30) % 14 == 0 && t < SonOfStonesActions.LENGTH[11] - 18) {
            Vec3 spot;
            if (target != null && boltsCast % 2 == 0) {
                spot = target.m_20182_().m_82549_(target.m_20184_().m_82542_(8, 0, 8));
            } else {
                double angle = this.f_19796_.m_188500_() * Math.PI * 2;
                double r = 4 + this.f_19796_.m_188500_() * 9.0;
                spot = m_20182_().m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r);
            }
            SonOfStonesBoltEntity bolt = SonOfStonesBoltEntity.mark(level, this, groundAt(level, spot));
            if (bolt != null) {
                bolts.add(bolt);
            }
            boltsCast++;
        }
        // Bolts for which m_6084_ is false are dropped each step, so the list holds only those
        // still present.
        bolts.removeIf(b -> !b.m_6084_());
    }

    private void discharging(ServerLevel level, int t) {
        still();
        if (t == 2) {
            m_5496_(SoundEvents.f_11739_, 2.5f, 0.5f);
            crystalFlare(level);
        }
        // The blast is telegraphed for 17 steps by particles at the crown and across the ground.
        if (t < 18) {
            Vec3 top = bodyPoint(0, 6.6, 1.0);
            level.m_8767_(ParticleTypes.f_123810_, top.f_82479_, top.f_82480_, top.f_82481_, 4, 1.5, 1.0, 1.5, 0.06);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.3, m_20189_(), 10, 4.0, 0.2, 4.0, 0.3);
        }
        if (t == 18) {
            // A single blast at step 18 deals 2.6 times base damage, 57.2 for a base of 22, to
            // foes whose feet are from 3 below to 4 above the boss's feet.
            float damage = (float) m_21133_(Attributes.f_22281_) * 2.6f;
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(DISCHARGE_RADIUS + 1.0, 4.0, DISCHARGE_RADIUS + 1.0),
                    this::isFoe)) {
                Vec3 flat = new Vec3(victim.m_20185_() - m_20185_(), 0.0, victim.m_20189_() - m_20189_());
                if (flat.m_82553_() - victim.m_20205_() * 0.5 <= DISCHARGE_RADIUS
                        && victim.m_20186_() < m_20186_() + 4.0
                        && victim.m_20186_() > m_20186_() - 3.0) {
                    hurtFoe(victim, damage, flat, 1.2, 0.6);
                }
            }
            Vec3 center = m_20182_().m_82520_(0, 0.25, 0);
            // Twenty-six ground bolts are spaced evenly, about 13.8 degrees apart with slight
            // jitter, each 6 to 11 blocks long and snapped to the ground by groundAt.
            for (int i = 0; i < 26; i++) {
                double angle = i * Math.PI * 2.0 / 26.0 + (this.f_19796_.m_188500_() - 0.5) * 0.2;
                double r = 6.0 + this.f_19796_.m_188500_() * 5.0;
                Vec3 end = center.m_82520_(Math.cos(angle) * r, 0, Math.sin(angle) * r);
                DivineLightEntity.bolt(level, center, groundAt(level, end).m_82520_(0, 0.2, 0), TEAL, 0.4f, 14);
            }
            DivineLightEntity.burst(level, center, new Vec3(0, 1, 0), DISCHARGE_RADIUS, TEAL, 0.5f, 14);
            DivineLightEntity.dome(level, m_20182_(), 8.8, TEAL, 12);
            level.m_8767_(ParticleTypes.f_175827_, m_20185_(), m_20186_() + 0.5, m_20189_(), 160, 6.6, 0.4, 6.6, 0.2);
            level.m_8767_(ParticleTypes.f_175830_, m_20185_(), m_20186_() + 0.5, m_20189_(), 120, 6.6, 0.5, 6.6, 0.5);
            level.m_8767_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 2.0, m_20189_(), 2, 0, 0, 0, 0);
            m_5496_(SoundEvents.f_12090_, 3.0f, 0.9f);
            m_5496_(SoundEvents.f_12089_, 3.0f, 0.7f);
            m_5496_(SoundEvents.f_11913_, 2.0f, 0.6f);
        }
    }

    /**
     * Applies a bolt's hit: radius 1.8 around the given point at 0.8 times base damage.
     */
    void boltStrikes(Vec3 at) {
        strikeAround(at, 1.8, 0.8f, 0.3, 0.4);
    }

    /**
     * Hurts foes whose horizontal offset from the burst passes the test against 2.25 plus their
     * width. The victim's own height is passed, so height makes no difference. Damage is passed in
     * rather than read from the attribute, and each victim is pushed away from the burst point.
     */
    void ballBursts(Vec3 at, float damage) {
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(at, at).m_82377_(2.0, 2.0, 2.0),
                v -> isFoe(v) && v.m_20275_(at.f_82479_, v.m_20186_(), at.f_82481_) <= 2.25 + v.m_20205_())) {
            hurtFoe(victim, damage, victim.m_20182_().m_82546_(at), 0.4, 0.3);
        }
    }

    /**
     * The two feet sit 0.8 to either side with a 0.1 offset; the sign follows left.
     */
    private Vec3 footPoint(boolean left) {
        return bodyPoint(left ? 0.8 : -0.8, 0, 0.1);
    }

    /**
     * One stomp: a hit of the given radius and strength, plus effects scaled from it, with the
     * crack at 60% and the dust at 70% of the radius.
     */
    private void stamp(ServerLevel level, Vec3 foot, double radius, float strength) {
        strikeAround(foot, radius, strength, 0.5, 0.35);
        groundCrack(level, foot, radius * 0.6);
        dustBurst(level, foot, radius * 0.7);
        crackle(level, foot, 5, radius);
        DivineLightEntity.burst(level, foot.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), radius, TEAL, 0.22f, 8);
        m_5496_(SoundEvents.f_11913_, 1.0f, 0.6f);
        m_5496_(SoundEvents.f_144108_, 1.6f, 0.5f);
        m_5496_(SoundEvents.f_12089_, 0.9f, 1.5f);
    }

    /**
     * Each bolt runs in a random direction for 0.6 to 1.1 times reach; the particle spread is 40%
     * of reach.
     */
    private void crackle(ServerLevel level, Vec3 at, int count, double reach) {
        for (int i = 0; i < count; i++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double r = reach * (0.6 + this.f_19796_.m_188500_() * 0.5);
            Vec3 end = at.m_82520_(Math.cos(angle) * r, 0.2, Math.sin(angle) * r);
            DivineLightEntity.bolt(level, at.m_82520_(0, 0.2, 0), end, TEAL, 0.2f, 6);
        }
        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 14, reach * 0.4, 0.1,
                reach * 0.4, 0.25);
        level.m_8767_(ParticleTypes.f_175827_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 10, reach * 0.4, 0.1,
                reach * 0.4, 0);
    }

    /**
     * The crystal point follows the form: lower and farther forward in the low form, highest when
     * standing.
     */
    public Vec3 crystalsAt() {
        if (isSeated()) {
            return bodyPoint(0, 6.4, 0.5);
        }
        return getForm() == FORM_LOW ? bodyPoint(0, 2.9, 3.8) : bodyPoint(0, 6.9, 1.9);
    }

    private void crystalShimmer(ServerLevel level, int count) {
        Vec3 at = crystalsAt();
        level.m_8767_(TEAL_DUST, at.f_82479_, at.f_82480_, at.f_82481_, count, 0.7, 0.5, 0.7, 0);
    }

    private void crystalFlare(ServerLevel level) {
        Vec3 at = crystalsAt();
        DivineLightEntity.star(level, at, facing(), 3.0, TEAL, 10);
        level.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_, 16, 0.8, 0.6, 0.8, 0.06);
        m_5496_(SoundEvents.f_276532_, 2.0f, 0.6f);
    }

    // Finds the first standing spot near the boss's height: solid below, free at the feet.
    private Vec3 groundAt(ServerLevel level, Vec3 at) {
        // Scans from 4 blocks above to 6 below the boss's own feet level at the spot's x and z, so
        // the first, highest, match wins. If no level matches, the boss's own height is used. x
        // and z are returned unchanged.
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_(), at.f_82481_);
        for (int dy = 4; dy >= -6; dy--) {
            BlockPos feet = base.m_6630_(dy);
            BlockState below = level.m_8055_(feet.m_7495_());
            if (!below.m_60812_(level, feet.m_7495_()).m_83281_()
                    && level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage carrying any of the three tags is cut to 13%, so 20 becomes 2.6 before the
        // superclass sees it.
        if (source.m_269533_(DamageTypeTags.f_268745_)
                || source.m_269533_(DamageTypeTags.f_268419_)
                || source.m_269533_(DamageTypeTags.f_268725_)) {
            amount *= 0.13f;
        }
        boolean hurt = super.m_6469_(source, amount);
        // Debris appears at 40% of the current height, and only when the superclass reports the
        // damage as taken.
        if (hurt && m_9236_() instanceof ServerLevel level) {
            Vec3 at = m_20182_().m_82520_(0, m_20206_() * 0.4, 0);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                    at.f_82479_, at.f_82480_, at.f_82481_, 10, 1.2, 0.8, 1.2, 0.1);
        }
        return hurt;
    }

    @Override
    public boolean m_7301_(MobEffectInstance effect) {
        // Refuses the two named effects and leaves all others to the superclass.
        if (effect.m_19544_() == MobEffects.f_19614_ || effect.m_19544_() == MobEffects.f_19615_) {
            return false;
        }
        return super.m_7301_(effect);
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    /**
     * Replaces the default handling with a fixed 5 damage from the source built by
     * m_269291_().m_269548_().
     */
    public void m_8038_(ServerLevel level, LightningBolt lightning) {
        m_6469_(m_269291_().m_269548_(), 5.0f);
    }

    @Override
    public void m_20254_(int seconds) {
    }

    /**
     * After the superclass runs, any positive m_20094_() value is cleared by m_20095_().
     */
    @Override
    public void m_6075_() {
        super.m_6075_();
        if (m_20094_() > 0) {
            m_20095_();
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Left empty, so calls to this method do nothing.
     */
    @Override
    public void m_5997_(double x, double y, double z) {
    }

    /**
     * Also left empty; the strength and direction passed in are ignored.
     */
    @Override
    public void m_147240_(double strength, double x, double z) {
    }

    @Override
    protected void m_6153_() {
        // Counts its own steps on f_20919_: a sound at step 1, a dust burst at step 22, and debris
        // on even steps. The debris height sinks from the full box height toward 0.5 over 44
        // steps, so an 8-high box gives 4 at step 22.
        this.f_20919_++;
        if (m_9236_() instanceof ServerLevel level) {
            if (this.f_20919_ == 1) {
                m_5496_(SoundEvents.f_144108_, 3.0f, 0.4f);
                m_5496_(SoundEvents.f_12651_, 2.0f, 0.5f);
            }
            if (this.f_20919_ == 22) {
                m_5496_(SoundEvents.f_11913_, 1.8f, 0.45f);
                dustBurst(level, m_20182_(), 4.0);
            }
            if (this.f_20919_ % 2 == 0) {
                double h = Math.max(0.5, m_20206_() * (1.0 - this.f_20919_ / 44.0));
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152496_.m_49966_()),
                        m_20185_(), m_20186_() + h, m_20189_(), 16, 1.6, h * 0.4, 1.6, 0.1);
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50079_.m_49966_()),
                        m_20185_(), m_20186_() + h, m_20189_(), 6, 1.4, h * 0.3, 1.4, 0.1);
                level.m_8767_(ParticleTypes.f_123777_, m_20185_(), m_20186_() + 0.5, m_20189_(), 2, 1.5, 0.2, 1.5, 0.01);
            }
        }
        // At step 44 or later, outside the client, it sends event 60 and removes the entity as
        // killed; the m_213877_ check prevents a second removal.
        if (this.f_20919_ >= 44 && !m_9236_().m_5776_() && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // A NaN seat yaw is saved as the current yaw, so after a reload the seat lock always has a
        // value. Provocation, the pending stand, lastMove and boltsCast are not written.
        tag.m_128350_("SeatYaw", Float.isNaN(seatYaw) ? m_146908_() : seatYaw);
        tag.m_128405_("LightningTimer", lightningTimer);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        seatYaw = tag.m_128457_("SeatYaw");
        lightningTimer = tag.m_128451_("LightningTimer");
        // A seated boss restarts its idle loop. Any other state is forced to standing with no
        // action, so a reload in the middle of a move or the lightning chain drops that move.
        if (getForm() == FORM_SEATED) {
            start(1, SonOfStonesActions.LENGTH[1]);
        } else {
            setForm(FORM_STANDING);
            setAction(0);
        }
    }

    /**
     * Returns no sound at all.
     */
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144110_;
    }

    protected SoundEvent m_5592_() {
        return SoundEvents.f_144108_;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_144112_, 1.6f, 0.45f);
        // The step sound always plays; the dust appears on a 1-in-2 roll.
        if (m_9236_() instanceof ServerLevel level && this.f_19796_.m_188503_(2) == 0) {
            level.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 1.2, 0.05, 1.2, 0.02);
        }
    }

    @Override
    public float m_6100_() {
        // Returns a value from 0.5 up to 0.6.
        return 0.5f + this.f_19796_.m_188501_() * 0.1f;
    }
}
