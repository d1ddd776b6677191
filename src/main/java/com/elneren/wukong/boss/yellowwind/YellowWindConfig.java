/*
 * Holds the Yellow Wind Sage's tunable numbers: define adds them to a Forge config builder under
 * the yellow_wind_sage section, and the static getters read them back with built-in fallbacks.
 * Fields stay null until define runs, and get covers both that case and a spec that is not yet
 * loaded, so callers never depend on load order.
 */
package com.elneren.wukong.boss.yellowwind;

import net.minecraftforge.common.ForgeConfigSpec;

public final class YellowWindConfig {
    /**
     * These three serve both as defaults in define and as fallbacks in the getters; the other four
     * values repeat their literals in both places, so a change there must be made twice.
     */
    public static final double DEFAULT_HEALTH = 600.0;
    public static final double DEFAULT_DAMAGE = 17.0;
    public static final double DEFAULT_ARMOR = 9.0;

    static ForgeConfigSpec.DoubleValue maxHealth;
    static ForgeConfigSpec.DoubleValue attackDamage;
    static ForgeConfigSpec.DoubleValue armor;
    /** The shares of his health at which phase 2 and phase 3 begin. */
    static ForgeConfigSpec.DoubleValue samadhiAt;
    static ForgeConfigSpec.DoubleValue renegadeAt;
    /** Damage where Fuban lands. */
    static ForgeConfigSpec.DoubleValue fubanDamage;
    /** Radius in blocks of the wall of sandstorm, which shrinks to two thirds of the start. */
    static ForgeConfigSpec.DoubleValue stormRadius;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Yellow Wind Sage: the boss of Chapter 2, summoned with the Spirit Mountain Lamp Oil. He holds the Fuming Ears.")
                .push("yellow_wind_sage");
        maxHealth = builder.comment("His max health.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 1.0, 10_000.0);
        attackDamage = builder.comment("Damage of his ordinary blows (his other attacks do more or less of this).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 0.0, 1000.0);
        armor = builder.comment("His armor points.")
                .defineInRange("armor", DEFAULT_ARMOR, 0.0, 30.0);
        // Saved under the key samadhiWindAt, and renegadeAt below under tornadoAt, so the file's
        // keys differ from the field names.
        samadhiAt = builder.comment("At what share of his health he throws Lingji's head to the sky and calls up his Samadhi Wind (phase 2).")
                .defineInRange("samadhiWindAt", 0.75, 0.0, 1.0);
        renegadeAt = builder.comment("At what share of his health the head comes back to him and he calls up the tornado (phase 3).")
                .defineInRange("tornadoAt", 0.25, 0.0, 1.0);
        fubanDamage = builder.comment("Damage where Fuban, the giant sand insect he drops on you, crashes down.")
                .defineInRange("fubanDamage", 30.0, 0.0, 1000.0);
        // Held between 8 and 64 blocks; the two comment strings become two lines in the file.
        stormRadius = builder.comment("Radius (blocks) of the wall of sandstorm that closes round the fight in phase 2 (it slowly shrinks to",
                        "two thirds of this).")
                .defineInRange("sandstormRadius", 20.0, 8.0, 64.0);
        builder.pop();
    }

    /**
     * Falls back when define has not run (null field) or when reading throws
     * IllegalStateException, as Forge config values do before their config is loaded.
     */
    static double get(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : value.get();
        } catch (IllegalStateException notLoaded) {
            return fallback;
        }
    }

    public static double health() {return get(maxHealth, DEFAULT_HEALTH);}

    public static double damage() {return get(attackDamage, DEFAULT_DAMAGE);}

    public static double armor() {return get(armor, DEFAULT_ARMOR);}

    public static double samadhiAt() {return get(samadhiAt, 0.75);}

    public static double renegadeAt() {return get(renegadeAt, 0.25);}

    public static double fubanDamage() {return get(fubanDamage, 30.0);}

    public static double stormRadius() {return get(stormRadius, 20.0);}

    private YellowWindConfig() {
    }
}
