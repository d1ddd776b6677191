/*
 * Builds two sets of keyframe clips once, at class load, from hand-placed skeleton poses: one set
 * keyed by chest-based bone names and one by body-based bone names. Pose holds per-bone rotation,
 * position and scale triples and has chained setters plus copy, overlay and mirror helpers, so
 * poses can be derived from one another without sharing arrays. The varargs clip builder turns
 * tick/pose pairs into one channel per bone and property, and fills any bone a frame leaves out
 * with its rest value. Static fields initialize in textual order, so the poses, the ZERO/ONE
 * defaults and IDLE_CLIP are all ready before the static blocks fill the two indexed tables that
 * the public lookups read.
 */
package com.elneren.wukong.client.boss.oldginseng;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe clips for the Old Ginseng bone tree, authored as poses (rotations in degrees)
 * placed at tick offsets.
 */
public final class OldGinsengAnimations {

    /** Per-bone rotation, position and scale values for one keyframe. */
    static final class Pose {
        /**
         * Maps each bone name to an {x, y, z} rotation triple, in degrees per the class doc.
         * Insertion order is kept, so clip adds channels in the order the bones first appear.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Maps each bone name to a position offset triple. mirror negates only the X value.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Maps each bone name to scale factors. A bone missing from a frame falls back to one
         * here, not zero.
         */
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Replaces the whole triple for the bone and returns this for chaining. Calling it on a
         * shared static pose would change every clip built from that pose afterwards.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }

