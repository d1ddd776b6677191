/*
 * Builds the boss's client-side animation clips from named key poses. Each pose is a KFSPose chain
 * of per-part values made with the p, r, legs and both calls, and many poses are derived from
 * another one through with or shake. Java initializes static fields from top to bottom, so each
 * field must stay declared after any pose it builds on. KFSPose.clip turns a length, a loop flag
 * and alternating time and pose arguments into an AnimationDefinition. The static block stores one
 * clip per action index in CLIPS, and forAction maps an action number to its clip.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsSonEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The key poses of the boss, and the clips built from them. Each action index
 * maps to one clip; the clips pass through the shared poses below.
 *
 * <p>Axes are Minecraft's (positive pitch leans a part forward, negative rocks
 * it back).</p>
 */
final class KingOfFlowingSandsSonAnimations {

    // ---- Stances -----------------------------------------------------------------------

    /** The rest pose. */
    static final KFSPose STAND = KFSPose.pose();

    /** A wider stance. */
    static final KFSPose WIDE = KFSPose.pose()
            .legs(-10F, 8F, 2F, -10F, 8F, 2F)
            .both("thigh", -10F, 0F, -8F);

    /**
     * Bends the knees and lowers the whole by five on its second axis. Both halves of the legs
     * call are the same, -35, 50, -15, so the crouch is symmetric. The walk cycle and the mirrored
     * strikes show that legs splits its six arguments into two sets of three, because they swap
     * the halves to change sides. CROUCH is never played on its own: clips 2 and 3 lay it over
     * RAISE, and clip 12 lays it over SPIN at time 3.
     */
    static final KFSPose CROUCH = KFSPose.pose()
            .p("whole", 0F, -5F, 0F)
            .legs(-35F, 50F, -15F, -35F, 50F, -15F);

    /** Mace overhead, arms up. */
    static final KFSPose RAISE = KFSPose.pose()
            .p("whole", 0F, 1F, 1F)
            .r("body", -12F, 0F, 0F)
            .r("chest", -22F, 0F, 0F)
            .r("head", 20F, 0F, 0F)
            .r("right_arm", -165F, 0F, -8F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 140F, 0F, 0F)
            .r("left_arm", -150F, 0F, 20F)
            .r("left_forearm", 30F, 0F, 0F)
            .with(WIDE);

    /** The mace at the floor and the whole body folded over it. */
    static final KFSPose SMASH = KFSPose.pose()
            .p("whole", 0F, -3F, -1.5F)
            .r("body", 22F, 0F, 0F)
            .r("chest", 18F, 0F, 0F)
            .r("head", -28F, 0F, 0F)
            .r("right_arm", -70F, 0F, -5F)
            .r("right_forearm", 10F, 0F, 0F)
            .r("mace", -15F, 0F, 0F)
            .r("left_arm", -65F, 0F, 20F)
            .r("left_forearm", 15F, 0F, 0F)
            .legs(-28F, 25F, 5F, -10F, 12F, 0F);

    /** The low end of the smash. */
    static final KFSPose SMASH_LOW = SMASH.with(KFSPose.pose()
            .p("whole", 0F, -5F, -2F)
            .r("body", 28F, 0F, 0F));

    /** Easing back up after a smash. */
    static final KFSPose RECOVER = KFSPose.pose()
            .r("body", 8F, 0F, 0F)
            .r("right_arm", -25F, 0F, 0F)
            .r("mace", -10F, 0F, 0F);

    // ---- Whirl -------------------------------------------------------------------------

    /** Mace held overhead, the right hand turned by {@code y} degrees. */
    static KFSPose twirl(float y) {
        // Each call starts a new chain from KFSPose.pose(), so the five twirl frames of clip 2
        // differ only in the right_hand yaw. Clip 2 passes 0, 90, 180, 270 and 360 at times 3, 6,
        // 9, 12 and 15. Ending on 360 rather than 0 keeps the keyframe value rising. The last step
        // therefore carries on by another 90, instead of interpolating back down from 270 to 0.
        // The mace pitch here is 120, against the 140 of RAISE that clip 2 moves to at time 18.
        return KFSPose.pose()
                .p("whole", 0F, 0.5F, 0F)
                .r("chest", -12F, 0F, 0F)
                .r("head", 12F, 0F, 0F)
                .r("right_arm", -170F, 0F, -5F)
                .r("right_forearm", 10F, 0F, 0F)
                .r("right_hand", 0F, y, 0F)
                .r("mace", 120F, 0F, 0F)
                .r("left_arm", -40F, 0F, 25F)
                .with(WIDE);
    }

