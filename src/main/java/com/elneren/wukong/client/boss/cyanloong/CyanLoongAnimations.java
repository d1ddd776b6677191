/*
 * Builds the cyan loong's keyframe animations out of reusable Pose values. Each Pose maps bone
 * names to rotation triples, and the "whole" bone to an offset. New poses are derived with with(),
 * which leaves the shared constants unchanged. The clip builder turns a list of (tick, pose) pairs
 * into an AnimationDefinition, with one channel per bone named in any frame. Static fields are set
 * up in the order they appear, so a pose or clip can only use constants declared above it. Callers
 * get clips by action number through clip(int), and GLIDE and DEATH are also public fields.
 */
package com.elneren.wukong.client.boss.cyanloong;

import com.elneren.wukong.boss.cyanloong.CyanLoongEntity;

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
 * Keyframed poses and clips for the cyan loong. Each pose sets bone rotations in degrees
 * and an optional offset of the "whole" bone; clips interpolate linearly between poses.
 */
public final class CyanLoongAnimations {

    /**
     * Holds only static poses and clips, so no instance is ever created.
     */
    private CyanLoongAnimations() {}

    // ---- Pose builder ----

    static final class Pose {
        /**
         * Maps each bone name to {x, y, z} rotations in degrees. Being a LinkedHashMap, it keeps
         * the order in which bones were first set, and that order later decides the order of the
         * clip's channels.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Holds offset triples. Within this class only p() writes here, so the only key is
         * "whole".
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Stores a fresh array and returns this, so calls can be chained. It changes this pose in
         * place, so calling it on a shared constant such as STAND would change every clip built
         * from that constant afterwards. Use with() to derive variants instead.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[] { x, y, z });
            return this;
        }

        /**
         * Sets the pitch only, with yaw and roll at zero.
         */
        Pose r(String bone, float x) {
            return r(bone, x, 0f, 0f);
        }

        /** Sets the right and left bone together; the left side has yaw and roll negated. */
        Pose both(String bone, float x, float y, float z) {
            // For example, both("arm", 34, 12, -14) stores right_arm {34, 12, -14} and left_arm
            // {34, -12, 14}.
            rot.put("right_" + bone, new float[] { x, y, z });
            rot.put("left_" + bone, new float[] { x, -y, -z });
            return this;
        }

        /**
         * Sets the pitch on both sides. Because y and z are zero, the left side matches the right
         * exactly.
         */
        Pose both(String bone, float x) {
            return both(bone, x, 0f, 0f);
        }

        /**
         * Always writes the "whole" key, so a second call replaces the first offset rather than
         * adding to it.
         */
        Pose p(float x, float y, float z) {
            pos.put("whole", new float[] { x, y, z });
            return this;
        }

        /**
         * Clones every array, so later changes to the copy never reach the source pose. This is
         * what lets with() build on the shared constants.
         */
        Pose copy() {
            Pose pose = new Pose();
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            return pose;
        }

        /**
         * Copies this pose, then lays the other pose's entries on top. Where both set the same
         * bone, the other pose wins, and that bone keeps its original place in the map order;
         * bones new to this pose are added at the end. Chains apply left to right, so the last
         * with() decides any bone they share.
         */
        Pose with(Pose other) {
            Pose pose = copy();
            other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            return pose;
        }
    }

    /**
     * Starts from an empty pose. Used in a clip, an empty pose keys every bone named elsewhere in
     * that clip to zero.
     */
    static Pose pose() {
        return new Pose();
    }

    /**
     * Worked case: legs(32, 46) gives thighs -32, shins 46 and feet 32 - 46 = -14. The pitches add
     * up to -32 + 46 - 14 = 0, so the foot ends where it started. Both sides are equal because
     * only pitch is set.
     */
    static Pose legs(float thigh, float shin) {
        // Foot cancels the thigh and shin pitch so the sole stays level.
        return pose().both("thigh", -thigh).both("shin", shin)
                .both("foot", thigh - shin);
    }

    /**
     * Sets an unequal stance: the right leg is bent forward and the left is set back. Each bone
     * gets pitch only. Callers stack body, arm and offset settings on top.
     */
    static Pose lunge() {
        return pose().r("right_thigh", -38).r("right_shin", 40).r("right_foot", -2)
                .r("left_thigh", 18).r("left_shin", 12).r("left_foot", -24);
    }

    // ---- Base poses ----

    static final Pose STAND = pose();

    // ---- Attitude poses ----

