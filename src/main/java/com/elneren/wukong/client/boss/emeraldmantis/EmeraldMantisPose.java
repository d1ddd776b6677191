/*
 * Holds one animation frame as rotation and offset triples keyed by bone name, built fluently with
 * r, p, side and both, which write into this pose and return it. copy, with, plus, mirrored and
 * lerp leave their inputs alone and return a fresh pose with new arrays. Left and right bones are
 * paired only through the right_ and left_ name prefixes, which mirrored swaps.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 一帧姿态：记录每块骨的旋转与偏移。左右两侧靠 {@code right_ / left_} 前缀区分，
 * {@link #mirrored()} 据此交换两侧。
 */
public final class EmeraldMantisPose {

    /**
     * Default for a bone missing on one side of plus or mixInto; it is only read there, and each
     * result gets a new array.
     */
    public static final float[] ZERO = {0f, 0f, 0f};

    /** bone → {x, y, z} 旋转 */
    public final Map<String, float[]> rot = new LinkedHashMap<>();
    /** bone → {x, y, z} 偏移 */
    public final Map<String, float[]> pos = new LinkedHashMap<>();

    public static EmeraldMantisPose pose() {
        return new EmeraldMantisPose();
    }

    public EmeraldMantisPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    public EmeraldMantisPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** 一侧镜像：左侧 y/z 取反，x 同号。 */
    public EmeraldMantisPose side(boolean right, String bone, float x, float y, float z) {
        // The right side takes the values as given, and the left side keeps x and negates y and z,
        // e.g. (10, 20, -5) for right_arm becomes (10, -20, 5) for left_arm.
        return right ? r("right_" + bone, x, y, z) : r("left_" + bone, x, -y, -z);
    }

    /** 两侧对称。 */
    public EmeraldMantisPose both(String bone, float x, float y, float z) {
        return side(true, bone, x, y, z).side(false, bone, x, y, z);
    }

    public EmeraldMantisPose copy() {
        EmeraldMantisPose q = new EmeraldMantisPose();
        // Arrays are cloned so edits to the copy's triples don't reach this pose.
        rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        return q;
    }

    /** 覆盖合并（other 的值优先）。 */
    public EmeraldMantisPose with(EmeraldMantisPose other) {
        EmeraldMantisPose q = copy();
        other.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
        return q;
    }

    /** 逐骨累加。 */
    public EmeraldMantisPose plus(EmeraldMantisPose other) {
        EmeraldMantisPose q = copy();
        other.rot.forEach((k, v) -> {
            // A bone present only in other is added to zero, so it comes through unchanged.
            float[] a = q.rot.getOrDefault(k, ZERO);
            q.rot.put(k, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
        });
        other.pos.forEach((k, v) -> {
            float[] a = q.pos.getOrDefault(k, ZERO);
            q.pos.put(k, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
        });
        return q;
    }

    /** 左右翻转。 */
    public EmeraldMantisPose mirrored() {
        EmeraldMantisPose q = new EmeraldMantisPose();
        rot.forEach((k, v) -> q.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
        // Rotations flip y and z while offsets flip x; bones without a side prefix keep their name
        // but still get flipped values.
        pos.forEach((k, v) -> q.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
        return q;
    }

    private static String swap(String bone) {
        // 6 and 5 are the lengths of "right_" and "left_".
        if (bone.startsWith("right_")) return "left_" + bone.substring(6);
        if (bone.startsWith("left_"))  return "right_" + bone.substring(5);
        return bone;
    }

    /**
     * 逐骨线性插值。
     * 任一端缺的骨按零处理（等于从中立态滑入）。
     */
    public static EmeraldMantisPose lerp(EmeraldMantisPose a, EmeraldMantisPose b, float t) {
        EmeraldMantisPose q = new EmeraldMantisPose();
        mixInto(q.rot, a.rot, b.rot, t);
        mixInto(q.pos, a.pos, b.pos, t);
        return q;
    }

    private static void mixInto(Map<String, float[]> out, Map<String, float[]> a, Map<String, float[]> b, float t) {
        // Union of both key sets, with a's order first; e.g. with t = 0.25, x[0] = 0 and y[0] = 8
        // give 2.
        Set<String> keys = new LinkedHashSet<>(a.keySet());
        keys.addAll(b.keySet());
        for (String k : keys) {
            float[] x = a.getOrDefault(k, ZERO);
            float[] y = b.getOrDefault(k, ZERO);
            out.put(k, new float[]{
                    x[0] + (y[0] - x[0]) * t,
                    x[1] + (y[1] - x[1]) * t,
                    x[2] + (y[2] - x[2]) * t});
        }
    }
}
