/*
 * Registers the combat settings of the two heads in a Forge config section and reads them back
 * through static getters. The define method must run on the builder first: it pushes the
 * "quick_as_fire" section, adds eight ranged values and pops it, assigning the static handles the
 * getters read. Each getter checks loaded() on every call, so it reads the live value once the
 * spec is loaded.
 */
package com.elneren.wukong.boss.quickasfire;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Combat numbers for Quick as Fire and Fast as Wind, two of Red Boy's Six
 * Generals (Chapter 5, Woods of Ember), fought at once. Until the config is
 * loaded the getters return the defaults.
 */
public final class QuickAsFireConfig {
    /**
     * Each default serves twice, as the spec's default in define and as the getter's fallback, so
     * changing one constant changes both.
     */
    public static final double DEFAULT_HEALTH = 504.0;
    public static final double DEFAULT_DAMAGE = 18.0;
    public static final double DEFAULT_WIND_HEALTH = 353.0;
    public static final double DEFAULT_WIND_DAMAGE = 18.0;
    public static final double DEFAULT_HEAVY_BLOW = 22.0;
    public static final double DEFAULT_KNOCK_AWAY_DAMAGE = 50.0;
    public static final double DEFAULT_WEAK_SPOT = 2.0;
    public static final double DEFAULT_ROLLING_DAMAGE_TAKEN = 0.35;

    /**
     * These handles stay null until define runs; loaded() uses HEALTH alone to tell that define
     * has run, which relies on define assigning all eight together.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue WIND_HEALTH;
    public static ForgeConfigSpec.DoubleValue WIND_DAMAGE;
    public static ForgeConfigSpec.DoubleValue HEAVY_BLOW;
    public static ForgeConfigSpec.DoubleValue KNOCK_AWAY_DAMAGE;
    public static ForgeConfigSpec.DoubleValue WEAK_SPOT;
    public static ForgeConfigSpec.DoubleValue ROLLING_DAMAGE_TAKEN;

    /**
     * push and pop must stay paired, or sections defined after this one would nest under
     * "quick_as_fire".
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        // Passing two strings gives the section comment as two lines.
        builder.comment("Quick as Fire and Fast as Wind: two of Red Boy's Six Generals, two flying demon heads"
                + " fought at once (Chapter 5,",
                "Woods of Ember). Calling Quick as Fire (the rolling fire head)"
                + " at the shrine brings Fast as Wind (the floating wind head).").push("quick_as_fire");

        // The two bounds limit accepted values; maximum health here must lie between 20 and 10000.
        HEALTH = builder
                .comment("Quick as Fire's health. Takes effect for heads called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder
                .comment("Quick as Fire's attack damage (being rolled over; his fire breath and burning ground do a share of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        WIND_HEALTH = builder
                .comment("Fast as Wind's health.")
                .defineInRange("windMaxHealth", DEFAULT_WIND_HEALTH, 20.0, 10000.0);
        WIND_DAMAGE = builder
                .comment("Fast as Wind's attack damage (his dive; wind balls, tornadoes, the wind and the wall of fire do a share of it).")
                .defineInRange("windAttackDamage", DEFAULT_WIND_DAMAGE, 1.0, 1000.0);
        HEAVY_BLOW = builder
                .comment("A single blow this strong (with the Great Sage's staff: a jump attack's critical hit, or its Vault smash)",
                         "knocks Quick as Fire's resting (or fallen) head away like a ball, and brings Fast as Wind down out of the air.")
                .defineInRange("heavyBlow", DEFAULT_HEAVY_BLOW, 1.0, 1000.0);
        // The lower bound of 0 allows this damage to be set to nothing.
        KNOCK_AWAY_DAMAGE = builder
                .comment("Damage Fast as Wind takes when Quick as Fire's head is knocked into him.")
                .defineInRange("knockAwayDamage", DEFAULT_KNOCK_AWAY_DAMAGE, 0.0, 10000.0);
        // The lower bound of 1.0 keeps this a multiplier that never lessens a blow.
        WEAK_SPOT = builder
                .comment("How much harder blows land on the glowing top of Quick as Fire's head"
                         + " (exposed while he lies tired on his side).")
                .defineInRange("weakSpotMultiplier", DEFAULT_WEAK_SPOT, 1.0, 10.0);
        // Bounded to 0..1 as a share; with the default 0.35, a 20-point blow would leave 7.
        ROLLING_DAMAGE_TAKEN = builder
                .comment("Share of a blow's damage Quick as Fire takes while he is rolling (he is hard to hurt then).")
                .defineInRange("rollingDamageTaken", DEFAULT_ROLLING_DAMAGE_TAKEN, 0.0, 1.0);

        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double windHealth() {
        return loaded() ? WIND_HEALTH.get() : DEFAULT_WIND_HEALTH;
    }

    public static double windDamage() {
        return loaded() ? WIND_DAMAGE.get() : DEFAULT_WIND_DAMAGE;
    }

    /**
     * The config stores doubles, so the float getters cast both the loaded value and the default.
     */
    public static float heavyBlow() {
        return (float) (loaded() ? HEAVY_BLOW.get() : DEFAULT_HEAVY_BLOW);
    }

    public static float knockAwayDamage() {
        return (float) (loaded() ? KNOCK_AWAY_DAMAGE.get() : DEFAULT_KNOCK_AWAY_DAMAGE);
    }

    public static float weakSpot() {
        return (float) (loaded() ? WEAK_SPOT.get() : DEFAULT_WEAK_SPOT);
    }

    public static float rollingDamageTaken() {
        return (float) (loaded() ? ROLLING_DAMAGE_TAKEN.get() : DEFAULT_ROLLING_DAMAGE_TAKEN);
    }

    /**
     * A defined but not yet loaded spec still yields the defaults, so early callers never read an
     * unloaded value.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * Private so the class only serves its static members.
     */
    private QuickAsFireConfig() {
    }
}
