/*
 * Defines the Stone Vanguard's poses as constants, and clip() builds a clip for an action id. Each
 * pose is a partial set of bone rotations and offsets, combined with with() and reflected with
 * mirror(). A Clip only records its keys: ticks are kept as given, with no conversion to seconds,
 * no fill for missing bones and no check on order. clip() makes a new Clip on every call, returns
 * null for unknown ids, and shares the pose constants rather than copying them.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import static com.elneren.wukong.boss.stonevanguard.StoneVanguardActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Stone Vanguard's poses and clips, in the degrees and pixels of {@link StoneVanguardShapes}. */
final class StoneVanguardPoses {

    /** Read-only zero triple for bones a pose leaves out. */
    static final float[] ZERO = {0, 0, 0};

    /** Bone rotations (degrees) and offsets (pixels), added on top of the model's rest pose. */
    static final class Pose {
        /**
         * Linked maps keep the bones in the order they were set.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Replaces any earlier rotation for the same bone and returns this for chaining. This
         * changes the pose in place, so variants of a shared constant should go through with().
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Both sides at once; the left side mirrors yaw and roll. */
        Pose both(String bone, float x, float y, float z) {
            // For example, both("arm", -20, 0, 50) sets right_arm to (-20, 0, 50) and left_arm to
            // (-20, 0, -50).
            return r("right_" + bone, x, y, z).r("left_" + bone, x, -y, -z);
        }

