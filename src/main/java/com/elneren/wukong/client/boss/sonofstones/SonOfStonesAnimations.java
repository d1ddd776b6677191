/*
 * Compiles each action's keyframe list from the move catalog into a Minecraft animation clip once,
 * when the class loads, and keeps the clips in a sixteen-slot table indexed by action id. Frame
 * times are converted from ticks to seconds, and each pose is split into per-bone rotation and
 * position channels. forAction is then a plain lookup, so no clip is rebuilt while rendering.
 */
package com.elneren.wukong.client.boss.sonofstones;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Compiles the move catalog into Minecraft {@link AnimationDefinition}s once.
 */
public final class SonOfStonesAnimations {

    /**
     * A slot stays null when the catalog has no frames for that action.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    static {
        for (int action = 0; action < CLIPS.length; action++) {
            Object[] frames = SonOfStonesMoves.frames(action);
            if (frames != null) {
                CLIPS[action] = clip(SonOfStonesMoves.length(action), SonOfStonesMoves.loops(action), frames);
            }
        }
    }

    static AnimationDefinition forAction(int action) {
        // Out-of-range ids and actions without frames both yield null rather than throwing.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    static AnimationDefinition clip(float length, boolean loops, Object[] tf) {
        // Catalog lengths are in ticks, at 20 ticks per second, so a 30-tick move lasts 1.5
        // seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(length / 20.0F);
        if (loops) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<SonOfStonesPose> poses = new ArrayList<>();
        // tf alternates time and pose, so its length must be even; an odd length makes tf[i + 1]
        // throw.
        for (int i = 0; i < tf.length; i += 2) {
            times.add(((Number) tf[i]).floatValue() / 20.0F);
            poses.add((SonOfStonesPose) tf[i + 1]);
        }
        // Insertion-ordered sets collect every bone named by any pose, in first-seen order.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (SonOfStonesPose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone missing from this pose is keyed at ZERO, so a bone posed only in the
                // middle frame returns to zero at the first and last frames.
                float[] v = poses.get(i).rot.getOrDefault(bone, SonOfStonesPose.ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Each bone gets one rotation channel holding one key per pose.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, SonOfStonesPose.ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Position channels are added only after all rotation channels.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    private SonOfStonesAnimations() {
    }
}
