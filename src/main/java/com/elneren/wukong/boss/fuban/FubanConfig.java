/*
 * Holds Fuban's three tunable values as config entries in a "fuban" section and serves them
 * through getters that fall back to the DEFAULT_ constants. define must run against the builder
 * before any getter can return a configured value. Until then, and until WukongConfig.SPEC reports
 * it is loaded, each getter returns its default.
 */
package com.elneren.wukong.boss.fuban;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for Fuban, the great sand beetle carrying a stone Buddha head (secret Yaoguai King of
 * chapter 2).
 */
public final class FubanConfig {
    /** Fuban body health. */
    public static final double DEFAULT_HEALTH = 600.0;
    /** Claw damage of Fuban's body moves. */
    public static final double DEFAULT_DAMAGE = 20.0;
    /** Wind-blade damage once the Yellow Wind Sage fights beside you. */
    public static final double DEFAULT_SAGE_DAMAGE = 14.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue SAGE_DAMAGE;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Fuban: the great sand beetle carrying a stone Buddha head, secret Yaoguai King of the Kingdom of Sahali (Chapter 2).")
                .push("fuban");
        HEALTH = b.comment("His health. Takes effect for Fuban called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his claws (his leaping body slam, horn and slams do more, his head shake less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SAGE_DAMAGE = b.comment("Damage each of the Yellow Wind Sage's wind blades does to Fuban once the Sage fights beside you.")
                .defineInRange("sageWindDamage", DEFAULT_SAGE_DAMAGE, 0.0, 1000.0);
        // pop closes the "fuban" section opened by push; without it, later definitions on the same
        // builder would nest inside it.
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double sageDamage() {
        return loaded() ? SAGE_DAMAGE.get() : DEFAULT_SAGE_DAMAGE;
    }

    private static boolean loaded() {
        // Only HEALTH is null-checked because define assigns all three entries together. Reads
        // made before define runs, or before the spec has loaded, use the defaults.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private FubanConfig() {
    }
}