    /** The mace swung around, its pitch turned back by {@code angle} degrees. */
    static KFSPose wheel(float angle) {
        // The mace pitch is 30 minus angle. Clip 9 calls this with 0, 120, 240 and 360, which
        // gives pitches of 30, -90, -210 and -330. Each step is 120 lower, and the last value sits
        // one full turn below the first. Every other part of the pose is fixed, including the -10
        // chest yaw and the right arm rolled out by 25. Clip 9 plays the four calls two apart,
        // from time 2 to 8 and again from 20 to 26, and follows each run with RAISE, SMASH and
        // SMASH_LOW.
        return KFSPose.pose()
                .r("body", 4F, 0F, 0F)
                .r("chest", -6F, -10F, 0F)
                .r("right_arm", -60F, 0F, 25F)
                .r("right_forearm", -20F, 0F, 0F)
                .r("mace", 30F - angle, 0F, 0F)
                .r("left_arm", -30F, 0F, 20F)
                .with(WIDE);
    }

    // ---- Low stance and lunge ------------------------------------------------------------

    /** Crouched low, the mace held down. */
    static final KFSPose LOW = KFSPose.pose()
            .p("whole", 0F, -4F, 2F)
            .r("body", 22F, -15F, 0F)
            .r("chest", 8F, -10F, 0F)
            .r("head", -20F, 20F, 0F)
            .r("right_arm", 10F, 0F, 10F)
            .r("right_forearm", -85F, 0F, 0F)
            .r("mace", 30F, 0F, 0F)
            .r("left_arm", -50F, 0F, 30F)
            .r("left_forearm", -40F, 0F, 0F)
            .legs(-45F, 45F, -5F, 25F, 30F, -15F);

    /** Lunging forward. */
    static final KFSPose LUNGE = KFSPose.pose()
            .p("whole", 0F, -3F, -2F)
            .r("body", 30F, 5F, 0F)
            .r("chest", 10F, 0F, 0F)
            .r("head", -32F, 0F, 0F)
            .r("right_arm", -75F, 0F, 5F)
            .r("right_forearm", -15F, 0F, 0F)
            .r("mace", 30F, 0F, 0F)
            .r("left_arm", 20F, 0F, 25F)
            .legs(-55F, 40F, 10F, 35F, 15F, -15F);

    // ---- Right-hand strike -----------------------------------------------------------------

    /** Wound up to the right. */
    static final KFSPose R_WIND = KFSPose.pose()
            .p("whole", 0F, 0F, 1F)
            .r("body", 0F, 40F, 0F)
            .r("chest", -5F, 30F, 0F)
            .r("head", 0F, -45F, 0F)
            .r("right_arm", -60F, 70F, 10F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -50F, 40F, 20F)
            .with(WIDE);

    /** Swung across to the far side. */
    static final KFSPose R_HIT = KFSPose.pose()
            .p("whole", 0F, -1F, -1.5F)
            .r("body", 6F, -30F, 0F)
            .r("chest", 6F, -35F, 0F)
            .r("head", 0F, 35F, 0F)
            .r("right_arm", -85F, -70F, 0F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -20F, 0F, -10F)
            .legs(-22F, 18F, 2F, 5F, 5F, 0F);

    /**
     * The pose passed to with names only body, chest and right_arm. Their yaws of -38, -45 and -90
     * go past R_HIT's -30, -35 and -70, in the same direction the strike was turning. Clip 7 holds
     * R_HIT at time 9 and this pose at 13, then moves to L_WIND at 18, so the swing carries
     * through before the body winds up the other way.
     */
    static final KFSPose R_FOLLOW = R_HIT.with(KFSPose.pose()
            .r("body", 6F, -38F, 0F)
            .r("chest", 6F, -45F, 0F)
            .r("right_arm", -75F, -90F, 0F));

