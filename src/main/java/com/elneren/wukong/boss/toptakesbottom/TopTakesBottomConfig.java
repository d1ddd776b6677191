/*
 * Declares the config section for the yaksha pair and reads it back with fallbacks. define must
 * run while the mod's spec is built, and it puts four keys under top_takes_bottom. Each getter
 * returns the live value once define has run and WukongConfig.SPEC is loaded, else the matching
 * DEFAULT constant.
 */
package com.elneren.wukong.boss.toptakesbottom;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Top Takes Bottom yaksha pair: how much health each has, how hard they hit,
 * and how often they swap who is fighting.
 */
public final class TopTakesBottomConfig {
    public static final double DEFAULT_HEALTH = 370.0;
    public static final double DEFAULT_DAMAGE = 20.0;
    public static final int DEFAULT_TURN_SECONDS = 18;
    public static final double DEFAULT_TURN_DAMAGE = 0.16;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue TURN_SECONDS;
    public static ForgeConfigSpec.DoubleValue TURN_DAMAGE;

    /**
     * push and pop frame the four keys inside the top_takes_bottom section. Once the spec is
     * loaded, the ranges bound what the getters can return.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Top Takes Bottom, Bottom Takes Top: the yaksha pair of Bishui Cave, Yaoguai Chiefs of Chapter 5, called together from the Keeper's Shrine.")
            .push("top_takes_bottom");
        HEALTH = builder.comment("The health of each of the two. Takes effect for pairs called after a change.")
            .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of their blows (sword slashes a little less, their leaps, slams and the iron ball more).")
            .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        TURN_SECONDS = builder.comment("How long one of them fights before it hides under its shell and the other comes out (seconds).")
            .defineInRange("turnSeconds", DEFAULT_TURN_SECONDS, 3, 120);
        TURN_DAMAGE = builder.comment("Or sooner: once it has lost this much of its health in its turn.")
            .defineInRange("turnDamage", DEFAULT_TURN_DAMAGE, 0.02, 1.0);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * Seconds times 20 ticks: the default 18 gives 360, and the allowed 3 to 120 gives 60 to 2400.
     */
    public static int turnTicks() {
        return (loaded() ? TURN_SECONDS.get() : DEFAULT_TURN_SECONDS) * 20;
    }

    /**
     * A share of health from 0.02 to 1.0; at the defaults, 0.16 of 370 is 59.2 health per turn.
     */
    public static double turnDamage() {
        return loaded() ? TURN_DAMAGE.get() : DEFAULT_TURN_DAMAGE;
    }

    /**
     * HEALTH stays null until define runs, and the spec can exist before it is loaded; either case
     * falls back to the defaults.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private TopTakesBottomConfig() {
    }
}
