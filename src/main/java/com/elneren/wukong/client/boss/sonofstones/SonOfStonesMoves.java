/*
 * Builds, once at class load, a table of keyframed Son of Stones motions indexed by action numbers
 * 0 to 15, and answers lookups into it. Each motion is an Object array that alternates a tick and
 * a SonOfStonesPose. The poses are made from the shared poses below by adding them with plus,
 * blending them with lerp or mirroring them. The static block fills FRAMES and LOOPS through clip,
 * and frames, length and loops then read that table by action number. Many clips begin on the pose
 * the previous one ends on, so they chain without a jump.
 */
package com.elneren.wukong.client.boss.sonofstones;

import static com.elneren.wukong.client.boss.sonofstones.SonOfStonesPose.pose;

import com.elneren.wukong.boss.sonofstones.SonOfStonesActions;

import java.util.ArrayList;
import java.util.List;

/** The Son of Stones' keyframed motions. */
public final class SonOfStonesMoves {

    /**
     * Base for the seated loop, both sweeps and the start of stand-up, which all add small offsets
     * to it with plus, so changing it moves every one of those clips.
     */
    static final SonOfStonesPose SEATED_POSE = pose()
            .p("hips", 0, -5.6F, 1)
            .both("thigh", -92, 0, 8).both("shin", 102, 0, -4).both("foot", -14, 0, 2)
            .r("roots", -70, 0, 0).r("belly", -6, 0, 0).r("chest", -5, 0, 0)
            .both("upper_arm", 4, 0, -4).both("forearm", -24, 0, 2).both("hand", -40, 0, 0)
            .r("neck", -3, 0, 0).r("head", -6, 0, 0);
    /**
     * Held through the lightning charge, where it gets the tremble offsets, and the pose the
     * lightning release clip starts from.
     */
    static final SonOfStonesPose CROUCH = pose()
            .p("hips", 0, -2.0F, 0.5F)
            .both("thigh", -24, 0, 14).both("shin", 22, 0, -6).both("foot", 2, 0, -8)
            .r("belly", 6, 0, 0).r("chest", 10, 0, 0).both("upper_arm", -26, 0, 6).both("forearm", -30, 0, 0)
            .both("hand", 16, 0, 0).r("head", -12, 0, 0);
    /**
     * Shared by stand-up, the lightning release and the exhaustion recovery.
     */
    static final SonOfStonesPose ARMS_UP = pose()
            .p("hips", 0, 0.5F, 0)
            .r("belly", -10, 0, 0).r("chest", -18, 0, 0)
            .both("upper_arm", -138, 0, -50).both("forearm", -26, 0, 6).both("hand", -10, 0, 0)
            .r("neck", -6, 0, 0).r("head", -18, 0, 0);
    /**
     * Used by the flop's push to the knees and by all three exhaustion clips.
     */
    static final SonOfStonesPose ALL_FOURS = pose()
            .p("hips", 0, -2.5F, 1.5F)
            .both("thigh", 10, 0, 8).both("shin", 72, 0, -4).both("foot", 98, 0, 0)
            .r("belly", 16, 0, 0).r("chest", 20, 0, 0)
            .both("upper_arm", -24, 0, 4).both("forearm", -69, 0, 0).both("hand", -9, 0, 0)
            .r("neck", 28, 0, 0).r("head", 30, 0, 0);
    /**
     * Unlike the other shared poses, it turns and offsets the whole part instead of the hips, and
     * the flop clips tweak that whole rotation.
     */
    static final SonOfStonesPose FLOP_DOWN = pose()
            .r("whole", 68, 0, 0).p("whole", 0, 8.0F, 16.8F)
            .both("thigh", 28, 0, 4).both("shin", -18, 0, 0).both("foot", 40, 0, 0)
            .r("belly", -4, 0, 0).r("chest", -6, 0, 0)
            .both("upper_arm", -150, 0, -16).both("forearm", -6, 0, 0).both("hand", 20, 0, 0)
            .r("neck", -6, 0, 0).r("head", -10, 0, 0);
    static final SonOfStonesPose FLOP_REAR = pose()
            .p("hips", 0, 1.0F, 0.5F)
            .both("thigh", 6, 0, 0).both("shin", -8, 0, 0)
            .r("belly", -12, 0, 0).r("chest", -16, 0, 0)
            .both("upper_arm", -150, 0, -12).both("forearm", -20, 0, 0).r("head", -16, 0, 0);
    static final SonOfStonesPose SLAM_UP = pose()
            .p("hips", 0, 0.5F, 0)
            .r("belly", -8, 0, 0).r("chest", -14, 0, 0)
            .both("upper_arm", -160, 0, 10).both("forearm", -34, 0, -14).both("hand", -10, 0, 0)
            .r("head", -16, 0, 0);
    static final SonOfStonesPose SLAM_DOWN = pose()
            .p("hips", 0, -2.5F, 0.5F)
            .both("thigh", -14, 0, 6).both("shin", 14, 0, 0)
            .r("belly", 10, 0, 0).r("chest", 16, 0, 0)
            .both("upper_arm", -58, 0, -4).both("forearm", -4, 0, 0).both("hand", 18, 0, 0)
            .r("head", 6, 0, 0);

