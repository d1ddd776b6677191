/*
 * Holds per-bone rotation, position and scale triples for one keyframe and treats them as values.
 * r, t, s, with and add each copy all three maps before changing one, leaving the receiver as it
 * was. Clip reads the maps through map when building channels.
 */
package com.elneren.wukong.client.boss.redboy;

import java.util.HashMap;
import java.util.Map;

/** 一个关键帧里的骨骼姿态；每次修改都派生出新的副本，原姿态不变。 */
final class Pose {
    /**
     * Each bone name maps to a float[3]. Copies share these arrays, and the shown code only
     * replaces entries, never writes into an array.
     */
    private final Map<String, float[]> rot;
    private final Map<String, float[]> pos;
    private final Map<String, float[]> scale;

    Pose() {
        this(new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    private Pose(Map<String, float[]> rot, Map<String, float[]> pos, Map<String, float[]> scale) {
        this.rot = rot;
        this.pos = pos;
        this.scale = scale;
    }

    private Pose copy() {
        return new Pose(new HashMap<>(rot), new HashMap<>(pos), new HashMap<>(scale));
    }

    Pose r(String bone, float x, float y, float z) {
        Pose next = copy();
        next.rot.put(bone, new float[]{x, y, z});
        return next;
    }

    Pose t(String bone, float x, float up, float back) {
        Pose next = copy();
        next.pos.put(bone, new float[]{x, up, back});
        return next;
    }

    Pose s(String bone, float x, float y, float z) {
        Pose next = copy();
        next.scale.put(bone, new float[]{x, y, z});
        return next;
    }

    /** 合并另一姿态的全部通道（另一份覆盖同名骨骼）。 */
    Pose with(Pose other) {
        Pose next = copy();
        next.rot.putAll(other.rot);
        next.pos.putAll(other.pos);
        next.scale.putAll(other.scale);
        return next;
    }

    /** 在已设旋转上叠加偏移。 */
    Pose add(String bone, float x, float y, float z) {
        // An unset rotation counts as zeros; head at {10, 0, 0} plus add(head, 5, 0, 0) gives {15,
        // 0, 0}.
        float[] v = rot.getOrDefault(bone, new float[3]);
        return r(bone, v[0] + x, v[1] + y, v[2] + z);
    }

    Map<String, float[]> map(int kind) {
        // Returns the live map, not a copy; 0 gives rotation, 1 gives position, and any other
        // value gives scale.
        return kind == 0 ? rot : (kind == 1 ? pos : scale);
    }
}
