/*
 * Builds, once at class initialisation, a table of Minecraft AnimationDefinitions for one boss
 * model, keyed by integer action id, plus a separate looping WALK clip. Shared Pose constants (leg
 * bases for each stance, and a READY upper body set on top of one of them) are chained with more
 * part entries to make each keyframe. A Clip builder turns keyframes at tick times into a
 * definition. Static initialisers run in textual order, so CLIPS and every shared pose must exist
 * before the section methods call put, which builds and stores each clip. Callers read a clip
 * through clip(id).
 */
package com.elneren.wukong.client.boss.redboy;

import net.minecraft.client.animation.AnimationDefinition;

// The Yaksha King's authored animation library, indexed by action id.
//
// Layout:
//   0     → idle breathing loop
//   21    → stagger recoil
//   22-26 → rising, summon volley, aim, dive, impact
//   30-31 → transformation and roar
//   32-34 → three-swing flaming combo
//   35-38 → flame wheel (wind/fling) + twin-blade whirl and burst
//   39-40 → sword throw, right hand / left hand
//   41-45 → five-part sword combo
//   46-51 → long blades: grow, spin, right / left / overhead strikes, retract
//   52-58 → thorns: leap, plant, pulse, rise, hang, dive
//   59-62 → grab: rush, hold with stabs, fling, stumble
final class YakshaKingClips {

    /**
     * Part-name keys passed to every Pose call below. Each short constant stands for the string on
     * its right, and every pose uses the constants, so renaming a model part means changing only
     * the string here.
     */
    static final String ROOT = "root", HIPS = "hips", WAIST = "waist", CHEST = "chest",
            NECK = "neck", HEAD = "head", JAW = "jaw",
            RA = "right_arm", RF = "right_forearm", RH = "right_hand", RB = "right_blade",
            LA = "left_arm", LF = "left_forearm", LH = "left_hand", LB = "left_blade",
            RL = "right_leg", RS = "right_shin", RFT = "right_foot",
            LL = "left_leg", LS = "left_shin", LFT = "left_foot",
            SPR = "spine_r", SPL = "spine_l";

    /**
     * Sized 63 so that ids 0 to 62 fit. The section methods fill 0, 21 to 26 and 30 to 62, which
     * leaves 1 to 20 and 27 to 29 null.
     */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[63];

    /**
     * Looping 24-tick walk cycle held in its own field rather than in CLIPS. The keys at 0 and 12
     * mirror each other: right thigh -24 and left 22, then right 22 and left -24, with chest
     * second value -6 then 6. The passing keys at 6 and 18 swap which shin folds to 55. HIPS dips
     * to -0.5 on contact keys and lifts to 0.8 on passing keys. The key at 24 repeats the key at
     * 0, so the loop closes without a jump.
     */
    static final AnimationDefinition WALK = Clip.of(24f).loop()
            .at(0, new Pose().r(RL,-24,0,0).r(RS,6,0,0).r(LL,22,0,0).r(LS,28,0,0)
                    .r(CHEST,0,-6,0).r(RA,12,0,0).r(LA,-12,0,0).t(HIPS,0,-0.5f,0))
            .at(6,  new Pose().r(RL,0,0,0).r(RS,4,0,0).r(LL,-8,0,0).r(LS,55,0,0).t(HIPS,0,0.8f,0))
            .at(12, new Pose().r(RL,22,0,0).r(RS,28,0,0).r(LL,-24,0,0).r(LS,6,0,0)
                    .r(CHEST,0,6,0).r(RA,-12,0,0).r(LA,12,0,0).t(HIPS,0,-0.5f,0))
            .at(18, new Pose().r(RL,-8,0,0).r(RS,55,0,0).r(LL,0,0,0).r(LS,4,0,0).t(HIPS,0,0.8f,0))
            .at(24, new Pose().r(RL,-24,0,0).r(RS,6,0,0).r(LL,22,0,0).r(LS,28,0,0)
                    .r(CHEST,0,-6,0).r(RA,12,0,0).r(LA,-12,0,0).t(HIPS,0,-0.5f,0))
            .build();

    // Ready stance legs — staggered, knees bent, weight low.
    static final Pose LEGS_READY = new Pose()
            .t(HIPS, 0, -3f, 0)
            .r(RL, -28, 0, 14).r(RS, 52, 0, 0).r(RFT, -24, 0, -14)
            .r(LL, 4, 0, -14).r(LS, 40, 0, 0).r(LFT, -44, 0, 14);

    /**
     * Forward-driving stance: right thigh -45 with shin 60, left thigh 25 trailing, and hips 0.7
     * lower than LEGS_READY. As in the other ground stances except LEGS_WIDE, each foot's third
     * value is its thigh's third value negated (6 and -6).
     */
    static final Pose LEGS_LUNGE = new Pose()
            .t(HIPS, 0, -3.7f, 0)
            .r(RL, -45, 0, 6).r(RS, 60, 0, 0).r(RFT, -15, 0, -6)
            .r(LL, 25, 0, -6).r(LS, 15, 0, 0).r(LFT, -40, 0, 6);

    /** Mirrored LEGS_LUNGE — for lunge moves that drive from the left thigh. */
    static final Pose LEGS_LUNGE_L = new Pose()
            .t(HIPS, 0, -3.7f, 0)
            .r(LL, -45, 0, -6).r(LS, 60, 0, 0).r(LFT, -15, 0, 6)
            .r(RL, 25, 0, 6).r(RS, 15, 0, 0).r(RFT, -40, 0, -6);

    /**
     * Symmetric crouch with both thighs at -40 and both shins at 80. Its hip drop of -5.3 sits
     * between LEGS_LUNGE at -3.7 and LEGS_DEEP at -10.
     */
    static final Pose LEGS_CROUCH = new Pose()
            .t(HIPS, 0, -5.3f, 0)
            .r(RL, -40, 0, 12).r(RS, 80, 0, 0).r(RFT, -40, 0, -12)
            .r(LL, -40, 0, -12).r(LS, 80, 0, 0).r(LFT, -40, 0, 12);

    /** Deep crouch commit base — for slams, plants and impacts. */
    static final Pose LEGS_DEEP = new Pose()
            .t(HIPS, 0, -10f, 0)
            .r(RL, -60, 0, 16).r(RS, 115, 0, 0).r(RFT, -55, 0, -16)
            .r(LL, -58, 0, -16).r(LS, 112, 0, 0).r(LFT, -54, 0, 16);

    // Upright base for overhead wind-ups.
    static final Pose LEGS_STRAIGHT = new Pose()
            .t(HIPS, 0, 0, 0)
            .r(RL, -4, 0, 7).r(RS, 6, 0, 0).r(RFT, -2, 0, -7)
            .r(LL, 4, 0, -7).r(LS, 6, 0, 0).r(LFT, -2, 0, 7);

