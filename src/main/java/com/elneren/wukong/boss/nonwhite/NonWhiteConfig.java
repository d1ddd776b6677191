/*
 * Declares five tunable values for the Non-White boss in the shared ForgeConfigSpec and reads them
 * back through static getters. define must run while that spec is being built. Until the spec is
 * loaded, each getter returns its DEFAULT_ constant, so callers can read values at any time.
 */
package com.elneren.wukong.boss.nonwhite;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Non-White tuning; each value falls back to its default until the config is loaded.
 */
public final class NonWhiteConfig {
    public static final double DEFAULT_HEALTH = 340.0;
    public static final double DEFAULT_DAMAGE = 15.0;
    public static final double DEFAULT_GUARD = 60.0;
    public static final int DEFAULT_GUARD_RETURN = 30;
    public static final double DEFAULT_STAGGER_BLOW = 20.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue GUARD;
    public static ForgeConfigSpec.IntValue GUARD_RETURN;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    /**
     * Opens a non_white section; push and pop must stay paired, or later entries land in the wrong
     * section.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Non-White: the white-faced disciple of Yellowbrow at Mindfulness Cliff in the"
                        + " Valley of Ecstasy (Chapter 3), a Yaoguai Chief.")
                .push("non_white");

        HEALTH = builder.comment("His health. Takes effect for Non-Whites called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);

        DAMAGE = builder.comment("Damage of his heaviest ordinary blow (the slashes, stabs, icicles and poison do parts of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);

        GUARD = builder.comment("His frost guard (the bar over his health bar): while it stands, blows only wear it down."
                        + " Broken, he turns to poison.")
                .defineInRange("guardPoints", DEFAULT_GUARD, 1.0, 10000.0);

        GUARD_RETURN = builder.comment("Seconds after it breaks before his frost guard comes back (and he turns to ice again).")
                .defineInRange("guardReturnSeconds", DEFAULT_GUARD_RETURN, 5, 600);

        STAGGER_BLOW = builder.comment("A single blow this strong (a charged heavy attack) knocks him off balance when his guard is down.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);

        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * The double value is narrowed to float for callers.
     */
    public static float guard() {
        return (float) (loaded() ? GUARD.get().doubleValue() : DEFAULT_GUARD);
    }

    public static int guardReturnTicks() {
        // Seconds become ticks at 20 per second; the default of 30 gives 600.
        return (loaded() ? GUARD_RETURN.get() : DEFAULT_GUARD_RETURN) * 20;
    }

    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get().doubleValue() : DEFAULT_STAGGER_BLOW);
    }

    private static boolean loaded() {
        // A non-null HEALTH shows that define has run, and the other values are assigned in that
        // same call.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * Holds only static members and is not meant to be instantiated.
     */
    private NonWhiteConfig() {
    }
}
