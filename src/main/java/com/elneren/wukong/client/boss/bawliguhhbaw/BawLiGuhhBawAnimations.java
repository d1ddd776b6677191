/*
 * Builds the boss model's keyframed animations from reusable poses and hands them out by action
 * index. A Pose maps bone names to rotation, position and scale triples. Postures are written once
 * and varied with with (overrides applied to a copy), mirror (left and right swapped) and shake
 * (chest and head twisted). The varargs clip turns an alternating list of tick and pose into one
 * channel per bone and kind, fills in neutral values for bones a key leaves out, and builds an
 * AnimationDefinition. The static initializer fills the CLIPS table, partly with tick values read
 * from the entity class, and clip(int) reads that table. Static fields initialize top to bottom,
 * so every posture and the ZERO and ONE defaults must exist before the first clip call that uses
 * them.
 */
package com.elneren.wukong.client.boss.bawliguhhbaw;

import com.elneren.wukong.boss.bawliguhhbaw.BawLiGuhhBawEntity;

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
 * Keyframed animations for every boss action, built from a small pose DSL.
 *
 * Each clip is a row of <tick, pose> keys; rotations are given in degrees.
 * The clip for an action is looked up by its index through {@link #clip(int)}.
 */
public final class BawLiGuhhBawAnimations {

    // ================= Pose DSL =================

    static final class Pose {
        /**
         * Per-bone rotation in degrees as {x, y, z}, keyed by bone name. Insertion order is kept,
         * so clip adds each bone's channel in the order the bone first appears across the keys.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Per-bone position offset {x, y, z}. A bone missing here reads as a zero offset when a
         * clip is built.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Per-bone scale {x, y, z}. A bone missing here reads as 1,1,1 in clip, so only bones that
         * actually resize need an entry.
         */
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Each setter stores a new array and returns this so calls can chain. Setting the same
         * bone twice keeps the later value.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Writes a mirrored pair. right_<suffix> gets the values as given and left_<suffix> gets y
         * and z negated with x kept. For example, both("arm", -14, 0, 10) sets right_arm to
         * -14,0,10 and left_arm to -14,0,-10. This is the same sign rule mirror() applies to
         * rotations.
         */
        Pose both(String suffix, float x, float y, float z) {
            rot.put("right_" + suffix, new float[]{x, y, z});
            rot.put("left_" + suffix, new float[]{x, -y, -z});
            return this;
        }
        /**
         * The position and scale setters work like r: each call stores a new array, and the later
         * call for a bone wins.
         */
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        Pose s(String bone, float x, float y, float z) { scale.put(bone, new float[]{x, y, z}); return this; }

        /**
         * Deep copy. Every array is cloned, so later edits to the copy's arrays cannot reach the
         * original, which may be a posture shared by many clips.
         */
        Pose copy() {
            Pose pose = new Pose();
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }

        /** This pose plus overrides from another. */
        Pose with(Pose other) {
            // Starts from a copy so the receiver, often a shared constant such as REAR, is never
            // changed. Every bone set in other then replaces that bone in the copy, one channel
            // kind at a time. Bones set only in this pose keep their values; for example, ROARING
            // keeps REAR's thigh angles but takes its own jaw and arms.
            Pose pose = this.copy();
            other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }

        /** Left and right swapped. */
        Pose mirror() {
            // Builds a fresh pose instead of copying, so every entry of the result passes through
            // swap.
            Pose pose = new Pose();
            // Rotations keep x and negate y and z, which is the same rule as both(). For example,
            // R_SWEEP_WIND's right_arm -45,25,70 becomes left_arm -45,-25,-70, and its body
            // -10,18,0 becomes -10,-18,0.
            rot.forEach((k, v) -> pose.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Position negates only x. So whole at 0,1.5,0.5 keeps its height and depth, and any
            // sideways shift moves to the other side.
            pos.forEach((k, v) -> pose.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            // Scale has no direction, so only the bone name is swapped.
            scale.forEach((k, v) -> pose.scale.put(swap(k), v.clone()));
            return pose;
        }

        /**
         * Maps right_X to left_X and back by cutting the six- or five-letter prefix. Any other
         * name, such as body or whole, comes back unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Empty pose for starting a chain. STAND is one of these, and an empty pose used as a key puts
     * every channel of that clip at its neutral value at that tick.
     */
    static Pose pose() { return new Pose(); }

    // ================= Postures =================

    static final Pose STAND = pose();

    /**
     * Base of LANDING, CLUTCH and DASH_SET, so a change here carries into those three and into
     * every clip that uses them, unless they override the same bone.
     */
    static final Pose CROUCH_DEEP = pose()
            .p("whole", 0, -2.5f, 0.5f)
            .r("body", 10, 0, 0)
            .r("chest", 4, 0, 0)
            .r("head", -16, 0, 0)
            .both("arm", -14, 0, 10)
            .both("forearm", 22, 0, 0)
            .both("hand", -6, 0, 0)
            .both("thigh", -8, 0, 0)
            .both("shin", 12, 0, 0)
            .both("foot", -4, 0, 0);

    static final Pose CROUCH_LOW = pose()
            .p("whole", 0, -1.5f, 0)
            .r("body", 6, 0, 0)
            .r("head", -6, 0, 0)
            .both("arm", -8, 0, 14)
            .both("forearm", 12, 0, 0)
            .both("thigh", -5, 0, 0)
            .both("shin", 8, 0, 0);

    /**
     * Keeps CROUCH_DEEP's chest, head, thigh, shin and foot values. It replaces the whole
     * position, body, arms, forearms and hands, and adds a jaw angle.
     */
    static final Pose LANDING = CROUCH_DEEP.with(pose()
            .p("whole", 0, -3.2f, -0.5f)
            .r("body", 18, 0, 0)
            .both("arm", -30, 0, 28)
            .both("forearm", 8, 0, 0)
            .both("hand", 14, 0, 0)
            .r("jaw", 12, 0, 0));

    /**
     * Sets both a position and a rotation on whole. These live in separate maps, so one bone can
     * carry two channels in a clip.
     */
    static final Pose LEAP_UP = pose()
            .p("whole", 0, 3, 0)
            .r("whole", -12, 0, 0)
            .r("body", -6, 0, 0)
            .r("head", 8, 0, 0)
            .both("arm", -70, 0, 6)
            .both("forearm", -10, 0, 0)
            .both("thigh", 70, 0, 10)
            .both("shin", -120, 0, 0)
            .both("foot", 40, 0, 0);

    static final Pose LEAP_STRETCH = pose()
            .r("whole", 6, 0, 0)
            .r("body", -10, 0, 0)
            .r("head", -8, 0, 0)
            .both("arm", -120, 0, 18)
            .both("forearm", -12, 0, 0)
            .both("hand", -10, 0, 0)
            .both("thigh", 105, 0, 6)
            .both("shin", -140, 0, 0)
            .both("foot", 55, 0, 0)
            .r("jaw", 8, 0, 0);

    static final Pose TUCK_FWD = pose()
            .p("whole", 0, 1, 0)
            .r("whole", 10, 0, 0)
            .r("head", -12, 0, 0)
            .both("arm", -60, 0, 20)
            .both("forearm", -5, 0, 0)
            .both("thigh", 25, 0, 0)
            .both("shin", -40, 0, 0)
            .both("foot", 15, 0, 0);

    /**
     * Base of ROARING, ROAR_PRE, WHIP_HIGH, FLING, LOOK_UP, BEAT_OUT, BEAT_IN and SKY, and through
     * those of WHIP_LASH and HAUL. Edits here reach all of them except where they override the
     * same bone.
     */
    static final Pose REAR = pose()
            .p("whole", 0, 7, 1)
            .r("body", -38, 0, 0)
            .r("chest", -8, 0, 0)
            .r("head", 24, 0, 0)
            .both("arm", -40, 0, 30)
            .both("forearm", -25, 0, 0)
            .both("hand", -20, 0, 0)
            .both("thigh", 40, 0, 0)
            .both("shin", -48, 0, 0)
            .both("foot", 8, 0, 0);

    /**
     * REAR sets no scale, so the throat scale here comes only from this override. The shake keys
     * in the roar clip inherit it through with.
     */
    static final Pose ROARING = REAR.with(pose()
            .r("head", 8, 0, 0)
            .r("jaw", 44, 0, 0)
            .s("throat", 1.8f, 3.0f, 1.8f)
            .both("arm", -5, 0, 78)
            .both("forearm", -30, 0, 0)
            .both("hand", -25, 0, 0));

    static final Pose ROAR_PRE = REAR.with(pose()
            .r("head", 20, 0, 0)
            .r("jaw", 12, 0, 0)
            .s("throat", 1.5f, 2.4f, 1.5f)
            .both("arm", -30, 0, 40));

    // ================= Limb actions =================

    static final Pose R_SWEEP_WIND = pose()
            .p("whole", 0, 1.5f, 0.5f)
            .r("body", -10, 18, 0)
            .r("chest", -4, 22, 0)
            .r("head", 6, -26, 0)
            .r("right_arm", -45, 25, 70)
            .r("right_forearm", -25, 0, 0)
            .r("right_hand", -30, 0, 0)
            .r("left_arm", -6, 0, -6)
            .r("right_thigh", 8, 0, 0)
            .r("left_thigh", -10, 0, 0);

    /**
     * Right-handed strike. The left-handed counterpart in the triple-slap clip comes from mirror()
     * and is not written out separately.
     */
    static final Pose R_SWEEP_STRIKE = pose()
            .p("whole", 0, 0.5f, -1)
            .r("body", 4, -16, 0)
            .r("chest", 4, -24, 0)
            .r("head", 2, 26, 0)
            .r("right_arm", -88, -40, 18)
            .r("right_forearm", -10, 0, 0)
            .r("right_hand", -40, 0, 0)
            .r("left_arm", -4, 0, -12)
            .r("right_thigh", -10, 0, 0)
            .r("left_thigh", 8, 0, 0);

    /**
     * Has no thigh entries. At this key the thighs read as zero, so between STRIKE and FOLLOW they
     * ease from their strike angles back to rest.
     */
    static final Pose R_SWEEP_FOLLOW = pose()
            .p("whole", 0, 0.2f, -1)
            .r("body", 6, -22, 0)
            .r("chest", 6, -30, 0)
            .r("head", 0, 30, 0)
            .r("right_arm", -72, -70, -24)
            .r("right_forearm", -20, 0, 0)
            .r("right_hand", -30, 0, 0)
            .r("left_arm", -4, 0, -14);

    static final Pose R_BACKHAND = pose()
            .p("whole", 0, 0.6f, -1.2f)
            .r("body", 4, 20, 0)
            .r("chest", 4, 26, 0)
            .r("head", 2, -24, 0)
            .r("right_arm", -82, 34, 76)
            .r("right_forearm", -6, 0, 0)
            .r("right_hand", 20, 0, 0)
            .r("left_arm", -10, 0, -10)
            .r("right_thigh", 8, 0, 0)
            .r("left_thigh", -8, 0, 0);

    static final Pose ARMS_WIDE = pose()
            .p("whole", 0, 3, 1)
            .r("body", -16, 0, 0)
            .r("chest", -8, 0, 0)
            .r("head", 12, 0, 0)
            .r("jaw", 10, 0, 0)
            .both("arm", -30, 30, 88)
            .both("forearm", -14, 0, 0)
            .both("hand", -24, 0, 0)
            .both("thigh", 14, 0, 0)
            .both("shin", -18, 0, 0);

    static final Pose ARMS_SWEEP = pose()
            .p("whole", 0, 0.5f, -2)
            .r("body", 12, 0, 0)
            .r("chest", 6, 0, 0)
            .r("head", -10, 0, 0)
            .r("jaw", 16, 0, 0)
            .both("arm", -96, -38, 6)
            .both("forearm", -8, 0, 0)
            .both("hand", -20, 0, 0)
            .both("thigh", -6, 0, 0)
            .both("shin", 8, 0, 0);

    /**
     * Only the whole position, arms and forearms differ from ARMS_SWEEP. Body, chest, head, jaw,
     * hands and legs carry over.
     */
    static final Pose ARMS_CROSSED = ARMS_SWEEP.with(pose()
            .p("whole", 0, 0.2f, -2.2f)
            .both("arm", -82, -58, -22)
            .both("forearm", -14, 0, 0));

    static final Pose FISTS_HIGH = pose()
            .p("whole", 0, 3, 0.5f)
            .r("body", -24, 0, 0)
            .r("chest", -10, 0, 0)
            .r("head", 18, 0, 0)
            .both("arm", -165, 0, -14)
            .both("forearm", -26, 0, 0)
            .both("hand", -30, 0, 0)
            .both("thigh", 50, 0, 0)
            .both("shin", -70, 0, 0)
            .both("foot", 20, 0, 0)
            .r("jaw", 14, 0, 0);

    static final Pose FISTS_SLAM = pose()
            .p("whole", 0, -3.5f, -2)
            .r("body", 26, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -22, 0, 0)
            .both("arm", -62, 0, -6)
            .both("forearm", -6, 0, 0)
            .both("hand", 24, 0, 0)
            .both("thigh", -12, 0, 0)
            .both("shin", 16, 0, 0)
            .both("foot", -4, 0, 0)
            .r("jaw", 20, 0, 0);

    /**
     * Uses the same whole position and rotation, body and chest as BELLY_SLIDE. The two differ in
     * head, jaw and limb angles.
     */
    static final Pose BELLY_FLAT = pose()
            .p("whole", 0, -8, -5)
            .r("whole", 68, 0, 0)
            .r("body", -26, 0, 0)
            .r("chest", -8, 0, 0)
            .r("head", -40, 0, 0)
            .both("arm", -78, 0, 52)
            .both("forearm", 10, 0, 0)
            .both("hand", 20, 0, 0)
            .both("thigh", 112, 0, 10)
            .both("shin", -150, 0, 0)
            .both("foot", 60, 0, 0);

    static final Pose PUSH_UP = pose()
            .p("whole", 0, -4, -2.5f)
            .r("whole", 30, 0, 0)
            .r("body", -14, 0, 0)
            .r("head", -24, 0, 0)
            .both("arm", -38, 0, 22)
            .both("forearm", 20, 0, 0)
            .both("thigh", 30, 0, 0)
            .both("shin", -30, 0, 0)
            .both("foot", 10, 0, 0);

    static final Pose KICK_CROUCH = pose()
            .p("whole", 0, -2, -0.5f)
            .r("body", 18, 0, 0)
            .r("chest", 4, 12, 0)
            .r("head", -10, 34, 0)
            .both("arm", -30, 0, 14)
            .both("forearm", 16, 0, 0)
            .both("thigh", -12, 0, 0)
            .both("shin", 16, 0, 0)
            .both("foot", -6, 0, 0);

    static final Pose KICK_COIL = KICK_CROUCH.with(pose()
            .p("whole", 0, -3, -1)
            .r("body", 24, 0, 0)
            .both("arm", -40, 0, 18)
            .both("thigh", -16, 0, 0)
            .both("shin", 20, 0, 0));

    static final Pose KICK_OUT = pose()
            .p("whole", 0, -3, -5)
            .r("whole", 42, 0, 0)
            .r("body", -22, 0, 0)
            .r("chest", -8, 0, 0)
            .r("head", -30, 0, 0)
            .both("arm", -62, 0, 34)
            .both("forearm", 6, 0, 0)
            .both("thigh", 122, 0, 6)
            .both("shin", -146, 0, 0)
            .both("foot", 70, 0, 0);

    static final Pose TONGUE_WIND = pose()
            .p("whole", 0, 2.5f, 0)
            .r("body", -14, 0, 0)
            .r("chest", -4, 0, 0)
            .r("head", 4, 0, 0)
            .r("jaw", 22, 0, 0)
            .s("throat", 1.4f, 2.2f, 1.4f)
            .both("arm", -10, 0, 16)
            .both("thigh", 16, 0, 0)
            .both("shin", -18, 0, 0);

    static final Pose TONGUE_OPEN = pose()
            .p("whole", 0, 2, 0)
            .r("body", -8, 0, 0)
            .r("head", 6, 0, 0)
            .r("jaw", 46, 0, 0)
            .s("throat", 1.1f, 1.2f, 1.1f)
            .both("arm", -10, 0, 18)
            .both("thigh", 12, 0, 0)
            .both("shin", -14, 0, 0);

    static final Pose HEAD_LOW = pose()
            .p("whole", 0, -2, 0.5f)
            .r("body", 14, 0, 0)
            .r("chest", 6, 0, 0)
            .r("head", -20, 0, 0)
            .both("arm", -20, 0, 14)
            .both("forearm", 20, 0, 0)
            .both("thigh", -8, 0, 0)
            .both("shin", 12, 0, 0)
            .s("throat", 1.3f, 1.8f, 1.3f);

    /**
     * Built on TONGUE_OPEN, so it keeps the jaw at 46 and the throat scale 1.1,1.2,1.1 while
     * changing whole, body, chest, head, arms and forearms.
     */
    static final Pose POINT = TONGUE_OPEN.with(pose()
            .p("whole", 0, 2.5f, -1)
            .r("body", -10, 0, 0)
            .r("chest", 2, 0, 0)
            .r("head", -6, 0, 0)
            .both("arm", -24, 0, 22)
            .both("forearm", -10, 0, 0));

    /**
     * A small offset of POINT. Clip 22 switches to it one tick after each FLICK_AT tick and back
     * to POINT three ticks later.
     */
    static final Pose POINT_JERK = POINT.with(pose()
            .p("whole", 0, 2.6f, -0.4f)
            .r("body", -13, 0, 0)
            .r("head", 4, 0, 0));

    static final Pose WHIP_HIGH = REAR.with(pose()
            .p("whole", 0, 5, 1)
            .r("body", -30, 0, 0)
            .r("head", 4, 0, 0)
            .r("jaw", 46, 0, 0)
            .both("arm", -28, 0, 54)
            .both("forearm", -20, 0, 0)
            .both("hand", -16, 0, 0));

    /**
     * Chains REAR, then WHIP_HIGH, then these overrides. The head is set to zeros on purpose,
     * because leaving it out would keep WHIP_HIGH's head angle of 4.
     */
    static final Pose WHIP_LASH = WHIP_HIGH.with(pose()
            .p("whole", 0, 3.5f, 0)
            .r("body", -20, 0, 0)
            .r("head", 0, 0, 0)
            .both("arm", -20, 0, 62)
            .both("thigh", 26, 0, 0)
            .both("shin", -30, 0, 0));

    static final Pose LUNGE = pose()
            .p("whole", 0, 0.5f, -3)
            .r("whole", 10, 0, 0)
            .r("body", 4, 0, 0)
            .r("head", -6, 0, 0)
            .r("jaw", 24, 0, 0)
            .both("arm", -95, -20, 18)
            .both("forearm", -10, 0, 0)
            .both("hand", -20, 0, 0)
            .both("thigh", 50, 0, 0)
            .both("shin", -70, 0, 0)
            .both("foot", 24, 0, 0);

    static final Pose CLUTCH = CROUCH_DEEP.with(pose()
            .p("whole", 0, -2, -1)
            .r("body", 16, 0, 0)
            .both("arm", -70, -34, 0)
            .both("forearm", -24, 0, 0)
            .both("hand", 30, 0, 0)
            .r("jaw", 10, 0, 0));

    static final Pose FLING = REAR.with(pose()
            .p("whole", 0, 6, 0.5f)
            .r("body", -34, 0, 0)
            .r("head", 26, 0, 0)
            .r("jaw", 20, 0, 0)
            .both("arm", -175, 0, 14)
            .both("forearm", -10, 0, 0)
            .both("hand", -40, 0, 0));

    static final Pose LOOK_UP = REAR.with(pose()
            .p("whole", 0, 6.5f, 1)
            .r("body", -36, 0, 0)
            .r("head", 20, 0, 0)
            .r("jaw", 48, 0, 0)
            .s("throat", 1.3f, 1.8f, 1.3f)
            .both("arm", -40, 0, 48)
            .both("forearm", -20, 0, 0));

    static final Pose HAUL = LOOK_UP.with(pose()
            .p("whole", 0, 8, 1.5f)
            .r("body", -44, 0, 0)
            .r("head", 26, 0, 0)
            .both("arm", -60, 0, 60));

    static final Pose SLAM_HEAD = pose()
            .p("whole", 0, -2.5f, -2.5f)
            .r("body", 24, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -28, 0, 0)
            .r("jaw", 40, 0, 0)
            .both("arm", -50, 0, 30)
            .both("forearm", 10, 0, 0)
            .both("hand", 16, 0, 0)
            .both("thigh", -10, 0, 0)
            .both("shin", 14, 0, 0);

    static final Pose GATHER = pose()
            .p("whole", 0, 4, 0.5f)
            .r("body", -22, 0, 0)
            .r("chest", -6, 0, 0)
            .r("head", 28, 0, 0)
            .r("jaw", 8, 0, 0)
            .s("throat", 1.9f, 3.1f, 1.9f)
            .both("arm", -24, 0, 30)
            .both("forearm", -10, 0, 0)
            .both("thigh", 20, 0, 0)
            .both("shin", -24, 0, 0);

    static final Pose SPEW = pose()
            .p("whole", 0, 2, -1.5f)
            .r("body", -2, 0, 0)
            .r("chest", 4, 0, 0)
            .r("head", -18, 0, 0)
            .r("jaw", 44, 0, 0)
            .s("throat", 1.3f, 1.6f, 1.3f)
            .both("arm", -24, 0, 26)
            .both("forearm", 10, 0, 0)
            .both("thigh", 12, 0, 0)
            .both("shin", -14, 0, 0);

    static final Pose SPEW_B = SPEW.with(pose()
            .p("whole", 0, 1.6f, -1.8f)
            .r("head", -14, 0, 0)
            .r("jaw", 38, 0, 0)
            .s("throat", 1.1f, 1.3f, 1.1f));

    /**
     * BEAT_OUT and BEAT_IN are the only poses in clip 18 that scale the body. At every other key
     * of that clip the body scale channel reads 1,1,1, so the swelling happens only around the
     * beats.
     */
    static final Pose BEAT_OUT = REAR.with(pose()
            .p("whole", 0, 6, 1)
            .r("body", -34, 0, 0)
            .r("head", 14, 0, 0)
            .r("jaw", 8, 0, 0)
            .both("arm", -40, 0, 54)
            .both("forearm", -50, 0, 0)
            .both("hand", -10, 0, 0)
            // the body swells
            .s("body", 1.08f, 1.0f, 1.12f));

    static final Pose BEAT_IN = REAR.with(pose()
            .p("whole", 0, 5.4f, 0.8f)
            .r("body", -32, 0, 0)
            .r("head", 10, 0, 0)
            .r("jaw", 16, 0, 0)
            .both("arm", -22, -16, -6)
            .both("forearm", -72, 0, 0)
            .both("hand", -20, 0, 0)
            // the body narrows, the throat bulges
            .s("body", 1.04f, 1.0f, 1.06f)
            .s("throat", 1.3f, 1.8f, 1.3f));

    static final Pose SKY = REAR.with(pose()
            .p("whole", 0, 8, 1.5f)
            .r("body", -44, 0, 0)
            .r("chest", -12, 0, 0)
            .r("head", 44, 0, 0)
            .r("jaw", 50, 0, 0)
            .s("throat", 1.6f, 2.6f, 1.6f)
            .both("arm", -20, 0, 64)
            .both("forearm", -40, 0, 0)
            .both("hand", -30, 0, 0));

    static final Pose DASH_SET = CROUCH_DEEP.with(pose()
            .p("whole", 0, -3, 1)
            .r("body", 16, 0, 0)
            .r("head", -22, 0, 0)
            .both("arm", -24, 0, 16)
            .s("throat", 1.3f, 1.8f, 1.3f));

    static final Pose DIVE = pose()
            .p("whole", 0, 1, -3)
            .r("whole", 58, 0, 0)
            .r("body", -22, 0, 0)
            .r("chest", -6, 0, 0)
            .r("head", -32, 0, 0)
            .r("jaw", 16, 0, 0)
            .both("arm", -125, 28, 62)
            .both("forearm", -12, 0, 0)
            .both("hand", -24, 0, 0)
            .both("thigh", 108, 0, 8)
            .both("shin", -146, 0, 0)
            .both("foot", 62, 0, 0);

    static final Pose BELLY_SLIDE = pose()
            .p("whole", 0, -8, -5)
            .r("whole", 68, 0, 0)
            .r("body", -26, 0, 0)
            .r("chest", -8, 0, 0)
            .r("head", -44, 0, 0)
            .r("jaw", 12, 0, 0)
            .both("arm", -92, 18, 74)
            .both("forearm", 6, 0, 0)
            .both("hand", 16, 0, 0)
            .both("thigh", 116, 0, 10)
            .both("shin", -150, 0, 0)
            .both("foot", 62, 0, 0);

    static final Pose SLASH = pose()
            .p("whole", 0, 1.5f, -1.5f)
            .r("body", 6, -14, 0)
            .r("chest", 4, -16, 0)
            .r("head", -14, 0, 0)
            .r("jaw", 40, 0, 0)
            .r("right_arm", -30, 0, 30)
            .r("left_arm", -18, 0, 20)
            .both("thigh", 8, 0, 0)
            .both("shin", -10, 0, 0);

    static final Pose SWEEP_LOW = pose()
            .p("whole", 0, -1.5f, -1)
            .r("body", 14, 12, 0)
            .r("chest", 6, 14, 0)
            .r("head", -18, 0, 0)
            .r("jaw", 40, 0, 0)
            .both("arm", -24, 0, 24)
            .both("forearm", 16, 0, 0)
            .both("thigh", -6, 0, 0)
            .both("shin", 10, 0, 0);

    static final Pose SLAM_DOWN = pose()
            .p("whole", 0, -2.5f, -2)
            .r("body", 22, 0, 0)
            .r("chest", 10, 0, 0)
            .r("head", -30, 0, 0)
            .r("jaw", 42, 0, 0)
            .both("arm", -40, 0, 32)
            .both("forearm", 12, 0, 0)
            .both("hand", 14, 0, 0)
            .both("thigh", -10, 0, 0)
            .both("shin", 14, 0, 0);

    static final Pose FLINCH = pose()
            .p("whole", 0, 0.5f, 1.5f)
            .r("body", -16, 0, 0)
            .r("chest", -6, 0, 0)
            .r("head", -22, 0, 0)
            .r("jaw", 24, 0, 0)
            .both("arm", -24, 0, 30)
            .both("forearm", -10, 0, 0);

    static final Pose FLINCH_B = pose()
            .p("whole", 0, 0, 0.8f)
            .r("body", -8, 0, 0)
            .r("head", -10, 14, 0)
            .r("chest", -3, 10, 0)
            .both("arm", -12, 0, 20);

    // ================= Clip builder =================

    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... keyframes) {
        // Clip length and every key time are given in game ticks and divided by 20 to get seconds.
        // For example, a 12-tick clip lasts 0.6 s and a key at tick 7 sits at 0.35 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20.0f);
        // Only looping clips get this call. IDLE_CLIP and CRAWL pass true, and every clip in the
        // CLIPS table passes false.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Arguments alternate tick, pose. The tick may be any Number, such as an int from the
        // entity's arrays. An odd count makes keyframes[i + 1] run past the array, and a value of
        // the wrong type fails the casts.
        for (int i = 0; i < keyframes.length; i += 2) {
            times.add(((Number) keyframes[i]).floatValue() / 20.0f);
            poses.add((Pose) keyframes[i + 1]);
        }
        // Collects every bone named in any key, separately for each channel kind. A bone named in
        // just one key still gets a channel with a keyframe at every key.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            scaleBones.addAll(pose.scale.keySet());
        }
        // One rotation channel per bone, with exactly one keyframe per key, so every channel
        // shares the same key times.
        for (String bone : rotBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A key that leaves out the bone contributes ZERO here, so the bone returns to
                // rest at that tick. For example, in IDLE_CLIP the whole bone's position is
                // 0,0.35,0 only at tick 20 and 0,0,0 at ticks 0, 12, 32 and 40.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                // Rotation and position keyframes use the same interpolation. Scale keyframes
                // further down use a different one.
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone missing from a key defaults to a zero offset, as with rotation.
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        for (String bone : scaleBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale defaults to ONE rather than ZERO, since a missing scale must leave the
                // bone at its normal size and a zero would collapse it. For example, IDLE_CLIP's
                // throat is 1,1,1 at ticks 0 and 40 and 1.15,1.45,1.15 at tick 12.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, frames));
        }
        // Only the keyframe data built above goes into the definition; the Pose objects themselves
        // are not handed to the builder.
        return b.m_232282_();
    }

    /**
     * ZERO and ONE are shared defaults that the code only reads. Static fields initialize in
     * textual order, and the first clip call, for IDLE_CLIP, comes after these lines. A
     * clip-building field moved above them would meet null here and throw a NullPointerException
     * as soon as a key leaves out a bone.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /** The base pose with chest and head twisted sideways by the given amount. */
    static Pose shake(Pose base, float amount) {
        // Reads the base's own chest and head rotation, treating a missing entry as zero, so the
        // twist is added on top of it.
        float[] chest = base.rot.getOrDefault("chest", ZERO);
        float[] head = base.rot.getOrDefault("head", ZERO);
        // The head turns 1.4 times the amount the opposite way and tilts by 0.6 times it. For
        // example, shake(ROARING, 7) gives chest -8,7,0 and head 8,-9.8,4.2, and a negative amount
        // reverses both. Every other bone of the base is kept through with.
        return base.with(pose()
                .r("chest", chest[0], chest[1] + amount, chest[2])
                .r("head", head[0], head[1] - amount * 1.4f, head[2] + amount * 0.6f));
    }

    // ================= The clips =================

    static final AnimationDefinition IDLE_CLIP = clip(40, true,
            0, STAND,
            12, pose().s("throat", 1.15f, 1.45f, 1.15f),
            20, pose().p("whole", 0, 0.35f, 0).r("body", -1.5f, 0, 0).r("head", 1.5f, 0, 0)
                    .s("throat", 1.0f, 1.0f, 1.0f),
            32, pose().s("throat", 1.12f, 1.35f, 1.12f),
            40, STAND);

    /**
     * Loops every 20 ticks. Key 20 repeats key 0 exactly so the cycle joins, and key 10 swaps left
     * and right. Keys 5 and 15 name only the whole position, one forearm and one shin, so arms,
     * thighs, body and head pass through zero there while whole rises by 0.9.
     */
    public static final AnimationDefinition CRAWL = clip(20, true,
            0, pose()
                    .r("right_arm", -20, 0, 0).r("left_arm", 14, 0, 0)
                    .r("right_thigh", 14, 0, 0).r("left_thigh", -12, 0, 0)
                    .r("body", 0, 5, 2).r("head", 0, -5, -2),
            5, pose().p("whole", 0, 0.9f, 0).r("left_forearm", -14, 0, 0).r("right_shin", -10, 0, 0),
            10, pose()
                    .r("left_arm", -20, 0, 0).r("right_arm", 14, 0, 0)
                    .r("left_thigh", 14, 0, 0).r("right_thigh", -12, 0, 0)
                    .r("body", 0, -5, -2).r("head", 0, 5, 2),
            15, pose().p("whole", 0, 0.9f, 0).r("right_forearm", -14, 0, 0).r("left_shin", -10, 0, 0),
            20, pose()
                    .r("right_arm", -20, 0, 0).r("left_arm", 14, 0, 0)
                    .r("right_thigh", 14, 0, 0).r("left_thigh", -12, 0, 0)
                    .r("body", 0, 5, 2).r("head", 0, -5, -2));

    /**
     * Maps an action index to its clip, with 23 slots. The static block below fills every index
     * from 0 to 22, though not in numeric order. This field must come before that block, since
     * static initializers run top to bottom.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[23];

    static {
        // IDLE_CLIP is already built here because its field comes earlier in the file. Several
        // clips below take key ticks from the entity's COMBO_A_HITS, TRIPLE_SLAPS, FLICK_AT and
        // RAIN_BEATS arrays. Changing those values moves the strike and beat poses, while the
        // fixed keys around them stay put, so the key list keeps rising times only while the
        // computed ticks fall between their fixed neighbours.
        CLIPS[0] = IDLE_CLIP;

        // 12 ticks — crouch down with a swelling throat
        CLIPS[1] = clip(12, false,
                0, STAND,
                7, CROUCH_DEEP.with(pose().s("throat", 1.3f, 1.8f, 1.3f)),
                12, CROUCH_DEEP.with(pose().p("whole", 0, -3.2f, 0.5f).s("throat", 1.4f, 2.0f, 1.4f)));

        // 16 ticks — launch, stretch, land
        CLIPS[2] = clip(16, false,
                0, LEAP_UP,
                5, LEAP_STRETCH,
                12, LEAP_STRETCH.with(pose().r("whole", 14, 0, 0).both("arm", -140, 0, 12)),
                16, LANDING);

        // 30 ticks — impact, hold, rise
        CLIPS[3] = clip(30, false,
                0, LANDING,
                3, LANDING.with(pose().p("whole", 0, -4f, -0.5f)),
                12, LANDING.with(pose().r("head", -10, 0, 0)),
                20, CROUCH_LOW,
                30, STAND);

        // 50 ticks — rear up, roar with four shakes, then settle
        CLIPS[4] = clip(50, false,
                0, STAND,
                5, CROUCH_DEEP.with(pose().s("throat", 1.3f, 1.8f, 1.3f)),
                11, ROAR_PRE,
                14, ROARING,
                17, shake(ROARING, 7),
                21, shake(ROARING, -7),
                25, shake(ROARING, 6),
                29, shake(ROARING, -4),
                34, ROAR_PRE,
                42, CROUCH_LOW,
                50, STAND);

        // 40 ticks — right sweep and right backhand on the COMBO_A_HITS ticks
        CLIPS[5] = clip(40, false,
                0, STAND,
                BawLiGuhhBawEntity.COMBO_A_HITS[0] - 5, R_SWEEP_WIND,
                BawLiGuhhBawEntity.COMBO_A_HITS[0], R_SWEEP_STRIKE,
                BawLiGuhhBawEntity.COMBO_A_HITS[0] + 4, R_SWEEP_FOLLOW,
                BawLiGuhhBawEntity.COMBO_A_HITS[1] - 4, R_SWEEP_FOLLOW.with(pose()
                        .r("right_arm", -60, -80, -30).r("chest", 6, -36, 0)),
                BawLiGuhhBawEntity.COMBO_A_HITS[1], R_BACKHAND,
                BawLiGuhhBawEntity.COMBO_A_HITS[1] + 4, R_BACKHAND.with(pose()
                        .r("right_arm", -60, 40, 84).r("chest", 4, 32, 0)),
                BawLiGuhhBawEntity.COMBO_A_HITS[1] + 10, CROUCH_LOW,
                40, STAND);

        // 44 ticks — arms spread wide, then swept together
        CLIPS[6] = clip(44, false,
                0, STAND,
                8, ARMS_WIDE,
                15, ARMS_WIDE.with(pose().both("arm", -26, 40, 92).r("chest", -10, 0, 0)),
                18, ARMS_SWEEP,
                22, ARMS_CROSSED,
                30, ARMS_CROSSED.with(pose().r("head", -4, 0, 0)),
                36, CROUCH_LOW,
                44, STAND);

        // 72 ticks — right and left sweep on the TRIPLE_SLAPS ticks, then a leap into a two-fisted slam
        CLIPS[7] = clip(72, false,
                0, STAND,
                BawLiGuhhBawEntity.TRIPLE_SLAPS[0] - 5, R_SWEEP_WIND,
                BawLiGuhhBawEntity.TRIPLE_SLAPS[0], R_SWEEP_STRIKE,
                BawLiGuhhBawEntity.TRIPLE_SLAPS[0] + 3, R_SWEEP_FOLLOW,
                BawLiGuhhBawEntity.TRIPLE_SLAPS[1] - 5, R_SWEEP_WIND.mirror(),
                BawLiGuhhBawEntity.TRIPLE_SLAPS[1], R_SWEEP_STRIKE.mirror(),
                BawLiGuhhBawEntity.TRIPLE_SLAPS[1] + 3, R_SWEEP_FOLLOW.mirror(),
                30, CROUCH_DEEP.with(pose().both("arm", -40, 0, 10)),
                34, LEAP_UP.with(pose().both("arm", -130, 0, -10)),
                38, FISTS_HIGH,
                39, FISTS_HIGH.with(pose().r("whole", 6, 0, 0).p("whole", 0, 1.5f, 0)),
                42, FISTS_SLAM,
                46, FISTS_SLAM.with(pose().p("whole", 0, -4f, -2f)),
                54, FISTS_SLAM.with(pose().r("head", -10, 0, 0)),
                64, CROUCH_LOW,
                72, STAND);

        // 14 ticks — crouch, hop, settle into the kick crouch
        CLIPS[8] = clip(14, false,
                0, STAND,
                3, CROUCH_DEEP,
                6, LEAP_UP.with(pose().p("whole", 0, 1.5f, 0)),
                10, CROUCH_LOW,
                14, KICK_CROUCH);

        // 28 ticks — coil, kick out, land flat on the belly
        CLIPS[9] = clip(28, false,
                0, KICK_CROUCH,
                8, KICK_COIL,
                11, KICK_COIL.with(pose().p("whole", 0, -3.4f, -1.2f)),
                12, KICK_OUT,
                17, BELLY_FLAT,
                28, BELLY_FLAT.with(pose().r("head", -46, 0, 0)));

        // 34 ticks — lie flat, push up, stand
        CLIPS[10] = clip(34, false,
                0, BELLY_FLAT.with(pose().r("head", -46, 0, 0)),
                10, BELLY_FLAT.with(pose().r("head", -36, 0, 0)),
                20, PUSH_UP,
                27, CROUCH_LOW,
                34, STAND);

        // 74 ticks — wind up, whip and lash, withdraw
        CLIPS[11] = clip(74, false,
                0, STAND,
                6, TONGUE_WIND,
                12, WHIP_HIGH,
                16, WHIP_HIGH,
                20, WHIP_LASH,
                28, WHIP_LASH,
                34, WHIP_HIGH,
                38, WHIP_LASH,
                46, WHIP_LASH,
                54, TONGUE_OPEN,
                62, TONGUE_WIND.with(pose().r("jaw", 10, 0, 0)),
                74, STAND);

        // 78 ticks — whip, slash, low sweep, rear up, slam down
        CLIPS[21] = clip(78, false,
                0, STAND,
                5, TONGUE_WIND,
                10, WHIP_HIGH,
                16, SLASH,
                21, SWEEP_LOW,
                28, SWEEP_LOW.with(pose().r("body", 12, 18, 0)),
                36, WHIP_HIGH,
                43, WHIP_HIGH.with(pose().p("whole", 0, 6, 1.2f).r("body", -34, 0, 0).r("head", 8, 0, 0)),
                47, SLAM_DOWN,
                51, SLAM_DOWN.with(pose().p("whole", 0, -3f, -2.2f)),
                56, SLAM_DOWN.with(pose().r("head", -26, 0, 0)),
                64, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
                78, STAND);

        // 52 ticks — wind up, then point and jerk on the FLICK_AT ticks
        CLIPS[22] = clip(52, false,
                0, STAND,
                5, TONGUE_WIND,
                8, WHIP_HIGH,
                15, WHIP_HIGH.with(pose().r("head", 8, 0, 0)),
                22, WHIP_HIGH,
                25, POINT,
                BawLiGuhhBawEntity.FLICK_AT[0] + 1, POINT_JERK,
                BawLiGuhhBawEntity.FLICK_AT[0] + 4, POINT,
                BawLiGuhhBawEntity.FLICK_AT[1] + 1, POINT_JERK,
                BawLiGuhhBawEntity.FLICK_AT[1] + 4, POINT,
                42, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
                52, STAND);

        // 40 ticks — belly slide, push up, stand
        CLIPS[12] = clip(40, false,
                0, BELLY_SLIDE.with(pose().p("whole", 0, -7, -5)),
                8, BELLY_SLIDE,
                18, BELLY_SLIDE.with(pose().r("head", -36, 0, 0)),
                28, PUSH_UP,
                34, CROUCH_LOW,
                40, STAND);

        // 10 ticks — crouch down
        CLIPS[13] = clip(10, false,
                0, STAND,
                6, CROUCH_DEEP,
                10, CROUCH_DEEP.with(pose().p("whole", 0, -3.2f, 0.5f).both("arm", -24, 0, 14)));

        // 14 ticks — spring out of the crouch, lunge, clutch
        CLIPS[14] = clip(14, false,
                0, LEAP_UP,
                5, LUNGE,
                10, LUNGE.with(pose().both("arm", -110, -26, 22).r("jaw", 30, 0, 0)),
                14, CLUTCH);

        // 40 ticks — clutch, fling overhead, haul, slam the head down
        CLIPS[15] = clip(40, false,
                0, CLUTCH,
                2, FLING,
                6, FLING.with(pose().both("arm", -160, 0, 30)),
                10, LOOK_UP,
                12, LOOK_UP.with(pose().r("jaw", 52, 0, 0)),
                18, LOOK_UP.with(pose().r("head", 14, 6, 0)),
                22, HAUL,
                26, SLAM_HEAD,
                30, SLAM_HEAD.with(pose().p("whole", 0, -3f, -2.8f)),
                36, CROUCH_LOW,
                40, STAND);

        // 22 ticks — let go of the clutch into a landing crouch, then stand
        CLIPS[16] = clip(22, false,
                0, CLUTCH,
                3, LANDING,
                10, LANDING.with(pose().r("head", -6, 0, 0)),
                16, CROUCH_LOW,
                22, STAND);

        // 64 ticks — gather in the throat, spew twice, recover
        CLIPS[17] = clip(64, false,
                0, STAND,
                8, GATHER.with(pose().s("throat", 1.5f, 2.4f, 1.5f)),
                14, GATHER,
                17, SPEW,
                22, SPEW_B,
                28, SPEW,
                34, SPEW_B,
                42, TONGUE_WIND.with(pose().r("jaw", 14, 0, 0)),
                52, CROUCH_LOW,
                64, STAND);

        // 70 ticks — beats on the RAIN_BEATS ticks, then a roar at the sky
        CLIPS[18] = clip(70, false,
                0, STAND,
                6, BEAT_OUT,
                BawLiGuhhBawEntity.RAIN_BEATS[0], BEAT_IN,
                BawLiGuhhBawEntity.RAIN_BEATS[0] + 3, BEAT_OUT,
                BawLiGuhhBawEntity.RAIN_BEATS[1], BEAT_IN,
                BawLiGuhhBawEntity.RAIN_BEATS[1] + 3, BEAT_OUT,
                BawLiGuhhBawEntity.RAIN_BEATS[2], BEAT_IN,
                25, GATHER,
                27, SKY,
                31, shake(SKY, 5),
                35, shake(SKY, -5),
                40, SKY.with(pose().r("jaw", 30, 0, 0)),
                50, ROAR_PRE,
                60, CROUCH_LOW,
                70, STAND);

        // 24 ticks — set, leap, dive into a belly slide
        CLIPS[19] = clip(24, false,
                0, STAND,
                6, DASH_SET,
                9, DASH_SET.with(pose().p("whole", 0, -3.6f, 1.2f)),
                12, LEAP_UP.with(pose().both("arm", -110, 20, 40)),
                15, DIVE,
                20, DIVE.with(pose().r("whole", 64, 0, 0).both("arm", -110, 24, 70)),
                24, BELLY_SLIDE.with(pose().p("whole", 0, -6f, -5f)));

        // 22 ticks — react, recover
        CLIPS[20] = clip(22, false,
                0, STAND,
                3, FLINCH,
                9, FLINCH_B,
                15, pose().r("body", 6, 0, 0).r("head", -4, 0, 0),
                22, STAND);
    }

    /**
     * Returns the clip for an action index, or null for any index outside 0 to 22, so a caller has
     * to expect null. As the only one-argument overload, a call with a single int picks this
     * lookup and not the builder.
     */
    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Everything here is static, so no instance is created.
     */
    private BawLiGuhhBawAnimations() {}
}
