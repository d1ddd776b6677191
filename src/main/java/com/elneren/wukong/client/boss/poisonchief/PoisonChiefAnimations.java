package com.elneren.wukong.client.boss.poisonchief;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframed animation clips for the Poison Chief, built from PoisonChiefPoses
 * with LINEAR channels. Times are given in ticks (20 per second).
 */
public final class PoisonChiefAnimations {
    /**
     * Must stay declared above the clip fields: static fields initialize in text order, and while
     * ZERO is still null a missing bone would fail at v[0].
     */
    private static final float[] ZERO = {0, 0, 0};

    /**
     * Build a definition from alternating (tick, pose) keys. Every bone that any
     * pose rotates gets a rotation channel, and every bone that any pose moves gets
     * a position channel; keys whose pose leaves that bone out hold it at ZERO.
     */
    static AnimationDefinition clip(float frames, boolean loop, Object... keys) {
        // Clip length is given in ticks and converted to seconds, so 50 ticks gives 2.5 s.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(frames / 20f);
        if (loop) b.m_232274_();
        java.util.List<Float> times = new java.util.ArrayList<>();
        java.util.List<PoisonChiefPoses.Pose> poses = new java.util.ArrayList<>();
        // Keys must alternate number then pose, in rising time order. An odd count fails at keys[i
        // + 1], and a swapped pair fails the cast.
        for (int i = 0; i < keys.length; i += 2) {
            // Same tick-to-second scale as the length, so tick 25 becomes 1.25 s.
            times.add(((Number) keys[i]).floatValue() / 20f);
            poses.add((PoisonChiefPoses.Pose) keys[i + 1]);
        }
        // Linked sets drop duplicate bones so each bone gets one channel per target, and they keep
        // the order bones were first seen.
        java.util.Set<String> rotBones = new java.util.LinkedHashSet<>(), posBones = new java.util.LinkedHashSet<>();
        for (PoisonChiefPoses.Pose p : poses) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        for (String bone : rotBones) {
            // Every channel gets one keyframe per key, so all channels share the same times. A
            // pose that omits a bone snaps it to ZERO instead of holding its last value: in WALK,
            // "rock" is tilted only at ticks 6 and 18 and returns to ZERO at 0, 12 and 24 unless
            // WALK_A or WALK_B sets it.
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).rot.getOrDefault(bone, ZERO);
                // Built from the pose's rot values, which are the rotation keys.
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253186_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, ks));
        }
        for (String bone : posBones) {
            Keyframe[] ks = new Keyframe[poses.size()];
            for (int i = 0; i < poses.size(); i++) {
                float[] v = poses.get(i).pos.getOrDefault(bone, ZERO);
                // Built from the pose's pos values, which are the offset keys.
                ks[i] = new Keyframe(times.get(i), KeyframeAnimations.m_253126_(v[0], v[1], v[2]),
                        AnimationChannel.Interpolations.f_232229_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, ks));
        }
        return b.m_232282_();
    }

    /** Standing idle: STAND, settle, back to STAND. */
    static final AnimationDefinition IDLE_CLIP = clip(50, true,
            0, PoisonChiefPoses.STAND,
            25, PoisonChiefPoses.SETTLE,
            50, PoisonChiefPoses.STAND);

    /** Dormant: the boulder pose, held on a loop. */
    static final AnimationDefinition DORMANT_CLIP = clip(20, true,
            0, PoisonChiefPoses.BOULDER,
            20, PoisonChiefPoses.BOULDER);

    /** Walking: alternating WALK_A / WALK_B steps with a body offset and rock tilt between them. */
    public static final AnimationDefinition WALK = clip(24, true,
            0, PoisonChiefPoses.WALK_A,
            6, PoisonChiefPoses.pose().p("whole", 0, 0.8f, 0).r("rock", 0, 3f, 2f),   // body offset + tilt one way
            12, PoisonChiefPoses.WALK_B,
            18, PoisonChiefPoses.pose().p("whole", 0, 0.8f, 0).r("rock", 0, -3f, -2f),// mirrored tilt
            24, PoisonChiefPoses.WALK_A);

    /**
     * Side-specific slap. The left side mirrors both key poses and flips the sign of the coil's
     * yaw and roll, so the two sides move as mirror images.
     */
    private static AnimationDefinition slap(boolean left) {
        PoisonChiefPoses.Pose raise = left ? PoisonChiefPoses.SLAP_RAISE.mirror() : PoisonChiefPoses.SLAP_RAISE;
        PoisonChiefPoses.Pose down  = left ? PoisonChiefPoses.SLAP_DOWN.mirror() : PoisonChiefPoses.SLAP_DOWN;
        // raise -> coil -> slam down -> low impact -> settle -> stand.
        PoisonChiefPoses.Pose coiled = raise.with(left
                ? PoisonChiefPoses.pose().r("rock", -14, -8, -8)
                : PoisonChiefPoses.pose().r("rock", -14, 8, 8));
        // 34 ticks (1.7 s), played once.
        return clip(34, false,
                0, PoisonChiefPoses.STAND,
                9, raise,                                            // wind up
                12, coiled,                                          // coil at the top
                14, down,                                            // whip down
                19, down.with(PoisonChiefPoses.pose().p("whole", 0, -2.8f, 0)), // low impact
                26, PoisonChiefPoses.SETTLE,
                34, PoisonChiefPoses.STAND);
    }

    /** Sideways sweep: wind up, load, swing through, follow through, recover. */
    private static AnimationDefinition swipe(boolean left) {
        // The left side mirrors both poses; the extra "rock" turns below are also sign-flipped per
        // side.
        PoisonChiefPoses.Pose wind = left ? PoisonChiefPoses.SWIPE_WIND.mirror() : PoisonChiefPoses.SWIPE_WIND;
        PoisonChiefPoses.Pose through = left ? PoisonChiefPoses.SWIPE_THROUGH.mirror() : PoisonChiefPoses.SWIPE_THROUGH;
        return clip(36, false,
                0, PoisonChiefPoses.STAND,
                10, wind,
                14, wind.with(left ? PoisonChiefPoses.pose().r("rock", -6, -26, -6)
                        : PoisonChiefPoses.pose().r("rock", -6, 26, 6)),   // load the turn
                17, through,
                21, through.with(left ? PoisonChiefPoses.pose().r("rock", 10, 28, 5)
                        : PoisonChiefPoses.pose().r("rock", 10, -28, -5)), // follow through
                28, PoisonChiefPoses.SETTLE,
                36, PoisonChiefPoses.STAND);
    }

    /**
     * Slot index is the action number, and the bounds check in clip(int, boolean) uses this
     * length. Adding an action means growing the array and filling the slot, or the slot returns
     * null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[17];

    static {
        // Must come after IDLE_CLIP, which is declared above, so it is already built when this
        // block runs.
        CLIPS[0] = IDLE_CLIP;
        // Emerge: the boulder rattles, heaves up, rears, crashes down and stands.
        CLIPS[1] = clip(56, false,
                0, PoisonChiefPoses.BOULDER,
                4, PoisonChiefPoses.rattle(PoisonChiefPoses.BOULDER, 2f),
                7, PoisonChiefPoses.rattle(PoisonChiefPoses.BOULDER, -2.5f),
                10, PoisonChiefPoses.rattle(PoisonChiefPoses.BOULDER, 3f),
                12, PoisonChiefPoses.rattle(PoisonChiefPoses.BOULDER.with(
                        PoisonChiefPoses.pose().p("whole", 0, -18f, 0)), -3f),
                17, PoisonChiefPoses.EMERGE_HEAVE,
                22, PoisonChiefPoses.rattle(PoisonChiefPoses.EMERGE_HEAVE.with(
                        PoisonChiefPoses.pose().p("whole", 0, -8f, 0)), 4f),
                26, PoisonChiefPoses.EMERGE_REAR,
                30, PoisonChiefPoses.EMERGE_REAR,
                36, PoisonChiefPoses.LAND_CRASH,
                44, PoisonChiefPoses.CROUCH,
                56, PoisonChiefPoses.STAND);
        // Crouch and drop low.
        CLIPS[2] = clip(18, false,
                0, PoisonChiefPoses.STAND,
                6, PoisonChiefPoses.CROUCH,
                11, PoisonChiefPoses.DROP,
                18, PoisonChiefPoses.DROP.with(PoisonChiefPoses.pose().p("whole", 0, -4.5f, 0)));
        // Charge: two alternating charge strides from the low drop.
        CLIPS[3] = clip(22, false,
                0, PoisonChiefPoses.DROP,
                4, PoisonChiefPoses.CHARGE_A,
                9, PoisonChiefPoses.CHARGE_B,
                14, PoisonChiefPoses.CHARGE_A,
                19, PoisonChiefPoses.CHARGE_B,
                22, PoisonChiefPoses.DROP);

        // Rear up, slam flat, lie on the floor, push back up.
        CLIPS[4] = clip(52, false,
                0, PoisonChiefPoses.DROP,
                5, PoisonChiefPoses.REAR,
                10, PoisonChiefPoses.REAR.with(PoisonChiefPoses.pose().r("rock", -26, 0, 0)), // tip the rock...
                12, PoisonChiefPoses.SLAMMED,    // ...and slam it down
                15, PoisonChiefPoses.SLAMMED.with(PoisonChiefPoses.pose().p("whole", 0, -12.5f, -2f)),
                20, PoisonChiefPoses.LIE,        // hold on the floor
                34, PoisonChiefPoses.LIE,
                43, PoisonChiefPoses.PUSH_UP,    // push up
                52, PoisonChiefPoses.STAND);
        // Action 5 plays the unmirrored slap and action 6 the mirrored one.
        CLIPS[5] = slap(false);
        CLIPS[6] = slap(true);

        // Brace, rattle, shake side to side, settle.
        CLIPS[7] = clip(66, false,
                0, PoisonChiefPoses.STAND,
                10, PoisonChiefPoses.SHAKE_BRACE,
                20, PoisonChiefPoses.SHAKE_BRACE,
                24, PoisonChiefPoses.rattle(PoisonChiefPoses.SHAKE_BRACE, 3f),
                27, PoisonChiefPoses.rattle(PoisonChiefPoses.SHAKE_BRACE, -3f),
                30, PoisonChiefPoses.rattle(PoisonChiefPoses.SHAKE_BRACE, 4f),
                32, PoisonChiefPoses.SHAKE_L,
                35, PoisonChiefPoses.SHAKE_R,
                38, PoisonChiefPoses.SHAKE_L,
                41, PoisonChiefPoses.SHAKE_R,
                44, PoisonChiefPoses.SHAKE_L,
                46, PoisonChiefPoses.rattle(PoisonChiefPoses.SHAKE_BRACE, -4f),
                54, PoisonChiefPoses.SETTLE,
                66, PoisonChiefPoses.STAND);
        // Crouch down low.
        CLIPS[8] = clip(14, false,
                0, PoisonChiefPoses.STAND,
                8, PoisonChiefPoses.CROUCH,
                14, PoisonChiefPoses.CROUCH.with(PoisonChiefPoses.pose().p("whole", 0, -4.2f, 0)));
        // Airborne: held up, then diving.
        CLIPS[9] = clip(20, false,
                0, PoisonChiefPoses.LEAP_UP,
                9, PoisonChiefPoses.LEAP_UP,
                16, PoisonChiefPoses.LEAP_DIVE,
                20, PoisonChiefPoses.LEAP_DIVE);
        // Landing: crash, crouch, stand.
        CLIPS[10] = clip(26, false,
                0, PoisonChiefPoses.LAND_CRASH,
                3, PoisonChiefPoses.LAND_CRASH.with(PoisonChiefPoses.pose().p("whole", 0, -5.5f, 0)),
                12, PoisonChiefPoses.CROUCH,
                26, PoisonChiefPoses.STAND);
        // Crouch and heave back, then settle.
        CLIPS[11] = clip(30, false,
                0, PoisonChiefPoses.STAND,
                6, PoisonChiefPoses.CROUCH,
                10, PoisonChiefPoses.BACK_HEAVE,
                16, PoisonChiefPoses.BACK_HEAVE,
                22, PoisonChiefPoses.SETTLE,
                30, PoisonChiefPoses.STAND);
        // Spring up, hang in the air, crash down, stand.
        CLIPS[12] = clip(28, false,
                0, PoisonChiefPoses.STAND,
                6, PoisonChiefPoses.BACK_SPRING,
                9, PoisonChiefPoses.LEAP_UP,
                17, PoisonChiefPoses.LEAP_UP,
                20, PoisonChiefPoses.LAND_CRASH,
                28, PoisonChiefPoses.STAND);
        // Action 13 plays the unmirrored swipe and action 14 the mirrored one.
        CLIPS[13] = swipe(false);
        CLIPS[14] = swipe(true);
        // Unmirrored slap: raise, coil, slam down, settle.
        CLIPS[15] = clip(40, false,
                0, PoisonChiefPoses.STAND,
                10, PoisonChiefPoses.SLAP_RAISE,
                12, PoisonChiefPoses.SLAP_RAISE.with(PoisonChiefPoses.pose().r("rock", -14, 8, 8)), // coil
                14, PoisonChiefPoses.SLAP_DOWN,
                22, PoisonChiefPoses.SLAP_DOWN.with(PoisonChiefPoses.pose().p("whole", 0, -2.8f, 0)),
                32, PoisonChiefPoses.SETTLE,
                40, PoisonChiefPoses.STAND);

        // Both arms raised, then slammed down together.
        CLIPS[16] = clip(48, false,
                0, PoisonChiefPoses.STAND,
                12, PoisonChiefPoses.BOTH_RAISE,
                18, PoisonChiefPoses.BOTH_RAISE.with(PoisonChiefPoses.pose().r("rock", -18, 0, 0)),
                20, PoisonChiefPoses.BOTH_SLAM,
                27, PoisonChiefPoses.BOTH_SLAM.with(PoisonChiefPoses.pose().p("whole", 0, -3.4f, 0)),
                38, PoisonChiefPoses.SETTLE,
                48, PoisonChiefPoses.STAND);
    }


    /** The clip for an action, or null when the action is out of range. */
    public static AnimationDefinition clip(int action, boolean boulder) {
        // Action 0 in boulder form plays the looping dormant clip instead of the idle.
        if (action == 0 && boulder) {
            // The boulder flag only changes action 0; every other action ignores it.
            return DORMANT_CLIP;
        }
        // Negative or too-large actions give null, so callers must handle a missing clip.
        return (action < 0 || action >= CLIPS.length) ? null : CLIPS[action];
    }

    /**
     * Holds only static clips; no instances.
     */
    private PoisonChiefAnimations() {}
}
