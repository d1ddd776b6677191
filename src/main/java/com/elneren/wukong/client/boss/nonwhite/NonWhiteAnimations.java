/*
 * Builds the Non-White boss's animation clips from a library of pose constants and indexes them by
 * action number in two 28-slot tables, one per form. Poses come from NWPose builders, and many are
 * derived from an earlier pose with `with` plus a few restated values. Clips are assembled by
 * NWPose.clip from a length, a flag and alternating keyframe times and poses, with each action's
 * length read from NonWhiteEntity.LENGTH at the same index. The static block fills the ice table,
 * copies it into the poison table, overrides the poison-specific slots, and then points the
 * remaining ice slots at clips built for poison. forAction is the only lookup: it bounds-checks
 * the action and picks a table by form.
 */
package com.elneren.wukong.client.boss.nonwhite;

import com.elneren.wukong.boss.nonwhite.NonWhiteEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed animation clips for the Non-White boss: one clip per combat action
 * and form, plus the idle and walk cycles. The ice and poison forms share most
 * clips; the rest carry form-specific stances.
 *
 * Poses are written in model space and keyframes are rotation-only.
 */
final class NonWhiteAnimations {

    /**
     * Private and empty so the class is never instantiated; every other member is static and is
     * reached through forAction or the package-level constants.
     */
    private NonWhiteAnimations() {
    }

    // ------------------------------------------------------------------
    // Shared posture library
    // ------------------------------------------------------------------

    // Neutral stances. STAND_ICE stands level-headed, arms loose over the ice
    // blades; STAND_POISON nods a touch deeper with arms floating forward.
    static final NWPose STAND_ICE = NWPose.pose()
            .at(0, -0.8F, 0).torso(4, 4, 10, -4, -10)
            .rArm(-28, 18, 0, -72).bladeA(38, 0)
            .lArm(-14, -12, -8, -40)
            .legs(-14, 22, -8, 8, 16, -24).wide(6);

    /**
     * Compared with STAND_ICE, the root sits lower (-1.6 against -0.8), it sets bladeB(100, 0)
     * where STAND_ICE sets no bladeB, and it widens to 8 against 6. The poison clips open and
     * close on this pose.
     */
    static final NWPose STAND_POISON = NWPose.pose()
            .at(0, -1.6F, 0).torso(10, 10, 0, -14, 0)
            .rArm(-22, 22, 10, -50).bladeA(100, 0)
            .lArm(-22, -22, -10, -50).bladeB(100, 0)
            .legs(-20, 32, -12, 12, 26, -38).wide(8);

    // Crouch before a leap.
    static final NWPose CROUCH = NWPose.pose()
            .at(0, -4, 0).torso(14, 8, 0, -14, 0)
            .rArm(-40, 20, 10, -80).bladeA(70, 0)
            .lArm(-40, -20, -10, -80).bladeB(70, 0)
            .legs(-45, 62, -17, -38, 56, -18).wide(6);

    // Deepest crouch, the springboard for the leap.
    static final NWPose CROUCH_DEEP = CROUCH.with(NWPose.pose()
            .at(0, -5.5F, 0)
            .legs(-55, 76, -21, -48, 70, -22));

    // Mid-air tuck, held through the jump arc.
    static final NWPose TUCK = NWPose.pose()
            .at(0, -3, 0).torso(36, 24, 0, -10, 0)
            .rArm(-80, 10, 0, -150).bladeA(10, 0)
            .lArm(-90, -10, 0, -150).bladeB(10, 0)
            .legs(-110, 130, 0, -105, 125, 0);

    // Landing: knees deep, arms swept wide.
    static final NWPose LAND = NWPose.pose()
            .at(0, -4.5F, 0).torso(20, 10, 0, -18, 0)
            .rArm(-20, 30, 20, -60).bladeA(110, 0)
            .lArm(-20, -30, -20, -60).bladeB(110, 0)
            .legs(-50, 70, -20, -30, 64, -34).wide(8);

    // ---- Action vocabulary ----
    static final NWPose S_WIND_L = NWPose.pose()                 // strike windup, off-shoulder
            .at(0, -1, 0).torso(2, 0, -38, 0, 30)
            .rArm(-75, -65, 0, -95).bladeA(95, 0)
            .lArm(-20, -10, -10, -40)
            .legs(-20, 24, -4, 12, 18, -30).wide(7);
    /**
     * Its legs(...) and wide(7) calls are identical to S_HIT_L's, so the lower body stays put
     * between the two cuts at 8 and 16 in ICE_CLIPS[1].
     */
    static final NWPose S_HIT_R = NWPose.pose()                  // strike snap across the body
            .at(0, -1.5F, -1.5F).torso(6, 2, 38, -4, -32)
            .rArm(-80, 75, 0, -86).bladeA(100, 0)
            .lArm(-35, -40, -15, -60)
            .legs(-28, 30, -2, 16, 18, -34).wide(7);
    /**
     * Restates only the torso and right arm: torso third value 38→48, fifth -32→-40, rArm second
     * 75→92 and bladeA 100→115. The root, left arm and legs are not restated, so the
     * follow-through keeps S_HIT_R's footing. The combo uses it twice, at 11 and 27.
     */
    static final NWPose S_FOLLOW_R = S_HIT_R.with(NWPose.pose()  // follow-through past the far shoulder
            .torso(6, 2, 48, -4, -40)
            .rArm(-70, 92, 0, -76).bladeA(115, 0));
    /**
     * The torso third value is -36, opposite in sign to S_HIT_R's 38, which carries the backhand
     * back across the body.
     */
    static final NWPose S_HIT_L = NWPose.pose()                  // backhand cut
            .at(0, -2, -1.5F).torso(8, 4, -36, -6, 30)
            .rArm(-55, -60, 0, -66).bladeA(120, 0)
            .lArm(-30, -10, -15, -50)
            .legs(-28, 30, -2, 16, 18, -34).wide(7);
    /**
     * Restates only the right arm, raising its first value from -75 to -118 and easing bladeA from
     * 95 to 70. ICE_CLIPS[1] keys it at 20, four units before S_HIT_HIGH.
     */
    static final NWPose S_WIND_HIGH = S_WIND_L.with(NWPose.pose()// overhead windup
            .rArm(-118, -55, 0, -128).bladeA(70, 0));
    /**
     * Overhead version of S_HIT_R: rArm first value -80→-112, bladeA 100→78, torso third 38→40. It
     * lands at 24 in the combo, right after S_WIND_HIGH.
     */
    static final NWPose S_HIT_HIGH = S_HIT_R.with(NWPose.pose()
            .torso(4, 0, 40, -4, -34)
            .rArm(-112, 72, 0, -112).bladeA(78, 0));

