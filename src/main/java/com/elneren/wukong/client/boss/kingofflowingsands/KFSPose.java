package com.elneren.wukong.client.boss.kingofflowingsands;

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

// ---------------------------------------------------------------------------
// Pose: named bone rotations and offsets, used as the keyframes of clip().
// ---------------------------------------------------------------------------
final class KFSPose {

    // bone -> degrees (rx, ry, rz).
    final Map<String, float[]> rot = new LinkedHashMap<>();
    // bone -> position offset (px, py, pz).
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static KFSPose pose() {
        return new KFSPose();
    }

    /**
     * A later call for the same bone replaces the whole vector; nothing is added up.
     */
    KFSPose r(String bone, float rx, float ry, float rz) {
        rot.put(bone, new float[]{rx, ry, rz});
        return this;
    }

    /** Sets {@code right_<bone>} and {@code left_<bone>}; the left side gets y and z negated. */
    KFSPose both(String bone, float rx, float ryMag, float rzMag) {
        rot.put("right_" + bone, new float[]{rx, ryMag, rzMag});
        rot.put("left_" + bone, new float[]{rx, -ryMag, -rzMag});
        return this;
    }

    KFSPose p(String bone, float px, float py, float pz) {
        pos.put(bone, new float[]{px, py, pz});
        return this;
    }

    // Sets only the pitch of each leg bone; the two legs are not mirrored.
    KFSPose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        rot.put("right_thigh", new float[]{rThigh, 0, 0});
        rot.put("right_shin", new float[]{rShin, 0, 0});
        rot.put("right_foot", new float[]{rFoot, 0, 0});
        rot.put("left_thigh", new float[]{lThigh, 0, 0});
        rot.put("left_shin", new float[]{lShin, 0, 0});
        rot.put("left_foot", new float[]{lFoot, 0, 0});
        return this;
    }

    /**
     * Arrays are cloned so that editing a copy can never change a shared constant pose.
     */
    KFSPose copy() {
        KFSPose o = new KFSPose();
        rot.forEach((k, v) -> o.rot.put(k, v.clone()));
        pos.forEach((k, v) -> o.pos.put(k, v.clone()));
        return o;
    }

    /** Returns a copy of {@code this} with {@code d}'s bones laid on top; {@code d} is untouched. */
    KFSPose with(KFSPose d) {
        KFSPose o = copy();
        d.rot.forEach((k, v) -> o.rot.put(k, v.clone()));
        d.pos.forEach((k, v) -> o.pos.put(k, v.clone()));
        return o;
    }

    /**
     * Turns the {@code chest} by {@code v} and the {@code head} the opposite way,
     * more strongly and with some roll.
     */
    KFSPose shake(float v) {
        // A bone the pose lacks counts as zero, and every other bone is kept unchanged.
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        return with(pose()
            .r("chest", chest[0], chest[1] + v, chest[2])
            .r("head", head[0], head[1] - v * 1.4F, head[2] + v * 0.5F));
    }

    // Frames are laid down as (ticks, pose) pairs and converted to Minecraft's
    // seconds here. Every bone named in any frame gets a linear channel,
    // padded with zero at frames that don't name it.
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Ticks become seconds at 20 per second: 40 ticks give a 2 second clip.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) {
            b.m_232274_();
        }
        List<Float> ts = new ArrayList<>();
        List<KFSPose> fs = new ArrayList<>();
        // Frames must alternate number and pose; an odd count or a wrong type throws here. Times
        // are used in the order given and are not sorted.
        for (int i = 0; i < frames.length; i += 2) {
            ts.add(((Number) frames[i]).floatValue() / 20f);
            fs.add((KFSPose) frames[i + 1]);
        }
        // Insertion-ordered sets give each bone exactly one channel, in first-seen order.
        Set<String> rb = new LinkedHashSet<>();
        Set<String> pb = new LinkedHashSet<>();
        for (KFSPose f : fs) {
            rb.addAll(f.rot.keySet());
            pb.addAll(f.pos.keySet());
        }
        for (String bone : rb) {
            Keyframe[] kf = new Keyframe[fs.size()];
            for (int i = 0; i < fs.size(); i++) {
                // A bone missing from a frame goes to zero at that frame instead of holding its
                // neighbour's value, which is why frames are built with with().
                float[] v = fs.get(i).rot.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : pb) {
            Keyframe[] kf = new Keyframe[fs.size()];
            for (int i = 0; i < fs.size(); i++) {
                float[] v = fs.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    // Shared zero vector; only ever read.
    private static final float[] ZERO = {0f, 0f, 0f};
}
