package com.elneren.wukong.client.boss.redboy;

import net.minecraft.client.animation.AnimationDefinition;

/**
 * Keyframe clips for the Red Boy boss, built from {@link Pose} and {@link Clip} data.
 *
 * <p>Angles are in degrees. Most poses are a shared leg stance with the upper body layered on top.
 * Clips are indexed by action id; {@link #WALK} is kept separately.
 */
final class RedBoyClips {

    // =========================================================================================
    // Bone keys.
    // =========================================================================================
    static final String ROOT = "root";
    static final String HIPS = "hips", WAIST = "waist", CHEST = "chest";
    static final String HEAD = "head";
    static final String RA = "right_arm", RF = "right_forearm", RH = "right_hand", SP = "spear";
    static final String LA = "left_arm", LF = "left_forearm", LH = "left_hand";
    static final String RL = "right_leg", RS = "right_shin", RFT = "right_foot";
    static final String LL = "left_leg", LS = "left_shin", LFT = "left_foot";
    static final String RIB = "ribbons";

    /** Indexed by action id; a null entry means no clip for that action. */
    private static final AnimationDefinition[] CLIPS = new AnimationDefinition[63];

    /** Looping walk cycle. */
    static final AnimationDefinition WALK;

    // =========================================================================================
    // Reusable poses.
    // =========================================================================================

    /** Ready stance legs: right leg forward, slight drop of the hips. */
    static final Pose LEGS_READY = new Pose().t(HIPS, 0, -0.6f, 0).r(RL, -10, 0, 9).r(RS, 14, 0, 0).r(RFT, -4, 0, -9)
            .r(LL, 12, 0, -8).r(LS, 10, 0, 0).r(LFT, -22, 0, 8);
    /** Lunge / step-in stance. */
    static final Pose LEGS_LUNGE = new Pose().t(HIPS, 0, -2, 0).r(RL, -45, 0, 5).r(RS, 60, 0, 0).r(RFT, -15, 0, -5)
            .r(LL, 28, 0, -5).r(LS, 20, 0, 0).r(LFT, -48, 0, 5);
    /** Deep lunge: front knee hard under, whole stance dropped. */
    static final Pose LEGS_DEEP_LUNGE = new Pose().t(HIPS, 0, -3.2f, 0).r(RL, -62, 0, 5).r(RS, 72, 0, 0).r(RFT, -10, 0, -5)
            .r(LL, 42, 0, -5).r(LS, 18, 0, 0).r(LFT, -60, 0, 5);
    /** Crouched / down. */
    static final Pose LEGS_CROUCH = new Pose().t(HIPS, 0, -2.6f, 0).r(RL, -40, 0, 10).r(RS, 80, 0, 0).r(RFT, -40, 0, -10)
            .r(LL, -40, 0, -10).r(LS, 80, 0, 0).r(LFT, -40, 0, 10);
    /** Ground-slam / landing (deep two-leg crouch). */
    static final Pose LEGS_DEEP = new Pose().t(HIPS, 0, -4.8f, 0).r(RL, -60, 0, 14).r(RS, 110, 0, 0).r(RFT, -50, 0, -14)
            .r(LL, -50, 0, -14).r(LS, 105, 0, 0).r(LFT, -55, 0, 14);
    /** Tucked: pulled up, knees near the chest. */
    static final Pose LEGS_TUCK = new Pose().t(HIPS, 0, 0f, 0).r(RL, -55, 0, 6).r(RS, 75, 0, 0).r(RFT, 10, 0, 0)
            .r(LL, -20, 0, -6).r(LS, 95, 0, 0).r(LFT, 20, 0, 0);
    /** Hang: legs loose below the body. */
    static final Pose LEGS_HANG = new Pose().t(HIPS, 0, 0, 0).r(RL, -12, 0, 6).r(RS, 25, 0, 0).r(RFT, 35, 0, 0)
            .r(LL, 10, 0, -6).r(LS, 38, 0, 0).r(LFT, 35, 0, 0);
    /** Wide base. */
    static final Pose LEGS_WIDE = new Pose().t(HIPS, 0, -1.6f, 0).r(RL, -4, 0, 26).r(RS, 14, 0, 0).r(RFT, 0, 0, -24)
            .r(LL, 4, 0, -26).r(LS, 14, 0, 0).r(LFT, 0, 0, 24);
    /** One-knee crouch: right shin folded under the body, left leg raised forward. */
    static final Pose LEGS_KNEEL = new Pose().t(HIPS, 0, -6, 0).r(RL, 0, 0, 4).r(RS, 90, 0, 0).r(RFT, 40, 0, 0)
            .r(LL, -88, 0, -8).r(LS, 88, 0, 0).r(LFT, 0, 0, 0);
    /** Upright, nearly straight legs. */
    static final Pose LEGS_STRAIGHT = new Pose().t(HIPS, 0, 0, 0).r(RL, -4, 0, 6).r(RS, 4, 0, 0).r(RFT, 0, 0, 0)
            .r(LL, 4, 0, -6).r(LS, 4, 0, 0).r(LFT, 0, 0, 0);

