/*
 * Builds every keyframed animation clip for the emerald mantis boss once, in the class's static
 * initializer, and hands them out by action id. The named poses are static fields declared first,
 * so they exist before the static block runs the per-action builders. Each builder lays out a flat
 * Object array that alternates a tick and a pose, then stores it with a loop flag in FRAMES and
 * LOOPS through clip. Callers read clips through frames, comboFrames and leapDoubleFrames, and
 * timing through length and loops. Many tick keys come from EmeraldMantisActions tables, so
 * editing those tables moves these keyframes too.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisActions;

import java.util.ArrayList;
import java.util.List;

import static com.elneren.wukong.client.boss.emeraldmantis.EmeraldMantisPose.pose;

/**
 * All emerald mantis animation clips and poses. Timings come from the
 * action tables in {@link EmeraldMantisActions}.
 */
public final class EmeraldMantisMoves {

    /**
     * Only static data and accessors live here, so no instance is ever made.
     */
    private EmeraldMantisMoves() {}

    // ---------------- keyframe poses ----------------

    static final EmeraldMantisPose ARMS_HIGH = pose().r("thorax", -8, 0, 0)
            .r("neck", -10, 0, 0).r("head", -6, 0, 0)
            .both("coxa", -112, 0, 10).both("femur", 57, 0, 0)
            .both("blade", -15, 0, 0).both("wing", -6, 0, 10)
            .both("hindwing", -4, 0, 8);

    /**
     * The clip builders below start from these shared poses and derive variants with with, plus
     * and mirrored, so editing one here changes every clip built from it.
     */
    static final EmeraldMantisPose SLAM_DOWN = pose().p("whole", 0, -0.6f, 0)
            .r("thorax", 14, 0, 0).r("neck", 22, 0, 0).r("head", 6, 0, 0)
            .both("coxa", -6, 0, 4).both("femur", 70, 0, 0)
            .both("blade", -62, 0, 0).both("mid_thigh", 0, 0, -8)
            .both("hind_thigh", 0, 0, -6).both("wing", 4, 0, 6);

    /**
     * Left-hand versions of this pose and SLASH_RIGHT come from mirrored() in the builders rather
     * than from separate fields.
     */
    static final EmeraldMantisPose DRAW_RIGHT = pose().r("thorax", -4, -16, 0)
            .r("neck", -4, -8, 0).side(true, "coxa", -128, 0, -16)
            .side(true, "femur", 24, 0, 0).side(true, "blade", 30, 0, 0)
            .side(false, "coxa", -30, 0, 10);

    static final EmeraldMantisPose SLASH_RIGHT = pose().r("thorax", 6, 22, 0)
            .r("neck", 6, 12, 0).side(true, "coxa", -62, 52, -24)
            .side(true, "femur", 40, 0, 0).side(true, "blade", -50, 0, 0)
            .side(false, "coxa", -40, 0, 20);

    static final EmeraldMantisPose CROUCH = pose().p("whole", 0, -1.5f, 0)
            .r("thorax", 8, 0, 0).r("neck", 14, 0, 0)
            .both("mid_thigh", 0, 0, -16).both("mid_shin", 0, 0, 8)
            .both("hind_thigh", 0, 0, -16).both("hind_shin", 0, 0, 8)
            .both("coxa", -20, 0, 0).both("wing", 0, 0, 6);

    static final EmeraldMantisPose AIR = pose().r("thorax", -10, 0, 0)
            .r("neck", -6, 0, 0).both("coxa", -96, 0, 18)
            .both("femur", 20, 0, 0).both("blade", -10, 0, 0)
            .both("wing", 12, -72, 32).both("hindwing", 10, -86, 18)
            .both("mid_thigh", 0, 22, 14).both("mid_shin", 0, 0, -30)
            .both("hind_thigh", 0, -18, 14).both("hind_shin", 0, 0, -30)
            .r("abdomen", -10, 0, 0);

    static final EmeraldMantisPose SWING_DOWN = pose().p("whole", 0, -1.0f, 0)
            .r("thorax", 12, 0, 0).r("neck", 16, 0, 0)
            .side(true, "coxa", -20, 10, 0)
            .side(true, "femur", 64, 0, 0).side(true, "blade", -60, 0, 0)
            .side(false, "coxa", -70, 0, 26).both("wing", 6, -40, 20);

