/*
 * Defines the red loong's section of the shared Forge config and reads its four values, falling
 * back to the default constants until the spec exists and is loaded.
 */
package com.elneren.wukong.boss.redloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 写进 {@link com.elneren.wukong.WukongConfig} 的红龙配置项；配置未加载时用默认值。
 */
public final class RedLoongConfig {
    /** 默认血量。 */
    public static final double DEFAULT_HEALTH = 560;
    /** 默认爪伤害。 */
    public static final double DEFAULT_DAMAGE = 19;
    /** 默认每个破裂香炉爆发消耗的最大血量份额。 */
    public static final double DEFAULT_CENSER_BURST = 0.07;

    /**
     * These stay null until define runs; loaded() uses HEALTH as the marker for all four.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue CENSER_BURST;
    public static ForgeConfigSpec.BooleanValue SHOCK;

    public static void define(ForgeConfigSpec.Builder b){
        // Entries defined below sit in the red_loong section until pop.
        b.comment("The Red Loong: Chapter 1's secret Yaoguai King, a loong of thunder with Boshan censers tied to his back.")
                .push("red_loong");

        // Allowed range is 20 to 10000; damage allows 1 to 1000, and censerBurst a share from 0 to
        // 1.
        HEALTH = b.comment("His health. Takes effect for loongs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);

        DAMAGE = b.comment("Damage of his claws (his lightning, tail and slams do a little more or less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);

        CENSER_BURST = b.comment("Knocked down, each censer broken on his back bursts and costs him this share of his max health.")
                .defineInRange("censerBurst", DEFAULT_CENSER_BURST, 0, 1);

        SHOCK = b.comment("Three of his lightning blows in a row leave a foe Shocked (slowed and weakened for a few seconds).")
                .define("shock", true);

        b.pop();
    }

    public static double health(){
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage(){
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double censerBurst(){
        return loaded() ? CENSER_BURST.get() : DEFAULT_CENSER_BURST;
    }

    public static boolean shock(){
        // Lightning shock counts as on whenever the config is not loaded.
        return !loaded() || SHOCK.get();
    }

    /** 配置已定义且已加载时才读取配置值。 */
    private static boolean loaded(){
        // Ensures get() is only called on a defined value in a spec that exists and has loaded.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private RedLoongConfig() {
    }
}
