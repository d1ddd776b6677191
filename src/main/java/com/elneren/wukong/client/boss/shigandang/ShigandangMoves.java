package com.elneren.wukong.client.boss.shigandang;

import com.elneren.wukong.boss.shigandang.ShigandangActions;

/**
 * The brawler's move data: each attack/behaviour as a sparse pose-keyframe timeline (tick,
 * pose, tick, pose, …). Sparse means only the joints that actually move are listed — everything
 * else stays at STAND. Lists must be sorted by tick.
 */
public final class ShigandangMoves {

    // ── Base poses ───────────────────────────────────────────────────────────────
    static final ShigandangPose STAND = ShigandangPose.pose();
    /**
     * Small offsets only. Idle blends STAND to this pose and back over 60 ticks, peaking at tick
     * 30, so larger values would read as movement rather than breathing.
     */
    static final ShigandangPose BREATH = ShigandangPose.pose().p("whole", 0, 0.5F, 0).r("chest", -2, 0, 0).r("head", 2, 0, 0).r("jaw", 4, 0, 0).both("arm", -1.5F, 0, 1).r("heap", -1, 0, 0);
    /**
     * Sets only head and jaw, so it is meant to be layered onto another pose with with(), as
     * REARED.with(ROAR) and SLAM.with(ROAR) do.
     */
    static final ShigandangPose ROAR = ShigandangPose.pose().r("head", -18, 0, 0).r("jaw", 32, 0, 0);

    /** Curled up — knees in, fists guarding the chest, head tucked. */
    static final ShigandangPose CURLED = ShigandangPose.pose()
            .p("whole", 0, -6.0F, 3).r("whole", 22, 0, 0).r("chest", 10, 0, 0).r("head", 35, 0, 0)
            .both("arm", 30, 0, -14).both("forearm", -95, 0, 6).both("fist", 50, 0, 0)
            .both("thigh", -35, 0, 0).both("shin", 30, 0, 0).both("foot", 10, 0, 0);
    /** Reared up — braced on his planted feet, arms spread and high. */
    static final ShigandangPose REARED = ShigandangPose.pose()
            .p("whole", 0, 2.0F, 1).r("whole", -42, 0, 0).r("chest", -6, 0, 0).r("head", -10, 0, 0).r("jaw", 26, 0, 0)
            .both("arm", -140, 0, -30).both("forearm", -25, 0, 10).both("fist", -20, 0, 0)
            .both("thigh", 30, 0, 0).both("shin", -18, 0, 0).both("foot", 18, 0, 0);
    /** Rearing even taller. */
    static final ShigandangPose REARED_HIGH = REARED.with(ShigandangPose.pose()
            .p("whole", 0, 3.0F, 1.5F).r("whole", -52, 0, 0).both("arm", -165, 0, -18)
            .both("thigh", 40, 0, 0).both("shin", -22, 0, 0).both("foot", 22, 0, 0));
    /** Both arms crashed down in front — the slam. */
    static final ShigandangPose SLAM = ShigandangPose.pose()
            .p("whole", 0, -3.0F, -2).r("whole", 14, 0, 0).r("chest", 6, 0, 0).r("head", -22, 0, 0).r("jaw", 22, 0, 0)
            .both("arm", -8, 0, 8).both("forearm", 8, 0, 0).both("fist", -6, 0, 0)
            .p("right_fist", 0, -1.0F, 0).p("left_fist", 0, -1.0F, 0)
            .both("thigh", 12, 0, 0).both("shin", -8, 0, 0);
    /** Deep crouch. */
    static final ShigandangPose CROUCH = ShigandangPose.pose()
            .p("whole", 0, -2.5F, 0).r("whole", 6, 0, 0)
            .both("arm", -14, 0, 6).both("forearm", 10, 0, 0).both("thigh", -12, 0, 0).both("shin", 16, 0, 0)
            .r("head", -8, 0, 0);
    /** Leaning forward with both fists driven down low. */
    static final ShigandangPose PLUNGE = ShigandangPose.pose()
            .p("whole", 0, -3.0F, -1).r("whole", 12, 0, 0).r("head", -14, 0, 0).r("jaw", 12, 0, 0)
            .both("arm", -6, 0, 6).both("forearm", 14, 0, 0).both("fist", 0, 0, 0)
            .p("right_fist", 0, -3.0F, 0).p("left_fist", 0, -3.0F, 0)
            .both("thigh", 6, 0, 0);
    /** Bellyflop landing — flat, arms out wide, legs spread. */
    static final ShigandangPose SPLAT = ShigandangPose.pose()
            .p("whole", 0, -6.0F, -2).r("whole", 10, 0, 0).r("head", -18, 0, 0).r("jaw", 10, 0, 0)
            .both("arm", -55, 0, 50).both("forearm", 10, 0, -20).both("fist", -20, 0, 0)
            .both("thigh", 45, 0, 0).both("shin", -30, 0, 0).both("foot", 20, 0, 0);
    /** Mid-air — arms thrown up, legs trailing. */
    static final ShigandangPose FLYING = ShigandangPose.pose()
            .p("whole", 0, 3.0F, 0).r("whole", -12, 0, 0).r("head", -10, 0, 0).r("jaw", 20, 0, 0)
            .both("arm", -125, 0, -12).both("forearm", -20, 0, 0).both("fist", -30, 0, 0)
            .both("thigh", 35, 0, 0).both("shin", 20, 0, 0).both("foot", 10, 0, 0);

