package com.elneren.wukong.client.boss.yellowbrow;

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

import org.joml.Vector3f;

/**
 * Keyframe pose authoring. Fluent builder for "pose moments" — bend the staff,
 * stretch the mace, rotate, move or scale bones — and a {@link Clip} that
 * places several poses across time into an
 * {@link net.minecraft.client.animation.AnimationDefinition}.
 *
 * <p>Poses are immutable: {@link #r} etc. return modified copies, so a moment
 * library can be shared freely between clips.
 */
public final class YellowbrowPose {

    /**
     * Insertion-ordered maps keep bone order stable, which fixes the channel order in
     * Clip.build().
     */
    private final Map<String, Vector3f> rot;
    private final Map<String, Vector3f> pos;
    private final Map<String, Vector3f> scale;

    /**
     * REST is shared, so it must never be mutated; every builder copies before writing.
     */
    public static final YellowbrowPose REST = new YellowbrowPose(new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());

    private YellowbrowPose(Map<String, Vector3f> r, Map<String, Vector3f> p, Map<String, Vector3f> s) {
        this.rot = r;
        this.pos = p;
        this.scale = s;
    }

    /**
     * The copy is deep because Vector3f is mutable and ra() adds in place; a shallow copy would
     * also change the source pose.
     */
    private YellowbrowPose copy() {
        Map<String, Vector3f> r = new LinkedHashMap<>(); rot.forEach((k, v) -> r.put(k, new Vector3f(v)));
        Map<String, Vector3f> p = new LinkedHashMap<>(); pos.forEach((k, v) -> p.put(k, new Vector3f(v)));
        Map<String, Vector3f> s = new LinkedHashMap<>(); scale.forEach((k, v) -> s.put(k, new Vector3f(v)));
        return new YellowbrowPose(r, p, s);
    }

    /** Absolute per-axis rotation for {@code bone}. */
    public YellowbrowPose r(String bone, float x, float y, float z) {
        YellowbrowPose n = copy();
        n.rot.put(bone, new Vector3f(x, y, z));
        return n;
    }

    /** Rotation <em>delta</em> for {@code bone} added onto the current value. */
    public YellowbrowPose ra(String bone, float x, float y, float z) {
        YellowbrowPose n = copy();
        // A bone with no rotation yet starts from zero before the delta is added.
        n.rot.computeIfAbsent(bone, k -> new Vector3f()).add(x, y, z);
        return n;
    }

    /** Absolute position offset for {@code bone}. */
    public YellowbrowPose p(String bone, float x, float y, float z) {
        YellowbrowPose n = copy();
        n.pos.put(bone, new Vector3f(x, y, z));
        return n;
    }

    /** Per-axis scale for {@code bone} (1 = unchanged). */
    public YellowbrowPose s(String bone, float x, float y, float z) {
        YellowbrowPose n = copy();
        n.scale.put(bone, new Vector3f(x, y, z));
        return n;
    }

    /** Uniform scale for {@code bone}. */
    public YellowbrowPose s(String bone, float all) {
        return s(bone, all, all, all);
    }

    /** Bend the staff chain: the same X (sweep) and Z (side) rotation on both
     *  segments, and 0.8 of it on the mace head. */
    public YellowbrowPose bend(float sweep, float side) {
        // These calls set absolute values, replacing any earlier rotation on these three bones.
        return r("seg2", sweep, 0, side)
                .r("seg3", sweep, 0, side)
                .r("mace_head", sweep * 0.8f, 0, side * 0.8f);
    }

    /** Stretch the mace cap away from the staff: offsets the cap bone by
     *  {@code pixels} along X. */
    public YellowbrowPose stretch(float pixels) {
        return p("mace_extend", pixels, 0, 0);
    }

    /** Blend toward {@code other} by {@code t} (0 = this, 1 = other). */
    public YellowbrowPose mix(YellowbrowPose other, float t) {
        YellowbrowPose n = copy();
        mixInto(n.rot, rot, other.rot, t, 0);
        mixInto(n.pos, pos, other.pos, t, 0);
        mixInto(n.scale, scale, other.scale, t, 1);
        return n;
    }