    /**
     * SPIN and SWIPE share the same legs(...) and wide(9). ICE_CLIPS[1] keys SPIN at 30 and again
     * at 36 to hold it, then moves on to SWIPE at 38.
     */
    static final NWPose SPIN = NWPose.pose()                     // wide sweep across the back
            .at(0, -2.5F, 0).torso(10, 6, 20, -8, -15)
            .rArm(-88, 88, 0, -90).bladeA(95, 0)
            .lArm(-60, -80, 0, -70)
            .legs(-30, 40, -10, 10, 30, -40).wide(9);

    /**
     * The torso third value is -32 against SPIN's 20, reversing the sweep. The combo follows it at
     * 41 with a variant that restates only rArm (-76, -84, 0, -80).
     */
    static final NWPose SWIPE = NWPose.pose()                    // diagonal ground sweep
            .at(0, -2, -1).torso(8, 4, -32, -6, 25)
            .rArm(-80, -72, 0, -84).bladeA(100, 0)
            .lArm(-30, 10, -15, -50)
            .legs(-30, 40, -10, 10, 30, -40).wide(9);

    /**
     * The root moves back to z +1 and down to -4. Both arms are swept low, with bladeA at -115. In
     * ICE_CLIPS[1] it is keyed at 44, GATHER_DEEP follows at 48 and DASH at 50.
     */
    static final NWPose GATHER = NWPose.pose()                   // ice-takes-shape assault stance
            .at(0, -4, 1).torso(20, 8, 35, -20, -40)
            .rArm(35, 35, 20, 20).bladeA(-115, 0)
            .lArm(-70, -10, -10, -80)
            .legs(-50, 70, -20, -5, 55, -50).wide(9);
    /**
     * Restates only the root, y -4→-5 and z 1→1.5. ICE_CLIPS[4] ends and ICE_CLIPS[5] begins on
     * this exact object, so the two clips meet without a jump when played back to back.
     */
    static final NWPose GATHER_DEEP = GATHER.with(NWPose.pose()
            .at(0, -5, 1.5F));

    /**
     * Like LUNGE and the run poses, it makes no wide() call. Its root z of -3 puts it ahead of the
     * stances.
     */
    static final NWPose DASH = NWPose.pose()                     // forward lunge-dash steps
            .at(0, -3, -3).torso(32, 6, 20, -34, -20)
            .rArm(25, 25, 14, 10).bladeA(-100, 0)
            .lArm(-40, 12, -20, -60)
            .legs(-70, 40, 10, 50, 40, -12);

    /**
     * Its torso third and fifth values (-30, 30) mirror DASH's (20, -20). ICE_CLIPS[5] keys it at
     * 5 and again at 6, holding it to the clip's end.
     */
    static final NWPose CUT_THROUGH = NWPose.pose()
            .at(0, -3, -2).torso(26, 4, -30, -28, 30)
            .rArm(-75, -55, 0, -85).bladeA(95, 0)
            .lArm(0, 20, -30, -10)
            .legs(-60, 40, 10, 40, 35, -10);

    /**
     * ICE_CLIPS[6] opens on FINISH and keys it again at 7, holding the blow before FLICK at 13 and
     * the stance at 20.
     */
    static final NWPose FINISH = NWPose.pose()                   // decisive closing blow
            .at(0, -2, -1).torso(14, 0, -45, -14, 40)
            .rArm(-85, -82, 0, -90).bladeA(100, 0)
            .lArm(12, 30, -22, -8)
            .legs(-30, 46, -10, 20, 30, -34).wide(8);
    /**
     * Raises the root from -2 to -1, relaxes the right arm (first value -85→-55, last -90→-38) and
     * opens bladeA from 100 to 150.
     */
    static final NWPose FLICK = FINISH.with(NWPose.pose()        // blade flicks clear
            .at(0, -1, -1)
            .rArm(-55, -60, 0, -38).bladeA(150, 0));

    /**
     * ICE_CLIPS[7] runs four rounds of AIM, AIM.shake, LUNGE_A and LUNGE. They start 19 units
     * apart, at 3, 22, 41 and 60.
     */
    static final NWPose AIM = NWPose.pose()                      // lunge wind-up, sword sets
            .at(0, -1.5F, 1).torso(4, 0, 28, -4, -30)
            .rArm(50, 22, 14, -86).bladeA(92, 0)
            .lArm(-80, -10, -10, -85)
            .legs(-34, 40, -6, 16, 28, -44).wide(6);
    /**
     * Root z -5 is the furthest forward of the lunge family. LUNGE_A sits at -2.5, and the closing
     * recoil variant in ICE_CLIPS[7] goes to -6.
     */
    static final NWPose LUNGE = NWPose.pose()                    // committed thrust
            .at(0, -2.5F, -5).torso(18, 4, -10, -18, 12)
            .rArm(-88, -4, 0, -90).bladeA(90, 0)
            .lArm(10, 10, -30, 0)
            .legs(-58, 38, 20, 36, 14, -50);
    /**
     * Restates the root (y -2, z -2.5) and right arm. Each round keys it two units before LUNGE
     * (10/12, 29/31, 48/50, 67/69), so the thrust passes through it.
     */
    static final NWPose LUNGE_A = LUNGE.with(NWPose.pose()       // alternating lunge partner
            .at(0, -2, -2.5F)
            .rArm(-40, 6, 4, -88));

