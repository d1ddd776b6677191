/*
 * Defines the chief's animations as named poses, then bakes short (tick, pose) timelines into
 * keyframed AnimationDefinitions and stores them in a table indexed by action id. A Pose is two
 * per-bone maps, one for rotation and one for position, and poses are combined with with(), which
 * copies and lets the overlay replace whole bone entries. build() turns each timeline into one
 * channel per bone, and clip() layers every key over STAND first, while additive() does not. The
 * class also holds timing rules the baked keyframes do not: whole-body spins, flips about X, where
 * the staff is, and when the wings beat.
 */
package com.elneren.wukong.client.boss.macaquechief;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.util.Mth;

/**
 * The chief's animation library, as composable poses.
 * <p>
 * Every timeline is a handful of {@link Pose} keys placed on the 20 ticks-per-second grid and baked
 * to vanilla {@link AnimationDefinition}s. Poses are relative overlays: what a pose does not mention
 * stays at the rest pose. The {@code weapon} bone is aimed through {@link #grip(float, float, float)}.
 */
public final class MacaqueChiefClips {

    /**
     * Staff-state codes that sabreAt returns; it returns the literals 0, 1 and 2, so these values
     * must stay in step with those literals.
     */
    public static final int IN_HAND = 0;
    public static final int PLANTED = 1;
    public static final int IN_FOOT = 2;

    // --- pose DSL -----------------------------------------------------------------------

    static final class Pose {
        /**
         * Degrees per bone, as (x, y, z), kept in insertion order so that build() creates channels
         * in a stable order.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Offset per bone, read by build() for the position channels; "whole" is the bone moved
         * here to raise, lower or shift the body.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Sets one bone's rotation in place and returns this pose, so calls can be chained; a
         * second call for the same bone replaces the first.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }

        /** Mirror pair: right takes (x,y,z); left takes (x,-y,-z). */
        Pose both(String bone, float x, float y, float z) {
            // Example: both("thigh", -28, 0, 4) gives right_thigh (-28, 0, 4) and left_thigh (-28,
            // 0, -4), so the two sides move as mirror images.
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Positional counterpart of r(): it also mutates this pose in place and replaces any
         * earlier entry for the bone.
         */
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }

        /**
         * Clones each float array as well as the maps, so editing the copy cannot reach back into
         * a shared constant such as STAND.
         */
        Pose copy() {
            Pose q = new Pose();
            rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            return q;
        }

        /** This pose with {@code o} overlaid on top (per bone, later wins). */
        Pose with(Pose o) {
            // The overlay replaces whole (x, y, z) entries; it never adds them. FOLLOW_R's body
            // (6, 44, 0) replaces HIT_R's (6, 34, 0) outright. The shared constants below are only
            // read through with(), which copies, so they stay as declared.
            Pose q = copy();
            o.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            return q;
        }
    }

    /**
     * Always a new empty pose. Chaining r() or p() on it cannot touch any shared constant.
     */
    static Pose pose() { return new Pose(); }

    // --- the staff --------------------------------------------------------------------------

    /** Rest rotation of the "weapon" bone, subtracted so grip angles are given from it. */
    private static final float GRIP_REST = 163.29295F;
    /**
     * Y counterpart of GRIP_REST. Both are compile-time constants, so poses declared above or
     * below them see the same values.
     */
    private static final float GRIP_REST_Y = 17.188734F;

    /** Aims the staff: rotation of the "weapon" bone, offset by its rest rotation on X and Y. */
    static Pose grip(float spin, float edgeY, float aimZ) {
        // Example: grip(90, 0, 0) stores weapon as (90 - 163.29295, -17.188734, 0) = (-73.29295,
        // -17.188734, 0); passing the rest values themselves would store (0, 0, 0).
        return pose().r("weapon", spin - GRIP_REST, edgeY - GRIP_REST_Y, aimZ);
    }

    // --- the poses ---------------------------------------------------------------------

    /** Neutral stance; clip() layers every key over it. */
    static final Pose STAND = pose()
            .r("right_arm", -4, 0, 8).r("left_arm", 6, 0, -12).r("left_forearm", -6, 0, 0)
            .r("head", 4, 0, 0);

    /**
     * Lowers "whole" by 2.4 and bends both legs through both(), so the left thigh gets (-28, 0,
     * -4).
     */
    static final Pose CROUCH = pose().p("whole", 0, -2.4f, 0.6f)
            .r("body", 10, 0, 0).r("chest", 6, 0, 0).r("head", -14, 0, 0)
            .both("thigh", -28, 0, 4).both("shin", 38, 0, 0).both("foot", -10, 0, 0);
    /**
     * A lower version of CROUCH. TWO_DOWN, STAB and SCOOP merge it in, and since with() replaces
     * entries, whichever of two poses comes later decides the shared bones.
     */
    static final Pose DEEP = pose().p("whole", 0, -5, 1)
            .r("body", 14, 0, 0).r("chest", 10, 0, 0).r("head", -20, 0, 0)
            .both("thigh", -55, 6, 8).both("shin", 78, 0, 0).both("foot", -22, 0, 0);
    /** Knees pulled up high, right arm folded. */
    static final Pose TUCK = pose()
            .r("body", 10, 0, 0)
            .both("thigh", -80, 0, 8).both("shin", 100, 0, 0).both("foot", -10, 0, 0)
            .r("right_arm", -40, 0, 30).r("right_forearm", -40, 0, 0);

    /** Wide stance. */
    static final Pose LEGS_WIDE = pose().p("whole", 0, -1.2f, 0)
            .r("right_thigh", -20, 0, 14).r("right_shin", 24, 0, 0)
            .r("left_thigh", 6, 0, -14).r("left_shin", 18, 0, 0).r("left_foot", -10, 0, 0);

    /** Right arm swung back / out to the side. */
    static final Pose RIGHT_BACK = pose().r("right_arm", 35, 0, 20).r("right_forearm", -20, 0, 0);
    /**
     * RIGHT_BACK and RIGHT_OUT differ only in the right arm's angle. The forearm is the same in
     * both, so swapping one for the other moves only the upper arm.
     */
    static final Pose RIGHT_OUT  = pose().r("right_arm", -30, 0, 70).r("right_forearm", -20, 0, 0);

