/*
 * Builds the boss's keyframe clips from named poses and serves them by action number. A Pose holds
 * per-bone rotation and position triples. with() overrides values and plus() adds them, and both
 * work on a copy, so combining poses leaves the base poses untouched. clip turns a list of (tick,
 * Pose) pairs into an AnimationDefinition, giving each bone named in any pose one channel with a
 * keyframe at every listed time. The static block fills the 24-slot CLIPS table once at class
 * load, and clip(int) returns one slot or null.
 */
package com.elneren.wukong.client.boss.lotusvision;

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
 * 莲花大圣影身的关键帧动画：由几套基础姿态拼出按动作编号索引的片段。
 */
public final class LotusVisionAnimations {
    private LotusVisionAnimations() {}

    /**
     * Maps each bone name to an {x, y, z} triple; LinkedHashMap keeps insertion order, so clip()
     * emits channels in the order bones were first named.
     */
    static final class Pose {
        final Map<String, float[]> rot = new LinkedHashMap<>();
        final Map<String, float[]> pos = new LinkedHashMap<>();
        /**
         * r() sets a rotation and p() a position, replacing any earlier value for that bone and
         * returning this for chaining; both mutate the receiver, so here they are only applied to
         * fresh pose() objects.
         */
        Pose r(String b, float x, float y, float z) { rot.put(b, new float[]{x, y, z}); return this; }
        Pose p(String b, float x, float y, float z) { pos.put(b, new float[]{x, y, z}); return this; }
        /**
         * Clones each array so later edits on the copy cannot reach this pose's arrays.
         */
        Pose copy() {
            Pose pz = new Pose();
            rot.forEach((k, v) -> pz.rot.put(k, v.clone()));
            pos.forEach((k, v) -> pz.pos.put(k, v.clone()));
            return pz;
        }
        /**
         * Override: bones in o replace this pose's values and the rest are kept; e.g.
         * STAND.with(head -6) yields just head (-6, 0, 0).
         */
        Pose with(Pose o) {
            Pose pz = copy();
            o.rot.forEach((k, v) -> pz.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> pz.pos.put(k, v.clone()));
            return pz;
        }
        /**
         * Additive: bones in o are summed component-wise onto this pose, and a bone missing here
         * counts as zero; e.g. SLUMP.plus(head -10) gives head 25 - 10 = 15, with every other
         * SLUMP value unchanged.
         */
        Pose plus(Pose o) {
            Pose pz = copy();
            o.rot.forEach((k, v) -> {
                float[] a = pz.rot.getOrDefault(k, new float[3]);
                pz.rot.put(k, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
            });
            o.pos.forEach((k, v) -> {
                float[] a = pz.pos.getOrDefault(k, new float[3]);
                pz.pos.put(k, new float[]{a[0] + v[0], a[1] + v[1], a[2] + v[2]});
            });
            return pz;
        }
    }
    static Pose pose() { return new Pose(); }

    // --- 基础姿态 ---
    static final Pose STAND = pose();
    // 呼吸——躯干微微后仰 + 整身上浮
    static final Pose BREATHE = pose().p("whole", 0, 0.3F, 0).r("torso", -1.5F, 0, 0).r("head", 2, 0, 0).r("left_forearm", -3, 0, 0);

    /** 按 tick 成对给出（时间, 姿态）关键帧，生成线性插值的动画片段。 */
    static AnimationDefinition clip(float len, boolean loop, Object... kf) {
        // Length is given in ticks and divided by 20 to get seconds, as are the keyframe times;
        // CLIPS[0] with len 60 lasts 3 s and has keys at 0, 1.5 and 3 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(len / 20F);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // kf must alternate a Number and then a Pose; an odd count fails with an index error at
        // kf[i + 1], and a wrong type fails with a ClassCastException.
        for (int i = 0; i < kf.length; i += 2) { times.add(((Number) kf[i]).floatValue() / 20F); poses.add((Pose) kf[i + 1]); }
        Set<String> rb = new LinkedHashSet<>(), pbn = new LinkedHashSet<>();
        // Collects every bone used by any keyframe pose, so each channel spans all keyframe times
        // even where a pose omits the bone.
        for (Pose p : poses) { rb.addAll(p.rot.keySet()); pbn.addAll(p.pos.keySet()); }
        for (String bone : rb) {
            Keyframe[] arr = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A pose lacking this bone contributes zero, which returns the bone to rest: in
                // CLIPS[0] the torso goes 0, -1.5, 0 because only BREATHE sets it.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, arr));
        }
        for (String bone : pbn) {
            Keyframe[] arr = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                arr[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, arr));
        }
        return b.m_232282_();
    }
    /**
     * Declared after clip() but before the static block, so static initialisation sets it before
     * any clip() call reads it; it is shared and only read.
     */
    private static final float[] ZERO = {0, 0, 0};

