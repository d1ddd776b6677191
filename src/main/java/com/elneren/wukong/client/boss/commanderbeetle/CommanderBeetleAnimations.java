/*
 * Builds every Commander Beetle and student animation once, when the class initializes, from small
 * poses. A Pose maps bone names to rotation and offset triples, with() layers one pose over a copy
 * of another, and mirror() swaps sides. clip() turns a tick length plus alternating tick/pose keys
 * into an AnimationDefinition. The static blocks fill one array indexed by the boss's action ids
 * and one indexed by the student's, timed by constants imported from the two entity classes, and
 * clip(int) and studentClip read them. Poses must be declared above the clips that use them, since
 * static fields initialize in text order and an unset pose is still null.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import static com.elneren.wukong.boss.commanderbeetle.CommanderBeetleEntity.*;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleStudentEntity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * The Commander Beetle's clips by action id, and his students' clips by action and form, in the
 * bone names of {@link CommanderBeetleShapes}. Poses are degrees and pixels added to the rest pose.
 */
public final class CommanderBeetleAnimations {

    // ---- pose DSL -----------------------------------------------------------

    static final class Pose {
        /**
         * Rotations per bone in degrees, kept in insertion order, which decides the order clip()
         * creates channels in. Calling r() again for the same bone replaces its triple rather than
         * adding to it.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Offsets per bone in pixels, filled by p(); as with rot, a later call for a bone
         * overwrites the earlier triple.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Stores a fresh array owned by this pose and returns this pose, so calls can be chained.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Both sides; the left mirrors yaw and roll. */
        Pose both(String bone, float x, float y, float z) {
            // The left copy negates y and z: both("arm", -40, 20, 10) stores right_arm as (-40,
            // 20, 10) and left_arm as (-40, -20, -10).
            return r("right_" + bone, x, y, z).r("left_" + bone, x, -y, -z);
        }

