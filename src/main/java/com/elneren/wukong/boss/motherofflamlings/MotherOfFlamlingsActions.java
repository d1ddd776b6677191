package com.elneren.wukong.boss.motherofflamlings;

/** Action ids, timings and key frame ticks for the Mother of Flamlings and her flamlings. */
public final class MotherOfFlamlingsActions {
    // ==== Phases ====
    /** Up: above ground. */
    public static final int UP = 0;
    /** Dug down while her flamlings are up. */
    public static final int UNDER = 1;

    // ---- Up ----
    public static final int IDLE = 0;
    /** Rises out of the magma. */
    public static final int EMERGE = 1;
    public static final int ERUPT = 2;
    /** Wind-up before spitting. */
    public static final int SPIT_READY = 3;
    /** Spits a fireball at the target. */
    public static final int SPIT = 4;

    // ---- Under ----
    /** Digs down and calls up her flamlings. */
    public static final int DIG = 5;
    /** Dug down, waiting on the flamlings. */
    public static final int UNDER_GROUND = 6;

    /**
     * Ids 0 to 6 run on across both phases, so this is one past the last id. Raise it when adding
     * an action.
     */
    public static final int ACTION_COUNT = 7;

    // ==== Action ticks (timeline) ====
    public static final int EMERGE_TICKS = 26;
    public static final int ERUPT_TICKS = 34;
    public static final int SPIT_READY_TICKS = 24;
    public static final int SPIT_TICKS = 22;
    public static final int DIG_TICKS = 36;
    /** Effectively endless; she stays under until brought back up. */
    public static final int UNDER_TICKS = 1_000_000;

    // ==== Key frames ====
    public static final int EMERGE_FIRE_FROM = 10;
    /**
     * Key frame ticks count from the start of their action and must stay under its length, as
     * DIG_CALL 18 does under DIG_TICKS 36.
     */
    public static final int SPIT_RELEASE = 3;
    /** Tick of the dig at which the flamlings are called up. */
    public static final int DIG_CALL = 18;
    // ==== Fireballs ====
    public static final int EMERGE_FIREBALLS = 14;
    public static final int ERUPTION_FIREBALLS = 6;
    public static final float SUNK_DEPTH = 46.0f;

    // ---- Flamling (her minion) ----
    public static final int F_IDLE = 0;
    public static final int F_RISE = 1;
    public static final int F_SPIT = 2;
    /** Breath of flame. */
    public static final int F_BREATH = 3;
    /** Burrow back into the magma. */
    public static final int F_BURROW = 4;
    /** Death. */
    public static final int F_DIE = 5;
    /**
     * Flamling ids are numbered apart from hers, starting at 0, so this is one past F_DIE.
     */
    public static final int F_ACTION_COUNT = 6;

    public static final int F_RISE_TICKS = 16;
    public static final int F_SPIT_TICKS = 24;
    public static final int F_SPIT_RELEASE = 12;
    public static final int F_BREATH_TICKS = 44;
    /**
     * Flames between ticks 10 and 40, a 30-tick stretch that ends 4 ticks before the 44-tick
     * breath does.
     */
    public static final int F_BREATH_FROM = 10;
    public static final int F_BREATH_TO = 40;
    public static final int F_BURROW_TICKS = 14;
    public static final int F_DIE_TICKS = 20;
    public static final float F_SUNK_DEPTH = 36.0f;

    private MotherOfFlamlingsActions() {
    }
}
