/*
 * Defines the boar form's animations: named body poses, and keyframe clips built from them and
 * looked up by action number. Poses are chained off ZhuBajiePose.pose(), and several are layered
 * on earlier ones through with(), so each must be declared below the poses it reads. Clips are
 * built as alternating tick/pose arguments, and all but IDLE_CLIP are stored in a 58-slot array
 * during class initialisation. Callers get a clip through clip(int, int). For actions 35–37, 39
 * and 40 they also get a whole-body roll angle from rollZ, which is kept apart from the keyframes.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieEntity;

import net.minecraft.client.animation.AnimationDefinition;

/** 野猪形态的动画库：姿势积木 + 按动作号索引的关键帧剪辑。 */
final class ZhuBajieBoarClips {

    /**
     * Private so the class cannot be instantiated from outside; it only holds static poses, clips
     * and lookup methods.
     */
    private ZhuBajieBoarClips() {}

    /** 基础站姿（空姿势），剪辑的底姿。 */
    static final ZhuBajiePose STANCE = ZhuBajiePose.pose();

    // ---------- 常态 ----------

    /** 呼吸起伏：胸廓上下 + 下颌换气。 */
    static final ZhuBajiePose BREATHE = ZhuBajiePose.pose()
            .p("whole", 0f, 0.3f, 0f)
            .r("chest", -1.5f, 0f, 0f)
            .r("neck", -2f, 0f, 0f)
            .r("head", 2f, 0f, 0f)
            .r("jaw", 4f, 0f, 0f);

    /** 低猪首。 */
    static final ZhuBajiePose HEAD_LOW = ZhuBajiePose.pose()
            .p("whole", 0f, -1f, 0f)
            .r("whole", 4f, 0f, 0f)
            .r("neck", 16f, 0f, 0f)
            .r("head", 14f, 0f, 0f)
            .both("fore", -10f, 0f, 0f)
            .both("fore_low", 14f, 0f, 0f)
            .both("hind", -14f, 0f, 0f)
            .both("hind_low", 18f, 0f, 0f)
            .r("tail", -20f, 0f, 0f);

    /** 低猪首上的蹬地小退。 */
    static final ZhuBajiePose STEP_BACK = HEAD_LOW.with(
            ZhuBajiePose.pose()
                    .r("right_fore", 14f, 0f, 0f)
                    .r("left_hind", 10f, 0f, 0f)
                    .r("right_hind", -24f, 0f, 0f));

    // ---------- 跑姿 ----------

    static final ZhuBajiePose GALLOP_A = ZhuBajiePose.pose()
            .p("whole", 0f, 0.8f, 0f)
            .r("whole", -4f, 0f, 0f)
            .r("neck", 14f, 0f, 0f)
            .r("head", 12f, 0f, 0f)
            .both("fore", -40f, 0f, 0f)
            .both("fore_low", 10f, 0f, 0f)
            .both("hind", -30f, 0f, 0f)
            .both("hind_low", 30f, 0f, 0f)
            .r("tail", -40f, 0f, 0f);

    /**
     * The second half of the gallop cycle, set against GALLOP_A: "whole" takes -0.4 instead of
     * 0.8, and the fore and hind values flip sign (30 against -40 and -30). Clips 57, 36, 37 and
     * RAM_LAST alternate A and B every three ticks, for example 6 A, 9 B, 12 A in clip 57.
     */
    static final ZhuBajiePose GALLOP_B = ZhuBajiePose.pose()
            .p("whole", 0f, -0.4f, 0f)
            .r("whole", 4f, 0f, 0f)
            .r("neck", 18f, 0f, 0f)
            .r("head", 14f, 0f, 0f)
            .both("fore", 30f, 0f, 0f)
            .both("fore_low", 30f, 0f, 0f)
            .both("hind", 30f, 0f, 0f)
            .both("hind_low", -10f, 0f, 0f)
            .r("tail", -40f, 0f, 0f);

