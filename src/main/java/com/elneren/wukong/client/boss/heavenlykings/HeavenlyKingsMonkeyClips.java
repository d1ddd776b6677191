/*
 * Defines the boss's client-side animation clips as keyframed poses and looks them up by animation
 * id. Named poses are built with the HeavenlyKingsPoses.pose() builder, some layered onto one
 * another with with() or derived with mirrored(). The static block then strings them into clips as
 * alternating time/pose arguments and stores the results in two tables, CLIPS for ordinary ids and
 * FINISHERS for ids from 100 up. clip(int) is the only lookup. Static fields initialize in source
 * order, so each pose must be declared above any field or block that uses it.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsMonkeyEntity;
import com.elneren.wukong.client.boss.heavenlykings.HeavenlyKingsPoses.Pose;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * AnimationDefinitions for the Heavenly Kings Monkey. Clip lengths come from
 * {@link HeavenlyKingsMonkeyEntity#LENGTH} / {@code FINISH_LENGTH}.
 */
public final class HeavenlyKingsMonkeyClips {

    /**
     * Private so the class is never instantiated; everything in it is static.
     */
    private HeavenlyKingsMonkeyClips() {
    }

    /**
     * Wraps HeavenlyKingsPoses.clip so every clip built here gets STAND as its base. kf alternates
     * a key time and a Pose, as in (0, pose(), 3, DEEP), and len sets the clip length.
     */
    static AnimationDefinition clip(float len, boolean loop, Object... kf) {
        // STAND is read when this method runs, so a field initializer that calls clip() must sit
        // below STAND's declaration. IDLE_CLIP and the static block both do.
        return HeavenlyKingsPoses.clip(STAND, len, loop, kf);
    }

