package com.elneren.wukong.client.boss.jiaoloong;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * All clips are built once when the class initialises and are then shared.
 */
public final class JiaoLoongAnimations {

    /** Builds a clip from alternating (tick, pose) pairs; bones missing from a pose key to zero. */
    static AnimationDefinition clip(float lengthTicks, boolean looping, Object... spec) {
        // Length is in ticks converted to seconds, e.g. 44 → 2.2 s. It should be no less than the
        // last keyframe tick.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (looping) b.m_232274_();

        // normalise spec into keyframe time/pose pairs (poses may be reused objects)
        List<Float> times = new ArrayList<>();
        List<JiaoLoongPoses.Pose> poses = new ArrayList<>();
        // The spec must alternate tick and pose with even length. An odd length throws at spec[i +
        // 1], and a wrong type throws a ClassCastException.
        for (int i = 0; i < spec.length; i += 2) {
            // Ticks become seconds at 20 per second, e.g. tick 5 → 0.25 s. Times are kept in the
            // order given, so callers list them ascending.
            times.add(((Number) spec[i]).floatValue() / 20f);
            poses.add((JiaoLoongPoses.Pose) spec[i + 1]);
        }
        // Each set is the union over all poses, so every bone gets exactly one channel keyed at
        // every time. A bone left out of one pose eases back to zero there rather than holding its
        // last value: WALK's right_arm goes from 14 at tick 0 to 0 at tick 5.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (JiaoLoongPoses.Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            // Every channel has the same count and times as the pose list, so channels stay in
            // step.
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        // Position keys are a separate set, so one bone can carry both a rotation and a position
        // channel.
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        return b.m_232282_();
    }

    /**
     * Must stay declared above WALK and the static block, since static fields initialise in
     * textual order; if it were still null there, getOrDefault would hand back null and v[0] would
     * throw. The one array is shared by every missing-bone keyframe, so it must never be written
     * to.
     */
    private static final float[] ZERO = new float[]{0, 0, 0};

    /**
     * Head/neck jolt relative to the given base pose: the head turns and rolls by the given
     * amount, the neck counter-turns by half of it.
     */
    static JiaoLoongPoses.Pose shake(JiaoLoongPoses.Pose base, float half) {
        // A missing head or neck2 reads as zero, so the offsets apply from rest. With half 8 on a
        // zero base, head yaw becomes 8 and roll 4.8, and neck2 yaw becomes -4.
        float[] h = base.rot.getOrDefault("head", new float[3]);
        float[] n = base.rot.getOrDefault("neck2", new float[3]);
        return base.with(JiaoLoongPoses.pose()
                .r("head", h[0], h[1] + half, h[2] + half * 0.6f)
                .r("neck2", n[0], n[1] - half * 0.5f, n[2]));
    }

    /**
     * Walk: a looping 20-tick alternating stride with arm swing, tail counter-swing, torso
     * twist and a bob.
     */
    public static final AnimationDefinition WALK = clip(20, true,
            0, JiaoLoongPoses.pose()
                    .r("right_thigh", -18, 0, 0).r("right_shin", -6, 0, 0)
                    .r("left_thigh", 16, 0, 0).r("left_shin", 18, 0, 0).r("left_foot", -14, 0, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0)
                    .r("belly", 0, -4, 2).r("neck2", 0, 3, 0).p("whole", 0, 0, 0)
                    .plus(JiaoLoongPoses.tailSwing(12)),
            5, JiaoLoongPoses.pose().p("whole", 0, 0.8f, 0)
                    .r("left_thigh", -6, 0, 0).r("left_shin", 30, 0, 0).r("left_foot", -10, 0, 0)
                    .r("belly", 0, 0, 0).plus(JiaoLoongPoses.tailSwing(0)),
            10, JiaoLoongPoses.pose()
                    .r("left_thigh", -18, 0, 0).r("left_shin", -6, 0, 0)
                    .r("right_thigh", 16, 0, 0).r("right_shin", 18, 0, 0).r("right_foot", -14, 0, 0)
                    .r("left_arm", 14, 0, 0).r("right_arm", -14, 0, 0)
                    .r("belly", 0, 4, -2).r("neck2", 0, -3, 0).p("whole", 0, 0, 0)
                    .plus(JiaoLoongPoses.tailSwing(-12)),
            15, JiaoLoongPoses.pose().p("whole", 0, 0.8f, 0)
                    .r("right_thigh", -6, 0, 0).r("right_shin", 30, 0, 0).r("right_foot", -10, 0, 0)
                    .r("belly", 0, 0, 0).plus(JiaoLoongPoses.tailSwing(0)),
            20, JiaoLoongPoses.pose()
                    .r("right_thigh", -18, 0, 0).r("right_shin", -6, 0, 0)
                    .r("left_thigh", 16, 0, 0).r("left_shin", 18, 0, 0).r("left_foot", -14, 0, 0)
                    .r("right_arm", 14, 0, 0).r("left_arm", -14, 0, 0)
                    .r("belly", 0, -4, 2).r("neck2", 0, 3, 0).p("whole", 0, 0, 0)
                    .plus(JiaoLoongPoses.tailSwing(12)));