    /**
     * RUN_A and RUN_B alternate every 4 units in ICE_CLIPS[8]. DJ_RUN_A and DJ_RUN_B reuse the
     * same two legs(...) value sets.
     */
    static final NWPose RUN_A = NWPose.pose()                    // run cycle
            .at(0, -1.5F, 0).torso(22, 6, 0, -24, 0)
            .rArm(30, 20, 15, 0).bladeA(-110, 0)
            .lArm(-50, -10, -10, -80)
            .legs(-55, 30, 10, 30, 50, -20);
    /**
     * Raises the root from -1.5 to -0.5, swaps in the opposite leg set and lightens the left arm.
     * The torso, right arm and bladeA are not restated.
     */
    static final NWPose RUN_B = RUN_A.with(NWPose.pose()
            .at(0, -0.5F, 0)
            .legs(25, 50, -20, -50, 30, 10)
            .lArm(-20, -10, -10, -60));

    /**
     * One of the few poses with the root above zero (y +0.5). ICE_CLIPS[9] keys RAISE at 4 and
     * RAISE_HIGH at 6, two units before SLAM at 8.
     */
    static final NWPose RAISE = NWPose.pose()                    // sword raised high overhead
            .at(0, 0.5F, 0).torso(-10, -10, 0, 10, 0)
            .rArm(-165, 10, 0, -170).bladeA(-20, 0)
            .lArm(-160, 20, 10, -170)
            .legs(-20, 20, 0, 15, 15, -30);
    /**
     * Lifts the root to (0, 1, 0.5) and pushes the rArm last value from -170 to -178 for the top
     * of the swing.
     */
    static final NWPose RAISE_HIGH = RAISE.with(NWPose.pose()
            .at(0, 1, 0.5F).torso(-14, -12, 0, 12, 0)
            .rArm(-170, 10, 0, -178).bladeA(-30, 0));

    /**
     * Root -6 with bladeA 178. ICE_CLIPS[9] keys SLAM at 8 and 19 with SLAM_LOW at 12 between
     * them, so the impact dips a further unit and comes back before WRENCH at 24.
     */
    static final NWPose SLAM = NWPose.pose()                     // two-handed overhead slam
            .at(0, -6, -1).torso(30, 14, 0, -34, 0)
            .rArm(-70, 5, 0, -45).bladeA(178, 0)
            .lArm(-70, 15, 5, -45)
            .legs(-62, 92, -30, -12, 85, -45).wide(5);
    /**
     * Restates only the root, y -6→-7. ICE_CLIPS[4] also passes through it at 3, right after CHOP.
     */
    static final NWPose SLAM_LOW = SLAM.with(NWPose.pose()
            .at(0, -7, -1));

    /**
     * Keyed at 24 in ICE_CLIPS[9], six units before the clip returns to STAND_ICE at 30.
     */
    static final NWPose WRENCH = NWPose.pose()                   // wrench the blade free after the slam
            .at(0, -2, 0).torso(10, 0, 0, -8, 0)
            .rArm(-60, 10, 0, -110).bladeA(60, 0)
            .lArm(-40, -10, -10, -60)
            .legs(-30, 45, -10, -15, 40, -15);

    /**
     * Drops TUCK's root from -3 to -9. ICE_CLIPS[2] holds it from 4 to 10.
     */
    static final NWPose ROLL_TUCK = TUCK.with(NWPose.pose()
            .at(0, -9, 0));

    /**
     * Root -7 and wide(10), the widest stance in the library. Its torso third and fifth values are
     * 40 and -40.
     */
    static final NWPose SWEEP_PREP = NWPose.pose()               // sword drops low for the sweep
            .at(0, -7, 0).torso(30, 14, 40, -30, -40)
            .rArm(-30, 80, 0, -40).bladeA(135, 0)
            .lArm(-60, -20, -10, -70)
            .legs(-70, 100, -30, 20, 80, -60).wide(10);
    /**
     * Flips the torso third and fifth values to -40 and 40 and swings the rArm second value from
     * 80 to -70. ICE_CLIPS[2] keys it at 13, one unit after SWEEP_PREP at 12, so the cut crosses
     * in one step; ICE_CLIPS[3] then opens on it.
     */
    static final NWPose SWEEP = SWEEP_PREP.with(NWPose.pose()
            .torso(30, 14, -40, -30, 40)
            .rArm(-35, -70, 0, -45).bladeA(130, 0));

    /**
     * Root +1. ICE_CLIPS[3] keys it at 4, then keys a variant at 9 that lifts the root to 1.5 and
     * raises the arm before CHOP at 12.
     */
    static final NWPose AIR_RAISE = NWPose.pose()                // airborne sword raise
            .at(0, 1, 0).torso(-8, -8, 0, 8, 0)
            .rArm(-160, 10, 0, -150).bladeA(10, 0)
            .lArm(-150, -10, 0, -150)
            .legs(-60, 80, 0, -30, 70, 0);
    /**
     * Restates only SLAM's right arm: the first value goes -70→-80 and bladeA 178→165. CHOP closes
     * ICE_CLIPS[3] and opens ICE_CLIPS[4].
     */
    static final NWPose CHOP = SLAM.with(NWPose.pose()           // airborne chop reuses the slam swing
            .rArm(-80, 5, 0, -60).bladeA(165, 0));

    /**
     * Only BLOCK_P, TOGETHER and SIT give a blade a nonzero second value (here -90). ICE_CLIPS[10]
     * ends and ICE_CLIPS[11] begins on different poses (STAND_ICE, then BLOCK_P).
     */
    static final NWPose BLOCK_P = NWPose.pose()                  // sword held across the body
            .at(0, -0.8F, 1).torso(-4, -6, 0, -4, 0)
            .rArm(-75, 20, 0, -100).bladeA(-10, -90)
            .lArm(-80, 30, 0, -110)
            .legs(10, 14, -6, -12, 16, -10).wide(6);

    /**
     * Root z +2.5 pushes it backward. In ICE_CLIPS[11] it is keyed at 2, right after BLOCK_P.
     */
    static final NWPose REEL = NWPose.pose()                     // staggered reel
            .at(0, 0, 2.5F).torso(-20, -18, 10, -25, 0)
            .rArm(-60, 70, 30, -70).bladeA(40, 0)
            .lArm(-50, -70, -30, -60).bladeB(40, 0)
            .legs(14, 10, -6, -24, 16, 0);

