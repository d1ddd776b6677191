/*
 * Builds a library of static skeletal poses for the chief. Each pose is a set of per-bone float
 * triples keyed by bone name in three maps: rotation, position offset and scale. Poses are
 * assembled through chained calls that each write one entry and return the same Pose, so a later
 * call on the same bone replaces the earlier triple. Derived poses never alter their source: copy,
 * with, mirror and rattle each return a new Pose whose arrays are freshly allocated or cloned.
 * Static initialisation runs top to bottom, so WALK_B, CHARGE_B and the two shakes are computed
 * from poses declared above them.
 */
package com.elneren.wukong.client.boss.poisonchief;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named PoisonChief poses: per-bone rotations, position offsets and scales.
 *
 * <p>{@link Pose#both} writes a right-side bone as given and its left-side
 * twin with the y and z components negated.
 */
public final class PoisonChiefPoses {

    /** Mutable-in-construction pose; read-only by convention once built. */
    public static final class Pose {
        /**
         * Bone name to rotation triple (x, y, z). Insertion order is kept, and re-putting a bone
         * replaces its triple without moving its place in that order.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Bone name to position offset; the constants here only ever use the center key "whole".
         */
        public final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Bone name to per-axis scale, written only through s(); no constant in this class sets
         * any scale.
         */
        public final Map<String, float[]> scale = new LinkedHashMap<>();

        /** Explicit bone (center bones, rock, or {@code "left_x"} directly). */
        public Pose r(String bone, float x, float y, float z) {
            // A fresh array is made per call, so no two entries share storage; calling r twice for
            // one bone keeps only the second triple.
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * One {@code (x,y,z)} for the chief's RIGHT bone, with its mirror
         * (y and z negated) written to the LEFT bone.
         */
        public Pose both(String bone, float x, float y, float z) {
            // Example: both("arm", -0.8f, -0.4f, 0.2f) stores right_arm {-0.8, -0.4, 0.2} and
            // left_arm {-0.8, 0.4, -0.2}. The bone must be passed without a side prefix, since
            // "arm" is appended to both prefixes as given.
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /** Position offset for a bone. */
        public Pose p(String bone, float ox, float oy, float oz) {
            // Offsets are stored as given and have no two-sided helper; mirror() flips their x
            // rather than y and z.
            pos.put(bone, new float[]{ox, oy, oz});
            return this;
        }

        /**
         * Follows the same chaining rule as r(): one fresh triple per bone, and the last write
         * wins.
         */
        public Pose s(String bone, float ox, float oy, float oz) {
            scale.put(bone, new float[]{ox, oy, oz});
            return this;
        }

        /**
         * Deep copy: each triple is cloned, so editing an array of the result leaves this pose
         * untouched, even when it is a shared static constant.
         */
        public Pose copy() {
            Pose n = new Pose();
            rot.forEach((k, v) -> n.rot.put(k, v.clone()));
            pos.forEach((k, v) -> n.pos.put(k, v.clone()));
            scale.forEach((k, v) -> n.scale.put(k, v.clone()));
            return n;
        }

        /** Copy of this pose with the other pose's entries layered on top. */
        public Pose with(Pose tweaks) {
            // Overrides whole triples per key, not single components: a tweak for rock replaces
            // all three rock values, and bones absent from tweaks keep this pose's triples.
            Pose n = copy();
            tweaks.rot.forEach((k, v) -> n.rot.put(k, v.clone()));
            tweaks.pos.forEach((k, v) -> n.pos.put(k, v.clone()));
            tweaks.scale.forEach((k, v) -> n.scale.put(k, v.clone()));
            return n;
        }

        /**
         * Left/right mirror: sided bones swap names, rotations negate y and z,
         * positions negate x. Bones a pose never mentioned stay unmentioned.
         */
        public Pose mirror() {
            // Builds a new Pose rather than editing this one, so mirroring a static constant
            // leaves it intact; mirroring twice restores the original names and values.
            Pose n = new Pose();
            // Center bones keep their name but still have y and z negated, so CHARGE_A's rock {34,
            // 4, 4} becomes {34, -4, -4} in CHARGE_B.
            rot.forEach((k, v) -> n.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // A "whole" offset such as {0, -4, 0} keeps its height and depth; only a sideways x
            // shift changes sign.
            pos.forEach((k, v) -> n.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            // Only the key is swapped; the scale triple is copied as is with no sign change.
            scale.forEach((k, v) -> n.scale.put(swap(k), v.clone()));
            return n;
        }

        /**
         * The substring lengths 6 and 5 match "right_" and "left_", so "right_forearm" becomes
         * "left_forearm" and "rock" comes back unchanged.
         */
        private static String swap(String b) {
            if (b.startsWith("right_")) return "left_" + b.substring(6);
            if (b.startsWith("left_")) return "right_" + b.substring(5);
            return b;
        }
    }

    /**
     * Starts an empty builder chain; an unchained pose(), as in STAND, has no entries in any map.
     */
    public static Pose pose() {
        return new Pose();
    }

    /** Fallback rotation for bones the base pose doesn't carry. */
    private static final float[] ZERO = {0, 0, 0};

    /** Adds `amt` of roll/yaw to rock and counter-roll to trunk on top of the base pose. */
    public static Pose rattle(Pose base, float amt) {
        // A base without rock or trunk reads ZERO here. The shared array is only read, since
        // with() clones everything it stores.
        float[] rk = base.rot.getOrDefault("rock", ZERO);
        float[] rt = base.rot.getOrDefault("trunk", ZERO);
        // Rock gains amt on z and 0.6 amt on y, while trunk loses 1.4 amt on z. For SHAKE_BRACE
        // with amt 14, rock {-3, 0, 0} becomes {-3, 8.4, 14}, and the missing trunk becomes {0, 0,
        // -19.6}.
        return base.with(pose().r("rock", rk[0], rk[1] + amt * 0.6f, rk[2] + amt)
                .r("trunk", rt[0], rt[1], rt[2] - amt * 1.4f));
    }

    // ---------------------------------------------------------------- IDLE / stand

    public static final Pose STAND = pose();

    /**
     * The whole body drops 0.4, and both() mirrors each limb pair, so left and right differ only
     * in the sign of y and z.
     */
    public static final Pose SETTLE = pose().p("whole", 0.0f, -0.4f, 0.0f)
            .r("rock", 1.2f, 0.0f, 0.0f).r("trunk", 0.0f, 0.0f, 1.5f)
            .both("arm", -0.8f, -0.4f, 0.2f).both("forearm", 2.1f, 0, 0).both("hand", 1.4f, 0.6f, -0.2f)
            .both("leg", -0.6f, -0.6f, 0.2f).both("shin", 2.4f, 0, 0).both("foot", 1.6f, -0.9f, 0.3f);

    // ---------------------------------------------------------------- walk (pair A / B mirror)

    public static final Pose WALK_A = pose()
            .r("right_arm", 15.3f, -9.8f, 4.0f).r("right_forearm", 4.7f, 0, 0).r("right_hand", 19.4f, 7.0f, 1.8f)
            .r("left_arm", -15.0f, -7.6f, 3.6f).r("left_forearm", 6.4f, 0, 0).r("left_hand", -6.7f, 4.1f, 4.6f)
            .r("right_leg", 16.0f, -6.2f, 1.8f).r("right_shin", -13.0f, 0, 0).r("right_foot", 2.2f, -1.4f, -5.3f)
            .r("left_leg", -27.1f, -8.7f, 2.9f).r("left_shin", 30.2f, 0, 0).r("left_foot", 4.1f, 2.8f, -11.1f);
    /**
     * Mirror of WALK_A: its left_leg {-27.1, -8.7, 2.9} becomes right_leg {-27.1, 8.7, -2.9}, so
     * the two strides swap sides. It must stay declared after WALK_A.
     */
    public static final Pose WALK_B = WALK_A.mirror();

    // ---------------------------------------------------------------- attacks (cycle/move)

    public static final Pose BOULDER = pose().p("whole", 0.0f, -21.0f, 0.0f)
            .both("arm", -20.1f, 10.3f, 0.7f).both("forearm", 41.7f, 0, 0).both("hand", 20.7f, 10.3f, -18.9f)
            .both("leg", -11.8f, 11.5f, 7.2f).both("shin", 39.9f, 0, 0).both("foot", 24.1f, -12.4f, 21.4f);

    /**
     * Hands are written as explicit zero triples. They are real entries, so layering this pose
     * with with() resets a base pose's hands instead of leaving them as they were.
     */
    public static final Pose EMERGE_HEAVE = pose().p("whole", 0.0f, -12.0f, 0.0f)
            .r("rock", -6.0f, 0.0f, 3.0f)
            .both("arm", 9.3f, -72.5f, 116.4f).both("forearm", -23.9f, 0, 0).both("hand", 0.0f, 0.0f, 0.0f)
            .both("leg", -2.8f, 15.9f, 6.0f).both("shin", 6.3f, 0, 0).both("foot", 8.1f, 6.6f, 18.4f);

    /**
     * Lifts the whole body by 1.5 rather than lowering it, together with a rock x rotation of -10.
     */
    public static final Pose EMERGE_REAR = pose().p("whole", 0.0f, 1.5f, 0.0f).r("rock", -10.0f, 0.0f, 0.0f)
            .both("arm", 14.5f, -65.8f, 127.3f).both("forearm", -33.9f, 0, 0).both("hand", 0.0f, 0.0f, 0.0f)
            .both("leg", 2.9f, 2.0f, -0.6f).both("shin", -9.5f, 0, 0).both("foot", -6.0f, 3.8f, -1.1f);

    /**
     * The whole body drops 3.5 against BOULDER's 21, and the shin bend is 19.1 against 39.9.
     */
    public static final Pose CROUCH = pose().p("whole", 0.0f, -3.5f, 0.0f).r("rock", 6.0f, 0.0f, 0.0f)
            .both("arm", -5.4f, -4.1f, 1.7f).both("forearm", 17.4f, 0, 0).both("hand", 11.5f, 5.0f, -0.9f)
            .both("leg", -4.1f, -5.5f, 1.6f).both("shin", 19.1f, 0, 0).both("foot", 13.5f, -7.9f, 0.3f);

    /**
     * Zeroed hands and feet are explicit entries, as in EMERGE_HEAVE; among the center entries
     * only the offset of 2 and the rock tilt of -8 are set.
     */
    public static final Pose LEAP_UP = pose().p("whole", 0.0f, 2.0f, 0.0f).r("rock", -8.0f, 0.0f, 0.0f)
            .both("arm", 16.6f, -66.9f, 29.5f).both("forearm", -1.1f, 0, 0).both("hand", 0.0f, 0.0f, 0.0f)
            .both("leg", 32.1f, -48.2f, 12.6f).both("shin", -40.2f, 0, 0).both("foot", 0.0f, 0.0f, 0.0f);

    /**
     * Sets no "whole" offset, so its position map is empty, unlike LEAP_UP's 2 and LAND_CRASH's
     * -4.5.
     */
    public static final Pose LEAP_DIVE = pose().r("rock", 14.0f, 0.0f, 0.0f).both("arm", 40.3f, -26.4f, 10.3f)
            .both("forearm", -39.8f, 0, 0).both("hand", 0.0f, 0.0f, 0.0f)
            .both("leg", 45.4f, -45.4f, 11.8f).both("shin", -36.9f, 0, 0).both("foot", 0.0f, 0.0f, 0.0f);

    /**
     * Explicit non-zero hand and foot triples here replace the zeroed ones of the leap poses
     * whenever either is layered over them.
     */
    public static final Pose LAND_CRASH = pose().p("whole", 0.0f, -4.5f, 0.0f).r("rock", 8.0f, 0.0f, 0.0f)
            .both("arm", 1.4f, -18.0f, 7.2f).both("forearm", 13.0f, 0, 0).both("hand", 13.9f, 3.0f, 12.7f)
            .both("leg", 2.7f, -22.7f, 6.1f).both("shin", 13.6f, 0, 0).both("foot", 15.6f, -5.0f, -16.1f);

    /**
     * Adds a pelvis rotation alongside the rock; CHARGE_A repeats the same whole offset of -4 and
     * pelvis tilt of 12.
     */
    public static final Pose DROP = pose().p("whole", 0.0f, -4.0f, 0.0f).r("pelvis", 12.0f, 0, 0)
            .r("rock", 30.0f, 0.0f, 0.0f)
            .both("arm", 38.9f, -18.3f, 11.6f).both("forearm", -3.7f, 0, 0).both("hand", 25.3f, 3.2f, 2.2f)
            .both("leg", -16.6f, 0.1f, -4.0f).both("shin", 15.0f, 0, 0).both("foot", 9.8f, -5.9f, 0.8f);

    /** Charge stride; CHARGE_B is its mirror. */
    public static final Pose CHARGE_A = pose().p("whole", 0.0f, -4.0f, 0.0f).r("pelvis", 12.0f, 0, 0)
            .r("rock", 34.0f, 4.0f, 4.0f).r("right_arm", 48.6f, -14.3f, 22.4f).r("right_forearm", -13.6f, 0, 0).r("right_hand", 29.3f, -6.1f, -5.8f)
            .r("left_arm", 19.7f, 8.9f, -13.8f).r("left_forearm", 16.6f, 0, 0).r("left_hand", 26.1f, -3.3f, 7.8f)
            .r("right_leg", -3.6f, -4.2f, -1.6f).r("right_shin", 6.1f, 0, 0).r("right_foot", 13.1f, -7.0f, -2.6f)
            .r("left_leg", -32.1f, -3.3f, 5.9f).r("left_shin", 31.2f, 0, 0).r("left_foot", 10.8f, 7.2f, -4.8f);
    /**
     * Mirror of CHARGE_A: its right_arm {48.6, -14.3, 22.4} lands on left_arm as {48.6, 14.3,
     * -22.4}. It must stay declared after CHARGE_A, for the same reason as WALK_B.
     */
    public static final Pose CHARGE_B = CHARGE_A.mirror();

    /** Rear up on the hind legs. */
    public static final Pose REAR = pose().p("whole", 0.0f, 1.0f, 0.0f).r("pelvis", -6.0f, 0.0f, 0.0f).r("rock", -22.0f, 0.0f, 0.0f)
            .both("arm", 3.4f, -70.4f, 127.3f).both("forearm", -9.3f, 0, 0).both("hand", 0.0f, 0.0f, 0.0f)
            .both("leg", 7.5f, -2.1f, 2.6f).both("shin", -2.5f, 0, 0).both("foot", -1.0f, 0.7f, -0.4f);

    /**
     * Besides dropping by 10, the whole body shifts -2 on z; LIE keeps that z shift with a drop of
     * 10.5.
     */
    public static final Pose SLAMMED = pose().p("whole", 0.0f, -10.0f, -2.0f)
            .r("pelvis", 25.0f, 0.0f, 0.0f).r("rock", 55.0f, 0.0f, 0.0f)
            .both("arm", 24.7f, -62.9f, 5.6f).both("forearm", 33.1f, 0, 0).both("hand", 53.2f, 5.4f, 3.1f)
            .both("leg", -19.1f, -6.1f, -2.4f).both("shin", 29.1f, 0, 0).both("foot", 31.7f, -15.4f, -2.9f);

    /** Sprawled on the ground. */
    public static final Pose LIE = pose().p("whole", 0.0f, -10.5f, -2.0f)
            .r("pelvis", 25.0f, 0.0f, 0.0f).r("rock", 57.0f, 0.0f, 3.0f)
            .both("arm", 22.3f, -68.1f, 5.2f).both("forearm", 35.0f, 0, 0).both("hand", 55.5f, 5.6f, 3.0f)
            .both("leg", -18.4f, -6.9f, -1.7f).both("shin", 31.0f, 0, 0).both("foot", 34.1f, -16.2f, -3.2f);

    /** Push-up toward stand. */
    public static final Pose PUSH_UP = pose().p("whole", 0.0f, -3.0f, 0.0f)
            .r("pelvis", 12.0f, 0.0f, 0.0f)
            .r("rock", 25.0f, 0.0f, 0.0f).both("arm", 5.9f, -9.8f, 5.5f).both("forearm", 20.8f, 0, 0).both("hand", 14.5f, 6.2f, -0.8f)
            .both("leg", -15.7f, 1.6f, -4.9f).both("shin", 9.7f, 0, 0).both("foot", 6.0f, -3.7f, 0.8f);

    // ---------------------------------------------------------------- ground slap

    /** Right fist raised high. */
    public static final Pose SLAP_RAISE = pose().p("whole", 0.0f, 0.5f, 0.0f)
            .r("rock", -10.0f, 6.0f, 6.0f)
            .r("right_arm", 15.2f, -66.8f, 124.9f).r("right_forearm", -25.9f, 0, 0).r("right_hand", 0.0f, 0, 0)
            .r("left_arm", 1.0f, -0.5f, 0.2f).r("left_forearm", -2.7f, 0, 0).r("left_hand", -1.7f, 0.8f, -0.3f)
            .r("right_leg", 0.9f, 0.7f, -0.2f).r("right_shin", -3.1f, 0, 0).r("right_foot", -1.9f, 1.3f, -0.3f)
            .r("left_leg", 0.9f, -0.7f, 0.2f).r("left_shin", -3.1f, 0, 0).r("left_foot", -1.9f, -1.3f, 0.3f);

    /** Right fist brought down to the ground. */
    public static final Pose SLAP_DOWN = pose().p("whole", 0.0f, -2.5f, 0.0f)
            .r("rock", 18.0f, -6.0f, -6.0f)
            .r("right_arm", 47.5f, -14.3f, 5.8f).r("right_forearm", -39.0f, 0, 0).r("right_hand", 3.8f, 3.6f, 19.5f)
            .r("left_arm", -4.1f, 2.8f, -1.2f).r("left_forearm", 12.7f, 0, 0).r("left_hand", 8.2f, -3.6f, 0.9f)
            .r("right_leg", -3.3f, -3.8f, 1.1f).r("right_shin", 14.0f, 0, 0).r("right_foot", 9.6f, -5.8f, 0.6f)
            .r("left_leg", -3.3f, 3.8f, -1.1f).r("left_shin", 14.0f, 0, 0).r("left_foot", 9.6f, 5.8f, -0.6f);

    // ---------------------------------------------------------------- swipe

    public static final Pose SWIPE_WIND = pose()
            .r("rock", -4.0f, 22.0f, 4.0f)
            .r("right_arm", -107.2f, -88.8f, 136.7f).r("right_forearm", -1.4f, 0, 0).r("right_hand", 0.0f, 0, 0)
            .r("left_arm", 0.0f, 0, 0).r("left_forearm", -0.0f, 0, 0).r("left_hand", 0.0f, 0, -0.0f)
            .r("right_leg", 0.0f, 0, 0).r("right_shin", -0.0f, 0, 0).r("right_foot", 0.1f, 0, 0.1f)
            .r("left_leg", 0.0f, -0.0f, -0.0f).r("left_shin", -0.0f, 0, 0).r("left_foot", 0.1f, -0.0f, -0.1f);

    /**
     * Written with r() throughout. The leg and left-arm entries mirror each other's y and z by
     * hand, for example right_leg {-1.5, -1.5, 0.4} and left_leg {-1.5, 1.5, -0.4}.
     */
    public static final Pose SWIPE_THROUGH = pose().p("whole", 0.0f, -1.0f, 0.0f)
            .r("rock", 8.0f, -24.0f, -4.0f)
            .r("right_arm", 57.7f, 21.9f, -12.7f).r("right_forearm", -44.5f, 0, 0).r("right_hand", 3.7f, 30.3f, 41.9f)
            .r("left_arm", -1.8f, 1.1f, -0.5f).r("left_forearm", 5.3f, 0, 0).r("left_hand", 3.3f, -1.5f, 0.5f)
            .r("right_leg", -1.5f, -1.5f, 0.4f).r("right_shin", 5.8f, 0, 0).r("right_foot", 3.9f, -2.4f, 0.4f)
            .r("left_leg", -1.5f, 1.5f, -0.4f).r("left_shin", 5.8f, 0, 0).r("left_foot", 3.9f, 2.4f, -0.4f);

    // ---------------------------------------------------------------- shakes, heaves and slams

    public static final Pose SHAKE_BRACE = pose().p("whole", 0.0f, -1.5f, 0.0f).r("rock", -3.0f, 0.0f, 0.0f)
            .both("arm", 0.9f, -7.9f, 3.3f).both("forearm", 4.0f, 0, 0).both("hand", 4.0f, 1.5f, 6.6f)
            .both("leg", 1.0f, -10.0f, 2.9f).both("shin", 4.2f, 0, 0).both("foot", 4.1f, -2.3f, -8.3f);
    /**
     * rattle() builds a fresh pose, so SHAKE_BRACE itself is left as declared; here rock rolls by
     * +14 on z.
     */
    public static final Pose SHAKE_L = rattle(SHAKE_BRACE, 14f);
    /**
     * The negative amount flips every added term: rock becomes {-3, -8.4, -14} and trunk {0, 0,
     * 19.6}.
     */
    public static final Pose SHAKE_R = rattle(SHAKE_BRACE, -14f);

    /**
     * The only pose here with a positive whole-body z shift (2.5), set together with negative
     * pelvis and rock tilts.
     */
    public static final Pose BACK_HEAVE = pose().p("whole", 0.0f, -1.0f, 2.5f)
            .r("pelvis", -12.0f, 0.0f, 0.0f).r("rock", -38.0f, 0.0f, 0.0f)
            .both("arm", -1.6f, 0.5f, -3.4f).both("forearm", -8.8f, 0, 0).both("hand", 1.6f, 0.7f, 2.5f)
            .both("leg", 0.6f, -3.4f, 4.8f).both("shin", 17.5f, 0, 0).both("foot", 5.5f, -3.6f, 3.9f);

    /**
     * Its whole offset and leg, shin and foot triples equal BOTH_SLAM's, so the two poses differ
     * only in rock and the arm chain.
     */
    public static final Pose BACK_SPRING = pose().p("whole", 0.0f, -3.0f, 0.0f)
            .r("rock", -12.0f, 0.0f, 0.0f)
            .both("arm", -4.8f, -3.4f, 1.5f).both("forearm", 15.0f, 0, 0).both("hand", 9.8f, 4.3f, -0.9f)
            .both("leg", -3.7f, -4.7f, 1.4f).both("shin", 16.6f, 0, 0).both("foot", 11.5f, -6.9f, 0.5f);

    /**
     * both() mirrors the raised arm, so left_arm ends up {4.9, 69.0, -130.3}.
     */
    public static final Pose BOTH_RAISE = pose().p("whole", 0.0f, 1.0f, 0.0f).r("rock", -14.0f, 0.0f, 0.0f)
            .both("arm", 4.9f, -69.0f, 130.3f).both("forearm", -16.2f, 0, 0).both("hand", 0.0f, 0.0f, 0.0f)
            .both("leg", 1.8f, 1.4f, -0.4f).both("shin", -6.2f, 0, 0).both("foot", -3.9f, 2.5f, -0.6f);

    /**
     * A rock tilt of 22 pairs with arms at x 47.4 and forearms bent by -34.2.
     */
    public static final Pose BOTH_SLAM = pose().p("whole", 0.0f, -3.0f, 0.0f)
            .r("rock", 22.0f, 0.0f, 0.0f)
            .both("arm", 47.4f, -10.7f, 4.4f).both("forearm", -34.2f, 0, 0).both("hand", 9.1f, 5.0f, 13.3f)
            .both("leg", -3.7f, -4.7f, 1.4f).both("shin", 16.6f, 0, 0).both("foot", 11.5f, -6.9f, 0.5f);

    /**
     * Rock carries a z roll of 10 with no y, so mirroring this pose would flip only that roll.
     */
    public static final Pose DEATH = pose().p("whole", 0.0f, -8.0f, 0.0f)
            .r("rock", 14.0f, 0.0f, 10.0f).both("arm", -8.9f, -28.4f, 11.0f).both("forearm", 29.8f, 0, 0)
            .both("hand", 30.8f, 4.0f, -0.2f).both("leg", -5.3f, -36.3f, 9.4f).both("shin", 31.6f, 0, 0)
            .both("foot", 34.0f, -8.9f, -8.7f);

    /**
     * Private constructor: the class only holds static poses and helpers and is never
     * instantiated.
     */
    private PoisonChiefPoses() {
    }
}
