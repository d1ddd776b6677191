package com.elneren.wukong.boss.fatherofstones;

/**
 * Shared numbers of the fight: the action ids, the clip lengths in ticks and the
 * clip frames on which hits and events happen.
 */
public final class FatherOfStonesActions
{
    // modes
    public static final int CRADLING = 0;
    /**
     * Modes are numbered apart from the action ids below, so CRADLING and IDLE both being 0 does
     * not mean the two are linked.
     */
    public static final int BERSERK = 1;
    public static final float BERSERK_PACE = 1.25F;

    // action ids
    public static final int IDLE = 0;
    public static final int INTRO_AIR = 1;
    public static final int INTRO_LAND = 2;
    public static final int SWIPE_RAISE = 3;
    public static final int SWIPE_DOWN = 4;
    public static final int DOUBLE = 5;
    public static final int LEAP_CROUCH = 6;
    public static final int LEAP_AIR = 7;
    public static final int LEAP_LAND = 8;
    public static final int DIVE_READY = 9;
    public static final int DIVE = 10;
    public static final int DIVE_DOWN = 11;
    public static final int SHATTER = 12;
    public static final int RAGE = 13;
    public static final int KNOCKDOWN = 14;
    /**
     * One past the highest id, so ids 0 to 14 index an array of this size. A new action takes id
     * 15 and raises this count.
     */
    public static final int ACTION_COUNT = 15;

    // clip lengths
    public static final int INTRO_AIR_TICKS = 18;
    public static final int INTRO_LAND_TICKS = 40;
    public static final int SWIPE_RAISE_TICKS = 20;
    public static final int SWIPE_DOWN_TICKS = 28;
    public static final int DOUBLE_TICKS = 54;
    public static final int LEAP_CROUCH_TICKS = 18;
    public static final int LEAP_AIR_TICKS = 14;
    public static final int LEAP_LAND_TICKS = 30;
    public static final int DIVE_READY_TICKS = 14;
    public static final int DIVE_TICKS = 10;
    public static final int DIVE_DOWN_TICKS = 44;
    public static final int SHATTER_TICKS = 50;
    public static final int RAGE_TICKS = 52;
    public static final int KNOCKDOWN_TICKS = 50;

    // clip frames on which hits and events happen
    public static final int SWIPE_HIT = 4;
    // the two hits of the double swipe
    public static final int DOUBLE_HIT_1 = 16;
    /**
     * Both hits lie inside DOUBLE_TICKS (54), 16 frames apart. Keep every event frame below the
     * length of its clip.
     */
    public static final int DOUBLE_HIT_2 = 32;
    public static final int SHATTER_BURST = 2;
    public static final int SHATTER_KNEEL = 12;
    // the two roars of the rage
    public static final int ROAR_1 = 16;
    /**
     * Both roars fall within RAGE_TICKS (52), 18 frames apart.
     */
    public static final int ROAR_2 = 34;

    public static final int INTRO_RISE = 12;
    public static final int DIVE_GET_UP = 24;

    /**
     * Holds constants only and is never instantiated.
     */
    private FatherOfStonesActions() {}
}
