package com.elneren.wukong.client.spell.group3;

import com.elneren.wukong.spell.form.group3.Group3Puppet;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntFunction;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Drives a form puppet's model with vanilla animation clips. When the
 * puppet's action changes, the previous clip, held at the age it had
 * reached, crossfades into the new clip over the blend window
 * (smoothstepped).
 */
public final class Group3Animator {
    /**
     * Shared scratch vector used by every animate call, so calls must not overlap across threads.
     */
    private static final Vector3f CACHE = new Vector3f();
    /**
     * Weak keys let a puppet's blend state go once the puppet is no longer referenced.
     */
    private static final Map<Group3Puppet, State> STATES = new WeakHashMap<>();

    private static final class State {
        /**
         * MIN_VALUE means no serial has been seen yet, so the first call does not start a blend.
         */
        int serial = Integer.MIN_VALUE;
        int action = -1;
        float age;
        int fromAction = -1;
        float fromAge;
    }

    /**
     * Applies the current action's clip, blended in over blendTicks from the
     * previous action's clip after an action switch.
     */
    public static void animate(HierarchicalModel<?> model, Group3Puppet puppet,
            float partialTicks, IntFunction<AnimationDefinition> clips, float blendTicks) {
        State state = STATES.computeIfAbsent(puppet, key -> new State());
        int serial = puppet.serial();
        float age = puppet.actionAge(partialTicks);
        // A new serial marks an action switch. The outgoing clip is frozen at the age it last
        // reached.
        if (serial != state.serial) {
            if (state.serial != Integer.MIN_VALUE) {
                state.fromAction = state.action;
                state.fromAge = state.age;
            }
            state.serial = serial;
            state.action = puppet.action();
        }
        state.age = age;

        // If blendTicks is 0 or less, the new clip applies at once. Otherwise smoothstep maps the
        // linear progress: with blendTicks 10, age 2.5 gives about 0.16 and age 5 gives 0.5.
        float eased = blendTicks <= 0.0F
                ? 1.0F : Mth.m_14036_(age / blendTicks, 0.0F, 1.0F);
        eased = eased * eased * (3.0F - 2.0F * eased);
        AnimationDefinition from = eased < 1.0F && state.fromAction >= 0
                ? clips.apply(state.fromAction) : null;
        if (from != null) {
            // Ticks times 50 gives milliseconds at 20 ticks per second, which is the time unit the
            // vanilla animator expects.
            KeyframeAnimations.m_232319_(model, from, (long) (state.fromAge * 50.0F), 1.0F - eased, CACHE);
        }
        AnimationDefinition current = clips.apply(state.action);
        if (current != null) {
            // Full weight unless the outgoing clip was also applied this frame.
            KeyframeAnimations.m_232319_(model, current, (long) (age * 50.0F), from != null ? eased : 1.0F, CACHE);
        }
    }

    private Group3Animator() {
    }
}
