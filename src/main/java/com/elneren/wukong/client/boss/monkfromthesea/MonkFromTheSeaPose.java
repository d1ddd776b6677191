package com.elneren.wukong.client.boss.monkfromthesea;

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
 * Fluent builder for the Monk from the Sea's keyframe animations.
 *
 * <p>Each pose holds per-bone rotation and position offsets in degrees and
 * pixels. {@link #a} takes absolute angles and stores them as offsets from the
 * standing stance. A clip is a list of {@code tick, pose} pairs:
 *
 * <pre>{@code
 * clip(20, true,
 *         0,  pose().legs(10, 25, 0, -6, 0, 0),
 *         10, pose().legs(-6, 0, 0, 14, 25, 0));
 * }</pre>
 *
 * <p>A bone that a frame leaves out is keyed back to a zero offset in that frame.
 */
final class MonkFromTheSeaPose {

    /** Standing stance each authored frame is a delta over. */
    static final Map<String, float[]> STANCE = new HashMap<>();
    static {
        // Stance angles are written in radians and stored in degrees by deg, so 0.10 here becomes
        // about 5.73°.
        STANCE.put("body", deg(0.10f, 0f, 0f));
        STANCE.put("chest", deg(0.25f, 0f, 0f));
        STANCE.put("head", deg(-0.25f, 0f, 0f));
        STANCE.put("right_arm", deg(-0.15f, 0f, 0.10f));
        STANCE.put("right_forearm", deg(-0.35f, 0f, 0f));
        STANCE.put("left_arm", deg(-0.15f, 0f, -0.10f));
        STANCE.put("left_forearm", deg(-0.35f, 0f, 0f));
        STANCE.put("right_fingers", deg(-0.60f, 0f, 0f));
        STANCE.put("left_fingers", deg(-0.60f, 0f, 0f));
        STANCE.put("right_thigh", deg(-0.2f, 0f, 0f));
        STANCE.put("left_thigh", deg(-0.2f, 0f, 0f));
        STANCE.put("right_shin", deg(0.35f, 0f, 0f));
        STANCE.put("left_shin", deg(0.35f, 0f, 0f));
        STANCE.put("right_foot", deg(-0.15f, 0f, 0f));
        STANCE.put("left_foot", deg(-0.15f, 0f, 0f));
    }

    /**
     * Shared fallback for bones that a pose or the stance leaves out. Every method here only reads
     * it and builds fresh arrays, so it must never be written into.
     */
    static final float[] ZERO = new float[]{0f, 0f, 0f};

    private static float[] deg(float pitch, float yaw, float roll) {
        return new float[]{(float) Math.toDegrees(pitch), (float) Math.toDegrees(yaw), (float) Math.toDegrees(roll)};
    }

    /** Bone → {x, y, z} rotation offsets, degrees, over the stance. */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    /** Bone → {x, y, z} position offsets, pixels (units of 1/16 block). */
    final Map<String, float[]> pos = new LinkedHashMap<>();
    /** Bones whose channel uses linear interpolation instead of spline. */
    final Set<String> linear = new HashSet<>();

    static MonkFromTheSeaPose pose() {
        return new MonkFromTheSeaPose();
    }

    /** Raw rotation offset on {@code bone}, degrees, written as given. */
    MonkFromTheSeaPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Absolute rotation on {@code bone}, degrees, stored as an offset from its stance. */
    MonkFromTheSeaPose a(String bone, float x, float y, float z) {
        // Bones missing from STANCE fall back to ZERO, so their absolute angle is stored
        // unchanged. Example: right_thigh stands at about -11.46°, so an absolute 10 is stored as
        // 21.46.
        float[] s = STANCE.getOrDefault(bone, ZERO);
        rot.put(bone, new float[]{x - s[0], y - s[1], z - s[2]});
        return this;
    }

    /** Absolute pitch on {@code bone}, degrees, keeping the stance's yaw and roll. */
    MonkFromTheSeaPose a(String bone, float pitch) {
        // Passing the stance's own yaw and roll makes those two offsets zero, so only pitch moves.
        float[] s = STANCE.getOrDefault(bone, ZERO);
        return a(bone, pitch, s[1], s[2]);
    }

    /** Position offsets on {@code bone}, pixels. */
    MonkFromTheSeaPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Yaw on the {@code whole} bone, degrees, keyed linearly. */
    MonkFromTheSeaPose spin(float yaw) {
        // Keeps any pitch and roll already set on whole and replaces only yaw.
        float[] old = rot.getOrDefault("whole", ZERO);
        rot.put("whole", new float[]{old[0], yaw, old[2]});
        // clip collects linear flags from all frames, so one spin frame makes the whole rotation
        // channel of whole linear.
        linear.add("whole");
        return this;
    }

    /** Mark {@code bone}'s channel as linear (for rotation sweeps like {@link #spin}). */
    MonkFromTheSeaPose lin(String bone) {
        linear.add(bone);
        return this;
    }

    /** Both thighs, shins and feet in one call, angles in degrees. */
    MonkFromTheSeaPose legs(float rThigh, float rShin, float rFoot,
                            float lThigh, float lShin, float lFoot) {
        a("right_thigh", rThigh);
        a("right_shin", rShin);
        a("right_foot", rFoot);
        a("left_thigh", lThigh);
        a("left_shin", lShin);
        a("left_foot", lFoot);
        return this;
    }

    MonkFromTheSeaPose copy() {
        MonkFromTheSeaPose pose = new MonkFromTheSeaPose();
        // Arrays are cloned so later edits to either pose's arrays don't reach the other.
        rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        pose.linear.addAll(linear);
        return pose;
    }

    /** This pose with {@code other}'s bones layered on top — for stacking motions. */
    MonkFromTheSeaPose with(MonkFromTheSeaPose other) {
        MonkFromTheSeaPose pose = copy();
        // A bone in other replaces this pose's entry outright rather than adding to it. Linear
        // flags only accumulate, so layering can't clear one.
        other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        pose.linear.addAll(other.linear);
        return pose;
    }

    /** Twists the chest and turns the head the other way by {@code k} on top of this pose. */
    MonkFromTheSeaPose shake(float k) {
        // Reads this pose's current chest and head so the shake adds to them, starting from a zero
        // offset where they are absent. With k = 10 the chest gains 4 pitch and 10 yaw, and the
        // head loses 13 yaw and gains 4 roll.
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        return with(pose()
                .r("chest", chest[0] + k * 0.4f, chest[1] + k, chest[2])
                .r("head", head[0], head[1] - k * 1.3f, head[2] + k * 0.4f));
    }

    /**
     * Build a clip of {@code length} ticks from keyframes given as
     * {@code tick, pose, tick, pose, ...}.
     */
    static AnimationDefinition clip(float length, boolean loop, Object... frames) {
        // Ticks are divided by 20 into seconds, here and for every frame, so tick 10 keys at 0.5
        // s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(length / 20f);
        if (loop) {
            builder.m_232274_();
        }

        List<Float> times = new ArrayList<>();
        List<MonkFromTheSeaPose> poses = new ArrayList<>();
        // frames must alternate a Number tick and a pose; an odd count or a wrong type throws.
        // Keys keep argument order and nothing sorts them.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((MonkFromTheSeaPose) frames[i + 1]);
        }

        // Insertion-ordered sets add channels in the order bones first appear across the frames.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> linearBones = new HashSet<>();
        for (MonkFromTheSeaPose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            linearBones.addAll(pose.linear);
        }

        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            // A bone marked linear in any frame uses linear interpolation for every key of its
            // channel; the rest use spline.
            AnimationChannel.Interpolation how = linearBones.contains(bone)
                    ? AnimationChannel.Interpolations.f_232229_
                    : AnimationChannel.Interpolations.f_232230_;
            for (int i = 0; i < poses.size(); i++) {
                // Absent = back to the stance, so un-posing segments animate too.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), how);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }

        // Position channels always use spline, whatever the linear flags say. An absent bone keys
        // back to a zero offset, as rotations do.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }
}
