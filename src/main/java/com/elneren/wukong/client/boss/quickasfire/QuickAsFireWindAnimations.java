/*
 * Builds the wind form's table of action animation clips once, in a static initializer, and hands
 * them out by action number. Each QuickAsFirePose.clip call takes a length and a loop flag, then
 * alternating keyframe times and poses. Clips 0, 5, 6, 11 and 14 loop over fixed lengths.
 * QuickAsFireWindModel passes forAction to BossAnimator.animate, then adds procedural head, mane,
 * beard and ear motion on top of whichever clip is playing.
 */
package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireWindEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Animation clips for the wind form, one compiled clip per wind action.
 * Timed clips take their length from {@link QuickAsFireWindEntity#LENGTH}.
 */
final class QuickAsFireWindAnimations {
    /**
     * The private constructor keeps this class a static holder that is never instantiated.
     */
    private QuickAsFireWindAnimations() {
    }

    /**
     * Maps an action number straight to its array slot. Any number outside 0 to 15, such as -1 or
     * 16, yields null rather than a clip, so a caller must cope with a missing clip.
     */
    static AnimationDefinition forAction(int action) {
        // Checking the bounds first means an unknown action gives null instead of throwing
        // ArrayIndexOutOfBoundsException.
        return action < 0 || action >= CLIPS.length ? null : CLIPS[action];
    }

    /** Rest pose: jaw slightly open. */
    static final QuickAsFirePose REST = QuickAsFirePose.pose().r("jaw", 8f, 0, 0);

    /**
     * The array has one slot per action index, 0 to 15, and the static block fills every slot. A
     * new action number above 15 needs a larger array, or forAction will keep returning null for
     * it.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    static {
        // 0: looping hover bob with a slow head sway and jaw chew.
        CLIPS[0] = QuickAsFirePose.clip(60, true, 0, REST,
                15, QuickAsFirePose.pose().p("whole", 0, 0.5f, 0).r("head", -2f, 0, 2.5f).r("jaw", 11f, 0, 0),
                30, QuickAsFirePose.pose().p("whole", 0, 0.9f, 0).r("jaw", 7f, 0, 0),
                45, QuickAsFirePose.pose().p("whole", 0, 0.4f, 0).r("head", 2f, 0, -2.5f).r("jaw", 12f, 0, 0),
                60, REST);

        // 1: drop in from above, then snap the head side to side with the jaw open.
        CLIPS[1] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[1], false,
                0, QuickAsFirePose.pose().p("whole", 0, 48f, -8f).r("head", 25f, 0, 0).r("jaw", 10f, 0, 0),
                10, QuickAsFirePose.pose().p("whole", 0, 6f, 0).r("head", 10f, 0, 0).r("jaw", 10f, 0, 0),
                14, QuickAsFirePose.pose().p("whole", 0, -1.5f, 0).r("head", -6f, 0, 0).r("jaw", 20f, 0, 0),
                18, QuickAsFirePose.pose().r("head", -12f, 8f, 0).r("jaw", 34f, 0, 0),
                22, QuickAsFirePose.pose().r("head", -10f, -8f, 0).r("jaw", 36f, 0, 0),
                26, QuickAsFirePose.pose().r("head", -6f, 4f, 0).r("jaw", 24f, 0, 0),
                30, REST);

        // 2: rear back with the jaw opening wide.
        CLIPS[2] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[2], false,
                0, REST,
                8, QuickAsFirePose.pose().r("head", -16f, 0, 0).r("jaw", 26f, 0, 0).p("whole", 0, 0.8f, 1.5f),
                14, QuickAsFirePose.pose().r("head", -20f, 0, 0).r("jaw", 32f, 0, 0).p("whole", 0, 1f, 2f));

        // 3: three rear-back and spit cycles, then back to rest.
        QuickAsFirePose back = QuickAsFirePose.pose().r("head", -16f, 0, 0).r("jaw", 28f, 0, 0).p("whole", 0, 0.8f, 1.5f);
        // The spit pose tips the head forward, opens the jaw wider than in back, and pushes the
        // body toward negative z, which is the opposite way to back.
        QuickAsFirePose spit = QuickAsFirePose.pose().r("head", 14f, 0, 0).r("jaw", 40f, 0, 0).p("whole", 0, 0, -1.5f);
        // The after pose is the partial recovery between spits: head slightly raised, jaw half
        // closed and a small body lift.
        QuickAsFirePose after = QuickAsFirePose.pose().r("head", -6f, 0, 0).r("jaw", 20f, 0, 0).p("whole", 0, 0.4f, 0.6f);
        // Cycles start every 10 time units, at 0, 10 and 20. Spit follows back by 2, and after
        // follows spit by 4. The third cycle skips after, eases the jaw to 15 at 27 and reaches
        // REST at 30. The same pose objects are passed at every matching key.
        CLIPS[3] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[3], false,
                0, back, 2, spit, 6, after,
                10, back, 12, spit, 16, after,
                20, back, 22, spit,
                27, QuickAsFirePose.pose().r("jaw", 15f, 0, 0),
                30, REST);

        // 4: rear back further with the jaw opening wide.
        CLIPS[4] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[4], false,
                0, REST,
                10, QuickAsFirePose.pose().r("head", -20f, 0, 0).r("jaw", 30f, 0, 0).p("whole", 0, 1f, 1.5f),
                16, QuickAsFirePose.pose().r("head", -24f, 0, 0).r("jaw", 38f, 0, 0).p("whole", 0, 1.2f, 2f));

        // 5-7: open-jawed holds with a small head wobble.
        CLIPS[5] = QuickAsFirePose.clip(6, true,
                0, QuickAsFirePose.pose().r("head", 8f, 2f, 0).r("jaw", 42f, 0, 0),
                3, QuickAsFirePose.pose().r("head", 9f, -2f, 1f).r("jaw", 44f, 0, 0),
                6, QuickAsFirePose.pose().r("head", 8f, 2f, 0).r("jaw", 42f, 0, 0));
        // Like clip 5, the first and last keys are identical, so the loop wraps without a jump. A
        // fixed 0.5 z offset holds the body slightly back for the whole loop.
        CLIPS[6] = QuickAsFirePose.clip(8, true,
                0, QuickAsFirePose.pose().r("head", -10f, 1.5f, 0).r("jaw", 46f, 0, 0).p("whole", 0, 0, 0.5f),
                4, QuickAsFirePose.pose().r("head", -11f, -1.5f, 1f).r("jaw", 48f, 0, 0).p("whole", 0, 0.1f, 0.5f),
                8, QuickAsFirePose.pose().r("head", -10f, 1.5f, 0).r("jaw", 46f, 0, 0).p("whole", 0, 0, 0.5f));
        // Head yaw swings from 0 to +12, then -12, then +12, 15 units apart, and recentres at 60
        // while the jaw eases from 46 to 40. Because the clip does not loop, it holds its end
        // state.
        CLIPS[7] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[7], false,
                0, QuickAsFirePose.pose().r("head", 12f, 0, 0).r("jaw", 46f, 0, 0),
                15, QuickAsFirePose.pose().r("head", 12f, 12f, 0).r("jaw", 46f, 0, 0),
                30, QuickAsFirePose.pose().r("head", 12f, -12f, 0).r("jaw", 46f, 0, 0),
                45, QuickAsFirePose.pose().r("head", 12f, 12f, 0).r("jaw", 46f, 0, 0),
                60, QuickAsFirePose.pose().r("head", 12f, 0, 0).r("jaw", 40f, 0, 0));

        // 8-10: single-move head and jaw poses.
        CLIPS[8] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[8], false,
                0, REST,
                16, QuickAsFirePose.pose().r("head", -22f, 0, 0).r("jaw", 20f, 0, 0));
        // This clip only raises the head pitch from 6 to 12 and widens the jaw. The model adds a
        // smoothstepped double roll for action 9 on top of it, so the clip itself stays simple.
        CLIPS[9] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[9], false,
                0, QuickAsFirePose.pose().r("head", 6f, 0, 0).r("jaw", 26f, 0, 0),
                22, QuickAsFirePose.pose().r("head", 12f, 0, 0).r("jaw", 34f, 0, 0));
        // Two equal keys hold the jaw at 44 and leave the head free. For action 10 the model adds
        // the full look pitch to the head instead of the damped 0.6 share used for most actions.
        CLIPS[10] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[10], false,
                0, QuickAsFirePose.pose().r("jaw", 44f, 0, 0),
                18, QuickAsFirePose.pose().r("jaw", 44f, 0, 0));

        // 11: slumped with the head down, shaking side to side (loops).
        QuickAsFirePose stuck = QuickAsFirePose.pose().r("head", 60f, 0, 0).p("whole", 0, -8f, -2f).r("jaw", 30f, 0, 0);
        // Keys 3, 6 and 9 are built from stuck through with, each passing only a head rotation
        // whose yaw goes 10, -2, -10. Keys 0 and 12 reuse stuck itself, closing the 12-unit loop
        // on the same pose.
        CLIPS[11] = QuickAsFirePose.clip(12, true, 0, stuck,
                3, stuck.with(QuickAsFirePose.pose().r("head", 62f, 10f, 0)),
                6, stuck.with(QuickAsFirePose.pose().r("head", 58f, -2f, 0)),
                9, stuck.with(QuickAsFirePose.pose().r("head", 62f, -10f, 0)),
                12, stuck);

        // 12: recover from a tilted slump back to rest.
        CLIPS[12] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[12], false, 0,
                QuickAsFirePose.pose().r("head", 35f, 0, -20f).p("whole", 0, -6f, 0).r("jaw", 24f, 0, 0),
                14, REST);

        // 13: roll over onto the side and sink.
        CLIPS[13] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[13], false,
                0, QuickAsFirePose.pose().r("head", -20f, 0, 0).r("jaw", 30f, 0, 0),
                6, QuickAsFirePose.pose().r("head", 20f, 0, -30f).r("jaw", 30f, 0, 0),
                12, QuickAsFirePose.pose().r("head", 40f, 0, -55f).p("whole", 0, -4f, 0).r("jaw", 26f, 0, 0),
                20, QuickAsFirePose.pose().r("head", 15f, 0, -72f).p("whole", 0, -8f, 0).r("jaw", 24f, 0, 0));

        // 14: lying on the side with a slow bob (loops).
        CLIPS[14] = QuickAsFirePose.clip(30, true,
                0, QuickAsFirePose.pose().r("head", 15f, 0, -72f).p("whole", 0, -8f, 0).r("jaw", 24f, 0, 0),
                15, QuickAsFirePose.pose().r("head", 17f, 3f, -70f).p("whole", 0, -8.3f, 0).r("jaw", 28f, 0, 0),
                30, QuickAsFirePose.pose().r("head", 15f, 0, -72f).p("whole", 0, -8f, 0).r("jaw", 24f, 0, 0));

        // 15: open-jawed head thrash, then settle back to rest.
        CLIPS[15] = QuickAsFirePose.clip(QuickAsFireWindEntity.LENGTH[15], false, 0, REST,
                4, QuickAsFirePose.pose().r("head", -15f, 25f, 0).r("jaw", 50f, 0, 0).p("whole", 0, 2f, 0),
                7, QuickAsFirePose.pose().r("head", -15f, -25f, 0).r("jaw", 50f, 0, 0).p("whole", 0, 2f, 0),
                10, QuickAsFirePose.pose().r("head", -15f, 25f, 0).r("jaw", 52f, 0, 0).p("whole", 0, 2.5f, 0),
                13, QuickAsFirePose.pose().r("head", -15f, -25f, 0).r("jaw", 52f, 0, 0).p("whole", 0, 2.5f, 0),
                16, QuickAsFirePose.pose().r("head", -18f, 15f, 0).r("jaw", 54f, 0, 0).p("whole", 0, 2f, 0),
                20, QuickAsFirePose.pose().r("head", -20f, 0, 0).r("jaw", 55f, 0, 0).p("whole", 0, 1.5f, 0),
                26, QuickAsFirePose.pose().r("head", -8f, 0, 0).r("jaw", 30f, 0, 0),
                30, REST);
    }
}
