/*
 * Holds the keyframed poses and clips for a humanoid boss model, and maps an integer action id to
 * one of those clips and to three staff-trail values. Poses are built from STAND or CROUCH, with
 * an overlay pose applied through with, and then reused across several clips. forAction picks the
 * clip, while whipOut, whipWave and whipSide each read the same action id plus an elapsed age to
 * drive the trail. The age windows in whipOut are laid out to line up with the strike keyframes of
 * the matching clip, so changing a clip's timing means moving the matching window numbers too. All
 * members are static, and the class cannot be instantiated.
 */
package com.elneren.wukong.client.spell.darkthunder;

import com.elneren.wukong.boss.flamingkeeper.MaTianbaEntity;

import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.util.Mth;

/**
 * 麻天巴人形模型的动画剧本 —— 起身 / 长棍连招 / 呼吸待机。
 *
 * <p>按 action id 选取下面的一段 {@link AnimationDefinition}；
 * 另外给出随 action 与动作时长变化的棍影参数（伸出程度 / 抖动 / 方向）。</p>
 */
final class DarkThunderClips {

    // ---- 基础姿态 ---------------------------------------------------------
    /** 微屈膝的双足站姿，大部分动作以此收尾；双腿分开。 */
    static final DarkThunderPose STAND = DarkThunderPose.pose()
            .r("chest", 3, 0, 0).r("head", 0, 0, 0)
            .r("right_thigh", -4, 0, 4).r("left_thigh", 2, 0, -4)     // 腿侧摇→带宽足距
            .r("right_shin", 6, 0, 0).r("left_shin", 4, 0, 0);        // 微屈膝

    /** 待机呼吸：挺胸、头略抬、左前臂微收拢。 */
    static final DarkThunderPose BREATHE = STAND.with(DarkThunderPose.pose()
            .r("chest", 5, 0, 0)          // 挺胸
            .r("head", 4, 0, 0)           // 头略抬
            .r("left_forearm", -6, 0, 0)
            .p("whole", 0, -0.2f, 0)); // 整体微沉

    /** 蓄力/起身前的收束 —— 髋部与膝大幅下蹲，全身“压”到近地。 */
    static final DarkThunderPose CROUCH = DarkThunderPose.pose()
            .p("whole", 0, -1.8f, 0)
            .r("body", 14, 0, 0).r("chest", 8, 0, 0).r("head", -10, 0, 0)   // 躯干前倾、下颏收进
            .r("right_thigh", -40, 0, 6).r("left_thigh", -28, 0, -6)
            .r("right_shin", 56, 0, 0).r("left_shin", 44, 0, 0)     // 大腿上提、小腿折叠
            .r("right_hoof", -14, 0, 0).r("left_hoof", -14, 0, 0);

    /** 待机：直立 → 缓吸 → 直立，循环。 */
    static final AnimationDefinition IDLE_CLIP = DarkThunderPose.clip(60,
            true,
            0,  STAND,
            30,  BREATHE,
            60,  STAND);

