/*
 * Defines the Bullguard's health, attack damage and stagger-blow threshold as ranged values in a
 * bullguard section of the common config, and reads them back with fallbacks. define must run on
 * the config builder before the getters can see real values; until then, and until the spec is
 * loaded, each getter returns its DEFAULT constant.
 */
package com.elneren.wukong.boss.bullguard;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Health / damage / staggering blow of the Bullguard, read from the common config, with the
 * defaults used until it is loaded.
 */
public final class BullguardConfig {

    public static final double DEFAULT_HEALTH = 220;
    public static final double DEFAULT_DAMAGE = 11;
    public static final double DEFAULT_STAGGER_BLOW = 22;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    /**
     * push and pop bracket the three values in the bullguard section; each range bounds the
     * accepted values, for example health from 20 to 10000.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Bullguard: the blue bull yaoguai guarding the Front Hills of the Forest of Wolves (Chapter 1), a Yaoguai Chief.")
                .push("bullguard");
        HEALTH = builder.comment("His health. Takes effect for Bullguards called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10_000);
        DAMAGE = builder.comment("Damage of his halberd (side slashes do a little less, the leaping slam and the charges more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        STAGGER_BLOW = builder.comment("A single blow this strong (a charged heavy attack) staggers him, throwing him back for a moment.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1, 1000);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static float staggerBlow() {
        // Narrowed to float; with no loaded config the default 22 yields 22.0f.
        return (float) (loaded() ? STAGGER_BLOW.get().doubleValue() : DEFAULT_STAGGER_BLOW);
    }

    /**
     * HEALTH stands in for all three fields because define assigns them together; a null or
     * unloaded SPEC sends every getter to its default, since a value is not read before loading.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private BullguardConfig() {
    }
}
