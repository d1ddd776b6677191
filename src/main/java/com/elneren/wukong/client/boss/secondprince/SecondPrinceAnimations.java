/*
 * Builds the Second Prince's animation clips from reusable poses and returns them by action id.
 * Each pose is a static value made by chaining calls on SPPose.pose(). Many poses are derived from
 * others through with(), shake() or the twirl and wheel helpers, so editing a base pose such as
 * WIDE, SMASH, R_HIT or BUTT also changes every pose built from it. The static initializer turns
 * sequences of times and poses into AnimationDefinition clips and stores them in an array whose
 * slot number is the action id, and forAction reads that array. Idle and walk are looping clips in
 * their own fields. Walk ends on the same pose it starts with, and its two half-strides swap the
 * leg values.
 */
package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed action clips for the Second Prince, built from {@link SPPose} poses and indexed by the entity's action id.
 */
final class SecondPrinceAnimations {
    /**
     * Private and empty so the class is never instantiated; all poses and clips are static fields.
     */
    private SecondPrinceAnimations() {
    }

    /**
     * Pose with nothing chained onto it; most action clips start and end on it. Static fields
     * initialize top to bottom, so a pose built from another, like SMASH_LOW from SMASH, must be
     * declared below the pose it uses.
     */
    static final SPPose STAND = SPPose.pose();
    // Wide stance mixed into many of the poses below.
    static final SPPose WIDE = SPPose.pose().legs(-10F, 8F, 2F, -10F, 8F, 2F).both("thigh", -10F, 0F, -8F);
    /**
     * Shared crouch. It is combined with RAISE at the end of the twirl clip and at the start of
     * the leap clip, and with SPIN at time 3 of the spin clip.
     */
    static final SPPose CROUCH = SPPose.pose().p("whole", 0F, -5F, 0F).legs(-35F, 50F, -15F, -35F, 50F, -15F);

    /**
     * Builds one frame of the overhead twirl, in which only the second right_hand value depends on
     * yaw. Action 2 calls it with 0, 90, 180, 270 and 360 at times 3 through 15, three apart, so
     * the hand goes through a full turn in quarter steps.
     */
    static SPPose twirl(float yaw) {
        return SPPose.pose().p("whole", 0F, 0.5F, 0F).r("chest", -12F, 0F, 0F).r("head", 12F, 0F, 0F)
                .r("right_arm", -170F, 0F, -5F).r("right_forearm", 10F, 0F, 0F).r("right_hand", 0F, yaw, 0F)
                .r("mace", 120F, 0F, 0F).r("left_arm", -40F, 0F, 25F).with(WIDE);
    }

    /**
     * Builds one frame of the mace wheel by subtracting yaw from the mace's first angle. The
     * values 0, 120, 240 and 360 used by action 9 give 30, -90, -210 and -330, a full turn in
     * thirds, while all other values stay the same between these keyframes.
     */
    static SPPose wheel(float yaw) {
        return SPPose.pose().r("body", 4F, 0F, 0F).r("chest", -6F, -10F, 0F).r("right_arm", -60F, 0F, 25F)
                .r("right_forearm", -20F, 0F, 0F).r("mace", 30F - yaw, 0F, 0F).r("left_arm", -30F, 0F, 20F).with(WIDE);
    }