    /**
     * Straddle stance with the largest thigh third values (26 and -26) and only a 22 shin bend.
     * Here the feet use 24 and -24 rather than exactly negating the thighs. It is the base for the
     * flame-wheel, long-blade grow and roar poses.
     */
    static final Pose LEGS_WIDE = new Pose()
            .t(HIPS, 0, -3.5f, 0)
            .r(RL, -6, 0, 26).r(RS, 22, 0, 0).r(RFT, -10, 0, -24)
            .r(LL, 6, 0, -26).r(LS, 22, 0, 0).r(LFT, -10, 0, 24);

    /** Tucked legs base for leaps and aerial poses. */
    static final Pose LEGS_TUCK = new Pose()
            .t(HIPS, 0, 0, 0)
            .r(RL, -60, 0, 8).r(RS, 90, 0, 0).r(RFT, 20, 0, 0)
            .r(LL, -30, 0, -8).r(LS, 100, 0, 0).r(LFT, 20, 0, 0);

    /** Dangling legs base for airborne poses. */
    static final Pose LEGS_HANG = new Pose()
            .t(HIPS, 0, 0, 0)
            .r(RL, -14, 0, 7).r(RS, 30, 0, 0).r(RFT, 30, 0, 0)
            .r(LL, 10, 0, -7).r(LS, 40, 0, 0).r(LFT, 30, 0, 0);

    /**
     * The shared guard: LEGS_READY with chest second value 12 and head -12 against it, arms up
     * with forearms bent. Many clips start from it or return to it, including the idle loop, the
     * throws, the combo finisher, the stagger and the roar. Changing it moves all those
     * transitions at once.
     */
    static final Pose READY = LEGS_READY
            .r(WAIST, 8, 0, 0)
            .r(CHEST, 12, 12, 0)
            .r(HEAD, -16, -12, 0)
            .r(JAW, 8, 0, 0)
            .r(RA, -44, 0, 34).r(RF, -38, 0, 0).r(RB, -14, 0, 8)
            .r(LA, -38, 0, -32).r(LF, -44, 0, 0).r(LB, -10, 0, -8);

    /** READY with the chest expanded — the mid-inhale breath pose. */
    static final Pose READY_BREATH = READY
            .r(CHEST, 16, 12, 0)
            .r(HEAD, -20, -12, 0)
            .r(JAW, 16, 0, 0)
            .r(RA, -40, 0, 38).r(LA, -34, 0, -36);

    // ---- Ambient ----

    // 0 idle: a slow, heavy breathing loop.
    static {
        // Two 24-tick halves, READY to READY_BREATH and back. The key at 48 equals the key at 0,
        // so the loop repeats without a jump. It needs only the two breathing poses, which are
        // already initialised above this block.
        put(0, Clip.of(48f).loop()
                .at(0, READY).at(24, READY_BREATH).at(48, READY));
    }

    // Lengthened blades.
    private static final Pose LONG = new Pose()
            .s(RB, 1.25f, 2f, 1.2f).s(LB, 1.25f, 2f, 1.2f);

    // Built after every pose above has been initialised.
    static {
        // These calls must stay below LONG's initialiser. Static fields and blocks run in textual
        // order, so a section that read LONG before its assignment would see null. No two sections
        // put the same id, so the order among the calls does not change the table.
        flamingSwing();
        flameWheelAndBlast();
        swordThrow();
        swordCombo();
        longBlades();
        thorns();
        grab();
        clonesAndStagger();
        transformation();
    }

    // -------------------------------------------------------- FLAMING_SWING (32-34) ---
    // Three alternating swings. 32 = right heavy cut, 33 = left heavy cut,
    // 34 = two-handed overhead crush into the ground.
    private static void flamingSwing() {
        // ---- Cut 1: right heavy plunging cut, left arm counterbalancing ----
        Pose w1 = LEGS_READY
                .r(WAIST, 0, 16, 0).r(CHEST, -4, 34, 0).r(HEAD, 0, -40, 0)
                .r(RA, -175, 0, 60).r(RF, -50, 0, 0).r(RB, -20, 0, 0)
                .r(LA, -80, 0, -30).r(LF, -60, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 10, 0, 0);
        // The committed cut. Torso second values swing from w1's 16 and 34 to -16 and -30, and the
        // right arm's first value drops from -175 to -80, all between ticks 7 and 10 of clip 32.
        Pose strike1 = LEGS_LUNGE
                .r(WAIST, 8, -16, 0).r(CHEST, 18, -30, 0).r(HEAD, -20, 30, 0)
                .r(RA, -80, 0, -28).r(RF, -12, 0, 0).r(RB, -15, 30, 0)
                .r(LA, -20, 0, -40).r(LF, -40, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 18, 0, 0);
        // strike1 with a little more chest twist (-36) and the arm carried further through to -60,
        // giving the follow-through. Clip 33 starts from it.
        Pose follow1 = strike1.r(CHEST, 16, -36, 0).r(RA, -60, 0, -32);
        // Timeline: READY at 0, wind-up w1 at 7, the strike keyed with snap at 10, and follow1 at
        // 14 held to 18. Clip 33's first key is follow1, so changing this ending means changing
        // 33's start too.
        put(32, Clip.of(18f)
                .at(0, READY).at(7, w1).snap(10, strike1)
                .at(14, follow1).at(18, follow1));

        // ---- Cut 2: left heavy cut from the other shoulder ----
        Pose w2 = strike1.r(CHEST, 0, -36, 0).r(HEAD, 0, 36, 0)
                .r(LA, -175, 0, -60).r(LF, -50, 0, 0).r(LB, -20, 0, 0);
        // The cutting arm mirrors strike1 on LEGS_LUNGE_L. Second and third values are negated:
        // WAIST 16 instead of -16, LA third value 28 against RA's -28, and the blade's second
        // value -30 against 30.
        Pose strike2 = LEGS_LUNGE_L
                .r(WAIST, 8, 16, 0).r(CHEST, 18, 30, 0).r(HEAD, -20, -30, 0)
                .r(LA, -80, 0, 28).r(LF, -12, 0, 0).r(LB, -15, -30, 0)
                .r(RA, -30, 0, 40).r(RF, -40, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 18, 0, 0);
        // Starts on follow1, where 32 ended. w2 is built on strike1 but raises the left arm to
        // -175, mirroring w1. It ends on strike2, which is clip 34's first key.
        put(33, Clip.of(16f)
                .at(0, follow1).at(5, w2).snap(8, strike2)
                .at(12, strike2.r(CHEST, 16, 36, 0))
                .at(16, strike2));

        // ---- Cut 3: overhead two-handed crush, then ground slam ----
        Pose overhead = LEGS_STRAIGHT
                .r(WAIST, -6, 0, 0).r(CHEST, -16, 0, 0).r(HEAD, 6, 0, 0)
                .r(RA, -200, 0, 14).r(RF, -30, 0, 0).r(RB, -30, 0, 0)
                .r(LA, -200, 0, -14).r(LF, -30, 0, 0).r(LB, -30, 0, 0)
                .r(JAW, 25, 0, 0);
        // Slam base on LEGS_DEEP with chest first value 42 and head -40. Both arms come down to
        // -110 from overhead's -200.
        Pose ground = LEGS_DEEP
                .r(WAIST, 14, 0, 0).r(CHEST, 42, 0, 0).r(HEAD, -40, 0, 0)
                .r(RA, -110, 0, 12).r(RF, -10, 0, 0).r(RB, 0, 0, 0)
                .r(LA, -110, 0, -12).r(LF, -10, 0, 0).r(LB, 0, 0, 0)
                .r(JAW, 30, 0, 0);
        // A longer 26-tick clip: 9 ticks to rise overhead, snap into the slam at 12, chest settles
        // from 42 to 38 by 17, then 9 ticks back to READY. The three cuts therefore finish in the
        // guard.
        put(34, Clip.of(26f)
                .at(0, strike2).at(9, overhead).snap(12, ground)
                .at(17, ground.r(CHEST, 38, 0, 0)).at(26, READY));
    }

