package com.elneren.wukong.client.boss.yintiger;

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

/** Data-driven pose + animation builder. Every joint keeps its rest tilt in {@link #REST};
 *  the pose API works in absolute tilt degrees or deltas over that rest. Compose states by
 *  starting from a shared state and overriding what differs. */
final class YinTigerPose {
    /** Rest tilt of every joint, as {x,y,z} degrees. */
    static final Map<String, float[]> REST = new HashMap<>();

    private static void rest(String bone, float x, float y, float z) {
        REST.put(bone, new float[]{x, y, z});
    }

    /**
     * Unknown bones rest at zero. The returned array is the shared entry, so callers copy it
     * before changing it, as wide does.
     */
    static float[] rest(String bone) {
        return REST.getOrDefault(bone, ZERO);
    }

    /**
     * Insertion order becomes the channel order in clip.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    private float[] swordAim;
    private static final float[] ZERO = {0, 0, 0};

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

    static YinTigerPose pose() {
        return new YinTigerPose();
    }

    /** Absolute rotation tilt in degrees. */
    YinTigerPose r(String bone, float x, float y, float z) {
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Rotation delta added on top of the bone's rest. */
    YinTigerPose d(String bone, float x, float y, float z) {
        // This replaces any earlier rotation of the bone, so deltas do not stack. A head delta of
        // 10,0,0 gives -8,0,0.
        float[] r = rest(bone);
        rot.put(bone, new float[]{r[0] + x, r[1] + y, r[2] + z});
        return this;
    }

    /** Pixel-space translation. */
    YinTigerPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Aims the blade; the composer solves the arm from it at build time.
     *  {@code arm} = upper-arm pitch; {@code yaw}/{@code roll} = arm yaw and roll;
     *  {@code fore}/{@code blade} = pitch of the forearm and blade segments. */
    YinTigerPose sword(float arm, float yaw, float roll, float fore, float blade) {
        // This takes effect only in resolved(), where it overrides right_arm, right_forearm and
        // sword.
        swordAim = new float[]{arm, yaw, roll, fore, blade};
        return this;
    }

    /** Full-freedom left arm: absolute tilt (x/y/z) + forearm elbow bend. */
    YinTigerPose free(float ax, float ay, float az, float fore) {
        r("left_arm", ax, ay, az);
        // This also resets the forearm's y and z to 0.
        r("left_forearm", fore, 0, 0);
        return this;
    }

    /** Leg delta tilts (x only) for thigh, shin and foot of both legs. */
    YinTigerPose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot) {
        d("right_thigh", rThigh, 0, 0);
        d("right_shin", rShin, 0, 0);
        d("right_foot", rFoot, 0, 0);
        d("left_thigh", lThigh, 0, 0);
        d("left_shin", lShin, 0, 0);
        d("left_foot", lFoot, 0, 0);
        return this;
    }

    /** Spread stance: thighs splayed outward by {@code degrees}, feet turned back by the same. */
    YinTigerPose wide(float degrees) {
        // This keeps the current x and y but sets z from rest, so calling it twice does not stack.
        // Call legs, which resets z to rest, before wide. With 12 degrees the thighs get z 16 and
        // -16 and the feet -16 and 16.
        float[] rt = rot.getOrDefault("right_thigh", rest("right_thigh")).clone();
        float[] lt = rot.getOrDefault("left_thigh", rest("left_thigh")).clone();
        rt[2] = rest("right_thigh")[2] + degrees; // right leg spreads with +z
        lt[2] = rest("left_thigh")[2] - degrees;
        rot.put("right_thigh", rt);
        rot.put("left_thigh", lt);
        float[] rf = rot.getOrDefault("right_foot", rest("right_foot")).clone();
        float[] lf = rot.getOrDefault("left_foot", rest("left_foot")).clone();
        rf[2] = rest("right_foot")[2] - degrees; // feet counter-rotate
        lf[2] = rest("left_foot")[2] + degrees;
        rot.put("right_foot", rf);
        rot.put("left_foot", lf);
        return this;
    }