    // ---- Left-hand strike ------------------------------------------------------------------

    static final KFSPose L_WIND = KFSPose.pose()
            .p("whole", 0F, 0F, 1F)
            .r("body", 0F, -35F, 0F)
            .r("chest", -4F, -35F, 0F)
            .r("head", 0F, 40F, 0F)
            .r("right_arm", -80F, -85F, 0F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -40F, 0F, 30F)
            .with(WIDE);

    /**
     * Mirrors R_HIT. The body, chest, head and right_arm yaws change sign: 32, 36, -35 and 75
     * here, against -30, -35, 35 and -70 there. The two halves of legs also swap places. The mace
     * stays in the right hand, so this left-side blow comes from the right arm turning from a -85
     * yaw in L_WIND to 75 here. The left arm is not mirrored; its values are -45, 0, 30.
     */
    static final KFSPose L_HIT = KFSPose.pose()
            .p("whole", 0F, -1F, -1.5F)
            .r("body", 6F, 32F, 0F)
            .r("chest", 6F, 36F, 0F)
            .r("head", 0F, -35F, 0F)
            .r("right_arm", -85F, 75F, 5F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -45F, 0F, 30F)
            .legs(5F, 5F, 0F, -22F, 18F, 2F);

    /**
     * Built on L_HIT the same way R_FOLLOW is built on R_HIT, with the signs flipped. The body,
     * chest and right_arm yaws of 40, 45 and 95 each go past L_HIT's 32, 36 and 75. Clip 7 reaches
     * this pose at time 26 and returns to STAND at 34, which ends the two-strike combination.
     */
    static final KFSPose L_FOLLOW = L_HIT.with(KFSPose.pose()
            .r("body", 6F, 40F, 0F)
            .r("chest", 6F, 45F, 0F)
            .r("right_arm", -75F, 95F, 5F));

    // ---- The wide horizontal blow — right to left ---------------------------------------

    /** The body turned over the lifted arm, the stride opened. */
    static final KFSPose SWEEP_WIND = R_WIND.with(KFSPose.pose()
            .p("whole", 0F, -4F, 1F)
            .r("body", 22F, 45F, 0F)
            .r("right_arm", -30F, 80F, 10F)
            .r("mace", 31F, 0F, 0F)
            .legs(-40F, 45F, -5F, -30F, 40F, -10F));

    /**
     * The strike end of the sweep, layered on R_HIT instead of being written as a fresh pose. The
     * added values drop the whole by four rather than R_HIT's one, and pitch the body forward by
     * 22 with a -40 yaw. They also bend both legs, with middle values of 40 and 35 against R_HIT's
     * 18 and 5. Clip 8 moves from the deepened SWEEP_WIND at 12 to this pose at 14, only two
     * apart, then turns the body on to a -48 yaw at 18.
     */
    static final KFSPose SWEEP_HIT = R_HIT.with(KFSPose.pose()
            .p("whole", 0F, -4F, -1F)
            .r("body", 22F, -40F, 0F)
            .r("right_arm", -40F, -95F, 0F)
            .r("mace", 31F, 0F, 0F)
            .legs(-45F, 40F, 5F, -20F, 35F, -10F));

    // ---- The gust blow ----------------------------------------------------------------------

    /** Wound up far to the right, the body leaning into it. */
    static final KFSPose GUST_WIND = KFSPose.pose()
            .p("whole", 0F, -2F, 2F)
            .r("body", 5F, 55F, 0F)
            .r("chest", -5F, 35F, 0F)
            .r("head", 0F, -55F, 0F)
            .r("right_arm", -55F, 95F, 15F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -60F, 60F, 10F)
            .legs(-15F, 20F, 0F, -35F, 40F, -5F);