    // -------------------------------------------------------- FLAME_WHEEL (35-38) ---
    // 35 = wide stance, right blade spinning like a wheel.
    // 36 = the wheel spins on, then is flung forward in a lunge.
    // 37 = both blades whirl in opposite directions.
    // 38 = forward burst out of the whirl.
    private static void flameWheelAndBlast() {
        // ---- 35: the wide-stance wind-up spin ----
        Pose wheel = LEGS_WIDE
                .r(WAIST, 2, -10, 0).r(CHEST, -6, -16, 0).r(HEAD, -6, 20, 0)
                .r(RA, -110, 0, 78).r(RF, -40, 0, 0).r(RB, 0, 0, 0)
                .r(LA, -100, 0, -16).r(LF, -10, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 12, 0, 0);
        // The RB first value goes from 0 in the snapped wheel pose at 5 to -1260 at 24. At 360 per
        // turn that is the 3.5 spins the note names. Clip 36 opens on exactly this -1260 pose, so
        // the spin continues.
        put(35, Clip.of(24f)
                .at(0, READY).snap(5, wheel)
                .snap(24, wheel.r(RB, -1260, 0, 0)));   // 3.5 wheel-spins

        // ---- 36: the lunging fling ----
        Pose fling = LEGS_LUNGE
                .r(WAIST, 8, -14, 0).r(CHEST, 14, -20, 0).r(HEAD, -16, 22, 0)
                .r(RA, -130, 0, 18).r(RF, -8, 0, 0).r(RB, -1980, 0, 0)
                .r(LA, -30, 0, -40).r(LF, -30, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 22, 0, 0);
        // The RB value keeps climbing: -1260 at 0, -1980 at 8 (720, or two turns, more), held by
        // fling through 14. The key at 19.9 uses -1810, which is -10 once five whole turns (-1800)
        // are removed. The snap to READY a tenth of a tick later lands on READY's -14, only 4 away
        // in that reduced sense.
        put(36, Clip.of(20f)
                .snap(0, wheel.r(RB, -1260, 0, 0)).snap(8, wheel.r(RB, -1980, 0, 0))
                .snap(10, fling).at(14, fling).at(19.9f, READY.r(RB, -1810, 0, 0))
                .snap(20, READY));

        // ---- 37-38: twin-blade whirl, then the forward burst ----
        Pose gather = LEGS_WIDE
                .r(WAIST, 0, 0, 0).r(CHEST, -4, 0, 0).r(HEAD, -2, 0, 0)
                .r(RA, -96, 0, 26).r(RF, -40, 0, 0).r(RB, 0, 0, 0)
                .r(LA, -96, 0, -26).r(LF, -40, 0, 0).r(LB, 0, 0, 0)
                .r(JAW, 8, 0, 0);
        // In gather both blades start at 0. Over ticks 5 to 30 they end at -1080 and 1080, three
        // turns each in opposite directions. Clip 38 opens on this exact end pose.
        put(37, Clip.of(30f)
                .at(0, READY).snap(5, gather).snap(30, gather.r(RB, -1080, 0, 0).r(LB, 1080, 0, 0)));

        // Burst pose with both arms thrust to -138. The blades keep the whirl's end values, so the
        // snap from gather at 0 to push at 2 changes the body but not the blade values.
        Pose push = LEGS_LUNGE
                .r(WAIST, 8, 0, 0).r(CHEST, 20, 0, 0).r(HEAD, -36, 0, 0)
                .r(RA, -138, 0, 16).r(RF, -4, 0, 0).r(RB, -1080, 0, 0)
                .r(LA, -138, 0, -16).r(LF, -4, 0, 0).r(LB, 1080, 0, 0)
                .r(JAW, 40, 0, 0)
                .r(SPR, -12, 0, -10).r(SPL, -12, 0, 10);
        // Same device as clip 36. At 21.9, RB is -1090 and LB is 1074, which reduce by three turns
        // to -10 and -6, close to READY's -14 and -10, just before the snap to READY at 22.
        put(38, Clip.of(22f)
                .snap(0, gather.r(RB, -1080, 0, 0).r(LB, 1080, 0, 0))
                .snap(2, push).at(12, push.r(JAW, 34, 0, 0))
                .at(21.9f, READY.r(RB, -1090, 0, 0).r(LB, 1074, 0, 0))
                .snap(22, READY));
    }