    static final Pose CROUCH = legs(32, 46).p(0, -3.0f, 0.3f).r("body", 10)
            .r("chest", 4).r("head", -12);

    /**
     * Like CROUCH but deeper: legs(52, 80) gives feet 52 - 80 = -28, with a lower "whole" offset
     * of -5.4.
     */
    static final Pose DEEP_CROUCH = legs(52, 80).p(0, -5.4f, 0).r("body", 26)
            .r("chest", 10).r("head", -18);

    /**
     * both("arm", 34, 12, -14) mirrors the yaw and roll, so the arms spread symmetrically. GLIDE
     * and CLIPS[5] build on this pose.
     */
    static final Pose HANDS_BACK = pose().r("body", -4).r("chest", -6).r("neck", -4).r("head", -8)
            .both("arm", 34, 12, -14).both("forearm", -80)
            .both("hand", 0)
            .r("sword", 52)
            .both("thigh", -6).both("shin", 26).both("foot", 30)
            .r("tail1", 10).r("tail2", 6);

    // ---- Right-hand swing ----

    /** Wind-up: chest turned, sword arm drawn back. */
    static final Pose R_WIND = pose().p(0, -0.8f, 0.6f).r("body", 0, 10, 0)
            .r("chest", -2, 34, 0).r("head", 0, -28, 0)
            .r("right_arm", 18, 0, 58).r("right_forearm", -28).r("sword", 42)
            .r("left_arm", -30, 0, -20).r("left_forearm", -30)
            .r("right_thigh", -4).r("left_thigh", -20).r("left_shin", 14)
            .r("tail1", 0, -14, 0);

    /** Lunge into the hit, sword arm forward. */
    static final Pose R_HIT = lunge().p(0, -1.8f, -1.2f)
            .r("body", 8, -12, 0)
            .r("chest", 6, -30, 0).r("head", 0, 26, 0)
            .r("right_arm", -86, 0, -8).r("right_forearm", -4).r("sword", 6)
            .r("left_arm", -10, 0, -35)
            .r("tail1", 0, 16, 0);

    /** Follow-through after the hit. */
    static final Pose R_FOLLOW = lunge().p(0, -1.6f, -1.0f)
            .r("body", 8, -16, 0)
            .r("chest", 6, -50, 0).r("head", 0, 34, 0)
            .r("right_arm", -62, 0, -42).r("right_forearm", -18).r("sword", 18)
            .r("left_arm", -8, 0, -38)
            .r("tail1", 0, 20, 0);

    // ---- Back swing ----

    static final Pose BACK_HIT = lunge().p(0, -1.8f, -1.2f)
            .r("body", 8, 14, 0)
            .r("chest", 6, 30, 0).r("head", 0, -24, 0)
            .r("right_arm", -82, 0, 62).r("right_forearm", -4).r("sword", 2)
            .r("left_arm", -20, 0, -15)
            .r("tail1", 0, -16, 0);

    /**
     * Mirrors BACK_HIT with smaller arm pitch and more chest yaw. It is keyed four ticks after the
     * second swing hit in CLIPS[3] and CLIPS[15].
     */
    static final Pose BACK_FOLLOW = lunge().p(0, -1.4f, -0.8f)
            .r("body", 6, 18, 0)
            .r("chest", 4, 44, 0).r("head", 0, -30, 0)
            .r("right_arm", -42, 0, 82).r("right_forearm", -10).r("sword", 16)
            .r("left_arm", -20, 0, -12)
            .r("tail1", 0, -20, 0);

    // ---- Overhead chop ----

    /** Overhead raise — blade over the crown. */
    static final Pose OVERHEAD = pose().p(0, 0.4f, 0.6f).r("body", -6)
            .r("chest", -12, 8, 0).r("head", -10)
            .r("right_arm", -168, 0, 6).r("right_forearm", -26).r("sword", 64)
            .r("left_arm", -30, 0, -25).r("left_forearm", -25)
            .r("right_thigh", -4).r("left_thigh", -16).r("left_shin", 10)
            .r("tail1", 8);

    /** Lunging downward chop. */
    static final Pose CHOP_DOWN = lunge().p(0, -2.8f, -1.6f)
            .r("body", 18)
            .r("chest", 10, -4, 0).r("neck", 14).r("head", 10)
            .r("jaw", 14)
            .r("right_arm", -78, 0, 0).r("right_forearm", -6).r("sword", 2)
            .r("left_arm", -15, 0, -30)
            .r("tail1", 14).r("tail2", 8);

    // ---- Two-handed chop ----

