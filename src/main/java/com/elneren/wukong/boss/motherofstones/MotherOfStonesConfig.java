/*
 * Keeps the Mother of Stones numbers in a Forge config section and serves them through getters
 * that fall back to the built-in defaults. define must first run against the shared builder to
 * fill the static values. Until it has, and until the shared spec reports itself loaded, every
 * getter returns its DEFAULT_ constant.
 */
package com.elneren.wukong.boss.motherofstones;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configurable numbers for the Mother of Stones. Her only offense is calling up her guards,
 * so the player-visible strength is her health; the others scale her summons.
 */
public final class MotherOfStonesConfig {

    public static final double DEFAULT_HEALTH = 300.0;
    public static final double DEFAULT_DAMAGE = 13.0;
    public static final double DEFAULT_PALESTONE_HEALTH = 40.0;
    public static final double DEFAULT_POISESTONE_HEALTH = 50.0;

    /**
     * These stay null until define runs, and loaded() tests only HEALTH, so define must keep
     * setting all four in one pass.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue PALESTONE_HEALTH;
    public static ForgeConfigSpec.DoubleValue POISESTONE_HEALTH;

    private MotherOfStonesConfig() {
    }

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Mother of Stones: the great stone creature crowned with glowing quartz in a"
                        + " cave of Fright Cliff (Chapter 2), a Yaoguai Chief. She never moves or attacks:"
                        + " she calls up her guards, the Palestones and Poisestones.")
                .push("mother_of_stones");
        // Forge's range check bounds the stored value to 20 through 10000.
        HEALTH = b.comment("Her health. Takes effect for Mothers of Stones called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Her attack damage: her guards' blows are measured from it (a headbutt does"
                        + " half of it, a quartz shard about a third).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        PALESTONE_HEALTH = b.comment("Health of each Palestone she calls.")
                .defineInRange("palestoneHealth", DEFAULT_PALESTONE_HEALTH, 1.0, 1000.0);
        POISESTONE_HEALTH = b.comment("Health of each Poisestone she calls (it gets up again once after being broken).")
                .defineInRange("poisestoneHealth", DEFAULT_POISESTONE_HEALTH, 1.0, 1000.0);
        // Closes the mother_of_stones section opened by push; without it, settings defined later
        // would nest inside this section.
        b.pop();
    }

    public static double health() {
        // A read during startup, before the file loads, gets 300.0 here rather than failing on a
        // null or unloaded value.
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double palestoneHealth() {
        return loaded() ? PALESTONE_HEALTH.get() : DEFAULT_PALESTONE_HEALTH;
    }

    public static double poisestoneHealth() {
        return loaded() ? POISESTONE_HEALTH.get() : DEFAULT_POISESTONE_HEALTH;
    }

    /** Defaults are used when read before the config is loaded */
    private static boolean loaded() {
        // HEALTH being set stands for define having run; SPEC must also exist and be loaded before
        // a get() is trusted.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