    /** Left-hand staff strokes. */
    static final Pose WIND_L = pose()
            .r("body", 0, -26, 0).r("chest", -2, -22, 0).r("head", 0, 30, 0)
            .r("left_arm", 10, -10, -75).r("left_forearm", -25, 0, 0)
            .with(grip(90, 0, 0))
            .with(RIGHT_OUT).with(LEGS_WIDE);
    /**
     * Because LEGS_WIDE is merged last, its entries win for every bone the two poses share.
     */
    static final Pose HIT_R = pose().p("whole", 0, -1.2f, -1.4f)
            .r("body", 6, 34, 0).r("chest", 4, 26, 0).r("head", 0, -40, 0)
            .r("left_arm", -80, 40, 10).r("left_forearm", -8, 0, 0)
            .with(grip(90, 0, 0))
            .with(RIGHT_BACK).with(LEGS_WIDE);
    /** Follow-through after the strike. */
    static final Pose FOLLOW_R = HIT_R.with(pose()
            .r("body", 6, 44, 0).r("chest", 4, 32, 0).r("left_arm", -55, 65, 35));

    /**
     * Mirror of WIND_L: the torso and head turn the other way and RIGHT_BACK replaces RIGHT_OUT,
     * keeping the same grip(90, 0, 0).
     */
    static final Pose WIND_R = pose()
            .r("body", 0, 30, 0).r("chest", 0, 22, 0).r("head", 0, -28, 0)
            .r("left_arm", -70, 55, 40).r("left_forearm", -55, 0, 0)
            .with(grip(90, 0, 0))
            .with(RIGHT_BACK).with(LEGS_WIDE);
    /**
     * Closes the left-right pair begun by WIND_R. The clips play WIND_R, HIT_L, FOLLOW_L in that
     * order.
     */
    static final Pose HIT_L = pose().p("whole", 0, -1.2f, -1.4f)
            .r("body", 6, -32, 0).r("chest", 4, -24, 0).r("head", 0, 30, 0)
            .r("left_arm", -75, -35, -55).r("left_forearm", -8, 0, 0)
            .with(grip(90, 0, 0))
            .with(RIGHT_OUT).with(LEGS_WIDE);
    /**
     * Like FOLLOW_R, this replaces only body, chest and left_arm, so the grip, legs and right arm
     * stay as in HIT_L.
     */
    static final Pose FOLLOW_L = HIT_L.with(pose()
            .r("body", 6, -42, 0).r("chest", 4, -30, 0).r("left_arm", -35, -40, -85));

    /** Overhead work: staff raised / brought down. */
    static final Pose OVER_UP = pose()
            .p("whole", 0, 0.4f, 0.6f)
            .r("body", -6, -6, 0).r("chest", -14, 0, 0).r("head", 8, 0, 0)
            .r("left_arm", -172, 0, -12).r("left_forearm", -25, 0, 0)
            .with(grip(140, 0, 0))
            .with(RIGHT_BACK);
    /**
     * Staff lowered to grip(80) with the body pitched forward. OVER_UP's grip(140) raises the
     * staff, and clips place the two a few ticks apart.
     */
    static final Pose OVER_DOWN = pose().p("whole", 0, -2.2f, -1.6f)
            .r("body", 24, 0, 0).r("chest", 14, 0, 0).r("head", -26, 0, 0)
            .r("left_arm", -62, 0, -6).r("left_forearm", -8, 0, 0)
            .with(grip(80, 0, 0))
            .with(RIGHT_BACK).with(LEGS_WIDE);
    /**
     * The leg rotations are added after RIGHT_OUT and no LEGS_WIDE is merged, so this pose sets
     * its own bent right leg and straighter left leg.
     */
    static final Pose PULL_BACK = pose().p("whole", 0, -2.8f, 1).r("body", 18, -30, 0)
            .r("chest", 6, -18, 0).r("head", -16, 30, 0)
            .r("left_arm", 45, -20, -40).r("left_forearm", -10, 0, 0)
            .with(grip(150, 0, 0))
            .with(RIGHT_OUT).r("right_thigh", -50, 0, 10)
            .r("right_shin", 70, 0, 0).r("left_thigh", -10, 0, -16).r("left_shin", 40, 0, 0);
    /**
     * grip(92) is nearly the same staff angle as the strokes' grip(90), while left_arm at -150
     * lifts it overhead.
     */
    static final Pose UPSWING = pose().p("whole", 0, 0.6f, -1.6f)
            .r("body", -8, 10, 0).r("chest", -12, 6, 0).r("head", 6, -8, 0)
            .r("left_arm", -150, 10, -20).r("left_forearm", -6, 0, 0)
            .with(grip(92, 0, 0))
            .with(RIGHT_BACK).with(LEGS_WIDE);

    /** Both arms up. */
    static final Pose TWO_UP = pose().p("whole", 0, 1.2f, 0.4f).r("body", -8, 0, 0)
            .r("chest", -16, 0, 0).r("head", 10, 0, 0)
            .r("left_arm", -170, -10, -6).r("left_forearm", -20, 0, 0)
            .r("right_arm", -168, 10, 8).r("right_forearm", -22, 0, 0)
            .with(grip(130, 0, 0));
    /** Both arms brought down forward. */
    static final Pose TWO_DOWN = pose().p("whole", 0, -4.4f, -1).r("body", 30, 0, 0)
            .r("chest", 22, 0, 0).r("head", -34, 0, 0)
            .r("left_arm", -70, -10, 4).r("left_forearm", -6, 0, 0)
            .r("right_arm", -72, 14, -4).r("right_forearm", -6, 0, 0)
            .with(grip(75, 0, 0)).with(DEEP);

    /** Recoiling flinch. */
    static final Pose FLINCH = pose().p("whole", 0, 0.4f, 1.6f)
            .r("body", -14, 0, 0).r("chest", -12, 0, 0).r("head", -24, 0, 0)
            .r("left_arm", -20, 0, -40).r("right_arm", -30, 0, 40).r("right_forearm", -40, 0, 0)
            .r("jaw", 24, 0, 0);
    /** Jaw drop + raised head: the shared open-mouth shout. */
    static final Pose ROAR = pose().r("head", -30, 0, 0).r("jaw", 38, 0, 0).r("chest", -16, 0, 0);

