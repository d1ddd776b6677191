/*
 * Defines every keyframed animation of the mad tiger boss on the client as static data. Named
 * TigerPose constants are built by chaining bone calls (r, p, arms, legs, crouch) on
 * TigerPose.pose(), or by passing a base pose and a small override pose to with(). TigerPose.clip
 * then turns a length, a loop flag and alternating tick/pose arguments into an
 * AnimationDefinition. Java runs static initializers in textual order, so every pose field exists
 * before the static block fills CLIPS, whose index is the action ID. The looping IDLE_CLIP and
 * WALK repeat their tick-0 pose at the last tick, and many action clips open on the exact pose the
 * previous clip ends on; forAction is the lookup.
 */
package com.elneren.wukong.client.boss.madtiger;

import com.elneren.wukong.boss.madtiger.MadTigerEntity;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * 疯虎动作脚本：按动作 ID 索引的全部 {@link AnimationDefinition}。
 *
 * <p>各片段时长取自 {@code MadTigerEntity.LENGTH}；0 号为循环待机，{@code WALK} 为循环行走。
 */
final class MadTigerAnimations {

    /**
     * Private and empty so the class is never instantiated; everything is reached through the
     * static fields and forAction.
     */
    private MadTigerAnimations() {}

    // ---------------------------------------------------------------- 基础姿态
    static final TigerPose STAND = TigerPose.pose();

    /** 双爪张开，身体下伏蓄力。 */
    static final TigerPose SPREAD = TigerPose.pose()
            .r("body", -6, 0, 0).r("chest", -8, 0, 0).r("head", 10, 0, 0).r("jaw", 18, 0, 0)
            .arms(-80, 70, 0, -95)
            .crouch(0.7f);
    /** 最大蓄爆：爪张到极致、躯干下伏。 */
    static final TigerPose SPREAD_DEEP = SPREAD.with(TigerPose.pose()
            .arms(-75, 80, 0, -90)
            .crouch(1.0f));

    /** 跃起姿态。 */
    static final TigerPose SPRING = TigerPose.pose()
            .p("whole", 0, 2, 0).r("body", -16, 0, 0).r("chest", -12, 0, 0).r("head", 18, 0, 0)
            .arms(-160, 15, 10, -165)
            .legs(14, 4, 22, 20, 6, 26);
    /** 双拳并拢举起。 */
    static final TigerPose FISTS_UP = TigerPose.pose()
            .p("whole", 0, 2, 0).r("body", -14, 0, 0).r("chest", -14, 0, 0).r("head", 16, 0, 0)
            .arms(-172, -6, 0, -178)
            .legs(-55, 80, -10, -40, 75, -10);
    /**
     * Passes FISTS_UP to with() along with a pose that holds only a higher whole offset (2.6
     * instead of 2) and arms pushed further back (-176/-186 instead of -172/-178). It is the last
     * key of CLIPS[2] and the first key of CLIPS[3] and CLIPS[4], so changing its values changes
     * all three clips at that seam.
     */
    static final TigerPose FISTS_UP_B = FISTS_UP.with(TigerPose.pose()
            .p("whole", 0, 2.6f, 0).arms(-176, -8, 0, -186));
    /** 下坠姿态（双拳前压）。 */
    static final TigerPose DIVING_FISTS = TigerPose.pose()
            .r("body", 10, 0, 0).r("chest", 10, 0, 0).r("head", -6, 0, 0)
            .arms(-120, -6, 0, -110)
            .legs(-20, 25, 0, -10, 20, 0);
    /** 双拳下砸接触（全身前冲压下）。 */
    static final TigerPose FISTS_DOWN = TigerPose.pose()
            .p("whole", 0, -5, -2).r("body", 26, 0, 0).r("chest", 18, 0, 0).r("head", -30, 0, 0).r("jaw", 22, 0, 0)
            .arms(-42, -12, 0, -18)
            .crouch(1.0f);
    /**
     * Same as FISTS_DOWN except that the whole offset drops from -5 to -6.5. CLIPS[5] and
     * CLIPS[13] key it 3 ticks after FISTS_DOWN and go back to FISTS_DOWN later (tick 14 or 16),
     * giving a short extra sink after impact.
     */
    static final TigerPose FISTS_DOWN_LOW = FISTS_DOWN.with(TigerPose.pose().p("whole", 0, -6.5f, -2));

