/*
 * Runs a fire boss as a chain of timed actions, each a small integer id with a fixed length in
 * ticks. chooseMove weighs moves by the surface gap to the target and hands the pick to startMove,
 * which calls start with an action and its length. whileActing then runs the current action tick
 * by tick. finishAction either chains the next action (crouch to air to landing, swallow to
 * spit-out, the combo's right swipe to left swipe to slam) or ends with breather. The static
 * tongue, heat, mouthFire and fireColumn functions turn an action and tick into animation values,
 * and whip and grab reuse tongue to place their hit tests so the drawn tongue and its hitbox
 * match. A swallowed victim, where it was caught and the synced catch distance are shared by grab,
 * swallow, spitOut and release, while blows are scaled by facing and fill poise toward a stagger.
 */
package com.elneren.wukong.boss.bawlanglang;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Baw Lang Lang, a fire beast: a leap, a whipping and grabbing tongue that can
 * swallow a foe and spit it out burning, swipes, spat fireballs, a slam with
 * ground cracks and an eruption. Past half health his fire scorches the ground.
 */
public class BawLangLangEntity extends ChapterBossEntity {

    // === BEATS ==============================================================

    public static final int LEAP_CROUCH = 1, LEAP_AIR = 2, LEAP_LAND = 3,
            WHIP = 4, ERUPT = 5, SPIT = 6, SLAM = 7, STAGGER = 8,
            GRAB = 9, SWALLOW = 10, SPIT_OUT = 11,
            SWIPE_RIGHT = 12, SWIPE_LEFT = 13, ACTION_COUNT = 14;
    /**
     * A move id rather than an action id: startMove turns it into a SWIPE_RIGHT with the combo
     * flag set. Its value lies outside 1..13, so it can't be mistaken for an action.
     */
    public static final int SWIPE_COMBO = 64;

    // Length of each action, in ticks.
    public static final int LEAP_CROUCH_TICKS = 14, LEAP_AIR_TICKS = 18,
            LEAP_LAND_TICKS = 26, WHIP_TICKS = 62, ERUPT_TICKS = 72,
            SPIT_TICKS = 56, SLAM_TICKS = 60, STAGGER_TICKS = 22,
            GRAB_TICKS = 38, SWALLOW_TICKS = 50, SPIT_OUT_TICKS = 26,
            SWIPE_TICKS = 24, COMBO_SWIPE_TICKS = 16;

    // Whip: out, three sweeps, snap back.
    /** Tick the tongue starts to come out. */
    public static final int WHIP_OUT = 16;
    /**
     * Each pair is {start tick, end tick} of a sweep. Even-indexed sweeps swing the tongue from
     * +85° to -85° and odd ones swing it back. Example: age 35 falls in sweep 1 (30..40), so side
     * is -85, f = smooth(0.5) = 0.5, and the yaw is -85 - 2·(-85)·0.5 = 0, dead ahead.
     */
    public static final int[][] SWEEPS = {{18, 26}, {30, 40}, {44, 53}};
    /** Tick the tongue is fully back. */
    public static final int WHIP_IN = 58;
    /** Reach of the tongue, in metres. */
    public static final double WHIP_REACH = 7.5;

    // Grab, swallow, chew and spit out.
    /** Grab tongue timings, in ticks. */
    public static final int GRAB_SHOOT = 12, GRAB_OUT = 16, GRAB_HOLD = 19,
            GRAB_BACK = 25;
    /**
     * Used as the full grab tongue length in grabTongue, longer than the whip's 7.5.
     */
    public static final double GRAB_REACH = 8.0;
    /**
     * Ticks over which swallow drags the victim from caughtFrom to the mouth, and over which
     * tongueNow shrinks the synced tongue to nothing.
     */
    public static final int PULL_TICKS = 5;
    /** Ticks of the swallow at which he chews. */
    public static final int[] CHEWS = {16, 28, 40};
    /** Tick of the spit-out at which the victim is let go. */
    public static final int SPIT_OUT_AT = 7, SPIT_BURN_SECONDS = 5;
    /**
     * SPIT_SPEED scales the horizontal facing vector and SPIT_LIFT is the upward velocity set
     * directly in release.
     */
    public static final double SPIT_SPEED = 0.66, SPIT_LIFT = 0.4;

    // Swipes hit within 150° in front; the combo follows with the other paw and a slam.
    public static final int SWIPE_AT = 10;
    /**
     * The reach is compared with the flat distance less half the victim's width. A 75° half angle
     * gives the 150° wedge.
     */
    public static final double SWIPE_REACH = 4.6, SWIPE_HALF_ANGLE = 75.0;

    // Eruption: fire is drawn in, then a blast around him and a shower of fireballs.
    public static final int ERUPT_AT = 24, BALLS_FROM = 26, BALLS = 12;
    /** Radius of the eruption's blast. */
    public static final double BLAST_RADIUS = 4.5;

    // Ticks of the spit action at which a fireball is spat.
    public static final int[] SPITS = {14, 26, 38};
    /** Slam: tick of the hop and tick of the landing. */
    public static final int SLAM_HOP = 6;
    /**
     * SLAM_AT is the landing tick, so the hop's arc lasts SLAM_AT - SLAM_HOP = 10 ticks.
     */
    public static final int SLAM_AT = 16, CRACK_DELAY = 16;
    /**
     * The cracks fan out 20° apart around his yaw; with 5 the offsets are -40, -20, 0, 20 and 40.
     */
    public static final int CRACKS = 5;
    /**
     * The middle crack gets the full length and each step outward loses 0.6, giving lengths of
     * 6.8, 7.4, 8.0, 7.4 and 6.8.
     */
    public static final double CRACK_LENGTH = 8.0;

    /** Within this gap he stops walking and only turns toward the target. */
    public static final double SITS_WITHIN = 16.0;
    /** Ticks before he may erupt again. */
    public static final int ERUPT_COOLDOWN = 260;

    public static final float WIDTH = 2.8F, HEIGHT = 3.0F;

    /**
     * Offsets passed to bodyPoint for the mouth. MOUTH_FORWARD also places the paws in swipe and
     * smash.
     */
    public static final double MOUTH_UP = 2.7, MOUTH_FORWARD = 2.4;

    // === STATE ==============================================================

    public static final int[] MOVES = {LEAP_CROUCH, WHIP, ERUPT, SPIT, SLAM,
            GRAB, SWIPE_RIGHT, SWIPE_LEFT, SWIPE_COMBO};

    /**
     * Id of the last move started, with -1 meaning none yet. chooseMove drops it from the menu so
     * the same move never comes twice in a row. After a combo it holds SWIPE_COMBO, so single
     * swipes stay allowed.
     */
    private int lastMove = -1;
    /**
     * Counts moves since the last long rest; breather resets it once it reaches 3.
     */
    private int movesSinceBreather;
    /** Damage taken toward a stagger; drains over time. */
    private float poise;
    /**
     * Counts down once per tick in tickCooldowns. While it is above zero, chooseMove gives ERUPT a
     * weight of 0.
     */
    private int eruptCooldown;
    /**
     * Set by chooseMove and by startMove, so a move started from elsewhere also counts as the
     * opener. It is saved in NBT, so a reload doesn't replay the leap.
     */
    private boolean openingDone;
    /** Whether the current swipe is part of the swipe combo. */
    private boolean combo;
    /** Foes already hit by the current set of slam cracks. */
    private Set<UUID> crackStruck = new HashSet<>();

    // The victim held in his mouth; its distance when caught is synced for the tongue.
    @Nullable
    private LivingEntity swallowed;
    /** Where the victim was when the tongue caught it. */
    private Vec3 caughtFrom = Vec3.f_82478_;

    /**
     * Distance from the mouth to the victim at the moment of the catch, or 0 when nothing is held.
     * It is written on the server in gulp and release and read on the client in tongueNow.
     */
    private static final EntityDataAccessor<Float> DATA_CAUGHT_AT =
            SynchedEntityData.m_135353_(BawLangLangEntity.class, EntityDataSerializers.f_135029_);

    public BawLangLangEntity(EntityType<? extends BawLangLangEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.m_274367_(1.2F);
        this.f_21364_ = 150;
    }

    /**
     * Starts from Monster's defaults and overrides eight attributes. The f_22281_ value set here
     * is what fireHit, whip, swipe and burnHit multiply to get their damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 440.0D)
                .m_22268_(Attributes.f_22281_, 19.0D)
                .m_22268_(Attributes.f_22284_, 8.0D)
                .m_22268_(Attributes.f_22285_, 2.0D)
                .m_22268_(Attributes.f_22278_, 0.9D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22279_, 0.24D)
                .m_22268_(Attributes.f_22282_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the catch distance with 0, the value tongueNow treats as "nothing caught".
        this.f_19804_.m_135372_(DATA_CAUGHT_AT, 0.0F);
    }

    // === CONFIG-BACKED STATS ================================================

    @Override protected double configuredHealth() { return BawLangLangConfig.health(); }
    @Override protected double configuredDamage() { return BawLangLangConfig.damage(); }
    @Override protected double walkSpeed() { return 0.6; }
    @Override protected double runSpeed() { return 0.75; }

    /**
     * Whether his fire leaves burning patches on the ground, from the
     * half-health phase on.
     */
    public boolean burnsTheGround() {
        // Reads only the lowest bit of the inherited phasesDone value.
        return (phasesDone & 1) != 0;
    }

    // === ANIMATION CONTRACT =================================================