    // -------------------------------------------------------- SWORD THROW (39, 40) ----
    // 39 = right-hand throw, 40 = left-hand throw.
    private static void swordThrow() {
        // One pass per side from the same numbers: side 0 builds the right-hand throw as id 39,
        // and side 1 builds the left as id 40.
        for (int side = 0; side < 2; side++) {
            boolean right = side == 0;
            // Part names for the throwing side and the free side are swapped together, so one body
            // of code writes both clips.
            String arm = right ? RA : LA, fore = right ? RF : LF, blade = right ? RB : LB;
            String other = right ? LA : RA, otherFore = right ? LF : RF;
            // Sign applied to every second and third value that must flip between sides. For
            // example, cocked's WAIST second value 24 * s is 24 for the right throw and -24 for
            // the left. First values are shared unchanged.
            float s = right ? 1f : -1f;
            // Cock the arm back over the shoulder, then drive into the throw hips-first.
            Pose cocked = (right ? LEGS_LUNGE_L : LEGS_LUNGE)
                    .r(WAIST, -2, 24 * s, 0).r(CHEST, -8, 30 * s, 0).r(HEAD, 0, -40 * s, 0)
                    .r(arm, -195, 0, 40 * s).r(fore, -70, 0, 0).r(blade, -10, 0, 0)
                    .r(other, -110, 0, -22 * s).r(otherFore, -10, 0, 0)
                    .r(JAW, 10, 0, 0);
            // The cocked pose sits on the opposite lunge (LEGS_LUNGE_L for a right throw), and the
            // thrown pose drives onto the same-side lunge. The legs swap stance as the arm comes
            // from -195 to -110.
            Pose thrown = (right ? LEGS_LUNGE : LEGS_LUNGE_L)
                    .r(WAIST, 8, -20 * s, 0).r(CHEST, 20, -26 * s, 0).r(HEAD, -20, 28 * s, 0)
                    .r(arm, -110, 0, -10 * s).r(fore, -4, 0, 0).r(blade, 0, 0, 0)
                    .r(other, -20, 0, -40 * s).r(otherFore, -30, 0, 0)
                    .r(JAW, 24, 0, 0);
            // After a 9-tick wind-up the throw lands on a snap at 12, holds to 16 and returns to
            // READY at 20.
            put(right ? 39 : 40, Clip.of(20f)
                    .at(0, READY).at(9, cocked).snap(12, thrown)
                    .at(16, thrown).at(20, READY));
        }
    }

    // -------------------------------------------------------- SWORD_COMBO (41-45) -----
    // 41 = cut 1 (high-right diagonal, committed lunge).
    // 42 = cut 2 (mirrored cut from the left).
    // 43 = cut 3 (overhead cut).
    // 44 = cut 4 (crouching low cut).
    // 45 = finisher (both arms overhead, then a two-handed forward strike).
    private static void swordCombo() {
        // ---- Cut 1: high-right diagonal ----
        Pose w1 = LEGS_READY
                .r(WAIST, 2, 24, 0).r(CHEST, 0, 34, 0).r(HEAD, -6, -44, 0)
                .r(RA, -110, 0, 85).r(RF, -20, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -60, 0, -40).r(LF, -50, 0, 0).r(LB, -10, 0, 0);
        // Lunge cut. Torso second values reverse from w1's 24 and 34 to -22 and -34, and the right
        // arm's third value goes from 85 to -30.
        Pose s1 = LEGS_LUNGE
                .r(WAIST, 6, -22, 0).r(CHEST, 8, -34, 0).r(HEAD, -12, 40, 0)
                .r(RA, -120, 0, -30).r(RF, -8, 0, 0).r(RB, -10, 25, 0)
                .r(LA, -30, 0, -50).r(LF, -40, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 16, 0, 0);
        // Same 7-then-10 timing as clip 32. It ends on s1, which is clip 42's first key.
        put(41, Clip.of(18f)
                .at(0, READY).at(7, w1).snap(10, s1)
                .at(14, s1.r(CHEST, 8, -40, 0)).at(18, s1));

        // ---- Cut 2: mirrored cut from the left ----
        Pose w2 = s1.r(LA, -110, 0, -85).r(LF, -20, 0, 0)
                .r(CHEST, 0, -40, 0);
        // Exact mirror of s1 on LEGS_LUNGE_L. Every second and third value of the torso, both arms
        // and the cutting blade is negated, and the first values are kept.
        Pose s2 = LEGS_LUNGE_L
                .r(WAIST, 6, 22, 0).r(CHEST, 8, 34, 0).r(HEAD, -12, -40, 0)
                .r(LA, -120, 0, 30).r(LF, -8, 0, 0).r(LB, -10, -25, 0)
                .r(RA, -30, 0, 50).r(RF, -40, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 16, 0, 0);
        // Each combo cut starts where the previous one ended: 42 from s1, 43 from s2, 44 from s3,
        // and 45 from s4 with crouch legs. The five clips chain without a pose jump only while
        // these pairs stay equal.
        put(42, Clip.of(18f)
                .at(0, s1).at(6, w2).snap(9, s2)
                .at(13, s2.r(CHEST, 8, 40, 0))
                .at(18, s2));

        // ---- Cut 3: overhead cut ----
        Pose w3 = LEGS_STRAIGHT
                .r(WAIST, -4, 6, 0).r(CHEST, -14, 8, 0).r(HEAD, 4, -8, 0)
                .r(RA, -210, 0, 12).r(RF, -60, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -80, 0, -30).r(LF, -40, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 10, 0, 0);
        // The overhead cut lands with chest first value 30, and the right arm comes down from w3's
        // -210 to -120.
        Pose s3 = LEGS_LUNGE
                .r(WAIST, 12, 0, 0).r(CHEST, 30, -6, 0).r(HEAD, -32, 6, 0)
                .r(RA, -120, 0, 8).r(RF, -6, 0, 0).r(RB, -6, 0, 0)
                .r(LA, -20, 0, -40).r(LF, -40, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 22, 0, 0);
        // Holds s3 from 15 to 20 with no return to READY, so clip 44 continues from it.
        put(43, Clip.of(20f)
                .at(0, s2).at(8, w3).snap(11, s3)
                .at(15, s3).at(20, s3));

        // ---- Cut 4: crouching low cut ----
        Pose w4 = LEGS_CROUCH
                .r(WAIST, 8, -26, 0).r(CHEST, 20, -30, 0).r(HEAD, -24, 36, 0)
                .r(LA, -70, 0, -80).r(LF, -10, 0, 0).r(LB, -10, 0, 0)
                .r(RA, -40, 0, 30).r(RF, -60, 0, 0).r(RB, -10, 0, 0);
        // Low cut on LEGS_DEEP. The left arm's third value swings from w4's -80 to 40, and the
        // torso second values reverse from w4's -26 and -30 to 24 and 30.
        Pose s4 = LEGS_DEEP
                .r(WAIST, 12, 24, 0).r(CHEST, 26, 30, 0).r(HEAD, -36, -36, 0)
                .r(LA, -64, 0, 40).r(LF, -4, 0, 0).r(LB, -4, -20, 0)
                .r(RA, -20, 0, 50).r(RF, -40, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 20, 0, 0);
        // The last key is s4 with LEGS_CROUCH applied, so the legs come out of the deep stance
        // while the upper body keeps s4's values. Clip 45 begins on this same combination.
        put(44, Clip.of(18f)
                .at(0, s3).at(6, w4).snap(9, s4).at(13, s4)
                .at(18, s4.with(LEGS_CROUCH)));

        // ---- Finisher: both arms overhead, then a two-handed forward strike ----
        Pose w5 = LEGS_STRAIGHT
                .r(WAIST, -6, 0, 0).r(CHEST, -16, 0, 0).r(HEAD, 6, 0, 0)
                .r(RA, -200, 0, -24).r(RF, -20, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -200, 0, 24).r(LF, -20, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 14, 0, 0)
                .r(SPR, -10, 0, -8).r(SPL, -10, 0, 8);
        // Two-handed strike. Both arms come from w5's -200 to -80, with third values of 50 and -50
        // and chest first value 32.
        Pose s5 = LEGS_LUNGE
                .r(WAIST, 12, 0, 0).r(CHEST, 32, 0, 0).r(HEAD, -36, 0, 0)
                .r(RA, -80, 0, 50).r(RF, -6, 0, 0).r(RB, -6, 0, 0)
                .r(LA, -80, 0, -50).r(LF, -6, 0, 0).r(LB, -6, 0, 0)
                .r(JAW, 34, 0, 0);
        // Finisher timeline: 10 ticks up to w5, snap to s5 at 13, chest eases from 32 to 28 by 19,
        // then 7 ticks back to READY, which ends the combo in the guard.
        put(45, Clip.of(26f)
                .at(0, s4.with(LEGS_CROUCH)).at(10, w5).snap(13, s5)
                .at(19, s5.r(CHEST, 28, 0, 0)).at(26, READY));
    }

