package com.elneren.wukong.client.boss.cloudtreadingdeer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * All clip timelines, built from the named {@link CloudtreadingDeerPoses} states.
 * Timing is written in TICKS, converted to the seconds Minecraft's
 * {@link AnimationDefinition} wants.
 *
 * <p>{@link #WALK} is written in CYCLED form via
 * {@link AnimationDefinition.Builder#m_232274_()}.</p>
 */
public final class CloudtreadingDeerAnimations {
    /**
     * The class holds only static clips and helpers, so no instances are made.
     */
    private CloudtreadingDeerAnimations() {
    }

    /**
     * Build a clip from (tick, pose) waypoints. Every bone that some waypoint touches is animated
     * on every frame (absent ones resolve to 0).
     */
    static AnimationDefinition clip(float ticks, boolean loop, Object... tickPosePairs) {
        // The clip length is given in ticks and converted to seconds at 20 ticks per second, so 44
        // ticks becomes 2.2 seconds.
        AnimationDefinition.Builder builder = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        if (loop) {
            // This is called only for looping clips. One-shot clips leave the builder as created.
            builder.m_232274_();
        }
        List<Float> times = new ArrayList<>();
        List<CloudtreadingDeerPoses.Pose> poses = new ArrayList<>();
        // The arguments must alternate tick, pose. An odd count throws
        // ArrayIndexOutOfBoundsException on the last pose read, and a swapped pair throws
        // ClassCastException. Waypoints are used in the order given and are never sorted, so ticks
        // should be listed ascending.
        for (int index = 0; index < tickPosePairs.length; index += 2) {
            // A tick of 5 becomes 0.25 seconds. Any Number is accepted, so int literals work.
            times.add(((Number) tickPosePairs[index]).floatValue() / 20f);
            poses.add((CloudtreadingDeerPoses.Pose) tickPosePairs[index + 1]);
        }
        // Linked sets drop duplicate bone names and keep first-seen order, so channels are added
        // in a stable order. Rotation and position bones are tracked apart, so a bone can have one
        // channel without the other.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (CloudtreadingDeerPoses.Pose pose : poses) {
            rotBones.addAll(pose.rot.keySet());
            posBones.addAll(pose.pos.keySet());
        }
        for (String bone : rotBones) {
            // Each channel gets exactly one keyframe per waypoint and shares the same times list.
            // That keeps rotation and position in step.
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone that a pose does not name is driven to 0 at that waypoint rather than
                // skipped. So a bone set in only one pose eases back to 0 around it.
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
     * This must stay declared above WALK and the static block. Static fields initialize in textual
     * order, so if it moved below them, clip would run while it is still null, and the first
     * absent bone would fail with a NullPointerException. This one array is shared by every absent
     * bone and is never written here, so mutating it would shift them all.
     */
    private static final float[] ZERO = {0f, 0f, 0f};

    /** A head shake: offsets the base pose's head and neck by {@code amount}. */
    static CloudtreadingDeerPoses.Pose shake(CloudtreadingDeerPoses.Pose base, float amount) {
        // A fresh zero array is the fallback here, so an absent head or neck starts from 0 without
        // touching the shared ZERO.
        float[] head = base.rot.getOrDefault("head", new float[3]);
        float[] neck = base.rot.getOrDefault("neck", new float[3]);
        // Only head and neck are overridden; x rotation is kept. With amount 7, head y gains 7 and
        // z gains 4.2, while neck y loses 2.8. A negative amount swings the other way.
        return base.with(CloudtreadingDeerPoses.pose()
                .r("head", head[0], head[1] + amount, head[2] + amount * 0.6f)
                .r("neck", neck[0], neck[1] - amount * 0.4f, neck[2]));
    }

    // -- Cycled walk (20 ticks) -----------------------------------------------------------------

    public static final AnimationDefinition WALK = clip(20f, true,
            0, CloudtreadingDeerPoses.WALK_A, 5, CloudtreadingDeerPoses.WALK_B,
            10, CloudtreadingDeerPoses.WALK_A.mirror(), 15, CloudtreadingDeerPoses.WALK_B.mirror(),
            20, CloudtreadingDeerPoses.WALK_A);

    // -- Action clips (by action id) ------------------------------------------------------------

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[23];

    static {
        // 0: a looping breathe between STAND and BREATHE.
        CLIPS[0] = clip(60f, true,
                0, CloudtreadingDeerPoses.STAND, 30, CloudtreadingDeerPoses.BREATHE, 60, CloudtreadingDeerPoses.STAND);
        // 1: alert, scream with four shake strokes, hold, relax to stand.
        CLIPS[1] = clip(44f, false,
                0, CloudtreadingDeerPoses.STAND, 6, CloudtreadingDeerPoses.ALERT, 10, CloudtreadingDeerPoses.SCREAMING,
                14, shake(CloudtreadingDeerPoses.SCREAMING, 7f), 18, shake(CloudtreadingDeerPoses.SCREAMING, -7f),
                22, shake(CloudtreadingDeerPoses.SCREAMING, 6f), 26, shake(CloudtreadingDeerPoses.SCREAMING, -5f),
                32, CloudtreadingDeerPoses.SCREAMING, 38, CloudtreadingDeerPoses.ALERT, 44, CloudtreadingDeerPoses.STAND);
        // 2: head down with one right foreleg paw, then settle low.
        CLIPS[2] = clip(14f, false,
                0, CloudtreadingDeerPoses.STAND, 4, CloudtreadingDeerPoses.HEAD_DOWN.with(CloudtreadingDeerPoses.pose()
                        .r("right_forearm", -30f, 0f, 0f).r("right_fcannon", 50f, 0f, 0f)), 8, CloudtreadingDeerPoses.HEAD_DOWN,
                14, CloudtreadingDeerPoses.HEAD_DOWN.with(CloudtreadingDeerPoses.pose().p("whole", 0f, -1.0f, 0.8f)));
        // 3: a snappy lunge from head-down, hold, recover.
        CLIPS[3] = clip(16f, false,
                0, CloudtreadingDeerPoses.HEAD_DOWN, 3, CloudtreadingDeerPoses.LUNGE, 7, CloudtreadingDeerPoses.LUNGE,
                16, CloudtreadingDeerPoses.STAND);
        // 4: gather wind, turn the head, settle back into the gather pose.
        CLIPS[4] = clip(20f, false,
                0, CloudtreadingDeerPoses.STAND, 6, CloudtreadingDeerPoses.GATHER_WIND, 13,
                CloudtreadingDeerPoses.GATHER_WIND.with(CloudtreadingDeerPoses.pose()
                        .r("neck", 38f, -14f, 0f).r("head", 14f, -10f, 10f)), 20, CloudtreadingDeerPoses.GATHER_WIND);
        // 5: fling from the gathered pose, hold, recover.
        CLIPS[5] = clip(18f, false,
                0, CloudtreadingDeerPoses.GATHER_WIND, 4, CloudtreadingDeerPoses.FLING, 9, CloudtreadingDeerPoses.FLING,
                18, CloudtreadingDeerPoses.STAND);
        // 6: wind up into the kick-ready pose.
        CLIPS[6] = clip(9f, false,
                0, CloudtreadingDeerPoses.STAND, 9, CloudtreadingDeerPoses.KICK_READY);
        // 7: buck from kick-ready, hold, recover.
        CLIPS[7] = clip(16f, false,
                0, CloudtreadingDeerPoses.KICK_READY, 3, CloudtreadingDeerPoses.BUCK, 7, CloudtreadingDeerPoses.BUCK,
                16, CloudtreadingDeerPoses.STAND);
        // 8: scream with four shake strokes, ending alert.
        CLIPS[8] = clip(36f, false,
                0, CloudtreadingDeerPoses.STAND, 6, CloudtreadingDeerPoses.ALERT, 10, CloudtreadingDeerPoses.SCREAMING,
                14, shake(CloudtreadingDeerPoses.SCREAMING, 8f), 18, shake(CloudtreadingDeerPoses.SCREAMING, -8f),
                22, shake(CloudtreadingDeerPoses.SCREAMING, 7f), 26, shake(CloudtreadingDeerPoses.SCREAMING, -6f),
                30, CloudtreadingDeerPoses.SCREAMING, 36, CloudtreadingDeerPoses.ALERT);
        // 9: coil into a crouch and hold.
        CLIPS[9] = clip(7f, false,
                0, CloudtreadingDeerPoses.STAND, 5, CloudtreadingDeerPoses.CROUCH, 7, CloudtreadingDeerPoses.CROUCH);
        // 10: leap out of the crouch, hold, drop.
        CLIPS[10] = clip(14f, false,
                0, CloudtreadingDeerPoses.CROUCH, 3, CloudtreadingDeerPoses.LEAP, 10, CloudtreadingDeerPoses.LEAP,
                14, CloudtreadingDeerPoses.DROP);
        // 11: land and settle into a crouch.
        CLIPS[11] = clip(6f, false,
                0, CloudtreadingDeerPoses.DROP, 2, CloudtreadingDeerPoses.LANDED, 6, CloudtreadingDeerPoses.CROUCH);
        // 12: leap with the whole body tilted back, then drop.
        CLIPS[12] = clip(20f, false,
                0, CloudtreadingDeerPoses.CROUCH, 3, CloudtreadingDeerPoses.LEAP, 12,
                CloudtreadingDeerPoses.LEAP.with(CloudtreadingDeerPoses.pose().r("whole", -14f, 0f, 0f)), 20,
                CloudtreadingDeerPoses.DROP);
        // 13: impact and hold the landed pose.
        CLIPS[13] = clip(12f, false,
                0, CloudtreadingDeerPoses.DROP, 2, CloudtreadingDeerPoses.LANDED, 12, CloudtreadingDeerPoses.LANDED);
        // 14: panting with the body bobbing, then stand.
        CLIPS[14] = clip(50f, false,
                0, CloudtreadingDeerPoses.LANDED, 8, CloudtreadingDeerPoses.PANTING, 16,
                CloudtreadingDeerPoses.PANTING.with(CloudtreadingDeerPoses.pose().p("whole", 0f, -0.9f, 0f)),
                24, CloudtreadingDeerPoses.PANTING, 32,
                CloudtreadingDeerPoses.PANTING.with(CloudtreadingDeerPoses.pose().p("whole", 0f, -0.9f, 0f)),
                40, CloudtreadingDeerPoses.PANTING, 50, CloudtreadingDeerPoses.STAND);
        // 15: crouch, REAR, then tilt the whole body back.
        CLIPS[15] = clip(18f, false,
                0, CloudtreadingDeerPoses.STAND, 6, CloudtreadingDeerPoses.CROUCH, 14, CloudtreadingDeerPoses.REAR,
                18, CloudtreadingDeerPoses.REAR.with(CloudtreadingDeerPoses.pose().r("whole", -38f, 0f, 0f)));
        // 16: slam down from the rear into landed, shake side to side, stand.
        CLIPS[16] = clip(30f, false,
                0, CloudtreadingDeerPoses.REAR, 2, CloudtreadingDeerPoses.LANDED,
                6, CloudtreadingDeerPoses.SHAKE, 10, CloudtreadingDeerPoses.SHAKE.mirror(),
                14, CloudtreadingDeerPoses.SHAKE, 18, CloudtreadingDeerPoses.SHAKE.mirror(),
                22, CloudtreadingDeerPoses.SHAKE, 30, CloudtreadingDeerPoses.STAND);
        // 17: brief windup into the summon pose, then hold.
        CLIPS[17] = clip(22f, false,
                0, CloudtreadingDeerPoses.STAND, 8, CloudtreadingDeerPoses.SUMMON, 22, CloudtreadingDeerPoses.SUMMON);
        // 18: three thrusts from the summon pose, then stand.
        CLIPS[18] = clip(32f, false,
                0, CloudtreadingDeerPoses.SUMMON, 4, CloudtreadingDeerPoses.THRUST, 9, CloudtreadingDeerPoses.SUMMON,
                12, CloudtreadingDeerPoses.THRUST, 17, CloudtreadingDeerPoses.SUMMON, 20,
                CloudtreadingDeerPoses.THRUST, 26, CloudtreadingDeerPoses.SUMMON, 32, CloudtreadingDeerPoses.STAND);
        // 19: pant, sink low, rear with open jaw and head shakes, then stand.
        CLIPS[19] = clip(72f, false,
                0, CloudtreadingDeerPoses.STAND, 8, CloudtreadingDeerPoses.PANTING, 18,
                CloudtreadingDeerPoses.SINK, 22, CloudtreadingDeerPoses.SINK.with(CloudtreadingDeerPoses.pose()
                        .p("whole", 0f, -5.5f, 0f)), 30, CloudtreadingDeerPoses.SINK, 36,
                CloudtreadingDeerPoses.REAR, 42, CloudtreadingDeerPoses.REAR.with(CloudtreadingDeerPoses.pose()
                        .r("neck", -26f, 0f, 0f).r("head", -30f, 0f, 0f).r("jaw", 34f, 0f, 0f)),
                46, shake(CloudtreadingDeerPoses.REAR, 8f), 50, shake(CloudtreadingDeerPoses.REAR, -8f),
                56, CloudtreadingDeerPoses.REAR, 64, CloudtreadingDeerPoses.ALERT, 72, CloudtreadingDeerPoses.STAND);
        // 20: a short hop out of the crouch and back into it.
        CLIPS[20] = clip(12f, false,
                0, CloudtreadingDeerPoses.CROUCH, 3, CloudtreadingDeerPoses.LEAP.with(CloudtreadingDeerPoses.pose()
                        .r("whole", 6f, 0f, 0f)), 9, CloudtreadingDeerPoses.DROP, 12, CloudtreadingDeerPoses.CROUCH);
        // 21: fall, then alternate between the two fallen poses.
        CLIPS[21] = clip(40f, false,
                0, CloudtreadingDeerPoses.STAND.with(CloudtreadingDeerPoses.pose()
                        .r("neck", -20f, 0f, 0f).r("jaw", 24f, 0f, 0f)), 5, CloudtreadingDeerPoses.FALLEN_A,
                14, CloudtreadingDeerPoses.FALLEN_B, 24, CloudtreadingDeerPoses.FALLEN_A,
                34, CloudtreadingDeerPoses.FALLEN_B, 40, CloudtreadingDeerPoses.FALLEN_A);
        // 22: push up through a crouch, stand.
        CLIPS[22] = clip(16f, false,
                0, CloudtreadingDeerPoses.FALLEN_A, 7, CloudtreadingDeerPoses.RISING, 12, CloudtreadingDeerPoses.CROUCH,
                16, CloudtreadingDeerPoses.STAND);
    }

    /** The clip for an action id, or null if the id is out of range. */
    public static AnimationDefinition clipFor(int action) {
        // Ids 0 to 22 are all filled by the static block, so an id in range never yields null.
        // Negative ids and ids of 23 or more return null, which callers must handle.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
