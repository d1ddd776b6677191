package com.elneren.wukong.client.boss.jiaoloong;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named bone poses: rotations in degrees per bone (XYZ) and position offsets,
 * composed from smaller poses with {@code with} and {@code plus}.
 */
public final class JiaoLoongPoses {
    private JiaoLoongPoses() {}

    /**
     * Rotation and position entries keyed by bone name, in insertion order. Constants built from
     * this share these public maps and arrays, so a constant must not be mutated in place.
     */
    public static final class Pose {
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final java.util.Map<String, float[]> pos = new java.util.LinkedHashMap<>();
        /**
         * Replaces any earlier rotation for the bone rather than adding to it.
         */
        public Pose r(String p, float x, float y, float z) { rot.put(p, new float[]{x, y, z}); return this; }
        /**
         * The left side gets Y and Z negated: both("arm", -40, 0, 34) sets right_arm to (-40, 0,
         * 34) and left_arm to (-40, 0, -34).
         */
        public Pose both(String prefix, float x, float y, float z) {
            rot.put("right_" + prefix, new float[]{x, y, z});
            rot.put("left_" + prefix, new float[]{x, -y, -z});
            return this;
        }
        /** Part translation. */
        public Pose p(String part, float x, float y, float z) { pos.put(part, new float[]{x, y, z}); return this; }
        /**
         * Clones each array, so poses derived from a shared constant never write into that
         * constant's arrays.
         */
        public Pose copy() {
            Pose t = new Pose();
            rot.forEach((k, v) -> t.rot.put(k, v.clone()));
            pos.forEach((k, v) -> t.pos.put(k, v.clone()));
            return t;
        }
        /** Other wins for bones it sets; everything else kept. */
        public Pose with(Pose other) {
            // Replacement is per bone and covers the whole vector, so setting a bone to 0, 0, 0
            // clears it: CATCH_HOLD's head (0, 0, 0) drops CATCH_REAR's -10.
            Pose t = copy();
            other.rot.forEach((k, v) -> t.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> t.pos.put(k, v.clone()));
            return t;
        }
        /** Sum rotations and positions per part. */
        public Pose plus(Pose other) {
            Pose t = copy();
            // Bones absent from this pose start at zero: tailSwing(6) in BREATHE gives tail1 a Y
            // of 1.8.
            other.rot.forEach((k, v) -> {
                float[] a = t.rot.getOrDefault(k, new float[3]);
                t.rot.put(k, new float[]{a[0]+v[0], a[1]+v[1], a[2]+v[2]});
            });
            other.pos.forEach((k, v) -> {
                float[] a = t.pos.getOrDefault(k, new float[3]);
                t.pos.put(k, new float[]{a[0]+v[0], a[1]+v[1], a[2]+v[2]});
            });
            return t;
        }
        /** Mirror L/R pairs into the opposite side. */
        public Pose mirror() {
            // Rotations negate Y and Z, positions negate only X. Names without a side prefix keep
            // their name but are still flipped.
            Pose t = new Pose();
            rot.forEach((k, v) -> t.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> t.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return t;
        }
        private static String swap(String p) {
            // 6 and 5 are the lengths of "right_" and "left_".
            if (p.startsWith("right_")) return "left_" + p.substring(6);
            if (p.startsWith("left_")) return "right_" + p.substring(5);
            return p;
        }
    }

    public static Pose pose() { return new Pose(); }

    /**
     * Empty: no bone is rotated or moved.
     */
    public static final Pose STANCE = pose();

    public static Pose legsDown(float drop) {
        // Scaled so drop 3 gives thigh -10, shin 20, foot -10, and drop 1.5 gives -5, 10, -5;
        // thigh and foot together cancel the shin.
        float s = drop / 3.0f;
        return pose()
            .both("thigh", -10 * s, 0, 3 * s)
            .both("shin", 20 * s, 0, 0)
            .both("foot", -10 * s, 0, -3 * s);
    }

    /** Tail pose from absolute segment angles, offset by each segment's rest angle. */
    public static Pose tailAbs(float... abs) {
        // Values past the end of either array are ignored, and segments with no value are left
        // unset. Through with() a segment ends at abs[i]; through plus() the offset is added to
        // what is there.
        Pose p = pose();
        for (int i = 0; i < abs.length && i < JiaoLoongShapes.TAIL.length; i++) {
            p.r(JiaoLoongShapes.TAIL[i], abs[i] - JiaoLoongShapes.TAIL_REST[i], 0, 0);
        }
        return p;
    }

