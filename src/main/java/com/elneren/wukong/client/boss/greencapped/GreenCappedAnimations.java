/*
 * Builds a fixed set of poses once, when the class loads, and then puts them together into timed
 * clips stored in an 18-slot array that forAction reads. Each pose comes from chained
 * GreenCappedPose builder calls on named parts such as "whole", "body", "chest" and "head". Many
 * poses are made from an earlier one through with(), so a base pose has to be declared above the
 * poses that use it. Clips pair rising key times with poses, and most action clips take their
 * length from GreenCappedEntity.LENGTH at the same index. The array is filled only in the static
 * block, so a lookup needs nothing beyond the class having loaded.
 */
package com.elneren.wukong.client.boss.greencapped;

import com.elneren.wukong.boss.greencapped.GreenCappedEntity;

import net.minecraft.client.animation.AnimationDefinition;

/** Keyframe poses and the animation clips built from them, indexed by action id. */
final class GreenCappedAnimations {

    /**
     * A pose with no part calls on it. It is the first or last key of most action clips, so
     * changing it changes how each of those clips starts or ends.
     */
    static final GreenCappedPose STAND = GreenCappedPose.pose();

    /** Wide stance with the legs apart. */
    static final GreenCappedPose LEGS_WIDE =
            GreenCappedPose.pose()
                    .legs(-18, 6, 0, 16, 10, -6)
                    .wide(8);

    /**
     * Must stay below LEGS_WIDE, because static fields are initialized in textual order and this
     * pose passes LEGS_WIDE to with().
     */
    static final GreenCappedPose WIND_R = GreenCappedPose.pose()
            .d("body", 0, 12, 0).d("chest", -4, 32, 0).d("head", 4, -38, 0)
            .arm(-70, 95, 0, -25, 0, 0, 0).free(-25, -20, -20, -50)
            .with(LEGS_WIDE);
    /**
     * Calls with() on WIND_R, passing a pose that sets only chest, head and arm. Each value goes
     * one step further than WIND_R's: chest yaw 32 becomes 38, head -38 becomes -44 and the second
     * arm argument 95 becomes 105.
     */
    static final GreenCappedPose WIND_R2 = WIND_R.with(GreenCappedPose.pose()
            .d("chest", -4, 38, 0).d("head", 4, -44, 0).arm(-74, 105, 0, -28, 0, 0, 0));
    /**
     * HIT_1 and HIT_2 pass the same "whole" offset and the same legs and wide arguments, but the
     * turn is mirrored: body -14 against 14, chest -34 against 36 and head 40 against -40.
     */
    static final GreenCappedPose HIT_1 = GreenCappedPose.pose()
            .p("whole", 0, -1, -1.5f)
            .d("body", 0, -14, 0).d("chest", 0, -34, 0).d("head", -2, 40, 0)
            .arm(-88, -45, 0, -8, 0, 0, 0).free(-15, -10, -25, -30)
            .legs(-30, 10, 4, 18, 14, -6).wide(8);
    /**
     * Like WIND_R2, this pose is made from its base through with() and changes only chest, head
     * and arm. Here the chest goes from -34 to -46.
     */
    static final GreenCappedPose FOLLOW_1 = HIT_1.with(GreenCappedPose.pose()
            .d("chest", 0, -46, 0).d("head", -2, 46, 0).arm(-82, -78, 0, -10, 0, 0, 0));
    static final GreenCappedPose WIND_L = FOLLOW_1.with(GreenCappedPose.pose()
            .d("chest", 0, -48, 0).arm(-84, -86, 0, -14, 0, 0, 0));
    static final GreenCappedPose HIT_2 = GreenCappedPose.pose()
            .p("whole", 0, -1, -1.5f)
            .d("body", 0, 14, 0).d("chest", 0, 36, 0).d("head", -2, -40, 0)
            .arm(-90, 65, 0, -6, 0, 0, 0).free(-40, -30, -25, -60)
            .legs(-30, 10, 4, 18, 14, -6).wide(8);
    static final GreenCappedPose FOLLOW_2 = HIT_2.with(GreenCappedPose.pose()
            .d("chest", 0, 46, 0).d("head", -2, -46, 0).arm(-82, 98, 0, -10, 0, 0, 0));
    static final GreenCappedPose LOW = GreenCappedPose.pose()
            .p("whole", 0, -2.5f, 0)
            .d("body", 16, 10, 0).d("chest", 6, 24, 0).d("head", -14, -30, 0)
            .arm(25, 30, 25, -15, 40, 0, 0).free(-30, -20, -20, -50)
            .legs(-35, 25, -5, 20, 25, -10).wide(9);
    /**
     * Unlike the other HIT poses, this one sets no wide() value, and its "whole" offset is 1 up
     * rather than -1.
     */
    static final GreenCappedPose HIT_3 = GreenCappedPose.pose()
            .p("whole", 0, 1, -2)
            .d("body", -8, -12, 0).d("chest", -10, -28, 0).d("head", 10, 30, 0)
            .arm(-160, -35, 0, -10, 0, 0, 0).free(-30, -20, -30, -40)
            .legs(-28, 8, 0, 24, 8, -4);
    static final GreenCappedPose FOLLOW_3 = HIT_3.with(GreenCappedPose.pose()
            .d("chest", -10, -34, 0).arm(-168, -45, 0, -5, -10, 0, 0));