    /**
     * Placed once, right after the last gallop key: at tick 29 in clip 57 and tick 27 in clip 36.
     * Its "whole" value of -1.4 is below both gallop poses, and its fore and hind_low values (-34
     * and 34) mirror each other.
     */
    static final ZhuBajiePose BRAKE = ZhuBajiePose.pose()
            .p("whole", 0f, -1.4f, 0f)
            .r("whole", -6f, 0f, 0f)
            .r("neck", 6f, 0f, 0f)
            .r("head", 4f, 0f, 0f)
            .both("fore", -34f, 0f, 0f)
            .both("fore_low", 6f, 0f, 0f)
            .both("hind", -20f, 0f, 0f)
            .both("hind_low", 34f, 0f, 0f);

    // ---------- 上挑 / 甩头 ----------

    /** 昂首上挑，前身抬起。 */
    static final ZhuBajiePose TOSS_UP = ZhuBajiePose.pose()
            .p("whole", 0f, 1f, 0f)
            .r("whole", -12f, 0f, 0f)
            .r("neck", -26f, 0f, 0f)
            .r("head", -24f, 0f, 0f)
            .r("jaw", 22f, 0f, 0f)
            .both("fore", -26f, 0f, 0f)
            .both("fore_low", 20f, 0f, 0f)
            .both("hind", -10f, 0f, 0f);

    /** 向左（负 Y）抡头。 */
    static final ZhuBajiePose SWING_L = ZhuBajiePose.pose()
            .p("whole", 0f, -0.6f, 0f)
            .r("chest", 0f, -10f, 0f)
            .r("neck", 14f, -34f, 10f)
            .r("head", 10f, -22f, 14f)
            .r("jaw", 16f, 0f, 0f)
            .r("right_fore", -16f, 0f, -6f)
            .r("left_fore", 10f, 0f, 6f);

    /** 向右收势。 */
    static final ZhuBajiePose WIND_R = ZhuBajiePose.pose()
            .r("chest", 0f, 10f, 0f)
            .r("neck", 18f, 26f, -6f)
            .r("head", 14f, 18f, -8f);

    /** 向右上甩头。 */
    static final ZhuBajiePose TOSS_R = ZhuBajiePose.pose()
            .p("whole", 0f, 0.6f, 0f)
            .r("whole", -6f, 0f, 0f)
            .r("chest", -4f, 8f, 0f)
            .r("neck", -22f, 22f, -12f)
            .r("head", -22f, 14f, -16f)
            .r("jaw", 20f, 0f, 0f)
            .r("left_fore", -18f, 0f, 0f);

    /** 贴地小跳。 */
    static final ZhuBajiePose HOP = ZhuBajiePose.pose()
            .p("whole", 0f, 2.4f, 0f)
            .both("fore", -24f, 0f, 0f)
            .both("fore_low", 40f, 0f, 0f)
            .both("hind", -10f, 0f, 0f)
            .both("hind_low", 30f, 0f, 0f);

    // ---------- 人立 / 锤地 ----------

    /** 人立。 */
    static final ZhuBajiePose REAR = ZhuBajiePose.pose()
            .p("whole", 0f, 1f, -1f)
            .r("whole", -38f, 0f, 0f)
            .r("neck", -8f, 0f, 0f)
            .r("head", -6f, 0f, 0f)
            .r("jaw", 10f, 0f, 0f)
            .both("fore", -50f, 0f, 6f)
            .both("fore_low", 60f, 0f, 0f)
            .both("hind", 30f, 0f, 0f)
            .both("hind_low", 6f, 0f, 0f)
            .r("tail", 30f, 0f, 0f);

    /** 人立至最高。 */
    static final ZhuBajiePose REAR_HIGH = REAR.with(ZhuBajiePose.pose()
            .p("whole", 0f, 1.6f, -1.6f)
            .r("whole", -52f, 0f, 0f)
            .r("right_fore", -70f, 0f, 6f)
            .r("left_fore", -30f, 0f, -6f)
            .r("neck", -12f, 0f, 0f));

    /** 前蹄锤地。 */
    static final ZhuBajiePose STOMP = ZhuBajiePose.pose()
            .p("whole", 0f, -1.2f, 0f)
            .r("whole", 6f, 0f, 0f)
            .r("neck", 18f, 0f, 0f)
            .r("head", 16f, 0f, 0f)
            .r("jaw", 14f, 0f, 0f)
            .both("fore", -14f, 0f, 10f)
            .both("fore_low", 6f, 0f, 0f)
            .both("hind", -10f, 0f, 0f)
            .both("hind_low", 18f, 0f, 0f);

