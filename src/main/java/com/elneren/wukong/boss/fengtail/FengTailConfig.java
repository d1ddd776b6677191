/*
 * Declares the Feng-Tail General's tunable values in one section of the shared Forge config spec
 * and exposes getters that turn them into the units the encounter uses. define fills the static
 * handles while the spec is built. Before that, or while the spec is not loaded, every getter
 * returns its default constant. Values given in seconds become ticks at 20 per second, and the
 * grip length becomes a per-tick drain. The burn is split into a count, a damage per burn and a
 * spacing between burns.
 */
package com.elneren.wukong.boss.fengtail;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tuning of the Feng-Tail General encounter: its leaps and landing spots, the
 * grip, and the burn of its antennae.
 */
public final class FengTailConfig
{
    /**
     * Null until define runs; REST_SECONDS is the one loaded() checks for all of them.
     */
    public static ForgeConfigSpec.DoubleValue REST_SECONDS;
    public static ForgeConfigSpec.IntValue LANDING_SPOTS;
    public static ForgeConfigSpec.DoubleValue LANDING_RADIUS;
    public static ForgeConfigSpec.DoubleValue GRAB_SECONDS;
    public static ForgeConfigSpec.IntValue LEAPS;
    public static ForgeConfigSpec.DoubleValue GRIP_SECONDS;
    public static ForgeConfigSpec.BooleanValue GRIP_FROM_HUNGER;
    public static ForgeConfigSpec.IntValue BURN_TICKS;
    public static ForgeConfigSpec.DoubleValue BURN_DAMAGE;
    public static ForgeConfigSpec.IntValue BURN_EVERY;
    public static ForgeConfigSpec.BooleanValue SAGE_FIREPROOFING;

    /**
     * Defaults serve both as the spec's default values and as the getters' fallbacks.
     */
    public static final double DEFAULT_REST_SECONDS = 8.0;
    public static final int DEFAULT_LANDING_SPOTS = 7;
    /** Blocks from where it was called. */
    public static final double DEFAULT_LANDING_RADIUS = 14.0;
    public static final double DEFAULT_GRAB_SECONDS = 5.0;
    public static final int DEFAULT_LEAPS = 3;
    public static final double DEFAULT_GRIP_SECONDS = 34.0;
    public static final boolean DEFAULT_GRIP_FROM_HUNGER = true;
    public static final int DEFAULT_BURN_TICKS = 50;
    public static final double DEFAULT_BURN_DAMAGE = 0.8;
    public static final int DEFAULT_BURN_EVERY = 4;
    public static final boolean DEFAULT_SAGE_FIREPROOFING = false;

    /**
     * A fixed value outside the spec, so no config file changes it.
     */
    public static final double HEALTH = 600.0;