    /** Two alternating gallop strides. */
    static final ShigandangPose GALLOP_A = ShigandangPose.pose()
            .p("whole", 0, 1.2F, 0).r("whole", -7, 0, 0).r("jaw", 14, 0, 0).r("head", -6, 0, 0)
            .both("arm", -38, 0, 4).both("forearm", -6, 0, 0).both("fist", -14, 0, 0)
            .both("thigh", 22, 0, 0).both("shin", -10, 0, 0);
    /**
     * The counterpart stride to GALLOP_A, with thigh and arm swings roughly swapped. Action 3
     * alternates A and B every 4 ticks, so the two must blend into each other both ways.
     */
    static final ShigandangPose GALLOP_B = ShigandangPose.pose()
            .p("whole", 0, -1.0F, 0).r("whole", 7, 0, 0).r("jaw", 8, 0, 0).r("head", -10, 0, 0)
            .both("arm", 22, 0, 8).both("forearm", -22, 0, 0).both("fist", 18, 0, 0)
            .both("thigh", -38, 0, 0).both("shin", 26, 0, 0);

    /** On his back — arms and legs up in the air. */
    static final ShigandangPose ON_BACK = ShigandangPose.pose()
            .p("whole", 0, -4.0F, 8).r("whole", -118, 0, 0).r("head", 30, 0, 0).r("jaw", 18, 0, 0)
            .both("arm", -150, 0, -35).both("forearm", -20, 0, 0)
            .both("thigh", -70, 0, -12).both("shin", 40, 0, 0).both("foot", -10, 0, 0);
    /** One tree-trunk leg lifted, ready to stomp down. */
    static final ShigandangPose STOMP_UP = ShigandangPose.pose()
            .p("whole", 0, 3.0F, 1).r("whole", -48, 0, 0).r("head", -6, 0, 0).r("jaw", 22, 0, 0)
            .both("arm", -100, 0, -30).both("forearm", -30, 0, 0)
            .r("right_thigh", -30, 0, 8).r("right_shin", 50, 0, 0)
            .r("left_thigh", 34, 0, 0).r("left_shin", -20, 0, 0).r("left_foot", 20, 0, 0);

