package com.elneren.wukong.client.boss.nonpure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
 * Composable bone poses for the Non-Pure animations. Rotations are given in
 * degrees, translations are raw; {@link #clip} turns a timed list of poses into a
 * vanilla {@link AnimationDefinition} played through {@link KeyframeAnimations}.
 *
 * {@link #STANCE} is subtracted by {@link #a} so those values are written as
 * absolute bends while the stored rotation is a delta from the stance.
 */
final class NonPurePose {
    /**
     * STANCE values are written in radians and converted here, so they share the degree units that
     * a() subtracts them from. For example, 0.1 rad becomes about 5.73°.
     */
    private static float[] deg(float x, float y, float z) {
        return new float[]{(float) Math.toDegrees(x), (float) Math.toDegrees(y), (float) Math.toDegrees(z)};
    }

    /** Standing stance (given in radians, stored in degrees) that {@link #a} measures against. */
    static final Map<String, float[]> STANCE = new HashMap<>();
    static {
        STANCE.put("body", deg(0.1f, 0, 0));
        STANCE.put("chest", deg(0.15f, 0, 0));
        STANCE.put("head", deg(-0.2f, 0, 0));
        STANCE.put("right_arm", deg(-0.22f, 0, 0.16f));
        STANCE.put("right_forearm", deg(-0.5f, 0, 0));
        STANCE.put("left_arm", deg(-0.1f, 0, -0.22f));
        STANCE.put("left_forearm", deg(-0.35f, 0, 0));
        STANCE.put("right_thigh", deg(-0.3f, 0, 0.07f));
        STANCE.put("left_thigh", deg(-0.3f, 0, -0.07f));
        STANCE.put("right_shin", deg(0.45f, 0, 0));
        STANCE.put("left_shin", deg(0.45f, 0, 0));
        STANCE.put("right_foot", deg(-0.15f, 0, -0.07f));
        STANCE.put("left_foot", deg(-0.15f, 0, 0.07f));
        STANCE.put("spade", deg(1.75f, 0, -0.25f));
    }

    // -- bone writers (degrees / raw translation) ------------------------------

    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Set<String> linear = new HashSet<>(); // bones keyed with linear interpolation

    static NonPurePose pose() {
        return new NonPurePose();
    }

    NonPurePose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Absolute bend for a bone: stance-subtracted (see class header). */
    NonPurePose a(String bone, float x, float y, float z) {
        // A bone with no stance entry subtracts zero, so for that bone a() behaves like r().
        float[] s = STANCE.getOrDefault(bone, ZERO);
        rot.put(bone, new float[]{x - s[0], y - s[1], z - s[2]});
        return this;
    }

    /** X-only variant: keeps the stance y/z. */
    NonPurePose a(String bone, float x) {
        float[] s = STANCE.getOrDefault(bone, ZERO);
        // The stance y and z are passed back in, so their deltas come out zero and only x departs
        // from the stance.
        return a(bone, x, s[1], s[2]);
    }

    NonPurePose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Sets the y rotation of the `whole` bone and keys it linearly. */
    NonPurePose spin(float degrees) {
        float[] old = rot.getOrDefault("whole", ZERO);
        // This keeps any x and z already set on `whole`. A new array is always put, so ZERO is
        // only read here.
        rot.put("whole", new float[]{old[0], degrees, old[2]});
        linear.add("whole");
        return this;
    }

    NonPurePose lin(String bone) {
        linear.add(bone);
        return this;
    }

    /** Sets the x bend of both legs' thigh, shin and foot via {@link #a}. */
    NonPurePose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        a("right_thigh", rThigh);
        a("right_shin", rShin);
        a("right_foot", rFoot);
        a("left_thigh", lThigh);
        a("left_shin", lShin);
        a("left_foot", lFoot);
        return this;
    }

    // -- composition ----------------------------------------------------------

    NonPurePose copy() {
        NonPurePose pose = new NonPurePose();
        // The arrays are cloned so that writing into the copy's arrays leaves this pose unchanged.
        rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        pose.linear.addAll(linear);
        return pose;
    }

    /** Overlay: other's bones win. */
    NonPurePose with(NonPurePose other) {
        // The result is a new pose, and neither this pose nor other is modified.
        NonPurePose pose = copy();
        other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        pose.linear.addAll(other.linear);
        return pose;
    }

    /** Overlays a chest and head twist scaled by v (degrees). */
    NonPurePose shake(float v) {
        // The twist is added on top of this pose's own chest and head, with missing bones counted
        // as zero. For example, v = 10 adds 4° chest x, 10° chest y, −13° head y and 4° head z.
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        return with(pose()
                .r("chest", chest[0] + 0.4f * v, chest[1] + 1.0f * v, chest[2])
                .r("head", head[0], head[1] - 1.3f * v, head[2] + 0.4f * v));
    }

    /**
     * Every missing-bone lookup shares this one array, so writing into it would change all of
     * them.
     */
    static final float[] ZERO = {0, 0, 0};

    // -- clip builder (vanilla stock lerper does the work) --------------------

    /** Builds a clip of the given length in ticks from alternating tick times and poses. */
    static AnimationDefinition clip(float ticks, boolean looping, Object... timed) {
        // Lengths and key times are given in ticks and divided by 20 to get seconds. For example,
        // 30 ticks becomes 1.5 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (looping) builder.m_232274_();

        List<Float> times = new ArrayList<>();
        List<NonPurePose> poses = new ArrayList<>();
        // timed must alternate Number and NonPurePose. An odd length fails at i + 1, and a wrong
        // type fails on the cast.
        for (int i = 0; i < timed.length; i += 2) {
            times.add(((Number) timed[i]).floatValue() / 20f);
            poses.add((NonPurePose) timed[i + 1]);
        }
        // Linked sets keep the channel order in which bones first appear.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> linearBones = new HashSet<>();
        for (NonPurePose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            linearBones.addAll(pose.linear);
        }
        // Each bone that appears in any pose gets a key at every time. A pose that lacks the bone
        // keys it at zero, which is no offset from the rest pose.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            // If any one pose in the clip marks the bone linear, all of that bone's keys are
            // linear.
            var how = linearBones.contains(bone)
                    ? AnimationChannel.Interpolations.f_232229_
                    : AnimationChannel.Interpolations.f_232230_;
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]), how);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            // Position keys always use the non-linear mode, because lin() and spin() only affect
            // rotation channels.
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }
}