    /** The shared fighting stance: spear held across the body, off hand supporting. */
    static final Pose READY = LEGS_READY
            .r(WAIST, 4, 10, 0).r(CHEST, 6, 8, 0).r(HEAD, -8, -16, 0)
            .r(RA, -28, 0, 28).r(RF, -34, 0, 0).r(SP, -35, 0, -8)
            .r(LA, -40, 0, -12).r(LF, -46, 0, 0).r(LH, -10, 0, 0);

    /** Ready with the chest swelled a touch (the idle breath). */
    static final Pose READY_BREATH = READY.r(CHEST, 9, 8, 0).r(RA, -25, 0, 30).r(LA, -37, 0, -14).r(HEAD, -10, -16, 0);

    static {
        // Idle loop in slot 0. The first and last keys are the same pose so it repeats cleanly,
        // and the breath peaks at the midpoint, 20.
        put(0, Clip.of(40).loop()
                .at(0, ready())
                .at(20, READY_BREATH)
                .at(40, ready()));

        // Keys 0 and 20 are identical, so the loop joins without a seam. Key 10 swaps the legs and
        // flips the arm and chest yaw signs of key 0. Keys 5 and 15 are the mirrored passing
        // poses, and only they lift the hips 0.6.
        WALK = Clip.of(20).loop()
                .at(0, new Pose().r(RL, -26, 0, 0).r(RS, 8, 0, 0)
                        .r(LL, 24, 0, 0).r(LS, 30, 0, 0).r(LA, 18, 0, 0)
                        .r(CHEST, 0, -5, 0).r(RA, -6, 0, 0))
                .at(5, new Pose().r(RL, 0, 0, 0).r(RS, 6, 0, 0)
                        .r(LL, -6, 0, 0).r(LS, 50, 0, 0).t(HIPS, 0, 0.6f, 0))
                .at(10, new Pose().r(RL, 24, 0, 0).r(RS, 30, 0, 0)
                        .r(LL, -26, 0, 0).r(LS, 8, 0, 0).r(LA, -18, 0, 0)
                        .r(CHEST, 0, 5, 0).r(RA, 6, 0, 0))
                .at(15, new Pose().r(RL, -6, 0, 0).r(RS, 50, 0, 0)
                        .r(LL, 0, 0, 0).r(LS, 6, 0, 0).t(HIPS, 0, 0.6f, 0))
                .at(20, new Pose().r(RL, -26, 0, 0).r(RS, 8, 0, 0)
                        .r(LL, 24, 0, 0).r(LS, 30, 0, 0).r(LA, 18, 0, 0)
                        .r(CHEST, 0, -5, 0).r(RA, -6, 0, 0))
                .build();

        // Each call fills its own slots between 1 and 30, and no two share a slot, so their order
        // does not matter. Slots 31 to 62 stay null.
        intro();
        flamingStaffSwing();
        quickStabs();
        flameWheel();
        fireTornado();
        flameBlast();
        fireBreath();
        teleport();
        clones();
        transformation();
    }

    // the shared fighting stance
    private static Pose ready() {
        // Reads the field directly, so calling it before READY's initializer has run would give
        // null. The static block sits below the pose fields for that reason.
        return READY;
    }

    /** Intro: landing crouch, spear raised overhead, then planted. */
    private static void intro() {
        Pose crouched = LEGS_DEEP.r(CHEST, 28, 0, 0).r(HEAD, -24, 0, 0).r(WAIST, 8, 0, 0)
                .r(RA, -60, 0, 45).r(RF, -30, 0, 0).r(SP, -60, 0, 0)
                .r(LA, -20, 0, -55).r(LF, -20, 0, 0).r(RIB, 25, 0, 0);
        Pose stand = LEGS_STRAIGHT.r(CHEST, -6, 0, 0).r(HEAD, 4, 0, 0)
                .r(RA, -170, 0, 12).r(RF, -10, 0, 0).r(SP, -90, 0, 0)
                .r(LA, -15, 0, -40).r(LF, -30, 0, 0).r(RIB, -15, 0, 0);
        // planted stance; the spear carries two full turns of yaw that are snapped away at the end
        Pose pop = new Pose().t(HIPS, 0, -0.4f, 0)
                .r(RL, -5, 0, 14).r(RS, 6, 0, 0).r(RFT, 0, 0, -14)
                .r(LL, 5, 0, -14).r(LS, 6, 0, 0).r(LFT, 0, 0, 14)
                .r(WAIST, 2, 12, 0).r(CHEST, 2, 10, 0).r(HEAD, -6, -20, 0)
                .r(RA, -14, 0, 18).r(RF, -12, 0, 0)
                .r(SP, -158, 720, 0)
                .r(LA, -30, 0, -22).r(LF, -70, 0, 0).r(LH, -20, 0, 0).r(RIB, -25, 0, 0);
        // The spear's 720 yaw on pop is two whole turns, so the closing snap at 40 to yaw 0 gives
        // the same orientation and nothing visibly jumps. The key at 39.9 holds pop right up to
        // that snap.
        put(1, Clip.of(40)
                .at(0, crouched)
                .at(8, stand)
                .at(12, stand)
                .snap(28, stand.r(SP, -90, 720, 0))
                .snap(32, pop)
                .at(39.9f, pop.r(RIB, -12, 0, 0))
                .snap(40, pop.r(RIB, -12, 0, 0).r(SP, -158, 0, 0)));
    }

