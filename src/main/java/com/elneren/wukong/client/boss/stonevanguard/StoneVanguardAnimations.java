/*
 * Turns the pose clips from StoneVanguardPoses into keyframe AnimationDefinitions once, at class
 * load, and serves them by action index. The static block fills a 26-slot table through build,
 * leaving a slot null where StoneVanguardPoses.clip gives no clip. WALK and PILE are built
 * separately as fields of their own. build converts ticks to seconds, forces keyframe times to
 * rise, and gives each bone one channel per key set.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframe animations built from the clips in {@link StoneVanguardPoses}.
 */
public final class StoneVanguardAnimations {

    /** Pre-built once so the per-frame lookup stays allocation-free. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[26];

    public static final AnimationDefinition WALK = build(StoneVanguardPoses.WALK_CLIP);
    public static final AnimationDefinition PILE = build(StoneVanguardPoses.PILE_CLIP);

    static {
        for (int action = 0; action < 26; action++) {
            StoneVanguardPoses.Clip current = StoneVanguardPoses.clip(action);
            CLIPS[action] = (current == null) ? null : build(current);
        }
    }

    static AnimationDefinition build(StoneVanguardPoses.Clip current) {
        AnimationDefinition.Builder builder = AnimationDefinition.Builder
                .m_232275_(current.ticks / 20f);
        if (current.loop) builder.m_232274_();
        int n = current.poses.size();

        // Keyframe times must be strictly increasing.
        float[] times = new float[n];
        for (int i = 0; i < n; i++) {
            float t = current.times.get(i).floatValue() / 20f;
            // A time equal to or before the previous one is nudged 0.005 s past it; for example,
            // raw ticks 10, 10, 10 give 0.5, 0.505, 0.51.
            times[i] = (i > 0 && t <= times[i - 1]) ? times[i - 1] + 0.005f : t;
        }

        // Insertion-ordered sets collect every bone named in any pose, so each channel gets
        // exactly n keyframes even when some poses leave the bone out.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (StoneVanguardPoses.Pose pose : current.poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        for (String bone : rotBones) {
            Keyframe[] frames = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // A bone absent from this pose takes StoneVanguardPoses.ZERO for this keyframe.
                float[] v = current.poses.get(i).rot.getOrDefault(bone, StoneVanguardPoses.ZERO);
                frames[i] = new Keyframe(times[i],
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = current.poses.get(i).pos.getOrDefault(bone, StoneVanguardPoses.ZERO);
                frames[i] = new Keyframe(times[i],
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        return builder.m_232282_();
    }

    /** The clip for an action, or null if there is none. */
    public static AnimationDefinition clip(int action) {
        // Negative or too-large action indices return null, the same as an action with no clip.
        return (action < 0 || action >= CLIPS.length) ? null : CLIPS[action];
    }

    private StoneVanguardAnimations() {}
}
