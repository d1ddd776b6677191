/*
 * Holds the keyframe tables for a controllable body and a guard body of this boss, plus a guard
 * walk cycle, and turns a text spec into one blended pose for previewing. Each table is a flat
 * array that alternates an ascending tick with a MotherOfStonesPose. The length methods give each
 * table's tick span, and the loops methods say which tables repeat. preview picks a table from its
 * spec, finds the two keyframes around the tick and blends them with MotherOfStonesPose.lerp. All
 * poses are shared static constants, and with and shake build new poses from them instead of
 * changing them.
 */
package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesActions;

/**
 * Keyframe data for every {@link MotherOfStonesActions}. Frames are laid out as
 * {@code new Object[]{0, POSE, 8, POSE, 18, POSE}} and looked up by action index.
 */
public final class MotherOfStonesMoves {

    // ===== controllable body =====

    public static Object[] frames(int action) {
        // A new array is built on every call, and an index outside 0..3 gives null. The shakes
        // alternate in sign: CRY.shake("head", 4f) turns CRY's head rotation (-20, 0, 0) into
        // (-20, 4, 2), and -4f gives (-20, -4, -2), so the head wobbles while the cry is held.
        return switch (action) {
            case 0 -> new Object[]{0, REST,
                    40, BREATH, 80, REST};
            case 1 -> new Object[]{0, ASLEEP,
                    60, ASLEEP_BREATH, 120, ASLEEP};
            case 2 -> new Object[]{0, ASLEEP,
                    8, ASLEEP.shake("head", 3f), 14, ASLEEP.shake("head", -3f),
                    22, LIFTING, 30, CRY, 36, CRY.shake("head", 4f),
                    42, CRY.shake("head", -4f), 48, LIFTING, 56, REST};
            case 3 -> new Object[]{0, REST,
                    5, LIFTING, 9, CRY, 14, CRY.shake("head", 4f),
                    20, CRY.shake("head", -4f), 26, CRY.shake("head", 3f),
                    32, LIFTING, 40, REST};
            default -> null;
        };
    }

    /**
     * Only actions 0 and 1 repeat, and each of their tables starts and ends on the same pose, so
     * wrapping back to tick 0 shows no jump.
     */
    public static boolean loops(int action) {
        return action == 0
                || action == 1;
    }

    /**
     * Action 0 uses 80, the last tick of its table, instead of the shared LENGTH array.
     */
    public static int length(int action) {
        return action == 0 ? 80 : MotherOfStonesActions.LENGTH[action];
    }

    // ===== guard body =====