    /** Absolute tail segment angles of the fully raised tail. */
    private static final float[] TAIL_OVER = {46, 32, 30, 30, 25, 22, 20, 16};
    /**
     * k scales from the rest pose toward TAIL_OVER: k 1 reaches those absolute angles, 0.4 goes
     * 40% of the way. It loops over all 8 entries, so TAIL and TAIL_REST need at least 8.
     * TAIL_OVER must stay declared above the first constant that calls this, since static fields
     * initialise in textual order.
     */
    public static Pose tailUp(float k) {
        Pose p = pose();
        for (int i = 0; i < TAIL_OVER.length; i++)
            p.r(JiaoLoongShapes.TAIL[i], (TAIL_OVER[i] - JiaoLoongShapes.TAIL_REST[i]) * k, 0, 0);
        return p;
    }
    /**
     * All-zero absolute angles, so each segment is turned by minus its rest angle. This and
     * TAIL_DOWN must stay above the constants that use them, or those see null during class
     * initialisation.
     */
    public static final Pose TAIL_STRAIGHT = tailAbs(0, 0, 0, 0, 0, 0, 0, 0);
    public static final Pose TAIL_DOWN = tailAbs(-50, -4, 4, 6, 8, 8, 8, 6);

    /**
     * Yaw only, tapering from 0.30 of amt at tail1 to 0.06 at tail7, with tail8 not swung; amt 28
     * turns tail1 by 8.4.
     */
    public static Pose tailSwing(float amt) {
        return pose()
            .r("tail1", 0, amt * 0.30f, 0)
            .r("tail2", 0, amt * 0.20f, 0)
            .r("tail3", 0, amt * 0.15f, 0)
            .r("tail4", 0, amt * 0.12f, 0)
            .r("tail5", 0, amt * 0.10f, 0)
            .r("tail6", 0, amt * 0.08f, 0)
            .r("tail7", 0, amt * 0.06f, 0);
    }

    // Idle breath: slight rise, head and jaw lift, tail sways.
    public static final Pose BREATHE = pose()
        .p("whole", 0, 0.3f, 0)
        .r("chest", -1.5f, 0, 0)
        .r("neck2", -2, 0, 0)
        .r("head", 3, 0, 0)
        .r("jaw", 4, 0, 0)
        .both("arm", -2, 0, 1).plus(tailSwing(6));

    // Crouch: body sinks, front folds down, forelegs braced, tail partly raised.
    public static final Pose CROUCH = pose()
        .p("whole", 0, -2.5f, 0)
        .r("belly", 16, 0, 0)
        .r("chest", 6, 0, 0)
        .r("neck1", 10, 0, 0)
        .r("neck2", -10, 0, 0)
        .r("head", 6, 0, 0)
        .r("jaw", 10, 0, 0)
        .both("arm", -30, 0, 10)
        .both("forearm", 10, 0, 0)
        .plus(legsDown(2.5f))
        .plus(tailUp(0.4f));
    // Leap: body pitched up, neck and head stretched, jaw open, legs folded.
    public static final Pose LEAP_FLY = pose()
        .r("whole", 62, 0, 0)
        .r("belly", 6, 0, 0)
        .r("neck1", -18, 0, 0)
        .r("neck2", -42, 0, 0)
        .r("head", -20, 0, 0)
        .r("jaw", 34, 0, 0)
        .both("arm", -110, 0, 18)
        .both("forearm", 40, 0, 0)
        .both("claws", 30, 0, 0)
        .both("thigh", 60, 0, -4)
        .both("shin", -40, 0, 0)
        .both("foot", 40, 0, 0)
        .with(tailAbs(-62, 0, 0, 0, 0, 0, 0, 0));

    // Bite: body lowered, front dipped, neck thrust forward.
    public static final Pose BITE = pose()
        .p("whole", 0, -2, -1)
        .r("belly", 24, 0, 0)
        .r("chest", 10, 0, 0)
        .r("neck1", 14, 0, 0)
        .r("neck2", -34, 0, 0)
        .r("head", 4, 0, 0)
        .r("jaw", 2, 0, 0)
        .both("arm", -60, 0, 16)
        .both("forearm", 10, 0, 0)
        .plus(legsDown(2))
        .plus(tailUp(0.3f));
    /**
     * with() replaces jaw and head outright: jaw 38 instead of 2, head -10 instead of 4.
     */
    public static final Pose BITE_OPEN = BITE.with(pose().r("jaw", 38, 0, 0).r("head", -10, 0, 0));

    // Right hind leg lifted, body tilted to the side.
    public static final Pose FOOT_UP = pose()
        .p("whole", 0.5f, 0.5f, 0)
        .r("whole", 0, 0, -5).r("belly", -4, 0, 4)
        .r("right_thigh", -34, 0, 6)
        .r("right_shin", 30, 0, 0)
        .r("right_foot", 6, 0, 0)
        .r("left_thigh", 6, 0, -2).r("left_shin", -6, 0, 0)
        .both("arm", -10, 0, 26)
        .r("neck2", -10, 0, 0).r("head", -6, 0, 0).r("jaw", 10, 0, 0);

