/*
 * Builds every animation clip for the boss as static data when the class loads, from pose objects
 * combined with `with`, each clip keyed as a start tick of 0 followed by alternating pose and tick
 * arguments. The pose fields are declared first because the static block reads them, and Java runs
 * static initializers in textual order. The block fills one array of 29 clips for the bound state
 * and one for the free state. Clip lengths and strike ticks come from the entity's LENGTH,
 * KICK_TICKS, GRAB_TICKS, FIST_TICKS and SH_TICKS arrays, which keeps the visuals timed to the
 * entity's own counters. `forAction` picks a clip by action index and state.
 */
package com.elneren.wukong.client.boss.nonable;

import com.elneren.wukong.boss.nonable.NonAbleEntity;

import net.minecraft.client.animation.AnimationDefinition;

/** Keyframed clips for each boss action, in a bound and a free variant, built from {@link NAPose}s. */
final class NonAbleAnimations {

    /**
     * Holds only static data and lookups, so it is never instantiated.
     */
    private NonAbleAnimations() {}

    // ---- neutral poses ------------------------------------------------------
    static final NAPose STAND_B   = NAPose.pose().at(0, -0.5f, 0)
        .torso(6, 4, 0, -6, 0).legs(-10, 14, -4, 8, 12, -20).wide(6);
    /**
     * The free counterpart of STAND_B, with posed arms and a lower stance. It serves as S for
     * every free clip and as the end pose of the breakout clip.
     */
    static final NAPose STAND_F   = NAPose.pose().at(0, -1.2f, 0)
        .torso(8, 4, -15, -6, 15).rArm(18, 22, 10, -88).lArm(-48, -12, 0, -128)
        .legs(-18, 26, -8, 12, 22, -34).wide(8);
    static final NAPose CROUCH_B  = NAPose.pose().at(0, -4.0f, 0)
        .torso(16, 8, 0, -14, 0).legs(-45, 62, -17, -38, 56, -18).wide(6);
    static final NAPose LAND_B    = NAPose.pose().at(0, -4.5f, 0)
        .torso(20, 10, 0, -18, 0).legs(-50, 70, -20, -30, 64, -34).wide(8);
    static final NAPose KNEEL     = NAPose.pose().at(0, -8.2f, 0)
        .torso(4, 0, 0, 8, 0).legs(5, 84, 40, 5, 84, 40).wide(4);
    static final NAPose KNEEL_ONE = NAPose.pose().at(0, -7.0f, 0)
        .torso(10, 4, 0, -6, 0).legs(-85, 88, -6, 5, 84, 40).wide(5);
    static final NAPose TUCK      = NAPose.pose().at(0, -3.0f, 0)
        .torso(40, 30, 0, -20, 0).legs(-120, 130, 0, -115, 125, 0);
    static final NAPose SK_TURN    = NAPose.pose().at(0, -1.0f, 0)
        .torso(10, 6, 0, -8, 0).legs(-14, 20, -6, 6, 24, -28).wide(5);
    static final NAPose SK_CHAMBER = NAPose.pose().at(0, -1.5f, 0.5f)
        .torso(24, 8, 0, -20, 0).legs(-14, 26, -8, 40, 95, 0);
    static final NAPose SK_KICK    = NAPose.pose().at(0, -1.5f, 1.0f)
        .torso(40, 10, 0, -35, 0).legs(-12, 30, -10, 88, 0, 30);
    static final NAPose WW_AIR     = NAPose.pose().at(0, 1.0f, 0)
        .torso(-4, -4, 0, 4, 0).legs(-95, 0, 20, -60, 110, 0).r("right_thigh", -95, 0, 28);
    static final NAPose KNEE_BACK  = NAPose.pose().at(0, -1.5f, 1.0f)
        .torso(16, 6, 0, -14, 0).legs(40, 90, -10, -20, 30, -10);
    static final NAPose KNEE_UP    = NAPose.pose().at(0, 1.0f, -1.0f)
        .torso(-12, -6, 0, 8, 0).legs(-112, 120, 20, 20, 40, 10);
    static final NAPose LIE        = NAPose.pose().at(0, -14.5f, 0)
        .r("whole", -82, 0, 0).torso(0, 0, 0, -12, 0).legs(0, 10, 0, 6, 14, 0);
    static final NAPose SIT_UP     = NAPose.pose().at(0, -9.0f, 0)
        .r("whole", -18, 0, 0).torso(10, 6, 0, -8, 0).legs(-80, 100, 0, -70, 110, 0);
    static final NAPose KC_STEP    = NAPose.pose().at(0, -1.0f, 1.0f)
        .torso(4, 2, 0, -4, 0).legs(10, 20, -10, -20, 26, -20).wide(6);
    static final NAPose KC_CHAMBER = NAPose.pose().at(0, -1.0f, 0)
        .torso(-4, -2, 0, 2, 0).legs(-75, 100, 0, 10, 14, -20);
    static final NAPose KC_FRONT   = NAPose.pose().at(0, -0.5f, -1.0f)
        .torso(-10, -4, 0, 6, 0).legs(-100, 10, 30, 10, 14, -20);
    static final NAPose STOMP_RAISE = NAPose.pose().at(0, -0.5f, 0)
        .torso(0, 0, 0, -2, 0).legs(-80, 80, 0, 8, 14, -20);
    static final NAPose STOMP_DOWN  = NAPose.pose().at(0, -2.5f, -0.5f)
        .torso(20, 8, 0, -18, 0).legs(-28, 30, -2, 12, 30, -40).wide(7);
    static final NAPose AIR_TWIST   = NAPose.pose().at(0, 0.5f, 0)
        .torso(-6, -6, 0, 6, 0).legs(-60, 80, 0, -40, 70, 0);
    static final NAPose STOMP_LAND  = NAPose.pose().at(0, -4.0f, 0)
        .torso(22, 10, 0, -18, 0).legs(-40, 60, -20, -10, 70, -50).wide(8);
    static final NAPose FK_TILT = NAPose.pose().at(0, -3.0f, 0)
        .torso(14, 6, 0, -10, 0).r("head", -10, -10, 18).legs(-40, 60, -18, -30, 56, -20).wide(6);
    static final NAPose FK_KICK = NAPose.pose().at(0, 1.0f, 0)
        .torso(-14, -6, 0, 10, 0).legs(-92, 0, 30, -70, 110, 0);
    /**
     * STRAIN, STRAIN_UP and BURST are derived from KNEEL_ONE when the class loads, so editing
     * KNEEL_ONE also shifts all three.
     */
    static final NAPose STRAIN      = KNEEL_ONE.with(NAPose.pose()
        .torso(24, 16, 0, 22, 0));
    static final NAPose STRAIN_UP   = KNEEL_ONE.with(NAPose.pose()
        .torso(-8, -12, 0, -30, 0));
    static final NAPose BURST       = KNEEL_ONE.with(NAPose.pose().at(0, -5.0f, 0)
        .torso(-14, -16, 0, -34, 0)
        .rArm(-100, 80, 0, -112).lArm(-100, -80, 0, -112));
    static final NAPose ROAR        = NAPose.pose().at(0, -0.5f, 0)
        .torso(-6, -8, 0, -22, 0)
        .rArm(-40, 62, 0, -62).lArm(-40, -62, 0, -62)
        .legs(-14, 20, -6, 10, 16, -26).wide(9);
    static final NAPose GRAB_LEAN   = NAPose.pose().at(0, -2.0f, 0.5f)
        .torso(18, 8, 0, -18, 0).rArm(-40, 0, 0, -60).lArm(-40, 0, 0, -60)
        .legs(-30, 40, -10, 10, 30, -40).wide(6);
    static final NAPose RUN_A       = NAPose.pose().at(0, -1.5f, 0)
        .torso(24, 8, 0, -24, 0)
        .rArm(-80, -12, 0, -88).lArm(-80, 12, 0, -88)
        .legs(-55, 30, 10, 30, 50, -20);
    /**
     * Derived from RUN_A, so RUN_A's torso and arms carry over. Its legs argument swaps RUN_A's
     * two leg triples, (-55, 30, 10) and (30, 50, -20), into a mirrored stride.
     */
    static final NAPose RUN_B       = RUN_A.with(NAPose.pose().at(0, -0.5f, 0)
        .legs(25, 50, -20, -55, 30, 10));
    static final NAPose GH_LIFT     = NAPose.pose().at(0, -0.5f, 0)
        .torso(-6, -8, 0, -6, 0)
        .rArm(-140, -10, 0, -130).lArm(-130, 10, 0, -125)
        .legs(-14, 20, -6, 10, 16, -26).wide(8);
    static final NAPose GH_SLAM     = NAPose.pose().at(0, -6.0f, -1.0f)
        .torso(40, 20, 0, -36, 0)
        .rArm(-40, -5, 0, -20).lArm(-40, 5, 0, -20)
        .legs(-60, 80, -20, -10, 80, -50).wide(8);
    static final NAPose GH_CHAMBER  = NAPose.pose().at(0, -1.0f, 0.5f)
        .torso(4, 0, -10, -8, 10)
        .rArm(-30, 20, 10, -100).lArm(-40, -20, -10, -100)
        .legs(-70, 100, -10, 8, 14, -20);
    static final NAPose GH_KICK     = NAPose.pose().at(0, -0.5f, -1.0f)
        .torso(-14, -6, -10, 8, 10)
        .rArm(-40, 60, 0, -60).lArm(-40, -60, 0, -60)
        .legs(-100, 5, 30, 8, 16, -20);
    static final NAPose STUMBLE     = NAPose.pose().at(0, -2.0f, -1.0f)
        .torso(30, 10, 0, -26, 0)
        .rArm(-70, -20, 0, -80).lArm(-70, 20, 0, -80)
        .legs(-40, 40, 0, 30, 30, -30);
    static final NAPose CP_COCK     = NAPose.pose().at(0, -2.5f, 1.0f)
        .torso(10, 6, 40, -10, -40)
        .rArm(40, 30, 10, -100).lArm(-75, -20, 0, -95)
        .legs(-30, 40, -10, 18, 30, -46).wide(8);
    static final NAPose CP_PUNCH    = NAPose.pose().at(0, -2.5f, -3.0f)
        .torso(20, 8, -30, -20, 30)
        .rArm(-90, -6, 0, -90).lArm(-20, -30, -20, -60)
        .legs(-55, 45, 10, 35, 20, -50);
    static final NAPose UK_SPIN = NAPose.pose().at(0, -1.0f, 0)
        .torso(10, 6, 0, -8, 0)
        .rArm(-40, 40, 0, -90).lArm(-50, -40, 0, -100)
        .legs(-14, 20, -6, 8, 20, -28).wide(5);
    static final NAPose UK_KICK = NAPose.pose().at(0, 0, 1.0f)
        .torso(-24, -10, 0, 14, 0)
        .rArm(-20, 50, 10, -60).lArm(-30, -50, -10, -60)
        .legs(-165, 0, 40, 14, 14, -20);
    static final NAPose JAB     = NAPose.pose().at(0, -1.5f, -1.0f)
        .torso(10, 4, -30, -8, 30).lArm(-90, 10, 0, -90).rArm(-30, 20, 0, -110)
        .legs(-24, 30, -6, 14, 24, -38).wide(8);
    static final NAPose CROSS   = NAPose.pose().at(0, -1.5f, -1.5f)
        .torso(12, 6, 30, -10, -30).rArm(-90, -8, 0, -90).lArm(-40, -20, 0, -110)
        .legs(-28, 32, -4, 16, 22, -40).wide(8);
    static final NAPose FKICK   = NAPose.pose().at(0, -0.5f, -1.0f)
        .torso(-10, -4, 0, 6, 0).rArm(-40, 20, 0, -110).lArm(-50, -20, 0, -110)
        .legs(-100, 10, 30, 10, 14, -20);
    static final NAPose LOWERED = NAPose.pose().at(0, -2.5f, 0.5f)
        .torso(6, 2, 20, -6, -20).rArm(10, 15, 10, -30).lArm(-72, -10, 0, -92)
        .legs(-30, 40, -10, 18, 30, -46).wide(10);
    static final NAPose INCH    = NAPose.pose().at(0, -3.0f, -2.5f)
        .torso(20, 10, -20, -18, 20)
        .rArm(-90, -4, 0, -90).lArm(-10, -30, -20, -50)
        .legs(-55, 50, 5, 30, 30, -50);
    static final NAPose SH_TURN = NAPose.pose().at(0, -2.5f, 0)
        .torso(10, 6, 70, -8, -60).rArm(-20, 10, 0, -80).lArm(-30, -10, 0, -100)
        .legs(-30, 40, -10, 18, 30, -46).wide(9);
    /**
     * Built on SH_TURN, so changes to SH_TURN carry into SH_LEAN and into the clips 23 and 24 that
     * use it.
     */
    static final NAPose SH_LEAN = SH_TURN.with(NAPose.pose().at(0, -3.0f, -2.0f)
        .torso(20, 10, 75, -14, -60).legs(-50, 45, 5, 30, 25, -50));
    static final NAPose PALM_L = NAPose.pose().at(0, -2.0f, -1.5f)
        .torso(12, 6, -30, -10, 30).lArm(-88, 10, 0, -92).rArm(-30, 20, 0, -100)
        .legs(-30, 36, -6, 16, 24, -40).wide(8);
    static final NAPose ELBOW  = NAPose.pose().at(0, -2.0f, -1.5f)
        .torso(14, 6, 40, -10, -40).rArm(-85, -50, 0, -175).lArm(-40, -20, 0, -100)
        .legs(-30, 36, -6, 16, 24, -40).wide(8);
    static final NAPose PALM_R = NAPose.pose().at(0, -2.5f, -2.0f)
        .torso(16, 8, -30, -12, 30).rArm(-90, -6, 0, -92).lArm(-30, -20, 0, -100)
        .legs(-40, 44, 0, 24, 26, -46).wide(8);
    static final NAPose GP_CROUCH = NAPose.pose().at(0, -4.0f, 0)
        .torso(20, 8, 0, -16, 0).rArm(-60, 10, 0, -120).lArm(-60, -10, 0, -120)
        .legs(-45, 62, -17, -38, 56, -18).wide(7);
    static final NAPose GP_UP     = NAPose.pose().at(0, 1.0f, 0)
        .torso(-14, -12, 0, 10, 0).rArm(-170, 10, 0, -175).lArm(-170, -10, 0, -175)
        .legs(-50, 70, 0, -40, 60, 0);
    static final NAPose GP_PUNCH  = NAPose.pose().at(0, -8.0f, -1.0f)
        .torso(46, 22, 0, -40, 0).rArm(-60, 8, 0, -25).lArm(-60, -8, 0, -25)
        .legs(-70, 100, -30, -60, 100, -40).wide(8);
    static final NAPose CG_ARMS = NAPose.pose().at(0, -2.0f, 0)
        .torso(4, 2, 0, -4, 0).rArm(-92, -18, 0, -178).lArm(-92, 18, 0, -178)
        .legs(-20, 30, -10, 14, 26, -40).wide(10);
    static final NAPose CG_DRAW   = NAPose.pose().at(0, -3.0f, 0.5f)
        .torso(8, 4, 30, -8, -30).rArm(30, 25, 10, -80).lArm(-85, -10, 0, -90)
        .legs(-30, 40, -10, 18, 30, -46).wide(10);
    static final NAPose CR_THRUST = NAPose.pose().at(0, -3.0f, -2.5f)
        .torso(18, 8, -25, -14, 25)
        .rArm(-90, -4, 0, -90).lArm(10, -30, -20, -20)
        .legs(-55, 50, 5, 30, 30, -50);
    static final NAPose FLINCH   = NAPose.pose().at(0, 0, 2.0f)
        .torso(-16, -14, 0, -18, 0)
        .rArm(-10, 40, 30, -50).lArm(-10, -40, -30, -50)
        .legs(12, 10, 0, -22, 16, 0);
    /**
     * Derived from FLINCH. The flinch clip moves from FLINCH to this pose and then to HUNCH.
     */
    static final NAPose FLINCH_B = FLINCH.with(NAPose.pose().at(0, -1.0f, 1.0f)
        .torso(-6, -6, 10, -8, 12));
    static final NAPose HUNCH    = NAPose.pose().at(0, -2.0f, 0)
        .torso(22, 12, 0, -18, 0)
        .rArm(-20, 20, 10, -70).lArm(-20, -20, -10, -70)
        .legs(-24, 34, -10, 10, 26, -36).wide(7);