        /** A copy of this pose with the other's bones laid over it. */
        Pose with(Pose other) {
            // The other pose wins on shared bones, and all arrays are cloned. HANG keeps AIR's
            // offset and legs but replaces AIR's arm angles (-30, 0, ±30) with (-150, 0, ±20).
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /** A clip: its length in ticks and its keys as alternating (tick, pose) arguments. */
    static final class Clip {
        /**
         * The length is in ticks, and loop is only recorded here.
         */
        final float ticks;
        final boolean loop;
        /**
         * Key times stay in ticks and in argument order. Times that are equal or that decrease are
         * kept exactly as given.
         */
        final List<Float> times = new ArrayList<>();
        final List<Pose> poses = new ArrayList<>();

        Clip(float ticks, boolean loop, Object... frames) {
            this.ticks = ticks;
            this.loop = loop;
            // The loop steps through (tick, pose) pairs. An odd argument count fails on the last
            // pose with ArrayIndexOutOfBoundsException, and a pair in the wrong order fails at the
            // casts.
            for (int i = 0; i < frames.length; i += 2) {
                times.add(((Number) frames[i]).floatValue());
                poses.add((Pose) frames[i + 1]);
            }
        }
    }

    // ---- postures ------------------------------------------------------

    static final Pose STAND = pose();
    static final Pose BREATHE = pose().r("chest", -3, 0, 0).r("head", 3, 0, 0).p("whole", 0, -0.4f, 0);
    /** Dormant: slumped into a pile of rock. */
    static final Pose PILE = pose().p("whole", 0, 12, 0).r("belly", 40, 0, 0).r("chest", 20, 0, 0).r("head", -20, 0, 0)
            .both("arm", 40, 0, 50).both("forearm", -30, 0, 0).both("thigh", -80, 0, 20).both("shin", 90, 0, 0);
    static final Pose CROUCH = pose().p("whole", 0, 4, 0).r("belly", 14, 0, 0).r("head", -10, 0, 0)
            .both("thigh", -46, 0, 0).both("shin", 66, 0, 0).both("foot", -20, 0, 0);
    static final Pose AIR = pose().p("whole", 0, -2, 0).r("belly", -8, 0, 0).both("arm", -30, 0, 30)
            .both("thigh", -40, 0, 0).both("shin", 50, 0, 0);
    /**
     * A jump-hang pose with both arms raised to -150 degrees over the airborne pose.
     */
    static final Pose HANG = AIR.with(pose().both("arm", -150, 0, 20));
    /**
     * A deeper crouch than CROUCH, 6 pixels down, with the belly pitched 26 degrees and the arms
     * forward.
     */
    static final Pose LANDED = CROUCH.with(pose().p("whole", 0, 6, 0).both("arm", -50, 0, 10).r("belly", 26, 0, 0));
    static final Pose WIND_R = pose().r("belly", 0, 20, 0).r("chest", -4, 16, 0).r("head", 0, -20, 0)
            .r("right_arm", 30, 0, 30).r("right_forearm", -70, 0, 0);
    static final Pose PUNCH_R = pose().p("whole", 0, 1, -2).r("belly", 12, -18, 0).r("chest", 6, -14, 0).r("head", -8, 20, 0)
            .r("right_arm", -60, 10, 0).r("right_forearm", -10, 0, 0).r("right_thigh", -30, 0, 0).r("right_shin", 20, 0, 0);
    /**
     * Static fields initialise in source order, so these must stay below WIND_R and PUNCH_R.
     * Placed above them, mirror() would receive null and throw.
     */
    static final Pose WIND_L = mirror(WIND_R);
    static final Pose PUNCH_L = mirror(PUNCH_R);
    static final Pose HIGH = pose().r("belly", -12, 0, 0).r("chest", -10, 0, 0).r("head", 12, 0, 0)
            .both("arm", -150, 0, 10).both("forearm", -20, 0, 0);
    static final Pose SLAM = pose().p("whole", 0, 5, -2).r("belly", 30, 0, 0).r("chest", 14, 0, 0).r("head", -20, 0, 0)
            .both("arm", -40, 0, 0).both("thigh", -40, 0, 0).both("shin", 50, 0, 0);
    static final Pose LUNGING = pose().p("whole", 0, 2, -6).r("belly", 30, 0, 0).r("chest", 10, 0, 0).r("head", -26, 0, 0)
            .r("right_arm", -80, 0, 0).r("left_arm", 30, 0, -20).r("right_thigh", -60, 0, 0).r("left_thigh", 30, 0, 0);
    static final Pose STOMP_UP = pose().r("belly", -6, 0, 6).r("right_thigh", -80, 0, 0).r("right_shin", 60, 0, 0)
            .both("arm", -20, 0, 40);
    static final Pose STOMPED = pose().p("whole", 0, 3, 0).r("belly", 12, 0, 0).r("right_thigh", -30, 0, 0)
            .r("right_shin", 30, 0, 0).both("arm", -10, 0, 30);
    static final Pose DIG = pose().p("whole", 0, 6, 0).r("belly", 44, 0, 0).r("chest", 16, 0, 0).r("head", -30, 0, 0)
            .both("arm", -70, 0, 0).both("thigh", -60, 0, 0).both("shin", 70, 0, 0);
    static final Pose HOIST = pose().r("belly", -10, 0, 0).r("chest", -8, 0, 0).r("head", 10, 0, 0)
            .both("arm", -170, 0, 14).both("forearm", -40, 0, 0);
    static final Pose THROWN = pose().p("whole", 0, 2, -2).r("belly", 24, 0, 0).r("chest", 12, 0, 0).r("head", -14, 0, 0)
            .both("arm", -70, 0, 6).both("forearm", 0, 0, 0);
    static final Pose POUND = pose().p("whole", 0, 4, 0).r("belly", 30, 0, 0).r("chest", 10, 0, 0)
            .both("arm", -30, 0, 0).both("thigh", -30, 0, 0).both("shin", 40, 0, 0);
    static final Pose ROAR = pose().r("belly", -14, 0, 0).r("chest", -12, 0, 0).r("head", 26, 0, 0).r("jaw", 30, 0, 0)
            .both("arm", -20, 0, 50).both("forearm", -40, 0, 0);
    static final Pose CHARGING = pose().p("whole", 0, 3, -3).r("belly", 36, 0, 0).r("chest", 10, 0, 0).r("head", -30, 0, 0)
            .both("arm", 30, 0, 20).r("right_thigh", -50, 0, 0).r("left_thigh", 20, 0, 0);
    static final Pose BACK_WIND = pose().r("belly", 0, -30, 0).r("chest", 0, -20, 0).r("head", 0, 30, 0)
            .r("right_arm", -80, -40, -40).r("right_forearm", -20, 0, 0);
    static final Pose BACK_HIT = pose().p("whole", 0, 1, -1).r("belly", 6, 30, 0).r("chest", 4, 26, 0).r("head", 0, -30, 0)
            .r("right_arm", -80, 60, 20).r("right_forearm", -10, 0, 0);
    static final Pose REEL = pose().p("whole", 0, 0, 3).r("belly", -18, 0, 6).r("chest", -12, 0, 0).r("head", -16, 0, 0)
            .r("jaw", 20, 0, 0).both("arm", -10, 0, 40);

    // ---- clips ---------------------------------------------------------

    static final Clip WALK_CLIP = new Clip(28, true,
            0, pose().r("right_thigh", -22, 0, 0).r("left_thigh", 18, 0, 0).r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0),
            7, pose().p("whole", 0, -1, 0).r("left_shin", 30, 0, 0),
            14, pose().r("right_thigh", 18, 0, 0).r("left_thigh", -22, 0, 0).r("right_arm", -16, 0, 0).r("left_arm", 16, 0, 0),
            21, pose().p("whole", 0, -1, 0).r("right_shin", 30, 0, 0),
            28, pose().r("right_thigh", -22, 0, 0).r("left_thigh", 18, 0, 0).r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0));

