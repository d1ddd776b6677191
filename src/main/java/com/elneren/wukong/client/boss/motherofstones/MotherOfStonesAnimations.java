/*
 * Builds the boss and guard keyframe clips once, when the class loads, and plays guard clips with
 * a crossfade. clip turns the alternating tick/pose frame arrays from MotherOfStonesMoves into
 * AnimationDefinitions. The static block stores them in CLIPS and GUARD_CLIPS by action index.
 * animateGuard keeps one State per guard and spots an action change through the guard's action
 * serial. It then applies the old and new clips with complementary weights until the blend
 * finishes.
 */
package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesGuardEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Mother of Stones clips, authored as tick-timed bone-pose keyframes. Poses interpolate
 * linearly between the keys.
 */
public final class MotherOfStonesAnimations {

    /** Looping guard walk cycle, 16 ticks long. */
    static final AnimationDefinition GUARD_WALK =
            clip(16f, true, MotherOfStonesMoves.G_WALK);

    /**
     * Boss clips indexed by action number; a slot stays null when MotherOfStonesMoves has no
     * frames for it.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[4];

    private static final AnimationDefinition[] GUARD_CLIPS = new AnimationDefinition[9];

    /**
     * Returns null for an action outside 0..3 or one without frames, so callers must cope with a
     * missing clip.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    static AnimationDefinition forGuardAction(int action) {
        return action >= 0 && action < GUARD_CLIPS.length ? GUARD_CLIPS[action] : null;
    }

    static {
        // This runs after GUARD_WALK is built but before CACHE and STATES are assigned, so nothing
        // here may touch those two fields.
        for (int a = 0; a < CLIPS.length; a++) {
            Object[] f = MotherOfStonesMoves.frames(a);
            if (f != null) CLIPS[a] = clip(MotherOfStonesMoves.length(a), MotherOfStonesMoves.loops(a), f);
        }
        for (int a = 0; a < GUARD_CLIPS.length; a++) {
            Object[] f = MotherOfStonesMoves.guardFrames(a);
            if (f != null) GUARD_CLIPS[a] =
                    clip(MotherOfStonesMoves.guardLength(a), MotherOfStonesMoves.guardLoops(a), f);
        }
    }

    private static final Vector3f CACHE = new Vector3f();
    /** Per-entity animation state (guards): current action + its age + what it
        blended from, so a new action crossfades from the previous pose instead of
        snapping to the clip's t=0 pose. */
    private static final Map<MotherOfStonesGuardEntity, State> STATES = new WeakHashMap<>();

    private static final class State {
        int serial = Integer.MIN_VALUE; // Integer.MIN_VALUE = never seen (skip the blend)
        int action = -1;
        float age;
        int fromAction = -1;
        float fromAge;
    }

    static void animateGuard(HierarchicalModel<?> model,
                             MotherOfStonesGuardEntity guard, float partialTick,
                             float crossfadeTicks) {
        State st = STATES.computeIfAbsent(guard, g -> new State());
        int serial = guard.getActionSerial();
        float age = guard.actionAge(partialTick);
        // A changed serial marks a new action even when the action number repeats, so restarting
        // the same move still blends from its old pose.
        if (serial != st.serial) {
            if (st.serial != Integer.MIN_VALUE) { // a transition happened: blend from the old pose
                st.fromAction = st.action;
                st.fromAge = st.age;
            }
            st.serial = serial;
            st.action = guard.getAction();
        }
        // Age is the time since the current action began; it is refreshed every frame and becomes
        // the frozen pose time if another transition follows.
        st.age = age;
        float alpha = Mth.m_14036_(age / crossfadeTicks, 0f, 1f);
        // Smoothstep on the clamped ratio: with a 3-tick crossfade, age 1.5 gives 0.5 and stays
        // 0.5, while age 0.75 gives 0.25 and becomes 0.15625.
        alpha = alpha * alpha * (3f - 2f * alpha);
        AnimationDefinition outgoing = (alpha < 1f && st.fromAction >= 0)
                ? forGuardAction(st.fromAction) : null;
        if (outgoing != null) {
            // Ticks become milliseconds at 50 ms per tick; the outgoing clip stays frozen at the
            // age it had when the action changed.
            KeyframeAnimations.m_232319_(model, outgoing,
                    (long) (st.fromAge * 50f), 1f - alpha, CACHE);
        }
        AnimationDefinition incoming = forGuardAction(st.action);
        if (incoming != null) {
            // Without an outgoing clip, for example on the first serial ever seen, the incoming
            // clip gets full weight at once instead of fading in from zero.
            KeyframeAnimations.m_232319_(model, incoming,
                    (long) (age * 50f), outgoing != null ? alpha : 1f, CACHE);
        }
    }

    // Frames alternate tick time and pose; every bone named in any pose gets a channel.
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object[] frames) {
        // Lengths and key times are authored in ticks and converted to seconds at 20 ticks per
        // second, so the 16-tick walk lasts 0.8 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<MotherOfStonesPose> poses = new ArrayList<>();
        // Even slots hold times as any Number and odd slots hold poses; an odd-length array throws
        // when the last pose is read.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((MotherOfStonesPose) frames[i + 1]);
        }

        // Insertion-ordered sets add the channels in the order bones first appear across the
        // poses.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (var p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }

        // Each bone channel holds one key per pose at the shared times, so every channel spans the
        // whole clip.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int k = 0; k < poses.size(); k++) {
                float[] r = poses.get(k).rot.getOrDefault(bone, MotherOfStonesPose.ZERO);
                // Rotation in degrees; bones missing from a pose use zero.
                keys[k] = new Keyframe(times.get(k),
                        KeyframeAnimations.m_253186_(r[0], r[1], r[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }

        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int k = 0; k < poses.size(); k++) {
                float[] p = poses.get(k).pos.getOrDefault(bone, MotherOfStonesPose.ZERO);
                // Position offset in model px; bones missing from a pose use zero.
                keys[k] = new Keyframe(times.get(k),
                        KeyframeAnimations.m_253126_(p[0], p[1], p[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    private MotherOfStonesAnimations() {}
}
