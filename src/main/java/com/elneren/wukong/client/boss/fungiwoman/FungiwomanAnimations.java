/*
 * Builds the boss's client-side keyframe animations in code. A pose is a sparse per-bone table of
 * rotation in degrees, position and scale, and named poses are layered with with(), which copies,
 * and turned(), which sets the whole bone's yaw. clip() takes alternating tick times and poses,
 * gathers every bone any pose mentions, and emits one channel per bone and property, filling gaps
 * with zero, or with unit scale. The static block fills a table that clip(int) reads by action
 * number, and two of its entries time their keys from tick lists on FungiwomanEntity. Static
 * fields initialize in text order, so each pose must be declared above everything that uses it, or
 * that use would read null.
 */
package com.elneren.wukong.client.boss.fungiwoman;

import com.elneren.wukong.boss.fungiwoman.FungiwomanEntity;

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
 * 真菌女子 Boss 的代码动画:用姿势样片拼出关键帧曲目,按动作序号取用。
 */
public final class FungiwomanAnimations {

    /**
     * Fallback for a rotation or position a pose leaves out, so an unmentioned bone is driven back
     * to rest at that key; the array is shared and only read here.
     */
    private static final float[] ZERO = {0, 0, 0};
    /**
     * Fallback for a missing scale, which means natural size rather than collapsed to zero.
     */
    private static final float[] ONE = {1, 1, 1};
    /** 旋转通道走线性插值的骨(整体 yaw 旋转用)。 */
    private static final Set<String> SPIN_BONES = Set.of("whole");
    /** 瞬切小量:-360° 之后紧跟 0° 的间隔(ticks)。 */
    private static final float SNAP = 0.02F;

    /**
     * Holds only static data and helpers, so no instance is ever made.
     */
    private FungiwomanAnimations() {}

    /** 一个姿势样片:各骨的旋转(度)、位移与缩放。{@code both(base, …)} 同时摆
     *  {@code right_}/{@code left_} 一对镜像骨,左侧 y、z 取反。 */
    static final class Pose {
        /**
         * Bone name to a three-float vector; insertion order is kept and later decides channel
         * order in clip().
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();
        final Map<String, float[]> scale = new LinkedHashMap<>();

        /**
         * Writing the same bone twice keeps only the last vector; r, p and s return this so a
         * fresh pose can be built in one chain.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Example: both("thigh", 1, 2, 3) sets right_thigh to (1, 2, 3) and left_thigh to (1, -2,
         * -3).
         */
        Pose both(String base, float x, float y, float z) {
            rot.put("right_" + base, new float[]{x, y, z});
            rot.put("left_" + base, new float[]{x, -y, -z});
            return this;
        }
        Pose p(String bone, float x, float y, float z) { pos.put(bone, new float[]{x, y, z}); return this; }
        Pose s(String bone, float x, float y, float z) { scale.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Clones each vector as well as each map, so editing the copy never reaches the shared
         * static poses.
         */
        Pose copy() {
            Pose c = new Pose();
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }
        /** 把另一个姿势的同名骨覆盖上来。 */
        Pose with(Pose other) {
            // Starts from a copy, so neither this pose nor other is changed; the result holds the
            // union of bones, and where both name a bone, other's vector wins.
            Pose c = copy();
            other.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            other.scale.forEach((k, v) -> c.scale.put(k, v.clone()));
            return c;
        }

        /** 把 whole 骨的 yaw 设为 degrees,x、z 保留。 */
        Pose turned(float degrees) {
            // With no whole rotation set, x and z fall back to 0; SPIN_OUT.turned(-60) gives whole
            // (0, -60, 0).
            float[] w = rot.getOrDefault("whole", ZERO);
            // Goes through with(), so the receiver stays untouched and the same static pose can be
            // turned to several angles in one clip.
            return with(pose().r("whole", w[0], degrees, w[2]));
        }
    }

    /**
     * Fresh empty pose; each chain that starts here owns its maps.
     */
    static Pose pose() { return new Pose(); }

    // ---- 姿势 ----

