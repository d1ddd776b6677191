/*
 * Holds the Scorpionlord's move table: integer action ids, the length of each action in ticks, the
 * ticks within an action at which its hits land, and the glow intensity of the claw and tail
 * layers. Ids 0 to 39 index LENGTH directly. clawGlow and tailGlow map an action and a possibly
 * fractional tick t to a value from 0 to 1 through window, which fades in over 4 ticks and out
 * over 6, each with a smoothstep curve.
 */
package com.elneren.wukong.boss.scorpionlord;

/** The Scorpionlord's move appendix: action ids, timings, hit times, and derived windows. */
public final class ScorpionlordMoves {

    public static final int IDLE = 0;
    public static final int INTRO = 1;
    public static final int KASAYA = 2;
    public static final int SEVEN = 3;
    public static final int RUSH_PLANT = 4;
    public static final int RUSH_RUN = 5;
    public static final int RUSH_UP = 6;
    public static final int REAR_SWEEP = 7;
    public static final int REAR_FOLLOW = 8;
    public static final int CATCH_HOP = 9;
    public static final int CATCH_STRIKE = 10;
    public static final int WHIP1 = 11;
    public static final int WHIP2 = 12;
    public static final int WHIP4 = 13;
    public static final int WHIP_LEAP = 14;
    public static final int TAILSPIN = 15;
    public static final int STING_BACK = 16;
    public static final int STING = 17;
    public static final int CLAW_TWO = 18;
    public static final int POOL_DROP = 19;
    public static final int POOL_BACK = 20;
    public static final int POOL_PLANT = 21;
    public static final int BURROW_CRAWL = 22;
    public static final int BURROW_LEAP = 23;
    public static final int BURROW_UNDER = 24;
    public static final int BURROW_ERUPT = 25;
    public static final int BURROW_SWEEP = 26;
    public static final int GRAB_RAISE = 27;
    public static final int GRAB_CLAMP = 28;
    public static final int GRAB_HOLD = 29;
    public static final int GRAB_MISS = 30;
    public static final int TAIL_THROW = 31;
    public static final int STAGGER = 32;
    public static final int TAILSPIN_SLAM = 33;
    public static final int DAOMA_COIL = 34;
    public static final int DAOMA_FLIP = 35;
    public static final int DAOMA_SWEEP = 36;
    public static final int DAOMA_SLAM = 37;
    public static final int KNOCKDOWN = 38;
    public static final int RISE_PLANT = 39;
    /**
     * Sizes LENGTH, so it must stay one above the highest id; an id of 40 or more would throw
     * during static initialisation when its length is assigned.
     */
    public static final int ACTION_COUNT = 40;

    /**
     * Indexed by action id and counted in ticks; the static block assigns all 40 ids.
     */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    static {
        LENGTH[IDLE] = 60;
        LENGTH[INTRO] = 48;
        LENGTH[KASAYA] = 42;
        LENGTH[SEVEN] = 90;
        LENGTH[RUSH_PLANT] = 16;
        LENGTH[RUSH_RUN] = 18;
        LENGTH[RUSH_UP] = 30;
        LENGTH[REAR_SWEEP] = 30;
        LENGTH[REAR_FOLLOW] = 32;
        LENGTH[CATCH_HOP] = 12;
        LENGTH[CATCH_STRIKE] = 48;
        LENGTH[WHIP1] = 36;
        LENGTH[WHIP2] = 52;
        LENGTH[WHIP4] = 88;
        LENGTH[WHIP_LEAP] = 70;
        LENGTH[TAILSPIN] = 54;
        LENGTH[STING_BACK] = 12;
        LENGTH[STING] = 42;
        LENGTH[CLAW_TWO] = 34;
        LENGTH[POOL_DROP] = 12;
        LENGTH[POOL_BACK] = 12;
        LENGTH[POOL_PLANT] = 56;
        LENGTH[BURROW_CRAWL] = 16;
        LENGTH[BURROW_LEAP] = 18;
        LENGTH[BURROW_UNDER] = 50;
        LENGTH[BURROW_ERUPT] = 20;
        LENGTH[BURROW_SWEEP] = 34;
        LENGTH[GRAB_RAISE] = 20;
        LENGTH[GRAB_CLAMP] = 10;
        LENGTH[GRAB_HOLD] = 32;
        LENGTH[GRAB_MISS] = 26;
        LENGTH[TAIL_THROW] = 40;
        LENGTH[STAGGER] = 24;
        LENGTH[TAILSPIN_SLAM] = 30;
        LENGTH[DAOMA_COIL] = 18;
        LENGTH[DAOMA_FLIP] = 14;
        LENGTH[DAOMA_SWEEP] = 24;
        LENGTH[DAOMA_SLAM] = 34;
        LENGTH[KNOCKDOWN] = 40;
        LENGTH[RISE_PLANT] = 34;
    }

