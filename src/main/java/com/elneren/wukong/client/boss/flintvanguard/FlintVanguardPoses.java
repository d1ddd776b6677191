/*
 * Holds the Flint Vanguard's animation data as plain maps of per-bone rotation and offset triples,
 * with nothing here that draws. Poses are built by chained r, p and both calls, and each call puts
 * a fresh array, so a later call for the same bone replaces the earlier one. The helpers with and
 * mirror build new poses and leave their sources untouched. Clip pairs a tick length with ordered
 * key times and poses, and clip(int) maps each action constant to a freshly built clip. The
 * posture constants are single shared objects, so changing one would change every clip that keys
 * it.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import static com.elneren.wukong.boss.flintvanguard.FlintVanguardActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Flint Vanguard's poses and clips, in the degrees and pixels of {@link FlintVanguardShapes}. */
final class FlintVanguardPoses {

    /** Read-only zero triple for bones a pose leaves out. */
    static final float[] ZERO = {0, 0, 0};

    /** Bone rotations (degrees) and offsets (pixels), added on top of the model's rest pose. */
    static final class Pose {
        /**
         * Bone name to an x, y, z rotation triple in degrees, kept in insertion order; pos below
         * holds offsets the same way.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Replaces any earlier rotation of the bone and returns this, so calls chain into a
         * constant.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Replaces any earlier offset of the bone, including one copied in by with.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Both sides at once; the left side mirrors yaw and roll. */
        Pose both(String bone, float x, float y, float z) {
            // Pitch is kept and only y and z change sign: both("arm", 20, 0, 60) gives right_arm
            // 20,0,60 and left_arm 20,0,-60.
            return r("right_" + bone, x, y, z).r("left_" + bone, x, -y, -z);
        }

        /** A copy of this pose with the other's bones laid over it. */
        Pose with(Pose other) {
            // The arrays are cloned so later edits to either source never reach the result, and
            // other's puts come last so its bones win. For LANDED, CROUCH's whole 0,4,0 becomes
            // 0,6,0 while its thigh, shin and foot stay.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
    }

    /**
     * Starting point for every chained pose below.
     */
    static Pose pose() {
        return new Pose();
    }

    /** A clip: its length in ticks and its keys as alternating (tick, pose) arguments. */
    static final class Clip {
        /**
         * Clip length in ticks, kept as a float because the action constants may be fractional.
         */
        final float ticks;
        final boolean loop;
        final List<Float> times = new ArrayList<>();
        final List<Pose> poses = new ArrayList<>();

        /**
         * Frames are read in pairs, an even index holding any Number tick and the next a Pose. An
         * odd count throws ArrayIndexOutOfBoundsException and a swapped pair throws
         * ClassCastException. Keys are kept in the order given, without sorting, and poses are
         * stored by reference rather than copied.
         */
        Clip(float ticks, boolean loop, Object... frames) {
            this.ticks = ticks;
            this.loop = loop;
            for (int i = 0; i < frames.length; i += 2) {
                times.add(((Number) frames[i]).floatValue());
                poses.add((Pose) frames[i + 1]);
            }
        }
    }

    // ---- postures ------------------------------------------------------

