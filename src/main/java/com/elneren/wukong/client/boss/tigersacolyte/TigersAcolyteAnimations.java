/*
 * Defines reusable poses as static fields, each built with AcolytePose's fluent calls or derived
 * from an earlier pose through with, and strings them into AnimationDefinition clips keyed at
 * integer times. IDLE_CLIP fills slot 0 of a fifteen-slot table and fourteen non-looping clips
 * fill slots 1 to 14, while WALK stays outside the table. Slot i takes its length from
 * TigersAcolyteEntity.LENGTH[i], so both tables share one index scheme. forAction is the only
 * lookup into the table. Java runs static initializers in textual order, so every pose must be
 * declared before any pose or clip that uses it.
 */
package com.elneren.wukong.client.boss.tigersacolyte;

import com.elneren.wukong.boss.tigersacolyte.TigersAcolyteEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * 虎随子各动作的关键帧动画（逐包件：整体→躯干→头→长剑→利爪→腿）。
 */
final class TigersAcolyteAnimations {
    // ===== 基准姿态 =====
    static final AcolytePose STAND = AcolytePose.pose();

    // ===== 基础部件（复用）=====
    static final AcolytePose CROUCH = AcolytePose.pose()
            .p("whole", 0.0F, -3.0F, 0.0F)
            .r("body", 12.0F, 0.0F, 0.0F)
            .r("chest", 6.0F, 0.0F, 0.0F)
            .r("head", -16.0F, 0.0F, 0.0F)
            .sword(-55.0F, 15.0F, 10.0F, -115.0F, 5.0F)
            .claw(-25.0F, 0.0F, -25.0F, -60.0F)
            .legs(-45.0F, 62.0F, -17.0F, -38.0F, 56.0F, -18.0F)
            .wide(6.0F);

    /**
     * The argument pose supplies only a lower whole entry and larger leg values. CROUCH_DEEP is
     * both the last key of CLIPS[1] and the first key of CLIPS[2], so editing it changes both
     * clips at the point where they meet.
     */
    static final AcolytePose CROUCH_DEEP = CROUCH.with(AcolytePose.pose()
            .p("whole", 0.0F, -4.5F, 0.0F)
            .legs(-52.0F, 72.0F, -20.0F, -45.0F, 66.0F, -21.0F));

    /**
     * Used once, at key 3 of CLIPS[2], between CROUCH_DEEP at 0 and OVERHEAD at 8.
     */
    static final AcolytePose SPRING = AcolytePose.pose()
            .p("whole", 0.0F, 1.0F, 0.0F)
            .r("body", -6.0F, 0.0F, 0.0F)
            .r("chest", -8.0F, 0.0F, 0.0F)
            .r("head", 12.0F, 0.0F, 0.0F)
            .sword(-140.0F, 10.0F, 0.0F, -160.0F, -20.0F)
            .claw(-60.0F, -20.0F, -30.0F, -90.0F)
            .legs(10.0F, 2.0F, 15.0F, 18.0F, 5.0F, 20.0F);

    static final AcolytePose OVERHEAD = AcolytePose.pose()
            .p("whole", 0.0F, 1.0F, 0.0F)
            .r("body", -10.0F, 0.0F, 0.0F)
            .r("chest", -8.0F, 0.0F, 0.0F)
            .r("head", 10.0F, 0.0F, 0.0F)
            .sword(-150.0F, 5.0F, 5.0F, -128.0F, 172.0F)
            .claw(-100.0F, -35.0F, -30.0F, -100.0F)
            .legs(-62.0F, 85.0F, 0.0F, -35.0F, 75.0F, 0.0F);

    /**
     * The argument raises the whole entry from 1.0 to 1.6 and replaces the sword values.
     * OVERHEAD_B ends CLIPS[2] and is the opening key of both CLIPS[3] and CLIPS[4].
     */
    static final AcolytePose OVERHEAD_B = OVERHEAD.with(AcolytePose.pose().p("whole", 0.0F, 1.6F, 0.0F)
            .sword(-155.0F, 5.0F, 5.0F, -134.0F, 170.0F));

