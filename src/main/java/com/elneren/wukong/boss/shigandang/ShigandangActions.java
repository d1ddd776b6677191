/*
 * Integer action ids index a shared LENGTH table of frame counts, and named keyframe ticks mark
 * beats within each action, so AI and animation agree on timing. MOVES lists the ids drawn as
 * regular attacks. limbGlow maps an action and a fractional frame to a glow strength, which stays
 * within 0 to 1 for non-negative frames.
 */
package com.elneren.wukong.boss.shigandang;

/**
 * Shigandang's action ids + frame timings, shared by the AI and the animation.
 * Lengths are in 20Hz frames.
 */
public final class ShigandangActions {

    public static final int IDLE = 0;
    public static final int INTRO = 1;
    public static final int CHARGE_WIND = 2;
    public static final int CHARGE_RUN = 3;
    public static final int CHARGE_LEAP = 4;
    public static final int CHARGE_SLAM = 5;
    public static final int PILLAR_HOP = 6;
    public static final int PILLAR_CHARGE = 7;
    public static final int PILLAR_SLAM = 8;
    public static final int SWEEP = 9;
    public static final int QUAKE = 10;
    public static final int SHELL_SLAM = 11;
    public static final int STOMP = 12;
    public static final int BACKHAND = 13;
    public static final int LUNGE = 14;
    /**
     * ACTION_COUNT sizes LENGTH, so it must stay one above the highest id, or writing LENGTH for a
     * new id throws ArrayIndexOutOfBoundsException.
     */
    public static final int ACTION_COUNT = 15;

    // Frame lengths of each action.
    public static final int[] LENGTH = new int[ACTION_COUNT];
    static {
        // IDLE keeps the array default of 0 frames.
        LENGTH[INTRO] = 70;
        LENGTH[CHARGE_WIND] = 18;
        LENGTH[CHARGE_RUN] = 36;
        LENGTH[CHARGE_LEAP] = 14;
        LENGTH[CHARGE_SLAM] = 40;
        LENGTH[PILLAR_HOP] = 26;
        LENGTH[PILLAR_CHARGE] = 28;
        LENGTH[PILLAR_SLAM] = 36;
        LENGTH[SWEEP] = 46;
        LENGTH[QUAKE] = 84;
        LENGTH[SHELL_SLAM] = 62;
        LENGTH[STOMP] = 52;
        LENGTH[BACKHAND] = 50;
        LENGTH[LUNGE] = 48;
    }

    // Keyframe ticks of the actions' beats.
    public static final int SLAM_HIT = 0;
    /**
     * Each tick is an offset within its own action, e.g. SWEEP_HIT 23 falls inside SWEEP's 46
     * frames, between SWEEP_TURN_FROM 17 and SWEEP_TURN_TO 28.
     */
    public static final int PILLAR_PLUNGE = 12;
    public static final int PILLAR_BLAST = 4;
    public static final int SWEEP_TAP_1 = 6;
    public static final int SWEEP_TAP_2 = 13;
    public static final int SWEEP_TURN_FROM = 17;
    public static final int SWEEP_TURN_TO = 28;
    public static final int SWEEP_HIT = 23;
    public static final int QUAKE_ARM = 18;
    public static final int QUAKE_LEG = 25;
    public static final int QUAKE_GLOW_FROM = 28;
    public static final int QUAKE_FINAL = 54;
    public static final int SHELL_FALL = 20;
    public static final int STOMP_HIT = 20;
    public static final int BACKHAND_1 = 13;
    public static final int BACKHAND_2 = 31;
    public static final int LUNGE_FROM = 12;
    public static final int LUNGE_PUNCH = 15;
    public static final int LUNGE_SLAM = 31;

    // The regular move pool.
    public static final int[] MOVES = {
            CHARGE_WIND, PILLAR_HOP, SWEEP, QUAKE, SHELL_SLAM, STOMP, BACKHAND, LUNGE
    };

    /** The accent-glow strength of an action at the given frame. */
    public static float limbGlow(int action, float tick) {
        return switch (action) {
            // Quake: 0 before frame 18, 0.35 until 28, then a linear ramp to 1 at 54 (frame 41
            // gives 0.35 + 0.65·13/26 = 0.675), then falling 1/22 per frame to 0 at 76, before the
            // action ends at 84.
            case QUAKE -> tick < QUAKE_ARM ? 0.0F : tick < QUAKE_GLOW_FROM ? 0.35F
                    : tick < QUAKE_FINAL ? 0.35F + 0.65F * (tick - QUAKE_GLOW_FROM) / (QUAKE_FINAL - QUAKE_GLOW_FROM)
                    : Math.max(0.0F, 1.0F - (tick - QUAKE_FINAL) / 22.0F);
            case CHARGE_RUN, CHARGE_LEAP -> 0.45F;
            // Starts at 0.6 and reaches 0 at frame 18.
            case CHARGE_SLAM -> Math.max(0.0F, 0.6F - tick / 30.0F);
            // 0 until frame 12, then rising 0.1 per frame, capped at 0.5 from frame 17.
            case PILLAR_HOP -> tick < 12.0F ? 0.0F : Math.min(0.5F, (tick - 12.0F) / 10.0F);
            // Rises from 0.5 to 1 over 20 frames, then holds at 1.
            case PILLAR_CHARGE -> 0.5F + 0.5F * Math.min(1.0F, tick / 20.0F);
            // Holds 1 through frame 4, then reaches 0 at frame 28.
            case PILLAR_SLAM -> Math.max(0.0F, 1.0F - Math.max(0.0F, tick - 4.0F) / 24.0F);
            // Peaks at 0.6 on frame 20; it jumps from 0 to 0.3 at frame 14 and is 0 again from
            // frame 32.
            case STOMP -> tick < 14.0F ? 0.0F : Math.max(0.0F, 0.6F - Math.abs(tick - 20.0F) / 20.0F);
            // Peaks at 0.5 on frame 31, is about 0.22 at frame 26, and 0 from frame 40.
            case LUNGE -> tick > 25.0F ? Math.max(0.0F, 0.5F - Math.abs(tick - 31.0F) / 18.0F) : 0.0F;
            // SWEEP, SHELL_SLAM, BACKHAND, IDLE and INTRO give no glow.
            default -> 0.0F;
        };
    }

    private ShigandangActions() {}
}