    // 四向挥爪：右低 → 右上 → 左高 → 左下
    /** 右爪由高处大弧扫落，躯干转向伤人侧。 */
    static final TigerPose R_LOW = TigerPose.pose()
            .p("whole", 0, -2, 1.0f)
            .r("body", 10, 18, 0).r("chest", 4, 26, 0).r("head", -8, -28, 0)
            .right(40, 25, 22, 25)
            .left(-30, -10, 10, -55)
            .crouch(0.4f);
    /** 右爪上撩到极限，躯干后仰转开。 */
    static final TigerPose R_UP = TigerPose.pose()
            .p("whole", 0, 0.5f, -2.5f)
            .r("body", -6, -18, 0).r("chest", -12, -26, 0).r("head", 10, 26, 0).r("jaw", 20, 0, 0)
            .right(-150, -35, 10, -168)
            .left(-10, 0, 20, -40)
            .legs(-36, 22, 8, 18, 18, -6);
    /** 左爪上撩（与右上反向）。 */
    static final TigerPose L_HIGH = TigerPose.pose()
            .p("whole", 0, 0.5f, -1.0f)
            .r("body", -8, 14, 0).r("chest", -12, 22, 0).r("head", 8, -18, 0)
            .left(-172, 10, 15, -190)
            .right(-60, -20, 10, -80)
            .legs(-20, 25, 0, -10, 20, 0);
    /** 左爪重砸落地。 */
    static final TigerPose L_DOWN = TigerPose.pose()
            .p("whole", 0, -3.0f, -3.0f)
            .r("body", 22, -18, 0).r("chest", 14, -24, 0).r("head", -22, 24, 0).r("jaw", 22, 0, 0)
            .left(-38, -30, 0, -25)
            .right(-30, 10, 20, -55)
            .legs(-28, 40, -10, -48, 50, -4);

    /** 双臂交叉砸落。 */
    static final TigerPose CROSSED = TigerPose.pose()
            .p("whole", 0, -2.5f, 0.5f)
            .r("body", 14, 0, 0).r("chest", 10, 0, 0).r("head", -14, 0, 0)
            .arms(-78, -42, 0, -112)
            .crouch(0.6f);
    /**
     * Deepens CROSSED: whole moves from (0,-2.5,0.5) to (0,-3,1), and the arm values move from
     * -78/-42/-112 to -74/-48/-118. CLIPS[7] keys it at tick 27, and again shaken by 1.5 at tick
     * 30, before switching to FLUNG.
     */
    static final TigerPose CROSSED_B = CROSSED.with(TigerPose.pose()
            .p("whole", 0, -3.0f, 1.0f).arms(-74, -48, 0, -118));

    /** 后仰抛飞。 */
    static final TigerPose FLUNG = TigerPose.pose()
            .p("whole", 0, 0.5f, -2.5f)
            .r("body", -8, 0, 0).r("chest", -12, 0, 0).r("head", 14, 0, 0).r("jaw", 30, 0, 0)
            .arms(-88, 78, 0, -86)
            .legs(-30, 25, 4, -14, 22, 2);

    // 震荡脚
    /** 抬脚（身体后仰）。 */
    static final TigerPose FOOT_UP = TigerPose.pose()
            .p("whole", 0, 1.0f, 0).r("body", -10, 0, 0).r("chest", -6, 0, 0)
            .arms(-40, 30, 25, -60)
            .legs(-85, 70, 10, 5, 15, -5);
    /** 重踏（全身前倾压下）。 */
    static final TigerPose STOMP = TigerPose.pose()
            .p("whole", 0, -2.5f, -1.0f)
            .r("body", 16, 0, 0).r("chest", 8, 0, 0).r("head", -14, 0, 0).r("jaw", 18, 0, 0)
            .arms(-20, 20, 30, -40)
            .legs(-30, 25, 5, 10, 40, -15);

    // 疾踢
    /** 收腿。 */
    static final TigerPose TUCK = TigerPose.pose()
            .p("whole", 0, 2.0f, 0).r("body", -4, 0, 0).r("chest", -6, 0, 0)
            .arms(-120, 40, 20, -140)
            .legs(-75, 95, 0, -60, 90, 0);
    /** 甩踝（全身后仰绷直）。 */
    static final TigerPose ANKLE_KICK = TigerPose.pose()
            .p("whole", 0, 0, -1.0f).r("body", -16, 0, 0).r("chest", -8, 0, 0).r("head", 8, 0, 0)
            .arms(-70, 50, 30, -90)
            .legs(-40, -10, 40, -15, 60, -10);

    /** R_LOW 的深蹲版。 */
    static final TigerPose SWIPE_LOW = R_LOW.with(TigerPose.pose().crouch(0.8f));
    /** R_UP 的腾起版（双腿收起）。 */
    static final TigerPose SWIPE_UP = R_UP.with(TigerPose.pose()
            .p("whole", 0, 3.0f, -1.0f)
            .legs(-50, 60, 0, -40, 70, 0));

