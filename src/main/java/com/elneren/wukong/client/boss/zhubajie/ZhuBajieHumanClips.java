/*
 * Builds Zhu Bajie's human-form animations as static data. Named ZhuBajiePose values cover
 * stances, runs, strikes, evasions and falls, and are combined through with(). AnimationDefinition
 * clips then key those poses at tick times. rake() and grip() turn a wanted total rake pitch into
 * the right arm, forearm and rake rotations. The one-shot clips are built once in a static
 * initializer into CLIPS, indexed by action number with lengths from ZhuBajieEntity.TICKS, and
 * fetched through clip(int). The other static methods return, per action and clip time t, body
 * spin and flip angles, extra rake spin, and planted or swinging flags whose tick windows line up
 * with the keys of the matching clip.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Hand-keyed animation clips for Zhu Bajie's human form, built from layered
 * poses over the stance.
 */
final class ZhuBajieHumanClips {

    // --- poses: the right hand rake ---
    /**
     * Rake pitch that leaves the rake at the given total angle once the arm and
     * forearm pitches (less the forearm's 20 degree offset) are taken out.
     */
    static float grip(float totalDeg, float armXDeg, float foreXDeg) {
        // Worked example: STANCE asks for grip(8, -16, -55), which gives 8 + 16 - (-75) = 99, so
        // the rake bone itself is pitched 99 degrees to reach 8 degrees in total.
        return totalDeg - armXDeg - (foreXDeg - 20F);
    }

    /** One rake pose: arm raise plus elbow plus grip plus yaw. */
    static ZhuBajiePose rake(float armXDeg, float armYDeg, float armZDeg,
                             float foreXDeg, float rakeXDeg, float rakeYDeg) {
        // Arm and forearm angles go into the pose unchanged, and only the rake pitch goes through
        // grip, so callers state the rake's total angle. The forearm gets pitch only and the rake
        // gets no roll. For SWEEP_FROM_R, rake(-10, 0, 72, -10, 80, 0) stores a rake pitch of
        // grip(80, -10, -10) = 80 + 10 + 30 = 120.
        return ZhuBajiePose.pose()
                .r("right_arm", armXDeg, armYDeg, armZDeg)
                .r("right_forearm", foreXDeg, 0F, 0F)
                .r("rake", grip(rakeXDeg, armXDeg, foreXDeg), rakeYDeg, 0F);
    }

    // --- poses: stance and legs ---
    static final ZhuBajiePose STANCE = ZhuBajiePose.pose()
            .p("whole", 0F, -0.4F, 0F)
            .r("belly", 5F, 0F, 0F).r("chest", 3F, 0F, 0F).r("head", -8F, 0F, 0F)
            .with(rake(-16F, 0F, 6F, -55F, 8F, 25F))
            .r("left_arm", 6F, 0F, -8F).r("left_forearm", -22F, 0F, 0F)
            .both("thigh", -8F, 0F, 5F).both("shin", 12F, 0F, 0F).both("foot", -4F, 0F, 0F);
    /**
     * Sets the same parts as DEEP with smaller values: whole drops 1.6 against DEEP's 3.4, and the
     * shin bends 42 against 76. CROUCH is also the recovery key near the end of most one-shot
     * clips, so editing it changes all of them.
     */
    static final ZhuBajiePose CROUCH = ZhuBajiePose.pose()
            .p("whole", 0F, -1.6F, 0.4F)
            .r("belly", 10F, 0F, 0F).r("head", -14F, 0F, 0F)
            .both("thigh", -30F, 0F, 6F).both("shin", 42F, 0F, 0F).both("foot", -12F, 0F, 0F);
    /**
     * Layered into RUSH_LOW, GROUND_SWEEP and HUNCH, and keyed directly in several clips, so its
     * leg angles carry into those poses.
     */
    static final ZhuBajiePose DEEP = ZhuBajiePose.pose()
            .p("whole", 0F, -3.4F, 0.8F)
            .r("belly", 16F, 0F, 0F).r("head", -20F, 0F, 0F)
            .both("thigh", -52F, 0F, 8F).both("shin", 76F, 0F, 0F).both("foot", -24F, 0F, 0F);
    /** Wide-set legs, layered onto many of the poses below. */
    static final ZhuBajiePose LEGS_WIDE = ZhuBajiePose.pose()
            .p("whole", 0F, -1.0F, 0F)
            .r("right_thigh", -18F, 0F, 16F).r("right_shin", 22F, 0F, 0F)
            .r("left_thigh", 8F, 0F, -16F).r("left_shin", 18F, 0F, 0F).r("left_foot", -8F, 0F, 0F);
    // --- poses: the left arm ---
    static final ZhuBajiePose LEFT_OUT = ZhuBajiePose.pose()
            .r("left_arm", -40F, 0F, -60F).r("left_forearm", -30F, 0F, 0F);
    /** Reaching to the rear. */
    static final ZhuBajiePose LEFT_BACK = ZhuBajiePose.pose()
            .r("left_arm", 30F, 0F, -20F).r("left_forearm", -30F, 0F, 0F);
    /**
     * The left arm swings inward (roll +22) instead of outward as in LEFT_OUT and LEFT_BACK. It is
     * used by the two-handed poses TWO_DL, TWO_L and TWO_R, and by LEAP.
     */
    static final ZhuBajiePose LEFT_ON = ZhuBajiePose.pose()
            .r("left_arm", -62F, 0F, 22F).r("left_forearm", -40F, 0F, 0F);
    /**
     * HEAD_SHAKE_L and HEAD_SHAKE_R mirror each other's head yaw and roll (±26, ±12) with the same
     * jaw. CLIPS[1] and CLIPS[2] alternate them three ticks apart.
     */
    static final ZhuBajiePose HEAD_SHAKE_L = ZhuBajiePose.pose().r("head", -6F, 26F, 12F).r("jaw", 14F, 0F, 0F);
    /**
     * Only the signs of head yaw and roll differ from HEAD_SHAKE_L, so a change to one should be
     * mirrored in the other.
     */
    static final ZhuBajiePose HEAD_SHAKE_R = ZhuBajiePose.pose().r("head", -6F, -26F, -12F).r("jaw", 14F, 0F, 0F);

    // --- poses: the run ---
    static final ZhuBajiePose RUN_A = ZhuBajiePose.pose()
            .p("whole", 0F, 0.4F, -0.6F)
            .r("belly", 14F, 0F, 0F).r("head", -18F, 0F, 0F)
            .r("right_thigh", -46F, 0F, 4F).r("right_shin", 24F, 0F, 0F)
            .r("left_thigh", 28F, 0F, -4F).r("left_shin", 48F, 0F, 0F).r("left_foot", 12F, 0F, 0F)
            .r("left_arm", -34F, 0F, -10F).r("left_forearm", -40F, 0F, 0F);
    /**
     * Swaps RUN_A's legs side for side, with thigh pitches -46 and 28 exchanged and the roll signs
     * flipped. The left arm swings from -34 to 30. Clips alternate RUN_A and RUN_B keys three or
     * four ticks apart to make the stride.
     */
    static final ZhuBajiePose RUN_B = ZhuBajiePose.pose()
            .p("whole", 0F, 0.4F, -0.6F)
            .r("belly", 14F, 0F, 0F).r("head", -18F, 0F, 0F)
            .r("left_thigh", -46F, 0F, -4F).r("left_shin", 24F, 0F, 0F)
            .r("right_thigh", 28F, 0F, 4F).r("right_shin", 48F, 0F, 0F).r("right_foot", 12F, 0F, 0F)
            .r("left_arm", 30F, 0F, -10F).r("left_forearm", -40F, 0F, 0F);

