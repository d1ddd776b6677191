package com.elneren.wukong.client.boss.cloudtreadingdeer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/** Keyframe poses for the cloudtreading deer: per-bone rotations (degrees) and position offsets. */
public final class CloudtreadingDeerPoses {
    /**
     * Rotations and offsets are kept per bone name in insertion order. r, both and p change this
     * pose in place and return it. copy, with, plus and mirror return a new pose. The constants
     * below are shared, so new poses should be built with those rather than by calling r or p on a
     * constant.
     */
    public static final class Pose {
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Any earlier entry for the bone is overwritten, so a later r or both on the same bone
         * wins over an earlier plus.
         */
        public Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Left is the right side with yaw and roll negated. For example, (18, -20, -22) gives left
         * (18, 20, 22).
         */
        public Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }
        public Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        /**
         * The arrays are cloned, so editing the copy never changes this pose.
         */
        public Pose copy() {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
        /**
         * Keys in other replace this pose's values; keys only in this pose are kept. Values are
         * replaced, not summed.
         */
        public Pose with(Pose other) {
            Pose out = copy();
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }
        /** Additively layers another pose's offsets onto this pose's existing keys/values. */
        public Pose plus(Pose other) {
            // A key that exists only in other starts from zeros, so it is added with other's
            // values.
            Pose out = copy();
            other.rot.forEach((k, v) -> {
                float[] base = out.rot.getOrDefault(k, new float[3]);
                out.rot.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                float[] base = out.pos.getOrDefault(k, new float[3]);
                out.pos.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            return out;
        }
        /** Mirrors right_X/left_X keys (bilateral symmetry helper). */
        public Pose mirror() {
            // Bones without a side prefix keep their name but still get flipped values. For
            // example, rotation y/z on "whole" is negated, and so is position x.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }
        /**
         * The prefix lengths are 6 for "right_" and 5 for "left_"; a name with neither prefix is
         * returned unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Each call returns a new empty pose, so STAND has no entries at all.
     */
    public static Pose pose() { return new Pose(); }

    /** Hind legs swung forward under the body, mostly at the thigh. */
    public static Pose hindsUnder(float d) {
        // The drop d is split 85/10/5 percent, so the parts sum to d. With d = 34: thigh 28.9,
        // gaskin 3.4, hcannon 1.7.
        return pose().both("thigh", d * 0.85f, 0, 0).both("gaskin", d * 0.10f, 0, 0).both("hcannon", d * 0.05f, 0, 0);
    }
    /** Partial rear-down blend: thigh retracts (negative), gaskin folds, hoof points down-back. */
    public static Pose hindsDown(float d) {
        // Angles scale with d/3, so d = 3 gives thigh -10, gaskin 22, hcannon -12, and d = 2.5
        // gives about -8.3, 18.3, -10.
        float k = d / 3f;
        return pose().both("thigh", -10 * k, 0, 0).both("gaskin", 22 * k, 0, 0).both("hcannon", -12 * k, 0, 0);
    }
    /** Partial fore-leg fold, scaled by the drop amount. */
    public static Pose frontsDown(float d) {
        // d = 3 gives forearm 12, fcannon -24, fhoof 12; the three angles always sum to zero.
        float k = d / 3f;
        return pose().both("forearm", 12 * k, 0, 0).both("fcannon", -24 * k, 0, 0).both("fhoof", 12 * k, 0, 0);
    }

    /**
     * All angles are linear in i. At i = 1: right_wing (18, -20, -22), right_wing_f1 (16, 0, 0).
     */
    public static Pose wings(float i) {
        return pose().both("wing", 18 * i, -20 * i, -22 * i)
                .both("wing_f1", 16 * i, 0, 0).both("wing_f2", 10 * i, -8 * i, 0).both("wing_f3", 6 * i, -14 * i, 0);
    }

    // --- Grounded base: body level, legs grounded in natural stance ---

    /** Neutral resting baseline (identity); other poses are offsets from it. */
    public static final Pose STAND = pose();

    public static final Pose BREATHE = pose().p("whole", 0, 0.25f, 0).r("neck", -2, 0, 0)
            .r("head", 1.5f, 0, 0).both("ear", -6, 0, 0).plus(wings(0.06f));
    public static final Pose ALERT = pose().r("neck", -8, 0, 0).r("head", -6, 0, 0)
            .both("ear", -10, 0, -10).plus(wings(0.15f));

    /** Head drops toward the ground with slightly bowed forelegs. */
    public static final Pose HEAD_DOWN = pose().p("whole", 0, -0.60f, 0).r("whole", 3, 0, 0)
            .r("neck", 42, 0, 0).r("head", 18, 0, 0).both("forearm", -8, 0, 0)
            .both("fcannon", 8, 0, 0).both("thigh", 6, 0, 0)
            .both("ear", 14, 0, 0).plus(wings(0.10f));
    /** Forward lunge: body lowered and pushed forward, neck stretched, jaw open. */
    public static final Pose LUNGE = pose().p("whole", 0, -0.30f, -1.5f).r("whole", 4, 0, 0)
            .r("neck", 50, 0, 0).r("head", 6, 0, 0)
            .both("forearm", -26, 0, 0).both("fcannon", 10, 0, 0).both("thigh", 22, 0, 0)
            .both("gaskin", -10, 0, 0).both("hcannon", 8, 0, 0)
            .r("jaw", 12, 0, 0).plus(wings(0.30f));

    // --- Simple interaction poses (wind-up/release) ---

    /** HEAD_DOWN with the head turned aside and all legs lowered. */
    public static final Pose GATHER_WIND = HEAD_DOWN.with(pose().r("neck", 36, 16, 0).r("head", 14, 10, -10)
            .plus(wings(0.45f))).plus(hindsDown(1.2f)).plus(frontsDown(1.2f));
    /**
     * The wing spread of 0.85 is near the full spread used by SCREAMING.
     */
    public static final Pose FLING = pose().p("whole", 0, 0.30f, -1.0f).r("whole", -4, 0, 0)
            .r("neck", 18, -12, 0).r("head", -10, -6, 8).r("jaw", 18, 0, 0)
            .both("forearm", -18, 0, 0).both("thigh", 14, 0, 0).plus(wings(0.85f));

    // --- Secondary attack poses ---
    public static final Pose KICK_READY = pose()
            .r("whole", 5, 0, 0).p("whole", 0, -0.5f, 0)
            .both("thigh", -16, 0, 0).both("gaskin", 22, 0, 0).both("forearm", -4, 0, 0)
            .r("neck", 20, 0, 0).r("head", 6, 0, 0)
            .r("tail", -30, 0, 0);

    /**
     * head is set to zero on purpose, so the key exists. That matters when this pose is passed to
     * with(), where it overwrites a head value.
     */
    public static final Pose BUCK = pose()
            .r("whole", 14, 0, 0).p("whole", 0, 1.0f, 0)
            .both("thigh", 62, 0, 0).both("gaskin", -30, 0, 0).both("hcannon", 6, 0, 0)
            .both("forearm", -14, 0, 0).both("fcannon", 10, 0, 0)
            .r("neck", 24, 0, 0).r("head", 0, 0, 0)
            .r("tail", -50, 0, 0);

    /**
     * hindsUnder(10) adds thigh 8.5, gaskin 1.0, hcannon 0.5 onto the fresh pose. The later both/r
     * calls touch other bones, so this sum survives.
     */
    public static final Pose SCREAMING = pose()
            .r("whole", -10, 0, 0).p("whole", 0, 0.5f, 0.5f)
            .plus(hindsUnder(10.0f))
            .both("forearm", -6, 0, 0)
            .r("neck", -26, 0, 0).r("head", -30, 0, 0).r("jaw", 34, 0, 0).r("beak", -6, 0, 0)
            .both("ear", -16, 0, -12).plus(wings(1.0f))
            .r("tail", -20, 0, 0);

    // --- Air posture enhancements ---

    /** Crouch low with the legs loaded. */
    public static final Pose CROUCH = pose().p("whole", 0, -2.5f, 0).r("whole", 2, 0, 0)
            .r("neck", 14, 0, 0).r("head", 4, 0, 0)
            .plus(hindsDown(2.5f)).plus(frontsDown(2.5f)).plus(wings(0.35f));

    /** Mid-leap tuck: legs fold, wings spread wide. */
    public static final Pose LEAP = pose().r("whole", -8, 0, 0)
            .both("forearm", -50, 0, 0).both("fcannon", 100, 0, 0).both("fhoof", -20, 0, 0)
            .both("thigh", 40, 0, 0).both("gaskin", -6, 0, 0).both("hcannon", 20, 0, 0)
            .r("neck", -8, 0, 0).r("head", 0, 0, 0).r("tail", -30, 0, 0)
            .plus(wings(0.90f));

    /** Descent: body angled toward the ground. */
    public static final Pose DROP = pose().r("whole", 10, 0, 0)
            .both("forearm", -30, 0, 0).both("fcannon", 10, 0, 0)
            .both("thigh", 10, 0, 0).both("gaskin", 10, 0, 0)
            .r("neck", 20, 0, 0).r("head", 10, 0, 0)
            .plus(wings(0.70f));

    /** Land impact absorb: crouch after ground contact. */
    public static final Pose LANDED = pose().p("whole", 0, -2.0f, 0).r("whole", 4, 0, 0)
            .both("forearm", -10, 0, 10).both("fcannon", 14, 0, -8)
            .plus(hindsDown(2.0f))
            .r("neck", 30, 0, 0).r("head", 14, 0, 0).r("jaw", 10, 0, 0)
            .plus(wings(0.50f));

    /** Stationary exhausted breathing. */
    public static final Pose PANTING = pose().p("whole", 0, -1.2f, 0).r("whole", 3, 0, 0)
            .r("neck", 34, 0, 0).r("head", 16, 0, 0).r("jaw", 14, 0, 0)
            .plus(hindsDown(1.2f)).plus(frontsDown(1.2f))
            .both("ear", 20, 0, 10);

    // --- Phase transition poses ---
    /** Rearing up onto the hind legs, forelegs folded, jaw open. */
    public static final Pose REAR = pose().r("whole", -34, 0, 0)
            .p("whole", 0, 1.5f, 1.0f).plus(hindsUnder(34.0f))
            .both("forearm", -30, 0, 0).both("fcannon", 60, 0, 0)
            .r("neck", -16, 0, 0).r("head", -10, 0, 0).r("jaw", 20, 0, 0)
            .plus(wings(0.80f)).r("tail", 10, 0, 0);

    /** Head and neck twisted sideways, chest and pelvis counter-turned, jaw open. */
    public static final Pose SHAKE = pose().p("whole", 0, -0.4f, 0).r("chest", 0, 10, 6)
            .r("pelvis", 0, -6, -4).r("neck", 16, 26, 0).r("head", 6, 16, 14)
            .r("jaw", 16, 0, 0).plus(wings(0.60f));

    /** Summon call: neck and head raised, jaw thrown open, wings flared. */
    public static final Pose SUMMON = pose().r("whole", -4, 0, 0)
            .r("neck", -14, 0, 0).r("head", -16, 0, 0).r("jaw", 26, 0, 0)
            .plus(wings(0.90f));

    // --- Attack-frame poses ---
    /** Jab: body pushed slightly forward, neck lowered, jaw open. */
    public static final Pose THRUST = pose().p("whole", 0, -0.3f, -0.5f).r("whole", 3, 0, 0)
            .r("neck", 30, 0, 0).r("head", 0, 0, 0).r("jaw", 22, 0, 0)
            .both("forearm", -10, 0, 0).plus(wings(0.6f));

    /** Sink: body dropped low, fore legs folded sharply, head lowered. */
    public static final Pose SINK = pose().p("whole", 0, -5.0f, 0).r("whole", 8, 0, 0)
            .both("forearm", -70, 0, 0).both("fcannon", 120, 0, 0).both("fhoof", 0, 0, 0)
            .plus(hindsDown(3.5f))
            .r("neck", 30, 0, 0).r("head", 24, 0, 0).r("jaw", 10, 0, 0)
            .both("ear", 24, 0, 14).plus(wings(0.10f));

    // --- Death lying poses ---
    /** Side-lying: whole rolled 84 degrees and dropped, legs splayed, jaw open. */
    public static final Pose FALLEN_A = pose().r("whole", 0, 0, 84).p("whole", 0, -13, 0)
            .r("right_forearm", -26, 0, 0) .r("left_forearm", 14, 0, 0)
            .r("right_fcannon", 30, 0, 0)
            .r("right_thigh", 18, 0, 0) .r("left_thigh", -16, 0, 0)
            .r("left_gaskin", 20, 0, 0)
            .r("neck", 34, 0, 8) .r("head", -10, 0, 10)
            .r("jaw", 14, 0, 0)
            .plus(wings(0.30f));
    /** Alternate of FALLEN_A with the legs swung the other way. */
    public static final Pose FALLEN_B = FALLEN_A.with(pose()
            .r("right_forearm", 8, 0, 0) .r("left_forearm", -24, 0, 0)
            .r("right_thigh", -14, 0, 0) .r("left_thigh", 20, 0, 0)
            .r("neck", 30, 0, 12));
    /** Partly rolled onto the side while getting back up. */
    public static final Pose RISING = pose().r("whole", 2, 0, 34).p("whole", 0, -6, 0)
            .both("forearm", -30, 0, 0).both("fcannon", 50, 0, 0)
            .plus(hindsDown(3.0f))
            .r("neck", 10, 0, 0).plus(wings(0.50f));

    /** Walking gait extremes. */
    public static final Pose WALK_A = pose()
            .r("left_forearm", -22, 0, 0).r("left_fcannon", 12, 0, 0)
            .r("right_forearm", 16, 0, 0)
            .r("right_thigh", -14, 0, 0).r("left_thigh", 16, 0, 0)
            .r("neck", 2, 0, 0);
    /**
     * left_forearm is an explicit zero so that the key is present, as it is in WALK_A. Only B
     * lifts "whole".
     */
    public static final Pose WALK_B = pose()
            .p("whole", 0, 0.4f, 0)
            .r("left_forearm", 0, 0, 0)
            .r("right_forearm", 18, 0, 0).r("right_fcannon", 34, 0, 0)
            .r("right_thigh", -18, 0, 0).r("right_gaskin", 22, 0, 0)
            .r("left_thigh", 6, 0, 0)
            .r("neck", -2, 0, 0);

    /** Every static pose constant, by field name. */
    public static Map<String, Pose> all() {
        // Order follows getDeclaredFields, which Java does not guarantee to match declaration
        // order.
        Map<String, Pose> out = new LinkedHashMap<>();
        for (Field f : CloudtreadingDeerPoses.class.getDeclaredFields()) {
            // Only static fields typed exactly Pose are included; the static field is read with a
            // null receiver.
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != Pose.class) continue;
            try { out.put(f.getName(), (Pose) f.get(null)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
        return out;
    }

    /**
     * Only static members, so no instances.
     */
    private CloudtreadingDeerPoses() {}
}
