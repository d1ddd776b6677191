/*
 * Drives a boss mob through a fight built from timed moves. chooseMove weighs candidate moves by
 * the gap to its target, by cooldowns and by the last move, and startMove opens one through
 * start(action, ticks). whileActing then runs the current stage each tick, keyed on elapsed, and
 * finishAction either opens the next stage of the same move (crouch, air, landing; turn, kick,
 * flop; grab leap, toss or miss; dive, slide) or ends the move through afterString or breather.
 * The static pose functions compute tongue, hand, glow and geyser values from nothing but an
 * action id and a tick. The server reuses tongue() and tongueTip() to place the tongue's hits, so
 * changing a pose also moves where it hurts. Cooldowns, poise, lastMove and the held foe's UUID
 * are shared state that tickCooldowns, the move handlers, reactToBlow and cleanUp read or reset.
 */
package com.elneren.wukong.boss.bawliguhhbaw;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.ChapterBossEntity;
import com.elneren.wukong.spell.form.FormLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Baw Li Guhh Baw, a chapter boss.
 * <p>
 * It leaps, lashes with its tongue, grabs its foe on the tongue and slams it
 * down, and spits and rains poison. Base attack damage <b>17</b>. Lightning
 * hurts it more than other blows.
 */
public class BawLiGuhhBawEntity extends ChapterBossEntity {

    // ---- size -----------------------------------------------------------
    public static final float WIDTH = 2.8f, HEIGHT = 3.4f;

    // ---- action ids ---------------------------------------------------
    public static final int LEAP_CROUCH = 1, LEAP_AIR = 2, LEAP_LAND = 3;
    /**
     * Ids run from 1 to 22 without gaps. startMove opens a move only while getAction() returns 0,
     * so 0 stands for no action and must not be used as an id.
     */
    public static final int ROAR = 4, COMBO_A = 5, COMBO_B = 6, TRIPLE = 7;
    /**
     * KICK_TURN and KICK_FLOP are reached only through KICK. startMove picks the turn when the foe
     * is not behind, and finishAction always follows KICK with KICK_FLOP.
     */
    public static final int KICK_TURN = 8, KICK = 9, KICK_FLOP = 10;
    /**
     * DASH_SLIDE is not in MOVES; finishAction opens it after the DASH dive lands.
     */
    public static final int TONGUE_WHIP = 11, DASH_SLIDE = 12;
    /**
     * Only GRAB_CROUCH starts a grab. finishAction leads it to GRAB_LEAP, and the leap's landing
     * opens GRAB_TOSS when grabNearest finds a foe, or GRAB_MISS when it finds none.
     */
    public static final int GRAB_CROUCH = 13, GRAB_LEAP = 14, GRAB_TOSS = 15, GRAB_MISS = 16;
    /**
     * STAGGER is opened only by reactToBlow, and it ends through finishAction's default branch
     * into breather.
     */
    public static final int SPIT = 17, RAIN = 18, DASH = 19, STAGGER = 20;
    public static final int TONGUE_SLAMS = 21;
    public static final int FLICK = 22;
    /**
     * Equals the highest id, FLICK at 22, plus one.
     */
    public static final int ACTION_COUNT = 23;

    /** The moves {@link #startMove} accepts. */
    public static final int[] MOVES = {
            LEAP_CROUCH, ROAR, COMBO_A, COMBO_B, TRIPLE, KICK,
            TONGUE_WHIP, TONGUE_SLAMS, FLICK, GRAB_CROUCH, SPIT, RAIN, DASH
    };

    // ---- timing -------------------------------------------------------
    public static final int LEAP_CROUCH_TICKS = 12;
    /**
     * Crouch, air and landing run back to back, 12 + 16 + 30 = 58 ticks for a plain leap, before a
     * roar or a breather follows.
     */
    public static final int LEAP_AIR_TICKS = 16;
    public static final int LEAP_LAND_TICKS = 30;
    /**
     * ROAR_AT is the tick of the shout, the push and the effects. The light rings follow every
     * four ticks after it: 14, 18, 22 and 26.
     */
    public static final int ROAR_TICKS = 50, ROAR_AT = 14;
    public static final int COMBO_A_TICKS = 40;
    /**
     * comboA steps in over the three ticks before each hit, 9–12 and 21–24. triple borrows the
     * first value for its own early facing and stepping.
     */
    public static final int[] COMBO_A_HITS = {12, 24};
    public static final int COMBO_B_TICKS = 44, COMBO_B_AT = 18;
    public static final int TRIPLE_TICKS = 72;
    /**
     * The slaps land at 12 and 24. The hop leaves at 32 and comes down as the slam at 42, so its
     * arc lasts TRIPLE_SLAM - TRIPLE_HOP = 10 ticks.
     */
    public static final int[] TRIPLE_SLAPS = {12, 24};
    public static final int TRIPLE_HOP = 32, TRIPLE_SLAM = 42;
    /**
     * The turn eases the yaw over its first 10 ticks, and its arc is KICK_TURN_TICKS - 4 = 10
     * ticks long. That leaves 4 still ticks before KICK opens.
     */
    public static final int KICK_TURN_TICKS = 14, KICK_TICKS = 28, KICK_AT = 12, KICK_FLOP_TICKS = 34;
    /**
     * tongue() shows the whip only from tick 6 to TONGUE_WHIP_TICKS - 16 = 58; outside that span
     * the move is wind-up and recovery with no tongue.
     */
    public static final int TONGUE_WHIP_TICKS = 74;
    public static final int TONGUE_SLAMS_TICKS = 78;
    /** TONGUE_SLAMS phases. */
    public static final int SLAMS_SLASH = 12, SLAMS_SWEEP = 18, SLAMS_RAISE = 28, SLAMS_DOWN = 44, SLAMS_HIT = 47;
    public static final int FLICK_TICKS = 52, FLICK_GATHER = 8;
    /**
     * flick fires one orb at each release tick, handLight flares at each, and the tongue recoils
     * for three ticks after each.
     */
    public static final int[] FLICK_AT = {26, 34};
    /**
     * GRAB_CATCH is the tick tongue() first reaches full length, 10 + 2. GRAB_SLAM is 26, two
     * ticks into the slam pose that starts at GRAB_TOSS_TICKS - 16 = 24.
     */
    public static final int GRAB_CROUCH_TICKS = 10, GRAB_LEAP_TICKS = 14, GRAB_TOSS_TICKS = 40;
    public static final int GRAB_CATCH = 12, GRAB_SLAM = 26;
    public static final int GRAB_MISS_TICKS = 22;
    /**
     * The spray runs from 16 to 34 inclusive, 19 ticks, while spitSweep turns the aim from 35° to
     * -35°.
     */
    public static final int SPIT_TICKS = 64, SPIT_START = 16, SPIT_END = 34;
    /**
     * Globs start four ticks after the geyser and fall on every second tick up to RAIN_TICKS - 22
     * = 48: ticks 30, 32 … 48, ten in all.
     */
    public static final int RAIN_TICKS = 70, RAIN_GEYSER = 26;
    /** The three belly beats before the geyser. */
    public static final int[] RAIN_BEATS = {10, 16, 22};
    /**
     * The wind-up fills ticks 0–9 and the dive arc fills 10–21. Ticks 22–23 stand still before
     * finishAction lands the dive and opens DASH_SLIDE.
     */
    public static final int DASH_TICKS = 24, DASH_DIVE_AT = 10, DASH_DIVE_TICKS = 12, DASH_SLIDE_TICKS = 40;
    /**
     * The slide moves only during its first 8 ticks; the other 32 are a still recovery.
     */
    public static final int DASH_FLOP = 8;
    public static final int STAGGER_TICKS = 22;

    // ---- reaches and grounds -------------------------------------------
    public static final float WHIP_REACH = 7;
    public static final float SLAMS_REACH = 7.5f;
    public static final float GRAB_REACH = 4.5f;
    public static final float FLICK_REACH = 3.4f;
    /**
     * Radius and life of the pool that spit lays five blocks ahead, two ticks into the spray.
     */
    public static final float SPIT_SWAMP = 5.5f;
    public static final int SPIT_SWAMP_LIFE = 300;
    /**
     * Radius and life of the pool that rain lays around the boss, six ticks after the geyser.
     */
    public static final float RAIN_SWAMP = 7.5f;
    public static final int RAIN_SWAMP_LIFE = 360;

    // ---- colours ---------------------------------------------------------
    private static final int GREEN = 0xA8F04A;
    private static final int PALE_GREEN = 0xD8F8A0;
    private static final int WATER = 0xCFE6FF;
    private static final int LIGHT = 0xFFF1C8;

    // ---- state ---------------------------------------------------------
    /** The last move started; not picked again while anything else is open. */
    private int lastMove = -1;
    /**
     * Counts startMove calls since the last long rest, and breather resets it at three. A flick
     * chained by afterString does not count, nor does the intro leap, because both call start
     * directly.
     */
    private int movesSinceBreather;

    /** Damage taken lately; enough of it staggers it. */
    private float poise;
    /**
     * Poise falls by 0.4 on each tickCooldowns call. The cooldowns count down in those same calls,
     * are set by startMove and afterString, and stop at 0.
     */
    private int poisonCooldown, roarCooldown, grabCooldown;
    private int flickCooldown;
    /**
     * Whether a flick follows a string: 1 always, -1 by chance, any other
     * value never.
     */
    private int flickChain = -1;
    /**
     * Set by the spawn hook and consumed once by checkPhases.
     */
    private boolean introPending;
    /**
     * When set, LEAP_LAND ends in a roar instead of a breather. startMove sets it by a roll, and
     * the intro forces it on.
     */
    private boolean roarAfterLeap;
    /**
     * The landing point chosen by landingNear at each takeoff, before the arc begins.
     */
    private Vec3 leapTarget = Vec3.f_82478_;
    /**
     * Yaws captured by startMove for the kick turn. whileActing eases from turnFrom towards turnTo
     * over ten ticks.
     */
    private float turnFrom, turnTo;
    /** The foe currently held on the tongue. */
    @Nullable private UUID held;