    /** A tree-trunk arm swept out to one side. {@code side} -1 right, 1 left. */
    static ShigandangPose armOut(int side) {
        // The ternaries treat any negative side as right and anything else as left. side is also
        // passed straight to side(), so only -1 and 1 are intended. -side addresses the arm
        // opposite the swinging one. Torso, chest and head all yaw toward the swinging arm.
        return ShigandangPose.pose().r("torso", 0, side < 0 ? 18f : -18f, 0).r("chest", 0, side < 0 ? 8f : -8f, 0)
                .r("head", 0, side < 0 ? 10f : -10f, 0)
                .side(side, "arm", -35, 0, 62).side(side, "forearm", -20, 0, -10).side(side, "fist", -10, 0, 0)
                .side(-side, "arm", -6, 0, 4).p("whole", side < 0 ? 1.0F : -1.0F, 0, 1);
    }
    /** A swing through to the other side (follow-through). */
    static ShigandangPose armSwept(int side) {
        // Yaw signs are the reverse of armOut for the same side, with slightly larger angles (20
        // against 18 on the torso). Blending armOut(s) into armSwept(s) therefore turns the body
        // through centre and past it.
        return ShigandangPose.pose().r("torso", 0, side < 0 ? -20f : 20f, 0).r("chest", 0, side < 0 ? -10f : 10f, 0)
                .r("head", 0, side < 0 ? -12f : 12f, 0).r("jaw", 14, 0, 0)
                .side(side, "arm", -50, 0, -32).side(side, "forearm", 8, 0, 6).side(side, "fist", -12, 0, 0)
                .side(-side, "arm", -2, 0, 10).p("whole", side < 0 ? -1.5F : 1.5F, -1.0F, -1); // torso sweeps through centre
    }

    /** Grab — swipe the right fist back to "pull you in", lean forward. */
    static final ShigandangPose PULL = ShigandangPose.pose()
            .p("whole", 0, -1.0F, 2.5F).r("whole", 4, 0, 0).r("torso", 0, 22, 0).r("chest", 0, 10, 0).r("head", 0, -14, 0)
            .r("right_arm", 38, 0, 18).r("right_forearm", -55, 0, 0).r("right_fist", 30, 0, 0)
            .r("left_arm", -18, 0, 6)
            .both("thigh", -10, 0, 0).both("shin", 12, 0, 0);

    /** Powerpunch — the right fist thrown straight forward. */
    static final ShigandangPose PUNCH = ShigandangPose.pose()
            .p("whole", 0, 0.0F, -3).r("whole", 8, 0, 0).r("torso", 0, -18, 0).r("chest", 0, -8, 0).r("head", 0, 10, 0).r("jaw", 18, 0, 0)
            .r("right_arm", -92, 0, 6).r("right_forearm", -4, 0, 0).r("right_fist", -18, 0, 0)
            .r("left_arm", 8, 0, 8)
            .both("thigh", 14, 0, 0).both("shin", -6, 0, 0);

    /** Both arms raised overhead, leaning back — before a slam. */
    static final ShigandangPose BOTH_UP = ShigandangPose.pose()
            .p("whole", 0, 2.0F, 0.5F).r("whole", -18, 0, 0).r("head", -12, 0, 0).r("jaw", 20, 0, 0)
            .both("arm", -150, 0, -8).both("forearm", -25, 0, 0).both("fist", -20, 0, 0)
            .both("thigh", 10, 0, 0);

    /** Side-on: left arm thrust straight up, left leg raised, right arm held down. */
    static final ShigandangPose SIDE_RAISED = ShigandangPose.pose()
            .p("whole", 1.5F, 1.0F, 0).r("whole", -8, 0, -11).r("head", -12, 0, 0).r("jaw", 18, 0, 0)
            // drive ONE arm up and lift the same-side leg
            .r("left_arm", -128, 0, -24).r("left_forearm", -22, 0, 0).r("left_fist", -20, 0, 0)
            .r("left_thigh", -58, 0, -16).r("left_shin", 42, 0, 0).r("left_foot", -10, 0, 0)
            // the right arm hangs back, held close
            .r("right_arm", -4, 0, 10).r("right_thigh", 8, 0, 0);
    /** The raised left arm brought down, fist to the ground. */
    static final ShigandangPose SIDE_ARM_DOWN = SIDE_RAISED.with(ShigandangPose.pose()
            .p("whole", 0, -1.5F, -0.5F).r("whole", 8, 0, -4).r("left_arm", -6, 0, -8)
            .r("left_forearm", 10, 0, 0).r("left_fist", 0, 0, 0).p("left_fist", 0, -1.0F, 0));
    /** The raised left leg planted back down. */
    static final ShigandangPose SIDE_LEG_DOWN = SIDE_ARM_DOWN.with(ShigandangPose.pose()
            .r("whole", 8, 0, 2).r("left_thigh", 6, 0, 0).r("left_shin", -4, 0, 0).r("left_foot", 0, 0, 0));
    /** Braced/crouched hard, every limb dug in. */
    static final ShigandangPose BRACED = ShigandangPose.pose()
            .p("whole", 0, -3.5F, 0).r("whole", 7, 0, 0).r("head", -6, 0, 0).r("jaw", 10, 0, 0)
            .both("arm", -12, 0, 20).both("forearm", 8, 0, -6)
            .both("thigh", -16, 0, -8).both("shin", 18, 0, 0);

