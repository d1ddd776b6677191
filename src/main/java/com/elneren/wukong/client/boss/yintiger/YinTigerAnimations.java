/*
 * Defines the boss's keyframed animations as static pose constants built by chaining YinTigerPose
 * calls, then turns them into AnimationDefinition clips through clip(length, flag, time, pose,
 * time, pose, ...). Many poses are shared between clips, and several are derived from earlier ones
 * with with or shake, so Java's textual static initialization order matters: each pose must be
 * declared before any pose built from it, and the static block that fills CLIPS runs only after
 * all of them. Action clips take their lengths from YinTigerEntity.LENGTH at the same index as
 * their slot. forAction looks a clip up by action number, returning null for slot 8, which is
 * never filled, and for any number outside 0 to 20.
 */
package com.elneren.wukong.client.boss.yintiger;

import static com.elneren.wukong.client.boss.yintiger.YinTigerPose.clip;
import static com.elneren.wukong.client.boss.yintiger.YinTigerPose.pose;

import com.elneren.wukong.boss.yintiger.YinTigerEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * The Yin Tiger's animation set, authored in part names and degrees
 * through {@link YinTigerPose}.
 */
public final class YinTigerAnimations {
    /**
     * Holds only static data, so no instances are made.
     */
    private YinTigerAnimations() {}

    // ---- shared poses -------------------------------------------------
    static final YinTigerPose STAND = YinTigerPose.pose();
    /** Wide battle stance used by most strikes. */
    static final YinTigerPose LEGS_WIDE = YinTigerPose.pose().legs(-20, 15, 0, 15, 10, 0).wide(8);
    /**
     * A deeper version of LEGS_WIDE (first value -38 instead of -20, wide 9 instead of 8), shared
     * by every forward-committed hit: CHOP, SWEEP_HIT, DIAG_HIT, REACH, MISS and F_HIT_L.
     */
    static final YinTigerPose LEGS_LUNGE = YinTigerPose.pose().legs(-38, 30, 4, 26, 16, -6).wide(9);

    /**
     * Takes its stance from LEGS_WIDE through with, as do SLAM_MID, SLAM_RECOVER, OVERHEAD,
     * SWEEP_WIND, HIGH_LEFT, WRENCH, LIFT and STAB_UP, so editing LEGS_WIDE moves the legs of all
     * of these at once.
     */
    static final YinTigerPose RAISE = YinTigerPose.pose()
            .p("whole", 0, 0.5f, 0).d("body", -10, 0, 0).d("chest", -6, 0, 0).d("head", 12, 0, 0)
            .sword(-168, 4, 0, -174, -12).free(-150, -25, 10, -30).with(LEGS_WIDE);
    /**
     * Built from RAISE, so it must be declared after it; it passes a higher whole offset (1.0
     * instead of 0.5) and sword values pushed further back (last value -22 instead of -12).
     */
    static final YinTigerPose RAISE2 = RAISE.with(YinTigerPose.pose()
            .p("whole", 0, 1.0f, 0).sword(-172, 4, 0, -178, -22));

    // ---- compound attacks --------------------------------------------
    static final YinTigerPose SLAM_MID = YinTigerPose.pose()
            .d("body", 6, 0, 0).d("chest", 4, 0, 0)
            .sword(-125, 0, 0, -115, 70).free(-110, -20, 10, -40).with(LEGS_WIDE);
    /**
     * Keyed at frame 3 of clip 2, one frame after SLAM_MID, so the sword's last value swings from
     * -22 through 70 to 162 almost at once, which gives the blow its snap.
     */
    static final YinTigerPose SLAM = YinTigerPose.pose()
            .p("whole", 0, -3, -1).d("body", 22, 0, 0).d("chest", 12, 0, 0).d("head", -22, 0, 0)
            .sword(-62, 0, 0, -72, 162).free(-70, -15, 0, -60).legs(-42, 40, 2, 25, 22, -4).wide(10);
    /**
     * Sits between the shaken SLAM at 12 and STAND at 26 in clip 2, easing the sword back before
     * the neutral pose.
     */
    static final YinTigerPose SLAM_RECOVER = YinTigerPose.pose()
            .d("body", 8, 0, 0).sword(-32, 6, 0, -62, 122).free(-20, -10, -10, -40).with(LEGS_WIDE);

