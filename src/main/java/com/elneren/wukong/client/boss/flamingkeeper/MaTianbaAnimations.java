/*
 * Builds the boss's keyframe animation data. Static FKPose snapshots, such as STAND and CROUCH and
 * the variants layered on them with with(), are strung into AnimationDefinition clips through
 * FKPose.clip. forAction maps an action number to its clip, and each non-idle clip takes its
 * length from MaTianbaEntity.LENGTH at that same action number. whipOut, whipSide and whipWave
 * give per-action numbers for the current age; whipOut is built from the window and smooth easing
 * at the end. Their age thresholds line up with keyframe times in the clips, so moving a keyframe
 * means moving the matching threshold too.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.util.Mth;

/**
 * Every animation beat of 麻天霸 in FKPose space.
 */
final class MaTianbaAnimations {
    private MaTianbaAnimations() {}

    /**
     * STAND is the base from which most other poses and keyframes start through with().
     */
    static final FKPose STAND = FKPose.pose()
            .r("chest", 3, 0, 0)
            .r("head", 0, 0, 0)
            .r("right_thigh", -4, 0, 4)
            .r("left_thigh", 2, 0, -4)
            .r("right_shin", 6, 0, 0)
            .r("left_shin", 4, 0, 0);

    static final FKPose BREATHE = STAND.with(FKPose.pose()
            .r("chest", 5, 0, 0)
            .r("head", 4, 0, 0)
            .r("left_forearm", -6, 0, 0)
            .p("whole", 0, -0.2f, 0));

    /**
     * CROUCH moves whole by -1.8 on its second axis and bends both legs; EMERGE_CLIP and BARGE_SET
     * start from it.
     */
    static final FKPose CROUCH = FKPose.pose()
            .p("whole", 0, -1.8f, 0)
            .r("body", 14, 0, 0)
            .r("chest", 8, 0, 0)
            .r("head", -10, 0, 0)
            .r("right_thigh", -40, 0, 6)
            .r("left_thigh", -28, 0, -6)
            .r("right_shin", 56, 0, 0)
            .r("left_shin", 44, 0, 0)
            .r("right_hoof", -14, 0, 0)
            .r("left_hoof", -14, 0, 0);

    /**
     * After the length and the boolean, clip arguments alternate a time and a pose; IDLE_CLIP ends
     * at 60 on STAND, the same pose as time 0, so its first and last frames match.
     */
    static final AnimationDefinition IDLE_CLIP = FKPose.clip(60, true,
            0, STAND, 30, BREATHE, 60, STAND);

