package com.elneren.wukong.boss.nonpure;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The knobs of Non-Pure, the big-bellied monk with the precept spade in the hall beside the New
 * Thunderclap Temple (Chapter 3). A {@code non_pure} section in the mod's common config.
 *
 * <p>Until the config spec is loaded the documented defaults are used, so nothing is ever read
 * empty.
 */
public final class NonPureConfig {

    /** His health. */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    /** Damage of his spade (the quick chops and spins do less, the slams and leaps more). */
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    /** A single blow this strong staggers him. */
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    /** Documented health default. */
    public static final double DEFAULT_HEALTH = 330.0;
    /** Documented damage default. */
    public static final double DEFAULT_DAMAGE = 15.0;
    /** Documented stagger-blow default. */
    public static final double DEFAULT_STAGGER_BLOW = 20.0;

    /**
     * Call this while the builder is at the top level. The push and pop are paired so these keys
     * land under non_pure and later sections are not nested inside it.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Non-Pure: the big-bellied monk with the precept spade in the hall beside "
                        + "the New Thunderclap Temple (Chapter 3), a Yaoguai Chief.")
                .push("non_pure");
        // A value outside 20 to 10000 in the file is corrected by the spec when the file is read.
        // Bosses already called keep their old health.
        HEALTH = builder.comment("His health. Takes effect for Non-Pures called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of his spade (the quick chops and spins do less, the "
                        + "slams and leaps more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = builder.comment("A single blow this strong staggers him (he staggers easily; "
                        + "blows close together add up too).")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        builder.pop();
    }

    // ---- resolved accessors (defaults until the spec is loaded) ----

    /** His health. Default {@value #DEFAULT_HEALTH}. */
    public static double health() {
        // Before the file is loaded this returns the constant, so early callers get 330 rather
        // than an error.
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    /** Damage of his spade. Default {@value #DEFAULT_DAMAGE}. */
    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** A staggering single blow. Default {@value #DEFAULT_STAGGER_BLOW}. */
    public static float staggerBlow() {
        // Narrowed to float. Every allowed value, 1 to 1000, fits with no practical loss.
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    /**
     * Only HEALTH is tested for null because define() assigns all three fields together. This
     * check guards every accessor against reading a value before the file is loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private NonPureConfig() {}
}
