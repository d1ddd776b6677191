/*
 * Declares the Water-Wood Beast's five entries in a "water_wood_beast" section of the mod's Forge
 * config and reads them back through static getters. define must run on the shared builder before
 * the spec is built, since it assigns the value fields. Until that has happened and the mod spec
 * reports loaded, every getter returns its DEFAULT_ constant without calling get() on an unloaded
 * value.
 */
package com.elneren.wukong.boss.waterwoodbeast;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Water-Wood Beast's tunables: Yaoguai Chief of Chapter 6, called from the Keeper's Shrine.
 */
public final class WaterWoodBeastConfig {

    public static final double DEFAULT_HEALTH = 535.0D;
    public static final double DEFAULT_DAMAGE = 22.0D;
    public static final double DEFAULT_LIGHTNING_WEAKNESS = 1.25D;
    public static final double DEFAULT_LAKE_RADIUS = 14.0D;
    public static final double DEFAULT_SWIRL_SECONDS = 7.0D;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue LIGHTNING_WEAKNESS;
    public static ForgeConfigSpec.DoubleValue LAKE_RADIUS;
    public static ForgeConfigSpec.DoubleValue SWIRL_SECONDS;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Water-Wood Beast: the hippo of living nanmu wood lurking in the lake of"
                + " the Foothills, Yaoguai Chief of Chapter 6, called from the Keeper's Shrine.")
                .push("water_wood_beast");

        HEALTH = builder
                .comment("Its health. Takes effect for beasts called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder
                .comment("Damage of its blows (its scream does much less, its stomp and its"
                        + " bursts out of the water more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        // The range accepts 0, so this factor can be set to nothing as well as up to five times.
        LIGHTNING_WEAKNESS = builder
                .comment("Lightning hurts it this many times as much (the game's beast is weak to lightning).")
                .defineInRange("lightningWeakness", DEFAULT_LIGHTNING_WEAKNESS, 0.0D, 5.0D);
        // Bounded to 6–24 blocks. The getter returns the value as a double without rounding.
        LAKE_RADIUS = builder
                .comment("How far its lake reaches round the spot it is called to (blocks)."
                        + " The lake is only drawn: no blocks change.")
                .defineInRange("lakeRadius", DEFAULT_LAKE_RADIUS, 6.0D, 24.0D);
        // Stored in seconds, but read as ticks through swirlTicks. The range accepts 0.
        SWIRL_SECONDS = builder
                .comment("How long the churning water its stomp leaves at its sides lasts"
                        + " (whoever wades in it is slowed hard).")
                .defineInRange("churningWaterSeconds", DEFAULT_SWIRL_SECONDS, 0.0D, 30.0D);

        // pop closes the section opened by push, so entries defined after this method are not
        // nested under "water_wood_beast".
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double lightningWeakness() {
        return loaded() ? LIGHTNING_WEAKNESS.get() : DEFAULT_LIGHTNING_WEAKNESS;
    }

    public static double lakeRadius() {
        return loaded() ? LAKE_RADIUS.get() : DEFAULT_LAKE_RADIUS;
    }

    public static int swirlTicks() {
        double seconds = loaded() ? SWIRL_SECONDS.get() : DEFAULT_SWIRL_SECONDS;
        // Seconds become ticks at 20 per tick-second, rounded: the default 7.0 gives 140 ticks,
        // and 0.33 gives round(6.6) = 7.
        return (int) Math.round(seconds * 20.0D);
    }

    /** Before the config file has loaded, fall back to the defaults. */
    private static boolean loaded() {
        // Only HEALTH is tested as the sign that define ran, because it is the first of the five
        // fields assigned.
        return HEALTH != null
                && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private WaterWoodBeastConfig() {}
}