    /** Swung across to the left. */
    static final KFSPose GUST_HIT = KFSPose.pose()
            .p("whole", 0F, -2F, -2F)
            .r("body", 10F, -45F, 0F)
            .r("chest", 5F, -40F, 0F)
            .r("head", 0F, 40F, 0F)
            .r("right_arm", -90F, -95F, 0F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -10F, 0F, -15F)
            .legs(-40F, 30F, 10F, 10F, 10F, 0F);

    // ---- The buttstrike ------------------------------------------------------------------

    /** Reared back, head up, jaw open. */
    static final KFSPose REAR = KFSPose.pose()
            .p("whole", 0F, 2F, 2F)
            .r("body", -18F, 0F, 0F)
            .r("chest", -25F, 0F, 0F)
            .r("head", -45F, 0F, 0F)
            .r("jaw", 25F, 0F, 0F)
            .r("right_arm", -30F, 0F, 30F)
            .r("mace", 10F, 0F, 0F)
            .r("left_arm", -30F, 0F, 35F)
            .legs(-5F, 5F, 0F, -20F, 15F, 0F);

    /** Dropped forward and down, head first. */
    static final KFSPose BUTT = KFSPose.pose()
            .p("whole", 0F, -7F, -4F)
            .r("body", 35F, 0F, 0F)
            .r("chest", 30F, 0F, 0F)
            .r("head", 35F, 0F, 0F)
            .r("jaw", 5F, 0F, 0F)
            .r("right_arm", -35F, 0F, 45F)
            .r("right_forearm", -20F, 0F, 0F)
            .r("mace", -10F, 0F, 0F)
            .r("left_arm", -35F, 0F, 45F)
            .r("left_forearm", -20F, 0F, 0F)
            .legs(-45F, 50F, -5F, -30F, 45F, -10F);

    /** Held down, the head working from side to side. */
    static final KFSPose STUCK_A = BUTT.with(KFSPose.pose().r("head", 38F, 6F, 4F).r("chest", 32F, 4F, 0F));
    /**
     * The mirror of STUCK_A. The head yaw and roll and the chest yaw flip sign, so 6 and 4 become
     * -6 and -4, while the pitches of 38 and 32 stay the same. Both are layered on BUTT, so only
     * the head and chest differ between them. Clip 11 plays STUCK_A at 18, this pose at 23 and
     * STUCK_A again at 28, five apart.
     */
    static final KFSPose STUCK_B = BUTT.with(KFSPose.pose().r("head", 38F, -6F, -4F).r("chest", 32F, -4F, 0F));

    // ---- The spin ---------------------------------------------------------------------------

    /** Arms thrown out for the spin. */
    static final KFSPose SPIN = KFSPose.pose()
            .r("body", -4F, 0F, 0F)
            .r("chest", -10F, 0F, 0F)
            .r("head", 10F, 0F, 0F)
            .r("right_arm", -40F, 0F, 85F)
            .r("right_forearm", 15F, 0F, 0F)
            .r("mace", 31F, 0F, 0F)
            .r("left_arm", -20F, 0F, 50F)
            .with(WIDE);

    /**
     * SPIN_A and SPIN_B are both SPIN with the two halves of legs swapped: (-35, 20, 5) and (20,
     * 30, -10) trade places. Alternating the two poses therefore steps first one foot and then the
     * other. Clip 12 plays A, B, A, B, A at times 8, 12, 16, 20 and 24, keeping the steps four
     * apart. It ends on A before the slowing frames at 27 and 31.
     */
    static final KFSPose SPIN_A = SPIN.with(KFSPose.pose().legs(-35F, 20F, 5F, 20F, 30F, -10F));
    /**
     * Besides the swapped legs, SPIN_B adds a p entry that lifts the whole by one on its second
     * axis. SPIN_A has no such entry, so each A and B pair in clip 12 adds a small rise and fall
     * to the stepping.
     */
    static final KFSPose SPIN_B = SPIN.with(KFSPose.pose().p("whole", 0F, 1F, 0F).legs(20F, 30F, -10F, -35F, 20F, 5F));

    // ---- The behind blow ------------------------------------------------------------------