    // Stomp: body driven down as the right hind foot lands.
    public static final Pose STOMP = pose()
        .p("whole", 0, -1.5f, 0)
        .r("belly", 8, 0, 0)
        .r("right_thigh", -6, 0, 0)
        .r("right_shin", 8, 0, 0)
        .both("arm", -20, 0, 20)
        .r("neck2", 4, 0, 0).r("jaw", 14, 0, 0)
        .plus(legsDown(1.5f));

    // Roar: body up, neck and head thrown back, jaw wide, forelegs spread.
    public static final Pose ROARING = pose()
        .p("whole", 0, 0.5f, 0)
        .r("belly", -8, 0, 0)
        .r("chest", -10, 0, 0)
        .r("neck1", -10, 0, 0)
        .r("neck2", -48, 0, 0)
        .r("head", -34, 0, 0)
        .r("jaw", 44, 0, 0)
        .both("arm", 30, 0, 40)
        .both("forearm", -30, 0, 0)
        .both("claws", -30, 0, 0)
        .plus(tailUp(0.25f));

    // Swipe wind-up: lean back, forelegs out, tail swung and raised.
    public static final Pose SWIPE_LEAN = pose()
        .p("whole", 0, 0.5f, 1)
        .r("whole", -12, 0, 0).r("belly", -6, 0, 0)
        .r("neck2", -14, 0, 0).r("head", -8, 0, 0).r("jaw", 16, 0, 0)
        .both("arm", -40, 0, 34).both("forearm", -20, 0, 0)
        .plus(tailSwing(-40)).plus(tailUp(0.35f));
    // Spin swipe: body lowered and rolled, tail straight and swung.
    public static final Pose SWIPE_SPIN = pose()
        .p("whole", 0, -1.0f, 0)        // settle lower
        .r("whole", 10, 0, -8).r("belly", 10, 0, 0)
        .r("neck2", -6, 0, 0).r("jaw", 12, 0, 0)
        .both("arm", -20, 0, 20)
        .plus(TAIL_STRAIGHT).plus(tailSwing(28)).plus(legsDown(1.0f));

    // Tail attack wind-up: crouch with the tail fully raised.
    public static final Pose TAIL_RAISED = pose()
        .p("whole", 0, -1.0f, 0)
        .r("belly", 18, 0, 0).r("chest", 6, 0, 0).r("neck1", 6, 0, 0)
        .r("neck2", -20, 0, 0).r("head", 10, 0, 0).r("jaw", 12, 0, 0)
        .both("arm", -24, 0, 22)
        .plus(legsDown(1.0f))
        .plus(tailUp(1.0f));
    // Tail slam: deep crouch, tail brought down to strike.
    public static final Pose TAIL_SLAM = pose()
        .p("whole", 0, -2.0f, 0)
        .r("belly", 26, 0, 0).r("chest", 8, 0, 0)
        .r("neck2", -10, 0, 0).r("head", 6, 0, 0).r("jaw", 20, 0, 0)
        .both("arm", -40, 0, 22)
        .plus(legsDown(2.0f))
        .with(tailAbs(-18, 0, 0, 0, 0, 0, 0, 0));

    // Catch: rear up, head back, jaw wide, forelegs reaching.
    public static final Pose CATCH_REAR = pose()
        .p("whole", 0, 0.5f, 0)
        .r("belly", -6, 0, 0).r("chest", -2, 0, 0)
        .r("neck1", 2, 0, 0).r("neck2", -16, 0, 0).r("head", -10, 0, 0)
        .r("jaw", 46, 0, 0)
        .both("arm", -60, 0, 30).both("forearm", -30, 0, 0).both("claws", -30, 0, 0)
        .plus(tailUp(0.2f));
    // Clamp shut: jaw closes to hold, neck/head settle forward.
    public static final Pose CATCH_HOLD = CATCH_REAR.with(pose().r("jaw", 16, 0, 0).r("head", 0, 0, 0)
        .r("neck2", -8, 0, 0).r("neck1", 10, 0, 0).r("belly", 0, 0, 0));

    // Spit: crouched, head forward, jaw wide.
    public static final Pose SPIT = pose()
        .p("whole", 0, -1.0f, -1)
        .r("belly", 14, 0, 0).r("chest", 8, 0, 0)
        .r("neck1", 10, 0, 0).r("neck2", -8, 0, 0)
        .r("head", 8, 0, 0).r("jaw", 40, 0, 0)
        .both("arm", -30, 0, 26)
        .plus(legsDown(1.0f));

