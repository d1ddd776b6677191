/*
 * Holds three bounded double settings for the Whiteclad Noble under the whiteclad_noble section of
 * the shared config spec, and returns the configured values only once that spec has loaded.
 * define() must run on the builder first. Until it has, and until the spec reports itself loaded,
 * every accessor falls back to the DEFAULT_ constants.
 */
package com.elneren.wukong.boss.whiteclad;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Whiteclad Noble's config: his health, his spear's damage and the serpent's regeneration,
 * in the {@code whiteclad_noble} section. Until the config is loaded the defaults apply.
 */
public final class WhitecladConfig {

    public static final double DEFAULT_HEALTH = 320.0;
    public static final double DEFAULT_DAMAGE = 14.0;
    public static final double DEFAULT_REGEN = 0.6;

    /**
     * Assigned only by define(), so these stay null until it runs, which loaded() guards against.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue REGEN;

    /**
     * Entries created between push and pop land inside the whiteclad_noble section, and pop keeps
     * later builder entries from nesting there.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Whiteclad Noble: the white snake yaoguai of the Bamboo Grove (Chapter 1). Two health bars, as in the game:",
                "his human form's, then his serpent form's.")
                .push("whiteclad_noble");
        // Accepted range is 20 to 10000 with a default of 320.
        HEALTH = b.comment(
                        "His health in each of his two forms (the serpent comes with all of it again). Takes effect for nobles called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment(
                        "Damage of his spear (jabs and water slashes do less, the thrusts, the low stance and the water crash more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        REGEN = b.comment(
                        "Brocade Scales: health a second the serpent heals while below half health (0 = never).")
                .defineInRange("brocadeScaleRegen", DEFAULT_REGEN, 0.0, 100.0);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double brocadeScaleRegen() {
        return loaded() ? REGEN.get() : DEFAULT_REGEN;
    }

    /**
     * HEALTH is checked first so that an accessor called before define() falls back to the
     * defaults and never dereferences a null value.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private WhitecladConfig() {
    }
}
