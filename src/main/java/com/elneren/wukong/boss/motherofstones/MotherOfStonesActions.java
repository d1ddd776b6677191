package com.elneren.wukong.boss.motherofstones;

/**
 * Action ids for the Mother of Stones. She never moves: her whole kit is calling up her guards,
 * the Palestones and Poisestones.
 */
public final class MotherOfStonesActions {

    private MotherOfStonesActions() {
    }

    public static final int IDLE = 0;
    /** Crowned with glowing quartz: she neither moves nor attacks */
    public static final int DORMANT = 1;
    /** She reveals herself with a cry */
    public static final int REVEAL = 2;
    /** She calls up her guards */
    public static final int SUMMON = 3;

    /**
     * This sizes LENGTH, so every action id must stay below it. IDLE has no entry, so its length
     * stays 0.
     */
    public static final int ACTION_COUNT = 4;

    /** How long each action runs, in ticks */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        // SUMMON_CRY (8) and SUMMON_RISE (14) fall inside SUMMON's 40 ticks, and REVEAL_CRY (30)
        // falls inside REVEAL's 56. The four WAVE_SIZE entries sum to 6 guards.
        LENGTH[DORMANT] = 120;
        LENGTH[REVEAL] = 56;
        LENGTH[SUMMON] = 40;
    }

    /** Tick (from the action's start) of the summoning cry */
    public static final int SUMMON_CRY = 8;
    /** Tick (from the action's start) the guards rise */
    public static final int SUMMON_RISE = 14;
    /** Tick (from the action's start) of the reveal cry */
    public static final int REVEAL_CRY = 30;

    /** How many guards rise with each summon, wave by wave */
    public static final int[] WAVE_SIZE = {1, 1, 2, 2};

    // ----- Guard actions --------
    public static final int G_IDLE = 0;
    /** Rising up from the ground */
    public static final int G_RISING = 1;
    /** Melee combo (see the COMBO_* ticks) */
    public static final int G_COMBO = 2;
    /** Firing quartz shards */
    public static final int G_SHARDS = 3;
    /** Winding up a charge */
    public static final int G_CHARGE_WIND = 4;
    /** The charge */
    public static final int G_CHARGE = 5;
    /** Recovering after a charge */
    public static final int G_RECOVER = 6;
    /** Crumbled after being broken */
    public static final int G_CRUMBLED = 7;
    /** Getting up again after crumbling */
    public static final int G_REFORM = 8;

    /**
     * This sizes G_LENGTH, so guard action ids must stay below it. G_IDLE has no entry, so its
     * length stays 0.
     */
    public static final int G_ACTION_COUNT = 9;

    /** How long each guard action runs, in ticks */
    public static final int[] G_LENGTH = new int[G_ACTION_COUNT];
    static {
        G_LENGTH[G_RISING] = 30;
        // COMBO_SLAM (32) is the last combo tick, leaving 8 ticks before the combo ends.
        G_LENGTH[G_COMBO] = 40;
        // SHARDS_FIRE (18) comes halfway through this action.
        G_LENGTH[G_SHARDS] = 36;
        G_LENGTH[G_CHARGE_WIND] = 14;
        G_LENGTH[G_CHARGE] = 30;
        G_LENGTH[G_RECOVER] = 16;
        G_LENGTH[G_CRUMBLED] = 60;
        G_LENGTH[G_REFORM] = 22;
    }

    /** Guard combo ticks: two hits, a jump, a slam */
    public static final int COMBO_HIT_1 = 8;
    public static final int COMBO_HIT_2 = 18;
    public static final int COMBO_JUMP = 27;
    public static final int COMBO_SLAM = 32;
    /** Guard shard volley time */
    public static final int SHARDS_FIRE = 18;
    /** Guard variants */
    public static final int PALESTONE = 0;
    /**
     * Variant ids share the values 0 and 1 with G_IDLE and G_RISING, so they must not be mixed
     * with action ids.
     */
    public static final int POISESTONE = 1;
}
