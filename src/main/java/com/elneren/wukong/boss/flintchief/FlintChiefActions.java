/*
 * Holds only integer constants: action ids for the Flint Chief and tick counts for its moves,
 * grouped by move. Names ending in _TICKS are phase lengths. The other numbers in a group are tick
 * offsets, and each is smaller than the largest length in its group, e.g. SMASH_AIM_UNTIL 18 and
 * SMASH_DOWN_UNTIL 26 beside the lengths 26 and 38.
 */
package com.elneren.wukong.boss.flintchief;

/**
 Action ids and phase durations, in ticks, for the Flint Chief.
 */
public final class FlintChiefActions {
    // ----- actions -----
    public static final int STANDING = 0;
    public static final int DORMANT = 1;

    public static final int IDLE = 0;
    public static final int RISE = 1;
    public static final int SMASH_RAISE = 2;
    public static final int SMASH_HIT = 3;
    public static final int DOUBLE_RAISE = 4;
    public static final int DOUBLE_HIT = 5;
    public static final int SWIPE_WIND = 6;
    public static final int SWIPE = 7;
    public static final int SWIPE_BACK = 8;
    public static final int HAND_BREAK = 9;
    public static final int ARM_FLING = 10;
    public static final int LEAP_CROUCH = 11;
    public static final int LEAP_AIR = 12;
    public static final int LEAP_LAND = 13;
    public static final int RAM_WIND = 14;
    public static final int RAM_SLIDE = 15;
    public static final int RAM_RISE = 16;
    public static final int FIRE_COUNTER = 17;
    public static final int BACK_CROUCH = 18;
    public static final int BACK_AIR = 19;
    public static final int BACK_LAND = 20;
    public static final int CHARGE_PROP = 21;
    public static final int CHARGE_LURCH = 22;
    public static final int CHARGE_SLAM = 23;

    /**
     * Equals the count of ids from IDLE to CHARGE_SLAM, 0 through 23 without gaps, so it can size
     * an array indexed by action; a new action would take id 24 and raise this to 25.
     */
    public static final int ACTION_COUNT = 24;

    // ----- rise -----
    public static final int RISE_TICKS = 84;
    public static final int RISE_LEGS = 16;
    public static final int RISE_GATHER = 30;
    public static final int RISE_SNAP = 44;
    public static final int RISE_STAND = 52;
    public static final int RISE_SHOW = 60;

    // ----- ground smash -----
    public static final int SMASH_RAISE_TICKS = 26;
    public static final int SMASH_HIT_TICKS = 38;
    public static final int SMASH_AIM_UNTIL = 18;
    public static final int SMASH_HIT_AT = 3;
    public static final int SMASH_DOWN_UNTIL = 26;

    // ----- double smash -----
    public static final int DOUBLE_RAISE_TICKS = 30;
    public static final int DOUBLE_HIT_TICKS = 42;
    public static final int DOUBLE_AIM_UNTIL = 22;
    public static final int DOUBLE_HIT_AT = 3;
    public static final int DOUBLE_DOWN_UNTIL = 30;

    // ----- swipe -----
    public static final int SWIPE_WIND_TICKS = 22;
    public static final int SWIPE_TICKS = 26;
    public static final int SWIPE_BACK_TICKS = 30;
    public static final int SWIPE_AIM_UNTIL = 16;
    public static final int SWIPE_FROM = 2;
    public static final int SWIPE_TO = 12;
    public static final int BACK_FROM = 6;
    public static final int BACK_TO = 16;

    // ----- hand break -----
    public static final int HAND_BREAK_TICKS = 26;

    // ----- arm fling -----
    public static final int ARM_FLING_TICKS = 28;
    public static final int FLING_AT = 15;

    // ----- leap -----
    public static final int LEAP_CROUCH_TICKS = 20;
    public static final int LEAP_AIR_TICKS = 16;
    public static final int LEAP_LAND_TICKS = 34;

    // ----- ram -----
    public static final int RAM_WIND_TICKS = 20;
    public static final int RAM_SLIDE_TICKS = 14;
    public static final int RAM_RISE_TICKS = 28;
    public static final int RAM_SLAP_AT = 8;
    public static final int RAM_TURN_FROM = 9;
    public static final int RAM_TURN_TO = 17;

    // ----- fire counter -----
    public static final int FIRE_COUNTER_TICKS = 30;
    public static final int COUNTER_BURST_AT = 9;

    // ----- back jump -----
    public static final int BACK_CROUCH_TICKS = 8;
    public static final int BACK_AIR_TICKS = 14;
    public static final int BACK_LAND_TICKS = 16;

    // ----- charge -----
    public static final int CHARGE_PROP_TICKS = 16;
    public static final int CHARGE_LURCH_TICKS = 14;
    public static final int CHARGE_SLAM_TICKS = 36;
    public static final int CHARGE_REARED = 10;
    public static final int CHARGE_DROP_AT = 14;


    /**
     * Private so the constant holder cannot be instantiated from outside.
     */
    private FlintChiefActions() {}
}
