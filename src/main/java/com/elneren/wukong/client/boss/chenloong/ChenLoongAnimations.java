/*
 * Builds the client-side keyframe clips for the Chen Loong boss model from sparse, composable
 * poses. A Pose maps bone names to x/y/z rotations, plus an optional offset for the "whole" bone.
 * Poses are stacked with with() into variants. clip(ticks, loop, ...) turns a tick-timed list of
 * poses into one channel per bone per target. A static table of 19 clips is then read by action
 * index through clip(int). Everything is built once at class load in declaration order, so each
 * pose, and ZERO, must be declared above the clips that read it.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.elneren.wukong.boss.chenloong.ChenLoongEntity;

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

/** Keyframe clips for Chen Loong. Rotations in degrees. */
public final class ChenLoongAnimations {

    /** Sparse bone targets for one keyframe. */
    static final class Pose {
        /**
         * Bone name to {x, y, z} rotation. The map keeps insertion order, so bones get their
         * channels in the order they first appear across a clip's frames.
         */
        final Map<String, float[]> rot = new LinkedHashMap<>();
        /**
         * Only the "whole" key is ever written here, through p().
         */
        final Map<String, float[]> pos = new LinkedHashMap<>();

        /**
         * A later call for the same bone replaces the earlier entry, so in a chain the last value
         * set for a bone wins. Returns this, so calling it directly on a shared static pose
         * changes that pose for every clip that uses it.
         */
        Pose r(String bone, float x, float y, float z) { rot.put(bone, new float[]{x, y, z}); return this; }
        /**
         * Pitch-only shorthand: y and z are 0.
         */
        Pose r(String bone, float x) { return r(bone, x, 0, 0); }
        /** Same rotation on the right and left limb, mirrored in Y and Z. */
        Pose both(String bone, float x, float y, float z) {
            rot.put("right_" + bone, new float[]{x, y, z});
            // Mirroring negates only y and z. For example, both("arm", 40, 0, -10) gives right_arm
            // (40, 0, -10) and left_arm (40, 0, 10).
            rot.put("left_" + bone, new float[]{x, -y, -z});
            return this;
        }
        /**
         * Pitch-only mirror. Since y and z are 0, both sides get the same value.
         */
        Pose both(String bone, float x) { return both(bone, x, 0, 0); }
        /**
         * Offset of the "whole" bone, in model units rather than degrees.
         */
        Pose p(float x, float y, float z) { pos.put("whole", new float[]{x, y, z}); return this; }

        Pose copy() {
            Pose c = new Pose();
            // Each array is cloned, so r() or p() on the copy never touches the source pose. This
            // is why CLAW_BACK.copy().r("body", 10) leaves CLAW_BACK itself unchanged.
            rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
        /** Copy of this pose with other's bones applied on top. */
        Pose with(Pose o) {
            // Starts from a deep copy, so neither this nor o is modified. Bones present in both
            // take o's values; bones only in this are kept.
            Pose c = copy();
            o.rot.forEach((k, v) -> c.rot.put(k, v.clone()));
            o.pos.forEach((k, v) -> c.pos.put(k, v.clone()));
            return c;
        }
    }

    /**
     * Every call returns a fresh, unshared pose, so it is safe to chain r() on it.
     */
    static Pose pose() { return new Pose(); }

    // --- Poses ---

    static final Pose STAND = pose();

    /** Bent legs: thighs raised forward, shins folded, feet compensating. */
    static Pose legs(float thigh, float shin) {
        // The thigh is negated and the foot gets thigh - shin. For example, legs(30, 44) gives
        // thighs -30, shins 44 and feet -14.
        return pose().both("thigh", -thigh).both("shin", shin).both("foot", thigh - shin);
    }

    /** Crouched wind-up. */
    static final Pose CROUCH = legs(30, 44).p(0, -2.6f, 0.2f).r("body", 8).r("head", -10);

    /** Flight: whole body pitched forward; forelegs, hindlegs and tail trail behind. */
    static final Pose FLYING = pose().r("whole", 62)
            .r("body", -10).r("chest", -10).r("neck", -14).r("head", -24)
            .both("arm", 40, 0, -10).both("forearm", -10)
            .both("thigh", 30).both("shin", 20).both("foot", 30)
            .r("tail1", -40).r("tail2", -20).r("tail3", -22).r("tail4", -22)
            .r("tail5", -18).r("tail6", -18).r("tail7", -14);