    static final AcolytePose DIVING = AcolytePose.pose()
            .r("body", 6.0F, 0.0F, 0.0F)
            .r("chest", 6.0F, 0.0F, 0.0F)
            .r("head", -6.0F, 0.0F, 0.0F)
            .sword(-120.0F, 4.0F, 4.0F, -100.0F, 178.0F)
            .claw(-110.0F, -40.0F, -40.0F, -120.0F)
            .legs(-25.0F, 35.0F, 0.0F, -12.0F, 25.0F, 0.0F);

    static final AcolytePose IMPALED = AcolytePose.pose()
            .p("whole", 0.0F, -5.0F, -1.0F)
            .r("body", 24.0F, 0.0F, 0.0F)
            .r("chest", 14.0F, 0.0F, 0.0F)
            .r("head", -30.0F, 0.0F, 0.0F)
            .sword(-42.0F, 4.0F, 4.0F, -52.0F, 180.0F)
            .claw(-20.0F, -25.0F, -35.0F, -45.0F)
            .legs(-62.0F, 92.0F, -30.0F, -12.0F, 85.0F, -45.0F)
            .wide(5.0F);

    /**
     * Only the whole entry is supplied (y -6 against IMPALED's -5). In CLIPS[5] it is keyed at 3,
     * between IMPALED keys at 0 and 12.
     */
    static final AcolytePose IMPALED_LOW = IMPALED.with(AcolytePose.pose().p("whole", 0.0F, -6.0F, -1.0F));

    static final AcolytePose WRENCH = AcolytePose.pose()
            .p("whole", 0.0F, -2.0F, 0.0F)
            .r("body", 10.0F, 0.0F, 0.0F)
            .r("chest", 0.0F, 0.0F, 0.0F)
            .r("head", -8.0F, 0.0F, 0.0F)
            .sword(-70.0F, 10.0F, 10.0F, -125.0F, 40.0F)
            .claw(-15.0F, -10.0F, -25.0F, -40.0F)
            .legs(-30.0F, 45.0F, -10.0F, -15.0F, 40.0F, -15.0F);

    /**
     * Holds only leg and wide values. It is passed to with by both WIND_R and RAISE_HIGH, so its
     * numbers feed both pose chains, including WIND_R2 and RAISE_HIGH2.
     */
    static final AcolytePose LEGS_WIDE = AcolytePose.pose()
            .legs(-28.0F, 36.0F, -8.0F, 12.0F, 26.0F, -10.0F).wide(7.0F);