    static final Pose STAND = pose();
    /**
     * A slight chest and head sway with the whole body lifted 0.4 pixels, used as the idle loop's
     * midpoint.
     */
    static final Pose BREATHE = pose().r("chest", -3, 0, 0).r("head", 3, 0, 0).p("whole", 0, -0.4f, 0);
    /** Fallen apart into a heap of stone: everything sunk and slumped. */
    static final Pose PILE = pose().p("whole", 0, 14, 0).r("body", 50, 0, 0).r("chest", 30, 0, 0).r("head", -30, 0, 0)
            .both("arm", 20, 0, 60).both("forearm", -40, 0, 0).both("thigh", -90, 0, 20).both("shin", 100, 0, 0);
    static final Pose CROUCH = pose().p("whole", 0, 4, 0).r("body", 16, 0, 0).r("head", -12, 0, 0)
            .both("thigh", -50, 0, 0).both("shin", 70, 0, 0).both("foot", -20, 0, 0);
    static final Pose AIR = pose().p("whole", 0, -2, 0).r("body", -8, 0, 0).both("arm", -30, 0, 30)
            .both("thigh", -40, 0, 0).both("shin", 50, 0, 0);
    /**
     * The crouch sunk two pixels lower with the body bent from 16 to 28 degrees, and both arms
     * swung back.
     */
    static final Pose LANDED = CROUCH.with(pose().p("whole", 0, 6, 0).both("arm", -60, 0, 10).r("body", 28, 0, 0));
    static final Pose PUNCH_R_WIND = pose().r("body", 0, 20, 0).r("chest", -4, 16, 0).r("head", 0, -20, 0)
            .r("right_arm", 20, 0, 30).r("right_forearm", -70, 0, 0);
    static final Pose PUNCH_R = pose().p("whole", 0, 1, -2).r("body", 14, -18, 0).r("chest", 6, -14, 0).r("head", -10, 20, 0)
            .r("right_arm", -80, 10, 0).r("right_forearm", -10, 0, 0).r("right_thigh", -30, 0, 0).r("right_shin", 20, 0, 0);
    static final Pose HIGH = pose().r("body", -12, 0, 0).r("chest", -10, 0, 0).r("head", 12, 0, 0)
            .both("arm", -170, 0, 10).both("forearm", -20, 0, 0);
    static final Pose SLAM = pose().p("whole", 0, 5, -2).r("body", 34, 0, 0).r("chest", 16, 0, 0).r("head", -24, 0, 0)
            .both("arm", -60, 0, 0).both("forearm", 0, 0, 0).both("thigh", -40, 0, 0).both("shin", 50, 0, 0);
    /**
     * Crouch legs held, with only the right arm drawn back ready for LUNGING.
     */
    static final Pose LUNGE_SET = CROUCH.with(pose().r("right_arm", 30, 0, 20).r("right_forearm", -60, 0, 0));
    static final Pose LUNGING = pose().p("whole", 0, 2, -6).r("body", 30, 0, 0).r("chest", 10, 0, 0).r("head", -26, 0, 0)
            .r("right_arm", -90, 0, 0).r("left_arm", 30, 0, -20).r("right_thigh", -60, 0, 0).r("left_thigh", 30, 0, 0);
    static final Pose KNEEL_PALMS = pose().p("whole", 0, 7, 0).r("body", 40, 0, 0).r("chest", 14, 0, 0).r("head", -36, 0, 0)
            .both("arm", -40, 0, 10).both("forearm", -20, 0, 0).both("thigh", -80, 0, 0).both("shin", 90, 0, 0);
    static final Pose ROAR = pose().r("body", -16, 0, 0).r("chest", -14, 0, 0).r("head", 26, 0, 0).r("jaw", 30, 0, 0)
            .both("arm", -20, 0, 50).both("forearm", -40, 0, 0);
    static final Pose REAR = pose().p("whole", 0, -3, 3).r("body", -26, 0, 0).r("chest", -10, 0, 0).r("head", 16, 0, 0)
            .both("arm", -40, 0, 40).both("thigh", -40, 0, 0).both("shin", 40, 0, 0);
    static final Pose SIT_DOWN = pose().p("whole", 0, 12, 4).r("body", -20, 0, 0).r("head", 10, 0, 0)
            .both("arm", -30, 0, 40).both("thigh", -90, 0, 10).both("shin", 10, 0, 0);

    // ---- clips ---------------------------------------------------------