    /**
     * OVERHEAD and CHOP alternate as the chop pair in both clip 3 and clip 10, so tuning either
     * changes both combos.
     */
    static final YinTigerPose OVERHEAD = YinTigerPose.pose()
            .p("whole", 0, 0.5f, 0).d("body", -8, 6, 0).d("chest", -6, 8, 0).d("head", 10, -8, 0)
            .sword(-160, 12, 0, -170, -12).free(-140, -20, 10, -30).with(LEGS_WIDE);
    /**
     * Whole offset (0, -2, -1.5) drops and pushes the body forward as the sword comes down.
     */
    static final YinTigerPose CHOP = YinTigerPose.pose()
            .p("whole", 0, -2, -1.5f).d("body", 18, 0, 0).d("chest", 10, 0, 0).d("head", -18, 0, 0)
            .sword(-72, 0, 0, -82, 150).free(-60, -15, 0, -50).with(LEGS_LUNGE);

    /**
     * The windup and the hit use opposite yaw signs (chest 34 against -36, head -40 against 40),
     * which makes the torso turn across the swing.
     */
    static final YinTigerPose SWEEP_WIND = YinTigerPose.pose()
            .d("body", 0, 14, 0).d("chest", -2, 34, 0).d("head", 0, -40, 0)
            .sword(-82, 88, 0, -86, 98).free(-40, -30, -20, -50).with(LEGS_WIDE);
    /**
     * Also serves as F_HIT_R in clip 19.
     */
    static final YinTigerPose SWEEP_HIT = YinTigerPose.pose()
            .p("whole", 0, -1, -1.5f).d("body", 2, -16, 0).d("chest", 0, -36, 0).d("head", 0, 40, 0)
            .sword(-86, -62, 0, -88, 92).free(-20, -10, -30, -30).with(LEGS_LUNGE);

    /**
     * In clip 3 it is first keyed at frame 40 with a smaller whole offset (0, -1, -1) and then at
     * 42 with its own (0, -1, -3.5), so the forward shove lands over those two frames.
     */
    static final YinTigerPose BASH = YinTigerPose.pose()
            .p("whole", 0, -1, -3.5f).d("body", 16, -30, 0).d("chest", 10, -28, 8)
            .d("head", -10, 30, 0).sword(-42, 20, 10, -80, 92).free(-10, 30, -10, -60)
            .legs(-46, 36, 6, 30, 14, -6).wide(9);

    /** Far-left arc windup for a diagonal blow. */
    static final YinTigerPose HIGH_LEFT = YinTigerPose.pose()
            .p("whole", 0, 0.5f, 0).d("body", -6, -12, 0).d("chest", -8, -26, 0).d("head", 8, 26, 0)
            .sword(-150, -50, 0, -162, -28).free(-130, -30, 10, -40).with(LEGS_WIDE);
    /** Diagonal strike used by combos. */
    static final YinTigerPose DIAG_HIT = YinTigerPose.pose()
            .p("whole", 0, -2, -1.5f).d("body", 16, 14, 0).d("chest", 8, 26, 0)
            .d("head", -14, -26, 0).sword(-60, 50, 0, -70, 132).free(-40, -20, -20, -50).with(LEGS_LUNGE);

    /**
     * Both leg triples are the same (-70, 90, 0), a symmetric tuck; it ends clip 3 and is held
     * from 0 to 10 at the start of clip 4.
     */
    static final YinTigerPose TUCK = YinTigerPose.pose()
            .d("body", 20, 0, 0).d("chest", 14, 0, 0).d("head", -10, 0, 0)
            .sword(-150, 0, 0, -160, -40).free(-140, -10, 10, -40).legs(-70, 90, 0, -70, 90, 0);
    /**
     * Lowest whole offset (-4) of the landing; clip 5 dips it to -5 at frame 3 and then returns to
     * it.
     */
    static final YinTigerPose LANDED = YinTigerPose.pose()
            .p("whole", 0, -4, 0).d("body", 24, 0, 0).d("chest", 12, 0, 0).d("head", -24, 0, 0)
            .sword(-60, 0, 0, -70, 166).free(-70, -15, 0, -50).legs(-48, 52, 0, -12, 44, -6).wide(10);