    /**
     * STOMP layered with larger neck, head and jaw values (36, 30, 24 in place of STOMP's 18, 16,
     * 14), while keeping STOMP's legs. Clip 30 keys it at both tick 24 and tick 28, so those two
     * identical keys hold the pose for four ticks.
     */
    static final ZhuBajiePose HEAD_SLAM = STOMP.with(
            ZhuBajiePose.pose().r("neck", 36f, 0f, 0f).r("head", 30f, 0f, 0f).r("jaw", 24f, 0f, 0f));

    /** 昂首张口吼。 */
    static final ZhuBajiePose ROAR = ZhuBajiePose.pose()
            .r("neck", -22f, 0f, 0f)
            .r("head", -28f, 0f, 0f)
            .r("jaw", 42f, 0f, 0f);

    // ---------- 后踢 / 腾空 / 倒地 ----------

    /** 后腿上踢。 */
    static final ZhuBajiePose KICK = ZhuBajiePose.pose()
            .p("whole", 0f, 1.6f, 0f)
            .r("whole", 14f, 0f, 0f)
            .r("neck", 10f, 0f, 0f)
            .r("head", 6f, 0f, 0f)
            .both("hind", 70f, 0f, 0f)
            .both("hind_low", -30f, 0f, 0f)
            .both("fore", -20f, 0f, 0f)
            .both("fore_low", 20f, 0f, 0f)
            .r("tail", 40f, 0f, 0f);

    /** 腾空：前蹄前伸、后腿后展。 */
    static final ZhuBajiePose LEAP = ZhuBajiePose.pose()
            .p("whole", 0f, 1f, 0f)
            .r("whole", -10f, 0f, 0f)
            .r("neck", 4f, 0f, 0f)
            .both("fore", -60f, 0f, 0f)
            .both("fore_low", 10f, 0f, 0f)
            .both("hind", 50f, 0f, 0f)
            .both("hind_low", -10f, 0f, 0f)
            .r("tail", -50f, 0f, 0f);

    /** 瘫在地上。 */
    static final ZhuBajiePose LYING = ZhuBajiePose.pose()
            .p("whole", 0f, -2.5f, 0f)
            .r("neck", 6f, 0f, 0f)
            .r("head", 6f, 0f, 0f)
            .r("jaw", 14f, 0f, 0f)
            .both("fore", -20f, 0f, 0f)
            .both("fore_low", 20f, 0f, 0f)
            .both("hind", 20f, 0f, 0f)
            .both("hind_low", 10f, 0f, 0f);

    /** 倒地蹬腿：右前蹄、左后腿蹬动，张嘴。 */
    static final ZhuBajiePose LYING_KICK = LYING.with(
            ZhuBajiePose.pose().r("right_fore", -40f, 0f, 0f).r("left_hind", 40f, 0f, 0f)
                    .r("jaw", 26f, 0f, 0f));

    /** 吼叫姿势整体沉入地下。 */
    static final ZhuBajiePose SINK = ROAR.with(ZhuBajiePose.pose().p("whole", 0f, -8f, 0f));

    // ---------- 剪辑 ----------

    private static AnimationDefinition clip(float length, Object... seq) {
        // Every slot the static block fills, and RAM_LAST too, is built here, so all of them share
        // STANCE as the base and pass false for the flag that IDLE_CLIP sets to true. The varargs
        // alternate a tick number and a pose, as IDLE_CLIP's direct call does.
        return ZhuBajiePose.clip(STANCE, length, false, seq);
    }

    // ---------- 走位 ----------

