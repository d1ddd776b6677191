package com.elneren.wukong.client.boss.cloudymist;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Authoring + build helpers for keyframe clips: poses are built from per-bone rotation and
 * position offsets (degrees / pixels), and {@link #build} bakes them into linear keyframes.
 */
final class CloudyMistClipKit {
    /** Per-frame offsets: {@code d} = model-space direction for a held bone, {@code dt} = the same
     *  in local coords; setting one clears the other. */
    static final class Pose {
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();
        final Map<String, float[]> dir = new LinkedHashMap<>();
        final Map<String, float[]> dirLocal = new LinkedHashMap<>();

        /**
         * d and dt are exclusive per bone: setting one removes the other.
         */
        Pose d(String held, float x, float y, float z) {
            dir.put(held, new float[]{x, y, z});
            dirLocal.remove(held);
            return this;
        }

        Pose dt(String held, float x, float y, float z) {
            dirLocal.put(held, new float[]{x, y, z});
            dir.remove(held);
            return this;
        }

        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Mirrored pair from the right-side value: pitch shared, yaw and roll negated on the left. */
        Pose both(String bone, float x, float y, float z) {
            // The bone name is prefixed with "right_" and "left_". For example, both("arm", 10,
            // 20, 5) gives right (10, 20, 5) and left (10, -20, -5).
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        Pose copy() {
            // The arrays are cloned, so editing the copy never changes this pose.
            Pose copy = new Pose();
            rot.forEach((k, v) -> copy.rot.put(k, v.clone()));
            pos.forEach((k, v) -> copy.pos.put(k, v.clone()));
            dir.forEach((k, v) -> copy.dir.put(k, v.clone()));
            dirLocal.forEach((k, v) -> copy.dirLocal.put(k, v.clone()));
            return copy;
        }

        /** This pose as defaults with {@code other} overriding. */
        Pose with(Pose other) {
            Pose merged = copy();
            other.rot.forEach((k, v) -> merged.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> merged.pos.put(k, v.clone()));
            // An override of one direction kind drops the other kind for that bone, which keeps d
            // and dt exclusive after a merge.
            other.dir.forEach((k, v) -> { merged.dir.put(k, v.clone()); merged.dirLocal.remove(k); });
            other.dirLocal.forEach((k, v) -> { merged.dirLocal.put(k, v.clone()); merged.dir.remove(k); });
            return merged;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /** Bone rest rotation in radians (vanilla part .xRot/.yRot/.zRot). */
    record Bone(String name, float x, float y, float z) {}

    private static final float[] ZERO = {0, 0, 0};

    /** Model-space direction of {@code localDir} through the first {@code count} chain bones at
     *  the given per-bone rotations (rotationZYX ordering, pose offsets in degrees). */
    static float[] toModel(Pose pose, Bone[] chain, int count, float[] localDir) {
        Quaternionf q = new Quaternionf();
        // Rotations compose parent-first. count is capped at chain.length, and count 0 returns
        // localDir unchanged.
        for (int i = 0; i < count && i < chain.length; i++) {
            Bone bone = chain[i];
            float[] add = pose.rot.getOrDefault(bone.name(), ZERO);
            // 0.017453292 is π/180, turning the degree offsets into radians added to the rest
            // angles.
            q.mul(new Quaternionf().rotationZYX(bone.z() + add[2] * 0.017453292F,
                    bone.y() + add[1] * 0.017453292F,
                    bone.x() + add[0] * 0.017453292F));
        }
        Vector3f v = q.transform(new Vector3f(localDir[0], localDir[1], localDir[2]));
        return new float[]{v.x, v.y, v.z};
    }

    /**
     * Held-bone addition (degrees) pointing it along d in model space: the resting
     * direction is {@code alongNegZ} ? local forward (0,0,-1) : local down (0,-1,0).
     */
    static float[] aim(Pose pose, Bone[] chain, Bone held, boolean alongNegZ, float dx, float dy, float dz) {
        Quaternionf q = new Quaternionf();
        // Unlike toModel, this always walks the whole chain.
        for (Bone bone : chain) {
            float[] add = pose.rot.getOrDefault(bone.name(), ZERO);
            q.mul(new Quaternionf().rotationZYX(bone.z() + add[2] * 0.017453292F,
                    bone.y() + add[1] * 0.017453292F,
                    bone.x() + add[0] * 0.017453292F));
        }
        Vector3f d = new Vector3f(dx, dy, dz).normalize();
        // The conjugate of a unit rotation is its inverse, so d is expressed in the chain's local
        // frame.
        q.conjugate().transform(d); // model -> chain-local
        float x;
        float y;
        if (alongNegZ) { // forward along local -Z
            x = (float) Math.asin(Mth.m_14036_(d.y, -1F, 1F));
            // Example: d = (0,0,-1) gives x = 0 and y = atan2(0, 1) = 0, no offset beyond the rest
            // pose.
            y = (float) Math.atan2(-d.x, -d.z);
        } else { // rest direction is local down; yaw is undefined when pointing straight down/up
            x = (float) Math.acos(Mth.m_14036_(-d.y, -1F, 1F));
            y = Math.abs(Math.sin(x)) < 1.0E-3 ? 0F : (float) Math.atan2(-d.x, -d.z);
        }
        // 57.295776 is 180/π. The result is relative to the held bone's rest angles, and roll is
        // always 0.
        return new float[]{(x - held.x()) * 57.295776F, (y - held.y()) * 57.295776F, 0F};
    }

    static AnimationDefinition build(Pose stance, float lengthTicks, boolean loop, Object... frames) {
        return build(stance, null, lengthTicks, loop, frames);
    }

    /** {@code finish} processes each merged frame before baking. */
    static AnimationDefinition build(Pose stance, UnaryOperator<Pose> finish,
                                     float lengthTicks, boolean loop, Object... frames) {
        // Lengths and frame times are in ticks, divided by 20 to get seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20F);
        if (loop) {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // frames alternates time and Pose. An odd count throws at frames[i + 1], and times are
        // used in the order given.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20F);
            Pose pose = (Pose) frames[i + 1];
            Pose merged = stance == null ? pose : stance.with(pose);
            // finish sees the pose after the stance is merged in.
            poses.add(finish == null ? merged : finish.apply(merged));
        }
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            // Every channel gets a key at every frame. A bone missing from a frame is keyed to
            // zero there, which returns it to rest.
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

    private CloudyMistClipKit() {}
}