    // --- poses: the strikes ---
    /** Wind-up with the rake raised high over the right side. */
    static final ZhuBajiePose WIND_UR = ZhuBajiePose.pose()
            .r("belly", 2F, 30F, 0F).r("chest", -6F, 14F, 0F).r("head", 6F, -32F, 0F)
            .with(rake(-150F, 0F, 36F, -20F, -140F, 0F))
            .r("left_arm", -95F, 0F, -12F).r("left_forearm", -40F, 0F, 0F)
            .with(LEGS_WIDE);
    /** Through the impact line, body dropped hard and turned the other way. */
    static final ZhuBajiePose HIT_DL = ZhuBajiePose.pose()
            .p("whole", 0F, -1.8F, -1.0F)
            .r("belly", 16F, -34F, 0F).r("chest", 8F, -16F, 0F).r("head", -14F, 32F, 0F)
            .with(rake(-40F, 0F, -26F, -10F, 60F, -20F))
            .r("left_arm", -20F, 0F, -40F).r("left_forearm", -40F, 0F, 0F)
            .with(LEGS_WIDE);
    /** The follow-through: everything carried further along the path. */
    static final ZhuBajiePose FOLLOW_DL = HIT_DL.with(ZhuBajiePose.pose()
            .r("belly", 18F, -44F, 0F).r("chest", 10F, -22F, 0F)
            .with(rake(-20F, 0F, -40F, -10F, 80F, -30F)));
    /** A sweep: crouched, rake laid flat, turning toward where the blade goes. */
    static final ZhuBajiePose SWEEP_FROM_R = ZhuBajiePose.pose()
            .p("whole", 0F, -1.4F, 0F)
            .r("belly", 6F, 42F, 0F).r("chest", 2F, 18F, 0F).r("head", -6F, -48F, 0F)
            .with(rake(-10F, 0F, 72F, -10F, 80F, 0F))
            .with(LEFT_OUT).with(LEGS_WIDE);
    /**
     * The other half of the SWEEP_FROM_R pair: belly yaw turns from +42 to -44, head yaw from -48
     * to +46, and rake yaw from 80 to -40. CLIPS[3], [6], [22] and [54] key FROM_R then TO_L a few
     * ticks apart.
     */
    static final ZhuBajiePose SWEEP_TO_L = ZhuBajiePose.pose()
            .p("whole", 0F, -1.6F, -0.8F)
            .r("belly", 10F, -44F, 0F).r("chest", 4F, -20F, 0F).r("head", -10F, 46F, 0F)
            .with(rake(-10F, 0F, 72F, -10F, -40F, 0F))
            .with(LEFT_BACK).with(LEGS_WIDE);
    /**
     * Mirror of SWEEP_FROM_R with the body turned the other way. It pairs with SWEEP_TO_R in
     * CLIPS[2] and CLIPS[15]. In CLIPS[15], bodySpin negates its turn over ticks 4 to 11 to match
     * that direction.
     */
    static final ZhuBajiePose SWEEP_FROM_L = ZhuBajiePose.pose()
            .p("whole", 0F, -1.4F, 0F)
            .r("belly", 6F, -50F, 0F).r("chest", 2F, -22F, 0F).r("head", -6F, 52F, 0F)
            .with(rake(-70F, 0F, -30F, -10F, -20F, -40F))
            .with(LEFT_BACK).with(LEGS_WIDE);
    /**
     * Like SWEEP_FROM_R this keeps the rake arm at roll 72 and moves only belly, chest, head and
     * rake yaw. CLIPS[2] extends it with a belly yaw of 56 for the end of each sweep.
     */
    static final ZhuBajiePose SWEEP_TO_R = ZhuBajiePose.pose()
            .p("whole", 0F, -1.6F, -0.8F)
            .r("belly", 10F, 46F, 0F).r("chest", 4F, 20F, 0F).r("head", -10F, -46F, 0F)
            .with(rake(-10F, 0F, 72F, -10F, 70F, 0F))
            .with(LEFT_OUT).with(LEGS_WIDE);
    /** Two-handed swings from side to side. */
    static final ZhuBajiePose TWO_UR = ZhuBajiePose.pose()
            .r("belly", 2F, 32F, 0F).r("chest", -4F, 14F, 0F).r("head", 4F, -30F, 0F)
            .with(rake(-130F, 0F, 30F, -30F, -120F, 10F))
            .r("left_arm", -130F, 0F, 30F).r("left_forearm", -50F, 0F, 0F)
            .with(LEGS_WIDE);
    /**
     * Second step of the two-handed sequence TWO_UR, TWO_DL, TWO_L, TWO_R, which CLIPS[4] and
     * CLIPS[5] key in that order.
     */
    static final ZhuBajiePose TWO_DL = ZhuBajiePose.pose()
            .p("whole", 0F, -2.0F, -1.0F)
            .r("belly", 18F, -30F, 0F).r("chest", 8F, -14F, 0F).r("head", -14F, 28F, 0F)
            .with(rake(-50F, 0F, -20F, -10F, 60F, -16F))
            .with(LEFT_ON).with(LEGS_WIDE);
    /**
     * Here the rake arm rolls to -30 and the body yaws left (-46). This is the low point before
     * TWO_R carries the swing back right.
     */
    static final ZhuBajiePose TWO_L = ZhuBajiePose.pose()
            .p("whole", 0F, -1.6F, 0F)
            .r("belly", 8F, -46F, 0F).r("chest", 4F, -20F, 0F).r("head", -8F, 44F, 0F)
            .with(rake(-60F, 0F, -30F, -20F, 10F, -50F))
            .with(LEFT_ON).with(LEGS_WIDE);
    /**
     * After with(LEFT_ON) the left arm gets its own angles (-70, 0, 50), which differ from
     * LEFT_ON's (-62, 0, 22).
     */
    static final ZhuBajiePose TWO_R = ZhuBajiePose.pose()
            .p("whole", 0F, -1.8F, -0.8F)
            .r("belly", 10F, 44F, 0F).r("chest", 4F, 20F, 0F).r("head", -10F, -44F, 0F)
            .with(rake(-30F, 0F, 60F, -10F, 40F, 30F))
            .with(LEFT_ON).r("left_arm", -70F, 0F, 50F).with(LEGS_WIDE);
    /** The rake overhead, then the body forward into the downward chop. */
    static final ZhuBajiePose OVER_UP = ZhuBajiePose.pose()
            .p("whole", 0F, 0.6F, 0.6F)
            .r("belly", -6F, 0F, 0F).r("chest", -12F, 0F, 0F).r("head", 6F, 0F, 0F)
            .with(rake(-165F, 0F, 14F, -20F, -150F, 0F))
            .r("left_arm", -150F, 0F, -14F).r("left_forearm", -30F, 0F, 0F);
    /**
     * Nearly every strike clip keys OVER_UP and then CHOP, often with a second CHOP key a few
     * ticks later. The swinging windows for those actions end at or just before that second key.
     */
    static final ZhuBajiePose CHOP = ZhuBajiePose.pose()
            .p("whole", 0F, -2.6F, -1.4F)
            .r("belly", 24F, 0F, 0F).r("chest", 12F, 0F, 0F).r("head", -26F, 0F, 0F)
            .with(rake(-52F, 0F, 6F, -12F, 46F, 0F))
            .r("left_arm", -56F, 0F, 22F).r("left_forearm", -26F, 0F, 0F)
            .with(LEGS_WIDE);
    /** The turn: twisting with the rake held high, and the chop completing it. */
    static final ZhuBajiePose TURN_UP = OVER_UP.with(ZhuBajiePose.pose()
            .r("belly", -4F, -40F, 0F).r("chest", -10F, -16F, 0F).r("head", 6F, 40F, 0F));
    /**
     * CHOP with the belly yawed -24 and the head +24, ending the twist TURN_UP starts with its
     * belly yaw of -40. CLIPS[4], [7] and [12] key TURN_CHOP twice after TURN_UP.
     */
    static final ZhuBajiePose TURN_CHOP = CHOP.with(ZhuBajiePose.pose()
            .r("belly", 24F, -24F, 0F).r("head", -24F, 24F, 0F));
    /** Low charge out of the deep crouch. */
    static final ZhuBajiePose RUSH_LOW = ZhuBajiePose.pose()
            .with(DEEP)
            .r("belly", 34F, 0F, 0F).r("chest", 12F, 0F, 0F).r("head", 8F, 0F, 0F)
            .with(rake(30F, 0F, 10F, -10F, 120F, 0F))
            .r("left_arm", 40F, 0F, -14F).r("left_forearm", -20F, 0F, 0F);
    /**
     * The overlay on RUN_A here is identical to the one on RUN_B below, so the two must be edited
     * together to keep the rush strides matched.
     */
    static final ZhuBajiePose RUSH_A = RUN_A.with(ZhuBajiePose.pose()
            .p("whole", 0F, -0.4F, -1.4F)
            .r("belly", 40F, 0F, 0F).r("chest", 12F, 0F, 0F).r("head", 12F, 0F, 0F)
            .with(rake(40F, 0F, 10F, -10F, 130F, 0F))
            .r("left_arm", 50F, 0F, -14F));
    /**
     * Same overlay as RUSH_A on the other stride. CLIPS[7] alternates the two every three ticks
     * from tick 15 to tick 24.
     */
    static final ZhuBajiePose RUSH_B = RUN_B.with(ZhuBajiePose.pose()
            .p("whole", 0F, -0.4F, -1.4F)
            .r("belly", 40F, 0F, 0F).r("chest", 12F, 0F, 0F).r("head", 12F, 0F, 0F)
            .with(rake(40F, 0F, 10F, -10F, 130F, 0F))
            .r("left_arm", 50F, 0F, -14F));
    /** Head cranked back, then the muzzle down. */
    static final ZhuBajiePose HEAD_BACK = ZhuBajiePose.pose()
            .p("whole", 0F, 0.4F, 0.6F)
            .r("belly", -10F, 0F, 0F).r("chest", -14F, 0F, 0F).r("head", -32F, 0F, 0F).r("jaw", 8F, 0F, 0F)
            .r("left_arm", 10F, 0F, -30F).r("left_forearm", -60F, 0F, 0F)
            .with(rake(0F, 0F, 10F, -10F, 70F, 10F));
    /**
     * The chest yaws 0.3 times the head yaw, so spew(30) gives head yaw 30 and chest yaw 9.
     * CLIPS[3] and CLIPS[13] call it with 30, 0 and -30 to sweep the head across, and CLIPS[7]
     * uses -10 and 10.
     */
    static ZhuBajiePose spew(float headYawDeg) {
        return ZhuBajiePose.pose()
                .p("whole", 0F, -0.6F, -0.8F)
                .r("belly", 14F, 0F, 0F).r("chest", 10F, headYawDeg * 0.3F, 0F).r("head", -22F, headYawDeg, 0F).r("jaw", 38F, 0F, 0F)
                .r("left_arm", 20F, 0F, -40F).r("left_forearm", -40F, 0F, 0F)
                .with(rake(0F, 0F, 10F, -10F, 70F, 10F))
                .with(LEGS_WIDE);
    }

