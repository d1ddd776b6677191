package com.elneren.wukong.morph.compat;

import net.minecraft.world.entity.LivingEntity;

/**
 * A boss phase packed into three bits of the look, and its copy remembered in the creature's
 * persistent data.
 */
public final class TravelOpticsPhase {

    /** Phase 1, already packed into place. */
    public static final int SECOND = 1 << 8;

    private static final int SHIFT = 8;
    /**
     * Bits 8 to 10. withPhase leaves all other look bits untouched.
     */
    private static final int MASK = 0x7 << SHIFT;

    /** Key of the remembered phase in the creature's persistent data. */
    private static final String MARK = "wukong.to_phase";

    public static boolean second(int look) {
        return phase(look) == 1;
    }

    public static int phase(int look) {
        // Look 0x2A5 gives phase 2.
        return (look & MASK) >> SHIFT;
    }

    public static int withPhase(int look, int phase) {
        // A phase over 7 keeps only its low three bits, so 9 stores 1.
        return (look & ~MASK) | ((phase << SHIFT) & MASK);
    }

    /** Records a copy's phase, writing only on change. */
    public static void mark(LivingEntity copy, int look) {
        if (phaseOf(copy) != phase(look)) {
            copy.getPersistentData().m_128405_(MARK, phase(look));
        }
    }

    public static int phaseOf(LivingEntity creature) {
        return creature.getPersistentData().m_128451_(MARK);
    }

    /** The creature side's echo of {@link #second}. */
    public static boolean marked(LivingEntity creature) {
        return phaseOf(creature) == 1;
    }

    private TravelOpticsPhase() {}
}
