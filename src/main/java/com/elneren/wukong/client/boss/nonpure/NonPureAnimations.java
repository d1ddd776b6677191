/*
 * Builds the boss's keyframed animations as one static table. Named body poses are composed from
 * smaller poses with with, varied with shake and spin, and turned into AnimationDefinition clips
 * by NonPurePose.clip, which takes a length, a flag, then alternating time and pose arguments. The
 * static block fills one clip per action id, mostly with lengths read from NonPureEntity.LENGTH,
 * and forAction is the single lookup that hands a clip out by id. Everything is built once at
 * class initialisation, so a pose must be declared above any field or block that uses it, or the
 * code won't compile.
 */
package com.elneren.wukong.client.boss.nonpure;

import com.elneren.wukong.boss.nonpure.NonPureEntity;

import net.minecraft.client.animation.AnimationDefinition;

final class NonPureAnimations {
    /**
     * Private so the class is never instantiated; every member is reached statically from within
     * this package.
     */
    private NonPureAnimations() {
    }

    /**
     * legs gets the same triple twice, (-40, 60, -20), so both halves match; WHIRL_SET later
     * layers this onto SWEEP_R.
     */
    static final NonPurePose CROUCH = NonPurePose.pose()
            .legs(-40f, 60f, -20f, -40f, 60f, -20f)
            .p("whole", 0f, -3.6f, 0f);
    /**
     * Names the six leg parts one by one. The thighs and feet carry mirrored third values:
     * right_thigh 14 against left_thigh -14, and right_foot -14 against left_foot 14. Most wind-up
     * poses below start from WIDE.
     */
    static final NonPurePose WIDE = NonPurePose.pose()
            .a("right_thigh", -30f, 0f, 14f).a("left_thigh", -30f, 0f, -14f)
            .a("right_shin", 45f).a("left_shin", 45f)
            .a("right_foot", -15f, 0f, -14f).a("left_foot", -15f, 0f, 14f)
            .p("whole", 0f, -2.3f, 0f);
    /**
     * LUNGE_R and LUNGE_L pass the same two triples to legs in swapped order, (-50, 40, 10) and
     * (25, 25, -50), so each is the other with its halves exchanged. RUN_A/RUN_B and the WALK
     * half-steps use the same swap.
     */
    static final NonPurePose LUNGE_R = NonPurePose.pose().legs(-50f, 40f, 10f, 25f, 25f, -50f);
    static final NonPurePose LUNGE_L = NonPurePose.pose().legs(25f, 25f, -50f, -50f, 40f, 10f);
    /**
     * Legs only; it is layered through with onto RAISE (AIR), RAISE_HI (HANG), FALL, SLAM in
     * CLIPS[8], and the inline pose in CLIPS[21].
     */
    static final NonPurePose TUCK = NonPurePose.pose().legs(-75f, 95f, -10f, -55f, 85f, -15f);
    /**
     * An empty pose with nothing set; most clips open and close on it, so they share a common
     * start and end.
     */
    static final NonPurePose STAND = NonPurePose.pose();