    // 旋身重斩（右前式起手）
    static final AcolytePose WIND_R = AcolytePose.pose()
            .r("body", 2.0F, 12.0F, 0.0F)
            .r("chest", -4.0F, 32.0F, 0.0F)
            .r("head", 0.0F, -34.0F, 0.0F)
            .sword(-75.0F, 68.0F, 18.0F, -95.0F, 96.0F)
            .claw(-45.0F, -35.0F, -25.0F, -65.0F)
            .with(LEGS_WIDE);
    /**
     * The argument turns the chest y from 32 to 38 and the head y from -34 to -40 and replaces the
     * sword values. In CLIPS[6] and CLIPS[7] it follows WIND_R three units later, at 9 and again
     * at 41.
     */
    static final AcolytePose WIND_R2 = WIND_R.with(AcolytePose.pose()
            .r("chest", -4.0F, 38.0F, 0.0F)
            .r("head", 0.0F, -40.0F, 0.0F)
            .sword(-78.0F, 76.0F, 20.0F, -96.0F, 98.0F));
    /**
     * Compared with HIT_LR, the body, chest and head y values have opposite signs (-14, -38, 40
     * against 14, 38, -40) and the leg and wide values are identical, but the sword and claw
     * values are not mirrored.
     */
    static final AcolytePose HIT_RL = AcolytePose.pose()
            .p("whole", 0.0F, -1.0F, -2.0F)
            .r("body", 4.0F, -14.0F, 0.0F)
            .r("chest", 0.0F, -38.0F, 0.0F)
            .r("head", 0.0F, 40.0F, 0.0F)
            .sword(-86.0F, -55.0F, 0.0F, -88.0F, 92.0F)
            .claw(-15.0F, -10.0F, -30.0F, -40.0F)
            .legs(-34.0F, 30.0F, 4.0F, 18.0F, 18.0F, -8.0F).wide(7.0F);
    /**
     * Starts a chain in which each pose is derived from the one before: HIT_RL, then FOLLOW_L,
     * then WIND_L, then WIND_L2. Here the chest y goes from -38 to -48 and the head y from 40 to
     * 48.
     */
    static final AcolytePose FOLLOW_L = HIT_RL.with(AcolytePose.pose()
            .r("chest", 0.0F, -48.0F, 0.0F)
            .r("head", 0.0F, 48.0F, 0.0F)
            .sword(-78.0F, -76.0F, -8.0F, -82.0F, 100.0F));
    /**
     * Derived from FOLLOW_L rather than from a fresh pose. It adds a small whole offset and
     * replaces the chest and sword values.
     */
    static final AcolytePose WIND_L = FOLLOW_L.with(AcolytePose.pose()
            .p("whole", 0.0F, -0.5F, -1.0F)
            .r("chest", -4.0F, -44.0F, 0.0F)
            .sword(-80.0F, -72.0F, -12.0F, -96.0F, 88.0F));
    static final AcolytePose WIND_L2 = WIND_L.with(AcolytePose.pose()
            .r("chest", -4.0F, -50.0F, 0.0F)
            .sword(-82.0F, -80.0F, -14.0F, -98.0F, 86.0F));
    /**
     * Opens the second half of the swing in CLIPS[6] and CLIPS[7] at key 27, straight after
     * WIND_L2 at 25.
     */
    static final AcolytePose HIT_LR = AcolytePose.pose()
            .p("whole", 0.0F, -1.0F, -2.0F)
            .r("body", 4.0F, 14.0F, 0.0F)
            .r("chest", 0.0F, 38.0F, 0.0F)
            .r("head", 0.0F, -40.0F, 0.0F)
            .sword(-86.0F, 60.0F, 0.0F, -88.0F, 92.0F)
            .claw(-50.0F, -40.0F, -30.0F, -70.0F)
            .legs(-34.0F, 30.0F, 4.0F, 18.0F, 18.0F, -8.0F).wide(7.0F);
    /**
     * Its chest and head y values (48 and -48) are the sign-flipped values of FOLLOW_L. At key 37
     * it is followed by WIND_R, which starts the right-side windup again.
     */
    static final AcolytePose FOLLOW_R = HIT_LR.with(AcolytePose.pose()
            .r("chest", 0.0F, 48.0F, 0.0F)
            .r("head", 0.0F, -48.0F, 0.0F)
            .sword(-78.0F, 80.0F, 8.0F, -82.0F, 100.0F));

    // 高举连斩
    static final AcolytePose RAISE_HIGH = AcolytePose.pose()
            .p("whole", 0.0F, 0.5F, 0.0F)
            .r("body", -8.0F, 10.0F, 0.0F)
            .r("chest", -10.0F, 28.0F, 0.0F)
            .r("head", 8.0F, -30.0F, 0.0F)
            .sword(-165.0F, 32.0F, 18.0F, -172.0F, -15.0F)
            .claw(-50.0F, -30.0F, -30.0F, -60.0F)
            .with(LEGS_WIDE);
    /**
     * Keyed at 60 in CLIPS[7], six units after RAISE_HIGH at 54. It raises the whole entry and
     * turns the chest further, from 28 to 32.
     */
    static final AcolytePose RAISE_HIGH2 = RAISE_HIGH.with(AcolytePose.pose()
            .p("whole", 0.0F, 1.0F, 1.0F)
            .r("chest", -14.0F, 32.0F, 0.0F)
            .sword(-168.0F, 36.0F, 20.0F, -176.0F, -25.0F));
    static final AcolytePose CUT_DOWN = AcolytePose.pose()
            .p("whole", 0.0F, -3.0F, -2.5F)
            .r("body", 22.0F, -10.0F, 0.0F)
            .r("chest", 10.0F, -30.0F, 0.0F)
            .r("head", -24.0F, 30.0F, 0.0F)
            .sword(-48.0F, -38.0F, 0.0F, -62.0F, 125.0F)
            .claw(-10.0F, -20.0F, -35.0F, -35.0F)
            .legs(-50.0F, 50.0F, 0.0F, 25.0F, 25.0F, -10.0F).wide(7.0F);
    /**
     * Lowers the whole y from -3 to -3.5 and replaces the sword values. In CLIPS[7] it is keyed at
     * 68, before the recovery pose at 76 and STAND at 82.
     */
    static final AcolytePose CUT_LOW = CUT_DOWN.with(AcolytePose.pose()
            .p("whole", 0.0F, -3.5F, -2.5F)
            .sword(-40.0F, -45.0F, 0.0F, -50.0F, 140.0F));

