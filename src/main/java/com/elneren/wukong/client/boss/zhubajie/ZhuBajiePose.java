package com.elneren.wukong.client.boss.zhubajie;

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
 * Builds animation clips in code: key poses are timed in ticks (20 per second)
 * and turned into vanilla {@link AnimationDefinition}s.
 */
final class ZhuBajiePose {

    /**
     * Bone name to {x, y, z}. Insertion order is kept, so build() adds channels in the order bones
     * first appear across the frames.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static ZhuBajiePose pose() { return new ZhuBajiePose(); }

    /** Rotation of one bone, in degrees. */
    ZhuBajiePose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Sets a right/left pair; the left side gets y and z negated. */
    ZhuBajiePose both(String bone, float x, float y, float z) {
        rot.put("right_" + bone, new float[]{x, y, z});
        // The same sign rule as mirror(), so mirroring a both() pair gives the same pair back.
        // Example: both("arm", 10, 20, 5) gives left_arm (10, -20, -5).
        rot.put("left_" + bone, new float[]{x, -y, -z});
        return this;
    }

    ZhuBajiePose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    ZhuBajiePose copy() {
        ZhuBajiePose c = new ZhuBajiePose();
        // Each array is cloned, so writing into one pose's array never changes the other pose.
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** A copy of this pose with {@code other}'s bones overriding it. */
    ZhuBajiePose with(ZhuBajiePose other) {
        ZhuBajiePose c = copy();
        other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** ADDITIVE: every bone of {@code other} sums onto a copy of this pose. */
    ZhuBajiePose plus(ZhuBajiePose other) {
        ZhuBajiePose c = copy();
        // A bone missing from this pose takes other's value. A bone present in both is summed per
        // axis: (10, 0, 0) plus (5, 2, 0) gives (15, 2, 0). The new arrays keep both sources
        // unchanged.
        other.rot.forEach((k, v) -> c.rot.merge(k, new float[]{v[0], v[1], v[2]},
                (a, b) -> new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]}));
        other.pos.forEach((k, v) -> c.pos.merge(k, new float[]{v[0], v[1], v[2]},
                (a, b) -> new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]}));
        return c;
    }

    /**
     * The mirrored twin: left/right bones swap, positions flip on x and
     * rotations have y and z negated.
     */
    ZhuBajiePose mirror() {
        ZhuBajiePose m = new ZhuBajiePose();
        // Bones without a side prefix keep their name but are still flipped. Mirroring twice
        // restores every value.
        rot.forEach((k, v) -> m.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
        pos.forEach((k, v) -> m.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
        return m;
    }

    private static String swap(String bone) {
        // 6 and 5 are the lengths of "right_" and "left_".
        if (bone.startsWith("right_")) return "left_" + bone.substring(6);
        if (bone.startsWith("left_")) return "right_" + bone.substring(5);
        return bone;
    }

    /**
     * Shared by every missing bone, so it must never be written to.
     */
    private static final float[] ZERO = {0f, 0f, 0f};

    /**
     * One clip: frames are (tick, pose) pairs, each pose laid over
     * {@code stance}.
     */
    static AnimationDefinition clip(ZhuBajiePose stance, float lengthTicks, boolean looping, Object... frames) {
        return build(stance, lengthTicks, looping, frames);
    }

    /** A clip built from the key poses alone, with no stance underneath. */
    static AnimationDefinition additive(float lengthTicks, boolean looping, Object... frames) {
        return build(null, lengthTicks, looping, frames);
    }

    private static AnimationDefinition build(ZhuBajiePose stance, float lengthTicks, boolean looping, Object... frames) {
        // The length goes from ticks to seconds: 30 ticks gives 1.5.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<ZhuBajiePose> poses = new ArrayList<>();
        // Frames alternate tick and pose. An odd count throws on frames[i + 1], and a wrong type
        // throws ClassCastException. A tick can be any Number.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            ZhuBajiePose pose = (ZhuBajiePose) frames[i + 1];
            // With no stance, a bone absent from a frame falls to zero instead of to the stance.
            poses.add(stance != null ? stance.with(pose) : pose);
        }
        // The union of all frames' bones, so every channel gets exactly one key per frame. With no
        // frames, no channel is added.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (ZhuBajiePose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        // Bones missing from a key pose are keyed at zero.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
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

    /**
     * Angle in radians for {@code fullTurns} turns between {@code from} and
     * {@code to}, eased by an even blend of smoothstep and linear progress.
     */
    static float turns(float age, float from, float to, float fullTurns) {
        // Clamped, so ages before from give 0 and ages after to give 1. to must be greater than
        // from.
        float u = Math.max(0, Math.min(1, (age - from) / (to - from)));
        // Averaging keeps the ends at 0 and 1 but starts with slope 0.5, not from rest. At u =
        // 0.25: (0.15625 + 0.25) / 2 = 0.203125.
        float eased = u * u * (3 - 2 * u) * 0.5f + u * 0.5f;
        // fullTurns = 2 ends at 4π.
        return eased * fullTurns * (float) (Math.PI * 2);
    }

    /** 0…1 smoothstep ramp between {@code from} and {@code to}. */
    static float ramp(float age, float from, float to) {
        float u = Math.max(0, Math.min(1, (age - from) / (to - from)));
        // u = 0.25 gives 0.15625. u = 0.5 gives 0.5.
        return u * u * (3 - 2 * u);
    }
}
