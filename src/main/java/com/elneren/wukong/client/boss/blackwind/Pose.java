package com.elneren.wukong.client.boss.blackwind;

import java.util.HashMap;
import java.util.Map;

/**
 * One full-body pose: rotation / position / scale per bone. Every change returns a new pose,
 * so a pose can be built up fluently.
 */
final class Pose {
    /**
     * Copies share the stored float arrays. Nothing here writes into a stored array, but a write
     * through map() would reach every pose holding that array.
     */
    private final Map<String, float[]> rot, pos, scl;

    Pose() {
        this(new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    private Pose(Map<String, float[]> r, Map<String, float[]> p, Map<String, float[]> s) {
        rot = r;
        pos = p;
        scl = s;
    }

    private Pose copy() {
        return new Pose(new HashMap<>(rot), new HashMap<>(pos), new HashMap<>(scl));
    }

    /** Rotation in degrees. */
    Pose r(String bone, float x, float y, float z) {
        Pose p = copy();
        p.rot.put(bone, new float[]{x, y, z});
        return p;
    }

    /** Position in pixels. */
    Pose t(String bone, float x, float y, float z) {
        Pose p = copy();
        p.pos.put(bone, new float[]{x, y, z});
        return p;
    }

    /** Scale. */
    Pose s(String bone, float x, float y, float z) {
        Pose p = copy();
        p.scl.put(bone, new float[]{x, y, z});
        return p;
    }

    /** Merge another pose's channels in; the other pose wins per bone. */
    Pose with(Pose other) {
        // The other pose replaces a bone's whole triple on each channel, not single axes.
        Pose p = copy();
        p.rot.putAll(other.rot);
        p.pos.putAll(other.pos);
        p.scl.putAll(other.scl);
        return p;
    }

    /**
     * Add to the bone's rotation already set in this pose (zero if unset). Degrees.
     */
    Pose add(String bone, float x, float y, float z) {
        // The default array is never stored, so an unset bone simply starts from zero.
        float[] c = rot.getOrDefault(bone, new float[3]);
        return r(bone, c[0] + x, c[1] + y, c[2] + z);
    }

    Map<String, float[]> map(int channel) {
        // Channel 0 is rotation and 1 is position; any other value gives scale. The live map is
        // returned.
        return channel == 0 ? rot : channel == 1 ? pos : scl;
    }
}