        /**
         * Returns a new pose holding cloned triples from both poses, leaving this and other
         * untouched. A bone present in both takes other's whole triple, not a sum: R_CUT =
         * READY.with(...) keeps READY's arms, but its right_thigh becomes (-40, 0, 0), dropping
         * READY's roll of 6.
         */
        Pose with(Pose other) {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** Left and right swapped. */
        Pose mirror() {
            // Moves every bone to the other side through swap(); rotations keep x and negate y and
            // z, while offsets negate x only. Unsided bones keep their name but are still flipped,
            // so R_WIND's belly (8, 30, 0) becomes (8, -30, 0) in L_WIND.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }

        private static String swap(String bone) {
            // Strips the six-character "right_" prefix, or the five-character "left_" one below,
            // and puts the other prefix in its place; a name with neither prefix comes back
            // unchanged.
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /**
     * Shared rest triple for any bone a key leaves out; it is only read, never written.
     */
    private static final float[] ZERO = {0, 0, 0};

    /** Builds a clip from a tick length, a loop flag and alternating (tick, pose) keys. */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // The clip length and key times are kept in seconds, ticks divided by 20, so a 24-tick
        // clip lasts 1.2 seconds. m_232274_ is called only for looping clips.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20.0F);
        if (loop) builder.m_232274_();
        // Keys come in pairs, so an odd trailing argument is ignored; a non-Number tick or a
        // non-Pose pose throws ClassCastException below.
        int n = frames.length / 2;
        float[] times = new float[n];
        Pose[] poses = new Pose[n];
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            // A key at or before the previous one is pushed 0.005 s past it. Because the previous
            // time may itself have been pushed, three keys at tick 20 become 1.0, 1.005 and 1.01
            // s. Keys only 0.05 ticks apart, as in the spin clips, are 0.0025 s apart and pass
            // unchanged.
            float t = ((Number) frames[i * 2]).floatValue() / 20.0F;
            // Key times must strictly increase.
            times[i] = i > 0 && t <= times[i - 1] ? times[i - 1] + 0.005F : t;
            poses[i] = (Pose) frames[i * 2 + 1];
            // Collecting every bone named in any key gives exactly one channel per bone for the
            // whole clip.
            rotBones.addAll(poses[i].rot.keySet());
            posBones.addAll(poses[i].pos.keySet());
        }
        // Each rotation channel gets a key at every clip time, and a key that omits the bone uses
        // ZERO, so the bone returns to rest there. In WALK, right_thigh is -26 at tick 0, 0 at
        // tick 6 and 20 at tick 12.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation channels use target f_232251_ and the offset channels below use f_232250_;
            // every key in both uses interpolation f_232230_.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Offset channels are built the same way from pos, again with ZERO for keys that omit a
        // bone.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    // ---- the Commander's poses ------------------------------------------------

    static final Pose STAND = pose();
    /**
     * Tilts the chest and head opposite ways and offsets whole by -0.3 on y; the idle clip eases
     * from STAND to this pose and back.
     */
    static final Pose BREATHE = pose().r("chest", -3, 0, 0).r("head", 3, 0, 0).p("whole", 0, -0.3f, 0);
    /** Ready: knees bent, both blades held forward. */
    static final Pose READY = pose().p("whole", 0, 1.5f, 0).r("belly", 8, 0, 0).r("head", -8, 0, 0)
            .both("arm", -40, 20, 10).both("forearm", -20, 0, 0).both("thigh", -24, 0, 6).both("shin", 30, 0, 0);
    /**
     * Right wind-up: READY with the torso yawed and the right arm raised; every other READY bone
     * stays as it is.
     */
    static final Pose R_WIND = READY.with(pose().r("belly", 8, 30, 0).r("chest", 0, 20, 0).r("head", -8, -30, 0)
            .r("right_arm", -110, 40, 40).r("right_forearm", -40, 0, 0));
    static final Pose R_CUT = READY.with(pose().p("whole", 0, 2, -2).r("belly", 14, -30, 0).r("chest", 4, -20, 0)
            .r("head", -10, 30, 0).r("right_arm", -60, -50, -10).r("right_forearm", -10, 0, 0)
            .r("right_thigh", -40, 0, 0).r("right_shin", 30, 0, 0));
    /**
     * The left wind-up and cut are the right ones mirrored, so changing R_WIND or R_CUT changes
     * both sides.
     */
    static final Pose L_WIND = R_WIND.mirror();
    static final Pose L_CUT = R_CUT.mirror();
    static final Pose OVERHEAD = READY.with(pose().r("belly", -10, 0, 0).r("chest", -8, 0, 0).r("head", 10, 0, 0)
            .both("arm", -170, 0, 10).both("forearm", -30, 0, 0));
    static final Pose SMASHED = pose().p("whole", 0, 4, -2).r("belly", 30, 0, 0).r("chest", 10, 0, 0).r("head", -20, 0, 0)
            .both("arm", -70, 0, 0).both("forearm", 0, 0, 0).both("thigh", -40, 0, 0).both("shin", 50, 0, 0);
    /**
     * Arms spread wide over READY; this is the base pose for the spinning keys.
     */
    static final Pose SPREAD = READY.with(pose().both("arm", -80, 0, 70).both("forearm", 0, 0, 0));
    static final Pose CROUCH = pose().p("whole", 0, 4, 0).r("belly", 20, 0, 0).r("head", -14, 0, 0)
            .both("arm", -30, 0, 20).both("thigh", -50, 0, 0).both("shin", 70, 0, 0).both("foot", -20, 0, 0);
    static final Pose AIR = pose().p("whole", 0, -3, 0).r("belly", -6, 0, 0).both("arm", -150, 0, 20)
            .both("thigh", -40, 0, 0).both("shin", 60, 0, 0);
    static final Pose GUARDING = READY.with(pose().both("arm", -90, 30, 30).both("forearm", -60, 0, 0)
            .r("head", -14, 0, 0));
    static final Pose RUNNING = pose().p("whole", 0, 1, -1).r("belly", 24, 0, 0).r("head", -20, 0, 0)
            .both("arm", 40, 0, 20).both("forearm", -20, 0, 0);
    static final Pose LUNGE = pose().p("whole", 0, 3, -5).r("belly", 28, 0, 0).r("chest", 8, 0, 0).r("head", -24, 0, 0)
            .both("arm", -90, 10, 0).both("forearm", 0, 0, 0).r("right_thigh", -70, 0, 0).r("right_shin", 40, 0, 0)
            .r("left_thigh", 30, 0, 0).r("left_shin", 30, 0, 0);
    static final Pose BRISTLE = pose().p("whole", 0, 2, 0).r("belly", 26, 0, 0).r("chest", 18, 0, 0).r("shell", -20, 0, 0)
            .r("head", -30, 0, 0).both("arm", -20, 0, 50).both("thigh", -30, 0, 0).both("shin", 40, 0, 0);
    static final Pose DOWN = pose().p("whole", 0, 9, 0).r("belly", 40, 0, 0).r("chest", 20, 0, 0).r("head", -30, 0, 0)
            .both("arm", -20, 0, 30).both("thigh", -90, 0, 10).both("shin", 110, 0, 0);
    static final Pose BUTT = pose().p("whole", 0, 1, -4).r("belly", 30, 0, 0).r("chest", 14, 0, 0).r("head", 20, 0, 0)
            .both("arm", 40, 0, 30);
    /**
     * CROUCH with the arms swung out, used as the base for the ground spin.
     */
    static final Pose LOW = CROUCH.with(pose().both("arm", -80, 0, 80).both("forearm", 0, 0, 0));
    static final Pose REEL = pose().p("whole", 0, 0, 3).r("belly", -16, 0, 6).r("chest", -10, 0, 0).r("head", -18, 0, 0)
            .both("arm", -20, 0, 50);

    /**
     * Copies a pose and sets whole's rotation to the pose's own pitch, the given yaw and zero
     * roll, overriding any whole yaw or roll the pose had. Keying spun(SPREAD, 0) and then
     * spun(SPREAD, -360) turns him once. The yaw-0 key 0.05 ticks later snaps back without a
     * visible jump, because -360 and 0 face the same way.
     */
    private static Pose spun(Pose pose, float degrees) {
        return pose.with(pose().r("whole", pose.rot.getOrDefault("whole", ZERO)[0], degrees, 0));
    }

    /**
     * Looping walk: the thighs and arms swing opposite ways at ticks 0 and 12, and the half-way
     * keys dip whole and bend one shin. The tick 24 key repeats tick 0 so the loop joins.
     */
    public static final AnimationDefinition WALK = clip(24, true,
            0, pose().r("right_thigh", -26, 0, 0).r("left_thigh", 20, 0, 0).r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0),
            6, pose().p("whole", 0, -0.6f, 0).r("left_shin", 30, 0, 0),
            12, pose().r("right_thigh", 20, 0, 0).r("left_thigh", -26, 0, 0).r("right_arm", -14, 0, 0).r("left_arm", 14, 0, 0),
            18, pose().p("whole", 0, -0.6f, 0).r("right_shin", 30, 0, 0),
            24, pose().r("right_thigh", -26, 0, 0).r("left_thigh", 20, 0, 0).r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0));