    // ===== poses =====
    static final SPPose RAISE = SPPose.pose().p("whole", 0F, 1F, 1F).r("body", -12F, 0F, 0F).r("chest", -22F, 0F, 0F)
            .r("head", 20F, 0F, 0F).r("right_arm", -165F, 0F, -8F).r("right_forearm", 15F, 0F, 0F).r("mace", 140F, 0F, 0F)
            .r("left_arm", -150F, 0F, 20F).r("left_forearm", 30F, 0F, 0F).with(WIDE);
    /**
     * Impact of the overhead smash. RAISE leads into it in actions 3, 9 and 15, and SMASH_LOW
     * below uses it as its base.
     */
    static final SPPose SMASH = SPPose.pose().p("whole", 0F, -3F, -1.5F).r("body", 22F, 0F, 0F).r("chest", 18F, 0F, 0F)
            .r("head", -28F, 0F, 0F).r("right_arm", -70F, 0F, -5F).r("right_forearm", 10F, 0F, 0F).r("mace", -15F, 0F, 0F)
            .r("left_arm", -65F, 0F, 20F).r("left_forearm", 15F, 0F, 0F).legs(-28F, 25F, 5F, -10F, 12F, 0F);
    /**
     * Keeps SMASH as its base and adds a lower whole offset and a steeper body angle. In actions 9
     * and 15 it follows SMASH and is held until RECOVER.
     */
    static final SPPose SMASH_LOW = SMASH.with(SPPose.pose().p("whole", 0F, -5F, -2F).r("body", 28F, 0F, 0F));
    /**
     * Sparse pose with only body, right_arm and mace values. It is the step between SMASH_LOW and
     * STAND in actions 4, 9 and 15.
     */
    static final SPPose RECOVER = SPPose.pose().r("body", 8F, 0F, 0F).r("right_arm", -25F, 0F, 0F).r("mace", -10F, 0F, 0F);

    /**
     * Action 5 sinks into this crouch, and action 6 starts from it, so the lunge opens on the pose
     * the crouch clip reaches at time 12.
     */
    static final SPPose LOW = SPPose.pose().p("whole", 0F, -4F, 2F).r("body", 22F, -15F, 0F).r("chest", 8F, -10F, 0F)
            .r("head", -20F, 20F, 0F).r("right_arm", 10F, 0F, 10F).r("right_forearm", -85F, 0F, 0F).r("mace", 30F, 0F, 0F)
            .r("left_arm", -50F, 0F, 30F).r("left_forearm", -40F, 0F, 0F).legs(-45F, 45F, -5F, 25F, 30F, -15F);
    /**
     * Action 6 alternates this pose with a variant whose two three-value leg groups are swapped
     * (-55, 40, 10 and 35, 15, -15), at times 2, 4 and 7.
     */
    static final SPPose LUNGE = SPPose.pose().p("whole", 0F, -3F, -2F).r("body", 30F, 5F, 0F).r("chest", 10F, 0F, 0F)
            .r("head", -32F, 0F, 0F).r("right_arm", -75F, 0F, 5F).r("right_forearm", -15F, 0F, 0F).r("mace", 30F, 0F, 0F)
            .r("left_arm", 20F, 0F, 25F).legs(-55F, 40F, 10F, 35F, 15F, -15F);