    static final Pose BOTH_UP = pose().p(0, 0.4f, 0.6f).r("body", -6)
            .r("chest", -14).r("head", -12)
            .both("arm", -164, 0, -16).both("forearm", -34)
            .r("sword", 78)
            .r("tail1", 8)
            .r("right_thigh", -2).r("left_thigh", -14).r("left_shin", 8);

    /**
     * Built on lunge(), so the legs are uneven. DIVE_IMPACT swaps them for symmetric legs.
     */
    static final Pose BOTH_CHOP = lunge().p(0, -3.0f, -1.6f)
            .r("body", 20)
            .r("chest", 12).r("neck", 10).r("head", 8)
            .r("jaw", 18)
            .both("arm", -72, 0, -18).both("forearm", -10)
            .r("sword", 4)
            .r("tail1", 16).r("tail2", 8);

    // ---- Claw ----

    static final Pose CLAW_UP = pose().p(0, 0.3f, 0.4f).r("body", -4)
            .r("chest", -10, -22, 0).r("head", -6, 18, 0)
            .r("left_arm", -158, 0, -12).r("left_forearm", -20).r("left_hand", -20)
            .r("right_arm", 12, 0, 26).r("sword", -10)
            .r("left_thigh", -6).r("right_thigh", -14).r("right_shin", 10);

    /**
     * Starts from legs(36, 50), so both feet get 36 - 50 = -14 before the claw settings are added.
     */
    static final Pose CLAW_SLAM = legs(36, 50).p(0, -4.2f, -1.2f).r("body", 26)
            .r("chest", 14, -10, 0).r("neck", 6).r("head", 4)
            .r("jaw", 22)
            .r("left_arm", -62, 0, 4).r("left_forearm", 0).r("left_hand", -24)
            .r("right_arm", 22, 0, 42).r("sword", 0)
            .r("tail1", 14);

    // ---- Ball throw ----

    static final Pose BALL_UP = pose().p(0, 0.2f, 0.6f).r("body", -6)
            .r("chest", -14, -16, 0).r("neck", 4).r("head", -2, 14, 0).r("jaw", 10)
            .r("left_arm", -172, 0, -26).r("left_forearm", -14).r("left_hand", -30)
            .r("right_arm", -4, 0, 20).r("sword", -6)
            .r("left_thigh", 8).r("right_thigh", -20).r("right_shin", 12)
            .r("tail1", 6);

    /**
     * Sets its legs by hand instead of calling lunge(): the left and right legs take values that
     * mirror lunge()'s, so the stance leads with the opposite foot from the sword swings.
     */
    static final Pose BALL_THROW_POSE = pose().p(0, -2.0f, -1.0f).r("body", 20)
            .r("chest", 10, 14, 0).r("head", 0, -12, 0).r("jaw", 24)
            .r("left_arm", -48, 0, -6).r("left_forearm", -8).r("left_hand", -10)
            .r("right_arm", 14, 0, 30).r("sword", 0)
            .r("left_thigh", -40).r("left_shin", 40).r("left_foot", -2)
            .r("right_thigh", 16).r("right_shin", 12).r("right_foot", -26);

    // ---- Ground travel & posture ----

    /** Charging run: forward lean, tail streaming behind. */
    static final Pose RUSH = pose().p(0, 1.0f, 0).r("body", 26)
            .r("chest", 10).r("head", -24)
            .r("right_arm", -88, 0, 78).r("right_forearm", 0).r("sword", 12)
            .r("left_arm", -30, 0, -52).r("left_forearm", -20)
            .both("thigh", 12).both("shin", 40).both("foot", 30)
            .r("tail1", 24).r("tail2", 10);

    /** Crouched landing with the sword drawn back. */
    static final Pose LAND_DRAWN = legs(34, 46).p(0, -3.2f, 0.2f).r("body", 12)
            .r("chest", 2, 26, 0).r("head", 0, -24, 0)
            .r("right_arm", 30, 0, 42).r("right_forearm", -20).r("sword", 52)
            .r("left_arm", -42, 0, -24).r("left_forearm", -30)
            .r("tail1", 10);

    // ---- Dive sequence ----

    static final Pose DIVE_UP = pose().r("body", -8).r("chest", -14).r("head", -14)
            .r("right_arm", -168, 0, 10).r("right_forearm", -20).r("sword", 70)
            .r("left_arm", -120, 0, -40).r("left_forearm", -20)
            .both("thigh", 14).both("shin", 22).both("foot", 32)
            .r("tail1", -10).r("tail2", -8);