    /** Standing base — arms low, slight hook. */
    static final Pose STAND = HeavenlyKingsPoses.pose()
            .both("arm", 0, 0, 4).both("forearm", -4, 0, 0);
    /** Crouch / wind-up base. */
    static final Pose CROUCH = HeavenlyKingsPoses.pose()
            .p("whole", 0, -2.4f, 0.4f).r("body", 10, 0, 0).r("chest", 6, 0, 0)
            .r("head", -14, 0, 0)
            .both("thigh", -26, 0, 4).both("shin", 36, 0, 0).both("foot", -10, 0, 0)
            .both("arm", -8, 0, 6);
    /** Deep crouch (launch load). */
    static final Pose DEEP = HeavenlyKingsPoses.pose()
            .p("whole", 0, -5f, 1f).r("body", 18, 0, 0).r("chest", 10, 0, 0)
            .r("head", -26, 0, 0)
            .both("thigh", -56, 6, 8).both("shin", 78, 0, 0).both("foot", -22, 0, 0)
            .both("arm", 42, 0, 14).both("forearm", -10, 0, 0);
    /** Wide stance (planted strikes + braces). */
    static final Pose WIDE = HeavenlyKingsPoses.pose()
            .p("whole", 0, -1.4f, 0)
            .both("thigh", -14, 0, 18).both("shin", 22, 0, -6).both("foot", -6, 0, -10);
    /** Arms raised overhead (hammer wind). */
    static final Pose ARMS_UP = HeavenlyKingsPoses.pose()
            .p("whole", 0, 0.8f, 0.4f).r("body", -8, 0, 0).r("chest", -16, 0, 0)
            .r("head", 12, 0, 0)
            .both("arm", -162, 0, -14).both("forearm", -30, 0, 0).both("fingers", 60, 0, 0);
    /** Arms slammed down (ground impact). */
    static final Pose SLAM_DOWN = HeavenlyKingsPoses.pose()
            .p("whole", 0, -3.6f, -1.4f).r("body", 26, 0, 0).r("chest", 22, 0, 0)
            .r("head", -36, 0, 0)
            .both("arm", -58, 0, -4).both("forearm", -6, 0, 0).both("fingers", 60, 0, 0)
            .both("thigh", -44, 0, 10).both("shin", 58, 0, 0).both("foot", -14, 0, 0);
    /** Airborne (rise/fall) pose — legs tucked, arms overhead. */
    static final Pose AIR = HeavenlyKingsPoses.pose()
            .p("whole", 0, 1.6f, 0).r("body", -6, 0, 0).r("chest", -10, 0, 0).r("head", 8, 0, 0)
            .both("thigh", -84, 6, 10).both("shin", 96, 0, 0).both("foot", 10, 0, 0)
            .both("arm", -165, 0, -18).both("forearm", -36, 0, 0).both("fingers", 60, 0, 0);
    /** Launch squat → rise. */
    static final Pose LAUNCH = HeavenlyKingsPoses.pose()
            .p("whole", 0, 1.0f, -0.6f).r("body", -4, 0, 0).r("chest", -6, 0, 0).r("head", 4, 0, 0)
            .both("thigh", 6, 0, 4).both("shin", 4, 0, 0).both("foot", 30, 0, 0)
            .both("arm", -120, 0, -10).both("forearm", -20, 0, 0);
    /** Roar — arms spread wide, head up, jaw open. */
    static final Pose ROAR = HeavenlyKingsPoses.pose()
            .p("whole", 0, 0.6f, 0.8f).r("body", -8, 0, 0).r("chest", -18, 0, 0).r("head", -26, 0, 0)
            .r("jaw", 36, 0, 0)
            .both("arm", 22, 0, 46).both("forearm", -34, 0, 0).both("fingers", 50, 0, 0)
            .with(WIDE);
    /** Guard — arms drawn up and in. */
    static final Pose GUARD = HeavenlyKingsPoses.pose()
            .p("whole", 0, -2f, 0.4f).r("body", 8, 0, 0).r("chest", 4, 0, 0).r("head", 6, 0, 0)
            .both("arm", -100, 26, 36).both("forearm", -62, 0, 0).both("fingers", 60, 0, 0)
            .with(WIDE);
    /** Dropped to one knee. */
    static final Pose KNEEL = HeavenlyKingsPoses.pose()
            .p("whole", 0, -6.2f, 0.6f).r("body", 14, 0, 0).r("chest", 16, 0, 0).r("head", -6, 0, 0)
            .r("right_thigh", -10, 0, 8).r("right_shin", 100, 0, 0).r("right_foot", -60, 0, 0)
            .r("left_thigh", -82, 0, -8).r("left_shin", 84, 0, 0).r("left_foot", -2, 0, 0)
            .r("right_arm", -30, 0, 10).r("right_forearm", -20, 0, 0)
            .r("left_arm", -70, 0, -10).r("left_forearm", -40, 0, 0);
    /** Kneeling on both knees, head bowed, arms buckled. */
    static final Pose KNEEL_BOTH = HeavenlyKingsPoses.pose()
            .p("whole", 0, -7.6f, 1.2f).r("body", 18, 0, 0).r("chest", 24, 0, 0)
            .r("head", 18, 0, 0)
            .both("thigh", -14, 0, 8).both("shin", 112, 0, 0).both("foot", -56, 0, 0)
            .both("arm", -14, 0, 8).both("forearm", -10, 0, 0);
    /** Arms raised to the front, head forward. */
    static final Pose ARMS_FRONT = HeavenlyKingsPoses.pose()
            .p("whole", 0, -1f, 0.2f).r("chest", -6, 0, 0).r("head", -6, 0, 0)
            .both("arm", -84, 10, 10).both("forearm", -40, 0, 0).both("fingers", 60, 0, 0)
            .with(WIDE);

    /** Combat run — torso leaned forward, arms pump, legs stride. */
    static final Pose RUN = HeavenlyKingsPoses.pose()
            .p("whole", 0, -1.6f, -1f).r("body", 28, 0, 0).r("chest", 10, 0, 0).r("head", -34, 0, 0)
            .both("arm", -40, 0, 8)
            .r("right_thigh", -66, 0, 6).r("right_shin", 50, 0, 0)
            .r("left_thigh", 26, 0, -6).r("left_shin", 56, 0, 0);

    // ---------- combat vocabulary ----------

    /** Jab R wind — turned away, cocking the right fist back. */
    static final Pose JAB_R_WIND = HeavenlyKingsPoses.pose()
            .r("body", 0, 18, 0).r("chest", 0, 12, 0).r("head", 0, -20, 0)
            .r("right_arm", 34, 0, 20).r("right_forearm", -70, 0, 0).r("right_fingers", 70, 0, 0)
            .r("left_arm", -46, 0, -8).r("left_forearm", -40, 0, 0)
            .with(WIDE);
    /** Jab R — fist extended forward (body rotated into the punch). */
    static final Pose JAB_R = HeavenlyKingsPoses.pose()
            .p("whole", 0, -0.6f, -1.4f).r("body", 8, -22, 0).r("chest", 6, -16, 0).r("head", -10, 24, 0)
            .r("right_arm", -96, -14, -6).r("right_forearm", -4, 0, 0).r("right_fingers", 70, 0, 0)
            .r("left_arm", 20, 0, -10).r("left_forearm", -50, 0, 0)
            .with(WIDE);
    /**
     * Left-hand jab poses come from the right-hand ones through mirrored(), so any change to
     * JAB_R_WIND or JAB_R also changes the left versions.
     */
    static final Pose JAB_L_WIND = JAB_R_WIND.mirrored();
    /**
     * CLIPS[3] and CLIPS[4] key on this pose, and CLIPS[20] keys on it as part of its one-two.
     */
    static final Pose JAB_L = JAB_R.mirrored();

