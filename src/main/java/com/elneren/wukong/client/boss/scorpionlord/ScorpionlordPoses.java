/*
 * Builds a fixed library of skeletal poses and keyframed animation clips for one boss model, all
 * as static data created once when the class initializes. A pose maps bone names to Euler
 * rotations (degrees) and translations. Poses are composed from small helpers (leg drop, tail
 * bend, curl and swing, pincer opening) through with and plus, which return new objects and leave
 * the shared constants untouched. Builder methods list (tick, pose) pairs into clips, taking each
 * clip's length and some key times from ScorpionlordMoves, and a static block stores the clips in
 * a 40-slot array indexed by action number. Callers fetch a clip with clip(int), and for actions
 * 13, 15 and 35 they can also read a whole-body yaw or pitch angle for a given tick from spinYaw
 * or flipPitch.
 */
package com.elneren.wukong.client.boss.scorpionlord;

import com.elneren.wukong.boss.scorpionlord.ScorpionlordMoves;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scorpionlord模型的姿态库与动画剪辑库。
 *
 * <p><b>姿态</b>是按骨骼名记录的欧拉旋转增量（度）与位移，{@code whole} 为整体根骨骼。
 * <b>剪辑</b>是按时间（tick）排列的关键帧姿态，按动作号索引。
 */
public final class ScorpionlordPoses {

    /** 单个姿态 = 按骨骼名的 欧拉角度（度）/ 位移，缺省 = 静止 姿态。 */
    public static final class Pose {
        /**
         * Each bone maps to a three-element {x, y, z} rotation. LinkedHashMap keeps insertion
         * order, so copy, with, plus and mirror visit bones in the order they were first set.
         * with() and plus() treat a bone missing here differently: with leaves it absent or takes
         * the other pose's value, while plus treats it as a zero vector.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Same layout as rot but holds translations; every p call in this class writes only the
         * "whole" bone.
         */
        public final Map<String, float[]> pos = new LinkedHashMap<>();

        /** 链式 设置：r(骨骼, x, y, z) 欧拉角（度）。*/
        Pose r(String bone, float x, float y, float z) {
            // put replaces any earlier entry for the same bone, so within one chain the last r,
            // both or p for a bone wins. LASH, for example, gets thigh pitch -11 from
            // legsDown(2.5f), and its later both("thigh", -12, ...) replaces that with -12.
            rot.put(bone, new float[]{x, y, z});
            // Returns the same instance, not a copy: r, both and p mutate the receiver. A chain
            // must therefore start from a new pose or from the new object returned by with, plus
            // or copy; calling r directly on a shared constant would change it in every clip that
            // uses it.
            return this;
        }