    /** Airborne tuck: both arms up, legs folded. */
    static final Pose DIVE_TUCK = BOTH_UP.with(pose().r("chest", -18)
            .both("thigh", -58).both("shin", 88).both("foot", -10)
            .r("tail1", 20));

    /**
     * The chain runs left to right. legs(54, 82) replaces BOTH_CHOP's lunge legs with a deep, even
     * crouch (feet 54 - 82 = -28). The last pose then overrides the offset and raises body and
     * chest from 20 and 12 to 28 and 14, while keeping BOTH_CHOP's arms, sword, jaw and tail.
     */
    static final Pose DIVE_IMPACT = BOTH_CHOP.with(legs(54, 82))
            .with(pose().p(0, -5.6f, -1.0f).r("body", 28).r("chest", 14));

    // ---- Sweep / pierce / leap ----

    /** Tail sweep raise: tail held high. */
    static final Pose TAIL_UP = pose().r("body", 14).r("chest", 2).r("head", -6, 26, 0)
            .r("neck", 0, 14, 0)
            .r("tail1", 52, 24, 0).r("tail2", 22, 10, 0).r("tail3", 8).r("tail4", -6)
            .r("right_arm", -10, 0, 24).r("left_arm", -20, 0, -20);

    /**
     * This is the only pose that sets yaw on "hips". In clips, every other frame keys "hips" back
     * to zero, and that is what makes the hip turn happen.
     */
    static final Pose TAIL_SWEPT = pose().p(0, -1.0f, 0).r("hips", 0, 26, 0)
            .r("body", 14).r("chest", 2, 18, 0).r("head", 0, -12, 0)
            .r("tail1", 40, -72, 0).r("tail2", 10, -28, 0).r("tail3", 0, -18, 0).r("tail4", 0, -10, 0)
            .r("right_arm", -10, 0, 34).r("left_arm", -30, 0, -34)
            .r("right_thigh", -16).r("left_thigh", 6);

    /**
     * Keeps TAIL_SWEPT and swings the first two tail bones and the hips further. Both tail clips
     * show it right after TAIL_SWEPT.
     */
    static final Pose TAIL_FOLLOW = TAIL_SWEPT.with(pose().r("tail1", 30, -86, 0)
            .r("tail2", 6, -34, 0).r("hips", 0, 30, 0));

    /**
     * Lifts the "whole" offset both up and back (1.5, 1.6), and uses even folded legs with feet at
     * -4.
     */
    static final Pose LEAP_BACK = pose().p(0, 1.5f, 1.6f).r("body", -6)
            .r("chest", -8).r("head", -8)
            .r("right_arm", -40, 0, 44).r("sword", 20)
            .r("left_arm", -40, 0, -44)
            .both("thigh", -48).both("shin", 70).both("foot", -4)
            .r("tail1", 20);

    /**
     * The left hand is set to zero on purpose, so the key is present and holds the hand flat in
     * frames that follow a pose which bent it.
     */
    static final Pose BLADE_UP = pose().p(0, -0.5f, 0).r("body", -2)
            .r("chest", -8).r("neck", -6).r("head", -8)
            .r("right_arm", -96, 0, -20).r("right_forearm", -50).r("sword", 10)
            .r("left_arm", -92, 0, 26).r("left_forearm", -48).r("left_hand", 0, 0, 0)
            .r("left_thigh", -14).r("left_shin", 10);

    /**
     * Raises the left arm from -92 to -150 pitch over BLADE_UP. In CLIPS[14] this is reached
     * slowly, across ticks 22 to 46.
     */
    static final Pose BLADE_RUBBED = BLADE_UP.with(pose().r("left_arm", -150, 0, 20)
            .r("left_forearm", -18).r("head", -18).r("neck", -10));

    /**
     * Both arms are raised almost straight up (-175) and the sword is pitched to 86, ready for
     * PLUNGED.
     */
    static final Pose PLUNGE_UP = pose().p(0, 0.5f, 0.4f).r("body", -4)
            .r("chest", -12).r("head", -10).r("jaw", 16)
            .both("arm", -175, 0, -10).both("forearm", -10)
            .r("sword", 86)
            .r("left_thigh", -12).r("left_shin", 8);

    /**
     * The sword pitch of 100 is the largest used in the class, and CLIPS[14] holds it for 34
     * ticks.
     */
    static final Pose PLUNGED = legs(38, 56).p(0, -4.2f, -0.4f).r("body", 22)
            .r("chest", 13).r("neck", 8).r("head", 6).r("jaw", 30)
            .both("arm", -52, 0, -14).both("forearm", -20)
            .r("sword", 100)
            .r("tail1", 16);