    /** 基础直立站姿。 */
    static final Pose STANCE = pose()
            .r("right_arm", -14, 0, 16).r("right_forearm", -36, 0, 0).r("staff", 36, 0, -22)
            .r("left_arm", 6, 0, -12).r("left_forearm", -14, 0, 0)
            .r("head", -8, 0, 0);
    /** 慢呼吸 B 拍。 */
    static final Pose STANCE_B = STANCE.with(pose().p("whole", 0, -0.4F, 0)
            .r("chest", 3, 4, 0).r("head", -12, -6, 4).r("left_arm", 10, 0, -16));
    /** 蜷缩待出:花伞与菌丝缩到几乎为零。 */
    static final Pose CURLED = pose()
            .p("whole", 0, -2.0F, 0).r("chest", 10, 0, 0).r("neck", -30, 0, 0).r("head", -14, 0, 0)
            .r("right_arm", 10, 0, 6).r("right_forearm", 0, 0, 0).r("staff", 180, 0, 0)
            .r("left_arm", 20, 0, -6).r("left_forearm", -100, 0, 0)
            .both("thigh", -30, 0, 0).both("shin", 30, 0, 0)
            .s("frill", 0.05F, 0.05F, 1).s("right_hypha", 0.05F, 0.05F, 1).s("left_hypha", 0.05F, 0.05F, 1);
    /** 爬出的两帧。 */
    static final Pose CLIMB_A = pose()
            .p("whole", 0, -1.0F, 0).r("chest", 18, 0, 6).r("neck", -24, 0, 0).r("head", -10, 0, 0)
            .r("right_arm", 0, 0, 12).r("right_forearm", 0, 0, 0).r("staff", 180, 0, 0)
            .r("left_arm", -150, 0, -20).r("left_forearm", -10, 0, 0)
            .s("frill", 0.2F, 0.2F, 1);
    /**
     * Across the emerge clip the frill scale rises 0.05, 0.2, 0.4, 0.6, 0.8, then 1.15 on
     * STAFF_UP, and eases to 1 at the closing STANCE, which has no frill scale and so takes ONE.
     */
    static final Pose CLIMB_B = pose()
            .p("whole", 0, -0.6F, 0).r("chest", 22, 0, -6).r("neck", -20, 0, 0).r("head", -6, 0, 0)
            .r("right_arm", -10, 0, 16).r("right_forearm", -10, 0, 0).r("staff", 180, 0, 0)
            .r("left_arm", -60, 0, -34).r("left_forearm", -40, 0, 0)
            .s("frill", 0.4F, 0.4F, 1);
    /** 冒头:杖翻转 180°,花伞张开到 0.8。 */
    static final Pose OUT_REVERSED = STANCE.with(pose()
            .p("whole", 0, -1.0F, 0).r("right_arm", -10, 0, 14).r("right_forearm", -10, 0, 0)
            .r("staff", 180, 0, 0).s("frill", 0.8F, 0.8F, 1));
    /** 冒出后的小抖两拍。 */
    static final Pose SHAKE_A = OUT_REVERSED.with(pose().r("chest", 4, 10, 6).r("head", -10, -20, 10).r("left_arm", -20, 0, -30));
    /**
     * Mirrors SHAKE_A's chest and head y and z signs, so keying the two four ticks apart sways the
     * upper body side to side.
     */
    static final Pose SHAKE_B = OUT_REVERSED.with(pose().r("chest", 4, -10, -6).r("head", -10, 20, -10).r("left_arm", -10, 0, -20));
    /** 举杖高举,花伞略放大。 */
    static final Pose STAFF_UP = pose()
            .p("whole", 0, 0.6F, 0).r("chest", -6, 0, 0).r("head", -18, 0, 0)
            .r("right_arm", -160, 0, 14).r("right_forearm", -10, 0, 0).r("staff", 180, 0, 0)
            .r("left_arm", -30, 0, -40).r("left_forearm", -30, 0, 0)
            .s("frill", 1.15F, 1.15F, 1);

