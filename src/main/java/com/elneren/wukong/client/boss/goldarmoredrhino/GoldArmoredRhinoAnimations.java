package com.elneren.wukong.client.boss.goldarmoredrhino;

import static com.elneren.wukong.client.boss.goldarmoredrhino.GoldArmoredRhinoPoses.*;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/** Builds the rhino's keyframed animation clips from poses, indexed by action id. */
public final class GoldArmoredRhinoAnimations {

    /** Builds a clip from alternating (tick, pose) pairs. Ticks are converted to seconds; every bone keyed
     *  in any pose gets a rotation or position channel, falling back to zero in poses that omit it. */
    static AnimationDefinition clip(float lengthTicks, boolean loop, Object... kv) {
        // The builder takes its length in seconds, at 20 ticks per second: 24 ticks gives 1.2 s.
        // Keyframe ticks below are divided the same way, so both stay on one clock.
        AnimationDefinition.Builder b = AnimationDefinition.Builder.m_232275_(lengthTicks / 20f);
        if (loop) b.m_232274_();
        List<Float> ts = new ArrayList<>();
        List<GoldArmoredRhinoPoses.Pose> ps = new ArrayList<>();
        // kv must alternate tick and pose. An odd count throws ArrayIndexOutOfBounds, and a wrong
        // type throws ClassCastException. Ticks are kept in the given order and never sorted, so
        // callers must list them ascending. Any Number works, so int or float ticks both pass.
        for (int i = 0; i < kv.length; i += 2) {
            ts.add(((Number) kv[i]).floatValue() / 20f);
            ps.add((GoldArmoredRhinoPoses.Pose) kv[i + 1]);
        }
        // LinkedHashSet drops bones keyed in several poses and keeps channel order by first
        // appearance.
        Set<String> rotBones = new LinkedHashSet<>();
        Set<String> posBones = new LinkedHashSet<>();
        for (GoldArmoredRhinoPoses.Pose p : ps) {
            rotBones.addAll(p.rot.keySet());
            posBones.addAll(p.pos.keySet());
        }
        // Each channel gets one keyframe per pose. A pose that omits a bone keys it at zero rather
        // than holding the previous value: WALK has no pelvis at tick 6, so the pelvis eases back
        // to rest there.
        for (String bone : rotBones) {
            Keyframe[] kfs = new Keyframe[ps.size()];
            for (int i = 0; i < ps.size(); i++) {
                float[] d = ps.get(i).rot.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253186_(d[0], d[1], d[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232251_, kfs));
        }
        for (String bone : posBones) {
            Keyframe[] kfs = new Keyframe[ps.size()];
            for (int i = 0; i < ps.size(); i++) {
                float[] d = ps.get(i).pos.getOrDefault(bone, ZERO);
                kfs[i] = new Keyframe(ts.get(i), KeyframeAnimations.m_253126_(d[0], d[1], d[2]),
                        AnimationChannel.Interpolations.f_232230_);
            }
            b.m_232279_(bone, new AnimationChannel(AnimationChannel.Targets.f_232250_, kfs));
        }
        return b.m_232282_();
    }
    /**
     * Static fields initialize in textual order. ZERO must stay above WALK and the CLIPS block, or
     * getOrDefault would hand back null and the array reads would throw.
     */
    private static final float[] ZERO = {0f, 0f, 0f};

    /** A head shake: offsets the head and neck yaw/roll about the given pose. */
    static GoldArmoredRhinoPoses.Pose shake(GoldArmoredRhinoPoses.Pose p, float amt) {
        // A missing head or neck counts as zero. With amt 7, head yaw gains 7 and head roll 4.2,
        // and neck yaw loses 2.8.
        float[] h = p.rot.getOrDefault("head", new float[3]);
        float[] n = p.rot.getOrDefault("neck", new float[3]);
        return p.with(GoldArmoredRhinoPoses.pose()
                .r("head", h[0], h[1] + amt, h[2] + amt * 0.6f)
                .r("neck", n[0], n[1] - amt * 0.4f, n[2]));
    }

    /** Walk: a looping four-beat gait, each side's legs swinging in turn with a slight body sway and bob. */
    public static final AnimationDefinition WALK = clip(24f, true,
        0, pose().r("left_fleg",-16,0,0).r("left_fshin",6,0,0)
            .r("right_fleg", 12,0,0).r("right_thigh",-12,0,0).r("left_thigh",14,0,0)
            .r("chest", 0,2,2).r("pelvis",0,-2,-2).r("head",2,-2,0).p("whole",0,0,0),
        6, pose().r("left_fleg",0,0,0).r("right_fleg",16,0,0).r("right_fshin",20,0,0)
            .r("right_thigh",-16,0,0).r("right_shin",14,0,0).r("left_thigh",6,0,0)
            .r("chest", 0,0,0).r("head",0,0,0).p("whole",0,0.5f,0),
        12, pose().r("right_fleg",-16,0,0).r("right_fshin",6,0,0).r("left_fleg",12,0,0).r("left_thigh",-12,0,0)
            .r("right_thigh", 14,0,0).r("chest", 0,-2,-2).r("pelvis",0,2,2).r("head",2,2,0).p("whole",0,0,0),
        18, pose().r("right_fleg",0,0,0).r("left_fleg",16,0,0).r("left_fshin",20,0,0)
            .r("left_thigh",-16,0,0).r("left_shin",14,0,0).r("right_thigh",6,0,0)
            .r("chest", 0,0,0).r("head",0,0,0).p("whole",0,0.5f,0),
        24, pose().r("left_fleg",-16,0,0).r("left_fshin",6,0,0)
            .r("right_fleg", 12,0,0).r("right_thigh",-12,0,0).r("left_thigh",14,0,0)
            .r("chest", 0,2,2).r("pelvis",0,-2,-2).r("head",2,-2,0).p("whole",0,0,0));

    /** Gallop: the four gallop poses spread evenly over one looping cycle of the given length. */
    private static AnimationDefinition gallop(float L) {
        // The last key repeats GALLOP_1 at L so the loop wraps without a jump. With L = 10, keys
        // fall at 0, 2.5, 5, 7.5 and 10 ticks.
        return clip(L, true, 0, GoldArmoredRhinoPoses.GALLOP_1, L * 0.25f, GoldArmoredRhinoPoses.GALLOP_2,
                L * 0.50f, GoldArmoredRhinoPoses.GALLOP_3, L * 0.75f, GoldArmoredRhinoPoses.GALLOP_4, L,
                GoldArmoredRhinoPoses.GALLOP_1);
    }

    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[25];
    static {
        // Several follow-on clips open on the pose the previous one ends on: 2→3 and 4→5 on
        // REAR_UP, 6→7 on cock, 9→10, 17→18, 19→20 and 21→22→23. Changing one end pose means
        // changing its partner too.
        CLIPS[0] = clip(60f, true, 0, STAND, 30, BREATHE, 60, STAND);                                   // idle breathing
        CLIPS[1] = clip(50f, false, 0, STAND,
            4, PAW_UP, 8, PAW_DOWN, 14, PAW_UP, 20, PAW_DOWN,                                          // paw the ground
            26, HEAD_LOW, 31, ROAR, 34, shake(ROAR, +7), 37, shake(ROAR, -7), 40, shake(ROAR, +5),    // shaking roar
            43, ROAR, 50, STAND);
        CLIPS[2] = clip(16f, false, 0, STAND, 3, HEAD_LOW, 11, REAR, 16, REAR_UP);                     // rear up
        CLIPS[3] = clip(22f, false, 0, REAR_UP, 2, SLAM, 6, SLAM, 14, BREATHE, 22, STAND);             // slam down
        CLIPS[4] = clip(20f, false, 0, STAND, 4, HEAD_LOW, 14, REAR, 20, REAR_UP);                      // rear up
        CLIPS[5] = clip(44f, false, 0, REAR_UP,
            2, SLAM, 8, SLAM, 16, LOOK_UP, 32, LOOK_UP, 44, STAND);                                    // slam, then hold looking up
        // Head toss: cock the head to one side, sweep, then swing through the mirrored side and recover.
        GoldArmoredRhinoPoses.Pose cock = TILTED.with(pose().r("neck",-6,30,0).r("head",16,12,-42)); // loaded-coil head
        CLIPS[6] = clip(16f, false, 0, STAND, 10, TILTED, 16, cock);                                    // gather: dip, cock the side
        CLIPS[7] = clip(14f, false, 0, cock, 4, SWEPT, 8, SWEPT, 14, STAND);                            // launch: whip + lower
        CLIPS[8] = clip(16f, false, 0, SWEPT, 6, TILTED.mirror(), 9, SWEPT.mirror(), 12, SWEPT.mirror(), 16, STAND); // out & around
        CLIPS[9] = clip(26f, false, 0, STAND, 5, DIGGING, 10, DIGGING_2, 14, DIGGING, 18, DIGGING_2, 22, DIGGING, 26, DIGGING_2); // dig
        CLIPS[10] = clip(20f, false, 0, DIGGING_2, 4, TOSSING, 9, TOSSING, 20, STAND);                  // toss
        CLIPS[11] = clip(26f, false, 0, STAND, 4, PAW_UP, 6, PAW_DOWN, 12, PAW_UP, 16, PAW_DOWN, 22, HEAD_LOW, 26, HEAD_LOW); // paw, then set the head low
        CLIPS[12] = gallop(10f);
        CLIPS[13] = clip(7f, false, 0, GoldArmoredRhinoPoses.GALLOP_2, 4,
            GoldArmoredRhinoPoses.HEAD_LOW.with(pose().p("whole", 0f, -0.8f, 0f)),                    // sink low with the head down
            7, GoldArmoredRhinoPoses.HEAD_LOW);                                                       // and recover
        CLIPS[14] = gallop(8f);
        CLIPS[15] = clip(14f, false, 0, GoldArmoredRhinoPoses.GALLOP_1, 3, GoldArmoredRhinoPoses.SKID, 10, GoldArmoredRhinoPoses.SKID, 14, GoldArmoredRhinoPoses.HEAD_LOW);
        CLIPS[16] = clip(18f, false, 0, HEAD_LOW, 10, BREATHE, 18, STAND);                              // recover from head low
        // Rear high with a head shake at the top.
        CLIPS[17] = clip(30f, false, 0, STAND, 6, HEAD_LOW,
            18, REAR_HIGH, 22, shake(REAR_HIGH, 6), 26, shake(REAR_HIGH, -6),
            30, REAR_HIGH);
        // Slam down from the high rear, shaking roar, then settle.
        CLIPS[18] = clip(66f, false, 0, REAR_HIGH,
            3, SLAM, 8, SLAM,
            16, ROAR, 22, shake(ROAR, 7), 28, shake(ROAR, -7),
            34, shake(ROAR, 5), 40, ROAR,
            54, BREATHE, 66, STAND);
        CLIPS[19] = clip(10f, false, 0, STAND, 10, GATHERED);
        CLIPS[20] = clip(18f, false, 0, GATHERED, 3, BUCKED, 7, BUCKED, 18, STAND);
        CLIPS[21] = clip(14f, false, 0,                                                              // flinch, then knocked over
            STAND, 3, FLINCH, 8, FLINCH.with(pose().r("whole", -4f, 0f, 16f).p("whole", 0f, -1f, 0f)), 14, KNOCKED_A);
        // Knocked-down wobble: alternate the two knocked poses every 12 ticks.
        List<Object> knocked = new ArrayList<>();
        // Keys land at 0, 12, …, 96, which is nine beats. Beat 8 is even, so tick 96 is KNOCKED_A.
        for (int t = 0; t <= 100; t += 12) { knocked.add(t); knocked.add((t / 12) % 2 == 0 ? KNOCKED_A : KNOCKED_B); }
        // This closes the clip at its full 100 ticks and holds KNOCKED_A from 96 on, so clip 23
        // starts from the same pose.
        knocked.add(100); knocked.add(KNOCKED_A);
        CLIPS[22] = clip(100f, false, knocked.toArray());
        CLIPS[23] = clip(26f, false, 0, KNOCKED_A, 7, GET_UP_1, 12, SLAM, 15, ROAR, 20, ROAR, 26, STAND); // get up and roar
        CLIPS[24] = clip(64f, false, 0, STAND, 6, ROAR, 12, shake(ROAR, +6), 18, shake(ROAR, -6), 24, shake(ROAR, +6),        // long shaking roar
            30, shake(ROAR, -6), 36, shake(ROAR, +5), 44, ROAR, 52, LOOK_UP, 64, STAND);
    }

    /**
     * Out-of-range ids, negative ones included, return null rather than throwing, so callers must
     * handle a missing clip.
     */
    public static AnimationDefinition clipFor(int action) { return action >= 0 && action < CLIPS.length ? CLIPS[action] : null; }
    private GoldArmoredRhinoAnimations() {}
}
