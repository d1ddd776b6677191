/*
 * Gives each of the Daoist Master's moves a fixed integer id. It groups the ids that may be picked
 * in each fight phase into two arrays and sorts ids with three checks: hidden body, vanishing and
 * reappearing. The ids run without gaps from 0 to 53, with COUNT one past the last. The class
 * holds only constants and static checks and is never instantiated.
 */
package com.elneren.wukong.boss.hundredeyed;

/**
 * The Hundred-Eyed Daoist Master's moves, as ids.
 */
public final class HundredEyedActions {

    /**
     * Ids must stay unique and without gaps, so a new move takes the next free number and COUNT
     * rises to match.
     */
    public static final int IDLE = 0;
    public static final int INTRO = 1;
    public static final int SWORD_CHOP = 2;
    public static final int SWORD_SWING = 3;
    public static final int TRIPLE_SWING = 4;
    public static final int LEG_STOMP = 5;
    public static final int POISON_VOMIT = 6;
    public static final int TALISMAN_VOLLEY = 7;
    public static final int ELECTRIC_SWEEP = 8;
    public static final int SWORD_BOLT_COMBO = 9;
    public static final int TALISMAN_LIGHTNING = 10;
    public static final int TALISMAN_BLAST = 11;
    public static final int BLADE_BEAM = 12;
    public static final int FLYING_SWORDS = 13;
    public static final int THROW = 14;
    /**
     * This move id is 15 and is separate from FlyingSwordEntity's DIVE blade mode, which is 1. The
     * two constants share a name but not a numbering.
     */
    public static final int DIVE = 15;
    public static final int UNDER = 16;
    public static final int EMERGE = 17;
    public static final int SINK = 18;
    public static final int TAIL_SWEEP = 19;
    public static final int RISE = 20;
    public static final int STALK = 21;
    public static final int BURST = 22;
    public static final int BURST_HOLD = 23;
    public static final int BURST_MISS = 24;
    public static final int RED_GRAB = 25;
    public static final int RED_HOLD = 26;
    public static final int F_OPEN = 27;
    public static final int F_FLASH = 28;
    public static final int F_SWALLOW = 29;
    public static final int F_ROAR = 30;
    public static final int GOLDEN_GRAB = 31;
    public static final int GOLDEN_HOLD = 32;
    public static final int WIND_RAISE = 33;
    public static final int GROUND_SLAM = 34;
    public static final int EB_CHARGE = 35;
    public static final int EB_VANISH = 36;
    public static final int EB_THROW = 37;
    public static final int TALISMAN_BURST = 38;
    public static final int LS_VANISH = 39;
    public static final int LS_BOLTS = 40;
    public static final int LS_SLAM = 41;
    public static final int EMPOWERED_COMBO = 42;
    public static final int PARRY = 43;
    public static final int COUNTER = 44;
    public static final int EYB_VANISH = 45;
    public static final int EYB_FIRE = 46;
    public static final int EYB_RETURN = 47;
    public static final int GL_VANISH = 48;
    public static final int GL_GATHER = 49;
    public static final int GL_SPREAD = 50;
    public static final int GL_RETURN = 51;
    public static final int AREA_EXPLOSION = 52;
    public static final int LIGHTNING_BOLTS = 53;


    /**
     * Equals how many ids exist: 0 to 53 gives 54, so it fits an array indexed by action id.
     */
    public static final int COUNT = 54;

    /** The moves picked from in phase one. */
    public static final int[] PHASE_ONE_MOVES = {
            SWORD_CHOP, SWORD_SWING, TRIPLE_SWING, LEG_STOMP, POISON_VOMIT, TALISMAN_VOLLEY,
            ELECTRIC_SWEEP, SWORD_BOLT_COMBO, TALISMAN_LIGHTNING, TALISMAN_BLAST,
            BLADE_BEAM, FLYING_SWORDS, THROW, SINK, STALK, RED_GRAB};
    /** The moves picked from in phase two. */
    public static final int[] PHASE_TWO_MOVES = {
            GOLDEN_GRAB, WIND_RAISE, GROUND_SLAM, EB_CHARGE, TALISMAN_BURST, LS_VANISH, EMPOWERED_COMBO, EYB_VANISH, GL_VANISH,
            AREA_EXPLOSION, LIGHTNING_BOLTS, POISON_VOMIT, TALISMAN_VOLLEY, SINK, STALK};

    /** Actions during which his body is hidden. */
    public static boolean hidden(int action) {
        // True for six ids. None of them is also a vanishing or reappearing id, so no id passes
        // more than one of the three checks.
        return action == UNDER || action == STALK || action == LS_BOLTS || action == EYB_FIRE || action == GL_GATHER || action == GL_SPREAD;
    }

    /** Actions in which he vanishes. */
    public static boolean vanishing(int action) {
        // Each of the four vanishing ids matches one reappearing id below by prefix: EB_VANISH
        // with EB_THROW, LS_VANISH with LS_SLAM, EYB_VANISH with EYB_RETURN, and GL_VANISH with
        // GL_RETURN.
        return action == EB_VANISH || action == LS_VANISH || action == EYB_VANISH || action == GL_VANISH;
    }

    /** Actions in which he reappears. */
    public static boolean reappearing(int action) {
        return action == EB_THROW || action == LS_SLAM || action == EYB_RETURN || action == GL_RETURN;
    }

    private HundredEyedActions() {
    }
}