    /**
     * Indexed by the action ids imported from CommanderBeetleEntity; any id not given a clip below
     * stays null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[ACTION_COUNT];

    static {
        // Key ticks come from the entity's timing constants, so moving a hit tick there moves the
        // matching pose here; any key that lands on or before an earlier key is nudged by clip().
        CLIPS[IDLE] = clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);
        // Drilling the students: a call, then a right and a left cut to copy.
        CLIPS[DRILL] = clip(DRILL_TICKS, false,
                0, STAND, DRILL_CALL - 10, pose().r("right_arm", -150, 0, 20).r("head", 10, 0, 0),
                DRILL_CALL, pose().r("right_arm", -90, -30, 0).r("head", -6, 0, 0), 60, STAND,
                80, R_WIND, 88, R_CUT, 100, READY, 120, L_WIND, 128, L_CUT, 140, READY, DRILL_TICKS, STAND);
        CLIPS[ENGAGE] = clip(ENGAGE_TICKS, false, 0, STAND, 10, SPREAD, ENGAGE_TICKS, READY);
        // Swing: winds up 4 ticks before SWING_AT, cuts on it, holds the cut until tick 22, then
        // returns to READY.
        CLIPS[SWING] = clip(SWING_TICKS, false,
                0, READY, SWING_AT - 4, R_WIND, SWING_AT, R_CUT, 22, R_CUT, SWING_TICKS, READY);
        // Two spins: each one reaches spun(SPREAD, 0) 4 ticks early, turns -360 degrees by SPIN_1
        // or SPIN_2, then snaps back to yaw 0 0.05 ticks later.
        CLIPS[DOUBLE_SPIN] = clip(SPIN_TICKS, false,
                0, READY, SPIN_1 - 4, spun(SPREAD, 0), SPIN_1, spun(SPREAD, -360), SPIN_1 + 0.05f, spun(SPREAD, 0),
                SPIN_2 - 4, spun(SPREAD, 0), SPIN_2, spun(SPREAD, -360), SPIN_2 + 0.05f, spun(SPREAD, 0), SPIN_TICKS, READY);
        // Three alternating cuts, a spin, and a hop through CROUCH into the air, ending in a slam
        // held as SMASHED until tick 56.
        CLIPS[COMBO] = clip(COMBO_TICKS, false,
                0, READY, COMBO_1 - 3, R_WIND, COMBO_1, R_CUT, COMBO_2 - 3, L_WIND, COMBO_2, L_CUT,
                COMBO_3 - 3, R_WIND, COMBO_3, R_CUT, COMBO_SPIN - 3, spun(SPREAD, 0), COMBO_SPIN, spun(SPREAD, -360),
                COMBO_SPIN + 0.05f, SPREAD, COMBO_HOP, CROUCH, COMBO_HOP + 5, AIR.with(OVERHEAD), COMBO_SLAM, SMASHED,
                56, SMASHED, COMBO_TICKS, READY);
        CLIPS[RUN_START] = clip(RUN_START_TICKS, false, 0, READY, RUN_START_TICKS, RUNNING);
        // Running loop: the same lean throughout, with the thighs swapping at tick 10; the last
        // key equals the first so the loop joins.
        CLIPS[RUN] = clip(RUN_TICKS, true,
                0, RUNNING.with(pose().r("right_thigh", -50, 0, 0).r("left_thigh", 30, 0, 0)),
                10, RUNNING.with(pose().r("right_thigh", 30, 0, 0).r("left_thigh", -50, 0, 0)),
                RUN_TICKS, RUNNING.with(pose().r("right_thigh", -50, 0, 0).r("left_thigh", 30, 0, 0)));
        CLIPS[RUN_LEAP] = clip(RUN_LEAP_TICKS, false,
                0, RUNNING, 3, AIR.with(OVERHEAD), RUN_LEAP_HIT, SMASHED, 12, SMASHED, RUN_LEAP_TICKS, READY);
        CLIPS[BLADE_SMASH] = clip(SMASH_TICKS, false,
                0, READY, SMASH_AT - 6, OVERHEAD, SMASH_AT, SMASHED, 28, SMASHED, SMASH_TICKS, READY);
        // The lunge is held from WHIRL_LUNGE to WHIRL_FREEZE; then spun(SPREAD, -720) makes two
        // full turns in the 8 ticks before WHIRL_BURST.
        CLIPS[WHIRL] = clip(WHIRL_TICKS, false,
                0, READY, WHIRL_LUNGE - 3, R_WIND, WHIRL_LUNGE, LUNGE, WHIRL_FREEZE, LUNGE, WHIRL_BURST - 8, spun(SPREAD, 0),
                WHIRL_BURST, spun(SPREAD, -720), WHIRL_BURST + 0.05f, SPREAD, 44, SPREAD, WHIRL_TICKS, READY);
        // Bristling: the shell opens further, to -30, at DARTS_FROM and stays there until tick 36.
        CLIPS[DARTS] = clip(DARTS_TICKS, false,
                0, READY, DARTS_FROM - 8, BRISTLE, DARTS_FROM, BRISTLE.with(pose().r("shell", -30, 0, 0)),
                36, BRISTLE.with(pose().r("shell", -30, 0, 0)), DARTS_TICKS, READY);
        CLIPS[GUARD_HOP] = clip(HOP_TICKS, false, 0, READY, 4, AIR.with(GUARDING), HOP_TICKS, GUARDING);
        // Guard loop: GUARDING with whole offset by 2 on y at tick 10, and back by tick 20.
        CLIPS[GUARD] = clip(20, true, 0, GUARDING, 10, GUARDING.with(pose().p("whole", 0, 2, 0)), 20, GUARDING);
        CLIPS[COUNTER] = clip(COUNTER_TICKS, false,
                0, GUARDING, COUNTER_AT - 2, L_WIND, COUNTER_AT, L_CUT, 14, L_CUT, COUNTER_TICKS, READY);
        CLIPS[BAIT_DROP] = clip(BAIT_TICKS, false,
                0, READY, BAIT_DOWN, DOWN, 38, DOWN, 44, CROUCH, BAIT_TICKS, READY);
        CLIPS[HEADBUTT] = clip(HEADBUTT_TICKS, false,
                0, READY, HEADBUTT_AT - 4, CROUCH.with(pose().r("head", 30, 0, 0)), HEADBUTT_AT, BUTT, 14, BUTT,
                HEADBUTT_TICKS, READY);
        // Two low spins; the second starts from the yaw-0 key just after GROUND_SPIN_1, so it
        // makes a full -360 turn again.
        CLIPS[GROUND_SPIN] = clip(GROUND_SPIN_TICKS, false,
                0, READY, GROUND_SPIN_1 - 3, spun(LOW, 0), GROUND_SPIN_1, spun(LOW, -360), GROUND_SPIN_1 + 0.05f, spun(LOW, 0),
                GROUND_SPIN_2, spun(LOW, -360), GROUND_SPIN_2 + 0.05f, LOW, GROUND_SPIN_TICKS, READY);
        CLIPS[COMBO_B] = clip(COMBO_B_TICKS, false,
                0, READY, COMBO_B_1 - 3, R_WIND, COMBO_B_1, R_CUT, COMBO_B_2 - 3, L_WIND, COMBO_B_2, L_CUT,
                COMBO_B_3 - 3, R_WIND, COMBO_B_3, R_CUT, COMBO_B_4 - 3, L_WIND, COMBO_B_4, L_CUT,
                COMBO_B_DRAW, GUARDING, COMBO_B_LUNGE - 5, CROUCH.with(GUARDING), COMBO_B_LUNGE, LUNGE, 54, LUNGE,
                COMBO_B_TICKS, READY);
        CLIPS[SPIN_SLAM] = clip(SPIN_SLAM_TICKS, false,
                0, READY, SPIN_SLAM_SPIN - 4, spun(SPREAD, 0), SPIN_SLAM_SPIN, spun(SPREAD, -360), SPIN_SLAM_SPIN + 0.05f,
                SPREAD, SPIN_SLAM_HOP, CROUCH, SPIN_SLAM_HOP + 5, AIR.with(OVERHEAD), SPIN_SLAM_AT, SMASHED, 36, SMASHED,
                SPIN_SLAM_TICKS, READY);
        // Reels out of GUARDING and holds REEL from tick 4 to tick 10 before recovering to READY.
        CLIPS[GUARD_BROKEN] = clip(GUARD_BROKEN_TICKS, false, 0, GUARDING, 4, REEL, 10, REEL, GUARD_BROKEN_TICKS, READY);
        CLIPS[STAGGER] = clip(STAGGER_TICKS, false, 0, READY, 3, REEL, STAGGER_TICKS, READY);
    }

    /** The clip of a Commander action, or null when it has none. */
    public static AnimationDefinition clip(int action) {
        // Returns null both for ids outside the array and for ids whose slot was never filled.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    // ---- the students ---------------------------------------------------------

    static final Pose S_STAND = pose();
    /**
     * Student ready stance: only the right arm holds the blade forward; the student poses below
     * layer over it.
     */
    static final Pose S_READY = pose().p("whole", 0, 1, 0).r("body", 6, 0, 0).r("right_arm", -50, 10, 0)
            .r("right_forearm", -30, 0, 0).r("left_arm", -20, 0, -20).both("leg", -10, 0, 4);
    static final Pose S_HIGH = S_READY.with(pose().r("right_arm", -160, 0, 10).r("right_forearm", -20, 0, 0));
    static final Pose S_CUT = S_READY.with(pose().p("whole", 0, 1, -1).r("body", 16, -10, 0).r("right_arm", -50, -20, 0)
            .r("right_forearm", 0, 0, 0).r("right_leg", -30, 0, 0));
    static final Pose S_SIDE = S_READY.with(pose().r("body", 6, 30, 0).r("right_arm", -90, 50, 30));
    static final Pose S_SWEEP = S_READY.with(pose().r("body", 10, -30, 0).r("right_arm", -90, -50, -10));
    static final Pose S_THRUST = S_READY.with(pose().p("whole", 0, 1.5f, -2).r("body", 20, 0, 0).r("right_arm", -90, 0, 0)
            .r("right_forearm", 0, 0, 0).r("right_leg", -40, 0, 0).r("left_leg", 20, 0, 0));
    static final Pose S_CROUCH = S_READY.with(pose().p("whole", 0, 3, 0).r("body", 20, 0, 0).both("leg", -40, 0, 0));
    static final Pose S_AIR = S_HIGH.with(pose().p("whole", 0, -2, 0).both("leg", -30, 0, 0));
    static final Pose S_BOW = pose().r("body", 40, 0, 0).r("head", 10, 0, 0).both("arm", -20, 0, 10);

    /**
     * Student walk loop of 16 ticks, with legs and arms swapping at tick 8 and the tick 16 key
     * matching tick 0.
     */
    public static final AnimationDefinition STUDENT_WALK = clip(16, true,
            0, pose().r("right_leg", -30, 0, 0).r("left_leg", 30, 0, 0).r("right_arm", 20, 0, 0).r("left_arm", -20, 0, 0),
            8, pose().r("right_leg", 30, 0, 0).r("left_leg", -30, 0, 0).r("right_arm", -20, 0, 0).r("left_arm", 20, 0, 0),
            16, pose().r("right_leg", -30, 0, 0).r("left_leg", 30, 0, 0).r("right_arm", 20, 0, 0).r("left_arm", -20, 0, 0));

    /** The four practice forms, each a loop the student repeats while practising. */
    private static final AnimationDefinition[] FORMS = {
            clip(30, true, 0, S_READY, 10, S_HIGH, 15, S_CUT, 30, S_READY),
            clip(30, true, 0, S_READY, 10, S_SIDE, 15, S_SWEEP, 30, S_READY),
            clip(30, true, 0, S_READY, 12, S_CROUCH, 16, S_THRUST, 30, S_READY),
            clip(30, true, 0, S_READY, 10, S_SWEEP, 15, S_SIDE, 30, S_READY),
    };

    /**
     * Indexed by CommanderBeetleStudentEntity's action ids; PRACTISE is served from FORMS by
     * studentClip, and unset slots stay null.
     */
    private static final AnimationDefinition[] STUDENT = new AnimationDefinition[CommanderBeetleStudentEntity.ACTION_COUNT];

    static {
        // Student clips are timed by the student entity's constants; CUTS, for example, winds to
        // S_HIGH 3 ticks before CUT_1 and to S_SIDE 3 ticks before CUT_2.
        STUDENT[CommanderBeetleStudentEntity.IDLE] = clip(40, true, 0, S_STAND,
                20, pose().r("body", -2, 0, 0).r("head", 3, 0, 0), 40, S_STAND);
        STUDENT[CommanderBeetleStudentEntity.CUTS] = clip(CommanderBeetleStudentEntity.CUTS_TICKS, false,
                0, S_READY, CommanderBeetleStudentEntity.CUT_1 - 3, S_HIGH, CommanderBeetleStudentEntity.CUT_1, S_CUT,
                CommanderBeetleStudentEntity.CUT_2 - 3, S_SIDE, CommanderBeetleStudentEntity.CUT_2, S_SWEEP,
                CommanderBeetleStudentEntity.CUTS_TICKS, S_READY);
        STUDENT[CommanderBeetleStudentEntity.THRUST] = clip(CommanderBeetleStudentEntity.THRUST_TICKS, false,
                0, S_READY, CommanderBeetleStudentEntity.THRUST_AT - 4, S_CROUCH, CommanderBeetleStudentEntity.THRUST_AT,
                S_THRUST, 16, S_THRUST, CommanderBeetleStudentEntity.THRUST_TICKS, S_READY);
        STUDENT[CommanderBeetleStudentEntity.LEAP] = clip(CommanderBeetleStudentEntity.LEAP_TICKS, false,
                0, S_READY, CommanderBeetleStudentEntity.LEAP_AIR - 3, S_CROUCH, CommanderBeetleStudentEntity.LEAP_AIR,
                S_AIR, CommanderBeetleStudentEntity.LEAP_LAND, S_CUT.with(pose().p("whole", 0, 3, -1)),
                CommanderBeetleStudentEntity.LEAP_TICKS, S_READY);
        // Leaving: the student bows by tick 6 and holds the bow to the end, with no return to
        // standing.
        STUDENT[CommanderBeetleStudentEntity.LEAVE] = clip(CommanderBeetleStudentEntity.LEAVE_TICKS, false,
                0, S_STAND, 6, S_BOW, CommanderBeetleStudentEntity.LEAVE_TICKS, S_BOW);
    }

    /** A student's clip: practice uses the clip of its form, every other action its own. */
    public static AnimationDefinition studentClip(int action, int form) {
        // Practice skips the action array. floorMod keeps any form in range, so form 5 picks
        // FORMS[1] and form -1 picks FORMS[3].
        if (action == CommanderBeetleStudentEntity.PRACTISE) {
            return FORMS[Math.floorMod(form, FORMS.length)];
        }
        // Every other action reads STUDENT, with the same null rule as clip(int).
        return action >= 0 && action < STUDENT.length ? STUDENT[action] : null;
    }

    private CommanderBeetleAnimations() {}
}
