/*
 * Builds a fixed table of keyframed pose clips, indexed by action number, for two forms, and hands
 * them out through the public clip(action, form). A static initializer fills both arrays once,
 * when the class loads. Each clip is written as text rows of the form "time | pose". The private
 * clip(seconds, looping, keys) parses those rows into per-row bone maps and collects every bone
 * named anywhere in the clip. It then has channel emit one rotation or position channel per bone,
 * with a keyframe at every row time. Shared pose constants are joined with extra tokens, and a
 * token placed after a shared pose replaces only that bone.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * 百目妖的动画片段, 由 "时间 | 姿态" 形式的关键帧串生成。
 *
 * 姿态由 ";" 分隔的 token 组成:
 *   - 骨骼名 X Y Z  —— 旋转 (度)
 *   - 骨骼名@ X Y Z —— 位移
 * 同一帧里同一骨骼写多次时以最后一次为准; 某帧没写到的骨骼在该帧取 0。
 * 时间前加 (!) 的关键帧用线性插值, 其余用平滑插值。
 */
public final class HundredEyedAnimations {

    /** 前半动作 (1-26) 常用的起止姿态。 */
    private static final String STANCE = "arm_r -25 0 12; fore_r -45 0 0; hand_r 85 0 0; "
            + "arm_l -20 0 -16; fore_l -55 12 0; chest 6 0 0; head -6 0 0";
    /** 后半动作 (27-53) 常用的起止姿态。 */
    private static final String STANCE2 = "arm_r -35 0 22; fore_r -50 0 0; fingers_r -30 0 0; "
            + "arm_l -35 0 -22; fore_l -50 0 0; fingers_l -30 0 0; chest 12 0 0; head -8 0 0";

    /** 人立。 */
    private static final String REAR = "body -14 0 0; body@ 0 2.5 0; seg1 10 0 0";
    /** 俯身。 */
    private static final String DUCK = "body 6 0 0; body@ 0 -1 0; seg1 -4 0 0";

    // 左右挥砍的蓄势与出刀姿态
    private static final String WIND_RIGHT = "chest 4 40 0; head 0 -20 0; arm_r -85 70 22; fore_r 14 0 0; hand_r 90 0 0; arm_l -30 0 -22; fore_l -40 0 0";
    /**
     * The strike that WIND_RIGHT leads into. Chest yaw goes from 40 to -45, so the chest sweeps 85
     * degrees when a clip steps from WIND_RIGHT to this pose.
     */
    private static final String CUT_LEFT = "chest 8 -45 0; head 0 15 0; arm_r -88 -72 10; fore_r 16 0 0; hand_r 92 0 0; arm_l -20 0 -32; fore_l -30 0 0";
    /**
     * Names no fore_l. A row built only from this pose therefore puts fore_l at 0, because channel
     * fills missing bones with zeros. In clip 4, fore_l goes from -30 at 0.62 (CUT_LEFT) to 0 at
     * 0.95.
     */
    private static final String WIND_LEFT = "chest 4 -45 0; head 0 15 0; arm_r -80 -82 6; fore_r 12 0 0; hand_r 90 0 0; arm_l -20 0 -32";
    /**
     * Like WIND_LEFT, it names no fore_l, so fore_l is 0 in any row made only of this pose.
     */
    private static final String CUT_RIGHT = "chest 8 42 0; head 0 -18 0; arm_r -88 72 16; fore_r 16 0 0; hand_r 92 0 0; arm_l -30 0 -22";

    /** 过顶举刃与下劈落定。 */
    private static final String OVERHEAD = "body -8 0 0; body@ 0 1.5 0; seg1 6 0 0; "
            + "chest -14 8 0; head -8 0 0; arm_r -178 0 14; fore_r -28 0 0; hand_r 60 0 0; "
            + "arm_l -45 0 -30; fore_l -40 0 0";
    /**
     * Opens with the same three tokens as DUCK, so the chop lands with the body lowered by 1 and
     * pitched forward 6.
     */
    private static final String CHOPPED = "body 6 0 0; body@ 0 -1 0; seg1 -4 0 0; "
            + "chest 26 -6 0; head 10 0 0; arm_r -55 0 6; fore_r -8 0 0; hand_r 95 0 0; "
            + "arm_l -10 0 -36; fore_l -30 0 0";
    /** 持剑上举。 */
    private static final String BLADE_UP = "arm_r -110 -20 10; fore_r -50 0 0; hand_r 20 0 0; "
            + "arm_l -100 32 -10; fore_l -72 0 0; chest -6 0 0";
    /** 直刺。 */
    private static final String THRUST = "body 6 0 0; chest 16 0 0; arm_r -90 0 0; fore_r 0 0 0; "
            + "hand_r 90 0 0; arm_l -12 0 -40; fore_l -20 0 0";
    /** 没入地下。 */
    private static final String PLUNGED = "body 70 0 0; body@ 0 -40 -10; seg1 -20 0 0; seg2 -15 0 0; "
            + "chest 30 0 0; head 20 0 0; arm_r -170 0 10; arm_l -170 0 -10";
    /** 钻出地面。 */
    private static final String ERUPTED = "body -22 0 0; body@ 0 5 0; seg1 16 0 0; seg2 6 0 0; "
            + "chest -16 0 0; head -10 0 0; arm_r -165 0 30; arm_l -160 0 -30";
    /**
     * Sinks body 30 units below rest while pitched back. Clips 17 and 22 start from this pose and
     * rise out of it.
     */
    private static final String GONE_UP = "body -20 0 0; body@ 0 -30 0; chest -20 0 0; "
            + "arm_r -170 0 20; arm_l -170 0 -20";
    /** 双臂展开。 */
    private static final String ARMS_WIDE = "body -16 0 0; body@ 0 3 0; seg1 10 0 0; "
            + "chest -20 0 0; head -25 0 0; arm_r -80 0 95; arm_l -80 0 -95; "
            + "fore_r -5 0 0; fore_l -5 0 0";
    /** 前扑砸地。 */
    private static final String SLAMMED = "body 12 0 0; body@ 0 -2 0; seg1 -6 0 0; "
            + "chest 34 0 0; head 12 0 0; arm_r -55 -15 10; arm_l -55 15 -10; fore_r 0 0 0; fore_l 0 0 0";
    /** 蹲伏。 */
    private static final String CROUCH_GONE = "body 8 0 0; body@ 0 -1.5 0; chest 18 0 0; "
            + "arm_r -40 0 50; arm_l -40 0 -50; fore_r -30 0 0; fore_l -30 0 0";

    /** 两种形态各自的动作表, 下标为动作编号, 0 为循环待机。 */
    private static final AnimationDefinition[] SWORD = new AnimationDefinition[54];
    /**
     * Both arrays have 54 slots, for actions 0 to 53. The public lookup checks bounds against
     * SWORD.length only, so GOLDEN must never be shorter than SWORD.
     */
    private static final AnimationDefinition[] GOLDEN = new AnimationDefinition[54];

