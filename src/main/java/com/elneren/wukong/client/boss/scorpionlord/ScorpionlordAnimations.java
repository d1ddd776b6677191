/*
 * Turns the pose clips from ScorpionlordPoses into vanilla animation definitions once, when the
 * class loads, and keeps them in a table indexed by action number for the model to look up every
 * frame. The walk cycle is built the same way but held apart, since the model plays it against
 * limb swing rather than by action.
 */
package com.elneren.wukong.client.boss.scorpionlord;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * 行为姿势 → 原版骨骼关键帧（启动期一次性把 {@link ScorpionlordPoses} 编成
 * {@link AnimationDefinition}，{@code BossAnimator} 直接 {@code animate} 复用原版采样器；
 * 行走循环仍用 {@link ScorpionlordPoses#WALK} 经 {@code m_267799_} 另算）。
 *
 * <p>关键帧间为线性插值。
 *
 * @see ScorpionlordPoses
 * @see ScorpionlordModel
 */
public final class ScorpionlordAnimations {

    private static final float[] ZERO = {0, 0, 0};

    /**
     * One slot per action number, 0 to 39; a slot stays null when its action has no clip.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[40];

    /** 行走循环剪辑（由模型按肢体摆动叠加） */
    public static final AnimationDefinition WALK;

    static {
        for (int action = 0; action < 40; action++) {
            ScorpionlordPoses.Clip clip = ScorpionlordPoses.clip(action);
            CLIPS[action] = clip == null ? null : build(clip);
        }
        WALK = build(ScorpionlordPoses.WALK);
    }

    /** 把一段姿势剪辑编成原版骨骼动画（只为出现过的骨骼建通道，某帧缺省的骨骼取零） */
    static AnimationDefinition build(ScorpionlordPoses.Clip clip) {
        // Clip lengths and keyframe times are counted in ticks, and dividing by 20 gives seconds,
        // so a 30-tick clip lasts 1.5 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder
                .m_232275_(clip.length / 20.0f);
        if (clip.loop) {
            b.m_232274_();
        }
        // Insertion-ordered sets collect every bone named in any pose, so each bone gets one
        // channel even when only some poses set it.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (ScorpionlordPoses.Pose p : clip.poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        int n = clip.poses.size();
        for (String bone : rotBones) {
            Keyframe[] frames = new Keyframe[n];
            // Each channel gets one keyframe per pose, so times needs at least as many entries as
            // poses. A bone absent from pose i takes zero there, which pulls it back to its rest
            // value at that time.
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).rot.getOrDefault(bone, ZERO);
                frames[i] = new Keyframe(clip.times.get(i) / 20.0f,
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(
                    AnimationChannel.Targets.f_232251_, frames));
        }
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).pos.getOrDefault(bone, ZERO);
                frames[i] = new Keyframe(clip.times.get(i) / 20.0f,
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(
                    AnimationChannel.Targets.f_232250_, frames));
        }
        return b.m_232282_();
    }

    /** 查询表：越界或没有剪辑的行为返回 null */
    public static AnimationDefinition clip(int action) {
        // Negative or too-large action numbers give null instead of throwing.
        return (action < 0 || action >= CLIPS.length) ? null : CLIPS[action];
    }

    private ScorpionlordAnimations() {
    }
}