    /** 碎步，16 tick 一轮（叠加动画）。 */
    static final AnimationDefinition WALK = ZhuBajiePose.additive(16f, true,
            0, ZhuBajiePose.pose()
                    .r("right_fore", -24f, 0f, 0f)
                    .r("left_fore", 20f, 0f, 0f)
                    .r("right_hind", 20f, 0f, 0f)
                    .r("left_hind", -22f, 0f, 0f)
                    .r("right_fore_low", 10f, 0f, 0f)
                    .r("left_hind_low", 16f, 0f, 0f),
            4, ZhuBajiePose.pose()
                    .p("whole", 0f, 0.6f, 0f)
                    .r("neck", 3f, 0f, 0f),
            8, ZhuBajiePose.pose()
                    .r("right_fore", 20f, 0f, 0f)
                    .r("left_fore", -24f, 0f, 0f)
                    .r("right_hind", -22f, 0f, 0f)
                    .r("left_hind", 20f, 0f, 0f)
                    .r("left_fore_low", 10f, 0f, 0f)
                    .r("right_hind_low", 16f, 0f, 0f),
            12, ZhuBajiePose.pose()
                    .p("whole", 0f, 0.6f, 0f)
                    .r("neck", 3f, 0f, 0f),
            16, ZhuBajiePose.pose()
                    .r("right_fore", -24f, 0f, 0f)
                    .r("left_fore", 20f, 0f, 0f)
                    .r("right_hind", 20f, 0f, 0f)
                    .r("left_hind", -22f, 0f, 0f)
                    .r("right_fore_low", 10f, 0f, 0f)
                    .r("left_hind_low", 16f, 0f, 0f));

    /**
     * Indexed by action number, so the valid indices are 0–57. Only slot 0, slots 27–41, 56 and 57
     * get a clip; any other slot stays null, and clip(int, int) passes that null on. The array
     * must be declared above the static block, because Java initialises static fields and blocks
     * in textual order and would reject the block's forward reference.
     */
    private static final AnimationDefinition[] CLIPS =
            new AnimationDefinition[58];

    // ---- IDLE：静立呼吸，循环 ----
    static final AnimationDefinition IDLE_CLIP = ZhuBajiePose.clip(STANCE, 60f, true,
            0, ZhuBajiePose.pose(),
            15, BREATHE,
            30, ZhuBajiePose.pose().r("head", 0f, -8f, 0f).r("neck", 0f, -4f, 0f),
            45, BREATHE.with(ZhuBajiePose.pose().r("head", 2f, 8f, 0f)),
            60, ZhuBajiePose.pose());

