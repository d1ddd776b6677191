/*
 * Declares the cloudy_mist config section and reads it with fallbacks. define fills the five
 * static values from a builder. The accessors return configured values only once the spec has
 * loaded, and the defaults before that, so callers can use them at any time. Health is limited to
 * 20..10000 and damage to 1..1000.
 */
package com.elneren.wukong.boss.cloudymist;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for Cloudy Mist and his partner Misty Cloud: the health and damage of each, and whether Misty
 * Cloud comes with Cloudy Mist.
 */
public final class CloudyMistConfig {

    /**
     * Everything here is static, so no instances are made.
     */
    private CloudyMistConfig() {}

    public static final double DEFAULT_HEALTH = 403;
    public static final double DEFAULT_DAMAGE = 19;
    /** Misty Cloud's health and damage are set apart from Cloudy Mist's. */
    public static final double DEFAULT_MISTY_HEALTH = 353;
    public static final double DEFAULT_MISTY_DAMAGE = 19;
    public static final boolean DEFAULT_WITH_MISTY = true;

    /**
     * Null until define runs. loaded() tests HEALTH alone, because define sets all five together.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue MISTY_HEALTH;
    public static ForgeConfigSpec.DoubleValue MISTY_DAMAGE;
    public static ForgeConfigSpec.BooleanValue WITH_MISTY;

    /**
     * push and pop keep these five keys inside the cloudy_mist section, so the pop must stay after
     * the last define.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment(
                "Cloudy Mist and Misty Cloud: two of Red Boy's Six Generals (Chapter 5, Furnace Valley), a pair of Yaoguai Chiefs who",
                "take turns: one turns invisible while the other attacks. Cloudy Mist (three faces on one body, a staff, beams of light) brings",
                "the blind Misty Cloud (a burning incense bundle) with him; each has his own boss bar.")
                .push("cloudy_mist");
        HEALTH = builder.comment("Cloudy Mist's health. Takes effect for pairs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = builder.comment("Cloudy Mist's damage (his beams, ghost-fire and staff do a part or a little more of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        MISTY_HEALTH = builder.comment("Misty Cloud's health.").defineInRange("mistyCloudHealth", DEFAULT_MISTY_HEALTH, 20, 10000);
        MISTY_DAMAGE = builder.comment("Misty Cloud's damage (his burning swings; the overhead slam and its exploding ground do more).")
                .defineInRange("mistyCloudDamage", DEFAULT_MISTY_DAMAGE, 1, 1000);
        WITH_MISTY = builder.comment("Whether Misty Cloud comes with Cloudy Mist (as in the game).")
                .define("withMistyCloud", DEFAULT_WITH_MISTY);
        builder.pop();
    }

    // The configured value once the spec is loaded, the default before.
    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static double mistyHealth() { return loaded() ? MISTY_HEALTH.get() : DEFAULT_MISTY_HEALTH; }
    public static double mistyDamage() { return loaded() ? MISTY_DAMAGE.get() : DEFAULT_MISTY_DAMAGE; }
    public static boolean withMisty() { return loaded() ? WITH_MISTY.get() : DEFAULT_WITH_MISTY; }

    /**
     * All three checks are needed: HEALTH is null before define, SPEC is null before it is built,
     * and reading a value before the spec loads throws.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
