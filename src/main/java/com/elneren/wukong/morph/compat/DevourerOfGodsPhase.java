/*
 * Defines seven single-bit phase flags in bits 8 to 14 of an int flag value, with one predicate
 * per flag that reports whether its bit is set; the orbit sets and clears LASER through setBits.
 */
package com.elneren.wukong.morph.compat;

/**
 * The phase status-flag bits and predicates that test a flag value for each of them.
 */
public final class DevourerOfGodsPhase {

    /**
     * Each flag is a distinct power of two, so flags combine with OR without colliding.
     */
    public static final int PHASE_TWO   = 1 << 8;
    public static final int TRANSITION  = 1 << 9;
    public static final int MAELSTROM   = 1 << 10;
    public static final int LOCK        = 1 << 11;
    public static final int SURGE       = 1 << 12;
    public static final int LASER       = 1 << 13;
    public static final int ENRAGED     = 1 << 14;
    /**
     * 0x7F00 is the OR of all seven flags, 0x100 through 0x4000.
     */
    public static final int ALL         = 0x7F00;

    /**
     * Each predicate ignores every other bit, so phaseTwo(0x2100) is true because PHASE_TWO is set
     * alongside LASER.
     */
    public static boolean phaseTwo(int look)     { return (look & PHASE_TWO) != 0; }
    public static boolean transition(int look)   { return (look & TRANSITION) != 0; }
    public static boolean maelstrom(int look)    { return (look & MAELSTROM) != 0; }
    public static boolean lock(int look)         { return (look & LOCK) != 0; }
    public static boolean surge(int look)        { return (look & SURGE) != 0; }
    public static boolean laser(int look)        { return (look & LASER) != 0; }
    public static boolean enraged(int look)      { return (look & ENRAGED) != 0; }

    private DevourerOfGodsPhase() {}
}
