package com.elneren.wukong.client.boss.fengtail;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sparse partial pose for the FengTail boss: per-bone rotation and position triples, keyed by bone name.
 * Bones not present read as {@link #ZERO}.
 */
public final class FengTailPose {

    /**
     * Shared array handed out by getOrDefault; nothing here writes into it. If it were stored in a
     * map and changed, every missing bone would read the change.
     */
    public static final float[] ZERO = new float[]{0f, 0f, 0f};

    public final Map<String, float[]> rot = new LinkedHashMap<>();
    public final Map<String, float[]> pos = new LinkedHashMap<>();

    public static FengTailPose pose() {
        return new FengTailPose();
    }

    /** Set the rotation of a bone. */
    public FengTailPose r(String part, float x, float y, float z) {
        // Replaces the whole triple and changes this pose in place.
        rot.put(part, new float[]{x, y, z});
        return this;
    }

    /** Set the position of a bone. */
    public FengTailPose p(String part, float x, float y, float z) {
        pos.put(part, new float[]{x, y, z});
        return this;
    }

    /** Set the rotation of one side's bone; the left side gets y and z mirrored. */
    public FengTailPose side(boolean right, String part, float x, float y, float z) {
        // Mirrors across the midplane: both("forewing", 0, -6, 14) gives right (0, -6, 14) and
        // left (0, 6, -14).
        return right
                ? r("right_" + part, x, y, z)
                : r("left_" + part, x, -y, -z);
    }

    /** Set the rotation of the bone on both sides, mirrored. */
    public FengTailPose both(String part, float x, float y, float z) {
        return side(true, part, x, y, z).side(false, part, x, y, z);
    }

    /** Deep copy. */
    public FengTailPose copy() {
        FengTailPose out = pose();
        // Arrays are cloned, so edits to the copy never reach the source.
        rot.forEach((part, v) -> out.rot.put(part, v.clone()));
        pos.forEach((part, v) -> out.pos.put(part, v.clone()));
        return out;
    }

    /** A copy with another pose laid on top, the other pose's values winning per bone. */
    public FengTailPose with(FengTailPose other) {
        FengTailPose out = copy();
        // Replaces the whole triple per bone, not per axis.
        other.rot.forEach((part, v) -> out.rot.put(part, v.clone()));
        other.pos.forEach((part, v) -> out.pos.put(part, v.clone()));
        return out;
    }

    /** A copy with another pose's values added per bone. Missing bones read as {@link #ZERO}. */
    public FengTailPose plus(FengTailPose other) {
        FengTailPose out = copy();
        other.rot.forEach((part, v) -> {
            // Missing bones start from ZERO, so adding (0, 0, 2) where there is no entry gives (0,
            // 0, 2); a fresh array is always stored.
            float[] a = out.rot.getOrDefault(part, ZERO);
            out.rot.put(part, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
        });
        other.pos.forEach((part, v) -> {
            float[] a = out.pos.getOrDefault(part, ZERO);
            out.pos.put(part, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
        });
        return out;
    }

    /** Blend two poses by {@code f} (0 → a, 1 → b), bone by bone. Either side's missing bone reads as
     * {@link #ZERO}. */
    public static FengTailPose lerp(FengTailPose a, FengTailPose b, float f) {
        FengTailPose out = pose();
        mixInto(out.rot, a.rot, b.rot, f);
        mixInto(out.pos, a.pos, b.pos, f);
        return out;
    }

    private static void mixInto(Map<String, float[]> out, Map<String, float[]> a, Map<String, float[]> b, float f) {
        // Union of both sides, in a's order followed by b's new bones.
        Set<String> parts = new LinkedHashSet<>(a.keySet());
        parts.addAll(b.keySet());
        for (String part : parts) {
            float[] x = a.getOrDefault(part, ZERO);
            float[] y = b.getOrDefault(part, ZERO);
            // A bone present on only one side fades toward zero rather than holding: (10, 0, 0)
            // against a missing bone at f 0.25 gives (7.5, 0, 0).
            out.put(part, new float[]{
                    x[0] + (y[0] - x[0]) * f,
                    x[1] + (y[1] - x[1]) * f,
                    x[2] + (y[2] - x[2]) * f});
        }
    }

}
