/*
 * Defines the bone poses and keyframed clips for one boss model on the client. A pose stores a
 * rotation in degrees and a position offset for each named bone. Stances are composed from other
 * poses by copying, overriding, adding and mirroring. clip turns alternating tick times and poses
 * into an AnimationDefinition with one channel per bone. A static table holds the clips, indexed
 * by action number and read through clip(int). Static fields initialise in textual order, so each
 * pose and the shared ZERO array must be declared above the first clip that reads them.
 */
package com.elneren.wukong.client.boss.jinchi;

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
 * Jinchi poses and animation clips. Poses are bone rotations (degrees) and
 * offsets; clips are built from tick-timed pose frames and looked up by
 * action index.
 */
public final class JinchiAnimations {

    // ==============================================================
    // Pose DSL
    // ==============================================================

    static final class Pose {
        /**
         * Bone name to {pitch, yaw, roll} in degrees. Insertion order is kept, and clip relies on
         * it when it gathers bones, so channels are added in the order bones were first written.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Bone name to {dx, dy, dz} offset. This map is separate from rot, so one bone such as
         * "whole" can carry both a rotation and an offset.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /** Bone rotation (degrees). */
        Pose r(String bone, float pitch, float yaw, float roll) {
            // A later call for the same bone replaces the earlier triplet. Each call stores a
            // fresh array, so no two poses share one. All builder methods mutate this pose and
            // return it, so they must only be chained on a fresh pose(), never on a shared
            // constant such as STAND.
            rot.put(bone, new float[]{pitch, yaw, roll});
            return this;
        }

        /** Symmetric bilateral rotation; the left bone gets the mirrored yaw+roll. */
        Pose both(String base, float pitch, float yaw, float roll) {
            // Only the "right_" and "left_" prefixed bones are written; the unprefixed base name
            // gets no entry. Example: both("arm", 28, 0, 10) stores right_arm (28, 0, 10) and
            // left_arm (28, 0, -10). Pitch is unchanged because it turns about the axis that
            // mirroring leaves alone.
            rot.put("right_" + base, new float[]{pitch, yaw, roll});
            rot.put("left_" + base, new float[]{pitch, -yaw, -roll});
            return this;
        }

        /**
         * Offsets are stored verbatim and never mirrored here; mirror() flips their x component.
         */
        Pose p(String bone, float dx, float dy, float dz) {
            pos.put(bone, new float[]{dx, dy, dz});
            return this;
        }