    private static void mixInto(Map<String, Vector3f> out, Map<String, Vector3f> a,
                                Map<String, Vector3f> b, float t, float none) {
        // This blends the union of both poses' bones. A bone missing on one side is read as none
        // (0 for rotation and position, 1 for scale), so scale 2 mixed at t 0.5 from an absent
        // bone gives 1.5.
        Set<String> bones = new LinkedHashSet<>(a.keySet());
        bones.addAll(b.keySet());
        for (String bone : bones) {
            Vector3f va = a.getOrDefault(bone, new Vector3f(none));
            Vector3f vb = b.getOrDefault(bone, new Vector3f(none));
            out.put(bone, new Vector3f(va).lerp(vb, t));
        }
    }

    /**
     * A multi-pose timeline. Each key is a {@link YellowbrowPose} moment at a
     * tick time; keys are sorted by time when built. {@link #key} uses
     * catmull-rom interpolation, {@link #hit} linear interpolation. Fractional
     * tick times are allowed.
     */
    public static final class Clip {

        private record Key(float tick, YellowbrowPose pose, AnimationChannel.Interpolation ease) {}

        private final float ticks;
        /**
         * A clip plays once unless loop() is called.
         */
        private boolean looping;
        private final List<Key> keys = new ArrayList<>();

        public Clip(float totalTicks) {
            this.ticks = totalTicks;
        }

        /** Loop the clip. */
        public Clip loop() {
            this.looping = true;
            return this;
        }

        /** Eased key: interpolate smoothly toward the next moment. */
        public Clip key(float atTick, YellowbrowPose pose) {
            keys.add(new Key(atTick, pose, AnimationChannel.Interpolations.f_232230_));
            return this;
        }

        /** Linearly interpolated key. */
        public Clip hit(float atTick, YellowbrowPose pose) {
            keys.add(new Key(atTick, pose, AnimationChannel.Interpolations.f_232229_));
            return this;
        }

        /** Assemble the {@link AnimationDefinition}, sorting keys by time first;
         *  ticks are converted to seconds at 20 ticks per second. */
        public AnimationDefinition build() {
            // List.sort is stable, so keys with equal ticks keep their insertion order.
            keys.sort((a, b) -> Float.compare(a.tick, b.tick));

            // For example, 30 ticks gives a 1.5 second clip.
            AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(ticks / 20f);
            if (looping) b.m_232274_();

            // Any bone used by any key gets a frame at every key, so a key that omits a bone
            // returns it to neutral (0, or scale 1) at that time. With no keys, no channels are
            // added.
            Set<String> rotBones = new LinkedHashSet<>();
            Set<String> posBones = new LinkedHashSet<>();
            Set<String> scaBones = new LinkedHashSet<>();
            for (Key k : keys) {
                rotBones.addAll(k.pose.rot.keySet());
                posBones.addAll(k.pose.pos.keySet());
                scaBones.addAll(k.pose.scale.keySet());
            }

            for (String bone : rotBones) {
                Keyframe[] frames = new Keyframe[keys.size()];
                for (int i = 0; i < keys.size(); i++) {
                    Key k = keys.get(i);
                    Vector3f v = k.pose.rot.getOrDefault(bone, new Vector3f());
                    // Key times use the same 20 ticks per second, so tick 10 lands at 0.5 seconds.
                    frames[i] = new Keyframe(k.tick / 20f, KeyframeAnimations.m_253186_(v.x, v.y, v.z), k.ease);
                }
                b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
            }
            for (String bone : posBones) {
                Keyframe[] frames = new Keyframe[keys.size()];
                for (int i = 0; i < keys.size(); i++) {
                    Key k = keys.get(i);
                    Vector3f v = k.pose.pos.getOrDefault(bone, new Vector3f());
                    frames[i] = new Keyframe(k.tick / 20f, KeyframeAnimations.m_253126_(v.x, v.y, v.z), k.ease);
                }
                b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
            }
            for (String bone : scaBones) {
                Keyframe[] frames = new Keyframe[keys.size()];
                for (int i = 0; i < keys.size(); i++) {
                    Key k = keys.get(i);
                    Vector3f v = k.pose.scale.getOrDefault(bone, new Vector3f(1f));
                    frames[i] = new Keyframe(k.tick / 20f, KeyframeAnimations.m_253004_(v.x, v.y, v.z), k.ease);
                }
                b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, frames));
            }
            return b.m_232282_();
        }
    }
}