    /** Crouched low and turned, the mace drawn back. */
    static final KFSPose BEHIND = KFSPose.pose()
            .p("whole", 0F, -6F, 2F)
            .r("body", 30F, 30F, 0F)
            .r("chest", 10F, 15F, 0F)
            .r("head", -25F, -30F, 0F)
            .r("right_arm", 45F, 20F, 20F)
            .r("right_forearm", -10F, 0F, 0F)
            .r("mace", 115F, 0F, 0F)
            .r("left_arm", -40F, 0F, 30F)
            .legs(-50F, 55F, -10F, -20F, 45F, -20F);

    // ---- The throw ------------------------------------------------------------------------

    /** The right arm flung forward in a throw. */
    static final KFSPose HURL = KFSPose.pose()
            .p("whole", 0F, -1F, -2F)
            .r("body", 12F, -30F, 0F)
            .r("chest", -5F, -30F, 0F)
            .r("head", 0F, 25F, 0F)
            .r("right_arm", -110F, -40F, 0F)
            .r("right_forearm", -10F, 0F, 0F)
            .r("left_arm", -20F, 0F, 20F)
            .legs(-35F, 25F, 10F, 15F, 15F, 0F);

    // ---- Waiting and catching ---------------------------------------------------------------

    /** Both arms held ready. */
    static final KFSPose WAIT = KFSPose.pose()
            .r("body", 5F, 0F, 0F)
            .r("head", -5F, 0F, 0F)
            .r("right_arm", -45F, 0F, 25F)
            .r("right_forearm", -40F, 0F, 0F)
            .r("left_arm", -40F, 0F, 25F)
            .r("left_forearm", -35F, 0F, 0F)
            .with(WIDE);

    /** The right arm raised to catch. */
    static final KFSPose CATCH = WAIT.with(KFSPose.pose()
            .r("right_arm", -120F, 0F, 20F)
            .r("right_forearm", -10F, 0F, 0F));

    // ---- The clutch ----------------------------------------------------------------------------

    /** Both arms drawn up, the jaw open. */
    static final KFSPose CLUTCH = KFSPose.pose()
            .p("whole", 0F, 0F, 2F)
            .r("body", -12F, 0F, 0F)
            .r("chest", -8F, 0F, 0F)
            .r("head", 18F, 0F, 0F)
            .r("jaw", 20F, 0F, 0F)
            .r("right_arm", -120F, 0F, 25F)
            .r("right_forearm", -75F, 0F, 0F)
            .r("left_arm", -120F, 0F, 25F)
            .r("left_forearm", -75F, 0F, 0F)
            .r("mace", -40F, 0F, 0F)
            .legs(10F, 10F, 0F, -20F, 15F, 0F);

    /** Body and head turned to one side. */
    static final KFSPose CLUTCH_L = CLUTCH.with(KFSPose.pose()
            .r("body", -12F, 12F, 6F)
            .r("head", 22F, 15F, 10F));

    /** Body and head turned to the other side. */
    static final KFSPose CLUTCH_R = CLUTCH.with(KFSPose.pose()
            .r("body", -12F, -12F, -6F)
            .r("head", 22F, -15F, -10F));

    // ---- The blow registering ---------------------------------------------------------------

    /** Recoiling from a hit. */
    static final KFSPose FLINCH_P = KFSPose.pose()
            .p("whole", 0F, 0F, 1.5F)
            .r("body", -14F, 0F, 0F)
            .r("chest", -10F, 0F, 0F)
            .r("head", -20F, 0F, 8F)
            .r("jaw", 15F, 0F, 0F)
            .r("right_arm", -20F, 0F, 20F)
            .r("left_arm", -60F, 0F, 30F)
            .r("left_forearm", -50F, 0F, 0F);

    // ---- Kneeling, wailing, roaring ----------------------------------------------------------

    /** On his knees. */
    static final KFSPose KNEEL = KFSPose.pose()
            .p("whole", 0F, -10F, 2F)
            .r("body", 25F, 0F, 0F)
            .r("chest", 15F, 0F, 0F)
            .r("head", -20F, 0F, 0F)
            .r("right_arm", -10F, 0F, 10F)
            .r("mace", 30F, 0F, 0F)
            .r("left_arm", -10F, 0F, 10F)
            .legs(-80F, 120F, -40F, -80F, 120F, -40F);