    /** Fist up, cocked back — winding up a swing. {@code s} -1 right, 1 left. */
    static ShigandangPose fistUp(int s) {
        // Same side convention as armOut: negative s is right. The roll and head yaw flip sign
        // with s, so the body leans with the cocked fist.
        return ShigandangPose.pose().side(s, "arm", -48, 0, 6).side(s, "forearm", -34, 0, 0).side(s, "fist", -20, 0, 0)
                .p("whole", 0, 0.5F, 0).r("whole", 0, 0, s < 0 ? 4 : -4)
                .r("head", 0, s < 0 ? 8 : -8, 0);
    }
    /** Fist brought down in a hammer blow. */
    static ShigandangPose fistDown(int s) {
        // The fist bone name is picked from s directly rather than through side(). This is because
        // a position offset is applied to it, not only a rotation.
        return ShigandangPose.pose().side(s, "arm", 4, 0, 6).side(s, "forearm", 8, 0, 0).side(s, "fist", 0, 0, 0)
                .p(s < 0 ? "right_fist" : "left_fist", 0, -1.0F, 0).p("whole", 0, -0.8F, 0)
                .r("whole", 2, 0, s < 0 ? -2 : 2).r("jaw", 10, 0, 0); // the whole frame follows the fist down
    }

    /** Tornado — both arms stiff out sideways, pinwheeling. */
    static final ShigandangPose SPIN = ShigandangPose.pose()
            .p("whole", 0, 0.5F, 0).r("whole", 4, 0, 0).r("jaw", 16, 0, 0).r("head", -6, 0, 0)
            .both("arm", -55, 0, 72).both("forearm", -10, 0, -8).both("fist", -10, 0, 0)
            .both("thigh", -10, 0, -10).both("shin", 12, 0, 0);

    /** Wind-up — both arms out, the torso twisted away. Followed by {@link #SPIN}. */
    static final ShigandangPose SPIN_WIND = ShigandangPose.pose()
            .r("torso", 0, -24, 0).r("chest", 0, -14, 0).r("head", 0, -10, 0)
            .r("right_arm", -30, 0, 30).r("left_arm", -40, 0, -50)
            .p("whole", 0, -1.0F, 0);

    /** Walk cycle — 5 sparse frames, WALK_LENGTH ticks per loop; the last frame repeats the first. */
    public static final Object[] WALK = {
            0, ShigandangPose.pose().r("right_arm", -16, 0, 0).r("right_fist", -6, 0, 0)
               .r("left_arm", 12, 0, 0).r("left_forearm", -10, 0, 0)
               .r("left_thigh", -18, 0, 0).r("left_shin", 10, 0, 0)
               .r("right_thigh", 14, 0, 0)
               .r("whole", 0, 3, -2).r("head", 0, -4, 0),
            8, ShigandangPose.pose().p("whole", 0, 0.8F, 0)
               .r("left_arm", -10, 0, 0).r("left_forearm", -26, 0, 0).r("left_fist", -16, 0, 0)
               .r("right_thigh", -4, 0, 0).r("right_shin", 22, 0, 0),
            16, ShigandangPose.pose().r("left_arm", -16, 0, 0).r("left_fist", -6, 0, 0)
               .r("right_arm", 12, 0, 0).r("right_forearm", -10, 0, 0)
               .r("right_thigh", -18, 0, 0).r("right_shin", 10, 0, 0)
               .r("left_thigh", 14, 0, 0)
               .r("whole", 0, -3, 2).r("head", 0, 4, 0),
            24, ShigandangPose.pose().p("whole", 0, 0.8F, 0)
               .r("right_arm", -10, 0, 0).r("right_forearm", -26, 0, 0).r("right_fist", -16, 0, 0)
               .r("left_thigh", -4, 0, 0).r("left_shin", 22, 0, 0),
            32, ShigandangPose.pose().r("right_arm", -16, 0, 0).r("right_fist", -6, 0, 0)
               .r("left_arm", 12, 0, 0).r("left_forearm", -10, 0, 0)
               .r("left_thigh", -18, 0, 0).r("left_shin", 10, 0, 0)
               .r("right_thigh", 14, 0, 0)
               .r("whole", 0, 3, -2).r("head", 0, -4, 0),
    };
    /**
     * Must equal the tick of the last WALK keyframe (32). That last frame repeats the first, so
     * wrapping at this length joins the loop without a jump.
     */
    public static final int WALK_LENGTH = 32;

