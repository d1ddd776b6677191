/*
 * Defines the Green-Capped Martialist's health, blow damage and stagger threshold as bounded
 * doubles in a "green_capped_martialist" config section, and reads them back with built-in
 * defaults as a fallback. define must run on the spec builder before the three value fields are
 * set. Until then, and while WukongConfig.SPEC is missing or not loaded, the readers return the
 * DEFAULT_ constants instead.
 */
package com.elneren.wukong.boss.greencapped;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Green-Capped Martialist's config values.
 */
public final class GreenCappedConfig {
    /** Default health. */
    public static final double DEFAULT_HEALTH = 400.0;
    /** Default damage of one blow of his ring. */
    public static final double DEFAULT_DAMAGE = 17.0;
    /** A single blow this strong breaks his guard and knocks him down. */
    public static final double DEFAULT_STAGGER_BLOW = 20.0;

    /**
     * Stays null until define runs; loaded() treats a null here as "not defined yet".
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Green-Capped Martialist: the 'Treasure Hunter' of Chapter 3 who drops his disguise in the Melon Field of the Valley of Ecstasy;",
                        "one of the Six Brothers of Mei Mountain, fighting with a great thorned ring that turns into wheels of fire.")
                .push("green_capped_martialist");
        // Accepted range is 20 to 10000, with DEFAULT_HEALTH as the starting value.
        HEALTH = b.comment("His health. Takes effect for Martialists called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of a slash of his ring (his other blows, the fire beam and the fire wheels are worked out from it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) breaks his guard and knocks him down.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        // Closes the section pushed above; without it, later definitions on the same builder would
        // nest inside this boss's section.
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static float staggerBlow() {
        // The stored double is narrowed to float, so the default 20.0 comes back as 20.0f.
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    private static boolean loaded() {
        // Checking HEALTH alone is enough to tell whether define ran, because define assigns all
        // three values in a single call.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private GreenCappedConfig() {}
}