    /**
     * Both blades at 150. HUNCH closes ICE_CLIPS[11], opens ICE_CLIPS[12], appears in both flinch
     * clips and is the base of GETUP_FLICK.
     */
    static final NWPose HUNCH = NWPose.pose()                    // double-blade guard stance
            .at(0, -2, 0).torso(24, 14, 0, -20, 0)
            .rArm(-10, 20, 10, -30).bladeA(150, 0)
            .lArm(-10, -20, -10, -40).bladeB(150, 0)
            .legs(-24, 34, -10, 10, 26, -36).wide(7);

    /**
     * The two arms mirror each other: rArm second value -24 against lArm 24, and bladeA second
     * value -90 against bladeB 90.
     */
    static final NWPose TOGETHER = NWPose.pose()                 // blades crossed at a joint
            .at(0, -1, 0).torso(6, 4, 0, -6, 0)
            .rArm(-72, -24, 0, -96).bladeA(-6, -90)
            .lArm(-72, 24, 0, -96).bladeB(-6, 90)
            .legs(-14, 22, -8, 8, 16, -24).wide(6);

    /**
     * Mirrored arms at ±72 with both blades at 80. The wide(9) setting is wider than TOGETHER's 6.
     */
    static final NWPose APART = NWPose.pose()                    // blades fly apart to throw
            .at(0, -2, 0).torso(10, 8, 0, -10, 0)
            .rArm(-62, 72, 0, -72).bladeA(80, 0)
            .lArm(-62, -72, 0, -72).bladeB(80, 0)
            .legs(-20, 32, -12, 12, 26, -38).wide(9);

    /**
     * The root is at zero and bladeA at (0, 0). It is keyed just before the closing stance in
     * ICE_CLIPS[17] and POISON_CLIPS[13].
     */
    static final NWPose FLOURISH = NWPose.pose()                 // sword wheel flourish
            .at(0, 0, 0).torso(-4, -4, 10, 6, -10)
            .rArm(-150, 30, 0, -170).bladeA(0, 0)
            .lArm(-30, -18, -8, -62)
            .legs(-14, 22, -8, 8, 16, -24).wide(6);

    /**
     * Root -15.5 is the lowest in the library. The leg parts are set one by one with r() by name,
     * with both feet zeroed, instead of through legs().
     */
    static final NWPose SIT = NWPose.pose()                      // defeated kneeling collapse
            .at(0, -15.5F, 0).torso(-4, -2, 0, 10, 0)
            .rArm(-30, 12, 0, -82).bladeA(8, -90)
            .lArm(-28, -12, 0, -72)
            .r("right_thigh", -82, 40, 0).r("right_shin", 140, -10, 0).r("right_foot", 0, 0, 0)
            .r("left_thigh", -82, -40, 0).r("left_shin", 140, 10, 0).r("left_foot", 0, 0, 0);
    /**
     * Sits 0.3 higher than SIT (-15.2) with a slight torso change. ICE_CLIPS[16] alternates SIT
     * and SIT_BREATH at 10, 40, 70, 100 and 140.
     */
    static final NWPose SIT_BREATH = SIT.with(NWPose.pose()
            .at(0, -15.2F, 0)
            .torso(-5, -4, 0, 9, 0));

    /**
     * Root -8, roughly halfway between SIT's -15.5 and a stance. ICE_CLIPS[17] keys it at 8 on the
     * way up.
     */
    static final NWPose KNEEL_UP = NWPose.pose()                 // rising from the kneel
            .at(0, -8, 0).torso(16, 8, 0, -14, 0)
            .rArm(-40, 20, 0, -90).bladeA(60, 0)
            .lArm(-20, -20, -10, -40)
            .legs(-80, 90, -10, 10, 110, -60);

    // ---- Projectile phase (poison form) ----
    static final NWPose PR_WIND = NWPose.pose()                  // right barrage
            .at(0, -1.6F, 0).torso(10, 8, 30, -12, -25)
            .rArm(-70, 70, 0, -80).bladeA(95, 0)
            .lArm(-40, -20, -10, -70).bladeB(80, 0)
            .legs(-24, 34, -10, 12, 26, -38).wide(8);
    /**
     * Flips PR_WIND's torso third and fifth values (30, -25 → -30, 25) and lowers the root to (0,
     * -2, -1.5).
     */
    static final NWPose PR_HIT = NWPose.pose()
            .at(0, -2, -1.5F).torso(14, 10, -30, -16, 25)
            .rArm(-80, -60, 0, -86).bladeA(100, 0)
            .lArm(-40, -30, -10, -70).bladeB(80, 0)
            .legs(-30, 36, -6, 16, 24, -40).wide(8);
    /**
     * Sets lArm before rArm. The mirror shows in the torso (-30, 25) and the arm second values
     * (-70 against PR_WIND's 70); the legs match PR_WIND.
     */
    static final NWPose PL_WIND = NWPose.pose()                  // left barrage (mirror of PR)
            .at(0, -1.6F, 0).torso(10, 8, -30, -12, 25)
            .lArm(-70, -70, 0, -80).bladeB(95, 0)
            .rArm(-40, 20, 10, -70).bladeA(80, 0)
            .legs(-24, 34, -10, 12, 26, -38).wide(8);
    /**
     * Its legs(...) values differ from PR_HIT's, so the left and right hits are mirrored only
     * above the hips.
     */
    static final NWPose PL_HIT = NWPose.pose()
            .at(0, -2, -1.5F).torso(14, 10, 30, -16, -25)
            .lArm(-80, 60, 0, -86).bladeB(100, 0)
            .rArm(-40, 30, 10, -70).bladeA(80, 0)
            .legs(-16, 24, -8, 0, 36, -36).wide(8);
    /**
     * Symmetric arms at ±85 with both blades at 95. POISON_CLIPS[18] holds it from 25 to 31.
     */
    static final NWPose P_SPIN = NWPose.pose()                   // spread-arm spin
            .at(0, -2.5F, 0).torso(12, 8, 0, -12, 0)
            .rArm(-85, 85, 0, -90).bladeA(95, 0)
            .lArm(-85, -85, 0, -90).bladeB(95, 0)
            .legs(-30, 40, -10, 10, 30, -40).wide(9);