    // ---- looping clips ------------------------------------------------------
    static final AnimationDefinition IDLE_BOUND = NAPose.clip(60, true, 0,
        STAND_B, 30, STAND_B.with(NAPose.pose().at(0, -0.2f, 0).torso(4, 2, 0, -8, 0)), 60, STAND_B);
    /**
     * A 40-tick loop that starts and ends on STAND_F, with the variant pose at tick 20. Matching
     * first and last keys let the loop wrap without a jump.
     */
    static final AnimationDefinition IDLE_FREE = NAPose.clip(40, true, 0,
        STAND_F, 20, STAND_F.with(NAPose.pose()
            .at(0, -0.9f, 0).torso(7, 2, -12, -4, 12)
            .rArm(16, 22, 10, -84).lArm(-44, -12, 0, -124)), 40, STAND_F);
    /**
     * A 26-tick loop keyed at 0, 6, 13, 19 and 26. The pose at 13 swaps the two leg triples of the
     * pose at 0 and flips the body and head yaw from +5/-5 to -5/+5, giving the other step. Ticks
     * 6 and 19 raise "whole" by 0.7 for the passing phase. The last key repeats the first so the
     * cycle closes.
     */
    static final AnimationDefinition WALK = NAPose.clip(26, true, 0,
        NAPose.pose().legs(-24, 8, 6, 20, 24, -10).r("body", 0, 5, 0).r("head", 0, -5, 0), 6,
        NAPose.pose().p("whole", 0, 0.7f, 0).legs(-8, 4, 0, 4, 40, -14), 13,
        NAPose.pose().legs(20, 24, -10, -24, 8, 6).r("body", 0, -5, 0).r("head", 0, 5, 0), 19,
        NAPose.pose().p("whole", 0, 0.7f, 0).legs(4, 40, -14, -8, 4, 0), 26,
        NAPose.pose().legs(-24, 8, 6, 20, 24, -10).r("body", 0, 5, 0).r("head", 0, -5, 0));
    /**
     * Same pattern as WALK over 24 ticks, adding an opposing arm swing of +10/-8 degrees that
     * flips sign at tick 12.
     */
    static final AnimationDefinition WALK_FREE = NAPose.clip(24, true, 0,
        NAPose.pose().legs(-24, 8, 6, 20, 24, -10)
            .r("body", 0, 6, 0).r("head", 0, -6, 0).r("right_arm", 10, 0, 0).r("left_arm", -8, 0, 0), 6,
        NAPose.pose().p("whole", 0, 0.7f, 0).legs(-8, 4, 0, 4, 40, -14), 12,
        NAPose.pose().legs(20, 24, -10, -24, 8, 6)
            .r("body", 0, -6, 0).r("head", 0, 6, 0).r("right_arm", -10, 0, 0).r("left_arm", 8, 0, 0), 18,
        NAPose.pose().p("whole", 0, 0.7f, 0).legs(4, 40, -14, -8, 4, 0), 24,
        NAPose.pose().legs(-24, 8, 6, 20, 24, -10)
            .r("body", 0, 6, 0).r("head", 0, -6, 0).r("right_arm", 10, 0, 0).r("left_arm", -8, 0, 0));

