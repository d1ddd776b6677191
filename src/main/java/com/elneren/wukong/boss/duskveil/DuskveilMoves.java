package com.elneren.wukong.boss.duskveil;

/**
 * The catalog of actions the Duskveil can enact and their lengths in ticks.
 */
public final class DuskveilMoves {

    public static final int IDLE = 0;
    public static final int INTRO = 1;
    public static final int FEATHERS = 2;
    public static final int ROLL_UP = 3;
    public static final int ROLL = 4;
    public static final int ROLL_END = 5;
    public static final int SPIT = 6;
    public static final int BACK_HOP = 7;
    public static final int LEAP_FWD = 8;
    public static final int JUMP_CROUCH = 9;
    public static final int JUMP_AIR = 10;
    public static final int JUMP_DIVE = 11;
    public static final int JUMP_LAND = 12;
    public static final int THRUST = 13;
    public static final int SWEEP = 14;
    public static final int STOMP = 15;
    public static final int KICK_CLAW = 16;
    public static final int CHARGE_WIND = 17;
    public static final int CHARGE_RUN = 18;
    public static final int CHARGE_FALL = 19;
    public static final int SPIN_UP = 20;
    public static final int SPIN = 21;
    public static final int SPIN_LAND = 22;
    public static final int HEADBUTT = 23;
    public static final int FALL_KNEEL = 24;
    public static final int CROW = 25;
    public static final int DRAW_BLADE = 26;
    public static final int FEATHERS2 = 27;
    public static final int SCREECH_CRY = 28;
    public static final int SCREECH_RISE = 29;
    public static final int SCREECH_RAIN = 30;
    public static final int SCREECH_DOWN = 31;
    public static final int MIST_SPEW = 32;
    public static final int MIST_SLASH = 33;
    public static final int QI_WIND = 34;
    public static final int QI_WAVES = 35;
    public static final int QI_LEAP = 36;
    public static final int BACK_MIST = 37;
    public static final int KICK1 = 38;
    public static final int KICK2 = 39;
    public static final int DANCE = 40;
    public static final int BLADE_SWEEPS = 41;
    public static final int STAB_LEAP = 42;
    public static final int STAB_PERCH = 43;
    public static final int STAB_BLAST = 44;
    public static final int STAB_PULL = 45;
    public static final int STAGGER = 46;

    /** Number of actions. */
    public static final int ACTION_COUNT = 47;

    /**
     * Any entry that no define call sets stays 0.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    // Hit timing, in ticks into each action.

    /** Tick the intro roar peaks. */
    public static final int INTRO_SCREECH = 28;

    /** Tick the gather lets fly. */
    public static final int FEATHERS_FLING = 20;
    /**
     * Both flings fall inside FEATHERS2's 50 ticks.
     */
    public static final int[] FEATHERS2_FLINGS = {16, 34};

    /**
     * The spit window covers ticks 16 to 26 of SPIT's 44.
     */
    public static final int SPIT_FROM = 16;
    public static final int SPIT_TO = 26;

    public static final int LEAP_FWD_TAKEOFF = 6;
    public static final int THRUST_JAB = 14;

    /** Tick of the second jab. */
    public static final int THRUST_JAB2 = 26;

    public static final int SWEEP_AT = 17;

    public static final int[] STOMPS = {16, 34};
    /** Ticks of the two rakes of the kick-claw. */
    public static final int[] KICK_RAKES = {16, 26};
    public static final int KICK_HIT = 8;

    /**
     * A count of charges, not a tick.
     */
    public static final int CHARGES = 4;
    /**
     * One hit every 6 ticks, all within SPIN's 30 ticks.
     */
    public static final int[] SPIN_HITS = {6, 12, 18, 24};
    public static final int HEADBUTT_AT = 14;

    /** Ticks of the two crows. */
    public static final int CROW_FIRST = 22;
    public static final int CROW_SECOND = 44;

    public static final int BLADE_OUT = 30;
    public static final int SCREECH_HOP = 12;
    public static final int SCREECH_AT = 14;
    /** Tick the storm starts raining. */
    public static final int SCREECH_VOLLEY = 19;
    /** The rain's sweeps in the sky, and the gap between them. */
    public static final int RAIN_WAVES = 6;
    public static final int RAIN_EVERY = 12;
    /** Ticks from the last wave to the drop back down. */
    public static final int RAIN_DELAY = 12;
    public static final int MIST_AT = 14;
    public static final int MIST_SLASH_AT = 8;
    /** Ticks the qi waves are sent. */
    public static final int[] QI_AT = {6, 18, 30};
    /** Tick the leaping strike sends its qi. */
    public static final int QI_LEAP_HIT = 14;
    public static final int BACK_MIST_AT = 4;

    /** Ticks of the dance's hits. */
    public static final int[] DANCE_HITS = {10, 22, 34};

    /** Ticks of the two blade sweeps. */
    public static final int[] BLADE_SWEEP_HITS = {12, 26};

    /** Whether the blade is in hand during the action; it is put away while perching,
     *  blasting, kneeling and crowing. */
    public static boolean holdsBlade(int action) {
        // Any value not listed here, including one outside the id range, counts as holding the
        // blade.
        return action != STAB_PERCH && action != STAB_BLAST && action != FALL_KNEEL && action != CROW;
    }

    /** Whether the action takes place up in the sky. */
    public static boolean inTheSky(int action) {
        return action == SCREECH_RISE || action == SCREECH_RAIN;
    }

    static {
        define(IDLE, 60);
        define(INTRO, 50);
        define(FEATHERS, 40);
        define(ROLL_UP, 18);
        define(ROLL, 26);
        define(ROLL_END, 22);
        define(SPIT, 44);
        define(BACK_HOP, 16);
        define(LEAP_FWD, 22);
        define(JUMP_CROUCH, 10);
        define(JUMP_AIR, 16);
        define(JUMP_DIVE, 6);
        define(JUMP_LAND, 26);
        define(THRUST, 36);
        define(SWEEP, 40);
        define(STOMP, 54);
        define(KICK_CLAW, 46);
        define(CHARGE_WIND, 14);
        define(CHARGE_RUN, 16);
        define(CHARGE_FALL, 56);
        define(SPIN_UP, 14);
        define(SPIN, 30);
        define(SPIN_LAND, 20);
        define(HEADBUTT, 32);
        define(FALL_KNEEL, 40);
        define(CROW, 70);
        define(DRAW_BLADE, 50);
        define(FEATHERS2, 50);
        define(SCREECH_CRY, 34);
        define(SCREECH_RISE, 16);
        define(SCREECH_RAIN, 84);
        define(SCREECH_DOWN, 20);
        define(MIST_SPEW, 40);
        define(MIST_SLASH, 30);
        define(QI_WIND, 14);
        define(QI_WAVES, 42);
        define(QI_LEAP, 30);
        define(BACK_MIST, 26);
        define(KICK1, 16);
        define(KICK2, 16);
        define(DANCE, 50);
        define(BLADE_SWEEPS, 36);
        define(STAB_LEAP, 20);
        define(STAB_PERCH, 30);
        define(STAB_BLAST, 26);
        define(STAB_PULL, 24);
        define(STAGGER, 26);
    }

    private static void define(int action, int length) {
        LENGTH[action] = length;
    }

    /**
     * Holds only constants and static helpers.
     */
    private DuskveilMoves() {
    }
}