    // ---- Breath, spit and X cut ----
    static final NWPose BREATH = NWPose.pose()                   // arms fan around the chest
            .at(0, 0, 1).torso(-14, -12, 0, -20, 0)
            .rArm(20, 20, 20, -20).bladeA(150, 0)
            .lArm(20, -20, -20, -20).bladeB(150, 0)
            .legs(-14, 22, -8, 8, 16, -24).wide(7);
    /**
     * Root z -2 with both blades at 140. POISON_CLIPS[18] holds it from 46 to 52 after the BREATH
     * shake at 44.
     */
    static final NWPose SPIT = NWPose.pose()                     // the spit: lunge, blades flare out
            .at(0, -1, -2).torso(26, 18, 0, -10, 0)
            .rArm(10, 30, 20, -10).bladeA(140, 0)
            .lArm(10, -30, -20, -10).bladeB(140, 0)
            .legs(-30, 30, 0, 20, 20, -40).wide(7);
    /**
     * Both arms lead with -160. POISON_CLIPS[26] keys it at 28, then at 32 with the root moved to
     * (0, 0.5, 1).
     */
    static final NWPose X_WIND = NWPose.pose()                   // gather both: lead into the X
            .at(0, 0, 0.5F).torso(-8, -8, 0, 6, 0)
            .rArm(-160, 20, 0, -150).bladeA(20, 0)
            .lArm(-160, -20, 0, -150).bladeB(20, 0)
            .legs(-14, 22, -8, 8, 16, -24).wide(7);
    /**
     * Both blades at 150. POISON_CLIPS[26] keys it at 34 and again at 44, then settles to
     * STAND_POISON at 54.
     */
    static final NWPose X_CUT = NWPose.pose()                    // the X swing
            .at(0, -3, -2).torso(24, 14, 0, -22, 0)
            .rArm(-50, -30, 0, -40).bladeA(150, 0)
            .lArm(-50, 30, 0, -40).bladeB(150, 0)
            .legs(-40, 50, -10, 20, 34, -50).wide(8);

    // ---- Descent phase ----
    static final NWPose DJ_RUN_A = NWPose.pose()
            .at(0, -1.5F, 0).torso(26, 8, 0, -28, 0)
            .rArm(35, 20, 15, 10).bladeA(-120, 0)
            .lArm(35, -20, -15, 10).bladeB(-120, 0)
            .legs(-55, 30, 10, 30, 50, -20);
    /**
     * Same root and leg override as RUN_B, applied to the two-blade DJ_RUN_A base.
     */
    static final NWPose DJ_RUN_B = DJ_RUN_A.with(NWPose.pose()
            .at(0, -0.5F, 0)
            .legs(25, 50, -20, -50, 30, 10));
    /**
     * Root +1 with both blades at 175. POISON_CLIPS[20] keys it at 3 and a variant at 10 that
     * restates only rArm.
     */
    static final NWPose DJ_AIR = NWPose.pose()                   // aerial dash
            .at(0, 1, 0).torso(-6, -6, 0, 6, 0)
            .rArm(-135, 12, 0, -120).bladeA(175, 0)
            .lArm(-135, -12, 0, -120).bladeB(175, 0)
            .legs(-70, 90, 0, -40, 80, 0);
    /**
     * Both blades at 178, matching SLAM's single blade. POISON_CLIPS[21] dips it from -6.5 to -7
     * at 4 and returns at 10.
     */
    static final NWPose DJ_STAB = NWPose.pose()                  // both swords stabbed down
            .at(0, -6.5F, -1).torso(34, 16, 0, -36, 0)
            .rArm(-50, 10, 0, -30).bladeA(178, 0)
            .lArm(-50, -10, 0, -30).bladeB(178, 0)
            .legs(-62, 95, -30, -10, 88, -50).wide(6);
    /**
     * Root at zero with the right arm high (-150, bladeA -20) and the left low. It closes
     * POISON_CLIPS[22] and opens POISON_CLIPS[23].
     */
    static final NWPose HANG_WIND = NWPose.pose()                // hanging windup
            .at(0, 0, 0).torso(-14, -10, 20, 8, -20)
            .rArm(-150, 40, 20, -160).bladeA(-20, 0)
            .lArm(-40, -30, -20, -60).bladeB(100, 0)
            .legs(-40, 70, 0, -20, 60, 0);
    /**
     * POISON_CLIPS[23] keys it at 5, one unit after HANG_WIND.shake at 4, and holds it to 9 before
     * FALL at 12.
     */
    static final NWPose HANG_THROW = NWPose.pose()               // swords released
            .at(0, 0, -0.5F).torso(16, 12, -20, -12, 20)
            .rArm(-85, -30, 0, -90).bladeA(100, 0)
            .lArm(-60, -40, 0, -70).bladeB(100, 0)
            .legs(-40, 60, 0, -20, 50, 0);

    // ---- Hit reactions ----
    static final NWPose FALL = NWPose.pose()                     // held while falling
            .at(0, 0, 0).torso(4, 0, 0, -4, 0)
            .rArm(-60, 40, 20, -80).bladeA(100, 0)
            .lArm(-60, -40, -20, -80).bladeB(100, 0)
            .legs(-30, 30, 0, -10, 20, 0);
    /**
     * Root z +2 with both blades at 60. Both flinch clips key it at 4.
     */
    static final NWPose FLINCH = NWPose.pose()                   // small flinch
            .at(0, 0, 2).torso(-16, -14, 0, -18, 0)
            .rArm(-5, 35, 40, -40).bladeA(60, 0)
            .lArm(-20, -30, -40, -30).bladeB(60, 0)
            .legs(12, 10, 0, -22, 16, 0);
    /**
     * Restates the root as (0, -1, 1) and eases the torso, so it sits between FLINCH and a stance.
     */
    static final NWPose FLINCH_B = FLINCH.with(NWPose.pose()
            .at(0, -1, 1).torso(-8, -6, 10, -8, 12));

    // ------------------------------------------------------------------
    // Per-form signatures
    // ------------------------------------------------------------------

    static final NWPose GETUP_FLICK = HUNCH.with(NWPose.pose()   // blades flick clear of the stagger
            .rArm(-80, -20, 0, -95).bladeA(100, 0));

    // ------------------------------------------------------------------
    // Clips
    // ------------------------------------------------------------------