    /**
     * Indexed by action id, with room for 0 through 28. Any slot the static block leaves null in
     * the bound array is later copied from the free array.
     */
    private static final AnimationDefinition[] BOUND_CLIPS = new AnimationDefinition[29];
    private static final AnimationDefinition[] FREE_CLIPS = new AnimationDefinition[29];

    static {
        // The first pass fills the bound array and the second the free array. Only S, guard, out
        // and C change between the passes.
        for (boolean free : new boolean[]{false, true}) {
            AnimationDefinition[] C = free ? FREE_CLIPS : BOUND_CLIPS;
            // The stance each shared clip starts and ends on: STAND_F when free, STAND_B when
            // bound.
            NAPose S = free ? STAND_F : STAND_B;
            // arm overlays; while bound the arms stay unposed
            NAPose guard = free ? NAPose.pose().rArm(10, 30, 10, -95).lArm(-45, -25, 0, -125) : NAPose.pose();
            // `out` is the extended-arm overlay used on strike frames, while `guard` is used on
            // wind-ups and recoveries. When bound, both are empty poses, so the same keyframe
            // lists give armless motion.
            NAPose out = free ? NAPose.pose().rArm(-60, 70, 0, -70).lArm(-60, -70, 0, -70) : NAPose.pose();
            // Slot 0 reuses the prebuilt looping idle, not a clip built from LENGTH[0].
            C[0] = free ? IDLE_FREE : IDLE_BOUND;

            // Uses literal bound poses ending on STAND_B rather than S, so both arrays get the
            // same kneel-to-stand clip.
            C[1] = NAPose.clip(NonAbleEntity.LENGTH[1], false, 0,
                KNEEL, 10, KNEEL, 22, KNEEL_ONE, 32, CROUCH_B, 40, STAND_B);

            // The kick is held between ticks 13 and 17 by keying SK_KICK twice, then eases back
            // through SK_TURN by tick 34.
            C[2] = NAPose.clip(NonAbleEntity.LENGTH[2], false, 0,
                S, 4, SK_TURN.with(guard), 10, SK_CHAMBER.with(out), 13, SK_KICK.with(out), 17, SK_KICK.with(out),
                24, SK_TURN.with(guard), 34, S);
            // The crouch at tick 10 is CROUCH_B plus a lowered offset of -5.0, a deeper dip just
            // before the airborne WW_AIR frames from 12 to 25.
            C[3] = NAPose.clip(NonAbleEntity.LENGTH[3], false, 0,
                S, 6, CROUCH_B.with(guard), 10, CROUCH_B.with(guard).with(NAPose.pose().at(0, -5.0f, 0)),
                12, WW_AIR.with(out), 25, WW_AIR.with(out), 27, LAND_B.with(guard), 34, LAND_B.with(guard), 40, S);
            // Clips 4, 5 and 6 chain together: 4 ends on KNEE_BACK, 5 starts there and ends on
            // KNEE_UP, and 6 starts on KNEE_UP. Changing one clip's end pose needs the next clip's
            // start pose changed too.
            C[4] = NAPose.clip(NonAbleEntity.LENGTH[4], false, 0,
                S, 10, KNEE_BACK.with(guard));
            C[5] = NAPose.clip(NonAbleEntity.LENGTH[5], false, 0,
                KNEE_BACK.with(guard), 2, KNEE_UP.with(out), 8, KNEE_UP.with(out));
            C[6] = NAPose.clip(NonAbleEntity.LENGTH[6], false, 0,
                KNEE_UP.with(out), 3, TUCK.with(guard), 12, TUCK.with(guard));
            // Starts lying down with no S frame, holds LIE until tick 10, and rises through SIT_UP
            // to the stance at tick 24.
            C[7] = NAPose.clip(NonAbleEntity.LENGTH[7], false, 0,
                LIE, 10, LIE, 16, SIT_UP, 24, S);

            // three kicks, each keyed at its KICK_TICKS entry
            int lc = NonAbleEntity.LENGTH[8];
            // Keys are listed in rising tick order. The entity's KICK_TICKS values sit between the
            // literal ticks here, for example index 0 between 9 and 15, and the strike pose lands
            // on them. A KICK_TICKS value outside its neighbours would put the keys out of
            // sequence.
            C[8] = NAPose.clip(lc, false, 0,
                S, 5, KC_STEP.with(guard), 9, KC_CHAMBER.with(guard), NonAbleEntity.KICK_TICKS[0], KC_FRONT.with(out),
                15, KC_STEP.with(guard), 19, SK_TURN.with(guard), 21, SK_CHAMBER.with(out), NonAbleEntity.KICK_TICKS[1],
                SK_KICK.with(out), 26, SK_KICK.with(out), 30, SK_TURN.with(guard), 33, SK_CHAMBER.with(out),
                NonAbleEntity.KICK_TICKS[2], SK_KICK.with(out), 40, SK_KICK.with(out), 46, SK_TURN.with(guard),
                50, S);

            // Ticks 5 to 12 raise, stomp and crouch, ticks 15 to 28 hold the airborne twist, and
            // the landing pose is held from 31 to 40 before the stance returns at 48.
            C[9] = NAPose.clip(NonAbleEntity.LENGTH[9], false, 0,
                S, 5, STOMP_RAISE.with(guard), 9, STOMP_DOWN.with(guard), 12, CROUCH_B.with(guard),
                15, AIR_TWIST.with(out), 28, AIR_TWIST.with(out), 31, STOMP_LAND.with(guard), 40, STOMP_LAND.with(guard), 48, S);
            // Clips 10 and 11 chain through FK_TILT with guard, as do clips 4 to 6.
            C[10] = NAPose.clip(NonAbleEntity.LENGTH[10], false, 0,
                S, 8, FK_TILT.with(guard));
            C[11] = NAPose.clip(NonAbleEntity.LENGTH[11], false, 0,
                FK_TILT.with(guard), 3, FK_KICK.with(out), 10, FK_KICK.with(out));
            // A recovery clip that starts already landed, holds LAND_B for 8 ticks, then returns
            // to the stance.
            C[12] = NAPose.clip(NonAbleEntity.LENGTH[12], false, 0,
                LAND_B.with(guard), 8, LAND_B.with(guard), 16, S);

            // starts bound, strains, bursts free and ends in the free stance
            C[13] = NAPose.clip(NonAbleEntity.LENGTH[13], false, 0,
                STAND_B, 8, KNEEL_ONE, 15, KNEEL_ONE, 30, STRAIN, 44, STRAIN.shake(2.0f), 52, STRAIN_UP, 56,
                BURST, 62, BURST, 70, ROAR, 80, STAND_F);

            // Uses FLINCH and HUNCH without guard or out, so bound and free flinches differ only
            // in the start and end stance S.
            C[28] = NAPose.clip(NonAbleEntity.LENGTH[28], false, 0,
                S, 4, FLINCH, 12, FLINCH_B, 19, HUNCH, 26, S);
        }

        // actions only available once free
        AnimationDefinition[] F = FREE_CLIPS;
        // Slots 14 to 27 are filled only in the free array here. The fill loop at the end then
        // gives the bound array these same clips.
        F[14] = NAPose.clip(NonAbleEntity.LENGTH[14], false, 0,
            STAND_F, 3, GRAB_LEAN, 6, RUN_A, 9, RUN_B, 12, RUN_A, 16, RUN_B);
        // GRAB_TICKS[0] keys the slam, after the raised-arm key at tick 9 and before the hold at
        // 17. GRAB_TICKS[1] keys the kick between the chamber variant at 26 and the hold at 31.
        F[15] = NAPose.clip(NonAbleEntity.LENGTH[15], false, 0,
            GH_LIFT, 9, GH_LIFT.with(NAPose.pose().at(0, 0, 0).rArm(-150, -10, 0, -140)), NonAbleEntity.GRAB_TICKS[0], GH_SLAM, 17,
            GH_SLAM, 23, GH_CHAMBER, 26, GH_CHAMBER.with(NAPose.pose().legs(-75, 110, -10, 8, 14, -20)), NonAbleEntity.GRAB_TICKS[1],
            GH_KICK, 31, GH_KICK, 36, STAND_F);
        F[16] = NAPose.clip(NonAbleEntity.LENGTH[16], false, 0,
            RUN_A, 5, STUMBLE, 11, STUMBLE, 18, STAND_F);
        // Ends on a shaken CP_COCK at tick 12. The looping clip 18 also builds on CP_COCK, so the
        // charge pose carries into it.
        F[17] = NAPose.clip(NonAbleEntity.LENGTH[17], false, 0,
            STAND_F, 7, CP_COCK, 12, CP_COCK.shake(1.5f));
        int lj = NonAbleEntity.LENGTH[18];
        // A looping clip keyed at 0, 5 and 10. Its leg values match RUN_A's and RUN_B's legs, so
        // CP_COCK's upper body is held while the legs run. The first and last keys match so the
        // loop wraps cleanly.
        F[18] = NAPose.clip(lj, true, 0, CP_COCK.with(NAPose.pose().legs(-55, 30, 10, 30, 50, -20)), 5,
            CP_COCK.with(NAPose.pose().legs(25, 50, -20, -55, 30, 10)), 10, CP_COCK.with(NAPose.pose().legs(-55, 30, 10, 30, 50, -20)));
        F[19] = NAPose.clip(NonAbleEntity.LENGTH[19], false, 0,
            CP_PUNCH, 8, CP_PUNCH, 18, STAND_F);
        F[20] = NAPose.clip(NonAbleEntity.LENGTH[20], false, 0,
            STAND_F, 4, UK_SPIN, 11, UK_SPIN.with(NAPose.pose().legs(-60, 90, 0, 8, 20, -28)),
            15, UK_KICK, 20, UK_KICK, 28, STAND_F.with(NAPose.pose().legs(-40, 50, -10, 12, 22, -34)), 36, STAND_F);

        // strikes keyed at the FIST_TICKS entries
        int lf = NonAbleEntity.LENGTH[21];
        // Each FIST_TICKS entry keys one strike (JAB, CROSS, FKICK, INCH), with STAND_F recovery
        // keys between them. The key at FIST_TICKS[3] - 1 drops LOWERED to -3.0 one tick before
        // INCH, so the final strike snaps in over a single tick.
        F[21] = NAPose.clip(lf, false, 0,
            STAND_F, 5, STAND_F.with(NAPose.pose().at(0, -1.5f, 0)), NonAbleEntity.FIST_TICKS[0], JAB, 11, STAND_F,
            NonAbleEntity.FIST_TICKS[1], CROSS, 19, STAND_F.with(NAPose.pose().legs(-70, 100, 0, 12, 22, -34)),
            NonAbleEntity.FIST_TICKS[2], FKICK, 28, STAND_F,
            32, LOWERED, 40, LOWERED.shake(1.2f),
            NonAbleEntity.FIST_TICKS[3] - 1, LOWERED.with(NAPose.pose().at(0, -3.0f, 0)),
            NonAbleEntity.FIST_TICKS[3], INCH,
            50, INCH, 60, STAND_F);

        // Clips 22, 23 and 24 chain: SH_TURN ends clip 22 and starts clip 23, and SH_LEAN ends
        // clip 23 and starts clip 24.
        F[22] = NAPose.clip(NonAbleEntity.LENGTH[22], false, 0,
            STAND_F, 8, SH_TURN);
        F[23] = NAPose.clip(NonAbleEntity.LENGTH[23], false, 0,
            SH_TURN, 3, SH_LEAN, 6, SH_LEAN);
        // strikes keyed at the SH_TICKS entries
        F[24] = NAPose.clip(NonAbleEntity.LENGTH[24], false, 0,
            SH_LEAN, 4, STAND_F, NonAbleEntity.SH_TICKS[0], PALM_L, 9, STAND_F,
            NonAbleEntity.SH_TICKS[1], ELBOW, 16, STAND_F,
            NonAbleEntity.SH_TICKS[2], PALM_R, 23, PALM_R, 28, STAND_F);

        // GP_UP is keyed at 8, then again at 11 with arms raised further to -175, before GP_PUNCH
        // drops the body to -8.0 at tick 13 and holds it until 24.
        F[25] = NAPose.clip(NonAbleEntity.LENGTH[25], false, 0,
            STAND_F, 4, GP_CROUCH, 8, GP_UP, 11,
            GP_UP.with(NAPose.pose().rArm(-175, 10, 0, -178).lArm(-175, -10, 0, -178)), 13, GP_PUNCH, 24, GP_PUNCH, 36, STAND_F);

        // Ends on a shaken CG_DRAW. Clip 27 starts from plain CG_DRAW, so the thrust follows this
        // draw.
        F[26] = NAPose.clip(NonAbleEntity.LENGTH[26], false, 0,
            STAND_F, 6, CG_ARMS, 12, CG_ARMS.shake(1.0f), 17, CG_DRAW, 22, CG_DRAW.shake(1.5f));

        int lcr = NonAbleEntity.LENGTH[27];
        F[27] = NAPose.clip(lcr, false, 0,
            CG_DRAW, 3, CR_THRUST, 12, CR_THRUST, 24, STAND_F);

        // actions without a bound clip use the free one
        for (int i = 0; i < BOUND_CLIPS.length; i++) if (BOUND_CLIPS[i] == null) BOUND_CLIPS[i] = FREE_CLIPS[i];
    }

    /**
     * Returns null for an id below 0 or above 28. Otherwise it returns the bound or free clip for
     * that id, and for ids 14 to 27 both choices give the same clip.
     */
    static AnimationDefinition forAction(int id, boolean free) {
        if (id < 0 || id >= 29) return null;
        return free ? FREE_CLIPS[id] : BOUND_CLIPS[id];
    }
}
