/*
 * Builds the First Prince's client animation clips once, when the class initialises, and hands
 * them out by action id. Reusable poses are declared as static constants, many derived from a base
 * pose through with(...). The static block strings these poses into AnimationDefinition clips,
 * each taking its length from FirstPrinceEntity.LENGTH at the same index. forAction is the only
 * lookup from an action id to its clip. Static fields initialise in text order, so each pose must
 * be declared above any pose or clip that uses it.
 */
package com.elneren.wukong.client.boss.firstprince;

import com.elneren.wukong.boss.firstprince.FirstPrinceEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Data-driven animation clips for the First Prince.
 *
 * Each action's geometry is a named <em>pose</em> (a sparse set of part offsets/rotations);
 * clips are keyframe sequences through poses.
 */
final class FirstPrinceAnimations {

    // ===== building blocks =====

    static final FPPose STAND = FPPose.pose();

    /** Low crouch with bent legs. */
    static final FPPose CROUCH = FPPose.pose()
            .p("whole", 0, -3f, 0)
            .legs(-12f, 18f, -6f, -12f, 18f, -6f);

    // ----- combat -----

    static final FPPose SNIFF = FPPose.pose()
            .r("chest", -6f, 0, 0).r("head", -30f, 0, 0).r("jaw", 6f, 0, 0);
    /**
     * Alternate sniff frame built on SNIFF, with the head given a yaw of 8 and a smaller jaw
     * value. Action 1 switches between SNIFF and SNIFF_B every 4 units, from 6 to 26, to make the
     * sniffing motion.
     */
    static final FPPose SNIFF_B = SNIFF.with(FPPose.pose().r("head", -36f, 8f, 0).r("jaw", 2f, 0, 0));

    /**
     * Upright rearing pose with the torso tipped back and the head and jaw thrown up. Action 1
     * holds it and passes it to shake with opposite arguments, 4 at time 41 and -4 at time 47.
     */
    static final FPPose REAR = FPPose.pose()
            .p("whole", 0, 9f, 4f)
            .r("body", -45f, 0, 0).r("chest", -22f, 0, 0)
            .r("head", 40f, 0, 0).r("jaw", 40f, 0, 0)
            .both("arm", -60f, 0, 55f).both("forearm", -20f, 0, 0).both("hand", -40f, 0, 0)
            .legs(40f, -55f, 15f, 40f, -55f, 15f);

    /**
     * Wind-up with both arms spread wide. Action 2 places it between the two swipes, and action 13
     * widens it on one side before each swipe.
     */
    static final FPPose ARMS_OUT = FPPose.pose()
            .p("whole", 0, 3f, 1f)
            .r("body", -12f, 0, 0).r("chest", -12f, 0, 0).r("head", 18f, 0, 0)
            .both("arm", -30f, 0, 80f).both("forearm", -10f, 0, 0).both("hand", -50f, 0, 0)
            .legs(10f, -10f, 0, 10f, -10f, 0);

    /**
     * Right-arm swipe. SWIPE_L mirrors it: right and left parts are swapped, yaw and roll signs
     * are flipped, and the two leg triples trade places.
     */
    static final FPPose SWIPE_R = FPPose.pose()
            .p("whole", 0, 2f, -1f)
            .r("body", -5f, -30f, 0).r("chest", -5f, -30f, 0).r("head", 10f, 30f, 0)
            .r("right_arm", -45f, -75f, 15f).r("right_forearm", -5f, 0, 0).r("right_hand", -40f, 0, 0)
            .r("left_arm", -20f, 0, 55f).r("left_hand", -40f, 0, 0)
            .legs(-10f, 5f, 0, 15f, -10f, 0);

    /**
     * Mirror of SWIPE_R. If one of the two changes, keep the other in step so the left and right
     * swipes stay symmetric.
     */
    static final FPPose SWIPE_L = FPPose.pose()
            .p("whole", 0, 2f, -1f)
            .r("body", -5f, 30f, 0).r("chest", -5f, 30f, 0).r("head", 10f, -30f, 0)
            .r("left_arm", -45f, 75f, -15f).r("left_forearm", -5f, 0, 0).r("left_hand", -40f, 0, 0)
            .r("right_arm", -20f, 0, -55f).r("right_hand", -40f, 0, 0)
            .legs(15f, -10f, 0, -10f, 5f, 0);

