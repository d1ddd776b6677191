/*
 * Defines the boss's library of keyframe animations and two timing curves used alongside them.
 * Poses are small maps of per-bone rotations and positions that combine through with(), and clip()
 * or additive() turn a list of tick/pose pairs into an AnimationDefinition with one channel per
 * bone that appears in any frame. Static fields initialize in textual order, so the pose library
 * and ZERO exist before IDLE_CLIP, WALK and the static block call the builders. For the same
 * action numbers and elapsed ticks, callers get a clip from clip(int), the fan's opening from
 * fanOpen() and the body's turn from bodySpin().
 */
package com.elneren.wukong.client.boss.guangmou;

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
import net.minecraft.util.Mth;

/**
 * 光牟的动作库。
 *
 * 每个动作是若干 [关键帧时间(tick), 姿势] 对。姿势只写这一帧要动的骨骼；
 * 未写的骨骼在 clip() 中取站立底座的值，站立底座也没有的则归零。
 *
 * 骨骼 rot 以度为单位，躯干高度靠 whole.pos 的 Y。
 */
public final class GuangmouClips {

    /**
     * 姿势 = 骨骼旋转（度）+ 骨骼位移。
     */
    static final class Pose {
        /**
         * Maps a bone name to a three-element {x, y, z} array; insertion order is kept, so
         * channels are later emitted in the order bones were first written.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Writes into this pose and returns it for chaining; writing the same bone again replaces
         * its earlier value.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /** 左右对称骨骼：右侧取这组值，左侧取 Y/Z 取反的镜像。 */
        Pose both(String bone, float x, float y, float z) {
            // Example: both("thigh", -40, 0, 6) stores right_thigh (-40, 0, 6) and left_thigh
            // (-40, 0, -6).
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Clones every array, so later edits to the copy cannot reach the arrays held by the
         * shared library poses.
         */
        Pose copy() {
            Pose q = new Pose();
            rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            return q;
        }

        /**
         * Returns a new pose and leaves this one unchanged; entries of o replace same-named bones,
         * so the argument wins. Constants such as CAST_HIGH can therefore serve as bases in many
         * frames without being altered.
         */
        Pose with(Pose o) {
            Pose q = copy();
            o.rot.forEach((k, v) -> q.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> q.pos.put(k, v.clone()));
            return q;
        }
    }

    // ---------- 原语 ----------

    static Pose pose() {
        return new Pose();
    }

    /**
     * Only the fan bone is set, so these poses are meant to be merged onto arm poses through
     * with().
     */
    static Pose fan(float x, float y, float z) {
        return pose().r("fan", x, y, z);
    }

    // ---------- 姿势库 ----------

    static final Pose FAN_FRONT = fan(90, 0, 90);
    static final Pose FAN_HIGH = fan(180, -90, 0);
    static final Pose FAN_LOW = fan(180, 90, 0);
    static final Pose FAN_SIDE = fan(180, 0, 0);

    // 站立底座：clip() 把每一帧叠在它之上。
    static final Pose STAND = pose()
            .r("right_arm", -28, 12, -6).r("right_forearm", -72, 0, 0).r("right_hand", 0, 0, 0).with(FAN_FRONT)
            .r("left_arm", 18, 0, 10).r("left_forearm", -60, 0, 0).r("left_hand", 0, 0, 0)
            .r("head", 4, 0, 0);

    /**
     * Sets whole Y to 1.0; any pose that merges LEGS_WIDE after its own p("whole", ...) call ends
     * up with this value for whole instead.
     */
    static final Pose LEGS_WIDE = pose()
            .p("whole", 0, 1.0f, 0)
            .r("right_thigh", -16, 0, 10).r("right_shin", 20, 0, 0).r("right_foot", -4, 0, -6)
            .r("left_thigh", 8, 0, -12).r("left_shin", 12, 0, 0).r("left_foot", -16, 0, 8);

    static final Pose CROUCH = pose()
            .p("whole", 0, 2.6f, 0)
            .r("body", 14, 0, 0).r("head", -10, 0, 0)
            .both("thigh", -40, 0, 6).both("shin", 66, 0, 0).both("foot", -26, 0, 0);

