/*
 * Holds the Macaque Chief's and his clones' tuning in a Forge config section, with built-in
 * defaults. `define` registers five range-checked values on a builder, and the static getters read
 * them on each call. Until `define` has run and `WukongConfig.SPEC` reports loaded, every getter
 * returns its DEFAULT constant instead, so bosses can be built before the config is ready.
 */
package com.elneren.wukong.boss.macaquechief;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** The Macaque Chief's tuning, read live — so it takes effect for Chiefs called after a change. */
public final class MacaqueChiefConfig {

    public static final double DEFAULT_HEALTH = 350.0;
    public static final double DEFAULT_DAMAGE = 16.0;
    public static final double DEFAULT_CLONE_HEALTH = 40.0;
    public static final double DEFAULT_CLONE_DAMAGE = 9.0;
    public static final int DEFAULT_BURST_SECONDS = 60;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue CLONE_HEALTH;
    public static ForgeConfigSpec.DoubleValue CLONE_DAMAGE;
    public static ForgeConfigSpec.IntValue BURST_SECONDS;

    private MacaqueChiefConfig() {}

    /**
     * Must run on the builder before the spec is built. Until then HEALTH stays null, and
     * `loaded()` keeps every getter on the defaults.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Macaque Chief: the grey macaque with the long sabre, ice and (from half health) black wings, a"
                        + " Yaoguai Chief of Chapter 3 (The New West).").push("macaque_chief");
        HEALTH = b.comment("His health. Takes effect for Macaque Chiefs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his sabre (quick slashes do a little less, his big chops, leaps and dives more; blade waves, ice spikes and",
                        "thrown snow less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        CLONE_HEALTH = b.comment("Health of each of the two clones he calls up in his winged phase (they fight until beaten).")
                .defineInRange("cloneHealth", DEFAULT_CLONE_HEALTH, 1.0, 1000.0);
        CLONE_DAMAGE = b.comment("Damage of his clones' sabres.")
                .defineInRange("cloneDamage", DEFAULT_CLONE_DAMAGE, 1.0, 1000.0);
        // The range allows 0, and `burstTicks()` then returns 0.
        BURST_SECONDS = b.comment("As in the game: not brought to half health within this many seconds, his blade glows white and he grows faster",
                        "and fiercer (his combos gain ice spikes). 0 = never.")
                .defineInRange("burstSeconds", DEFAULT_BURST_SECONDS, 0, 3600);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double cloneHealth() {
        return loaded() ? CLONE_HEALTH.get() : DEFAULT_CLONE_HEALTH;
    }

    public static double cloneDamage() {
        return loaded() ? CLONE_DAMAGE.get() : DEFAULT_CLONE_DAMAGE;
    }

    /**
     * Converts seconds to ticks at 20 per second. The default 60 gives 1200, and a configured 0
     * stays 0.
     */
    public static int burstTicks() {
        return (loaded() ? BURST_SECONDS.get() : DEFAULT_BURST_SECONDS) * 20;
    }

    /**
     * A null HEALTH means `define` has not run. Checking only HEALTH is enough because `define`
     * assigns all five values together.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