    static final GreenCappedPose T_WIND = GreenCappedPose.pose()
            .d("body", 0, 14, 0).d("chest", 0, 40, 0).d("head", 0, -44, 0)
            .arm(-60, 110, 0, -30, 0, 0, 0).free(-40, -20, -20, -60)
            .with(LEGS_WIDE);
    static final GreenCappedPose T_FLING = GreenCappedPose.pose()
            .p("whole", 0, -1, -1.5f)
            .d("body", 4, -10, 0).d("chest", 4, -30, 0).d("head", -4, 32, 0)
            .arm(-90, -20, 0, -5, 0, 0, 0).free(-20, -10, -25, -30)
            .legs(-30, 10, 4, 18, 14, -6).wide(8);
    static final GreenCappedPose T_OUT = GreenCappedPose.pose()
            .d("body", 4, -4, 0).d("chest", 8, -8, 0).d("head", -6, 10, 0)
            .arm(-75, 0, 0, -10, 0, 0, 0).free(-20, -10, -20, -40)
            .with(LEGS_WIDE);
    /**
     * Made from T_OUT through with(). It adds a 0.6 "whole" value on the third axis and changes
     * the chest and the seven arm arguments; clip 3 uses it as its second key.
     */
    static final GreenCappedPose T_JOLT = T_OUT.with(GreenCappedPose.pose()
            .p("whole", 0, 0, 0.6f)
            .d("chest", 4, -6, 0).arm(-66, 8, 0, -22, 60, 40, 0));

    static final GreenCappedPose H_CROUCH = GreenCappedPose.pose()
            .p("whole", 0, -2.5f, 0)
            .d("body", 10, 0, 0).d("chest", 10, 10, 0).d("head", -16, -10, 0)
            .arm(-150, 20, 0, -20, -30, 0, 0).free(-30, -10, -30, -40)
            .legs(-30, 30, -8, -26, 28, -8);
    static final GreenCappedPose H_AIR = GreenCappedPose.pose()
            .p("whole", 0, 0.5f, 0)
            .d("body", -4, 0, 0).d("chest", -6, 6, 0).d("head", 6, -6, 0)
            .arm(-175, 10, 0, -10, -20, 0, 0).free(-60, -20, -40, -40)
            .legs(-45, 50, 0, -20, 60, 0);
    static final GreenCappedPose H_THROW = GreenCappedPose.pose()
            .p("whole", 0, 0, -1)
            .d("body", 12, 0, 0).d("chest", 14, -6, 0).d("head", -18, 6, 0)
            .arm(-55, 0, 0, -10, 0, 0, 0).free(-40, -20, -40, -40)
            .legs(-35, 40, 0, -15, 50, 0);
    static final GreenCappedPose H_LAND = GreenCappedPose.pose()
            .p("whole", 0, -2, 0)
            .d("body", 10, 0, 0).d("chest", 8, 0, 0).d("head", -12, 0, 0)
            .arm(-50, 10, 0, -20, 0, 0, 0).free(-30, -20, -30, -40)
            .legs(-30, 30, -6, -20, 30, -6).wide(6);

