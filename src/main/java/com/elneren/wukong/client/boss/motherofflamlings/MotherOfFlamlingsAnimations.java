/*
 * Turns the pose clips from MotherOfFlamlingsPoses into animation definitions once, when the class
 * initialises. DEATH is built from the separate death clip, and the static block fills a
 * seven-slot table for the mother and a six-slot table for flamlings. A slot stays null wherever
 * the poses class returns no clip. clip and flamling read those tables and return null for empty
 * slots as well as for out-of-range actions, so callers must null-check.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

// 法灵之母的实体动画，由 MotherOfFlamlingsPoses 在类加载时烘焙。
public final class MotherOfFlamlingsAnimations {

    private static final AnimationDefinition[] MOTHER = new AnimationDefinition[7];
    private static final AnimationDefinition[] FLAMLING = new AnimationDefinition[6];

    public static final AnimationDefinition DEATH = build(MotherOfFlamlingsPoses.DEATH_CLIP);

    static {
        for (int action = 0; action < 7; action++) {
            MotherOfFlamlingsPoses.Clip clip = MotherOfFlamlingsPoses.clip(action);
            MOTHER[action] = clip == null ? null : build(clip);
        }
        for (int action = 0; action < 6; action++) {
            MotherOfFlamlingsPoses.Clip clip = MotherOfFlamlingsPoses.Flamling.clip(action);
            FLAMLING[action] = clip == null ? null : build(clip);
        }
    }

    static AnimationDefinition build(MotherOfFlamlingsPoses.Clip clip) {
        // Clip length in ticks is divided by 20 to get seconds, so a 40-tick clip becomes 2.0. The
        // extra builder call below is made only for clips flagged loop.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(clip.ticks / 20.0F);
        if (clip.loop) {
            builder.m_232274_();
        }

        int n = clip.poses.size();
        float[] times = new float[n];
        for (int i = 0; i < n; i++) {
            float t = clip.times.get(i).floatValue() / 20.0F;
            // Keyframe times must strictly increase, so a time at or below the already adjusted
            // previous one is pushed 0.005 s past it. For example, ticks 0, 10, 10, 10 become 0,
            // 0.5, 0.505, 0.51 s.
            times[i] = i > 0 && t <= times[i - 1] ? times[i - 1] + 0.005F : t;
        }

        // Bones are collected from every pose in first-seen order. clip.times must hold at least
        // one entry per pose, because n comes from poses.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (MotherOfFlamlingsPoses.Pose pose : clip.poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // A pose that omits a bone falls back to ZERO, so each channel has exactly n keys
                // and the bone returns to ZERO at that pose instead of being skipped.
                float[] v = clip.poses.get(i).rot.getOrDefault(bone, MotherOfFlamlingsPoses.ZERO);
                keys[i] = new Keyframe(times[i],
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).pos.getOrDefault(bone, MotherOfFlamlingsPoses.ZERO);
                keys[i] = new Keyframe(times[i],
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    public static AnimationDefinition clip(int action) {
        // Out-of-range actions return null instead of throwing.
        return action >= 0 && action < MOTHER.length ? MOTHER[action] : null;
    }

    public static AnimationDefinition flamling(int action) {
        return action >= 0 && action < FLAMLING.length ? FLAMLING[action] : null;
    }

    private MotherOfFlamlingsAnimations() {
    }
}
