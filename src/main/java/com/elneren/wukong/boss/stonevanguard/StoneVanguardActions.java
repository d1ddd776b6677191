/*
 * Holds only numeric constants. These are pose ids, action ids, the length of each action in
 * ticks, and key frames counted from the start of an action. Pose ids and action ids share values,
 * so `STANDING` and `IDLE` are both 0 and the two must not be mixed.
 */
package com.elneren.wukong.boss.stonevanguard;

/**
 * Action ids, their lengths in ticks, and key frames within actions for the
 * Stone Vanguard.
 */
public final class StoneVanguardActions {

    // ── Poses ──
    public static final int STANDING = 0;
    /**
     * A pose value, separate from the action numbering that follows.
     */
    public static final int DORMANT = 1;

    // ── Actions ──
    public static final int IDLE = 0;
    /**
     * Action ids run without gaps from 0 to 25.
     */
    public static final int INTRO = 1;
    public static final int LEAP_CROUCH = 2;
    public static final int LEAP_AIR = 3;
    public static final int LEAP_LAND = 4;
    public static final int PUNCH = 5;
    public static final int LUNGE = 6;
    public static final int JUMP_CROUCH = 7;
    public static final int JUMP_RISE = 8;
    public static final int JUMP_HANG = 9;
    public static final int JUMP_FALL = 10;
    public static final int JUMP_LAND = 11;
    public static final int COMBO = 12;
    public static final int COMBO_LEAP = 13;
    public static final int GOLD_RAISE = 14;
    public static final int GOLD_SLAM = 15;
    public static final int STOMP_RAISE = 16;
    public static final int STOMP_SLAM = 17;
    public static final int BOULDER_DIG = 18;
    public static final int BOULDER_THROW = 19;
    public static final int SUMMON = 20;
    public static final int CHARGE_CROUCH = 21;
    public static final int CHARGE_RUN = 22;
    public static final int CHARGE_STOP = 23;
    public static final int BACKHAND = 24;
    public static final int STAGGER = 25;
    /**
     * One past the highest id. A new action needs the next id and this count raised to match.
     */
    public static final int ACTION_COUNT = 26;

    // ── Lengths ──
    public static final int INTRO_TICKS = 70;
    public static final int LEAP_CROUCH_TICKS = 16;
    public static final int LEAP_AIR_TICKS = 14;
    public static final int LEAP_LAND_TICKS = 28;
    public static final int PUNCH_TICKS = 34;
    public static final int LUNGE_TICKS = 40;
    public static final int JUMP_CROUCH_TICKS = 22;
    public static final int JUMP_RISE_TICKS = 12;
    public static final int JUMP_HANG_TICKS = 6;
    public static final int JUMP_FALL_TICKS = 14;
    public static final int JUMP_LAND_TICKS = 34;
    public static final int COMBO_TICKS = 64;
    public static final int COMBO_LEAP_TICKS = 34;
    public static final int GOLD_RAISE_TICKS = 28;
    public static final int GOLD_SLAM_TICKS = 46;
    public static final int STOMP_RAISE_TICKS = 26;
    public static final int STOMP_SLAM_TICKS = 32;
    public static final int BOULDER_DIG_TICKS = 24;
    public static final int BOULDER_THROW_TICKS = 18;
    public static final int SUMMON_TICKS = 60;
    public static final int CHARGE_CROUCH_TICKS = 18;
    public static final int CHARGE_RUN_TICKS = 22;
    public static final int CHARGE_STOP_TICKS = 24;
    public static final int BACKHAND_TICKS = 34;
    public static final int STAGGER_TICKS = 30;

    // ── Frames within actions ──
    public static final int INTRO_RISEN = 30;
    public static final int INTRO_ROAR = 42;

    public static final int PUNCH_HIT = 14;
    public static final int LUNGE_HIT = 18;
    /**
     * Four hits 12 ticks apart, with the last at 48, inside `COMBO_TICKS` of 64.
     */
    public static final int[] COMBO_HITS = {12, 24, 36, 48};
    public static final int COMBO_LEAP_HIT = 18;
    /**
     * Gold slam frames at 3, 12 and 30 all fall within its 46 ticks.
     */
    public static final int GOLD_SLAM_HIT = 3;
    public static final int GOLD_SPIKES = 12;
    public static final int GOLD_PULL = 30;
    /**
     * Counted within `STOMP_SLAM`, so the hit lands two ticks after the slam begins.
     */
    public static final int STOMP_HIT = 2;
    /**
     * `DIG_BITE` and `DIG_HOLD` fall within the 24-tick dig, and `THROW_RELEASE` within the
     * 18-tick throw.
     */
    public static final int DIG_BITE = 8;
    public static final int DIG_HOLD = 14;
    public static final int THROW_RELEASE = 9;
    /**
     * Four pounds 12 ticks apart, ending at 44 within the 60-tick summon.
     */
    public static final int[] SUMMON_POUNDS = {8, 20, 32, 44};
    public static final int CHARGE_HIT_FROM = 0;
    public static final int BACKHAND_HIT = 14;

    /**
     * The private constructor stops instances from being made.
     */
    private StoneVanguardActions() {}
}
