/*
 * Declares the Red Boy config section with two health values and an attack damage value, each
 * range-checked. The static getters return the configured value, or the matching default if the
 * section was never defined or isn't loaded yet.
 */
package com.elneren.wukong.boss.redboy;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Balance knobs for Chapter 5: the two health numbers and the blow strength.
 */
public final class RedBoyConfig {

    /**
     * These serve both as spec defaults and as fallbacks in read.
     */
    public static final double DEFAULT_RED_BOY_HEALTH = 500.0;
    public static final double DEFAULT_YAKSHA_HEALTH = 600.0;
    public static final double DEFAULT_DAMAGE = 20.0;

    private static ForgeConfigSpec.DoubleValue redBoyHealth;
    private static ForgeConfigSpec.DoubleValue yakshaKingHealth;
    private static ForgeConfigSpec.DoubleValue attackDamage;

    /**
     * Must run while the ForgeConfigSpec is being built. Until then the fields are null and the
     * getters return defaults. Health is limited to 1–10000 and damage to 0–1000.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Red Boy, who becomes the Yaksha King (Chapter 5, Field of Fire). He holds the Grieved Body.")
                .push("red_boy");
        redBoyHealth = builder.comment("Red Boy's health. When it runs out he doesn't die: he swallows the stone and becomes the Yaksha King.")
                .defineInRange("redBoyHealth", DEFAULT_RED_BOY_HEALTH, 1.0, 10000.0);
        yakshaKingHealth = builder.comment("The Yaksha King's health (all of it, fresh, when Red Boy turns into him).")
                .defineInRange("yakshaKingHealth", DEFAULT_YAKSHA_HEALTH, 1.0, 10000.0);
        attackDamage = builder.comment("Damage of their blows (each move does a share of this, the big ones more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 0.0, 1000.0);
        builder.pop();
    }

    public static double redBoyHealth() {
        return read(redBoyHealth, DEFAULT_RED_BOY_HEALTH);
    }

    public static double yakshaKingHealth() {
        return read(yakshaKingHealth, DEFAULT_YAKSHA_HEALTH);
    }

    public static double attackDamage() {
        return read(attackDamage, DEFAULT_DAMAGE);
    }

    /**
     * A null value means define has not run.
     */
    private static double read(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : value.get();
        } catch (IllegalStateException notLoaded) {
            // get() is only legal once the config is loading/loaded; anything
            // earlier gets the default instead of a crash.
            return fallback;
        }
    }

    private RedBoyConfig() {}
}
