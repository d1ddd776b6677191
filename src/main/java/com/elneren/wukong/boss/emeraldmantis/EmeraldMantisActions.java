package com.elneren.wukong.boss.emeraldmantis;

/**
 * The emerald mantis's actions: how long each runs and at which tick each
 * beat of it lands. All of them are in ticks.
 */
public final class EmeraldMantisActions {

    /**
     * Action ids index LENGTH, so every id from IDLE to DAZED must stay below ACTION_COUNT.
     */
    public static final int IDLE = 0;
    /** A downward arm slam; the arms stay stuck in the ground for a while. */
    public static final int CLAW_SLAM = 1;
    /** Two smashes, then a run of slashes. */
    public static final int SLASH_COMBO = 2;
    /** Leaps back, then in with a two-hit slash. */
    public static final int LEAP_SLASH = 3;
    /** Sways, leaps and swings, then plants its blade in the floor and wrenches it out. */
    public static final int FEINT_PLANT = 4;
    /** A fast thrust. */
    public static final int STINGER = 5;
    /** Turns into its blood form: plunges, roars, turns. */
    public static final int TRANSFORM = 6;
    /** Two spins, a leap up, a hang in the air, then a strike. */
    public static final int SPIN_LEAP = 7;
    /** Four spins and a final blow. */
    public static final int SPIN_FOUR = 8;
    /** Leaps, throws sword qi three times, lands and dashes. */
    public static final int SWORD_QI = 9;
    /** Stunned. */
    public static final int DAZED = 10;
    /**
     * One past the last id. A new action needs this raised, or its LENGTH entry in the static
     * block throws out of bounds.
     */
    public static final int ACTION_COUNT = 11;

    /**
     * Indexed by action id. An id given no entry here keeps a length of 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        LENGTH[IDLE] = 20;          // one yielding second
        LENGTH[CLAW_SLAM] = 58;
        // Entries need not follow id order; each is set by its own id.
        LENGTH[SPIN_FOUR] = 52;     // four spins, then the final blow
        // Equals comboLength(4): the fourth slash at 56 plus 16 gives 72.
        LENGTH[SLASH_COMBO] = 72;
        LENGTH[LEAP_SLASH] = 42;
        LENGTH[FEINT_PLANT] = 90;
        LENGTH[STINGER] = 34;
        LENGTH[TRANSFORM] = 80;
        LENGTH[SPIN_LEAP] = 66;
        LENGTH[SWORD_QI] = 62;
        LENGTH[DAZED] = 34;
    }

    // slam: the leap, the hit, the arms stuck in the floor, then the wrench
    public static final int SLAM_LEAP_FROM = 8;
    /**
     * The arms stay stuck from this hit until SLAM_STUCK_UNTIL, 26 ticks, and the wrench follows 2
     * ticks later, 12 before the slam's 58 ends.
     */
    public static final int SLAM_HIT = 18;
    /** When the arms are free again. */
    public static final int SLAM_STUCK_UNTIL = 44;
    /** When the arms are wrenched out of the floor. */
    public static final int SLAM_WRENCH = 46;

    // combo: smashes first, then the slashes
    public static final int[] COMBO_SMASH = {12, 22}; // smashes at these ages
    /**
     * Eight ticks apart; the last, at 64, lies within comboLength's reach of 80.
     */
    public static final int[] COMBO_SLASH = {32, 40, 48, 56, 64};
    /** The combo's length when it ends on its {@code slashes}-th slash. */
    public static int comboLength(int slashes) {
        // Valid only for 1 to 5 slashes; 0 or 6 throws out of bounds. comboLength(3) = 48 + 16 =
        // 64.
        return COMBO_SLASH[slashes - 1] + 16;
    }

    // leap slash: back, leap, then two hits
    /** How long it moves back before the leap. */
    public static final int LEAP_BACK_UNTIL = 8;
    /**
     * Six ticks after the back-step ends.
     */
    public static final int LEAP_FROM = 14;
    public static final int LEAP_HIT = 26;
    /** When the second blade comes in. */
    public static final int LEAP_HIT2 = 32;
    /**
     * A length of its own, apart from LENGTH[LEAP_SLASH] at 42.
     */
    public static final int LEAP_BLOOD_LENGTH = 50;

    // feint: sway, leap, swings, then the plant
    public static final int FEINT_SWAY_FROM = 8;
    public static final int FEINT_LEAP_FROM = 32;
    public static final int FEINT_LAND = 42;
    /**
     * The first swing, at 40, falls before FEINT_LAND at 42, so it lands while still in the air.
     */
    public static final int[] FEINT_SWING = {40, 46};
    /** When the blade is planted in the floor. */
    public static final int FEINT_PLANT_HIT = 54;
    /**
     * Stuck for 22 ticks after the plant at 54; the wrench at 78 leaves 12 of the 90.
     */
    public static final int FEINT_STUCK_UNTIL = 76;
    /** When the blade is wrenched out of the floor. */
    public static final int FEINT_WRENCH = 78;

    // transform: plunge, roar, turn
    public static final int TRANSFORM_PLUNGE = 10;
    public static final int TRANSFORM_ROAR = 26;
    public static final int TRANSFORM_TURN = 40;

    // stinger: one hit
    public static final int STING_HIT = 14;

    // spin leap: two spins, the leap up, the hang, the strike
    public static final int[] SPIN_LEAP_SPINS = {8, 16};
    /** Leaves the floor here. */
    public static final int SPIN_LEAP_UP = 20;
    /** Hangs in the air from here. */
    public static final int SPIN_LEAP_HANG = 30;
    public static final int SPIN_LEAP_HIT = 38;
    public static final int SPIN_LEAP_LAST = 50;

    // four spins, then the final blow
    /** Each spin's tick. */
    public static final int[] FOUR_SPINS = {6, 12, 22, 34};
    /**
     * Twelve ticks after the last spin, and 6 before SPIN_FOUR's 52 runs out.
     */
    public static final int FOUR_FINAL = 46;

    // sword qi: leap, three throws, land, dash
    /** How long the leap lasts. */
    public static final int QI_LEAP_UNTIL = 12;
    /** When each wave of sword qi is thrown. */
    public static final int[] QI_THROWS = {12, 18, 24};
    /**
     * The first throw shares tick 12 with the end of the leap.
     */
    public static final int QI_LAND = 30;
    public static final int QI_DASH_FROM = 38;
    /**
     * A 6-tick dash ending 18 ticks before SWORD_QI's 62.
     */
    public static final int QI_DASH_UNTIL = 44;

    private EmeraldMantisActions() {}
}