    // -------------------------------------------------------- LONG BLADES (46-51) -----
    // 46 = blades grow long. 47 = low spin with the long blades.
    // 48-50 = long-blade strikes (right, left, overhead). 51 = blades shrink back.
    private static void longBlades() {
        // Grow phase: arms spread while the blades lengthen.
        Pose grow = LEGS_WIDE
                .r(WAIST, -4, 0, 0).r(CHEST, -12, 0, 0).r(HEAD, -4, 0, 0)
                .r(RA, -40, 0, 50).r(RF, -20, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -40, 0, -50).r(LF, -20, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 30, 0, 0)
                .r(SPR, -14, 0, -12).r(SPL, -14, 0, 12);
        // The LONG entries first appear at the key at 26, after the grow key at 8. The jaw opens
        // to 36 there and closes to 10 by 30. Clip 47 starts on grow.with(LONG), which differs
        // from this ending only in the jaw value.
        put(46, Clip.of(30f)
                .at(0, READY).at(8, grow)
                .at(26, grow.with(LONG).r(JAW, 36, 0, 0))
                .at(30, grow.with(LONG).r(JAW, 10, 0, 0)));

        // Low stance with both long blades held out; the root turns two full circles.
        Pose low = LEGS_DEEP
                .r(WAIST, 10, 0, 0).r(CHEST, 24, 0, 0).r(HEAD, -36, 0, 0)
                .r(RA, -60, 0, 88).r(RF, -4, 0, 0).r(RB, -6, 0, 0)
                .r(LA, -60, 0, -88).r(LF, -4, 0, 0).r(LB, -6, 0, 0)
                .r(JAW, 20, 0, 0).with(LONG);
        // The ROOT second value goes from 0 at 5 to -720 at 18, the two circles noted above. The
        // snap back to low at 18.01 resets it to 0. Since -720 is two whole turns, the tail from
        // 18 to 24 and the later clips need not carry -720.
        put(47, Clip.of(24f)
                .at(0, grow.with(LONG)).at(5, low)
                .snap(18, low.r(ROOT, 0, -720, 0))
                .snap(18.01f, low)
                .at(24, low));

        // 48 = long right blade swings across from the right.
        // 49 = long left blade mirrors the arc.
        // 50 = both blades in a forward overhead crush.
        Pose wR = LEGS_READY
                .r(WAIST, 2, 30, 0).r(CHEST, 0, 40, 0).r(HEAD, -6, -50, 0)
                .r(RA, -110, 0, 92).r(RF, -10, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -60, 0, -40).r(LF, -40, 0, 0).r(LB, -10, 0, 0).with(LONG);
        // Right long-blade strike. Torso second values reverse from wR's 30 and 40 to -30 and -40,
        // and the arm's third value goes from 92 to -40. Like every pose in clips 46 to 50, it
        // ends with .with(LONG), so the LONG entries are in each key.
        Pose sR = LEGS_LUNGE
                .r(WAIST, 6, -30, 0).r(CHEST, 8, -40, 0).r(HEAD, -12, 50, 0)
                .r(RA, -116, 0, -40).r(RF, -4, 0, 0).r(RB, -10, 30, 0)
                .r(LA, -30, 0, -50).r(LF, -40, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 22, 0, 0).with(LONG);
        // Timing shared by 48, 49 and 50: start and end on READY with LONG, wind-up at 9, snap
        // strike at 12, hold to 17. Because each clip starts and ends on the same pose, the three
        // can follow one another in any order.
        put(48, Clip.of(22f)
                .at(0, READY.with(LONG)).at(9, wR).snap(12, sR)
                .at(17, sR).at(22, READY.with(LONG)));
        Pose wL = LEGS_READY
                .r(WAIST, 2, -30, 0).r(CHEST, 0, -40, 0).r(HEAD, -6, 50, 0)
                .r(LA, -110, 0, -92).r(LF, -10, 0, 0).r(LB, -10, 0, 0)
                .r(RA, -60, 0, 40).r(RF, -40, 0, 0).r(RB, -10, 0, 0).with(LONG);
        // Exact mirror of sR on LEGS_LUNGE_L. Second and third values are negated, including the
        // blade's second value (-30 against 30).
        Pose sL = LEGS_LUNGE_L
                .r(WAIST, 6, 30, 0).r(CHEST, 8, 40, 0).r(HEAD, -12, -50, 0)
                .r(LA, -116, 0, 40).r(LF, -4, 0, 0).r(LB, -10, -30, 0)
                .r(RA, -30, 0, 50).r(RF, -40, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 22, 0, 0).with(LONG);
        put(49, Clip.of(22f)
                .at(0, READY.with(LONG)).at(9, wL).snap(12, sL)
                .at(17, sL).at(22, READY.with(LONG)));
        // Overhead wind-up on LEGS_STRAIGHT with both arms at -210. Only the arms' third values
        // (10 and -10) differ between sides.
        Pose wV = LEGS_STRAIGHT
                .r(WAIST, -6, 0, 0).r(CHEST, -16, 0, 0).r(HEAD, 6, 0, 0)
                .r(RA, -210, 0, 10).r(RF, -20, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -210, 0, -10).r(LF, -20, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 16, 0, 0).with(LONG);
        // Overhead crush. Both arms fall from wV's -210 to -112, with chest first value 34.
        Pose sV = LEGS_LUNGE
                .r(WAIST, 14, 0, 0).r(CHEST, 34, 0, 0).r(HEAD, -40, 0, 0)
                .r(RA, -112, 0, 6).r(RF, -4, 0, 0).r(RB, 0, 0, 0)
                .r(LA, -112, 0, -6).r(LF, -4, 0, 0).r(LB, 0, 0, 0)
                .r(JAW, 30, 0, 0).with(LONG);
        put(50, Clip.of(22f)
                .at(0, READY.with(LONG)).at(9, wV).snap(12, sV)
                .at(17, sV).at(22, READY.with(LONG)));
        // 51 = the long blades shrink back to READY.
        put(51, Clip.of(16f)
                .at(0, READY.with(LONG)).at(12, READY).at(16, READY));
    }