    // Horizontal strikes: right wind-up, hit and follow-through, then the left mirror.
    static final SPPose R_WIND = SPPose.pose().p("whole", 0F, 0F, 1F).r("body", 0F, 40F, 0F).r("chest", -5F, 30F, 0F)
            .r("head", 0F, -45F, 0F).r("right_arm", -60F, 70F, 10F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F)
            .r("left_arm", -50F, 40F, 20F).with(WIDE);
    /**
     * Its legs call puts -22, 18, 2 first and 5, 5, 0 second. L_HIT mirrors it by swapping the two
     * groups and flipping the sign of the body turn (-30 here, 32 there).
     */
    static final SPPose R_HIT = SPPose.pose().p("whole", 0F, -1F, -1.5F).r("body", 6F, -30F, 0F).r("chest", 6F, -35F, 0F)
            .r("head", 0F, 35F, 0F).r("right_arm", -85F, -70F, 0F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F)
            .r("left_arm", -20F, 0F, -10F).legs(-22F, 18F, 2F, 5F, 5F, 0F);
    /**
     * Follow-through derived from R_HIT that turns further the same way: the second body angle
     * goes from -30 to -38, and right_arm's goes from -70 to -90.
     */
    static final SPPose R_FOLLOW = R_HIT.with(SPPose.pose().r("body", 6F, -38F, 0F).r("chest", 6F, -45F, 0F)
            .r("right_arm", -75F, -90F, 0F));
    /**
     * Mirrors R_WIND only roughly. The second body and head angles flip sign but with different
     * sizes (-35 against 40, 40 against -45), and right_arm turns to -85 instead of 70.
     */
    static final SPPose L_WIND = SPPose.pose().p("whole", 0F, 0F, 1F).r("body", 0F, -35F, 0F).r("chest", -4F, -35F, 0F)
            .r("head", 0F, 40F, 0F).r("right_arm", -80F, -85F, 0F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F)
            .r("left_arm", -40F, 0F, 30F).with(WIDE);
    /**
     * Left hit frame; its leg groups are those of R_HIT in swapped order.
     */
    static final SPPose L_HIT = SPPose.pose().p("whole", 0F, -1F, -1.5F).r("body", 6F, 32F, 0F).r("chest", 6F, 36F, 0F)
            .r("head", 0F, -35F, 0F).r("right_arm", -85F, 75F, 5F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F)
            .r("left_arm", -45F, 0F, 30F).legs(5F, 5F, 0F, -22F, 18F, 2F);
    /**
     * Follow-through derived from L_HIT that pushes right_arm's second angle from 75 to 95 and the
     * body's from 32 to 40.
     */
    static final SPPose L_FOLLOW = L_HIT.with(SPPose.pose().r("body", 6F, 40F, 0F).r("chest", 6F, 45F, 0F)
            .r("right_arm", -75F, 95F, 5F));

    // Sweep and gust strikes: lower wind-up and hit poses built like the horizontal strikes.
    static final SPPose SWEEP_WIND = R_WIND.with(SPPose.pose().p("whole", 0F, -4F, 1F).r("body", 22F, 45F, 0F)
            .r("right_arm", -30F, 80F, 10F).r("mace", 31F, 0F, 0F).legs(-40F, 45F, -5F, -30F, 40F, -10F));
    /**
     * Derived from R_HIT, just as SWEEP_WIND is derived from R_WIND, so edits to those base poses
     * also change the sweep.
     */
    static final SPPose SWEEP_HIT = R_HIT.with(SPPose.pose().p("whole", 0F, -4F, -1F).r("body", 22F, -40F, 0F)
            .r("right_arm", -40F, -95F, 0F).r("mace", 31F, 0F, 0F).legs(-45F, 40F, 5F, -20F, 35F, -10F));
    /**
     * Built from scratch rather than from R_WIND, so edits to the horizontal strikes do not reach
     * the gust poses.
     */
    static final SPPose GUST_WIND = SPPose.pose().p("whole", 0F, -2F, 2F).r("body", 5F, 55F, 0F).r("chest", -5F, 35F, 0F)
            .r("head", 0F, -55F, 0F).r("right_arm", -55F, 95F, 15F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F)
            .r("left_arm", -60F, 60F, 10F).legs(-15F, 20F, 0F, -35F, 40F, -5F);
    /**
     * Action 10 holds GUST_WIND from time 8 to 12 and reaches this hit at 14. Two time units is
     * the shortest gap in that clip.
     */
    static final SPPose GUST_HIT = SPPose.pose().p("whole", 0F, -2F, -2F).r("body", 10F, -45F, 0F).r("chest", 5F, -40F, 0F)
            .r("head", 0F, 40F, 0F).r("right_arm", -90F, -95F, 0F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F)
            .r("left_arm", -10F, 0F, -15F).legs(-40F, 30F, 10F, 10F, 10F, 0F);

