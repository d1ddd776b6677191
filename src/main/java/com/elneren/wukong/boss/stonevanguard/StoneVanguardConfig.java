/*
 * Declares the Stone Vanguard's two tunable numbers, maximum health and fist damage, in a
 * "stone_vanguard" section of a ForgeConfigSpec builder, and reads them back with fallbacks.
 * define must run on the builder before the spec is built. Until that spec reports loaded,
 * health() and damage() return the compiled defaults, so they can be called at any time.
 */
package com.elneren.wukong.boss.stonevanguard;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config keys for the Stone Vanguard.
 */
public final class StoneVanguardConfig {

    /**
     * These serve both as the spec's defaults and as the fallback values returned before loading.
     */
    public static final double DEFAULT_HEALTH = 500.0D;
    public static final double DEFAULT_DAMAGE = 17.0D;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Stone Vanguard: a Yaoguai King of Chapter 2 (Fright Cliff, Rockrest Flat), "
                + "a giant of piled stone.", "It lies as a heap of rocks until you come near.")
                .push("stone_vanguard");

        HEALTH = b.comment("Its health. Takes effect for Vanguards summoned after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = b.comment("Damage of its fists (its punches; slams, the great jump and its stone spikes "
                        + "hit harder, its rock guai less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);

        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Whether the config values can be read yet; otherwise the defaults are used. */
    private static boolean loaded() {
        // HEALTH stays null until define runs, so this also covers reads made before the spec is
        // defined.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private StoneVanguardConfig() {
    }
}
