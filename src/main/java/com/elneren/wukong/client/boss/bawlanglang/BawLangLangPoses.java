/*
 * Holds a library of skeletal poses, each one a set of per-part overrides for rotation in degrees,
 * position and scale, keyed by part names such as "whole", "chest" or "right_arm". The Pose
 * builder methods fill those maps, and copy, with and mirror derive new poses without touching
 * their source. The public constants are built once during static initialization: some are written
 * directly, some layer a delta onto a shared base with with(), and many pass through reach(),
 * which adds a fixed correction to the front-limb rotations. shake() is the only helper that takes
 * a runtime argument, producing a chest/head yaw variant of any base pose.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 姿态库：每个 Pose 是一组「部件名 → 转角/位置/缩放」的覆盖，只有数据。
 */
public final class BawLangLangPoses {

    /**
     * Private constructor so the class is never instantiated; everything is reached through static
     * members.
     */
    private BawLangLangPoses() {}

    /** 一个姿态：部件名 → {x,y,z} 转角（度）/ 位置 / 缩放。 */
    public static final class Pose {
        /**
         * Part name to {x, y, z} rotation in degrees. LinkedHashMap keeps parts in insertion
         * order, which copy, with and mirror carry over when they rebuild maps.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Part name to {x, y, z} position offset; "whole" is the key the constants use to move the
         * entire body.
         */
        public final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Part name to {x, y, z} scale factors; in the constants only "throat" is scaled.
         */
        public final Map<String, float[]> scale = new LinkedHashMap<>();

        /** 设部件转角（角度制）。 */
        public Pose r(String part, float x, float y, float z) {
            // Stores a fresh array and replaces any earlier rotation for the same part, so the
            // last r/both call for a part wins.
            rot.put(part, new float[]{x, y, z});
            // Returns this so calls chain; the receiver itself is modified, not a copy.
            return this;
        }

