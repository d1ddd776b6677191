package com.elneren.wukong.client.boss.secondprince;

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
 * A tiny keyframe DSL for authoring {@link AnimationDefinition} clips in code: a
 * pose is a set of bone rotations (and offsets), and {@link #clip} lays timed poses
 * out as linear keyframes. Left/right symmetry is a y/z negation ({@link #both}).
 *
 * <p>Rotations are given in degrees per axis (x, y, z).
 */
final class SPPose {
    /**
     * Shared by every getOrDefault fallback below, so it is only read. Writing into it would shift
     * every missing bone in every clip.
     */
    private static final float[] ZERO = new float[]{0, 0, 0};

    /**
     * Insertion-ordered, and put replaces, so a later call on the same bone wins. In PROUD,
     * both("thigh") after legs leaves right_thigh at (-6, 0, -10) and left_thigh at (-6, 0, 10).
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static SPPose pose() {
        return new SPPose();
    }

    SPPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Mirrored rotation: right_X gets (x, y, z), left_X gets (x, -y, -z). */
    SPPose both(String bone, float x, float y, float z) {
        rot.put("right_" + bone, new float[]{x, y, z});
        // Same negation as mirroring by hand: (25, 30, 10) on the right becomes (25, -30, -10) on
        // the left.
        rot.put("left_" + bone, new float[]{x, -y, -z});
        return this;
    }

    SPPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Leg pairs in one call: (rThigh, rShin, rFoot, lThigh, lShin, lFoot). */
    SPPose legs(float rt, float rs, float rf, float lt, float ls, float lf) {
        return r("right_thigh", rt, 0, 0).r("right_shin", rs, 0, 0).r("right_foot", rf, 0, 0)
                .r("left_thigh", lt, 0, 0).r("left_shin", ls, 0, 0).r("left_foot", lf, 0, 0);
    }

    SPPose copy() {
        SPPose c = pose();
        // Arrays are cloned so edits to the copy never reach shared static poses such as PROUD.
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** This pose as the base, with {@code over}'s bone overrides. */
    SPPose with(SPPose over) {
        SPPose c = copy();
        // Overrides are cloned too, so the result shares no arrays with either pose.
        over.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        over.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** Adds a yaw twist to the chest and an opposite twist (with a little roll) to the head. */
    SPPose shake(float amount) {
        // A pose without a chest or head twists from zero. With amount 10, chest yaw rises by 10,
        // head yaw falls by 14 and head roll rises by 5.
        float[] c = rot.getOrDefault("chest", ZERO);
        float[] h = rot.getOrDefault("head", ZERO);
        return with(pose().r("chest", c[0], c[1] + amount, c[2])
                .r("head", h[0], h[1] - amount * 1.4f, h[2] + amount * 0.5f));
    }

    /**
     * Build a clip from timed keyframes. {@code frames} is {@code tick1, pose1, tick2,
     * pose2, ...}; a bone missing from a pose gets a zero keyframe at that time.
     */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Converts ticks to seconds at 20 ticks per second, so 40 ticks is 2 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        // Only looping clips make this call.
        if (loop) b.m_232274_();

        List<Float> times = new ArrayList<>();
        List<SPPose> poses = new ArrayList<>();
        // frames must alternate a Number and then an SPPose. An odd count throws at frames[i + 1],
        // and a wrong type throws ClassCastException. Keys keep the given order, and times are not
        // sorted here.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((SPPose) frames[i + 1]);
        }
        // Every bone used by any pose gets a channel with one keyframe per pose, so all channels
        // have the same key count.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (SPPose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }

        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone this pose leaves out is keyed at zero, so the empty STAND pose pulls
                // every animated bone back to rest.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // A bone may carry both channels: "whole" in BACK has a rotation and a position.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }
}
