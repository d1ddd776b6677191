/*
 * Builds every skeletal animation for this boss from reusable poses: a Pose holds per-bone
 * rotation, position and scale triples, and new poses are made by layering with with, by pairing
 * sides with both, or by swapping sides with mirror. clip turns a list of tick-stamped poses into
 * an AnimationDefinition, giving each named bone one keyframe per listed pose. Static fields
 * initialize from top to bottom, so the base poses are built first, then the clip tables, then the
 * CLIPS array that maps an action number to its clip. Callers look a clip up by number through
 * clip(int), while CRAWL is read directly as a public field.
 */
package com.elneren.wukong.client.boss.langliguhhlang;

import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * 狼狸咕噜噜的所有骨骼动画（原版 AnimationDefinition 格式）。
 *
 * 约定：
 *   * 骨骼角度一律是"度、相对模型默认姿态"；左右肢互为镜像时 Y、Z 取反——右侧角写在上面，左侧由
 *     {@link Pose#both} 自动镜像。
 *   * 关键帧时间以 tick 书写，20 tick = 1 秒。
 */
public final class LangLiGuhhLangAnimations {

    /* ==================== Pose 构造器（角度单位：度）==================== */

    static final class Pose {
        /**
         * Maps a bone name to its rotation triple in degrees. A LinkedHashMap keeps insertion
         * order, so clip meets bones in the order they were written. Calling r or both again on
         * the same bone replaces the whole triple rather than adding to it.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Maps a bone name to a position offset. In this class only "whole" is ever given a
         * position, and clip reads any bone left out of a frame as 0,0,0.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Maps a bone name to a scale triple. Any bone left out of a frame reads as 1,1,1 in clip,
         * so a frame with no scale entry eases that bone back to normal size.
         */
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /** 单骨骼旋转写入（度），返回自身便于链式。 */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /** 角度前缀展开（左侧镜像：y/z 取反）——四肢成对铰接用。 */
        Pose both(String name, float x, float y, float z) {
            // The right side takes the values as given. For example, both("arm", -14, 0, 10)
            // stores right_arm (-14, 0, 10) here and left_arm (-14, 0, -10) on the next line. X is
            // never changed.
            rot.put("right_" + name, new float[]{x, y, z});
            rot.put("left_" + name, new float[]{x, -y, -z});
            return this;
        }
        /**
         * Writing a position replaces any earlier triple for that bone. No side pairing happens
         * here, so a position for one side only has to be turned around with mirror.
         */
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Writing a scale replaces any earlier triple for that bone. The value 1 is the neutral
         * factor that clip fills in for bones with no scale.
         */
        Pose s(String bone, float x, float y, float z) { scale.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Makes a deep copy: each triple is cloned, so later puts or in-place edits on the copy
         * never reach the shared pose constant it came from.
         */
        Pose copy() {
            Pose pose = new Pose();
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }
        /** 合并：other 的骨骼覆盖同名。 */
        Pose with(Pose other) {
            // Starts from a deep copy of this pose, then overrides one bone and one channel at a
            // time. Bones found only in this pose keep their values, and any bone also set in
            // other has its whole triple replaced. For example, ROAR inherits REAR's head (24, 0,
            // 0) but ends with head (6, 0, 0), not 30. Neither input is modified.
            Pose pose = copy();
            other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> pose.scale.put(k, v.clone()));
            return pose;
        }
        /** 左右肢整体镜像：旋转 Y/Z 取反，位移 X 取反，左右骨骼名互换。 */
        Pose mirror() {
            // Builds a fresh pose instead of copying, because every key may be renamed. swap turns
            // right_x into left_x and back; bones with no side prefix keep their names.
            Pose pose = new Pose();
            // Y and Z are negated for every bone, including centre bones. So R_SWEEP_STRIKE's body
            // (4, -16, 0) becomes (4, 16, 0) and the twist turns the other way. For a pose built
            // only with both, the two sides simply trade their already-mirrored values, so the
            // result equals the input.
            rot.forEach((k, v) -> pose.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Positions are mirrored on X only. The "whole" offset (0, 3, 0) is unchanged, whereas
            // an offset of (1, 0, 0) would become (-1, 0, 0).
            pos.forEach((k, v) -> pose.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            // Scale triples are cloned unchanged apart from the bone name swap.
            scale.forEach((k, v) -> pose.scale.put(swap(k), v.clone()));
            return pose;
        }
        /**
         * The prefix "right_" is 6 characters and "left_" is 5, which is why substring(6) and
         * substring(5) are used. So "right_forearm" becomes "left_forearm" and "left_hand" becomes
         * "right_hand". The prefix must match exactly, in lower case with the underscore.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Returns a new empty pose on each call, so chaining r, p or s on it never touches a shared
     * constant. An empty pose such as STAND is read by clip as all rotations and positions zero
     * and all scales one.
     */
    static Pose pose() { return new Pose(); }

    /* ==================== 基准姿态 ==================== */

    static final Pose STAND = pose();

    /** 深趴蹲（起跳蓄力/落地的基准骨架）。 */
    static final Pose CROUCH_DEEP = pose()
        .p("whole", 0, -2.5f, 0.5f)
        .r("body", 10, 0, 0).r("chest", 4, 0, 0)
        .r("head", -16, 0, 0)
        .both("arm", -14, 0, 10)          // 肩：内收，弓身着地的前足
        .both("forearm", 22, 0, 0)        // 肘更屈曲、前伸
        .both("hand", -6, 0, 0)        // 腕背屈：爪尖着地
        .both("thigh", -8, 0, 0)          // 髋前倾
        .both("shin", 12, 0, 0)
        .both("foot", -4, 0, 0);

    /** 浅一档的低伏（收势过渡）。 */
    static final Pose CROUCH_LOW = pose()
        .p("whole", 0, -1.5f, 0)
        .r("body", 6, 0, 0)
        .r("head", -6, 0, 0)
        .both("arm", -8, 0, 14)
        .both("forearm", 12, 0, 0)
        .both("thigh", -5, 0, 0)
        .both("shin", 8, 0, 0);

    /** 落地缓冲：更深的下压+微张嘴。 */
    static final Pose LANDING = CROUCH_DEEP.with(pose()
            .p("whole", 0, -3.0f, -0.5f)
            .r("body", 16, 0, 0)
            .both("arm", -28, 0, 26)
            .both("forearm", 8, 0, 0))
        .with(pose().r("jaw", 10, 0, 0));         // 落地带一丝冲击张嘴

    /** 压扁趴伏（呼气、狼嚎起手）。 */
    static final Pose CROUCH_FLAT = pose()
        .p("whole", 0, -3.5f, 0.5f)
        .r("body", 16, 0, 0)
        .r("chest", 6, 0, 0)
        .r("head", -10, 0, 0)
        .both("arm", -24, 0, 24)
        .both("forearm", 22, 0, 0)
        .both("hand", -10, 0, 0)
        .both("thigh", -10, 0, 0)
        .both("shin", 14, 0, 0)
        .both("foot", -4, 0, 0)
        .s("throat", 1.5f, 2.6f, 1.5f);            // 喉腔鼓起

    /* ==================== 弹跳/跳跃赋形（离散关键姿态）==================== */

    static final Pose LEAP_UP = pose()             // 起跳腾空：后腿蹬直、身向上展
        .p("whole", 0, 3.0f, 0)
        .r("whole", -12, 0, 0)
        .r("body", -6, 0, 0)
        .r("head", 8, 0, 0)
        .both("arm", -70, 0, 6)           // 前爪上摆
        .both("forearm", -10, 0, 0)
        .both("thigh", 70, 0, 10)         // 后腿蹬直前伸
        .both("shin", -120, 0, 0)
        .both("foot", 40, 0, 0);
    /**
     * Has no position entry, so clip reads "whole" as zero at this frame. In LEAP_CLIP the body
     * drops from LEAP_UP's height of 3 to 0 here, then TUCK_FWD lifts it back to 1.
     */
    static final Pose LEAP_STRETCH = pose()        // 滞空展身：全身拉伸
        .r("whole", 8, 0, 0)
        .r("body", -8, 0, 0)
        .r("head", -10, 0, 0)
        .both("arm", -105, 0, 14)
        .both("forearm", -8, 0, 0)
        .both("thigh", 105, 0, 6)
        .both("shin", -140, 0, 0)
        .both("foot", 55, 0, 0)
        .r("jaw", 6, 0, 0);                       // 滞空张嘴
    /**
     * Leaves out body, so in a clip the body rotation reads as zero at this frame instead of
     * keeping LEAP_STRETCH's -8.
     */
    static final Pose TUCK_FWD = pose()            // 下落前收身：准备落地
        .p("whole", 0, 1.0f, 0)
        .r("whole", 10, 0, 0)
        .r("head", -12, 0, 0)
        .both("arm", -45, 0, 16)
        .both("forearm", -5, 0, 0)
        .both("thigh", 25, 0, 0)
        .both("shin", -40, 0, 0)
        .both("foot", 15, 0, 0);

    /**
     * STOMP_CLIP shows this pose at tick 5 and again at tick 13 with the arm pair overridden to
     * (-150, 0, 40). That override replaces both arm triples, so left_arm becomes (-150, 0, -40).
     */
    static final Pose STOMP_HIGH = pose()          // 重踩：高举双臂
        .p("whole", 0, 3.0f, 0)
        .r("whole", -8, 0, 0)
        .r("body", -26, 0, 0)
        .r("chest", -8, 0, 0)
        .r("head", 20, 0, 0)
        .both("arm", -130, 0, 50)                  // 双臂高举过顶
        .both("forearm", -20, 0, 0)
        .both("hand", -20, 0, 0)
        .both("thigh", 30, 0, 14)
        .both("shin", -50, 0, 0)
        .both("foot", 20, 0, 0)
        .r("jaw", 14, 0, 0);
    /**
     * Has no "whole" rotation, while STOMP_HIGH has -8, so across ticks 13 to 18 of STOMP_CLIP
     * that pitch eases back to 0.
     */
    static final Pose STOMP_FALL = pose()          // 下砸中（下落全程）
        .p("whole", 0, 4.0f, 0)
        .r("body", -30, 0, 0)
        .r("chest", -6, 0, 0)
        .r("head", 18, 0, 0)
        .both("arm", -60, 0, 60)
        .both("forearm", -10, 0, 0)
        .both("thigh", 80, 0, 8)
        .both("shin", -60, 0, 0)
        .both("foot", 10, 0, 0);
    /**
     * Ends STOMP_CLIP and starts STOMP_RECOVER_CLIP, so the two clips meet on the same pose.
     * shake(STOMP_IMPACT, 5) in the recovery gives chest (6, 5, 0) and head (-14, -7, 3).
     */
    static final Pose STOMP_IMPACT = pose()        // 触地瞬间（下压）+龇牙
        .p("whole", 0, -4.0f, 0)
        .r("body", 14, 0, 0)
        .r("chest", 6, 0, 0)
        .r("head", -14, 0, 0)
        .both("arm", -30, 0, 52)                   // 双臂外张着地
        .both("forearm", 16, 0, 0)
        .both("hand", -10, 0, 0)
        .both("thigh", -14, 0, 4)
        .both("shin", 18, 0, 0)
        .both("foot", -6, 0, 0)
        .r("jaw", 18, 0, 0);

    static final Pose HOP_BACK = pose()            // 后撤跳
        .p("whole", 0, 2.5f, 1.5f)
        .r("whole", -10, 0, 0)
        .r("body", -8, 0, 0)
        .r("head", 10, 0, 0)
        .both("arm", -30, 0, 22)
        .both("forearm", 10, 0, 0)
        .both("thigh", 40, 0, 8)
        .both("shin", -60, 0, 0)
        .both("foot", 20, 0, 0);

    /* ==================== 咆哮阶段 ==================== */

    static final Pose REAR = pose()                // 直立（咆哮/狼嚎起手）
        .p("whole", 0, 7.0f, 1.0f)
        .r("body", -38, 0, 0)
        .r("chest", -8, 0, 0)
        .r("head", 24, 0, 0)
        .both("arm", -40, 0, 30)
        .both("forearm", -25, 0, 0)
        .both("hand", -20, 0, 0)
        .both("thigh", 40, 0, 0)
        .both("shin", -48, 0, 0)
        .both("foot", 8, 0, 0);

    /**
     * Layered on REAR, so the body, legs and "whole" position come from REAR, while the head, jaw,
     * throat and arm-chain triples are replaced. The arm becomes (-5, 0, 78) on the right and (-5,
     * 0, -78) on the left.
     */
    static final Pose ROAR = REAR.with(pose()      // 张嘴咆哮
        .r("head", 6, 0, 0)                          // 头从直立姿态收回一点
        .r("jaw", 42, 0, 0)                      // 下颚大开
        .s("throat", 1.7f, 2.8f, 1.7f)           // 喉腔鼓胀
        .both("arm", -5, 0, 78)                   // 前爪半放
        .both("forearm", -30, 0, 0)
        .both("hand", -25, 0, 0));

    /** 咆哮前的吸气收束：张口欲吼。 */
    static final Pose ROAR_PRE = REAR.with(pose()
        .r("head", 18, 0, 0)
        .r("jaw", 14, 0, 0)
        .s("throat", 1.4f, 2.0f, 1.4f));

    /** 干嚎极致：仰天+头再抬（比 ROAR 高一截）。 */
    static final Pose WAIL_SKY = REAR.with(pose()
        .p("whole", 0, 8.0f, 1.5f)
        .r("body", -44, 0, 0)
        .r("chest", -12, 0, 0)
        .r("head", 44, 0, 0)
        .r("jaw", 46, 0, 0)
        .s("throat", 1.8f, 3.0f, 1.8f)
        .both("arm", -20, 0, 64)
        .both("forearm", -40, 0, 0)
        .both("hand", -30, 0, 0));

    /**
     * Keeps REAR's body and "whole" position and swaps in a raised head, a slightly open jaw and a
     * swollen throat. At tick 18, HOWL_CLIP overrides its head again to (36, 0, 0) before moving
     * on to WAIL_SKY.
     */
    static final Pose WAIL_PRE = REAR.with(pose()  // 干嚎的吸气预备：蓄力吼叫
        .r("head", 30, 0, 0)
        .r("jaw", 10, 0, 0)
        .s("throat", 1.6f, 2.6f, 1.6f)
        .both("arm", -36, 0, 40));

    /**
     * Also scales the body to (1.12, 1.02, 1.18). In BELLY_SLAM_CLIP the body scale moves from
     * this value to RAM's (1.1, 1.0, 1.15) at tick 2, then back to 1 at tick 5 on DIVE, which sets
     * no scale.
     */
    static final Pose SPREAD = REAR.with(pose()    // 直立张开前肢（扑压前）
        .p("whole", 0, 8.5f, 1.5f)
        .r("body", -48, 0, 0)
        .r("chest", -10, 0, 0)
        .r("head", 26, 0, 0)
        .both("arm", 38, 0, 84)
        .both("forearm", -8, 0, 0)
        .both("hand", -10, 0, 0)
        .s("body", 1.12f, 1.02f, 1.18f)
        .s("throat", 1.4f, 1.8f, 1.4f));

    /* ==================== 攻击阶段·扑 ==================== */

    static final Pose RAM = pose()                 // 俯冲扑击：身体压平前伸
        .p("whole", 0, 4.0f, -2.0f)
        .r("whole", 8, 0, 0)
        .r("body", -30, 0, 0)
        .r("chest", -6, 0, 0)
        .r("head", 16, 0, 0)
        .both("arm", 20, 0, 60)
        .both("forearm", -10, 0, 0)
        .both("thigh", 30, 0, 0)
        .both("shin", -36, 0, 0)
        .both("foot", 12, 0, 0)
        .s("body", 1.1f, 1.0f, 1.15f);
    static final Pose DIVE = pose()                // 空中俯冲：身体横扑、四肢张开
        .p("whole", 0, 0.0f, -4.0f)
        .r("whole", 42, 0, 0)
        .r("body", -14, 0, 0)
        .r("head", -26, 0, 0)
        .both("arm", -150, 0, -18)
        .both("forearm", -10, 0, 0)
        .both("thigh", 80, 0, 6)
        .both("shin", -100, 0, 0)
        .both("foot", 40, 0, 0)
        .r("jaw", 10, 0, 0);
    /**
     * DASH_STRIKE_CLIP ends, and STRIKE_SUCCESS_CLIP starts, on this pose with head (-46, 0, 0),
     * so those clips join on identical frames. BELLY_SLAM_CLIP and BELLY_RECOVER_CLIP join the
     * same way using the arm override (-50, 0, 80).
     */
    static final Pose BELLY_FLAT = pose()          // 落地趴扑（肚皮贴地）
        .p("whole", 0, -8.0f, -5.0f)
        .r("whole", 68, 0, 0)
        .r("body", -26, 0, 0)
        .r("chest", -8, 0, 0)
        .r("head", -40, 0, 0)
        .both("arm", -78, 0, 52)
        .both("forearm", 10, 0, 0)
        .both("hand", 20, 0, 0)
        .both("thigh", 112, 0, 10)
        .both("shin", -150, 0, 0)
        .both("foot", 60, 0, 0);
    /**
     * Inherits everything from BELLY_FLAT except the whole position, the arm pair and the head,
     * and it adds a jaw. BELLY_FLAT sets no jaw, so the next frame of BELLY_SLAM_CLIP closes the
     * jaw back to 0.
     */
    static final Pose BELLY_SPLAT = BELLY_FLAT.with(pose() // 扑实瞬间
        .p("whole", 0, -8.5f, -4.5f)
        .both("arm", -88, 0, 70)
        .r("head", -46, 0, 0)
        .r("jaw", 14, 0, 0));
    /**
     * Used at tick 8 of STRIKE_SUCCESS_CLIP and tick 16 of BELLY_RECOVER_CLIP, in both cases
     * between a flat pose and CROUCH_LOW.
     */
    static final Pose PUSH_UP = pose()             // 从趴地撑起
        .p("whole", 0, -4.0f, -2.5f)
        .r("whole", 30, 0, 0)
        .r("body", -14, 0, 0)
        .r("head", -24, 0, 0)
        .both("arm", -38, 0, 22)
        .both("forearm", 20, 0, 0)
        .both("thigh", 30, 0, 0)
        .both("shin", -30, 0, 0)
        .both("foot", 10, 0, 0);

    /* ==================== 攻击阶段·蹴击 ==================== */

    static final Pose KICK_CROUCH = pose()         // 蹴击预备：低伏、头侧转
        .p("whole", 0, -2.0f, -0.5f)
        .r("body", 18, 0, 0)
        .r("chest", 4, 12, 0)
        .r("head", -10, 34, 0)
        .both("arm", -30, 0, 14)
        .both("forearm", 16, 0, 0)
        .both("thigh", -12, 0, 0)
        .both("shin", 16, 0, 0)
        .both("foot", -6, 0, 0);
    /**
     * Keeps KICK_CROUCH's chest twist (4, 12, 0) so the torso stays turned through the jump, while
     * the head yaw goes from 34 to 30.
     */
    static final Pose KICK_JUMP = pose()           // 蹬地腾起
        .p("whole", 0, 2.5f, 0)
        .r("whole", -6, 0, 0)
        .r("chest", 4, 12, 0)
        .r("head", 0, 30, 0)
        .both("arm", -40, 0, 18)
        .both("thigh", 30, 0, 0)
        .both("shin", -40, 0, 0)
        .both("foot", 14, 0, 0);
    /**
     * In DASH_STRIKE_CLIP this frame follows a KICK_CROUCH frame only one tick earlier (ticks 11
     * to 12), so the kick reaches full extension within 1/20 s. It sets no chest yaw, so the twist
     * drops to zero in that same tick.
     */
    static final Pose KICK_OUT = pose()            // 双脚蹬出
        .p("whole", 0, -3.0f, -5.0f)
        .r("whole", 42, 0, 0)
        .r("body", -22, 0, 0)
        .r("chest", -8, 0, 0)
        .r("head", -30, 0, 0)
        .both("arm", -62, 0, 34)
        .both("forearm", 6, 0, 0)
        .both("thigh", 122, 0, 6)
        .both("shin", -146, 0, 0)
        .both("foot", 70, 0, 0);

    /* ==================== 攻击阶段·横扫 ==================== */
    // 右臂挥出，左臂收回。

    static final Pose R_SWEEP_WIND = pose()        // 引拍：右掌高举蓄力，身体向右拧
        .p("whole", 0, 1.5f, 0.5f)
        .r("body", -10, 18, 0)
        .r("chest", -4, 22, 0)
        .r("head", 6, -26, 0)                    // 视线追着掌
        .r("right_arm", -45, 25, 70)
        .r("right_forearm", -25, 0, 0)
        .r("right_hand", -30, 0, 0)
        .r("left_arm", -6, 0, -6)
        .r("right_thigh", 8, 0, 0)
        .r("left_thigh", -10, 0, 0);
    /**
     * Holds values for the right side only. HEAVY_STRIKE_CLIP plays this pose, then its mirror()
     * for the left-hand swing, where right_arm (-88, -40, 18) becomes left_arm (-88, 40, -18) and
     * body yaw -16 becomes 16.
     */
    static final Pose R_SWEEP_STRIKE = pose()      // 拍出：右掌横拍至身体左前，全身转动带动
        .p("whole", 0, 0.5f, -1.0f)
        .r("body", 4, -16, 0)
        .r("chest", 4, -24, 0)
        .r("head", 2, 26, 0)
        .r("right_arm", -88, -40, 18)
        .r("right_forearm", -10, 0, 0)
        .r("right_hand", -40, 0, 0)
        .r("left_arm", -4, 0, -12)
        .r("right_thigh", -10, 0, 0)             // 随转身的横向重心移动
        .r("left_thigh", 8, 0, 0);
    /**
     * Sets no thigh bones, so at this frame both thigh rotations fall back to zero.
     */
    static final Pose R_SWEEP_FOLLOW = pose()      // 随招：身体拧到底
        .p("whole", 0, 0.2f, -1.0f)
        .r("body", 6, -22, 0)
        .r("chest", 6, -30, 0)
        .r("head", 0, 30, 0)
        .r("right_arm", -72, -70, -24)
        .r("right_forearm", -20, 0, 0)
        .r("right_hand", -30, 0, 0)
        .r("left_arm", -4, 0, -14);

    /* ==================== 攻击阶段·双拳 ==================== */

    static final Pose FISTS_HIGH = pose()          // 双拳高举过头
        .p("whole", 0, 3.0f, 0.5f)
        .r("body", -24, 0, 0)
        .r("chest", -10, 0, 0)
        .r("head", 18, 0, 0)
        .both("arm", -165, 0, -14)                // 双臂高举过头
        .both("forearm", -26, 0, 0)
        .both("hand", -30, 0, 0)
        .both("thigh", 50, 0, 0)
        .both("shin", -70, 0, 0)
        .both("foot", 20, 0, 0)
        .r("jaw", 14, 0, 0);
    /**
     * In HEAVY_STRIKE_CLIP this pose is reached from FISTS_HIGH in three ticks (37 to 40), with
     * arm pitch going from -165 to -62. The later frames override only the whole position or the
     * head, so the rest of this pose stays in place through tick 52.
     */
    static final Pose FISTS_SLAM = pose()          // 双拳下砸
        .p("whole", 0, -3.5f, -2.0f)
        .r("body", 26, 0, 0)
        .r("chest", 10, 0, 0)
        .r("head", -22, 0, 0)
        .both("arm", -62, 0, -6)                  // 双拳砸到身前地面
        .both("forearm", -6, 0, 0)
        .both("hand", 24, 0, 0)
        .both("thigh", -12, 0, 0)
        .both("shin", 16, 0, 0)
        .both("foot", -4, 0, 0)
        .r("jaw", 20, 0, 0);

    /* ==================== 攻击阶段·右拳上挥/下砸 ==================== */

    static final Pose R_PUNCH_UP = pose()          // 右拳上挥到顶，左臂收在身前
        .p("whole", 0, 3.0f, 0.5f)
        .r("body", -18, 6, 0)
        .r("chest", -8, 10, 0)
        .r("head", 12, -8, 0)
        .r("right_arm", -168, 10, 16)           // 举过头顶微外展
        .r("right_forearm", -36, 0, 0)
        .r("right_hand", -40, 0, 0)
        .r("left_arm", -20, 0, -12)
        .r("left_forearm", 10, 0, 0)
        .both("thigh", 12, 0, 0)
        .both("shin", -16, 0, 0)
        .r("jaw", 8, 0, 0);
    /**
     * Comes three ticks after R_PUNCH_UP (ticks 13 to 16), with right_arm pitch going from -168 to
     * -70. PUNCH_DOWN_CLIP uses the mirrored copy, so there the left arm strikes.
     */
    static final Pose R_PUNCH_DOWN = pose()        // 右拳向下猛砸
        .p("whole", 0, -2.5f, -2.0f)
        .r("body", 22, -6, 0)
        .r("chest", 8, -10, 0)
        .r("head", -18, 6, 0)
        .r("right_arm", -70, -6, 4)
        .r("right_forearm", -4, 0, 0)
        .r("right_hand", 20, 0, 0)
        .r("left_arm", -14, 0, -16)
        .r("left_forearm", 12, 0, 0)
        .both("thigh", -8, 0, 0)
        .both("shin", 12, 0, 0)
        .r("jaw", 16, 0, 0);

    /* ==================== 攻击阶段·侧跃横拍 ==================== */

    static final Pose SIDE_HOP = pose()            // 侧跃
        .p("whole", 0, 2.5f, 0)
        .r("whole", 0, 10, -14)
        .r("body", -6, 0, 0)
        .both("arm", -30, 0, 26)
        .both("thigh", 40, 0, 10)
        .both("shin", -60, 0, 0)
        .both("foot", 20, 0, 0);
    /**
     * In COMBO_S_CLIP this pose is held from tick 16 to tick 30, with only the whole position and
     * the head triple overridden.
     */
    static final Pose SLAP_FLAT = pose()           // 右掌按地横拍（龇牙）
        .p("whole", 0, -2.5f, -3.0f)
        .r("whole", 8, 0, 0)
        .r("body", 18, -8, 0)
        .r("chest", 8, -12, 0)
        .r("head", -18, 8, 0)
        .r("right_arm", -84, -6, 6)
        .r("right_forearm", -4, 0, 0)
        .r("right_hand", 26, 0, 0)
        .r("left_arm", -20, 0, -20)
        .both("thigh", 20, 0, 0)
        .both("shin", -26, 0, 0)
        .both("foot", 10, 0, 0)
        .r("jaw", 12, 0, 0);

    /* ==================== 攻击阶段·伸舌 ==================== */

    static final Pose HEAD_LOW = pose()            // 低头下弓
        .p("whole", 0, -2.0f, 0.5f)
        .r("body", 14, 0, 0)
        .r("chest", 6, 0, 0)
        .r("head", -20, 0, 0)
        .both("arm", -20, 0, 14)
        .both("forearm", 20, 0, 0)
        .both("thigh", -8, 0, 0)
        .both("shin", 12, 0, 0)
        .s("throat", 1.3f, 1.8f, 1.3f);
    /**
     * Reused as the closing frame of several clips with only the jaw changed: (12, 0, 0) in
     * TONGUE_WIND_CLIP and GRAB_CHOMP_CLIP, and (10, 0, 0) in TONGUE_SWIPE_CLIP and FILL_AB_CLIP.
     */
    static final Pose TONGUE_WIND = pose()         // 蓄力收束（张口前）
        .p("whole", 0, 2.5f, 0)
        .r("body", -14, 0, 0)
        .r("chest", -4, 0, 0)
        .r("head", 4, 0, 0)
        .r("jaw", 22, 0, 0)
        .s("throat", 1.4f, 2.2f, 1.4f)
        .both("arm", -10, 0, 16)
        .both("thigh", 16, 0, 0)
        .both("shin", -18, 0, 0);
    /**
     * Also the opening frame of CHEWING_CLIP, so the chewing clip starts with the mouth open.
     */
    static final Pose TONGUE_OPEN = pose()         // 张口伸舌
        .p("whole", 0, 2.0f, 0)
        .r("body", -8, 0, 0)
        .r("head", 6, 0, 0)
        .r("jaw", 46, 0, 0)
        .s("throat", 1.1f, 1.2f, 1.1f)
        .both("arm", -10, 0, 18)
        .both("thigh", 12, 0, 0)
        .both("shin", -14, 0, 0);
    /**
     * Keeps TONGUE_OPEN's jaw of 46 and throat, and moves the whole body forward and down.
     * TONGUE_WIND_CLIP lists this same pose at both tick 16 and tick 22.
     */
    static final Pose STAB_THRUST = TONGUE_OPEN.with(pose() // 刺击（短促前探）
        .p("whole", 0, 1.0f, -2.0f)
        .r("body", 6, 0, 0)
        .r("chest", 4, 0, 0)
        .r("head", -4, 0, 0)
        .both("arm", -30, 0, 14));
    /**
     * GRAB_CHOMP_CLIP reaches this pose two ticks after CROUCH_LOW with jaw 18, then at tick 14
     * widens only the jaw, to 46.
     */
    static final Pose LUNGE = pose()               // 前扑张口
        .p("whole", 0, 0.5f, -3.0f)
        .r("whole", 10, 0, 0)
        .r("body", 4, 0, 0)
        .r("head", -6, 0, 0)
        .r("jaw", 30, 0, 0)
        .both("arm", -60, 0, 20)
        .both("forearm", -6, 0, 0)
        .both("thigh", 50, 0, 0)
        .both("shin", -70, 0, 0)
        .both("foot", 24, 0, 0);
    /**
     * TONGUE_SWIPE_CLIP goes from here to FLING_DOWN in four ticks (30 to 34), taking head pitch
     * from 34 to -14.
     */
    static final Pose FLING_UP = pose()            // 上甩：猛抬头+张口
        .p("whole", 0, 3.0f, 0.5f)
        .r("body", -20, 0, 0)
        .r("chest", -10, 0, 0)
        .r("head", 34, 0, 0)
        .r("jaw", 40, 0, 0)
        .both("arm", -20, 0, 26)
        .both("thigh", 20, 0, 0)
        .both("shin", -26, 0, 0);
    static final Pose FLING_DOWN = pose()          // 下甩：猛低头前探
        .p("whole", 0, 1.0f, -1.5f)
        .r("body", 8, 0, 0)
        .r("chest", 4, 0, 0)
        .r("head", -14, 0, 0)
        .r("jaw", 44, 0, 0)
        .both("arm", -30, 0, 20)
        .both("thigh", 8, 0, 0)
        .both("shin", -10, 0, 0);

    /* ==================== 进食 ==================== */

    static final Pose CHEW_SHUT = pose()           // 嚼：闭口鼓腮
        .p("whole", 0, 0.5f, 0)
        .r("body", -4, 0, 0)
        .r("head", 6, 0, 0)
        .r("jaw", 0, 0, 0)
        .s("throat", 1.6f, 2.6f, 1.6f)           // 腮帮鼓
        .s("head", 1.06f, 1.04f, 1.04f)
        .both("arm", -10, 0, 18);
    /**
     * Keeps CHEW_SHUT's head scale (1.06, 1.04, 1.04) and replaces the jaw, the head rotation and
     * the throat scale.
     */
    static final Pose CHEW_OPEN = CHEW_SHUT.with(pose()
        .r("jaw", 10, 0, 0)
        .r("head", 12, 0, 0)
        .s("throat", 1.8f, 2.9f, 1.8f));
    /**
     * Adds yaw and roll to the head and yaw to the chest. CHEW_SHAKE_L below is the same pose with
     * Y and Z negated, written out by hand rather than produced with mirror.
     */
    static final Pose CHEW_SHAKE_R = CHEW_SHUT.with(pose() // 咀嚼甩头
        .r("head", 4, 14, 8)
        .r("chest", 0, 6, 0));
    static final Pose CHEW_SHAKE_L = CHEW_SHUT.with(pose()
        .r("head", 4, -14, -8)
        .r("chest", 0, -6, 0));
    /**
     * A throat scale below 1 shrinks the throat below its normal size. SPIT_OUT_CLIP reaches this
     * pose from the exact pose that CHEWING_CLIP ends on.
     */
    static final Pose SPIT_OUT = pose()            // 吐出
        .p("whole", 0, 1.0f, -2.0f)
        .r("body", 6, 0, 0)
        .r("head", -10, 0, 0)
        .r("jaw", 48, 0, 0)
        .s("throat", 0.8f, 0.6f, 0.8f)           // 喷气收腔
        .both("arm", -30, 0, 18);

    /* ==================== 呼气/吐息 ==================== */

    static final Pose EXHALE = pose()              // 呼气：压身张口
        .p("whole", 0, -3.0f, 0.5f)              // 向下压身
        .r("body", 12, 0, 0)
        .r("chest", 4, 0, 0)
        .r("head", -4, 0, 0)
        .r("jaw", 16, 0, 0)
        .both("arm", -30, 0, 34)                   // 双爪外撑
        .both("forearm", 18, 0, 0)
        .both("hand", -8, 0, 0)
        .both("thigh", -10, 4, 0)                  // 后腿平铺撑地
        .both("shin", 14, 0, 0)
        .both("foot", -4, 0, 0)
        .s("throat", 1.2f, 1.5f, 1.2f);            // 呼气腔半萎
    /**
     * Sets head to (0, 0, 0) explicitly; because with replaces whole triples, this overrides
     * EXHALE's (-4, 0, 0). FILL_AA_CLIP alternates EXHALE and EXHALE_B every ten ticks from tick
     * 12 to tick 62.
     */
    static final Pose EXHALE_B = EXHALE.with(pose() // 呼气另一相：喉腔再缩
        .p("whole", 0, -2.4f, 0.5f)
        .r("body", 9, 0, 0)
        .r("head", 0, 0, 0)
        .r("jaw", 22, 0, 0)
        .s("throat", 1.0f, 1.1f, 1.0f));
    /**
     * FILL_AB_CLIP goes from here to BREATHE in three ticks (13 to 16), dropping the throat's Y
     * scale from 3.0 to 1.4.
     */
    static final Pose GATHER = pose()              // 吸气聚气
        .p("whole", 0, 3.5f, 0.5f)
        .r("body", -20, 0, 0)
        .r("chest", -6, 0, 0)
        .r("head", 26, 0, 0)
        .r("jaw", 8, 0, 0)
        .s("throat", 1.8f, 3.0f, 1.8f)           // 喉腔鼓起
        .both("arm", -16, 0, 24)
        .both("thigh", 18, 0, 0)
        .both("shin", -22, 0, 0);
    static final Pose BREATHE = pose()             // 张口长吐
        .p("whole", 0, 2.0f, -1.0f)
        .r("body", -4, 0, 0)
        .r("chest", 2, 0, 0)
        .r("head", -10, 0, 0)
        .r("jaw", 40, 0, 0)
        .s("throat", 1.2f, 1.4f, 1.2f)
        .both("arm", -20, 0, 22)
        .both("thigh", 12, 0, 0)
        .both("shin", -14, 0, 0);

    /* ==================== 受击 ==================== */

    static final Pose FLINCH = pose()              // 缩避（受击）
        .p("whole", 0, 0.5f, 1.5f)
        .r("body", -16, 0, 0)
        .r("chest", -6, 0, 0)
        .r("head", -22, 0, 0)
        .r("jaw", 24, 0, 0)
        .both("arm", -24, 0, 30)
        .both("forearm", -10, 0, 0);
    /**
     * Has no jaw entry, so the open jaw of 24 from FLINCH closes to 0 by tick 9 of FLINCH_CLIP.
     */
    static final Pose FLINCH_B = pose()            // 缩避后的侧闪
        .p("whole", 0, 0, 0.8f)
        .r("body", -8, 0, 0)
        .r("head", -10, 14, 0)
        .r("chest", -3, 10, 0)
        .both("arm", -12, 0, 20);

    /* ==================== Clip 装配 ==================== */

    /**
     * 由关键帧表构建 AnimationDefinition。frames = [tick, Pose, tick, Pose, ...]，20 tick = 1 秒。
     * 某帧未写的骨骼取默认值（旋转/位移为 0，缩放为 1）。
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // The length goes to the builder in seconds, as ticks divided by 20 in float arithmetic;
        // for example, the 46-tick ROAR_CLIP is 2.3 s. Every table in this class ends with a frame
        // at exactly its stated length.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // m_232274_ is called only when loop is true, which in this class means IDLE_CLIP and
        // CRAWL.
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Frames are read in pairs. An odd-length array makes frames[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a tick that is not a Number or a pose that is not a
        // Pose throws ClassCastException. Ticks may be int or float because they pass through
        // Number.
        for (int i = 0; i < frames.length; i += 2) {
            // Converts the tick to seconds, so tick 12 becomes 0.6.
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // Collects, for each channel, the union of every bone that any frame names, in first-seen
        // order. A bone mentioned in only one frame still gets a key in every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
            scaleBones.addAll(pose.scale.keySet());
        }
        // Builds one channel per bone, with exactly one keyframe per frame at the shared times.
        // For example, in IDLE_CLIP "body" appears only at tick 20, so its X rotation keys are 0,
        // 0, -1.5, 0, 0 at 0, 0.6, 1.0, 1.6 and 2.0 s.
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); ++i) {
                // A bone missing from a frame falls back to the shared ZERO array, which is only
                // read here. So a partial pose means rest for its missing bones, not "hold the
                // previous value".
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                // Degree triples go through m_253186_, and rotation keys use the interpolation
                // f_232230_, unlike scale keys below.
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        // Follows the same pattern for positions, defaulting to ZERO and converting with
        // m_253126_. Only "whole" is ever given a position in these tables, so this loop adds at
        // most one channel per clip.
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); ++i) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        // Scale defaults to ONE rather than ZERO, so a frame with no scale for a bone returns it
        // to normal size instead of shrinking it to nothing.
        for (String bone : scaleBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); ++i) {
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                // 缩放用线性插值
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232229_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        // Calls m_232282_ on the builder to produce the finished definition from all the channels
        // added above.
        return builder.m_232282_();
    }

    /**
     * Static fields initialize in text order, so ZERO and ONE must stay above the first clip(...)
     * and shake(...) calls in the clip tables below. If they were moved beneath those calls,
     * getOrDefault would return null there and v[0] would throw NullPointerException.
     */
    private static final float[] ZERO = {0, 0, 0};
    private static final float[] ONE = {1, 1, 1};

    /** 叠一层头、胸的左右颤动，返回新 Pose。 */
    static Pose shake(Pose base, float amount) {
        // Reads the chest and head from base, using zero for any that are absent, and adds offsets
        // to them, so the result is relative to base. For example, shake(ROAR, 7) turns chest (-8,
        // 0, 0) into (-8, 7, 0) and head (6, 0, 0) into (6, -9.8, 4.2).
        float[] chest = base.rot.getOrDefault("chest", ZERO);
        float[] head = base.rot.getOrDefault("head", ZERO);
        // with copies base, so a shared constant can be shaken repeatedly without being altered.
        // ROAR_CLIP alternates the sign of amount (7, -7, 6, -4) across frames, so the head swings
        // from side to side with a shrinking swing.
        return base.with(pose()
            .r("chest", chest[0], chest[1] + amount, chest[2])
            .r("head", head[0], head[1] - amount * 1.4f, head[2] + amount * 0.6f));
    }

    /* ==================== 动画表（CLIPS 下标即动作编号）==================== */

    // [0] IDLE：呼吸轻起伏（循环）
    static final AnimationDefinition IDLE_CLIP = clip(40, true,
        0, STAND,
        12, pose().s("throat", 1.15f, 1.45f, 1.15f),
        20, pose().p("whole", 0, 0.35f, 0).r("body", -1.5f, 0, 0).r("head", 1.5f, 0, 0).s("throat", 1.0f, 1.0f, 1.0f),
        32, pose().s("throat", 1.12f, 1.35f, 1.12f),
        40, STAND);

    /** 慢爬：四足交替换步（循环）。 */
    public static final AnimationDefinition CRAWL = clip(20, true,
        0, pose().r("right_arm", -20, 0, 0).r("left_arm", 14, 0, 0)
            .r("right_thigh", 14, 0, 0).r("left_thigh", -12, 0, 0)
            .r("body", 0, 5, 2).r("head", 0, -5, -2),
        5, pose().p("whole", 0, 0.9f, 0).r("left_forearm", -14, 0, 0).r("right_shin", -10, 0, 0),
        10, pose().r("left_arm", -20, 0, 0).r("right_arm", 14, 0, 0)
            .r("left_thigh", 14, 0, 0).r("right_thigh", -12, 0, 0)
            .r("body", 0, -5, -2).r("head", 0, 5, 2),
        15, pose().p("whole", 0, 0.9f, 0).r("right_forearm", -14, 0, 0).r("left_shin", -10, 0, 0),
        20, pose().r("right_arm", -20, 0, 0).r("left_arm", 14, 0, 0)
            .r("right_thigh", 14, 0, 0).r("left_thigh", -12, 0, 0)
            .r("body", 0, 5, 2).r("head", 0, -5, -2));

    // [1] PREPARE_LEAP：深蹲蓄力、喉腔鼓起
    static final AnimationDefinition PREPARE_LEAP_CLIP = clip(14, false,
        0, STAND,
        8, CROUCH_DEEP.with(pose().s("throat", 1.3f, 1.8f, 1.3f)),
        12, CROUCH_DEEP.with(pose().p("whole", 0, -2.8f, 0.5f).s("throat", 1.4f, 2.0f, 1.4f)),
        14, CROUCH_DEEP.with(pose().p("whole", 0, -3.0f, 0.5f)));

    // [2] LEAP：腾空→展身→前收→落地压扁
    static final AnimationDefinition LEAP_CLIP = clip(18, false,
        0, LEAP_UP,
        5, LEAP_STRETCH,
        13, TUCK_FWD,
        18, LANDING);

    // [3] ROAR：落地→仰天吼→甩头→站回

    static final AnimationDefinition ROAR_CLIP = clip(46, false,
        0, LANDING,
        5, CROUCH_LOW,
        11, ROAR_PRE,
        14, ROAR,
        17, shake(ROAR, 7),
        21, shake(ROAR, -7),
        25, shake(ROAR, 6),
        29, shake(ROAR, -4),
        33, ROAR_PRE,
        39, CROUCH_LOW,
        46, STAND);

    // [4] 右拳上挥→下砸→站回

    static final AnimationDefinition PUNCH_UP_CLIP = clip(34, false,
        0, STAND,
        7, R_PUNCH_UP.with(pose().r("right_arm", -130, 10, 20)),
        13, R_PUNCH_UP,
        16, R_PUNCH_DOWN,
        20, R_PUNCH_DOWN.with(pose().p("whole", 0, -2.8f, -2.0f)),
        26, CROUCH_LOW.with(pose().r("right_arm", -30, 0, 6)),
        34, STAND);

    // [5] 同 [4] 的左右镜像
    static final AnimationDefinition PUNCH_DOWN_CLIP = clip(34, false,
        0, STAND,
        7, R_PUNCH_UP.with(pose().r("right_arm", -130, 10, 20)).mirror(),
        13, R_PUNCH_UP.mirror(),
        16, R_PUNCH_DOWN.mirror(),
        20, R_PUNCH_DOWN.with(pose().p("whole", 0, -2.8f, -2.0f)).mirror(),
        26, CROUCH_LOW.with(pose().r("right_arm", -30, 0, 6)).mirror(),
        34, STAND);

    // [6] HEAVY_STRIKE：左右横扫→跳起双拳高举→双拳砸地→站回

    static final AnimationDefinition HEAVY_STRIKE_CLIP = clip(74, false,
        0, STAND,
        8, R_SWEEP_WIND,
        12, R_SWEEP_STRIKE,
        15, R_SWEEP_FOLLOW,
        18, R_SWEEP_WIND.mirror(),
        22, R_SWEEP_STRIKE.mirror(),
        25, R_SWEEP_FOLLOW.mirror(),
        27, CROUCH_DEEP.with(pose().both("arm", -30, 0, 10)),
        30, LEAP_UP.with(pose().both("arm", -120, 0, -10)),
        34, FISTS_HIGH,
        37, FISTS_HIGH.with(pose().r("whole", 6, 0, 0).p("whole", 0, 1.5f, 0)),
        40, FISTS_SLAM,
        44, FISTS_SLAM.with(pose().p("whole", 0, -4.0f, -2.0f)),
        52, FISTS_SLAM.with(pose().r("head", -10, 0, 0)),
        62, CROUCH_LOW,
        74, STAND);

    // [7] LEAP_ATTACK：小跳→落地伏身成蹴击预备
    static final AnimationDefinition LEAP_ATTACK_CLIP = clip(12, false,
        0, STAND,
        3, CROUCH_DEEP,
        6, LEAP_UP.with(pose().p("whole", 0, 1.0f, 0)),
        9, CROUCH_LOW,
        12, KICK_CROUCH);

    // [8] DASH_STRIKE：蹬地→腾空→双脚蹬出→趴地
    static final AnimationDefinition DASH_STRIKE_CLIP = clip(28, false,
        0, STAND,
        5, KICK_CROUCH,
        9, KICK_JUMP,
        11, KICK_CROUCH.with(pose().p("whole", 0, -1.0f, -0.5f)),
        12, KICK_OUT,
        16, BELLY_FLAT,
        28, BELLY_FLAT.with(pose().r("head", -46, 0, 0)));

    // [9] 趴地撑起→站回
    static final AnimationDefinition STRIKE_SUCCESS_CLIP = clip(24, false,
        0, BELLY_FLAT.with(pose().r("head", -46, 0, 0)),
        8, PUSH_UP,
        16, CROUCH_LOW,
        24, STAND);
    // [10] COMBO_S：侧跃→落地→举右掌→按地横拍→站回
    static final AnimationDefinition COMBO_S_CLIP = clip(44, false,
        0, STAND,
        2, CROUCH_DEEP,
        5, SIDE_HOP,
        8, LANDING,
        12, R_PUNCH_UP.with(pose().p("whole", 0, 1.0f, 0.5f).r("right_arm", -150, 20, 30)),
        16, SLAP_FLAT,
        21, SLAP_FLAT.with(pose().p("whole", 0, -2.8f, -3.0f).r("head", -12, 14, 0)),
        30, SLAP_FLAT.with(pose().r("head", -8, 20, 0)),
        36, CROUCH_LOW,
        44, STAND);

    // [11] 重踩前的深蹲蓄力
    static final AnimationDefinition PREPARE_STOMP_CLIP = clip(14, false,
        0, STAND,
        8, CROUCH_DEEP.with(pose().both("arm", -20, 0, 20)),
        14, CROUCH_DEEP.with(pose().p("whole", 0, -3.2f, 0.5f).both("arm", -20, 0, 24)));

    // [12] 重踩：腾空高举→下落→触地
    static final AnimationDefinition STOMP_CLIP = clip(22, false,
        0, LEAP_UP,
        5, STOMP_HIGH,
        13, STOMP_HIGH.with(pose().both("arm", -150, 0, 40)),
        18, STOMP_FALL,
        22, STOMP_IMPACT);

    // [13] 重踩落地余震→站回
    static final AnimationDefinition STOMP_RECOVER_CLIP = clip(34, false,
        0, STOMP_IMPACT,
        3, STOMP_IMPACT.with(pose().p("whole", 0, -4.6f, 0)),
        8, shake(STOMP_IMPACT, 5),
        14, STOMP_IMPACT.with(pose().r("head", -4, 0, 0)),
        24, CROUCH_LOW,
        34, STAND);

    // [14] 扑压前：深蹲→直立→张开前肢
    static final AnimationDefinition SPREAD_CLIP = clip(22, false,
        0, STAND,
        5, CROUCH_DEEP,
        11, REAR,
        17, SPREAD,
        22, SPREAD.with(pose().r("body", -52, 0, 0).s("body", 1.16f, 1.03f, 1.22f)));

    // [15] 扑压：俯冲→扑实→趴地
    static final AnimationDefinition BELLY_SLAM_CLIP = clip(16, false,
        0, SPREAD,
        2, RAM,
        5, DIVE.with(pose().both("arm", -60, 0, 80)),
        8, BELLY_SPLAT.with(pose().both("arm", -40, 0, 86)),
        16, BELLY_FLAT.with(pose().both("arm", -50, 0, 80)));

    // [16] 扑压后撑起→站回
    static final AnimationDefinition BELLY_RECOVER_CLIP = clip(30, false,
        0, BELLY_FLAT.with(pose().both("arm", -50, 0, 80)),
        8, BELLY_FLAT,
        16, PUSH_UP,
        23, CROUCH_LOW,
        30, STAND);

    // [17] 低头→蓄力→张口前刺两下→收回
    static final AnimationDefinition TONGUE_WIND_CLIP = clip(34, false,
        0, STAND,
        6, HEAD_LOW,
        12, TONGUE_WIND.with(pose().s("throat", 1.6f, 2.6f, 1.6f)),
        16, STAB_THRUST,
        22, STAB_THRUST,
        28, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
        34, STAND);

    // [18] 张口伸舌→上甩→下甩→收回
    static final AnimationDefinition TONGUE_SWIPE_CLIP = clip(52, false,
        0, STAND,
        6, TONGUE_WIND,
        10, TONGUE_OPEN,
        24, TONGUE_OPEN,
        30, FLING_UP,
        34, FLING_DOWN,
        40, FLING_DOWN.with(pose().r("jaw", 24, 0, 0)),
        44, TONGUE_WIND.with(pose().r("jaw", 10, 0, 0)),
        52, STAND);

    // [19] GRAB_CHOMP：蹲→前扑张口→收回
    static final AnimationDefinition GRAB_CHOMP_CLIP = clip(34, false,
        0, STAND,
        4, CROUCH_DEEP,
        9, CROUCH_LOW.with(pose().r("jaw", 18, 0, 0)),
        11, LUNGE,
        14, LUNGE.with(pose().r("jaw", 46, 0, 0)),
        22, TONGUE_OPEN,
        28, TONGUE_WIND.with(pose().r("jaw", 12, 0, 0)),
        34, STAND);

    // [20] CHEWING：嚼 3 下，每下前左右甩头；嚼点取自实体的 CHEWS
    static final AnimationDefinition CHEWING_CLIP = clip(50, false,
        0, TONGUE_OPEN,
        3, CHEW_SHUT,
        LangLiGuhhLangEntity.CHEWS[0] - 3, CHEW_SHAKE_R,
        LangLiGuhhLangEntity.CHEWS[0], CHEW_OPEN,
        LangLiGuhhLangEntity.CHEWS[0] + 3, CHEW_SHUT,
        LangLiGuhhLangEntity.CHEWS[1] - 3, CHEW_SHAKE_L,
        LangLiGuhhLangEntity.CHEWS[1], CHEW_OPEN,
        LangLiGuhhLangEntity.CHEWS[1] + 3, CHEW_SHUT,
        LangLiGuhhLangEntity.CHEWS[2] - 3, CHEW_SHAKE_R,
        LangLiGuhhLangEntity.CHEWS[2], CHEW_OPEN,
        LangLiGuhhLangEntity.CHEWS[2] + 4, CHEW_SHUT,
        50, CHEW_SHUT.with(pose().r("head", 14, 0, 0).r("body", -10, 0, 0)));

    // [21] SPIT_OUT：吐出→站回
    static final AnimationDefinition SPIT_OUT_CLIP = clip(26, false,
        0, CHEW_SHUT.with(pose().r("head", 14, 0, 0).r("body", -10, 0, 0)),
        6, SPIT_OUT,
        14, SPIT_OUT.with(pose().r("jaw", 30, 0, 0)),
        26, STAND);
    // [22] FILL_AA：趴伏后两相呼气交替 3 轮
    static final AnimationDefinition FILL_AA_CLIP = clip(70, false,
        0, STAND,
        6, CROUCH_FLAT,
        12, EXHALE,
        22, EXHALE_B,
        32, EXHALE,
        42, EXHALE_B,
        52, EXHALE,
        62, EXHALE_B,
        70, STAND);

    // [23] FILL_AB：蓄气→张口长吐→收回
    static final AnimationDefinition FILL_AB_CLIP = clip(64, false,
        0, STAND,
        6, CROUCH_DEEP.with(pose().s("throat", 1.4f, 2.0f, 1.4f)),
        13, GATHER,
        16, BREATHE,
        26, BREATHE.with(pose().r("head", -6, 0, 0).r("jaw", 44, 0, 0)),
        36, BREATHE,
        46, BREATHE.with(pose().r("jaw", 36, 0, 0)),
        52, TONGUE_WIND.with(pose().r("jaw", 10, 0, 0)),
        64, STAND);

    // [24] HOWL（狼嚎）：仰天长啸
    static final AnimationDefinition HOWL_CLIP = clip(72, false,
        0, STAND,
        5, CROUCH_FLAT,
        12, WAIL_PRE,
        18, WAIL_PRE.with(pose().r("head", 36, 0, 0)),
        20, WAIL_SKY,
        24, shake(WAIL_SKY, 6),
        28, shake(WAIL_SKY, -6),
        32, shake(WAIL_SKY, 5),
        36, shake(WAIL_SKY, -4),
        42, WAIL_SKY.with(pose().r("jaw", 30, 0, 0)),
        54, WAIL_PRE,
        62, CROUCH_LOW,
        72, STAND);

    // [25] FLINCH：受击后缩→侧闪→站回
    static final AnimationDefinition FLINCH_CLIP = clip(22, false,
        0, STAND,
        3, FLINCH,
        9, FLINCH_B,
        15, pose().r("body", 6, 0, 0).r("head", -4, 0, 0),
        22, STAND);

    /** 动作编号 → clip。 */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[26];
    static {
        // The CLIPS index is the action number. Every slot from 0 to 25 is filled, so clip(int)
        // returns null only for numbers outside that range. CRAWL has no slot and is reached
        // through its public field.
        CLIPS[0] = IDLE_CLIP;
        CLIPS[1] = PREPARE_LEAP_CLIP;
        CLIPS[2] = LEAP_CLIP;
        // ROAR_CLIP starts on LANDING, the last pose of LEAP_CLIP in slot 2, so playing action 2
        // then action 3 joins on the same pose.
        CLIPS[3] = ROAR_CLIP;
        CLIPS[4] = PUNCH_UP_CLIP;
        // PUNCH_DOWN_CLIP is slot 4's frame list with each pose passed through mirror, so the left
        // arm swings instead. STAND is used directly because an empty pose mirrors to itself.
        CLIPS[5] = PUNCH_DOWN_CLIP;
        // At 74 ticks (3.7 s), HEAVY_STRIKE_CLIP is the longest table here. It plays the right
        // sweep, then the mirrored left sweep, before the jump.
        CLIPS[6] = HEAVY_STRIKE_CLIP;
        CLIPS[7] = LEAP_ATTACK_CLIP;
        // Slot 8 ends, and slot 9 starts, on BELLY_FLAT with head (-46, 0, 0).
        CLIPS[8] = DASH_STRIKE_CLIP;
        CLIPS[9] = STRIKE_SUCCESS_CLIP;
        CLIPS[10] = COMBO_S_CLIP;
        CLIPS[11] = PREPARE_STOMP_CLIP;
        // Slot 12 ends, and slot 13 starts, on STOMP_IMPACT.
        CLIPS[12] = STOMP_CLIP;
        CLIPS[13] = STOMP_RECOVER_CLIP;
        CLIPS[14] = SPREAD_CLIP;
        // Slot 15 ends, and slot 16 starts, on BELLY_FLAT with arms (-50, 0, 80).
        CLIPS[15] = BELLY_SLAM_CLIP;
        CLIPS[16] = BELLY_RECOVER_CLIP;
        CLIPS[17] = TONGUE_WIND_CLIP;
        CLIPS[18] = TONGUE_SWIPE_CLIP;
        CLIPS[19] = GRAB_CHOMP_CLIP;
        // CHEWING_CLIP takes its chew ticks from LangLiGuhhLangEntity.CHEWS[0] to CHEWS[2]. Each
        // chew places a shake 3 ticks before, CHEW_OPEN on the tick and CHEW_SHUT 3 ticks after (4
        // after the last chew). So the order of those frames between tick 3 and tick 50 depends on
        // the CHEWS values.
        CLIPS[20] = CHEWING_CLIP;
        // SPIT_OUT_CLIP starts on the exact pose that CHEWING_CLIP in slot 20 ends with.
        CLIPS[21] = SPIT_OUT_CLIP;
        CLIPS[22] = FILL_AA_CLIP;
        CLIPS[23] = FILL_AB_CLIP;
        CLIPS[24] = HOWL_CLIP;
        CLIPS[25] = FLINCH_CLIP;
    }
    /** 按动作编号取 clip；超出范围返回 null。 */
    public static AnimationDefinition clip(int action) {
        // The range check keeps negative numbers and numbers of 26 or more from throwing; callers
        // get null instead and must handle it.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * All members are static, so no instance is ever needed; the constructor is private.
     */
    private LangLiGuhhLangAnimations() {}
}
