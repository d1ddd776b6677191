/*
 * Collects the Vanguard's numeric constants in three groups: ids for its resting states and its
 * actions, the length in ticks of each timed action, and tick offsets and counts used as cues
 * inside those actions.
 */
package com.elneren.wukong.boss.flintvanguard;

/**
 * Action ids, durations and cue ticks of a {@link FlintVanguardEntity}.
 */
public final class FlintVanguardActions {

    // Resting states.
    public static final int STANDING = 0;
    /**
     * Resting states and actions are separate id sets, so DORMANT and ASSEMBLE both equal 1 and
     * STANDING and IDLE both equal 0; a value means nothing without knowing which set it came
     * from.
     */
    public static final int DORMANT = 1;
    // Actions.
    public static final int IDLE = 0;
    public static final int ASSEMBLE = 1;
    public static final int COMBO = 2;
    public static final int SMASH_RAISE = 3;
    public static final int SMASH = 4;
    public static final int JUMP_CROUCH = 5;
    public static final int JUMP_AIR = 6;
    public static final int JUMP_LAND = 7;
    public static final int LUNGE = 8;
    public static final int SUMMON_DOWN = 9;
    public static final int SUMMON = 10;
    public static final int COMBO_LEFT = 11;
    public static final int COMBO_FINAL = 12;
    public static final int BUTT_REAR = 13;
    public static final int BUTT_DROP = 14;
    /**
     * Ids run 0 to 15 without gaps, so ACTION_COUNT has to stay one above the highest id when an
     * action is added.
     */
    public static final int BUTT_LAND = 15;
    /** Number of actions. */
    public static final int ACTION_COUNT = 16;

    /**
     * Lengths are in game ticks, 20 to a second; IDLE and COMBO_LEFT have none here. Chained steps
     * add up: JUMP_CROUCH, JUMP_AIR and JUMP_LAND give 20 + 16 + 34 = 70 ticks, or 3.5 seconds.
     */
    public static final int ASSEMBLE_TICKS = 76;
    public static final int COMBO_TICKS = 14;
    public static final int COMBO_FINAL_TICKS = 58;
    public static final int SMASH_RAISE_TICKS = 26;
    public static final int SMASH_TICKS = 40;
    public static final int JUMP_CROUCH_TICKS = 20;
    public static final int JUMP_AIR_TICKS = 16;
    public static final int JUMP_LAND_TICKS = 34;
    public static final int LUNGE_TICKS = 24;
    public static final int SUMMON_DOWN_TICKS = 20;
    public static final int SUMMON_TICKS = 40;
    public static final int BUTT_REAR_TICKS = 14;
    public static final int BUTT_DROP_TICKS = 18;
    public static final int BUTT_LAND_TICKS = 28;
    // Cue ticks and counts within the actions.
    public static final int GATHER_FROM = 14;
    public static final int GATHER_SNAP = 38;
    public static final int ASSEMBLE_STAND = 52;
    public static final int COMBO_STEP_UNTIL = 5;
    public static final int COMBO_SLAM_AT = 9;
    public static final int FINAL_HIGH = 9;
    public static final int FINAL_HIT = 16;
    public static final int FINAL_FREE = 44;
    public static final int MAX_COMBO = 5;
    public static final int SMASH_AIM_UNTIL = 18;
    public static final int SMASH_HIT = 3;
    public static final int RING_FROM = 6;
    public static final int RING_GEYSERS = 6;
    public static final int LUNGE_FROM = 8;
    public static final int LUNGE_TO = 14;
    public static final int LUNGE_HIT = 12;
    public static final int CRACKS_FROM = 6;
    public static final int LAVA_FROM = 4;
    public static final int LAVA_TO = 28;
    public static final int RING_FIRE = 7;
    public static final int LINES_FROM = 12;
    public static final int LINE_GEYSERS = 6;
    public static final int STONE_MEN_AT = 20;
    public static final int BUTT_HIT = 2;
    public static final int HOP_FROM = 7;

    /**
     * Static-only holder; never instantiated.
     */
    private FlintVanguardActions() {}
}
