/*
 * Builds the boss's keyframe clips from KFSPose poses, and forAction maps action ids 0 to 8 onto
 * them. Shared poses come first, and clips overlay changes on them with with(), which returns a
 * copy and leaves the base pose unchanged. Static fields initialise top to bottom, so each pose
 * must be declared above any clip that uses it, and CLIPS is filled only after every clip exists.
 * The lengths of one-shot clips come from KingOfFlowingSandsEntity.LENGTH, and looping clips use
 * fixed tick counts.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import static com.elneren.wukong.client.boss.kingofflowingsands.KFSPose.clip;
import static com.elneren.wukong.client.boss.kingofflowingsands.KFSPose.pose;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsEntity;

import net.minecraft.client.animation.AnimationDefinition;

final class KingOfFlowingSandsAnimations {

    // -----------------------------------------------------------------------
    // Poses, reused across several clips, so they are built once here.
    // -----------------------------------------------------------------------

    static final KFSPose STAND = pose();

    /**
     * Calling both after legs overwrites the thighs. Right_thigh ends as (-6, 0, -10) and
     * left_thigh as (-6, 0, 10), because the left side is mirrored.
     */
    static final KFSPose PROUD = pose()
        .r("body", -8, 0, 0).r("chest", -12, 0, 0).r("head", 8, 0, 0)
        .r("right_arm", 25, 0, 35).r("right_forearm", -110, 0, 0)
        .r("left_arm", 25, 0, 35).r("left_forearm", -110, 0, 0)
        .legs(-6, 4, 2, -6, 4, 2)
        .both("thigh", -6, 0, -10);

    /**
     * An overlay replaces a bone's whole vector rather than adding to it. Here the head goes from
     * PROUD's (8, 0, 0) to (0, -10, 0).
     */
    static final KFSPose SCOLD = PROUD.with(pose()
        .r("head", 0, -10, 0).r("jaw", 22, 0, 0)
        .r("right_arm", -110, 0, 15).r("right_forearm", -40, 0, 0));

    static final KFSPose COCK = pose()
        .p("whole", 0, 0.5f, 1).r("body", -14, 25, 0).r("chest", -12, 15, 0).r("head", 10, -30, 0)
        .r("right_arm", -150, 30, 25).r("right_forearm", -60, 0, 0)
        .r("left_arm", -70, 0, -20).r("left_forearm", -20, 0, 0)
        .legs(-25, 15, 5, 15, 15, -5);

    static final KFSPose LOOSE = pose()
        .p("whole", 0, -1, -1).r("body", 22, -20, 0).r("chest", 12, -15, 0).r("head", -18, 20, 0)
        .r("right_arm", -60, -25, 0).r("right_forearm", -5, 0, 0)
        .r("left_arm", 25, 0, 20)
        .legs(15, 20, -10, -35, 25, 5);

    /**
     * Here both gives right_arm (-40, 0, 20) and left_arm (-40, 0, -20).
     */
    static final KFSPose SCOOP = pose()
        .p("whole", 0, -2, 0).r("body", 35, 0, 0).r("chest", 20, 0, 0).r("head", -25, 0, 0)
        .both("arm", -40, 0, 20).both("forearm", -30, 0, 0)
        .legs(-40, 50, -10, -40, 50, -10);

    /**
     * FLING_R and FLING_L are mirror images, with yaw and roll signs swapped. Neither names any
     * leg bone, so in a clip the legs move toward zero during these frames.
     */
    static final KFSPose FLING_R = pose()
        .r("body", 5, -15, 0).r("chest", -5, -10, 0).r("head", 0, 10, 0).r("jaw", 20, 0, 0)
        .r("right_arm", -130, -20, 10).r("right_forearm", -10, 0, 0)
        .r("left_arm", -80, 0, 15).r("left_forearm", -40, 0, 0);

    static final KFSPose FLING_L = pose()
        .r("body", 5, 15, 0).r("chest", -5, 10, 0).r("head", 0, -10, 0).r("jaw", 20, 0, 0)
        .r("left_arm", -130, 20, -10).r("left_forearm", -10, 0, 0)
        .r("right_arm", -80, 0, -15).r("right_forearm", -40, 0, 0);

    /**
     * CLIMB_B swaps which arm and leg reach high, so alternating the two poses gives a climbing
     * cycle.
     */
    static final KFSPose CLIMB_A = pose()
        .r("body", -30, 0, 0).r("chest", -25, 0, 0).r("head", 30, 0, 0)
        .r("right_arm", -175, 0, 10).r("right_forearm", -20, 0, 0)
        .r("left_arm", -120, 0, 15).r("left_forearm", -40, 0, 0)
        .legs(-70, 80, 0, -20, 30, 0);

    static final KFSPose CLIMB_B = pose()
        .r("body", -30, 0, 0).r("chest", -25, 0, 0).r("head", 30, 0, 0)
        .r("left_arm", -175, 0, -10).r("left_forearm", -20, 0, 0)
        .r("right_arm", -120, 0, -15).r("right_forearm", -40, 0, 0)
        .legs(-20, 30, 0, -70, 80, 0);

    static final KFSPose FLAIL_A = pose()
        .r("whole", -35, 0, 10).r("head", -20, 0, 0).r("jaw", 30, 0, 0)
        .r("right_arm", -160, 0, 40).r("left_arm", -130, 0, 60)
        .legs(-50, 30, 0, 10, 40, 0);

    static final KFSPose FLAIL_B = pose()
        .r("whole", -45, 0, -10).r("head", -25, 0, 0).r("jaw", 30, 0, 0)
        .r("right_arm", -130, 0, 60).r("left_arm", -160, 0, 40)
        .legs(10, 40, 0, -50, 30, 0);

    static final KFSPose BACK = pose()
        .p("whole", 0, -8, 4).r("whole", -85, 0, 0).r("head", 30, 0, 0)
        .r("right_arm", -60, 0, 50).r("left_arm", -60, 0, 50)
        .legs(-60, 40, 0, -40, 60, 0);

    /**
     * Replaces the head, the jaw, right_arm and all six leg bones, and keeps BACK's whole offset
     * and pitch and its left_arm.
     */
    static final KFSPose BACK_KICK = BACK.with(pose()
        .r("head", 20, 10, 0).r("jaw", 25, 0, 0).r("right_arm", -90, 0, 30)
        .legs(-30, 70, 0, -70, 30, 0));

    static final KFSPose PANIC = pose()
        .r("body", 20, 0, 0).r("head", -20, 0, 0).r("jaw", 25, 0, 0)
        .r("right_arm", -150, 0, 25).r("left_arm", -150, 0, 25);

    // -----------------------------------------------------------------------
    // Clips. One-shot lengths come from the entity's LENGTH ticks.
    // -----------------------------------------------------------------------

    static final AnimationDefinition IDLE_CLIP = clip(40, true,
        0, STAND,
        20, pose().p("whole", 0, 0.4f, 0).r("chest", -3, 0, 0).r("head", 5, 0, 0).both("arm", -4, 0, 3),
        40, STAND);

    /**
     * A 12-tick loop, or 0.6 s. The arms are named only at ticks 0, 6 and 12, so clip pads them
     * with zero at ticks 3 and 9 and they swing through neutral. Frames 0 and 12 match, so the
     * loop has no seam.
     */
    static final AnimationDefinition SCURRY = clip(12, true,
        0, pose().r("body", 12, 0, 0).legs(-40, 20, 5, 30, 35, -10)
            .r("right_arm", 30, 0, 0).r("left_arm", -40, 0, 0),
        3, pose().p("whole", 0, 0.8f, 0).r("body", 12, 0, 0).legs(-10, 15, 0, 5, 55, -15),
        6, pose().r("body", 12, 0, 0).legs(30, 35, -10, -40, 20, 5)
            .r("right_arm", -40, 0, 0).r("left_arm", 30, 0, 0),
        9, pose().p("whole", 0, 0.8f, 0).r("body", 12, 0, 0).legs(5, 55, -15, -10, 15, 0),
        12, pose().r("body", 12, 0, 0).legs(-40, 20, 5, 30, 35, -10)
            .r("right_arm", 30, 0, 0).r("left_arm", -40, 0, 0));

    /**
     * Tick 16 is STAND, which is empty, so every bone named earlier in this clip is padded back to
     * zero there.
     */
    static final AnimationDefinition BITE_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[1], false,
        0, CLIMB_A,
        3, CLIMB_B,
        6, CLIMB_A,
        9, CLIMB_B,
        12, CLIMB_A.with(pose().r("body", -10, 0, 0)),
        14, pose().p("whole", 0, 2, 0).legs(-60, 60, 0, -50, 50, 0).both("arm", -60, 0, 20),
        16, STAND);

    static final AnimationDefinition CHAT_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[2], false,
        0, STAND,
        6, PROUD,
        14, SCOLD,
        20, PROUD,
        26, SCOLD.with(pose().r("right_arm", -130, 0, 10)),
        32, PROUD,
        40, STAND);

    /**
     * Ticks 14 and 20 only nudge the body of COCK and LOOSE, giving a short hold before the next
     * pose.
     */
    static final AnimationDefinition DANCE_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[3], false,
        0, STAND,
        6, COCK.with(pose().r("right_arm", -110, 20, 20)),
        12, COCK,
        14, COCK.with(pose().r("body", -18, 30, 0)),
        16, LOOSE,
        20, LOOSE.with(pose().r("body", 25, -25, 0)),
        26, STAND);

    /**
     * Divided by 20 like every frame time, the final frame at tick 34 lands at 1.7 s.
     */
    static final AnimationDefinition FLING_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[4], false,
        0, STAND,
        6, SCOOP,
        12, SCOOP.with(pose().p("whole", 0, -3, 0)),
        16, PROUD.with(pose().r("jaw", 25, 0, 0)),
        18, FLING_R, 20, FLING_L, 22, FLING_R,
        24, FLING_L, 26, FLING_R, 28, FLING_L,
        34, STAND);

    /**
     * Alternates every 4 ticks and ends on FLAIL_A, with no return to STAND.
     */
    static final AnimationDefinition HOOK_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[5], false,
        0, FLAIL_A,
        4, FLAIL_B,
        8, FLAIL_A,
        12, FLAIL_B,
        16, FLAIL_A,
        20, FLAIL_B,
        24, FLAIL_A,
        28, FLAIL_B,
        32, FLAIL_A,
        36, FLAIL_B,
        40, FLAIL_A);

    /**
     * The first frame sits the whole body at y -6, and BACK then lowers it to -8. The last frame
     * leaves the whole pitch at -70.
     */
    static final AnimationDefinition GASP_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[6], false,
        0, BACK.with(pose().p("whole", 0, -6, 4)),
        3, BACK,
        10, BACK_KICK,
        16, BACK,
        22, BACK_KICK,
        28, BACK,
        34, BACK_KICK,
        40, BACK,
        50, BACK.with(pose().r("whole", -70, 0, 0)));

    /**
     * Starts from the whole pitch of -70 that GASP_CLIP ends on, then rises through a crouch to
     * STAND.
     */
    static final AnimationDefinition ROLL_CLIP = clip(KingOfFlowingSandsEntity.LENGTH[7], false,
        0, BACK.with(pose().r("whole", -70, 0, 0)),
        5, pose().p("whole", 0, -5, 2).r("whole", -20, 0, 0).r("body", 30, 0, 0)
            .both("arm", 20, 0, 20).legs(-80, 100, -20, -60, 90, -20),
        10, pose().p("whole", 0, -2, 0).r("body", 20, 0, 0)
            .legs(-30, 40, -10, -30, 40, -10),
        14, STAND);

    static final AnimationDefinition PANIC_CLIP = clip(12, true,
        0, PANIC,
        3, PANIC.with(pose().r("head", -20, 15, 0).r("right_arm", -165, 0, 30)),
        6, PANIC,
        9, PANIC.with(pose().r("head", -20, -15, 0).r("left_arm", -165, 0, 30)),
        12, PANIC);

    // Indexed by action id.
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[9];
    static {
        // The array index is the action id, so these slots must stay in step with the ids the
        // entity uses.
        CLIPS[0] = IDLE_CLIP;
        CLIPS[1] = BITE_CLIP;
        CLIPS[2] = CHAT_CLIP;
        CLIPS[3] = DANCE_CLIP;
        CLIPS[4] = FLING_CLIP;
        CLIPS[5] = HOOK_CLIP;
        CLIPS[6] = GASP_CLIP;
        CLIPS[7] = ROLL_CLIP;
        CLIPS[8] = PANIC_CLIP;
    }

    /* Returns the clip for an action id, or null when the id is out of range. */
    static AnimationDefinition forAction(int action) {
        // With nine slots, valid ids are 0 to 8. Callers must handle the null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private KingOfFlowingSandsAnimations() {}
}
