/*
 * Declares the boss's tunable settings in their own section of a Forge config and serves them
 * through static getters. The getters fall back to built-in defaults until the config is defined
 * and loaded, so define must run on the builder before any getter can return a configured value.
 */
package com.elneren.wukong.boss.hundredeyed;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

public final class HundredEyedConfig {

    /**
     * Used both as the configured defaults and as the getters' fallbacks, so the two always agree.
     */
    public static final double DEFAULT_HEALTH = 800.0;
    public static final double DEFAULT_DAMAGE = 19.0;
    public static final double DEFAULT_ARMOR = 9.0;

    private static ForgeConfigSpec.DoubleValue health;
    private static ForgeConfigSpec.DoubleValue damage;
    private static ForgeConfigSpec.DoubleValue armor;
    private static ForgeConfigSpec.DoubleValue goldenFormBonus;
    private static ForgeConfigSpec.BooleanValue realmSlows;

    /**
     * The push and pop bracket every entry, so all five settings sit under the
     * hundred_eyed_daoist_master section.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Hundred-Eyed Daoist Master (Chapter 4's last boss, holder of the Envious Tongue).")
                .push("hundred_eyed_daoist_master");

        health = builder.comment("His health.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 1.0, 10000.0);
        damage = builder.comment("His attack damage (each move does a share of it, more or less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 0.0, 1000.0);
        armor = builder.comment("His armor.")
                .defineInRange("armor", DEFAULT_ARMOR, 0.0, 30.0);

        goldenFormBonus = builder.comment("In his golden form (after the Golden Light Formation) his blows hit this many times harder.")
                .defineInRange("goldenFormDamageMultiplier", 1.2, 0.1, 10.0);

        realmSlows = builder.comment("Inside his golden realm of eyes you are slowed (Slowness and Mining Fatigue), as the formation halves",
                        "your stamina in the game.")
                .define("goldenRealmSlows", true);

        builder.pop();
    }

    /**
     * Only health is checked for null because define assigns all five fields together. Before
     * that, or before the shared spec loads, every getter returns its default.
     */
    private static boolean loaded() {
        return health != null && WukongConfig.SPEC.isLoaded();
    }

    public static double health() {
        return loaded() ? health.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? damage.get() : DEFAULT_DAMAGE;
    }

    public static double armor() {
        return loaded() ? armor.get() : DEFAULT_ARMOR;
    }

    /**
     * The 1.2 fallback repeats the literal given in define and has to be changed along with it.
     */
    public static double goldenFormBonus() {
        return loaded() ? goldenFormBonus.get() : 1.2;
    }

    /**
     * Before loading this reads as true, which matches the configured default.
     */
    public static boolean realmSlows() {
        return !loaded() || realmSlows.get();
    }

    private HundredEyedConfig() {
    }
}