    /**
     * Sized 16 to match action numbers 0 to 15, and the static block fills every slot.
     */
    private static final Object[][] FRAMES = new Object[16][];
    /**
     * Set true only for actions 0, 1 and 14.
     */
    private static final boolean[] LOOPS = new boolean[16];

    static {
        // Java runs static initializers in textual order, so this block must stay below the pose
        // fields and the arrays, or the clips would be built from null values.
        idle();
        seated();
        sweeps();
        standUp();
        stompSmash();
        stomps();
        shiko();
        fistSlam();
        flop();
        lightning();
        exhausted();
    }

    /**
     * Gives null for any number outside 0 to 15 instead of throwing. Callers receive the stored
     * array itself, so writing into it changes the clip for every caller.
     */
    public static Object[] frames(int action) {
        return action < 0 || action >= 16 ? null : FRAMES[action];
    }

    public static float length(int action) {
        // The three looping actions take their span from here. Each span equals the last tick of
        // that clip (60, 160 and 80), so the final key, which repeats the first, lands exactly on
        // the wrap point.
        return action == 0 ? 60 : action == 1 ? 160
                : action == 14 ? 80 : SonOfStonesActions.LENGTH[action];
    }

    public static boolean loops(int action) {
        return action >= 0 && action < 16 && LOOPS[action];
    }

    private static void clip(int action, boolean loop, Object... frames) {
        // The varargs array is stored as passed. When a caller hands over an existing Object[], as
        // sweeps and lightning do, FRAMES keeps that very array.
        FRAMES[action] = frames;
        LOOPS[action] = loop;
    }

    // --- idle breathing ---

    private static void idle() {
        SonOfStonesPose in = pose().r("chest", -1.5F, 0, 0).r("head", 1, 0, 0).both("upper_arm", 2, 0, 1);
        SonOfStonesPose out = pose().r("chest", 1, 0, 0).r("head", -1, 0, 0).both("upper_arm", -1.5F, 0, -0.5F);
        // Starts and ends on out at ticks 0 and 60, matching length(0), so the loop wraps
        // smoothly, with in at the midpoint.
        clip(0, true, 0, out, 30, in, 60, out);
    }

    // --- the seated loop: breathing while the head looks around ---

    private static void seated() {
        SonOfStonesPose a = SEATED_POSE.plus(pose().r("chest", -1.5F, 0, 0).r("head", 0, -6, 0));
        SonOfStonesPose b = SEATED_POSE.plus(pose().r("chest", 1, 0, 0).r("head", 2, 2, 0));
        SonOfStonesPose c = SEATED_POSE.plus(pose().r("chest", -1, 0, 0).r("head", -1, 7, 0));
        // The keys sit at 0, 50, 110 and 160, with a repeated at the end so the loop closes at
        // length(1). The head turns through y -6, 2 and 7 and back.
        clip(1, true, 0, a, 50, b, 110, c, 160, a);
    }

    // --- sweeps: a seated wind-up, a horizontal swing of the right arm, a follow-through
    // and a recovery; the left sweep is the mirrored right one. ---

