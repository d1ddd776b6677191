/*
 * Defines the boss's poses as static NonVoidPose values, many of them built from shared bases such
 * as WIDE, LUNGE_R, LUNGE_L and FISTS, and assembles them into keyframed AnimationDefinition clips
 * with NonVoidPose.clip. A static block fills an 18-slot array indexed by action code, and
 * forAction returns the clip for a code. Most one-shot clips take their length from
 * NonVoidEntity.LENGTH at the same index, which ties each clip's duration to that array. Slots 0
 * and 10 are instead fixed-length loops. Static initialisers run in textual order, so each pose
 * must be declared above every pose or clip that uses it, or that use would see null.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed poses and clips for the non-void boss, one clip per action code, looked up through
 * {@link #forAction(int)}.
 */
final class NonVoidAnimations {

    /** At rest. */
    static final NonVoidPose STAND = NonVoidPose.pose();

    /** Legs cut wide and the weight dropped under it. */
    static final NonVoidPose WIDE = NonVoidPose.pose().legs(-20f, 30f, -10f, -20f, 30f, -10f)
            .a("right_thigh", -20f, 0f, 10f).a("left_thigh", -20f, 0f, -10f)
            .p("whole", 0f, -1.2f, 0f);

    /** Lunge onto the right leg. */
    static final NonVoidPose LUNGE_R = NonVoidPose.pose()
            .legs(-45f, 40f, 5f, 20f, 20f, -35f)
            .p("whole", 0f, -2.5f, 0f);

    /** Mirror of {@link #LUNGE_R}: lunge onto the left leg. */
    static final NonVoidPose LUNGE_L = NonVoidPose.pose()
            .legs(20f, 20f, -35f, -45f, 40f, 5f)
            .p("whole", 0f, -2.5f, 0f);

    /** Coiled, right arm drawn up and across the body. */
    static final NonVoidPose SLAP_FOLD = NonVoidPose.pose().with(WIDE)
            .a("body", 4f, -25f, 0f).a("chest", 12f, -10f, 0f).a("head", -10f, 30f, 0f)
            .a("right_arm", -75f, -42f, 0f).a("right_forearm", -62f)
            .a("left_arm", 8f, 0f, -10f);

    /** The slap in flight. */
    static final NonVoidPose SLAP_HIT = NonVoidPose.pose().with(LUNGE_R)
            .p("whole", 0f, -2.5f, -1.5f)
            .a("body", 8f, 30f, 0f).a("chest", 14f, 12f, 0f).a("head", -14f, -34f, 0f)
            .a("right_arm", -82f, 52f, 28f).a("right_forearm", -8f)
            .a("left_arm", 15f, 0f, -18f);

    /** The follow-through — the weight carried through the blow. */
    static final NonVoidPose SLAP_FOLLOW = SLAP_HIT.with(NonVoidPose.pose()
            .a("body", 8f, 40f, 0f).a("right_arm", -62f, 78f, 40f));

    /** Both forearms folded up, wound back before the shove. */
    static final NonVoidPose PUSH_WIND = NonVoidPose.pose()
            .legs(-10f, 30f, -15f, 15f, 30f, -40f)
            .p("whole", 0f, -1.5f, 1.5f).a("body", -4f).a("chest", 2f).a("head", -4f)
            .a("right_arm", -28f, 0f, 14f).a("right_forearm", -112f)
            .a("left_arm", -28f, 0f, -14f).a("left_forearm", -112f);

    /** The shove released, driving forward. */
    static final NonVoidPose PUSH_HIT = NonVoidPose.pose().with(LUNGE_R)
            .p("whole", 0f, -3f, -3f).a("body", 18f).a("chest", 16f).a("head", -30f)
            .a("right_arm", -88f, -10f, 0f).a("right_forearm", -5f)
            .a("left_arm", -88f, 10f, 0f).a("left_forearm", -5f);

    /** One arm up, drawn in close to the head. */
    static final NonVoidPose GESTURE = NonVoidPose.pose()
            .a("right_arm", -52f, 0f, 10f).a("right_forearm", -112f)
            .a("head", -16f).a("chest", 8f);

    /** Wide stance, fists chambered. */
    static final NonVoidPose FISTS = NonVoidPose.pose().with(WIDE)
            .a("right_arm", -42f, 0f, 16f).a("right_forearm", -100f)
            .a("left_arm", -42f, 0f, -16f).a("left_forearm", -100f)
            .a("body", 8f).a("head", -16f);