    /**
     * Returns the arms halfway (-110) and the sword to 40 between PLUNGED and STAND.
     */
    static final Pose PULL_OUT = pose().p(0, -0.6f, 0).r("body", 4)
            .r("chest", -6).r("head", -8)
            .both("arm", -110, 0, -14).both("forearm", -20)
            .r("sword", 40);

    // ---- Arc slash ----

    /** Both arms raised high, chest turned far back. */
    static final Pose ARC_WIND = pose().p(0, -1.4f, 0.6f).r("body", 0, 14, 0)
            .r("chest", -12, 40, 0).r("head", 0, -36, 0)
            .r("right_arm", -150, 0, 62).r("right_forearm", -40).r("sword", 60)
            .r("left_arm", -140, 0, 12).r("left_forearm", -40)
            .r("right_thigh", -10, 0, 10).r("left_thigh", -30, 0, -10).r("left_shin", 18)
            .r("tail1", 0, -18, 0);

    /**
     * Turns the chest yaw to -52 from ARC_WIND's 40. Between the two frames of CLIPS[16], that is
     * a 92-degree turn over four ticks.
     */
    static final Pose ARC_HIT = lunge().p(0, -2.6f, -1.2f)
            .r("body", 14, -16, 0)
            .r("chest", 6, -52, 0).r("head", 0, 36, 0).r("jaw", 24)
            .r("right_arm", -90, 0, -30).r("right_forearm", -4).r("sword", 2)
            .r("left_arm", -62, 0, 30)
            .r("tail1", 0, 22, 0);

    /**
     * Only the chest and arms change, so jaw, legs and offset stay as in ARC_HIT.
     */
    static final Pose ARC_FOLLOW = ARC_HIT.with(pose().r("chest", 6, -74, 0)
            .r("right_arm", -62, 0, -62).r("left_arm", -40, 0, 20));

    // ---- Seated rise and roar ----

    static final Pose SEATED = pose().p(0, -8.6f, 1.6f).r("body", 22)
            .r("chest", 8).r("neck", 4).r("head", -2)
            .both("thigh", -72, 0, 30).both("shin", 98).both("foot", -10)
            .r("right_arm", -56, 0, 0).r("right_forearm", -22)
            .r("left_arm", -44, 0, 6).r("left_forearm", -46)
            .r("tail1", 34).r("tail2", 10).r("tail3", -10);

    /**
     * Builds on CROUCH, so the "whole" offset rises from SEATED's -8.6 to CROUCH's -3.0 while the
     * sword arm is lifted.
     */
    static final Pose RISING = CROUCH.with(pose().r("right_arm", -118, 0, 4)
            .r("right_forearm", -16).r("head", -16));

    /** Sword arm raised high. */
    static final Pose ROD_UP = pose().r("chest", -6).r("head", -14)
            .r("right_arm", -165, 0, 10).r("right_forearm", -10).r("rod", 53)
            .r("sword", 60)
            .r("left_arm", -20, 0, -20);

    /** Same pose, chest and head tilted further back. */
    static final Pose SWORD_SHOWN = ROD_UP.with(pose().r("chest", -12)
            .r("neck", -6, 0, 0).r("head", -24));

    /** Sword lowered. */
    static final Pose SWORD_DOWN = pose().p(0, -1.4f, 0).r("body", 10)
            .r("right_arm", -20, 0, 46).r("right_forearm", -10).r("sword", 20)
            .r("left_arm", -24, 0, -24).r("left_forearm", -20);

    /** The roar — head thrown back, jaw open. */
    static final Pose ROAR = SWORD_DOWN.with(pose().p(0, 0.0f, 0.3f).r("body", 2)
            .r("chest", -12)
            .r("neck", -12).r("head", -28)
            .r("jaw", 40)
            .r("left_arm", -40, 0, -50)
            .r("left_forearm", -30));

    // ---- Hit staggers ----

    static final Pose STAGGERED = pose().p(0, 0.0f, 1.6f).r("body", -12)
            .r("chest", -10).r("neck", -8).r("head", -18)
            .r("jaw", 24)
            .r("right_arm", 10, 0, 34)
            .r("left_arm", 10, 0, -34)
            .both("thigh", 6).both("shin", -4);

    // ---- Clip builder ----

