/*
 * Declares Yellowbrow's settings in a "yellowbrow" section of a Forge config and serves them to
 * the rest of the mod through static getters. define builds each value and keeps it in a static
 * field. Each getter returns the configured value only once WukongConfig.SPEC reports loaded and
 * define has run; before that it returns a built-in fallback.
 */
package com.elneren.wukong.boss.yellowbrow;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The false Buddha's tunables.
 */
public final class YellowbrowConfig {

    public static final double DEFAULT_HEALTH = 700.0D;

    public static final double DEFAULT_DAMAGE = 18.0D;

    private static ForgeConfigSpec.DoubleValue health;

    private static ForgeConfigSpec.DoubleValue damage;

    /**
     * Fraction of the first health bar, limited to 0 to 0.95.
     */
    private static ForgeConfigSpec.DoubleValue firstFightEnds;

    private static ForgeConfigSpec.BooleanValue finalFight;

    private static ForgeConfigSpec.DoubleValue goldenBodySeconds;

    private static ForgeConfigSpec.BooleanValue cinematicRoars;

    private YellowbrowConfig() {
    }

    public static void define(ForgeConfigSpec.Builder builder) {
        // Every key below sits under the "yellowbrow" path until the pop at the end; a push
        // without a matching pop would nest any later sections inside this one.
        builder.comment("Yellowbrow, the false Buddha of the Future (Chapter 3): the boss called with the Golden Cymbals.").push("yellowbrow");

        health = builder.comment("His health (each of his two health bars: the fight in Mahavira Hall, then the final fight).")
                .defineInRange("health", DEFAULT_HEALTH, 1.0D, 100000.0D);
        damage = builder.comment("Damage of his mace's blows (his lightning does a share of it, his greatest blows more).")
                .defineInRange("damage", DEFAULT_DAMAGE, 0.0D, 1000.0D);
        // The stored key is firstFightEndsAt, not the field's name.
        firstFightEnds = builder.comment("How much of his first health bar is left when he traps you in his Seedsack and rises for the final fight.")
                .defineInRange("firstFightEndsAt", 0.40D, 0.0D, 0.95D);
        finalFight = builder.comment("Whether he rises again for the final fight (off: the first fight is the whole fight, and he falls at 0).")
                .define("finalFight", true);
        goldenBodySeconds = builder.comment("How long his Golden Body lasts before it bursts in a great lightning blast, if you don't break it first.")
                .defineInRange("goldenBodySeconds", 10.0D, 1.0D, 120.0D);
        cinematicRoars = builder.comment("In the final fight, at two thirds and one third of his health, his roar binds you (your own Immobilize)",
                        "and his mace sends lightning all round, as in the game's two cinematic blows.")
                .define("cinematicRoars", true);
        builder.pop();
    }

    /**
     * A non-null health shows that define has run, since define sets all six fields in the same
     * call.
     */
    private static boolean loaded() {
        return WukongConfig.SPEC.isLoaded() && health != null;
    }

    public static double health() {
        return loaded() ? health.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? damage.get() : DEFAULT_DAMAGE;
    }

    /**
     * The 0.40 fallback repeats the default given in define, so a change to one needs the same
     * change to the other.
     */
    public static float firstFightEnds() {
        return loaded() ? firstFightEnds.get().floatValue() : 0.40F;
    }

    public static boolean finalFight() {
        // Both boolean settings fall back to true, matching their defaults in define.
        return !loaded() || finalFight.get();
    }

    public static int goldenBodyTicks() {
        // Seconds become ticks at 20 per second, rounded: 10 s gives 200, 2.53 s gives 50.6, which
        // rounds to 51, and the allowed 1 to 120 s gives 20 to 2400.
        return (int) Math.round((loaded() ? goldenBodySeconds.get() : 10.0D) * 20.0D);
    }

    public static boolean cinematicRoars() {
        return !loaded() || cinematicRoars.get();
    }
}