    /**
     * Must run while the shared spec is built, since it assigns every handle the getters read.
     */
    public static void define(ForgeConfigSpec.Builder b)
    {
        b.comment("The Feng-Tail General: the giant cricket born from the Great Sage's Phoenix-Feather crown, in the Foothills of Mount Huaguo (Chapter 6). Not a fight: land on its head, hold on through its leaps, then pull its burning antennae.").push("feng_tail_general");
        REST_SECONDS = b.comment("How long it rests at a landing spot before it leaps to the next.")
            .defineInRange("restSeconds", DEFAULT_REST_SECONDS, 1.0, 120.0);
        LANDING_SPOTS = b.comment("How many landing spots round the place it was called (the game has 7).")
            .defineInRange("landingSpots", DEFAULT_LANDING_SPOTS, 2, 12);
        LANDING_RADIUS = b.comment("How far from the place it was called its landing spots are (blocks).")
            .defineInRange("landingRadius", DEFAULT_LANDING_RADIUS, 6.0, 40.0);
        GRAB_SECONDS = b.comment("After you land on its head, how long you have to grab its antennae before it shakes you off.")
            .defineInRange("grabSeconds", DEFAULT_GRAB_SECONDS, 1.0, 60.0);
        LEAPS = b.comment("How many leaps you must hold on through (the game: 3).")
            .defineInRange("leaps", DEFAULT_LEAPS, 1, 10);
        GRIP_SECONDS = b.comment("How long a full grip lasts while you hold on (its three long leaps take about 20 seconds: a full grip ends near 40%).")
            .defineInRange("gripSeconds", DEFAULT_GRIP_SECONDS, 5.0, 300.0);
        GRIP_FROM_HUNGER = b.comment("Your grip is as full as your hunger bar (Minecraft's stamina), as the game checks your stamina.",
                "False: everyone starts with a full grip.")
            .define("gripFromHunger", DEFAULT_GRIP_FROM_HUNGER);
        BURN_TICKS = b.comment("How many times the burning antennae burn you while you pull them (the game: 50).")
            .defineInRange("burnTicks", DEFAULT_BURN_TICKS, 1, 1000);
        // The tooltip is assembled from the default constants, so it reads 50 x 0.8 = 40 whatever
        // the file holds.
        BURN_DAMAGE = b.comment("Damage of each burn (fire: armour and ordinary Protection don't stop it; Fire Protection, Fire Resistance",
                "and a fire-proof transformation do). " + DEFAULT_BURN_TICKS + " x " + DEFAULT_BURN_DAMAGE
                    + " = 40: the full Great Sage armour (40 health + Regeneration) at full health makes it.")
            .defineInRange("burnDamage", DEFAULT_BURN_DAMAGE, 0.0, 40.0);
        // With the defaults, a full pull lasts 50 burns x 4 ticks = 200 ticks, the 10 seconds the
        // text names.
        BURN_EVERY = b.comment("Ticks between burns (4: 50 burns take 10 seconds).")
            .defineInRange("burnEveryTicks", DEFAULT_BURN_EVERY, 1, 40);
        SAGE_FIREPROOFING = b.comment("Whether the full Great Sage armour's own fire immunity also keeps the antennae's fire off.",
                "False (the default): only a real Fire Resistance (a potion), like the game's Fireproof Mantle.")
            .define("greatSageFireproofingCounts", DEFAULT_SAGE_FIREPROOFING);
        // Closes the feng_tail_general section so later values of the shared spec are not nested
        // in it.
        b.pop();
    }

    /**
     * Seconds become ticks at 20 per second, rounded to the nearest tick: 8.0 rest seconds give
     * 160 ticks, and the 1.0 to 120.0 range gives 20 to 2400. grabTicks works the same way, with
     * 5.0 giving 100. gripDrain turns the grip length into a share per tick: 34 seconds is 680
     * ticks, so 1/680 of a full grip is lost each tick. Its 5-second floor keeps the divisor at
     * 100 or more, never zero.
     */
    public static int restTicks() { return (int) Math.round((loaded() ? REST_SECONDS.get() : DEFAULT_REST_SECONDS) * 20.0); }
    public static int landingSpots() { return loaded() ? LANDING_SPOTS.get() : DEFAULT_LANDING_SPOTS; }
    public static double landingRadius() { return loaded() ? LANDING_RADIUS.get() : DEFAULT_LANDING_RADIUS; }
    public static int grabTicks() { return (int) Math.round((loaded() ? GRAB_SECONDS.get() : DEFAULT_GRAB_SECONDS) * 20.0); }
    public static int leaps() { return loaded() ? LEAPS.get() : DEFAULT_LEAPS; }
    /** Share of a full grip lost per tick while holding on. */
    public static float gripDrain() { return (float) (1.0 / ((loaded() ? GRIP_SECONDS.get() : DEFAULT_GRIP_SECONDS) * 20.0)); }
    public static boolean gripFromHunger() { return loaded() ? GRIP_FROM_HUNGER.get() : DEFAULT_GRIP_FROM_HUNGER; }
    public static int burnTicks() { return loaded() ? BURN_TICKS.get() : DEFAULT_BURN_TICKS; }
    /**
     * Narrowed from the spec's double to float, as gripDrain is.
     */
    public static float burnDamage() { return (float) (loaded() ? BURN_DAMAGE.get() : DEFAULT_BURN_DAMAGE); }
    public static int burnEvery() { return loaded() ? BURN_EVERY.get() : DEFAULT_BURN_EVERY; }
    public static boolean sageFireproofingCounts() { return loaded() ? SAGE_FIREPROOFING.get() : DEFAULT_SAGE_FIREPROOFING; }

    private static boolean loaded()
    {
        // REST_SECONDS stays null until define has run, so this check guards every get() in the
        // getters above, since define assigns all handles together.
        return REST_SECONDS != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private FengTailConfig() {}
}
