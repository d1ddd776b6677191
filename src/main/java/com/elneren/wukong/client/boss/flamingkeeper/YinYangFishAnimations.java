/*
 * Builds the fixed keyframe animations for the yin-yang fish boss model on the client, and maps an
 * action number to one of them. Small partial poses on named model parts are declared first. Each
 * clip is then made by FKPose.clip from a length, a loop flag and alternating keyframe times and
 * poses, most of them composed with with. Most clip lengths come from YinYangFishEntity.LENGTH at
 * the index of the action that forAction returns them for. The clips are built once when the class
 * initializes, and forAction, wave and waveSpeed are plain lookups on the action number.
 */
package com.elneren.wukong.client.boss.flamingkeeper;

import com.elneren.wukong.boss.flamingkeeper.YinYangFishEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * 阴阳鱼动画。
 *
 * <p>由<b>可组合的姿态</b> {@link FKPose} 构成：每个动作 = 几个姿态的 {@linkplain FKPose#with(FKPose) 增量合成}。
 * 这里只负责"这一拍长什么样"，按动作编号查到对应的 {@link AnimationDefinition}。
 */
final class YinYangFishAnimations {

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private YinYangFishAnimations() {
    }

    // ───────────────────────────── 可复用的"部件态"（增量用，非完整姿态） ─────────────────────────────

    static final FKPose REST = FKPose.pose().r("jaw", 3, 0, 0);

    /**
     * JAW_OPEN and JAW_WIDE set the same two parts, and JAW_WIDE uses larger magnitudes: 52
     * against 38 on the jaw and -10 against -6 on the head.
     */
    static final FKPose JAW_OPEN = FKPose.pose().r("jaw", 38, 0, 0).r("head", -6, 0, 0);

    static final FKPose JAW_WIDE = FKPose.pose().r("jaw", 52, 0, 0).r("head", -10, 0, 0);

    /**
     * The two fins take equal values with opposite signs, so the pose stays mirrored left to
     * right. FINS_TUCKED below follows the same rule on its second and third numbers.
     */
    static final FKPose FINS_WIDE = FKPose.pose().r("fin_right", 0, 0, 22).r("fin_left", 0, 0, -22);

    static final FKPose FINS_TUCKED = FKPose.pose().r("fin_right", 0, 20, -10)
            .r("fin_left", 0, -20, 10);

    static final FKPose HEAD_UP = FKPose.pose().r("front", -10, 0, 0).r("head", -14, 0, 0)
            .r("rear", -4, 0, 0).r("tail1", -6, 0, 0);

    /**
     * TAIL_HIGH and TAIL_DOWN give the rear and tail parts first values of opposite sign. CURL_UP
     * and ARCH below likewise invert signs on the front, head, rear and tail parts, so each pair
     * forms the two ends of one bend.
     */
    static final FKPose TAIL_HIGH = FKPose.pose().r("rear", 20, 0, 0).r("tail1", 32, 0, 0)
            .r("tail2", 34, 0, 0).r("tailfin", 24, 0, 0).r("head", 8, 0, 0).r("front", 4, 0, 0);

    static final FKPose TAIL_DOWN = FKPose.pose().r("rear", -8, 0, 0).r("tail1", -20, 0, 0)
            .r("tail2", -18, 0, 0).r("tailfin", -10, 0, 0).r("head", 4, 0, 0);

    static final FKPose CURL_UP = FKPose.pose().r("front", -16, 0, 0).r("head", -12, 0, 0)
            .r("rear", 18, 0, 0).r("tail1", 24, 0, 0).r("tail2", 22, 0, 0).r("tailfin", 12, 0, 0);

    static final FKPose ARCH = FKPose.pose().r("front", 10, 0, 0).r("head", 6, 0, 0)
            .r("rear", -12, 0, 0).r("tail1", -14, 0, 0).r("tail2", -10, 0, 0);

    /**
     * CROUCH is the start pose of LEAP_AIR_CLIP and JUMP_SLAP_CLIP, and it is part of the end pose
     * of LEAP_RISE_CLIP and REFORM_CLIP.
     */
    static final FKPose CROUCH = FKPose.pose().r("front", -8, 0, 0).r("head", 4, 0, 0)
            .r("rear", 8, 0, 0).r("tail1", 10, 0, 0);

    // ───────────────────────────── 每个动作的动画 ─────────────────────────────

    static final AnimationDefinition IDLE_CLIP = FKPose.clip(40.0F, true, 0, REST,
            20, FKPose.pose().r("jaw", 7, 0, 0).with(FINS_WIDE.with(FKPose.pose().r("fin_right", 0, 0, 6).r("fin_left", 0, 0, -6))),
            40, REST);

    /**
     * Keys 20 and 28 repeat the same composed pose, so it is held for 8 units before the clip
     * relaxes into ARCH at 34.
     */
    static final AnimationDefinition EMERGE_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[1], false, 0, FINS_TUCKED,
            14, FINS_WIDE.with(HEAD_UP),
            20, JAW_WIDE.with(FINS_WIDE).with(HEAD_UP),
            28, JAW_WIDE.with(FINS_WIDE).with(HEAD_UP),
            34, REST.with(ARCH),
            46, REST.with(FINS_WIDE),
            56, REST);

    /**
     * Builds the wind-up turn for one side. side multiplies only the second number of each part,
     * so side -1 and side 1 give mirror images: tail1 gets -26 for side -1 and 26 for side 1,
     * while head's 4 and jaw's 10 do not change. The pose at 12 equals the first keyframe of
     * whipLash for the same side, apart from the jaw key.
     */
    static AnimationDefinition whipTurn(int side) {
        return FKPose.clip(YinYangFishEntity.LENGTH[2], false, 0, REST,
                12, FKPose.pose().r("head", 4, 22 * side, 0).r("front", 0, 10 * side, 0)
                        .r("rear", 0, 16 * side, 0).r("tail1", 0, 26 * side, 0)
                        .r("tail2", 0, 26 * side, 0).r("tailfin", 0, 18 * side, 0)
                        .r("jaw", 10, 0, 0));
    }

    /**
     * Starting from the wind-up pose, the tail swings further toward the side by key 5 (tail2 goes
     * from 26 to 36 times side). By key 10 it crosses to the opposite side (tail2 at -34 times
     * side), and it settles to REST at 16.
     */
    static AnimationDefinition whipLash(int side) {
        return FKPose.clip(YinYangFishEntity.LENGTH[3], false, 0,
                FKPose.pose().r("head", 4, 22 * side, 0).r("front", 0, 10 * side, 0)
                        .r("rear", 0, 16 * side, 0).r("tail1", 0, 26 * side, 0)
                        .r("tail2", 0, 26 * side, 0).r("tailfin", 0, 18 * side, 0),
                5, FKPose.pose().r("head", 0, 10 * side, 0).r("rear", 0, 22 * side, 0)
                        .r("tail1", 0, 34 * side, 0).r("tail2", 0, 36 * side, 0).r("tailfin", 0, 30 * side, 0),
                10, FKPose.pose().r("head", 0, -6 * side, 0).r("rear", 0, -18 * side, 0)
                        .r("tail1", 0, -30 * side, 0).r("tail2", 0, -34 * side, 0).r("tailfin", 0, -26 * side, 0),
                16, REST);
    }

    /**
     * whipTurn reads REST when it runs, so these arrays must stay below the part poses or they
     * would be built while REST is still null. Index 0 holds side -1 and index 1 holds side 1,
     * matching the index forAction computes.
     */
    static final AnimationDefinition[] WHIP_TURN = {whipTurn(-1), whipTurn(1)};

    static final AnimationDefinition[] WHIP_LASH = {whipLash(-1), whipLash(1)};

    static final AnimationDefinition TS_TURN_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[4], false, 0, REST,
            16, TAIL_HIGH.with(FINS_WIDE));

    /**
     * Opens on exactly the pose TS_TURN_CLIP ends on, so going from turn to slam starts without a
     * jump. Keys 6 and 12 hold TAIL_DOWN.
     */
    static final AnimationDefinition TS_SLAM_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[5], false, 0, TAIL_HIGH.with(FINS_WIDE),
            3, TAIL_HIGH.with(FKPose.pose().r("tail1", 40, 0, 0)),
            6, TAIL_DOWN,
            12, TAIL_DOWN,
            18, REST);

    /**
     * Both keys are REST, so this clip keeps the model at rest for its whole length.
     */
    static final AnimationDefinition TS_RECOVER_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[6], false, 0, REST,
            18, REST);

    static final AnimationDefinition SPRAY_REAR_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[7], false, 0, REST,
            18, HEAD_UP.with(JAW_OPEN).with(FINS_WIDE));

    /**
     * A looping clip whose first and last keys match, which keeps the loop seamless. Its start
     * equals the end of SPRAY_REAR_CLIP, and only the key at 6 adds extra jaw and head values.
     */
    static final AnimationDefinition SPRAY_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[8], true, 0,
            HEAD_UP.with(JAW_OPEN).with(FINS_WIDE),
            6, HEAD_UP.with(JAW_OPEN).with(FINS_WIDE).with(FKPose.pose().r("jaw", 42, 0, 0).r("head", -16, 2, 0)),
            12, HEAD_UP.with(JAW_OPEN).with(FINS_WIDE));

    /**
     * Starts from HEAD_UP with JAW_OPEN but without the FINS_WIDE that SPRAY_CLIP carries.
     */
    static final AnimationDefinition SPRAY_END_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[9], false, 0,
            HEAD_UP.with(JAW_OPEN), 14, REST);

    static final AnimationDefinition SLASH_RISE_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[10], false, 0, REST,
            14, HEAD_UP.with(FKPose.pose().r("head", -20, 0, 0).r("jaw", 22, 0, 0).r("tail1", 8, 0, 0)).with(FINS_WIDE));

    /**
     * Starts on HEAD_UP with jaw 22, the values SLASH_RISE_CLIP ends with minus its extra head,
     * tail1 and fin values. Keys 3 and 14 share their tail values and differ only in the jaw (26
     * against 20).
     */
    static final AnimationDefinition SLASH_SPIN_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[11], false, 0,
            HEAD_UP.with(FKPose.pose().r("jaw", 22, 0, 0)),
            3, FKPose.pose().r("rear", 0, 16, 0).r("tail1", 0, 24, 0).r("tail2", 0, 26, 0)
                    .r("tailfin", 0, 20, 0).r("jaw", 26, 0, 0).with(FINS_TUCKED),
            14, FKPose.pose().r("rear", 0, 16, 0).r("tail1", 0, 24, 0).r("tail2", 0, 26, 0)
                    .r("tailfin", 0, 20, 0).r("jaw", 20, 0, 0).with(FINS_TUCKED),
            18, REST);

    /**
     * forAction also returns this clip for action 29, so both actions take LENGTH[12]. Only the
     * jaw moves, from 20 to 14, over 40 units.
     */
    static final AnimationDefinition ZIGZAG_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[12], false, 0,
            FINS_TUCKED.with(FKPose.pose().r("jaw", 20, 0, 0)),
            40, FINS_TUCKED.with(FKPose.pose().r("jaw", 14, 0, 0)));

    /**
     * Keys 10, 14 and 18 set the head's second value to 0, 2 and -2 for a small shake. The pose is
     * then held until 90, eases to HEAD_UP with JAW_OPEN at 106 and reaches REST at 120.
     */
    static final AnimationDefinition ROAR_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[13], false, 0, REST,
            10, HEAD_UP.with(JAW_WIDE).with(FINS_WIDE).with(FKPose.pose().r("head", -24, 0, 0).r("front", -14, 0, 0)),
            14, HEAD_UP.with(JAW_WIDE).with(FINS_WIDE).with(FKPose.pose().r("head", -26, 2, 0).r("front", -14, 0, 0)),
            18, HEAD_UP.with(JAW_WIDE).with(FINS_WIDE).with(FKPose.pose().r("head", -24, -2, 0).r("front", -14, 0, 0)),
            90, HEAD_UP.with(JAW_WIDE).with(FINS_WIDE).with(FKPose.pose().r("head", -26, 0, 0).r("front", -14, 0, 0)),
            106, HEAD_UP.with(JAW_OPEN),
            120, REST);

    /**
     * Both keys are FINS_TUCKED, so the fins stay tucked throughout. wave also gives action 14
     * zero amplitude.
     */
    static final AnimationDefinition ROLL_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[14], false, 0, FINS_TUCKED,
            34, FINS_TUCKED);

    /**
     * Between 20 and 42 the jaw opens at 22, 30 and 38 and closes at 26, 34 and 42. That gives
     * three mouth openings, eight units apart.
     */
    static final AnimationDefinition SPEW_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[15], false, 0, REST,
            16, REST,
            20, HEAD_UP,
            22, HEAD_UP.with(JAW_OPEN),
            26, HEAD_UP,
            30, HEAD_UP.with(JAW_OPEN),
            34, HEAD_UP,
            38, HEAD_UP.with(JAW_OPEN),
            42, HEAD_UP,
            46, REST);

    static final AnimationDefinition VOLLEY_RISE_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[16], false, 0, REST,
            30, CURL_UP.with(FINS_WIDE));

    /**
     * Unlike most clips, this one uses a fixed looping length of 6.0 instead of a LENGTH entry.
     * Keys 0 and 6 match, and at 3 the jaw drops from 34 to 12.
     */
    static final AnimationDefinition VOLLEY_FIRE_CLIP = FKPose.clip(6.0F, true, 0,
            CURL_UP.with(FINS_WIDE).with(FKPose.pose().r("jaw", 34, 0, 0)),
            3, CURL_UP.with(FINS_WIDE).with(FKPose.pose().r("jaw", 12, 0, 0).r("head", -16, 0, 0)),
            6, CURL_UP.with(FINS_WIDE).with(FKPose.pose().r("jaw", 34, 0, 0)));

    /**
     * Starts on CURL_UP, the base pose that VOLLEY_RISE_CLIP ends on and VOLLEY_FIRE_CLIP loops
     * around.
     */
    static final AnimationDefinition VOLLEY_DIVE_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[18], false, 0, CURL_UP,
            10, ARCH.with(FINS_TUCKED),
            24, REST.with(FINS_WIDE),
            30, REST);

    static final AnimationDefinition LEAP_RISE_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[19], false, 0, REST,
            12, CROUCH.with(FINS_TUCKED));

    /**
     * Starts on CROUCH, which LEAP_RISE_CLIP ends on combined with FINS_TUCKED.
     */
    static final AnimationDefinition LEAP_AIR_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[20], false, 0, CROUCH,
            8, ARCH.with(FINS_WIDE).with(FKPose.pose().r("jaw", 24, 0, 0)),
            22, ARCH.with(FINS_WIDE));

    static final AnimationDefinition LEAP_LAND_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[21], false, 0,
            FINS_WIDE.with(FKPose.pose().r("fin_right", 0, 0, 30).r("fin_left", 0, 0, -30).r("jaw", 20, 0, 0)),
            20, REST);

    static final AnimationDefinition TAILSPIN_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[22], false, 0, REST,
            4, FKPose.pose().r("rear", 0, 14, 0).r("tail1", 0, 22, 0).r("tail2", 0, 22, 0)
                    .r("tailfin", 0, 18, 0).with(FINS_TUCKED),
            18, FKPose.pose().r("rear", 0, 14, 0).r("tail1", 0, 22, 0).r("tail2", 0, 22, 0)
                    .r("tailfin", 0, 18, 0).with(FINS_TUCKED),
            26, REST);

    static final AnimationDefinition CHARGE_WIND_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[23], false, 0, REST,
            16, FKPose.pose().r("front", 6, 12, 0).r("head", 6, 8, 0).r("rear", 0, -16, 0)
                    .r("tail1", 0, 26, 0).r("tail2", 0, 22, 0).r("jaw", 14, 0, 0)
                    .with(FINS_TUCKED));

    /**
     * Starts with FINS_TUCKED, as CHARGE_WIND_CLIP ends, and adds its own jaw and head values.
     */
    static final AnimationDefinition CHARGE_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[24], false, 0,
            FINS_TUCKED.with(FKPose.pose().r("jaw", 28, 0, 0).r("head", 4, 0, 0)),
            26, FINS_TUCKED.with(FKPose.pose().r("jaw", 20, 0, 0)));

    /**
     * A tail flick: at 12 the rear and tail parts get positive first values, and three units
     * later, at 15, negative ones.
     */
    static final AnimationDefinition JUMP_SLAP_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[25], false, 0, CROUCH,
            8, ARCH.with(FINS_WIDE),
            12, ARCH.with(FINS_WIDE).with(FKPose.pose().r("rear", 18, 0, 0).r("tail1", 30, 0, 0).r("tail2", 30, 0, 0)),
            15, ARCH.with(FINS_WIDE).with(FKPose.pose().r("rear", -16, 0, 0).r("tail1", -30, 0, 0).r("tail2", -26, 0, 0)),
            26, REST.with(FINS_WIDE),
            34, REST);

    /**
     * forAction uses this clip for actions 26 and 27, so both share LENGTH[26]. It ends on
     * CURL_UP, which REFORM_CLIP begins with plus FINS_WIDE.
     */
    static final AnimationDefinition SPLIT_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[26], false, 0, REST,
            8, FINS_WIDE.with(JAW_OPEN).with(CURL_UP),
            16, CURL_UP);

    static final AnimationDefinition REFORM_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[28], false, 0,
            CURL_UP.with(FINS_WIDE),
            12, CROUCH.with(FINS_TUCKED));

    static final AnimationDefinition SHIFT_CLIP = FKPose.clip(YinYangFishEntity.LENGTH[30], false, 0, REST,
            8, CURL_UP.with(FINS_WIDE),
            20, ARCH.with(FINS_WIDE),
            28, REST);

    /**
     * Loops over a fixed 16.0. Key 8 flips the sign of the head and tail second values (16 to -16,
     * -24 to 24), and keys 0 and 16 are equal, so the sway repeats without a jump.
     */
    static final AnimationDefinition STUNNED_CLIP = FKPose.clip(16.0F, true, 0,
            FKPose.pose().r("head", -10, 16, 0).r("jaw", 30, 0, 0).r("rear", 0, -18, 0)
                    .r("tail1", 10, -24, 0).r("tail2", 0, -20, 0).with(FINS_WIDE),
            8, FKPose.pose().r("head", -4, -16, 0).r("jaw", 8, 0, 0).r("rear", 0, 18, 0)
                    .r("tail1", -6, 24, 0).r("tail2", 0, 20, 0).r("fin_right", 0, 0, 30).r("fin_left", 0, 0, -10),
            16, FKPose.pose().r("head", -10, 16, 0).r("jaw", 30, 0, 0).r("rear", 0, -18, 0)
                    .r("tail1", 10, -24, 0).r("tail2", 0, -20, 0).with(FINS_WIDE));

    // ───────────────────────────── 动作 ↔ 动画映射 ─────────────────────────────

    /** {@code action} 对应的动画；side 仅影响左右两套朝向的动画。未列出的动作用 {@link #IDLE_CLIP}。 */
    static AnimationDefinition forAction(int action, int side) {
        // Any side above zero picks index 1, and zero or negative picks 0. For example, side 0
        // gives WHIP_TURN[0], which was built with whipTurn(-1).
        int s = side > 0 ? 1 : 0;
        // Action 0 has no case of its own and reaches IDLE_CLIP through default.
        return switch (action) {
            case 1 -> EMERGE_CLIP;
            case 2 -> WHIP_TURN[s];
            case 3 -> WHIP_LASH[s];
            case 4 -> TS_TURN_CLIP;
            case 5 -> TS_SLAM_CLIP;
            case 6 -> TS_RECOVER_CLIP;
            case 7 -> SPRAY_REAR_CLIP;
            case 8 -> SPRAY_CLIP;
            case 9 -> SPRAY_END_CLIP;
            case 10 -> SLASH_RISE_CLIP;
            case 11 -> SLASH_SPIN_CLIP;
            case 12, 29 -> ZIGZAG_CLIP;
            case 13 -> ROAR_CLIP;
            case 14 -> ROLL_CLIP;
            case 15 -> SPEW_CLIP;
            case 16 -> VOLLEY_RISE_CLIP;
            case 17 -> VOLLEY_FIRE_CLIP;
            case 18 -> VOLLEY_DIVE_CLIP;
            case 19 -> LEAP_RISE_CLIP;
            case 20 -> LEAP_AIR_CLIP;
            case 21 -> LEAP_LAND_CLIP;
            case 22 -> TAILSPIN_CLIP;
            case 23 -> CHARGE_WIND_CLIP;
            case 24 -> CHARGE_CLIP;
            case 25 -> JUMP_SLAP_CLIP;
            case 26, 27 -> SPLIT_CLIP;
            case 28 -> REFORM_CLIP;
            case 30 -> SHIFT_CLIP;
            case 31 -> STUNNED_CLIP;
            default -> IDLE_CLIP;
        };
    }

    /** 摆尾振幅：按动作取值，其余动作给 0.05。 */
    static float wave(int action, float age) {
        // Action 0 gets 0.13, while actions without a case get 0.05. Actions 12, 29, 24 and 15
        // share the largest amplitude, 0.20. Each action number appears in only one case, so the
        // order of the cases does not change any result.
        return switch (action) {
            case 2, 3, 4, 5, 11, 14, 22, 31 -> 0.0F;   // 尾巴交给动作本身，不叠摆动
            case 13 -> 0.09F;
            case 12, 29 -> 0.20F;
            case 24 -> 0.20F;
            case 15 -> 0.20F;
            case 1 -> 0.09F;
            case 16, 18, 20 -> 0.07F;
            case 0 -> 0.13F;
            default -> 0.05F;
        };
    }

    /** 摆尾角频率：部分动作更快，其余 0.24。 */
    static float waveSpeed(int action) {
        // Actions 12, 24 and 29 pair the fastest speed, 0.55, with wave's 0.20 amplitude, and
        // action 13 gets 0.45. Action 15 shares the 0.20 amplitude but keeps the default speed of
        // 0.24.
        return switch (action) {
            case 12, 24, 29 -> 0.55F;
            case 13 -> 0.45F;
            default -> 0.24F;
        };
    }
}