    /**
     * Airborne lunge with the legs tucked. Action 2 holds it from time 33 to 39, deepening the
     * body pitch from 18 to 26, and then lands in FLAT at 41.
     */
    static final FPPose LUNGE_AIR = FPPose.pose()
            .p("whole", 0, 4f, -2f)
            .r("body", 18f, 0, 0).r("chest", 5f, 0, 0).r("head", -25f, 0, 0).r("jaw", 25f, 0, 0)
            .both("arm", -55f, 0, 20f).both("hand", -40f, 0, 0)
            .legs(55f, -60f, 30f, 55f, -60f, 30f);

    // ----- quadruped -----

    static final FPPose FLAT = FPPose.pose()
            .p("whole", 0, -9f, -6f)
            .r("body", 35f, 0, 0).r("chest", 10f, 0, 0).r("head", -40f, 0, 0).r("jaw", 10f, 0, 0)
            .both("arm", -15f, 0, 75f).both("forearm", -10f, 0, 0).both("hand", 30f, 0, 0)
            .legs(50f, -40f, 20f, 50f, -40f, 20f);

    /**
     * STRUGGLE_A and STRUGGLE_B are both built on FLAT. They differ in which arm is raised and in
     * the sign of the head yaw, +10 here against -10 there, so the alternation in action 3 rocks
     * from side to side.
     */
    static final FPPose STRUGGLE_A = FLAT.with(FPPose.pose()
            .p("whole", 0, -7f, -5f).r("right_arm", 5f, 0, 55f).r("head", -30f, 10f, 0));
    /**
     * Mirror of STRUGGLE_A for the left arm.
     */
    static final FPPose STRUGGLE_B = FLAT.with(FPPose.pose()
            .p("whole", 0, -8f, -5f).r("left_arm", 5f, 0, 55f).r("head", -30f, -10f, 0));

    /**
     * Get-up stage with the right arm raised almost straight up at -165. Action 3 goes to -175 at
     * time 29 and then drops to GETUP_SLAM.
     */
    static final FPPose GETUP_RAISE = FPPose.pose()
            .p("whole", 0, -3f, -2f)
            .r("body", 15f, 0, 0).r("head", -15f, 0, 0)
            .r("right_arm", -165f, 0, 25f).r("right_forearm", -10f, 0, 0)
            .r("left_arm", 10f, 0, 20f)
            .legs(-20f, 40f, -10f, -20f, 40f, -10f);
    /**
     * Shares its whole offset, left arm and legs with GETUP_RAISE. The change between the two
     * keyframes is therefore mostly the right arm coming down from -165 to -30.
     */
    static final FPPose GETUP_SLAM = FPPose.pose()
            .p("whole", 0, -3f, -2f)
            .r("body", 18f, 0, 0).r("head", -20f, 0, 0)
            .r("right_arm", -30f, 0, 35f).r("right_hand", 20f, 0, 0)
            .r("left_arm", 10f, 0, 20f)
            .legs(-20f, 40f, -10f, -20f, 40f, -10f);

    /**
     * Base for the four-legged poses GALLOP_A, GALLOP_B and SKID. A change here reaches all three.
     */
    static final FPPose ALL_FOURS = FPPose.pose()
            .p("whole", 0, -5f, 1f)
            .r("body", 16f, 0, 0).r("chest", 8f, 0, 0).r("head", -28f, 0, 0)
            .both("arm", 15f, 0, 5f).both("hand", 10f, 0, 0)
            .legs(-25f, 35f, -10f, -25f, 35f, -10f);

    /**
     * GALLOP_A and GALLOP_B swap the two arm pitches (-20 and 45) and the two leg triples, and
     * they sit at different heights (-3 and -6). Alternating them every 4 units gives the stride.
     */
    static final FPPose GALLOP_A = ALL_FOURS.with(FPPose.pose()
            .p("whole", 0, -3f, 0)
            .r("right_arm", -20f, 0, 5f).r("left_arm", 45f, 0, 5f)
            .legs(10f, 20f, -5f, -45f, 45f, -5f));
    /**
     * Mirror of GALLOP_A, set 3 units lower.
     */
    static final FPPose GALLOP_B = ALL_FOURS.with(FPPose.pose()
            .p("whole", 0, -6f, 0)
            .r("right_arm", 45f, 0, 5f).r("left_arm", -20f, 0, 5f)
            .legs(-45f, 45f, -5f, 10f, 20f, -5f));

