/*
 * Runs a chapter boss that picks weighted attacks from how far its target is, plays each attack as
 * a script keyed to the action tick t, and kneels instead of dying once its health falls to a
 * configured share of its maximum. chooseMove picks a move and startMove records it and hands it
 * to the base class. The base class then calls whileActing on each tick with the action and t, and
 * calls finishAction when the action ends. finishAction chains the staged moves (CHARGE_BACK to
 * CHARGE_RUN to CHARGE_SLASH, and FIVE_GATHER to FIVE_SLASH) and ends the other moves with a rest.
 * Blows taken build poise that can force a STAGGER. The yield state is saved to NBT, so a reloaded
 * boss kneels again and still credits the same player.
 */
package com.elneren.wukong.boss.paleaxestalwart;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PaleAxeStalwartEntity extends ChapterBossEntity {
    public static final float WIDTH = 1.6F;
    public static final float HEIGHT = 3.0F;

    /**
     * These action ids index LENGTH, which ACTION_COUNT sizes. Id 0 is not assigned because
     * startMove and canStagger treat action 0 as idle.
     */
    public static final int CHARGE_BACK = 1;
    public static final int CHARGE_RUN = 2;
    public static final int CHARGE_SLASH = 3;
    public static final int UPSWINGS = 4;
    public static final int DOUBLE_CHOP = 5;
    public static final int CHOP_TRIPLE = 6;
    public static final int KICK_TRIPLE = 7;
    public static final int FIVE_GATHER = 8;
    public static final int FIVE_SLASH = 9;
    public static final int TURN_SLASH = 10;
    public static final int LEAP_TWO = 11;
    public static final int LEAP_THREE = 12;
    public static final int STAGGER = 13;
    public static final int KNEEL = 14;
    public static final int STOMP_FLICK = 15;
    public static final int ACTION_COUNT = 16;

    /**
     * This array is filled by the static block below, and entry 0 stays 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    /**
     * Holds only the ids that chooseMove can start directly. The chained stages CHARGE_RUN,
     * CHARGE_SLASH and FIVE_SLASH, and the reactions STAGGER and KNEEL, are left out.
     */
    public static final int[] MOVES = {CHARGE_BACK, UPSWINGS, DOUBLE_CHOP, CHOP_TRIPLE, KICK_TRIPLE, FIVE_GATHER,
            TURN_SLASH, LEAP_TWO, LEAP_THREE, STOMP_FLICK};

    public static final int BACK_HOP = 9;
    public static final int SLASH_AT = 5;

    public static final int UP_FIRST = 14;
    public static final int UP_SECOND = 28;

    public static final int CHOP_FIRST = 18;
    public static final int CHOP_SECOND = 36;

    public static final int TRIPLE_CHOP = 12;
    public static final int TRIPLE_SWEEP = 24;
    public static final int TRIPLE_DIAGONAL = 38;

    public static final int KICK_SWING = 12;
    public static final int KICK_KICK = 22;
    public static final int KICK_HOP = 30;
    public static final int KICK_LAND = 40;
    public static final int KICK_BURST = 46;

    /**
     * These are the five hit ticks of FIVE_SLASH. They must stay ascending because fiveSlash takes
     * the first entry not below t as the next beat.
     */
    public static final int[] FIVE_BEATS = {6, 18, 30, 42, 56};

    public static final int TURN_HIT = 9;
    public static final int TURN_BUTT = 22;

    public static final int LEAP_OFF = 14;
    public static final int LEAP_LAND = 30;
    public static final int LEAP_SPIN = 40;
    public static final int LEAP_DRAG = 44;
    public static final int LEAP_SWEEP = 58;

    /**
     * On each of these kneel ticks the boss says message line i+1, so entry 0 gives line1 and
     * entry 3 gives line4.
     */
    public static final int[] KNEEL_LINES = {26, 64, 110, 150};

    public static final int SF_STOMP = 10;
    public static final int SF_FLICK = 22;
    public static final int SF_HOP = 27;
    public static final int SF_LAND = 39;

    static {
        LENGTH[CHARGE_BACK] = 16;
        LENGTH[CHARGE_RUN] = 18;
        LENGTH[CHARGE_SLASH] = 30;
        LENGTH[UPSWINGS] = 50;
        LENGTH[DOUBLE_CHOP] = 58;
        LENGTH[CHOP_TRIPLE] = 62;
        LENGTH[KICK_TRIPLE] = 80;
        LENGTH[FIVE_GATHER] = 22;
        LENGTH[FIVE_SLASH] = 76;
        LENGTH[TURN_SLASH] = 40;
        LENGTH[LEAP_TWO] = 74;
        LENGTH[LEAP_THREE] = 86;
        LENGTH[STAGGER] = 28;
        LENGTH[KNEEL] = 190;
        LENGTH[STOMP_FLICK] = 74;
    }

    private static final int PALE = 0xDCE2E6;
    private static final int DUST = 0xB8B0A4;

    /**
     * lastMove starts at -1 so that the first choice filters out nothing. movesSinceBreather
     * counts started moves until breather grants the long rest. poise sums the damage taken and is
     * drained by tickCooldowns.
     */
    private int lastMove = -1;
    private int movesSinceBreather;
    private float poise;

    /**
     * leapTo is the landing point of the next hop or leap and is worked out one or two ticks
     * before takeoff. runFrom is where the charge run began and is used for its 11-block cap.
     * turnFrom and turnTo are the yaws that turnSlash blends between.
     */
    private Vec3 leapTo = Vec3.f_82478_;
    private Vec3 runFrom = Vec3.f_82478_;
    private float turnFrom;
    private float turnTo;

    /**
     * yielded is set once, by beginKneel. After that, startMove, reactToBlow and any second yield
     * do nothing. kneelPending is set only when a yielded boss is loaded, and m_8107_ consumes it.
     */
    private boolean yielded;
    @Nullable
    private UUID yieldedTo;
    private boolean kneelPending;

    public PaleAxeStalwartEntity(EntityType<? extends PaleAxeStalwartEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        m_274367_(1.2F);
        this.f_21364_ = 150;
    }

    /**
     * These are base attribute values. configuredHealth and configuredDamage give the base class
     * separate configured values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 460.0D)
                .m_22268_(Attributes.f_22281_, 19.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 1.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected double configuredHealth() {
        return PaleAxeStalwartConfig.health();
    }

    @Override
    protected double configuredDamage() {
        return PaleAxeStalwartConfig.damage();
    }

    @Override
    protected double keepDistance() {
        return 3.0;
    }

    @Override
    protected double runSpeed() {
        return 1.35;
    }

    public boolean isKneeling() {
        return getAction() == KNEEL;
    }

    /**
     * Threshold is maximum health times the configured share. For example, a maximum of 460 with a
     * share of 0.25 gives 115.
     */
    public float yieldHealth() {
        return (float) (m_21233_() * PaleAxeStalwartConfig.yieldAt());
    }

    @Override
    protected boolean isUntouchableAction(int action) {
        return action == KNEEL;
    }

    /**
     * Poise drains 0.4 per call, so a full 60 takes 150 calls to empty.
     */
    @Override
    protected void tickCooldowns() {
        poise = Math.max(0.0F, poise - 0.4F);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        double gap = gapTo(target);
        List<int[]> options = new ArrayList<>();
        if (gap < 4.5 && angleTo(target) > 110.0) {
            add(options, TURN_SLASH, 5);
            add(options, UPSWINGS, 1);
        } else if (gap < 3.6) {
            add(options, UPSWINGS, 3);
            add(options, DOUBLE_CHOP, 3);
            add(options, CHOP_TRIPLE, 3);
            add(options, KICK_TRIPLE, 2);
            add(options, FIVE_GATHER, 2);
            add(options, CHARGE_BACK, 1);
            add(options, STOMP_FLICK, 2);
        } else if (gap < 8.0) {
            add(options, CHARGE_BACK, 3);
            add(options, LEAP_TWO, 3);
            // A weight of 0 adds an entry that removeIf drops below, so these two moves count only
            // at the nearer end of the band.
            add(options, FIVE_GATHER, gap < 5.0 ? 1 : 0);
            add(options, STOMP_FLICK, gap < 5.5 ? 1 : 0);
            // One call in three empties the mid-range list, so the method returns false and the
            // boss presses in instead of attacking.
            if (f_19796_.m_188503_(3) == 0) {
                options.clear();
            }
        } else if (gap < 18.0) {
            add(options, LEAP_THREE, 4);
            add(options, LEAP_TWO, 1);
            add(options, CHARGE_BACK, gap < 11.0 ? 1 : 0);
        }
        // This bars an immediate repeat. For example, if the last move was TURN_SLASH and the
        // target is still behind, only UPSWINGS is left.
        options.removeIf(option -> option[0] == lastMove || option[1] <= 0);
        int total = 0;
        for (int[] option : options) total += option[1];
        if (total == 0) return false;
        // This is a weighted pick. With UPSWINGS 3, DOUBLE_CHOP 3 and CHOP_TRIPLE 3 the total is
        // 9. A roll of 4 becomes 1 after the first entry and -2 after the second, so DOUBLE_CHOP
        // starts.
        int roll = f_19796_.m_188503_(total);
        for (int[] option : options) {
            roll -= option[1];
            if (roll < 0) return startMove(option[0]);
        }
        return false;
    }

    private static void add(List<int[]> options, int move, int weight) {
        options.add(new int[]{move, weight});
    }

    /**
     * Gives the flat angle in degrees, 0 to 180, between facing() and the direction to the target.
     * It gives 0 when the target is almost straight overhead. The clamp keeps acos defined when
     * rounding pushes the dot product just past ±1.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) return 0.0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1.0, 1.0)));
    }

    /**
     * Refuses while another action runs, after yielding, or off the server. TURN_SLASH stores its
     * start and end yaw so turnSlash can rotate over several ticks. Every other move faces the
     * target at once.
     */
    public boolean startMove(int move) {
        if (getAction() != 0 || yielded || !(m_9236_() instanceof ServerLevel)) {
            return false;
        }
        LivingEntity target = m_5448_();
        lastMove = move;
        movesSinceBreather++;
        if (move == TURN_SLASH) {
            turnFrom = m_146908_();
            Vec3 to = target == null ? facing().m_82548_()
                    : new Vec3(target.m_20185_() - m_20185_(), 0.0, target.m_20189_() - m_20189_());
            // atan2(z, x) times 180/π, minus 90, turns the direction into a yaw. A target exactly
            // overhead gives a half turn.
            turnTo = to.m_82556_() < 1.0E-4 ? turnFrom + 180.0F
                    : (float) (Mth.m_14136_(to.f_82481_, to.f_82479_) * 57.2957763671875) - 90.0F;
        } else {
            faceFoe(target);
        }
        start(move, LENGTH[move]);
        return true;
    }

    /**
     * Only raises moveCooldown and never shortens a cooldown that is already longer.
     */
    public void holdMoves(int ticks) {
        moveCooldown = Math.max(moveCooldown, ticks);
    }

    /**
     * After three moves the rest is 40 ticks and the count resets. Otherwise it is 16 plus a
     * random 0 to 12, so 16 to 28.
     */
    private void breather() {
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(40);
        } else {
            rest(16 + f_19796_.m_188503_(13));
        }
    }

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case CHARGE_BACK -> chargeBack(level, target, t);
            case CHARGE_RUN -> chargeRun(level, target, t);
            case CHARGE_SLASH -> {
                still();
                if (t == SLASH_AT) {
                    strike(4.3, 80.0, 1.15f, 0.5, 0.2);
                    Vec3 f = facing();
                    // This is the facing turned a quarter turn in the flat plane. It serves as the
                    // axis of the slash arc.
                    Vec3 right = new Vec3(-f.f_82481_, 0.0, f.f_82479_);
                    DivineLightEntity.arc(level, m_20182_().m_82549_(f.m_82490_(0.6)).m_82520_(0.0, 1.5, 0.0),
                            right.m_82520_(0.0, 0.25, 0.0).m_82541_(),
                            f.m_82490_(0.6).m_82520_(0.0, -1.0, 0.0),
                            Math.toRadians(165.0), 3.8, 0.65f, PALE, 9);
                    whoosh(0.55f);
                }
            }
            case UPSWINGS -> upswings(level, target, t);
            case DOUBLE_CHOP -> doubleChop(level, target, t);
            case CHOP_TRIPLE -> chopTriple(level, target, t);
            case KICK_TRIPLE -> kickTriple(level, target, t);
            case FIVE_GATHER -> {
                still();
                faceFoe(target);
                if (t == 2) grunt(0.6f);
                // Every fourth tick of the gather throws ground particles and a crack beside the
                // boss.
                if (t % 4 == 0) {
                    level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.2, m_20189_(), 6, 0.9, 0.05, 0.9, 0.02);
                    groundCrack(level, bodyPoint(-0.9, 0.0, -0.6), 0.5);
                }
            }
            case FIVE_SLASH -> fiveSlash(level, target, t);
            case TURN_SLASH -> turnSlash(level, target, t);
            case LEAP_TWO, LEAP_THREE -> leap(level, target, t, action == LEAP_THREE);
            case STAGGER -> {
                // A negative step pushes the boss backward for the first 6 ticks of the stagger.
                if (t < 6) stepForward(-0.18);
                else still();
            }
            case KNEEL -> kneel(level, t);
            case STOMP_FLICK -> stompFlick(level, target, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case CHARGE_BACK -> {
                aimDash(target);
                runFrom = m_20182_();
                start(CHARGE_RUN, LENGTH[CHARGE_RUN]);
                dust(level, m_20182_(), 1.2);
                m_5496_(SoundEvents.f_12361_, 1.6f, 0.6f);
            }
            case CHARGE_RUN -> {
                faceFoe(target);
                start(CHARGE_SLASH, LENGTH[CHARGE_SLASH]);
            }
            case FIVE_GATHER -> {
                faceFoe(target);
                start(FIVE_SLASH, LENGTH[FIVE_SLASH]);
            }
            // A stagger rests a fixed 12 ticks and leaves movesSinceBreather as it was.
            case STAGGER -> rest(12);
            case KNEEL -> defeated(level);
            // Every other action, including the last stages CHARGE_SLASH and FIVE_SLASH, ends
            // through breather.
            default -> breather();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && getAction() == CHARGE_RUN && m_9236_() instanceof ServerLevel level) {
            shoulder(level);
            LivingEntity target = m_5448_();
            // The run ends early on contact, on hitting a wall or after covering its full distance.
            if (stageTime > 2 && (target != null && gapTo(target) < 1.9
                    || f_19862_ && stageTime > 4
                    || m_20182_().m_82554_(runFrom) > 11.0)) {
                // Cutting the remaining count to 1 makes the base class finish the run, so
                // finishAction moves on to CHARGE_SLASH.
                actionTicks = 1;
            }
        }
    }

    /**
     * Hits foes in front of the running boss. The query box is grown by 2.6, then narrowed to an
     * edge gap of 2 and a dot product of at least 0.3, which is a cone of about 72.5 degrees
     * either side. struck.add returning false skips any victim already recorded, and a victim's
     * item use is interrupted when the hit lands.
     */
    private void shoulder(ServerLevel level) {
        Vec3 f = facing();
        for (LivingEntity victim : level.m_6443_(LivingEntity.class, m_20191_().m_82377_(2.6, 0.5, 2.6),
                this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0.0, to.f_82481_);
            double gap = flat.m_82553_() - (m_20205_() + victim.m_20205_()) * 0.5;
            if (gap > 2.0 || flat.m_82556_() < 1.0E-4 || f.m_82526_(flat.m_82541_()) < 0.3) continue;
            if (struck.add(victim.m_20148_())) {
                if (hurtFoe(victim, power(0.7f), flat, 0.9, 0.15)) {
                    if (victim.m_6117_()) victim.m_5810_();
                    victim.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 16, 3), this);
                }
                m_5496_(SoundEvents.f_12314_, 2.0f, 0.6f);
                m_5496_(SoundEvents.f_12357_, 1.4f, 0.8f);
                level.m_8767_(ParticleTypes.f_123759_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 8, 0.3, 0.4, 0.3, 0.05);
            }
        }
    }

    private void chargeBack(ServerLevel level, @Nullable LivingEntity target, int t) {
        // On the first tick the boss aims at a point 2.6 behind itself. openTowards checks the
        // path one block up, and the result is lowered back down, so the hop stops short of an
        // obstacle.
        if (t == 0) {
            Vec3 back = m_20182_().m_82546_(facing().m_82490_(2.6));
            Vec3 to = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), back.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
            beginArc(to, 0.9, BACK_HOP);
            grunt(0.75f);
        }
        if (t < BACK_HOP) {
            followArc(t);
            faceFoe(target);
        } else {
            if (t == BACK_HOP) {
                // Clearing the no-gravity flag on the landing tick lets the boss settle normally
                // after the arc.
                m_20242_(false);
                dust(level, m_20182_(), 1.0);
                m_5496_(SoundEvents.f_12361_, 1.5f, 0.7f);
            }
            still();
            faceFoe(target);
        }
    }

    private void chargeRun(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Re-aiming every third tick lets the dash curve toward a target that is moving. The
        // vertical speed is kept so the boss can still fall, and the motion is flagged as changed.
        if (target != null && t % 3 == 0) aimDash(target);
        faceTowards(m_20182_().m_82549_(dashDirection));
        m_20334_(dashDirection.f_82479_ * 0.55, m_20184_().f_82480_, dashDirection.f_82481_ * 0.55);
        f_19812_ = true;
        if (t % 3 == 0) {
            dust(level, m_20182_(), 0.6);
            m_5496_(SoundEvents.f_12361_, 1.4f, 0.75f);
        }
    }

    private void upswings(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The boss tracks the target except near each swing. It steps in on ticks 10 to 12 and 24
        // to 26, just before the swings at 14 and 28.
        if (t < UP_FIRST - 2 || t >= UP_FIRST + 3 && t < UP_SECOND - 3) faceFoe(target);
        if (t >= UP_FIRST - 4 && t < UP_FIRST - 1 || t >= UP_SECOND - 4 && t < UP_SECOND - 1) stepForward(0.14);
        else still();
        if (t == 4) grunt(0.7f);
        if (t == UP_FIRST) rising(level, true);
        else if (t == UP_SECOND) rising(level, false);
    }

    /**
     * The plane of the arc tilts up and toward the chosen side, and the arc starts low on that
     * side, so each of the two swings rises from the opposite side.
     */
    private void rising(ServerLevel level, boolean fromRight) {
        strike(4.1, 75.0, 0.95f, 0.45, 0.18);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        Vec3 right = left.m_82548_();
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        Vec3 normal = fromRight ? up.m_82549_(right).m_82541_() : up.m_82548_().m_82549_(right).m_82541_();
        Vec3 start = (fromRight ? right : left).m_82520_(0.0, -1.0, 0.0).m_82549_(f.m_82490_(0.3));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.5, 0.0), normal, start, Math.toRadians(160.0), 3.7, 0.55f, PALE, 8);
        whoosh(0.6f);
    }

    private void doubleChop(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Tracking stops from tick 15 to 21 and again from 32 onward, so each chop commits to its
        // aim.
        if (t < CHOP_FIRST - 3 || t >= CHOP_FIRST + 4 && t < CHOP_SECOND - 4) faceFoe(target);
        if (t == 4) grunt(0.65f);
        if (t == CHOP_FIRST) chop(level, 4.5, 30.0, 1.1f, 1.4);
        else if (t == CHOP_SECOND) chop(level, 4.5, 30.0, 1.2f, 1.8);
    }

    private void chopTriple(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < TRIPLE_CHOP - 2 || t >= TRIPLE_DIAGONAL - 8 && t < TRIPLE_DIAGONAL - 2) faceFoe(target);
        // The boss steps in on ticks 20 to 22 after the sweep setup, and on ticks 34 to 36 before
        // the diagonal.
        if (t >= TRIPLE_CHOP + 8 && t < TRIPLE_CHOP + 11 || t >= TRIPLE_DIAGONAL - 4 && t < TRIPLE_DIAGONAL - 1) stepForward(0.12);
        else still();
        if (t == 3) grunt(0.72f);
        if (t == TRIPLE_CHOP) {
            chop(level, 4.3, 30.0, 1.0f, 1.2);
        } else if (t == TRIPLE_SWEEP) {
            sweep(level, 4.4, 100.0, 0.9f, true);
        } else if (t == TRIPLE_DIAGONAL) {
            strike(4.3, 60.0, 1.0f, 0.6, 0.15);
            Vec3 f = facing();
            Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
            Vec3 normal = left.m_82520_(0.0, -1.0, 0.0).m_82541_();
            DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.7, 0.0), normal,
                    f.m_82490_(0.3).m_82549_(left).m_82520_(0.0, 0.9, 0.0), Math.toRadians(150.0), 3.9, 0.6f, PALE, 8);
            whoosh(0.55f);
            impact(level, groundAt(m_20182_().m_82549_(f.m_82490_(3.4)).m_82549_(left.m_82490_(-1.0))), 1.0);
        }
    }

    private void kickTriple(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The move runs as swing at 12, kick at 22, landing point fixed at 29, in the air from 30
        // to 39, landing chop at 40, and burst at 46. During the flight still() is skipped so the
        // arc's motion is not cancelled.
        if (t < KICK_SWING - 2 || t >= KICK_SWING + 3 && t < KICK_KICK - 1 || t >= KICK_HOP - 5 && t < KICK_HOP) faceFoe(target);
        if (t == 2) grunt(0.7f);
        if (t >= KICK_SWING + 5 && t < KICK_KICK - 1) stepForward(0.13);
        else if (!(t >= KICK_HOP && t < KICK_LAND)) still();

        if (t == KICK_SWING) {
            strike(4.0, 70.0, 0.9f, 0.5, 0.1);
            Vec3 f = facing();
            Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.8, 0.0),
                    new Vec3(0.0, 1.0, 0.0).m_82549_(left).m_82541_(),
                    f.m_82490_(0.2).m_82549_(left.m_82490_(-1.0)).m_82520_(0.0, 0.9, 0.0),
                    Math.toRadians(140.0), 3.6, 0.55f, PALE, 8);
            whoosh(0.6f);
        } else if (t == KICK_KICK) {
            strike(2.9, 50.0, 0.6f, 0.8, 0.12);
            Vec3 foot = bodyPoint(0.4, 0.8, 1.8);
            level.m_8767_(ParticleTypes.f_123759_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 6, 0.2, 0.2, 0.2, 0.04);
            m_5496_(SoundEvents.f_12314_, 2.0f, 0.55f);
            m_5496_(SoundEvents.f_12357_, 1.2f, 0.85f);
        } else if (t == KICK_HOP - 1) {
            Vec3 landing = target == null ? m_20182_().m_82549_(facing().m_82490_(2.6)) : landingNear(target, 1.5);
            Vec3 hop = landing.m_82546_(m_20182_());
            // The hop is capped at 3.2 blocks of flat distance. A target landing spot 5 blocks
            // away becomes a point 3.2 blocks along the same direction, at the boss's own height.
            if (hop.m_165924_() > 3.2) {
                landing = m_20182_().m_82549_(new Vec3(hop.f_82479_, 0.0, hop.f_82481_).m_82541_().m_82490_(3.2));
            }
            leapTo = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), landing.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
        } else if (t == KICK_HOP) {
            beginArc(leapTo, 2.2, KICK_LAND - KICK_HOP);
            dust(level, m_20182_(), 1.0);
            grunt(0.8f);
        }
        if (t >= KICK_HOP && t < KICK_LAND) followArc(t - KICK_HOP);
        if (t == KICK_LAND) {
            m_20242_(false);
            chop(level, 3.2, 40.0, 1.2f, 1.6);
        } else if (t == KICK_BURST) {
            Vec3 at = groundAt(bodyPoint(0.0, 0.0, 2.6));
            strikeAround(at, 3.2, 0.7f, 0.5, 0.2);
            DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), 3.4, DUST, 0.3f, 8);
            impact(level, at, 2.4);
            m_5496_(SoundEvents.f_11913_, 1.0f, 0.75f);
        }
    }

    private void fiveSlash(ServerLevel level, @Nullable LivingEntity target, int t) {
        int next = -1;
        // next is the index of the first beat at or after t. After the last beat it stays -1, and
        // the boss stands still.
        for (int i = 0; i < FIVE_BEATS.length; i++) if (t <= FIVE_BEATS[i]) { next = i; break; }
        // The boss steps in on the four ticks from beat minus 5 to beat minus 2. For example, it
        // steps on ticks 13 to 16 before the beat at 18.
        if (next >= 0 && t >= FIVE_BEATS[next] - 5 && t < FIVE_BEATS[next] - 1) {
            faceFoe(target);
            stepForward(0.13);
        } else {
            still();
        }
        for (int i = 0; i < FIVE_BEATS.length; i++) {
            if (t != FIVE_BEATS[i]) continue;
            // The last beat is the heavy chop. Beats 0 and 2 are full sweeps, because a half-angle
            // of 180 makes sweep hit all around, and only beat 0 starts from the right. Beats 1
            // and 3 are chops.
            if (i == FIVE_BEATS.length - 1) {
                chop(level, 4.5, 35.0, 1.2f, 2.0);
                m_5496_(SoundEvents.f_11913_, 0.9f, 0.7f);
            } else if (i % 2 == 0) {
                sweep(level, 4.2, 180.0, 0.8f, i == 0);
            } else {
                chop(level, 4.3, 30.0, 0.8f, 1.2);
            }
        }
    }

    private void turnSlash(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t >= 3 && t <= 11) {
            // Smoothstep turn from the starting yaw towards the target.
            float f = (t - 3) / 8.0F;
            f = f * f * (3.0F - 2.0F * f);
            float yaw = turnFrom + Mth.m_14177_(turnTo - turnFrom) * f;
            m_146922_(yaw);
            f_20883_ = yaw;
            f_20885_ = yaw;
        }
        if (t == 2) grunt(0.75f);
        if (t == TURN_HIT) {
            // The hit lands all around the boss. The arc starts 150 degrees from the new facing
            // and spans 220 degrees to match.
            strikeAround(m_20182_(), 4.2, 1.0f, 0.6, 0.1);
            DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.6, 0.0), new Vec3(0.0, 1.0, 0.0),
                    facing().m_82524_((float) Math.toRadians(150.0)), Math.toRadians(220.0), 3.8, 0.6f, PALE, 9);
            whoosh(0.5f);
        }
        if (t > 12 && t < TURN_BUTT - 2) faceFoe(target);
        if (t == TURN_BUTT) {
            strike(2.6, 45.0, 0.6f, 0.8, 0.1);
            Vec3 butt = bodyPoint(-0.4, 1.4, 1.6);
            level.m_8767_(ParticleTypes.f_123759_, butt.f_82479_, butt.f_82480_, butt.f_82481_, 5, 0.15, 0.15, 0.15, 0.03);
            m_5496_(SoundEvents.f_12314_, 2.0f, 0.6f);
        }
    }

    private void stompFlick(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The move runs as stomp at 10, flick at 22, landing point fixed at 26, in the air from 27
        // to 38, and landing chop at 39. Tracking pauses near each beat.
        if (t < SF_STOMP - 2 || t >= SF_FLICK - 8 && t < SF_FLICK - 3 || t >= SF_HOP - 3 && t < SF_HOP - 1) faceFoe(target);
        if (t == 2) grunt(0.7f);
        if (t == SF_STOMP) {
            Vec3 hoof = groundAt(bodyPoint(0.5, 0.0, 0.9));
            strikeAround(hoof, 2.5, 0.5f, 0.6, 0.2);
            impact(level, hoof, 1.8);
            DivineLightEntity.burst(level, hoof.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0), 2.6, DUST, 0.3f, 8);
            m_5496_(SoundEvents.f_12037_, 2.0f, 0.6f);
            m_5496_(SoundEvents.f_12361_, 2.0f, 0.5f);
        }
        if (t >= SF_FLICK - 3 && t < SF_FLICK) stepForward(0.12);
        else if (!(t >= SF_HOP && t < SF_LAND)) still();

        if (t == SF_FLICK) {
            strike(4.0, 60.0, 0.8f, 0.3, 0.45);
            Vec3 f = facing();
            Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
            DivineLightEntity.arc(level, m_20182_().m_82549_(f.m_82490_(0.6)).m_82520_(0.0, 1.3, 0.0), left.m_82548_(),
                    f.m_82490_(0.5).m_82520_(0.0, -1.0, 0.0), Math.toRadians(140.0), 3.2, 0.55f, PALE, 8);
            groundCrack(level, groundAt(bodyPoint(0.0, 0.0, 2.4)), 0.8);
            whoosh(0.65f);
        } else if (t == SF_HOP - 1) {
            Vec3 landing = target == null ? m_20182_().m_82549_(facing().m_82490_(2.5)) : landingNear(target, 1.6);
            Vec3 hop = landing.m_82546_(m_20182_());
            // As in kickTriple, the hop is capped, here at 3 blocks of flat distance.
            if (hop.m_165924_() > 3.0) {
                landing = m_20182_().m_82549_(new Vec3(hop.f_82479_, 0.0, hop.f_82481_).m_82541_().m_82490_(3.0));
            }
            leapTo = openTowards(m_20182_().m_82520_(0.0, 1.0, 0.0), landing.m_82520_(0.0, 1.0, 0.0)).m_82492_(0.0, 1.0, 0.0);
        } else if (t == SF_HOP) {
            beginArc(leapTo, 2.0, SF_LAND - SF_HOP);
            dust(level, m_20182_(), 1.0);
            grunt(0.8f);
        }
        if (t >= SF_HOP && t < SF_LAND) followArc(t - SF_HOP);
        if (t == SF_LAND) {
            m_20242_(false);
            chop(level, 4.2, 40.0, 1.1f, 1.6);
        }
    }

    private void leap(ServerLevel level, @Nullable LivingEntity target, int t, boolean three) {
        // The leap has three phases. The boss winds up until tick 13 and fixes its landing at tick
        // 12, capped at 16 blocks. It flies from tick 14 to 29. From tick 30 it is on the ground,
        // where LEAP_TWO adds a spin and LEAP_THREE adds a drag, a flick and a sweep.
        if (t < LEAP_OFF) {
            still();
            if (t < LEAP_OFF - 4) faceFoe(target);
            if (t == 3) grunt(0.6f);
            if (t % 3 == 0) level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.1, m_20189_(), 3, 0.6, 0.05, 0.6, 0.01);
            if (t == LEAP_OFF - 2) {
                Vec3 landing = target == null ? m_20182_().m_82549_(facing().m_82490_(6.0)) : landingNear(target, 1.8);
                Vec3 flight = landing.m_82546_(m_20182_());
                if (flight.m_165924_() > 16.0) {
                    landing = m_20182_().m_82549_(new Vec3(flight.f_82479_, 0.0, flight.f_82481_).m_82541_().m_82490_(16.0));
                }
                leapTo = openTowards(m_20182_().m_82520_(0.0, 1.5, 0.0), landing.m_82520_(0.0, 1.5, 0.0)).m_82492_(0.0, 1.5, 0.0);
            }
            return;
        }

        if (t == LEAP_OFF) {
            beginArc(leapTo, 4.5, LEAP_LAND - LEAP_OFF);
            dust(level, m_20182_(), 1.6);
            m_5496_(SoundEvents.f_12361_, 2.0f, 0.6f);
            grunt(0.85f);
        }
        if (t < LEAP_LAND) {
            followArc(t - LEAP_OFF);
            if (t % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123796_, m_20185_(), m_20186_() + 0.6, m_20189_(), 2, 0.4, 0.3, 0.4, 0.01);
            }
            return;
        }

        still();
        if (t == LEAP_LAND) {
            m_20242_(false);
            Vec3 at = groundAt(bodyPoint(0.0, 0.0, 2.0));
            strikeAround(at, 3.4, 1.3f, 0.55, 0.22);
            impact(level, at, 3.0);
            DivineLightEntity.burst(level, at.m_82520_(0.0, 0.2, 0.0), new Vec3(0.0, 1.0, 0.0), 4.0, PALE, 0.3f, 9);
            m_5496_(SoundEvents.f_11913_, 1.5f, 0.6f);
            m_5496_(SoundEvents.f_11668_, 1.0f, 0.5f);
        }

        if (!three) {
            if (t == LEAP_SPIN) {
                strikeAround(m_20182_(), 4.0, 0.9f, 0.6, 0.15);
                DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.4, 0.0), new Vec3(0.0, 1.0, 0.0),
                        facing(), Math.PI * 2.0, 3.6, 0.55f, PALE, 9);
                whoosh(0.5f);
            }
        } else {
            // The axe is dragged along the ground before the upward flick.
            if (t > LEAP_SWEEP - 25 && t < LEAP_DRAG) {
                if (t < LEAP_DRAG - 4) faceFoe(target);
                stepForward(0.1);
                Vec3 blade = groundAt(bodyPoint(0.9, 0.0, 2.2));
                level.m_8767_(ParticleTypes.f_123797_, blade.f_82479_, blade.f_82480_ + 0.15, blade.f_82481_, 3, 0.15, 0.05, 0.15, 0.15);
                groundCrack(level, blade, 0.4);
                if (t % 3 == 0) m_5496_(SoundEvents.f_11998_, 0.8f, 0.6f);
            }
            if (t == LEAP_DRAG) {
                strike(4.2, 55.0, 0.9f, 0.35, 0.35);
                Vec3 f = facing();
                Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
                DivineLightEntity.arc(level, m_20182_().m_82549_(f.m_82490_(0.8)).m_82520_(0.0, 1.3, 0.0), left.m_82490_(-1.0),
                        f.m_82490_(0.5).m_82520_(0.0, -1.0, 0.0), Math.toRadians(150.0), 3.2, 0.6f, PALE, 9);
                impact(level, groundAt(bodyPoint(0.6, 0.0, 2.8)), 1.2);
                whoosh(0.6f);
            }
            // The boss re-aims on ticks 49 to 54 before the sweep at 58.
            if (t > LEAP_SWEEP - 10 && t < LEAP_SWEEP - 3) faceFoe(target);
            if (t == LEAP_SWEEP) sweep(level, 4.4, 100.0, 0.9f, false);
        }
    }

    /**
     * Starts KNEEL through start, not startMove, so the yielded flag set here cannot block it.
     * yieldedTo changes only when the yielding entity is a player. Navigation is stopped and the
     * boss bar hidden.
     */
    private void beginKneel(@Nullable Entity by) {
        yielded = true;
        kneelPending = false;
        if (by instanceof Player player) yieldedTo = player.m_20148_();
        m_20242_(false);
        m_21573_().m_26573_();
        if (by != null) faceTowards(by.m_20182_());
        bossEvent.m_8321_(false);
        start(KNEEL, LENGTH[KNEEL]);
    }

    private void kneel(ServerLevel level, int t) {
        still();
        // Horizontal motion is zeroed and upward motion dropped, so the boss can only fall in
        // place while kneeling.
        m_20334_(0.0, Math.min(0.0, m_20184_().f_82480_), 0.0);
        if (t == 6) {
            impact(level, groundAt(bodyPoint(0.9, 0.0, 0.9)), 0.8);
            m_5496_(SoundEvents.f_12362_, 1.4f, 0.7f);
        }
        for (int i = 0; i < KNEEL_LINES.length; i++) {
            if (t == KNEEL_LINES[i]) say("message.wukong.pale_axe_stalwart.line" + (i + 1));
        }
        // The bar is hidden again every 10 ticks, so it stays hidden even if the base class shows
        // it.
        if (t % 10 == 0) bossEvent.m_8321_(false);
    }

    /**
     * Runs when the kneel ends. If the yielding player is in this level, the kill is credited to
     * them with a player attack source. Otherwise a generic source is used. Health is set to zero
     * before the death call.
     */
    private void defeated(ServerLevel level) {
        Player player = yieldedTo == null ? null : level.m_46003_(yieldedTo);
        DamageSource source;
        if (player != null) {
            m_6598_(player);
            source = m_269291_().m_269075_(player);
        } else {
            source = m_269291_().m_269264_();
        }
        m_21153_(0.0F);
        m_6667_(source);
    }

    @Override
    protected void m_6475_(DamageSource source, float amount) {
        super.m_6475_(source, amount);
        if (!m_9236_().f_46443_ && !yielded && !source.m_269533_(DamageTypeTags.f_268738_)
                && m_21223_() <= yieldHealth()) {
            m_21153_(Math.max(1.0F, yieldHealth()));
            beginKneel(source.m_7639_());
        }
    }

    /**
     * Lets other code trigger the yield directly, with the same health floor as a damaging blow.
     */
    public void yieldNow(@Nullable Entity by) {
        if (!yielded && m_9236_() instanceof ServerLevel) {
            m_21153_(Math.max(1.0F, yieldHealth()));
            beginKneel(by);
        }
    }

    /**
     * Multiplies the attack damage attribute by the given strength. With the base value of 19,
     * shoulder's 0.7 gives 13.3.
     */
    private float power(float strength) {
        return (float) m_21133_(Attributes.f_22281_) * strength;
    }

    /**
     * A narrow strike with fixed push and lift. It draws an arc in the side plane and makes an
     * impact reach minus 0.8 ahead, so a reach of 4.5 hits the ground 3.7 ahead.
     */
    private void chop(ServerLevel level, double reach, double halfAngle, float strength, double size) {
        strike(reach, halfAngle, strength, 0.5, 0.15);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        Vec3 center = m_20182_().m_82520_(0.0, 2.4, 0.0).m_82549_(left.m_82490_(-0.3));
        DivineLightEntity.arc(level, center, left, new Vec3(0.0, 1.0, 0.0).m_82549_(f.m_82490_(-0.3)),
                Math.toRadians(150.0), reach * 0.8, 0.6f, PALE, 8);
        impact(level, groundAt(m_20182_().m_82549_(f.m_82490_(reach - 0.8))), size);
        m_5496_(SoundEvents.f_12599_, 1.6f, 0.5f);
        m_5496_(SoundEvents.f_12357_, 1.2f, 0.75f);
    }

    private void sweep(ServerLevel level, double reach, double halfAngle, float strength, boolean fromRight) {
        // A half-angle of 180 or more hits all around instead of a cone.
        if (halfAngle >= 180.0) strikeAround(m_20182_(), reach, strength, 0.6, 0.1);
        else strike(reach, halfAngle, strength, 0.6, 0.1);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        // The drawn half-angle is capped at 170 degrees, so a full sweep draws a 340-degree arc
        // that starts h to the chosen side. The sign of the normal sets the direction of the
        // sweep.
        double h = Math.toRadians(Math.min(halfAngle, 170.0));
        Vec3 start = f.m_82490_(Math.cos(h)).m_82549_((fromRight ? left.m_82548_() : left).m_82490_(Math.sin(h)));
        DivineLightEntity.arc(level, m_20182_().m_82520_(0.0, 1.5, 0.0),
                new Vec3(0.0, fromRight ? 1.0 : -1.0, 0.0), start,
                2.0 * h, reach * 0.85, 0.6f, PALE, 8);
        whoosh(0.55f);
    }

    /**
     * Adds a crack at 1.1 times the size. It then throws block particles from the block half a
     * unit below the point, 10 times the size after truncation, so a size of 1.6 gives 16. Air
     * gives no block particles.
     */
    private void impact(ServerLevel level, Vec3 at, double size) {
        dust(level, at, size);
        groundCrack(level, at, size * 1.1);
        BlockState ground = level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_ - 0.5, at.f_82481_));
        if (!ground.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground),
                    at.f_82479_, at.f_82480_ + 0.3, at.f_82481_, (int) (10 * size), size * 0.3, 0.3, size * 0.3, 0.25);
        }
    }

    private void dust(ServerLevel level, Vec3 at, double size) {
        dustBurst(level, at, size);
    }

    private void whoosh(float pitch) {
        m_5496_(SoundEvents.f_12317_, 2.0f, pitch);
        m_5496_(SoundEvents.f_12357_, 1.0f, 0.85f);
    }

    private void grunt(float pitch) {
        m_5496_(SoundEvents.f_12356_, 1.5f, pitch);
    }

    private double gapTo(LivingEntity target) {
        // Centre distance minus half of both widths. At a distance of 4, with widths of 1.6 and
        // 0.6, the gap is 4 - 1.1 = 2.9.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    /**
     * Searches the column at the point's x and z, from 2 blocks above the boss's feet down to 3
     * below. It returns the first cell that is empty above a block with collision. If none is
     * found it falls back to the boss's own height.
     */
    private Vec3 groundAt(Vec3 at) {
        BlockPos base = BlockPos.m_274561_(at.f_82479_, m_20186_() + 0.01, at.f_82481_);
        for (int dy = 2; dy >= -3; dy--) {
            BlockPos feet = base.m_6630_(dy);
            if (!m_9236_().m_8055_(feet.m_7495_()).m_60812_(m_9236_(), feet.m_7495_()).m_83281_()
                    && m_9236_().m_8055_(feet).m_60812_(m_9236_(), feet).m_83281_()) {
                return new Vec3(at.f_82479_, feet.m_123342_(), at.f_82481_);
            }
        }
        return new Vec3(at.f_82479_, m_20186_(), at.f_82481_);
    }

    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Lets consecutive hits of a combo land through the victim's own invulnerability window.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage carrying this tag is raised by a quarter before the base handling, so 8 becomes
        // 10.
        if (source.m_269533_(DamageTypeTags.f_268745_)) amount *= 1.25F;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        if (yielded) return;
        poise += amount;
        if (amount >= PaleAxeStalwartConfig.staggerBlow() || poise >= 60.0F) {
            if (canStagger(getAction())) {
                poise = 0.0F;
                m_20242_(false);
                m_5496_(SoundEvents.f_12360_, 2.0f, 0.6f);
                start(STAGGER, LENGTH[STAGGER]);
            }
        }
    }

    /**
     * Only the idle state and these actions can be interrupted. Charge runs, leaps, kicks, five
     * slashes, stomp flicks, staggers and the kneel carry through.
     */
    private static boolean canStagger(int action) {
        return switch (action) {
            case 0, CHARGE_SLASH, UPSWINGS, DOUBLE_CHOP, CHOP_TRIPLE, FIVE_GATHER, TURN_SLASH -> true;
            default -> false;
        };
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Yielded", yielded);
        if (yieldedTo != null) tag.m_128362_("YieldedTo", yieldedTo);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128471_("Yielded")) kneelPending = true;
        if (tag.m_128403_("YieldedTo")) yieldedTo = tag.m_128342_("YieldedTo");
    }

    @Override
    public void m_8107_() {
        // A boss loaded after yielding resumes kneeling, keeping the saved player.
        if (kneelPending && !m_9236_().f_46443_) {
            UUID to = yieldedTo;
            beginKneel(null);
            yieldedTo = to;
        }
        super.m_8107_();
    }

    @Override
    public boolean m_6094_() {
        return !isKneeling() && super.m_6094_();
    }

    @Override
    protected void m_7324_(Entity entity) {
        if (!(entity instanceof Player)) super.m_7324_(entity);
    }

    public boolean m_6063_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        if (isKneeling()) return null;
        return SoundEvents.f_12356_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12360_;
    }

    @Override
    protected SoundEvent m_5592_() {
        if (yielded || isKneeling()) return null;
        return SoundEvents.f_12359_;
    }

    @Override
    public float m_6100_() {
        // Sound pitch varies randomly between 0.68 and 0.76.
        return 0.68F + f_19796_.m_188501_() * 0.08F;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_12361_, 0.9f, 0.85f);
    }

    @Nullable
    public ServerPlayer yieldedToPlayer() {
        return yieldedTo != null && m_9236_() instanceof ServerLevel level
                && level.m_46003_(yieldedTo) instanceof ServerPlayer player ? player : null;
    }
}