    static {
        // Only some rows name the fl1_l_f and fl1_r_f bones, so they are 0 in the other rows. For
        // fl1_l_f that gives 0 at 0s, -35 at 0.6, -10 at 1.2, then 0 again at 1.8 and 2.5.
        put(1, clip(2.5f,
                "0 | body@ 0 -2 0; chest 25 0 0; head 20 0 0; arm_r 10 0 10; arm_l 10 0 -10",
                "0.6 | " + REAR + "; body -18 0 0; body@ 0 4 0; chest -10 0 0; head -15 0 0; "
                        + "arm_r -150 0 30; fore_r -20 0 0; hand_r 60 0 0; arm_l -60 0 -40; fore_l -60 0 0; fl1_l_f 0 0 -35; fl1_r_f 0 0 35",
                "1.2 | body -8 0 0; body@ 0 2 0; seg1 8 0 0; chest 5 -25 0; arm_r -90 -60 10; fore_r -10 0 0; "
                        + "hand_r 90 0 0; arm_l -40 0 -30; fl1_l_f 0 0 -10; fl1_r_f 0 0 10",
                "1.8 | " + STANCE + "; chest 8 0 0",
                "2.5 | " + STANCE));

        // At 0.62, the arm_r -188 appended after OVERHEAD replaces its arm_r -178, lifting the
        // blade 10 more degrees. The "!" row 0.14 s later drops it into CHOPPED.
        put(2, clip(1.7f,
                "0 | " + STANCE,
                "0.5 | " + OVERHEAD,
                "0.62 | " + OVERHEAD + "; arm_r -188 0 14",
                "!0.76 | " + CHOPPED,
                "1.1 | " + CHOPPED + "; chest 22 -4 0; arm_r -50 0 6",
                "1.7 | " + STANCE));

        // A single sweep. It winds until 0.5 s, strikes at 0.68 s, and eases back to STANCE from
        // 1.0 s to 1.5 s.
        put(3, clip(1.5f,
                "0 | " + STANCE,
                "0.5 | " + WIND_RIGHT,
                "!0.68 | " + CUT_LEFT,
                "1.0 | " + CUT_LEFT + "; chest 6 -40 0; arm_r -72 -76 10; hand_r 80 0 0",
                "1.5 | " + STANCE));

        // Chains a left cut, a right cut and an overhead chop. Each strike row carries "!" and
        // follows its wind-up by 0.17 to 0.27 s.
        put(4, clip(2.8f,
                "0 | " + STANCE,
                "0.45 | " + WIND_RIGHT,
                "!0.62 | " + CUT_LEFT,
                "0.95 | " + WIND_LEFT,
                "!1.22 | " + CUT_RIGHT,
                "1.6 | " + OVERHEAD,
                "1.85 | " + OVERHEAD + "; arm_r -190 0 14",
                "!2.02 | " + CHOPPED,
                "2.3 | " + CHOPPED,
                "2.8 | " + STANCE));

        // Spells out REAR's three tokens inline, then raises the fl1 and fl2 pairs in mirrored
        // signs (left negative Z, right positive Z).
        String legsUp = "body -14 0 0; body@ 0 2.5 0; seg1 10 0 0; "
                + "fl1_l_f 0 0 -45; fl1_r_f 0 0 45; fl1_l_t 0 0 -30; fl1_r_t 0 0 30; "
                + "fl2_l_f 0 0 -15; fl2_r_f 0 0 15; "
                + "chest -6 0 0; arm_r -40 0 22; fore_r -40 0 0; hand_r 40 0 0; "
                + "arm_l -40 0 -22; fore_l -50 0 0";
        // The landing pose that alternates with legsUp. Its fl1 values flip sign against legsUp:
        // legsUp has fl1_l_f at -45 and this pose has it at +8.
        String stomped = "body 6 0 0; body@ 0 -1 0; seg1 -4 0 0; fl1_l_f 0 0 8; fl1_r_f 0 0 -8; "
                + "fl1_l_t 0 0 4; fl1_r_t 0 0 -4; chest 10 0 0; "
                + "arm_r -30 0 18; fore_r -40 0 0; hand_r 40 0 0; "
                + "arm_l -30 0 -18; fore_l -50 0 0";
        // Blade raised with the hand turned to -30. Clip 5 pushes arm_r further to -170 at 1.95 s
        // before the stab.
        String stabUp = "body -6 0 0; body@ 0 1 0; chest -8 0 0; "
                + "arm_r -160 0 10; fore_r -60 0 0; hand_r -30 0 0; "
                + "arm_l -50 0 -22; fore_l -40 0 0";
        // Lands the downward stab. The hand stays turned at -60, so the point faces down.
        String stabbed = "body 10 0 0; body@ 0 -2 0; seg1 -6 0 0; chest 30 0 0; head 10 0 0; "
                + "arm_r -60 0 6; fore_r -10 0 0; hand_r -60 0 0; "
                + "arm_l -30 0 -30";
        // Two stomps at 0.7 and 1.3 s, each reached from legsUp in 0.2 to 0.25 s. A downward stab
        // at 2.12 s follows, then a return to STANCE at 3.0 s.
        put(5, clip(3.0f,
                "0 | " + STANCE,
                "0.5 | " + legsUp,
                "!0.7 | " + stomped,
                "1.05 | " + legsUp,
                "!1.3 | " + stomped,
                "1.65 | " + stabUp,
                "1.95 | " + stabUp + "; arm_r -170 0 10",
                "!2.12 | " + stabbed,
                "2.5 | " + stabbed,
                "3.0 | " + STANCE));

        // Adds the jaw bones on top of REAR. Only reared and spew name them, so both jaws are 0 in
        // clip 6's STANCE rows at 0 and 2.6.
        String reared = REAR + "; chest -22 0 0; head -30 0 0; arm_r -30 0 30; fore_r -40 0 0; "
                + "arm_l -30 0 -30; fore_l -40 0 0; jaw_l 0 -20 0; jaw_r 0 20 0";
        // The mouth stays open. jaw_l is -25 and jaw_r is +25, five degrees wider than reared.
        String spew = "body 6 0 0; body@ 0 -1 0; seg1 -4 0 0; chest 30 0 0; head 25 0 0; "
                + "arm_r -10 0 26; fore_r -30 0 0; arm_l -10 0 -26; fore_l -30 0 0; jaw_l 0 -25 0; jaw_r 0 25 0";
        // The 1.45 and 1.9 rows append chest and head yaw after spew. The head sweeps from +10 to
        // -10 while the rest of spew holds.
        put(6, clip(2.6f,
                "0 | " + STANCE,
                "0.85 | " + reared,
                "!1.0 | " + spew,
                "1.45 | " + spew + "; chest 30 15 0; head 25 10 0",
                "1.9 | " + spew + "; chest 30 -12 0; head 25 -10 0",
                "2.6 | " + STANCE));

        // The left arm is raised to -120 while the right arm holds the sword low, with hand_r at
        // 35.
        String mudra = "arm_l -120 30 -10; fore_l -80 0 0; chest -4 0 0; head -6 0 0; "
                + "arm_r -20 0 26; fore_r -30 0 0; hand_r 35 0 0";
        // The left arm extends forward to -90 and the chest turns -15. The right arm is the same
        // as in mudra.
        String push = "arm_l -90 -10 -12; fore_l -10 0 0; chest 6 -15 0; head 0 -5 0; "
                + "arm_r -20 0 26; fore_r -30 0 0; hand_r 35 0 0";
        // After the push at 1.1 s, the later rows only tweak arm_l and fore_l on top of push, a
        // small oscillation before the return at 2.7 s.
        put(7, clip(2.7f,
                "0 | " + STANCE,
                "0.5 | " + mudra,
                "1.1 | " + push,
                "1.5 | " + push + "; arm_l -98 0 -10; fore_l -22 0 0",
                "2.1 | " + push + "; arm_l -90 12 -10",
                "2.7 | " + STANCE));

        // The rows at 1.85 and 2.6 are written out in full and differ only in chest (18 vs 16) and
        // arm_r (-70 vs -72), so the end of the combo is a slow hold.
        put(8, clip(3.3f,
                "0 | " + STANCE,
                "0.6 | " + BLADE_UP,
                "0.8 | " + BLADE_UP + "; arm_l -100 26 -10; fore_l -66 0 0",
                "!0.95 | " + CUT_LEFT,
                "1.25 | " + WIND_LEFT,
                "!1.55 | " + CUT_RIGHT,
                "1.85 | body 5 0 0; chest 18 0 0; arm_r -70 0 0; fore_r -5 0 0; hand_r 95 0 0; arm_l -60 0 -40",
                "2.6 | body 5 0 0; chest 16 0 0; arm_r -72 0 0; fore_r -5 0 0; hand_r 95 0 0; arm_l -60 0 -40",
                "3.3 | " + STANCE));

        // The rows at 0.9 and 1.12 name fingers_l. All other rows leave it at 0, because STANCE
        // does not name it.
        put(9, clip(3.2f,
                "0 | " + STANCE,
                "0.45 | " + WIND_RIGHT,
                "!0.62 | " + CUT_LEFT,
                "0.9 | chest 0 30 0; arm_l -70 -60 -20; fore_l -30 0 0; fingers_l -30 0 0; arm_r -70 -70 10; hand_r 90 0 0",
                "!1.12 | chest 8 -30 0; arm_l -82 60 -10; fore_l -10 0 0; fingers_l 0 0 0; arm_r -60 -60 10; hand_r 90 0 0",
                "1.6 | body -6 0 0; body@ 0 1 0; chest -10 0 0; arm_r -170 0 10; fore_r -10 0 0; hand_r 0 0 0; "
                        + "arm_l -60 0 -40; fore_l -50 0 0",
                "2.05 | body -6 0 0; body@ 0 1 0; chest -12 0 0; arm_r -176 0 10; fore_r -10 0 0; hand_r 0 0 0; "
                        + "arm_l -60 0 -40; fore_l -50 0 0",
                "!2.22 | " + THRUST,
                "2.6 | " + THRUST,
                "3.2 | " + STANCE));

        // Both arms are raised near vertical: arm_r -165, arm_l -170.
        String bothUp = "body -6 0 0; body@ 0 1 0; chest -14 0 0; head -12 0 0; "
                + "arm_r -165 0 15; fore_r -10 0 0; hand_r 0 0 0; arm_l -170 0 -10; fore_l -10 0 0";
        // The strike row at 1.7 and the row at 2.2 differ only in chest pitch (14 vs 12), holding
        // the blow for half a second.
        put(10, clip(2.9f,
                "0 | " + STANCE,
                "0.6 | arm_l -170 0 -10; fore_l -10 0 0; chest -10 0 0; head -15 0 0; arm_r -40 30 30; fore_r -30 0 0; hand_r 40 0 0",
                "1.3 | " + bothUp,
                "!1.7 | body 4 0 0; chest 14 0 0; arm_r -80 0 5; fore_r 0 0 0; hand_r 90 0 0; arm_l -110 0 -20; fore_l -20 0 0",
                "2.2 | body 4 0 0; chest 12 0 0; arm_r -80 0 5; fore_r 0 0 0; hand_r 90 0 0; arm_l -110 0 -20; fore_l -20 0 0",
                "2.9 | " + STANCE));

        // The body crouches 1.5 units and both arms fold in at -60, ready to rise into swordHigh.
        String gather = "body 6 0 0; body@ 0 -1.5 0; chest 20 0 0; "
                + "arm_r -60 0 30; fore_r -60 0 0; hand_r 40 0 0; "
                + "arm_l -60 0 -30; fore_l -60 0 0";
        // The later body -12 and body@ 0 3 0 replace REAR's -14 and 2.5, since a bone's last token
        // in a row wins.
        String swordHigh = REAR + "; body -12 0 0; body@ 0 3 0; chest -16 0 0; head -14 0 0; "
                + "arm_r -175 0 8; fore_r -5 0 0; hand_r 0 0 0; arm_l -100 30 -20; fore_l -80 0 0";
        // Lowers body 2 and pitches it forward 8 while arm_r drops to -60 with hand_r at -40,
        // driving the blade downward.
        String planted = "body 8 0 0; body@ 0 -2 0; seg1 -6 0 0; chest 28 0 0; head 8 0 0; "
                + "arm_r -60 0 10; fore_r 0 0 0; hand_r -40 0 0; "
                + "arm_l -40 0 -50";
        // The plant lands at 1.82, only 0.07 s after the 1.75 peak where arm_r reaches -180.
        put(11, clip(3.2f,
                "0 | " + STANCE,
                "0.6 | " + gather,
                "1.5 | " + swordHigh,
                "1.75 | " + swordHigh + "; arm_r -180 0 8",
                "!1.82 | " + planted,
                "2.4 | " + planted,
                "3.2 | " + STANCE));

        // BLADE_UP at 0.55 s gives way to WIND_RIGHT only 0.1 s later. The clip then strings a
        // cut, a chop and a thrust, each reached on a "!" row.
        put(12, clip(3.5f,
                "0 | " + STANCE,
                "0.55 | " + BLADE_UP,
                "0.65 | " + WIND_RIGHT,
                "!0.82 | " + CUT_LEFT,
                "1.15 | " + OVERHEAD,
                "!1.42 | " + CHOPPED,
                "1.75 | chest -4 0 0; arm_r -90 0 20; fore_r -50 0 0; hand_r 70 0 0; arm_l -80 0 -20; fore_l -60 0 0",
                "2.2 | chest -6 0 0; arm_r -92 0 20; fore_r -54 0 0; hand_r 70 0 0; arm_l -80 0 -20; fore_l -60 0 0",
                "!2.32 | " + THRUST,
                "2.9 | " + THRUST,
                "3.5 | " + STANCE));

        // The body values appended after REAR override it: body -10 replaces -14 and body@ 0 2 0
        // replaces 2.5.
        String wide = REAR + "; body -10 0 0; body@ 0 2 0; chest -10 0 0; head -10 0 0; "
                + "arm_r -60 0 75; arm_l -60 0 -75; fore_r -10 0 0; fore_l -10 0 0";
        // Rows 1.3 and 3.0 are identical and row 2.2 mirrors them. The arms and chest yaw
        // alternate sides: chest 4 -10, then 4 10, then 4 -10.
        put(13, clip(4.0f,
                "0 | " + STANCE,
                "0.5 | " + wide,
                "1.3 | body -4 0 0; arm_l -95 -15 -20; fore_l 0 0 0; arm_r -50 0 70; fore_r -10 0 0; chest 4 -10 0",
                "2.2 | body -4 0 0; arm_r -95 15 20; fore_r 0 0 0; arm_l -50 0 -70; fore_l -10 0 0; chest 4 10 0",
                "3.0 | body -4 0 0; arm_l -95 -15 -20; fore_l 0 0 0; arm_r -50 0 70; fore_r -10 0 0; chest 4 -10 0",
                "3.5 | arm_r -100 0 20; fore_r -40 0 0; hand_r 30 0 0; arm_l -40 0 -30; fore_l -40 0 0",
                "4.0 | " + STANCE));

        // Ends on "chest 12 0 0; arm_r -50 0 15; arm_l -30 0 -20" rather than STANCE. Clip 15
        // starts on exactly that row.
        put(14, clip(1.2f,
                "0 | " + STANCE,
                "0.55 | body -6 0 0; chest -16 20 0; arm_r -190 20 20; fore_r -30 0 0; hand_r 60 0 0; arm_l -60 0 -30",
                "!0.72 | body 4 0 0; chest 20 -15 0; arm_r -80 -20 10; fore_r 0 0 0; hand_r 60 0 0; arm_l -30 0 -30",
                "1.2 | chest 12 0 0; arm_r -50 0 15; arm_l -30 0 -20"));

        // Rises in 0.3 s and then sinks into PLUNGED by 0.8 s. Clip 16 holds that end pose.
        put(15, clip(0.8f,
                "0 | chest 12 0 0; arm_r -50 0 15; arm_l -30 0 -20",
                "0.3 | " + REAR + "; body -16 0 0; body@ 0 3 0; seg1 12 0 0; chest -10 0 0; arm_r -150 0 20; arm_l -150 0 -20",
                "0.8 | " + PLUNGED));

        // Two identical rows, so every channel stays flat for the whole 1.0 s.
        put(16, clip(1.0f,
                "0 | " + PLUNGED,
                "1.0 | " + PLUNGED));

        // Wind-up for the spin. Chest yaw is +50 and arm_r yaw +80, wider than WIND_RIGHT's 40 and
        // 70.
        String spinWind = "chest 6 50 0; head 0 -20 0; arm_r -90 80 20; fore_r 14 0 0; hand_r 90 0 0; arm_l -40 0 -30";
        // The swing ends at chest yaw -60, so the step from spinWind turns the chest 110 degrees
        // in the 0.22 s before the "!" row.
        String spun = "chest 6 -60 0; head 0 20 0; arm_r -90 -80 10; fore_r 16 0 0; hand_r 90 0 0; arm_l -20 0 -40";
        // Starts at GONE_UP and reaches ERUPTED only 0.15 s later, so the emergence is nearly
        // instant before the spin.
        put(17, clip(1.8f,
                "0 | " + GONE_UP,
                "0.15 | " + ERUPTED,
                "0.4 | " + spinWind,
                "!0.62 | " + spun,
                "1.1 | " + spun,
                "1.8 | " + STANCE));

        // Same rise as clip 15, but it starts from STANCE and reaches the peak at 0.35 s instead
        // of 0.3 s.
        put(18, clip(0.9f,
                "0 | " + STANCE,
                "0.35 | " + REAR + "; body -16 0 0; body@ 0 3 0; seg1 12 0 0; chest -10 0 0; arm_r -150 0 20; arm_l -150 0 -20",
                "0.9 | " + PLUNGED));

        // The only pose naming seg3 through seg6, tail and the cerci. In clip 19, tailLow names
        // seg3 and seg4 only, so the others are 0 in its rows.
        String tailOut = "body 90 0 0; body@ 0 -40 0; seg1 9 0 0; seg2 6 0 0; "
                + "seg3 22 0 0; seg4 26 0 0; seg5 24 0 0; seg6 18 0 0; tail 12 0 0; "
                + "cerci_l 20 0 0; cerci_r 20 0 0; chest 30 0 0; arm_r -170 0 10; arm_l -170 0 -10";
        // 64 units below rest, 24 lower than tailOut. In clip 19 the yaw climbs 0, 120, 240, 360
        // at 0.5, 0.9, 1.3 and 1.7 s, then returns to 0 at 1.7005, a 0.0005 s step.
        String tailLow = "body 90 0 0; body@ 0 -64 0; seg1 9 0 0; seg2 6 0 0; "
                + "seg3 10 0 0; seg4 10 0 0; chest 30 0 0; arm_r -170 0 10; arm_l -170 0 -10";
        // 身体绕 Y 转满一圈后硬切回 0°
        put(19, clip(2.8f,
                "0 | " + tailLow,
                "0.45 | " + tailOut,
                "0.5 | " + tailOut + "; body 80 0 0",
                "0.9 | " + tailOut + "; body 80 120 0",
                "1.3 | " + tailOut + "; body 80 240 0",
                "1.7 | " + tailOut + "; body 80 360 0",
                "!1.7005 | " + tailOut + "; body 80 0 0",
                "2.3 | " + tailOut + "; seg3 -24 0 0",
                "2.8 | " + tailLow));

        // The appended body -20 and body@ 0 4 0 replace ERUPTED's -22 and 5, so it rises slightly
        // less than clip 17.
        put(20, clip(1.2f,
                "0 | " + PLUNGED,
                "0.5 | " + ERUPTED + "; body -20 0 0; body@ 0 4 0",
                "1.2 | " + STANCE));

        // Same static hold on PLUNGED as clip 16.
        put(21, clip(1.0f,
                "0 | " + PLUNGED,
                "1.0 | " + PLUNGED));

        // arm_l and arm_r each appear twice. The later tokens win, so the row uses arm_l -150 -20
        // -10 and arm_r -120 0 30.
        String reachUp = "body -22 0 0; body@ 0 5 0; seg1 16 0 0; seg2 6 0 0; chest -16 0 0; head -10 0 0; "
                + "arm_r -165 0 30; arm_l -160 0 -30; arm_l -150 -20 -10; fore_l -10 0 0; fingers_l 0 0 0; arm_r -120 0 30";
        // fingers_l at -70 closes the left hand. Clips 23 and 24 start from this pose.
        String holding = "body -6 0 0; body@ 0 1 0; arm_l -110 -20 -10; fore_l -30 0 0; fingers_l -70 0 0; "
                + "arm_r -60 30 30; fore_r -40 0 0; hand_r 40 0 0";
        // Rises from GONE_UP in only 0.6 s and ends on holding with no return to STANCE.
        put(22, clip(0.6f,
                "0 | " + GONE_UP,
                "0.25 | " + reachUp,
                "0.6 | " + holding));

        // The "!" row at 1.4 drops holding, so body and body@ are 0 from there and fingers_l opens
        // to 0. STANCE then takes over at 1.8 s.
        put(23, clip(1.8f,
                "0 | " + holding,
                "0.45 | " + holding + "; chest 0 20 0; arm_r -90 40 30; fore_r -80 0 0; hand_r 60 0 0",
                "!0.62 | " + holding + "; chest 10 -10 0; arm_r -95 -10 10; fore_r -10 0 0; hand_r 90 0 0",
                "1.1 | " + holding + "; chest 10 -10 0; arm_r -95 -10 10; fore_r -10 0 0; hand_r 90 0 0",
                "!1.4 | chest 6 30 0; arm_l -60 60 -40; fore_l 0 0 0; fingers_l 0 0 0; arm_r -50 0 20; fore_r -30 0 0; hand_r 40 0 0",
                "1.8 | " + STANCE));

        // Starts from holding with the fingers eased to -20 and blends straight back to STANCE
        // over 1 s.
        put(24, clip(1.0f,
                "0 | " + holding + "; fingers_l -20 0 0",
                "1.0 | " + STANCE));

        // Ends with fingers_l closed at -70 and the body leaned forward. It does not return to
        // STANCE.
        put(25, clip(1.0f,
                "0 | " + STANCE,
                "0.45 | " + STANCE + "; body -4 0 0; chest 0 -25 0; arm_l -60 -40 -40; fore_l -40 0 0; fingers_l -10 0 0",
                "!0.7 | " + STANCE + "; body 10 0 0; body@ 0 -1 -3; chest 26 20 0; arm_l -80 20 -10; fore_l 0 0 0; fingers_l 10 0 0",
                "1.0 | " + STANCE + "; body 10 0 0; body@ 0 -1 -3; chest 24 20 0; arm_l -80 20 -10; fore_l 0 0 0; fingers_l -70 0 0"));

        // Built on STANCE, so its tokens replace STANCE's chest and head. arm_l goes high (-160)
        // with fingers_l closed at -80.
        String lifted = STANCE + "; body -6 0 0; body@ 0 1 0; chest -8 0 0; head -15 0 0; "
                + "arm_l -160 0 -10; fore_l -20 0 0; fingers_l -80 0 0";
        // At 0.8 the fingers tighten to -95. The "!" row at 1.1 opens them to 0 with a fling of
        // arm_l.
        put(26, clip(1.5f,
                "0 | " + STANCE + "; body 6 0 0; chest 16 10 0; arm_l -90 10 -10; fore_l -10 0 0; fingers_l -70 0 0",
                "0.6 | " + lifted,
                "0.8 | " + lifted + "; fingers_l -95 0 0; chest -10 0 0",
                "!1.1 | " + STANCE + "; chest 10 0 0; arm_l -70 40 -30; fore_l 0 0 0; fingers_l 0 0 0",
                "1.5 | " + STANCE));

        // The appended body -24 and body@ 0 5 0 replace ARMS_WIDE's -16 and 3. seg2 appears only
        // here, added on top.
        String opened = ARMS_WIDE + "; body -24 0 0; body@ 0 5 0; seg1 16 0 0; seg2 6 0 0; "
                + "chest -14 0 0; head -20 0 0; fl1_l_f 0 0 -30; fl1_r_f 0 0 30; hand_r 40 0 0";
        // The last two rows are the same, so the clip holds wide open for its final 0.3 s and does
        // not return to STANCE.
        put(27, clip(2.0f,
                "0 | " + STANCE,
                "0.6 | " + opened,
                "1.7 | " + opened + "; arm_r -100 0 100; arm_l -100 0 -100; chest -18 0 0; head -26 0 0",
                "2.0 | " + opened + "; arm_r -100 0 100; arm_l -100 0 -100; chest -18 0 0; head -26 0 0"));

        // Spreads the arms to 100 degrees either side, leaning the chest back to -24 and the head
        // to -30.
        String flashed = opened + "; arm_r -100 0 100; arm_l -100 0 -100; chest -24 0 0; head -30 0 0";
        // Starts and ends on flashed. Only the 0.2 row differs, with body and chest at -26.
        put(28, clip(1.5f,
                "0 | " + flashed,
                "0.2 | " + flashed + "; body -26 0 0; chest -26 0 0",
                "1.5 | " + flashed));

        // The blade arm is overhead (-175) while the head tilts back to -40, hand_r at -65.
        String swordOver = "body -10 0 0; body@ 0 2 0; seg1 8 0 0; chest -12 0 0; head -40 0 0; "
                + "arm_r -175 0 10; fore_r -30 0 0; hand_r -65 0 0; arm_l -60 0 -40; fore_l -40 0 0";
        // Rows 1.0 and 1.48 fold fore_r from -60 to -100 on top of swordOver. From 1.6 on it
        // switches to STANCE2, the stance of the later actions.
        put(29, clip(2.2f,
                "0 | " + flashed,
                "0.45 | " + swordOver,
                "1.0 | " + swordOver + "; arm_r -165 0 10; fore_r -60 0 0; hand_r -45 0 0; head -45 0 0",
                "1.48 | " + swordOver + "; arm_r -150 0 10; fore_r -100 0 0; hand_r -20 0 0; head -45 0 0",
                "1.6 | " + STANCE2 + "; arm_r -60 0 30; fore_r -40 0 0; head -10 0 0; chest 10 0 0",
                "2.2 | " + STANCE2));

        // Reaches the wide pose at 0.3 s and holds it unchanged until 0.9 s.
        put(30, clip(1.2f,
                "0 | " + STANCE2,
                "0.3 | " + ARMS_WIDE + "; fore_r -20 0 0; fore_l -20 0 0",
                "0.9 | " + ARMS_WIDE + "; fore_r -20 0 0; fore_l -20 0 0",
                "1.2 | " + STANCE2));

        // body@ has a Z of 2, a rare nonzero depth offset, leaning the body back before the lunge.
        String coiled = "body -8 0 0; body@ 0 1 2; chest -10 20 0; head -10 0 0; "
                + "arm_r -60 40 60; fore_r -40 0 0; fingers_r -60 0 0; "
                + "arm_l -60 -40 -60; fore_l -40 0 0; fingers_l -60 0 0";
        // body@ Z is -4, moving the body 6 units forward from coiled's 2 when the "!" row hits.
        String lunged = "body 10 0 0; body@ 0 -1 -4; chest 25 0 0; "
                + "arm_r -85 -20 10; fore_r 0 0 0; fingers_r 0 0 0; "
                + "arm_l -85 20 -10; fore_l 0 0 0; fingers_l 0 0 0";
        // Ends on lunged with both fingers at -70, closing on the target. It does not return to
        // STANCE2.
        put(31, clip(1.7f,
                "0 | " + STANCE2,
                "0.9 | " + coiled,
                "1.2 | " + coiled + "; chest -12 22 0",
                "!1.45 | " + lunged,
                "1.7 | " + lunged + "; fingers_r -70 0 0; fingers_l -70 0 0"));

        // Both arms grip forward with fingers at -70. Clip 32 starts from this pose.
        String held = "chest 10 0 0; arm_r -100 -25 10; fore_r -40 0 0; fingers_r -70 0 0; "
                + "arm_l -100 25 -10; fore_l -40 0 0; fingers_l -70 0 0";
        // Raises the held catch overhead at 0.7 s, then slams at 1.1 s.
        put(32, clip(2.0f,
                "0 | " + held,
                "0.7 | body -10 0 0; body@ 0 2 0; chest -14 0 0; head -20 0 0; "
                        + "arm_r -170 -15 10; fore_r -20 0 0; fingers_r -70 0 0; arm_l -170 15 -10; fore_l -20 0 0; fingers_l -70 0 0",
                "!1.1 | " + SLAMMED,
                "1.5 | " + SLAMMED,
                "2.0 | " + STANCE2));

        // Arms hang forward at +30 pitch, below the body, ready to scoop.
        String lowered = "body 14 0 0; body@ 0 -2 0; seg1 -8 0 0; chest 30 0 0; head 10 0 0; "
                + "arm_r 30 0 30; fore_r -10 0 0; fingers_r -20 0 0; arm_l 30 0 -30; fore_l -10 0 0; fingers_l -20 0 0";
        // Appends to REAR. Both arms go to -170, so the scoop ends overhead.
        String scooped = REAR + "; chest -20 0 0; head -15 0 0; "
                + "arm_r -170 0 25; fore_r -10 0 0; arm_l -170 0 -25; fore_l -10 0 0";
        // The slam at 1.82 appends arm values to SLAMMED, so the arms land at -60 before settling
        // to SLAMMED's -55 at 2.2 s.
        put(33, clip(2.7f,
                "0 | " + STANCE2,
                "0.75 | " + lowered,
                "!1.05 | " + scooped,
                "1.5 | " + scooped,
                "!1.82 | " + SLAMMED + "; arm_r -60 0 10; arm_l -60 0 -10",
                "2.2 | " + SLAMMED,
                "2.7 | " + STANCE2));

        // The body, seg1, seg2 and seg3 all yaw the same way while the chest counter-turns to -40,
        // a twist through the body.
        String twist = "body 0 50 0; seg1 0 20 0; seg2 30 15 0; seg3 25 10 0; chest 0 -40 0; "
                + "arm_r -40 0 40; arm_l -40 0 -40";
        // Yaw reduces to 30 and seg1–seg3 pitch negative.
        String tailSlam = "body 0 30 0; seg1 -6 10 0; seg2 -14 5 0; seg3 -8 0 0; chest 10 -30 0; "
                + "arm_r -40 0 40; arm_l -40 0 -40";
        // The body pitches forward 16 with fingers curled at -40, ready to lift.
        String lifting = "body 16 0 0; body@ 0 -2 0; chest 34 0 0; "
                + "arm_r -40 0 15; fore_r -10 0 0; fingers_r -40 0 0; "
                + "arm_l -40 0 -15; fore_l -10 0 0; fingers_l -40 0 0";
        // Both arms overhead at -175 on top of REAR.
        String rockUp = REAR + "; chest -18 0 0; head -14 0 0; "
                + "arm_r -175 -20 10; fore_r -30 0 0; arm_l -175 20 -10; fore_l -30 0 0";
        // chest 40 and head 25, the lowest slump of the set.
        String slump = "body 10 0 0; body@ 0 -2.5 0; chest 40 0 0; head 25 0 0; "
                + "arm_r -30 0 20; arm_l -30 0 -20";
        // Four seconds, the longest of the non-idle clips. The 2.35 row overrides the arms to -182
        // for the last wind-up before the "!" slam at 2.52.
        put(34, clip(4.0f,
                "0 | " + STANCE2,
                "0.5 | " + twist,
                "!0.8 | " + tailSlam,
                "1.2 | " + lifting,
                "2.1 | " + rockUp,
                "2.35 | " + rockUp + "; arm_r -182 -20 10; arm_l -182 20 -10",
                "!2.52 | " + SLAMMED + "; arm_r -60 -20 10; arm_l -60 20 -10",
                "2.8 | " + slump,
                "3.6 | " + slump + "; chest 38 0 0",
                "4.0 | " + STANCE2));

        // Both arms fold in with fore arms at -60. Clips 35 and 36 build on this pose.
        String ball = "body -6 0 0; body@ 0 1 0; chest -6 0 0; "
                + "arm_r -70 -30 20; fore_r -60 0 0; fingers_r -10 0 0; "
                + "arm_l -70 30 -20; fore_l -60 0 0; fingers_l -10 0 0";
        // Ends on ball with chest -8 and no return to STANCE2, so clip 36 can start from ball.
        put(35, clip(1.2f,
                "0 | " + STANCE2,
                "0.6 | " + ball,
                "1.2 | " + ball + "; chest -8 0 0"));

        // The last two rows match, holding the crouched ball from 0.5 s to 1.0 s.
        put(36, clip(1.0f,
                "0 | " + ball,
                "0.5 | " + ball + "; body 10 0 0; body@ 0 -2 0; chest 20 0 0",
                "1.0 | " + ball + "; body 10 0 0; body@ 0 -2 0; chest 20 0 0"));

        // The right arm is cocked back overhead to -170, with yaw 30 and chest yaw 20.
        String hurlBack = "body -10 0 0; body@ 0 2 0; chest -16 20 0; "
                + "arm_r -170 30 20; fore_r -40 0 0; fingers_r -20 0 0; "
                + "arm_l -60 0 -40; fore_l -30 0 0";
        // Starts at hurlBack rather than a stance. The 0.45 row raises arm_r to -190 just before
        // the throw.
        put(37, clip(1.8f,
                "0 | " + hurlBack,
                "0.45 | " + hurlBack + "; arm_r -190 30 20",
                "!0.62 | body 8 0 0; chest 22 -20 0; arm_r -70 -20 10; fore_r 0 0 0; fingers_r 10 0 0; arm_l -40 0 -40",
                "1.1 | body 6 0 0; chest 20 -18 0; arm_r -70 -20 10; fore_r 0 0 0; arm_l -40 0 -40",
                "1.8 | " + STANCE2));

        // Fore arms fold to -70 with opposite yaw on each arm, hands drawn in together.
        String gathered = "body -6 0 0; body@ 0 1 0; chest -6 0 0; "
                + "arm_r -80 -40 20; fore_r -70 0 0; arm_l -80 40 -20; fore_l -70 0 0";
        // Body pitched forward 16 and lowered 2.5, arms straight forward at -50.
        String palms = "body 16 0 0; body@ 0 -2.5 0; seg1 -8 0 0; chest 38 0 0; head 15 0 0; "
                + "arm_r -50 0 10; fore_r 0 0 0; arm_l -50 0 -10; fore_l 0 0 0";
        // The 2.1 row's chest 0 0 0 replaces STANCE2's chest 12 with an explicit zero. The 2.25
        // row raises arm_r briefly before returning to STANCE2.
        put(38, clip(3.0f,
                "0 | " + STANCE2,
                "0.8 | " + gathered,
                "!1.02 | " + palms,
                "1.6 | " + palms,
                "2.1 | " + STANCE2 + "; chest 0 0 0",
                "2.25 | " + STANCE2 + "; arm_r -150 0 20; fore_r -10 0 0; chest -4 0 0",
                "3.0 | " + STANCE2));

        // Drops into CROUCH_GONE by 0.6 s and holds it to 0.8 s.
        put(39, clip(0.8f,
                "0 | " + STANCE2,
                "0.6 | " + CROUCH_GONE,
                "0.8 | " + CROUCH_GONE));

        // Static hold on CROUCH_GONE for 1 s.
        put(40, clip(1.0f,
                "0 | " + CROUCH_GONE,
                "1.0 | " + CROUCH_GONE));

        // body@ Y is +40, the body starting high above its rest height.
        String dropping = "body -10 0 0; body@ 0 40 0; chest -10 0 0; "
                + "arm_r -170 0 20; arm_l -170 0 -20";
        // The fall of 40 units to SLAMMED's -2 happens in the 0.2 s before the first "!" row.
        put(41, clip(1.7f,
                "0 | " + dropping,
                "!0.2 | " + SLAMMED + "; arm_r -50 0 10; arm_l -50 0 -10",
                "0.7 | " + SLAMMED,
                "1.7 | " + STANCE2));

        // Starts from STANCE2, so bones left unnamed keep STANCE2's values, for example fingers_l
        // -30 and fore_l -50.
        String clawWindR = STANCE2 + "; chest 4 40 0; arm_r -70 60 30; fore_r -40 0 0; fingers_r -10 0 0; arm_l -40 0 -30";
        // No fingers_r token, so STANCE2's fingers_r -30 survives. The windup's -10 returns to -30
        // on the cut.
        String clawCutL = STANCE2 + "; chest 10 -40 0; arm_r -80 -60 10; fore_r -10 0 0; arm_l -40 0 -30";
        // Mirror of clawWindR. fingers_l goes to -10 while STANCE2 sets fingers_r.
        String clawWindL = STANCE2 + "; chest 4 -40 0; arm_l -70 -60 -30; fore_l -40 0 0; fingers_l -10 0 0; arm_r -40 0 30";
        // Mirror of clawCutL. fingers_l falls back to STANCE2's -30.
        String clawCutR = STANCE2 + "; chest 10 40 0; arm_l -80 60 -10; fore_l -10 0 0; arm_r -40 0 30";
        // Arms spread to 85 either side. Used on each row of clip 42's spin.
        String spinArms = "chest 0 -20 0; arm_r -90 0 85; fore_r -5 0 0; arm_l -90 0 -85; fore_l -5 0 0";
        // Fore arms bend hard to -80, drawing both hands in before the release.
        String flameDraw = "body -6 0 0; body@ 0 1 0; chest -10 0 0; "
                + "arm_r -60 -40 20; fore_r -80 0 0; arm_l -60 40 -20; fore_l -80 0 0";
        // Fingers open to +20 while both arms push forward at -90.
        String flameOut = "body 8 0 0; chest 22 0 0; arm_r -90 -15 5; fore_r 0 0 0; fingers_r 20 0 0; "
                + "arm_l -90 15 -5; fore_l 0 0 0; fingers_l 20 0 0";
        // Spin rows set body yaw -30, 60, 150, 240, 330 from 1.9 to 2.6 s, in 90-degree steps. The
        // row 0.0005 s later sets -30, the same heading as 330, so the yaw jumps without a visible
        // turn. At 2.75 flameDraw has no body token, so the yaw eases to 0.
        put(42, clip(5.0f,
                "0 | " + STANCE2,
                "0.5 | " + clawWindR,
                "!0.72 | " + clawCutL,
                "1.15 | " + clawWindL,
                "!1.42 | " + clawCutR,
                // 身体绕 Y 转一圈后硬切回起始朝向
                "1.9 | " + spinArms + "; body 0 -30 0",
                "2.15 | " + spinArms + "; body 0 60 0",
                "2.3 | " + spinArms + "; body 0 150 0",
                "2.45 | " + spinArms + "; body 0 240 0",
                "!2.6 | " + spinArms + "; body 0 330 0",
                "!2.6005 | " + spinArms + "; body 0 -30 0",
                "2.75 | " + flameDraw,
                "3.1 | " + flameDraw + "; chest -12 0 0",
                "!3.22 | " + flameOut,
                "3.9 | " + flameOut,
                "5.0 | " + STANCE2));

        // Adds a left-arm guard on top of STANCE2, with fore_l bent to -100.
        String block = STANCE2 + "; arm_l -100 30 -20; fore_l -100 0 0; chest 0 15 0";
        // The guard snaps up within 0.15 s on a "!" row, then holds until 0.5 s.
        put(43, clip(0.5f, "0 | " + STANCE2, "!0.15 | " + block, "0.5 | " + block));

        // Head thrown back to -30, jaws open 25 each way.
        String inhale = "body -8 0 0; body@ 0 1 0; chest -16 0 0; head -30 0 0; "
                + "arm_r -40 0 40; arm_l -40 0 -40; jaw_l 0 -25 0; jaw_r 0 25 0";
        // The head drops forward to +20 with the jaws still open, a breath aimed down.
        String breathe = "body 6 0 0; chest 18 0 0; head 20 0 0; "
                + "arm_r -40 0 40; arm_l -40 0 -40; jaw_l 0 -25 0; jaw_r 0 25 0";
        // Starts from block, as clip 43 ends. The 1.6 and 2.0 rows sweep chest and head yaw from
        // +20/+10 to -15/-10.
        put(44, clip(2.5f,
                "0 | " + block,
                "0.4 | " + block + "; arm_r -160 0 20; fore_r -40 0 0; chest -10 0 0",
                "!0.62 | body 14 0 0; body@ 0 -2 0; chest 34 20 0; arm_r -40 0 15; fore_r 0 0 0; arm_l -40 0 -30",
                "1.0 | " + inhale,
                "!1.15 | " + breathe,
                "1.6 | " + breathe + "; chest 18 20 0; head 20 10 0",
                "2.0 | " + breathe + "; chest 18 -15 0; head 20 -10 0",
                "2.5 | " + STANCE2));

        // Same crouch-in as clip 39.
        put(45, clip(0.8f,
                "0 | " + STANCE2,
                "0.6 | " + CROUCH_GONE,
                "0.8 | " + CROUCH_GONE));

        // Static hold, same as clip 40.
        put(46, clip(1.0f,
                "0 | " + CROUCH_GONE,
                "1.0 | " + CROUCH_GONE));

        // Starts wide, eases the arms in to ±70 at 0.5 s, then returns to STANCE2.
        put(47, clip(1.2f,
                "0 | " + ARMS_WIDE,
                "0.5 | " + ARMS_WIDE + "; arm_r -70 0 70; arm_l -70 0 -70",
                "1.2 | " + STANCE2));

        // Same crouch-in as clips 39 and 45.
        put(48, clip(0.8f,
                "0 | " + STANCE2,
                "0.6 | " + CROUCH_GONE,
                "0.8 | " + CROUCH_GONE));

        // Static hold on CROUCH_GONE.
        put(49, clip(1.0f,
                "0 | " + CROUCH_GONE,
                "1.0 | " + CROUCH_GONE));

        // Another identical static hold.
        put(50, clip(1.0f,
                "0 | " + CROUCH_GONE,
                "1.0 | " + CROUCH_GONE));

        // From a forward crouch, the arms reach the wide pose at 0.3 s and hold it to 0.8 s.
        put(51, clip(1.5f,
                "0 | body 10 0 0; body@ 0 -2 0; chest 30 0 0; arm_r -30 0 60; arm_l -30 0 -60",
                "0.3 | " + ARMS_WIDE,
                "0.8 | " + ARMS_WIDE,
                "1.5 | " + STANCE2));

        // Arms cross in front with fore arms at -100 while the body bends forward.
        String crossed = "body 10 0 0; body@ 0 -2 0; chest 26 0 0; head 15 0 0; "
                + "arm_r -90 -60 10; fore_r -100 0 0; arm_l -90 60 -10; fore_l -100 0 0";
        // The 1.75 row sinks body@ from -2 to -3. The "!" row at 1.92 bursts to ARMS_WIDE.
        put(52, clip(3.0f,
                "0 | " + STANCE2,
                "0.8 | " + crossed,
                "1.75 | " + crossed + "; body@ 0 -3 0; chest 32 0 0",
                "!1.92 | " + ARMS_WIDE,
                "2.4 | " + ARMS_WIDE,
                "3.0 | " + STANCE2));

        // On top of STANCE2, arm_r is cocked back to -150 with chest yaw 30.
        String backR = STANCE2 + "; chest 0 30 0; arm_r -150 30 30; fore_r -40 0 0";
        // arm_r throws forward to -80 and fingers_r opens to +10.
        String throwR = STANCE2 + "; chest 10 -20 0; arm_r -80 -10 10; fore_r 0 0 0; fingers_r 10 0 0";
        // Also sets arm_r to -40 so the right arm clears after throwR.
        String backL = STANCE2 + "; chest 0 -30 0; arm_l -150 -30 -30; fore_l -40 0 0; arm_r -40 0 30";
        // Mirror of throwR for the left hand.
        String throwL = STANCE2 + "; chest 10 20 0; arm_l -80 10 -10; fore_l 0 0 0; fingers_l 10 0 0";
        // Three throws alternating right, left, right, each on a "!" row 0.2 s after its wind-up.
        // A slow 0.9 s return to STANCE2 follows.
        put(53, clip(2.5f,
                "0 | " + STANCE2,
                "0.6 | " + backR,
                "!0.8 | " + throwR,
                "1.0 | " + backL,
                "!1.2 | " + throwL,
                "1.4 | " + backR,
                "!1.6 | " + throwR,
                "2.5 | " + STANCE2));

        // 0 号为循环待机, 两种形态各一套
        SWORD[0] = clip(3.0f, true,
                "0 | " + STANCE + "; body@ 0 0 0",
                "1.5 | " + STANCE + "; chest 8 0 0; head -4 0 0; body@ 0 -0.4 0; arm_l -30 0 -12; beard 4 0 0",
                "3.0 | " + STANCE + "; body@ 0 0 0");
        // A looping idle over 2.4 s. The middle row bends chest to 15 and curls both fingers to
        // -40.
        GOLDEN[0] = clip(2.4f, true,
                "0 | " + STANCE2,
                "1.2 | " + STANCE2 + "; chest 15 0 0; body@ 0 -0.5 0; fingers_r -40 0 0; fingers_l -40 0 0",
                "2.4 | " + STANCE2);
        for (int action : new int[]{6, 7, 18}) {
            GOLDEN[action] = SWORD[action];
        }
    }

