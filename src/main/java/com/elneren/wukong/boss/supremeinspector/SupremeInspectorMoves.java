package com.elneren.wukong.boss.supremeinspector;

/**
 * Timings for the Supreme Inspector's moves: action ids, the length of each
 * action in ticks, and the ticks at which moves pay off.
 */
public final class SupremeInspectorMoves {

    /**
     * Ids index LENGTH and must stay unique and contiguous from 0 up to ACTION_COUNT - 1.
     */
    public static final int IDLE = 0;
    public static final int INTRO = 1;
    public static final int KICK_RISE = 2;
    public static final int KICK_SPIN = 3;
    public static final int KICK_DIVE = 4;
    public static final int KICK_LAND = 5;
    public static final int FEATHERS = 6;
    public static final int GUARD = 7;
    public static final int WING_COUNTER = 8;
    public static final int FEATHER_COUNTER = 9;
    public static final int WING_THRUST = 10;
    public static final int SWOOP_RISE = 11;
    public static final int SWOOP = 12;
    public static final int SWOOP_KICK = 13;
    public static final int WHIP_SWINGS = 14;
    public static final int AIR_KICKS = 15;
    public static final int WHIP_RETREAT = 16;
    public static final int LIGHTNING_AOE = 17;
    public static final int WAVES_RISE = 18;
    public static final int WAVES = 19;
    public static final int WAVES_LAND = 20;
    public static final int SMASH_LEAP = 21;
    public static final int SMASH_HANG = 22;
    public static final int SMASH_DOWN = 23;
    public static final int SMASH_LAND = 24;
    public static final int WHEEL_SUMMON = 25;
    public static final int RIDE_MOUNT = 26;
    public static final int RIDE = 27;
    public static final int RIDE_FLING = 28;
    public static final int WHEEL_THROW = 29;
    public static final int AXE_LEAP = 30;
    public static final int AXE_HOLD = 31;
    public static final int AXE_DOWN = 32;
    public static final int AXE_LAND = 33;
    public static final int GRAB_DASH = 34;
    public static final int GRAB_HOLD = 35;
    public static final int GRAB_RISE = 36;
    public static final int GRAB_SLAM = 37;
    public static final int RING_SWEEP = 38;
    public static final int RING_LAND = 39;
    public static final int SIX_COMBO = 40;
    public static final int THUNDER_CALL = 41;
    public static final int WHEEL_SPLIT = 42;
    public static final int FLY_OUT = 43;
    public static final int FLY_BACK = 44;
    public static final int STAGGER = 45;
    public static final int SOAR = 46;
    public static final int AIR_FEATHERS = 47;
    public static final int HOP_BACK = 48;

    /**
     * This must be one more than the highest id, HOP_BACK (48). A larger id would throw
     * ArrayIndexOutOfBoundsException in the static block.
     */
    public static final int ACTION_COUNT = 49;