    // 交剪利爪
    static final AcolytePose SWORD_UP = AcolytePose.pose().sword(-15.0F, 25.0F, 25.0F, -70.0F, 15.0F);
    /**
     * Its sword values are written out and equal SWORD_UP's (-15, 25, 25, -70, 15) rather than
     * taken from it with with. Editing one does not change the other.
     */
    static final AcolytePose CL_OUT = AcolytePose.pose()
            .r("body", 4.0F, -10.0F, 0.0F)
            .r("chest", 0.0F, -32.0F, 0.0F)
            .r("head", 0.0F, 30.0F, 0.0F)
            .sword(-15.0F, 25.0F, 25.0F, -70.0F, 15.0F)
            .claw(-78.0F, -72.0F, 0.0F, -84.0F)
            .legs(-22.0F, 30.0F, -6.0F, 8.0F, 24.0F, -8.0F).wide(6.0F);
    /**
     * The counterpart of CL_OUT: the claw y is 55 instead of -72, and the body, chest and head y
     * values roughly flip sign. CLIPS[8] alternates between the two.
     */
    static final AcolytePose CL_IN = AcolytePose.pose()
            .p("whole", 0.0F, -0.5F, -1.5F)
            .r("body", 6.0F, 12.0F, 0.0F)
            .r("chest", 0.0F, 32.0F, 0.0F)
            .r("head", 0.0F, -30.0F, 0.0F)
            .sword(-10.0F, 30.0F, 30.0F, -60.0F, 20.0F)
            .claw(-88.0F, 55.0F, 0.0F, -92.0F)
            .legs(-34.0F, 30.0F, 4.0F, 16.0F, 18.0F, -8.0F).wide(6.0F);
    /**
     * Supplies only claw values, lifting the first from -88 to -108.
     */
    static final AcolytePose CL_IN_HIGH = CL_IN.with(AcolytePose.pose().claw(-108.0F, 50.0F, 0.0F, -112.0F));
    /**
     * Lowers the whole entry to -1.5 and eases the claw from -78 to -62. It is keyed at 28 in
     * CLIPS[8], before the low keys.
     */
    static final AcolytePose CL_OUT_LOW = CL_OUT.with(AcolytePose.pose()
            .p("whole", 0.0F, -1.5F, -1.5F)
            .claw(-62.0F, -70.0F, 0.0F, -66.0F));
    // 下劈 + 起身
    static final AcolytePose CL_LOW = AcolytePose.pose()
            .p("whole", 0.0F, -3.0F, 0.0F)
            .r("body", 22.0F, 0.0F, 0.0F)
            .r("chest", 8.0F, 10.0F, 0.0F)
            .r("head", -26.0F, -8.0F, 0.0F)
            .sword(-20.0F, 30.0F, 30.0F, -70.0F, 20.0F)
            .claw(25.0F, -15.0F, -15.0F, 15.0F)
            .legs(-48.0F, 62.0F, -14.0F, -6.0F, 52.0F, -30.0F).wide(6.0F);
    /**
     * Sinks the whole entry further (-3.5) and shifts the claw. It is keyed three units after
     * CL_LOW, at 37.
     */
    static final AcolytePose CL_LOW2 = CL_LOW.with(AcolytePose.pose()
            .p("whole", 0.0F, -3.5F, 0.5F)
            .claw(30.0F, -18.0F, -15.0F, 22.0F));
    /**
     * Keyed at both 40 and 46 in CLIPS[8], so the pose is held between those keys.
     */
    static final AcolytePose CL_RISE = AcolytePose.pose()
            .p("whole", 0.0F, 1.5F, -2.0F)
            .r("body", -12.0F, 0.0F, 0.0F)
            .r("chest", -10.0F, -12.0F, 0.0F)
            .r("head", 12.0F, 10.0F, 0.0F)
            .sword(-25.0F, 30.0F, 30.0F, -80.0F, 20.0F)
            .claw(-165.0F, 10.0F, -10.0F, -175.0F)
            .legs(-30.0F, 20.0F, 5.0F, 25.0F, 15.0F, 10.0F);

