/*
 * Defines the First Prince's health, damage and topple threshold as range-checked entries in their
 * own config section. The getters read these entries once the spec is loaded and fall back to the
 * DEFAULT_ constants before that, so callers always get a value.
 */
package com.elneren.wukong.boss.firstprince;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The First Prince of the Flowing Sands's settings, with the defaults used until the config is
 * loaded.
 */
public final class FirstPrinceConfig {

    public static final double DEFAULT_HEALTH = 300.0D;
    public static final double DEFAULT_DAMAGE = 14.0D;
    public static final double DEFAULT_TOPPLE_DAMAGE = 90.0D;

    /**
     * These stay null until define runs; loaded() tests only HEALTH because define sets all three
     * together.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue TOPPLE_DAMAGE;

    /**
     * push and pop nest the three keys under first_prince_of_flowing_sands, for example
     * first_prince_of_flowing_sands.maxHealth.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The First Prince of the Flowing Sands: the King's eldest son, an enormous hairless rat yaoguai in a cave below Sandgate",
                        "Village (Chapter 2), a Yaoguai Chief.")
                .push("first_prince_of_flowing_sands");
        HEALTH = builder.comment("His health. Takes effect for First Princes called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder.comment("Damage of his blows (the pair of palm slams and the swipes do a little less, the pounce, the body flop and the smashes more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        TOPPLE_DAMAGE = builder.comment("Clumsy, he topples over after this much damage in quick succession (at most once every 20 seconds).")
                .defineInRange("toppleDamage", DEFAULT_TOPPLE_DAMAGE, 1.0D, 10000.0D);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * The cast to float is harmless because the range tops out at 10000.
     */
    public static float toppleDamage() {
        return (float) (loaded() ? TOPPLE_DAMAGE.get() : DEFAULT_TOPPLE_DAMAGE);
    }

    /**
     * ForgeConfigSpec does not allow values to be read before loading, and WukongConfig.SPEC may
     * still be null early on.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private FirstPrinceConfig() {}
}
