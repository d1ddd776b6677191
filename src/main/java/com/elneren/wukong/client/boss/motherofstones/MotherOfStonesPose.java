package com.elneren.wukong.client.boss.motherofstones;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A bone pose — rotations and position offsets keyed by bone name. Missing
 * bones mean "neutral", and poses are copy-on-write: {@link #with} and
 * {@link #shake} never mutate the receiver, so the frame tables can be shared
 * constants.
 */
public final class MotherOfStonesPose {

    public final Map<String, float[]> rot = new LinkedHashMap<>();
    public final Map<String, float[]> pos = new LinkedHashMap<>();

    public static MotherOfStonesPose pose() {
        return new MotherOfStonesPose();
    }

    /**
     * r, p and both mutate and return this. Use them only on a fresh pose() or copy(), never on a
     * shared constant, or every frame using that constant changes.
     */
    public MotherOfStonesPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * Sets mirrored limb rotations: {@code right_<bone>} from the given values
     * and {@code left_<bone>} mirrored (negated Y and Z).
     */
    public MotherOfStonesPose both(String bone, float x, float y, float z) {
        // With zero Y and Z, both sides match: both("thigh", -4, 0, 0) sets each thigh to x -4.
        rot.put("right_" + bone, new float[]{x, y, z});
        rot.put("left_" + bone, new float[]{x, -y, -z});
        return this;
    }

    public MotherOfStonesPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Deep copy — safe to mutate independently. */
    public MotherOfStonesPose copy() {
        MotherOfStonesPose pose = new MotherOfStonesPose();
        rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        return pose;
    }

    /**
     * Bones in other replace this pose's vectors whole rather than adding to them:
     * CROUCH.with(pose().p("whole", 0, -6, 0)) puts whole at -6, not -8.5.
     */
    public MotherOfStonesPose with(MotherOfStonesPose other) {
        MotherOfStonesPose pose = copy();
        other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        return pose;
    }

    /** Copy with this bone's Y rotation offset by the amount and Z by half of it. */
    public MotherOfStonesPose shake(String bone, float amount) {
        // An absent bone shakes from zero.
        float[] rr = rot.getOrDefault(bone, ZERO);
        return with(pose().r(bone, rr[0], rr[1] + amount, rr[2] + amount * 0.5f));
    }

    public static MotherOfStonesPose lerp(MotherOfStonesPose a, MotherOfStonesPose b,
                                         float f) {
        MotherOfStonesPose pose = new MotherOfStonesPose();
        mixInto(pose.rot, a.rot, b.rot, f);
        mixInto(pose.pos, a.pos, b.pos, f);
        return pose;
    }

    private static void mixInto(Map<String, float[]> out, Map<String, float[]> a,
                                Map<String, float[]> b, float f) {
        // Keys from both poses are unioned, and a bone absent from one side counts as zero. f is
        // not clamped here: 0 gives a, 1 gives b.
        Set<String> keys = new LinkedHashSet<>(a.keySet());
        keys.addAll(b.keySet());
        for (String k : keys) {
            float[] x = a.getOrDefault(k, ZERO);
            float[] y = b.getOrDefault(k, ZERO);
            out.put(k, new float[]{x[0] + (y[0] - x[0]) * f, x[1] + (y[1] - x[1]) * f,
                    x[2] + (y[2] - x[2]) * f});
        }
    }

    /**
     * getOrDefault hands this array out and this class only reads it, so its entries must stay
     * zero.
     */
    public static final float[] ZERO = {0, 0, 0};
}
