/*
 * Declares the Wandering Wight's health and attack damage entries in a "wandering_wight" section
 * of the mod's Forge config, and reads them back through health() and damage(). define must run on
 * the shared builder before the spec is built, since it assigns the value fields. Until then, and
 * until the mod spec reports loaded, both getters return the DEFAULT_ constants without calling
 * get() on an unloaded value.
 */
package com.elneren.wukong.boss.wanderingwight;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Wandering Wight's tunables: Yaoguai Chief of the Forest of Wolves (Chapter 1), called
 * from the Keeper's Shrine.
 */
public final class WanderingWightConfig {

    public static final double DEFAULT_HEALTH = 300.0D;
    public static final double DEFAULT_DAMAGE = 14.0D;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Wandering Wight: the big-headed ghost monk, Yaoguai Chief of the Forest"
                + " of Wolves (Chapter 1), called from the Keeper's Shrine.")
                .push("wandering_wight");

        HEALTH = builder
                .comment("Its health. Takes effect for wights called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder
                .comment("Damage of its blows (sweeps and stomps do a little less; its golden"
                        + " eruptions, the Palm of the Tathagata and its headbutt more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);

        // pop closes the section opened by push, so entries defined after this method are not
        // nested under "wandering_wight".
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Before the config file has loaded, fall back to the defaults. */
    private static boolean loaded() {
        // Only HEALTH is tested as the sign that define ran, because it is assigned first.
        return HEALTH != null
                && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private WanderingWightConfig() {}
}
