/*
 * Holds the Apramana Bat's four tunables. `define` adds them to a Forge config builder under an
 * apramana_bat section. Each accessor returns the configured value once the shared spec is loaded,
 * and the matching DEFAULT constant before `define` has run or before loading, so callers can read
 * them at any time.
 */
package com.elneren.wukong.boss.apramanabat;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for the Apramana Bat (config section {@code apramana_bat}).
 */
public final class ApramanaBatConfig {

    public static final double DEFAULT_HEALTH = 350.0;
    public static final double DEFAULT_DAMAGE = 16.0;
    /** A charged heavy blow at or above this knocks it off balance while grounded. */
    public static final double DEFAULT_STAGGER_BLOW = 20.0;
    /** Chill Bane on by default. */
    public static final boolean DEFAULT_CHILL_BANE = true;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
    public static ForgeConfigSpec.BooleanValue CHILL_BANE;

    public static void define(ForgeConfigSpec.Builder builder) {
        // `push` opens the section and the `pop` at the end closes it, so the four keys sit under
        // apramana_bat; the two calls must stay paired.
        builder.comment("Apramana Bat: the golden bat yaoguai hiding in a Buddha statue, on the North Shore of the Bitter Lake (Chapter 3), a Yaoguai Chief.")
                .push("apramana_bat");

        // Values outside 20 to 10000 in the config file are held to that range by the spec.
        HEALTH = builder.comment("Its health. Takes effect for Apramana Bats called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of a wing swipe (the aerial stomp and the dive hit harder, its frost winds less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = builder.comment("A single blow this strong (a charged heavy attack) knocks it off balance while it is on the ground.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        CHILL_BANE = builder.comment("Its frost blows build up Chill (the frost at the edge of your screen); full Chill freezes you in ice for 2 seconds (Chill Bane).")
                .define("chillBane", DEFAULT_CHILL_BANE);

        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * Narrows the double to float; the range keeps it between 1 and 1000.
     */
    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    public static boolean chillBane() {
        return loaded() ? CHILL_BANE.get() : DEFAULT_CHILL_BANE;
    }

    /**
     * A null HEALTH means `define` has not run yet, and checking it first avoids calling `get` on
     * an unset field. The spec's loaded flag then guards against reading before the config file
     * has been read.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private ApramanaBatConfig() {
    }
}
