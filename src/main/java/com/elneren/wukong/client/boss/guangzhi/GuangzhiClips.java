/*
 * Builds this boss's client-side keyframe animations and the extra rotation angles that go with
 * them. Poses are small maps of bone rotations and positions, composed by copying and overlaying.
 * clip() lays each frame over STAND, additive() uses the frames as given, and build() turns the
 * (tick, pose) pairs into one channel per bone and kind, filling bones that a frame leaves out
 * with zero. The static block fills the 32-slot CLIPS table by action id, and clip(int) reads it.
 * spin, bodySpin, flipX and flipZ derive angles from an action id and an age through turns(), and
 * their windows line up with frame times in the matching clips.
 */
package com.elneren.wukong.client.boss.guangzhi;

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
 * 广智的动画片段库：每个关键帧是一个姿态（pose），只写要运动的骨骼，没写的骨骼按 0 处理，
 * 关键帧之间由 {@code AnimationChannel.Interpolations.f_232230_} 插值。
 *
 * <p>{@link #clip(float, boolean, Object...)} 生成的片段会把每个关键帧叠到 {@link #STAND} 之上；
 * {@link #additive} 生成的片段不叠站姿。
 */
public final class GuangzhiClips {

    /**
     * 单个姿态：一组骨骼旋转（度）与位移（模型像素）。
     */
    static final class Pose {
        /**
         * Bone name to an {x, y, z} array. Insertion order is kept, so build() creates channels in
         * the order bones first appear.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Same layout as rot, for position offsets. In this file only the "whole" bone gets
         * entries.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Adds or replaces one bone's rotation in this pose and returns the same pose for
         * chaining. Each call stores a fresh array. r, both and p all change the receiver, so a
         * chain that starts from a shared constant goes through with() or copy() first.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        // 左右对称写入：左侧骨的 Y、Z 取反
        Pose both(String bone, float x, float y, float z) {
            // Example: both("thigh", -42, 0, 6) stores right_thigh (-42, 0, 6) and left_thigh
            // (-42, 0, -6). X is shared and Y, Z are mirrored.
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Like r() but writes the position map. A later call for the same bone overwrites the
         * earlier offset.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Clones every array, so editing the copy never changes this pose's values. Every constant
         * below depends on this, because with() starts from copy().
         */
        Pose copy() {
            Pose pose = new Pose();
            rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            return pose;
        }

        // 返回副本，other 中的骨骼覆盖本姿态的同名骨骼
        Pose with(Pose other) {
            Pose pose = copy();
            other.rot.forEach((k, v) -> pose.rot.put(k, v.clone()));
            other.pos.forEach((k, v) -> pose.pos.put(k, v.clone()));
            return pose;
        }
    }

    /**
     * Empty pose. As a clip() frame it yields STAND unchanged, which is why most clips start and
     * end with pose().
     */
    static Pose pose() {
        return new Pose();
    }

    /**
     * 只设置 {@code weapon} 骨旋转的姿态。
     */
    static Pose grip(float x, float y, float z) {
        // Sets only the weapon bone, so overlaying a grip changes the sword angle and leaves the
        // body alone.
        return pose().r("weapon", x, y, z);
    }

    /**
     * Four fixed sword angles. CROSS and WHEEL differ only in the sign of Z (-90 against 90).
     */
    static final Pose CROSS = grip(0, 0, -90);
    static final Pose SQUARE = grip(90, 0, 0);
    static final Pose SPEAR = grip(-28, 0, 16);
    static final Pose WHEEL = grip(0, 0, 90);
    static final Pose RIGHT_SALUTE = pose().r("right_arm", -42, 12, -4).r("right_forearm", -88, 0, 0).r("right_hand", -10, 0, 0);
    /**
     * Made of RIGHT_SALUTE, explicit left-arm and head values, and a weapon Z of -25. None of
     * these overlap, so the order of the with() calls makes no difference here.
     */
    static final Pose STAND = pose()  // 基础站姿，clip() 的每一帧都叠在它之上
            .with(RIGHT_SALUTE)
            .r("left_arm", -8, 0, -6).r("left_forearm", -35, 0, 0).r("left_hand", 0, 0, 0)
            .with(grip(0, 0, -25))
            .r("head", 4, 0, 0);
    /**
     * Lowers the whole model by 1.2 on Y and spreads the legs unevenly. Many attack poses overlay
     * it last, so its leg values replace any leg values set earlier in the chain.
     */
    static final Pose LEGS_WIDE = pose().p("whole", 0, 1.2f, 0).r("right_thigh", -18, 0, 10).r("right_shin", 22, 0, 0).r("right_foot", -6, 0, -6)
            .r("left_thigh", 8, 0, -12).r("left_shin", 14, 0, 0).r("left_foot", -18, 0, 8);
    /**
     * both() mirrors thighs, shins and feet. Every left bone gets the negated Z of its right twin,
     * e.g. left_thigh (-42, 0, -6).
     */
    static final Pose CROUCH = pose().p("whole", 0, 3, 0).r("body", 14, 0, 0).r("head", -10, 0, 0).both("thigh", -42, 0, 6).both("shin", 70, 0, 0).both("foot", -28, 0, 0);
    /**
     * Tighter leg fold than CROUCH (thigh -85, shin 105) with no "whole" offset. Overlays that
     * include TUCK therefore keep whatever vertical offset the base pose had.
     */
    static final Pose TUCK = pose().r("body", 10, 0, 0).both("thigh", -85, 0, 8).both("shin", 105, 0, 0).both("foot", -10, 0, 0);
    /**
     * Used as an overlay that pulls the right arm, forearm and hand away from the STAND salute.
     * All three are set so none of the salute's values survive.
     */
    static final Pose RIGHT_BACK = pose().r("right_arm", 25, 0, 25).r("right_forearm", -30, 0, 0).r("right_hand", 0, 0, 0);
    static final Pose RIGHT_OUT = pose().r("right_arm", -20, 0, 60).r("right_forearm", -20, 0, 0).r("right_hand", 0, 0, 0);

    /**
     * Wind-up to the left. Body, chest and head turn opposite ways (-28, -24, +30 on Y), so the
     * head stays roughly toward the front while the torso twists.
     */
    static final Pose SWEEP_WIND_L = pose()
            .r("body", 0, -28, 0).r("chest", 4, -24, 0).r("head", 0, 30, 0)
            .r("left_arm", -15, -20, -80).r("left_forearm", -15, 0, 0)
            .with(SQUARE).with(LEGS_WIDE);
    /**
     * The strike mirrors SWEEP_WIND_L: body Y goes from -28 to +32 and the sword switches from
     * SQUARE to CROSS.
     */
    static final Pose SWEEP_HIT_R = pose().p("whole", 0, 1.4f, -1.2f).r("body", 8, 32, 0).r("chest", 6, 26, 0).r("head", 0, -36, 0)
            .r("left_arm", -85, 30, 10).r("left_forearm", -8, 0, 0)
            .with(CROSS).with(RIGHT_BACK).with(LEGS_WIDE);
    /**
     * Starts from a copy of SWEEP_HIT_R and keeps its "whole" offset, legs, sword and right arm.
     * Only body, chest and left_arm are replaced, which pushes the swing further in the same
     * direction.
     */
    static final Pose SWEEP_FOLLOW_R = SWEEP_HIT_R.with(pose().r("body", 8, 42, 0).r("chest", 6, 32, 0).r("left_arm", -60, 60, 40));
    /**
     * Mirror wind-up for the left strike. It keeps CROSS and RIGHT_BACK, so the sword does not
     * change grip between the right strike and this pose.
     */
    static final Pose SWEEP_WIND_R = pose().r("body", 0, 30, 0).r("chest", 4, 24, 0).r("head", 0, -30, 0)
            .r("left_arm", -80, 50, 30).r("left_forearm", -50, 0, 0).with(CROSS).with(RIGHT_BACK).with(LEGS_WIDE);
    static final Pose SWEEP_HIT_L = pose().p("whole", 0, 1.4f, -1.2f).r("body", 8, -30, 0).r("chest", 6, -24, 0).r("head", 0, 30, 0)
            .r("left_arm", -80, -30, -40).r("left_forearm", -8, 0, 0)
            .with(CROSS).with(LEGS_WIDE);
    /**
     * Same pattern as SWEEP_FOLLOW_R: a copy of SWEEP_HIT_L with body, chest and left_arm pushed
     * further.
     */
    static final Pose SWEEP_FOLLOW_L = SWEEP_HIT_L.with(pose().r("body", 8, -40, 0).r("chest", 6, -30, 0).r("left_arm", -40, -40, -85));
    /**
     * The sword is set to WHEEL (Z 90). The clips that use this pose have a spin window over the
     * same ticks.
     */
    static final Pose WHEEL_FRONT = pose().p("whole", 0, 1.0f, -0.8f).r("body", 6, -10, 0).r("chest", 4, -8, 0)
            .r("left_arm", -80, -12, 6).r("left_forearm", -10, 0, 0)
            .with(WHEEL).with(LEGS_WIDE);
    /**
     * The sword is lifted overhead and held in the WHEEL grip. The right arm is moved out of the
     * salute so it clears the sword.
     */
    static final Pose WHIRL_OVER = pose().r("left_arm", -170, 0, 8).r("left_forearm", -10, 0, 0)      // 剑举过头顶
            .with(WHEEL).r("right_arm", -20, 0, 35).r("right_forearm", -40, 0, 0).r("head", -8, 0, 0);
    /**
     * grip Z +25 reverses STAND's -25.
     */
    static final Pose TWIRL_SIDE = pose().r("left_arm", -15, 0, -28).r("left_forearm", -40, 0, 0)
            .with(grip(0, 0, 25)).r("body", 0, -8, 0).r("head", 4, 8, 0);
    static final Pose OVERHEAD_UP = pose().p("whole", 0, -0.4f, 0.6f).r("body", -10, -6, 0).r("chest", -10, 0, 0) // 剑举过头顶
            .r("head", 6, 0, 0).r("left_arm", -165, 0, -10).r("left_forearm", -20, 0, 0).with(SQUARE).with(RIGHT_BACK);
    static final Pose OVERHEAD_DOWN = pose().p("whole", 0, 2.0f, -1.4f).r("body", 26, 0, 0).r("chest", 12, 0, 0)
            .r("head", -22, 0, 0).r("left_arm", -60, 0, -6).r("left_forearm", -6, 0, 0)
            .with(SPEAR).with(RIGHT_BACK).with(LEGS_WIDE); // 下劈
    /**
     * Drawn back with the weight on the rear leg: "whole" goes back by +1.0 Z, and the right thigh
     * is bent while the left thigh is straightened.
     */
    static final Pose THRUST_DRAW = pose().p("whole", 0, 2.0f, 1.0f).r("body", -6, -30, 0).r("chest", 0, -16, 0).r("head", 0, 34, 0)  // 蓄力
            .r("left_arm", 35, -15, -20).r("left_forearm", -70, 0, 0).with(grip(-45, 0, 16))
            .r("right_thigh", -40, 0, 8).r("right_shin", 50, 0, 0)
            .r("left_thigh", 25, 0, -10).r("left_shin", 25, 0, 0);
    /**
     * Lunge forward: "whole" Z -2.6, and the legs swap roles compared with THRUST_DRAW.
     */
    static final Pose THRUST_OUT = pose().p("whole", 0, 2.4f, -2.6f).r("body", 22, 8, 0).r("chest", 6, 6, 0).r("head", -16, -8, 0) // 刺出
            .r("left_arm", -88, 8, 0).r("left_forearm", -4, 0, 0).with(grip(-25, 0, 16)).with(RIGHT_BACK)
            .r("left_thigh", -55, 0, -6).r("left_shin", 55, 0, 0).r("left_foot", -10, 0, 0)
            .r("right_thigh", 30, 0, 8).r("right_shin", 10, 0, 0);
    static final Pose RUN_A = pose().p("whole", 0, 0.6f, 0).r("body", 28, 0, 0).r("chest", 6, 0, 0).r("head", -26, 0, 0) // 跑相A：伏身前探
            .r("left_arm", 40, 0, -16).r("left_forearm", -20, 0, 0).with(grip(90, 0, -10))
            .r("right_arm", -45, 0, 10).r("right_forearm", -50, 0, 0).r("right_hand", 0, 0, 0)
            .r("right_thigh", -60, 0, 0).r("right_shin", 40, 0, 0)   // 前腿抬起
            .r("left_thigh", 32, 0, 0).r("left_shin", 50, 0, 0);      // 后腿蹬地
    /**
     * Copy of RUN_A with the thighs and shins swapped and "whole" raised to -0.4. Alternating the
     * two poses gives a stride.
     */
    static final Pose RUN_B = RUN_A.with(pose().p("whole", 0, -0.4f, 0)
            .r("left_thigh", -60, 0, 0).r("left_shin", 40, 0, 0)      // 换步
            .r("right_thigh", 32, 0, 0).r("right_shin", 50, 0, 0)
            .r("right_arm", 30, 0, 10));
    /**
     * Deep lean (body 38, head -38). The head is counter-tilted by the same amount as the body.
     */
    static final Pose DASH = pose().p("whole", 0, 2.6f, -1.0f).r("body", 38, 0, 0).r("chest", 8, 0, 0).r("head", -38, 0, 0) // 低俯冲
            .r("left_arm", -55, -6, -8).r("left_forearm", -10, 0, 0).with(grip(-62, 0, 16))
            .r("right_arm", 40, 0, 30).r("right_forearm", -10, 0, 0).r("right_hand", 0, 0, 0)
            .r("right_thigh", 45, 0, 8).r("right_shin", 20, 0, 0)
            .r("left_thigh", -62, 0, -6).r("left_shin", 58, 0, 0).r("left_foot", -12, 0, 0);
    static final Pose AIM_UP = pose().p("whole", 0, 2.6f, 0.6f).r("body", 24, -12, 0).r("chest", 4, -10, 0).r("head", -20, 12, 0)
            .r("left_arm", 25, 0, -15).r("left_forearm", -20, 0, 0).with(grip(-10, 0, 0))
            .r("right_arm", -70, 10, 10).r("right_forearm", -10, 0, 0).r("right_hand", -30, 0, 0)
            .r("right_thigh", -50, 0, 10).r("right_shin", 60, 0, 0).r("right_foot", -10, 0, 0)
            .r("left_thigh", 30, 0, -10).r("left_shin", 30, 0, 0);
    /**
     * CROUCH is overlaid last, so its "whole" (0, 3, 0) replaces the (0, 2.0, 0.4) set at the
     * start of this chain.
     */
    static final Pose PLANT = pose().p("whole", 0, 2.0f, 0.4f).r("body", 16, 0, 0).r("head", -12, 0, 0) // 下蹲着地
            .r("left_arm", -45, 0, 10).r("left_forearm", -25, 0, 0).with(SQUARE)
            .r("right_arm", -50, -15, -15).r("right_forearm", -25, 0, 0).r("right_hand", 0, 0, 0)
            .with(CROUCH);
    /**
     * Overlaying TUCK adds no "whole" entry, so the -2.0 Y offset set here stays in place.
     */
    static final Pose POGO = pose().p("whole", 0, -2.0f, 0).r("body", 12, 0, 0).r("head", -18, 0, 0)
            .r("left_arm", -30, 0, 12).r("left_forearm", -40, 0, 0).with(SQUARE)
            .r("right_arm", -38, -12, -22).r("right_forearm", -46, 0, 0)
            .r("right_hand", 0, 0, 0).with(TUCK);
    /**
     * As in PLANT, CROUCH's "whole" offset replaces this chain's (0, 3.2, -0.6), and its body
     * entry replaces body 30. The head -28 stays, because CROUCH's head (-10) is written before
     * this chain's with(CROUCH)... no, CROUCH's head -10 also replaces it.
     */
    static final Pose STAB = pose().p("whole", 0, 3.2f, -0.6f).r("body", 30, 0, 0).r("chest", 8, 0, 0).r("head", -28, 0, 0) // 大前倾
            .r("left_arm", -46, 0, 10).r("left_forearm", -10, 0, 0).with(grip(66, 0, 0))
            .r("right_arm", -50, -12, -20).r("right_forearm", -20, 0, 0).r("right_hand", 0, 0, 0)
            .with(CROUCH);
    /**
     * The left arm is spread sideways (Z -88) and the right arm goes out through RIGHT_OUT, giving
     * a wide-armed stance.
     */
    static final Pose TOP = pose().p("whole", 0, 1.0f, 0).r("body", 8, 0, -6).r("chest", 0, 0, -4).r("head", -6, 0, 6)
            .r("left_arm", -10, 0, -88).r("left_forearm", -4, 0, 0).with(SQUARE)
            .with(RIGHT_OUT).with(LEGS_WIDE);
    static final Pose FLINCH = pose().p("whole", 0, 0.4f, 1.4f).r("body", -14, 0, 0).r("chest", -10, 0, 0).r("head", -26, 0, 0) // 后仰、张嘴
            .r("left_arm", -20, 0, -40).r("right_arm", -20, 0, 40).r("right_forearm", -30, 0, 0)
            .r("jaw", 22, 0, 0);
    static final Pose ROAR = pose().r("head", -28, 0, 0).r("jaw", 34, 0, 0).r("chest", -10, 0, 0); // 仰头张嘴
    /**
     * CROUCH is overlaid last, so its "whole", body and head values replace the ones written first
     * in this chain.
     */
    static final Pose SKID = pose().p("whole", 0, 3, 0).r("body", 20, 0, 0).r("head", -18, 0, 0).r("left_arm", -40, 0, -60).r("left_forearm", -15, 0, 0)
            .with(SQUARE).with(RIGHT_OUT).with(CROUCH);

    /**
     * 每一帧叠在 {@link #STAND} 之上的片段；frames 为交替的（tick, {@link Pose}）。
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) { return build(ticks, loop, true, frames); }

    /** 不叠站姿的片段，只包含帧里写到的骨骼；frames 为交替的（tick, {@link Pose}）。 */
    static AnimationDefinition additive(float ticks, boolean loop, Object... frames) { return build(ticks, loop, false, frames); }

    /**
     * Each frame argument pair must be a Number (tick) followed by a Pose. An odd count throws at
     * frames[i + 1], and a wrong type throws a ClassCastException. Frame times and clip length are
     * both divided by 20 so the builder receives them in seconds; for example, a tick of 35
     * becomes 1.75.
     */
    private static AnimationDefinition build(float ticks, boolean loop, boolean overStance, Object... frames) {
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // The builder's m_232274_ is called only for looping clips.
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        for (int i = 0; i < frames.length; i += 2) {
            // Going through Number lets callers pass plain int literals as well as floats.
            times.add(((Number) frames[i]).floatValue() / 20f);
            Pose pose = (Pose) frames[i + 1];
            // With overStance, the frame pose is laid over a fresh copy of STAND. The frame's
            // bones replace the stance bones, and the stance bones it leaves out stay in place.
            poses.add(overStance ? STAND.with(pose) : pose);
        }
        // The union of bones used by any frame, in order of first appearance. A bone named only in
        // one frame still gets a keyframe in every frame.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        // 某帧缺少的骨骼按 0 补齐，保证每个通道的关键帧数与帧数一致
        for (String bone : rotBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // With overStance, every STAND bone is present in every frame, so the zero
                // fallback only applies to the other bones. In WALK, for example, the frame at
                // tick 5 has no right_thigh, so that key is (0, 0, 0) and the leg passes through
                // neutral.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // One channel per rotated bone, built with f_232251_ from m_253186_ keys. It has
            // exactly one keyframe per frame.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // Position channels are built the same way, using f_232250_ and m_253126_ keys from
            // the pos map.
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Shared fallback for missing bones. Its three zeros are only read and are never stored in a
     * pose.
     */
    private static final float[] ZERO = {0, 0, 0};

    // ---- idle：站姿呼吸循环 ----
    static final AnimationDefinition IDLE_CLIP = clip(70, true,
            0, pose(),
            35, pose().p("whole", 0, 0.25f, 0).r("chest", -2, 0, 0)
                    .r("head", 6, 0, 0).r("left_arm", -10, 0, -7).r("right_forearm", -84, 0, 0),
            70, STAND // 回到站姿，首尾相接
    );

    /** 移动用步行循环（不叠站姿）。 */
    public static final AnimationDefinition WALK = additive(20, true,
            0, pose().r("right_thigh", -26, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 20, 0, 0).r("left_shin", 30, 0, 0).r("left_foot", -10, 0, 0)
                    .r("body", 0, 5, 0).r("head", 0, -4, 0),
            5, pose().p("whole", 0, -0.5f, 0).r("left_thigh", -4, 0, 0).r("left_shin", 45, 0, 0),
            10, pose().r("left_thigh", -26, 0, 0).r("left_shin", 6, 0, 0)
                    .r("right_thigh", 20, 0, 0).r("right_shin", 30, 0, 0).r("right_foot", -10, 0, 0)
                    .r("body", 0, -5, 0).r("head", 0, 4, 0),
            15, pose().p("whole", 0, -0.5f, 0).r("right_thigh", -4, 0, 0).r("right_shin", 45, 0, 0),
            20, pose().r("right_thigh", -26, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 20, 0, 0).r("left_shin", 30, 0, 0).r("left_foot", -10, 0, 0)
                    .r("body", 0, 5, 0).r("head", 0, -4, 0));

    /**
     * Indexed by action id. The static block assigns all 32 slots, from 0 to 31, so clip(int)
     * returns null only for ids outside that range.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[32];

    static {
        CLIPS[0] = IDLE_CLIP;
        // Lift and flare are used only by CLIPS[1].
        Pose lift = pose().r("left_arm", -70, 0, -40).r("left_forearm", -20, 0, 0)
                .with(SQUARE)
                .r("head", -6, 0, 0);
        Pose flare = pose().p("whole", 0, 2.4f, 0).r("body", 12, 0, 0).r("left_arm", -20, -20, -70).r("left_forearm", -15, 0, 0)
                .with(SQUARE).with(ROAR)
                .with(RIGHT_BACK).with(LEGS_WIDE);
        // 60 ticks. spin case 1 gives five sword turns between ticks 12 and 37, which covers the
        // WHIRL_OVER frames held from 14 to 34.
        CLIPS[1] = clip(60, false,
                0, pose(),
                8, lift,
                14, WHIRL_OVER.with(RIGHT_SALUTE),
                34, WHIRL_OVER.with(RIGHT_SALUTE).with(pose().p("whole", 0, 0.6f, 0)),
                38, flare,
                45, flare.with(pose().p("whole", 0, 2.0f, 0).r("body", 10, 0, 0).r("left_arm", -15, -15, -55)),
                52, LEGS_WIDE,
                60, pose());
        // spin case 2 adds one turn over 8–12 and another over 14.5–18.5, both around the
        // WHEEL_FRONT frames at 9–18. It adds two more over 33–44, around the TWIRL_SIDE hold from
        // 35 to 43.
        CLIPS[2] = clip(48, false,
                0, pose(),
                6, SWEEP_WIND_L,
                9, WHEEL_FRONT,
                14, WHEEL_FRONT.with(pose().p("whole", 0, 1.2f, -1.4f)),
                18, WHEEL_FRONT.with(pose().p("whole", 0, 1.2f, -1.6f).r("body", 8, -14, 0)),
                23, SWEEP_WIND_L,
                28, SWEEP_HIT_R,
                31, SWEEP_FOLLOW_R,
                35, TWIRL_SIDE,
                43, TWIRL_SIDE, 48, pose());
        // Chain of right sweep, left sweep, overhead chop, wheel and thrust. spin case 3 turns the
        // sword over 28.5–33 (WHEEL_FRONT at 30–33) and twice over 54–66 (TWIRL_SIDE at 56–66).
        CLIPS[3] = clip(72, false,
                0, pose(),
                7, SWEEP_WIND_L,
                10, SWEEP_HIT_R,
                13, SWEEP_FOLLOW_R,
                15, SWEEP_WIND_R,
                17, SWEEP_HIT_L,
                20, SWEEP_FOLLOW_L,
                22, OVERHEAD_UP,
                24, OVERHEAD_DOWN,
                27, OVERHEAD_DOWN,
                30, WHEEL_FRONT,
                33, WHEEL_FRONT.with(pose().p("whole", 0, 1.2f, -1.6f)),
                38, THRUST_DRAW,
                42, THRUST_DRAW.with(pose().p("whole", 0, 2.2f, 1.2f)),
                45, THRUST_OUT,
                50, THRUST_OUT,
                56, TWIRL_SIDE,
                66, TWIRL_SIDE,
                72, pose());
        // spin case 4 gives four turns over 5–18, covering WHIRL_OVER at 7–16, and two over 42–50,
        // covering TWIRL_SIDE at 44–50.
        CLIPS[4] = clip(54, false,
                0, pose(),
                4, pose().r("left_arm", -60, 0, -80).r("left_forearm", -10, 0, 0)
                        .with(WHEEL),
                7, WHIRL_OVER.with(LEGS_WIDE),
                16, WHIRL_OVER.with(LEGS_WIDE).with(pose().r("body", 0, -10, 0)),
                21, SWEEP_WIND_L,
                26, SWEEP_HIT_R,
                29, SWEEP_FOLLOW_R,
                32, SWEEP_WIND_R,
                35, SWEEP_HIT_L,
                38, SWEEP_FOLLOW_L,
                44, TWIRL_SIDE,
                50, TWIRL_SIDE, 54, pose());
        // The last frame holds a deep crouch and does not go back to pose(). spin case 5 spreads
        // six turns over ticks 2–22.
        CLIPS[5] = clip(22, false,
                0, pose(),
                5, WHIRL_OVER.with(LEGS_WIDE),
                18, WHIRL_OVER.with(CROUCH).with(pose().r("body", 22, 0, 0).r("head", -22, 0, 0)),
                22, WHIRL_OVER.with(CROUCH).with(pose().r("body", 26, 0, 0).r("head", -26, 0, 0)));
        // Non-looping. It alternates RUN_A and RUN_B every 4 ticks and ends on RUN_A, the same
        // pose it starts with.
        CLIPS[6] = clip(16, false,
                0, RUN_A, 4, RUN_B, 8, RUN_A, 12, RUN_B, 16, RUN_A);
        // Airborne tuck with the sword raised. It is shared by frames 3 and 10 of CLIPS[7].
        Pose leapUp = pose().p("whole", 0, -1.0f, 0).r("body", 10, 0, 0).r("head", -10, 0, 0)
                .r("left_arm", -100, 0, 0).r("left_forearm", -10, 0, 0).with(SQUARE).with(RIGHT_BACK)
                .with(TUCK);
        // Leap and downward chop. spin case 7 gives three turns over ticks 1–12, ending just as
        // the chop frame at 12 begins.
        CLIPS[7] = clip(18, false,
                0, CROUCH.with(pose().r("left_arm", -40, 0, -20)),
                3, leapUp,
                10, leapUp.with(pose().r("left_arm", -120, 0, 0)),
                12, OVERHEAD_DOWN.with(CROUCH),
                15, OVERHEAD_DOWN.with(CROUCH),
                18, CROUCH.with(pose().r("left_arm", -30, 0, -20)));
        // bodySpin case 8 turns the whole body once over ticks 6–15, across the TOP and TUCK
        // frames at 5–14.
        CLIPS[8] = clip(30, false,
                0, CROUCH.with(pose().r("left_arm", -30, 0, -40)),
                5, CROUCH.with(TOP),
                9, TOP.with(TUCK),
                14, TOP,
                17, TOP.with(CROUCH),
                24, LEGS_WIDE,
                30, pose());
        // flipX gives one turn about X over ticks 1.5–11, around the tucked frames held from 2 to
        // 8.
        CLIPS[9] = clip(16, false,
                0, CROUCH.with(pose().r("left_arm", -20, 0, -30)),
                2, TUCK.with(pose().r("left_arm", -90, 0, -40).with(SQUARE)),
                8, TUCK.with(pose().r("left_arm", -90, 0, -40).with(SQUARE)),
                11, CROUCH.with(pose().r("left_arm", -40, 0, -40)),
                16, LEGS_WIDE);
        // The end pose of CLIPS[10] and the start of CLIPS[11]. Frame 10 of CLIPS[10] twists the
        // body to -46, and CLIPS[11] starts again from -40.
        Pose throwBack = pose().r("body", 4, -40, 0).r("chest", 0, -26, 0)
                .r("head", 0, 44, 0).r("left_arm", -20, -60, -88)
                .r("left_forearm", -10, 0, 0).with(SQUARE).with(RIGHT_OUT).with(LEGS_WIDE);
        // spin case 10 gives two turns over ticks 3–10.
        CLIPS[10] = clip(10, false,
                0, pose(),
                6, throwBack,
                10, throwBack.with(pose().r("body", 4, -46, 0)));
        // The thrown pose has no sword overlay, so in clip() the weapon keeps STAND's grip (0, 0,
        // -25).
        Pose thrown = pose().p("whole", 0, 1.2f, -1.0f).r("body", 10, 30, 0).r("chest", 4, 20, 0)
                .r("head", -6, -26, 0).r("left_arm", -86, 30, 10).r("left_forearm", -6, 0, 0)
                .r("left_hand", -20, 0, 0).with(RIGHT_BACK).with(LEGS_WIDE);
        Pose waiting = pose().p("whole", 0, 1.0f, 0).r("left_arm", -40, 0, -20)
                .r("left_forearm", -30, 0, 0).with(LEGS_WIDE);
        // spin has no case for 11, so the sword angle stays 0 through this 70-tick clip.
        CLIPS[11] = clip(70, false,
                0, throwBack,
                3, thrown,
                9, thrown,
                18, waiting,
                40, waiting.with(pose().r("head", 6, 0, 0)),
                70, waiting);
        // spin case 12 gives two turns over ticks 3–13, around the TWIRL_SIDE hold from 6 to 12.
        CLIPS[12] = clip(16, false,
                0, pose().r("left_arm", -90, 0, -20).r("left_forearm", -10, 0, 0).with(SQUARE)
                        .with(LEGS_WIDE),
                3, pose().p("whole", 0, 1.0f, 0.6f).r("left_arm", -20, 0, -40)
                        .r("left_forearm", -20, 0, 0).with(SQUARE).with(LEGS_WIDE),
                6, TWIRL_SIDE,
                12, TWIRL_SIDE,
                16, pose());
        // Each later frame overrides only "whole", pushing it from (2.6, 0.6) to (3.2, 1.2) on Y
        // and Z while the rest of AIM_UP stays the same.
        CLIPS[13] = clip(22, false,
                0, pose(),
                8, AIM_UP,
                14, AIM_UP.with(pose().p("whole", 0, 3.0f, 1.0f)),
                22, AIM_UP.with(pose().p("whole", 0, 3.2f, 1.2f)));
        // Both keyframes use DASH, so the clip holds one pose for 6 ticks. Slots 14, 16 and 28
        // refer to the same definition object.
        CLIPS[14] = clip(6, false, 0, DASH, 6, DASH);
        CLIPS[28] = CLIPS[14];
        CLIPS[16] = CLIPS[14];
        // Dash, then skid, then aim, with no return to stance.
        CLIPS[15] = clip(10, false, 0, DASH, 4, SKID, 10, AIM_UP);
        // Dash into a left sweep. spin case 17 gives two turns over ticks 10–18.
        CLIPS[17] = clip(20, false,
                0, DASH,
                3, SWEEP_WIND_R,
                6, SWEEP_HIT_L,
                9, SWEEP_FOLLOW_L,
                12, TWIRL_SIDE,
                17, TWIRL_SIDE,
                20, pose());
        // Like CLIPS[15], but it returns to stance at tick 16 instead of aiming.
        CLIPS[29] = clip(16, false, 0, DASH, 5, SKID, 16, pose());
        CLIPS[18] = clip(12, false,
                0, pose(),
                8, PLANT,
                12, PLANT);
        // In the frame at tick 3, the overlay sets POGO's "whole" to (0, 0, 0) in place of (0,
        // -2.0, 0). The rise to -2.0 therefore happens between ticks 3 and 8.
        CLIPS[19] = clip(14, false,
                0, PLANT,
                3, POGO.with(pose().p("whole", 0, 0.0f, 0)),
                8, POGO,
                10, STAB,
                14, STAB);
        // Same plant–pogo–stab sequence as CLIPS[19], preceded by a recovery from STAB and a
        // longer plant.
        CLIPS[31] = clip(23, false,
                0, STAB,
                4, PLANT,
                9, PLANT.with(pose().p("whole", 0, 2.6f, 0.6f)),
                12, POGO.with(pose().p("whole", 0, 0.0f, 0)),
                17, POGO,
                19, STAB,
                23, STAB);
        // spin case 20 gives two turns over ticks 11–21, around the TWIRL_SIDE hold from 13 to 20.
        CLIPS[20] = clip(24, false,
                0, STAB,
                3, SWEEP_WIND_L.with(CROUCH),
                6, SWEEP_HIT_R,
                9, SWEEP_FOLLOW_R,
                13, TWIRL_SIDE,
                20, TWIRL_SIDE,
                24, pose());
        // flipZ gives one turn about Z over ticks 1–10, while the tucked frames are held from 2 to
        // 8.
        CLIPS[21] = clip(14, false,
                0, CROUCH,
                2, TUCK.with(pose().r("left_arm", -60, 0, -30).with(SQUARE)),
                8, TUCK.with(pose().r("left_arm", -60, 0, -30).with(SQUARE)),
                10, CROUCH,
                14, CROUCH.with(TOP));
        // bodySpin case 22 gives five full turns over 0–18 while TOP is held. The last frame drops
        // "whole" slightly to 1.6 Y.
        CLIPS[22] = clip(20, false,
                0, TOP,
                14, TOP,
                20, TOP.with(pose().p("whole", 0, 1.6f, 0)));
        // spin case 23 gives one turn over ticks 0–5, as the pose eases out of TOP.
        CLIPS[23] = clip(28, false,
                0, TOP,
                5, pose().r("head", 10, 0, 0),
                11, pose(),
                15, SWEEP_WIND_R,
                18, SWEEP_HIT_L,
                21, SWEEP_FOLLOW_L,
                28, pose());
        // bodySpin case 24 gives one turn over ticks 9–16, starting at the TUCK-with-TOP frame.
        CLIPS[24] = clip(16, false,
                0, CROUCH.with(pose().r("left_arm", -60, 0, 0)),
                3, pose().p("whole", 0, -1.5f, 0).r("left_arm", -165, 0, 0)
                        .r("left_forearm", -10, 0, 0).with(SQUARE).r("right_arm", -150, 0, -10)
                        .r("right_forearm", -10, 0, 0).with(TUCK),
                9, TUCK.with(TOP),
                16, TOP.with(pose().r("body", 30, 0, 0).r("head", -30, 0, 0)));
        // bodySpin case 25 gives three turns over the whole 12 ticks, while the forward lean eases
        // from 40 to 30 degrees.
        CLIPS[25] = clip(12, false,
                0, TOP.with(pose().r("body", 40, 0, 0).r("head", -40, 0, 0)),
                12, TOP.with(pose().r("body", 30, 0, 0).r("head", -30, 0, 0)));
        CLIPS[26] = clip(20, false, 0, SKID, 8, SKID, 20, pose());
        // Level thrust arm and grip. With AIM_UP, level replaces AIM_UP's left arm, forearm and
        // weapon, and keeps its legs and "whole" offset.
        Pose level = pose().r("left_arm", -50, 0, -10).r("left_forearm", -15, 0, 0)
                .with(grip(-30, 0, 16));
        CLIPS[27] = clip(30, false,
                0, pose(),
                7, SWEEP_WIND_L,
                10, SWEEP_HIT_R,
                13, SWEEP_FOLLOW_R,
                15, SWEEP_WIND_R,
                18, SWEEP_HIT_L,
                21, SWEEP_FOLLOW_L,
                25, AIM_UP.with(level),
                30, AIM_UP.with(level).with(pose().r("left_arm", -55, 0, -10)));
        // Hit reaction. Only "whole" changes between ticks 3 and 10, and the clip returns to
        // stance by tick 20.
        CLIPS[30] = clip(20, false,
                0, pose(),
                3, FLINCH,
                10, FLINCH.with(pose().p("whole", 0, 0.8f, 1.0f)),
                20, pose());
    }

    /** 由动作 id 获取片段；越界或无此片段返回 null。 */
    public static AnimationDefinition clip(int action) {
        // Range check first, so negative or oversized ids give null and never throw.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** 在 {@code from}..{@code to} 之间由 0 平滑转到 {@code turns} 圈，返回弧度。 */
    private static float turns(float age, float from, float to, float turns) {
        // Progress u runs from 0 at from to 1 at to, and is clamped outside that range. The method
        // needs to > from.
        float u = Mth.m_14036_((age - from) / (to - from), 0, 1);
        // Smoothstep: slope 0 at both ends.
        float s = u * u * (3 - 2 * u);
        // Averages smoothstep with linear progress, so the start and end are eased but not fully
        // flat. Example: at u = 0.25, s = 0.15625, the mix is 0.203125, and with turns = 1 the
        // result is about 1.276 rad. At u = 1 the result is exactly turns × 2π.
        return (s * 0.5f + u * 0.5f) * turns * (float) (2 * Math.PI);
    }

    /** 各动作的持剑旋转角（弧度）。 */
    public static float spin(int action, float age) {
        // Segments are added because each turns() call saturates at its full value after its
        // window ends. Case 2 at age 20 is 2π + 2π + 0 = 4π, negated. The negative sign sets the
        // direction of the sword spin.
        return switch (action) {
            case 1 -> -turns(age, 12, 37, 5);
            case 2 -> -(turns(age, 8, 12, 1) + turns(age, 14.5f, 18.5f, 1) + turns(age, 33, 44, 2));
            case 3 -> -(turns(age, 28.5f, 33, 1) + turns(age, 54, 66, 2));
            case 4 -> -(turns(age, 5, 18, 4) + turns(age, 42, 50, 2));
            case 5 -> -turns(age, 2, 22, 6);
            case 7 -> -turns(age, 1, 12, 3);
            case 10 -> -turns(age, 3, 10, 2);
            case 12 -> -turns(age, 3, 13, 2);
            case 17 -> -turns(age, 10, 18, 2);
            case 20 -> -turns(age, 11, 21, 2);
            case 23 -> -turns(age, 0, 5, 1);
            default -> 0;
        };
    }

    /** 各动作的整体旋转角（弧度）。 */
    public static float bodySpin(int action, float age) {
        // Same saturating scheme, with no negation. After the window it holds a whole number of
        // turns.
        return switch (action) {
            case 8 -> turns(age, 6, 15, 1);
            case 22 -> turns(age, 0, 18, 5);
            case 24 -> turns(age, 9, 16, 1);
            case 25 -> turns(age, 0, 12, 3);
            default -> 0;
        };
    }

    /** 动作 9 的绕 X 轴翻转角（弧度）。 */
    public static float flipX(int action, float age) {
        // One turn about X, negated, between 1.5 and 11. Every other action gets 0.
        return action == 9 ? -turns(age, 1.5f, 11, 1) : 0;
    }

    /** 动作 21 的绕 Z 轴翻转角（弧度）。 */
    public static float flipZ(int action, float age) {
        // One turn about Z, not negated, between 1 and 10. Every other action gets 0.
        return action == 21 ? turns(age, 1, 10, 1) : 0;
    }

    /**
     * Only static members, so no instances are made.
     */
    private GuangzhiClips() {}
}
