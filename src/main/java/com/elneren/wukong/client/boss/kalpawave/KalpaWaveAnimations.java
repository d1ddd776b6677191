/*
 * Builds every keyframe pose and animation clip for the boss once, when the class is first
 * initialized. Poses are chained from KalpaWavePose.pose() with p and r calls on named parts, with
 * legs and wings for grouped parts, and some poses are layered onto others with with. Clips come
 * from KalpaWavePose.clip, which takes a length, a loop flag, and alternating tick and pose pairs.
 * Many keyframe ticks are read from KalpaWaveEntity constants (LENGTH, STOMP_AT, JUMP_OFF,
 * JUMP_TICKS, VOLLEY_AT, SEED_AT), so the poses line up with the entity's action timing. The
 * static block stores one clip per action number in CLIPS, forAction looks clips up, and DEATH is
 * kept separately.
 */
package com.elneren.wukong.client.boss.kalpawave;

import com.elneren.wukong.boss.kalpawave.KalpaWaveEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * 劫波法身的关键帧姿势与动画片段。
 *
 * 姿势由 {@link KalpaWavePose} 组合而成，片段按动作编号存放，
 * 关键帧时刻与实体一侧的时序常量（踏地、跳跃、投掷等）对齐。
 */
final class KalpaWaveAnimations {

    // ================== 0 · 站立 / 重心偏移 ==================
    /** 默认站姿。 */
    static final KalpaWavePose STAND = KalpaWavePose.pose();
    /** 重心移向一侧，身体微倾。 */
    static final KalpaWavePose ON_LEFT = KalpaWavePose.pose()
            .p("whole", 1.5f, 0, 0).r("whole", 0, 0, 4)
            .r("ornament", 0, 0, -3);
    /** ON_LEFT 的镜像。 */
    static final KalpaWavePose ON_RIGHT = KalpaWavePose.pose()
            .p("whole", -1.5f, 0, 0).r("whole", 0, 0, -4)
            .r("ornament", 0, 0, 3);

    // ================== 1 · 踢腿 ==================
    /** 右腿向后蓄力。 */
    static final KalpaWavePose KICK_R_BACK = ON_LEFT.with(KalpaWavePose.pose()
            .r("right_thigh", 38, 0, 0).r("right_shin", 55, 0, 0)
            .r("right_foot", 20, 0, 0).r("ornament", -6, 0, -3).wings(8, 6));
    /** 右腿向前踢出。 */
    static final KalpaWavePose KICK_R_OUT = ON_LEFT.with(KalpaWavePose.pose()
            .r("right_thigh", -82, 0, -6).r("right_shin", -18, 0, 0)
            .r("right_foot", 25, 0, 0).p("whole", 1.5f, 1, -1).r("ornament", 10, 0, -3).wings(14, 12));
    /** 左腿向后蓄力（镜像）。 */
    static final KalpaWavePose KICK_L_BACK = ON_RIGHT.with(KalpaWavePose.pose()
            .r("left_thigh", 38, 0, 0).r("left_shin", 55, 0, 0)
            .r("left_foot", 20, 0, 0).r("ornament", -6, 0, 3).wings(8, 6));
    /** 左腿向前踢出（镜像）。 */
    static final KalpaWavePose KICK_L_OUT = ON_RIGHT.with(KalpaWavePose.pose()
            .r("left_thigh", -82, 0, 6).r("left_shin", -18, 0, 0)
            .r("left_foot", 25, 0, 0).p("whole", -1.5f, 1, -1).r("ornament", 10, 0, 3).wings(14, 12));

