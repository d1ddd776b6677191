/*
 * Registers four Flint Chief settings in a Forge config section and reads them back. define must
 * run on a builder first to set the four static handles. Until then, or while the spec is not
 * loaded, each getter returns its DEFAULT_ constant.
 */
package com.elneren.wukong.boss.flintchief;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 Tunables for the Flint Chief: its health, its damage, and the health of its two hands and what
 shattering one costs it.
 */
public final class FlintChiefConfig {
    /**
     * These are also the fallback values, and each lies inside the range define gives it, e.g. 540
     * within 20 to 10000.
     */
    public static final double DEFAULT_HEALTH = 540.0;
    public static final double DEFAULT_DAMAGE = 20.0;
    public static final double DEFAULT_HAND_HEALTH = 90.0;
    public static final double DEFAULT_HAND_BREAK_PERCENT = 12.0;

    /**
     * Null until define runs; the getters below check this before calling get.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue HAND_HEALTH;
    public static ForgeConfigSpec.DoubleValue HAND_BREAK_PERCENT;

    /**
     * Every value between push and pop lands under the flint_chief key; the pop closes that
     * section so later definitions on the same builder are not nested in it.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Flint Chief: a Yaoguai Chief of Chapter 5 (Furnace Valley, Valley Entrance), a giant flint golem",
                        "that lies in the lava as boulders until you come near. Its hands are its weak points.")
                .push("flint_chief");
        HEALTH = b.comment("Its health. Takes effect for Chiefs summoned after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its Ground Smash (the double smash and its self-destruct hit harder, its flung lava less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        HAND_HEALTH = b.comment("How much damage each of its hands takes before it shatters (blows on a hand also hurt the Chief).")
                .defineInRange("handHealth", DEFAULT_HAND_HEALTH, 1.0, 10000.0);
        HAND_BREAK_PERCENT = b.comment("How much of its health (percent) a shattered hand costs it. With both hands gone it blows itself up.")
                .defineInRange("handBreakPercent", DEFAULT_HAND_BREAK_PERCENT, 0.0, 100.0);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double handHealth() {
        return loaded() ? HAND_HEALTH.get() : DEFAULT_HAND_HEALTH;
    }

    public static double handBreakPercent() {
        return loaded() ? HAND_BREAK_PERCENT.get() : DEFAULT_HAND_BREAK_PERCENT;
    }

    /**
     * Checks only HEALTH for null, which covers all four handles because define assigns them
     * together; a null or unloaded SPEC also counts as not loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private FlintChiefConfig() {}
}
