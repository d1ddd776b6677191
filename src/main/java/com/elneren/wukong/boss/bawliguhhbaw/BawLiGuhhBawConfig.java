package com.elneren.wukong.boss.bawliguhhbaw;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Balance config for the frog: health, blow damage, poison length and lightning
 * weakness. Until the config is loaded the defaults below are used.
 */
public final class BawLiGuhhBawConfig {

    /** Max health. */
    public static final double DEFAULT_HEALTH = 400.0;
    /** Blow damage; the swipes deal a little less and the heavies a bit more. */
    public static final double DEFAULT_DAMAGE = 17.0;
    /** Seconds of poison (vanilla poison) the boss's poison lands. */
    public static final int DEFAULT_POISON_SECONDS = 5;
    /** Damage multiplier for lightning. */
    public static final double DEFAULT_LIGHTNING_WEAKNESS = 1.25;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue POISON_SECONDS;
    public static ForgeConfigSpec.DoubleValue LIGHTNING_WEAKNESS;

    public static void define(ForgeConfigSpec.Builder b) {
        // Everything between this push and the pop below goes under the baw_li_guhh_baw section,
        // so the two calls must stay paired.
        b.comment("Baw-Li-Guhh-Baw: the poison frog of the Lower Hollow's hidden spring, Yaoguai Chief of Chapter 4, called from the Keeper's Shrine.")
                .push("baw_li_guhh_baw");

        HEALTH = b.comment("Its health. Takes effect for frogs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its blows (its swipes a little less, its slams, kicks and the grab's slam more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        POISON_SECONDS = b.comment("How long (seconds) its poison (spit, rain, puddles) poisons whoever it reaches.")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0, 60);
        // A plain multiplier: the default 1.25 turns a 20-damage lightning hit into 25, 1.0 leaves
        // it unchanged, and 0.0 cancels it.
        LIGHTNING_WEAKNESS = b.comment("Lightning hurts it this many times as much (the game's resistance table: thunder -28).")
                .defineInRange("lightningWeakness", DEFAULT_LIGHTNING_WEAKNESS, 0.0, 5.0);

        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Poison ticks (vanilla effect duration), 0 = none. */
    public static int poisonTicks() {
        // Seconds become ticks at 20 per second. The default 5 gives 100 ticks; a config of 0
        // gives 0, and callers then skip the poison.
        return (loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS) * 20;
    }

    public static double lightningWeakness() {
        return loaded() ? LIGHTNING_WEAKNESS.get() : DEFAULT_LIGHTNING_WEAKNESS;
    }

    /**
     * HEALTH is null until define has run. Until the spec reports loaded, the defaults stand in
     * and no config value is read.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private BawLiGuhhBawConfig() {}
}