    /**
     * Only used in clip 6, leading into CROUCH.
     */
    static final YinTigerPose HOP = YinTigerPose.pose()
            .p("whole", 0, 0.5f, 0).d("body", -6, 0, 0)
            .sword(-30, 20, 0, -60, 112).free(-30, -20, -20, -40).legs(-24, 32, 0, 12, 34, 0);
    /**
     * Also opens clips 9, 10 and 14, so those attacks all start from this low pose.
     */
    static final YinTigerPose CROUCH = YinTigerPose.pose()
            .p("whole", 0, -2.5f, 0).d("body", 16, 0, 0).d("chest", 14, 22, 0).d("head", -18, -22, 0)
            .sword(-22, 42, 20, -50, 150).free(-40, -10, -20, -60).legs(-34, 34, 0, -26, 32, 0).wide(8);
    /**
     * Keyed at both 3 and 8 in clip 10, so the rush is held before the chops begin.
     */
    static final YinTigerPose RUSH = YinTigerPose.pose()
            .p("whole", 0, -1, -1).d("body", 22, 0, 0).d("chest", 6, 0, 0).d("head", -20, 0, 0)
            .sword(-160, 0, 0, -170, -16).free(-140, -15, 10, -30).legs(-45, 30, 6, 32, 20, -6);

    /**
     * Clip 11 holds it and clip 12 starts from it, so the two join on the same pose.
     */
    static final YinTigerPose HANG = YinTigerPose.pose()
            .p("whole", 0, 1, 0).d("body", 10, 0, 0).d("chest", 6, 0, 0).d("head", -10, 0, 0)
            .sword(-34, 0, 0, -12, 180).free(-30, 20, 0, -20).legs(-60, 80, 0, -40, 70, 0);
    /**
     * Built from HANG and so declared after it; only the legs values are passed, stretching them
     * from (-60, 80) and (-40, 70) to (-20, 20) and (-10, 20).
     */
    static final YinTigerPose DIVE = HANG.with(YinTigerPose.pose()
            .legs(-20, 20, 0, -10, 20, 0));
    /**
     * Dive-landing counterpart of LANDED, one unit lower in whole offset; clip 13 dips it further
     * to -6 at frame 3.
     */
    static final YinTigerPose PLANTED = YinTigerPose.pose()
            .p("whole", 0, -5, 0).d("body", 26, 0, 0).d("chest", 12, 0, 0).d("head", -20, 0, 0)
            .sword(-48, 0, 0, -30, 176).free(-40, 20, 0, -30).legs(-55, 62, -8, -14, 56, -12).wide(9);

    /**
     * Closes clips 5, 13 and 17 just before STAND, each time four to six frames ahead of the final
     * key.
     */
    static final YinTigerPose WRENCH = YinTigerPose.pose()
            .p("whole", 0, -2, 0).d("body", 10, 0, 0).sword(-70, 10, 0, -110, 60)
            .free(-30, 0, -20, -40).with(LEGS_WIDE);
    /**
     * REACH, LIFT, SLAM_DOWN and MISS pass the same sword values (-10, 30, 25, -40, 140), so
     * across clips 14 to 16 and 18 the sword keeps one pose while the free arm and body carry the
     * motion.
     */
    static final YinTigerPose REACH = YinTigerPose.pose()
            .p("whole", 0, -1, -2).d("body", 14, 10, 0).d("chest", 8, 16, 0).d("head", -10, -14, 0)
            .sword(-10, 30, 25, -40, 140).free(-95, 10, 0, -15).with(LEGS_LUNGE);
    /**
     * Free arm raised to -165 against REACH's -95, the lift itself.
     */
    static final YinTigerPose LIFT = YinTigerPose.pose()
            .p("whole", 0, 0.5f, 0).d("body", -10, 0, 0).d("chest", -8, 6, 0).d("head", 14, 0, 0)
            .sword(-10, 30, 25, -40, 140).free(-165, 0, -10, -15).with(LEGS_WIDE);
    /**
     * Holds from frame 4 to 12 of clip 16 and is the start pose of clip 17.
     */
    static final YinTigerPose SLAM_DOWN = YinTigerPose.pose()
            .p("whole", 0, -3, -1).d("body", 26, 0, 0).d("chest", 14, 0, 0).d("head", -16, 0, 0)
            .sword(-10, 30, 25, -40, 140).free(-50, 0, 0, -30).legs(-40, 40, 0, 20, 20, 0).wide(10);