    // 横扫回扫
    /** 右臂高举过肩，准备回扫。 */
    static final TigerPose R_OVER = TigerPose.pose()
            .p("whole", 0, 2.0f, 0).r("body", -12, 10, 0).r("chest", -10, 12, 0).r("head", 10, -10, 0)
            .right(-175, 5, 5, -190)
            .left(-50, -10, 25, -70)
            .legs(-40, 55, 0, -30, 50, 0);
    /** 右臂由上大弧横扫砸落（身体前倾）。 */
    static final TigerPose R_SLAM = TigerPose.pose()
            .p("whole", 0, -5, -2).r("body", 28, -8, 0).r("chest", 16, -10, 0).r("head", -28, 8, 0).r("jaw", 24, 0, 0)
            .right(-40, -5, 0, -20)
            .left(-20, -10, 25, -40)
            .crouch(1.0f);

    /** 抓/刨（前倾下探）。 */
    static final TigerPose REACH_DOWN = TigerPose.pose()
            .p("whole", 0, -5, -1.0f).r("body", 36, 0, 0).r("chest", 22, 0, 0).r("head", -36, 0, 0)
            .arms(-25, -10, 8, -5)
            .crouch(1.0f)
            .p("boulder", 0, 1, -27);
    /** 扣紧（刨中扣滚石，小幅锁住）。 */
    static final TigerPose DIG = REACH_DOWN.with(TigerPose.pose().p("whole", 0, -6, -1).arms(-18, -10, 8, 5));
    /** 费力抬石。 */
    static final TigerPose HEAVE = TigerPose.pose()
            .p("whole", 0, -3, 0).r("body", 10, 0, 0).r("chest", 0, 0, 0).r("head", 0, 0, 0).r("jaw", 26, 0, 0)
            .arms(-110, -14, 12, -150)
            .crouch(0.7f)
            .p("boulder", 0, 21, 10);
    /** 扛上头顶。 */
    static final TigerPose OVERHEAD = TigerPose.pose()
            .p("whole", 0, 0, 0).r("body", -10, 0, 0).r("chest", -12, 0, 0).r("head", 12, 0, 0)
            .arms(-172, -12, 10, -186)
            .p("boulder", 0, 24, 13);
    /** 扛石腾空（双腿收起）。 */
    static final TigerPose OVERHEAD_AIR = OVERHEAD.with(TigerPose.pose()
            .p("whole", 0, 2, 0).legs(-50, 75, -10, -38, 70, -10));
    /** 砸落瞬间。 */
    static final TigerPose BOULDER_DOWN = TigerPose.pose()
            .r("body", 14, 0, 0).r("chest", 12, 0, 0).r("head", -10, 0, 0)
            .arms(-120, -12, 8, -115)
            .legs(-25, 30, 0, -15, 25, 0)
            .p("boulder", 0, 22, 8);
    /** 扑击蓄势（身体压低）。 */
    static final TigerPose POUNCE_CROUCH = TigerPose.pose()
            .p("whole", 0, -4, 1).r("body", 22, 0, 0).r("chest", 10, 0, 0).r("head", -20, 0, 0)
            .arms(-20, 10, 20, -35)
            .crouch(1.0f);
    /** 扑出途中（双爪前探）。 */
    static final TigerPose REACHING = TigerPose.pose()
            .p("whole", 0, 1, -2).r("body", 18, 0, 0).r("chest", 6, 0, 0).r("head", -10, 0, 0).r("jaw", 26, 0, 0)
            .arms(-100, 22, 0, -102)
            .legs(20, 30, 15, 35, 35, 20);
    /** 扑摁（落定按住）。 */
    static final TigerPose CLUTCH = TigerPose.pose()
            .p("whole", 0, -2, -2).r("body", 18, 0, 0).r("chest", 8, 0, 0).r("head", -12, 0, 0).r("jaw", 20, 0, 0)
            .arms(-86, -18, 0, -92)
            .crouch(0.6f);
    /** 摁顿。 */
    static final TigerPose HOLD = TigerPose.pose()
            .p("whole", 0, 0, 0).r("body", -6, 0, 0).r("chest", -10, 0, 0).r("head", 10, 0, 0)
            .arms(-100, -16, 0, -118)
            .legs(-15, 25, -5, 5, 20, -5);
    /** 咬牙撕咬。 */
    static final TigerPose MAUL = HOLD.with(TigerPose.pose()
            .p("whole", 0, -0.5f, -1).r("chest", 4, 0, 0).r("head", -18, 0, 0).r("jaw", 40, 0, 0)
            .arms(-96, -18, 0, -112));
    /** 提离地面（吃力上举）。 */
    static final TigerPose LIFT = TigerPose.pose()
            .p("whole", 0, 1.5f, 0).r("body", -14, 0, 0).r("chest", -14, 0, 0).r("head", 14, 0, 0).r("jaw", 24, 0, 0)
            .arms(-168, -10, 0, -180)
            .legs(-10, 10, 0, 10, 10, 0);
    /** 砸落（前倾下甩）。 */
    static final TigerPose THROW_DOWN = TigerPose.pose()
            .p("whole", 0, -4, -2).r("body", 30, 0, 0).r("chest", 18, 0, 0).r("head", -26, 0, 0).r("jaw", 30, 0, 0)
            .arms(-48, -14, 0, -32)
            .crouch(0.9f);
    /** 踉跄前扑。 */
    static final TigerPose STUMBLE = TigerPose.pose()
            .p("whole", 0, -3, -2).r("body", 30, 6, 0).r("chest", 14, 6, 0).r("head", -20, -10, 0)
            .arms(-30, 20, 30, -20)
            .crouch(0.7f);
    /** 俯冲蜷缩。 */
    static final TigerPose DIVE_TUCK = TigerPose.pose()
            .p("whole", 0, -4, 0).r("body", 26, 0, 0).r("chest", 16, 0, 0).r("head", -30, 0, 0)
            .arms(10, 10, 30, -10)
            .crouch(1.0f);
    /** 双臂高举过头，spread 为左右外展角。 */
    static TigerPose armsOverhead(TigerPose pose, float spread) {
        // Sets both upper arms to -130 pitch with mirrored roll (+spread on the right, -spread on
        // the left) and both forearms to 15 pitch, then returns what the chained r calls return.
        // For example, spread 20 gives right_arm (-130,0,20) and left_arm (-130,0,-20). It is
        // called with 20, 25 and 35 for the flip keys and with 40 in CLIPS[21], so the arms open
        // wider at each step.
        return pose
                .r("right_arm", -130, 0, spread).r("left_arm", -130, 0, -spread)
                .r("right_forearm", 15, 0, 0).r("left_forearm", 15, 0, 0);
    }
    // 前空翻三段：起翻 → 翻转 → 头朝下
    /** 起翻（蜷身起旋）。 */
    static final TigerPose FLIP_A = armsOverhead(TigerPose.pose()
            .p("whole", 0, 4, 0).r("whole", 40, 0, 15).r("head", -20, 0, 0)
            .legs(-70, 95, 0, -60, 90, 0), 20);
    /** 翻转中段（身体最蜷）。 */
    static final TigerPose FLIP_B = armsOverhead(TigerPose.pose()
            .p("whole", 0, 10, 0).r("whole", 120, 0, 30).r("head", -30, 0, 0)
            .legs(-75, 100, 0, -70, 95, 0), 25);
    /** 舒展下压，头朝下。 */
    static final TigerPose HEAD_FIRST = armsOverhead(TigerPose.pose()
            .p("whole", 0, 17, -6).r("whole", 158, 0, 10).r("head", -40, 0, 0).r("jaw", 20, 0, 0)
            .legs(-10, 30, 10, 5, 20, 10), 35);
    // 人立扬威
    /** 直立（双爪抬高，全身绷直后仰）。 */
    static final TigerPose REAR = TigerPose.pose()
            .p("whole", 0, 1, 1).r("body", -24, 0, 0).r("chest", -20, 0, 0).r("head", 28, 0, 0).r("jaw", 14, 0, 0)
            .arms(-95, 85, 0, -120)
            .legs(-10, 15, -5, -5, 15, -5);
    /** 长吼（张口，声浪震颤）。 */
    static final TigerPose ROARING = TigerPose.pose()
            .p("whole", 0, -1, -1).r("body", 4, 0, 0).r("chest", 4, 0, 0).r("head", -6, 0, 0).r("jaw", 48, 0, 0)
            .arms(-70, 78, 0, -82)
            .legs(-30, 35, -5, -20, 30, -5)
            .crouch(0.4f);