    // 左臂外展。
    static final Pose LEFT_OUT = pose()
            .r("left_arm", -30, 0, -55).r("left_forearm", -20, 0, 0);

    // 高举：右臂持扇抬过头顶，左臂外展，腿微开。
    static final Pose CAST_HIGH = pose()
            .r("right_arm", -165, 0, 12).r("right_forearm", -10, 0, 0).with(FAN_HIGH).r("head", -12, 0, 0)
            .r("chest", -6, 0, 0)
            .with(LEFT_OUT)
            .with(LEGS_WIDE);

    // 扫地：身体先右转蓄势，然后横扫到另一侧。腿微开。
    static final Pose SWEEP_WIND = pose()
            .r("body", 0, 28, 0).r("chest", 0, 18, 0).r("head", 0, -24, 0)
            .r("right_arm", -40, 40, 70).r("right_forearm", -20, 0, 0).with(FAN_LOW)
            .with(LEFT_OUT).with(LEGS_WIDE)
            ;

    static final Pose SWEEP_OUT = pose()
            .p("whole", 0, 1.2f, -1f)
            .r("body", 6, -24, 0).r("chest", 4, -18, 0).r("head", 0, 22, 0)
            .r("right_arm", -88, -30, -10).r("right_forearm", -6, 0, 0).with(FAN_LOW)
            .with(LEFT_OUT).with(LEGS_WIDE);

    // 悬浮施法：躯干前倾，右臂持扇前指，左臂外展。
    static final Pose FLOAT_POINT = pose()
            .r("body", 10, 0, 0).r("head", -10, 0, 0).r("right_arm", -60, 0, 4).r("right_forearm", -10, 0, 0).with(FAN_HIGH)
            .with(LEFT_OUT)
            .both("thigh", -10, 0, 4).both("shin", 24, 0, 0).both("foot", 30, 0, 0)
            ;

    // 蓄力吸气：上身后仰，扇子放在身前。
    static final Pose INHALE = pose()
            .p("whole", 0, -0.3f, 0.4f)
            .r("body", -10, 0, 0).r("chest", -14, 0, 0).r("head", -26, 0, 0)
            .r("right_arm", -70, 30, 6).r("right_forearm", -95, 0, 0).with(FAN_FRONT)
            .r("left_arm", 10, 0, 30).r("left_forearm", -30, 0, 0)
            ;

    // 喷火：前冲低身，双臂前伸。
    static final Pose SPRAY = pose()
            .p("whole", 0, 1.4f, -1f)
            .r("body", 18, 0, 0).r("chest", 12, 0, 0).r("head", 18, 0, 0)
            .r("right_arm", 20, 0, 30).r("right_forearm", -30, 0, 0).with(FAN_FRONT)
            .r("left_arm", 20, 0, -30).r("left_forearm", -30, 0, 0)
            .with(LEGS_WIDE);

    // 聚元：右臂高举持扇，左臂外展，下蹲。
    static final Pose GATHER = pose()
            .p("whole", 0, 1.6f, 0)
            .r("body", 4, -30, 0).r("chest", -6, -20, 0).r("head", -10, 30, 0)
            .r("right_arm", -150, -20, 10).r("right_forearm", -20, 0, 0).with(FAN_HIGH)
            .with(LEFT_OUT)
            .with(CROUCH)
            ;

    // 狂风：双臂左右平举，腿微开。
    static final Pose SPINNING = pose()
            .p("whole", 0, 0.6f, 0)
            .r("body", 4, 0, 0)
            .r("right_arm", -10, 0, 85).r("right_forearm", -4, 0, 0).with(FAN_SIDE)
            .r("left_arm", -10, 0, -80).r("left_forearm", -4, 0, 0)
            .with(LEGS_WIDE)
            ;

    // 低吹：下蹲，身体右转蓄势，右臂持扇放低，左臂外展。
    static final Pose LOW_WIND = pose()
            .p("whole", 0, 2.2f, -0.4f)
            .r("body", 28, 30, 0).r("chest", 8, 16, 0).r("head", -24, -20, 0)
            .r("right_arm", -30, 40, 50).r("right_forearm", -10, 0, 0).with(FAN_LOW)
            .with(LEFT_OUT)
            .with(CROUCH)
            ;