    /**
     * STAB_UP and STAB_DOWN share the sword's last value 178 and differ mainly in the first value
     * (-165 against -55) and in the drop of whole from 0.5 to -4.
     */
    static final YinTigerPose STAB_UP = YinTigerPose.pose()
            .p("whole", 0, 0.5f, 0).d("body", -6, 0, 0).d("chest", -4, 0, 0).d("head", 6, 0, 0)
            .sword(-165, 0, 0, -150, 178).free(-160, -15, 10, -40).with(LEGS_WIDE);
    /**
     * Held from frame 10 to 18 in clip 17 before WRENCH.
     */
    static final YinTigerPose STAB_DOWN = YinTigerPose.pose()
            .p("whole", 0, -4, -1).d("body", 26, 0, 0).d("chest", 12, 0, 0).d("head", -24, 0, 0)
            .sword(-55, 0, 0, -30, 178).free(-55, -10, 0, -30).legs(-46, 50, 0, 10, 40, -6).wide(10);
    /**
     * Reached from REACH in clip 18; whole offset (0, -1.5, -2.5) carries the lunge past the
     * target.
     */
    static final YinTigerPose MISS = YinTigerPose.pose()
            .p("whole", 0, -1.5f, -2.5f).d("body", 22, 6, 0).d("chest", 10, 10, 0).d("head", -16, -10, 0)
            .sword(-10, 30, 25, -40, 140).free(-80, 20, 10, -5).with(LEGS_LUNGE);

    // ---- flourish parts -----------------------------------------------
    /** Flourish windup, reusing the sweep windup. */
    static final YinTigerPose F_WIND_R = SWEEP_WIND;
    /**
     * Plain alias, so any change to SWEEP_HIT also changes the flourish in clip 19.
     */
    static final YinTigerPose F_HIT_R = SWEEP_HIT;
    /**
     * Mirrors SWEEP_HIT by sign: body yaw 16 against -16, chest 36 against -36, head -40 against
     * 40, giving the left-hand return stroke.
     */
    static final YinTigerPose F_HIT_L = YinTigerPose.pose()
            .p("whole", 0, -1, -1.5f).d("body", 2, 16, 0).d("chest", 0, 36, 0).d("head", 0, -40, 0)
            .sword(-88, 70, 0, -90, 92).free(-50, -40, -20, -50).with(LEGS_LUNGE);
    /** Charge crouch with the sword held rearward. */
    static final YinTigerPose CHARGE = YinTigerPose.pose()
            .p("whole", 0, -3, 1).d("body", 14, 22, 0).d("chest", 8, 46, 0).d("head", -16, -50, 0)
            .sword(-30, 115, 15, -40, -100).free(-60, 20, -10, -70).legs(-44, 52, 0, 0, 40, -10).wide(10);
    /** Slash after the charge. */
    static final YinTigerPose SLASH = YinTigerPose.pose()
            .p("whole", 0, -2, -3).d("body", 18, -22, 0).d("chest", 6, -44, 0).d("head", -16, 44, 0)
            .sword(-86, -72, 0, -88, 94).free(-20, 10, -40, -20).legs(-50, 34, 8, 36, 16, -8).wide(9);
    /** Hurt reel. */
    static final YinTigerPose REEL = YinTigerPose.pose()
            .p("whole", 0, 0, 2).d("body", -20, 0, 0).d("chest", -14, 0, 6).d("head", -20, 0, 0)
            .r("jaw", 22, 0, 0).sword(-10, 25, 25, -30, 150).free(-40, -20, -40, -30).legs(14, 10, 0, -24, 18, 0);

