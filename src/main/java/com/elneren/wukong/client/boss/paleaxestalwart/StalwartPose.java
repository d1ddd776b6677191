package com.elneren.wukong.client.boss.paleaxestalwart;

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

// A pose of the Stalwart: per-bone rotations in degrees and position offsets,
// which clip() turns into a keyframe animation.
final class StalwartPose {

    /**
     * Keys are bone names exactly as PaleAxeStalwartShapes builds them, right_ and left_ included.
     * Each array is x, y, z, and rotations are in degrees.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static StalwartPose pose() {
        return new StalwartPose();
    }

    /**
     * r and p replace the bone's whole entry, all three axes at once.
     */
    StalwartPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[] { x, y, z });
        return this;
    }

    StalwartPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[] { x, y, z });
        return this;
    }

    // An arm's rotation together with the bend of its forearm.
    StalwartPose right(float x, float y, float z, float fore) {
        rot.put("right_arm", new float[] { x, y, z });
        rot.put("right_forearm", new float[] { fore, 0, 0 });
        return this;
    }

    StalwartPose left(float x, float y, float z, float fore) {
        rot.put("left_arm", new float[] { x, y, z });
        rot.put("left_forearm", new float[] { fore, 0, 0 });
        return this;
    }

    // The axe's aim, the haft's twist about its own length, and how far the
    // haft slides along it.
    StalwartPose axe(float x, float y, float twist, float slide) {
        rot.put("axe", new float[] { x, y, 0 });
        rot.put("haft", new float[] { 0, 0, twist });
        pos.put("haft", new float[] { 0, 0, slide });
        return this;
    }

    StalwartPose body(float x, float y, float z) {
        rot.put("chest", new float[] { x, y, z });
        return this;
    }

    StalwartPose head(float x, float y, float z) {
        rot.put("head", new float[] { x, y, z });
        return this;
    }

    // Moves the whole model and turns it about Y.
    StalwartPose hips(float dx, float dy, float dz, float turnY) {
        pos.put("whole", new float[] { dx, dy, dz });
        rot.put("whole", new float[] { 0, turnY, 0 });
        return this;
    }

    // The pitch of each leg's thigh, shin and hoof.
    StalwartPose legs(float rThigh, float rShin, float rHoof, float lThigh, float lShin, float lHoof) {
        rot.put("right_thigh", new float[] { rThigh, 0, 0 });
        rot.put("right_shin", new float[] { rShin, 0, 0 });
        rot.put("right_hoof", new float[] { rHoof, 0, 0 });
        rot.put("left_thigh", new float[] { lThigh, 0, 0 });
        rot.put("left_shin", new float[] { lShin, 0, 0 });
        rot.put("left_hoof", new float[] { lHoof, 0, 0 });
        return this;
    }

    // Planted with the knees out: bends the thighs out sideways by the given
    // angle and the shins back in by 0.7 of it, keeping their pitch.
    StalwartPose wide(float out) {
        // Call this after legs(), because legs() writes these Z values back to 0. With out = 10,
        // the right thigh gets Z 10 and its shin -7, and the left side gets the reverse.
        float[] r = rot.getOrDefault("right_thigh", new float[3]).clone();
        float[] l = rot.getOrDefault("left_thigh", new float[3]).clone();
        r[2] = out;
        l[2] = -out;
        rot.put("right_thigh", r);
        rot.put("left_thigh", l);
        float[] rs = rot.getOrDefault("right_shin", new float[3]).clone();
        float[] ls = rot.getOrDefault("left_shin", new float[3]).clone();
        rs[2] = -out * 0.7f;
        ls[2] = out * 0.7f;
        rot.put("right_shin", rs);
        rot.put("left_shin", ls);
        return this;
    }

    StalwartPose copy() {
        StalwartPose pose = new StalwartPose();
        rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        return pose;
    }

    // A copy of this pose with the other pose's bones laid over it.
    StalwartPose with(StalwartPose other) {
        // Arrays are replaced whole, not merged by axis. A bone present in other loses every value
        // this pose had for it.
        StalwartPose pose = copy();
        other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
        return pose;
    }

    // Builds an animation from alternating tick times and poses. A bone that
    // a pose leaves out is keyed to zero in that frame.
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // The length is given in seconds, at 20 ticks a second, so 40 ticks is 2 seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (loop) {
            // Only looping clips make this call.
            builder.m_232274_();
        }

        List<Float> times = new ArrayList<>();
        List<StalwartPose> poses = new ArrayList<>();
        // frames must alternate a Number and a StalwartPose. An odd count throws
        // ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((StalwartPose) frames[i + 1]);
        }

        // Each bone named in any pose gets one channel, with a key in every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (StalwartPose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }

        return builder.m_232282_();
    }

    /**
     * Every missing bone's key reads this one array, so it must never be written.
     */
    private static final float[] ZERO = { 0, 0, 0 };
}
