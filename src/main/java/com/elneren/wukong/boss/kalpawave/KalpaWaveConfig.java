/*
 * Defines the captain_kalpa_wave config section, five ranged numbers in all, and keeps the
 * returned value handles in static fields. The getters read the live value once WukongConfig.SPEC
 * reports it is loaded. Until then they return the DEFAULT_ constants, so any call made before
 * loading still gets sane numbers. The three float getters narrow the stored double.
 */
package com.elneren.wukong.boss.kalpawave;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Settings of Captain Kalpa-Wave, in the captain_kalpa_wave section.
 */
public final class KalpaWaveConfig {

    /**
     * These serve both as the spec defaults and as the fallback while the config isn't loaded.
     */
    public static final double DEFAULT_HEALTH = 350;
    public static final double DEFAULT_DAMAGE = 16;
    public static final double DEFAULT_STAGGER_BLOW = 28;
    public static final double DEFAULT_KNOCKDOWN_DAMAGE = 90;
    public static final double DEFAULT_DOWN_MULTIPLIER = 1.5;

    /**
     * These stay null until define runs.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
    public static ForgeConfigSpec.DoubleValue KNOCKDOWN_DAMAGE;
    public static ForgeConfigSpec.DoubleValue DOWN_MULTIPLIER;

    /**
     * The push and pop keep all five keys inside the section. Each defineInRange bounds its value;
     * maxHealth, for example, must be between 20 and 10000.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Captain Kalpa-Wave: the great pair of legs under a bronze ornament"
                        + " with a gold demon face and fleshy wings, guarding the gate of"
                        + " the New Thunderclap Temple on Longevity Road (Chapter 3), a Yaoguai Chief.")
                .push("captain_kalpa_wave");
        HEALTH = builder.comment("His health. Takes effect for Captains Kalpa-Wave called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = builder.comment("Damage of his kicks and stomps"
                        + " (his blood, pools and lotuses do a part of it, his leaping stomp more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        STAGGER_BLOW = builder.comment("A single blow this strong (a charged heavy attack)"
                        + " staggers him out of his move (one 1.6 times as strong knocks him down).")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1, 1000);
        KNOCKDOWN_DAMAGE = builder.comment("Damage to his legs, since he last fell, that knocks him down"
                        + " (onto his face: open to heavy blows).")
                .defineInRange("knockdownDamage", DEFAULT_KNOCKDOWN_DAMAGE, 1, 10000);
        // The range starts at 1, so blows on a downed captain never do less than their normal
        // damage.
        DOWN_MULTIPLIER = builder.comment("Blows on him while he is down (his head on the ground)"
                        + " do this many times their damage.")
                .defineInRange("downDamageMultiplier", DEFAULT_DOWN_MULTIPLIER, 1, 10);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static float staggerBlow() {
        // The double is narrowed to float; the default 28 stays exactly 28.
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    public static float knockdownDamage() {
        return (float) (loaded() ? KNOCKDOWN_DAMAGE.get() : DEFAULT_KNOCKDOWN_DAMAGE);
    }

    public static float downMultiplier() {
        return (float) (loaded() ? DOWN_MULTIPLIER.get() : DEFAULT_DOWN_MULTIPLIER);
    }

    private static boolean loaded() {
        // HEALTH is checked on behalf of all five fields, since define assigns them together.
        // Checking SPEC for null as well means no live value is read before the spec exists and
        // has loaded.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * The class only holds static members and is never instantiated.
     */
    private KalpaWaveConfig() {}
}
