/*
 * Describes a pose as per-bone rotation and offset triples, built by chaining r and p and combined
 * with with. clip takes alternating tick and pose arguments and turns them into a vanilla
 * AnimationDefinition. It converts ticks to seconds, forces key times to strictly increase, and
 * makes one linear channel per bone that any frame mentions. Because every channel gets a key at
 * every frame, a bone set in one frame returns to zero in frames that omit it.
 */
package com.elneren.wukong.client.boss.quickasfire;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * A pose of the two heads' bones (rotations in degrees, offsets in pixels, both added to the
 * layer pose), and the clip builder the fire and wind animation sets share.
 */
final class QuickAsFirePose {

    /**
     * This shared default for missing bones is only read, never written.
     */
    private static final float[] ZERO = {0, 0, 0};

    /** Insertion order becomes the channel order in clip. */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static QuickAsFirePose pose() {
        return new QuickAsFirePose();
    }

    /**
     * Setting a bone again replaces its triple but keeps its original place in the order.
     */
    QuickAsFirePose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    QuickAsFirePose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** A copy of this pose with the other's bones laid over it; neither is changed. */
    QuickAsFirePose with(QuickAsFirePose other) {
        // The arrays are cloned, so later edits to the result never reach either source pose.
        QuickAsFirePose out = new QuickAsFirePose();
        rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        // The other pose's entries overwrite this pose's entries for the same bone.
        other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        return out;
    }

    /**
     * Builds a clip from {@code tick, pose, tick, pose, ...}: one linear keyframe per frame for
     * every bone any frame sets; a bone a frame leaves out is keyed at zero there.
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // Ticks are converted to seconds at 20 per second, so 30 ticks gives a 1.5 second clip.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20.0F);
        if (loop) builder.m_232274_();
        // Integer division means a trailing unpaired argument is ignored.
        int n = frames.length / 2;
        float[] times = new float[n];
        QuickAsFirePose[] poses = new QuickAsFirePose[n];
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            // Even slots must hold Numbers and odd slots poses, or the casts throw. A time that
            // fails to pass the previous one is nudged 0.005 s past it; ticks 10, 10 give keys at
            // 0.5 and 0.505 s.
            float t = ((Number) frames[i * 2]).floatValue() / 20.0F;
            // Key times must strictly increase.
            times[i] = i > 0 && t <= times[i - 1] ? times[i - 1] + 0.005F : t;
            poses[i] = (QuickAsFirePose) frames[i * 2 + 1];
            rotBones.addAll(poses[i].rot.keySet());
            posBones.addAll(poses[i].pos.keySet());
        }
        // Rotation channels are keyed in degrees through the library's degree helper, with linear
        // interpolation.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Offsets in pixels go to position channels, one per bone, in the order the bones were
        // first seen.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = poses[i].pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }
}
