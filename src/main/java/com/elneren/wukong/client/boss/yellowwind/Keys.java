/*
 * Turns flat float lists and named bone poses into channels and clips for the built-in keyframe
 * animation system. rot, pos and size, plus the S variants of rot and pos, group numbers in fours
 * as time, x, y and z, and pick the value conversion by target. Pose collects per-bone rotations
 * and positions, which combine by summing. seq turns a list of poses into clips with one keyframe
 * per pose for each bone.
 */
package com.elneren.wukong.client.boss.yellowwind;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

import org.joml.Vector3f;

/**
 * Keyframe construction helpers for the vanilla animation system, taking flat
 * (t, x, y, z) number lists.
 */
final class Keys {
    static AnimationChannel rot(float... v) {
        return channel(AnimationChannel.Targets.f_232251_, false, v);
    }

    /**
     * The S variants pass linear as true, so their keyframes use f_232229_ instead of f_232230_.
     */
    static AnimationChannel rotS(float... v) {
        return channel(AnimationChannel.Targets.f_232251_, true, v);
    }

    static AnimationChannel pos(float... v) {
        return channel(AnimationChannel.Targets.f_232250_, false, v);
    }

    static AnimationChannel posS(float... v) {
        return channel(AnimationChannel.Targets.f_232250_, true, v);
    }

    static AnimationChannel size(float... v) {
        return channel(AnimationChannel.Targets.f_232252_, false, v);
    }

    private static AnimationChannel channel(AnimationChannel.Target target, boolean linear, float... v) {
        // A count that isn't a multiple of four is rejected rather than having its trailing
        // numbers dropped. For example, rot(0, 0, 0, 0, 1, 90, 0, 0) gives two keyframes, at times
        // 0 and 1.
        if (v.length % 4 != 0) {
            throw new IllegalArgumentException(
                    "keyframes come in fours (t, x, y, z): got " + v.length + " numbers");
        }
        Keyframe[] frames = new Keyframe[v.length / 4];
        for (int i = 0; i < frames.length; i++) {
            float t = v[i * 4];
            float x = v[i * 4 + 1];
            float y = v[i * 4 + 2];
            float z = v[i * 4 + 3];
            // Rotation targets use m_253186_ and position targets use m_253126_. Anything else,
            // which from these callers is only the size target, uses m_253004_.
            Vector3f value = target == AnimationChannel.Targets.f_232251_
                    ? KeyframeAnimations.m_253186_(x, y, z)
                    : target == AnimationChannel.Targets.f_232250_
                    ? KeyframeAnimations.m_253126_(x, y, z)
                    : KeyframeAnimations.m_253004_(x, y, z);
            frames[i] = new Keyframe(t, value,
                    linear ? AnimationChannel.Interpolations.f_232229_ : AnimationChannel.Interpolations.f_232230_);
        }
        return new AnimationChannel(target, frames);
    }

    /**
     * clip only starts a builder of the given length; adding channels and looping is left to the
     * caller.
     */
    static AnimationDefinition.Builder clip(float seconds) {
        return AnimationDefinition.Builder.m_232275_(seconds);
    }

    // -- poses: named keyframes per bone, assembled into clips -----------------
    static final class Pose {
        /**
         * Insertion-ordered maps keep bones in the order they were first given, and seq carries
         * that order into its channels. Calling r or p again for the same bone overwrites its
         * earlier values.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * A sharp pose makes every keyframe that seq creates from it use f_232229_.
         */
        boolean sharp;

        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose sharp() {
            sharp = true;
            return this;
        }

        /**
         * Returns a new pose in which bones found in both have their x, y and z summed and bones
         * found in only one are copied. sharp is set if either input is sharp. For example,
         * r("arm", 10, 0, 0) combined with r("arm", 5, 0, 0) gives arm (15, 0, 0).
         */
        Pose and(Pose other) {
            Pose out = copy();
            other.rot.forEach((bone, v) -> out.rot.merge(bone, v.clone(),
                    (a, b) -> new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]}));
            other.pos.forEach((bone, v) -> out.pos.merge(bone, v.clone(),
                    (a, b) -> new float[]{a[0] + b[0], a[1] + b[1], a[2] + b[2]}));
            out.sharp = sharp || other.sharp;
            return out;
        }

        /**
         * The arrays are cloned so that later edits to the copy, or to a pose built from it, can't
         * change this one.
         */
        Pose copy() {
            Pose out = new Pose();
            rot.forEach((bone, v) -> out.rot.put(bone, v.clone()));
            pos.forEach((bone, v) -> out.pos.put(bone, v.clone()));
            out.sharp = sharp;
            return out;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /**
     * A sequence clip: {@code seq(len, loop, time, pose, time, pose, ...)}.
     * Bones a pose doesn't mention rest at zero at that moment.
     */
    static AnimationDefinition seq(float length, boolean loop, Object... timesAndPoses) {
        // Arguments pair up as (time, pose), so integer halving ignores an odd trailing argument.
        // A time that isn't a Number, or a pose that isn't a Pose, throws ClassCastException.
        int n = timesAndPoses.length / 2;
        float[] times = new float[n];
        Pose[] poses = new Pose[n];
        // Every bone named by any pose gets a channel, so each channel has exactly n keyframes,
        // one per pose, in argument order. The times are used as given and are not sorted.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            times[i] = ((Number) timesAndPoses[i * 2]).floatValue();
            poses[i] = (Pose) timesAndPoses[i * 2 + 1];
            rotBones.addAll(poses[i].rot.keySet());
            posBones.addAll(poses[i].pos.keySet());
        }
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(length);
        if (loop) {
            builder.m_232274_();
        }
        // The shared zero array is only read, so one instance serves every missing bone.
        float[] zero = {0, 0, 0};
        for (String bone : rotBones) {
            Keyframe[] frames = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // Interpolation comes from the pose at each keyframe, so a sharp pose affects only
                // its own keyframes. For example, seq(1, false, 0, pose().r("head", 10, 0, 0),
                // 0.5f, pose()) gives head (10, 0, 0) at 0 and (0, 0, 0) at 0.5.
                float[] v = poses[i].rot.getOrDefault(bone, zero);
                frames[i] = new Keyframe(times[i], KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        poses[i].sharp ? AnimationChannel.Interpolations.f_232229_ : AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        // Position channels are added after all rotation channels and convert values with
        // m_253126_ instead of m_253186_.
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].pos.getOrDefault(bone, zero);
                frames[i] = new Keyframe(times[i], KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        poses[i].sharp ? AnimationChannel.Interpolations.f_232229_ : AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        return builder.m_232282_();
    }

    private Keys() {
    }
}
