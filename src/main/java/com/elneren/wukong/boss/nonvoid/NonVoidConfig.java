package com.elneren.wukong.boss.nonvoid;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The knobs of Non-Void, the old senior monk of the New Thunderclap Temple (Chapter 3). A
 * {@code non_void} section in the mod's common config.
 *
 * <p>Until the config spec is loaded the documented defaults are used.
 */
public final class NonVoidConfig {

    /** His health. */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    /** Damage of his blows (his pages and his storm do less, his palms more). */
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    /** A single blow this strong staggers him, and breaks off the storm he is gathering. */
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
    /**
     * Chance that a blow while he stands between moves is parried, or that he slips into the void.
     */
    public static ForgeConfigSpec.DoubleValue REACT_CHANCE;

    /** Documented health default. */
    public static final double DEFAULT_HEALTH = 330.0;
    /** Documented damage default. */
    public static final double DEFAULT_DAMAGE = 15.0;
    /** Documented stagger-blow default. */
    public static final double DEFAULT_STAGGER_BLOW = 20.0;
    /** Documented react-chance default. */
    public static final double DEFAULT_REACT_CHANCE = 0.5;

    /**
     * Call this at the top level of the builder. The push and pop are paired so the keys land
     * under non_void only.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Non-Void: the old senior monk of the New Thunderclap Temple who fights "
                        + "with his palms and his scriptures (Chapter 3), a Yaoguai Chief.")
                .push("non_void");
        HEALTH = builder.comment("His health. Takes effect for Non-Voids called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of his blows (his pages and his storm do less, his palms "
                        + "more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        // The same threshold also ends the storm he is gathering, so raising it makes that storm
        // harder to break as well.
        STAGGER_BLOW = builder.comment("A single blow this strong staggers him, and breaks off the "
                        + "storm he is gathering.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        // This is a probability. The spec keeps it within 0 to 1, where 0 means never and 1 means
        // always.
        REACT_CHANCE = builder.comment("Chance that a blow while he stands between moves is parried, "
                        + "or that he slips into the void (then a few seconds before the next).")
                .defineInRange("reactChance", DEFAULT_REACT_CHANCE, 0.0, 1.0);
        builder.pop();
    }

    // ---- resolved accessors (defaults until the spec is loaded) ----

    /** His health. Default {@value #DEFAULT_HEALTH}. */
    public static double health() {
        // Before the file is loaded this returns the constant, so early callers get 330 rather
        // than an error.
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    /** His blows. Default {@value #DEFAULT_DAMAGE}. */
    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** A staggering single blow. Default {@value #DEFAULT_STAGGER_BLOW}. */
    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    /** Parry / escape chance. Default {@value #DEFAULT_REACT_CHANCE}. */
    public static float reactChance() {
        // Narrowed to float for use as a chance. Values from 0 to 1 lose nothing that matters.
        return (float) (loaded() ? REACT_CHANCE.get() : DEFAULT_REACT_CHANCE);
    }

    /**
     * Only HEALTH is tested for null because define() assigns all four fields together. This
     * guards every accessor against reading a value before the file is loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private NonVoidConfig() {}
}