    /** Flaming staff swing: a chain of strikes, a spin, a jump slam and a thrust-and-sweep. */
    private static void flamingStaffSwing() {
        // hop back and cock: spear coiled over the shoulder
        Pose hop = new Pose().t(HIPS, 0, -1.4f, 0)
                .r(RL, -30, 0, 8).r(RS, 36, 0, 0).r(RFT, -6, 0, -8)
                .r(LL, 20, 0, -6).r(LS, 18, 0, 0).r(LFT, -38, 0, 6)
                .r(WAIST, 2, 22, 0).r(CHEST, 4, 30, 0).r(HEAD, -6, -45, 0)
                .r(RA, -125, 0, 70).r(RF, -50, 0, 0).r(SP, -45, 0, 0)
                .r(LA, -70, 0, -25).r(LF, -30, 0, 0).r(LH, -20, 0, 0).r(RIB, -8, 0, 0);
        Pose strike1 = LEGS_LUNGE.r(WAIST, 6, -18, 0).r(CHEST, 14, -30, 0).r(HEAD, -12, 40, 0)
                .r(RA, -75, 0, -15).r(RF, -18, 0, 0).r(SP, -60, 35, 0)
                .r(LA, -15, 0, -55).r(LF, -25, 0, 0).r(RIB, -18, 0, 0);
        Pose follow1 = strike1.r(CHEST, 12, -38, 0).r(RA, -55, 0, -25).r(SP, -50, 45, 0).r(RIB, -10, 0, 0);
        // Opens on ready() and ends holding follow1 from 11 to 14. Clip 3 opens on that same pose.
        put(2, Clip.of(14)
                .at(0, ready())
                .at(4, hop).snap(7, strike1).at(11, follow1).at(14, follow1));

        // backswing: the spear sweeps back the other way
        Pose windback = strike1.r(CHEST, 10, -42, 0).r(RA, -85, 0, -45).r(RF, -60, 0, 0)
                .r(SP, -30, -30, 0).r(HEAD, -10, 45, 0);
        Pose strike2 = LEGS_LUNGE.t(HIPS, 0, -1.8f, 0).r(WAIST, 4, 20, 0).r(CHEST, 10, 34, 0).r(HEAD, -10, -45, 0)
                .r(RA, -88, 0, 72).r(RF, -10, 0, 0).r(SP, -72, -20, 0)
                .r(LA, -50, 0, -15).r(LF, -50, 0, 0).r(RIB, -18, 0, 0);
        Pose follow2 = strike2.r(CHEST, 8, 42, 0).r(RA, -72, 0, 82).r(SP, -60, -30, 0);
        // Opens on follow1, where clip 2 ends, and ends on follow2, where clip 4 opens.
        put(3, Clip.of(12)
                .at(0, follow1)
                .at(2, windback).snap(5, strike2).at(9, follow2).at(12, follow2));

        // spin sweep into a low crouched guard
        Pose odachi = LEGS_CROUCH.r(WAIST, 0, 10, 0).r(CHEST, -6, 12, 0).r(HEAD, -2, -15, 0)
                .r(RA, -165, 0, 20).r(RF, -20, 0, 0).r(SP, -90, 0, 0)
                .r(LA, -40, 0, -50).r(LF, -30, 0, 0).r(RIB, -20, 0, 0);
        Pose odachiSpin = LEGS_WIDE.r(WAIST, 0, 0, 0).r(CHEST, 4, 0, 0).r(HEAD, -4, 0, 0)
                .r(RA, -110, 0, 60).r(RF, -10, 0, 0).r(SP, -90, 360, 0)
                .r(LA, -30, 0, -70).r(LF, -20, 0, 0).r(RIB, -30, 0, 0);
        Pose lowGuard = LEGS_CROUCH.r(WAIST, 6, -10, 0).r(CHEST, 16, -10, 0).r(HEAD, -16, 15, 0)
                .r(RA, -60, 0, 55).r(RF, -20, 0, 0).r(SP, -45, 0, 0)
                .r(LA, -40, 0, -40).r(LF, -40, 0, 0).r(RIB, -10, 0, 0);
        // At 9 the root carries -360 yaw and the spear +360. Both are whole turns, so the snap
        // 0.001 later to odachiSpin, with spear yaw 0 and no root key, shows no jump and leaves
        // later keys starting from zero turns.
        put(4, Clip.of(14)
                .at(0, follow2)
                .at(3, odachi).snap(9, odachiSpin.r(ROOT, 0, -360, 0)).snap(9.001f, odachiSpin.r(SP, -90, 0, 0))
                .at(12, lowGuard).at(14, lowGuard));

        // jump into a tuck, slam down into a deep crouch, recover to the ready pose
        Pose tuck = LEGS_TUCK.r(WAIST, -6, 0, 0).r(CHEST, -14, 0, 0).r(HEAD, 10, 0, 0)
                .r(RA, -185, 0, 12).r(RF, -15, 0, 0).r(SP, -60, 0, 0)
                .r(LA, -120, 0, -40).r(LF, -20, 0, 0).r(RIB, -25, 0, 0);
        Pose land = LEGS_DEEP.r(WAIST, 10, 0, 0).r(CHEST, 40, 0, 0).r(HEAD, -38, 0, 0)
                .r(RA, -95, 0, 6).r(RF, -5, 0, 0).r(SP, -10, 0, 0)
                .r(LA, -40, 0, -50).r(LF, -20, 0, 0).r(RIB, 20, 0, 0);
        // Opens on lowGuard, where clip 4 ends. The slam snaps in at 10, one key after the tuck,
        // so the drop reads as a hit.
        put(5, Clip.of(26)
                .at(0, lowGuard)
                .at(3, LEGS_CROUCH.with(tuck).with(LEGS_CROUCH))
                .at(6, tuck).at(9, tuck.r(CHEST, -4, 0, 0))
                .snap(10, land).at(15, land.r(CHEST, 36, 0, 0))
                .at(21, ready().r(CHEST, 14, 8, 0))
                .at(26, ready()));

        // draw back, thrust, draw again, then a sideways sweep
        Pose drawn = LEGS_HANG.r(WAIST, -4, 14, 0).r(CHEST, -6, 16, 0).r(HEAD, -2, -25, 0)
                .r(RA, -8, 0, 26).r(RF, -95, 0, 0).r(SP, 12, 0, 0)
                .r(LA, -82, 0, -10).r(LF, -10, 0, 0).r(LH, -10, 0, 0).r(RIB, -22, 0, 0);
        Pose thrust = LEGS_HANG.r(RL, -30, 0, 6).r(RS, 40, 0, 0)
                .r(WAIST, 2, -12, 0).r(CHEST, 6, -16, 0).r(HEAD, -8, 25, 0)
                .r(RA, -88, 0, 6).r(RF, -8, 0, 0).r(SP, 8, 0, 0)
                .r(LA, -15, 0, -42).r(LF, -20, 0, 0).r(RIB, -35, 0, 0);
        Pose sweep = thrust.r(CHEST, 6, -38, 0).r(WAIST, 2, -20, 0)
                .r(RA, -84, 0, -26).r(SP, 8, 30, 0).r(HEAD, -8, 50, 0);
        // The two snaps, at 12 and 20, make the thrust and the sweep land abruptly, while the
        // draws between them ease in.
        put(6, Clip.of(30)
                .at(0, lowGuard)
                .at(10, drawn).snap(12, thrust).at(16, thrust).at(18, drawn)
                .snap(20, sweep).at(24, sweep)
                .at(27, LEGS_CROUCH.with(ready().r(CHEST, 10, 0, 0)).with(LEGS_CROUCH))
                .at(30, ready()));
    }

