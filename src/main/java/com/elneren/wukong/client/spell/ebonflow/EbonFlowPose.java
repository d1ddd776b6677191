package com.elneren.wukong.client.spell.ebonflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/** Tiny helper to write poses readably. Bone rotations in degrees. */
final class EbonFlowPose {

    /* Rest rotation of each bone, in degrees. Clips that leave a bone alone
       fall back to it. */
    static final Map<String, float[]> REST = new HashMap<>();
    static {
        rest("body", 4, 0, 0);
        rest("chest", 14, 0, 0);
        rest("head", -18, 0, 0);
        rest("right_arm", -22, 0, 10);
        rest("right_forearm", -40, 0, 0);
        rest("sword", 150, 0, 0);
        rest("left_arm", 4, 0, -10);
        rest("left_forearm", -30, 0, 0);
        rest("tail", -62, 0, 0);
        rest("tail2", 22, 0, 0);
        rest("tail3", 24, 0, 0);
        rest("right_thigh", -10, 0, 4);
        rest("right_shin", 18, 0, 0);
        rest("right_foot", -8, 0, -4);
        rest("left_thigh", -10, 0, -4);
        rest("left_shin", 18, 0, 0);
        rest("left_foot", -8, 0, 4);
    }

    private static void rest(String bone, float x, float y, float z) {
        REST.put(bone, new float[]{ x, y, z });
    }

    /**
     * This returns the stored array itself, or the shared ZERO for unknown bones. Callers must
     * copy it before changing it, as wide() does.
     */
    static float[] rest(String bone) {
        return REST.getOrDefault(bone, ZERO);
    }

    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    private float[] swordAim;

    static EbonFlowPose pose() { return new EbonFlowPose(); }

    /**
     * These are absolute angles in degrees. They replace anything set for the bone before,
     * including by d() or wide().
     */
    EbonFlowPose r(String name, float x, float y, float z) {
        rot.put(name, new float[]{ x, y, z });
        return this;
    }

    /** Rotate {@code name} by this much <em>more</em> than it rests. */
    EbonFlowPose d(String name, float x, float y, float z) {
        float[] base = rest(name);
        rot.put(name, new float[]{ base[0] + x, base[1] + y, base[2] + z });
        return this;
    }

    /**
     * These are position offsets. A bone never given one stays at zero offset in a clip.
     */
    EbonFlowPose p(String name, float x, float y, float z) {
        pos.put(name, new float[]{ x, y, z });
        return this;
    }

    /** Aim the sword rather than its parts. What reaches the mesh is resolved
     *  against the torso, so a lean or a crouch can't tilt the blade out of the
     *  line it was meant to be in. */
    EbonFlowPose sword(float arm, float yaw, float roll, float forearm, float blade) {
        // These are absolute angles for arm, forearm and blade. Once set, resolved() overwrites
        // right_arm, right_forearm and sword, whatever r() or d() put there.
        this.swordAim = new float[]{ arm, yaw, roll, forearm, blade };
        return this;
    }

    /** Pose the arm that is not on the weapon. */
    EbonFlowPose free(float arm, float inward, float twist, float forearm) {
        return r("left_arm", arm, inward, twist).r("left_forearm", forearm, 0, 0);
    }