    public BawLiGuhhBawEntity(EntityType<? extends BawLiGuhhBawEntity> type, Level level) {
        super(type, level, BossEvent.BossBarColor.GREEN);
        m_274367_(1.2f);
    }

    /**
     * The moves scale their damage from m_21133_(Attributes.f_22281_), set here to 17. At this
     * base the kick (1.3×) deals 22.1, a flick orb (0.6×) 10.2, and the grab's slam (1.5×) 25.5.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 400)
                .m_22268_(Attributes.f_22281_, 17)
                .m_22268_(Attributes.f_22284_, 7)
                .m_22268_(Attributes.f_22285_, 1)
                .m_22268_(Attributes.f_22278_, 0.9)
                .m_22268_(Attributes.f_22277_, 64)
                .m_22268_(Attributes.f_22279_, 0.27)
                .m_22268_(Attributes.f_22282_, 1);
    }

    @Override protected double configuredHealth() { return BawLiGuhhBawConfig.health(); }
    @Override protected double configuredDamage() { return BawLiGuhhBawConfig.damage(); }
    @Override protected double keepDistance() { return 3.2; }
    @Override protected double runSpeed() { return 1.45; }

    /**
     * Flagging the intro here makes the first checkPhases call open the fight with the leap and
     * roar instead of a chosen move. Nothing else sets the flag, so a boss that skips this hook
     * starts without the intro.
     */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        introPending = true;
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    // ---- animation -----------------------------------------------------