        /** 双侧对称：{@code arm} → right_arm=(x,y,z)，left_arm=(x,-y,-z)。 */
        public Pose both(String base, float x, float y, float z) {
            // The right side takes the values as given.
            rot.put("right_" + base, new float[]{x, y, z});
            // The left side negates y and z, the same rule mirror() and reach() use. For example
            // both("arm", -10, 0, 4) gives right_arm (-10, 0, 4) and left_arm (-10, -0, -4).
            rot.put("left_" + base, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Sets a position offset. Like r, it overwrites an existing entry for the part and
         * modifies this pose.
         */
        public Pose p(String part, float x, float y, float z) {
            pos.put(part, new float[]{x, y, z});
            return this;
        }

        /**
         * Sets a scale. For example, s("throat", 1.5, 2.4, 1.5) stretches the throat most along y.
         */
        public Pose s(String part, float x, float y, float z) {
            scale.put(part, new float[]{x, y, z});
            return this;
        }

        /** 深拷贝（基姿上叠改用）。 */
        public Pose copy() {
            // Builds a new pose, then clones every array, so later changes to the copy's arrays
            // cannot reach back into this pose, such as a shared constant.
            Pose pose = new Pose();
            this.rot.forEach((key, value) -> pose.rot.put(key, value.clone()));
            this.pos.forEach((key, value) -> pose.pos.put(key, value.clone()));
            this.scale.forEach((key, value) -> pose.scale.put(key, value.clone()));
            return pose;
        }

        /** 覆盖合并（other 的同名部件整项覆盖）——姿态 = 基姿 + 差量。 */
        public Pose with(Pose other) {
            // Starts from a deep copy so neither this nor other is modified.
            Pose pose = copy();
            // A part present in other replaces the whole {x,y,z} entry rather than adding to it.
            // Parts only in this pose are kept. In CHEW_OPEN, MOUTHFUL's head (8,0,0) becomes
            // (14,0,0), while its body (-6,0,0) stays.
            other.rot.forEach((key, value) -> pose.rot.put(key, value.clone()));
            other.pos.forEach((key, value) -> pose.pos.put(key, value.clone()));
            other.scale.forEach((key, value) -> pose.scale.put(key, value.clone()));
            return pose;
        }

        /** 左右镜像：左右部件互换，转角 y/z 取反、位置 x 取反。 */
        public Pose mirror() {
            // Builds into a new pose, so the receiver is left unchanged.
            Pose pose = new Pose();
            // Rotations keep x and negate y and z under the swapped side name. For example,
            // right_arm (-40, 0, 82) becomes left_arm (-40, -0, -82). Parts without a side prefix,
            // such as chest, keep their name but still have y and z negated.
            rot.forEach((key, value) -> pose.rot.put(swap(key), new float[]{value[0], -value[1], -value[2]}));
            // Positions flip only x, across the body's left–right axis.
            pos.forEach((key, value) -> pose.pos.put(swap(key), new float[]{-value[0], value[1], value[2]}));
            // Scale has no handedness, so it is only cloned under the swapped name.
            scale.forEach((key, value) -> pose.scale.put(swap(key), value.clone()));
            return pose;
        }

        /**
         * Turns "right_x" into "left_x" and the reverse. Because each side maps to the other, a
         * pose holding both sides swaps them without one entry overwriting the other.
         */
        private static String swap(String part) {
            // 6 is the length of "right_".
            if (part.startsWith("right_")) return "left_" + part.substring(6);
            // 5 is the length of "left_".
            if (part.startsWith("left_")) return "right_" + part.substring(5);
            // Names with neither prefix come back unchanged.
            return part;
        }
    }

    /**
     * Starting point for the chained builders; every constant below begins from a new empty pose
     * from here.
     */
    public static Pose pose() {
        return new Pose();
    }

    // reach(pose) 给前肢 arm/forearm/hand 叠加固定的转角修正（左侧 y/z 取反），其余部件原样保留。

    private static final float[] ZERO = {0f, 0f, 0f};

    /** 前肢转角修正：上臂→前臂→手。 */
    private static final float[][] REACH = {{0.9F, 0F, -16.8F}, {2.4F, 0F, 27.0F}, {-2.9F, -20.2F, -16.0F}};
    /**
     * REACH rows line up by index with these bone names. ZERO, REACH and ARM_BONES must stay above
     * the constants that call reach(), because static fields are initialized in textual order and
     * a constant declared earlier would see these arrays as null.
     */
    private static final String[] ARM_BONES = {"arm", "forearm", "hand"};

    /**
     * Adds REACH to the arm, forearm and hand rotations on both sides and returns a new pose. The
     * argument is left unchanged.
     */
    public static Pose reach(Pose pose) {
        // Copies first so every part other than the six limb keys carries over as is.
        Pose out = pose.copy();
        for (int i = 0; i < ARM_BONES.length; i++) {
            float[] d = REACH[i];
            // A limb missing from the input counts as (0,0,0), so the output always holds all six
            // limb rotations, even where the input set none. ZERO is only read here, never
            // written.
            float[] right = pose.rot.getOrDefault("right_" + ARM_BONES[i], ZERO);
            float[] left = pose.rot.getOrDefault("left_" + ARM_BONES[i], ZERO);
            // Right side: plain element-wise sum. For LEAP_UP, right_arm (-70, 0, 6) plus (0.9, 0,
            // -16.8) gives (-69.1, 0, -10.8).
            out.rot.put("right_" + ARM_BONES[i], new float[]{right[0] + d[0], right[1] + d[1], right[2] + d[2]});
            // Left side negates the correction's y and z, so a pose built with both() stays
            // mirror-symmetric. For LEAP_UP, left_arm (-70, -0, -6) gives (-69.1, 0, 10.8).
            out.rot.put("left_" + ARM_BONES[i], new float[]{left[0] + d[0], left[1] - d[1], left[2] - d[2]});
        }
        // Pairs built with both() stay symmetric. Poses whose two sides differ, or constants not
        // passed through reach, keep their own limb values.
        return out;
    }

    /** 振身：在基姿上叠加胸、头的 yaw 摆动（头反向并带侧倾）。 */
    public static Pose shake(Pose base, float yDeg) {
        // A missing chest or head counts as zero rotation, so shake also works on STAND, which is
        // empty.
        float[] chest = base.rot.getOrDefault("chest", ZERO);
        // Read before with() so the offsets build on the base's own head angles.
        float[] head = base.rot.getOrDefault("head", ZERO);
        // Replaces only chest and head. The chest turns by yDeg around y, and the head turns the
        // other way by 1.4 times that and rolls by 0.6 times it. With CROUCH_DEEP and yDeg 10,
        // chest (4,0,0) becomes (4,10,0) and head (-12,0,0) becomes (-12,-14,6). The base pose is
        // left unchanged.
        return base.with(pose()
                .r("chest", chest[0], chest[1] + yDeg, chest[2])
                .r("head", head[0], head[1] - yDeg * 1.4F, head[2] + yDeg * 0.6F));
    }

    /** 站姿零点。 */
    public static final Pose STAND = pose();

    /** 深蹲：整体下沉、身体前倾、四肢屈曲。 */
    public static final Pose CROUCH_DEEP = pose()
            .p("whole", 0F, -1.2F, 0.5F)
            .r("body", 10F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", -12F, 0F, 0F)
            .both("arm", -10F, 0F, 4F).both("forearm", 16F, 0F, 0F).both("hand", -4F, 0F, 0F)
            .both("thigh", -8F, 0F, 0F).both("shin", 12F, 0F, 0F).both("foot", -4F, 0F, 0F);

    /** 浅蹲。 */
    public static final Pose CROUCH_LOW = pose()
            .p("whole", 0F, -0.8F, 0F)
            .r("body", 6F, 0F, 0F).r("head", -5F, 0F, 0F)
            .both("arm", -6F, 0F, 6F).both("forearm", 10F, 0F, 0F)
            .both("thigh", -5F, 0F, 0F).both("shin", 8F, 0F, 0F);

    /** 起跳：整体抬高后仰、前爪上举、后腿收起。 */
    public static final Pose LEAP_UP = reach(pose()
            .p("whole", 0F, 3F, 0F)
            .r("whole", -12F, 0F, 0F).r("body", -6F, 0F, 0F).r("head", 8F, 0F, 0F)
            .both("arm", -70F, 0F, 6F).both("forearm", 24F, 0F, 0F).both("hand", -10F, 0F, 0F)
            .both("thigh", 70F, 0F, 10F).both("shin", -120F, 0F, 0F).both("foot", 40F, 0F, 0F));

    /** 腾空舒展：四肢伸展、微张口。 */
    public static final Pose LEAP_STRETCH = reach(pose()
            .r("whole", 10F, 0F, 0F).r("body", -8F, 0F, 0F).r("head", -8F, 0F, 0F)
            .r("jaw", 10F, 0F, 0F)
            .both("arm", -100F, 0F, 18F).both("forearm", 28F, 0F, 0F).both("hand", -14F, 0F, 0F)
            .both("thigh", 105F, 0F, 6F).both("shin", -140F, 0F, 0F).both("foot", 55F, 0F, 0F));

    /** 俯冲：整体前倾、前爪外张。 */
    public static final Pose DIVE = reach(pose()
            .p("whole", 0F, 0F, -3F)
            .r("whole", 36F, 0F, 0F).r("body", -12F, 0F, 0F).r("head", -24F, 0F, 0F)
            .r("jaw", 14F, 0F, 0F)
            .both("arm", -70F, 0F, 70F).both("forearm", -10F, 0F, 0F)
            .both("thigh", 80F, 0F, 6F).both("shin", -100F, 0F, 0F).both("foot", 40F, 0F, 0F));

    /** 落地扑倒：整体大幅前倾下沉、头扎地。 */
    public static final Pose SPLAT = reach(pose()
            .p("whole", 0F, -7F, -4.5F)
            .r("whole", 62F, 0F, 0F).r("body", -24F, 0F, 0F).r("chest", -8F, 0F, 0F)
            .r("head", -42F, 0F, 0F).r("jaw", 12F, 0F, 0F)
            .both("arm", -84F, 0F, 72F).both("forearm", 10F, 0F, 0F).both("hand", 20F, 0F, 0F)
            .both("thigh", 110F, 0F, 12F).both("shin", -150F, 0F, 0F).both("foot", 60F, 0F, 0F));

    /** 撑地起身：前倾贴地、前爪撑地。 */
    public static final Pose PUSH_UP = pose()
            .p("whole", 0F, -4F, -2.5F)
            .r("whole", 30F, 0F, 0F).r("body", -14F, 0F, 0F).r("head", -24F, 0F, 0F)
            .both("arm", -30F, 0F, 8F).both("forearm", 16F, 0F, 0F)
            .both("thigh", 30F, 0F, 0F).both("shin", -30F, 0F, 0F).both("foot", 10F, 0F, 0F);

    /** 蓄力：后仰抬头、张口、喉部鼓起。 */
    public static final Pose WHIP_WIND = pose()
            .p("whole", 0F, 2.5F, 0.5F)
            .r("body", -14F, 0F, 0F).r("chest", -4F, 0F, 0F).r("head", 20F, 0F, 0F)
            .r("jaw", 18F, 0F, 0F).s("throat", 1.5F, 2.4F, 1.5F)
            .both("arm", -8F, 0F, 8F).both("forearm", 6F, 0F, 0F)
            .both("thigh", 16F, 0F, 0F).both("shin", -18F, 0F, 0F);

    /** 甩出：大张口、喉部回缩。 */
    public static final Pose WHIP_LASH = pose()
            .p("whole", 0F, 2F, 0F)
            .r("body", -8F, 0F, 0F).r("chest", -2F, 0F, 0F).r("head", 4F, 0F, 0F)
            .r("jaw", 44F, 0F, 0F).s("throat", 1.1F, 1.2F, 1.1F)
            .both("arm", -12F, 0F, 12F).both("forearm", 10F, 0F, 0F).both("hand", -8F, 0F, 0F)
            .both("thigh", 10F, 0F, 0F).both("shin", -12F, 0F, 0F);

    /** 低趴蓄力：压低前倾、四爪外撑、喉部鼓起。 */
    public static final Pose GATHER_LOW = pose()
            .p("whole", 0F, -1.4F, 0.5F)
            .r("body", 14F, 0F, 0F).r("chest", 6F, 0F, 0F).r("head", -8F, 0F, 0F)
            .r("jaw", 6F, 0F, 0F)
            .both("arm", -20F, 0F, 12F).both("forearm", 18F, 0F, 0F).both("hand", -10F, 0F, 0F)
            .both("thigh", -10F, 0F, 0F).both("shin", 14F, 0F, 0F).both("foot", -4F, 0F, 0F)
            .s("throat", 1.5F, 2.4F, 1.5F);

    /** 直立后仰基姿（未做 reach 修正），供下列后仰姿态叠改。 */
    private static final Pose REAR_RAW = pose()
            .p("whole", 0F, 7F, 1F)
            .r("body", -40F, 0F, 0F).r("chest", -8F, 0F, 0F).r("head", 24F, 0F, 0F)
            .both("arm", -40F, 0F, 32F).both("forearm", -25F, 0F, 0F).both("hand", -20F, 0F, 0F)
            .both("thigh", 40F, 0F, 0F).both("shin", -48F, 0F, 0F).both("foot", 8F, 0F, 0F);

    /** 直立后仰。 */
    public static final Pose REAR = reach(REAR_RAW);

    /** 后仰抬头：喉部鼓满、前爪外展。 */
    public static final Pose RISE_HOT = reach(REAR_RAW.with(pose()
            .r("head", 34F, 0F, 0F).r("jaw", 12F, 0F, 0F).s("throat", 1.8F, 2.9F, 1.8F)
            .both("arm", -30F, 0F, 48F).both("forearm", -30F, 0F, 0F)));

    /** 后仰至最高：大张口、喉部鼓满、前爪大幅外展。 */
    public static final Pose BLAST = reach(REAR_RAW.with(pose()
            .p("whole", 0F, 8F, 1.5F)
            .r("body", -46F, 0F, 0F).r("chest", -12F, 0F, 0F).r("head", 46F, 0F, 0F)
            .r("jaw", 50F, 0F, 0F).s("throat", 1.9F, 3.0F, 1.9F)
            .both("arm", -4F, 0F, 82F).both("forearm", -36F, 0F, 0F).both("hand", -30F, 0F, 0F)));

    /** 后仰喷吐：大张口、喉部回缩。 */
    public static final Pose SPEW = reach(REAR_RAW.with(pose()
            .p("whole", 0F, 8F, 1.5F)
            .r("body", -44F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", 50F, 0F, 0F)
            .r("jaw", 54F, 0F, 0F).s("throat", 1.3F, 1.6F, 1.3F)
            .both("arm", -20F, 0F, 60F).both("forearm", -30F, 0F, 0F).both("hand", -24F, 0F, 0F)));

    /** 后仰：昂首张口、喉部鼓起。 */
    public static final Pose SPIT_BACK = pose()
            .p("whole", 0F, 2.5F, 0.8F)
            .r("body", -12F, 0F, 0F).r("chest", -6F, 0F, 0F).r("head", 26F, 0F, 0F)
            .r("jaw", 14F, 0F, 0F).s("throat", 1.5F, 2.3F, 1.5F)
            .both("arm", -8F, 0F, 8F).both("thigh", 14F, 0F, 0F).both("shin", -16F, 0F, 0F);

    /** 前顶：头向前伸、大张口、喉部回缩。 */
    public static final Pose SPIT_THRUST = pose()
            .p("whole", 0F, 1.5F, -1.8F)
            .r("body", 4F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", -12F, 0F, 0F)
            .r("jaw", 48F, 0F, 0F).s("throat", 0.9F, 0.8F, 0.9F)
            .both("arm", -20F, 0F, 8F).both("forearm", 8F, 0F, 0F)
            .both("thigh", 6F, 0F, 0F).both("shin", -8F, 0F, 0F);

    /** 举爪过顶：仰头张口、前爪举过头顶。 */
    public static final Pose ARMS_HIGH = reach(pose()
            .p("whole", 0F, 4F, 0.5F)
            .r("body", -26F, 0F, 0F).r("chest", -10F, 0F, 0F).r("head", 18F, 0F, 0F)
            .r("jaw", 14F, 0F, 0F)
            .both("arm", -166F, 0F, -14F).both("forearm", -26F, 0F, 0F).both("hand", -30F, 0F, 0F)
            .both("thigh", 50F, 0F, 0F).both("shin", -70F, 0F, 0F).both("foot", 20F, 0F, 0F));

    /** 下砸：前倾、前爪砸下、张口。 */
    public static final Pose SMASH = reach(pose()
            .p("whole", 0F, -2F, -2F)
            .r("body", 26F, 0F, 0F).r("chest", 10F, 0F, 0F).r("head", -22F, 0F, 0F)
            .r("jaw", 20F, 0F, 0F)
            .both("arm", -62F, 0F, -6F).both("forearm", -6F, 0F, 0F).both("hand", 24F, 0F, 0F)
            .both("thigh", -12F, 0F, 0F).both("shin", 16F, 0F, 0F).both("foot", -4F, 0F, 0F));

    /** 砸地蓄力：压身、前爪上举。 */
    public static final Pose SLAM_GATHER = reach(pose()
            .p("whole", 0F, -1.2F, 0.5F)
            .r("body", 10F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", -16F, 0F, 0F)
            .both("arm", -54F, 0F, 14F).both("forearm", 22F, 0F, 0F).both("hand", -6F, 0F, 0F)
            .both("thigh", -8F, 0F, 0F).both("shin", 12F, 0F, 0F).both("foot", -4F, 0F, 0F));

    /** 砸地弹起：整体抬高、前爪高举。 */
    public static final Pose SLAM_SPRING = reach(pose()
            .p("whole", 0F, 3F, 0F)
            .r("whole", -12F, 0F, 0F).r("body", -6F, 0F, 0F).r("head", 8F, 0F, 0F)
            .both("arm", -130F, 0F, -4F).both("forearm", -10F, 0F, 0F)
            .both("thigh", 70F, 0F, 10F).both("shin", -120F, 0F, 0F).both("foot", 40F, 0F, 0F));

    /** 抓取蓄力：抬身后仰、张口、喉部鼓起。 */
    public static final Pose GRAB_DRAW = pose()
            .p("whole", 0F, 1.8F, 1.4F)
            .r("body", -12F, 0F, 0F).r("chest", -6F, 0F, 0F).r("head", 16F, 0F, 0F)
            .r("jaw", 12F, 0F, 0F).s("throat", 1.6F, 2.6F, 1.6F)
            .both("arm", -6F, 0F, 6F).both("forearm", 6F, 0F, 0F)
            .both("thigh", 12F, 0F, 0F).both("shin", -14F, 0F, 0F);

    /** 抓取前探：头前伸、大张口。 */
    public static final Pose GRAB_LUNGE = pose()
            .p("whole", 0F, 0.5F, -2.2F)
            .r("body", 10F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", -10F, 0F, 0F)
            .r("jaw", 50F, 0F, 0F).s("throat", 0.9F, 0.8F, 0.9F)
            .both("arm", -18F, 0F, 6F).both("forearm", 10F, 0F, 0F)
            .both("thigh", -4F, 0F, 0F).both("shin", 6F, 0F, 0F);

    /** 喘息：下沉低头、张口。 */
    public static final Pose GRAB_PANT = pose()
            .p("whole", 0F, -0.8F, 0F)
            .r("body", 8F, 0F, 0F).r("chest", 2F, 0F, 0F).r("head", -16F, 0F, 0F)
            .r("jaw", 26F, 0F, 0F)
            .both("arm", -6F, 0F, 6F).both("forearm", 12F, 0F, 0F)
            .both("thigh", -5F, 0F, 0F).both("shin", 8F, 0F, 0F);

    /** 吞咽：仰头闭口、喉部鼓满。 */
    public static final Pose GULP = pose()
            .p("whole", 0F, 2.5F, 1F)
            .r("body", -12F, 0F, 0F).r("chest", -6F, 0F, 0F).r("head", 22F, 0F, 0F)
            .r("jaw", 0F, 0F, 0F).s("throat", 1.9F, 2.8F, 1.9F)
            .both("arm", -8F, 0F, 8F).both("thigh", 12F, 0F, 0F).both("shin", -14F, 0F, 0F);

    /** 含物：微仰、喉部鼓起。 */
    public static final Pose MOUTHFUL = pose()
            .p("whole", 0F, 1.5F, 0.5F)
            .r("body", -6F, 0F, 0F).r("chest", -3F, 0F, 0F).r("head", 8F, 0F, 0F)
            .s("throat", 1.6F, 2.2F, 1.6F)
            .both("arm", -4F, 0F, 4F).both("thigh", 6F, 0F, 0F).both("shin", -8F, 0F, 0F);

    /** 咀嚼张口：抬头、开口。 */
    public static final Pose CHEW_OPEN = MOUTHFUL.with(pose()
            .r("head", 14F, 0F, 0F).r("jaw", 16F, 0F, 0F).s("throat", 1.4F, 1.9F, 1.4F));

    /** 咀嚼闭口：低头、闭口、喉部鼓起。 */
    public static final Pose CHEW_BITE = MOUTHFUL.with(pose()
            .p("whole", 0F, 1F, 0.2F)
            .r("head", -4F, 0F, 0F).r("jaw", 0F, 0F, 0F).s("throat", 1.9F, 2.6F, 1.9F));

    /** 后仰蓄势：抬头、喉部鼓满。 */
    public static final Pose HEAVE_BACK = pose()
            .p("whole", 0F, 3F, 1.2F)
            .r("body", -16F, 0F, 0F).r("chest", -8F, 0F, 0F).r("head", 26F, 0F, 0F)
            .r("jaw", 6F, 0F, 0F).s("throat", 2F, 3F, 2F)
            .both("arm", -10F, 0F, 10F).both("thigh", 16F, 0F, 0F).both("shin", -18F, 0F, 0F);

    /** 前吐：身体前压、大张口、喉部收缩。 */
    public static final Pose HEAVE_OUT = pose()
            .p("whole", 0F, 1F, -2.2F)
            .r("body", 10F, 0F, 0F).r("chest", 4F, 0F, 0F).r("head", -16F, 0F, 0F)
            .r("jaw", 56F, 0F, 0F).s("throat", 0.8F, 0.7F, 0.8F)
            .both("arm", -18F, 0F, 8F).both("forearm", 8F, 0F, 0F)
            .both("thigh", -4F, 0F, 0F).both("shin", 6F, 0F, 0F);

    /** 挥击扬爪：上身转向一侧、右前爪高抬外展。 */
    public static final Pose SWIPE_RAISE = pose()
            .p("whole", 0F, 1.5F, 0.5F)
            .r("body", -6F, 0F, 4F).r("chest", -6F, 18F, 6F).r("head", 6F, 10F, 0F).r("jaw", 10F, 0F, 0F)
            .r("right_arm", -40F, 0F, 82F).r("right_forearm", -26F, 0F, 26F).r("right_hand", -24F, 0F, 0F)
            .r("left_arm", -4F, 0F, -6F).r("left_forearm", 8F, 0F, 0F)
            .both("thigh", 6F, 0F, 0F).both("shin", -8F, 0F, 0F);

    /** 挥击：上身反向扭转、右前爪挥下。 */
    public static final Pose SWIPE_STRIKE = pose()
            .p("whole", 0F, 0.5F, -1.2F)
            .r("body", 6F, 0F, -4F).r("chest", 4F, -22F, -6F).r("head", -6F, -14F, 0F).r("jaw", 22F, 0F, 0F)
            .r("right_arm", -66F, 0F, -16F).r("right_forearm", -4F, 0F, 30F).r("right_hand", 10F, 0F, 0F)
            .r("left_arm", -6F, 0F, 4F).r("left_forearm", 10F, 0F, 0F)
            .both("thigh", -4F, 0F, 0F).both("shin", 6F, 0F, 0F);

    /** 挥击收势：上身继续扭转、右前爪挥过。 */
    public static final Pose SWIPE_FOLLOW = pose()
            .p("whole", 0F, 0F, -0.8F)
            .r("body", 6F, 0F, -4F).r("chest", 4F, -30F, -4F).r("head", -6F, -18F, 0F).r("jaw", 14F, 0F, 0F)
            .r("right_arm", -52F, 0F, -30F).r("right_forearm", -2F, 0F, 24F).r("right_hand", 14F, 0F, 0F)
            .r("left_arm", -4F, 0F, 6F).r("left_forearm", 8F, 0F, 0F);

    /** 受击后缩：后仰、张口、前爪外展。 */
    public static final Pose FLINCH = reach(pose()
            .p("whole", 0F, 0.5F, 1.5F)
            .r("body", -16F, 0F, 0F).r("chest", -6F, 0F, 0F).r("head", -22F, 0F, 0F).r("jaw", 24F, 0F, 0F)
            .both("arm", -24F, 0F, 30F).both("forearm", -10F, 0F, 0F));

    /** 轻度后缩：头胸侧偏。 */
    public static final Pose FLINCH_B = pose()
            .p("whole", 0F, 0F, 0.8F)
            .r("body", -8F, 0F, 0F).r("head", -10F, 14F, 0F).r("chest", -3F, 10F, 0F)
            .both("arm", -8F, 0F, 8F);
}
