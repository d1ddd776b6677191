/*
 * Builds the animation clips for the Ebon Flow form and looks them up by action id. The form's own
 * clips are made once, in the static block, from the pose constants declared above it, and stored
 * in an array indexed by the form's action ids. forAction sends ids up to 20 to the Yin Tiger's
 * lookup and serves the rest from that array, so the two id ranges never overlap. Some poses are
 * built from others through with(...) and shake(...), so a change to a base pose also changes
 * every pose and clip built from it.
 */
package com.elneren.wukong.client.spell.ebonflow;

import static com.elneren.wukong.client.spell.ebonflow.EbonFlowPose.clip;

import com.elneren.wukong.client.boss.yintiger.YinTigerAnimations;
import com.elneren.wukong.spell.form.ebonflow.EbonFlow;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The Ebon Flow form's clips: the Yin Tiger's moves, which the form borrows by action id from
 * {@link YinTigerAnimations}, and the form's own guard, whirl, gust and charge poses (ids 40 to
 * 45, {@link EbonFlow}).
 */
final class EbonFlowClips {
    /**
     * Only static members are used, so no instance is ever made.
     */
    private EbonFlowClips() {}

    // ---- the Yin Tiger's poses the form's clips start from -------------
    static final EbonFlowPose STAND = EbonFlowPose.pose();
    /** Wide battle stance used by most strikes. */
    static final EbonFlowPose LEGS_WIDE = EbonFlowPose.pose().legs(-20, 15, 0, 15, 10, 0).wide(8);
    /** The lunge stance SWEEP_HIT stands in. */
    static final EbonFlowPose LEGS_LUNGE = EbonFlowPose.pose().legs(-38, 30, 4, 26, 16, -6).wide(9);
    /**
     * SWEEP_WIND and SWEEP_HIT are the whirl clip's keyframes. The wind-up is reached at tick 3,
     * and the hit is reached at tick 6 and held until tick 18.
     */
    static final EbonFlowPose SWEEP_WIND = EbonFlowPose.pose()
            .d("body", 0, 14, 0).d("chest", -2, 34, 0).d("head", 0, -40, 0)
            .sword(-82, 88, 0, -86, 98).free(-40, -30, -20, -50).with(LEGS_WIDE);
    /**
     * The hit takes LEGS_LUNGE through with(...), where the wind-up takes LEGS_WIDE, so the stance
     * changes between the two keyframes.
     */
    static final EbonFlowPose SWEEP_HIT = EbonFlowPose.pose()
            .p("whole", 0, -1, -1.5f).d("body", 2, -16, 0).d("chest", 0, -36, 0).d("head", 0, 40, 0)
            .sword(-86, -62, 0, -88, 92).free(-20, -10, -30, -30).with(LEGS_LUNGE);
    /**
     * CROUCH and RUSH are the gust clip's keyframes at ticks 3 and 7. CROUCH gives its own
     * legs(...) and wide(...) instead of taking a shared stance through with(...).
     */
    static final EbonFlowPose CROUCH = EbonFlowPose.pose()
            .p("whole", 0, -2.5f, 0).d("body", 16, 0, 0).d("chest", 14, 22, 0).d("head", -18, -22, 0)
            .sword(-22, 42, 20, -50, 150).free(-40, -10, -20, -60).legs(-34, 34, 0, -26, 32, 0).wide(8);
    /**
     * RUSH has no wide(...) call, unlike the other stances built here.
     */
    static final EbonFlowPose RUSH = EbonFlowPose.pose()
            .p("whole", 0, -1, -1).d("body", 22, 0, 0).d("chest", 6, 0, 0).d("head", -20, 0, 0)
            .sword(-160, 0, 0, -170, -16).free(-140, -15, 10, -30).legs(-45, 30, 6, 32, 20, -6);
    /** Charge crouch with the sword held rearward. */
    static final EbonFlowPose CHARGE = EbonFlowPose.pose()
            .p("whole", 0, -3, 1).d("body", 14, 22, 0).d("chest", 8, 46, 0).d("head", -16, -50, 0)
            .sword(-30, 115, 15, -40, -100).free(-60, 20, -10, -70).legs(-44, 52, 0, 0, 40, -10).wide(10);

    // ---- the form's own poses ----------------------------------------
    /** Guard: low, the blade held across the body, the free hand braced on its back. */
    static final EbonFlowPose GUARD = EbonFlowPose.pose()
            .p("whole", 0, -1.5f, 0).d("body", 8, 0, 0).d("chest", 4, 0, 0).d("head", -6, 0, 0)
            .sword(-80, -40, 60, -100, 40).free(-70, 30, 0, -60).with(LEGS_WIDE);
    /** A blow taken on the guard pushes the tiger back a step. */
    static final EbonFlowPose GUARD_RECOIL = GUARD.with(EbonFlowPose.pose()
            .p("whole", 0, -1, 2).d("body", -4, 0, 0).d("head", -14, 0, 0));
    /** A perfect deflect: the blade snaps out from the guard. */
    static final EbonFlowPose GUARD_SNAP = GUARD.with(EbonFlowPose.pose()
            .d("chest", 0, -20, 0).sword(-96, -70, 40, -100, 70));

    // ---- the clips ----------------------------------------------------
    /** The Yin Tiger's walk. */
    static final AnimationDefinition WALK = YinTigerAnimations.WALK;

    /** The form's own clips, indexed by action id; ids below 40 stay null. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[EbonFlow.GUARD_FLASH + 1];

    static {
        // 40 — guard, held while the key is down.
        CLIPS[EbonFlow.GUARD] = clip(20, true,
                0, GUARD,
                10, GUARD.shake(0.8f),
                20, GUARD);
        // 41 — a blow lands on the guard.
        CLIPS[EbonFlow.GUARD_HIT] = clip(10, false,
                0, GUARD,
                2, GUARD_RECOIL,
                10, GUARD);
        // 42 — whirl: wind up and sweep; the model turns the body twice between ticks 3 and 18.
        CLIPS[EbonFlow.WHIRL] = clip(EbonFlow.WHIRL_TICKS, false,
                0, STAND,
                3, SWEEP_WIND,
                6, SWEEP_HIT,
                18, SWEEP_HIT,
                22, STAND);
        // 43 — gust roll: duck, dash, rise.
        CLIPS[EbonFlow.GUST] = clip(EbonFlow.GUST_TICKS, false,
                0, STAND,
                3, CROUCH,
                7, RUSH,
                10, STAND);
        // 44 — the held charge, trembling until release.
        CLIPS[EbonFlow.HEAVY_HOLD] = clip(12, true,
                0, CHARGE,
                6, CHARGE.shake(1.2f),
                12, CHARGE);
        // 45 — perfect deflect flash.
        CLIPS[EbonFlow.GUARD_FLASH] = clip(10, false,
                0, GUARD,
                2, GUARD_SNAP,
                10, GUARD);
    }

    /**
     * Maps an action number to its clip: the Yin Tiger's for 0 to 20, the form's own for 40 to 45.
     * Returns null for any id without a clip, so callers must handle null.
     */
    static AnimationDefinition forAction(int action) {
        // Every id of 20 or less goes to YinTigerAnimations, negative ids included. An id from 21
        // up to CLIPS.length - 1 reads the array, where 21 to 39 were never filled and give null:
        // 30 gives null, and 43 gives the gust clip. Any id at or past CLIPS.length gives null
        // without indexing the array.
        return action <= 20 ? YinTigerAnimations.forAction(action) : action < CLIPS.length ? CLIPS[action] : null;
    }
}
