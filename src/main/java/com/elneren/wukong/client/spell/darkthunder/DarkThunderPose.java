/*
 * Builds keyframe animation clips from named bone poses. A pose holds per-bone rotation and
 * position triples in insertion-ordered maps, filled through chained r() and p() calls. copy() and
 * with() derive new poses without touching the source arrays. clip() turns tick/pose pairs into an
 * animation with one linear channel per bone and target.
 */
package com.elneren.wukong.client.spell.darkthunder;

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

/** Small pose-table helper for building keyframe clips. */
final class DarkThunderPose {
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static DarkThunderPose pose() {
        return new DarkThunderPose();
    }

    DarkThunderPose r(String bone, float x, float y, float z) {
        this.rot.put(bone, new float[] {x, y, z});
        return this;
    }

    DarkThunderPose p(String bone, float x, float y, float z) {
        this.pos.put(bone, new float[] {x, y, z});
        return this;
    }

    /**
     * Arrays are cloned so edits to the copy's triples never reach the original.
     */
    DarkThunderPose copy() {
        DarkThunderPose c = new DarkThunderPose();
        this.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        this.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /**
     * Layer entries replace same-named bones and the rest are kept. A base with head and arm plus
     * a layer with head yields the base arm and the layer head.
     */
    DarkThunderPose with(DarkThunderPose layer) {
        DarkThunderPose c = copy();
        layer.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        layer.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /**
     * Builds a looping-or-one-shot clip: linear channels, keyframes at
     * the given tick/pose pairs (20 ticks per second). A bone missing
     * from a pose is keyed at zero, so a hold is just repeating a pose.
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // Length in seconds; 40 ticks gives 2.0.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20.0F);
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<DarkThunderPose> poses = new ArrayList<>();
        // Frames alternate tick and pose, so an odd count overruns the array. A tick may be any
        // Number, and a pose must be a DarkThunderPose or the cast throws.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20.0F);
            poses.add((DarkThunderPose) frames[i + 1]);
        }
        // Union of bones across all poses, so each bone gets one channel per target with one key
        // per pose.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (DarkThunderPose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Shared default returned directly by getOrDefault and only ever read.
     */
    private static final float[] ZERO = {0, 0, 0};
}
