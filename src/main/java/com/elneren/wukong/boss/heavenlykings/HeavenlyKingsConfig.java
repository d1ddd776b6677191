/*
 * Registers the gauntlet's settings (six numeric values and one on/off grab toggle) in a single
 * "four_heavenly_kings" section of a Forge config builder, and exposes static getters for them.
 * define must run on the builder before WukongConfig.SPEC is built and loaded. Until then, each
 * numeric getter returns its matching default constant, and challengeGrab returns false.
 */
package com.elneren.wukong.boss.heavenlykings;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Settings for the secret Four Heavenly Kings gauntlet: the kings', giant Erlang's and the giant Stone
 * Monkey's health and damage, and whether giant Erlang gets the challenge-mode grab.
 */
public final class HeavenlyKingsConfig {

    /**
     * These constants serve twice: as the defaults passed to defineInRange and as the getters'
     * fallbacks. Keep health defaults at 1.0 or more and damage defaults at 0.0 or more, within
     * the ranges below.
     */
    public static final double DEFAULT_KING_HEALTH = 300.0;
    public static final double DEFAULT_KING_DAMAGE = 16.0;
    public static final double DEFAULT_ERLANG_HEALTH = 1600.0;
    public static final double DEFAULT_ERLANG_DAMAGE = 30.0;
    public static final double DEFAULT_MONKEY_HEALTH = 220.0;
    public static final double DEFAULT_PUNCH_DAMAGE = 6.6;

    /**
     * These fields stay null until define runs, which assigns all seven in one call; loaded()
     * checks only kingHealth for that reason.
     */
    private static ForgeConfigSpec.DoubleValue kingHealth;
    private static ForgeConfigSpec.DoubleValue kingDamage;
    private static ForgeConfigSpec.DoubleValue erlangHealth;
    private static ForgeConfigSpec.DoubleValue erlangDamage;
    private static ForgeConfigSpec.DoubleValue monkeyHealth;
    private static ForgeConfigSpec.DoubleValue punchDamage;
    private static ForgeConfigSpec.BooleanValue challengeGrab;

    public static void define(ForgeConfigSpec.Builder b) {
        // Every key defined between this push and the pop below is nested under
        // four_heavenly_kings, so new settings must be added between them.
        b.comment("The secret Mount Mei gauntlet: you become a giant Stone Monkey and fight the Four Heavenly Kings, then Erlang's",
                "giant form. (Erlang's own fight is separate and unchanged.)")
                .push("four_heavenly_kings");
        kingHealth = b.comment("Health of each of the four kings (they share one bar).")
                .defineInRange("kingHealth", DEFAULT_KING_HEALTH, 1.0, 10_000.0);
        kingDamage = b.comment("The kings' attack damage (each move does a share of it).")
                .defineInRange("kingDamage", DEFAULT_KING_DAMAGE, 0.0, 1_000.0);
        erlangHealth = b.comment("Health of Erlang's giant form.")
                .defineInRange("erlangHealth", DEFAULT_ERLANG_HEALTH, 1.0, 10_000.0);
        erlangDamage = b.comment("Erlang's giant form's attack damage (each move does a share of it).")
                .defineInRange("erlangDamage", DEFAULT_ERLANG_DAMAGE, 0.0, 1_000.0);
        // The file keys differ from the field names (stoneMonkeyHealth, stoneMonkeyDamage,
        // challengeModeGrab). Renaming a key changes where the value is stored in the file.
        monkeyHealth = b.comment("Health of your giant Stone Monkey (it takes half of every blow, and heals 15% per segment of Qi spent).")
                .defineInRange("stoneMonkeyHealth", DEFAULT_MONKEY_HEALTH, 1.0, 10_000.0);
        punchDamage = b.comment("Your giant Stone Monkey's damage unit: its light blows do 1.1 to 2.25 times this, its finishers 2-3.4, its slams far more.")
                .defineInRange("stoneMonkeyDamage", DEFAULT_PUNCH_DAMAGE, 0.0, 1_000.0);
        challengeGrab = b.comment("Give giant Erlang the grab (\"Jade shatters!\") from the game's late-2024 challenge mode (连战). Off: the story fight.")
                .define("challengeModeGrab", false);
        // This pop must match the push above, or later definitions on the same builder would land
        // inside this section.
        b.pop();
    }

    // Until the spec is defined and loaded, the getters fall back to the defaults.
    private static boolean loaded() {
        // The order of checks matters: the null checks run first, so isLoaded() is only called on
        // a built spec.
        return kingHealth != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * For example, before the config loads this returns 300.0; once it loads, it returns the
     * file's value.
     */
    public static double kingHealth() { return loaded() ? kingHealth.get() : DEFAULT_KING_HEALTH; }

    public static double kingDamage() { return loaded() ? kingDamage.get() : DEFAULT_KING_DAMAGE; }

    public static double erlangHealth() { return loaded() ? erlangHealth.get() : DEFAULT_ERLANG_HEALTH; }

    public static double erlangDamage() { return loaded() ? erlangDamage.get() : DEFAULT_ERLANG_DAMAGE; }

    public static double monkeyHealth() { return loaded() ? monkeyHealth.get() : DEFAULT_MONKEY_HEALTH; }

    public static double punchDamage() { return loaded() ? punchDamage.get() : DEFAULT_PUNCH_DAMAGE; }

    /** Whether giant Erlang gets the challenge-mode grab; off until the config is loaded. */
    public static boolean challengeGrab() {
        // The && short-circuits, so get() is never called on a field that may still be null.
        return loaded() && challengeGrab.get();
    }

    private HeavenlyKingsConfig() {}
}
