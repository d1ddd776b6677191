package com.elneren.wukong.client.boss.waterwoodbeast;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Boss poses: per-bone rotations and position offsets, keyed by bone name.
 */
public final class WaterWoodBeastPoses {

    /**
     * Insertion-ordered maps of bone name to a three-float array. A later put for the same bone
     * replaces the earlier one.
     */
    public static final class Pose {
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        public Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /** Limb on both sides; y and z are mirrored on the left side, e.g. both(leg, 0, 0, 10). */
        public Pose both(String bone, float x, float y, float z) {
            // x is kept on both sides. both(leg, 0, 0, 10) gives right_leg (0, 0, 10) and left_leg
            // (0, 0, -10).
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }
        /**
         * Position offsets are kept apart from rotations, so r and p on the same bone do not
         * collide.
         */
        public Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }

        /** Deep copy so blended poses never share mutable arrays with the constants. */
        public Pose copy() {
            // copy, with, plus and mirror all return a new Pose and never change the receiver or
            // its arrays.
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        /** Override/extend: bones present in {@code over} replace this pose's entry. */
        public Pose with(Pose over) {
            // Replacement is per bone, not per axis: an override entry replaces all three values.
            Pose c = copy();
            over.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            over.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        /** Additive overlay: bone values in {@code over} are added to this pose's entries. */
        public Pose plus(Pose over) {
            Pose c = copy();
            over.rot.forEach((k, v) -> {
                // A bone missing from this pose starts from zero, so it ends up with over's
                // values. A jaw of 3 plus 50 gives 53.
                float[] base = c.rot.getOrDefault(k, new float[3]);
                c.rot.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            over.pos.forEach((k, v) -> {
                float[] base = c.pos.getOrDefault(k, new float[3]);
                c.pos.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            return c;
        }

        /** Left/right mirror: swaps left/right bones, negates rotation y/z and position x. */
        public Pose mirror() {
            Pose c = new Pose();
            // Bones without a side prefix keep their name but are still negated. A pair built with
            // both() maps onto itself: right (x, y, z) turns into left (x, -y, -z), which is what
            // left already held.
            rot.forEach((k, v) -> c.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> c.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return c;
        }

        private static String swap(String bone) {
            // The substring offsets 6 and 5 are the lengths of "right_" and "left_".
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * A fresh empty pose on each call, so chaining never touches a constant.
     */
    public static Pose pose() { return new Pose(); }

    /** Both front legs pitched by {@code reach - rear}. */
    public static Pose frontLegsDown(float rear, float reach) {
        // frontLegsDown(10, 4) pitches both front legs by x = -6, with no mirrored y or z.
        return pose().both("front_leg", -rear + reach, 0f, 0f);
    }

    /**
     * No entries: every bone stays at its rest value.
     */
    public static final Pose STAND = pose();

    public static final Pose BREATHE = pose()
            .p("whole", 0f, 0.3f, 0f)
            .r("body", -0.8f, 0f, 0f)
            .r("neck", -1.5f, 0f, 0f)
            .r("head", 1f, 0f, 0f)
            .r("jaw", 3f, 0f, 0f);

    public static final Pose JAWS_OPEN = pose()
            // body leans back, nose up, neck arches, jaw opens wide
            .p("whole", 0f, 0f, 1f)
            .r("whole", -4f, 0f, 0f)
            .r("neck", -8f, 0f, 0f)
            .r("head", -16f, 0f, 0f)
            .r("jaw", 52f, 0f, 0f)
            .both("front_leg", 4f, 0f, 0f);

    public static final Pose SNAP = pose()
            // lunge with the upper body, head forward, jaw nearly shut
            .p("whole", 0f, -0.5f, -3f)
            .r("whole", 2f, 0f, 0f)
            .r("neck", 4f, 0f, 0f)
            .r("head", 4f, 0f, 0f)
            .r("jaw", 2f, 0f, 0f)
            .both("front_leg", -14f, 0f, 0f)
            .both("thigh", 10f, 0f, 0f);

    public static final Pose HEAD_LOW = pose()
            // head driven down; front legs step outward
            .p("whole", 0f, -1f, 1f)
            .r("whole", 4f, 0f, 0f)
            .r("neck", 10f, 0f, 0f)
            .r("head", 6f, 0f, 0f)
            .both("front_leg", 6f, 0f, 4f)
            .both("thigh", -6f, 0f, 0f);

    public static final Pose RAM = pose()
            // lowered-head charge — everything forward and down
            .p("whole", 0f, -0.5f, -3f)
            .r("whole", 2f, 0f, 0f)
            .r("neck", 6f, 0f, 0f)
            .r("head", 0f, 0f, 0f)
            .both("front_leg", -22f, 0f, 0f)
            .both("thigh", 14f, 0f, 0f);

    public static final Pose REARING = pose()
            // tall rear: hind legs planted, front legs kicked up
            .p("whole", 0f, 1f, 0f)
            .r("whole", -52f, 0f, 0f)
            .r("neck", 18f, 0f, 0f)
            .r("head", 16f, 0f, 0f)
            .r("jaw", 18f, 0f, 0f)
            .both("front_leg", 22f, 0f, -6f)
            .both("front_shin", -30f, 0f, 0f)
            .both("thigh", 8f, 0f, 0f)
            .r("tail", -20f, 0f, 0f);

    public static final Pose REARING_HALF = pose()
            .p("whole", 0f, 0.5f, 0f)
            .r("whole", -24f, 0f, 0f)
            .r("neck", 8f, 0f, 0f)
            .r("head", 8f, 0f, 0f)
            .both("front_leg", -6f, 0f, -4f)
            .both("front_shin", -14f, 0f, 0f)
            .both("thigh", 4f, 0f, 0f);

    public static final Pose SLAM = pose()
            // crouch-compress, then stamp with both fore-paws
            .p("whole", 0f, -1.5f, -1f)
            .r("whole", 5f, 0f, 0f)
            .r("neck", 6f, 0f, 0f)
            .r("head", 6f, 0f, 0f)
            .r("jaw", 12f, 0f, 0f)
            .both("front_leg", -6f, 0f, 14f)        // mirrored z: both front legs step outward
            .both("thigh", -4f, 0f, 0f);

    public static final Pose SCREAM_LOW = pose()
            .p("whole", 0f, -0.5f, 0f)
            .r("whole", 3f, 0f, 0f)
            .r("neck", 10f, 0f, 0f)
            .r("head", 8f, 0f, 0f)
            .r("jaw", 10f, 0f, 0f);

    public static final Pose SCREAMING = pose()
            .p("whole", 0f, 0f, -1f)
            .r("whole", -3f, 0f, 0f)
            .r("neck", 2f, 0f, 0f)
            .r("head", -10f, 0f, 0f)
            .r("jaw", 50f, 0f, 0f)
            .both("front_leg", -6f, 0f, 6f);

    public static final Pose SWIMMING = pose()
            // prone, legs stroking under/ahead
            .r("whole", -6f, 0f, 0f)
            .r("neck", -6f, 0f, 0f)
            .r("head", -6f, 0f, 0f)
            .both("front_leg", -30f, 0f, 0f)
            .both("front_shin", 30f, 0f, 0f)
            .both("thigh", 30f, 0f, 0f)
            .r("tail", -20f, 0f, 0f);

    public static final Pose BURSTING = pose()
            // leap up out of the water: rearing body, open jaw, legs clawing upward
            .p("whole", 0f, 1f, 0f)
            .r("whole", -34f, 0f, 0f)
            .r("neck", -4f, 0f, 0f)
            .r("head", -14f, 0f, 0f)
            .r("jaw", 50f, 0f, 0f)
            .both("front_leg", -20f, 0f, -6f)
            .both("front_shin", -20f, 0f, 0f)
            .both("thigh", 20f, 0f, 0f);

    public static final Pose SINKING = pose()
            // sinking back under, nose down
            .p("whole", 0f, -1f, -1f)
            .r("whole", 10f, 0f, 0f)
            .r("neck", 8f, 0f, 0f)
            .r("head", 8f, 0f, 0f)
            .both("front_leg", -20f, 0f, 0f)
            .both("thigh", 16f, 0f, 0f);

    /**
     * A new map on each call, in insertion order. The values are the shared constants themselves.
     */
    public static Map<String, Pose> all() {
        Map<String, Pose> m = new LinkedHashMap<>();
        m.put("stand", STAND); m.put("breathe", BREATHE); m.put("jaws_open", JAWS_OPEN);
        m.put("snap", SNAP); m.put("head_low", HEAD_LOW); m.put("ram", RAM);
        m.put("rearing_half", REARING_HALF); m.put("rearing", REARING); m.put("slam", SLAM);
        m.put("scream_low", SCREAM_LOW); m.put("screaming", SCREAMING);
        m.put("swimming", SWIMMING); m.put("bursting", BURSTING); m.put("sinking", SINKING);
        return m;
    }

    /**
     * Static holder only; it has no instances.
     */
    private WaterWoodBeastPoses() {}
}
