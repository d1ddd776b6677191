/*
 * Builds keyframed skeletal animations for the Whiteclad boss model. Callers start from pose(),
 * chain r/p and the limb helpers to set per-bone rotations and positions, and derive variants with
 * copy() or with(). clip() then turns a timed sequence of poses into an AnimationDefinition with
 * one channel per bone. Each pose holds only the bones it sets, and clip() fills any bone a pose
 * leaves out with zeros.
 */
package com.elneren.wukong.client.boss.whiteclad;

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

final class Pose {
    /**
     * Rest rotations of the right arm and forearm: right() subtracts them, so callers pass
     * absolute angles and the stored value is the offset from rest. For example, right(-5, 0, 8,
     * -85, ...) stores zeros for both.
     */
    private static final float[] R_ARM = new float[]{-5.0F, 0.0F, 8.0F};
    private static final float R_FORE = -85.0F;
    private static final float[] L_ARM = new float[]{4.0F, 0.0F, -7.0F};
    private static final float L_FORE = -12.0F;
    private static final float L_HAND = -10.0F;
    /**
     * Insertion-ordered bone maps; putting a bone that is already present replaces its value.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static Pose pose() {
        return new Pose();
    }

    Pose r(String bone, float x, float y, float z) {
        this.rot.put(bone, new float[]{x, y, z});
        return this;
    }

    Pose p(String bone, float x, float y, float z) {
        this.pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * Only the arm and forearm are offset from rest; the hand and spear values are stored as
     * given.
     */
    Pose right(float armX, float armY, float armZ, float fore, float hand, float spear) {
        this.rot.put("right_arm", new float[]{armX - R_ARM[0], armY - R_ARM[1], armZ - R_ARM[2]});
        this.rot.put("right_forearm", new float[]{fore - R_FORE, 0.0F, 0.0F});
        this.rot.put("right_hand", new float[]{hand, 0.0F, 0.0F});
        this.rot.put("spear", new float[]{spear, 0.0F, 0.0F});
        return this;
    }

    Pose left(float armX, float armY, float armZ, float fore, float hand, float spear) {
        this.rot.put("left_arm", new float[]{armX - L_ARM[0], armY - L_ARM[1], armZ - L_ARM[2]});
        this.rot.put("left_forearm", new float[]{fore - L_FORE, 0.0F, 0.0F});
        // Unlike the right hand, the left hand is offset by L_HAND.
        this.rot.put("left_hand", new float[]{hand - L_HAND, 0.0F, 0.0F});
        this.rot.put("left_spear", new float[]{spear, 0.0F, 0.0F});
        return this;
    }

    /**
     * Passing L_HAND leaves the left hand at its rest offset of zero, and the left spear at zero.
     */
    Pose left(float armX, float armY, float armZ, float fore) {
        return this.left(armX, armY, armZ, fore, L_HAND, 0.0F);
    }

    /**
     * The spread goes on the Z axis with opposite signs on each leg's thigh and foot, mirrored
     * between legs. For spread = 5: right_thigh 5, right_foot -5, left_thigh -5, left_foot 5.
     */
    Pose legs(float rightThigh, float rightShin, float rightFoot, float leftThigh, float leftShin, float leftFoot, float spread) {
        this.rot.put("right_thigh", new float[]{rightThigh, 0.0F, spread});
        this.rot.put("right_shin", new float[]{rightShin, 0.0F, 0.0F});
        this.rot.put("right_foot", new float[]{rightFoot, 0.0F, -spread});
        this.rot.put("left_thigh", new float[]{leftThigh, 0.0F, -spread});
        this.rot.put("left_shin", new float[]{leftShin, 0.0F, 0.0F});
        this.rot.put("left_foot", new float[]{leftFoot, 0.0F, spread});
        return this;
    }

    /**
     * Clones every array so that editing the copy never changes this pose.
     */
    Pose copy() {
        Pose result = new Pose();
        this.rot.forEach((bone, values) -> result.rot.put(bone, (float[])values.clone()));
        this.pos.forEach((bone, values) -> result.pos.put(bone, (float[])values.clone()));
        return result;
    }

    /**
     * Returns a new pose in which other's bones override this pose's bones; neither input is
     * changed.
     */
    Pose with(Pose other) {
        Pose result = this.copy();
        other.rot.forEach((bone, values) -> result.rot.put(bone, (float[])values.clone()));
        other.pos.forEach((bone, values) -> result.pos.put(bone, (float[])values.clone()));
        return result;
    }

    /**
     * Durations and frame times are in ticks and are divided by 20 to give seconds. frames needs
     * an even length, alternating a Number and a Pose; an odd length fails at frames[i + 1], and
     * wrong types throw ClassCastException.
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20.0F);
        if (loop) {
            builder.m_232274_();
        }

        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();

        // frames alternate: tick time, then the pose at that time
        for(int i = 0; i < frames.length; i += 2) {
            times.add(((Number)frames[i]).floatValue() / 20.0F);
            poses.add((Pose)frames[i + 1]);
        }

        // The channel set is the union of bones across all poses, so every channel gets exactly
        // one key per pose, all at the same times.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();

        for(Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        for(String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];

            for(int i = 0; i < poses.size(); ++i) {
                // A bone missing from one pose gets a zero key at that time, so it moves back to
                // zero instead of holding its last value.
                float[] values = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(values[0], values[1], values[2]), AnimationChannel.Interpolations.f_232230_);
            }

            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }

        for(String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];

            for(int i = 0; i < poses.size(); ++i) {
                float[] values = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(values[0], values[1], values[2]), AnimationChannel.Interpolations.f_232230_);
            }

            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }

        return builder.m_232282_();
    }

    /**
     * Shared read-only fallback used by clip; it is never written to.
     */
    private static final float[] ZERO = new float[]{0.0F, 0.0F, 0.0F};
}