    /**
     * Ids 0 to 17 each get a clip in the block below, so every in-range id maps to a non-null
     * clip. WALK's tick 20 repeats tick 0 so its loop has no seam.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[18];
    static {
        // idle: slow breathing cycle
        CLIPS[0] = clip(60, true, 0, JiaoLoongPoses.STANCE, 30, JiaoLoongPoses.BREATHE, 60, JiaoLoongPoses.STANCE);
        // held crouch loop shared by several actions
        var under = clip(20, true, 0, JiaoLoongPoses.CROUCH, 20, JiaoLoongPoses.CROUCH);
        // One shared instance serves ids 1, 2, 3 and 15. Replacing one slot does not change the
        // others.
        CLIPS[1] = CLIPS[2] = CLIPS[3] = CLIPS[15] = under;
        // 4 (9 ticks): bursting pose, jaw snaps open and closes again
        CLIPS[4] = clip(9, false, 0, JiaoLoongPoses.BURSTING, 5,
                JiaoLoongPoses.BURSTING.with(JiaoLoongPoses.pose().r("jaw", 46, 0, 0)), 9, JiaoLoongPoses.BURSTING);
        // 5 (12 ticks): pitch up, then into the downward dive
        CLIPS[5] = clip(12, false, 0, JiaoLoongPoses.BURSTING, 4,
                JiaoLoongPoses.DIVE_UP.with(JiaoLoongPoses.pose().r("whole", 70, 0, 0)), 8,
                JiaoLoongPoses.DIVE_DOWN, 12, JiaoLoongPoses.DIVE_DOWN);
        // 6 (24 ticks): rise with arms spread → landing → recover
        CLIPS[6] = clip(24, false, 0, JiaoLoongPoses.BURSTING, 5,
                JiaoLoongPoses.DIVE_UP.with(JiaoLoongPoses.pose().both("arm", -60, 0, 50)), 8,
                JiaoLoongPoses.LANDED, 15, JiaoLoongPoses.LANDED, 24, JiaoLoongPoses.STANCE);
        // 7 (54 ticks): foot raised, stomp, then a roar with the head shaken left and right
        CLIPS[7] = clip(54, false, 0, JiaoLoongPoses.STANCE, 9, JiaoLoongPoses.FOOT_UP,
                16, JiaoLoongPoses.FOOT_UP.with(JiaoLoongPoses.pose().r("right_thigh", -38, 0, 6)),
                18, JiaoLoongPoses.STOMP, 21, JiaoLoongPoses.ROARING,
                25, shake(JiaoLoongPoses.ROARING, 8), 29, shake(JiaoLoongPoses.ROARING, -8),
                33, shake(JiaoLoongPoses.ROARING, 6), 37, shake(JiaoLoongPoses.ROARING, -5),
                42, JiaoLoongPoses.ROARING, 48, JiaoLoongPoses.STANCE, 54, JiaoLoongPoses.STANCE);
        // 8 (44 ticks): lean, stomp, spin sweep, land, recover
        CLIPS[8] = clip(44, false, 0, JiaoLoongPoses.STANCE, 10, JiaoLoongPoses.SWIPE_LEAN, 12,
                JiaoLoongPoses.SWIPE_LEAN, 15, JiaoLoongPoses.STOMP, 18, JiaoLoongPoses.SWIPE_SPIN,
                27, JiaoLoongPoses.SWIPE_SPIN, 33, JiaoLoongPoses.LANDED, 44, JiaoLoongPoses.STANCE);
        // 9 (44 ticks): crouch → raise tail, wind up, hold → slam → crouch → recover
        CLIPS[9] = clip(44, false, 0, JiaoLoongPoses.STANCE, 7, JiaoLoongPoses.CROUCH, 13,
                JiaoLoongPoses.TAIL_RAISED, 17, JiaoLoongPoses.TAIL_RAISED.plus(
                        JiaoLoongPoses.pose().r("tail6", 8, 0, 0).r("tail7", 8, 0, 0)), 21,
                JiaoLoongPoses.TAIL_RAISED.plus(JiaoLoongPoses.pose().r("tail6", 10, 0, 0).r("tail7", 10, 0, 0)), 23,
                JiaoLoongPoses.TAIL_RAISED, 25, JiaoLoongPoses.TAIL_SLAM, 31, JiaoLoongPoses.TAIL_SLAM,
                38, JiaoLoongPoses.CROUCH, 44, JiaoLoongPoses.STANCE);
        // 10 (36 ticks): from the tail slam, rear back to catch, hold, shake, spit, recover
        CLIPS[10] = clip(36, false, 0, JiaoLoongPoses.TAIL_SLAM, 6, JiaoLoongPoses.CATCH_REAR,
                9, JiaoLoongPoses.CATCH_HOLD, 14, JiaoLoongPoses.CATCH_HOLD,
                17, shake(JiaoLoongPoses.CATCH_HOLD, 12), 20, shake(JiaoLoongPoses.CATCH_HOLD, -12),
                24, JiaoLoongPoses.CATCH_HOLD, 28, JiaoLoongPoses.CATCH_HOLD, 30, JiaoLoongPoses.SPIT,
                33, JiaoLoongPoses.SPIT, 36, JiaoLoongPoses.STANCE);
        // 11 (12 ticks): sink into a crouch and hold it
        CLIPS[11] = clip(12, false, 0, JiaoLoongPoses.STANCE, 8, JiaoLoongPoses.CROUCH,
                12, JiaoLoongPoses.CROUCH);
        // 12 (16 ticks): crouch → leap, hold in the air → jaws open
        CLIPS[12] = clip(16, false, 0, JiaoLoongPoses.CROUCH, 3, JiaoLoongPoses.LEAP_FLY,
                13, JiaoLoongPoses.LEAP_FLY, 16, JiaoLoongPoses.BITE_OPEN);
        // 13 (20 ticks): open → snap → hold the bite → recover
        CLIPS[13] = clip(20, false, 0, JiaoLoongPoses.BITE_OPEN, 2, JiaoLoongPoses.BITE, 8,
                JiaoLoongPoses.BITE, 20, JiaoLoongPoses.STANCE);
        // 14 (30 ticks): crouch → rise, hold → dive down and hold
        CLIPS[14] = clip(30, false, 0, JiaoLoongPoses.STANCE, 7, JiaoLoongPoses.CROUCH, 10,
                JiaoLoongPoses.DIVE_UP, 16, JiaoLoongPoses.DIVE_UP, 22, JiaoLoongPoses.DIVE_DOWN, 30, JiaoLoongPoses.DIVE_DOWN);
        // 16 (30 ticks): bursting hold, shake side to side, roar, recover
        CLIPS[16] = clip(30, false, 0, JiaoLoongPoses.BURSTING, 8, JiaoLoongPoses.BURSTING,
                12, JiaoLoongPoses.SHAKE, 16, JiaoLoongPoses.SHAKE.mirror(),
                20, JiaoLoongPoses.SHAKE, 24, JiaoLoongPoses.ROARING, 30, JiaoLoongPoses.STANCE);
        // 17 (44 ticks): lean → knocked down, kicking twice → crouch → recover
        CLIPS[17] = clip(44, false, 0, JiaoLoongPoses.STANCE, 3, JiaoLoongPoses.SWIPE_LEAN,
                7, JiaoLoongPoses.KNOCKED, 13, JiaoLoongPoses.KNOCKED_KICK, 19, JiaoLoongPoses.KNOCKED,
                25, JiaoLoongPoses.KNOCKED_KICK, 31, JiaoLoongPoses.KNOCKED, 38,
                JiaoLoongPoses.CROUCH, 44, JiaoLoongPoses.STANCE);
    }

    /** @return the clip for an action id, or null if the id is out of range. */
    public static AnimationDefinition clip(int action) {
        // Negative or too-large ids give null rather than throwing, so callers must handle null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    private JiaoLoongAnimations() {}
}
