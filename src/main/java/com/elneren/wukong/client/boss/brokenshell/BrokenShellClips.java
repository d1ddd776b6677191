/*
 * Builds a table of Minecraft AnimationDefinition clips for one boss once, when the class loads,
 * and answers questions about the boss's staff for each action. Class-level poses are static
 * fields, each one after STANCE derived from STANCE except KNEEL. The static block combines those
 * poses and its own local poses with Pose and Clip calls and stores each clip in a 110-slot array
 * indexed by action id. clip() is the only method that reads that array. The intro and catch clips
 * use computed staff tracks whose scale column samples the same smoothstep curves that introShrink
 * and catchShrink expose publicly. staffAway uses hard-coded action ids and times that copy key
 * times in the clips. Static fields initialize in textual order before the static block runs, so a
 * pose field must be declared after any field it builds on.
 */
package com.elneren.wukong.client.boss.brokenshell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframed animation clips for the Broken Shell boss, indexed by action id.
 * Staff keys are (time, slide, scale) triples.
 */
public final class BrokenShellClips {

    /**
     * Ids 100 to 105 share the CLIPS array with the attack clips at literal indexes 0 to 58, so
     * they must stay below the array length of 110. The static block fills all six of these slots:
     * death, walk and the four clone clips.
     */
    public static final int DEATH = 100, WALK = 101, CLONE_WAIT = 102, CLONE_LEAP = 103, CLONE_SMASH = 104,
            CLONE_KICK = 105;

    /** Legs tucked up under the body. */
    static Pose tucked(Pose s) {
        // Chains four fixed leg entries onto the given pose, with each thigh's third value
        // mirrored in sign (6 on the right, -6 on the left). The clips pass STANCE, OVERHEAD,
        // LEVEL, extendHold and charge through it, for example tucked(OVERHEAD) in the backflip
        // and in the clone leap.
        return s.r("right_leg", -80f, 0, 6).r("right_shin", 110f, 0, 0)
                .r("left_leg", -60f, 0, -6).r("left_shin", 100f, 0, 0);
    }


    /** Stance: staff held forward, near vertical. */
    static final Pose STANCE = new Pose()
            .r("body", 8f, 0, 0).r("chest", 4f, 8f, 0)
            .r("head", -10f, -6f, 0)
            .r("right_arm", -26f, 0, 18f).r("right_forearm", -40f, 0, 0)
            .staff(102f, -62f, 0)
            .r("left_arm", -8f, 0, -16f).r("left_forearm", -30f, 0, 0)
            .r("right_leg", -12f, 0, 5f).r("right_shin", 14f, 0, 0)           // lead leg forward
            .r("left_leg", 14f, 0, -6f).r("left_shin", 12f, 0, 0);

    /** Raised over the head. */
    static final Pose OVERHEAD = STANCE.r("body", -8f, 0, 0).r("chest", -10f, 0, 0).r("head", 0, 0, 0)
            .r("right_arm", -165f, 0, 12f).r("right_forearm", -25f, 0, 0)
            .staff(-70f, 0, 0)
            .r("left_arm", -158f, 0, -18f).r("left_forearm", -35f, 0, 0)
            .r("right_leg", -18f, 0, 6f).r("right_shin", 10f, 0, 0)
            .r("left_leg", 16f, 0, -6f).r("left_shin", 14f, 0, 0);

    /** Slammed down before him. */
    static final Pose SLAM = STANCE.r("body", 32f, 0, 0).r("chest", 12f, 0, 0).r("head", -30f, 0, 0)
            .r("right_arm", -62f, 0, 6f).r("right_forearm", -8f, 0, 0)
            .staff(152f, 0, 0)
            .r("left_arm", -58f, 0, -10f).r("left_forearm", -14f, 0, 0)
            .r("right_leg", -40f, 0, 6f).r("right_shin", 40f, 0, 0)
            .r("left_leg", 30f, 0, -6f).r("left_shin", 30f, 0, 0);

    /** Leaning back, still gripping — ready position for a thrust. */
    static final Pose THRUST_BACK = STANCE.r("body", 14f, 0, 0).r("chest", 4f, 35f, 0)
            .r("head", -14f, -30f, 0).r("right_arm", -40f, 0, 14f)
            .r("right_forearm", -75f, 0, 0)
            .staff(92f, -8f, 0)
            .r("left_arm", -70f, 0, -20f).r("left_forearm", -40f, 0, 0)
            .r("right_leg", 18f, 0, 6f).r("right_shin", 30f, 0, 0)
            .r("left_leg", -24f, 0, -6f).r("left_shin", 26f, 0, 0);

    /** Driven forward — the reach of the thrust. */
    static final Pose THRUST = STANCE.r("body", 16f, 0, 0).r("chest", 4f, -28f, 0)
            .r("head", -18f, 24f, 0).r("right_arm", -86f, 0, 4f)
            .r("right_forearm", -4f, 0, 0)
            .staff(90f, 0, 0)
            .r("left_arm", 20f, 0, -28f).r("left_forearm", -20f, 0, 0)
            .r("right_leg", -42f, 0, 4f).r("right_shin", 24f, 0, 0)
            .r("left_leg", 34f, 0, -4f).r("left_shin", 22f, 0, 0);

    /** Bar held out sideways, sweeping right. */
    static final Pose SWING_RIGHT = STANCE.r("body", 10f, 18f, 0).r("chest", 4f, 50f, 0)
            .r("head", -12f, -40f, 0).r("right_arm", -70f, 0, 50f).r("right_forearm", -24f, 0, 0)
            .staff(96f, 70f, 0)
            .r("left_arm", -40f, 0, -10f).r("left_forearm", -60f, 0, 0)
            .r("right_leg", 10f, 0, 8f).r("right_shin", 22f, 0, 0)
            .r("left_leg", -18f, 0, -8f).r("left_shin", 20f, 0, 0);

    /** Bar held out sideways, sweeping left. */
    static final Pose SWING_LEFT = STANCE.r("body", 12f, -20f, 0).r("chest", 6f, -50f, 0)
            .r("head", -12f, 40f, 0).r("right_arm", -72f, 0, -10f).r("right_forearm", -18f, 0, 0)
            .staff(100f, -70f, 0)
            .r("left_arm", -10f, 0, -40f).r("left_forearm", -30f, 0, 0)
            .r("right_leg", -24f, 0, 6f).r("right_shin", 20f, 0, 0)
            .r("left_leg", 16f, 0, -10f).r("left_shin", 18f, 0, 0);

    /** Raised high on the right. */
    static final Pose HIGH_RIGHT = STANCE.r("body", 0, 20f, 0).r("chest", -6f, 35f, 0)
            .r("head", -6f, -30f, 0).r("right_arm", -150f, 0, 40f).r("right_forearm", -40f, 0, 0)
            .staff(-40f, 30f, 0)
            .r("left_arm", -50f, 0, -20f).r("left_forearm", -50f, 0, 0)
            .r("right_leg", 8f, 0, 8f).r("right_shin", 18f, 0, 0)
            .r("left_leg", -16f, 0, -8f).r("left_shin", 16f, 0, 0);

    /** Dropped low on the left. */
    static final Pose LOW_LEFT = STANCE.r("body", 22f, -25f, 0).r("chest", 10f, -35f, 0)
            .r("head", -24f, 30f, 0).r("right_arm", -60f, 0, -20f).r("right_forearm", -12f, 0, 0)
            .staff(150f, -50f, 0)
            .r("left_arm", -10f, 0, -30f).r("left_forearm", -30f, 0, 0)
            .r("right_leg", -34f, 0, 4f).r("right_shin", 30f, 0, 0)
            .r("left_leg", 24f, 0, -8f).r("left_shin", 26f, 0, 0);

    /** Kneeling. */
    static final Pose KNEEL = new Pose()
            .r("body", 18f, 0, 0).r("chest", 10f, 0, 0).r("head", 30f, 0, 0)
            .r("right_arm", -38f, 0, 20f).r("right_forearm", -40f, 0, 0)
            .staff(0, 0, 0)
            .r("left_arm", -40f, 0, -10f).r("left_forearm", -50f, 0, 0)
            .r("right_leg", 10f, 0, 6f).r("right_shin", 95f, 0, 0)
            .r("left_leg", -78f, 0, -6f).r("left_shin", 80f, 0, 0);