    // 捶胸
    /** 双拳交替变体 A。 */
    static final TigerPose KNUCKLES_A = TigerPose.pose()
            .r("body", 4, 0, 0).r("chest", 0, 0, 0).r("head", 4, 12, -8)
            .arms(-62, -40, 0, -112)
            .r("right_hand", 0, 0, 18).r("left_hand", 0, 0, 18);
    /** 双拳交替变体 B。 */
    static final TigerPose KNUCKLES_B = KNUCKLES_A.with(TigerPose.pose()
            .r("head", 4, -12, 8).r("right_hand", 0, 0, -18).r("left_hand", 0, 0, -18)
            .arms(-64, -44, 0, -116));
    /** 右捶蓄力（右臂后扬）。 */
    static final TigerPose FR_WIND = TigerPose.pose()
            .p("whole", 0, -1, 0).r("body", 8, 14, 0).r("chest", 4, 24, 0).r("head", -6, -26, 0)
            .right(-70, 62, 0, -82)
            .left(-40, 0, 25, -70)
            .crouch(0.4f);
    /** 右捶砸胸。 */
    static final TigerPose FR_HIT = TigerPose.pose()
            .p("whole", 0, -1.5f, -2).r("body", 10, -14, 0).r("chest", 6, -28, 0).r("head", -8, 28, 0).r("jaw", 22, 0, 0)
            .right(-86, -42, 0, -86)
            .left(-50, 30, 20, -80)
            .crouch(0.4f);
    /** 左捶砸胸（左右互镜）。 */
    static final TigerPose FL_HIT = TigerPose.pose()
            .p("whole", 0, -1.5f, -2).r("body", 10, 14, 0).r("chest", 6, 28, 0).r("head", -8, -28, 0).r("jaw", 22, 0, 0)
            .left(-86, -42, 0, -86)
            .right(-50, 30, 20, -80)
            .crouch(0.4f);
    /** 双拳砸合高举过头。 */
    static final TigerPose CLASPED_UP = TigerPose.pose()
            .p("whole", 0, 1.5f, 1).r("body", -16, 0, 0).r("chest", -14, 0, 0).r("head", 14, 0, 0).r("jaw", 28, 0, 0)
            .arms(-178, -14, 0, -192)
            .legs(-20, 20, 0, -5, 15, 0);
    /** 双拳砸合下劈（全身前倾）。 */
    static final TigerPose CLASPED_DOWN = TigerPose.pose()
            .p("whole", 0, -5, -2.5f).r("body", 30, 0, 0).r("chest", 20, 0, 0).r("head", -30, 0, 0).r("jaw", 30, 0, 0)
            .arms(-40, -14, 0, -22)
            .crouch(1.0f);