    /**
     * Tongue as [yawDegrees, pitchDegrees, lengthMetres] for the given tick,
     * or null while it's retracted.
     */
    @Nullable
    public static float[] tongue(int action, float age) {
        // The grab has its own straight-out shape and ignores the whip timings.
        if (action == GRAB) return grabTongue(age);
        // Both bounds are inclusive, so the whip tongue exists from tick 16 through tick 58.
        if (action != WHIP || age < WHIP_OUT || age > WHIP_IN) return null;
        float pitch = -20F;
        float reach = (float) WHIP_REACH;
        int first = SWEEPS[0][0];
        // Flick out before the first sweep. Example: age 17 gives smooth((17 - 16) / 2) =
        // smooth(0.5) = 0.5, so the length is 3.75 at a yaw of 85°.
        if (age < first) {
            // Flick out before the first real sweep.
            return new float[]{85F, pitch, (float) (reach * smooth((age - WHIP_OUT) / (first - WHIP_OUT)))};
        }
        float from = 85F;
        // Finds the first sweep whose end lies after age. Between two sweeps, the next sweep's
        // branch holds the tongue at its own starting side, which is where the previous sweep
        // ended. Example: age 28 is past sweep 0's end (26) and before sweep 1's start (30), so
        // the tongue holds at -85°. An age exactly equal to an end tick already counts as the next
        // sweep's hold.
        for (int i = 0; i < SWEEPS.length; i++) {
            int start = SWEEPS[i][0], end = SWEEPS[i][1];
            float side = i % 2 == 0 ? from : -from;
            if (age < end) {
                if (age < start) return new float[]{side, pitch, reach}; // holding between sweeps
                float f = smooth((age - start) / (float) (end - start));
                // The yaw runs from side to -side as f goes from 0 to 1, since side - 2·side·f =
                // side·(1 - 2f).
                return new float[]{side - 2 * side * f, pitch, reach};
            }
        }
        // With three sweeps (an odd count) this gives -85°, the side where sweep 2 ended, so the
        // retract starts where the last sweep stopped.
        float side = SWEEPS.length % 2 == 0 ? from : -from;
        // Retracts from tick 53 to 58: the yaw returns to 0, the pitch rises by 10 and the length
        // shrinks to 0. Example: age 55.5 gives back = smooth(0.5) = 0.5, so the result is yaw
        // -42.5, pitch -15 and length 3.75.
        float back = smooth((age - SWEEPS[SWEEPS.length - 1][1]) / (float) (WHIP_IN - SWEEPS[SWEEPS.length - 1][1]));
        return new float[]{side * (1 - back), pitch + 10 * back, reach * (1 - back)};
    }

    /** The grab: shoots straight out, holds, then retracts from GRAB_HOLD to GRAB_BACK. */
    @Nullable
    private static float[] grabTongue(float age) {
        float pitch = -16F;
        float reach = (float) GRAB_REACH;
        // Returns null outside ticks 12..25, so the grab tongue is drawn only in that window.
        if (age < GRAB_SHOOT || age > GRAB_BACK) return null;
        if (age < GRAB_OUT) {
            // Shoots out over ticks 12 to 16; age is a float, so the division keeps its fraction.
            return new float[]{0F, pitch, reach * smooth((age - GRAB_SHOOT) / (GRAB_OUT - GRAB_SHOOT))};
        }
        if (age < GRAB_HOLD) return new float[]{0F, pitch, reach};
        // Holds at full length from tick 16 to 19, then shrinks to nothing by tick 25.
        float back = smooth((age - GRAB_HOLD) / (float) (GRAB_BACK - GRAB_HOLD));
        // It comes back raised.
        return new float[]{0F, pitch + 6 * ramp(age, GRAB_HOLD, GRAB_BACK), reach * (1 - back)};
    }

    /**
     * {@link #tongue}, except during the swallow, where the tongue draws in
     * from the synced catch distance over the first ticks.
     */
    @Nullable
    public float[] tongueNow(int action, float age) {
        // During the swallow the tongue comes from the synced distance, not from tongue(), because
        // the victim's distance differs from catch to catch.
        if (action == SWALLOW) {
            float caught = this.f_19804_.m_135370_(DATA_CAUGHT_AT);
            // A distance of 0 or less means release has already run or nothing was caught.
            // Example: caught = 6 at age 2.5 gives smooth(0.5) = 0.5, so the length is 3.
            if (age >= PULL_TICKS || caught <= 0) return null;
            return new float[]{0, -16F, caught * (1 - smooth(age / PULL_TICKS))};
        }
        return tongue(action, age);
    }

    /** Which sweep is active, or -1. */
    public static int sweepAt(int action, float age) {
        // Both ends are inclusive here. At t = 26, sweepAt still reports sweep 0 while tongue() is
        // already holding at -85°.
        if (action != WHIP) return -1;
        for (int i = 0; i < SWEEPS.length; i++) {
            if (age >= SWEEPS[i][0] && age <= SWEEPS[i][1]) return i;
        }
        return -1;
    }

    /** 0..1 body heat glow for each action at the given tick. */
    public static float heat(int action, float age) {
        // Each case is a ramp or smooth curve over that action's own timings. Example: ERUPT rises
        // smoothly to 1 by tick 24, holds at 1 until BALLS_FROM + BALLS = 38, then fades to 0 by
        // tick 64.
        return switch (action) {
            case LEAP_CROUCH -> 0.3F * ramp(age, 0, 14);
            case LEAP_AIR -> 0.35F;
            case LEAP_LAND -> 0.6F * (1 - ramp(age, 0, 18));
            // Fades in over ticks 4 to 16 as the tongue comes out, and fades out over ticks 52 to
            // 62.
            case WHIP -> 0.25F * ramp(age, WHIP_OUT - 12, WHIP_OUT) * (1 - ramp(age, WHIP_IN - 6, WHIP_TICKS));
            case ERUPT -> age < ERUPT_AT ? smooth(age / ERUPT_AT) : 1 - ramp(age, BALLS_FROM + BALLS, 64);
            case SPIT -> 0.45F * ramp(age, 0, SPITS[0]) * (1 - ramp(age, SPITS[SPITS.length - 1] + 4, 52));
            // Climbs to 0.3 over ticks 4 to 16, jumps to 0.65 at the landing, then fades out by
            // tick 42.
            case SLAM -> age < SLAM_AT ? 0.3F * ramp(age, SLAM_AT - 12, SLAM_AT)
                    : 0.65F * (1 - ramp(age, SLAM_AT, SLAM_AT + 26));
            case GRAB -> 0.3F * ramp(age, 2, GRAB_SHOOT) * (1 - ramp(age, GRAB_HOLD, 32));
            case SWALLOW -> 0.35F + 0.25F * chewPulse(age);
            case SPIT_OUT -> age < SPIT_OUT_AT
                    ? 0.4F + 0.3F * ramp(age, 0, SPIT_OUT_AT) : 0.7F * (1 - ramp(age, SPIT_OUT_AT, SPIT_OUT_TICKS));
            case SWIPE_RIGHT, SWIPE_LEFT -> age < SWIPE_AT
                    ? 0.3F * ramp(age, 2, SWIPE_AT) : 0.3F * (1 - ramp(age, SWIPE_AT, 20));
            default -> 0F;
        };
    }

    /** Peaks while the mouth is mid-chew. */
    public static float chewPulse(float age) {
        // Each chew has a window from chew - 2 to chew + 6: a 2-tick rise and a 6-tick fall. The
        // chews are 12 ticks apart, so the windows don't overlap, and the max just keeps the
        // active one. Example: age 29 gives 1 - ramp(29, 28, 34) = 1 - 1/6 ≈ 0.83.
        float best = 0;
        for (int chew : CHEWS) {
            if (age < chew - 2 || age >= chew + 6) continue;
            best = Math.max(best, age < chew
                    ? ramp(age, chew - 2, chew) : 1 - ramp(age, chew, chew + 6));
        }
        return best;
    }

    /** Glow of the fire in his mouth for each action at the given tick. */
    public static float mouthFire(int action, float age) {
        if (action == SPIT) {
            float best = 0;
            // Before the first shot the glow builds over ticks 2 to 14.
            if (age < SPITS[0]) return ramp(age, 2, SPITS[0]);
            for (int i = 0; i < SPITS.length; i++) {
                if (age >= SPITS[i]) {
                    // The last shot reached sets best. After a shot the glow refills from three
                    // ticks later up to the next shot, and after the final shot it stays 0.
                    // Example: age 20 gives ramp(20, 17, 26) = 3/9 ≈ 0.33, while age 40 gives 0.
                    float end = i + 1 < SPITS.length ? SPITS[i + 1] : -1;
                    best = end < 0 ? 0 : ramp(age, SPITS[i] + 3, end);
                }
            }
            return best;
        }
        if (action == ERUPT) {
            // Builds over ticks 8 to 24, stays full until tick 38, then fades out by tick 44.
            return age < ERUPT_AT ? ramp(age, 8, ERUPT_AT) : 1 - ramp(age, BALLS_FROM + BALLS, 44);
        }
        if (action == SPIT_OUT) {
            return age < SPIT_OUT_AT
                    ? ramp(age, 0, SPIT_OUT_AT) : 1 - ramp(age, SPIT_OUT_AT, 13);
        }
        if (action == SWALLOW) {
            // He's chewing them right now.
            return 0.25F * ramp(age, PULL_TICKS, 11) + 0.35F * chewPulse(age);
        }
        return 0;
    }