    /** Quick stabs: a hop into a crouched coil, then a deep lunging stab. */
    private static void quickStabs() {
        Pose stance = LEGS_WIDE.t(HIPS, 0, 0.5f, 0).r(WAIST, 2, 0, 0).r(CHEST, 4, 10, 0).r(HEAD, -6, -10, 0)
                .r(RA, -20, 0, 40).r(RF, -30, 0, 0).r(SP, -60, 0, 0)
                .r(LA, -30, 0, -45).r(LF, -40, 0, 0).r(RIB, -20, 0, 0);
        Pose coil = LEGS_CROUCH.r(WAIST, 6, 20, 0).r(CHEST, 18, 26, 0).r(HEAD, -20, -35, 0)
                .r(RA, -18, 0, 30).r(RF, -95, 0, 0).r(SP, 15, 0, 0)
                .r(LA, -72, 0, -22).r(LF, -20, 0, 0).r(LH, -15, 0, 0).r(RIB, -10, 0, 0);
        put(7, Clip.of(8)
                .at(0, ready())
                .at(3, stance)
                .at(6, LEGS_CROUCH.with(stance).with(LEGS_CROUCH))
                .at(8, coil));

        Pose lunge = LEGS_DEEP_LUNGE.r(WAIST, 6, -6, 0).r(CHEST, 22, -10, 0).r(HEAD, -26, 12, 0)
                .r(RA, -102, 0, 4).r(RF, -4, 0, 0).r(SP, -6, 0, 0)
                .r(LA, 30, 0, -30).r(LF, -10, 0, 0).r(RIB, -40, 0, 0);
        // Opens and closes on coil, the pose clip 7 ends on, so it can follow clip 7 directly.
        put(8, Clip.of(12)
                .at(0, coil)
                .at(3, coil.r(RF, -105, 0, 0))
                .snap(5, lunge)
                .at(9, lunge.r(RIB, -30, 0, 0))
                .at(12, coil));
    }