    /**
     * The deepest "whole" drop so far (-6.4) with the shins folded to 150, and the staff turned to
     * grip(175), close to the rest value GRIP_REST.
     */
    static final Pose KNEEL = pose().p("whole", 0, -6.4f, 1.4f)
            .r("body", 6, 0, 0).r("chest", 26, 0, 0).r("head", -18, 0, 0)
            .both("thigh", -78, 0, 6).both("shin", 150, 0, 0).both("foot", -50, 0, 0)
            .r("right_arm", -40, 0, 8).r("right_forearm", -40, 0, 0)
            .r("left_arm", -30, 0, -10).r("left_forearm", -40, 0, 0)
            .with(grip(175, 0, 0));
    /**
     * The overlay replaces "whole", the torso and both arms. The legs and weapon come from KNEEL,
     * so the bow keeps the same knees and staff.
     */
    static final Pose KOWTOW = KNEEL.with(pose().p("whole", 0, -7, 0.8f)
            .r("body", 30, 0, 0).r("chest", 46, 0, 0).r("head", -5, 0, 0)
            .r("right_arm", -95, 0, 10).r("right_forearm", -10, 0, 0)
            .r("left_arm", -90, 0, -10).r("left_forearm", -10, 0, 0));

    /** Single-leg guard. */
    static final Pose CRANE = pose().p("whole", 0, 2.6f, 0).r("body", -6, 0, 0)
            .r("chest", -10, -10, 0).r("head", 10, 10, 0)
            .r("right_thigh", -6, 0, 6).r("right_shin", 6, 0, 0).r("right_foot", -2, 0, 0)
            .r("left_thigh", -100, 0, -10).r("left_shin", 110, 0, 0).r("left_foot", -20, 0, 0)
            .r("left_arm", -160, 0, -25).r("left_forearm", -40, 0, 0)
            .with(grip(120, 0, 0))
            .r("right_arm", -100, -20, 10).r("right_forearm", -20, 0, 0).r("right_hand", -30, 0, 0);

    /** Dash: forward lean, the staff arm trailing. */
    static final Pose DASH = pose().p("whole", 0, -2, -1)
            .r("body", 30, 0, 0).r("chest", 14, 0, 0).r("head", -40, 0, 0)
            .r("left_arm", 50, 0, -20).r("left_forearm", -10, 0, 0)
            .with(grip(160, 0, 0))
            .r("right_arm", -60, 0, 10).r("right_forearm", -30, 0, 0)
            .r("right_thigh", -70, 0, 6).r("right_shin", 50, 0, 0)
            .r("left_thigh", 30, 0, -6).r("left_shin", 60, 0, 0);

    /** Low forward lunge with both arms out. */
    static final Pose STAB = pose().p("whole", 0, -3.6f, -1)
            .r("body", 28, 0, 0).r("chest", 20, 0, 0).r("head", -36, 0, 0)
            .r("left_arm", -55, -10, -4).r("left_forearm", -20, 0, 0)
            .r("right_arm", -55, 10, 4).r("right_forearm", -20, 0, 0)
            .with(DEEP);

    /** Claw: arm raised, hand curled. */
    static final Pose CLAW_R = pose().p("whole", 0, -2, -1.2f)
            .r("body", 18, 14, 0).r("chest", 10, 10, 0).r("head", -20, -10, 0)
            .r("right_arm", -125, -10, 20).r("right_forearm", -10, 0, 0).r("right_hand", -20, 0, 0)
            .r("left_arm", -40, 0, -30).r("left_forearm", -40, 0, 0)
            .with(LEGS_WIDE);
    /**
     * Overrides only right_arm and body, so the curled hand and the legs carry over from CLAW_R.
     */
    static final Pose CLAW_R_DOWN = CLAW_R.with(pose().r("right_arm", -45, 20, 0).r("body", 26, 20, 0));
    static final Pose CLAW_L = pose().p("whole", 0, -2, -1.2f)
            .r("body", 18, -14, 0).r("chest", 10, -10, 0).r("head", -20, 10, 0)
            .r("left_arm", -125, 10, -20).r("left_forearm", -10, 0, 0).r("left_hand", -20, 0, 0)
            .r("right_arm", -40, 0, 30).r("right_forearm", -40, 0, 0)
            .with(LEGS_WIDE);
    /**
     * Mirror of CLAW_R_DOWN: the arm's and body's Y and Z signs are flipped for the left side.
     */
    static final Pose CLAW_L_DOWN = CLAW_L.with(pose().r("left_arm", -45, -20, 0).r("body", 26, -20, 0));