    public static Object[] guardFrames(int action) {
        return switch (action) {
            case 0 -> new Object[]{0, G_STAND,
                    20, G_BOB, 40, G_STAND};
            // Rises out of the ground: the whole offset goes from y -26 to -18 at tick 10, to -6
            // with crouched legs at 20, to CROUCH's -2.5 at 26 and to 0 at 30.
            case 1 -> new Object[]{0, UNDERGROUND,
                    10, UNDERGROUND.with(MotherOfStonesPose.pose().p("whole", 0, -18, 0)),
                    20, CROUCH.with(MotherOfStonesPose.pose().p("whole", 0, -6, 0)),
                    26, CROUCH, 30, G_STAND};
            case 2 -> new Object[]{0, G_STAND,
                    5, LEAN_BACK, 8, BUTT, 12, G_STAND,
                    15, TWIST, 18, SWING, 22, G_STAND,
                    25, CROUCH, 29, AIRBORNE, 32, BODY_SLAM, 36, BODY_SLAM, 40, G_STAND};
            // with replaces a bone's whole vector, so LEAN_BACK's thighs, right_shin and whole
            // offset (0, 0, 1.5) replace CROUCH's, and CROUCH's left_shin and feet remain.
            case 3 -> new Object[]{0, G_STAND,
                    8, CROUCH.with(LEAN_BACK), 12, CROUCH.with(LEAN_BACK).shake("body", 4f),
                    16, CROUCH.with(LEAN_BACK).shake("body", -4f), 18, THRUST,
                    24, THRUST, 36, G_STAND};
            case 4 -> new Object[]{0, G_STAND,
                    4, HEAD_DOWN.with(MotherOfStonesPose.pose().r("right_thigh", -30, 0, 0)), 7,
                    HEAD_DOWN.with(MotherOfStonesPose.pose().r("right_thigh", 15, 0, 0)), 10,
                    HEAD_DOWN.with(MotherOfStonesPose.pose().r("right_thigh", -30, 0, 0)), 14,
                    HEAD_DOWN};
            // RUN_A and RUN_B swap the legs every 3 ticks for 30 ticks, and both keep HEAD_DOWN's
            // forward body pitch.
            case 5 -> new Object[]{0, RUN_A,
                    3, RUN_B, 6, RUN_A, 9, RUN_B, 12, RUN_A, 15, RUN_B,
                    18, RUN_A, 21, RUN_B, 24, RUN_A, 27, RUN_B, 30, RUN_A};
            case 6 -> new Object[]{0, HEAD_DOWN,
                    4, G_STAND.shake("body", 8f), 8, G_STAND.shake("body", -8f),
                    12, G_STAND.shake("body", 4f), 16, G_STAND};
            // Falls into HEAP by tick 5 and holds it to tick 60, and case 8 climbs back from HEAP
            // to G_STAND.
            case 7 -> new Object[]{0, G_STAND,
                    5, HEAP, 60, HEAP};
            case 8 -> new Object[]{0, HEAP,
                    6, HEAP.shake("body", 6f), 12, CROUCH,
                    18, CROUCH.with(MotherOfStonesPose.pose().p("whole", 0, -1, 0)), 22, G_STAND};
            default -> null;
        };
    }

    public static boolean guardLoops(int action) {
        return action == 0;
    }

    /**
     * As in length, the looping action 0 is fixed at 40, its last keyframe tick.
     */
    public static int guardLength(int action) {
        return action == 0 ? 40 : MotherOfStonesActions.G_LENGTH[action];
    }

    // ===== previews =====

    public static final Object[] G_WALK = {0,
            MotherOfStonesPose.pose().r("right_thigh", -28, 0, 0).r("right_shin", 12, 0, 0)
                    .r("left_thigh", 22, 0, 0).r("left_shin", 14, 0, 0).r("body", 0, -4, 3),
            4, MotherOfStonesPose.pose().p("body", 0, 0.8f, 0).r("left_thigh", -6, 0, 0)
            .r("left_shin", 34, 0, 0),
            8, MotherOfStonesPose.pose().r("left_thigh", -28, 0, 0).r("left_shin", 12, 0, 0)
                    .r("right_thigh", 22, 0, 0).r("right_shin", 14, 0, 0).r("body", 0, 4, -3),
            12, MotherOfStonesPose.pose().p("body", 0, 0.8f, 0).r("right_thigh", -6, 0, 0)
            .r("right_shin", 34, 0, 0),
            16, MotherOfStonesPose.pose().r("right_thigh", -28, 0, 0).r("right_shin", 12, 0, 0)
                    .r("left_thigh", 22, 0, 0).r("left_shin", 14, 0, 0).r("body", 0, -4, 3)};
    /**
     * Equals the last tick of G_WALK, whose frames at 0 and 16 are built the same way so the cycle
     * can repeat, while tick 8 mirrors tick 0 with the legs and body sway swapped.
     */
    public static final int G_WALK_LENGTH = 16;

