/*
 * Builds keyframe animations from poses. A pose holds per-bone rotation, position and scale
 * triples, and each setter returns the pose so calls chain. Poses are combined with copy, with and
 * shake, which always return new instances. clip then turns a list of (tick, pose) pairs into a
 * linearly interpolated clip. Each bone named by any pose gets one keyframe per frame, so a bone
 * left out of a frame falls back to rest at that time.
 */
package com.elneren.wukong.client.boss.goreeyedaoist;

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
 * Fluent pose + keyframe builder. A pose is a partial transform map; clips are built by timing
 * poses (1 tick = 1/20 s).
 */
final class GoreEyeDaoistPose {

    /**
     * Rotation, position and scale triples keyed by bone name. Insertion order is kept, so clip
     * adds channels in the order bones first appear.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Map<String, float[]> scale = new LinkedHashMap<>();

    static GoreEyeDaoistPose pose() {
        return new GoreEyeDaoistPose();
    }

    GoreEyeDaoistPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * Mirrors a side pair: both("arm", 10, 20, 5) sets right_arm to (10, 20, 5) and left_arm to
     * (10, -20, -5).
     */
    GoreEyeDaoistPose both(String bone, float x, float y, float z) {
        rot.put("right_" + bone, new float[]{x, y, z});
        rot.put("left_" + bone, new float[]{x, -y, -z});
        return this;
    }

    GoreEyeDaoistPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    GoreEyeDaoistPose s(String bone, float x, float y, float z) {
        scale.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * Only x is set for each leg bone. Any y or z already stored for these six bones is replaced
     * with 0.
     */
    GoreEyeDaoistPose legs(float rt, float rs, float rf, float lt, float ls, float lf) {
        rot.put("right_thigh", new float[]{rt, 0, 0});
        rot.put("right_shin", new float[]{rs, 0, 0});
        rot.put("right_foot", new float[]{rf, 0, 0});
        rot.put("left_thigh", new float[]{lt, 0, 0});
        rot.put("left_shin", new float[]{ls, 0, 0});
        rot.put("left_foot", new float[]{lf, 0, 0});
        return this;
    }

    /** A new pose copying this one's bone channels. */
    GoreEyeDaoistPose copy() {
        GoreEyeDaoistPose c = new GoreEyeDaoistPose();
        // Arrays are cloned so the copy and the source never share a triple, and editing one can't
        // change the other.
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        scale.forEach((k, v) -> c.scale.put(k, v.clone()));
        return c;
    }

    /** Combine two poses into a new one (this pose overridden by {@code other}'s bones). */
    GoreEyeDaoistPose with(GoreEyeDaoistPose other) {
        GoreEyeDaoistPose c = copy();
        other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        other.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
        return c;
    }

    /** Layers a procedural shake onto this pose's chest/head. */
    GoreEyeDaoistPose shake(float amt) {
        // Missing chest or head reads the shared ZERO array, which is only read here and never
        // written.
        float[] ch = rot.getOrDefault("chest", ZERO);
        float[] hd = rot.getOrDefault("head", ZERO);
        // This pose is not changed. With amt 0.1 and no chest or head set, chest becomes (0, 0.1,
        // 0) and head (0, -0.14, 0.05).
        return with(pose()
                .r("chest", ch[0], ch[1] + amt, ch[2])
                .r("head", hd[0], hd[1] - amt * 1.4f, hd[2] + amt * 0.5f));
    }

    /** Builds a clip from alternating (tickTime, pose) frames; {@code loop} flags it repeating. */
    static AnimationDefinition clip(float lengthInTicks, boolean loop, Object... frames) {
        // Lengths and frame times are in ticks and divided by 20, so 40 ticks makes a 2-second
        // clip.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthInTicks / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<GoreEyeDaoistPose> poses = new ArrayList<>();
        // Frames must alternate Number, pose. An odd count throws index-out-of-bounds on the last
        // pair, and a wrong type throws ClassCastException. Times are used in the order given and
        // are not sorted.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((GoreEyeDaoistPose) frames[i + 1]);
        }
        // Every bone used by any frame gets a channel, even if only one frame sets it.
        Set<String> rotB = new LinkedHashSet<>();
        Set<String> posB = new LinkedHashSet<>();
        Set<String> scaB = new LinkedHashSet<>();
        for (GoreEyeDaoistPose pm : poses) {
            rotB.addAll(pm.rot.keySet());
            posB.addAll(pm.pos.keySet());
            scaB.addAll(pm.scale.keySet());
        }
        for (String bone : rotB) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A frame that doesn't mention a bone gets rotation 0 there. A bone rotated only
                // in the middle frame therefore swings out and back to rest.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posB) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        for (String bone : scaB) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to 1 rather than 0, so an unmentioned bone keeps its normal
                // size instead of collapsing.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        return b.m_232282_();
    }

    /**
     * Shared defaults are handed to Keyframe helpers and shake; they must stay unmodified, since
     * every pose reads the same arrays.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};
}
