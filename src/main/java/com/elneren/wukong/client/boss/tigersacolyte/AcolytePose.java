package com.elneren.wukong.client.boss.tigersacolyte;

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

/** The keyframe/pose schema the Tiger's Acolyte animations are authored in. */
final class AcolytePose {
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    private float[] swordAim;
    private float[] clawAim;

    static AcolytePose pose() { return new AcolytePose(); }

    /** @param bone bone name in the model
     *  @param x pitch degrees
     *  @param y turn degrees
     *  @param z roll degrees */
    AcolytePose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    AcolytePose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Aims the blade in world space; the torso and rest-pose offsets are taken out in {@link #resolved()}. */
    AcolytePose sword(float arm, float yaw, float roll, float fore, float blade) {
        swordAim = new float[]{arm, yaw, roll, fore, blade};
        return this;
    }

    /** Aims the claw in world space; the torso and rest-pose offsets are taken out in {@link #resolved()}. */
    AcolytePose claw(float arm, float yaw, float roll, float fore) {
        clawAim = new float[]{arm, yaw, roll, fore};
        return this;
    }

    AcolytePose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        rot.put("right_thigh", new float[]{rThigh, 0, 0});
        rot.put("right_shin", new float[]{rShin, 0, 0});
        rot.put("right_foot", new float[]{rFoot, 0, 0});
        rot.put("left_thigh", new float[]{lThigh, 0, 0});
        rot.put("left_shin", new float[]{lShin, 0, 0});
        rot.put("left_foot", new float[]{lFoot, 0, 0});
        return this;
    }

    AcolytePose wide(float degrees) {
        // Clone before writing: getOrDefault can hand back the shared ZERO array, and writing into
        // it would change every later default.
        float[] r = rot.getOrDefault("right_thigh", ZERO).clone();
        float[] l = rot.getOrDefault("left_thigh", ZERO).clone();
        // Only roll is set, so pitch from legs() survives. Calling legs() afterwards resets these
        // rolls to 0.
        r[2] = degrees;
        l[2] = -degrees;
        rot.put("right_thigh", r);
        rot.put("left_thigh", l);
        float[] rf = rot.getOrDefault("right_foot", ZERO).clone();
        float[] lf = rot.getOrDefault("left_foot", ZERO).clone();
        rf[2] = -degrees; // ankle counter-rolls so the soles stay flat
        lf[2] = degrees;
        rot.put("right_foot", rf);
        rot.put("left_foot", lf);
        return this;
    }

    AcolytePose copy() {
        AcolytePose c = new AcolytePose();
        // Deep copy, so edits to the copy never reach this pose's arrays.
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        c.swordAim = swordAim == null ? null : swordAim.clone();
        c.clawAim = clawAim == null ? null : clawAim.clone();
        return c;
    }

    /** Same pose with {@code other} laid over it -- bone by bone, aims too. */
    AcolytePose with(AcolytePose other) {
        AcolytePose c = copy();
        // A bone in other replaces all three axes here, not just the ones it sets.
        other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        if (other.swordAim != null) {
            c.swordAim = other.swordAim.clone();
        }
        if (other.clawAim != null) {
            c.clawAim = other.clawAim.clone();
        }
        return c;
    }

    /** Returns a copy with the chest and head turned side to side by {@code amount}. */
    AcolytePose shake(float amount) {
        // Reads this pose and returns a changed copy, leaving this pose untouched. For amount 10:
        // chest yaw +10, head yaw -14, head roll +5.
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        AcolytePose c = copy();
        c.rot.put("chest", new float[]{chest[0], chest[1] + amount, chest[2]});
        c.rot.put("head", new float[]{head[0], head[1] - amount * 1.4f, head[2] + amount * 0.5f});
        return c;
    }

    /** All the bone rotations this pose produces, with the torso stack and the sword/claw aims
     *  resolved down into per-bone values relative to the rest pose. */
    Map<String, float[]> resolved() {
        Map<String, float[]> out = new LinkedHashMap<>(rot);
        // Accumulated pitch of whole, body and chest, plus TORSO, which the arm pitches are
        // measured against.
        float torso = TORSO + rot.getOrDefault("whole", ZERO)[0]
                + rot.getOrDefault("body", ZERO)[0]
                + rot.getOrDefault("chest", ZERO)[0];
        if (swordAim != null) {
            float[] a = swordAim;
            // Aim entries override any r() given for these bones. For example, sword(10, 0, 0, 30,
            // 100) with no torso pitch gives arm 10-28.65+20.05=1.4, forearm 30-10+63.03=83.03 and
            // sword 100-30-90=-20.
            out.put("right_arm", new float[]{a[0] - torso - R_ARM, a[1], a[2]});
            // Forearm and blade take pitch only. The aim's yaw and roll go on the upper arm.
            out.put("right_forearm", new float[]{a[3] - a[0] - R_FORE, 0, 0});
            out.put("sword", new float[]{a[4] - a[3] - SWORD, 0, 0});
        }
        if (clawAim != null) {
            float[] a = clawAim;
            out.put("left_arm", new float[]{a[0] - torso - L_ARM, a[1], a[2]});
            out.put("left_forearm", new float[]{a[3] - a[0] - L_FORE, 0, 0});
        }
        return out;
    }

    /** Builds an animation from (ticks, pose) keyframe pairs; every bone used by any frame gets a
     *  key in every frame, defaulting to zero. */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (loop) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Map<String, float[]>> rots = new ArrayList<>();
        List<Map<String, float[]>> poss = new ArrayList<>();
        // frames must alternate Number and AcolytePose. An odd count or a wrong type throws here.
        // Keys keep argument order and are not sorted.
        for (int i = 0; i < frames.length; i += 2) {
            // Ticks to seconds at 20 per second, so tick 10 becomes 0.5.
            times.add(((Number) frames[i]).floatValue() / 20f);
            AcolytePose pose = (AcolytePose) frames[i + 1];
            rots.add(pose.resolved());
            poss.add(pose.pos);
        }
        Set<String> rotBones = new LinkedHashSet<>(), posBones = new LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++) {
            rotBones.addAll(rots.get(i).keySet());
            posBones.addAll(poss.get(i).keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++) {
                // A bone missing from a frame is keyed at zero there rather than holding its last
                // value.
                float[] v = rots.get(i).getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    private static final float[] ZERO = {0, 0, 0};

    static final float TORSO = 28.65f;
    static final float R_ARM = -20.05f;
    static final float R_FORE = -63.03f;
    static final float L_ARM = -11.46f;
    static final float L_FORE = -40.11f;
    static final float SWORD = 90f;
}
