/*
 * Declares the tunable health, attack damage and corpse-crumble delay for this boss and reads them
 * back with fallbacks. define registers the three values on a shared builder; each getter returns
 * the configured value once the mod's spec has loaded and the matching DEFAULT constant before
 * that.
 */
package com.elneren.wukong.boss.voidillusion;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Tunable Captain Void-Illusion stats. */
public final class VoidIllusionConfig {
    /** What you get if the spec hasn't loaded. */
    public static final double DEFAULT_HEALTH = 340.0;
    public static final double DEFAULT_DAMAGE = 15.0;
    /** Seconds the empty corpse lingers after its spirit was taken, before it crumbles. */
    public static final int DEFAULT_CRUMBLE_AFTER = 10;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue CRUMBLE_AFTER;

    /**
     * The push and pop pair keeps the three keys under the captain_void_illusion section, and the
     * ranges clamp health to 20 to 10000, damage to 1 to 1000 and the delay to 1 to 3600 seconds.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Captain Void-Illusion (Chapter 3, Longevity Road, Valley of Ecstasy). As in Black Myth: Wukong he is already dead: the shrine brings his withered, many-armed corpse, and using it collects his spirit (there is no fight).")
                .push("captain_void_illusion");
        HEALTH = b.comment("His health (kept for completeness: nothing can hurt the corpse; /kill still removes it).").defineInRange(
                "maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = b.comment("His attack damage (kept for completeness: the corpse never strikes).").defineInRange(
                "attackDamage", DEFAULT_DAMAGE, 1, 1000);
        CRUMBLE_AFTER = b.comment("Seconds the empty corpse stays after its spirit was taken, before it crumbles away (so it can be called again).")
                .defineInRange("crumbleAfterSeconds", DEFAULT_CRUMBLE_AFTER, 1, 3600);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * Converts seconds to ticks at 20 per second, so the default 10 seconds gives 200 ticks.
     */
    public static int crumbleAfterTicks() {
        return (loaded() ? CRUMBLE_AFTER.get() : DEFAULT_CRUMBLE_AFTER) * 20;
    }

    /**
     * Checking HEALTH alone is enough because define assigns all three values in one call.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private VoidIllusionConfig() {
    }
}
