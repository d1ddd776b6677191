/*
 * Holds a fixed table of keyframe poses for one boss skeleton. Each pose maps bone names to x, y,
 * z float triples for rotation in degrees, position offset and scale. Constants are built by
 * chaining r, p, s and both on an empty Pose from pose(). Derived poses come from copy, with,
 * mirror and rattle, each of which returns a new Pose and leaves its inputs unread-only. Static
 * fields initialize in textual order, so a constant can only be derived from constants declared
 * above it, as WALK_B is from WALK_A.
 */
package com.elneren.wukong.client.boss.langbawbaw;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Boss 的关键姿态表：每个 pose 按骨骼名记录旋转、位移和缩放。
 */
public final class LangBawBawPoses
{
    /**
     * A Pose is three insertion-ordered maps from bone name to a float[3] in x, y, z order. A bone
     * absent from a map simply has no entry. Only rattle supplies a default, and only for body and
     * head. The maps and arrays are public and shared, so a caller that wants a variant of a
     * constant should start from copy() or with() rather than writing into the constant's maps.
     */
    public static final class Pose
    {
        /**
         * Rotation triples per bone. both and mirror treat index 1 and 2 (y and z) as the
         * components that change sign between the right_ and left_ side, while index 0 (x) is
         * kept.
         */
        public final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Position offsets per bone. Every p call in this table uses the single key "whole".
         * mirror negates index 0 (x) here and keeps y and z.
         */
        public final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * Scale triples per bone. Only SWELL sets one, for "throat". mirror copies these
         * unchanged, so scale carries no handedness.
         */
        public final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Stores a fresh array and returns this, so it mutates the pose being built. A second r
         * for the same bone replaces the first value but keeps that bone's original position in
         * iteration order, because LinkedHashMap.put on an existing key does not reorder.
         */
        public Pose r(String bone, float x, float y, float z) { this.rot.put(bone, new float[]{x, y, z}); return this; }
        /** right_/left_ 成对旋转，左侧 rot.y/z 取反。 */
        public Pose both(String k, float x, float y, float z) { this.rot.put("right_" + k, new float[]{x, y, z}); this.rot.put("left_" + k, new float[]{x, -y, -z}); return this; }
        /**
         * Same overwrite and chaining rule as r, applied to the position map.
         */
        public Pose p(String bone, float x, float y, float z) { this.pos.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Same overwrite and chaining rule as r, applied to the scale map.
         */
        public Pose s(String bone, float x, float y, float z) { this.scale.put(bone, new float[]{x, y, z}); return this; }

        /**
         * Deep copy that keeps key order. The maps are walked in insertion order into new
         * LinkedHashMaps, and each array is cloned. Later writes to the copy's arrays therefore
         * never reach this pose, and the reverse also holds.
         */
        public Pose copy()
        {
            // Starts from an empty Pose so the copy shares no map with this one.
            Pose p = new Pose();
            // clone() on a float[] gives an independent array of the same three values. Putting v
            // itself would leave both poses editing the same array.
            this.rot.forEach((k, v) -> p.rot.put(k, v.clone()));
            this.pos.forEach((k, v) -> p.pos.put(k, v.clone()));
            this.scale.forEach((k, v) -> p.scale.put(k, v.clone()));
            // The result has the same keys in the same order as this pose, so iterating it visits
            // bones in the sequence the builder calls added them.
            return p;
        }

        /** Other overrides this pose on conflicts. */
        public Pose with(Pose other)
        {
            // Starts from a deep copy, so this pose, often a shared constant, is left exactly as
            // declared.
            Pose p = this.copy();
            // other's entries are put after this pose's entries, so its value wins for any bone in
            // both. Bones only in this pose survive, and bones only in other are appended at the
            // end of iteration order. For example, BREATHE.with(pose().r("jaw", 10, 0, 0)) keeps
            // all of BREATHE and adds jaw.
            other.rot.forEach((k, v) -> p.rot.put(k, v.clone()));
            // The override is per bone and per map. If other sets only rot for a bone, that bone's
            // pos and scale still come from this pose.
            other.pos.forEach((k, v) -> p.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> p.scale.put(k, v.clone()));
            // other is only read, and its arrays are cloned, so later edits to the result do not
            // reach either input.
            return p;
        }

        /** Left-right mirror: swap L/R, negate rot y/z and pos x. */
        public Pose mirror()
        {
            // Builds from an empty Pose. Each entry is written under its swapped name, so a right_
            // bone and its left_ partner trade places and both end up present. Mirroring twice
            // restores the original keys, order and values.
            Pose p = new Pose();
            // New arrays are built here, so the mirror shares nothing with this pose. For example,
            // WALK_A's right_leg (10.1, -10.2, -0.1) becomes left_leg (10.1, 10.2, 0.1). A pair
            // made by both already has this relation, so symmetric poses mirror to themselves.
            this.rot.forEach((k, v) -> p.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            // Only x is negated for positions, so a "whole" offset of (0, 0.4, 2) stays at the
            // same height and depth and only changes side.
            this.pos.forEach((k, v) -> p.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            // Scale is cloned without any sign change. Only the bone name is swapped.
            this.scale.forEach((k, v) -> p.scale.put(swap(k), v.clone()));
            return p;
        }

        /**
         * The prefix lengths 6 and 5 match "right_" and "left_", so substring keeps the rest of
         * the name, as in "right_arm" to "left_arm". The check is case-sensitive, and any name
         * with neither prefix, such as body, head, jaw or whole, maps to itself.
         */
        private static String swap(String bone)
        {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            // Unprefixed bones are returned as is. This is why mirror keeps central bones under
            // the same key and changes only their values.
            return bone;
        }
    }

    /**
     * Returns a new empty Pose on every call, so each builder chain mutates its own instance and
     * never a shared one. STAND is exactly this empty pose, with no bone entries at all.
     */
    public static Pose pose() { return new Pose(); }

    /** Rattle on top of a base pose: body and head turn against each other on Y and both lean on Z.
     *  Bones missing from the base count as 0°. */
    private static final float[] ZERO = {0, 0, 0};
    /**
     * Returns base with only body and head replaced. body gets +0.5·amp on y and +amp on z; head
     * gets −0.8·amp on y and +0.6·amp on z; x is kept from base. With BREATHE and amp 4, body
     * (−1.5, 0, 0) becomes (−1.5, 2, 4) and head (1.5, 0, 0) becomes (1.5, −3.2, 2.4). amp 0
     * reproduces base's values, and a negative amp reverses the twist and lean.
     */
    public static Pose rattle(Pose base, float amp)
    {
        // The shared ZERO array is only read here, because its components are copied into new
        // arrays by r. ZERO itself is never put into a pose.
        float[] body = base.rot.getOrDefault("body", ZERO);
        float[] head = base.rot.getOrDefault("head", ZERO);
        // Going through with() keeps every other bone, and base's pos and scale, from base. It
        // also leaves base unchanged, so rattle can be applied to a shared constant.
        return base.with(pose()
            .r("body", body[0], body[1] + amp * 0.5f, body[2] + amp)
            .r("head", head[0], head[1] - amp * 0.8f, head[2] + amp * 0.6f));
    }

    // ==================== 底模 ====================
    // 站立：全部 0°
    public static final Pose STAND = pose();
    /**
     * SWELL holds only a throat scale and no rotation or position. Applied through with() onto
     * another pose, it adds or replaces that one entry and keeps everything else.
     */
    public static final Pose SWELL = pose()
            .s("throat", 1.400f, 2.200f, 1.400f);
    // 静止呼吸
    public static final Pose BREATHE = pose()
            .p("whole", 0.000f, 0.400f, 0.000f)
            .r("body", -1.500f, 0.000f, 0.000f)
            .r("head", 1.500f, 0.000f, 0.000f)
            .both("arm", 5.600f, 2.600f, 1.300f)
            .both("forearm", -10.000f, 0.000f, 0.000f)
            .both("hand", 11.100f, -3.900f, -12.000f)
            .both("leg", 1.500f, 1.200f, 0.000f)
            .both("shin", -1.900f, 0.000f, 0.000f)
            .both("foot", 0.900f, 0.200f, 0.400f);
    // 蹲坐
    public static final Pose CROUCHED = pose()
            .p("whole", 0.000f, -2.500f, 0.000f)
            .r("body", 6.000f, 0.000f, 0.000f)
            .r("head", -6.000f, 0.000f, 0.000f)
            .both("arm", -17.500f, -15.600f, -11.600f)
            .both("forearm", 32.900f, 0.000f, 0.000f)
            .both("hand", -20.500f, 14.800f, 31.500f)
            .both("leg", -8.900f, -9.100f, -0.100f)
            .both("shin", 10.400f, 0.000f, 0.000f)
            .both("foot", -4.800f, -1.300f, -4.400f);
    // 坐姿
    public static final Pose SITTING = pose()
            .p("whole", 0.000f, -2.000f, 0.000f)
            .r("body", 4.000f, 0.000f, 0.000f)
            .r("head", 10.000f, 0.000f, 0.000f)
            .both("arm", -14.300f, -10.900f, -8.200f)
            .both("forearm", 25.800f, 0.000f, 0.000f)
            .both("hand", -17.900f, 11.300f, 25.400f)
            .both("leg", -7.200f, -7.000f, -0.100f)
            .both("shin", 8.500f, 0.000f, 0.000f)
            .both("foot", -4.200f, -0.900f, -3.000f);
    // 咆哮：仰头张颌
    public static final Pose ROARING = pose()
            .p("whole", 0.000f, 0.500f, 2.000f)
            .r("body", -16.000f, 0.000f, 0.000f)
            .r("chest", -8.000f, 0.000f, 0.000f)
            .r("head", -26.000f, 0.000f, 0.000f)
            .r("jaw", 34.000f, 0.000f, 0.000f)
            .both("arm", 25.700f, 32.500f, 12.100f)
            .both("forearm", -42.600f, 0.000f, 0.000f)
            .both("hand", 80.500f, 6.500f, -85.500f)
            .both("leg", -3.300f, 10.100f, 0.200f)
            .both("shin", 2.900f, 0.000f, 0.000f)
            .both("foot", 2.000f, 1.400f, 8.200f);
    // 仰头张颌
    public static final Pose HEAD_UP = pose()
            .p("whole", 0.000f, 0.500f, 0.000f)
            .r("body", -6.000f, 0.000f, 0.000f)
            .r("head", -16.000f, 0.000f, 0.000f)
            .r("jaw", 26.000f, 0.000f, 0.000f)
            .both("arm", 22.700f, 7.600f, 1.800f)
            .both("forearm", -42.600f, 0.000f, 0.000f)
            .both("hand", 114.400f, -8.600f, -115.000f)
            .both("leg", 1.900f, 1.500f, 0.000f)
            .both("shin", -2.400f, 0.000f, 0.000f)
            .both("foot", 1.100f, 0.200f, 0.400f);
    // ==================== 战斗姿态 ====================
    // 后撤蓄力
    public static final Pose DRAW_BACK = pose()
            .p("whole", 0.000f, 0.000f, 1.500f)
            .r("body", -8.000f, 0.000f, 0.000f)
            .r("head", -12.000f, 0.000f, 0.000f)
            .r("jaw", 6.000f, 0.000f, 0.000f)
            .both("arm", 22.300f, 8.600f, 0.500f)
            .both("forearm", -42.600f, 0.000f, 0.000f)
            .both("hand", 120.900f, -9.700f, -120.700f)
            .both("leg", -4.200f, 6.500f, 0.100f)
            .both("shin", 4.100f, 0.000f, 0.000f)
            .both("foot", 0.700f, 1.000f, 5.800f);
    // 前扑张颌
    public static final Pose LUNGE = pose()
            .p("whole", 0.000f, -1.000f, -2.000f)
            .r("body", 10.000f, 0.000f, 0.000f)
            .r("head", 10.000f, 0.000f, 0.000f)
            .r("jaw", 40.000f, 0.000f, 0.000f)
            .both("arm", -23.800f, -7.300f, 3.300f)
            .both("forearm", 40.200f, 0.000f, 0.000f)
            .both("hand", -3.200f, 15.500f, -0.500f)
            .both("leg", 3.300f, -10.500f, -0.100f)
            .both("shin", -2.600f, 0.000f, 0.000f)
            .both("foot", -2.700f, -1.600f, -7.800f);
    // 含满口
    public static final Pose MOUTH_FULL = pose()
            .p("whole", 0.000f, 0.500f, 0.000f)
            .r("body", -4.000f, 0.000f, 0.000f)
            .r("head", -6.000f, 0.000f, 0.000f)
            .both("arm", 13.300f, 5.500f, 1.800f)
            .both("forearm", -24.500f, 0.000f, 0.000f)
            .both("hand", 39.500f, -8.900f, -40.500f)
            .both("leg", 1.900f, 1.500f, 0.000f)
            .both("shin", -2.400f, 0.000f, 0.000f)
            .both("foot", 1.100f, 0.200f, 0.400f);
    // 咀嚼：点头、动颌
    public static final Pose CHEW = pose()
            .p("whole", 0.000f, 0.000f, 0.000f)
            .r("body", 2.000f, 0.000f, 0.000f)
            .r("head", 6.000f, 0.000f, 0.000f)
            .r("jaw", 10.000f, 0.000f, 0.000f)
            .both("arm", -3.400f, -2.400f, -0.400f)
            .both("forearm", 6.300f, 0.000f, 0.000f)
            .both("hand", -3.100f, 2.600f, 3.400f)
            .both("leg", 0.000f, 0.000f, 0.000f)
            .both("shin", 0.000f, 0.000f, 0.000f)
            .both("foot", -0.200f, 0.100f, 0.200f);
    // 吐出：前倾、张大颌
    public static final Pose SPIT_OUT = pose()
            .p("whole", 0.000f, -0.500f, -1.500f)
            .r("body", 8.000f, 0.000f, 0.000f)
            .r("head", 4.000f, 0.000f, 0.000f)
            .r("jaw", 44.000f, 0.000f, 0.000f)
            .both("arm", -18.100f, -5.400f, 3.200f)
            .both("forearm", 31.500f, 0.000f, 0.000f)
            .both("hand", -1.800f, 12.600f, -1.600f)
            .both("leg", 3.100f, -7.100f, -0.100f)
            .both("shin", -2.800f, 0.000f, 0.000f)
            .both("foot", -1.500f, -1.000f, -5.700f);
    // 横扫·举：右臂抬起，胸口扭转
    public static final Pose SWIPE_RAISE = pose()
            .p("whole", 0.000f, 1.000f, 0.500f)
            .r("body", -14.000f, 0.000f, 0.000f)
            .r("chest", 0.000f, 22.000f, 6.000f)
            .r("head", 6.000f, -14.000f, 0.000f)
            .r("right_arm", 17.300f, -57.800f, -76.000f)
            .r("right_forearm", 63.800f, 0.000f, 0.000f)
            .r("right_hand", 0.000f, 0.000f, 0.000f)
            .r("left_arm", -12.300f, -11.500f, -2.400f)
            .r("left_forearm", -20.600f, 0.000f, 0.000f)
            .r("left_hand", 5.900f, 10.000f, 4.300f)
            .r("right_leg", 2.500f, 4.800f, 0.100f)
            .r("right_shin", -3.300f, 0.000f, 0.000f)
            .r("right_foot", 2.500f, 0.600f, 2.500f)
            .r("left_leg", 2.500f, -4.800f, -0.100f)
            .r("left_shin", -3.300f, 0.000f, 0.000f)
            .r("left_foot", 2.500f, -0.600f, -2.500f);
    // 横扫·挥
    public static final Pose SWIPE_STRIKE = pose()
            .p("whole", 0.000f, -1.000f, -0.500f)
            .r("body", 8.000f, 0.000f, 0.000f)
            .r("chest", 0.000f, -26.000f, -6.000f)
            .r("head", -4.000f, 18.000f, 0.000f)
            .r("right_arm", 16.400f, -33.400f, 69.100f)
            .r("right_forearm", -6.500f, 0.000f, 0.000f)
            .r("right_hand", 96.300f, -3.800f, -66.800f)
            .r("left_arm", 30.100f, -0.800f, 2.600f)
            .r("left_forearm", -17.400f, 0.000f, 0.000f)
            .r("left_hand", 58.500f, 4.200f, 63.200f)
            .r("right_leg", -2.000f, -5.200f, -0.100f)
            .r("right_shin", 2.800f, 0.000f, 0.000f)
            .r("right_foot", -2.800f, -0.700f, -2.600f)
            .r("left_leg", -2.000f, 5.200f, 0.100f)
            .r("left_shin", 2.800f, 0.000f, 0.000f)
            .r("left_foot", -2.800f, 0.700f, 2.600f);
    // 跃起：腾空屈腿
    public static final Pose LEAP_UP = pose()
            .p("whole", 0.000f, 2.000f, 0.000f)
            .r("body", -6.000f, 0.000f, 0.000f)
            .r("head", -10.000f, 0.000f, 0.000f)
            .both("arm", 7.900f, -28.300f, -38.900f)
            .both("forearm", 14.400f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 42.700f, -6.900f, -0.100f)
            .both("shin", -42.000f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 俯冲
    public static final Pose DIVE = pose()
            .r("body", 22.000f, 0.000f, 0.000f)
            .r("head", -18.000f, 0.000f, 0.000f)
            .r("jaw", 20.000f, 0.000f, 0.000f)
            .both("arm", -77.200f, -26.300f, 41.100f)
            .both("forearm", 29.300f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 12.800f, -39.400f, -0.300f)
            .both("shin", -9.400f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 摔趴在地
    public static final Pose SPLATTED = pose()
            .p("whole", 0.000f, -8.000f, -1.000f)
            .r("body", 28.000f, 0.000f, 0.000f)
            .r("chest", 8.000f, 0.000f, 0.000f)
            .r("head", -30.000f, 0.000f, 0.000f)
            .both("arm", 74.000f, -11.700f, -145.200f)
            .both("forearm", 45.200f, 0.000f, 0.000f)
            .both("hand", -8.500f, 63.200f, 122.100f)
            .both("leg", -11.400f, -46.300f, -0.300f)
            .both("shin", -18.800f, 0.000f, 0.000f)
            .both("foot", 44.100f, 59.200f, -90.000f);
    // 撑起身
    public static final Pose PUSH_UP = pose()
            .p("whole", 0.000f, -4.000f, 0.000f)
            .r("body", 14.000f, 0.000f, 0.000f)
            .r("head", -12.000f, 0.000f, 0.000f)
            .both("arm", -18.800f, -35.000f, -31.200f)
            .both("forearm", 53.500f, 0.000f, 0.000f)
            .both("hand", -24.500f, 27.400f, 54.500f)
            .both("leg", -13.700f, -16.300f, -0.100f)
            .both("shin", 15.400f, 0.000f, 0.000f)
            .both("foot", -6.100f, -2.600f, -10.300f);
    // 拳砸·举
    public static final Pose FIST_RISE = pose()
            .p("whole", 0.000f, 5.000f, 2.000f)
            .r("body", -48.000f, 0.000f, 0.000f)
            .r("chest", -10.000f, 0.000f, 0.000f)
            .r("head", 16.000f, 0.000f, 0.000f)
            .both("arm", 1.400f, -9.200f, -38.400f)
            .both("forearm", 51.000f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 31.200f, 32.700f, 2.400f)
            .both("shin", -22.100f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 拳砸·落
    public static final Pose FIST_SMASH = pose()
            .p("whole", 0.000f, -2.000f, -1.000f)
            .r("body", 22.000f, 0.000f, 0.000f)
            .r("chest", 6.000f, 0.000f, 0.000f)
            .r("head", -14.000f, 0.000f, 0.000f)
            .both("arm", -26.600f, -47.700f, 66.400f)
            .both("forearm", 22.400f, 0.000f, 0.000f)
            .both("hand", 54.000f, 58.100f, -33.400f)
            .both("leg", -3.600f, -10.900f, -0.100f)
            .both("shin", 5.100f, 0.000f, 0.000f)
            .both("foot", -5.300f, -1.600f, -5.700f);
    // 砸地·举
    public static final Pose SLAM_HIGH = pose()
            .p("whole", 0.000f, 3.000f, 1.000f)
            .r("body", -30.000f, 0.000f, 0.000f)
            .r("chest", -6.000f, 0.000f, 0.000f)
            .r("head", 8.000f, 0.000f, 0.000f)
            .both("arm", -12.500f, -44.700f, -21.500f)
            .both("forearm", 69.400f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 13.900f, 10.000f, 0.100f)
            .both("shin", -8.100f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 砸地·落
    public static final Pose SLAM = pose()
            .p("whole", 0.000f, -2.000f, -1.000f)
            .r("body", 18.000f, 0.000f, 0.000f)
            .r("chest", 4.000f, 0.000f, 0.000f)
            .r("head", -10.000f, 0.000f, 0.000f)
            .both("arm", -8.500f, -43.600f, 36.800f)
            .both("forearm", 11.400f, 0.000f, 0.000f)
            .both("hand", 48.400f, 33.500f, -27.800f)
            .both("leg", -3.600f, -10.900f, -0.100f)
            .both("shin", 5.100f, 0.000f, 0.000f)
            .both("foot", -5.300f, -1.600f, -5.700f);
    // 拍手·张臂
    public static final Pose CLAP_WIDE = pose()
            .p("whole", 0.000f, 3.000f, 1.000f)
            .r("body", -24.000f, 0.000f, 0.000f)
            .r("head", -6.000f, 0.000f, 0.000f)
            .both("arm", -64.900f, -42.300f, -13.300f)
            .both("forearm", 36.100f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 13.900f, 10.000f, 0.100f)
            .both("shin", -8.100f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 拍手·合掌
    public static final Pose CLAP = pose()
            .p("whole", 0.000f, 0.000f, 0.000f)
            .r("body", -12.000f, 0.000f, 0.000f)
            .r("head", 4.000f, 0.000f, 0.000f)
            .both("arm", 47.100f, -17.200f, -6.300f)
            .both("forearm", -12.500f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 0.000f, 0.000f, 0.000f)
            .both("shin", 0.000f, 0.000f, 0.000f)
            .both("foot", -0.200f, 0.100f, 0.200f);
    // 冲撞·后仰
    public static final Pose BUMP_REAR = pose()
            .p("whole", 0.000f, 4.000f, 2.000f)
            .r("body", -46.000f, 0.000f, 0.000f)
            .r("head", 20.000f, 0.000f, 0.000f)
            .both("arm", -50.000f, 16.000f, -13.200f)
            .both("forearm", 28.300f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 12.200f, 16.800f, 0.300f)
            .both("shin", -16.500f, 0.000f, 0.000f)
            .both("foot", 12.800f, 1.000f, 4.900f);
    // 冲撞·前冲
    public static final Pose BUMP_CHARGE = pose()
            .p("whole", 0.000f, 0.000f, -2.000f)
            .r("body", -28.000f, 0.000f, 0.000f)
            .r("head", 16.000f, 0.000f, 0.000f)
            .both("arm", -56.600f, 0.700f, -14.200f)
            .both("forearm", 39.300f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 21.600f, -10.300f, -0.100f)
            .both("shin", -16.800f, 0.000f, 0.000f)
            .both("foot", -14.300f, -1.000f, 3.300f);
    // ==================== 踢击 ====================
    // 踢·准备
    public static final Pose KICK_READY = pose()
            .p("whole", 0.000f, -1.000f, -1.000f)
            .r("body", 14.000f, 0.000f, 0.000f)
            .r("head", -10.000f, 0.000f, 0.000f)
            .both("arm", -24.200f, -19.000f, -6.500f)
            .both("forearm", 43.700f, 0.000f, 0.000f)
            .both("hand", -13.600f, 16.800f, 19.500f)
            .both("leg", -23.900f, -7.800f, -0.100f)
            .both("shin", 33.300f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 踢
    public static final Pose KICK = pose()
            .p("whole", 0.000f, 3.000f, -3.000f)
            .r("body", 30.000f, 0.000f, 0.000f)
            .r("head", -20.000f, 0.000f, 0.000f)
            .both("arm", -9.500f, -41.500f, -21.100f)
            .both("forearm", 40.100f, 0.000f, 0.000f)
            .both("hand", -23.100f, 19.000f, 39.700f)
            .both("leg", 89.300f, -36.800f, 46.700f)
            .both("shin", -93.900f, 0.000f, 0.000f)
            .both("foot", 0.000f, 0.000f, 0.000f);
    // 前推：右臂前伸
    public static final Pose PUSH_REACH = pose()
            .p("whole", 0.000f, -1.500f, -1.500f)
            .r("body", 12.000f, 0.000f, 0.000f)
            .r("chest", 0.000f, -14.000f, 0.000f)
            .r("head", -6.000f, 10.000f, 0.000f)
            .r("right_arm", 3.400f, -32.700f, 39.200f)
            .r("right_forearm", -17.100f, 0.000f, 0.000f)
            .r("right_hand", 60.200f, 11.400f, -33.800f)
            .r("left_arm", -2.900f, 8.700f, 1.900f)
            .r("left_forearm", 28.300f, 0.000f, 0.000f)
            .r("left_hand", -2.300f, -10.900f, 0.100f)
            .r("right_leg", -0.100f, -10.700f, -0.100f)
            .r("right_shin", 1.300f, 0.000f, 0.000f)
            .r("right_foot", -4.300f, -1.600f, -6.500f)
            .r("left_leg", -0.100f, 10.700f, 0.100f)
            .r("left_shin", 1.300f, 0.000f, 0.000f)
            .r("left_foot", -4.300f, 1.600f, 6.500f);
    // 抓石板
    public static final Pose SLAB_GRAB = pose()
            .p("whole", 0.000f, -2.500f, -1.000f)
            .r("body", 16.000f, 0.000f, 0.000f)
            .r("head", -10.000f, 0.000f, 0.000f)
            .both("arm", 2.100f, -31.000f, 21.600f)
            .both("forearm", 28.400f, 0.000f, 0.000f)
            .both("hand", 21.100f, 41.000f, -12.600f)
            .both("leg", -5.100f, -12.900f, -0.100f)
            .both("shin", 6.900f, 0.000f, 0.000f)
            .both("foot", -6.300f, -1.900f, -6.800f);
    // 举石板
    public static final Pose SLAB_LIFT = pose()
            .p("whole", 0.000f, 3.000f, 2.000f)
            .r("body", -36.000f, 0.000f, 0.000f)
            .r("chest", -6.000f, 0.000f, 0.000f)
            .r("head", 10.000f, 0.000f, 0.000f)
            .both("arm", -3.400f, -22.600f, -29.400f)
            .both("forearm", 41.200f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 7.600f, 15.200f, 0.300f)
            .both("shin", -10.400f, 0.000f, 0.000f)
            .both("foot", 8.700f, 1.300f, 7.100f);
    // 连投·举
    public static final Pose BARRAGE_RAISE = pose()
            .p("whole", 0.000f, 2.000f, 1.000f)
            .r("body", -28.000f, 0.000f, 0.000f)
            .r("head", -10.000f, 0.000f, 0.000f)
            .both("arm", -65.800f, -59.100f, -2.600f)
            .both("forearm", 58.100f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", 5.300f, 9.200f, 0.100f)
            .both("shin", -7.200f, 0.000f, 0.000f)
            .both("foot", 5.500f, 0.900f, 4.000f);
    // 投掷
    public static final Pose HURLING = pose()
            .p("whole", 0.000f, -1.000f, -1.000f)
            .r("body", 6.000f, 0.000f, 0.000f)
            .r("head", -6.000f, 0.000f, 0.000f)
            .both("arm", -11.500f, -50.700f, 20.500f)
            .both("forearm", 23.100f, 0.000f, 0.000f)
            .both("hand", 0.000f, 0.000f, 0.000f)
            .both("leg", -0.300f, -7.100f, -0.100f)
            .both("shin", 1.100f, 0.000f, 0.000f)
            .both("foot", -2.900f, -1.000f, -4.200f);
    // 踉跄
    public static final Pose REELING = pose()
            .p("whole", 0.000f, 0.500f, 2.000f)
            .r("body", -14.000f, 0.000f, 6.000f)
            .r("head", 12.000f, 10.000f, 0.000f)
            .both("arm", 23.400f, 11.900f, -7.600f)
            .both("forearm", -42.600f, 0.000f, 0.000f)
            .both("hand", 167.100f, -11.500f, -164.500f)
            .both("leg", -3.300f, 10.100f, 0.200f)
            .both("shin", 2.900f, 0.000f, 0.000f)
            .both("foot", 2.000f, 1.400f, 8.200f);
    // 行走两帧：B 为 A 的左右镜像
    public static final Pose WALK_A = pose()
            .r("right_arm", 4.100f, -21.300f, -25.100f)
            .r("right_forearm", 3.700f, 0.000f, 0.000f)
            .r("right_hand", -44.100f, 14.200f, 67.100f)
            .r("left_arm", -5.200f, -11.300f, -14.600f)
            .r("left_forearm", 15.400f, 0.000f, 0.000f)
            .r("left_hand", 18.800f, -11.300f, 31.700f)
            .r("right_leg", 10.100f, -10.200f, -0.100f)
            .r("right_shin", -11.100f, 0.000f, 0.000f)
            .r("right_foot", 2.200f, -1.500f, -12.100f)
            .r("left_leg", -29.100f, -7.300f, -0.100f)
            .r("left_shin", 25.400f, 0.000f, 0.000f)
            .r("left_foot", 10.200f, -0.400f, 2.100f);
    /**
     * This line must stay below WALK_A, because static fields initialize in textual order. Placed
     * above it, WALK_A would still be null here and class initialization would fail. WALK_A has no
     * pos or scale entries, so WALK_B has none either. Its right_arm (4.1, −21.3, −25.1) becomes
     * WALK_B's left_arm (4.1, 21.3, 25.1).
     */
    public static final Pose WALK_B = WALK_A.mirror();

    /**
     * The private constructor keeps the class from being instantiated, since all of its poses and
     * helpers are static.
     */
    private LangBawBawPoses() {}
}
