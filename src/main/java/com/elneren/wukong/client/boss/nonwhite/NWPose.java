/*
 * Builds boss animation poses bone by bone and compiles a sequence of them into an
 * AnimationDefinition. Rotations and positions go straight into the rot and pos maps, while arm
 * and blade targets are stored as world-facing angles and only converted in resolved(). resolved()
 * converts them by subtracting the x angles of every link above each bone. clip() takes (tick,
 * pose) pairs, resolves each pose, and writes one keyframe per frame for every bone that appears
 * in any frame. r, p, torso, legs and wide change this pose and return it; copy, with and shake
 * return a new pose and leave this one unchanged.
 */
package com.elneren.wukong.client.boss.nonwhite;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * 腳本編輯用的逐骨姿態。每個 pose 只寫要動的骨骼。
 * 手臂與刀以「世界向度」角度指定，由 {@link #resolved()} 扣掉上層繼承角換算回各骨局部值。
 */
final class NWPose {

    /**
     * Rest x angles of each link in the arm chain. For a world-aimed bone, resolved() sets the
     * local x to the target minus the sum of these and of the torso pitch above it.
     */
    static final float TORSO = 12.605072F;        // 軀幹 x 基準
    static final float ARM = -11.459156F;
    static final float FORE = -34.37747F;
    static final float BLADE = 90.0F;             // 刀相對前臂的 x 基準

    /**
     * Keyed by bone name. Insertion order is kept, so clip() emits channels in the order bones
     * were first written. A later write to the same bone replaces its whole array.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    // 手臂目標「世界向度」，由 resolved 換算回各骨局部值。null = 不動這隻。
    private float[] rAim, lAim;        // {x, y, z, forearmX}
    /**
     * A null target means resolved() leaves that bone as rot has it. For the arms, the blade then
     * uses the rest forearm angle.
     */
    private float[] aBlade, bBlade;    // {x, y}

    static NWPose pose() { return new NWPose(); }

    // ===== 旋轉/位移 =====
    NWPose r(String bone, float x, float y, float z) {
        // Stores a fresh array, which replaces any earlier rotation of this bone, including one
        // written by torso() or legs().
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    NWPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * Only a rotation written to "whole" with r() enters the torso sum in resolved(); this
     * position does not.
     */
    NWPose at(float x, float y, float z) {              // 整體骨架位移
        return p("whole", x, y, z);
    }

    // ===== 一組語義動作 =====

    /** 軀幹：身體/胸口俯仰、胸口轉向（身體與胸口按 0.35/0.65 分攤）、頭部俯仰與轉向。 */
    NWPose torso(float bodyPitch, float chestPitch, float chestYaw, float headPitch, float headYaw) {
        // Chest yaw is split between the two bones, so the total stays whole. For example,
        // chestYaw 20 gives body 7 and chest 13.
        r("body", bodyPitch, chestYaw * 0.35f, 0);
        r("chest", chestPitch, chestYaw * 0.65f, 0);
        r("head", headPitch, headYaw, 0);
        return this;
    }

    /** 右臂/前臂，世界向度。 */
    NWPose rArm(float shoulderX, float y, float z, float foreX) {
        // Only stored here. The conversion waits for resolved(), so torso pitches set later in the
        // chain are still subtracted.
        rAim = new float[]{shoulderX, y, z, foreX};
        return this;
    }

    /** 左臂/前臂，世界向度。 */
    NWPose lArm(float shoulderX, float y, float z, float foreX) {
        float[] a = new float[]{shoulderX, y, z, foreX};
        lAim = a;
        return this;
    }

    /** 刀A/B，世界向度角度與扭轉。 */
    NWPose bladeA(float x, float y) {
        aBlade = new float[]{x, y};
        return this;
    }

    NWPose bladeB(float x, float y) {
        bBlade = new float[]{x, y};
        return this;
    }

    /** 雙腿 pitch：rThigh,rShin,rFoot,lThigh,lShin,lFoot。 */
    NWPose legs(float rth, float rsh, float rfo, float lth, float lsh, float lfo) {
        r("right_thigh", rth, 0, 0); r("right_shin", rsh, 0, 0); r("right_foot", rfo, 0, 0);
        r("left_thigh", lth, 0, 0); r("left_shin", lsh, 0, 0); r("left_foot", lfo, 0, 0);
        return this;
    }

    /** 雙腿外開 degrees 度，腳掌反向回正。 */
    NWPose wide(float degrees) {
        // The clone is required because getOrDefault can return the shared ZERO array, and writing
        // into it would change the default for every bone. The thigh's x and y are kept, so call
        // legs() before wide(); calling legs() afterwards resets z to 0.
        float[] rt = rot.getOrDefault("right_thigh", ZERO).clone();
        float[] lt = rot.getOrDefault("left_thigh", ZERO).clone();
        rt[2] = degrees; lt[2] = -degrees;
        r("right_thigh", rt[0], rt[1], rt[2]); r("left_thigh", lt[0], lt[1], lt[2]);
        float[] rf = rot.getOrDefault("right_foot", ZERO).clone();
        float[] lf = rot.getOrDefault("left_foot", ZERO).clone();
        rf[2] = -degrees; lf[2] = degrees;
        r("right_foot", rf[0], rf[1], rf[2]); r("left_foot", lf[0], lf[1], lf[2]);
        return this;
    }

    /**
     * Copies each array, so edits to the copy never reach this pose's arrays.
     */
    NWPose copy() {
        NWPose n = new NWPose();
        rot.forEach((k, v) -> n.rot.put(k, v.clone()));
        pos.forEach((k, v) -> n.pos.put(k, v.clone()));
        n.rAim = rAim == null ? null : rAim.clone();
        n.lAim = lAim == null ? null : lAim.clone();
        n.aBlade = aBlade == null ? null : aBlade.clone();
        n.bBlade = bBlade == null ? null : bBlade.clone();
        return n;
    }

    /** 覆疊另一個 pose（只蓋過它寫過的骨）。 */
    NWPose with(NWPose o) {
        // Each bone or target that o wrote replaces the whole entry here. Bones that only this
        // pose has are kept.
        NWPose n = copy();
        o.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
        if (o.rAim != null) n.rAim = o.rAim.clone();
        if (o.lAim != null) n.lAim = o.lAim.clone();
        if (o.aBlade != null) n.aBlade = o.aBlade.clone();
        if (o.bBlade != null) n.bBlade = o.bBlade.clone();
        return n;
    }

    /** 回傳一份胸口與頭部加上顫動偏移的副本。 */
    NWPose shake(float bob) {
        // For example, with bob 2 the chest y gains 2 and the head y loses 2.8 while its z gains
        // 1. New arrays are stored, so this pose is not changed.
        float[] c = rot.getOrDefault("chest", ZERO);
        float[] h = rot.getOrDefault("head", ZERO);
        NWPose n = this.copy();
        n.rot.put("chest", new float[]{c[0], c[1] + bob, c[2]});
        n.rot.put("head", new float[]{h[0], h[1] - bob * 1.4f, h[2] + bob * 0.5f});
        return n;
    }

    /**
     * 把世界向度手臂與刀的目標換算成各骨局部值。
     * 未指定的手臂沿用基準前臂角度給刀使用。
     */
    Map<String, float[]> resolved() {
        Map<String, float[]> out = new LinkedHashMap<>(rot);
        // Only x (pitch) is compensated. With no whole/body/chest rotations, torso is 12.605072,
        // and the rest forearm world angle is 12.605072 − 11.459156 − 34.37747 = −33.231554.
        float torso = TORSO + rot.getOrDefault("whole", ZERO)[0]
                + rot.getOrDefault("body", ZERO)[0] + rot.getOrDefault("chest", ZERO)[0];
        float rForeWorld = torso + ARM + FORE;
        float lForeWorld = rForeWorld;

        if (rAim != null) {
            float[] a = rAim;
            // Example: rArm(−90, 0, 0, −60) with the default torso gives an arm x of −90 −
            // 12.605072 + 11.459156 = −91.145916 and a forearm x of −60 + 90 + 34.37747 =
            // 64.37747. Adding these back down the chain gives −90 and −60. The y and z values
            // pass through unchanged.
            out.put("right_arm", new float[]{a[0] - torso - ARM, a[1], a[2]});
            out.put("right_forearm", new float[]{a[3] - a[0] - FORE, 0, 0});
            rForeWorld = a[3];
        }

        if (lAim != null) {
            float[] la = lAim;
            out.put("left_arm", new float[]{la[0] - torso - ARM, la[1], la[2]});
            out.put("left_forearm", new float[]{la[3] - la[0] - FORE, 0, 0});
            lForeWorld = la[3];
        }

        if (aBlade != null) {
            // Uses the right forearm's world angle, either the aimed one or the rest one. For
            // example, bladeA(0, y) with the defaults gives 0 + 33.231554 − 90 = −56.768446.
            out.put("blade_a", new float[]{aBlade[0] - rForeWorld - BLADE, aBlade[1], 0});
        }

        if (bBlade != null) {
            // The left-side blade is written to the bone named blade_b_split.
            out.put("blade_b_split", new float[]{bBlade[0] - lForeWorld - BLADE, bBlade[1], 0});
        }
        return out;
    }

    // ===== 編成成 AnimationDefinition =====

    /** 逐骨取樣編成 keyframe；frames 是 (tick, pose) 成對資料。 */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // Durations and frame ticks are divided by 20 to give seconds.
        AnimationDefinition.Builder b =
                AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (loop) b.m_232274_();

        java.util.List<Float> times = new java.util.ArrayList<>();
        java.util.List<Map<String, float[]>> rots = new java.util.ArrayList<>();
        java.util.List<Map<String, float[]>> poss = new java.util.ArrayList<>();
        // frames must alternate a number and an NWPose. An odd length throws
        // ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            NWPose f = (NWPose) frames[i + 1];
            rots.add(f.resolved());
            poss.add(f.pos);
        }

        // Every bone written in any frame gets a channel, so every channel has exactly one key per
        // frame.
        java.util.Set<String> rBones = new java.util.LinkedHashSet<>();
        java.util.Set<String> pBones = new java.util.LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++) {
            rBones.addAll(rots.get(i).keySet());
            pBones.addAll(poss.get(i).keySet());
        }

        for (String bone : rBones) {
            Keyframe[] keys = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++) {
                // A bone missing from a frame is keyed to zero at that time, so a bone set in only
                // some frames swings back to 0 in between. Build later frames with with() to keep
                // it held.
                float[] v = rots.get(i).getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : pBones) {
            Keyframe[] keys = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    private static final float[] ZERO = {0, 0, 0};
}
