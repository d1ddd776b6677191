/*
 * Holds Centipede Guai's tunable numbers as Forge config values and reads them with a fallback to
 * the built-in defaults. define adds four range-checked keys under a "centipede_guai" section of
 * the builder it is given. The getters return the stored value once the shared spec is loaded, and
 * the defaults before that.
 */
package com.elneren.wukong.boss.centipedeguai;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Centipede Guai's config. */
public final class CentipedeGuaiConfig {

    public static final double DEFAULT_HEALTH = 420.0;
    public static final double DEFAULT_DAMAGE = 18.0;
    public static final int DEFAULT_BROOD = 26;
    public static final int DEFAULT_POISON_SECONDS = 4;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue BROOD;
    public static ForgeConfigSpec.IntValue POISON_SECONDS;

    /**
     * Must run on the builder before the spec is built; push and pop bracket the section, so every
     * key defined in between sits inside it.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Centipede Guai: the huge pale centipede of the Webbed Hollow's pit of bones,"
                + " Yaoguai Chief (Chapter 4), called from the Keeper's Shrine.").push("centipede_guai");
        HEALTH = builder.comment("Its health. Takes effect for guai called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of its blows (its pounce and back slam do more, its poison less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        BROOD = builder.comment("How many little centipedes its roar calls at once (0: none).")
                .defineInRange("broodCount", DEFAULT_BROOD, 0, 40);
        POISON_SECONDS = builder.comment("How long its poison lasts on whoever breathes it (seconds;"
                + " 0: its poison only hurts).")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0, 60);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static int brood() {
        return loaded() ? BROOD.get() : DEFAULT_BROOD;
    }

    public static int poisonTicks() {
        // Seconds become ticks at 20 per second: the default 4 gives 80, and 0 gives 0, which the
        // poison code treats as no poison effect.
        return (loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS) * 20;
    }

    private static boolean loaded() {
        // Stays false until define has set the fields and the spec has loaded, so early callers
        // get the defaults instead of reading unset values.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private CentipedeGuaiConfig() {
    }
}