    // ================== 2 · 抬脚 ==================
    /** 右脚抬起。 */
    static final KalpaWavePose LIFT_R = ON_LEFT.with(KalpaWavePose.pose()
            .r("right_thigh", -62, 0, 8).r("right_shin", 70, 0, 0)
            .r("right_foot", -8, 0, 0).p("whole", 1.5f, 1.5f, 0)
            .r("ornament", -4, 0, -4).wings(10, 4));
    /** 右脚高抬，为重踏蓄力。 */
    static final KalpaWavePose LIFT_R_HIGH = ON_LEFT.with(KalpaWavePose.pose()
            .r("right_thigh", -82, 0, 12).r("right_shin", 85, 0, 0)
            .r("right_foot", -12, 0, 0).p("whole", 2, 2.5f, 0)
            .r("ornament", -8, 0, -5).wings(18, 8));
    /** 左脚抬起（镜像）。 */
    static final KalpaWavePose LIFT_L = ON_RIGHT.with(KalpaWavePose.pose()
            .r("left_thigh", -62, 0, -8).r("left_shin", 70, 0, 0)
            .r("left_foot", -8, 0, 0).p("whole", -1.5f, 1.5f, 0)
            .r("ornament", -4, 0, 4).wings(10, 4));

    // ================== 3 · 踏地 ==================
    /** 右脚踏下后的姿势。 */
    static final KalpaWavePose STOMPED_R = KalpaWavePose.pose()
            .p("whole", 0.5f, -2.5f, 0)
            .legs(-12, 16, -4, -10, 14, -4)
            .r("ornament", 8, 0, 2).wings(-4, -6);
    /** 左脚踏下后的姿势（镜像）。 */
    static final KalpaWavePose STOMPED_L = KalpaWavePose.pose()
            .p("whole", -0.5f, -2.5f, 0)
            .legs(-10, 14, -4, -12, 16, -4)
            .r("ornament", 8, 0, -2).wings(-4, -6);
    /** 重踏：下沉更深，双腿屈得更多。 */
    static final KalpaWavePose STOMPED_HARD = KalpaWavePose.pose()
            .p("whole", 0.5f, -4, 0)
            .legs(-20, 28, -8, -18, 26, -8)
            .r("ornament", 14, 0, 3).wings(-8, -10);

    // ================== 4 · 屈膝与跳跃 ==================
    /** 屈膝蓄力。 */
    static final KalpaWavePose CROUCH = KalpaWavePose.pose()
            .p("whole", 0, -8.7f, 0)
            .legs(-45, 75, -30, -45, 75, -30)
            .r("ornament", 12, 0, 0).wings(-10, -14);
    /** 深蹲，起跳前最后的蓄力。 */
    static final KalpaWavePose CROUCH_DEEP = KalpaWavePose.pose()
            .p("whole", 0, -12, 0)
            .legs(-55, 90, -35, -55, 90, -35)
            .r("ornament", 16, 0, 0).wings(-14, -18);
    /** 空中：双腿收起，翅膀张开。 */
    static final KalpaWavePose AIR = KalpaWavePose.pose()
            .p("whole", 0, 2, 0)
            .legs(-50, 70, 10, -50, 70, 10)
            .r("ornament", -6, 0, 0).wings(22, 18);
    /** 高跳的空中姿势：收腿与展翼幅度更大。 */
    static final KalpaWavePose AIR_HIGH = KalpaWavePose.pose()
            .p("whole", 0, 3, 0)
            .legs(-65, 95, 15, -65, 95, 15)
            .r("ornament", -10, 0, 0).wings(30, 26);
    /** 落地缓冲。 */
    static final KalpaWavePose LANDED = KalpaWavePose.pose()
            .p("whole", 0, -7, 0)
            .legs(-40, 66, -26, -40, 66, -26)
            .r("ornament", 18, 0, 0).wings(-8, -12);

    // ================== 5 · 吼叫与展翼 ==================
    /** 抬腿张口，吼叫前的起势。 */
    static final KalpaWavePose ROAR_UP = ON_LEFT.with(KalpaWavePose.pose()
            .r("right_thigh", -70, 0, 10).r("right_shin", 80, 0, 0)
            .r("right_foot", -10, 0, 0).p("whole", 1.5f, 2, 0)
            .r("ornament", -14, 0, -4).wings(16, 10).r("jaw", 12, 0, 0));
    /** 嘶吼：下颌大张，翅膀大开。 */
    static final KalpaWavePose SCREAM = KalpaWavePose.pose()
            .p("whole", 0, -2.5f, 0)
            .legs(-12, 16, -4, -10, 14, -4)
            .r("ornament", -24, 0, 0).r("jaw", 38, 0, 0).wings(36, 30);
    /** 向后跃起的空中姿势。 */
    static final KalpaWavePose BACK_AIR = KalpaWavePose.pose()
            .p("whole", 0, 2, 0)
            .legs(-60, 40, 10, -60, 40, 10)
            .r("ornament", -14, 0, 0).wings(26, 24);
    /** 展翼。 */
    static final KalpaWavePose SPREAD = KalpaWavePose.pose()
            .legs(-8, 12, -4, -8, 12, -4)
            .r("ornament", -10, 0, 0).wings(34, 28);
    /** 展翼后的一次拍击。 */
    static final KalpaWavePose SPREAD_BEAT = KalpaWavePose.pose()
            .p("whole", 0, 0.8f, 0)
            .legs(-8, 12, -4, -8, 12, -4)
            .r("ornament", -14, 0, 0).wings(10, -10);

