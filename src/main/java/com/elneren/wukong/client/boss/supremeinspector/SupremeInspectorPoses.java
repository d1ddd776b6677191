/*
 * Builds the keyframed body poses and animation clips for the Supreme Inspector boss on the client
 * side. A pose is a sparse map from bone name to a rotation or position delta. Small helpers make
 * reusable layers: an IK leg crouch, wing unfolding, hand seals and head tilt. Named stances are
 * built from these layers by summing them with plus, overriding with with, or flipping with
 * mirror. The static initializer keys those poses at tick times into clips, taking lengths and hit
 * ticks from SupremeInspectorMoves, and stores them by action index for clip(int). Every constant
 * is built once during class initialization in textual order, so each pose must be declared after
 * every pose it uses.
 */
package com.elneren.wukong.client.boss.supremeinspector;

import com.elneren.wukong.boss.supremeinspector.SupremeInspectorMoves;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keyframed poses and clips for the Supreme Inspector. */
public final class SupremeInspectorPoses {

    /**
     * Not instantiable; every pose, clip and helper here is static.
     */
    private SupremeInspectorPoses() {}

    /** Hand seal kinds for {@link #seal(int)}. */
    static final int OPEN = 0;
    /**
     * seal() switches on these values. OPEN and any int other than SWORD, FIST or CLAW fall
     * through to its default branch.
     */
    static final int SWORD = 1;
    static final int FIST = 2;
    static final int CLAW = 3;

    // ------------------------------------------------------------ pose algebra

