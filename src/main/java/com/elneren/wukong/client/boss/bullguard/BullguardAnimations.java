/*
 * Builds a fixed table of keyframed clips for the bull guard from named whole-body poses, where
 * each pose is a chain of per-part rotations (r), offsets (p) and leg settings, and later poses
 * extend earlier ones through with. The pose constants are plain static fields placed above the
 * static block, so Java's textual initialization order makes them exist before that block fills
 * the sixteen-slot clip array. Each clip call passes a length, a loop flag, then alternating
 * key-time and pose arguments. Clips for actions 1 to 15 take their length from the entity's
 * LENGTH table, while idle and walk carry literal lengths of 60 and 28. Callers reach action clips
 * only through forAction, which returns null for any id outside the table; the walk clip is read
 * directly as a field.
 */
package com.elneren.wukong.client.boss.bullguard;

import com.elneren.wukong.boss.bullguard.BullguardEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Whole-body keyframe library for the bull guard, indexed by action id (0 is the idle clip,
 * 15 the hurt flinch). Built once from composable pose fragments so each clip is a short
 * readable list of phase keys. Each action clip runs on the action length from
 * {@code BullguardEntity.LENGTH}.
 */
final class BullguardAnimations {

    /**
     * The private constructor keeps the class a static-only holder of constants.
     */
    private BullguardAnimations() {}

    // --- pose fragments ---

    /** Relaxed stance. */
    static final BullPose STAND = BullPose.pose();

    /** Feet set wide and planted — the weight-bearing base for every big action. */
    static final BullPose WIDE = BullPose.pose()
            .legs(-8f, 6f, 2f, -8f, 6f, 2f)
            .both("thigh", -8f, 0f, -6f);

    /** Halberd raised over the head, body coiled back — the gather/hold pose. */
    static final BullPose RAISE = BullPose.pose()
            .p("whole", 0f, 1f, 1f)
            .r("body", -12f, 0f, 0f)
            .r("chest", -18f, 0f, 0f)
            .r("head", 18f, 0f, 0f)
            .r("right_arm", -150f, 0f, -10f)
            .r("right_forearm", 15f, 0f, 0f)
            .r("halberd", 0f, 90f, 0f)
            .r("left_arm", -140f, 0f, 15f)
            .r("left_forearm", 15f, 0f, 0f)
            .with(WIDE);

    /** Halberd driving down, body lurched forward — the smash impact pose. */
    static final BullPose SLAM = BullPose.pose()
            .p("whole", 0f, -2f, -1.5f)
            .r("body", 20f, 0f, 0f)
            .r("chest", 15f, 0f, 0f)
            .r("head", -28f, 0f, 0f)
            .r("right_arm", -75f, 0f, -5f)
            .r("right_forearm", 20f, 0f, 0f)
            .r("halberd", 50f, 90f, 0f)
            .r("left_arm", -70f, 0f, 15f)
            .r("left_forearm", 15f, 0f, 0f)
            .legs(-25f, 20f, 5f, -10f, 10f, 0f);

    /** Deeper-impact slam variant, sunk lower with the blade driven further down. */
    static final BullPose SLAM_LOW = SLAM.with(BullPose.pose()
            .p("whole", 0f, -4f, -2f).r("body", 26f, 0f, 0f).r("halberd", 60f, 90f, 0f));

    /** Twist wind-up for the right swing — torso, head and arms coiled away from the target. */
    static final BullPose R_WIND = BullPose.pose()
            .p("whole", 0f, 0f, 1f)
            .r("body", 0f, 35f, 0f)
            .r("chest", -5f, 30f, 0f)
            .r("head", 0f, -40f, 0f)
            .r("right_arm", -60f, 70f, 0f)
            .r("halberd", 0f, 90f, -90f)
            .r("left_arm", -50f, 40f, 20f)
            .with(WIDE);