    // Head butt: REAR rears back, BUTT rams forward, STUCK_A/B shake side to side while stuck.
    static final SPPose REAR = SPPose.pose().p("whole", 0F, 2F, 2F).r("body", -18F, 0F, 0F).r("chest", -25F, 0F, 0F)
            .r("head", -45F, 0F, 0F).r("jaw", 25F, 0F, 0F).r("right_arm", -30F, 0F, 30F).r("mace", 10F, 0F, 0F)
            .r("left_arm", -30F, 0F, 35F).legs(-5F, 5F, 0F, -20F, 15F, 0F);
    /**
     * Ram pose that serves as the base for the stuck shakes and for the pull-free frame at time 33
     * in action 11.
     */
    static final SPPose BUTT = SPPose.pose().p("whole", 0F, -7F, -4F).r("body", 35F, 0F, 0F).r("chest", 30F, 0F, 0F)
            .r("head", 35F, 0F, 0F).r("jaw", 5F, 0F, 0F).r("right_arm", -35F, 0F, 45F).r("right_forearm", -20F, 0F, 0F)
            .r("mace", -10F, 0F, 0F).r("left_arm", -35F, 0F, 45F).r("left_forearm", -20F, 0F, 0F)
            .legs(-45F, 50F, -5F, -30F, 45F, -10F);
    /**
     * STUCK_A and STUCK_B differ only in the signs of the side angles on head and chest (6 and 4
     * against -6 and -4). Action 11 plays A, B, A at times 18, 23 and 28 to make the shake.
     */
    static final SPPose STUCK_A = BUTT.with(SPPose.pose().r("head", 38F, 6F, 4F).r("chest", 32F, 4F, 0F));
    static final SPPose STUCK_B = BUTT.with(SPPose.pose().r("head", 38F, -6F, -4F).r("chest", 32F, -4F, 0F));