    static {
        // Slots are filled in a different order from their numbers. That is harmless, because each
        // assignment writes only its own index. Each clip's length comes from ZhuBajieEntity.TICKS
        // at the same index, so TICKS must hold entries up to index 57 when this class
        // initialises. RAM_LAST is initialised after this block; nothing here reads it.
        CLIPS[0] = IDLE_CLIP;

        // ===== 28 =====
        CLIPS[28] = clip(ZhuBajieEntity.TICKS[28],
                0, ZhuBajiePose.pose(),
                // 低猪首，蹬小退
                6, HEAD_LOW, 10, STEP_BACK, 13, HEAD_LOW,
                // 跑姿冲刺
                15, GALLOP_A, 18, GALLOP_B, 21, GALLOP_A,
                // 上挑
                23, TOSS_UP, 27, TOSS_UP.with(ZhuBajiePose.pose().r("neck", -30f, 0f, 0f)),
                34, BREATHE,
                // 归位
                46, ZhuBajiePose.pose());

        // ===== 29 =====
        CLIPS[29] = clip(ZhuBajieEntity.TICKS[29],
                0, ZhuBajiePose.pose(),
                // 向右收势
                6, WIND_R,
                9, HOP.with(WIND_R),
                12, WIND_R,
                // 向左抡头
                14, SWING_L,
                18, SWING_L.with(ZhuBajiePose.pose().r("neck", 14f, -40f, 12f)),
                // 甩回
                24, WIND_R,
                28, TOSS_R,
                32, TOSS_R,
                // 归位
                40, BREATHE,
                52, ZhuBajiePose.pose());

        // ===== 30 =====
        CLIPS[30] = clip(ZhuBajieEntity.TICKS[30],
                0, ZhuBajiePose.pose(),
                6, ZhuBajiePose.pose().r("neck", 0f, -18f, 0f).r("head", 0f, -10f, 0f),
                // 人立
                12, REAR,
                18, REAR_HIGH,
                22, REAR,
                // 低头锤地
                24, HEAD_SLAM,
                28, HEAD_SLAM,
                36, BREATHE,
                44, ZhuBajiePose.pose());

        // ===== 31 =====
        CLIPS[31] = clip(ZhuBajieEntity.TICKS[31],
                0, ZhuBajiePose.pose(),
                3, ZhuBajiePose.pose().r("chest", 0f, 14f, 0f).r("neck", 0f, 20f, 0f).r("right_fore", -16f, 0f, 0f).r("left_hind", 14f, 0f, 0f),
                7, ZhuBajiePose.pose().r("chest", 0f, 14f, 0f).r("neck", 0f, 20f, 0f).r("left_fore", -16f, 0f, 0f).r("right_hind", 14f, 0f, 0f),
                11, HEAD_LOW,
                // 后踢
                14, KICK,
                18, KICK.with(ZhuBajiePose.pose().both("hind", 80f, 0f, 0f)),
                22, BREATHE,
                28, ZhuBajiePose.pose().r("chest", 0f, -16f, 0f).r("neck", 0f, -24f, 0f).both("fore", -10f, 0f, 0f),
                36, ZhuBajiePose.pose(),
                41, REAR,
                // 人立后锤地
                46, STOMP,
                50, STOMP,
                60, ZhuBajiePose.pose());

        // ===== 56 =====
        CLIPS[56] = clip(ZhuBajieEntity.TICKS[56],
                0, ZhuBajiePose.pose(),
                7, REAR, 12, REAR_HIGH,
                16, REAR_HIGH.with(ZhuBajiePose.pose().r("right_fore", -40f, 0f, 6f).r("left_fore", -66f, 0f, -6f)),
                20, STOMP, 24, STOMP,
                28, ZhuBajiePose.pose().r("chest", 0f, 16f, 0f).r("neck", 0f, 24f, 0f).r("right_fore", -16f, 0f, 0f).r("left_hind", 14f, 0f, 0f),
                32, ZhuBajiePose.pose().r("chest", 0f, 16f, 0f).r("neck", 0f, 24f, 0f).r("left_fore", -16f, 0f, 0f).r("right_hind", 14f, 0f, 0f),
                36, HEAD_LOW, 39, KICK, 43, KICK.with(ZhuBajiePose.pose().both("hind", 80f, 0f, 0f)),
                48, BREATHE, 56, ZhuBajiePose.pose());

        // ===== 57 =====
        CLIPS[57] = clip(ZhuBajieEntity.TICKS[57],
                0, ZhuBajiePose.pose(), 4, HEAD_LOW,
                6, GALLOP_A, 9, GALLOP_B, 12, GALLOP_A, 15, GALLOP_B, 18, GALLOP_A, 21, GALLOP_B, 24, GALLOP_A,
                27, GALLOP_B, 29, BRAKE, 33, HEAD_LOW, 38, ZhuBajiePose.pose());

        // ===== 32 =====
        CLIPS[32] = clip(ZhuBajieEntity.TICKS[32],
                0, ZhuBajiePose.pose(), 7, REAR, 12, REAR_HIGH,
                16, REAR_HIGH.with(ZhuBajiePose.pose().r("right_fore", -40f, 0f, 6f).r("left_fore", -66f, 0f, -6f)),
                20, STOMP, 24, STOMP, 34, BREATHE, 44, ZhuBajiePose.pose());

        // ===== 33 =====
        CLIPS[33] = clip(ZhuBajieEntity.TICKS[33],
                0, ZhuBajiePose.pose(), 4, HEAD_LOW, 7, HOP, 11, STOMP, 15, HEAD_LOW, 21, HOP, 25, STOMP,
                31, HEAD_LOW, 40, HEAD_LOW);

        // ===== 34 =====
        CLIPS[34] = clip(ZhuBajieEntity.TICKS[34],
                0, ZhuBajiePose.pose(),
                // 起势：人立
                7, REAR.with(ZhuBajiePose.pose().r("whole", -16f, 0f, 0f)),
                // 人立吼，脖子左右转
                10, REAR.with(ZhuBajiePose.pose().r("whole", -16f, 0f, 0f)).with(ROAR).with(ZhuBajiePose.pose().r("neck", -10f, 36f, 0f)),
                22, REAR.with(ZhuBajiePose.pose().r("whole", -16f, 0f, 0f)).with(ROAR).with(ZhuBajiePose.pose().r("neck", -10f, -36f, 0f)),
                26, REAR.with(ZhuBajiePose.pose().r("whole", -16f, 0f, 0f)).with(ROAR).with(ZhuBajiePose.pose().r("neck", -10f, -40f, 0f)),
                42, REAR.with(ZhuBajiePose.pose().r("whole", -16f, 0f, 0f)).with(ROAR).with(ZhuBajiePose.pose().r("neck", -10f, 40f, 0f)),
                46, STOMP,
                52, ZhuBajiePose.pose());

        // ===== 35 =====
        CLIPS[35] = clip(ZhuBajieEntity.TICKS[35],
                0, ZhuBajiePose.pose(), 3, HEAD_LOW, 5, LEAP, 10, LEAP.with(ZhuBajiePose.pose().r("whole", 6f, 0f, 0f)),
                12, LYING, 24, LYING, 30, BREATHE.with(ZhuBajiePose.pose().p("whole", 0f, -1f, 0f)), 38, BREATHE, 46, ZhuBajiePose.pose());

        // ===== 36 =====
        CLIPS[36] = clip(ZhuBajieEntity.TICKS[36],
                0, HEAD_LOW, 5, HEAD_LOW, 8, STEP_BACK, 10, HEAD_LOW,
                12, GALLOP_A, 15, GALLOP_B, 18, GALLOP_A, 21, GALLOP_B, 24, GALLOP_A, 27, BRAKE,
                31, HEAD_LOW.with(ZhuBajiePose.pose().r("chest", 0f, 14f, 0f).r("neck", 16f, 18f, 0f)),
                36, HEAD_LOW);

        // ===== 37 =====
        CLIPS[37] = clip(ZhuBajieEntity.TICKS[37],
                0, ZhuBajiePose.pose(), 5, HEAD_LOW, 8, STEP_BACK, 10, HEAD_LOW,
                12, GALLOP_A, 15, GALLOP_B, 18, GALLOP_A, 21, GALLOP_B,
                24, LYING, 33, LYING_KICK,
                38, BREATHE.with(ZhuBajiePose.pose().p("whole", 0f, -1f, 0f)), 44, BREATHE, 50, ZhuBajiePose.pose());

        // ===== 38 =====
        CLIPS[38] = clip(ZhuBajieEntity.TICKS[38],
                0, ZhuBajiePose.pose(),
                6, REAR_HIGH.with(ROAR),
                12, REAR_HIGH.with(ROAR).with(ZhuBajiePose.pose().r("head", -28f, 6f, 8f)),
                18, REAR_HIGH.with(ROAR).with(ZhuBajiePose.pose().r("head", -28f, -6f, -8f)),
                24, REAR, 28, STOMP, 32, BREATHE, 35, REAR, 37, STOMP, 41, STOMP,
                50, HEAD_LOW, 64, HEAD_LOW);

        // ===== 39：倒地反复蹬腿 =====
        CLIPS[39] = clip(ZhuBajieEntity.TICKS[39],
                0, LYING, 20, LYING_KICK, 30, LYING, 55, LYING_KICK, 65, LYING, 90, LYING_KICK, 100, LYING);

        // ===== 40：从倒地爬起 =====
        CLIPS[40] = clip(ZhuBajieEntity.TICKS[40],
                0, LYING,
                8, LYING.with(ZhuBajiePose.pose().both("fore", -50f, 0f, 0f).both("fore_low", 50f, 0f, 0f)),
                14, BREATHE.with(ZhuBajiePose.pose().p("whole", 0f, -1.6f, 0f)),
                22, ZhuBajiePose.pose());

        // ===== 27：从地下升起 =====
        CLIPS[27] = clip(ZhuBajieEntity.TICKS[27],
                0, SINK, 29, SINK,
                34, REAR, 40, REAR_HIGH,
                44, REAR_HIGH.with(ROAR),
                50, REAR_HIGH.with(ROAR).with(ZhuBajiePose.pose().r("head", -28f, 8f, 8f)),
                54, REAR_HIGH.with(ROAR).with(ZhuBajiePose.pose().r("head", -28f, -8f, -8f)),
                58, REAR, 60, STOMP,
                66, BREATHE, 76, ZhuBajiePose.pose());

        // ===== 41：吼叫后沉入地下 =====
        CLIPS[41] = clip(ZhuBajieEntity.TICKS[41],
                0, ZhuBajiePose.pose(),
                6, REAR_HIGH.with(ROAR), 12, REAR_HIGH.with(ROAR).with(ZhuBajiePose.pose().r("head", -28f, 8f, 8f)),
                18, REAR_HIGH.with(ROAR).with(ZhuBajiePose.pose().r("head", -28f, -8f, -8f)),
                24, REAR.with(ROAR), 30, STOMP,
                38, SINK);
    }

