/*
 * Builds a fixed table of keyframed animations for the Duskveil model when the class is
 * initialized, and hands them out by action id. Poses are sparse maps from bone name to an XYZ
 * rotation in degrees, plus an optional pivot offset. They combine by overwriting (with), adding
 * (plus) or left-right reflection (mirror), and helpers such as legsDown, wings and head scale a
 * set of joint angles from one or two numbers. Action clips list tick/pose pairs, many of them
 * timed by arrays in DuskveilMoves. Callers read clips through clip(int); clips and poses are
 * shared static objects.
 */
package com.elneren.wukong.client.boss.duskveil;

import com.elneren.wukong.boss.duskveil.DuskveilMoves;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Procedural keyframe library for the Duskveil. Every action is a {@link Clip}: an ordered
 * list of tick-keys, each a partial {@link Pose} in Euler degrees. Poses only spell out the
 * bones that move.
 */
public final class DuskveilPoses {

    /** X,Y,Z Euler degrees per bone plus optional pivot translation. Only deltas are set. */
    public static final class Pose {
        /**
         * Insertion-ordered map; setting a bone again keeps its first position but takes the
         * newest array.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Pivot offsets are kept apart from rotations, so a pose can move a bone without rotating
         * it and the reverse.
         */
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Builder step: it changes this pose and returns it for chaining, and a later call for the
         * same bone replaces the earlier triple instead of adding to it. Because it changes the
         * receiver, calling it directly on a shared static pose would alter every clip using that
         * pose. The chains here call it only on fresh poses or on the new objects returned by
         * with, plus and mirror.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[] {x, y, z});
            return this;
        }

        /**
         * The right bone gets (x, y, z) and the left gets (x, -y, -z), the same reflection
         * mirror() applies. Example: both("arm", -40, 0, 30) sets right_arm to (-40, 0, 30) and
         * left_arm to (-40, 0, -30).
         */
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[] {x, y, z});
            rot.put("left_" + bone, new float[] {x, -y, -z});
            return this;
        }

        /**
         * Same contract as r but for the position map: it changes this pose and replaces any
         * earlier offset for that bone.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[] {x, y, z});
            return this;
        }

        /**
         * Deep copy: every triple is cloned, so later edits to either pose can't reach the other.
         * with and plus start from it, so their results never share arrays with the receiver.
         */
        Pose copy() {
            Pose copy = new Pose();
            rot.forEach((k, v) -> copy.rot.put(k, v.clone()));
            pos.forEach((k, v) -> copy.pos.put(k, v.clone()));
            return copy;
        }

        /** Later values win per bone: {@code base.with(overlay)}. */
        Pose with(Pose other) {
            // Working on a copy leaves the receiver unchanged, which lets shared phrases such as
            // CROUCH serve as bases in many clips.
            Pose merged = copy();
            // Replacement is per bone, not per axis: an overlay triple replaces all three angles,
            // and bones only the receiver sets keep their values. Example: CROUCH.with(wings(40,
            // 10)) keeps CROUCH's legs and head but takes the wing, tip and plume angles wholly
            // from the overlay.
            other.rot.forEach((k, v) -> merged.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> merged.pos.put(k, v.clone()));
            return merged;
        }

        /** Additive composition: rotations/positions sum per bone (used to stack phrases). */
        Pose plus(Pose other) {
            // Bones that this pose lacks count as zero, so adding a pose whose bones don't overlap
            // gives the same result as with.
            Pose sum = copy();
            other.rot.forEach((k, v) -> {
                // A new zero triple stands in for a bone only the other pose sets, and a new
                // summed array is always stored, so the copy's arrays are never changed in place.
                float[] base = sum.rot.getOrDefault(k, new float[3]);
                // Example: left_thigh (24, 0, 0) plus left_thigh (-14, 0, 0) gives (10, 0, 0).
                sum.rot.put(k, new float[] {base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                // Offsets sum the same way: whole (0, -3, 0) plus (0, 2, 0) gives (0, -1, 0).
                float[] base = sum.pos.getOrDefault(k, new float[3]);
                sum.pos.put(k, new float[] {base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            return sum;
        }

        /** Mirror left<->right. */
        Pose mirror() {
            // Starts from an empty pose, so every bone of the result is renamed and reflected, not
            // just the prefixed ones.
            Pose out = new Pose();
            // X is kept while Y and Z are negated, matching both(). Bones without a side prefix
            // keep their name but are still reflected, so a whole turn of (0, 12, 0) becomes (0,
            // -12, 0).
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[] {v[0], -v[1], -v[2]}));
            // Offsets are reflected across the midline by negating only X.
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[] {-v[0], v[1], v[2]}));
            return out;
        }

        /**
         * 6 and 5 are the lengths of "right_" and "left_", so right_thigh becomes left_thigh and
         * the reverse. Names with neither prefix pass through unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) {
                return "left_" + bone.substring(6);
            }
            if (bone.startsWith("left_")) {
                return "right_" + bone.substring(5);
            }
            return bone;
        }
    }

    /** Keyframe sequence: parallel lists of tick times and poses. */
    public static final class Clip {
        /**
         * Duration in ticks as given by the caller. Action clips take it from
         * DuskveilMoves.LENGTH, and nothing here checks it against the last key tick.
         */
        public final float length;
        /**
         * Only IDLE_CLIP, WALK and BLADE_IDLE_CLIP pass true; every action clip in CLIPS passes
         * false.
         */
        public final boolean loop;
        /**
         * Key ticks share their index with poses. clip() appends them in argument order without
         * sorting or checking them.
         */
        public final List<Float> times = new ArrayList<>();
        public final List<Pose> poses = new ArrayList<>();

        Clip(float length, boolean loop) {
            this.length = length;
            this.loop = loop;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /**
     * Reads the varargs as alternating (tick, pose) pairs. Even slots must be Numbers, and int or
     * float literals both work through floatValue; odd slots must be Poses. An odd count throws
     * ArrayIndexOutOfBoundsException, and a misplaced argument throws ClassCastException, both
     * during class initialization. Example: (60, true, 0, STAND, 30, BREATHE, 60, STAND) yields
     * times [0, 30, 60] with the three poses in that order.
     */
    static Clip clip(float length, boolean loop, Object... tickPose) {
        Clip clip = new Clip(length, loop);
        for (int i = 0; i < tickPose.length; i += 2) {
            clip.times.add(((Number) tickPose[i]).floatValue());
            // The pose object itself is stored, not a copy, so many clips share instances such as
            // CROUCH.
            clip.poses.add((Pose) tickPose[i + 1]);
        }
        return clip;
    }

    // ---- Reusable limb compositions (deltas from the resting bind pose) ----

    /** Crouch/descend: knees bend, the whole body drops (positive amount = lower). */
    static Pose legsDown(float amount) {
        // Example: legsDown(4) moves whole down 4 and sets thighs to -14, shins to 30 and tarsi to
        // -16 degrees, so the signs alternate down the leg. A negative amount raises the body and
        // bends each joint the opposite way, as SCREECH's legsDown(-1) does.
        return pose()
                .p("whole", 0, -amount, 0)
                .both("thigh", amount * -3.5F, 0, 0)
                .both("shin", amount * 7.5F, 0, 0)
                .both("tarsus", amount * -4.0F, 0, 0);
    }

    /** Wings opened outward and raised by the given degrees. */
    static Pose wings(float outward, float raise) {
        // Example: wings(14, 10) gives wing (-10, 0, 14), wing_tip (-3, 0, 3.5) and plume Z angles
        // of -1.4, -2.1 and -2.8 on the right, with both() negating Z on the left. Raise drives X
        // with a minus sign, so a negative raise, as in CURL's wings(10, -20), lowers the wings.
        return pose()
                .both("wing", -raise, 0, outward)
                .both("wing_tip", -raise * 0.3F, 0, outward * 0.25F)
                .both("plume0", 0, 0, -outward * 0.1F)
                .both("plume1", 0, 0, -outward * 0.15F)
                .both("plume2", 0, 0, -outward * 0.2F);
    }

    /** Neck/head lift chain plus jaw opening. up > 0 = head up. */
    static Pose head(float up, float jaw) {
        // The lift is spread over three joints whose factors sum to 1.2, and only the jaw takes
        // its argument unscaled. Example: head(36, 36) gives neck1 -18, neck2 -10.8, head -14.4
        // and jaw 36; a negative up dips the head.
        return pose()
                .r("neck1", -up * 0.5F, 0, 0)
                .r("neck2", -up * 0.3F, 0, 0)
                .r("head", -up * 0.4F, 0, 0)
                .r("jaw", jaw, 0, 0);
    }

    /** Right leg lifted, scaled by f. */
    static Pose rightLegUp(float f) {
        // Example at f = 0.9, as WALK uses: thigh -64.8, shin 46.8, tarsus -41.4, foot 27. Only
        // right-side bones are set, and mirror() turns the result into the left step.
        return pose()
                .r("right_thigh", -72 * f, 0, 0)
                .r("right_shin", 52 * f, 0, 0)
                .r("right_tarsus", -46 * f, 0, 0)
                .r("right_foot", 30 * f, 0, 0);
    }

    // ---- Phrase library ----

    static final Pose STAND = pose();
    /**
     * Midpoint key of IDLE_CLIP; laid under BLADE_STAND, it is also the midpoint of
     * BLADE_IDLE_CLIP.
     */
    static final Pose BREATHE =
            pose().p("whole", 0, 0.4F, 0).r("chest", -2, 0, 0).plus(head(3, 4)).both("wing", -2, 0, 3).both("arm", -3, 0, 0);
    /**
     * Order matters in these chains, since r, both and p overwrite a bone while plus adds to it.
     * Here wings(14, 10) is added last, and because CROUCH had no wing bones yet, the sum equals
     * the wing pose itself.
     */
    static final Pose CROUCH = legsDown(4).r("abdomen", 6, 0, 0).r("chest", 4, 0, 0).plus(head(-6, 0)).both("arm", -8, 0, 6).plus(wings(14, 10));
    static final Pose LOW = legsDown(8).r("abdomen", 10, 0, 0).r("chest", 8, 0, 0).plus(head(-14, 0)).both("arm", 6, 0, 4);
    /**
     * SCREECH's head ends at (-14.4, 0, 0) from head(36, 36); shake() keeps that X and varies only
     * Y and Z.
     */
    static final Pose SCREECH = legsDown(-1).r("abdomen", -16, 0, 0).r("chest", -14, 0, 0).plus(head(36, 36))
            .both("arm", -40, 0, 30).both("forearm", -20, 0, 0).plus(wings(95, 40))
            .both("finger0", -20, 0, 0).both("finger3", -20, 0, 0);

    /**
     * The R_ phrases set angles on the right arm only. CLIPS[16] mirrors R_RAKE and R_RAKE_UP to
     * get the left-hand strike.
     */
    static final Pose R_ARM_BACK = legsDown(2).r("whole", 0, -16, 0).r("chest", -4, -14, 0).plus(head(4, 8))
            .r("right_arm", 20, 0, 30).r("right_forearm", -50, 0, 0).r("left_arm", -20, 0, -6);
    /**
     * whole appears in both maps: p sets the pivot offset (0, -2, -3) and r sets a 12 degree turn
     * about Y. The two live in separate maps, so neither overwrites the other.
     */
    static final Pose R_JAB = legsDown(3).p("whole", 0, -2, -3).r("whole", 0, 12, 0).r("chest", 10, 14, 0).plus(head(-6, 14))
            .r("right_arm", -88, 0, 4).r("right_forearm", 8, 0, 0).r("right_hand", -20, 0, 0).r("left_arm", 10, 0, -6);
    /**
     * The wind-up turns whole to -30 about Y and R_SWEEP turns it to +34, so CLIPS[14] swings the
     * body through 64 degrees between them.
     */
    static final Pose R_SWEEP_WIND = legsDown(2.5F).r("whole", 0, -30, 0).r("chest", 0, -24, 0).plus(head(2, 6))
            .r("right_arm", -50, 0, 86).r("right_forearm", -10, 0, 0).r("left_arm", -10, 0, -14);
    static final Pose R_SWEEP = legsDown(3).r("whole", 0, 34, 0).r("chest", 8, 30, 0).plus(head(-4, 14))
            .r("right_arm", -80, 0, -60).r("right_forearm", -4, 0, 0).r("left_arm", 4, 0, -24);
    /**
     * Sets no head bones, so in CLIPS[16] CROUCH.with(R_RAKE_UP) keeps the crouch's head, abdomen
     * and wings while taking these legs and arm.
     */
    static final Pose R_RAKE_UP = legsDown(1).r("chest", -6, -10, 0).r("right_arm", -150, 0, 30).r("right_forearm", -30, 0, 0)
            .both("finger0", -30, 0, 0).both("finger3", -30, 0, 0);
    /**
     * The explicit zero forearm differs from an absent bone: if this pose is laid over another
     * with with(), the forearm resets to zero instead of keeping the base's bend.
     */
    static final Pose R_RAKE = legsDown(3.5F).p("whole", 0, -1, -2).r("chest", 14, 14, 0).plus(head(-8, 18))
            .r("right_arm", -50, 0, -16).r("right_forearm", 0, 0, 0).r("right_hand", 20, 0, 0);

    /**
     * The legs extend with thigh +30, shin -30 and tarsus +30, signs opposite to a positive
     * legsDown crouch.
     */
    static final Pose SPRING = legsDown(-2).p("whole", 0, 2, 0).r("abdomen", -10, 0, 0).both("thigh", 30, 0, 0)
            .both("shin", -30, 0, 0).both("tarsus", 30, 0, 0).plus(wings(70, 30)).plus(head(10, 10));
    /**
     * Sets only the legs and feet, so the airborne phrases use it as a base and add torso, wings
     * and head on top.
     */
    static final Pose TUCK = pose().both("thigh", -40, 0, 0).both("shin", 30, 0, 0).both("tarsus", -20, 0, 0).both("foot", 30, 0, 0);
    /**
     * TUCK.with returns a new pose, so TUCK itself stays unchanged for CURL, the hovers and
     * CLIPS[37].
     */
    static final Pose AIR = TUCK.with(pose().p("whole", 0, 2, 0).r("abdomen", -6, 0, 0)).plus(wings(100, 50)).plus(head(6, 6)).both("arm", -30, 0, 24);
    static final Pose LAND = legsDown(7).r("abdomen", 12, 0, 0).r("chest", 8, 0, 0).plus(head(-10, 10)).plus(wings(60, 20)).both("arm", -20, 0, 16);
    /**
     * Drops whole by 16 and folds abdomen and chest by 30 each. The roll clips lay a whole
     * rotation over it with with(), which replaces only the rotation map entry and keeps this
     * pivot offset.
     */
    static final Pose CURL = TUCK.with(pose().p("whole", 0, -16, 0).r("abdomen", 30, 0, 0).r("chest", 30, 0, 0)).plus(head(-30, 0)).both("arm", -20, 0, 10).both("forearm", -60, 0, 0).plus(wings(10, -20));
    /**
     * The later r calls overwrite legsDown(3)'s angles for right_thigh, right_shin and the whole
     * left leg, while right_tarsus keeps legsDown's -12.
     */
    static final Pose RUN_A = legsDown(3).r("whole", 14, 0, 0).plus(head(-16, 16)).both("arm", 30, 0, 10).plus(wings(30, -30))
            .r("right_thigh", -46, 0, 0).r("right_shin", 10, 0, 0).r("left_thigh", 24, 0, 0).r("left_shin", 40, 0, 0).r("left_tarsus", -30, 0, 0);
    /**
     * mirror keeps X angles, so the 14 degree forward lean carries over, and the overlay fixes the
     * whole rotation at (14, 0, 0). CLIPS[18] alternates this with RUN_A every 4 ticks to make the
     * stride.
     */
    static final Pose RUN_B = RUN_A.mirror().with(pose().r("whole", 14, 0, 0));

    static final Pose FALLEN = pose().p("whole", 0, -19, -6).r("whole", 62, 0, 10).plus(head(-10, 10)).both("arm", -40, 0, 30)
            .both("thigh", -60, 0, 0).both("shin", 70, 0, 0).plus(wings(50, -40));
    static final Pose KNEEL = pose().p("whole", 0, -16, 0).both("thigh", -70, 0, 0).both("shin", 120, 0, 0).both("tarsus", -40, 0, 0)
            .r("abdomen", 16, 0, 0).r("chest", 12, 0, 0).plus(head(-26, 10)).both("arm", 20, 0, 10).both("forearm", 10, 0, 0).plus(wings(20, -10));

    /**
     * HOVER_DOWN and HOVER_UP differ only in their wings, (60, 70) against (120, 30). Alternating
     * them makes the flap in CLIPS[29] and CLIPS[30].
     */
    static final Pose HOVER_DOWN = TUCK.with(pose().r("abdomen", -10, 0, 0)).plus(wings(60, 70)).plus(head(-10, 10)).both("arm", -20, 0, 20);
    static final Pose HOVER_UP = TUCK.with(pose().r("abdomen", -10, 0, 0)).plus(wings(120, 30)).plus(head(-10, 10)).both("arm", -20, 0, 20);
    /**
     * head(-20, 48) dips the head and opens the jaw 48 degrees, the widest of the fixed phrases.
     */
    static final Pose SPEW = legsDown(3).p("whole", 0, 0, -2).r("abdomen", 10, 0, 0).r("chest", 10, 0, 0).plus(head(-20, 48))
            .both("arm", -10, 0, 20).plus(wings(30, 0));
    static final Pose REAR = legsDown(-1).r("abdomen", -14, 0, 0).r("chest", -10, 0, 0).plus(head(26, 10))
            .both("arm", -20, 0, 14).plus(wings(30, 10));
    static final Pose BLADE_HIGH = legsDown(2).r("whole", 0, -10, 0).r("chest", -8, -10, 0).plus(head(6, 10))
            .r("right_arm", -170, 0, 20).r("right_forearm", -20, 0, 0).r("left_arm", -40, 0, -20);
    static final Pose BLADE_DOWN = legsDown(4).p("whole", 0, -1, -2).r("whole", 0, 10, 0).r("chest", 14, 10, 0).plus(head(-6, 14))
            .r("right_arm", -40, 0, -10).r("right_forearm", 0, 0, 0).r("left_arm", -10, 0, -20);
    // Blade arm swung out to one side, then across the body.
    static final Pose BLADE_SIDE = legsDown(2).r("whole", 0, -34, 0).r("chest", 0, -24, 0)
            .r("right_arm", -60, 0, 90).r("right_forearm", -6, 0, 0).r("left_arm", -10, 0, -20).plus(wings(30, 0));
    /**
     * Turns whole +40 about Y against BLADE_SIDE's -34, so going from one to the other swings the
     * body through 74 degrees.
     */
    static final Pose BLADE_ACROSS = legsDown(3).r("whole", 0, 40, 0).r("chest", 6, 30, 0).plus(head(-4, 12))
            .r("right_arm", -84, 0, -70).r("right_forearm", 0, 0, 0).r("left_arm", 10, 0, -24).plus(wings(40, 0));

    /**
     * The overlay replaces only AIR's right leg chain and abdomen, so the left leg keeps TUCK's
     * angles.
     */
    static final Pose KICK_R = AIR.with(pose().r("right_thigh", -110, 0, 0).r("right_shin", 20, 0, 0).r("right_tarsus", -10, 0, 0).r("right_foot", -30, 0, 0).r("abdomen", -24, 0, 0));
    /**
     * Arms and wings were set symmetrically, so mirroring swaps them onto identical values; in
     * effect only the leg chains and the other unprefixed bones change.
     */
    static final Pose KICK_L = KICK_R.mirror();

    /**
     * legsDown(9) gives the deepest crouch of the phrases. The final both("thigh") replaces its
     * thigh angles with a splay of (0, 0, -6) on the right and (0, 0, 6) on the left.
     */
    static final Pose PERCH = legsDown(9).r("abdomen", 14, 0, 0).r("chest", 10, 0, 0).plus(head(-16, 6))
            .both("arm", -40, 0, 30).plus(wings(50, 20)).both("thigh", 0, 0, -6);
    /**
     * CLIPS[24] and CLIPS[46] both start from this lean-back pose.
     */
    static final Pose STAGGERED = legsDown(1).p("whole", 0, 0.5F, 2).r("abdomen", -14, 0, 0).r("chest", -10, 0, 8).plus(head(20, 24))
            .both("arm", 10, 0, 20).plus(wings(40, 0));

    /** Sways the head and upper neck sideways by {@code s} degrees on top of the base pose. */
    static Pose shake(Pose base, float s) {
        // Reads the base's head and neck2 angles, using zero where the base lacks them, and writes
        // adjusted copies through with(), so the base is untouched and other bones carry over.
        // Head yaw shifts by s, head roll by s/2, and neck2 yaw by -0.4 s. Example: shake(SCREECH,
        // 6) gives head (-14.4, 6, 3) and neck2 (-10.8, -2.4, 0); pairing +s and -s keys rocks the
        // head.
        return base.with(pose().r("head", base.rot.getOrDefault("head", new float[3])[0], base.rot.getOrDefault("head", new float[3])[1] + s,
                base.rot.getOrDefault("head", new float[3])[2] + s * 0.5F)
                .r("neck2", base.rot.getOrDefault("neck2", new float[3])[0], base.rot.getOrDefault("neck2", new float[3])[1] - s * 0.4F, base.rot.getOrDefault("neck2", new float[3])[2]));
    }

    // ---- Action clips (indexed by action id) ----

    public static final Clip IDLE_CLIP = clip(60, true,
            0, STAND, 30, BREATHE, 60, STAND);

    /**
     * A 20-tick loop. The keys at 0 and 20 come from identical expressions, so the loop seam
     * matches. Tick 10 is the same stride mirrored, and ticks 5 and 15 are the passing poses with
     * the body raised by 1.
     */
    public static final Clip WALK = clip(20, true,
            0, rightLegUp(0.9F).with(pose().r("left_thigh", 18, 0, 0).r("left_shin", -4, 0, 0)).plus(head(-6, 0)).r("chest", 0, 4, 0),
            5, pose().p("whole", 0, 1, 0).r("right_thigh", -20, 0, 0).plus(head(4, 0)),
            10, rightLegUp(0.9F).mirror().with(pose().r("right_thigh", 18, 0, 0).r("right_shin", -4, 0, 0)).plus(head(-6, 0)).r("chest", 0, -4, 0),
            15, pose().p("whole", 0, 1, 0).r("left_thigh", -20, 0, 0).plus(head(4, 0)),
            20, rightLegUp(0.9F).with(pose().r("left_thigh", 18, 0, 0).r("left_shin", -4, 0, 0)).plus(head(-6, 0)).r("chest", 0, 4, 0));

    /**
     * Holds ids 0 to 46, and the static block assigns every slot. Id 47 is served separately by
     * clip(int).
     */
    private static final Clip[] CLIPS = new Clip[47];
    static {
        // IDLE_CLIP is already set here because static initializers run in textual order and it is
        // declared above this block.
        CLIPS[0] = IDLE_CLIP;

        // Durations come from DuskveilMoves.LENGTH at the same index, while the key ticks in this
        // clip are literals.
        CLIPS[1] = clip(DuskveilMoves.LENGTH[1], false,
                0, LOW, 10, LOW.with(head(-10, 0)), 18, CROUCH, 24, SCREECH.with(wings(60, 20)), 28, SCREECH,
                32, shake(SCREECH, 6), 36, shake(SCREECH.with(wings(110, 50)), -6), 40, shake(SCREECH, 4), 44, CROUCH, 50, STAND);

        // Added with plus, so these angles stack on top of whatever the quill and burst bones
        // already hold in the base pose.
        Pose quillsUp = pose().r("quill_mid", -30, 0, 0).both("quill1", -30, 0, -10).both("quill2", -30, 0, -16)
                .both("quill3", -30, 0, -8).both("quill4", -30, 0, -14).both("burst0", 0, 0, -10)
                .both("burst1", 0, 0, -12).both("burst2", 0, 0, 10).both("burst3", 0, 0, 12);
        // At tick 20 the final with() replaces both arms after quillsUp was added, so the spread
        // arms win over SCREECH's.
        CLIPS[2] = clip(DuskveilMoves.LENGTH[2], false,
                0, STAND, 8, CROUCH.with(wings(40, 10)), 16, CROUCH.with(wings(70, 20)).plus(quillsUp).plus(head(-4, 0)), 20,
                SCREECH.with(wings(110, 60)).plus(quillsUp).with(pose().both("arm", -60, 0, 40)), 26, SCREECH.with(wings(90, 40)),
                32, CROUCH, 40, STAND);

        // Ends on the curl pitched -60 about X, which is exactly CLIPS[4]'s first key. The roll
        // then steps -90 every 3 ticks, and -60 over the last 2 ticks, to -840 at tick 26. Angles
        // are not wrapped at 360, so neighbouring keys always differ by at most 90 degrees.
        CLIPS[3] = clip(DuskveilMoves.LENGTH[3], false,
                0, STAND, 6, CROUCH, 10, SPRING, 14, AIR, 18, CURL.with(pose().r("whole", -60, 0, 0)));

        // Curled roll: the whole body keeps turning about X.
        CLIPS[4] = clip(DuskveilMoves.LENGTH[4], false,
                0, CURL.with(pose().r("whole", -60, 0, 0)),
                3, CURL.with(pose().r("whole", -150, 0, 0)),
                6, CURL.with(pose().r("whole", -240, 0, 0)),
                9, CURL.with(pose().r("whole", -330, 0, 0)),
                12, CURL.with(pose().r("whole", -420, 0, 0)),
                15, CURL.with(pose().r("whole", -510, 0, 0)),
                18, CURL.with(pose().r("whole", -600, 0, 0)),
                21, CURL.with(pose().r("whole", -690, 0, 0)),
                24, CURL.with(pose().r("whole", -780, 0, 0)),
                26, CURL.with(pose().r("whole", -840, 0, 0)));

        // Roll end: uncurl into a landing and recover.
        CLIPS[5] = clip(DuskveilMoves.LENGTH[5], false,
                0, CURL.with(pose().r("whole", -360, 0, 0)),
                5, LAND,
                14, CROUCH,
                22, STAND);

        // The shakes at ticks 21 and 22 flip direction one tick apart, giving a short jolt during
        // the spew.
        CLIPS[6] = clip(DuskveilMoves.LENGTH[6], false,
                0, STAND, 8, REAR, 14, REAR.with(head(34, 20)), 16, SPEW, 21, shake(SPEW, 5), 22,
                shake(SPEW, -5), 26, SPEW, 34, CROUCH, 44, STAND);

        CLIPS[7] = clip(DuskveilMoves.LENGTH[7], false,
                0, CROUCH, 3, SPRING.with(wings(50, -10)), 10, AIR.with(wings(70, 0)), 13, LAND, 16, CROUCH);

        // Crouch -> spring -> air -> land with wings swept.
        CLIPS[8] = clip(DuskveilMoves.LENGTH[8], false,
                0, STAND, 4, CROUCH,
                6, SPRING, 12, AIR,
                17, LAND.with(wings(110, 30)), 22, CROUCH);

        CLIPS[9] = clip(DuskveilMoves.LENGTH[9], false,
                0, STAND, 6, LOW.with(wings(70, 30)), 10, SPRING);

        CLIPS[10] = clip(DuskveilMoves.LENGTH[10], false,
                0, SPRING, 5, AIR, 10, AIR.with(wings(120, 30)).plus(head(-10, 10)),
                16, AIR.with(wings(60, 70)).plus(head(-16, 16)));

        CLIPS[11] = clip(DuskveilMoves.LENGTH[11], false,
                0, AIR.with(wings(60, 70)),
                6, pose().both("thigh", -70, 0, 0).both("shin", 10, 0, 0).both("tarsus", 10, 0, 0).both("foot", -30, 0, 0)
                        .plus(wings(110, 60)).plus(head(-10, 20)));

        // LAND.with(legsDown(9)) swaps LAND's leg chain and whole offset for a deeper crouch while
        // keeping its torso and head.
        CLIPS[12] = clip(DuskveilMoves.LENGTH[12], false,
                0, LAND.with(wings(120, 40)), 6, LAND.with(legsDown(9)).with(wings(90, 30)), 16, CROUCH, 26, STAND);

        // Two jabs: R_JAB is held from 14 to 18, the arm pulls back at 20, and R_JAB is held again
        // from 26 to 30.
        CLIPS[13] = clip(DuskveilMoves.LENGTH[13], false,
                0, STAND, 8, R_ARM_BACK, 12, R_ARM_BACK.with(pose().r("right_arm", 26, 0, 30)), 14, R_JAB, 18, R_JAB,
                20, R_ARM_BACK.with(pose().r("right_arm", 10, 0, 26)), 26, R_JAB, 30, R_JAB, 36, STAND);

        CLIPS[14] = clip(DuskveilMoves.LENGTH[14], false,
                0, STAND, 10, R_SWEEP_WIND, 15, R_SWEEP_WIND.with(pose().r("right_arm", -50, 0, 94)),
                17, R_SWEEP.with(pose().r("right_arm", -86, 0, 10)), 20, R_SWEEP, 30, CROUCH, 40, STAND);

        // Each foot peaks two ticks before its stomp tick from DuskveilMoves.STOMPS and lands on
        // it. The listed times ascend only if STOMPS[0] - 2 > 8, STOMPS[0] < 22, STOMPS[1] - 2 >
        // 22 and STOMPS[1] < 44.
        CLIPS[15] = clip(DuskveilMoves.LENGTH[15], false,
                0, STAND, 8, rightLegUp(1.3F).plus(legsDown(0.5F)).plus(wings(30, 10)).plus(head(6, 6)), DuskveilMoves.STOMPS[0] - 2,
                rightLegUp(1.5F).plus(wings(40, 10)).plus(head(8, 10)), DuskveilMoves.STOMPS[0],
                legsDown(3).r("right_thigh", -16, 0, 0).plus(wings(50, 0)).plus(head(-6, 14)),
                22, rightLegUp(1.3F).mirror().plus(wings(30, 10)), DuskveilMoves.STOMPS[1] - 2,
                rightLegUp(1.5F).mirror().plus(wings(40, 10)).plus(head(8, 10)), DuskveilMoves.STOMPS[1],
                legsDown(3).r("left_thigh", -16, 0, 0).plus(wings(60, 0)).plus(head(-6, 14)),
                44, CROUCH, 54, STAND);

        // The right rake lands on KICK_RAKES[0]. The mirrored rake-up at 20 then sets the left
        // strike on KICK_RAKES[1], and R_RAKE.mirror() puts the left arm forward.
        CLIPS[16] = clip(DuskveilMoves.LENGTH[16], false,
                0, STAND, 8, CROUCH.with(R_RAKE_UP), 14, R_RAKE_UP.with(legsDown(1)).with(pose().p("whole", 0, 0, -3)),
                DuskveilMoves.KICK_RAKES[0], R_RAKE, 20,
                R_RAKE.mirror().with(R_RAKE_UP.mirror()), DuskveilMoves.KICK_RAKES[1], R_RAKE.mirror(), 36, CROUCH, 46, STAND);

        // Ends on RUN_A, which is the first key of CLIPS[18] and CLIPS[19].
        CLIPS[17] = clip(DuskveilMoves.LENGTH[17], false,
                0, STAND, 8, CROUCH.with(head(-20, 20)).with(wings(50, -20)), 14, RUN_A);
        CLIPS[18] = clip(DuskveilMoves.LENGTH[18], false,
                0, RUN_A, 4, RUN_B, 8, RUN_A, 12, RUN_B, 16, RUN_A);

        // Tick 5 is about halfway into the fall: its offset (0, -10, -3) and 30 degree pitch sit
        // between RUN_A and FALLEN's (0, -19, -6) and 62 degrees.
        CLIPS[19] = clip(DuskveilMoves.LENGTH[19], false,
                0, RUN_A, 5, FALLEN.with(pose().p("whole", 0, -10, -3).r("whole", 30, 0, 6)), 10, FALLEN, 34,
                FALLEN.with(head(-6, 12)), 44, KNEEL.with(head(-10, 0)), 56, STAND);

        // Ends on AIR.with(wings(110, 0)), the same base spinPose is built from.
        CLIPS[20] = clip(DuskveilMoves.LENGTH[20], false, 0, STAND, 6, CROUCH.with(wings(50, 20)), 10, SPRING, 14, AIR.with(wings(110, 0)));

        // Tornado: airborne spin about Y, half a turn every 5 ticks.
        Pose spinPose = AIR.with(wings(110, 0)).with(pose().both("thigh", -60, 0, 20).both("shin", 20, 0, 0).both("arm", -60, 0, 60));
        // spinPose sets no whole rotation, so each with() just adds one. Turning -180 every 5
        // ticks gives three full turns, -1080 at tick 30.
        CLIPS[21] = clip(DuskveilMoves.LENGTH[21], false,
                0, spinPose,
                5, spinPose.with(pose().r("whole", 0, -180, 0)),
                10, spinPose.with(pose().r("whole", 0, -360, 0)),
                15, spinPose.with(pose().r("whole", 0, -540, 0)),
                20, spinPose.with(pose().r("whole", 0, -720, 0)),
                25, spinPose.with(pose().r("whole", 0, -900, 0)),
                30, spinPose.with(pose().r("whole", 0, -1080, 0)));
        // Starts on spinPose with no whole rotation; since -1080 is a whole number of turns, this
        // faces the same way as CLIPS[21]'s last key.
        CLIPS[22] = clip(DuskveilMoves.LENGTH[22], false,
                0, spinPose, 5, LAND.with(wings(100, 20)), 12, CROUCH, 20, STAND);

        // The keys at 14 and 19 are built inline from the same body and differ only in head and
        // wings.
        CLIPS[23] = clip(DuskveilMoves.LENGTH[23], false, 0, STAND, 8, REAR, 12, REAR.with(head(40, 0)),
                14, legsDown(4).p("whole", 0, -1, -3).r("abdomen", 16, 0, 0).r("chest", 14, 0, 0).plus(head(-26, 0)).plus(wings(40, -10)), 19,
                legsDown(4).p("whole", 0, -1, -3).r("abdomen", 16, 0, 0).r("chest", 14, 0, 0).plus(head(-24, 6)), 24, CROUCH, 32, STAND);

        // Phase 2: stagger down onto the knees, then rise, scream and rock the head.
        CLIPS[24] = clip(DuskveilMoves.LENGTH[24], false,
                0, DuskveilPoses.STAGGERED,
                8, DuskveilPoses.STAGGERED.with(DuskveilPoses.legsDown(4)),
                16, DuskveilPoses.KNEEL.with(DuskveilPoses.head(10, 20)),
                24, DuskveilPoses.KNEEL,
                40, DuskveilPoses.KNEEL.with(DuskveilPoses.head(-34, 0)));
        // Starts on CLIPS[24]'s last pose. The screech base is rebuilt at every key, and each
        // later with(head(...)) replaces the head bones whole. Example: tick 34's head(36, 10)
        // leaves the jaw at 10, not 40 + 10.
        CLIPS[25] = clip(DuskveilMoves.LENGTH[25], false,
                0, DuskveilPoses.KNEEL.with(DuskveilPoses.head(-34, 0)),
                10, DuskveilPoses.KNEEL.with(DuskveilPoses.head(-20, 0)).with(DuskveilPoses.wings(40, 0)),
                18, DuskveilPoses.CROUCH.with(DuskveilPoses.wings(70, 20)),
                22, DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)),
                26, DuskveilPoses.shake(DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)), 5),
                30, DuskveilPoses.shake(DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)), -5),
                34, DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)).with(DuskveilPoses.head(36, 10)),
                40, DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)).with(DuskveilPoses.head(30, 6)).with(DuskveilPoses.wings(100, 30)),
                44, DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)).with(DuskveilPoses.wings(130, 60)),
                48, DuskveilPoses.shake(DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)).with(DuskveilPoses.wings(130, 60)), 6),
                52, DuskveilPoses.shake(DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)).with(DuskveilPoses.wings(130, 60)), -6),
                58, DuskveilPoses.SCREECH.with(DuskveilPoses.head(48, 40)).with(DuskveilPoses.legsDown(-1.5F)),
                70, DuskveilPoses.STAND.with(DuskveilPoses.wings(50, 10)));

        // Hand raised to the beak, then drawn out into the blade stance.
        Pose handAtBeak = pose().r("right_arm", -160, 0, -20).r("right_forearm", -80, 0, 0).r("right_hand", 20, 0, 0).plus(head(-6, 30));
        // At tick 44, SCREECH laid over BLADE_SIDE replaces most of its bones. The inner right_arm
        // override keeps the blade arm swung out at (-60, 0, 90).
        CLIPS[26] = clip(DuskveilMoves.LENGTH[26], false,
                0, STAND.with(wings(50, 10)),
                12, handAtBeak.with(legsDown(1)),
                22, handAtBeak.with(head(-12, 40)),
                26, handAtBeak.with(head(10, 44)).with(pose().r("right_forearm", -60, 0, 0)),
                30, pose().r("right_arm", -120, 0, 30).r("right_forearm", -20, 0, 0).plus(head(20, 20)).plus(legsDown(1)),
                38, BLADE_SIDE,
                44, BLADE_SIDE.with(SCREECH.with(pose().r("right_arm", -60, 0, 90))),
                50, STAND);

        // Both flings are timed by DuskveilMoves.FEATHERS2_FLINGS. quillsUp is added on top of
        // each screech and crouch, so the quills stay raised between flings.
        CLIPS[27] = clip(DuskveilMoves.LENGTH[27], false,
                0, STAND, 8, CROUCH.with(wings(60, 20)).plus(quillsUp), DuskveilMoves.FEATHERS2_FLINGS[0],
                SCREECH.with(wings(110, 60)).plus(quillsUp), 22, CROUCH.with(wings(60, 20)).plus(quillsUp),
                DuskveilMoves.FEATHERS2_FLINGS[1], SCREECH.with(wings(120, 60)).plus(quillsUp), 42, CROUCH, 50, STAND);

        // Ticks 14, 17, 18 and 19 form a burst of closely spaced keys. In shake(SCREECH,
        // 6).plus(quillsUp), the shake applies first and the quills are then added to it.
        CLIPS[28] = clip(DuskveilMoves.LENGTH[28], false,
                0, CROUCH.with(wings(50, 10)), 3, SPRING.with(wings(90, 30)), 8, AIR.with(wings(110, 40)),
                12, LAND.with(wings(90, 20)), 14, SCREECH.plus(quillsUp), 17, shake(SCREECH, 6).plus(quillsUp),
                18, SCREECH.with(wings(100, 40)).plus(quillsUp), 19, SCREECH.with(wings(120, 60)).plus(quillsUp).with(pose().both("arm", -60, 0, 40)),
                23, shake(SCREECH, -5), 28, SCREECH, 34, LOW.with(wings(100, 40)));

        // Flaps every 4 ticks, starting from SPRING.
        CLIPS[29] = clip(DuskveilMoves.LENGTH[29], false,
                0, SPRING, 4, HOVER_DOWN, 8, HOVER_UP, 12, HOVER_DOWN, 16, HOVER_UP);
        // Flaps every 6 ticks. Every 18 ticks the key also dips the head and opens the jaw with
        // head(-24, 30).
        CLIPS[30] = clip(DuskveilMoves.LENGTH[30], false,
                0, HOVER_UP, 6, HOVER_DOWN, 12, HOVER_UP.with(head(-24, 30)), 18, HOVER_DOWN, 24, HOVER_UP,
                30, HOVER_DOWN.with(head(-24, 30)), 36, HOVER_UP, 42, HOVER_DOWN, 48, HOVER_UP.with(head(-24, 30)), 54, HOVER_DOWN,
                60, HOVER_UP, 66, HOVER_DOWN.with(head(-24, 30)), 72, HOVER_UP, 78, HOVER_DOWN, 84, HOVER_UP);

        CLIPS[31] = clip(DuskveilMoves.LENGTH[31], false,
                0, HOVER_UP, 8, AIR.with(wings(100, 60)), 14, LAND, 20, STAND);

        // Ends on BLADE_SIDE, which is CLIPS[33]'s first key.
        CLIPS[32] = clip(DuskveilMoves.LENGTH[32], false,
                0, STAND, 8, REAR.with(head(30, 10)), 14, SPEW, 20, shake(SPEW, 6),
                26, shake(SPEW, -6), 34, SPEW.with(head(-14, 20)), 40, BLADE_SIDE);

        // Blade swing: wind up to the side, sweep across, recover.
        CLIPS[33] = clip(DuskveilMoves.LENGTH[33], false,
                0, BLADE_SIDE, 6, BLADE_SIDE.with(pose().r("right_arm", -56, 0, 100)), 8, BLADE_ACROSS,
                12, BLADE_ACROSS.with(pose().r("right_arm", -84, 0, -86)), 22, CROUCH, 30, STAND);

        // Ends with the arm drawn a few degrees further back; CLIPS[35] opens on BLADE_HIGH.
        CLIPS[34] = clip(DuskveilMoves.LENGTH[34], false,
                0, STAND, 8, BLADE_HIGH, 14, BLADE_HIGH.with(pose().r("right_arm", -176, 0, 24)));

        // Combo: three overhead slashes, each keyed to its qi tick, then recover.
        CLIPS[35] = clip(DuskveilMoves.LENGTH[35], false,
                0, BLADE_HIGH, DuskveilMoves.QI_AT[0] - 1, BLADE_HIGH.with(pose().r("right_arm", -178, 0, 26)),
                DuskveilMoves.QI_AT[0], BLADE_DOWN, DuskveilMoves.QI_AT[0] + 3, BLADE_DOWN,
                DuskveilMoves.QI_AT[1] - 3, BLADE_HIGH.mirror().with(pose().r("right_arm", -160, 0, -40)),
                DuskveilMoves.QI_AT[1], BLADE_DOWN.with(pose().r("whole", 0, -16, 0).r("right_arm", -40, 0, 30)),
                DuskveilMoves.QI_AT[1] + 3, BLADE_DOWN.with(pose().r("whole", 0, -16, 0).r("right_arm", -40, 0, 30)),
                DuskveilMoves.QI_AT[2] - 3, BLADE_HIGH, DuskveilMoves.QI_AT[2], BLADE_DOWN,
                DuskveilMoves.QI_AT[2] + 4, BLADE_DOWN, 42, CROUCH);

        // In BLADE_DOWN.with(LAND), LAND overrides every shared bone, including both arms through
        // its both("arm"). Only BLADE_DOWN's whole turn and zero forearm survive, and the last
        // overlay sets right_arm again.
        CLIPS[36] = clip(DuskveilMoves.LENGTH[36], false,
                0, CROUCH, 4, SPRING.with(pose().r("right_arm", -170, 0, 20)), 10, AIR.with(pose().r("right_arm", -180, 0, 20).r("right_forearm", -30, 0, 0)),
                14, BLADE_DOWN.with(LAND).with(pose().r("right_arm", -30, 0, -6)), 19, BLADE_DOWN.with(LAND).with(pose().r("right_arm", -24, 0, -6)), 24, CROUCH, 30, STAND);

        // In SPRING.with(SPEW.with(TUCK)), SPEW overlays SPRING and then TUCK's legs replace
        // SPEW's crouched legs.
        CLIPS[37] = clip(DuskveilMoves.LENGTH[37], false,
                0, CROUCH, 4, SPRING.with(SPEW.with(TUCK)).with(wings(60, -10)), 12, AIR.with(head(-20, 44)),
                20, LAND.with(head(-10, 20)), 26, CROUCH);

        // Kicks right, then ends airborne so CLIPS[39] can continue from AIR with the left kick.
        CLIPS[38] = clip(DuskveilMoves.LENGTH[38], false,
                0, CROUCH, 4, SPRING, 8, KICK_R, 12, KICK_R, 16, AIR);
        CLIPS[39] = clip(DuskveilMoves.LENGTH[39], false,
                0, AIR, 4, AIR.with(wings(110, 40)), 8, KICK_L, 12, KICK_L, 16, LAND.with(BLADE_SIDE));

        // Blade dance: continuous spin with a swing on each hit, ending overhead.
        Pose danceA = BLADE_ACROSS.with(pose().r("right_arm", -90, 0, -80));
        // The whole Y angle falls through each hit. At DANCE_HITS[2] - 4 it reaches -760, then
        // settles back to -720 on the hit. -720 is two full turns, so the closing CROUCH and STAND
        // keys face the starting direction.
        CLIPS[40] = clip(DuskveilMoves.LENGTH[40], false,
                0, BLADE_SIDE,
                DuskveilMoves.DANCE_HITS[0] - 4, BLADE_SIDE.with(pose().r("whole", 0, -60, 0)),
                DuskveilMoves.DANCE_HITS[0], danceA.with(pose().r("whole", 0, -200, 0)),
                DuskveilMoves.DANCE_HITS[0] + 4, danceA.with(pose().r("whole", 0, -300, 0)),
                DuskveilMoves.DANCE_HITS[1] - 4, BLADE_SIDE.with(pose().r("whole", 0, -420, 0)),
                DuskveilMoves.DANCE_HITS[1], danceA.with(pose().r("whole", 0, -560, 0)),
                DuskveilMoves.DANCE_HITS[1] + 4, danceA.with(pose().r("whole", 0, -660, 0)),
                DuskveilMoves.DANCE_HITS[2] - 4, BLADE_HIGH.with(pose().r("whole", 0, -760, 0)),
                DuskveilMoves.DANCE_HITS[2], BLADE_DOWN.with(pose().r("whole", 0, -720, 0)),
                DuskveilMoves.DANCE_HITS[2] + 6, BLADE_DOWN.with(pose().r("whole", 0, -720, 0)),
                44, CROUCH.with(pose().r("whole", 0, -720, 0)), 50, STAND.with(pose().r("whole", 0, -720, 0)));

        // Blade sweep: two spinning swings keyed to the sweep hits.
        CLIPS[41] = clip(DuskveilMoves.LENGTH[41], false,
                0, STAND, 8, BLADE_SIDE,
                DuskveilMoves.BLADE_SWEEP_HITS[0], danceA.with(pose().r("whole", 0, -160, 0)),
                DuskveilMoves.BLADE_SWEEP_HITS[0] + 4, danceA.with(pose().r("whole", 0, -300, 0)),
                DuskveilMoves.BLADE_SWEEP_HITS[1] - 4, BLADE_SIDE.with(pose().r("whole", 0, -400, 0)),
                DuskveilMoves.BLADE_SWEEP_HITS[1], danceA.with(pose().r("whole", 0, -560, 0)),
                DuskveilMoves.BLADE_SWEEP_HITS[1] + 4, danceA.with(pose().r("whole", 0, -680, 0)),
                36, CROUCH.with(pose().r("whole", 0, -720, 0)));

        // Leap with both arms raised, settling into the perch.
        Pose bothHigh = pose().both("arm", -170, 0, 6).both("forearm", -30, 0, 0);
        // Ends on PERCH, which is the first key of CLIPS[43], CLIPS[44] and CLIPS[45].
        CLIPS[42] = clip(DuskveilMoves.LENGTH[42], false,
                0, CROUCH, 4, SPRING.with(bothHigh), 10, AIR.with(bothHigh), 14,
                AIR.with(pose().both("arm", -60, 0, 10).both("forearm", 0, 0, 0)), 20, PERCH);

        // Perched: head dips and shakes, wings open wide.
        CLIPS[43] = clip(DuskveilMoves.LENGTH[43], false,
                0, PERCH, 8, PERCH.with(head(-10, 16)),
                16, shake(PERCH.with(head(-6, 24)), 4), 24, PERCH.with(wings(90, 30)),
                30, PERCH.with(wings(110, 40)).with(head(10, 30)));

        // Perched screech with wings spread, back to the perch.
        CLIPS[44] = clip(DuskveilMoves.LENGTH[44], false,
                0, PERCH.with(wings(110, 40)),
                3, SCREECH.with(wings(140, 60)).with(legsDown(6)),
                10, SCREECH.with(wings(120, 50)).with(legsDown(6)),
                26, PERCH);

        // Perch land: hard crouch-impact, then recover at rest.
        CLIPS[45] = clip(DuskveilMoves.LENGTH[45], false,
                0, PERCH, 6, LAND.with(pose().r("right_arm", -40, 0, 0)), 14, CROUCH.with(pose().r("right_arm", -60, 0, 0)), 18, BLADE_HIGH, 24, STAND);

        // Blade stagger: flinch back and down, then recover.
        CLIPS[46] = clip(DuskveilMoves.LENGTH[46], false,
                0, STAND, 4, STAGGERED, 12, STAGGERED.with(legsDown(2)), 26, STAND);
    }

    /**
     * Ids 0 to 46 come from the table and 47 is the blade idle clip; any other id returns null, so
     * callers must check. The returned clip is the shared instance, not a copy.
     */
    public static Clip clip(int action) {
        // BLADE_IDLE_CLIP is declared after the static block, but an outside call to this method
        // first completes class initialization, so the field is set by then.
        if (action == 47) {
            return BLADE_IDLE_CLIP;
        }
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    // ---- Blade idle ----
    // Right arm lowered and slightly out, hand angled to hold the blade.
    static final Pose BLADE_STAND =
            pose().r("right_arm", -28, 0, 12).r("right_forearm", -2, 0, 0).r("right_hand", -35, 0, 0);
    // Looping breathe while holding the blade.
    public static final Clip BLADE_IDLE_CLIP = clip(60, true,
            0, BLADE_STAND, 30, BREATHE.with(BLADE_STAND).with(pose().r("right_arm", -30, 0, 12)), 60, BLADE_STAND);

    /**
     * Holds only static data and factories, so it is never instantiated.
     */
    private DuskveilPoses() { }
}