    /** Bar brought level, tip forward. */
    static final Pose LEVEL = STANCE
            .r("body", 10f, -10f, 0).r("chest", 6f, -10f, 0).r("head", -14f, 15f, 0)
            .r("right_arm", -50f, 0, 30f).r("right_forearm", -50f, 0, 0)
            .staff(96f, -88f, 0)
            .r("left_arm", -52f, 0, -28f).r("left_forearm", -50f, 0, 0);

    /** Staff carried at the shoulder. */
    static final Pose SHOULDER = STANCE
            .r("body", 4f, 0, 0).r("chest", 0, 10f, 0).r("head", -6f, -8f, 4f)
            .r("right_arm", -120f, 0, 30f).r("right_forearm", -110f, 0, 0).staff(80f, 70f, 0)
            .r("left_arm", 4f, 0, -12f).r("left_forearm", -20f, 0, 0)
            .r("right_leg", -6f, 0, 6f).r("right_shin", 8f, 0, 0)
            .r("left_leg", 8f, 0, -8f).r("left_shin", 6f, 0, 0);

    /**
     * Intro staff shrink window, in the time units of the intro clip's keys. staffTrack holds the
     * grown scale up to 748 and reaches unit scale at 772, 24 units later. introShrink reads the
     * same window.
     */
    public static final float STAFF_SHRINK_FROM = 748f, STAFF_SHRINK_TO = 772f;

    /** Smoothstep from a to b, clamped to [0, 1]. */
    private static float ease(float a, float b, float age) {
        // Maps age into the window and clamps it, so any age at or before a gives 0 and any age at
        // or after b gives 1. Callers must pass b greater than a, and every call here does,
        // because equal bounds would divide by zero. With the intro window, age 760 gives (760 -
        // 748) / 24 = 0.5.
        float t = Math.min(1f, Math.max(0f, (age - a) / (b - a)));
        // The curve 3t^2 - 2t^3 has zero slope at t = 0 and t = 1, so slides and scales built on
        // it start and stop gently. t = 0.5 stays 0.5, and t = 0.25 becomes 0.0625 × 2.5 =
        // 0.15625.
        return t * t * (3 - 2 * t);
    }

    /** 0 before the intro shrink window, 1 after it. */
    public static float introShrink(float age) {
        // staffTrack builds its scale column from this same function. At age 760 both give
        // progress 0.5, and the keyed scale there is 1.35 - 0.35 × 0.5 = 1.175.
        return ease(STAFF_SHRINK_FROM, STAFF_SHRINK_TO, age);
    }

    /** Shrink window and slide of the catch clip. */
    public static final float CATCH_SHRINK_FROM = 1f, CATCH_SHRINK_TO = 7f;
    /**
     * Starting slide of the catch track. Together with the 1.6 scale in catchTrack it equals the
     * constant (6, 1.6) staff keys of clip 7, so clip 57 starts with the staff where clip 7 holds
     * it.
     */
    static final float CATCH_SLIDE = 6f;

    /**
     * Catch shrink progress: 0 up to age 1, 0.5 at age 4 since (4 - 1) / 6 = 0.5, and 1 from age 7
     * on.
     */
    public static float catchShrink(float age) {
        return ease(CATCH_SHRINK_FROM, CATCH_SHRINK_TO, age);
    }

    /** Staff (time, slide, scale) keys for the intro clip. */
    private static float[] staffTrack() {
        // Grown staff scale used by every intro key before the shrink. The sampled section below
        // blends it to exactly 1 once introShrink reaches 1.
        float S = 1.35f;                        // grown staff scale
        // lift equals drawAt (744) in the static block, and lift + 9 and lift + 24 equal catchAt
        // and settleAt. The slide curve and the drawn and upright pose keys therefore share
        // breakpoints, and changing only one side would put them out of step.
        float hold = STAFF_SHRINK_FROM, lift = 744f;
        // Each entry is one (time, slide, scale) triple, added in ascending time order and
        // flattened at the end.
        List<float[]> k = new ArrayList<>();
        k.add(new float[]{0, 0, S});
        // The keys at 646 and 660 fall on the times of clip 1's driving and plant pose keys. The
        // key at 690 falls on the guard key, where the slide first moves to -3.
        k.add(new float[]{646, 0, S});
        k.add(new float[]{660, 0, S});
        k.add(new float[]{690, -3, S});
        // Sampled slide: held back, swung forward, then eased home while the staff shrinks.
        float hi = -3f, lo = 2f;
        // With lift 744 and hold 748, the loop runs from min(744, 748) - 4 = 740 to max(772, 768)
        // + 4 = 776 in steps of 2, which gives 19 samples. All of them lie after the 690 key and
        // before the 800 key, so time order holds. Whole-number steps of 2 stay exact in float.
        for (float t = Math.min(lift, hold) - 4; t <= Math.max(STAFF_SHRINK_TO, lift + 24) + 4; t += 2f) {
            // The slide is -3 up to lift, eases to +2 between 744 and 753, then eases from 2 back
            // to 0 between 753 and 768. For example, t = 748 gives a window fraction of 4/9 ≈
            // 0.44, smoothed to about 0.42, so x ≈ -3 + 5 × 0.42 ≈ -0.9. From t = 768 on, x is 0.
            float x = t <= lift ? hi
                    : t <= lift + 9 ? hi + (lo - hi) * ease(lift, lift + 9, t)
                    : lo - lo * ease(lift + 9, lift + 24, t);
            // The scale moves from S toward 1 by shrink progress: 1.35 for t ≤ 748, 1.175 at t =
            // 760, and 1 for t ≥ 772.
            k.add(new float[]{t, x, S + (1 - S) * introShrink(t)});
        }
        // The last sample, at 776, already has slide 0 and scale 1, so this key keeps unit size
        // through to 800.
        k.add(new float[]{800, 0, 1});                  // back to unit
        // Flattens 4 fixed keys, 19 samples and 1 end key into 3 × 24 = 72 floats, copying triple
        // i to offset i × 3.
        float[] out = new float[k.size() * 3];
        for (int i = 0; i < k.size(); i++) System.arraycopy(k.get(i), 0, out, i * 3, 3);
        return out;
    }

    /** Staff (time, slide, scale) keys for the catch: slides in and shrinks back to unit size. */
    private static float[] catchTrack() {
        // Start scale, equal to clip 7's constant staff scale of 1.6.
        float S = 1.6f;
        List<Float> k = new ArrayList<>();
        // Samples t = 0 through 9 in steps of 1, giving ten triples that span clip 57's keys from
        // 0 to 9. t = 0 gives slide 6 and scale 1.6. t = 4 gives progress 0.5, slide 3 and scale
        // 1.3. From t = 7 on, the slide is 0 and the scale is 1.
        for (float t = 0; t <= CATCH_SHRINK_TO + 2; t += 1) {
            float s = catchShrink(t);
            k.add(t);
            k.add(CATCH_SLIDE * (1 - s));
            k.add(S + (1 - S) * s);
        }
        // Unboxes the 30 Float values in order. Unlike staffTrack, each triple was appended as
        // three separate entries, so no regrouping is needed.
        float[] out = new float[k.size()];
        for (int i = 0; i < out.length; i++) out[i] = k.get(i);
        return out;
    }

