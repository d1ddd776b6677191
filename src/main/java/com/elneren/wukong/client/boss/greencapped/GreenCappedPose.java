/*
 * Builds poses for the Green-Capped Martialist and turns a sequence of them into an
 * AnimationDefinition. Rotations are held as absolute tilts. REST, filled by the static block,
 * holds each joint's baked-in tilt, and d, legs and wide derive values from it. clip gathers every
 * bone named in any frame and keys each frame's rotation minus rest, and each raw offset, one
 * channel per bone. copy, with and shake return new poses, leaving the receiver unchanged.
 */
package com.elneren.wukong.client.boss.greencapped;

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

/** The Green-Capped Martialist's pose + animation builder. Every joint keeps its rest tilt in
 *  {@link #REST}, which the model bakes into its parts; the pose API works in absolute tilt
 *  degrees or deltas over that rest, and clips key the difference. */
final class GreenCappedPose {
    /** Rest tilt of every joint, as {x,y,z} degrees. */
    static final Map<String, float[]> REST = new HashMap<>();

    /**
     * A later call for the same bone overwrites the earlier rest.
     */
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
    /**
     * Pixel offsets, which have no rest, so clip keys them as they are.
     */
    final Map<String, float[]> pos = new LinkedHashMap<>();
    /**
     * Also serves as the position default in clip, so it must stay all zeros.
     */
    private static final float[] ZERO = {0, 0, 0};

    static {
        rest("body", 6, 0, 0);
        rest("chest", 8, 0, 0);
        rest("head", -10, 0, 0);
        rest("right_arm", -10, 0, 12);
        rest("right_forearm", -30, 0, 0);
        rest("left_arm", 4, 0, -10);
        rest("left_forearm", -20, 0, 0);
        rest("cape", 0, 0, -8);
        // Hooved legs: thigh forward, shin back, cannon forward again.
        rest("right_thigh", -20, 0, 4);
        rest("right_shin", 40, 0, 0);
        rest("right_cannon", -30, 0, 0);
        rest("right_hoof", 10, 0, -4);
        rest("left_thigh", -20, 0, -4);
        rest("left_shin", 40, 0, 0);
        rest("left_cannon", -30, 0, 0);
        rest("left_hoof", 10, 0, 4);
    }

    static GreenCappedPose pose() {
        return new GreenCappedPose();
    }