    /** 走路：左右腿交替迈步循环；迈步帧 whole 为 0，换步帧整体略抬。 */
    static final AnimationDefinition WALK = DarkThunderPose.clip(20,
            true,
            0, DarkThunderPose.pose().r("right_thigh", -26, 0, 0).r("left_thigh", 22, 0, 0)
                    .r("right_shin", 10, 0, 0).r("left_shin", 30, 0, 0)    // 右腿前迈、左腿后蹬
                    .r("right_arm", 12, 0, 0).r("left_arm", -14, 0, 0)
                    .p("whole", 0, 0, 0),
            5, DarkThunderPose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 4, 0, 0).r("left_shin", 34, 0, 0)    // 换步：左腿收起
                    .p("whole", 0, 0.5f, 0),
            10, DarkThunderPose.pose().r("right_thigh", 22, 0, 0).r("left_thigh", -26, 0, 0)
                    .r("right_shin", 30, 0, 0).r("left_shin", 10, 0, 0)   // 左腿前迈、右腿后蹬
                    .r("right_arm", -14, 0, 0).r("left_arm", 12, 0, 0)
                    .p("whole", 0, 0, 0),
            15, DarkThunderPose.pose().r("right_thigh", 0, 0, 0).r("left_thigh", 0, 0, 0)
                    .r("right_shin", 34, 0, 0).r("left_shin", 4, 0, 0)
                    .p("whole", 0, 0.5f, 0),
            20, DarkThunderPose.pose().r("right_thigh", -26, 0, 0).r("left_thigh", 22, 0, 0)
                    .r("right_shin", 10, 0, 0).r("left_shin", 30, 0, 0)
                    .r("right_arm", 12, 0, 0).r("left_arm", -14, 0, 0)
                    .p("whole", 0, 0, 0)
    );

    // ---- 技能揭幕：从地下升起 · 起身 · 举手 · 站定 --------------------------
    /** 揭幕：身子埋在地下 → 半身升出 → 下蹲 → 起身高举右臂 → 放下右臂 → 站稳。 */
    static final AnimationDefinition EMERGE_CLIP = DarkThunderPose.clip(MaTianbaEntity.LENGTH[1],
            false,
            0,  CROUCH.with(DarkThunderPose.pose().p("whole", 0, -34f, 0).r("head", 20, 0, 0)),   // 身子埋入地下
            14,  CROUCH.with(DarkThunderPose.pose().p("whole", 0, -10f, 0)),                        // 半身升出
            20,  CROUCH,
            23,  STAND.with(DarkThunderPose.pose().r("right_arm", -175, 10, 0).r("right_forearm", -20, 0, 0)
                    .r("chest", -8, 0, 0).r("head", -18, 0, 0)),    // 右臂高举、仰头
            27,  STAND.with(DarkThunderPose.pose().r("right_arm", -100, -10, 0)
                    .r("right_forearm", -5, 0, 0).r("head", -6, 0, 0)),   // 右臂放下
            36,  STAND);

    // ---- 技能1：冲锋（蓄力 → 冲撞 → 收招）-----------------------------------
    /** 冲锋蓄力架势：下蹲、躯干右拧，双臂备棍。 */
    static final DarkThunderPose BARGE_SET = CROUCH.with(DarkThunderPose.pose()
            .r("chest", 12, 32, 0).r("body", 18, 10, 0).r("head", -18, -20, 0)          // 躯干右拧、头反向扭
            .r("left_arm", -20, 0, -20).r("left_forearm", -60, 0, 0)            // 左臂屈肘
            .r("right_arm", 30, 20, 20).r("right_forearm", -20, 0, 0));     // 右臂握棍外展

    /**
     * Wind-up for the charge: eases from STAND into BARGE_SET by time 8, then holds that pose
     * through 12. The clip length comes from LENGTH[2], the same index as this clip's action id in
     * forAction.
     */
    static final AnimationDefinition BARGE_WIND_CLIP = DarkThunderPose.clip(MaTianbaEntity.LENGTH[2],
            false,
            0,  STAND,
            8,  BARGE_SET,
            12,  BARGE_SET);

    /** 冲刺：保持蓄力架势，双腿交替大步，末帧收步。 */
    static final AnimationDefinition BARGE_RUSH_CLIP = DarkThunderPose.clip(MaTianbaEntity.LENGTH[3],
            false,
            0, BARGE_SET.with(DarkThunderPose.pose()
                    .r("right_thigh", -50, 0, 6).r("left_thigh", 20, 0, -6)
                    .r("right_shin", 30, 0, 0).r("left_shin", 40, 0, 0)),
            4, BARGE_SET.with(DarkThunderPose.pose()
                    .r("right_thigh", 20, 0, 6).r("left_thigh", -50, 0, -6)
                    .r("right_shin", 40, 0, 0).r("left_shin", 30, 0, 0)),
            8, BARGE_SET.with(DarkThunderPose.pose()
                    .r("right_thigh", -50, 0, 6).r("left_thigh", 20, 0, -6)
                    .r("right_shin", 30, 0, 0).r("left_shin", 40, 0, 0)),
            12, BARGE_SET.with(DarkThunderPose.pose()
                    .r("right_thigh", 10, 0, 6).r("left_thigh", -30, 0, -6)
                    .r("right_shin", 30, 0, 0).r("left_shin", 30, 0, 0)));

    /**
     * Overhead staff raise, shared by BARGE_WHIP_CLIP, the three LASH clips that use it and
     * DOMINION_CLIP; each of those overlays its own chest, arm or offset values on top of it.
     */
    static final DarkThunderPose WHIP_UP = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -195, 12, 0).r("right_forearm", -30, 0, 0)   // 杖甩至过顶
            .r("chest", -10, -12, 0).r("body", -4, 0, 0).r("head", -10, 0, 0)   // 挺胸后仰、蓄力拧腰
            .r("left_arm", -40, 0, -30));
    /**
     * Slam pose that pairs with WHIP_UP. Its whole offset of -1 in y and -1 in z drops and pushes
     * the body forward. Clips that need a deeper slam overlay a larger whole offset, such as
     * -1.6/-1.4 in LASH_OVER_CLIP.
     */
    static final DarkThunderPose WHIP_DOWN = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -48, 0, 0).r("right_forearm", -4, 0, 0)      // 重锤下砸
            .r("chest", 14, 10, 0).r("body", 10, 0, 0).r("head", 6, 0, 0)       // 前俯
            .r("left_arm", 10, 0, -20)
            .r("right_thigh", -30, 0, 4).r("right_shin", 30, 0, 0) // 右腿前踏→弓步压
            .p("whole", 0, -1f, -1f));

    /** 冲锋收招：高举 → 下砸 → 收势。 */
    static final AnimationDefinition BARGE_WHIP_CLIP = DarkThunderPose.clip(MaTianbaEntity.LENGTH[4],
            false,
            0, BARGE_SET,
            8, WHIP_UP,
            11, WHIP_DOWN,
            17, WHIP_DOWN,
            24, STAND);

    /** 横扫三连的各段姿态：蓄势与命中交替，方向左右往复。 */
    static final DarkThunderPose SW_WIND1 = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -80, 100, 0).r("right_forearm", -18, 0, 0)   // 备势：右握棍高抬过肩
            .r("chest", 0, 26, 0).r("body", 4, 10, 0).r("head", 0, -16, 0)     // 躯干拧转蓄力、头反向
            .r("left_arm", -10, 0, -20));
    /**
     * First sweep hit: right-arm yaw swings from 100 in SW_WIND1 to -46 here, and the chest and
     * head yaw flip sign, which gives the sideways swing.
     */
    static final DarkThunderPose SW_HIT1 = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -86, -46, 0).r("right_forearm", -4, 0, 0)    // 棍横扫至另一侧
            .r("chest", 4, -26, 0).r("body", 6, -10, 0).r("head", 0, 16, 0)    // 抡腰扭头
            .r("left_arm", 10, 0, -26)
            .r("right_thigh", -20, 0, 4).r("right_shin", 22, 0, 0)); // 右腿前压步
    /**
     * Return wind-up: the arm is already yawed to -90, on the side SW_HIT1 ended on, so the second
     * sweep runs back the other way.
     */
    static final DarkThunderPose SW_WIND2 = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -70, -90, 0).r("right_forearm", -46, 0, 0)   // 回挥蓄势
            .r("chest", 4, -34, 0).r("body", 6, -12, 0).r("head", 0, 22, 0));
    /**
     * Mirror of SW_HIT1: arm yaw is +58, and the left leg steps forward instead of the right.
     */
    static final DarkThunderPose SW_HIT2 = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -88, 58, 0).r("right_forearm", -6, 0, 0)     // 反向横扫
            .r("chest", 4, 22, 0).r("body", 6, 8, 0).r("head", 0, -14, 0)
            .r("left_thigh", -20, 0, -4).r("left_shin", 22, 0, 0)); // 左腿前压步
    /**
     * Third wind-up raises the arm higher (-150 pitch) than the first two and lifts the whole body
     * by 0.5 up and 1 back. LASH_WIDE_CLIP and SPIN_CLIP reuse it.
     */
    static final DarkThunderPose SW_WIND3 = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -150, 74, 0).r("right_forearm", -24, 0, 0)   // 高举蓄势
            .r("chest", -8, 34, 0).r("body", -4, 12, 0).r("head", -8, -20, 0)
            .r("left_arm", -50, 0, -40)
            .p("whole", 0, 0.5f, 1f));
    /**
     * Heaviest sweep hit: the largest torso twist of the sweep poses, plus a lunge offset of -1.2
     * down and -1.5 forward.
     */
    static final DarkThunderPose SW_HIT3 = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -72, -80, 0).r("right_forearm", -4, 0, 0)    // 横拍
            .r("chest", 12, -32, 0).r("body", 12, -14, 0).r("head", 4, 22, 0)    // 扭躯弧度更大
            .r("left_arm", 20, 0, -30)
            .r("right_thigh", -36, 0, 4).r("right_shin", 36, 0, 0)      // 弓步
            .p("whole", 0, -1.2f, -1.5f));

    /**
     * Three-hit sweep; each hit pose is held for a few time units (14–19, 29–33, 46–51). whipOut
     * case 5 opens its windows around those spans, and whipSide case 5 flips direction between
     * them. The length is read from LENGTH[5], matching action id 5.
     */
    static final AnimationDefinition SWEEP_CLIP = DarkThunderPose.clip(MaTianbaEntity.LENGTH[5],
            false,
            0, STAND,
            10, SW_WIND1,
            14, SW_HIT1,                       // 第一斩
            19, SW_HIT1,
            25, SW_WIND2,      // 回挥
            29, SW_HIT2,
            33, SW_HIT2,
            41, SW_WIND3,      // 第三斩蓄势
            46, SW_HIT3,
            51, SW_HIT3,                       // 第三斩
            56, STAND);

    /** 受击硬直：上身后仰、四肢张开。 */
    static final DarkThunderPose STAGGERED = STAND.with(DarkThunderPose.pose()
            .r("chest", -22, 0, 0).r("body", -10, 0, 0).r("head", -26, 10, 0)
            .r("right_arm", -30, 0, 40).r("left_arm", -40, 0, -50)
            .r("right_thigh", 20, 0, 4).r("left_thigh", -20, 0, -4)
            .r("left_shin", 20, 0, 0)
            .p("whole", 0, -0.5f, 2f));

    /** 受击硬直：后仰 → 稍稍回正 → 站稳。 */
    static final AnimationDefinition STAGGER_CLIP = DarkThunderPose.clip(MaTianbaEntity.LENGTH[6],
            false,
            0, STAND,
            4, STAGGERED,
            16, STAGGERED.with(DarkThunderPose.pose().r("chest", -10, 0, 0)),
            26, STAND);

    // ---- 棍影乱势：各方向的单次挥棍 -------------------------------------------
    /** 「裂海」（右）：高举并拧身 → 下砸 → 缓收。 */
    static final AnimationDefinition LASH_R_CLIP = DarkThunderPose.clip(14,
            false,
            0, STAND,
            4,  WHIP_UP.with(DarkThunderPose.pose().r("chest", -8, 24, 0).r("body", -4, 8, 0).r("head", -10, -14, 0)),
            8,  WHIP_DOWN.with(DarkThunderPose.pose().r("chest", 14, -18, 0).r("body", 10, -6, 0).r("head", 6, 12, 0)),
            11,  WHIP_DOWN.with(DarkThunderPose.pose().r("chest", 12, -14, 0)),   // 缓收回弯腰
            14, STAND);

    /** 「拨雨」（左）：与右挥镜像，落棍时左腿前踏。 */
    static final AnimationDefinition LASH_L_CLIP = DarkThunderPose.clip(14,
            false,
            0, STAND,
            4,  WHIP_UP.with(DarkThunderPose.pose().r("right_arm", -190, -40, 0).r("chest", -8, -26, 0).r("body", -4, -8, 0).r("head", -10, 14, 0)),
            8,  WHIP_DOWN.with(DarkThunderPose.pose().r("right_arm", -50, 30, 0).r("chest", 14, 22, 0).r("body", 10, 8, 0).r("head", 6, -12, 0).r("left_thigh", -30, 0, -4).r("left_shin", 30, 0, 0).r("right_thigh", 0, 0, 4).r("right_shin", 6, 0, 0)),
            11,  WHIP_DOWN.with(DarkThunderPose.pose().r("right_arm", -50, 26, 0).r("chest", 12, 18, 0)),   // 缓收左弯
            14, STAND);

    /** 「揽月」：整体上提、杖举过顶 → 深俯下砸 → 收势。 */
    static final AnimationDefinition LASH_OVER_CLIP = DarkThunderPose.clip(16,
            false,
            0, STAND,
            5,  WHIP_UP.with(DarkThunderPose.pose().p("whole", 0, 0.8f, 0.5f).r("right_arm", -200, 0, 0)),
            9,  WHIP_DOWN.with(DarkThunderPose.pose().p("whole", 0, -1.6f, -1.4f).r("chest", 22, 0, 0).r("body", 14, 0, 0).r("head", 8, 0, 0)),
            12,  WHIP_DOWN.with(DarkThunderPose.pose().p("whole", 0, -1.4f, -1.2f).r("chest", 18, 0, 0)),   // 收势仍前俯
            16, STAND);

    /** 「沧海横流」：拧身蓄势 → 横拍 → 收势。 */
    static final AnimationDefinition LASH_WIDE_CLIP = DarkThunderPose.clip(18,
            false,
            0, STAND,
            5,  SW_WIND3,      // 拧身蓄势
            10,  SW_HIT3,      // 横拍
            14,  SW_HIT3,
            18, STAND);

    // ---- 技能2：横扫三连后再加一记回旋斩 ------------------------------------
    static final AnimationDefinition SPIN_CLIP = DarkThunderPose.clip(72,
            false,
            0,  STAND,
            10,  SW_WIND1,  14,  SW_HIT1,    // 第一斩
            19,  SW_HIT1,
            25,  SW_WIND2,  29,  SW_HIT2,    // 第二斩
            33,  SW_HIT2,
            41,  SW_WIND3,  46,  SW_HIT3,    // 第三斩
            51,  SW_HIT3,
            57, SW_WIND1.with(DarkThunderPose.pose().r("chest", -4, 40, 0).r("body", 0, 16, 0)),     // 加大拧身再蓄一记
            62, SW_HIT1.with(DarkThunderPose.pose().r("chest", 8, -40, 0).r("body", 8, -16, 0).p("whole", 0, -1, -1)),   // 第四斩
            67, SW_HIT1.with(DarkThunderPose.pose().p("whole", 0, -0.6f, -0.6f)), // 收势
            72, STAND);                                                                    // 收束：立定

    /** 举势：右臂高举、仰头。 */
    static final DarkThunderPose RAISED = STAND.with(DarkThunderPose.pose()
            .r("right_arm", -178, 6, 0).r("right_forearm", -12, 0, 0)    // 右臂高举
            .r("chest", -10, 0, 0).r("body", -4, 0, 0).r("head", -22, 0, 0)     // 头后仰望天、躯干微挺
            .r("left_arm", -30, 0, -24).r("left_forearm", -20, 0, 0));          // 左臂微抬外展

    /** 灌注：下蹲前伸 → 高举 → 蓄势 → 释能 → 落臂 → 立定。 */
    static final AnimationDefinition INFUSE_CLIP = DarkThunderPose.clip(26,
            false,
            0, STAND,
            4, CROUCH.with(DarkThunderPose.pose().r("right_arm", -60, 0, 10)),   // 下蹲、右臂前伸
            9, RAISED,                                                                // 高举
            14, RAISED.with(DarkThunderPose.pose().p("whole", 0, 0.6f, 0).r("chest", -14, 0, 0)),   // 上提、挺胸蓄势
            16, RAISED.with(DarkThunderPose.pose().p("whole", 0, -0.8f, 0).r("chest", -2, 0, 0).r("head", -10, 0, 0)),  // 释能
            21, RAISED.with(DarkThunderPose.pose().r("right_arm", -150, 10, 0)),                           // 右臂略落
            26, STAND);

    /** 跳跃：下沉蓄力 → 腾空收腿 → 落地缓冲 → 立定。 */
    static final AnimationDefinition HOP_CLIP = DarkThunderPose.clip(12,
            false,
            0, STAND,
            2, CROUCH.with(DarkThunderPose.pose().p("whole", 0, -1.2f, 0)),                    // 收束下沉
            6, DarkThunderPose.pose()                                                    // 腾空：跃起 + 双腿前抬
                    .p("whole", 0, 1.6f, 0).r("body", 8, 0, 0).r("chest", 6, 0, 0)
                    .r("right_thigh", -50, 0, 6).r("left_thigh", -44, 0, -6)
                    .r("right_shin", 70, 0, 0).r("left_shin", 64, 0, 0)
                    .r("right_arm", -20, 0, 30).r("left_arm", -20, 0, -30),
            10, CROUCH.with(DarkThunderPose.pose().p("whole", 0, -0.8f, 0)),           // 落地缓冲
            12, STAND);                                                              // 立定

    /** 霸体领域：上提高举 → 深俯下砸 → 收势。 */
    static final AnimationDefinition DOMINION_CLIP = DarkThunderPose.clip(24,
            false,
            0, STAND,
            6, WHIP_UP.with(DarkThunderPose.pose().p("whole", 0, 1f, 0.6f).r("right_arm", -205, 4, 0).r("chest", -16, -6, 0)),
            12, WHIP_DOWN.with(DarkThunderPose.pose().p("whole", 0, -2.2f, -1.6f).r("chest", 26, 4, 0).r("body", 18, 0, 0).r("head", 10, 0, 0).r("right_arm", -40, 0, 0)),   // 下砸
            18, WHIP_DOWN.with(DarkThunderPose.pose().p("whole", 0, -1.8f, -1.4f).r("chest", 20, 4, 0)),   // 收势仍前俯
            24, STAND);

    // ---- action id → 动画片段；未列出的 id 用待机 ------------------------------
    static AnimationDefinition forAction(int action) {
        // Clip ids 1–6 take their lengths from MaTianbaEntity.LENGTH at the same index. Ids 10–17
        // use fixed lengths written in each clip.
        return switch (action) {
            case 1 -> EMERGE_CLIP;
            case 2 -> BARGE_WIND_CLIP;
            case 3 -> BARGE_RUSH_CLIP;
            // After a charge wind-up (2) and rush (3), the boss finishes with this strike.
            case 4 -> BARGE_WHIP_CLIP;     // 冲锋收招
            case 5 -> SWEEP_CLIP;
            case 6 -> STAGGER_CLIP;
            // Ids 10–13 are the single-swing variants; whipOut and whipSide give them their own
            // windows and directions below.
            case 10 -> LASH_R_CLIP;      // 右挥
            case 11 -> LASH_L_CLIP;             // 左挥
            case 12 -> LASH_OVER_CLIP;
            case 13 -> LASH_WIDE_CLIP;
            case 14 -> SPIN_CLIP;
            case 15 -> INFUSE_CLIP;
            case 16 -> HOP_CLIP;
            case 17 -> DOMINION_CLIP;
            // Any id not listed above, including 0, 7–9 and negatives, falls back to the looping
            // idle clip rather than failing.
            default -> IDLE_CLIP;
        };
    }

    // ---- 棍影参数 -------------------------------------------------------------
    /** 棍影伸出程度（0..1），随 action 与动作时长变化。 */
    static float whipOut(int action, float age) {
        // Returns 0..1 for how far the staff trail extends. Ids with a strike use window() around
        // the strike keyframes, and some add a resting floor. For example, 0.3 + 0.7·window gives
        // 0.3 at rest and 1.0 at the peak.
        return switch (action) {
            // Id 1 gives a bare window, so the trail is fully hidden outside 21–34. That span
            // covers the arm-raise keyframes at 23 and 27 in EMERGE_CLIP.
            case 1 -> window(age, 21, 24, 29, 34);                    // 揭幕：举手时伸出
            case 2, 3 -> 0.45f;                                       // 冲锋：固定 0.45
            // For id 4, the full extension from 10 to 15 brackets the WHIP_DOWN keyframes at 11
            // and 17. At age 12 this gives 0.3 + 0.7·1 = 1.0, and at age 0 it gives 0.3.
            case 4 -> 0.3f + 0.7f * window(age, 7, 10, 15, 20); // 下斩
            // Id 5 takes the max of three windows that do not overlap (9–21, 24–36, 41–54), so
            // only one strike is active at a time. The 0.15 floor keeps a faint trail in the gaps
            // 21–24 and 36–41.
            case 5 -> Math.max(0.15f, Math.max(window(age, 9, 13, 17, 21),
                    Math.max(window(age, 24, 28, 32, 36), window(age, 41, 45, 50, 54))));
            // 三记斩：命中段伸出，平时不低于 0.15
            case 6 -> 0.3f;                                           // 受击：固定 0.3
            // Ids 10 and 11 share one window that ends at 14, the end of both 14-unit clips. The
            // trail rests at 0.25 and peaks at 1.
            case 10, 11 -> 0.25f + 0.75f * window(age, 3, 7, 10, 14);
            // Id 12's window ends at 16, the length of LASH_OVER_CLIP.
            case 12 -> 0.25f + 0.75f * window(age, 4, 8, 12, 16);
            // Id 13's window runs 4–18, inside the 18-unit LASH_WIDE_CLIP, and is full from 9 to
            // 13 around the SW_HIT3 keyframe at 10.
            case 13 -> 0.25f + 0.75f * window(age, 4, 9, 13, 18);
            // Id 14 reuses the three sweep windows from id 5 and adds a fourth (57–70) for the
            // extra spin strike keyed at 62. The nested max calls pick the largest of the four,
            // with the same 0.15 floor.
            case 14 -> Math.max(0.15f, Math.max(Math.max(window(age, 9, 13, 17, 21),
                            window(age, 24, 28, 32, 36)),
                            Math.max(window(age, 41, 45, 50, 54), window(age, 57, 61, 66, 70))));
            // 四记斩：同上
            case 15 -> window(age, 3, 9, 21, 26);                     // 灌注：蓄起→释能快收
            // The hop shows a fixed, partial trail that does not depend on age.
            case 16 -> 0.3f;                                          // 跳跃：固定 0.3
            // Id 17 is full from 10 to 16, which covers the slam keyframe at 12 and the hold at 18
            // only as it fades. The window ends at 22, before the 24-unit clip finishes.
            case 17 -> 0.3f + 0.7f * window(age, 5, 10, 16, 22);
            // Ids with no case here, such as 0 and 7–9, show no trail at all.
            default -> 0f;
        };
    }

    /** 棍影抖动幅度：action 0 为 0，受击 0.35，灌注 0.45，其余 0.22。 */
    static float whipWave(int action, float age) {
        // Jitter amplitude depends only on the action; the age parameter is unused in every case.
        return switch (action) {
            case 0 -> 0f;
            case 6 -> 0.35f;
            case 15 -> 0.45f;
            // Every other id, including those with no clip of their own, gets 0.22.
            default -> 0.22f;
        };
    }

    /** 棍影挥动方向：正负号区分两侧，0 为居中。 */
    static float whipSide(int action, float age) {
        // Returns +1 or -1 for the swing side, and smaller magnitudes (±0.6) for the single
        // lashes. Ids without a case, including 12 and 15–17, stay centred at 0.
        return switch (action) {
            // The boundaries 15, 30 and 47 fall after the hit keyframes at 14, 29 and 46, so each
            // sign covers one strike. For example, age 20 → -1 and age 50 → 0.
            case 5 -> age < 15 ? 1f : (age < 30 ? -1f : (age < 47 ? 1f : 0f));  // 按斩序交替，收势居中
            case 10 -> 0.6f;                                                       // 右挥单次
            case 11 -> -0.6f;                                                      // 左挥单次
            // Id 13 always reports one side, for the whole clip.
            case 13 -> 1f;                                                         // 沧海横流
            // Same sequence as id 5, with one more -1 band up to 63 for the fourth strike. From
            // age 63 onward the result is 0.
            case 14 -> age < 15 ? 1f : (age < 30 ? -1f : (age < 47 ? 1f : (age < 63 ? -1f : 0f)));
            // 四记斩交替方向
            default -> 0f;
        };
    }

    /** 梯形窗：a→b 平滑上升、b..c 保持 1、c→d 平滑下降，窗外为 0。 */
    static float window(float t, float a, float b, float c, float d) {
        // Outside (a, d) the result is exactly 0, which includes the endpoints a and d themselves.
        // The checks assume a < b ≤ c < d; b equal to a, or d equal to c, would divide by zero
        // below.
        if (t <= a || t >= d) return 0f;
        // On the rising edge, t is mapped to a fraction of (b−a). For example, window(22, 21, 24,
        // 29, 34) gives (22−21)/3 ≈ 0.333, which smooth turns into ≈ 0.259.
        if (t < b) return smooth((t - a) / (b - a));
        // Between b and c the result is held at exactly 1, so the trail stays fully out for the
        // whole plateau.
        if (t <= c) return 1f;
        // The falling edge mirrors the rising one: at t = c + (d−c)/2, smooth gives 0.5, so the
        // result is 0.5.
        return 1f - smooth((t - c) / (d - c));
    }

    /**
     * Cubic ease 3p² − 2p³. It maps 0 → 0, 0.5 → 0.5 and 1 → 1, with zero slope at both ends, so a
     * window starts and stops without a jump in speed.
     */
    private static float smooth(float p) {
        // Callers in window() only pass values strictly between 0 and 1, but p is still run
        // through Mth.m_14036_ with bounds 0 and 1 before the cubic.
        p = Mth.m_14036_(p, 0f, 1f);
        return p * p * (3f - 2f * p);
    }

    /**
     * The private constructor leaves only the static members for use; no instance of this class is
     * ever created.
     */
    private DarkThunderClips() {
    }
}
