package com.elneren.wukong.client.boss.sonofstones;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Per-bone rotation and position offsets for one posed frame.
 */
public final class SonOfStonesPose {

    /**
     * Shared and never written here: plus and mixInto read it for absent bones, so writing to it
     * would shift every bone that a pose leaves out.
     */
    public static final float[] ZERO = {0, 0, 0};

    /** Model part name to (x, y, z) rotation delta. */
    public final Map<String, float[]> rot = new LinkedHashMap<>();
    /** Model part name to (x, y, z) position delta. */
    public final Map<String, float[]> pos = new LinkedHashMap<>();

    public static SonOfStonesPose pose() {
        return new SonOfStonesPose();
    }

    /**
     * Each call replaces any earlier delta for the bone and stores a new array.
     */
    public SonOfStonesPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[] {x, y, z});
        return this;
    }

    public SonOfStonesPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[] {x, y, z});
        return this;
    }

    /** One posed bone, applied to the body's right as given or to its left with y and z negated. */
    public SonOfStonesPose side(boolean right, String base, float x, float y, float z) {
        // The left side gets the same (x, -y, -z) rotation rule as mirrored, so side(false, ...)
        // matches the mirror of side(true, ...).
        return right ? r("right_" + base, x, y, z) : r("left_" + base, x, -y, -z);
    }

    public SonOfStonesPose both(String base, float x, float y, float z) {
        return side(true, base, x, y, z).side(false, base, x, y, z);
    }

    public SonOfStonesPose copy() {
        SonOfStonesPose copy = new SonOfStonesPose();
        // Arrays are cloned so that editing the copy never changes this pose.
        rot.forEach((bone, delta) -> copy.rot.put(bone, delta.clone()));
        pos.forEach((bone, delta) -> copy.pos.put(bone, delta.clone()));
        return copy;
    }

    /** Overlay: this pose with {@code o}'s deltas replacing the same bones. */
    public SonOfStonesPose with(SonOfStonesPose o) {
        SonOfStonesPose c = copy();
        // Bones in o overwrite this pose's bones. Bones that o lacks keep this pose's values.
        o.rot.forEach((bone, d) -> c.rot.put(bone, d.clone()));
        o.pos.forEach((bone, d) -> c.pos.put(bone, d.clone()));
        return c;
    }

    /** Summed pose: {@code o}'s deltas added onto this pose's. */
    public SonOfStonesPose plus(SonOfStonesPose o) {
        SonOfStonesPose c = copy();
        o.rot.forEach((bone, d) -> {
            // An absent bone counts as zero. The sum is always a new array, so ZERO is never
            // stored.
            float[] cur = c.rot.getOrDefault(bone, ZERO);
            c.rot.put(bone, new float[] {cur[0] + d[0], cur[1] + d[1], cur[2] + d[2]});
        });
        o.pos.forEach((bone, d) -> {
            float[] cur = c.pos.getOrDefault(bone, ZERO);
            c.pos.put(bone, new float[] {cur[0] + d[0], cur[1] + d[1], cur[2] + d[2]});
        });
        return c;
    }

    /**
     * Mirrored about the body's yz-plane: left_ and right_ bones swap, rotations
     * take (x, -y, -z) and positions take (-x, y, z).
     */
    public SonOfStonesPose mirrored() {
        SonOfStonesPose c = new SonOfStonesPose();
        // Bones without a left_ or right_ prefix keep their name but still have their y and z
        // negated.
        rot.forEach((bone, d) -> c.rot.put(swap(bone), new float[] {d[0], -d[1], -d[2]}));
        pos.forEach((bone, d) -> c.pos.put(swap(bone), new float[] {-d[0], d[1], d[2]}));
        return c;
    }

    private static String swap(String bone) {
        // 6 and 5 are the lengths of "right_" and "left_".
        if (bone.startsWith("right_")) return "left_" + bone.substring(6);
        if (bone.startsWith("left_")) return "right_" + bone.substring(5);
        return bone;
    }

    /** Blend {@code a} toward {@code b} by {@code f}; a bone absent on one side counts as zero there. */
    public static SonOfStonesPose lerp(SonOfStonesPose a, SonOfStonesPose b, float f) {
        SonOfStonesPose out = new SonOfStonesPose();
        mixInto(out.rot, a.rot, b.rot, f);
        mixInto(out.pos, a.pos, b.pos, f);
        return out;
    }

    private static void mixInto(Map<String, float[]> out, Map<String, float[]> a, Map<String, float[]> b, float f) {
        // The union keeps a's bone order and then appends bones found only in b.
        Set<String> bones = new LinkedHashSet<>(a.keySet());
        bones.addAll(b.keySet());
        for (String bone : bones) {
            float[] x = a.getOrDefault(bone, ZERO);
            float[] y = b.getOrDefault(bone, ZERO);
            // With f = 0.25, a bone at 0 in a and 4 in b gives 1. A bone found only in a moves
            // toward zero as f rises.
            out.put(bone, new float[] {
                    x[0] + (y[0] - x[0]) * f,
                    x[1] + (y[1] - x[1]) * f,
                    x[2] + (y[2] - x[2]) * f});
        }
    }
}
