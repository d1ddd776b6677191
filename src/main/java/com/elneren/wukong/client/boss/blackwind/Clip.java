/*
 * Collects full-body poses at tick times and converts them into a vanilla AnimationDefinition.
 * Keys are added with at() or snap(), and build() turns them into one keyframe channel per bone
 * and per transform kind. Every bone keyed in any pose gets a frame at every key. A pose that
 * leaves a bone unset contributes the neutral value there.
 */
package com.elneren.wukong.client.boss.blackwind;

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
 * A keyframe-pose builder: body poses keyed at ticks, built into a vanilla {@link AnimationDefinition}.
 */
final class Clip {
    private final float length;
    private boolean loop;
    private final List<Float> ticks = new ArrayList<>();
    private final List<Pose> poses = new ArrayList<>();
    /**
     * Parallel to ticks and poses: true means the key uses linear interpolation.
     */
    private final List<Boolean> straight = new ArrayList<>();

    private Clip(float length) {
        this.length = length;
    }

    static Clip of(float lengthTicks) {
        return new Clip(lengthTicks);
    }

    Clip loop() {
        this.loop = true;
        return this;
    }

    /** Smoothly interpolated into this key. */
    Clip at(float tick, Pose pose) {
        return key(tick, pose, false);
    }

    /** Linearly interpolated into this key. */
    Clip snap(float tick, Pose pose) {
        return key(tick, pose, true);
    }

    private Clip key(float tick, Pose pose, boolean linear) {
        // Keys must be added in non-decreasing tick order, and equal ticks are allowed. An earlier
        // tick throws, and nothing is recorded for it.
        if (!ticks.isEmpty() && tick < ticks.get(ticks.size() - 1)) {
            throw new IllegalArgumentException("keys must be in order: " + tick);
        }
        ticks.add(tick);
        poses.add(pose);
        straight.add(linear);
        return this;
    }

    AnimationDefinition build() {
        // Ticks are converted at 20 per second, with a floor of 0.05 s; Clip.of(10) lasts 0.5 s,
        // and Clip.of(0) lasts 0.05 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(Math.max(0.05F, length / 20F));
        if (loop) {
            b.m_232274_();
        }
        // Channels 0, 1 and 2 are rotation, position and scale, matching Pose.map.
        for (int channel = 0; channel < 3; channel++) {
            // bones this clip touches, on this channel
            Set<String> bones = new LinkedHashSet<>();
            for (Pose p : poses) {
                bones.addAll(p.map(channel).keySet());
            }
            for (String bone : bones) {
                Keyframe[] frames = new Keyframe[poses.size()];
                for (int i = 0; i < poses.size(); i++) {
                    float[] v = poses.get(i).map(channel).get(bone);
                    // A missing bone means neutral, 0 for rotation and position or 1 for scale.
                    // For example, a bone set to 30 only at the second key moves from 0 to 30.
                    float x = v == null ? (channel == 2 ? 1F : 0F) : v[0];
                    float y = v == null ? (channel == 2 ? 1F : 0F) : v[1];
                    float z = v == null ? (channel == 2 ? 1F : 0F) : v[2];
                    Vector3f vec = switch (channel) {
                        case 0 -> KeyframeAnimations.m_253186_(x, y, z);
                        case 1 -> KeyframeAnimations.m_253126_(x, y, z);
                        default -> KeyframeAnimations.m_253004_(x, y, z);
                    };
                    // The key's tick is converted to seconds. Linear keys use f_232229_ and smooth
                    // keys use f_232230_.
                    frames[i] = new Keyframe(ticks.get(i) / 20F, vec,
                            straight.get(i) ? AnimationChannel.Interpolations.f_232229_
                                    : AnimationChannel.Interpolations.f_232230_);
                }
                AnimationChannel.Target target = channel == 0 ? AnimationChannel.Targets.f_232251_
                        : channel == 1 ? AnimationChannel.Targets.f_232250_
                        : AnimationChannel.Targets.f_232252_;
                b.m_232279_(bone, new AnimationChannel(target, frames));
            }
        }
        return b.m_232282_();
    }
}
