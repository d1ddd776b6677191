package com.elneren.wukong.client.boss.lingzhiguai;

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
 * A small DSL for the boss's pose animations: author a keyframe as a handful of
 * named bone values, then stitch keyframes into an {@link AnimationDefinition}.
 *
 * <p>Every {@link #pose()} starts empty and sets only the bones it needs; a
 * bone a keyframe doesn't set is keyed at zero in that keyframe.
 */
final class LingzhiPose {
    final Map<String, float[]> rot = new LinkedHashMap<>(); // bone -> x,y,z degrees
    final Map<String, float[]> pos = new LinkedHashMap<>(); // bone -> x,y,z model units

    static LingzhiPose pose() { return new LingzhiPose(); }

    /** Set a bone's rotation in degrees. */
    LingzhiPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Set a bone's position directly (model units). */
    LingzhiPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /**
     * The forearm takes only an x bend; its y and z are keyed at zero.
     */
    LingzhiPose right(float x, float y, float z, float forearm) {
        rot.put("right_arm", new float[]{x, y, z});
        rot.put("right_forearm", new float[]{forearm, 0, 0});
        return this;
    }

    LingzhiPose left(float x, float y, float z, float forearm) {
        rot.put("left_arm", new float[]{x, y, z});
        rot.put("left_forearm", new float[]{forearm, 0, 0});
        return this;
    }

    /** The mace: its swing, a twist of the haft about z and a slide of the haft along z. */
    LingzhiPose mace(float x, float y, float twistZ, float reach) {
        rot.put("mace", new float[]{x, y, 0});
        rot.put("haft", new float[]{0, 0, twistZ});
        pos.put("haft", new float[]{0, 0, reach});
        return this;
    }

    LingzhiPose body(float x, float y, float z) {
        rot.put("chest", new float[]{x, y, z});
        return this;
    }

    LingzhiPose neck(float x, float y, float z) {
        rot.put("neck", new float[]{x, y, z});
        return this;
    }

    /** Moves the whole figure and turns it about y. */
    LingzhiPose hips(float dx, float dy, float dz, float turnY) {
        pos.put("whole", new float[]{dx, dy, dz});
        rot.put("whole", new float[]{0, turnY, 0});
        return this;
    }

    /** Both legs' x rotations, degrees. */
    LingzhiPose legs(float rightThigh, float rightShin, float rightFoot,
                     float leftThigh, float leftShin, float leftFoot) {
        rot.put("right_thigh", new float[]{rightThigh, 0, 0});
        rot.put("right_shin", new float[]{rightShin, 0, 0});
        rot.put("right_foot", new float[]{rightFoot, 0, 0});
        rot.put("left_thigh", new float[]{leftThigh, 0, 0});
        rot.put("left_shin", new float[]{leftShin, 0, 0});
        rot.put("left_foot", new float[]{leftFoot, 0, 0});
        return this;
    }

    /**
     * Splays the thighs: sets their z rotation to {@code out} (right) and
     * {@code -out} (left), keeping their other angles.
     */
    LingzhiPose wide(float out) {
        // An unset thigh starts from zero. The stored array is replaced, not edited in place.
        float[] r = rot.getOrDefault("right_thigh", new float[3]).clone();
        float[] l = rot.getOrDefault("left_thigh", new float[3]).clone();
        r[2] = out; l[2] = -out;
        rot.put("right_thigh", r);
        rot.put("left_thigh", l);
        return this;
    }

    /** A copy, so a timeline can reuse a pose as its opening frame. */
    LingzhiPose copy() {
        // Values are cloned, so editing one pose's arrays never changes the other pose.
        LingzhiPose c = new LingzhiPose();
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** A copy of this pose with another's bone values written over it. */
    LingzhiPose with(LingzhiPose other) {
        // Bones set in other win; bones set only in this pose are kept.
        LingzhiPose c = copy();
        other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /**
     * Compiles a timeline of alternating tick times and poses into a clip of
     * {@code length} ticks. Every bone that any pose sets gets its own channel,
     * keyed at every frame.
     */
    static AnimationDefinition clip(float length, boolean looping, Object... timeline) {
        // Dividing by 20 turns ticks into seconds, so a 40-tick clip lasts 2 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(length / 20f);
        if (looping) b.m_232274_();

        List<Float> times = new ArrayList<>();
        List<LingzhiPose> poses = new ArrayList<>();
        // timeline must alternate a Number and a LingzhiPose. An odd count or a wrong type throws
        // here.
        for (int i = 0; i < timeline.length; i += 2) {
            times.add(((Number) timeline[i]).floatValue() / 20f);
            poses.add((LingzhiPose) timeline[i + 1]);
        }

        // Linked sets keep the channels in first-seen order.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (LingzhiPose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        for (String bone : rotBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone that a pose leaves unset is keyed at zero in that frame. So a bone raised
                // in one frame goes back to zero in frames that omit it.
                float[] v = poses.get(i).rot.getOrDefault(bone, ORIGIN);
                frames[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ORIGIN);
                frames[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        return b.m_232282_();
    }

    /**
     * Only read and never written, so one array serves every missing bone.
     */
    private static final float[] ORIGIN = {0, 0, 0};
}
