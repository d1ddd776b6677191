package com.elneren.wukong.client.boss.brokenshell;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A full-body pose for {@link Clip} — a rotation AND a position per part.
 *
 * <p>Each part has an XYZ rotation in degrees and an XYZ position in 1/16-block units. Poses are
 * immutable from outside: every setter returns a changed copy.
 */
final class Pose {

    static final String BODY = "body";
    static final String HEAD = "head";
    static final String NECK = "neck";
    static final String CHEST = "chest";
    static final String R_ARM = "right_arm";
    static final String R_FORE = "right_forearm";
    static final String R_HAND = "right_hand";
    static final String STAFF = "staff";
    static final String L_ARM = "left_arm";
    static final String L_FORE = "left_forearm";
    static final String L_HAND = "left_hand";
    static final String R_LEG = "right_leg";
    static final String R_SHIN = "right_shin";
    static final String R_FOOT = "right_foot";
    static final String L_LEG = "left_leg";
    static final String L_SHIN = "left_shin";
    static final String L_FOOT = "left_foot";
    static final String TAIL = "tail1";

    // {@code x, y, z} rotation in DEGREES + {@code x, y, z} position at 1/16-block units.
    private final Map<String, float[]> bones = new LinkedHashMap<>();
    /** Absolute staff pitch in degrees, or NaN when the staff rotation is used as given. */
    private float staffAngle = Float.NaN;

    /**
     * Each bone's array is cloned, so changing the copy never touches this pose.
     */
    private Pose copy() {
        Pose p = new Pose();
        for (var e : bones.entrySet()) p.bones.put(e.getKey(), e.getValue().clone());
        p.staffAngle = this.staffAngle;
        return p;
    }

    /** This pose with {@code bone} set to the given rotation (degrees). */
    Pose r(String bone, float x, float y, float z) {
        Pose p = copy();
        // A new bone starts at all zeros; setting its rotation keeps any position it already has.
        float[] v = p.bones.computeIfAbsent(bone, b -> new float[6]);
        v[0] = x;
        v[1] = y;
        v[2] = z;
        return p;
    }

    /** This pose with {@code bone} set to the given position (1/16-block units). */
    Pose p(String bone, float x, float y, float z) {
        Pose p = copy();
        float[] v = p.bones.computeIfAbsent(bone, b -> new float[6]);
        v[3] = x;
        v[4] = y;
        v[5] = z;
        return p;
    }

    /** This pose with the staff held at an absolute pitch of {@code angle} degrees, plus the given
     *  swing (Y) and roll (Z). The pitch is resolved by {@link #resolveStaff}. */
    Pose staff(float angle, float swing, float roll) {
        // The X rotation stays 0 until resolveStaff replaces it.
        Pose p = r(STAFF, 0, swing, roll);
        p.staffAngle = angle;
        return p;
    }

    float[] get(String bone) {
        float[] v = bones.get(bone);
        // Unknown bones read as all zeros. This is a fresh array each time, so writes to it are
        // not kept.
        return v == null ? new float[6] : v;
    }

    java.util.Set<String> bones() {
        // This is the live key set, not a copy.
        return bones.keySet();
    }

    /** Converts {@link #staffAngle} into the staff's X rotation relative to its parent chain
     *  (body, chest, right arm, forearm and hand). */
    Pose resolveStaff() {
        if (Float.isNaN(staffAngle)) return this;
        // Only X rotations are summed, so the staff pitch is exact only while the parent chain
        // bends around X alone.
        float chain = get(BODY)[0] + get(CHEST)[0] + get(R_ARM)[0] + get(R_FORE)[0]
                + get(R_HAND)[0];
        float[] staff = get(STAFF);
        // Example: angle 30 with a chain sum of 20 gives 30 - 90 - 20 = -80. This overwrites X
        // rather than adding to it, so resolving twice gives the same pose.
        return r(STAFF, staffAngle - 90.0F - chain, staff[1], staff[2]);
    }
}