    /** The pile, held. */
    static final Clip PILE_CLIP = new Clip(1, false, 0, PILE, 1, PILE);

    /**
     * Every call returns a new Clip, but its keys refer to the shared pose constants. Changing a
     * returned clip's pose would therefore change every clip that uses that pose.
     */
    static Clip clip(int action) {
        return switch (action) {
            // A 60-tick loop that breathes at tick 30 and returns to STAND at 60, so the ends of
            // the loop match.
            case IDLE -> new Clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);
            // Clip does not sort its keys, so INTRO_RISEN and INTRO_ROAR must fall between tick 14
            // and tick 60 for the times to rise. STAND is placed 4 ticks before the roar so the
            // roar starts from upright.
            case INTRO -> new Clip(INTRO_TICKS, false,
                    0, PILE, 14, PILE, INTRO_RISEN, CROUCH, INTRO_ROAR - 4, STAND, INTRO_ROAR, ROAR, 60, ROAR, INTRO_TICKS, STAND);
            case LEAP_CROUCH -> new Clip(LEAP_CROUCH_TICKS, false, 0, STAND, LEAP_CROUCH_TICKS, CROUCH);
            case LEAP_AIR -> new Clip(LEAP_AIR_TICKS, false, 0, AIR, LEAP_AIR_TICKS, AIR);
            case LEAP_LAND -> new Clip(LEAP_LAND_TICKS, false, 0, LANDED, 12, LANDED, LEAP_LAND_TICKS, STAND);
            // The wind-up sits 5 ticks before PUNCH_HIT, so the strike pose lands exactly on the
            // hit tick. BACKHAND follows the same pattern.
            case PUNCH -> new Clip(PUNCH_TICKS, false,
                    0, STAND, PUNCH_HIT - 5, WIND_R, PUNCH_HIT, PUNCH_R, 24, PUNCH_R, PUNCH_TICKS, STAND);
            case LUNGE -> new Clip(LUNGE_TICKS, false,
                    0, STAND, LUNGE_HIT - 8, CROUCH.with(WIND_R), LUNGE_HIT, LUNGING, 28, LUNGING, LUNGE_TICKS, STAND);
            case JUMP_CROUCH -> new Clip(JUMP_CROUCH_TICKS, false, 0, STAND, JUMP_CROUCH_TICKS, CROUCH);
            case JUMP_RISE -> new Clip(JUMP_RISE_TICKS, false, 0, AIR, JUMP_RISE_TICKS, HANG);
            case JUMP_HANG -> new Clip(JUMP_HANG_TICKS, false, 0, HANG, JUMP_HANG_TICKS, HANG);
            case JUMP_FALL -> new Clip(JUMP_FALL_TICKS, false, 0, HANG, JUMP_FALL_TICKS, SLAM);
            case JUMP_LAND -> new Clip(JUMP_LAND_TICKS, false, 0, LANDED, 16, LANDED, JUMP_LAND_TICKS, STAND);
            // Three punches alternate right, left, right, each wound up 5 ticks before its hit.
            // The fourth blow is a slam that rises to HIGH 6 ticks earlier, and the slam is held
            // until tick 56.
            case COMBO -> new Clip(COMBO_TICKS, false,
                    0, STAND,
                    COMBO_HITS[0] - 5, WIND_R, COMBO_HITS[0], PUNCH_R,
                    COMBO_HITS[1] - 5, WIND_L, COMBO_HITS[1], PUNCH_L,
                    COMBO_HITS[2] - 5, WIND_R, COMBO_HITS[2], PUNCH_R,
                    COMBO_HITS[3] - 6, HIGH, COMBO_HITS[3], SLAM,
                    56, SLAM, COMBO_TICKS, STAND);
            case COMBO_LEAP -> new Clip(COMBO_LEAP_TICKS, false,
                    0, CROUCH, 8, HANG, COMBO_LEAP_HIT, SLAM, 26, SLAM, COMBO_LEAP_TICKS, STAND);
            case GOLD_RAISE -> new Clip(GOLD_RAISE_TICKS, false, 0, STAND, 18, HIGH, GOLD_RAISE_TICKS, HIGH);
            // The slam pose is held from the hit to GOLD_SPIKES, and then the pose drops into DIG
            // at GOLD_PULL.
            case GOLD_SLAM -> new Clip(GOLD_SLAM_TICKS, false,
                    0, HIGH, GOLD_SLAM_HIT, SLAM, GOLD_SPIKES, SLAM, GOLD_PULL, DIG, 38, DIG, GOLD_SLAM_TICKS, STAND);
            case STOMP_RAISE -> new Clip(STOMP_RAISE_TICKS, false, 0, STAND, 16, STOMP_UP, STOMP_RAISE_TICKS, STOMP_UP);
            case STOMP_SLAM -> new Clip(STOMP_SLAM_TICKS, false, 0, STOMP_UP, STOMP_HIT, STOMPED, 20, STOMPED, STOMP_SLAM_TICKS, STAND);
            case BOULDER_DIG -> new Clip(BOULDER_DIG_TICKS, false, 0, STAND, DIG_BITE, DIG, DIG_HOLD, DIG, BOULDER_DIG_TICKS, HOIST);
            case BOULDER_THROW -> new Clip(BOULDER_THROW_TICKS, false, 0, HOIST, THROW_RELEASE, THROWN, BOULDER_THROW_TICKS, STAND);
            // Four pounds, each preceded by raising the arms to HIGH 4 ticks before the pound
            // tick, and then a return to STAND at the end.
            case SUMMON -> new Clip(SUMMON_TICKS, false,
                    0, STAND,
                    SUMMON_POUNDS[0] - 4, HIGH, SUMMON_POUNDS[0], POUND,
                    SUMMON_POUNDS[1] - 4, HIGH, SUMMON_POUNDS[1], POUND,
                    SUMMON_POUNDS[2] - 4, HIGH, SUMMON_POUNDS[2], POUND,
                    SUMMON_POUNDS[3] - 4, HIGH, SUMMON_POUNDS[3], POUND,
                    SUMMON_TICKS, STAND);
            // A crouch with the belly pitched a further 30 degrees, built anew on each call.
            case CHARGE_CROUCH -> new Clip(CHARGE_CROUCH_TICKS, false, 0, STAND, CHARGE_CROUCH_TICKS, CROUCH.with(pose().r("belly", 30, 0, 0)));
            // A looping run whose middle key at tick 11 swaps which thigh leads. The first and
            // last keys are both CHARGING, so the loop joins cleanly.
            case CHARGE_RUN -> new Clip(CHARGE_RUN_TICKS, true,
                    0, CHARGING, 11, CHARGING.with(pose().r("right_thigh", 20, 0, 0).r("left_thigh", -50, 0, 0)), CHARGE_RUN_TICKS, CHARGING);
            case CHARGE_STOP -> new Clip(CHARGE_STOP_TICKS, false, 0, CHARGING, 8, CROUCH, CHARGE_STOP_TICKS, STAND);
            case BACKHAND -> new Clip(BACKHAND_TICKS, false,
                    0, STAND, BACKHAND_HIT - 5, BACK_WIND, BACKHAND_HIT, BACK_HIT, 24, BACK_HIT, BACKHAND_TICKS, STAND);
            case STAGGER -> new Clip(STAGGER_TICKS, false, 0, STAND, 5, REEL, 16, REEL, STAGGER_TICKS, STAND);
            // Any id not listed gives null.
            default -> null;
        };
    }

    /** Left and right swapped: yaw and roll negated, x offsets negated. */
    private static Pose mirror(Pose pose) {
        // New arrays are built, so the source pose is untouched. PUNCH_R's right_arm (-60, 10, 0)
        // becomes left_arm (-60, -10, 0), and its belly (12, -18, 0) becomes (12, 18, 0). The
        // offset x is negated, so (0, 1, -2) stays (0, 1, -2).
        Pose out = new Pose();
        pose.rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
        pose.pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
        return out;
    }

    private static String swap(String bone) {
        // The prefix is swapped by cutting 6 characters for right_ or 5 for left_. Names without a
        // side prefix, such as head or belly, come back unchanged.
        if (bone.startsWith("right_")) return "left_" + bone.substring(6);
        if (bone.startsWith("left_")) return "right_" + bone.substring(5);
        return bone;
    }

    private StoneVanguardPoses() {}
}
