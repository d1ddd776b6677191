/*
 * Builds a fixed table of eleven keyframe animation clips for the QuickAsFireEntity boss when the
 * class is initialised, and hands them out by action number. Two shared poses, REST and TIPPED,
 * serve as the start, end or base of most clips. Clips 0, 5 and 8 set their own length and loop.
 * Every other clip plays once and takes its length from QuickAsFireEntity.LENGTH at the same
 * index. forAction is the only way out, and the static block fills the table before it can be
 * called.
 */
package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireEntity;

import net.minecraft.client.animation.AnimationDefinition;

final class QuickAsFireAnimations {

    /**
     * Empty pose used as the first or last keyframe of clips 0, 1, 2, 6, 7 and 9.
     */
    static final QuickAsFirePose REST = QuickAsFirePose.pose();

    /**
     * Base pose for clips 2 to 6 and 10, which pass it through with(...) to add per-keyframe jaw
     * or other settings.
     */
    static final QuickAsFirePose TIPPED = QuickAsFirePose.pose()
            .r("tipper", 0f, 0f, 90f)
            .p("whole", 0f, -1f, 0f);

    /**
     * The size of 11 fixes the valid action range at 0 to 10, and the static block assigns every
     * slot.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[11];

    /**
     * The bounds check turns a negative or too-large action into null rather than an exception, so
     * callers must handle null. For example, forAction(11) returns null while forAction(10)
     * returns the last clip.
     */
    static AnimationDefinition forAction(final int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    // Each clip: length, looping, then (tick, pose) keyframe pairs.
    static {
        // Looping clip of length 60 with keyframes at 0, 30 and 60. It begins and ends on REST, so
        // wrapping from 60 back to 0 causes no jump.
        CLIPS[0] = QuickAsFirePose.clip(60f, true,
            0, REST, 30,
            QuickAsFirePose.pose().p("whole", 0f, 0.35f, 0f)
                    .r("skull", -1.5f, 0f, 1.2f), 60,
            REST);
        // Starts from the largest values in the table and passes through five more keyframes
        // before settling on REST at 30.
        CLIPS[1] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[1], false,
                0,
                QuickAsFirePose.pose()
                        .p("whole", 0f, 34f, 0f)
                        .r("skull", 10f, 0f, 0f),
                8,
                QuickAsFirePose.pose().p("whole", 0f, 2f, 0f)
                        .r("skull", -4f, 0f, 0f),
                10,
                QuickAsFirePose.pose().p("whole", 0f, -1.5f, 0f)
                        .r("skull", 6f, 0f, 0f),
                14,
                QuickAsFirePose.pose().p("whole", 0f, 3f, 0f)
                        .r("skull", -10f, 0f, 0f)
                        .r("jaw", 24f, 0f, 0f),
                20,
                QuickAsFirePose.pose().p("whole", 0f, 0.5f, 0f)
                        .r("skull", -12f, 0f, 2f)
                        .r("jaw", 28f, 0f, 0f),
                26,
                QuickAsFirePose.pose().r("skull", -4f, 0f, 0f)
                        .r("jaw", 10f, 0f, 0f),
                30,
                REST);
        // Skull values alternate -6, 7, -9, 10 at three-tick spacing. From 19 onward the keyframes
        // build on TIPPED, ending at 24 on TIPPED with jaw 14.
        CLIPS[2] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[2], false,
                0, REST, 3,
                QuickAsFirePose.pose().r("skull", 0f, 0f, -6f),
                6,
                QuickAsFirePose.pose().r("skull", 0f, 0f, 7f)
                        .p("whole", 0f, 0.4f, 0f),
                9,
                QuickAsFirePose.pose().r("skull", 0f, 0f, -9f),
                12,
                QuickAsFirePose.pose().r("skull", 0f, 0f, 10f)
                        .p("whole", 0f, 0.8f, 0f),
                15,
                QuickAsFirePose.pose().r("skull", 0f, 0f, -4f)
                        .r("tipper", 0f, 0f, 20f),
                19,
                TIPPED.with(QuickAsFirePose.pose().r("tipper", 0f, 0f, 96f)
                        .r("jaw", 12f, 0f, 0f)),
                22,
                TIPPED.with(QuickAsFirePose.pose().r("tipper", 0f, 0f, 88f)
                        .r("jaw", 14f, 0f, 0f)),
                24,
                TIPPED.with(QuickAsFirePose.pose().r("jaw", 14f, 0f, 0f)));
        // Both keyframes, at 0 and 20, are identical, so this clip holds one pose for its whole
        // length.
        CLIPS[3] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[3], false,
            0, TIPPED.with(QuickAsFirePose.pose().r("jaw", 16f, 0f, 0f)), 20,
            TIPPED.with(QuickAsFirePose.pose().r("jaw", 16f, 0f, 0f)));
        // Starts on the same pose clip 3 holds, and only the jaw value changes, from 16 at 0 to 6
        // at 12.
        CLIPS[4] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[4], false,
            0, TIPPED.with(QuickAsFirePose.pose().r("jaw", 16f, 0f, 0f)), 12,
            TIPPED.with(QuickAsFirePose.pose().r("jaw", 6f, 0f, 0f)));
        // The keyframes at 0 and 40 are identical, so the loop wraps without a jump.
        CLIPS[5] = QuickAsFirePose.clip(40f, true,
            0, TIPPED.with(QuickAsFirePose.pose().r("jaw", 8f, 0f, 0f)), 20,
            TIPPED.with(QuickAsFirePose.pose()
                        .r("tipper", 0f, 0f, 92f)
                        .r("jaw", 13f, 0f, 0f)
                        .p("whole", 0f, -0.7f, 0f)),
            40,
            TIPPED.with(QuickAsFirePose.pose().r("jaw", 8f, 0f, 0f)));
        // Starts from the pose clip 5 loops on. From 9 onward the keyframes no longer use TIPPED,
        // ending on REST at 16.
        CLIPS[6] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[6], false,
            0, TIPPED.with(QuickAsFirePose.pose().r("jaw", 8f, 0f, 0f)), 5,
            TIPPED.with(QuickAsFirePose.pose().r("tipper", 0f, 0f, 70f)
                    .p("whole", 0f, 0.5f, 0f)),
            9,
            QuickAsFirePose.pose().r("tipper", 0f, 0f, 20f)
                    .p("whole", 0f, 2.5f, 0f),
            12,
            QuickAsFirePose.pose().r("tipper", 0f, 0f, -8f)
                    .p("whole", 0f, 0.5f, 0f),
            14,
            QuickAsFirePose.pose().r("tipper", 0f, 0f, 3f),
            16,
            REST);
        // Does not return to REST; the keyframe at 18 leaves skull -20 and jaw 34 as the final
        // pose.
        CLIPS[7] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[7], false,
            0, REST, 8,
            QuickAsFirePose.pose().r("skull", -16f, 0f, 0f)
                    .r("jaw", 18f, 0f, 0f)
                    .p("whole", 0f, 1.8f, 1.2f),
            14,
            QuickAsFirePose.pose().r("skull", -22f, 0f, 0f)
                    .r("jaw", 32f, 0f, 0f)
                    .p("whole", 0f, 2.6f, 1.6f),
            18,
                QuickAsFirePose.pose().r("skull", -20f, 0f, 0f)
                    .r("jaw", 34f, 0f, 0f)
                    .p("whole", 0f, 2.6f, 1.4f));
        // Keyframes fall every 2 over a length of 8. Frames 0, 4 and 8 are identical, and frames 2
        // and 6 differ only in the sign of the third skull value, so the loop wraps seamlessly.
        CLIPS[8] = QuickAsFirePose.clip(8f, true,
            0,
            QuickAsFirePose.pose().r("skull", 4f, 0f, 0f)
                    .r("jaw", 36f, 0f, 0f)
                    .p("whole", 0f, 2.4f, -0.8f),
            2,
            QuickAsFirePose.pose().r("skull", 5f, 0f, 1.4f)
                    .r("jaw", 38f, 0f, 0f)
                    .p("whole", 0f, 2.5f, -0.9f),
            4,
            QuickAsFirePose.pose().r("skull", 4f, 0f, 0f)
                    .r("jaw", 36f, 0f, 0f)
                    .p("whole", 0f, 2.4f, -0.8f),
            6,
            QuickAsFirePose.pose().r("skull", 5f, 0f, -1.4f)
                    .r("jaw", 38f, 0f, 0f)
                    .p("whole", 0f, 2.5f, -0.9f),
            8,
            QuickAsFirePose.pose().r("skull", 4f, 0f, 0f)
                    .r("jaw", 36f, 0f, 0f)
                    .p("whole", 0f, 2.4f, -0.8f));
        // The first keyframe repeats clip 8's keyframe 0, except that the last whole value is 0
        // instead of -0.8. The clip returns to REST at 12.
        CLIPS[9] = QuickAsFirePose.clip(QuickAsFireEntity.LENGTH[9], false,
                0,
                QuickAsFirePose.pose().r("skull", 4f, 0f, 0f)
                        .r("jaw", 36f, 0f, 0f)
                        .p("whole", 0f, 2.4f, 0f),
                6,
                QuickAsFirePose.pose().r("skull", -3f, 0f, 0f)
                        .r("jaw", 10f, 0f, 0f)
                        .p("whole", 0f, 0.8f, 0f),
                12,
            REST);
            // Plays once, holding TIPPED while the jaw value falls from 22 at 0 to 12 at 18.
            CLIPS[10] = QuickAsFirePose.clip(
                QuickAsFireEntity.LENGTH[10], false,
            0, TIPPED.with(QuickAsFirePose.pose().r("jaw", 22f, 0f, 0f)), 18,
            TIPPED.with(QuickAsFirePose.pose().r("jaw", 12f, 0f, 0f)));
    }

    /**
     * The private constructor stops instantiation; all members are static.
     */
    private QuickAsFireAnimations() {
    }
}
