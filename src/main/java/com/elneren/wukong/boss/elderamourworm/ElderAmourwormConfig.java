/*
 * Holds the Elder Amourworm's tunable numbers in an "elder_amourworm" config section, with the
 * same fall-back-to-default rule as the Earth Wolf's config. It also turns its two durations from
 * seconds into game ticks, at 20 ticks per second.
 */
package com.elneren.wukong.boss.elderamourworm;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Elder Amourworm config: health, baseline damage, web hold time, and how long
 * its pus poisons.
 */
public final class ElderAmourwormConfig {

    public static final double DEFAULT_HEALTH = 400.0;
    public static final double DEFAULT_DAMAGE = 17.0;
    public static final double DEFAULT_WEB_SECONDS = 1.3;
    /**
     * Whole seconds, hence an IntValue, unlike the double settings around it.
     */
    public static final int DEFAULT_POISON_SECONDS = 5;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue WEB_SECONDS;
    public static ForgeConfigSpec.IntValue POISON_SECONDS;

    private ElderAmourwormConfig() {}

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Elder Amourworm: the giant grub hatched from a celestial egg, Yaoguai Chief of the Webbed Hollow (Chapter 4), called from the Keeper's Shrine.").push("elder_amourworm");
        HEALTH = b.comment("Its health. Takes effect for worms called after a change.").defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its blows (its dive and slams do more, its spit and spray less).").defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        WEB_SECONDS = b.comment("How long its web holds whoever it catches (seconds).").defineInRange("webSeconds", DEFAULT_WEB_SECONDS, 0.0, 10.0);
        POISON_SECONDS = b.comment("How long its pus poisons (seconds; 0: its pus doesn't poison).").defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0, 60);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }

    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }

    /**
     * Rounds to the nearest tick. The default 1.3 s gives 26 ticks, and 0.33 s gives 6.6, which
     * rounds to 7.
     */
    public static int webTicks() {
        double s = loaded() ? WEB_SECONDS.get() : DEFAULT_WEB_SECONDS;
        return (int) Math.round(s * 20.0);
    }

    /**
     * Whole seconds times 20, so the default 5 gives 100 ticks and the cap of 60 gives 1200. A
     * value of 0 gives 0 ticks, which ElderAmourwormGlobEntity.poison treats as no poison effect.
     */
    public static int poisonTicks() { return (loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS) * 20; }

    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
