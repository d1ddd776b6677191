package com.elneren.wukong.client.boss.flintchief;

import com.elneren.wukong.boss.flintchief.FlintChiefMotion;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Converts the Flint Chief pose clips (lists of timed poses) into vanilla
 * AnimationDefinitions.
 */
public final class FlintChiefAnimations {
    /** Attack clips pre-built per side (0=right,1=left) for the renderer. */
    private static final AnimationDefinition[] RIGHT = new AnimationDefinition[24];
    /**
     * Indexed by motion kind like RIGHT; a slot stays null when FlintChiefPoses has no clip for
     * that kind and side.
     */
    private static final AnimationDefinition[] LEFT = new AnimationDefinition[24];

    public static final AnimationDefinition WALK = build(FlintChiefPoses.WALK_CLIP);
    /** Holds the folded pose. */
    public static final AnimationDefinition FOLDED = build(new FlintChiefPoses.Clip(
            1.0f, false, 0, FlintChiefPoses.FOLD, 1, FlintChiefPoses.FOLD));

    static {
        // Every clip is built once at class load, so clip() only looks up an array slot.
        for (int a = 0; a < 24; a++) {
            var r = FlintChiefPoses.clip(a, 0);
            var l = FlintChiefPoses.clip(a, 1);
            RIGHT[a] = r == null ? null : build(r);
            LEFT[a] = l == null ? null : build(l);
        }
    }

    static AnimationDefinition build(FlintChiefPoses.Clip c) {
        // Clip lengths are in ticks at 20 per second, so a 30-tick clip lasts 1.5 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(c.ticks / 20.0f);
        if (c.loop) b.m_232274_();
        int n = c.poses.size();
        float[] t = new float[n];
        // Vanilla keyframes must be STRICTLY increasing; clip times can collide,
        // so nudge duplicates forward by a small step.
        for (int i = 0; i < n; i++) {
            float v = c.times.get(i).floatValue() / 20.0f;
            // Nudging chains, so times 10, 10, 10 become 0.5, 0.505 and 0.51 s.
            t[i] = i > 0 && v <= t[i - 1] ? t[i - 1] + 0.005f : v;
        }
        // The sets gather every bone named by any pose, and their insertion order keeps channel
        // order stable from build to build.
        Set<String> rotBones = new LinkedHashSet<>(), posBones = new LinkedHashSet<>();
        for (FlintChiefPoses.Pose p : c.poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        // Only bones a clip actually names get channels; poses that omit a named
        // bone key it at zero.
        for (String bone : rotBones) {
            Keyframe[] row = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // Every rotation and position value needs at least three entries, as does ZERO.
                float[] v = c.poses.get(i).rot.getOrDefault(bone, FlintChiefPoses.ZERO);
                row[i] = new Keyframe(t[i], KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, row));
        }
        for (String bone : posBones) {
            Keyframe[] row = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                float[] v = c.poses.get(i).pos.getOrDefault(bone, FlintChiefPoses.ZERO);
                row[i] = new Keyframe(t[i], KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, row));
        }
        return b.m_232282_();
    }

    /** Attack clip for a motion kind; one-handed motions use the left variant when handed is 1. */
    public static AnimationDefinition clip(int kind, int handed) {
        // Out-of-range kinds give null, and so can in-range kinds whose slot was never filled.
        if (kind < 0 || kind >= 24) return null;
        // Any handed value other than 1, and every two-handed kind, takes the right-side clip.
        return handed == 1 && FlintChiefMotion.oneHanded(kind) ? LEFT[kind] : RIGHT[kind];
    }

    private FlintChiefAnimations() {}
}
