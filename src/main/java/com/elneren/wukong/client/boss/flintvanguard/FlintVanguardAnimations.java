/*
 * Converts the clip descriptions from FlintVanguardPoses (length in ticks, loop flag, key times
 * and poses) into animation definitions: a looped walk, a held pile pose, and a table of up to
 * sixteen action clips filled once in the static block when the class loads. build turns one clip
 * into a rotation channel and a position channel for each bone, with a key at every pose time.
 * clip(action) reads that table and returns null for an index outside it or for a slot that
 * FlintVanguardPoses.clip left empty.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/** The Vanguard's clips, built once from {@link FlintVanguardPoses}. */
public final class FlintVanguardAnimations {

    /**
     * The static block fills indices 0 to 15, and clip() checks its bounds against this length.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    /** The looped walk clip. */
    public static final AnimationDefinition WALK = build(FlintVanguardPoses.WALK_CLIP);

    /** The pile pose, held (no loop). */
    public static final AnimationDefinition PILE = build(
            new FlintVanguardPoses.Clip(1.0F, false, 0, FlintVanguardPoses.PILE, 1, FlintVanguardPoses.PILE));

    static {
        for (int i = 0; i < 16; i++) {
            var clip = FlintVanguardPoses.clip(i);
            // A null pose clip leaves its slot null, so clip() returns null for that action.
            CLIPS[i] = clip == null ? null : build(clip);
        }
    }

    static AnimationDefinition build(FlintVanguardPoses.Clip clip) {
        // Ticks divided by 20 give seconds, so a 30-tick clip lasts 1.5 seconds.
        var b = AnimationDefinition.Builder.m_232275_(clip.ticks / 20.0F);
        if (clip.loop) b.m_232274_();

        // The key count comes from poses, and times is read at the same indices, so clip.times
        // needs at least as many entries as poses.
        int n = clip.poses.size();
        float[] times = new float[n];
        for (int i = 0; i < n; i++) {
            // Example: key times of 0, 10 and 10 ticks become 0, 0.5 and 0.505 seconds.
            float t = clip.times.get(i).floatValue() / 20.0F;
            // Keep key times strictly increasing: nudge a repeated time instead of dropping the key.
            times[i] = (i > 0 && t <= times[i - 1]) ? times[i - 1] + 0.005F : t;
        }

        // Every bone used in any pose gets a key in every frame; poses that don't list it use ZERO.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (var p : clip.poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] kf = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // A pose that leaves out this bone falls back to ZERO, so the bone returns to ZERO
                // rotation at that key.
                float[] v = clip.poses.get(i).rot.getOrDefault(bone, FlintVanguardPoses.ZERO);
                kf[i] = new Keyframe(times[i],
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[n];
            for (int i = 0; i < n; i++) {
                // Position values go through a different KeyframeAnimations helper than rotations
                // and feed a separate channel target.
                float[] v = clip.poses.get(i).pos.getOrDefault(bone, FlintVanguardPoses.ZERO);
                kf[i] = new Keyframe(times[i],
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private FlintVanguardAnimations() {}
}
