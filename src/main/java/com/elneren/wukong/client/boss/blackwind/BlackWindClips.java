/*
 * Builds, once at class load, a fixed table of keyframed animation clips for one rigged model and
 * serves them by action number, plus separate walk and death clips. Bone-name strings, a library
 * of leg poses and composite full-body poses are static fields. The static block then calls one
 * helper per move group, and each helper composes local poses from those fields and stores built
 * clips through put. A clip is started with Clip.of, gets keyframes through at or snap, and
 * becomes an AnimationDefinition through build. Outside code reads the table only through clip,
 * which range-checks the index.
 */
package com.elneren.wukong.client.boss.blackwind;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * 黑风大王的动作片段表，按动作编号索引。需要立刻切换的关键帧用 {@link Clip#snap}。
 */
final class BlackWindClips {

    /**
     * Bone-name keys passed to every pose chain in this class. Only ROOT and HIPS ever appear as
     * the first argument of t, and every name except HIPS is used with r.
     */
    static final String ROOT = "root", HIPS = "hips", BELLY = "belly", CHEST = "chest", HEAD = "head";
    /**
     * RA, RF and RH hold right_arm, right_forearm and right_hand, and SP holds spear. Pose calls
     * receive the string values, so editing a string here changes every pose that uses the
     * constant at once.
     */
    static final String RA = "right_arm", RF = "right_forearm", RH = "right_hand", SP = "spear";
    static final String LA = "left_arm", LF = "left_forearm", LH = "left_hand";
    /**
     * Each side's leg chain runs leg, shin, foot, and every LEGS_ pose below sets all six of these
     * names.
     */
    static final String RL = "right_leg", RS = "right_shin", RFT = "right_foot";
    static final String LL = "left_leg", LS = "left_shin", LFT = "left_foot";

    /**
     * Slot i holds the clip for action i. The length 33 fixes the range 0 to 32 that clip accepts,
     * and the static block fills every slot, with one shared instance in 19, 20 and 21.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[33];

    /**
     * Final static fields assigned in the static block rather than inline. Java runs static
     * initialisers in text order, so every Pose field above is already set when the block and its
     * helpers read it. A Pose field moved below the static block would still be null at that
     * point.
     */
    static final AnimationDefinition WALK;
    /**
     * Kept out of CLIPS and built last in the static block, after every helper. It opens with
     * ready() and snaps to RECOIL at 4, the same jump clip 31 makes at 3.
     */
    static final AnimationDefinition DEATH;

    // ---- 下肢姿态库 ----
    static final Pose LEGS_READY = new Pose()
            .t(HIPS, 0, -0.8f, 0)
            .r(RL, -14f, 0, 8f).r(RS, 18f, 0, 0).r(RFT, -4f, 0, -8f)
            .r(LL, 12f, 0, -8f).r(LS, 14f, 0, 0).r(LFT, -26f, 0, 8f);
    /**
     * Across the leg library the second component of the HIPS offset steps down with depth: 0
     * here, -0.8 ready, -1.8 wide, -2.4 lunge, -3.0 crouch, -5.0 deep and -6 kneel, while tuck and
     * hang stay at 0. RS grows roughly in step, from 4 here to 115 in LEGS_DEEP.
     */
    static final Pose LEGS_STRAIGHT = new Pose()
            .t(HIPS, 0, 0, 0)
            .r(RL, -4f, 0, 5f).r(RS, 4f, 0, 0).r(RFT, 0, 0, -5f)
            .r(LL, 4f, 0, -5f).r(LS, 4f, 0, 0).r(LFT, -8f, 0, 5f);
    /**
     * Mirrored stance: each side's leg and foot carry equal and opposite third components, 24 and
     * -24. The other standing leg poses use the same symmetry with smaller values.
     */
    static final Pose LEGS_WIDE = new Pose()
            .t(HIPS, 0, -1.8f, 0)
            .r(RL, -6f, 0, 24f).r(RS, 16f, 0, 0).r(RFT, -10f, 0, -24f)
            .r(LL, 6f, 0, -24f).r(LS, 16f, 0, 0).r(LFT, -22f, 0, 24f);
    /**
     * Leg base of every *_HIT pose, of the UNDER wind-ups and of several helper poses. Changing it
     * reshapes all of them and every clip built from them.
     */
    static final Pose LEGS_LUNGE = new Pose()
            .t(HIPS, 0, -2.4f, 0)
            .r(RL, -50f, 0, 6f).r(RS, 62f, 0, 0).r(RFT, -12f, 0, -6f)
            .r(LL, 30f, 0, -6f).r(LS, 24f, 0, 0).r(LFT, -54f, 0, 6f);
    /**
     * Used directly by UPPER_WIND and several helper poses, and as the outer layer in the
     * LEGS_CROUCH.with(...).with(LEGS_CROUCH) composites in clips 6, 13, 29 and 31.
     */
    static final Pose LEGS_CROUCH = new Pose()
            .t(HIPS, 0, -3.0f, 0)
            .r(RL, -45f, 0, 10f).r(RS, 85f, 0, 0).r(RFT, -40f, 0, -10f)
            .r(LL, -40f, 0, -10f).r(LS, 80f, 0, 0).r(LFT, -40f, 0, 10f);
    /**
     * Deeper than LEGS_CROUCH on the values that grow with depth: hips -5.0 against -3.0, shins
     * 115 and 110 against 85 and 80. STUCK, leap's crouch and vault's land start from it.
     */
    static final Pose LEGS_DEEP = new Pose()
            .t(HIPS, 0, -5.0f, 0)
            .r(RL, -65f, 0, 14f).r(RS, 115f, 0, 0).r(RFT, -50f, 0, -14f)
            .r(LL, -55f, 0, -14f).r(LS, 110f, 0, 0).r(LFT, -55f, 0, 14f);
    /**
     * Used by leap's rising pose and by vault's climb and spin. The hip offset is back at 0 and
     * both feet are positive (15 and 20), unlike every stance declared above it, whose feet are
     * zero or negative.
     */
    static final Pose LEGS_TUCK = new Pose()
            .t(HIPS, 0, 0, 0)
            .r(RL, -60f, 0, 6f).r(RS, 80f, 0, 0).r(RFT, 15f, 0, 0)
            .r(LL, -25f, 0, -6f).r(LS, 95f, 0, 0).r(LFT, 20f, 0, 0);
    /**
     * Base of DIVE and leap's hangUp. It shares TUCK's zero hip offset, but with far smaller leg
     * and shin values on the right (-15 and 25 against -60 and 80).
     */
    static final Pose LEGS_HANG = new Pose()
            .t(HIPS, 0, 0, 0)
            .r(RL, -15f, 0, 6f).r(RS, 25f, 0, 0).r(RFT, 30f, 0, 0)
            .r(LL, 10f, 0, -6f).r(LS, 35f, 0, 0).r(LFT, 30f, 0, 0);
    /**
     * Asymmetric, unlike the other leg poses: right leg 2 with shin 90, left leg -85 with shin 85,
     * and the deepest hip offset of the library, -6. KNEEL, and through it the death clip and clip
     * 25, build on it.
     */
    static final Pose LEGS_KNEEL = new Pose()
            .t(HIPS, 0, -6f, 0)
            .r(RL, 2f, 0, 4f).r(RS, 90f, 0, 0).r(RFT, 28f, 0, 0)
            .r(LL, -85f, 0, -8f).r(LS, 85f, 0, 0).r(LFT, 0, 0, 0);

    // ---- 上肢基姿与组合 ----
    static final Pose READY = LEGS_READY
            .r(BELLY, 4f, 10f, 0).r(CHEST, 8f, 8f, 0).r(HEAD, -12f, -18f, 0)
            .r(RA, -30f, 0, 12f).r(RF, -58f, 0, 0).r(RH, 0, 0, 0).r(SP, -80f, 0, 0)
            .r(LA, -22f, 0, -14f).r(LF, -38f, 0, 0).r(LH, -10f, 0, 0);
    /**
     * Differs from READY only in CHEST, HEAD, RA and LA, each by 2 or less (CHEST 8 to 10, RA -30
     * to -28). Idle clip 0 blends READY to this pose and back over 40, so the loop starts and ends
     * on the same pose.
     */
    static final Pose READY_BREATH = READY.r(CHEST, 10f, 8f, 0).r(HEAD, -14f, -18f, 0)
            .r(RA, -28f, 0, 13f).r(LA, -20f, 0, -16f);

    // 横扫·右起
    static final Pose SW_R_WIND = LEGS_READY.t(HIPS, 0, -1.4f, 0)
            .r(BELLY, 4f, 35f, 0).r(CHEST, 8f, 35f, 0).r(HEAD, -12f, -50f, 0)
            .r(RA, -75f, 0, 30f).r(RF, -20f, 0, 0).r(SP, -5f, 0, 0)
            .r(LA, -50f, 0, -30f).r(LF, -40f, 0, 0).r(LH, -10f, 0, 0);
    /**
     * Mirrors SW_L_HIT in the body's second components: BELLY -25 against 25, CHEST -30 against
     * 32, HEAD 40 against -45. The right and left sweeps are therefore close but not exact mirror
     * copies.
     */
    static final Pose SW_R_HIT = LEGS_LUNGE.r(BELLY, 6f, -25f, 0).r(CHEST, 12f, -30f, 0).r(HEAD, -16f, 40f, 0)
            .r(RA, -80f, 0, -20f).r(RF, -10f, 0, 0).r(SP, -20f, 0, 0)
            .r(LA, -20f, 0, -50f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
    /**
     * Carries SW_R_HIT further in the same direction, CHEST from -30 to -45 and HEAD from 40 to
     * 55. A hit followed by its follow pose therefore keeps travelling rather than reversing.
     */
    static final Pose SW_R_FOLLOW = SW_R_HIT.r(BELLY, 6f, -35f, 0).r(CHEST, 12f, -45f, 0).r(HEAD, -16f, 55f, 0)
            .r(RA, -70f, 0, -30f);
    // 横扫·左起
    static final Pose SW_L_WIND = LEGS_READY.t(HIPS, 0, -1.4f, 0)
            .r(BELLY, 4f, -35f, 0).r(CHEST, 8f, -40f, 0).r(HEAD, -12f, 55f, 0)
            .r(RA, -90f, 0, -45f).r(RF, -40f, 0, 0).r(SP, 10f, 0, 0)
            .r(LA, -30f, 0, -20f).r(LF, -30f, 0, 0).r(LH, -10f, 0, 0);
    static final Pose SW_L_HIT = LEGS_LUNGE.r(BELLY, 6f, 25f, 0).r(CHEST, 12f, 32f, 0).r(HEAD, -16f, -45f, 0)
            .r(RA, -85f, 0, 60f).r(RF, -10f, 0, 0).r(SP, -20f, 0, 0)
            .r(LA, -40f, 0, -30f).r(LF, -50f, 0, 0).r(LH, 0, 0, 0);
    /**
     * Unlike SW_R_FOLLOW, this leaves BELLY at SW_L_HIT's value; only CHEST, HEAD and RA advance.
     */
    static final Pose SW_L_FOLLOW = SW_L_HIT.r(CHEST, 12f, 45f, 0).r(HEAD, -16f, -55f, 0)
            .r(RA, -75f, 0, 75f);

    // 上劈
    static final Pose OVER_WIND = LEGS_READY.t(HIPS, 0, -1.2f, 0)
            .r(BELLY, -4f, 10f, 0).r(CHEST, -10f, 10f, 0).r(HEAD, 4f, -18f, 0)
            .r(RA, -175f, 0, 15f).r(RF, -25f, 0, 0).r(SP, -10f, 0, 0)
            .r(LA, -165f, 0, -15f).r(LF, -30f, 0, 0).r(LH, 0, 0, 0);
    /**
     * Between OVER_WIND and this pose the right arm's first component goes from -175 to -85 and
     * the chest's from -10 to 38. Every clip that uses the pair reaches this pose by snap.
     */
    static final Pose OVER_HIT = LEGS_LUNGE.r(BELLY, 10f, 0, 0).r(CHEST, 38f, 0, 0).r(HEAD, -38f, 0, 0)
            .r(RA, -85f, 0, 10f).r(RF, -15f, 0, 0).r(SP, 2f, 0, 0)
            .r(LA, -70f, 0, -20f).r(LF, -30f, 0, 0).r(LH, 0, 0, 0);
    // 折身上挑
    static final Pose UNDER_WIND_R = LEGS_LUNGE.r(BELLY, 10f, 35f, 0).r(CHEST, 18f, 35f, 0).r(HEAD, -22f, -50f, 0)
            .r(RA, 15f, 0, 30f).r(RF, -20f, 0, 0).r(SP, 30f, 0, 0)
            .r(LA, -40f, 0, -30f).r(LF, -40f, 0, 0).r(LH, 0, 0, 0);
    /**
     * Like UNDER_HIT_L, it starts from LEGS_LUNGE and then gives HIPS -1.6, where LEGS_LUNGE gave
     * -2.4.
     */
    static final Pose UNDER_HIT_R = LEGS_LUNGE.t(HIPS, 0, -1.6f, 0)
            .r(BELLY, -2f, -25f, 0).r(CHEST, -6f, -30f, 0).r(HEAD, -4f, 40f, 0)
            .r(RA, -140f, 0, -10f).r(RF, -15f, 0, 0).r(SP, 10f, 0, 0)
            .r(LA, -30f, 0, -55f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
    static final Pose UNDER_WIND_L = LEGS_LUNGE.r(BELLY, 10f, -35f, 0).r(CHEST, 18f, -40f, 0).r(HEAD, -22f, 55f, 0)
            .r(RA, 10f, 0, -40f).r(RF, -30f, 0, 0).r(SP, 40f, 0, 0)
            .r(LA, -30f, 0, -20f).r(LF, -40f, 0, 0).r(LH, 0, 0, 0);
    static final Pose UNDER_HIT_L = LEGS_LUNGE.t(HIPS, 0, -1.6f, 0)
            .r(BELLY, -2f, 25f, 0).r(CHEST, -6f, 32f, 0).r(HEAD, -4f, -45f, 0)
            .r(RA, -145f, 0, 50f).r(RF, -15f, 0, 0).r(SP, 10f, 0, 0)
            .r(LA, -40f, 0, -40f).r(LF, -40f, 0, 0).r(LH, 0, 0, 0);
    // 升龙
    static final Pose UPPER_WIND = LEGS_CROUCH.r(BELLY, 10f, 30f, 0).r(CHEST, 20f, 30f, 0).r(HEAD, -25f, -45f, 0)
            .r(RA, 20f, 0, 25f).r(RF, -20f, 0, 0).r(SP, 40f, 0, 0)
            .r(LA, -40f, 0, -30f).r(LF, -40f, 0, 0).r(LH, 0, 0, 0);
    /**
     * Paired with UPPER_WIND, which starts from LEGS_CROUCH. The hit switches to LEGS_LUNGE with
     * HIPS -0.5. Only clip 9 uses the pair, each pose there with its own SP value.
     */
    static final Pose UPPER_HIT = LEGS_LUNGE.t(HIPS, 0, -0.5f, 0).r(BELLY, -4f, -10f, 0).r(CHEST, -10f, -15f, 0).r(HEAD, 0, 20f, 0)
            .r(RA, -160f, 0, 10f).r(RF, -15f, 0, 0).r(SP, 5f, 0, 0)
            .r(LA, -60f, 0, -40f).r(LF, -30f, 0, 0).r(LH, 0, 0, 0);
    // 旋转横扫
    static final Pose SPIN_OUT = LEGS_WIDE.r(BELLY, 4f, 0, 0).r(CHEST, 6f, 0, 0).r(HEAD, -10f, 0, 0)
            .r(RA, -10f, 0, 85f).r(RF, -5f, 0, 0).r(SP, 0, 0, 0)
            .r(LA, -30f, 0, -60f).r(LF, -40f, 0, 0).r(LH, 0, 0, 0);
    // 枪扎入地面，深蹲俯身
    static final Pose STUCK = LEGS_DEEP.r(BELLY, 12f, 0, 0).r(CHEST, 42f, 0, 0).r(HEAD, -38f, 0, 0)
            .r(RA, -70f, 0, 8f).r(RF, -15f, 0, 0).r(SP, 6f, 0, 0)
            .r(LA, -60f, 0, -12f).r(LF, -30f, 0, 0).r(LH, 0, 0, 0);
    // 俯冲
    static final Pose DIVE = LEGS_HANG.r(RL, 20f, 0, 6f).r(LL, 30f, 0, -6f)
            .r(BELLY, 15f, 0, 0).r(CHEST, 35f, 0, 0).r(HEAD, -30f, 0, 0)
            .r(RA, -120f, 0, 10f).r(RF, -10f, 0, 0).r(SP, 80f, 0, 0)
            .r(LA, -110f, 0, -10f).r(LF, -10f, 0, 0).r(LH, 0, 0, 0);
    /**
     * Shared by the death clip and clip 25. Its SP first component of -160 is double READY's -80.
     */
    static final Pose KNEEL = LEGS_KNEEL.r(BELLY, 10f, 0, 0).r(CHEST, 30f, 0, 0).r(HEAD, 15f, 0, 0)
            .r(RA, -35f, 0, 14f).r(RF, -25f, 0, 0).r(SP, -160f, 0, 0)
            .r(LA, -40f, 0, -10f).r(LF, -30f, 0, 0).r(LH, -40f, 0, 0);
    // 受击后仰
    static final Pose RECOIL = new Pose()
            .t(HIPS, 0, -1.0f, 1.5f)
            .r(RL, 20f, 0, 8f).r(RS, 20f, 0, 0)
            .r(LL, -12f, 0, -8f).r(LS, 30f, 0, 0).r(LFT, -10f, 0, 0)
            .r(BELLY, -8f, 0, 0).r(CHEST, -22f, 0, 0).r(HEAD, -18f, 0, 0)
            .r(RA, 15f, 0, 40f).r(RF, -20f, 0, 0).r(SP, -120f, 0, 0)
            .r(LA, 15f, 0, -40f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);

    static {
        // 待机
        put(0, Clip.of(40).loop()
                .at(0, READY).at(20, READY_BREATH).at(40, READY));

        // Built like the table clips but kept outside CLIPS. Its poses name only legs, LA, CHEST
        // and HIPS. The frame at 20 repeats the one at 0, so the loop wraps without a jump. Frame
        // 10 is frame 0 with the sides swapped (RL -28 at 0, LL -28 at 10), and 5 and 15 are the
        // matching mirrored frames in between.
        WALK = Clip.of(20).loop()
                .at(0, new Pose()
                        .r(RL, -28f, 0, 0).r(RS, 10f, 0, 0).r(LL, 26f, 0, 0).r(LS, 30f, 0, 0)
                        .r(LA, 16f, 0, 0).r(CHEST, 0, -4f, 0))
                .at(5, new Pose()
                        .r(RL, 0, 0, 0).r(RS, 6f, 0, 0).r(LL, -4f, 0, 0).r(LS, 55f, 0, 0).t(HIPS, 0, 0.6f, 0))
                .at(10, new Pose()
                        .r(RL, 26f, 0, 0).r(RS, 30f, 0, 0).r(LL, -28f, 0, 0).r(LS, 10f, 0, 0)
                        .r(LA, -16f, 0, 0).r(CHEST, 0, 4f, 0))
                .at(15, new Pose()
                        .r(RL, -4f, 0, 0).r(RS, 55f, 0, 0).r(LL, 0, 0, 0).r(LS, 6f, 0, 0).t(HIPS, 0, 0.6f, 0))
                .at(20, new Pose()
                        .r(RL, -28f, 0, 0).r(RS, 10f, 0, 0).r(LL, 26f, 0, 0).r(LS, 30f, 0, 0)
                        .r(LA, 16f, 0, 0).r(CHEST, 0, -4f, 0)).build();

        // Each helper reads only the static fields above and its own locals, and the helpers write
        // disjoint slots: 1, 2 to 5, 6, 7, 8 and 9, 10 to 13, 14 and 15, 16 and 17, 18 to 25, 26
        // to 30, 31 and 32. Reordering these calls therefore leaves the table unchanged.
        intro();
        leap();
        savageSwings();
        spinningStaff();
        thrust();
        vault();
        blades();
        gourd();
        blackWind();
        mist();
        others();

        // 死亡：受击后仰，随后跪地
        DEATH = Clip.of(40)
                .at(0, ready())
                .snap(4, RECOIL)
                .at(8, RECOIL.r(CHEST, -28f, 0, 0))
                .at(14, KNEEL.t(HIPS, 0, -6f, 0.5f))
                .at(24, KNEEL.r(CHEST, 34f, 0, 0).r(HEAD, 20f, 0, 0))
                .at(40, KNEEL.r(CHEST, 36f, 0, 0).r(HEAD, 24f, 0, 0)).build();
    }

    /**
     * Returns the READY field itself, the pose most clips start from or return to, so changing
     * READY changes both ends of those clips.
     */
    private static Pose ready() {
        return READY;
    }

    // ---- 开场：持枪而立 → 转枪 → 举枪 → 插枪站定 ----
    private static void intro() {
        Pose lean = LEGS_STRAIGHT.r(BELLY, 0, 0, 0).r(CHEST, 2f, 0, 0).r(HEAD, -6f, 0, 0)
                .r(RA, -12f, 0, 18f).r(RF, -18f, 0, 0).r(SP, -150f, 0, 0)
                .r(LA, -8f, 0, -12f).r(LF, -15f, 0, 0).r(LH, 0, 0, 0);
        Pose twirl = LEGS_READY.r(BELLY, 2f, 0, 0).r(CHEST, 4f, 0, 0).r(HEAD, -8f, 0, 0)
                .r(RA, -70f, 0, 12f).r(RF, -35f, 0, 0).r(SP, -80f, 0, 0)
                .r(LA, -50f, 0, -20f).r(LF, -60f, 0, 0).r(LH, -10f, 0, 0);
        // present and planted give SP values near -850 (-847 and -856), far from lean's -150; clip
        // 1 reaches them through the spear steps below.
        Pose present = LEGS_STRAIGHT.r(CHEST, 2f, 0, 0).r(HEAD, -8f, 0, 0)
                .r(RA, -25f, 0, 20f).r(RF, -30f, 0, 0).r(SP, -847, 0, 0)
                .r(LA, -15f, 0, -20f).r(LF, -25f, 0, 0).r(LH, 0, 0, 0);
        Pose planted = LEGS_WIDE.t(HIPS, 0, -0.6f, 0).r(BELLY, -2f, 0, 0).r(CHEST, -4f, 0, 0).r(HEAD, -14f, 0, 0)
                .r(RA, -15f, 0, 22f).r(RF, -25f, 0, 0).r(SP, -856, 0, 0)
                .r(LA, -15f, 0, -25f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        // The spear's first component steps by -360 through the snaps: twirl's -80 becomes -440 at
        // 12 and -800 at 20. The 39.9 keyframe holds planted with SP -856, and the snap at 40 sets
        // -136, which is -856 plus 720. The clip thus ends two whole turns away from the held
        // value with no blend in between.
        put(1, Clip.of(40)
                .at(0, lean)
                .at(4, twirl)
                .snap(12, twirl.r(SP, -440, 0, 0))
                .snap(20, twirl.r(SP, -800, 0, 0))
                .at(26, present)
                .snap(30, planted)
                .at(36, planted.r(CHEST, -6f, 0, 0))
                .at(39.9f, planted)
                .snap(40, planted.r(SP, -136, 0, 0)));
    }

    // ---- 跃起：深蹲 → 蹬跳 → 收腿 → 悬空 ----
    private static void leap() {
        Pose crouch = LEGS_DEEP.r(BELLY, 14f, 0, 0).r(CHEST, 25f, 0, 0).r(HEAD, -30f, 0, 0)
                .r(RA, -40f, 0, 15f).r(RF, -40f, 0, 0).r(SP, -50f, 0, 0)
                .r(LA, -50f, 0, -20f).r(LF, -40f, 0, 0).r(LH, 0, 0, 0);
        Pose takeoff = LEGS_STRAIGHT.r(RL, 10f, 0, 5f).r(LL, 15f, 0, -5f)
                .r(RFT, 30f, 0, 0).r(LFT, 30f, 0, 0)
                .r(BELLY, 0, 0, 0).r(CHEST, -5f, 0, 0).r(HEAD, 5f, 0, 0)
                .r(RA, -150f, 0, 10f).r(RF, -20f, 0, 0).r(SP, 0, 0, 0)
                .r(LA, -150f, 0, -15f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        Pose rising = LEGS_TUCK.r(BELLY, 0, 0, 0).r(CHEST, -10f, 0, 0).r(HEAD, 6f, 0, 0)
                .r(RA, -175f, 0, 10f).r(RF, -30f, 0, 0).r(SP, 20f, 0, 0)
                .r(LA, -170f, 0, -10f).r(LF, -30f, 0, 0).r(LH, 0, 0, 0);
        Pose hangUp = LEGS_HANG.r(BELLY, -5f, 0, 0).r(CHEST, -14f, 0, 0).r(HEAD, 8f, 0, 0)
                .r(RA, -180f, 0, 8f).r(RF, -20f, 0, 0).r(SP, 20f, 0, 0)
                .r(LA, -175f, 0, -8f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        // Differs from hangUp only in SP (219) and CHEST (-16 against -14), so clip 3 moves just
        // those two.
        Pose hangDown = hangUp.r(SP, 219f, 0, 0).r(CHEST, -16f, 0, 0);
        // Clips 2, 3 and 4 chain: clip 3 starts on hangUp, where clip 2 ends, and clip 4 starts on
        // hangDown, where clip 3 ends. Played back to back they leave no jump at the joins.
        put(2, Clip.of(22)
                .at(0, ready()).at(6, crouch).snap(9, takeoff)
                .at(15, rising).at(22, hangUp));
        // The last two keyframes are equal, so hangDown is held still from 5 to 7; clip 4 repeats
        // the pattern with dive from 4 to 7.
        put(3, Clip.of(7)
                .at(0, hangUp).at(5, hangDown).at(7, hangDown));

        Pose dive = DIVE.r(SP, 80f, 0, 0);
        put(4, Clip.of(7)
                .at(0, hangDown).at(4, dive).at(7, dive));

        // ---- 落地扎枪，拔出后接左右横扫 ----
        put(5, Clip.of(44)
                .snap(0, STUCK)
                .at(8, STUCK.r(CHEST, 38f, 0, 0))
                .at(14, SW_R_WIND).snap(18, SW_R_HIT).at(22, SW_R_FOLLOW)
                .at(26, SW_L_WIND).snap(29, SW_L_HIT).at(34, SW_L_FOLLOW)
                .at(44, ready()));
    }

    private static void savageSwings() {
        // 三记横扫 → 蹲身起跳 → 下劈
        Pose wind = SW_R_WIND.r(RA, -130f, 0, 40f).r(RF, -30f, 0, 0).r(SP, -40f, 0, 0).r(HEAD, -14f, -50f, 0);
        // OVER_WIND was itself started from LEGS_READY, and here it sits between two LEGS_CROUCH
        // layers. hop repeats the pattern with LEGS_TUCK, and the keyframe at 44 pairs OVER_WIND
        // with LEGS_STRAIGHT in one with call.
        Pose crouch = LEGS_CROUCH.with(OVER_WIND).with(LEGS_CROUCH);
        Pose hop = LEGS_TUCK.with(OVER_WIND).with(LEGS_TUCK).r(CHEST, -14f, 10f, 0);
        // The three sweep hits land at 12, 21 and 30, 9 apart, each reached by snap from a wind-up
        // 2 or 3 units earlier. The first wind-up uses the local wind, raised further than
        // SW_R_WIND (RA -130 against -75), while the third reuses SW_R_WIND itself.
        put(6, Clip.of(72)
                .at(0, ready())
                .at(9, wind).snap(12, SW_R_HIT).at(16, SW_R_FOLLOW)
                .at(19, SW_L_WIND).snap(21, SW_L_HIT).at(25, SW_L_FOLLOW)
                .at(28, SW_R_WIND).snap(30, SW_R_HIT).at(33, SW_R_FOLLOW)
                .at(40, crouch).at(44, OVER_WIND.with(LEGS_STRAIGHT))
                .at(48, hop).snap(52, OVER_HIT)
                .at(58, OVER_HIT.r(CHEST, 34f, 0, 0))
                .at(72, ready()));
    }

    // ---- 转枪：枪花 → 旋身 → 斜劈 → 下劈 → 收枪 ----
    private static void spinningStaff() {
        Pose twirl = READY.r(RA, -65f, 0, 15f).r(RF, -40f, 0, 0).r(SP, -70f, 0, 0)
                .r(LA, -45f, 0, -20f).r(LF, -50f, 0, 0);
        Pose spin = SPIN_OUT.r(SP, -360f, 0, 0);
        // Once spin is reached, every spear value in this clip sits near -360 (-380, -370, -358).
        // After spin's -360, later poses therefore differ from it by tens, not by a whole turn.
        Pose diagWind = SW_R_WIND.r(RA, -150f, 0, 35f).r(RF, -25f, 0, 0).r(SP, -380f, 0, 0);
        Pose diagHit = LEGS_LUNGE.r(BELLY, 8f, -25f, 0).r(CHEST, 18f, -30f, 0).r(HEAD, -20f, 40f, 0)
                .r(RA, -65f, 0, -15f).r(RF, -10f, 0, 0).r(SP, -380f, 0, 0)
                .r(LA, -25f, 0, -50f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        Pose over = OVER_WIND.r(SP, -370f, 0, 0);
        Pose smash = OVER_HIT.r(SP, -358f, 0, 0);
        // At 17 the pose is spin with ROOT's second component at -360, and 0.01 later it snaps
        // back to plain spin. The offset therefore exists at one keyframe only: the segment from
        // 13 blends toward it, and the segment from 17.01 to 21 starts without it. The end pair
        // works the same way: 57.9 blends to ready with SP -440, READY's -80 minus 360, and the
        // snap at 58 drops that extra turn.
        put(7, Clip.of(58)
                .at(0, ready())
                .at(3, twirl).snap(11, twirl.r(SP, -430f, 0, 0))
                .at(13, spin).snap(17, spin.r(ROOT, 0, -360f, 0)).snap(17.01f, spin)
                .at(21, diagWind).snap(25, diagHit).at(29, diagHit.r(CHEST, 18f, -42f, 0))
                .at(35, over).snap(38, smash).at(46, smash.r(CHEST, 34f, 0, 0))
                .at(57.9f, ready().r(SP, -440f, 0, 0)).snap(58, ready()));
    }

    private static void thrust() {
        // 前冲 → 旋身 → 举枪 → 下插
        Pose dash = LEGS_LUNGE.r(BELLY, 10f, 0, 0).r(CHEST, 20f, -10f, 0).r(HEAD, -25f, 10f, 0)
                .r(RA, -70f, 0, 10f).r(RF, -20f, 0, 0).r(SP, -10f, 0, 0)
                .r(LA, -60f, 0, -5f).r(LF, -30f, 0, 0).r(LH, 0, 0, 0);
        Pose raised = LEGS_READY.r(BELLY, -4f, 0, 0).r(CHEST, -8f, 0, 0).r(HEAD, 8f, 0, 0)
                .r(RA, -175f, 0, 10f).r(RF, -25f, 0, 0).r(SP, -148f, 0, 0)
                .r(LA, -170f, 0, -10f).r(LF, -25f, 0, 0).r(LH, 0, 0, 0);
        // Spear at -332, about one turn past raised's -148, so clip 9 continues from values near
        // -360.
        Pose driven = LEGS_LUNGE.t(HIPS, 0, -3.4f, 0).r(BELLY, 12f, 0, 0).r(CHEST, 40f, 0, 0).r(HEAD, -35f, 0, 0)
                .r(RA, -75f, 0, 8f).r(RF, -15f, 0, 0).r(SP, -332f, 0, 0)
                .r(LA, -65f, 0, -10f).r(LF, -25f, 0, 0).r(LH, 0, 0, 0);
        // Uses clip 7's -360 ROOT snap with a 0.01 restore, here at 13. It ends on driven with
        // CHEST 34, the exact pose clip 9 starts from, so the two clips meet without a jump.
        put(8, Clip.of(42)
                .at(0, ready())
                .at(3, dash).at(8, SPIN_OUT).snap(13, SPIN_OUT.r(ROOT, 0, -360f, 0)).snap(13.01f, SPIN_OUT)
                .at(19, raised).snap(23, driven)
                .at(30, driven.r(CHEST, 36f, 0, 0)).at(42, driven.r(CHEST, 34f, 0, 0)));

        // 拔枪 → 两次旋身 → 上挑 → 收枪
        Pose pulled = READY.r(RA, -60f, 0, 15f).r(RF, -30f, 0, 0).r(SP, -372f, 0, 0);
        Pose spin = SPIN_OUT.r(SP, -360f, 0, 0);
        Pose upWind = UPPER_WIND.r(SP, -320f, 0, 0);
        Pose upHit = UPPER_HIT.r(SP, -355f, 0, 0);
        // Two spins, 8 to 12 and 15 to 20, each closed by a -360 ROOT snap and a restore 0.01
        // later; between 12.01 and 15 the pose holds spin. The end pair repeats clip 7's: SP -440
        // at 35.9, then plain ready at 36.
        put(9, Clip.of(36)
                .at(0, driven.r(CHEST, 34f, 0, 0))
                .at(6, pulled).at(8, spin).snap(12, spin.r(ROOT, 0, -360f, 0)).snap(12.01f, spin)
                .at(15, spin)
                .snap(20, spin.r(ROOT, 0, -360f, 0)).snap(20.01f, spin)
                .at(24, upWind).snap(27, upHit)
                .at(31, upHit.r(CHEST, -14f, -15f, 0))
                .at(35.9f, ready().r(SP, -440f, 0, 0)).snap(36, ready()));
    }

    // ---- 撑竿：扬枪蓄力 → 插枪 → 攀枪 → 立于枪上 ----
    private static void vault() {
        Pose wind = LEGS_READY.r(BELLY, 4f, 30f, 0).r(CHEST, 10f, 35f, 0).r(HEAD, -15f, -50f, 0)
                .r(LA, -60f, 0, 45f).r(LF, -50f, 0, 0).r(LH, 0, 0, 0)
                .r(RA, -160f, 0, 20f).r(RF, -20f, 0, 0).r(SP, 136f, 0, 0);
        Pose planted = LEGS_LUNGE.r(BELLY, 10f, 0, 0).r(CHEST, 30f, 0, 0).r(HEAD, -30f, 0, 0)
                .r(RA, -110f, 0, 10f).r(RF, -10f, 0, 0).r(SP, 55f, 0, 0)
                .r(LA, -110f, 0, -10f).r(LF, -10f, 0, 0).r(LH, 0, 0, 0);
        // climb, perch and kick are the only poses in the class that give ROOT a t offset: (0, 5,
        // -3), (0, 7, -4) and (0, 9, 0).
        Pose climb = LEGS_TUCK.t(ROOT, 0, 5f, -3f).r(BELLY, 0, 0, 0).r(CHEST, 10f, 0, 0).r(HEAD, -15f, 0, 0)
                .r(RA, -160f, 0, 10f).r(RF, -10f, 0, 0).r(SP, 150f, 0, 0)
                .r(LA, -160f, 0, -10f).r(LF, -10f, 0, 0).r(LH, 0, 0, 0);
        Pose perch = climb.t(ROOT, 0, 7, -4).r(RL, -85f, 0, 6f).r(LL, -80f, 0, -6f)
                .r(RS, 70f, 0, 0).r(LS, 75f, 0, 0).r(CHEST, 5f, 0, 0);
        // Ends on perch, the pose clip 11 starts from.
        put(10, Clip.of(22)
                .at(0, ready()).at(10, wind).snap(12, planted)
                .at(16, climb).at(22, perch));

        // Built from an empty Pose instead of a leg-library pose, and the only pose that calls
        // both r and t on ROOT, with a first component of -72 and an offset of 9.
        Pose kick = new Pose()
                .r(ROOT, -72f, 0, 0).t(ROOT, 0, 9, 0)
                .r(RL, -12f, 0, 4f).r(RS, 0, 0, 0).r(RFT, 50f, 0, 0)
                .r(LL, -60f, 0, -6f).r(LS, 75f, 0, 0).r(LFT, 30f, 0, 0)
                .r(BELLY, 4f, 0, 0).r(CHEST, -12f, 0, 0).r(HEAD, 35f, 0, 0)
                .r(RA, -150f, 0, 30f).r(RF, -10f, 0, 0).r(SP, 150f, 0, 0)
                .r(LA, -120f, 0, -40f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        put(11, Clip.of(12)
                .at(0, perch).at(3, kick).at(12, kick.r(HEAD, 25f, 0, 0)));

        // 空中旋身后下落
        Pose spin = LEGS_TUCK.with(SPIN_OUT).with(LEGS_TUCK);
        Pose hang = LEGS_HANG.with(SPIN_OUT).with(LEGS_HANG).r(RA, -40f, 0, 60f).r(SP, -40f, 0, 0);
        // The same one-keyframe -360 ROOT snap as clips 7 to 9, here at 8 with the restore at
        // 8.01. The equal keyframes at 12 and 14 then hold hang.
        put(12, Clip.of(14)
                .at(0, kick).at(3, spin).snap(8, spin.r(ROOT, 0, -360f, 0)).snap(8.01f, spin)
                .at(12, hang).at(14, hang));

        // ---- 落地俯身 → 起身归位 ----
        Pose land = LEGS_DEEP.r(BELLY, 12f, 0, 0).r(CHEST, 38f, 0, 0).r(HEAD, -34f, 0, 0)
                .r(RA, -50f, 0, 40f).r(RF, -20f, 0, 0).r(SP, -60f, 0, 0)
                .r(LA, -30f, 0, -50f).r(LF, -10f, 0, 0).r(LH, -30f, 0, 0);
        // Opens with a snap, so land appears at 0 whatever pose preceded. The 22 keyframe layers
        // ready, chest raised to 16, between two LEGS_CROUCH.
        put(13, Clip.of(32)
                .snap(0, land).at(8, land.r(CHEST, 34f, 0, 0))
                .at(22, LEGS_CROUCH.with(ready().r(CHEST, 16f, 8f, 0)).with(LEGS_CROUCH))
                .at(32, ready()));
    }

    // ---- 持枪于身前转动蓄势 ----
    private static void blades() {
        // RH is non-zero only here (-60) and in the up and shout poses of others (16 and 21);
        // READY keeps it at 0.
        Pose infuse = LEGS_READY.r(BELLY, 2f, 0, 0).r(CHEST, 4f, 0, 0).r(HEAD, -6f, 0, 0)
                .r(RA, -62f, 0, 10f).r(RF, -62f, 0, 0).r(RH, -60f, 0, 0).r(SP, 0, 0, 0)
                .r(LA, -75f, 0, -25f).r(LF, -55f, 0, 0).r(LH, -20f, 0, 0);
        // 枪绕 Y 轴转两整圈，结束时回到起始角度
        put(14, Clip.of(24)
                .at(0, ready()).at(6, infuse).snap(23.9f, infuse.r(SP, 0, 720, 0)).snap(24, infuse));

        // 连击：左右横扫 → 下劈 → 三记上挑
        put(15, Clip.of(78)
                .at(0, infuse)
                .at(4, SW_R_WIND).snap(6, SW_R_HIT)
                .at(9, SW_L_WIND).snap(13, SW_L_HIT).at(16, SW_L_FOLLOW)
                .at(26, OVER_WIND).snap(30, OVER_HIT).at(36, OVER_HIT.r(CHEST, 32f, 0, 0))
                .at(41, UNDER_WIND_R).snap(44, UNDER_HIT_R)
                .at(49, UNDER_WIND_L).snap(52, UNDER_HIT_L)
                .at(57, UNDER_WIND_R).snap(60, UNDER_HIT_R)
                .at(66, UNDER_HIT_R.r(CHEST, -8f, -36f, 0))
                .at(78, ready()));

    }

    // ---- 葫芦：伸手取出 → 仰首饮下 → 放回 → 掩口 ----
    private static void gourd() {
        Pose reach = READY.r(LA, -25f, 0, 40f).r(LF, -45f, 0, 0).r(LH, -10f, 0, 0)
                .r(HEAD, -2f, -12f, 0).r(CHEST, 12f, 8f, 0);
        Pose lift = READY.r(LA, -95f, 0, 25f).r(LF, -105f, 0, 0).r(LH, -30f, 0, 0)
                .r(HEAD, -30f, -18f, 0).r(CHEST, -4f, 8f, 0).r(BELLY, 0, 10f, 0);
        Pose gulp = lift.r(HEAD, -36f, -18f, 0).r(LA, -105f, 0, 25f);
        Pose lower = READY.r(LA, -40f, 0, 20f).r(LF, -60f, 0, 0).r(HEAD, -6f, -18f, 0)
                .r(CHEST, 8f, 8f, 0);
        Pose cover = READY.r(LA, -80f, 0, 25f).r(LF, -115f, 0, 0).r(LH, -20f, 0, 0)
                .r(HEAD, 4f, -18f, 0).r(CHEST, 14f, 8f, 0);
        // All five gourd poses start from READY and name only upper-body parts after it. Keyframes
        // fall 4 to 7 units apart, and gulp at 18 and its variant at 24 differ only in HEAD, (-36,
        // -18) against (-34, -16).
        put(16, Clip.of(38)
                .at(0, ready()).at(7, reach).at(12, lift).at(18, gulp)
                .at(24, gulp.r(HEAD, -34f, -16f, 0)).at(30, lower)
                .at(34, cover).at(38, cover.r(CHEST, 16f, 8f, 0)));

        // 前倾喷吐，上身由左转向右
        Pose breatheLeft = LEGS_LUNGE.r(BELLY, 8f, -15f, 0).r(CHEST, 20f, -20f, 0).r(HEAD, -25f, -30f, 0)
                .r(RA, -30f, 0, 12f).r(RF, -58f, 0, 0).r(SP, -80f, 0, 0)
                .r(LA, -30f, 0, -50f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        // breatheMid zeroes the second components that breatheLeft and breatheRight mirror: BELLY
        // -15 and 15, CHEST -20 and 22, HEAD -30 and 30.
        Pose breatheMid = breatheLeft.r(BELLY, 8f, 0, 0).r(CHEST, 20f, 0, 0).r(HEAD, -25f, 0, 0);
        Pose breatheRight = breatheLeft.r(BELLY, 8f, 15f, 0).r(CHEST, 20f, 22f, 0).r(HEAD, -25f, 30f, 0);
        // Snaps to cover at 0, then to breatheLeft at 2. The sweep to breatheRight spans 2 to 26
        // and passes breatheMid at 14, 12 units from each end.
        put(17, Clip.of(34)
                .snap(0, cover).snap(2, breatheLeft)
                .at(14, breatheMid).at(26, breatheRight)
                .at(34, ready()));
    }

    // ---- 黑风：蹲身聚风 → 隐身 → 俯冲 → 扎地召唤 → 力竭 → 被击倒 ----
    private static void blackWind() {
        Pose call = LEGS_CROUCH.r(BELLY, 10f, 0, 0).r(CHEST, 25f, 0, 0).r(HEAD, -10f, 0, 0)
                .r(RA, -30f, 0, 55f).r(RF, -20f, 0, 0).r(SP, -90f, 0, 0)
                .r(LA, -30f, 0, -55f).r(LF, -20f, 0, 0).r(LH, -20f, 0, 0);
        // Ends on call with CHEST 30, the same pose the shared still clip holds, so clip 18 leads
        // into slots 19 to 21 without a jump.
        put(18, Clip.of(26).at(0, ready()).at(6, call).at(26, call.r(CHEST, 30f, 0, 0)));

        // 隐身期间的三个动作共用同一个静止片段
        Clip still = Clip.of(10).at(0, call.r(CHEST, 30f, 0, 0)).at(10, call.r(CHEST, 30f, 0, 0));
        AnimationDefinition hidden = still.build();
        // Stored directly rather than through put, which would call build again, so slots 19, 20
        // and 21 hold the same object.
        CLIPS[19] = hidden;
        CLIPS[20] = hidden;
        CLIPS[21] = hidden;

        // 俯冲
        put(22, Clip.of(7).at(0, DIVE).at(7, DIVE));

        // 扎地 → 展臂召唤 → 蹲身聚势 → 爆发
        Pose slam = STUCK.r(LA, -30f, 0, -45f).r(LF, -10f, 0, 0).r(LH, -40f, 0, 0).r(SP, 18f, 0, 0);
        Pose summon = LEGS_WIDE.r(BELLY, -2f, 0, 0).r(CHEST, -6f, 0, 0).r(HEAD, -4f, 0, 0)
                .r(RA, -100f, 0, 40f).r(RF, -60f, 0, 0).r(SP, -12f, 0, 0)
                .r(LA, -80f, 0, -60f).r(LF, -30f, 0, 0).r(LH, -30f, 0, 0);
        Pose gather = LEGS_CROUCH.r(BELLY, 6f, 0, 0).r(CHEST, 10f, 0, 0).r(HEAD, -12f, 0, 0)
                .r(RA, -70f, 0, 20f).r(RF, -80f, 0, 0).r(SP, -32f, 0, 0)
                .r(LA, -60f, 0, -20f).r(LF, -90f, 0, 0).r(LH, -20f, 0, 0);
        Pose burst = LEGS_WIDE.r(BELLY, -6f, 0, 0).r(CHEST, -18f, 0, 0).r(HEAD, -10f, 0, 0)
                .r(RA, -130f, 0, 70f).r(RF, -10f, 0, 0).r(SP, -50f, 0, 0)
                .r(LA, -130f, 0, -70f).r(LF, -10f, 0, 0).r(LH, 0, 0, 0);
        // slam is snapped in at 0, summon spans 18 to 34, gather comes at 46, and burst is snapped
        // in at 50. The clip ends on burst, the pose clip 24 starts from.
        put(23, Clip.of(60)
                .snap(0, slam).at(10, slam.r(CHEST, 36f, 0, 0))
                .at(18, summon).at(34, summon.r(CHEST, -8f, 0, 0))
                .at(46, gather)
                .snap(50, burst).at(56, burst.r(CHEST, -14f, 0, 0)).at(60, burst));

        // 力竭喘息
        Pose tired = LEGS_READY.t(HIPS, 0, -1.6f, 0)
                .r(BELLY, 14f, 0, 0).r(CHEST, 30f, 0, 0).r(HEAD, -20f, 0, 0)
                .r(RA, -20f, 0, 15f).r(RF, -25f, 0, 0).r(SP, -120f, 0, 0)
                .r(LA, -35f, 0, -5f).r(LF, -35f, 0, 0).r(LH, -20f, 0, 0);
        // Starts on burst to match clip 23's last frame. tired is held at 8 and 24 with one
        // lighter-chest variant (26 against 30) at 16, and the clip blends to ready by 34.
        put(24, Clip.of(34)
                .at(0, burst).at(8, tired).at(16, tired.r(CHEST, 26f, 0, 0))
                .at(24, tired).at(34, ready()));

        // 被击退 → 跪地 → 起身
        Pose thrown = LEGS_CROUCH.t(HIPS, 0, -3f, 2f).r(BELLY, -8f, 0, 0).r(CHEST, -25f, 0, 0).r(HEAD, -20f, 0, 0)
                .r(RA, 10f, 0, 50f).r(RF, -20f, 0, 0).r(SP, -100f, 0, 0)
                .r(LA, 10f, 0, -50f).r(LF, -20f, 0, 0).r(LH, 0, 0, 0);
        // Snaps to thrown at 0 with no blend from the prior pose. KNEEL is reached by 6, shifts
        // slightly in chest and head by 36, and blends to ready by 50.
        put(25, Clip.of(50)
                .snap(0, thrown).at(6, KNEEL)
                .at(36, KNEEL.r(CHEST, 26f, 0, 0).r(HEAD, 8f, 0, 0))
                .at(50, ready()));
    }

    // ---- 雾遁：蹲身蓄势 → 俯冲 → 扎地起身 → 三记横扫 ----
    private static void mist() {
        Pose crouch = LEGS_CROUCH.r(BELLY, 10f, 0, 0).r(CHEST, 25f, 0, 0).r(HEAD, -15f, 0, 0)
                .r(RA, -50f, 0, 20f).r(RF, -60f, 0, 0).r(SP, -60f, 0, 0)
                .r(LA, -70f, 0, 30f).r(LF, -80f, 0, 0).r(LH, 0, 0, 0);
        put(26, Clip.of(14).at(0, ready()).at(4, crouch).at(14, crouch));
        // Equal keyframes at 0 and 10 hold crouch, the pose clip 26 ends on.
        put(27, Clip.of(10).at(0, crouch).at(10, crouch));

        // Holds DIVE for 14 units, twice as long as clip 22's 7-unit hold of the same pose.
        put(28, Clip.of(14).at(0, DIVE).at(14, DIVE));

        // Same ending shape as clip 13, the crouch-over-ready composite and then ready, but it
        // starts from STUCK and places the composite at 18 instead of 22.
        put(29, Clip.of(30)
                .snap(0, STUCK).at(8, STUCK.r(CHEST, 38f, 0, 0))
                .at(18, LEGS_CROUCH.with(ready().r(CHEST, 16f, 8f, 0)).with(LEGS_CROUCH))
                .at(30, ready()));

        // Only the last sweep gets a follow pose; the first two go wind-up, snapped hit, then
        // straight to the next wind-up.
        put(30, Clip.of(34)
                .at(0, SW_R_WIND).snap(8, SW_R_HIT)
                .at(11, SW_L_WIND).snap(15, SW_L_HIT)
                .at(18, SW_R_WIND).snap(22, SW_R_HIT).at(26, SW_R_FOLLOW)
                .at(34, ready()));
    }

    // ---- 受击 / 举枪转枪呐喊 ----
    private static void others() {
        // Both opening keyframes are snaps, so the clip starts from ready whatever came before and
        // jumps to RECOIL at 3.
        put(31, Clip.of(24).snap(0, ready()).snap(3, RECOIL)
                .at(7, RECOIL.r(CHEST, -28f, 0, 0).r(HEAD, -22f, 0, 0))
                .at(14, LEGS_CROUCH.with(ready().r(CHEST, 22f, 0, 0)).with(LEGS_CROUCH)).at(24, ready()));

        // 右手高举长枪，枪绕 Y 轴转三圈
        Pose up = LEGS_WIDE.r(BELLY, -4f, 0, 0).r(CHEST, -12f, 0, 0).r(HEAD, 10f, 0, 0)
                .r(RA, -170f, 0, 10f).r(RF, -10f, 0, 0).r(RH, 16f, 0, 0).r(SP, 0, 0, 0)
                .r(LA, -40f, 0, -50f).r(LF, -20f, 0, 0).r(LH, -20f, 0, 0);
        Pose shout = up.r(CHEST, -20f, 0, 0).r(HEAD, -30f, 0, 0).r(RA, -175f, 0, 5f)
                .r(RH, 21f, 0, 0)
                .r(LA, -30f, 0, -70f);
        // The spear's second component, 0 in up, is 1080 from 20 through 35.9, three whole turns.
        // At 35.9 the pose is ready with SP (-80, 1080, 0), READY's own spear value plus that
        // offset, and the snap at 36 removes only the offset.
        put(32, Clip.of(36)
                .at(0, ready())
                .at(6, up)
                .snap(20, up.r(SP, 0, 1080, 0))
                .at(24, shout.r(SP, 0, 1080, 0))
                .at(28, shout.r(SP, 0, 1080, 0))
                .at(35.9f, ready().r(SP, -80f, 1080, 0)).snap(36, ready()));

    }

    /**
     * Builds the clip at once and stores it; a later put to the same index would overwrite it. In
     * every call here the Clip.of argument equals the time of the last keyframe; for example,
     * Clip.of(40) ends with a keyframe at 40.
     */
    private static void put(int action, Clip clip) {
        CLIPS[action] = clip.build();
    }

    // 编号越界时返回 null
    static AnimationDefinition clip(int action) {
        // Any index from 0 to 32 yields a non-null clip once class initialisation has finished,
        // because the static block fills all 33 slots.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private and empty: every member is static, so no instance is ever needed.
     */
    private BlackWindClips() {}
}