    /** Hook R wind — torso wound right, arm cocked shoulder-high close to the body. */
    static final Pose HOOK_R_WIND = HeavenlyKingsPoses.pose()
            .r("body", 0, 30, 0).r("chest", 0, 20, 0).r("head", 0, -30, 0)
            .r("right_arm", -30, 0, 70).r("right_forearm", -60, 0, 0).r("right_fingers", 70, 0, 0)
            .r("left_arm", -30, 0, -10)
            .with(WIDE);
    /** Hook R — arm whips across at shoulder height (yaw unwinds the body). */
    static final Pose HOOK_R = HeavenlyKingsPoses.pose()
            .p("whole", 0, -1f, -1.2f).r("body", 10, -34, 0).r("chest", 8, -24, 0).r("head", -10, 34, 0)
            .r("right_arm", -88, 40, -30).r("right_forearm", -50, 0, 0).r("right_fingers", 70, 0, 0)
            .r("left_arm", 26, 0, -20).r("left_forearm", -40, 0, 0)
            .with(WIDE);
    /**
     * Hook poses follow the same pattern as the jabs: define the right side, derive the left.
     */
    static final Pose HOOK_L_WIND = HOOK_R_WIND.mirrored();
    /**
     * Used by CLIPS[5], which opens on HOOK_R and swings to this side.
     */
    static final Pose HOOK_L = HOOK_R.mirrored();

    /** Hammer: both fists raised (wind slot). */
    static final Pose HAMMER_UP = ARMS_UP.with(
            HeavenlyKingsPoses.pose().p("whole", 0, 1.2f, 0.8f)
                    .both("arm", -170, 20, -4).both("forearm", -50, 0, 0));
    /** Hammer: slammed down (the drop slot). */
    static final Pose HAMMER_DOWN = SLAM_DOWN.with(
            HeavenlyKingsPoses.pose().p("whole", 0, -2.6f, -1.8f)
                    .both("arm", -70, 16, 0).both("forearm", -10, 0, 0));

    // ---------- held poses ----------

    /** Held pose — arms up, legs limp, head back (variant 1). */
    static final Pose HELD_POSE = HeavenlyKingsPoses.pose()
            .p("whole", 0, 0f, 0f).r("body", -10, 0, 0).r("chest", -14, 0, 0).r("head", -20, 0, 0)
            .r("jaw", 24, 0, 0)
            .both("arm", -150, 0, -40).both("forearm", -30, 0, 0).both("fingers", 40, 0, 0)
            .both("thigh", 10, 0, 10).both("shin", 20, 0, 0).both("foot", 30, 0, 0);
    /** Held pose — the other thrash (variant 2). */
    static final Pose HELD_POSE_2 = HELD_POSE.with(
            HeavenlyKingsPoses.pose()
                    .both("arm", -120, 0, -60)
                    .r("right_thigh", -20, 0, 10).r("left_thigh", 20, 0, -10)
                    .r("head", -30, 10, 0));
    /** Writhing on both knees — head thrown back, arms raised. */
    static final Pose WRITHE = KNEEL_BOTH.with(
            HeavenlyKingsPoses.pose()
                    .r("body", -6, 0, 0).r("chest", -20, 0, 0).r("head", -36, 0, 0)
                    .r("jaw", 34, 0, 0)
                    .both("arm", -130, 0, -36).both("forearm", -40, 0, 0));
    /** Writhe, the other twist. */
    static final Pose WRITHE_2 = WRITHE.with(
            HeavenlyKingsPoses.pose()
                    .r("chest", -12, 8, 0).r("head", -28, -14, 0)
                    .both("arm", -100, 0, -50));

