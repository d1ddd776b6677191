package com.elneren.wukong.client.boss.brokenshell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Builds an {@link AnimationDefinition} from authored intent instead of raw keyframes.
 *
 * <p>The humanoid channels take {@link Pose}s (whole-body poses), timed in ticks. Extra tracks
 * (spins, single-bone rotations and positions, the staff) are added on top of those.
 */
final class Clip {

    /** An extra animation channel beyond the humanoid ones (spins, single-bone tracks, the staff). */
    private record Extra(String bone, AnimationChannel.Target target, boolean linear,
                         java.util.TreeMap<Float, float[]> frames) {
    }

    /**
     * Length in ticks; build() divides by 20 to get seconds, so 40 ticks make a 2-second clip.
     */
    private final float lengthTicks;
    private boolean looping;
    /**
     * Sorted by tick, so keys may be added in any order; a second key at the same tick replaces
     * the first.
     */
    private final TreeMap<Float, Pose> keys = new TreeMap<>();
    private final List<Extra> extras = new ArrayList<>();

    private Clip(float lengthTicks) {
        this.lengthTicks = lengthTicks;
    }

    static Clip of(float lengthTicks) {
        return new Clip(lengthTicks);
    }

    Clip loop() {
        this.looping = true;
        return this;
    }

    /** Whole-body pose keyframe at the given tick. */
    Clip key(float tick, Pose pose) {
        keys.put(tick, pose);
        return this;
    }