    /** 取动作片段; form 为 1 且 GOLDEN 有该动作时用 GOLDEN 的版本, 编号越界时返回 null。 */
    @Nullable
    public static AnimationDefinition clip(int action, int form) {
        // Negative numbers and numbers from 54 up return null. Both arrays are checked through
        // SWORD's length.
        if (action < 0 || action >= SWORD.length) return null;
        // Any form other than 1 gets SWORD. For example, clip(0, 1) returns the GOLDEN idle and
        // clip(0, 2) the SWORD idle.
        return (form == 1 && GOLDEN[action] != null) ? GOLDEN[action] : SWORD[action];
    }

    /**
     * Stores the same clip object in both forms. Entries differ only where a slot is overwritten
     * afterwards, as index 0 is.
     */
    private static void put(int action, AnimationDefinition clip) {
        SWORD[action] = clip;
        GOLDEN[action] = clip;
    }

    /** 由关键帧表造一个不循环的片段。 */
    private static AnimationDefinition clip(float seconds, String... keys) {
        // Every numbered action built through this overload is non-looping. Only the idle clips
        // pass true.
        return clip(seconds, false, keys);
    }

    /** 解析关键帧表: 每个用到的骨骼各得一条旋转或位移通道, 关键帧时刻在所有通道间共用。 */
    private static AnimationDefinition clip(float seconds, boolean looping, String... keys) {
        // These four lists are parallel and indexed by row. Entry i of each describes key i.
        List<Float> times = new ArrayList<>();
        List<Boolean> snaps = new ArrayList<>();
        List<Map<String, float[]>> rotations = new ArrayList<>();
        List<Map<String, float[]>> positions = new ArrayList<>();
        // Insertion order keeps bones in order of first mention, which is the order their channels
        // are added to the builder. Duplicates collapse into one channel.
        Set<String> rotated = new LinkedHashSet<>();
        Set<String> moved = new LinkedHashSet<>();
        for (String key : keys) {
            // A row with no '|' gives -1 here, and the substring below then throws. The whole
            // class then fails to load.
            int bar = key.indexOf('|');
            String time = key.substring(0, bar).trim();
            // "!0.68" is stored as time 0.68 with snap true. Any other row stores snap false.
            boolean snap = time.startsWith("!");
            // Rows are kept in the order written, with no sorting. Each clip therefore lists its
            // times in ascending order.
            times.add(Float.parseFloat(snap ? time.substring(1) : time));
            snaps.add(snap);
            Map<String, float[]> rot = new LinkedHashMap<>();
            Map<String, float[]> pos = new LinkedHashMap<>();
            // Empty pieces, such as after a trailing ';', split into one empty word and are
            // skipped below.
            for (String part : key.substring(bar + 1).split(";")) {
                // "arm_r -25 0 12" becomes the words arm_r, -25, 0 and 12.
                String[] words = part.trim().split("\\s+");
                if (words.length < 2) continue;
                // Missing Y or Z default to 0 and words past the fourth are ignored. A non-number
                // throws NumberFormatException during class load.
                float[] v = {
                        Float.parseFloat(words[1]),
                        words.length > 2 ? Float.parseFloat(words[2]) : 0.0f,
                        words.length > 3 ? Float.parseFloat(words[3]) : 0.0f};
                // "body@" stores an offset for bone "body". Rotation and offset go in separate
                // maps, so one bone can have both in one row.
                if (words[0].endsWith("@")) {
                    String bone = words[0].substring(0, words[0].length() - 1);
                    pos.put(bone, v);
                    moved.add(bone);
                } else {
                    // Map.put replaces an earlier entry. In reachUp the second arm_l -150 -20 -10
                    // overwrites -160 0 -30.
                    rot.put(words[0], v);
                    rotated.add(words[0]);
                }
            }
            rotations.add(rot);
            positions.add(pos);
        }
        // The builder is created from this clip's length in seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(seconds);
        // Only the two idle clips take this branch.
        if (looping) {
            builder.m_232274_();
        }
        // Every rotation channel is added before any position channel, one per bone in order of
        // first mention.
        for (String bone : rotated) {
            builder.m_232279_(bone, channel(AnimationChannel.Targets.f_232251_, bone, times, snaps, rotations, true));
        }
        for (String bone : moved) {
            builder.m_232279_(bone, channel(AnimationChannel.Targets.f_232250_, bone, times, snaps, positions, false));
        }
        return builder.m_232282_();
    }