    /** Leap-claw wind-up: reel back, left paw drawn back to strike. */
    static final Pose CLAW_BACK = pose().p(0, -0.6f, 0.6f)
            .r("body", -4).r("chest", -6, -26, 0).r("head", 0, 18, 0)
            .r("left_arm", -140, 0, -45).r("left_forearm", -50).r("left_hand", -20)
            .r("right_arm", -10, 0, 20)
            .r("left_thigh", -6).r("right_thigh", -20).r("right_shin", 12);

    /** Leap-claw swipe: paw sweeps down across the body, weight forward. */
    static final Pose CLAW_HIT = pose().p(0, -1.6f, -1.0f)
            .r("body", 14).r("chest", 6, 30, 0).r("head", 0, -20, 0).r("jaw", 26)
            .r("left_arm", -80, 0, 38).r("left_forearm", -10).r("left_hand", -10)
            .r("right_arm", -10, 0, 30)
            .r("left_thigh", -38).r("left_shin", 40).r("left_foot", -2)
            .r("right_thigh", 14).r("right_shin", 10).r("right_foot", -24);

    /** Leap-claw backhand: the second swipe. */
    static final Pose CLAW_BACKHAND = pose().p(0, -1.6f, -1.0f)
            .r("body", 14).r("chest", 6, -30, 0).r("head", 0, 20, 0).r("jaw", 22)
            .r("left_arm", -76, 0, -72).r("left_forearm", -6).r("left_hand", -10)
            .r("right_arm", -14, 0, 24)
            .r("left_thigh", -30).r("left_shin", 34).r("right_thigh", 10);

    /**
     * Airborne frame between the crouch and the claw strike: the body is raised 1.6 with the legs
     * tucked, and the left paw is still drawn back.
     */
    static final Pose HOP = pose().p(0, 1.6f, -0.4f).r("body", 6)
            .both("thigh", -40).both("shin", 70).both("foot", -10)
            .r("left_arm", -146, 0, -48).r("left_forearm", -50).r("chest", -6, -28, 0);

    static final Pose RUYI_UP = pose().p(0, 0.3f, 0.4f)
            .r("body", -8).r("chest", -10).r("neck", 6).r("head", -10)
            .r("right_arm", -150, 0, 10).r("right_forearm", -20).r("ruyi", 107)
            .r("left_arm", -40, 0, 30).r("left_forearm", -60);

    static final Pose RUYI_THRUST = pose().p(0, -0.6f, -0.8f)
            .r("body", 10).r("chest", 4, 10, 0).r("head", -4)
            .r("right_arm", -96, 0, 0).r("right_forearm", -6).r("ruyi", 67)
            .r("left_arm", -30, 0, 20).r("left_forearm", -50)
            .r("right_thigh", -30).r("right_shin", 30).r("left_thigh", 10);

    /**
     * Left arm almost straight up (-176) with the jaw open. Clips 5 and 12 push the arm further in
     * later frames.
     */
    static final Pose ARM_TO_SKY = pose().p(0, 0.4f, 0.4f)
            .r("body", -10).r("chest", -14, -10, 0).r("neck", 0).r("head", -18)
            .r("jaw", 20)
            .r("left_arm", -176, 0, -8).r("left_forearm", 0).r("left_hand", 0)
            .r("right_arm", -20, 0, 18);

    /**
     * Base for the breath clips. HEAD_BACK and BREATHING override only head, neck, jaw and chest
     * on top of it, so the limbs and tail stay in hover.
     */
    static final Pose BREATH_HOVER = pose().r("body", -4).r("chest", -6)
            .both("arm", -40, 0, 50).both("forearm", -20)
            .both("thigh", -10).both("shin", 30).both("foot", 30)
            .r("tail1", -30).r("tail2", -10).r("tail3", -10);

    /**
     * The chest value of -12 here replaces the hover's -6. The jaw is set explicitly to 0.
     */
    static final Pose HEAD_BACK = BREATH_HOVER.with(pose()
            .r("neck", -22).r("head", -22).r("jaw", 0).r("chest", -12));

    static final Pose BREATHING = BREATH_HOVER.with(pose()
            .r("chest", 10).r("neck", 18).r("head", 10).r("jaw", 40));