    static final GreenCappedPose W_HOLD = GreenCappedPose.pose()
            .d("chest", 4, 6, 0).d("head", 0, -6, 0)
            .arm(-55, 15, 0, -25, 110, 0, 0).free(-10, -10, -20, -30)
            .legs(-10, 4, 0, 10, 6, -4).wide(6);
    static final GreenCappedPose B_LIFT = GreenCappedPose.pose()
            .d("body", 0, -4, 0).d("chest", -2, -8, 0).d("head", 2, 10, 0)
            .arm(-60, 40, 0, -40, 160, 0, 60).free(-40, -20, -10, -50)
            .with(LEGS_WIDE);
    static final GreenCappedPose B_HOLD = GreenCappedPose.pose()
            .p("whole", 0, -1, 0)
            .d("body", 0, -8, 0).d("chest", -4, -14, 0).d("head", 4, 18, 0)
            .arm(-92, 30, 0, -6, 180, 0, 90).free(-60, -30, -10, -60)
            .legs(-24, 10, 0, 18, 10, -6).wide(9);
    /**
     * B_RECOIL and B_FIRE are both made from B_HOLD. Each changes only "whole" and the chest;
     * B_RECOIL also passes a new set of arm arguments.
     */
    static final GreenCappedPose B_RECOIL = B_HOLD.with(GreenCappedPose.pose()
            .p("whole", 0, -1.5f, 1.2f)
            .d("chest", -10, -14, 0).arm(-96, 30, 0, -4, 180, 0, 90));
    static final GreenCappedPose B_FIRE = B_HOLD.with(GreenCappedPose.pose()
            .p("whole", 0, -1.2f, 0.6f)
            .d("chest", -6, -14, 0));

    static final GreenCappedPose S_FLING = GreenCappedPose.pose()
            .p("whole", 0, 1, 0)
            .d("chest", -14, 0, 0).d("head", 16, 0, 0)
            .arm(-175, 0, 0, -5, 0, 90, 0).free(-50, -30, -30, -50)
            .with(LEGS_WIDE);
    static final GreenCappedPose S_DOWN = GreenCappedPose.pose()
            .d("chest", 4, 0, 0).arm(-40, 0, 0, -30, 110, 0, 0);

    static final GreenCappedPose V_CROUCH = GreenCappedPose.pose()
            .p("whole", 0, -2, 0)
            .d("body", 14, 0, 0).d("chest", 12, 0, 0).d("head", -16, 0, 0)
            .arm(-20, 0, 25, -40, 140, 0, 0).free(-50, -10, -10, -80)
            .legs(-30, 30, -8, -24, 30, -8);
    /**
     * Lowers the second "whole" value from -2 to -3 and the chest pitch from 12 to 16. It is the
     * last key of clip 9.
     */
    static final GreenCappedPose V_CROUCH2 = V_CROUCH.with(GreenCappedPose.pose()
            .p("whole", 0, -3, 0).d("chest", 16, 0, 0));

    static final GreenCappedPose SPIN_OUT = GreenCappedPose.pose()
            .p("whole", 0, -1, 0)
            .d("body", 8, 0, 0).d("chest", 4, 0, 0).d("head", -6, 0, 0)
            .arm(-90, 90, 0, -5, 0, 0, 0).free(-80, -60, 0, -20)
            .legs(-20, 20, -4, -10, 20, -4).wide(10);