    /**
     * Braking pose on all fours with the arms thrown forward. Action 6 deepens it at time 6 before
     * it rises through CROUCH to STAND.
     */
    static final FPPose SKID = ALL_FOURS.with(FPPose.pose()
            .p("whole", 0, -4f, 2f).r("body", 5f, 0, 0).r("head", -10f, 0, 0)
            .both("arm", -20f, 0, 10f));

    /**
     * Tall reach with the arms overhead at -125. Action 7 ends on a variant of it, and action 8
     * starts from it.
     */
    static final FPPose HANDS_UP = FPPose.pose()
            .p("whole", 0, 10f, 4f)
            .r("body", -55f, 0, 0).r("chest", -25f, 0, 0)
            .r("head", 45f, 0, 0).r("jaw", 20f, 0, 0)
            .both("arm", -125f, 0, 15f).both("forearm", -10f, 0, 0).both("hand", -90f, 0, 0)
            .legs(45f, -60f, 15f, 45f, -60f, 15f);

    /**
     * Airborne frame of the pounce. Action 8 brings the arms down from -90 to -60 in the air
     * before POUNCE_SLAM at time 9.
     */
    static final FPPose POUNCE_AIR = FPPose.pose()
            .p("whole", 0, 5f, -2f)
            .r("body", 10f, 0, 0).r("head", -20f, 0, 0).r("jaw", 30f, 0, 0)
            .both("arm", -90f, 0, 10f).both("hand", -50f, 0, 0)
            .legs(50f, -50f, 20f, 50f, -50f, 20f);
    /**
     * Landing of the pounce. Action 8 ends on it, and action 9 starts from a lower variant, so the
     * two actions meet at nearly the same pose.
     */
    static final FPPose POUNCE_SLAM = FPPose.pose()
            .p("whole", 0, -6f, -3f)
            .r("body", 30f, 0, 0).r("chest", 12f, 0, 0).r("head", -35f, 0, 0)
            .both("arm", -15f, 0, 15f).both("hand", 30f, 0, 0)
            .legs(-40f, 55f, -15f, -40f, 55f, -15f);

    // ----- front legs -----

    static final FPPose RIGHT_UP = FPPose.pose()
            .p("whole", 0, 3f, 2f)
            .r("body", -18f, 10f, 0).r("chest", -15f, 10f, 0).r("head", 22f, -15f, 0)
            .r("right_arm", -175f, 0, 15f).r("right_forearm", -10f, 0, 0).r("right_hand", -30f, 0, 0)
            .legs(10f, -10f, 0, 0, 0, 0);
    /**
     * Slam that follows RIGHT_UP. Action 10 adds a lift to RIGHT_UP at time 15 and switches to
     * RIGHT_DOWN at 17, so the strike lasts 2 units.
     */
    static final FPPose RIGHT_DOWN = FPPose.pose()
            .p("whole", 0, -3f, -2f)
            .r("body", 18f, -5f, 0).r("chest", 12f, -5f, 0).r("head", -22f, 5f, 0)
            .r("right_arm", -35f, 0, 10f).r("right_hand", 20f, 0, 0)
            .legs(-25f, 30f, -5f, -10f, 15f, 0);

    /**
     * Left-arm raise with no leg values. Its arm reaches -140, smaller than RIGHT_UP's -175.
     */
    static final FPPose LEFT_UP = FPPose.pose()
            .p("whole", 0, 2f, 1f)
            .r("body", -10f, -8f, 0).r("chest", -10f, -8f, 0).r("head", 15f, 12f, 0)
            .r("left_arm", -140f, 0, -15f).r("left_forearm", -10f, 0, 0).r("left_hand", -30f, 0, 0);
    /**
     * Left slam. In action 11 it is combined with RIGHT_UP_LOW at time 17, so the right arm starts
     * rising while the left is still down.
     */
    static final FPPose LEFT_DOWN = FPPose.pose()
            .p("whole", 0, -2f, -1f)
            .r("body", 12f, 5f, 0).r("chest", 8f, 5f, 0).r("head", -15f, -5f, 0)
            .r("left_arm", -35f, 0, -10f).r("left_hand", 20f, 0, 0);

