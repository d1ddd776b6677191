/*
 * Defines the Man-in-Stone's two config values in a man_in_stone section of a shared builder, and
 * reads them back with a fallback to the built-in defaults. define must run on that builder before
 * health() or damage() can return configured numbers.
 */
package com.elneren.wukong.boss.maninstone;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Man-in-Stone's tunables: his health and the damage of his first swing.
 */
public final class ManInStoneConfig {
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;

    public static final double DEFAULT_HEALTH = 380.0;
    public static final double DEFAULT_DAMAGE = 15.0;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Man-in-Stone: the Earth God of Yellow Wind Ridge, turned to stone by the Stone Mother's essence (Chapter 2).")
                .push("man_in_stone");
        // Allowed range is 20 to 10000; damage below allows 1 to 1000.
        HEALTH = b.comment("His health. Takes effect for the Man-in-Stone called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of the first swing of his stone (the next swings, his charge and his Rockfall do more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    /**
     * define assigns HEALTH and DAMAGE together, so checking HEALTH covers both. Until then, or
     * while WukongConfig.SPEC is null or not loaded, both getters return the defaults.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }

    private ManInStoneConfig() {}
}