    static final Pose CLOUD_HOLD = pose().p(0, -0.4f, 0.2f)
            .r("chest", -4, -16, 0).r("head", 0, 10, 0)
            .r("left_arm", -66, 0, -24).r("left_forearm", -44).r("left_hand", 30)
            .r("right_arm", -14, 0, 22);

    static final Pose CLOUD_PUSH = pose().p(0, -1.0f, -0.8f)
            .r("body", 10).r("chest", 4, 16, 0).r("head", 0, -8, 0).r("jaw", 18)
            .r("left_arm", -92, 0, 4).r("left_forearm", 0).r("left_hand", 0)
            .r("right_arm", -14, 0, 26)
            .r("left_thigh", -34).r("left_shin", 34).r("right_thigh", 12);

    /**
     * legs(20, 30) gives thighs -20, shins 30 and feet -10. The arms are spread wide and mirrored
     * for the spin.
     */
    static final Pose SPIN = legs(20, 30).p(0, -1.4f, 0).r("body", 10)
            .both("arm", -70, 0, 60).both("forearm", -10)
            .r("tail1", -30).r("tail2", -18).r("tail3", -22).r("tail4", -22)
            .r("tail5", -18).r("tail6", -14);

    /**
     * Both arms raised overhead with the ruyi at 117; STAFF_SLAM then swings it on to 157.
     */
    static final Pose STAFF_OVERHEAD = pose().p(0, 0.6f, 0.6f)
            .r("body", -10).r("chest", -14).r("head", -14)
            .both("arm", -168, 0, -14).both("forearm", -20).r("ruyi", 117);

    /** Kneeling low with the paws crossed over the ruyi. */
    static final Pose KNEEL_CROSSED = legs(56, 100).p(0, -5.4f, 0.4f)
            .r("body", 18).r("chest", 8).r("neck", 8).r("head", 4)
            // Pulled in toward the belly, past the midline, so the paws cross
            .r("right_arm", -72, 0, -46).r("right_forearm", -56)
            .r("left_arm", -72, 0, 46).r("left_forearm", -56)
            .r("ruyi", 97)
            .r("tail1", 10);

    /**
     * Uses the widest jaw value together with the crouch legs. DEATH reuses this pose with the
     * head and jaw overridden.
     */
    static final Pose BLAST = legs(30, 46).p(0, -2.4f, 0.6f)
            .r("body", -6).r("chest", -16).r("neck", -14).r("head", -26).r("jaw", 44)
            .both("arm", -64, 0, 84).both("forearm", -6)
            .r("tail1", -10).r("tail2", -10);

    /**
     * Shallow bend: legs(14, 20) gives feet of -6.
     */
    static final Pose HUNCHED_LOW = legs(14, 20).p(0, -1, 0).r("body", 14).r("chest", 6)
            .r("neck", 4).r("head", -16).both("arm", 10, 0, 6).both("forearm", -10);

    /**
     * Deep lean (body 22) with the whole model dropped by 3 and pushed forward. Clip 17 holds this
     * pose from tick 16 to tick 30.
     */
    static final Pose STAFF_SLAM = legs(28, 40).p(0, -3, -0.8f)
            .r("body", 22).r("chest", 12).r("head", -4).r("jaw", 24)
            .both("arm", -58, 0, -14).both("forearm", -10)
            .r("ruyi", 157);

    // --- Keyframe clip construction (ticks-based, 20 tps) ---

    static AnimationDefinition clip(float ticks, boolean loop, Object... frames) {
        // Length is given in ticks and converted to seconds at 20 ticks per second, so 40 ticks
        // becomes 2 seconds.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(ticks / 20f);
        // Looping is set only when requested. Of the clips defined here, only IDLE_CLIP and WALK
        // pass true.
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<Pose> poses = new ArrayList<>();
        // frames must alternate a Number time and a Pose. An odd count fails on frames[i + 1], and
        // a wrong type fails with a ClassCastException. Times are taken in the order listed,
        // without sorting.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((Pose) frames[i + 1]);
        }
        // Union of every bone touched in any frame, so each bone gets exactly one rotation channel
        // and one position channel at most.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (Pose f : poses) { rotBones.addAll(f.rot.keySet()); posBones.addAll(f.pos.keySet()); }