    /** A partial pose: per-bone delta rotations + position deltas. */
    public static final class Pose {
        /**
         * Bone name to rotation delta {x, y, z} in degrees, kept in insertion order by
         * LinkedHashMap. The map and its arrays are public and mutable.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Bone name to position delta {x, y, z}. In this class only "whole" is given a position,
         * and a negative y lowers the body, as legs() shows.
         */
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Sets rather than adds, so a later r on the same bone replaces the earlier value. It
         * returns this, which means a chain mutates the Pose it starts from. Calling r, both or p
         * directly on a shared constant would alter it for every later user, whereas plus, with,
         * copy and mirror all return fresh Poses.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Set a rotation on both sides, mirrored on Y and Z for the left. */
        Pose both(String bone, float x, float y, float z) {
            // For example, both("arm", -100, 0, 8) gives right_arm (-100, 0, 8) and left_arm
            // (-100, 0, -8), the same values mirror() would derive from the right side alone.
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Position counterpart of r: it also replaces any earlier entry for the bone and returns
         * this.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Deep copy: each array is cloned, so writing into the result's arrays never reaches this
         * Pose.
         */
        Pose copy() {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** Later layer overrides. */
        Pose with(Pose other) {
            // Bones present in other replace this Pose's entries outright, with no summing; bones
            // only here are kept. Given an empty pose(), as several constants here pass, the
            // result is simply a deep copy.
            Pose out = copy();
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** Additive composition (layering body-part offsets). */
        Pose plus(Pose other) {
            // For each bone in other, its three components are added to this Pose's value, and a
            // bone missing here counts as zeros because new float[3] starts at zero. Bones only in
            // this Pose pass through unchanged. Example: STANCE has whole position (0, -2, 0) from
            // crouch(2), and adding p("whole", 0, 0.35f, 0) yields (0, -1.65, 0).
            Pose out = copy();
            other.rot.forEach((k, v) -> {
                float[] cur = out.rot.getOrDefault(k, new float[3]);
                out.rot.put(k, new float[]{cur[0] + v[0], cur[1] + v[1], cur[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                float[] cur = out.pos.getOrDefault(k, new float[3]);
                out.pos.put(k, new float[]{cur[0] + v[0], cur[1] + v[1], cur[2] + v[2]});
            });
            return out;
        }

        /** Left/right mirror. */
        Pose mirror() {
            // Renames right_ and left_ keys to each other. Rotations keep x and negate y and z;
            // positions negate only x. Bones with neither prefix (whole, chest, neck, seal_*) keep
            // their name but are reflected as well, so a whole yaw of 24 becomes -24. A pose
            // holding both sides therefore has its two sides swapped and reflected together.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }

        /**
         * The prefix lengths are 6 for "right_" and 5 for "left_", so right_wing_mid becomes
         * left_wing_mid and back. Names without either prefix are returned unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /** A keyframed clip: poses keyed at tick times. */
    public static final class Clip {
        /**
         * Duration in ticks as given to clip(). The static block takes it from
         * SupremeInspectorMoves.LENGTH for every clip except WALK, which uses 20.
         */
        public final float length;
        public final boolean loop;
        /**
         * times.get(i) is the tick of poses.get(i). clip() appends both lists in argument order
         * and never sorts them, so the order is exactly what the caller passed.
         */
        public final List<Float> times = new ArrayList<>();
        public final List<Pose> poses = new ArrayList<>();

        Clip(float length, boolean loop) {
            this.length = length;
            this.loop = loop;
        }
    }

    // ------------------------------------------------------------- part helpers

    static Pose pose() {
        // Fresh empty Pose, the usual start of a chain, so that r, p and both write into a new
        // object rather than a shared constant.
        return new Pose();
    }

    /** Builds a clip from alternating (tick, pose) pairs. */
    static Clip clip(float length, boolean loop, Object... keys) {
        // Pairs are read two at a time: the tick may be any Number and is stored through
        // floatValue. For example, clip(20, true, 0, a, 5, b) gives times [0.0, 5.0] and poses [a,
        // b]. An odd number of keys throws ArrayIndexOutOfBoundsException on the last pair, and a
        // wrong type throws ClassCastException. Inside the static block, either one fails class
        // initialization.
        Clip c = new Clip(length, loop);
        for (int i = 0; i < keys.length; i += 2) {
            c.times.add(((Number) keys[i]).floatValue());
            c.poses.add((Pose) keys[i + 1]);
        }
        return c;
    }

    // --------------------------------------------------------- reusable frames

    /** Both legs bent so the body drops by {@code drop}. */
    static Pose crouch(float drop) {
        // The same sag goes to each leg. For example, crouch(2) lowers whole by 2 and bends both
        // legs by legAngles(2), which is roughly thigh -27.5, shin 53.1 and foot -25.5 degrees.
        return legs(drop, drop);
    }

    /** Legs bent independently; the body drops by the average of both. */
    static Pose legs(float rightSag, float leftSag) {
        // The body drop is the mean of the two sags, so legs(2.6f, 1.0f) lowers whole by 1.8 while
        // the right leg bends further than the left. Only x rotations are written, and each leg's
        // three angles come from its own legAngles call.
        Pose out = pose().p("whole", 0.0f, -(rightSag + leftSag) * 0.5f, 0.0f);
        float[] r = legAngles(rightSag);
        float[] l = legAngles(leftSag);
        out.r("right_thigh", r[0], 0.0f, 0.0f).r("right_shin", r[1], 0.0f, 0.0f).r("right_foot", r[2], 0.0f, 0.0f);
        out.r("left_thigh", l[0], 0.0f, 0.0f).r("left_shin", l[1], 0.0f, 0.0f).r("left_foot", l[2], 0.0f, 0.0f);
        return out;
    }

    /**
     * Two-bone IK: thigh, shin and foot deltas (degrees) that lower the hip by
     * {@code drop} while the foot keeps its rest offset.
     */
    static float[] legAngles(float drop) {
        final double l1 = 5.6, l2 = 5.9; // thigh + shin lengths
        final double rootRad = Math.toRadians(-10.0), thighRad = Math.toRadians(8.0);
        // At rest the thigh points at -10 degrees and the shin at 8. So home = 5.6·cos(-10°) +
        // 5.9·cos(8°) ≈ 11.358 is the hip-to-ankle distance along the leg, and guideZ =
        // 5.6·sin(-10°) + 5.9·sin(8°) ≈ -0.151 is the offset across it that the solve keeps fixed.
        double home = l1 * Math.cos(rootRad) + l2 * Math.cos(thighRad);
        double guideZ = l1 * Math.sin(rootRad) + l2 * Math.sin(thighRad);
        // Lowering the hip by drop shortens the along-leg distance to home - drop. The reach is
        // capped 0.02 short of full extension, so the leg never goes fully straight, and this cap
        // is what limits a negative drop (a raise).
        double reach = Math.min(Math.sqrt((home - drop) * (home - drop) + guideZ * guideZ), l1 + l2 - 0.02);
        // Law of cosines for the bend between the thigh and shin directions. At rest, cosK ≈ 0.951
        // gives knee ≈ 18 degrees, which matches the rest bend from -10 to 8.
        double cosK = (reach * reach - l1 * l1 - l2 * l2) / (2.0 * l1 * l2);
        // Clamping into [-1, 1] keeps acos from returning NaN when rounding pushes the ratio just
        // outside that range; the same clamp guards alpha below.
        double knee = Math.acos(Math.max(-1.0, Math.min(1.0, cosK)));
        // alpha is the angle at the hip between the thigh and the hip-to-ankle line.
        double cosAlpha = (l1 * l1 + reach * reach - l2 * l2) / (2.0 * l1 * reach);
        double alpha = Math.acos(Math.max(-1.0, Math.min(1.0, cosAlpha)));
        // gamma is the direction of the hip-to-ankle line. Subtracting alpha gives the new
        // absolute thigh angle, and adding the knee bend gives the absolute shin angle.
        double gamma = Math.atan2(guideZ, home - drop);
        double thigh = gamma - alpha;
        double shin = thigh + knee;
        // Each value is the new angle minus its rest value (thigh -10, knee 18, shin 8), so drop 0
        // returns about (0, 0, 0). The three values always sum to thigh + knee - shin = 0, which
        // keeps the foot's angle to the body unchanged. Worked example: drop 2 gives reach ≈
        // 9.359, knee ≈ 71.1, alpha ≈ 36.6 and gamma ≈ -0.93 degrees, returning about (-27.5,
        // 53.1, -25.5).
        return new float[]{
            (float) Math.toDegrees(thigh) + 10.0f,
            (float) Math.toDegrees(knee) - 18.0f,
            8.0f - (float) Math.toDegrees(shin)
        };
    }

    /** Wings unfolded by {@code open} (full at 20) plus extra raise, sweep and turn. */
    static Pose wings(float body, float tuck, float open, float bend) {
        // open is clamped only for the blend: 10 gives s = 0.5, 28 gives s = 1, and any negative
        // value gives s = 0. The raw open is still added to wing_mid, and 0.6 of it to wing_tip,
        // so wings(…, 28, …) adds 28 and 16.8 on top of the full unfold. Parameters map into
        // both() as x = bend, y = tuck, z = body, and the left side gets y and z negated.
        float s = Math.max(0.0f, Math.min(1.0f, open / 20.0f));
        return unfold(s).plus(pose()
            .both("wing", bend, tuck, body)
            .both("wing_mid", 0.0f, 0.0f, open)
            .both("wing_tip", 0.0f, 0.0f, open * 0.6f));
    }

    /** Right wing blended from rest toward its spread shape by {@code s}. */
    static Pose unfoldRight(float s) {
        // Each wing term is s times the gap between the spread and rest values in
        // SupremeInspectorShapes, so s = 0 adds nothing and s = 1 adds the whole gap. Indices 0
        // and 1 of WING_SPREAD and WING_REST feed y and z respectively.
        Pose out = pose()
            .r("right_wing", 0.0f,
                (SupremeInspectorShapes.WING_SPREAD[0] - SupremeInspectorShapes.WING_REST[0]) * s,
                (SupremeInspectorShapes.WING_SPREAD[1] - SupremeInspectorShapes.WING_REST[1]) * s)
            .r("right_wing_mid", 0.0f, 0.0f, 78.0f * s)
            .r("right_wing_tip", 0.0f, 0.0f, -8.0f * s);
        // Four strip bones per row, right_sec0..3 and right_msec0..3, each given minus its
        // STRIP_REST entry scaled by s. This needs STRIP_REST to hold at least two values.
        for (int i = 0; i < 4; i++) {
            out.r("right_sec" + i, 0.0f, 0.0f, -SupremeInspectorShapes.STRIP_REST[0] * s)
                .r("right_msec" + i, 0.0f, 0.0f, -SupremeInspectorShapes.STRIP_REST[1] * s);
        }
        // Five primaries, right_prim0..4, pitched -30·s and spread by the PRIM gap. This needs
        // PRIM_SPREAD and PRIM_REST to hold at least five entries.
        for (int i = 0; i < 5; i++) {
            out.r("right_prim" + i, -30.0f * s, 0.0f,
                (SupremeInspectorShapes.PRIM_SPREAD[i] - SupremeInspectorShapes.PRIM_REST[i]) * s);
        }
        return out;
    }

    static Pose unfoldLeft(float s) {
        // The left side is derived rather than listed, so its y and z deltas are always the right
        // side's negated.
        return unfoldRight(s).mirror();
    }

    static Pose unfold(float s) {
        // Every key unfoldRight writes starts with right_, so the mirrored half holds only left_
        // keys and plus merges the two sides without summing any bone.
        return unfoldRight(s).plus(unfoldLeft(s));
    }

    /** Hand seal gesture for the given kind. */
    static Pose seal(int form) {
        Pose out = pose();
        switch (form) {
            // Ring and pinky curl 88 with 85 at the tips, the thumb folds across, and index and
            // middle stay almost straight.
            case SWORD -> out.r("seal_index", 0, 0, -4)
                .r("seal_middle", 0, 0, 1)
                .r("seal_ring", 88, 0, 0)
                .r("seal_ring_tip", 85, 0, 0)
                .r("seal_pinky", 88, 0, 0)
                .r("seal_pinky_tip", 85, 0, 0)
                .r("seal_thumb", 45, 0, -34)
                .r("seal_thumb_tip", 20, 0, 0);
            case FIST -> {
                // Curls each name in SEAL_FINGERS and its _tip bone by 88; the thumb entries set
                // afterwards give the thumb its own fold.
                for (String f : SupremeInspectorShapes.SEAL_FINGERS) {
                    out.r(f, 88, 0, 0);
                    out.r(f + "_tip", 88, 0, 0);
                }
                out.r("seal_thumb", 35, 0, -40).r("seal_thumb_tip", 25, 0, 0);
            }
            case CLAW -> {
                // Fingers half curled, outer fingers splayed, thumb aside.
                for (String f : SupremeInspectorShapes.SEAL_FINGERS) {
                    out.r(f, 38, 0, 0);
                    out.r(f + "_tip", 50, 0, 0);
                }
                // r replaces rather than adds, so these entries overwrite whatever the loop set
                // for seal_index and seal_pinky. Their x stays 38 and only z splays them by ±6.
                out.r("seal_index", 38, 0, 6)
                    .r("seal_pinky", 38, 0, -6)
                    .r("seal_thumb", 20, 0, 8)
                    .r("seal_thumb_tip", 30, 0, 0);
            }
            // OPEN and any unrecognised form: no curl, only small sideways spreads of the four
            // fingers.
            default -> out.r("seal_index", 0, 0, 5)
                .r("seal_middle", 0, 0, 1)
                .r("seal_ring", 0, 0, -2)
                .r("seal_pinky", 0, 0, -5);
        }
        return out;
    }

    /** Head pitch split between neck and head. */
    static Pose headTilt(float pitch) {
        // Pitch is split 40/60: headTilt(-4) gives neck -1.6 and hand_head -2.4, so the two always
        // sum to the requested pitch.
        return pose()
            .r("neck", pitch * 0.4f, 0.0f, 0.0f)
            .r("hand_head", pitch * 0.6f, 0.0f, 0.0f);
    }

    // ----------------------------------------------------------- stance poses

    static final Pose WHIP_READY = pose().r("right_arm", -18, 0, 14).r("right_forearm", -30, 0, 0)
        .r("right_whip", -12, 0, 0);

    /**
     * Lowered whip arm, right side only. STANCE pairs it with LEFT_LOOSE so each arm comes from
     * its own layer.
     */
    static final Pose WHIP_REST = pose().r("right_arm", -6, 0, 12).r("right_forearm", -38, 0, 0)
        .r("right_whip", -75, 0, 0);

    /**
     * Relaxed left arm layer. Poses that later set left_arm with r replace these values rather
     * than adding to them.
     */
    static final Pose LEFT_LOOSE = pose().r("left_arm", -6, 0, -12).r("left_forearm", -14, 0, 0);

    /**
     * mirror turns WHIP_READY's right_ keys into left_ keys, so the sum readies both arms and
     * whips without summing any bone. Here with(pose()) only copies.
     */
    static final Pose WHIPS_READY = WHIP_READY.plus(WHIP_READY.mirror().with(pose()));

    /**
     * Every layer is added, so each bone's delta is the sum of its entries across layers. For
     * example, whole ends at (0, -2, 0) from crouch(2) alone, and wings with open 0 gives s = 0,
     * so nothing unfolds.
     */
    static final Pose STANCE = crouch(2.0f)
        .plus(wings(0.0f, 0.0f, 0.0f, 0.0f))
        .plus(WHIP_REST)
        .plus(LEFT_LOOSE)
        .plus(seal(OPEN))
        .plus(headTilt(-4.0f));

    /**
     * Inhale key for the idle loop. It lifts whole by 0.35 (y -2 becomes -1.65), pitches the chest
     * -2, adds a second wings layer with open 3 (s = 0.15), and adds a further -2 of head pitch
     * onto STANCE's -4.
     */
    static final Pose STANCE_IN = STANCE
        .plus(pose().p("whole", 0, 0.35f, 0).r("chest", -2, 0, 0))
        .plus(wings(5.0f, -3.0f, 3.0f, 0.0f))
        .plus(headTilt(-2.0f));

    /**
     * Dual-whip stance: the right arm gets WHIP_READY directly and the left arm gets it through
     * mirror, with a SWORD seal. The with(pose()) in the chain only copies.
     */
    static final Pose STANCE2 = crouch(2.2f)
        .plus(wings(4.0f, -4.0f, 4.0f, 0.0f))
        .with(pose())
        .plus(WHIP_READY)
        .plus(WHIP_READY.mirror())
        .plus(seal(SWORD))
        .plus(headTilt(-2.0f));

    /**
     * Inhale key for the STANCE2 loop, with the same lift, chest and wing layers as STANCE_IN but
     * no extra head tilt.
     */
    static final Pose STANCE2_IN = STANCE2
        .plus(pose().p("whole", 0, 0.35f, 0).r("chest", -2, 0, 0))
        .plus(wings(5.0f, -3.0f, 3.0f, 0.0f));

    /**
     * Takeoff crouch. drop feeds crouch, so spring(2.6f) lowers whole by 2.6 and pitches the torso
     * forward 10 at the abdomen and 6 at the chest.
     */
    static Pose spring(float drop) {
        return crouch(drop)
            .plus(pose().r("abdomen", 10, 0, 0).r("chest", 6, 0, 0))
            .plus(wings(28.0f, 8.0f, 10.0f, 10.0f))
            .plus(WHIP_READY)
            .plus(LEFT_LOOSE)
            .plus(headTilt(6.0f));
    }

    /**
     * Built without crouch, so whole sits 1.0 above rest and the legs take fixed extension
     * offsets. Wing open 28 clamps to s = 1 while the -62 body value swings the wings down.
     */
    static final Pose LAUNCH = pose().p("whole", 0, 1.0f, 0)
        .both("thigh", 8, 0, 0).both("shin", -10, 0, 0).both("foot", 30, 0, 0)
        .plus(wings(-62.0f, -32.0f, 28.0f, 40.0f))
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(headTilt(-6.0f));

    /**
     * Legs-only hanging layer for airborne poses; it has no wing, arm or whole entries, so every
     * user adds its own.
     */
    static final Pose DANGLE = pose().both("thigh", -14, 0, 4).both("shin", 30, 0, 0)
        .both("foot", 30, 0, 0).both("toe0_claw", 25, 0, 0).both("toe1_claw", 25, 0, 0)
        .both("toe2_claw", 25, 0, 0);

    /**
     * Legs folded tighter than DANGLE (thigh -55, shin 70), with the toe claws curled 30.
     */
    static final Pose TUCK = pose().both("thigh", -55, 0, 6).both("shin", 70, 0, 0)
        .both("foot", 25, 0, 0).both("toe0_claw", 30, 0, 0)
        .both("toe1_claw", 30, 0, 0).both("toe2_claw", 30, 0, 0);

    /**
     * Upstroke extreme of the hover flap: wing body +26, and whole lowered 0.4.
     */
    static final Pose HOVER_UP = DANGLE
        .plus(wings(26.0f, -35.0f, 26.0f, 48.0f))
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(pose().p("whole", 0, -0.4f, 0));

    /**
     * Downstroke extreme: wing body -58, and whole raised 0.5. The hover clips alternate these two
     * every few ticks.
     */
    static final Pose HOVER_DOWN = DANGLE
        .plus(wings(-58.0f, -36.0f, 34.0f, 42.0f))
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(pose().p("whole", 0, 0.5f, 0));

    /**
     * The whole body is pitched 62 degrees. The arm and whip bones are set with r after the wings
     * layer; since wings writes no arm bones, they hold exactly these values before the seal and
     * head layers.
     */
    static final Pose GLIDE = pose().r("whole", 62, 0, 0)
        .both("thigh", 30, 0, 0).both("shin", 20, 0, 0).both("foot", 40, 0, 0)
        .plus(wings(-48.0f, -30.0f, 38.0f, 28.0f))
        .r("right_arm", -70, 0, 20).r("right_forearm", -10, 0, 0)
        .r("right_whip", -30, 0, 0)
        .r("left_arm", 30, 0, -10)
        .plus(headTilt(-30.0f))
        .plus(seal(SWORD));

    // --------------------------------------------------------- kicks

    static final Pose KICK_SKIRTS = pose()
        .r("apron", -38, 0, 0).r("right_skirt", -30, 0, 0)
        .r("left_skirt", -30, 0, 0).r("skirt_back", -10, 0, 0);

    /**
     * Body pitched back -28 with both thighs at -72. A bend of 100 adds 100 to each wing's x, and
     * CLAW curls the fingers.
     */
    static final Pose DIVE_KICK = pose().r("whole", -28, 0, 0)
        .both("thigh", -72, 0, 3).both("shin", 8, 0, 0).both("foot", -10, 0, 0)
        .plus(KICK_SKIRTS)
        .plus(wings(-20.0f, 30.0f, 30.0f, 100.0f))
        .r("right_arm", 20, 0, 30).r("right_forearm", -20, 0, 0)
        .r("left_arm", 20, 0, -30)
        .plus(headTilt(18.0f))
        .plus(seal(CLAW));

    /**
     * crouch(3.2f) lowers whole by 3.2. No earlier layer sets left_arm, so the added values become
     * its whole delta.
     */
    static final Pose LANDED = crouch(3.2f)
        .plus(pose().r("abdomen", 14, 0, 0).r("chest", 8, 0, 0))
        .plus(wings(18.0f, -6.0f, 16.0f, 16.0f))
        .plus(WHIP_READY)
        .plus(pose().r("left_arm", -30, 0, -26).r("left_forearm", -20, 0, 0))
        .plus(headTilt(10.0f));

    /**
     * Spin frames differ only in the yaw added to whole, so CLIPS[3] can step that yaw. The arm r
     * calls come after plus and replace the arm values rather than adding to them.
     */
    static Pose spinKey(float yaw) {
        return TUCK.plus(wings(-22.0f, 10.0f, 34.0f, 70.0f))
            .plus(pose().r("whole", 8, yaw, 0))
            .r("right_arm", -30, 0, 50).r("right_forearm", -10, 0, 0)
            .r("left_arm", -30, 0, -50)
            .plus(seal(CLAW))
            .plus(headTilt(6.0f));
    }

    // ----------------------------- wing guard and counters

    static final Pose GUARD_POSE = crouch(1.6f)
        .plus(pose().r("whole", 0, -14, 0).r("chest", 8, 0, 0))
        .r("left_wing", -10, 90, 30)
        .r("left_wing_mid", 0, 85, -30)
        .r("left_wing_tip", 0, 15, 10)
        .r("right_wing", 0, 0, 10)
        .r("right_wing_mid", 0, 0, -10)
        .plus(WHIP_READY)
        .r("left_arm", -40, 0, -10).r("left_forearm", -50, 0, 0)
        .plus(seal(OPEN))
        .plus(headTilt(8.0f))
        .plus(unfold(1.0f));

    /**
     * The r values come before unfoldRight(1.0f) is added, so the final right_wing is these values
     * plus the full spread gap, while left_wing keeps only its own small r value.
     */
    static final Pose R_WING_WIND = crouch(1.4f)
        .plus(pose().r("whole", 0, 24, 0))
        .r("right_wing", -10, 40, 30)
        .r("right_wing_mid", 0, 10, 20)
        .r("left_wing", 0, -10, -6)
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(headTilt(4.0f))
        .plus(seal(OPEN))
        .plus(unfoldRight(1.0f));

    /**
     * Same layering as R_WING_WIND, with the wing swung to y -100 and the body turned -26 the
     * other way.
     */
    static final Pose R_WING_SWEEP = crouch(2.0f)
        .plus(pose().r("whole", 0, -26, 0).r("chest", 8, -6, 0))
        .r("right_wing", -30, -100, 0)
        .r("right_wing_mid", 0, -10, 32)
        .r("right_wing_tip", 0, 0, 12)
        .r("left_wing", 0, -10, -6)
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(headTilt(8.0f))
        .plus(seal(OPEN))
        .plus(unfoldRight(1.0f));

    /**
     * open -14 clamps s to 0, so nothing unfolds, but -14 is still added to wing_mid and -8.4 to
     * wing_tip. The r call then replaces the right_wing that wings set.
     */
    static final Pose THRUST_WIND = crouch(1.6f)
        .plus(pose().r("whole", 0, 18, 0).r("chest", -4, 0, 0))
        .plus(wings(-14.0f, 24.0f, -14.0f, 10.0f))
        .r("right_wing", -10, 48, -6)
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(headTilt(2.0f))
        .plus(seal(OPEN));

    /**
     * legs(2.6f, 1.0f) drops the body 1.8 in an uneven stance, and whole also moves -1.5 in z.
     * unfoldRight is added last, so it sums with the right_wing values set by r.
     */
    static final Pose THRUST = legs(2.6f, 1.0f).plus(pose()
        .p("whole", 0, 0, -1.5f)
        .r("whole", 0, -16, 0).r("chest", 12, -6, 0))
        .r("right_wing", -70, -96, -18)
        .r("right_wing_mid", 0, -6, 38)
        .r("right_wing_tip", 0, 0, 20)
        .r("left_wing", 0, 10, -12)
        .plus(WHIP_READY).plus(LEFT_LOOSE)
        .plus(headTilt(12.0f))
        .plus(seal(OPEN))
        .plus(unfoldRight(1.0f));

    // ---------------------------------------------------- whip swings

    static final Pose WHIP_HIGH_R = crouch(1.4f)
        .plus(pose().r("whole", 0, 26, 0).r("chest", -6, 10, 0))
        .r("right_arm", -150, 0, 52).r("right_forearm", -30, 0, 0)
        .r("right_whip", 70, 0, 0)
        .r("left_arm", -40, 0, -26).r("left_forearm", -30, 0, 0)
        .plus(wings(10.0f, 6.0f, 8.0f, 0.0f))
        .plus(seal(SWORD))
        .plus(headTilt(-4.0f));

    /**
     * Follow-through of the first swing: legs(2.4f, 1.4f) drops whole by 1.9, whole moves -1.0 in
     * z, and the body turns -34.
     */
    static final Pose WHIP_DOWN_L = legs(2.4f, 1.4f)
        .plus(pose().p("whole", 0, 0, -1.0f)
            .r("whole", 0, -34, 0).r("chest", 14, -12, 0))
        .r("right_arm", -60, 0, -40).r("right_forearm", -10, 0, 0)
        .r("right_whip", 20, 0, 0)
        .r("left_arm", 20, 0, -30)
        .plus(wings(-4.0f, 14.0f, 4.0f, 10.0f))
        .plus(seal(SWORD))
        .plus(headTilt(10.0f));

    /**
     * Wind-up for the second swing, with the whip twisted 60 on y and the body turned -40.
     */
    static final Pose WHIP_COCK_L = crouch(1.8f)
        .plus(pose().r("whole", 0, -40, 0).r("chest", 6, -14, 0))
        .r("right_arm", -40, 0, -60).r("right_forearm", -60, 0, 0)
        .r("right_whip", 10, 60, 0)
        .r("left_arm", -10, 0, -30)
        .plus(wings(4.0f, 10.0f, 4.0f, 6.0f))
        .plus(seal(SWORD))
        .plus(headTilt(4.0f));

    /**
     * End of the second swing, body turned +30. legs(1.2f, 2.4f) now bends the left leg more,
     * dropping whole by 1.8.
     */
    static final Pose WHIP_UP_R = legs(1.2f, 2.4f)
        .plus(pose().r("whole", 0, 30, 0).r("chest", -4, 14, 0))
        .r("right_arm", -110, 0, 70).r("right_forearm", -10, 0, 0)
        .r("right_whip", 0, -20, 0)
        .r("left_arm", -20, 0, -30)
        .plus(wings(8.0f, -4.0f, 8.0f, 6.0f))
        .plus(seal(SWORD))
        .plus(headTilt(2.0f));

    // ---------------------------- aerial whip

    static final Pose WHIP_SKY = DANGLE
        .plus(wings(20.0f, -30.0f, 30.0f, 40.0f))
        .plus(pose().r("whole", -8, 0, 0))
        .r("right_arm", -170, 0, 30).r("right_forearm", -6, 0, 0)
        .r("right_whip", 90, 0, 0)
        .r("left_arm", -20, 0, -40).r("left_forearm", -20, 0, 0)
        .plus(seal(SWORD))
        .plus(headTilt(-10.0f));

    /**
     * Held aim after WHIP_SKY, with the whip arm out level at -84.
     */
    static final Pose WHIP_POINT = DANGLE
        .plus(wings(-30.0f, -33.0f, 30.0f, 44.0f))
        .plus(pose().r("whole", 10, 0, 0))
        .r("right_arm", -84, 0, 6).r("right_forearm", -6, 0, 0)
        .r("right_whip", 4, 0, 0)
        .r("left_arm", 10, 0, -30)
        .plus(seal(SWORD))
        .plus(headTilt(10.0f));

    /**
     * Raised half of an aerial swing; CLIPS[19] keys it 4 ticks before each WAVE_SWINGS tick.
     */
    static final Pose AIR_WHIP_HIGH = DANGLE
        .plus(wings(22.0f, -30.0f, 28.0f, 44.0f))
        .plus(pose().r("whole", -6, 22, 0))
        .r("right_arm", -160, 0, 48).r("right_forearm", -40, 0, 0)
        .r("right_whip", 80, 0, 0)
        .r("left_arm", -30, 0, -40)
        .plus(seal(SWORD))
        .plus(headTilt(-6.0f));

    /**
     * Lowered half of the aerial swing, keyed on the WAVE_SWINGS tick itself, body pitched 14 and
     * turned -28.
     */
    static final Pose AIR_WHIP_LOW = DANGLE
        .plus(wings(-40.0f, -33.0f, 32.0f, 44.0f))
        .plus(pose().r("whole", 14, -28, 0))
        .r("right_arm", -50, 0, -36).r("right_forearm", -6, 0, 0)
        .r("right_whip", 24, 0, 0)
        .r("left_arm", 20, 0, -30)
        .plus(seal(SWORD))
        .plus(headTilt(12.0f));

    /**
     * The legs are set directly rather than through legs(), so whole gets no drop; the right thigh
     * at -96 is the kick.
     */
    static final Pose AIR_KICK_R = pose().r("whole", -20, 14, 0)
        .r("apron", -30, 0, 0).r("right_skirt", -40, 0, 0)
        .r("right_thigh", -96, 0, 6).r("right_shin", 4, 0, 0).r("right_foot", -20, 0, 0)
        .r("left_thigh", 10, 0, 0).r("left_shin", 60, 0, 0).r("left_foot", 20, 0, 0)
        .plus(wings(8.0f, 10.0f, 30.0f, 40.0f))
        .r("right_arm", -10, 0, 40).r("right_forearm", -20, 0, 0)
        .r("right_whip", 20, 0, 0)
        .r("left_arm", -20, 0, -50)
        .plus(seal(SWORD))
        .plus(headTilt(10.0f));

    /**
     * Mirroring the right kick moves both the kicking leg and the whip arm to the left. with then
     * sets right_arm, right_forearm and right_whip back to AIR_KICK_R's values and zeroes
     * left_whip, replacing the mirrored entries. The result keeps the whip in the right hand while
     * the left leg kicks; left_arm keeps the mirrored (-10, 0, -40).
     */
    static final Pose AIR_KICK_L = AIR_KICK_R.mirror().with(pose()
        .r("right_whip", 20, 0, 0)
        .r("right_arm", -10, 0, 40)
        .r("right_forearm", -20, 0, 0)
        .r("left_whip", 0, 0, 0))
        .plus(seal(SWORD))
        .plus(headTilt(10.0f));

    /**
     * whole is lowered 1.5 and pitched -26; the right leg thrusts nearly straight while the left
     * folds at shin 70.
     */
    static final Pose CHARGE_KICK = pose().p("whole", 0, -1.5f, 0).r("whole", -26, 0, 0)
        .plus(KICK_SKIRTS)
        .r("right_thigh", -88, 0, 4).r("right_shin", 0, 0, 0).r("right_foot", -14, 0, 0)
        .r("left_thigh", 30, 0, 0).r("left_shin", 70, 0, 0).r("left_foot", 10, 0, 0)
        .plus(wings(-30.0f, 32.0f, 30.0f, 70.0f))
        .r("right_arm", 30, 0, 26).r("right_forearm", -20, 0, 0)
        .r("left_arm", 30, 0, -26)
        .plus(seal(CLAW))
        .plus(headTilt(20.0f));

    // ------------------ smash

    static final Pose SMASH_RAISE = TUCK
        .plus(wings(30.0f, 0.0f, 30.0f, 30.0f))
        .plus(pose().r("whole", -10, 0, 0))
        .r("right_arm", -168, 0, 28).r("right_forearm", -40, 0, 0)
        .r("right_whip", 90, 0, 0)
        .r("left_arm", -150, 0, -20).r("left_forearm", -30, 0, 0)
        .plus(seal(SWORD))
        .plus(headTilt(-12.0f));

    /**
     * Falling half of the smash, hanging legs and whip arm at -70, body pitched 12.
     */
    static final Pose SMASH_FALL = DANGLE
        .plus(wings(40.0f, 10.0f, 20.0f, 20.0f))
        .plus(pose().r("whole", 12, 0, 0))
        .r("right_arm", -70, 0, 4).r("right_forearm", -10, 0, 0)
        .r("right_whip", 30, 0, 0)
        .r("left_arm", -40, 0, -30)
        .plus(seal(SWORD))
        .plus(headTilt(14.0f));

    /**
     * crouch(4.0f) is the deepest crouch among the named poses, with abdomen and chest pitched 18
     * and 14.
     */
    static final Pose SMASH_IMPACT = crouch(4.0f)
        .plus(pose().r("abdomen", 18, 0, 0).r("chest", 14, 0, 0))
        .plus(wings(30.0f, -10.0f, 18.0f, 14.0f))
        .r("right_arm", -60, 0, 8).r("right_forearm", -6, 0, 0)
        .r("right_whip", 40, 0, 0)
        .r("left_arm", -50, 0, -30).r("left_forearm", -20, 0, 0)
        .plus(seal(SWORD))
        .plus(headTilt(18.0f));

    // --------------------------- riding

    static final Pose RIDE_STANCE = pose()
        .p("whole", 0, 8, 0).r("whole", 10, 0, 0)
        .r("right_thigh", -20, 0, 2).r("right_shin", 30, 0, 0)
        .r("right_foot", -8, 0, 0)
        .r("left_thigh", 20, 0, -4).r("left_shin", 80, 0, 0)
        .r("left_foot", 30, 0, 0)
        .plus(wings(-10.0f, 10.0f, 20.0f, 30.0f))
        .r("right_arm", -60, 0, 30).r("right_forearm", -20, 0, 0)
        .r("right_whip", 0, 0, 0)
        .r("left_arm", -20, 0, -40)
        .plus(seal(FIST))
        .plus(headTilt(6.0f));

    /**
     * RIDE_STANCE already has whole pitch 10, so adding 18 gives 28. The arm and whip r calls
     * replace RIDE_STANCE's values, while the second wings layer adds to its wings.
     */
    static final Pose RIDE_LEAN = RIDE_STANCE.plus(pose().r("whole", 18, 0, 0))
        .r("right_arm", -150, 0, 40).r("right_forearm", -40, 0, 0)
        .r("right_whip", 70, 0, 0)
        .plus(wings(-10.0f, 16.0f, 10.0f, 20.0f));

    /**
     * whole becomes pitch 24 and yaw -30 once added to RIDE_STANCE; the right arm swings across to
     * z -40.
     */
    static final Pose RIDE_SLASH = RIDE_STANCE.plus(pose().r("whole", 14, -30, 0))
        .r("right_arm", -60, 0, -40).r("right_forearm", -10, 0, 0)
        .r("right_whip", 20, 0, 0)
        .plus(wings(-4.0f, 18.0f, 10.0f, 24.0f));

    /**
     * Kick wind-up: whole raised 1.0 and turned 24, both legs set directly.
     */
    static final Pose FLING_WIND = pose()
        .p("whole", 0, 1.0f, 0).r("whole", -6, 24, 0)
        .r("right_thigh", 30, 0, 4).r("right_shin", 50, 0, 0)
        .r("left_thigh", -10, 0, 0).r("left_shin", 20, 0, 0)
        .plus(wings(6.0f, 4.0f, 14.0f, 20.0f))
        .plus(WHIP_READY)
        .r("left_arm", -40, 0, -40).plus(seal(FIST))
        .plus(headTilt(2.0f));

    /**
     * The right thigh at -100 is the kick, with the apron and right skirt lifted to follow it.
     */
    static final Pose FLING_KICK = pose()
        .p("whole", 0, 1.0f, 0)
        .r("whole", -20, -10, 0)
        .r("apron", -36, 0, 0)
        .r("right_skirt", -44, 0, 0).r("right_thigh", -100, 0, 4)
        .r("right_shin", 6, 0, 0).r("right_foot", -20, 0, 0)
        .r("left_thigh", 6, 0, 0).r("left_shin", 20, 0, 0)
        .plus(wings(16.0f, 6.0f, 20.0f, 26.0f))
        .r("right_arm", -20, 0, 50).r("left_arm", -20, 0, -50)
        .plus(seal(FIST))
        .plus(headTilt(10.0f));

    // ----------------- throws

    static final Pose THROW_WIND = crouch(1.6f)
        .plus(pose().r("whole", 0, -30, 0).r("chest", -4, -16, 0))
        .r("left_arm", -120, 0, -60).r("left_forearm", -50, 0, 0)
        .plus(WHIP_READY)
        .plus(wings(10.0f, 6.0f, 8.0f, 6.0f))
        .plus(seal(FIST))
        .plus(headTilt(0.0f));

    /**
     * legs(1.2f, 2.6f) averages a 1.9 drop. The left arm makes the throw while WHIP_READY keeps
     * the right arm ready.
     */
    static final Pose THROW = legs(1.2f, 2.6f).plus(pose()
            .p("whole", 0, 0, -1.0f)
            .r("whole", 0, 26, 0)
            .r("chest", 12, 16, 0))
        .r("left_arm", -90, 0, 10).r("left_forearm", -6, 0, 0)
        .plus(WHIP_READY)
        .plus(wings(0.0f, 10.0f, 8.0f, 8.0f))
        .plus(seal(FIST))
        .plus(headTilt(10.0f));

    /**
     * Lower throw variant: deeper legs (2.3 average drop), chest pitched 20 and left arm at -50.
     */
    static final Pose THROW_LOW = legs(1.6f, 3.0f).plus(pose()
            .p("whole", 0, 0, -1.0f)
            .r("whole", 0, 26, 0)
            .r("chest", 20, 16, 0))
        .r("left_arm", -50, 0, 6).r("left_forearm", -6, 0, 0)
        .plus(WHIP_READY)
        .plus(wings(0.0f, 10.0f, 8.0f, 8.0f))
        .plus(seal(FIST))
        .plus(headTilt(14.0f));

    // ------------------------------ axe kick

    static final Pose AXE_RAISE = pose()
        .r("whole", -16, 0, 0).r("apron", -50, 0, 0)
        .r("right_skirt", -60, 0, 0)
        .r("right_thigh", -150, 0, 6).r("right_shin", 10, 0, 0)
        .r("right_foot", -10, 0, 0)
        .r("left_thigh", 6, 0, 0).r("left_shin", 40, 0, 0)
        .r("left_foot", 20, 0, 0)
        .plus(wings(26.0f, 4.0f, 24.0f, 30.0f))
        .r("right_arm", -40, 0, 50).r("right_forearm", -20, 0, 0)
        .r("left_arm", -40, 0, -50)
        .plus(seal(FIST))
        .plus(headTilt(-4.0f));

    /**
     * Kick coming down: the right thigh goes from AXE_RAISE's -150 to -40, and the body pitches
     * 24.
     */
    static final Pose AXE_STRIKE = pose()
        .r("whole", 24, 0, 0)
        .r("right_thigh", -40, 0, 4).r("right_shin", 0, 0, 0)
        .r("right_foot", 0, 0, 0)
        .r("left_thigh", 30, 0, 0).r("left_shin", 30, 0, 0)
        .plus(wings(40.0f, 0.0f, 20.0f, 20.0f))
        .r("right_arm", 0, 0, 40).r("left_arm", 0, 0, -40)
        .plus(seal(FIST))
        .plus(headTilt(18.0f));

    /**
     * whole is lowered 3 by position only, because the legs are set directly instead of through
     * legAngles.
     */
    static final Pose AXE_IMPACT = pose()
        .p("whole", 0, -3.0f, 0).r("whole", 20, 0, 0)
        .r("right_thigh", -60, 0, 4).r("right_shin", 30, 0, 0)
        .r("right_foot", 10, 0, 0)
        .r("left_thigh", 46, 0, 0).r("left_shin", 70, 0, 0)
        .r("left_foot", -20, 0, 0)
        .plus(wings(24.0f, -8.0f, 16.0f, 14.0f))
        .r("right_arm", -20, 0, 40).r("left_arm", -30, 0, -40)
        .plus(seal(FIST))
        .plus(headTilt(16.0f));

    // --------------------------- summon and grab

    static final Pose SUMMON = pose()
        .p("whole", 0, 0.5f, 0)
        .r("right_thigh", -70, 0, 6).r("right_shin", 70, 0, 0).r("right_foot", 10, 0, 0)
        .r("left_thigh", -6, 0, 0).r("left_shin", 14, 0, 0)
        .plus(wings(24.0f, -6.0f, 20.0f, 10.0f))
        .r("right_arm", -166, 0, 36).r("right_forearm", -20, 0, 0)
        .r("right_whip", 80, 0, 0)
        .r("left_arm", -60, 0, -40).r("left_forearm", -40, 0, 0)
        .plus(seal(FIST))
        .plus(headTilt(-8.0f));

    /**
     * whole is pitched 34, raised 1 and moved -2 in z. Arms and talons are set on both sides
     * through both().
     */
    static final Pose GRAB_LUNGE = pose()
        .r("whole", 34, 0, 0).p("whole", 0, 1.0f, -2.0f)
        .both("thigh", 20, 0, 0).both("shin", 40, 0, 0)
        .plus(wings(-30.0f, 30.0f, 30.0f, 70.0f))
        .both("arm", -100, 0, 8).both("forearm", -10, 0, 0)
        .both("talon0", -30, 0, 0).both("talon1", -30, 0, 0).both("talon2", -30, 0, 0)
        .plus(seal(CLAW))
        .plus(headTilt(10.0f));

    /**
     * crouch(1.0f) bends both legs, then r replaces the right thigh, shin and foot, so only the
     * left leg keeps its IK angles. whole still drops by 1.0.
     */
    static final Pose CLUTCH = crouch(1.0f)
        .plus(pose().r("chest", 8, 0, 0))
        .r("right_thigh", -70, 0, 4).r("right_shin", 50, 0, 0).r("right_foot", -20, 0, 0)
        .plus(wings(16.0f, -4.0f, 20.0f, 14.0f))
        .both("arm", -72, 0, -10).both("forearm", -14, 0, 0).both("hand", 20, 0, 0)
        .both("whip", 140, 0, 0)
        .both("talon0", 50, 0, 0).both("talon1", 50, 0, 0).both("talon2", 50, 0, 0)
        .plus(seal(CLAW))
        .plus(headTilt(12.0f));

    /**
     * Adds -16 to the right thigh (-70 becomes -86) plus small whole and chest turns. CLIPS[35]
     * alternates this with CLUTCH every 6 ticks.
     */
    static final Pose CLUTCH_GRIND = CLUTCH.plus(pose()
        .r("right_thigh", -16, 0, 0)
        .r("whole", 4, 6, 0).r("chest", 4, 0, 0));

    /**
     * Airborne carry: DANGLE legs with both arms, hands, whips and talons fixed in the clutch.
     */
    static final Pose CLUTCH_AIR_UP = DANGLE
        .plus(wings(30.0f, -35.0f, 30.0f, 50.0f))
        .both("arm", -60, 0, -10).both("forearm", -14, 0, 0).both("hand", 20, 0, 0)
        .both("whip", 140, 0, 0)
        .both("talon0", 50, 0, 0).both("talon1", 50, 0, 0).both("talon2", 50, 0, 0)
        .plus(seal(CLAW))
        .plus(headTilt(10.0f));

    /**
     * A second wings layer on top of the first: body -80 is added to the earlier 30 on each wing's
     * z, and open 6 adds a further unfold at s = 0.3 over the first full one.
     */
    static final Pose CLUTCH_AIR_DOWN = CLUTCH_AIR_UP
        .plus(wings(-80.0f, -12.0f, 6.0f, -6.0f));

    /**
     * Both arms raised to -170 for the slam, body pitched -14.
     */
    static final Pose SLAM_WIND = DANGLE
        .plus(wings(36.0f, -22.0f, 26.0f, 40.0f))
        .plus(pose().r("whole", -14, 0, 0))
        .both("arm", -170, 0, 6).both("forearm", -30, 0, 0)
        .plus(seal(CLAW))
        .plus(headTilt(-10.0f));

    /**
     * Slam release: body pitched 40, arms down to -40.
     */
    static final Pose SLAM = DANGLE
        .plus(wings(40.0f, 0.0f, 20.0f, 20.0f))
        .plus(pose().r("whole", 40, 0, 0))
        .both("arm", -40, 0, 6).both("forearm", -6, 0, 0)
        .plus(seal(CLAW))
        .plus(headTilt(20.0f));

    /** One hover key of the directing clip, turned by {@code yaw}. */
    static Pose directing(float yaw, boolean tall) {
        // tall picks HOVER_UP and otherwise HOVER_DOWN, and yaw is added to whole. CLIPS[38] turns
        // a full -360 in 45-degree steps while alternating the flaps.
        Pose frame = tall ? HOVER_UP : HOVER_DOWN;
        return frame.plus(pose().r("whole", 0, yaw, 0))
            .r("right_arm", -90, 0, 50).r("right_forearm", -6, 0, 0)
            .r("right_whip", 10, 0, 0)
            .plus(seal(SWORD));
    }

    // --------------------------- whip combo

    static final Pose W1_WIND = crouch(1.4f)
        .plus(pose().r("whole", 0, 24, 0))
        .r("right_arm", -150, 0, 52).r("right_forearm", -30, 0, 0)
        .r("right_whip", 70, 0, 0)
        .plus(WHIP_READY.mirror())
        .plus(wings(10.0f, 6.0f, 8.0f, 0.0f))
        .plus(seal(SWORD))
        .plus(headTilt(-4.0f));

    /**
     * First whip strike: the right arm swings across to z -36 while the mirrored WHIP_READY holds
     * the left arm ready.
     */
    static final Pose W1 = legs(2.2f, 1.2f).plus(pose()
            .p("whole", 0, 0, -1.0f)
            .r("whole", 0, -30, 0)
            .r("chest", 12, -8, 0))
        .r("right_arm", -60, 0, -36).r("right_forearm", -10, 0, 0)
        .r("right_whip", 20, 0, 0)
        .plus(WHIP_READY.mirror())
        .plus(wings(-4.0f, 14.0f, 4.0f, 10.0f))
        .plus(seal(SWORD))
        .plus(headTilt(10.0f));

    /**
     * The second strike is the first one mirrored. whole yaw 24 becomes -24, the swinging arm
     * moves to the left, and the mirrored ready layer becomes the right arm. The seal and head
     * tilt layers are then added onto the mirrored values.
     */
    static final Pose W2_WIND = W1_WIND.mirror().with(pose()).plus(seal(SWORD)).plus(headTilt(-4.0f));
    /**
     * Same derivation for the strike itself, so W2 mirrors W1 and the body turn -30 becomes +30.
     */
    static final Pose W2 = W1.mirror().with(pose()).plus(seal(SWORD)).plus(headTilt(10.0f));

    /**
     * Both whips raised overhead at -165, with a -12 head tilt for the double downward strike.
     */
    static final Pose W3_WIND = crouch(1.0f).plus(pose().r("chest", -10, 0, 0))
        .both("arm", -165, 0, 34).both("forearm", -40, 0, 0).both("whip", 80, 0, 0)
        .plus(wings(30.0f, -4.0f, 20.0f, 0.0f))
        .plus(seal(SWORD))
        .plus(headTilt(-12.0f));

    /**
     * crouch(3.0f) plus a -1.5 move in z, with both arms brought down to -60.
     */
    static final Pose W3 = crouch(3.0f).plus(pose()
            .p("whole", 0, 0, -1.5f)
            .r("abdomen", 16, 0, 0).r("chest", 16, 0, 0))
        .both("arm", -60, 0, 6).both("forearm", -6, 0, 0).both("whip", 30, 0, 0)
        .plus(wings(-10.0f, 16.0f, 6.0f, 12.0f))
        .plus(seal(SWORD))
        .plus(headTilt(18.0f));

    /**
     * Reuses the single-whip swing poses and readies the left arm by adding the mirrored
     * WHIP_READY.
     */
    static final Pose W4_WIND = WHIP_COCK_L.plus(WHIP_READY.mirror());
    static final Pose W4 = WHIP_UP_R.plus(WHIP_READY.mirror());

    /**
     * Left-hand swing wind-up: the left arm reaches across (z 70) with its whip twisted 50, while
     * WHIP_READY keeps the right arm ready.
     */
    static final Pose W5_WIND = crouch(1.6f)
        .plus(pose().r("whole", 0, 36, 0))
        .r("left_arm", -80, 0, 70).r("left_forearm", -50, 0, 0).r("left_whip", 0, 50, 0)
        .plus(WHIP_READY)
        .plus(wings(4.0f, 6.0f, 6.0f, 6.0f))
        .plus(seal(SWORD))
        .plus(headTilt(4.0f));

    /**
     * legs(1.4f, 2.4f) drops whole by 1.9, and the left arm sweeps to z -70.
     */
    static final Pose W5 = legs(1.4f, 2.4f).plus(pose()
            .r("whole", 0, -34, 0)
            .r("chest", 6, -12, 0))
        .r("left_arm", -90, 0, -70).r("left_forearm", -6, 0, 0).r("left_whip", 0, -10, 0)
        .plus(WHIP_READY)
        .plus(wings(4.0f, 12.0f, 6.0f, 8.0f))
        .plus(seal(SWORD))
        .plus(headTilt(8.0f));

    /**
     * Kick wind-up: whole raised 0.5 and turned 30, right leg cocked at thigh 36 and shin 60.
     */
    static final Pose WKICK_WIND = pose()
        .p("whole", 0, 0.5f, 0).r("whole", -4, 30, 0)
        .r("right_thigh", 36, 0, 4).r("right_shin", 60, 0, 0)
        .r("left_thigh", -12, 0, 0).r("left_shin", 24, 0, 0)
        .plus(wings(16.0f, 0.0f, 18.0f, 10.0f))
        .both("arm", -40, 0, 60).both("forearm", -10, 0, 0)
        .plus(seal(FIST))
        .plus(headTilt(0.0f));

    /**
     * whole raised 1.0 with the right thigh lifted to -140, and the apron and skirt raised with
     * it.
     */
    static final Pose WKICK_LIFT = pose()
        .p("whole", 0, 1.0f, 0).r("whole", -18, 10, 0)
        .r("apron", -50, 0, 0)
        .r("right_skirt", -56, 0, 0).r("right_thigh", -140, 0, 6)
        .r("right_shin", 20, 0, 0)
        .r("left_thigh", 6, 0, 0).r("left_shin", 30, 0, 0)
        .plus(wings(30.0f, 0.0f, 24.0f, 20.0f))
        .both("arm", -30, 0, 70)
        .plus(seal(FIST))
        .plus(headTilt(-6.0f));

    /**
     * Kick landing: whole lowered 2 and pitched 22.
     */
    static final Pose WKICK = pose()
        .p("whole", 0, -2.0f, 0).r("whole", 22, -6, 0)
        .r("right_thigh", -50, 0, 4).r("right_shin", 10, 0, 0)
        .r("left_thigh", 40, 0, 0).r("left_shin", 60, 0, 0).r("left_foot", -10, 0, 0)
        .plus(wings(40.0f, -6.0f, 20.0f, 16.0f))
        .both("arm", -10, 0, 50)
        .plus(seal(FIST))
        .plus(headTilt(18.0f));

    // --------------------------- thunder call and stagger

    static final Pose CALL = crouch(1.0f)
        .plus(pose().r("abdomen", -10, 0, 0).r("chest", -12, 0, 0))
        .plus(wings(34.0f, -10.0f, 30.0f, 6.0f))
        .r("right_arm", -170, 0, 30).r("right_forearm", -6, 0, 0)
        .r("right_whip", 90, 0, 0)
        .r("left_arm", -40, 0, -60).r("left_forearm", -10, 0, 0)
        .r("left_whip", 30, 0, 0)
        .plus(seal(SWORD))
        .plus(headTilt(-14.0f));

    /**
     * Adds 24 to right_arm x (-170 becomes -146), 10 to chest pitch, and head pitch 10. CALL's
     * head tilt of -14 has neck -5.6, which this brings to -1.6.
     */
    static final Pose CALL_STRIKE = CALL.plus(pose().r("right_arm", 24, 0, 0)
        .r("chest", 10, 0, 0))
        .plus(headTilt(10.0f));

    /**
     * whole is pushed +2 in z and pitched -24, with head tilt -24 and wings flared.
     */
    static final Pose STAGGERED = crouch(2.0f)
        .plus(pose().p("whole", 0, 0, 2.0f).r("whole", -24, 0, 0).r("chest", -14, 0, 0))
        .plus(wings(30.0f, 30.0f, 30.0f, 20.0f))
        .both("arm", -40, 0, 40)
        .plus(seal(CLAW))
        .plus(headTilt(-24.0f));

    // --------------------------- clips

    private static final Clip[] CLIPS = new Clip[49];
    /**
     * WALK and IDLE2 are public fields outside CLIPS, assigned once in the static block.
     */
    public static final Clip WALK;
    public static final Clip IDLE2;

    static {
        // Contact frame: right leg forward, left leg back, whole 0.3 down. both("wing", 0, 0, -3)
        // gives the two wings opposite z.
        Pose stepR = pose().r("right_thigh", -28, 0, 0).r("right_shin", 12, 0, 0)
            .r("right_foot", 10, 0, 0).r("left_thigh", 18, 0, 0).r("left_shin", 30, 0, 0)
            .r("left_foot", -10, 0, 0).p("whole", 0, -0.3f, 0).r("right_arm", 0, 0, 0)
            .r("left_arm", -10, 0, 0).both("wing", 0, 0, -3).r("chest", 0, -4, 0);
        // Passing frame with whole 0.4 up and the right shin bent 30.
        Pose passR = pose().r("right_thigh", -4, 0, 0).r("right_shin", 30, 0, 0)
            .r("left_thigh", 0, 0, 0).r("left_shin", 10, 0, 0).p("whole", 0, 0.4f, 0);
        // Four 5-tick quarters over 20 ticks. The second half mirrors the first so the legs trade
        // places, and the tick-20 key repeats stepR so the looped clip ends where it starts.
        WALK = clip(20.0f, true, 0, stepR, 5, passR,
            10, stepR.mirror().with(pose().r("chest", 0, 4, 0)),
            15, passR.mirror(),
            20, stepR);
        // Breathing loop for the dual-whip stance. It shares LENGTH[0] with CLIPS[0], and its
        // first and last keys are the same pose.
        IDLE2 = clip(SupremeInspectorMoves.LENGTH[0], true, 0, STANCE2, 40, STANCE2_IN, 80, STANCE2);
        // Action 0 idle: STANCE to STANCE_IN at tick 40 and back at 80.
        CLIPS[0] = clip(SupremeInspectorMoves.LENGTH[0], true, 0, STANCE, 40, STANCE_IN, 80, STANCE);
        // Hover flaps, legs reaching down at 24, landing at 28, then a pose held from 44 to 62
        // that differs only in head tilt, back to STANCE at 70.
        CLIPS[1] = clip(SupremeInspectorMoves.LENGTH[1], false,
            0, HOVER_UP, 6, HOVER_DOWN, 12, HOVER_UP, 18, HOVER_DOWN,
            24, HOVER_UP.plus(pose().both("thigh", 20, 0, 0).both("shin", -20, 0, 0)),
            28, LANDED,
            38, crouch(1.6f).plus(wings(20.0f, -8.0f, 16.0f, 4.0f)).plus(WHIP_READY).plus(LEFT_LOOSE)
                .plus(seal(OPEN)),
            44, crouch(0.6f).plus(wings(34.0f, -14.0f, 30.0f, 4.0f)).plus(pose().r("chest", -4, 0, 0))
                .r("right_arm", -30, 0, 50).r("right_forearm", -30, 0, 0)
                .r("right_whip", 0, 0, 0).plus(LEFT_LOOSE).plus(seal(OPEN)).plus(headTilt(-14.0f)),
            62, crouch(0.6f).plus(wings(34.0f, -14.0f, 30.0f, 4.0f)).plus(pose().r("chest", -4, 0, 0))
                .r("right_arm", -30, 0, 50).r("right_forearm", -30, 0, 0)
                .r("right_whip", 0, 0, 0).plus(LEFT_LOOSE).plus(seal(OPEN)).plus(headTilt(-12.0f)),
            70, STANCE);
        // Takeoff: spring at 3, LAUNCH at 5, tucked with wings spread at 12.
        CLIPS[2] = clip(SupremeInspectorMoves.LENGTH[2], false,
            0, STANCE, 3, spring(2.6f), 5, LAUNCH,
            12, TUCK.plus(wings(-10.0f, 6.0f, 30.0f, 50.0f)).plus(WHIP_READY).plus(LEFT_LOOSE).plus(seal(CLAW)));
        // Yaw steps 90 every 4 ticks up to 354 at tick 15, then DIVE_KICK at 16 with no added yaw.
        CLIPS[3] = clip(SupremeInspectorMoves.LENGTH[3], false,
            0, spinKey(0.0f), 4, spinKey(90.0f), 8, spinKey(180.0f), 12, spinKey(270.0f),
            15, spinKey(354.0f), 16, DIVE_KICK);
        // Dive held; the last key adds 10 to both thigh pitches.
        CLIPS[4] = clip(SupremeInspectorMoves.LENGTH[4], false,
            0, DIVE_KICK, 8, DIVE_KICK.plus(pose().both("thigh", 10, 0, 0)));
        // Recovery from LANDED through a shallower crouch to STANCE at 18.
        CLIPS[5] = clip(SupremeInspectorMoves.LENGTH[5], false,
            0, LANDED,
            8, crouch(2.0f).plus(wings(10.0f, -4.0f, 8.0f, 8.0f)).plus(WHIP_READY).plus(LEFT_LOOSE).plus(seal(CLAW))
                .plus(headTilt(6.0f)),
            18, STANCE);
        // open -16 gives s = 0, so this wind-up folds the wings inward: -16 goes to wing_mid and
        // -9.6 to wing_tip.
        Pose flareWind = crouch(1.4f).plus(pose().r("chest", 4, 0, 0))
            .plus(wings(-18.0f, 34.0f, -16.0f, 10.0f)).plus(WHIP_READY).plus(LEFT_LOOSE).plus(seal(SWORD))
            .plus(headTilt(4.0f));
        // crouch(0.6f) with the chest pitched back, wings opened 38 and bend -10.
        Pose flare = crouch(0.6f).plus(pose().r("chest", -10, 0, 0).r("abdomen", -4, 0, 0))
            .plus(wings(30.0f, -30.0f, 38.0f, -10.0f)).plus(WHIP_READY).r("left_arm", -60, 0, -30)
            .r("left_forearm", -20, 0, 0).plus(seal(SWORD)).plus(headTilt(-10.0f));
        // flare is repeated at 14 and 26, holding the pose across that span.
        CLIPS[6] = clip(SupremeInspectorMoves.LENGTH[6], false,
            0, STANCE, 9, flareWind, 14, flare, 26, flare, 40, STANCE);
        // Guard is held from tick 6 to 34, with 0.2 of lift added by the end.
        CLIPS[7] = clip(SupremeInspectorMoves.LENGTH[7], false,
            0, STANCE, 6, GUARD_POSE, 34, GUARD_POSE.plus(pose().p("whole", 0, 0.2f, 0)), 40, STANCE);
        // WING_COUNTER_HITS supply the sweep ticks. Because times are appended unsorted, they stay
        // ascending only while the first hit lies between 5 and 14 and the second between 19 and
        // 32. The left-side poses mirror the right ones and then add WHIP_READY, because mirroring
        // moved the whip arm's layer to the left.
        CLIPS[8] = clip(SupremeInspectorMoves.LENGTH[8], false,
            0, GUARD_POSE, 5, R_WING_WIND,
            SupremeInspectorMoves.WING_COUNTER_HITS[0], R_WING_SWEEP,
            14, R_WING_SWEEP.plus(pose().r("right_wing", 0, 10, 0)),
            19, R_WING_WIND.mirror().with(pose()).plus(WHIP_READY).plus(seal(OPEN)),
            SupremeInspectorMoves.WING_COUNTER_HITS[1], R_WING_SWEEP.mirror().with(pose()).plus(WHIP_READY)
                .plus(seal(OPEN)),
            32, STANCE);
        // Adds -40 to GUARD_POSE's left_wing y of 90 before the unfold offset.
        Pose flickWind = GUARD_POSE.plus(pose().r("left_wing", 0, -40, 0));
        // The left wing flicks out with unfoldLeft(1.0f) added last, so its r values sum with the
        // full spread gap.
        Pose flick = crouch(1.0f).plus(pose().r("whole", 0, 14, 0)).r("left_wing", -30, -20, -30)
            .r("left_wing_mid", 0, 0, -26).plus(WHIP_READY).r("left_arm", -50, 0, -40)
            .plus(seal(SWORD)).plus(headTilt(4.0f)).plus(unfoldLeft(1.0f));
        // Guard, wind-up at 6, flick at 10, back to STANCE at 24.
        CLIPS[9] = clip(SupremeInspectorMoves.LENGTH[9], false,
            0, GUARD_POSE, 6, flickWind, 10, flick, 24, STANCE);
        // The thrust pose is held from 14 to 21.
        CLIPS[10] = clip(SupremeInspectorMoves.LENGTH[10], false,
            0, STANCE, 12, THRUST_WIND, 14, THRUST, 21, THRUST, 30, STANCE);
        // Takeoff into an aerial whip: spring, launch and hover, ending raised at 16.
        CLIPS[11] = clip(SupremeInspectorMoves.LENGTH[11], false,
            0, STANCE, 3, spring(2.6f), 5, LAUNCH, 10, HOVER_DOWN, 16, AIR_WHIP_HIGH);
        // Glide entered with an extra -20 whole pitch, held from 9 to 16, then back to hover.
        CLIPS[12] = clip(SupremeInspectorMoves.LENGTH[12], false,
            0, HOVER_UP, 4, GLIDE.plus(pose().r("whole", -20, 0, 0)), 9, GLIDE, 16, GLIDE,
            20, HOVER_DOWN.plus(pose().r("whole", -10, 0, 0)), 24, HOVER_UP);
        // Drop from the hover into LANDED, then the charge kick held from 10 to 20.
        CLIPS[13] = clip(SupremeInspectorMoves.LENGTH[13], false,
            0, HOVER_DOWN, 7, LANDED, 10, CHARGE_KICK, 20, CHARGE_KICK,
            24, crouch(2.0f).plus(wings(10.0f, 0.0f, 10.0f, 10.0f)).plus(WHIP_READY).plus(LEFT_LOOSE)
                .plus(seal(CLAW)),
            28, STANCE);
        // The hit ticks stay in ascending order only while WHIP_SWING_HITS[0] lies between 6 and
        // 15 and WHIP_SWING_HITS[1] between 18 and 28.
        CLIPS[14] = clip(SupremeInspectorMoves.LENGTH[14], false,
            0, STANCE, 6, WHIP_HIGH_R,
            SupremeInspectorMoves.WHIP_SWING_HITS[0], WHIP_DOWN_L,
            15, WHIP_DOWN_L, 18, WHIP_COCK_L,
            SupremeInspectorMoves.WHIP_SWING_HITS[1], WHIP_UP_R,
            28, WHIP_UP_R.plus(pose().r("right_arm", 20, 0, 0)), 34, STANCE);
        // Kicks alternate sides. The ascending order of times holds only while AIR_KICK_HITS fall
        // in 5–10, 10–16 and 16–24 respectively.
        CLIPS[15] = clip(SupremeInspectorMoves.LENGTH[15], false,
            0, STANCE, 2, spring(2.0f), 5, LAUNCH,
            SupremeInspectorMoves.AIR_KICK_HITS[0], AIR_KICK_R,
            10, AIR_KICK_L.plus(pose().both("thigh", 30, 0, 0)),
            SupremeInspectorMoves.AIR_KICK_HITS[1], AIR_KICK_L,
            16, AIR_KICK_R.plus(pose().both("thigh", 30, 0, 0)),
            SupremeInspectorMoves.AIR_KICK_HITS[2], AIR_KICK_R,
            24, HOVER_UP, 28, HOVER_DOWN);
        // Hover rising into WHIP_SKY at tick 12.
        CLIPS[16] = clip(SupremeInspectorMoves.LENGTH[16], false,
            0, HOVER_DOWN, 4, HOVER_UP.plus(pose().r("whole", -20, 0, 0)),
            8, HOVER_DOWN.plus(pose().r("whole", -14, 0, 0)), 12, WHIP_SKY);
        // The second key adds a -30 wing body layer onto WHIP_SKY, then the pose points from 18 to
        // 24 and descends.
        CLIPS[17] = clip(SupremeInspectorMoves.LENGTH[17], false,
            0, WHIP_SKY, 8, WHIP_SKY.plus(wings(-30.0f, 0.0f, 0.0f, 0.0f)), 16, WHIP_SKY,
            18, WHIP_POINT, 24, WHIP_POINT,
            32, HOVER_DOWN.plus(pose().both("thigh", 20, 0, 0).both("shin", -20, 0, 0)));
        // Takeoff ending in a hover at 14.
        CLIPS[18] = clip(SupremeInspectorMoves.LENGTH[18], false,
            0, STANCE, 3, spring(2.2f), 5, LAUNCH, 10, HOVER_DOWN, 14, HOVER_UP);
        // Each swing is a high key 4 ticks before its WAVE_SWINGS tick and a low key on it.
        // Ascending order needs WAVE_SWINGS[0] - 4 after 5 and WAVE_SWINGS[0] before 17, and
        // likewise the second pair between 22 and 36.
        CLIPS[19] = clip(SupremeInspectorMoves.LENGTH[19], false,
            0, HOVER_UP, 5, HOVER_DOWN,
            SupremeInspectorMoves.WAVE_SWINGS[0] - 4, AIR_WHIP_HIGH,
            SupremeInspectorMoves.WAVE_SWINGS[0], AIR_WHIP_LOW,
            17, AIR_WHIP_LOW.plus(wings(40.0f, 0.0f, 0.0f, 0.0f)), 22, HOVER_DOWN,
            SupremeInspectorMoves.WAVE_SWINGS[1] - 4, AIR_WHIP_HIGH,
            SupremeInspectorMoves.WAVE_SWINGS[1], AIR_WHIP_LOW,
            36, HOVER_UP, 40, HOVER_DOWN, 44, HOVER_UP);
        // Landing: legs reach down at 6, LANDED at 10, STANCE at 14.
        CLIPS[20] = clip(SupremeInspectorMoves.LENGTH[20], false,
            0, HOVER_UP, 6, HOVER_DOWN.plus(pose().both("thigh", 20, 0, 0).both("shin", -24, 0, 0)),
            10, LANDED, 14, STANCE);
        // Deeper spring (3.0) and launch, rising into SMASH_RAISE by 16.
        CLIPS[21] = clip(SupremeInspectorMoves.LENGTH[21], false,
            0, STANCE, 5, spring(3.0f), 7, LAUNCH,
            12, TUCK.plus(wings(10.0f, 0.0f, 30.0f, 40.0f)).plus(WHIP_READY), 16, SMASH_RAISE);
        // Hover at the top of the smash, lifted 0.4 at tick 5 with wings pulled down 14.
        CLIPS[22] = clip(SupremeInspectorMoves.LENGTH[22], false,
            0, SMASH_RAISE,
            5, SMASH_RAISE.plus(pose().p("whole", 0, 0.4f, 0)).plus(wings(-14.0f, 0.0f, 0.0f, 0.0f)),
            10, SMASH_RAISE.plus(pose().r("right_arm", -10, 0, 0)));
        // Two-key drop from the raised smash into the fall.
        CLIPS[23] = clip(SupremeInspectorMoves.LENGTH[23], false, 0, SMASH_RAISE, 5, SMASH_FALL);
        // Impact held with a 0.3 rise at 14, then back to STANCE.
        CLIPS[24] = clip(SupremeInspectorMoves.LENGTH[24], false,
            0, SMASH_IMPACT, 14, SMASH_IMPACT.plus(pose().p("whole", 0, 0.3f, 0)), 26, STANCE);
        // Summon with the right arm up, a leg swing at 22, then seated in RIDE_STANCE from 26.
        CLIPS[25] = clip(SupremeInspectorMoves.LENGTH[25], false,
            0, STANCE, 10, SUMMON, 18, SUMMON.plus(pose().p("whole", 0, 0.5f, 0)),
            22, SUMMON.plus(pose().r("right_thigh", 30, 0, 0)).plus(wings(10.0f, 0.0f, 0.0f, 0.0f)),
            26, RIDE_STANCE, 34, RIDE_STANCE);
        // Short mount: adding 100 to right_arm x brings SUMMON's -166 to -66.
        CLIPS[26] = clip(SupremeInspectorMoves.LENGTH[26], false,
            0, STANCE, 6, SUMMON.plus(pose().r("right_arm", 100, 0, 0)), 12, RIDE_STANCE);
        // Ride attack: lean at 3, slash held from 12 to 16.
        CLIPS[27] = clip(SupremeInspectorMoves.LENGTH[27], false,
            0, RIDE_STANCE, 3, RIDE_LEAN, 12, RIDE_SLASH, 16, RIDE_SLASH, 22, RIDE_STANCE);
        // From riding into a flying kick, then a FIST-seal crouch and STANCE.
        CLIPS[28] = clip(SupremeInspectorMoves.LENGTH[28], false,
            0, RIDE_STANCE, 6, FLING_WIND, 10, FLING_KICK, 16, FLING_KICK,
            24, crouch(1.8f).plus(wings(10.0f, 0.0f, 10.0f, 10.0f)).plus(WHIP_READY).plus(LEFT_LOOSE)
                .plus(seal(FIST)),
            30, STANCE);
        // Throw held from 12 to 18.
        CLIPS[29] = clip(SupremeInspectorMoves.LENGTH[29], false,
            0, STANCE, 8, THROW_WIND, 12, THROW, 18, THROW, 32, STANCE);
        // Jump into the axe kick's raised leg at 14.
        CLIPS[30] = clip(SupremeInspectorMoves.LENGTH[30], false,
            0, STANCE, 4, spring(2.6f), 6, LAUNCH, 14, AXE_RAISE);
        // Airborne hold of AXE_RAISE: lifted 0.6 at 6, and right thigh adds -10 at 12.
        CLIPS[31] = clip(SupremeInspectorMoves.LENGTH[31], false,
            0, AXE_RAISE,
            6, AXE_RAISE.plus(pose().p("whole", 0, 0.6f, 0)).plus(wings(-30.0f, 0.0f, 0.0f, 10.0f)),
            12, AXE_RAISE.plus(pose().r("right_thigh", -10, 0, 0)));
        // Two-key strike from raise to AXE_STRIKE.
        CLIPS[32] = clip(SupremeInspectorMoves.LENGTH[32], false, 0, AXE_RAISE, 4, AXE_STRIKE);
        // Axe impact held with a 0.3 rise, then STANCE.
        CLIPS[33] = clip(SupremeInspectorMoves.LENGTH[33], false,
            0, AXE_IMPACT, 14, AXE_IMPACT.plus(pose().p("whole", 0, 0.3f, 0)), 26, STANCE);
        // Lunge reached by tick 3 and held to 12.
        CLIPS[34] = clip(SupremeInspectorMoves.LENGTH[34], false,
            0, STANCE, 3, GRAB_LUNGE, 12, GRAB_LUNGE);
        // Ground grind alternating CLUTCH and CLUTCH_GRIND every 6 ticks, ending on CLUTCH at 34.
        CLIPS[35] = clip(SupremeInspectorMoves.LENGTH[35], false,
            0, CLUTCH, 6, CLUTCH_GRIND, 12, CLUTCH, 18, CLUTCH_GRIND, 24, CLUTCH, 30, CLUTCH_GRIND, 34, CLUTCH);
        // Flaps every 4 ticks while carrying, holding CLUTCH_AIR_UP from 16 to 18.
        CLIPS[36] = clip(SupremeInspectorMoves.LENGTH[36], false,
            0, CLUTCH_AIR_UP, 4, CLUTCH_AIR_DOWN, 8, CLUTCH_AIR_UP, 12, CLUTCH_AIR_DOWN,
            16, CLUTCH_AIR_UP, 18, CLUTCH_AIR_UP);
        // Slam held from 6 to 12, then release to HOVER_DOWN.
        CLIPS[37] = clip(SupremeInspectorMoves.LENGTH[37], false,
            0, CLUTCH_AIR_UP, 4, SLAM_WIND, 6, SLAM, 12, SLAM, 18, HOVER_DOWN);
        // Nine directing keys turn whole from 0 to -360. The last two keys keep the -360 yaw so
        // the turn does not unwind.
        CLIPS[38] = clip(SupremeInspectorMoves.LENGTH[38], false,
            0, directing(0.0f, true), 5, directing(-45.0f, false), 10, directing(-90.0f, true),
            14, directing(-135.0f, false), 19, directing(-180.0f, true), 23, directing(-225.0f, false),
            28, directing(-270.0f, true), 32, directing(-315.0f, false), 36, directing(-360.0f, true),
            40, HOVER_DOWN.plus(pose().r("whole", 0, -360, 0)),
            44, HOVER_UP.plus(pose().r("whole", 0, -360, 0)));
        // Landing straight into the dual-whip stance, with WHIPS_READY readying both arms at 16.
        CLIPS[39] = clip(SupremeInspectorMoves.LENGTH[39], false,
            0, HOVER_UP, 6, HOVER_DOWN.plus(pose().both("thigh", 20, 0, 0).both("shin", -24, 0, 0)),
            10, LANDED.plus(pose().r("left_arm", -40, 0, -50).r("left_forearm", -20, 0, 0)),
            16, crouch(2.0f).plus(wings(16.0f, -6.0f, 12.0f, 4.0f)).plus(WHIPS_READY).plus(seal(SWORD)),
            22, STANCE2);
        // The ascending order of times holds only while SIX_HITS fall in 8–15, 15–26, 26–36,
        // 36–43, 43–54 and 62–72 respectively.
        CLIPS[40] = clip(SupremeInspectorMoves.LENGTH[40], false,
            0, STANCE2, 8, W1_WIND, SupremeInspectorMoves.SIX_HITS[0], W1,
            15, W2_WIND, SupremeInspectorMoves.SIX_HITS[1], W2,
            26, W3_WIND, SupremeInspectorMoves.SIX_HITS[2], W3,
            36, W4_WIND, SupremeInspectorMoves.SIX_HITS[3], W4,
            43, W5_WIND, SupremeInspectorMoves.SIX_HITS[4], W5,
            54, WKICK_WIND, 62, WKICK_LIFT, SupremeInspectorMoves.SIX_HITS[5], WKICK,
            72, WKICK, 80, STANCE2);
        // Each THUNDER_STRIKES tick is bracketed by CALL keys, so it must lie in 8–21, 21–27 and
        // 27–36 respectively for times to stay ascending.
        CLIPS[41] = clip(SupremeInspectorMoves.LENGTH[41], false,
            0, STANCE2, 8, CALL,
            SupremeInspectorMoves.THUNDER_STRIKES[0], CALL_STRIKE, 21, CALL,
            SupremeInspectorMoves.THUNDER_STRIKES[1], CALL_STRIKE, 27, CALL,
            SupremeInspectorMoves.THUNDER_STRIKES[2], CALL_STRIKE, 36, CALL,
            44, STANCE2);
        // The wind-up adds the mirrored WHIP_READY so the left arm is readied for this dual-whip
        // throw.
        CLIPS[42] = clip(SupremeInspectorMoves.LENGTH[42], false,
            0, STANCE2, 8, THROW_WIND.plus(WHIP_READY.mirror().with(pose())),
            12, THROW_LOW, 18, THROW_LOW, 28, STANCE2);
        // Airborne flare: DANGLE legs, wings open 38 with tuck -40, and the left arm raised.
        Pose airFlare = DANGLE.plus(wings(34.0f, -40.0f, 38.0f, 10.0f)).plus(WHIP_READY)
            .r("left_arm", -60, 0, -30).r("left_forearm", -20, 0, 0).plus(seal(SWORD))
            .plus(headTilt(-10.0f));
        // Mid-air throw wind-up: HOVER_UP turned -30, and its left arm entries replaced by the
        // cocked arm.
        Pose airThrowWind = HOVER_UP.plus(pose().r("whole", 0, -30, 0)).r("left_arm", -120, 0, -60)
            .r("left_forearm", -50, 0, 0).plus(seal(FIST));
        // Mid-air release on HOVER_DOWN, turned +26 with a FIST seal.
        Pose airThrow = HOVER_DOWN.plus(pose().r("whole", 0, 26, 0)).r("left_arm", -80, 0, 10)
            .r("left_forearm", -6, 0, 0).plus(seal(FIST));
        // Longest aerial sequence: launch, hovers, flare held from 30 to 36, sky whip, an air
        // throw at 74–78, then hovers to 104.
        CLIPS[43] = clip(SupremeInspectorMoves.LENGTH[43], false,
            0, STANCE, 4, spring(2.6f), 7, LAUNCH, 14, HOVER_UP, 21, HOVER_DOWN, 26, HOVER_UP,
            30, airFlare, 36, airFlare, 41, HOVER_DOWN, 46, WHIP_SKY, 52, WHIP_SKY, 58, WHIP_POINT,
            64, HOVER_UP, 70, HOVER_DOWN, 74, airThrowWind, 78, airThrow, 86, HOVER_DOWN,
            92, HOVER_UP, 98, HOVER_DOWN, 104, HOVER_UP);
        // Launch followed by steady hover flaps every 6 ticks up to 44.
        CLIPS[46] = clip(SupremeInspectorMoves.LENGTH[46], false,
            0, STANCE, 3, spring(2.6f), 6, LAUNCH, 12, HOVER_UP, 18, HOVER_DOWN, 24, HOVER_UP,
            30, HOVER_DOWN, 36, HOVER_UP, 42, HOVER_DOWN, 44, HOVER_UP);
        // Air flare held from 10 to 16, then a landing to STANCE at 30.
        CLIPS[47] = clip(SupremeInspectorMoves.LENGTH[47], false,
            0, HOVER_UP, 6, HOVER_DOWN, 10, airFlare, 16, airFlare,
            22, HOVER_DOWN.plus(pose().both("thigh", 20, 0, 0).both("shin", -24, 0, 0)),
            27, LANDED, 30, STANCE);
        // Short hop: crouch, LAUNCH at 3, tuck at 7, landing at 10.
        CLIPS[48] = clip(SupremeInspectorMoves.LENGTH[48], false,
            0, crouch(2.4f).plus(wings(10.0f, 0.0f, 10.0f, 10.0f)).plus(WHIP_READY).plus(LEFT_LOOSE)
                .plus(seal(CLAW)),
            3, LAUNCH,
            7, TUCK.plus(wings(20.0f, 0.0f, 30.0f, 30.0f)).plus(WHIP_READY).plus(LEFT_LOOSE),
            10, LANDED, 14, STANCE);
        // Slots 44 and 45 are written after 48. Each slot is assigned exactly once, so the order
        // within the block does not matter.
        CLIPS[44] = clip(SupremeInspectorMoves.LENGTH[44], false,
            0, HOVER_UP, 4, GLIDE, 9, DIVE_KICK, 18, DIVE_KICK);
        // Stagger at 4, a recovery crouch at 14, back to STANCE at 30.
        CLIPS[45] = clip(SupremeInspectorMoves.LENGTH[45], false,
            0, STANCE, 4, STAGGERED,
            14, crouch(3.0f).plus(wings(10.0f, 10.0f, 10.0f, 10.0f)).plus(WHIP_READY).plus(LEFT_LOOSE)
                .plus(seal(CLAW)).plus(headTilt(10.0f)),
            30, STANCE);
    }

    /** Clip for an action index, or null when out of range. */
    public static Clip clip(int action) {
        // The static block fills every slot from 0 to 48, so null comes only from an index outside
        // that range. The same Clip object is returned on every call, so changes to its lists
        // reach every caller.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
