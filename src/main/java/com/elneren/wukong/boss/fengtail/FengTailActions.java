package com.elneren.wukong.boss.fengtail;

/**
 * The action ids of the Feng-Tail General, their clip lengths in ticks and the
 * clip frames on which events happen.
 */
public final class FengTailActions
{
    public static final int IDLE = 0;
    public static final int CROUCH = 1;
    public static final int FLIGHT = 2;
    public static final int LAND = 3;
    public static final int ON_HEAD = 4;
    public static final int GRAB = 5;
    public static final int R_CROUCH = 6;
    public static final int R_FLIGHT = 7;
    public static final int R_LAND = 8;
    public static final int BUCK = 9;
    public static final int THROW = 10;
    public static final int STAND = 11;
    public static final int PULL = 12;
    public static final int TAMED = 13;
    public static final int ACTION_COUNT = 14;

    /** Clip lengths in ticks, indexed by action. */
    public static final int[] LENGTH = new int[ACTION_COUNT];

    // event frames within one clip play
    public static final int THROW_RELEASE = 5;
    public static final int GRAB_SEIZE = 7;
    public static final int TAMED_RELEASE = 30;

    /** A length that never runs out. */
    public static final int FOREVER = 1 << 30;

    private FengTailActions() {}

    /** Actions whose clip repeats. */
    public static boolean loops(int action)
    {
        // The clips that repeat are IDLE (80 ticks), ON_HEAD (40), STAND (60) and PULL (20). Every
        // other clip plays once.
        return action == IDLE || action == ON_HEAD || action == STAND || action == PULL;
    }

    /** Actions during which it is in the air. */
    public static boolean inFlight(int action) { return action == FLIGHT || action == R_FLIGHT; }

    /**
     * Fills LENGTH at class load. An action missing from the table keeps length 0.
     */
    static
    {
        // Each entry is {action, ticks}. Entries go in by their own id, so their order does not
        // matter.
        int[][] lengths = {
            {IDLE, 80}, {CROUCH, 12}, {FLIGHT, 40}, {LAND, 14},
            {ON_HEAD, 40}, {GRAB, 16}, {R_CROUCH, 14}, {R_FLIGHT, 44},
            {R_LAND, 16}, {BUCK, 30}, {THROW, 14}, {STAND, 60}, {PULL, 20}, {TAMED, 50}
        };
        for (int[] entry : lengths) LENGTH[entry[0]] = entry[1];
    }
}