    /** Kneeling with the head thrown back and the jaw open. */
    static final KFSPose WAIL = KNEEL.with(KFSPose.pose()
            .r("body", 10F, 0F, 0F)
            .r("chest", -10F, 0F, 0F)
            .r("head", -55F, 0F, 0F)
            .r("jaw", 35F, 0F, 0F));

    /** Standing, arms wide, roaring. */
    static final KFSPose ROAR = KFSPose.pose()
            .p("whole", 0F, 2F, 1F)
            .r("body", -10F, 0F, 0F)
            .r("chest", -22F, 0F, 0F)
            .r("head", -30F, 0F, 0F)
            .r("jaw", 38F, 0F, 0F)
            .r("right_arm", -70F, 0F, 55F)
            .r("right_forearm", -30F, 0F, 0F)
            .r("mace", 30F, 0F, 0F)
            .r("left_arm", -70F, 0F, 55F)
            .r("left_forearm", -30F, 0F, 0F)
            .with(WIDE);

    // ---- Ambient ------------------------------------------------------------------------------

    static final AnimationDefinition IDLE_CLIP = KFSPose.clip(60F, true,
            0, STAND,
            30, KFSPose.pose().p("whole", 0F, 0.6F, 0F).r("chest", -3F, 0F, 0F).r("head", 4F, 0F, 0F)
                    .r("jaw", 6F, 0F, 0F).both("arm", -2F, 0F, 1F).r("mace", 2F, 0F, 0F),
            60, STAND);

    /** The walk cycle. */
    static final AnimationDefinition WALK = KFSPose.clip(26F, true,
            0, KFSPose.pose().legs(-28F, 8F, 4F, 22F, 28F, -10F)
                    .r("body", 0F, 7F, 4F).r("head", 0F, -6F, -3F)
                    .r("left_arm", -18F, 0F, 0F).r("right_arm", 8F, 0F, 0F),
            6.5F, KFSPose.pose().p("whole", 0F, 1F, 0F).legs(-10F, 6F, 0F, 8F, 46F, -14F),
            13, KFSPose.pose().legs(22F, 28F, -10F, -28F, 8F, 4F)
                    .r("body", 0F, -7F, -4F).r("head", 0F, 6F, 3F)
                    .r("left_arm", 18F, 0F, 0F).r("right_arm", -8F, 0F, 0F),
            19.5F, KFSPose.pose().p("whole", 0F, 1F, 0F).legs(8F, 46F, -14F, -10F, 6F, 0F),
            26, KFSPose.pose().legs(-28F, 8F, 4F, 22F, 28F, -10F)
                    .r("body", 0F, 7F, 4F).r("head", 0F, -6F, -3F)
                    .r("left_arm", -18F, 0F, 0F).r("right_arm", 8F, 0F, 0F));

    // ---- Actions -------------------------------------------------------------------------------