    // ---- the clips ----------------------------------------------------
    static final AnimationDefinition IDLE_CLIP = clip(70.0f, true,
            0, STAND,
            35, pose().p("whole", 0, 0.4f, 0).d("chest", -2.5f, 0, 0).d("head", 3, 0, 0)
                    .r("jaw", 3, 0, 0).d("sword", -3, 0, 0).d("left_forearm", -4, 0, 0),
            70, STAND);

    /**
     * A looping gait whose frames 0 and 28 are identical so the loop joins cleanly; frame 14 swaps
     * the two leg triples of frame 0 ((-26, 6, 6) and (20, 24, -8)) and flips the body, head and
     * arm signs, and frames 7 and 21 mirror each other the same way.
     */
    public static final AnimationDefinition WALK = clip(28.0f, true,
            0, pose().legs(-26, 6, 6, 20, 24, -8).d("body", 0, 5, 0).d("head", 0, -5, 0)
                    .d("left_arm", 12, 0, 0).d("right_arm", -4, 0, 0),
            7, pose().p("whole", 0, 0.7f, 0).legs(-8, 4, 0, 2, 44, -14),
            14, pose().legs(20, 24, -8, -26, 6, 6).d("body", 0, -5, 0).d("head", 0, 5, 0)
                    .d("left_arm", -12, 0, 0).d("right_arm", 4, 0, 0),
            21, pose().p("whole", 0, 0.7f, 0).legs(2, 44, -14, -8, 4, 0),
            28, pose().legs(-26, 6, 6, 20, 24, -8).d("body", 0, 5, 0).d("head", 0, -5, 0)
                    .d("left_arm", 12, 0, 0).d("right_arm", -4, 0, 0));

