/*
 * Defines the Yellow Loong's section of the mod's Forge config and gives getters that read the
 * live values once the config is loaded, or the DEFAULT_* constants before that. define must run
 * on the spec builder to create the value handles. Each getter checks loaded() on every call, so
 * callers may use it at any time, even during startup.
 */
package com.elneren.wukong.boss.yellowloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Yellow Loong's config values, with defaults used until the config is loaded. */
public final class YellowLoongConfig {

    /** Default health. */
    public static final double DEFAULT_HEALTH = 720.0;

    /** Default damage of his glaive blows. */
    public static final double DEFAULT_DAMAGE = 23.0;

    /** Default strength from which a blow counts as heavy. */
    public static final double DEFAULT_COUNTER_BLOW = 26.0;

    /**
     * These handles stay null until define runs, so nothing should call get() on them directly.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue SHOCK;
    public static ForgeConfigSpec.DoubleValue COUNTER_BLOW;

    /**
     * Entries go under the "yellow_loong" section, so their keys are maxHealth, attackDamage,
     * shock and counterBlow within it. The pop closes that section so later entries are not nested
     * inside it.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Yellow Loong: Chapter 4's secret Yaoguai King at the Relief of the Fallen Loong, the eldest of the four loong brothers, an old blue loong-man in a yellow robe with a lightning glaive.")
                .push("yellow_loong");
        HEALTH = b.comment("His health. Takes effect for loongs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10_000.0);
        DAMAGE = b.comment("Damage of his glaive blows (his lightning does a little more or less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SHOCK = b.comment("Three of his lightning blows in a row leave a foe Shocked: for a few seconds his blows hurt them a quarter more.")
                .define("shock", true);
        COUNTER_BLOW = b.comment("A blow at least this strong is a heavy attack: from 75% of his health he sees through it (it does nothing and he drops on you from his planted glaive), and it breaks his Three Thousand Springs while he gathers it.")
                .defineInRange("counterBlow", DEFAULT_COUNTER_BLOW, 1.0, 1000.0);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }

    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }

    /**
     * Until the config loads this returns true without reading SHOCK, which may still be null.
     */
    public static boolean shock() { return !loaded() || SHOCK.get(); }

    public static double counterBlow() { return loaded() ? COUNTER_BLOW.get() : DEFAULT_COUNTER_BLOW; }

    /**
     * Only HEALTH is tested for null, as the sign that define has run. The spec must also exist
     * and report itself loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private YellowLoongConfig() {}
}