    // --- hit times (ticks into the action) ---

    public static final int INTRO_ROAR = 24;
    public static final int KASAYA_CHOP1 = 14;
    public static final int KASAYA_CHOP2 = 26;
    /** The seven chops land at these ticks. */
    public static final int[] SEVEN_HITS = {18, 25, 32, 38, 44, 50, 66};
    public static final int RUSH_PLANT_AT = 12;
    public static final int RUSH_UP_AT = 4;
    public static final int REAR_SWEEP_AT = 9;
    public static final int REAR_LEFT_AT = 6;
    public static final int REAR_WHIP_AT = 15;
    public static final int CATCH_LEFT_AT = 7;
    public static final int CATCH_WHIP_AT = 16;
    public static final int CATCH_GRAB_AT = 27;
    public static final int CATCH_SQUEEZE_AT = 34;
    /**
     * The last catch beat, at 40, leaves 8 ticks of CATCH_STRIKE's 48.
     */
    public static final int CATCH_DROP_AT = 40;
    /** Single-lash whip: one lash at t=14. */
    public static final int[] WHIP1_LASHES = {14};
    /** Double-lash whip: lashes at t=14 and t=30. */
    public static final int[] WHIP2_LASHES = {14, 30};
    /** The four-part whip: scoop, slam, the spin window, then the thrust. */
    public static final int WHIP4_SCOOP = 14;
    public static final int WHIP4_SLAM = 30;
    /**
     * Together with WHIP4_SPIN_TO this makes a 16-tick spin window centred on WHIP4_SPIN (40..56
     * around 48), which falls between the slam at 30 and the thrust at 68.
     */
    public static final int WHIP4_SPIN_FROM = 40;
    public static final int WHIP4_SPIN = 48;
    public static final int WHIP4_SPIN_TO = 56;
    public static final int WHIP4_THRUST = 68;
    /** Ticks at which the three leap hops start. */
    public static final int[] LEAP_HOPS = {8, 24, 40};
    /**
     * Each hop lasts 7 ticks, so the hops cover 8-15, 24-31 and 40-47 and never overlap.
     */
    public static final int LEAP_HOP_TICKS = 7;
    /** The three tail-spin sweeps. */
    public static final int[] TAILSPIN_SWEEPS = {21, 29, 37};
    /**
     * With TAILSPIN_TO this brackets the three sweeps at 21, 29 and 37, leaving 5 ticks of margin
     * before the first and 3 after the last.
     */
    public static final int TAILSPIN_FROM = 16;
    public static final int TAILSPIN_TO = 40;
    public static final int STING_THRUST = 12;
    public static final int STING_ARC = 20;
    public static final int CLAW_TWO_HIT1 = 9;
    public static final int CLAW_TWO_HIT2 = 19;
    public static final int POOL_PLANT_AT = 8;
    /** The burrow sweep lands at t=12. */
    public static final int BURROW_SWEEP_AT = 12;
    public static final int GRAB_CLAMP_AT = 4;
    public static final int GRAB_SLAM_AT = 14;
    /** The tail throw at t=11. */
    public static final int TAIL_THROW_AT = 11;
    /** The spin slam: a hop at t=2, the slam at t=11. */
    public static final int SPIN_SLAM_HOP = 2;
    public static final int SPIN_SLAM_AT = 11;
    public static final int DAOMA_SHOUT = 2;
    public static final int DAOMA_SWEEP_AT = 10;
    public static final int DAOMA_SLAM_AT = 12;
    public static final int RISE_PLANT_AT = 12;