    /** Strength of the fire column over him during the eruption. */
    public static float fireColumn(int action, float age) {
        // Rises over ticks 24 to 27, stays full until tick 36, then fades out by tick 43.
        if (action != ERUPT || age < ERUPT_AT) return 0F;
        return ramp(age, ERUPT_AT, ERUPT_AT + 3) * (1 - ramp(age, ERUPT_AT + 12, ERUPT_AT + 19));
    }

    /**
     * The fraction of the way from 'from' to 'to', limited to 0..1. Example: ramp(10, 8, 12) =
     * 0.5, and any age before 8 gives 0.
     */
    static float ramp(float age, float from, float to) {
        return Mth.m_14036_((age - from) / (to - from), 0F, 1F);
    }

    /**
     * Limits f to 0..1, then eases it as 3f² - 2f³. Example: 0.25 becomes 0.0625 · 2.5 = 0.15625,
     * while 0 and 1 stay unchanged.
     */
    static float smooth(float f) {
        f = Mth.m_14036_(f, 0F, 1F);
        return f * f * (3 - 2 * f);
    }

    /** World-space position of his mouth. */
    public Vec3 mouth() {
        return bodyPoint(0, MOUTH_UP, MOUTH_FORWARD);
    }

    private Vec3 tongueTip(Vec3 mouth, float[] t) {
        // Adds to the mouth a direction built from the negated tongue pitch and from f_20883_ plus
        // the tongue yaw, scaled by the tongue length. Because the tongue yaw is relative to
        // f_20883_, the sweeps turn with his body.
        return mouth.m_82549_(Vec3.m_82498_(-t[1], this.f_20883_ + t[0]).m_82490_(t[2]));
    }

    // === AI CONTRACT ========================================================

    @Override
    protected void tickCooldowns() {
        // Poise drains 0.4 per tick, so a full 44 needs 110 ticks to empty.
        poise = Math.max(0F, poise - 0.4F);
        eruptCooldown = Math.max(0, eruptCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        checkBurning(level);
        return false;
    }

    private void checkBurning(ServerLevel level) {
        // Does nothing unless the inherited crossed(0.5F, 1) reports true. It is called from
        // checkPhases and from every startMove.
        if (!crossed(0.5F, 1)) return;
        tellNearby("message.wukong.baw_lang_lang.burning", ChatFormatting.GOLD);
        m_5496_(SoundEvents.f_11701_, 2.5F, 0.5F);
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                40, 1.2, 0.8, 1.2, 0.04);
        level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 1.5, m_20189_(),
                4, 1.0, 0.6, 1.0, 0.0);
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Surface-to-surface distance, so his own large body doesn't push every target into the
        // far range bands.
        double gap = gapTo(target);

        // The opener is the leap, unless the target is already close.
        if (!openingDone) {
            // The flag is set even when he is too close to leap, so the opener is tried only once.
            // A close target falls through to the normal menu.
            openingDone = true;
            if (gap >= 3.0) return startMove(LEAP_CROUCH);
        }

        // Weighted pick by range; the last move and zero weights are left out.
        List<int[]> menu = new ArrayList<>();
        boolean eruptReady = eruptCooldown == 0;
        // Range bands: below 3.2 is melee, below 8.5 is mid, below 16 is far, and anything else is
        // very far. Example: a gap of 6 gives WHIP 4, GRAB 2, SPIT 3, SLAM 0 (the gap is at least
        // 5) and ERUPT 2 when ready, for a total of 11.
        if (gap < 3.2) {
            add(menu, onItsLeft(target) ? SWIPE_LEFT : SWIPE_RIGHT, 3);
            add(menu, SWIPE_COMBO, 2);
            add(menu, SLAM, 3);
            add(menu, WHIP, 2);
            add(menu, ERUPT, eruptReady ? 2 : 0);
            add(menu, SPIT, 1);
        } else if (gap < 8.5) {
            add(menu, WHIP, 4);
            add(menu, GRAB, 2);
            add(menu, SPIT, 3);
            add(menu, SLAM, gap < 5.0 ? 2 : 0);
            add(menu, ERUPT, eruptReady ? 2 : 0);
        } else if (gap < 16.0) {
            add(menu, SPIT, 4);
            add(menu, LEAP_CROUCH, 3);
            add(menu, ERUPT, eruptReady ? 1 : 0);
        } else {
            add(menu, LEAP_CROUCH, 5);
            add(menu, SPIT, gap < 20 ? 1 : 0);
        }
        // Entries whose id equals lastMove drop out. After a combo, lastMove is 64, so only
        // SWIPE_COMBO is dropped and single swipes stay in.
        menu.removeIf(entry -> entry[0] == lastMove || entry[1] <= 0);
        int total = 0;
        for (int[] entry : menu) total += entry[1];
        // An empty menu starts nothing. Example: with a gap of 25 and lastMove = LEAP_CROUCH, SPIT
        // has weight 0 and the leap is removed, so the total is 0.
        if (total == 0) return false;

