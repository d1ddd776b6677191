package com.elneren.wukong.boss.cloudtreadingdeer;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values for the Cloudtreading Deer. The defaults are used until the config is loaded.
 */
public final class CloudtreadingDeerConfig {
    /** First health bar. */
    public static final double DEFAULT_PHASE_ONE_HEALTH = 525.0;
    /** Second health bar; only this one ends the fight. */
    public static final double DEFAULT_HEALTH = 455.0;
    /** Horn shove; its kick, gust, tornadoes and blood do a little less, its leaping slam more. */
    public static final double DEFAULT_DAMAGE = 23.0;
    /** Seconds a screamed tornado roams before it dies away. */
    public static final double DEFAULT_TORNADO_SECONDS = 30.0;

    /**
     * These stay null until define runs. The getters fall back to the defaults until then.
     */
    public static ForgeConfigSpec.DoubleValue PHASE_ONE_HEALTH;
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue TORNADO_SECONDS;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Cloudtreading Deer: born from the Great Sage's Lotus Silk Cloudtreaders, Yaoguai Chief of Deer Sight Forest (Chapter 6).")
                .push("cloudtreading_deer");
        // The ranges bound what the config file may hold: health 20 to 10000, damage 1 to 1000,
        // tornado life 2 to 60 seconds.
        PHASE_ONE_HEALTH = b.comment("Its first health bar (the frost-wind deer). Takes effect for deer called after a change.")
                .defineInRange("phaseOneHealth", DEFAULT_PHASE_ONE_HEALTH, 20.0, 10000.0);
        HEALTH = b.comment("Its second health bar (the blood-red deer: only this one ends the fight).")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its horn shove (its kick, gust, tornadoes and blood do a little less, its leaping slam more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        TORNADO_SECONDS = b.comment("How long the tornadoes it screams up roam before they die away.")
                .defineInRange("tornadoLifeSeconds", DEFAULT_TORNADO_SECONDS, 2.0, 60.0);
        b.pop();
    }

    public static double phaseOneHealth() {
        return loaded() ? PHASE_ONE_HEALTH.get() : DEFAULT_PHASE_ONE_HEALTH;
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static int tornadoTicks() {
        // Seconds become ticks at 20 per second. The default 30 gives 600, and the allowed range
        // is 40 to 1200 ticks.
        return (int) Math.round((loaded() ? TORNADO_SECONDS.get() : DEFAULT_TORNADO_SECONDS) * 20.0);
    }

    /** True only once the values are defined and the config spec is loaded. */
    private static boolean loaded() {
        // HEALTH stands in for all four values, which define assigns together. The null checks
        // cover getters called before define runs or before SPEC exists.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private CloudtreadingDeerConfig() {}
}
