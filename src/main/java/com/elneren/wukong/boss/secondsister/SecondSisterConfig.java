package com.elneren.wukong.boss.secondsister;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Headline config values of the Second Sister. Read via {@link #loaded()} so calling
 * before the config loads silently yields the defaults (the statics stay null until
 * the spec is built).
 *
 * maxHealth / attackDamage take effect only for a Second Sister called after the change.
 */
public final class SecondSisterConfig {

    // Defaults — the fallbacks before the config is loaded.
    public static final double DEFAULT_HEALTH = 420.0;
    public static final double DEFAULT_DAMAGE = 18.0;
    public static final double DEFAULT_POISON_SECONDS = 4.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue POISON_SECONDS;

    public static void define(ForgeConfigSpec.Builder b) {
        // Everything defined between push and pop lands under the "second_sister" section, so the
        // pop below must stay paired with this push.
        b.comment("The Second Sister: the green spider yaoguai of the Village of Lanxi, second daughter of the Violet Spider (Chapter 4).")
         .push("second_sister");

        HEALTH = b.comment("Her health. Takes effect for a Second Sister called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);

        DAMAGE = b.comment("Damage of her leg strikes (her slams do more, her poison spray and needles less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);

        POISON_SECONDS = b.comment("How long her poison lasts (0 = her poison moves don't poison).")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0.0, 60.0);

        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }

    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }

    /**
     * Converts seconds to 20Hz ticks, rounded. The default of 4.0 s gives 80 ticks, 0 gives 0, and
     * the 60 s cap gives 1200.
     */
    public static int poisonTicks() { return (int) Math.round((loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS) * 20); }

    /**
     * HEALTH is checked first because define() assigns it. Until then, or while the spec is
     * unloaded, every getter returns its DEFAULT_ constant.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }

    private SecondSisterConfig() {}
}