    /** Right swing contact: torso whipped toward the target. */
    static final BullPose R_HIT = BullPose.pose()
            .p("whole", 0f, -1f, -1.5f)
            .r("body", 5f, -25f, 0f)
            .r("chest", 5f, -35f, 0f)
            .r("head", 0f, 30f, 0f)
            .r("right_arm", -80f, -60f, 0f)
            .r("halberd", 0f, 90f, -90f)
            .r("left_arm", -20f, 0f, -20f)
            .legs(-20f, 15f, 2f, 5f, 5f, 0f);

    /** Right swing follow-through: body continues rotating, blade trails low. */
    static final BullPose R_FOLLOW = R_HIT.with(BullPose.pose()
            .r("body", 5f, -32f, 0f).r("chest", 5f, -45f, 0f).r("right_arm", -70f, -85f, 0f));

    /** Mirror of the right-swing poses for the back swing. */
    static final BullPose B_HIT = BullPose.pose()
            .p("whole", 0f, -1f, -1.5f)
            .r("body", 5f, 30f, 0f)
            .r("chest", 5f, 35f, 0f)
            .r("head", 0f, -35f, 0f)
            .r("right_arm", -80f, 75f, 0f)
            .r("halberd", 0f, 90f, 90f)
            .r("left_arm", -50f, 0f, 30f)
            .legs(5f, 5f, 0f, -20f, 15f, 2f);
    /**
     * Follow-through for the back swing, built on B_HIT the way R_FOLLOW is built on R_HIT. It
     * passes larger body and chest yaw, 38 and 45 against B_HIT's 30 and 35, so the rotation keeps
     * going past contact.
     */
    static final BullPose B_FOLLOW = B_HIT.with(BullPose.pose()
            .r("body", 5f, 38f, 0f).r("chest", 5f, 45f, 0f).r("right_arm", -70f, 95f, 0f));

    /** Launch poses — low scoop with the halberd, then the high up-strike. */
    static final BullPose LAUNCH_LOW = BullPose.pose()
            .p("whole", 0f, -3f, 0f)
            .r("body", 25f, 25f, 0f)
            .r("chest", 15f, 20f, 0f)
            .r("head", -25f, -30f, 0f)
            .r("right_arm", -30f, 30f, 0f)
            .r("halberd", 60f, 90f, 180f)
            .r("left_arm", -40f, 0f, 30f)
            .legs(-30f, 30f, 0f, -10f, 15f, 0f);
    /**
     * Top of the up-strike, with the whole body offset up by 2 against LAUNCH_LOW's -3. CLIPS[10]
     * places it at both key 5 and key 12, so the clip holds this pose across those keys.
     */
    static final BullPose LAUNCH_HIGH = BullPose.pose()
            .p("whole", 0f, 2f, -1f)
            .r("body", -15f, -10f, 0f)
            .r("chest", -20f, -10f, 0f)
            .r("head", 15f, 10f, 0f)
            .r("right_arm", -170f, -10f, 0f)
            .r("halberd", 0f, 90f, 180f)
            .r("left_arm", -120f, 0f, 20f)
            .legs(-5f, 5f, 0f, -15f, 10f, 0f);

    /** Braced stance planting the halberd for the drag. */
    static final BullPose PLANT = BullPose.pose()
            .p("whole", 0f, -2f, 0f)
            .r("body", 20f, 5f, 0f)
            .r("chest", 10f, 0f, 0f)
            .r("head", -20f, 0f, 0f)
            .r("right_arm", -50f, 10f, 0f)
            .r("right_forearm", 10f, 0f, 0f)
            .r("halberd", 70f, 90f, 0f)
            .r("left_arm", -60f, 0f, 20f)
            .with(WIDE);

