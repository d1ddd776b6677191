/*
 * Holds the boss's four settings and reads them with a fallback. define() adds the health, damage,
 * shock and dim-sky entries inside a kang_jin_star section of the builder it is given, and stores
 * their handles in the static fields. Each getter returns the configured value only once those
 * handles exist and the shared WukongConfig spec reports loaded; otherwise it returns the matching
 * DEFAULT constant.
 */
package com.elneren.wukong.boss.kangjinstar;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

// The Kang-Jin Star's config values and their defaults.
public final class KangJinStarConfig {

    /** Default health. */
    public static final double DEFAULT_HEALTH = 580.0;

    /** Default attack damage. */
    public static final double DEFAULT_DAMAGE = 19.0;

    /** Slow and weaken for 4 seconds after three lightning blows in ten seconds. */
    public static final boolean DEFAULT_SHOCK = true;

    /** Dim the screen once her hair turns white. */
    public static final boolean DEFAULT_DIM_SKY = true;

    /**
     * These stay null until define() runs; loaded() checks HEALTH alone as the marker for that.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue SHOCK;
    public static ForgeConfigSpec.BooleanValue DIM_SKY;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Kang-Jin Star: the lightning star lord of Turtle Island by the Bitter Lake (Chapter 3), the human form of the Kang-Jin Loong.",
                "At 80% she becomes the white loong for a while, at 60% her hair turns white, at 30% she casts the Divine Spear, Lightning Sweep.")
                .push("kang_jin_star");

        HEALTH = builder.comment("Her health. Takes effect for Kang-Jin Stars called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Her attack damage (her spears and swipes do less, the grab, the loong's slam and the great spear more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SHOCK = builder.comment("Shock: three of her lightning blows within 10 seconds leave you slowed and weakened for 4 seconds.")
                .define("shock", DEFAULT_SHOCK);
        DIM_SKY = builder.comment("When her hair turns white (her second phase) the screen dims for everyone near her, as in the game.")
                .define("dimSkyInSecondPhase", DEFAULT_DIM_SKY);

        // pop() closes the section opened by push(), so later entries in the same builder land
        // outside it.
        builder.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static boolean shock() { return loaded() ? SHOCK.get() : DEFAULT_SHOCK; }
    public static boolean dimSky() { return loaded() ? DIM_SKY.get() : DEFAULT_DIM_SKY; }

    /**
     * Keeps the getters from reading a handle before define() has run or before the spec has
     * loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private KangJinStarConfig() {}
}
