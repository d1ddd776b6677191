/*
 * Builds the boss cart model's keyframe animations entirely in code. Each Pose maps bone names to
 * three-component rotation and position vectors. Shared poses are composed with plus, with,
 * mirror, shake and rattle. clip and walk turn timed lists of poses into AnimationDefinition
 * objects through build. A static block fills action-indexed arrays, and the two public clip
 * lookups read those arrays. Some keyframe ticks come from the SLAPS, FISTS, SWEEPS and
 * GRAB_POUNDS arrays on FiveElementCartEntity, so changing those arrays moves the matching frames
 * here.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartEntity;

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
 * 五行车模型的纯代码关键帧动画.
 *
 * 每个姿态是骨骼到旋转/位移向量的表 ({@link Pose}); 动作由按 tick 排列的姿态序列化为关键帧时间线.
 */
public final class FiveElementCartAnimations {
    /**
     * A pose lists only the bones it moves; build treats every bone a pose leaves out as zero, so
     * an omitted bone means the rest pose, not "keep the previous value".
     */
    static final class Pose {
        /**
         * LinkedHashMap keeps bones in insertion order, which later fixes the order in which build
         * adds channels.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * r, both and p change this pose in place and return it for chaining, so call them only on
         * a fresh pose() or on the fresh copy returned by plus or with; calling them on a shared
         * constant would change every clip that uses it.
         */
        Pose r(String b, float x, float y, float z) {
            rot.put(b, new float[]{x, y, z});
            return this;
        }

        /** 左右对称: 左侧的 y、z 取反. */
        Pose both(String b, float x, float y, float z) {
            // Example: both("shoulder", 10, 0, -3) stores right_shoulder (10, 0, -3) and
            // left_shoulder (10, 0, 3).
            rot.put("right_" + b, new float[]{x, y, z});
            rot.put("left_" + b, new float[]{x, -y, -z});
            return this;
        }

        Pose p(String b, float x, float y, float z) {
            pos.put(b, new float[]{x, y, z});
            return this;
        }

