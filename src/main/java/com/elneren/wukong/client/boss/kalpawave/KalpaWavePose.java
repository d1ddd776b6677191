/*
 * Fluent builder of keyframe poses. Each pose stores per-bone float triples in three
 * insertion-ordered maps for rotation, position and scale. The setters overwrite any earlier value
 * for the same bone and return the same instance. copy, with and shake return new poses with
 * cloned arrays, so a base pose reused in many clips is never altered. clip turns alternating
 * tick/pose arguments into an AnimationDefinition with one keyframe per frame for every bone seen
 * in any frame.
 */
package com.elneren.wukong.client.boss.kalpawave;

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

/** Small builder for keyframe poses; rotations are in degrees. */
final class KalpaWavePose {
    /**
     * Fallback values for bones absent from a frame. They are shared and never written.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Map<String, float[]> scale = new LinkedHashMap<>();

    static KalpaWavePose pose() {
        return new KalpaWavePose();
    }

    /**
     * Replaces any earlier rotation for this bone.
     */
    KalpaWavePose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Mirrored rotation for the right and left bone of a pair. */
    KalpaWavePose both(String bone, float x, float y, float z) {
        rot.put("right_" + bone, new float[]{x, y, z});
        rot.put("left_" + bone, new float[]{x, -y, -z});
        return this;
    }

    KalpaWavePose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    KalpaWavePose s(String bone, float x, float y, float z) {
        scale.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Both legs in one call: right thigh/shin/foot then left thigh/shin/foot. */
    KalpaWavePose legs(float rThigh, float rShin, float rFoot,
                       float lThigh, float lShin, float lFoot) {
        rot.put("right_thigh", new float[]{rThigh, 0, 0});
        rot.put("right_shin", new float[]{rShin, 0, 0});
        rot.put("right_foot", new float[]{rFoot, 0, 0});
        rot.put("left_thigh", new float[]{lThigh, 0, 0});
        rot.put("left_shin", new float[]{lShin, 0, 0});
        rot.put("left_foot", new float[]{lFoot, 0, 0});
        return this;
    }

    /**
     * Deep copy: the arrays are cloned, so editing the copy cannot reach this pose.
     */
    KalpaWavePose copy() {
        KalpaWavePose c = new KalpaWavePose();
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        scale.forEach((k, v) -> c.scale.put(k, v.clone()));
        return c;
    }

    /**
     * Per channel and bone, entries from o win, while bones only in this pose keep their values.
     * Neither input is changed.
     */
    KalpaWavePose with(KalpaWavePose o) {
        KalpaWavePose c = copy();
        o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        o.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
        return c;
    }

    /** A copy with the ornament yawed by the given amount plus a proportional roll. */
    KalpaWavePose shake(float yaw) {
        // Starts from the current ornament rotation or zero. For example, ornament (5, 10, 0) with
        // shake(20) gives (5, 30, 12).
        float[] base = rot.getOrDefault("ornament", ZERO);
        return with(pose().r("ornament", base[0], base[1] + yaw, base[2] + yaw * 0.6F));
    }

    /** Sets both upper and lower wing pairs. */
    KalpaWavePose wings(float spread, float raise) {
        // Built on both, so the left side is mirrored. wings(40, 10) gives right_wing_up z -40 and
        // left_wing_up z 40, then right_wing_low (0, -10, 12) and left_wing_low (0, 10, -12).
        return both("wing_up", 0, 0, -spread)
                .both("wing_low", 0, -raise, spread * 0.3F);
    }

    /** Builds a clip from {ticks, pose} pairs; bones missing from a frame take the default value there. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Ticks become seconds at 20 per second, so a 30-tick clip lasts 1.5 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20F);
        if (loop) builder.m_232274_();

        List<Float> times = new ArrayList<>();
        List<KalpaWavePose> poses = new ArrayList<>();
        // frames must alternate a Number and a pose. An odd count throws an index error, and wrong
        // types throw a ClassCastException.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20F);
            poses.add((KalpaWavePose) frames[i + 1]);
        }

        // The union of bones means every channel has a keyframe at every frame time. A bone
        // rotated only in frame 2 of 3 therefore reads 0 at frames 1 and 3, snapping back rather
        // than holding its value.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (KalpaWavePose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            scaleBones.addAll(pose.scale.keySet());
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
        for (String bone : scaleBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to 1 rather than 0, so an unset bone keeps its size instead of
                // collapsing.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        return builder.m_232282_();
    }
}