    private static void sweeps() {
        SonOfStonesPose wind = SEATED_POSE.plus(pose().r("chest", -6, -20, -6).r("head", 0, -14, 0)
                .side(true, "upper_arm", -52, 0, -26).side(true, "forearm", -34, 0, 0));
        SonOfStonesPose swing = SEATED_POSE.plus(pose().r("chest", -4, 34, 6).r("head", 0, 26, 0)
                .side(true, "upper_arm", 52, 0, 48).side(true, "forearm", -8, 0, 0).side(true, "hand", -10, 0, 0));
        SonOfStonesPose follow = SEATED_POSE.plus(pose().r("chest", -2, 42, 6).r("head", 0, 30, 0)
                .side(true, "upper_arm", 68, 0, 58).side(true, "forearm", -6, 0, 0));
        // The wind-up is held from 8 to 14 with an extra chest twist before the swing at 17. The
        // tick-27 key lies halfway between follow and SEATED_POSE, and the clip ends on
        // SEATED_POSE at 34 to rejoin the seated loop.
        Object[] right = {0, SEATED_POSE, 8, wind, 14, wind.plus(pose().r("chest", -3, -4, 0)),
                17, swing, 21, follow, 27, SonOfStonesPose.lerp(follow, SEATED_POSE, 0.5F), 34, SEATED_POSE};
        clip(3, false, right);
        // right is stored as FRAMES[3] itself, so mirroring happens on a copy. The copy is shallow
        // and keeps the same Integer ticks, while every odd slot gets a new mirrored pose.
        Object[] left = right.clone();
        // Frames alternate tick, pose; mirror only the poses.
        for (int i = 1; i < left.length; i += 2) {
            left[i] = ((SonOfStonesPose) right[i]).mirrored();
        }
        clip(2, false, left);
    }

    // --- stand up: push off from the seat, rise, arms raise ---

    private static void standUp() {
        SonOfStonesPose push = SEATED_POSE.plus(pose().r("chest", 18, 0, 0).r("head", 14, 0, 0)
                .both("upper_arm", -24, 0, -2).both("forearm", 16, 0, 0));
        // Blends 35% of the way from seated to ARMS_UP, then lifts the hips by 2.5 and keeps the
        // chest leaning forward mid-rise.
        SonOfStonesPose rising = SonOfStonesPose.lerp(SEATED_POSE, ARMS_UP, 0.35F)
                .plus(pose().p("hips", 0, 2.5F, -0.5F).r("chest", 16, 0, 0).both("thigh", 10, 0, 0));
        // Ends on a bare pose(), the same key that the stomp, shiko, slam and flop clips start
        // from.
        clip(4, false, 0, SEATED_POSE, 8, push, 18, rising, 30, ARMS_UP,
                38, ARMS_UP.plus(pose().r("head", 4, 0, 0)), 46, pose());
    }

    // --- stomp + smash: lift the left leg, stamp down, raise the right arm, smash it down ---

    private static void stompSmash() {
        SonOfStonesPose lift = pose().r("hips", 0, 0, -6).side(false, "thigh", -48, 0, 6)
                .side(false, "shin", 34, 0, 0).side(false, "upper_arm", -20, 0, 24).r("chest", -4, 0, -4);
        SonOfStonesPose stamp = pose().p("hips", 0, -1.5F, 0).r("hips", 0, 0, 3)
                .r("chest", 6, 0, 0).side(false, "thigh", 4, 0, 4).side(false, "upper_arm", -6, 0, 12);
        SonOfStonesPose raise = pose().p("hips", 0, -0.5F, 0).r("chest", -12, 18, 0).r("head", -10, -10, 0)
                .side(true, "upper_arm", -168, 0, 14).side(true, "forearm", -44, 0, 0)
                .side(false, "upper_arm", -10, 0, 14);
        SonOfStonesPose smash = pose().p("hips", 0, -1.5F, 0).r("chest", 22, -12, 0).r("head", 8, 6, 0)
                .side(true, "upper_arm", -56, 0, 4).side(true, "forearm", -2, 0, 0)
                .side(true, "hand", 20, 0, 0).side(false, "upper_arm", 8, 0, 10);
        // The smash is held from 30 to 38 before easing back to a bare pose at 52.
        clip(5, false, 0, pose(), 9, lift, 13, stamp,
                17, SonOfStonesPose.lerp(stamp, raise, 0.5F), 24, raise, 27, raise.plus(pose().side(true, "upper_arm", -8, 0, 0)),
                30, smash, 38, smash, 52, pose());
    }

    // --- stomps: big taps alternating legs ---

    /** A leg raised for a stomp, the opposite arm swung out for balance. */
    private static SonOfStonesPose legUp(boolean right, float height) {
        // height scales the thigh, shin and balancing arm. For example, height 1.45 gives thigh
        // -58, shin 43.5 and arm z 20.3, and right flips the hip roll and chest turn signs.
        return pose().r("hips", 0, 0, right ? 5 : -5).side(right, "thigh", -40 * height, 0, 4)
                .side(right, "shin", 30 * height, 0, 0).side(!right, "upper_arm", -8, 0, 14 * height)
                .r("chest", -3, right ? -6 : 6, 0);
    }

