/*
 * Provides a small pose type and the boss's named poses. A Pose maps bone names to three-component
 * rotation and position entries. The builders r, both and p add to the receiver and return it,
 * while copy, with, plus and mirror each return a new Pose with fresh arrays and leave the
 * receiver as it was. Several named constants are derived from an earlier one, so their
 * declaration order matters.
 */
package com.elneren.wukong.client.boss.fuban;

import java.util.LinkedHashMap;
import java.util.Map;

/** Pose primitives plus the shared pose vocabulary. */
public final class FubanPoses {
    private FubanPoses() {}

    /** A pose: bone name -> rotation and position entries. */
    public static final class Pose {
        /**
         * Insertion order is kept, and putting a bone again replaces its values without moving it;
         * positions sit in their own map, so one bone can hold both, as body does in REAR.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /** Rotation entry (x, y, z). */
        public Pose r(String bone, float x, float y, float z) {
            // Builders change this pose in place, so calling one on a shared constant would change
            // it for every user.
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Mirrored pair: x is kept, y and z are negated on the left. */
        public Pose both(String bone, float x, float y, float z) {
            // For example, both("arm", 50, 38, 0) stores right_arm (50, 38, 0) and left_arm (50,
            // −38, −0).
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /** Position entry (x, y, z). */
        public Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        public Pose copy() {
            Pose pose = new Pose();
            // Cloning keeps later edits to the copy out of the source's arrays, which are often
            // shared constants.
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            return pose;
        }

        /** This pose with {@code other}'s entries overriding. */
        public Pose with(Pose other) {
            // Overrides replace whole entries, not components: in SENSELESS the arm (38, 30, 0)
            // replaces FLAT's (30, 20, 0) outright, while bones only FLAT names, such as hand,
            // carry over.
            Pose pose = copy();
            other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            return pose;
        }

        /** This pose plus {@code other}'s deltas added per component. */
        public Pose plus(Pose other) {
            Pose pose = copy();
            other.rot.forEach((k, v) -> {
                // A bone missing here starts from zeros, so plus can add new entries. In ROAR,
                // right_arm goes from REAR's (50, 38, 0) to (38, 50, 0), left_arm from (50, −38,
                // 0) to (38, −50, 0), and finger1 from −25 to −40.
                float[] base = pose.rot.getOrDefault(k, new float[3]);
                pose.rot.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                float[] base = pose.pos.getOrDefault(k, new float[3]);
                pose.pos.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            return pose;
        }

        /** Mirror across the spine: swap left/right and negate side components. */
        public Pose mirror() {
            Pose pose = new Pose();
            // Rotations keep x and flip y and z, while positions flip only x. A pair made by both
            // maps onto itself: right_mandible (0, 25, 0) becomes left_mandible (0, −25, 0), as
            // before. A centre bone keeps its name, so SHAKE_R's body (−4, 16, 8) becomes (−4,
            // −16, −8).
            rot.forEach((k, v) -> pose.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> pose.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return pose;
        }

        private static String swap(String bone) {
            // 6 and 5 are the lengths of "right_" and "left_", so right_mid_leg becomes
            // left_mid_leg, and a name with neither prefix comes back unchanged.
            if (bone.startsWith("right_")) {
                return "left_" + bone.substring(6);
            }
            if (bone.startsWith("left_")) {
                return "right_" + bone.substring(5);
            }
            return bone;
        }
    }

    public static Pose pose() {
        return new Pose();
    }

    // ==== Shared pose vocabulary ====

    public static final Pose STAND = pose();

    /** Resting lift. */
    public static final Pose BREATHE = pose()
            .p("body", 0F, 0.5F, 0F)
            .r("shell", -1.2F, 0F, 0F).r("head", -3F, 0F, 0F)
            .both("mandible", 0F, -10F, 0F)
            .both("finger0", -6F, 0F, 0F).both("finger2", -6F, 0F, 0F)
            .r("buddha", -1F, 0F, 0F);
    /** Upright: body pitched up, pincers raised. */
    public static final Pose REAR = pose()
            .r("body", -58F, 0F, 0F).p("body", 0F, 2F, 0F)
            .both("arm", 50F, 38F, 0F).both("forearm", -50F, 0F, 0F).both("hand", 10F, 0F, 0F)
            .both("finger0", -20F, 0F, 0F).both("finger1", -25F, 0F, 0F).both("finger2", -20F, 0F, 0F)
            .both("mid_leg", 20F, 0F, -35F).both("mid_shin", 0F, 0F, 35F)
            .both("hind_leg", -10F, 0F, -8F).both("hind_shin", 0F, 0F, 10F)
            .r("head", -20F, 0F, 0F).both("chest_leg0", -30F, 0F, 0F).both("chest_leg1", -30F, 0F, 0F);
    /** Reared roar: head thrown back, mandibles open. */
    public static final Pose ROAR = REAR.with(pose()
            .both("mandible", 0F, 32F, 0F).r("head", -32F, 0F, 0F))
            .plus(pose().both("arm", -12F, 12F, 0F)
                .both("finger0", -15F, 0F, 0F).both("finger1", -15F, 0F, 0F).both("finger2", -15F, 0F, 0F));

    /** Plunge: body pitched forward, pincers down. */
    public static final Pose PLUNGE = pose()
            .r("body", 34F, 0F, 0F).p("body", 0F, -2F, 0F)
            .both("arm", -30F, -10F, 0F).both("forearm", -45F, 0F, 0F).both("hand", 20F, 0F, 0F)
            .both("mid_leg", -10F, 0F, -20F).both("hind_leg", 25F, 0F, -10F).both("hind_shin", 0F, 0F, 15F);

    /** Airborne: rising. */
    public static final Pose AIR_RISE = pose()
            .r("body", -32F, 0F, 0F)
            .both("arm", 25F, -40F, -15F).both("forearm", -40F, 0F, 0F)
            .both("mid_leg", 20F, 0F, -40F).both("mid_shin", 0F, 0F, 40F)
            .both("hind_leg", 35F, 0F, -25F).both("hind_shin", 0F, 0F, 30F);
    /** Airborne: at the apex. */
    public static final Pose AIR_TOP = pose()
            .r("body", -6F, 0F, 0F)
            .both("arm", -5F, -45F, -10F).both("forearm", -30F, 0F, 0F)
            .both("mid_leg", 0F, 0F, -45F).both("mid_shin", 0F, 0F, 45F)
            .both("hind_leg", 10F, 0F, -40F).both("hind_shin", 0F, 0F, 40F);
    /** Airborne: falling. */
    public static final Pose AIR_FALL = pose()
            .r("body", 10F, 0F, 0F)
            .both("arm", -25F, -20F, 0F).both("forearm", 10F, 0F, 0F)
            .both("mid_leg", 0F, 0F, -50F).both("mid_shin", 0F, 0F, 50F)
            .both("hind_leg", 0F, 0F, -45F).both("hind_shin", 0F, 0F, 45F);

    /** Prone on the floor. */
    public static final Pose FLAT = pose()
            .p("base", 0F, -9F, 0F)
            .both("arm", 30F, 20F, 0F).both("forearm", -20F, 0F, 0F).both("hand", 20F, 0F, 0F)
            .both("mid_leg", 0F, 0F, -50F).both("mid_shin", 0F, 0F, 82F)
            .both("hind_leg", 0F, 0F, -50F).both("hind_shin", 0F, 0F, 82F)
            .both("chest_leg0", 30F, 0F, 0F).both("chest_leg1", 30F, 0F, 0F);
    /** Stunned: flat with the body rolled a little and the legs splayed unevenly. */
    public static final Pose SENSELESS = FLAT.with(pose()
            .r("body", 4F, 0F, -8F).r("head", 25F, 0F, 0F).both("mandible", 0F, 20F, 0F)
            .r("right_mid_leg", 0F, 0F, -55F).r("right_mid_shin", 0F, 0F, 110F)
            .r("left_mid_leg", 0F, 0F, 40F).r("left_mid_shin", 0F, 0F, -60F)
            .r("right_hind_leg", 0F, 0F, -52F).r("right_hind_shin", 0F, 0F, 100F)
            .r("left_hind_leg", 0F, 0F, 42F).r("left_hind_shin", 0F, 0F, -70F)
            .both("arm", 38F, 30F, 0F).both("forearm", -10F, 0F, 0F)
            .both("finger0", 30F, 0F, 0F).both("finger1", 30F, 0F, 0F).both("finger2", 30F, 0F, 0F));

    /** Toppled on its side: base rolled, head drooping. */
    public static final Pose TOPPLED = pose()
            .p("base", -6F, -3F, 0F)
            .r("base", 0F, 0F, 58F)
            .r("head", 15F, 0F, 0F)
            .both("mid_leg", 0F, 0F, -30F).both("mid_shin", 0F, 0F, 40F)
            .both("hind_leg", 0F, 0F, -30F).both("hind_shin", 0F, 0F, 40F)
            .both("arm", 20F, -20F, 0F).both("forearm", -40F, 0F, 0F);

    // ---- pincer strike: back -> through -> high -> slammed ----
    // The right pincer strikes; the left arm only shifts slightly.
    public static final Pose CLAW_R_BACK = pose()
            .r("body", -6F, 14F, 4F).r("shell", 0F, 6F, 0F)
            .r("right_arm", -18F, 62F, 0F).r("right_forearm", -35F, 0F, 0F)
            .r("right_hand", -15F, 0F, 0F).r("right_finger0", -20F, 0F, 0F)
            .r("right_finger1", -25F, 0F, 0F).r("right_finger2", -20F, 0F, 0F)
            .r("left_arm", 6F, -6F, 0F);
    /**
     * Against CLAW_R_BACK, the body and shell turn the other way in y and the right arm goes from
     * 62 to −72 in y; the left arm shifts only a few degrees.
     */
    public static final Pose CLAW_R_THROUGH = pose()
            .r("body", 4F, -16F, -3F).r("shell", 0F, -6F, 0F)
            .r("right_arm", 6F, -72F, 0F).r("right_forearm", -12F, 0F, 0F)
            .r("right_hand", 10F, 0F, 0F)
            .r("left_arm", -4F, 10F, 0F);
    /**
     * HIGH and SLAMMED name only the body and right arm chain, so shell and fingers have no entry
     * in them.
     */
    public static final Pose CLAW_R_HIGH = pose()
            .r("body", -18F, 6F, 6F)
            .r("right_arm", -48F, 18F, 0F).r("right_forearm", -40F, 0F, 0F).r("right_hand", -20F, 0F, 0F);
    public static final Pose CLAW_R_SLAMMED = pose()
            .r("body", 12F, 0F, -3F)
            .r("right_arm", 28F, 4F, 0F).r("right_forearm", 12F, 0F, 0F).r("right_hand", 20F, 0F, 0F);

    // ---- raised body leaning to the right, then slammed down ----
    public static final Pose RAISED = pose()
            .p("body", 0F, 5F, 0F).r("body", -10F, 0F, 0F)
            .both("mid_leg", 0F, 0F, 12F).both("mid_shin", 0F, 0F, -18F)
            .both("hind_leg", 0F, 0F, 10F).both("hind_shin", 0F, 0F, -16F);
    /**
     * Body rotation and position are replaced, and the two mid legs get different rolls (30 and
     * 10) for an uneven lean; the shins and hind legs keep RAISED's values.
     */
    public static final Pose LEAN_R = RAISED.with(pose()
            .r("body", -8F, 0F, 24F).p("body", 2F, 6F, 0F)
            .r("right_mid_leg", 0F, 0F, 30F).r("left_mid_leg", 0F, 0F, 10F)
            .r("right_arm", -20F, 20F, 0F));
    /**
     * This starts from an empty pose rather than from RAISED, so it holds only the entries listed
     * here.
     */
    public static final Pose SLAMMED_R = pose()
            .r("body", 6F, 0F, -16F).p("body", -3F, -5F, 0F)
            .r("right_mid_leg", 0F, 0F, -35F).r("right_mid_shin", 0F, 0F, 25F)
            .r("left_mid_leg", 0F, 0F, 15F)
            .r("right_arm", 20F, 10F, 0F);

    // ---- horn: cocked -> slammed -> driven -> up ----
    public static final Pose HORN_COCKED = pose()
            .r("body", -30F, 0F, 0F)
            .r("horn1", -22F, 0F, 0F).r("horn2", -8F, 0F, 0F)
            .both("arm", 25F, -30F, 0F).both("forearm", -30F, 0F, 0F);
    /**
     * horn3 appears here and in HORN_DRIVEN; HORN_COCKED and HORN_UP give it no entry.
     */
    public static final Pose HORN_SLAMMED = pose()
            .r("body", 28F, 0F, 0F)
            .r("horn1", 42F, 0F, 0F).r("horn2", 18F, 0F, 0F).r("horn3", 12F, 0F, 0F)
            .both("arm", -20F, -25F, 0F).both("forearm", -30F, 0F, 0F);
    /**
     * It pushes the HORN_SLAMMED horns further (horn1 from 42 to 48), lowers the body by 3 and
     * braces the hind legs.
     */
    public static final Pose HORN_DRIVEN = pose()
            .r("body", 30F, 0F, 0F).p("body", 0F, -3F, 0F)
            .r("horn1", 48F, 0F, 0F).r("horn2", 22F, 0F, 0F).r("horn3", 14F, 0F, 0F)
            .both("arm", -25F, -35F, 0F).both("forearm", -10F, 0F, 0F)
            .both("hind_leg", 25F, 0F, -5F).both("hind_shin", 0F, 0F, 12F);
    public static final Pose HORN_UP = pose()
            .r("body", -38F, 0F, 0F)
            .r("horn1", -12F, 0F, 0F)
            .both("arm", 30F, -30F, 0F).both("forearm", -40F, 0F, 0F);

    // ---- shake to one side, mirrorable ----
    public static final Pose SHAKE_R = pose()
            .r("body", -4F, 16F, 8F).r("shell", 0F, 8F, 6F)
            .r("head", 0F, 20F, 0F).both("mandible", 0F, 25F, 0F)
            .both("arm", -10F, -10F, 0F);
    /**
     * SHAKE_R must be declared above this line, since static fields initialise in source order and
     * a later base would still be null here; ROAR, SENSELESS and LEAN_R follow the same rule.
     */
    public static final Pose SHAKE_L = SHAKE_R.mirror();
}