    // --- poses: the evasions and the grounded ---
    /** Tucked tight into a ball. */
    static final ZhuBajiePose TUCK = ZhuBajiePose.pose()
            .p("whole", 0F, 0F, 0F)
            .r("belly", 30F, 0F, 0F).r("chest", 20F, 0F, 0F).r("head", -10F, 0F, 0F)
            .both("thigh", -90F, 0F, 6F).both("shin", 110F, 0F, 0F)
            .with(rake(-60F, 0F, 10F, -30F, 0F, 0F))
            .r("left_arm", -60F, 0F, -20F).r("left_forearm", -60F, 0F, 0F);
    /**
     * Starts from DEEP and then twists the belly to -40 with the rake at roll 30 and yaw -60.
     * CLIPS[4], [8] and [23] key it between tuck or chop keys.
     */
    static final ZhuBajiePose GROUND_SWEEP = ZhuBajiePose.pose()
            .with(DEEP)
            .r("belly", 24F, -40F, 0F).r("chest", 10F, -16F, 0F).r("head", -20F, 40F, 0F)
            .with(rake(-30F, 0F, 30F, -10F, 70F, -60F))
            .with(LEFT_OUT);
    /**
     * One knee down: the right thigh pitches -80 and the left shin bends 110, with whole dropped
     * 4.6. PUSH_UP builds on it, and CLIPS[8] and [23] layer OVER_UP on it for a chop from the
     * knee.
     */
    static final ZhuBajiePose KNEEL = ZhuBajiePose.pose()
            .p("whole", 0F, -4.6F, 0.6F)
            .r("belly", 10F, 0F, 0F).r("head", -10F, 0F, 0F)
            .r("right_thigh", -80F, 0F, 6F).r("right_shin", 80F, 0F, 0F)
            .r("left_thigh", -10F, 0F, -6F).r("left_shin", 110F, 0F, 0F).r("left_foot", -40F, 0F, 0F);
    /**
     * Whole is lifted by 1.0 instead of lowered. In CLIPS[9] it comes just before HANDSTAND, and
     * in CLIPS[25] it comes at the start of the 0.75-turn flipX window.
     */
    static final ZhuBajiePose LEAP = ZhuBajiePose.pose()
            .p("whole", 0F, 1.0F, 0F)
            .r("belly", 8F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", -10F, 0F, 0F)
            .both("thigh", -20F, 0F, 6F).both("shin", 30F, 0F, 0F)
            .with(rake(-90F, 0F, 10F, -10F, 30F, 0F))
            .with(LEFT_ON);
    /**
     * Sets both arms at -176 directly and has no rake entry, unlike the rake()-built poses. Whole
     * is raised by 43, far more than any other pose. CLIPS[9] keys it from 18 to 33, inside both
     * its flipZ window and the rakePlanted window of 17 to 35.
     */
    static final ZhuBajiePose HANDSTAND = ZhuBajiePose.pose()
            .p("whole", 0F, 43F, -10F)
            .r("belly", -8F, 0F, 0F).r("chest", -6F, 0F, 0F).r("head", -36F, 0F, 0F)
            .r("right_arm", -176F, 0F, -12F).r("right_forearm", 8F, 0F, 0F)
            .r("left_arm", -176F, 0F, 12F).r("left_forearm", 8F, 0F, 0F)
            .r("right_thigh", -12F, 0F, 16F).r("right_shin", 30F, 0F, 0F)
            .r("left_thigh", 14F, 0F, -16F).r("left_shin", 40F, 0F, 0F);
    /**
     * Both thighs at -96 with the belly arched back -34, and whole raised 2.4. In CLIPS[10] the
     * flipX quarter-turn window 24 to 29 runs from this kick into ON_BACK.
     */
    static final ZhuBajiePose KICK = ZhuBajiePose.pose()
            .p("whole", 0F, 2.4F, 0F)
            .r("belly", -34F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", 26F, 0F, 0F)
            .both("thigh", -96F, 0F, 4F).both("shin", 4F, 0F, 0F).both("foot", 20F, 0F, 0F)
            .with(rake(40F, 0F, 50F, -10F, 90F, 0F))
            .r("left_arm", 40F, 0F, -50F).r("left_forearm", -20F, 0F, 0F);
    /** Flat on his back. */
    static final ZhuBajiePose ON_BACK = ZhuBajiePose.pose()
            .p("whole", 0F, -5.5F, 0F)
            .r("head", 16F, 0F, 0F)
            .both("thigh", -50F, 0F, 12F).both("shin", 40F, 0F, 0F)
            .r("right_arm", -10F, 0F, 70F).r("right_forearm", -20F, 0F, 0F)
            .r("rake", 90F, 0F, 0F)
            .r("left_arm", -10F, 0F, -70F).r("left_forearm", -20F, 0F, 0F);
    /**
     * ON_BACK sets "rake" to 90 directly rather than through rake(), so that value is the bone's
     * own pitch and not a total angle. CLIPS[10] alternates ON_BACK and this variant at ticks 40,
     * 46, 52 and 57.
     */
    static final ZhuBajiePose ON_BACK_KICKING = ON_BACK.with(ZhuBajiePose.pose()
            .r("right_thigh", -80F, 0F, 12F).r("left_thigh", -30F, 0F, -12F)
            .r("head", 26F, 10F, 0F).r("jaw", 20F, 0F, 0F));
    /**
     * Whole is dropped 7.0 and moved forward 1.0. In CLIPS[10] it comes at 61, inside the second
     * flipX ramp (57 to 64) that undoes the quarter turn taken on the way down.
     */
    static final ZhuBajiePose SIT_UP = ZhuBajiePose.pose()
            .p("whole", 0F, -7.0F, 1.0F)
            .r("belly", -10F, 0F, 0F).r("chest", 10F, 0F, 0F).r("head", -6F, 0F, 0F)
            .both("thigh", -80F, 0F, 14F).both("shin", 60F, 0F, 0F)
            .r("right_arm", 20F, 0F, 40F).r("left_arm", 20F, 0F, -40F)
            .with(rake(20F, 0F, 40F, -10F, 80F, 0F));
    /** Spinning pose: legs wide, rake held out low and flat. */
    static final ZhuBajiePose SPIN_OUT = ZhuBajiePose.pose()
            .p("whole", 0F, -1.2F, 0F)
            .r("belly", 6F, 0F, 0F)
            .with(rake(-10F, 0F, 76F, -10F, 4F, 0F))
            .r("left_arm", -20F, 0F, -60F).r("left_forearm", -30F, 0F, 0F)
            .with(LEGS_WIDE);
    /**
     * SPIN_OUT lowered to a whole offset of -2.6 with a deeper belly pitch. CLIPS[11] holds it
     * from 30 to 62, the span of bodySpin's seven-turn window for action 11.
     */
    static final ZhuBajiePose WHIRL_LOW = SPIN_OUT.with(ZhuBajiePose.pose()
            .p("whole", 0F, -2.6F, 0F)
            .r("belly", 16F, 0F, 0F).r("head", -16F, 0F, 0F)
            .with(rake(-4F, 0F, 70F, -10F, 12F, 0F)));
    /** Rearing back to roar, jaw open. */
    static final ZhuBajiePose ROAR_BACK = ZhuBajiePose.pose()
            .p("whole", 0F, 0.8F, 0.6F)
            .r("belly", -14F, 0F, 0F).r("chest", -18F, 0F, 0F).r("head", -44F, 0F, 0F).r("jaw", 42F, 0F, 0F)
            .r("left_arm", 10F, 0F, -40F).r("left_forearm", -30F, 0F, 0F)
            .with(rake(10F, 0F, 40F, -10F, 90F, 0F))
            .with(LEGS_WIDE);
    /** The run with the rake already raised. */
    static final ZhuBajiePose DASH_RAISED = RUN_A.with(rake(-160F, 0F, 24F, -20F, -150F, 0F))
            .r("left_arm", -30F, 0F, -40F);
    /**
     * Differs from SIT_UP by a lower belly pitch (-16), positive head pitch and wider arms.
     * CLIPS[17] holds it from 7 to 28 while the head rolls side to side.
     */
    static final ZhuBajiePose SAT = ZhuBajiePose.pose()
            .p("whole", 0F, -7.0F, 1.6F)
            .r("belly", -16F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", 10F, 0F, 0F)
            .both("thigh", -84F, 0F, 16F).both("shin", 50F, 0F, 0F)
            .r("right_arm", 30F, 0F, 30F).r("left_arm", 30F, 0F, -30F)
            .with(rake(30F, 0F, 30F, -10F, 90F, 0F));
    /**
     * Whole moves back 1.4 with the jaw open. CLIPS[17] keys it at 3, inside the -0.35 flipX
     * window that rises over ticks 2 to 5.
     */
    static final ZhuBajiePose FLINCH = ZhuBajiePose.pose()
            .p("whole", 0F, 0.4F, 1.4F)
            .r("belly", -16F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", -24F, 0F, 0F).r("jaw", 24F, 0F, 0F)
            .r("left_arm", -40F, 0F, -50F)
            .with(rake(-40F, 0F, 40F, -30F, 60F, 0F));
    // --- poses: clutching the head, twirls and the belly flop ---
    static final ZhuBajiePose CLUTCH_HEAD = ZhuBajiePose.pose()
            .p("whole", 0F, -1.0F, 0.6F)
            .r("belly", 16F, 0F, 0F).r("chest", 12F, 0F, 0F).r("head", 24F, 0F, 6F)
            .r("left_arm", -152F, 0F, -30F).r("left_forearm", -98F, 0F, 0F).r("left_hand", -20F, 0F, 0F)
            .with(rake(-20F, 0F, 18F, -60F, -16F, 24F))
            .with(LEGS_WIDE);
    /**
     * CLUTCH_L and CLUTCH_R mirror belly roll (±10) and head yaw and roll over CLUTCH_HEAD.
     * CLIPS[24] alternates them so the clutched head rocks.
     */
    static final ZhuBajiePose CLUTCH_L = CLUTCH_HEAD.with(ZhuBajiePose.pose().r("belly", 14F, 0F, 10F).r("head", 22F, 10F, 12F));
    /**
     * Mirror of CLUTCH_L: only the signs of the roll and yaw values differ.
     */
    static final ZhuBajiePose CLUTCH_R = CLUTCH_HEAD.with(ZhuBajiePose.pose().r("belly", 14F, 0F, -10F).r("head", 22F, -10F, -12F));
    /**
     * CLUTCH_HEAD with the head thrown back -30 and the jaw opened 36. CLIPS[24] and CLIPS[27] key
     * it after the clutch poses.
     */
    static final ZhuBajiePose WAIL = CLUTCH_HEAD.with(ZhuBajiePose.pose()
            .r("chest", -10F, 0F, 0F).r("head", -30F, 0F, 0F).r("jaw", 36F, 0F, 0F));
    /**
     * with(DEEP) comes after HUNCH's own belly, chest and head values, and DEEP also sets belly,
     * head and whole. RUSH_LOW and GROUND_SWEEP instead start with DEEP, so keep the order in mind
     * when editing.
     */
    static final ZhuBajiePose HUNCH = ZhuBajiePose.pose()
            .p("whole", 0F, -2.4F, 0.8F)
            .r("belly", 30F, 0F, 0F).r("chest", 20F, 0F, 0F).r("head", -10F, 0F, 0F)
            .r("left_arm", 20F, 0F, -30F).r("left_forearm", -60F, 0F, 0F)
            .with(rake(20F, 0F, 30F, -40F, 90F, 0F))
            .with(DEEP);
    /**
     * CLIPS[5] keys it at 3 and 15, which brackets rakeTwirl's three-turn window for action 5
     * (ticks 2 to 16).
     */
    static final ZhuBajiePose TWIRL_HOLD = ZhuBajiePose.pose()
            .p("whole", 0F, -0.8F, 0F)
            .r("belly", 6F, 0F, 0F)
            .with(rake(-70F, 0F, 14F, -20F, 0F, 0F))
            .r("left_arm", -64F, 0F, 24F).r("left_forearm", -30F, 0F, 0F)
            .with(LEGS_WIDE);
    /**
     * The side-held counterpart of TWIRL_HOLD. CLIPS[6] keys it at 3 and 13, inside rakeTwirl's
     * two-turn window for action 6 (ticks 2 to 14).
     */
    static final ZhuBajiePose TWIRL_SIDE = ZhuBajiePose.pose()
            .p("whole", 0F, -0.6F, 0F)
            .r("belly", 4F, 12F, 0F)
            .with(rake(-60F, 0F, 60F, -20F, 0F, 0F))
            .with(LEFT_OUT);
    /**
     * Asks for a total rake pitch of 200. grip gives 200 - 40 - (-10 - 20) = 190 for the rake
     * bone. CLIPS[54] keys it at 6 and 10, just before its flipX ramp onto the belly.
     */
    static final ZhuBajiePose REVERSED = ZhuBajiePose.pose()
            .with(CROUCH)
            .r("belly", 18F, 0F, 0F).r("chest", 6F, 0F, 0F).r("head", -16F, 0F, 0F)
            .with(rake(40F, 0F, 16F, -10F, 200F, 0F))
            .r("left_arm", -30F, 0F, -20F).r("left_forearm", -30F, 0F, 0F);
    /** Flat on his belly, rake stretched out ahead. */
    static final ZhuBajiePose ON_BELLY = ZhuBajiePose.pose()
            .p("whole", 0F, -3.0F, 0F)
            .r("belly", -6F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", -50F, 0F, 0F).r("jaw", 10F, 0F, 0F)
            .with(rake(-160F, 0F, 24F, -10F, -175F, 0F))
            .r("left_arm", -160F, 0F, -24F).r("left_forearm", -10F, 0F, 0F)
            .both("thigh", -25F, 0F, 6F).both("shin", 10F, 0F, 0F).both("foot", 30F, 0F, 0F);
    /**
     * KNEEL with the torso pitched forward and the rake brought down in front. CLIPS[54] keys it
     * at 26, as the second flipX ramp (22 to 27) brings the body back from ON_BELLY.
     */
    static final ZhuBajiePose PUSH_UP = KNEEL.with(ZhuBajiePose.pose()
            .r("belly", 30F, 0F, 0F).r("chest", 10F, 0F, 0F).r("head", -20F, 0F, 0F)
            .with(rake(-40F, 0F, 20F, -20F, 60F, 0F))
            .r("left_arm", -60F, 0F, -10F).r("left_forearm", -20F, 0F, 0F));
    /**
     * Rake yaw 30 with a total pitch of -165, the rake laid back behind the right side. CLIPS[55]
     * keys it at 5 and 9 before OVER_UP.
     */
    static final ZhuBajiePose WIND_BACK_R = ZhuBajiePose.pose()
            .r("belly", -4F, 30F, 0F).r("chest", -8F, 12F, 0F).r("head", 4F, -28F, 0F)
            .with(rake(-70F, 0F, 40F, -20F, -165F, 30F))
            .r("left_arm", -40F, 0F, -30F).r("left_forearm", -30F, 0F, 0F)
            .with(LEGS_WIDE);
    /**
     * Starts from CROUCH, then turns the belly -24 and brings the left arm low (40) for the scoop
     * that FLING follows in CLIPS[21].
     */
    static final ZhuBajiePose SCOOP = ZhuBajiePose.pose()
            .with(CROUCH)
            .r("belly", 16F, -24F, 0F).r("chest", 6F, -10F, 0F).r("head", -12F, 20F, 0F)
            .r("left_arm", 40F, 0F, -24F).r("left_forearm", -10F, 0F, 0F)
            .with(rake(-20F, 0F, 30F, -10F, 80F, 0F));
    /**
     * The left arm goes high forward (-120), and CLIPS[21] moves it to -100 four ticks later.
     */
    static final ZhuBajiePose FLING = ZhuBajiePose.pose()
            .p("whole", 0F, -0.8F, -0.8F)
            .r("belly", 8F, 26F, 0F).r("chest", 0F, 12F, 0F).r("head", -8F, -16F, 0F)
            .r("left_arm", -120F, 0F, 6F).r("left_forearm", -10F, 0F, 0F)
            .with(rake(0F, 0F, 40F, -10F, 90F, 0F))
            .with(LEGS_WIDE);

    // --- the idle: breathing and looking around over the stance ---
    static final AnimationDefinition IDLE_CLIP = ZhuBajiePose.clip(STANCE, 80, true,
            0, ZhuBajiePose.pose(),
            20, ZhuBajiePose.pose().p("whole", 0F, -0.7F, 0F).r("belly", 6F, 0F, 0F).r("head", -6F, -10F, 0F).r("jaw", 6F, 0F, 0F),
            40, ZhuBajiePose.pose().r("head", -10F, 6F, 0F).r("left_arm", 2F, 0F, -12F),
            60, ZhuBajiePose.pose().p("whole", 0F, -0.7F, 0F).r("belly", 6F, 0F, 0F).r("head", -6F, 12F, 0F),
            80, ZhuBajiePose.pose());
    /**
     * An additive 20-tick clip with no STANCE base. Key 20 repeats key 0 exactly, so both ends of
     * the clip match. Key 10 mirrors key 0, with the thighs swapped and the belly and head yaw and
     * roll signs flipped. Keys 5 and 15 each raise whole by 0.7 and lift one leg's shin to 44.
     */
    static final AnimationDefinition WALK = ZhuBajiePose.additive(20, true, 0,
            ZhuBajiePose.pose()
                    .r("right_thigh", -28F, 0F, 0F).r("right_shin", 6F, 0F, 0F)
                    .r("left_thigh", 22F, 0F, 0F).r("left_shin", 30F, 0F, 0F)
                    .r("belly", 0F, 6F, 4F).r("head", 0F, -6F, -3F).r("left_arm", -18F, 0F, 0F),
            5, ZhuBajiePose.pose().p("whole", 0F, 0.7F, 0F)
                    .r("left_thigh", -4F, 0F, 0F).r("left_shin", 44F, 0F, 0F)
                    .r("belly", 0F, 0F, 0F),
            10, ZhuBajiePose.pose()
                    .r("left_thigh", -28F, 0F, 0F).r("left_shin", 6F, 0F, 0F)
                    .r("right_thigh", 22F, 0F, 0F).r("right_shin", 30F, 0F, 0F)
                    .r("belly", 0F, -6F, -4F).r("head", 0F, 6F, 3F).r("left_arm", 18F, 0F, 0F),
            15, ZhuBajiePose.pose().p("whole", 0F, 0.7F, 0F)
                    .r("right_thigh", -4F, 0F, 0F).r("right_shin", 44F, 0F, 0F),
            20, ZhuBajiePose.pose()
                    .r("right_thigh", -28F, 0F, 0F).r("right_shin", 6F, 0F, 0F)
                    .r("left_thigh", 22F, 0F, 0F).r("left_shin", 30F, 0F, 0F)
                    .r("belly", 0F, 6F, 4F).r("head", 0F, -6F, -3F).r("left_arm", -18F, 0F, 0F));

    // --- the one-shot clips, each keyed over the stance and indexed by action ---
    private static AnimationDefinition clip(float lengthTicks, Object... keys) {
        // Each one-shot clip goes through here, so STANCE is the first argument and false the
        // third. IDLE_CLIP passes true in that place. Keys are alternating tick and pose pairs.
        return ZhuBajiePose.clip(STANCE, lengthTicks, false, keys);
    }

    /**
     * Indexed by action number. Only slots 0 to 17, 21 to 27, 54 and 55 are filled below, so slots
     * 18 to 20, 28 to 53, 56 and 57 stay null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[58];
    static {
        // rake shouldered, laid back along the arm
        ZhuBajiePose present = ZhuBajiePose.pose()
                .r("right_arm", -120F, -10F, 30F).r("right_forearm", -100F, 0F, 0F)
                .r("rake", grip(-160F, -120F, -100F), 0F, 0F)
                .r("head", -4F, 0F, 0F);
        // Static fields initialize in textual order, so STANCE, the poses and IDLE_CLIP are
        // already set when this block runs. Moving the block above them would hand null values to
        // the builders.
        CLIPS[0] = IDLE_CLIP;
        // The local present pose pitches the rake to grip(-160, -120, -100) = -160 + 120 + 120 =
        // 80 degrees. Head shakes are layered on it before OVER_UP at 27 and CHOP at 30. That pair
        // falls inside swinging's action-1 window of 25 to 32. Each clip's length is read from
        // ZhuBajieEntity.TICKS at the same index as its slot.
        CLIPS[1] = clip(ZhuBajieEntity.TICKS[1],
                0, present,
                10, present.with(ZhuBajiePose.pose().r("head", -12F, 0F, 0F)),
                14, present.with(HEAD_SHAKE_L), 17, present.with(HEAD_SHAKE_R),
                20, present.with(HEAD_SHAKE_L),
                24, present.with(ZhuBajiePose.pose().r("head", -16F, 0F, 0F).r("jaw", 22F, 0F, 0F)),
                27, OVER_UP, 30, CHOP.with(ZhuBajiePose.pose().with(rake(-40F, 0F, 10F, -10F, 40F, 10F))),
                36, CROUCH, 44, ZhuBajiePose.pose());

        // swinging is true from 26 to 64, from WIND_UR through the last SWEEP_TO_R key at 62.
        // bodySpin's negated turn over 47 to 57 covers the second SWEEP_FROM_L pass (keys 49 and
        // 56).
        CLIPS[2] = clip(ZhuBajieEntity.TICKS[2],
                0, ZhuBajiePose.pose(),
                4, HEAD_SHAKE_L, 7, HEAD_SHAKE_R, 10, HEAD_SHAKE_L, 13, ZhuBajiePose.pose(),
                15, RUN_A, 19, RUN_B, 23, RUN_A,
                26, WIND_UR,
                30, HIT_DL,
                33, FOLLOW_DL,
                38, SWEEP_FROM_L, 42, SWEEP_TO_R,
                45, SWEEP_TO_R.with(ZhuBajiePose.pose().r("belly", 12F, 56F, 0F)),
                49, SWEEP_FROM_L,
                56, SWEEP_FROM_L, 58, SWEEP_TO_R,
                62, SWEEP_TO_R.with(ZhuBajiePose.pose().r("belly", 12F, 56F, 0F)),
                72, CROUCH, 84, ZhuBajiePose.pose());

        // swinging covers 8 to 18, the SWEEP_FROM_R to SWEEP_TO_L pass. After that the clip runs
        // the same HEAD_BACK and spew(30, 0, -30) sequence as CLIPS[13], with its own timing.
        CLIPS[3] = clip(ZhuBajieEntity.TICKS[3],
                0, ZhuBajiePose.pose(),
                7, SWEEP_FROM_R,
                12, SWEEP_FROM_R.with(ZhuBajiePose.pose().p("whole", 0F, -2.0F, 0F)),
                14, SWEEP_TO_L,
                17, SWEEP_TO_L.with(ZhuBajiePose.pose().r("belly", 12F, -54F, 0F)),
                24, CROUCH, 30, HEAD_BACK,
                37, HEAD_BACK.with(ZhuBajiePose.pose().r("head", -38F, 0F, 0F).r("jaw", 4F, 0F, 0F)),
                40, spew(30), 46, spew(0), 52, spew(-30), 58, CROUCH, 74, ZhuBajiePose.pose());

        // No body rotation applies to this action. swinging runs from 6 to 57, from TWO_UR through
        // the second TURN_CHOP key at 56.
        CLIPS[4] = clip(ZhuBajieEntity.TICKS[4],
                0, ZhuBajiePose.pose(),
                6, TWO_UR,
                10, TWO_DL,
                13, TWO_DL.with(ZhuBajiePose.pose().r("belly", 20F, -40F, 0F)),
                15, TWO_L,
                18, TWO_R,
                21, TWO_R.with(ZhuBajiePose.pose().r("belly", 12F, 54F, 0F)),
                27, OVER_UP, 32, CHOP, 35, CHOP,
                38, GROUND_SWEEP,
                43, TURN_UP,
                48, TURN_UP.with(ZhuBajiePose.pose().p("whole", 0F, 1.0F, 0.6F)),
                52, TURN_CHOP, 56, TURN_CHOP,
                64, CROUCH, 74, ZhuBajiePose.pose());

        // rakeTwirl spins the rake three times over ticks 2 to 16 while TWIRL_HOLD is keyed at 3
        // and 15. The two-handed sequence then starts at 17, and swinging ends at 35.
        CLIPS[5] = clip(ZhuBajieEntity.TICKS[5],
                0, ZhuBajiePose.pose(),
                3, TWIRL_HOLD,
                15, TWIRL_HOLD,
                17, TWO_UR.with(CROUCH),
                20, TWO_DL,
                24, TWO_DL.with(ZhuBajiePose.pose().r("belly", 20F, -40F, 0F)),
                27, TWO_L,
                30, TWO_R,
                34, TWO_R.with(ZhuBajiePose.pose().r("belly", 12F, 54F, 0F)),
                46, CROUCH, 58, ZhuBajiePose.pose());

        // rakeTwirl covers 2 to 14 over the TWIRL_SIDE keys. bodySpin adds one turn each over 20
        // to 30 and 30 to 39 across the SPIN_OUT keys, and another over 50 to 59 across DEEP, TUCK
        // and OVER_UP. swinging is strict, so it is already false at the final CHOP key, 66.
        CLIPS[6] = clip(ZhuBajieEntity.TICKS[6],
                0, ZhuBajiePose.pose(),
                3, TWIRL_SIDE,
                13, TWIRL_SIDE,
                14, OVER_UP, 16, CHOP, 19, CHOP,
                21, SPIN_OUT,
                30, SPIN_OUT,
                33, SPIN_OUT.with(RUN_A),
                38, SPIN_OUT,
                42, SWEEP_FROM_R, 46, SWEEP_TO_L,
                49, DEEP.with(OVER_UP),
                53, TUCK.with(OVER_UP),
                58, OVER_UP, 62, CHOP, 66, CHOP,
                80, CROUCH, 92, ZhuBajiePose.pose());

        // No rotation helper handles action 7. swinging covers 43 to 59, from TURN_UP at 44 to the
        // TURN_CHOP keys at 56 and 60, and is false by the second one.
        CLIPS[7] = clip(ZhuBajieEntity.TICKS[7],
                0, ZhuBajiePose.pose(),
                6, RUSH_LOW,
                13, RUSH_LOW.with(ZhuBajiePose.pose().p("whole", 0F, -3.8F, 1.2F)),
                15, RUSH_A, 18, RUSH_B, 21, RUSH_A, 24, RUSH_B, 26, CROUCH,
                31, HEAD_BACK, 36, spew(-10), 38, HEAD_BACK, 40, spew(10),
                44, TURN_UP,
                50, TURN_UP.with(RUN_A),
                56, TURN_CHOP, 60, TURN_CHOP, 68, CROUCH, 78, ZhuBajiePose.pose());

        // flipX adds one turn over 9 to 19 and another over 21 to 29. These match the TUCK keys at
        // 9 and 18 and at 22 and 29, with GROUND_SWEEP keyed between them at 20.
        CLIPS[8] = clip(ZhuBajieEntity.TICKS[8],
                0, ZhuBajiePose.pose(),
                6, DEEP, 9, TUCK,
                18, TUCK, 20, GROUND_SWEEP,
                22, TUCK,
                29, TUCK, 31, KNEEL, 33, KNEEL.with(OVER_UP), 36, CHOP, 40, CHOP, 50, CROUCH, 58, ZhuBajiePose.pose());

        // flipZ scales two ramps by π, the first over 12 to 18 and the second over 33 to 39,
        // around the HANDSTAND keys 18 to 33. rakePlanted covers 17 to 35. The TUCK and OVER_UP
        // keys that follow carry whole offsets up and back while the second ramp runs.
        CLIPS[9] = clip(ZhuBajieEntity.TICKS[9],
                0, ZhuBajiePose.pose(),
                6, DEEP.with(rake(-60F, 0F, 10F, -20F, 40F, 0F)).with(LEFT_ON), 9, LEAP, 14, LEAP.with(ZhuBajiePose.pose().r("belly", 20F, 0F, 0F)),
                18, HANDSTAND,
                26, HANDSTAND.with(ZhuBajiePose.pose().r("right_thigh", -4F, 0F, 24F).r("left_thigh", 20F, 0F, -24F)),
                33, HANDSTAND,
                36, TUCK.with(ZhuBajiePose.pose().p("whole", 0F, 4F, -4F)),
                39, OVER_UP.with(ZhuBajiePose.pose().p("whole", 0F, 2F, -1F)),
                42, CHOP, 46, CHOP, 52, CROUCH, 60, ZhuBajiePose.pose());

        // flipX uses -π/2, a quarter turn, with a ramp over 24 to 29 as KICK leads into ON_BACK
        // and a subtracted ramp over 57 to 64 around SIT_UP at 61. Action 10 has no swinging
        // window.
        CLIPS[10] = clip(ZhuBajieEntity.TICKS[10],
                0, ZhuBajiePose.pose(),
                5, ZhuBajiePose.pose().r("belly", 4F, 40F, 0F).r("head", -6F, -30F, 0F).with(CROUCH),
                9, RUN_A, 13, RUN_B, 17, RUN_A,
                19, DEEP, 22, KICK,
                26, KICK.with(ZhuBajiePose.pose().r("belly", -40F, 0F, 0F)),
                29, ON_BACK,
                40, ON_BACK,
                46, ON_BACK_KICKING,
                52, ON_BACK, 57, ON_BACK_KICKING,
                61, SIT_UP, 66, KNEEL, 70, CROUCH, 74, ZhuBajiePose.pose());

        // bodySpin adds 2, 1 and 7 as the turns() last argument over the abutting windows 2 to 22,
        // 22 to 30 and 30 to 64. These match the SPIN_OUT keys to 26 and the WHIRL_LOW hold from
        // 30 to 62. The CROUCH keys at 66 and 70 roll the head one way and then the other.
        CLIPS[11] = clip(ZhuBajieEntity.TICKS[11],
                0, ZhuBajiePose.pose(),
                3, SPIN_OUT, 22, SPIN_OUT, 26, SPIN_OUT.with(ZhuBajiePose.pose().p("whole", 0F, -2F, 0F)),
                30, WHIRL_LOW,
                62, WHIRL_LOW,
                66, CROUCH.with(ZhuBajiePose.pose().r("head", -10F, 0F, 14F).r("belly", 10F, 0F, -6F)),
                70, CROUCH.with(ZhuBajiePose.pose().r("head", -10F, 0F, -14F).r("belly", 10F, 0F, 6F)),
                76, CROUCH, 84, ZhuBajiePose.pose());

        // roar with the head swaying, a raised-rake dash, then overhead and turning chops
        CLIPS[12] = clip(ZhuBajieEntity.TICKS[12],
                0, ZhuBajiePose.pose(),
                8, ROAR_BACK.with(ZhuBajiePose.pose().r("jaw", 10F, 0F, 0F)),
                12, ROAR_BACK, 16, ROAR_BACK.with(ZhuBajiePose.pose().r("head", -46F, 0F, 6F)),
                20, ROAR_BACK.with(ZhuBajiePose.pose().r("head", -46F, 0F, -6F)),
                24, ROAR_BACK.with(ZhuBajiePose.pose().r("head", -46F, 0F, 6F)),
                28, ROAR_BACK.with(ZhuBajiePose.pose().r("jaw", 20F, 0F, 0F)),
                31, DASH_RAISED, 34, DASH_RAISED.with(RUN_B).with(rake(-160F, 0F, 24F, -20F, -150F, 0F)),
                38, OVER_UP,
                40, CHOP,
                44, TURN_UP,
                50, TURN_UP.with(ZhuBajiePose.pose().p("whole", 0F, 1.0F, 0.6F)),
                54, TURN_CHOP, 58, TURN_CHOP,
                66, CROUCH, 74, ZhuBajiePose.pose());

        // The same HEAD_BACK and spew sweep as the tail of CLIPS[3], with no rake swing. Action 13
        // appears in no rotation or swinging case, so those all return zero or false for it.
        CLIPS[13] = clip(ZhuBajieEntity.TICKS[13],
                0, ZhuBajiePose.pose(),
                6, HEAD_BACK, 11, HEAD_BACK.with(ZhuBajiePose.pose().r("head", -38F, 0F, 0F).r("jaw", 4F, 0F, 0F)),
                14, spew(30), 20, spew(0), 26, spew(-30), 32, CROUCH, 42, ZhuBajiePose.pose());

        // bodySpin's one turn over 6 to 14 covers the tucked SPIN_OUT key at 7 through SPIN_OUT at
        // 13. swinging covers 5 to 26, through the second CHOP key.
        CLIPS[14] = clip(ZhuBajieEntity.TICKS[14],
                0, ZhuBajiePose.pose(),
                4, CROUCH,
                7, SPIN_OUT.with(TUCK), 13, SPIN_OUT, 15, CROUCH.with(OVER_UP),
                19, OVER_UP, 22, CHOP, 26, CHOP, 36, ZhuBajiePose.pose());

        // bodySpin negates one turn over 4 to 11, matching the SWEEP_FROM_L key at 4 and
        // SWEEP_TO_R at 10. swinging covers 3 to 34.
        CLIPS[15] = clip(ZhuBajieEntity.TICKS[15],
                0, ZhuBajiePose.pose(),
                4, SWEEP_FROM_L, 10, SWEEP_TO_R,
                14, DEEP,
                20, TUCK.with(OVER_UP),
                26, OVER_UP, 30, CHOP, 34, CHOP, 44, ZhuBajiePose.pose());

        // The same rake(40, 0, 20, -10, 150, 0) overlay is repeated on three keys, giving a total
        // rake pitch of 150 there. bodySpin turns once over 15 to 21, around the tucked SPIN_OUT
        // at 16 and SPIN_OUT at 21.
        CLIPS[16] = clip(ZhuBajieEntity.TICKS[16],
                0, ZhuBajiePose.pose(),
                4, RUSH_LOW.with(rake(40F, 0F, 20F, -10F, 150F, 0F)),
                7, RUN_A.with(rake(40F, 0F, 20F, -10F, 150F, 0F)).with(ZhuBajiePose.pose().r("belly", 30F, 0F, 0F)),
                11, RUN_B.with(rake(40F, 0F, 20F, -10F, 150F, 0F)).with(ZhuBajiePose.pose().r("belly", 30F, 0F, 0F)),
                14, DEEP, 16, SPIN_OUT.with(TUCK), 21, SPIN_OUT, 24, CROUCH, 30, ZhuBajiePose.pose());

        // flipX scales two ramps by -0.35, one over 2 to 5 around the FLINCH key at 3 and a
        // subtracted one over 6 to 9 as SAT arrives at 7. No swinging window exists for action 17.
        CLIPS[17] = clip(ZhuBajieEntity.TICKS[17],
                0, ZhuBajiePose.pose(),
                3, FLINCH, 7, SAT, 14, SAT.with(ZhuBajiePose.pose().r("head", 10F, 20F, 10F)),
                20, SAT.with(ZhuBajiePose.pose().r("head", 10F, -20F, -10F)),
                28, SAT, 34, KNEEL, 39, CROUCH, 44, ZhuBajiePose.pose());

        // scoop, then fling with the left arm
        CLIPS[21] = clip(ZhuBajieEntity.TICKS[21],
                0, ZhuBajiePose.pose(),
                6, SCOOP,
                10, SCOOP.with(ZhuBajiePose.pose().p("whole", 0F, -2.2F, 0.8F)),
                12, FLING,
                16, FLING.with(ZhuBajiePose.pose().r("left_arm", -100F, 0F, 14F)),
                22, CROUCH, 28, ZhuBajiePose.pose());

        // swinging has two windows here: 11 to 18 for the sweep and 35 to 44 for the tuck, OVER_UP
        // and CHOP. flipZ adds one turn over 35 to 40 around the tucked key at 36.
        CLIPS[22] = clip(ZhuBajieEntity.TICKS[22],
                0, ZhuBajiePose.pose(),
                4, CROUCH,
                7, RUN_A.with(CROUCH), 10, RUN_B.with(CROUCH), 12, SWEEP_FROM_R, 14, SWEEP_TO_L,
                17, SWEEP_TO_L.with(ZhuBajiePose.pose().r("belly", 12F, -54F, 0F)),
                20, RUN_B.with(CROUCH), 23, RUN_A.with(CROUCH),
                27, CROUCH, 31, RUN_A, 34, RUN_B,
                36, TUCK.with(OVER_UP),
                38, OVER_UP, 40, CHOP, 44, CHOP,
                54, ZhuBajiePose.pose());

        // bodySpin turns once over 4 to 13, and flipX turns once over 21 to 28 between the TUCK
        // keys at 22 and 27. swinging covers 4 to 36, through the second CHOP key.
        CLIPS[23] = clip(ZhuBajieEntity.TICKS[23],
                0, ZhuBajiePose.pose(),
                3, CROUCH, 6, SPIN_OUT.with(TUCK), 12, SPIN_OUT, 15, DEEP,
                18, GROUND_SWEEP, 20, GROUND_SWEEP.with(ZhuBajiePose.pose().r("belly", 26F, -56F, 0F)),
                22, TUCK, 27, TUCK, 29, KNEEL.with(OVER_UP),
                32, CHOP, 36, CHOP, 42, ZhuBajiePose.pose());

        // Assigned out of numeric order; the array index alone decides the slot. flipX scales by
        // π/2 with ramps over 10 to 15 and 22 to 27 around the ON_BELLY keys. bodySpin adds turns
        // over 29 to 39, 39 to 48 and 59 to 68, and swinging covers 29 to 75.
        CLIPS[54] = clip(ZhuBajieEntity.TICKS[54],
                0, ZhuBajiePose.pose(),
                6, REVERSED, 10, REVERSED,
                12, ON_BELLY.with(ZhuBajiePose.pose().p("whole", 0F, 2.0F, 0F)),
                16, ON_BELLY,
                22, ON_BELLY.with(ZhuBajiePose.pose().r("jaw", 20F, 0F, 0F).r("head", -40F, 0F, 0F)),
                26, PUSH_UP, 29, CROUCH,
                31, SPIN_OUT, 39, SPIN_OUT, 42, SPIN_OUT.with(RUN_A),
                47, SPIN_OUT, 51, SWEEP_FROM_R, 55, SWEEP_TO_L,
                58, DEEP.with(OVER_UP),
                62, TUCK.with(OVER_UP),
                67, OVER_UP, 71, CHOP, 75, CHOP,
                86, CROUCH, 92, ZhuBajiePose.pose());

        // swinging covers 8 to 18, from the lifted wind-back key at 9 through OVER_UP and the
        // first CHOP. The strict bound makes it false at the CHOP key at 18.
        CLIPS[55] = clip(ZhuBajieEntity.TICKS[55],
                0, ZhuBajiePose.pose(),
                5, WIND_BACK_R, 9, WIND_BACK_R.with(ZhuBajiePose.pose().p("whole", 0F, 0.6F, 0F)),
                11, OVER_UP, 14, CHOP, 18, CHOP, 26, CROUCH, 34, ZhuBajiePose.pose());

        // Unlike most clips this one has no closing pose() key and ends on CLUTCH_HEAD at 54. No
        // rotation or swinging case handles action 24.
        CLIPS[24] = clip(ZhuBajieEntity.TICKS[24],
                0, ZhuBajiePose.pose(),
                4, CLUTCH_HEAD, 10, CLUTCH_L, 18, CLUTCH_R, 26, CLUTCH_L,
                31, WAIL,
                36, WAIL.with(ZhuBajiePose.pose().r("head", -34F, 0F, 8F)),
                42, CLUTCH_R, 50, CLUTCH_L, 54, CLUTCH_HEAD);

        // flipX's 0.75 argument to turns() applies over 9 to 18, around LEAP at 9 and TUCK at 14.
        // The clip then holds TUCK to its last key at 96 without returning to the stance.
        CLIPS[25] = clip(ZhuBajieEntity.TICKS[25],
                0, CLUTCH_HEAD, 5, DEEP.with(CLUTCH_HEAD), 9, LEAP.with(ZhuBajiePose.pose().r("belly", -10F, 0F, 0F)),
                14, TUCK,
                96, TUCK);

        // Opens on the same TUCK pose CLIPS[25] ends on and holds it until 19. swinging covers 26
        // to 35, from OVER_UP at 28 to the second CHOP key.
        CLIPS[26] = clip(ZhuBajieEntity.TICKS[26],
                0, TUCK, 19, TUCK,
                20, DEEP.with(rake(-40F, 0F, 10F, -20F, 60F, 0F)).with(LEFT_OUT), 25, CROUCH,
                28, OVER_UP, 31, CHOP, 35, CHOP,
                40, CROUCH, 46, ZhuBajiePose.pose());

        // Ends on HUNCH at 76 with no closing pose() key, and no rotation or swinging case handles
        // action 27.
        CLIPS[27] = clip(ZhuBajieEntity.TICKS[27],
                0, ZhuBajiePose.pose(),
                4, CLUTCH_HEAD, 10, WAIL, 16, ROAR_BACK, 22, HUNCH,
                30, HUNCH.with(ZhuBajiePose.pose().p("whole", 0F, -4F, 1F)),
                76, HUNCH);
    }

    /**
     * Returns null for a negative index, for 58 or more, and for any slot the initializer left
     * empty. For example, clip(20) and clip(58) both give null, while clip(0) gives IDLE_CLIP.
     */
    static AnimationDefinition clip(int anc) {
        return anc >= 0 && anc < CLIPS.length ? CLIPS[anc] : null;
    }

    // --- whole-body and rake rotations driven by clip time ---
    /** Whole-body spin around Y at the given clip time. */
    static float bodySpin(int anc, float t) {
        float radians;
        // Each case adds one turns() term per spin window, and t is the same clip time the
        // matching CLIPS entry uses. Actions with no case get 0. A change to a clip's spin keys
        // needs the matching window here.
        switch (anc) {
            // Negated so action 2 turns the opposite way across its sweep keys.
            case 2 -> radians = -ZhuBajiePose.turns(t, 47, 57, 1F);
            case 6 -> radians =
                    ZhuBajiePose.turns(t, 20, 30, 1F)
                            + ZhuBajiePose.turns(t, 30, 39, 1F)
                            + ZhuBajiePose.turns(t, 50, 59, 1F);
            // The windows abut at 22 and 30. The last argument rises to 7 for the long WHIRL_LOW
            // hold.
            case 11 -> radians =
                    ZhuBajiePose.turns(t, 2, 22, 2F)
                            + ZhuBajiePose.turns(t, 22, 30, 1F)
                            + ZhuBajiePose.turns(t, 30, 64, 7F);
            case 14 -> radians = ZhuBajiePose.turns(t, 6, 14, 1F);
            // Negated, like action 2, to match the leftward SWEEP_FROM_L to SWEEP_TO_R pass.
            case 15 -> radians = -ZhuBajiePose.turns(t, 4, 11, 1F);
            case 16 -> radians = ZhuBajiePose.turns(t, 15, 21, 1F);
            case 23 -> radians = ZhuBajiePose.turns(t, 4, 13, 1F);
            case 54 -> radians =
                    ZhuBajiePose.turns(t, 29, 39, 1F)
                            + ZhuBajiePose.turns(t, 39, 48, 1F)
                            + ZhuBajiePose.turns(t, 59, 68, 1F);
            default -> radians = 0F;
        }
        return radians;
    }

    /** Whole-body roll around X (the somersaults). */
    static float flipX(int anc, float t) {
        float radians;
        // Cases either add turns() windows or scale the difference of two ramp() windows. In the
        // second form the first ramp leads into a pose and the second ramp, subtracted, leads back
        // out.
        switch (anc) {
            case 8 -> radians =
                    ZhuBajiePose.turns(t, 9, 19, 1F) + ZhuBajiePose.turns(t, 21, 29, 1F);
            // -π/2 is a quarter turn. The ramp pair brackets the ON_BACK span (29 to 57) of
            // CLIPS[10].
            case 10 -> radians =
                    -((float) Math.PI / 2F) * (ZhuBajiePose.ramp(t, 24, 29) - ZhuBajiePose.ramp(t, 57, 64));
            // Scaled to -0.35 radians for the small flinch-and-sit jolt in CLIPS[17], not a full
            // flip.
            case 17 -> radians =
                    -0.35F * (ZhuBajiePose.ramp(t, 2, 5) - ZhuBajiePose.ramp(t, 6, 9));
            case 23 -> radians =
                    ZhuBajiePose.turns(t, 21, 28, 1F);
            case 25 -> radians =
                    ZhuBajiePose.turns(t, 9, 18, 0.75F);
            // Positive π/2, the opposite sign to action 10. The ramps bracket the ON_BELLY keys 12
            // to 22 of CLIPS[54].
            case 54 -> radians =
                    ((float) Math.PI / 2F) * (ZhuBajiePose.ramp(t, 10, 15) - ZhuBajiePose.ramp(t, 22, 27));
            default -> radians = 0F;
        }
        return radians;
    }

    /** Whole-body roll around Z (the tumbles). */
    static float flipZ(int anc, float t) {
        float radians;
        // Only actions 9 and 22 roll around Z. Every other action gets 0.
        switch (anc) {
            // π is a half turn. The ramps over 12 to 18 and 33 to 39 bracket the HANDSTAND keys 18
            // to 33, the same span rakePlanted marks.
            case 9 -> radians =
                    (float) Math.PI * (ZhuBajiePose.ramp(t, 12, 18)
                            - ZhuBajiePose.ramp(t, 33, 39));
            case 22 -> radians =
                    ZhuBajiePose.turns(t, 35, 40, 1F);
            default -> radians = 0F;
        }
        return radians;
    }

    /** Extra spin about the rake itself. */
    static float rakeTwirl(int anc, float t) {
        float radians;
        // Both windows start at tick 2, just before the twirl poses are keyed at 3. Action 5
        // passes 3 to turns() where action 6 passes 2.
        switch (anc) {
            case 5 -> radians =
                    ZhuBajiePose.turns(t, 2, 16, 3F);
            case 6 -> radians =
                    ZhuBajiePose.turns(t, 2, 14, 2F);
            default -> radians = 0F;
        }
        return radians;
    }

    /** Whether the rake is planted in the ground at this clip time. */
    static boolean rakePlanted(int anc, float t) {
        // A half-open range, so t = 17 is planted and t = 35 is not. No other action ever reports
        // a planted rake.
        return anc == 9 && t >= 17 && t < 35;
    }

    /** Whether the rake is mid-swing at this clip time. */
    static boolean swinging(int anc, float t) {
        boolean swinging;
        // Every window uses strict bounds, so both end ticks report false. For example,
        // swinging(1, 25) is false and swinging(1, 26) is true. Actions without a case, such as
        // 10, 13, 17, 21, 24, 25 and 27, are never swinging.
        switch (anc) {
            case 1 -> swinging = t > 25 && t < 32;
            case 2 -> swinging = t > 26 && t < 64;
            case 3 -> swinging = t > 8 && t < 18;
            case 4 -> swinging = t > 6 && t < 57;
            case 5 -> swinging = t > 2 && t < 35;
            case 6 -> swinging = t > 2 && t < 66;
            case 7 -> swinging = t > 43 && t < 59;
            case 8 -> swinging = t > 8 && t < 40;
            case 9 -> swinging = t > 36 && t < 46;
            case 11 -> swinging = t > 2 && t < 64;
            case 12 -> swinging = t > 37 && t < 57;
            case 14 -> swinging = t > 5 && t < 26;
            case 15 -> swinging = t > 3 && t < 34;
            case 16 -> swinging = t > 14 && t < 23;
            // the sweep, then the overhead chop
            case 22 -> swinging = t > 11 && t < 18 || t > 35 && t < 44;
            case 23 -> swinging = t > 4 && t < 36;
            case 26 -> swinging = t > 26 && t < 35;
            case 54 -> swinging = t > 29 && t < 75;
            case 55 -> swinging = t > 8 && t < 18;
            default -> swinging = false;
        }
        return swinging;
    }

    /**
     * All members are static, so a private constructor with no body keeps the class from being
     * instantiated outside itself.
     */
    private ZhuBajieHumanClips() {
    }
}
