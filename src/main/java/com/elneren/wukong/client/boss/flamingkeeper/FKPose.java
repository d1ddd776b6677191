/*
 * Builds bone poses as maps from bone name to three floats, rotations in degrees and offsets in
 * model units, and bakes a timed list of them into an animation. Poses are filled fluently with
 * `r`, `p` and `both`, and derived without aliasing through `copy` and `with`. `clip` collects
 * every bone any pose names and gives each bone one keyframe per pose, so every channel has the
 * same key times.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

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
 * Animation authoring helpers for the Flaming Keeper: a pose is a set of
 * per-bone rotations (degrees) and offsets, and {@link #clip} bakes a
 * sequence of timed poses into an {@link AnimationDefinition}.
 */
final class FKPose {

    /**
     * Insertion order carries through to the order in which `clip` adds channels.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static FKPose pose() { return new FKPose(); }

    /**
     * Calling this again for the same bone replaces the whole triple.
     */
    FKPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[] {x, y, z});
        return this;
    }

    FKPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[] {x, y, z});
        return this;
    }

    /** Sets the rotation of a limb pair, mirroring y and z on the left side. */
    FKPose both(String limb, float x, float y, float z) {
        rot.put("right_" + limb, new float[] {x, y, z});
        // For example, `both("arm", 10, 20, 30)` stores right = {10, 20, 30} and left = {10, -20,
        // -30}.
        rot.put("left_" + limb, new float[] {x, -y, -z});
        return this;
    }

    FKPose copy() {
        FKPose out = new FKPose();
        // The arrays are cloned, so changing the copy never changes the source pose.
        rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        return out;
    }

    /**
     * An override replaces a bone's whole triple, not single axes, and the receiver is left
     * unchanged.
     */
    FKPose with(FKPose overrides) {
        FKPose out = copy();
        overrides.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        overrides.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        return out;
    }

    /** Authors an animation from (tick, pose) keyframes at 20 tps; bones missing from a pose key to zero. */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... keySpec) {
        // The length is given in ticks and converted to seconds: 40 ticks become 2 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<FKPose> poses = new ArrayList<>();
        // `keySpec` must alternate tick number and pose; an odd count throws at `keySpec[i + 1]`,
        // and keys are used in the given order without sorting.
        for (int i = 0; i < keySpec.length; i += 2) {
            times.add(((Number) keySpec[i]).floatValue() / 20f);
            poses.add((FKPose) keySpec[i + 1]);
        }
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (FKPose k : poses) {
            rotBones.addAll(k.rot.keySet());
            posBones.addAll(k.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone absent from one pose keys to zero there, so it eases back to rest between
                // poses that do name it.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String bone : posBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        return b.m_232282_();
    }

    /**
     * This array is shared by every missing-bone key and is only read.
     */
    private static final float[] ZERO = {0f, 0f, 0f};
}