    /** Raised high, knees out, arms out to the sides. */
    static final Pose PERCH = pose().p("whole", 0, 18.5f, -8)
            .r("body", 10, 0, 0).r("chest", 4, 0, 0).r("head", -10, 0, 0)
            .r("left_thigh", -40, 0, -4).r("left_shin", 62, 0, 0).r("left_foot", -22, 0, 0)
            .r("right_thigh", -95, 0, 20).r("right_shin", 70, 0, 0).r("right_foot", -10, 0, 0)
            .r("right_arm", -40, 0, 75).r("right_forearm", -20, 0, 0)
            .r("left_arm", -40, 0, -75).r("left_forearm", -20, 0, 0);
    /** Spin kick: both arms outstretched. */
    static final Pose FOOT_SPIN = pose().p("whole", 0, 10, -4).r("body", -10, 0, 0)
            .r("chest", -6, 0, 0).r("head", 0, 0, 0)
            .r("left_thigh", -70, 0, -8).r("left_shin", 100, 0, 0)
            .r("right_thigh", -20, 0, 80).r("right_shin", 10, 0, 0).r("right_foot", 0, 0, 0)
            .r("right_arm", -20, 0, 80).r("left_arm", -30, 0, -80).r("left_forearm", -20, 0, 0);
    /**
     * The right thigh rises to -150 for a raised leg. FOOT_DOWN follows it in clip 3 to bring the
     * foot down.
     */
    static final Pose FOOT_UP = pose().p("whole", 0, 2, 1)
            .r("body", -20, 0, 0).r("chest", -12, 0, 0).r("head", 10, 0, 0)
            .r("right_thigh", -150, 0, 6).r("right_shin", 10, 0, 0).r("right_foot", 30, 0, 0)
            .r("left_thigh", -20, 0, -6).r("left_shin", 30, 0, 0)
            .r("right_arm", 20, 0, 60).r("left_arm", 10, 0, -60);
    /**
     * Right foot at 60 with the thigh still raised. Clip 3 holds this from tick 65 to 69 before
     * crouching.
     */
    static final Pose FOOT_DOWN = pose().p("whole", 0, -1.6f, -1)
            .r("body", 22, 0, 0).r("chest", 10, 0, 0).r("head", -24, 0, 0)
            .r("right_thigh", -70, 0, 6).r("right_shin", 10, 0, 0).r("right_foot", 60, 0, 0)
            .r("left_thigh", -40, 0, -6).r("left_shin", 70, 0, 0).r("left_foot", -20, 0, 0)
            .r("right_arm", 30, 0, 40).r("left_arm", 20, 0, -40);
    /** Low scoop, right hand sweeping under. */
    static final Pose SCOOP = pose().with(DEEP).r("right_arm", -60, 0, 4).r("right_forearm", -10, 0, 0).r("right_hand", -20, 0, 0)
            .r("left_arm", 10, 0, -30);
    /**
     * Starts from a copy of CROUCH and then rotates body, chest and head, so those three replace
     * CROUCH's values while its legs and "whole" drop remain.
     */
    static final Pose COCK = pose().with(CROUCH)
            .r("body", 10, -20, 0).r("chest", 0, -14, 0).r("head", -10, 20, 0)
            .r("right_arm", -150, 30, 30).r("right_forearm", -60, 0, 0)
            .r("left_arm", -20, 0, -40);
    /**
     * Ends with LEGS_WIDE, so LEGS_WIDE's "whole" (0, -1.2, 0) replaces the (0, -1, -1.2) set at
     * the start.
     */
    static final Pose THROW = pose().p("whole", 0, -1, -1.2f)
            .r("body", 20, 24, 0).r("chest", 10, 18, 0).r("head", -20, -18, 0)
            .r("right_arm", -100, -20, -10).r("right_forearm", -6, 0, 0)
            .r("left_arm", 20, 0, -30)
            .with(LEGS_WIDE);
    /**
     * The standing left leg bends (shin 100) while the right thigh swings to -96. Clip 8 then
     * overrides only the thigh, to -100.
     */
    static final Pose KICK = pose().p("whole", 0, 2, 0)
            .r("body", -26, 0, 0).r("chest", -14, 0, 0).r("head", 20, 0, 0)
            .r("right_thigh", -96, 0, 0).r("right_shin", 4, 0, 0).r("right_foot", 20, 0, 0)
            .r("left_thigh", -40, 0, 0).r("left_shin", 100, 0, 0)
            .r("right_arm", 20, 0, 50).r("left_arm", 20, 0, -50);

    /**
     * Sets a small jaw opening. RETCH_UP raises the head over it, and clip 9 alternates the two
     * every four ticks.
     */
    static final Pose RETCH = pose()
            .p("whole", 0, -1.6f, 0.8f)

            .r("body", 20, 0, 0).r("chest", 22, 0, 0).r("head", 6, 0, 0)
            .r("right_arm", -70, -30, -10).r("right_forearm", -70, 0, 0)
            .r("jaw", 14, 0, 0);
    /**
     * Replaces chest, head and jaw only: the head goes from 6 to -30 and the jaw from 14 to 4,
     * while the body bend and arm stay.
     */
    static final Pose RETCH_UP = RETCH.with(pose().r("chest", 4, 0, 0).r("head", -30, 0, 0).r("jaw", 4, 0, 0));

    /**
     * The jaw at 42 opens wider than in ROAR (38).
     */
    static final Pose SPEW = pose().p("whole", 0, -1.2f, -1)
            .r("body", 24, 0, 0).r("chest", 18, 0, 0).r("head", -38, 0, 0).r("jaw", 42, 0, 0)
            .r("right_arm", -10, 0, 40).r("right_forearm", -30, 0, 0)
            .r("left_arm", 10, 0, -30)
            .with(LEGS_WIDE);
    /** Right hand wiped across the face. */
    static final Pose WIPE = pose().r("right_arm", -110, -40, -10).r("right_forearm", -100, 0, 0)
            .r("head", -10, -10, 0);

    /**
     * Both thighs splay through both(): right (-84, 18, 18), left (-84, -18, -18). MOCK and clip
     * 10 build on this squat.
     */
    static final Pose SQUAT_DOWN = pose().p("whole", 0, -6, 1.4f)
            .r("body", 0, 0, 0).r("chest", 8, 0, 0).r("head", -8, 0, 0)

            .both("thigh", -84, 18, 18).both("shin", 120, 0, 0).both("foot", -36, 0, 0)
            .r("right_arm", -40, 0, 20).r("right_forearm", -40, 0, 0)
            .r("left_arm", -30, 0, -20).r("left_forearm", -40, 0, 0);
    /**
     * Replaces SQUAT_DOWN's "whole" with a shallower (0, -3.6, 1), so the taunt sits higher than
     * the plain squat.
     */
    static final Pose MOCK = pose().with(SQUAT_DOWN)
            .p("whole", 0, -3.6f, 1)
            .r("right_arm", -160, 0, -30).r("right_forearm", -110, 0, 0)
            .r("head", -6, 0, 18).r("jaw", 26, 0, 0);

    /** Left arm raised straight up with the staff. */
    static final Pose SABRE_UP = pose().p("whole", 0, 1.6f, 0)
            .r("body", -10, 0, 0).r("chest", -20, 0, 0).r("head", 18, 0, 0)
            .r("left_arm", -176, 0, -4).r("left_forearm", -4, 0, 0)
            .with(grip(92, 0, 0))
            .r("right_arm", -20, 0, 40).r("right_forearm", -30, 0, 0)
            .with(LEGS_WIDE);