    private static SonOfStonesPose stampDown(boolean right, float force) {
        // force scales the hip drop, chest pitch and arm swing. For example, force 1.6 gives hips
        // -1.92, chest 9.6 and upper arms -9.6.
        return pose().p("hips", 0, -1.2F * force, 0).r("chest", 6 * force, right ? 4 : -4, 0)
                .side(right, "thigh", 2, 0, 3).both("upper_arm", -6 * force, 0, 6);
    }

    private static void stomps() {
        int[] at = SonOfStonesActions.STOMP_AT;
        // The keys are listed in increasing tick order only while at[0] is at least 5, at[1] - 6
        // is above at[0] + 4, at[2] - 9 is above at[1] + 4 and at[2] + 8 is below 72. The third
        // stomp gets two lift keys and a heavier force.
        clip(6, false, 0, pose(),
                at[0] - 5, legUp(true, 1), at[0], stampDown(true, 1),
                at[0] + 4, stampDown(true, 0.6F), at[1] - 6, legUp(false, 1),
                at[1], stampDown(false, 1), at[1] + 4, stampDown(false, 0.6F),
                at[2] - 9, legUp(true, 1.35F), at[2] - 4, legUp(true, 1.45F),
                at[2], stampDown(true, 1.6F), at[2] + 8, stampDown(true, 1.2F), 72, pose());
    }

    // --- shiko: squat, drive the right knee high, slam it down ---

    private static void shiko() {
        SonOfStonesPose set = pose().p("hips", 0, -2.0F, 0)
                .both("thigh", -10, 0, 12).both("shin", 10, 0, -6)
                .both("upper_arm", 4, 0, -4).both("forearm", -30, 0, 0)
                .r("chest", 6, 0, 0);
        SonOfStonesPose up = pose().p("hips", 0, -1.0F, 0).r("hips", 0, 0, 14)
                .side(true, "thigh", -24, 0, 58).side(true, "shin", 22, 0, -12)
                .side(false, "thigh", -6, 0, 4).side(false, "upper_arm", -12, 0, 30)
                .side(true, "upper_arm", -20, 0, 16).r("chest", -2, 0, -6).r("head", -8, 0, -6);
        SonOfStonesPose top = up.plus(pose().side(true, "thigh", -4, 0, 8).r("hips", 0, 0, 3));
        SonOfStonesPose slam = pose().p("hips", 0, -3.2F, 0).both("thigh", -14, 0, 14)
                .both("shin", 14, 0, -6).both("upper_arm", 6, 0, -6).both("forearm", -34, 0, 0)
                .r("chest", 12, 0, 0).r("head", 6, 0, 0);
        // The slam lands at 23, only two ticks after top. The hips rebound by 0.6 at 30, and the
        // body settles back through set at 44.
        clip(7, false, 0, pose(), 6, set, 16, up, 21, top, 23, slam,
                30, slam.plus(pose().p("hips", 0, 0.6F, 0)), 44, set, 62, pose());
    }

    // --- the overhead fist slam: whole-body drive, braced wind-up ---

    private static void fistSlam() {
        SonOfStonesPose shudder = SLAM_DOWN.plus(pose().r("chest", 1.5F, 2, 0).both("upper_arm", -2, 0, 1));
        // SLAM_DOWN is held from 24 to 29, broken by the shudder at 33, and held again at 36
        // before the slow return.
        clip(8, false, 0, pose(),
                10, SonOfStonesPose.lerp(pose(), SLAM_UP, 0.6F), 18, SLAM_UP, 21,
                SLAM_UP.plus(pose().both("upper_arm", -6, 0, 0)), 24, SLAM_DOWN, 29, SLAM_DOWN, 33, shudder,
                36, SLAM_DOWN, 46, SonOfStonesPose.lerp(SLAM_DOWN, pose(), 0.4F), 66, pose());
    }

    // --- burrow flop: rear back, tip over onto the belly, push up to the knees ---

    private static void flop() {
        // Sits 45% of the way from rearing to lying down.
        SonOfStonesPose tipping = SonOfStonesPose.lerp(FLOP_REAR, FLOP_DOWN, 0.45F);
        // Ends holding FLOP_DOWN from 30 to 40, and clip 10 starts from that same pose.
        clip(9, false, 0, pose(), 12, FLOP_REAR, 17,
                FLOP_REAR.plus(pose().r("whole", 6, 0, 0)), 21, tipping, 24, FLOP_DOWN,
                27, FLOP_DOWN.plus(pose().r("whole", -3, 0, 0)), 30, FLOP_DOWN, 40, FLOP_DOWN);
        SonOfStonesPose push = FLOP_DOWN.plus(pose().r("whole", -18, 0, 0).both("upper_arm", 50, 0, -14)
                .both("forearm", 20, 0, 0));
        // Moves 60% toward ALL_FOURS, then turns the whole part back by 30 and shifts it -7 on z.
        SonOfStonesPose knees = SonOfStonesPose.lerp(FLOP_DOWN, ALL_FOURS, 0.6F)
                .plus(pose().r("whole", -30, 0, 0).p("whole", 0, 0, -7));
        clip(10, false, 0, FLOP_DOWN, 10, push, 20, knees, 32, pose());
    }

