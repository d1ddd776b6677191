/*
 * Declares the loong's three config entries under a black_loong section and hands out their
 * values. Until define has run and the shared spec is loaded, the getters fall back: health() and
 * damage() return the DEFAULT constants and shock() returns true, so callers never have to check
 * load state themselves.
 */
package com.elneren.wukong.boss.blackloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values for the loong. Every value is read defensively, so the boss still
 * works (with its default stats) if read before the config is loaded.
 */
public final class BlackLoongConfig {
    public static final double DEFAULT_HEALTH = 640.0;
    public static final double DEFAULT_DAMAGE = 21.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue SHOCK;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Black Loong: Chapter 2's secret Yaoguai King, a giant loong-headed brute"
                + " with two thunder maces.").push("black_loong");
        // Values outside 20 to 10000 are kept in range by the spec; DEFAULT_HEALTH is reused so
        // the fallback and the config default cannot drift apart.
        HEALTH = builder.comment("His health. Takes effect for loongs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of his mace blows (his slams, lightning and rings do a"
                        + " little more or less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SHOCK = builder.comment("Three of his lightning blows in a row leave a foe Shocked: for a"
                        + " few seconds his blows hurt them a quarter more.")
                .define("shock", true);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static boolean shock() {
        // Written as a negation so the unloaded case gives true, the same as the entry's own
        // default.
        return !loaded() || SHOCK.get();
    }

    private static boolean loaded() {
        // A non-null HEALTH shows define has run; the spec must also exist and report loaded,
        // since a value is not usable before its file is read.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private BlackLoongConfig() {
    }
}
