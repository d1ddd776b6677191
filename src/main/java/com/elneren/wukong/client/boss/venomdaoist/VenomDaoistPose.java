package com.elneren.wukong.client.boss.venomdaoist;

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
 * Tiny pose/clip authoring DSL. A pose stores rotation, position and scale channels keyed by bone
 * name; {@link #clip} builds an {@link AnimationDefinition} from (timeTicks, pose) keyframe pairs with
 * linear interpolation.
 *
 * <p>A {@code position} channel is an added offset on top of the bone's origin, in model pixels. A
 * channel absent from a keyframe falls back to zero (rotation, position) or one (scale).
 */
final class VenomDaoistPose {

    /**
     * Shared read-only defaults handed out by getOrDefault; writing into an array read from a map
     * would silently change every later default.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /**
     * Bone name to {x, y, z}. Insertion order is kept, so clip emits channels in the order bones
     * first appear across the keyframes.
     */
    final Map<String, float[]> rot = new LinkedHashMap<>();
    final Map<String, float[]> pos = new LinkedHashMap<>();
    final Map<String, float[]> scale = new LinkedHashMap<>();

    static VenomDaoistPose pose() {
        return new VenomDaoistPose();
    }

    /** Keyframe one named bone's rotation, expressed directly in degrees. */
    VenomDaoistPose r(String part, float pitch, float yaw, float roll) {
        rot.put(part, new float[]{pitch, yaw, roll});
        return this;
    }

    /** Set the rotation on the right_ and left_ bones; the left side negates yaw and roll. */
    VenomDaoistPose both(String base, float pitch, float yaw, float roll) {
        // Mirrors across the body: pitch is kept and yaw and roll flip sign, e.g. (10, 20, 30)
        // gives right (10, 20, 30) and left (10, -20, -30).
        rot.put("right_" + base, new float[]{pitch, yaw, roll});
        rot.put("left_" + base, new float[]{pitch, -yaw, -roll});
        return this;
    }

    /** Keyframe a named bone's ADDED position offset (model pixels, relative to its origin). */
    VenomDaoistPose p(String part, float x, float y, float z) {
        pos.put(part, new float[]{x, y, z});
        return this;
    }

    /** Author local bone scale for one named part. Bones not mentioned stay at (1,1,1). */
    VenomDaoistPose s(String part, float x, float y, float z) {
        scale.put(part, new float[]{x, y, z});
        return this;
    }

    /** Pitch of both legs' thigh, shin and foot bones. */
    VenomDaoistPose legs(float rThigh, float rShin, float rFoot,
                         float lThigh, float lShin, float lFoot) {
        // Writes pitch only, replacing any earlier yaw or roll on these six bones with zero.
        return r("right_thigh", rThigh, 0, 0)
                .r("right_shin", rShin, 0, 0)
                .r("right_foot", rFoot, 0, 0)
                .r("left_thigh", lThigh, 0, 0)
                .r("left_shin", lShin, 0, 0)
                .r("left_foot", lFoot, 0, 0);
    }

    /** Crouch (knees bend, feet fold back), dipping the body. Fills all six leg channels.
     *  {@code depth} is the knee bend in degrees; {@code drop} the body dip in model pixels. */
    VenomDaoistPose crouch(float depth, float drop) {
        // Thigh, shin and foot factors sum to zero (-0.55 + 1 - 0.45), so the foot ends at its
        // unbent angle; depth 40 gives thigh -22, shin 40, foot -18. Replaces any earlier "whole"
        // offset.
        return legs(
                -depth * 0.55f, depth, -depth * 0.45f,
                -depth * 0.55f, depth, -depth * 0.45f)
                .p("whole", 0, -drop, 0);
    }

    /** Mirrored pose for the middle and lower spider legs and their forelegs. */
    VenomDaoistPose spider(float lift, float swing, float fold) {
        // Lower legs move 80% as far as the middle ones and lower forelegs fold 90% as far; both()
        // flips roll for the left side.
        return both("mid", -swing, 0, -lift)
                .both("low", -swing * 0.8f, 0, -lift * 0.8f)
                .both("mid_fore", 0, 0, -fold)
                .both("low_fore", 0, 0, -fold * 0.9f);
    }

    /** Mirrored pose for the two upper arms and their forearms. */
    VenomDaoistPose tops(float level, float spread, float forearm) {
        return both("top", -spread * 0.5f, 0, -level)
                .both("top_fore", 0, 0, forearm);
    }

    /**
     * Arrays are cloned, so later edits to either pose never reach the other.
     */
    VenomDaoistPose copy() {
        VenomDaoistPose out = new VenomDaoistPose();
        rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        scale.forEach((k, v) -> out.scale.put(k, v.clone()));
        return out;
    }

    /**
     * A jolt of the chest and head by {@code amount}; the head turns against the chest. Returns a new
     * pose without mutating {@code this}.
     */
    VenomDaoistPose shake(float amount) {
        // A bone not yet set reads as zero; the shared default is only read here, never written.
        float[] chest = rot.getOrDefault("chest", ZERO);
        float[] head = rot.getOrDefault("head", ZERO);
        // amount 10 adds 5 pitch and 10 yaw to the chest and turns the head -14 yaw, +5 roll;
        // every other bone is kept unchanged.
        return with(pose()
                .r("chest", chest[0] + amount * 0.5f, chest[1] + amount, chest[2])
                .r("head", head[0], head[1] - amount * 1.4f, head[2] + amount * 0.5f));
    }

    /**
     * Per channel, bones in other replace same-named bones here and all other bones carry over;
     * neither input is changed.
     */
    VenomDaoistPose with(VenomDaoistPose other) {
        VenomDaoistPose out = copy();
        other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        other.scale.forEach((k, v) -> out.scale.put(k, v.clone()));
        return out;
    }

    /** Build a looping (if {@code loop}) clip from alternating {@code time, pose} pairs (times in ticks). */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... timeAndPose) {
        // Ticks to seconds at 20 per second, e.g. 40 ticks is a 2 second clip.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20.0f);
        if (loop) {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<VenomDaoistPose> poses = new ArrayList<>();
        // Arguments must alternate Number and pose: an odd count throws
        // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. Nothing sorts
        // the times, so frames keep argument order. With no pairs the clip has no channels.
        for (int i = 0; i < timeAndPose.length; i += 2) {
            times.add(((Number) timeAndPose[i]).floatValue() / 20.0f);
            poses.add((VenomDaoistPose) timeAndPose[i + 1]);
        }
        // Union of bone names over all keyframes, so every channel gets a frame at every time and
        // a bone absent from a keyframe takes the default there.
        Set<String> rotNames = new LinkedHashSet<>();
        Set<String> posNames = new LinkedHashSet<>();
        Set<String> scaleNames = new LinkedHashSet<>();
        for (VenomDaoistPose pose : poses) {
            rotNames.addAll(pose.rot.keySet());
            posNames.addAll(pose.pos.keySet());
            scaleNames.addAll(pose.scale.keySet());
        }

        for (String name : rotNames) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(name, ZERO);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(name, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        for (String name : posNames) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(name, ZERO);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(name,
                    new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        for (String name : scaleNames) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale defaults to one, not zero, so a bone left out of a keyframe keeps its size
                // instead of collapsing.
                float[] v = poses.get(i).scale.getOrDefault(name, ONE);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(name,
                    new AnimationChannel(AnimationChannel.Targets.f_232252_, frames));
        }
        return builder.m_232282_();
    }
}
