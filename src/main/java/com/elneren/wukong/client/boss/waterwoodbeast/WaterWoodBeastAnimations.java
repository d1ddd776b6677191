/*
 * Builds the Water-Wood Beast's keyframed animations from pose objects and serves them by action
 * number. The varargs clip turns alternating tick times and WaterWoodBeastPoses.Pose values into
 * an AnimationDefinition, with one rotation channel per bone named in any rotation map and one
 * position channel per bone named in any position map. WALK is built as its own constant, and the
 * static block fills all fourteen slots of CLIPS. clip(int) returns the slot for an action, or
 * null outside 0 to 13. shake and paw derive variant poses from a base for the shaking and pawing
 * frames.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframed clips for the Water-Wood Beast.
 * {@code clip(totalTicks, loop, frame, pose, ...)} builds a channel for every bone any pose
 * touches; a pose that leaves a bone out holds it at zero for that frame.
 */
public final class WaterWoodBeastAnimations {

    /**
     * The default for any bone a pose leaves out; it is only read here. It is declared before WALK
     * because static fields initialise in text order, and WALK's clip call already needs it. If it
     * were still unset, getOrDefault would return null and r[0] would throw.
     */
    private static final float[] ZERO = {0f, 0f, 0f};

    /**
     * Keyframes arrive as pairs of a Number time in ticks and a Pose; an odd count fails on
     * keyframes[i + 1], and a wrong type fails the cast. Times and the total length are divided by
     * 20, so ticks become seconds: a 24-tick clip lasts 1.2 s, with WALK's frames at 0, 0.3, 0.6,
     * 0.9 and 1.2 s. Each channel gets exactly one keyframe per pose, all using interpolation
     * f_232230_, in the order the pairs were given.
     */
    static AnimationDefinition clip(float totalTicks, boolean loop, Object... keyframes) {
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(totalTicks / 20f);
        // m_232274_ is called only when loop is true. WALK and CLIPS 0, 1, 2, 10 and 11 loop; the
        // other clips play once.
        if (loop) {
            b.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<WaterWoodBeastPoses.Pose> poses = new ArrayList<>();
        for (int i = 0; i < keyframes.length; i += 2) {
            times.add(((Number) keyframes[i]).floatValue() / 20f);
            poses.add((WaterWoodBeastPoses.Pose) keyframes[i + 1]);
        }
        // LinkedHashSet drops repeated bone names while keeping first-seen order, so each bone
        // gets one channel of each kind however many poses name it.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (WaterWoodBeastPoses.Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // In WALK, left_front_shin appears only in the frame at tick 6, so its channel
                // reads 16 there and zero at ticks 0, 12, 18 and 24. Neck is set only at 0, 12 and
                // 24, so it passes through zero at 6 and 18.
                float[] r = poses.get(i).rot.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253186_(r[0], r[1], r[2]), AnimationChannel.Interpolations.f_232230_);
            }
            // Rotation values feed Targets.f_232251_ channels, while the position loop below uses
            // f_232250_.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
        }
        // Positions are built the same way. In WALK, whole is named in every frame, rising to 0.6
        // at ticks 6 and 18 and returning to 0 between them.
        for (String bone : posBones) {
            Keyframe[] kfs = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] p = poses.get(i).pos.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(times.get(i),
                        KeyframeAnimations.m_253126_(p[0], p[1], p[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
        }
        return b.m_232282_();
    }

    /** Looping stride; the legs swing in diagonal pairs. */
    public static final AnimationDefinition WALK = clip(24, true,
            0, WaterWoodBeastPoses.pose()
                    .r("right_front_leg", -16f, 0, 0).r("left_thigh", -14f, 0, 0)
                    .r("left_front_leg", 14f, 0, 0).r("right_thigh", 14f, 0, 0)
                    .r("body", 0, 0, 2f).r("neck", 0, 3f, 0).p("whole", 0, 0, 0),
            6, WaterWoodBeastPoses.pose().p("whole", 0, 0.6f, 0)
                    .r("left_front_leg", -2f, 0, 0).r("left_front_shin", 16f, 0, 0)
                    .r("right_thigh", -2f, 0, 0).r("right_shin", 18f, 0, 0)
                    .r("body", 0, 0, 0),
            12, WaterWoodBeastPoses.pose()
                    .r("left_front_leg", -16f, 0, 0).r("right_thigh", -14f, 0, 0)
                    .r("right_front_leg", 14f, 0, 0).r("left_thigh", 14f, 0, 0)
                    .r("body", 0, 0, -2f).r("neck", 0, -3f, 0).p("whole", 0, 0, 0),
            18, WaterWoodBeastPoses.pose().p("whole", 0, 0.6f, 0)
                    .r("right_front_leg", -2f, 0, 0).r("right_front_shin", 16f, 0, 0)
                    .r("left_thigh", -2f, 0, 0).r("left_shin", 18f, 0, 0)
                    .r("body", 0, 0, 0),
            24, WaterWoodBeastPoses.pose()
                    .r("right_front_leg", -16f, 0, 0).r("left_thigh", -14f, 0, 0)
                    .r("left_front_leg", 14f, 0, 0).r("right_thigh", 14f, 0, 0)
                    .r("body", 0, 0, 2f).r("neck", 0, 3f, 0).p("whole", 0, 0, 0));

    /**
     * One slot per action number; the static block fills every one, and clip(int) guards the
     * index.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[14];

    static {
        // Idle: standing, breathing.
        CLIPS[0] = clip(60, true,
                0, WaterWoodBeastPoses.STAND,
                30, WaterWoodBeastPoses.BREATHE,
                60, WaterWoodBeastPoses.STAND);

        // Held under the water; shared by three actions.
        AnimationDefinition under = clip(20, true,
                0, WaterWoodBeastPoses.SINKING,
                20, WaterWoodBeastPoses.SINKING);
        // Slots 1, 10 and 11 hold this same instance, not copies. It starts and ends on SINKING,
        // so looping it holds that pose still.
        CLIPS[1] = under;
        CLIPS[10] = under;
        CLIPS[11] = under;

        // Swimming strokes, the legs alternating.
        CLIPS[2] = clip(20, true,
                0, WaterWoodBeastPoses.SWIMMING,
                5, WaterWoodBeastPoses.SWIMMING.with(WaterWoodBeastPoses.pose()
                        .r("right_front_leg", -50f, 0, 0).r("left_front_leg", -10f, 0, 0)
                        .r("right_thigh", 10f, 0, 0).r("left_thigh", 44f, 0, 0)),
                10, WaterWoodBeastPoses.SWIMMING,
                15, WaterWoodBeastPoses.SWIMMING.with(WaterWoodBeastPoses.pose()
                        .r("left_front_leg", -50f, 0, 0).r("right_front_leg", -10f, 0, 0)
                        .r("left_thigh", 10f, 0, 0).r("right_thigh", 44f, 0, 0)),
                20, WaterWoodBeastPoses.SWIMMING);

        // From swimming, half rearing up with the jaws opening.
        CLIPS[3] = clip(14, false,
                0, WaterWoodBeastPoses.SWIMMING,
                7, WaterWoodBeastPoses.REARING_HALF.with(WaterWoodBeastPoses.pose().r("jaw", 20f, 0, 0)),
                14, WaterWoodBeastPoses.JAWS_OPEN);

        // Jaws open, a shake, then the snap.
        CLIPS[4] = clip(32, false,
                0, WaterWoodBeastPoses.STAND,
                9, WaterWoodBeastPoses.JAWS_OPEN,
                11, shake(WaterWoodBeastPoses.JAWS_OPEN, 4f),
                13, WaterWoodBeastPoses.JAWS_OPEN,
                15, WaterWoodBeastPoses.SNAP,
                22, WaterWoodBeastPoses.SNAP,
                32, WaterWoodBeastPoses.STAND);

        // Head lowered, then the ram.
        CLIPS[5] = clip(34, false,
                0, WaterWoodBeastPoses.STAND,
                9, WaterWoodBeastPoses.HEAD_LOW,
                12, WaterWoodBeastPoses.HEAD_LOW,
                16, WaterWoodBeastPoses.RAM,
                21, WaterWoodBeastPoses.RAM,
                28, WaterWoodBeastPoses.STAND,
                34, WaterWoodBeastPoses.STAND);

        // Rears up, paws the air twice, slams down.
        CLIPS[6] = clip(50, false,
                0, WaterWoodBeastPoses.STAND,
                8, WaterWoodBeastPoses.REARING_HALF,
                15, WaterWoodBeastPoses.REARING,
                18, paw(WaterWoodBeastPoses.REARING, 0),
                21, paw(WaterWoodBeastPoses.REARING, 1),
                25, WaterWoodBeastPoses.SLAM,
                33, WaterWoodBeastPoses.SLAM,
                43, WaterWoodBeastPoses.STAND,
                50, WaterWoodBeastPoses.STAND);

        // Scream, the head shaking from side to side.
        CLIPS[7] = clip(40, false,
                0, WaterWoodBeastPoses.STAND,
                10, WaterWoodBeastPoses.SCREAM_LOW,
                13, WaterWoodBeastPoses.SCREAM_LOW,
                15, WaterWoodBeastPoses.SCREAMING,
                18, shake(WaterWoodBeastPoses.SCREAMING, 7f),
                22, shake(WaterWoodBeastPoses.SCREAMING, -7f),
                26, shake(WaterWoodBeastPoses.SCREAMING, 5f),
                30, WaterWoodBeastPoses.SCREAMING,
                36, WaterWoodBeastPoses.STAND,
                40, WaterWoodBeastPoses.STAND);

        // Head down, then slipping under.
        CLIPS[8] = clip(24, false,
                0, WaterWoodBeastPoses.STAND,
                8, WaterWoodBeastPoses.HEAD_LOW,
                14, WaterWoodBeastPoses.SINKING,
                24, WaterWoodBeastPoses.SINKING);

        // From a slam straight down under the water.
        CLIPS[9] = clip(16, false,
                0, WaterWoodBeastPoses.SLAM,
                8, WaterWoodBeastPoses.SINKING,
                16, WaterWoodBeastPoses.SINKING);

        // Bursting out with the jaws snapping, then landing.
        CLIPS[12] = clip(28, false,
                0, WaterWoodBeastPoses.BURSTING,
                5, WaterWoodBeastPoses.BURSTING.with(WaterWoodBeastPoses.pose().r("jaw", 56f, 0, 0)),
                8, WaterWoodBeastPoses.BURSTING.with(WaterWoodBeastPoses.pose().r("jaw", 4f, 0, 0).r("head", 4f, 0, 0)),
                12, WaterWoodBeastPoses.SLAM,
                20, WaterWoodBeastPoses.SLAM.with(WaterWoodBeastPoses.pose().r("jaw", 4f, 0, 0)),
                28, WaterWoodBeastPoses.STAND);

        // Bursting out, half rearing and screaming.
        CLIPS[13] = clip(26, false,
                0, WaterWoodBeastPoses.BURSTING,
                10, WaterWoodBeastPoses.REARING_HALF,
                16, WaterWoodBeastPoses.SCREAMING,
                19, shake(WaterWoodBeastPoses.SCREAMING, 6f),
                22, WaterWoodBeastPoses.STAND,
                26, WaterWoodBeastPoses.STAND);
    }

    /**
     * With a single int argument, this overload is chosen over the varargs builder. Any action
     * outside 0 to 13 returns null, so callers have to handle a missing clip.
     */
    public static AnimationDefinition clip(int action) {
        // Indexed by action; actions out of range have no clip.
        AnimationDefinition[] clips = CLIPS;
        return action >= 0 && action < clips.length ? clips[action] : null;
    }

    /** The base pose with head and neck twisted sideways by the given amount. */
    static WaterWoodBeastPoses.Pose shake(WaterWoodBeastPoses.Pose base, float yaw) {
        // A fresh zero array is the default, so a base without head or neck starts from 0 on every
        // axis. For example, shake(SCREAMING, 7f) adds 7 to the head's second component and 3.5 to
        // its third, subtracts 2.8 from the neck's second component, and keeps both first
        // components. A negative amount mirrors the result.
        float[] head = base.rot.getOrDefault("head", new float[3]);
        float[] neck = base.rot.getOrDefault("neck", new float[3]);
        return base.with(WaterWoodBeastPoses.pose()
                .r("head", head[0], head[1] + yaw, head[2] + yaw * 0.5f)
                .r("neck", neck[0], neck[1] - yaw * 0.4f, neck[2]));
    }

    /** One pawing step: the front legs swing opposite ways, the phase picks which leads. */
    static WaterWoodBeastPoses.Pose paw(WaterWoodBeastPoses.Pose base, int which) {
        // Only 0 selects the -24 swing, and any other value behaves like 1. For 0 the right front
        // leg goes to -2 and the left to 46; for 1 they go to 34 and 10, each with a fixed third
        // component of -6 and 6.
        float swing = which == 0 ? -24f : 12f;
        return base.with(WaterWoodBeastPoses.pose()
                .r("right_front_leg", 22f + swing, 0, -6f)
                .r("left_front_leg", 22f - swing, 0, 6f));
    }

    /**
     * The class holds only static clips and helpers, and the private constructor stops it being
     * instantiated from outside.
     */
    private WaterWoodBeastAnimations() {
    }
}