        /**
         * Clones each vector so edits to the copy never reach this pose's arrays.
         */
        Pose copy() {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** 覆盖合并: 同名骨骼由 extra 覆盖, 不做向量加. */
        Pose with(Pose extra) {
            // Starts from a deep copy, so neither this pose nor extra is modified.
            Pose out = copy();
            extra.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            extra.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /**
         * Adds component by component; a bone missing from this pose counts as zero, so for
         * disjoint bone sets plus is a plain union, which is how the two-arm poses below are
         * assembled.
         */
        Pose plus(Pose add) {
            Pose out = copy();
            add.rot.forEach((k, v) -> {
                // A fresh zero array per call is needed so the default is never a shared, mutable
                // array.
                float[] b = out.rot.getOrDefault(k, new float[3]);
                out.rot.put(k, new float[]{b[0] + v[0], b[1] + v[1], b[2] + v[2]});
            });
            add.pos.forEach((k, v) -> {
                float[] b = out.pos.getOrDefault(k, new float[3]);
                out.pos.put(k, new float[]{b[0] + v[0], b[1] + v[1], b[2] + v[2]});
            });
            return out;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /** 单臂: 肩 → 前臂 → 手; left_ 时肩的 y、z 取反. */
    static Pose arm(String s, float shoulder, float out, float tilt, float bend, float wrist) {
        // Only the exact prefix "left_" mirrors the shoulder's y and z; bend and wrist are
        // pitch-only, so they need no flip. Example: arm("left_", 4, -25, 0, -10, 10) gives
        // left_shoulder (4, 25, 0), left_forearm (-10, 0, 0), left_hand (10, 0, 0).
        boolean left = s.equals("left_");
        return pose()
                .r(s + "shoulder", shoulder, left ? -out : out, left ? -tilt : tilt)
                .r(s + "forearm", bend, 0, 0)
                .r(s + "hand", wrist, 0, 0);
    }

    /**
     * Curls finger_0 to finger_3 by the full amount and the thumb by 60%, e.g. curl 75 gives a
     * thumb of 45.
     */
    static Pose fingers(String s, float curl) {
        Pose pose = pose();
        for (int i = 0; i < 4; i++) {
            pose.r(s + "finger_" + i, curl, 0, 0);
        }
        return pose.r(s + "thumb", curl * 0.6f, 0, 0);
    }

    /** 嘴开合. */
    static Pose jaw(float open) {
        return pose().r("jaw", open, 0, 0);
    }

    /**
     * Empty pose; because build fills missing bones with zero, a STAND keyframe drives every bone
     * used in the clip back to its rest values.
     */
    static final Pose STAND = pose();
    /** 待机呼吸第二帧. */
    static final Pose BREATHE = pose()
            .p("mane", 0, 0.4f, 0)
            .r("head", 1.5f, 0, 0)
            .both("shoulder", 1.5f, 0, 0)
            .r("jaw", 3f, 0, 0);
    /** 双臂前推. */
    static final Pose PUSH = pose()
            .both("shoulder", 10f, 0, -3)
            .both("forearm", -6f, 0, 0)
            .both("hand", -6f, 0, 0);
    /** 护身架势. */
    static final Pose BRACE = pose()
            .both("shoulder", 4f, 0, 2)
            .both("forearm", 6f, 0, 0)
            .both("rear_arm", 6f, 0, 0);
    /** 双臂高扬. */
    static final Pose ARMS_UP = arm("right_", -105f, 0, 8, 0, -40)
            .plus(arm("left_", -105f, 0, 8, 0, -40))
            .plus(fingers("right_", -25f))
            .plus(fingers("left_", -25f))
            .plus(jaw(26f));
    /** 双爪下压. */
    static final Pose ARMS_DOWN = arm("right_", 4f, -25f, 0, -10, 10)
            .plus(arm("left_", 4f, -25f, 0, -10, 10))
            .plus(jaw(6f));
    /** 双臂半举, 后臂上抬. */
    static final Pose QUAKE_UP = arm("right_", -66f, 0, 16, 0, -50)
            .plus(arm("left_", -66f, 0, 16, 0, -50))
            .plus(fingers("right_", -30f))
            .plus(fingers("left_", -30f))
            .plus(jaw(30f))
            .both("rear_arm", 20f, 0, 0);
    /** 双臂张开. */
    static final Pose ARMS_WIDE = arm("right_", 4f, 34f, 18, 0, 0)
            .plus(arm("left_", 4f, 34f, 18, 0, 0))
            .plus(fingers("right_", -20f))
            .plus(fingers("left_", -20f));
    /** 双爪收拢. */
    static final Pose HUGGING = arm("right_", 6f, -80f, 0, -14, 10)
            .plus(arm("left_", 4f, -84f, 0, -12, 10))
            .plus(fingers("right_", 40f))
            .plus(fingers("left_", 40f))
            .plus(jaw(-2f));
    /** 车身立起. */
    static final Pose REAR_UP = pose()
            .r("cart", 5f, 0, 0)
            .p("cart", 0, 3f, 0)
            .both("shoulder", 8f, 0, -2)
            .both("forearm", 4f, 0, 0)
            .both("rear_arm", -18f, 0, 0)
            .r("jaw", 12f, 0, 0);
    /** 单掌在右侧斜前(横扫起手). */
    static final Pose PALM_BACK = arm("right_", -24f, 50f, 28, 0, -24)
            .plus(fingers("right_", -25f));
    /** 单掌横扫. */
    static final Pose PALM_ACROSS = arm("right_", 10f, -62f, -8, -16, 12)
            .plus(fingers("right_", -10f));
    /** 单掌甩到身后. */
    static final Pose ARM_BEHIND = arm("right_", 16f, 78f, 22, -10, 10)
            .plus(fingers("right_", -25f));
    /** 拍击: 抬起 / 拍下. */
    static final Pose SLAP_UP_R = arm("right_", -70f, 0, 12, 0, -40)
            .plus(fingers("right_", -25f));
    static final Pose SLAP_DOWN_R = arm("right_", 6f, -18f, 0, -12, 14)
            .plus(fingers("right_", -15f));

    /** 握拳: 抬起 / 砸下. */
    static final Pose FIST_UP_R = arm("right_", -95f, 0, 10, 10, -30)
            .plus(fingers("right_", 75f));
    static final Pose FIST_DOWN_R = arm("right_", 6f, -20f, 0, -10, 10)
            .plus(fingers("right_", 75f));
    /** 重拳抬起 / 砸下, 偏向内侧. */
    static final Pose FIST_MID_UP = arm("right_", -100f, -20f, 4, 10, -30)
            .plus(fingers("right_", 75f));
    static final Pose FIST_MID_DOWN = arm("right_", 6f, -40f, 0, -14, 10)
            .plus(fingers("right_", 75f));
    /** 双手张开 / 合掌. */
    static final Pose CLAP_OPEN = arm("right_", -24f, 44f, 30, 0, -10)
            .plus(arm("left_", -24f, 44f, 30, 0, -10))
            .plus(fingers("right_", -30f))
            .plus(fingers("left_", -30f))
            .plus(jaw(20f));
    static final Pose CLAP = arm("right_", 2f, -56f, 0, -20, 10)
            .plus(arm("left_", 2f, -56f, 0, -20, 10))
            .plus(jaw(6f));
    /** 冲撞前倾. */
    static final Pose RAM_LEAN = pose()
            .both("shoulder", 18f, 0, -4)
            .both("forearm", 10f, 0, 0)
            .both("hand", -6f, 0, 0)
            .both("rear_arm", 14f, 0, 0)
            .both("rear_forearm", -14f, 0, 0)
            .r("jaw", 22f, 0, 0);
    /** 瘫倒. */
    static final Pose COLLAPSE = pose()
            .both("shoulder", 30f, 0, -14)
            .both("forearm", 40f, 0, 0)
            .both("hand", -20f, 0, 0)
            .r("jaw", 14f, 0, 0)
            .both("rear_arm", 10f, 0, 0);
    /** 双臂甩出. */
    static final Pose FLING = arm("right_", -30f, 10f, 45, 0, -40)
            .plus(arm("left_", -30f, 10f, 45, 0, -40))
            .plus(fingers("right_", -30f))
            .plus(fingers("left_", -30f))
            .plus(jaw(34f));
    /** 张嘴喷吐. */
    static final Pose SPIT = jaw(26f).plus(pose()
            .both("shoulder", 4f, 0, 0));
    /** 下蹲. */
    static final Pose CROUCH = pose()
            .p("cart", 0, -0.8f, 0)
            .both("shoulder", 12f, 0, -4)
            .both("forearm", 14f, 0, 0)
            .both("hand", -8f, 0, 0)
            .both("rear_arm", 8f, 0, 0)
            .r("jaw", 10f, 0, 0);

    /** 单臂快拍: 右臂高扬 / 右臂下落 / 左臂高扬 / 左臂下落. */
    static final Pose RIGHT_UP = arm("right_", -112f, 0, 10, 0, -40).plus(fingers("right_", -20f));
    /**
     * Has no finger bones, so stepping from RIGHT_UP to RIGHT_DOWN also relaxes the -20 finger
     * curl back to zero.
     */
    static final Pose RIGHT_DOWN = arm("right_", 4f, -25f, 0, -10, 10);
    static final Pose LEFT_UP = arm("left_", -112f, 0, 10, 0, -40).plus(fingers("left_", -20f));
    static final Pose LEFT_DOWN = arm("left_", 4f, -25f, 0, -10, 10);

    /** 持续前推. */
    static final Pose PUSHING = pose()
            .both("shoulder", 16f, 0, -2)
            .both("forearm", 8f, 0, 0)
            .both("rear_arm", 14f, 0, 0)
            .both("rear_forearm", -14f, 0, 0);

    /** 抓取: 右爪前伸 / 抓合 / 举起 / 下砸 / 后引. */
    static final Pose REACH = arm("right_", -60f, 40f, 30, 0, -30)
            .plus(fingers("right_", -35f));
    static final Pose SNATCH = arm("right_", 6f, -45f, 0, -20, 10)
            .plus(fingers("right_", -20f));
    static final Pose HOLD_UP = arm("right_", -72f, -57f, 0, 0, -20)
            .plus(fingers("right_", 55f));
    static final Pose HOLD_DOWN = arm("right_", 8f, -50f, 0, -20, 4)
            .plus(fingers("right_", 55f));
    static final Pose WIND_BACK = arm("right_", -120f, 20f, 20, 0, -40)
            .plus(fingers("right_", 55f));
    /** 甩出松手. */
    static final Pose FLUNG = arm("right_", -30f, -50f, -5, -10, 10)
            .plus(fingers("right_", -30f));
    /** 踉跄. */
    static final Pose REEL = pose()
            .both("shoulder", 14f, 0, -6)
            .both("forearm", 16f, 0, 0)
            .r("jaw", 18f, 0, 0);
    /** 前推 + 张嘴吼叫. */
    static final Pose ROAR = PUSH.plus(jaw(30f));

    /** 头部左右晃动 (在基姿上加偏转). */
    static Pose shake(Pose base, float amount) {
        // Reads the base head rotation (zero if absent), adds amount to y and 0.4 × amount to z,
        // and overrides the head via with. Example: shake(ROAR, 6) gives head (0, 6, 2.4).
        float[] h = base.rot.getOrDefault("head", new float[3]);
        return base.with(pose().r("head", h[0], h[1] + amount, h[2] + amount * 0.4f));
    }

    /** 左右镜像: 左右骨骼互换, 并翻转对应分量. */
    static Pose mirror(Pose base) {
        // Builds a new pose, so the base is untouched.
        Pose out = pose();
        // Rotations keep x and negate y and z, the same convention as both and arm, so
        // mirror(arm("right_", …)) equals arm("left_", …). Unprefixed bones such as jaw or head
        // keep their name but still get y and z negated.
        base.rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
        // Positions negate only x, reflecting across the model's left-right axis.
        base.pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
        return out;
    }

    /**
     * The substring offsets 6 and 5 are the lengths of "right_" and "left_".
     */
    private static String swap(String b) {
        if (b.startsWith("right_")) return "left_" + b.substring(6);
        if (b.startsWith("left_")) return "right_" + b.substring(5);
        return b;
    }

    /** 车身抖动. */
    static Pose rattle(Pose base, float amount) {
        // Offsets the cart position x by amount and lifts y by 0.3 × |amount|, so both signs of a
        // shake bounce upward. Example: rattle(HUGGING, -0.4) with no cart position in HUGGING
        // gives cart (-0.4, 0.12, 0).
        float[] c = base.pos.getOrDefault("cart", new float[3]);
        return base.with(pose().p("cart", c[0] + amount, c[1] + Math.abs(amount) * 0.3f, c[2]));
    }

    /** 按真实时间(tick)逐帧序列化: 列表穿插 int 帧号与 Pose. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... frames) {
        // Ticks are divided by 20, the game's tick rate, so the builder receives the length in
        // seconds; 80 ticks becomes 4 seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) builder.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // frames must alternate a tick number and a Pose; an odd count runs past the end of the
        // array at frames[i + 1], and a wrong type fails the casts.
        for (int i = 0; i < frames.length; i += 2) {
            // Casting through Number accepts the boxed int literals and the int values from the
            // entity's timing arrays alike.
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        return build(builder, times, poses);
    }

    private static AnimationDefinition build(AnimationDefinition.Builder builder, List<Float> times, List<Pose> poses) {
        // Takes the union of bones over all poses, in first-seen order, so each bone any pose
        // touches gets a channel spanning the whole clip.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            // Every channel gets exactly one keyframe per pose at the same shared times, so all
            // channels stay in step.
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone this pose leaves out is keyed at ZERO, so it interpolates back to rest
                // rather than holding its last value.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            builder.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return builder.m_232282_();
    }

    /**
     * Only read, never written. It must stay declared above IDLE_CLIP and the static block: static
     * fields initialise in order, and build would otherwise receive null as its default and fail
     * when indexing it.
     */
    private static final float[] ZERO = {0, 0, 0};

    /**
     * Loops from rest to BREATHE at tick 40 and back to rest at tick 80, so the first and last
     * keyframes match and the loop has no jump.
     */
    static final AnimationDefinition IDLE_CLIP = clip(80f, true,
            0, STAND, 40, BREATHE, 80, STAND);

    public static final AnimationDefinition WALK = walk();

    private static AnimationDefinition walk() {
        // Length 1.2 seconds, looping, matching the last keyframe time of 8 × 3 / 20.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(1.2f).m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        int frames = 8;
        // Nine samples for eight steps: i = 8 gives t = 1, a full cycle, which repeats the i = 0
        // pose so the loop closes seamlessly.
        for (int i = 0; i <= frames; i++) {
            float t = (float) i / frames;
            Pose pose = pose();
            for (int s = 0; s < 2; s++) {
                String b = s == 0 ? "right_" : "left_";
                // The left side runs half a cycle behind the right, so the arms alternate.
                double cycle = Math.PI * 2.0 * (t + s * 0.5f);
                float swing = (float) Math.cos(cycle) * 14f;
                // sway is clamped at zero, so the lift, elbow bend and sideways roll happen only
                // in the half of each side's cycle where the sine is positive. Example: at i = 2
                // the right cycle is π/2, sway is 1 and swing is about 0, giving right_shoulder
                // (-8, 0, 10), right_forearm -16 and right_hand 14.
                float sway = (float) Math.max(0, Math.sin(cycle));
                pose.r(b + "shoulder", -swing - sway * 8f, 0, (s == 1 ? -1 : 1) * sway * 10f);
                pose.r(b + "forearm", -sway * 16f, 0, 0);
                pose.r(b + "hand", sway * 14f, 0, 0);
                pose.r(b + "rear_arm", (float) Math.sin(cycle) * 10f, 0, 0);
                pose.r(b + "rear_forearm", (float) -Math.sin(cycle) * 12f, 0, 0);
            }
            // The 4π factor makes the cart bob and head nod twice per walk cycle, once per arm
            // stroke.
            pose.p("cart", 0, (float) Math.cos(t * Math.PI * 4) * 0.3f, 0)
                    .r("head", (float) Math.cos(t * Math.PI * 4) * 2f, 0, 0);
            // Keys are 3 ticks apart: i × 3 / 20 seconds, from 0 to 1.2.
            times.add(i * 3 / 20f);
            poses.add(pose);
        }
        return build(builder, times, poses);
    }

    /**
     * 按动作 id 索引的动作片段; 未定义的 id 为 null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[41];
    /**
     * Both arrays have 41 slots, indices 0 to 40. The static block leaves CLIPS[2] unset, and only
     * slots 34 and 35 of LEFT_CLIPS are set; every other slot stays null.
     */
    private static final AnimationDefinition[] LEFT_CLIPS = new AnimationDefinition[41];

    static {
        // 0 待机
        CLIPS[0] = IDLE_CLIP;
        // 1 吼叫
        CLIPS[1] = clip(40f, false,
                0, STAND, 8, PUSH, 12, ROAR, 16, shake(ROAR, 6f), 20, shake(ROAR, -6f),
                24, shake(ROAR, 4f), 30, PUSH.plus(jaw(8f)), 40, STAND);
        // 3 进入护身架势
        CLIPS[3] = clip(24f, false,
                0, STAND, 5, PUSH, 9, BRACE.plus(pose().p("cart", 0, -0.6f, 0)), 12, BRACE.plus(jaw(10f)), 24, BRACE.plus(jaw(30f)));
        // 4 保持护身架势
        CLIPS[4] = clip(64f, false,
                0, BRACE.plus(jaw(32f)), 16, BRACE.plus(jaw(34f)).plus(pose().r("head", 0, 1.5f, 0)), 32, BRACE.plus(jaw(32f)).plus(pose().r("head", 0, -1.5f, 0)), 48, BRACE.plus(jaw(34f)), 64, BRACE.plus(jaw(30f)));
        // 5 收起护身架势
        CLIPS[5] = clip(18f, false,
                0, BRACE.plus(jaw(30f)), 10, BRACE.plus(jaw(4f)), 18, STAND);
        // 6 双臂高扬
        CLIPS[6] = clip(26f, false,
                0, STAND, 10, ARMS_UP.plus(jaw(-26f)).plus(jaw(14f)), 18, ARMS_UP, 22, shake(ARMS_UP, 3f), 26, ARMS_UP.plus(pose().both("shoulder", -6f, 0, 0)));
        // 7 双爪下压
        CLIPS[7] = clip(22f, false,
                0, ARMS_UP.plus(pose().both("shoulder", -6f, 0, 0)), 4, ARMS_DOWN, 6, ARMS_DOWN.plus(pose().p("cart", 0, -0.5f, 0)), 14, ARMS_DOWN, 22, ARMS_DOWN);
        // Returns from ARMS_DOWN to rest; since STAND is empty, every arm, finger and jaw channel
        // reaches zero at tick 18.
        CLIPS[8] = clip(18f, false,
                0, ARMS_DOWN, 18, STAND);
        // 9 抬臂蓄力
        CLIPS[9] = clip(34f, false,
                0, STAND, 12, ARMS_UP, 24, QUAKE_UP, 29, shake(QUAKE_UP, 4f), 34, QUAKE_UP);
        // The slam lands within 5 ticks. The cart dips 0.8 at tick 7, and because later frames
        // have no cart position it eases back to zero by tick 20.
        CLIPS[10] = clip(34f, false,
                0, QUAKE_UP, 5, ARMS_DOWN, 7, ARMS_DOWN.plus(pose().p("cart", 0, -0.8f, 0)), 20, ARMS_DOWN, 34, ARMS_DOWN);
        // 11 张臂收拢, 随后车身抖动
        CLIPS[11] = clip(34f, false,
                0, STAND, 4, ARMS_WIDE, 10, HUGGING, 16, rattle(HUGGING, 0.3f), 19, rattle(HUGGING, -0.3f), 22, rattle(HUGGING, 0.4f), 25, rattle(HUGGING, -0.4f), 28, rattle(HUGGING, 0.5f), 31, rattle(HUGGING, -0.5f), 34, HUGGING);
        // 39 短版张臂收拢
        CLIPS[39] = clip(18f, false,
                0, ARMS_DOWN, 4, ARMS_WIDE, 10, HUGGING, 13, rattle(HUGGING, 0.4f), 15, rattle(HUGGING, -0.4f), 18, HUGGING);
        // Flings out of the hug. The final frame's jaw is 34 - 10 = 24, and CLIPS[13] starts from
        // that same pose so the two clips join without a jump.
        CLIPS[12] = clip(16f, false,
                0, HUGGING, 3, FLING, 10, FLING, 16, FLING.plus(jaw(-10f)));
        // Recovers from the end pose of CLIPS[12] to rest.
        CLIPS[13] = clip(22f, false,
                0, FLING.plus(jaw(-10f)), 22, STAND);
        // 14 喷吐
        CLIPS[14] = clip(20f, false,
                0, STAND, 12, SPIT, 20, SPIT.plus(jaw(4f)));
        // 15 连续喷吐
        CLIPS[15] = barrage();
        // Closes from SPIT, the pose CLIPS[14] builds toward, back to rest.
        CLIPS[16] = clip(14f, false,
                0, SPIT, 14, STAND);
        // 17 下蹲抖动后立起
        CLIPS[17] = clip(26f, false,
                0, STAND, 8, CROUCH, 12, rattle(CROUCH, 0.25f), 15, rattle(CROUCH, -0.25f), 18, rattle(CROUCH, 0.3f), 22, REAR_UP, 26, REAR_UP);
        // 40 短版立起
        CLIPS[40] = clip(12f, false,
                0, STAND, 5, rattle(CROUCH, 0.3f), 9, REAR_UP, 12, REAR_UP);
        // 18 立起抖动
        CLIPS[18] = clip(44f, false,
                0, REAR_UP, 4, rattle(REAR_UP, 0.35f), 10, rattle(REAR_UP, -0.35f), 16, rattle(REAR_UP, 0.35f), 22, rattle(REAR_UP, -0.35f), 28, rattle(REAR_UP, 0.35f), 34, rattle(REAR_UP, -0.35f), 44, REAR_UP);
        // Lowers from REAR_UP, the held pose of CLIPS[18], to rest.
        CLIPS[19] = clip(14f, false,
                0, REAR_UP, 14, STAND);
        // 20 左右单臂交替拍下, 再双臂高扬下压
        CLIPS[20] = clip(74f, false,
                0, STAND,
                12, RIGHT_UP, 15, RIGHT_UP.plus(pose().r("right_shoulder", -6f, 0, 0)),
                16, RIGHT_DOWN,
                22, RIGHT_DOWN.with(pose()),
                30, RIGHT_DOWN.plus(LEFT_UP), 33, RIGHT_DOWN.plus(LEFT_UP).plus(pose().r("left_shoulder", -6f, 0, 0)), 34, RIGHT_DOWN.plus(LEFT_DOWN),
                40, RIGHT_DOWN.plus(LEFT_DOWN),
                50, ARMS_UP, 54, shake(ARMS_UP, 3f), 57, ARMS_UP.plus(pose().both("shoulder", -6f, 0, 0)), 58, ARMS_DOWN, 60, ARMS_DOWN.plus(pose().p("cart", 0, -0.6f, 0)), 66, ARMS_DOWN, 74, STAND);
        // 21 前推抖动
        CLIPS[21] = clip(24f, false,
                0, STAND, 8, PUSHING, 12, rattle(PUSHING, 0.25f), 16, rattle(PUSHING, -0.25f), 20, rattle(PUSHING, 0.25f), 24, PUSHING);
        // 22 持续前推, 后臂摆动
        CLIPS[22] = reverseCharge();
        // Ends the push. At tick 6 each shoulder pitch is 16 + 10 = 26 before settling to rest.
        CLIPS[23] = clip(18f, false,
                0, PUSHING, 6, PUSHING.plus(pose().both("shoulder", 10f, 0, 0)), 18, STAND);
        // 24 右爪前伸
        CLIPS[24] = clip(18f, false,
                0, STAND, 12, REACH, 18, REACH.plus(pose().r("right_shoulder", -6f, 6f, 0)));
        // 25 右爪抓合
        CLIPS[25] = clip(8f, false,
                0, REACH, 5, SNATCH, 8, SNATCH.plus(fingers("right_", 40f)));
        // 26 抓住举起, 按 GRAB_POUNDS 下砸
        CLIPS[26] = grabHold();
        // 27 后引甩出
        CLIPS[27] = clip(16f, false,
                0, HOLD_UP, 3, WIND_BACK, 5, FLUNG, 16, STAND);
        // 28 松开
        CLIPS[28] = clip(14f, false,
                0, SNATCH.plus(fingers("right_", 40f)), 14, STAND);
        // 29 踉跄后瘫倒
        CLIPS[29] = clip(80f, false,
                0, STAND, 3, shake(REEL, 8f), 6, COLLAPSE, 8, rattle(COLLAPSE, 0.4f), 11, COLLAPSE,
                30, COLLAPSE.plus(pose().both("forearm", 3f, 0, 0)),
                50, COLLAPSE,
                80, COLLAPSE.plus(pose().both("forearm", 3f, 0, 0)));
        // 30 起身
        CLIPS[30] = clip(16f, false,
                0, COLLAPSE, 7, PUSH.plus(jaw(16f)), 11, shake(PUSH, 5f), 16, STAND);
        // 31 冲撞蓄力 / 32 冲撞 / 33 冲撞收招
        CLIPS[31] = clip(12f, false,
                0, STAND, 5, RAM_LEAN, 8, rattle(RAM_LEAN, 0.3f), 10, rattle(RAM_LEAN, -0.3f), 12, RAM_LEAN);
        // Built procedurally so the rear arms pump while the lean is held.
        CLIPS[32] = ram();
        // Starts from RAM_LEAN, the base pose the procedural ram clip is built on, and passes
        // through a deeper push (shoulders 16 + 14 = 30) on the way to rest.
        CLIPS[33] = clip(14f, false,
                0, RAM_LEAN, 5, PUSHING.plus(pose().both("shoulder", 14f, 0, 0)), 14, STAND);
        // 35 单掌横扫
        CLIPS[35] = clip(30f, false,
                0, STAND, 10, PALM_BACK, 13, PALM_BACK.plus(pose().r("right_shoulder", 0, 6f, 0)), 17, PALM_ACROSS, 22, PALM_ACROSS, 30, STAND);
        // 34 单掌甩到身后
        CLIPS[34] = clip(22f, false,
                0, STAND, 4, PALM_BACK.plus(jaw(20f)), 9, ARM_BEHIND.plus(jaw(26f)), 14, ARM_BEHIND.plus(jaw(16f)), 22, STAND);
        // 36 左右交替拍击, 按 SLAPS 定时
        CLIPS[36] = clip(38f, false,
                0, STAND,
                FiveElementCartEntity.SLAPS[0] - 5, SLAP_UP_R, FiveElementCartEntity.SLAPS[0], SLAP_DOWN_R,
                FiveElementCartEntity.SLAPS[1] - 5, SLAP_DOWN_R.plus(mirror(SLAP_UP_R)), FiveElementCartEntity.SLAPS[1], SLAP_DOWN_R.plus(mirror(SLAP_DOWN_R)),
                FiveElementCartEntity.SLAPS[2] - 5, SLAP_UP_R.plus(mirror(SLAP_DOWN_R)), FiveElementCartEntity.SLAPS[2], SLAP_DOWN_R.plus(mirror(SLAP_DOWN_R)),
                38, SLAP_DOWN_R.plus(mirror(SLAP_DOWN_R)));
        // 37 左右交替重拳 (按 FISTS 定时), 最后合掌
        CLIPS[37] = clip(66f, false,
                0, STAND,
                FiveElementCartEntity.FISTS[0] - 6, FIST_UP_R, FiveElementCartEntity.FISTS[0], FIST_DOWN_R,
                FiveElementCartEntity.FISTS[1] - 6, FIST_DOWN_R.plus(mirror(FIST_UP_R)), FiveElementCartEntity.FISTS[1], FIST_DOWN_R.plus(mirror(FIST_DOWN_R)),
                FiveElementCartEntity.FISTS[2] - 6, FIST_UP_R.plus(mirror(FIST_DOWN_R)), FiveElementCartEntity.FISTS[2], FIST_DOWN_R.plus(mirror(FIST_DOWN_R)),
                42, CLAP_OPEN, 51, CLAP_OPEN.plus(pose().both("shoulder", 0, -10f, 0)), 52, CLAP, 54, CLAP.plus(pose().p("cart", 0, -0.5f, 0)), 60, CLAP, 66, STAND);
        // 38 左右横扫 (按 SWEEPS 定时), 最后重拳
        CLIPS[38] = clip(60f, false,
                0, STAND,
                FiveElementCartEntity.SWEEPS[0] - 5, PALM_BACK, FiveElementCartEntity.SWEEPS[0] + 2, PALM_ACROSS,
                FiveElementCartEntity.SWEEPS[1] - 5, PALM_ACROSS.plus(mirror(PALM_BACK)), FiveElementCartEntity.SWEEPS[1] + 2, mirror(PALM_ACROSS),
                36, FIST_MID_UP, 44, FIST_MID_DOWN, 46, FIST_MID_DOWN.plus(pose().p("cart", 0, -0.5f, 0)), 52, FIST_MID_DOWN, 60, STAND);
        // 左侧镜像版本, chainId > 0 时使用
        LEFT_CLIPS[35] = mirrorClip(30f, 0, STAND, 10, mirror(PALM_BACK), 13, mirror(PALM_BACK.plus(pose().r("right_shoulder", 0, 6f, 0))), 17, mirror(PALM_ACROSS), 22, mirror(PALM_ACROSS), 30, STAND);
        // The jaw is added after mirroring; mirroring an unprefixed jaw only negates its zero y
        // and z, so the order would not change the result either way.
        LEFT_CLIPS[34] = mirrorClip(22f, 0, STAND, 4, mirror(PALM_BACK).plus(jaw(20f)), 9, mirror(ARM_BEHIND).plus(jaw(26f)), 14, mirror(ARM_BEHIND).plus(jaw(16f)), 22, STAND);
    }

    /**
     * Mirrored clips are built exactly like the others; the frames passed in are already mirrored.
     */
    private static AnimationDefinition mirrorClip(float length, Object... frames) {
        return clip(length, false, frames);
    }

    private static AnimationDefinition ram() {
        List<Object> frames = new ArrayList<>();
        // Keys every 3 ticks from 0 to 24 (9 frames); 27 exceeds 26, so the clip holds the tick-24
        // pose until its end.
        for (int t = 0; t <= 26; t += 3) {
            // The wave has a period of 10 ticks. Example: at t = 3, sin(0.6π) ≈ 0.951, so rear_arm
            // is 14 - 15.2 ≈ -1.2 and the shoulder pitch is 18 + 3.8 ≈ 21.8.
            float wave = (float) t / 5f * 3.14159265f;
            frames.add(t);
            frames.add(RAM_LEAN.plus(pose()
                    .both("rear_arm", -(float) Math.sin(wave) * 16f, 0, 0)
                    .both("rear_forearm", (float) Math.sin(wave) * 16f, 0, 0)
                    .both("shoulder", (float) Math.sin(wave) * 4f, 0, 0)));
        }
        return clip(26f, false, frames.toArray());
    }

    private static AnimationDefinition barrage() {
        List<Object> frames = new ArrayList<>();
        int length = 62;
        // t runs 0, 5, …, 60: 13 pulses, each with a key at t and at t + 2, so the clip has 26
        // keyframes.
        for (int t = 0; t <= length; t += 5) {
            frames.add(t);
            // SPIT already has jaw 26, so this frame opens the jaw to 34, while the t + 2 frame
            // drops back to 26 and pushes the head forward 0.6 on z.
            frames.add(SPIT.plus(jaw(8f)));
            // Keeps every key within the 62-tick length; for the last pulse, 60 + 2 equals 62, so
            // it still gets its second key.
            if (t + 2 <= length) {
                frames.add(t + 2);
                frames.add(SPIT.plus(pose().p("head", 0, 0, 0.6f)));
            }
        }
        return clip(length, false, frames.toArray());
    }

    private static AnimationDefinition reverseCharge() {
        List<Object> frames = new ArrayList<>();
        for (int t = 0; t <= 28; t += 3) {
            // The wave has a period of 12 ticks, keyed at t = 0, 3, …, 27 over a 28-tick clip.
            float wave = (float) t / 6f * 3.14159265f;
            frames.add(t);
            frames.add(PUSHING.plus(pose()
                    .both("rear_arm", (float) Math.sin(wave) * 14f, 0, 0)
                    .both("rear_forearm", -(float) Math.sin(wave) * 16f, 0, 0)));
        }
        return clip(28f, false, frames.toArray());
    }

    private static AnimationDefinition grabHold() {
        List<Object> frames = new ArrayList<>();
        frames.add(0);
        // Adding 55 to SNATCH's -20 finger curl gives 35 (thumb -12 + 33 = 21), a closed grip.
        frames.add(SNATCH.plus(fingers("right_", 55f)));
        frames.add(8);
        frames.add(HOLD_UP);
        // For each tick in GRAB_POUNDS: the arm winds up at pound - 5 (shoulder pitch -72 - 12 =
        // -84), strikes HOLD_DOWN at pound, and lifts back to HOLD_UP at pound + 4.
        for (int pound : FiveElementCartEntity.GRAB_POUNDS) {
            frames.add(pound - 5);
            frames.add(HOLD_UP.plus(pose().r("right_shoulder", -12f, 0, 0)));
            frames.add(pound);
            frames.add(HOLD_DOWN);
            frames.add(pound + 4);
            frames.add(HOLD_UP);
        }
        frames.add(46);
        frames.add(HOLD_UP);
        return clip(46f, false, frames.toArray());
    }

    /**
     * Returns null both for an out-of-range action and for a slot the static block never filled,
     * so callers must handle null.
     */
    public static AnimationDefinition clip(int action) {
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    public static AnimationDefinition clip(int action, int chainId) {
        // The mirrored version is used only when chainId is positive and a left clip exists for
        // that action; otherwise it falls back to the normal lookup.
        if (chainId > 0 && action >= 0 && action < LEFT_CLIPS.length && LEFT_CLIPS[action] != null) {
            return LEFT_CLIPS[action];
        }
        return clip(action);
    }

    /**
     * Private constructor: the class holds only static data and helpers and is never instantiated.
     */
    private FiveElementCartAnimations() {
    }
}
