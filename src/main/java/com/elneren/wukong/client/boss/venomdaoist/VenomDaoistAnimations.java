package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The venom-daoist's poses and the keyframed clips baked from them. Most poses build on
 * {@code STANCE}. Every action clip is looked up by its {@link VenomDaoistEntity} action
 * index through {@link #forAction}; {@link #spin} gives the root yaw turn for the actions
 * that spin the body.
 */
final class VenomDaoistAnimations {

    private VenomDaoistAnimations() {}

    // -- Poses ----------------------------------------------------------------

    static final VenomDaoistPose STANCE = VenomDaoistPose.pose()
            .crouch(22.0F, 1.4F)
            .r("body", 6, 0, 0).r("chest", 8, 0, 0).r("head", -12, 0, 0)
            .both("arm", -28, 0, 26).both("forearm", -22, 0, 0)
            .both("blade", -18, 0, 0)
            .spider(6, 0, 0);
    /** The breathing peak: chest and spider legs ease while the stance legs stay planted
     *  (only the idle clip uses it). */
    static final VenomDaoistPose BREATH = STANCE.with(VenomDaoistPose.pose()
            .p("whole", 0, -1.0F, 0).r("chest", 5, 0, 0).r("head", -9, 0, 0)
            .spider(10, 4, -6)
            .tops(4, 4, -4));

    /**
     * The _R and _L coils and strikes are mirror pairs. The left version negates every yaw and
     * roll, keeps the pitch, and swaps the two leg triples, so legs(-8, 18, -6, -24, 26, -4)
     * becomes legs(-24, 26, -4, -8, 18, -6). An edit to one side needs the matching edit to the
     * other.
     */
    static final VenomDaoistPose C_WIND_R = STANCE.with(VenomDaoistPose.pose()
            // Coil right: blade high and back, torso wound away, step in loading.
            .r("body", 4, 18, 0).r("chest", -4, 26, 0).r("head", -10, -30, 0)
            .r("right_arm", -150, 0, 38).r("right_forearm", -35, 0, 0).r("right_blade", -55, 0, 0)
            .r("left_arm", -45, 0, -10).r("left_forearm", -45, 0, 0)
            .spider(12, 6, -10)
            .legs(-8, 18, -6, -24, 26, -4));
    /**
     * Action 2 holds this at tick 8 and again at 10, with the chest yaw pushed further, from -26
     * to -32.
     */
    static final VenomDaoistPose C_HIT_R = STANCE.with(VenomDaoistPose.pose()
            // Right strike home: blade down the right side, weight on the front pair.
            .p("whole", 0, -2.0F, -1.6F).r("body", 10, -14, 0).r("chest", 16, -26, 0).r("head", -18, 30, 0)
            .r("right_arm", -48, 0, -34).r("right_forearm", -8, 0, 0).r("right_blade", -32, 0, 0)
            .r("left_arm", -20, 0, -30).r("left_forearm", -30, 0, 0)
            .spider(-6, -4, 10)
            .legs(-38, 34, 6, 12, 18, -8));
    static final VenomDaoistPose C_WIND_L = STANCE.with(VenomDaoistPose.pose()
            // Mirror coil, left side.
            .r("body", 4, -18, 0).r("chest", -4, -26, 0).r("head", -10, 30, 0)
            .r("left_arm", -150, 0, -38).r("left_forearm", -35, 0, 0).r("left_blade", -55, 0, 0)
            .r("right_arm", -45, 0, 10).r("right_forearm", -45, 0, 0)
            .spider(12, 6, -10)
            .legs(-24, 26, -4, -8, 18, -6));
    static final VenomDaoistPose C_HIT_L = STANCE.with(VenomDaoistPose.pose()
            .p("whole", 0, -2.0F, -1.6F).r("body", 10, 14, 0).r("chest", 16, 26, 0).r("head", -18, -30, 0)
            .r("left_arm", -48, 0, 34).r("left_forearm", -8, 0, 0).r("left_blade", -32, 0, 0)
            .r("right_arm", -20, 0, 30).r("right_forearm", -30, 0, 0)
            .spider(-6, -4, 10)
            .legs(12, 18, -8, -38, 34, 6));
    /**
     * Action 2 reaches this pose at tick 21, the same tick spin starts that action's root turn, so
     * the blades are already swept out when the body begins to rotate. SPIN_OUT is held from 23 to
     * 27, where the turn ends.
     */
    static final VenomDaoistPose C_WIND_SPIN = STANCE.with(VenomDaoistPose.pose()
            // The spin: both blades swept out, planted low with the torso wound round.
            .p("whole", 0, -2.5F, 0).r("body", 8, 34, 0).r("chest", 10, 30, 0).r("head", -14, -50, 0)
            .r("right_arm", -10, 0, 70).r("right_forearm", -10, 0, 0).r("right_blade", -40, 0, 0)
            .r("left_arm", -70, 0, 40).r("left_forearm", -20, 0, 0).r("left_blade", -40, 0, 0)
            .spider(16, 8, -14)
            .crouch(34, 2.5F));
    /** Dizzy after the spin — legs wide, guard dropped. */
    static final VenomDaoistPose SPIN_OUT = STANCE.with(VenomDaoistPose.pose()
            .p("whole", 0, -2.0F, 0).r("chest", 6, 0, 0).r("head", -10, 0, 0)
            .both("arm", -10, 0, 82).both("forearm", -4, 0, 0).both("blade", -48, 0, 0)
            .spider(22, 10, -24)
            .crouch(30, 2.0F));
    /**
     * Action 3 reaches this at tick 6, lifts it further at 9, then drops to SMASHED in a single
     * tick at 10.
     */
    static final VenomDaoistPose RAISED = VenomDaoistPose.pose()
            // Both blades overhead, ready for the slam.
            .p("whole", 0, 2.0F, 0.5F).r("body", -4, 0, 0).r("chest", -18, 0, 0).r("head", -18, 0, 0)
            .both("arm", -168, 0, 12).both("forearm", -22, 0, 0).both("blade", -60, 0, 0)
            .spider(24, 18, -24)
            .tops(10, 14, -12)
            .legs(-14, 10, 4, -14, 10, 4);
    static final VenomDaoistPose SMASHED = VenomDaoistPose.pose()
            // The hard landing: body cast forward, blades driven down on either side.
            .p("whole", 0, -4.5F, -1.5F).r("body", 16, 0, 0).r("chest", 36, 0, 0).r("head", -24, 0, 0)
            .both("arm", -58, 0, 8).both("forearm", -10, 0, 0).both("blade", 30, 0, 0)
            .spider(-10, -16, 18)
            .tops(-6, -10, 10)
            .crouch(62, 4.5F);
    /**
     * This only deepens SMASHED's whole offset, chest pitch and spider legs. Action 3 dips into it
     * at tick 13 and settles back on SMASHED at 22, the pose action 5 opens from.
     */
    static final VenomDaoistPose SMASHED_LOW = SMASHED.with(VenomDaoistPose.pose()
            .p("whole", 0, -5.0F, -1.6F).r("chest", 40, 0, 0).spider(-14, -20, 22));
    /**
     * Both slams recover through this pose: action 5 comes to it from SMASHED, and action 10 from
     * a shaken L_DRIVE.
     */
    static final VenomDaoistPose WRENCH = VenomDaoistPose.pose()
            // Wrenching both blades back out of the floor.
            .p("whole", 0, -2.0F, -0.5F).r("body", 10, 0, 0).r("chest", 12, 0, 0).r("head", -16, 0, 0)
            .both("arm", -100, 0, 26).both("forearm", -62, 0, 0).both("blade", -24, 0, 0)
            .spider(10, 4, -8)
            .crouch(38, 2.0F);
    static final VenomDaoistPose PANT = STANCE.with(VenomDaoistPose.pose()
            .p("whole", 0, -2.0F, 0).r("body", 12, 0, 0).r("chest", 16, 0, 0).r("head", -4, 0, 0)
            .both("arm", -12, 0, 18).both("blade", 6, 0, 0));
    static final VenomDaoistPose T_STANCE = VenomDaoistPose.pose()
            // Crouched wind-up: right blade cocked back, head turned.
            .p("whole", 0, -3.0F, 1.0F).r("body", 6, 30, 0).r("chest", 10, 22, 0).r("head", -14, -46, 0)
            .r("right_arm", 34, 0, 16).r("right_forearm", -122, 0, 0).r("right_blade", 36, 0, 0)
            .r("left_arm", -78, 0, -12).r("left_forearm", -12, 0, 0).r("left_blade", -20, 0, 0)
            .spider(10, 8, -8)
            .legs(-10, 34, -10, -46, 46, -2);
    static final VenomDaoistPose T_LUNGE = VenomDaoistPose.pose()
            // The thrust home: the whole body lunged forward, right blade leading.
            .p("whole", 0, -3.5F, -3.0F).r("body", 14, -18, 0).r("chest", 12, -16, 0).r("head", -22, 30, 0)
            .r("right_arm", -86, 0, 4).r("right_forearm", -4, 0, 0).r("right_blade", 38, 0, 0)
            .r("left_arm", 30, 0, -26).r("left_forearm", -20, 0, 0)
            .spider(-8, -10, 12)
            .legs(-62, 44, 14, 32, 30, -10);
    static final VenomDaoistPose W_CROUCH = VenomDaoistPose.pose()
            // Gather: blades out to the sides, crouched low.
            .p("whole", 0, -5.0F, 0).r("body", 14, 0, 0).r("chest", 20, 0, 0).r("head", -26, 0, 0)
            .both("arm", -24, 0, 70).both("forearm", -10, 0, 0).both("blade", -42, 0, 0)
            .spider(18, 10, -12)
            .crouch(56, 5.0F);
    static final VenomDaoistPose W_DASH = VenomDaoistPose.pose()
            // Dash: driving forward so hard the blades trail behind on either side.
            .p("whole", 0, -3.0F, -2.0F).r("body", 22, 0, 0).r("chest", 26, 0, 0).r("head", -30, 0, 0)
            .both("arm", 36, 0, 46).both("forearm", -10, 0, 0).both("blade", -30, 0, 0)
            .spider(-6, -12, 12)
            .legs(-56, 40, 10, 34, 36, -14);
    /**
     * Action 6 holds this from tick 18 to 28, inside its 18–31 spin window, so the body turns
     * while airborne.
     */
    static final VenomDaoistPose W_AIR = VenomDaoistPose.pose()
            // Airborne: body upright, blades out wide, legs tucked beneath.
            .p("whole", 0, 2.0F, 0).r("body", 4, 0, 0).r("chest", 4, 0, 0).r("head", -10, 0, 0)
            .both("arm", -8, 0, 86).both("forearm", -2, 0, 0).both("blade", -48, 0, 0)
            .spider(30, 12, -36)
            .tops(16, 10, -16)
            .legs(-66, 96, -10, -58, 90, -14);
    /**
     * Actions 7 and 14 share D_CROUCH, D_THRUST and D_SKID. Action 14 reaches each one two to
     * three ticks sooner: crouch at 4 instead of 6, thrust at 8 instead of 11.
     */
    static final VenomDaoistPose D_CROUCH = VenomDaoistPose.pose()
            // Dagger gather: body low along the ground, blades cocked back and down.
            .p("whole", 0, -6.0F, 1.2F).r("body", 18, 0, 0).r("chest", 30, 0, 0).r("head", -36, 0, 0)
            .r("right_arm", 38, 0, 22).r("right_forearm", -66, 0, 0).r("right_blade", -34, 0, 0)
            .r("left_arm", -38, 0, -34).r("left_forearm", -26, 0, 0).r("left_blade", -20, 0, 0)
            .spider(-12, -16, 14)
            .tops(-8, -16, 16)
            .legs(-48, 76, -26, -34, 66, -30);
    static final VenomDaoistPose D_THRUST = VenomDaoistPose.pose()
            // Thrust home: fully extended, chin buried, the right blade leading.
            .p("whole", 0, -2.5F, -3.0F).r("body", 24, -10, 0).r("chest", 22, -10, 0).r("head", -34, 14, 0)
            .r("right_arm", -84, 0, 4).r("right_forearm", -4, 0, 0).r("right_blade", 38, 0, 0)
            .r("left_arm", 40, 0, -30).r("left_forearm", -20, 0, 0)
            .spider(-14, -20, 16)
            .tops(-6, -14, 10)
            .legs(-58, 30, 18, 46, 30, -20);
    /**
     * This ends both thrust actions (7 and 14) and is the opening pose of action 8.
     */
    static final VenomDaoistPose D_SKID = VenomDaoistPose.pose()
            // The stop-skid: dropped low, blades out, legs braced.
            .p("whole", 0, -4.0F, 0.6F).r("body", 10, 0, 0).r("chest", 18, 0, 0).r("head", -22, 0, 0)
            .both("arm", -30, 0, 52).both("forearm", -20, 0, 0).both("blade", -30, 0, 0)
            .spider(14, 4, -10)
            .legs(-56, 50, -4, -12, 52, -20);
    static final VenomDaoistPose L_CROUCH = VenomDaoistPose.pose()
            // Leap gather: coiled low with both blades raised overhead.
            .p("whole", 0, -6.0F, 0.8F).r("body", 20, 0, 0).r("chest", 28, 0, 0).r("head", -36, 0, 0)
            .both("arm", -148, 0, 22).both("forearm", -42, 0, 0).both("blade", -40, 0, 0)
            .spider(22, 20, -22)
            .tops(8, 10, -8)
            .crouch(66, 6.0F);
    /**
     * Action 18's stagger also uses L_UP and L_AIR, with the arms lowered and the chest pitched
     * back.
     */
    static final VenomDaoistPose L_UP = VenomDaoistPose.pose()
            // Leap takeoff: the body springing up and out.
            .p("whole", 0, 2.5F, 0).r("body", -4, 0, 0).r("chest", -10, 0, 0).r("head", -18, 0, 0)
            .both("arm", -172, 0, 10).both("forearm", -14, 0, 0).both("blade", -64, 0, 0)
            .spider(26, 20, -26)
            .tops(12, 14, -10)
            .legs(14, 6, 18, 8, 4, 18);
    static final VenomDaoistPose L_AIR = VenomDaoistPose.pose()
            // Airborne arc: legs tucked up underneath, blades raised overhead.
            .p("whole", 0, 2.0F, 0).r("body", -6, 0, 0).r("chest", -16, 0, 0).r("head", -14, 0, 0)
            .both("arm", -170, 0, 14).both("forearm", -24, 0, 0).both("blade", -62, 0, 0)
            .spider(30, 22, -30)
            .tops(14, 16, -12)
            .legs(-62, 92, -6, -54, 86, -10);
    /**
     * This ends action 9 (held from tick 25 to 30) and opens action 10, which shakes it at 8, 14
     * and 20 before WRENCH.
     */
    static final VenomDaoistPose L_DRIVE = VenomDaoistPose.pose()
            // Leap landing: the full overhead drive, blades into the ground, body cast forward.
            .p("whole", 0, -6.0F, -1.2F).r("body", 18, 0, 0).r("chest", 42, 0, 0).r("head", -30, 0, 0)
            .both("arm", -66, 0, 8).both("forearm", -14, 0, 0).both("blade", 38, 0, 0)
            .spider(-12, -20, 22)
            .tops(-8, -12, 12)
            .crouch(72, 6.0F);
    /**
     * RAKE_WIND and RAKE set only the spider legs. Action 2 layers them onto C_HIT_L at ticks 17
     * and 19, so the rake plays over the left-strike body.
     */
    static final VenomDaoistPose RAKE_WIND = VenomDaoistPose.pose().spider(18, 30, 30);
    static final VenomDaoistPose RAKE = VenomDaoistPose.pose().spider(-6, -55, -42);
    static final VenomDaoistPose TH_CROUCH = VenomDaoistPose.pose()
            // Wind-up: hunched, blades raised back, head down.
            .p("whole", 0, -5.0F, 0.5F).r("body", 16, 0, 0).r("chest", 20, 0, 0).r("head", -28, 0, 0)
            .both("arm", -160, 0, 30).both("forearm", -70, 0, 0).both("blade", -30, 0, 0)
            .crouch(56, 5.0F);
    static final VenomDaoistPose TH_AIR = VenomDaoistPose.pose()
            // Airborne: chest arched up, head up, arms raised high, legs tucked.
            .p("whole", 0, 2.0F, 0).r("body", -10, 0, 0).r("chest", -12, 0, 0).r("head", 10, 0, 0)
            .both("arm", -150, 0, 26).both("forearm", -50, 0, 0).both("blade", -20, 0, 0)
            .legs(-50, 80, -10, -40, 70, -10);
    static final VenomDaoistPose TH_THROW_R = TH_AIR.with(VenomDaoistPose.pose()
            // Right-hand throw: chest twisted, right arm thrown overhand.
            .r("chest", 4, -20, 0).r("head", 18, 20, 0)
            .r("right_arm", -70, 0, 6).r("right_forearm", -6, 0, 0).r("right_blade", 40, 0, 0));
    /**
     * This is layered on TH_THROW_R rather than TH_AIR, so the right arm keeps the thrown values
     * it was given there while the left arm throws.
     */
    static final VenomDaoistPose TH_THROW_L = TH_THROW_R.with(VenomDaoistPose.pose()
            .r("chest", 4, 20, 0).r("head", 18, -20, 0)
            .r("left_arm", -70, 0, -6).r("left_forearm", -6, 0, 0).r("left_blade", 40, 0, 0));
    static final VenomDaoistPose TH_LANDED = VenomDaoistPose.pose()
            // Landed: a deep crouch, arms dropped, head down.
            .p("whole", 0, -6.0F, 0).r("body", 22, 0, 0).r("chest", 26, 0, 0).r("head", -30, 0, 0)
            .both("arm", -30, 0, 60).both("forearm", -20, 0, 0)
            .crouch(70, 6.0F);

    /**
     * Every looping clip starts and ends on the same pose so the loop doesn't jump: IDLE on
     * STANCE, WALK on its frame A, and the run on RUN_A. Changing the first frame means changing
     * the last one too. RUN_A and RUN_B are mirror strides: the arm pitches swap and the two leg
     * triples swap. Action 11 also ends on RUN_A, the run loop's first frame.
     */
    static final VenomDaoistPose RUN_A = VenomDaoistPose.pose()
            // Run stride: body lowered and tilted forward, arms and legs swinging opposite.
            .p("whole", 0, -2.5F, -0.5F)
            .r("body", 26, 0, 0).r("chest", 18, 0, 0).r("head", -32, 0, 0)
            .r("right_arm", 40, 0, 20).r("left_arm", -60, 0, -20)
            .both("forearm", -40, 0, 0)
            .legs(-62, 40, 10, 30, 50, -14);
    /**
     * This is the opposite stride to RUN_A. Keep the swapped arm pitches and leg triples in step
     * with it.
     */
    static final VenomDaoistPose RUN_B = VenomDaoistPose.pose()
            .p("whole", 0, -2.5F, -0.5F)
            .r("body", 26, 0, 0).r("chest", 18, 0, 0).r("head", -32, 0, 0)
            .r("right_arm", -60, 0, 20).r("left_arm", 40, 0, -20)
            .both("forearm", -40, 0, 0)
            .legs(30, 50, -14, -62, 40, 10);
    static final VenomDaoistPose PICK = VenomDaoistPose.pose()
            // Pick-up: bent low to the ground.
            .p("whole", 0, -6.0F, -0.5F)
            .r("body", 30, 0, 0).r("chest", 36, 0, 0).r("head", -36, 0, 0)
            .both("arm", -40, 0, 20).both("forearm", -30, 0, 0)
            .crouch(70, 6.0F);
    static final VenomDaoistPose BL_CROUCH = VenomDaoistPose.pose()
            // Blade drop gather: crouched, blades out, head down.
            .p("whole", 0, -4.0F, 0.6F).r("body", 18, 0, 0).r("chest", 22, 0, 0).r("head", -28, 0, 0)
            .both("arm", -20, 0, 50).both("forearm", -30, 0, 0).both("blade", -30, 0, 0)
            .crouch(54, 4.0F);
    static final VenomDaoistPose BL_AIR = VenomDaoistPose.pose()
            // Blade drop airborne: chest arched, head up, arms swung high.
            .p("whole", 0, 1.0F, 0).r("body", -6, 0, 0).r("chest", -10, 0, 0).r("head", 12, 0, 0)
            .both("arm", -165, 0, 24).both("forearm", -30, 0, 0).both("blade", -50, 0, 0)
            .legs(-60, 90, -10, -40, 76, -10);
    static final VenomDaoistPose BL_DIVE = VenomDaoistPose.pose()
            // Blade drop slam: blades driven down into the ground.
            .p("whole", 0, -4.0F, -1.0F).r("body", 20, 0, 0).r("chest", 34, 0, 0).r("head", -30, 0, 0)
            .both("arm", -70, 0, 10).both("forearm", -10, 0, 0).both("blade", 40, 0, 0)
            .crouch(66, 5.0F);
    /**
     * FLINCH is the first reaction pose out of STANCE in actions 17, 18 and 20, reached at tick 2
     * or 3.
     */
    static final VenomDaoistPose FLINCH = STANCE.with(VenomDaoistPose.pose()
            // The struck react: curled under the blow, body pulled back, arms tucked.
            .p("whole", 0, -1.0F, 1.6F).r("body", 14, 0, 0).r("chest", 24, 0, 0).r("head", 18, 0, 0)
            .both("arm", -34, 0, -6).both("forearm", -50, 0, 0)
            .spider(-18, -14, 22)
            .tops(-12, -20, 22));
    /**
     * HUNCH closes action 18 and opens action 19; keep those two ends matched. Action 18 shakes it
     * at ±5 four times between ticks 30 and 42.
     */
    static final VenomDaoistPose HUNCH = VenomDaoistPose.pose()
            // The stagger: deep recoil, head dropped, arms pulled in.
            .p("whole", 0, -4.0F, 0.5F).r("body", 18, 0, 0).r("chest", 34, 0, 0).r("head", 22, 0, 0)
            .both("arm", -30, 0, -4).both("forearm", -52, 0, 0).both("blade", 20, 0, 0)
            .spider(-16, -16, 20)
            .tops(-10, -16, 18)
            .crouch(60, 4.0F);
    /**
     * Actions 19 and 20 both use POINT. At tick 56, action 20 layers POINT's own right-arm and
     * right-blade values onto SHOUT, so the blade stays pointed while the jaw is open.
     */
    static final VenomDaoistPose POINT = STANCE.with(VenomDaoistPose.pose()
            // Point: the right blade thrust out ahead, torso squared.
            .r("chest", -2, -10, 0).r("head", -14, 10, 0)
            .r("right_arm", -78, 0, 6).r("right_forearm", -4, 0, 0).r("right_blade", 26, 0, 0)
            .r("left_arm", 10, 0, -22).r("left_blade", 18, 0, 0));
    static final VenomDaoistPose CROSSED = STANCE.with(VenomDaoistPose.pose()
            .p("whole", 0, -2.0F, 0).r("chest", 4, 0, 0).r("head", -18, 0, 0)
            .both("arm", -70, 0, -34).both("forearm", -62, 0, 0).both("blade", 30, 0, 0)
            .spider(18, 8, -16)
            .tops(10, 10, -10));
    /**
     * Action 1 holds this from tick 0 to 10 before dropping to LANDED at 14.
     */
    static final VenomDaoistPose FOLDED = VenomDaoistPose.pose()
            // Folded shell: body folded deep, arms and legs drawn in tight.
            .p("whole", 0, 21, 0).r("body", 30, 0, 0).r("chest", 30, 0, 0).r("head", 34, 0, 0)
            .both("arm", -60, 0, -26).both("forearm", -100, 0, 0).both("blade", -90, 0, 0)
            .spider(-40, -30, 40)
            .tops(-24, -40, 60)
            .legs(-100, 140, -20, -100, 140, -20);
    static final VenomDaoistPose LANDED = VenomDaoistPose.pose()
            .p("whole", 0, -7.0F, 0).r("body", 24, 0, 0).r("chest", 30, 0, 0).r("head", 20, 0, 0)
            .both("arm", -40, 0, -10).both("forearm", -80, 0, 0).both("blade", -60, 0, 0)
            .spider(-30, -24, 34)
            .tops(-20, -30, 40)
            .crouch(86, 7.0F);
    /**
     * Action 1 shakes this at ticks 46 and 50 with opposite signs, then settles to STANCE at 60.
     */
    static final VenomDaoistPose REVEAL = VenomDaoistPose.pose()
            .p("whole", 0, 0.5F, 0).r("body", -2, 0, 0).r("chest", -12, 0, 0).r("head", -16, 0, 0)
            .both("arm", -30, 0, 62).both("forearm", -20, 0, 0).both("blade", 22, 0, 0)
            .spider(34, 14, -36)
            .tops(26, 26, -26)
            .crouch(12, 0);
    static final VenomDaoistPose ARCH = VenomDaoistPose.pose()
            .p("whole", 0, -1.5F, 0.5F).r("body", -8, 0, 0).r("chest", -24, 0, 0)
            .r("head", -30, 0, 0).r("jaw", 24, 0, 0)
            .both("arm", 10, 0, 38).both("forearm", -28, 0, 0).both("blade", -20, 0, 0)
            .spider(30, 26, -30)
            .tops(24, 30, -30)
            .crouch(30, 1.5F);
    /**
     * TEAR_R and TEAR_L differ only in chest and head yaw, and share the same whole offset. Action
     * 20 switches between them in one tick, from 27 to 28.
     */
    static final VenomDaoistPose TEAR_R = ARCH.with(VenomDaoistPose.pose()
            .r("chest", -18, 12, 0).r("head", -24, -14, 0).p("whole", 0, -2.0F, 0.8F));
    static final VenomDaoistPose TEAR_L = ARCH.with(VenomDaoistPose.pose()
            .r("chest", -18, -12, 0).r("head", -24, 14, 0).p("whole", 0, -2.0F, 0.8F));
    static final VenomDaoistPose SHOUT = STANCE.with(VenomDaoistPose.pose()
            .p("whole", 0, 0.5F, 0).r("chest", -18, 0, 0).r("head", -32, 0, 0)
            .r("jaw", 26, 0, 0)
            .both("arm", -40, 0, 50).both("forearm", -30, 0, 0));

    // -- Looping clips ---------------------------------------------------------

    static final AnimationDefinition IDLE_CLIP = VenomDaoistPose.clip(60,
            true,
            0, STANCE,
            30, BREATH,
            60, STANCE);

    /** Walk: the legs step in opposite diagonals while body, chest and head sway against
     *  them. Loops every 20 ticks. */
    static final AnimationDefinition WALK = VenomDaoistPose.clip(20, true,
            // Frame A — one diagonal splayed.
            0, VenomDaoistPose.pose().legs(-26, 12, 6, 22, 22, -10)
                    .r("body", 0, 8, 2).r("chest", 0, 4, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0).r("head", 0, -6, 0),
            // Frame B — passing step, body raised.
            5, VenomDaoistPose.pose().p("whole", 0, 1.0F, 0).legs(-10, 4, 0, -2, 44, -14).r("chest", -3, 0, 0),
            // Frame C — the opposite diagonal splayed.
            10, VenomDaoistPose.pose().legs(22, 22, -10, -26, 12, 6)
                    .r("body", 0, -8, -2).r("chest", 0, -4, 0)
                    .r("right_arm", -14, 0, 0).r("left_arm", 14, 0, 0).r("head", 0, 6, 0),
            // Frame D — passing step back.
            15, VenomDaoistPose.pose().p("whole", 0, 1.0F, 0).legs(-2, 44, -14, -10, 4, 0).r("chest", -3, 0, 0),
            // Loop back to Frame A.
            20, VenomDaoistPose.pose().legs(-26, 12, 6, 22, 22, -10)
                    .r("body", 0, 8, 2).r("chest", 0, 4, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0).r("head", 0, -6, 0));

    // -- The lookup table -------------------------------------------------------

    static AnimationDefinition forAction(int action) {
        // An index below 0 or at 21 and above gives null rather than throwing, so callers must
        // handle a missing clip. Every slot from 0 to 20 is filled in the static block below.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * The root yaw turn (radians) for this instant of the given action; only actions 2 and 6
     * spin the body, every other action returns 0.
     */
    static float spin(int action, float now) {
        // Each window lines up with keyframes in the same action's clip. Action 2 turns from tick
        // 21 to 27, which is C_WIND_SPIN to the second SPIN_OUT. Action 6 turns from 18 to 31,
        // which is W_AIR to W_CROUCH. Moving those keyframes means moving these bounds too, and
        // now has to be in the same ticks the clips are keyed in.
        switch (action) {
            case 2 -> {
                return turn(now, 21, 27, 1.0F);
            }
            case 6 -> {
                return turn(now, 18, 31, 2.0F);
            }
            default -> {
                return 0;
            }
        }
    }

    /** 0 outside the window, otherwise a smoothstep turn of up to {@code laps} full turns
     *  in the negative direction. */
    private static float turn(float now, float from, float to, float laps) {
        // Returning 0 outside the window is only seamless because every laps value passed in is a
        // whole number. At now = to the curve would reach -laps × 2π, which for 1 or 2 laps is the
        // same heading as 0, so the snap back is invisible; a fractional laps would jump at the
        // end. At now = from the curve is already 0, so the start doesn't jump either. If from
        // equals or exceeds to, this check always returns 0 first, so the division below never
        // sees a zero or negative span.
        if (now <= from || now >= to) {
            return 0;
        }
        // t runs from 0 to 1 across the window; for example, now = 24 in action 2's 21–27 window
        // gives t = 3 / 6 = 0.5.
        float t = (now - from) / (to - from);
        // Smoothstep, 3t² − 2t³, has zero slope at both ends, so the turn eases in and out instead
        // of starting and stopping abruptly. t = 0.5 stays 0.5, while t = 0.25 becomes 0.15625.
        t = t * t * (3 - 2 * t);
        // The minus sign turns the body in the negative yaw direction. Action 2 at t = 0.5 gives
        // -π (about -3.14 rad). Action 6 at its midpoint, tick 24.5, gives -2π, one full turn out
        // of two.
        return -laps * t * (float) (Math.PI * 2);
    }

    // -- The clip table, slot-indexed by VenomDaoistEntity action ids -----------

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[21];

    static {
        // Java runs static initializers in textual order. This block reads every pose field and
        // writes CLIPS, so it must stay below both declarations. Slots are written out of order (5
        // before 4), which is harmless because each write has its own index. Clip lengths come
        // from VenomDaoistEntity.LENGTH at the same index, except the run loop in slot 12, which
        // is fixed at 12. Several actions hand off pose to pose, so changing one end means
        // checking the other. These pairs are 3 → 5 on SMASHED, 7 → 8 on D_SKID, 9 → 10 on
        // L_DRIVE, 11 → 12 on RUN_A, 15 → 16 on BL_AIR and 18 → 19 on HUNCH. Shakes are keyed in
        // alternating signs, so the body jolts one way, then the other.
        CLIPS[0] = IDLE_CLIP;
        // Unfold from the shell, land and rise into the reveal.
        CLIPS[1] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[1],
                false, 0, FOLDED,
                10, FOLDED,
                14, LANDED,
                22, LANDED.with(VenomDaoistPose.pose().r("head", -10, 0, 0)),
                30, REVEAL.with(VenomDaoistPose.pose().p("whole", 0, -2.0F, 0).spider(10, 6, -10).tops(6, 6, -6)).with(VenomDaoistPose.pose().crouch(40, 3.0F)),
                40, REVEAL,
                46, REVEAL.shake(3.0F),
                50, REVEAL.shake(-3.0F),
                54, REVEAL,
                60, STANCE);
        // Right swing, left swing, spider-leg rake, then the spin.
        CLIPS[2] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[2],
                false, 0, STANCE,
                5, C_WIND_R,
                8, C_HIT_R,
                10, C_HIT_R.with(VenomDaoistPose.pose().r("chest", 16, -32, 0)),
                13, C_WIND_L,
                15, C_HIT_L,
                17, C_HIT_L.with(VenomDaoistPose.pose().r("chest", 16, 32, 0)).with(RAKE_WIND),
                19, C_HIT_L.with(VenomDaoistPose.pose().r("chest", 18, 20, 0)).with(RAKE),
                21, C_WIND_SPIN,
                23, SPIN_OUT,
                27, SPIN_OUT,
                34, STANCE);
        // Raise both blades and slam them down.
        CLIPS[3] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[3],
                false, 0, STANCE,
                6, RAISED,
                9, RAISED.with(VenomDaoistPose.pose().p("whole", 0, 3.0F, 0.5F).r("chest", -22, 0, 0)),
                10, SMASHED,
                13, SMASHED_LOW,
                22, SMASHED);
        // Wrench the blades free after the slam and catch breath.
        CLIPS[5] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[5],
                false, 0, SMASHED,
                4, SMASHED.shake(3.0F),
                8, WRENCH,
                12, WRENCH.with(VenomDaoistPose.pose().p("whole", 0, -1.0F, 0)),
                18, PANT,
                24, PANT.with(VenomDaoistPose.pose().p("whole", 0, -1.6F, 0).r("chest", 20, 0, 0)),
                30, PANT,
                36, STANCE);
        // Cocked wind-up into a lunging thrust.
        CLIPS[4] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[4],
                false, 0, STANCE,
                6, T_STANCE,
                11, T_STANCE.with(VenomDaoistPose.pose().p("whole", 0, -3.4F, 1.4F).r("right_arm", 40, 0, 16)),
                13, T_LUNGE,
                17, T_LUNGE,
                26, STANCE);
        // Gather, dash, airborne with the blades out, land.
        CLIPS[6] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[6],
                false, 0, STANCE,
                8, W_CROUCH,
                11, W_CROUCH.with(VenomDaoistPose.pose().p("whole", 0, -5.5F, 0.5F)),
                13, W_DASH,
                17, W_DASH,
                18, W_AIR,
                28, W_AIR,
                31, W_CROUCH,
                36, W_CROUCH.with(VenomDaoistPose.pose().p("whole", 0, -4.0F, 0)),
                48, STANCE);
        // Low dagger thrust ending in a skid.
        CLIPS[7] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[7],
                false, 0, STANCE,
                6, D_CROUCH,
                9, D_CROUCH.with(VenomDaoistPose.pose().p("whole", 0, -6.5F, 1.6F)),
                11, D_THRUST,
                17, D_THRUST,
                20, D_SKID,
                26, D_SKID.with(VenomDaoistPose.pose().p("whole", 0, -3.0F, 0)));
        // Recover from the skid.
        CLIPS[8] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[8],
                false, 0, D_SKID,
                16, STANCE);
        // Leap up and drive both blades down.
        CLIPS[9] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[9],
                false, 0, STANCE,
                8, L_CROUCH,
                11, L_CROUCH.with(VenomDaoistPose.pose().p("whole", 0, -6.5F, 1.0F)),
                13, L_UP,
                17, L_AIR,
                23, L_AIR.with(VenomDaoistPose.pose().both("arm", -176, 0, 12).both("blade", -70, 0, 0)),
                25, L_DRIVE,
                30, L_DRIVE);
        // Stuck after the drive, wrench free.
        CLIPS[10] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[10],
                false, 0, L_DRIVE,
                8, L_DRIVE.shake(2.0F),
                14, L_DRIVE.shake(-3.0F),
                20, L_DRIVE.shake(3.0F),
                26, WRENCH,
                30, WRENCH.with(VenomDaoistPose.pose().p("whole", 0, -1.0F, 0)),
                40, STANCE);
        // Jump, throw right then left, land into a run.
        CLIPS[11] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[11],
                false, 0, STANCE,
                5, TH_CROUCH,
                8, TH_CROUCH.with(VenomDaoistPose.pose().p("whole", 0, -5.5F, 0.6F)),
                10, TH_AIR,
                12, TH_THROW_R,
                15, TH_THROW_R.with(VenomDaoistPose.pose().r("left_arm", -165, 0, -30)),
                17, TH_THROW_L,
                22, TH_THROW_L.with(VenomDaoistPose.pose().legs(-30, 50, -6, -20, 40, -6)),
                26, TH_LANDED,
                30, TH_LANDED.with(VenomDaoistPose.pose().p("whole", 0, -5.0F, 0)),
                34, RUN_A);
        // Looping run.
        CLIPS[12] = VenomDaoistPose.clip(12.0F, true,
                0, RUN_A,
                6, RUN_B,
                12, RUN_A);
        // Bend down and pick up.
        CLIPS[13] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[13],
                false, 0, PICK,
                3, PICK.with(VenomDaoistPose.pose().r("right_arm", -60, 0, 20).r("right_blade", 30, 0, 0)),
                6, PICK.with(VenomDaoistPose.pose().p("whole", 0, -4.0F, 0).r("chest", 24, 0, 0)));
        // From the pick-up straight into a thrust and skid.
        CLIPS[14] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[14],
                false, 0, PICK.with(VenomDaoistPose.pose().both("blade", 20, 0, 0)),
                4, D_CROUCH,
                6, D_CROUCH.with(VenomDaoistPose.pose().p("whole", 0, -6.5F, 1.6F)),
                8, D_THRUST,
                13, D_THRUST.with(VenomDaoistPose.pose().r("right_arm", -40, 0, 50).r("chest", 22, 20, 0)),
                17, D_SKID,
                30, STANCE);
        // Blade drop: gather and rise into the air.
        CLIPS[15] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[15],
                false, 0, STANCE,
                5, BL_CROUCH,
                7, BL_CROUCH,
                12, BL_AIR,
                16, BL_AIR.with(VenomDaoistPose.pose().both("arm", -172, 0, 20).p("whole", 0, 1.5F, 0)),
                22, BL_AIR);
        // Blade drop: dive down into the ground.
        CLIPS[16] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[16],
                false, 0, BL_AIR,
                3, BL_AIR.with(VenomDaoistPose.pose().r("chest", 10, 0, 0).both("arm", -150, 0, 20)),
                6, BL_DIVE,
                10, BL_DIVE.with(VenomDaoistPose.pose().p("whole", 0, -4.6F, -1.0F)),
                22, STANCE);
        // Flinch: short recoil with a two-jolt shake.
        CLIPS[17] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[17],
                false, 0, STANCE,
                2, FLINCH,
                6, FLINCH.shake(4.0F),
                10, FLINCH.shake(-3.0F),
                22, STANCE);
        // Stagger: thrown up, then down shaking in a hunch.
        CLIPS[18] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[18],
                false, 0, STANCE,
                3, FLINCH,
                8, HUNCH.with(VenomDaoistPose.pose().crouch(40, 2.5F)),
                11, HUNCH.with(VenomDaoistPose.pose().crouch(62, 5.0F)),
                13, L_UP.with(VenomDaoistPose.pose().both("arm", -40, 0, 50).r("chest", -20, 0, 0)),
                18, L_AIR.with(VenomDaoistPose.pose().both("arm", -30, 0, 60).r("chest", -24, 0, 0)),
                26, L_AIR.with(VenomDaoistPose.pose().both("arm", -30, 0, 60)),
                28, HUNCH,
                30, HUNCH.shake(5.0F),
                33, HUNCH,
                34, HUNCH.shake(-5.0F),
                37, HUNCH,
                38, HUNCH.shake(5.0F),
                41, HUNCH,
                42, HUNCH.shake(-5.0F),
                48, HUNCH.with(VenomDaoistPose.pose().p("whole", 0, -4.6F, 0.5F)),
                56, HUNCH);
        // Rise from the hunch, point, cross the arms.
        CLIPS[19] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[19],
                false, 0, HUNCH,
                10, HUNCH.with(VenomDaoistPose.pose().crouch(30, 2.0F).r("head", -10, 0, 0)),
                18, POINT,
                28, POINT.with(VenomDaoistPose.pose().r("head", -16, 14, 0)),
                34, CROSSED,
                42, CROSSED.shake(2.0F),
                50, STANCE);
        // Warcry: cower, roar, tear at the face, point.
        CLIPS[20] = VenomDaoistPose.clip(VenomDaoistEntity.LENGTH[20],
                false, 0, STANCE,
                3, FLINCH,
                8, HUNCH,
                14, HUNCH.with(VenomDaoistPose.pose().r("head", 10, 0, 0)),
                17, SHOUT,
                20, ARCH,
                23, ARCH.shake(4.0F),
                24, TEAR_R,
                27, TEAR_R,
                28, TEAR_L,
                32, TEAR_L.with(VenomDaoistPose.pose().p("whole", 0, -3.0F, 0)),
                36, HUNCH.with(VenomDaoistPose.pose().crouch(50, 3.5F)),
                42, HUNCH.with(VenomDaoistPose.pose().crouch(40, 3.0F).r("head", -6, 0, 0)),
                50, POINT,
                56, SHOUT.with(VenomDaoistPose.pose().r("right_arm", -78, 0, 6).r("right_blade", 26, 0, 0)),
                62, POINT,
                70, STANCE);
    }
}
