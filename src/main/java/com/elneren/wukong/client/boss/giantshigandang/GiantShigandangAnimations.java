package com.elneren.wukong.client.boss.giantshigandang;

import com.elneren.wukong.boss.giantshigandang.GiantShigandangRig;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Vanilla {@link AnimationDefinition}s baked lazily from {@link GiantShigandangRig}: one per action for the regular
 * clip, and one for its near variant.
 */
public final class GiantShigandangAnimations {

    /**
     * Each array has one slot per action 0 to 27. A null slot here means "not built yet", so an
     * action with no clip is looked up again on every call.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[28];
    private static final AnimationDefinition[] NEAR = new AnimationDefinition[28];
    /**
     * This flag tells a near variant built as null apart from one never built, so the rig is asked
     * for each near clip only once.
     */
    private static final boolean[] NEAR_BUILT = new boolean[28];

    /** The clip for one action, or {@code null} when the action is out of range or has none. */
    public static AnimationDefinition clip(int action) {
        if (action < 0 || action >= CLIPS.length) {
            return null;
        }
        AnimationDefinition baked = CLIPS[action];
        if (baked == null) {
            baked = build(GiantShigandangRig.clip(action));
            CLIPS[action] = baked;
        }
        return baked;
    }

    /** The near variant of an action's clip, or {@code null} when the action is out of range or has none. */
    public static AnimationDefinition nearClip(int action) {
        if (action < 0 || action >= NEAR.length) {
            return null;
        }
        if (!NEAR_BUILT[action]) {
            NEAR[action] = build(GiantShigandangRig.nearClip(action));
            NEAR_BUILT[action] = true;
        }
        return NEAR[action];
    }

    private static AnimationDefinition build(GiantShigandangRig.Clip clip) {
        if (clip == null) {
            return null;
        }
        // Rig times are in ticks, and dividing by 20 gives seconds. For example, a 30-tick clip
        // lasts 1.5 s.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(clip.ticks / 20.0F);
        if (clip.loop) {
            builder.m_232274_();
        }
        for (GiantShigandangRig.Track track : clip.tracks) {
            Keyframe[] keyframes = new Keyframe[track.keys.length];
            for (int i = 0; i < keyframes.length; i++) {
                GiantShigandangRig.Key key = track.keys[i];
                AnimationChannel.Interpolation interpolation = key.smooth
                        ? AnimationChannel.Interpolations.f_232230_ : AnimationChannel.Interpolations.f_232229_;
                // Key times use the same tick-to-second conversion as the clip length, so both
                // stay in one unit.
                keyframes[i] = new Keyframe(key.t / 20.0F,
                        track.position
                                // position tracks have their Y inverted
                                ? KeyframeAnimations.m_253126_(key.x, -key.y, key.z)
                                : KeyframeAnimations.m_253186_(key.x, key.y, key.z), interpolation);
            }
            // The position flag picks both the channel target and the vector builder, so a track's
            // keys and target always match.
            builder.m_232279_(track.bone, new AnimationChannel(
                    track.position ? AnimationChannel.Targets.f_232250_ : AnimationChannel.Targets.f_232251_, keyframes));
        }
        return builder.m_232282_();
    }

    private GiantShigandangAnimations() {
    }
}
