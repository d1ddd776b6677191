package com.elneren.wukong.armor;

import com.elneren.wukong.registry.ModItems;

import net.minecraft.world.entity.LivingEntity;

/**
 * Names and numbers of the Monkey King set bonus, kept in one place.
 */
public final class HeavensEqual {
    /** The set itself. */
    public static final String SET = "monkey_king";

    /** The bonus ids: the set name, a dot and the piece count. */
    public static final String BONUS_3 = SET + ".3";
    public static final String BONUS_5 = SET + ".5";
    /**
     * These counts must agree with the suffixes written into BONUS_3 and BONUS_5.
     */
    public static final int PIECES_FOR_3 = 3;
    public static final int PIECES_FOR_5 = 5;

    /** Chance per critical hit. */
    public static final double CRIT_CHANCE = 0.08;

    /**
     * 200 ticks is 10 seconds at the game's 20 ticks per second.
     */
    public static final int CRIT_TICKS = 200;

    /**
     * 20 ticks is one second.
     */
    public static final int COOLDOWN_CUT_TICKS = 20;

    /** Lang key of Ruyi Jingu Bang. */
    public static final String JINGUBANG_LANG = "item.wukong.ruyi_jingu_bang";

    /** Whether the wearer holds Ruyi Jingu Bang in the main hand. */
    public static boolean holdsJingubang(LivingEntity wearer) {
        return wearer.m_21205_().m_150930_(ModItems.RUYI_JINGU_BANG.get());
    }

    private HeavensEqual() {}
}
