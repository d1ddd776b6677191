package com.elneren.wukong.client.boss.tigervanguard;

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
 * A pose written in code: per-bone rotations and offsets. Poses are strung together into
 * animation clips by {@link #clip}.
 */
final class TigerPose {

    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static TigerPose pose() {
        return new TigerPose();
    }

    // ---- rotation, in degrees -------------------------------------------------------------

    TigerPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[] {x, y, z});
        return this;
    }

    /** Sets the same x on both sides, with y and z mirrored on the left. */
    TigerPose both(String bone, float x, float y, float z) {
        rot.put("right_" + bone, new float[] {x, y, z});
        rot.put("left_" + bone, new float[] {x, -y, -z});
        return this;
    }

    /** The arm, with its forearm and hand folded in behind it. */
    TigerPose rarm(float yaw, float arm, float side, float forearm, float hand) {
        rot.put("right_arm", new float[] {yaw, arm, side});
        // Forearm and hand take pitch only; any y or z set on them earlier is replaced with zero.
        rot.put("right_forearm", new float[] {forearm, 0, 0});
        rot.put("right_hand", new float[] {hand, 0, 0});
        return this;
    }

    /**
     * Only y and z are negated, so the same numbers given to rarm and larm make mirror-image arms;
     * x is shared as is.
     */
    TigerPose larm(float yaw, float arm, float side, float forearm, float hand) {
        rot.put("left_arm", new float[] {yaw, -arm, -side});
        rot.put("left_forearm", new float[] {forearm, 0, 0});
        rot.put("left_hand", new float[] {hand, 0, 0});
        return this;
    }

    // ---- offsets, in pixels ---------------------------------------------------------------

    TigerPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[] {x, y, z});
        return this;
    }

    TigerPose at(float x, float y, float z) {
        return p("whole", x, y, z);
    }

    TigerPose sword(float x, float y, float z) {
        return r("sword", x, y, z);
    }

    // ---- whole-pose helpers ---------------------------------------------------------------

    /** Thigh, shin and foot pitch for both legs at once. */
    TigerPose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        rot.put("right_thigh", new float[] {rThigh, 0, 0});
        rot.put("right_shin", new float[] {rShin, 0, 0});
        rot.put("right_foot", new float[] {rFoot, 0, 0});
        rot.put("left_thigh", new float[] {lThigh, 0, 0});
        rot.put("left_shin", new float[] {lShin, 0, 0});
        rot.put("left_foot", new float[] {lFoot, 0, 0});
        return this;
    }

    TigerPose crouch(float thigh, float shin, float foot) {
        return legs(thigh, shin, foot, thigh, shin, foot);
    }

    /** Spreads the stance out to the side: thighs out in opposite directions (z). */
    TigerPose spread(float legZ) {
        // Keeps a pitch already set by legs or crouch; calling legs after spread replaces the
        // thigh arrays and drops the spread.
        float[] r = rot.computeIfAbsent("right_thigh", k -> new float[3]);
        float[] l = rot.computeIfAbsent("left_thigh", k -> new float[3]);
        r[2] = +legZ;
        l[2] = -legZ;
        return this;
    }

    // ---- programmatic motion --------------------------------------------------------------

    /** A copy whose bones are all freshly allocated, so two poses never share a reference. */
    TigerPose copy() {
        TigerPose p = new TigerPose();
        // Cloning matters because spread writes into existing arrays; shared arrays would let that
        // edit leak into another pose.
        rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        return p;
    }

    TigerPose with(TigerPose other) {
        TigerPose p = this.copy();
        // Each bone named in other replaces this pose's whole triple; bones only set here are
        // kept.
        other.rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        return p;
    }

    /**
     * A copy with the chest turned by {@code degrees} and the head turned against it; offsets
     * are left untouched.
     */
    TigerPose shake(float degrees) {
        // A missing bone reads as zero. Example: shake(10) on a zero chest and head gives chest y
        // 10, head y -14 and head z 5.
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        return with(pose()
                .r("chest", chest[0], chest[1] + degrees, chest[2])
                .r("head", head[0], head[1] - degrees * 1.4f, head[2] + degrees * 0.5f));
    }

    /**
     * Strings keyframed poses, given as alternating tick and pose, into a playable clip.
     * Values between two keyframes are interpolated linearly.
     */
    static AnimationDefinition clip(float totalTicks, boolean loop, Object... frames) {
        // Clip length in seconds; 40 ticks gives 2 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(totalTicks / 20f);
        if (loop) builder.m_232274_();

        List<Float> times = new ArrayList<>();
        List<TigerPose> poses = new ArrayList<>();
        // Frames must alternate Number then TigerPose; an odd count or a wrong type throws here.
        for (int i = 0; i < frames.length; i += 2) {
            // Ticks become seconds at 20 per second, e.g. tick 30 is 1.5 s.
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((TigerPose) frames[i + 1]);
        }

        // Only the bones some frame names get a channel; a frame that leaves one out holds it at zero.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (TigerPose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        // Every channel gets exactly one keyframe per frame, at the same times for all bones.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Shared fallback for missing bones; it is only read, and writing to it would change every
     * pose that falls back on it.
     */
    private static final float[] ZERO = {0, 0, 0};
}