        // The roll lies in 0..total-1, and each entry's weight is subtracted until the roll drops
        // below zero. Example: weights 4, 2, 3 and roll 5 give 5 - 4 = 1, then 1 - 2 = -1, so the
        // second entry is chosen.
        int roll = this.f_19796_.m_188503_(total);
        for (int[] entry : menu) {
            if ((roll -= entry[1]) < 0) return startMove(entry[0]);
        }
        return false;
    }

    private static void add(List<int[]> menu, int move, int weight) {
        menu.add(new int[]{move, weight});
    }

    private double gapTo(LivingEntity target) {
        // The centre distance less half the sum of both m_20205_ values. Example: a distance of 5
        // with widths of 2.8 and 0.6 gives 5 - 1.7 = 3.3.
        return m_20270_(target) - (m_20205_() + target.m_20205_()) * 0.5;
    }

    private boolean onItsLeft(LivingEntity target) {
        Vec3 facing = facing();
        Vec3 to = target.m_20182_().m_82546_(m_20182_());
        // The sign of the 2D cross product, which equals the dot product of the offset with the
        // toLeft vector (f.z, 0, -f.x) that swipe also uses. A positive value selects SWIPE_LEFT.
        return to.f_82479_ * facing.f_82481_ - to.f_82481_ * facing.f_82479_ > 0;
    }

    public boolean startMove(int move) {
        // Only from idle (action 0), and only on the server.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel level)) return false;
        // This method is public, so the half-health check also runs for moves started outside
        // chooseMove.
        checkBurning(level);
        lastMove = move;
        movesSinceBreather++;
        openingDone = true;
        combo = false;
        switch (move) {
            case LEAP_CROUCH -> start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            case WHIP -> start(WHIP, WHIP_TICKS);
            case GRAB -> start(GRAB, GRAB_TICKS);
            case ERUPT -> {
                start(ERUPT, ERUPT_TICKS);
                // The cooldown starts when the eruption starts, so the 260 ticks include its own
                // 72.
                eruptCooldown = ERUPT_COOLDOWN;
            }
            case SPIT -> start(SPIT, SPIT_TICKS);
            case SLAM -> start(SLAM, SLAM_TICKS);
            case SWIPE_RIGHT -> start(SWIPE_RIGHT, SWIPE_TICKS);
            case SWIPE_LEFT -> start(SWIPE_LEFT, SWIPE_TICKS);
            case SWIPE_COMBO -> {
                combo = true;
                // The combo's swipes use 16 ticks instead of 24. The hit at SWIPE_AT = 10 still
                // falls inside them.
                start(SWIPE_RIGHT, COMBO_SWIPE_TICKS);
            }
            default -> {
                // An unknown id returns false, though lastMove, the move counter and the flags
                // above have already been updated.
                return false;
            }
        }
        return true;
    }

    /** Keeps him from starting a move for at least this many ticks. */
    public void holdMoves(int ticks) {
        // Taking the max means this can only lengthen a pending wait, never shorten it.
        this.moveCooldown = Math.max(this.moveCooldown, ticks);
    }

    /** Lets the next eruption go at once. */
    public void readyFire() {
        this.eruptCooldown = 0;
    }

    public boolean openingDone() {
        return openingDone;
    }

    private void breather() {
        // Every third move earns a 34-tick rest and resets the count; the other moves get 14 ticks
        // plus a random amount.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(34);
        } else {
            rest(14 + this.f_19796_.m_188503_(11));
        }
    }

    // === MOVEMENT ===========================================================

    @Override
    protected void approach(LivingEntity target, double distance) {
        // Within sitting range he holds still and only turns to face the target.
        if (gapTo(target) > SITS_WITHIN) {
            super.approach(target, distance);
            return;
        }
        // Inside 16 blocks of gap, navigation is stopped and he only turns, by at most 4° per
        // tick.
        this.m_21573_().m_26573_();
        turnToward(target.m_20182_(), 4F);
    }

    @Override
    protected BodyRotationControl m_7560_() {
        // The body copies his yaw on the client; on the server it only follows
        // the yaw while he walks idle, so his own turning drives it in moves.
        return new BodyRotationControl(this) {
            @Override
            public void m_8121_() {
                // On the server, f_20883_ is otherwise left alone, so during an action only
                // turnToward sets it.
                if (BawLangLangEntity.this.m_9236_().f_46443_) {
                    BawLangLangEntity.this.f_20883_ = BawLangLangEntity.this.m_146908_();
                } else if (BawLangLangEntity.this.getAction() == 0
                        && BawLangLangEntity.this.m_20184_().m_165925_() > 2.5e-07
                        && !BawLangLangEntity.this.m_21573_().m_26571_()) {
                    BawLangLangEntity.this.f_20883_ = BawLangLangEntity.this.m_146908_();
                }
            }
        };
    }

    private float yawTo(Vec3 at) {
        // Converts the angle of the horizontal offset to degrees and subtracts 90, matching the
        // yaw scale m_146908_ uses.
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * (180F / Math.PI)) - 90F;
    }

    private void turnToward(Vec3 at, float maxStep) {
        // Compares against a point at the target's own height, so only the horizontal offset
        // counts. A target almost straight above or below leaves his yaw alone.
        if (at.m_82531_(m_20185_(), at.f_82480_, m_20189_()) < 1.0E-4) return;
        float goal = yawTo(at);
        // The turn is the difference from goal, wrapped by m_14177_ and limited to ±maxStep.
        // Example: yaw 10, goal 30 and maxStep 8 give 18.
        float yaw = m_146908_() + Mth.m_14036_(Mth.m_14177_(goal - m_146908_()), -maxStep, maxStep);
        m_146922_(yaw);
        // Setting f_20883_ here keeps the body turned with him during actions, when the body
        // rotation control leaves it alone on the server.
        this.f_20883_ = yaw;
    }

    private void track(@Nullable LivingEntity target, float maxStep) {
        if (target == null) return;
        turnToward(target.m_20182_(), maxStep);
        // Makes f_20885_ copy the body angle, so the head turns with the body.
        f_20885_ = f_20883_;
    }

    // === ACTIONS ============================================================

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int t) {
        switch (action) {
            case LEAP_CROUCH -> {
                still();
                track(target, 8F);
                if (t == 2) m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
                if (t % 3 == 0) level.m_8767_(ParticleTypes.f_175834_, m_20185_(), m_20186_() + 0.4,
                        m_20189_(), 3, 1.0, 0.1, 1.0, 0.01);
            }
            case LEAP_AIR -> {
                // Follows the arc that finishAction set up with beginArc when the crouch ended; t
                // counts from 0 there.
                followArc(t);
                if (t % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                            4, 0.6, 0.5, 0.6, 0.01);
                    level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                            2, 0.6, 0.5, 0.6, 0.01);
                }
            }
            case LEAP_LAND, STAGGER -> {
                // A stagger starts with a short stumble backwards.
                if (action == STAGGER && t < 5) {
                    // A small negative step forward, used for ticks below 5.
                    stepForward(-0.08);
                } else {
                    still();
                }
            }
            case WHIP -> whip(level, target, t);
            case ERUPT -> erupt(level, target, t);
            case SPIT -> spit(level, target, t);
            case SLAM -> slam(level, target, t);
            case GRAB -> grab(level, target, t);
            case SWALLOW -> swallow(level, t);
            case SPIT_OUT -> spitOut(level, t);
            case SWIPE_RIGHT, SWIPE_LEFT -> swipe(level, target, action, t);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        switch (action) {
            case LEAP_CROUCH -> {
                // Launch toward a spot near the target.
                m_5496_(SoundEvents.f_215695_, 3.0F, 0.4F);
                level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.3, m_20189_(),
                        30, 1.2, 0.2, 1.2, 0.05);
                ashBurst(level, m_20182_(), 1.6);
                // LEAP_AIR is started first and the arc is set up afterwards, so the arc belongs
                // to the new action.
                start(LEAP_AIR, LEAP_AIR_TICKS);
                Vec3 to = landingNear(target, 2.4);
                // A leap, not a teleport: cap the arc, fall short if it's far.
                Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1, 0, 1);
                if (flat.m_82553_() > 16.0) {
                    to = m_20182_().m_82549_(flat.m_82541_().m_82490_(16.0)).m_82520_(0, to.f_82480_ - m_20186_(), 0);
                }
                // The arc's height is 4 plus a tenth of the uncapped flat length (20 blocks give
                // 6.0). It lasts LEAP_AIR_TICKS - 1 ticks, so its final tick is reached before
                // LEAP_AIR finishes.
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                        4.0 + flat.m_82553_() * 0.1, LEAP_AIR_TICKS - 1);
            }
            case LEAP_AIR -> {
                // Jumps to the arc's last point in case the final tick wasn't followed, and zeroes
                // motion before the landing hit.
                followArc(arcTicks() - 1);
                m_20242_(false);
                m_20256_(Vec3.f_82478_);
                land(level);
                start(LEAP_LAND, LEAP_LAND_TICKS);
            }
            // Only reached if the whole swallow ran; swallow() itself releases the victim and
            // rests if the victim dies or leaves.
            case SWALLOW -> start(SPIT_OUT, SPIT_OUT_TICKS);
            case SPIT_OUT -> {
                release(false);
                breather();
            }
            case SWIPE_RIGHT -> {
                // Right then left then slam in the combo. A plain swipe goes straight to breather.
                if (combo) start(SWIPE_LEFT, COMBO_SWIPE_TICKS);
                else breather();
            }
            case SWIPE_LEFT -> {
                if (combo) {
                    // The combo ends in a slam.
                    combo = false;
                    // combo is cleared first, so the slam ends through the default branch with a
                    // breather.
                    start(SLAM, SLAM_TICKS);
                } else {
                    breather();
                }
            }
            default -> {
                // Covers WHIP, ERUPT, SPIT, SLAM, GRAB when nothing is gulped, LEAP_LAND and
                // STAGGER.
                this.m_20242_(false);
                breather();
            }
        }
    }

    private void land(ServerLevel level) {
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.5F);
        m_5496_(SoundEvents.f_11913_, 1.2F, 0.7F);
        m_5496_(SoundEvents.f_11874_, 2.0F, 0.6F);
        // The landing hit is centred 0.6 ahead of his feet.
        Vec3 at = m_20182_().m_82549_(facing().m_82490_(0.6));
        for (LivingEntity victim : foesWithin(at, 3.0)) {
            // 1.2 times his attack value, plus 3 seconds of fire when the hit lands.
            fireHit(victim, 1.2F, 3, victim.m_20182_().m_82546_(at), 1.0, 0.35);
        }
        BawLangLangFireEntity.blast(level, this, m_20182_(), 3.4F, 6);
        ashBurst(level, m_20182_(), 2.2);
        level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                60, 1.8, 0.3, 1.8, 0.12);
        level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 0.4, m_20189_(),
                3, 1.4, 0.2, 1.4, 0.0);
        DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.2, 0), new Vec3(0, 1, 0),
                3.6, 0xFF8A2A, 0.4F, 8);
        if (burnsTheGround()) {
            // A few burning patches around the landing.
            for (int i = 0; i < 3; i++) {
                // Three patches at random angles on a 2.2-block circle around him.
                double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
                BawLangLangFireEntity.patch(level, this,
                        m_20182_().m_82520_(Math.cos(a) * 2.2, 0, Math.sin(a) * 2.2), 1.6F, 140);
            }
        }
    }

    /** Three sweeps of the tongue along the ground. */
    private void whip(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        // Aim only during the windup.
        if (t < WHIP_OUT - 4) track(target, 6F);
        if (t == 3) m_5496_(SoundEvents.f_215690_, 2.5F, 0.45F);
        // At the first tick of each sweep the struck set is emptied, so a foe can be hit once per
        // sweep and up to three times per whip.
        for (int[] sweep : SWEEPS) {
            if (t == sweep[0]) {
                struck.clear();
                m_5496_(SoundEvents.f_215697_, 3.0F, 0.4F);
                m_5496_(SoundEvents.f_12317_, 2.0F, 0.6F);
                m_5496_(SoundEvents.f_11874_, 1.0F, 1.2F);
            }
        }
        int sweep = sweepAt(WHIP, t);
        float[] now = tongue(WHIP, t);
        if (now == null) return;
        Vec3 mouth = mouth();
        Vec3 tip = tongueTip(mouth, now);
        // Effects where the tongue meets the ground.
        Vec3 at = BawLangLangFireEntity
                .groundAt(level, new Vec3(tip.f_82479_, m_20186_() + 0.5, tip.f_82481_));
        // Ground is searched from half a block above his feet; without a hit, the tip's x and z at
        // his feet height are used.
        Vec3 lash = at != null ? at : new Vec3(tip.f_82479_, m_20186_(), tip.f_82481_);
        level.m_8767_(ParticleTypes.f_123744_, lash.f_82479_, lash.f_82480_ + 0.2, lash.f_82481_,
                4, 0.4, 0.1, 0.4, 0.03);
        level.m_8767_(ParticleTypes.f_175834_, lash.f_82479_, lash.f_82480_ + 0.3, lash.f_82481_,
                3, 0.5, 0.2, 0.5, 0.02);

        // The particles above run through the retract too, but the cracks, patches and damage only
        // happen during a sweep.
        if (sweep < 0) return;
        // Cracks every other tick, so a 10-tick sweep leaves about five.
        if (t % 2 == 0) {
            groundCrack(level, lash, 0.5);
        }
        // Past half health the first and last sweeps leave burning patches.
        if (burnsTheGround() && sweep != 1 && t % 3 == 0) {
            BawLangLangFireEntity.patch(level, this, lash, 1.4F, 120);
        }

        // Test the tongue's line at three steps between last tick and this one,
        // so a fast sweep can't skip a foe; each foe is hit once per sweep.
        float[] before = tongue(WHIP, t - 1F);
        // Each whip hit deals 0.8 times his attack value.
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.8F;
        // Interpolates the tongue between the last tick and this one at thirds. If tongue() gave
        // null at t - 1, each step just reuses the current shape.
        for (int i = 1; i <= 3; i++) {
            float f = i / 3F;
            float[] mid = before == null ? now : new float[]{
                    Mth.m_14179_(f, before[0], now[0]), Mth.m_14179_(f, before[1], now[1]),
                    Mth.m_14179_(f, before[2], now[2])};
            Vec3 point = tongueTip(mouth, mid);
            // The box around the segment, widened by 2, is only a first cut; the exact test
            // follows.
            for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                    new AABB(mouth, point).m_82400_(2.0), this::isFoe)) {
                // A hit needs the segment to cross the victim's box grown by 0.6, or an end to lie
                // inside that box.
                AABB box = victim.m_20191_().m_82400_(0.6);
                if (!box.m_82371_(mouth, point).isPresent()
                        && !box.m_82390_(point) && !box.m_82390_(mouth)) continue;
                // add returns false for a foe already hit this sweep.
                if (!struck.add(victim.m_20148_())) continue;
                // The fallback push is the tongue line turned a quarter turn, with its direction
                // set by which side the tongue is on. It is used only when before is null.
                Vec3 away = point.m_82546_(mouth).m_82524_(now[0] > 0 ? -1.5707964F : 1.5707964F);
                if (hurtFoe(victim, damage, sideOf(away, before, now), 0.7, 0.2)) {
                    victim.m_20254_(2);
                }
            }
        }
    }

    /** Sideways knockback following the direction of the sweep. */
    private Vec3 sideOf(Vec3 fallback, @Nullable float[] before, float[] now) {
        // The yaw's direction of change picks the side: a falling yaw pushes along the left vector
        // and a rising one pushes the other way.
        if (before == null) return fallback;
        float dx = Math.signum(now[0] - before[0]);
        Vec3 f = facing();
        Vec3 left = new Vec3(f.f_82481_, 0, -f.f_82479_);
        return dx < 0 ? left : left.m_82548_();
    }

    /** The grab: the first foe the tongue touches that he can swallow is gulped; others are burned. */
    private void grab(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 10) track(target, 10F);
        // Sounds at tick 2 (windup), at 12 (the shot) and at 26 (after the retract).
        if (t == GRAB_SHOOT - 10) m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
        if (t == GRAB_SHOOT) {
            struck.clear();
            m_5496_(SoundEvents.f_215697_, 3.0F, 0.35F);
            m_5496_(SoundEvents.f_12317_, 1.5F, 0.5F);
        }
        if (t == 26) {
            m_5496_(SoundEvents.f_215690_, 2.0F, 0.6F);
        }
        float[] now = tongue(GRAB, t);
        // Only the shot and the hold (ticks 12 to 19) can catch anything; the retract does no
        // harm.
        if (now == null || t > GRAB_HOLD) return;
        Vec3 mouth = mouth();
        Vec3 tip = tongueTip(mouth, now);
        level.m_8767_(ParticleTypes.f_175834_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 3, 0.2, 0.2, 0.2, 0.01);
        // Nearest to the mouth first.
        List<LivingEntity> caught = new ArrayList<>(level.m_6443_(
                LivingEntity.class, new AABB(mouth, tip).m_82400_(1.0),
                this::isFoe));
        // Sorting by squared distance to the mouth makes the nearest swallowable foe the one
        // gulped.
        caught.sort(Comparator.comparingDouble(foe -> foe.m_20238_(mouth)));
        for (LivingEntity victim : caught) {
            AABB box = victim.m_20191_().m_82400_(0.5);
            // A foe counts if the mouth-to-tip segment crosses its box grown by 0.5, or if the tip
            // is inside it.
            if (!box.m_82371_(mouth, tip).isPresent() && !box.m_82390_(tip)) continue;
            // Only one victim at a time. Foes too big, mounted, carrying a rider or grab-immune
            // are burned instead of gulped.
            if (swallowed == null && canSwallow(victim)
                    && !FormLogic.grabImmune(victim)) {
                // Measured from the mouth to the victim's mid-height, and at least 1, so the
                // synced tongue never starts at or below zero.
                float distance = (float) Math.max(1.0, victim.m_20182_()
                        .m_82520_(0, victim.m_20206_() * 0.5, 0).m_82554_(mouth));
                gulp(level, victim, distance);
                // gulp has switched the action to SWALLOW, so the rest of the list is skipped.
                return;
            }
            // Foes that can't be swallowed take 0.9 times his attack and 3 seconds of fire, once
            // per grab.
            if (struck.add(victim.m_20148_())) fireHit(victim, 0.9F, 3,
                    victim.m_20182_().m_82546_(m_20182_()), 0.8, 0.2);
        }
    }

    /** Only small foes that aren't riding or being ridden. */
    private boolean canSwallow(LivingEntity victim) {
        return victim.m_20206_() <= 2.2F && victim.m_20205_() <= 1.0F
                && !victim.m_20159_() && !victim.m_20160_();
    }

    private void gulp(ServerLevel level, LivingEntity victim, float distance) {
        swallowed = victim;
        caughtFrom = victim.m_20182_();
        this.f_19804_.m_135381_(DATA_CAUGHT_AT, distance);
        // Sets the victim and the synced distance before SWALLOW starts, so the first swallow tick
        // and the client's tongue both see them.
        start(SWALLOW, SWALLOW_TICKS);
        m_5496_(SoundEvents.f_215692_, 3F, 0.4F);
        m_5496_(SoundEvents.f_11912_, 2.5F, 0.5F);
        // Effects for the time in his mouth; release() clears them again.
        int held = 63;
        // held = 63 roughly covers the 50-tick swallow plus the 7 ticks until the spit. The
        // durations 73 and 63 must match the limits release hands to clearOurs, or those effects
        // won't be removed.
        victim.m_147207_(new MobEffectInstance(MobEffects.f_19610_, held + 10, 0, false, false), this);
        victim.m_147207_(new MobEffectInstance(MobEffects.f_19609_, held, 0, false, false), this);
        if (victim instanceof ServerPlayer player) {
            player.m_5661_(Component
                    .m_237115_("message.wukong.baw_lang_lang.swallowed")
                    .m_130940_(ChatFormatting.GOLD), true);
        }
        level.m_8767_(ParticleTypes.f_123744_, victim.m_20185_(), victim.m_20186_() + 1.0,
                victim.m_20189_(), 16, 0.3, 0.5, 0.3, 0.05);
    }

    /** Where the swallowed victim is held, inside his mouth. */
    private Vec3 heldAt(LivingEntity victim) {
        // Below the mouth by half the victim's height plus 0.3, and 1.5 forward. Example: a victim
        // of height 1.8 is placed at 2.7 - 0.9 - 0.3 = 1.5.
        return bodyPoint(0, MOUTH_UP - victim.m_20206_() * 0.5 - 0.3, 1.5);
    }

    /** Moves the victim to a point, stopping its motion and its fall. */
    private void place(LivingEntity victim, Vec3 at) {
        // Clears velocity and f_19789_ before moving it, so nothing carried over from before the
        // hold moves the victim on.
        victim.m_20256_(Vec3.f_82478_);
        victim.f_19789_ = 0.0F;
        if (victim instanceof ServerPlayer player) {
            player.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        } else {
            victim.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        }
    }

    private void swallow(ServerLevel level, int t) {
        still();
        LivingEntity victim = swallowed;
        // Checked every tick, since the victim can die, be removed or change level at any point of
        // the swallow.
        if (victim == null || !victim.m_6084_() || victim.m_213877_() || victim.m_9236_() != level) {
            // They died, vanished or left the level mid-gulp.
            release(false);
            breather();
            return;
        }
        // The tongue pulls them to the mouth, then they're held there.
        if (t < PULL_TICKS) {
            // Pulls the victim from where it was caught toward the held point. Using t + 1 means
            // it arrives at t = 4. Example: t = 1 gives smooth(0.4) = 0.352 of the way.
            place(victim, caughtFrom.m_165921_(heldAt(victim),
                    smooth((t + 1F) / PULL_TICKS)));
        } else {
            place(victim, heldAt(victim));
        }
        if (t == PULL_TICKS) m_5496_(SoundEvents.f_11912_, 3.0F, 0.4F);
        for (int chew : CHEWS) {
            if (t == chew) {
                // Each chew burns the victim, ignoring its hurt cooldown.
                victim.f_19802_ = 0;
                // 0.45 times his attack, with no fire time and no push.
                fireHit(victim, 0.45F, 0, facing(), 0, 0);
                // Puts the victim back at the held point right after the hit.
                place(victim, heldAt(victim));
                m_5496_(SoundEvents.f_11912_, 3.0F, 0.45F);
                m_5496_(SoundEvents.f_11874_, 1.0F, 0.7F);
                Vec3 m = mouth();
                level.m_8767_(ParticleTypes.f_123744_, m.f_82479_, m.f_82480_, m.f_82481_,
                        14, 0.5, 0.3, 0.5, 0.03);
                level.m_8767_(ParticleTypes.f_123762_, m.f_82479_, m.f_82480_ + 0.3, m.f_82481_,
                        6, 0.4, 0.2, 0.4, 0.02);
            }
        }
        if (t % 4 == 0) {
            Vec3 m = mouth();
            level.m_8767_(ParticleTypes.f_175834_, m.f_82479_, m.f_82480_, m.f_82481_, 2, 0.4, 0.1, 0.4, 0.01);
        }
    }

    /** Spits the victim out ahead of him. */
    private void spitOut(ServerLevel level, int t) {
        still();
        LivingEntity victim = swallowed;
        // Holds the victim in place until the spit tick.
        if (victim != null && t < SPIT_OUT_AT) place(victim, heldAt(victim));
        if (t == 4) m_5496_(SoundEvents.f_215690_, 2.5F, 0.35F);
        // The victim is let go here, at tick 7, not when SPIT_OUT ends; finishAction's
        // release(false) then finds nothing held.
        if (t == SPIT_OUT_AT) release(true);
    }

    /**
     * Lets the victim go, clearing the effects he gave it; with {@code spat}
     * it is thrown out ahead of him, burning.
     */
    private void release(boolean spat) {
        LivingEntity victim = swallowed;
        // The field and the synced distance are cleared before any early return, so every path
        // leaves nothing held.
        swallowed = null;
        this.f_19804_.m_135381_(DATA_CAUGHT_AT, 0F);
        // A removed victim keeps whatever effects it had; a dead one still has them cleared.
        if (victim == null || victim.m_213877_()) return;
        clearOurs(victim, MobEffects.f_19610_, 73);
        clearOurs(victim, MobEffects.f_19609_, 63);
        // A dead victim is cleared of effects but not moved.
        if (!victim.m_6084_()) return;
        // Three blocks ahead, at MOUTH_UP minus the victim's height minus 0.6, and no lower than
        // 0.2. Example: a height of 1.8 gives 0.3.
        Vec3 out = bodyPoint(0, Math.max(0.2, MOUTH_UP - victim.m_20206_() - 0.6), 3.0);
        place(victim, out);
        // A stagger, cleanup or cut-short swallow only sets the victim down; the throw and the
        // burn need spat.
        if (!spat || !(m_9236_() instanceof ServerLevel level)) return;
        Vec3 ahead = facing();
        victim.f_19802_ = 0;
        fireHit(victim, 0.8F, 5, ahead, 0, 0);
        victim.m_20254_(SPIT_BURN_SECONDS);
        // Horizontal speed follows his facing; the upward speed is SPIT_LIFT.
        victim.m_20334_(ahead.f_82479_ * SPIT_SPEED, SPIT_LIFT, ahead.f_82481_ * SPIT_SPEED);
        victim.f_19864_ = true;
        m_5496_(SoundEvents.f_11705_, 2.5F, 0.5F);
        m_5496_(SoundEvents.f_215697_, 2.5F, 0.4F);
        Vec3 m = mouth();
        level.m_8767_(ParticleTypes.f_123744_, m.f_82479_, m.f_82480_, m.f_82481_, 40, 0.4, 0.3, 0.4, 0.15);
        level.m_8767_(ParticleTypes.f_123755_, m.f_82479_, m.f_82480_, m.f_82481_, 6, 0.3, 0.2, 0.3, 0.03);
        DivineLightEntity.burst(level, m, ahead,
                2.0, 0xFF8A2A, 0.35F, 6);
    }

    /** Removes an effect only if it is no longer than the one he gave. */
    private static void clearOurs(LivingEntity victim, MobEffect effect, int ourDuration) {
        MobEffectInstance instance = victim.m_21124_(effect);
        // Keeps the effect if it has more time left than he gave. Example: if another source had
        // applied 200 ticks of f_19609_, more than 63 remain, so it stays.
        if (instance != null && instance.m_19557_() <= ourDuration) {
            victim.m_21195_(effect);
        }
    }

    @Nullable
    public LivingEntity swallowed() {
        return swallowed;
    }

    private void swipe(ServerLevel level, @Nullable LivingEntity target, int action, int t) {
        still();
        // Aims until tick 7, then commits to the swing that lands at tick 10.
        if (t < SWIPE_AT - 3) track(target, 8F);
        if (t == 1) {
            m_5496_(SoundEvents.f_215690_, 2.0F, 0.55F);
        }
        if (t == SWIPE_AT - 2) {
            m_5496_(SoundEvents.f_12317_, 2.0F, 0.5F);
        }
        // All damage and effects happen on the single tick SWIPE_AT.
        if (t != SWIPE_AT) return;

        // -1 for a right swipe, +1 for a left one. A right swipe knocks foes along toLeft and a
        // left swipe the opposite way.
        double side = action == SWIPE_RIGHT ? -1 : 1;
        Vec3 f = facing();
        Vec3 toLeft = new Vec3(f.f_82481_, 0, -f.f_82479_);
        Vec3 throwTo = side < 0 ? toLeft : toLeft.m_82548_();
        float damage = (float) this.m_21133_(Attributes.f_22281_) * 0.9F;
        // The first cut is his box widened by reach + 1 sideways and by 2 up and down.
        for (LivingEntity victim : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(SWIPE_REACH + 1.0, 2.0, SWIPE_REACH + 1.0), this::isFoe)) {
            Vec3 to = victim.m_20182_().m_82546_(m_20182_());
            Vec3 flat = new Vec3(to.f_82479_, 0, to.f_82481_);
            // The flat distance less half the victim's width is tested against the reach. Example:
            // a flat distance of 5.0 with width 0.6 gives 4.7, beyond 4.6.
            if (flat.m_82553_() - victim.m_20205_() * 0.5 > SWIPE_REACH
                    || to.f_82480_ > m_20206_() || to.f_82480_ < -2.0) continue; // too far, too high or too low
            // Only foes within the frontal wedge.
            if (flat.m_82556_() > 0.5) {
                // Foes whose flat distance squared is 0.5 or less skip the angle test and are hit
                // wherever they stand.
                double angle = Math.toDegrees(Math.acos(Mth.m_14008_(
                        f.m_82526_(flat.m_82541_()), -1, 1)));
                if (angle > SWIPE_HALF_ANGLE) continue;
            }
            // The push is sideways plus half his facing, so foes are thrown out and slightly
            // forward.
            if (hurtFoe(victim, damage, throwTo.m_82549_(f.m_82490_(0.5)), 1.0, 0.25)) {
                victim.m_20254_(2);
            }
        }
        m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);
        m_5496_(SoundEvents.f_11874_, 1.2F, 0.8F);
        for (int i = 0; i <= 6; i++) {
            // Seven points across the wedge at 25° steps, from -75° to +75°, on a 3.2-block arc;
            // -side mirrors the order for the left paw.
            double a = Math.toRadians(-SWIPE_HALF_ANGLE + i * SWIPE_HALF_ANGLE / 3) * -side;
            Vec3 at = m_20182_().m_82549_(f.m_82490_(Math.cos(a) * 3.2))
                    .m_82549_(toLeft.m_82490_(Math.sin(a) * 3.2));
            level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 4, 0.2, 0.2, 0.2, 0.02);
        }
        // The paw marks the ground where it passes.
        Vec3 hand = bodyPoint(side * -1.2, 0, MOUTH_FORWARD);
        // The crack is half a paw-length further out than in smash, at 1.2 to the side.
        groundCrack(level, hand, 0.6);
    }

    /**
     * The eruption: fire is drawn in toward him, then a blast around him,
     * then a shower of fireballs.
     */
    private void erupt(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < 14) track(target, 4F);
        if (t == 2) m_5496_(SoundEvents.f_215690_, 3.0F, 0.35F);
        if (t == BALLS_FROM - 16) m_5496_(SoundEvents.f_11701_, 2.5F, 0.5F);

        // Charge: flames drawn in from a shrinking ring around him.
        if (t < ERUPT_AT) {
            // The ring shrinks by 0.08 per tick: 3.5 at t = 0 and 1.66 at t = 23.
            double r = 3.5 - t * 0.08;
            for (int i = 0; i < 3; i++) {
                double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
                Vec3 at = m_20182_().m_82520_(Math.cos(a) * r,
                        0.3 + this.f_19796_.m_188500_() * 2.0, Math.sin(a) * r);
                // Each flame gets a velocity of 8% of the way toward a point 1.6 above his feet,
                // carried in the three offset slots with a count of 0.
                Vec3 in = m_20182_().m_82520_(0, 1.6, 0).m_82546_(at).m_82490_(0.08);
                level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_,
                        0, in.f_82479_, in.f_82480_, in.f_82481_, 1.0);
            }
            // The pitch rises 0.02 per tick, reaching 1.0 at t = 20.
            if (t % 4 == 0) m_5496_(SoundEvents.f_11936_, 2.0F, 0.6F + t * 0.02F);
            return;
        }

        // The blast happens on a single tick, at the end of the charge.
        if (t == ERUPT_AT) {
            m_5496_(SoundEvents.f_11913_, 2.5F, 0.6F);
            m_5496_(SoundEvents.f_11705_, 3.0F, 0.5F);
            m_5496_(SoundEvents.f_215693_, 3.0F, 0.35F);
            tellNearby("message.wukong.baw_lang_lang.fire_balls", ChatFormatting.GOLD);
            // Foes within the blast radius take his full attack value, 4 seconds of fire and a
            // strong outward push.
            for (LivingEntity victim : foesWithin(m_20182_(), BLAST_RADIUS)) {
                fireHit(victim, 1.0F, 4, victim.m_20182_().m_82546_(m_20182_()), 1.3, 0.45);
            }
            BawLangLangFireEntity.blast(level, this, m_20182_(), 5.0F, 7);
            DivineLightEntity.burst(level,
                    m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                    BLAST_RADIUS + 1.0, 0xFF8A2A, 0.5F, 9);
            DivineLightEntity.burst(level,
                    m_20182_().m_82520_(0, 1.4, 0), new Vec3(0, 1, 0),
                    BLAST_RADIUS, 0xFFD45A, 0.35F, 7);
            level.m_8767_(ParticleTypes.f_123744_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    120, 2.2, 1.2, 2.2, 0.18);
            level.m_8767_(ParticleTypes.f_123756_, m_20185_(), m_20186_() + 1.0, m_20189_(),
                    5, 1.5, 0.8, 1.5, 0.0);
            level.m_8767_(ParticleTypes.f_123755_, m_20185_(), m_20186_() + 2.0, m_20189_(),
                    8, 2.0, 1.0, 2.0, 0.05);
            if (burnsTheGround()) {
                for (int i = 0; i < 5; i++) {
                    // Five patches 72° apart with up to 0.5 radians of random shift, on a
                    // 3.2-block circle.
                    double a = i * (float) (Math.PI * 2) / 5.0F + this.f_19796_.m_188500_() * 0.5;
                    BawLangLangFireEntity.patch(level, this,
                            m_20182_().m_82520_(Math.cos(a) * 3.2, 0, Math.sin(a) * 3.2), 1.7F, 140);
                }
            }
        }

        // One fireball a tick, BALLS in all.
        int ball = t - BALLS_FROM;
        // Ticks 26 to 37, one ball per tick.
        if (ball >= 0 && ball < BALLS) {
            // Balls leave from 3.6 up and 1.2 ahead of his feet.
            Vec3 from = m_20182_().m_82520_(0, 3.6, 0).m_82549_(facing().m_82490_(1.2));
            Vec3 to = landingSpot(level, ball, target);
            // Each ball gets its own random flight time starting from 18, so they land at
            // different times.
            int flight = 18 + this.f_19796_.m_188503_(9);
            BawLangLangFireEntity
                    .fireball(level, this, from, to, flight, 6.0 + this.f_19796_.m_188500_() * 3.0,
                            1.8F, 0.7F, true);
            // Sound only on every third ball, so twelve balls give four sounds.
            if (ball % 3 == 0) {
                m_5496_(SoundEvents.f_11705_, 2.0F, 0.6F + this.f_19796_.m_188501_() * 0.2F);
            }
            level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_, 10, 0.4, 0.6, 0.4, 0.08);
            level.m_8767_(ParticleTypes.f_123762_, from.f_82479_, from.f_82480_ + 0.5, from.f_82481_, 3, 0.3, 0.3, 0.3, 0.03);
        }
    }

    /** The first three fireballs aim at foes near him, the rest scatter around him. */
    private Vec3 landingSpot(ServerLevel level, int index, @Nullable LivingEntity target) {
        // At most four foes within 18 blocks, with his target first.
        List<LivingEntity> foes = foesAround(18.0, 4);
        Vec3 spot;
        if (index < 3 && !foes.isEmpty()) {
            // With fewer foes than aimed balls the index wraps. Example: two foes get balls 0, 1
            // and 2 aimed at foe 0, foe 1 and foe 0 again.
            LivingEntity pick = foes.get(index % foes.size());
            // Lead by ten ticks of their motion.
            spot = pick.m_20182_()
                    .m_82520_((this.f_19796_.m_188500_() - 0.5) * 2.4, 0, (this.f_19796_.m_188500_() - 0.5) * 2.4)
                    .m_82549_(pick.m_20184_().m_82542_(10, 0, 10));
        } else {
            // Scattered balls land between 3.5 and 13 blocks from him, at a random angle.
            double a = this.f_19796_.m_188500_() * (float) (Math.PI * 2);
            double r = 3.5 + this.f_19796_.m_188500_() * 9.5;
            spot = m_20182_().m_82520_(Math.cos(a) * r, 0, Math.sin(a) * r);
        }
        // Ground is searched from one block above his feet at the spot's x and z; without a hit,
        // his own height is used.
        Vec3 at = BawLangLangFireEntity.groundAt(level, new Vec3(spot.f_82479_, m_20186_() + 1, spot.f_82481_));
        return at != null ? at : new Vec3(spot.f_82479_, m_20186_(), spot.f_82481_);
    }

    /** Three fireballs spat at the target. */
    private void spit(ServerLevel level, @Nullable LivingEntity target, int t) {
        still();
        if (t < SPITS[0]) track(target, 6F);
        if (t == 3) m_5496_(SoundEvents.f_215690_, 2.5F, 0.4F);
        if (t == 6) m_5496_(SoundEvents.f_11701_, 1.5F, 0.7F);
        for (int at : SPITS) {
            // Snap onto the target just before each shot.
            if (t == at - 4) track(target, 20F);
            // Tracking at 20° four ticks before each shot lets the spit catch a target that moved
            // since the windup.
            if (t == at) spitAt(level, target);
        }
        // Mouth embers every third tick until the last shot.
        if (t % 3 == 0 && t < SPITS[SPITS.length - 1]) {
            Vec3 m = mouth();
            level.m_8767_(ParticleTypes.f_175834_, m.f_82479_, m.f_82480_, m.f_82481_, 2, 0.15, 0.1, 0.15, 0.01);
        }
    }

    private void spitAt(ServerLevel level, @Nullable LivingEntity target) {
        Vec3 from = mouth();
        Vec3 to;
        if (target != null) {
            // Lead the target by its motion.
            double distance = target.m_20270_(this);
            // Leads by the horizontal motion times 0.6 of the distance, capped at 10. Example: 10
            // blocks away gives a lead of 6 ticks of motion.
            Vec3 lead = target.m_20184_().m_82542_(1, 0, 1).m_82490_(Math.min(10, distance * 0.6));
            to = target.m_20182_().m_82549_(lead);
        } else {
            to = m_20182_().m_82549_(facing().m_82490_(10));
        }
        // Drops the aim to the ground found from half a block above it; otherwise the aim point is
        // kept.
        Vec3 ground = BawLangLangFireEntity.groundAt(level, to.m_82520_(0, 0.5, 0));
        if (ground != null) to = ground;
        double range = from.m_82554_(to);
        // The flight time is three quarters of the range, limited to 6..16. Example: a range of 12
        // gives 9, while a range of 4 gives 3, raised to 6.
        int flight = Mth.m_14045_((int) (range * 0.75), 6, 16);
        BawLangLangFireEntity
                .fireball(level, this, from, to, flight, 0.8 + range * 0.08, 2.2F, 0.8F, true);
        m_5496_(SoundEvents.f_11705_, 2.5F, 0.55F);
        m_5496_(SoundEvents.f_215697_, 2.0F, 0.5F);
        level.m_8767_(ParticleTypes.f_123744_, from.f_82479_, from.f_82480_, from.f_82481_, 14, 0.3, 0.3, 0.3, 0.1);
        level.m_8767_(ParticleTypes.f_123762_, from.f_82479_, from.f_82480_, from.f_82481_, 6, 0.3, 0.3, 0.3, 0.03);
    }

    /** A short hop forward, then a smash that sends cracks out ahead. */
    private void slam(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (t < SLAM_HOP) {
            still();
            track(target, 6F);
            if (t == 1) m_5496_(SoundEvents.f_215690_, 2.5F, 0.45F);
            return;
        }
        if (t == SLAM_HOP) {
            // The hop lands 1.8 ahead, with the end point adjusted through openTowards one block
            // up and then lowered back.
            Vec3 to = openTowards(m_20182_().m_82520_(0, 1, 0),
                    m_20182_().m_82549_(facing().m_82490_(1.8)).m_82520_(0, 1, 0)).m_82492_(0, 1, 0);
            // An arc 1.6 high lasting 10 ticks, so it ends at SLAM_AT.
            beginArc(to, 1.6, SLAM_AT - SLAM_HOP);
            m_5496_(SoundEvents.f_215695_, 2.5F, 0.5F);
        }
        if (t < SLAM_AT) {
            // Arc ticks run 0..9 across slam ticks 6..15.
            followArc(t - SLAM_HOP);
            return;
        }
        if (t == SLAM_AT) {
            // The landing zeroes motion before the smash, so the hop's momentum doesn't carry on.
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            smash(level);
            return;
        }
        // After the smash he stands still until SLAM_TICKS ends.
        still();
    }

    private void smash(ServerLevel level) {
        strike(3.2, 60, 1.2F, 0.9, 0.3);
        m_5496_(SoundEvents.f_12037_, 3.0F, 0.6F);
        m_5496_(SoundEvents.f_11913_, 1.4F, 0.6F);
        m_5496_(SoundEvents.f_12316_, 2.0F, 0.5F);

        // Bursts at both fists.
        for (double side : new double[]{-0.9, 0.9}) {
            Vec3 hand = bodyPoint(side, 0, MOUTH_FORWARD);
            ashBurst(level, hand, 1.2);
            level.m_8767_(ParticleTypes.f_123744_, hand.f_82479_, hand.f_82480_ + 0.3, hand.f_82481_,
                    24, 0.5, 0.2, 0.5, 0.08);
            level.m_8767_(ParticleTypes.f_123756_, hand.f_82479_, hand.f_82480_ + 0.3, hand.f_82481_,
                    1, 0.3, 0.1, 0.3, 0.0);
        }
        DivineLightEntity.burst(level,
                bodyPoint(0, 0.2, MOUTH_FORWARD), new Vec3(0, 1, 0),
                2.4, 0xFF8A2A, 0.35F, 7);

        // A fan of cracks ahead of him, sharing one set of struck foes.
        crackStruck = new HashSet<>();
        // The cracks start 2.2 blocks ahead of him.
        Vec3 origin = bodyPoint(0, 0, 2.2);
        for (int i = 0; i < CRACKS; i++) {
            // Headings are spread 20° apart around his yaw, each shifted by up to ±3°. Example: i
            // = 0 runs at yaw - 40° ± 3°.
            float heading = this.m_146908_() + (i - (CRACKS - 1) / 2F) * 20F
                    + (this.f_19796_.m_188501_() - 0.5F) * 6F;
            // (CRACKS - 1) / 2 is integer division, giving 2 here. Example: i = 0 gets 8.0 - 2·0.6
            // = 6.8.
            BawLangLangFireEntity crack = BawLangLangFireEntity.crack(level, this, origin,
                    heading, (float) (CRACK_LENGTH - Math.abs(i - (CRACKS - 1) / 2) * 0.6),
                    16, 0.9F);
            // A crack may be null, and then there is nothing to join to the set.
            if (crack != null) crack.inGroup(crackStruck);
        }
        m_5496_(SoundEvents.f_11874_, 2.0F, 0.5F);
    }

    private void ashBurst(ServerLevel level, Vec3 at, double size) {
        // Particle counts scale with size and are truncated. Example: size 1.6 gives 4, 19 and 32
        // particles, plus a crack of size 0.96.
        level.m_8767_(ParticleTypes.f_123755_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (3 * size), size * 0.5, 0.25, size * 0.5, 0.03);
        level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
                (int) (12 * size), size * 0.5, 0.15, size * 0.5, 0.05);
        level.m_8767_(ParticleTypes.f_123790_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                (int) (20 * size), size * 0.6, 0.4, size * 0.6, 0.02);
        groundCrack(level, at, size * 0.6);
    }

    private List<LivingEntity> foesWithin(Vec3 center, double radius) {
        List<LivingEntity> out = new ArrayList<>();
        // The first cut spans radius + 0.5 sideways and 3 blocks up and down around the centre.
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82377_(radius + 0.5, 3.0, radius + 0.5),
                this::isFoe)) {
            // A flat circle test at the victim's own height, widened by half its width. Example:
            // radius 3 and width 0.6 accept up to 3.3.
            double r = radius + victim.m_20205_() * 0.5;
            if (victim.m_20275_(center.f_82479_, victim.m_20186_(), center.f_82481_) <= r * r) {
                out.add(victim);
            }
        }
        return out;
    }

    /** His target first, then players and mobs fighting him, up to max. */
    private List<LivingEntity> foesAround(double range, int max) {
        List<LivingEntity> out = new ArrayList<>();
        LivingEntity target = this.m_5448_();
        // The target goes first only if it is alive and passes isFoe.
        if (target != null && target.m_6084_() && isFoe(target)) out.add(target);
        for (LivingEntity victim : m_9236_().m_6443_(LivingEntity.class,
                m_20191_().m_82377_(range, 4.0, range), this::isFoe)) {
            // The limit is checked before each add, so the list never exceeds max, and the target
            // counts toward it.
            if (out.size() >= max) break;
            // Players, and living things whose m_21214_ is him or which are mobs targeting him.
            if (!out.contains(victim) && (victim instanceof Player
                    || victim.m_21214_() == this
                    || (victim instanceof Mob aggro && aggro.m_5448_() == this))) {
                out.add(victim);
            }
        }
        return out;
    }

    /** Hurts a foe with a share of his attack damage and sets it on fire if the hit lands. */
    public boolean fireHit(LivingEntity victim, float strength, int fireSeconds, Vec3 away, double push, double lift) {
        // Fire is applied only when the hurt actually landed and fireSeconds is positive.
        boolean hit = hurtFoe(victim, (float) this.m_21133_(Attributes.f_22281_) * strength,
                away, push, lift);
        if (hit && fireSeconds > 0) victim.m_20254_(fireSeconds);
        return hit;
    }

    /** Damage from his burning ground; never hurts the swallowed victim. */
    public boolean burnHit(LivingEntity victim) {
        float damage = (float) (this.m_21133_(Attributes.f_22281_)
                * BawLangLangConfig.burningGround());
        // A configured share of zero or less turns the burning ground off.
        if (damage <= 0 || victim == swallowed) return false;
        boolean hit = victim.m_6469_(blowSource(), damage);
        if (hit) victim.m_20254_(2);
        return hit;
    }

    /** Lets his hits land while the victim is still invulnerable from an earlier hit of his. */
    @Override
    protected boolean hurtFoe(LivingEntity victim, float damage, Vec3 away, double push, double lift) {
        // Resets the victim's f_19802_ when it is above 10 and its m_21225_ has him as its causing
        // entity. Other sources' invulnerability is left untouched.
        if (victim.f_19802_ > 10 && victim.m_21225_() != null
                && victim.m_21225_().m_7639_() == this) {
            victim.f_19802_ = 0;
        }
        return super.hurtFoe(victim, damage, away, push, lift);
    }

    // === DAMAGE & POISE =====================================================

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_269533_(DamageTypeTags.f_268745_) && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false;
        }
        // The same tag exception as above lets such blows through even from the swallowed victim.
        if (swallowed != null && source.m_7639_() == swallowed
                && !source.m_269533_(DamageTypeTags.f_268738_)) {
            return false; // the swallowed victim can't hurt him
        }
        Vec3 from = source.m_7270_();
        // Needs both a source position and a causing entity. The flat offset must be nonzero, so a
        // blow from straight above isn't scaled.
        if (from != null && source.m_7639_() != null && !source.m_269533_(DamageTypeTags.f_268490_)) {
            Vec3 to = new Vec3(from.f_82479_ - m_20185_(), 0, from.f_82481_ - m_20189_());
            // Blows from within 55° of his facing scale by the head-from-front factor.
            if (to.m_82556_() > 1.0E-4 && Math.toDegrees(Math.acos(Mth.m_14008_(
                    facing().m_82526_(to.m_82541_()), -1, 1))) < 55.0) {
                // Example: a blow from dead ahead (0°) is scaled, while one from his side (90°) is
                // not.
                amount *= (float) BawLangLangConfig.headFromFront();
            }
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise keeps building while he can't be staggered, so the next allowed blow over 44
        // staggers him. Example: two 25-point blows stagger him if the second lands within 15
        // ticks, since 25 - 0.4·15 + 25 = 44.
        poise += amount;
        if (poise < 44.0F || !canStagger(getAction(), stageTime)) {
            return;
        }
        poise = 0F;
        m_5496_(SoundEvents.f_215693_, 2.5F, 0.4F);
        // A stagger also lets go of the swallowed victim.
        m_20242_(false);
        // Clearing combo stops the swipe chain from resuming after the stagger, and release(false)
        // sets the victim down without the spit.
        combo = false;
        release(false);
        start(STAGGER, STAGGER_TICKS);
    }

    /** Whether a blow at this point of the action can stagger him. */
    public static boolean canStagger(int action, int t) {
        return switch (action) {
            case 0, LEAP_CROUCH, LEAP_LAND, WHIP, SPIT,
                    SWIPE_RIGHT, SWIPE_LEFT, SWALLOW -> true;
            // A slam can be broken only from tick 23, after the landing and the cracks.
            case SLAM -> t > SLAM_AT + 6;
            case GRAB -> t < GRAB_SHOOT || t > GRAB_BACK; // not while the tongue is out
            case SPIT_OUT -> t > SPIT_OUT_AT; // only after the victim is out
            // Covers LEAP_AIR, ERUPT, STAGGER and any other id.
            default -> false; // airborne, erupting, already staggered
        };
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // The victim is let go first, then every fire of his within 64 blocks is discarded.
        release(false);
        for (BawLangLangFireEntity fire : level.m_6443_(
                BawLangLangFireEntity.class,
                m_20191_().m_82400_(64), candidate -> candidate.ownedBy(this))) {
            fire.m_146870_();
        }
    }

    // === PERSISTENCE ========================================================

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only openingDone is written here. poise, the cooldowns, lastMove and any swallowed
        // victim are private and start from their defaults after a reload.
        tag.m_128379_("OpeningDone", openingDone);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        openingDone = tag.m_128471_("OpeningDone");
    }

    // === SOUND ==============================================================

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_215690_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_215693_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_215691_;
    }

    @Override
    public float m_6100_() {
        return 0.42F + this.f_19796_.m_188501_() * 0.1F;
    }

    @Override
    protected float m_6121_() {
        return 2.5F;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        m_5496_(SoundEvents.f_215696_, 1.6F, 0.45F);
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    // === COLLISION ==========================================================

    /** Not pushed by fluids. */
    @Override
    public boolean m_6063_() {
        return false;
    }

    /** Only pushable while idle. */
    @Override
    public boolean m_6094_() {
        // Any action makes getAction() nonzero, so he can't be pushed during moves.
        return getAction() == 0 && super.m_6094_();
    }

    /** He doesn't shove players. */
    @Override
    protected void m_7324_(Entity entity) {
        // Other entities still go through the normal push; players are skipped.
        if (!(entity instanceof Player)) super.m_7324_(entity);
    }

    @Override
    public void m_8107_() {
        // On the client this adds drifting embers about one tick in six. On the server, any victim
        // still held outside SWALLOW and SPIT_OUT is let go through release.
        super.m_8107_();
        if (this.m_9236_().f_46443_) {
            // Embers and ash drifting off his body.
            if (this.m_6084_() && this.f_19796_.m_188503_(6) == 0) {
                Vec3 at = this.m_20182_().m_82520_((this.f_19796_.m_188500_() - 0.5) * 2.2,
                        1.0 + this.f_19796_.m_188500_() * 1.6, (this.f_19796_.m_188500_() - 0.5) * 2.2);
                this.m_9236_().m_7106_(this.f_19796_.m_188503_(3) == 0
                                ? ParticleTypes.f_175834_ : ParticleTypes.f_123790_,
                        at.f_82479_, at.f_82480_, at.f_82481_, 0, 0.02, 0);
            }
        } else if (swallowed != null && getAction() != SWALLOW && getAction() != SPIT_OUT) {
            // The swallow ended some other way: don't leave the victim held.
            release(false);
        }
    }
}
