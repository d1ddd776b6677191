package com.elneren.wukong.client.boss.langbawbaw;

import static com.elneren.wukong.boss.langbawbaw.LangBawBawEntity.CHEWS;
import static com.elneren.wukong.boss.langbawbaw.LangBawBawEntity.KICKS;
import static com.elneren.wukong.boss.langbawbaw.LangBawBawEntity.TICKS;
import static com.elneren.wukong.client.boss.langbawbaw.LangBawBawPoses.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

// Keyframed clips for each action state. Times are in ticks
// (seconds = tick / 20); many are taken from the entity's TICKS, CHEWS
// and KICKS tables so they line up with its beats.
public final class LangBawBawAnimations {

    private LangBawBawAnimations() {}

    // Keys alternate (tick, pose). Every bone touched by any pose gets one
    // rotation, position or scale channel; a pose that leaves a bone out
    // falls back to zero (rotation/position) or one (scale) there.
    static AnimationDefinition clip(float totalTicks, boolean loop, Object... keys) {
        // Length uses the same tick-to-seconds rule, so a 40-tick clip runs 2 s and a 20-tick clip
        // runs 1 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(totalTicks / 20f);
        if (loop) b.m_232274_();
        List<Float> times = new ArrayList<>();
        List<LangBawBawPoses.Pose> poses = new ArrayList<>();
        // Keys must come in pairs. An odd count throws on keys[i + 1], and a tick that is not a
        // Number or a pose that is not a Pose throws a ClassCastException.
        for (int i = 0; i < keys.length; i += 2) {
            // Ticks become seconds here: a key at tick 12 lands at 0.6 s.
            times.add(((Number) keys[i]).floatValue() / 20f);
            poses.add((LangBawBawPoses.Pose) keys[i + 1]);
        }
        // Insertion-ordered sets merge a bone named by several poses into one channel and keep the
        // channels in first-seen order.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        Set<String> scaleBones = new LinkedHashSet<>();
        for (LangBawBawPoses.Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
            scaleBones.addAll(p.scale.keySet());
        }
        for (String bone : rotBones) {
            // Every channel gets a keyframe at every key time, so all channels share one timeline.
            // A bone left out of a pose is pulled back to rest at that key rather than holding its
            // last value, which is why the clips layer extras onto a full pose with with().
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Rotation falls back to ZERO where this pose leaves the bone out.
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String bone : posBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Position falls back to ZERO the same way.
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        for (String bone : scaleBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                // Scale falls back to ONE, not ZERO, so a pose that omits a bone keeps it at full
                // size instead of shrinking it to nothing.
                float[] v = poses.get(i).scale.getOrDefault(bone, ONE);
                // Scale keys use a different interpolation from the rotation and position keys.
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253004_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232252_, ks));
        }
        return b.m_232282_();
    }

    /**
     * These must stay declared above IDLE_CLIP and the CLIPS block. Static fields initialise in
     * textual order, so if clip() ran before them it would get null defaults and fail on v[0].
     */
    private static final float[] ZERO = {0f, 0f, 0f};
    private static final float[] ONE = {1f, 1f, 1f};

    // Slow periodic breathing.
    static final AnimationDefinition IDLE_CLIP = clip(40f, true,
            0, STAND,
            12, SWELL,
            20, BREATHE,
            32, pose().s("throat", 1.30f, 1.80f, 1.30f),
            40, STAND);

    // The statue: the sitting pose held.
    static final AnimationDefinition STATUE_CLIP = clip(20f, true, 0, SITTING, 20, SITTING);

    // Crawl cycle: the two walk poses, with a dip and a body sway between them.
    public static final AnimationDefinition CRAWL = clip(20f, true,
            0, WALK_A,
            5, pose().p("whole", 0, 0.8f, 0).r("body", 0, 3, 2),
            10, WALK_B,
            15, pose().p("whole", 0, 0.8f, 0).r("body", 0, -3, -2),
            20, WALK_A);

    // Clips by action index.
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[35];
    static {
        // IDLE_CLIP is initialised above this block, so it is already built here. Slots the block
        // never fills stay null.
        CLIPS[0] = IDLE_CLIP;

        // 1 — leap up from sitting, dive, rattle, then a long roar.
        CLIPS[1] = clip(TICKS[1], false,
                0, SITTING,
                4, CROUCHED,
                8, LEAP_UP,
                16, DIVE,
                19, CROUCHED,
                23, rattle(CROUCHED, 3),
                27, rattle(CROUCHED, -3),
                29, ROARING.with(pose().r("jaw", 10, 0, 0)),
                33, ROARING,
                35, rattle(ROARING, 5),
                47, ROARING.with(SWELL),
                57, CROUCHED,
                TICKS[1], STAND);

        // 2 — tongue out at tick 16, back at 60.
        CLIPS[2] = tongue(TICKS[2], 16, 60);

        // 3 — tongue out at tick 16, back at 34.
        CLIPS[3] = tongue(TICKS[3], 16, 34);

        // 4 — draw back with a swelling throat, lunge, then head up with
        // the jaw open.
        CLIPS[4] = clip(TICKS[4], false,
                0, STAND,
                6, DRAW_BACK.with(SWELL),
                13, DRAW_BACK.with(pose().s("throat", 1.60f, 2.60f, 1.60f)),
                15, LUNGE,
                20, LUNGE,
                27, HEAD_UP.with(pose().r("jaw", 12, 0, 0)),
                TICKS[4], STAND);

        // 5 — hop, draw back, lunge, head up, settle.
        CLIPS[5] = clip(TICKS[5], false,
                0, STAND,
                3, LEAP_UP,
                8, CROUCHED,
                13, DRAW_BACK.with(pose().s("throat", 1.60f, 2.60f, 1.60f)),
                15, LUNGE,
                21, LUNGE,
                29, HEAD_UP.with(pose().r("jaw", 16, 0, 0)),
                TICKS[5] - 4, CROUCHED,
                TICKS[5], STAND);

        // 6 — lunge, then chew on the CHEWS beats, with a rattle before
        // the later two.
        CLIPS[6] = clip(TICKS[6], false,
                0, LUNGE,
                5, MOUTHFUL_POSE(),
                CHEWS[0] - 3, MOUTHFUL_POSE(),
                CHEWS[0],     CHEW.with(SWELL),
                CHEWS[0] + 5, MOUTHFUL_POSE(),
                CHEWS[1] - 3, rattle(MOUTHFUL_POSE(), 4),
                CHEWS[1],     CHEW.with(SWELL),
                CHEWS[1] + 5, MOUTHFUL_POSE(),
                CHEWS[2] - 3, rattle(MOUTHFUL_POSE(), -4),
                CHEWS[2],     CHEW.with(SWELL),
                TICKS[6],     MOUTHFUL_POSE());

        // 7 — draw back and spit out.
        CLIPS[7] = clip(TICKS[7], false,
                0, MOUTHFUL_POSE(),
                4, DRAW_BACK.with(pose().s("throat", 1.70f, 2.60f, 1.70f)),
                7, SPIT_OUT,
                13, SPIT_OUT,
                TICKS[7], STAND);

        // 8-11 — swipes: right, left, then both again with a hop.
        CLIPS[8]  = swipe(false, TICKS[8], 10, false);
        // Odd indices are the left-handed swings; 10 and 11 repeat 8 and 9 with the hop.
        CLIPS[9]  = swipe(true,  TICKS[9], 10, false);
        CLIPS[10] = swipe(false, TICKS[10], 10, true);
        CLIPS[11] = swipe(true,  TICKS[11], 10, true);

        // 12 — crouch with a swelling throat and sink low.
        CLIPS[12] = clip(TICKS[12], false,
                0, STAND,
                6, CROUCHED.with(SWELL),
                TICKS[12], CROUCHED.with(pose().p("whole", 0, -3.2f, 0)));

        // 13 — airborne, tipping forward, landing crouched.
        CLIPS[13] = clip(TICKS[13], false,
                0, LEAP_UP,
                TICKS[13] - 4, LEAP_UP.with(pose().r("body", 12, 0, 0)),
                TICKS[13], CROUCHED);

        // 34 — dip from the crouch, then rise to stand.
        CLIPS[34] = clip(TICKS[34], false,
                0, CROUCHED,
                3, CROUCHED.with(pose().p("whole", 0, -3.5f, 0)),
                TICKS[34], STAND);

        // 14 — leap into a dive, tipping further forward.
        CLIPS[14] = clip(TICKS[14], false,
                0, LEAP_UP,
                6, DIVE,
                TICKS[14], DIVE.with(pose().r("body", 10, 0, 0)));

        // 15 — splat down with a bounce, push up and stand.
        CLIPS[15] = clip(TICKS[15], false,
                0, SPLATTED,
                3, SPLATTED.with(pose().p("whole", 0, -8.5f, -1)),
                10, SPLATTED,
                16, PUSH_UP,
                TICKS[15], STAND);

        // 16 — raise the fist, lean back, smash at the end.
        CLIPS[16] = clip(TICKS[16], false,
                0, CROUCHED,
                4, FIST_RISE,
                TICKS[16] - 3, FIST_RISE.with(pose().r("body", -8, 0, 0)),
                TICKS[16], FIST_SMASH);

        // 17 — fist impact with a dip, hold, recover to stand.
        CLIPS[17] = clip(TICKS[17], false,
                0, FIST_SMASH,
                4, FIST_SMASH.with(pose().p("whole", 0, -3, -1)),
                14, FIST_SMASH,
                TICKS[17] - 4, CROUCHED,
                TICKS[17], STAND);

        // 18 — leap, raise high, lean back, slam at the end.
        CLIPS[18] = clip(TICKS[18], false,
                0, LEAP_UP,
                5, SLAM_HIGH,
                TICKS[18] - 2, SLAM_HIGH.with(pose().r("body", -6, 0, 0)),
                TICKS[18], SLAM);

        // 19 — slam impact with a dip, hold, recover to stand.
        CLIPS[19] = clip(TICKS[19], false,
                0, SLAM,
                4, SLAM.with(pose().p("whole", 0, -3, -1)),
                14, SLAM,
                TICKS[19] - 4, CROUCHED,
                TICKS[19], STAND);

        // 20 — leap and spread wide, leaning back.
        CLIPS[20] = clip(TICKS[20], false,
                0, LEAP_UP,
                6, CLAP_WIDE,
                TICKS[20], CLAP_WIDE.with(pose().r("body", -4, 0, 0)));

        // 21 — clap with a small dip, hold, recover to stand.
        CLIPS[21] = clip(TICKS[21], false,
                0, CLAP,
                3, CLAP.with(pose().p("whole", 0, -1, 0)),
                10, CLAP,
                TICKS[21] - 4, CROUCHED,
                TICKS[21], STAND);

        // 22 — crouch and swell, head back, roar with a rattle, settle.
        CLIPS[22] = clip(TICKS[22], false,
                0, STAND,
                8, CROUCHED.with(SWELL),
                12, CROUCHED.with(pose().s("throat", 1.8f, 2.8f, 1.8f).r("head", -10, 0, 0)),
                14, ROARING,
                17, rattle(ROARING, 3),
                20, rattle(ROARING, -3),
                24, ROARING,
                TICKS[22] - 6, CROUCHED,
                TICKS[22], STAND);

        // 23 — high leap leaning back, land crouched, stand.
        CLIPS[23] = clip(TICKS[23], false,
                0, CROUCHED,
                3, LEAP_UP.with(pose().r("body", -14, 0, 0)),
                TICKS[23] - 4, LEAP_UP,
                TICKS[23] - 2, CROUCHED,
                TICKS[23], STAND);

        // 33 — short leap and land.
        CLIPS[33] = clip(TICKS[33], false,
                0, CROUCHED,
                4, LEAP_UP,
                9, CROUCHED,
                TICKS[33], STAND);

        // 24 — rear up, lean back, charge, settle.
        CLIPS[24] = clip(TICKS[24], false,
                0, STAND,
                8, BUMP_REAR,
                11, BUMP_REAR.with(pose().r("body", -6, 0, 0)),
                14, BUMP_CHARGE,
                22, BUMP_CHARGE,
                28, CROUCHED,
                TICKS[24], STAND);

        // 25 — two kicks on the KICKS beats, each after a dip.
        CLIPS[25] = clip(TICKS[25], false,
                0, STAND,
                6, KICK_READY,
                KICKS[0] - 1, KICK_READY.with(pose().p("whole", 0, -2, 0)),
                KICKS[0] + 1, KICK,
                KICKS[0] + 6, KICK_READY,
                KICKS[1] - 1, KICK_READY.with(pose().p("whole", 0, -2, 0)),
                KICKS[1] + 1, KICK,
                KICKS[1] + 7, KICK_READY,
                TICKS[25], STAND);

        // 26 — crouch, rattle, swell, roar, stand.
        CLIPS[26] = clip(TICKS[26], false,
                0, STAND,
                8, CROUCHED,
                14, rattle(CROUCHED, 3),
                20, rattle(CROUCHED, -3),
                28, CROUCHED.with(SWELL),
                30, ROARING,
                TICKS[26] - 4, ROARING,
                TICKS[26], STAND);

        // 27 — leap, charge, slam, stand.
        CLIPS[27] = clip(TICKS[27], false,
                0, CROUCHED,
                3, LEAP_UP,
                8, BUMP_CHARGE,
                10, SLAM,
                16, SLAM,
                TICKS[27], STAND);

        // 28 — raise, reach forward and hold, stand.
        CLIPS[28] = clip(TICKS[28], false,
                0, STAND,
                5, SWIPE_RAISE,
                9, PUSH_REACH,
                16, PUSH_REACH,
                TICKS[28], STAND);

        // 29 — grab the slab with a dip, lift it, hold, settle.
        CLIPS[29] = clip(TICKS[29], false,
                0, STAND,
                6, SLAB_GRAB,
                10, SLAB_GRAB.with(pose().p("whole", 0, -3, -1)),
                15, SLAB_LIFT,
                24, SLAB_LIFT,
                TICKS[29] - 4, CROUCHED,
                TICKS[29], STAND);

        // 30 — raise, rattle, hurl and hold, stand.
        CLIPS[30] = clip(TICKS[30], false,
                0, STAND,
                8, BARRAGE_RAISE,
                18, rattle(BARRAGE_RAISE, 3),
                22, HURLING,
                32, HURLING,
                TICKS[30], STAND);

        // 31 — rattle, roar and hold, settle.
        CLIPS[31] = clip(TICKS[31], false,
                0, STAND,
                3, rattle(CROUCHED, 4),
                6, rattle(CROUCHED, -4),
                8, ROARING,
                18, ROARING,
                TICKS[31] - 6, CROUCHED,
                TICKS[31], STAND);

        // 32 — reel with a rattle, crouch, stand.
        CLIPS[32] = clip(TICKS[32], false,
                0, STAND,
                4, REELING,
                12, rattle(REELING, 4),
                20, CROUCHED,
                TICKS[32], STAND);
    }

    /**
     * Builds a fresh pose on each call. It layers the throat swell over MOUTH_FULL so the chew
     * keys in action 6 and the opening key of action 7 share one mouthful shape.
     */
    private static LangBawBawPoses.Pose MOUTHFUL_POSE() {
        return MOUTH_FULL.with(pose().s("throat", 1.5f, 2.4f, 1.5f));
    }

    // Shared tongue timeline: crouch and swell, draw back, head up at
    // `out`, jaw open by `in`, back to stand.
    private static AnimationDefinition tongue(int ticks, int out, int in) {
        // For action 2 (out = 16, in = 60) the keys fall at 0, 6, 13, 16, 60 and then ticks. The
        // draw-back at out - 3 only comes after the tick-6 swell when out is above 9.
        return clip(ticks, false,
                0, STAND,
                6, CROUCHED.with(SWELL),
                out - 3, DRAW_BACK.with(pose().s("throat", 1.6f, 2.5f, 1.6f)),
                out, HEAD_UP,
                in, HEAD_UP.with(pose().r("jaw", 10, 0, 0)),
                ticks, STAND);
    }

    // Shared swipe timeline; the strike lands around `at`. Left-handed
    // swings reuse the right-handed poses mirrored, `lift` adds a hop.
    private static AnimationDefinition swipe(boolean left, int ticks, int at, boolean lift) {
        // The left-handed swing reuses the right-handed poses mirrored.
        LangBawBawPoses.Pose raise = left ? SWIPE_RAISE.mirror() : SWIPE_RAISE;
        LangBawBawPoses.Pose strike = left ? SWIPE_STRIKE.mirror() : SWIPE_STRIKE;
        // The hop raises the whole model 2.5 units throughout the wind-up.
        LangBawBawPoses.Pose hold1 = lift ? raise.with(pose().p("whole", 0, 2.5f, 0)) : raise;
        // The chest twist flips sign with the side, matching the mirrored arm.
        LangBawBawPoses.Pose hold2 = left ? hold1.with(pose().r("chest", 0, -8, -3))
                : hold1.with(pose().r("chest", 0, 8, 3));
        // With at = 10 the keys fall at 6, 9, 11 and 15. That gives a 2-tick snap from wind-up to
        // strike, a 4-tick hold, then a return to stand by ticks. A hop starts from CROUCHED
        // instead of STAND.
        return clip(ticks, false,
                0, lift ? CROUCHED : STAND,
                at - 4, hold1,
                at - 1, hold2,
                at + 1, strike,
                at + 5, strike,
                ticks, STAND);
    }

    /**
     * Only action 0 looks at statue; it then returns the held sitting clip. Indices outside 0..34
     * return null, and so does any slot the static block left empty.
     */
    public static AnimationDefinition clip(int action, boolean statue) {
        if (action == 0 && statue) return STATUE_CLIP;
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }
}