    // 受击
    /** 硬抗（身体后挫）。 */
    static final TigerPose FLINCH = TigerPose.pose()
            .p("whole", 0, 0, 2.0f).r("body", -16, 0, 0).r("chest", -14, 0, 0).r("head", 20, 0, 0).r("jaw", 30, 0, 0)
            .arms(-20, 30, 40, -40)
            .legs(12, 10, 0, -22, 16, 0);
    /**
     * Second flinch key. It passes FLINCH to with() together with half the backward whole offset
     * (z 1.0 instead of 2.0), eased body, chest and head pitch with an added yaw, and jaw 10
     * instead of 30. CLIPS[26] reaches FLINCH at tick 4 and this pose at tick 14.
     */
    static final TigerPose FLINCH_B = FLINCH.with(TigerPose.pose().p("whole", 0, 0, 1.0f)
            .r("body", -8, 8, 0).r("chest", -6, 10, 0).r("head", 8, 12, 0).r("jaw", 10, 0, 0));

    // =====================================================================
    // 动画片段。时长 = MadTigerEntity.LENGTH。
    // =====================================================================

    /** 待机：站姿 + 微呼吸，循环。 */
    static final AnimationDefinition IDLE_CLIP = TigerPose.clip(50f, true, 0,
            STAND,
            25, TigerPose.pose().p("whole", 0, 0.6f, 0).r("chest", -3, 0, 0).r("head", 3, 0, 0)
                    .r("jaw", 6, 0, 0).r("right_arm", -3, 0, 0).r("left_arm", -3, 0, 0),
            50, STAND);

    /** WALK：行走循环，26 tick 一周期。 */
    static final AnimationDefinition WALK = TigerPose.clip(26f, true, 0,
            TigerPose.pose().legs(-28, 8, 6, 22, 28, -10)
                    .r("body", 0, 7, 3).r("head", 0, -6, -2)
                    .r("right_arm", 18, 0, 0).r("left_arm", -18, 0, 0),
            7, TigerPose.pose().p("whole", 0, 1.0f, 0).legs(-8, 4, 0, 4, 50, -14),
            13, TigerPose.pose().legs(22, 28, -10, -28, 8, 6)
                    .r("body", 0, -7, -3).r("head", 0, 6, 2)
                    .r("right_arm", -18, 0, 0).r("left_arm", 18, 0, 0),
            20, TigerPose.pose().p("whole", 0, 1.0f, 0).legs(4, 50, -14, -8, 4, 0),
            26, TigerPose.pose().legs(-28, 8, 6, 22, 28, -10)
                    .r("body", 0, 7, 3).r("head", 0, -6, -2)
                    .r("right_arm", 18, 0, 0).r("left_arm", -18, 0, 0));