    /** Hermite smoothstep. */
    private static float smooth(float t) {
        // Clamping first lets callers pass a raw (t - start) / span without checking its range:
        // values before the phase give 0, values after give 1. For example, t = 0.5 gives 0.25 × 2
        // = 0.5.
        t = Mth.m_14036_(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * The tongue, for {@code action} at {@code t}: {@code {yaw°, elevation°,
     * length blocks}}, yaw relative to the body. This one function animates the
     * whip and the tip for targeting and damage ({@link #tongueTip}).
     *
     * @return {@code null} where nothing shows.
     */
    @Nullable
    public static float[] tongue(int action, float t) {
        // Each case tests t against rising thresholds, so a branch runs only after every earlier
        // one has failed. Within a phase the pose eases with smooth on (t - phaseStart) /
        // phaseLength. Callers must handle null, which comes back both outside the visible span
        // and for any other action.
        return switch (action) {
            case TONGUE_WHIP -> {
                if (t < 6 || t > TONGUE_WHIP_TICKS - 16) yield null;
                // Over ticks 6–16 the length grows from 0 to 6 while the tongue points 72° up,
                // straight ahead.
                if (t < 16)              // unroll ahead
                    yield new float[]{0, 72, 6 * smooth((t - 6) / 10f)};
                // In three ticks the yaw reaches 150° as the tongue drops from 72° to -8° and
                // stretches from 6 to the lash length of 7.
                if (t < 19)              // swing out to one side
                    yield new float[]{150 * smooth((t - 16) / 3f),
                            Mth.m_14179_(smooth((t - 16) / 3f), 72f, -8f),
                            Mth.m_14179_(smooth((t - 16) / 3f), 6f, 7f)};
                // Yaw runs 150 → -150 over ticks 19–28. At 23.5, smooth(0.5) = 0.5 gives yaw 0,
                // straight ahead mid-lash.
                if (t < 28)              // first lash across
                    yield new float[]{150 - 300 * smooth((t - 19) / 9f), -8, 7};
                // The length dips along a half sine. It is lowest at t = 31, where sin(π/2) = 1
                // gives 7 - 1.2 = 5.8 blocks, and back at 7 by 34.
                if (t < 34)              // a short pull-back at the far side
                    yield new float[]{-150, -6, 7 - 1.2f * Mth.m_14031_((t - 28) / 6f * 3.1415927f)};
                if (t < 44)              // and back across, hitting again
                    yield new float[]{-150 + 300 * smooth((t - 34) / 10f), -8, 7};
                // Recovery spans 44 to 58, 14 ticks: yaw and length ease to 0 while elevation
                // climbs from -8 to -4.
                float s = smooth((t - 44) / (TONGUE_WHIP_TICKS - 16 - 44f));
                yield new float[]{150 * (1 - s), -8 + 4 * s, 7 * (1 - s)};
            }
            case GRAB_TOSS -> {
                // Visible from 10 to GRAB_TOSS_TICKS - 4 = 36.
                if (t < 10 || t > GRAB_TOSS_TICKS - 4) yield null;
                // Linear, not eased: length 0 at 10, 2.25 at 11, and 4.5 at GRAB_CATCH, when
                // grabToss starts hanging the foe from the tip.
                if (t < 12)              // out to receive
                    yield new float[]{0, 62, 4.5f * (t - 10) / 2f};
                // Elevation wobbles between 56° and 68° from 12 up to 24.
                if (t < GRAB_TOSS_TICKS - 16) // held up, shaking
                    yield new float[]{0, 62 + 6 * Mth.m_14031_((t - 12) * 0.5f), 4.5f};
                // s = (t - 24) / 4, squared, makes the fall speed up. At GRAB_SLAM, t = 26, s is
                // 0.25 and elevation is 66 - 0.25 × 104 = 40°. The branch lasts until 28, when s
                // nears 1 and the tip nears -38°.
                if (t < GRAB_SLAM + 2) {
                    float s = (t - (GRAB_TOSS_TICKS - 16)) / 4f;
                    s *= s;              // the slam, downward
                    yield new float[]{0, Mth.m_14179_(s, 66f, -38f), Mth.m_14179_(s, 4.5f, 3.6f)};
                }
                // Retracts over ticks 28–36.
                float s = smooth((t - (GRAB_SLAM + 2)) / 8f);
                yield new float[]{0, -38 + 20 * s, 3.6f * (1 - s)};
            }
            case TONGUE_SLAMS -> {
                // Visible from 4 to TONGUE_SLAMS_TICKS - 12 = 66.
                if (t < 4 || t > TONGUE_SLAMS_TICKS - 12) yield null;
                if (t < SLAMS_SLASH) {          // rise
                    float s = smooth((t - 4) / (float) (SLAMS_SLASH - 4));
                    yield new float[]{25, 80, 6 * s};
                }
                if (t < SLAMS_SWEEP) {          // slash across and down to the ground
                    float s = smooth((t - SLAMS_SLASH) / (float) (SLAMS_SWEEP - SLAMS_SLASH));
                    yield new float[]{Mth.m_14179_(s, 25f, -30f), Mth.m_14179_(s, 80f, -16f), Mth.m_14179_(s, 6f, 7.5f)};
                }
                if (t < SLAMS_RAISE) {          // sweep back across, low
                    float s = smooth((t - SLAMS_SWEEP) / (float) (SLAMS_RAISE - SLAMS_SWEEP));
                    yield new float[]{Mth.m_14179_(s, -30f, 60f), Mth.m_14179_(s, -16f, -10f), 7.5f};
                }
                // From 28 to 44 the tongue turns back to straight ahead and lifts to 86°.
                // tongueLash keeps facing the foe during most of this raise.
                if (t < SLAMS_DOWN) {           // the raise
                    float s = smooth((t - SLAMS_RAISE) / (float) (SLAMS_DOWN - SLAMS_RAISE));
                    yield new float[]{Mth.m_14179_(s, 60f, 0f), Mth.m_14179_(s, -10f, 86f), Mth.m_14179_(s, 7.5f, 6f)};
                }
                // Quadratic like the grab's slam, so the tip falls fastest at the end, near
                // SLAMS_HIT.
                if (t < SLAMS_DOWN + 4) {       // the slam
                    float s = (t - SLAMS_DOWN) / 4f;
                    s *= s;
                    yield new float[]{0, Mth.m_14179_(s, 86f, -18f), Mth.m_14179_(s, 6f, 7f)};
                }
                // Lies on the ground until 56, then withdraws over 56–66.
                if (t < 56) yield new float[]{0, -18, 7};  // held on the ground
                float s = smooth((t - 56) / (float) (TONGUE_SLAMS_TICKS - 12 - 56));
                yield new float[]{0, -18 + 10 * s, 7 * (1 - s)};
            }
            case FLICK -> {
                // Visible from 2 to FLICK_TICKS - 4 = 48.
                if (t < 2 || t > FLICK_TICKS - 4) yield null;
                if (t < FLICK_GATHER) {      // out to full length
                    float s = smooth((t - 2) / (float) (FLICK_GATHER - 2));
                    yield new float[]{0, 78, 5.5f * s};
                }
                // Until tick 22 the tip wags by up to ±3° in both yaw and elevation.
                if (t < FLICK_AT[0] - 4) {   // charging, wagging slightly
                    float wag = 3f * Mth.m_14031_(t * 0.4f);
                    yield new float[]{wag, 78 + 3 * Mth.m_14031_(t * 0.3f), 5.5f};
                }
                // Ticks 22–24 drop the tongue from 78° to 4° and shorten it to 3.4, so it lies
                // flat just before the first release at 26.
                if (t < FLICK_AT[0] - 1) {   // flick
                    float s = smooth((t - (FLICK_AT[0] - 4)) / 3f);
                    yield new float[]{0, Mth.m_14179_(s, 78f, 4f), Mth.m_14179_(s, 5.5f, 3.4f)};
                }
                // From 25 to 37 it stays flat at 4°. For three ticks after each release, at 26 and
                // 34, a half sine shortens it by up to 0.5.
                if (t < FLICK_AT[1] + 4) {   // held flat, recoiling at each release
                    float w = 0;
                    for (int at : FLICK_AT) if (t >= at && t < at + 3) w = 0.5f * Mth.m_14031_((t - at) / 3f * 3.1415927f);
                    yield new float[]{0, 4, 3.4f - w};
                }
                // Withdraws over ticks 38–48.
                float s = smooth((t - (FLICK_AT[1] + 4)) / (float) (FLICK_TICKS - 4 - (FLICK_AT[1] + 4)));
                yield new float[]{0, 4 - 8 * s, 3.4f * (1 - s)};
            }
            default -> null;
        };
    }

    /**
     * Is the tongue out far enough to hurt, this tick? The whip has two
     * lashes; the slams hit on the slash, on the sweep back and on the slam.
     * Everything else never hurts.
     */
    public static boolean tongueStrikes(int action, float t) {
        // The windows match the struck.clear() ticks in tongueLash: 19 and 34 for the whip, and
        // 13, 19 and 45 for the slams. Each window therefore starts with a fresh set of foes. All
        // of them fall where tongue() returns a pose.
        return switch (action) {
            case TONGUE_WHIP -> (t >= 19 && t <= 28) || (t >= 34 && t <= 44);
            case TONGUE_SLAMS -> (t >= (float) SLAMS_SLASH + 1 && t <= SLAMS_SWEEP)
                                 || (t >= (float) SLAMS_SWEEP + 1 && t <= SLAMS_RAISE)
                                 || (t >= (float) SLAMS_HIT - 2 && t <= SLAMS_HIT);
            default -> false;
        };
    }

    /** How tightly the hands curl, {@code 0..1}. */
    public static float handCurl(int action, float t) {
        // For GRAB_TOSS the hand clenches from 11 up to 25 and opens on GRAB_SLAM. For FLICK it
        // opens fully for two ticks at the first release (26–27) and for four at the second
        // (34–37).
        return switch (action) {
            case FLICK -> {
                if (t < 8) yield 0.3f;
                if (t < FLICK_AT[0]) yield 0.75f;      // charging its blast
                if (t < FLICK_AT[0] + 2) yield 0f;
                if (t < FLICK_AT[1]) yield 0.7f;
                if (t < FLICK_AT[1] + 4) yield 0f;
                yield 0.25f;                            // relaxing
            }
            case TONGUE_SLAMS -> t >= SLAMS_DOWN ? 0 : 0.1f;
            case TONGUE_WHIP -> 0.1f;
            case GRAB_TOSS -> t >= 11 && t < GRAB_TOSS_TICKS - 14 ? 1f : 0.15f; // clenched while holding
            default -> 0.3f;
        };
    }

    /** The blast building in its hand: rises through the charge, and flares at each release. */
    public static float handLight(int action, float t) {
        // Always 0 outside FLICK. The base glow eases in over ticks 8–22 and flickers by ±15%.
        // Each release raises the value to at least 1.5, falling to 0 over four ticks (t = 26
        // gives 1.5, t = 28 gives 0.75), so the result can exceed 1. From 37 it all fades out by
        // 43.
        if (action != FLICK) return 0;
        float v = smooth((t - FLICK_GATHER) / 14f)
                * (0.85f + 0.15f * Mth.m_14031_(t * 1.7f));
        for (int at : FLICK_AT) if (t >= at && t < at + 4) v = Math.max(v, 1.5f * (1 - (t - at) / 4f));
        if (t > FLICK_AT[1] + 3) v *= 1 - smooth((t - (FLICK_AT[1] + 3)) / 6f);
        return v;
    }

    /**
     * How strongly the poison glows, for {@code action} at {@code t}:
     * {@code 0..1}.
     */
    public static float poisonGlow(int action, float t) {
        // Each case is the lower of a rise and a fall, so the glow holds at 1 between them. SPIT
        // rises over 2–16 and falls over 34–46, RAIN over 4–26 and 38–52, and ROAR over 3–14 and
        // 28–44.
        return switch (action) {
            case SPIT -> Math.min(smooth((t - 2) / 14f),
                    1 - smooth((t - SPIT_END) / 12f));
            case RAIN -> Math.min(smooth((t - 4) / 22f),
                    1 - smooth((t - (RAIN_GEYSER + 12)) / 14f));
            case ROAR -> Math.min(smooth((t - 3) / 11f),
                    1 - smooth((t - (ROAR_AT + 14)) / 16f));
            default -> 0;
        };
    }

    /** The geyser during the rain, {@code 0..1}. */
    public static float geyser(int action, float t) {
        // Rises over ticks 26–29 and falls over 35–40; every other action gives 0.
        return action == RAIN ? Math.min(smooth((t - RAIN_GEYSER) / 3f),
                1 - smooth((t - (RAIN_GEYSER + 9)) / 5f)) : 0;
    }

    // ---- mouth and tongue ---------------------------------------------

    public Vec3 mouth() { return bodyPoint(0, 2.3, 2.8); }

    /**
     * Where the tongue's tip is for this pose — the one point the animation,
     * the lashes and the grip all agree on.
     */
    public Vec3 tongueTip(float[] tongue) {
        // The yaw is added to f_20883_, so the tongue turns with the body. A length of 0 puts the
        // tip on the mouth itself.
        Vec3 d = Vec3.m_82498_(-tongue[1], f_20883_ + tongue[0]);
        return mouth().m_82549_(d.m_82490_(tongue[2]));
    }

    // ---- choosing ------------------------------------------------------

    @Override
    protected void tickCooldowns() {
        // Poise built by a 50-damage blow takes 125 calls to drain; the cooldowns count whole
        // calls and floor at 0.
        poise = Math.max(0, poise - 0.4f);
        poisonCooldown = Math.max(0, poisonCooldown - 1);
        roarCooldown = Math.max(0, roarCooldown - 1);
        grabCooldown = Math.max(0, grabCooldown - 1);
        flickCooldown = Math.max(0, flickCooldown - 1);
    }

    @Override
    protected boolean checkPhases(ServerLevel level, LivingEntity target) {
        // Returns true only when it opens the intro. Setting lastMove to the leap keeps chooseMove
        // from repeating it first, and roarAfterLeap turns the landing into a roar.
        if (introPending) {
            introPending = false;
            faceFoe(target);
            lastMove = LEAP_CROUCH;
            roarAfterLeap = true;
            start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            return true;
        }
        return false;
    }

    @Override
    protected boolean chooseMove(ServerLevel level, LivingEntity target, double distance) {
        // Turns the centre distance into a gap by taking off half of each m_20205_. With values
        // 2.8 and 0.6 and centres 8 apart, the gap is 8 - 1.7 = 6.3: that is the mid band, past 6,
        // where the pool may be emptied.
        distance -= (m_20205_() + target.m_20205_()) * 0.5;
        // The target counts as behind when its direction is more than 115° from facing().
        boolean behind = angleTo(target) > 115;

        List<int[]> pool = new ArrayList<>(); // {action, weight}
        if (distance < 4) {
            // Close: swipes, slams and the kick.
            add(pool, COMBO_A, 3);
            add(pool, COMBO_B, 3);
            add(pool, TRIPLE, 2);
            add(pool, TONGUE_SLAMS, 2);
            // A weight of 0 adds an entry that removeIf drops later; this is how a cooldown turns
            // a move off.
            add(pool, ROAR, roarCooldown == 0 ? 1 : 0);
            add(pool, TONGUE_WHIP, 1);
            add(pool, KICK, behind ? 6 : 1); // the back kick, likelier with the foe behind
        } else if (distance < 9) {
            // The tongue governs the mid-field.
            add(pool, TONGUE_WHIP, 3);
            add(pool, TONGUE_SLAMS, 3);
            add(pool, FLICK, flickCooldown == 0 ? 2 : 0);
            add(pool, GRAB_CROUCH, grabCooldown == 0 ? 2 : 0);
            add(pool, SPIT, poisonCooldown == 0 ? 2 : 0);
            add(pool, RAIN, poisonCooldown == 0 ? 1 : 0);
            add(pool, LEAP_CROUCH, 1);
            add(pool, ROAR, roarCooldown == 0 ? 1 : 0);
            if (distance > 6 && f_19796_.m_188503_(4) == 0)
                pool.clear(); // Now and then picks nothing at the far end of mid range.
        } else {
            // Far: closes the gap, or shoots across it.
            add(pool, LEAP_CROUCH, distance < 16 ? 3 : 1);
            add(pool, DASH, 3);
            add(pool, FLICK, flickCooldown == 0 && distance < 15 ? 2 : 0);
            add(pool, SPIT, poisonCooldown == 0 && distance < 10 ? 1 : 0);
            add(pool, RAIN, poisonCooldown == 0 ? 1 : 0);
        }
        // Drop moves on cooldown, and the last move if anything else is open.
        pool.removeIf(p -> p[1] <= 0);
        // The last move is removed only when some other move remains, so a pool holding nothing
        // else can still repeat it.
        if (pool.stream().anyMatch(p -> p[0] != lastMove)) pool.removeIf(p -> p[0] == lastMove);
        int total = 0;
        for (int[] p : pool) total += p[1];
        // An empty pool starts nothing and returns false.
        if (total == 0) return false;
        // Each roll from 0 to total - 1 maps to one entry. Example: weights COMBO_B 3, TRIPLE 2,
        // SLAMS 2, ROAR 1, WHIP 1, KICK 1 make 10; a roll of 4 passes COMBO_B (4 - 3 = 1) and
        // stops at TRIPLE (1 - 2 = -1).
        int roll = f_19796_.m_188503_(total);
        for (int[] p : pool) { roll -= p[1]; if (roll < 0) return startMove(p[0]); }
        return false;
    }

    private static void add(List<int[]> pool, int action, int weight) {
        pool.add(new int[]{action, weight});
    }

    /**
     * Gives 0–180° between facing() and the flat offset to the target, and 0 when the two stand
     * almost on the same spot. A foe straight behind gives 180.
     */
    private double angleTo(LivingEntity target) {
        Vec3 to = new Vec3(target.m_20185_() - m_20185_(), 0, target.m_20189_() - m_20189_());
        if (to.m_82556_() < 1.0E-4) return 0;
        return Math.toDegrees(Math.acos(Mth.m_14008_(facing().m_82526_(to.m_82541_()), -1, 1)));
    }

    /** Opens {@code action}; false if it cannot start now. */
    public boolean startMove(int action) {
        // Refuses while any action runs, or off the server. lastMove and the breather count are
        // updated before the switch, so they cover every case the switch handles, the kick's turn
        // included.
        if (getAction() != 0 || !(m_9236_() instanceof ServerLevel)) return false;
        LivingEntity target = m_5448_();
        lastMove = action;
        movesSinceBreather++;
        switch (action) {
            case LEAP_CROUCH -> {
                // Only one leap in three ends in a roar, and then only when the roar is off
                // cooldown.
                roarAfterLeap = roarCooldown == 0 && f_19796_.m_188503_(3) == 0;
                start(LEAP_CROUCH, LEAP_CROUCH_TICKS);
            }
            // Cooldowns are in tickCooldowns calls. SPIT and RAIN share poisonCooldown, so either
            // one blocks both.
            case ROAR -> { start(ROAR, ROAR_TICKS); roarCooldown = 300; }
            case COMBO_A -> start(COMBO_A, COMBO_A_TICKS);
            case COMBO_B -> start(COMBO_B, COMBO_B_TICKS);
            case TRIPLE -> start(TRIPLE, TRIPLE_TICKS);
            case TONGUE_WHIP -> start(TONGUE_WHIP, TONGUE_WHIP_TICKS);
            case GRAB_CROUCH -> { start(GRAB_CROUCH, GRAB_CROUCH_TICKS); grabCooldown = 200; }
            case TONGUE_SLAMS -> start(TONGUE_SLAMS, TONGUE_SLAMS_TICKS);
            case FLICK -> { start(FLICK, FLICK_TICKS); flickCooldown = 140; }
            case SPIT -> { start(SPIT, SPIT_TICKS); poisonCooldown = 260; }
            case RAIN -> { start(RAIN, RAIN_TICKS); poisonCooldown = 300; }
            case DASH -> start(DASH, DASH_TICKS);
            case KICK -> {
                // A foe in front makes the boss turn first: turnTo is the yaw to the target plus
                // 180, so the kick's back faces the foe. The early return skips the faceFoe call
                // at the end of the method.
                if (target != null && angleTo(target) <= 115) { // Turns its back to the foe first.
                    turnFrom = m_146908_();
                    turnTo = yawTo(target.m_20182_()) + 180;
                    start(KICK_TURN, KICK_TURN_TICKS);
                    beginArc(m_20182_(), 1.2, KICK_TURN_TICKS - 4);
                    return true;
                }
                // With the foe already behind, the kick starts at once.
                start(KICK, KICK_TICKS);
                return true;
            }
            default -> { return false; }
        }
        // Every move that breaks out of the switch faces the target as it opens.
        faceFoe(target);
        return true;
    }

    /** A pause in the swings. The moves still answer to their own cooldowns. */
    public void holdMoves(int ticks) { moveCooldown = Math.max(moveCooldown, ticks); }

    /** Lifts any pause between moves. */
    public void releaseMoves() { moveCooldown = 0; }

    /** Clears the special-move cooldowns and the last move. */
    public void readyMoves() { poisonCooldown = 0; roarCooldown = 0; grabCooldown = 0; flickCooldown = 0; lastMove = -1; }

    /** {@code 1} always chains a flick after a string, {@code -1} leaves it to chance, any other value never. */
    public void setFlickChain(int chain) { flickChain = chain; }

    /** A short rest, and a longer one after every third move. */
    private void breather() {
        // After a third counted move the rest is 32 ticks; otherwise it is 12 to 21.
        if (movesSinceBreather >= 3) {
            movesSinceBreather = 0;
            rest(32);
        } else rest(12 + f_19796_.m_188503_(10));
    }

    /** After a string of blows, sometimes follows up with a flick. */
    private void afterString(@Nullable LivingEntity target) {
        // With flickChain at 1 the flick always follows. With -1 it needs the flick cooldown at 0
        // and a roll under 2 out of 5. The flick sets its own cooldown and lastMove like startMove
        // does; when it ends, finishAction's default branch calls breather.
        boolean chain = flickChain == 1 || (flickChain == -1 && flickCooldown == 0 && f_19796_.m_188503_(5) < 2);
        if (target != null && target.m_6084_() && chain) {
            flickCooldown = 140;
            lastMove = FLICK;
            faceFoe(target);
            start(FLICK, FLICK_TICKS);
        } else breather();
    }

    private float yawTo(Vec3 at) {
        // Converts radians to degrees and subtracts 90. A point in +z from the boss gives 90 - 90
        // = 0°.
        return (float) (Mth.m_14136_(at.f_82481_ - m_20189_(), at.f_82479_ - m_20185_()) * 57.29577951308232) - 90;
    }

    /**
     * tongueTip reads f_20883_, so writing all three together keeps the tongue turning with the
     * body.
     */
    private void setYawAll(float degrees) { m_146922_(degrees); f_20883_ = degrees; f_20885_ = degrees; }

    // ---- actions ---------------------------------------------------------

    @Override
    protected void whileActing(ServerLevel level, int action, @Nullable LivingEntity target, int elapsed) {
        // Sends each stage to its handler once per tick. The handlers key all their timing on
        // elapsed against the tick counts passed to start.
        switch (action) {
            case LEAP_CROUCH, GRAB_CROUCH -> {
                still();
                faceFoe(target);
                if (elapsed == 2) m_5496_(SoundEvents.f_215690_, 2.5f, 0.45f);
            }
            case LEAP_AIR, GRAB_LEAP -> {
                followArc(elapsed);
                if (elapsed % 2 == 0) level.m_8767_(ParticleTypes.f_123804_,
                        m_20185_(), m_20186_() + 0.5, m_20189_(), 3, 0.6, 0.3, 0.6, 0);
            }
            case LEAP_LAND, KICK_FLOP, GRAB_MISS, STAGGER -> {
                // A stagger drifts backwards for its first 5 ticks; the other recovery stages
                // stand still.
                if (action == STAGGER && elapsed < 5) stepForward(-0.08); else still();
                if (action == KICK_FLOP && elapsed == 20) m_5496_(SoundEvents.f_215696_, 2.0f, 0.5f);
            }
            case ROAR -> roar(level, target, elapsed);
            case COMBO_A -> comboA(level, target, elapsed);
            case COMBO_B -> comboB(level, target, elapsed);
            case TRIPLE -> triple(level, target, elapsed);
            case KICK_TURN -> {
                if (elapsed < 10) followArc(elapsed); else still();
                // Once elapsed passes 10, smooth holds at 1, so ticks 10–13 keep the end angle
                // while the boss stands still.
                setYawAll(turnFrom + Mth.m_14177_(turnTo - turnFrom) * smooth(elapsed / 10f));
                if (elapsed == 10) {
                    m_20242_(false);
                    splash(level, m_20182_(), 1.2);
                }
            }
            case KICK -> kick(level, target, elapsed);
            case TONGUE_WHIP, TONGUE_SLAMS -> tongueLash(level, target, action, elapsed);
            case DASH_SLIDE -> slide(level, elapsed);
            case GRAB_TOSS -> grabToss(level, target, elapsed);
            case SPIT -> spit(level, target, elapsed);
            case RAIN -> rain(level, target, elapsed);
            case DASH -> dive(level, target, elapsed);
            case FLICK -> flick(level, target, elapsed);
            default -> still();
        }
    }

    @Override
    protected void finishAction(ServerLevel level, int action, @Nullable LivingEntity target) {
        // Runs when a stage ends. It either opens the next stage of the same move or hands over to
        // afterString or breather.
        switch (action) {
            case LEAP_CROUCH -> {
                // The landing point is taken at takeoff, so a foe who moves during the 16 airborne
                // ticks is not followed.
                leapTarget = landingNear(target, 1.4);
                takeOff(level);
                start(LEAP_AIR, LEAP_AIR_TICKS);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), leapTarget.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                        5.0, LEAP_AIR_TICKS - 1);
            }
            case LEAP_AIR -> {
                land(level);
                // The landing slam centres one block ahead: radius 3, damage 1.2, knockback 0.45.
                slam(level, m_20182_().m_82549_(facing().m_82490_(1)), 3, 1.2f, 0.45);
                start(LEAP_LAND, LEAP_LAND_TICKS);
            }
            case LEAP_LAND -> {
                // The roar is opened here without startMove, so its cooldown is set by hand.
                if (roarAfterLeap) {
                    roarAfterLeap = false;
                    roarCooldown = 300;
                    faceFoe(target);
                    start(ROAR, ROAR_TICKS);
                } else breather();
            }
            case ROAR -> breather();
            // Every string of blows ends through afterString, which may chain a flick.
            case COMBO_A, COMBO_B, TRIPLE, TONGUE_WHIP, TONGUE_SLAMS -> afterString(target);
            case KICK_TURN -> { m_20242_(false); start(KICK, KICK_TICKS); }
            case KICK -> start(KICK_FLOP, KICK_FLOP_TICKS);
            case KICK_FLOP, DASH_SLIDE, GRAB_MISS -> breather();
            case GRAB_CROUCH -> {
                leapTarget = landingNear(target, 0.6);
                takeOff(level);
                start(GRAB_LEAP, GRAB_LEAP_TICKS);
                beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), leapTarget.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                        3.0, GRAB_LEAP_TICKS - 1);
            }
            case GRAB_LEAP -> {
                land(level);
                // The foe is searched for only on landing, so one who has moved away by then is
                // missed.
                LivingEntity catcher = grabNearest(level);
                if (catcher != null) {
                    held = catcher.m_20148_();
                    start(GRAB_TOSS, GRAB_TOSS_TICKS);
                    tellNearby("message.wukong.baw_li_guhh_baw.grab", ChatFormatting.GREEN);
                } else {
                    splash(level, m_20182_(), 1.6);
                    start(GRAB_MISS, GRAB_MISS_TICKS);
                }
            }
            // Clears held even when grabToss stopped early, for example after the foe died before
            // the slam.
            case GRAB_TOSS -> { releaseHeld(); breather(); }
            case DASH -> {
                land(level);
                // Each dive ends in a ground strike 1.6 blocks ahead, radius 2.4, before the
                // slide.
                Vec3 impact = bodyPoint(0, 0, 1.6);
                strikeAround(impact, 2.4, 1.1f, 1.0, 0.3);
                splash(level, impact, 2.2);
                m_5496_(SoundEvents.f_12278_, 2.5f, 0.5f);
                start(DASH_SLIDE, DASH_SLIDE_TICKS);
            }
            default -> breather();
        }
    }

