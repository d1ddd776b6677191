/*
 * Defines whole-body target poses as per-bone rotation, offset and scale triples keyed by bone
 * name, built with chained setters. with overlays one pose on another bone by bone. mirror swaps
 * right_ and left_ bones and flips the signs that change under a left-right reflection. copy, with
 * and mirror all build fresh arrays, so derived poses share no arrays with the static constants
 * they start from. The constants below cover the attack cycle, guarding, curled and bowl forms,
 * and hit reactions.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Full-body poses for Top Takes Bottom.
 *
 * <p>A pose is a set of target rotations (degrees), position offsets and scales
 * per bone. Side limbs have separate {@code right_}/{@code left_} keys; the
 * spine and head are single bones.</p>
 */
public final class TopTakesBottomPoses {

    /** A whole-body target pose. */
    public static final class Pose {
        /**
         * LinkedHashMap keeps first-insertion order; setting a bone again replaces its triple in
         * place.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final Map<String, float[]> pos = new LinkedHashMap<>();
        public final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Setters return this so a pose can be built in one chained expression, as the constants
         * below are.
         */
        public Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[] {x, y, z});
            return this;
        }

        /** Mirrored side limb: right gets (x,y,z), left gets (x,-y,-z). */
        public Pose both(String bone, float x, float y, float z) {
            // Zeros stay zero when negated, e.g. both("thigh", -42, 0, 0) gives both thighs (-42,
            // 0, 0), while both("arm", -10, 0, 10) gives left_arm (-10, 0, -10).
            rot.put("right_" + bone, new float[] {x, y, z});
            rot.put("left_" + bone, new float[] {x, -y, -z});
            return this;
        }

        /**
         * Offsets are kept apart from rotations, so a bone such as shell can carry both.
         */
        public Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[] {x, y, z});
            return this;
        }

        /**
         * Cloning each array keeps edits to the copy from reaching the source, including the
         * shared static constants.
         */
        public Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }

        /** Overlay another pose on this one (other wins per bone). */
        public Pose with(Pose other) {
            // Whole triples are replaced per bone, not merged per axis, e.g. SHIELD_BRACE takes
            // its hips offset, chest rotation and shell offset from the overlay but keeps SHIELD's
            // shell rotation (0, 180, 0).
            Pose c = copy();
            other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }

        /** Left-right mirror: swaps side-prefixed bones, negates rotation Y/Z and position X. */
        public Pose mirror() {
            Pose m = new Pose();
            // E.g. a right_arm of (-40, 40, 70) becomes left_arm (-40, -40, -70), and a hips
            // offset of (0, -1, 0.5) is unchanged because its X is 0.
            rot.forEach((k, v) -> m.rot.put(swap(k), new float[] {v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> m.pos.put(swap(k), new float[] {-v[0], v[1], v[2]}));
            scale.forEach((k, v) -> m.scale.put(swap(k), v.clone()));
            return m;
        }

        private static String swap(String b) {
            // substring(6) drops the six characters of "right_" and substring(5) the five of
            // "left_", so "right_arm" becomes "left_arm"; unprefixed bones pass through.
            if (b.startsWith("right_")) return "left_" + b.substring(6);
            if (b.startsWith("left_")) return "right_" + b.substring(5);
            return b;
        }
    }

    /**
     * Entry point for each chained constant below.
     */
    public static Pose pose() { return new Pose(); }

    // ---------------------------------------------------------------------
    // Attack-cycle poses
    // ---------------------------------------------------------------------

    /** Neutral stance — no bone overrides. */
    public static final Pose STAND = pose();

    /**
     * Only the arms are set, with both forearms bent.
     */
    public static final Pose READY = pose()
        .r("right_arm", -28, 0, 8).r("right_forearm", -24, 0, 0)
        .r("left_arm", -10, 0, -14).r("left_forearm", -30, 0, 0);

    /**
     * Hips drop 3 units while the legs fold through thigh -42, shin 62 and foot -20.
     */
    public static final Pose CROUCH = pose()
        .p("hips", 0, -3.0f, 0.5f)
        .r("waist", 14, 0, 0).r("chest", 4, 0, 0).r("head", -14, 0, 0)
        .r("right_arm", 30, 0, 20).r("right_forearm", -30, 0, 0)
        .r("left_arm", 20, 0, -20)
        .both("thigh", -42, 0, 0).both("shin", 62, 0, 0).both("foot", -20, 0, 0);

    /**
     * Hips rise 2 units, the right arm goes almost straight up at -165, and the knees tuck.
     */
    public static final Pose AIR_HIGH = pose()
        .p("hips", 0, 2.0f, 0)
        .r("waist", -12, 0, 0).r("chest", -8, 0, 0).r("head", 8, 0, 0)
        .r("right_arm", -165, 0, 10).r("right_forearm", -30, 0, 0)
        .r("left_arm", -60, 0, -30)
        .both("thigh", -70, 0, 0).both("shin", 90, 0, 0).both("foot", 10, 0, 0);

    /** Downward chop: the waist folds the torso forward (+X). */
    public static final Pose CHOP = pose()
        .p("hips", 0, -3.5f, -1.0f)
        .r("waist", 28, 0, 0).r("chest", 10, 0, 0).r("head", -16, 0, 0)
        .r("right_arm", -62, 0, 4).r("right_forearm", 0, 0, 0).r("right_hand", 10, 0, 0)
        .r("left_arm", 10, 0, -26)
        .r("right_thigh", -60, 0, 0).r("right_shin", 70, 0, 0)
        .r("left_thigh", -10, 0, 0).r("left_shin", 50, 0, 0).r("left_foot", -30, 0, 0);

    /**
     * A milder crouch than CROUCH, with the hips dropped only 1.5 units and only the right arm
     * set.
     */
    public static final Pose LOW = pose()
        .p("hips", 0, -1.5f, 0)
        .r("waist", 8, 0, 0).r("head", -6, 0, 0)
        .r("right_arm", -20, 0, 10).r("right_forearm", -20, 0, 0)
        .both("thigh", -24, 0, 0).both("shin", 30, 0, 0).both("foot", -6, 0, 0);

    /**
     * The torso turns +Y and the head -Y, so the head stays roughly forward while the right arm
     * winds back.
     */
    public static final Pose WIND_R = pose()
        .p("hips", 0, -1.0f, 0.5f)
        .r("waist", 4, 20, 0).r("chest", 0, 24, 0).r("head", 0, -24, 0)
        .r("right_arm", -40, 40, 70).r("right_forearm", -30, 0, 0)
        .r("left_arm", -20, 0, -20)
        .r("right_thigh", -10, 0, 0).r("left_thigh", -30, 0, 0).r("left_shin", 40, 0, 0);

    /**
     * The torso's Y turn flips sign from WIND_R, carrying the right arm across from yaw 40 to -40.
     */
    public static final Pose CUT_R = pose()
        .p("hips", 0, -1.5f, -1.0f)
        .r("waist", 14, -20, 0).r("chest", 6, -26, 0).r("head", -4, 26, 0)
        .r("right_arm", -86, -40, 16).r("right_forearm", -6, 0, 0).r("right_hand", 0, -20, 0)
        .r("left_arm", 10, 0, -30)
        .r("right_thigh", -36, 0, 0).r("right_shin", 40, 0, 0).r("left_thigh", -6, 0, 0);

    /**
     * Carries CUT_R's turn further, with waist yaw -28 and right-arm yaw -80.
     */
    public static final Pose FOLLOW_R = pose()
        .p("hips", 0, -1.5f, -1.0f)
        .r("waist", 14, -28, 0).r("chest", 6, -32, 0).r("head", -4, 30, 0)
        .r("right_arm", -60, -80, -20).r("right_forearm", -20, 0, 0)
        .r("left_arm", 10, 0, -30);

    /**
     * Still uses right_arm, wound the opposite way by negative yaw, rather than mirroring WIND_R.
     */
    public static final Pose WIND_L = pose()
        .p("hips", 0, -1.0f, 0.5f)
        .r("waist", 6, -26, 0).r("chest", 2, -28, 0).r("head", 0, 26, 0)
        .r("right_arm", -70, -70, -30).r("right_forearm", -40, 0, 0)
        .r("left_arm", -10, 0, -10);

    /**
     * Reverses CUT_R's twist signs, and the left leg takes the lunge instead of the right.
     */
    public static final Pose CUT_L = pose()
        .p("hips", 0, -1.5f, -1.0f)
        .r("waist", 14, 24, 0).r("chest", 6, 30, 0).r("head", -4, -28, 0)
        .r("right_arm", -76, 50, 50).r("right_forearm", -6, 0, 0).r("right_hand", 0, 20, 0)
        .r("left_arm", 6, 0, -24)
        .r("left_thigh", -36, 0, 0).r("left_shin", 40, 0, 0);

    /**
     * The right arm sits almost vertical at -175 while the torso leans back 10 degrees at waist
     * and chest.
     */
    public static final Pose OVERHEAD = pose()
        .p("hips", 0, 0.5f, 0.5f)
        .r("waist", -10, 0, 0).r("chest", -10, 0, 0).r("head", 10, 0, 0)
        .r("right_arm", -175, 0, 4).r("right_forearm", -20, 0, 0)
        .r("left_arm", -40, 0, -24).r("left_forearm", -40, 0, 0);

    /**
     * Coils the torso to waist yaw 34 so that FLING can unwind it to -26.
     */
    public static final Pose DRAW_BACK = pose()
        .p("hips", 0, -1.0f, 0.8f)
        .r("waist", 0, 34, 0).r("chest", -6, 30, 0).r("head", 0, -40, 0)
        .r("right_arm", -60, 70, 80).r("right_forearm", -50, 0, 0)
        .r("left_arm", -70, -20, -20).r("left_forearm", -10, 0, 0)
        .r("right_thigh", -10, 0, 0).r("left_thigh", -34, 0, 0).r("left_shin", 40, 0, 0);

    /**
     * The unwound release, with the right arm driven forward to -92.
     */
    public static final Pose FLING = pose()
        .p("hips", 0, -1.5f, -1.0f)
        .r("waist", 16, -26, 0).r("chest", 8, -30, 0).r("head", -6, 30, 0)
        .r("right_arm", -92, -20, 4).r("right_forearm", 0, 0, 0).r("right_hand", -10, 0, 0)
        .r("left_arm", 20, 0, -30)
        .r("right_thigh", -40, 0, 0).r("right_shin", 44, 0, 0);

    /**
     * Sets only two bones, so as an overlay it leaves the rest of the base pose in place.
     */
    public static final Pose CATCH = pose()
        .r("right_arm", -70, 0, 20).r("right_forearm", -40, 0, 0);

    // ---------------------------------------------------------------------
    // Shield / parry
    // ---------------------------------------------------------------------

    public static final Pose SHIELD = pose()
        .p("hips", 0, -2.5f, 0.5f)
        .r("waist", 4, 0, 0).r("chest", -6, 0, 0).r("head", -10, 0, 0)
        .r("right_arm", -72, 0, 26).r("right_forearm", -38, 0, 0)
        .r("left_arm", -72, 0, -26).r("left_forearm", -38, 0, 0)
        .both("thigh", -36, 0, 0).both("shin", 50, 0, 0).both("foot", -14, 0, 0)
        .r("shell", 0, 180, 0)
        .p("shell", 0, -1.5f, -12f);

    /** SHIELD with the hips, chest and shell pulled in. */
    public static final Pose SHIELD_BRACE = SHIELD.with(pose().p("hips", 0, -2.8f, 1.2f).r("chest", -9, 0, 0).p("shell", 0, -1.5f, -11f));

    /**
     * Turns the shell 90 degrees and moves it 6 units to the side, between SHIELD's 180 and the
     * front.
     */
    public static final Pose SHIELD_SWING = pose()
        .p("hips", 0, -1.5f, 0.3f)
        .r("waist", 8, 24, 0).r("chest", 0, 20, 0).r("head", -6, -20, 0)
        .r("right_arm", -50, 0, 30).r("left_arm", -60, 0, -40).r("left_forearm", -30, 0, 0)
        .r("shell", 0, 90, 0).p("shell", -6, -1f, -6f);

    // ---------------------------------------------------------------------
    // Curled / bowl forms
    // ---------------------------------------------------------------------

    /** Tucked curl — limbs folded inward over the core. */
    public static final Pose CURLED = pose()
        .p("hips", 0, -5.0f, 0)
        .r("waist", 58, 0, 0).r("chest", 4, 0, 0).r("head", -40, 0, 0).r("neck", 20, 0, 0)
        .both("arm", -10, 0, 10).both("forearm", -100, 0, 0)
        .both("thigh", -96, 0, 6).both("shin", 120, 0, 0).both("foot", -20, 0, 0)
        .r("shell", 0, 0, 0).p("shell", 0, 3f, -9f);

    /**
     * The shell is pitched -90 and lowered 16 units while the hips sink 6.
     */
    public static final Pose BOWL = pose()
        .p("hips", 0, -6.0f, 0)
        .r("waist", -14, 0, 0).r("chest", -10, 0, 0).r("head", 0, 0, 0)
        .r("right_arm", -60, 0, 50).r("right_forearm", -30, 0, 0)
        .r("left_arm", -20, 0, -60).r("left_forearm", -20, 0, 0)
        .both("thigh", -88, 0, 14).both("shin", 70, 0, 0).both("foot", -10, 0, 0)
        .r("shell", -90, 0, 0).p("shell", 0, -16f, -3f);

    // BOWL leaning to either side.
    public static final Pose BOWL_LEAN_L = TopTakesBottomPoses.BOWL.with(pose()
        .r("waist", -14, 0, 10).r("chest", -10, 0, 8));
    /**
     * The overlay repeats BOWL's waist and chest X values because with replaces whole triples;
     * only Z changes, with its sign opposite to BOWL_LEAN_L.
     */
    public static final Pose BOWL_LEAN_R = TopTakesBottomPoses.BOWL.with(pose()
        .r("waist", -14, 0, -10).r("chest", -10, 0, -8));

    // ---------------------------------------------------------------------
    // Hit reactions
    // ---------------------------------------------------------------------

    public static final Pose FLINCH = pose()
        .p("hips", 0, 0.5f, 1.2f)
        .r("waist", -10, 0, 0).r("chest", -8, 0, 0).r("head", -18, 0, 0).r("jaw", 14, 0, 0)
        .r("right_arm", -10, 0, 30).r("left_arm", -10, 0, -30);

    /**
     * A lighter flinch that adds small head and chest yaw instead of FLINCH's arm and jaw
     * movement.
     */
    public static final Pose FLINCH_B = pose()
        .p("hips", 0, 0.0f, 0.6f)
        .r("waist", -4, 0, 0).r("head", -8, 14, 0).r("chest", -3, 10, 0);

    /**
     * Holds only static members, so it is not meant to be instantiated.
     */
    private TopTakesBottomPoses() {}
}
