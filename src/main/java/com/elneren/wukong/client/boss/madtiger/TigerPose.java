package com.elneren.wukong.client.boss.madtiger;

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
 * Tiger pose helper — a builder for whole-model poses, assembled into vanilla
 * {@link AnimationDefinition.Builder} clips.
 *
 * <p>A pose is a map of bone → rotation/position; a clip is a list of
 * (tick, pose) keyframes. Rotations are degrees per axis (x = pitch,
 * y = yaw, z = roll).</p>
 *
 * <p>Arm aims are given in world pitch and converted to bone rotations
 * against the torso pitch and the rest-pose offsets below.</p>
 */
final class TigerPose
{
    // Rest-pose pitch offsets of torso, arm and forearm
    static final float TORSO = 40.107048F;
    /**
     * resolved() subtracts these so an arm aimed at torso + ARM keeps a zero bone rotation. With
     * no whole, body or chest pitch, an arm pitch of 0 gives 0 - 40.107 + 42.972 = 2.865 degrees.
     */
    static final float ARM = -42.971836F;
    static final float FORE = -20.053522F;

    // Bone -> {x, y, z} degrees / model-unit offsets, in insertion order
    final Map<String, float[]> rot = new LinkedHashMap<>();
    /**
     * Positions are never resolved. clip() reads them as they stand.
     */
    final Map<String, float[]> pos = new LinkedHashMap<>();

    // Resolved on top of the raw arm rotations in resolved():
    // {worldPitch, worldYaw, worldRoll, elbowWorld}, mirrored when left
    private float[] rightAim;
    /**
     * When null, any raw right_arm/left_arm entries in rot pass through resolved() unchanged.
     */
    private float[] leftAim;

    static TigerPose pose()
    {
        return new TigerPose();
    }

    TigerPose r(String bone, float x, float y, float z)
    {
        // Putting the same bone again replaces its value but keeps the bone's first insertion
        // position.
        this.rot.put(bone, new float[]{x, y, z});
        return this;
    }

    TigerPose p(String bone, float x, float y, float z)
    {
        this.pos.put(bone, new float[]{x, y, z});
        return this;
    }

    /** Right arm by world pitch, yaw, roll + elbow pitch. */
    TigerPose right(float arm, float yaw, float roll, float fore)
    {
        this.rightAim = new float[]{arm, yaw, roll, fore};
        return this;
    }

    /** Left arm in the same world terms; yaw/roll mirror automatically. */
    TigerPose left(float arm, float yaw, float roll, float fore)
    {
        this.leftAim = new float[]{arm, yaw, roll, fore};
        return this;
    }

    /** Both arms at the same values. */
    TigerPose arms(float arm, float yaw, float roll, float fore)
    {
        // The left arm gets the same world values, and resolved() negates its yaw and roll so the
        // two arms mirror.
        return this.right(arm, yaw, roll, fore).left(arm, yaw, roll, fore);
    }

    /** Pitch of each leg bone: thigh, shin and foot, right then left. */
    TigerPose legs(float rThigh, float rShin, float rFoot, float lThigh, float lShin, float lFoot)
    {
        // This replaces the whole rotation of each leg bone, so any earlier y or z on these bones
        // is lost.
        this.rot.put("right_thigh", new float[]{rThigh, 0F, 0F});
        this.rot.put("right_shin", new float[]{rShin, 0F, 0F});
        this.rot.put("right_foot", new float[]{rFoot, 0F, 0F});
        this.rot.put("left_thigh", new float[]{lThigh, 0F, 0F});
        this.rot.put("left_shin", new float[]{lShin, 0F, 0F});
        this.rot.put("left_foot", new float[]{lFoot, 0F, 0F});
        return this;
    }

    /** Symmetric crouch: bent legs and the whole model lowered. */
    TigerPose crouch(float depth)
    {
        // Thigh, shin and foot pitches sum to zero at any depth, so the foot keeps its net pitch.
        // At depth 1 they are -35, 55 and -20, and whole drops by 5.5.
        this.legs(-35F * depth, 55F * depth, -20F * depth, -35F * depth, 55F * depth, -20F * depth);
        // Cloning keeps the shared ZERO unwritten. The drop adds to any existing whole offset, and
        // unlike with() and shake() this changes the pose itself.
        float[] w = this.pos.getOrDefault("whole", ZERO).clone();
        w[1] -= 5.5F * depth;
        this.pos.put("whole", w);
        return this;
    }

