/*
 * Builds every keyframe animation for the boss model once, at class load, out of reusable
 * whole-body poses. Each pose maps bone names to rotation and position triples, and new poses are
 * made by copying, overlaying (with) and left-right mirroring. The clip builder turns alternating
 * tick times and poses into one linearly interpolated channel per bone, and fills any bone a frame
 * leaves out with zero. Sixteen clips go into a fixed array in the static block, and callers fetch
 * them by index through clip(int); the walk cycle is also public on its own.
 */
package com.elneren.wukong.client.boss.wanderingwight;

import com.elneren.wukong.boss.wanderingwight.WanderingWightEntity;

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
 * WanderingWight 的全套动画: 先定义一个个「姿态」(身体各部位的角度与位移),
 * 再由姿态按时间组成「动作」。<br>
 * 反复用到的姿态可以叫一个名字复用 (STAND / CROUCH 等); {@code with}/{@code mirror} 用来
 * 在一个姿态上做覆盖改动与左右镜像, 不用把整套姿态重抄一遍。<br>
 * 动作编号 {@code 0..15} 通过 {@link #clip(int)} 取得。
 */
public final class WanderingWightAnimations {

    // ==================== 姿态 ====================

    // A whole pose expressed as rotations (degrees) + local position offsets.
    static final class Pose {
        /**
         * Bone name to {x, y, z} rotation in degrees; the linked map keeps insertion order, which
         * is the order the clip builder later emits rotation channels in.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Bone name to {x, y, z} offset, kept apart from rotations so the builder can make
         * separate position channels for the same bone name.
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * A later call for the same bone replaces the whole triple rather than adding to it;
         * returning this lets pose definitions chain calls.
         */
        Pose r(String bone, float x, float y, float z) {
            // A fresh array per call, so no two poses share a triple when they are first built.
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Writes a matching pair with the same sign rule as mirror(): both("arm", -20, 0, 25)
         * gives right_arm (-20, 0, 25) and left_arm (-20, 0, -25).
         */
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[]{x, y, z});
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }

        /**
         * Positions have no paired helper; in this class only the unprefixed "whole" bone gets
         * offsets, so mirror() just flips its x.
         */
        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Each triple is cloned, so editing the copy's arrays never reaches a shared constant pose
         * such as CROUCH.
         */
        Pose copy() {
            Pose o = new Pose();
            rot.forEach((k, v) -> o.rot.put(k, v.clone()));
            pos.forEach((k, v) -> o.pos.put(k, v.clone()));
            return o;
        }

        // Returns a copy of this pose with the bones of another pose overriding it, without mutating either.
        Pose with(Pose add) {
            // Starts from a deep copy, then replaces whole triples per bone: R_SWEEP_WIND keeps
            // CROUCH's thighs, shins, feet and its "whole" offset (0, -2.5, 0), but its body
            // becomes (12, 22, 0).
            Pose o = copy();
            // Cloning again means later edits to the result cannot change the overlay pose either.
            add.rot.forEach((k, v) -> o.rot.put(k, v.clone()));
            add.pos.forEach((k, v) -> o.pos.put(k, v.clone()));
            return o;
        }

        // Left-right mirror: rot(x, y, z) -> (x, -y, -z), pos(x, y, z) -> (-x, y, z).
        Pose mirror() {
            // Bones with no side prefix keep their name but still flip, so R_SWEEP_STRIKE's body
            // (14, -20, 0) becomes (14, 20, 0) and its right_arm (-88, -55, 18) lands on left_arm
            // as (-88, 55, -18).
            Pose o = new Pose();
            rot.forEach((k, v) -> o.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> o.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return o;
        }

        /**
         * 6 and 5 are the lengths of "right_" and "left_", so right_forearm becomes left_forearm;
         * a name with neither prefix comes back unchanged.
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) return "left_" + bone.substring(6);
            if (bone.startsWith("left_")) return "right_" + bone.substring(5);
            return bone;
        }
    }

    /**
     * Always a new empty pose, so a chain of r/both/p calls never writes into another constant.
     */
    static Pose pose() {
        return new Pose();
    }

    // ==================== 铺底姿态 ====================

    // -- 站定铺底 [holdable postures] --
    static final Pose STAND = pose();
    /**
     * STAND is empty, so a STAND frame keys every bone the clip uses at zero; PRAY only poses the
     * left arm chain and leaves the rest at that zero.
     */
    static final Pose PRAY = pose().r("left_arm", -8, 26, -2).r("left_forearm", -66, 0, 0)
            .r("left_hand", 14, 0, 0);

    // Light forward crouch
    static final Pose CROUCH_LIGHT = pose()
            .p("whole", 0, -1.2f, 0)
            .r("body", 6, 0, 0).r("chest", 3, 0, 0)
            .r("head", -8, 0, 0)
            .both("arm", -10, 0, 12).both("thigh", -8, 0, 0)
            .both("shin", 12, 0, 0).both("foot", -4, 0, 0);
    // Forward crouch
    static final Pose CROUCH = pose()
            .p("whole", 0, -2.5f, 0)
            .r("body", 14, 0, 0).r("chest", 8, 0, 0).r("head", -18, 0, 0)
            .both("arm", -20, 0, 25).both("forearm", -20, 0, 0)
            .both("thigh", -15, 0, 0)
            .both("shin", 22, 0, 0).both("foot", -7, 0, 0);
    // Deep crouch (lower than CROUCH)
    static final Pose CROUCH_DEEP = pose()
            .p("whole", 0, -3.5f, 0.5f)
            .r("body", 16, 0, 0).r("chest", 6, 0, 0).r("head", -20, 0, 0)
            .both("arm", 12, 0, 22).both("forearm", -10, 0, 0)
            .both("thigh", -22, 0, 0)
            .both("shin", 32, 0, 0).both("foot", -10, 0, 0);

    // -- 扫击 [sweeps] --
    static final Pose R_SWEEP_WIND = CROUCH.with(pose()
            .r("body", 12, 22, 0).r("chest", 8, 30, 0)
            .r("head", -16, -30, 0).r("right_arm", -30, 35, 78).r("right_forearm", -25, 0, 0)
            .r("left_arm", -78, 45, -10).r("left_forearm", -30, 0, 0));
    /**
     * Overrides CROUCH's "whole" offset, moving it from (0, -2.5, 0) to (0, -2.5, -1) for the
     * strike frame.
     */
    static final Pose R_SWEEP_STRIKE = CROUCH.with(pose()
            .p("whole", 0, -2.5f, -1.0f)
            .r("body", 14, -20, 0).r("chest", 8, -30, 0)
            .r("head", -16, 26, 0).r("right_arm", -88, -55, 18).r("right_forearm", -12, 0, 0)
            .r("left_arm", -40, -40, -72).r("left_forearm", -12, 0, 0));
    static final Pose R_SWEEP_FOLLOW = CROUCH.with(pose()
            .p("whole", 0, -2.2f, -1.0f)
            .r("body", 14, -28, 0).r("chest", 10, -40, 0)
            .r("head", -16, 30, 0).r("right_arm", -70, -78, 0).r("right_forearm", -20, 0, 0)
            .r("left_arm", -25, -30, -82).r("left_forearm", -15, 0, 0));

    // the left-side sweeps are mirrored from the right-side ones
    static final Pose L_SWEEP_WIND = R_SWEEP_WIND.mirror();
    /**
     * Mirrored constants take their source's values at the moment they are built, so they must be
     * declared after the right-side poses they read.
     */
    static final Pose L_SWEEP_STRIKE = R_SWEEP_STRIKE.mirror();
    static final Pose L_SWEEP_FOLLOW = R_SWEEP_FOLLOW.mirror();

    // -- 双掌拍击 [swat] --
    static final Pose SWAT_WIND = pose()
            .p("whole", 0, -1.5f, -1.0f)
            .r("body", 20, 0, 0).r("chest", 14, 0, 0)
            .r("head", -26, 0, 0)
            .both("arm", -78, 0, 72).both("forearm", -22, 0, 0)
            .both("hand", 0, 0, -20)
            .both("thigh", -12, 0, 0)
            .both("shin", 18, 0, 0).both("foot", -6, 0, 0);
    static final Pose SWAT_CLAP = pose()
            .p("whole", 0, -2.0f, -1.8f)
            .r("body", 26, 0, 0).r("chest", 16, 0, 0)
            .r("head", -30, 0, 0)
            .both("arm", -96, -30, 0).both("forearm", -8, 0, 0)
            .both("hand", 0, 0, 0)
            .both("thigh", -15, 0, 0)
            .both("shin", 22, 0, 0).both("foot", -7, 0, 0);

    // -- 奔跑与踏地 [run / stomp] --
    // 奔跑
    static final Pose RUN_A = pose()
            .p("whole", 0, 0.8f, -0.5f)
            .r("body", 22, 0, 0).r("chest", 10, 0, 0)
            .r("head", -28, 0, 0)
            .r("right_arm", -45, 0, 8).r("left_arm", 25, 0, -8)
            .r("right_thigh", -45, 0, 0).r("right_shin", 10, 0, 0)
            .r("left_thigh", 25, 0, 0).r("left_shin", 30, 0, 0)
            .r("left_foot", -10, 0, 0);
    /**
     * Mirroring RUN_A gives "whole" (-0, 0.8, -0.5), and the overlay then resets it to (0, 0,
     * -0.5); RUN_B therefore sits 0.8 lower than RUN_A, and the legs swap sides.
     */
    static final Pose RUN_B = RUN_A.mirror().with(pose().p("whole", 0, 0, -0.5f));

    /**
     * "whole" carries both an offset and a z rotation of 6; these go into two separate channels in
     * a clip.
     */
    static final Pose R_LIFT = pose()
            .p("whole", 0, 1.2f, 0).r("whole", 0, 0, 6)
            .r("body", -6, 0, 0).r("chest", -4, 0, 0).r("head", 4, 0, 0)
            .r("right_thigh", -62, 0, -6).r("right_shin", -30, 0, 0)
            .r("right_foot", 20, 0, 0)
            .r("left_thigh", 8, 0, 0).r("left_shin", -10, 0, 0)
            .both("arm", -30, 0, 42).both("forearm", -20, 0, 0);
    static final Pose R_STOMP = pose()
            .p("whole", 0, -1.6f, -0.6f).r("whole", 0, 0, -3)
            .r("body", 10, 0, 0).r("chest", 5, 0, 0).r("head", -10, 0, 0)
            .r("right_thigh", -22, 0, 0).r("right_shin", 0, 0, 0).r("right_foot", 6, 0, 0)
            .both("arm", -20, 0, 28).both("forearm", -12, 0, 0);
    /**
     * Mirroring turns the "whole" z rotation from 6 into -6 and moves the raised-leg values from
     * the right bones to the left ones.
     */
    static final Pose L_LIFT = R_LIFT.mirror();
    static final Pose L_STOMP = R_STOMP.mirror();

    // -- 腾空落地 [leap] --
    static final Pose LEAP_UP = pose().p("whole", 0, 2.0f, 0).r("whole", -8, 0, 0)
            .r("body", -8, 0, 0).r("head", 6, 0, 0)
            .both("arm", -120, 0, 30).both("forearm", -20, 0, 0)
            .both("thigh", 30, 0, 0)
            .both("shin", -55, 0, 0).both("foot", 25, 0, 0);
    static final Pose LEAP_AIR = pose().p("whole", 0, 1.5f, 0).r("body", -4, 0, 0)
            .r("head", 0, 0, 0)
            .both("arm", -100, 0, 50).both("forearm", -30, 0, 0)
            .both("thigh", -30, 0, 0)
            .both("shin", 30, 0, 0).both("foot", -5, 0, 0);
    /**
     * Because with() swaps whole triples, CROUCH_DEEP's "whole" offset (0, -3.5, 0.5) becomes (0,
     * -3.8, 0), dropping the z shift too.
     */
    static final Pose LAND_CROUCH = CROUCH_DEEP.with(pose().both("arm", -40, 0, 45)
            .p("whole", 0, -3.8f, 0));

    // -- 鞠躬叩击 [bow] --
    // 低头鞠躬的模样
    static final Pose BOW_UP = pose().p("whole", 0, 2.0f, 1.0f).r("body", -16, 0, 0)
            .r("chest", -14, 0, 0).r("head", 16, 0, 0)
            .both("arm", -34, 0, 42).both("forearm", -25, 0, 0)
            .both("thigh", 14, 0, 0)
            .both("shin", -20, 0, 0).both("foot", 6, 0, 0);
    static final Pose BOW_DOWN = pose().p("whole", 0, -3.0f, -3.5f).r("whole", 30, 0, 0)
            .r("body", 22, 0, 0).r("chest", 22, 0, 0).r("head", 24, 0, 0)
            .both("arm", -72, 0, 34).both("forearm", 10, 0, 0).both("hand", 20, 0, 0)
            .both("thigh", -22, 0, 0)
            .both("shin", 38, 0, 0).both("foot", -16, 0, 0);

    // -- 跃起下砸 [jump slam] --
    static final Pose JUMP_UP = pose().p("whole", 0, 2.0f, 0).r("body", -10, 0, 0)
            .r("chest", -10, 0, 0).r("head", 12, 0, 0)
            .both("arm", -168, 0, 16).both("forearm", -22, 0, 0)
            .both("thigh", -25, 0, 0)
            .both("shin", 40, 0, 0).both("foot", -10, 0, 0);
    static final Pose SLAM_DOWN = pose().p("whole", 0, -4.5f, -2.0f).r("body", 28, 0, 0)
            .r("chest", 22, 0, 0).r("head", -26, 0, 0)
            .both("arm", -72, 0, -6).both("forearm", 8, 0, 0).both("hand", 25, 0, 0)
            .both("thigh", -16, 0, 0)
            .both("shin", 26, 0, 0).both("foot", -10, 0, 0);

    // -- 推掌 [palm] --
    // right palm drawn back, left hand kept in the praying position
    static final Pose PALM_DRAW = pose().p("whole", 0, -1.0f, 1.0f)
            .r("body", 0, 20, 0).r("chest", -4, 16, 0).r("head", -6, -22, 0)
            .r("right_arm", -20, 10, 95).r("right_forearm", -95, 0, 0).r("right_hand", -70, 0, 0)
            .r("left_arm", -8, 26, -2).r("left_forearm", -66, 0, 0).r("left_hand", 14, 0, 0)
            .r("right_thigh", 10, 0, 0).r("left_thigh", -16, 0, 0).r("left_shin", 10, 0, 0);
    // right palm thrust forward
    static final Pose PALM_THRUST_POSE = pose().p("whole", 0, -1.5f, -2.2f)
            .r("body", 14, -16, 0).r("chest", 10, -20, 0).r("head", -20, 16, 0)
            .r("right_arm", -62, -14, 0).r("right_forearm", -4, 0, 0).r("right_hand", -82, 0, 0)
            .r("left_arm", -8, 26, -2).r("left_forearm", -66, 0, 0).r("left_hand", 14, 0, 0)
            .r("right_thigh", -28, 0, 0).r("right_shin", 26, 0, 0).r("left_thigh", 16, 0, 0).r("left_shin", -10, 0, 0);

    // -- 头撞地 [head slam] --
    static final Pose HEAD_BACK = pose().p("whole", 0, 2.5f, 1.5f).r("body", -22, 0, 0)
            .r("chest", -16, 0, 0).r("head", 26, 0, 0)
            .both("arm", -22, 0, 46).both("forearm", -20, 0, 0)
            .both("thigh", 18, 0, 0)
            .both("shin", -25, 0, 0).both("foot", 8, 0, 0);
    static final Pose HEAD_SLAM = pose().p("whole", 0, -3.5f, -4.0f).r("whole", 36, 0, 0)
            .r("body", 26, 0, 0).r("chest", 26, 0, 0).r("head", 30, 0, 0)
            .both("arm", -62, 0, 42).both("forearm", 10, 0, 0).both("hand", 20, 0, 0)
            .both("thigh", -22, 0, 0)
            .both("shin", 38, 0, 0).both("foot", -16, 0, 0);

    // -- 受击与倒地 [stagger] --
    static final Pose FLINCH = pose().p("whole", 0, 0.5f, 1.5f).r("body", -14, 0, 0)
            .r("chest", -10, 0, 0).r("head", 20, 0, 0)
            .both("arm", -26, 0, 36).both("forearm", -10, 0, 0);
    // Second flinch frame, head and chest turned aside
    static final Pose FLINCH_B = pose().p("whole", 0, 0, 0.8f).r("body", -6, 0, 0)
            .r("head", 8, 14, 0).r("chest", -4, 10, 0)
            .both("arm", -12, 0, 22);
    // Lying face up
    static final Pose ON_BACK = pose().p("whole", 0, -7.5f, 7.0f).r("whole", -78, 0, 0)
            .r("body", -8, 0, 0).r("chest", -10, 0, 0).r("head", 34, 0, 0)
            .both("arm", -40, 0, 72).both("forearm", -10, 0, 0)
            .both("thigh", -55, 0, -8).both("shin", -10, 0, 0)
            .both("foot", 20, 0, 0);
    /**
     * Set per side with r() rather than both(), so the two arms are not mirror images here.
     */
    static final Pose ROLL_SIDE = pose().p("whole", 0, -4.5f, 3.0f).r("whole", -40, 0, 30)
            .r("head", 14, 0, -16)
            .r("right_arm", -70, 0, 50).r("left_arm", -100, 0, -20)
            .both("thigh", -30, 0, 0)
            .both("shin", 40, 0, 0);

    // Copy of base with chest and head twisted sideways by the given amount.
    static Pose shake(Pose base, float amount) {
        // A base without chest or head reads the shared ZERO triple, which is only read here,
        // since the values are copied into new arrays.
        float[] chest = base.rot.getOrDefault("chest", ZERO);
        float[] head = base.rot.getOrDefault("head", ZERO);
        // Built with with(), so the base stays untouched: PALM_DRAW chest (-4, 16, 0) and head
        // (-6, -22, 0) with amount 2 give chest (-4, 18, 0) and head (-6, -24.4, 1.2).
        return base.with(pose()
                .r("chest", chest[0], chest[1] + amount, chest[2])
                .r("head", head[0], head[1] - amount * 1.2f, head[2] + amount * 0.6f));
    }

    // ==================== clips index ====================

    public static AnimationDefinition clip(int action) {
        // Returns null for any index outside 0..15, so callers must handle a missing clip; every
        // index in range is filled by the static block.
        return (action >= 0 && action < CLIPS.length) ? CLIPS[action] : null;
    }

    // duration (ticks), loop flag, alternating [time (ticks), pose], where any bone not
    // mentioned in a frame reverts to the "rest pose" (zero) at that frame.
    // 'rot' entries become rotation channels, 'pos' entries position channels, all linearly interpolated.
    static AnimationDefinition clip(float ticks, boolean loop, Object... timePose) {
        // Length is given in ticks and converted at 20 per second, so 32 ticks gives a 1.6 second
        // clip.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(ticks / 20.0f);
        // The loop flag only sets looping on the builder; where a looping clip starts and ends is
        // left to its frames, as IDLE_CLIP and WALK do by repeating the first pose at the end.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Reads the varargs in pairs; an odd count throws ArrayIndexOutOfBoundsException, and a
        // wrongly typed entry throws ClassCastException. A time of 15 ticks becomes 0.75 seconds.
        for (int i = 0; i < timePose.length; i += 2) {
            times.add(((Number) timePose[i]).floatValue() / 20.0f);
            poses.add((Pose) timePose[i + 1]);
        }
        // every bone used anywhere in the clip gets a key in every frame
        // (bones not mentioned in a frame are keyed at zero)
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        // Gathers the union of bones over all frames in first-seen order, so every frame yields
        // one key per bone.
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        // Each bone gets exactly one key per pose, so a bone set in a single frame ramps up from
        // zero at the frame before and back to zero at the frame after, as right_arm does around
        // R_SWEEP_WIND in clip 1.
        for (String bone : rotBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // The default is the shared ZERO array; it is only passed as three floats and
                // never written.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            // Adds the rotation channel under the bone's own name; a bone that also has offsets
            // gets a second, position channel under the same name further down.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, frames));
        }
        // Same scheme as the rotation loop, but reading the pos maps, so a frame without an offset
        // for a bone pulls it back to (0, 0, 0).
        for (String bone : posBones) {
            Keyframe[] frames = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                frames[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            // Registers the position channel; after this the builder holds every channel for the
            // clip.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, frames));
        }
        // Builds the finished definition that the constants and the array below keep.
        return b.m_232282_();
    }

    /**
     * Static fields are set in source order, and the first clip(...) field initializer comes after
     * this line; if ZERO moved below IDLE_CLIP, getOrDefault would hand the builder a null triple.
     */
    private static final float[] ZERO = {0, 0, 0};

    // ==================== 全部动画 ====================

    // idle 待机：合掌祈祷，微微呼吸，一个循环 3 秒（60 ticks）
    static final AnimationDefinition IDLE_CLIP = clip(3 * 20f,
            true,
            0, PRAY,
            30, PRAY.with(pose().p("whole", 0, 0.4f, 0).r("chest", -1.5f, 0, 0)
                    .r("head", 3, 0, 1.5f).r("left_forearm", -70, 0, 0)),
            60, PRAY
    );

    // 行走循环，长度 28 ticks
    public static final AnimationDefinition WALK = clip(28,
            true,
            0, pose().r("right_thigh", -24, 0, 0).r("right_shin", 4, 0, 0)
                    .r("left_thigh", 16, 0, 0).r("left_shin", 22, 0, 0)
                    .r("left_foot", -10, 0, 0)
                    .r("right_arm", 12, 0, 0).r("whole", 0, 0, 4).r("head", 0, 0, -3),
            7, pose().p("whole", 0, 0.8f, 0).r("left_shin", 36, 0, 0).r("left_foot", -14, 0, 0),
            14, pose().r("left_thigh", -24, 0, 0).r("left_shin", 4, 0, 0)
                    .r("right_thigh", 16, 0, 0).r("right_shin", 22, 0, 0)
                    .r("right_foot", -10, 0, 0)
                    .r("right_arm", -12, 0, 0).r("whole", 0, 0, -4).r("head", 0, 0, 3),
            21, pose().p("whole", 0, 0.8f, 0)
                    .r("right_shin", 36, 0, 0).r("right_foot", -14, 0, 0),
            28, pose().r("right_thigh", -24, 0, 0).r("right_shin", 4, 0, 0)
                    .r("left_thigh", 16, 0, 0).r("left_shin", 22, 0, 0)
                    .r("left_foot", -10, 0, 0)
                    .r("right_arm", 12, 0, 0).r("whole", 0, 0, 4).r("head", 0, 0, -3)
    );

    /**
     * Sized to match indices 0..15 filled in the static block; clip 9's bow times are computed
     * from WanderingWightEntity.POUND_HITS[0..2], so changing those hit ticks moves the bows and
     * needs at least three entries.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[16];

    static {
        // 0 待机
        CLIPS[0] = IDLE_CLIP;

        // 1 右扫：下蹲 -> 右扫 -> 收势，约 1.6 秒
        CLIPS[1] = clip(32,
                false,
                0, STAND,
                5, CROUCH, // brace
                11, R_SWEEP_WIND, // wind_up
                15, R_SWEEP_STRIKE, // release
                19, R_SWEEP_FOLLOW, // follow-through
                27, CROUCH_LIGHT, // recover
                32, STAND
        );

        // 2 左扫
        CLIPS[2] = clip(24,
                false,
                0, R_SWEEP_FOLLOW, // continues from the end of clip 1
                6, L_SWEEP_WIND, 9, L_SWEEP_STRIKE, 13, L_SWEEP_FOLLOW,
                24, CROUCH_LIGHT
        );

        // 3 右扫，接在左扫之后，收势回站立
        CLIPS[3] = clip(28, false,
                0, L_SWEEP_FOLLOW,
                7, R_SWEEP_WIND, 10, R_SWEEP_STRIKE, 14, R_SWEEP_FOLLOW,
                22, CROUCH_LIGHT, 28, STAND
        );

        // 4 双掌拍击：蓄力 -> 拍击 -> 收势
        CLIPS[4] = clip(36, false,
                0, STAND,
                11, SWAT_WIND,
                15, SWAT_WIND.with(pose().both("arm", -76, 0, 80)), // arms drawn further back
                17, SWAT_CLAP,
                23, SWAT_CLAP,
                30, CROUCH_LIGHT,
                36, STAND
        );

        // 5 奔跑
        CLIPS[5] = clip(18, false,
                0, CROUCH_LIGHT,
                3, RUN_A, 7, RUN_B, 11, RUN_A, 15, RUN_B,
                18, RUN_A
        );

        // 6 起跳前下蹲蓄力
        CLIPS[6] = clip(12, false,
                0, STAND,
                9, CROUCH_DEEP,
                12, CROUCH_DEEP.with(pose().p("whole", 0, -3.8f, 0.5f))
        );

        // 7 腾空中 -> 落地
        CLIPS[7] = clip(14, false,
                0, LEAP_UP,
                7, LEAP_AIR,
                12, LEAP_AIR.with(pose().both("thigh", -10, 0, 0).both("shin", 10, 0, 0)),
                14, LAND_CROUCH
        );

        // 8 落地后右脚、左脚交替踏地，约 2.2 秒
        CLIPS[8] = clip(44,
                false, 0, LAND_CROUCH,
                5, R_LIFT,
                10, R_STOMP,
                14, R_STOMP,
                19, L_LIFT,
                24, L_STOMP,
                30, L_STOMP,
                38, STAND,
                44, STAND
        );

        // 9 三次鞠躬叩击，时间点与 POUND_HITS 对齐 -> 收势
        CLIPS[9] = clip(70, false,
                0, STAND,
                WanderingWightEntity.POUND_HITS[0] - 10, BOW_UP,
                WanderingWightEntity.POUND_HITS[0], BOW_DOWN,
                WanderingWightEntity.POUND_HITS[0] + 5, BOW_DOWN,
                WanderingWightEntity.POUND_HITS[1] - 8, BOW_UP,
                WanderingWightEntity.POUND_HITS[1], BOW_DOWN,
                WanderingWightEntity.POUND_HITS[1] + 5, BOW_DOWN,
                WanderingWightEntity.POUND_HITS[2] - 8, BOW_UP.with(pose()
                        .r("head", 22, 0, 0).p("whole", 0, 2.6f, 1.2f)),
                WanderingWightEntity.POUND_HITS[2], BOW_DOWN,
                WanderingWightEntity.POUND_HITS[2] + 6, BOW_DOWN,
                70, CROUCH_LIGHT
        );

        // 10 跃起下砸：助跑 -> 高跃 -> 蓄势 -> 下砸 -> 停顿 -> 收势
        CLIPS[10] = clip(42, false,
                0, RUN_A,
                4, JUMP_UP,
                9, JUMP_UP.with(pose().r("body", -14, 0, 0)),
                11, SLAM_DOWN,
                23, SLAM_DOWN.with(pose().p("whole", 0, -4.8f, -2.0f)),
                34, CROUCH_LIGHT,
                42, STAND
        );

        // 11 推掌蓄势：收掌 -> 颤动
        CLIPS[11] = clip(24, false,
                0, CROUCH_LIGHT,
                10, PALM_DRAW,
                18, shake(PALM_DRAW, 2.0f),
                24, shake(PALM_DRAW, -2.0f)
        );

        // 12 单掌推出并停住 -> 收势
        CLIPS[12] = clip(26, false,
                0, PALM_DRAW,
                3, PALM_THRUST_POSE,
                14, PALM_THRUST_POSE,
                26, STAND
        );

        // 13 头撞地：仰头蓄势 -> 再仰 -> 头撞地 -> 颤动 -> 起身
        CLIPS[13] = clip(48, false,
                0, STAND,
                11, HEAD_BACK,
                16, HEAD_BACK.with(pose().r("head", 32, 0, 0).p("whole", 0, 3.0f, 1.8f)), // head pulled further back
                19, HEAD_SLAM, 24, shake(HEAD_SLAM, 3.0f),
                29, shake(HEAD_SLAM, -3.0f),
                34, HEAD_SLAM,
                42, CROUCH_LIGHT,
                48, STAND
        );

        // 14 受击：轻颤两帧
        CLIPS[14] = clip(22, false,
                0, STAND, 3, FLINCH, 9, FLINCH_B, 22, STAND
        );

        // 15 倒地：受击 -> 仰躺 -> 翻滚起身
        CLIPS[15] = clip(64, false,
                0, FLINCH,
                9, ON_BACK,
                40, ON_BACK.with(pose().r("head", 40, 10, 0)),
                48, ROLL_SIDE,
                56, CROUCH_DEEP,
                64, STAND
        );
    }

    /**
     * A private constructor, so the class only serves its static poses and clips and is never
     * created.
     */
    private WanderingWightAnimations() {
    }
}