    /** Absolute rotation tilt in degrees. */
    GreenCappedPose r(String bone, float x, float y, float z) {
        // Replaces whatever the bone held, including a value set earlier by d.
        rot.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Rotation delta added on top of the bone's rest. */
    GreenCappedPose d(String bone, float x, float y, float z) {
        // This replaces any earlier rotation of the bone, so deltas do not stack. A head delta of
        // 10,0,0 gives 0,0,0.
        float[] r = rest(bone);
        // right_arm rests at -10,0,12, so d("right_arm", 20, 0, 0) stores 10,0,12.
        rot.put(bone, new float[]{r[0] + x, r[1] + y, r[2] + z});
        return this;
    }

    /** Pixel-space translation. */
    GreenCappedPose p(String bone, float x, float y, float z) {
        pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** The ring arm in absolute tilts: upper arm (x/y/z), forearm bend, and the ring (x/y/z). */
    GreenCappedPose arm(float ax, float ay, float az, float fore, float rx, float ry, float rz) {
        // The ring has no REST entry, so its absolute tilt is also its channel delta. The
        // forearm's y and z are forced to zero.
        r("right_arm", ax, ay, az);
        r("right_forearm", fore, 0, 0);
        r("ring", rx, ry, rz);
        return this;
    }

    /** Full-freedom left arm: absolute tilt (x/y/z) + forearm elbow bend. */
    GreenCappedPose free(float ax, float ay, float az, float fore) {
        r("left_arm", ax, ay, az);
        // This also resets the forearm's y and z to 0.
        r("left_forearm", fore, 0, 0);
        return this;
    }

    /** Leg delta tilts (x only) for thigh, shin and cannon of both legs. */
    GreenCappedPose legs(float rThigh, float rShin, float rCannon, float lThigh, float lShin, float lCannon) {
        // Each call rebuilds the bone from rest, so any earlier z spread from wide is lost; hooves
        // are not touched.
        d("right_thigh", rThigh, 0, 0);
        d("right_shin", rShin, 0, 0);
        d("right_cannon", rCannon, 0, 0);
        d("left_thigh", lThigh, 0, 0);
        d("left_shin", lShin, 0, 0);
        d("left_cannon", lCannon, 0, 0);
        return this;
    }

    /** Spread stance: thighs splayed outward by {@code degrees}, hooves turned back by the same. */
    GreenCappedPose wide(float degrees) {
        // This keeps the current x and y but sets z from rest, so calling it twice does not stack.
        // Call legs, which resets z to rest, before wide. With 12 degrees the thighs get z 16 and
        // -16 and the feet -16 and 16.
        float[] rt = rot.getOrDefault("right_thigh", rest("right_thigh")).clone();
        float[] lt = rot.getOrDefault("left_thigh", rest("left_thigh")).clone();
        rt[2] = rest("right_thigh")[2] + degrees; // right leg spreads with +z
        lt[2] = rest("left_thigh")[2] - degrees;
        rot.put("right_thigh", rt);
        rot.put("left_thigh", lt);
        float[] rf = rot.getOrDefault("right_hoof", rest("right_hoof")).clone();
        float[] lf = rot.getOrDefault("left_hoof", rest("left_hoof")).clone();
        rf[2] = rest("right_hoof")[2] - degrees; // feet counter-rotate
        lf[2] = rest("left_hoof")[2] + degrees;
        rot.put("right_hoof", rf);
        rot.put("left_hoof", lf);
        return this;
    }

    GreenCappedPose copy() {
        GreenCappedPose c = new GreenCappedPose();
        // Arrays are deep-copied because rot and pos are package-visible; sharing them would let
        // edits to one pose leak into the other.
        rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** A copy with another pose's components OVERRIDING same-bone components (shared-state
     *  pattern). */
    GreenCappedPose with(GreenCappedPose other) {
        // other's entries are put last, so its bones replace this pose's.
        GreenCappedPose c = copy();
        other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
        return c;
    }

    /** Exertion shake: chest heaves, head nods with it. */
    GreenCappedPose shake(float amount) {
        // This reads this pose and writes the copy, so shaking the same base twice does not
        // accumulate. Amount 4 turns chest 8,0,0 into 10,4,0 and head -10,0,0 into -10,-4,2.
        GreenCappedPose c = copy();
        // Values are read from this pose, not the copy, and a bone not set falls back to its rest.
        float[] chest = rot.getOrDefault("chest", rest("chest"));
        float[] head = rot.getOrDefault("head", rest("head"));
        c.rot.put("chest", new float[]{chest[0] + amount * 0.5f, chest[1] + amount, chest[2]});
        c.rot.put("head", new float[]{head[0], head[1] - amount, head[2] + amount * 0.5f});
        return c;
    }

    /** Builds a clip from {@code tick, pose, tick, pose, ...} frames: one keyframe per frame,
     *  a channel for every bone set in any frame, LINEAR vanilla interpolation. */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // The length passed in seconds is ticks over 20, so a 40-tick clip lasts 2.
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
            GreenCappedPose p = (GreenCappedPose) frames[i + 1];
            // The maps are only read during this call and are not kept in the result.
            rots.add(p.rot);
            poss.add(p.pos);
        }
        // LinkedHashSet keeps each bone once, in first-seen order across frames.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++) {
            rotBones.addAll(rots.get(i).keySet());
            posBones.addAll(poss.get(i).keySet());
        }
        for (String bone : rotBones) {
            float[] base = rest(bone); // vanilla adds channels on top of these rest angles
            // Every channel gets exactly one keyframe per frame, so all channels share the same
            // key times.
            Keyframe[] keyframes = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++) {
                // A bone missing from a frame is keyed at its rest, not skipped, so it moves back
                // to rest at that frame instead of interpolating past it.
                float[] v = rots.get(i).getOrDefault(bone, base);
                // Channels hold deltas from rest: an absolute head tilt of -8 becomes 10 here.
                keyframes[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(
                        v[0] - base[0], v[1] - base[1], v[2] - base[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keyframes));
        }
        for (String bone : posBones) {
            Keyframe[] keyframes = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++) {
                // Positions have no rest, so a bone missing from a frame is keyed at zero offset.
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                keyframes[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keyframes));
        }
        return builder.m_232282_();
    }
}