    static final Clip WALK_CLIP = new Clip(28, true,
            0, pose().r("right_thigh", -22, 0, 0).r("left_thigh", 18, 0, 0).r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0),
            7, pose().p("whole", 0, -1, 0).r("left_shin", 30, 0, 0),
            14, pose().r("right_thigh", 18, 0, 0).r("left_thigh", -22, 0, 0).r("right_arm", -16, 0, 0).r("left_arm", 16, 0, 0),
            21, pose().p("whole", 0, -1, 0).r("right_shin", 30, 0, 0),
            28, pose().r("right_thigh", -22, 0, 0).r("left_thigh", 18, 0, 0).r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0));

    /**
     * A new Clip is built on every call, and COMBO_LEFT also builds new mirrored poses each time.
     * An action without a case returns null, so callers must check for it.
     */
    static Clip clip(int action) {
        return switch (action) {
            // A 60-tick loop that reaches the breathing peak at tick 30 and returns to STAND at
            // tick 60.
            case IDLE -> new Clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);
            // The model stays a heap until GATHER_FROM, then pulls together. It reaches
            // KNEEL_PALMS at GATHER_SNAP, stands, roars from tick 62 to 70, and settles to STAND
            // at the end.
            case ASSEMBLE -> new Clip(ASSEMBLE_TICKS, false,
                    0, PILE, GATHER_FROM, PILE, GATHER_SNAP, KNEEL_PALMS, ASSEMBLE_STAND, STAND,
                    62, ROAR, 70, ROAR, ASSEMBLE_TICKS, STAND);
            case COMBO -> new Clip(COMBO_TICKS, false,
                    0, STAND, COMBO_STEP_UNTIL, PUNCH_R_WIND, COMBO_SLAM_AT, PUNCH_R, COMBO_TICKS, PUNCH_R);
            // The same timing as COMBO, with every right-side key swapped to the left through
            // mirror.
            case COMBO_LEFT -> new Clip(COMBO_TICKS, false,
                    0, STAND, COMBO_STEP_UNTIL, mirror(PUNCH_R_WIND), COMBO_SLAM_AT, mirror(PUNCH_R), COMBO_TICKS, mirror(PUNCH_R));
            case COMBO_FINAL -> new Clip(COMBO_FINAL_TICKS, false,
                    0, STAND, FINAL_HIGH, HIGH, FINAL_HIT, SLAM, FINAL_FREE, SLAM, COMBO_FINAL_TICKS, STAND);
            case SMASH_RAISE -> new Clip(SMASH_RAISE_TICKS, false, 0, STAND, SMASH_AIM_UNTIL, HIGH, SMASH_RAISE_TICKS, HIGH);
            // SLAM is held from SMASH_HIT to tick 28, so the body rests on the impact before
            // rising to STAND by SMASH_TICKS.
            case SMASH -> new Clip(SMASH_TICKS, false, 0, HIGH, SMASH_HIT, SLAM, 28, SLAM, SMASH_TICKS, STAND);
            case JUMP_CROUCH -> new Clip(JUMP_CROUCH_TICKS, false, 0, STAND, JUMP_CROUCH_TICKS, CROUCH);
            case JUMP_AIR -> new Clip(JUMP_AIR_TICKS, false, 0, AIR, JUMP_AIR_TICKS, AIR);
            case JUMP_LAND -> new Clip(JUMP_LAND_TICKS, false, 0, LANDED, 16, LANDED, JUMP_LAND_TICKS, STAND);
            case LUNGE -> new Clip(LUNGE_TICKS, false,
                    0, STAND, LUNGE_FROM, LUNGE_SET, LUNGE_HIT, LUNGING, LUNGE_TO, LUNGING, LUNGE_TICKS, STAND);
            case SUMMON_DOWN -> new Clip(SUMMON_DOWN_TICKS, false, 0, STAND, SUMMON_DOWN_TICKS, KNEEL_PALMS);
            // Kneeling is held until six ticks before STONE_MEN_AT, so the rise into ROAR takes
            // exactly six ticks and peaks at that tick.
            case SUMMON -> new Clip(SUMMON_TICKS, false,
                    0, KNEEL_PALMS, STONE_MEN_AT - 6, KNEEL_PALMS, STONE_MEN_AT, ROAR, 32, ROAR, SUMMON_TICKS, STAND);
            case BUTT_REAR -> new Clip(BUTT_REAR_TICKS, false, 0, STAND, BUTT_REAR_TICKS, REAR);
            case BUTT_DROP -> new Clip(BUTT_DROP_TICKS, false, 0, REAR, BUTT_HIT, SIT_DOWN, BUTT_DROP_TICKS, SIT_DOWN);
            case BUTT_LAND -> new Clip(BUTT_LAND_TICKS, false, 0, SIT_DOWN, HOP_FROM, CROUCH, BUTT_LAND_TICKS, STAND);
            default -> null;
        };
    }

    /** Left and right swapped: yaw and roll negated, x offsets negated. */
    private static Pose mirror(Pose pose) {
        Pose out = new Pose();
        // Bone names swap side and yaw and roll change sign: right_arm 20,0,30 becomes left_arm
        // 20,0,-30.
        pose.rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
        // Only x offsets flip, so PUNCH_R's whole offset 0,1,-2 keeps its height and forward push.
        pose.pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
        return out;
    }

    private static String swap(String bone) {
        // The prefix lengths 6 and 5 cut off "right_" and "left_". Unsided bones such as chest or
        // whole pass through unchanged and keep their own values.
        if (bone.startsWith("right_")) return "left_" + bone.substring(6);
        if (bone.startsWith("left_")) return "right_" + bone.substring(5);
        return bone;
    }

    private FlintVanguardPoses() {}
}