        for (String bone : rotBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A bone missing from a frame reads as ZERO, not as its previous value. Sparse
                // frames therefore send unlisted bones back to rest. For example, at WALK tick 8,
                // right_thigh moves from -18 to 0.
                float[] r = poses.get(i).rot.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(r[0], r[1], r[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            // Every channel has one keyframe per frame, all at the same times, because missing
            // bones were filled with ZERO.
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kf));
        }
        for (String bone : posBones) {
            Keyframe[] kf = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] p = poses.get(i).pos.getOrDefault(bone, ZERO);
                kf[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(p[0], p[1], p[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kf));
        }
        // The result is built once per call. The clips below are stored and shared, not rebuilt.
        return b.m_232282_();
    }
    /**
     * Shared by every channel and only ever read. It must stay declared above IDLE_CLIP: if the
     * clips were built before it was set, getOrDefault would return null and r[0] would throw
     * during class loading.
     */
    private static final float[] ZERO = {0, 0, 0};

    // --- Clips indexed by action number ---

    static final AnimationDefinition IDLE_CLIP = clip(80, true,
            0, STAND,
            40, pose().p(0, 0.2f, 0).r("chest", -2).r("head", 3).r("ruyi", -4)
                    .r("right_arm", -3).r("left_arm", 2).r("tail1", 0, 5, 0).r("tail4", 4),
            80, STAND);

    public static final AnimationDefinition WALK = clip(30, true,
            // Right leg swings forward while the left trails back
            0, pose().r("right_thigh", -18).r("right_shin", -4)
                    .r("left_thigh", 14).r("left_shin", 18).r("left_foot", -10)
                    .r("left_arm", -8).r("right_arm", 4)
                    .r("body", 0, 4, 2).r("head", 0, -4, 0).r("tail1", 0, -5, 0),
            8, pose().p(0, 0.5f, 0).r("left_shin", 34).r("left_foot", -14),
            15, pose().r("left_thigh", -18).r("left_shin", -4)
                    .r("right_thigh", 14).r("right_shin", 18).r("right_foot", -10)
                    .r("left_arm", 8).r("right_arm", -4)
                    .r("body", 0, -4, -2).r("head", 0, 4, 0).r("tail1", 0, 5, 0),
            23, pose().p(0, 0.5f, 0).r("right_shin", 34).r("right_foot", -14),
            // Same as frame 0 so the loop wraps seamlessly
            30, pose().r("right_thigh", -18).r("right_shin", -4)
                    .r("left_thigh", 14).r("left_shin", 18).r("left_foot", -10)
                    .r("left_arm", -8).r("right_arm", 4)
                    .r("body", 0, 4, 2).r("head", 0, -4, 0).r("tail1", 0, -5, 0));

    /**
     * Not looped, so it stops on the final kneel. legs(60, 110) gives thighs -60, shins 110 and
     * feet -50.
     */
    public static final AnimationDefinition DEATH = clip(30, false,
            0, STAND,
            8, BLAST.with(pose().r("head", -10).r("jaw", 30)),
            18, KNEEL_CROSSED.with(pose().both("arm", -50, 0, 10).r("ruyi", 147).r("head", -4)),
            30, legs(60, 110).p(0, -6.4f, 0.2f)
                    .r("body", 34).r("chest", 18).r("neck", 12).r("head", 18).r("jaw", 14)
                    .both("arm", -30, 0, 14).both("forearm", -10).r("ruyi", 137)
                    .r("tail1", -20).r("tail2", -14).r("tail3", -10));

