/*
 * Turns the pose keyframes defined in DuskveilPoses into animation definitions once, when the
 * class loads. The static block fills a 47-slot table from DuskveilPoses.clip(i); WALK and
 * BLADE_IDLE are built the same way but held apart from that table. clip(int) is a bounds-checked
 * lookup into the table, so callers never build anything at render time.
 */
package com.elneren.wukong.client.boss.duskveil;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Duskveil 的动画片段库。每个片段把 {@link DuskveilPoses} 里的姿态关键帧转成
 * {@link AnimationDefinition}（逐骨骼的旋转 / 位移关键帧，线性插值），时间单位从 tick 换算为秒。
 */
public final class DuskveilAnimations {

    /**
     * Default for a bone that a pose leaves unset. It must stay declared above the static block,
     * because build reads it while that block runs.
     */
    private static final float[] ZERO = {0f, 0f, 0f};

    /** 动作索引 → 预编译片段；该动作无片段时为 null。 */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[47];
    static {
        for (int i = 0; i < CLIPS.length; i++) {
            DuskveilPoses.Clip c = DuskveilPoses.clip(i);
            // A slot with no pose clip stays null, and clip(int) then returns null for it.
            CLIPS[i] = c == null ? null : build(c);
        }
    }
    public static final AnimationDefinition WALK = build(DuskveilPoses.WALK);
    public static final AnimationDefinition BLADE_IDLE = build(DuskveilPoses.BLADE_IDLE_CLIP);

    private DuskveilAnimations() {}

    static AnimationDefinition build(DuskveilPoses.Clip clip) {
        // Converts ticks to seconds at 20 ticks per second: a 30-tick clip lasts 1.5 s.
        float lengthSec = clip.length / 20f;
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthSec);
        if (clip.loop) b.m_232274_();

        // 收集所有姿态中出现过的骨骼；某姿态未设置的骨骼按零值处理
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        // Insertion-ordered sets collapse duplicates, so a bone used by several poses gets exactly
        // one channel.
        for (DuskveilPoses.Pose p : clip.poses) { rotBones.addAll(p.rot.keySet()); posBones.addAll(p.pos.keySet()); }
        int n = clip.poses.size();

        for (String bone : rotBones) {
            // Each channel has one keyframe per pose, so times must have at least as many entries
            // as poses.
            Keyframe[] kf = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).rot.getOrDefault(bone, ZERO);
                // A keyframe at tick 10 sits at 0.5 s.
                kf[i] = new Keyframe(clip.times.get(i) / 20f,
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = clip.poses.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(clip.times.get(i) / 20f,
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    /** 取动作索引对应的预编译片段（越界或无片段时为 null）。 */
    public static AnimationDefinition clip(int actionSlot) {
        // Both -1 and 47 fall outside the table and return null.
        return actionSlot >= 0 && actionSlot < CLIPS.length ? CLIPS[actionSlot] : null;
    }
}