    /** Deep copy. */
    TigerPose copy()
    {
        TigerPose out = new TigerPose();
        // Arrays are cloned so that edits to the copy never reach this pose.
        this.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        this.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        out.rightAim = this.rightAim == null ? null : this.rightAim.clone();
        out.leftAim = this.leftAim == null ? null : this.leftAim.clone();
        return out;
    }

    /** Copy of this pose with {@code other}'s bones laid on top. */
    TigerPose with(TigerPose other)
    {
        TigerPose out = this.copy();
        // other's bones replace this pose's values bone by bone. Aims are replaced only where
        // other sets them, so the base aim otherwise survives.
        other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
        other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
        if (other.rightAim != null)
        {
            out.rightAim = other.rightAim.clone();
        }
        if (other.leftAim != null)
        {
            out.leftAim = other.leftAim.clone();
        }
        return out;
    }

    /** Copy with a jitter added to {@code chest} and {@code head}. */
    TigerPose shake(float magnitude)
    {
        float[] chest = this.rot.getOrDefault("chest", ZERO);
        float[] head = this.rot.getOrDefault("head", ZERO);
        TigerPose out = this.copy();
        // With a magnitude of 5, chest yaw gains 5 and roll gains 2, while head yaw loses 6 and
        // roll gains 3.
        out.rot.put("chest", new float[]{chest[0], chest[1] + magnitude, chest[2] + magnitude * 0.4F});
        out.rot.put("head", new float[]{head[0], head[1] - magnitude * 1.2F, head[2] + magnitude * 0.6F});
        return out;
    }

    /**
     * Resolved rotations: raw bones plus the world-space arm aims converted via
     * the cumulative torso pitch.
     */
    Map<String, float[]> resolved()
    {
        // Value arrays are shared with rot but only read here. The arm entries are replaced by new
        // arrays, never written in place.
        Map<String, float[]> out = new LinkedHashMap<>(this.rot);
        // The pitch of the whole→body→chest chain is summed so a world-space arm aim stays fixed
        // however far the torso leans.
        float torso = TORSO
                + this.rot.getOrDefault("whole", ZERO)[0]
                + this.rot.getOrDefault("body", ZERO)[0]
                + this.rot.getOrDefault("chest", ZERO)[0];
        if (this.rightAim != null)
        {
            float[] a = this.rightAim;
            out.put("right_arm", new float[]{a[0] - torso - ARM, a[1], a[2]});
            // The elbow aim is taken relative to the arm's world pitch. When fore equals arm, the
            // forearm bone gets -FORE, which is 20.05 degrees.
            out.put("right_forearm", new float[]{a[3] - a[0] - FORE, 0F, 0F});
        }
        if (this.leftAim != null)
        {
            float[] a = this.leftAim;
            out.put("left_arm", new float[]{a[0] - torso - ARM, -a[1], -a[2]});
            out.put("left_forearm", new float[]{a[3] - a[0] - FORE, 0F, 0F});
        }
        return out;
    }

    /**
     * One clip from an interleaved (tick, pose, tick, pose, ...) keyframe
     * list. Tick times are converted to seconds (the engine's unit). Bones
     * missing from a frame take zero in that frame.
     */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... frames)
    {
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20.0F);
        if (looping)
        {
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Map<String, float[]>> rots = new ArrayList<>();
        List<Map<String, float[]>> poss = new ArrayList<>();
        // Frames must alternate Number and TigerPose. An odd count throws on the index, and a
        // wrong type throws on the cast.
        for (int i = 0; i < frames.length; i += 2)
        {
            // Tick 10 becomes 0.5 seconds.
            times.add(((Number) frames[i]).floatValue() / 20.0F);
            TigerPose pose = (TigerPose) frames[i + 1];
            rots.add(pose.resolved());
            poss.add(pose.pos);
        }

        // Bones are collected across all frames so every channel gets exactly one key per frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (int i = 0; i < rots.size(); i++)
        {
            rotBones.addAll(rots.get(i).keySet());
            posBones.addAll(poss.get(i).keySet());
        }
        for (String bone : rotBones)
        {
            Keyframe[] keys = new Keyframe[rots.size()];
            for (int i = 0; i < rots.size(); i++)
            {
                float[] v = rots.get(i).getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones)
        {
            Keyframe[] keys = new Keyframe[poss.size()];
            for (int i = 0; i < poss.size(); i++)
            {
                float[] v = poss.get(i).getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * ZERO is shared and only ever read or cloned. Writing to it would shift every bone that falls
     * back on it.
     */
    private static final float[] ZERO = {0F, 0F, 0F};
}