    /**
     * Frame 20 repeats frame 0, and frames 5 and 15 swap the shin values between sides, with whole
     * raised by 0.5 at both.
     */
    static final AnimationDefinition WALK = FKPose.clip(20, true,
            0, FKPose.pose()
                    .r("right_thigh", -26, 0, 0).r("left_thigh", 22, 0, 0)
                    .r("right_shin", 10, 0, 0).r("left_shin", 30, 0, 0)
                    .r("right_arm", 12, 0, 0).r("left_arm", -14, 0, 0)
                    .p("whole", 0, 0, 0),
            5, FKPose.pose()
                    .r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 4, 0, 0).r("left_shin", 34, 0, 0)
                    .p("whole", 0, 0.5f, 0),
            10, FKPose.pose()
                    .r("right_thigh", 22, 0, 0).r("left_thigh", -26, 0, 0)
                    .r("right_shin", 30, 0, 0).r("left_shin", 10, 0, 0)
                    .r("right_arm", -14, 0, 0).r("left_arm", 12, 0, 0)
                    .p("whole", 0, 0, 0),
            15, FKPose.pose()
                    .r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 34, 0, 0).r("left_shin", 4, 0, 0)
                    .p("whole", 0, 0.5f, 0),
            20, FKPose.pose()
                    .r("right_thigh", -26, 0, 0).r("left_thigh", 22, 0, 0)
                    .r("right_shin", 10, 0, 0).r("left_shin", 30, 0, 0)
                    .r("right_arm", 12, 0, 0).r("left_arm", -14, 0, 0)
                    .p("whole", 0, 0, 0));

    /**
     * Starts with whole at -34, rises through -10 to the plain crouch at 20, then raises the right
     * arm at 23 to 27; whipOut case 1 opens its window over the same 21 to 34 stretch.
     */
    static final AnimationDefinition EMERGE_CLIP = FKPose.clip(
            MaTianbaEntity.LENGTH[1], false,
            0, CROUCH.with(FKPose.pose().p("whole", 0, -34, 0).r("head", 20, 0, 0)),
            14, CROUCH.with(FKPose.pose().p("whole", 0, -10, 0)),
            20, CROUCH,
            23, STAND.with(FKPose.pose().r("right_arm", -175, 10, 0).r("right_forearm", -20, 0, 0)
                    .r("chest", -8, 0, 0).r("head", -18, 0, 0)),
            27, STAND.with(FKPose.pose().r("right_arm", -100, -10, 0).r("right_forearm", -5, 0, 0)
                    .r("head", -6, 0, 0)),
            36, STAND);

    static final FKPose BARGE_SET = CROUCH.with(FKPose.pose()
            .r("chest", 12, 32, 0).r("body", 18, 10, 0)
            .r("head", -18, -20, 0)
            .r("left_arm", -20, 0, -20).r("left_forearm", -60, 0, 0)
            .r("right_arm", 30, 20, 20).r("right_forearm", -20, 0, 0));

    /**
     * Frames 8 and 12 both hold BARGE_SET, so the pose stays still for the last part of the
     * wind-up.
     */
    static final AnimationDefinition BARGE_WIND_CLIP = FKPose.clip(
            MaTianbaEntity.LENGTH[2], false,
            0, STAND, 8, BARGE_SET, 12, BARGE_SET);

    /**
     * Rush frames swap which thigh is forward every 4 time units, and the frame at 12 settles on
     * milder leg angles.
     */
    static final AnimationDefinition BARGE_RUSH_CLIP = FKPose.clip(
            MaTianbaEntity.LENGTH[3], false,
            0, BARGE_SET.with(FKPose.pose().r("right_thigh", -50, 0, 6).r("left_thigh", 20, 0, -6)
                            .r("right_shin", 30, 0, 0).r("left_shin", 40, 0, 0)), 4,
            BARGE_SET.with(FKPose.pose().r("right_thigh", 20, 0, 6).r("left_thigh", -50, 0, -6)
                            .r("right_shin", 40, 0, 0).r("left_shin", 30, 0, 0)), 8,
            BARGE_SET.with(FKPose.pose().r("right_thigh", -50, 0, 6).r("left_thigh", 20, 0, -6)
                            .r("right_shin", 30, 0, 0).r("left_shin", 40, 0, 0)), 12,
            BARGE_SET.with(FKPose.pose().r("right_thigh", 10, 0, 6).r("left_thigh", -30, 0, -6)
                            .r("right_shin", 30, 0, 0).r("left_shin", 30, 0, 0)));

    static final FKPose WHIP_UP = STAND.with(FKPose.pose()
            .r("right_arm", -195, 12, 0).r("right_forearm", -30, 0, 0)
            .r("chest", -10, -12, 0).r("body", -4, 0, 0).r("head", -10, 0, 0)
            .r("left_arm", -40, 0, -30));
    static final FKPose WHIP_DOWN = STAND.with(FKPose.pose()
            .r("right_arm", -48, 0, 0).r("right_forearm", -4, 0, 0)
            .r("chest", 14, 10, 0).r("body", 10, 0, 0).r("head", 6, 0, 0)
            .r("left_arm", 10, 0, -20)
            .r("right_thigh", -30, 0, 4).r("right_shin", 30, 0, 0)
            .p("whole", 0, -1, -1));

    /**
     * WHIP_DOWN is held from 11 to 17, close to the 10 to 15 stretch where whipOut case 4 is at
     * its full 1.0.
     */
    static final AnimationDefinition BARGE_WHIP_CLIP = FKPose.clip(
            MaTianbaEntity.LENGTH[4], false,
            0, BARGE_SET, 8, WHIP_UP, 11, WHIP_DOWN, 17, WHIP_DOWN, 24, STAND);

    /**
     * The three sweep strikes land on SW_HIT1 at 14, SW_HIT2 at 29 and SW_HIT3 at 46 in
     * SWEEP_CLIP; whipOut case 5 peaks and whipSide flips sign around those same times.
     */
    static final FKPose SW_WIND1 = STAND.with(FKPose.pose()
            .r("right_arm", -80, 100, 0).r("right_forearm", -18, 0, 0)
            .r("chest", 0, 26, 0).r("body", 4, 10, 0).r("head", 0, -16, 0)
            .r("left_arm", -10, 0, -20));
    static final FKPose SW_HIT1 = STAND.with(FKPose.pose()
            .r("right_arm", -86, -46, 0).r("right_forearm", -4, 0, 0)
            .r("chest", 4, -26, 0).r("body", 6, -10, 0).r("head", 0, 16, 0)
            .r("left_arm", 10, 0, -26).r("right_thigh", -20, 0, 4).r("right_shin", 22, 0, 0));
    static final FKPose SW_WIND2 = STAND.with(FKPose.pose()
            .r("right_arm", -70, -90, 0).r("right_forearm", -46, 0, 0)
            .r("chest", 4, -34, 0).r("body", 6, -12, 0).r("head", 0, 22, 0));
    static final FKPose SW_HIT2 = STAND.with(FKPose.pose()
            .r("right_arm", -88, 58, 0).r("right_forearm", -6, 0, 0)
            .r("chest", 4, 22, 0).r("body", 6, 8, 0).r("head", 0, -14, 0)
            .r("left_thigh", -20, 0, -4).r("left_shin", 22, 0, 0));
    static final FKPose SW_WIND3 = STAND.with(FKPose.pose()
            .r("right_arm", -150, 74, 0).r("right_forearm", -24, 0, 0)
            .r("chest", -8, 34, 0).r("body", -4, 12, 0).r("head", -8, -20, 0)
            .r("left_arm", -50, 0, -40)
            .p("whole", 0, 0.5f, 1f));
    static final FKPose SW_HIT3 = STAND.with(FKPose.pose()
            .r("right_arm", -72, -80, 0).r("right_forearm", -4, 0, 0)
            .r("chest", 12, -32, 0).r("body", 12, -14, 0).r("head", 4, 22, 0)
            .r("left_arm", 20, 0, -30).r("right_thigh", -36, 0, 4).r("right_shin", 36, 0, 0)
            .p("whole", 0, -1.2f, -1.5f));

    /** Three alternating left/right sweeps. */
    static final AnimationDefinition SWEEP_CLIP = FKPose.clip(
            MaTianbaEntity.LENGTH[5], false,
            0, STAND, 10,
            SW_WIND1, 14, SW_HIT1, 19, SW_HIT1, 25,
            SW_WIND2, 29, SW_HIT2, 33, SW_HIT2, 41,
            SW_WIND3, 46, SW_HIT3, 51, SW_HIT3, 56, STAND);

    static final FKPose STAGGERED = STAND.with(FKPose.pose()
            .r("chest", -22, 0, 0).r("body", -10, 0, 0).r("head", -26, 10, 0)
            .r("right_arm", -30, 0, 40).r("left_arm", -40, 0, -50)
            .r("right_thigh", 20, 0, 4).r("left_thigh", -20, 0, -4).r("left_shin", 20, 0, 0)
            .p("whole", 0, -0.5f, 2f));

    /**
     * The stagger snaps into STAGGERED by 4, eases the chest to -10 by 16 and returns to STAND at
     * 26.
     */
    static final AnimationDefinition STAGGER_CLIP = FKPose.clip(
            MaTianbaEntity.LENGTH[6], false,
            0, STAND, 4, STAGGERED, 16, STAGGERED.with(FKPose.pose().r("chest", -10, 0, 0)), 26, STAND);

    /**
     * Any action number not listed, including 0, falls back to IDLE_CLIP.
     */
    static AnimationDefinition forAction(int action) {
        return switch (action) {
            case 1 -> EMERGE_CLIP;
            case 2 -> BARGE_WIND_CLIP;
            case 3 -> BARGE_RUSH_CLIP;
            case 4 -> BARGE_WHIP_CLIP;
            case 5 -> SWEEP_CLIP;
            case 6 -> STAGGER_CLIP;
            default -> IDLE_CLIP;
        };
    }

    /** 0→1 "weapon out" amount for the current action. */
    static float whipOut(int action, float age) {
        // Example for case 4: at age 12 the window is in its hold, so the result is 0.3 + 0.7 * 1
        // = 1.0; before 7 or after 20 it stays at 0.3.
        return switch (action) {
            case 1 -> window(age, 21, 24, 29, 34);
            case 2, 3 -> 0.45f;
            case 4 -> 0.3f + 0.7f * window(age, 7, 10, 15, 20);
            // The three windows line up with the three sweep strikes, and 0.15 is a floor. At age
            // 30 the second window is in its hold from 28 to 32, so the result is 1. At age 22 all
            // three windows are 0, so the result is 0.15.
            case 5 -> Math.max(0.15f, Math.max(window(age, 9, 13, 17, 21),
                    Math.max(window(age, 24, 28, 32, 36), window(age, 41, 45, 50, 54))));
            case 6 -> 0.3f;
            default -> 0f;
        };
    }

    /**
     * Results depend only on the action: 0 for action 0, 0.35 for stagger and 0.22 for every other
     * action.
     */
    static float whipWave(int action, float age) {
        return switch (action) {
            case 0 -> 0f;
            case 6 -> 0.35f;
            default -> 0.22f;
        };
    }

    /** Side-to-side hand offset for the sweep's alternating strikes. */
    static float whipSide(int action, float age) {
        // For the sweep, the side is 1 through the first strike at 14, -1 through the second at 29
        // and 1 through the third at 46. From 47 on it is 0.
        if (action != 5) return 0f;
        if (age < 15) return 1f;
        if (age < 30) return -1f;
        if (age < 47) return 1f;
        return 0f;
    }

    /** Smooth 0→1→0 window: rises from appear to full, holds until fadeStart, falls to zero at end. */
    static float window(float t, float appear, float full, float fadeStart, float end) {
        // Each division only runs when its denominator is positive, because the earlier returns
        // already handle t at or beyond the bounds. For window(8.5, 7, 10, 15, 20), the result is
        // smooth(0.5) = 0.5; at 12 it is 1; at 17.5 it is 1 - smooth(0.5) = 0.5.
        if (t <= appear || t >= end) return 0f;
        if (t < full) return smooth((t - appear) / (full - appear));
        if (t <= fadeStart) return 1f;
        return 1f - smooth((t - fadeStart) / (end - fadeStart));
    }

    private static float smooth(float x) {
        // After the input passes through Mth.m_14036_ with bounds 0 and 1, the cubic 3x² - 2x³
        // gives 0 at 0, 0.5 at 0.5 and 1 at 1. Its slope is zero at both ends, so window's rise
        // and fall start and stop gently.
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }
}