    static final AnimationDefinition IDLE_ICE = NWPose.clip(60, true, 0,
            STAND_ICE,
            30, STAND_ICE.with(NWPose.pose().at(0, -0.5F, 0)     // gentle chest rise, blades drift
                    .torso(3, 2, 10, -2, -10).rArm(-30, 18, 0, -75).bladeA(36, 0)),
            60, STAND_ICE);
    /**
     * A 40-unit cycle against IDLE_ICE's 60, with its midpoint keyed at 20. It opens and closes on
     * STAND_POISON so the loop seam matches.
     */
    static final AnimationDefinition IDLE_POISON = NWPose.clip(40, true, 0,
            STAND_POISON,
            20, STAND_POISON.with(NWPose.pose().at(0, -1.3F, 0)
                    .torso(9, 8, 0, -12, 4).rArm(-26, 22, 10, -54).lArm(-18, -22, -10, -46)),
            40, STAND_POISON);

    /**
     * Starts from empty poses instead of a stance. Keys 0 and 12 swap the two leg halves ((-24, 8,
     * 6 | 20, 24, -10) against (20, 24, -10 | -24, 8, 6)) and flip the body, head and left-arm
     * signs. Keys 6 and 18 lift "whole" by 0.6, and key 24 repeats key 0 so the loop closes
     * cleanly.
     */
    static final AnimationDefinition WALK = NWPose.clip(24, true, 0,
            NWPose.pose().legs(-24, 8, 6, 20, 24, -10).r("body", 0, 6, 0).r("head", 0, -6, 0)
                    .r("left_arm", 10, 0, 0),
            6, NWPose.pose().p("whole", 0, 0.6F, 0).legs(-8, 4, 0, 4, 40, -14),
            12, NWPose.pose().legs(20, 24, -10, -24, 8, 6).r("body", 0, -6, 0).r("head", 0, 6, 0)
                    .r("left_arm", -10, 0, 0),
            18, NWPose.pose().p("whole", 0, 0.6F, 0).legs(4, 40, -14, -8, 4, 0),
            24, NWPose.pose().legs(-24, 8, 6, 20, 24, -10).r("body", 0, 6, 0).r("head", 0, -6, 0)
                    .r("left_arm", 10, 0, 0));
    /**
     * Same structure as WALK on a 20-unit cycle: keys every 5, a lift of 0.7 instead of 0.6,
     * slightly larger leg and yaw values, and no left-arm swing.
     */
    static final AnimationDefinition WALK_POISON = NWPose.clip(20, true, 0,
            NWPose.pose().legs(-26, 10, 6, 22, 26, -12).r("body", 0, 8, 0).r("head", 0, -8, 0),
            5, NWPose.pose().p("whole", 0, 0.7F, 0).legs(-8, 6, 0, 4, 44, -16),
            10, NWPose.pose().legs(22, 26, -12, -26, 10, 6).r("body", 0, -8, 0).r("head", 0, 8, 0),
            15, NWPose.pose().p("whole", 0, 0.7F, 0).legs(4, 44, -16, -8, 6, 0),
            20, NWPose.pose().legs(-26, 10, 6, 22, 26, -12).r("body", 0, 8, 0).r("head", 0, -8, 0));

    /**
     * Slot i holds the clip for action i. The size of 28 matches the bound checked in forAction.
     */
    private static final AnimationDefinition[] ICE_CLIPS = new AnimationDefinition[28];
    /**
     * Filled mostly by copying ICE_CLIPS, so most slots share a clip object with the ice table.
     */
    private static final AnimationDefinition[] POISON_CLIPS = new AnimationDefinition[28];

