/*
 * Turns the tick-based pose clips from FatherOfStonesPoses into keyframe animations once, when the
 * class loads. Each of the 15 actions gets a cradling and a berserk version, with null wherever
 * FatherOfStonesPoses has no clip, and the walk and death clips are built alongside them. build
 * converts ticks to seconds and forces strictly increasing key times. It also makes one rotation
 * channel and one position channel for every bone used anywhere in the clip. clip() is the lookup
 * the model uses each frame.
 */
package com.elneren.wukong.client.boss.fatherofstones;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

public final class FatherOfStonesAnimations {

    /**
     * Indexed by action number 0 to 14; a null slot means that action has no clip in that form.
     */
    private static final AnimationDefinition[] CRADLING = new AnimationDefinition[15];
    private static final AnimationDefinition[] BERSERK = new AnimationDefinition[15];

    static {
        for (int action = 0; action < 15; action++) {
            FatherOfStonesPoses.Clip clip = FatherOfStonesPoses.clip(action);
            CRADLING[action] = clip == null ? null : build(clip);
            FatherOfStonesPoses.Clip berserk = FatherOfStonesPoses.Berserk.clip(action);
            BERSERK[action] = berserk == null ? null : build(berserk);
        }
    }

    public static final AnimationDefinition WALK_CRADLING = build(FatherOfStonesPoses.WALK_CRADLING);
    public static final AnimationDefinition WALK_BERSERK = build(FatherOfStonesPoses.WALK_CLIP);

    public static final AnimationDefinition DEATH = build(FatherOfStonesPoses.DEATH_CLIP);

    static AnimationDefinition build(FatherOfStonesPoses.Clip clip) {
        AnimationDefinition.Builder builder =
                AnimationDefinition.Builder.m_232275_(clip.ticks / 20.0F);
        if (clip.loop) {
            builder.m_232274_();
        }
        int n = clip.poses.size();
        float[] times = new float[n];
        for (int i = 0; i < n; i++) {
            // A time lower than the previous one is also pushed past it: tick times 0, 0, 10
            // become 0, 0.005 and 0.5 seconds.
            float t = clip.times.get(i) / 20.0F;
            // Keyframe times must strictly increase, so duplicates are nudged forward
            times[i] = i > 0 && t <= times[i - 1] ? times[i - 1] + 0.005F : t;
        }
        // Linked sets keep bones in the order first seen, and every bone named by any pose gets a
        // channel.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (FatherOfStonesPoses.Pose pose : clip.poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // A pose that leaves out a bone contributes ZERO for it, so each channel has
                // exactly one key per pose and those keys line up with times.
                float[] v = clip.poses.get(i).rot.getOrDefault(bone, FatherOfStonesPoses.ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).pos.getOrDefault(bone, FatherOfStonesPoses.ZERO);
                keys[i] = new Keyframe(times[i], KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * @return the clip for that action in the given form, or null when there is none.
     */
    public static AnimationDefinition clip(int action, boolean berserk) {
        AnimationDefinition[] set = berserk ? BERSERK : CRADLING;
        // Any action outside 0..14, including the model's -1, returns null instead of throwing.
        return action >= 0 && action < set.length ? set[action] : null;
    }

    private FatherOfStonesAnimations() {
    }
}
