/*
 * Builds keyframe animation definitions from pose snapshots, each mapping bone names to rotation,
 * position and scale triples filled through chainable setters and through helpers that mirror left
 * and right, bend the legs, crouch, overlay one pose on another or jitter the chest and head. clip
 * takes alternating tick and pose arguments, gathers every bone any pose touches, and emits one
 * channel per bone and kind with one keyframe per pose, filling bones a pose omits with zero
 * rotation or position, or unit scale.
 */
package com.elneren.wukong.client.boss.daoistmi;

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
 * 一个姿态快照：用 rot/pos/scale 三张按骨骼名索引的表描述。
 * {@link #clip} 把一串按 tick 排列的姿态转成 {@link AnimationDefinition}。
 */
final class DaoistMiPose {
    /**
     * Insertion-ordered maps make clip's channel order follow the order in which bones first
     * appear across the poses.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();    // bone -> rx,ry,rz
    final Map<String, float[]> pos = new LinkedHashMap<>();    // bone -> x,y,z
    final Map<String, float[]> scale = new LinkedHashMap<>();  // bone -> sx,sy,sz

    static DaoistMiPose pose() {
        return new DaoistMiPose();
    }

    /**
     * The setters overwrite any earlier triple for the same bone with a new array and return this,
     * so calls chain.
     */
    DaoistMiPose r(String b, float x, float y, float z) {
        rot.put(b, new float[]{x, y, z});
        return this;
    }

    /** 左右镜像：right_ 原样，left_ 的 y/z 取反。 */
    DaoistMiPose both(String stem, float x, float y, float z) {
        rot.put("right_" + stem, new float[]{x, y, z});
        // For example both("arm", 10, 20, -5) stores right_arm as (10, 20, -5) and left_arm as
        // (10, -20, 5).
        rot.put("left_" + stem, new float[]{x, -y, -z});
        return this;
    }

    DaoistMiPose p(String b, float x, float y, float z) {
        pos.put(b, new float[]{x, y, z});
        return this;
    }

    DaoistMiPose s(String b, float x, float y, float z) {
        scale.put(b, new float[]{x, y, z});
        return this;
    }

    /**
     * 一次设双腿 3 段（弯；度）。
     */
    DaoistMiPose legs(float rt, float rs, float rf, float lt, float ls, float lf) {
        // Each leg bone gets only an x rotation, and y and z are reset to 0, replacing any earlier
        // rotation on these six bones.
        rot.put("right_thigh", new float[]{rt, 0, 0});
        rot.put("right_shin", new float[]{rs, 0, 0});
        rot.put("right_foot", new float[]{rf, 0, 0});
        rot.put("left_thigh", new float[]{lt, 0, 0});
        rot.put("left_shin", new float[]{ls, 0, 0});
        rot.put("left_foot", new float[]{lf, 0, 0});
        return this;
    }

    /**
     * 双足下蹲。depth=弯膝幅度（度），drop=整身下沉量。
     */
    DaoistMiPose crouch(float depth, float drop) {
        // crouch(40, 2) gives thighs -22, shins 40 and feet -18 on both legs and moves "whole"
        // down by 2.
        return legs(-depth * 0.55f, depth, -depth * 0.45f,
                -depth * 0.55f, depth, -depth * 0.45f)
                .p("whole", 0, -drop, 0);
    }

    /**
     * 深拷贝（姿态在传递后互不影响）。
     */
    DaoistMiPose copy() {
        DaoistMiPose q = new DaoistMiPose();
        rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        scale.forEach((k, v) -> q.scale.put(k, v.clone()));
        return q;
    }

    /**
     * 在当前姿态之上叠加 o（o 的骨骼覆盖同名通道）。
     */
    DaoistMiPose with(DaoistMiPose o) {
        // Neither this pose nor o is changed: o's triples replace same-named entries, and all
        // other entries keep this pose's values.
        DaoistMiPose q = copy();
        o.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        o.scale.forEach((k, v) -> q.scale.put(k, v.clone()));
        return q;
    }

    /**
     * 抖动：在 chest/head 现有角度上叠加按 d 缩放的偏移。
     */
    DaoistMiPose shake(float d) {
        // A missing chest or head counts as zero rotation. With d = 2 the chest gains 1 on x and 2
        // on y, and the head loses 2.8 on y and gains 1 on z.
        float[] c = rot.getOrDefault("chest", ZERO);
        float[] h = rot.getOrDefault("head", ZERO);
        return with(pose().r("chest", c[0] + d * 0.5f, c[1] + d, c[2])
                .r("head", h[0], h[1] - d * 1.4f, h[2] + d * 0.5f));
    }

    /**
     * 按 [tick,pose,...] 拼一段 AnimationDefinition。tick 按每秒 20 换算为秒。
     */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... kf) {
        // Length is given in ticks, so 40 ticks become a 2-second definition.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) {
            b.m_232274_();
        }

        List<Float> ts = new ArrayList<>();
        List<DaoistMiPose> ps = new ArrayList<>();
        // kf must alternate a Number tick and a DaoistMiPose: an odd length throws
        // ArrayIndexOutOfBoundsException on the last pair, and wrong types throw
        // ClassCastException. Ticks are divided by 20, so 10 becomes 0.5 seconds, and they are
        // kept in argument order without sorting.
        for (int i = 0; i < kf.length; i += 2) {
            ts.add(((Number) kf[i]).floatValue() / 20f);
            ps.add((DaoistMiPose) kf[i + 1]);
        }

        Set<String> rotBones = new LinkedHashSet<>(), posBones = new LinkedHashSet<>(), scaleBones = new LinkedHashSet<>();
        for (DaoistMiPose p : ps) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
            scaleBones.addAll(p.scale.keySet());
        }

        // Every pose yields a keyframe for every rotated bone, so a pose that omits a bone pins it
        // to zero rotation at that time instead of leaving it to interpolate between its
        // neighbours.
        for (String bone : rotBones) {
            Keyframe[] arr = new Keyframe[ps.size()];
            for (int i = 0; i < ps.size(); i++) {
                float[] r = ps.get(i).rot.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253186_(r[0], r[1], r[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, arr));
        }
        for (String bone : posBones) {
            Keyframe[] arr = new Keyframe[ps.size()];
            for (int i = 0; i < ps.size(); i++) {
                float[] pv = ps.get(i).pos.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253126_(pv[0], pv[1], pv[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, arr));
        }
        for (String bone : scaleBones) {
            Keyframe[] arr = new Keyframe[ps.size()];
            for (int i = 0; i < ps.size(); i++) {
                // Scale gaps default to ONE rather than zero, so a pose that omits a bone keeps it
                // at unit size.
                float[] sc = ps.get(i).scale.getOrDefault(bone, ONE);
                arr[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253004_(sc[0], sc[1], sc[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, arr));
        }
        return b.m_232282_();
    }

    /**
     * These shared arrays are handed out by getOrDefault and only read by the callers above, so
     * they must never be written to.
     */
    private static final float[] ZERO = {0, 0, 0}, ONE = {1, 1, 1};
}
