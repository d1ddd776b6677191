/*
 * Holds the keyframed clips for the Ashen Slumber form. Group3Pose.clip turns each one into an
 * AnimationDefinition from a tick count, a boolean and then alternating tick and pose pairs.
 * Shared poses such as STAND, CROUCH and the wind and hit poses are declared first and reused,
 * often adjusted through with. forAction maps an action number to its clip, and most one-shot
 * clips take their length from AshenSlumber.LENGTH at that same index, so the case numbers and the
 * LENGTH indexes must stay paired. AshenSlumberModel gets clips through forAction and plays WALK
 * on its own while the action is 0.
 */
package com.elneren.wukong.client.spell.ashenslumber;

import com.elneren.wukong.client.spell.group3.Group3Pose;
import com.elneren.wukong.spell.form.ashenslumber.AshenSlumber;

import net.minecraft.client.animation.AnimationDefinition;

final class AshenSlumberClips {

    /**
     * Neutral pose that most clips start or end on, so transitions between actions meet at a
     * common rest shape.
     */
    static final Group3Pose STAND = Group3Pose.pose()
            .r("chest", 0, 0, 0).r("left_arm", 0, 0, 0).r("blade", 0, 0, 0)
            .p("whole", 0, 0, 0);

    /**
     * Only a small offset from STAND, kept slight because IDLE blends in and out of it
     * continuously.
     */
    static final Group3Pose BREATHE = Group3Pose.pose()
            .r("chest", -3, 0, 0).r("neck", 2, 0, 0).r("left_arm", -3, 0, -2)
            .r("right_arm", -3, 0, 2).p("whole", 0, 0.3f, 0);

    /**
     * Runs STAND to BREATHE and back over 40 ticks; the first and last keyframes match, so it
     * repeats without a jump, and forAction falls back to it for any unknown action.
     */
    static final AnimationDefinition IDLE = Group3Pose.clip(40, true,
            0, STAND, 20, BREATHE, 40, STAND);