    /** Drag stride poses, alternated on the plant beats. */
    static final BullPose DRAG_A = PLANT.with(BullPose.pose().p("whole", 0f, -2f, -1f)
            .r("body", 30f, 5f, 0f).legs(-45f, 20f, 10f, 25f, 30f, -10f));
    /**
     * Same as DRAG_A except that the two three-value leg groups swap places and the whole offset
     * sits at -1 instead of -2. Alternating A and B every 4 keys in CLIPS[9] therefore steps each
     * leg in turn.
     */
    static final BullPose DRAG_B = PLANT.with(BullPose.pose().p("whole", 0f, -1f, -1f)
            .r("body", 30f, 5f, 0f).legs(25f, 30f, -10f, -45f, 20f, 10f));

    /** Coiled runner's stance, weapon held back. */
    static final BullPose COCKED = BullPose.pose()
            .r("body", 25f, 0f, 0f)
            .r("chest", 5f, 10f, 0f)
            .r("head", -25f, -10f, 0f)
            .r("right_arm", -130f, 30f, 10f)
            .r("halberd", 0f, 90f, 0f)
            .r("left_arm", -40f, 0f, 25f);

    /** Run stride poses, alternated. */
    static final BullPose RUN_A = COCKED.with(BullPose.pose().p("whole", 0f, 1f, 0f)
            .legs(-50f, 25f, 10f, 30f, 35f, -15f).r("left_arm", -10f, 0f, 25f));
    /**
     * RUN_A with the leg groups swapped, the left arm at -60 instead of -10 and the body dipped to
     * -0.5 instead of raised to 1. This gives the stride bob that CLIPS[6] alternates every 4
     * keys.
     */
    static final BullPose RUN_B = COCKED.with(BullPose.pose().p("whole", 0f, -0.5f, 0f)
            .legs(30f, 35f, -15f, -50f, 25f, 10f).r("left_arm", -60f, 0f, 25f));

    /** Tucked gather crouch before launching airborne. */
    static final BullPose GATHER = BullPose.pose()
            .p("whole", 0f, -5f, 0f)
            .r("body", 25f, 0f, 0f)
            .r("chest", 10f, 0f, 0f)
            .r("head", -25f, 0f, 0f)
            .r("right_arm", -110f, 0f, 0f)
            .r("halberd", 0f, 90f, 0f)
            .r("left_arm", -100f, 0f, 15f)
            .legs(-40f, 60f, -20f, -40f, 60f, -20f);

    /** Airborne tuck, legs swept back. */
    static final BullPose AIR = RAISE.with(BullPose.pose().p("whole", 0f, 2f, 0f)
            .legs(-55f, 75f, -10f, -45f, 65f, -10f));

    /** Landing impact. */
    static final BullPose LANDED = SLAM_LOW.with(BullPose.pose()
            .p("whole", 0f, -6f, -1f).legs(-45f, 65f, -20f, -35f, 55f, -20f));

    /** Great roar — huge vertical buildup, torso thrown back, jaw wide. */
    static final BullPose GREAT = BullPose.pose()
            .p("whole", 0f, 2f, 1f)
            .r("body", -25f, 0f, 0f)
            .r("chest", -25f, 0f, 0f)
            .r("head", 20f, 0f, 0f)
            .r("jaw", 30f, 0f, 0f)
            .r("right_arm", -175f, 0f, -10f)
            .r("right_forearm", 5f, 0f, 0f)
            .r("halberd", -20f, 90f, 0f)
            .r("left_arm", -170f, 0f, 10f)
            .r("left_forearm", 5f, 0f, 0f)
            .with(WIDE);

    /** Hurt-flinch reaction. */
    static final BullPose FLINCH = BullPose.pose()
            .p("whole", 0f, 0f, 2f)
            .r("body", -20f, 0f, 0f)
            .r("chest", -15f, 0f, 0f)
            .r("head", -20f, 0f, 0f)
            .r("jaw", 25f, 0f, 0f)
            .r("right_arm", -40f, 0f, 30f)
            .r("left_arm", -30f, 0f, -30f)
            .legs(10f, 10f, 0f, -20f, 15f, 0f);
    /**
     * Second flinch beat, layered on FLINCH with smaller pitch values and added yaw on body, chest
     * and head (8, 10 and 12). CLIPS[15] moves from FLINCH at key 4 to this pose at key 14.
     */
    static final BullPose FLINCH_B = FLINCH.with(BullPose.pose()
            .p("whole", 0f, 0f, 1f).r("body", -10f, 8f, 0f).r("chest", -6f, 10f, 0f)
            .r("head", -8f, 12f, 0f).r("jaw", 10f, 0f, 0f));

