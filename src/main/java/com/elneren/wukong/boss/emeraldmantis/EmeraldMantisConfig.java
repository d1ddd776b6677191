/*
 * Serves the mantis's tunable numbers as Forge config values, each read through a getter that
 * falls back to its DEFAULT_ constant. define must run on the mod's spec builder to fill the five
 * static handles. Until then, or while WukongConfig.SPEC is missing or not loaded, every getter
 * returns the default, so callers can read a setting at any moment without checking for null.
 */
package com.elneren.wukong.boss.emeraldmantis;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Emerald-Armed Mantis's settings: health, blow, the blood form and the
 * belly.
 */
public final class EmeraldMantisConfig {

    /**
     * These constants serve as the defaults given to the builder and also as the values the
     * getters return before the spec loads, so changing one changes both.
     */
    public static final double DEFAULT_HEALTH = 710.0;
    public static final double DEFAULT_DAMAGE = 23.0;
    public static final double DEFAULT_BLOOD_FORM_AT = 0.7;
    public static final double DEFAULT_BLOOD_PACE = 1.3;
    public static final boolean DEFAULT_BELLY = true;

    /**
     * Each handle stays null until define runs; loaded() tests only HEALTH, so define has to
     * assign all five together.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue BLOOD_FORM_AT;
    public static ForgeConfigSpec.DoubleValue BLOOD_PACE;
    public static ForgeConfigSpec.BooleanValue BELLY;

    /**
     * Everything defined between push and pop sits under the emerald_armed_mantis section, and
     * each defineInRange call limits the values the file will accept.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Emerald-Armed Mantis: the jade-green mantis born from the Great Sage's"
                        + " arm guards, fought inside Zhu Bajie's belly on Mount Huaguo (Chapter 6), a"
                        + " Yaoguai Chief. One health bar; at 70% it turns into its faster, blood-red"
                        + " form.")
                .push("emerald_armed_mantis");

        HEALTH = builder.comment("Its health. Takes effect for Mantises called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Its attack damage: each blow is a share of it.")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        BLOOD_FORM_AT = builder.comment("The share of its health at which it turns into its blood form.")
                .defineInRange("bloodFormAt", DEFAULT_BLOOD_FORM_AT, 0.05, 0.95);
        BLOOD_PACE = builder.comment("How much faster it moves in its blood form (1 = no faster).")
                .defineInRange("bloodFormSpeed", DEFAULT_BLOOD_PACE, 1.0, 2.0);
        BELLY = builder.comment("Show Zhu Bajie's belly round the place it is called (only a sight: walls of"
                        + " flesh, a pool underfoot; nothing is built).")
                .define("showBajiesBelly", DEFAULT_BELLY);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double bloodFormAt() {
        return loaded() ? BLOOD_FORM_AT.get() : DEFAULT_BLOOD_FORM_AT;
    }

    public static double bloodPace() {
        return loaded() ? BLOOD_PACE.get() : DEFAULT_BLOOD_PACE;
    }

    public static boolean belly() {
        return loaded() ? BELLY.get() : DEFAULT_BELLY;
    }

    /**
     * HEALTH is tested first so that a getter called before define never touches a null handle.
     * The spec must then exist and report itself loaded, because reading a Forge config value
     * before loading fails.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private EmeraldMantisConfig() {
    }
}