        /**
         * Sets the right bone as given and the left bone with Y and Z inverted.
         */
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[]{x, y, z});
            // The left side gets Y and Z negated while X is kept, so both("arm", -40, 0, 10)
            // stores right_arm {-40, 0, 10} and left_arm {-40, -0, -10}.
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Like r, each call replaces the full position triple for the bone. It does not add to the
         * existing value.
         */
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        Pose s(String bone, float x, float y, float z) { scale.put(bone, new float[]{x, y, z}); return this; }

        /** independent deep copy; edits to one never bleed into its derivatives */
        Pose copy() {
            // Each triple is cloned, so the copy shares no array with its source.
            Pose pose = new Pose();
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }
        /** copy of {@code this} with {@code other}'s bones laid on top */
        Pose with(Pose other) {
            // Starts from a copy so this pose is left unchanged. The overlay then replaces whole
            // triples per bone, not single axes. LEG_TOTTER, for example, keeps LEG_UP's "whole"
            // position (0, 1, 0.5) but its head becomes (0, 0, 10) instead of (-4, 0, 6).
            Pose pose = copy();
            other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }
        /** left-right mirror (bone names swap, mirror-safe angles flip sign) */
        Pose mirror() {
            Pose pose = new Pose();
            // Rotation Y and Z are negated under the swapped name. S_SLAP_R_WIND's right_arm (-80,
            // 40, 60) becomes left_arm (-80, -40, -60). Unprefixed bones keep their name but still
            // flip: body (-6, 20, 0) becomes (-6, -20, 0).
            rot.forEach((k, v) -> pose.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Position is mirrored across X only, so a sideways offset changes side while height
            // and depth stay.
            pos.forEach((k, v) -> pose.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            // Scale has no handedness, so only the names swap.
            scale.forEach((k, v) -> pose.scale.put(swap(k), v.clone()));
            return pose;
        }
        /**
         * The lengths 6 and 5 are exactly "right_" and "left_". So "right_forearm" becomes
         * "left_forearm", and a name with neither prefix is returned unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Every builder chain starts from a fresh empty pose, so no two static poses alias the same
     * maps.
     */
    static Pose pose() { return new Pose(); }

    // ---- shared poses ----
    // empty pose: every bone at rest
    static final Pose STAND = pose();
    /**
     * SWAY_L and SWAY_R lean roughly opposite ways. They serve as the idle loop's end points and
     * as recovery frames before STAND in several attack clips.
     */
    static final Pose SWAY_L = pose().r("whole", 0, 0, 4).r("chest", 0, 4, -3).r("head", 4, -6, 6)
            .r("right_arm", 6, 0, 6).r("left_arm", -8, 0, -4).r("beard", 0, 0, -4);
    static final Pose SWAY_R = pose().r("whole", 0, 0, -4).r("chest", 0, -4, 3).r("head", -2, 6, -6)
            .r("right_arm", -8, 0, 4).r("left_arm", 6, 0, -6).r("beard", 0, 0, 4);
    /**
     * The whole body drops 3 units while both() folds the limbs symmetrically. Clip 1 loops on
     * this pose and clip 2 starts from it.
     */
    static final Pose CURLED = pose().p("whole", 0, -3, 0).r("chest", -10, 0, 0).r("head", 4, 0, 0)
            .both("arm", -40, 0, 10).both("forearm", -60, 0, 0)
            .both("thigh", -50, 0, 0).both("shin", 70, 0, 0).both("foot", -20, 0, 0);
    static final Pose BURST = pose().p("whole", 0, 1, 0).r("chest", -20, 0, 0).r("head", -20, 0, 0)
            .r("jaw", 30, 0, 0).both("arm", -160, 0, 30).both("forearm", -20, 0, 0).both("fist", -20, 0, 0);
    static final Pose SHAKE_A = pose().r("chest", -6, 10, 4).r("head", 0, -18, 8)
            .both("arm", -20, 0, 26).r("jaw", 12, 0, 0);
    static final Pose SHAKE_B = pose().r("chest", -6, -10, -4).r("head", 0, 18, -8)
            .both("arm", -20, 0, 26).r("jaw", 6, 0, 0);

    // ---- clip-specific poses ----
    static final Pose LEG_UP = pose().p("whole", 0, 1, 0.5f).r("whole", -6, 0, -8).r("belly", -6, 0, 0)
            .r("chest", -10, 0, 4).r("head", -4, 0, 6)
            .r("left_thigh", -100, 0, -10).r("left_shin", 70, 0, 0).r("left_foot", 10, 0, 0)
            .r("right_thigh", 6, 0, 0).r("right_shin", -4, 0, 0)
            .r("right_arm", -30, 0, 46).r("right_forearm", -20, 0, 0).r("left_arm", -50, 0, -40).r("left_forearm", -30, 0, 0).r("jaw", 10, 0, 0);
    /**
     * Derived from LEG_UP, which must be initialized above it. The overlay tilts the body further
     * and lifts the left thigh six more degrees.
     */
    static final Pose LEG_TOTTER = LEG_UP.with(pose().r("whole", -4, 0, -12).r("head", 0, 0, 10)
            .r("left_thigh", -106, 0, -14));
    // raised leg comes down, body drops onto it
    static final Pose STAMP = pose().p("whole", 0, -2, -0.5f).r("whole", 4, 0, 2)
            .r("chest", 14, 0, -2).r("head", -8, 0, -2)
            .r("left_thigh", -18, 0, -6).r("left_shin", 30, 0, 0).r("left_foot", -10, 0, 0)
            .r("right_thigh", -10, 0, 0).r("right_shin", 16, 0, 0)
            .both("arm", -20, 0, 28).both("forearm", -10, 0, 0).r("jaw", 22, 0, 0);
    // left arm raised and drawn back, right arm trailing
    static final Pose ARM_WIND = pose().p("whole", 0, 0.5f, 0.5f).r("whole", 0, 20, 0).r("chest", -6, 14, 0).r("head", 0, -16, 0)
            .r("left_arm", -40, 40, -70).r("left_forearm", -30, 0, 0)
            .r("right_arm", -10, 0, 20);
    /**
     * Mirrors ARM_WIND's twist: whole yaw goes from 20 to -18 and the body shifts one unit in Z,
     * so clip 4 sweeps from wind-up to follow-through over five ticks.
     */
    static final Pose ARM_SWING = pose().p("whole", 0, 0, -1).r("whole", 0, -18, 0).r("chest", 8, -16, 0).r("head", 0, 12, 0)
            .r("left_arm", -90, -40, -10).r("left_forearm", -10, 0, 0)
            .r("right_arm", 10, 0, 24);
    // left leg gathers for the kick
    static final Pose KICK_WIND = pose().p("whole", 0, 0.5f, 0.5f).r("whole", -4, 0, 6).r("chest", -10, 0, 0).r("head", 6, 0, 0)
            .r("left_thigh", 30, 0, -8).r("left_shin", 70, 0, 0)
            .both("arm", -20, 0, 34);
    // left leg extended forward
    static final Pose KICK_OUT = pose().p("whole", 0, 0.5f, -0.5f).r("whole", -10, 0, 8).r("chest", -16, 0, 0).r("head", 10, 0, 0)
            .r("left_thigh", -88, 0, -6).r("left_shin", -4, 0, 0).r("left_foot", -20, 0, 0)
            .r("right_thigh", 8, 0, 0)
            .both("arm", -30, 0, 40).r("jaw", 14, 0, 0);
    // body twisted back with the right arm raised to the side, left leg lifted
    static final Pose SLAM_WIND = pose()
            .p("whole", 0, 0.5f, 0.5f)
            .r("whole", 0, 28, -10).r("chest", -4, 10, -8).r("head", 4, -10, 0)
            .r("left_arm", -10, 0, -16)
            .r("right_arm", -30, 0, 50)
            .r("left_thigh", -20, 0, -10).r("left_shin", 30, 0, 0);
    // body unwinds forward-down into the strike
    static final Pose SLAM_HIT = pose().p("whole", -1.5f, -0.5f, -2).r("whole", 0, -34, 18)
            .r("chest", 8, -12, 14).r("head", -6, 14, 10)
            .r("left_arm", 10, 0, -6).r("left_forearm", -20, 0, 0)
            .r("right_arm", -60, 0, 60).r("right_forearm", -30, 0, 0)
            .r("left_thigh", -14, 0, -12)
            .r("right_thigh", -24, 0, 6).r("right_shin", 30, 0, 0).r("jaw", 20, 0, 0);
    // strike pose sagging lower after impact
    static final Pose SLAM_SAG = SLAM_HIT.with(pose().p("whole", -1, -1.5f, -1.5f).r("whole", 6, -28, 12)
            .r("chest", 16, -8, 8));
    // right arm drawn back overhead, left arm trailing
    static final Pose FIST_BACK = pose().p("whole", 0, 1, 0.5f).r("whole", 0, 18, 0).r("chest", -14, 16, 0).r("head", 6, -14, 0)
            .r("right_arm", -160, 10, 30).r("right_forearm", -40, 0, 0).r("right_fist", -20, 0, 0)
            .r("left_arm", -20, 0, -24)
            .r("jaw", 10, 0, 0);
    // right fist driven down, body crouched
    static final Pose FIST_DOWN = pose().p("whole", 0, -3.5f, -1.5f).r("whole", 0, -10, 0).r("chest", 30, -10, 0).r("head", -16, 8, 0)
            .r("right_arm", -52, 6, 4).r("right_forearm", -6, 0, 0).r("right_fist", 30, 0, 0)
            .r("left_arm", -30, 0, -30).r("left_forearm", -20, 0, 0)
            .both("thigh", -24, 0, 0).both("shin", 36, 0, 0).both("foot", -10, 0, 0).r("jaw", 18, 0, 0);
    /**
     * Keeps FIST_DOWN's arm and leg angles and its "whole" rotation. It replaces the "whole"
     * position, chest, head and jaw, sinking 0.3 lower while the head turns.
     */
    static final Pose FIST_REST = FIST_DOWN.with(pose().p("whole", 0, -3.8f, -1.5f).r("chest", 32, -8, 0)
            .r("head", -10, 14, 0).r("jaw", 8, 0, 0));
    /**
     * Only the right arm is set here. The left arm and fist fall back to rest at this frame, which
     * eases the pose out before STAND.
     */
    static final Pose FIST_PULL = pose().p("whole", 0, -1, -0.5f).r("chest", 10, 0, 0)
            .r("right_arm", -60, 0, 20).r("right_forearm", -30, 0, 0)
            .both("thigh", -10, 0, 0).both("shin", 14, 0, 0);
    // crouched low with both arms reaching down
    static final Pose ROOT_LOW = pose().p("whole", 0, -2.5f, 0).r("chest", 14, 0, 0).r("head", 6, 0, 0)
            .both("arm", -70, 0, 20).both("forearm", -40, 0, 0)
            .both("thigh", -36, 0, 4).both("shin", 52, 0, 0).both("foot", -16, 0, 0).r("jaw", 12, 0, 0);
    /**
     * A deeper crouch than ROOT_LOW (whole Y -4 against -2.5), with both fists bent in.
     */
    static final Pose HANDS_IN = pose().p("whole", 0, -4, -1).r("chest", 36, 0, 0).r("head", -18, 0, 0)
            .both("arm", -58, 0, 6).both("forearm", -4, 0, 0).both("fist", 30, 0, 0)
            .both("thigh", -46, 0, 6).both("shin", 64, 0, 0).both("foot", -18, 0, 0).r("jaw", 28, 0, 0);
    /**
     * Same overlay pattern as FIST_REST: limbs are kept from HANDS_IN, and the body sinks to -4.3
     * with the head and jaw eased.
     */
    static final Pose HANDS_HELD = HANDS_IN.with(pose().p("whole", 0, -4.3f, -1).r("chest", 38, 0, 0)
            .r("head", -10, 0, 0).r("jaw", 14, 0, 0));
    /**
     * Arms go to -110 and the crouch is mostly released, ready for the return through SWAY_L to
     * STAND.
     */
    static final Pose HANDS_OUT = pose().p("whole", 0, -1, 0).r("chest", -6, 0, 0).r("head", -10, 0, 0)
            .both("arm", -110, 0, 24).both("forearm", -30, 0, 0)
            .both("thigh", -16, 0, 0).both("shin", 22, 0, 0).r("jaw", 20, 0, 0);
    // flinch: recoil backwards, then a smaller turned recoil
    static final Pose FLINCH = pose().p("whole", 0, 0.5f, 1.2f).r("chest", -14, 0, 0).r("head", -20, 0, 0).r("jaw", 22, 0, 0)
            .both("arm", -20, 0, 30).both("forearm", -10, 0, 0);
    static final Pose FLINCH_B = pose().p("whole", 0, 0, 0.6f).r("chest", -6, 8, 0).r("head", -8, 12, 0)
            .both("arm", -10, 0, 18);

    // ---- sprout poses ----
    static final Pose S_WRIGGLE_A = pose().both("arm", -150, 0, 30).r("head", -10, 0, 10).r("body", -10, 0, 6).r("jaw", 20, 0, 0);
    /**
     * Alternates with S_WRIGGLE_A. Head and body roll are reversed and the arms splay wider.
     */
    static final Pose S_WRIGGLE_B = pose().both("arm", -140, 0, 40).r("head", -10, 0, -10).r("body", -10, 0, -6).r("jaw", 10, 0, 0);
    /**
     * Shared by the crouch clip and the landing of the leap clip, so editing it changes both.
     */
    static final Pose S_CROUCH = pose().p("whole", 0, -2, 0.5f).r("body", 16, 0, 0).r("head", -14, 0, 0)
            .both("arm", -20, 0, 20).both("thigh", -30, 0, 0)
            .both("shin", 44, 0, 0).both("foot", -14, 0, 0).r("jaw", 14, 0, 0);
    /**
     * Positive thigh and negative shin angles extend the legs backwards. This is the reverse of
     * S_CROUCH's fold.
     */
    static final Pose S_LEAP = pose().p("whole", 0, 1, 0).r("whole", 14, 0, 0).r("body", -10, 0, 0).r("head", -10, 0, 0)
            .both("arm", -150, 0, 14).both("forearm", -10, 0, 0)
            .both("thigh", 50, 0, 0).both("shin", -50, 0, 0).r("jaw", 30, 0, 0);
    // butt: lean back, then snap the body forward
    static final Pose S_BUTT_WIND = pose().p("whole", 0, 0.5f, 1).r("body", -24, 0, 0).r("head", -22, 0, 0)
            .both("arm", 20, 0, 24);
    /**
     * Pitch goes from -24 in the wind-up to 30, and the body shifts forward 1.5, giving the snap.
     */
    static final Pose S_BUTT = pose().p("whole", 0, 0, -1.5f).r("body", 30, 0, 0).r("head", 20, 0, 0)
            .both("arm", 30, 0, 20).r("jaw", 10, 0, 0);
    // slap: right arm cocks back, then swings across the front
    static final Pose S_SLAP_R_WIND = pose().r("body", -6, 20, 0).r("right_arm", -80, 40, 60).r("right_forearm", -30, 0, 0)
            .r("left_arm", -20, 0, -10);
    /**
     * Only the right-hand version is posed. Clip 5 builds the left slap with mirror().
     */
    static final Pose S_SLAP_R = pose().p("whole", 0, 0, -0.5f).r("body", 6, -24, 0).r("right_arm", -90, -50, 10)
            .r("left_arm", -10, 0, -16).r("jaw", 14, 0, 0);
    // limp: slumped forward with arms hanging
    static final Pose S_LIMP = pose().p("whole", 0, -1, 0).r("body", 24, 0, 0).r("head", 20, 0, 0)
            .both("arm", 10, 0, 8).both("forearm", 10, 0, 0);

    /**
     * Builds a clip from alternating tick / pose pairs. Every bone used by any pose gets a
     * channel; poses missing that bone fall back to zero (rotation, position) or one (scale).
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // Ticks are divided by 20, the game's ticks per second, so the length is given in seconds:
        // a 46-tick clip lasts 2.3 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // The extra builder call is made only for clips built with loop set.
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Reads frames in pairs: a Number time at even indices (so int literals work) and a Pose
        // at odd ones. An odd count throws ArrayIndexOutOfBoundsException at frames[i + 1], and a
        // wrong type throws ClassCastException. Times are not checked for ascending order.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // Takes the union of bones over all frames, so a bone set in any one frame gets a channel
        // spanning every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            scaleBones.addAll(pose.scale.keySet());
        }
        // Each rotation channel gets exactly one keyframe per frame. A frame that omits the bone
        // contributes ZERO, which is why ending on STAND returns every touched bone to rest; in
        // clip 2, for example, jaw 30 in BURST eases to 0 at tick 36.
        for (String bone : rotBones) {
            var keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // The channel is registered under the bone name with the target constant used for
            // rotation. Position and scale use their own constants below.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Position channels follow the same pattern, with absent bones at a zero offset.
        for (String bone : posBones) {
            var keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // Scale falls back to ONE so an omitted bone keeps its normal size instead of collapsing.
        // It also uses a different interpolation constant from rotation and position.
        for (String bone : scaleBones) {
            var keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        return builder.m_232282_();
    }
    /**
     * Must stay above IDLE_CLIP, the first field that calls clip. Static fields initialize in
     * order, so placing ZERO or ONE below it would make getOrDefault return null and v[0] throw
     * NullPointerException. They are shared defaults and are only read, never written.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /** copy of {@code base} with extra yaw on the chest and an opposing yaw/roll on the head */
    static Pose shake(Pose base, float amount) {
        // Reads base's existing chest and head (rest if absent), so the shake is added to them
        // rather than replacing them.
        float[] chest = base.rot.getOrDefault("chest", ZERO);
        float[] head = base.rot.getOrDefault("head", ZERO);
        // The head turns against the chest at 1.4 times and rolls at 0.6 times the amount. With
        // SHAKE_A and amount 5, chest (-6, 10, 4) becomes (-6, 15, 4) and head (0, -18, 8) becomes
        // (0, -25, 11). Base itself is untouched because with copies.
        return base.with(pose().r("chest", chest[0], chest[1] + amount, chest[2])
                .r("head", head[0], head[1] - amount * 1.4f, head[2] + amount * 0.6f));
    }

    // ---- boss clips ----
    static final AnimationDefinition IDLE_CLIP = clip(60, true,
            0, SWAY_L, 15, pose().r("whole", 0, 0, 1).r("head", 6, 0, 0), 30, SWAY_R,
            45, pose().r("whole", 0, 0, -1).r("head", 2, 0, 0), 60, SWAY_L);
    /**
     * Frames 0 and 24 are identical, so the 1.2 s loop wraps without a jump. Frames 6 and 18 set
     * only "whole", so legs, arms and head pass through zero between strides.
     */
    public static final AnimationDefinition STAGGER_WALK = clip(24, true,
            0, pose().r("right_thigh", -26, 0, 0).r("right_shin", 20, 0, 0).r("left_thigh", 18, 0, 0)
                    .r("whole", 0, 6, 6).r("right_arm", 16, 0, 0).r("left_arm", -18, 0, 0).r("head", 0, -6, -4),
            6, pose().p("whole", 0, 0.8f, 0).r("whole", 0, 0, 2),
            12, pose().r("left_thigh", -26, 0, 0).r("left_shin", 20, 0, 0).r("right_thigh", 18, 0, 0)
                    .r("whole", 0, -6, -6).r("left_arm", 16, 0, 0).r("right_arm", -18, 0, 0).r("head", 0, 6, 4),
            18, pose().p("whole", 0, 0.8f, 0).r("whole", 0, 0, -2),
            24, pose().r("right_thigh", -26, 0, 0).r("right_shin", 20, 0, 0).r("left_thigh", 18, 0, 0)
                    .r("whole", 0, 6, 6).r("right_arm", 16, 0, 0).r("left_arm", -18, 0, 0).r("head", 0, -6, -4));

    /**
     * Holds eight slots indexed by action number. The static block below fills every one, and it
     * runs after IDLE_CLIP exists.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[8];
    static {
        // 0: idle sway
        CLIPS[0] = IDLE_CLIP;
        // 1: curled loop
        CLIPS[1] = clip(20, true, 0, CURLED, 10, CURLED.with(pose().r("head", 14, 0, 4)), 20, CURLED);
        // 2: burst out of the curl, shake, back to rest
        CLIPS[2] = clip(36, false, 0, CURLED, 8, BURST,
                18, BURST.with(pose().r("head", -26, 0, 0)), 22, SHAKE_A, 26, SHAKE_B, 30, SHAKE_A, 36, STAND);
        // 3: raise the left leg, totter, stamp
        CLIPS[3] = clip(46, false, 0, STAND, 8, LEG_UP.with(pose().r("left_thigh", -60, 0, -6).r("left_shin", 50, 0, 0)),
                14, LEG_UP, 19, LEG_TOTTER, 22, STAMP, 26, STAMP.with(pose().p("whole", 0, -2.5f, -0.5f)),
                36, SWAY_R, 46, STAND);
        // 4: arm swing, kick, slam
        CLIPS[4] = clip(70, false, 0, STAND,
                7, ARM_WIND, 12, ARM_SWING,
                16, ARM_SWING.with(pose().r("left_arm", -70, -60, 10)), 20, KICK_WIND,
                26, KICK_OUT, 30, KICK_OUT.with(pose().r("left_thigh", -70, 0, -6)),
                34, SLAM_WIND, 42, SLAM_HIT,
                48, SLAM_SAG,
                58, SWAY_L, 70, STAND);
        // 5: fist drawn back, driven down, held, pulled up
        CLIPS[5] = clip(58, false, 0, STAND,
                10, FIST_BACK.with(pose().r("right_arm", -120, 10, 24)),
                17, FIST_BACK, 20, FIST_DOWN, 24, FIST_REST,
                38, FIST_REST.with(pose().r("head", -6, 20, 0)),
                44, FIST_REST,
                50, FIST_PULL, 58, STAND);
        // 6: crouch, hands held low, then thrown out
        CLIPS[6] = clip(58, false, 0, STAND,
                10, ROOT_LOW, 14, ROOT_LOW.with(pose().both("arm", -90, 0, 14)),
                16, HANDS_IN,
                20, HANDS_HELD,
                28, HANDS_HELD.with(pose().r("chest", 40, 4, 0)),
                38, HANDS_HELD.with(pose().r("chest", 38, -4, 0)),
                46, HANDS_OUT,
                52, SWAY_L,
                58, STAND);
        // 7: hurt flinch
        CLIPS[7] = clip(22, false, 0, STAND, 3, FLINCH, 9, FLINCH_B, 15, SWAY_R, 22, STAND);
    }

    // ---- sprout clips ----
    /** sprout run loop: legs and arms swing in opposition */
    public static final AnimationDefinition SPROUT_RUN = clip(12, true,
            0, pose().r("right_thigh", -30, 0, 0).r("left_thigh", 24, 0, 0)
                    .r("right_arm", 30, 0, 0).r("left_arm", -30, 0, 0).r("body", 0, 6, 0),
            6, pose().r("left_thigh", -30, 0, 0).r("right_thigh", 24, 0, 0)
                    .r("left_arm", 30, 0, 0).r("right_arm", -30, 0, 0).r("body", 0, -6, 0),
            12, pose().r("right_thigh", -30, 0, 0).r("left_thigh", 24, 0, 0)
                    .r("right_arm", 30, 0, 0).r("left_arm", -30, 0, 0).r("body", 0, 6, 0));

    /**
     * Holds seven sprout slots, indices 0 to 6, all filled by the following static block.
     */
    private static final AnimationDefinition[] SPROUT_CLIPS = new AnimationDefinition[7];
    static {
        // 0: idle bob loop
        SPROUT_CLIPS[0] = clip(30, true, 0, STAND, 15, pose().p("whole", 0, 0.4f, 0).r("head", 6, 0, 0), 30, STAND);
        // 1: wriggle
        SPROUT_CLIPS[1] = clip(14, false, 0, S_WRIGGLE_A, 4, S_WRIGGLE_B, 8, S_WRIGGLE_A, 14, STAND);
        // 2: crouch
        SPROUT_CLIPS[2] = clip(8, false, 0, STAND, 5, S_CROUCH, 8, S_CROUCH.with(pose().p("whole", 0, -2.4f, 0.5f)));
        // 3: leap and land
        SPROUT_CLIPS[3] = clip(18, false, 0, S_LEAP, 8, S_LEAP.with(pose().r("whole", 30, 0, 0)), 10, S_CROUCH, 18, STAND);
        // 4: butt
        SPROUT_CLIPS[4] = clip(16, false, 0, STAND, 6, S_BUTT_WIND, 9, S_BUTT, 16, STAND);
        // 5: right slap, then the mirrored left slap
        SPROUT_CLIPS[5] = clip(26, false, 0, STAND,
                5, S_SLAP_R_WIND, 8, S_SLAP_R, 13, S_SLAP_R_WIND.mirror(), 16, S_SLAP_R.mirror(), 26, STAND);
        // 6: go limp and stay there
        SPROUT_CLIPS[6] = clip(16, false, 0, STAND, 6, S_LIMP, 16, S_LIMP);
    }

    /**
     * Returns null for a negative action or one of 8 or more, so callers must handle null. A
     * single int argument resolves to this overload rather than the varargs builder.
     */
    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Applies the same range check against the seven sprout clips, with null outside 0 to 6.
     */
    public static AnimationDefinition sproutClip(int action) {
        return action >= 0 && action < SPROUT_CLIPS.length ? SPROUT_CLIPS[action] : null;
    }

    /**
     * Private so the holder is never instantiated. All access is through the static members.
     */
    private OldGinsengAnimations() {}
}