    // 举杖
    static final Pose STAFF_UP = pose().r("right_arm", -35, 0, -8).r("right_forearm", 25, 0, 0).r("head", -6, 0, 0).r("left_arm", -15, 0, -10).r("torso", -3, 0, 0);
    // 杖出
    static final Pose THRUST = pose().r("right_arm", -58, 6, -4).r("right_forearm", 8, 0, 0).r("head", -2, 0, 0).r("left_arm", -15, 0, -10).r("torso", 4, 8, 0);
    // 右臂前指
    static final Pose POINT = pose().r("right_arm", -80, 8, 0).r("right_forearm", -10, 0, 0).r("torso", 2, 14, 0).r("head", 4, -8, 0).r("left_arm", -10, 0, -14);
    // 双臂高举 + 身后仰
    static final Pose BOTH_UP = pose().r("right_arm", -130, 0, -12).r("right_forearm", 130, 0, 0).r("left_arm", -140, 0, 15).r("left_forearm", 95, 0, 0).r("head", -12, 0, 0).r("torso", -5, 0, 0);
    // 杖尖朝下、身前倾
    static final Pose STAFF_DOWN = pose().r("right_arm", -25, 0, -5).r("staff", 170, 0, 0).r("head", 12, 0, 0).r("torso", 6, 0, 0);
    // 双臂向两侧张开
    static final Pose SPREAD = pose().r("right_arm", -30, 0, 45).r("right_forearm", 20, 0, 0).r("left_arm", -30, 0, -45).r("left_forearm", -40, 0, 0).r("head", -8, 0, 0).r("torso", -3, 0, 0);
    // 身前仆、整身下沉
    static final Pose SLUMP = pose().p("whole", 0, -5, 0).r("torso", 8, 0, 0).r("head", 25, 0, 0).r("right_arm", 10, 0, 0).r("left_arm", 10, 0, 0).r("left_forearm", 80, 0, 0);

