/*
 * Holds one keyframe's per-bone rotations, in degrees, and position offsets. The setters write
 * into the instance and return it, so calls can be chained. copy, with, shake and lerp build fresh
 * poses with cloned arrays, so a pose used as a shared template is not altered by them.
 */
package com.elneren.wukong.client.boss.shigandang;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 石敢当的骨骼姿态：各骨骼相对静止位姿的旋转（角度制）与位移。
 * 没有写入的骨骼即保持静止位姿。
 */
public final class ShigandangPose {

    /** 缺省骨骼使用的零向量 */
    public static final float[] ZERO = {0f, 0f, 0f};

    /**
     * Insertion-ordered, so ShigandangAnimations.clip creates channels in the order bones first
     * appear.
     */
    public final Map<String, float[]> rot = new LinkedHashMap<>();
    public final Map<String, float[]> pos = new LinkedHashMap<>();

    public static ShigandangPose pose() {
        return new ShigandangPose();
    }

    public ShigandangPose r(String bone, float rx, float ry, float rz) {
        rot.put(bone, new float[]{rx, ry, rz});
        return this;
    }

    /** 双侧同时设置：右侧原样，左侧 y/z 取反作镜像 */
    public ShigandangPose both(String branch, float rx, float ry, float rz) {
        // For example, both("arm", 10, 20, 30) stores right_arm (10, 20, 30) and left_arm (10,
        // -20, -30).
        rot.put("right_" + branch, new float[]{rx, ry, rz});
        rot.put("left_" + branch, new float[]{rx, -ry, -rz});
        return this;
    }

    /** 单侧：side<0 写右侧，否则写镜像后的左侧 */
    public ShigandangPose side(int side, String branch, float rx, float ry, float rz) {
        // A side of 0 counts as left.
        return side < 0 ? r("right_" + branch, rx, ry, rz) : r("left_" + branch, rx, -ry, -rz);
    }

    /** xyz 位移量 */
    public ShigandangPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    public ShigandangPose copy() {
        ShigandangPose p = new ShigandangPose();
        rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        return p;
    }

    /** 用另一姿态覆盖同名骨骼，返回新姿态 */
    public ShigandangPose with(ShigandangPose o) {
        // Bones only in this pose keep their values. Bones in o replace them whole, all three
        // components.
        ShigandangPose p = copy();
        o.rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        return p;
    }

    /** 胸、头和整体在现有角度上叠加一个小幅偏转 */
    public ShigandangPose shake(float dy) {
        float[] c = rot.getOrDefault("chest", ZERO);
        float[] h = rot.getOrDefault("head", ZERO);
        float[] rt = rot.getOrDefault("whole", ZERO);
        // For example, with dy = 10: chest y goes up 10 and z up 4, head y goes down 12, and whole
        // z goes up 3. Bones not yet set start from ZERO.
        return with(ShigandangPose.pose()
                .r("chest", c[0], c[1] + dy, c[2] + dy * 0.4f)
                .r("head", h[0], h[1] - dy * 1.2f, h[2])
                .r("whole", rt[0], rt[1], rt[2] + dy * 0.3f));
    }

    /** 两个姿态之间的线性插值 */
    public static ShigandangPose lerp(ShigandangPose a, ShigandangPose b, float t) {
        ShigandangPose p = new ShigandangPose();
        // t is not clamped, so values outside 0..1 extrapolate.
        mixInto(p.rot, a.rot, b.rot, t);
        mixInto(p.pos, a.pos, b.pos, t);
        return p;
    }

    private static void mixInto(Map<String, float[]> out, Map<String, float[]> a, Map<String, float[]> b, float t) {
        Set<String> keys = new LinkedHashSet<>(a.keySet());
        keys.addAll(b.keySet());
        for (String k : keys) {
            // A bone set in only one pose blends against zero. At t = 0.25, a value of 40 present
            // only in b gives 10.
            float[] u = a.getOrDefault(k, ZERO), v = b.getOrDefault(k, ZERO);
            out.put(k, new float[]{
                    u[0] + (v[0] - u[0]) * t,
                    u[1] + (v[1] - u[1]) * t,
                    u[2] + (v[2] - u[2]) * t});
        }
    }
}