    /**
     * Pose preview from a spec {@code "<head>:<tick>"}. Numeric → controllable
     * body, {@code g<idx>} → guard, {@code walk} → guard walk cycle.
     */
    public static MotherOfStonesPose preview(String spec) {
        // "g3:10" splits into head "g3" and tick 10 and reads guardFrames(3), "walk:6" reads
        // G_WALK and "0:60" reads frames(0).
        String[] p = spec.split(":");
        int tick = Integer.parseInt(p[1]);
        Object[] frames = p[0].equals("walk") ? G_WALK
                : p[0].startsWith("g") ? guardFrames(Integer.parseInt(p[0].substring(1)))
                : frames(Integer.parseInt(p[0]));
        // i + 2 < length stops before the last pose, which has no next keyframe. For "0:60", i = 0
        // covers ticks 0..40 and misses, and i = 2 covers 40..80 and matches.
        for (int i = 0; i + 2 < frames.length; i += 2) {
            int t0 = ((Number) frames[i]).intValue();
            int t1 = ((Number) frames[i + 2]).intValue();
            if (tick <= t1) {
                // f = (60 - 40) / (80 - 40) = 0.5 blends BREATH and REST halfway. A tick before
                // the first keyframe gives 0 and so the first pose, and equal ticks give 1 instead
                // of dividing by zero.
                float f = t1 == t0 ? 1f : Math.max(0f, (tick - t0) / (float) (t1 - t0));
                return MotherOfStonesPose.lerp((MotherOfStonesPose) frames[i + 1],
                        (MotherOfStonesPose) frames[i + 3], f);
            }
        }
        // Past the last keyframe the final pose is held, so "0:90" returns REST.
        return (MotherOfStonesPose) frames[frames.length - 1];
    }

    private MotherOfStonesMoves() {
    }

    // ---- controllable poses ----

    static final MotherOfStonesPose REST = MotherOfStonesPose.pose();
    /**
     * REST sets no bones, and lerp reads a missing bone as ZERO, so BREATH blends against neutral
     * bone by bone.
     */
    static final MotherOfStonesPose BREATH = MotherOfStonesPose.pose()
            .p("body", 0, 0.7f, 0).r("neck", -2, 0, 0).r("head", 1, 0, 0)
            .r("rump", -1, 0, 0)
            .r("left_finger1", 4, 0, 0).r("left_finger2", 4, 0, 0);
    static final MotherOfStonesPose ASLEEP = MotherOfStonesPose.pose()
            .r("neck", 9, 0, 0).r("head", 5, 0, 0).p("body", 0, -0.8f, 0)
            .r("jaw", -3, 0, 0);
    /**
     * with replaces ASLEEP's body y of -0.8 with -0.4 instead of adding to it, so the sleeping
     * breath lifts the body by 0.4.
     */
    static final MotherOfStonesPose ASLEEP_BREATH =
            ASLEEP.with(MotherOfStonesPose.pose().p("body", 0, -0.4f, 0));
    static final MotherOfStonesPose CRY = MotherOfStonesPose.pose()
            .r("neck", -34, 0, 0).r("head", -20, 0, 0).r("jaw", 26, 0, 0)
            .p("body", 0, 1.6f, 0)
            .r("left_hand", 0, 0, 0).p("left_hand", 0, -0.6f, 0)
            .r("left_finger0", 22, 0, 0).r("left_finger1", 26, 0, 0)
            .r("left_finger2", 26, 0, 0).r("left_finger3", 22, 0, 0)
            .r("right_arm", -6, 0, 0);
    static final MotherOfStonesPose LIFTING = MotherOfStonesPose.pose()
            .r("neck", -16, 0, 0).r("head", -8, 0, 0).r("jaw", 6, 0, 0)
            .p("body", 0, 0.8f, 0)
            .r("left_finger1", 12, 0, 0).r("left_finger2", 12, 0, 0);

    // ---- guard poses ----