    /**
     * Keyframes 0 and 20 are identical, and 10 is 0 with left and right swapped, giving two
     * mirrored steps per cycle; frames 5 and 15 straighten the thighs and raise "whole" by 0.6.
     * forAction never returns this clip; the model drives it from limb swing instead.
     */
    static final AnimationDefinition WALK = Group3Pose.clip(20, true,
            0, Group3Pose.pose()
                    .r("right_thigh", -26, 0, 0).r("left_thigh", 20, 0, 0)
                    .r("right_shin", 8, 0, 0).r("left_shin", 26, 0, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -12, 0, 0)
                    .r("chest", 0, -5, 0).p("whole", 0, 0, 0),
            5, Group3Pose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 4, 0, 0).r("left_shin", 30, 0, 0).p("whole", 0, 0.6f, 0),
            10, Group3Pose.pose()
                    .r("right_thigh", 20, 0, 0).r("left_thigh", -26, 0, 0)
                    .r("right_shin", 26, 0, 0).r("left_shin", 8, 0, 0)
                    .r("right_arm", -12, 0, 0).r("left_arm", 14, 0, 0)
                    .r("chest", 0, 5, 0).p("whole", 0, 0, 0),
            15, Group3Pose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 30, 0, 0).r("left_shin", 4, 0, 0).p("whole", 0, 0.6f, 0),
            20, Group3Pose.pose()
                    .r("right_thigh", -26, 0, 0).r("left_thigh", 20, 0, 0)
                    .r("right_shin", 8, 0, 0).r("left_shin", 26, 0, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -12, 0, 0)
                    .r("chest", 0, -5, 0).p("whole", 0, 0, 0));

    /**
     * Reused as-is or as a base by RISE, HOP and BURST, so editing it changes all three.
     */
    static final Group3Pose CROUCH = Group3Pose.pose()
            .p("whole", 0, -3, 0).r("body", 14, 0, 0).r("chest", 8, 0, 0)
            .r("neck", -14, 0, 0).r("right_thigh", -26, 0, 4).r("left_thigh", -26, 0, -4)
            .r("right_shin", 36, 0, 0).r("left_shin", 36, 0, 0)
            .r("right_foot", -10, 0, 0).r("left_foot", -10, 0, 0);

    /**
     * Starts from a deeper variant of CROUCH (whole lowered to -5, body tilted to 30), then passes
     * through CROUCH and a raised-blade STAND variant before settling at tick 18; LENGTH[1] pairs
     * with case 1 in forAction.
     */
    static final AnimationDefinition RISE = Group3Pose.clip(AshenSlumber.LENGTH[1], false,
            0, CROUCH.with(Group3Pose.pose().p("whole", 0, -5, 0).r("body", 30, 0, 0).r("left_arm", -20, 0, -10)),
            8, CROUCH,
            12, STAND.with(Group3Pose.pose().r("left_arm", -60, 0, -50).r("blade", 150, 0, 0)
                    .r("chest", -6, 10, 0)),
            18, STAND);

    static final Group3Pose CUT1_WIND = Group3Pose.pose()
            .r("chest", -6, -30, 0).r("body", -4, -8, 0).r("left_arm", -150, 0, -24)
            .r("left_forearm", -40, 0, 0).r("blade", 150, 0, 0).r("neck", 6, 16, 0)
            .p("whole", 0, 0.4f, 0.6f);

    static final Group3Pose CUT1_HIT = Group3Pose.pose()
            .r("chest", 10, 34, 0).r("body", 8, 10, 0).r("left_arm", -62, 0, 38)
            .r("left_forearm", -12, 0, 0).r("blade", 168, 0, 0).r("neck", -4, -16, 0)
            .r("right_thigh", -18, 0, 4).r("right_shin", 18, 0, 0)
            .p("whole", 0, -0.8f, -1.4f);

    /**
     * Winds up at 5, strikes at 7 and holds the hit through 9 with the left arm adjusted, then
     * returns to STAND by 14.
     */
    static final AnimationDefinition CHOP_1 = Group3Pose.clip(AshenSlumber.LENGTH[2], false,
            0, STAND,
            5, CUT1_WIND,
            7, CUT1_HIT,
            9, CUT1_HIT.with(Group3Pose.pose().r("left_arm", -50, 0, 44)),
            14, STAND);

    static final Group3Pose CUT2_WIND = Group3Pose.pose()
            .r("chest", 6, 34, 0).r("body", 6, 10, 0).r("left_arm", -96, 0, 50)
            .r("left_forearm", -30, 0, 0).r("blade", 160, 0, 0).r("neck", 0, -18, 0);

    static final Group3Pose CUT2_HIT = Group3Pose.pose()
            .r("chest", 4, -36, 0).r("body", 6, -12, 0).r("left_arm", -78, 0, -66)
            .r("left_forearm", -8, 0, 0).r("blade", 172, 0, 0).r("neck", 0, 18, 0)
            .r("left_thigh", -18, 0, -4).r("left_shin", 18, 0, 0)
            .p("whole", 0, -0.6f, -1.0f);

    /**
     * Begins from a variant of CUT1_HIT rather than STAND, with CUT2_WIND mirroring the first
     * cut's direction on the chest and neck yaw.
     */
    static final AnimationDefinition CHOP_2 = Group3Pose.clip(AshenSlumber.LENGTH[3], false,
            0, CUT1_HIT.with(Group3Pose.pose().r("left_arm", -60, 0, 30)),
            4, CUT2_WIND,
            7, CUT2_HIT,
            9, CUT2_HIT,
            14, STAND);

    static final Group3Pose CUT3_RISE = Group3Pose.pose()
            .r("chest", -10, -20, 0).r("left_arm", -120, 0, -30).r("left_forearm", -20, 0, 0)
            .r("blade", 165, 0, 0).p("whole", 0, 0.6f, -0.6f);

    static final Group3Pose CUT3_UP = Group3Pose.pose()
            .r("chest", -22, 0, 0).r("body", -8, 0, 0).r("left_arm", -178, 0, -6)
            .r("left_forearm", -26, 0, 0).r("blade", 140, 0, 0).r("neck", 14, 0, 0)
            .r("right_arm", -30, 0, 20).p("whole", 0, 1.0f, 0.6f);

    static final Group3Pose CUT3_DOWN = Group3Pose.pose()
            .r("chest", 28, 0, 0).r("body", 14, 0, 0).r("left_arm", -46, 0, 6)
            .r("left_forearm", -6, 0, 0).r("blade", 174, 0, 0).r("neck", -18, 0, 0)
            .r("right_arm", 10, 0, 10).r("right_thigh", -30, 0, 4).r("right_shin", 30, 0, 0)
            .p("whole", 0, -2.0f, -2.0f);

    /**
     * Reuses CUT2_WIND for the wind-up, lifts through CUT3_RISE to CUT3_UP, drops to CUT3_DOWN at
     * 15 and holds it until 18 before recovering by 24.
     */
    static final AnimationDefinition CHOP_3 = Group3Pose.clip(AshenSlumber.LENGTH[4], false,
            0, STAND,
            5, CUT2_WIND,
            8, CUT3_RISE,
            12, CUT3_UP,
            15, CUT3_DOWN,
            18, CUT3_DOWN,
            24, STAND);

    static final Group3Pose INHALE_POSE = Group3Pose.pose()
            .r("chest", -16, 0, 0).r("body", -4, 0, 0).r("neck", -18, 0, 0)
            .r("head", -10, 0, 0).r("jaw", 6, 0, 0)
            .r("left_arm", -20, 0, -24).r("right_arm", -20, 0, 24)
            .p("whole", 0, 0.6f, 0.6f);

    static final Group3Pose BLOW_POSE = Group3Pose.pose()
            .r("chest", 12, 0, 0).r("body", 6, 0, 0).r("neck", 30, 0, 0)
            .r("head", 16, 0, 0).r("jaw", 34, 0, 0)
            .r("left_arm", -10, 0, -30).r("right_arm", -10, 0, 30)
            .r("right_thigh", -22, 0, 4).r("right_shin", 22, 0, 0)
            .p("whole", 0, -1.0f, -0.8f);

    /**
     * Ends on a held INHALE_POSE variant at tick 8 with no return to STAND, so it leaves the body
     * drawn back.
     */
    static final AnimationDefinition INHALE = Group3Pose.clip(AshenSlumber.LENGTH[5], false,
            0, STAND,
            6, INHALE_POSE,
            8, INHALE_POSE.with(Group3Pose.pose().r("chest", -18, 0, 0)));

    /**
     * Fixed length of 10 instead of a LENGTH entry; frames 0 and 10 match, and frames 3 and 6
     * swing the head yaw to 3 and -3 and shift the jaw around BLOW_POSE.
     */
    static final AnimationDefinition BLOW = Group3Pose.clip(10, true,
            0, BLOW_POSE,
            3, BLOW_POSE.with(Group3Pose.pose().r("head", 18, 3, 0).r("jaw", 38, 0, 0)),
            6, BLOW_POSE.with(Group3Pose.pose().r("head", 14, -3, 0).r("jaw", 30, 0, 0)),
            10, BLOW_POSE);

    /**
     * Blends from BLOW_POSE back to STAND over 10 ticks.
     */
    static final AnimationDefinition BLOW_END = Group3Pose.clip(AshenSlumber.LENGTH[7], false,
            0, BLOW_POSE, 10, STAND);

    /**
     * Combines the inhale and blow in one clip, turning the head yaw to 18 then -18 while the jaw
     * closes toward 6 before returning to STAND at 16.
     */
    static final AnimationDefinition PUFF = Group3Pose.clip(AshenSlumber.LENGTH[8], false,
            0, STAND,
            4, INHALE_POSE,
            7, BLOW_POSE,
            10, BLOW_POSE.with(Group3Pose.pose().r("head", 16, 18, 0).r("jaw", 10, 0, 0)),
            12, BLOW_POSE.with(Group3Pose.pose().r("head", 16, -18, 0).r("jaw", 6, 0, 0)),
            16, STAND);

    /**
     * The keyframe at 5 sits between two CROUCH frames, so the clip goes STAND, CROUCH, the tick-5
     * pose, CROUCH and back to STAND by 12.
     */
    static final AnimationDefinition HOP = Group3Pose.clip(AshenSlumber.LENGTH[9], false,
            0, STAND,
            2, CROUCH,
            5, Group3Pose.pose().p("whole", 0, 3, 1).r("right_thigh", -40, 0, 0)
                    .r("left_thigh", -40, 0, 0).r("right_shin", 50, 0, 0).r("left_shin", 50, 0, 0),
            9, CROUCH,
            12, STAND);

    /**
     * Wide arched pose that BURST holds and varies; unlike the other shared poses it also sets
     * head2 and both forearms.
     */
    static final Group3Pose BURST_ARCH = Group3Pose.pose()
            .r("chest", -26, 0, 0).r("body", -8, 0, 0).r("neck", -26, 0, 0)
            .r("head", -14, 0, 0).r("jaw", 26, 0, 0).r("head2", -30, 0, 10)
            .r("left_arm", -40, 0, -84).r("right_arm", -40, 0, 84)
            .r("left_forearm", -20, 0, 0).r("right_forearm", -20, 0, 0)
            .p("whole", 0, 0.8f, 0);

    /**
     * From tick 10 to 18 the chest roll alternates 4, -5, 6, -7 while the pitch deepens from -16
     * to -26, giving a growing shake; tick 20 opens the arms further, and the clip ends on
     * BURST_ARCH instead of STAND.
     */
    static final AnimationDefinition BURST = Group3Pose.clip(AshenSlumber.LENGTH[10], false,
            0, STAND,
            6, CROUCH.with(Group3Pose.pose().r("chest", 18, 0, 0)
                    .r("left_arm", 10, 0, -10).r("right_arm", 10, 0, 10)),
            10, BURST_ARCH.with(Group3Pose.pose().r("chest", -16, 0, 4)),
            13, BURST_ARCH.with(Group3Pose.pose().r("chest", -22, 0, -5)),
            16, BURST_ARCH.with(Group3Pose.pose().r("chest", -24, 0, 6)),
            18, BURST_ARCH.with(Group3Pose.pose().r("chest", -26, 0, -7)),
            20, BURST_ARCH.with(Group3Pose.pose().r("chest", -30, 0, 0)
                    .r("left_arm", -50, 0, -100).r("right_arm", -50, 0, 100)),
            24, BURST_ARCH);

    /**
     * Each case number matches the LENGTH index used by its clip (case 6 aside, as BLOW has a
     * fixed length); 0, negatives and values above 10 all return IDLE.
     */
    static AnimationDefinition forAction(int action) {
        switch (action) {
            case 1: return RISE;
            case 2: return CHOP_1;
            case 3: return CHOP_2;
            case 4: return CHOP_3;
            case 5: return INHALE;
            case 6: return BLOW;
            case 7: return BLOW_END;
            case 8: return PUFF;
            case 9: return HOP;
            case 10: return BURST;
            default: return IDLE;
        }
    }

    /**
     * Holds only static clips, so no instances are made.
     */
    private AshenSlumberClips() {
    }
}
