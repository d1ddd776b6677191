/*
 * Defines the Vanguard's section of the shared config spec and reads health, fist damage and
 * stone-men count from it. Each getter falls back to the DEFAULT_ constants until the spec is
 * built and loaded.
 */
package com.elneren.wukong.boss.flintvanguard;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Config section of {@link FlintVanguardEntity}. */
public final class FlintVanguardConfig {

    public static final double DEFAULT_HEALTH = 540;
    public static final double DEFAULT_DAMAGE = 20;
    public static final int DEFAULT_STONE_MEN = 3;

    /**
     * Null until define has run on the builder.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue STONE_MEN;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Flint Vanguard: a Yaoguai Chief of Chapter 5 (Field of Fire, Cooling Slope), a hulking flint golem",
            "that waits as scattered glowing boulders until you come near, with fire stone-men at its side.")
            .push("flint_vanguard");
        HEALTH = b.comment("Its health. Takes effect for Vanguards summoned after a change.")
            .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = b.comment("Damage of its fists (its smashes and jump hit harder, its lava and geysers less; its stone-men's blows are their own).")
            .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        STONE_MEN = b.comment("How many fire stone-men rise with it (and how many it keeps at its side by calling more from its lava; 0: none).")
            .defineInRange("stoneMen", DEFAULT_STONE_MEN, 0, 6);
        b.pop();
    }

    /**
     * Before loading, health() returns 540, damage() returns 20 and stoneMen() returns 3.
     */
    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static int stoneMen() { return loaded() ? STONE_MEN.get() : DEFAULT_STONE_MEN; }

    /**
     * Reading a config value before the spec has loaded throws, so all three checks must pass.
     * HEALTH being set implies the other two fields are set, since define assigns all three
     * together.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private FlintVanguardConfig() {}
}
