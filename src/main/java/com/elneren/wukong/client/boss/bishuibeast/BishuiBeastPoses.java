/*
 * Builds a library of named poses for the Bishui beast model. Each pose maps bone names to an
 * X/Y/Z rotation in degrees and to a position offset. Poses start from an empty Pose and are
 * filled by chained builder calls, or are derived from other poses by overlaying (with), summing
 * (plus) or reflecting left/right (mirror). The static fields are initialised once, in declaration
 * order, so a pose built from another must be declared after it. all() then collects every static
 * Pose field by its field name.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 碧水妖兽姿态库.
 *
 * 每个姿态记录骨骼的旋转(角度, X/Y/Z)与位移偏移; 可通过覆盖、叠加、镜像组合出新姿态.
 */
public final class BishuiBeastPoses {

    /**
     * Mutable container of bone values; the builder methods r, both and p change this instance and
     * return it, while copy, with, plus and mirror return a new Pose and leave this one untouched.
     */
    public static final class Pose {
        /**
         * Keyed by bone name and kept in insertion order; putting the same bone again replaces its
         * whole {x, y, z} triple.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Stores a fresh array, so a later r for the same bone overrides the earlier one. Calling
         * this on a shared static pose would change it for every user, so derive through with or
         * plus instead.
         */
        public Pose r(String b, float x, float y, float z) { rot.put(b, new float[]{x, y, z}); return this; }
        /** 左右对称: right_ 取原值, left_ 的 Y/Z 取反 */
        public Pose both(String side, float x, float y, float z) {
            // Only rotations are mirrored here; for example both("arm", -1, 0, 0.5f) gives
            // right_arm (-1, 0, 0.5) and left_arm (-1, 0, -0.5). This is the same sign rule that
            // mirror applies, so mirror maps a pair built with both back onto itself.
            rot.put("right_" + side, new float[]{x, y, z});
            rot.put("left_" + side, new float[]{x, -y, -z});
            return this;
        }
        /**
         * Position offsets; in this class only the "whole" bone is given one.
         */
        public Pose p(String b, float x, float y, float z) { pos.put(b, new float[]{x, y, z}); return this; }
        /**
         * Each array is cloned, so writing into the copy's triples cannot reach the source pose or
         * a static constant.
         */
        public Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** 覆盖: other 中有的骨骼优先 */
        public Pose with(Pose o) {
            // Replaces whole triples per bone, not single axes: REAR_HIGH keeps REAR's leg values
            // but takes its arm triple entirely from the overlay.
            Pose c = this.copy();
            o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** 加法叠加: 同名骨骼数值相加, 缺失的按 0 计 */
        public Pose plus(Pose o) {
            Pose c = this.copy();
            o.rot.forEach((k, v) -> {
                // A bone missing from this pose starts at {0, 0, 0}, so adding hindsDown(2.5f) to
                // a pose without a thigh entry yields thigh (-10, 0, 0).
                float[] e = c.rot.getOrDefault(k, new float[3]);
                c.rot.put(k, new float[]{e[0] + v[0], e[1] + v[1], e[2] + v[2]});
            });
            o.pos.forEach((k, v) -> {
                float[] e = c.pos.getOrDefault(k, new float[3]);
                c.pos.put(k, new float[]{e[0] + v[0], e[1] + v[1], e[2] + v[2]});
            });
            return c;
        }
        /** 左右镜像: right_ -> left_, Y/Z 反号, 位置 X 反号 */
        public Pose mirror() {
            Pose m = new Pose();
            // X rotation is kept while Y and Z flip; bones without a side prefix are reflected
            // too, so L_DRAWN's chest (0, 20, -6) becomes (0, -20, 6).
            rot.forEach((k, v) -> m.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Only the X offset flips; a "whole" offset with X = 0, as in every pose here, comes
            // out unchanged.
            pos.forEach((k, v) -> m.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return m;
        }
        /**
         * The prefixes are 6 and 5 characters long, so "right_arm" becomes "left_arm" and back;
         * names with neither prefix are returned as they are.
         */
        private static String swap(String b) {
            if (b.startsWith("right_")) return "left_" + b.substring(6);
            if (b.startsWith("left_")) return "right_" + b.substring(5);
            return b;
        }
    }

    /**
     * Entry point for every builder chain; each call gives a new, empty pose.
     */
    public static Pose pose() { return new Pose(); }

    // ====================================================
    //  工具姿态 (累加式组件)
    // ====================================================

    /** 后肢下蹲: 大腿、小腿、跗关节按下沉量成比例折叠 */
    public static Pose hindsDown(float amt) {
        // t scales a full fold at amt = 3: thigh -12, shin 24, hock -12. For amt 2.5, t ≈ 0.833,
        // which gives -10, 20 and -10. The three angles always sum to zero.
        float t = amt / 3f;
        return pose().both("thigh", -12f * t, 0, 0).both("shin", 24f * t, 0, 0).both("hock", -12f * t, 0, 0);
    }

    /** 前肢弯曲下压: 由下沉量经 acos 求弯曲角 (余弦下限 0.2), roll 随角度递增 */
    public static Pose frontsDown(float drop) {
        // The cosine is 1 - drop/24.5, floored at 0.2. For drop 3 that is 0.878, so a ≈ 28.6°: arm
        // (-28.6, 0, 6.9), forearm (57.3, 0, -6.9), hand -28.6. For drop 19.6 and above the angle
        // stays at about 78.5°. A drop of 0 still adds the ±4 roll. A negative drop pushes the
        // argument above 1, and Math.acos then returns NaN.
        float a = (float) Math.toDegrees(Math.acos(Math.max(0.2, 1.0 - drop / 24.5)));
        return pose().both("arm", -a, 0, 4f + a * 0.1f).both("forearm", 2f * a, 0, -4f - a * 0.1f).both("hand", -a, 0, 0);
    }

    /** 后肢支撑上身后仰: 按后仰角度 (60 为满量) 成比例折叠 */
    public static Pose rearLegs(float k) {
        // k is rescaled so that 60 is a full fold; REAR's 58 gives about 0.967, so thigh ≈ 42.5,
        // shin ≈ -9.7, hock ≈ 11.6, foot ≈ 13.5.
        k = k / 60f;
        return pose().both("thigh", 44f * k, 0, 0).both("shin", -10f * k, 0, 0).both("hock", 12f * k, 0, 0)
                .both("foot", 14f * k, 0, 0);
    }

    // ====================================================
    //  稳态姿态
    // ====================================================

    public static final Pose STAND = pose();

    /** 站立呼吸: 胸微扩 */
    public static final Pose BREATHE = pose().p("whole", 0, 0.35f, 0).r("chest", -1.5f, 0, 0)
            .r("neck", -1f, 0, 0).r("head", 1.5f, 0, 0).r("jaw", 3f, 0, 0).both("arm", -1f, 0, 0.5f);

    /** 下伏蓄力 */
    public static final Pose CROUCH = pose().p("whole", 0, -2.5f, 0).r("whole", 4f, 0, 0)
            .r("neck", 6f, 0, 0).r("head", -4f, 0, 0).plus(hindsDown(2.5f)).plus(frontsDown(3.0f));

    /** 低伏警戒 (身体低贴地面) */
    public static final Pose LOW = pose().p("whole", 0, -4f, 0).r("whole", 6f, 0, 0)
            .r("chest", 4f, 0, 0)
            .r("neck", 12f, 0, 0).r("head", 0f, 0, 0).r("jaw", 16f, 0, 0).r("tail1", 14f, 0, 0)
            .plus(hindsDown(4f)).plus(frontsDown(6.5f));

    /** 嘶吼 (头后仰张嘴) */
    public static final Pose SNARL = pose().r("jaw", 22f, 0, 0).r("head", -12f, 0, 0).r("neck", -6f, 0, 0);

    /** 人立 (上身后仰直立, 后肢支撑) */
    public static final Pose REAR = pose().p("whole", 0, 3, 1.5f).r("whole", -58, 0, 0).r("chest", 6, 0, 0)
            .r("neck", 22, 0, 0).r("head", 14, 0, 0).both("arm", 30, 0, 12).both("forearm", -10, 0, -6).both("hand", 10, 0, 0)
            .r("tail1", 20, 0, 0).r("tail2", 10, 0, 0).plus(rearLegs(58f));
    /** 人立高举 (双臂扬起) */
    public static final Pose REAR_HIGH = REAR.with(pose().both("arm", -78, 0, 28).both("forearm", -28, 0, -10)
            .both("hand", -10, 0, 0).both("fingers", -20, 0, 0).r("chest", 2, 0, 0));
    /** 人立狂啸 (张嘴, 双臂外展) */
    public static final Pose ROARING = REAR.with(pose().r("neck", 4, 0, 0).r("head", -8, 0, 0).r("jaw", 34, 0, 0)
            .both("arm", -20, 0, 46).both("forearm", -30, 0, -8).both("fingers", -25, 0, 0));

    // ====================================================
    //  攻击姿态
    // ====================================================

    /** 左爪后拉蓄力 (上身扭转, 左前肢抬起) */
    public static final Pose L_DRAWN = pose().p("whole", 0, 1.5f, 0.5f).r("whole", -26, 0, 0).r("chest", 0, 20, -6)
            .r("neck", 10, -12, 0).r("head", 6, -10, 0).r("jaw", 16, 0, 0)
            .r("left_arm", -70, 60, 10).r("left_forearm", -30, 0, 0).r("left_fingers", -20, 0, 0)
            .r("right_arm", 14, 0, 6).plus(rearLegs(24f));
    /**
     * Built after L_DRAWN, whose arrays it reads. The raised limb becomes right_arm (-70, -60,
     * -10), while the rearLegs values were set with both and stay the same.
     */
    public static final Pose R_DRAWN = L_DRAWN.mirror();

    /** 左爪横扫 */
    public static final Pose L_SWING = pose().p("whole", 0, 0.5f, -1f).r("whole", -14, 0, 0).r("chest", 6, -24, 6)
            .r("neck", 6, 12, 0).r("head", 6, 10, 0).r("jaw", 18, 0, 0)
            .r("left_arm", -76, -54, 6).r("left_forearm", -14, 0, 0).r("left_fingers", 12, 0, 0).r("left_claws", 10, 0, 0)
            .r("right_arm", 6, 0, 8).plus(rearLegs(14f));
    /**
     * Right-hand counterpart of L_SWING; the chest twist (6, -24, 6) becomes (6, 24, -6), and the
     * left_claws entry becomes right_claws.
     */
    public static final Pose R_SWING = L_SWING.mirror();

    /** 左爪挥过 (扫击收尾) */
    public static final Pose L_THROUGH = pose().p("whole", 0, 0, -1f).r("whole", -6, 0, 0).r("chest", 8, -30, 4)
            .r("neck", 6, 14, 0).r("head", 4, 12, 0).r("jaw", 12, 0, 0)
            .r("left_arm", -40, -76, -14).r("left_forearm", -20, 0, 0)
            .r("right_arm", 4, 0, 10).plus(rearLegs(6f));
    /**
     * Mirrored follow-through; the swung limb ends at right_arm (-40, 76, 14) and the other limb
     * at left_arm (4, 0, -10).
     */
    public static final Pose R_THROUGH = L_THROUGH.mirror();

    /** 左拳下砸 (身体前压, 左爪握紧) */
    public static final Pose L_FIST = pose().p("whole", 0, -2f, -1.5f).r("whole", 6, 0, 0).r("chest", 6, 10, 4)
            .r("neck", 6, -6, 0).r("head", 6, -6, 0).r("jaw", 16, 0, 0)
            .r("left_arm", -46, -10, 4).r("left_forearm", -6, 0, 0).r("left_hand", 30, 0, 0).r("left_fingers", 50, 0, 0)
            .r("right_arm", 10, 0, 10).r("right_forearm", 10, 0, 0).plus(hindsDown(2f));
    /**
     * The forward and downward body offset (0, -2, -1.5) has X = 0, so it carries over unchanged;
     * only the side-specific limbs and the twist swap.
     */
    public static final Pose R_FIST = L_FIST.mirror();

    /** 左拳高举 (上身后仰) */
    public static final Pose L_FIST_UP = pose().p("whole", 0, 1f, 0).r("whole", -18, 0, 0).r("chest", 0, -10, -4)
            .r("neck", 4, 8, 0).r("head", 0, 6, 0).r("jaw", 18, 0, 0)
            .r("left_arm", -130, -10, -14).r("left_forearm", -40, 0, 0).r("left_fingers", 50, 0, 0)
            .r("right_arm", 8, 0, 6).plus(rearLegs(16f));
    /**
     * Mirrored raised fist; left_arm (-130, -10, -14) becomes right_arm (-130, 10, 14).
     */
    public static final Pose R_FIST_UP = L_FIST_UP.mirror();

    /** 双拳砸地 (重心前压) */
    public static final Pose BOTH_DOWN = pose().p("whole", 0, -2.5f, -2f).r("whole", 10, 0, 0).r("chest", 8, 0, 0)
            .r("neck", 8, 0, 0).r("head", 4, 0, 0).r("jaw", 22, 0, 0)
            .both("arm", -52, 0, 8).both("forearm", -4, 0, -4).both("hand", 34, 0, 0).both("fingers", 50, 0, 0)
            .plus(hindsDown(2.5f));

    /** 吐息 (低位, 下沉张嘴) */
    public static final Pose BREATH_LOW = pose().p("whole", 0, -1.5f, 0).r("whole", 4, 0, 0).r("chest", 4, 0, 0)
            .r("neck", 18, 0, 0).r("head", 4, 0, 0).r("jaw", 30, 0, 0).plus(hindsDown(1.5f)).plus(frontsDown(3f));
    /** 吐息 (人立, 后仰张嘴) */
    public static final Pose BREATH_UP = REAR.with(pose().r("neck", 0, 0, 0).r("head", -22, 0, 0).r("jaw", 36, 0, 0)
            .both("arm", 16, 0, 26).both("forearm", -20, 0, -6));

    // ====================================================
    //  奔跑 (两帧交替)
    // ====================================================

    public static final Pose GALLOP_A = pose().p("whole", 0, -0.5f, 0).r("whole", 6, 0, 0).r("chest", 4, 0, 0)
            .r("neck", 14, 0, 0).r("head", 6, 0, 0)
            .both("arm", 36, 0, 4).both("forearm", 24, 0, 0).both("hand", -24, 0, 0)
            .both("thigh", -36, 0, 0).both("shin", 18, 0, 0).both("hock", -8, 0, 0).r("tail1", 10, 0, 0);
    /**
     * Second frame of the gallop pair. Its limb angles have the opposite sign to GALLOP_A, for
     * example thigh 34 against -36. Because both is used, the left and right limbs on each girdle
     * share one angle in both frames.
     */
    public static final Pose GALLOP_B = pose().p("whole", 0, 1.2f, 0).r("whole", -8, 0, 0).r("chest", -4, 0, 0)
            .r("neck", 18, 0, 0).r("head", 4, 0, 0)
            .both("arm", -40, 0, 2).both("forearm", -14, 0, 0).both("hand", 20, 0, 0)
            .both("thigh", 34, 0, 0).both("shin", -24, 0, 0).both("hock", 14, 0, 0).r("tail1", -10, 0, 0);

    // ====================================================
    //  腾空 / 落地
    // ====================================================

    /** 起跳: 后肢蹬伸, 尾巴后甩 */
    public static final Pose SPRING = pose().p("whole", 0, 1.5f, 0).r("whole", -14, 0, 0).r("chest", -4, 0, 0)
            .r("neck", 6, 0, 0).r("head", -4, 0, 0)
            .both("arm", -56, 0, -2).both("forearm", -18, 0, 4).both("hand", 22, 0, 0)
            .both("thigh", 46, 0, 0).both("shin", -34, 0, 0).both("hock", 24, 0, 0).both("foot", 22, 0, 0)
            .r("tail1", -26, 0, 0).r("tail2", -14, 0, 0);
    /** 腾空: 前肢张开, 尾巴后甩 */
    public static final Pose AIR = pose().p("whole", 0, 2f, 0).r("whole", -10, 0, 0).r("chest", -6, 0, 0)
            .r("neck", 8, 0, 0).r("head", 4, 0, 0).r("jaw", 18, 0, 0)
            .both("arm", -64, 0, 30).both("forearm", -16, 0, -8).both("fingers", -30, 0, 0)
            .both("thigh", 30, 0, 0).both("shin", -20, 0, 0).both("hock", 14, 0, 0)
            .r("tail1", -30, 0, 0).r("tail2", -20, 0, 0);
    /** 落地: 后肢下蹲, 前肢弯曲撑地 */
    public static final Pose LAND = pose().p("whole", 0, -3.5f, -0.5f).r("whole", 8, 0, 0).r("neck", 8, 0, 0)
            .r("head", 4, 0, 0).r("jaw", 18, 0, 0).plus(hindsDown(3.5f)).plus(frontsDown(5.5f));

    // ====================================================
    //  抓 / 扔
    // ====================================================

    /** 扑抓张开 (前肢探前张开) */
    public static final Pose GRAB_WIDE = pose().p("whole", 0, 1f, 0).r("whole", -14, 0, 0).r("chest", -4, 0, 0)
            .r("neck", 8, 0, 0).r("head", 6, 0, 0).r("jaw", 22, 0, 0)
            .both("arm", -46, -20, 48).both("forearm", -20, 0, -10).both("fingers", -30, 0, 0).plus(rearLegs(14f));
    /** 扑抓合拢 (双臂内收夹抱, 爪握紧) */
    public static final Pose GRAB_CLOSE = pose().p("whole", 0, -1f, -1.5f).r("whole", 6, 0, 0).r("neck", 4, 0, 0)
            .r("head", 4, 0, 0).r("jaw", 14, 0, 0)
            .both("arm", -38, 22, -8).both("forearm", -6, 0, 14).both("hand", 10, 0, 0).both("fingers", 40, 0, 0)
            .plus(hindsDown(1f));
    /** 举起 (两前肢上抬, 上身后仰) */
    public static final Pose GRAB_LIFT = pose().p("whole", 0, 1.5f, 0.5f).r("whole", -24, 0, 0).r("chest", -4, 0, 0)
            .r("neck", 14, 0, 0).r("head", 8, 0, 0).r("jaw", 22, 0, 0)
            .both("arm", -40, 18, -4).both("forearm", -50, 0, 12).both("fingers", 40, 0, 0).plus(rearLegs(24f));
    /** 狠狠砸下 (低势下劈) */
    public static final Pose GRAB_SLAM = pose().p("whole", 0, -2f, -2f).r("whole", 12, 0, 0).r("chest", 8, 0, 0)
            .r("neck", 10, 0, 0).r("head", 8, 0, 0).r("jaw", 26, 0, 0)
            .both("arm", -46, 12, 0).both("forearm", 0, 0, 8).both("hand", 24, 0, 0).both("fingers", 40, 0, 0).plus(hindsDown(2f));

    /** 投掷前摇: 上身扭转, 右前肢后拉 */
    public static final Pose THROW_BACK = pose().p("whole", 0, 1f, 0).r("whole", -24, 0, 0).r("chest", 0, -30, 0)
            .r("neck", 6, 16, 0).r("head", 4, 14, 0).r("jaw", 12, 0, 0)
            .r("right_arm", -100, 40, 30).r("right_forearm", -30, 0, 0).r("right_fingers", 40, 0, 0)
            .r("left_arm", -30, 0, 10).plus(rearLegs(22f));
    /** 投出: 上身反向扭转, 右前肢前甩 */
    public static final Pose THROW_OUT = pose().p("whole", 0, 0.5f, -1f).r("whole", -14, 0, 0).r("chest", 4, 26, 0)
            .r("neck", 6, -14, 0).r("head", 6, -12, 0).r("jaw", 22, 0, 0)
            .r("right_arm", -90, -50, -10).r("right_forearm", -10, 0, 0).r("right_fingers", -30, 0, 0)
            .r("left_arm", 10, 0, 10).plus(rearLegs(14f));
    /** 空中投掷前摇: 右前肢高举 */
    public static final Pose HURL_R = AIR.with(pose().r("right_arm", -140, 20, 20).r("right_forearm", -40, 0, 0)
            .r("right_fingers", -20, 0, 0).r("left_arm", -30, 0, 20).r("chest", 0, -16, 0).r("head", 4, 10, 0));
    /**
     * The symmetric parts of AIR map onto themselves. The raised right_arm (-140, 20, 20) becomes
     * left_arm (-140, -20, -20), and HURL_R's left_arm (-30, 0, 20) becomes right_arm (-30, 0,
     * -20).
     */
    public static final Pose HURL_L = HURL_R.mirror();
    /** 空中投出后: 右前肢前甩 */
    public static final Pose HURLED_R = AIR.with(pose().r("right_arm", -60, -40, 0).r("right_forearm", -10, 0, 0)
            .r("right_fingers", -40, 0, 0).r("left_arm", -40, 0, 26).r("chest", 0, 16, 0).r("head", 4, -10, 0));
    /**
     * Same reflection as HURL_L, applied to the release pose; chest (0, 16, 0) turns to (0, -16,
     * 0).
     */
    public static final Pose HURLED_L = HURLED_R.mirror();

    /** 仰面倒地 */
    public static final Pose ON_BACK = pose().p("whole", 0, -13, 0).r("whole", 4, 0, 176).r("chest", 4, 0, 0)
            .r("neck", 20, 0, 0).r("head", -10, 14, 0).r("jaw", 16, 0, 0)
            .both("arm", -30, 0, -20).both("forearm", -50, 0, 0).both("fingers", -30, 0, 0)
            .both("thigh", -20, 0, -10).both("shin", -40, 0, 0).both("hock", 30, 0, 0)
            .r("tail1", 10, 0, 0);
    /** 仰面倒地时蹬踢挣扎 */
    public static final Pose ON_BACK_KICK = ON_BACK.with(pose().r("left_arm", -60, 0, -40).r("left_forearm", -20, 0, 0)
            .r("right_thigh", -45, 0, -16).r("left_thigh", 10, 0, -4).r("head", -14, -12, 0).r("jaw", 26, 0, 0));
    /** 侧翻 (身体横躺) */
    public static final Pose ROLLING = pose().p("whole", 0, -7f, 0).r("whole", 4, 0, 88).r("chest", 0, 0, 10)
            .r("neck", 14, 0, 0).r("head", 0, 10, 0)
            .both("arm", -20, 0, 10).both("forearm", 20, 0, 0).both("thigh", -10, 0, 0).both("shin", 10, 0, 0);

    // ====================================================
    //  突刺
    // ====================================================

    /** 右爪前刺 */
    public static final Pose HEART_THRUST = pose().p("whole", 0, -1f, -3f).r("whole", 4, 0, 0).r("chest", 2, 18, 0)
            .r("neck", 4, -12, 0).r("head", 4, -14, 0).r("jaw", 26, 0, 0)
            .r("right_arm", -64, -6, -6).r("right_forearm", -12, 0, 0).r("right_hand", -10, 0, 0)
            .r("right_fingers", -20, 0, 0).r("left_arm", 6, 0, 16).r("left_forearm", 10, 0, 0)
            .plus(hindsDown(1f));

    /** 突刺前摇: 上身扭转, 右前肢后收 */
    public static final Pose HEART_COCK = pose().p("whole", 0, 0, 1f).r("whole", -6, 0, 0).r("chest", 0, -20, 0)
            .r("neck", 6, 12, 0).r("head", 4, 12, 0).r("jaw", 12, 0, 0)
            .r("right_arm", -20, 40, 30).r("right_forearm", -50, 0, 0).r("right_fingers", -20, 0, 0)
            .plus(hindsDown(1.5f)).plus(frontsDown(1f));

    // ====================================================
    //  下伏动作
    // ====================================================

    /** 下伏时右前肢抬起拍击 */
    public static final Pose PAW_R = CROUCH.with(pose().r("right_arm", -30, 0, 6).r("right_forearm", -20, 0, 0)
            .r("right_hand", 30, 0, 0).r("neck", 16, 0, 0).r("head", 8, 0, 0).r("jaw", 14, 0, 0));
    /**
     * CROUCH is made only of symmetric and centre-bone values, and its Y/Z are zero, so the mirror
     * changes only the raised-paw side.
     */
    public static final Pose PAW_L = PAW_R.mirror();

    /** 下伏低头 */
    public static final Pose HEAD_DOWN = CROUCH.with(pose().r("neck", 24, 0, 0).r("head", 10, 0, 0).r("jaw", 12, 0, 0).r("tail1", 20, 0, 0));

    /** 通过反射收集本类所有静态 Pose 字段, 以字段名为键 */
    public static Map<String, Pose> all() {
        // Order follows Class.getDeclaredFields, which the reflection API does not promise to be
        // declaration order.
        Map<String, Pose> m = new LinkedHashMap<>();
        for (Field fld : BishuiBeastPoses.class.getDeclaredFields()) {
            // Requires the declared type to be exactly Pose and the field to be static; pose() and
            // the other methods are not fields, so only the constants qualify.
            if (fld.getType() == Pose.class && Modifier.isStatic(fld.getModifiers())) {
                // get(null) reads a static field without an instance. The checked
                // IllegalAccessException is rethrown unchecked, so all() declares no exception.
                try { m.put(fld.getName(), (Pose) fld.get(null)); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
            }
        }
        // Each call builds a new map, but its values are the shared static Pose objects
        // themselves, not copies.
        return m;
    }

    /**
     * Private so the class cannot be instantiated; it holds only static poses and helpers.
     */
    private BishuiBeastPoses() {}
}