    // --- windows (smooth 1 = fully on) ---

    /** Intensity of the claw-glow layer: 1 = fully lit. */
    public static float clawGlow(int action, float t) {
        return switch (action) {
            // Traced: at t=2 the glow is 0, it is fully lit from t=6 to t=28, it is at half
            // strength at t=31, and it is dark again at t=34.
            case KASAYA -> window(t, 2, 34);
            case SEVEN -> window(t, 3, 78);
            // An off of 99 lies past this action's 16 ticks, so the glow stays on to the end, and
            // RUSH_RUN, which returns a constant 1, carries it forward without a dip.
            case RUSH_PLANT -> window(t, 1, 99);
            case RUSH_RUN -> 1.0f;
            // An on of -9 means the glow is already at 1 at t=0 ((0+9)/4 clamps to 1), picking up
            // from the previous action. It holds until t=10 and fades out by RUSH_UP_AT+12 = 16.
            case RUSH_UP -> window(t, -9, RUSH_UP_AT + 12);
            // Scaling by 0.7 caps this glow below full brightness for the whole window.
            case REAR_SWEEP -> window(t, 0, 16) * 0.7f;
            // The glow starts 2 ticks after the catch whip at 16, from t=18, and runs until t=40,
            // with its peak scaled to 0.8.
            case CATCH_STRIKE -> window(t, CATCH_WHIP_AT + 2, 40) * 0.8f;
            case CLAW_TWO -> window(t, 1, 26);
            case GRAB_RAISE -> window(t, 3, 99);
            case GRAB_CLAMP -> 1.0f;
            case GRAB_HOLD -> window(t, -9, 22);
            case GRAB_MISS -> window(t, -9, 10);
            default -> 0.0f;
        };
    }

    /** Intensity of the tail-tip glow: 1 = fully lit. */
    public static float tailGlow(int action, float t) {
        return switch (action) {
            case REAR_FOLLOW -> window(t, 7, 26);
            case CATCH_STRIKE -> window(t, 8, 24);
            case WHIP1 -> window(t, 0, 28);
            case WHIP2 -> window(t, 0, 44);
            case WHIP4 -> window(t, 0, 80);
            case WHIP_LEAP -> window(t, 0, 58);
            case TAILSPIN -> window(t, 0, 46);
            case STING_BACK -> window(t, 0, 99);
            case STING -> window(t, -9, 32);
            // Both labels share one window that never fades out within either action.
            case POOL_DROP, POOL_BACK -> window(t, 0, 99);
            case POOL_PLANT -> window(t, -9, 30);
            case BURROW_ERUPT -> window(t, 10, 99);
            case BURROW_SWEEP -> window(t, -9, 26);
            case TAIL_THROW -> window(t, 0, 32);
            case TAILSPIN_SLAM -> window(t, -9, 22);
            case DAOMA_COIL, DAOMA_FLIP, DAOMA_SWEEP -> window(t, -9, 99);
            case DAOMA_SLAM -> window(t, -9, 26);
            case RISE_PLANT -> window(t, 2, 26);
            // Any action not listed here has no tail glow.
            default -> 0.0f;
        };
    }

    /** Smooth window: fades in over 4 ticks from {@code on}, out over 6 ticks ending at {@code off}. */
    private static float window(float t, float on, float off) {
        // e ramps from 0 to 1 as t goes from on to on+4, and f ramps from 1 to 0 as t goes from
        // off-6 to off.
        float e = clamp((t - on) / 4f);
        float f = clamp((off - t) / 6f);
        // Smoothstep (3e² − 2e³) keeps the ends of each fade flat, so the glow does not snap on or
        // off.
        e = e * e * (3 - 2 * e);
        f = f * f * (3 - 2 * f);
        // Taking the smaller value makes the window the overlap of both ramps; if off-on were
        // under 10 ticks, the peak would stay below 1.
        return Math.min(e, f);
    }

    private static float clamp(float v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }

    private ScorpionlordMoves() {
    }
}
