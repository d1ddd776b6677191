/*
 * Declares the boss's health, claw damage and shock toggle in a chen_loong section of the given
 * builder, then reads them back with fallbacks. define must run before the getters can use the
 * stored values; until then, or while WukongConfig.SPEC is null or not loaded, health and damage
 * return the defaults and shock returns true.
 */
package com.elneren.wukong.boss.chenloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Config values for Chen Loong, defined into the builder passed to {@link #define}. */
public final class ChenLoongConfig {

    public static final double DEFAULT_HEALTH = 420.0;
    public static final double DEFAULT_DAMAGE = 17.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue SHOCK;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Chen Loong: the old robed loong of the Zodiac wandering the shallows of the Bitter Lake's north shore, a master of lightning.")
                .push("chen_loong");
        HEALTH = b.comment("His health. Takes effect for loongs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his claw (his lightning, tails and beam do a little more or less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SHOCK = b.comment("Three of his lightning blows in a row leave a foe Shocked: for a few seconds his blows hurt them a quarter more.")
                .define("shock", true);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static boolean shock() {
        // True both when the config is not loaded and when the setting is on.
        return !loaded() || SHOCK.get();
    }

    private static boolean loaded() {
        // HEALTH is the only field checked, since define assigns all three together.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private ChenLoongConfig() {
    }
}