    /** 横扫:抬手 → 正挥 → 回身反挥。 */
    static final Pose SW_RAISE = STANCE.with(pose().r("chest", -4, -20, 0)
            .r("head", -6, 14, 0).r("right_arm", -150, 30, 40).r("right_forearm", -20, 0, 0).r("staff", 170, 0, 0));
    /**
     * Built from an empty pose rather than STANCE, so in the sweep clip left_forearm, which STANCE
     * sets to -14, falls to 0 at this key.
     */
    static final Pose SW_HIT = pose().p("whole", 0, -0.6F, -1.4F)
            .r("chest", 12, 30, 0).r("head", -10, -20, 0)
            .r("right_arm", -92, -56, 0).r("right_forearm", -4, 0, 0).r("staff", 178, 0, 0)
            .r("left_arm", 10, 0, -30)
            .r("right_thigh", -20, 0, 0).r("left_thigh", 10, 0, 0);
    /**
     * The right arm's yaw of -80 is the wind-up, and it swings across to +50 in SW_BACK_HIT.
     */
    static final Pose SW_BACK_WIND = pose().p("whole", 0, -0.4F, -1.0F)
            .r("chest", 8, 40, 0).r("head", -8, -26, 0)
            .r("right_arm", -94, -80, 0).r("right_forearm", -14, 0, 0).r("staff", 178, 0, 0)
            .r("left_arm", 0, 0, -20);
    /**
     * The thigh values are SW_HIT's with sides swapped, so the back swing steps off the other leg.
     */
    static final Pose SW_BACK_HIT = pose().p("whole", 0, -0.6F, -1.6F)
            .r("chest", 12, -26, 0).r("head", -10, 18, 0)
            .r("right_arm", -92, 50, 30).r("right_forearm", -4, 0, 0).r("staff", 178, 0, 0)
            .r("left_arm", 10, 0, -24)
            .r("left_thigh", -20, 0, 0).r("right_thigh", 10, 0, 0);
    /** 旋转斩:yaw 由 {@link Pose#turned} 设定(见 SPIN_BONES)。 */
    static final Pose SPIN_CROUCH = STANCE.with(pose().p("whole", 0, -1.4F, 0)
            .r("chest", 14, 0, 0).r("right_arm", -30, 30, 70).r("right_forearm", -10, 0, 0)
            .r("staff", 180, 0, 0).both("thigh", -10, 0, 0).both("shin", 10, 0, 0));
    /**
     * Sets no whole rotation, so every yaw it shows comes from turned() in the spin clip.
     */
    static final Pose SPIN_OUT = pose().p("whole", 0, -0.8F, 0)
            .r("chest", 6, 0, 0).r("head", -10, 0, 0)
            .r("right_arm", -16, 0, 86).r("right_forearm", -4, 0, 0).r("staff", 180, 0, 0)
            .r("left_arm", -10, 0, -60).r("left_forearm", -10, 0, 0);
    /** 风车转:双臂平展,整体连续旋转。 */
    static final Pose MILL = pose().p("whole", 0, -0.4F, 0)
            .r("chest", 0, 0, 0).r("head", -14, 0, 0)
            .r("right_arm", -16, 0, 88).r("right_forearm", 0, 0, 0).r("staff", 180, 0, 0)
            .r("left_arm", -14, 0, -86).r("left_forearm", 0, 0, 0)
            .r("right_thigh", -30, 0, 0).r("left_thigh", -20, 0, 0);
    /** 转完后的晕眩。 */
    static final Pose DIZZY = STANCE.with(pose().r("chest", 16, 10, 12)
            .r("head", 10, 20, 16).r("left_arm", 20, 0, -30));
    /** 花伞翻到头顶当伞。 */
    static final Pose PARASOL = pose()
            .r("frill", -96, 0, 0).p("frill", 0, 3.0F, 1.0F).s("frill", 1.7F, 1.7F, 1)
            .r("right_hypha", 0, 0, -30).r("left_hypha", 0, 0, 30);
    /** 起跳前下蹲。 */
    static final Pose FLOAT_CROUCH = STANCE.with(pose().p("whole", 0, -2.0F, 0)
            .r("chest", 20, 0, 0).both("thigh", -16, 0, 0).both("shin", 20, 0, 0));
    /** 浮空:蜷腿,撑伞。 */
    static final Pose FLOAT = pose().p("whole", 0, 0.5F, 0)
            .r("chest", -4, 0, 0).r("head", 10, 0, 0)
            .r("right_arm", -40, 0, 30).r("right_forearm", -20, 0, 0).r("staff", 40, 0, 0)
            .r("left_arm", -20, 0, -40).r("left_forearm", -20, 0, 0)
            .both("thigh", 30, 0, 0).both("shin", -50, 0, 0).both("foot", 30, 0, 0)
            .with(PARASOL);
    /**
     * Because FLOAT already carries PARASOL, this beat keeps the raised frill and only lifts whole
     * from 0.5 to 1.0 and tucks the shins a little.
     */
    static final Pose FLOAT_B = FLOAT.with(pose().p("whole", 0, 1.0F, 0)
            .r("chest", -2, 4, 0).r("left_arm", -30, 0, -46).both("shin", -46, 0, 0));
    /** 俯冲。 */
    static final Pose DIVE = pose().p("whole", 0, 1.0F, 0)
            .r("chest", 20, 0, 0).r("head", 10, 0, 0)
            .r("right_arm", -24, 0, 6).r("right_forearm", -6, 0, 0).r("staff", 26, 0, 0)
            .r("left_arm", -40, 0, -10).r("left_forearm", -30, 0, 0)
            .both("thigh", -60, 0, 0).both("shin", 90, 0, 0).with(PARASOL);