    private void takeOff(ServerLevel level) {
        m_5496_(SoundEvents.f_215695_, 3, 0.45f);
        splash(level, m_20182_(), 1.6);
    }

    private void land(ServerLevel level) {
        // Snaps to the arc's final tick and zeroes velocity, so the landing does not depend on
        // where the last followArc left the boss.
        followArc(arcTicks() - 1);
        m_20242_(false);
        m_20256_(Vec3.f_82478_);
        m_5496_(SoundEvents.f_12037_, 2.5f, 0.6f);
    }

    // ---- moves ------------------------------------------------------------

    private void roar(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Faces the foe only during the first 12 ticks, so the shout at 14 is not turned.
        still();
        if (elapsed < 12) faceFoe(target);
        if (elapsed == 4) m_5496_(SoundEvents.f_215690_, 3, 0.5f);
        if (elapsed == ROAR_AT) {
            m_5496_(SoundEvents.f_12363_, 3, 1.3f);
            m_5496_(SoundEvents.f_215693_, 3, 0.35f);
            tellNearby("message.wukong.baw_li_guhh_baw.roar", ChatFormatting.GREEN);
            for (LivingEntity nearby : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(6, 3, 6), this::isFoe)) {
                // Foes up to 6.5 blocks plus their own m_20205_ are pushed, slowed and marked for
                // 50 ticks. A foe standing almost on the boss is not pushed but still gets the
                // effects.
                if (nearby.m_20270_(this) <= 6.5 + nearby.m_20205_()) {
                    Vec3 push = nearby.m_20182_().m_82546_(m_20182_());
                    Vec3 flat = new Vec3(push.f_82479_, 0, push.f_82481_);
                    if (flat.m_82556_() > 1.0E-4) {
                        flat = flat.m_82541_();
                        nearby.m_147240_(1.5, -flat.f_82479_, -flat.f_82481_);
                        nearby.f_19864_ = true;
                    }
                    nearby.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 50, 1), this);
                    nearby.m_147207_(new MobEffectInstance(MobEffects.f_19613_, 50, 0), this);
                    level.m_8767_(ParticleTypes.f_123797_, nearby.m_20185_(), nearby.m_20188_() + 0.4,
                            nearby.m_20189_(), 10, 0.3, 0.2, 0.3, 0.1);
                }
            }
        }
        // Fires at 14, 18, 22 and 26. The ring radius grows 1.2, 2.6, 4.0, 5.4, and the burst
        // grows 2, 4, 6, 8.
        if (elapsed >= ROAR_AT && elapsed <= ROAR_AT + 12 && (elapsed - ROAR_AT) % 4 == 0) {
            Vec3 at = bodyPoint(0, 2.6, 1.4);
            DivineLightEntity.ring(level, at, facing(), 1.2 + (elapsed - ROAR_AT) * 0.35, PALE_GREEN, 0.2f, 8);
            DivineLightEntity.burst(level, m_20182_().m_82520_(0, 0.3, 0), new Vec3(0, 1, 0),
                    2.0 + (elapsed - ROAR_AT) * 0.5, GREEN, 0.25f, 8);
            level.m_8767_(BawLiGuhhBawPoison.GREEN, at.f_82479_, at.f_82480_, at.f_82481_,
                    16, 0.8, 0.6, 0.8, 0.05);
        }
    }

    private void comboA(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Faces the foe before tick 9 and during 15–20; otherwise it keeps its heading so each
        // swipe lands where it was aimed.
        if (elapsed < COMBO_A_HITS[0] - 3
                || (elapsed > COMBO_A_HITS[0] + 2 && elapsed < COMBO_A_HITS[1] - 3)) faceFoe(target);
        if ((elapsed >= COMBO_A_HITS[0] - 3 && elapsed <= COMBO_A_HITS[0])
                || (elapsed >= COMBO_A_HITS[1] - 3 && elapsed <= COMBO_A_HITS[1])) {
            stepForward(0.16); // Steps into each hit.
        } else still();
        // The wind-up sounds play at 4 and 17, ahead of each swipe.
        if (elapsed == 4 || elapsed == COMBO_A_HITS[1] - 7) m_5496_(SoundEvents.f_215690_, 2, 0.55f);
        if (elapsed == COMBO_A_HITS[0]) {
            swipe(level, 4.4, 100, 0.8f, 1.0, true); // From the right.
        } else if (elapsed == COMBO_A_HITS[1]) {
            struck.clear(); // And back from the left.
            swipe(level, 4.4, 100, 0.8f, 1.2, false);
        }
    }

    private void comboB(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // One wide swipe of ±150°, 300° in all, at 1.1 damage, plus an extra trail of ±75° from
        // the other side.
        still();
        if (elapsed < COMBO_B_AT - 4) faceFoe(target);
        if (elapsed == 6) m_5496_(SoundEvents.f_215690_, 2.5f, 0.45f);
        if (elapsed == COMBO_B_AT) {
            swipe(level, 4.6, 150, 1.1f, 1.3, true);
            swipeTrail(level, 4.6, 75, false);
            m_5496_(SoundEvents.f_12317_, 2.5f, 0.45f);
        }
    }

    private void triple(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Faces the foe before 8, during 16–19 and during 26–31, and keeps its heading while each
        // slap lands.
        if ((elapsed < COMBO_A_HITS[0] - 4) || (elapsed >= TRIPLE_SLAPS[0] + 4 && elapsed < TRIPLE_SLAPS[1] - 4)
                || (elapsed >= TRIPLE_SLAPS[1] + 2 && elapsed < TRIPLE_HOP)) faceFoe(target);

        if (elapsed == TRIPLE_HOP) {
            // The leap that spaces it for the slam.
            Vec3 to = landingNear(target, 1.4);
            Vec3 flat = to.m_82546_(m_20182_());
            // A hop that would carry more than 3 blocks is cut to 3 along the flattened direction,
            // at its current height.
            if (flat.m_165924_() > 3) to = m_20182_().m_82549_(flat.m_82542_(1, 0, 1).m_82541_().m_82490_(3));
            beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                    2.4, TRIPLE_SLAM - TRIPLE_HOP);
            m_5496_(SoundEvents.f_215695_, 2.5f, 0.5f);
        }

        // The arc covers ticks 32–41. The steps come at 9–13 and 21–25, each into a slap.
        if (elapsed >= TRIPLE_HOP && elapsed < TRIPLE_SLAM) {
            followArc(elapsed - TRIPLE_HOP); // the leap that spaces it for the slam
        } else if ((elapsed >= COMBO_A_HITS[0] - 3 && elapsed <= COMBO_A_HITS[0] + 1)
                || (elapsed >= TRIPLE_SLAPS[0] + 9 && elapsed <= TRIPLE_SLAPS[0] + 13)) {
            stepForward(0.14);
        } else {
            still();
        }

        if (elapsed == TRIPLE_SLAPS[0]) {
            swipe(level, 4.2, 75, 0.75f, 0.5, true);
        } else if (elapsed == TRIPLE_SLAPS[1]) {
            struck.clear();
            swipe(level, 4.2, 75, 0.75f, 0.5, false);
        } else if (elapsed == TRIPLE_SLAM) {
            // Lands the hop by hand at 42, since this stage has no finishAction landing. The slam
            // strikes 1.8 blocks ahead with radius 3 and damage 1.25.
            m_20242_(false);
            m_20256_(Vec3.f_82478_);
            struck.clear();
            slam(level, bodyPoint(0, 0, 1.8), 3, 1.25f, 0.5);
        }
    }

    private void kick(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // The step forward shrinks each tick from 0.32 to 0.12 over ticks 12–17.
        if (elapsed == 4) m_5496_(SoundEvents.f_215690_, 2, 0.55f);
        if (elapsed >= KICK_AT && elapsed <= KICK_AT + 5) stepForward(0.32 - (elapsed - KICK_AT) * 0.04);
        else still();
        if (elapsed == KICK_AT) {
            Vec3 rearward = facing().m_82548_();
            // 1.3× the attack damage, 22.1 at a base of 17.
            float damage = (float) m_21133_(Attributes.f_22281_) * 1.3f;
            for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                    m_20191_().m_82377_(5.8, 2, 5.8), this::isFoe)) {
                Vec3 toward = hit.m_20182_().m_82546_(m_20182_());
                Vec3 flat = new Vec3(toward.f_82479_, 0, toward.f_82481_);
                // Skips foes whose horizontal distance, less half their m_20205_, exceeds 4.8, or
                // who stand more than 2.5 above or 2 below.
                if (flat.m_82553_() - hit.m_20205_() * 0.5 > 4.8 || toward.f_82480_ > 2.5 || toward.f_82480_ < -2) continue;
                // Beyond a small radius, only foes within 65° of straight behind are hit, a 130°
                // cone. Foes almost on top of the boss are hit from any side.
                if (flat.m_82556_() > 0.5
                        && Math.toDegrees(Math.acos(Mth.m_14008_(rearward.m_82526_(flat.m_82541_()), -1, 1))) > 65) continue;
                hurtFoe(hit, damage, flat, 1.6, 0.4);
            }
            Vec3 foot = bodyPoint(0, 0.9, -2.2);
            level.m_8767_(ParticleTypes.f_123766_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123769_, foot.f_82479_, foot.f_82480_, foot.f_82481_, 30, 0.8, 0.4, 0.8, 0.3);
            DivineLightEntity.burst(level, foot, rearward, 1.6, WATER, 0.25f, 6);
            m_5496_(SoundEvents.f_12316_, 2, 0.5f);
            m_5496_(SoundEvents.f_12357_, 1.5f, 0.9f);
        }
        // Five ticks after the kick, its front lands with a splash 1.4 blocks ahead.
        if (elapsed == KICK_AT + 5) {
            splash(level, bodyPoint(0, 0, 1.4), 1.8);
            m_5496_(SoundEvents.f_12278_, 1.8f, 0.6f);
        }
    }

    private void tongueLash(ServerLevel level, @Nullable LivingEntity target, int action, int elapsed) {
        // One handler serves both moves and is keyed on the same tick tables as tongue() and
        // tongueStrikes.
        still();
        boolean slams = action == TONGUE_SLAMS;
        // The slams stop facing at 10, before the slash, and turn again during 28–41 as the tongue
        // rises.
        if (slams ? (elapsed < SLAMS_SLASH - 2 || (elapsed >= 28 && elapsed < 42))
                : elapsed < 16) faceFoe(target);
        if (elapsed == 2) m_5496_(SoundEvents.f_215690_, 2.5f, 0.5f);
        // The sound of each swing.
        if ((!slams && (elapsed == 16 || elapsed == 33))
                || (slams && (elapsed == 12 || elapsed == 19 || elapsed == 44))) {
            m_5496_(SoundEvents.f_215697_, 3, 0.45f);
            m_5496_(SoundEvents.f_12317_, 2, 0.6f);
        }
        // Each new swing may hit the same foes again.
        if ((!slams && (elapsed == 19 || elapsed == 34))
                || (slams && (elapsed == SLAMS_SLASH + 1 || elapsed == SLAMS_SWEEP + 1 || elapsed == SLAMS_DOWN + 1)))
            struck.clear();

        if (slams && elapsed == SLAMS_HIT) {
            // The slam lands where the tip comes down.
            float[] t = tongue(TONGUE_SLAMS, elapsed);
            if (t == null) return;
            Vec3 tip = tongueTip(t);
            // The ground strike sits under the tip at the boss's own feet height, so a raised tip
            // still hits the ground below it.
            Vec3 where = new Vec3(tip.f_82479_, m_20186_(), tip.f_82481_);
            strikeAround(where, 2.4, 1.3f, 0.8, 0.3);
            splash(level, where, 1.8);
            level.m_8767_(BawLiGuhhBawPoison.GREEN, where.f_82479_, where.f_82480_ + 0.4, where.f_82481_,
                    24, 0.9, 0.3, 0.9, 0.02);
            DivineLightEntity.burst(level, where.m_82520_(0, 0.2, 0), new Vec3(0, 1, 0), 2.2, GREEN, 0.3f, 8);
            m_5496_(SoundEvents.f_11913_, 1.2f, 0.7f);
            m_5496_(SoundEvents.f_12316_, 2.5f, 0.5f);
        }

        // Damage is applied only inside tongueStrikes' windows.
        if (!tongueStrikes(action, elapsed)) return;
        // The previous tick's pose lets each strike cover the whole path the tip swept. At these
        // windows' first ticks (18 for the whip, 12 for the slams) tongue() still returns a pose.
        float[] now = tongue(action, elapsed), before = tongue(action, elapsed - 1);
        if (now == null) return;
        Vec3 base = mouth();
        // The slams' sweep back hits a little softer.
        float power = slams && elapsed > SLAMS_SWEEP && elapsed <= SLAMS_RAISE ? 0.9f : 1f;
        // Splits each tick's motion into thirds. Mid-lash the whip turns up to about 50° a tick
        // (300° × 1.5 / 9), roughly 6 blocks of arc at length 7, and three lines leave no gap for
        // a foe to fall through.
        for (int i = 1; i <= 3; i++) { // swept through its arc, not teleported along it
            float[] mid = before == null ? now : new float[]{Mth.m_14179_(i / 3f, before[0], now[0]),
                    Mth.m_14179_(i / 3f, before[1], now[1]), Mth.m_14179_(i / 3f, before[2], now[2])};
            strikeLine(base, tongueTip(mid), 1.4, power, 1.0);
        }
        // Spray where the tip skims the ground.
        Vec3 tip = tongueTip(now);
        // Spray shows only when the tip is less than 1.2 above the boss's feet.
        if (tip.f_82480_ < m_20186_() + 1.2)
            level.m_8767_(ParticleTypes.f_123769_, tip.f_82479_, m_20186_() + 0.2, tip.f_82481_,
                    8, 0.4, 0.1, 0.4, 0.2);
    }

    private void flick(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Faces the foe every tick, so each orb leaves aimed at its current position.
        still();
        faceFoe(target);
        if (elapsed == 3) m_5496_(SoundEvents.f_215697_, 2.5f, 0.5f);
        if (elapsed == 10) m_5496_(SoundEvents.f_276532_, 2.5f, 1.2f);
        float[] t = tongue(FLICK, elapsed);
        if (t == null) return;
        Vec3 tip = tongueTip(t);
        // It builds on the tip before it lets fly.
        if (elapsed >= FLICK_GATHER && elapsed < FLICK_AT[1] && elapsed % 2 == 0) {
            // Charges on even ticks from 8 to 32.
            level.m_8767_(ParticleTypes.f_123810_, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.25, 0.25, 0.25, 0);
            level.m_8767_(GOLD_SPARK, tip.f_82479_, tip.f_82480_, tip.f_82481_, 2, 0.2, 0.2, 0.2, 0);
        }
        for (int release : FLICK_AT) {
            if (elapsed != release) continue;
            // Aimed straight ahead without a target; fired from the mouth when
            // the foe stands inside the tongue's reach.
            Vec3 aim = target == null ? tip.m_82549_(facing().m_82490_(10))
                    : target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
            // The orb starts at the tip only when the foe stands at least a block beyond the tip's
            // horizontal reach; a closer foe is shot from the mouth instead.
            Vec3 from = target == null || target.m_20182_().m_82546_(m_20182_()).m_165924_()
                    >= tip.m_82546_(m_20182_()).m_165924_() + 1 ? tip : mouth();
            // 0.6× the attack damage per orb, two orbs per flick.
            BawLiGuhhBawPoison.orb(level, this, from, aim, 1.0, (float) m_21133_(Attributes.f_22281_) * 0.6f);
            DivineLightEntity.star(level, tip, facing(), 1.3, LIGHT, 6);
            m_5496_(SoundEvents.f_12417_, 2.5f, 1.6f);
            m_5496_(SoundEvents.f_11687_, 2, 0.6f);
        }
    }

    /** The nearest foe in front of it, close and level enough to grab. */
    @Nullable
    private LivingEntity grabNearest(ServerLevel level) {
        // Only foes inside the box grown by 3, 2 and 3 are considered.
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        Vec3 jaw = bodyPoint(0, 0, 1.2);
        for (LivingEntity hit : level.m_6443_(LivingEntity.class,
                m_20191_().m_82377_(3, 2, 3), this::isFoe)) {
            // Measured from the jaw point 1.2 blocks ahead, at the foe's own height, so only the
            // horizontal offset counts.
            double d = hit.m_20275_(jaw.f_82479_, hit.m_20186_(), jaw.f_82481_);
            if (d > 9 || Math.abs(hit.m_20186_() - m_20186_()) >= 2.5) continue; // Too far, or too high or low.
            // A grab-immune foe is passed over but the search goes on, so a further foe can still
            // be caught.
            if (d < bestDist && !FormLogic.grabImmune(hit)) { best = hit; bestDist = d; }
        }
        return best;
    }

    /** Who is being held right now, if they are still alive. */
    @Nullable
    public LivingEntity held() {
        // Looks the UUID up again on every call and returns null once the entity is gone or dead;
        // the field itself stays set until releaseHeld, GRAB_SLAM or a reload clears it.
        if (held == null || !(m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(held) instanceof LivingEntity e && e.m_6084_() ? e : null;
    }

    private void releaseHeld() {
        // Clears the field first, so held() returns null from here on even though the entity is
        // still used below.
        LivingEntity e = held();
        held = null;
        if (e != null) e.f_19789_ = 0;
    }

    private void grabToss(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // With nobody held the stage just runs out, and finishAction then releases.
        still();
        LivingEntity who = held();
        if (who == null) return;
        faceTowards(who.m_20182_());

        // Tossed up, caught on the tongue, then slammed down in front.
        if (elapsed == 2) {
            // The toss at tick 2 deals 0.4× the attack damage, 6.8 at a base of 17, then throws
            // the foe upwards.
            who.m_6469_(blowSource(), (float) m_21133_(Attributes.f_22281_) * 0.4f);
            who.m_20334_(0, 1.1, 0);
            who.f_19864_ = true;
            m_5496_(SoundEvents.f_215697_, 2.5f, 0.5f);
            splash(level, who.m_20182_(), 1.2);
        }

        float[] t = tongue(GRAB_TOSS, elapsed);
        // From 12 to 25 the foe hangs with its middle at the tip, half its height below it.
        if (elapsed >= GRAB_CATCH && elapsed < GRAB_SLAM && t != null) {
            // Hung from the tongue's tip.
            Vec3 tip = tongueTip(t);
            moveHeld(who, tip.m_82492_(0, who.m_20206_() * 0.5, 0));
            if (elapsed == GRAB_CATCH) {
                m_5496_(SoundEvents.f_215697_, 3, 0.4f);
                m_5496_(SoundEvents.f_12388_, 2, 0.5f);
            }
        }
        if (elapsed == GRAB_SLAM) {
            // On the slam the foe is set 3.2 blocks ahead at the boss's feet height, whatever the
            // tongue's pose.
            Vec3 ground = bodyPoint(0, 0, 3.2); // Slammed down, and pushed on along its facing.
            moveHeld(who, new Vec3(ground.f_82479_, m_20186_(), ground.f_82481_));
            who.f_19802_ = 0;
            who.f_19789_ = 0;
            // 1.5× the attack damage. The push along facing happens only if the damage call
            // returns true.
            if (who.m_6469_(blowSource(), (float) m_21133_(Attributes.f_22281_) * 1.5f)) {
                who.m_20334_(facing().f_82479_ * 0.3, 0.3, facing().f_82481_ * 0.3);
                who.f_19864_ = true;
            }
            splash(level, ground, 2.2);
            groundCrack(level, ground, 1.8);
            m_5496_(SoundEvents.f_11913_, 1.4f, 0.6f);
            m_5496_(SoundEvents.f_12316_, 2.5f, 0.5f);
            // Clearing held here makes grabToss return early for the rest of the stage.
            held = null;
        }
    }

    private void moveHeld(LivingEntity who, Vec3 to) {
        // Velocity is zeroed before each move, so the foe keeps no speed from the toss or from
        // previous ticks.
        who.m_20256_(Vec3.f_82478_);
        who.f_19789_ = 0;
        if (who instanceof ServerPlayer player) player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        else who.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        who.f_19864_ = true;
    }

    /** The yaw offset the mouth is spitting towards at {@code elapsed}, or NaN outside the spray. */
    public static float spitSweep(int action, float elapsed) {
        // NaN marks the ticks outside the spray. Inside, the angle runs 35° to -35° and passes 0
        // at tick 25, where smooth(0.5) = 0.5.
        if (action != SPIT || elapsed < SPIT_START || elapsed > SPIT_END) return Float.NaN;
        return 35 - 70 * smooth((elapsed - SPIT_START) / (float) (SPIT_END - SPIT_START));
    }

    private void spit(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Faces the foe until 14 and then holds that heading, so the sweep is relative to where it
        // last aimed.
        still();
        if (elapsed < SPIT_START - 2) faceFoe(target);
        if (elapsed == 3) m_5496_(SoundEvents.f_215690_, 3, 0.4f);
        float sweep = spitSweep(SPIT, elapsed);
        if (Float.isNaN(sweep)) return;
        if (elapsed == SPIT_START) {
            m_5496_(SoundEvents.f_12388_, 3, 0.3f);
            m_5496_(SoundEvents.f_12278_, 2, 0.4f);
        }
        // A swamp in front of it, early in the sweep.
        if (elapsed == SPIT_START + 2)
            BawLiGuhhBawPoison.swamp(level, this, m_20182_().m_82549_(facing().m_82490_(5)), SPIT_SWAMP, SPIT_SWAMP_LIFE);

        // The spray direction is the body yaw plus the sweep; the hit line, the splash and the
        // particles all use it.
        Vec3 fling = Vec3.m_82498_(0, f_20883_ + sweep);
        Vec3 source = mouth();
        // The splash walks out along the spray and starts over.
        double far = 3 + 5.0 * ((elapsed - SPIT_START) % 6) / 6;
        // far cycles every six ticks: 3 at tick 16, 7.17 at 21, and back to 3 at 22.
        Vec3 splash = m_20182_().m_82549_(fling.m_82490_(far));
        // Clears at 16 and 26, so each foe is hurt at most once per ten ticks, twice in the whole
        // spray.
        if ((elapsed - SPIT_START) % 10 == 0) struck.clear();
        int bite = BawLiGuhhBawConfig.poisonTicks();
        float damage = (float) m_21133_(Attributes.f_22281_) * 0.5f;
        Vec3 end = m_20182_().m_82549_(fling.m_82490_(8)).m_82520_(0, 0.3, 0);
        for (LivingEntity hit : level.m_6443_(LivingEntity.class, new AABB(source, end).m_82400_(1.5),
                this::isFoe)) {
            // A foe is hit only if its box, grown by 0.8, meets the segment from the mouth to the
            // end 8 blocks out.
            if (hit.m_20191_().m_82400_(0.8).m_82371_(source, end).isEmpty()) continue;
            // The effect is added only for a new foe whose damage landed, and never when
            // poisonTicks() is 0 or below.
            if (struck.add(hit.m_20148_()) && hurtFoe(hit, damage, fling, 0.3, 0) && bite > 0)
                hit.m_147207_(new MobEffectInstance(MobEffects.f_19614_, bite, 1), this);
        }
        // Four random points along the line each tick.
        for (int i = 0; i < 4; i++) {
            Vec3 p = source.m_165921_(end, f_19796_.m_188500_());
            level.m_8767_(BawLiGuhhBawPoison.GREEN, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.3, 0.3, 0.3, 0);
        }
        level.m_8767_(ParticleTypes.f_123753_, splash.f_82479_, splash.f_82480_ + 0.2, splash.f_82481_,
                4, 0.4, 0.1, 0.4, 0.08);
    }

    private void rain(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Faces the foe until the geyser at 26 and then holds its heading.
        still();
        if (elapsed < RAIN_GEYSER) faceFoe(target);
        // Three belly beats, each spilling a little poison.
        for (int u : RAIN_BEATS) {
            if (elapsed != u) continue;
            m_5496_(SoundEvents.f_215696_, 3, 0.4f);
            m_5496_(SoundEvents.f_12387_, 2, 0.5f);
            Vec3 from = bodyPoint(0, 1.2, 1.4);
            level.m_8767_(BawLiGuhhBawPoison.GREEN, from.f_82479_, from.f_82480_, from.f_82481_,
                    12, 0.6, 0.4, 0.6, 0.05);
        }
        if (elapsed == RAIN_GEYSER) {
            m_5496_(SoundEvents.f_12278_, 3, 0.4f);
            m_5496_(SoundEvents.f_215693_, 2.5f, 0.4f);
            tellNearby("message.wukong.baw_li_guhh_baw.rain", ChatFormatting.GREEN);
        }
        // A swamp around it once the geyser is up.
        if (elapsed == RAIN_GEYSER + 6)
            BawLiGuhhBawPoison.swamp(level, this, m_20182_(), RAIN_SWAMP, RAIN_SWAMP_LIFE);
        if (elapsed >= RAIN_GEYSER && elapsed < RAIN_GEYSER + 10) {
            // The geyser, out of the mouth.
            Vec3 at = mouth();
            level.m_8767_(BawLiGuhhBawPoison.GREEN, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 20, 0.4, 2.0, 0.4, 0.1);
            level.m_8767_(ParticleTypes.f_123753_, at.f_82479_, at.f_82480_ + 1, at.f_82481_, 8, 0.3, 1.5, 0.3, 0.3);
        }

        // Globs fall only on even offsets from the geyser between 30 and 48.
        if (elapsed < RAIN_GEYSER + 4 || elapsed > RAIN_TICKS - 22 || (elapsed - RAIN_GEYSER) % 2 != 0) return;
        float damage = (float) m_21133_(Attributes.f_22281_) * 0.6f;
        // n counts the globs from 0 to 9, and n % 4 == 0 sends the ones at ticks 30, 38 and 46
        // onto the target.
        int n = (elapsed - RAIN_GEYSER - 4) / 2;
        Vec3 land;
        if (target != null && n % 4 == 0) land = target.m_20182_(); // Every fourth glob falls on the target.
        else {
            // The others land at a random angle 2.5 to 8.5 blocks from the boss.
            double a = f_19796_.m_188500_() * 6.2831854820251465, d = 2.5 + f_19796_.m_188500_() * 6;
            land = m_20182_().m_82520_(Math.cos(a) * d, 0, Math.sin(a) * d);
        }
        BawLiGuhhBawPoison.glob(level, this, land, damage);
    }

    private void dive(ServerLevel level, @Nullable LivingEntity target, int elapsed) {
        // Ticks 0–9 wind up facing the foe and return before any dive logic.
        if (elapsed < DASH_DIVE_AT) {
            still();
            faceFoe(target);
            if (elapsed == 3) m_5496_(SoundEvents.f_215690_, 2.5f, 0.45f);
            return;
        }
        if (elapsed == DASH_DIVE_AT) {
            aimDash(target);
            // With a target the dive ends one block short of it along dashDirection; without one
            // it aims 8 blocks ahead.
            Vec3 to = target == null ? m_20182_().m_82549_(dashDirection.m_82490_(8))
                    : target.m_20182_().m_82546_(dashDirection.m_82490_(1));
            Vec3 flat = to.m_82546_(m_20182_()).m_82542_(1, 0, 1);
            // The cap keeps the height difference of the chosen point and moves only its
            // horizontal part back to 16 blocks.
            if (flat.m_82553_() > 16) // The dive reaches sixteen blocks at most.
                to = m_20182_().m_82549_(flat.m_82541_().m_82490_(16)).m_82520_(0, to.f_82480_ - m_20186_(), 0);
            beginArc(openTowards(m_20182_().m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)).m_82492_(0, 1, 0),
                    1.6, DASH_DIVE_TICKS);
            takeOff(level);
        }
        // Every arc tick strikes along a line from the last position to 1.8 blocks ahead plus the
        // current velocity, 0.8 up, width 2.4.
        if (elapsed < DASH_DIVE_AT + DASH_DIVE_TICKS) {
            Vec3 before = m_20182_();
            followArc(elapsed - DASH_DIVE_AT);
            faceTowards(m_20182_().m_82549_(dashDirection)); // Faces along the dive.
            Vec3 to = before.m_82549_(dashDirection.m_82490_(1.8));
            // The line is rebuilt from where the boss stood before this tick, so no stretch of the
            // path goes unchecked.
            strikeLine(before.m_82520_(0, 0.8, 0), to.m_82549_(m_20184_()).m_82520_(0, 0.8, 0), 2.4, 1.1f, 1.2);
            if (elapsed % 2 == 0)
                level.m_8767_(ParticleTypes.f_123804_, m_20185_(), m_20186_() + 0.6, m_20189_(), 4, 0.8, 0.3, 0.8, 0);
        } else still();
    }

    private void slide(ServerLevel level, int elapsed) {
        // Speed drops 0.07 a tick from 0.55, so the slide moves over ticks 0–7 and the roar sound
        // falls at 26.
        if (elapsed < DASH_FLOP) {
            // Slides to a stop, hitting what it runs over.
            double speed = 0.55 - elapsed * 0.07;
            if (f_19862_) speed = 0; // Stopped by a wall.
            stepForward(speed);
            // Only ticks 0–4 (0.55 down to 0.27) are fast enough to hurt; a wall sets speed to 0
            // and stops the hits too.
            if (speed > 0.25) {
                Vec3 from = m_20182_().m_82520_(0, 0.6, 0);
                strikeLine(from, from.m_82549_(facing().m_82490_(speed + 1.8)), 2.4, 0.8f, 1.0);
            }
            level.m_8767_(ParticleTypes.f_123769_, m_20185_(), m_20186_() + 0.2, m_20189_(),
                    20, 1.2, 0.1, 1.2, 0.3);
            if (elapsed % 2 == 0) groundCrack(level, m_20182_(), 1.0);
        } else still();
        if (elapsed == DASH_FLOP + 18) m_5496_(SoundEvents.f_215696_, 2, 0.5f);
    }

    // ---- effects ----------------------------------------------------------

    /** A swiping strike with its arc of light. */
    private void swipe(ServerLevel level, double radius, double halfDegrees, float damage, double knockback, boolean first) {
        // The damage comes first, then the trail and the sounds, all on the same tick.
        strike(radius, halfDegrees, damage, knockback, 0.25);
        swipeTrail(level, radius, halfDegrees, first);
        m_5496_(SoundEvents.f_12317_, 2, 0.55f);
        m_5496_(SoundEvents.f_12357_, 1.2f, 0.9f);
    }

    private void swipeTrail(ServerLevel level, double radius, double halfDegrees, boolean first) {
        Vec3 forward = facing();
        // left is forward turned a quarter turn in the horizontal plane; right is its opposite.
        Vec3 left = new Vec3(forward.f_82481_, 0, -forward.f_82479_), right = left.m_82548_();
        double half = Math.toRadians(halfDegrees);
        Vec3 at = m_20182_().m_82520_(0, 1.1, 0).m_82549_(forward.m_82490_(0.4));
        // The arc starts halfDegrees off forward on the chosen side. A first swipe starts on the
        // right and turns about +y; the other starts on the left and turns about -y, so the two
        // trails of a combo run opposite ways.
        Vec3 from = forward.m_82490_(Math.cos(half)).m_82549_((first ? right : left).m_82490_(Math.sin(half)));
        DivineLightEntity.arc(level, at, new Vec3(0, first ? 1 : -1, 0),
                from, half * 2, radius * 0.85, 0.5f, PALE_GREEN, 8);
        for (int i = 0; i < 3; i++) { // Bursts along the arc.
            // Bursts at -0.6, 0 and +0.6 of the half angle (-60°, 0° and 60° for 100°), at 0.7 of
            // the radius.
            Vec3 a = forward.m_82524_((float) ((i - 1) * half * 0.6));
            Vec3 p = at.m_82549_(a.m_82490_(radius * 0.7));
            level.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
            level.m_8767_(ParticleTypes.f_123769_, p.f_82479_, m_20186_() + 0.2, p.f_82481_, 10, 0.5, 0.1, 0.5, 0.2);
        }
    }

    private void slam(ServerLevel level, Vec3 at, double radius, float damage, double knockback) {
        // One radius drives the strike, the splash and the crack, so the visible ring matches the
        // reach.
        strikeAround(at, radius, damage, 0.8, knockback);
        splash(level, at, radius);
        groundCrack(level, at, radius);
        m_5496_(SoundEvents.f_11913_, 1.3f, 0.6f);
        m_5496_(SoundEvents.f_12278_, 2, 0.5f);
    }

    /** Water, poison and light thrown up at a point. */
    private void splash(ServerLevel level, Vec3 at, double radius) {
        // Particle counts scale with the radius: 2.2 gives 110, 26 and 17.
        level.m_8767_(ParticleTypes.f_123769_, at.f_82479_, at.f_82480_ + 0.3, at.f_82481_,
                (int) (50 * radius), radius * 0.6, 0.4, radius * 0.6, 0.35);
        level.m_8767_(ParticleTypes.f_123804_, at.f_82479_, at.f_82480_ + 1.2, at.f_82481_,
                (int) (12 * radius), radius * 0.5, 0.8, radius * 0.5, 0);
        level.m_8767_(BawLiGuhhBawPoison.GREEN, at.f_82479_, at.f_82480_ + 0.4, at.f_82481_,
                (int) (8 * radius), radius * 0.5, 0.3, radius * 0.5, 0);
        DivineLightEntity.burst(level, at.m_82520_(0, 0.15, 0), new Vec3(0, 1, 0), radius * 1.2, WATER, 0.3f, 7);
        groundCrack(level, at, radius * 0.6);
    }

    // ---- defence -----------------------------------------------------------

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only the first matching branch applies. A source carrying the damage type checked in the
        // third branch is halved while the boss has f_19614_, the effect its spit adds.
        if (source.m_269533_(DamageTypeTags.f_268725_)) {
            amount *= (float) BawLiGuhhBawConfig.lightningWeakness();
        } else if (source.m_269533_(DamageTypeTags.f_268745_) || source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= 0.8f;
        } else if (source.m_276093_(DamageTypes.f_268515_) && m_21023_(MobEffects.f_19614_)) {
            amount *= 0.5f;
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Any positive value becomes 0.
     */
    @Override
    public void m_7311_(int ticks) { super.m_7311_(Math.min(ticks, 0)); }

    /** Damage builds poise; enough of it staggers it while idle or winding up. */
    @Override
    protected void reactToBlow(DamageSource source, float amount) {
        // Poise takes the amount reactToBlow receives. For example, 30, then 20 ten ticks later,
        // reaches only 30 - 4 + 20 = 46, not 50.
        poise += amount;
        int action = getAction();
        // Staggers only when idle, during the combos or the roar, before the spit's spray, or
        // before the first flick release; leaps, grabs, kicks and the tongue moves cannot be
        // broken.
        if (poise >= 50 && (action == 0 || action == COMBO_A || action == COMBO_B || action == ROAR
                || (action == SPIT && stageTime < SPIT_START) || (action == FLICK && stageTime < FLICK_AT[0]))) {
            poise = 0;
            m_5496_(SoundEvents.f_215693_, 2.5f, 0.4f);
            start(STAGGER, STAGGER_TICKS);
        }
    }

    @Override
    protected void cleanUp(ServerLevel level) {
        // Drops any hold first, then discards the poison pools this boss owns within 48 blocks.
        releaseHeld();
        for (BawLiGuhhBawPoison pool : level.m_6443_(BawLiGuhhBawPoison.class,
                m_20191_().m_82400_(48), p -> p.ownedBy(this)))
            pool.m_146870_();
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        held = null; // A hold does not survive a reload.
    }

    // ---- sound and movement ---------------------------------------------------

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_215690_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_215693_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_215691_; }
    @Override public float m_6100_() { return 0.42f + f_19796_.m_188501_() * 0.1f; }
    @Override protected float m_6121_() { return 2.5f; }
    @Override protected void m_7355_(BlockPos pos, BlockState state) { m_5496_(SoundEvents.f_215696_, 1.6f, 0.5f); }
    @Override public int m_8100_() { return 160; }
    @Override public boolean m_6063_() { return false; }
    /** Can only be pushed between actions. */
    @Override public boolean m_6094_() {
        // Pushable only while getAction() returns 0 and the parent also allows it.
        return getAction() == 0 && super.m_6094_();
    }
    /**
     * The parent's m_7324_ runs only for entities that are not a Player.
     */
    @Override protected void m_7324_(Entity other) { if (!(other instanceof Player)) super.m_7324_(other); }
}