    // ================== 6 · 跪姿 ==================
    /** 单膝跪地。 */
    static final KalpaWavePose KNEEL_DOWN = KalpaWavePose.pose()
            .p("whole", 0, -14, 1)
            .r("right_thigh", 0, 0, -8).r("right_shin", 85, 0, 0)
            .r("right_foot", -40, 0, 0)
            .r("left_thigh", -70, 0, -6).r("left_shin", 65, 0, 0)
            .r("left_foot", 5, 0, 0)
            .r("ornament", 8, 0, 0).wings(20, 14);
    /** 跪姿下的投掷动作。 */
    static final KalpaWavePose KNEEL_THROW = KNEEL_DOWN.with(KalpaWavePose.pose()
            .r("ornament", -6, 0, 0).wings(32, 24));

    // ================== 7 · 踉跄 ==================
    /** 受击踉跄，身体向一侧歪。 */
    static final KalpaWavePose REEL = KalpaWavePose.pose()
            .p("whole", 0, -1, 1.5f).r("whole", -6, 0, 5)
            .legs(4, 10, -6, -8, 18, -4)
            .r("ornament", -12, 0, 6).wings(-6, -10);
    /** 踉跄的回摆，歪向另一侧。 */
    static final KalpaWavePose REEL_B = KalpaWavePose.pose()
            .p("whole", 0, -1.5f, 1)
            .r("whole", -3, 0, -5)
            .legs(-8, 18, -4, 4, 10, -6)
            .r("ornament", -6, 0, -6).wings(-4, -6);

    // ================== 8 · 倒地 ==================
    /** 整体向后仰倒在地。 */
    static final KalpaWavePose FALLEN = KalpaWavePose.pose()
            .p("whole", 0, -15, -1)
            .r("whole", 95, 0, 0)
            .r("right_thigh", -105, 0, -10).r("right_shin", 90, 0, 0)
            .r("right_foot", 30, 0, 0)
            .r("left_thigh", -105, 0, 10).r("left_shin", 90, 0, 0)
            .r("left_foot", 30, 0, 0)
            .r("ornament", 4, 0, 0).r("jaw", 20, 0, 0).wings(-18, -24);
    /** 双腿发软、上身前倾，倒地前后的过渡姿势。 */
    static final KalpaWavePose BUCKLE = KalpaWavePose.pose()
            .p("whole", 0, -10, 0)
            .r("whole", 25, 0, 0)
            .legs(-60, 100, -30, -55, 95, -30)
            .r("ornament", 20, 0, 0).wings(-12, -16);
    /** 倒地喘息：身体微微起伏。 */
    static final KalpaWavePose FALLEN_HEAVE = FALLEN.with(KalpaWavePose.pose()
            .p("whole", 0, -14.5f, -1)
            .r("ornament", 0, 0, 0).wings(-14, -20));

    // ================== 9 · 收拢 ==================
    /** 蜷身收翼，登场片段的起始姿势。 */
    static final KalpaWavePose FOLDED = KalpaWavePose.pose()
            .p("whole", 0, -11, 0)
            .legs(-50, 85, -32, -50, 85, -32)
            .r("ornament", 20, 0, 0)
            .wings(-30, -60)
            .r("jaw", 0, 0, 0);