    /**
     * The static block fills slots 0 to 58 and 100 to 105. Every other slot stays null, and clip()
     * returns that null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[110];

    static {
        // One of only three clips that call loop. Its first and last keys are both STANCE, so the
        // wrap point matches.
        CLIPS[0] = Clip.of(60).loop()                                       // idle
                .key(0, STANCE).key(30, STANCE.r("chest", 7f, 6f, 0).r("head", -12f, -4f, 0)
                        .r("right_forearm", -38f, 0, 0).r("left_forearm", -34f, 0, 0))
                .key(60, STANCE).build();

        // Each rot and pos list reads in groups of four: a time, then three values. The right and
        // left leg and shin lists use the same values half a cycle apart. Every list's last group
        // repeats its first, so the loop wraps cleanly. The body position rises to 0.7 at 5 and
        // 15, twice per cycle.
        CLIPS[WALK] = Clip.of(20).loop()                                    // walk cycle
                .rot("right_leg", 0, -28, 0, 0, 5, 0, 0, 0, 10, 26, 0, 0, 15, 0, 0, 0, 20, -28, 0, 0)
                .rot("right_shin", 0, 10, 0, 0, 5, 30, 0, 0, 10, 14, 0, 0, 15, 4, 0, 0, 20, 10, 0, 0)
                .rot("left_leg", 0, 26, 0, 0, 5, 0, 0, 0, 10, -28, 0, 0, 15, 0, 0, 0, 20, 26, 0, 0)
                .rot("left_shin", 0, 14, 0, 0, 5, 4, 0, 0, 10, 10, 0, 0, 15, 30, 0, 0, 20, 14, 0, 0)
                .rot("left_arm", 0, -22, 0, 0, 10, 20, 0, 0, 20, -22, 0, 0)
                .rot("right_arm", 0, 8, 0, 0, 10, -8, 0, 0, 20, 8, 0, 0)
                .rot("chest", 0, 0, -6, 0, 10, 0, 6, 0, 20, 0, -6, 0)
                .pos("body", 0, 0, 0, 0, 5, 0, 0.7f, 0, 10, 0, 0, 0, 15, 0, 0.7f, 0, 20, 0, 0, 0)
                .build();

        // === Intro (action 1) ===
        Pose stone = new Pose().r("body", 10, 0, 0).r("chest", 6, 0, 0).r("head", -6, 0, 0)
                .r("right_arm", -12f, 0, 14f).r("right_forearm", -22f, 0, 0)
                .r("left_arm", -10f, 0, -14f).r("left_forearm", -24f, 0, 0)
                .r("right_leg", -6f, 0, 6f).r("right_shin", 10f, 0, 0)
                .r("left_leg", 6f, 0, -6f).r("left_shin", 8f, 0, 0);
        // strain and gather chain from stone rather than STANCE. Clip 1 holds stone from 0 to 84,
        // then reaches strain at 114 and gather at 125.
        Pose strain = stone.r("body", 6f, 0, 0).r("chest", -2f, 0, 0).r("head", -16f, 0, 0)
                .r("right_arm", -16f, 0, 24f).r("right_forearm", -30f, 0, 0)
                .r("left_arm", -14f, 0, -24f).r("left_forearm", -32f, 0, 0);
        Pose gather = stone.r("body", 18f, 0, 0).r("chest", 10f, 0, 0).r("head", 6f, 0, 0)
                .r("right_arm", -30f, 0, 10f).r("right_forearm", -75f, 0, 0)
                .r("left_arm", -30f, 0, -10f).r("left_forearm", -75f, 0, 0)
                .r("right_leg", -14f, 0, 8f).r("right_shin", 24f, 0, 0)
                .r("left_leg", 10f, 0, -8f).r("left_shin", 22f, 0, 0);
        // flung and forming start from STANCE, so they carry its staff entry even though the intro
        // hides the staff until 428.
        Pose flung = STANCE.r("body", -10f, 0, 0).r("chest", -14f, 0, 0).r("head", 8f, 0, 0)
                .r("right_arm", -32f, 0, 58f).r("right_forearm", -48f, 0, 0)
                .r("left_arm", -32f, 0, -58f).r("left_forearm", -48f, 0, 0)
                .r("right_leg", -8f, 0, 12f).r("right_shin", 10f, 0, 0)
                .r("left_leg", 8f, 0, -12f).r("left_shin", 10f, 0, 0);          // arms flung wide
        Pose forming = STANCE.r("body", -6f, 0, 0).r("chest", -6f, 0, 0).r("head", -8f, 0, 0)
                .r("right_arm", -22f, 0, 46f).r("right_forearm", -24f, 0, 0)
                .r("left_arm", -22f, 0, -46f).r("left_forearm", -24f, 0, 0);
        // The time of hold's first key, 428, is also the cutoff staffAway uses for action 1, so
        // the two values must change together.
        Pose hold = STANCE.r("right_arm", -80f, 0, 10f).r("right_forearm", -10f, 0, 0)
                .staff(0, 34f, 0);
        Pose hang = STANCE.r("body", 24f, 0, 0).r("chest", 8f, 0, 0).r("head", 24f, 0, 0)
                .r("right_arm", 10f, 0, 22f).r("right_forearm", -20f, 0, 0)
                .r("left_arm", 10f, 0, -22f).r("left_forearm", -24f, 0, 0)
                .r("right_leg", -30f, 0, 4f).r("right_shin", 40f, 0, 0)
                .r("left_leg", 8f, 0, -4f).r("left_shin", 30f, 0, 0);
        Pose reaching = STANCE.r("body", 4f, -6f, 0).r("chest", 2f, -8f, 0).r("head", -8f, 0, 0)
                .r("right_arm", -95f, 0, 18f).r("right_forearm", -18f, 0, 0);
        Pose brandish = STANCE.r("body", 2f, 0, 0).r("chest", -2f, 10f, 0).r("head", -6f, -6f, 0)
                .r("right_arm", -58f, 0, 40f).r("right_forearm", -18f, 0, 0).staff(0, 44f, 0)
                .r("left_arm", -8f, 0, -24f).r("left_forearm", -22f, 0, 0)
                .r("right_leg", -12f, 0, 6f).r("right_shin", 22f, 0, 0)
                .r("left_leg", 6f, 0, -6f).r("left_shin", 16f, 0, 0);
        Pose driving = STANCE.r("body", 8f, 0, 0).r("chest", 4f, 0, 0).r("head", -16f, 0, 0)
                .r("right_arm", -120f, 0, 22f).r("right_forearm", -10f, 0, 0).staff(0, 0, 0)
                .r("left_arm", -20f, 0, -40f).r("left_forearm", -20f, 0, 0);
        // guard chains from plant, and drawn chains from guard, so all three keep plant's staff(0,
        // 0, 0) unless they override it. drawn does override it.
        Pose plant = STANCE.r("body", 16f, 0, 0).r("chest", 6f, 0, 0).r("head", -20f, 0, 0)
                .r("right_arm", -70f, 0, 12f).r("right_forearm", -14f, 0, 0).staff(0, 0, 0)
                .r("left_arm", -10f, 0, -36f).r("left_forearm", -20f, 0, 0)
                .r("right_leg", -30f, 0, 6f).r("right_shin", 40f, 0, 0)
                .r("left_leg", 22f, 0, -6f).r("left_shin", 34f, 0, 0);          // staff planted
        Pose guard = plant.r("body", 10f, 0, 0).r("chest", 2f, 0, 0).r("head", -12f, 0, 0)
                .r("right_leg", -22f, 0, 6f).r("right_shin", 30f, 0, 0)
                .r("left_leg", 16f, 0, -6f).r("left_shin", 26f, 0, 0);          // setting the stance
        // Breakpoints of the staff draw: 744, 753 and 768. They equal lift, lift + 9 and lift + 24
        // in staffTrack, so the drawn and upright keys land where the slide swings forward and
        // returns home.
        float drawAt = 744f, catchAt = drawAt + 9f, settleAt = catchAt + 15f;
        Pose drawn = guard.r("body", 6f, 0, 0).r("chest", 0, 0, 0).r("head", -14f, 0, 0)
                .r("right_arm", -128f, 0, 14f).r("right_forearm", -8f, 0, 0).staff(0, 8f, 0)
                .r("right_leg", -14f, 0, 6f).r("right_shin", 20f, 0, 0)
                .r("left_leg", 14f, 0, -6f).r("left_shin", 16f, 0, 0);           // staff drawn up
        Pose upright = STANCE.r("body", 6f, 0, 0).r("chest", 2f, 6f, 0).r("head", -10f, -4f, 0)
                .r("right_arm", -92f, 0, 16f).r("right_forearm", -14f, 0, 0).staff(8f, 14f, 0);

        // Key times rise strictly from 0 to 800. catchAt and settleAt fall between the 744 and 784
        // keys, and the last two keys are both STANCE. The staff column comes from staffTrack,
        // which starts at scale 1.35 and ends at 1 at 800.
        CLIPS[1] = Clip.of(800)
                .key(0, stone).key(84, stone)
                .key(114, strain).key(120, strain)
                .key(125, gather).key(134, flung).key(150, flung.r("head", 4f, 0, 0))
                .key(164, forming.r("body", -10f, 0, 0).r("head", 0, 0, 0)
                        .r("right_arm", -40f, 0, 60f).r("left_arm", -40f, 0, -60f))
                .key(200, forming).key(240, hang).key(300, hang.r("head", 18f, 0, 0))
                .key(330, STANCE.r("body", -2f, 0, 0).r("right_arm", -40f, 0, 18f)
                        .r("right_forearm", -20f, 0, 0))
                .key(360, reaching).key(420, reaching)
                .key(428, hold).key(446, hold.r("head", -6f, 0, 0))
                .key(484, hold.r("head", -4f, 10f, 0))
                .key(502, hold.r("head", -10f, -32f, 0))
                .key(530, hold.r("head", -10f, -32f, 0)).key(546, hold.r("head", -6f, -8f, 0))
                .key(556, hold).key(590, brandish).key(628, brandish.r("head", -10f, 0, 0))
                .key(646, driving).key(660, plant).key(690, guard)
                .key(drawAt, guard).key(catchAt, drawn).key(settleAt, upright)
                // back to stance at the end
                .key(784, STANCE).key(800, STANCE)
                .staff(staffTrack())
                .build();

        // The last key is the same expression that clip 3 opens with, LOW_LEFT with body 14, -15,
        // so the end of this clip matches the start of that one.
        CLIPS[2] = Clip.of(12)                                              // high to low
                .key(0, STANCE).key(4, HIGH_RIGHT).key(6, LOW_LEFT).key(12, LOW_LEFT.r("body", 14f, -15f, 0))
                .build();

        // Ends on plain SWING_RIGHT, the first key of clip 4.
        CLIPS[3] = Clip.of(11)                                              // low to high
                .key(0, LOW_LEFT.r("body", 14f, -15f, 0)).key(3, SWING_LEFT)
                .key(5, SWING_RIGHT.r("right_arm", -74f, 0, 70f)).key(11, SWING_RIGHT)
                .build();

        // The body spin call covers 3 to 9 about 'y' with -360, the same arguments as the spinning
        // kick in clip 17, inside this clip's 0 to 14 keys.
        CLIPS[4] = Clip.of(14)                                              // right to left, spinning
                .key(0, SWING_RIGHT).key(3, SWING_RIGHT.r("body", 18f, 30f, 0))
                .key(7, SWING_LEFT.r("right_arm", -84f, 0, 30f).staff(92f, -20f, 0))
                .key(10, SWING_LEFT).key(14, SWING_LEFT.r("body", 10f, -10f, 0))
                .spin("body", 'y', 3, 9, -360f)
                .build();

        // Staff triples: slide 0 until 8, then 12 from 10 to 14 while the SLAM keys hold, then 4
        // at 18. The scale stays 1 throughout.
        CLIPS[5] = Clip.of(18)                                              // left to overhead, then slam down
                .key(0, SWING_LEFT).key(6, OVERHEAD).key(8, OVERHEAD.p("body", 0, 3, 0).r("body", -14f, 0, 0))
                .key(10, SLAM.staff(156f, 0, 0)).key(14, SLAM).key(18, SLAM.r("body", 20f, 0, 0))
                .staff(0, 0, 1f, 8, 0, 1f, 10, 12, 1f, 14, 12, 1f, 18, 4, 1f)
                .build();

        // The staff spin from 2 to 14 with 1440 sits inside the 0 to 16 keys, while the keys at 4
        // and 12 keep the arm raised.
        CLIPS[6] = Clip.of(16)                                              // staff spun overhead
                .key(0, STANCE)
                .key(4, STANCE.r("right_arm", -172f, 0, 8f).r("right_forearm", -6f, 0, 0)
                        .staff(-90f, 0, 0).r("head", -24f, 0, 0).r("chest", -6f, 20f, 0))
                .key(12, STANCE.r("right_arm", -176f, 0, 10f).r("right_forearm", -4f, 0, 0)
                        .staff(-90f, 0, 0).r("head", -20f, 0, 0).r("chest", -8f, 25f, 0))
                .key(16, STANCE.r("right_arm", -120f, 0, 6f).r("right_forearm", -10f, 0, 0)
                        .staff(-60f, 0, 0).r("chest", 10f, -10f, 0))
                .spin("staff", 'y', 2, 14, 1440f)
                .build();

        // still is the base of both clip 7 and clip 57, so clip 57's first key equals clip 7's key
        // at 16.
        Pose still = STANCE.r("body", 4f, 0, 0).r("chest", -2f, 6f, 0).r("head", -14f, 0, 0)
                .r("right_arm", -128f, 0, 20f).r("right_forearm", -14f, 0, 0).staff(6f, 48f, 0);
        // The staff triples hold slide 6 and scale 1.6 at 0 and 70, the values catchTrack starts
        // from through CATCH_SLIDE and its own S. staffAway reports the staff hidden for action 7
        // at every age.
        CLIPS[7] = Clip.of(70)
                .key(0, STANCE.r("body", 18f, 0, 0).r("right_arm", -80f, 0, 4f)
                        .r("right_forearm", -4f, 0, 0).r("chest", 10f, -25f, 0))
                .key(6, STANCE.r("right_arm", -50f, 0, 22f).r("right_forearm", -40f, 0, 0))
                .key(16, still)
                .key(70, still.r("head", -10f, 0, 0))
                .staff(0, 6f, 1.6f, 70, 6f, 1.6f)
                .build();
        // jolt chains p calls onto still and is used only at time 2 of clip 57, between still keys
        // at 0 and 4.
        Pose jolt = still.p("right_arm", 0, -1.6f, 1.2f).p("body", 0, -0.6f, 0);
        // lower is clip 57's final key, at 9, which is also the last time catchTrack samples.
        Pose lower = still.r("right_arm", -104f, 0, 20f).r("right_forearm", -16f, 0, 0)
                .staff(14f, 42f, 0);
        // The keys span 0 to 9, the same range as catchTrack's ten samples. The staff reaches
        // slide 0 and scale 1 by 7 while the pose still holds, and the body lowers only at 9.
        CLIPS[57] = Clip.of(9)                                              // staff catch
                .key(0, still).key(2, jolt).key(4, still).key(7, still).key(9, lower)
                .staff(catchTrack())
                .build();

        // The staff spin from 2 to 10 with 720 ends before the THRUST_BACK key at 12. That key
        // differs from clip 9's first key only in its chest values.
        CLIPS[8] = Clip.of(12)
                .key(0, STANCE).key(3, STANCE.r("right_arm", -84f, 0, 6f).r("right_forearm", -6f, 0, 0)
                        .staff(0, 0, 0).r("chest", 4f, -10f, 0))
                .key(12, THRUST_BACK.r("chest", 4f, 20f, 0))
                .spin("staff", 'y', 2, 10, 720f)
                .build();

        // The slide holds 0 until 2, is 10 from 3 to 6 around the THRUST key, and is 0 again at 9.
        // The last pose equals clip 10's first key.
        CLIPS[9] = Clip.of(9)                                               // thrust
                .key(0, THRUST_BACK).key(3, THRUST).key(9, THRUST.r("body", 10f, 0, 0))
                .staff(0, 0, 1f, 2, 0, 1f, 3, 10, 1f, 6, 10, 1f, 9, 0, 1f)
                .build();

        // The slide moves to -8 at 5 and stays there, the value clip 11's staff track starts from.
        CLIPS[10] = Clip.of(14)
                .key(0, THRUST.r("body", 10f, 0, 0))
                .key(5, THRUST_BACK.r("body", 22f, 0, 0).r("chest", 8f, 45f, 0)
                        .r("right_leg", 28f, 0, 6f).r("right_shin", 50f, 0, 0)
                        .r("left_leg", -34f, 0, -6f).r("left_shin", 46f, 0, 0))
                .key(14, THRUST_BACK.r("body", 24f, 0, 0).r("chest", 8f, 48f, 0)
                        .r("right_leg", 30f, 0, 6f).r("right_shin", 52f, 0, 0)
                        .r("left_leg", -36f, 0, -6f).r("left_shin", 48f, 0, 0))
                .staff(0, 0, 1f, 5, -8f, 1f, 14, -8f, 1f)
                .build();

        // Between 0 and 2 the staff goes to slide 57 and scale 3.5 and holds until 7. It then
        // drops to 1.1 at 11 and returns to 1 with slide 0 at 14, as the pose returns to STANCE.
        CLIPS[11] = Clip.of(14)
                .key(0, THRUST_BACK.r("body", 24f, 0, 0).r("chest", 8f, 48f, 0))
                .key(2, THRUST.r("body", 22f, 0, 0).r("right_leg", -50f, 0, 4f)
                        .r("right_shin", 30f, 0, 0))
                .key(8, THRUST.r("body", 20f, 0, 0))
                .key(14, STANCE)
                .staff(0, -8f, 1f, 2, 57f, 3.5f, 7, 57f, 3.5f, 11, 4f, 1.1f, 14, 0, 1f)
                .build();

        // The keys at 3 and 14 differ only slightly, so most of the motion between them comes from
        // the staff spin from 2 to 13.
        CLIPS[12] = Clip.of(14)
                .key(0, STANCE)
                .key(3, STANCE.r("right_arm", -20f, 0, 72f).r("right_forearm", -10f, 0, 0)
                        .staff(90f, 0, 0).r("chest", 4f, 20f, 0))
                .key(14, STANCE.r("right_arm", -24f, 0, 74f).r("right_forearm", -8f, 0, 0)
                        .staff(90f, 0, 0).r("chest", 4f, 24f, 0).r("body", 14f, 0, 0))
                .spin("staff", 'y', 2, 13, 720f)
                .build();

        // The 360 spin about 'x' runs from 3 to 11, while the keys at 4 and 10 use tucked poses.
        // The last key unfolds the legs on an OVERHEAD base, and clip 14 opens on plain OVERHEAD.
        CLIPS[13] = Clip.of(16)                                             // bar overhead, backflip
                .key(0, STANCE.r("right_arm", -150f, 0, 10f).r("left_arm", -150f, 0, -10f)
                        .r("right_forearm", -10f, 0, 0).r("left_forearm", -20f, 0, 0).staff(170f, 0, 0)
                        .r("right_leg", -30f, 0, 6f).r("right_shin", 60f, 0, 0)
                        .r("left_leg", -30f, 0, -6f).r("left_shin", 60f, 0, 0))
                .key(4, tucked(STANCE.r("right_arm", -170f, 0, 10f).r("left_arm", -170f, 0, -10f)
                        .staff(180f, 0, 0)))
                .key(10, tucked(OVERHEAD))
                .key(16, OVERHEAD.r("right_leg", -30f, 0, 6f).r("right_shin", 40f, 0, 0)
                        .r("left_leg", 10f, 0, -6f).r("left_shin", 30f, 0, 0))
                .spin("body", 'x', 3, 11, 360f)
                .build();

        // The slide jumps to 12 by time 1 with the SLAM keys and returns to 0 at 10. The last key
        // is the same expression clip 15 opens with.
        CLIPS[14] = Clip.of(10)                                             // slam
                .key(0, OVERHEAD).key(1, SLAM.staff(160f, 0, 0)).key(6, SLAM)
                .key(10, SLAM.r("body", 16f, 0, 0))
                .staff(0, 0, 1f, 1, 12f, 1f, 6, 12f, 1f, 10, 0, 1f)
                .build();

        CLIPS[15] = Clip.of(18)                                             // sweep right and left
                .key(0, SLAM.r("body", 16f, 0, 0)).key(3, SWING_RIGHT)
                .key(5, SWING_LEFT).key(10, SWING_LEFT.r("chest", 6f, -60f, 0))
                .key(13, SWING_RIGHT.r("right_arm", -74f, 0, 70f)).key(18, STANCE)
                .build();

        // Slide 40 and scale 3 hold from 3 to 18, the same span as the body spin about 'y'. Both
        // return to 0 and 1 with STANCE at 22.
        CLIPS[16] = Clip.of(22)
                .key(0, STANCE)
                .key(3, STANCE.r("right_arm", -10f, 0, 62f).r("right_forearm", -6f, 0, 0)
                        .staff(150f, 60f, 0).r("body", 14f, 0, 6f))       // bar jutting sideways
                .key(18, STANCE.r("right_arm", -10f, 0, 64f).r("right_forearm", -6f, 0, 0)
                        .staff(150f, 60f, 0).r("body", 14f, 0, 6f))
                .key(22, STANCE)
                .spin("body", 'y', 3, 18, -360f)
                .staff(0, 0, 1f, 3, 40f, 3f, 18, 40f, 3f, 22, 0, 1f)
                .build();

        // The keys at 4 and 10 are identical chains, so between them the pose holds while the body
        // spin from 3 to 9 turns it.
        CLIPS[17] = Clip.of(12)                                             // spinning kick
                .key(0, STANCE)
                .key(4, STANCE.r("body", 24f, 0, -10f).r("right_leg", -20f, 0, 60f)
                        .r("right_shin", 10f, 0, 0).r("left_leg", -60f, 0, -10f)
                        .r("left_shin", 110f, 0, 0).r("left_arm", -40f, 0, -50f)
                        .r("right_arm", -150f, 0, 30f).staff(-30f, 0, 0))
                .key(10, STANCE.r("body", 24f, 0, -10f).r("right_leg", -20f, 0, 60f)
                        .r("right_shin", 10f, 0, 0).r("left_leg", -60f, 0, -10f)
                        .r("left_shin", 110f, 0, 0).r("left_arm", -40f, 0, -50f)
                        .r("right_arm", -150f, 0, 30f).staff(-30f, 0, 0))
                .key(12, tucked(STANCE))
                .spin("body", 'y', 3, 9, -360f)
                .build();

        // airKickR and airKickL mirror each other. The kicking leg switches side and its third
        // value changes sign, while the arm values are the same. Both start from tucked(STANCE),
        // so the other leg stays tucked.
        Pose airKickR = tucked(STANCE).r("body", -10f, 0, 0).r("right_leg", -95f, 0, 10f)
                .r("right_shin", 0, 0, 0).r("right_arm", -60f, 0, 70f)
                .r("left_arm", -60f, 0, -70f);
        Pose airKickL = tucked(STANCE).r("body", -10f, 0, 0).r("left_leg", -95f, 0, -10f)
                .r("left_shin", 0, 0, 0).r("right_arm", -60f, 0, 70f)
                .r("left_arm", -60f, 0, -70f);
        // The three kicks, at 5, 11 and 17, go right, left, right, with snap-back keys between
        // them. A single -1080 body spin spans 1 to 20.
        CLIPS[18] = Clip.of(22)                                             // kick salvo
                .key(0, tucked(STANCE))
                .key(5, airKickR)                                                 // kick #1
                .key(8, tucked(STANCE).r("body", -6f, 0, 0))                      // snap back
                .key(11, airKickL)                                                // kick #2
                .key(14, tucked(STANCE).r("body", -6f, 0, 0))
                .key(17, airKickR)                                                // kick #3
                .key(22, tucked(STANCE))
                .spin("body", 'y', 1, 20, -1080f)
                .build();

        CLIPS[19] = Clip.of(13)
                .key(0, SWING_RIGHT.r("right_leg", -30f, 0, 8f).r("right_shin", 50f, 0, 0)
                        .r("left_leg", -10f, 0, -8f).r("left_shin", 50f, 0, 0))    // legs tucked
                .key(3, SWING_RIGHT)
                .key(5, SWING_LEFT)
                .key(13, STANCE)
                .build();

        // rock is the last key of clip 20 and the first key of clips 21 and 22.
        Pose rock = STANCE.r("body", 16f, 0, 0).r("chest", 8f, 0, 0).r("head", 6f, 0, 0)
                .r("right_arm", -60f, 0, 10f).r("right_forearm", -60f, 0, 0).staff(4f, 0, 0)
                .r("left_arm", -70f, 0, -6f).r("left_forearm", -70f, 0, 0)
                .r("right_leg", -10f, 0, 20f).r("right_shin", 36f, 0, 0)
                .r("left_leg", -10f, 0, -20f).r("left_shin", 36f, 0, 0);
        CLIPS[20] = Clip.of(50)
                .key(0, STANCE).key(5, rock.r("head", 12f, 0, 0)).key(50, rock)
                .build();
        CLIPS[21] = Clip.of(10).key(0, rock).key(10, STANCE).build();
        // jab chains from grab. Clip 22 alternates between them at 10/14, 17/21 and 24/28,
        // changing the jab slightly each time, and ends holding grab, the pose clip 23 starts
        // from.
        Pose grab = STANCE.r("body", 12f, 0, 0).r("chest", 6f, -30f, 0)
                .r("left_arm", -96f, 0, -6f).r("left_forearm", -10f, 0, 0)
                .r("right_arm", -30f, 0, 20f).r("right_forearm", -80f, 0, 0).staff(-90f, 0, 0);
        Pose jab = grab.r("chest", 10f, 20f, 0).r("right_arm", -90f, 0, 10f).r("right_forearm", -10f, 0, 0)
                .staff(-90f, 0, 0);
        CLIPS[22] = Clip.of(34)                                             // grab and jabs
                .key(0, rock)
                .key(5, grab).key(9, grab)
                .key(10, jab).key(14, grab)
                .key(17, jab.r("head", -10f, 10f, 0)).key(21, grab)
                .key(24, jab.r("right_arm", -100f, 0, 10f)).key(28, grab)
                .key(34, grab)
                .build();
        CLIPS[23] = Clip.of(14)
                .key(0, grab).key(3, grab.r("chest", 6f, -50f, 0))
                .key(5, grab.r("chest", 0, 40f, 0).r("left_arm", -160f, 0, -40f).r("body", 0, 20f, 0))
                .key(14, STANCE)
                .build();

        // reach is used only in clip 24, whose last key is SHOULDER, the pose clip 25 both starts
        // and ends on.
        Pose reach = STANCE.r("left_arm", -165f, 0, -10f).r("left_forearm", -80f, 0, 0)
                .r("head", -4f, 10f, 0);
        CLIPS[24] = Clip.of(26)
                .key(0, STANCE).key(5, reach).key(7, reach.r("left_arm", -150f, 0, -14f)
                        .r("left_forearm", -60f, 0, 0))
                .key(11, STANCE.r("left_arm", -100f, 0, 10f).r("left_forearm", -120f, 0, 0)
                        .r("head", 6f, 0, 0))
                .key(14, STANCE.r("left_arm", -84f, 0, -4f).r("left_forearm", -10f, 0, 0)
                        .r("head", -6f, 0, 0).r("chest", 10f, -20f, 0))
                .key(20, STANCE.r("left_arm", -80f, 0, -6f).r("left_forearm", -10f, 0, 0)
                        .r("chest", 8f, -20f, 0))
                .key(26, SHOULDER).build();

        // The first and last keys are equal, but this clip does not call loop.
        CLIPS[25] = Clip.of(44)
                .key(0, SHOULDER).key(22, SHOULDER.r("head", -2f, -14f, 6f)).key(44, SHOULDER)
                .build();
        CLIPS[26] = Clip.of(9)                                              // jump up
                .key(0, STANCE).key(3, tucked(STANCE).r("body", -16f, 0, 0))
                .key(7, STANCE.r("body", 20f, 0, 0).r("right_shin", 50f, 0, 0).r("left_shin", 50f, 0, 0))
                .key(9, STANCE).build();

        // cast is the first key of clips 28, 30 and 52 and the last key of clips 27 and 51.
        Pose cast = STANCE.r("chest", 4f, -35f, 0).r("head", -10f, 30f, 0)
                .r("left_arm", -100f, 0, -12f).r("left_forearm", -18f, 0, 0)
                .r("right_arm", 6f, 0, 18f).r("right_forearm", -20f, 0, 0).staff(160f, 0, 0);
        CLIPS[27] = Clip.of(18)
                .key(0, STANCE).key(6, cast)
                .key(11, cast.r("left_arm", -94f, 0, -12f))
                .key(12, cast.r("left_arm", -104f, 0, -10f).r("left_forearm", -6f, 0, 0))
                .key(18, cast).build();
        // Ends on OVERHEAD, the first key of clip 29.
        CLIPS[28] = Clip.of(8)
                .key(0, cast)
                .key(3, tucked(STANCE.r("body", 30f, 0, 0).r("right_arm", -130f, 0, 30f)
                        .r("left_arm", 30f, 0, -30f).staff(-40f, 0, 0)))
                .key(8, OVERHEAD).build();
        // The slide is 0 until 11, 12 from 12 to 16 with the SLAM keys, and back to 0 with STANCE
        // at 20.
        CLIPS[29] = Clip.of(20)                                             // overhead into slam
                .key(0, OVERHEAD)
                .key(10, OVERHEAD.r("body", -14f, 0, 0).r("chest", -14f, 0, 0))
                .key(12, SLAM.staff(156f, 0, 0)).key(16, SLAM).key(20, STANCE)
                .staff(0, 0, 1f, 11, 0, 1f, 12, 12, 1f, 16, 12, 1f, 20, 0, 1f)
                .build();
        CLIPS[30] = Clip.of(40)
                .key(0, cast).key(10, SHOULDER).key(40, SHOULDER.r("head", -4f, 10f, 0)).build();

        // ride chains from LEVEL. Clip 31 ends on it, clips 32 and 33 start from it, and carry for
        // clip 35 chains from it.
        Pose ride = LEVEL.r("body", 18f, 0, 0).r("right_leg", -24f, 0, 10f).r("right_shin", 30f, 0, 0)
                .r("left_leg", 24f, 0, -10f).r("left_shin", 30f, 0, 0);
        CLIPS[31] = Clip.of(12)
                .key(0, STANCE.r("right_shin", 50f, 0, 0).r("left_shin", 50f, 0, 0).r("body", 20f, 0, 0))
                .key(4, tucked(LEVEL))                              // bar level, tip forward
                .key(12, ride)
                .build();
        CLIPS[32] = Clip.of(24)
                .key(0, ride).key(12, ride.r("body", 22f, 0, 6f).r("head", -18f, 10f, 0)).key(24, ride).build();
        CLIPS[33] = Clip.of(14)
                .key(0, ride).key(4, ride.r("body", 40f, 0, 0).r("right_arm", -80f, 0, 4f)
                        .r("right_forearm", -4f, 0, 0).staff(110f, 0, 0)
                        .r("left_arm", -70f, 0, -10f))
                .key(14, ride.r("body", 46f, 0, 0).r("right_arm", -82f, 0, 4f)
                        .r("right_forearm", -4f, 0, 0).staff(112f, 0, 0).r("left_arm", -70f, 0, -10f))
                .build();
        // The body spin from 3 to 8 covers the swing keys, and the slide is 12 only from 16 to 20,
        // the span of the SLAM keys.
        CLIPS[34] = Clip.of(24)                                             // spinning sweep, then slam
                .key(0, tucked(STANCE)).key(3, SWING_RIGHT)
                .key(6, SWING_LEFT.r("right_arm", -84f, 0, 30f))
                .key(9, SWING_LEFT)
                .key(13, OVERHEAD)
                .key(16, SLAM.staff(156f, 0, 0)).key(20, SLAM).key(24, STANCE)
                .spin("body", 'y', 3, 8, -360f)
                .staff(0, 0, 1f, 15, 0, 1f, 16, 12, 1f, 20, 12, 1f, 24, 0, 1f)
                .build();

        // carry is clip 35's base. staffAway hides the staff for action 35 from 18, the time of
        // the wind-up key.
        Pose carry = ride.r("left_arm", -95f, 0, -4f).r("left_forearm", -10f, 0, 0)
                .r("right_arm", -40f, 0, 30f).r("right_forearm", -40f, 0, 0)
                .staff(90f, -60f, 0);
        CLIPS[35] = Clip.of(26)
                .key(0, carry).key(16, carry.r("head", -20f, 0, 0))
                .key(18, carry.r("left_arm", -175f, 0, -20f)              // winds up...
                        .r("right_arm", -175f, 0, 20f).r("head", -40f, 0, 0))
                .key(26, carry.r("left_arm", -150f, 0, -30f)              // ...hammers down
                        .r("right_arm", -150f, 0, 30f).r("head", -45f, 0, 0))
                .build();
        // staffAway hides the staff for action 36 before age 3. The last key, SLAM with body 30,
        // is clip 58's first key.
        CLIPS[36] = Clip.of(18)
                .key(0, tucked(OVERHEAD.r("head", -30f, 0, 0))).key(5, tucked(OVERHEAD))
                .key(10, SLAM.staff(165f, 0, 0)).key(14, SLAM.r("body", 40f, 0, 0)).key(18, SLAM.r("body", 30f, 0, 0))
                .staff(0, 0, 1f, 9, 0, 1f, 10, 14, 1f, 18, 14, 1f)
                .build();
        Pose standing = STANCE.r("right_arm", -40f, 0, 16f).r("right_forearm", -30f, 0, 0)
                .r("left_arm", -30f, 0, -14f).r("left_forearm", -20f, 0, 0);
        // staffAway hides the staff for action 58 from 6 up to but not including 22, the times of
        // this clip's second and fourth keys.
        CLIPS[58] = Clip.of(26)                                             // rising from the slam
                .key(0, SLAM.r("body", 30f, 0, 0)).key(6, SLAM.r("right_arm", -40f, 0, 10f))
                .key(12, standing).key(22, standing).key(26, STANCE)
                .build();

        Pose extendHold = STANCE.r("body", 4f, 0, 0).r("chest", -4f, 0, 0).r("head", -16f, 0, 0)
                .r("right_arm", -90f, 0, 6f).r("right_forearm", -4f, 0, 0)
                .r("left_arm", -40f, 0, -50f).r("left_forearm", -20f, 0, 0).staff(0, 0, 0);
        // The scale grows from 1 at 3 to 2.6 at 10 and holds. Clip 38 keeps 2.6 at both of its
        // ends, and clip 39 starts from it.
        CLIPS[37] = Clip.of(12)
                .key(0, STANCE.r("right_shin", 50f, 0, 0).r("left_shin", 50f, 0, 0).r("body", 20f, 0, 0))
                .key(4, tucked(extendHold)).key(12, tucked(extendHold))
                .staff(0, 0, 1f, 3, 0, 1f, 10, 0, 2.6f, 12, 0, 2.6f)
                .build();
        // The rot call sets the same staff values at 0 and 22, while the staff spin about 'x' from
        // 0 to 20 with 720 does the turning.
        CLIPS[38] = Clip.of(22)
                .key(0, tucked(extendHold)).key(11, tucked(extendHold).r("body", 10f, 0, 0)).key(22, tucked(extendHold))
                .rot("staff", 0, -66f, 0, 0, 22f, -66f, 0, 0)
                .spin("staff", 'x', 0, 20, 720f)
                .staff(0, 0, 2.6f, 22, 0, 2.6f)
                .build();
        Pose charge = STANCE.r("body", -10f, 0, 0).r("chest", -10f, 0, 0).r("head", -20f, 0, 0)
                .r("right_arm", -178f, 0, 6f).r("right_forearm", -4f, 0, 0)
                .r("left_arm", -170f, 0, -10f).r("left_forearm", -10f, 0, 0).staff(-10f, 0, 0);
        // The slide moves to 6 and the scale rises from 2.6 to 3.2 at 5 and 3.4 at 14. Clip 40's
        // staff track starts from these values.
        CLIPS[39] = Clip.of(14)
                .key(0, tucked(extendHold)).key(5, tucked(charge)).key(14, tucked(charge).r("body", -14f, 0, 0))
                .staff(0, 0, 2.6f, 5, 6f, 3.2f, 14, 6f, 3.4f)
                .build();
        // The scale peaks at 4 with slide 20 from 3 to 9 across the slam keys, then falls to 1.1
        // at 13 and 1 at 14, ending at unit size with STANCE.
        CLIPS[40] = Clip.of(14)
                .key(0, tucked(charge)).key(3, SLAM.staff(145f, 0, 0)).key(9, SLAM).key(14, STANCE)
                .staff(0, 6f, 3.4f, 3, 20f, 4f, 9, 20f, 4f, 13, 0, 1.1f, 14, 0, 1f)
                .build();

        // Ends on HIGH_RIGHT, the first key of clip 42.
        CLIPS[41] = Clip.of(10).key(0, STANCE)
                .key(6, STANCE.r("right_arm", -60f, 0, 24f).r("right_forearm", -50f, 0, 0)
                        .staff(30f, 0, 0).r("left_arm", -60f, 0, -10f).r("left_forearm", -60f, 0, 0))
                .key(10, HIGH_RIGHT).build();
        // The slide is 10 only from 10 to 12, around the THRUST key. The last key is SWING_RIGHT,
        // the first key of clip 43.
        CLIPS[42] = Clip.of(36)                                             // strike combo
                .key(0, HIGH_RIGHT).key(4, LOW_LEFT).key(8, THRUST_BACK).key(10, THRUST)
                .key(14, SWING_LEFT)
                .key(17, SWING_RIGHT.r("right_arm", -74f, 0, 70f))
                .key(20, SWING_RIGHT)
                .key(23, SWING_LEFT).key(26, SWING_LEFT)
                .key(29, SWING_RIGHT.r("right_arm", -74f, 0, 70f))
                .key(36, SWING_RIGHT)
                .staff(0, 0, 1f, 9, 0, 1f, 10, 10, 1f, 12, 10, 1f, 14, 0, 1f)
                .build();

        CLIPS[43] = Clip.of(18)                                             // slam finish
                .key(0, SWING_RIGHT).key(7, OVERHEAD.r("body", -12f, 0, 0))
                .key(10, SLAM.staff(156f, 0, 0)).key(14, SLAM).key(18, STANCE)
                .staff(0, 0, 1f, 9, 0, 1f, 10, 12, 1f, 14, 12, 1f, 18, 0, 1f)
                .build();

        // perch is built from a fresh Pose, like KNEEL and knees, so it does not reference STANCE
        // and changes to STANCE do not reach it.
        Pose perch = new Pose().r("body", 20f, 0, 0).r("chest", 4f, 0, 0).r("head", -24f, 0, 0)
                .r("right_arm", -40f, 0, 20f).r("right_forearm", -40f, 0, 0).staff(180f, 0, 0)
                .r("left_arm", -20f, 0, -20f).r("left_forearm", -50f, 0, 0)
                .r("right_leg", -70f, 0, 14f).r("right_shin", 120f, 0, 0)
                .r("left_leg", -60f, 0, -14f).r("left_shin", 115f, 0, 0);
        Pose hurlBack = perch.r("right_arm", -160f, 0, 30f).r("right_forearm", -50f, 0, 0).r("chest", 0, 30f, 0);
        Pose hurl = perch.r("right_arm", -70f, 0, 10f).r("right_forearm", -10f, 0, 0).r("chest", 10f, -25f, 0);

        // Ends holding perch. staffAway hides the staff for action 44 from 8 on, one unit after
        // the SLAM key at 7.
        CLIPS[44] = Clip.of(22)
                .key(0, STANCE)
                .key(5, OVERHEAD.r("right_arm", -150f, 0, 10f).staff(180f, 0, 0))
                .key(7, SLAM.r("right_arm", -40f, 0, 10f).staff(180f, 0, 0))
                .key(14, perch).key(22, perch).build();

        // Built step by step because the loop below adds keys to the same builder before the final
        // key is added.
        Clip volley = Clip.of(44).key(0, perch);                            // five throws from the perch
        for (int i = 0; i < 5; i++) {
            // For i = 0 to 4, t is 4, 12, 20, 28 and 36. That gives keys at 1, 4 and 7, then 9, 12
            // and 15, and so on up to 33, 36 and 39. Times stay ascending, and the last throw key,
            // 39, stays below the closing key at 44. Any change to the count or the spacing of 8
            // must keep both true.
            int t = 4 + i * 8;
            volley.key(t - 3, hurlBack).key(t, hurl).key(t + 3, perch);
        }
        // staffAway reports the staff hidden for action 45 at every age.
        CLIPS[45] = volley.key(44, perch).build();

        // staffAway hides the staff for action 46 before age 2. The slide is 10 at the SLAM key at
        // 10 and 4 at 16.
        CLIPS[46] = Clip.of(16)
                .key(0, perch).key(4, tucked(OVERHEAD)).key(9, OVERHEAD)
                .key(10, SLAM.staff(156f, 0, 0)).key(16, SLAM.r("body", 20f, 0, 0))
                .staff(0, 0, 1f, 9, 0, 1f, 10, 10, 1f, 16, 4, 1f)
                .build();

        // coil ends clip 47 and starts clip 48. knee ends clip 48 and starts clip 49.
        Pose coil = STANCE.r("body", 30f, 0, 0).r("head", -30f, 0, 0).r("right_leg", -60f, 0, 6f)
                .r("right_shin", 100f, 0, 0).r("left_leg", 10f, 0, -6f).r("left_shin", 90f, 0, 0)
                .r("right_arm", 20f, 0, 30f).r("right_forearm", -30f, 0, 0).staff(200f, 0, 0)
                .r("left_arm", -30f, 0, -30f);
        Pose knee = STANCE.r("body", -8f, 0, 0).r("right_leg", -110f, 0, 6f)
                .r("right_shin", 130f, 0, 0).r("left_leg", 20f, 0, -6f).r("left_shin", 30f, 0, 0)
                .r("right_arm", 30f, 0, 40f).r("left_arm", 30f, 0, -40f)
                .staff(210, 0, 0); // knee strike
        CLIPS[47] = Clip.of(16)
                .key(0, STANCE).key(6, coil).key(16, coil.r("body", 32f, 0, 0))
                .build();
        CLIPS[48] = Clip.of(10).key(0, coil).key(3, knee).key(10, knee).build();
        // holdUp chains from grab. It ends clip 49, with a chest change, and starts clip 50.
        Pose holdUp = grab.r("left_arm", -120f, 0, -6f).r("head", -20f, 0, 0);
        CLIPS[49] = Clip.of(34).key(0, knee).key(6, holdUp).key(34, holdUp.r("chest", 6f, -20f, 0)).build();
        CLIPS[50] = Clip.of(14).key(0, holdUp).key(4, tucked(OVERHEAD))
                .key(6, SLAM.staff(150f, 0, 0)).key(14, STANCE).build();

        CLIPS[51] = Clip.of(12)
                .key(0, STANCE).key(5, cast)
                .key(7, cast.r("left_arm", -104f, 0, -10f)).key(12, cast).build();
        CLIPS[52] = Clip.of(14)                                             // jump kick
                .key(0, cast).key(5, tucked(STANCE.r("body", 24f, 0, 0)))
                .key(9, STANCE.r("left_arm", -90f, 0, -6f).r("left_forearm", -6f, 0, 0)
                        .r("body", 18f, 0, 0))
                .key(14, STANCE.r("left_arm", -40f, 0, -10f).r("left_forearm", -80f, 0, 0))
                .build();

        Pose drink = STANCE.r("head", -32f, 0, 0).r("chest", -4f, 0, 0)
                .r("left_arm", -120f, 0, 6f).r("left_forearm", -110f, 0, 0);
        CLIPS[53] = Clip.of(30)                                             // drink
                .key(0, STANCE.r("left_arm", -40f, 0, -10f).r("left_forearm", -80f, 0, 0))
                .key(6, drink).key(22, drink.r("head", -38f, 0, 0)).key(30, STANCE).build();
        CLIPS[54] = Clip.of(30)                                             // drop to a kneel
                .key(0, STANCE)
                .key(6, STANCE.r("body", -16f, 0, 0).r("head", -20f, 0, 0)
                        .r("right_shin", 30f, 0, 0).r("left_shin", 30f, 0, 0))
                .key(16, KNEEL).key(30, KNEEL.r("head", 38f, 0, 0)).build();
        // open chains from KNEEL. Clip 55 ends on it, and clip 56 starts from it.
        Pose open = KNEEL.r("body", 4f, 0, 0).r("chest", -6f, 0, 0)
                .r("head", -24f, 0, 0).r("left_arm", -40f, 0, -70f)
                .r("left_forearm", -20f, 0, 0);
        // Starts with the same KNEEL expression, head 38, that clip 54 ends with.
        CLIPS[55] = Clip.of(60).key(0, KNEEL.r("head", 38f, 0, 0)).key(30, open.r("head", -10f, 0, 0)).key(60, open).build();

        Pose blaze = STANCE.r("body", -10f, 0, 0).r("chest", -12f, 0, 0).r("head", -30f, 0, 0)
                .r("right_arm", -30f, 0, 100f).r("right_forearm", -10f, 0, 0)
                .r("left_arm", -30f, 0, -100f).r("left_forearm", -10f, 0, 0)
                .staff(0, 0, 0).r("right_leg", -10f, 0, 14f).r("left_leg", 10f, 0, -14f);
        // The staff spin from 14 to 22 begins at the second blaze key and ends before the key at
        // 25.
        CLIPS[56] = Clip.of(30)                                             // kneel -> arms flung wide -> staff spun
                .key(0, open).key(6, blaze).key(14, blaze.r("head", -20f, 0, 0))
                .key(20, STANCE.r("right_arm", -84f, 0, 10f).r("right_forearm", -6f, 0, 0).staff(0, 0, 0))
                .key(25, STANCE.r("body", 16f, 0, 0).r("right_arm", -20f, 0, 26f)
                        .r("right_forearm", -10f, 0, 0).staff(180f, 0, 0))
                .key(30, STANCE)
                .spin("staff", 'y', 14, 22, 720f)
                .build();

        // === Death ===
        Pose knees = new Pose().r("body", 8f, 0, 0).r("chest", 12f, 0, 0).r("head", 38f, 0, 0)
                .r("right_arm", 6f, 0, 10f).r("right_forearm", -10f, 0, 0).staff(170f, 30f, 0)
                .r("left_arm", 4f, 0, -10f).r("left_forearm", -6f, 0, 0)
                .r("right_leg", 4f, 0, 4f).r("right_shin", 95f, 0, 0)
                .r("left_leg", 4f, 0, -4f).r("left_shin", 95f, 0, 0);
        // Does not call loop. It ends on knees with the body tilted a little further than at 32.
        CLIPS[DEATH] = Clip.of(60)
                .key(0, STANCE)
                .key(8, STANCE.r("body", -20f, 0, 0).r("head", -30f, 0, 0)
                        .r("right_arm", 10f, 0, 30f).r("left_arm", 10f, 0, -30f))
                .key(20, KNEEL)
                .key(32, knees)                                             // on both knees
                .key(60, knees.r("body", 14f, 0, 0))
                .build();

        // === Clones ===
        CLIPS[CLONE_WAIT] = Clip.of(40).loop()
                .key(0, STANCE.r("body", 14f, 0, 0))
                .key(20, STANCE.r("body", 12f, 0, 0))
                .key(40, STANCE.r("body", 14f, 0, 0))
                .build();
        // Starts from tucked(OVERHEAD), as the backflip's key at 10 does, and ends on OVERHEAD
        // with body -10.
        CLIPS[CLONE_LEAP] = Clip.of(12)
                .key(0, tucked(OVERHEAD))
                .key(12, OVERHEAD.r("body", -10f, 0, 0))                              // slam prep
                .build();
        // Opens on SLAM with a staff value of 158, close to the 156 used in the numbered slam
        // clips.
        CLIPS[CLONE_SMASH] = Clip.of(10)
                .key(0, SLAM.staff(158f, 0, 0))
                .key(10, SLAM.r("body", 30f, 0, 0))                                   // heavy follow-through
                .build();
        // Reuses airKickR and airKickL from the kick salvo, which are still in scope in this
        // block, with one -360 body spin from 0 to 10.
        CLIPS[CLONE_KICK] = Clip.of(12)
                .key(0, tucked(STANCE))
                .key(3, airKickR)
                .key(7, airKickL)
                .key(12, tucked(STANCE))
                .spin("body", 'y', 0, 10, -360f)
                .build();
    }

    /**
     * There are no instances; every member is static.
     */
    private BrokenShellClips() {
    }

