/*
 * Declares Fungiwoman's tunable numbers in the shared Forge config under the "fungiwoman" section
 * and gives getters that return the compile-time defaults until that config is built and loaded.
 * define must run on the builder before any getter can read a live value; until then HEALTH is
 * null and every getter falls back to its DEFAULT_ constant.
 */
package com.elneren.wukong.boss.fungiwoman;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Fungiwoman (Chapter 4), bucket {@code fungiwoman}. */
public final class FungiwomanConfig {

    public static final double DEFAULT_HEALTH = 380.0;
    public static final double DEFAULT_DAMAGE = 17.0;
    public static final double DEFAULT_SPORE_HEAL = 2.0;
    public static final int DEFAULT_FOG_SECONDS = 4;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue SPORE_HEAL;
    public static ForgeConfigSpec.IntValue FOG_SECONDS;

    /**
     * Each value is bounded by its range. Health, for example, stays between 20 and 10000, and fog
     * time between 0 and 30 seconds.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Fungiwoman: the hidden mushroom guai of the Temple of the Yellow Flower (Chapter 4), who waits as a Monkey-Head Fungus; called from the Keeper's Shrine.").push("fungiwoman");
        HEALTH = b.comment("Her health. Takes effect for a Fungiwoman called after a change.").defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10_000.0);
        DAMAGE = b.comment("Damage of her blows (each whirl of her windmill and each spore do less, the floating slam more).").defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1_000.0);
        SPORE_HEAL = b.comment("A healing spore that strikes flies back and heals her this many times the damage it did (0: no healing).").defineInRange("sporeHeal", DEFAULT_SPORE_HEAL, 0.0, 20.0);
        FOG_SECONDS = b.comment("How long the poison spore fog of her floating slam lingers on the ground (seconds).").defineInRange("sporeFogSeconds", DEFAULT_FOG_SECONDS, 0, 30);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }

    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }

    public static double sporeHeal() { return loaded() ? SPORE_HEAL.get() : DEFAULT_SPORE_HEAL; }

    /**
     * Converts seconds to ticks at 20 per second. The default 4 s gives 80 ticks, and a setting of
     * 0 gives a fog with no lifetime.
     */
    public static int fogTicks() { return (loaded() ? FOG_SECONDS.get() : DEFAULT_FOG_SECONDS) * 20; }

    /**
     * HEALTH being non-null shows that define has run. Checking the main spec as well keeps the
     * getters from reading values before the file is loaded.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }

    private FungiwomanConfig() {}
}
