/*
 * Defines the Old Ginseng Guai and ginsengling settings in their own config section, and serves
 * their current values. define fills the static value handles while the shared spec is built. Each
 * getter reads its handle once the config is loaded and falls back to the matching default
 * constant before that. Values are read on each call, so a change only reaches code that asks
 * again.
 */
package com.elneren.wukong.boss.oldginseng;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Old Ginseng Guai settings, under the boss's own section.
 */
public final class OldGinsengConfig {
    /**
     * Each default is used twice: as the value passed to define, and as what the getters return
     * before loading. Changing one constant changes both.
     */
    public static final double DEFAULT_HEALTH = 360.0;
    public static final double DEFAULT_DAMAGE = 16.0;
    public static final double DEFAULT_SPROUT_HEALTH = 40.0;
    public static final double DEFAULT_SPROUT_DAMAGE = 7.0;
    public static final int DEFAULT_MAX_SPROUTS = 4;

    /**
     * These stay null until define has run.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue SPROUT_HEALTH;
    public static ForgeConfigSpec.DoubleValue SPROUT_DAMAGE;
    public static ForgeConfigSpec.IntValue MAX_SPROUTS;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Old Ginseng Guai: the drunken old ginseng root, Yaoguai Chief of the Towers "
                + "of Karma (Chapter 3), called from the Keeper's Shrine.").push("old_ginseng_guai");
        HEALTH = b.comment("Its health. Takes effect for guai called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its blows (the arm swing does a little less, the stomp, "
                        + "the body slam and the ground smash more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SPROUT_HEALTH = b.comment("Health of each ginsengling it calls up out of the ground.")
                .defineInRange("ginsenglingHealth", DEFAULT_SPROUT_HEALTH, 1.0, 1000.0);
        SPROUT_DAMAGE = b.comment("Damage of a ginsengling's blows.")
                .defineInRange("ginsenglingDamage", DEFAULT_SPROUT_DAMAGE, 0.0, 1000.0);
        // Zero is allowed here and for ginsenglingDamage, while each health setting has a positive
        // floor.
        MAX_SPROUTS = b.comment("How many of its ginsenglings can be up at once (0: it never calls them).")
                .defineInRange("maxGinsenglings", DEFAULT_MAX_SPROUTS, 0, 12);
        // Closes the old_ginseng_guai section; without it, values defined afterwards on the same
        // builder would nest inside this boss's section.
        b.pop();
    }

    // Defaults until the config loads.
    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double sproutHealth() {
        return loaded() ? SPROUT_HEALTH.get() : DEFAULT_SPROUT_HEALTH;
    }

    public static double sproutDamage() {
        return loaded() ? SPROUT_DAMAGE.get() : DEFAULT_SPROUT_DAMAGE;
    }

    public static int maxSprouts() {
        return loaded() ? MAX_SPROUTS.get() : DEFAULT_MAX_SPROUTS;
    }

    private static boolean loaded() {
        // Evaluation stops at the first false check, so SPEC.isLoaded() is never called on a null
        // spec. Checking HEALTH alone covers the other four handles because define assigns all
        // five in one pass.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private OldGinsengConfig() {
    }
}