    /** Builds a clip from alternating (tick, pose) pairs; bones missing from a pose key to zero. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // The length in ticks is divided by 20, the same scale applied to each keyframe time
        // below. For example, 80 ticks gives 4.0.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        // The builder call here is made only when loop is true. Non-looping clips skip it.
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // frames must alternate a Number and a Pose. An odd count fails at frames[i + 1], and a
        // pair in the wrong order fails on the cast. Frames are kept in the order given and never
        // sorted, so callers must list ticks in ascending order.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // The union of bones across all frames. A bone set in any single frame gets a keyframe in
        // every frame, so each channel has exactly poses.size() keys.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone a frame doesn't set falls back to ZERO. In IDLE_CLIP, for example,
                // "chest" is keyed 0 at time 0, -2 at time 2.0 and 0 at time 4.0.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Channels built from the rot maps use this target; the pos maps below use another.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Shared fallback that is only read, never written. Static fields are set in textual order, so
     * this must stay above the first constant that calls clip(); otherwise getOrDefault would hand
     * back null during class setup.
     */
    private static final float[] ZERO = { 0, 0, 0 };

    // ---- Clips ----

    static final AnimationDefinition IDLE_CLIP = clip(80, true,
            0, STAND,
            40, pose().p(0, 0.25f, 0).r("chest", -2).r("head", 2)
                    .r("sword", -3).r("right_arm", -2).r("left_arm", -2, 0, -2)
                    .r("tail1", 0, 5, 0),
            80, STAND);

    /**
     * The first and last frames are equal, so the loop wraps without a jump. The midpoint lifts
     * "whole" from 1.4 to 2.2 and points the feet to 36.
     */
    public static final AnimationDefinition GLIDE = clip(40, true,
            0, HANDS_BACK.with(pose().p(0, 1.4f, 0).r("body", 4)),
            20, HANDS_BACK.with(pose().p(0, 2.2f, 0).r("body", 6).both("foot", 36)
                    .r("tail1", 14, 6, 0)),
            40, HANDS_BACK.with(pose().p(0, 1.4f, 0).r("body", 4)));

    /**
     * Non-looping, and the last frame sits at the full 30-tick length, so the clip stops on the
     * slumped pose. Every bone set at ticks 16 and 30 starts from zero at tick 0, because STAND
     * sets nothing.
     */
    public static final AnimationDefinition DEATH = clip(30, false,
            0, STAND,
            6, STAGGERED,
            16, pose().p(0, -6.5f, 0).r("right_thigh", -70).r("right_shin", 70).r("right_foot", 0)
                    .r("left_thigh", 10).r("left_shin", 100).r("left_foot", -50)
                    .r("body", 18).r("chest", 8).r("head", -6)
                    .r("right_arm", -62, 0, 10).r("right_forearm", -10).r("sword", 70)
                    .r("left_arm", -10, 0, -14),
            30, pose().p(0, -7.5f, 0.4f).r("right_thigh", -72).r("right_shin", 74).r("right_foot", 0)
                    .r("left_thigh", 12).r("left_shin", 104).r("left_foot", -50)
                    .r("body", 36).r("chest", 16).r("neck", 12).r("head", 12)
                    .r("jaw", 14)
                    .r("right_arm", -60, 0, 10).r("right_forearm", -14).r("sword", 72)
                    .r("left_arm", 6, 0, -8).r("tail1", 30));

    // ---- Clip rack ----

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[18];

