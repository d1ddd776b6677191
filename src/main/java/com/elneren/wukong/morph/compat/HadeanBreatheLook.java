package com.elneren.wukong.morph.compat;

/**
 * Bit flags and packed fields of the Hadean Breathe look value. The reaction slot sits at
 * bits 11–13, the stage at bits 16–17.
 */
public final class HadeanBreatheLook {
    /** Phase two has begun. */
    public static final int PHASE_TWO = 0b0000_0010_0000_0000;

    /** The phase change is underway. */
    public static final int TURNING = 0b0000_0100_0000_0000;

    private static final int REACTION_SHIFT = 11;
    /**
     * Three bits from REACTION_SHIFT, so reactions range 0 to 7, and 0 marks an empty slot.
     */
    private static final int REACTION_MASK = 0b0011_1000_0000_0000;

    public static final int BACK_DODGE = 1;
    public static final int LEFT_DODGE = 2;
    public static final int RIGHT_DODGE = 3;
    public static final int BLOCK = 4;

    /** Toggled each time a blow is blocked. */
    public static final int BLOCKED = 0b0100_0000_0000_0000;

    public static final int BROKEN = 0b1000_0000_0000_0000;

    private static final int STAGE_SHIFT = 16;
    /**
     * Two bits from STAGE_SHIFT, so stages range 0 to 3.
     */
    private static final int STAGE_MASK = 0b0011_0000_0000_0000_0000;
    public static final int SLASH = 0;
    public static final int SWEEP = 1;
    public static final int SPIKE = 2;

    public static int reaction(int look) {
        return (look & REACTION_MASK) >> REACTION_SHIFT;
    }

    /**
     * The shifted value is masked, so anything above 7 loses its high bits, e.g. 9 is stored as 1.
     */
    public static int withReaction(int look, int reaction) {
        return (look & ~REACTION_MASK)
                | ((reaction << REACTION_SHIFT) & REACTION_MASK);
    }

    public static int stage(int look) {
        return (look & STAGE_MASK) >> STAGE_SHIFT;
    }

    public static int withStage(int look, int stage) {
        return (look & ~STAGE_MASK) | ((stage << STAGE_SHIFT) & STAGE_MASK);
    }

    /**
     * Sets bit when on, clears it otherwise, and leaves every other bit as it was.
     */
    public static int with(int look, int bit, boolean on) {
        return on ? look | bit : look & ~bit;
    }

    private HadeanBreatheLook() {}
}
