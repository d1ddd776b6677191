/*
 * Turns the boss's authored poses into vanilla animation clips. Each clip is built by clip(float,
 * boolean, Object...), which takes alternating tick/pose pairs and produces one channel per bone
 * for each of rotation, position and scale. The finished clips are held in constants, and the
 * action-indexed ones go into CLIPS, which the static block fills and clip(int) reads. Several
 * clips place their keyframes at ticks read from the entity's SWEEPS, CHEWS and SPITS arrays, so
 * changing that timing also moves the matching poses here.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import com.elneren.wukong.boss.bawlanglang.BawLangLangEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Builds every vanilla {@link AnimationDefinition} for the boss as a timetable of
 * authored poses from {@link BawLangLangPoses}.
 */
public final class BawLangLangAnimations {

    /**
     * Assemble one clip from {@code (atTick, pose)} frames. Each bone that appears
     * in any frame gets a channel; the keyframe value falls back to zero (unit scale
     * for scale channels) where a given frame did not mention that bone.
     */
    static AnimationDefinition clip(float length, boolean loop, Object... frames) {
        // Lengths and frame times are given in game ticks and divided by 20 to get seconds, since
        // the game runs 20 ticks per second; for example, a 40-tick clip lasts 2.0 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(length / 20f);
        // Only clips built with loop set to true call m_232274_ on the builder, so one-shot clips
        // never make that call.
        if (loop) {
            b.m_232274_();
        }
        // Collect the frame times and poses (two entries per frame).
        List<Float> times = new ArrayList<>();
        List<BawLangLangPoses.Pose> poses = new ArrayList<>();
        // Frames are read two entries at a time as (Number, Pose). An odd number of entries throws
        // ArrayIndexOutOfBoundsException on frames[i + 1], and an entry of the wrong type throws
        // ClassCastException. Frames keep the order they are given in, and equal times become
        // separate keyframes.
        for (int i = 0; i < frames.length; i += 2) {
            times.add(((Number) frames[i]).floatValue() / 20f);
            poses.add((BawLangLangPoses.Pose) frames[i + 1]);
        }
        // Union of bones each transform family touches.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        // A LinkedHashSet drops bones that several frames repeat and keeps the order in which each
        // bone first appears, so channels are added in that order.
        for (BawLangLangPoses.Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
            scaleBones.addAll(p.scale.keySet());
        }
        for (String bone : rotBones) {
            // Each channel gets exactly one keyframe per frame, so every channel in a clip shares
            // the same list of times, even for a bone that only one frame moves.
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // A frame that leaves the bone out rests it at ZERO. For example, IDLE_CLIP sets
                // "whole" position only at tick 20 (1.0 s), yet "whole" still gets five keys, with
                // ZERO in the frames that do not mention it (unless STAND sets it).
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, keys));
        }
        for (String bone : posBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, keys));
        }
        for (String bone : scaleBones) {
            Keyframe[] keys = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to ONE rather than ZERO, so a bone left out of a frame keeps
                // its normal size instead of shrinking to nothing. Scale keys also use a different
                // interpolation constant (f_232229_) from rotation and position.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                keys[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]), AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, keys));
        }
        return b.m_232282_();
    }
    /**
     * These must stay above IDLE_CLIP and CRAWL because static fields start in the order they are
     * written. If they were moved below, clip() would run while they are still null, and
     * getOrDefault would hand back null, causing a NullPointerException on v[0].
     */
    private static final float[] ZERO = {0f, 0f, 0f};
    private static final float[] ONE = {1f, 1f, 1f};

    // ---------- the clip library ----------

    /** Idle breathing loop: throat swells, body bobs and shifts, then exhales. */
    static final AnimationDefinition IDLE_CLIP = clip(40, true,
            0, BawLangLangPoses.STAND, 12,
            BawLangLangPoses.pose().s("throat", 1.18f, 1.50f, 1.18f), 20,
            BawLangLangPoses.pose()
                    .p("whole", 0, 0.35f, 0).r("body", -1.5f, 0, 0).r("head", 1.5f, 0, 0)
                    .s("throat", 1.00f, 1.00f, 1.00f), 32,
            BawLangLangPoses.pose().s("throat", 1.14f, 1.40f, 1.14f), 40,
            BawLangLangPoses.STAND);

    /**
     * Crawl loop: a 20-tick cycle in which opposite arm and leg swing while the
     * body sways from side to side.
     */
    public static final AnimationDefinition CRAWL = clip(20, true,
            0, BawLangLangPoses.pose().r("right_arm", -20f, 0, 0).r("left_arm", 14f, 0, 0)
                    .r("right_thigh", 14f, 0, 0).r("left_thigh", -12f, 0, 0)
                    .r("body", 0, 5f, 2f).r("head", 0, -5f, -2f), 5,
            BawLangLangPoses.pose().p("whole", 0, 0.90f, 0).r("left_forearm", -14f, 0, 0)
                    .r("right_shin", -10f, 0, 0), 10,
            BawLangLangPoses.pose().r("left_arm", -20f, 0, 0).r("right_arm", 14f, 0, 0)
                    .r("left_thigh", 14f, 0, 0).r("right_thigh", -12f, 0, 0)
                    .r("body", 0, -5f, -2f).r("head", 0, 5f, 2f), 15,
            BawLangLangPoses.pose().p("whole", 0, 0.90f, 0).r("right_forearm", -14f, 0, 0)
                    .r("left_shin", -10f, 0, 0), 20,
            BawLangLangPoses.pose().r("right_arm", -20f, 0, 0).r("left_arm", 14f, 0, 0)
                    .r("right_thigh", 14f, 0, 0).r("left_thigh", -12f, 0, 0)
                    .r("body", 0, 5f, 2f).r("head", 0, -5f, -2f));

    /** action index to clip. Null is never returned for a valid index. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[14];

    /**
     * Builds the claw swipe for one side. For the left side the three authored swipe poses are
     * mirrored; for the right side they are used as they are.
     */
    private static AnimationDefinition swipe(boolean left) {
        // claw swipe: raise, torso twist, strike, follow-through
        BawLangLangPoses.Pose raise = left ? BawLangLangPoses.SWIPE_RAISE.mirror() : BawLangLangPoses.SWIPE_RAISE;
        BawLangLangPoses.Pose strike = left ? BawLangLangPoses.SWIPE_STRIKE.mirror() : BawLangLangPoses.SWIPE_STRIKE;
        BawLangLangPoses.Pose follow = left ? BawLangLangPoses.SWIPE_FOLLOW.mirror() : BawLangLangPoses.SWIPE_FOLLOW;
        // The coil frame adds a chest twist to the raise pose. The y and z signs of the twist flip
        // with the side (24/6 for the right, -24/-6 for the left), so the torso winds toward the
        // striking arm.
        BawLangLangPoses.Pose coil = raise.with(left
                ? BawLangLangPoses.pose().r("chest", -6f, -24f, -6f)
                : BawLangLangPoses.pose().r("chest", -6f, 24f, 6f));
        // The swipe runs 24 ticks (1.2 s): raise at tick 7, coil at 9, strike at 11,
        // follow-through at 14, then back through CROUCH_LOW to STAND.
        return clip(24, false,
                0, BawLangLangPoses.STAND,
                7, raise, 9, coil,
                11, strike, 14, follow,
                20, BawLangLangPoses.CROUCH_LOW,
                24, BawLangLangPoses.STAND);
    }

    /** Look up a clip by action index (null if not a clip action). */
    public static AnimationDefinition clip(int anim) {
        // Any index from 0 to 13 returns a clip, because the static block fills all fourteen
        // slots. A negative or too-large index returns null instead of throwing.
        return anim >= 0 && anim < CLIPS.length ? CLIPS[anim] : null;
    }

    static {
        // The block writes every slot from 0 to 13, though not in numeric order. The SWEEPS, CHEWS
        // and SPITS keys sit between the fixed keys around them (for example, between 16 and 58 in
        // the whip clip), so the entity's values must stay in that window and in increasing order
        // for the clip to play forward.
        CLIPS[0] = IDLE_CLIP;
        // Crouch down deep with a swelling throat
        CLIPS[1] = clip(14, false,
                0, BawLangLangPoses.STAND,
                8, BawLangLangPoses.CROUCH_DEEP.with(BawLangLangPoses.pose().s("throat", 1.3f, 1.8f, 1.3f)),
                12, BawLangLangPoses.CROUCH_DEEP.with(BawLangLangPoses.pose().p("whole", 0, -1.4f, 0.5f).s("throat", 1.4f, 2.0f, 1.4f)),
                14, BawLangLangPoses.CROUCH_DEEP.with(BawLangLangPoses.pose().p("whole", 0, -1.6f, 0.5f)));

        // LEAP spring up, stretch, tip forward, dive
        CLIPS[2] = clip(18, false,
                0, BawLangLangPoses.LEAP_UP,
                5, BawLangLangPoses.LEAP_STRETCH,
                12, BawLangLangPoses.LEAP_STRETCH.with(BawLangLangPoses.pose().r("whole", 18f, 0, 0)),
                18, BawLangLangPoses.DIVE);

        // LANDING SPLAT then push back up to standing.
        CLIPS[3] = clip(26, false,
                0, BawLangLangPoses.SPLAT,
                3, BawLangLangPoses.SPLAT.with(BawLangLangPoses.pose().p("whole", 0, -7.5f, -4.5f)),
                10, BawLangLangPoses.SPLAT.with(BawLangLangPoses.pose().r("head", -30f, 0, 0)),
                16, BawLangLangPoses.PUSH_UP,
                21, BawLangLangPoses.CROUCH_LOW,
                26, BawLangLangPoses.STAND);

        // WHIP SWEEP crouch, wind up, then lashes timed to SWEEPS.
        CLIPS[4] = clip(62, false,
                0, BawLangLangPoses.STAND,
                6, BawLangLangPoses.CROUCH_DEEP.with(BawLangLangPoses.pose().s("throat", 1.3f, 1.8f, 1.3f)),
                13, BawLangLangPoses.WHIP_WIND,
                16, BawLangLangPoses.WHIP_LASH,
                BawLangLangEntity.SWEEPS[0][1], BawLangLangPoses.WHIP_LASH.with(BawLangLangPoses.pose().p("whole", 0, 1.6f, 0)),
                BawLangLangEntity.SWEEPS[1][0], BawLangLangPoses.WHIP_LASH,
                BawLangLangEntity.SWEEPS[1][1], BawLangLangPoses.WHIP_LASH.with(BawLangLangPoses.pose().p("whole", 0, 1.6f, 0)),
                BawLangLangEntity.SWEEPS[2][0], BawLangLangPoses.WHIP_LASH,
                BawLangLangEntity.SWEEPS[2][1], BawLangLangPoses.WHIP_LASH.with(BawLangLangPoses.pose().r("jaw", 36f, 0, 0)),
                58, BawLangLangPoses.WHIP_WIND.with(BawLangLangPoses.pose().r("jaw", 10f, 0, 0).s("throat", 1.1f, 1.2f, 1.1f)),
                62, BawLangLangPoses.STAND);

        // MOUTH GRAB draw back, lunge with the jaw wide, pant, recover
        CLIPS[9] = clip(38, false,
                0, BawLangLangPoses.STAND,
                5, BawLangLangPoses.GRAB_DRAW,
                11, BawLangLangPoses.GRAB_DRAW.with(BawLangLangPoses.pose().r("head", 20f, 0, 0).r("jaw", 18f, 0, 0).s("throat", 1.8f, 2.8f, 1.8f)),
                13, BawLangLangPoses.GRAB_LUNGE,
                19, BawLangLangPoses.GRAB_LUNGE.with(BawLangLangPoses.pose().r("jaw", 46f, 0, 0)),
                25, BawLangLangPoses.GRAB_PANT,
                32, BawLangLangPoses.GRAB_PANT.with(BawLangLangPoses.pose().r("head", -12f, 0, 0).r("jaw", 20f, 0, 0)),
                38, BawLangLangPoses.STAND);

        // MOUTH GULP gulp down, then three chews timed to CHEWS.
        CLIPS[10] = clip(50, false,
                0, BawLangLangPoses.GRAB_LUNGE,
                5, BawLangLangPoses.GULP,
                10, BawLangLangPoses.MOUTHFUL,
                // chew cycle: open, bite down, back to the mouthful pose
                BawLangLangEntity.CHEWS[0] - 3, BawLangLangPoses.CHEW_OPEN,
                BawLangLangEntity.CHEWS[0], BawLangLangPoses.CHEW_BITE,
                BawLangLangEntity.CHEWS[0] + 5, BawLangLangPoses.MOUTHFUL,
                BawLangLangEntity.CHEWS[1] - 3, BawLangLangPoses.CHEW_OPEN,
                BawLangLangEntity.CHEWS[1], BawLangLangPoses.CHEW_BITE,
                BawLangLangEntity.CHEWS[1] + 5, BawLangLangPoses.MOUTHFUL,
                BawLangLangEntity.CHEWS[2] - 3, BawLangLangPoses.CHEW_OPEN,
                BawLangLangEntity.CHEWS[2], BawLangLangPoses.CHEW_BITE,
                BawLangLangEntity.CHEWS[2] + 5, BawLangLangPoses.MOUTHFUL,
                50, BawLangLangPoses.MOUTHFUL);

        // HEAVE throw the mouthful back out
        CLIPS[11] = clip(26, false,
                0, BawLangLangPoses.MOUTHFUL,
                4, BawLangLangPoses.HEAVE_BACK,
                7, BawLangLangPoses.HEAVE_OUT,
                12, BawLangLangPoses.HEAVE_OUT.with(BawLangLangPoses.pose().r("jaw", 40f, 0, 0)),
                20, BawLangLangPoses.CROUCH_LOW.with(BawLangLangPoses.pose().r("jaw", 10f, 0, 0)),
                26, BawLangLangPoses.STAND);

        // SWIPES the plain one and the mirrored one.
        CLIPS[12] = swipe(false);
        // Slot 13 is the mirrored (left) swipe and slot 12 is the plain one, so callers choose the
        // side by index.
        CLIPS[13] = swipe(true);

        // FIRE crouch, rear up, jaw cracks wide, shudder out
        CLIPS[5] = clip(72, false,
                0, BawLangLangPoses.STAND,
                8, BawLangLangPoses.GATHER_LOW,                          // crouch
                14, BawLangLangPoses.GATHER_LOW.with(BawLangLangPoses.pose().p("whole", 0, -1.6f, 0.5f).s("throat", 1.7f, 2.7f, 1.7f)),
                20, BawLangLangPoses.RISE_HOT,                           // rear up
                23, BawLangLangPoses.RISE_HOT.with(BawLangLangPoses.pose().r("head", 40f, 0, 0)),
                24, BawLangLangPoses.BLAST,
                26, BawLangLangPoses.shake(BawLangLangPoses.BLAST, 6f),
                26, BawLangLangPoses.SPEW,
                29, BawLangLangPoses.shake(BawLangLangPoses.SPEW, 4f),   // shudder
                32, BawLangLangPoses.shake(BawLangLangPoses.SPEW, -4f),
                35, BawLangLangPoses.shake(BawLangLangPoses.SPEW, 3f),
                38, BawLangLangPoses.SPEW.with(BawLangLangPoses.pose().r("jaw", 30f, 0, 0)),
                48, BawLangLangPoses.RISE_HOT.with(BawLangLangPoses.pose().r("jaw", 10f, 0, 0).s("throat", 1.0f, 1.0f, 1.0f)),
                60, BawLangLangPoses.CROUCH_LOW,
                72, BawLangLangPoses.STAND);

        // SPITS three spits timed to SPITS: wind back, snap forward
        CLIPS[6] = clip(56, false,
                0, BawLangLangPoses.STAND,
                BawLangLangEntity.SPITS[0] - 4, BawLangLangPoses.SPIT_BACK,
                BawLangLangEntity.SPITS[0], BawLangLangPoses.SPIT_THRUST,
                BawLangLangEntity.SPITS[0] + 3, BawLangLangPoses.SPIT_THRUST.with(BawLangLangPoses.pose().r("jaw", 36f, 0, 0)),
                BawLangLangEntity.SPITS[1] - 4, BawLangLangPoses.SPIT_BACK.with(BawLangLangPoses.pose().r("head", 22f, 0, 0)),
                BawLangLangEntity.SPITS[1], BawLangLangPoses.SPIT_THRUST,
                BawLangLangEntity.SPITS[1] + 3, BawLangLangPoses.SPIT_THRUST.with(BawLangLangPoses.pose().r("jaw", 36f, 0, 0)),
                BawLangLangEntity.SPITS[2] - 4, BawLangLangPoses.SPIT_BACK.with(BawLangLangPoses.pose().r("head", 22f, 0, 0)),
                BawLangLangEntity.SPITS[2], BawLangLangPoses.SPIT_THRUST,
                BawLangLangEntity.SPITS[2] + 4, BawLangLangPoses.SPIT_THRUST.with(BawLangLangPoses.pose().r("jaw", 30f, 0, 0)),
                BawLangLangEntity.SPITS[2] + 10, BawLangLangPoses.CROUCH_LOW.with(BawLangLangPoses.pose().r("jaw", 8f, 0, 0)),
                56, BawLangLangPoses.STAND);

        // TWO-ARM GROUND SMASH leap up, fists slam, crouched aftermath
        CLIPS[7] = clip(60, false,
                0, BawLangLangPoses.STAND,
                6, BawLangLangPoses.SLAM_GATHER,
                9, BawLangLangPoses.SLAM_SPRING,
                12, BawLangLangPoses.ARMS_HIGH,
                14, BawLangLangPoses.ARMS_HIGH.with(BawLangLangPoses.pose().r("whole", 6f, 0, 0).p("whole", 0, 2f, 0)),
                16, BawLangLangPoses.SMASH,                              // IMPACT
                20, BawLangLangPoses.SMASH.with(BawLangLangPoses.pose().p("whole", 0, -2.5f, -2f)),
                30, BawLangLangPoses.SMASH.with(BawLangLangPoses.pose().r("head", -12f, 0, 0)),
                36, BawLangLangPoses.SMASH.with(BawLangLangPoses.pose().r("head", -8f, 0, 0).r("jaw", 10f, 0, 0)),
                48, BawLangLangPoses.CROUCH_LOW,
                60, BawLangLangPoses.STAND);

        // Hit reaction  quick flinch
        CLIPS[8] = clip(22, false,
                0, BawLangLangPoses.STAND,
                3, BawLangLangPoses.FLINCH,
                9, BawLangLangPoses.FLINCH_B,
                15, BawLangLangPoses.pose().r("body", 6f, 0, 0).r("head", -4f, 0, 0), 22, BawLangLangPoses.STAND);
    }

    /**
     * The class only holds static clips, so no instances are made.
     */
    private BawLangLangAnimations() {
    }
}