    /** Flame wheel: the spear twirling in front, then flung forward in a lunge. */
    private static void flameWheel() {
        // spear twirling one-handed in front
        Pose twirl = LEGS_READY.r(WAIST, 2, -8, 0).r(CHEST, 4, -10, 0).r(HEAD, -6, 14, 0)
                .r(RA, -4, 0, 34).r(RF, -88, 0, 0).r(SP, 0, 0, 0)
                .r(LA, -82, 0, -24).r(LF, -8, 0, 0).r(LH, -10, 0, 0).r(RIB, -15, 0, 0);
        // From -90 at 4 to -1350 at 24 is 1260 degrees, which is the three and a half turns. Clip
        // 10 opens on this same -1350 key.
        put(9, Clip.of(24)
                .at(0, ready())
                .snap(4, twirl.r(SP, -90, 0, 0))
                .snap(24, twirl.r(SP, -1350, 0, 0)));   // three and a half turns

        // keep twirling, then lunge and fling
        Pose thrustStrike = LEGS_LUNGE.r(WAIST, 4, -14, 0).r(CHEST, 10, -18, 0).r(HEAD, -10, 22, 0)
                .r(RA, -112, 0, 24).r(RF, -12, 0, 0).r(SP, -2160, 0, 0)
                .r(LA, -20, 0, -40).r(LF, -20, 0, 0).r(RIB, -30, 0, 0);
        // Starts on clip 9's last key (-1350), and the key at 8 adds two more turns (-2070).
        // thrustStrike's -2160 is six turns, and -2195 at 19.9 is READY's -35 less six turns, so
        // the snap to ready() at 20 lands on the same orientation.
        put(10, Clip.of(20)
                .snap(0, twirl.r(SP, -1350, 0, 0))
                .snap(8, twirl.r(SP, -2070, 0, 0))
                .snap(10, thrustStrike)
                .at(14, thrustStrike)
                .at(19.9f, ready().r(SP, -2195, 0, -8))
                .snap(20, ready()));
    }

    /** Fire tornado: the staff spun overhead, thrown, guided, then caught. */
    private static void fireTornado() {
        // hold it overhead, spinning like a top
        Pose overhead = LEGS_READY.r(WAIST, -2, 0, 0).r(CHEST, -8, 0, 0).r(HEAD, 2, 0, 0)
                .r(RA, -172, 0, 8).r(RF, -8, 0, 0).r(SP, -90, 0, 0)
                .r(LA, -60, 0, -30).r(LF, -30, 0, 0).r(RIB, -20, 0, 0);
        // Three turns of yaw by 16. Clip 12 opens on this exact pose, so the spin carries across
        // the two clips.
        put(11, Clip.of(16)
                .at(0, ready())
                .snap(3, overhead)
                .snap(16, overhead.r(SP, -90, 1080, 0)));   // three turns

        // cock back and throw
        Pose flick = LEGS_LUNGE.r(WAIST, -4, 28, 0).r(CHEST, -10, 30, 0).r(HEAD, 0, -40, 0)
                .r(RA, -150, 0, 40).r(RF, -50, 0, 0)
                .r(SP, -90, 1170, 0).r(LA, -80, 0, -20).r(LF, -10, 0, 0).r(RIB, -15, 0, 0);
        Pose releaseArm = LEGS_DEEP_LUNGE.r(WAIST, 6, -20, 0).r(CHEST, 16, -26, 0).r(HEAD, -16, 30, 0)
                .r(RA, -70, 0, 0).r(RF, -5, 0, 0)
                .r(SP, -90, 1170, 0).r(LA, 10, 0, -40).r(LF, -20, 0, 0).r(RIB, -30, 0, 0);
        // flick and releaseArm carry 1170, which is the 1080 of the overhead spin plus a quarter
        // turn. Clip 13 opens on releaseArm.
        put(12, Clip.of(10)
                .snap(0, overhead.r(SP, -90, 1080, 0))
                .at(3, flick)
                .snap(5, releaseArm).at(10, releaseArm));

        // guiding the thrown staff with an outstretched arm
        Pose drift = LEGS_READY.r(WAIST, 2, -6, 0).r(CHEST, 4, -8, 0).r(HEAD, -6, 10, 0)
                .r(RA, -92, 0, 8).r(RF, -20, 0, 0).r(RH, -20, 0, 0)
                .r(LA, -22, 0, -30).r(LF, -75, 0, 0).r(LH, -20, 0, 0);
        // The arm only drifts a few degrees (-92, -98, -92, -96) across the long hold, so the
        // guiding pose never sits perfectly still.
        put(13, Clip.of(100)
                .at(0, releaseArm)
                .at(8, drift)
                .at(40, drift.r(RA, -98, 0, 14))
                .at(70, drift)
                .at(100, drift.r(RA, -96, 0, 4)));

        // the staff comes back and is caught
        Pose catchPose = drift.r(RA, -118, 0, 22).r(RF, -20, 0, 0).r(SP, -60, 0, 0);
        // The snap at 3 is the jolt of the catch; the ease back to ready() takes the remaining 7.
        put(14, Clip.of(10)
                .at(0, catchPose)
                .snap(3, catchPose.r(RA, -100, 0, 26).r(CHEST, 8, -8, 0))
                .at(10, ready()));
    }