    // -------------------------------------------------------- THORNS (52-58) ---------
    private static void thorns() {
        // 52 — crouch, spring up and leap with both blades raised.
        Pose crouch = LEGS_CROUCH
                .r(WAIST, 10, 0, 0).r(CHEST, 20, 0, 0).r(HEAD, -20, 0, 0)
                .r(RA, 10, 0, 30).r(RF, -30, 0, 0).r(RB, -10, 0, 0)
                .r(LA, 10, 0, -30).r(LF, -30, 0, 0).r(LB, -10, 0, 0);
        // Airborne pose on LEGS_TUCK with both arms up at -200. It is the top of the leap in clips
        // 52 and 56.
        Pose leap = LEGS_TUCK
                .r(WAIST, -8, 0, 0).r(CHEST, -18, 0, 0).r(HEAD, 8, 0, 0)
                .r(RA, -200, 0, 20).r(RF, -30, 0, 0).r(RB, -20, 0, 0)
                .r(LA, -200, 0, -20).r(LF, -30, 0, 0).r(LB, -20, 0, 0)
                .r(JAW, 24, 0, 0)
                .r(SPR, -10, 0, -6).r(SPL, -10, 0, 6);
        // At the snap at 7, leap's upper body is taken over LEGS_STRAIGHT, and LEGS_STRAIGHT is
        // applied again last so its leg and hip entries are the final ones. The legs then tuck by
        // 11.
        put(52, Clip.of(18f)
                .at(0, READY).at(5, crouch).snap(7, LEGS_STRAIGHT.with(leap).with(LEGS_STRAIGHT))
                .at(11, leap).at(18, leap.r(CHEST, -10, 0, 0)));

        // 53 — land planted with both blades in the ground.
        Pose planted = LEGS_DEEP
                .r(WAIST, 16, 0, 0).r(CHEST, 46, 0, 0).r(HEAD, -46, 0, 0)
                .r(RA, -100, 0, 14).r(RF, -14, 0, 0).r(RB, 10, 0, 0)
                .r(LA, -100, 0, -14).r(LF, -14, 0, 0).r(LB, 10, 0, 0)
                .r(JAW, 34, 0, 0)
                .r(SPR, -18, 0, -16).r(SPL, -18, 0, 16);
        // Opens with a snap into planted at 0, then the chest goes from 46 to 42 to 44. It ends on
        // planted with chest 44 and jaw 20, which is exactly clip 54's first key.
        put(53, Clip.of(24f)
                .snap(0, planted).at(5, planted.r(CHEST, 42, 0, 0)).at(24, planted.r(CHEST, 44, 0, 0).r(JAW, 20, 0, 0)));
        // 54 — a pulse while planted.
        put(54, Clip.of(24f)
                .at(0, planted.r(CHEST, 44, 0, 0).r(JAW, 20, 0, 0))
                .snap(3, planted.r(CHEST, 50, 0, 0).r(JAW, 40, 0, 0))
                .at(12, planted)
                .at(24, planted.r(CHEST, 44, 0, 0)));
        // 55 — rise back to READY.
        put(55, Clip.of(16f)
                .at(0, planted).at(6, crouch.r(RA, -40, 0, 30).r(LA, -40, 0, -30)).at(16, READY));

        // 56-58 — leap up, hang in the air, then dive.
        Pose hang = LEGS_TUCK
                .r(WAIST, -4, 0, 0).r(CHEST, -10, 0, 0).r(HEAD, -4, 0, 0)
                .r(RA, -205, 0, 28).r(RF, -40, 0, 0).r(RB, -20, 0, 0)
                .r(LA, -205, 0, -28).r(LF, -40, 0, 0).r(LB, -20, 0, 0)
                .r(JAW, 26, 0, 0)
                .r(SPR, -16, 0, -14).r(SPL, -16, 0, 14);
        // Same crouch and straight-legged push-off as 52, but two ticks later (snap at 9), and it
        // ends on hang at 24 instead of leap. Clip 57 starts from hang.
        put(56, Clip.of(24f)
                .at(0, READY).at(6, crouch)
                .snap(9, LEGS_STRAIGHT.with(leap).with(LEGS_STRAIGHT))
                .at(16, leap).at(24, hang));

        // A 12-tick hover that starts and ends on hang, with the arms reaching to -215 at 8.
        // Because its ends match, it can be replayed back to back without a jump.
        put(57, Clip.of(12f)
                .at(0, hang)
                .at(8, hang.r(CHEST, -16, 0, 0).r(RA, -215, 0, 30).r(LA, -215, 0, -30))
                .at(12, hang));

        // Dive pose built from an empty Pose rather than a leg base. ROOT gets 115 as its first
        // value and a (0, 30, 18) entry from t. The legs trail and both arms reach to -190.
        Pose dive = new Pose().r(ROOT, 115, 0, 0).t(ROOT, 0, 30, 18)
                .r(RL, 10, 0, 4).r(RS, 14, 0, 0).r(RFT, 30, 0, 0)
                .r(LL, 16, 0, -4).r(LS, 20, 0, 0).r(LFT, 30, 0, 0)
                .r(WAIST, 0, 0, 0).r(CHEST, -10, 0, 0).r(HEAD, -30, 0, 0)
                .r(RA, -190, 0, 8).r(RF, -4, 0, 0).r(RB, 0, 0, 0)
                .r(LA, -190, 0, -8).r(LF, -4, 0, 0).r(LB, 0, 0, 0).r(JAW, 30, 0, 0);
        // Tips from hang into the dive within 4 ticks and holds it to 20.
        put(58, Clip.of(20f)
                .at(0, hang).at(4, dive).at(20, dive));
    }