    /** Total length (ticks) of each action. */
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        // Lengths are in game ticks at 20 per second, so IDLE at 80 lasts 4 seconds.
        LENGTH[IDLE] = 80;
        LENGTH[INTRO] = 70;
        LENGTH[KICK_RISE] = 12;
        LENGTH[KICK_SPIN] = 16;
        LENGTH[KICK_DIVE] = 8;
        LENGTH[KICK_LAND] = 18;
        LENGTH[FEATHERS] = 40;
        LENGTH[GUARD] = 40;
        LENGTH[WING_COUNTER] = 32;
        LENGTH[FEATHER_COUNTER] = 24;
        LENGTH[WING_THRUST] = 30;
        LENGTH[SWOOP_RISE] = 16;
        LENGTH[SWOOP] = 24;
        LENGTH[SWOOP_KICK] = 28;
        LENGTH[WHIP_SWINGS] = 34;
        LENGTH[AIR_KICKS] = 28;
        LENGTH[WHIP_RETREAT] = 12;
        LENGTH[LIGHTNING_AOE] = 32;
        LENGTH[WAVES_RISE] = 14;
        LENGTH[WAVES] = 44;
        LENGTH[WAVES_LAND] = 14;
        LENGTH[SMASH_LEAP] = 16;
        LENGTH[SMASH_HANG] = 10;
        LENGTH[SMASH_DOWN] = 5;
        LENGTH[SMASH_LAND] = 26;
        LENGTH[WHEEL_SUMMON] = 34;
        LENGTH[RIDE_MOUNT] = 12;
        LENGTH[RIDE] = 22;
        LENGTH[RIDE_FLING] = 30;
        LENGTH[WHEEL_THROW] = 32;
        LENGTH[AXE_LEAP] = 14;
        LENGTH[AXE_HOLD] = 12;
        LENGTH[AXE_DOWN] = 4;
        LENGTH[AXE_LAND] = 26;
        LENGTH[GRAB_DASH] = 12;
        LENGTH[GRAB_HOLD] = 34;
        LENGTH[GRAB_RISE] = 18;
        LENGTH[GRAB_SLAM] = 18;
        LENGTH[RING_SWEEP] = 44;
        LENGTH[RING_LAND] = 22;
        // The last of SIX_HITS, 66, and the wheel window ending at 76 must both stay under this
        // 80.
        LENGTH[SIX_COMBO] = 80;
        LENGTH[THUNDER_CALL] = 44;
        LENGTH[WHEEL_SPLIT] = 28;
        // FLY_OUT must outlast its stages: the rise ends at 14, then feathers at 30, thunder at 52
        // and the wheel at 78, all under 104.
        LENGTH[FLY_OUT] = 104;
        LENGTH[FLY_BACK] = 18;
        LENGTH[STAGGER] = 30;
        LENGTH[SOAR] = 44;
        LENGTH[AIR_FEATHERS] = 30;
        LENGTH[HOP_BACK] = 14;
    }

    /* ---------- payoff ticks ---------- */

    /** Intro: landing tick. */
    public static final int INTRO_LAND = 28;
    /** Intro: seal tick. */
    public static final int INTRO_SEAL = 44;

    /** Kick: takeoff tick. */
    public static final int KICK_TAKEOFF = 4;

    /** Feathers: fire tick. */
    public static final int FEATHERS_AT = 14;
    /** Number of feathers. */
    public static final int FEATHERS_COUNT = 6;

    /** Guard: raise tick. */
    public static final int GUARD_UP = 6;
    /** Wing counter: hit ticks. */
    public static final int[] WING_COUNTER_HITS = {8, 22};

    /** Feather counter: fire tick. */
    public static final int FEATHER_COUNTER_AT = 10;

    /** Wing thrust: hit tick. */
    public static final int WING_THRUST_AT = 14;

    /** Swoop: takeoff tick. */
    public static final int SWOOP_TAKEOFF = 4;
    /** Whip swings: hit ticks. */
    public static final int[] WHIP_SWING_HITS = {10, 22};
    /** Swoop: dive window. */
    public static final int SWOOP_DIVE_FROM = 4;
    /**
     * The dive window of 4 to 20 sits inside SWOOP's length of 24.
     */
    public static final int SWOOP_DIVE_TO = 20;
    /** Swoop kick: active window. */
    public static final int SWOOP_KICK_FROM = 10;
    public static final int SWOOP_KICK_TO = 20;
    public static final int SWOOPS = 2; // swoop count

    /** Air kicks: hit ticks. */
    public static final int[] AIR_KICK_HITS = {8, 13, 18};

    /** Lightning AoE: strike tick. */
    public static final int AOE_STRIKE = 18;

    /** Waves: swing ticks. */
    public static final int[] WAVE_SWINGS = {12, 30};

    /** Smash: takeoff tick. */
    public static final int SMASH_TAKEOFF = 6;

    /** Wheel summon: wheels form at this tick. */
    public static final int WHEEL_FORMS = 20;
    /** Number of rides. */
    public static final int RIDES = 3;

    /** Ride: ram start. */
    public static final int RIDE_RAM_FROM = 3;
    /** Ride fling: the mounted wheel is flung at this tick. */
    public static final int RIDE_FLING_AT = 10;

    /** Wheel throw: release tick. */
    public static final int WHEEL_THROW_AT = 12;

    /** Axe smash: takeoff tick. */
    public static final int AXE_TAKEOFF = 4;

    /** Grab & slam: slam tick. */
    public static final int GRAB_SLAM_AT = 6;

    /** Ring sweep timings. */
    public static final int RING_SWEEP_TICKS = 36;
    /**
     * RING_SWEEP_TICKS (36) stays under RING_SWEEP's length of 44.
     */
    public static final int RING_SECOND_WHIP = 10;

    /** Six-wheel combo: hit ticks. */
    public static final int[] SIX_HITS = {12, 18, 32, 40, 46, 66};

    /** Thunder call: strike ticks. */
    public static final int[] THUNDER_STRIKES = {18, 24, 30};

    /** Wheel split: split tick. */
    public static final int WHEEL_SPLIT_AT = 12;

    /** Fly-out: rise ends, then feathers / thunder / wheel. */
    public static final int FLY_OUT_RISE = 14;
    public static final int FLY_OUT_FEATHERS = 30;
    public static final int FLY_OUT_THUNDER = 52;
    public static final int FLY_OUT_WHEEL = 78;

    /** Soar: takeoff tick. */
    public static final int SOAR_TAKEOFF = 4;
    public static final int AIR_FEATHERS_AT = 10;

    /* ---------- classifications ---------- */

    /** Actions spent airborne. */
    public static boolean airborne(int action) {
        // The order of the cases does not matter; any action not listed counts as grounded.
        switch (action) {
            case KICK_DIVE: case KICK_SPIN: case KICK_RISE:
            case SWOOP_RISE: case SWOOP: case AIR_KICKS: case WHIP_RETREAT:
            case LIGHTNING_AOE: case WAVES: case WAVES_LAND:
            case SMASH_LEAP: case SMASH_HANG: case SMASH_DOWN:
            case AXE_LEAP: case AXE_HOLD: case AXE_DOWN:
            case GRAB_RISE: case GRAB_SLAM:
            case RING_SWEEP:
            case FLY_OUT: case FLY_BACK: case AIR_FEATHERS: case SOAR:
            case WAVES_RISE:
                return true;
            default:
                return false;
        }
    }

    /** Actions during which the whip is charged. */
    public static boolean whipCharged(int action) {
        switch (action) {
            case SWOOP_RISE: case WHIP_SWINGS:
            case AIR_KICKS: case WHIP_RETREAT: case LIGHTNING_AOE:
            case WAVES_RISE: case WAVES:
            case SMASH_LEAP: case SMASH_HANG: case SMASH_DOWN: case SMASH_LAND:
            case THUNDER_CALL: case SIX_COMBO: case FLY_OUT:
                return true;
            default:
                return false;
        }
    }

    /** Wheels shown during an action at the given age, 0 = none. */
    public static int wheelAt(int action, float age) {
        // Age is a float, so fractional ages compare against whole-tick thresholds. For example,
        // 9.5 < RIDE_FLING_AT still shows the wheel.
        switch (action) {
            case WHEEL_SUMMON:
                return age >= WHEEL_FORMS ? 1 : 0;
            case RIDE_MOUNT:
            case RIDE:
            case AXE_LEAP:
            case AXE_HOLD:
            case AXE_DOWN:
            case AXE_LAND:
            case GRAB_HOLD:
                return 1;
            case RIDE_FLING:
                return age < RIDE_FLING_AT ? 1 : 0;
            case WHEEL_THROW:
                return age < WHEEL_THROW_AT ? 2 : 0;
            case WHEEL_SPLIT:
                return age < WHEEL_SPLIT_AT ? 2 : 0;
            case SIX_COMBO:
                // One wheel shows from age 26 (32 - 6) until just before 76 (66 + 10), inside
                // SIX_COMBO's 80 ticks.
                return (age >= SIX_HITS[2] - 6 && age < SIX_HITS[5] + 10) ? 1 : 0;
            case FLY_OUT:
                // Two wheels show from 66 up to 77 and disappear on tick 78, when FLY_OUT_WHEEL
                // fires.
                return (age >= FLY_OUT_WHEEL - 12 && age < FLY_OUT_WHEEL) ? 2 : 0;
            default:
                return 0;
        }
    }

    /**
     * This class only holds constants and is never instantiated.
     */
    private SupremeInspectorMoves() {}
}