    /** Action → frame list (tick, pose, tick, pose, …); null for an unknown action. */
    public static Object[] frames(int action) {
        // Every call builds a new array, and armOut, fistUp and the with()/shake() variants are
        // evaluated again. A caller can keep or change the returned list without affecting later
        // calls. Ticks within each list must stay ascending.
        return switch (action) {
            // 0 idle — breath in, breath out; loops
            case 0 -> new Object[]{0, STAND, 30, BREATH, 60, STAND};              // (length 60, LOOPS)

            // 1 — curled in a ball, then stands up and roars
            case 1 -> new Object[]{0, CURLED, 10, CURLED,
                    16, CURLED.shake(3), 22, CURLED.shake(-3),                    // shaking in the ball
                    30, CURLED.with(ShigandangPose.pose().p("whole", 0, -5, 2)).shake(2),
                    40, CROUCH.with(ShigandangPose.pose().r("head", 10, 0, 0)),
                    48, REARED.with(ShigandangPose.pose().r("jaw", 10, 0, 0)),     // stands up
                    54, REARED.with(ROAR).shake(4),
                    60, REARED.with(ROAR).shake(-4), 64, REARED.with(ROAR),
                    70, STAND};
            // 2 slam — raise both fists, crash down, twice
            case 2 -> new Object[]{0, STAND,
                    4, BOTH_UP.with(ShigandangPose.pose().r("whole", -10, 0, 0).p("whole", 0, 1, 2)), 7, SLAM.with(ShigandangPose.pose().r("jaw", 30, 0, 0)),
                    11, BOTH_UP.with(ShigandangPose.pose().r("whole", -6, 0, 0)), 14, SLAM.with(ROAR), 18, CROUCH.with(ShigandangPose.pose().r("jaw", 20, 0, 0))};
            // 3 gallop — alternating bounding strides
            case 3 -> new Object[]{0, CROUCH, 3, GALLOP_A, 7, GALLOP_B, 11, GALLOP_A, 15, GALLOP_B,
                    19, GALLOP_A, 23, GALLOP_B, 27, GALLOP_A, 31, GALLOP_B, 35, GALLOP_A};
            // 4 leap — crouch, launch, arms coming down mid-air
            case 4 -> new Object[]{0, CROUCH.with(ShigandangPose.pose().p("whole", 0, -4, 0)), 4,
                    FLYING, 10, FLYING.with(ShigandangPose.pose().both("arm", -95, 0, -12)),
                    14, FLYING.with(ShigandangPose.pose().r("whole", 8, 0, 0).both("arm", -60, 0, -20))};
            // 5 — bellyflop into a flat prone pause, then spring up
            case 5 -> new Object[]{0, SPLAT, 3, SPLAT.with(ShigandangPose.pose().p("whole", 0, -7, -2)),
                    16, SPLAT.shake(2), 22, SPLAT, 28,
                    CROUCH.with(ShigandangPose.pose().p("whole", 0, -4, 0).both("arm", -20, 0, 26)), // spring up from prone
                    34, CROUCH, 40, STAND};
            // 6 — crouch, both arms up, then plunge the fists down
            case 6 -> new Object[]{0, STAND, 5, CROUCH.with(ShigandangPose.pose().both("arm", -30, 0, 6)),
                    9, BOTH_UP.with(ShigandangPose.pose().p("whole", 0, 5, 0)), 12, PLUNGE, 18, PLUNGE.shake(2), 26, PLUNGE};
            // 7 — haul up taller and taller
            case 7 -> new Object[]{0, PLUNGE, 8, REARED, 13, REARED.shake(3), 18, REARED.shake(-3),
                    23, REARED_HIGH.shake(3), 28, REARED_HIGH};
            // 8 — from reared high, slam down and recover
            case 8 -> new Object[]{0, REARED_HIGH, 4, SLAM, 9, SLAM.with(ShigandangPose.pose().p("whole", 0, -4, -2)),
                    18, SLAM, 28, CROUCH, 36, STAND};
            // 9 — two hammer-fists, then a wind-up and spin
            case 9 -> new Object[]{0, STAND, 4, fistUp(-1), 6, fistDown(-1), 10, fistUp(1), 13, fistDown(1),
                    17, SPIN_WIND, 21, SPIN, 25, SPIN.with(ShigandangPose.pose().r("torso", 0, 14, 0)),
                    29, SPIN.with(ShigandangPose.pose().r("torso", 0, 6, 0)), // unwind
                    36, CROUCH.with(ShigandangPose.pose().both("arm", -10, 0, 20)), 46, STAND};
            // 10 — one arm and leg up, brought down, a braced shaking stance, then a big slam
            case 10 -> new Object[]{0, STAND,
                    8, SIDE_RAISED.with(ShigandangPose.pose().r("left_arm", -90, 0, -18).r("left_thigh", -35, 0, -12)), // rising into the raised pose
                    15, SIDE_RAISED,
                    18, SIDE_ARM_DOWN,                                             // arm comes down
                    22, SIDE_ARM_DOWN.with(ShigandangPose.pose().r("left_thigh", -64, 0, -16)), // cocks his leg up
                    25, SIDE_LEG_DOWN,                                             // plants his leg down
                    30, BRACED,                                                    // feet planted wide, weight dropped
                    36, BRACED.shake(2), 42, BRACED.shake(-2),
                    47, BRACED.shake(3),
                    51, BOTH_UP.with(ShigandangPose.pose().r("whole", -12, 0, 0)),
                    54, SLAM.with(ShigandangPose.pose().p("whole", 0, -4, -2)),
                    60, SLAM.with(ShigandangPose.pose().p("whole", 0, -4, -2)).shake(2),
                    70, SLAM,
                    78, CROUCH, 84, STAND};
            // 11 stunned — topple onto his back, flail, and get back up
            case 11 -> new Object[]{0, STAND,
                    8, REARED.with(ShigandangPose.pose().r("whole", -50, 0, 0)),
                    14, REARED.with(ShigandangPose.pose().r("whole", -72, 0, 0).p("whole", 0, 3, 3)), // falling back
                    20, ON_BACK,                                                   // flat on his back
                    23, ON_BACK.with(ShigandangPose.pose().p("whole", 0, -5, 8)),
                    30, ON_BACK.shake(3),                                          // flailing
                    36, ON_BACK.with(ShigandangPose.pose().both("thigh", -50, 0, -16)),
                    44, REARED.with(ShigandangPose.pose().r("whole", -62, 0, 0).p("whole", 0, 1, 4)), // heaving back up
                    52, CROUCH.with(ShigandangPose.pose().r("whole", -10, 0, 0)),
                    62, STAND};
            // 12 stomp — lift one leg and stomp, then slam
            case 12 -> new Object[]{0, STAND,
                    8, STOMP_UP.with(ShigandangPose.pose().r("whole", -30, 0, 0)), // lift the leg, lean back to brace
                    15, STOMP_UP,                                                  // hold the foot up a beat
                    18, STOMP_UP.shake(3),
                    20, ShigandangPose.pose().p("whole", 0, -1, -1).r("whole", -18, 0, 0)
                        .r("right_thigh", 12, 0, 0).both("arm", -60, 0, -20)
                        .r("jaw", 26, 0, 0),                                       // stomp down
                    24, SLAM.with(ShigandangPose.pose().p("whole", 0, -2, -1)),
                    36, SLAM,                                                      // hold the slam a beat
                    44, CROUCH,
                    52, STAND};
            // 13 seesaw — sweep the right arm across, then the left
            case 13 -> new Object[]{0, STAND,
                    8, armOut(-1),
                    11, armOut(-1).with(ShigandangPose.pose().r("right_arm", -38, 0, 70)),
                    14, armSwept(-1),
                    19, armSwept(-1).with(ShigandangPose.pose().r("right_arm", -45, 0, -42)),
                    25, armOut(1),                                                 // the other way
                    29, armOut(1).with(ShigandangPose.pose().r("left_arm", -38, 0, -70)),
                    32, armSwept(1),
                    37, armSwept(1).with(ShigandangPose.pose().r("left_arm", -45, 0, 42)),
                    50, STAND};
            // 14 — pull you in, punch, then raise both fists and slam
            case 14 -> new Object[]{0, STAND,
                    10, PULL, 12, PULL.shake(2),
                    15, PUNCH, 21, PUNCH,
                    27, BOTH_UP,
                    31, SLAM,
                    40, SLAM,
                    48, STAND};
            // Callers must check for null. preview() does not, and fails on an unknown action.
            default -> null;
        };
    }