    /**
     * spin adds a rotation of whole at 0, 180 and 360 to this pose for each turn.
     */
    static final EmeraldMantisPose SPIN_ARMS = pose().r("neck", -4, 0, 0)
            .both("coxa", -40, 0, 76).both("femur", 20, 0, 0)
            .both("blade", -70, 0, 0).both("wing", 6, -30, 16);

    static final EmeraldMantisPose STING_READY = pose().r("thorax", 10, 0, 0)
            .r("abdomen", 44, 0, 0).r("abdomen2", 30, 0, 0)
            .r("abdomen3", 30, 0, 0).r("abdomen4", 26, 0, 0)
            .r("stinger", 20, 0, 0).both("wing", 0, -34, 22)
            .both("hindwing", 0, -40, 16);

    static final EmeraldMantisPose STING = pose().r("thorax", 16, 0, 0)
            .r("neck", 10, 0, 0).r("abdomen", 24, 0, 0).r("abdomen2", 0, 0, 0)
            .r("abdomen3", -14, 0, 0).r("abdomen4", -22, 0, 0)
            .r("stinger", -36, 0, 0).both("wing", 0, -40, 26)
            .both("hindwing", 0, -46, 18);

    static final EmeraldMantisPose REAR = pose().p("whole", 0, 1.0f, 0)
            .r("thorax", -22, 0, 0).r("neck", -14, 0, 0).r("head", -16, 0, 0)
            .both("coxa", -100, 0, 54).both("femur", 30, 0, 0)
            .both("blade", -40, 0, 0).both("wing", 14, -76, 40)
            .both("hindwing", 12, -90, 24).r("abdomen", 30, 0, 0)
            .r("abdomen2", 20, 0, 0).r("abdomen3", 20, 0, 0);

    static final EmeraldMantisPose SLUMP = pose().p("whole", 0, -1.5f, 0)
            .r("thorax", 10, 0, 0).r("neck", 22, 0, 0).r("head", 18, 0, 0)
            .both("coxa", 26, 0, 6).both("femur", 40, 0, 0)
            .both("blade", -30, 0, 0).both("wing", 6, -14, 12);

    // ---------------- clips ----------------

    private static final Object[][] FRAMES = new Object[11][];

    /** Whether each clip loops. */
    private static final boolean[] LOOPS = new boolean[11];

    /** The 4-slash combo clip. */
    private static Object[] combo4;
    /** The 5-slash combo clip. */
    private static Object[] combo5;
    /**
     * A count of 5 or more gets the five-slash clip; any smaller count, including zero or a
     * negative one, gets the four-slash clip.
     */
    public static Object[] comboFrames(int slashes) { return slashes >= 5 ? combo5 : combo4; }

    public static Object[] frames(int action) {
        // An id outside 0 to 10 gives null rather than throwing.
        return action >= 0 && action < FRAMES.length ? FRAMES[action] : null;
    }

    /**
     * Clip length in ticks. Idle is a fixed 40-tick loop; every other action
     * takes its length from the action table.
     */
    public static float length(int action) {
        // The 40 matches the last idle keyframe tick, so one loop of idle ends exactly on its
        // starting pose.
        return action == 0 ? 40f : EmeraldMantisActions.LENGTH[action];
    }

    /**
     * Whether a clip loops; false for unknown actions.
     */
    public static boolean loops(int action) {
        // In the shown builders only idle, action 0, is registered as looping.
        return action >= 0 && action < LOOPS.length && LOOPS[action];
    }

    /**
     * Registers {@code action}'s keyframes together with its loop flag.
     */
    private static void clip(int action, boolean loops, Object... frames) {
        // Java passes an existing Object[] straight through as the varargs array, so when combos
        // and the spin builders pass a built array, that same array becomes the clip.
        FRAMES[action] = frames;
        LOOPS[action] = loops;
    }

    static {
        // Java initializes statics in textual order, so the pose fields, FRAMES and LOOPS must
        // stay above this block or the builders would see null.
        idle();
        clawSlam();
        combos();
        leapSlash();
        feintPlant();
        stinger();
        transform();
        spinLeap();
        spinFour();
        swordQi();
        dazed();
    }