    /**
     * Right-hand mirror of LEFT_UP, used in the alternating slams of action 11 instead of the
     * higher RIGHT_UP.
     */
    static final FPPose RIGHT_UP_LOW = FPPose.pose()
            .p("whole", 0, 2f, 1f)
            .r("body", -10f, 8f, 0).r("chest", -10f, 8f, 0).r("head", 15f, -12f, 0)
            .r("right_arm", -140f, 0, 15f).r("right_forearm", -10f, 0, 0).r("right_hand", -30f, 0, 0);

    /**
     * Two-handed overhead raise. Action 12 goes from -140 at time 9 to -175 at 14, then lifts once
     * more before BOTH_DOWN at 19.
     */
    static final FPPose BOTH_UP = FPPose.pose()
            .p("whole", 0, 6f, 3f)
            .r("body", -30f, 0, 0).r("chest", -20f, 0, 0)
            .r("head", 30f, 0, 0).r("jaw", 20f, 0, 0)
            .both("arm", -175f, 0, 12f).both("forearm", -10f, 0, 0).both("hand", -30f, 0, 0)
            .legs(25f, -30f, 5f, 25f, -30f, 5f);
    /**
     * Two-handed slam. Action 12 holds it from time 19 to 30 before returning to STAND at 42.
     */
    static final FPPose BOTH_DOWN = FPPose.pose()
            .p("whole", 0, -5f, -3f)
            .r("body", 25f, 0, 0).r("chest", 15f, 0, 0).r("head", -30f, 0, 0)
            .both("arm", -30f, 0, 10f).both("hand", 25f, 0, 0)
            .legs(-35f, 45f, -10f, -35f, 45f, -10f);

    /**
     * Sets the right forearm to -110. Action 14 holds it, then swings out into BACKHAND_P at time
     * 14.
     */
    static final FPPose CHIN = FPPose.pose()
            .r("body", -8f, -15f, 0).r("chest", -8f, -15f, 0).r("head", 5f, 15f, 0)
            .r("right_arm", -125f, -40f, -10f).r("right_forearm", -110f, 0, 0).r("right_hand", -20f, 0, 0);
    /**
     * Backhand strike: the right arm swings to yaw 70, and action 14's follow-through at time 19
     * pushes it to 85.
     */
    static final FPPose BACKHAND_P = FPPose.pose()
            .p("whole", 0, 0, -1f)
            .r("body", 0, 25f, 0).r("chest", 0, 25f, 0).r("head", 0, -20f, 0)
            .r("right_arm", -70f, 70f, 45f).r("right_forearm", -10f, 0, 0).r("right_hand", -30f, 0, 0);

    // ----- tail -----

    static final FPPose RUMP_L = FPPose.pose()
            .p("whole", 0, 0, 0.5f).r("whole", 0, 4f, -4f)
            .r("body", 6f, 6f, 0).r("tail", -30f, 25f, 0);
    /**
     * Mirror of RUMP_L: its whole roll, body yaw and tail yaw have the opposite signs. Action 15
     * alternates the two every 3 units up to time 12.
     */
    static final FPPose RUMP_R = FPPose.pose()
            .p("whole", 0, 0, 0.5f).r("whole", 0, -4f, 4f)
            .r("body", 6f, -6f, 0).r("tail", -30f, -25f, 0);

    /**
     * Tail cocked to one side with a tail yaw of -85. WHIP_END carries the yaw to 80, so the tail
     * swings across between time 14 and 18 of action 15.
     */
    static final FPPose WHIP = FPPose.pose()
            .r("whole", 0, 12f, 0).r("body", 4f, 15f, 0)
            .r("tail", -55f, -85f, 0).r("tail2", 0, -25f, 0).r("tail3", 0, -20f, 0);
    /**
     * End of the whip. The tail2 and tail3 yaws reverse sign against WHIP, so the whole tail chain
     * follows the swing.
     */
    static final FPPose WHIP_END = FPPose.pose()
            .r("whole", 0, -8f, 0).r("body", 4f, -10f, 0)
            .r("tail", -45f, 80f, 0).r("tail2", 0, 25f, 0).r("tail3", 0, 20f, 0);