    // 低扫：下蹲横扫出去。
    static final Pose LOW_SWEEP = pose()
            .p("whole", 0, 2.2f, -0.8f)
            .r("body", 28, -20, 0).r("chest", 8, -16, 0).r("head", -24, 16, 0)
            .r("right_arm", -60, -40, -20).r("right_forearm", -6, 0, 0).with(FAN_LOW)
            .with(LEFT_OUT)
            .with(CROUCH)
            ;

    // 挥扇两侧：扇子过顶，躯干左右转。
    static final Pose WAVE_A = pose()
            .r("right_arm", -130, 30, 20).r("right_forearm", -20, 0, 0).with(FAN_HIGH)
            .r("body", 0, 16, 0)
            .with(LEFT_OUT)
            .with(LEGS_WIDE)
            ;
    static final Pose WAVE_B = pose()
            .r("right_arm", -130, -30, -10).r("right_forearm", -20, 0, 0).with(FAN_HIGH)
            .r("body", 0, -16, 0)
            .with(LEFT_OUT)
            .with(LEGS_WIDE)
            ;

    // 舞扇·A / 舞扇·B
    static final Pose DANCE_A = pose()
            .p("whole", 0, 1.0f, 0)
            .r("body", 0, 0, 10).r("chest", 0, 10, 8).r("head", 0, -10, -8)
            .r("right_arm", -100, 20, 50).r("right_forearm", -30, 0, 0).with(FAN_HIGH)
            .r("left_arm", -40, 0, -60).r("left_forearm", -40, 0, 0)
            .r("right_thigh", -30, 0, 10).r("right_shin", 40, 0, 0).r("left_thigh", 6, 0, -6);
    static final Pose DANCE_B = pose()
            .p("whole", 0, 0.6f, 0)
            .r("body", 0, 0, -10).r("chest", 0, -10, -8).r("head", 0, 10, 8)
            .r("right_arm", -40, -20, 70).r("right_forearm", -50, 0, 0).with(FAN_SIDE)
            .r("left_arm", -110, 0, -30).r("left_forearm", -20, 0, 0)
            .r("left_thigh", -30, 0, -10).r("left_shin", 40, 0, 0).r("right_thigh", 6, 0, 6);

    // 召唤：下蹲举扇。
    static final Pose SUMMON = pose()
            .p("whole", 0, 2.4f, -0.6f)
            .r("body", 24, 0, 0).r("head", -14, 0, 0)
            .r("right_arm", -55, 0, 0).r("right_forearm", -10, 0, 0).with(FAN_HIGH)
            .r("left_arm", -30, 0, -40)
            .with(CROUCH);

    // 烟雾：下蹲。
    static final Pose MIST = pose()
            .p("whole", 0, 1.6f, 0)
            .r("body", 16, 0, 0).r("head", -10, 0, 0)
            .r("right_arm", -40, 0, 20).r("left_arm", -20, 0, -30)
            .with(CROUCH);

    // 受击：身子后仰，双臂外甩。
    static final Pose FLINCH = pose()
            .p("whole", 0, 0.4f, 1.4f)
            .r("body", -14, 0, 0).r("chest", -10, 0, 0).r("head", -26, 0, 0)
            .r("left_arm", -20, 0, -40).r("right_arm", -20, 0, 40).r("right_forearm", -30, 0, 0)
            ;

    // ---------- 构建器 ----------

    /** 默认动作：每一帧叠在站立底座 STAND 之上。 */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... kf) {
        // Each frame is merged over STAND, so bones set in STAND keep their standing value unless
        // the frame overrides them, and an empty pose() frame is exactly the standing pose.
        return build(lengthTicks, loop, true, kf);
    }

    /**
     * 加法段：不叠站立底座，姿势直接作为关键帧。
     */
    static AnimationDefinition additive(float lengthTicks, boolean loop, Object... kf) {
        // Frames are used as given, so a bone missing from a frame reads zero there; WALK relies
        // on this to add only leg swing.
        return build(lengthTicks, loop, false, kf);
    }