    /** Wing spreads. */
    static final Pose WINGS_OPEN = pose().r("wing_l", 40, 62, -38).r("wing_l_tip", 7, 20, -12)
            .r("wing_r", 40, -62, 38).r("wing_r_tip", 7, -20, 12);
    /**
     * Same wing root pitch and yaw as WINGS_OPEN, with larger Z roll on roots and tips; each side
     * stays the sign-mirror of the other.
     */
    static final Pose WINGS_HIGH = pose().r("wing_l", 40, 62, -64).r("wing_l_tip", 7, 26, -26)
            .r("wing_r", 40, -62, 64).r("wing_r_tip", 7, -26, 26);
    /**
     * Smaller yaw and roll than WINGS_OPEN, for wings folded back behind the body.
     */
    static final Pose WINGS_BACK = pose().r("wing_l", 45, 30, -22).r("wing_l_tip", 7, 8, -6)
            .r("wing_r", 45, -30, 22).r("wing_r_tip", 7, -8, 6);

    /** Hovering with wings open. */
    static final Pose HOVER = pose().with(WINGS_OPEN)
            .p("whole", 0, -0, 0).r("body", -4, 0, 0).r("chest", -10, 0, 0)
            .r("head", 6, 0, 0).both("thigh", -30, 0, 6).both("shin", 50, 0, 0).both("foot", 20, 0, 0)
            .r("left_arm", -20, 0, -30).r("left_forearm", -20, 0, 0)
            .with(grip(120, 0, 0))
            .r("right_arm", -10, 0, 30);
    /** Swoop: torso tipped, wings swept back. */
    static final Pose SWOOP = pose().with(WINGS_BACK)
            .p("whole", 0, -0, 0)
            .r("body", 34, 0, 0).r("chest", 16, 0, 0).r("head", -44, 0, 0)
            .both("thigh", 20, 0, 6).both("shin", 30, 0, 0)
            .r("left_arm", -100, 10, -6).r("left_forearm", -4, 0, 0)
            .with(grip(88, 0, 0))
            .r("right_arm", 40, 0, 20);
    /** Wings high, arms out, shouting. */
    static final Pose FLARE = pose().with(WINGS_HIGH)
            .p("whole", 0, 0.8f, 0.6f)
            .r("body", -14, 0, 0).r("chest", -22, 0, 0).with(ROAR)
            .r("left_arm", -40, 0, -80).r("left_forearm", -10, 0, 0)
            .r("right_arm", -40, 0, 80).r("right_forearm", -10, 0, 0)
            .with(LEGS_WIDE);
    /** Two-handed slam with wings open. */
    static final Pose SLAM = pose().with(TWO_DOWN).with(WINGS_OPEN);