    /**
     * degrees selects which of the two KeyframeAnimations helpers turns the three numbers into a
     * keyframe value.
     */
    private static AnimationChannel channel(AnimationChannel.Target target, String bone, List<Float> times,
            List<Boolean> snaps, List<Map<String, float[]>> values, boolean degrees) {
        // Exactly one keyframe per row, so every channel in a clip shares the same times.
        Keyframe[] keyframes = new Keyframe[times.size()];
        for (int i = 0; i < keyframes.length; i++) {
            // A bone the row does not name gets zeros. In clip 6, jaw_l runs 0, -20, -25, -25,
            // -25, 0 across its six rows.
            float[] v = values.get(i).getOrDefault(bone, new float[3]);
            // Rows marked "!" pick f_232229_ and the rest pick f_232230_.
            keyframes[i] = new Keyframe(times.get(i),
                    degrees ? KeyframeAnimations.m_253186_(v[0], v[1], v[2])
                            : KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                    snaps.get(i) ? AnimationChannel.Interpolations.f_232229_
                            : AnimationChannel.Interpolations.f_232230_);
        }
        return new AnimationChannel(target, keyframes);
    }

    /**
     * Private, so the class is never instantiated. All access goes through the static clip(action,
     * form).
     */
    private HundredEyedAnimations() {}
}