    private static void idle() {
        var a = pose().r("neck", -2, 4, 0).r("head", 2, -6, 0)
                .both("coxa", -4, 0, 0).both("wing", 0, 0, 1.5f)
                .r("abdomen", 2, 0, 0);
        var b = pose().r("neck", 2, -4, 0).r("head", -2, 6, 0)
                .both("coxa", 3, 0, 0).both("wing", 0, 0, -1)
                .r("abdomen", -2, 0, 0);
        // Keys at ticks 0, 20 and 40 start and end on pose a, so wrapping from 40 back to 0 causes
        // no jump.
        clip(0, true, 0, a, 20, b, 40, a);
    }

    private static void clawSlam() {
        // Two small offsets from SLAM_DOWN; the clip alternates between them after the slam so the
        // pinned claws shake in place.
        var tug = SLAM_DOWN.plus(pose().r("thorax", -4, 0, 0).r("neck", -6, 0, 0));
        var tug2 = SLAM_DOWN.plus(pose().r("thorax", 2, 4, 0).r("neck", 2, 0, 0));
        // Ends at the action table's length with the rest pose, so the clip settles before the
        // action finishes.
        clip(1, false,
                0, pose(), 8, ARMS_HIGH, 12, ARMS_HIGH.with(AIR.with(pose()
                .both("coxa", -112, 0, 10))), 15, ARMS_HIGH,
                18, SLAM_DOWN, 24, tug, 30, tug2, 36, tug,
                44, tug2, 46, ARMS_HIGH.plus(pose().r("thorax", 8, 0, 0)),
                52, ARMS_HIGH.with(pose().r("thorax", 0, 0, 0)),
                EmeraldMantisActions.LENGTH[1], pose());
    }

    private static void combos() {
        // The combo opens with two smashes keyed to COMBO_SMASH, rising back to ARMS_HIGH 5 ticks
        // after the first one.
        List<Object> f = new ArrayList<>(List.of(
                0, pose(), 8, ARMS_HIGH,
                EmeraldMantisActions.COMBO_SMASH[0], SLAM_DOWN,
                EmeraldMantisActions.COMBO_SMASH[0] + 5, ARMS_HIGH,
                EmeraldMantisActions.COMBO_SMASH[1], SLAM_DOWN));
        List<Object> four = null;
        for (int i = 0; i < EmeraldMantisActions.COMBO_SLASH.length; i++) {
            // Even slashes use the right-hand poses and odd ones the mirrored copies, so sides
            // alternate; each draw sits 5 ticks before its slash, for example a slash at 40 is
            // drawn at 35.
            boolean right = i % 2 == 0;
            var draw = right ? DRAW_RIGHT : DRAW_RIGHT.mirrored();
            var slash = right ? SLASH_RIGHT : SLASH_RIGHT.mirrored();
            f.add(EmeraldMantisActions.COMBO_SLASH[i] - 5);
            f.add(draw);
            f.add(EmeraldMantisActions.COMBO_SLASH[i]);
            f.add(slash);
            // The 4-slash clip is a snapshot taken after the fourth slash
            if (i == 3) {
                // The list is copied because f keeps growing with the fifth slash and beyond.
                four = new ArrayList<>(f);
                four.add(EmeraldMantisActions.comboLength(4));
                four.add(pose());
                combo4 = four.toArray();
            }
        }
        // The five-slash clip runs through every COMBO_SLASH entry and ends at comboLength(5).
        f.add(EmeraldMantisActions.comboLength(5));
        f.add(pose());
        combo5 = f.toArray();
        // Action 2 is registered with the four-slash array; in the shown code the five-slash clip
        // is reached only through comboFrames.
        clip(2, false, combo4);
    }

    private static void leapSlash() {
        var back = pose().r("thorax", -8, 0, 0).r("neck", -6, 0, 0)
                .both("coxa", -40, 0, 10).both("wing", 0, -20, 10);
        // Leans back, crouches, goes airborne, draws in the air at 22 and swings down at 26,
        // holding until 32.
        clip(3, false,
                0, pose(), 8, back, 14, CROUCH, 18, AIR,
                22, AIR.with(DRAW_RIGHT), 26, SWING_DOWN,
                32, SWING_DOWN,
                EmeraldMantisActions.LENGTH[3], pose());
        // Same leap, followed by a mirrored second slash
        leapDouble = new Object[]{
                0, pose(), 8, back, 14, CROUCH, 18, AIR,
                22, AIR.with(DRAW_RIGHT), 26, SWING_DOWN,
                29, DRAW_RIGHT.mirrored(), 32, SLASH_RIGHT.mirrored(),
                38, SLASH_RIGHT.mirrored(), 50, pose()};
    }

