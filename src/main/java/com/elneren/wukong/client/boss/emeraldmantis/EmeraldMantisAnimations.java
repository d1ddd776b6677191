/*
 * Turns the per-action pose tables from EmeraldMantisMoves into keyframe animation clips. A static
 * initializer fills one slot per action index, and forAction reads those slots back. Two extra
 * clips, for the five-slash combo and the double leap, are built separately. Every clip goes
 * through clip(), which converts tick times to seconds and builds one rotation channel and one
 * position channel per bone.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisActions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

public final class EmeraldMantisAnimations {
    private EmeraldMantisAnimations() {}

    /**
     * Indexes 0 to 10 are action ids. A slot stays null when frames(i) returns null, and forAction
     * passes that null on.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[11];

    static {
        for (int i = 0; i < CLIPS.length; i++) {
            Object[] frames = EmeraldMantisMoves.frames(i);
            if (frames != null) {
                // Action 2 takes its length from comboLength(4) rather than from its move-table
                // length, in the same way that COMBO_FIVE uses comboLength(5).
                float len = i == 2
                        ? EmeraldMantisActions.comboLength(4) : EmeraldMantisMoves.length(i);
                CLIPS[i] = clip(len, EmeraldMantisMoves.loops(i), frames);
            }
        }
    }

    /** 五段连斩片段。 */
    static final AnimationDefinition COMBO_FIVE =
            clip(EmeraldMantisActions.comboLength(5), false, EmeraldMantisMoves.comboFrames(5));

    /** 双连跳片段，血肉形态的跃击使用。 */
    static final AnimationDefinition LEAP_DOUBLE =
            clip(50.0F, false, EmeraldMantisMoves.leapDoubleFrames());

    /** 动作对应的片段；越界或该动作没有片段时返回 null。 */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** frames = (tick, pose) 对序列；各骨的 rot/pos 关键帧线性插值。 */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object[] frames) {
            // Lengths arrive in ticks and are divided by 20 to give seconds, so LEAP_DOUBLE's 50
            // ticks become 2.5 s. The m_232274_ call runs only for looping clips.
            AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20.0F);
            if (loop) {
                builder.m_232274_();
            }
            List<Float> times = new ArrayList<>();
            List<EmeraldMantisPose> poses = new ArrayList<>();
            // frames alternates tick and pose, so its length must be even or frames[i + 1] throws.
            // A tick of 10 becomes keyframe time 0.5.
            for (int i = 0; i < frames.length; i += 2) {
                times.add(((Number) frames[i]).floatValue() / 20.0F);
                poses.add((EmeraldMantisPose) frames[i + 1]);
            }
            // The insertion-ordered sets keep each bone name once, in the order it first appears
            // across all poses.
            Set<String> rotBones = new LinkedHashSet<>();
            Set<String> posBones = new LinkedHashSet<>();
            for (EmeraldMantisPose pose : poses) {
                rotBones.addAll(pose.rot.keySet());
                posBones.addAll(pose.pos.keySet());
            }
            // Every bone gets one keyframe per pose, so all channels share the same times. A pose
            // that omits the bone contributes the shared ZERO value at that time instead of
            // dropping the key.
            for (String bone : rotBones) {
                Keyframe[] keys = new Keyframe[poses.size()];
                for (int i = 0; i < poses.size(); i++) {
                    float[] v = poses.get(i).rot.getOrDefault(bone, EmeraldMantisPose.ZERO);
                    keys[i] = new Keyframe(times.get(i),
                            KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                            AnimationChannel.Interpolations.f_232229_);
                }
                builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
            }
            for (String bone : posBones) {
                Keyframe[] keys = new Keyframe[poses.size()];
                for (int i = 0; i < poses.size(); i++) {
                    float[] v = poses.get(i).pos.getOrDefault(bone, EmeraldMantisPose.ZERO);
                    keys[i] = new Keyframe(times.get(i),
                            KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                            AnimationChannel.Interpolations.f_232229_);
                }
                builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
            }
            return builder.m_232282_();
    }
}
