package com.elneren.wukong.client.boss.fengtail;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Binds keyframe clips onto the {@link FengTailModel} part names. Each clip from {@link FengTailMoves} is
 * turned into a Mojang {@link AnimationDefinition}.
 */
public final class FengTailAnimations {

    /** One {@link AnimationDefinition} per {@link FengTailMoves} action id, indexed by that id. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[14];

    static {
        // Actions without a clip keep a null slot, so forAction returns null for them.
        for (int action = 0; action < CLIPS.length; action++) {
            Object[] frames = FengTailMoves.clip(action);
            if (frames != null) {
                CLIPS[action] = clip(FengTailMoves.length(action), FengTailMoves.isLoop(action), frames);
            }
        }
    }

    private FengTailAnimations() {
    }

    /** The clip to play for {@code action}, or {@code null} when that action has no clip. */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * frames alternates a tick time (any Number) with a FengTailPose. An odd length makes frames[i
     * + 1] throw, and a wrong type fails the cast. lengthTicks is in ticks too.
     */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object[] frames) {
        // Ticks are divided by 20 to get seconds, e.g. a 30-tick clip lasts 1.5 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) builder.m_232274_();

        // Animate every part the clip mentions; a part absent from a frame takes ZERO there.
        List<Float> times = new ArrayList<>();
        List<FengTailPose> poses = new ArrayList<>();
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((FengTailPose) frames[i + 1]);
        }
        // Insertion-ordered sets keep the channel order the same as the order parts first appear.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (FengTailPose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        // "whole" is never animated from a clip.
        rotBones.remove("whole");
        posBones.remove("whole");

        for (String bone : rotBones) {
            // Every channel gets one keyframe per pose, so all channels share the same key times.
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A part missing from this pose is keyed to ZERO, not held at its previous value.
                float[] v = poses.get(i).rot.getOrDefault(bone, FengTailPose.ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, FengTailPose.ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }
}