    /** Offset the pitch of each leg bone from its rest. */
    EbonFlowPose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        return d("right_thigh", rThigh, 0, 0).d("right_shin", rShin, 0, 0).d("right_foot", rFoot, 0, 0)
                .d("left_thigh", lThigh, 0, 0).d("left_shin", lShin, 0, 0).d("left_foot", lFoot, 0, 0);
    }

    /** Spread the thighs by {@code flare} degrees and turn the feet to match. */
    EbonFlowPose wide(float flare) {
        // Pitch and yaw already set are kept, but roll is rebuilt from rest, so calling this twice
        // doesn't stack. Flare 10 gives thigh rolls of 14 and -14 and foot rolls of -14 and 14.
        // The arrays are cloned so REST stays untouched.
        float[] rt = rot.getOrDefault("right_thigh", rest("right_thigh")).clone();
        float[] lt = rot.getOrDefault("left_thigh", rest("left_thigh")).clone();
        rt[2] = rest("right_thigh")[2] + flare; lt[2] = rest("left_thigh")[2] - flare;
        rot.put("right_thigh", rt); rot.put("left_thigh", lt);
        float[] rf = rot.getOrDefault("right_foot", rest("right_foot")).clone();
        float[] lf = rot.getOrDefault("left_foot", rest("left_foot")).clone();
        rf[2] = rest("right_foot")[2] - flare; lf[2] = rest("left_foot")[2] + flare;
        rot.put("right_foot", rf); rot.put("left_foot", lf);
        return this;
    }

    /**
     * This is a deep copy, so changes to the result never reach this pose.
     */
    EbonFlowPose copy() {
        EbonFlowPose out = new EbonFlowPose();
        rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        out.swordAim = swordAim == null ? null : swordAim.clone();
        return out;
    }

    /** This pose, taking over whatever {@code other} sets. */
    EbonFlowPose with(EbonFlowPose other) {
        EbonFlowPose out = copy();
        other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        if (other.swordAim != null) out.swordAim = other.swordAim.clone();
        return out;
    }

    /** Twist the chest and head by {@code amount}. */
    EbonFlowPose shake(float amount) {
        // This works on a copy. Amount 6 adds 3 to chest pitch and 6 to its yaw, takes 6 off head
        // yaw and adds 3 to head roll.
        EbonFlowPose out = copy();
        float[] chest = rot.getOrDefault("chest", rest("chest"));
        float[] head = rot.getOrDefault("head", rest("head"));
        out.rot.put("chest", new float[]{ chest[0] + amount * 0.5f, chest[1] + amount, chest[2] });
        out.rot.put("head", new float[]{ head[0], head[1] - amount, head[2] + amount * 0.5f });
        return out;
    }

    /** The rotations the mesh is animated with, with the sword aim worked
     *  out into the arm, forearm and sword bones. */
    Map<String, float[]> resolved() {
        Map<String, float[]> out = new LinkedHashMap<>(rot);
        if (swordAim != null) {
            // The torso pitch the arm hangs from is whole plus body plus chest, with rest used
            // where a bone is unset. With only rests, that is 18.
            float lean = rot.getOrDefault("whole", ZERO)[0]
                    + rot.getOrDefault("body", rest("body"))[0]
                    + rot.getOrDefault("chest", rest("chest"))[0];
            float[] aim = swordAim;
            // Each bone takes the difference to its parent's aim, so the angles sum back. An arm
            // aim of -60 under a lean of 18 gives -78, and a forearm aim of -90 then gives -30.
            out.put("right_arm", new float[]{ aim[0] - lean, aim[1], aim[2] });
            out.put("right_forearm", new float[]{ aim[3] - aim[0], 0f, 0f });
            out.put("sword", new float[]{ aim[4] - aim[3], 0f, 0f });
        }
        return out;
    }

    /**
     * This is initialised after the static block, so that block may only store rests. Calling
     * rest(bone) there would hand back null for unknown bones.
     */
    private static final float[] ZERO = new float[]{0, 0, 0};

    /** Build a clip of linearly interpolated keyframes. {@code frames} are
     *  (tick, EbonFlowPose) pairs. Rotations are stored as deltas off the
     *  rest pose. */
    static AnimationDefinition clip(float length, boolean looping, Object... frames) {
        // Ticks become seconds at 20 per second, so a length of 30 becomes 1.5 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(length / 20f);
        if (looping) builder.m_232274_();

        List<Float> times = new ArrayList<>();
        List<Map<String, float[]>> rotFrames = new ArrayList<>();
        List<Map<String, float[]>> posFrames = new ArrayList<>();
        // frames must alternate a Number tick and an EbonFlowPose. An odd count or a wrong type
        // throws.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            EbonFlowPose pose = (EbonFlowPose) frames[i + 1];
            rotFrames.add(pose.resolved());
            posFrames.add(pose.pos);
        }

        // gather touched bones
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < rotFrames.size(); i++) {
            rotBones.addAll(rotFrames.get(i).keySet());
            posBones.addAll(posFrames.get(i).keySet());
        }

        for (String bone : rotBones) {
            // a bone that sits still mid-clip must sit still at its rest angle,
            // not at whatever it was a frame ago
            float[] base = rest(bone);
            Keyframe[] kf = new Keyframe[rotFrames.size()];
            for (int i = 0; i < kf.length; i++) {
                float[] v = rotFrames.get(i).getOrDefault(bone, base);
                // Each rotation is stored as a delta, so a chest at 20 over a rest of 14 keys 6.
                kf[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(
                                v[0] - base[0], v[1] - base[1], v[2] - base[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[posFrames.size()];
            for (int i = 0; i < kf.length; i++) {
                // A missing position means zero offset, not the bone's last one.
                float[] v = posFrames.get(i).getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return builder.m_232282_();
    }
}