    // ================== 10 · 呼吸 ==================
    /** 待机时的轻微呼吸起伏。 */
    static final KalpaWavePose BREATH = KalpaWavePose.pose()
            .p("whole", 0, 0.6f, 0).r("ornament", -2, 0, 0).wings(4, 3);

    // ================== 11 · 片段 ==================
    /** 70 刻循环的待机：站立 → 呼吸 → 站立。 */
    static final AnimationDefinition IDLE_CLIP = KalpaWavePose.clip(70, true,
            0, STAND,
            35, BREATH,
            70, STAND);

    /**
     * 24 刻循环的步行，左右腿交替迈步，身体随步伐左右摆动。
     */
    static final AnimationDefinition WALK = KalpaWavePose.clip(24, true,
            0,  KalpaWavePose.pose().r("right_thigh", -24, 0, 0).r("right_shin", 10, 0, 0)
                          .r("left_thigh", 18, 0, 0).r("left_shin", 14, 0, 0)
                          .r("whole", 0, 0, -4).p("whole", -1, 0, 0),
            6,  KalpaWavePose.pose().r("right_thigh", -6, 0, 0).r("left_thigh", -10, 0, 0)
                          .r("left_shin", 45, 0, 0).p("whole", 0, 1.2f, 0).r("ornament", -2, 0, 0),
            12, KalpaWavePose.pose().r("right_thigh", 18, 0, 0).r("right_shin", 14, 0, 0)
                          .r("left_thigh", -24, 0, 0).r("left_shin", 10, 0, 0)
                          .r("whole", 0, 0, 4).p("whole", 1, 0, 0),
            18, KalpaWavePose.pose().r("right_thigh", -10, 0, 0).r("right_shin", 45, 0, 0)
                          .r("left_thigh", -6, 0, 0).p("whole", 0, 1.2f, 0).r("ornament", -2, 0, 0),
            24, KalpaWavePose.pose().r("right_thigh", -24, 0, 0).r("right_shin", 10, 0, 0)
                          .r("left_thigh", 18, 0, 0).r("left_shin", 14, 0, 0)
                          .r("whole", 0, 0, -4).p("whole", -1, 0, 0));

    /** 按动作编号索引的片段。 */
    private static final AnimationDefinition[] CLIPS =
            new AnimationDefinition[14];
    static {
        // Java runs static initializers in the order they appear, so this block can only use poses
        // and clips declared above it; moving any of them below would leave it null here. Slot 0
        // is the looping idle clip, and slots 1 to 13 are one-shot clips whose last keyframe falls
        // on LENGTH[n], the clip's own length. Most of them return to STAND, but clips 11 and 12
        // end lying down so the next action starts from that pose. Ticks are listed in rising
        // order only while the entity constants allow it. In clip 3, STOMP_AT[1] + 10 comes before
        // STOMP_AT[2] - 12 only when the second and third stomps are at least 22 ticks apart. In
        // clip 7, the fixed tick 22 comes before VOLLEY_AT[0] - 3 only when VOLLEY_AT[0] is at
        // least 25. In clip 8, SEED_AT[4] must stay below the fixed tick 40. Writing a slot at
        // index 14 or above throws during class initialization, because the array has exactly 14
        // slots.
        CLIPS[0] = IDLE_CLIP;

        // -- 1 登场：从蜷身中站起并嘶吼 --
        CLIPS[1] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[1], false,
                0,   FOLDED,
                12,  FOLDED,
                30,  CROUCH.with(KalpaWavePose.pose().wings(-14, -30)),
                42,  STAND.with(KalpaWavePose.pose().wings(20, 14)),
                46,  SCREAM,
                52,  SCREAM.shake(3),
                KalpaWaveEntity.LENGTH[1], STAND);