    /**
     * Indexed by action number 0 to 18. Every slot is filled in the block below, and out-of-range
     * numbers are handled by clip(int).
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[19];
    static {
        // IDLE_CLIP is declared above this block, so it is already built when copied in here.
        CLIPS[0] = IDLE_CLIP;
        CLIPS[1] = clip(30, false,  // hunch, look aside, point the ruyi
                0, HUNCHED_LOW,
                8, HUNCHED_LOW.with(pose().r("head", 0, 12, 0)),
                16, STAND.with(pose().r("chest", -8).r("head", -6)),
                19, pose().r("right_arm", -60, 0, 10).r("ruyi", 127).r("head", 4),
                22, pose().r("right_arm", -40, 0, 10).r("ruyi", 147),
                30, STAND);
        // The strike frames are placed relative to ChenLoongEntity.CLAW_HITS[0], so the swipe
        // lines up with that tick. The times stay ascending, between 8 and 34, only when
        // CLAW_HITS[0] is above 15 and below 28. The wind-up pose CLAW_BACK.with(CROUCH).with(...)
        // puts CLAW_BACK back on top. From CROUCH it keeps only the bones CLAW_BACK lacks:
        // left_shin 44 and both feet at -14. The body is set to 10.
        CLIPS[2] = clip(40, false,  // single leap-claw swipe
                0, STAND,
                8, CLAW_BACK,
                ChenLoongEntity.CLAW_HITS[0] - 7, CLAW_BACK.with(CROUCH).with(CLAW_BACK.copy().r("body", 10)),
                ChenLoongEntity.CLAW_HITS[0] - 4, HOP,
                ChenLoongEntity.CLAW_HITS[0], CLAW_HIT,
                ChenLoongEntity.CLAW_HITS[0] + 6, CLAW_HIT,  // hold the swipe
                34, STAND,
                40, STAND);
        // Same opening as clip 2, then a second hop and backhand timed from CLAW_HITS[1]. The
        // order holds only when CLAW_HITS[0] + 4 is below CLAW_HITS[1] - 7, and CLAW_HITS[1] + 6
        // is below 48.
        CLIPS[3] = clip(54, false,  // leap-claw double swipe (two strikes)
                0, STAND,
                8, CLAW_BACK,
                ChenLoongEntity.CLAW_HITS[0] - 7, CLAW_BACK.with(CROUCH).with(CLAW_BACK.copy().r("body", 10)),
                ChenLoongEntity.CLAW_HITS[0] - 4, HOP,
                ChenLoongEntity.CLAW_HITS[0], CLAW_HIT,
                ChenLoongEntity.CLAW_HITS[0] + 4, CLAW_HIT,  // follow-through
                // Second hop, then the backhand
                ChenLoongEntity.CLAW_HITS[1] - 7, CLAW_HIT.with(CROUCH).with(pose().r("left_arm", -100, 0, 50)),
                ChenLoongEntity.CLAW_HITS[1] - 4, HOP.with(pose().r("left_arm", -110, 0, 50).r("chest", -6, 26, 0)),
                ChenLoongEntity.CLAW_HITS[1], CLAW_BACKHAND,
                ChenLoongEntity.CLAW_HITS[1] + 6, CLAW_BACKHAND,  // hold the backhand
                48, STAND,
                54, STAND);
        // Arm raised further at tick 17, then the thrust lands at 20 and is held until 28.
        CLIPS[4] = clip(40, false,  // ruyi raise and thrust
                0, STAND,
                8, RUYI_UP,
                17, RUYI_UP.with(pose().r("right_arm", -160, 0, 10)),
                20, RUYI_THRUST,
                28, RUYI_THRUST,
                40, STAND);
        // The arm rises through -170 at tick 14 to -180 at tick 16 while the model lifts by 0.8.
        // It is held until tick 30.
        CLIPS[5] = clip(50, false,  // arm raised to the sky
                0, STAND,
                8, ARM_TO_SKY,
                14, ARM_TO_SKY.with(pose().r("left_arm", -170, 0, -8).p(0, 0.2f, 0.4f)),
                16, ARM_TO_SKY.with(pose().r("left_arm", -180, 0, -6).r("jaw", 34).p(0, 0.8f, 0.4f)),
                30, ARM_TO_SKY,
                44, STAND,
                50, STAND);
        // Clips 6, 7 and 8 join up: this one ends on BREATH_HOVER, clip 7 starts and ends on it,
        // and clip 8 starts from it.
        CLIPS[6] = clip(12, false,    // breath wind-up into the hover
                0, STAND,
                3, CROUCH,
                7, BREATH_HOVER.with(pose().both("thigh", 10).both("shin", 10)),
                12, BREATH_HOVER);
        // The neck and head yaw ±22 and ±14 around the centred BREATHING frame at tick 21, on
        // either side.
        CLIPS[7] = clip(34, false,  // breath: head back, then swinging to each side
                0, BREATH_HOVER,
                10, HEAD_BACK,
                14, BREATHING.with(pose().r("neck", 18, 22, 0).r("head", 10, 14, 0)),
                21, BREATHING,
                28, BREATHING.with(pose().r("neck", 18, -22, 0).r("head", 10, -14, 0)),
                34, BREATH_HOVER);
        // Goes hover, then legs bending, then CROUCH, then STAND, ending on the same pose as most
        // ground clips.
        CLIPS[8] = clip(18, false,    // breath finish: down from the hover to standing
                0, BREATH_HOVER,
                6, BREATH_HOVER.with(pose().both("thigh", -20).both("shin", 30)),
                10, CROUCH,
                18, STAND);
        CLIPS[9] = clip(40, false,  // cloud hold and push
                0, STAND,
                8, CLOUD_HOLD,
                17, CLOUD_HOLD.with(pose().r("left_arm", -60, 0, -28).r("chest", -6, -22, 0)),
                20, CLOUD_PUSH,
                28, CLOUD_PUSH,
                40, STAND);
        // Ends crouched rather than standing, held low at -3.2, ready for a flight clip to take
        // over.
        CLIPS[10] = clip(12, false,   // takeoff: crouch and lean forward
                0, STAND,
                6, CROUCH.with(pose().r("body", 26).both("arm", 30, 0, -16).r("tail1", -20)),
                12, CROUCH.with(pose().r("body", 30).both("arm", 36, 0, -18).r("tail1", -24).p(0, -3.2f, 0.4f)));
        // Pitches from 40 to FLYING's 62 in 3 ticks and then holds. Only the "whole" rotation
        // differs between the first two frames.
        CLIPS[11] = clip(12, false,   // leap into full flight
                0, FLYING.with(pose().r("whole", 40)),
                3, FLYING,
                12, FLYING);
        CLIPS[12] = clip(34, false,   // crouch, then ruyi forward and arm to the sky
                0, CROUCH.with(pose().r("body", 20)),
                5, ARM_TO_SKY.with(pose().r("right_arm", -90, 0, 10).r("ruyi", 67)),
                18, ARM_TO_SKY.with(pose().r("right_arm", -90, 0, 10).r("ruyi", 67).r("left_arm", -170, 0, -10)),
                30, STAND, 34, STAND);
        // SPIN is held from tick 6 to tick 34. Any rotation of the whole model has to come from
        // outside these frames, since no frame rotates "whole" about y.
        CLIPS[13] = clip(44, false,  // spin
                0, STAND, 6, SPIN, 34, SPIN, 40, STAND, 44, STAND);
        CLIPS[14] = clip(10, false,   // crouch into flight
                0, CROUCH,
                4, BREATH_HOVER,
                10, FLYING.with(pose().r("whole", 30)));
        CLIPS[15] = clip(10, false,   // pitch into flight
                0, FLYING.with(pose().r("whole", 50)),
                3, FLYING,
                10, FLYING);
        // The reverse of clip 14: the flight pitch of 30 drops to hover, then crouch, then stand.
        CLIPS[16] = clip(18, false,   // landing from flight
                0, FLYING.with(pose().r("whole", 30)),
                6, BREATH_HOVER,
                11, CROUCH,
                18, STAND);
        // A brief extra lift at tick 13 (arms -176) before the swing down to STAFF_SLAM at tick
        // 16.
        CLIPS[17] = clip(50, false,  // overhead staff slam
                0, STAND,
                10, STAFF_OVERHEAD,
                13, STAFF_OVERHEAD.with(pose().both("arm", -176, 0, -14).r("chest", -18)),
                16, STAFF_SLAM,
                30, STAFF_SLAM,
                44, STAND,
                50, STAND);
        // Kneel, then a raised head at tick 18, then the blast at tick 20, held until 28.
        CLIPS[18] = clip(36, false,  // kneel over the ruyi, then blast
                0, STAND,
                8, KNEEL_CROSSED,
                18, KNEEL_CROSSED.with(pose().r("head", 10).r("chest", 12)),
                20, BLAST,
                28, BLAST,
                36, STAND);
    }

    /**
     * With an int argument this overload is chosen over the varargs builder, so clip(5) is a
     * lookup, not a new clip.
     */
    public static AnimationDefinition clip(int action) {
        // Returns null for negative numbers or anything from 19 up, so callers must handle a
        // missing clip.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Only static members are used, so the private constructor blocks creating instances.
     */
    private ChenLoongAnimations() {}
}