    /** Right punch driven through from {@link #FISTS}. */
    static final NonVoidPose PUNCH_R = FISTS.with(LUNGE_R).with(NonVoidPose.pose()
            .p("whole", 0f, -2.5f, -1.5f)
            .a("body", 10f, -22f, 0f).a("head", -18f, 22f, 0f)
            .a("right_arm", -88f, 6f, 0f).a("right_forearm", -4f)
            .a("left_arm", 10f, 0f, -10f).a("left_forearm", -92f));

    /** Left punch. */
    static final NonVoidPose PUNCH_L = FISTS.with(LUNGE_L).with(NonVoidPose.pose()
            .p("whole", 0f, -2.5f, -1.5f)
            .a("body", 10f, 22f, 0f).a("head", -18f, -22f, 0f)
            .a("left_arm", -88f, -6f, 0f).a("left_forearm", -4f)
            .a("right_arm", 10f, 0f, 10f).a("right_forearm", -92f));

    /** Sunk in, arms pulled tight. */
    static final NonVoidPose GLOW_CROUCH = NonVoidPose.pose()
            .legs(-35f, 55f, -20f, -20f, 40f, -20f)
            .p("whole", 0f, -3f, 1f).a("body", 24f).a("chest", 16f).a("head", -36f)
            .a("right_arm", 12f, 0f, 16f).a("right_forearm", -62f)
            .a("left_arm", -62f, 20f, -10f).a("left_forearm", -28f);

    /** Body thrown forward, right arm fully extended. */
    static final NonVoidPose THRUST = NonVoidPose.pose()
            .legs(-55f, 45f, 10f, 30f, 20f, -40f)
            .p("whole", 0f, -3.5f, -4f).a("body", 26f).a("chest", 16f).a("head", -40f)
            .a("right_arm", -96f, 0f, 0f).a("right_forearm", 0f)
            .a("left_arm", 16f, 0f, -26f).a("left_forearm", -20f);