    // --- lightning: crouch and tremble through the charge, then throw the arms up and bend forward ---

    private static void lightning() {
        // Copied into an ArrayList because List.of is unmodifiable, so add would throw.
        List<Object> charge = new ArrayList<>(List.of(0, pose(), 12, CROUCH));
        // Adds no tremble keys when LENGTH[11] is 16 or less.
        for (int t = 16; t < SonOfStonesActions.LENGTH[11]; t += 5) {
            // The sign follows the parity of t / 5: t 16 gives 3 and so -1, t 21 gives 4 and so
            // +1, and t 26 gives 5 and so -1, flipping every 5 ticks.
            float s = (t / 5) % 2 == 0 ? 1 : -1;
            charge.add(t);
            charge.add(CROUCH.plus(pose().r("chest", 1.2F * s, 1.0F * s, 0)
                    .both("upper_arm", -1.5F * s, 0, 0.8F * s).r("head", -1.0F * s, 0, 0)));
        }
        // The last key falls on the clip's length and lands on CROUCH, the pose clip 12 starts
        // from.
        charge.add(SonOfStonesActions.LENGTH[11]);
        charge.add(CROUCH);
        // toArray yields a new Object[], which clip stores directly as FRAMES[11].
        clip(11, false, charge.toArray());

        SonOfStonesPose bend = pose().p("hips", 0, -3.0F, 0.5F)
                .both("thigh", -20, 0, 12).both("shin", 20, 0, -4)
                .r("belly", 10, 0, 0).r("chest", 22, 0, 0)
                .both("upper_arm", -36, 0, 38).both("forearm", -10, 0, 0).r("head", 10, 0, 0);
        // The bend is held from 18 to 26 and then drifts further down until the last key at 50.
        clip(12, false, 0, CROUCH,
                10, ARMS_UP, 15, ARMS_UP.plus(pose().r("chest", -3, 0, 0)), 18, bend, 26, bend,
                50, bend.plus(pose().r("chest", 3, 0, 0).r("head", 6, 0, 0)));
    }

    // --- exhaustion: bend over, drop to all fours, pant on the floor, recover ---

    private static void exhausted() {
        SonOfStonesPose bend = pose().p("hips", 0, -3.0F, 0.5F)
                .both("thigh", -20, 0, 12).both("shin", 20, 0, -4)
                .r("belly", 13, 0, 0).r("chest", 25, 0, 0)
                .both("upper_arm", -36, 0, 38).both("forearm", -10, 0, 0).r("head", 16, 0, 0);
        // Ends holding ALL_FOURS from 22 to 30, the pose the panting loop and the recovery both
        // start from.
        clip(13, false, 0, bend,
                8, SonOfStonesPose.lerp(bend, ALL_FOURS, 0.5F).plus(pose().p("hips", 0, 1, 0)), 14,
                ALL_FOURS, 18, ALL_FOURS.plus(pose().p("hips", 0, 0.8F, 0)), 22, ALL_FOURS, 30, ALL_FOURS);
        SonOfStonesPose heave = ALL_FOURS.plus(pose().r("chest", -3, 0, 0).p("hips", 0, 0.6F, 0)
                .r("head", -2, 0, 0));
        // Loops from 0 to 80 with the heave at 40, matching length(14).
        clip(14, true, 0, ALL_FOURS, 40, heave, 80, ALL_FOURS);
        SonOfStonesPose kneel = SonOfStonesPose.lerp(ALL_FOURS, pose(), 0.4F)
                .plus(pose().r("chest", 10, 0, 0).both("upper_arm", -20, 0, 0));
        // Rises from all fours through a 60% blend into ARMS_UP, holds it from 34 to 40, and ends
        // on a bare pose at 50.
        clip(15, false, 0, ALL_FOURS, 10, kneel,
                24, SonOfStonesPose.lerp(kneel, ARMS_UP, 0.6F), 34, ARMS_UP, 40, ARMS_UP, 50, pose());
    }

    private SonOfStonesMoves() {}
}