    // -------------------------------------------------------- GRAB (59-62) -----------
    // 59 = lunge-and-grab rush; the left hand reaches forward.
    // 60 = holding with the left hand while the right arm stabs repeatedly.
    // 61 = fling the held target away.
    // 62 = off-balance stumble after the rush.
    private static void grab() {
        // ---- 59: rush — body winds, then the left hand extends.
        Pose wind = LEGS_CROUCH
                .r(WAIST, 10, 10, 0).r(CHEST, 20, 14, 0).r(HEAD, -24, -16, 0)
                .r(LA, -30, 0, -40).r(LF, -90, 0, 0).r(LB, -10, 0, 0)
                .r(RA, -20, 0, 34).r(RF, -60, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 36, 0, 0);
        // The left arm is thrown to -150 with LH at -30. LH appears only in rush and hold, and RH
        // is never used in any pose.
        Pose rush = LEGS_LUNGE
                .r(WAIST, 14, -10, 0).r(CHEST, 26, -16, 0).r(HEAD, -40, 16, 0)
                .r(LA, -150, 0, -4).r(LF, -6, 0, 0).r(LH, -30, 0, 0)
                .r(LB, -10, 0, 0)
                .r(RA, 10, 0, 40).r(RF, -40, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 30, 0, 0);
        // Snap into the rush at 7. At 11 the thigh first values are set again (left 30, right
        // -30), then rush returns at 15 and is held to 20. Clips 60 and 62 both start on rush.
        put(59, Clip.of(20f).at(0, READY).at(5, wind).snap(7, rush)
                .at(11, rush.r(LL, 30, 0, -6).r(RL, -30, 0, 6))
                .at(15, rush).at(20, rush));

        // ---- 60: hold — left arm raised holding, right arm drawn back.
        Pose hold = LEGS_READY
                .r(WAIST, 2, -16, 0).r(CHEST, 4, -20, 0).r(HEAD, -24, 20, 0)
                .r(LA, -160, 0, -6).r(LF, -16, 0, 0).r(LH, -20, 0, 0)
                .r(LB, -10, 0, 0)
                .r(RA, -40, 0, 40).r(RF, -90, 0, 0).r(RB, -10, 0, 0)
                .r(JAW, 26, 0, 0);
        // Five right-arm stabs at ticks 8, 14, 20, 26 and 32 of the 44-tick hold.
        Pose stab = hold.r(CHEST, 10, -10, 0).r(RA, -130, 0, 6).r(RF, -6, 0, 0)
                .r(RB, 0, 0, 0)
                .r(JAW, 34, 0, 0);
        // Built in steps rather than one chain because the stab keys come from a loop. The clip
        // starts on rush, where 59 ended, and settles into hold by 5.
        Clip holding = Clip.of(44f).at(0, rush).at(5, hold);
        // t takes 8, 14, 20, 26 and 32: five stabs 6 ticks apart. Each pass adds a hold key 3
        // ticks before t and then snaps to stab at t, so each stab has a 3-tick draw-back.
        for (int t = 8; t <= 32; t += 6) {
            holding.at(t - 3, hold).snap(t, stab);
        }
        // After the last stab at 32 the arm returns to hold by 38, then opens to RA -60 with third
        // value 70 at 44. Clip 61 starts on exactly that pose.
        holding.at(38, hold).at(44, hold.r(RA, -60, 0, 70).r(RF, -20, 0, 0).r(CHEST, 0, -30, 0));
        // Stored only after every key is added, because put builds the clip at this call.
        put(60, holding);

        // ---- 61: fling — forward lunge throwing both arms out.
        Pose fling = LEGS_LUNGE
                .r(WAIST, 12, 20, 0).r(CHEST, 24, 26, 0).r(HEAD, -30, -20, 0)
                .r(LA, -120, 0, -50).r(LF, -4, 0, 0).r(LB, -10, 0, 0)
                .r(RA, -110, 0, -30).r(RF, -6, 0, 0).r(RB, -10, 25, 0)
                .r(JAW, 30, 0, 0);
        // Snap into the fling at 6, hold to 12, then back to READY at 18.
        put(61, Clip.of(18f)
                .at(0, hold.r(RA, -60, 0, 70).r(RF, -20, 0, 0).r(CHEST, 0, -30, 0))
                .snap(6, fling).at(12, fling).at(18, READY));

        // ---- 62: off-balance stumble.
        Pose stumble = LEGS_LUNGE
                .r(WAIST, 16, 0, 0).r(CHEST, 30, 0, 0).r(HEAD, -30, 0, 0)
                .r(LA, -60, 0, -30).r(LF, -30, 0, 0)
                .r(RA, -20, 0, 40).r(RF, -40, 0, 0).r(JAW, 10, 0, 0);
        // Short recovery: from rush to a forward-pitched stumble at 5, then back to READY by 14.
        put(62, Clip.of(14f).at(0, rush).at(5, stumble).at(14, READY));
    }

    // -------------------------------------------------------- CLONES + STAGGER (21-26)-