        // -- 2 左右连踢 --
        CLIPS[2] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[2], false,
                0,   STAND,
                6,   ON_LEFT,
                10,  KICK_R_BACK,
                13,  KICK_R_OUT,
                17,  KICK_R_OUT.with(KalpaWavePose.pose().r("right_thigh", -70, 0, -6)),
                23,  STOMPED_R,
                25,  ON_RIGHT,
                30,  KICK_L_BACK,
                33,  KICK_L_OUT,
                37,  KICK_L_OUT.with(KalpaWavePose.pose().r("left_thigh", -70, 0, 6)),
                42,  STOMPED_L,
                KalpaWaveEntity.LENGTH[2], STAND);

        // -- 3 三连踏地：右 → 左 → 右脚重踏 --
        CLIPS[3] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[3], false,
                0,   STAND,
                KalpaWaveEntity.STOMP_AT[0] - 3, LIFT_R,
                KalpaWaveEntity.STOMP_AT[0],     STOMPED_R,    // 一
                KalpaWaveEntity.STOMP_AT[0] + 3, STOMPED_R,
                KalpaWaveEntity.STOMP_AT[1] - 3, LIFT_L,
                KalpaWaveEntity.STOMP_AT[1],     STOMPED_L,    // 二
                KalpaWaveEntity.STOMP_AT[1] + 4, STOMPED_L,
                KalpaWaveEntity.STOMP_AT[1] + 10, LIFT_R,
                KalpaWaveEntity.STOMP_AT[2] - 12, LIFT_R_HIGH,
                KalpaWaveEntity.STOMP_AT[2] - 7, LIFT_R_HIGH.shake(2),
                KalpaWaveEntity.STOMP_AT[2] - 2,
                LIFT_R_HIGH.with(KalpaWavePose.pose().r("right_thigh", -86, 0, 12)),
                KalpaWaveEntity.STOMP_AT[2],     STOMPED_HARD, // 三：重踏
                KalpaWaveEntity.STOMP_AT[2] + 8, STOMPED_HARD,
                KalpaWaveEntity.LENGTH[3], STAND);

        // -- 4 单次跳跃 --
        CLIPS[4] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[4], false,
                0,   STAND,
                10,  CROUCH,
                15,  CROUCH_DEEP,
                18,  KalpaWavePose.pose().p("whole", 0, 2, 0)
                        .legs(-10, 15, 10, -10, 15, 10)
                        .r("ornament", -8, 0, 0).wings(26, 22),  // 离地
                23,  AIR,
                28,  AIR.with(KalpaWavePose.pose().legs(-30, 40, 0, -30, 40, 0)),
                30,  LANDED,
                40,  LANDED,
                KalpaWaveEntity.LENGTH[4], STAND);

        // -- 5 嘶吼后展翼 --
        CLIPS[5] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[5], false,
                0,   STAND,
                12,  ROAR_UP,
                16,  SCREAM,
                22,  SCREAM.shake(4),
                28,  SCREAM.shake(-4),
                34,  SCREAM.shake(2),
                42,  SPREAD,
                KalpaWaveEntity.LENGTH[5], STAND);

        // -- 6 三连跳，第三跳为高跳 --
        CLIPS[6] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[6], false,
                0,   STAND,
                KalpaWaveEntity.JUMP_OFF[0] - 1, CROUCH,
                KalpaWaveEntity.JUMP_OFF[0] + 4, AIR,
                KalpaWaveEntity.JUMP_OFF[0] + KalpaWaveEntity.JUMP_TICKS[0], LANDED,
                KalpaWaveEntity.JUMP_OFF[1] - 2, CROUCH,
                KalpaWaveEntity.JUMP_OFF[1] + 4, AIR,
                KalpaWaveEntity.JUMP_OFF[1] + KalpaWaveEntity.JUMP_TICKS[1], LANDED,
                KalpaWaveEntity.JUMP_OFF[2] - 6, CROUCH_DEEP,
                KalpaWaveEntity.JUMP_OFF[2] - 1, CROUCH_DEEP,
                KalpaWaveEntity.JUMP_OFF[2] + 6, AIR_HIGH,
                KalpaWaveEntity.JUMP_OFF[2] + KalpaWaveEntity.JUMP_TICKS[2] - 3,
                    AIR.with(KalpaWavePose.pose().legs(-30, 40, 0, -30, 40, 0)),
                KalpaWaveEntity.JUMP_OFF[2] + KalpaWaveEntity.JUMP_TICKS[2],
                    CROUCH_DEEP.with(KalpaWavePose.pose().r("ornament", 22, 0, 0)),
                KalpaWaveEntity.JUMP_OFF[2] + KalpaWaveEntity.JUMP_TICKS[2] + 12, LANDED,
                KalpaWaveEntity.LENGTH[6], STAND);

        // -- 7 后跃后三次展翼拍击 --
        CLIPS[7] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[7], false,
                0,   STAND,
                7, CROUCH,
                12,  BACK_AIR,
                22, LANDED,
                KalpaWaveEntity.VOLLEY_AT[0] - 3, SPREAD,
                KalpaWaveEntity.VOLLEY_AT[0],     SPREAD_BEAT,
                KalpaWaveEntity.VOLLEY_AT[1] - 3, SPREAD,
                KalpaWaveEntity.VOLLEY_AT[1],     SPREAD_BEAT,
                KalpaWaveEntity.VOLLEY_AT[2] - 3, SPREAD,
                KalpaWaveEntity.VOLLEY_AT[2],     SPREAD_BEAT,
                KalpaWaveEntity.VOLLEY_AT[2] + 6, SPREAD,
                KalpaWaveEntity.LENGTH[7], STAND);

        // -- 8 跪地连续投掷 --
        CLIPS[8] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[8], false,
                0, STAND,
                6, ON_LEFT.with(KalpaWavePose.pose().p("whole", 0, -5, 0)),       // 下沉
                12, KNEEL_DOWN,
                KalpaWaveEntity.SEED_AT[0],     KNEEL_THROW,
                KalpaWaveEntity.SEED_AT[1], KNEEL_DOWN,
                KalpaWaveEntity.SEED_AT[2],     KNEEL_THROW,
                KalpaWaveEntity.SEED_AT[3], KNEEL_DOWN,
                KalpaWaveEntity.SEED_AT[4],     KNEEL_THROW,
                40, KNEEL_DOWN,
                48, ON_LEFT.with(KalpaWavePose.pose().p("whole", 0, -5, 0)),      // 起身
                KalpaWaveEntity.LENGTH[8], STAND);

        // -- 9 连续展翼拍击 --
        CLIPS[9] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[9], false,
                0, STAND,
                8, SPREAD,
                12, SPREAD_BEAT,
                18, SPREAD,
                24, SPREAD_BEAT,
                30, SPREAD,
                40, SPREAD.with(KalpaWavePose.pose().r("ornament", -16, 0, 0)),
                KalpaWaveEntity.LENGTH[9], STAND);

        // -- 10 受击踉跄 --
        CLIPS[10] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[10], false,
                0, STAND,
                3, REEL,
                10, REEL_B,
                KalpaWaveEntity.LENGTH[10], STAND);

        // -- 11 踉跄后倒地 --
        CLIPS[11] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[11], false,
                0, REEL,
                5, BUCKLE,
                10, FALLEN,
                KalpaWaveEntity.LENGTH[11], FALLEN);

        // -- 12 倒地喘息 --
        CLIPS[12] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[12], false,
                0, FALLEN,
                16, FALLEN_HEAVE,
                32, FALLEN,
                KalpaWaveEntity.LENGTH[12], FALLEN_HEAVE);

        // -- 13 从倒地中起身 --
        CLIPS[13] = KalpaWavePose.clip(KalpaWaveEntity.LENGTH[13], false,
                0, FALLEN_HEAVE,
                8, BUCKLE,
                16, CROUCH,
                KalpaWaveEntity.LENGTH[13], STAND);
    }

    /** 按动作编号返回对应片段；编号越界时返回 null。 */
    static AnimationDefinition forAction(int action) {
        // Valid action numbers are 0 to 13, the indices of the 14-slot array, and the static block
        // fills every one of them. A null result therefore only means the number is out of range:
        // -1 or 14, for example, returns null instead of throwing. DEATH is not stored in CLIPS,
        // so no action number reaches it through this method; callers refer to the field directly.
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }

    /** 死亡片段：踉跄、腿软、倒地。 */
    static final AnimationDefinition DEATH = KalpaWavePose.clip(20, false,
            0,  REEL,
            8,  BUCKLE,
            16, FALLEN,
            20, FALLEN);

    /**
     * The class holds only static poses, clips and a lookup, so the private constructor stops it
     * from being instantiated.
     */
    private KalpaWaveAnimations() {}
}
