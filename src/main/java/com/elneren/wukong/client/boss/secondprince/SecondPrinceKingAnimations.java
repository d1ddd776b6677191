package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceKingEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The king's animation clips, authored in {@link SPPose} (see its javadoc for
 * the DSL), looked up per action state through {@link #forAction}.
 */
final class SecondPrinceKingAnimations {
    private SecondPrinceKingAnimations() {}

    /** Empty pose: every bone at rest. */
    static final SPPose STAND = SPPose.pose();

    /** Chin up, chest out, arms held out at the sides. */
    static final SPPose PROUD = SPPose.pose()
            .r("body", -8f, 0, 0).r("chest", -12f, 0, 0).r("head", 8f, 0, 0)
            .r("right_arm", 25f, 0, 35f).r("right_forearm", -110f, 0, 0)
            .r("left_arm", 25f, 0, 35f).r("left_forearm", -110f, 0, 0)
            .legs(-6f, 4f, 2f, -6f, 4f, 2f)
            .both("thigh", -6f, 0, -10f);

    /** PROUD with the head turned, mouth open and the right arm raised. */
    static final SPPose SCOLD = PROUD.with(SPPose.pose()
            .r("head", 0, -10f, 0).r("jaw", 22f, 0, 0)
            .r("right_arm", -110f, 0, 15f).r("right_forearm", -40f, 0, 0));

    /** Twisted windup with the right arm raised high. */
    static final SPPose COCK = SPPose.pose()
            .p("whole", 0, 0.5f, 1f)
            .r("body", -14f, 25f, 0).r("chest", -12f, 15f, 0).r("head", 10f, -30f, 0)
            .r("right_arm", -150f, 30f, 25f).r("right_forearm", -60f, 0, 0)
            .r("left_arm", -70f, 0, -20f).r("left_forearm", -20f, 0, 0)
            .legs(-25f, 15f, 5f, 15f, 15f, -5f);

    /** Follow-through after COCK, twisted the other way. */
    static final SPPose LOOSE = SPPose.pose()
            .p("whole", 0, -1f, -1f)
            .r("body", 22f, -20f, 0).r("chest", 12f, -15f, 0).r("head", -18f, 20f, 0)
            .r("right_arm", -60f, -25f, 0).r("right_forearm", -5f, 0, 0)
            .r("left_arm", 25f, 0, 20f)
            .legs(15f, 20f, -10f, -35f, 25f, 5f);

    /** Deep crouching scoop. */
    static final SPPose SCOOP = SPPose.pose()
            .p("whole", 0, -2f, 0).r("body", 35f, 0, 0).r("chest", 20f, 0, 0).r("head", -25f, 0, 0)
            .both("arm", -40f, 0, 20f).both("forearm", -30f, 0, 0)
            .legs(-40f, 50f, -10f, -40f, 50f, -10f);

    /** Fling with the right arm raised. */
    static final SPPose FLING_R = SPPose.pose()
            .r("body", 5f, -15f, 0).r("chest", -5f, -10f, 0).r("head", 0, 10f, 0).r("jaw", 20f, 0, 0)
            .r("right_arm", -130f, -20f, 10f).r("right_forearm", -10f, 0, 0)
            .r("left_arm", -80f, 0, 15f).r("left_forearm", -40f, 0, 0);

    /**
     * A hand mirror of FLING_R, as both() would do it: y and z negated and sides swapped.
     */
    static final SPPose FLING_L = SPPose.pose()
            .r("body", 5f, 15f, 0).r("chest", -5f, 10f, 0).r("head", 0, -10f, 0).r("jaw", 20f, 0, 0)
            .r("left_arm", -130f, 20f, -10f).r("left_forearm", -10f, 0, 0)
            .r("right_arm", -80f, 0, -15f).r("right_forearm", -40f, 0, 0);

    /** Climb, two alternating frames: one arm reaching high, the opposite leg raised. */
    static final SPPose CLIMB_A = SPPose.pose()
            .r("body", -30f, 0, 0).r("chest", -25f, 0, 0).r("head", 30f, 0, 0)
            .r("right_arm", -175f, 0, 10f).r("right_forearm", -20f, 0, 0)
            .r("left_arm", -120f, 0, 15f).r("left_forearm", -40f, 0, 0)
            .legs(-70f, 80f, 0, -20f, 30f, 0);

    /**
     * CLIMB_A mirrored: arm y and z negated, with arms and leg pairs swapped.
     */
    static final SPPose CLIMB_B = SPPose.pose()
            .r("body", -30f, 0, 0).r("chest", -25f, 0, 0).r("head", 30f, 0, 0)
            .r("left_arm", -175f, 0, -10f).r("left_forearm", -20f, 0, 0)
            .r("right_arm", -120f, 0, -15f).r("right_forearm", -40f, 0, 0)
            .legs(-20f, 30f, 0, -70f, 80f, 0);

    /** Two alternating flail frames. */
    static final SPPose FLAIL_A = SPPose.pose()
            .r("whole", -35f, 0, 10f).r("head", -20f, 0, 0).r("jaw", 30f, 0, 0)
            .r("right_arm", -160f, 0, 40f).r("left_arm", -130f, 0, 60f)
            .legs(-50f, 30f, 0, 10f, 40f, 0);

    /**
     * Arms and legs swapped from FLAIL_A, with a deeper whole-body pitch and the opposite roll.
     */
    static final SPPose FLAIL_B = SPPose.pose()
            .r("whole", -45f, 0, -10f).r("head", -25f, 0, 0).r("jaw", 30f, 0, 0)
            .r("right_arm", -130f, 0, 60f).r("left_arm", -160f, 0, 40f)
            .legs(10f, 40f, 0, -50f, 30f, 0);

    /** Lying on the back; BACK_KICK is the same with the legs kicking. */
    static final SPPose BACK = SPPose.pose()
            .p("whole", 0, -8f, 4f).r("whole", -85f, 0, 0).r("head", 30f, 0, 0)
            .r("right_arm", -60f, 0, 50f).r("left_arm", -60f, 0, 50f)
            .legs(-60f, 40f, 0, -40f, 60f, 0);

    /**
     * with clones, so BACK stays unchanged. "whole" and left_arm carry over from BACK.
     */
    static final SPPose BACK_KICK = BACK.with(SPPose.pose()
            .r("head", 20f, 10f, 0).r("jaw", 25f, 0, 0)
            .r("right_arm", -90f, 0, 30f)
            .legs(-30f, 70f, 0, -70f, 30f, 0));

    /** Panic: both arms flung up, mouth open. */
    static final SPPose PANIC = SPPose.pose()
            .r("body", 20f, 0, 0).r("head", -20f, 0, 0).r("jaw", 25f, 0, 0)
            .r("right_arm", -150f, 0, 25f).r("left_arm", -150f, 0, 25f);

    /** Looping idle: a slow rise with a slight chest, head and arm sway. */
    static final AnimationDefinition IDLE_CLIP = SPPose.clip(40, true,
            0, STAND, 20, SPPose.pose()
                    .p("whole", 0, 0.4f, 0).r("chest", -3f, 0, 0).r("head", 5f, 0, 0).both("arm", -4f, 0, 3f),
            40, STAND);

    /** Looping four-step hop. */
    static final AnimationDefinition SCURRY = SPPose.clip(12, true,
            0, SPPose.pose().r("body", 12f, 0, 0).legs(-40f, 20f, 5f, 30f, 35f, -10f).r("right_arm", 30f, 0, 0).r("left_arm", -40f, 0, 0),
            3, SPPose.pose().p("whole", 0, 0.8f, 0).r("body", 12f, 0, 0).legs(-10f, 15f, 0, 5f, 55f, -15f),
            6, SPPose.pose().r("body", 12f, 0, 0).legs(30f, 35f, -10f, -40f, 20f, 5f).r("right_arm", -40f, 0, 0).r("left_arm", 30f, 0, 0),
            9, SPPose.pose().p("whole", 0, 0.8f, 0).r("body", 12f, 0, 0).legs(5f, 55f, -15f, -10f, 15f, 0),
            12, SPPose.pose().r("body", 12f, 0, 0).legs(-40f, 20f, 5f, 30f, 35f, -10f).r("right_arm", 30f, 0, 0).r("left_arm", -40f, 0, 0));

    /** Clips indexed by action state; lengths of actions 1-7 come from the entity. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[9];
    static {
        // IDLE_CLIP loops over 40 ticks (2 s) and peaks at tick 20. It starts and ends on STAND so
        // the loop closes without a jump.
        CLIPS[0] = IDLE_CLIP;
        // Keyframe ticks here are fixed, and LENGTH[1] sets only the clip length. No pose before
        // tick 14 sets a "whole" position, so it sits at zero and rises to y 2 at tick 14.
        CLIPS[1] = SPPose.clip(SecondPrinceKingEntity.LENGTH[1], false, // climb, then land
                0, CLIMB_A, 3, CLIMB_B, 6, CLIMB_A, 9, CLIMB_B, 12, CLIMB_A.with(SPPose.pose().r("body", -10f, 0, 0)),
                14, SPPose.pose().p("whole", 0, 2f, 0).legs(-60f, 60f, 0, -50f, 50f, 0).both("arm", -60f, 0, 20f),
                16, STAND); // at rest

        CLIPS[2] = SPPose.clip(SecondPrinceKingEntity.LENGTH[2], false, // proud stand with scolding beats
                0, STAND, 6, PROUD, 14, SCOLD, 20, PROUD, 26, SCOLD.with(SPPose.pose().r("right_arm", -130f, 0, 10f)),
                32, PROUD, 40, STAND);

        // Tick 14 twists the body further than COCK, to (-18, 30, 0), just before LOOSE at tick
        // 16.
        CLIPS[3] = SPPose.clip(SecondPrinceKingEntity.LENGTH[3], false, // windup, swing, follow-through
                0, STAND, 6, COCK.with(SPPose.pose().r("right_arm", -110f, 20f, 20f)),
                12, COCK, 14, COCK.with(SPPose.pose().r("body", -18f, 30f, 0)),
                16, LOOSE, 20, LOOSE.with(SPPose.pose().r("body", 25f, -25f, 0)), 26, STAND);

        // The FLING frames set no legs, so the crouched SCOOP legs are keyed to zero from tick 18.
        // The flings alternate every 2 ticks, or 0.1 s.
        CLIPS[4] = SPPose.clip(SecondPrinceKingEntity.LENGTH[4], false, // scoop, lift, alternating flings, settle
                0, STAND, 6, SCOOP, 12, SCOOP.with(SPPose.pose().p("whole", 0, -3f, 0)), 16,
                PROUD.with(SPPose.pose().r("jaw", 25f, 0, 0)), 18, FLING_R, 20, FLING_L, 22, FLING_R, 24, FLING_L,
                26, FLING_R, 28, FLING_L, 34, STAND);

        CLIPS[5] = SPPose.clip(SecondPrinceKingEntity.LENGTH[5], false, // alternating flails
                0, FLAIL_A, 4, FLAIL_B, 8, FLAIL_A, 12, FLAIL_B, 16, FLAIL_A, 20, FLAIL_B, 24, FLAIL_A,
                28, FLAIL_B, 32, FLAIL_A, 36, FLAIL_B, 40, FLAIL_A); // ends on FLAIL_A

        // On the back, kicking three times, then rolling partly up.
        CLIPS[6] = SPPose.clip(SecondPrinceKingEntity.LENGTH[6], false,
                0, BACK.with(SPPose.pose().p("whole", 0, -6f, 4f)), 3, BACK,
                10, BACK_KICK, 16, BACK, 22, BACK_KICK,
                28, BACK, 34, BACK_KICK, 40, BACK,
                50, BACK.with(SPPose.pose().r("whole", -70f, 0, 0)));

        // Starts on the pose CLIPS[6] ends on (BACK with "whole" rotated -70), so moving from
        // action 6 to action 7 does not jump.
        CLIPS[7] = SPPose.clip(SecondPrinceKingEntity.LENGTH[7], false, // getting up from the back
                0, BACK.with(SPPose.pose().r("whole", -70f, 0, 0)), 5,
                SPPose.pose().p("whole", 0, -5f, 2f).r("whole", -20f, 0, 0).r("body", 30f, 0, 0)
                        .both("arm", 20f, 0, 20f).legs(-80f, 100f, -20f, -60f, 90f, -20f),
                10, SPPose.pose().p("whole", 0, -2f, 0).r("body", 20f, 0, 0).legs(-30f, 40f, -10f, -30f, 40f, -10f),
                14, STAND);

        // A fixed 12-tick loop, not taken from LENGTH. Ticks 0 and 12 hold the same pose, so the
        // loop closes without a jump.
        CLIPS[8] = SPPose.clip(12, true, // looping panic, head darting side to side
                0, PANIC, 3, PANIC.with(SPPose.pose().r("head", -20f, 15f, 0).r("right_arm", -165f, 0, 30f)),
                6, PANIC, 9, PANIC.with(SPPose.pose().r("head", -20f, -15f, 0).r("left_arm", -165f, 0, 30f)),
                12, PANIC);
    }

    /** The clip for an action state, or null for an unknown action. */
    static AnimationDefinition forAction(int action) {
        // Only indices 0 to 8 are valid. Any other value, including a negative action, returns
        // null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