    /** Flame blast: gather with the spear spinning, then burst forward. */
    private static void flameBlast() {
        // arms pulling the fire in to the chest
        Pose gather = LEGS_WIDE.r(WAIST, -2, 0, 0).r(CHEST, -4, 0, 0).r(HEAD, 8, 0, 0)
                .r(RA, -62, 0, 12).r(RF, -28, 0, 0).r(SP, -90, 0, 0)
                .r(LA, -72, 0, -30).r(LF, -95, 0, 0).r(LH, -20, 0, 0).r(RIB, -10, 0, 0);
        // The first two turns take 11 (from 4 to 15) and the next two take 15 (from 15 to 30), so
        // the spin slows toward the end.
        put(15, Clip.of(30)
                .at(0, ready())
                .snap(4, gather)
                .snap(15, gather.r(SP, -90, 720, 0).r(CHEST, -6, 0, 0))   // two turns…
                .snap(30, gather.r(SP, -90, 1440, 0).r(RIB, -25, 0, 0)));  // …then two more

        // burst: lunge forward with both arms out
        Pose launch = LEGS_LUNGE.r(WAIST, 6, -4, 0).r(CHEST, 20, -6, 0).r(HEAD, -18, 6, 0)
                .r(RA, -96, 0, 10).r(RF, -2, 0, 0).r(SP, 0, 1440, 0)
                .r(LA, -84, 0, -22).r(LF, -6, 0, 0).r(LH, -30, 0, 0).r(RIB, -40, 0, 0);
        // Opens on the 1440 yaw that clip 15 ends on. The key at 21.9 is READY's spear (-35, 0,
        // -8) plus four whole turns, so the snap to ready() at 22 drops the turns without a
        // visible jump.
        put(16, Clip.of(22)
                .snap(0, gather.r(SP, -90, 1440, 0))
                .snap(2, launch)
                .at(12, launch.r(RIB, -30, 0, 0))
                .at(21.9f, ready().r(SP, -35, 1440, -8))
                .snap(22, ready()));
    }

    /** Fire breath: draw in, then breathe out with the head sweeping side to side. */
    private static void fireBreath() {
        Pose suck = LEGS_READY.r(WAIST, -4, 0, 0).r(CHEST, -10, 0, 0).r(HEAD, 6, 0, 0)
                .r(RA, 8, 0, 26).r(RF, -22, 0, 0).r(SP, -80, 0, 0)
                .r(LA, -62, 0, -6).r(LF, -112, 0, 0).r(LH, -30, 0, 0).r(RIB, -5, 0, 0);
        put(17, Clip.of(14)
                .at(0, ready())
                .at(6, suck)
                .at(14, suck.r(CHEST, -14, 0, 0).r(HEAD, 10, 0, 0)));   // fully drawn in

        // vent: lean into a lunge, head sweeping left and right
        Pose vent = LEGS_LUNGE.r(WAIST, 4, 0, 0).r(CHEST, 18, 0, 0).r(HEAD, -16, 0, 0)
                .r(RA, 10, 0, 28).r(RF, -20, 0, 0).r(SP, -80, 0, 0)
                .r(LA, -45, 0, -14).r(LF, -88, 0, 0).r(LH, -20, 0, 0).r(RIB, -28, 0, 0);
        // The head yaws from -8 at 12 to +8 at 19, which is the side-to-side sweep of the breath.
        put(18, Clip.of(24)
                .snap(0, suck.r(CHEST, -14, 0, 0))
                .snap(2, vent)
                .at(12, vent.r(HEAD, -14, -8, 0))
                .at(19, vent.r(HEAD, -14, 8, 0))
                .at(24, ready()));
    }

    /** Teleport: crouch away, land in a deep crouch, and a recoil hop. */
    private static void teleport() {
        // crouch down to vanish
        Pose vanish = LEGS_CROUCH.r(CHEST, 20, 0, 0).r(HEAD, -10, 0, 0)
                .r(RA, -20, 0, 40).r(SP, -60, 0, 0).r(LA, -60, 0, -50)
                .r(LF, -60, 0, 0).r(RIB, 30, 0, 0);
        put(19, Clip.of(8).at(0, ready()).at(4, vanish).at(8, vanish));

        // reappear in a deep crouch
        Pose arrive = LEGS_DEEP.r(WAIST, 6, 0, 0).r(CHEST, 24, 0, 0).r(HEAD, -22, 0, 0)
                .r(RA, -30, 0, 50).r(RF, -20, 0, 0).r(SP, -50, 0, 0)
                .r(LA, -30, 0, -50).r(LF, -30, 0, 0).r(RIB, -35, 0, 0);
        // Eases out of the deep landing crouch into ready() over 10.
        put(20, Clip.of(10).at(0, arrive).at(5, arrive.with(LEGS_CROUCH)).at(10, ready()));

        // recoil: rearing back, arms thrown out
        Pose cock = new Pose().t(HIPS, 0, -1, 1)
                .r(RL, 20, 0, 8).r(RS, 20, 0, 0)
                .r(LL, -12, 0, -8).r(LS, 30, 0, 0).r(LFT, -10, 0, 0)
                .r(WAIST, -8, 0, 0).r(CHEST, -22, 0, 0).r(HEAD, -18, 0, 0)
                .r(RA, 20, 0, 45).r(RF, -20, 0, 0).r(SP, -80, 0, 0)
                .r(LA, 20, 0, -45).r(LF, -20, 0, 0).r(RIB, 20, 0, 0);
        // Snapping at both 0 and 3 makes the recoil start abruptly instead of blending in from the
        // previous pose.
        put(21, Clip.of(20)
                .snap(0, ready())
                .snap(3, cock)
                .at(6, cock.r(CHEST, -30, 0, 0).r(HEAD, -24, 0, 0))
                .at(11, LEGS_CROUCH.with(ready().r(CHEST, 24, 0, 0)).with(LEGS_CROUCH))
                .at(20, ready()));
    }