    // ----- knocked down -----

    static final FPPose TOPPLED = FPPose.pose()
            .p("whole", 0, -7f, 0).r("whole", 0, 0, 75f)
            .r("head", -10f, 0, -20f).r("jaw", 25f, 0, 0)
            .r("right_arm", -80f, 0, 40f).r("left_arm", -40f, 0, 60f)
            .legs(-30f, 30f, 0, -60f, 50f, 0);
    /**
     * Built on TOPPLED with the arm and leg values changed. Action 16 alternates the two every 9
     * units while the body stays rolled over.
     */
    static final FPPose TOPPLED_B = TOPPLED.with(FPPose.pose()
            .r("right_arm", -110f, 0, 20f).r("left_arm", -60f, 0, 80f)
            .legs(-50f, 60f, 0, -30f, 30f, 0));

    // ----- shared -----

    static final AnimationDefinition IDLE_CLIP = FPPose.clip(70f, true,
            0, STAND,
            35, FPPose.pose().p("whole", 0, 0.8f, 0).r("chest", -3f, 0, 0).r("head", 4f, 0, 0).r("jaw", 5f, 0, 0).both("arm", 2f, 0, 0),
            70, STAND);

    /**
     * Looping walk that is not stored in CLIPS. Its frames at 0 and 30 are equal, so the loop
     * closes without a jump. The frame at 15 swaps the arm signs and the leg triples, and the 7.5
     * and 22.5 frames set a 1.2 vertical offset at the quarter points.
     */
    static final AnimationDefinition WALK = FPPose.clip(30f, true,
            0, FPPose.pose().r("right_arm", -18f, 0, 0).r("left_arm", 18f, 0, 0)
                    .legs(15f, 0, 0, -20f, 15f, 0).r("body", 0, 5f, 3f),
            7.5f, FPPose.pose().p("whole", 0, 1.2f, 0),
            15, FPPose.pose().r("right_arm", 18f, 0, 0).r("left_arm", -18f, 0, 0)
                    .legs(-20f, 15f, 0, 15f, 0, 0).r("body", 0, -5f, -3f),
            22.5f, FPPose.pose().p("whole", 0, 1.2f, 0),
            30, FPPose.pose().r("right_arm", -18f, 0, 0).r("left_arm", 18f, 0, 0)
                    .legs(15f, 0, 0, -20f, 15f, 0).r("body", 0, 5f, 3f));

