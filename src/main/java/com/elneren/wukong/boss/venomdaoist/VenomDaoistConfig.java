/*
 * Declares five numeric settings for the Venom Daoist in a venom_daoist section of the shared spec
 * and reads them back through static getters. define must run on the builder before the spec is
 * built. Until then, and until the spec reports loaded, each getter returns its DEFAULT_ constant
 * instead.
 */
package com.elneren.wukong.boss.venomdaoist;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Venom Daoist tuning, pushed under {@code venom_daoist}: three health bars. Until the config
 * is loaded the defaults below apply.
 */
public final class VenomDaoistConfig {

    private VenomDaoistConfig() {
    }

    public static final double DEFAULT_HEALTH = 480.0D;
    public static final double DEFAULT_DAMAGE = 19.0D;
    /** Health of the Odd Cocoon he waits in. */
    public static final double DEFAULT_COCOON_HEALTH = 120.0D;
    /** A blow from behind that breaks one of the Venom Daoist's back arms. */
    public static final double DEFAULT_ARM_BREAK_BLOW = 40.0D;
    /** Part of a health bar one broken back arm costs in his first bar (twice as much in his second). */
    public static final double DEFAULT_ARM_BREAK_DAMAGE = 0.2D;

    /**
     * Null until define runs; loaded() takes a non-null HEALTH as the sign that all five were
     * defined.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue COCOON_HEALTH;
    public static ForgeConfigSpec.DoubleValue ARM_BREAK_BLOW;
    public static ForgeConfigSpec.DoubleValue ARM_BREAK_DAMAGE;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Venom Daoist: the eight-armed Daoist swordsman of the Webbed Hollow and the Temple of the Yellow Flower (Chapter 4).",
                        "He waits in the Odd Cocoon; his fight joins the game's two encounters: three health bars.")
                .push("venom_daoist");
        // Forge keeps each setting within its range; here maxHealth cannot go below 20 or above
        // 10000.
        HEALTH = b.comment("Each of his three health bars (the first fight, then the second fight's two). Takes effect for Venom Daoists called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = b.comment("Damage of his blades (his moves deal a part of it, or more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        COCOON_HEALTH = b.comment("Health of the Odd Cocoon he waits in (he bursts out when it is down to 30%).")
                .defineInRange("cocoonHealth", DEFAULT_COCOON_HEALTH, 4.0D, 10000.0D);
        ARM_BREAK_BLOW = b.comment("Damage dealt to him from behind that breaks one of his back arms.")
                .defineInRange("armBreakBlow", DEFAULT_ARM_BREAK_BLOW, 1.0D, 10000.0D);
        // A fraction of one bar: with defaults, 0.2 × 480 = 96 health per broken arm in the first
        // bar.
        ARM_BREAK_DAMAGE = b.comment("Part of a health bar each broken back arm costs him in his first bar (twice as much in his second, where only two are left).")
                .defineInRange("armBreakDamage", DEFAULT_ARM_BREAK_DAMAGE, 0.0D, 1.0D);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double cocoonHealth() {
        return loaded() ? COCOON_HEALTH.get() : DEFAULT_COCOON_HEALTH;
    }

    /**
     * The two arm getters narrow to float; the three above return double.
     */
    public static float armBreakBlow() {
        return (float) (loaded() ? ARM_BREAK_BLOW.get() : DEFAULT_ARM_BREAK_BLOW);
    }

    public static float armBreakDamage() {
        return (float) (loaded() ? ARM_BREAK_DAMAGE.get() : DEFAULT_ARM_BREAK_DAMAGE);
    }

    /**
     * Checked in this order, so get() is only called once define has run and the shared spec
     * exists and is loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