    /** 按动作号取剪辑；动作 36 的变体 1 用 RAM_LAST，越界返回 null。 */
    static AnimationDefinition clip(int action, int variant) {
        // Checked before the bounds test, so the variant matters only for action 36. For example,
        // clip(36, 1) returns RAM_LAST, while clip(36, 0) or clip(36, 2) falls through to
        // CLIPS[36]. RAM_LAST is set before class initialisation finishes, so once the class is
        // initialised this never returns null.
        if (action == 36 && variant == 1) return RAM_LAST;
        // Guards the array access: a negative action or one of 58 or more gives null instead of an
        // ArrayIndexOutOfBoundsException.
        if (action < 0 || action >= CLIPS.length) return null;
        // The result can still be null for an in-range slot that was never filled. For example,
        // clip(5, 0) returns null, so callers have to handle a missing clip.
        return CLIPS[action];
    }


    /** 动作 36 变体 1：冲刺后倒地。 */
    private static final AnimationDefinition RAM_LAST = clip(ZhuBajieEntity.TICKS[36],
            0, HEAD_LOW, 5, HEAD_LOW, 8, STEP_BACK, 10, HEAD_LOW, 12, GALLOP_A, 15, GALLOP_B, 18, GALLOP_A,
            21, GALLOP_B, 24, GALLOP_A, 27, LYING, 36, LYING);