    // Spin: SPIN_A and SPIN_B alternate the leg positions.
    static final SPPose SPIN = SPPose.pose().r("body", -4F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", 10F, 0F, 0F)
            .r("right_arm", -40F, 0F, 85F).r("right_forearm", 15F, 0F, 0F).r("mace", 31F, 0F, 0F).r("left_arm", -20F, 0F, 50F)
            .with(WIDE);
    /**
     * SPIN_A and SPIN_B carry the same two leg groups in opposite order, and SPIN_B adds a small
     * lift. Action 12 alternates them every 4 from time 8 to 24, starting and ending on SPIN_A.
     */
    static final SPPose SPIN_A = SPIN.with(SPPose.pose().legs(-35F, 20F, 5F, 20F, 30F, -10F));
    static final SPPose SPIN_B = SPIN.with(SPPose.pose().p("whole", 0F, 1F, 0F).legs(20F, 30F, -10F, -35F, 20F, 5F));

    // Low twisted crouch with the mace swung behind.
    static final SPPose BEHIND = SPPose.pose().p("whole", 0F, -6F, 2F).r("body", 30F, 30F, 0F).r("chest", 10F, 15F, 0F)
            .r("head", -25F, -30F, 0F).r("right_arm", 45F, 20F, 20F).r("right_forearm", -10F, 0F, 0F).r("mace", 115F, 0F, 0F)
            .r("left_arm", -40F, 0F, 30F).legs(-50F, 55F, -10F, -20F, 45F, -20F);

    // Hurl: throwing pose, then waiting with both forearms raised and catching with the right arm.
    static final SPPose HURL = SPPose.pose().p("whole", 0F, -1F, -2F).r("body", 12F, -30F, 0F).r("chest", -5F, -30F, 0F)
            .r("head", 0F, 25F, 0F).r("right_arm", -110F, -40F, 0F).r("right_forearm", -10F, 0F, 0F).r("left_arm", -20F, 0F, 20F)
            .legs(-35F, 25F, 10F, 15F, 15F, 0F);
    /**
     * Both forearms are bent (-40 and -35) in this pose. CATCH below adds new right_arm and
     * right_forearm values to it.
     */
    static final SPPose WAIT = SPPose.pose().r("body", 5F, 0F, 0F).r("head", -5F, 0F, 0F).r("right_arm", -45F, 0F, 25F)
            .r("right_forearm", -40F, 0F, 0F).r("left_arm", -40F, 0F, 25F).r("left_forearm", -35F, 0F, 0F).with(WIDE);
    /**
     * Shared by actions 14 and 15: the hurl clip ends on CATCH at time 44 and the next clip starts
     * on it at 0, so one clip ends where the other begins.
     */
    static final SPPose CATCH = WAIT.with(SPPose.pose().r("right_arm", -120F, 0F, 20F).r("right_forearm", -10F, 0F, 0F));

    // Clutching the head with both arms, swaying left and right.
    static final SPPose CLUTCH = SPPose.pose().p("whole", 0F, 0F, 2F).r("body", -12F, 0F, 0F).r("chest", -8F, 0F, 0F)
            .r("head", 18F, 0F, 0F).r("jaw", 20F, 0F, 0F).r("right_arm", -120F, 0F, 25F).r("right_forearm", -75F, 0F, 0F)
            .r("left_arm", -120F, 0F, 25F).r("left_forearm", -75F, 0F, 0F).r("mace", -40F, 0F, 0F)
            .legs(10F, 10F, 0F, -20F, 15F, 0F);
    /**
     * CLUTCH_L and CLUTCH_R mirror each other by flipping the signs of the side angles on body and
     * head. Action 16 sways L, R, L at times 10, 17 and 24.
     */
    static final SPPose CLUTCH_L = CLUTCH.with(SPPose.pose().r("body", -12F, 12F, 6F).r("head", 22F, 15F, 10F));
    static final SPPose CLUTCH_R = CLUTCH.with(SPPose.pose().r("body", -12F, -12F, -6F).r("head", 22F, -15F, -10F));
    /**
     * Brief recoil used only by action 17, which reaches it at time 3 and is back to STAND at 16.
     */
    static final SPPose FLINCH_P = SPPose.pose().p("whole", 0F, 0F, 1.5F).r("body", -14F, 0F, 0F).r("chest", -10F, 0F, 0F)
            .r("head", -20F, 0F, 8F).r("jaw", 15F, 0F, 0F).r("right_arm", -20F, 0F, 20F)
            .r("left_arm", -60F, 0F, 30F).r("left_forearm", -50F, 0F, 0F);
    /**
     * Its whole value of -10 is the lowest in the file, and both leg groups use -80, 120, -40.
     * WAIL builds on it, and action 18 returns to a KNEEL variant at time 36 before rising into
     * ROAR.
     */
    static final SPPose KNEEL = SPPose.pose().p("whole", 0F, -10F, 2F).r("body", 25F, 0F, 0F).r("chest", 15F, 0F, 0F)
            .r("head", -20F, 0F, 0F).r("right_arm", -10F, 0F, 10F).r("mace", 30F, 0F, 0F).r("left_arm", -10F, 0F, 10F)
            .legs(-80F, 120F, -40F, -80F, 120F, -40F);
    /**
     * Adds a raised head and an open jaw to the kneel; action 18 shakes it at times 18 and 24.
     */
    static final SPPose WAIL = KNEEL.with(SPPose.pose().r("body", 10F, 0F, 0F).r("chest", -10F, 0F, 0F)
            .r("head", -55F, 0F, 0F).r("jaw", 35F, 0F, 0F));
    /**
     * Shared by actions 1 and 18. Both shake it by a positive and then a negative amount (3 and
     * -3, 4 and -4) on keyframes six apart.
     */
    static final SPPose ROAR = SPPose.pose().p("whole", 0F, 2F, 1F).r("body", -10F, 0F, 0F).r("chest", -22F, 0F, 0F)
            .r("head", -30F, 0F, 0F).r("jaw", 38F, 0F, 0F).r("right_arm", -70F, 0F, 55F).r("right_forearm", -30F, 0F, 0F)
            .r("mace", 30F, 0F, 0F).r("left_arm", -70F, 0F, 55F).r("left_forearm", -30F, 0F, 0F).with(WIDE);

    // ===== idle =====
    static final AnimationDefinition IDLE_CLIP = SPPose.clip(60F, true, 0, STAND,
            30, SPPose.pose().p("whole", 0F, 0.6F, 0F).r("chest", -3F, 0F, 0F).r("head", 4F, 0F, 0F).r("jaw", 6F, 0F, 0F)
                    .both("arm", -2F, 0F, 1F).r("mace", 2F, 0F, 0F),
            60, STAND);

    // ===== walk (stride cycle, looped) =====
    static final AnimationDefinition WALK = SPPose.clip(26F, true, 0,
            SPPose.pose().legs(-28F, 8F, 4F, 22F, 28F, -10F).r("body", 0F, 7F, 4F).r("head", 0F, -6F, -3F)
                    .r("left_arm", -18F, 0F, 0F).r("right_arm", 8F, 0F, 0F),
            6.5F, SPPose.pose().p("whole", 0F, 1F, 0F).legs(-10F, 6F, 0F, 8F, 46F, -14F),
            13, SPPose.pose().legs(22F, 28F, -10F, -28F, 8F, 4F).r("body", 0F, -7F, -4F).r("head", 0F, 6F, 3F)
                    .r("left_arm", 18F, 0F, 0F).r("right_arm", -8F, 0F, 0F),
            19.5F, SPPose.pose().p("whole", 0F, 1F, 0F).legs(8F, 46F, -14F, -10F, 6F, 0F),
            26, SPPose.pose().legs(-28F, 8F, 4F, 22F, 28F, -10F).r("body", 0F, 7F, 4F).r("head", 0F, -6F, -3F)
                    .r("left_arm", -18F, 0F, 0F).r("right_arm", 8F, 0F, 0F));

    // ===== per-action clips, indexed by action id =====
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[19];

    static {
        // Slots 0 to 18 are all set below, so no id in range is left empty. Slot 0 reuses
        // IDLE_CLIP; every other slot takes its length from SecondPrinceEntity.LENGTH at the same
        // index and does not loop. After the length and the loop flag, each clip call lists a time
        // and a pose in turn, with times rising. Some clips open on a pose that a neighbouring
        // clip reaches: 3 starts from RAISE with CROUCH as in 2, 6 from LOW as in 5, and 15 from
        // CATCH, where 14 ends.
        CLIPS[0] = IDLE_CLIP;
        // Roar with a shake, then back to standing.
        CLIPS[1] = SPPose.clip(SecondPrinceEntity.LENGTH[1], false, 0, STAND,
                6, ROAR.with(SPPose.pose().r("jaw", 10F, 0F, 0F)),
                10, ROAR,
                16, ROAR.shake(3F), 22, ROAR.shake(-3F),
                28, ROAR, 36, STAND);
        // Twirl the mace overhead, then crouch into the raise.
        CLIPS[2] = SPPose.clip(SecondPrinceEntity.LENGTH[2], false, 0, STAND,
                3, twirl(0F), 6, twirl(90F), 9, twirl(180F), 12, twirl(270F), 15, twirl(360F),
                18, RAISE.with(CROUCH), 22, RAISE.with(CROUCH).with(SPPose.pose().p("whole", 0F, -7F, 0F)));
        // Leap with the mace raised, then bring it down into the smash.
        CLIPS[3] = SPPose.clip(SecondPrinceEntity.LENGTH[3], false, 0, RAISE.with(CROUCH),
                3, RAISE.with(SPPose.pose().p("whole", 0F, 2F, 0F).legs(10F, 0F, 10F, 15F, 0F, 10F)),
                8, RAISE.with(SPPose.pose().p("whole", 0F, 2F, 0F).legs(-55F, 75F, -10F, -45F, 65F, -10F)),
                12, RAISE.with(SPPose.pose().r("chest", -26F, 0F, 0F).legs(-20F, 20F, 0F, -15F, 15F, 0F)),
                14, SMASH.with(SPPose.pose().legs(-25F, 25F, 0F, -20F, 20F, 0F)));
        // Land the smash low, recover and stand.
        CLIPS[4] = SPPose.clip(SecondPrinceEntity.LENGTH[4], false, 0,
                SMASH_LOW.with(SPPose.pose().p("whole", 0F, -7F, -2F).legs(-45F, 65F, -20F, -35F, 55F, -20F)),
                3, SMASH_LOW.with(SPPose.pose().p("whole", 0F, -8F, -2F).legs(-45F, 65F, -20F, -35F, 55F, -20F)),
                16, SMASH_LOW, 26, RECOVER.with(SPPose.pose().r("body", 15F, 0F, 0F)), 34, STAND);
        // Sink into the low crouch.
        CLIPS[5] = SPPose.clip(SecondPrinceEntity.LENGTH[5], false, 0, STAND,
                8, LOW.with(SPPose.pose().p("whole", 0F, -2F, 1F)),
                12, LOW,
                16, LOW.with(SPPose.pose().p("whole", 0F, -5F, 1F)));
        // Lunge forward out of the low crouch.
        CLIPS[6] = SPPose.clip(SecondPrinceEntity.LENGTH[6], false, 0, LOW,
                2, LUNGE, 4, LUNGE.with(SPPose.pose().legs(35F, 15F, -15F, -55F, 40F, 10F)),
                7, LUNGE, 9, LUNGE.with(SPPose.pose().p("whole", 0F, -4F, -2F)),
                12, LUNGE.with(SPPose.pose().p("whole", 0F, -3F, -1F).r("body", 20F, 0F, 0F)));
        // Right strike, then its left mirror, each played as wind, hit and follow. The left wind
        // comes 5 after the right follow-through and 8 before the return to STAND.
        CLIPS[7] = SPPose.clip(SecondPrinceEntity.LENGTH[7], false, 0, STAND,
                6, R_WIND, 9, R_HIT, 13, R_FOLLOW, 18, L_WIND, 22, L_HIT, 26, L_FOLLOW, 34, STAND);
        // Sweep: SWEEP_WIND is reached at time 5 and held, sinking lower, until 12. The hit lands
        // at 14, and the body turns further to -48 at 18.
        CLIPS[8] = SPPose.clip(SecondPrinceEntity.LENGTH[8], false, 0, STAND,
                5, SWEEP_WIND, 12, SWEEP_WIND.with(SPPose.pose().p("whole", 0F, -5F, 1.5F)),
                14, SWEEP_HIT, 18, SWEEP_HIT.with(SPPose.pose().r("body", 22F, -48F, 0F)), 24, STAND);
        // Two rounds of wheeling the mace, raising it and smashing, then recover.
        CLIPS[9] = SPPose.clip(SecondPrinceEntity.LENGTH[9], false, 0,
                STAND, 2, wheel(0F), 4, wheel(120F), 6, wheel(240F), 8, wheel(360F),
                10, RAISE, 12, SMASH, 16, SMASH_LOW,
                20, wheel(0F), 22, wheel(120F), 24, wheel(240F), 26, wheel(360F),
                28, RAISE, 30, SMASH, 36, SMASH_LOW, 44, RECOVER, 50, STAND);
        // Gust strike: wind up, hit, follow through, stand.
        CLIPS[10] = SPPose.clip(SecondPrinceEntity.LENGTH[10], false, 0, STAND,
                8, GUST_WIND, 12, GUST_WIND.with(SPPose.pose().r("body", 5F, 60F, 0F)),
                14, GUST_HIT, 18, GUST_HIT.with(SPPose.pose().r("body", 10F, -55F, 0F).r("right_arm", -80F, -110F, 0F)), 28, STAND);
        // Head butt: rear back, ram, shake while stuck, pull free and stand.
        CLIPS[11] = SPPose.clip(SecondPrinceEntity.LENGTH[11], false, 0, STAND,
                7, REAR.with(SPPose.pose().r("head", -30F, 0F, 0F)),
                11, REAR, 13, REAR.with(SPPose.pose().r("head", -50F, 0F, 0F).p("whole", 0F, 2.5F, 2F)),
                15, BUTT, 18, STUCK_A, 23, STUCK_B, 28, STUCK_A, 33,
                BUTT.with(SPPose.pose().p("whole", 0F, -3F, -2F).r("body", 20F, 0F, 0F).r("head", 10F, 0F, 0F)), 40, STAND);
        // Crouch, spin with alternating legs, then settle and stand.
        CLIPS[12] = SPPose.clip(SecondPrinceEntity.LENGTH[12], false, 0, STAND,
                3, SPIN.with(CROUCH), 5, SPIN.with(SPPose.pose().p("whole", 0F, 3F, 0F)),
                8, SPIN_A, 12, SPIN_B, 16, SPIN_A, 20, SPIN_B, 24, SPIN_A,
                27, SPIN.with(SPPose.pose().p("whole", 0F, -2F, 0F).r("body", 12F, 0F, 0F)),
                31, SPIN.with(SPPose.pose().r("body", 15F, 10F, 8F).r("head", -10F, -10F, 0F)), 36, STAND);
        // Crouch and swing the mace behind.
        CLIPS[13] = SPPose.clip(SecondPrinceEntity.LENGTH[13], false, 0, STAND,
                8, BEHIND.with(SPPose.pose().p("whole", 0F, -3F, 1F)),
                14, BEHIND, 18, BEHIND.with(SPPose.pose().p("whole", 0F, -7F, 2F).r("body", 34F, 34F, 0F)));
        // Hurl, then wait and catch.
        CLIPS[14] = SPPose.clip(SecondPrinceEntity.LENGTH[14], false, 0, HURL,
                5, HURL.with(SPPose.pose().r("body", 15F, -40F, 0F).r("right_arm", -95F, -60F, 0F)),
                12, WAIT, 20, WAIT.with(SPPose.pose().p("whole", 0F, 0.5F, 0F)), 24, CATCH, 26,
                CATCH.with(SPPose.pose().p("whole", 0F, -1F, 0F)), 44, CATCH);
        // From the catch: raise, smash, recover and stand.
        CLIPS[15] = SPPose.clip(SecondPrinceEntity.LENGTH[15], false, 0, CATCH,
                6, RAISE,
                10, RAISE.with(SPPose.pose().r("chest", -26F, 0F, 0F).p("whole", 0F, 2F, 1.5F)),
                12, SMASH, 16, SMASH_LOW, 28, RECOVER, 36, STAND);
        // Clutch the head and sway left and right.
        CLIPS[16] = SPPose.clip(SecondPrinceEntity.LENGTH[16], false, 0, STAND,
                4, CLUTCH, 10, CLUTCH_L, 17, CLUTCH_R, 24, CLUTCH_L, 31, CLUTCH, 40, STAND);
        // Quick flinch back to standing.
        CLIPS[17] = SPPose.clip(SecondPrinceEntity.LENGTH[17], false, 0, STAND,
                3, FLINCH_P, 8, FLINCH_P.with(SPPose.pose().r("head", -10F, 10F, 0F)), 16, STAND);
        // Kneel and wail with shakes, then roar and stand.
        CLIPS[18] = SPPose.clip(SecondPrinceEntity.LENGTH[18], false, 0, STAND,
                6, KNEEL, 12, WAIL, 18, WAIL.shake(4F), 24, WAIL.shake(-4F), 30, WAIL, 36,
                KNEEL.with(SPPose.pose().r("head", -10F, 0F, 0F)), 41, ROAR, 47, ROAR.shake(4F), 53, ROAR.shake(-4F), 60, STAND);
    }

    /**
     * Returns the clip for an action id, or null for ids outside 0 to 18, such as -1 or 19, so
     * callers must handle null. The check uses CLIPS.length, so enlarging the array also extends
     * the range of valid ids.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