    /**
     * Leap slash with a mirrored follow-up slash.
     */
    private static Object[] leapDouble;

    public static Object[] leapDoubleFrames() {
        return leapDouble;
    }

    /**
     * The feint sways left, right and left, then jumps, swings on both sides at the FEINT_SWING
     * ticks and ends with a slam like clawSlam's.
     */
    private static void feintPlant() {
        var back = pose().r("thorax", -8, 0, 0).both("coxa", -50, 0, 10);
        // Sways left, right and left again before the real swings
        var swayL = pose().r("thorax", 0, 14, 10).r("neck", 0, 10, 6)
                .both("coxa", -50, 0, 10).side(false, "mid_thigh", 0, 0, -10);
        var swayR = swayL.mirrored();
        // Each swing is drawn 3 ticks before its FEINT_SWING tick; the second swing uses the
        // mirrored poses.
        clip(4, false,
                0, pose(), 8, back, 12, swayL, 20, swayR, 28, swayL, 32, CROUCH,
                36, AIR, EmeraldMantisActions.FEINT_SWING[0] - 3, AIR.with(DRAW_RIGHT),
                EmeraldMantisActions.FEINT_SWING[0], SLASH_RIGHT
                        .with(pose().both("wing", 8, -60, 26)),
                EmeraldMantisActions.FEINT_SWING[1] - 3, DRAW_RIGHT.mirrored(),
                EmeraldMantisActions.FEINT_SWING[1], SLASH_RIGHT.mirrored(),
                49, ARMS_HIGH, 54, SLAM_DOWN,
                62, SLAM_DOWN.plus(pose().r("thorax", -4, 0, 0)),
                70, SLAM_DOWN.plus(pose().r("thorax", 2, 4, 0)),
                76, SLAM_DOWN, 78, ARMS_HIGH,
                EmeraldMantisActions.LENGTH[4], pose());
    }

    private static void stinger() {
        // Draws the abdomen up to STING_READY by tick 10, pushes it slightly further at 12,
        // strikes at 14 and holds until 20.
        clip(5, false,
                0, pose(), 10, STING_READY, 12, STING_READY
                        .plus(pose().r("abdomen", 6, 0, 0)),
                14, STING, 20, STING,
                EmeraldMantisActions.LENGTH[5], pose());
    }

    private static void transform() {
        // Slight twists of SLAM_DOWN that the transform alternates between while pinned.
        var dip = SLAM_DOWN.plus(pose().r("thorax", -3, 3, 0));
        var dip2 = SLAM_DOWN.plus(pose().r("thorax", 2, -3, 0));
        // Alternating shudders while reared up
        var shake = REAR.plus(pose().r("thorax", 0, 4, 3).both("coxa", -6, 0, 4));
        var shake2 = REAR.plus(pose().r("thorax", 0, -4, -3).both("coxa", 4, 0, -4));
        // Slams and crouches, then rears from tick 28 on, shuddering between shake and shake2 and
        // settling back to REAR between shudders.
        clip(6, false,
                0, pose(), 6, ARMS_HIGH, 10, SLAM_DOWN, 14, dip, 18, dip2,
                21, SLAM_DOWN, 24, CROUCH, 28, REAR, 30, shake, 34, shake2, 37, shake,
                40, REAR, 46, shake2, 54, REAR, 66, REAR.plus(pose().r("head", 10, 0, 0)),
                EmeraldMantisActions.LENGTH[6], pose());
    }

    /**
     * Adds three keyframes per turn: whole at 0 at tick s, 180 at the midpoint and 360 at e. For s
     * = 2 and e = 10 that gives keys at 2, 6 and 10.
     */
    private static void spin(List<Object> f, int s, int e) {
        f.add(s);
        f.add(SPIN_ARMS.with(pose().r("whole", 0, 0, 0)));
        // Integer division rounds the midpoint down, so s = 2 and e = 9 puts the 180 key at 5.
        f.add((s + e) / 2);
        f.add(SPIN_ARMS.with(pose().r("whole", 0, 180, 0)));
        f.add(e);
        f.add(SPIN_ARMS.with(pose().r("whole", 0, 360, 0)));
    }