    /**
     * One slot per action number, 0 to 20; slot 8 is never assigned and so stays null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[21];

    static {
        // Slot 0 reuses the idle constant; the remaining slots take their length from
        // YinTigerEntity.LENGTH at the same index.
        CLIPS[0] = IDLE_CLIP;

        // 1 — sword raised overhead, then a threat-shake.
        CLIPS[1] = clip(YinTigerEntity.LENGTH[1], false,
                0, STAND,
                8, RAISE,
                14, RAISE2,
                18, RAISE2.shake(1.5f),
                24, RAISE2.shake(-1.5f));

        // 2 — overhead slam: down with a shake on impact.
        CLIPS[2] = clip(YinTigerEntity.LENGTH[2], false,
                0, RAISE2,
                2, SLAM_MID,
                3, SLAM,
                12, SLAM.shake(1),
                20, SLAM_RECOVER,
                26, STAND);

        // 3 — combo: chops, sweep, bash, diagonal blow, then a tuck.
        CLIPS[3] = clip(YinTigerEntity.LENGTH[3], false,
                0, STAND,
                4, OVERHEAD,
                8, OVERHEAD.with(pose().sword(-166, 12, 0, -176, -20)),
                10, CHOP,
                14, CHOP,
                18, OVERHEAD,
                21, CHOP,
                25, SWEEP_WIND,
                29, SWEEP_WIND.with(pose().d("chest", -2, 40, 0)),
                32, SWEEP_HIT,
                36, SWEEP_HIT,
                40, BASH.with(pose().p("whole", 0, -1, -1)),
                42, BASH,
                46, HIGH_LEFT,
                51, HIGH_LEFT.with(pose().sword(-154, -54, 0, -166, -34)),
                53, DIAG_HIT,
                58, DIAG_HIT,
                62, TUCK);

        // 4 — leap: tucked, then opening up.
        CLIPS[4] = clip(YinTigerEntity.LENGTH[4], false,
                0, TUCK,
                10, TUCK,
                14, pose().d("body", 10, 0, 0).sword(-90, 0, 0, -100, 140).legs(-30, 30, 0, -20, 30, 0));

        // 5 — landing: crash down, hold, sword wrenched free.
        CLIPS[5] = clip(YinTigerEntity.LENGTH[5], false,
                0, LANDED,
                3, LANDED.with(pose().p("whole", 0, -5, 0)),
                12, LANDED,
                18, WRENCH,
                22, STAND);

        // 6 — a small hop then a crouch.
        CLIPS[6] = clip(YinTigerEntity.LENGTH[6], false,
                0, STAND,
                4, HOP,
                10, CROUCH);

        // 7 — crouch low.
        CLIPS[7] = clip(YinTigerEntity.LENGTH[7], false,
                0, STAND,
                6, CROUCH,
                14, CROUCH.with(pose().p("whole", 0, -3, 0)));
        // 8 has no clip.

        // 9 — sweep: crouch, wind up, sweep, settle.
        CLIPS[9] = clip(YinTigerEntity.LENGTH[9], false,
                0, CROUCH,
                5, SWEEP_WIND,
                8, SWEEP_HIT,
                13, SWEEP_HIT.with(pose().d("chest", 0, -44, 0)),
                24, STAND);

        // 10 — rush into a chop combo.
        CLIPS[10] = clip(YinTigerEntity.LENGTH[10], false,
                0, CROUCH,
                3, RUSH,
                8, RUSH,
                10, CHOP,
                14, CHOP,
                17, OVERHEAD,
                20, CHOP,
                27, CHOP,
                34, STAND);

        // 11 — hang with a shake.
        CLIPS[11] = clip(YinTigerEntity.LENGTH[11], false,
                0, HANG,
                5, HANG.shake(1.5f),
                10, HANG);
        // 12 — dive: legs stretch out from the hang.
        CLIPS[12] = clip(YinTigerEntity.LENGTH[12], false,
                0, HANG,
                4, DIVE);
        // 13 — dive landing: crash, hold, wrench free.
        CLIPS[13] = clip(YinTigerEntity.LENGTH[13], false,
                0, PLANTED,
                3, PLANTED.with(pose().p("whole", 0, -6, 0)),
                14, PLANTED,
                20, WRENCH,
                26, STAND);

        // 14/15/16 — reach out, lift, slam down.
        CLIPS[14] = clip(YinTigerEntity.LENGTH[14], false,
                0, CROUCH,
                5, REACH,
                8, REACH.with(pose().free(-100, 10, 0, -25)),
                12, REACH);
        // Starts on REACH, the last key of clip 14, and clip 16 starts on LIFT, this clip's last
        // key, so the three clips chain through shared constants.
        CLIPS[15] = clip(YinTigerEntity.LENGTH[15], false,
                0, REACH,
                8, LIFT,
                12, LIFT.shake(2),
                16, LIFT);
        // Its last pose, SLAM_DOWN, is also the first key of clip 17.
        CLIPS[16] = clip(YinTigerEntity.LENGTH[16], false,
                0, LIFT,
                4, SLAM_DOWN,
                12, SLAM_DOWN);

        // 17 — stab up and down, then wrench free.
        CLIPS[17] = clip(YinTigerEntity.LENGTH[17], false,
                0, SLAM_DOWN,
                6, STAB_UP,
                10, STAB_DOWN,
                18, STAB_DOWN,
                22, WRENCH,
                26, STAND);

        // 18 — missed reach: lunge and whiff.
        CLIPS[18] = clip(YinTigerEntity.LENGTH[18], false,
                0, REACH,
                4, MISS,
                10, MISS,
                16, STAND);

        // 19 — flourish chain, charge, slash.
        CLIPS[19] = clip(YinTigerEntity.LENGTH[19], false,
                0, STAND,
                4, F_WIND_R,
                7, F_HIT_R,
                10, F_HIT_R,
                14, F_HIT_L,
                17, F_HIT_L,
                21, F_HIT_R,
                26, CHARGE,
                32, CHARGE.shake(1.2f),
                38, CHARGE.shake(-1.2f),
                42, CHARGE,
                44, SLASH,
                52, SLASH,
                64, STAND);

        // 20 — hurt reel.
        CLIPS[20] = clip(YinTigerEntity.LENGTH[20], false,
                0, STAND,
                4, REEL,
                14, REEL.with(pose().p("whole", 0, -1, 1.5f).d("body", -10, 0, 0)),
                24, pose().d("body", 8, 0, 0).d("head", -8, 0, 0),
                34, STAND);
    }

    /**
     * Maps an action number to its clip; a null result means the action has no animation here.
     */
    public static AnimationDefinition forAction(int action) {
        // The bounds check keeps out-of-range numbers from throwing: forAction(-1) and
        // forAction(21) return null, while forAction(8) passes the check and returns the unfilled
        // null slot.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