    /** Wound up for the palm strike, body turned away from the target. */
    static final NonVoidPose PALM_WIND = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, -2.5f, 1.5f)
            .a("body", 6f, -40f, 0f).a("chest", 10f, -12f, 0f).a("head", -12f, 45f, 0f)
            .a("left_arm", 32f, 0f, -30f).a("left_forearm", -100f)
            .a("right_arm", -70f, -10f, 10f).a("right_forearm", -40f);

    /** The strike itself — left leg out, left arm driven forward. */
    static final NonVoidPose PALM_HIT = NonVoidPose.pose().with(LUNGE_L)
            .p("whole", 0f, -3.5f, -3.5f)
            .a("body", 14f, 36f, 0f).a("chest", 14f, 12f, 0f).a("head", -20f, -40f, 0f)
            .a("left_arm", -90f, -5f, 0f).a("left_forearm", -3f)
            .a("right_arm", 15f, 0f, 20f).a("right_forearm", -60f);

    /** Leaning forward, arms low. */
    static final NonVoidPose LEAN = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, -2.2f, 0.5f).a("body", 20f).a("chest", 12f).a("head", -28f)
            .a("right_arm", -22f, 0f, 22f).a("right_forearm", -72f)
            .a("left_arm", -30f, 0f, -22f).a("left_forearm", -72f);

    /** Dashing, body pitched far forward with the arms trailed back. */
    static final NonVoidPose DART = NonVoidPose.pose()
            .legs(-30f, 60f, 0f, 30f, 40f, -20f)
            .p("whole", 0f, -1f, 0f).a("body", 36f).a("chest", 14f).a("head", -40f)
            .a("right_arm", 42f, 0f, 30f).a("right_forearm", -10f)
            .a("left_arm", 42f, 0f, -30f).a("left_forearm", -10f);

    /**
     * Landing pose for the dash strike in CLIPS[6]. Its front leg matches LUNGE_R's first triple,
     * the back leg is (15, 20, -30) instead of (20, 20, -35), and it is written out in full rather
     * than built with with().
     */
    static final NonVoidPose STRIKE_R = NonVoidPose.pose()
            .legs(-45f, 40f, 5f, 15f, 20f, -30f)
            .p("whole", 0f, -2.5f, -2f)
            .a("body", 14f, -22f, 0f).a("chest", 12f, -8f, 0f).a("head", -20f, 24f, 0f)
            .a("right_arm", -90f, 0f, 5f).a("right_forearm", -5f)
            .a("left_arm", 4f, 0f, -22f).a("left_forearm", -60f);

    /**
     * Mirror of STRIKE_R: the two leg triples are swapped and every non-zero second or third value
     * has its sign flipped, so body (14, -22, 0) becomes (14, 22, 0) and right_arm (-90, 0, 5)
     * becomes left_arm (-90, 0, -5).
     */
    static final NonVoidPose STRIKE_L = NonVoidPose.pose()
            .legs(15f, 20f, -30f, -45f, 40f, 5f)
            .p("whole", 0f, -2.5f, -2f)
            .a("body", 14f, 22f, 0f).a("chest", 12f, 8f, 0f).a("head", -20f, -24f, 0f)
            .a("left_arm", -90f, 0f, -5f).a("left_forearm", -5f)
            .a("right_arm", 4f, 0f, 22f).a("right_forearm", -60f);

    /** A knee raised high and the right arm lifted overhead. */
    static final NonVoidPose PARRY_POSE = NonVoidPose.pose()
            .legs(-80f, 100f, -20f, -12f, 22f, -10f)
            .p("whole", 0f, 0.5f, 0.5f).a("body", -4f).a("chest", 6f).a("head", -6f)
            .a("right_arm", -140f, 30f, 30f).a("right_forearm", -52f)
            .a("left_arm", -20f, 0f, -30f).a("left_forearm", -60f);

    /** Lifted off the ground, arms spread low at the sides. */
    static final NonVoidPose VOID = NonVoidPose.pose()
            .legs(-12f, 24f, 25f, -8f, 20f, 25f)
            .p("whole", 0f, 2.5f, 0f).a("body", -4f).a("chest", 6f).a("head", 2f)
            .a("right_arm", -18f, 0f, 48f).a("right_forearm", -22f)
            .a("left_arm", -18f, 0f, -48f).a("left_forearm", -22f);

    /** Mirror of {@link #PALM_WIND}, wound up the other way. */
    static final NonVoidPose VP_WIND = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, -2.5f, 1.5f)
            .a("body", 6f, 38f, 0f).a("chest", 10f, 12f, 0f).a("head", -12f, -42f, 0f)
            .a("right_arm", 32f, 0f, 30f).a("right_forearm", -100f)
            .a("left_arm", -70f, 10f, -10f).a("left_forearm", -40f);

    /**
     * Hit that follows VP_WIND, mirroring PALM_HIT onto LUNGE_R. It is close to an exact mirror
     * but not one: PALM_HIT's body yaw 36 becomes -34 here, and its head -40 becomes 38.
     */
    static final NonVoidPose VP_HIT = NonVoidPose.pose().with(LUNGE_R)
            .p("whole", 0f, -3.5f, -3.5f)
            .a("body", 14f, -34f, 0f).a("chest", 14f, -12f, 0f).a("head", -20f, 38f, 0f)
            .a("right_arm", -90f, 5f, 0f).a("right_forearm", -3f)
            .a("left_arm", 15f, 0f, -20f).a("left_forearm", -60f);

    /** Both arms drawn in toward the chest, gathering. */
    static final NonVoidPose GATHER_POSE = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, -1.6f, 0f).a("chest", 8f).a("head", -6f)
            .a("right_arm", -58f, -32f, 0f).a("right_forearm", -82f)
            .a("left_arm", -58f, 32f, 0f).a("left_forearm", -82f);

    /** Thrown open, both arms flung out to the sides. */
    static final NonVoidPose BURST = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, 0f, 0f).a("body", -6f).a("chest", 0f).a("head", 6f)
            .a("right_arm", -40f, 0f, 82f).a("right_forearm", -10f)
            .a("left_arm", -40f, 0f, -82f).a("left_forearm", -10f);

    /** Right arm drawn back across the body before the volley is released. */
    static final NonVoidPose VOLLEY_WIND = NonVoidPose.pose().with(WIDE)
            .a("body", 4f, -26f, 0f).a("chest", 10f, -10f, 0f).a("head", -10f, 30f, 0f)
            .a("right_arm", -82f, -50f, 0f).a("right_forearm", -22f)
            .a("left_arm", 8f, 0f, -12f);

    /**
     * Release of the volley, built on LUNGE_R like SLAP_HIT and close to it in values; the right
     * arm's second value goes from -50 in VOLLEY_WIND to 62.
     */
    static final NonVoidPose VOLLEY_HIT = NonVoidPose.pose().with(LUNGE_R)
            .p("whole", 0f, -2f, -1f)
            .a("body", 8f, 26f, 0f).a("chest", 12f, 10f, 0f).a("head", -14f, -30f, 0f)
            .a("right_arm", -76f, 62f, 22f).a("right_forearm", -5f)
            .a("left_arm", 12f, 0f, -16f);

    /** Both hands raised over the head. */
    static final NonVoidPose RAISED = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, -0.6f, 0f).a("body", -4f).a("chest", -4f).a("head", 10f)
            .a("right_arm", -160f, -12f, 14f).a("right_forearm", -22f)
            .a("left_arm", -160f, 12f, -14f).a("left_forearm", -22f);

    /** Both arms extended forward and up. */
    static final NonVoidPose DIRECT = NonVoidPose.pose().with(WIDE)
            .p("whole", 0f, -1.2f, 0f).a("body", 4f).a("chest", 4f).a("head", -4f)
            .a("right_arm", -118f, 0f, 10f).a("right_forearm", -6f)
            .a("left_arm", -150f, 0f, -22f).a("left_forearm", -34f);

    /** Slumped forward, spent. */
    static final NonVoidPose SPENT = NonVoidPose.pose()
            .p("whole", 0f, -1f, 0f).a("body", 14f).a("chest", 22f).a("head", 14f)
            .a("right_arm", -22f, -22f, 0f).a("right_forearm", -62f)
            .a("left_arm", -22f, 22f, 0f).a("left_forearm", -62f)
            .legs(-14f, 26f, -12f, -14f, 26f, -12f);

    /** Knocked back, arms thrown out. */
    static final NonVoidPose FLINCH = NonVoidPose.pose()
            .p("whole", 0f, 0.5f, 3f).a("body", -16f).a("chest", 2f).a("head", -22f)
            .a("right_arm", -60f, 0f, 52f).a("left_arm", -60f, 0f, -52f)
            .legs(5f, 15f, -10f, -25f, 30f, -5f);

    /** Settling from {@link #FLINCH}. */
    static final NonVoidPose FLINCH_B = FLINCH.with(NonVoidPose.pose()
            .p("whole", 0f, 0f, 2f).a("body", -6f).a("chest", 8f).a("head", -10f));

    /** Slow breathing loop at rest. */
    static final AnimationDefinition IDLE_CLIP = NonVoidPose.clip(70f, true, 0,
            STAND,
            35, NonVoidPose.pose().p("whole", 0f, 0.4f, 0f)
                    .r("chest", -2f, 0f, 0f).r("head", 2f, 0f, 0f)
                    .r("right_forearm", -3f, 0f, 0f).r("left_arm", -2f, 0f, 0f),
            70, STAND);

    /**
     * Looping walk cycle kept outside CLIPS, so forAction never returns it. The keys at 0 and 30
     * are identical, so the loop wraps without a jump. The key at 15 swaps the two leg triples and
     * flips body yaw from 5 to -5. The quarter keys at 7.5 and 22.5 share the same "whole" value
     * and use mirrored leg values.
     */
    static final AnimationDefinition WALK = NonVoidPose.clip(30f, true, 0,
            NonVoidPose.pose().legs(-30f, 25f, 0f, 10f, 30f, -15f)
                    .r("body", 0f, 5f, 0f).r("left_arm", 10f, 0f, 0f),
            7.5f, NonVoidPose.pose().p("whole", 0f, 0.6f, 0f)
                    .legs(-12f, 20f, -4f, -10f, 50f, -20f),
            15, NonVoidPose.pose().legs(10f, 30f, -15f, -30f, 25f, 0f)
                    .r("body", 0f, -5f, 0f).r("left_arm", -10f, 0f, 0f),
            22.5f, NonVoidPose.pose().p("whole", 0f, 0.6f, 0f)
                    .legs(-10f, 50f, -20f, -12f, 20f, -4f),
            30, NonVoidPose.pose().legs(-30f, 25f, 0f, 10f, 30f, -15f)
                    .r("body", 0f, 5f, 0f).r("left_arm", 10f, 0f, 0f));

    // ────────────────────────────────────────────────────────────────────────
    // The clips themselves, indexed by action code.
    // ────────────────────────────────────────────────────────────────────────

    private static final AnimationDefinition[] CLIPS =
            new AnimationDefinition[18];

    static {
        // Slot 0 reuses the idle loop, so action code 0 plays the same breathing clip as rest.
        CLIPS[0] = IDLE_CLIP;

        // Each one-shot clip below opens on the pose its action starts from. Here the arm folds by
        // 7 and holds with a shake to 10. The slap lands at 12, only two units after the wind
        // ends, and the clip eases back to STAND at 34.
        CLIPS[1] = NonVoidPose.clip(NonVoidEntity.LENGTH[1], false, 0,
                STAND,
                7, SLAP_FOLD,
                10, SLAP_FOLD.shake(1.5f),
                12, SLAP_HIT,
                16, SLAP_FOLLOW,
                26, STAND.with(NonVoidPose.pose().a("right_arm", -30f, 10f, 10f)),
                34, STAND);

        // Same shape as the slap: wind by 6, shaken hold to 11, hit at 14. PUSH_HIT is keyed at
        // both 14 and 22, so the shove holds still for 8 units before recovering.
        CLIPS[2] = NonVoidPose.clip(NonVoidEntity.LENGTH[2], false, 0,
                STAND,
                6, PUSH_WIND,
                11, PUSH_WIND.shake(1.5f),
                14, PUSH_HIT,
                22, PUSH_HIT,
                32, STAND.with(NonVoidPose.pose().a("body", 8f)),
                38, STAND);

        // Three punches, right, left and right, each landing 2 or 3 units after a FISTS key
        // (15→18, 30→32, 44→46). Between punches FISTS is keyed twice, 24 and 30, then 38 and 44,
        // so the guard holds still for 6 units.
        CLIPS[3] = NonVoidPose.clip(NonVoidEntity.LENGTH[3], false, 0,
                STAND,
                4, GESTURE,
                12, GESTURE.shake(1.0f),
                15, FISTS,
                18, PUNCH_R,
                24, FISTS,
                30, FISTS,
                32, PUNCH_L,
                38, FISTS,
                44, FISTS,
                46, PUNCH_R,
                54, FISTS,
                62, STAND);

        // The key at 13 combines THRUST with a right_arm value of -60 where THRUST has -96, so the
        // body reaches the thrust one unit before the arm reaches full extension at 15.
        CLIPS[4] = NonVoidPose.clip(NonVoidEntity.LENGTH[4], false, 0,
                STAND,
                6, GLOW_CROUCH,
                12, GLOW_CROUCH.shake(1.5f),
                13, THRUST.with(NonVoidPose.pose().a("right_arm", -60f, 0f, 0f)),
                15, THRUST,
                24, THRUST,
                // ends on the pose the next clip starts from — not a neutral stance
                32, PALM_WIND);

        // Opens on PALM_WIND, the pose CLIPS[4] ends on, so editing PALM_WIND changes both clips.
        // Body yaw is stepped -40, -46, -50, -52 from 0 through 22 to deepen the twist before
        // PALM_HIT swings it to 36 at 24.
        CLIPS[5] = NonVoidPose.clip(NonVoidEntity.LENGTH[5], false, 0,
                PALM_WIND,
                14, PALM_WIND.with(NonVoidPose.pose().a("body", 6f, -46f, 0f)),
                20, PALM_WIND.with(NonVoidPose.pose().a("body", 6f, -50f, 0f)).shake(2.0f),
                22, PALM_WIND.with(NonVoidPose.pose().a("body", 6f, -52f, 0f)),
                24, PALM_HIT,
                32, PALM_HIT,
                40, STAND);

        // Dash strike: LEAN by 2, DART held from 4 to 6, then STRIKE_R at 7, held to 11. The clip
        // ends on STRIKE_R rather than STAND.
        CLIPS[6] = NonVoidPose.clip(NonVoidEntity.LENGTH[6], false, 0,
                STAND,
                2, LEAN,
                4, DART,
                6, DART,
                7, STRIKE_R,
                11, STRIKE_R);

        // Slower counterpart of CLIPS[6] on the other side: LEAN is reached at 6 and shaken to 10
        // before the dart, and the clip ends held on STRIKE_L.
        CLIPS[7] = NonVoidPose.clip(NonVoidEntity.LENGTH[7], false, 0,
                STAND,
                6, LEAN,
                10, LEAN.shake(1.5f),
                11, DART,
                12, DART,
                13, STRIKE_L,
                17, STRIKE_L);

        // PARRY_POSE is held from 3 to 10, DART at 12 bridges into THRUST at 14, and the thrust
        // holds to 22 before returning to STAND at 30.
        CLIPS[8] = NonVoidPose.clip(NonVoidEntity.LENGTH[8], false, 0,
                STAND,
                3, PARRY_POSE,
                10, PARRY_POSE,
                12, DART,
                14, THRUST,
                22, THRUST,
                30, STAND);

        // Rises into VOID by 3 and holds it to 12 without returning to STAND. CLIPS[10] starts and
        // ends on VOID, so it can follow this clip without a jump.
        CLIPS[9] = NonVoidPose.clip(NonVoidEntity.LENGTH[9], false, 0,
                STAND,
                3, VOID,
                12, VOID);

        // Loops around the floating pose to hold it.
        CLIPS[10] = NonVoidPose.clip(40f, true, 0,
                VOID,
                20, VOID.with(NonVoidPose.pose().p("whole", 0f, 4f, 0f).a("head", 6f)),
                40, VOID);

        // Starts on VP_WIND rather than STAND and holds it still for the first 6 units, with the
        // shake at 8 and the hit at 10.
        CLIPS[11] = NonVoidPose.clip(NonVoidEntity.LENGTH[11], false, 0,
                VP_WIND,
                6, VP_WIND,
                8, VP_WIND.shake(2.0f),
                10, VP_HIT,
                18, VP_HIT,
                26, STAND);

        // GATHER_POSE and BURST both build on WIDE, so the wide stance is kept from 10 to 26 while
        // the arms go from drawn in to flung out.
        CLIPS[12] = NonVoidPose.clip(NonVoidEntity.LENGTH[12], false, 0,
                STAND,
                10, GATHER_POSE,
                16, GATHER_POSE.shake(1.5f),
                18, BURST,
                26, BURST,
                34, STAND);

        // Wind by 7, shaken hold to 10, VOLLEY_HIT at 12 held to 18, then a 12-unit recovery to
        // STAND at 30.
        CLIPS[13] = NonVoidPose.clip(NonVoidEntity.LENGTH[13],
                false, 0,
                STAND,
                7, VOLLEY_WIND,
                10, VOLLEY_WIND.shake(1.0f),
                12, VOLLEY_HIT,
                18, VOLLEY_HIT,
                30, STAND);

        // Shakes GATHER_POSE by +1.0 at 18 and by -1.0 at 26, then ends on RAISED, shaken at 40.
        // RAISED is the pose CLIPS[15] opens on.
        CLIPS[14] = NonVoidPose.clip(NonVoidEntity.LENGTH[14], false, 0,
                STAND,
                10, GATHER_POSE,
                18, GATHER_POSE.shake(1.0f),
                26, GATHER_POSE.shake(-1.0f),
                34, RAISED,
                40, RAISED.shake(1.0f));

        // Opens on RAISED, CLIPS[14]'s last pose, and holds DIRECT from 8 to 110. Shaken keys of
        // +1.5 at 30 and -1.5 at 90 alternate with plain DIRECT at 60 and 110, and DIRECT is also
        // the pose CLIPS[16] starts from.
        CLIPS[15] = NonVoidPose.clip(NonVoidEntity.LENGTH[15],
                false, 0,
                RAISED,
                8, DIRECT,
                30, DIRECT.shake(1.5f),
                60, DIRECT,
                90, DIRECT.shake(-1.5f),
                110, DIRECT);

        // Collapses from DIRECT into SPENT by 8, dips at 25 by combining SPENT with a "whole"
        // value of -1.4 (SPENT has -1), and settles on SPENT at 50 without going back to STAND.
        CLIPS[16] = NonVoidPose.clip(NonVoidEntity.LENGTH[16], false, 0,
                DIRECT,
                8, SPENT,
                25, SPENT.with(NonVoidPose.pose().p("whole", 0f, -1.4f, 0f)),
                50, SPENT);

        // Hit reaction: FLINCH at 4, then FLINCH_B (FLINCH combined with smaller body, chest and
        // head values) at 14, then STAND at 30.
        CLIPS[17] = NonVoidPose.clip(NonVoidEntity.LENGTH[17], false, 0,
                STAND,
                4, FLINCH,
                14, FLINCH_B,
                30, STAND);
    }

    /** The clip to play for {@code action}, or {@code null} for a code this table has no clip for. */
    static AnimationDefinition forAction(int action) {
        // Codes below 0 or from 18 up return null instead of throwing. The static block fills
        // every index from 0 to 17, so null only means an out-of-range code.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private NonVoidAnimations() {}
}