    /** Idle loops; everything else is a one-shot. */
    public static boolean loops(int action) { return action == 0; }

    /** Action length in ticks — the idle loop is 60; others come from ShigandangActions.LENGTH. */
    public static int length(int action) {
        // The 60 must match the last idle keyframe tick in frames(0), or the loop would be cut
        // short or hold STAND. Action 0 never reads LENGTH. Any other action indexes the array
        // directly, so an out-of-range action throws ArrayIndexOutOfBoundsException.
        return action == 0 ? 60 : ShigandangActions.LENGTH[action];
    }

    /**
     * Designer tool: a single sampled frame for a preview string "action:tick" (or "walk:tick").
     * Pure interpolation over the same frame data the live brawler uses.
     */
    public static ShigandangPose preview(String spec) {
        // The spec must contain a colon followed by an integer tick. Without a colon, p[1] throws
        // ArrayIndexOutOfBoundsException. Anything after a second colon is ignored.
        String[] p = spec.split(":");
        int tick = Integer.parseInt(p[1]);
        // Any name other than "walk" is parsed as an action number. An unknown number makes
        // frames() return null, and the next line then throws a NullPointerException. A
        // non-numeric name throws NumberFormatException.
        Object[] frames = p[0].equals("walk") ? WALK : frames(Integer.parseInt(p[0]));
        // Keyframes come in (tick, pose) pairs, so i steps by 2 and reads pairs i and i+2. The
        // bound i + 2 < length stops on the last pair. A list with a single keyframe never enters
        // the loop.
        for (int i = 0; i + 2 < frames.length; i += 2) {
            // Ticks are stored as autoboxed ints in the Object array, hence the cast through
            // Number.
            int t0 = ((Number) frames[i]).intValue(), t1 = ((Number) frames[i + 2]).intValue();
            // Relies on the list being sorted by tick. The first segment whose end tick is at or
            // past the requested tick is the one sampled, so an unsorted list would pick the wrong
            // segment.
            if (tick <= t1) {
                // Sets the blend fraction between the two bracketing keyframes. For example, walk
                // tick 12 lies between the frames at 8 and 16, so f = (12 - 8) / (16 - 8) = 0.5. A
                // tick before the first keyframe gives a negative ratio, which is clamped to 0, so
                // it returns the first pose. Two keyframes on the same tick give f = 1, so the
                // later pose wins.
                float f = t1 == t0 ? 1f : Math.max(0, (float) (tick - t0) / (t1 - t0));
                // frames[i + 1] and frames[i + 3] are the poses that pair with t0 and t1.
                return ShigandangPose.lerp((ShigandangPose) frames[i + 1], (ShigandangPose) frames[i + 3], f);
            }
        }
        // Reached only when the tick is past the last keyframe, or the list has one keyframe. The
        // final pose is held rather than extrapolated.
        return (ShigandangPose) frames[frames.length - 1];
    }

    /**
     * All members are static, so instances are never needed.
     */
    private ShigandangMoves() {}
}