    // Burst: neck arched back, jaw wide, legs splayed, tail down.
    public static final Pose BURSTING = pose()
        .r("belly", -10, 0, 0).r("chest", -6, 0, 0)
        .r("neck1", -6, 0, 0).r("neck2", -60, 0, 0).r("head", -24, 0, 0)
        .r("jaw", 40, 0, 0)
        .both("arm", 10, 0, 6).both("forearm", -40, 0, 0)
        .both("thigh", 50, 0, -6).both("shin", -70, 0, 0).both("foot", 40, 0, 0)
        .with(TAIL_DOWN);

    // Dive rise: neck and head up, forelegs overhead, hind legs trailing.
    public static final Pose DIVE_UP = pose()
        .p("whole", 0, 1.0f, 0)
        .r("belly", -6, 0, 0).r("neck2", -50, 0, 0).r("head", -28, 0, 0).r("jaw", 10, 0, 0)
        .both("arm", -160, 0, 8).both("forearm", 0, 0, 0)
        .both("thigh", 40, 0, -6).both("shin", -50, 0, 0).both("foot", 30, 0, 0)
        .with(tailAbs(-54, 4, 8, 10, 12, 12, 10, 8));
    // Dive entry: the rising pose pitched over head first.
    public static final Pose DIVE_DOWN = DIVE_UP.with(pose().r("whole", 150, 0, 0).r("neck2", -60, 0, 0).r("head", -10, 0, 0));

    // Knocked over: body pitched back onto its back, limbs and head limp.
    public static final Pose KNOCKED = pose()
        .p("whole", 0, -9.0f, 2)
        .r("whole", -86, 0, 0).r("belly", 6, 0, 0)
        .r("neck1", 20, 0, 0).r("neck2", 10, 0, 0).r("head", 20, 0, 0).r("jaw", 30, 0, 0)
        .both("arm", -50, 0, 50).both("forearm", -30, 0, 0)
        .both("thigh", -10, 0, 18).both("shin", -40, 0, 0)
        .with(tailAbs(-94, -2, -2, -2, -2, 4, 10, 10));
    // Kicking: same knocked pose with the legs scrambling.
    public static final Pose KNOCKED_KICK = KNOCKED.with(pose()
        .r("right_thigh", -30, 0, 22).r("right_shin", -10, 0, 0)
        .r("left_thigh", 6, 0, -14).r("left_shin", -60, 0, 0)
        .r("head", 10, 14, 0).r("jaw", 40, 0, 0));

    // Landed: body sunk low, forelegs bent, hind legs lowered, tail slightly raised.
    public static final Pose LANDED = pose()
        .p("whole", 0, -3.5f, 0)
        .r("belly", 20, 0, 0).r("chest", 8, 0, 0)
        .r("neck1", 6, 0, 0).r("neck2", -8, 0, 0)
        .r("jaw", 18, 0, 0)
        .both("arm", -40, 0, 30)
        .both("forearm", 20, 0, 0)
        .plus(legsDown(3.5f))
        .plus(tailUp(0.2f));

    // Shake: neck and head turned to the side, tail swung.
    public static final Pose SHAKE = pose()
        .r("neck2", -14, 18, 0)
        .r("head", -10, 22, 10)
        .r("jaw", 24, 0, 0)
        .both("arm", -10, 0, 30)
        .plus(tailSwing(30));

    /** Name -> pose. */
    public static java.util.Map<String, Pose> all() {
        // A new map on each call, in the listed order; the values are the shared constants, not
        // copies.
        java.util.Map<String, Pose> m = new java.util.LinkedHashMap<>();
        m.put("stance", STANCE);    m.put("breathe", BREATHE);
        m.put("crouch", CROUCH);    m.put("leap_fly", LEAP_FLY);
        m.put("bite_open", BITE_OPEN); m.put("bite", BITE); m.put("foot_up", FOOT_UP);
        m.put("stomp", STOMP);      m.put("roaring", ROARING);
        m.put("swipe_lean", SWIPE_LEAN); m.put("swipe_spin", SWIPE_SPIN);
        m.put("tail_raised", TAIL_RAISED); m.put("tail_slam", TAIL_SLAM);
        m.put("catch_rear", CATCH_REAR); m.put("catch_hold", CATCH_HOLD);
        m.put("spit", SPIT);        m.put("bursting", BURSTING);
        m.put("dive_up", DIVE_UP); m.put("dive_down", DIVE_DOWN);
        m.put("knocked", KNOCKED);  m.put("knocked_kick", KNOCKED_KICK);
        m.put("landed", LANDED);    m.put("shake", SHAKE);
        return m;
    }
}
