/*
 * Holds the Earth Wolf's tunable numbers. define adds them to a shared Forge config builder under
 * an "earth_wolf" section and keeps a handle to each value, and the getters read those handles.
 * Until define has run and WukongConfig.SPEC reports loaded, every getter returns its DEFAULT_
 * constant instead, so callers need no check of their own.
 */
package com.elneren.wukong.boss.earthwolf;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Earth Wolf config: health, baseline damage, rage trigger and multiplier, fire
 * sensitivity.
 */
public final class EarthWolfConfig {

    /**
     * These are the getters' fallbacks and also each key's default in define, and each one lies
     * inside the range define gives it.
     */
    public static final double DEFAULT_HEALTH = 270.0;
    public static final double DEFAULT_DAMAGE = 13.0;
    public static final double DEFAULT_RAGE_AT = 0.7;
    public static final double DEFAULT_RAGE_DAMAGE = 1.1;
    public static final double DEFAULT_FIRE_DAMAGE_TAKEN = 1.4;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue RAGE_AT;
    public static ForgeConfigSpec.DoubleValue RAGE_DAMAGE;
    public static ForgeConfigSpec.DoubleValue FIRE_DAMAGE_TAKEN;

    private EarthWolfConfig() {}

    /**
     * Must run on the builder before the spec is built. The push and pop must stay paired, or
     * later sections would nest under earth_wolf. Each key accepts only its given bounds; for
     * example, health is held to 20..10000.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Earth Wolf: the hairless wolf with the wooden mask, Yaoguai Chief of Sandgate Village (Chapter 2), called from the Keeper's Shrine.")
                .push("earth_wolf");
        HEALTH = b.comment("Its health. Takes effect for wolves called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its blows (each move deals a share of it: its howls little, its headbutt, its grab and its leaping roll more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        RAGE_AT = b.comment("At this share of its health it howls itself into its rage (red eyes, glowing veins: faster, more moves).")
                .defineInRange("rageAtHealth", DEFAULT_RAGE_AT, 0.0, 1.0);
        RAGE_DAMAGE = b.comment("Its blows are multiplied by this while it is enraged.")
                .defineInRange("rageDamage", DEFAULT_RAGE_DAMAGE, 1.0, 5.0);
        FIRE_DAMAGE_TAKEN = b.comment("Fire hurts it this many times as much (it is weak to fire).")
                .defineInRange("fireDamageTaken", DEFAULT_FIRE_DAMAGE_TAKEN, 0.0, 5.0);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double rageAt() {
        return loaded() ? RAGE_AT.get() : DEFAULT_RAGE_AT;
    }

    public static double rageDamage() {
        return loaded() ? RAGE_DAMAGE.get() : DEFAULT_RAGE_DAMAGE;
    }

    public static double fireDamageTaken() {
        return loaded() ? FIRE_DAMAGE_TAKEN.get() : DEFAULT_FIRE_DAMAGE_TAKEN;
    }

    /**
     * HEALTH is checked first because it stays null until define runs. Reading a value from a spec
     * that is not yet loaded throws in Forge, which is why the load check comes before any get().
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
