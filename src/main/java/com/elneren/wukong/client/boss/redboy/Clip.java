/*
 * Collects an ordered list of keyframe poses for one animation and turns them into a game
 * animation definition. Callers create it with of, may mark it looping, add keys with at or snap
 * in non-decreasing tick order, and then call build. The tick, pose and interpolation lists are
 * appended together, so one index describes one keyframe across all three.
 */
package com.elneren.wukong.client.boss.redboy;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

import org.joml.Vector3f;

/**
 * 一条动画片段：按 tick 顺序排列的关键帧；构建时为任一关键帧里出现过的骨骼输出通道，
 * 某帧未设置的骨骼取中性值（旋转、位移为 0，缩放为 1）。
 */
final class Clip {
    /**
     * Length in game ticks; build divides it by 20 to get seconds.
     */
    private final float length;
    private boolean loop;
    private final List<Float> ticks = new ArrayList<>();
    private final List<Pose> poses = new ArrayList<>();
    /**
     * True marks a key added by snap, which build turns into linear interpolation; false keys get
     * the smooth mode.
     */
    private final List<Boolean> straight = new ArrayList<>();

    private Clip(float length) {
        this.length = length;
    }

    static Clip of(float ticks) {
        return new Clip(ticks);
    }

    Clip loop() {
        loop = true;
        return this;
    }

    /** 平滑插值关键帧。 */
    Clip at(float tick, Pose pose) {
        return key(tick, pose, false);
    }

    /** 线性插值关键帧。 */
    Clip snap(float tick, Pose pose) {
        return key(tick, pose, true);
    }

    private Clip key(float tick, Pose pose, boolean linear) {
        // Equal ticks are accepted, and only a tick earlier than the last key throws: keys at 10
        // then 5 fail.
        if (!ticks.isEmpty() && tick < ticks.get(ticks.size() - 1)) {
            throw new IllegalArgumentException("keys must be in order: " + tick);
        }
        ticks.add(tick);
        poses.add(pose);
        straight.add(linear);
        return this;
    }

    AnimationDefinition build() {
        AnimationDefinition.Builder builder =
                AnimationDefinition.Builder.m_232275_(Math.max(0.05f, length / 20f));
        if (loop) {
            builder.m_232274_();
        }
        // Kind 0, 1 and 2 select the rotation, position and scale maps of each Pose.
        for (int kind = 0; kind < 3; kind++) {
            // Union of the bones named in any pose for this kind. Each bone then gets exactly one
            // keyframe per pose, so every channel has the same key count.
            Set<String> bones = new LinkedHashSet<>();
            for (Pose pose : poses) {
                bones.addAll(pose.map(kind).keySet());
            }
            for (String bone : bones) {
                Keyframe[] frames = new Keyframe[poses.size()];
                for (int i = 0; i < poses.size(); i++) {
                    float[] v = poses.get(i).map(kind).get(bone);
                    // A pose that leaves this bone unset gets the neutral value: 1 for scale, 0
                    // for rotation and position.
                    float x = v == null ? (kind == 2 ? 1f : 0f) : v[0];
                    float y = v == null ? (kind == 2 ? 1f : 0f) : v[1];
                    float z = v == null ? (kind == 2 ? 1f : 0f) : v[2];
                    Vector3f vector = switch (kind) {
                        case 0 -> KeyframeAnimations.m_253186_(x, y, z);
                        case 1 -> KeyframeAnimations.m_253126_(x, y, z);
                        default -> KeyframeAnimations.m_253004_(x, y, z);
                    };
                    frames[i] = new Keyframe(ticks.get(i) / 20f, vector,
                            straight.get(i) ? AnimationChannel.Interpolations.f_232229_
                                    : AnimationChannel.Interpolations.f_232230_);
                }
                AnimationChannel.Target target = switch (kind) {
                    case 0 -> AnimationChannel.Targets.f_232251_;
                    case 1 -> AnimationChannel.Targets.f_232250_;
                    default -> AnimationChannel.Targets.f_232252_;
                };
                builder.m_232279_(bone, new AnimationChannel(target, frames));
            }
        }
        return builder.m_232282_();
    }
}