    /** Roar head/jaw burst rides on top of a base pose. */
    static final BullPose ROAR = BullPose.pose()
            .r("head", 15f, 0f, 0f).r("jaw", 35f, 0f, 0f);

    // --- clips ---

    /** Idle breathe + head shift and arm rest. */
    static final AnimationDefinition IDLE_CLIP = BullPose.clip(60f, true, 0, STAND,
            30, BullPose.pose().p("whole", 0f, 0.5f, 0f).r("chest", -2.5f, 0f, 0f)
                    .r("head", 3f, 0f, 0f).r("jaw", 5f, 0f, 0f).both("arm", -2f, 0f, 1f),
            60, STAND);

    /** Walk cycle: alternating leg steps under body sway + counter-arm. */
    static final AnimationDefinition WALK = BullPose.clip(28f, true, 0,
            BullPose.pose().legs(-24f, 5f, 4f, 20f, 22f, -8f).r("body", 0f, 6f, 3f)
                    .r("head", 0f, -5f, -2f).r("left_arm", -10f, 0f, 0f),
            7, BullPose.pose().p("whole", 0f, 0.7f, 0f).legs(-10f, 4f, 0f, 6f, 40f, -12f),
            14, BullPose.pose().legs(20f, 22f, -8f, -24f, 5f, 4f).r("body", 0f, -6f, -3f)
                    .r("head", 0f, 5f, 2f).r("left_arm", 10f, 0f, 0f),
            21, BullPose.pose().p("whole", 0f, 0.7f, 0f).legs(6f, 40f, -12f, -10f, 4f, 0f),
            28, BullPose.pose().legs(-24f, 5f, 4f, 20f, 22f, -8f).r("body", 0f, 6f, 3f)
                    .r("head", 0f, -5f, -2f).r("left_arm", -10f, 0f, 0f));