    // --- bake ----------------------------------------------------------------------

    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Layers every key over STAND. A frame pose() therefore shows the stance, not the rest
        // pose.
        return build(lengthTicks, loop, true, frames);
    }

    /**
     * Keys are used as given, without STAND. Any bone one frame mentions is driven to ZERO in the
     * frames that omit it.
     */
    static AnimationDefinition additive(float lengthTicks, boolean loop, Object... frames) {
        return build(lengthTicks, loop, false, frames);
    }

    /** (tick, pose)* → AnimationDefinition with linear keys, looping if {@code loop}.
        {@code overStance} layers the keys on {@link #STAND} so bones a frame doesn't mention keep the
        stance instead of going to rest. */
    private static AnimationDefinition build(float lengthTicks, boolean loop, boolean overStance, Object... frames) {
        // Ticks become seconds at 20 per second: 80 ticks gives 4.0.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        // Called only when loop is set. Otherwise the builder is used as created.
        if (loop) {
            b.m_232274_();
        }
        // times and poses run in parallel: entry i of each comes from the same (tick, pose) pair.
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // frames must alternate Number and Pose. An odd count fails at frames[i + 1], and any
        // other type fails at its cast.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            Pose key = (Pose) frames[i + 1];
            // Example: IDLE's frame at tick 20 sets head (2, -8, 0), which replaces STAND's head
            // (4, 0, 0), while STAND's arm values stay.
            poses.add(overStance ? STAND.with(key) : key);
        }
        // A bone animated in any frame gets a keyframe in every frame (ZERO where not mentioned).
        Set<String> rotBones = new LinkedHashSet<>();
        // Each set is the union over all frames, in first-seen order, so a bone used once still
        // gets a full channel.
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        // Each rotation channel has one key per frame, at that frame's time, so every channel
        // spans the whole timeline.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // ZERO is only read here and never written, so every missing bone shares the one
                // array.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation channels and position channels are built the same way but given different
            // AnimationChannel targets.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Same pass for positions. In WALK, "whole" is ZERO at ticks 0, 10 and 20 and 0.6 at 5 and
        // 15, so the body bobs twice per cycle.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // Each bone gets at most one rotation channel and one position channel, since the sets
            // hold no duplicates.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // The finished definition is returned. Nothing else is kept: the Pose objects are not
        // referenced after baking.
        return b.m_232282_();
    }

    /**
     * Must stay declared above IDLE_CLIP, WALK and the static block. Those run build() as the
     * class initializes, and this field would still be null if it came later.
     */
    private static final float[] ZERO = {0, 0, 0};

    // --- the library -----------------------------------------------------------------

    /** Idle, 80 ticks, looping. */
    static final AnimationDefinition IDLE_CLIP = clip(80, true,
            0, pose(),
            20, pose().p("whole", 0, -0.3f, 0).r("chest", 3, 0, 0).r("head", 2, -8, 0).r("right_arm", -8, 0, 10),
            40, pose().r("head", 4, 6, 0).r("jaw", 6, 0, 0),
            60, pose().p("whole", 0, -0.3f, 0).r("chest", 3, 0, 0).r("head", 2, 10, 0).r("left_arm", 2, 0, -14),
            80, pose());

    /** Locomotion overlay (20 ticks, additive, looping). */
    public static final AnimationDefinition WALK = additive(20, true,
            0, pose().r("right_thigh", -24, 0, 0).r("right_shin", 4, 0, 0).r("left_thigh", 18, 0, 0).r("left_shin", 26, 0, 0)
                    .r("right_arm", 18, 0, 0).r("body", 0, 6, 0).r("head", 0, -5, 0),
            5, pose().p("whole", 0, 0.6f, 0).r("left_thigh", -4, 0, 0).r("left_shin", 40, 0, 0),
            10, pose().r("left_thigh", -24, 0, 0).r("left_shin", 4, 0, 0).r("right_thigh", 18, 0, 0).r("right_shin", 26, 0, 0)
                    .r("right_arm", -18, 0, 0).r("body", 0, -6, 0).r("head", 0, 5, 0),
            15, pose().p("whole", 0, 0.6f, 0).r("right_thigh", -4, 0, 0).r("right_shin", 40, 0, 0),
            20, pose().r("right_thigh", -24, 0, 0).r("right_shin", 4, 0, 0).r("left_thigh", 18, 0, 0).r("left_shin", 26, 0, 0)
                    .r("right_arm", 18, 0, 0).r("body", 0, 6, 0).r("head", 0, -5, 0));

    /** Clips indexed by action id. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[29];

    static {
        // Slot 0 is the same object as IDLE_CLIP. Its first and last frames are both pose(), so
        // the looping seam shows STAND at both ends.
        CLIPS[0] = IDLE_CLIP;

        // Two TUCK frames (ticks 4 and 12) fall inside the flip flipX gives action 1 over ticks 4
        // to 13. The clip then settles into CRANE.
        CLIPS[1] = clip(34, false,
                0, DEEP,
                4, TUCK.with(pose().p("whole", 0, 4, 0)),
                12, TUCK.with(pose().p("whole", 0, 3, 0)),
                15, CRANE.with(pose().p("whole", 0, 1.6f, 0)),
                20, CRANE,
                27, CRANE.with(pose().r("head", 6, -10, 0).r("jaw", 22, 0, 0)),
                34, CRANE);

        // Starts from CRANE, the pose clip 1 ends on. Here the staff ends raised with UPSWING
        // before the return to STAND at 26.
        CLIPS[2] = clip(26, false,
                0, CRANE,
                4, DASH.with(pose().p("whole", 0, -3, 0)),
                7, DASH,
                10, PULL_BACK.with(pose().p("whole", 0, -2.8f, -1)),
                13, UPSWING,
                17, UPSWING.with(pose().r("left_arm", -165, 10, -30)),
                26, STAND);

        // Its ticks line up with the other methods: the staff is planted (sabreAt 1) from 22 to
        // 44, and it is held in the foot (2) from 44 to 66. bodySpin's two turns (44–50, 51–57)
        // fall between PERCH at 44 and the FOOT_SPIN keys at 46 and 53.
        CLIPS[3] = clip(80, false,
                0, STAND,
                6, WIND_L,
                10, HIT_R,
                12, CROUCH.with(pose().r("left_arm", -40, 0, -30)),
                14, TUCK.with(OVER_UP),
                20, TUCK.with(OVER_UP).with(pose().r("left_arm", -150, 0, -10)),
                23, STAB,
                26, STAB,
                28, CLAW_R,
                30, CLAW_R_DOWN,
                34, CLAW_L,
                36, CLAW_L_DOWN,
                39, STAB.with(pose().p("whole", 0, -2, -2)),
                42, TUCK.with(pose().p("whole", 0, 16, -6)),
                44, PERCH,
                46, FOOT_SPIN,
                53, FOOT_SPIN
                        .with(pose().p("whole", 0, 7, -3)),
                58, CROUCH,
                61, FOOT_UP,
                65, FOOT_DOWN,
                69, FOOT_DOWN,
                74, CROUCH,
                80, STAND);

        // Two strokes (WIND_L→HIT_R→FOLLOW_R, then WIND_R→HIT_L→FOLLOW_L), an overhead blow, and a
        // ten-tick crouch before STAND.
        CLIPS[4] = clip(56, false,
                0, STAND,
                7, WIND_L,
                11, HIT_R,
                13, FOLLOW_R,
                15, WIND_R,
                18, HIT_L,
                20, FOLLOW_L,
                25, OVER_UP,
                28, OVER_UP.with(pose().p("whole", 0, 1, 1)),
                31, OVER_DOWN,
                36, OVER_DOWN,
                46, CROUCH,
                56, STAND);

        // The same two strokes as clip 4, but they end in a low PULL_BACK and a lowered strike
        // instead of the overhead raise.
        CLIPS[5] = clip(60, false,
                0, STAND,
                8, WIND_L,
                13, HIT_R,
                15, FOLLOW_R,
                18, WIND_R,
                23, HIT_L,
                25, FOLLOW_L,
                29, PULL_BACK,
                35, PULL_BACK.with(pose().p("whole", 0, -3.4f, 1.4f)),
                39, OVER_DOWN.with(pose().r("left_arm", -70, 20, 0)),
                43, OVER_DOWN,
                52, CROUCH,
                60, STAND);

        // bodySpin gives action 6 two full turns over ticks 14 to 26. The identical TUCK frames at
        // 16 and 24 hold the staff out through that spin.
        CLIPS[6] = clip(56, false,
                0, STAND,
                6, PULL_BACK,
                13, PULL_BACK.with(pose().p("whole", 0, -3.6f, 1.6f)),
                16, TUCK.with(pose().r("left_arm", -20, 0, -88).r("left_forearm", -6, 0, 0)).with(grip(90, 0, 0))
                        .with(RIGHT_OUT),
                24, TUCK.with(pose().r("left_arm", -20, 0, -88).r("left_forearm", -6, 0, 0)).with(grip(90, 0, 0))
                        .with(RIGHT_OUT),
                27, TWO_DOWN,
                34, TWO_DOWN,
                44, CROUCH,
                56, STAND);

        // The longest combo: the strokes and overhead of clip 4, a two-handed TWO_UP/TWO_DOWN
        // slam, then a dash into one more HIT_R.
        CLIPS[7] = clip(92, false,
                0, STAND,
                5, WIND_L,
                9, HIT_R,
                11, FOLLOW_R,
                14, WIND_R,
                19, HIT_L,
                21, FOLLOW_L,
                25, OVER_UP,
                29, OVER_DOWN,
                33, OVER_DOWN,
                40, TWO_UP,
                44, TWO_UP.with(pose().p("whole", 0, 2, 0.6f)),
                47, TWO_DOWN,
                54, TWO_DOWN,
                58, PULL_BACK,
                63, DASH,
                67, HIT_R,
                70, FOLLOW_R,
                82, CROUCH,
                92, STAND);

        // No grip() frame, so the weapon stays at STAND's value, since STAND does not set it. The
        // clip uses SCOOP, COCK and THROW for the throw, then KICK.
        CLIPS[8] = clip(46, false,
                0, STAND,
                5, SCOOP,
                11, COCK,
                14, THROW,
                18, CROUCH,
                21, CROUCH.with(pose().p("whole", 0, -3, 0)),
                24, KICK,
                28, KICK.with(pose().r("right_thigh", -100, 0, 0)),
                32, CROUCH,
                46, STAND);

        // RETCH and RETCH_UP alternate at ticks 5, 9, 13 and 17 before the long SPEW hold from 20
        // to 33.
        CLIPS[9] = clip(52, false,
                0, STAND,
                5, RETCH,
                9, RETCH_UP,
                13, RETCH,
                17, RETCH_UP,
                20, SPEW,
                33, SPEW.with(pose().r("head", -32, 6, 0)),
                40, WIPE,
                46, WIPE.with(pose().r("right_arm", -100, -50, -10)),
                52, STAND);

        // Holds SQUAT_DOWN from tick 7 to 52 while only head and jaw change, then stands.
        CLIPS[10] = clip(60, false,
                0, STAND,
                7, SQUAT_DOWN,
                22, SQUAT_DOWN.with(pose().r("head", -4, 20, 0)),
                40, SQUAT_DOWN.with(pose().r("head", -10, -14, 0).r("jaw", 18, 0, 0)),
                52, SQUAT_DOWN,
                60, STAND);

        // A short 14-tick jump: crouch, tuck and back down to DEEP, starting and ending on CROUCH.
        CLIPS[11] = clip(14, false,
                0, CROUCH,
                3, TUCK.with(pose().r("left_arm", -30, 0, -40).r("body", -10, 0, 0)),
                9, TUCK.with(pose().r("left_arm", -30, 0, -40)),
                11, DEEP,
                14, CROUCH);

        // The MOCK frames at 9 and 17 lower "whole" to -5.4 and differ in head roll, which gives a
        // bobbing taunt.
        CLIPS[12] = clip(36, false,
                0, CROUCH,
                5, MOCK,
                9, MOCK.with(pose().p("whole", 0, -5.4f, 1.2f).r("jaw", 4, 0, 0)),
                13, MOCK,
                17, MOCK.with(pose().p("whole", 0, -5.4f, 1.2f).r("head", -6, 0, -18)),
                21, MOCK.with(pose().r("jaw", 34, 0, 0)),
                26, SQUAT_DOWN.with(pose().r("right_arm", -60, 0, 30)),
                36, STAND);

        // ROAR merges after SABRE_UP, so its head and chest values replace the upward look, and at
        // tick 14 the arm rises to -178.
        CLIPS[13] = clip(36, false,
                0, STAND,
                8, SABRE_UP,
                14, SABRE_UP.with(ROAR).with(pose().r("left_arm", -178, 0, -2)),
                22, SABRE_UP.with(ROAR),
                30, CROUCH,
                36, STAND);

        // Two bows (KOWTOW at 12 and 30) between KNEEL frames. It ends kneeling with the head
        // raised, not in STAND.
        CLIPS[14] = clip(54, false,
                0, STAND,
                6, KNEEL,
                12, KOWTOW,
                17, KNEEL,
                24, KNEEL,
                30, KOWTOW,
                35, KNEEL,
                54, KNEEL.with(pose().r("head", -26, 0, 0)));

        // Opens on KNEEL, the pose clip 14 holds at its end, and rises through PULL_BACK and
        // UPSWING to CROUCH.
        CLIPS[15] = clip(26, false,
                0, KNEEL,
                4, PULL_BACK,
                9, UPSWING,
                13, UPSWING.with(pose().r("left_arm", -165, 10, -30)),
                20, CROUCH,
                26, CROUCH);

        // DEEP keys at 5 and 30 are identical, so the pose is held still for 25 ticks.
        CLIPS[16] = clip(30, false,
                0, CROUCH,
                5, DEEP,
                30, DEEP);

        // airborne() is true for action 17 at every age, so wingBeat runs over all these HOVER
        // frames.
        CLIPS[17] = clip(30, false,
                0, FLARE,
                8, HOVER.with(ROAR),
                16, HOVER,
                30, HOVER);

        // airborne() is true only below tick 10, which covers HOVER and SWOOP. The SLAM from 11 on
        // is on the ground.
        CLIPS[18] = clip(24, false,
                0, HOVER,
                3, SWOOP,
                9, SWOOP,
                11, SLAM,
                16, SLAM,
                24, STAND);

        // Ground-only flare: airborne() is false for action 19, so no wing beat is added.
        CLIPS[19] = clip(32, false,
                0, STAND,
                5, CROUCH.with(WINGS_BACK),
                9, FLARE,
                22, FLARE,
                32, STAND);

        // The shortest clip, 10 ticks: DEEP held from 2 to 6 between CROUCH frames.
        CLIPS[20] = clip(10, false,
                0, CROUCH,
                2, DEEP,
                6, DEEP,
                10, CROUCH);

        // The staff is planted (sabreAt 1) from 7 to 17 during STAB, TUCK and PERCH. flipX turns
        // action 21 backwards (negative) over ticks 16 to 22, from PERCH down to CROUCH.
        CLIPS[21] = clip(70, false,
                0, STAND,
                4, OVER_UP,
                7, STAB,
                10, TUCK.with(pose().p("whole", 0, 16, -6)),
                12, PERCH,
                16, PERCH.with(pose().p("whole", 0, 19, -7)),
                18, TUCK.with(pose().p("whole", 0, 8, -2)).with(OVER_UP),
                22, CROUCH,
                24, OVER_UP,
                27, UPSWING,
                31, OVER_UP,
                37, OVER_DOWN,
                43, WIND_L,
                47, HIT_R,
                50, FOLLOW_R,
                62, CROUCH,
                70, STAND);

        // Takeoff: airborne() is true throughout action 22, and wingBeat uses the faster 0.9 rate
        // for it.
        CLIPS[22] = clip(16, false,
                0, CROUCH.with(WINGS_HIGH),
                3, TUCK.with(WINGS_OPEN),
                10, HOVER,
                16, HOVER);

        // Each "whole" (0, 0, 0) overlay after OVER_DOWN cancels OVER_DOWN's (0, -2.2, -1.6) dip,
        // so the body keeps its height while hovering.
        CLIPS[23] = clip(54, false,
                0, HOVER,
                8, HOVER.with(OVER_UP),
                12, HOVER.with(OVER_DOWN).with(pose().p("whole", 0, 0, 0)),
                16, HOVER,
                24, HOVER.with(OVER_UP),
                28, HOVER.with(OVER_DOWN).with(pose().p("whole", 0, 0, 0)),
                32, HOVER,
                40, HOVER.with(OVER_UP),
                44, HOVER.with(OVER_DOWN).with(pose().p("whole", 0, 0, 0)),
                54, HOVER);

        // airborne() is true below tick 10, covering the SWOOP frames. The strike keys from 11 on
        // are on the ground.
        CLIPS[24] = clip(18, false,
                0, HOVER,
                3, SWOOP,
                9, SWOOP,
                11, CROUCH.with(WINGS_BACK).with(WIND_L),
                15, HIT_R.with(WINGS_OPEN),
                18, FOLLOW_R);

        // airborne() is true below tick 10, so the beat stops at the SLAM key at tick 10.
        CLIPS[25] = clip(14, false,
                0, HOVER,
                3, HOVER.with(TWO_UP),
                6, TUCK.with(TWO_UP).with(WINGS_HIGH),
                10, SLAM,
                14, SLAM);

        // Landing: the wings close between 0 and 10, and action 26 is never airborne.
        CLIPS[26] = clip(22, false,
                0, CROUCH.with(WINGS_OPEN),
                10, CROUCH,
                22, STAND);

        // airborne() is true only between ticks 2 and 14, spanning TUCK at 3 and FLARE at 10, and
        // the beat uses the faster 0.9 rate.
        CLIPS[27] = clip(42, false,
                0, CROUCH,
                3, TUCK.with(WINGS_HIGH),
                10, FLARE,
                16, CROUCH.with(WINGS_OPEN),
                30, CROUCH,
                42, STAND);

        // A 20-tick flinch from STAND and back, with two FLINCH keys that differ only in "whole".
        CLIPS[28] = clip(20, false,
                0, STAND,
                3, FLINCH,
                10, FLINCH.with(pose().p("whole", 0, 0.8f, 1)),
                20, STAND);
    }

    /**
     * Ids 0 to 28 map to the table, and any other id, negative ones included, returns null.
     */
    public static AnimationDefinition clip(int action) {
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }

    // --- presentation ---------------------------------------------------------------

    /** Eased 0→turns (in radians) over [from, to] ticks: half smoothstep, half linear. */
    private static float turns(float age, float from, float to, float turns) {
        // Example: for action 6 at age 20, t = (20 - 14) / (26 - 14) = 0.5.
        float t = Mth.m_14036_((age - from) / (to - from), 0f, 1f);
        // Half smoothstep plus half linear. At t = 0.5 this gives 0.25 + 0.25 = 0.5, and at t = 1
        // it gives 0.5 + 0.5 = 1, so both ends meet the linear ramp.
        float e = t * t * (3 - 2 * t) * 0.5f + t * 0.5f;
        // 6.2831855 is 2π radians per turn. For action 6 at age 20, 0.5 × 2 turns × 2π = 2π, one
        // full turn.
        return e * turns * 6.2831855f;
    }

    /** Whole-body spin in radians for actions 3 and 6. */
    public static float bodySpin(int action, float age) {
        // Only actions 3 and 6 spin. Any other action returns 0 at every age.
        return switch (action) {
            // Two one-turn windows, 44–50 and 51–57, so the body turns twice with a one-tick gap
            // between. At age 47 the first term gives π.
            case 3 -> turns(age, 44, 50, 1) + turns(age, 51, 57, 1);
            // One window of two turns: over 12 ticks the body turns 4π in all.
            case 6 -> turns(age, 14, 26, 2);
            default -> 0f;
        };
    }

    /** Flip about X in radians for actions 1 and 21. */
    public static float flipX(int action, float age) {
        // Actions without a case return 0, so the flip stays off outside clips 1 and 21.
        return switch (action) {
            case 1 -> turns(age, 4, 13, 1);
            case 21 -> -turns(age, 16, 22, 1);
            default -> 0f;
        };
    }

    /** Sabre state at the given action age (0, 1 or 2; see IN_HAND, PLANTED, IN_FOOT). */
    public static int sabreAt(int action, float age) {
        // Ranges are half-open: age 44 already returns 2 (IN_FOOT), and from 66 on the result
        // falls back to 0.
        if (action == 3) {
            if (age >= 22 && age < 44) return 1;
            if (age >= 44 && age < 66) return 2;
        }
        // Action 21 plants the staff only from 7 up to, but not including, 17. Every other action
        // and age returns 0 (IN_HAND).
        if (action == 21 && age >= 7 && age < 17) return 1;
        return 0;
    }

    /** Is the model airborne (so a wing beat is due) at the given action age? */
    public static boolean airborne(int action, float age) {
        // For 18, 24 and 25 only the first ten ticks count, and for 27 both bounds are exclusive,
        // so ages 2 and 14 are on the ground.
        return switch (action) {
            case 17, 22, 23 -> true;
            case 18, 24, 25 -> age < 10f;
            case 27 -> age > 2f && age < 14f;
            default -> false;
        };
    }

    /** Wing flap offset while airborne, faster for actions 22 and 27; 0 on the ground. */
    public static float wingBeat(int action, float age, float now) {
        if (!airborne(action, age)) return 0f;
        // Actions 22 and 27 beat at 0.9, others at 0.55. The phase comes from now, while age only
        // decides whether a beat is due.
        float fast = action != 22 && action != 27 ? 0.55f : 0.9f;
        return Mth.m_14031_(now * fast) * 0.45f;
    }

    /**
     * Private and empty: the class holds only static data and methods and is never instantiated.
     */
    private MacaqueChiefClips() {}
}