    /** 按动作号与播放时间给出整体绕 Z 轴的侧倾（弧度）。 */
    static float rollZ(int action, float age, int variant) {
        // A quarter turn, π/2 ≈ 1.5708 rad. Every non-zero result is built from this value, scaled
        // by one or more ramp factors and by fixed multiples such as 3 or 4.
        float s = (float) (Math.PI / 2f);
        // Actions without a case, and action 36 with a variant other than 1, get 0, meaning no
        // roll. Each age window below lines up with the ticks where the matching clip keys LYING.
        return switch (action) {
            // Sums two negative terms: s times a ramp over ticks 9–12, plus 3s times a ramp over
            // ticks 14–28. Clip 35 keys its last LEAP at 10 and reaches LYING at 12, within the
            // first window. If both ramps reach 1, the total is -4s = -2π, a whole turn.
            case 35 -> -s * ZhuBajiePose.ramp(age, 9f, 12f) - s * 3f * ZhuBajiePose.ramp(age, 14f, 28f);
            // Uses -s times (1 − ramp over ticks 2–14), so the roll shrinks in size as the ramp
            // grows. The window ends at 14, the tick where clip 40 leaves the lying-based keys for
            // its BREATHE key.
            case 40 -> -s * (1f - ZhuBajiePose.ramp(age, 2f, 14f));
            // The difference of two ramps, over ticks 21–25 and 34–40, so the second cancels what
            // the first added. Clip 37 reaches LYING at 24 and moves from LYING_KICK at 33 to
            // BREATHE at 38, so the roll brackets the time spent on the ground.
            case 37 -> -s * (ZhuBajiePose.ramp(age, 21f, 25f) - ZhuBajiePose.ramp(age, 34f, 40f));
            // Only variant 1, the RAM_LAST clip that ends on LYING from tick 27, gets a roll. Its
            // two windows overlap: s over ticks 24–28 and 4s over ticks 26–34. Other variants play
            // CLIPS[36], which ends on HEAD_LOW instead of LYING, and get 0.
            case 36 -> variant == 1 ? -s * ZhuBajiePose.ramp(age, 24f, 28f) - s * 4f * ZhuBajiePose.ramp(age, 26f, 34f) : 0f;
            // Variant 2 ramps the roll over ticks 0–5. Every other variant uses a constant -s from
            // the first tick on, which matches clip 39 starting and ending on LYING.
            case 39 -> variant == 2 ? -s * ZhuBajiePose.ramp(age, 0f, 5f) : -s;
            default -> 0f;
        };
    }
}