    static final MotherOfStonesPose G_STAND = MotherOfStonesPose.pose();
    static final MotherOfStonesPose G_BOB = MotherOfStonesPose.pose()
            .p("body", 0, -0.4f, 0).both("thigh", -4, 0, 0).both("shin", 6, 0, 0)
            .r("whiskers_a", 0, 4, 0);
    static final MotherOfStonesPose UNDERGROUND = MotherOfStonesPose.pose()
            .p("whole", 0, -26, 0).r("body", 30, 0, 0).both("thigh", -70, 0, 0).both("shin", 90, 0, 0);
    static final MotherOfStonesPose CROUCH = MotherOfStonesPose.pose()
            .p("whole", 0, -2.5f, 0).both("thigh", -38, 0, 0).both("shin", 58, 0, 0).both("foot", -18, 0, 0);
    static final MotherOfStonesPose LEAN_BACK = MotherOfStonesPose.pose()
            .r("body", -22, 0, 0).p("whole", 0, 0, 1.5f).r("right_thigh", -16, 0, 0)
            .r("left_thigh", 10, 0, 0).r("right_shin", 18, 0, 0);
    static final MotherOfStonesPose BUTT = MotherOfStonesPose.pose()
            .r("body", 34, 0, 0).p("whole", 0, -0.5f, -3).r("right_thigh", -35, 0, 0)
            .r("right_shin", 25, 0, 0).r("left_thigh", 25, 0, 0);
    static final MotherOfStonesPose TWIST = MotherOfStonesPose.pose()
            .r("body", -8, 32, 0).r("hips", 0, 14, 0).r("left_thigh", -20, 0, 0);
    static final MotherOfStonesPose SWING = MotherOfStonesPose.pose()
            .r("body", 22, -36, -8).r("hips", 0, -16, 0).p("whole", 0, 0, -1.5f)
            .r("right_thigh", -25, 0, 0);
    static final MotherOfStonesPose AIRBORNE = MotherOfStonesPose.pose()
            .p("whole", 0, 5, -1).r("body", -12, 0, 0).both("thigh", -55, 0, 0)
            .both("shin", 80, 0, 0);
    static final MotherOfStonesPose BODY_SLAM = MotherOfStonesPose.pose()
            .p("whole", 0, -2, -2).r("body", 42, 0, 0).both("thigh", -30, 0, 0)
            .both("shin", 40, 0, 0);
    static final MotherOfStonesPose THRUST = MotherOfStonesPose.pose()
            .r("body", 30, 0, 0).p("whole", 0, -0.5f, -1.5f).r("crown", -10, 0, 0)
            .r("right_thigh", -20, 0, 0).r("left_thigh", 15, 0, 0);
    static final MotherOfStonesPose HEAD_DOWN = MotherOfStonesPose.pose()
            .r("body", 28, 0, 0).p("whole", 0, -1, 0).both("thigh", -14, 0, 0)
            .both("shin", 18, 0, 0);
    /**
     * HEAD_DOWN's thighs, shins and whole offset (0, -1, 0) are replaced, so only its body pitch
     * of 28 is kept.
     */
    static final MotherOfStonesPose RUN_A = HEAD_DOWN.with(MotherOfStonesPose.pose()
            .r("right_thigh", -50, 0, 0).r("right_shin", 30, 0, 0)
            .r("left_thigh", 35, 0, 0).r("left_shin", 25, 0, 0).p("whole", 0, 0.8f, 0));
    static final MotherOfStonesPose RUN_B = HEAD_DOWN.with(MotherOfStonesPose.pose()
            .r("left_thigh", -50, 0, 0).r("left_shin", 30, 0, 0)
            .r("right_thigh", 35, 0, 0).r("right_shin", 25, 0, 0).p("whole", 0, -0.4f, 0));
    /**
     * The whole body sinks by 7, and the thighs fold to -85 while spreading by ±30 on Z.
     */
    static final MotherOfStonesPose HEAP = MotherOfStonesPose.pose()
            .p("whole", 0, -7, 1).r("body", 62, 0, 24).r("right_thigh", -85, 0, 30)
            .r("left_thigh", -85, 0, -30).both("shin", 110, 0, 0).r("crown", 20, 0, 0);
}