    /**
     * The range check makes a negative id or an id of 110 or more return null instead of throwing
     * ArrayIndexOutOfBoundsException. In-range ids without a clip, such as 59 or 106, also return
     * null, so callers must handle null for any id.
     */
    public static AnimationDefinition clip(int sentinelId) {
        return sentinelId >= 0 && sentinelId < CLIPS.length ? CLIPS[sentinelId] : null;
    }

    /** Whether the staff is hidden for the given action at the given age. */
    public static boolean staffAway(int action, float age) {
        // Checks run in order, and the first matching action returns. Action 1 hides the staff for
        // ages below 428, the time of clip 1's first hold key; at exactly 428 the staff is shown.
        if (action == 1) return age < 428f;
        if (action == 7) return true;
        // 18 is the time of clip 35's wind-up key.
        if (action == 35) return age >= 18f;
        if (action == 36) return age < 3f;
        if (action == 58) return age >= 6f && age < 22f;
        // For action 44 below age 8 the check falls through to the later ones and ends at the
        // final false, which has the same effect as returning the comparison.
        if (action == 44 && age >= 8f) return true;
        if (action == 45) return true;
        if (action == 46 && age < 2f) return true;
        // Every other action reports the staff shown, including death, walk, the clone ids, ids
        // without clips and negative ids.
        return false;
    }
}