    /** Clones: rise, a volley of launches from the off hand, then a dive and impact. */
    private static void clones() {
        // the summon: body rises with arms spread
        Pose rise = LEGS_HANG.r(WAIST, -4, 0, 0).r(CHEST, -10, 0, 0).r(HEAD, -12, 0, 0)
                .r(RA, -24, 0, 72).r(RF, -10, 0, 0).r(SP, -80, 0, 0)
                .r(LA, -24, 0, -72).r(LF, -10, 0, 0).r(RIB, -35, 0, 0);
        put(22, Clip.of(24)
                .at(0, LEGS_CROUCH.with(ready()).with(LEGS_CROUCH))
                .at(6, rise.r(CHEST, -16, 0, 0))
                .at(24, rise));

        // conducting pose, off hand raised
        Pose hold = LEGS_HANG.r(WAIST, -2, 0, 0).r(CHEST, 2, 0, 0).r(HEAD, -10, 0, 0)
                .r(RA, -30, 0, 62).r(RF, -20, 0, 0).r(SP, -70, 0, 0)
                .r(LA, -100, 0, -24).r(LF, -10, 0, 0).r(LH, -20, 0, 0).r(RIB, -30, 0, 0);

        // each launch: pull the off arm back, then snap it forward exactly on the launch tick
        Clip volley = Clip.of(108).at(0, rise).at(12, hold);
        // The gaps shrink from 12 to 3. With the smallest gap of 3, the pull-back for 85 falls on
        // the same time as the release at 82. A gap under 3 would put a pull-back before the
        // previous release.
        int[] releases = {30, 42, 52, 60, 67, 73, 78, 82, 85};   // nine launches, closing in
        for (int r : releases) {
            // The pull-back always sits 3 before its release. The first one, at 27, follows the
            // hold key at 12.
            volley.at(r - 3, hold.r(LA, -70, 0, -40).r(LF, -40, 0, 0))    // pull back
                    .snap(r, hold.r(LA, -112, 0, -14).r(LF, 0, 0, 0).r(CHEST, 8, 0, 0)); // release
        }
        // The last release is at 85, so the arm eases back to hold by 96 and keeps that pose to
        // 108.
        put(23, volley.at(96, hold).at(108, hold.r(RIB, -40, 0, 0)));

        // wind-up: tucked, spear pointed forward
        Pose wind = LEGS_TUCK.r(WAIST, 4, 0, 0).r(CHEST, 12, 0, 0).r(HEAD, -14, 0, 0)
                .r(RA, -96, 0, 14).r(RF, -4, 0, 0).r(SP, 0, 0, 0)
                .r(LA, -50, 0, -50).r(LF, -30, 0, 0).r(RIB, -45, 0, 0);
        // Opens on hold, the pose clip 23 builds on, and ends on wind with only the forearm
        // changed. Clip 25 opens on wind.
        put(24, Clip.of(16).at(0, hold).at(6, wind).at(16, wind.r(RF, -10, 0, 0)));

        // dive: whole body pitched forward, arms reaching ahead
        Pose freefall = new Pose().r(ROOT, 128, 0, 0).t(ROOT, 0, 21, 11)
                .r(RL, 8, 0, 3).r(RS, 12, 0, 0).r(RFT, 30, 0, 0)
                .r(LL, 14, 0, -3).r(LS, 18, 0, 0).r(LFT, 30, 0, 0)
                .r(CHEST, 0, 0, 0).r(HEAD, -40, 0, 0)
                .r(RA, -172, 0, 6).r(RF, 0, 0, 0).r(SP, 0, 0, 0)
                .r(LA, -150, 0, -14).r(LF, -10, 0, 0).r(RIB, -70, 0, 0);
        // Three to pitch into the dive, then the freefall pose holds unchanged for the remaining
        // 21.
        put(25, Clip.of(24).at(0, wind).at(3, freefall).at(24, freefall));

        // impact: deep crouch, spear plunged
        Pose impact = LEGS_DEEP.r(WAIST, 10, 0, 0).r(CHEST, 40, 0, 0).r(HEAD, -36, 0, 0)
                .r(RA, -60, 0, 10).r(RF, -10, 0, 0).r(SP, 20, 0, 0)
                .r(LA, -20, 0, -62).r(LF, -20, 0, 0).r(RIB, 15, 0, 0);
        // The impact snaps in at 0 so the landing hits at once, then recovers to ready() by 24.
        put(26, Clip.of(24)
                .snap(0, impact)
                .at(10, impact.r(CHEST, 34, 0, 0))
                .at(24, ready()));
    }