    private static void spinLeap() {
        List<Object> f = new ArrayList<>(List.of(0, pose()));
        // Back-to-back spins share a tick: one spin's 360 key and the next spin's 0 key both land
        // on SPIN_LEAP_SPINS[0] + 1.
        spin(f, 2, EmeraldMantisActions.SPIN_LEAP_SPINS[0] + 1);
        spin(f, EmeraldMantisActions.SPIN_LEAP_SPINS[0] + 1,
                EmeraldMantisActions.SPIN_LEAP_SPINS[1] + 1);
        // After the two spins, the clip crouches, leaps, slams at 38 and then spins once more from
        // 44 to 52.
        f.addAll(List.of(20, CROUCH, 24, AIR, 30, AIR.with(ARMS_HIGH),
                35, AIR.with(ARMS_HIGH), 38, SLAM_DOWN, 43, SLAM_DOWN));
        spin(f, 44, 52);
        f.add(EmeraldMantisActions.LENGTH[7]);
        f.add(pose());
        clip(7, false, f.toArray());
    }

    private static void spinFour() {
        List<Object> f = new ArrayList<>(List.of(0, pose()));
        // Each spin starts where the previous one ended, beginning at tick 1, so the four turns
        // run back to back.
        int prev = 1;
        for (int s : new int[]{EmeraldMantisActions.FOUR_SPINS[0] + 1,
                EmeraldMantisActions.FOUR_SPINS[1] + 1,
                EmeraldMantisActions.FOUR_SPINS[2] + 1,
                EmeraldMantisActions.FOUR_SPINS[3] + 1}) {
            spin(f, prev, s);
            prev = s;
        }
        // The four spins end in a right-hand draw and slash; the clip holds a neck-tilted slash at
        // its final tick instead of returning to the rest pose.
        f.addAll(List.of(41, DRAW_RIGHT, 46, SLASH_RIGHT,
                EmeraldMantisActions.LENGTH[8],
                SLASH_RIGHT.plus(pose().r("neck", 8, 0, 0))));
        clip(8, false, f.toArray());
    }

    private static void swordQi() {
        // Starts crouched and airborne at tick 4; each QI_THROWS entry adds an air draw 3 ticks
        // early, then the throw, alternating sides as the combo does.
        List<Object> f = new ArrayList<>(List.of(0, CROUCH, 4, AIR));
        for (int i = 0; i < EmeraldMantisActions.QI_THROWS.length; i++) {
            var draw = i % 2 == 0 ? DRAW_RIGHT : DRAW_RIGHT.mirrored();
            var slash = i % 2 == 0 ? SLASH_RIGHT : SLASH_RIGHT.mirrored();
            f.add(EmeraldMantisActions.QI_THROWS[i] - 3);
            f.add(AIR.with(draw));
            f.add(EmeraldMantisActions.QI_THROWS[i]);
            f.add(AIR.with(slash));
        }
        // A low right-side draw from the crouch that leads into the two closing slashes at 40 and
        // 44.
        var drawLow = CROUCH.with(pose().side(true, "coxa", 10, -30, 40)
                .side(true, "femur", 30, 0, 0).side(true, "blade", -20, 0, 0)
                .r("thorax", 14, -24, 0));
        f.addAll(List.of(30, CROUCH, 36, drawLow, 40, SLASH_RIGHT
                .with(pose().r("thorax", 20, 30, 0)),
                44, SLASH_RIGHT.with(pose().r("thorax", 16, 40, 0)),
                EmeraldMantisActions.LENGTH[9], pose()));
        clip(9, false, f.toArray());
    }

    private static void dazed() {
        var a = SLUMP.plus(pose().r("thorax", 0, 6, 5));
        var b = SLUMP.plus(pose().r("thorax", 0, -6, -5));
        // Opens on SLASH_RIGHT rather than the rest pose, slumps by 6 and rocks between a and b
        // until the action table's length.
        clip(10, false, 0, SLASH_RIGHT, 6, SLUMP, 12, a, 20, b,
                28, a, EmeraldMantisActions.LENGTH[10], pose());
    }
}
