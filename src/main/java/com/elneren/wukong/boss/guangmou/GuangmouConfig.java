/*
 * Declares three ranged entries under a "guangmou" section of a Forge config builder and serves
 * them through three static getters. Each getter reads the live entry only when the shared
 * loaded() check passes.
 */
package com.elneren.wukong.boss.guangmou;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for Guangmou: health, attack damage and the most snakes at once. Falls back to the
 * defaults until the config is loaded.
 */
public final class GuangmouConfig {

    public static final double DEFAULT_HEALTH = 250.0D;
    public static final double DEFAULT_DAMAGE = 12.0D;

    /**
     * These stay null until define runs, which is why loaded() checks HEALTH before any get call
     * is made.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue MAX_SNAKES;

    public static final int DEFAULT_MAX_SNAKES = 4;

    /**
     * Must be called while the shared spec is being built; the push and pop keep the three keys
     * inside the "guangmou" section.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Guangmou: the snake-hearted monk with the painted fan, a Yaoguai Chief of Chapter 1 (the Bamboo Grove).")
                .push("guangmou");
        HEALTH = b.comment("His health. Takes effect for Guangmous called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = b.comment("Damage his magic is reckoned from (orbs, spirit bolts, wind and tornado do a little less, his snakes' venom far less;",
                "his poison mist and his snakes' venom also poison).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        MAX_SNAKES = b.comment("At most this many of his white snakes at once (his Snake Dance calls four; 0: no snakes).")
                .defineInRange("maxSnakes", DEFAULT_MAX_SNAKES, 0, 16);
        b.pop();
    }

    /**
     * Health is bounded to 20 to 10000, damage to 1 to 1000, and snakes to 0 to 16 by the ranges
     * set in define.
     */
    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static int maxSnakes() {
        return loaded() ? MAX_SNAKES.get() : DEFAULT_MAX_SNAKES;
    }

    /**
     * Only HEALTH is null-checked; define assigns all three entries one after another, so this one
     * test stands for all of them.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private GuangmouConfig() {
    }
}