    /** Clips indexed by action id. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[17];
    static {
        // Slot 0 uses the fixed 70-unit looping idle, not FirstPrinceEntity.LENGTH[0].
        CLIPS[0] = IDLE_CLIP;
        // In each clip call, the length and loop flag come first. The rest of the arguments
        // alternate a keyframe time and a pose, and the first time is always 0. Every slot from 0
        // to 16 is filled, so forAction returns null only for an id outside that range.
        CLIPS[1] = FPPose.clip(FirstPrinceEntity.LENGTH[1], false, 0,
                CROUCH,
                6, SNIFF.with(CROUCH), 10, SNIFF_B.with(CROUCH), 14, SNIFF.with(CROUCH), 18, SNIFF_B.with(CROUCH),
                22, SNIFF.with(CROUCH), 26, SNIFF_B.with(CROUCH),
                31, REAR.with(FPPose.pose().r("jaw", 10f, 0, 0)), 35, REAR,
                41, REAR.shake(4), 47, REAR.shake(-4), 52, REAR, 56, STAND);
        // Swipes right, then left, crouches, and lunges. It ends held in FLAT at 41 and 44, which
        // is the pose action 3 begins with.
        CLIPS[2] = FPPose.clip(FirstPrinceEntity.LENGTH[2], false, 0,
                STAND, 8, ARMS_OUT, 11, ARMS_OUT.with(FPPose.pose().both("arm", -25f, 0, 85f)),
                14, SWIPE_R, 18, ARMS_OUT, 22, SWIPE_L,
                27, CROUCH.with(FPPose.pose().r("body", 10f, 0, 0).both("arm", -40f, 0, 30f)),
                30, CROUCH.with(FPPose.pose().p("whole", 0, -5f, 0).r("body", 15f, 0, 0).both("arm", -50f, 0, 30f)),
                33, LUNGE_AIR, 39, LUNGE_AIR.with(FPPose.pose().r("body", 26f, 0, 0)),
                41, FLAT, 44, FLAT);
        // Starts flat, struggles, pushes up with a slam, and stands at time 40.
        CLIPS[3] = FPPose.clip(FirstPrinceEntity.LENGTH[3], false, 0,
                FLAT, 6, STRUGGLE_A, 12, STRUGGLE_B, 18, STRUGGLE_A, 24, GETUP_RAISE,
                29, GETUP_RAISE.with(FPPose.pose().r("right_arm", -175f, 0, 20f)), 31, GETUP_SLAM,
                36, GETUP_SLAM.with(FPPose.pose().p("whole", 0, -1f, -1f)), 40, STAND);
        // Drops to all fours and opens the jaw. It ends lowered, on the ALL_FOURS base that the
        // gallop in slot 5 uses.
        CLIPS[4] = FPPose.clip(FirstPrinceEntity.LENGTH[4], false, 0,
                STAND, 8, ALL_FOURS, 12, ALL_FOURS.with(FPPose.pose().r("head", -38f, 0, 0).r("jaw", 30f, 0, 0)),
                18, ALL_FOURS.with(FPPose.pose().p("whole", 0, -7f, 2f)));
        // Non-looping gallop: eight alternating keyframes 4 units apart, from 0 to 28.
        CLIPS[5] = FPPose.clip(FirstPrinceEntity.LENGTH[5], false, 0,
                GALLOP_A, 4, GALLOP_B, 8, GALLOP_A, 12, GALLOP_B, 16, GALLOP_A, 20, GALLOP_B, 24, GALLOP_A, 28, GALLOP_B);
        // Skids, then rises through CROUCH to STAND at time 22.
        CLIPS[6] = FPPose.clip(FirstPrinceEntity.LENGTH[6], false, 0,
                SKID, 6, SKID.with(FPPose.pose().p("whole", 0, -5f, 3f)), 14, CROUCH, 22, STAND);
        // Rears with the hands up. The final frame raises the offset to 11 and the body pitch to
        // -58, beyond HANDS_UP itself.
        CLIPS[7] = FPPose.clip(FirstPrinceEntity.LENGTH[7], false, 0,
                STAND, 7, HANDS_UP.with(FPPose.pose().p("whole", 0, 6f, 2f)), 11, HANDS_UP,
                14, HANDS_UP.with(FPPose.pose().p("whole", 0, 11f, 4f).r("body", -58f, 0, 0)));
        // Short pounce: from HANDS_UP, into the air by 3, and slammed down by 9.
        CLIPS[8] = FPPose.clip(FirstPrinceEntity.LENGTH[8], false, 0,
                HANDS_UP, 3, POUNCE_AIR, 7, POUNCE_AIR.with(FPPose.pose().both("arm", -60f, 0, 10f)), 9, POUNCE_SLAM);
        // Recovery from the pounce: pinned lower at first, held until 16, and standing by 26.
        CLIPS[9] = FPPose.clip(FirstPrinceEntity.LENGTH[9], false, 0,
                POUNCE_SLAM.with(FPPose.pose().p("whole", 0, -8f, -3f)), 3, POUNCE_SLAM, 16,
                POUNCE_SLAM.with(FPPose.pose().p("whole", 0, -4f, -2f)), 26, STAND);
        // Single right slam: raise with the arm at -130, then at -175, a brief lift, the strike at
        // 17, a hold, and STAND at 36.
        CLIPS[10] = FPPose.clip(FirstPrinceEntity.LENGTH[10], false, 0,
                STAND, 8, RIGHT_UP.with(FPPose.pose().r("right_arm", -130f, 0, 15f)), 13, RIGHT_UP, 15,
                RIGHT_UP.with(FPPose.pose().p("whole", 0, 4f, 2.5f).r("chest", -18f, 10f, 0)), 17, RIGHT_DOWN,
                26, RIGHT_DOWN.with(FPPose.pose().p("whole", 0, -4f, -2f)), 36, STAND);
        // Left slam, then right slam, with the left-down and right-up poses combined at time 17 to
        // join them.
        CLIPS[11] = FPPose.clip(FirstPrinceEntity.LENGTH[11], false, 0,
                STAND, 7, LEFT_UP, 10, LEFT_UP.with(FPPose.pose().p("whole", 0, 2.5f, 1.5f)), 12, LEFT_DOWN,
                17, LEFT_DOWN.with(RIGHT_UP_LOW),
                22, RIGHT_UP_LOW.with(FPPose.pose().p("whole", 0, 2.5f, 1.5f)), 24, RIGHT_DOWN, 32, RIGHT_DOWN.with(FPPose.pose().p("whole", 0, -3f, -1f)),
                40, STAND);
        // Two-handed slam, with the same raise, lift, strike and hold pattern as slot 10.
        CLIPS[12] = FPPose.clip(FirstPrinceEntity.LENGTH[12], false, 0,
                STAND, 9, BOTH_UP.with(FPPose.pose().both("arm", -140f, 0, 15f)), 14, BOTH_UP,
                17, BOTH_UP.with(FPPose.pose().p("whole", 0, 7f, 3.5f).r("chest", -24f, 0, 0)), 19, BOTH_DOWN,
                30, BOTH_DOWN.with(FPPose.pose().p("whole", 0, -6f, -3f)), 42, STAND);
        // Double swipe. Each wind-up turns the body to yaw ±25 and each follow-through to ±38,
        // past the ±30 of the swipe poses.
        CLIPS[13] = FPPose.clip(FirstPrinceEntity.LENGTH[13], false, 0,
                STAND, 9, ARMS_OUT.with(FPPose.pose().r("body", -12f, 25f, 0).r("right_arm", -30f, 30f, 80f)), 14, SWIPE_R,
                19, SWIPE_R.with(FPPose.pose().r("body", -5f, -38f, 0)), 24, ARMS_OUT.with(FPPose.pose().r("body", -12f, -25f, 0).r("left_arm", -30f, -30f, -80f)),
                28, SWIPE_L, 34, SWIPE_L.with(FPPose.pose().r("body", -5f, 38f, 0)), 42, STAND);
        // Folds the right arm in, then backhands, with the follow-through at 19 and STAND at 30.
        CLIPS[14] = FPPose.clip(FirstPrinceEntity.LENGTH[14], false, 0,
                STAND, 7, CHIN, 12, CHIN.with(FPPose.pose().r("body", -8f, -22f, 0).r("chest", -8f, -20f, 0)), 14, BACKHAND_P,
                19, BACKHAND_P.with(FPPose.pose().r("body", 0, 32f, 0).r("right_arm", -70f, 85f, 50f)), 30, STAND);
        // Four rump sways, then the tail whip, a settling tail frame at 24, and STAND at 32.
        CLIPS[15] = FPPose.clip(FirstPrinceEntity.LENGTH[15], false, 0,
                STAND, 3, RUMP_L, 6, RUMP_R, 9, RUMP_L, 12, RUMP_R, 14, WHIP, 18, WHIP_END, 24, WHIP_END.with(FPPose.pose().r("tail", -20f, 40f, 0)), 32, STAND);
        // Topples with a roll of 50, then 75. It rocks between TOPPLED and TOPPLED_B, eases back
        // through rolls of 55 and 15, and stands at 60.
        CLIPS[16] = FPPose.clip(FirstPrinceEntity.LENGTH[16], false, 0,
                STAND, 5, TOPPLED.with(FPPose.pose().r("whole", 0, 0, 50f)), 9, TOPPLED,
                18, TOPPLED_B, 27, TOPPLED, 36, TOPPLED_B,
                44, TOPPLED.with(FPPose.pose().r("whole", 0, 0, 55f)),
                52, CROUCH.with(FPPose.pose().r("whole", 0, 0, 15f)), 60, STAND);
    }

    /**
     * Returns null for an id below 0 or at or above CLIPS.length, for example -1 or 17. A new
     * action needs a larger array, a filled slot, and a matching FirstPrinceEntity.LENGTH entry.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private so the class, which holds only static data, is never instantiated.
     */
    private FirstPrinceAnimations() {
    }
}
