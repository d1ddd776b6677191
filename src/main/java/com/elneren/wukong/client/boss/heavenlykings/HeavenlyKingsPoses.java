package com.elneren.wukong.client.boss.heavenlykings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.IntFunction;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Builds keyframe clips out of constant bone poses, and blends a model from
 * one clip to the next when its action changes ({@link #animate}).
 */
public final class HeavenlyKingsPoses {

    /**
     * A sparse set of bone rotations (degrees) and translations, keyed by bone
     * name. {@link #both} and {@link #mirrored()} derive the left side from the
     * right by negating yaw and roll of rotations and the x of translations.
     */
    public static final class Pose {
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /** A bone rotation, in degrees. */
        public Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[] { x, y, z });
            return this;
        }

        /**
         * A limb rotation authored on the right: the right bone takes it as
         * given, the left its mirror, with yaw and roll negated.
         */
        public Pose both(String limb, float x, float y, float z) {
            r("right_" + limb, x, y, z);
            // both("arm", 10, 20, 5) gives right_arm (10, 20, 5) and left_arm (10, -20, -5).
            r("left_" + limb, x, -y, -z);
            return this;
        }

        /** A bone translation. */
        public Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[] { x, y, z });
            return this;
        }

        /** A copy of this pose with the other pose's channels laid over it (the other's win). */
        public Pose with(Pose other) {
            // Arrays are cloned, so editing the result never reaches either source pose.
            Pose c = copy();
            other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        public Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }

        /** This pose reflected laterally: right bones to their left mirrors and back. */
        public Pose mirrored() {
            Pose out = new Pose();
            // Bones with neither prefix keep their name but are still reflected in place.
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[] { v[0], -v[1], -v[2] }));
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[] { -v[0], v[1], v[2] }));
            return out;
        }

        private static String swap(String bone) {
            // 6 and 5 are the lengths of "right_" and "left_".
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    public static Pose pose() {
        return new Pose();
    }

    private static final float[] ZERO = { 0f, 0f, 0f };

    /**
     * A clip from alternating frame times (ticks) and poses: every channel
     * mentioned in any frame is keyed in every frame (missing values are zero),
     * and each frame is laid over {@code over} when that is given.
     */
    public static AnimationDefinition clip(Pose over, float ticks, boolean loop, Object... timesAndPoses) {
        // Twenty ticks per second, so 40 ticks make a 2 s clip.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Arguments alternate time and pose. An odd count fails on i + 1, and wrong types throw
        // ClassCastException.
        for (int i = 0; i < timesAndPoses.length; i += 2) {
            times.add(((Number) timesAndPoses[i]).floatValue() / 20f);
            Pose frame = (Pose) timesAndPoses[i + 1];
            poses.add(over != null ? over.with(frame) : frame);
        }
        // Every channel named in any frame gets a key in every frame. A bone that a frame leaves
        // out goes to zero there instead of holding its last value.
        Set<String> rotated = new LinkedHashSet<>();
        Set<String> moved = new LinkedHashSet<>();
        poses.forEach(p -> {
            rotated.addAll(p.rot.keySet());
            moved.addAll(p.pos.keySet());
        });
        for (String bone : rotated) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < ks.length; i++) {
                float[] a = poses.get(i).rot.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(a[0], a[1], a[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String bone : moved) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < ks.length; i++) {
                float[] a = poses.get(i).pos.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(a[0], a[1], a[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        return b.m_232282_();
    }

    /** The given list's items followed by the extra ones, as an array for {@link #clip}. */
    public static Object[] concat(List<Object> stance, Object... overlay) {
        List<Object> all = new java.util.ArrayList<>(stance);
        all.addAll(List.of(overlay));
        return all.toArray();
    }

    /**
     * One scratch vector is shared by every call, so animate must run on a single thread.
     */
    private static final Vector3f CACHE = new Vector3f();
    /**
     * Weak keys let an entity's blend state go once the entity itself is dropped.
     */
    private static final Map<Object, State> STATES = new WeakHashMap<>();

    private static final class State {
        /**
         * MIN_VALUE means no serial has been seen yet.
         */
        int serial = Integer.MIN_VALUE;
        int action = -1;
        float age;
        int fromAction = -1;
        float fromAge;
    }

    /**
     * Apply an action's clip at {@code age} (ticks), blending from the previous
     * action over {@code blendTicks} with an eased weight. The previous clip is
     * held at the age it had reached when the action changed.
     */
    public static void animate(HierarchicalModel<?> model, Object entity, int serial, int action,
                               float age, IntFunction<AnimationDefinition> newClip, float blendTicks) {
        State s = STATES.computeIfAbsent(entity, e -> new State());
        // A new serial marks an action change: the clip playing so far becomes the outgoing one,
        // frozen at the age it had reached. The very first serial has nothing to blend from.
        if (serial != s.serial) {
            if (s.serial != Integer.MIN_VALUE) {
                s.fromAction = s.action;
                s.fromAge = s.age;
            }
            s.serial = serial;
            s.action = action;
        }
        // The blend weight comes straight from age, so age must count from the start of the
        // current action.
        s.age = age;
        // A blend time of zero or less switches at once.
        float t = blendTicks <= 0f ? 1f : Mth.m_14036_(age / blendTicks, 0f, 1f);
        // Smoothstep eases both ends; t = 0.25 becomes 0.15625.
        t = t * t * (3f - 2f * t);  // smoothstep
        // Past the blend, or with no earlier action, only the incoming clip plays, at full weight.
        // A null outgoing clip also gives it full weight.
        AnimationDefinition outgoing = t < 1f && s.fromAction >= 0 ? newClip.apply(s.fromAction) : null;
        // Ages in ticks become milliseconds at 50 per tick, so 12.5 ticks is 625.
        if (outgoing != null) KeyframeAnimations.m_232319_(model, outgoing, (long) (s.fromAge * 50f), 1f - t, CACHE);
        AnimationDefinition incoming = newClip.apply(s.action);
        if (incoming != null) KeyframeAnimations.m_232319_(model, incoming, (long) (age * 50f),
                outgoing != null ? t : 1f, CACHE);
    }

    private HeavenlyKingsPoses() {}
}
