/*
 * Describes the Flint Chief's motion as poses and clips. A pose is a set of per-bone rotation and
 * offset triples added on top of the rest pose. A clip is a timeline of poses at tick keys, taken
 * from alternating tick and pose arguments. Poses are built by chaining r, p and both, and are
 * combined with with or flipped with mirror, both of which return new poses, so the shared static
 * postures stay unchanged. clip picks an action's right-handed clip from a switch over the
 * FlintChiefActions constants, which builds a fresh Clip on every call, and mirrors every pose
 * when the left hand is asked for. WALK_CLIP is kept apart from that switch, and its keys at ticks
 * 0 and 30 are equal, so the loop closes without a jump.
 */
package com.elneren.wukong.client.boss.flintchief;

import static com.elneren.wukong.boss.flintchief.FlintChiefActions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Flint Chief's body poses and clips, in the degrees and pixels of {@link FlintChiefShapes}.
 * The arms are placed by the model's reach after the clip, so the clips move the body, head,
 * shoulders and legs. One-handed moves are authored for the right hand; {@link #clip} mirrors
 * them for the left.
 */
final class FlintChiefPoses {

    /** Read-only zero triple for bones a pose leaves out. */
    static final float[] ZERO = {0, 0, 0};

    /** Bone rotations (degrees) and offsets (pixels), added on top of the model's rest pose. */
    static final class Pose {
        /**
         * Keys are bone names and values are {x, y, z} degrees. A later r on the same bone
         * replaces the earlier triple, and iteration keeps insertion order.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Each call stores a new array and returns this pose for chaining.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Offsets are in pixels; the postures below use the "whole" bone to move the entire body.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Both sides at once; the left side mirrors yaw and roll. */
        Pose both(String bone, float x, float y, float z) {
            // For example, both("thigh", -80, 0, 10) stores right_thigh (-80, 0, 10) and
            // left_thigh (-80, 0, -10).
            return r("right_" + bone, x, y, z).r("left_" + bone, x, -y, -z);
        }

        /** Left and right swapped: yaw and roll negated, x offsets negated. */
        Pose mirror() {
            Pose out = new Pose();
            // Pitch stays and yaw and roll flip. RAISED's body rotation (-14, 12, 0) becomes (-14,
            // -12, 0), and because the name has no side prefix, the bone is still "body".
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Only the x offset flips. A pose made with both comes out unchanged, because each
            // side's mirror equals the other side's original.
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }

        private static String swap(String bone) {
            // substring(6) drops "right_" and substring(5) drops "left_"; other names pass through
            // unchanged.
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }

        /** A copy of this pose with the other's bones laid over it. */
        Pose with(Pose other) {
            // Per bone, the other pose's triple replaces this one's; the two are not added
            // together. Every array is cloned, so the result shares no arrays with either source.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
    }

    /**
     * A fresh empty pose, which adds nothing on top of the rest pose.
     */
    static Pose pose() {
        return new Pose();
    }

    /** A clip: its length in ticks and its keys as alternating (tick, pose) arguments. */
    static final class Clip {
        /**
         * The clip's length in ticks; the last key is not required to land on it.
         */
        final float ticks;
        final boolean loop;
        /**
         * times and poses are parallel lists, and keys keep the order they were given in, with no
         * sorting.
         */
        final List<Float> times = new ArrayList<>();
        final List<Pose> poses = new ArrayList<>();

        /**
         * frames must alternate a Number and a Pose. An odd count fails at frames[i + 1], and a
         * wrong type fails its cast.
         */
        Clip(float ticks, boolean loop, Object... frames) {
            this.ticks = ticks;
            this.loop = loop;
            for (int i = 0; i < frames.length; i += 2) {
                // Casting to Number accepts the int tick constants and the Float values that clip
                // passes back in.
                times.add(((Number) frames[i]).floatValue());
                poses.add((Pose) frames[i + 1]);
            }
        }
    }

    // ---- postures ------------------------------------------------------

    static final Pose STAND = pose();
    /** Dormant: folded down into a heap. */
    static final Pose FOLD = pose().p("whole", 0, 6, 0).r("body", 36, 0, 0).r("head", -20, 0, 0)
            .both("shoulder", 20, 0, -10).both("thigh", -80, 0, 10).both("shin", 100, 0, 0);
    /**
     * A small lift and backward lean that IDLE swings to and back from.
     */
    static final Pose BREATHE = pose().r("body", -3, 0, 0).p("whole", 0, -0.5f, 0).r("head", 2, 0, 0);
    static final Pose CROUCH = pose().p("whole", 0, 4, 0).r("body", 18, 0, 0).r("head", -10, 0, 0)
            .both("thigh", -50, 0, 0).both("shin", 70, 0, 0);
    static final Pose AIR = pose().p("whole", 0, -2, 0).r("body", -10, 0, 0)
            .both("thigh", -30, 0, 10).both("shin", 40, 0, 0);
    /**
     * CROUCH with its whole offset (0, 4, 0) replaced by (0, 6, 0) and its body pitch 18 by 26;
     * the thighs, shins and head stay from CROUCH.
     */
    static final Pose LANDED = CROUCH.with(pose().p("whole", 0, 6, 0).r("body", 26, 0, 0));
    /** Right hand high: the body leans back and turns into the blow. */
    static final Pose RAISED = pose().r("body", -14, 12, 0).r("head", 8, -10, 0).r("right_shoulder", -20, 0, 10);
    /**
     * Only the right shoulder is set, so mirroring moves the blow to the left side.
     */
    static final Pose SLAMMED = pose().p("whole", 0, 3, -2).r("body", 24, -10, 0).r("head", -16, 8, 0)
            .r("right_shoulder", 20, 0, 0).both("thigh", -30, 0, 0).both("shin", 40, 0, 0);
    /**
     * The two-handed form of RAISED: both shoulders and no body yaw, so mirroring leaves it
     * unchanged.
     */
    static final Pose D_RAISED = pose().r("body", -18, 0, 0).r("head", 10, 0, 0).both("shoulder", -24, 0, 10);
    static final Pose D_SLAMMED = pose().p("whole", 0, 4, -2).r("body", 30, 0, 0).r("head", -20, 0, 0)
            .both("shoulder", 24, 0, 0).both("thigh", -34, 0, 0).both("shin", 46, 0, 0);
    /**
     * WOUND and SWEPT turn the body in opposite directions (yaw 34, then -38), so a clip that
     * moves between them swings the body across.
     */
    static final Pose WOUND = pose().r("body", 4, 34, 0).r("head", 0, -30, 0).r("right_shoulder", 0, 20, 0);
    static final Pose SWEPT = pose().p("whole", 0, 1, -1).r("body", 10, -38, 0).r("head", 0, 32, 0)
            .r("right_shoulder", 0, -20, 0);
    /**
     * The "whole" offset moves the body back 2 pixels along z while it leans.
     */
    static final Pose FLINCH = pose().r("body", -16, 0, 8).r("head", 18, 0, 0).p("whole", 0, 0, 2);
    /**
     * CROUCH with the body pitch raised to 34 and the head pitch set to -26.
     */
    static final Pose RAM_SET = CROUCH.with(pose().r("body", 34, 0, 0).r("head", -26, 0, 0));
    static final Pose RAMMING = pose().p("whole", 0, 5, -6).r("body", 48, 0, 0).r("head", -40, 0, 0)
            .both("thigh", 20, 0, 0);
    static final Pose REARED = pose().p("whole", 0, -2, 3).r("body", -30, 0, 0).r("head", 20, 0, 0)
            .both("thigh", -20, 0, 0).both("shin", 20, 0, 0);
    /**
     * Among the postures here, only BURST opens the jaw.
     */
    static final Pose BURST = pose().r("body", -20, 0, 0).r("head", 24, 0, 0).r("jaw", 30, 0, 0)
            .both("shoulder", -10, 0, 30);

    // ---- clips ---------------------------------------------------------

    static final Clip WALK_CLIP = new Clip(30, true,
            0, pose().r("right_thigh", -24, 0, 0).r("left_thigh", 18, 0, 0).r("body", 8, 4, 0),
            8, pose().p("whole", 0, -1, 0).r("left_shin", 30, 0, 0),
            15, pose().r("right_thigh", 18, 0, 0).r("left_thigh", -24, 0, 0).r("body", 8, -4, 0),
            23, pose().p("whole", 0, -1, 0).r("right_shin", 30, 0, 0),
            30, pose().r("right_thigh", -24, 0, 0).r("left_thigh", 18, 0, 0).r("body", 8, 4, 0));

    /** The clip of an action for the given hand (0 right, 1 left), or null when it has none. */
    static Clip clip(int action, int side) {
        // Any side other than 1 gets the right-handed clip, and a null result is returned
        // unchanged.
        Clip clip = right(action);
        if (clip == null || side != 1) return clip;
        // The same keys with every pose mirrored.
        Object[] frames = new Object[clip.poses.size() * 2];
        for (int i = 0; i < clip.poses.size(); i++) {
            // The Float times are reused as they are, so the mirrored clip keeps the same keys.
            frames[i * 2] = clip.times.get(i);
            frames[i * 2 + 1] = clip.poses.get(i).mirror();
        }
        // Length and looping are copied unchanged; only the poses differ.
        return new Clip(clip.ticks, clip.loop, frames);
    }

    private static Clip right(int action) {
        return switch (action) {
            // A 60-tick loop that starts and ends on STAND, so it repeats without a jump.
            case IDLE -> new Clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);
            // Two keys with the same pose hold it between them: FOLD holds from 0 to RISE_LEGS and
            // BURST from RISE_SHOW to tick 74.
            case RISE -> new Clip(RISE_TICKS, false,
                    0, FOLD, RISE_LEGS, FOLD, RISE_GATHER, CROUCH, RISE_SNAP, CROUCH, RISE_STAND, STAND,
                    RISE_SHOW, BURST, 74, BURST, RISE_TICKS, STAND);
            // The arm reaches RAISED by tick 16 and holds it until the end.
            case SMASH_RAISE -> new Clip(SMASH_RAISE_TICKS, false, 0, STAND, 16, RAISED, SMASH_RAISE_TICKS, RAISED);
            case SMASH_HIT -> new Clip(SMASH_HIT_TICKS, false,
                    0, RAISED, SMASH_HIT_AT, SLAMMED, SMASH_DOWN_UNTIL, SLAMMED, SMASH_HIT_TICKS, STAND);
            case DOUBLE_RAISE -> new Clip(DOUBLE_RAISE_TICKS, false, 0, STAND, 20, D_RAISED, DOUBLE_RAISE_TICKS, D_RAISED);
            case DOUBLE_HIT -> new Clip(DOUBLE_HIT_TICKS, false,
                    0, D_RAISED, DOUBLE_HIT_AT, D_SLAMMED, DOUBLE_DOWN_UNTIL, D_SLAMMED, DOUBLE_HIT_TICKS, STAND);
            case SWIPE_WIND -> new Clip(SWIPE_WIND_TICKS, false, 0, STAND, 14, WOUND, SWIPE_WIND_TICKS, WOUND);
            case SWIPE -> new Clip(SWIPE_TICKS, false,
                    0, WOUND, SWIPE_FROM, WOUND, SWIPE_TO, SWEPT, SWIPE_TICKS, SWEPT);
            case SWIPE_BACK -> new Clip(SWIPE_BACK_TICKS, false,
                    0, SWEPT, BACK_FROM, SWEPT, BACK_TO, WOUND, SWIPE_BACK_TICKS, STAND);
            case HAND_BREAK -> new Clip(HAND_BREAK_TICKS, false, 0, STAND, 4, FLINCH, 16, FLINCH, HAND_BREAK_TICKS, STAND);
            // WOUND is keyed five ticks before FLING_AT, so the swing to SWEPT takes those five
            // ticks.
            case ARM_FLING -> new Clip(ARM_FLING_TICKS, false,
                    0, STAND, FLING_AT - 5, WOUND, FLING_AT, SWEPT, ARM_FLING_TICKS, STAND);
            case LEAP_CROUCH -> new Clip(LEAP_CROUCH_TICKS, false, 0, STAND, LEAP_CROUCH_TICKS, CROUCH);
            case LEAP_AIR -> new Clip(LEAP_AIR_TICKS, false, 0, AIR, LEAP_AIR_TICKS, AIR);
            case LEAP_LAND -> new Clip(LEAP_LAND_TICKS, false, 0, LANDED, 14, LANDED, LEAP_LAND_TICKS, STAND);
            case RAM_WIND -> new Clip(RAM_WIND_TICKS, false, 0, STAND, RAM_WIND_TICKS, RAM_SET);
            case RAM_SLIDE -> new Clip(RAM_SLIDE_TICKS, false, 0, RAMMING, RAM_SLIDE_TICKS, RAMMING);
            case RAM_RISE -> new Clip(RAM_RISE_TICKS, false,
                    0, RAMMING, RAM_SLAP_AT, RAMMING, RAM_TURN_TO, CROUCH, RAM_RISE_TICKS, STAND);
            // The crouch is keyed four ticks before COUNTER_BURST_AT, and BURST then holds until
            // tick 20.
            case FIRE_COUNTER -> new Clip(FIRE_COUNTER_TICKS, false,
                    0, STAND, COUNTER_BURST_AT - 4, CROUCH, COUNTER_BURST_AT, BURST, 20, BURST, FIRE_COUNTER_TICKS, STAND);
            case BACK_CROUCH -> new Clip(BACK_CROUCH_TICKS, false, 0, STAND, BACK_CROUCH_TICKS, CROUCH);
            // The first key replaces AIR's body pitch of -10 with -18.
            case BACK_AIR -> new Clip(BACK_AIR_TICKS, false, 0, AIR.with(pose().r("body", -18, 0, 0)), BACK_AIR_TICKS, AIR);
            case BACK_LAND -> new Clip(BACK_LAND_TICKS, false, 0, LANDED, BACK_LAND_TICKS, STAND);
            case CHARGE_PROP -> new Clip(CHARGE_PROP_TICKS, false, 0, STAND, CHARGE_PROP_TICKS, REARED);
            case CHARGE_LURCH -> new Clip(CHARGE_LURCH_TICKS, false, 0, REARED, CHARGE_LURCH_TICKS, RAMMING);
            case CHARGE_SLAM -> new Clip(CHARGE_SLAM_TICKS, false,
                    0, RAMMING, CHARGE_REARED, REARED, CHARGE_DROP_AT, SLAMMED, 26, SLAMMED, CHARGE_SLAM_TICKS, STAND);
            // An action with no clip of its own gets null here, and clip passes that null on.
            default -> null;
        };
    }

    private FlintChiefPoses() {}
}