    static final GreenCappedPose GUARD_UP = GreenCappedPose.pose()
            .p("whole", 0, -1, 1)
            .d("body", 0, -6, 0).d("chest", -8, -12, 0).d("head", 6, 14, 0)
            .arm(-80, 28, 0, -10, 180, 0, 90).free(-50, -20, -10, -60)
            .legs(-10, 8, 0, 22, 14, -6).wide(8);
    static final GreenCappedPose K_CHAMBER = GreenCappedPose.pose()
            .d("body", -8, 0, 0).d("chest", -6, 0, 0).d("head", 8, 0, 0)
            .arm(-40, 30, 15, -30, 140, 0, 0).free(-30, -20, -30, -40)
            .legs(-6, 8, 0, -75, 40, -10);
    static final GreenCappedPose K_KICK = GreenCappedPose.pose()
            .p("whole", 0, 0.5f, 0)
            .d("body", -14, 0, 0).d("chest", -8, 0, 0).d("head", 12, 0, 0)
            .arm(-45, 40, 20, -30, 140, 0, 0).free(-40, -30, -40, -30)
            .legs(-4, 6, 0, -95, -45, 20);
    static final GreenCappedPose FLINCH = GreenCappedPose.pose()
            .p("whole", 0, 0, 2)
            .d("body", -24, 0, 0).d("chest", -16, 0, 8).d("head", -20, 0, 0)
            .arm(-60, 40, 40, -40, 140, 0, 0).free(-60, -20, -50, -40)
            .legs(10, 10, 0, -25, 20, 0);
    static final GreenCappedPose KNEEL = GreenCappedPose.pose()
            .p("whole", 0, -6, 1)
            .d("body", 20, 0, 0).d("chest", 10, 0, 0).d("head", -14, 0, 0)
            .arm(-10, 20, 30, -30, 120, 0, 0).free(-40, -20, -30, -50)
            .legs(30, 70, -20, -70, 40, -10);
    static final GreenCappedPose RISE = GreenCappedPose.pose()
            .p("whole", 0, -2, 0).d("body", 8, 0, 0)
            .arm(-20, 10, 15, -25, 120, 0, 0).legs(-10, 20, 0, -30, 20, 0);

    static final GreenCappedPose W_TOSS = GreenCappedPose.pose()
            .p("whole", 0, 0.5f, 0)
            .d("chest", -12, 0, 0).d("head", 18, 0, 0)
            .arm(-175, 0, 0, -5, 0, 90, 0).free(-90, -20, -40, -40)
            .with(LEGS_WIDE);
    static final GreenCappedPose W_CROUCH = GreenCappedPose.pose()
            .p("whole", 0, -3, 0)
            .d("body", 12, 0, 0).d("chest", -4, 0, 0).d("head", 10, 0, 0)
            .arm(-170, 0, 0, -5, 0, 90, 0).free(-80, -20, -40, -40)
            .legs(-40, 40, -10, -35, 40, -10);
    static final GreenCappedPose W_LEAP = GreenCappedPose.pose()
            .p("whole", 0, 6, 0)
            .d("body", -6, 0, 0).d("chest", -8, 0, 0).d("head", 12, 0, 0)
            .arm(-178, 0, 0, 0, 0, 90, 0).free(-170, 0, -20, -10)
            .legs(-60, 70, 0, -55, 70, 0);

    static final GreenCappedPose E_LOW = GreenCappedPose.pose()
            .p("whole", 0, -5, 0)
            .d("body", 24, 0, 0).d("chest", 14, 0, 0).d("head", -20, 0, 0)
            .arm(-10, 10, 30, -30, 130, 0, 0).free(-30, -20, -40, -40)
            .legs(-55, 60, -15, -40, 60, -20).wide(10);
    static final GreenCappedPose E_RISE = GreenCappedPose.pose()
            .p("whole", 0, -2, 0).d("body", 8, 0, 0).d("chest", 4, 0, 0)
            .arm(-20, 10, 15, -25, 120, 0, 0).legs(-20, 20, -5, -15, 20, -5);