    /**
     * Spins {@code bone} by {@code totalDeg} around the given axis from {@code fromTick} to
     * {@code toTick}, with linear interpolation between keys at most 60 degrees apart.
     */
    Clip spin(String bone, char axis, float fromTick, float toTick, float totalDeg) {
        TreeMap<Float, float[]> rk = new TreeMap<>();
        // Segment count: at least 2, and enough that no step exceeds 60 degrees. 720 degrees gives
        // 12 steps of 60; 90 degrees gives ceil(1.5) = 2 steps of 45.
        int n = Math.max(2, (int) Math.ceil(Math.abs(totalDeg) / 60.0F));
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            float deg = totalDeg * t;
            rk.put(fromTick + (toTick - fromTick) * t,
                    axis == 'x' ? new float[]{deg, 0F, 0F} : axis == 'y' ? new float[]{0F, deg, 0F} : new float[]{0F, 0F, deg});
        }
        if (fromTick > 0F) rk.put(0F, new float[]{0F, 0F, 0F}); // hold still until the spin starts
        // A whole number of turns snaps back to zero rotation right after the spin; otherwise the
        // final angle is held to the end of the clip.
        boolean fullWash = Math.abs(totalDeg % 360F) < 0.01F;
        // A totalDeg of 0, or a negative whole number of turns such as -720, also counts as a
        // whole number of turns here.
        float[] end = fullWash ? new float[]{0F, 0F, 0F} : rk.get(toTick);
        if (fullWash && toTick < lengthTicks) {
            // The reset comes 0.02 ticks after the spin ends and is clamped so no key falls past
            // the clip's end; a spin that ends at the clip's end keeps its final key.
            rk.put(Math.min(lengthTicks, toTick + 0.02F), end);
        }
        // Closing key so the final value lasts to the end; skipped when the spin already ends
        // there.
        if (toTick < lengthTicks) rk.put(lengthTicks, end);
        extras.add(new Extra(bone, AnimationChannel.Targets.f_232251_, true, rk));
        return this;
    }

    /**
     * A bone's own rotation track — {@code tick, x, y, z} quads in degrees — for poses the
     * humanoid {@link Pose} doesn't cover. Catmull-Rom between keys.
     */
    Clip rot(String bone, float... quads) {
        extras.add(new Extra(bone, AnimationChannel.Targets.f_232251_, false, frames(quads)));
        return this;
    }

    /** A bone's own position track — {@code tick, x, y, z} quads, units are 1/16 block. */
    Clip pos(String bone, float... quads) {
        extras.add(new Extra(bone, AnimationChannel.Targets.f_232250_, false, frames(quads)));
        return this;
    }

    /**
     * The staff body's slide and length, animated together.
     *
     * <p>{@code (tick, slide, scale)} triples: {@code slide} is the travel along the shaft's Y axis,
     * {@code scale} the Y scale of the shaft.
     */
    Clip staff(float... quads) {
        TreeMap<Float, float[]> slide = new TreeMap<>();
        TreeMap<Float, float[]> len = new TreeMap<>();
        // Values are read in threes; a trailing incomplete group is ignored.
        for (int i = 0; i + 2 < quads.length; i += 3) {
            slide.put(quads[i], new float[]{0F, quads[i + 1], 0F});
            // Only Y is scaled; X and Z stay at 1.
            len.put(quads[i], new float[]{1F, quads[i + 2], 1F});
        }
        extras.add(new Extra("staff_body", AnimationChannel.Targets.f_232250_, false, slide));
        extras.add(new Extra("staff_body", AnimationChannel.Targets.f_232252_, false, len));
        return this;
    }

    private static TreeMap<Float, float[]> frames(float[] quads) {
        TreeMap<Float, float[]> m = new TreeMap<>();
        // Values are read in fours; a trailing incomplete group is ignored.
        for (int i = 0; i + 3 < quads.length; i += 4) {
            m.put(quads[i], new float[]{quads[i + 1], quads[i + 2], quads[i + 3]});
        }
        return m;
    }

    AnimationDefinition build() {
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20F);
        if (looping) b = b.m_232274_();

        var allBones = new LinkedHashSet<String>();
        // Union of every bone any pose names, in first-seen order. A pose that omits a bone reads
        // it as zero.
        for (Pose p : keys.values()) allBones.addAll(p.bones());
        // Turn each pose's absolute staff angle into a relative staff rotation — see Pose.resolveStaff.
        var resolved = new LinkedHashMap<Float, Pose>();
        // Iterating the TreeMap gives tick order, and the LinkedHashMap keeps it for the loop
        // below.
        for (var e : keys.entrySet()) resolved.put(e.getKey(), e.getValue().resolveStaff());
        // Added even when no pose sets the staff, so the staff is then keyed at zero rotation on
        // every pose tick.
        if (!keys.isEmpty()) allBones.add(Pose.STAFF);

        for (String bone : allBones) {
            List<Keyframe> rot = new ArrayList<>();
            List<Keyframe> pos = new ArrayList<>();
            boolean moves = false;
            for (var e : resolved.entrySet()) {
                float[] v = e.getValue().get(bone);
                float t = e.getKey() / 20F;
                rot.add(new Keyframe(t, KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_));
                pos.add(new Keyframe(t, KeyframeAnimations.m_253126_(v[3], v[4], v[5]), AnimationChannel.Interpolations.f_232230_));
                // A position channel is only emitted when some pose moves this bone away from
                // zero.
                moves |= v[3] != 0F || v[4] != 0F || v[5] != 0F;
            }
            // One rotation key per pose tick for every bone, so a bone left out of a pose is keyed
            // back to zero at that tick.
            b = b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, rot.toArray(new Keyframe[0])));
            if (moves) {
                b = b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, pos.toArray(new Keyframe[0])));
            }
        }

        for (Extra x : extras) {
            List<Keyframe> kf = new ArrayList<>();
            // Spins interpolate linearly; every other track uses Catmull-Rom.
            AnimationChannel.Interpolation ip = x.linear ? AnimationChannel.Interpolations.f_232229_
                    : AnimationChannel.Interpolations.f_232230_;
            for (var e : x.frames.entrySet()) {
                float[] v = e.getValue();
                float t = e.getKey() / 20F;
                if (x.target == AnimationChannel.Targets.f_232251_) {
                    kf.add(new Keyframe(t, KeyframeAnimations.m_253186_(v[0], v[1], v[2]), ip));
                } else if (x.target == AnimationChannel.Targets.f_232250_) {
                    kf.add(new Keyframe(t, KeyframeAnimations.m_253126_(v[0], v[1], v[2]), ip));
                } else {
                    // Any other target gets the third keyframe builder. Only staff() adds such a
                    // track.
                    kf.add(new Keyframe(t, KeyframeAnimations.m_253004_(v[0], v[1], v[2]), ip));
                }
            }
            b = b.m_232279_(x.bone, new AnimationChannel(x.target, kf.toArray(new Keyframe[0])));
        }
        return b.m_232282_();
    }
}