        /** 左右对称：左侧 Y/Z 取负，X 同值。*/
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[]{x, y, z});
            // The right bone takes the values unchanged and the left bone gets Y and Z negated. In
            // ROAR, both("mandible", 0, 0, -30f) gives right_mandible z -30 and left_mandible z
            // 30; when only X is non-zero, as in legsDown, both sides get the same pitch.
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /** 链式 设置 骨骼位移。*/
        Pose p(String bone, float x, float y, float z) {
            // Translation entries are replaced, not added. SLAM starts from legsDown(3f), with
            // whole y -3, and then p replaces that with (0, -3, -1.5). Poses that need a drop
            // stacked on their own offset, such as CHOP_LEFT, add legsDown through plus instead,
            // giving whole y -1.5 + -2.5 = -4.
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /** 深拷贝 这个姿态。*/
        Pose copy() {
            Pose out = new Pose();
            // Cloning each array makes the copy independent, so later r or p calls on the copy
            // cannot write into the source pose's arrays.
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** 用 {@code other} 的 旋转 和 位置 逐骨骼 覆盖。*/
        Pose with(Pose other) {
            Pose out = copy();
            // Replacement works per bone and per whole vector. A bone present in other overwrites
            // all three components, and bones that other lacks keep the base value. GRAB_SHUT uses
            // with(rightOpen(-4f)) to change GRAB_REACH's right_pincer from 30 to -4 and
            // right_finger from -18 to 2.4, and leaves every other bone as it was.
            other.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** 逐骨骼 旋转 与 位移 直接相加。*/
        Pose plus(Pose other) {
            Pose out = copy();
            other.rot.forEach((k, v) -> {
                // A bone missing from the base starts from a zero vector. ROAR has no tail
                // entries, so plus(tailBend(16f, 0f, 1f)) adds tail1 pitch 16, tail2–tail6 pitch 0
                // and tail7–tail12 pitch 1. plus(rightOpen(28f)) adds right_pincer 28 and
                // right_finger -16.8.
                float[] base = out.rot.getOrDefault(k, new float[3]);
                out.rot.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            other.pos.forEach((k, v) -> {
                // Translations add the same way. DRAG_A adds (0, 0.8, 0) to PLANT's whole (0,
                // -3.5, -1) and gets (0, -2.7, -1); its with overlay has no translation, so the
                // whole translation comes straight from PLANT.
                float[] base = out.pos.getOrDefault(k, new float[3]);
                out.pos.put(k, new float[]{base[0] + v[0], base[1] + v[1], base[2] + v[2]});
            });
            return out;
        }

        /** 镜像：交换左右骨骼，旋转 Y/Z 取负，位移 X 取负。*/
        Pose mirror() {
            Pose out = new Pose();
            // Bone names change sides through swap(). Rotations keep X and negate Y and Z, which
            // is the same convention both() uses, so names without a side prefix, such as chest or
            // tail1, only have their signs flipped. Applied to WALK's tick-0 pose, this gives
            // exactly the values written at tick 10: right_thigh -26 becomes left_thigh -26, and
            // chest (0, -4, 2) becomes (0, 4, -2).
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Translations negate only X, the sideways axis; applying mirror twice returns the
            // original values.
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }

        private static String swap(String bone) {
            // substring(6) removes the six characters of "right_", so "right_forearm" becomes
            // "left_forearm".
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            // substring(5) removes the five characters of "left_". Only a leading prefix counts,
            // so "mandible_hook" and "tail7" pass through unchanged.
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /** 动画 剪辑：关键帧 时间 与 对应 姿态。*/
    public static final class Clip {
        /**
         * Duration in ticks. The clip stored in slot i takes ScorpionlordMoves.LENGTH[i];
         * IDLE_CLIP and WALK use the literals 60 and 20.
         */
        public final float length;
        /**
         * true only for IDLE_CLIP and WALK; every built action clip passes false.
         */
        public final boolean loop;
        /**
         * Keyframe times in ticks, parallel to poses: index k of both lists forms one keyframe,
         * and clip() always adds to the two lists together. Nothing sorts them, so ascending order
         * depends on how each builder lists its frames.
         */
        public final java.util.List<Float> times = new java.util.ArrayList<>();
        /**
         * Poses are stored by reference. One constant such as CROUCH or STAND appears in many
         * clips, so a pose must not be mutated once it is placed in a clip.
         */
        public final java.util.List<Pose> poses = new java.util.ArrayList<>();

        Clip(float length, boolean loop) {
            this.length = length;
            this.loop = loop;
        }
    }

    /**
     * Each call returns a distinct empty pose, so chaining r, both or p onto it cannot affect any
     * other pose.
     */
    static Pose pose() {
        return new Pose();
    }

    /** {@code frames} 按 时间, 姿态 交替 排列。*/
    static Clip clip(float length, boolean loop, Object... frames) {
        // frames is read in pairs: the even index holds the tick and the next element holds the
        // pose. An odd element count makes frames[i + 1] throw ArrayIndexOutOfBoundsException.
        // Passing one Object[] as the only varargs argument hands that array over as frames, which
        // buildLeap relies on.
        Clip clip = new Clip(length, loop);
        for (int i = 0; i < frames.length; i += 2) {
            // Casting to Number accepts any boxed numeric type, so int literals (autoboxed to
            // Integer) and ScorpionlordMoves values can be mixed in one call; any other type
            // throws ClassCastException.
            clip.times.add(((Number) frames[i]).floatValue());
            // A non-Pose element in a pose position throws ClassCastException here.
            clip.poses.add((Pose) frames[i + 1]);
        }
        return clip;
    }

    /** 整体 下沉 {@code drop}，并 按 比例 弯曲 双腿。*/
    static Pose legsDown(float drop) {
        // Every value scales linearly with drop. legsDown(3f), used by CROUCH, gives whole y -3,
        // thigh pitch -13.2, shin 30.9 and ankle -17.7 on both sides. A negative drop such as
        // -0.5f in ROAR raises the body by 0.5 and bends the joints the other way.
        return pose().p("whole", 0f, -drop, 0f)
                .both("thigh", -4.4f * drop, 0f, 0f)
                .both("shin", 10.3f * drop, 0f, 0f)
                .both("ankle", -5.9f * drop, 0f, 0f);
    }

    /** 尾 卷：tail1 取 {@code base}，tail2~12 均 取 {@code curl}。*/
    static Pose tailCurl(float base, float curl) {
        // tail1 gets the base pitch and the loop below sets the remaining segments.
        Pose v = pose().r("tail1", base, 0f, 0f);
        // The eleven segments tail2 through tail12 all get the same pitch; COIL's tailCurl(6f, 4f)
        // sets tail1 to 6 and each of the eleven to 4.
        for (int i = 2; i <= 12; i++) v.r("tail" + i, curl, 0f, 0f);
        return v;
    }

    /** 尾部 折叠：tail1 打底，tail2~6 取 {@code lower}，tail7~12 取 {@code upper}。*/
    static Pose tailBend(float base, float lower, float upper) {
        Pose v = pose().r("tail1", base, 0f, 0f);
        // The split is five lower segments (tail2–tail6) and six upper ones (tail7–tail12).
        // PLANT's tailBend(-20f, -6f, -10f) gives tail1 -20, tail2–tail6 -6 and tail7–tail12 -10.
        // Only pitch is set, so applying this through with resets any tail yaw to 0.
        for (int i = 2; i <= 12; i++) v.r("tail" + i, i <= 6 ? lower : upper, 0f, 0f);
        return v;
    }

    /** 尾部 偏航：tail1 俯仰 {@code baseUp}、偏航 {@code base}；tail2~12 俯仰 {@code curl}、偏航 {@code yaw}。*/
    static Pose tailSwing(float baseUp, float base, float yaw, float curl) {
        Pose v = pose().r("tail1", baseUp, base, 0f);
        // Each segment after tail1 also gets the yaw value. WHIP_WIND and WHIP_ACROSS use opposite
        // signs for base and yaw (-40/-7 against 58/7) for the wind-up and the sweep across.
        for (int i = 2; i <= 12; i++) v.r("tail" + i, curl, yaw, 0f);
        return v;
    }

    /** 右 侧 钳 + 指 开 合 （{@code open} 度，负 数 为 合拢）。*/
    static Pose rightOpen(float open) {
        // The finger always moves opposite the pincer at 0.6 of its angle. Opening 30 gives pincer
        // 30 and finger -18; the closing value -4 used by GRAB_SHUT and CLAMP_LOW gives pincer -4
        // and finger 2.4.
        return pose().r("right_pincer", open, 0f, 0f)
                .r("right_finger", -open * 0.6f, 0f, 0f);
    }

    /** 左 侧 钳 开 合 （同 rightOpen）。*/
    static Pose leftOpen(float open) {
        // Writes left_pincer and left_finger with the same 0.6 ratio. Only X is set, so there are
        // no Y or Z signs to flip as both() does.
        return pose().r("left_pincer", open, 0f, 0f)
                .r("left_finger", -open * 0.6f, 0f, 0f);
    }

    /** 站 立 姿态 = 静止。*/
    static final Pose STAND = pose();

    /** 呼吸 （idle 半程）：胸颈 微仰，下颚 微张。*/
    static final Pose BREATHE = pose()
            .p("whole", 0f, 0.3f, 0f)
            .r("chest", -2f, 0f, 0f).r("neck", -2f, 0f, 0f).r("head", 3f, 0f, 0f)
            .both("mandible", 0f, 0f, -8f)
            .r("right_arm", -3f, 0f, 0f).r("left_arm", -2f, 0f, 0f)
            .r("tail1", -3f, 0f, 0f).r("tail4", 3f, 0f, 0f).r("tail7", 3f, 0f, 0f);

    /** 蹲 姿态：两 腿 沉，躯 前倾，双 臂 收。*/
    static final Pose CROUCH = legsDown(3.0f)
            .r("abdomen", 6f, 0f, 0f).r("chest", 4f, 0f, 0f)
            .r("head", -10f, 0f, 0f)
            .r("right_arm", -16f, 0f, 4f).r("right_forearm", -10f, 0f, 0f)
            .r("left_arm", -14f, 0f, -4f).r("left_forearm", -14f, 0f, 0f)
            .r("tail1", -10f, 0f, 0f);

    /** 吼 叫 姿态：仰 头，双 臂 张开，钳 与 下颚 张开。*/
    static final Pose ROAR = legsDown(-0.5f)
            .r("abdomen", -14f, 0f, 0f).r("chest", -14f, 0f, 0f)
            .r("neck", -10f, 0f, 0f).r("head", -26f, 0f, 0f)
            .both("mandible", 0f, 0f, -30f).both("mandible_hook", 0f, 0f, -20f)
            .r("right_arm", -78f, 0f, 52f).r("right_forearm", -46f, 0f, 0f)
            .r("right_claw", -20f, 0f, 0f)
            .r("left_arm", -70f, 0f, -48f).r("left_forearm", -40f, 0f, 0f)
            .plus(rightOpen(28f)).plus(leftOpen(24f))
            .plus(tailBend(16f, 0f, 1f));

    /** 右 臂 高举，躯 拧 向 右。*/
    static final Pose HIGH_RIGHT = pose()
            .r("whole", 0f, 14f, 0f).r("chest", -10f, 18f, -4f).r("head", -8f, -16f, 0f)
            .r("right_arm", -150f, 20f, 30f).r("right_forearm", -42f, 0f, 0f)
            .r("right_claw", -20f, 0f, 0f).plus(rightOpen(18f))
            .r("left_arm", -30f, 0f, -14f)
            .plus(legsDown(1f));

    /** 向 左 劈 下，躯 拧 向 左。*/
    static final Pose CHOP_LEFT = pose()
            .p("whole", 0f, -1.5f, -2f).r("whole", 0f, -16f, 0f)
            .r("chest", 12f, -22f, 4f).r("head", 6f, 16f, 0f)
            .r("right_arm", -44f, -30f, -24f).r("right_forearm", -8f, 0f, 0f)
            .r("right_claw", 6f, 0f, 0f).r("left_arm", -14f, 0f, -20f)
            .plus(legsDown(2.5f));

    /** 右 臂 高举，躯 拧 向 左。*/
    static final Pose HIGH_LEFT = pose()
            .r("whole", 0f, -14f, 0f).r("chest", -10f, -22f, 4f).r("head", -8f, 18f, 0f)
            .r("right_arm", -150f, -36f, -26f).r("right_forearm", -44f, 0f, 0f)
            .r("right_claw", -20f, 0f, 0f).plus(rightOpen(18f))
            .r("left_arm", -40f, 0f, -26f)
            .plus(legsDown(1f));

    /** 向 右 劈 下，躯 拧 向 右。*/
    static final Pose CHOP_RIGHT = pose()
            .p("whole", 0f, -1.5f, -2f).r("whole", 0f, 16f, 0f)
            .r("chest", 12f, 22f, -4f).r("head", 6f, -16f, 0f)
            .r("right_arm", -42f, 28f, 34f).r("right_forearm", -6f, 0f, 0f)
            .r("right_claw", 6f, 0f, 0f).r("left_arm", -20f, 0f, -8f)
            .plus(legsDown(2.5f));

    /** 蓄力：右 臂 屈起。*/
    static final Pose POWER = legsDown(1.5f)
            .r("chest", -6f, 8f, 0f).r("head", -6f, -6f, 0f)
            .r("right_arm", -96f, 18f, 10f).r("right_forearm", -64f, 0f, 0f)
            .r("right_claw", -26f, 0f, 0f).plus(rightOpen(8f))
            .r("left_arm", -34f, 0f, -24f).r("left_forearm", -30f, 0f, 0f)
            .r("tail1", 8f, 0f, 0f);

    /** 右 臂 举 过 头顶。*/
    static final Pose OVERHEAD = legsDown(0.5f)
            .r("abdomen", -6f, 0f, 0f).r("chest", -12f, 4f, 0f).r("head", -14f, 0f, 0f)
            .r("right_arm", -172f, 4f, 12f).r("right_forearm", -30f, 0f, 0f)
            .r("right_claw", -14f, 0f, 0f)
            .r("left_arm", -40f, 0f, -20f)
            .r("tail1", 10f, 0f, 0f);

    /** 砸 下：右 臂 下 砸，躯 深 压。*/
    static final Pose SLAM = legsDown(3f)
            .p("whole", 0f, -3f, -1.5f).r("abdomen", 10f, 0f, 0f).r("chest", 14f, 0f, 0f)
            .r("head", 4f, 0f, 0f)
            .r("right_arm", -52f, 4f, 8f).r("right_forearm", -4f, 0f, 0f)
            .r("right_claw", 10f, 0f, 0f)
            .r("left_arm", -20f, 0f, -20f).r("tail1", -6f, 0f, 0f);

    /** 横 扫 向 外。*/
    static final Pose SWEEP_OUT = legsDown(2f)
            .r("whole", 0f, 20f, 0f).r("chest", 4f, 26f, -4f).r("head", 0f, -20f, 0f)
            .r("right_arm", -76f, 46f, 52f).r("right_forearm", -20f, 0f, 0f)
            .r("right_claw", -6f, 0f, 0f)
            .r("left_arm", -26f, 0f, -24f)
            .r("tail1", 0f, -10f, 0f);

    /** 横 扫 向 内。*/
    static final Pose SWEEP_IN = legsDown(2f)
            .r("whole", 0f, -20f, 0f).r("chest", 6f, -26f, 4f).r("head", 0f, 20f, 0f)
            .r("right_arm", -80f, -46f, -32f).r("right_forearm", -14f, 0f, 0f)
            .r("right_claw", -4f, 0f, 0f)
            .r("left_arm", -14f, 0f, -32f)
            .r("tail1", 0f, 10f, 0f);

    /** 右 钳 高 举，仰 身。*/
    static final Pose RAISE_ALL = legsDown(-0.5f)
            .p("whole", 0f, 1f, 0.5f).r("abdomen", -12f, 0f, 0f).r("chest", -16f, 0f, 0f)
            .r("neck", -8f, 0f, 0f).r("head", -18f, 0f, 0f)
            .r("right_arm", -176f, -6f, 16f).r("right_forearm", -24f, 0f, 0f)
            .r("right_claw", -20f, 0f, 0f).plus(rightOpen(14f))
            .r("left_arm", -60f, 0f, -40f).r("left_forearm", -30f, 0f, 0f)
            .plus(tailBend(12f, 0f, 1f))
            .both("mandible", 0f, 0f, -16f);

    /** 重 砸 落 地，躯 深 压。*/
    static final Pose SMASH = legsDown(4f)
            .p("whole", 0f, -4f, -2.5f).r("abdomen", 14f, 0f, 0f).r("chest", 20f, 0f, 0f)
            .r("head", 8f, 0f, 0f)
            .r("right_arm", -48f, 2f, 10f).r("right_forearm", 4f, 0f, 0f)
            .r("right_claw", 18f, 0f, 0f)
            .r("left_arm", -24f, 0f, -28f).r("left_forearm", -10f, 0f, 0f)
            .r("tail1", -12f, 0f, 0f)
            .both("mandible", 0f, 0f, -12f);

    /** 低伏 撑 地，尾 下 压。*/
    static final Pose PLANT = legsDown(3.5f)
            .p("whole", 0f, -3.5f, -1f).r("abdomen", 12f, 0f, 0f).r("chest", 16f, 6f, 0f)
            .r("head", -6f, -4f, 0f)
            .r("right_arm", -38f, 6f, 18f).r("right_forearm", 8f, 0f, 0f)
            .r("right_claw", 14f, 0f, 0f)
            .r("left_arm", -4f, 0f, -26f).r("left_forearm", -20f, 0f, 0f)
            .plus(tailBend(-20f, -6f, -10f));

    /** 拖行 步态 A/B：在 PLANT 基础 上 左右 腿 交替 迈出。*/
    static final Pose DRAG_A = PLANT.with(pose()
            .both("thigh", -38f, 0f, 0f)
            .r("left_thigh", -60f, 0f, 0f).r("left_shin", 30f, 0f, 0f)
            .r("right_thigh", -10f, 0f, 0f).r("right_shin", 50f, 0f, 0f))
            .plus(pose().p("whole", 0f, 0.8f, 0f));

    /**
     * As in DRAG_A, the with overlay replaces PLANT's thigh and shin vectors, here with the right
     * leg forward (right thigh -60, left thigh -10), while the ankles keep PLANT's legsDown(3.5f)
     * value of -20.65. DRAG_B has no plus lift, so its whole stays at PLANT's (0, -3.5, -1), and
     * alternating with DRAG_A makes the body bob by 0.8.
     */
    static final Pose DRAG_B = PLANT.with(pose()
            .r("right_thigh", -60f, 0f, 0f).r("right_shin", 30f, 0f, 0f)
            .r("left_thigh", -10f, 0f, 0f).r("left_shin", 50f, 0f, 0f));

    /** 上 勾：右 钳 向 上 挥，仰 身。*/
    static final Pose UPPERCUT = legsDown(-1f)
            .p("whole", 0f, 2f, -1f).r("abdomen", -16f, 0f, 0f).r("chest", -18f, -10f, 0f)
            .r("head", -20f, 8f, 0f)
            .r("right_arm", -176f, -10f, 4f).r("right_forearm", -16f, 0f, 0f)
            .r("right_claw", -26f, 0f, 0f).plus(rightOpen(10f))
            .r("left_arm", -10f, 0f, -30f)
            .plus(tailBend(10f, 0f, 1f));

    /** 反 手 挥 臂，尾 偏 向 一 侧。*/
    static final Pose BACKHAND = legsDown(2f)
            .r("chest", 4f, -10f, 0f)
            .r("right_arm", -86f, -20f, 70f).r("right_forearm", -18f, 0f, 0f)
            .r("right_claw", -10f, 0f, 0f)
            .r("left_arm", -16f, 0f, -24f)
            .r("tail1", 0f, 26f, 0f);

    /** 左 臂 备 摆。*/
    static final Pose LEFT_WIND = legsDown(1.5f)
            .r("whole", 0f, 14f, 0f).r("chest", 0f, 20f, 0f)
            .r("left_arm", -86f, -46f, 30f).r("left_forearm", -30f, 0f, 0f)
            .plus(leftOpen(18f))
            .r("right_arm", -34f, 0f, 18f).r("right_forearm", -30f, 0f, 0f);

    /** 左 臂 横 扫。*/
    static final Pose LEFT_SWEEP = legsDown(2f)
            .r("whole", 0f, -16f, 0f).r("chest", 6f, -24f, 0f)
            .r("left_arm", -84f, 34f, -50f).r("left_forearm", -12f, 0f, 0f)
            .r("right_arm", -30f, 0f, 20f).r("right_forearm", -36f, 0f, 0f);

    /** 甩 尾 备 摆。*/
    static final Pose WHIP_WIND = legsDown(1.5f)
            .r("whole", 0f, -22f, 0f).r("chest", -2f, -14f, 0f)
            .plus(tailSwing(-15f, -40f, -7f, -10f))
            .r("right_arm", -40f, 0f, 16f)
            .r("left_arm", -30f, 0f, -20f);

    /** 尾 横 扫 过 身前。*/
    static final Pose WHIP_ACROSS = legsDown(2f)
            .r("whole", 0f, 28f, 0f).r("chest", 4f, 18f, 0f)
            .plus(tailSwing(-15f, 58f, 7f, -10f))
            .r("right_arm", -44f, 0f, 20f)
            .r("left_arm", -40f, 0f, -14f);

    /** 右 钳 前 探 张开。*/
    static final Pose GRAB_REACH = legsDown(2f)
            .p("whole", 0f, -1f, -2f).r("abdomen", 8f, 0f, 0f).r("chest", 6f, 0f, 0f)
            .r("head", -4f, 0f, 0f)
            .r("right_arm", -94f, -10f, 6f).r("right_forearm", -8f, 0f, 0f)
            .r("right_claw", -20f, 0f, 0f).plus(rightOpen(30f))
            .r("left_arm", -30f, 0f, -20f);

    /** 右 钳 合拢 抓住。*/
    static final Pose GRAB_SHUT = GRAB_REACH.with(rightOpen(-4f))
            .with(pose()
                    .r("right_arm", -98f, -8f, 6f).r("right_forearm", -4f, 0f, 0f));

    /** 合拢 的 右 钳 举 高。*/
    static final Pose GRAB_HIGH = legsDown(0.5f)
            .r("abdomen", -6f, 0f, 0f).r("chest", -10f, 0f, 0f).r("head", -12f, 0f, 0f)
            .r("right_arm", -122f, -10f, 8f).r("right_forearm", -22f, 0f, 0f)
            .r("right_claw", -16f, 0f, 0f).plus(rightOpen(-4f))
            .r("left_arm", -30f, 0f, -26f);

    /** 尾 高 举。*/
    static final Pose TAIL_HIGH = legsDown(0.5f)
            .r("abdomen", -6f, 0f, 0f).r("chest", -6f, 0f, 0f)
            .plus(tailBend(15f, 0f, -2f))
            .r("right_arm", -30f, 0f, 12f)
            .r("left_arm", -26f, 0f, -14f);

    /** 甩 尾 前 蓄势。*/
    static final Pose TAIL_COCK = legsDown(1f)
            .r("abdomen", -10f, 0f, 0f).r("chest", -10f, 0f, 0f)
            .r("head", -8f, 0f, 0f)
            .plus(tailBend(-5f, 2f, 4f))
            .r("right_arm", -36f, 0f, 16f)
            .r("left_arm", -30f, 0f, -18f)
            .both("mandible", 0f, 0f, -12f);

    /** 尾 向 前 甩 下，身体 前倾。*/
    static final Pose LASH = legsDown(2.5f)
            .p("whole", 0f, -1f, -1.5f).r("whole", 12f, 0f, 0f)
            .both("thigh", -12f, 0f, 0f)
            .r("abdomen", 8f, 0f, 0f).r("chest", 6f, 0f, 0f).r("head", 6f, 0f, 0f)
            .plus(tailBend(45f, 4f, 0f))
            .r("right_arm", -30f, 0f, 22f)
            .r("left_arm", -24f, 0f, -22f);

    /** LASH 偏 向 一 侧（Y 负）。*/
    static final Pose LASH_LEFT = LASH.plus(pose()
            .r("tail1", 0f, -14f, 0f).r("tail3", 0f, -6f, 0f).r("tail5", 0f, -6f, 0f));

    /** LASH 偏 向 另 一 侧（Y 正）。*/
    static final Pose LASH_RIGHT = LASH.plus(pose()
            .r("tail1", 0f, 14f, 0f).r("tail3", 0f, 6f, 0f).r("tail5", 0f, 6f, 0f));

    /** 低 平 扫 尾 备 摆。*/
    static final Pose FLAT_WIND = legsDown(2f)
            .r("whole", 0f, -30f, 0f).r("chest", 4f, -16f, 0f)
            .plus(tailSwing(-28f, -52f, -5f, -12f))
            .r("right_arm", -40f, 0f, 22f)
            .r("left_arm", -30f, 0f, -26f);

    /** 低 平 扫 尾。*/
    static final Pose FLAT_SWEEP = legsDown(2.5f)
            .r("whole", 0f, 34f, 0f).r("chest", 6f, 20f, 0f)
            .plus(tailSwing(-28f, 62f, 6f, -12f))
            .r("right_arm", -44f, 0f, 22f)
            .r("left_arm", -40f, 0f, -10f);

    /** 跳跃 腾空：双腿 收起。*/
    static final Pose HOP = legsDown(-0.5f)
            .p("whole", 0f, 1f, 0f).r("abdomen", -4f, 0f, 0f)
            .both("thigh", -30f, 0f, 0f).both("shin", 26f, 0f, 0f).both("ankle", 10f, 0f, 0f)
            .r("right_arm", -40f, 0f, 20f).r("left_arm", -40f, 0f, -20f)
            .plus(tailBend(14f, 0f, 0f));

    /** 尾 针 向 上 扬起。*/
    static final Pose STINGER_UP = legsDown(1f)
            .r("abdomen", -8f, 0f, 0f).r("chest", -6f, 0f, 0f)
            .plus(tailBend(40f, 0f, -10f))
            .r("right_arm", -30f, 0f, 18f)
            .r("left_arm", -26f, 0f, -18f);

    /** 旋转 时 的 姿态：低 身，尾 后 压，双 臂 展开。*/
    static final Pose SPIN = legsDown(3f)
            .r("abdomen", 10f, 0f, 0f).r("chest", 8f, 0f, 0f)
            .plus(tailBend(-28f, -9f, -18f))
            .r("right_arm", -60f, 0f, 50f)
            .r("left_arm", -50f, 0f, -40f);

    /** 尾 针 瞄准。*/
    static final Pose STING_AIM = legsDown(3f)
            .r("abdomen", 4f, 0f, 0f).r("chest", 4f, 0f, 0f).r("head", -6f, 0f, 0f)
            .plus(tailBend(25f, 4f, 6f))
            .r("right_arm", -40f, 0f, 20f)
            .r("left_arm", -34f, 0f, -22f)
            .both("mandible", 0f, 0f, -14f);

    /** 尾 针 刺 出。*/
    static final Pose THRUST = legsDown(3.5f)
            .p("whole", 0f, -1.5f, -2.5f).r("whole", 20f, 0f, 0f)
            .both("thigh", -20f, 0f, 0f)
            .r("abdomen", 6f, 0f, 0f).r("chest", 4f, 0f, 0f).r("head", 6f, 0f, 0f)
            .plus(tailBend(45f, 4f, -8f))
            .r("right_arm", -24f, 0f, 26f)
            .r("left_arm", -20f, 0f, -26f);

    /** 刺 出 后 回收。*/
    static final Pose STING_RECOIL = legsDown(1.5f)
            .r("abdomen", -4f, 0f, 0f)
            .plus(tailBend(20f, 2f, 4f))
            .r("right_arm", -30f, 0f, 18f)
            .r("left_arm", -26f, 0f, -18f);

    /** 转 身 备 摆：右 臂 后 拉。*/
    static final Pose TURN_WIND = legsDown(1.5f)
            .r("whole", 0f, 26f, 0f).r("chest", 0f, 26f, 0f)
            .r("right_arm", -64f, 40f, 56f).r("right_forearm", -24f, 0f, 0f)
            .r("left_arm", -30f, 0f, -20f);

    /** 转 身 挥 击。*/
    static final Pose TURN_BLOW = legsDown(2f)
            .r("whole", 0f, -24f, 0f).r("chest", 8f, -26f, 0f)
            .r("right_arm", -84f, -40f, -16f).r("right_forearm", -10f, 0f, 0f)
            .r("left_arm", -20f, 0f, -30f);

    /** 右 钳 低 垂。*/
    static final Pose LOW_CLAW = legsDown(3.5f)
            .r("abdomen", 10f, 0f, 0f).r("chest", 8f, 0f, 0f)
            .r("right_arm", -14f, 0f, 14f).r("right_forearm", 8f, 0f, 0f)
            .r("right_claw", 10f, 0f, 0f)
            .r("left_arm", -20f, 0f, -24f);

    /** 四 足 伏 地。*/
    static final Pose ALL_FOURS = legsDown(4f)
            .p("whole", 0f, -3f, 0f).r("abdomen", 30f, 0f, 0f).r("chest", 26f, 0f, 0f)
            .r("neck", -20f, 0f, 0f).r("head", -30f, 0f, 0f)
            .r("right_arm", -14f, 0f, 6f).r("right_forearm", -46f, 0f, 0f)
            .r("right_claw", -36f, 0f, 0f)
            .r("left_arm", -18f, 0f, -6f).r("left_forearm", -48f, 0f, 0f)
            .r("left_claw", -30f, 0f, 0f)
            .plus(tailBend(-6f, 0f, 1f));

    /** 爬行 A 帧：右 臂 / 左 腿 前。*/
    static final Pose CRAWL_A = ALL_FOURS.with(pose()
            .r("right_arm", -30f, 0f, 6f).r("left_arm", -4f, 0f, -6f)
            .r("right_thigh", -14f, 0f, 0f).r("left_thigh", -34f, 0f, 0f));

    /** 爬行 B 帧：左 臂 / 右 腿 前。*/
    static final Pose CRAWL_B = ALL_FOURS.with(pose()
            .r("right_arm", -4f, 0f, 6f).r("left_arm", -30f, 0f, -6f)
            .r("right_thigh", -34f, 0f, 0f).r("left_thigh", -14f, 0f, 0f));

    /** 四 足 伏 地 时 尾 针 前 刺。*/
    static final Pose STINGER_DOWN = ALL_FOURS.with(tailBend(45f, 4f, 2f))
            .with(pose().r("abdomen", 24f, 0f, 0f).r("chest", 22f, 0f, 0f));

    /** 起 跳：双 臂 高 举。*/
    static final Pose SPRING = legsDown(-1f)
            .p("whole", 0f, 1f, 0f).r("abdomen", -10f, 0f, 0f).r("chest", -6f, 0f, 0f)
            .both("thigh", 30f, 0f, 0f).both("shin", -20f, 0f, 0f)
            .r("right_arm", -150f, 0f, 20f).r("left_arm", -150f, 0f, -20f)
            .plus(tailBend(-10f, -2f, -2f));

    /** 头 朝 下 俯冲。*/
    static final Pose DIVE = pose()
            .r("whole", 70f, 0f, 0f).r("abdomen", 10f, 0f, 0f)
            .r("right_arm", -160f, 0f, 10f).r("left_arm", -160f, 0f, -10f)
            .r("right_forearm", -10f, 0f, 0f).r("left_forearm", -10f, 0f, 0f)
            .plus(rightOpen(-4f))
            .both("thigh", 40f, 0f, 0f)
            .plus(tailBend(-20f, -4f, -4f));

    /** 破 土 而 出：仰 身，双 臂 张开。*/
    static final Pose BURST = legsDown(-1f)
            .r("abdomen", -16f, 0f, 0f).r("chest", -14f, 0f, 0f).r("head", -20f, 0f, 0f)
            .r("right_arm", -150f, 0f, 40f).r("left_arm", -140f, 0f, -40f)
            .r("right_forearm", -20f, 0f, 0f).r("left_forearm", -20f, 0f, 0f)
            .plus(rightOpen(26f))
            .plus(leftOpen(20f))
            .plus(tailBend(14f, 0f, 1f));

    /** 双 臂 高 举，钳 张开。*/
    static final Pose BOTH_UP = legsDown(0.5f)
            .r("abdomen", -12f, 0f, 0f).r("chest", -14f, 0f, 0f).r("head", -16f, 0f, 0f)
            .r("right_arm", -160f, 6f, 30f).r("right_forearm", -30f, 0f, 0f)
            .r("left_arm", -152f, -6f, -28f).r("left_forearm", -30f, 0f, 0f)
            .plus(rightOpen(30f))
            .plus(leftOpen(28f))
            .plus(tailBend(12f, 0f, 1f))
            .both("mandible", 0f, 0f, -20f);

    /** 双 钳 低 处 合拢 夹住。*/
    static final Pose CLAMP_LOW = legsDown(3.5f)
            .p("whole", 0f, -1.5f, -3f).r("abdomen", 16f, 0f, 0f).r("chest", 18f, 0f, 0f)
            .r("head", 6f, 0f, 0f)
            .r("right_arm", -62f, -14f, 6f).r("right_forearm", -4f, 0f, 0f)
            .r("left_arm", -60f, 14f, -6f).r("left_forearm", -4f, 0f, 0f)
            .plus(rightOpen(-4f)).plus(leftOpen(-4f))
            .r("tail1", -10f, 0f, 0f);

    /** 合拢 的 双 钳 举 起。*/
    static final Pose LIFT = legsDown(0.5f)
            .r("abdomen", -10f, 0f, 0f).r("chest", -10f, 0f, 0f).r("head", -10f, 0f, 0f)
            .r("right_arm", -140f, -14f, 10f).r("right_forearm", -20f, 0f, 0f)
            .r("left_arm", -132f, 14f, -10f).r("left_forearm", -20f, 0f, 0f)
            .plus(rightOpen(-4f)).plus(leftOpen(-4f));

    /** 受 击 踉跄。*/
    static final Pose STAGGERED = legsDown(1f)
            .p("whole", 0f, 0.5f, 2f).r("abdomen", -14f, 0f, 0f).r("chest", -10f, 0f, 6f)
            .r("head", -20f, 10f, 0f)
            .r("right_arm", -10f, 0f, 30f).r("left_arm", -20f, 0f, -30f)
            .both("mandible", 0f, 0f, -20f)
            .plus(tailBend(-10f, -1f, -1f));

    /** 倒 地。*/
    static final Pose DOWNED = legsDown(6f)
            .p("whole", 0f, -5f, 1f).r("whole", 20f, 0f, 0f)
            .r("abdomen", 14f, 0f, 0f).r("chest", 16f, 0f, 8f).r("neck", 8f, 0f, 0f)
            .r("head", 18f, -10f, 0f)
            .r("right_arm", -62f, 0f, 40f).r("right_forearm", -30f, 0f, 0f)
            .r("right_claw", -14f, 0f, 0f)
            .r("left_arm", -58f, 0f, -40f).r("left_forearm", -34f, 0f, 0f)
            .plus(tailBend(-58f, -8f, -16f))
            .both("mandible", 0f, 0f, -26f);

    /** 尾 低 铲。*/
    static final Pose SCOOP_LOW = LASH.with(legsDown(3.5f))
            .plus(pose().r("tail1", 8f, 0f, 0f).r("chest", 4f, 0f, 0f));

    /** 尾 向 上 挑，仰 身。*/
    static final Pose SCOOP_UP = legsDown(-0.5f)
            .r("abdomen", -16f, 0f, 0f).r("chest", -14f, 0f, 0f).r("neck", -8f, 0f, 0f)
            .r("head", -18f, 0f, 0f)
            .plus(tailBend(-6f, -3f, -8f))
            .r("right_arm", -50f, 0f, 30f)
            .r("left_arm", -44f, 0f, -30f)
            .both("mandible", 0f, 0f, -18f);

    /** 蜷身 蓄势，尾 卷起。*/
    static final Pose COIL = legsDown(4.5f)
            .p("whole", 0f, -1f, 1f).r("abdomen", 12f, 0f, 0f).r("chest", 10f, 0f, 0f)
            .r("neck", -6f, 0f, 0f).r("head", -18f, 0f, 0f)
            .r("right_arm", -40f, 0f, 30f).r("right_forearm", -50f, 0f, 0f)
            .r("left_arm", -36f, 0f, -28f).r("left_forearm", -50f, 0f, 0f)
            .plus(tailCurl(6f, 4f))
            .both("mandible", 0f, 0f, -18f);

    /** 空中 抱团：腿 与 臂 收紧，尾 卷起。*/
    static final Pose TUCK = pose()
            .p("whole", 0f, 2f, 0f).r("abdomen", 16f, 0f, 0f).r("chest", 14f, 0f, 0f)
            .r("head", 10f, 0f, 0f)
            .both("thigh", -70f, 0f, 0f).both("shin", 60f, 0f, 0f)
            .r("right_arm", -60f, 0f, 20f).r("right_forearm", -60f, 0f, 0f)
            .r("left_arm", -60f, 0f, -20f).r("left_forearm", -60f, 0f, 0f)
            .plus(tailCurl(10f, 5f));

    /** 落 地 时 尾 向 下 刺。*/
    static final Pose STAB_DOWN = LASH.with(legsDown(3.5f))
            .plus(pose().r("whole", 8f, 0f, 0f).r("tail1", 6f, 0f, 0f).r("tail8", 4f, 0f, 0f));

    /** 头 与 胸 按 {@code amount} 左右 晃动。*/
    static Pose shake(Pose base, float amount) {
        // getOrDefault returns a zero vector when the base has no head or chest rotation, so shake
        // also works on poses without them. The arrays are only read, never written.
        float[] h = base.rot.getOrDefault("head", new float[3]);
        float[] c = base.rot.getOrDefault("chest", new float[3]);
        // The head yaws by amount and rolls by half of it, and the chest yaws against it at 0.4.
        // shake(ROAR, 6f) turns ROAR's head (-26, 0, 0) into (-26, 6, 3) and its chest (-14, 0, 0)
        // into (-14, -2.4, 0). A negative amount swings to the other side, and with keeps every
        // other bone.
        return base.with(pose()
                .r("head", h[0], h[1] + amount, h[2] + amount * 0.5f)
                .r("chest", c[0], c[1] - amount * 0.4f, c[2]));
    }

    /**
     * Loops over 60 ticks with STAND at both ends and BREATHE halfway, so the first and last
     * keyframes match. It is also slot 0 of CLIPS, while WALK is reachable only through its public
     * field.
     */
    public static final Clip IDLE_CLIP = clip(60f, true,
            0, STAND, 30, BREATHE, 60, STAND);

    /** 行走 循环：左右 腿 交替。*/
    public static final Clip WALK = clip(20f, true,
            0, pose().r("right_thigh", -26f, 0f, 0f).r("right_shin", 10f, 0f, 0f)
                    .r("left_thigh", 18f, 0f, 0f).r("left_shin", 6f, 0f, 0f).r("left_ankle", 14f, 0f, 0f)
                    .r("right_arm", -10f, 0f, 0f).r("left_arm", 8f, 0f, 0f).r("chest", 0f, -4f, 2f)
                    .r("tail1", 0f, 6f, 0f),
            5, pose().p("whole", 0f, 1f, 0f).r("left_thigh", -6f, 0f, 0f).r("left_shin", 34f, 0f, 0f)
                    .r("left_ankle", -20f, 0f, 0f).r("right_thigh", -6f, 0f, 0f),
            10, pose().r("left_thigh", -26f, 0f, 0f).r("left_shin", 10f, 0f, 0f)
                    .r("right_thigh", 18f, 0f, 0f).r("right_shin", 6f, 0f, 0f).r("right_ankle", 14f, 0f, 0f)
                    .r("right_arm", 8f, 0f, 0f).r("left_arm", -10f, 0f, 0f).r("chest", 0f, 4f, -2f)
                    .r("tail1", 0f, -6f, 0f),
            15, pose().p("whole", 0f, 1f, 0f).r("right_thigh", -6f, 0f, 0f).r("right_shin", 34f, 0f, 0f)
                    .r("right_ankle", -20f, 0f, 0f).r("left_thigh", -6f, 0f, 0f),
            20, pose().r("right_thigh", -26f, 0f, 0f).r("right_shin", 10f, 0f, 0f)
                    .r("left_thigh", 18f, 0f, 0f).r("left_shin", 6f, 0f, 0f).r("left_ankle", 14f, 0f, 0f)
                    .r("right_arm", -10f, 0f, 0f).r("left_arm", 8f, 0f, 0f).r("chest", 0f, -4f, 2f)
                    .r("tail1", 0f, 6f, 0f));

    private static Clip buildRoar() {
        // The opening key stacks two changes: with replaces CROUCH's whole translation (0, -3, 0)
        // by (0, -4, 0), and plus(legsDown(1.5f)) then adds to it. The result is whole y -5.5,
        // thigh -13.2 - 6.6 = -19.8 and shin 30.9 + 15.45 = 46.35. ROAR is held from tick 22 with
        // shake offsets of +6, -6 and +5 before it settles at 39.
        return clip(ScorpionlordMoves.LENGTH[1], false,
                0, CROUCH.with(pose().p("whole", 0f, -4f, 0f)).plus(legsDown(1.5f)),
                8, CROUCH,
                16, STAND.with(legsDown(0.5f)),
                22, ROAR,
                27, shake(ROAR, 6f),
                31, shake(ROAR, -6f),
                35, shake(ROAR, 5f),
                39, ROAR,
                42, CROUCH.with(legsDown(1.0f)),
                48, STAND);
    }

    /**
     * Two strikes, each a raise followed by a chop. The with keys at 12, 18 and 30 replace only
     * the right_arm vector, so the arm moves a few degrees further while every other bone holds
     * the preceding pose.
     */
    private static Clip buildFalseLR() {
        return clip(ScorpionlordMoves.LENGTH[2], false,
                0,  STAND,
                8,  HIGH_RIGHT,
                12, HIGH_RIGHT.with(pose().r("right_arm", -158f, 22f, 32f)),
                14, CHOP_LEFT,
                18, CHOP_LEFT.with(pose().r("right_arm", -36f, -36f, -30f)),
                23, HIGH_LEFT,
                26, CHOP_RIGHT,
                30, CHOP_RIGHT.with(pose().r("right_arm", -36f, 34f, 40f)),
                36, CROUCH.with(legsDown(-1f)),
                42, STAND);
    }

    /**
     * Frames are built as an array and passed whole as the varargs argument. Times rise from 0 to
     * 90: a charged overhead slam, two slams, alternating SWEEP_OUT and SWEEP_IN keys every three
     * ticks from 29 to 50, a shaken raise, and then SMASH.
     */
    private static Clip buildFalseAll() {
        Object[] frames = new Object[]{
                0, STAND,
                8, POWER,
                14, POWER.with(pose().r("right_forearm", -70f, 0f, 0f)),
                16, OVERHEAD,
                18, SLAM,
                21, OVERHEAD.with(legsDown(1.5f)),
                25, SLAM,
                29, SWEEP_OUT, 32, SWEEP_IN,
                35, SWEEP_IN.with(pose().r("right_arm", -78f, -40f, -28f)),
                38, SWEEP_OUT,
                41, SWEEP_OUT.with(pose().r("right_arm", -76f, 40f, 48f)),
                44, SWEEP_IN, 47, SWEEP_IN.with(pose().r("right_arm", -78f, -40f, -28f)),
                50, SWEEP_OUT,
                56, RAISE_ALL, 60, shake(RAISE_ALL, 3f),
                63, RAISE_ALL.with(pose().r("right_arm", -182f, -6f, 16f)),
                66, SMASH, 74, SMASH.with(pose().r("right_claw", 22f, 0f, 0f)),
                80, SMASH.with(pose().r("chest", 16f, 0f, 0f).r("right_arm", -52f, 2f, 12f)),
                84, CROUCH, 90, STAND
        };
        // Slot 3, so it takes LENGTH[3].
        return clip(ScorpionlordMoves.LENGTH[3], false, frames);
    }

    private static Clip buildFalseAll3() {
        // The last key sits at the clip's own length, LENGTH[4], so PLANT is held from tick 12 to
        // the end; times keep rising only if LENGTH[4] is above 12.
        return clip(ScorpionlordMoves.LENGTH[4], false,
                0, STAND,
                6, CROUCH.with(pose().r("right_arm", -60f, 10f, 30f).r("right_forearm", -40f, 0f, 0f)),
                12, PLANT, ScorpionlordMoves.LENGTH[4], PLANT);
    }

    private static Clip buildDrag() {
        // Starting from PLANT, DRAG_A and DRAG_B alternate every three ticks up to tick 18,
        // swapping the forward leg at each step.
        return clip(ScorpionlordMoves.LENGTH[5], false,
                0, PLANT, 3, DRAG_A, 6, DRAG_B, 9, DRAG_A, 12, DRAG_B,
                15, DRAG_A, 18, DRAG_B);
    }

    private static Clip buildImpress() {
        // Starts low in PLANT, swings the right pincer up through UPPERCUT, and pushes the arm to
        // -180 at tick 10 before recovering.
        return clip(ScorpionlordMoves.LENGTH[6], false,
                0,  PLANT,
                4,  UPPERCUT,
                10, UPPERCUT.with(pose().r("right_arm", -180f, -10f, 4f)),
                18, CROUCH,
                30, STAND);
    }

    private static Clip buildRock() {
        // with adds a whole yaw that BACKHAND lacks. The yaw steps through 175, 150, 60, 8 and -16
        // over ticks 0 to 13 while the right arm swings. CROUCH and STAND have no whole rotation
        // entry.
        return clip(ScorpionlordMoves.LENGTH[7], false,
                0,  STAND.with(pose().r("whole", 0f, 175f, 0f)),
                3,  BACKHAND.with(pose().r("whole", 0f, 150f, 0f)),
                7,  BACKHAND.with(pose().r("whole", 0f, 60f, 0f)),
                9,  BACKHAND.with(pose().r("whole", 0f, 8f, 0f).r("right_arm", -86f, -40f, 40f)),
                13, BACKHAND.with(pose().r("whole", 0f, -16f, 0f).r("right_arm", -80f, -50f, -10f)),
                22, CROUCH,
                30, STAND);
    }

    private static Clip buildHawklandback() {
        // Chains a left-arm swipe (LEFT_WIND to LEFT_SWEEP) into a tail whip (WHIP_WIND to
        // WHIP_ACROSS). At 19, with replaces WHIP_ACROSS's whole yaw of 28 by 34, so the body
        // keeps turning past the sweep.
        return clip(ScorpionlordMoves.LENGTH[8], false,
                0,  CROUCH,
                3,  LEFT_WIND,
                6,  LEFT_SWEEP,
                10, WHIP_WIND,
                15, WHIP_ACROSS,
                19, WHIP_ACROSS.with(pose().r("whole", 0f, 34f, 0f)),
                26, CROUCH,
                32, STAND);
    }

    private static Clip buildDestiny() {
        // HOP at 3 and 9 holds the airborne tuck for six ticks. The last key replaces CROUCH's
        // legs and whole translation with legsDown(1f), so the clip ends less bent than CROUCH
        // rather than in STAND.
        return clip(ScorpionlordMoves.LENGTH[9], false,
                0, CROUCH,
                3, HOP,
                9, HOP,
                12, CROUCH.with(legsDown(1f)));
    }

    private static Clip buildGrab1() {
        // Repeats the swipe-and-whip sequence, then reaches with the pincer opened to 34 at 21,
        // returns to GRAB_REACH's 30 at 25, shuts at 27 and lifts. The shakes at 34 and 37 swing
        // the lifted pose by ±5 before the pincer reopens to 22.
        return clip(ScorpionlordMoves.LENGTH[10], false,
                0,  CROUCH.with(legsDown(1f)),
                4,  LEFT_WIND.with(pose().p("whole", 0f, -1f, -1f)),
                7,  LEFT_SWEEP,
                12, WHIP_WIND,
                16, WHIP_ACROSS,
                21, GRAB_REACH.with(rightOpen(34f)),
                25, GRAB_REACH,
                27, GRAB_SHUT,
                31, GRAB_HIGH,
                34, shake(GRAB_HIGH, 5f),
                37, shake(GRAB_HIGH, -5f),
                40, GRAB_REACH.with(rightOpen(22f)),
                48, STAND);
    }

    private static Clip buildGrab4() {
        // Three keys are placed relative to WHIP1_LASHES[0]: the cock three ticks before it, LASH
        // on it, and a follow-through five ticks after. With the fixed keys at 6 and 28 around
        // them, times rise only while WHIP1_LASHES[0] is above 9 and below 23, because clip() does
        // not sort.
        Object[] frames = new Object[]{
                0, STAND,
                6, TAIL_HIGH,
                ScorpionlordMoves.WHIP1_LASHES[0] - 3, TAIL_COCK,
                ScorpionlordMoves.WHIP1_LASHES[0], LASH,
                ScorpionlordMoves.WHIP1_LASHES[0] + 5, LASH.plus(pose().r("tail1", 4f, 0f, 0f)),
                28, TAIL_HIGH.with(legsDown(1f)),
                36, STAND
        };
        // Slot 11, so it takes LENGTH[11].
        return clip(ScorpionlordMoves.LENGTH[11], false, frames);
    }

    private static Clip buildGrab4_2() {
        // Two lashes, one to each side, each keyed against one WHIP2_LASHES entry. Ascending order
        // needs WHIP2_LASHES[0] above 9, the second entry more than 8 ticks after the first so
        // that LASH_LEFT's hold at +4 comes before the next cock at -4, and WHIP2_LASHES[1] below
        // 39 before the fixed key at 44.
        Object[] frames = new Object[]{
                0, STAND,
                6, TAIL_HIGH,
                ScorpionlordMoves.WHIP2_LASHES[0] - 3, TAIL_COCK,
                ScorpionlordMoves.WHIP2_LASHES[0], LASH_LEFT,
                ScorpionlordMoves.WHIP2_LASHES[0] + 4, LASH_LEFT,
                ScorpionlordMoves.WHIP2_LASHES[1] - 4, TAIL_COCK,
                ScorpionlordMoves.WHIP2_LASHES[1], LASH_RIGHT,
                ScorpionlordMoves.WHIP2_LASHES[1] + 5, LASH_RIGHT,
                44, TAIL_HIGH.with(legsDown(1f)),
                52, STAND
        };
        // Slot 12, so it takes LENGTH[12].
        return clip(ScorpionlordMoves.LENGTH[12], false, frames);
    }

    private static Clip buildHook2() {
        // The tail scoops low and high, lashes, spins, then aims, thrusts and recoils the stinger.
        // The SPIN keys at 40, 48 and 56 only flex the tail; spinYaw case 13 turns the whole body
        // over the same ticks, 40 to 56.
        return clip(ScorpionlordMoves.LENGTH[13], false,
                0,  STAND,
                5,  TAIL_HIGH,
                9,  SCOOP_LOW,
                13, SCOOP_LOW.plus(tailBend(-6f, 0f, -2f)),
                15, SCOOP_UP,
                19, SCOOP_UP.plus(tailBend(-4f, 0f, -1f)),
                25, TAIL_COCK,
                30, LASH,
                34, LASH.plus(pose().r("tail1", 4f, 0f, 0f)),
                37, CROUCH.with(tailBend(-16f, -6f, -12f)),
                40, SPIN,
                48, SPIN.plus(pose().r("tail1", -4f, 0f, 0f)),
                56, SPIN,
                60, TAIL_HIGH.with(legsDown(2f)),
                62, STING_AIM,
                67, STING_AIM.plus(tailBend(-4f, 1f, 2f)),
                68, THRUST,
                73, THRUST.plus(pose().r("tail1", 4f, 0f, 0f)),
                78, STING_RECOIL,
                84, CROUCH,
                88, STAND);
    }

    /** 三 次 跳跃 甩尾，每 次 从 LEAP_HOPS 的 起跳 时刻 开始。*/
    private static Clip buildLeap() {
        // The fixed opening keys come first, and the three hops are appended after them in
        // LEAP_HOPS order.
        Object[] leap = {0, STAND, 5, TAIL_HIGH.with(legsDown(2.5f))};
        // List.of spreads the four elements of the Object[]. The result is immutable, so it is
        // copied into an ArrayList that can grow.
        List<Object> frames = new ArrayList<>(List.of(leap));
        for (int i = 0; i < 3; i++) {
            // Reads exactly LEAP_HOPS[0] to LEAP_HOPS[2], so the array needs at least three
            // entries.
            int hop = ScorpionlordMoves.LEAP_HOPS[i];
            // Each hop adds five keys at hop, hop+2, hop+6, hop+7 and hop+11: cock, airborne, a
            // tail raise one tick before the lash, the lash, and a deeper lash hold. A hop at 10
            // gives 10, 12, 16, 17 and 21. Times rise only if the first hop is after 5, the hops
            // are more than 11 ticks apart, and the last hop is below 49 so that hop+11 falls
            // before 60.
            frames.addAll(List.of(
                    hop, TAIL_COCK.with(legsDown(3f)),
                    hop + 2, HOP.with(tailBend(0f, 2f, 6f)),
                    hop + 7 - 1, HOP.with(tailBend(12f, 2f, 4f)),
                    hop + 7, LASH.with(legsDown(1.5f)),
                    hop + 7 + 4, LASH.with(legsDown(2f))));
        }
        // Recovery keys at fixed ticks, after every hop.
        frames.addAll(List.of(60, CROUCH, 70, STAND));
        // toArray() returns an Object[], which Java passes as the varargs array itself, so clip()
        // sees one flat tick/pose sequence.
        return clip(ScorpionlordMoves.LENGTH[14], false, frames.toArray());
    }

    private static Clip buildCoil2() {
        // SPIN is keyed at 16, 28 and 40, the same window over which spinYaw case 15 turns the
        // body through -1080 degrees; the plus at 28 dips tail1 by 3 mid-spin. The final STAND
        // sits at LENGTH[15], which must exceed 44 for times to rise.
        return clip(ScorpionlordMoves.LENGTH[15], false,
                0,  STAND,
                8,  STINGER_UP,
                13, STINGER_UP.plus(pose().r("tail1", 6f, 0f, 0f)),
                16, SPIN,
                28, SPIN.plus(pose().r("tail1", -3f, 0f, 0f)),
                40, SPIN,
                44, CROUCH,
                ScorpionlordMoves.LENGTH[15], STAND);
    }

    private static Clip buildDodge() {
        // A short hop with the tail lifting, ending on STING_AIM at 12 rather than a rest pose.
        return clip(ScorpionlordMoves.LENGTH[16], false,
                0,  CROUCH.with(tailBend(10f, 0f, -2f)),
                3,  HOP.with(tailBend(14f, 0f, -2f)),
                9,  HOP.with(tailBend(16f, 1f, 0f)),
                12, STING_AIM);
    }

    private static Clip buildAmbush2() {
        // Starts from TAIL_HIGH rather than STAND; the aim-thrust-recoil keys repeat buildHook2's
        // ticks 62–78 shifted by 56 (6, 11, 12, 17), and the recoil differs.
        return clip(ScorpionlordMoves.LENGTH[17], false,
                0,  TAIL_HIGH,
                6,  STING_AIM,
                11, STING_AIM.plus(tailBend(-4f, 1f, 2f)),
                12, THRUST,
                17, THRUST.plus(pose().r("tail1", 4f, 0f, 0f)),
                20, STING_RECOIL,
                23, STING_RECOIL.plus(tailBend(6f, 1f, 2f)),
                32, TAIL_HIGH.with(legsDown(1f)),
                42, STAND);
    }

    private static Clip buildFlame2_2() {
        // Turns and swings, drops the claw low, then drives up into UPPERCUT, ending on TAIL_HIGH
        // at 34.
        return clip(ScorpionlordMoves.LENGTH[18], false,
                0,  STAND,
                5,  TURN_WIND,
                9,  TURN_BLOW,
                13, LOW_CLAW,
                18, LOW_CLAW.with(pose().r("right_arm", -30f, 0f, 14f)),
                19, UPPERCUT,
                24, UPPERCUT.with(pose().r("right_arm", -180f, -10f, 4f)),
                34, TAIL_HIGH);
    }

    private static Clip buildWalk3() {
        // Goes from STAND down to ALL_FOURS in 12 ticks. ALL_FOURS is also the first key of
        // buildHeadbutt, buildStabDown2 and buildStingerRise2.
        return clip(ScorpionlordMoves.LENGTH[19], false,
                0,  STAND,
                6,  CROUCH.with(tailBend(10f, 0f, 0f)),
                12, ALL_FOURS);
    }

    private static Clip buildHeadbutt() {
        // CRAWL_A and CRAWL_B alternate every three ticks, each replacing only ALL_FOURS's arm and
        // thigh vectors.
        return clip(ScorpionlordMoves.LENGTH[20], false,
                0, ALL_FOURS, 3, CRAWL_A, 6, CRAWL_B, 9, CRAWL_A,
                12, ALL_FOURS);
    }

    private static Clip buildStabDown2() {
        // Three stinger strikes at 8, 20 and 32, with tail1 eased back by 4 at 14 and 26 between
        // them.
        return clip(ScorpionlordMoves.LENGTH[21], false,
                0,  ALL_FOURS,
                5,  ALL_FOURS.with(tailBend(16f, 2f, 6f)),
                8,  STINGER_DOWN,
                14, STINGER_DOWN.plus(pose().r("tail1", -4f, 0f, 0f)),
                20, STINGER_DOWN,
                26, STINGER_DOWN.plus(pose().r("tail1", -4f, 0f, 0f)),
                32, STINGER_DOWN,
                38, ALL_FOURS.with(tailBend(16f, 0f, 2f)),
                46, CROUCH,
                56, STAND);
    }

    private static Clip buildDash() {
        // Drops to all fours and crawls with three alternating steps; it ends on ALL_FOURS with
        // its legs and whole translation replaced by legsDown(1f).
        return clip(ScorpionlordMoves.LENGTH[22], false,
                0,  STAND,
                5,  ALL_FOURS,
                8,  CRAWL_A,
                11, CRAWL_B,
                14, CRAWL_A,
                16, ALL_FOURS.with(legsDown(1f)));
    }

    private static Clip buildDiebomb2() {
        // SPRING at 3 is pitched 30 about X by 8. DIVE follows with its whole pitch of 70, and
        // because DIVE has no translation, the with at 18 adds whole y -10.
        return clip(ScorpionlordMoves.LENGTH[23], false,
                0,  ALL_FOURS.with(legsDown(1f)),
                3,  SPRING,
                8,  SPRING.with(pose().r("whole", 30f, 0f, 0f)),
                14, DIVE,
                18, DIVE.with(pose().p("whole", 0f, -10f, 0f)));
    }

    private static Clip buildDiebomb3() {
        // Identical first and last keys hold the dive pose at whole y -30 for the whole
        // LENGTH[24].
        return clip(ScorpionlordMoves.LENGTH[24], false,
                0,  DIVE.with(pose().p("whole", 0f, -30f, 0f)),
                ScorpionlordMoves.LENGTH[24], DIVE.with(pose().p("whole", 0f, -30f, 0f)));
    }

    private static Clip buildRock2() {
        // Starts with whole y -26, jumps to +2 by tick 3 and settles into a crouch with the tail
        // raised.
        return clip(ScorpionlordMoves.LENGTH[25], false,
                0,  BURST.with(pose().p("whole", 0f, -26f, 0f)),
                3,  BURST.with(pose().p("whole", 0f, 2f, 0f)),
                8,  BURST.with(pose().p("whole", 0f, 1f, 0f)),
                13, CROUCH.with(tailBend(10f, 0f, 0f)),
                20, CROUCH.with(tailBend(12f, 0f, 2f)));
    }

    private static Clip buildLashout() {
        // Winds the low tail sweep, sweeps, and at 17 pushes the whole yaw from FLAT_SWEEP's 34 to
        // 46 before recovering.
        return clip(ScorpionlordMoves.LENGTH[26], false,
                0,  CROUCH.with(tailBend(12f, 0f, 2f)),
                8,  FLAT_WIND,
                12, FLAT_SWEEP,
                17, FLAT_SWEEP.with(pose().r("whole", 0f, 46f, 0f)),
                26, CROUCH,
                34, STAND);
    }

    private static Clip buildImpress4() {
        // The final key at LENGTH[27] lifts both arms a little further than BOTH_UP; times rise
        // only if LENGTH[27] exceeds 14.
        return clip(ScorpionlordMoves.LENGTH[27], false,
                0,  STAND,
                8,  BOTH_UP,
                14, shake(BOTH_UP, 3f),
                ScorpionlordMoves.LENGTH[27], BOTH_UP.with(pose().r("right_arm", -166f, 6f, 32f).r("left_arm", -158f, -6f, -30f)));
    }

    private static Clip buildImpress4Extra() {
        // At 3 both pincers open (26 and 24) over CLAMP_LOW's closed -4, and one tick later they
        // snap shut; CLAMP_LOW is then held to LENGTH[28].
        return clip(ScorpionlordMoves.LENGTH[28], false,
                0,  BOTH_UP,
                3,  CLAMP_LOW.with(rightOpen(26f)).with(leftOpen(24f)),
                4,  CLAMP_LOW,
                ScorpionlordMoves.LENGTH[28], CLAMP_LOW);
    }

    private static Clip buildDragUp() {
        // At 14, CLAMP_LOW.with(legsDown(1f)) replaces the legs and the whole translation, so
        // whole moves from (0, -1.5, -3) to (0, -1, 0).
        return clip(ScorpionlordMoves.LENGTH[29], false,
                0,  CLAMP_LOW,
                7,  LIFT,
                12, LIFT.with(pose().r("right_arm", -150f, -14f, 10f).r("left_arm", -142f, 14f, -10f)),
                14, CLAMP_LOW.with(legsDown(1f)),
                22, CLAMP_LOW,
                32, CROUCH);
    }

    private static Clip buildDragUp2() {
        // Holds the low clamp, tilts the right claw at 12, and with legsDown(-1f) at 20 raises
        // whole to y +1 before crouching.
        return clip(ScorpionlordMoves.LENGTH[30], false,
                0,  CLAMP_LOW,
                12, CLAMP_LOW.with(pose().r("right_claw", 8f, 0f, 0f)),
                20, CLAMP_LOW.with(legsDown(-1f)),
                26, CROUCH);
    }

    private static Clip buildImpress5() {
        // Same keys as buildLashout but with earlier wind-up (FLAT_WIND at 6) and a slower
        // recovery (CROUCH at 30, STAND at 40).
        return clip(ScorpionlordMoves.LENGTH[31], false,
                0,  CROUCH,
                6,  FLAT_WIND,
                11, FLAT_SWEEP,
                16, FLAT_SWEEP.with(pose().r("whole", 0f, 46f, 0f)),
                30, CROUCH,
                40, STAND);
    }

    private static Clip buildSurprise2() {
        // STAGGERED at 4, held and lowered through legsDown(1.5f) at 12, back to STAND at 24.
        return clip(ScorpionlordMoves.LENGTH[32], false,
                0,  STAND,
                4,  STAGGERED,
                12, STAGGERED.with(legsDown(1.5f)),
                24, STAND);
    }

    private static Clip buildVacillate() {
        // The key at 5 mixes both operations: with installs the tail bend over HOP, then plus adds
        // -10 and -8 to HOP's abdomen -4 and its absent chest, giving abdomen -14 and chest -8. At
        // 10, whole pitch +10 tips the body into the lash at 11.
        return clip(ScorpionlordMoves.LENGTH[33], false,
                0,  CROUCH,
                2,  CROUCH.with(legsDown(3.5f)).plus(tailBend(-10f, -2f, -4f)),
                5,  HOP.with(tailBend(-16f, -2f, -6f)).plus(pose().r("abdomen", -10f, 0f, 0f).r("chest", -8f, 0f, 0f)),
                8,  HOP.with(tailBend(10f, 2f, 0f)),
                10, HOP.with(tailBend(36f, 4f, 0f)).plus(pose().r("whole", 10f, 0f, 0f)),
                11, LASH.with(legsDown(2f)),
                16, LASH.with(legsDown(2.5f)).plus(pose().r("tail1", 4f, 0f, 0f)),
                22, CROUCH,
                30, STAND);
    }

    private static Clip buildHowl() {
        // A shaken ROAR followed by a shaken COIL, ending held in COIL, which is buildAdjust2's
        // first key.
        return clip(ScorpionlordMoves.LENGTH[34], false,
                0,  STAND,
                4,  ROAR,
                7,  shake(ROAR, 5f),
                10, shake(ROAR, -4f),
                14, COIL,
                16, shake(COIL, 2f),
                18, COIL);
    }

    private static Clip buildAdjust2() {
        // COIL, TUCK and STAB_DOWN play while flipPitch turns the whole body through 360 degrees
        // between tick 1 and one tick before LENGTH[35].
        return clip(ScorpionlordMoves.LENGTH[35], false,
                0,  COIL,
                2,  TUCK,
                10, TUCK,
                13, STAB_DOWN,
                14, STAB_DOWN);
    }

    private static Clip buildAdjust3() {
        // with(legsDown(3.5f)) lowers the wind and sweep poses by replacing their own drops of 2
        // and 2.5; the third with at 15 then changes only the whole yaw, from 34 to 46.
        return clip(ScorpionlordMoves.LENGTH[36], false,
                0,  STAB_DOWN,
                5,  FLAT_WIND.with(legsDown(3.5f)),
                10, FLAT_SWEEP.with(legsDown(3.5f)),
                15, FLAT_SWEEP.with(legsDown(3.5f)).with(pose().r("whole", 0f, 46f, 0f)),
                19, CROUCH,
                24, STING_AIM);
    }

    private static Clip buildAdjust4() {
        // Aims, cocks, thrusts and recoils the stinger, then returns to STAND at 34.
        return clip(ScorpionlordMoves.LENGTH[37], false,
                0,  STING_AIM,
                6,  TAIL_COCK,
                11, STING_AIM.plus(tailBend(-4f, 1f, 2f)),
                12, THRUST,
                17, THRUST.plus(pose().r("tail1", 4f, 0f, 0f)),
                24, STING_RECOIL,
                30, CROUCH,
                34, STAND);
    }

    private static Clip buildSurprise3() {
        // Staggers into DOWNED with a +1 whole lift at 6, stirs at 20 through small plus offsets
        // on head, tail1 and right_claw, and ends on ALL_FOURS at LENGTH[38].
        return clip(ScorpionlordMoves.LENGTH[38], false,
                0,  STAND,
                2,  STAGGERED,
                6,  DOWNED.plus(pose().p("whole", 0f, 1f, 0f)),
                8,  DOWNED,
                20, DOWNED.plus(pose().r("head", -6f, 8f, 0f).r("tail1", 4f, 0f, 0f).r("right_claw", -8f, 0f, 0f)),
                30, DOWNED,
                ScorpionlordMoves.LENGTH[38], ALL_FOURS);
    }

    private static Clip buildStingerRise2() {
        // Same stinger sequence as buildStabDown2 with one strike keyed at 12, 16 and 22 before
        // recovering to STAND.
        return clip(ScorpionlordMoves.LENGTH[39], false,
                0,  ALL_FOURS,
                6,  ALL_FOURS.with(tailBend(16f, 2f, 6f)),
                12, STINGER_DOWN,
                16, STINGER_DOWN.plus(pose().r("tail1", -4f, 0f, 0f)),
                22, STINGER_DOWN,
                28, CROUCH,
                34, STAND);
    }

    /**
     * Indexed by action number, and the static block below fills all 40 slots. The field and the
     * block must stay below every pose constant: static initializers run in text order, and the
     * builders read constants that would still be null if this ran earlier.
     */
    private static final Clip[] CLIPS = new Clip[40];

    static {
        // Slot 0 is the looping idle. Slots 1 to 39 each use the ScorpionlordMoves.LENGTH entry
        // with the same index, so LENGTH needs at least 40 entries.
        CLIPS[0] = IDLE_CLIP;
        CLIPS[1] = buildRoar();
        CLIPS[2] = buildFalseLR();
        CLIPS[3] = buildFalseAll();
        CLIPS[4] = buildFalseAll3();
        CLIPS[5] = buildDrag();
        CLIPS[6] = buildImpress();
        CLIPS[7] = buildRock();
        CLIPS[8] = buildHawklandback();
        CLIPS[9] = buildDestiny();
        CLIPS[10] = buildGrab1();
        CLIPS[11] = buildGrab4();
        CLIPS[12] = buildGrab4_2();
        CLIPS[13] = buildHook2();
        CLIPS[14] = buildLeap();
        CLIPS[15] = buildCoil2();
        CLIPS[16] = buildDodge();
        CLIPS[17] = buildAmbush2();
        CLIPS[18] = buildFlame2_2();
        CLIPS[19] = buildWalk3();
        CLIPS[20] = buildHeadbutt();
        CLIPS[21] = buildStabDown2();
        CLIPS[22] = buildDash();
        CLIPS[23] = buildDiebomb2();
        CLIPS[24] = buildDiebomb3();
        CLIPS[25] = buildRock2();
        CLIPS[26] = buildLashout();
        CLIPS[27] = buildImpress4();
        CLIPS[28] = buildImpress4Extra();
        CLIPS[29] = buildDragUp();
        CLIPS[30] = buildDragUp2();
        CLIPS[31] = buildImpress5();
        CLIPS[32] = buildSurprise2();
        CLIPS[33] = buildVacillate();
        CLIPS[34] = buildHowl();
        CLIPS[35] = buildAdjust2();
        CLIPS[36] = buildAdjust3();
        CLIPS[37] = buildAdjust4();
        CLIPS[38] = buildSurprise3();
        CLIPS[39] = buildStingerRise2();
    }

    /** 按 动作号 取 剪辑，越界 返回 null。*/
    public static Clip clip(int action) {
        // Returns null for negative or too-large numbers; every in-range slot is non-null once the
        // class has initialized. A single int argument selects this overload rather than the
        // varargs builder of the same name.
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }

    /** 动作 13、15 的 整体 偏航 旋转（度），其余 为 0。*/
    public static float spinYaw(int action, float t) {
        return switch (action) {
            // Three full turns (-1080) spread over ticks 16 to 40, then a 14-degree overshoot
            // peaking at 44 and fading out at LENGTH[15]. At t = 28, steady gives 0.5, so the
            // result is -540; at t = 44 it is -1094; after the bump it rests at -1080, which faces
            // the same way as 0.
            case 15 -> -1080f * steady(t, 16f, 40f) - 14f * bump(t, 40f, 44f, ScorpionlordMoves.LENGTH[15]);
            // One full turn over ticks 40 to 56, then a 10-degree overshoot peaking at 59 and
            // ending at 64; at t = 59 the result is -360 - 10 = -370.
            case 13 -> -360f * steady(t, 40f, 56f) - 10f * bump(t, 56f, 59f, 64f);
            default -> 0f;
        };
    }

    /** 动作 35 的 整体 360° 翻转（度），其余 为 0。*/
    public static float flipPitch(int action, float t) {
        if (action == 35) {
            // The angle is 0 before tick 1 and holds 360, a full turn, from LENGTH[35] - 1 onward.
            // LENGTH[35] must not be 2, since steady would then divide by zero.
            return 360f * steady(t, 1f, ScorpionlordMoves.LENGTH[35] - 1f);
        }
        return 0f;
    }

    /** from→to 的 0~1 进度，线性 与 smoothstep 按 7:3 混合。*/
    private static float steady(float t, float from, float to) {
        // u is the raw fraction of the span. from must differ from to: equal bounds divide by
        // zero, which gives NaN when t equals from, and NaN passes through the clamp below.
        float u = (t - from) / (to - from);
        // Clamping holds the result at 0 before from and at 1 after to, so callers can pass any
        // tick.
        u = (u < 0f) ? 0f : (u > 1f) ? 1f : u;
        // Blends 0.7 of linear progress with 0.3 of smoothstep u²(3 - 2u). Both parts are 0 at u =
        // 0 and 1 at u = 1, and the linear share keeps the rate from dropping to zero at the ends.
        // At u = 0.25: 0.175 + 0.3 × 0.15625 = 0.221875.
        return (u * 0.7f + u * u * (3f - 2f * u) * 0.3f);
    }

    /** from→peak→to 的 单峰 smoothstep，区间 外 为 0。*/
    private static float bump(float t, float from, float peak, float to) {
        // Returns exactly 0 at from, at to and outside them. The formula needs from < peak < to.
        if (t <= from || t >= to) return 0f;
        // u rises from 0 to 1 between from and peak, and falls from 1 to 0 between peak and to;
        // for (40, 44, to) at t = 42, u = 0.5.
        float u = (t < peak) ? (t - from) / (peak - from) : (to - t) / (to - peak);
        // Smoothstep of u: 0.5 maps to 0.5 and 0.25 to 0.15625, and the curve is flat at both ends
        // and at the peak.
        return u * u * (3f - 2f * u);
    }

    /**
     * The private constructor keeps this holder of static poses, clips and functions from being
     * instantiated.
     */
    private ScorpionlordPoses() {}
}
