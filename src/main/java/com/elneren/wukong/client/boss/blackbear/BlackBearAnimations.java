/*
 * Builds the black bear's keyframed animations once, when the class loads, from static bone poses.
 * Poses are mutable bone maps combined with with, mirror and shake, and clip turns each list of
 * (tick, pose) pairs into one rotation and one position channel per bone. Non-looping clips add
 * the STANCE_DELTA offset to every authored rotation, so STANCE_DELTA has to be initialised before
 * the static block fills CLIPS. Callers get clips by action id through clip(int), which returns
 * null outside 0..33, while WALK is read directly.
 */
package com.elneren.wukong.client.boss.blackbear;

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

/**
 * Black bear animations, authored as bone-pose keyframes and compiled to
 * {@link AnimationDefinition} channels.
 *
 * <p>A {@link Pose} is a set of bone rotations (degrees) and position offsets, with L/R
 * helpers ({@link Pose#both}, {@link Pose#mirror}). A clip is a sequence of (tick, pose)
 * pairs; every bone used by any pose gets a linear channel with one key per pair, and bones
 * a pose leaves out are keyed at zero.
 */
public final class BlackBearAnimations {

    /** Named bone pose — rotations (pitch, yaw, roll in degrees) plus position offsets. */
    static final class Pose {
        /**
         * Rotation per bone as a three-element pitch/yaw/roll array in degrees. Insertion order
         * decides the channel order clip builds later, and a second r or both on the same bone
         * replaces the earlier array.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Position offsets per bone, kept apart from rot so one bone such as whole can have both.
         * mirror negates the first element of these arrays instead of the last two.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Stores the rotation and returns this for chaining, so it changes the receiver. Use it
         * only on a fresh pose, not on a shared constant, or every clip built later from that
         * constant changes too.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /** L/R mirror helper: same x, mirrored yaw + roll — {@code both("arm", 60, 0, 30)}. */
        Pose both(String b, float x, float y, float z) {
            // The right side takes the values exactly as given.
            rot.put("right_" + b, new float[]{x, y, z});
            // The left side negates yaw and roll. FOURS's both("arm", -39, 0, 0) therefore gives
            // the same values on both sides, while REAR's both("arm", -125, 0, -38) gives
            // right_arm roll -38 and left_arm roll 38.
            rot.put("left_" + b, new float[]{x, -y, -z});
            return this;
        }
        /**
         * Chains like r but writes position offsets; a later p on the same bone replaces the
         * earlier one.
         */
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Deep copy: each array is cloned as well as the maps, so edits to the copy's arrays never
         * reach this pose.
         */
        Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** Overlay another pose's bones. */
        Pose with(Pose o) {
            // Starts from a copy so the receiver, often a shared constant such as FOURS, is left
            // untouched.
            Pose c = copy();
            // The overlay wins per bone and replaces the whole array instead of adding to it.
            // FOURS_RUN_A turns FOURS's body pitch 33 into 30 and keeps every other FOURS bone.
            o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            // Positions are replaced the same way; FOURS_RUN_A raises whole from FOURS's 1.0 to
            // 1.6.
            o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** Mirror L/R: swaps {@code left_*}↔{@code right_*}, negating yaw(y)/roll(z) and the
         *  x position offset (pitch, y and z offsets kept). */
        Pose mirror() {
            // Starts from an empty pose, so the result holds only the mirrored entries of this
            // one.
            Pose c = new Pose();
            // R_WIND's right_arm (-35, 20, 75) becomes left_arm (-35, -20, -75). Unsided bones
            // keep their names and only flip yaw and roll, so chest (0, 28, 0) becomes (0, -28,
            // 0).
            rot.forEach((k, v) -> c.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Only the sideways x offset flips; R_STRIKE's whole offset (0, -0.3, -1.2) stays the
            // same because its x is zero.
            pos.forEach((k, v) -> c.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return c;
        }
        /**
         * Maps a bone to its opposite side; names with neither prefix, such as whole, chest or
         * jaw, come back unchanged.
         */
        private static String swap(String bone) {
            // substring(6) drops the six-character right_ prefix, so right_forearm becomes
            // left_forearm.
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            // The left_ prefix is five characters long, hence substring(5).
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /** Factory so each builder owns a fresh pose. */
    static Pose pose() { return new Pose(); }

    // ---- POSES (resting + quadruped) ----
    static final Pose STAND = pose();

    /**
     * Quadruped base, lifted 1.0 on y. The run strides and the paw-slam poses below are built on
     * it with with, so changes here carry into all of them.
     */
    static final Pose FOURS = pose().p("whole", 0, 1.0f, 0)
            .r("body", 33, 0, 0).r("chest", 5, 0, 0).r("head", -48, 0, 0)
            .both("arm", -39, 0, 0).both("forearm", 44, 0, 0).both("paw", -14, 0, 0)
            .both("thigh", 10, 0, 0).both("shin", -18, 0, 0).both("foot", 6, 0, 0);
    /** Fours-run stride pair: {@link #FOURS_RUN_A} and its L/R mirror, alternated. */
    static final Pose FOURS_RUN_A = FOURS.with(pose()
            .p("whole", 0, 1.6f, 0)
            .r("right_arm", -62, 0, 0).r("left_arm", -18, 0, 0)
            .r("right_thigh", 28, 0, 0).r("left_thigh", -12, 0, 0)
            .r("left_shin", 10, 0, 0).r("body", 30, 0, 0));
    /**
     * mirror swaps A's values between sides, so A's right_arm -62 becomes B's left_arm -62. The
     * overlay then replaces the mirrored whole height 1.6 with 0.8 and body pitch 30 with 36.
     */
    static final Pose FOURS_RUN_B = FOURS_RUN_A.mirror().with(pose().p("whole", 0, 0.8f, 0).r("body", 36, 0, 0));

    /** Rise-up rear. */
    static final Pose REAR = pose().p("whole", 0, 0.7f, 0)
            .r("body", -24, 0, 0).r("chest", -10, 0, 0).r("head", 8, 0, 0)
            .both("arm", -125, 0, -38).both("forearm", -25, 0, 0).both("paw", -10, 0, 0)
            .both("thigh", 15, 0, 0).both("shin", -25, 0, 0).both("foot", 10, 0, 0);
    /**
     * Lower, wider rear, with arms spread at roll 55 instead of raised. The roar clips use it as
     * an in-between height.
     */
    static final Pose REAR_LOW = pose().p("whole", 0, 0.4f, 0)
            .r("body", -14, 0, 0).r("chest", -6, 0, 0).r("head", 4, 0, 0)
            .both("arm", -55, 0, 55).both("forearm", -40, 0, 0).both("paw", -15, 0, 0)
            .both("thigh", 8, 0, 0).both("shin", -14, 0, 0).both("foot", 6, 0, 0);
    /**
     * Holds only head and jaw, for use as an overlay. REAR.with(ROAR_HEAD) replaces REAR's head
     * pitch 8 with 22 and adds the jaw key.
     */
    static final Pose ROAR_HEAD = pose().r("head", 22, 0, 0).r("jaw", 42, 0, 0);

    // ---- SLAMS — both fists raised, then driven down ----
    static final Pose REAR_FISTS = REAR.with(pose().r("body", -26, 0, 0).r("chest", -16, 0, 0).r("head", 14, 0, 0)
            .both("arm", -152, 0, -10).both("forearm", -55, 0, 0).both("paw", -20, 0, 0));
    /**
     * Whole sinks 1.5 and both arms swing down to -75. Clips 4, 5, 20, 26 and 31 hold this pose
     * for several ticks after REAR_FISTS, and PAWS_IN_GROUND builds on it.
     */
    static final Pose SLAM_DOWN = pose().p("whole", 0, -1.5f, 0)
            .r("body", 38, 0, 0).r("chest", 14, 0, 0).r("head", -40, 0, 0)
            .both("arm", -75, 0, 6)
            .both("forearm", 25, 0, 0).both("paw", -10, 0, 0)
            .both("thigh", -18, 0, 0).both("shin", 35, 0, 0).both("foot", -17, 0, 0);
    // Deeper slam: body lower, head dipped, jaw open.
    static final Pose PAWS_IN_GROUND = SLAM_DOWN.with(pose().p("whole", 0, -1.2f, 0)
            .r("head", -46, 0, 0).r("jaw", 26, 0, 0)
            .both("arm", -80, 0, 10).both("forearm", 30, 0, 0).r("body", 34, 0, 0));

    // ---- CROUCHES and landing ----
    static final Pose CROUCH = pose().p("whole", 0, -3.0f, 0)
            .r("body", 12, 0, 0).r("chest", 6, 0, 0).r("head", -14, 0, 0)
            .both("arm", 25, 0, 8)
            .both("forearm", -15, 0, 0)
            .both("thigh", -35, 0, 0).both("shin", 60, 0, 0).both("foot", -25, 0, 0);
    /**
     * Forward-leaning half crouch. Clips use it as the step from a slam or landing back toward
     * STAND.
     */
    static final Pose CROUCH_FWD = pose().p("whole", 0, -1.5f, 0)
            .r("body", 30, 0, 0).r("chest", 8, 0, 0).r("head", -35, 0, 0)
            .both("arm", -30, 0, 25)
            .both("forearm", -10, 0, 0)
            .both("thigh", -20, 0, 0).both("shin", 35, 0, 0).both("foot", -15, 0, 0);
    /**
     * Same leg bend and whole drop of -3.0 as CROUCH, but the body leans further forward (25
     * instead of 12). Clips place it right after a leap lands.
     */
    static final Pose LANDED = pose().p("whole", 0, -3.0f, 0)
            .r("body", 25, 0, 0).r("chest", 12, 0, 0).r("head", -30, 0, 0)
            .both("arm", -40, 0, 18)
            .both("forearm", 10, 0, 0)
            .both("thigh", -35, 0, 0).both("shin", 60, 0, 0).both("foot", -25, 0, 0);

    // ---- STOMP — left leg lifted, then stamped down ----
    static final Pose STOMP_UP_L = pose().p("whole", 0, 0.5f, 0)
            .r("whole", 0, 0, -5)
            .r("body", -6, 0, 0).r("chest", -4, 0, 0)
            .r("left_thigh", -65, 0, -8).r("left_shin", 55, 0, 0).r("left_foot", 15, 0, 0)
            .r("right_thigh", 8, 0, 0).r("right_shin", -12, 0, 0)
            .both("arm", -20, 0, 30).both("forearm", -30, 0, 0);
    /**
     * The left leg comes down while whole drops 0.8 and rolls 3, against STOMP_UP_L's -5. Right
     * shin and foot are absent, so clips key them at zero here.
     */
    static final Pose STOMP_DOWN_L = pose().p("whole", 0, -0.8f, 0)
            .r("whole", 0, 0, 3)
            .r("body", 8, 0, 0).r("chest", 4, 0, 0)
            .r("left_thigh", -22, 0, 0).r("left_shin", 12, 0, 0).r("left_foot", 8, 0, 0)
            .both("arm", -25, 0, 20).both("forearm", -20, 0, 0);

    // ---- SWIPES — wind-up, strike, follow-through; the left side is the mirror ----
    static final Pose R_WIND = pose().p("whole", 0, 0, 0.8f)
            .r("chest", 0, 28, 0).r("body", 0, 8, 0).r("head", 0, -22, 0)
            .r("right_arm", -35, 20, 75).r("right_forearm", -45, 0, 0).r("right_paw", -20, 0, 0)
            .r("left_arm", -15, 0, -12).r("left_forearm", -10, 0, 0)
            .r("right_thigh", 10, 0, 0).r("left_thigh", -12, 0, 0).r("left_shin", 8, 0, 0);
    /**
     * Moves whole forward to z -1.2 and reverses the chest twist from 28 to -30, so interpolating
     * from R_WIND sweeps the torso across.
     */
    static final Pose R_STRIKE = pose().p("whole", 0, -0.3f, -1.2f)
            .r("chest", 8, -30, 0).r("body", 4, -10, 0).r("head", 0, 24, 0)
            .r("right_arm", -85, -10, 25).r("right_forearm", -15, 0, 0).r("right_paw", 10, 0, 0)
            .r("left_arm", -10, 0, -20).r("right_thigh", -14, 0, 0).r("right_shin", 10, 0, 0)
            .r("left_thigh", 10, 0, 0);
    /**
     * Keeps turning past the strike, to chest yaw -40, before a clip goes on to STAND or the next
     * wind-up.
     */
    static final Pose R_FOLLOW = pose().p("whole", 0, -0.3f, -1.0f)
            .r("chest", 10, -40, 0).r("body", 5, -12, 0).r("head", 0, 28, 0)
            .r("right_arm", -65, -35, -12).r("right_forearm", -25, 0, 0).r("right_paw", 5, 0, 0)
            .r("left_arm", -10, 0, -22)
            .r("right_thigh", -10, 0, 0).r("left_thigh", 8, 0, 0);
    /**
     * The left swipes are exact mirrors, so tuning any R_ swipe pose changes both sides.
     */
    static final Pose L_WIND = R_WIND.mirror();
    static final Pose L_STRIKE = R_STRIKE.mirror();
    static final Pose L_FOLLOW = R_FOLLOW.mirror();
    // Forward lean overlay for swipes thrown from a low stance.
    static final Pose LEAN = pose().r("body", 22, 0, 0).p("whole", 0, -1, -1)
            .both("thigh", -14, 0, 0).both("shin", 24, 0, 0).both("foot", -10, 0, 0);

    // ---- LOW SWIPE — crouched slash ----
    static final Pose R_LOW_WIND = pose().p("whole", 0, -1, 0.5f)
            .r("whole", 0, 0, 8)
            .r("body", 25, 0, 0).r("chest", 8, 30, 0).r("head", -25, -20, 0)
            .r("right_arm", 35, 25, 45).r("right_forearm", -20, 0, 0)
            .r("left_arm", -30, 0, -10)
            .both("thigh", -15, 0, 0).both("shin", 25, 0, 0).both("foot", -10, 0, 0);
    /**
     * Shares R_LOW_WIND's leg bend (thigh -15, shin 25, foot -10), so only the torso and arm move
     * between these two keys.
     */
    static final Pose R_LOW_STRIKE = pose().p("whole", 0, -1, -1)
            .r("whole", 0, 0, -4)
            .r("body", 28, -8, 0).r("chest", 10, -32, 0).r("head", -28, 24, 0)
            .r("right_arm", -70, -20, 15).r("right_forearm", -10, 0, 0).r("right_paw", 20, 0, 0)
            .r("left_arm", -20, 0, -15)
            .both("thigh", -15, 0, 0).both("shin", 25, 0, 0).both("foot", -10, 0, 0);
    /**
     * Has no whole rotation, so in a clip the whole roll falls from R_LOW_STRIKE's -4 back to zero
     * at this tick.
     */
    static final Pose R_LOW_FOLLOW = pose().p("whole", 0, -1, -1)
            .r("body", 28, -10, 0).r("chest", 12, -42, 0).r("head", -28, 26, 0)
            .r("right_arm", -80, -40, -15).r("right_forearm", -20, 0, 0)
            .r("left_arm", -20, 0, -15)
            .both("thigh", -15, 0, 0).both("shin", 25, 0, 0).both("foot", -10, 0, 0);

    // ---- OVERHEAD HAMMER — raised high, dropped in front of the body ----
    static final Pose R_OVER_UP = pose().p("whole", 0, 0.5f, 0.5f)
            .r("body", -12, 0, 0).r("chest", -8, 20, 0).r("head", 6, -15, 0)
            .r("right_arm", -160, 0, -15).r("right_forearm", -30, 0, 0)
            .r("left_arm", -40, 0, -15);
    /**
     * The right arm drops from -160 to -70 while whole moves forward 1.5. CLIPS[19] mirrors both
     * hammer poses for the left-hand blow.
     */
    static final Pose R_OVER_DOWN = pose().p("whole", 0, -1, -1.5f)
            .r("body", 30, 0, 0).r("chest", 12, -15, 0).r("head", -35, 12, 0)
            .r("right_arm", -70, 0, 5).r("right_forearm", 15, 0, 0)
            .r("left_arm", -20, 0, -15)
            .both("thigh", -15, 0, 0).both("shin", 25, 0, 0).both("foot", -10, 0, 0);

    // ---- ON ALL FOURS — one paw raised, then slammed ----
    static final Pose R_UP_FOURS = FOURS.with(pose()
            .r("chest", -10, 0, 0).r("head", -40, 0, 0)
            .r("right_arm", -130, 0, 10).r("right_forearm", -20, 0, 0)
            .p("whole", 0, 1.8f, 0));
    /**
     * The paw comes down in front. Whole drops from R_UP_FOURS's 1.8 to 0.6, below FOURS's 1.0,
     * and chest pitch 9 replaces FOURS's 5.
     */
    static final Pose R_DOWN_FOURS = FOURS.with(pose()
            .r("chest", 9, 0, 0)
            .r("right_arm", -52, 0, 5).r("right_forearm", 40, 0, 0)
            .p("whole", 0, 0.6f, 0));
    /**
     * Mirroring also swaps the FOURS arm and leg bones these poses inherit. Those values match on
     * both sides, so in practice only the raised arm changes side.
     */
    static final Pose L_UP_FOURS = R_UP_FOURS.mirror();
    static final Pose L_DOWN_FOURS = R_DOWN_FOURS.mirror();

    // ---- PUNCH and guard ----
    static final Pose R_PUNCH_WIND = pose().p("whole", 0, 0, 0.5f)
            .r("chest", 0, 25, 0).r("body", 0, 6, 0).r("head", 0, -20, 0)
            .r("right_arm", -25, 0, 12).r("right_forearm", -95, 0, 0).r("right_paw", -10, 0, 0)
            .r("left_arm", -60, 0, -10).r("left_forearm", -70, 0, 0);
    /**
     * Extends the right arm to -92 and straightens the forearm from the wind-up's -95 to -5, while
     * the left arm stays tucked.
     */
    static final Pose R_PUNCH = pose().p("whole", 0, 0, -1.2f)
            .r("chest", 6, -22, 0).r("body", 4, -8, 0).r("head", 0, 20, 0)
            .r("right_arm", -92, 0, 0).r("right_forearm", -5, 0, 0).r("right_paw", -15, 0, 0)
            .r("left_arm", -35, 0, -10).r("left_forearm", -80, 0, 0);
    /**
     * Contains only arm bones, so every other bone in a clip is keyed at zero at a GUARD tick.
     */
    static final Pose GUARD = pose()
            .both("arm", -50, 0, 8)
            .both("forearm", -60, 0, 0);

    // ---- ALTERNATING SLAMS — raise → slam L → raise → slam R ----
    static final Pose L_RAISE = pose()
            .r("body", -10, 0, 0).r("chest", -6, -10, 0)
            .r("head", 6, 10, 0).r("left_arm", -150, 0, 15)
            .r("left_forearm", -30, 0, 0).r("right_arm", -30, 0, 15);
    /**
     * Carries a lifted right arm (-35, 0, 20), which R_RAISE_AFTER_L and R_SLAM_AFTER_L inherit
     * and then override.
     */
    static final Pose L_SLAM = pose().p("whole", 0, -1.0f, 0)
            .r("body", 30, 0, 0).r("chest", 10, -15, 0).r("head", -30, 10, 0)
            .r("left_arm", -75, 0, -5)
            .r("left_forearm", 25, 0, 0).r("right_arm", -35, 0, 20)
            .both("thigh", -15, 0, 0).both("shin", 25, 0, 0).both("foot", -10, 0, 0);
    // Right-arm raise and slam, built on top of the left slam.
    static final Pose R_RAISE_AFTER_L = L_SLAM.with(pose()
            .r("body", 5, 0, 0).r("chest", 0, 10, 0).r("head", -5, -10, 0)
            .r("right_arm", -150, 0, -15).r("right_forearm", -30, 0, 0));
    /**
     * Built on L_SLAM rather than on R_RAISE_AFTER_L, so the raise's body, chest and head values
     * do not carry over. The left arm and forearm are overridden here to lift that arm off the
     * ground.
     */
    static final Pose R_SLAM_AFTER_L = L_SLAM.with(pose()
            .r("body", 32, 0, 0).r("chest", 10, 15, 0).r("head", -30, -10, 0)
            .r("right_arm", -75, 0, 5)
            .r("right_forearm", 25, 0, 0).r("left_arm", -60, 0, -10)
            .r("left_forearm", 10, 0, 0));

    // ---- LEAP — launch, tucked flight, drop ----
    static final Pose LEAP_UP = pose().p("whole", 0, 0.5f, 0)
            .r("whole", -8, 0, 0)
            .r("body", -15, 0, 0).r("chest", -8, 0, 0).r("head", 5, 0, 0)
            .both("arm", -150, 0, -20)
            .both("forearm", -20, 0, 0)
            .both("thigh", 20, 0, 0).both("shin", -30, 0, 0).both("foot", 25, 0, 0);
    /**
     * Has no whole keys, so whole position and rotation pass through zero at a TUCK tick between
     * LEAP_UP and the next pose.
     */
    static final Pose TUCK = pose().r("body", 5, 0, 0).r("chest", 5, 0, 0).r("head", -10, 0, 0)
            .both("arm", -110, 0, -25).both("forearm", -40, 0, 0)
            .both("thigh", -65, 0, 0).both("shin", 95, 0, 0).both("foot", -20, 0, 0);
    /**
     * Light landing pose for the stomp leap; CLIPS[17] holds it from tick 13 to tick 16.
     */
    static final Pose STOMP_DROP = pose().r("body", 10, 0, 0).r("head", -20, 0, 0)
            .both("arm", -60, 0, 25).both("forearm", -10, 0, 0)
            .both("thigh", -8, 0, 0).both("shin", 8, 0, 0).both("foot", 5, 0, 0);

    // ---- FALLING BACKWARDS — arc → airborne → flat on the back → roll ----
    static final Pose BACK_ARC = pose().p("whole", 0, -0.5f, 1.5f).r("whole", -45, 0, 0)
            .r("body", -10, 0, 0).r("head", 20, 0, 0)
            .both("arm", -90, 0, 40)
            .both("thigh", -40, 0, 0).both("shin", 40, 0, 0);
    /**
     * Whole pitched back -82 and shifted back 2.0. CLIPS 12 and 13 hold it while an overlay widens
     * the arms.
     */
    static final Pose BACK_AIR = pose().p("whole", 0, 0, 2.0f).r("whole", -82, 0, 0)
            .r("body", -15, 0, 0).r("chest", -6, 0, 0).r("head", 24, 0, 0)
            .both("arm", -50, 0, 45)
            .both("forearm", -20, 0, 0)
            .both("thigh", -20, 0, 0).both("shin", 30, 0, 0);
    /**
     * Lying on the back, with whole rotated -85 and lowered 3.7. rise and several clips start or
     * end here, so these values set where getting up begins.
     */
    static final Pose BACK_FLAT = pose().p("whole", 0, -3.7f, 3.0f).r("whole", -85, 0, 0)
            .r("body", -17, 0, 0).r("chest", -8, 0, 0).r("head", 25, 0, 0)
            .both("arm", 50, 0, 78)
            .both("forearm", -10, 0, 0)
            .both("thigh", -20, 0, -10).both("shin", 30, 0, 0).both("foot", 10, 0, 0);
    /**
     * Sinks whole to -4.3, 0.6 below BACK_FLAT, and clips follow it with BACK_FLAT as the settling
     * key.
     */
    static final Pose BACK_IMPACT = BACK_FLAT.with(pose().p("whole", 0, -4.3f, 3.0f).r("head", 32, 0, 0)
            .both("arm", 55, 0, 88).both("thigh", -10, 0, -16));
    // Roll to one side on the way up from the back.
    static final Pose BACK_ROLL = pose().p("whole", 0, -2.5f, 2.0f).r("whole", -55, 0, 35)
            .r("body", -5, 0, 0).r("head", 10, 0, -20)
            .r("right_arm", -60, 0, 60).r("left_arm", -100, 0, -20)
            .both("thigh", -30, 0, 0).both("shin", 50, 0, 0);

    // ---- POUNCE — airborne lunge → belly-down ----
    static final Pose POUNCE_AIR = pose().p("whole", 0, 0, -1.0f).r("whole", 35, 0, 0)
            .r("body", -5, 0, 0).r("chest", -5, 0, 0).r("head", -30, 0, 0)
            .both("arm", -140, 0, -15)
            .both("forearm", -20, 0, 0)
            .both("thigh", 40, 0, 0).both("shin", 20, 0, 0);
    /**
     * Belly-down landing with whole pitched forward 70 and lowered 3.5. CLIPS[24] briefly sinks it
     * to -4.0 just before this key.
     */
    static final Pose BELLY_FLAT = pose().p("whole", 0, -3.5f, -3.0f).r("whole", 70, 0, 0)
            .r("body", -10, 0, 0).r("chest", -15, 0, 0).r("head", -30, 0, 0)
            .both("arm", -110, 0, 30)
            .both("forearm", 0, 0, 0)
            .both("thigh", 60, 0, 0).both("shin", -10, 0, 0);

    // ---- ELBOW DROP — rolling sideways in the air onto the right elbow ----
    static final Pose ELBOW_AIR_A = pose().r("whole", 15, 0, -35)
            .r("right_arm", -40, 0, 60)
            .r("left_arm", -60, 0, -20)
            .both("thigh", -50, 0, 0).both("shin", 70, 0, 0)
            .r("head", -10, 0, 15);
    /**
     * Rolls further, to -70, and bends the right forearm to -90 ready to land on the elbow.
     */
    static final Pose ELBOW_AIR_B = pose().p("whole", 0, -1.0f, 0).r("whole", 25, 0, -70)
            .r("right_arm", -20, 0, 95).r("right_forearm", -90, 0, 0)
            .r("left_arm", -60, 0, -30)
            .both("thigh", -40, 0, 0).both("shin", 60, 0, 0)
            .r("head", -10, 0, 25);
    /**
     * Final elbow pose with whole roll -82 and a drop of 4.0. It ends CLIPS[8] and is the first
     * key of CLIPS[9].
     */
    static final Pose ELBOW_DOWN = pose().p("whole", 0, -4.0f, 0).r("whole", 25, 0, -82)
            .r("right_arm", -15, 0, 100).r("right_forearm", -95, 0, 0)
            .r("left_arm", -70, 0, -40)
            .both("thigh", -30, 0, 0).both("shin", 50, 0, 0)
            .r("head", 0, 0, 30);

    // ---- FLINCH — hit recoil ----
    static final Pose FLINCH = pose().p("whole", 0, 0, 1.2f)
            .r("head", -25, 0, 0).r("body", -12, 0, 0).r("chest", -8, 0, 0)
            .both("arm", -20, 0, 30).r("jaw", 20, 0, 0);
    /**
     * Smaller second recoil that adds a head and chest turn; CLIPS[33] places it between FLINCH
     * and the settling key.
     */
    static final Pose FLINCH_B = pose().p("whole", 0, 0, 0.6f)
            .r("head", -10, 15, 0).r("body", -6, 0, 0).r("chest", -4, 10, 0)
            .both("arm", -10, 0, 20);

    // ------------------------------------------------------------------- builder engine

    /** Builds a clip from (tick, pose) pairs; ticks are converted to seconds at 20 per second. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... timedPoses) {
        // The length is ticks divided by 20, so CLIPS[1] at 44 ticks lasts 2.2 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        // m_232274_ is called only for looping clips, and the same flag turns off the stance delta
        // below.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Arguments must come as tick-then-pose pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, a wrong type throws ClassCastException, and keys keep
        // the argument order because nothing here sorts them.
        for (int i = 0; i < timedPoses.length; i += 2) {
            // Any Number works as a tick, since rise passes floats; tick 7 becomes 0.35 seconds.
            times.add(((Number) timedPoses[i]).floatValue() / 20f);
            poses.add((Pose) timedPoses[i + 1]);
        }
        // Bone channel sets.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        // Each set is the union over all poses, each bone listed once in first-seen order. A bone
        // named by only one pose still gets a full channel.
        for (Pose pose : poses) { rotBones.addAll(pose.rot.keySet()); posBones.addAll(pose.pos.keySet()); }
        for (String bone : rotBones) {
            // One key per pair, so every channel in a clip has the same key times.
            Keyframe[] keys = new Keyframe[poses.size()];
            // Non-looping clips add the resting-stance delta to every authored rotation key;
            // looping clips use the poses as they are.
            float[] delta = loop ? new float[]{0, 0, 0} : STANCE_DELTA.getOrDefault(bone, new float[]{0, 0, 0});
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.get(bone);
                // A missing bone gets plain zero, without the delta. In CLIPS[2], right_arm is (0,
                // 0, 0) at tick 0 from STAND, but R_WIND's (-35, 20, 75) at tick 9 becomes
                // (-53.91, 20, 69.27). Bones absent from STANCE_DELTA, such as jaw or whole, get a
                // zero delta.
                if (v == null) v = new float[]{0, 0, 0};
                else v = new float[]{v[0] + delta[0], v[1] + delta[1], v[2] + delta[2]};
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation channels are added before position channels, so a bone with both, like
            // whole, gets its rotation channel first.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Position keys never get the stance delta, even in non-looping clips; a bone the
                // pose leaves out is keyed at zero.
                float[] v = poses.get(i).pos.getOrDefault(bone, new float[]{0, 0, 0});
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // Every call builds a new definition; each table entry is built once while the class
        // initialises.
        return b.m_232282_();
    }

    /**
     * Fallback for shake when the base has no chest or head rotation; only element 0 is read.
     */
    private static final float[] ZERO = {0, 0, 0};

    /** The resting stance, added to every rotation key of non-looping clips. */
    private static final Map<String, float[]> STANCE_DELTA = Map.of(
            "body", new float[]{12.61f, 0, 0}, "chest", new float[]{-1.15f, 0, 0},
            "head", new float[]{-9.74f, 0, 0}, "right_arm", new float[]{-18.91f, 0, -5.73f},
            "left_arm", new float[]{-18.91f, 0, 5.73f}, "right_forearm", new float[]{-14.32f, 0, 0},
            "left_forearm", new float[]{-14.32f, 0, 0}, "right_paw", new float[]{5.73f, 0, 0},
            "left_paw", new float[]{5.73f, 0, 0});

    /** Shake overlay: keeps the base chest and head pitch and twists them by {@code amount}. */
    static Pose shake(Pose base, float amount) {
        // Keeps the base pitch for chest and head and replaces yaw and roll.
        // shake(REAR.with(ROAR_HEAD), 6) gives chest (-10, 6, 0) and head (22, -8.4, 3.6), and the
        // roar clips alternate the sign to twist back and forth.
        return base.with(pose().r("chest", base.rot.getOrDefault("chest", ZERO)[0], amount, 0)
                .r("head", base.rot.getOrDefault("head", ZERO)[0], -amount * 1.4f, amount * 0.6f));
    }

    // ---- IDLE — breathing loop ----
    static final AnimationDefinition IDLE_CLIP = clip(60, true,
            0, STAND,
            30, pose().p("whole", 0, 0.25f, 0).r("chest", -1.5f, 0, 0).r("head", 2.5f, 0, 0)
                    .both("arm", -2, 0, 1).r("jaw", 4, 0, 0).r("whole", 0, 0, 0.8f),
            60, STAND);

    // ---- WALK — alternating stride cycle ----
    public static final AnimationDefinition WALK = clip(24, true,
            0, pose().r("right_thigh", -22, 0, 0).r("right_shin", -5, 0, 0)
                    .r("left_thigh", 18, 0, 0).r("left_shin", 25, 0, 0).r("left_foot", -12, 0, 0)
                    .r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0)
                    .r("body", 0, 6, 3).r("head", 0, -5, -2),
            6, pose().p("whole", 0, 0.6f, 0).r("left_shin", 40, 0, 0).r("left_foot", -15, 0, 0),
            12, pose().r("left_thigh", -22, 0, 0).r("left_shin", -5, 0, 0)
                    .r("right_thigh", 18, 0, 0).r("right_shin", 25, 0, 0).r("right_foot", -12, 0, 0)
                    .r("left_arm", 16, 0, 0).r("right_arm", -16, 0, 0)
                    .r("body", 0, -6, -3).r("head", 0, 5, 2),
            18, pose().p("whole", 0, 0.6f, 0).r("right_shin", 40, 0, 0).r("right_foot", -15, 0, 0),
            24, pose().r("right_thigh", -22, 0, 0).r("right_shin", -5, 0, 0)
                    .r("left_thigh", 18, 0, 0).r("left_shin", 25, 0, 0).r("left_foot", -12, 0, 0)
                    .r("right_arm", 16, 0, 0).r("left_arm", -16, 0, 0)
                    .r("body", 0, 6, 3).r("head", 0, -5, -2));

    // ---- CLIP TABLE (index = action id) ----
    private static final AnimationDefinition[] CLIPS =
            new AnimationDefinition[34];
    static {
    // 0 idle
    CLIPS[0] = IDLE_CLIP;

    // 1 roar: rear up, jaw open, head shakes, settle
    CLIPS[1] = clip(44, false,
            0, STAND, 7, REAR.with(ROAR_HEAD).with(pose().r("jaw", 10, 0, 0)),
            11, shake(REAR.with(ROAR_HEAD), 0),
            15, shake(REAR.with(ROAR_HEAD), 6),
            19, shake(REAR.with(ROAR_HEAD), -6),
            23, shake(REAR.with(ROAR_HEAD), 6),
            27, shake(REAR.with(ROAR_HEAD), -5),
            31, REAR.with(ROAR_HEAD),
            38, REAR_LOW.with(pose().r("jaw", 8, 0, 0)),
            44, STAND);

    // 2 right swipe, then left swipe
    CLIPS[2] = clip(38, false,
            0, STAND, 9, R_WIND, 12, R_STRIKE, 15, R_FOLLOW,
            18, L_WIND, 21, L_STRIKE, 24, L_FOLLOW,
            33, STAND, 38, STAND);

    // 3 short roar → left and right swipes → left stomp
    CLIPS[3] = clip(60, false,
            0, STAND, 6, REAR_LOW.with(ROAR_HEAD), 11, shake(REAR_LOW.with(ROAR_HEAD), 5),
            13, L_WIND, 15, L_STRIKE, 18, L_FOLLOW,
            22, R_WIND, 24, R_STRIKE, 27, R_FOLLOW,
            33, STOMP_UP_L, 40, STOMP_UP_L.with(pose().r("left_thigh", -75, 0, -8).p("whole", 0, 0.8f, 0)),
            42, STOMP_DOWN_L, 48, STOMP_DOWN_L,
            58, STAND, 60, STAND);

    // 4 two-fist slam: rear with fists raised → slam down → recover
    CLIPS[4] = clip(44, false,
            0, STAND, 10, REAR_FISTS,
            17, REAR_FISTS.with(pose().r("chest", -22, 0, 0).r("body", -30, 0, 0)),
            20, SLAM_DOWN, 27, SLAM_DOWN,
            35, CROUCH_FWD, 44, STAND);

    // 5 right stomp → right-arm slam → overhead wind-up → two-fist slam
    CLIPS[5] = clip(66, false,
            0, STAND, 6, STOMP_UP_L.mirror(), 9, STOMP_DOWN_L.mirror(),
            15, pose().r("body", -10, 0, 0).r("chest", -8, 12, 0).r("right_arm", -155, 0, -12)
                    .r("right_forearm", -35, 0, 0).r("left_arm", -30, 0, -15),
            19, SLAM_DOWN.with(pose().r("left_arm", -40, 0, -20).r("left_forearm", -20, 0, 0).r("chest", 14, 10, 0)),
            23, SLAM_DOWN.with(pose().r("left_arm", -40, 0, -20).r("chest", 16, 26, 0).r("right_arm", -60, 20, 40)),
            28, pose().r("body", -6, -6, 0).r("chest", -6, -26, 0).r("head", 4, 18, 0)
                    .r("right_arm", -150, -20, -10).r("right_forearm", -20, 0, 0).r("left_arm", -35, 0, -15),
            32, pose().r("body", -8, -8, 0).r("chest", -8, -30, 0).r("head", 6, 20, 0)
                    .r("right_arm", -165, -30, -25).r("right_forearm", -25, 0, 0).r("left_arm", -35, 0, -15),
            38, REAR_FISTS,
            42, REAR_FISTS.with(pose().r("chest", -22, 0, 0).r("body", -30, 0, 0)),
            44, SLAM_DOWN, 52, SLAM_DOWN, 60, CROUCH_FWD, 66, STAND);

    // 6 low swipes both ways → crouch → fall onto the back
    CLIPS[6] = clip(46, false,
            0, STAND, 8, pose().r("whole", 0, 0, 7).r("right_thigh", -10, 0, 0).r("body", 6, 0, 0),
            10, R_LOW_WIND.mirror(),
            12, R_LOW_STRIKE.mirror(),
            16, R_LOW_FOLLOW.mirror(),
            20, R_LOW_WIND,
            22, R_LOW_STRIKE,
            25, R_LOW_FOLLOW,
            28, CROUCH,
            32, BACK_ARC,
            36, BACK_IMPACT,
            39, BACK_FLAT,
            46, BACK_FLAT);

    // 7 getting up from the back
    CLIPS[7] = rise(30, BACK_FLAT);

    // 8 elbow drop: crouch → sideways airborne roll → land on the elbow
    CLIPS[8] = clip(42, false,
            0, STAND, 9, CROUCH.with(pose().r("chest", 6, -20, 0).r("head", -14, -25, 0)),
            13, ELBOW_AIR_A,
            19, ELBOW_AIR_B,
            25, ELBOW_AIR_B.with(pose().p("whole", 0, -2.0f, 0)),
            27, ELBOW_DOWN,
            42, ELBOW_DOWN);

    // 9 getting up from the elbow drop
    CLIPS[9] = clip(26, false,
            0, ELBOW_DOWN,
            10, FOURS,
            18, CROUCH,
            26, STAND);

    // 10 crouch with arms swung back
    CLIPS[10] = clip(12, false,
            0, STAND, 10, CROUCH.with(pose().both("arm", 40, 0, 10)),
            12, CROUCH.with(pose().both("arm", 40, 0, 10)));

    // 11 leap → tuck → backwards in the air
    CLIPS[11] = clip(12, false,
            0, LEAP_UP, 6, TUCK, 12, BACK_AIR);

    // 12 airborne hold, arms opening
    CLIPS[12] = clip(6, false, 0, BACK_AIR, 6, BACK_AIR.with(pose().both("arm", -30, 0, 60)));

    // 13 airborne, arms opening further
    CLIPS[13] = clip(14, false,
            0, BACK_AIR.with(pose().both("arm", -30, 0, 60)), 4, BACK_AIR.with(pose().both("arm", 0, 0, 75)));

    // 14 landing flat on the back
    CLIPS[14] = clip(30, false,
            0, BACK_IMPACT, 4, BACK_FLAT, 30, BACK_FLAT.with(pose().both("arm", 45, 0, 84)));

    // 15 getting up from the back landing
    CLIPS[15] = rise(28, BACK_FLAT.with(pose().both("arm", 45, 0, 84)));

    // 16 crouch
    CLIPS[16] = clip(10, false,
            0, STAND, 8, CROUCH,
            10, CROUCH);

    // 17 leap → tuck → stomp drop
    CLIPS[17] = clip(16, false,
            0, LEAP_UP,
            6, TUCK.with(pose().both("arm", -150, 0, -20)),
            13, STOMP_DROP, 16, STOMP_DROP);

    // 18 landing recovery
    CLIPS[18] = clip(26, false,
            0, LANDED, 8, CROUCH_FWD, 18, STAND,
            26, STAND);

    // 19 paw slams on all fours → overhead hammers both sides → low swipe
    CLIPS[19] = clip(86, false,
            0, STAND, 6, FOURS,
            9, R_UP_FOURS, 11, R_DOWN_FOURS, 13, FOURS,
            17, L_UP_FOURS, 19, L_DOWN_FOURS, 22, FOURS,
            28, REAR_LOW,
            32, R_OVER_UP, 36, R_OVER_DOWN,
            41, R_OVER_UP.mirror(), 46, R_OVER_DOWN.mirror(),
            54, R_LOW_WIND, 60, R_LOW_STRIKE, 64, R_LOW_FOLLOW,
            76, STAND, 86, STAND);

    // 20 punches both sides → guard → right stomp → guard → two-fist slam
    CLIPS[20] = clip(74, false,
            0, STAND,
            6, R_PUNCH_WIND, 9, R_PUNCH,
            13, R_PUNCH_WIND.mirror(),
            17, R_PUNCH.mirror(),
            21, GUARD,
            27, STOMP_UP_L.mirror(),
            33, STOMP_UP_L.mirror().with(pose().r("right_thigh", -75, 0, 8).p("whole", 0, 0.8f, 0)),
            35, STOMP_DOWN_L.mirror(),
            40, GUARD,
            48, REAR_FISTS,
            56, REAR_FISTS.with(pose().r("chest", -22, 0, 0).r("body", -30, 0, 0)),
            59, SLAM_DOWN,
            66, SLAM_DOWN,
            74, STAND);

    // 21 run on all fours: alternating stride poses
    CLIPS[21] = clip(18, false,
            0, STAND, 4, FOURS, 7, FOURS_RUN_A, 10, FOURS_RUN_B,
            13, FOURS_RUN_A, 16, FOURS_RUN_B, 18, FOURS);

    // 22 hold on all fours
    CLIPS[22] = clip(8, false, 0, FOURS, 8, FOURS);

    // 23 hold on all fours
    CLIPS[23] = clip(12, false,
            0, FOURS, 12, FOURS);

    // 24 pounce → belly-flat landing
    CLIPS[24] = clip(40, false,
            0, POUNCE_AIR.with(pose().r("whole", 15, 0, 0)), 7, POUNCE_AIR,
            10, BELLY_FLAT.with(pose().p("whole", 0, -4.0f, -3.0f)),
            13, BELLY_FLAT,
            40, BELLY_FLAT.with(pose().r("head", -20, 0, 0)));

    // 25 getting up from the belly
    CLIPS[25] = clip(28, false,
            0, BELLY_FLAT.with(pose().r("head", -20, 0, 0)),
            10, FOURS,
            18, CROUCH,
            28, STAND);

    // 26 leap and land → left and right swipes → two-fist slam
    CLIPS[26] = clip(64, false,
            0, LEAP_UP,
            5, TUCK,
            10, LANDED,
            14, CROUCH_FWD,
            17, L_WIND, 19, L_STRIKE, 22, L_FOLLOW,
            27, R_WIND, 29, R_STRIKE, 32, R_FOLLOW,
            38, REAR_FISTS,
            43, REAR_FISTS.with(pose().r("chest", -22, 0, 0).r("body", -30, 0, 0)),
            45, SLAM_DOWN,
            54, SLAM_DOWN,
            64, STAND);

    // 27 from all fours: leaning right swipe
    CLIPS[27] = clip(36, false,
            0, FOURS, 4, R_WIND.with(LEAN), 8, R_STRIKE.with(LEAN), 12, R_FOLLOW.with(LEAN),
            26, STAND, 36, STAND);

    // 28 from all fours: fall onto the back → roll → get up
    CLIPS[28] = clip(56, false,
            0, FOURS,
            4, BACK_ARC, 8, BACK_IMPACT, 11, BACK_FLAT,
            34, BACK_FLAT.with(pose().r("head", 35, 15, 0)),
            40, BACK_ROLL,
            48, FOURS, 56, STAND);

    // 29 roar → slam with paws held in the ground and shaking → recover with a short roar
    CLIPS[29] = clip(84, false,
            0, STAND,
            8, REAR.with(ROAR_HEAD).with(pose().r("chest", -18, 0, 0).r("body", -30, 0, 0)),
            12, shake(REAR.with(ROAR_HEAD).with(pose().r("chest", -18, 0, 0).r("body", -30, 0, 0)), 6),
            15, REAR_FISTS.with(ROAR_HEAD),
            18, PAWS_IN_GROUND,
            24, PAWS_IN_GROUND.with(pose().p("whole", 0, -1.6f, 0)),
            34, shake(PAWS_IN_GROUND, 4),
            44, shake(PAWS_IN_GROUND, -4),
            56, PAWS_IN_GROUND,
            64, CROUCH_FWD,
            72, REAR_LOW.with(ROAR_HEAD),
            84, STAND);

    // 30 left slam → right slam → leaning right swipe
    CLIPS[30] = clip(64, false,
            0, STAND, 8, L_RAISE, 12, L_SLAM, 16, L_SLAM, 19, R_RAISE_AFTER_L,
            22, R_SLAM_AFTER_L, 27, R_SLAM_AFTER_L, 33, CROUCH_FWD,
            37, R_WIND.with(LEAN), 40, R_STRIKE.with(LEAN), 44, R_FOLLOW.with(LEAN),
            56, STAND, 64, STAND);

    // 31 left stomp → two-fist slam → leaning left and right swipes
    CLIPS[31] = clip(66, false,
            0, STAND, 7, STOMP_UP_L, 10, STOMP_DOWN_L,
            17, REAR_FISTS,
            21, REAR_FISTS.with(pose().r("chest", -22, 0, 0).r("body", -30, 0, 0)),
            24, SLAM_DOWN, 30, SLAM_DOWN,
            34, L_WIND.with(LEAN), 36, L_STRIKE.with(LEAN), 40, L_FOLLOW.with(LEAN),
            44, R_WIND.with(LEAN), 46, R_STRIKE.with(LEAN),
            50, R_FOLLOW.with(LEAN).with(pose().p("whole", 0, -1.5f, -2.0f)),
            60, STAND, 66, STAND);

    // 32 low rear → right swipe → left swipe
    CLIPS[32] = clip(52, false,
            0, STAND, 8, REAR_LOW,
            12, R_WIND.with(pose().r("body", 8, 8, 0)),
            18, R_STRIKE,
            22, L_WIND, 27, L_STRIKE, 31, L_FOLLOW,
            44, STAND, 52, STAND);

    // 33 hit flinch
    CLIPS[33] = clip(24, false,
            0, STAND, 3, FLINCH,
            8, FLINCH_B,
            14, pose().r("body", 8, 0, 0).r("head", -6, 0, 0),
            24, STAND);

    }

    /** Getting up from a lying pose: roll, all fours, crouch, stand. */
    private static AnimationDefinition rise(int lengthTicks, Pose from) {
        // Keys at 0, 30, 60, 80 and 100 percent of the length. rise(30, ...) keys ticks 0, 9, 18,
        // 24 and 30, and rise(28, ...) gives fractional ticks 8.4, 16.8 and 22.4.
        Object[] hops = {
                0, from,
                (float) lengthTicks * 0.30f, BACK_ROLL,
                (float) lengthTicks * 0.60f, FOURS,
                (float) lengthTicks * 0.80f, CROUCH,
                (float)lengthTicks, STAND,
        };
        // Always non-looping, so the stance delta is added to every authored rotation key,
        // including those of from.
        return clip(lengthTicks, false, hops);
    }

    /** Clip for an action index, or null when the index is out of range. */
    public static AnimationDefinition clip(int action) {
        // The static block fills all 34 slots, so every id from 0 to 33 returns a clip. A call
        // with a single int argument resolves to this overload, not to the varargs builder.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * No instances; every member is static.
     */
    private BlackBearAnimations() {}
}