    static {
        // Slot 0 is overwritten with IDLE_POISON after the copy, so only the ice table keeps this
        // clip.
        ICE_CLIPS[0] = IDLE_ICE;

        // The long combo chains the strike vocabulary from 5 to 58 and returns to STAND_ICE at 64.
        // The length comes from NonWhiteEntity.LENGTH[1], so that array needs an entry at every
        // index used here, or class initialisation fails.
        ICE_CLIPS[1] = NWPose.clip(NonWhiteEntity.LENGTH[1], false, 0,
                STAND_ICE,
                5, S_WIND_L,
                8, S_HIT_R,
                11, S_FOLLOW_R,
                16, S_HIT_L,
                20, S_WIND_HIGH,
                24, S_HIT_HIGH,
                27, S_FOLLOW_R,
                30, SPIN,
                36, SPIN,
                38, SWIPE,
                41, SWIPE.with(NWPose.pose().rArm(-76, -84, 0, -80)),
                44, GATHER,
                48, GATHER_DEEP,
                50, DASH,
                53, CUT_THROUGH,
                58, FINISH,
                64, STAND_ICE);

        // Four AIM-to-LUNGE rounds. Only the last ends on the deeper recoil variant at 69, then
        // holds LUNGE at 74 before the stance at 80.
        ICE_CLIPS[7] = NWPose.clip(NonWhiteEntity.LENGTH[7], false, 0,
                STAND_ICE,
                3, AIM,
                7, AIM.shake(1),
                10, LUNGE_A,
                12, LUNGE,
                16, LUNGE,
                22, AIM,
                26, AIM.shake(-1),
                29, LUNGE_A,
                31, LUNGE,
                35, LUNGE,
                41, AIM,
                45, AIM.shake(1),
                48, LUNGE_A,
                50, LUNGE,
                54, LUNGE,
                60, AIM,
                64, AIM.shake(1.5F),
                67, LUNGE_A,
                69, LUNGE.with(NWPose.pose().at(0, -3, -6)),   // brief slide recoil
                74, LUNGE,
                80, STAND_ICE);

        // One of the clips built with the true flag, shared only by idle, walk and
        // POISON_CLIPS[19]. It ends on RUN_A at 14, the same pose as key 0.
        ICE_CLIPS[8] = NWPose.clip(NonWhiteEntity.LENGTH[8], true, 0,
                RUN_A, 4, RUN_B, 8, RUN_A, 12, RUN_B, 14, RUN_A);

        // Raise, slam, hold, wrench and return, all within keys 0 to 30.
        ICE_CLIPS[9] = NWPose.clip(NonWhiteEntity.LENGTH[9], false, 0,
                STAND_ICE,
                4, RAISE,
                6, RAISE_HIGH,
                8, SLAM,
                12, SLAM_LOW,
                19, SLAM,
                24, WRENCH,
                30, STAND_ICE);

        // Has no closing stance: it ends on a SWEEP variant, and ICE_CLIPS[3] opens on SWEEP
        // itself.
        ICE_CLIPS[2] = NWPose.clip(NonWhiteEntity.LENGTH[2], false, 0,
                STAND_ICE,
                2, CROUCH.with(NWPose.pose().at(0, -6, 0)),
                4, ROLL_TUCK,
                10, ROLL_TUCK,
                12, SWEEP_PREP,
                13, SWEEP,
                16, SWEEP.with(NWPose.pose().rArm(-30, -85, 0, -40)));

        // Opens on SWEEP and ends on CHOP, the opening pose of ICE_CLIPS[4].
        ICE_CLIPS[3] = NWPose.clip(NonWhiteEntity.LENGTH[3], false, 0,
                SWEEP,
                4, AIR_RAISE,
                9, AIR_RAISE.with(NWPose.pose().at(0, 1.5F, 0).rArm(-168, 10, 0, -165).bladeA(-10, 0)),
                12, CHOP);                          // airborne chop

        // Runs CHOP, SLAM_LOW, GATHER and GATHER_DEEP, ending on the pose ICE_CLIPS[5] opens with.
        ICE_CLIPS[4] = NWPose.clip(NonWhiteEntity.LENGTH[4], false, 0,
                CHOP, 3,
                SLAM_LOW, 8,
                GATHER, 12,
                GATHER_DEEP);

        // Keys CUT_THROUGH at both 5 and 6, so it finishes holding that pose.
        ICE_CLIPS[5] = NWPose.clip(NonWhiteEntity.LENGTH[5], false, 0,
                GATHER_DEEP,
                2, DASH,
                5, CUT_THROUGH,
                6, CUT_THROUGH);

        // Holds FINISH from 0 to 7, flicks at 13 and returns to STAND_ICE at 20.
        ICE_CLIPS[6] = NWPose.clip(NonWhiteEntity.LENGTH[6], false, 0,
                FINISH,
                7, FINISH,
                13, FLICK,
                20, STAND_ICE);

        // Moves from stance to BLOCK_P at 2, keys BLOCK_P.shake at 5 and returns to STAND_ICE at
        // 10.
        ICE_CLIPS[10] = NWPose.clip(NonWhiteEntity.LENGTH[10], false, 0,
                STAND_ICE, 2,
                BLOCK_P, 5, BLOCK_P.shake(1.5F),
                10, STAND_ICE);

        // Starts on BLOCK_P, reels at 2 and holds HUNCH from 10 to 30 with a shake keyed at 20.
        ICE_CLIPS[11] = NWPose.clip(NonWhiteEntity.LENGTH[11], false, 0,
                BLOCK_P,
                2, REEL,
                10, HUNCH,
                20, HUNCH.shake(2),
                30, HUNCH);

        // Starts on HUNCH but ends on STAND_POISON, not STAND_ICE. The poison table reuses this
        // exact object.
        ICE_CLIPS[12] = NWPose.clip(NonWhiteEntity.LENGTH[12], false, 0,
                HUNCH, 5,
                TOGETHER,
                9, TOGETHER.shake(1.5F),
                11, APART,
                16, APART.with(NWPose.pose().at(0, -2.6F, 0)),
                24, STAND_POISON);

        // Rebuilt for the poison table at 613 with STAND_POISON as the first key; the rest is
        // identical.
        ICE_CLIPS[14] = NWPose.clip(NonWhiteEntity.LENGTH[14], false, 0,
                STAND_ICE, 8, CROUCH_DEEP);

        // Opens on CROUCH_DEEP, where ICE_CLIPS[14] ends, and ends on LAND, where ICE_CLIPS[16]
        // begins.
        ICE_CLIPS[15] = NWPose.clip(NonWhiteEntity.LENGTH[15], false, 0,
                CROUCH_DEEP,
                3, TUCK,
                11, TUCK,        // descent
                14, LAND); // landing

        // LAND at 0, then SIT_BREATH alternating with SIT, ending on SIT at 140 because
        // ICE_CLIPS[17] opens on SIT.
        ICE_CLIPS[16] = NWPose.clip(NonWhiteEntity.LENGTH[16], false, 0,
                LAND,
                10, SIT,
                40, SIT_BREATH,
                70, SIT,
                100, SIT_BREATH,
                140, SIT);

        // Rises from SIT through KNEEL_UP and FLOURISH to STAND_ICE at 22.
        ICE_CLIPS[17] = NWPose.clip(NonWhiteEntity.LENGTH[17], false, 0,
                SIT,
                8, KNEEL_UP,
                14, FLOURISH,
                22, STAND_ICE);

        // Rebuilt for the poison table at 603 with a different timing; this version reaches HUNCH
        // at 22.
        ICE_CLIPS[27] = NWPose.clip(NonWhiteEntity.LENGTH[27], false, 0,
                STAND_ICE, 4, FLINCH,
                14, FLINCH_B,
                22, HUNCH,
                28, STAND_ICE);

        // ---- Poison form clips; the ones shared with the ice form are copied back ----
        System.arraycopy(ICE_CLIPS, 0, POISON_CLIPS, 0, 28);
        // Runs after the copy; written before it, it would be replaced by IDLE_ICE.
        POISON_CLIPS[0] = IDLE_POISON;

        // Begins on STAND_POISON and ends on STAND_ICE, the reverse of ICE_CLIPS[12]'s endpoints.
        POISON_CLIPS[13] = NWPose.clip(NonWhiteEntity.LENGTH[13], false, 0,
                STAND_POISON,
                8, TOGETHER,
                13, TOGETHER.shake(1.5F),
                15, TOGETHER,
                20, FLOURISH,
                26, STAND_ICE);
        // The arraycopy ran before slot 13 was built, so without this line the ice table would
        // hold null at 13 and forAction(13, 0) would return null.
        ICE_CLIPS[13] = POISON_CLIPS[13];

        // Right, left, right barrage from 4 to 22, then the spin held 25 to 31, a stance at 35,
        // then the breath and spit ending at 62.
        POISON_CLIPS[18] = NWPose.clip(NonWhiteEntity.LENGTH[18], false, 0,
                STAND_POISON,
                4, PR_WIND,
                8, PR_HIT,
                11, PL_WIND,
                14, PL_HIT,
                18, PR_WIND,
                22, PR_HIT,
                25, P_SPIN,
                31, P_SPIN,
                35, STAND_POISON,
                40, BREATH,
                44, BREATH.shake(1.5F),
                46, SPIT,
                52, SPIT,
                62, STAND_POISON);

        // Tighter barrage with four alternating hits (3 to 22), then the X windup from 28 and the
        // cut held from 34 to 44.
        POISON_CLIPS[26] = NWPose.clip(NonWhiteEntity.LENGTH[26], false, 0,
                STAND_POISON,
                3, PR_WIND,
                6, PR_HIT,
                9, PL_WIND,
                11, PL_HIT,
                14, PR_WIND,
                16, PR_HIT,
                19, PL_WIND,
                22, PL_HIT,
                28, X_WIND,
                32, X_WIND.with(NWPose.pose().at(0, 0.5F, 1)),
                34, X_CUT,
                44, X_CUT,            // cut strike
                54, STAND_POISON);

        // Built with the true flag like the other cycles. Key 8 repeats key 0's DJ_RUN_A.
        POISON_CLIPS[19] = NWPose.clip(NonWhiteEntity.LENGTH[19], true, 0,
                DJ_RUN_A, 4, DJ_RUN_B, 8, DJ_RUN_A);
        // Opens on DJ_RUN_A, the pose POISON_CLIPS[19] loops on.
        POISON_CLIPS[20] = NWPose.clip(NonWhiteEntity.LENGTH[20], false, 0,
                DJ_RUN_A, 3,
                DJ_AIR, 10, DJ_AIR.with(NWPose.pose().rArm(-140, 12, 0, -110))); // aerial dashes

        // DJ_STAB at 0 and 10 with the deeper variant at 4 between them, returning to STAND_POISON
        // at 16.
        POISON_CLIPS[21] = NWPose.clip(NonWhiteEntity.LENGTH[21], false, 0,
                DJ_STAB,
                4, DJ_STAB.with(NWPose.pose().at(0, -7, -1)),
                10, DJ_STAB,
                16, STAND_POISON);

        // Ends on HANG_WIND, which is where POISON_CLIPS[23] begins.
        POISON_CLIPS[22] = NWPose.clip(NonWhiteEntity.LENGTH[22], false, 0,
                STAND_POISON,
                2, CROUCH,
                4, TUCK,
                10, TUCK,     // clinging in mid-air
                12, HANG_WIND);

        // Ends on FALL, the opening pose of POISON_CLIPS[24].
        POISON_CLIPS[23] = NWPose.clip(NonWhiteEntity.LENGTH[23], false, 0,
                HANG_WIND,
                4, HANG_WIND.shake(1.5F),
                5, HANG_THROW,
                9, HANG_THROW,     // drop
                12, FALL);

        // Moves from FALL to a variant that restates only the legs, with no return to a stance.
        POISON_CLIPS[24] = NWPose.clip(NonWhiteEntity.LENGTH[24], false, 0,
                FALL, 6, FALL.with(NWPose.pose().legs(-20, 20, 0, -10, 15, 0)));

        // Holds LAND from 0 to 6, then returns to STAND_POISON at 12.
        POISON_CLIPS[25] = NWPose.clip(NonWhiteEntity.LENGTH[25], false, 0,
                LAND, 6, LAND, 12, STAND_POISON);

        // Against ICE_CLIPS[27], it reaches FLINCH_B at 12 and HUNCH at 18 and inserts GETUP_FLICK
        // at 20, yet still ends at 28.
        POISON_CLIPS[27] = NWPose.clip(NonWhiteEntity.LENGTH[27], false, 0,
                STAND_POISON, 4, FLINCH,
                12, FLINCH_B,
                18, HUNCH,
                20, GETUP_FLICK,
                24, HUNCH, 28, STAND_POISON);

        // reuse shared clip objects where the poses are identical
        POISON_CLIPS[12] = ICE_CLIPS[12];
        // Slots 11 and 12 hold the same object in both tables; assigning them here keeps that even
        // if either line above changes.
        POISON_CLIPS[11] = ICE_CLIPS[11];
        // The one difference from ICE_CLIPS[14] is the opening STAND_POISON, so the crouch starts
        // from the poison stance.
        POISON_CLIPS[14] = NWPose.clip(NonWhiteEntity.LENGTH[14], false, 0,
                STAND_POISON, 8, CROUCH_DEEP);
        // Slots 18 to 26 were never filled in the ice table before the copy. Each of these
        // assignments fills one of them with the poison-built clip; without them the ice table
        // would return null for those actions.
        ICE_CLIPS[18] = POISON_CLIPS[18];
        ICE_CLIPS[26] = POISON_CLIPS[26];
        ICE_CLIPS[19] = POISON_CLIPS[19];
        ICE_CLIPS[20] = POISON_CLIPS[20];
        ICE_CLIPS[21] = POISON_CLIPS[21];
        ICE_CLIPS[22] = POISON_CLIPS[22];
        ICE_CLIPS[23] = POISON_CLIPS[23];
        ICE_CLIPS[24] = POISON_CLIPS[24];
        ICE_CLIPS[25] = POISON_CLIPS[25];
    }

    /**
     * Returns the clip for an action in a form. Form 1 selects the poison table and every other
     * value, including 0 or negatives, selects ice. For example, forAction(14, 1) returns the
     * crouch that starts from STAND_POISON, while forAction(14, 0) starts from STAND_ICE.
     */
    static AnimationDefinition forAction(int action, int form) {
        // Out-of-range actions return null rather than throwing, so callers must handle null;
        // forAction(28, 0) and forAction(-1, 1) both return null.
        if (action < 0 || action >= 28) return null;
        return form == 1 ? POISON_CLIPS[action] : ICE_CLIPS[action];
    }
}