    /** One clip per action index. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[19];

    static {
        // This block runs after every static pose and clip field above it, because Java runs
        // static field initializers and static blocks in textual order. Moving the block above a
        // field it reads would make that read return null. Index 0 reuses IDLE_CLIP, the only
        // looping entry, which starts and ends on STAND at 0 and 60 so the loop closes without a
        // jump. Indexes 1 to 18 are non-looping and take their lengths from the entity's LENGTH
        // entry at the same index, so the two arrays must stay in step. WALK is not stored in
        // CLIPS.
        CLIPS[0] = IDLE_CLIP;

        // Roar, shaking.
        CLIPS[1] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[1], false,
                0, STAND,
                6, ROAR.with(KFSPose.pose().r("jaw", 10F, 0F, 0F)),
                10, ROAR,
                16, ROAR.shake(3F), 22, ROAR.shake(-3F),
                28, ROAR,
                36, STAND);

        // The mace twirled overhead one quarter turn at a time, then raised from a crouch.
        CLIPS[2] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[2], false,
                0, STAND,
                3, twirl(0F), 6, twirl(90F), 9, twirl(180F), 12, twirl(270F), 15, twirl(360F),
                18, RAISE.with(CROUCH), 22, RAISE.with(CROUCH).with(KFSPose.pose().p("whole", 0F, -7F, 0F)));

        // Rising out of the crouch with the mace raised, then bringing it down.
        CLIPS[3] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[3], false,
                0, RAISE.with(CROUCH),
                3, RAISE.with(KFSPose.pose().p("whole", 0F, 2F, 0F).legs(10F, 0F, 10F, 15F, 0F, 10F)),
                8, RAISE.with(KFSPose.pose().p("whole", 0F, 2F, 0F).legs(-55F, 75F, -10F, -45F, 65F, -10F)),
                12, RAISE.with(KFSPose.pose().r("chest", -26F, 0F, 0F).legs(-20F, 20F, 0F, -15F, 15F, 0F)),
                14, SMASH.with(KFSPose.pose().legs(-25F, 25F, 0F, -20F, 20F, 0F)));

        // Landing low over the smash, then recovering.
        CLIPS[4] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[4], false,
                0, SMASH_LOW.with(KFSPose.pose().p("whole", 0F, -7F, -2F).legs(-45F, 65F, -20F, -35F, 55F, -20F)),
                3, SMASH_LOW.with(KFSPose.pose().p("whole", 0F, -8F, -2F).legs(-45F, 65F, -20F, -35F, 55F, -20F)),
                16, SMASH_LOW,
                26, RECOVER.with(KFSPose.pose().r("body", 15F, 0F, 0F)),
                34, STAND);

        // Sinking into the low stance.
        CLIPS[5] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[5], false,
                0, STAND,
                8, LOW.with(KFSPose.pose().p("whole", 0F, -2F, 1F)),
                12, LOW,
                16, LOW.with(KFSPose.pose().p("whole", 0F, -5F, 1F)));

        // Lunging out of the low stance.
        CLIPS[6] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[6], false,
                0, LOW,
                2, LUNGE,
                4, LUNGE.with(KFSPose.pose().legs(35F, 15F, -15F, -55F, 40F, 10F)),
                7, LUNGE,
                9, LUNGE.with(KFSPose.pose().p("whole", 0F, -4F, -2F)),
                12, LUNGE.with(KFSPose.pose().p("whole", 0F, -3F, -1F).r("body", 20F, 0F, 0F)));

        // A strike from the right, then one from the left.
        CLIPS[7] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[7], false,
                0, STAND,
                6, R_WIND,
                9, R_HIT,
                13, R_FOLLOW,
                18, L_WIND,
                22, L_HIT,
                26, L_FOLLOW,
                34, STAND);

        // The wide horizontal sweep.
        CLIPS[8] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[8], false,
                0, STAND,
                5, SWEEP_WIND,
                12, SWEEP_WIND.with(KFSPose.pose().p("whole", 0F, -5F, 1.5F)),
                14, SWEEP_HIT,
                18, SWEEP_HIT.with(KFSPose.pose().r("body", 22F, -48F, 0F)),
                24, STAND);

        // Two rounds of the mace wheeled around, each ending in a smash.
        CLIPS[9] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[9], false,
                0, STAND,
                2, wheel(0F),
                4, wheel(120F),
                6, wheel(240F),
                8, wheel(360F),
                10, RAISE,
                12, SMASH,
                16, SMASH_LOW,
                20, wheel(0F),
                22, wheel(120F),
                24, wheel(240F),
                26, wheel(360F),
                28, RAISE,
                30, SMASH,
                36, SMASH_LOW,
                44, RECOVER,
                50, STAND);

        // The gust blow.
        CLIPS[10] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[10], false,
                0, STAND,
                8, GUST_WIND,
                12, GUST_WIND.with(KFSPose.pose().r("body", 5F, 60F, 0F)),
                14, GUST_HIT,
                18, GUST_HIT.with(KFSPose.pose().r("body", 10F, -55F, 0F).r("right_arm", -80F, -110F, 0F)),
                28, STAND);

        // Rearing back, dropping into the buttstrike, stuck there a moment, then standing.
        CLIPS[11] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[11], false,
                0, STAND,
                7, REAR.with(KFSPose.pose().r("head", -30F, 0F, 0F)),
                11, REAR,
                13, REAR.with(KFSPose.pose().r("head", -50F, 0F, 0F).p("whole", 0F, 2.5F, 2F)),
                15, BUTT,
                18, STUCK_A,
                23, STUCK_B,
                28, STUCK_A,
                33, BUTT.with(KFSPose.pose().p("whole", 0F, -3F, -2F).r("body", 20F, 0F, 0F).r("head", 10F, 0F, 0F)),
                40, STAND);

        // The spin, the feet stepping in turn.
        CLIPS[12] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[12], false,
                0, STAND,
                3, SPIN.with(CROUCH),
                5, SPIN.with(KFSPose.pose().p("whole", 0F, 3F, 0F)),
                8, SPIN_A,
                12, SPIN_B,
                16, SPIN_A,
                20, SPIN_B,
                24, SPIN_A,
                27, SPIN.with(KFSPose.pose().p("whole", 0F, -2F, 0F).r("body", 12F, 0F, 0F)),
                31, SPIN.with(KFSPose.pose().r("body", 15F, 10F, 8F).r("head", -10F, -10F, 0F)),
                36, STAND);

        // Crouching into the behind blow.
        CLIPS[13] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[13], false,
                0, STAND,
                8, BEHIND.with(KFSPose.pose().p("whole", 0F, -3F, 1F)),
                14, BEHIND,
                18, BEHIND.with(KFSPose.pose().p("whole", 0F, -7F, 2F).r("body", 34F, 34F, 0F)));

        // Throwing, waiting, catching.
        CLIPS[14] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[14], false,
                0, HURL,
                5, HURL.with(KFSPose.pose().r("body", 15F, -40F, 0F).r("right_arm", -95F, -60F, 0F)),
                12, WAIT,
                20, WAIT.with(KFSPose.pose().p("whole", 0F, 0.5F, 0F)),
                24, CATCH,
                26, CATCH.with(KFSPose.pose().p("whole", 0F, -1F, 0F)),
                44, CATCH);

        // From the catch straight into a smash.
        CLIPS[15] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[15], false,
                0, CATCH,
                6, RAISE,
                10, RAISE.with(KFSPose.pose().r("chest", -26F, 0F, 0F).p("whole", 0F, 2F, 1.5F)),
                12, SMASH,
                16, SMASH_LOW,
                28, RECOVER,
                36, STAND);

        // The clutch, turning from side to side.
        CLIPS[16] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[16], false,
                0, STAND,
                4, CLUTCH,
                10, CLUTCH_L,
                17, CLUTCH_R,
                24, CLUTCH_L,
                31, CLUTCH,
                40, STAND);

        // Flinch.
        CLIPS[17] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[17], false,
                0, STAND,
                3, FLINCH_P,
                8, FLINCH_P.with(KFSPose.pose().r("head", -10F, 10F, 0F)),
                16, STAND);

        // Kneeling and wailing, then standing to roar.
        CLIPS[18] = KFSPose.clip(KingOfFlowingSandsSonEntity.LENGTH[18], false,
                0, STAND,
                6, KNEEL,
                12, WAIL,
                18, WAIL.shake(4F),
                24, WAIL.shake(-4F),
                30, WAIL,
                36, KNEEL.with(KFSPose.pose().r("head", -10F, 0F, 0F)),
                41, ROAR,
                47, ROAR.shake(4F),
                53, ROAR.shake(-4F),
                60, STAND);
    }

    /**
     * Returns the clip for an action number and checks both ends of the range. A negative number,
     * or one of 19 or more, gives null rather than an array exception, so callers must handle a
     * null clip. The static block fills every index from 0 to 18, so any number in range gives a
     * non-null clip. For example, forAction(7) gives the right-then-left strike and forAction(0)
     * the looping idle, while forAction(19) and forAction(-1) both give null.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private and empty, so the class is never instantiated; it only holds static poses, clips and
     * the lookup.
     */
    private KingOfFlowingSandsSonAnimations() {}
}
