package com.elneren.wukong.client.boss.stonemonkey;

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
 * The stone figure's keyframed animation library.
 *
 * <p>Poses are sets of per-bone rotations (degrees) and position offsets.
 * Clips built with {@link #clip(float, boolean, Object...)} lay every frame
 * over {@link #STAND}; clips built with {@link #additive(float, boolean, Object...)}
 * use the bare poses. Frame times are given in ticks (20 per second) and all
 * keys interpolate linearly. Mirrored left bones get rotation {@code (x, -y, -z)}.
 */
public final class StoneMonkeyClips {

    /** A set of bone rotations ({@code r}, degrees) and position offsets ({@code p}). */
    static final class Pose {
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * Setting the same bone again replaces its earlier rotation. The map keeps the
         * first-insertion order.
         */
        Pose r(String bone, float x, float y, float z) {
            rot.put(bone, new float[]{x, y, z});
            return this;
        }

        /** Mirror entry: {@code right_x} with rotation {@code (x, y, z)}, {@code left_x} with {@code (x, -y, -z)}. */
        Pose both(String stem, float x, float y, float z) {
            rot.put("right_" + stem, new float[]{x, y, z});
            rot.put("left_" + stem, new float[]{x, -y, -z});
            return this;
        }

        Pose p(String bone, float x, float y, float z) {
            pos.put(bone, new float[]{x, y, z});
            return this;
        }

        /**
         * Deep copy: each float array is cloned, so writing to the copy leaves this pose
         * unchanged.
         */
        Pose copy() {
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /**
         * Bones in over replace same-named bones here, and the rest keep this pose's values.
         * Arrays are cloned both ways, so a derived pose never shares arrays with the static poses
         * it came from. In a chain of with calls, the later argument wins.
         */
        Pose with(Pose over) {
            Pose out = copy();
            over.rot.forEach((k, v) -> out.rot.put(k, v.clone()));
            over.pos.forEach((k, v) -> out.pos.put(k, v.clone()));
            return out;
        }

        /** Left/right mirror: swaps left_* and right_* bones, negating rotation y/z and position x. */
        Pose mirror() {
            // Bones with neither prefix keep their name but still have y/z rotation and x position
            // negated, so centre-line twists flip direction. For example, body (0, 28, 0) becomes
            // (0, -28, 0). Mirroring twice gives back the original values.
            Pose out = new Pose();
            rot.forEach((k, v) -> out.rot.put(swap(k), new float[]{v[0], -v[1], -v[2]}));
            pos.forEach((k, v) -> out.pos.put(swap(k), new float[]{-v[0], v[1], v[2]}));
            return out;
        }

        /**
         * The substring offsets 6 and 5 are the lengths of "right_" and "left_".
         */
        private static String swap(String bone) {
            if (bone.startsWith("right_")) {
                return "left_" + bone.substring(6);
            }
            if (bone.startsWith("left_")) {
                return "right_" + bone.substring(5);
            }
            return bone;
        }
    }

    static Pose pose() {
        return new Pose();
    }

    /** The base stance that clips built with {@code clip} overlay on. */
    static final Pose STAND = pose()
            .r("head", 3, 0, 0)
            .r("right_arm", 2, 0, 4)
            .r("left_arm", 2, 0, -4);

    // ===== SHARED POSES (rotations in degrees) =====
    static final Pose CROUCH = pose()
            .p("whole", 0, -2.5f, 0.6f)
            .r("body", 8, 0, 0).r("chest", 6, 0, 0).r("head", -10, 0, 0)
            .both("thigh", -25, 0, 4).both("shin", 34, 0, 0).both("foot", -9, 0, 0);

    static final Pose DEEP = pose()
            .p("whole", 0, -5f, 1f)
            .r("body", 12, 0, 0).r("chest", 10, 0, 0).r("head", -18, 0, 0)
            .both("thigh", -50, 6, 8).both("shin", 72, 0, 0).both("foot", -20, 0, 0);

    static final Pose TUCK = pose() // legs curled up tight, arms drawn in
            .r("body", 10, 0, 0)
            .both("thigh", -75, 0, 8).both("shin", 95, 0, 0).both("foot", -10, 0, 0)
            .both("arm", -30, 0, 20);

    /** Wide stance: feet planted far apart. */
    static final Pose LEGS_WIDE = pose()
            .p("whole", 0, -1f, 0f)
            .r("right_thigh", -18, 0, 14).r("right_shin", 22, 0, 0)
            .r("left_thigh", 4, 0, -14).r("left_shin", 16, 0, 0);

    /**
     * Because with(LEGS_WIDE) comes last, its whole offset and thigh/shin rotations overwrite any
     * same bones set earlier in this chain. The same holds for every pose ending in
     * with(LEGS_WIDE).
     */
    static final Pose WIND_R = pose() // torso coils right, right arm draws back
            .r("body", 0, 28, 0).r("chest", -4, 20, 0).r("head", 0, -26, 0)
            .r("right_arm", 40, 0, 24).r("right_fore", -50, 0, 0)
            .r("left_arm", -40, 0, -10).r("left_fore", -40, 0, 0)
            .with(LEGS_WIDE);
    static final Pose PUNCH_R = pose() // uncoil, fist driving forward + across the body
            .p("whole", 0, -1f, -1.5f)
            .r("body", 8, -30, 0).r("chest", 6, -22, 0).r("head", 0, 28, 0)
            .r("right_arm", -95, -10, -6).r("right_fore", -6, 0, 0).r("right_fist", 10, 0, 0)
            .r("left_arm", 30, 0, -16).r("left_fore", -40, 0, 0)
            .with(LEGS_WIDE);
    /**
     * Only body, chest and right_arm are replaced. The rest of PUNCH_R, including the LEGS_WIDE
     * legs, carries over.
     */
    static final Pose FOLLOW_R = PUNCH_R.with(pose()
            .r("body", 10, -38, 0).r("chest", 8, -28, 0)
            .r("right_arm", -80, -30, -10));

    /**
     * A mirrored pose must be declared after its source, since a forward reference during static
     * initialization would see null.
     */
    static final Pose WIND_L = WIND_R.mirror();
    static final Pose PUNCH_L = PUNCH_R.mirror();
    static final Pose FOLLOW_L = FOLLOW_R.mirror();

    static final Pose OVERHAND = pose() // both arms raised, torso leaning back
            .p("whole", 0, 1f, 0.5f)
            .r("body", -8, 0, 0).r("chest", -18, 0, 0).r("head", 12, 0, 0)
            .both("arm", -165, 0, -14).both("fore", -40, 0, 0);
    /**
     * with(DEEP) comes first, so the whole offset and torso rotations below override DEEP's, while
     * DEEP's thigh, shin and foot stay.
     */
    static final Pose SMASH_DOWN = pose() // fists hammering the ground, dropped low
            .with(DEEP)
            .p("whole", 0, -4.5f, -1.2f)
            .r("body", 28, 0, 0).r("chest", 22, 0, 0).r("head", -34, 0, 0)
            .both("arm", -62, 0, -8).both("fore", -10, 0, 0);

    static final Pose HOOK_WIND = pose() // right arm cocked high and wide
            .r("body", 0, 36, 0).r("chest", -10, 26, 0).r("head", 0, -30, 0)
            .r("right_arm", -150, -20, 30).r("right_fore", -60, 0, 0)
            .r("left_arm", -30, 0, -20)
            .with(LEGS_WIDE);
    static final Pose HOOK_DOWN = pose() // whip back down through
            .p("whole", 0, -3f, -1.5f)
            .r("body", 22, -26, 0).r("chest", 18, -20, 0).r("head", -30, 22, 0)
            .r("right_arm", -60, 10, -10).r("right_fore", -8, 0, 0)
            .r("left_arm", 20, 0, -20)
            .with(LEGS_WIDE);

    static final Pose SMASH_R = pose() // left fist raised, right driven forward and down
            .p("whole", 0, -1.5f, -0.8f)
            .r("body", 14, -14, 0).r("chest", 10, -10, 0).r("head", -18, 12, 0)
            .r("right_arm", -70, 0, -8).r("right_fore", -10, 0, 0)
            .r("left_arm", -120, 0, -10).r("left_fore", -30, 0, 0)
            .with(LEGS_WIDE);
    static final Pose SMASH_L = SMASH_R.mirror();
    /**
     * CROUCH is laid down first, so only the left arm bones differ from it.
     */
    static final Pose RAISE_L = pose() // crouched, left fist raised
            .with(CROUCH)
            .r("left_arm", -120, 0, -10).r("left_fore", -30, 0, 0);

    static final Pose CHARGE_WIND = pose() // deep coiled crouch, arms cocked
            .with(DEEP)
            .r("chest", 16, -20, 0).r("head", -26, 20, 0)
            .r("right_arm", -20, 0, 30).r("right_fore", -60, 0, 0)
            .r("left_arm", 30, 0, -16);
    static final Pose CHARGE_RUN = pose() // running stride, body leaning forward
            .p("whole", 0, -1.5f, -1f)
            .r("body", 26, -10, 0).r("chest", 18, -14, 0).r("head", -36, 14, 0)
            .r("right_arm", -10, 0, 26).r("right_fore", -70, 0, 0)
            .r("left_arm", 40, 0, -20).r("left_fore", -30, 0, 0)
            .r("right_thigh", -60, 0, 6).r("right_shin", 50, 0, 0)
            .r("left_thigh", 26, 0, -6).r("left_shin", 50, 0, 0);
    /**
     * This swaps the thigh angles of CHARGE_RUN, so alternating the two gives the stride. whole y
     * also rises from -1.5 to -0.8.
     */
    static final Pose CHARGE_RUN2 = CHARGE_RUN.with(pose()
            .r("right_thigh", 26, 0, 6).r("right_shin", 50, 0, 0)
            .r("left_thigh", -60, 0, -6).r("left_shin", 50, 0, 0)
            .p("whole", 0, -0.8f, -1f));
    static final Pose CHARGE_SKID = pose() // locked-down skid to a stop
            .with(DEEP)
            .r("body", -4, 0, 0).r("chest", -6, 0, 0).r("head", -4, 0, 0)
            .both("arm", -20, 0, 36).both("fore", -40, 0, 0);

    static final Pose KICK_WIND = pose() // right leg drawn up, arms out
            .p("whole", 0, -1f, 0.5f)
            .r("body", -6, 0, 0).r("chest", -4, 0, 0)
            .r("right_thigh", 30, 0, 4).r("right_shin", 70, 0, 0)
            .r("left_thigh", -10, 0, -6).r("left_shin", 20, 0, 0)
            .both("arm", -20, 0, 30);
    static final Pose KICK_OUT = pose() // the front kick: right leg extended forward
            .p("whole", 0, 1.5f, -0.6f)
            .r("body", -22, 0, 0).r("chest", -12, 0, 0).r("head", 16, 0, 0)
            .r("right_thigh", -105, 0, 0).r("right_shin", 6, 0, 0).r("right_foot", 24, 0, 0)
            .r("left_thigh", -20, 0, -6).r("left_shin", 40, 0, 0).r("left_foot", -16, 0, 0)
            .r("right_arm", 30, 0, 40).r("left_arm", 20, 0, -50);

    static final Pose STOMP_UP = pose() // left leg braced, right foot cocked high to stamp
            .p("whole", 0, 0.5f, 0f)
            .r("body", -6, 0, 0)
            .r("right_thigh", -110, 0, 10).r("right_shin", 90, 0, 0).r("right_foot", 10, 0, 0)
            .r("left_thigh", -6, 0, -4).r("left_shin", 10, 0, 0)
            .both("arm", -30, 0, 30).both("fore", -30, 0, 0);
    static final Pose STOMP_DOWN = pose() // the ground stamp, body knocked down-forward
            .p("whole", 0, -2.5f, -0.5f)
            .r("body", 14, 0, 0).r("chest", 10, 0, 0).r("head", -20, 0, 0)
            .r("right_thigh", -30, 0, 12).r("right_shin", 30, 0, 0).r("right_foot", -4, 0, 0)
            .r("left_thigh", -24, 0, -6).r("left_shin", 40, 0, 0).r("left_foot", -12, 0, 0)
            .both("arm", -10, 0, 34).both("fore", -20, 0, 0);

    static final Pose WAVE_WIND = pose() // left arm raised overhead
            .p("whole", 0, 0.6f, 0.4f)
            .r("body", -6, -24, 0).r("chest", -14, -18, 0).r("head", 8, 24, 0)
            .r("left_arm", -170, -10, -30).r("left_fore", -50, 0, 0)
            .r("right_arm", -20, 0, 24).r("right_fore", -50, 0, 0)
            .with(LEGS_WIDE);
    static final Pose WAVE_POUND = pose() // left fist pounding down low
            .with(DEEP)
            .p("whole", 0, -4f, -1.4f)
            .r("body", 30, 10, 0).r("chest", 24, 8, 0).r("head", -36, -8, 0)
            .r("left_arm", -70, -6, -6).r("left_fore", -6, 0, 0)
            .r("right_arm", 10, 0, 26).r("right_fore", -50, 0, 0);
    static final Pose WAVE_POUND_R = WAVE_POUND.mirror();

    static final Pose BEAT_R = pose() // right fist brought up to the chest
            .r("right_arm", -110, 30, 40).r("right_fore", -110, 0, 0)
            .r("chest", -8, 0, 0).r("head", 6, 0, 0);
    static final Pose BEAT_L = BEAT_R.mirror();

    static final Pose ROAR_POSE = pose() // head thrown back, chest out, arms flung wide
            .p("whole", 0, 1f, 0f)
            .r("body", -10, 0, 0).r("chest", -28, 0, 0).r("head", -10, 0, 0)
            .r("jaw", 34, 0, 0)
            .both("arm", -30, 0, 60).both("fore", -40, 0, 0)
            .with(LEGS_WIDE);

    static final Pose FLINCH = pose() // staggers back, arms raised
            .p("whole", 0, 0.4f, 1.6f)
            .r("body", -12, 0, 0).r("chest", -12, 0, 0).r("head", -22, 0, 0)
            .both("arm", -30, 0, 30).both("fore", -40, 0, 0).r("jaw", 20, 0, 0);

    static final Pose HUNCH = pose() // hunched over, arms drawn in
            .p("whole", 0, -2f, 0.8f)
            .r("body", 14, 0, 0).r("chest", 30, 0, 0).r("head", -10, 0, 0)
            .both("arm", -60, -30, -20).both("fore", -100, 0, 0);

    static final Pose SPLIT_OPEN = pose() // arms flung wide, jaw open
            .p("whole", 0, 1.5f, 0f)
            .r("body", -12, 0, 0).r("chest", -34, 0, 0).r("head", -14, 0, 0)
            .r("jaw", 38, 0, 0)
            .both("arm", -60, 0, 85).both("fore", -20, 0, 0)
            .with(LEGS_WIDE);

    static final Pose SWEEP_WIND_R = pose() // turned right, right arm cocked back
            .r("body", 0, 40, 0).r("chest", -6, 30, 0).r("head", 0, -34, 0)
            .r("right_arm", -60, -30, 70).r("right_fore", -30, 0, 0)
            .r("left_arm", -20, 0, -20)
            .with(LEGS_WIDE);
    static final Pose SWEEP_HIT_R = pose() // right arm whips across, torso following
            .p("whole", 0, -1.2f, -1.2f)
            .r("body", 10, -44, 0).r("chest", 6, -32, 0).r("head", 0, 36, 0)
            .r("right_arm", -80, 20, -50).r("right_fore", -10, 0, 0)
            .r("left_arm", 30, 0, -24)
            .with(LEGS_WIDE);
    static final Pose SWEEP_WIND_L = SWEEP_WIND_R.mirror();
    static final Pose SWEEP_HIT_L = SWEEP_HIT_R.mirror();

    static final Pose REACH = pose() // crouched, right arm shooting forward to grab
            .with(CROUCH)
            .p("whole", 0, -3f, -0.8f)
            .r("body", 20, -10, 0).r("chest", 20, -8, 0).r("head", -26, 10, 0)
            .r("right_arm", -90, -10, -12).r("right_fore", -6, 0, 0)
            .r("right_fist", 20, 0, 0)
            .r("left_arm", -20, 0, -24);
    static final Pose HOLD = pose() // right arm holding its catch up high
            .p("whole", 0, 0.6f, 0f)
            .r("body", -4, -8, 0).r("chest", -14, -6, 0).r("head", 6, 8, 0)
            .r("right_arm", -120, -16, -10).r("right_fore", -70, 0, 0)
            .r("right_fist", -20, 0, 0)
            .r("left_arm", -20, 0, -24)
            .with(LEGS_WIDE);
    static final Pose SQUEEZE = HOLD.with(pose()
            .r("right_fore", -80, 0, 0).r("chest", -18, -6, 0)
            .r("head", 10, 8, 0).r("jaw", 14, 0, 0));
    static final Pose GRAB_DOWN = pose() // the slam, right fist driven low
            .with(DEEP)
            .p("whole", 0, -4.6f, -1.4f)
            .r("body", 30, -6, 0).r("chest", 22, -4, 0).r("head", -34, 6, 0)
            .r("right_arm", -56, -6, -10).r("right_fore", -6, 0, 0)
            .r("right_fist", 30, 0, 0)
            .r("left_arm", 10, 0, -30);

    static final Pose GATHER = pose() // arms swept up overhead
            .p("whole", 0, 1.2f, 0f)
            .r("body", -10, 0, 0).r("chest", -24, 0, 0).r("head", -6, 0, 0)
            .both("arm", -150, 0, 40).both("fore", -30, 0, 0)
            .with(LEGS_WIDE);
    static final Pose CAST = pose() // leaning forward, fists shoved out
            .p("whole", 0, -1f, -0.6f)
            .r("body", 16, 0, 0).r("chest", 12, 0, 0).r("head", -22, 0, 0)
            .both("arm", -100, 0, 10).both("fore", -8, 0, 0)
            .both("fist", 10, 0, 0)
            .with(LEGS_WIDE);
    static final Pose BALL = pose() // arms wrapped around the curled body
            .p("whole", 0, -4f, 1f)
            .r("body", 16, 0, 0).r("chest", 44, 0, 0).r("head", -20, 0, 0)
            .both("arm", -70, -40, -30).both("fore", -120, 0, 0)
            .both("thigh", -60, 6, 8).both("shin", 80, 0, 0).both("foot", -20, 0, 0);

    static final Pose KNEEL = pose() // kneeling low, head bowed
            .p("whole", 0, -6f, 1.4f)
            .r("body", 8, 0, 0).r("chest", 20, 0, 0).r("head", -6, 0, 0)
            .r("right_thigh", -80, 0, 6).r("right_shin", 150, 0, 0).r("right_foot", -50, 0, 0)
            .r("left_thigh", -100, 0, -10).r("left_shin", 110, 0, 0).r("left_foot", -20, 0, 0)
            .both("arm", -20, 0, 10).both("fore", -10, 0, 0);

    /**
     * ZERO and STAND must be declared above the first clip field. Static fields initialize top to
     * bottom, and a clip built earlier would read null. The ZERO array is shared by every default
     * key and is only read.
     */
    private static final float[] ZERO = {0, 0, 0};

    /**
     * Builds a clip whose frames are laid over {@link #STAND}. Frames are
     * {@code ticks, pose} pairs; bones missing from a frame key to zero.
     */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... kf) {
        return build(lengthTicks, loop, true, kf);
    }

    /** Builds a clip from the bare poses, without the {@link #STAND} overlay. */
    static AnimationDefinition additive(float lengthTicks, boolean loop, Object... kf) {
        return build(lengthTicks, loop, false, kf);
    }

    /**
     * Frames come as alternating tick and Pose arguments, and the clip length and every time are
     * divided by 20 to get seconds, so 50 ticks is 2.5 s. An odd argument count throws
     * ArrayIndexOutOfBoundsException at kf[i + 1]. A non-Number tick or non-Pose frame throws
     * ClassCastException. No arguments at all gives a clip with no channels.
     */
    private static AnimationDefinition build(float lengthTicks, boolean loop, boolean replace, Object... kf) {
        var b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // Keys are emitted in argument order and build does not sort them, so callers list frames
        // by rising tick. For example, tick 13 becomes 0.65 s.
        for (int i = 0; i < kf.length; i += 2) {
            times.add(((Number) kf[i]).floatValue() / 20f);
            Pose past = (Pose) kf[i + 1];
            // With replace, each frame starts from STAND's head and arm rotations unless it sets
            // those bones itself. So pose() here means the standing pose rather than all zeros.
            poses.add(replace ? STAND.with(past) : past);
        }
        // A channel is made for every bone that appears in any frame, in first-seen order. Each
        // channel gets exactly one key per frame, so all channels share the same key times.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (var bone : rotBones) {
            var keys = new Keyframe[poses.size()];
            for (int i = 0; i < keys.length; i++) {
                // A bone named in some frames but absent from this one keys to ZERO at this time.
                // Under clip, STAND's bones are always present, so only non-STAND bones fall to
                // zero. In action 1, right_fore goes from BEAT_R's -110 to 0 at tick 24.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (var bone : posBones) {
            var keys = new Keyframe[poses.size()];
            for (int i = 0; i < keys.length; i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        return b.m_232282_();
    }

    // ===== LOOPS =====

    static final AnimationDefinition IDLE_CLIP = clip(80, true,
            0, pose(), // STAND
            20, pose().p("whole", 0, -0.4f, 0).r("chest", 3, 0, 0).r("head", 2, -8, 0).r("right_arm", -6, 0, 8),
            40, pose().r("head", 4, 6, 0).r("jaw", 5, 0, 0).r("chest", -2, 0, 0),
            60, pose().p("whole", 0, -0.4f, 0).r("chest", 3, 0, 0).r("head", 2, 10, 0).r("left_arm", -6, 0, -8),
            80, pose());

    /** Looping walk cycle, built from bare poses without the stand overlay. */
    public static final AnimationDefinition WALK = additive(24, true,
            0, pose().r("right_thigh", -28, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 20, 0, 0).r("left_shin", 30, 0, 0)
                    .r("right_arm", 22, 0, 0).r("left_arm", -18, 0, 0)
                    .r("body", 0, 7, 0).r("chest", 0, 3, 0).r("head", 0, -6, 0),
            6, pose().p("whole", 0, 0.8f, 0).r("left_thigh", -6, 0, 0).r("left_shin", 44, 0, 0)
                    .r("body", 2, 0, 0),
            12, pose().r("left_thigh", -28, 0, 0).r("left_shin", 6, 0, 0)
                    .r("right_thigh", 20, 0, 0).r("right_shin", 30, 0, 0)
                    .r("right_arm", -18, 0, 0).r("left_arm", 22, 0, 0)
                    .r("body", 0, -7, 0).r("chest", 0, -3, 0).r("head", 0, 6, 0),
            18, pose().p("whole", 0, 0.8f, 0).r("right_thigh", -6, 0, 0).r("right_shin", 44, 0, 0)
                    .r("body", 2, 0, 0),
            24, pose().r("right_thigh", -28, 0, 0).r("right_shin", 6, 0, 0)
                    .r("left_thigh", 20, 0, 0).r("left_shin", 30, 0, 0)
                    .r("right_arm", 22, 0, 0).r("left_arm", -18, 0, 0)
                    .r("body", 0, 7, 0).r("chest", 0, 3, 0).r("head", 0, -6, 0));

    /**
     * One-shot clip. Unlike the action clips, it ends raised in SPLIT_OPEN rather than returning
     * to the stand.
     */
    public static final AnimationDefinition PETRIFY = clip(70, false,
            0, pose(),
            10, FLINCH,
            24, KNEEL,
            38, KNEEL.with(pose().r("head", 14, 0, 0).r("chest", 26, 0, 0)),
            50, SPLIT_OPEN.with(pose().r("head", -20, 0, 0)),
            60, SPLIT_OPEN.with(pose().r("head", -24, 0, 0).r("jaw", 40, 0, 0)),
            70, SPLIT_OPEN.with(pose().p("whole", 0, 2f, 0).r("head", -24, 0, 0).r("jaw", 40, 0, 0)));

    // ===== ACTION CLIPS (indexed by action id 0..14) =====

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[15];

    static {
        // The array index is the action id that clip(int) looks up. Every non-looping action clip
        // ends on pose(), which is the stand, so the next clip starts from the same stance.
        CLIPS[0] = IDLE_CLIP;
        CLIPS[1] = clip(50, false, // 1 crouch, chest beats, roar
                0, DEEP.with(pose().r("head", -30, 0, 0)),
                10, DEEP.with(pose().r("head", -30, 0, 0)),
                16, CROUCH, 20, BEAT_R, 24, pose(), 27, BEAT_L, 31, pose(),
                36, ROAR_POSE, 46, ROAR_POSE, 50, pose());
        CLIPS[2] = clip(50, false, // 2 punch combo ending in a downward hook
                0, pose(), 5, WIND_L, 10, PUNCH_L, 13, FOLLOW_L,
                16, WIND_R, 20, PUNCH_R, 23, FOLLOW_R,
                28, HOOK_WIND, 33, HOOK_WIND.with(pose().p("whole", 0, 1.2f, 0.6f)
                        .r("right_arm", -165, -20, 30)), 36, HOOK_DOWN, 42, HOOK_DOWN, 50, pose());
        CLIPS[3] = clip(58, false, // 3 alternating smashes, then an overhand slam
                0, pose(), 4, RAISE_L, 8, SMASH_L, 14, SMASH_R,
                20, SMASH_L, 26, SMASH_R, 32, SMASH_L, 38, SMASH_R,
                44, OVERHAND, 48, OVERHAND.with(pose().p("whole", 0, 1.6f, 0.8f)),
                50, SMASH_DOWN, 54, SMASH_DOWN, 58, pose());
        CLIPS[4] = clip(46, false, // 4 charge
                0, pose(), 6, CHARGE_WIND, 11, CHARGE_WIND.with(pose().p("whole", 0, -5.6f, 1.6f)),
                13, CHARGE_RUN, 16, CHARGE_RUN2, 19, CHARGE_RUN,
                22, CHARGE_RUN2, 25, CHARGE_RUN, 28, CHARGE_SKID, 34, CHARGE_SKID, 46, pose());
        CLIPS[5] = clip(48, false, // 5 front kick, then stomp
                0, pose(), 6, KICK_WIND, 12, KICK_OUT, 16, KICK_OUT.with(pose()
                        .r("right_thigh", -112, 0, 0)),
                22, CROUCH, 27, STOMP_UP, 32, STOMP_DOWN, 38, STOMP_DOWN, 48, pose());
        CLIPS[6] = clip(56, false, // 6 overhand slam
                0, pose(), 8, OVERHAND, 18, OVERHAND.with(pose()
                        .p("whole", 0, 1.8f, 0.8f).both("arm", -175, 0, -16)),
                22, SMASH_DOWN, 30, SMASH_DOWN, 42, DEEP, 56, pose());
        // OVERHAND's arms replace TUCK's arms while TUCK's legs stay. The bodySpin turn for this
        // action runs from tick 11 to 23, across these tucked frames.
        CLIPS[7] = clip(56, false, // 7 tucked spinning slam (see bodySpin)
                0, pose(), 5, CROUCH, 10, DEEP, 12, TUCK.with(OVERHAND),
                20, TUCK.with(OVERHAND).with(pose().both("arm", -175, 0, -16)),
                24, SMASH_DOWN, 32, SMASH_DOWN,
                44, CROUCH, 56, pose());
        CLIPS[8] = clip(50, false, // 8 left-fist pound, then right-fist pound
                0, pose(), 6, WAVE_WIND, 16, WAVE_WIND.with(pose()
                        .p("whole", 0, 1.2f, 0.4f).r("left_arm", -178, -10, -30)),
                18, WAVE_POUND, 26, WAVE_POUND,
                30, CROUCH.with(pose().r("right_arm", -150, 10, 30).r("right_fore", -50, 0, 0)),
                34, WAVE_POUND_R, 40, WAVE_POUND_R, 50, pose());
        CLIPS[9] = clip(40, false, // 9 chest beat and roar
                0, pose(), 6, BEAT_R, 10, pose(), 13, BEAT_L, 17, pose(),
                20, BEAT_R, 24, ROAR_POSE, 34, ROAR_POSE, 40, pose());
        CLIPS[10] = clip(70, false, // 10 curl into a ball, then burst open
                0, pose(), 6, HUNCH, 10, BALL,
                18, BALL.with(pose().r("chest", 46, 3, 0)),
                26, BALL.with(pose().p("whole", 0, -3.6f, 1f).r("chest", 40, -3, 0)),
                30, SPLIT_OPEN, 44, SPLIT_OPEN, 56, ROAR_POSE, 70, pose());
        CLIPS[12] = clip(44, false, // 12 alternating right and left sweeps
                0, pose(), 8, SWEEP_WIND_R, 13, SWEEP_HIT_R, 16,
                SWEEP_HIT_R.with(pose().r("body", 10, -52, 0).r("right_arm", -70, 30, -70)),
                22, SWEEP_WIND_L, 29, SWEEP_HIT_L, 32,
                SWEEP_HIT_L.with(pose().r("body", 10, 52, 0).r("left_arm", -70, -30, 70)),
                44, pose());
        // REACH is overlaid with a lower right_arm angle for the first reach frame, and then REACH
        // itself follows at tick 10.
        CLIPS[13] = clip(56, false, // 13 grab, squeeze, slam
                0, pose(), 6, REACH.with(pose().r("right_arm", -40, -10, -12)),
                10, REACH, 16, HOLD, 22, SQUEEZE, 26, HOLD, 30, SQUEEZE,
                32, HOLD.with(pose().p("whole", 0, 1.6f, 0.4f)
                        .r("right_arm", -150, -16, -10).r("chest", -24, -6, 0)),
                34, GRAB_DOWN, 42, GRAB_DOWN, 56, pose());
        CLIPS[14] = clip(50, false, // 14 gather and cast
                0, pose(), 8, GATHER, 18, GATHER.with(pose().p("whole", 0, 1.8f, 0f)
                        .both("arm", -160, 0, 30)),
                24, CAST, 34, CAST, 40, CROUCH, 50, pose());
        // The slot order in this block does not matter, since each index is set exactly once.
        CLIPS[11] = clip(18, false, // 11 hit flinch
                0, pose(), 3, FLINCH, 10, FLINCH.with(pose().p("whole", 0, 0.8f, 1f)), 18, pose());
    }

    /** The clip for an action index, or null when the index is out of range. */
    public static AnimationDefinition clip(int action) {
        // Valid ids are 0 to 14. A negative id or one of 15 or more yields null, which callers
        // must handle.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /** Eased turns between {@code from} and {@code to}, in radians. */
    private static float turns(float progress, float from, float to, float count) {
        // t is the fraction of the way from `from` to `to`, held within 0..1. So progress before
        // `from` gives 0 and progress after `to` gives the full count of turns.
        float t = Mth.m_14036_((progress - from) / (to - from), 0f, 1f);
        // Smoothstep 3t² − 2t³: it starts and ends with zero slope.
        float s = t * t * (3 - 2 * t);
        // half smoothstep, half linear, reaching `count` full turns
        float shaped = s * 0.5f + t * 0.5f;
        // With from 11, to 23 and count 1: at 14, t = 0.25, s ≈ 0.156 and shaped ≈ 0.203, about
        // 1.28 rad. At 17, t = 0.5 gives π. At 23 or later the result is 2π.
        return shaped * count * (float) (Math.PI * 2);
    }

    /** Extra body spin for this action at {@code progress}, in radians. */
    public static float bodySpin(int action, float progress) {
        // Every other action gets no extra spin.
        if (action == 7) { // one full turn between ticks 11 and 23
            return turns(progress, 11f, 23f, 1f);
        }
        return 0f;
    }

    private StoneMonkeyClips() {
    }
}
