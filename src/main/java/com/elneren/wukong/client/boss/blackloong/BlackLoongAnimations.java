/*
 * Builds the boss's keyframe animations in code from poses keyed by bone name. A Pose holds
 * per-bone rotation triples plus a translation for the whole bone. Static poses are chained from
 * pose(), and legs, both, mirror and with derive new poses without altering their sources.
 * clip(float, boolean, Object...) turns a list of ticks and poses into a definition with one
 * linear channel per bone that any of those poses names, filling gaps with zero. Static fields
 * initialize top to bottom, so ZERO must be set before the first clip call and each source pose
 * before anything built from it; the static block then fills the action table that clip(int)
 * reads.
 */
package com.elneren.wukong.client.boss.blackloong;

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
 * 黑龙 Boss 的代码动画：由按骨骼命名的姿态拼成关键帧剪辑。
 *
 * <p>动画有两种：
 * <ul>
 *   <li>闲置：70 tick 循环。</li>
 *   <li>动作：非循环剪辑，按动作编号由 {@link #clip(int)} 取出。</li>
 * </ul>
 *
 * <p>姿态按骨骼名写成具名分量：旋转为 X/Y/Z 度，平移作用于 {@code whole} 骨骼。
 */
public final class BlackLoongAnimations {

    // ---------------- 具名分量姿态 ----------------

    static final class Pose {
        /**
         * Two ordered maps from bone name to an {x, y, z} triple: rot holds rotations in degrees,
         * and pos holds translations, which p writes only under whole. Insertion order later fixes
         * the channel order in clip.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>(), pos = new LinkedHashMap<>();
        /**
         * Replaces any earlier rotation for the same bone, so a later call in a chain wins; the
         * two-argument form sets only X.
         */
        Pose r(String d, float x, float y, float z) { rot.put(d, new float[]{x, y, z}); return this; }
        Pose r(String d, float x) { return r(d, x, 0, 0); }
        /** 左右对称写入：右侧骨骼原样，左侧骨骼 Y/Z 取反。 */
        Pose both(String part, float x, float y, float z) {
            // Example: both("arm", -12, 0, 6) gives right_arm (-12, 0, 6) and left_arm (-12, 0,
            // -6); X is the same on both sides.
            rot.put("right_" + part, new float[]{x, y, z});
            rot.put("left_" + part, new float[]{x, -y, -z});
            return this;
        }
        Pose both(String part, float ph) { return both(part, ph, 0, 0); }
        /**
         * Translation always goes to the whole bone; calling p twice keeps only the last triple.
         */
        Pose p(float x, float y, float z) { pos.put("whole", new float[]{x, y, z}); return this; }

        /**
         * Clones each triple so the copy and its source never share arrays, which keeps with from
         * writing into a shared static pose.
         */
        Pose copy() {
            Pose p = new Pose();
            rot.forEach((d, v) -> p.rot.put(d, v.clone()));
            pos.forEach((d, v) -> p.pos.put(d, v.clone()));
            return p;
        }

        /** 在本姿态之上叠加另一姿态（{@code o} 的条目覆盖同名骨骼）。 */
        Pose with(Pose o) {
            // Overrides replace a bone's whole triple, not single components:
            // CROUCH.with(pose().r("head", -30, 0, 0)) turns head (-16, 0, 0) into (-30, 0, 0) and
            // keeps every other CROUCH bone.
            Pose p = copy();
            o.rot.forEach((d, v) -> p.rot.put(d, v.clone()));
            o.pos.forEach((d, v) -> p.pos.put(d, v.clone()));
            return p;
        }

        /** 左右互换的镜像（旋转 Y/Z 取反，平移 X 取反）。用于由右臂姿态派生左臂版本。 */
        Pose mirror() {
            Pose p = new Pose();
            // Bones without a side prefix are negated too, so R_OVERHEAD's chest (-10, 12, 0)
            // becomes (-10, -12, 0) in L_OVERHEAD; new arrays are built, so the source pose is
            // untouched.
            rot.forEach((d, v) -> p.rot.put(swap(d), new float[]{v[0], -v[1], -v[2]}));
            // Only translation X flips, while height and depth stay: an offset of (0.3, -2.5,
            // -1.2) would become (-0.3, -2.5, -1.2).
            pos.forEach((d, v) -> p.pos.put(swap(d), new float[]{-v[0], v[1], v[2]}));
            return p;
        }

        /**
         * The substring offsets are the prefix lengths, 6 for right_ and 5 for left_; right_arm
         * maps to left_arm and back, and any other name is kept.
         */
        private static String swap(String d) {
            if (d.startsWith("right_")) return "left_" + d.substring(6);
            if (d.startsWith("left_")) return "right_" + d.substring(5);
            return d;
        }
    }

    /**
     * Each call returns a new empty pose, so chaining on it never alters another constant.
     */
    static Pose pose() { return new Pose(); }

    // ---------------- 基础姿态 ----------------

    static final Pose STAND = pose();

    /** 屈腿：大腿旋转 -thigh 度、小腿 shin 度，脚取两者之差。 */
    static Pose legs(float thigh, float shin) {
        // Each foot gets thigh minus shin: legs(38, 58) gives thighs -38, shins 58 and feet -20,
        // and legs(50, 120) in DEATH gives feet -70.
        return pose().both("thigh", -thigh).both("shin", shin).both("foot", thigh - shin);
    }

    static final Pose CROUCH = legs(38, 58).p(0, -4.2f, 0.5f).r("body", 12).r("chest", 6)
            .r("head", -16).both("arm", -12, 0, 6).both("forearm", -15)
            .r("tail1", 12);

    static final Pose ROAR_UP = pose().p(0, 1.0f, 0.6f).r("body", -16).r("chest", -14).r("neck", -12)
            .r("head", -22).r("jaw", 38).both("arm", -45, 0, 50).both("forearm", -35)
            .both("mace", 25).both("thigh", 4).both("shin", -6).r("tail1", 14).r("tail2", 8);

    static final Pose ARMS_UP = pose().p(0, 0.6f, 0.6f).r("body", -10).r("chest", -12).r("head", -15)
            .r("jaw", 14).both("arm", -136, 0, 18).both("forearm", -25)
            .both("mace", 40, 0, 10).r("tail1", 10);

    static final Pose BOTH_SLAM = legs(30, 46).p(0, -3.6f, -1.5f).r("body", 24).r("chest", 12)
            .r("head", -32).r("jaw", 20).both("arm", -70, 0, 6).both("forearm", -10)
            .both("mace", 45).r("tail1", 16).r("tail2", 8);

    static final Pose BOTH_DEEP = legs(36, 56).p(0, -4.4f, -1.6f).r("body", 28).r("chest", 12)
            .r("head", -30).r("jaw", 24).both("arm", -72, 0, 4).both("forearm", -12)
            .both("mace", 60).r("tail1", 18);

    static final Pose TEAR_OUT = pose().p(0, 1.0f, 1.0f).r("body", -18).r("chest", -12).r("head", -24)
            .r("jaw", 40).both("arm", -110, 0, 50).both("forearm", -30)
            .both("mace", 30).r("tail1", 15).r("tail2", 10);

    // ---------------- 右手姿态（左手 = 镜像） ----------------

    /** 右锤高举 */
    static final Pose R_OVERHEAD = pose().p(0, 0.4f, 0.5f).r("body", -6).r("chest", -10, 12, 0)
            .r("head", -12)
            .r("right_arm", -140, 0, 22).r("right_forearm", -50).r("right_mace", 30)
            .r("left_arm", -15, 0, -8)
            .r("right_thigh", -6).r("left_thigh", -14).r("left_shin", 10).r("tail1", 8);

    /** 右锤砸下 */
    static final Pose R_SLAM = pose().p(0, -2.5f, -1.2f).r("body", 20).r("chest", 10, -8, 0)
            .r("head", -28).r("jaw", 16)
            .r("right_arm", -62, 0, 8).r("right_forearm", -8).r("right_mace", 40)
            .r("left_arm", -5, 0, -10)
            .r("right_thigh", -30).r("right_shin", 40).r("right_foot", -10)
            .r("left_thigh", -12).r("left_shin", 18).r("left_foot", -6).r("tail1", 14);

    /**
     * Mirrored poses must be declared after their right-hand source, because static fields
     * initialize in order and an earlier reference would still see null.
     */
    static final Pose L_OVERHEAD = R_OVERHEAD.mirror();
    static final Pose L_SLAM = R_SLAM.mirror();

    // ---------------- 旋身横扫（蓄力 → 甩出 → 跟出） ----------------

    /** 蓄力：右臂扫至身侧后方、上身扭转 */
    static final Pose R_SWEEP_WIND = pose().p(0, 0, 0.8f).r("body", 0, 12, 0).r("chest", -4, 42, 0)
            .r("head", 0, -30, 0).r("right_arm", -45, 0, 60).r("right_forearm", -10).r("right_mace", 60)
            .r("left_arm", -25, 0, -15).r("left_forearm", -30)
            .r("right_thigh", -6).r("left_thigh", -18).r("left_shin", 10).r("tail1", 0, -12, 0);

    /** 甩出：上身扭回并略过正 */
    static final Pose R_SWEEP_HIT = pose().p(0, -0.5f, -1.2f).r("body", 0, -10, 0).r("chest", 4, -30, 0)
            .r("head", 0, 24, 0).r("right_arm", -55, 0, 15).r("right_forearm", -5).r("right_mace", 62)
            .r("left_arm", -15, 0, -30).r("right_thigh", -22).r("right_shin", 25)
            .r("left_thigh", -4).r("tail1", 0, 14, 0);

    /** 跟出：上身继续反扭 */
    static final Pose R_SWEEP_FOLLOW = pose().p(0, -0.4f, -1.0f).r("body", 0, -14, 0).r("chest", 4, -48, 0)
            .r("head", 0, 30, 0).r("right_arm", -50, 0, -20).r("right_forearm", -20).r("right_mace", 50)
            .r("left_arm", -10, 0, -35).r("right_thigh", -16).r("right_shin", 16).r("tail1", 0, 18, 0);

    /** 左侧 = 右侧姿态的镜像 */
    static final Pose L_SWEEP_WIND = R_SWEEP_WIND.mirror();
    static final Pose L_SWEEP_HIT = R_SWEEP_HIT.mirror();
    static final Pose L_SWEEP_FOLLOW = R_SWEEP_FOLLOW.mirror();

    // ---------------- 拍合 ----------------

    static final Pose CLAP_UP = pose().p(0, 0.8f, 0.5f).r("body", -12).r("chest", -14).r("head", -18)
            .r("jaw", 20).both("arm", -125, 0, 40).both("forearm", -15)
            .both("mace", 72, 0, -10).r("tail1", 10);

    static final Pose CLAP_HIT = pose().p(0, 0.6f, 0.3f).r("body", -12).r("chest", -14).r("head", -20)
            .r("jaw", 30).both("arm", -132, 0, 10).both("forearm", -15)
            .both("mace", 72, 0, -40).r("tail1", 12);

    /** 双臂在身前拍合 */
    static final Pose CLAP_FRONT = pose().p(0, 0.4f, -0.6f).r("body", -6).r("chest", -8).r("head", -10)
            .r("jaw", 35).both("arm", -88, 0, -6).both("forearm", 0)
            .both("mace", 64, 0, -38).r("tail1", 8);

    // ---------------- 举锤旋转 ----------------

    static final Pose R_TWIRL = pose().p(0, 0.3f, 0.3f).r("body", -6).r("chest", -8, 10, 0).r("head", -16)
            .r("right_arm", -150, 0, 18).r("right_forearm", -30).r("right_mace", 80)
            .r("left_arm", -15, 0, -10);

    static final Pose L_TWIRL = R_TWIRL.mirror();

    // ---------------- 交叉双臂 / 旋风 / 外挥 ----------------

    static final Pose CROSS_ARMS = legs(15, 20).p(0, -1.0f, 0).r("body", 6).r("chest", 4).r("head", -8)
            .both("arm", -75, -10, -40).both("forearm", -55)
            .both("mace", 30, 0, -25);

    static final Pose WHIRL = legs(18, 26).p(0, -1.2f, 0).r("body", 2).r("chest", -4).r("head", -10)
            .r("jaw", 18).both("arm", -60, 0, 38).both("forearm", -10).both("mace", 58);

    static final Pose SWIPE_OUT = legs(20, 30).p(0, -1.5f, -1.0f).r("body", -4).r("head", -10)
            .r("jaw", 30).both("arm", -95, 0, 70).both("forearm", -5).both("mace", 55)
            .r("tail1", 10);

    // ---------------- 左右交替捶击 ----------------

    static final Pose DRUM_CROUCH = legs(18, 30).p(0, -1.5f, 0).r("body", 8).r("chest", 4).r("head", -12)
            .both("arm", -20, 0, 8);

    static final Pose R_DRUM_UP = legs(18, 30).p(0, -1.2f, 0.3f).r("body", -4).r("chest", -6, 8, 0).r("head", -10)
            .r("jaw", 14)
            .r("right_arm", -130, 0, 20).r("right_forearm", -40).r("right_mace", 35)
            .r("left_arm", -30, 0, -12).r("left_forearm", -20);

    static final Pose R_DRUM_DOWN = legs(20, 30).p(0, -2.0f, -0.8f).r("body", 16).r("chest", 8, -6, 0)
            .r("head", -24).r("jaw", 20)
            .r("right_arm", -60, 0, 10).r("right_forearm", -8).r("right_mace", 42)
            .r("left_arm", -25, 0, -12).r("left_forearm", -15).r("tail1", 10);

    static final Pose L_DRUM_UP = R_DRUM_UP.mirror();
    static final Pose L_DRUM_DOWN = R_DRUM_DOWN.mirror();

    // ---------------- 受击后仰 ----------------

    static final Pose STAGGER_POSE = pose().p(0, 0, 2.0f).r("body", -14).r("chest", -10).r("neck", -8)
            .r("head", -18).r("jaw", 22)
            .both("arm", 12, 0, 28).both("forearm", -10).both("mace", 30, 0, 10)
            .both("thigh", 8).both("shin", -6).r("tail1", 8);

    // ---------------- 起跳与腾空 ----------------

    static final Pose LEAP_SWING_FWD = legs(30, 45).p(0, -2.8f, 0).r("body", 16).r("chest", 8)
            .r("head", -20).both("arm", -80, 0, 12).both("forearm", -10).both("mace", 40);

    static final Pose LEAP_SWING_BACK = legs(40, 60).p(0, -4.0f, 0.5f).r("body", 26).r("chest", 10)
            .r("head", -26).both("arm", 45, 0, 18).both("forearm", -10).both("mace", 30)
            .r("tail1", 18);

    static final Pose LEAP_AIR_POSE = pose().r("body", -8).r("chest", -10).r("head", -16).r("jaw", 24)
            .both("arm", -140, 0, 15).both("forearm", -40).both("mace", 35).both("thigh", -60)
            .both("shin", 80).both("foot", -10).r("tail1", 20).r("tail2", 12);

    // ---------------- 咆哮摇头 ----------------

    static final Pose ROAR_SHAKE_A = ROAR_UP.with(pose().r("head", -22, 6, 3).r("chest", -14, 3, 0));
    /**
     * The two shake poses differ from ROAR_UP only in head and chest Y/Z, with opposite signs, so
     * alternating them swings the head between Y +6 and -6.
     */
    static final Pose ROAR_SHAKE_B = ROAR_UP.with(pose().r("head", -22, -6, -3).r("chest", -14, -3, 0));

    // ---------------- 剪辑构建 ----------------

    /** 按 tick、姿态交替传入关键帧；每条出现过的骨骼生成线性旋转/平移通道，姿态里缺的骨骼取零。 */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... kv) {
        // Lengths are given in ticks and converted to seconds at 20 ticks each, so 70 ticks
        // becomes 3.5 s; the extra builder call is made only when loop is true.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) b.m_232274_();
        // 关键帧（tick → 姿态）
        List<Float> kt = new ArrayList<>();
        List<Pose> kp = new ArrayList<>();
        // kv must alternate a Number tick and a Pose. An odd length throws
        // ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException. Ticks are
        // used in the given order and are not sorted or checked.
        for (int i = 0; i < kv.length; i += 2) {
            kt.add(((Number) kv[i]).floatValue() / 20f);
            kp.add((Pose) kv[i + 1]);
        }
        // 出现过的每条骨骼（保持顺序）转成线性关键帧
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        // Takes the union of bones over all keyframes in order of first appearance, so a bone
        // named in only one pose still gets a channel spanning the whole clip.
        for (Pose p : kp) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            // Every channel gets exactly one keyframe per pose, at the same times for every bone.
            Keyframe[] kfs = new Keyframe[kp.size()];
            for (int i = 0; i < kp.size(); i++) {
                // A bone missing from a pose returns to zero at that time instead of holding its
                // previous value. In WALK the tick 7 pose has no right_thigh, so right_thigh moves
                // from -24 at 0 s to 0 at 0.35 s.
                float[] r = kp.get(i).rot.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(kt.get(i), KeyframeAnimations.m_253186_(r[0], r[1], r[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
        }
        for (String bone : posBones) {
            Keyframe[] kfs = new Keyframe[kp.size()];
            for (int i = 0; i < kp.size(); i++) {
                // The same zero default applies to translation, so a pose without p brings whole
                // back to offset (0, 0, 0).
                float[] p = kp.get(i).pos.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(kt.get(i), KeyframeAnimations.m_253126_(p[0], p[1], p[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
        }
        return b.m_232282_();
    }

    /**
     * Shared default triple that clip only reads. It is set before the first clip call because
     * IDLE_CLIP and every later clip are declared below it; a clip moved above this line would get
     * null from getOrDefault.
     */
    private static final float[] ZERO = {0, 0, 0};

    // ---------------- 闲置剪辑（70-tick 循环） ----------------

    static final AnimationDefinition IDLE_CLIP = clip(70f, true,
            0, STAND, 35, pose().p(0, 0.3f, 0).r("chest", -2).r("head", 2).both("arm", -2, 0, 1).r("jaw", 5)
                    .r("whole", 0, 0, 1).r("tail1", 0, 4, 0),
            70, STAND);

    // ---------------- 行走剪辑（28-tick 循环） ----------------

    public static final AnimationDefinition WALK = clip(28f, true,
            0, pose()
                    .r("right_thigh", -24).r("right_shin", -4).r("left_thigh", 18).r("left_shin", 22).r("left_foot", -12)
                    .r("right_arm", 12).r("left_arm", -12)
                    .r("body", 0, 6, 3).r("head", 0, -5, -2).r("tail1", 0, -6, 0),
            7, pose().p(0, 0.8f, 0).r("left_shin", 40).r("left_foot", -16).r("body", 0, 0, 0),
            14, pose().r("left_thigh", -24).r("left_shin", -4).r("right_thigh", 18).r("right_shin", 22).r("right_foot", -12)
                    .r("left_arm", 12).r("right_arm", -12)
                    .r("body", 0, -6, -3).r("head", 0, 5, 2).r("tail1", 0, 6, 0),
            21, pose().p(0, 0.8f, 0).r("right_shin", 40).r("right_foot", -16),
            28, pose().r("right_thigh", -24).r("right_shin", -4).r("left_thigh", 18).r("left_shin", 22).r("left_foot", -12)
                    .r("right_arm", 12).r("left_arm", -12)
                    .r("body", 0, 6, 3).r("head", 0, -5, -2).r("tail1", 0, -6, 0));

    /**
     * Plays once over 26 ticks: it stands, staggers back at tick 5, then folds into legs(50, 120)
     * with whole lowered to -9 and then -10 and the body pitched to 20 and then 42 degrees. It
     * ends on that last pose instead of returning to STAND.
     */
    public static final AnimationDefinition DEATH = clip(26f, false,
            0, STAND, 5, STAGGER_POSE, 14, legs(50, 120).p(0, -9.0f, -0.5f)
                    .r("body", 20).r("chest", 10).r("head", -16).r("jaw", 26)
                    .both("arm", -30, 0, 18).both("mace", 30), 26, legs(50, 120).p(0, -10.0f, -2.0f)
                    .r("body", 42).r("chest", 20).r("neck", 10).r("head", 5).r("jaw", 18)
                    .both("arm", -38, 0, 22).both("forearm", -10).both("mace", 30));

    // ---------------- 动作剪辑 ----------------

    /** 动作编号 → 剪辑。 */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[18];

    static {
        // Slot 0 reuses the same idle definition object, which was built with loop true.
        CLIPS[0] = IDLE_CLIP;
        // Most action clips end with two identical poses, which hold the body still: here STAND at
        // ticks 52 and 56 keeps it motionless for the last 4 ticks (0.2 s). The shake poses
        // alternate every 4 ticks from 28 to 40.
        CLIPS[1] = clip(56f, false,
                0, CROUCH, 12, CROUCH.with(pose().r("head", -30, 0, 0)), 20, STAND,
                24, ROAR_UP, 28, ROAR_SHAKE_A, 32, ROAR_SHAKE_B, 36, ROAR_SHAKE_A, 40, ROAR_SHAKE_B,
                44, ROAR_UP, 52, STAND, 56, STAND);
        // The sweep wind-up is held and tightened from tick 10 to 14 (right_arm from -45, 0, 60 to
        // -48, 0, 68), then reaches the hit in only 2 ticks. The left override uses Z -68, which
        // matches what mirror does to the right value.
        CLIPS[2] = clip(50f, false,
                0, pose(), 10, R_SWEEP_WIND, 14, R_SWEEP_WIND.with(pose().r("right_arm", -48, 0, 68)),
                16, R_SWEEP_HIT, 20, R_SWEEP_FOLLOW, 25, L_SWEEP_WIND, 28, L_SWEEP_WIND.with(pose().r("left_arm", -48, 0, -68)),
                30, L_SWEEP_HIT, 34, L_SWEEP_FOLLOW, 44, pose(), 50, pose());
        // Repeats the two-sided sweep with slightly shorter left gaps, then adds a right overhead
        // slam that is held from tick 46 to 54.
        CLIPS[3] = clip(70f, false,
                0, pose(), 10, R_SWEEP_WIND, 14, R_SWEEP_WIND.with(pose().r("right_arm", -48, 0, 68)),
                16, R_SWEEP_HIT, 20, R_SWEEP_FOLLOW, 24, L_SWEEP_WIND, 27, L_SWEEP_WIND.with(pose().r("left_arm", -48, 0, -68)),
                29, L_SWEEP_HIT, 33, L_SWEEP_FOLLOW, 39, R_OVERHEAD,
                43, R_OVERHEAD.with(pose().r("chest", -14, 14, 0).r("right_arm", -148, 0, 22)),
                46, R_SLAM, 54, R_SLAM, 64, pose(), 70, pose());
        // Ends at tick 24 with LEAP_SWING_BACK's whole translation replaced by (0, -3.0, 0), so on
        // the last keyframe the body rises from -4.0 by one unit.
        CLIPS[4] = clip(24f, false,
                0, pose(), 8, LEAP_SWING_FWD, 17, LEAP_SWING_BACK, 24, LEAP_SWING_BACK.with(pose().p(0, -3.0f, 0)));
        // Starts in the air pose with thighs -20 and shins 30, which replace its legs outright
        // (from -60 and 80), then holds the raised arms from tick 14 to 30.
        CLIPS[5] = clip(30f, false,
                0, LEAP_AIR_POSE.with(pose().both("thigh", -20).both("shin", 30)),
                5, LEAP_AIR_POSE, 14, LEAP_AIR_POSE.with(pose().both("arm", -150, 0, 12).r("chest", -14)), 30,
                LEAP_AIR_POSE.with(pose().both("arm", -150, 0, 12).r("chest", -14)));
        // Opens from a lower whole offset (-4.5 instead of -3.6) and springs back to BOTH_SLAM
        // within 3 ticks.
        CLIPS[6] = clip(30f, false,
                0, BOTH_SLAM.with(pose().p(0, -4.5f, -1.5f)), 3, BOTH_SLAM, 14, BOTH_SLAM, 24, STAND, 30, STAND);
        CLIPS[7] = clip(32f, false,
                0, BOTH_SLAM, 9, R_SWEEP_WIND, 13, R_SWEEP_WIND.with(pose().r("right_arm", -48, 0, 70)), 15, R_SWEEP_HIT, 19, R_SWEEP_FOLLOW, 28, STAND, 32, STAND);
        CLIPS[8] = clip(46f, false,
                0, pose(), 10, CLAP_UP, 15, CLAP_UP.with(pose().both("arm", -128, 0, 46)), 19, CLAP_UP.with(pose().both("arm", -130, 0, 48).r("head", -22)),
                22, CLAP_HIT, 28, CLAP_HIT, 38, pose(), 46, pose());
        CLIPS[9] = clip(64f, false,
                0, pose(), 10, CLAP_UP, 16, CLAP_FRONT, 22, CLAP_UP, 30, CLAP_FRONT, 36, CLAP_UP.with(pose().both("arm", -128, 0, 46)),
                44, CLAP_FRONT.with(pose().p(0, 0.2f, -1.0f).r("jaw", 42)), 54, pose(), 64, pose());
        // Chains a right twirl and slam, the mirrored left pair, then a clap. The left slam
        // override uses Z -8 to match the mirror of the right one's 8.
        CLIPS[10] = clip(88f, false,
                0, pose(), 4, R_TWIRL, 15, R_TWIRL, 18, R_SLAM, 23, R_SLAM.with(pose().r("right_arm", -50, 0, 8)), 26, L_TWIRL, 35, L_TWIRL, 38, L_SLAM, 44, L_SLAM.with(pose().r("left_arm", -50, 0, -8)), 50, CLAP_UP, 55, CLAP_UP.with(pose().both("arm", -128, 0, 46)), 58, CLAP_HIT, 66, CLAP_HIT, 78, pose(), 88, pose());
        CLIPS[11] = clip(46f, false,
                0, pose(), 10, R_OVERHEAD, 17, R_OVERHEAD.with(pose().r("body", -10).r("chest", -14, 16, 0).r("right_arm", -150, 0, 24)), 20, R_SLAM, 30, R_SLAM, 40, pose(), 46, pose());
        CLIPS[12] = clip(84f, false,
                0, pose(), 9, R_OVERHEAD, 14, R_SLAM, 20, L_OVERHEAD, 26, L_SLAM, 32, R_OVERHEAD, 38, R_SLAM, 46, ARMS_UP, 54, ARMS_UP.with(pose().r("body", -14).r("chest", -16).both("arm", -142, 0, 18)), 58, BOTH_SLAM, 68, BOTH_SLAM, 80, pose(), 84, pose());
        // WHIRL is held from tick 22 to 80, 58 ticks (2.9 s), the longest hold in the table, and
        // at 118 ticks this is the longest clip.
        CLIPS[13] = clip(118f, false,
                0, pose(), 10, CROSS_ARMS, 16, CROSS_ARMS, 22, WHIRL, 80, WHIRL,
                88, CROSS_ARMS, 92, CROSS_ARMS.with(pose().both("arm", -78, -12, -46)), 94, SWIPE_OUT, 102, SWIPE_OUT, 112, pose(), 118, pose());
        // Ends on DRUM_CROUCH instead of a neutral pose; slots 15 and 16 start from that same
        // pose, so either one played right after this starts without a jump.
        CLIPS[14] = clip(44f, false,
                0, pose(), 10, ROAR_UP, 14, ROAR_SHAKE_A, 18, ROAR_SHAKE_B, 22, ROAR_SHAKE_A, 26, ROAR_SHAKE_B,
                30, ROAR_SHAKE_A, 34, ROAR_SHAKE_B, 38, ROAR_UP, 44, DRUM_CROUCH);
        // Right and left strikes alternate with gaps of 5 to 7 ticks at first and 3 ticks in the
        // run at 38, 41 and 44, with returns to DRUM_CROUCH at 50 and 78.
        CLIPS[15] = clip(86f, false,
                0, DRUM_CROUCH,
                5, R_DRUM_UP, 10, R_DRUM_DOWN, 15, R_DRUM_DOWN,
                21, L_DRUM_UP, 26, L_DRUM_DOWN, 33, R_DRUM_UP, 38, R_DRUM_DOWN,
                41, L_DRUM_UP, 44, L_DRUM_DOWN, 50, DRUM_CROUCH,
                57, R_DRUM_UP, 62, R_DRUM_DOWN, 66, L_DRUM_UP, 70, L_DRUM_DOWN, 78, DRUM_CROUCH, 86, DRUM_CROUCH);
        CLIPS[16] = clip(62f, false,
                0, DRUM_CROUCH, 10, ARMS_UP, 14, ARMS_UP.with(pose().r("body", -14).r("chest", -16).both("arm", -144, 0, 16)),
                16, BOTH_DEEP, 26, BOTH_DEEP.with(pose().r("head", -26).r("chest", 14)),
                36, BOTH_DEEP.with(pose().p(0, -4.8f, -1.6f).r("chest", 16)), 38, TEAR_OUT, 46, TEAR_OUT, 56, pose(), 62, pose());
        // A short hit reaction: whole is pushed back to (0, 0, 2.0) by tick 4, partly recovers to
        // (0, -0.5, 1.6) at 14 and is neutral by 26.
        CLIPS[17] = clip(32f, false, 0, pose(), 4, STAGGER_POSE, 14,
                STAGGER_POSE.with(pose().r("head", -10).p(0, -0.5f, 1.6f)), 26, pose(), 32, pose());
    }

    public static AnimationDefinition clip(int action) {
        // Numbers out of range, such as -1 or 18, return null instead of throwing, so callers must
        // handle null. An int argument such as clip(5) selects this overload over the varargs
        // builder.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private BlackLoongAnimations() {
        /* 工具类：仅承载动画姿态与 {@link #clip} 构建工具，禁止实例化。 */
    }
}