    // 凝力远掷
    static final AcolytePose AIM = AcolytePose.pose()
            .r("body", 5.0F, 10.0F, 0.0F)
            .r("chest", 0.0F, 28.0F, 0.0F)
            .r("head", -4.0F, -36.0F, 0.0F)
            .sword(52.0F, 22.0F, 14.0F, -88.0F, 92.0F)
            .claw(-82.0F, -12.0F, -12.0F, -86.0F)
            .legs(-36.0F, 42.0F, -8.0F, 16.0F, 30.0F, -12.0F).wide(6.0F);
    /**
     * The first key after STAND in CLIPS[9], at 7. It has a smaller chest turn (18 against 28) and
     * smaller sword values than AIM, which follows at 10.
     */
    static final AcolytePose AIM_A = AIM.with(AcolytePose.pose().r("chest", 0.0F, 18.0F, 0.0F)
            .sword(30.0F, 18.0F, 12.0F, -70.0F, 70.0F));

    // 横扫直劈
    static final AcolytePose LUNGE = AcolytePose.pose()
            .p("whole", 0.0F, -2.0F, -5.0F)
            .r("body", 18.0F, -6.0F, 0.0F)
            .r("chest", 4.0F, -12.0F, 0.0F)
            .r("head", -20.0F, 14.0F, 0.0F)
            .sword(-88.0F, -4.0F, 0.0F, -90.0F, 90.0F)
            .claw(15.0F, 10.0F, -30.0F, 5.0F)
            .legs(-58.0F, 38.0F, 12.0F, 36.0F, 14.0F, 6.0F);
    /**
     * Keyed at 2 in CLIPS[10], between AIM at 0 and LUNGE at 4. It replaces only the whole and
     * sword entries.
     */
    static final AcolytePose LUNGE_A = LUNGE.with(AcolytePose.pose().p("whole", 0.0F, -1.0F, -2.5F)
            .sword(-50.0F, 6.0F, 4.0F, -86.0F, 90.0F));

    // 收力爪
    static final AcolytePose GATHER = AcolytePose.pose()
            .p("whole", 0.0F, -4.0F, 1.0F)
            .r("body", 22.0F, 14.0F, 0.0F)
            .r("chest", 6.0F, 42.0F, 0.0F)
            .r("head", -22.0F, -50.0F, 0.0F)
            .sword(36.0F, 30.0F, 22.0F, 22.0F, -122.0F)
            .claw(-62.0F, 22.0F, -8.0F, -80.0F)
            .legs(-50.0F, 76.0F, -22.0F, -4.0F, 60.0F, -40.0F).wide(9.0F);
    /**
     * Precedes GATHER in CLIPS[11], at 8 against GATHER's 13. It is a shallower version with whole
     * y -2 instead of -4.
     */
    static final AcolytePose GATHER_A = GATHER.with(AcolytePose.pose()
            .p("whole", 0.0F, -2.0F, 0.5F)
            .r("chest", 4.0F, 30.0F, 0.0F)
            .sword(10.0F, 25.0F, 18.0F, -10.0F, -80.0F));
    /**
     * Supplies only a deeper whole entry (-4.8, 1.5). It is the final key of CLIPS[11] and the
     * first key of CLIPS[12].
     */
    static final AcolytePose GATHER_DEEP = GATHER.with(AcolytePose.pose()
            .p("whole", 0.0F, -4.8F, 1.5F));
    /**
     * Keyed at 2 in CLIPS[12], between GATHER_DEEP and CUT_THROUGH.
     */
    static final AcolytePose DASH = AcolytePose.pose()
            .p("whole", 0.0F, -3.0F, -3.0F)
            .r("body", 38.0F, 8.0F, 0.0F)
            .r("chest", 6.0F, 22.0F, 0.0F)
            .r("head", -40.0F, -24.0F, 0.0F)
            .sword(30.0F, 22.0F, 14.0F, 14.0F, -104.0F)
            .claw(-40.0F, 12.0F, -20.0F, -60.0F)
            .legs(-72.0F, 42.0F, 12.0F, 52.0F, 42.0F, -12.0F);
    static final AcolytePose CUT_THROUGH = AcolytePose.pose()
            .p("whole", 0.0F, -3.0F, -2.0F)
            .r("body", 30.0F, -10.0F, 0.0F)
            .r("chest", 4.0F, -30.0F, 0.0F)
            .r("head", -32.0F, 30.0F, 0.0F)
            .sword(-70.0F, -40.0F, 0.0F, -82.0F, 92.0F)
            .claw(0.0F, 20.0F, -30.0F, -10.0F)
            .legs(-60.0F, 40.0F, 10.0F, 40.0F, 35.0F, -10.0F);
    static final AcolytePose FINISH = AcolytePose.pose()
            .p("whole", 0.0F, -2.0F, -1.0F)
            .r("body", 18.0F, -16.0F, 0.0F)
            .r("chest", 2.0F, -48.0F, 0.0F)
            .r("head", -18.0F, 44.0F, 0.0F)
            .sword(-86.0F, -80.0F, 0.0F, -90.0F, 96.0F)
            .claw(12.0F, 30.0F, -22.0F, -8.0F)
            .legs(-34.0F, 50.0F, -10.0F, 22.0F, 32.0F, -10.0F).wide(8.0F);
    /**
     * Keyed at 15 in CLIPS[13], after FINISH has been held from 0 to 8.
     */
    static final AcolytePose FLICK = FINISH.with(AcolytePose.pose()
            .p("whole", 0.0F, -1.0F, -1.0F)
            .sword(-55.0F, -60.0F, 0.0F, -38.0F, 150.0F));