        /**
         * Clones every array so that a derived pose can be changed without altering the constant
         * it came from. Many clips reuse the same static poses.
         */
        Pose copy() {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /**
         * Overrides replace a bone's whole triplet rather than single components, and bones absent
         * from overrides keep their base values. Example: CROUCH_FWD.with(LEAN) would make body
         * (16, 0, 0) and keep CROUCH_FWD's arms.
         */
        Pose with(Pose overrides) {
            Pose out = copy();
            overrides.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            overrides.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** Returns a copy of this pose with the other pose's rotations and offsets added on. */
        Pose plus(Pose add) {
            // Adds component by component; a bone missing from this pose counts as zero. Example:
            // R_WIND's whole offset (0, 0, 0.8) plus (0, -0.6, 0) gives (0, -0.6, 0.8). Both rot
            // and pos are summed.
            Pose out = copy();
            add.rot.forEach((k, v) -> {
                // A fresh zero array is made for each missing bone, so the shared ZERO constant is
                // never stored or written here.
                float[] base = out.rot.getOrDefault(k, new float[]{0, 0, 0});
                out.rot.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            add.pos.forEach((k, v) -> {
                float[] base = out.pos.getOrDefault(k, new float[]{0, 0, 0});
                out.pos.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            return out;
        }

        /** Mirror across the YZ plane: the reverse stance (l→r and r→l). */
        Pose mirror() {
            // Left and right prefixes are swapped, rotations keep pitch and negate yaw and roll,
            // and offsets negate x. Example: right_arm (30, 0, 20) becomes left_arm (30, 0, -20).
            // Unprefixed bones keep their name but still have yaw and roll flipped, so whole (0,
            // 0, 4) becomes (0, 0, -4).
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Only x is negated, so forward/back (z) and height (y) offsets carry over unchanged.
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }

        /**
         * The substring lengths 6 and 5 match the prefixes "right_" and "left_". Names with
         * neither prefix, such as "chest" or "spin", pass through unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Each call returns a new empty pose. An empty pose means every bone at zero once clip fills
     * in missing bones.
     */
    static Pose pose() { return new Pose(); }

    /** The base pose with the given yaw (degrees) on the spin bone. */
    static Pose spun(Pose base, float degrees) {
        // Overrides only the spin bone, setting pitch and roll to 0. clip keys the spin bone
        // linearly, so two spun frames turn it at a constant rate.
        return base.with(pose().r("spin", 0, degrees, 0));
    }

    // ==============================================================
    // Stances
    // ==============================================================

    static final Pose STAND = pose();

    static final Pose CROUCH_DEEP = pose()
            .p("whole", 0, -2.8F, 0.5F)
            .r("body", 16, 0, 0)
            .r("chest", 8, 0, 0)
            .r("neck", -6, 0, 0)
            .r("head", -14, 0, 0)
            .both("arm", 28, 0, 10)
            .both("forearm", 10, 0, 0)
            .both("thigh", -24, 0, 0)
            .both("shin", 32, 0, 0)
            .both("foot", -8, 0, 0);

    static final Pose LEAP_UP = pose()
            .p("whole", 0, 2.0F, 0)
            .r("body", -12, 0, 0)
            .r("chest", -10, 0, 0)
            .r("head", 8, 0, 0)
            .both("arm", -115, 0, 35)
            .both("forearm", -15, 0, 0)
            .both("thigh", 38, 0, -6)
            .both("shin", -48, 0, 0)
            .both("foot", 22, 0, 0);

    static final Pose TUCK = pose()
            .p("whole", 0, 1.0F, 0)
            .r("body", 6, 0, 0)
            .r("chest", 4, 0, 0)
            .both("arm", -60, 0, 40)
            .both("forearm", -30, 0, 0)
            .both("thigh", -30, 0, 0)
            .both("shin", 30, 0, 0)
            .both("foot", -10, 0, 0);

    static final Pose LANDED = pose()
            .p("whole", 0, -3.0F, 0)
            .r("body", 14, 0, 0)
            .r("chest", 8, 0, 0)
            .r("head", -14, 0, 0)
            .both("arm", -30, 0, 34)
            .both("forearm", 5, 0, 0)
            .both("thigh", -26, 0, 0)
            .both("shin", 36, 0, 0)
            .both("foot", -10, 0, 0);

    // ======== FIGHTING STANCES ========

    static final Pose CROUCH_FWD = pose()
            .p("whole", 0, -1.0F, -0.5F)
            .r("body", 24, 0, 0)
            .r("chest", 10, 0, 0)
            .r("neck", -12, 0, 0)
            .r("head", -20, 0, 0)
            .both("arm", -10, 0, 18)
            .both("forearm", 10, 0, 0);

    /**
     * Derived from CROUCH_FWD. It replaces the whole offset and both arm rotations, adds
     * thigh/shin and a 4 degree whole roll, and keeps CROUCH_FWD's body, chest, neck, head and
     * forearms.
     */
    static final Pose RUN_A = CROUCH_FWD.with(pose()
            .p("whole", 0, 0.4F, -0.5F)
            .r("right_thigh", -32, 0, 0).r("right_shin", -10, 0, 0)
            .r("left_thigh", 26, 0, 0).r("left_shin", 22, 0, 0)
            .r("right_arm", 30, 0, 20).r("left_arm", -55, 0, -14)
            .r("whole", 0, 0, 4));

    /**
     * The opposite running stride. Mirroring swaps the leg and arm values and flips the roll to
     * -4. The following with replaces the mirrored whole offset (-0, 0.4, -0.5) with (0, -0.6,
     * -0.5), so the stride dips lower.
     */
    static final Pose RUN_B = RUN_A.mirror().with(pose().p("whole", 0, -0.6F, -0.5F));

    static final Pose R_WIND = pose()
            .p("whole", 0, 0, 0.8F)
            .r("chest", 0, 34, 0).r("body", 0, 12, 0).r("head", 0, -24, 0)
            .r("right_arm", -18, 30, 78).r("right_forearm", -28, 0, 0)
            .r("right_hand", -10, 0, 0).r("right_fingers", 15, 0, 0)
            .r("left_arm", -15, 0, -14).r("left_forearm", -10, 0, 0)
            .r("right_thigh", 8, 0, 0).r("left_thigh", -10, 0, 0);

    static final Pose R_STRIKE = pose()
            .p("whole", 0, -0.4F, -1.4F)
            .r("chest", 8, -32, 0).r("body", 4, -12, 0).r("head", 0, 22, 0)
            .r("right_arm", -88, -24, 18).r("right_forearm", -6, 0, 0)
            .r("right_hand", 8, 0, 0).r("right_fingers", 10, 0, 0)
            .r("left_arm", -8, 0, -24)
            .r("right_thigh", -12, 0, 0).r("right_shin", 8, 0, 0)
            .r("left_thigh", 8, 0, 0);

    static final Pose R_FOLLOW = pose()
            .p("whole", 0, -0.4F, -1.2F)
            .r("chest", 10, -44, 0).r("body", 5, -14, 0).r("head", 0, 26, 0)
            .r("right_arm", -62, -44, -14).r("right_forearm", -24, 0, 0)
            .r("left_arm", -8, 0, -26)
            .r("right_thigh", -10, 0, 0).r("left_thigh", 8, 0, 0);

    /**
     * The left-handed strike sequence is the right-handed one mirrored. Changing an R_ pose
     * therefore also changes its L_ counterpart.
     */
    static final Pose L_WIND = R_WIND.mirror();
    static final Pose L_STRIKE = R_STRIKE.mirror();
    static final Pose L_FOLLOW = R_FOLLOW.mirror();

    static final Pose LEAN = pose()
            .r("body", 16, 0, 0)
            .p("whole", 0, -1.2F, -1.6F)
            .both("thigh", -10, 0, 0)
            .both("shin", 16, 0, 0);

    static final Pose STOMP_UP_R = pose()
            .p("whole", 0, 1.6F, 0.4F)
            .r("whole", 0, 0, 9)
            .r("body", -8, 0, 0)
            .r("chest", -4, 0, 0)
            .r("head", 4, 0, -4)
            .r("right_thigh", -46, 0, 8)
            .r("right_shin", 40, 0, 0)
            .r("right_foot", 4, 0, 0)
            .r("left_thigh", 16, 0, 2)
            .r("left_shin", -20, 0, 0)
            .r("left_foot", 6, 0, 0)
            .both("arm", -30, 0, 34)
            .both("forearm", 10, 0, 0);

    /**
     * Raises the right leg further. Only right_thigh, right_shin and the whole offset are
     * replaced; the 9 degree whole roll and every other bone come from STOMP_UP_R.
     */
    static final Pose STOMP_UP_R_HIGH = STOMP_UP_R.with(pose()
            .r("right_thigh", -60, 0, 8)
            .r("right_shin", 54, 0, 0)
            .p("whole", 0, 2.2F, 0.5F));

    static final Pose STOMP_DOWN_R = pose()
            .p("whole", 0, -1.4F, -1.0F)
            .r("whole", 0, 0, -3)
            .r("body", 12, 0, 0)
            .r("chest", 4, 0, 0)
            .r("head", -8, 0, 2)
            .r("right_thigh", -12, 0, 0)
            .r("right_shin", 4, 0, 0)
            .r("right_foot", 6, 0, 0)
            .r("left_thigh", -6, 0, 0)
            .r("left_shin", 10, 0, 0)
            .both("arm", -34, 0, 24)
            .both("forearm", 6, 0, 0);

    static final Pose STOMP_UP_L = STOMP_UP_R.mirror();
    static final Pose STOMP_UP_L_HIGH = STOMP_UP_R_HIGH.mirror();
    static final Pose STOMP_DOWN_L = STOMP_DOWN_R.mirror();

    static final Pose ARMS_UP = pose()
            .p("whole", 0, 1.6F, 0.4F)
            .r("body", -8, 0, 0)
            .r("chest", -14, 0, 0)
            .r("head", 10, 0, 0)
            .both("arm", -165, 0, 18)
            .both("forearm", -18, 0, 0)
            .both("fingers", 10, 0, 0)
            .both("thigh", 12, 0, 0)
            .both("shin", -14, 0, 0);

    static final Pose HANDS_SLAM = pose()
            .p("whole", 0, -2.6F, -1.2F)
            .r("body", 22, 0, 0)
            .r("chest", 22, 0, 0)
            .r("neck", -14, 0, 0)
            .r("head", -26, 0, 0)
            .both("arm", -62, -10, 6)
            .both("forearm", 12, 0, 0)
            .both("hand", 30, 0, 0)
            .both("fingers", 20, 0, 0)
            .both("thigh", -22, 0, 0)
            .both("shin", 30, 0, 0)
            .both("foot", -8, 0, 0);

    /**
     * Overrides chest pitch 22 to 26 and both arms and forearms, and lowers the whole offset from
     * -2.6 to -3.0. Hands, fingers and legs stay as in HANDS_SLAM.
     */
    static final Pose HANDS_IN = HANDS_SLAM.with(pose()
            .p("whole", 0, -3.0F, -1.4F)
            .r("chest", 26, 0, 0)
            .both("arm", -58, -8, 4)
            .both("forearm", 16, 0, 0));

    static final Pose PULL_OUT = pose()
            .p("whole", 0, 0.8F, 0.6F)
            .r("body", -6, 0, 0)
            .r("chest", -12, 0, 0)
            .r("head", 8, 0, 0)
            .both("arm", -45, 0, 52)
            .both("forearm", -35, 0, 0)
            .both("fingers", 15, 0, 0);

    static final Pose ARMS_WIDE = pose()
            .p("whole", 0, 0.4F, 0.4F)
            .r("chest", -10, 0, 0)
            .r("body", -4, 0, 0)
            .r("head", 6, 0, 0)
            .both("arm", -62, 18, 88)
            .both("forearm", -14, 0, 0)
            .both("hand", -10, 0, 0)
            .both("fingers", 10, 0, 0);

    static final Pose CLAP_SHUT = pose()
            .p("whole", 0, -0.8F, -1.6F)
            .r("chest", 12, 0, 0)
            .r("body", 8, 0, 0)
            .r("head", -10, 0, 0)
            .both("arm", -84, -30, -4)
            .both("forearm", -14, 0, 0)
            .both("hand", -6, 0, 0)
            .both("fingers", 10, 0, 0)
            .both("thigh", -8, 0, 0)
            .both("shin", 10, 0, 0);

    static final Pose STEP_R = pose()
            .r("right_thigh", -16, 0, 0)
            .r("right_shin", -6, 0, 0)
            .r("left_thigh", 10, 0, 0)
            .r("whole", 0, 0, 4)
            .p("whole", 0, 0.6F, 0);

    static final Pose STEP_L = STEP_R.mirror();

    static final Pose SPIN_ARMS = pose()
            .p("whole", 0, -0.8F, 0)
            .r("body", 14, 0, 0)
            .r("chest", 4, 0, 0)
            .r("head", -10, 0, 0)
            .both("arm", -70, 0, 88)
            .both("forearm", -10, 0, 0)
            .both("fingers", 10, 0, 0);

    static final Pose PALM_DRAW = pose()
            .p("whole", 0, 0.6F, 1.4F)
            .r("body", -8, 18, 0)
            .r("chest", -10, 26, 0)
            .r("neck", 0, -10, 0)
            .r("head", 4, -26, 0)
            .r("right_arm", 30, 34, 52)
            .r("right_forearm", -118, 0, 0)
            .r("right_hand", -42, 0, 0)
            .r("right_fingers", 8, 0, 0)
            .r("left_arm", -68, -18, -18)
            .r("left_forearm", -22, 0, 0)
            .r("left_hand", -24, 0, 0)
            .r("left_fingers", 6, 0, 0)
            .r("right_thigh", 10, 0, 0)
            .r("left_thigh", -14, 0, 0)
            .r("left_shin", 8, 0, 0);

    static final Pose PALM_DRAW_TIGHT = PALM_DRAW.with(pose()
            .r("chest", -14, 34, 0)
            .r("right_arm", 40, 40, 56)
            .r("head", 6, -32, 0)
            .p("whole", 0, 0.8F, 1.8F));

    static final Pose PALM_STRIKE = pose()
            .p("whole", 0, -0.6F, -1.8F)
            .r("body", 10, -14, 0)
            .r("chest", 14, -24, 0)
            .r("head", -6, 20, 0)
            .r("right_arm", -98, -12, 2)
            .r("right_forearm", -4, 0, 0)
            .r("right_hand", -72, 0, 0)
            .r("right_fingers", 4, 0, 0)
            .r("left_arm", 22, 0, -34)
            .r("left_forearm", -20, 0, 0)
            .r("right_thigh", 6, 0, 0)
            .r("left_thigh", -18, 0, 0)
            .r("left_shin", 12, 0, 0);

    static final Pose RISE_TALL = pose()
            .p("whole", 0, 3.2F, 0.5F)
            .r("body", -10, 0, 0)
            .r("chest", -6, 0, 0)
            .r("head", 6, 0, 0)
            .both("thigh", 26, 0, -6)
            .both("shin", -36, 0, 0)
            .both("foot", 10, 0, 0);

    /**
     * Builds on RISE_TALL's raised legs. The right arm is swung wide and the left arm nearly
     * straight up, with the chest yawed 22 degrees.
     */
    static final Pose SWING_A = RISE_TALL.with(pose()
            .r("chest", -6, 22, 0)
            .r("right_arm", -60, 10, 95)
            .r("right_forearm", -20, 0, 0)
            .r("left_arm", -168, 0, -18)
            .r("left_forearm", -20, 0, 0));

    /**
     * The mirror gives left_arm (-60, -10, -95) and right_arm (-168, 0, 18), and flips chest yaw
     * to -22. Alternating SWING_A and SWING_B swaps which arm leads.
     */
    static final Pose SWING_B = SWING_A.mirror();

    static final Pose ARMS_OVERHEAD = RISE_TALL.with(pose()
            .r("chest", -16, 0, 0)
            .r("head", -6, 0, 0)
            .both("arm", -172, 0, 12)
            .both("forearm", -20, 0, 0));

    static final Pose R_RAISE = pose()
            .p("whole", 0, 1.0F, 0.4F)
            .r("chest", -10, 10, 0)
            .r("body", -4, 0, 0)
            .r("right_arm", -170, 0, 8)
            .r("right_forearm", -20, 0, 0)
            .r("left_arm", -20, 0, -20);

    static final Pose R_IN_GROUND = pose()
            .p("whole", 0, -2.6F, -1.0F)
            .r("body", 24, 0, 0)
            .r("chest", 18, -10, 0)
            .r("neck", -10, 0, 0)
            .r("head", -26, 6, 0)
            .r("right_arm", -60, -10, 4)
            .r("right_forearm", 12, 0, 0)
            .r("right_hand", 30, 0, 0)
            .r("left_arm", -30, 0, -30)
            .r("left_forearm", -20, 0, 0)
            .both("thigh", -18, 0, 0)
            .both("shin", 26, 0, 0)
            .both("foot", -8, 0, 0);

    static final Pose ARMS_V = pose()
            .p("whole", 0, 1.0F, 0.4F)
            .r("body", -5, 0, 0)
            .r("chest", -10, 0, 0)
            .r("neck", 2, 0, 0)
            .r("head", -2, 0, 0)
            .both("arm", -138, 0, 62)
            .both("forearm", -22, 0, 0)
            .both("hand", -10, 0, 0)
            .both("fingers", 20, 0, 0);

    static final Pose COMMAND = pose()
            .p("whole", 0, -0.4F, -1.0F)
            .r("body", 10, 0, 0)
            .r("chest", 8, 0, 0)
            .r("head", -8, 0, 0)
            .both("arm", -96, -16, 22)
            .both("forearm", -8, 0, 0)
            .both("hand", -30, 0, 0)
            .both("fingers", 6, 0, 0);

    static final Pose LOTUS = pose()
            .p("whole", 0, 2.0F, -2.0F)
            .r("body", -15, 0, 0)
            .r("chest", -8, 0, 0)
            .r("neck", -16, 0, 0)
            .r("head", 24, 0, 0)
            .both("arm", 8, -6, 12)
            .both("forearm", -86, -42, 0)
            .both("hand", -18, 0, 0)
            .both("fingers", 14, 0, 0)
            .both("thigh", -20, 40, -22)
            .both("shin", -56, 0, -128)
            .both("foot", 10, 0, 0)
            .r("hem_back", 22, 0, 0)
            .r("skirt_flap", -10, 0, 0);

    /**
     * Lifts the whole offset from 2.0 to 2.8 and head pitch from 24 to 27. Alternating LOTUS and
     * LOTUS_B gives the hover bob in clip 23.
     */
    static final Pose LOTUS_B = LOTUS.with(pose()
            .p("whole", 0, 2.8F, -2.0F)
            .r("head", 27, 0, 0));

    /**
     * Pitching the whole bone 62 degrees tilts the entire model. The large y offset keeps it above
     * its normal height while tilted.
     */
    static final Pose DIVE = pose()
            .p("whole", 0, 7.0F, -2.0F)
            .r("whole", 62, 0, 0)
            .r("body", -6, 0, 0)
            .r("head", 14, 0, 0)
            .both("arm", -150, 0, 30)
            .both("forearm", -10, 0, 0)
            .both("thigh", 50, 0, 0)
            .both("shin", -40, 0, 0);

    /**
     * Pitch 85 on whole lays the model almost flat. The 14-unit y offset is larger than any other
     * pose's.
     */
    static final Pose SMASHED = pose()
            .p("whole", 0, 14.0F, -2.0F)
            .r("whole", 85, 0, 0)
            .r("body", -8, 0, 0)
            .r("chest", -4, 0, 0)
            .r("neck", 4, 0, 0)
            .r("head", 4, 0, 0)
            .both("arm", -50, 0, 34)
            .both("forearm", 30, 0, 0)
            .both("hand", 30, 0, 0)
            .both("thigh", 66, 0, 4)
            .both("shin", -40, 0, 0)
            .both("foot", 30, 0, 0);

    static final Pose PUSH_UP = pose()
            .p("whole", 0, 7.0F, -1.0F)
            .r("whole", 45, 0, 0)
            .r("body", -6, 0, 0)
            .r("head", -20, 0, 0)
            .both("arm", -50, 0, 22)
            .both("forearm", 12, 0, 0)
            .both("hand", 30, 0, 0)
            .both("thigh", 30, 0, 0)
            .both("shin", -6, 0, 0)
            .both("foot", 10, 0, 0);

    static final Pose KICK_PREP = pose()
            .p("whole", 0, -0.5F, -0.6F)
            .r("body", 18, 0, 0)
            .r("chest", 6, 0, 0)
            .r("head", -14, 0, 0)
            .r("right_thigh", 50, 0, 0)
            .r("right_shin", 10, 0, 0)
            .r("left_thigh", -10, 0, 0)
            .both("arm", -40, 0, 30);

    static final Pose KICK = pose()
            .p("whole", 0, -0.3F, -1.2F)
            .r("body", 28, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -22, 0, 0)
            .r("right_thigh", 112, 0, -8)
            .r("right_shin", -58, 0, 0)
            .r("right_foot", 30, 0, 0)
            .r("left_thigh", -6, 0, 0)
            .both("arm", -55, 0, 34);

    static final Pose FLINCH = pose()
            .p("whole", 0, 0.4F, 1.6F)
            .r("head", -28, 0, 6)
            .r("neck", -8, 0, 0)
            .r("body", -16, 0, 0)
            .r("chest", -10, 0, 0)
            .both("arm", -30, 0, 46)
            .both("forearm", -30, 0, 0);

    static final Pose TRIP = pose()
            .p("whole", 0, -1.6F, 2.2F)
            .r("whole", 0, 0, 9)
            .r("head", -18, 10, 0)
            .r("body", -10, 0, 0)
            .r("left_thigh", -30, 0, 0)
            .r("left_shin", -20, 0, 0)
            .both("arm", -50, 0, 50);

    // ==============================================================
    // Clip builder
    // ==============================================================

    /** Frames alternate a tick time (any Number) and a Pose. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Lengths are given in ticks and divided by 20 to get seconds. An 80-tick clip lasts 4 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20F);
        // Marks the clip as looping only when asked. Looping clips put identical poses at the
        // first and last frame so the wrap has no jump.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Reads frames in pairs. An odd-length array throws ArrayIndexOutOfBoundsException, and a
        // non-Number time or a non-Pose entry throws ClassCastException. Frames are not sorted, so
        // callers list times in ascending order; 98.05 ticks becomes 4.9025 s.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20F);
            poses.add((Pose) frames[i + 1]);
        }
        // Collects every bone touched by any frame. Each bone then gets one keyframe at every
        // frame time, so all channels share the same timeline.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            // The spin bone interpolates linearly; all other channels are smoothed.
            boolean linear = bone.equals("spin");
            // Builds one keyframe per frame for this bone.
            for (int i = 0; i < poses.size(); i++) {
                // A bone missing from a frame is keyed to zero. A bone set in one frame therefore
                // eases back to rest in frames that omit it; the empty STAND pose returns every
                // animated bone to zero.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        linear ? AnimationChannel.Interpolations.f_232229_ : AnimationChannel.Interpolations.f_232230_);
            }
            // One rotation channel per bone, fed from the rot maps.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Offsets fill in missing bones the same way, but no bone gets linear keys here;
                // every position channel uses the smoothed interpolation.
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // Returns a new definition. clip(int) hands the same instance out on every call.
        return b.m_232282_();
    }

    /**
     * Shared zero triplet that is only read. It sits above IDLE_CLIP and the static block so it is
     * already set when clip first runs; declared below them, it would still be null there. It must
     * not be modified, because shake and clip return it as a default.
     */
    private static final float[] ZERO = {0, 0, 0};

    /**
     * Keeps pitch, adds amount to chest yaw, and twists the head the opposite way at 1.2 times the
     * amount plus 0.5 times the amount of roll. Example: shake(ARMS_V, 3) gives chest (-10, 3, 0)
     * and head (-2, -3.6, 1.5). Alternating signs across frames makes a tremble.
     */
    static Pose shake(Pose base, float amount) {
        float[] chest = base.rot.getOrDefault("chest", ZERO);
        float[] head = base.rot.getOrDefault("head", ZERO);
        return base.with(pose()
                .r("chest", chest[0], chest[1] + amount, chest[2])
                .r("head", head[0], head[1] - amount * 1.2F, head[2] + amount * 0.5F));
    }

    // ==============================================================
    // Locomotion
    // ==============================================================

    static final AnimationDefinition IDLE_CLIP = clip(80, true,
            0, STAND,
            20, pose().p("whole", 0, 0.3F, 0).r("chest", -2, 0, 0).r("head", 3, 0, 4)
                    .both("arm", -2, 0, 1).both("fingers", 6, 0, 0),
            40, pose().r("head", 0, 0, 0),
            60, pose().p("whole", 0, 0.3F, 0).r("chest", -2, 0, 0).r("head", 3, 0, -4)
                    .both("arm", -2, 0, 1).both("fingers", 6, 0, 0),
            80, STAND);

    /**
     * The frames at 0 and 24 are identical, so the 24-tick loop wraps seamlessly. The frames at 6
     * and 18 are passing steps that set only a few bones; the arms, body yaw and whole rotation
     * pass through zero there because missing bones key to zero.
     */
    public static final AnimationDefinition WALK = clip(24, true,
            0, pose().r("right_thigh", -18, 0, 0).r("right_shin", -8, 0, 0)
                    .r("left_thigh", 14, 0, 0).r("left_shin", 10, 0, 0)
                    .r("whole", 0, 4, 6)
                    .r("body", 0, 5, 0).r("head", 0, -4, -5)
                    .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0),
            6, pose().p("whole", 0, 0.8F, 0).r("left_thigh", -6, 0, 0).r("left_shin", 18, 0, 0),
            12, pose().r("left_thigh", -18, 0, 0).r("left_shin", -8, 0, 0)
                    .r("right_thigh", 14, 0, 0).r("right_shin", 10, 0, 0)
                    .r("whole", 0, -4, -6)
                    .r("body", 0, -5, 0).r("head", 0, 4, 5)
                    .r("left_arm", 14, 0, 0).r("right_arm", -14, 0, 0),
            18, pose().p("whole", 0, 0.8F, 0).r("right_thigh", -6, 0, 0).r("right_shin", 18, 0, 0),
            24, pose().r("right_thigh", -18, 0, 0).r("right_shin", -8, 0, 0)
                    .r("left_thigh", 14, 0, 0).r("left_shin", 10, 0, 0)
                    .r("whole", 0, 4, 6)
                    .r("body", 0, 5, 0).r("head", 0, -4, -5)
                    .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0));

    // ==============================================================
    // Action clips, indexed by action id
    // ==============================================================

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[26];

    static {
        // Index 0 reuses the looping idle. The static block fills every index from 0 to 25, so no
        // table slot stays null.
        CLIPS[0] = IDLE_CLIP;
        // Raises both arms into a V and shakes them. The 28-tick frame swaps the arm rotation
        // inside the shake, and the clip settles back to STAND by tick 50.
        CLIPS[1] = clip(50, false,
                0, STAND,
                8, pose().r("neck", -8, 0, 0).r("head", -14, 0, 0).both("arm", -10, 0, 12),
                16, ARMS_V,
                22, shake(ARMS_V, 3),
                28, shake(ARMS_V.with(pose().both("arm", -150, 0, 58)), -3),
                34, shake(ARMS_V, 3),
                40, ARMS_V,
                46, pose().both("arm", -8, 0, 8),
                50, STAND);
        // Three strikes: right, left, right. The first wind-up drops 0.6 lower through plus, and
        // the final strike lunges 0.4 lower and 0.4 further forward than R_STRIKE. The clip holds
        // STAND from tick 56 to 64.
        CLIPS[2] = clip(64, false,
                0, STAND,
                10, R_WIND.plus(pose().p("whole", 0, -0.6F, 0)),
                14, R_STRIKE,
                18, R_FOLLOW,
                24, L_WIND,
                28, L_STRIKE,
                32, L_FOLLOW,
                38, R_WIND,
                42, R_STRIKE.plus(pose().p("whole", 0, -0.4F, -0.4F)),
                47, R_FOLLOW,
                56, STAND,
                64, STAND);
        // Each strike pose is combined with LEAN. LEAN's body (16, 0, 0), whole offset and thighs
        // replace the strike pose's own, so the mirrored body yaw of -12 is lost. The clip ends
        // held in CROUCH_DEEP.
        CLIPS[3] = clip(36, false,
                0, STAND,
                8, L_WIND.with(LEAN),
                12, L_STRIKE.with(LEAN),
                15, L_FOLLOW.with(LEAN),
                20, R_WIND.with(LEAN),
                24, R_STRIKE.with(LEAN),
                28, R_FOLLOW.with(LEAN),
                33, CROUCH_DEEP,
                36, CROUCH_DEEP);
        // A crouch, a leap, a 30 degree forward pitch of the whole bone, then DIVE, all within 14
        // ticks. It ends on DIVE and does not return to STAND.
        CLIPS[4] = clip(14, false,
                0, CROUCH_DEEP,
                3, LEAP_UP,
                8, LEAP_UP.with(pose().r("whole", 30, 0, 0)),
                14, DIVE);
        // Starts on SMASHED, the pose clip 4 does not end on. The 4-tick frame replaces the whole
        // offset 14 with 10, and the next two frames turn the head yaw +10 then -10 before pushing
        // up to STAND.
        CLIPS[5] = clip(38, false,
                0, SMASHED,
                4, SMASHED.with(pose().p("whole", 0, 10, -2)),
                8, SMASHED.with(pose().r("head", 6, 10, 0)),
                12, SMASHED.with(pose().r("head", 6, -10, 0)),
                18, PUSH_UP,
                26, CROUCH_DEEP,
                34, STAND,
                38, STAND);
        // A single right stomp: lift, high lift, drop, then a small 0.3 rebound added with plus
        // before standing.
        CLIPS[6] = clip(36, false,
                0, STAND,
                8, STOMP_UP_R,
                15, STOMP_UP_R_HIGH,
                18, STOMP_DOWN_R,
                22, STOMP_DOWN_R.plus(pose().p("whole", 0, 0.3F, 0)),
                30, STAND,
                36, STAND);
        // A left stomp followed by a right one, built from the mirrored STOMP_ poses, with the
        // same 8, 15, 18 tick pattern repeated from tick 16.
        CLIPS[7] = clip(52, false,
                0, STAND,
                8, STOMP_UP_L,
                15, STOMP_UP_L_HIGH,
                18, STOMP_DOWN_L,
                24, STOMP_UP_R,
                31, STOMP_UP_R_HIGH,
                34, STOMP_DOWN_R,
                44, STAND,
                52, STAND);
        // Crouches, and ends 0.4 lower than CROUCH_DEEP's offset, at -3.2 in y. Clip 9 starts from
        // plain CROUCH_DEEP.
        CLIPS[8] = clip(12, false,
                0, STAND,
                9, CROUCH_DEEP,
                12, CROUCH_DEEP.plus(pose().p("whole", 0, -0.4F, 0)));
        // The last frame's with replaces LANDED's whole offset of -3.0 with 0, so this clip ends
        // at normal height. Clip 10 starts from plain LANDED at -3.0.
        CLIPS[9] = clip(18, false,
                0, CROUCH_DEEP,
                3, LEAP_UP,
                9, TUCK,
                14, TUCK,
                18, LANDED.with(pose().p("whole", 0, 0.0F, 0)));
        // Rises 0.6 out of LANDED, chambers the right leg, holds KICK from tick 20 to 25, then
        // returns to STAND.
        CLIPS[10] = clip(38, false,
                0, LANDED,
                8, LANDED.plus(pose().p("whole", 0, 0.6F, 0)),
                15, KICK_PREP,
                20, KICK,
                25, KICK,
                32, STAND,
                38, STAND);
        // plus adds STEP_R or STEP_L onto ARMS_WIDE. ARMS_WIDE has no thigh keys, so the step's
        // thighs apply directly, and the whole offset becomes (0, 1.0, 0.4).
        CLIPS[11] = clip(46, false,
                0, STAND,
                10, ARMS_WIDE,
                14, ARMS_WIDE.with(pose().both("arm", -62, 24, 98)),
                17, ARMS_WIDE.plus(STEP_R),
                21, ARMS_WIDE.plus(STEP_L),
                24, ARMS_WIDE.with(pose().both("arm", -66, 26, 100)),
                26, CLAP_SHUT,
                30, CLAP_SHUT.plus(pose().p("whole", 0, -0.3F, 0)),
                38, STAND,
                46, STAND);
        // The longest clip. Between ticks 82 and 98 the spin bone goes linearly from 0 to 720
        // degrees, two turns at 45 degrees per tick. At 98.05 it is keyed back to 0, an
        // orientation that looks the same as 720, so the reset is not visible.
        CLIPS[12] = clip(118, false,
                0, STAND,
                8, STOMP_UP_R_HIGH,
                12, STOMP_DOWN_R,
                18, STOMP_UP_L_HIGH,
                24, STOMP_DOWN_L,
                31, ARMS_UP,
                37, ARMS_UP.with(pose().both("arm", -175, 0, 14).p("whole", 0, 2.2F, 0.6F)),
                42, HANDS_SLAM,
                48, HANDS_SLAM,
                54, STOMP_UP_R_HIGH,
                58, STOMP_DOWN_R,
                65, STOMP_UP_L_HIGH,
                70, STOMP_DOWN_L,
                77, CROUCH_DEEP,
                82, spun(SPIN_ARMS, 0), 98, spun(SPIN_ARMS, 720), 98.05F, spun(SPIN_ARMS, 0),
                104, CROUCH_DEEP,
                112, STAND,
                118, STAND);
        // Crouches forward, runs with alternating strides, hops, then makes a leaning left strike.
        // At tick 28 the second with replaces left_arm after LEAN is applied, because later
        // overrides win.
        CLIPS[13] = clip(50, false,
                0, STAND,
                7, CROUCH_FWD,
                10, RUN_A,
                14, RUN_B,
                18, RUN_A,
                22, RUN_B,
                25, CROUCH_FWD.with(pose().p("whole", 0, 2.2F, -1)),
                28, L_WIND.with(LEAN).with(pose().r("left_arm", -40, -40, -105)),
                30, L_STRIKE.with(LEAN),
                34, L_FOLLOW.with(LEAN),
                42, STAND,
                50, STAND);
        // Spins the same two turns as clip 12, but over 20 ticks (36 degrees per tick), resetting
        // at 36.05. It then slams both hands down.
        CLIPS[14] = clip(64, false,
                0, STAND,
                7, STOMP_UP_R_HIGH,
                12, STOMP_DOWN_R,
                16, spun(SPIN_ARMS, 0), 36, spun(SPIN_ARMS, 720), 36.05F, spun(SPIN_ARMS, 0),
                38, ARMS_UP,
                40, HANDS_SLAM,
                46, HANDS_SLAM,
                56, STAND,
                64, STAND);
        // Draws the right palm back. Ticks 28 and 30 differ only by a 0.1 offset, and the clip
        // ends held in PALM_DRAW_TIGHT rather than STAND.
        CLIPS[15] = clip(30, false,
                0, STAND,
                6, PALM_DRAW,
                14, PALM_DRAW.plus(pose().p("whole", 0, 0.2F, 0)),
                22, PALM_DRAW_TIGHT,
                28, PALM_DRAW_TIGHT.plus(pose().p("whole", 0, 0.1F, 0.1F)),
                30, PALM_DRAW_TIGHT);
        // Starts already in PALM_STRIKE, not the pose clip 15 ends on. It thrusts 0.3 further
        // forward at tick 3, eases the arm at tick 28, then returns to STAND.
        CLIPS[16] = clip(44, false,
                0, PALM_STRIKE,
                3, PALM_STRIKE.plus(pose().p("whole", 0, 0.0F, -0.3F)),
                14, PALM_STRIKE,
                28, PALM_STRIKE.with(pose().r("right_arm", -80, -12, 4).r("right_hand", -40, 0, 0)),
                38, STAND,
                44, STAND);
        // Rises tall and swings the arms alternately four times. It ends held in ARMS_OVERHEAD,
        // not STAND.
        CLIPS[17] = clip(26, false,
                0, STAND,
                5, RISE_TALL.with(pose().both("arm", -120, 0, 40)),
                9, SWING_A,
                13, SWING_B,
                17, SWING_A,
                21, SWING_B,
                25, ARMS_OVERHEAD,
                26, ARMS_OVERHEAD);
        // Hands held in the ground, shaking at plus and minus 4 every 6 ticks, then held until the
        // pull out at tick 50. It ends in PULL_OUT, which is also clip 19's first pose.
        CLIPS[18] = clip(60, false,
                0, HANDS_IN,
                6, shake(HANDS_IN, 4),
                12, shake(HANDS_IN, -4),
                18, shake(HANDS_IN, 4),
                24, shake(HANDS_IN, -4),
                32, HANDS_IN,
                46, HANDS_IN,
                50, PULL_OUT,
                56, PULL_OUT,
                60, PULL_OUT);
        // Recovers from PULL_OUT to STAND over 14 ticks and holds until tick 24.
        CLIPS[19] = clip(24, false,
                0, PULL_OUT,
                14, STAND,
                24, STAND);
        // Raises the right arm, plunges it into the ground with a shake at tick 22, then lifts it
        // part way (-120 pitch) before standing.
        CLIPS[20] = clip(46, false,
                0, STAND,
                9, R_RAISE,
                14, R_IN_GROUND,
                22, shake(R_IN_GROUND, 3),
                30, R_IN_GROUND,
                34, R_RAISE.with(pose().r("right_arm", -120, 0, 20)),
                40, STAND,
                46, STAND);
        // Like clip 1, but with larger shakes and wider arm roll (64, 66). It ends with the
        // COMMAND gesture held from tick 35 to 40.
        CLIPS[21] = clip(44, false,
                0, STAND,
                8, ARMS_V,
                14, shake(ARMS_V, 4),
                20, shake(ARMS_V.with(pose().both("arm", -150, 0, 64)), -4),
                28, shake(ARMS_V, 4),
                32, ARMS_V.with(pose().both("arm", -150, 0, 66)),
                35, COMMAND,
                40, COMMAND,
                44, STAND);
        // Crouches, leaps and settles into LOTUS, ending on LOTUS_B. That is the pose clip 23
        // loops from and clip 24 begins with.
        CLIPS[22] = clip(30, false,
                0, STAND,
                7, CROUCH_DEEP,
                10, LEAP_UP,
                18, LOTUS,
                30, LOTUS_B);
        // Looping lotus hover.
        CLIPS[23] = clip(40, true,
                0, LOTUS_B,
                20, LOTUS,
                40, LOTUS_B);
        // Fold out of lotus into a landing.
        CLIPS[24] = clip(32, false,
                0, LOTUS_B,
                10, LOTUS.with(pose().both("thigh", 10, 0, 0).both("shin", -20, 0, 0).both("foot", 10, 0, 0)),
                16, LANDED,
                24, LANDED,
                32, STAND);
        // Flinch, trip and recover.
        CLIPS[25] = clip(30, false,
                0, STAND,
                4, FLINCH,
                10, TRIP,
                18, FLINCH.with(pose().p("whole", 0, 0.0F, 1)),
                26, STAND,
                30, STAND);
    }

    /**
     * Shares its name with the builder above, but a single int argument always resolves to this
     * lookup, not the varargs builder.
     */
    public static AnimationDefinition clip(int wkAction) {
        // Out-of-range actions, negative or 26 and above, yield null, so callers must check the
        // result before playing it.
        if (wkAction < 0 || wkAction >= CLIPS.length) return null;
        return CLIPS[wkAction];
    }

    /**
     * All members are static; instances are never created.
     */
    private JinchiAnimations() {}
}