    private static void clonesAndStagger() {
        // 22 = rise out of a crouch with arms spread.
        Pose rising = LEGS_HANG
                .r(WAIST, -4, 0, 0).r(CHEST, -12, 0, 0).r(HEAD, -10, 0, 0)
                .r(RA, -50, 0, 74).r(RF, -10, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -50, 0, -74).r(LF, -10, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 20, 0, 0)
                .r(SPR, -12, 0, -10).r(SPL, -12, 0, 10);
        // The first key layers READY on LEGS_CROUCH and applies LEGS_CROUCH again last, so the
        // crouch legs stay. The chest overshoots to -18 at 6, then settles at rising's -12 by 24.
        // Clip 23 opens on rising.
        put(22, Clip.of(24f)
                .at(0, LEGS_CROUCH.with(READY).with(LEGS_CROUCH))
                .at(6, rising.r(CHEST, -18, 0, 0))
                .at(24, rising));

        // 23 = a long conducting cycle with a right-arm flick at each launch tick.
        // 24 = both arms raised to aim.
        Pose conduct = LEGS_HANG
                .r(WAIST, -2, 0, 0).r(CHEST, 0, 0, 0).r(HEAD, -12, 0, 0)
                .r(RA, -128, 0, 20).r(RF, -10, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -50, 0, -60).r(LF, -20, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 14, 0, 0);
        // A 108-tick volley: rising at 0, settling into conduct by 12, flicks keyed by the loop
        // below, then conduct from 96 to 108 for clip 24 to start from.
        Clip volley = Clip.of(108f)
                .at(0, rising).at(12, conduct);
        // Launch ticks 30, 42, 52, 60, 67, 73, 78, 82 and 85 leave gaps of 12, 10, 8, 7, 6, 5, 4
        // and 3, so the nine flicks speed up. For each tick, a key three ticks earlier draws the
        // right arm back to -90, and the tick itself snaps the arm to -140 with jaw 26.
        for (int t : new int[] {30, 42, 52, 60, 67, 73, 78, 82, 85}) {
            volley.at(t - 3, conduct.r(RA, -90, 0, 40).r(RF, -40, 0, 0))
                    .snap(t, conduct.r(RA, -140, 0, 14).r(RF, 0, 0, 0).r(JAW, 26, 0, 0));
        }
        volley.at(96, conduct).at(108, conduct);
        put(23, volley);

        // Both arms raised to -150 over LEGS_TUCK. Clip 24 ends on aim and clip 25 starts from it.
        Pose aim = LEGS_TUCK
                .r(WAIST, 4, 0, 0).r(CHEST, 10, 0, 0).r(HEAD, -20, 0, 0)
                .r(RA, -150, 0, 14).r(RF, -4, 0, 0).r(RB, 0, 0, 0)
                .r(LA, -150, 0, -14).r(LF, -4, 0, 0).r(LB, 0, 0, 0)
                .r(JAW, 30, 0, 0);
        put(24, Clip.of(16f)
                .at(0, conduct).at(6, aim).at(16, aim));

        // 25 = head-first dive.
        Pose dive = new Pose().r(ROOT, 115, 0, 0).t(ROOT, 0, 30, 18)
                .r(RL, 10, 0, 4).r(RS, 14, 0, 0).r(RFT, 30, 0, 0)
                .r(LL, 16, 0, -4).r(LS, 20, 0, 0).r(LFT, 30, 0, 0)
                .r(CHEST, -10, 0, 0).r(HEAD, -30, 0, 0)
                .r(RA, -190, 0, 8).r(RF, -4, 0, 0).r(LA, -190, 0, -8).r(LF, -4, 0, 0).r(JAW, 30, 0, 0);
        // Reaches the dive by tick 3 and holds it for the rest of the 24 ticks. Clip 26 is the
        // landing that follows.
        put(25, Clip.of(24f)
                .at(0, aim).at(3, dive).at(24, dive));

        // 26 = impact landing, then back to READY.
        Pose impact = LEGS_DEEP
                .r(WAIST, 16, 0, 0).r(CHEST, 44, 0, 0).r(HEAD, -44, 0, 0)
                .r(RA, -100, 0, 16).r(RF, -14, 0, 0).r(RB, 10, 0, 0)
                .r(LA, -100, 0, -16).r(LF, -14, 0, 0).r(LB, 10, 0, 0)
                .r(JAW, 30, 0, 0);
        // Opens with a snap into impact, eases the chest from 44 to 40 by 10, then rises to READY
        // at 24.
        put(26, Clip.of(24f)
                .snap(0, impact).at(10, impact.r(CHEST, 40, 0, 0)).at(24, READY));

        // 21 = stagger: knocked back, doubles over, recovers.
        Pose recoil = new Pose().t(HIPS, 0, -2, 2)
                .r(RL, 22, 0, 8).r(RS, 24, 0, 0).r(LL, -12, 0, -9).r(LS, 34, 0, 0)
                .r(WAIST, -8, 0, 0).r(CHEST, -26, 0, 0).r(HEAD, -10, 0, 0)
                .r(RA, 20, 0, 50).r(RF, -20, 0, 0)
                .r(LA, 20, 0, -50).r(LF, -20, 0, 0).r(JAW, 30, 0, 0);
        // Two snap keys open the clip: READY at 0, then recoil at 3. Recoil starts from an empty
        // Pose, with HIPS at (0, -2, 2). The chest bends further back to -32 by 6, comes forward
        // to 24 over crouch legs at 11, and returns to READY at 20.
        put(21, Clip.of(20f)
                .snap(0, READY).snap(3, recoil)
                .at(6, recoil.r(CHEST, -32, 0, 0).r(HEAD, -20, 0, 0))
                .at(11, LEGS_CROUCH.with(READY.r(CHEST, 24, 0, 0)).with(LEGS_CROUCH))
                .at(20, READY));
    }

    // -------------------------------------------------------- TRANSFORMATION (30-31) --
    private static void transformation() {
        // ---- 30: curled up with arms wrapped, then unfolding into a spread stand ----
        Pose wrapped = LEGS_DEEP
                .r(WAIST, 16, 0, 0).r(CHEST, 40, 0, 0).r(HEAD, 10, 0, 0)
                .r(RA, -70, 0, -30).r(RF, -100, 0, 0).r(RB, -20, 0, 0)
                .r(LA, -70, 0, 30).r(LF, -100, 0, 0).r(LB, -20, 0, 0)
                .r(JAW, 0, 0, 0).r(SPR, 20, 0, 0).r(SPL, 20, 0, 0);
        // Head up, chest arched, arms spread, jaw open.
        Pose spread = LEGS_STRAIGHT
                .r(WAIST, -8, 0, 0).r(CHEST, -20, 0, 0).r(HEAD, -20, 0, 0)
                .r(RA, -60, 0, 70).r(RF, -20, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -60, 0, -70).r(LF, -20, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 20, 0, 0)
                .r(SPR, -10, 0, -10).r(SPL, -10, 0, 10);
        // The first key is wrapped at tick 22. By 34 the chest goes from 40 to 30, and at 50 the
        // body opens into spread, which is clip 31's first key.
        put(30, Clip.of(50f)
                .at(22, wrapped)
                .at(34, wrapped.r(CHEST, 30, 0, 0).r(HEAD, -6, 0, 0))
                .at(50, spread));

        // 31 = roar — the King rears up and bellows, head shaking side to side,
        // then settles back to READY.
        Pose roar = LEGS_WIDE
                .r(WAIST, -10, 0, 0).r(CHEST, -26, 0, 0).r(HEAD, -34, 0, 0)
                .r(RA, -90, 0, 70).r(RF, -30, 0, 0).r(RB, -10, 0, 0)
                .r(LA, -90, 0, -70).r(LF, -30, 0, 0).r(LB, -10, 0, 0)
                .r(JAW, 42, 0, 0)
                .r(SPR, -18, 0, -16).r(SPL, -18, 0, 16);
        // Snaps into roar at 6. The HEAD second value goes to 4 at 14 and -4 at 20 for the
        // side-to-side shake, back to 0 at 26, and the clip settles to READY at 36.
        put(31, Clip.of(36f)
                .at(0, spread)
                .snap(6, roar)
                .at(14, roar.r(HEAD, -30, 4, 0))
                .at(20, roar.r(HEAD, -34, -4, 0))
                .at(26, roar)
                .at(36, READY));
    }

    /**
     * Builds the clip now and stores it by id. An id below 0 or above 62 would throw while the
     * class initialises, and a second put for the same id would replace the first.
     */
    private static void put(int action, Clip clip) {
        CLIPS[action] = clip.build();
    }

    /** The clip for an action id, or null when the id is out of range or has no clip. */
    static AnimationDefinition clip(int action) {
        // Bounds-checks before indexing, so any int is accepted. For example, -1 and 63 return
        // null, and in-range ids with no put, such as 5 or 28, also return null.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Private and empty, since the class only holds static clips and poses.
     */
    private YakshaKingClips() {}
}