    /**
     * Not based on a pose carrying PARASOL, so in the dive clip the frill goes from rotation -96
     * and scale 1.7 on DIVE back to 0 and 1 between ticks 3 and 5.
     */
    static final Pose IMPACT = pose().p("whole", 0, -3.2F, -0.6F).r("chest", 34, 0, 0)
            .r("head", 0, 0, 0)
            .r("right_arm", -56, 0, 10).r("right_forearm", -6, 0, 0).r("staff", 28, 0, 0)
            .r("left_arm", -30, 0, -30).r("left_forearm", -20, 0, 0)
            .both("thigh", -34, 0, 10).both("shin", 30, 0, 0).both("foot", -6, 0, 0);

    /** 放球:举杖甩出。 */
    static final Pose ORB_FLICK = FLOAT.with(pose()
            .r("right_arm", -120, 20, 30).r("right_forearm", -10, 0, 0).r("staff", 180, 0, 0)
            .r("chest", 8, -10, 0));

    /** 落地:下蹲,花伞复原。 */
    static final Pose LAND = FLOAT_CROUCH.with(pose().s("frill", 1.0F, 1.0F, 1));

    /** 孢线抛投:举杖 → 左右交替甩出。 */
    static final Pose THREAD_RAISE = STAFF_UP.with(pose().s("frill", 1.3F, 1.3F, 1)
            .r("frill", 0, 0, 0).r("head", -22, 0, 0));
    /**
     * Flick toward one side, with chest yaw -12.
     */
    static final Pose THREAD_FLICK = THREAD_RAISE.with(pose()
            .r("chest", 10, -12, 0).r("right_arm", -125, -20, 20).r("staff", 180, 0, 0));
    /**
     * Mirror of THREAD_FLICK, with chest yaw +12 and a 20° roll on the staff, so alternating the
     * two throws to each side in turn.
     */
    static final Pose THREAD_FLICK_B = THREAD_RAISE.with(pose()
            .r("chest", 10, 12, 0).r("right_arm", -125, 20, 30).r("staff", 180, 0, 20));

    /** 挨打瑟缩。 */
    static final Pose FLINCH = STANCE.with(pose().p("whole", 0, 0.4F, 1.4F)
            .r("chest", -12, 0, 0).r("head", -24, 0, 0)
            .r("left_arm", -40, 0, -50).r("left_forearm", -30, 0, 0));

    // ---- 造样片 ----

    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... keysAndPoses) {
        // Passes an empty set, so every rotation here uses smooth interpolation.
        return clip(lengthTicks, loop, Set.of(), keysAndPoses);
    }

