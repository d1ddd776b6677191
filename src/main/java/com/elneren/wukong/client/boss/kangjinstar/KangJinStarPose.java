/*
 * Builds body poses as maps from bone name to three-float rotation and position entries, then
 * turns a timed sequence of poses into an AnimationDefinition. Poses are built fluently: pose()
 * starts an empty pose, and r, p, right, left and legs overwrite entries and return the same
 * object. copy and with derive new poses without changing their sources. clip gathers every bone
 * named in any pose and gives each bone one channel with one keyframe per pose, filling absent
 * bones with a default.
 */
package com.elneren.wukong.client.boss.kangjinstar;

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

/** Pose editor + track builder. */
final class KangJinStarPose {
    private static final float ARM_ROLL = 6f;  // outward roll added to each arm's Z rotation
    private static final float FORE = -10f;   // forearm rest bend

    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();

    static KangJinStarPose pose() { return new KangJinStarPose(); }

    KangJinStarPose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
    KangJinStarPose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }

    KangJinStarPose right(float sx, float sy, float sz, float forearm) {
        return right(sx, sy, sz, forearm, 0, 0, 0);
    }
    KangJinStarPose right(float sx, float sy, float sz, float forearm, float wx, float wy, float fx) {
        // The right arm's roll is subtracted and the left's is added, so the same sz mirrors
        // across sides: sz 0 stores -6 here and 6 on the left.
        rot.put("right_arm", new float[]{sx, sy, sz - ARM_ROLL});
        // FORE is negative, so subtracting it adds the rest bend back: forearm 20 stores 30, and
        // forearm 0 stores 10.
        rot.put("right_forearm", new float[]{forearm - FORE, 0, 0});
        rot.put("right_hand", new float[]{wx, wy, 0});
        rot.put("right_fingers", new float[]{fx, 0, 0});
        return this;
    }
    KangJinStarPose left(float sx, float sy, float sz, float forearm) {
        return left(sx, sy, sz, forearm, 0, 0, 0);
    }
    KangJinStarPose left(float sx, float sy, float sz, float forearm, float wx, float wy, float fx) {
        rot.put("left_arm", new float[]{sx, sy, sz + ARM_ROLL});
        rot.put("left_forearm", new float[]{forearm - FORE, 0, 0});
        rot.put("left_hand", new float[]{wx, wy, 0});
        rot.put("left_fingers", new float[]{fx, 0, 0});
        return this;
    }
    KangJinStarPose legs(float rh, float rk, float ra, float lh, float lk, float la, float spread) {
        // spread goes on each thigh's Z and its negation on the matching foot, with opposite signs
        // per side, so one value splays both legs symmetrically.
        rot.put("right_thigh", new float[]{rh, 0, spread});
        rot.put("right_shin", new float[]{rk, 0, 0});
        rot.put("right_foot", new float[]{ra, 0, -spread});
        rot.put("left_thigh", new float[]{lh, 0, -spread});
        rot.put("left_shin", new float[]{lk, 0, 0});
        rot.put("left_foot", new float[]{la, 0, spread});
        return this;
    }

    KangJinStarPose copy() {
        KangJinStarPose p = new KangJinStarPose();
        // Each array is cloned so later edits to either pose's arrays do not reach the other.
        rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        return p;
    }
    KangJinStarPose with(KangJinStarPose over) {
        KangJinStarPose p = copy();
        // Entries from over replace same-named bones; a replaced key keeps its old place in the
        // insertion order, and new keys go last.
        over.rot.forEach((k, v) -> p.rot.put(k, v.clone()));
        over.pos.forEach((k, v) -> p.pos.put(k, v.clone()));
        return p;
    }

    /**
     * keyframes alternates a Number time and a pose; an odd count throws
     * ArrayIndexOutOfBoundsException and a wrongly placed type throws ClassCastException. The
     * length and each time are divided by 20, so clip(20, true, 0, a, 10, b) gives length 1 with
     * keys at 0 and 0.5.
     */
    static AnimationDefinition clip(float seconds, boolean loop, Object... keyframes) {
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(seconds / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<KangJinStarPose> poses = new ArrayList<>();
        for (int i = 0; i < keyframes.length; i += 2) {
            times.add(((Number) keyframes[i]).floatValue() / 20f);
            poses.add((KangJinStarPose) keyframes[i + 1]);
        }
        // Linked sets keep first-seen bone order and drop duplicates, so each bone gets exactly
        // one channel.
        Set<String> rbones = new LinkedHashSet<>();
        Set<String> pbones = new LinkedHashSet<>();
        for (KangJinStarPose ps : poses) {
            rbones.addAll(ps.rot.keySet());
            pbones.addAll(ps.pos.keySet());
        }
        for (String bone : rbones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A pose lacking this bone contributes the rest value, so every channel has one
                // key per pose, aligned with times.
                float[] v = poses.get(i).rot.getOrDefault(bone, rest(bone));
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : pbones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Missing positions fall back to the shared ZERO array, which is only read here.
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    /**
     * Gives the rotation used when a pose omits a bone; both branches yield all zeros.
     */
    private static float[] rest(String bone) {
        return switch (bone) {
            case "right_arm" -> new float[]{0, 0, 0};
            default -> ZERO;
        };
    }
    private static final float[] ZERO = new float[]{0, 0, 0};
}