    /**
     * An 80-tick loop with plain pose() at both ends, so the last frame matches the first and the
     * loop has no seam. The keys at 20 and 60 are near mirrors of each other: head yaw -8 with the
     * right arm, then yaw 10 with the left arm.
     */
    static final AnimationDefinition IDLE_CLIP = clip(80, true,
            0, HeavenlyKingsPoses.pose(),
            20, HeavenlyKingsPoses.pose().p("whole", 0, -0.4f, 0).r("chest", 3, 0, 0)
                    .r("head", 2, -8, 0).r("right_arm", -6, 0, 8),
            40, HeavenlyKingsPoses.pose().r("chest", -2, 0, 0).r("head", -4, 6, 0)
                    .r("jaw", 5, 0, 0),
            60, HeavenlyKingsPoses.pose().p("whole", 0, -0.4f, 0).r("chest", 3, 0, 0)
                    .r("head", 2, 10, 0).r("left_arm", -6, 0, -8),
            80, HeavenlyKingsPoses.pose());

    /**
     * Calls HeavenlyKingsPoses.clip directly with null where the local helper would pass STAND, so
     * STAND is not supplied to this clip. It is a 24-tick stride. Frames 0 and 24 are identical
     * for a seamless loop, and frame 12 swaps legs, arms and body sway. Frames 6 and 18 lift whole
     * by 0.7 and bend the passing leg's shin to 40.
     */
    public static final AnimationDefinition WALK = HeavenlyKingsPoses.clip(null, 24, true, 0,
            HeavenlyKingsPoses.pose().r("right_thigh", -22, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 16, 0, 0).r("left_shin", 24, 0, 0)
                    .r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0)
                    .r("body", 0, 6, -3).r("head", 0, -5, 0),
            6, HeavenlyKingsPoses.pose().p("whole", 0, 0.7f, 0)
                    .r("left_thigh", -4, 0, 0).r("left_shin", 40, 0, 0),
            12, HeavenlyKingsPoses.pose().r("left_thigh", -22, 0, 0).r("left_shin", 6, 0, 0)
                    .r("right_thigh", 16, 0, 0).r("right_shin", 24, 0, 0)
                    .r("right_arm", -16, 0, 0).r("left_arm", 16, 0, 0)
                    .r("body", 0, -6, 3).r("head", 0, 5, 0),
            18, HeavenlyKingsPoses.pose().p("whole", 0, 0.7f, 0)
                    .r("right_thigh", -4, 0, 0).r("right_shin", 40, 0, 0),
            24, HeavenlyKingsPoses.pose().r("right_thigh", -22, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 16, 0, 0).r("left_shin", 24, 0, 0)
                    .r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0)
                    .r("body", 0, 6, -3).r("head", 0, -5, 0));

    // ---------- finisher: shoulder ram ----------

    static final Pose SHOULDER_WIND = CROUCH.with(
            HeavenlyKingsPoses.pose().r("body", 10, 50, 0).r("chest", 6, 20, 0)
                    .r("head", -10, -50, 0).both("arm", -10, 0, 10));
    /**
     * Built from scratch with WIDE legs rather than on SHOULDER_WIND, which sits on CROUCH. In
     * FINISHERS[0] this takes the legs from crouched at tick 3 to planted wide at tick 6, while
     * body yaw goes from 50 to 70.
     */
    static final Pose SHOULDER_RAM = HeavenlyKingsPoses.pose()
            .p("whole", 0, -1.4f, -2.6f).r("body", 16, 70, 0).r("chest", 10, 20, 0)
            .r("head", -10, -80, 0)
            .r("left_arm", 10, 0, -10).r("right_arm", -40, 0, 30)
            .with(WIDE);

    // ---------- finisher: meteor slam ----------

    /** Meteor slam drop — right fist driven down, left arm swung back (built on SLAM_DOWN). */
    static final Pose PUNCH_DOWN_R = SLAM_DOWN.with(
            HeavenlyKingsPoses.pose()
                    .r("right_arm", -70, 0, 0)
                    .r("left_arm", 30, 0, -30).r("left_forearm", -30, 0, 0));

    // ---------- finisher: skull crush (head-bash slam) ----------

    static final Pose HEAD_BACK = HeavenlyKingsPoses.pose()
            .p("whole", 0, 0.2f, 0.8f).r("body", -10, 0, 0).r("chest", -18, 0, 0).r("head", -36, 0, 0)
            .both("arm", 20, 0, 30);
    /**
     * Pairs with HEAD_BACK in FINISHERS[2]. Head pitch goes from -36 at tick 3 to 30 at tick 6, a
     * 66-degree swing in three ticks, and whole drops from 0.2 to -1.4 in height.
     */
    static final Pose HEAD_BUTT = HeavenlyKingsPoses.pose()
            .p("whole", 0, -1.4f, -2.2f).r("body", 26, 0, 0).r("chest", 22, 0, 0).r("head", 30, 0, 0)
            .both("arm", 30, 0, 40)
            .with(WIDE);

    // ---------- finisher: sky uppercut ----------

    static final Pose UPPER_WIND = CROUCH.with(
            HeavenlyKingsPoses.pose().r("body", 10, -20, 0)
                    .r("left_arm", 40, 0, -20).r("left_forearm", -90, 0, 0).r("left_fingers", 70, 0, 0));
    /**
     * Follows UPPER_WIND in FINISHERS[3]. Left arm pitch goes from 40 to -165 between ticks 4 and
     * 7, a 205-degree arc. Whole height goes from CROUCH's -2.4 to 1.2, a rise of 3.6 that gives
     * the lift of the punch.
     */
    static final Pose UPPERCUT_POSE = HeavenlyKingsPoses.pose()
            .p("whole", 0, 1.2f, -1.4f).r("body", -14, -20, 0).r("chest", -16, -10, 0).r("head", -20, 10, 0)
            .r("left_arm", -165, -10, 10).r("left_forearm", -30, 0, 0).r("left_fingers", 70, 0, 0)
            .r("right_arm", 20, 0, 20)
            .with(WIDE);

    // ---------- finisher: kick ----------

    static final Pose KICK_WIND = HeavenlyKingsPoses.pose()
            .p("whole", 0, 0.2f, 0.6f).r("body", -10, 0, 0)
            .r("right_thigh", -60, 0, 0).r("right_shin", 90, 0, 0)
            .r("right_arm", 20, 0, 30).r("left_arm", -20, 0, -30);
    /**
     * Follows KICK_WIND in FINISHERS[4]. Between ticks 3 and 6 the right thigh goes from -60 to
     * -98 and the right shin from 90 to 6, which takes the leg from tucked to nearly straight.
     */
    static final Pose KICK_OUT = HeavenlyKingsPoses.pose()
            .p("whole", 0, 0.6f, 0.8f).r("body", -22, 0, 0).r("chest", -10, 0, 0).r("head", 18, 0, 0)
            .r("right_thigh", -98, 0, 0).r("right_shin", 6, 0, 0).r("right_foot", 20, 0, 0)
            .r("left_thigh", -10, 0, 0).r("left_shin", 30, 0, 0)
            .r("right_arm", 30, 0, 44).r("left_arm", 26, 0, -44);

    // ---------- finisher: flying kick ----------

    static final Pose FLY_KICK = HeavenlyKingsPoses.pose()
            .p("whole", 0, 2.6f, -1f).r("body", -40, 0, 0).r("chest", -6, 0, 0).r("head", 30, 0, 0)
            .both("thigh", -86, 0, 6).both("shin", 0, 0, 0).both("foot", 20, 0, 0)
            .both("arm", 40, 0, 50);

    // ---------- finisher: spin hammer ----------

    static final Pose SPIN = AIR.with(
            HeavenlyKingsPoses.pose().r("body", 0, 170, 0).r("right_arm", -150, 0, -20));

    // ===================================================================
    // Assembled tables
    // ===================================================================

    /** Anim ids at or above this value select a finisher clip. */
    public static final int FINISH_KEY = 100;

    /**
     * Twenty-one slots cover ids 0 through 20. Any slot the static block leaves unassigned, such
     * as 6, reads back as null from clip(int).
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[21];
    /**
     * Seven slots cover finisher ordinals 0 through 6, which are ids 100 through 106.
     */
    private static final AnimationDefinition[] FINISHERS = new AnimationDefinition[7];

    static {
        // Id 0 reuses the looping idle clip. Every other entry in both tables is built with loop
        // false.
        CLIPS[0] = IDLE_CLIP;
        // Rises from both knees through KNEEL and CROUCH into ROAR. It holds the roar from 26 to
        // 34 while the head tips further back, then returns to rest at 40.
        CLIPS[1] = clip(HeavenlyKingsMonkeyEntity.LENGTH[1], false,
                0, KNEEL_BOTH,
                12, KNEEL_BOTH.with(HeavenlyKingsPoses.pose().r("head", -10, 0, 0)),
                18, KNEEL,                                  // up to the crouch
                22, CROUCH,
                26, ROAR,
                34, ROAR.with(HeavenlyKingsPoses.pose().r("head", -32, 6, 0)),
                40, HeavenlyKingsPoses.pose());
        // A right jab: cocked at 2, extended at 4, held until 6, back to rest by 10.
        CLIPS[2] = clip(HeavenlyKingsMonkeyEntity.LENGTH[2], false,
                0, HeavenlyKingsPoses.pose(),
                2, JAB_R_WIND, 4, JAB_R, 6, JAB_R, 10, HeavenlyKingsPoses.pose());
        // Opens on JAB_R, the pose CLIPS[2] strikes with, then throws the left jab on the same
        // 2/4/6/10 timing.
        CLIPS[3] = clip(HeavenlyKingsMonkeyEntity.LENGTH[3], false,
                0, JAB_R, 2, JAB_L_WIND, 4, JAB_L, 6, JAB_L, 10, HeavenlyKingsPoses.pose());
        // Opens on JAB_L, the strike pose of CLIPS[3], then throws a right hook. The hook is held
        // until 7 and the clip settles at 12, two ticks later than the jabs.
        CLIPS[4] = clip(HeavenlyKingsMonkeyEntity.LENGTH[4], false,
                0, JAB_L, 2, HOOK_R_WIND, 4, HOOK_R, 7, HOOK_R, 12, HeavenlyKingsPoses.pose());
        // Opens on HOOK_R, the strike pose of CLIPS[4], and mirrors its timing with the left hook.
        CLIPS[5] = clip(HeavenlyKingsMonkeyEntity.LENGTH[5], false,
                0, HOOK_R, 2, HOOK_L_WIND, 4, HOOK_L, 7, HOOK_L, 12, HeavenlyKingsPoses.pose());
        // Sinks into DEEP by 3 and holds it at 4. It has no return-to-rest key, so the clip ends
        // loaded. CLIPS[8] opens on that same DEEP pose.
        CLIPS[7] = clip(HeavenlyKingsMonkeyEntity.LENGTH[7], false,
                0, HeavenlyKingsPoses.pose(),
                3, DEEP, 4, DEEP);
        // Launches from DEEP into AIR by 7. Arm pitch goes from -165 to -175 at 12, then back to
        // -150 at 14. It ends airborne, and the landing pose SLAM_DOWN opens CLIPS[9].
        CLIPS[8] = clip(HeavenlyKingsMonkeyEntity.LENGTH[8], false,
                0, DEEP, 3, LAUNCH,
                7, AIR,
                12, AIR.with(HeavenlyKingsPoses.pose().both("arm", -175, 0, -10)),
                14, AIR.with(HeavenlyKingsPoses.pose().both("arm", -150, 0, -12)));
        // The extra key at 6 drops whole height from SLAM_DOWN's -3.6 to -4.2 for the hit. Tick 9
        // brings it back up 0.6, then the clip eases through CROUCH to rest at 16.
        CLIPS[9] = clip(HeavenlyKingsMonkeyEntity.LENGTH[9], false,
                0, SLAM_DOWN,
                6, SLAM_DOWN.with(HeavenlyKingsPoses.pose().p("whole", 0, -4.2f, -1.4f)),  // impact
                9, SLAM_DOWN,
                12, CROUCH,
                16, HeavenlyKingsPoses.pose());
        // Raises GUARD by 3 and keeps it identical through 36, a 33-tick hold, before relaxing
        // over the last 4 ticks.
        CLIPS[10] = clip(HeavenlyKingsMonkeyEntity.LENGTH[10], false,
                0, HeavenlyKingsPoses.pose(),
                3, GUARD,
                36, GUARD,                                   // the held guard
                40, HeavenlyKingsPoses.pose());              // arms drop
        // Leans into RUN by 2 and holds the same pose until 7, so any stride motion during the
        // dash comes from outside this clip.
        CLIPS[11] = clip(HeavenlyKingsMonkeyEntity.LENGTH[11], false,
                0, HeavenlyKingsPoses.pose(),
                2, RUN, 7, RUN, 10, HeavenlyKingsPoses.pose());
        // Arms reach forward by 5. Finger curl then tightens from ARMS_FRONT's 60 to 70 at 9
        // before the clip opens into ROAR at 13 and settles by 20.
        CLIPS[12] = clip(HeavenlyKingsMonkeyEntity.LENGTH[12], false,
                0, HeavenlyKingsPoses.pose(),
                5, ARMS_FRONT,
                9, ARMS_FRONT.with(HeavenlyKingsPoses.pose()
                        .both("fingers", 70, 0, 0)),
                13, ROAR,
                20, HeavenlyKingsPoses.pose());
        // Same grab start as CLIPS[12], but the roar lifts both arms overhead to -150 and then
        // -160. The head goes back to -36 before the clip returns to rest at 24.
        CLIPS[13] = clip(HeavenlyKingsMonkeyEntity.LENGTH[13], false,
                0, HeavenlyKingsPoses.pose(),
                5, ARMS_FRONT.with(HeavenlyKingsPoses.pose().both("fingers", 70, 0, 0)),
                10, ROAR.with(HeavenlyKingsPoses.pose().both("arm", -150, 0, -30)),
                20, ROAR.with(HeavenlyKingsPoses.pose().both("arm", -160, 0, -20)
                        .r("head", -36, 0, 0)),
                24, HeavenlyKingsPoses.pose());
        // The tick-3 pose is defined inline. It tips whole back by 1.6 and pitches the body -18
        // and the head 20, like a recoil, before recovering through CROUCH by 8.
        CLIPS[14] = clip(HeavenlyKingsMonkeyEntity.LENGTH[14], false,
                0, HeavenlyKingsPoses.pose(),
                3, HeavenlyKingsPoses.pose().p("whole", 0, -0.6f, 1.6f).r("body", -18, 0, 0)
                        .r("chest", -10, 0, 0).r("head", 20, 0, 0).both("arm", 30, 0, 30),
                8, CROUCH,
                14, HeavenlyKingsPoses.pose());
        // Swaps between the two held poses every 10 ticks from 0 to 60, three full 20-tick cycles,
        // before the long hold.
        CLIPS[15] = clip(HeavenlyKingsMonkeyEntity.LENGTH[15], false,
                0, HELD_POSE,
                10, HELD_POSE_2, 20, HELD_POSE, 30, HELD_POSE_2, 40, HELD_POSE,
                50, HELD_POSE_2, 60, HELD_POSE,
                200, HELD_POSE);                    // 140 ticks held on HELD_POSE
        // Drops to a knee by 10, then writhes, alternating WRITHE and WRITHE_2 every 20 ticks
        // until 80. It settles to KNEEL_BOTH at 100 and holds it unchanged to 400, 300 ticks.
        CLIPS[16] = clip(HeavenlyKingsMonkeyEntity.LENGTH[16], false,
                0, HeavenlyKingsPoses.pose(),
                10, KNEEL, 20, WRITHE, 40, WRITHE_2, 60, WRITHE, 80, WRITHE_2,
                100, KNEEL_BOTH,
                400, KNEEL_BOTH);
        // Opens on KNEEL_BOTH, the pose CLIPS[16] ends on, and climbs back through KNEEL and
        // CROUCH to a roar at 14. Head pitch deepens to -34 at 26 before rest at 30.
        CLIPS[17] = clip(HeavenlyKingsMonkeyEntity.LENGTH[17], false,
                0, KNEEL_BOTH, 6, KNEEL, 10, CROUCH,          // back up to the roar crouch
                14, ROAR, 26, ROAR.with(HeavenlyKingsPoses.pose().r("head", -34, 0, 0)),
                30, HeavenlyKingsPoses.pose());
        // Sinks to both knees by 20 and ends at 40 with the head bowed to 30. There is no
        // return-to-rest key, so the last frame stays kneeling.
        CLIPS[18] = clip(HeavenlyKingsMonkeyEntity.LENGTH[18], false,
                0, HeavenlyKingsPoses.pose(),
                10, KNEEL, 20, KNEEL_BOTH, 40,
                KNEEL_BOTH.with(HeavenlyKingsPoses.pose().r("head", 30, 0, 0)));
        // A roar body with the jaw keyed to 0 and the head tilted back from -20 to -30. The clip
        // ends at 30 still in that pose.
        CLIPS[19] = clip(HeavenlyKingsMonkeyEntity.LENGTH[19], false,
                0, HeavenlyKingsPoses.pose(),
                8, ROAR.with(HeavenlyKingsPoses.pose().r("jaw", 0, 0, 0).r("head", -20, 0, 0)),
                30, ROAR.with(HeavenlyKingsPoses.pose().r("jaw", 0, 0, 0).r("head", -30, 0, 0)));
        // The longest combo: launch by 8, airborne from 12 to 19, land in CROUCH at 21, then a
        // one-two, a right hook and a two-fist hammer. Between 38 and 41 the hammer wind lifts
        // whole height to 1.6 before HAMMER_DOWN lands at 44 and is held to 52.
        CLIPS[20] = clip(HeavenlyKingsMonkeyEntity.LENGTH[20], false,
                0, HeavenlyKingsPoses.pose(),
                6, DEEP, 8, LAUNCH,
                12, AIR, 19, AIR,
                21, CROUCH,
                22, JAB_R, 26, JAB_L_WIND, 28, JAB_L,        // one-two
                30, HOOK_R_WIND, 32, HOOK_R,                  // hook
                38, HAMMER_UP, 41, HAMMER_UP.with(HeavenlyKingsPoses.pose().p("whole", 0, 1.6f, 1f)),
                44, HAMMER_DOWN, 52, HAMMER_DOWN,             // two-fist hammer on impact
                60, HeavenlyKingsPoses.pose());

        // Finisher 0, id 100. The shoulder ram is cocked by 3, driven forward by 6, held to 10 and
        // released by 16.
        FINISHERS[0] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[0], false,
                0, HeavenlyKingsPoses.pose(),
                3, SHOULDER_WIND, 6, SHOULDER_RAM,            // 3-tick cock then punched forward
                10, SHOULDER_RAM,                             // held
                16, HeavenlyKingsPoses.pose());
        // Finisher 1, id 101. It launches and raises the right fist to -170 in the air at 8, then
        // drives PUNCH_DOWN_R at 11 and holds it four ticks before rest at 20.
        FINISHERS[1] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[1], false,
                0, HeavenlyKingsPoses.pose(),
                2, DEEP, 4, LAUNCH,
                8, AIR.with(HeavenlyKingsPoses.pose().r("right_arm", -170, 0, -10)), // R fist raised
                11, PUNCH_DOWN_R, 15, PUNCH_DOWN_R,
                20, HeavenlyKingsPoses.pose());
        // Finisher 2, id 102. Same 3/6/9/14 timing as the kick finisher, with the head as the
        // striking part.
        FINISHERS[2] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[2], false,
                0, HeavenlyKingsPoses.pose(),
                3, HEAD_BACK, 6, HEAD_BUTT,                   // 3-tick wind then the head-strike
                9, HEAD_BUTT,
                14, HeavenlyKingsPoses.pose());
        // Finisher 3, id 103. The wind takes four ticks instead of three, and the punch is held
        // from 7 to 11.
        FINISHERS[3] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[3], false,
                0, HeavenlyKingsPoses.pose(),
                4, UPPER_WIND, 7, UPPERCUT_POSE,              // wind then the skyward punch
                11, UPPERCUT_POSE,
                16, HeavenlyKingsPoses.pose());
        // Finisher 4, id 104. The wind comes by 3, the kick extends by 6 and is held to 9, then
        // the clip returns to rest at 14.
        FINISHERS[4] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[4], false,
                0, HeavenlyKingsPoses.pose(),
                3, KICK_WIND, 6, KICK_OUT,                    // 3-tick wind then the kick-out
                9, KICK_OUT,
                14, HeavenlyKingsPoses.pose());
        // Finisher 5, id 105. The tick-9 key is a tucked FLY_KICK with thighs at -60 and shins at
        // 60. At 11 the shins straighten to 0 for the kick, which is held to 15 before landing in
        // CROUCH at 18.
        FINISHERS[5] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[5], false,
                0, HeavenlyKingsPoses.pose(),
                2, DEEP, 4, LAUNCH,
                9, FLY_KICK.with(HeavenlyKingsPoses.pose().both("thigh", -60, 0, 6).both("shin", 60, 0, 0)),
                11, FLY_KICK,
                15, FLY_KICK,
                18, CROUCH, 20, HeavenlyKingsPoses.pose());
        // Body yaw climbs from 0 to 170 in SPIN at 8, is keyed again there as -190 (the same
        // facing) and climbs on to 0 at 11, so the turn completes a full revolution forward.
        FINISHERS[6] = clip(HeavenlyKingsMonkeyEntity.FINISH_LENGTH[6], false,
                0, HeavenlyKingsPoses.pose(),
                2, DEEP, 4, LAUNCH,
                8, SPIN, 8, SPIN.with(HeavenlyKingsPoses.pose().r("body", 0, -190, 0)),
                11, AIR.with(HeavenlyKingsPoses.pose().r("body", 0, 0, 0).both("arm", -170, 20, -4)),
                13, HAMMER_DOWN, 18, HAMMER_DOWN,
                22, HeavenlyKingsPoses.pose());
    }

    /** Animation for boss anim-id (ids from 100 up are finisher ordinals), or null. */
    public static AnimationDefinition clip(int id) {
        // The threshold is the same value as FINISH_KEY, so ids from it upward go only to
        // FINISHERS and never to CLIPS.
        if (id >= 100) {
            // Turns the id into a finisher ordinal; for example, id 103 gives f = 3 and
            // FINISHERS[3].
            int f = id - 100;
            // Ids past the table, such as 107 giving f = 7, return null instead of throwing.
            return f < FINISHERS.length ? FINISHERS[f] : null;
        }
        // Negative ids and ids 21 through 99 return null, as does any in-range slot that holds no
        // clip.
        return id >= 0 && id < CLIPS.length ? CLIPS[id] : null;
    }
}
