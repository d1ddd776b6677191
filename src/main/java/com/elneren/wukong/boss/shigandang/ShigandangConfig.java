package com.elneren.wukong.boss.shigandang;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Headline config values of Shigandang. Read via {@link #loaded()} so calling before the
 * config loads silently yields the defaults (the statics stay null until the spec is
 * built).
 */
public final class ShigandangConfig {

    // Defaults — the fallbacks before the config is loaded.
    public static final double DEFAULT_HEALTH = 460.0;
    public static final double DEFAULT_DAMAGE = 16.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;

    public static void define(ForgeConfigSpec.Builder b) {
        // Keys defined until the pop below land in the "shigandang" section.
        b.comment("Shigandang: the stone giant with Buddha heads on its back, the secret Yaoguai King of Fright Cliff (Chapter 2).")
         .push("shigandang");

        // The range bounds the values the config accepts, with a floor of 20 health.
        HEALTH = b.comment("Its health. Takes effect for Shigandangs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);

        DAMAGE = b.comment("Damage of its blows (slams and the body slam hit harder, shockwaves and pillars a little less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);

        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }

    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }

    /**
     * HEALTH is set by define(). Before that, or while the spec is unloaded, the getters return
     * the DEFAULT_ constants.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }

    private ShigandangConfig() {}
}
