/*
 * Turns the keyframe tables in ShigandangMoves into vanilla AnimationDefinitions. WALK is built
 * directly, and the static block builds one clip for each action slot that has frames; forAction
 * then hands the clips out by index. clip reads a flat array of alternating tick times and
 * ShigandangPose objects, converts the ticks to seconds, and emits one linear rotation channel and
 * one linear position channel for each bone named anywhere in the poses.
 */
package com.elneren.wukong.client.boss.shigandang;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * 石敢当的动画由 {@link ShigandangMoves} 的关键帧生成。
 */
public final class ShigandangAnimations {

    /**
     * Looping 32-tick clip used by ShigandangModel for the idle walk swing. It does not go through
     * the action table.
     */
    static final AnimationDefinition WALK = clip(32f, true, ShigandangMoves.WALK);

    /**
     * Indexed by action id. A slot whose frames(action) is null stays null, so forAction yields
     * null for it, as it does for ids outside 0..14.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[15];

    static {
        for (int action = 0; action < CLIPS.length; action++) {
            Object[] frames = ShigandangMoves.frames(action);
            if (frames != null) CLIPS[action] = clip(ShigandangMoves.length(action), ShigandangMoves.loops(action), frames);
        }
    }

    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    static AnimationDefinition clip(float lengthTicks, boolean loop, Object[] frames) {
        // Length comes in ticks and is divided by 20 ticks per second, so the 32-tick WALK lasts
        // 1.6 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<ShigandangPose> keys = new ArrayList<>();
        // frames must alternate time and pose, so an odd length overruns the array. For example,
        // {0, a, 10, b} yields the times 0 s and 0.5 s with poses a and b.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            keys.add((ShigandangPose) frames[i + 1]);
        }
        // 只为关键帧里出现过的骨骼建通道，缺省的帧按零值补齐
        Set<String> rotBones = new LinkedHashSet<>(), posBones = new LinkedHashSet<>();
        for (ShigandangPose k : keys) {
            rotBones.addAll(k.rot.keySet());
            posBones.addAll(k.pos.keySet());
        }
        for (String n : rotBones) {
            // Every channel gets exactly one keyframe per pose, so all channels share the same
            // time points. A pose that omits this bone contributes ZERO for it, which pulls the
            // bone back to rest at that time.
            Keyframe[] ks = new Keyframe[keys.size()];
            for (int i = 0; i < ks.length; i++) {
                float[] r = keys.get(i).rot.getOrDefault(n, ShigandangPose.ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(r[0], r[1], r[2]),
                        AnimationChannel.Interpolations.f_232229_); // LINEAR
            }
            b.m_232279_(n, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String n : posBones) {
            Keyframe[] ks = new Keyframe[keys.size()];
            for (int i = 0; i < ks.length; i++) {
                float[] p = keys.get(i).pos.getOrDefault(n, ShigandangPose.ZERO);
                ks[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(p[0], p[1], p[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(n, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        return b.m_232282_();
    }

    private ShigandangAnimations() {
    }
}