    /**
     * Bounds-checked lookup: ids 0 to 15 return the clip stored by the static block, and anything
     * else, such as -1 or 16, returns null, so callers must handle a missing clip. CLIPS may sit
     * below this method in the source because any outside call first triggers class
     * initialization, which fills the array.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * One slot per action id; the static block assigns every index from 0 to 15, so no in-range
     * lookup yields null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    static {
        // Slot 0 reuses the looping idle clip, the only entry in the table built with the loop
        // flag true.
        CLIPS[0] = IDLE_CLIP;
        // Overhead smash: the arms rise through a half-raised key at 8 to RAISE at 15 and a deeper
        // chest coil at 17. SLAM follows only 2 keys later at 19. Recovery runs through a
        // low-guard pose at 38 back to STAND at 46, the same two-step recovery that slots 4 and 7
        // use.
        CLIPS[1] = BullPose.clip(BullguardEntity.LENGTH[1], false, 0, STAND,
                8, RAISE.with(BullPose.pose().r("right_arm", -100f, 0f, -10f).r("left_arm", -95f, 0f, 15f)),
                15, RAISE, 17, RAISE.with(BullPose.pose().r("chest", -22f, 0f, 0f).p("whole", 0f, 1.5f, 1.5f)),
                19, SLAM,
                27, SLAM_LOW, 38,
                BullPose.pose().r("body", 8f, 0f, 0f).r("right_arm", -30f, 0f, 0f)
                        .r("halberd", 20f, 45f, 0f), 46, STAND);
        // Double slam into a crouch: two RAISE-to-SLAM cycles, from 10 to 22 and from 29 to 35,
        // then GATHER at 40 with shake values of 3 and -3 at keys 45 and 49. The clip ends sunk to
        // -6 instead of returning to STAND.
        CLIPS[2] = BullPose.clip(BullguardEntity.LENGTH[2], false, 0, STAND,
                10, RAISE, 14, RAISE.with(BullPose.pose().r("chest", -22f, 0f, 0f)),
                17, SLAM,
                22, SLAM,
                29, RAISE, 32, RAISE.with(BullPose.pose().r("chest", -22f, 0f, 0f)),
                35, SLAM,
                40, GATHER,
                45, GATHER.shake(3f),
                49, GATHER.shake(-3f),
                52, GATHER.with(BullPose.pose().p("whole", 0f, -6f, 0f)));
        // Starts from GATHER, the pose slot 2 crouches into, and ends still raised with no return
        // to STAND.
        CLIPS[3] = BullPose.clip(BullguardEntity.LENGTH[3], false, 0, GATHER,
                3, RAISE.with(BullPose.pose().p("whole", 0f, 2f, 0f).legs(10f, 0f, 10f, 15f, 0f, 10f)),
                8, AIR,
                12, RAISE.with(BullPose.pose().r("chest", -22f, 0f, 0f).legs(-20f, 20f, 0f, -15f, 15f, 0f)),
                14, RAISE.with(BullPose.pose().r("chest", -24f, 0f, 0f).legs(-25f, 25f, 0f, -20f, 20f, 0f)));
        // Starts on LANDED and sinks further to -7 at key 3 before easing back. Keys 34 and 42
        // repeat the low-guard-then-STAND recovery of slots 1 and 7.
        CLIPS[4] = BullPose.clip(BullguardEntity.LENGTH[4], false, 0, LANDED,
                3, LANDED.with(BullPose.pose().p("whole", 0f, -7f, -1f)),
                16, LANDED,
                26, LANDED.with(BullPose.pose().p("whole", 0f, -4f, -1f).r("body", 18f, 0f, 0f)),
                34, BullPose.pose().r("body", 8f, 0f, 0f).r("right_arm", -30f, 0f, 0f)
                        .r("halberd", 20f, 45f, 0f), 42, STAND);
        // Charge wind-up: ROAR is layered onto the crouched COCKED key at 10. The final key at 16
        // is the same crouch without ROAR, leaving the body in the COCKED stance that slot 6's
        // strides build on.
        CLIPS[5] = BullPose.clip(BullguardEntity.LENGTH[5], false, 0, STAND,
                6, COCKED.with(BullPose.pose().p("whole", 0f, -2f, 2f).r("body", 10f, 0f, 0f)),
                10, COCKED.with(BullPose.pose().p("whole", 0f, -4f, 1f)
                        .legs(-30f, 45f, -15f, -20f, 35f, -15f)).with(ROAR),
                16, COCKED.with(BullPose.pose().p("whole", 0f, -4f, 0f)
                        .legs(-30f, 45f, -15f, -20f, 35f, -15f)));
        // Run strides alternate every 4 keys from 0 to 24, ending on RUN_A.
        CLIPS[6] = BullPose.clip(BullguardEntity.LENGTH[6], false, 0,
                RUN_A, 4, RUN_B, 8, RUN_A, 12, RUN_B, 16, RUN_A, 20, RUN_B, 24, RUN_A);
        // Charge-end smash: starts from COCKED and reaches SLAM by key 7, against key 19 in slot
        // 1.
        CLIPS[7] = BullPose.clip(BullguardEntity.LENGTH[7], false, 0, COCKED,
                4, RAISE, 7, SLAM, 16, SLAM_LOW, 26,
                BullPose.pose().r("body", 8f, 0f, 0f).r("right_arm", -30f, 0f, 0f)
                        .r("halberd", 20f, 45f, 0f), 32, STAND);
        // Halberd plant: the blade dips part-way at 6, PLANT follows at 10, and a deeper braced
        // step comes at 16. The clip stops there instead of returning to STAND, and slot 9's drag
        // strides build on PLANT.
        CLIPS[8] = BullPose.clip(BullguardEntity.LENGTH[8], false, 0, STAND,
                6, PLANT.with(BullPose.pose().r("halberd", 20f, 90f, 0f).r("right_arm", -80f, 10f, 0f)),
                10, PLANT,
                16, PLANT.with(BullPose.pose().p("whole", 0f, -3f, 0f)
                        .legs(-30f, 25f, 5f, 10f, 15f, -5f)));
        // Drag strides alternate every 4 keys from 0 to 20, ending on DRAG_B.
        CLIPS[9] = BullPose.clip(BullguardEntity.LENGTH[9], false, 0,
                DRAG_A, 4, DRAG_B, 8, DRAG_A, 12, DRAG_B, 16, DRAG_A, 20, DRAG_B);
        // Launch: scoop keys at 0 and 3, the up-strike at 5 held until 12, then a low guard at 22
        // and STAND at 32.
        CLIPS[10] = BullPose.clip(BullguardEntity.LENGTH[10], false, 0, LAUNCH_LOW,
                3, LAUNCH_LOW.with(BullPose.pose().r("right_arm", -60f, 30f, 0f).r("halberd", 30f, 90f, 180f)),
                5, LAUNCH_HIGH, 12, LAUNCH_HIGH, 22,
                BullPose.pose().r("body", 5f, 0f, 0f).r("right_arm", -40f, 0f, 0f)
                        .r("halberd", 10f, 45f, 0f), 32, STAND);
        // Combo clip: a right swing (wind-up at 7, hit at 10, follow-through at 14) and a back
        // swing (hit at 20, follow-through at 24). It then repeats slot 1's raise-coil-slam shape
        // from 29 and ends on STAND at 56.
        CLIPS[11] = BullPose.clip(BullguardEntity.LENGTH[11], false, 0, STAND,
                7, R_WIND, 10, R_HIT, 14, R_FOLLOW,
                20, B_HIT, 24, B_FOLLOW,
                29, RAISE, 33, RAISE.with(BullPose.pose().r("chest", -22f, 0f, 0f)),
                35, SLAM,
                44, SLAM_LOW, 56, STAND);
        // Roaring swing: ROAR is layered on the right wind-up at 3, and a long 15-key span runs
        // from the follow-through to STAND at 30.
        CLIPS[12] = BullPose.clip(BullguardEntity.LENGTH[12], false, 0, STAND,
                3, R_WIND.with(ROAR), 10, R_HIT, 15, R_FOLLOW, 30, STAND);
        // Great-roar buildup: shake values of 4 and -4 at keys 10 and 14 surround GREAT. It ends
        // on GREAT lifted by (0, 2.5, 1.5), exactly the pose slot 14 holds.
        CLIPS[13] = BullPose.clip(BullguardEntity.LENGTH[13], false, 0, STAND,
                6, ROAR.with(BullPose.pose().r("body", -8f, 0f, 0f)),
                10, GREAT.shake(4f), 14, GREAT.shake(-4f), 18, GREAT,
                24, GREAT.with(BullPose.pose().p("whole", 0f, 2.5f, 1.5f)));
        // Two identical keys at 0 and 70 keep the lifted GREAT pose unchanged for the whole clip.
        CLIPS[14] = BullPose.clip(BullguardEntity.LENGTH[14], false, 0,
                GREAT.with(BullPose.pose().p("whole", 0f, 2.5f, 1.5f)), 70,
                GREAT.with(BullPose.pose().p("whole", 0f, 2.5f, 1.5f)));
        // Hurt flinch: FLINCH at 4, FLINCH_B at 14, a small forward settle at 22 and STAND at 30.
        CLIPS[15] = BullPose.clip(BullguardEntity.LENGTH[15], false, 0, STAND,
                4, FLINCH, 14, FLINCH_B, 22,
                BullPose.pose().r("body", 8f, 0f, 0f).r("head", -6f, 0f, 0f), 30, STAND);
    }
}