    // ── Clips ────────────────────────────────────────────────────────────

    static final AnimationDefinition IDLE_CLIP =
            GreenCappedPose.clip(60f, true,
                    0, STAND,
                    30, GreenCappedPose.pose()
                            .p("whole", 0, 0.3f, 0)
                            .d("chest", -2, 0, 0)
                            .d("head", 2, 0, 0)
                            .d("ring", 4, 0, 0)
                            .d("right_forearm", -4, 0, 0)
                            .d("left_forearm", -3, 0, 0),
                    60, STAND);

    /**
     * Keys at 0 and 24 are built from the same arguments, so each pass ends on the pose it starts
     * with. The key at 12 is the key at 0 mirrored: the legs halves are swapped, (-24,0,0 |
     * 22,20,-10) becoming (22,20,-10 | -24,0,0), and the body, head and arm signs are flipped.
     * Keys 6 and 18 mirror each other in the same way.
     */
    static final AnimationDefinition WALK =
            GreenCappedPose.clip(24f, true,
                    0, GreenCappedPose.pose().legs(-24, 0, 0, 22, 20, -10)
                            .d("body", 0, 5, 0).d("head", 0, -5, 0)
                            .d("left_arm", 10, 0, 0).d("right_arm", -5, 0, 0),
                    6, GreenCappedPose.pose().p("whole", 0, 0.6f, 0).legs(-8, 4, 0, -6, 30, -12),
                    12, GreenCappedPose.pose().legs(22, 20, -10, -24, 0, 0)
                            .d("body", 0, -5, 0).d("head", 0, 5, 0)
                            .d("left_arm", -10, 0, 0).d("right_arm", 5, 0, 0),
                    18, GreenCappedPose.pose().p("whole", 0, 0.6f, 0).legs(-6, 30, -12, -8, 4, 0),
                    24, GreenCappedPose.pose().legs(-24, 0, 0, 22, 20, -10)
                            .d("body", 0, 5, 0).d("head", 0, -5, 0)
                            .d("left_arm", 10, 0, 0).d("right_arm", -5, 0, 0));