    /** Transformation: knocked to a knee, a drink, then convulsing into the change. */
    private static void transformation() {
        // reeling back, then down onto a knee
        Pose reel = new Pose().t(HIPS, 0, -1, 1.5f)
                .r(RL, 22, 0, 8).r(RS, 24, 0, 0)
                .r(LL, -10, 0, -8).r(LS, 30, 0, 0)
                .r(WAIST, -8, 0, 0).r(CHEST, -20, 0, 0).r(HEAD, -20, 0, 0)
                .r(RA, 10, 0, 30).r(RF, -10, 0, 0).r(SP, -80, 0, 0)
                .r(LA, 15, 0, -30).r(LF, -15, 0, 0).r(RIB, 30, 0, 0);
        Pose kneel = LEGS_KNEEL.r(WAIST, 8, 0, 0).r(CHEST, 24, 0, 0).r(HEAD, 18, 0, 0)
                .r(RA, -30, 0, 14).r(RF, -24, 0, 0)
                .r(SP, -152, 0, 0)
                .r(LA, -42, 0, -10).r(LF, -55, 0, 0).r(LH, -10, 0, 0).r(RIB, 45, 0, 0);
        // The snap to kneel at 14 is the drop onto the knee. The chest keys at 22 and 30 (28, then
        // 22) are a small settle after it.
        put(27, Clip.of(30)
                .snap(0, ready())
                .snap(3, reel)
                .at(9, reel.with(LEGS_CROUCH).t(HIPS, 0, -2.6f, 1))
                .snap(14, kneel)
                .at(22, kneel.r(CHEST, 28, 0, 0))
                .at(30, kneel.r(CHEST, 22, 0, 0)));

        // off hand raised, holding something up
        Pose lift = kneel.r(CHEST, 6, 0, 0).r(HEAD, -12, 6, 0)
                .r(LA, -108, 0, -12).r(LF, -42, 0, 0).r(LH, -30, 0, 0).r(RIB, 30, 0, 0);
        // Opens on kneel, but clip 27 ends on kneel with the chest at 22, so the start may differ
        // by that chest pitch.
        put(28, Clip.of(30)
                .at(0, kneel)
                .at(8, lift)
                .at(19, lift.r(HEAD, -16, -4, 0))
                .at(30, lift));

        // the drink: hand to the mouth, gulp, then hunch over
        Pose bring = lift.r(CHEST, -12, 0, 0).r(HEAD, -26, 0, 0)
                .r(LA, -72, 0, -6).r(LF, -118, 0, 0).r(LH, -20, 0, 0);
        Pose wipe = bring.r(HEAD, -34, 0, 0).r(LA, -20, 0, -22).r(LF, -30, 0, 0);
        Pose afterglow = kneel.r(CHEST, 32, 0, 0).r(HEAD, 22, 0, 0)
                .r(LA, -10, 0, -20).r(LF, -40, 0, 0).r(RIB, 50, 0, 0);
        // Opens on lift, where clip 28 ends, and ends on afterglow, where clip 30 opens.
        put(29, Clip.of(16)
                .at(0, lift)
                .at(5, bring)
                .snap(8, wipe)
                .at(12, wipe)     // hold the gulp
                .at(16, afterglow));

        // standing and arching back, alternating with a crouched convulsion
        Pose arch = LEGS_STRAIGHT.r(WAIST, -10, 0, 0).r(CHEST, -30, 0, 0).r(HEAD, -38, 0, 0)
                .r(RA, -40, 0, 80).r(RF, -20, 0, 0).r(SP, -60, 0, 0)
                .r(LA, -40, 0, -80).r(LF, -20, 0, 0).r(RIB, -60, 0, 0);
        Pose seize = LEGS_CROUCH.r(WAIST, 12, 0, 0).r(CHEST, 36, 0, 0).r(HEAD, 20, 0, 0)
                .r(RA, -50, 0, 20).r(RF, -80, 0, 0).r(SP, -60, 0, 0)
                .r(LA, -50, 0, -20).r(LF, -80, 0, 0).r(RIB, 40, 0, 0);
        // Arch and seize alternate roughly every 4 up to 22, then seize is held for the last 28.
        put(30, Clip.of(50)
                .at(0, afterglow)
                .at(6, arch)
                .at(10, arch.r(CHEST, -34, 0, 6))
                .snap(14, seize)
                .at(18, arch.r(CHEST, -26, 0, -6))
                .at(22, seize)         // a jolt repeats
                .at(50, seize));
    }

    /** Store a built clip at its action slot. */
    private static void put(int action, Clip clip) {
        // A second put to the same action replaces the first. An action outside 0 to 62 throws
        // while the class initializes, which fails loading the whole class.
        CLIPS[action] = clip.build();
    }

    /** The clip for an action, or null if the action is out of range or has no clip. */
    static AnimationDefinition clip(int action) {
        // Negative or too-large ids return null rather than throwing, the same as unfilled slots.
        return action >= 0 && action < CLIPS.length ? CLIPS[action] : null;
    }

    /**
     * Only static data and lookups live here; it is never instantiated.
     */
    private RedBoyClips() {}
}
