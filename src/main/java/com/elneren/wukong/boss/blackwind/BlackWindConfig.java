/*
 * Declares the king's health and spear damage options under a black_wind_king section and reads
 * them back, falling back to fixed defaults. define must run on the builder before the spec is
 * built; until HEALTH is assigned and the shared spec reports loaded, health() and damage() return
 * the defaults instead of calling get().
 */
package com.elneren.wukong.boss.blackwind;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config of the Black Wind King: his health and the damage of his spear.
 */
public final class BlackWindConfig {

    public static final double DEFAULT_HEALTH = 420.0;
    public static final double DEFAULT_DAMAGE = 16.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Black Wind King: Yaoguai King of Black Wind Mountain (Chapter 1), the Black Bear Guai in his human form,",
                "with his spear, his black wind and his gourd of fire.")
                .push("black_wind_king");
        HEALTH = builder
                .comment("His health. Takes effect for kings called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder
                .comment("Damage of his spear (quick slashes do a little less, his slams, dropkick and the black wind's burst more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        builder.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }

    /**
     * Checking HEALTH alone is enough because define assigns HEALTH and DAMAGE together, in one
     * call.
     */
    private static boolean loaded() {
        return HEALTH != null
                && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private BlackWindConfig() {}
}