    // 受击
    static final AcolytePose FLINCH = AcolytePose.pose()
            .p("whole", 0.0F, 0.0F, 2.0F)
            .r("body", -16.0F, 0.0F, 0.0F)
            .r("chest", -14.0F, 0.0F, 0.0F)
            .r("head", -18.0F, 0.0F, 0.0F)
            .r("jaw", 22.0F, 0.0F, 0.0F)
            .sword(-5.0F, 35.0F, 40.0F, -40.0F, 60.0F)
            .claw(-20.0F, -30.0F, -40.0F, -30.0F)
            .legs(12.0F, 10.0F, 0.0F, -22.0F, 16.0F, 0.0F);
    /**
     * Reduces FLINCH's values, for example body x from -16 to -8 and jaw x from 22 to 8, and adds
     * y turns. In CLIPS[14], FLINCH is keyed at 4 and FLINCH_B at 14.
     */
    static final AcolytePose FLINCH_B = FLINCH.with(AcolytePose.pose()
            .p("whole", 0.0F, 0.0F, 1.0F)
            .r("body", -8.0F, 8.0F, 0.0F)
            .r("chest", -6.0F, 10.0F, 0.0F)
            .r("head", -8.0F, 12.0F, 0.0F)
            .r("jaw", 8.0F, 0.0F, 0.0F));

    // 待机 / 行走（循环）
    static final AnimationDefinition IDLE_CLIP = AcolytePose.clip(60.0F, true, 0,
            STAND, 30, AcolytePose.pose().p("whole", 0.0F, 0.4F, 0.0F)
                    .r("chest", -2.5F, 0.0F, 0.0F).r("head", 3.0F, 0.0F, 0.0F).r("jaw", 4.0F, 0.0F, 0.0F)
                    .r("right_arm", -2.0F, 0.0F, 0.0F).r("left_forearm", -4.0F, 0.0F, 0.0F)
                    .r("claws", -5.0F, 0.0F, 0.0F),
            60, STAND);

    /**
     * Keys 0 and 24 use identical values, so the looped clip meets itself at the seam. Key 12
     * swaps the first and last three leg arguments of key 0 and flips the signs of the body, head
     * and arm entries. Keys 6 and 18 do the same for the raised mid-step poses.
     */
    static final AnimationDefinition WALK = AcolytePose.clip(24.0F, true, 0,
            AcolytePose.pose().legs(-28.0F, 8.0F, 6.0F, 22.0F, 26.0F, -10.0F)
                    .r("body", 0.0F, 6.0F, 0.0F).r("head", 0.0F, -6.0F, 0.0F)
                    .r("left_arm", 12.0F, 0.0F, 0.0F).r("right_arm", -4.0F, 0.0F, 0.0F),
            6, AcolytePose.pose().p("whole", 0.0F, 0.6F, 0.0F).legs(-8.0F, 4.0F, 0.0F, 4.0F, 46.0F, -14.0F),
            12, AcolytePose.pose().legs(22.0F, 26.0F, -10.0F, -28.0F, 8.0F, 6.0F)
                    .r("body", 0.0F, -6.0F, 0.0F).r("head", 0.0F, 6.0F, 0.0F)
                    .r("left_arm", -12.0F, 0.0F, 0.0F).r("right_arm", 4.0F, 0.0F, 0.0F),
            18, AcolytePose.pose().p("whole", 0.0F, 0.6F, 0.0F).legs(4.0F, 46.0F, -14.0F, -8.0F, 4.0F, 0.0F),
            24, AcolytePose.pose().legs(-28.0F, 8.0F, 6.0F, 22.0F, 26.0F, -10.0F)
                    .r("body", 0.0F, 6.0F, 0.0F).r("head", 0.0F, -6.0F, 0.0F)
                    .r("left_arm", 12.0F, 0.0F, 0.0F).r("right_arm", -4.0F, 0.0F, 0.0F));

