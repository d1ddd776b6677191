/*
 * Declares the Tiger Vanguard section of the shared Forge config spec and serves its health,
 * damage and stagger threshold through getters. `define` has to be run on the common builder
 * before the handles exist. Until then, and while the spec is not loaded, each getter quietly
 * returns the matching `DEFAULT_` constant.
 */
package com.elneren.wukong.boss.tigervanguard;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TigerVanguardConfig {

    /**
     * These constants are both the spec defaults and the getters' fallback values.
     */
    public static final double DEFAULT_HEALTH = 480.0;
    public static final double DEFAULT_DAMAGE = 17.0;
    public static final double DEFAULT_STAGGER_BLOW = 22.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Tiger Vanguard: the tiger yaoguai king of the Crouching Tiger Temple "
                        + "(Chapter 2), the Yellow Wind Sage's vanguard.")
                .push("tiger_vanguard");
        // Only 20 to 10000 is accepted for health, while damage and stagger allow 1 to 1000.
        HEALTH = b.comment("His health. Takes effect for Tiger Vanguards called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);

        DAMAGE = b.comment("Damage of his blows (punches and claws do a little less; the stone "
                        + "fist, the leaping slams and his sword more; \"Take this!\" twice this).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);

        STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) staggers "
                        + "him, cutting his combo short.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        // Pops the `tiger_vanguard` section so later definitions on the shared builder are not
        // nested under it.
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * Narrowed to float after picking between the live and default value, so both paths return the
     * same type.
     */
    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    // read live unless the configs are not loaded on this side.
    private static boolean loaded() {
        // `HEALTH` stands in for all three handles, as `define` sets them in one pass. The null
        // check on `SPEC` keeps `isLoaded` from being called on a spec that was never built.
        return HEALTH != null && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private TigerVanguardConfig() {
    }
}