    /**
     * Arm and spade values only, with no torso or legs, so it can be combined with other stances:
     * SWEEP_HIT adds it last, WHIRLING starts from it, and CLIPS[21] joins it with CROUCH.
     */
    static final NonPurePose GRIP = NonPurePose.pose()
            .a("right_arm", -78f, -8f, 6f).a("right_forearm", -12f)
            .a("left_arm", -74f, 32f, -6f).a("left_forearm", -22f)
            .a("spade", 80f, 0f, 0f);
    /**
     * SWEEP_R, SWEEP_HIT and SWEEP_L form one swing. Body y goes 55, -15, -55 and head y goes -62,
     * 24, 70, while the stance moves from WIDE to LUNGE_L.
     */
    static final NonPurePose SWEEP_R = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -2.3f, 1.5f)
            .a("body", 5f, 55f, 0f).a("chest", 4f, 25f, 0f).a("head", -8f, -62f, 0f)
            .a("right_arm", -68f, 35f, 18f).a("right_forearm", -22f)
            .a("left_arm", -78f, 12f, -4f).a("left_forearm", -38f)
            .a("spade", 82f, 0f, 0f);
    /**
     * Sets no arm or spade values of its own; those come from GRIP, which is layered after the
     * torso values.
     */
    static final NonPurePose SWEEP_HIT = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -2.8f, -2f)
            .a("body", 9f, -15f, 0f).a("chest", 8f, -10f, 0f).a("head", -16f, 24f, 0f)
            .with(GRIP);
    static final NonPurePose SWEEP_L = NonPurePose.pose()
            .with(LUNGE_L).p("whole", 0f, -3.5f, -2.5f)
            .a("body", 9f, -55f, 0f).a("chest", 8f, -25f, 0f).a("head", -16f, 70f, 0f)
            .a("right_arm", -72f, -45f, 2f).a("right_forearm", -10f)
            .a("left_arm", -50f, -60f, -16f).a("left_forearm", -30f)
            .a("spade", 86f, 0f, 0f);

    /**
     * Overhead wind-up, with arm x values of -165 and -160 and spade 25. RAISE_HI and AIR are
     * built on it, and HANG is built on it through RAISE_HI.
     */
    static final NonPurePose RAISE = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -1.3f, 1.5f)
            .a("body", -6f).a("chest", -10f).a("head", 2f)
            .a("right_arm", -165f, 0f, 12f).a("right_forearm", -15f)
            .a("left_arm", -160f, 0f, -12f).a("left_forearm", -15f)
            .a("spade", 25f, 0f, 0f);
    /**
     * Derived from RAISE rather than from pose(), so any edit to RAISE's declaration carries into
     * it. The layer pushes the arms further, to -172 and -168 against RAISE's -165 and -160.
     */
    static final NonPurePose RAISE_HI = RAISE.with(NonPurePose.pose().p("whole", 0f, -0.6f, 2.2f)
            .a("chest", -17f).a("right_arm", -172f, 0f, 10f).a("left_arm", -168f, 0f, -10f));
    static final NonPurePose SLAM = NonPurePose.pose()
            .with(LUNGE_R).p("whole", 0f, -4.5f, -3f)
            .a("body", 24f).a("chest", 18f).a("head", -36f)
            .a("right_arm", -56f, 0f, 6f).a("right_forearm", -10f)
            .a("left_arm", -50f, 0f, -6f).a("left_forearm", -12f)
            .a("spade", 96f, 0f, 0f);
    /**
     * Deepens SLAM: the whole p values go from -4.5 to -6, body from 24 to 30, chest from 18 to
     * 21, and spade from 96 to 100. LANDED is built on it in turn.
     */
    static final NonPurePose SLAM_LOW = SLAM.with(NonPurePose.pose().p("whole", 0f, -6f, -3.5f)
            .a("body", 30f).a("chest", 21f).a("spade", 100f, 0f, 0f));
    /**
     * The step before STAND at the end of clips 1, 2, 3, 4, 9, 17, 19, 20 and 22.
     */
    static final NonPurePose RECOVER = NonPurePose.pose()
            .p("whole", 0f, -1f, 0f).a("body", 12f).a("chest", 10f)
            .a("right_arm", -32f, 0f, 12f).a("right_forearm", -30f).a("spade", 100f, 0f, -10f)
            .a("left_arm", -15f, 0f, -16f);

    /**
     * A left-arm strike pair with PUNCH_HIT. left_forearm goes from -105 to -4 and left_arm x from
     * 18 to -88, while the stance changes from WIDE to LUNGE_L.
     */
    static final NonPurePose PUNCH_COCK = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -1.8f, 1f)
            .a("body", 5f, -25f, 0f).a("chest", 5f, -12f, 0f).a("head", -10f, 32f, 0f)
            .a("left_arm", 18f, 0f, -25f).a("left_forearm", -105f);
    static final NonPurePose PUNCH_HIT = NonPurePose.pose()
            .with(LUNGE_L).p("whole", 0f, -3.5f, -3.5f)
            .a("body", 10f, 28f, 0f).a("chest", 10f, 12f, 0f).a("head", -18f, -34f, 0f)
            .a("left_arm", -88f, 4f, -4f).a("left_forearm", -4f)
            .a("right_arm", 5f, 0f, 16f);
    /**
     * Paired with THRUST_HIT, which brings both arm x values to about -85 (right -25 to -88, left
     * -58 to -84) and swaps WIDE for LUNGE_R.
     */
    static final NonPurePose THRUST_WIND = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -2.3f, 2f)
            .a("body", 5f, 35f, 0f).a("chest", 0f, 15f, 0f).a("head", -8f, -46f, 0f)
            .a("right_arm", -25f, 22f, 22f).a("right_forearm", -70f)
            .a("left_arm", -58f, 25f, -8f).a("left_forearm", -45f)
            .a("spade", 88f, 0f, 0f);
    static final NonPurePose THRUST_HIT = NonPurePose.pose()
            .with(LUNGE_R).p("whole", 0f, -4f, -5f)
            .a("body", 15f, -5f, 0f).a("chest", 10f, -5f, 0f).a("head", -22f, 5f, 0f)
            .a("right_arm", -88f, -4f, 5f).a("right_forearm", -3f)
            .a("left_arm", -84f, 24f, -5f).a("left_forearm", -10f)
            .a("spade", 82f, 0f, 0f);

    /**
     * The four chop poses mirror in pairs. The L versions negate the body, chest and head y values
     * and the spade z of the R versions (30 against -30), and each down pose uses the lunge of its
     * own side.
     */
    static final NonPurePose CHOP_R_UP = NonPurePose.pose()
            .with(WIDE).a("body", 0f, 30f, 0f).a("chest", -5f, 15f, 0f).a("head", -10f, -40f, 0f)
            .a("right_arm", -150f, 20f, 35f).a("right_forearm", -20f)
            .a("left_arm", -132f, 32f, 0f).a("left_forearm", -30f)
            .a("spade", 30f, 0f, 30f);
    static final NonPurePose CHOP_R_DOWN = NonPurePose.pose()
            .with(LUNGE_R).p("whole", 0f, -4f, -1.5f)
            .a("body", 16f, -25f, 0f).a("chest", 12f, -10f, 0f).a("head", -22f, 30f, 0f)
            .a("right_arm", -60f, -30f, 0f).a("right_forearm", -10f)
            .a("left_arm", -45f, -38f, -10f).a("left_forearm", -20f)
            .a("spade", 96f, 0f, 30f);
    static final NonPurePose CHOP_L_UP = NonPurePose.pose()
            .with(WIDE).a("body", 0f, -30f, 0f).a("chest", -5f, -15f, 0f).a("head", -10f, 40f, 0f)
            .a("right_arm", -140f, -40f, -10f).a("right_forearm", -25f)
            .a("left_arm", -150f, -25f, -30f).a("left_forearm", -20f)
            .a("spade", 30f, 0f, -30f);
    static final NonPurePose CHOP_L_DOWN = NonPurePose.pose()
            .with(LUNGE_L).p("whole", 0f, -4f, -1.5f)
            .a("body", 16f, 25f, 0f).a("chest", 12f, 10f, 0f).a("head", -22f, -30f, 0f)
            .a("right_arm", -55f, 25f, 16f).a("right_forearm", -10f)
            .a("left_arm", -60f, 22f, 0f).a("left_forearm", -20f)
            .a("spade", 96f, 0f, -30f);

    /**
     * Torso, right arm and spade only. RUN_A and RUN_B add swapped leg triples, opposite left_arm
     * x values (-45 and 25) and different whole values, and the run clip alternates between them.
     */
    static final NonPurePose RUN = NonPurePose.pose()
            .a("body", 30f).a("chest", 10f).a("head", -32f)
            .a("right_arm", 28f, 0f, 20f).a("right_forearm", -20f)
            .a("spade", 118f, 0f, -10f);
    static final NonPurePose RUN_A = RUN.with(NonPurePose.pose()
            .legs(-60f, 40f, 10f, 30f, 50f, -20f)
            .p("whole", 0f, -2f, 0f).a("left_arm", -45f, 0f, -16f).a("left_forearm", -50f));
    static final NonPurePose RUN_B = RUN.with(NonPurePose.pose()
            .legs(30f, 50f, -20f, -60f, 40f, 10f)
            .p("whole", 0f, 0.5f, 0f).a("left_arm", 25f, 0f, -16f).a("left_forearm", -30f));

    /**
     * Shared by two clips: CLIPS[6] opens on it and CLIPS[13] closes on it.
     */
    static final NonPurePose GATHER = NonPurePose.pose()
            .legs(-55f, 80f, -25f, -55f, 80f, -25f)
            .p("whole", 0f, -6.2f, 0f)
            .a("body", 30f).a("chest", 12f).a("head", -35f)
            .a("right_arm", -60f, 0f, 12f).a("right_forearm", -40f)
            .a("left_arm", -50f, 0f, -14f).a("left_forearm", -40f)
            .a("spade", 120f, 0f, 0f);
    /**
     * Layers three poses in order: RAISE, then TUCK, then a whole value of 2. HANG repeats the
     * recipe on RAISE_HI with 2.5 and an extra head value.
     */
    static final NonPurePose AIR = RAISE.with(TUCK).with(NonPurePose.pose().p("whole", 0f, 2f, 0f));
    static final NonPurePose HANG = RAISE_HI.with(TUCK)
            .with(NonPurePose.pose().p("whole", 0f, 2.5f, 0f).a("head", 8f));
    static final NonPurePose FALL = NonPurePose.pose()
            .with(TUCK).a("body", 12f).a("chest", 6f).a("head", -15f)
            .a("right_arm", -120f, 0f, 8f).a("right_forearm", -12f)
            .a("left_arm", -115f, 0f, -8f).a("left_forearm", -12f)
            .a("spade", 60f, 0f, 0f);
    /**
     * SLAM_LOW with its own leg triples and whole values of -7 and -2; CLIPS[9] and CLIPS[11] both
     * open on it.
     */
    static final NonPurePose LANDED = SLAM_LOW.with(NonPurePose.pose()
            .legs(-60f, 85f, -25f, -40f, 75f, -35f)
            .p("whole", 0f, -7f, -2f));

    /**
     * Chains two with calls onto SWEEP_R: first CROUCH, then a layer that moves body y from
     * SWEEP_R's 55 to 62 and head y from -62 to -70.
     */
    static final NonPurePose WHIRL_SET = SWEEP_R.with(CROUCH).with(NonPurePose.pose()
            .p("whole", 0f, -3.8f, 1f).a("body", 12f, 62f, 0f).a("head", -14f, -70f, 0f));
    /**
     * Starts from GRIP instead of pose(), then layers WIDE and a pose that names right_arm and
     * left_arm again, parts GRIP already sets.
     */
    static final NonPurePose WHIRLING = GRIP.with(WIDE).with(NonPurePose.pose()
            .p("whole", 0f, -2.8f, 0f).a("body", 10f, -20f, 0f)
            .a("chest", 6f, -10f, 0f).a("head", -14f, 25f, 0f)
            .a("right_arm", -82f, -14f, 8f).a("left_arm", -76f, 26f, -8f)
            .a("spade", 84f, 0f, 0f));
    /**
     * Used only by CLIPS[16], which shakes it with 3 and then -2 before returning to STAND.
     */
    static final NonPurePose DIZZY = NonPurePose.pose()
            .p("whole", 0f, -1f, 0f)
            .a("body", 22f, -8f, 6f).a("chest", 12f, -6f, 0f).a("head", -2f, 10f, 12f)
            .a("right_arm", -10f, 0f, 16f).a("right_forearm", -20f)
            .a("spade", 125f, 0f, -10f)
            .a("left_arm", 5f, 0f, -30f).a("left_forearm", -40f)
            .legs(-30f, 40f, -10f, -10f, 25f, -15f);
    /**
     * HOLD_SIDE and TOSSED are used only in CLIPS[17]. TOSSED sets no spade values; each of its
     * uses there layers its own spade values on top.
     */
    static final NonPurePose HOLD_SIDE = NonPurePose.pose()
            .with(WIDE).a("body", 5f, 70f, 0f).a("chest", 0f, 20f, 0f).a("head", -8f, -80f, 0f)
            .a("right_arm", -140f, 20f, 30f).a("right_forearm", -30f)
            .a("left_arm", -120f, 30f, 10f).a("left_forearm", -40f)
            .a("spade", 30f, 0f, 0f);
    static final NonPurePose TOSSED = NonPurePose.pose()
            .with(WIDE).a("right_arm", -175f, 0f, 10f).a("right_forearm", -2f)
            .a("left_arm", -30f, 0f, -45f).a("left_forearm", -20f);

    /**
     * Ends CLIPS[18] and opens CLIPS[19] and CLIPS[20], so all three clips meet on the same pose.
     */
    static final NonPurePose GUARD_POSE = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -2.8f, 0.5f)
            .a("body", 8f, 18f, 0f).a("chest", 5f, 6f, 0f).a("head", -14f, -20f, 0f)
            .a("left_arm", -76f, 32f, -10f).a("left_forearm", -100f)
            .a("right_arm", 12f, 0f, 22f).a("right_forearm", -30f)
            .a("spade", 104f, 0f, -14f);
    /**
     * Arms spread to opposite sides, with left_arm z at -78 and right_arm z at 72. CLIPS[19] holds
     * it from 4 to 12.
     */
    static final NonPurePose BURST = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -1f, 0.5f)
            .a("body", -10f).a("chest", -12f).a("head", 6f)
            .a("left_arm", -40f, 0f, -78f).a("left_forearm", -8f)
            .a("right_arm", -30f, 0f, 72f).a("right_forearm", -8f)
            .a("spade", 60f, 0f, 0f);
    static final NonPurePose PUSH_WIND = NonPurePose.pose()
            .with(WIDE).p("whole", 0f, -2.3f, 1f)
            .a("body", 5f, -22f, 0f).a("chest", 4f, -8f, 0f).a("head", -10f, 26f, 0f)
            .a("left_arm", 22f, 0f, -20f).a("left_forearm", -92f);
    static final NonPurePose PUSH_HIT = NonPurePose.pose()
            .with(LUNGE_L).p("whole", 0f, -3.8f, -4f)
            .a("body", 12f, 30f, 0f).a("chest", 8f, 10f, 0f).a("head", -20f, -30f, 0f)
            .a("left_arm", -90f, 8f, 0f).a("left_forearm", -3f)
            .a("right_arm", 15f, 0f, 20f);
    /**
     * FLINCH_B is layered on FLINCH, reducing body x from -18 to -8 and head x from -25 to -8.
     * CLIPS[22] plays them at 4 and 14.
     */
    static final NonPurePose FLINCH = NonPurePose.pose()
            .p("whole", 0f, 0.5f, 3f)
            .a("body", -18f, 10f, 0f).a("chest", -12f).a("head", -25f, -8f, 0f)
            .a("left_arm", -40f, 0f, -45f).a("right_arm", -20f, 0f, 40f)
            .a("spade", 62f, 0f, 0f)
            .legs(5f, 15f, -10f, -30f, 35f, -5f);
    static final NonPurePose FLINCH_B = FLINCH.with(NonPurePose.pose().p("whole", 0f, 0f, 2f)
            .a("body", -8f, 4f, 0f).a("chest", -4f).a("head", -8f, -4f, 0f));

    /**
     * The boolean passed to clip is true only here and in WALK. The clip is 64 long, with STAND at
     * 0 and 64 and a single offset pose at 32, so its two ends match.
     */
    static final AnimationDefinition IDLE_CLIP = NonPurePose.clip(64f, true, 0,
            STAND,
            32, NonPurePose.pose().p("whole", 0f, 0.6f, 0f)
                    .r("chest", -2.5f, 0f, 0f).r("head", 2.5f, 0f, 0f)
                    .r("right_arm", -2f, 0f, 1f).r("left_arm", -2f, 0f, -2f)
                    .r("left_forearm", -4f, 0f, 0f),
            64, STAND);
    /**
     * Four steps of 7 over 28, and the keyframes at 0 and 28 repeat the same pose. The keyframes
     * at 14 and 21 swap the leg triples of 0 and 7 and negate the body and head values, for
     * example body (0, 7, 3) becomes (0, -7, -3).
     */
    static final AnimationDefinition WALK = NonPurePose.clip(28f, true, 0,
            NonPurePose.pose().legs(-40f, 30f, 6f, 6f, 40f, -14f)
                    .r("body", 0f, 7f, 3f).r("head", 0f, -6f, -2f)
                    .r("left_arm", 14f, 0f, 0f).r("right_arm", -6f, 0f, 0f), 7,
            NonPurePose.pose().p("whole", 0f, 1f, 0f).legs(-18f, 26f, -6f, -14f, 60f, -20f), 14,
            NonPurePose.pose().legs(6f, 40f, -14f, -40f, 30f, 6f)
                    .r("body", 0f, -7f, -3f).r("head", 0f, 6f, 2f)
                    .r("left_arm", -14f, 0f, 0f).r("right_arm", 4f, 0f, 0f), 21,
            NonPurePose.pose().p("whole", 0f, 1f, 0f).legs(-14f, 60f, -20f, -18f, 26f, -6f), 28,
            NonPurePose.pose().legs(-40f, 30f, 6f, 6f, 40f, -14f)
                    .r("body", 0f, 7f, 3f).r("head", 0f, -6f, -2f)
                    .r("left_arm", 14f, 0f, 0f).r("right_arm", -6f, 0f, 0f));

    // Indexed by the entity's action id; clip lengths come from NonPureEntity.LENGTH
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[23];
    static {
        // Every index from 0 to 22 is filled below. Ids 0, 5 and 10 use fixed lengths, while all
        // the others read NonPureEntity.LENGTH at the same index.
        CLIPS[0] = IDLE_CLIP;
        // PUNCH_COCK runs from 6 to 10, then PUNCH_HIT from 12 to 16, then the sweep. SWEEP_R
        // comes at 22 and 28, SWEEP_HIT at 31, and SWEEP_L at 34 and 42, with layered body y
        // values of 45 and -45 on the outer keyframes.
        CLIPS[1] = NonPurePose.clip(
                NonPureEntity.LENGTH[1], false,
                0, STAND,
                6, PUNCH_COCK, 10, PUNCH_COCK.shake(2f),
                12, PUNCH_HIT, 16, PUNCH_HIT,
                22, SWEEP_R.with(NonPurePose.pose().a("body", 5f, 45f, 0f)),
                28, SWEEP_R,
                31, SWEEP_HIT,
                34, SWEEP_L,
                42, SWEEP_L.with(NonPurePose.pose().a("body", 9f, -45f, 0f)),
                48, RECOVER, 54, STAND);
        // Spin values appear only from 21 on. They climb 0, 240, 360 by 29 and drop back to 0 at
        // 29.05, so the jump happens within 0.05 of time and every later keyframe stays at 0.
        CLIPS[2] = NonPurePose.clip(
                NonPureEntity.LENGTH[2], false,
                0, STAND,
                7, THRUST_WIND, 11, THRUST_WIND.shake(2f),
                13, THRUST_HIT, 18, THRUST_HIT,
                21, SWEEP_HIT.spin(0f),
                26, SWEEP_HIT.with(NonPurePose.pose().a("body", 12f, -25f, 0f)).spin(240f),
                29, SWEEP_L.spin(360f),
                29.05f, SWEEP_L.spin(0f),
                38, SWEEP_L.with(NonPurePose.pose().a("body", 9f, -45f, 0f)).spin(0f),
                48, RECOVER.spin(0f), 58, STAND.spin(0f));
        // The keyframe at 8 is RAISE with arm x values of -110 and -100 and spade 60, which lie
        // between STAND and RAISE's -165, -160 and 25. RAISE_HI at 17 then gives way to SLAM at
        // 19.
        CLIPS[3] = NonPurePose.clip(
                NonPureEntity.LENGTH[3], false,
                0, STAND,
                8, RAISE.with(NonPurePose.pose().a("right_arm", -110f, 0f, 12f)
                        .a("left_arm", -100f, 0f, -12f).a("spade", 60f, 0f, 0f)),
                15, RAISE, 17, RAISE_HI, 19, SLAM, 27, SLAM_LOW,
                38, RECOVER, 46, STAND);
        // Two right-left chop cycles between 5 and 32, with one pose about every 4 units. A deeper
        // CHOP_L_DOWN variant at 40 comes before RECOVER.
        CLIPS[4] = NonPurePose.clip(
                NonPureEntity.LENGTH[4], false,
                0, STAND,
                5, CHOP_R_UP, 8, CHOP_R_DOWN, 12, CHOP_L_UP, 16, CHOP_L_DOWN,
                20, CHOP_R_UP, 24, CHOP_R_DOWN, 28, CHOP_L_UP, 32, CHOP_L_DOWN,
                40, CHOP_L_DOWN.with(NonPurePose.pose().p("whole", 0f, -4.5f, -1.5f)
                        .a("body", 20f, 20f, 0f)),
                50, RECOVER, 58, STAND);
        // A fixed length of 10 rather than one from LENGTH. After STAND.with(RUN) at 0 it
        // alternates RUN_A and RUN_B at 2, 5, 8 and 10.
        AnimationDefinition run = NonPurePose.clip(10f, false, 0,
                STAND.with(RUN), 2, RUN_A, 5, RUN_B, 8, RUN_A, 10, RUN_B);
        // Ids 5 and 10 share this one clip object.
        CLIPS[5] = run;
        CLIPS[10] = run;
        // Opens on GATHER and never returns to STAND. Its last pose is built from the same
        // expression that CLIPS[7] opens with.
        CLIPS[6] = NonPurePose.clip(
                NonPureEntity.LENGTH[6], false,
                0, GATHER,
                3, RAISE.with(NonPurePose.pose().legs(10f, 5f, 10f, 15f, 5f, 10f).p("whole", 0f, 1f, 0f)),
                7, AIR, 10, AIR.with(NonPurePose.pose().a("chest", -14f)));
        CLIPS[7] = NonPurePose.clip(
                NonPureEntity.LENGTH[7], false,
                0, AIR.with(NonPurePose.pose().a("chest", -14f)),
                4, HANG, 8, HANG.shake(1.5f));
        // Opens on HANG, the pose CLIPS[7] shakes at its end, and closes on SLAM with TUCK.
        CLIPS[8] = NonPurePose.clip(
                NonPureEntity.LENGTH[8], false,
                0, HANG,
                2, FALL, 4, SLAM.with(TUCK));
        // LANDED at 0 and 14 surrounds a deeper variant at 3, with a whole value of -8 against
        // LANDED's -7.
        CLIPS[9] = NonPurePose.clip(
                NonPureEntity.LENGTH[9], false,
                0, LANDED,
                3, LANDED.with(NonPurePose.pose().p("whole", 0f, -8f, -2f)),
                14, LANDED,
                22, SLAM.with(NonPurePose.pose().p("whole", 0f, -4f, -1f)),
                28, RECOVER, 32, STAND);
        // Shares the first two keyframes of CLIPS[9] but ends at 12 on SWEEP_R with body y 40.
        // That is the same expression CLIPS[12] opens with, before its spin(0f).
        CLIPS[11] = NonPurePose.clip(
                NonPureEntity.LENGTH[11], false,
                0, LANDED,
                3, LANDED.with(NonPurePose.pose().p("whole", 0f, -8f, -2f)),
                12, SWEEP_R.with(NonPurePose.pose().a("body", 5f, 40f, 0f)));
        // Three sweep cycles 10 apart (3 to 9, 13 to 19, 23 to 29). In each cycle the spin value
        // goes 0, 200, 360 and is reset to 0 at .05 past, so the next cycle starts again from 0.
        // It ends on RAISE, which opens CLIPS[13].
        CLIPS[12] = NonPurePose.clip(
                NonPureEntity.LENGTH[12], false,
                0, SWEEP_R.with(NonPurePose.pose().a("body", 5f, 40f, 0f)).spin(0f),
                3, SWEEP_HIT.spin(0f), 6, SWEEP_HIT.spin(200f),
                9, SWEEP_L.spin(360f), 9.05f, SWEEP_L.spin(0f),
                13, SWEEP_R.spin(0f), 16, SWEEP_HIT.spin(200f),
                19, SWEEP_L.spin(360f), 19.05f, SWEEP_L.spin(0f),
                23, SWEEP_R.spin(0f), 26, SWEEP_HIT.spin(200f),
                29, SWEEP_L.spin(360f), 29.05f, SWEEP_L.spin(0f),
                34, RAISE.spin(0f));
        CLIPS[13] = NonPurePose.clip(
                NonPureEntity.LENGTH[13], false,
                0, RAISE,
                10, RAISE_HI, 14, RAISE_HI.shake(2f),
                16, SLAM, 22, SLAM_LOW, 30, GATHER);
        // WHIRL_SET is shaken first with 2 and then with -2; CLIPS[15] opens on WHIRL_SET.
        CLIPS[14] = NonPurePose.clip(
                NonPureEntity.LENGTH[14], false,
                0, STAND,
                8, WHIRL_SET, 12, WHIRL_SET.shake(2f), 16, WHIRL_SET.shake(-2f));
        // Spin goes from 0 at 2 to 1800 at 42, which is five times 360 over 40 units, or 45 per
        // unit. It is set back to 0 at 42.05, and the final keyframe is the pose CLIPS[16] opens
        // with.
        CLIPS[15] = NonPurePose.clip(
                NonPureEntity.LENGTH[15], false,
                0, WHIRL_SET.spin(0f),
                2, WHIRLING.spin(0f),
                42, WHIRLING.spin(1800f),
                42.05f, WHIRLING.spin(0f),
                48, WHIRLING.with(NonPurePose.pose().a("body", 14f, -30f, 0f)).spin(0f));
        CLIPS[16] = NonPurePose.clip(
                NonPureEntity.LENGTH[16], false,
                0, WHIRLING.with(NonPurePose.pose().a("body", 14f, -30f, 0f)),
                6, DIZZY, 12, DIZZY.shake(3f), 18, DIZZY.shake(-2f), 24, STAND);
        // Layered onto every keyframe of CLIPS[17] and used nowhere else.
        NonPurePose spinning = NonPurePose.pose().lin("spade");
        // From 16 to 28 the layered spade value climbs by 180 per keyframe (115, 295, 475, 655),
        // reaches 745 at 30 and drops to 25 at 30.05. Since 745 is 720 + 25, and 25 is the spade
        // value RAISE itself sets, the keyframes after 30.05 continue from RAISE's own value.
        CLIPS[17] = NonPurePose.clip(
                NonPureEntity.LENGTH[17], false,
                0, STAND.with(spinning),
                8, HOLD_SIDE.with(spinning), 13, HOLD_SIDE.shake(2f).with(spinning),
                16, TOSSED.with(NonPurePose.pose().a("body", 5f, 40f, 0f).a("head", -8f, -40f, 0f)
                        .a("spade", 115f).p("spade", 0f, -24f, 0f)).with(spinning),
                20, TOSSED.with(NonPurePose.pose().a("body", 5f, -20f, 0f).a("head", -10f, 10f, 0f)
                        .a("spade", 295f).p("spade", 0f, -38f, 0f)).with(spinning),
                24, TOSSED.with(NonPurePose.pose().a("body", 5f, -80f, 0f).a("head", -10f, 50f, 0f)
                        .a("spade", 475f).p("spade", 0f, -38f, 0f)).with(spinning),
                28, TOSSED.with(NonPurePose.pose().a("body", 5f, -110f, 0f).a("head", -10f, 70f, 0f)
                        .a("spade", 655f).p("spade", 0f, -20f, 0f)).with(spinning),
                30, RAISE.with(NonPurePose.pose().a("body", -6f, -70f, 0f).a("head", 0f, 50f, 0f)
                        .a("spade", 745f)).with(spinning),
                30.05f, RAISE.with(NonPurePose.pose().a("body", -6f, -70f, 0f).a("head", 0f, 50f, 0f)
                        .a("spade", 25f)).with(spinning),
                34, RAISE_HI.with(spinning), 37, SLAM.with(spinning),
                41, SWEEP_R.with(spinning), 46, SWEEP_HIT.with(spinning),
                49, SWEEP_L.with(spinning), 58, RECOVER.with(spinning), 66, STAND.with(spinning));
        // Holds GUARD_POSE from 6 to 44, with shakes of 1 at 20 and -1 at 32 between the plain
        // keyframes.
        CLIPS[18] = NonPurePose.clip(
                NonPureEntity.LENGTH[18], false,
                0, STAND,
                6, GUARD_POSE,
                20, GUARD_POSE.shake(1f),
                32, GUARD_POSE.shake(-1f),
                44, GUARD_POSE);
        CLIPS[19] = NonPurePose.clip(
                NonPureEntity.LENGTH[19], false,
                0, GUARD_POSE,
                2, GUARD_POSE.with(NonPurePose.pose().p("whole", 0f, -3.5f, 0.5f)),
                4, BURST, 12, BURST, 20, RECOVER, 26, STAND);
        // PUSH_WIND runs from 6 to 10 and PUSH_HIT from 12 to 20, the same timing pattern as the
        // punch in CLIPS[1] but starting from GUARD_POSE.
        CLIPS[20] = NonPurePose.clip(
                NonPureEntity.LENGTH[20], false,
                0, GUARD_POSE,
                6, PUSH_WIND, 10, PUSH_WIND.shake(2f), 12, PUSH_HIT, 20, PUSH_HIT,
                28, RECOVER, 34, STAND);
        // Spin climbs from 0 at 1 to 360 at 7 and resets to 0 at 7.05. The pose at 9 is built
        // inline from TUCK with spread arms.
        CLIPS[21] = NonPurePose.clip(
                NonPureEntity.LENGTH[21], false,
                0, STAND.spin(0f),
                1, CROUCH.spin(0f),
                7, GRIP.with(CROUCH).spin(360f),
                7.05f, GRIP.with(CROUCH).spin(0f),
                9, NonPurePose.pose().with(TUCK).p("whole", 0f, 2f, 0f).a("body", -10f)
                        .a("left_arm", -40f, 0f, -50f).a("right_arm", -40f, 0f, 40f).spin(0f),
                12, CROUCH.with(NonPurePose.pose().a("body", 18f)).spin(0f),
                16, STAND.spin(0f));
        CLIPS[22] = NonPurePose.clip(
                NonPureEntity.LENGTH[22], false,
                0, STAND,
                4, FLINCH,
                14, FLINCH_B,
                22, RECOVER, 28, STAND);
    }

    /**
     * Checks the bounds before indexing, so an id below 0, or 23 and above, gives null instead of
     * an ArrayIndexOutOfBoundsException; callers must handle null. forAction(10) returns the same
     * object as forAction(5).
     */
    static AnimationDefinition forAction(int id) {
        return id >= 0 && id < CLIPS.length ? CLIPS[id] : null;
    }
}