    YinTigerPose copy() {
        YinTigerPose c = new YinTigerPose();
        // Arrays are deep-copied because rot and pos are package-visible; sharing them would let
        // edits to one pose leak into the other.
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        c.swordAim = swordAim == null ? null : swordAim.clone();
        return c;
    }

    /** A copy with another pose's components OVERRIDING same-bone components (shared-state
     *  pattern). */
    YinTigerPose with(YinTigerPose other) {
        YinTigerPose c = copy();
        other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        // Bones only override and are never cleared; a null aim in other keeps this pose's aim.
        if (other.swordAim != null) c.swordAim = other.swordAim.clone();
        return c;
    }

    /** Exertion shake: chest heaves, head nods with it. */
    YinTigerPose shake(float amount) {
        // This reads this pose and writes the copy, so shaking the same base twice does not
        // accumulate. Amount 4 turns chest 14,0,0 into 16,4,0 and head -18,0,0 into -18,-4,2.
        YinTigerPose c = copy();
        float[] chest = rot.getOrDefault("chest", rest("chest"));
        float[] head = rot.getOrDefault("head", rest("head"));
        c.rot.put("chest", new float[]{chest[0] + amount * 0.5f, chest[1] + amount, chest[2]});
        c.rot.put("head", new float[]{head[0], head[1] - amount, head[2] + amount * 0.5f});
        return c;
    }

    /** Resolved state: the aimed arm solved against the composed torso, if any. */
    Map<String, float[]> resolved() {
        // This copies rot, so an aim replaces right_arm, right_forearm and sword rotations set by
        // r or d without changing the pose itself.
        Map<String, float[]> out = new LinkedHashMap<>(rot);
        if (swordAim != null) {
            // The aim is absolute. Each segment stores its target pitch minus the one before it,
            // and the arm subtracts the summed whole, body and chest pitch. With body 4 and chest
            // 14 at rest, arm 60, fore 90 and blade 120 give 42, 30 and 30. Only pitch is
            // compensated; yaw and roll pass through.
            float torso = rot.getOrDefault("whole", ZERO)[0]
                    + rot.getOrDefault("body", rest("body"))[0]
                    + rot.getOrDefault("chest", rest("chest"))[0];
            float[] a = swordAim;
            out.put("right_arm", new float[]{a[0] - torso, a[1], a[2]});
            out.put("right_forearm", new float[]{a[3] - a[0], 0, 0});
            out.put("sword", new float[]{a[4] - a[3], 0, 0});
        }
        return out;
    }

    /** Builds a clip from {@code tick, pose, tick, pose, ...} frames: one keyframe per frame,
     *  a channel for every bone set in any frame, LINEAR vanilla interpolation. */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Map<String, float[]>> rots = new ArrayList<>();
        List<Map<String, float[]>> poss = new ArrayList<>();
        // Frames must alternate a tick number and a pose. An odd count throws
        // ArrayIndexOutOfBoundsException, and a swapped pair throws ClassCastException. Ticks
        // become seconds at 20 per second, so tick 10 is 0.5.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            YinTigerPose p = (YinTigerPose) frames[i + 1];
            rots.add(p.resolved());
            poss.add(p.pos);
        }
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++) {
            rotBones.addAll(rots.get(i).keySet());
            posBones.addAll(poss.get(i).keySet());
        }
        for (String bone : rotBones) {
            float[] base = rest(bone); // vanilla adds channels on top of these rest angles
            Keyframe[] keyframes = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++) {
                // A bone missing from a frame is keyed at its rest, not skipped, so it moves back
                // to rest at that frame instead of interpolating past it.
                float[] v = rots.get(i).getOrDefault(bone, base);
                // Channels hold deltas from rest: an absolute head tilt of -8 becomes 10 here.
                keyframes[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(
                        v[0] - base[0], v[1] - base[1], v[2] - base[2]), AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keyframes));
        }
        for (String bone : posBones) {
            Keyframe[] keyframes = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                // Positions have no rest, so a bone missing from a frame is keyed at zero offset.
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                keyframes[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keyframes));
        }
        return builder.m_232282_();
    }
}
