package com.elneren.wukong.client.boss.nonvoid;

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
 * A small builder for the Monk's hand-authored {@link AnimationDefinition}s.
 * Poses are composed from named bone rotations and positions instead of raw
 * keyframe arrays.
 *
 * <p>{@link #a(String, float, float, float)} takes absolute angles in degrees
 * and stores them relative to the bone's neutral standing stance
 * ({@link #STANCE}). {@link #r(String, float, float, float)} stores the given
 * rotation as is, with no stance applied.
 *
 * <p>{@link #clip} turns a list of {@code (ticks, pose)} pairs into an
 * animation. Bones flagged with {@link #lin} use linear interpolation; all
 * other channels use catmull-rom.
 */
final class NonVoidPose {

    /** Per-bone neutral standing stance, in degrees (converted from radians). */
    static final Map<String, float[]> STANCE = new HashMap<>();

    /**
     * STANCE is written in radians and converted here, so it can be subtracted from the degree
     * angles passed to a().
     */
    private static float[] deg(float x, float y, float z) {
        return new float[]{(float) Math.toDegrees(x), (float) Math.toDegrees(y), (float) Math.toDegrees(z)};
    }
    static {
        STANCE.put("body", deg(0.06f, 0f, 0f));
        STANCE.put("chest", deg(0.22f, 0f, 0f));
        STANCE.put("head", deg(-0.16f, 0f, 0f));
        STANCE.put("right_arm", deg(-0.40f, 0f, 0.10f));
        STANCE.put("right_forearm", deg(-1.70f, 0f, 0f));
        STANCE.put("left_arm", deg(0.05f, 0f, -0.08f));
        STANCE.put("left_forearm", deg(-0.20f, 0f, 0f));
        STANCE.put("right_thigh", deg(-0.15f, 0f, 0f));
        STANCE.put("left_thigh", deg(-0.15f, 0f, 0f));
        STANCE.put("right_shin", deg(0.25f, 0f, 0f));
        STANCE.put("left_shin", deg(0.25f, 0f, 0f));
        STANCE.put("right_foot", deg(-0.10f, 0f, 0f));
        STANCE.put("left_foot", deg(-0.10f, 0f, 0f));
    }

    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Set<String> linear = new HashSet<>();

    static NonVoidPose pose() {
        return new NonVoidPose();
    }

    /** Raw rotation (degrees), no stance applied. */
    NonVoidPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * This array is shared by every lookup fallback, so callers only read it and never store or
     * mutate it.
     */
    static final float[] ZERO = {0f, 0f, 0f};

    /** Absolute rotation (degrees); stored as the difference from the bone's stance. */
    NonVoidPose a(String bone, float x, float y, float z) {
        // A bone with no stance entry falls back to ZERO, so a() then stores the angle unchanged,
        // exactly like r().
        float[] s = STANCE.getOrDefault(bone, ZERO);
        // Example: the right_forearm stance pitch is -1.70 rad, about -97.4 degrees, so
        // a("right_forearm", -90, 0, 0) stores a pitch of about 7.4.
        rot.put(bone, new float[]{x - s[0], y - s[1], z - s[2]});
        return this;
    }

    /** Absolute pitch, keeping the bone's stance yaw and roll. */
    NonVoidPose a(String bone, float x) {
        float[] s = STANCE.getOrDefault(bone, ZERO);
        // Passing the stance yaw and roll back in makes the stored y and z differences exactly
        // zero.
        return a(bone, x, s[1], s[2]);
    }

    /** Raw {@link #pos} offset. */
    NonVoidPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Sets the Y rotation of the whole model, interpolated linearly so the
     * spin runs at an even rate. */
    NonVoidPose spin(float degrees) {
        // The existing x and z of "whole" are kept. "whole" has no stance entry, so all three
        // values are raw.
        float[] old = rot.getOrDefault("whole", ZERO);
        rot.put("whole", new float[]{old[0], degrees, old[2]});
        linear.add("whole");
        return this;
    }

    /** Makes the bone's rotation channel interpolate linearly. */
    NonVoidPose lin(String bone) {
        linear.add(bone);
        return this;
    }

    /** Absolute pitch of both legs at once, right leg first. */
    NonVoidPose legs(float thighX, float shinX, float footX, float otherThighX, float otherShinX, float otherFootX) {
        a("right_thigh", thighX);
        a("right_shin", shinX);
        a("right_foot", footX);
        a("left_thigh", otherThighX);
        a("left_shin", otherShinX);
        a("left_foot", otherFootX);
        return this;
    }

    /** Independent copy, so frames never share (and accidentally mutate) a
     * vector with the pose they came from. */
    NonVoidPose copy() {
        NonVoidPose p = new NonVoidPose();
        // Cloning each vector keeps later edits to the copy from reaching this pose.
        rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        p.linear.addAll(linear);
        return p;
    }

    /** Overlays {@code o}'s channels onto a copy of this pose (o wins per bone/target). */
    NonVoidPose with(NonVoidPose o) {
        NonVoidPose p = copy();
        o.rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        // Linear flags only accumulate. An overlay can add a linear bone but never turn one back
        // to the default interpolation.
        p.linear.addAll(o.linear);
        return p;
    }

    /** Copy of this pose with the chest and head twisted by {@code amount}. */
    NonVoidPose shake(float amount) {
        // These are the stored, stance-relative values, so the twisted result is written back with
        // r() to avoid subtracting the stance a second time.
        float[] c = rot.getOrDefault("chest", ZERO);
        float[] h = rot.getOrDefault("head", ZERO);
        return with(pose().r("chest", c[0] + amount * 0.4f, c[1] + amount, c[2])
                .r("head", h[0], h[1] - amount * 1.3f, h[2] + amount * 0.4f));
    }

    /**
     * Assembles {@code (ticks, pose)} pairs into a clip. Lengths and keyframe
     * times are given in ticks and converted to seconds at 20 ticks/second.
     */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... framesAndPoses) {
        // Ticks become seconds at 20 per second, so 30 ticks gives a 1.5 second clip.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) b.m_232274_();

        List<Float> times = new ArrayList<>();
        List<NonVoidPose> poses = new ArrayList<>();
        // The arguments must alternate Number and NonVoidPose. An odd count throws an index error,
        // and a wrong type throws a ClassCastException.
        for (int i = 0; i < framesAndPoses.length; i += 2) {
            times.add(((Number) framesAndPoses[i]).floatValue() / 20f);
            poses.add((NonVoidPose) framesAndPoses[i + 1]);
        }

        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        // A bone flagged linear in any single frame is linear for the whole clip.
        Set<String> linearBones = new HashSet<>();
        for (NonVoidPose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            linearBones.addAll(pose.linear);
        }

        for (String bone : rotBones) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            AnimationChannel.Interpolation how = linearBones.contains(bone)
                    ? AnimationChannel.Interpolations.f_232229_
                    : AnimationChannel.Interpolations.f_232230_;
            for (int i = 0; i < poses.size(); i++) {
                // A frame that omits a bone keys it at zero offset, not at the previous frame's
                // value. Every frame that should hold a bone still must list it.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), how);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
        }
        for (String bone : posBones) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                // Position channels ignore the linear flags and always use the default, non-linear
                // interpolation.
                kfs[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
        }
        return b.m_232282_();
    }
}
