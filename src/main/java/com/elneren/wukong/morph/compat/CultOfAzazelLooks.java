/*
 * Keeps each of Azazel's looks as its own bit of an int, so several looks can be worn at once and
 * tested or cleared one at a time.
 */
package com.elneren.wukong.morph.compat;

/**
 * Bit flags for Azazel's looks, worn while a skill plays out or at rest.
 */
public final class CultOfAzazelLooks {

    /**
     * Each flag is a distinct power of two, bits 0 to 22, all within a positive int; for example
     * CASTING | BUFFED is 4 + 16 = 20.
     */
    public static final int GUARD_CALLED = 1;
    public static final int WATCHED = 1 << 1;
    public static final int CASTING = 1 << 2;
    public static final int WELCOMING = 1 << 3;
    public static final int BUFFED = 1 << 4;

    public static final int CHARIOT_DAMAGED = 1 << 5;
    public static final int CHARIOT_LOW = 1 << 6;

    public static final int TRUE_PHASED = 1 << 7;
    public static final int TRUE_STUNNED = 1 << 8;
    public static final int TRUE_DODGED = 1 << 9;
    public static final int TRUE_JUMPING = 1 << 10;

    /**
     * Switched on when the Ghastly starts eating roots and off when the eating task ends.
     */
    public static final int GHASTLY_EATING = 1 << 11;

    public static final int BELIEVER_PRAYING = 1 << 12;

    public static final int MANIPULATOR_PHASE_1 = 1 << 13;
    public static final int MANIPULATOR_PHASE_2 = 1 << 14;

    public static final int GUARD_GREETING = 1 << 15;

    public static final int MANIPULATOR_FLEEING = 1 << 16;

    public static final int GOLEM_CRACKED = 1 << 17;
    public static final int GOLEM_HEALING = 1 << 18;

    public static final int TRADER_OPEN = 1 << 19;
    public static final int TRADER_CLOSE = 1 << 20;

    public static final int BELIEVER_PROTECTED = 1 << 21;
    public static final int TRUE_GUARDED = 1 << 22;

    private CultOfAzazelLooks() {
    }
}