    /**
     * Sized to fifteen, and every slot from 0 to 14 is assigned in the static block below. It must
     * be declared before that block, because the block writes into it.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[15];

    static {
        // IDLE_CLIP keys STAND at 0 and 60 with a small offset pose at 30, so each loop begins and
        // ends on the base pose.
        CLIPS[0] = IDLE_CLIP;

        // After the length and the loop flag, the arguments alternate between an integer key time
        // and a pose, beginning with time 0. The length comes from TigersAcolyteEntity.LENGTH at
        // the same index as the slot.
        CLIPS[1] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[1], false, 0,
                STAND, 6, CROUCH, 12, CROUCH_DEEP);
        // Begins on CROUCH_DEEP, the last key of CLIPS[1].
        CLIPS[2] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[2], false, 0,
                CROUCH_DEEP, 3, SPRING, 8, OVERHEAD, 12, OVERHEAD_B);
        // Holds OVERHEAD_B, with shake(2.0F) keyed at 4 and a variant at 9 that changes only the
        // sword values.
        CLIPS[3] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[3], false, 0,
                OVERHEAD_B, 4, OVERHEAD_B.shake(2.0F), 9,
                OVERHEAD_B.with(AcolytePose.pose().sword(-158.0F, 5.0F, 5.0F, -138.0F, 168.0F)));
        // Moves from OVERHEAD_B to DIVING in four units.
        CLIPS[4] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[4], false, 0,
                OVERHEAD_B, 4, DIVING);
        // Keys IMPALED at 0, IMPALED_LOW at 3, IMPALED again at 12, WRENCH at 16, an inline
        // recovery at 24 and STAND at 32.
        CLIPS[5] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[5], false, 0,
                IMPALED, 3, IMPALED_LOW, 12, IMPALED, 16, WRENCH, 24,
                AcolytePose.pose().r("body", 4.0F, 0.0F, 0.0F)
                        .sword(-20.0F, 5.0F, 5.0F, -70.0F, 30.0F), 32, STAND);
        // Runs right, left, right: WIND_R at 6 and 37, HIT_RL at 11 and 43, HIT_LR at 27. It ends
        // at 54 on an inline pose with only chest and sword entries, not on STAND.
        CLIPS[6] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[6], false, 0,
                STAND, 6, WIND_R, 9, WIND_R2, 11, HIT_RL,
                15, FOLLOW_L, 21, WIND_L, 25, WIND_L2,
                27, HIT_LR, 31, FOLLOW_R, 37, WIND_R,
                41, WIND_R2, 43, HIT_RL, 47, FOLLOW_L, 54,
                AcolytePose.pose().r("chest", 0.0F, -12.0F, 0.0F)
                        .sword(-30.0F, -10.0F, 5.0F, -75.0F, 40.0F));
        // 旋身连斩后接高举下劈
        CLIPS[7] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[7], false, 0,
                STAND, 6, WIND_R, 9, WIND_R2, 11, HIT_RL,
                15, FOLLOW_L, 21, WIND_L, 25, WIND_L2,
                27, HIT_LR, 31, FOLLOW_R, 37, WIND_R,
                41, WIND_R2, 43, HIT_RL, 47, FOLLOW_L, 54,
                RAISE_HIGH, 60, RAISE_HIGH2, 63, CUT_DOWN, 68, CUT_LOW, 76,
                AcolytePose.pose().r("body", 8.0F, 0.0F, 0.0F)
                        .sword(-30.0F, -10.0F, 5.0F, -70.0F, 60.0F), 82, STAND);

        // Alternates CL_OUT and CL_IN variants from 5 to 24, with gaps of three or four units and
        // claw values changed inline. It then sinks through CL_OUT_LOW and CL_LOW, rises at 40,
        // recovers at 52 and returns to STAND at 58.
        CLIPS[8] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[8], false, 0,
                STAND.with(SWORD_UP), 5, CL_OUT, 9, CL_IN, 12, CL_IN.with(AcolytePose.pose().claw(-84.0F, 66.0F, 0.0F, -84.0F)),
                15, CL_OUT, 18, CL_OUT.with(AcolytePose.pose().claw(-80.0F, -80.0F, 0.0F, -80.0F)),
                21, CL_IN_HIGH, 24, CL_IN_HIGH.with(AcolytePose.pose().claw(-100.0F, 64.0F, 0.0F, -100.0F)),
                28, CL_OUT_LOW, 34, CL_LOW, 37, CL_LOW2, 40, CL_RISE, 46, CL_RISE, 52,
                AcolytePose.pose().r("body", 4.0F, 0.0F, 0.0F)
                        .claw(-60.0F, 0.0F, -20.0F, -80.0F).with(SWORD_UP), 58, STAND);
        // Keys AIM.shake(1.2F) at 16 and AIM.shake(-1.2F) at 27, with plain AIM at 10, 22 and 32.
        // It ends on AIM, the first key of CLIPS[10].
        CLIPS[9] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[9], false, 0,
                STAND, 7, AIM_A, 10, AIM, 16, AIM.shake(1.2F),
                22, AIM, 27, AIM.shake(-1.2F), 32, AIM);
        // LUNGE is keyed at both 4 and 10, so it is held there. An inline recovery follows at 19
        // and STAND at 28.
        CLIPS[10] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[10], false, 0,
                AIM, 2, LUNGE_A, 4, LUNGE, 10, LUNGE, 19,
                LUNGE.with(AcolytePose.pose().p("whole", 0.0F, -1.0F, -2.5F)
                        .r("body", 8.0F, 0.0F, 0.0F).sword(-40.0F, 0.0F, 0.0F, -80.0F, 60.0F)
                        .legs(-30.0F, 25.0F, 5.0F, 20.0F, 12.0F, 4.0F)), 28, STAND);
        // Ends on GATHER_DEEP, which is also the opening key of CLIPS[12].
        CLIPS[11] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[11], false, 0,
                STAND, 8, GATHER_A, 13, GATHER, 17, GATHER.shake(1.5F),
                22, GATHER_DEEP);
        // CUT_THROUGH is keyed at both 4 and 5, so the clip holds that pose over its last unit.
        CLIPS[12] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[12], false, 0,
                GATHER_DEEP, 2, DASH, 4, CUT_THROUGH, 5, CUT_THROUGH);
        // FINISH is keyed at 0 and 8, so it is held. FLICK follows at 15, an inline recovery at 21
        // and STAND at 28.
        CLIPS[13] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[13], false, 0,
                FINISH, 8, FINISH, 15, FLICK,
                21, AcolytePose.pose().r("body", 8.0F, -6.0F, 0.0F).r("chest", 0.0F, -14.0F, 0.0F)
                        .sword(-30.0F, -15.0F, 5.0F, -70.0F, 40.0F), 28, STAND);

        // Starts and ends on STAND (0 and 28), with FLINCH at 4, FLINCH_B at 14 and a small inline
        // settle pose at 22.
        CLIPS[14] = AcolytePose.clip(TigersAcolyteEntity.LENGTH[14], false, 0,
                STAND, 4, FLINCH, 14, FLINCH_B, 22, AcolytePose.pose().r("body", 6.0F, 0.0F, 0.0F)
                        .r("head", -6.0F, 0.0F, 0.0F), 28, STAND);
    }

    /**
     * Returns the clip stored for an action index. For example, forAction(14) gives the CLIPS[14]
     * clip, while forAction(15) or forAction(-1) gives null.
     */
    static AnimationDefinition forAction(int action) {
        // The range check keeps an index outside 0 to 14 from throwing
        // ArrayIndexOutOfBoundsException; such an index yields null instead.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private, so the class cannot be instantiated; all of its content is static.
     */
    private TigersAcolyteAnimations() {
    }
}