    /**
     * Indexed by action ID, with 27 slots for IDs 0 to 26; the static block assigns every slot, so
     * forAction returns null only for an ID outside that range. Each slot n from 1 to 26 reads
     * MadTigerEntity.LENGTH[n], so that array needs at least 27 entries or class initialization
     * fails with an index error.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[27];

    static {
        // Slot 0 reuses the looping IDLE_CLIP with its fixed 50-tick length, while every other
        // slot is non-looping and takes MadTigerEntity.LENGTH[n]. WALK is given no slot, so
        // forAction never returns it.
        CLIPS[0] = IDLE_CLIP;

        // Wind-up: STAND opens to SPREAD by tick 6, a shake(2.0f) variant of SPREAD is keyed at
        // tick 10, and SPREAD_DEEP at tick 14 is the pose that CLIPS[2] starts on.
        CLIPS[1] = TigerPose.clip(MadTigerEntity.LENGTH[1], false, 0,
                STAND, 6, SPREAD, 10, SPREAD.shake(2.0f), 14, SPREAD_DEEP);

        // Jump: starts on SPREAD_DEEP, springs at tick 3, raises the fists at tick 9 and settles
        // on FISTS_UP_B at tick 14, the pose shared with the start of the next two clips.
        CLIPS[2] = TigerPose.clip(MadTigerEntity.LENGTH[2], false, 0,
                SPREAD_DEEP, 3, SPRING, 9, FISTS_UP, 14, FISTS_UP_B);
        // Airborne hold on FISTS_UP_B: a shaken copy at tick 6, then arms pushed to -178/-190 at
        // tick 12.
        CLIPS[3] = TigerPose.clip(MadTigerEntity.LENGTH[3], false, 0,
                FISTS_UP_B, 6, FISTS_UP_B.shake(2.0f), 12,
                FISTS_UP_B.with(TigerPose.pose().arms(-178, -8, 0, -190)));
        // Only two keys, FISTS_UP_B at tick 0 and DIVING_FISTS at tick 4, so the whole drop pose
        // is reached in four ticks.
        CLIPS[4] = TigerPose.clip(MadTigerEntity.LENGTH[4], false, 0,
                FISTS_UP_B, 4, DIVING_FISTS);
        // Landing: dips to FISTS_DOWN_LOW at tick 3, rises back to FISTS_DOWN at 14, eases into a
        // slight crouch (body 10, crouch 0.4) at 24 and stands at 34. CLIPS[13] repeats the same
        // order with later ticks 16, 28 and 38.
        CLIPS[5] = TigerPose.clip(MadTigerEntity.LENGTH[5], false, 0,
                FISTS_DOWN, 3, FISTS_DOWN_LOW, 14, FISTS_DOWN, 24,
                TigerPose.pose().r("body", 10, 0, 0).crouch(0.4f), 34, STAND);

        // 四向挥爪：右低 → 右上 → 左高 → 左下 → 收势。
        CLIPS[6] = TigerPose.clip(MadTigerEntity.LENGTH[6], false, 0,
                STAND, 6, R_LOW, 10, R_LOW.with(TigerPose.pose().p("whole", 0, -2.5f, 1.5f)),
                12, R_UP, 16, R_UP.with(TigerPose.pose().right(-160, -40, 10, -175)),
                20, L_HIGH, 24, L_HIGH.with(TigerPose.pose().left(-176, 12, 15, -196)),
                26, L_DOWN, 31, L_DOWN.with(TigerPose.pose().p("whole", 0, -3.5f, -3)),
                40, TigerPose.pose().r("body", 8, 0, 0).crouch(0.3f), 46, STAND);

        // 快速四向挥爪 → 双臂交叉砸落 → 后仰抛飞 → 收势。
        CLIPS[7] = TigerPose.clip(MadTigerEntity.LENGTH[7], false, 0,
                STAND, 5, R_LOW, 8, R_UP, 11, L_HIGH, 15, L_DOWN,
                21, CROSSED, 27, CROSSED_B, 30, CROSSED_B.shake(1.5f), 33,
                FLUNG, 41, FLUNG, 52, TigerPose.pose().r("body", 6, 0, 0).crouch(0.3f), 60, STAND);

        // 震荡脚 → 疾踢 → 挥爪 → 右臂回扫砸落 → 收势。
        CLIPS[8] = TigerPose.clip(MadTigerEntity.LENGTH[8], false, 0,
                STAND, 6, FOOT_UP, 9, FOOT_UP.with(TigerPose.pose().legs(-95, 75, 10, 5, 15, -5)),
                10, STOMP, 14, STOMP.with(TigerPose.pose().crouch(0.8f)),
                17, TUCK, 23, TUCK.with(TigerPose.pose().legs(-70, 90, 0, -55, 85, 0)),
                27, ANKLE_KICK, 31, ANKLE_KICK.with(TigerPose.pose().p("whole", 0, -2, -1).crouch(0.5f)),
                35, SWIPE_LOW, 38, SWIPE_UP,
                43, R_OVER, 47, R_OVER.with(TigerPose.pose().p("whole", 0, 2.5f, 0)),
                50, R_SLAM, 56, R_SLAM.with(TigerPose.pose().p("whole", 0, -6, -2)),
                68, TigerPose.pose().r("body", 10, 0, 0).crouch(0.4f), 78, STAND);

        // 刨石：下探 → 扣紧 → 抬石 → 扛顶。
        CLIPS[9] = TigerPose.clip(MadTigerEntity.LENGTH[9], false, 0,
                STAND, 6, REACH_DOWN, 10, DIG, 12, DIG,
                17, DIG.shake(2.0f).with(TigerPose.pose().p("boulder", 0, 4, -26)),
                23, HEAVE, 30, OVERHEAD);

        // 扛石起跳。
        CLIPS[10] = TigerPose.clip(MadTigerEntity.LENGTH[10], false, 0,
                OVERHEAD.with(TigerPose.pose().crouch(0.8f)), 4,
                OVERHEAD.with(TigerPose.pose().p("whole", 0, 1, 0).legs(10, 2, 20, 16, 4, 24)), 14, OVERHEAD_AIR);

        // 空中扛石蓄力，随后砸下。
        CLIPS[11] = TigerPose.clip(MadTigerEntity.LENGTH[11], false, 0,
                OVERHEAD_AIR, 6, OVERHEAD_AIR.shake(2.0f), 12,
                OVERHEAD_AIR.with(TigerPose.pose().arms(-178, -12, 10, -194).p("boulder", 0, 25, 14)));
        // Boulder slam: starts on OVERHEAD_AIR, which is the end pose of CLIPS[10] and the start
        // of CLIPS[11], and reaches BOULDER_DOWN in 4 ticks, where the boulder key sits at
        // (0,22,8).
        CLIPS[12] = TigerPose.clip(MadTigerEntity.LENGTH[12], false, 0,
                OVERHEAD_AIR, 4, BOULDER_DOWN);

        // 双拳下砸落地 → 收势。
        CLIPS[13] = TigerPose.clip(MadTigerEntity.LENGTH[13], false, 0,
                FISTS_DOWN, 3, FISTS_DOWN_LOW, 16, FISTS_DOWN, 28,
                TigerPose.pose().r("body", 10, 0, 0).crouch(0.4f), 38, STAND);

        // 扑击：压身蓄势 → 扑出前探。
        CLIPS[14] = TigerPose.clip(MadTigerEntity.LENGTH[14], false, 0,
                STAND, 3, POUNCE_CROUCH, 7, REACHING,
                16, REACHING.with(TigerPose.pose().p("whole", 0, 0, -2).legs(0, 30, 5, 10, 30, 5)));

        // 扑摁按住，随后摁住撕咬。
        CLIPS[15] = TigerPose.clip(MadTigerEntity.LENGTH[15], false, 0,
                REACHING.with(TigerPose.pose().crouch(0.6f)), 4,
                CLUTCH, 10, CLUTCH);
        // Maul loop: begins on CLUTCH, where CLIPS[15] ends, and cycles through HOLD, shaken HOLD
        // and MAUL. The shake amount flips sign between cycles (2, -2, 2), and the clip ends on
        // HOLD, which is where CLIPS[17] starts.
        CLIPS[16] = TigerPose.clip(MadTigerEntity.LENGTH[16], false, 0,
                CLUTCH, 6,
                HOLD, 10, HOLD.shake(2.0f), 12, MAUL, 16, HOLD,
                22, HOLD.shake(-2.0f), 26, MAUL, 30, HOLD,
                38, HOLD.shake(2.0f), 44, HOLD);

        // 提起 → 前甩砸下 → 收势。
        CLIPS[17] = TigerPose.clip(MadTigerEntity.LENGTH[17], false, 0,
                HOLD, 5, LIFT, 7, THROW_DOWN, 16, THROW_DOWN,
                24, TigerPose.pose().r("body", 10, 0, 0).crouch(0.4f), 30, STAND);

        // 扑摁后踉跄 → 站起。
        CLIPS[18] = TigerPose.clip(MadTigerEntity.LENGTH[18], false, 0,
                CLUTCH, 6, STUMBLE, 16, STUMBLE.with(TigerPose.pose().p("whole", 0, -2, -1)), 26, STAND);

        // 俯冲蜷身。
        CLIPS[19] = TigerPose.clip(MadTigerEntity.LENGTH[19], false, 0,
                STAND, 6, DIVE_TUCK, 12, DIVE_TUCK.with(TigerPose.pose().p("whole", 0, -5, 0)));

        // 空翻：起翻 → 翻转 → 头朝下。
        CLIPS[20] = TigerPose.clip(MadTigerEntity.LENGTH[20], false, 0,
                DIVE_TUCK, 4, FLIP_A, 11, FLIP_B, 18, HEAD_FIRST);

        // 头朝下落地 → 翻回 → 压身 → 站起。
        CLIPS[21] = TigerPose.clip(MadTigerEntity.LENGTH[21], false, 0,
                HEAD_FIRST, 8, HEAD_FIRST.with(TigerPose.pose().p("whole", 0, 16, -6)),
                16, armsOverhead(TigerPose.pose().p("whole", 0, 8, -4).r("whole", 90, 0, 5)
                        .legs(-30, 60, 0, -20, 50, 0), 40),
                26, TigerPose.pose().p("whole", 0, -2.0f, -1.0f).r("whole", 15, 0, 0).r("body", 15, 0, 0)
                        .arms(-40, 10, 25, -50).crouch(0.8f),
                40, STAND);

        // 人立扬威：直立 → 张口 → 长吼震颤 → 收势。
        CLIPS[22] = TigerPose.clip(MadTigerEntity.LENGTH[22], false, 0,
                STAND, 10, REAR,
                20, REAR.with(TigerPose.pose().p("whole", 0, 1.5f, 1.5f).r("head", 34, 0, 0)),
                24, REAR.with(TigerPose.pose().p("whole", 0, 1.5f, 1.5f).r("head", 34, 0, 0)
                        .r("jaw", 30, 0, 0)),
                28, ROARING, 32, ROARING.shake(3.0f), 36, ROARING.shake(-3.0f), 40, ROARING.shake(3.0f),
                44, ROARING.shake(-3.0f), 48, ROARING.shake(2.0f), 54, ROARING, 66, STAND);

        // Chest drum: alternates KNUCKLES_A and KNUCKLES_B every 3 or 4 ticks from tick 5 to tick
        // 22 (5, 8, 12, 15, 19, 22). It then takes 8 ticks to settle on KNUCKLES_A at tick 30, the
        // first key of CLIPS[24].
        CLIPS[23] = TigerPose.clip(MadTigerEntity.LENGTH[23], false, 0,
                STAND, 5, KNUCKLES_A, 8, KNUCKLES_B, 12, KNUCKLES_A, 15,
                KNUCKLES_B, 19, KNUCKLES_A, 22, KNUCKLES_B, 30, KNUCKLES_A);
        // Roar after drumming: rears with jaw 30 by tick 5, roars from tick 8 with shakes of 3, -3
        // and 2, and closes at tick 28 on ROARING with jaw 10, the exact pose CLIPS[25] starts
        // from.
        CLIPS[24] = TigerPose.clip(MadTigerEntity.LENGTH[24], false, 0,
                KNUCKLES_A, 5, REAR.with(TigerPose.pose().r("jaw", 30, 0, 0)),
                8, ROARING, 12, ROARING.shake(3.0f), 16, ROARING.shake(-3.0f), 20, ROARING.shake(2.0f),
                28, ROARING.with(TigerPose.pose().r("jaw", 10, 0, 0)));

        // 左右交替捶胸 → 双拳高举 → 下劈 → 收势。
        CLIPS[25] = TigerPose.clip(MadTigerEntity.LENGTH[25], false, 0,
                ROARING.with(TigerPose.pose().r("jaw", 10, 0, 0)),
                5, FR_WIND, 8, FR_HIT, 12, FR_HIT.with(TigerPose.pose().left(-60, 50, 15, -80)),
                15, FL_HIT, 19, FL_HIT.with(TigerPose.pose().right(-60, 50, 15, -80)),
                22, FR_HIT, 26, FR_HIT.with(TigerPose.pose().left(-60, 50, 15, -80)),
                30, FL_HIT, 36, CLASPED_UP, 42, CLASPED_UP.shake(2.0f),
                46, CLASPED_DOWN, 52, CLASPED_DOWN.with(TigerPose.pose().p("whole", 0, -6, -2.5f)),
                60, TigerPose.pose().r("body", 10, 0, 0).crouch(0.4f), 66, STAND);
        // Hit reaction: STAND to FLINCH by tick 4, FLINCH_B at 14, a small forward lean (body 6,
        // head -6) at 22 and back to STAND at 30, so it both starts and ends standing.
        CLIPS[26] = TigerPose.clip(MadTigerEntity.LENGTH[26], false, 0,
                STAND, 4, FLINCH, 14, FLINCH_B,
                22, TigerPose.pose().r("body", 6, 0, 0).r("head", -6, 0, 0), 30, STAND);
    }

    /** 按动作 ID 取片段；越界返回 null。 */
    static AnimationDefinition forAction(int action) {
        // Both bounds are checked, so no index exception can occur. For example, forAction(-1) and
        // forAction(27) return null, forAction(0) returns IDLE_CLIP and forAction(26) returns the
        // hit-reaction clip; callers must handle null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
