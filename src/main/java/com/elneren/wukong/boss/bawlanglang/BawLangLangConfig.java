package com.elneren.wukong.boss.bawlanglang;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values Baw-Lang-Lang's own code reads. Read lazily once the config
 * has loaded, with defaults as the fallback.
 */
public final class BawLangLangConfig {

    public static final double DEFAULT_HEALTH = 440.0D;
    public static final double DEFAULT_DAMAGE = 19.0D;
    public static final double DEFAULT_HEAD_FROM_FRONT = 1.2D;
    public static final double DEFAULT_BURNING_GROUND = 0.12D;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue HEAD_FROM_FRONT;
    public static ForgeConfigSpec.DoubleValue BURNING_GROUND;

    /** Registers the settings with the given config builder. */
    public static void define(ForgeConfigSpec.Builder builder) {
        // Every value below is keyed under "baw_lang_lang" until the pop.
        builder.comment(
                        "Baw-Lang-Lang: the fire frog of the Cooling Slope, Yaoguai Chief of Chapter 5, called from the Keeper's Shrine.")
                .push("baw_lang_lang");

        HEALTH = builder
                .comment("Its health. Takes effect for frogs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder
                .comment("Damage of its blows (its tongue and fireballs do a little less, its slam, landing and blast of fire more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);

        // The minimum of 1.0 means a frontal blow is never weakened.
        HEAD_FROM_FRONT = builder
                .comment("Its weak point is its head, from the front: blows from in front of it hurt this many times as much.")
                .defineInRange("headFromFront", DEFAULT_HEAD_FROM_FRONT, 1.0D, 5.0D);
        // At 0 the ground does no damage. With the defaults it does 19 × 0.12 = 2.28 every half
        // second.
        BURNING_GROUND = builder
                .comment("Below half health its fire leaves the ground burning: what it does to whoever stands in it every half second, times its attack damage.")
                .defineInRange("burningGround", DEFAULT_BURNING_GROUND, 0.0D, 5.0D);

        builder.pop();
    }

    /** Its max health, for frogs called after a change. */
    public static double health() {
        // Before load the default is returned instead of reading the config value.
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    /** His attack damage. */
    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Multiplier on a blow landed from in front of him: his weak point is his head. */
    public static double headFromFront() {
        return loaded() ? HEAD_FROM_FRONT.get() : DEFAULT_HEAD_FROM_FRONT;
    }

    /** The ground fire's damage every half second, times his attack damage. */
    public static double burningGround() {
        return loaded() ? BURNING_GROUND.get() : DEFAULT_BURNING_GROUND;
    }

    /** True once the values are defined and the config spec has loaded. */
    private static boolean loaded() {
        // HEALTH is null until define runs, SPEC is null until it is built, and isLoaded is false
        // until the file is read. All three must hold before any get().
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private BawLangLangConfig() {
    }
}
