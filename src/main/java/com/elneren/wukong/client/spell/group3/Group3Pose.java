/*
 * Builds keyframe animations from named poses. r and p record a bone's rotation in degrees and its
 * offset, and copy and with derive new poses. clip turns a tick-timed sequence of poses into a
 * vanilla AnimationDefinition, with a rotation channel and a position channel for each bone that
 * any pose names. Every keyframe uses the same interpolation, and times are converted from ticks
 * to seconds at 20 per second.
 */
package com.elneren.wukong.client.spell.group3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Authoring helper for keyframe poses (a pose carries only the bones it
 * names). Rotations are given in degrees. Builds a vanilla
 * AnimationDefinition so the vanilla animator runs the channels.
 */
public final class Group3Pose {
    /**
     * Insertion order is kept, so channels are added in the order in which bones first appear.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    public static Group3Pose pose() {
        return new Group3Pose();
    }

    /**
     * Setting the same bone again replaces its earlier values.
     */
    public Group3Pose r(String bone, float rx, float ry, float rz) {
        rot.put(bone, new float[] { rx, ry, rz });
        return this;
    }

    public Group3Pose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[] { x, y, z });
        return this;
    }

    public Group3Pose copy() {
        Group3Pose copy = new Group3Pose();
        // The arrays are cloned so that later changes to either pose do not show in the other.
        rot.forEach((k, v) -> copy.rot.put(k, v.clone()));
        pos.forEach((k, v) -> copy.pos.put(k, v.clone()));
        return copy;
    }

    /** This pose with the other's named bones overriding. */
    public Group3Pose with(Group3Pose other) {
        // Example: a base with r(arm, 10, 0, 0) and an other with r(arm, 0, 20, 0) give arm (0,
        // 20, 0). Bones named only in the base keep their values.
        Group3Pose out = copy();
        other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        return out;
    }

    /** frames are alternating (frame tick, Group3Pose). */
    public static AnimationDefinition clip(float len, boolean loop, Object... frames) {
        // len is in ticks, so 40 gives a 2-second clip.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(len / 20.0F);
        if (loop) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Group3Pose> keys = new ArrayList<>();
        // frames must hold an even count, alternating a Number tick and a Group3Pose. An odd count
        // or a wrong type throws here.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20.0F);
            keys.add((Group3Pose) frames[i + 1]);
        }
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Group3Pose key : keys) {
            rotBones.addAll(key.rot.keySet());
            posBones.addAll(key.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] track = new Keyframe[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                // A pose that does not name a bone contributes zero for it, so the bone is driven
                // back to zero at that frame rather than held. For example, r(arm, 30, 0, 0) at
                // tick 0 followed by a pose without arm at tick 10 swings arm from 30 to 0.
                float[] v = keys.get(i).rot.getOrDefault(bone, ZERO);
                track[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, track));
        }
        for (String bone : posBones) {
            Keyframe[] track = new Keyframe[keys.size()];
            for (int i = 0; i < keys.size(); i++) {
                float[] v = keys.get(i).pos.getOrDefault(bone, ZERO);
                track[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, track));
        }
        return b.m_232282_();
    }

    /**
     * Shared default that is only read, never written.
     */
    private static final float[] ZERO = { 0, 0, 0 };
}