    /**
     * Slots 10 and 16 are never assigned below, so they stay null. WALK is not stored in any slot
     * and can only be reached through its own field.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[18];

    static {
        CLIPS[0] = IDLE_CLIP;
        // Runs from STAND through WIND_R, HIT_1, FOLLOW_1, WIND_L, HIT_2, FOLLOW_2, LOW, HIT_3 and
        // FOLLOW_3, and comes back to STAND at 40. A LOW.shake(1.5f) key sits between LOW at 25
        // and HIT_3 at 29.
        CLIPS[1] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[1], false,
                0, STAND,
                5, WIND_R, 7, WIND_R2, 9, HIT_1, 12, FOLLOW_1, 15, WIND_L, 18, HIT_2,
                21, FOLLOW_2, 25, LOW, 27, LOW.shake(1.5f), 29, HIT_3, 33, FOLLOW_3, 40, STAND);
        // T_OUT is keyed at 12 and at 70, with a T_OUT.shake(1.5f) key at 40 between them.
        CLIPS[2] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[2], false,
                0, STAND, 5, T_WIND, 7, T_FLING, 12, T_OUT, 40, T_OUT.shake(1.5f), 70, T_OUT);
        // Its first key is T_OUT, the same pose as clip 2's last key, so playing the two clips
        // back to back has no jump in pose.
        CLIPS[3] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[3], false,
                0, T_OUT, 2, T_JOLT, 12, STAND);
        // The last key, at 14, is H_LAND with the "whole" second value overridden to -1.5 in place
        // of -2. The clip does not return to STAND.
        CLIPS[4] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[4], false,
                0, STAND, 3, H_CROUCH, 6, H_AIR, 8, H_THROW, 11, H_LAND,
                14, H_LAND.with(GreenCappedPose.pose().p("whole", 0, -1.5f, 0)));
        // Uses a fixed length of 40f rather than a LENGTH entry. It is keyed on W_HOLD at 0 and at
        // 40, and at 20 the chest turns 12 and the head -12.
        CLIPS[5] = GreenCappedPose.clip(40f, true,
                0, W_HOLD,
                20, W_HOLD.with(GreenCappedPose.pose().d("chest", 4, 12, 0).d("head", 0, -12, 0)),
                40, W_HOLD);
        // Shake arguments alternate, 1f at 16 and -1f at 20, before the clip settles back on plain
        // B_HOLD at 24.
        CLIPS[6] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[6], false,
                0, STAND, 6, B_LIFT, 11, B_HOLD, 16, B_HOLD.shake(1f), 20, B_HOLD.shake(-1f), 24, B_HOLD);
        // Starts on B_HOLD, which is clip 6's last key. It shakes at 1.5, -1.5 and then 1 before
        // ending on B_FIRE at 30.
        CLIPS[7] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[7], false,
                0, B_HOLD, 3, B_RECOIL, 8, B_FIRE, 14, B_FIRE.shake(1.5f), 20, B_FIRE.shake(-1.5f),
                26, B_FIRE.shake(1f), 30, B_FIRE);
        // Starts on B_FIRE, clip 7's last key. S_FLING is keyed at both 3 and 10, so that pose is
        // held for 7 units.
        CLIPS[8] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[8], false,
                0, B_FIRE, 3, S_FLING, 10, S_FLING, 16, S_DOWN, 22, STAND);
        // Has no STAND key. It ends at 14 on V_CROUCH2.
        CLIPS[9] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[9], false,
                0, STAND, 6, V_CROUCH, 14, V_CROUCH2);
        // Starts on V_CROUCH, not on V_CROUCH2, which is where clip 9 ends.
        CLIPS[11] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[11], false,
                0, V_CROUCH, 3, SPIN_OUT, 20, SPIN_OUT, 26, STAND);
        CLIPS[12] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[12], false,
                0, STAND, 3, GUARD_UP, 8, GUARD_UP.shake(1f), 12, GUARD_UP);
        // Starts on GUARD_UP, clip 12's last key.
        CLIPS[13] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[13], false,
                0, GUARD_UP, 4, K_CHAMBER, 7, K_KICK, 11, K_KICK, 18, STAND);
        // KNEEL is keyed at 10. The key at 20 is KNEEL with "whole" set to -5.5 in place of -6,
        // after which RISE at 26 leads back to STAND at 30.
        CLIPS[14] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[14], false,
                0, STAND, 4, FLINCH, 10, KNEEL, 20,
                KNEEL.with(GreenCappedPose.pose().p("whole", 0, -5.5f, 1)), 26, RISE, 30, STAND);
        // Ends raised, on W_LEAP with its "whole" second value set to 7 in place of 6. There is no
        // final STAND key.
        CLIPS[15] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[15], false,
                0, STAND, 4, W_TOSS, 8, W_CROUCH, 12, W_LEAP, 18,
                W_LEAP.with(GreenCappedPose.pose().p("whole", 0, 7, 0)));
        // Starts directly on E_LOW with no STAND key and comes back to STAND at 20.
        CLIPS[17] = GreenCappedPose.clip(GreenCappedEntity.LENGTH[17], false,
                0, E_LOW, 8, E_LOW.shake(1f), 14, E_RISE, 20, STAND);
    }

    /** Returns the clip for the given action id, or null when there is none. */
    static AnimationDefinition forAction(int action) {
        // The bounds check returns null rather than throwing. Action 17 gives CLIPS[17], while -1
        // or 18 give null, as do the unfilled slots 10 and 16.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * The private constructor stops instances from being made; the class holds only static data.
     */
    private GreenCappedAnimations() {
    }
}
