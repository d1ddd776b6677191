/*
 * Builds keyframe animation clips for the squire out of poses. Each pose maps bone names to
 * rotation, position and scale triples, which are filled by chained setters. The copy, with and
 * shake methods make new pose variants and leave the source unchanged. clip takes alternating tick
 * counts and poses and gathers every bone named in any frame. It then emits one channel per bone
 * and property, with one keyframe per frame, so all channels share the same frame times.
 */
package com.elneren.wukong.client.boss.yellowrobedsquire;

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
 * Builder for the squire's keyframe poses. Rotation, position and scale are stored per bone
 * and turned into an {@link AnimationDefinition} by {@link #clip}.
 */
final class YellowRobedSquirePose {
    /**
     * Each map holds bone name to an {x, y, z} triple and keeps insertion order, so clip adds
     * channels in the order bones were first seen across frames; the maps are package-private so
     * clip can read other poses' maps directly.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Map<String, float[]> scale = new LinkedHashMap<>();

    static YellowRobedSquirePose pose() { return new YellowRobedSquirePose(); }

    /**
     * r, both and legs all write to the same rotation map, so a later call for a bone replaces
     * what an earlier one set.
     */
    YellowRobedSquirePose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    // Sets the right-side bone and mirrors it onto the left-side bone by negating Y and Z.
    YellowRobedSquirePose both(String bone, float x, float y, float z) {
        rot.put("right_" + bone, new float[]{x, y, z});
        rot.put("left_" + bone, new float[]{x, -y, -z});
        return this;
    }

    YellowRobedSquirePose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    YellowRobedSquirePose s(String bone, float x, float y, float z) {
        scale.put(bone, new float[]{x, y, z});
        return this;
    }

    // Right and left leg bones for a frame with the given x-rotations.
    YellowRobedSquirePose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        rot.put("right_thigh", new float[]{rThigh, 0, 0});
        rot.put("right_shin", new float[]{rShin, 0, 0});
        rot.put("right_hoof", new float[]{rFoot, 0, 0});
        rot.put("left_thigh", new float[]{lThigh, 0, 0});
        rot.put("left_shin", new float[]{lShin, 0, 0});
        rot.put("left_hoof", new float[]{lFoot, 0, 0});
        return this;
    }

    /**
     * The triples are cloned, so editing the copy's arrays leaves this pose unchanged.
     */
    YellowRobedSquirePose copy() {
        YellowRobedSquirePose pose = new YellowRobedSquirePose();
        rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
        return pose;
    }

    // Overlays `other` onto a copy of this pose.
    YellowRobedSquirePose with(YellowRobedSquirePose other) {
        YellowRobedSquirePose pose = copy();
        other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        other.scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
        return pose;
    }

    // Small head and chest twist added over a pose.
    YellowRobedSquirePose shake(float amount) {
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        return with(pose()
                .r("chest", chest[0], chest[1] + amount, chest[2])
                .r("head", head[0], head[1] - amount * 1.4F, head[2] + amount * 0.5F));
    }

    // Frames are given as {ticks, pose} pairs; bones missing from a frame fall back to
    // identity (zero rotation/offset, unit scale).
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // The clip length is converted from ticks at 20 per second, so 40 ticks gives 2.0 seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20.0F);
        if (loop) {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<YellowRobedSquirePose> poses = new ArrayList<>();
        // Walks the array in pairs: an odd length makes frames[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a non-Number or non-pose entry throws
        // ClassCastException.
        for (int i = 0; i < frames.length; i += 2) {
            // A frame at tick 10 lands at 0.5 seconds.
            times.add(((Number) frames[i]).floatValue() / 20.0F);
            poses.add((YellowRobedSquirePose) frames[i + 1]);
        }
        // This is the union of bones over all frames, so a bone set in only one frame still gets a
        // keyframe in every frame, with the default used elsewhere.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (YellowRobedSquirePose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            scaleBones.addAll(pose.scale.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Every channel has exactly poses.size() keyframes at the shared times, and a bone
                // absent from this frame falls back to ZERO.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        for (String bone : scaleBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to ONE instead of ZERO, so a frame without a scale leaves the
                // bone at normal size rather than collapsing it.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * These are shared fallbacks returned by getOrDefault; shake and clip only read them, and
     * writing into them would change the default for every pose.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};
}
