/*
 * Builds the boss's animation data as static constants. Whole-body poses come from LingzhiPose's
 * chained builder calls, and variants come from calling with on a base pose and passing a partial
 * pose. Keyframed AnimationDefinition clips come from LingzhiPose.clip, which takes a length, a
 * loop flag, then alternating time and pose arguments. The static block fills a 16-slot array with
 * one clip per action id, using lengths from LingzhiGuaiEntity.LENGTH, and forAction reads from
 * that array. Static fields initialize in text order, so each base pose sits above every pose and
 * clip that uses it.
 */
package com.elneren.wukong.client.boss.lingzhiguai;

import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed poses and clips for the Lingzhi Guai boss. Pose values are
 * signed degrees (and offsets for the hips).
 */
final class LingzhiGuaiAnimations {

    // ---- poses ---------------------------------------------------------
    static final LingzhiPose STANCE = LingzhiPose.pose().right(32, -1, 1, -49)
            .mace(55, 35, 10, 20).left(39, -1, 0, -53)
            .legs(-6, 4, 2, 4, 2, -2).wide(3);
    /**
     * UPPER_LOW and UPPER_TOP are the two ends of the upward strike in clip 4, and UPPER_LOW is
     * also the opening frame of clip 2.
     */
    static final LingzhiPose UPPER_LOW = LingzhiPose.pose().hips(0, -3, 0.5f, 20).body(26, 25, 0)
            .neck(-22, -10, 0).right(30, 4, 12, -67).mace(17, 129, 24, 0)
            .left(12, 60, 25, -38).legs(-30, 40, -10, -10, 30, -12).wide(5);
    static final LingzhiPose UPPER_TOP = LingzhiPose.pose().hips(0, 0.5f, -0.5f, -10).body(-10, -10, 0)
            .neck(8, 6, 0).right(-22, 1, 3, -133).mace(40, 152, 166, 0)
            .left(-97, 12, -36, -45).legs(-14, 8, 4, 8, 6, -2).wide(4);
    /**
     * The SWING_R and SWING_L sets mirror each other: hips' fourth value, body's second and neck's
     * second flip sign (25/35/-25 here against -25/-35/25 in SWING_L_WIND), and the two
     * three-value halves of legs swap places.
     */
    static final LingzhiPose SWING_R_WIND = LingzhiPose.pose().hips(0, -1, 0.5f, 25).body(6, 35, 0)
            .neck(-4, -25, 0).right(30, -20, 24, -109).mace(1, 124, 71, 0)
            .left(18, 47, 25, -73).legs(-14, 10, 2, 8, 10, -2).wide(5);
    static final LingzhiPose SWING_R_HIT = LingzhiPose.pose().hips(0, -1.5f, -0.5f, -5).body(10, -5, 0)
            .neck(-8, 4, 0).right(31, -4, -6, -103).mace(77, 90, 88, 0)
            .left(-57, 38, -33, -29).legs(-24, 18, 4, 12, 10, -2).wide(5);
    static final LingzhiPose SWING_R_FOLLOW = LingzhiPose.pose().hips(0, -1.5f, -0.5f, -25)
            .body(10, -40, 0).neck(-6, 30, 0).right(30, -18, -3, -108)
            .mace(77, 80, 83, 0).left(-13, 22, 18, -60)
            .legs(-20, 14, 4, 14, 10, -2).wide(5);
    static final LingzhiPose SWING_L_WIND = LingzhiPose.pose().hips(0, -1, 0.5f, -25).body(6, -35, 0)
            .neck(-4, 25, 0).right(32, -31, -20, -99).mace(55, -118, -87, 0)
            .left(22, 8, -18, -95).legs(8, 10, -2, -14, 10, 2).wide(5);
    static final LingzhiPose SWING_L_HIT = LingzhiPose.pose().hips(0, -1.5f, -0.5f, 5).body(10, 5, 0)
            .neck(-8, -4, 0).right(14, -35, -12, -85).mace(65, 88, 100, 0)
            .left(-11, 7, 5, -62).legs(12, 10, -2, -24, 18, 4).wide(5);
    static final LingzhiPose SWING_L_FOLLOW = LingzhiPose.pose().hips(0, -1.5f, -0.5f, 25)
            .body(10, 40, 0).neck(-6, -30, 0).right(4, -34, 8, -93)
            .mace(47, 98, 95, 0).left(6, 20, -9, -92)
            .legs(14, 10, -2, -20, 14, 4).wide(5);
    /**
     * THRUST_WIND is the shared wind-up before the thrust in clip 3 and the jab in clip 9.
     */
    static final LingzhiPose THRUST_WIND = LingzhiPose.pose().hips(0, -1, 1, 15).body(4, 15, 0)
            .neck(-4, -12, 0).right(75, -14, 3, -102).mace(31, -12, -10, 10)
            .left(29, 34, 23, -78).legs(-10, 8, 2, 6, 8, -2).wide(4);
    static final LingzhiPose THRUST = LingzhiPose.pose().hips(0, -2, -1.5f, 0).body(14, 0, 0)
            .neck(-12, 0, 0).right(32, -13, -12, -119).mace(79, 50, 61, 10)
            .left(-41, 27, -18, -63).legs(-36, 26, 8, 18, 14, -4).wide(4);
    static final LingzhiPose JAB_POSE = LingzhiPose.pose().hips(0, -1.5f, -1, 0).body(12, 0, 0)
            .neck(-10, 0, 0).right(52, -7, -12, -127).mace(76, 19, 27, 14)
            .left(6, 46, 6, -94).legs(-28, 20, 6, 14, 10, -2).wide(4);
    /**
     * The base for GATHER, AIR and REACH. Those three call with and pass only hips, body, neck and
     * legs, so they give no right, left or mace values of their own.
     */
    static final LingzhiPose OVERHEAD = LingzhiPose.pose().hips(0, 0, 0.5f, 6).body(-8, 10, 0)
            .neck(8, -6, 0).right(-118, 0, 0, -85).mace(64, 48, -141, 0)
            .left(-197, -60, 23, -25).legs(-12, 10, 2, 8, 8, -2).wide(4);
    /**
     * The second hips value runs from -5 in GATHER to 1.5 in AIR, and the legs change between the
     * two.
     */
    static final LingzhiPose GATHER = OVERHEAD.with(LingzhiPose.pose()
            .hips(0, -5, 0, 6).body(14, 10, 0).neck(-14, -6, 0)
            .legs(-44, 70, -24, -38, 64, -24));
    static final LingzhiPose AIR = OVERHEAD.with(LingzhiPose.pose().hips(0, 1.5f, 0, 6)
            .body(-12, 10, 0).legs(-62, 84, -18, -52, 74, -18));
    static final LingzhiPose REACH = OVERHEAD.with(LingzhiPose.pose().body(-14, 8, 0)
            .legs(-30, 26, 0, -20, 18, 0));
    /**
     * SMASH is the impact pose of the leap attacks. LANDED below calls with on it and passes
     * deeper hips (-6 against -3) and more body lean (34 against 30).
     */
    static final LingzhiPose SMASH = LingzhiPose.pose().hips(0, -3, -1, -4).body(30, -4, 0)
            .neck(-22, 2, 0).right(16, -10, -2, -119).mace(66, 131, 130, 0)
            .left(-62, 26, -24, -44).legs(-34, 30, 6, 16, 16, -2).wide(5);
    static final LingzhiPose LANDED = SMASH.with(LingzhiPose.pose()
            .hips(0, -6, -1, -4).body(34, -4, 0).legs(-48, 70, -22, -36, 58, -22));
    /**
     * DRAG makes no legs or wide call. The run frames built on it supply legs themselves.
     */
    static final LingzhiPose DRAG = LingzhiPose.pose().hips(0, -1.5f, 0, 10).body(24, 10, 0)
            .neck(-20, -8, 0).right(52, 2, 8, -86).mace(6, 161, 17, 0)
            .left(55, -3, -11, -104);
    /**
     * The legs halves of RUN_A and RUN_B are swapped copies: (-46,26,10 | 30,36,-16) against
     * (30,36,-16 | -46,26,10). RUN_B passes DRAG's own left values back, while RUN_A changes
     * left's first value from 55 to -20.
     */
    static final LingzhiPose RUN_A = DRAG.with(LingzhiPose.pose().hips(0, -1, 0, 10)
            .legs(-46, 26, 10, 30, 36, -16).left(-20, -3, -11, -60));
    static final LingzhiPose RUN_B = DRAG.with(LingzhiPose.pose().hips(0, -2.5f, 0, 10)
            .legs(30, 36, -16, -46, 26, 10).left(55, -3, -11, -104));
    /**
     * PLUCK keeps right and mace close to STANCE's values and sets left to (-91,-1,-20,-118). Clip
     * 8 holds it between the hop and the throw wind-up.
     */
    static final LingzhiPose PLUCK = LingzhiPose.pose().body(-4, 0, 0).neck(10, 0, 0)
            .right(33, -1, 1, -47).mace(56, 35, 11, 20).left(-91, -1, -20, -118)
            .legs(-6, 4, 2, 4, 2, -2).wide(3);
    static final LingzhiPose THROW_WIND = LingzhiPose.pose().hips(0, -0.5f, 0.5f, 25).body(4, 30, 0)
            .neck(-4, -24, 0).right(10, -27, 1, -49).mace(71, 14, 14, 20)
            .left(41, 51, 25, -120).legs(-12, 8, 2, 8, 8, -2).wide(4);
    static final LingzhiPose THROW = LingzhiPose.pose().hips(0, -1, -0.5f, -15).body(10, -25, 0)
            .neck(-8, 20, 0).right(48, 0, 2, -56).mace(40, 66, 3, 20)
            .left(-54, 24, -30, -77).legs(-24, 16, 4, 12, 10, -2).wide(4);
    /**
     * HOP_CROUCH and HOP_AIR call with on STANCE and pass hips, body, neck and legs, differing
     * mainly in the second hips value (-3 against 1.5).
     */
    static final LingzhiPose HOP_CROUCH = STANCE.with(LingzhiPose.pose()
            .hips(0, -3, 0.5f, 0).body(16, 0, 0).neck(-12, 0, 0)
            .legs(-34, 52, -18, -26, 46, -20));
    static final LingzhiPose HOP_AIR = STANCE.with(LingzhiPose.pose().hips(0, 1.5f, 1, 0)
            .body(-10, 0, 0).neck(-4, 0, 0).legs(-46, 72, -24, -34, 62, -22));
    /**
     * SPRAY_BRACE both closes the build-up in clip 12 and opens clip 13.
     */
    static final LingzhiPose SPRAY_BRACE = LingzhiPose.pose().hips(0, -3, 0.5f, 0).body(24, 0, 0)
            .neck(20, 0, 0).right(44, -1, -2, -107).mace(41, -82, -53, 10)
            .left(6, 22, 10, -73).legs(-32, 50, -18, -24, 44, -20).wide(5);
    static final LingzhiPose SPRAY_OUT = LingzhiPose.pose().hips(0, -1.5f, -1, 0).body(6, 0, 0)
            .neck(34, 0, 0).right(75, 0, 18, -85).mace(20, 169, 26, 10)
            .left(75, 0, -19, -90).legs(-30, 22, 6, 14, 12, -2).wide(5);
    /**
     * MSWING_HIT and MSWING_FOLLOW finish the overhead swing in clip 14. MSWING_FOLLOW is also the
     * first frame of clip 15.
     */
    static final LingzhiPose MSWING_HIT = LingzhiPose.pose().hips(0, -2.5f, -1, -12).body(24, -20, 0)
            .neck(-18, 16, 0).right(35, -4, -5, -118).mace(77, 102, 99, 0)
            .left(-33, 34, 16, -38).legs(-30, 26, 6, 16, 16, -2).wide(5);
    static final LingzhiPose MSWING_FOLLOW = LingzhiPose.pose().hips(0, -2, -0.5f, -25)
            .body(18, -35, 0).neck(-12, 30, 0).right(29, -15, -4, -108)
            .mace(74, 78, 79, 0).left(-26, 24, 17, -43)
            .legs(-24, 18, 4, 14, 12, -2).wide(5);
    /**
     * HERB_POSE is STANCE with only the neck overridden, and clip 1 holds it for its whole length.
     */
    static final LingzhiPose HERB_POSE = STANCE.with(LingzhiPose.pose().neck(-22, 0, 0));
    /**
     * FLINCH passes values for every group except mace, and clip 11 moves out to it and back.
     */
    static final LingzhiPose FLINCH = STANCE.with(LingzhiPose.pose().hips(0, 0, 2, 0)
            .body(-16, 0, 0).neck(-14, 0, 0).right(10, 0, 20, -40)
            .left(10, 0, -24, -40).legs(10, 10, 0, -18, 14, 0));
    /**
     * A looping clip whose first and last keyframes are both STANCE. The loop closes without a
     * jump, with a slight rise of hips, body and neck at 25.
     */
    static final AnimationDefinition IDLE_CLIP = LingzhiPose.clip(50f, true,
            0, STANCE,
            25, STANCE.with(LingzhiPose.pose().hips(0, 0.3f, 0, 0).body(-2, 0, 0).neck(3, 0, 0)),
            50, STANCE);
    /**
     * The partial poses here set only legs, hips, body and left. At 0 and 12 the two legs halves
     * swap, and likewise at 6 and 18, giving alternating steps. Keyframe 24 repeats keyframe 0 so
     * the loop joins up.
     */
    static final AnimationDefinition WALK = LingzhiPose.clip(24f, true,
            0, LingzhiPose.pose().legs(-28, 8, 6, 20, 26, -10).body(0, 6, 2).left(-16, 0, 0, 0),
            6, LingzhiPose.pose().hips(0, 0.6f, 0, 0).legs(-8, 6, 0, 4, 40, -14),
            12, LingzhiPose.pose().legs(20, 26, -10, -28, 8, 6).body(0, -6, -2).left(12, 0, 0, 0),
            18, LingzhiPose.pose().hips(0, 0.6f, 0, 0).legs(4, 40, -14, -8, 6, 0),
            24, LingzhiPose.pose().legs(-28, 8, 6, 20, 26, -10).body(0, 6, 2).left(-16, 0, 0, 0));
    // indexed by action id, lengths taken from the entity's action table
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];
    static {
        CLIPS[0] = IDLE_CLIP;
        // A looping clip with HERB_POSE at both time 0 and LENGTH[1]. The pose stays fixed for the
        // whole action.
        CLIPS[1] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[1], true, 0, HERB_POSE, LingzhiGuaiEntity.LENGTH[1],
                HERB_POSE);
        // The only attack clip here besides 13 and 15 that opens on something other than STANCE.
        // It starts at UPPER_LOW and sweeps through the right-hand swing.
        CLIPS[2] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[2], false, 0,
                UPPER_LOW,
                8,  SWING_R_WIND.with(LingzhiPose.pose().hips(0, -2, 0.5f, 25)),
                12, SWING_R_HIT,
                16, SWING_R_FOLLOW,
                26, SWING_R_FOLLOW.with(LingzhiPose.pose().body(6, -30, 0)),
                40, STANCE);
        // A three-hit combo: right swing from 10 to 18, left swing from 26 to 34, then the thrust
        // wound up at 41. THRUST is keyed at both 46 and 54, so the clip holds the thrust across
        // that span before easing back to STANCE at 66.
        CLIPS[3] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[3], false, 0,
                STANCE,
                10, SWING_R_WIND,
                14, SWING_R_HIT,
                18, SWING_R_FOLLOW,
                26, SWING_L_WIND,
                30, SWING_L_HIT,
                34, SWING_L_FOLLOW,
                41, THRUST_WIND,
                46, THRUST,
                54, THRUST,
                62, STANCE.with(LingzhiPose.pose().body(6, 0, 0)),
                66, STANCE);
        // UPPER_LOW is reached at 9 and pushed slightly deeper at 12 (hips -3.5 and 22 against -3
        // and 20). UPPER_TOP is keyed at both 15 and 22, holding the top of the strike.
        CLIPS[4] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[4], false, 0,
                STANCE,
                9, UPPER_LOW,
                12, UPPER_LOW.with(LingzhiPose.pose().hips(0, -3.5f, 0.5f, 22)),
                15, UPPER_TOP,
                22, UPPER_TOP,
                32, STANCE.with(LingzhiPose.pose().body(-4, 0, 0)),
                40, STANCE);
        // The leap-smash sequence GATHER, AIR, REACH, LANDED, SMASH. Clips 6 and 7 reuse it with
        // different lead-ins and timings.
        CLIPS[5] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[5], false, 0,
                STANCE,
                7,  GATHER,
                10, OVERHEAD.with(LingzhiPose.pose().legs(10, 0, 10, 14, 0, 10)),
                16, AIR,
                23, REACH,
                25, LANDED,
                34, SMASH,
                42, SMASH.with(LingzhiPose.pose().hips(0, -1.5f, -0.5f, -2).body(16, -2, 0)),
                50, STANCE);
        // RUN_A and RUN_B alternate every 4 from 3 to 27, giving seven run frames before the same
        // leap sequence starts at 30.
        CLIPS[6] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[6], false, 0,
                STANCE,
                3,  RUN_A,
                7,  RUN_B,
                11, RUN_A,
                15, RUN_B,
                19, RUN_A,
                23, RUN_B,
                27, RUN_A,
                30, GATHER,
                36, AIR,
                41, REACH,
                43, LANDED,
                54, SMASH,
                66, STANCE);
        // Opens with two SWING_R_FOLLOW frames, the second passing hips (0,-2,0,-20), then leaps.
        // This clip shares times 10 through 23 with clip 5's GATHER-to-LANDED run, except AIR
        // lands at 16 in both and REACH at 21 here against 23.
        CLIPS[7] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[7], false, 0,
                STANCE,
                4,  SWING_R_FOLLOW,
                8,  SWING_R_FOLLOW.with(LingzhiPose.pose().hips(0, -2, 0, -20)),
                10, GATHER,
                16, AIR,
                21, REACH,
                23, LANDED,
                34, SMASH,
                50, STANCE);
        // A crouch-air-crouch hop from 2 to 8, a pluck whose neck value rises from 10 to 16, then
        // a throw keyed at 22 and 28 and held between them. Recovery to STANCE finishes at 56.
        CLIPS[8] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[8], false, 0,
                STANCE,
                2,  HOP_CROUCH,
                5,  HOP_AIR,
                8,  HOP_CROUCH,
                14, PLUCK,
                17, PLUCK.with(LingzhiPose.pose().neck(16, 0, 0)),
                19, THROW_WIND,
                22, THROW,
                28, THROW,
                38, STANCE.with(LingzhiPose.pose().neck(-6, 0, 0)),
                56, STANCE);
        // A short jab: wind-up at 5, JAB_POSE keyed at 9 and 14 so it holds, then back to STANCE
        // at 22.
        CLIPS[9] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[9], false, 0,
                STANCE,
                5,  THRUST_WIND,
                9,  JAB_POSE,
                14, JAB_POSE,
                22, STANCE);
        // A single right-hand swing using the same three poses as clip 3's first hit, but with the
        // follow-through easing to STANCE by 26.
        CLIPS[10] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[10], false, 0,
                STANCE,
                6,  SWING_R_WIND,
                10, SWING_R_HIT,
                14, SWING_R_FOLLOW,
                26, STANCE);
        CLIPS[11] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[11], false, 0,
                STANCE,
                4,  FLINCH,
                12, FLINCH.with(LingzhiPose.pose().body(-8, 8, 0).neck(-6, 10, 0)),
                22, STANCE);
        // SPRAY_BRACE alternates with a variant whose second hips value is -3.4 instead of -3, at
        // 13 and 27. This gives a small bob while the brace is held until 30.
        CLIPS[12] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[12], false, 0,
                STANCE,
                6,  SPRAY_BRACE,
                13, SPRAY_BRACE.with(LingzhiPose.pose().hips(0, -3.4f, 0.5f, 0)),
                20, SPRAY_BRACE,
                27, SPRAY_BRACE.with(LingzhiPose.pose().hips(0, -3.4f, 0.5f, 0)),
                30, SPRAY_BRACE,
                34, STANCE);
        // Opens on SPRAY_BRACE rather than STANCE. The neck value then rises from 34 in SPRAY_OUT
        // to 40 at 10 and returns by 18.
        CLIPS[13] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[13], false, 0,
                SPRAY_BRACE,
                3,  SPRAY_OUT,
                10, SPRAY_OUT.with(LingzhiPose.pose().neck(40, 0, 0)),
                18, SPRAY_OUT,
                30, STANCE);
        // OVERHEAD at 7 is shifted at 11 with raised hips and body (12 and -12/16) just before
        // MSWING_HIT at 13.
        CLIPS[14] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[14], false, 0,
                STANCE,
                7,  OVERHEAD,
                11, OVERHEAD.with(LingzhiPose.pose().hips(0, 0.5f, 0.5f, 12).body(-12, 16, 0)),
                13, MSWING_HIT,
                17, MSWING_FOLLOW,
                24, MSWING_FOLLOW.with(LingzhiPose.pose().body(12, -28, 0)),
                32, STANCE);
        // Opens on MSWING_FOLLOW, the pose clip 14 reaches at 17, then runs the left-hand swing
        // set and settles at 24.
        CLIPS[15] = LingzhiPose.clip(LingzhiGuaiEntity.LENGTH[15], false, 0,
                MSWING_FOLLOW,
                4,  SWING_L_WIND,
                7,  SWING_L_HIT,
                11, SWING_L_FOLLOW,
                24, STANCE);
    }

    /**
     * Ids 0 through 15 each have a clip assigned in the static block, so any id in that range
     * returns non-null. Any other id, such as -1 or 16, returns null.
     */
    static AnimationDefinition forAction(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    static final int[][] WHIRLS = new int[][]{
            {3, 6, 14}, {3, 22, 30},
            {10, 2, 10},
            {7, 1, 9}
    };

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private LingzhiGuaiAnimations() {}
}
