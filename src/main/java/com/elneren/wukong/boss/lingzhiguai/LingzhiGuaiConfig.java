package com.elneren.wukong.boss.lingzhiguai;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * LingzhiGuaiConfig, config knobs for the Nine-Capped Lingzhi Guai, the hidden
 * lingzhi guai of the Field of Fire (Chapter 5). Changes take effect for guais
 * called after them.
 */
public final class LingzhiGuaiConfig {
    /**
     * These defaults are what the getters return before the config loads, and the spec's defaults
     * below.
     */
    public static final double DEFAULT_HEALTH = 450.0;
    public static final double DEFAULT_DAMAGE = 19.0;
    public static final int DEFAULT_SPORE_SECONDS = 5;

    /** The max health any Lingzhi Guai spawns with. */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    /** The base damage of his mace (the smashes do a little more, the cap and the burst less). */
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    /** How long his spores poison and slow whoever they take root on. */
    public static ForgeConfigSpec.IntValue SPORE_SECONDS;

    /**
     * Entries go under the "nine_capped_lingzhi_guai" section; the push and the pop must stay
     * paired.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Nine-Capped Lingzhi Guai: the hidden lingzhi guai of the"
                        + " Field of Fire (Chapter 5), waiting as a big red lingzhi herb.")
                .push("nine_capped_lingzhi_guai");

        HEALTH = b.comment("Its health. Takes effect for guais called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its mace (the smashes do a little more; its flying cap and"
                        + " the bursting lingzhi less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SPORE_SECONDS = b.comment("How long its spores poison and slow whoever they take root on (seconds).")
                .defineInRange("sporeSeconds", DEFAULT_SPORE_SECONDS, 1, 60);

        b.pop();
    }

    /**
     * Read on every call, so only later callers see a changed value.
     */
    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** How long the spore's poison and slow last, in ticks. */
    public static int sporeTicks() {
        // Converts seconds to ticks. The default 5 gives 100 ticks, and the 1 to 60 range gives 20
        // to 1200.
        return 20 * (loaded() ? SPORE_SECONDS.get() : DEFAULT_SPORE_SECONDS);
    }

    /**
     * Only HEALTH is null-checked, because define assigns all three entries together.
     */
    private static boolean loaded() {
        // Falls back to the defaults until the spec is defined and loaded.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private LingzhiGuaiConfig() {
    }
}
