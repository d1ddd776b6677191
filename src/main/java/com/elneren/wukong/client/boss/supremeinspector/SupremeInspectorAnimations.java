package com.elneren.wukong.client.boss.supremeinspector;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Animation clips for Supreme Inspector.
 * <p>
 * Clips are defined in {@link SupremeInspectorPoses}, then compiled here into
 * vanilla {@code AnimationDefinition}s and indexed by action id.
 */
public final class SupremeInspectorAnimations {
    /**
     * Static holder only; never instantiated.
     */
    private SupremeInspectorAnimations() {}

    private static final float[] ZERO = {0f, 0f, 0f};
    /** Indexiert nach Action-Id 0..48; null = keine Animation für diese Aktion. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[49];

    // Lauf- und zweite Idle-Animation, ebenfalls aus SupremeInspectorPoses gebaut.
    public static final AnimationDefinition WALK;
    public static final AnimationDefinition IDLE2;

    static {
        // The bound 49 must match the size of CLIPS. Actions without a clip stay null, so clip()
        // returns null for them.
        for (int action = 0; action < 49; action++) {
            SupremeInspectorPoses.Clip clip = SupremeInspectorPoses.clip(action);
            CLIPS[action] = clip == null ? null : build(clip);
        }
        WALK = build(SupremeInspectorPoses.WALK);
        IDLE2 = build(SupremeInspectorPoses.IDLE2);
    }

    /**
     * Clip lengths and times are in ticks and become seconds at 20 per second, so a length of 40
     * gives 2.0 s. Every bone gets exactly one keyframe per pose.
     */
    static AnimationDefinition build(SupremeInspectorPoses.Clip clip) {
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(clip.length / 20f);
        if (clip.loop) builder.m_232274_();

        // Alle vorkommenden Bones über alle Posen sammeln (Stabil, einzelne Posen
        // können Bones weglassen → Standard ZERO einsetzen).
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (SupremeInspectorPoses.Pose pose : clip.poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        // Pose i is paired with times.get(i), so times needs at least as many entries as poses.
        int n = clip.poses.size();
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // A bone missing from this pose falls back to ZERO. This keeps every channel at n
                // keyframes on the same time grid.
                float[] v = clip.poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(clip.times.get(i) / 20f,
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(clip.times.get(i) / 20f,
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /** Action-Clip oder null (keine Animation für diese Aktion). */
    public static AnimationDefinition clip(int action) {
        // Out-of-range ids return null instead of throwing, the same as an action without a clip.
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }
}