    /**
     * Indexed by action number 0 to 23; each slot is filled once in the static block below.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[24];

    static {
        // 0 歇息（循环呼吸）
        CLIPS[0] = clip(60, true, 0, STAND, 30, BREATHE, 60, STAND);

        CLIPS[1] = clip(24, false, 0, SLUMP, 10, SLUMP.plus(pose().r("head", -10, 0, 0)), 18, STAND.with(pose().r("head", -6, 0, 0)), 24, STAND);
        CLIPS[2] = clip(14, false, 0, STAND, 10, STAFF_UP, 14, STAFF_UP.plus(pose().r("right_arm", -3, 0, 0)));
        // Alternates THRUST and STAFF_UP every 6 ticks for three thrusts, then returns to STAND at
        // tick 34.
        CLIPS[3] = clip(34, false, 0, THRUST, 6, STAFF_UP, 12, THRUST, 18, STAFF_UP, 24, THRUST, 30, STAFF_UP, 34, STAND);
        CLIPS[4] = clip(24, false, 0, STAND, 12, BOTH_UP, 24, BOTH_UP.plus(pose().r("head", -4, 0, 0)));
        CLIPS[5] = clip(36, false, 0, BOTH_UP, 6, THRUST, 12, THRUST.plus(pose().r("right_arm", 6, 0, 0)), 18, THRUST, 24, THRUST.plus(pose().r("right_arm", 6, 0, 0)), 30, THRUST, 36, STAND);
        // The ±1 degree offsets on right_arm at ticks 12 and 15 give a slight tremor while
        // pointing.
        CLIPS[6] = clip(18, false, 0, STAND, 8, POINT, 12, POINT.plus(pose().r("right_arm", -1, 0, 1)), 15, POINT.plus(pose().r("right_arm", 1, 0, -1)), 18, POINT);
        CLIPS[7] = clip(12, false, 0, POINT.plus(pose().r("right_arm", 10, 0, 0).r("torso", -4, 0, 0)), 4, POINT, 12, STAND);
        CLIPS[8] = clip(16, false, 0, STAND, 8, SPREAD, 16, SPREAD.plus(pose().r("head", -4, 0, 0)));
        CLIPS[9] = clip(12, false, 0, SPREAD, 12, STAND);
        CLIPS[10] = clip(12, false, 0, SPREAD, 12, STAND);
        CLIPS[11] = clip(30, false, 0, STAND, 8, STAFF_DOWN, 22, STAFF_DOWN.plus(pose().r("head", 4, 0, 0)), 30, STAND);
        // STAND holds no bones, so this 10-tick clip has no channels and only fills the slot.
        CLIPS[12] = clip(10, false, 0, STAND, 10, STAND);
        CLIPS[13] = clip(24, false, 0, STAND, 12, SPREAD, 24, SPREAD);
        CLIPS[14] = clip(50, false, 0, SPREAD, 6, POINT, 25, POINT.plus(pose().r("torso", 0, -6, 0)), 50, POINT);
        CLIPS[15] = clip(64, false, 0, POINT, 6, SPREAD, 12, SPREAD.plus(pose().r("head", 0, 6, 0)), 28, SPREAD.plus(pose().r("head", 0, -6, 0)), 44, SPREAD.plus(pose().r("head", 0, 6, 0)), 64, SPREAD);
        CLIPS[16] = clip(30, false, 0, SPREAD, 12, BOTH_UP, 16, POINT, 30, POINT);
        CLIPS[17] = clip(20, false, 0, POINT, 8, STAFF_DOWN, 20, STAFF_DOWN);
        CLIPS[18] = clip(100, false, 0, STAFF_DOWN, 10, SPREAD, 50, SPREAD.plus(pose().r("torso", 0, 8, 0)), 100, SPREAD.plus(pose().r("torso", 0, -8, 0)));
        CLIPS[19] = clip(20, false, 0, SPREAD, 20, STAND);
        CLIPS[20] = clip(24, false, 0, STAND, 12, BOTH_UP, 18, BOTH_UP.plus(pose().r("head", -6, 0, 0)), 24, SPREAD);
        CLIPS[21] = clip(20, false, 0, SPREAD, 20, SPREAD.plus(pose().r("head", 6, 0, 0)));
        CLIPS[22] = barrage();
        CLIPS[23] = clip(20, false, 0, SPREAD, 20, STAND);
    }

    /** 连发片段：右臂每 5 tick 在前指与略收之间交替。 */
    private static AnimationDefinition barrage() {
        List<Object> kf = new ArrayList<>();
        kf.add(0); kf.add(SPREAD);
        for (int t = 5; t < 100; t += 5) {
            kf.add(t);
            // An even t/5 keeps POINT, while an odd one adds 7 to the right_arm pitch: t=5 gives
            // -73 and t=10 gives -80, with keys every 5 ticks from 5 to 95.
            Pose wave = (t / 5) % 2 == 0 ? POINT : POINT.plus(pose().r("right_arm", 7, 0, 0));
            kf.add(wave);
        }
        // The closing key lands the arm back on POINT at tick 100, giving 21 keyframes over 5 s.
        kf.add(100); kf.add(POINT);
        return clip(100, false, kf.toArray());
    }

    /**
     * Out-of-range actions, negative or 24 and above, give null instead of throwing.
     */
    public static AnimationDefinition clip(int action) {
        return action < 0 || action >= CLIPS.length ? null : CLIPS[action];
    }
}