    /** kf 成对出现：tick(Number), Pose, ... */
    private static AnimationDefinition build(float lengthTicks, boolean loop, boolean overStance,
                                             Object... kf) {
        // Lengths and times are in ticks and divided by 20 for the builder, so an 80-tick length
        // becomes 4 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // kf must alternate a Number and a Pose; an odd count makes kf[i + 1] run out of bounds,
        // and a wrong type fails the cast. Frames keep the order given, with no sorting.
        for (int i = 0; i < kf.length; i += 2) {
            times.add(((Number) kf[i]).floatValue() / 20f);
            Pose p = (Pose) kf[i + 1];
            // Example from IDLE_CLIP: the tick 40 frame becomes STAND with head replaced by (6, 4,
            // 0) and right_forearm by -76, plus chest -2 and whole Y 0.2, while the empty frames
            // at 0 and 80 are plain STAND, so chest and whole swing between 0 and those values.
            poses.add(overStance ? STAND.with(p) : p);
        }

        // Collects the union of bones over all frames, so a bone written in only one frame still
        // gets a channel with a key in every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }

        // 每根骨骼一条通道；某帧没写这根骨骼时取零。
        for (String bone : rotBones) {
            // One keyframe per frame, all using the same times list, so every channel of a clip
            // has the same number of keys.
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int j = 0; j < poses.size(); j++) {
                // Example from WALK: right_thigh is absent at ticks 6 and 18, so its keys read
                // -22, 0, 18, 0, -22 over ticks 0, 6, 12, 18 and 24; whole appears only at 6 and
                // 18, giving a -0.3 dip twice per cycle.
                float[] v = poses.get(j).rot.getOrDefault(bone, ZERO);
                frames[j] = new Keyframe(times.get(j),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Values come from the rot map, which holds degrees, and the channel is registered
            // under the bone's name.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int j = 0; j < poses.size(); j++) {
                float[] v = poses.get(j).pos.getOrDefault(bone, ZERO);
                frames[j] = new Keyframe(times.get(j),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Positions go to a separate channel target from rotations, so a bone such as whole
            // can carry both kinds.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        return b.m_232282_();
    }

    /**
     * Shared fallback array that build only reads. It sits before IDLE_CLIP in the file, so it is
     * already set when the first static clip is built.
     */
    private static final float[] ZERO = {0, 0, 0};

    // ---------- 闲置：站立底座 + 微呼吸 ----------

    static final AnimationDefinition IDLE_CLIP = clip(80f, true,
            0, pose(),
            40, pose().p("whole", 0, 0.2f, 0).r("chest", -2, 0, 0)
                    .r("head", 6, 4, 0).r("right_forearm", -76, 0, 0),
            80, pose());

    // ---------- 移动：腿部摆动的加法循环 ----------
    public static final AnimationDefinition WALK = additive(24f, true,
            0, pose().r("right_thigh", -22, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 18, 0, 0).r("left_shin", 24, 0, 0).r("left_foot", -8, 0, 0),
            6, pose().p("whole", 0, -0.3f, 0).r("left_thigh", -2, 0, 0).r("left_shin", 36, 0, 0),
            12, pose().r("left_thigh", -22, 0, 0).r("left_shin", 6, 0, 0)
                    .r("right_thigh", 18, 0, 0).r("right_shin", 24, 0, 0).r("right_foot", -8, 0, 0),
            18, pose().p("whole", 0, -0.3f, 0).r("right_thigh", -2, 0, 0).r("right_shin", 36, 0, 0),
            24, pose().r("right_thigh", -22, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 18, 0, 0).r("left_shin", 24, 0, 0).r("left_foot", -8, 0, 0));

    // ---------- 招式表 ----------

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[17];

    static {
        // The slot index is the action number also used by fanOpen() and bodySpin(); slot 0 reuses
        // the looping idle clip.
        CLIPS[0] = IDLE_CLIP;

        // 挥扇·A
        Pose wa1 = pose().r("right_arm", -90, -10, 70).r("right_forearm", -10, 0, 0).with(FAN_SIDE)
                .r("head", 0, -20, 0).with(LEFT_OUT);
        // The tick 12 frame keeps all of wa1 and replaces only right_arm, so forearm, fan, head
        // and left arm stay as they were at tick 5.
        CLIPS[1] = clip(26f, false,
                0, pose(),
                5, wa1,
                12, wa1.with(pose().r("right_arm", -100, -20, 60)),
                20, pose().r("right_arm", -60, 0, 20).r("right_forearm", -50, 0, 0).with(FAN_FRONT),
                26, pose());

        // 高举：过顶甩出 → 收回。
        CLIPS[2] = clip(40f, false,
                0, pose(),
                5, CAST_HIGH,
                16, CAST_HIGH.with(pose().r("right_arm", -170, 6, 8)),
                19, CAST_HIGH.with(pose().r("right_arm", -120, 0, 8).r("body", 6, 0, 0)),
                25, CAST_HIGH.with(pose().r("right_arm", -140, -10, 8)),
                31, CAST_HIGH.with(pose().r("right_arm", -120, 10, 8)),
                35, pose().r("right_arm", -80, 0, 8).with(FAN_HIGH),
                40, pose());

        // 扫地
        CLIPS[3] = clip(28f, false,
                0, pose(),
                8, SWEEP_WIND,
                12, SWEEP_OUT,
                16, SWEEP_OUT,
                28, pose());

        // 悬浮施法：前倾 + 持扇前指。
        CLIPS[4] = clip(12f, false,
                0, pose(),
                6, FLOAT_POINT.with(pose().r("right_arm", -120, 0, 4)),
                12, FLOAT_POINT);

        // 悬浮施法持续：右臂逐渐放低。
        CLIPS[5] = clip(30f, false,
                0, FLOAT_POINT,
                4, FLOAT_POINT.with(pose().r("right_arm", -70, 0, 4)),
                8, FLOAT_POINT.with(pose().r("right_arm", -55, 0, 4)),
                16, FLOAT_POINT.with(pose().r("right_arm", -45, 0, 4)),
                24, FLOAT_POINT.with(pose().r("right_arm", -40, 0, 4)),
                30, FLOAT_POINT);

        // 落地
        CLIPS[6] = clip(12f, false, 0, FLOAT_POINT, 6, CROUCH, 12, pose());

        // 喷火：吸气 → 喷出并收回。
        CLIPS[7] = clip(16f, false, 0, pose(), 8, INHALE,
                16, INHALE.with(pose().r("head", -32, 0, 0).r("chest", -18, 0, 0)));
        // Starts from INHALE, the pose clip 7 builds toward, and returns to the stance at tick 22.
        CLIPS[8] = clip(22f, false, 0, INHALE, 3, SPRAY,
                14, SPRAY.with(pose().r("head", 22, 8, 0)), 22, pose());

        // 狂风：下蹲蓄力 → 起立旋转两圈。
        CLIPS[9] = clip(18f, false, 0, pose(), 8, GATHER, 18, GATHER.with(pose().p("whole", 0, 2.4f, 0)));
        // Starts from GATHER, the base of clip 9's final frame; the two laps come from
        // bodySpin(10), not from these keys.
        CLIPS[10] = clip(16f, false, 0, GATHER, 3, SPINNING, 10, SPINNING, 16, pose());

        // 低吹
        CLIPS[11] = clip(30f, false, 0, pose(), 5, LOW_WIND, 14, LOW_SWEEP, 18, LOW_SWEEP, 30, pose());

        // 挥扇·B
        CLIPS[12] = clip(26f, false,
                0, pose(),
                5, WAVE_A,
                9, WAVE_B,
                12, WAVE_A.with(pose().r("right_arm", -100, 0, 10)),
                18, WAVE_A.with(pose().r("right_arm", -100, 0, 10)),
                26, pose());

        // 舞扇
        CLIPS[13] = clip(46f, false,
                0, pose(),
                5, DANCE_A,
                11, DANCE_B,
                17, DANCE_A,
                23, DANCE_B,
                29, DANCE_A,
                34, SUMMON,
                40, SUMMON,
                46, pose());

        // 烟雾：进入 / 退出
        CLIPS[14] = clip(10f, false, 0, pose(), 10, MIST);
        // Clips 14 and 15 mirror each other: one eases from the stance into MIST over 10 ticks,
        // and the other eases back out.
        CLIPS[15] = clip(10f, false, 0, MIST, 10, pose());

        // 受击
        CLIPS[16] = clip(20f, false,
                0, pose(),
                3, FLINCH,
                10, FLINCH.with(pose().p("whole", 0, 0.8f, 1f)),
                20, pose());
    }

    /** 按动作编号取动画，越界返回 null。 */
    public static AnimationDefinition clip(int action) {
        // Valid actions are 0 to 16 for the 17 slots; -1 or 17 returns null rather than throwing.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    // ---------- 扇子展开与转身 ----------

    /**
     * 平滑阶跃：t 在 [a, b] 内从 0 平滑升到 1。
     */
    private static float ramp(float t, float a, float b) {
        // Normalizes t to u, clamped to [0, 1]; equal a and b would divide by zero, and every call
        // in this class passes a < b.
        float u = Mth.m_14036_((t - a) / (b - a), 0f, 1f);
        // Example: ramp(6.5, 4, 9) gives u = 0.5 and returns 0.5; at t = 4 or below it is 0, and
        // at 9 or above it is 1.
        return u * u * (3f - 2f * u);   // smoothstep
    }

    /**
     * 扇子展开程度（0..1），按动作编号与动作计时（tick）。
     */
    public static float fanOpen(int index, float t) {
        // Each case opens the fan with one ramp and, where present, closes it by multiplying with
        // 1 minus a later ramp, so results stay in 0..1. Actions 7, 8 and 16, and any number
        // outside the cases, fall to default and keep the fan closed.
        switch (index) {
            case 0: case 14: case 15: return 0f;
            // Example at t = 20: ramp(20, 4, 9) is 1 and ramp(20, 18, 23) has u = 0.4 and
            // smoothstep 0.352, so the fan is 0.648 open.
            case 1: return ramp(t, 4, 9) * (1f - ramp(t, 18, 23));
            case 2: return ramp(t, 0, 4) * (1f - ramp(t, 34, 40));
            case 3: return ramp(t, 2, 7) * (1f - ramp(t, 21, 27));
            case 4: return ramp(t, 0, 6);
            // Action 4 reaches fully open at tick 6, and action 5 holds that value for its whole
            // length.
            case 5: return 1f;
            // Action 6 starts fully open and is closed from tick 10 onward.
            case 6: return 1f - ramp(t, 3, 10);
            case 9: return ramp(t, 3, 9);
            case 10: return 1f - ramp(t, 10, 16);
            case 11: return ramp(t, 2, 6) * (1f - ramp(t, 23, 29));
            case 12: return ramp(t, 2, 6) * (1f - ramp(t, 19, 25));
            case 13: return ramp(t, 2, 8) * (1f - ramp(t, 40, 46));
            default: return 0f;
        }
    }

    /**
     * 在 [a, b] 内累计转过 laps 圈的角度（弧度）。
     */
    private static float turns(float t, float a, float b, float laps) {
        // Same clamped u as ramp(); u = 0 yields 0 and u = 1 yields exactly laps full turns.
        float u = Mth.m_14036_((t - a) / (b - a), 0f, 1f);
        float s = u * u * (3f - 2f * u);
        // Blending in 40% linear keeps the turn rate above zero at the start and end, where pure
        // smoothstep would be flat.
        float e = s * 0.6f + u * 0.4f;   // smoothstep 与线性混合
        // Example for action 10 at t = 5: u = 0.5, s = 0.5, e = 0.5, giving 0.5 × 2 × 2π = 2π, one
        // full turn; at t = 2.5, e is about 0.194, about 2.43 radians.
        return e * laps * 6.2831855f;
    }

    /** 招式带身转时的累计转身角度（弧度，0=不转）。 */
    public static float bodySpin(int index, float t) {
        // u clamps past b, so action 10 stays at 4π from tick 10 on and action 13 at 2π from tick
        // 32; other actions return 0.
        switch (index) {
            case 10: return turns(t, 0, 10, 2);    // 狂风：两圈
            case 13: return turns(t, 3, 32, 1f);   // 舞扇：一圈
            default: return 0f;
        }
    }

    /**
     * Private constructor, since every member is static.
     */
    private GuangmouClips() {}
}