    static {
        // Every slot from 0 to 17 is filled below, though not in index order: CLIPS[17] comes
        // after CLIPS[13].
        CLIPS[0] = IDLE_CLIP;

        // Seated → rise → sword shown → roar.
        CLIPS[1] = clip(64, false,
                0, SEATED,
                12, SEATED.with(pose().r("head", 4).r("chest", 10)),
                16, RISING,
                22, ROD_UP,
                26, ROD_UP,
                32, SWORD_SHOWN,
                36, SWORD_SHOWN.with(pose().r("right_arm", -172, 0, 14)),
                40, SWORD_DOWN,
                46, ROAR,
                52, ROAR.with(pose().r("head", -24, 6, 0)),
                58, SWORD_DOWN.with(pose().p(0, -0.4f, 0)),
                64, STAND);

        // The tick-6 chain first applies R_WIND over CROUCH, which replaces CROUCH's chest and
        // offset. legs(32, 46) and the last pose then put back CROUCH's own legs and offset of (0,
        // -3.0, 0.3), while R_WIND's arms, chest and head stay.
        CLIPS[2] = clip(60, false,
                0, STAND,
                6, CROUCH.with(R_WIND).with(legs(32, 46)).with(pose().p(0, -3.0f, 0.3f)),
                11, R_WIND.with(pose().p(0, 1.2f, 0).both("thigh", -40).both("shin", 70).both("foot", -10)),
                15, R_WIND.with(pose().r("right_arm", 22, 0, 64).r("chest", -2, 40, 0)),
                18, R_HIT,
                22, R_FOLLOW,
                28, R_FOLLOW.with(pose().p(0, -1.0f, -0.6f)),
                32, OVERHEAD,
                35, OVERHEAD.with(pose().r("right_arm", -176, 0, 6).r("chest", -16, 8, 0)),
                38, CHOP_DOWN,
                46, CHOP_DOWN,
                56, STAND,
                60, STAND);

        // Hit frames are placed relative to CyanLoongEntity.SWING_HITS, so each keyed hit pose
        // lines up with the entity's hit ticks. To keep the frames in ascending order,
        // SWING_HITS[0] has to be at least 6 so its -5 frame stays after tick 0, and SWING_HITS[1]
        // + 4 has to stay below the fixed 34 that follows.
        CLIPS[3] = clip(66, false,
                0, STAND,
                CyanLoongEntity.SWING_HITS[0] - 5, R_WIND,
                CyanLoongEntity.SWING_HITS[0] - 2, R_WIND.with(pose().r("right_arm", 22, 0, 64)),
                CyanLoongEntity.SWING_HITS[0], R_HIT,
                CyanLoongEntity.SWING_HITS[0] + 4, R_FOLLOW,
                CyanLoongEntity.SWING_HITS[1] - 3, R_FOLLOW.with(pose().r("chest", 6, -58, 0).r("right_arm", -60, 0, -52)),
                CyanLoongEntity.SWING_HITS[1], BACK_HIT,
                CyanLoongEntity.SWING_HITS[1] + 4, BACK_FOLLOW,
                34, CLAW_UP,
                41, CLAW_UP.with(pose().r("left_arm", -166, 0, -12).r("chest", -14, -26, 0)),
                44, CLAW_SLAM,
                52, CLAW_SLAM,
                60, STAND,
                66, STAND);

        // Holding BOTH_CHOP from tick 22 to 30 keeps the blade down for 8 ticks before it eases
        // back to STAND at 40.
        CLIPS[4] = clip(44, false,
                0, STAND,
                10, BOTH_UP,
                18, BOTH_UP.with(pose().r("chest", -18).both("arm", -170, 0, -16)),
                22, BOTH_CHOP,
                30, BOTH_CHOP,
                40, STAND,
                44, STAND);

        // The clip ends at 18 on a leaning variant, not on STAND, so it finishes held in the
        // HANDS_BACK pose.
        CLIPS[5] = clip(18, false,
                0, STAND,
                6, HANDS_BACK,
                14, HANDS_BACK.with(pose().r("chest", -10).r("head", -14)),
                18, HANDS_BACK.with(pose().r("body", 10).r("chest", 0)));

        // Only the right arm differs at tick 0. It eases to RUSH's (-88, 0, 78) by tick 3, and the
        // pose then holds until 16.
        CLIPS[6] = clip(16, false,
                0, RUSH.with(pose().r("right_arm", -60, 0, 50)),
                3, RUSH,
                16, RUSH);

        // Drawn landing flowing into a right-hand strike.
        CLIPS[7] = clip(34, false,
                0, LAND_DRAWN.with(legs(44, 62)).with(pose().p(0, -4.2f, 0.2f)),
                5, LAND_DRAWN,
                12, LAND_DRAWN.with(pose().r("right_arm", 34, 0, 50).r("chest", 2, 32, 0)),
                16, R_HIT,
                21, R_FOLLOW,
                29, STAND,
                34, STAND);

        // Ends on DIVE_TUCK, the pose CLIPS[9] and the first frame of CLIPS[10] build on, so these
        // clips join without a jump.
        CLIPS[8] = clip(14, false,
                0, STAND,
                3, CROUCH,
                7, DIVE_UP,
                14, DIVE_TUCK);

        // Only chest and arm pitch rise over the 16 ticks (chest -18 to -24, arms -164 to -176),
        // keeping the tuck while tilting further back.
        CLIPS[9] = clip(16, false,
                0, DIVE_TUCK,
                8, DIVE_TUCK.with(pose().r("chest", -22).both("arm", -172, 0, -16)),
                16, DIVE_TUCK.with(pose().r("chest", -24).both("arm", -176, 0, -16)));

        // The chest pitch goes from -20 to 0 while the body leans to 14, unwinding the tuck over
        // 10 ticks.
        CLIPS[10] = clip(10, false,
                0, DIVE_TUCK.with(pose().r("chest", -20)),
                4, DIVE_TUCK.with(pose().r("chest", -6).r("body", 10)),
                10, DIVE_TUCK.with(pose().r("chest", 0).r("body", 14)));

        // Opens on DIVE_IMPACT and holds it for 8 ticks. The right arm and sword move only from
        // tick 18, in the crouch.
        CLIPS[11] = clip(28, false,
                0, DIVE_IMPACT,
                8, DIVE_IMPACT,
                18, CROUCH.with(pose().r("right_arm", -40, 0, 20).r("sword", 30)),
                28, STAND);

        // Ball raise → throw → settle.
        CLIPS[12] = clip(54, false,
                0, STAND,
                10, BALL_UP,
                22, BALL_UP.with(pose().r("left_arm", -178, 0, -22).r("chest", -18, -20, 0)),
                26, BALL_THROW_POSE,
                34, BALL_THROW_POSE,
                48, STAND,
                54, STAND);

        // Tail sweep: raise, swing, follow through.
        CLIPS[13] = clip(36, false,
                0, STAND,
                5, TAIL_UP,
                9, TAIL_UP.with(pose().r("tail1", 54, 40, 0).r("tail2", 24, 18, 0)),
                12, TAIL_UP.with(pose().r("tail1", 56, 48, 0).r("hips", 0, -14, 0)),
                15, TAIL_SWEPT,
                20, TAIL_FOLLOW,
                30, STAND,
                36, STAND);

        // Shorter tail sweep.
        CLIPS[17] = clip(30, false,
                0, STAND,
                5, TAIL_UP.with(pose().r("tail1", 56, 48, 0).r("hips", 0, -14, 0)),
                9, TAIL_SWEPT,
                14, TAIL_FOLLOW,
                24, STAND,
                30, STAND);

        // Leap back, claw slam, blade rub, plunge, pull out.
        CLIPS[14] = clip(100, false,
                0, CROUCH,
                4, LEAP_BACK,
                8, CROUCH,
                11, CLAW_UP,
                16, CLAW_SLAM,
                20, CLAW_SLAM,
                22, BLADE_UP,
                46, BLADE_RUBBED,
                48, PLUNGE_UP,
                52, PLUNGED,
                86, PLUNGED.with(pose().r("head", -10).r("neck", -6, 0, 0)),
                91, PULL_OUT,
                96, STAND,
                100, STAND);

        // Draw, two swings, overhead chop.
        CLIPS[15] = clip(74, false,
                0, STAND,
                4, pose().r("right_arm", -84, 0, 16).r("right_forearm", -10).r("sword", 0).r("chest", -4, 10, 0),
                12, pose().r("right_arm", -84, 0, 16).r("right_forearm", -10).r("sword", 0).r("chest", -4, 10, 0),
                CyanLoongEntity.THUNDER_HITS[0] - 3, RUSH.with(pose().p(0, -0.6f, 0)).with(R_WIND),
                CyanLoongEntity.THUNDER_HITS[0], R_HIT,
                CyanLoongEntity.THUNDER_HITS[0] + 4, R_FOLLOW,
                CyanLoongEntity.THUNDER_HITS[1] - 3, R_FOLLOW.with(pose().r("chest", 6, -58, 0).r("right_arm", -60, 0, -52)),
                CyanLoongEntity.THUNDER_HITS[1], BACK_HIT,
                CyanLoongEntity.THUNDER_HITS[1] + 4, BACK_FOLLOW,
                38, OVERHEAD,
                42, OVERHEAD.with(pose().r("right_arm", -176, 0, 6)),
                44, CHOP_DOWN,
                54, CHOP_DOWN,
                68, STAND,
                74, STAND);

        // Long wind-up into an arc slash.
        CLIPS[16] = clip(76, false,
                0, STAND,
                10, ARC_WIND,
                22, ARC_WIND.with(pose().r("chest", -14, 44, 0).r("right_arm", -152, 0, 66)),
                34, ARC_WIND.with(pose().r("chest", -12, 42, 0)),
                42, ARC_WIND.with(pose().r("chest", -14, 48, 0).r("right_arm", -150, 0, 70)),
                46, ARC_HIT,
                52, ARC_FOLLOW,
                62, ARC_FOLLOW,
                72, STAND,
                76, STAND);
    }

    /**
     * Returns null for any action outside 0 to 17, so callers must be ready for a missing clip.
     * For example, clip(18) and clip(-1) both give null.
     */
    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
