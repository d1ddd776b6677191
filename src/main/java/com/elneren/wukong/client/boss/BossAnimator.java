package com.elneren.wukong.client.boss;

import com.elneren.wukong.entity.boss.ChapterBossEntity;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntFunction;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.KeyframeAnimations;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** Boss action animation: crossfades between keyframe clips. A new action eases
 *  in over the previous action's pose, which is faded out over the blend time.
 *
 *  <p>All state is render-only and weak-keyed per boss instance; the action ids
 *  and ages come from the boss itself. */
public final class BossAnimator {

    /**
     * One scratch vector is shared by every keyframe call, so animate calls must not run
     * concurrently.
     */
    private static final Vector3f CACHE = new Vector3f();

    private static final class State {
        /**
         * Integer.MIN_VALUE means no action seen yet, so the first serial observed records no
         * previous action.
         */
        int serial = Integer.MIN_VALUE;
        int action = -1;
        float age;
        int fromAction = -1;
        float fromAge;
    }

    /**
     * Weak keys let an entry go once its boss is no longer referenced elsewhere.
     */
    private static final Map<ChapterBossEntity, State> STATES = new WeakHashMap<>();

    /** Apply the boss's current clip, blended with the previous action's clip while
     *  the blend is running. A null clip for an action applies nothing. */
    public static void animate(HierarchicalModel<?> model, ChapterBossEntity boss, float partialTick,
                               IntFunction<AnimationDefinition> clips, float blendTicks) {
        State state = STATES.computeIfAbsent(boss, k -> new State());
        final int serial = boss.getActionSerial();
        final float age = boss.actionAge(partialTick);
        // A new serial means a new action started, even when the action id repeats. The outgoing
        // action keeps its last sampled age, so its pose is held at that frame while fading.
        if (serial != state.serial) {
            if (state.serial != Integer.MIN_VALUE) {
                state.fromAction = state.action;
                state.fromAge = state.age;
            }
            state.serial = serial;
            state.action = boss.getAction();
        }
        state.age = age;
        // A blend time of zero or less switches at once. Example: blendTicks 4, age 2 gives blend
        // 0.5 and smoothstep weight 0.5.
        final float blend = blendTicks <= 0f ? 1f
                : Mth.m_14036_(age / blendTicks, 0f, 1f);
        final float weight = blend * blend * (3f - 2f * blend); // smoothstep
        // Once the weight reaches 1, the previous clip is no longer sampled.
        AnimationDefinition from = weight < 1f && state.fromAction >= 0
                ? clips.apply(state.fromAction) : null;
        if (from != null) {
            KeyframeAnimations.m_232319_(model, from, millis(state.fromAge), 1f - weight, CACHE);
        }
        AnimationDefinition to = clips.apply(state.action);
        if (to != null) {
            // Without an outgoing clip, the new clip applies at full weight from its first frame.
            KeyframeAnimations.m_232319_(model, to, millis(age),
                    from != null ? weight : 1f, CACHE);
        }
    }

    /** The action before the current one, or -1 if none is known. */
    public static int previousAction(ChapterBossEntity boss) {
        State state = STATES.get(boss);
        return state == null ? -1 : state.fromAction;
    }

    public static float seconds(ChapterBossEntity boss, float partialTick) {
        return boss.actionAge(partialTick) / 20f;
    }

    /**
     * 20 ticks per second, so 50 ms per tick: 3 ticks become 150 ms.
     */
    private static long millis(float ticks) {
        return (long) (ticks * 50f);
    }

    private BossAnimator() {
    }
}
