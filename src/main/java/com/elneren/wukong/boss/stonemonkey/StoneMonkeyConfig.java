/*
 * Declares the stone_monkey config section and reads its six values. define must run on the
 * builder first. Until it has, and WukongConfig.SPEC reports loaded, every getter returns its
 * DEFAULT_ constant, and becomesBrokenShell returns true. Nothing is cached, so each getter reads
 * the value live on every call.
 */
package com.elneren.wukong.boss.stonemonkey;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All the stone monkey's settings: his and his clone's health and damage, when he splits,
 * and whether he turns into the Broken Shell when defeated.
 */
public final class StoneMonkeyConfig {

    /**
     * These defaults serve both as the defineInRange defaults and as the getter fallbacks. Each
     * lies inside its range, for example 0.5 inside 0.05 to 0.95.
     */
    public static final double DEFAULT_HEALTH = 900.0;
    public static final double DEFAULT_DAMAGE = 24.0;
    public static final double DEFAULT_CLONE_HEALTH = 320.0;
    public static final double DEFAULT_CLONE_DAMAGE = 18.0;
    public static final double DEFAULT_SPLIT_FRACTION = 0.5;

    private static ForgeConfigSpec.DoubleValue maxHealth;
    private static ForgeConfigSpec.DoubleValue attackDamage;
    private static ForgeConfigSpec.DoubleValue cloneHealth;
    private static ForgeConfigSpec.DoubleValue cloneDamage;
    private static ForgeConfigSpec.DoubleValue splitFraction;
    private static ForgeConfigSpec.BooleanValue becomesBrokenShell;

    /**
     * push and pop must stay paired; otherwise definitions made after this would land inside the
     * stone_monkey section.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment(
                "The Stone Monkey: the Monkey King as he was born from the stone, a hulking bare-fisted ape of Chapter 6. At half health",
                "he splits a clone off himself: he wields fire, the clone ice. Defeated, he turns to stone and the Great Sage's Broken Shell",
                "breaks out of him.").push("stone_monkey");

        maxHealth = builder.comment("His max health.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        attackDamage = builder.comment("His attack damage: each blow does a share of it (quick arm smashes about a third, his slams about one and a half).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        cloneHealth = builder.comment("Health of the clone he splits off at half health (it vanishes once it has taken that much).")
                .defineInRange("cloneHealth", DEFAULT_CLONE_HEALTH, 1.0, 10000.0);
        cloneDamage = builder.comment("The clone's attack damage.")
                .defineInRange("cloneDamage", DEFAULT_CLONE_DAMAGE, 1.0, 1000.0);
        splitFraction = builder.comment("The share of his health at which he splits his clone off (0.5 = half). He can't be felled before it.")
                .defineInRange("splitFraction", DEFAULT_SPLIT_FRACTION, 0.05, 0.95);
        becomesBrokenShell = builder.comment(
                        "Defeated, he turns to stone and the Great Sage's Broken Shell breaks out of him (as in the game).",
                        "Off: he just crumbles.")
                .define("becomesBrokenShell", true);

        builder.pop();
    }

    /**
     * A non-null maxHealth shows that define has run. Since define assigns all six values in one
     * pass, checking it alone covers them all, and SPEC's load state shows whether the file has
     * been read.
     */
    private static boolean loaded() {
        return maxHealth != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    public static double health() {
        return loaded() ? maxHealth.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? attackDamage.get() : DEFAULT_DAMAGE;
    }

    public static double cloneHealth() {
        return loaded() ? cloneHealth.get() : DEFAULT_CLONE_HEALTH;
    }

    public static double cloneDamage() {
        return loaded() ? cloneDamage.get() : DEFAULT_CLONE_DAMAGE;
    }

    public static float splitFraction() {
        // The value is stored as a double and narrowed to float; 0.5 stays exact.
        return loaded() ? splitFraction.get().floatValue() : (float) DEFAULT_SPLIT_FRACTION;
    }

    public static boolean becomesBrokenShell() {
        // Written as !loaded() || value, so before loading it falls back to true.
        return !loaded() || becomesBrokenShell.get();
    }

    /**
     * Static holder only; it is never instantiated.
     */
    private StoneMonkeyConfig() {
    }
}