    /** {@code keysAndPoses} 为「时刻(ticks), Pose」交替排列;{@code linear} 中的骨
     *  旋转走线性插值,其余旋转与位移为平滑插值,缩放一律线性。 */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Set<String> linear, Object... keysAndPoses) {
        // The builder takes its length in seconds, at 20 ticks per second: 50 ticks becomes 2.5.
        var b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20F);
        // Applied only for looping clips; the others play once.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Requires an even-length array of number, pose pairs: an odd count overruns at i + 1 and
        // a wrong type fails its cast. Ints and floats may be mixed.
        for (int i = 0; i < keysAndPoses.length; i += 2) {
            // Example: a key at tick 25 is stored at 1.25 seconds.
            times.add(((Number) keysAndPoses[i]).floatValue() / 20F);
            poses.add((Pose) keysAndPoses[i + 1]);
        }
        // Union over all poses in first-seen order, so a bone any key names gets a channel, and
        // thus a value, at every key.
        Set<String> rotBones = new LinkedHashSet<>(), posBones = new LinkedHashSet<>(), scaleBones = new LinkedHashSet<>();
        for (Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
            scaleBones.addAll(p.scale.keySet());
        }
        for (String bone : rotBones) {
            // One keyframe per pose, even where this bone is missing from that pose.
            Keyframe[] kf = new Keyframe[poses.size()];
            // Only bones in linear rotate linearly, which keeps a whole-turn yaw at constant
            // speed; all other rotations are smoothed.
            var interp = linear.contains(bone)
                    ? AnimationChannel.Interpolations.f_232229_
                    : AnimationChannel.Interpolations.f_232230_;
            for (int i = 0; i < poses.size(); i++) {
                // A pose without this bone takes 0° here, which is how sparse poses pull bones
                // back to rest.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), interp);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        for (String bone : scaleBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Missing scale means 1, so a bone shrunk in one pose grows back at keys that
                // leave it out.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, kf));
        }
        return b.m_232282_();
    }

    // ---- 曲目 ----

    /** 待机:A-B-A 慢呼吸循环。 */
    static final AnimationDefinition IDLE_CLIP = clip(50, true,
            0, STANCE, 25, STANCE_B, 50, STANCE);

    /**
     * Public and outside the action table. The first and last keys match so the loop seams. The
     * ticks 6 and 18 keys only lift whole by 0.6, so every leg, arm and chest rotation passes
     * through 0 there, while whole's position falls back to 0 at ticks 0, 12 and 24.
     */
    public static final AnimationDefinition WALK = clip(24, true,
            0, pose().r("right_thigh", -16, 0, 0).r("right_shin", -10, 0, 0)
                    .r("left_thigh", 14, 0, 0).r("left_shin", 10, 0, 0)
                    .r("left_arm", -16, 0, 0).r("chest", 0, -5, 0),
            6, pose().p("whole", 0, 0.6F, 0),
            12, pose().r("left_thigh", -16, 0, 0).r("left_shin", -10, 0, 0)
                    .r("right_thigh", 14, 0, 0).r("right_shin", 10, 0, 0)
                    .r("left_arm", 16, 0, 0).r("chest", 0, 5, 0),
            18, pose().p("whole", 0, 0.6F, 0),
            24, pose().r("right_thigh", -16, 0, 0).r("right_shin", -10, 0, 0)
                    .r("left_thigh", 14, 0, 0).r("left_shin", 10, 0, 0)
                    .r("left_arm", -16, 0, 0).r("chest", 0, -5, 0));

    /**
     * Declared above the static block so the array exists before that block fills slots 0 to 12.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[13];

    /** 按动作序号取曲目,越界返回 null。 */
    public static AnimationDefinition clip(int action) {
        // Anything outside 0 to 12 returns null: clip(13) and clip(-1) both give null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    static {
        CLIPS[0] = IDLE_CLIP;
        // A 40-tick loop in the curled pose with one small head turn at tick 20.
        CLIPS[1] = clip(40, true, 0, CURLED, 20, CURLED.with(pose().r("head", -10, 6, 4)),
                40, CURLED);
        // 冒头:蜷缩 → 爬出 → 抖两下 → 举杖 → 站定。
        CLIPS[2] = clip(50, false,
                0, CURLED,
                6, CURLED.with(pose().r("head", -22, -10, 6)),
                12, CLIMB_A,
                19, CLIMB_B,
                26, CLIMB_A.with(pose().s("frill", 0.6F, 0.6F, 1)),
                32, OUT_REVERSED,
                36, SHAKE_A,
                40, SHAKE_B,
                44, STAFF_UP,
                50, STANCE);
        // 横扫两击:正挥,再回身反挥。
        CLIPS[3] = clip(40, false,
                0, STANCE,
                8, SW_RAISE.with(pose().r("right_arm", -110, 20, 36)),
                12, SW_RAISE,
                14, SW_HIT,
                18, SW_HIT.with(pose().r("chest", 14, 36, 0).r("right_arm", -76, -66, 0)),
                22, SW_BACK_WIND,
                26, SW_BACK_HIT,
                31, SW_BACK_HIT.with(pose().r("chest", 14, -32, 0)),
                40, STANCE);
        // 旋转斩:转满一圈后瞬切回 0°。
        CLIPS[4] = clip(26, false, SPIN_BONES,
                0, STANCE.turned(0),
                7, SPIN_CROUCH.turned(30),
                9, SPIN_OUT.turned(-60),
                11, SPIN_OUT.turned(-200),
                13, SPIN_OUT.turned(-330),
                14, SPIN_OUT.turned(-360),
                14 + SNAP, SPIN_OUT.turned(0),
                19, SPIN_CROUCH.turned(0),
                26, STANCE.turned(0));
        // 风车转:连转五圈,然后晕眩。
        java.util.List<Object> mf = new java.util.ArrayList<>(java.util.List.of(0, STANCE.turned(0), 8, SPIN_CROUCH.turned(40), 12, MILL.turned(0)));
        // Five turns of 8 ticks each, starting at s = 12, 20, 28, 36, 44.
        for (int c = 0; c < 5; c++) {
            float s = 12 + c * 8;
            // Halfway at -180 keeps linear yaw even; for c = 0 the keys fall at 16, 20 and 20.02.
            mf.add(s + 4); mf.add(MILL.turned(-180));
            mf.add(s + 8); mf.add(MILL.turned(-360));
            // -360 and 0 are the same facing, so the near-instant cut resets yaw without a visible
            // jump; otherwise the next turn would start from -360 and smooth interpolation would
            // unwind it.
            mf.add(s + 8 + SNAP); mf.add(MILL.turned(0));
        }
        // The last turn ends at 52.02, and the body settles into DIZZY over 5 ticks.
        mf.add(57); mf.add(DIZZY.turned(0));
        mf.add(64); mf.add(STANCE.turned(0));
        // The list holds a mix of ints and floats, which clip() accepts through Number.
        CLIPS[5] = clip(64, false, SPIN_BONES, mf.toArray());
        // 起飞。
        CLIPS[6] = clip(20, false,
                0, STANCE,
                5, FLOAT_CROUCH,
                10, FLOAT.with(pose().both("thigh", -40, 0, 0).both("shin", 60, 0, 0)),
                20, FLOAT);
        // 浮空循环。
        CLIPS[7] = clip(20, true,
                0, FLOAT,
                10, FLOAT_B,
                20, FLOAT);
        // 俯冲砸地:FLOAT → DIVE → IMPACT → 站起。
        CLIPS[8] = clip(30, false,
                0, FLOAT,
                3, DIVE,
                5, IMPACT,
                13, IMPACT.with(pose().p("whole", 0, -3.4F, -0.6F).r("head", -6, 0, 0)),
                21, IMPACT.with(pose().p("whole", 0, -2.0F, 0).r("chest", 20, 0, 0)),
                30, STANCE);
        // 放球:每个出球时刻甩一次杖。
        java.util.List<Object> oc = new java.util.ArrayList<>(java.util.List.of(0, FLOAT));
        // For each orb tick at, a FLOAT_B key at at - 2 winds up and an ORB_FLICK key at at
        // throws; a tick of 10 gives keys 8 and 10.
        for (int at : FungiwomanEntity.ORB_TICKS) { oc.add(at - 2); oc.add(FLOAT_B); oc.add(at); oc.add(ORB_FLICK); }
        // The closing key is pinned at tick 22, the clip's full length.
        oc.add(22); oc.add(FLOAT);
        CLIPS[9] = clip(22, false, oc.toArray());
        // 降落。
        CLIPS[10] = clip(26, false,
                0, FLOAT,
                12, FLOAT_B,
                22, LAND,
                26, STANCE);
        // 孢线抛投:每个抛线时刻左右交替甩杖。
        List<Object> tc = new ArrayList<>(List.of(0, STANCE, 10, THREAD_RAISE));
        // Starts false, so the first throw uses THREAD_FLICK, the second THREAD_FLICK_B, and so
        // on.
        boolean flip = false;
        for (int at : FungiwomanEntity.THREAD_TICKS) {
            // Returning to THREAD_RAISE two ticks before each throw resets the arm, so consecutive
            // flicks are separate swings and not one blend.
            tc.add(at - 2); tc.add(THREAD_RAISE);
            tc.add(at); tc.add(flip ? THREAD_FLICK_B : THREAD_FLICK);
            flip = !flip;
        }
        // Holds the raised pose at a 1.05 frill until tick 30, then releases to STANCE by 34.
        tc.add(30); tc.add(THREAD_RAISE.with(pose().s("frill", 1.05F, 1.05F, 1)));
        tc.add(34); tc.add(STANCE);
        CLIPS[11] = clip(34, false, tc.toArray());
        // 挨打瑟缩。
        CLIPS[12] = clip(20, false,
                0, STANCE,
                4, FLINCH,
                12, FLINCH.with(pose().r("head", -10, 12, 0)),
                20, STANCE);
    }
}
