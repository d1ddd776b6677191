/*
 * Builds keyframe animations from chained pose objects. A pose holds per-bone rotation and
 * position triples, plus a set of bones to interpolate linearly. r, a, p, spin, lin and legs fill
 * a pose, and copy and with derive new ones. clip turns alternating tick and pose arguments into
 * one channel per bone across all frames. Rotations given through a are stored relative to STANCE.
 */
package com.elneren.wukong.client.spell.hoarfrost;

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
 * 冰侵动作的关键帧构建器:以骨骼旋转/位移描述姿态, 再由 {@link #clip} 生成动画定义。
 * 角度以「度」写作。
 */
final class HoarfrostPose {

    /** 基本站姿(度):{@link #a} 写入的绝对角度会减去这里的偏置 */
    static final Map<String, float[]> STANCE = new HashMap<>();
    static {
        // Stance values are written in radians and converted to degrees by deg (for example, 0.25
        // becomes about 14.3), matching the degree values the builders take.
        STANCE.put("body", deg(0.1f, 0, 0));
        STANCE.put("chest", deg(0.25f, 0, 0));
        STANCE.put("head", deg(-0.25f, 0, 0));
        STANCE.put("right_arm", deg(-0.15f, 0, 0.1f));
        STANCE.put("right_forearm", deg(-0.35f, 0, 0));
        STANCE.put("left_arm", deg(-0.15f, 0, -0.1f));
        STANCE.put("left_forearm", deg(-0.35f, 0, 0));
        STANCE.put("right_fingers", deg(-0.6f, 0, 0));
        STANCE.put("left_fingers", deg(-0.6f, 0, 0));
        STANCE.put("right_thigh", deg(-0.2f, 0, 0));
        STANCE.put("left_thigh", deg(-0.2f, 0, 0));
        STANCE.put("right_shin", deg(0.35f, 0, 0));
        STANCE.put("left_shin", deg(0.35f, 0, 0));
        STANCE.put("right_foot", deg(-0.15f, 0, 0));
        STANCE.put("left_foot", deg(-0.15f, 0, 0));
    }
    /**
     * The thigh stance pitch in radians, the same -0.2 as the thigh entries above; HoarfrostModel
     * measures thigh lift against it.
     */
    static final float THIGH = -0.2f;

    private static float[] deg(float x, float y, float z) {
        return new float[]{(float) Math.toDegrees(x), (float) Math.toDegrees(y), (float) Math.toDegrees(z)};
    }
    /**
     * The default for bones absent from STANCE or from a pose; it is a shared array, so it must
     * not be written to.
     */
    static final float[] ZERO = {0, 0, 0};

    /**
     * Insertion order is kept, so clip adds channels in the order bones were first written.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Set<String> linear = new HashSet<>();

    static HoarfrostPose pose() {
        return new HoarfrostPose();
    }

    /** 直接写入相对旋转, 不减基本站姿 */
    HoarfrostPose r(String b, float x, float y, float z) {
        rot.put(b, new float[]{x, y, z});
        return this;
    }

    /** 写入绝对角度:减去基本站姿的偏置 */
    HoarfrostPose a(String b, float x, float y, float z) {
        float[] s = STANCE.getOrDefault(b, ZERO);
        // For example, a("right_thigh", -30, 0, 0) stores about -30 + 11.5 = -18.5; bones without
        // a stance entry are stored as given.
        rot.put(b, new float[]{x - s[0], y - s[1], z - s[2]});
        return this;
    }

    HoarfrostPose a(String b, float x) {
        float[] s = STANCE.getOrDefault(b, ZERO);
        // The pitch-only form keeps the stance yaw and roll, so the stored yaw and roll offsets
        // are zero.
        return a(b, x, s[1], s[2]);
    }

    HoarfrostPose p(String b, float x, float y, float z) {
        pos.put(b, new float[]{x, y, z});
        return this;
    }

    /** 全身绕纵轴旋转, 使用线性插值 */
    HoarfrostPose spin(float degrees) {
        // Keeps any pitch and roll already set on whole and replaces only its yaw; marking whole
        // linear gives an even turning speed between keyframes.
        float[] old = rot.getOrDefault("whole", ZERO);
        rot.put("whole", new float[]{old[0], degrees, old[2]});
        linear.add("whole");
        return this;
    }

    HoarfrostPose lin(String b) {
        linear.add(b);
        return this;
    }

    /** 双腿的绝对俯仰角:右大腿、右小腿、右脚, 左大腿、左小腿、左脚 */
    HoarfrostPose legs(float rFore, float rShin, float rFoot,
                       float lFore, float lShin, float lFoot) {
        a("right_thigh", rFore);
        a("right_shin", rShin);
        a("right_foot", rFoot);
        a("left_thigh", lFore);
        a("left_shin", lShin);
        a("left_foot", lFoot);
        return this;
    }

    HoarfrostPose copy() {
        HoarfrostPose q = new HoarfrostPose();
        // The arrays are cloned, so editing the copy never changes this pose.
        rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        q.linear.addAll(linear);
        return q;
    }

    /** 返回副本, 其上叠加另一姿态(同名骨骼以另一姿态为准) */
    HoarfrostPose with(HoarfrostPose o) {
        HoarfrostPose q = copy();
        // Bones are replaced, not added together; the linear set only grows, so a bone marked
        // linear by either pose stays linear.
        o.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        q.linear.addAll(o.linear);
        return q;
    }

    HoarfrostPose shake(float amount) {
        // Offsets are added to this pose's current chest and head. For example, amount 10 adds 4
        // to chest pitch and 10 to chest yaw, and gives the head -13 yaw and 4 roll. A new pose is
        // returned and this one is left unchanged.
        float[] c = rot.getOrDefault("chest", ZERO), h = rot.getOrDefault("head", ZERO);
        return with(pose().r("chest", c[0] + amount * 0.4f, c[1] + amount, c[2])
                .r("head", h[0], h[1] - amount * 1.3f, h[2] + amount * 0.4f));
    }

    /**
     * @param frames 交替的 tick 与姿态
     */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // The builder length is in seconds, so ticks are divided by 20; 40 ticks gives 2 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) b.m_232274_();

        List<Float> times = new ArrayList<>();
        List<HoarfrostPose> poses = new ArrayList<>();
        // Frames must alternate a Number and a pose, and an odd count or a wrong type throws here;
        // for example, (0, p0, 10, p1) gives keyframes at 0 and 0.5 seconds.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((HoarfrostPose) frames[i + 1]);
        }

        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> linearBones = new HashSet<>();
        // A bone written in any frame gets a keyframe in every frame.
        for (HoarfrostPose s : poses) {
            rotBones.addAll(s.rot.keySet());
            posBones.addAll(s.pos.keySet());
            linearBones.addAll(s.linear);
        }

        for (String bone : rotBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            // Linear interpolation applies if any frame marks the bone; otherwise the spline type
            // is used.
            var type = linearBones.contains(bone)
                    ? AnimationChannel.Interpolations.f_232229_ : AnimationChannel.Interpolations.f_232230_;
            for (int i = 0; i < poses.size(); i++) {
                // A frame without the bone uses zero, so the bone moves back toward zero offset at
                // that frame instead of holding its last value.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]), type);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        // Position channels always use the spline type, so lin has no effect on them.
        for (String bone : posBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        return b.m_232282_();
    }
}
