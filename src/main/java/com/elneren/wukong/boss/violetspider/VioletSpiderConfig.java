package com.elneren.wukong.boss.violetspider;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Server-side tuning for the Violet Spider — her health, her claws, and how long her poison and
 *  webs hold. */
public final class VioletSpiderConfig {

    /**
     * Defaults are used before the config loads and as the fallback for each value below.
     */
    public static final double DEFAULT_HEALTH = 650.0;
    public static final double DEFAULT_DAMAGE = 21.0;
    public static final double DEFAULT_POISON_SECONDS = 5.0;
    // One of her webs holds you for this long (her web traps and the web floor hold a little less).
    public static final double DEFAULT_WEB_SECONDS = 2.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;

    // How long her poison lasts.
    public static ForgeConfigSpec.DoubleValue POISON_SECONDS;

    // How long one of her webs holds whoever it strikes.
    public static ForgeConfigSpec.DoubleValue WEB_SECONDS;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Violet Spider: mother of the spider sisters, Yaoguai King of the Webbed Hollow (Chapter 4).")
                .push("violet_spider");

        HEALTH = builder.comment("Her health. Takes effect for a Violet Spider called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of her claws (her slams and spit do more, her poison rain, spray and pools less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);

        // A value of 0 makes poisonTicks() return 0.
        POISON_SECONDS = builder.comment("How long her poison lasts (0 = her poison moves don't poison).")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0.0, 60.0);

        WEB_SECONDS = builder.comment(
                        "How long one of her webs holds whoever it strikes (her web traps and the web floor hold a little less).")
                .defineInRange("webSeconds", DEFAULT_WEB_SECONDS, 0.0, 10.0);

        // Matches the push above, so later sections are not nested under violet_spider.
        builder.pop();
    }

    /** Her max health (default until the config loads). */
    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    /** Her claw damage (default until the config loads). */
    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** How long her poison lasts, in game ticks. */
    public static int poisonTicks() {
        double seconds = loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS;
        // Twenty ticks a second, rounded: the default 5.0 s gives 100 ticks, and 0.33 s gives 7.
        return (int) Math.round(seconds * 20.0);
    }

    /** How long one of her webs holds whoever it strikes, in game ticks. */
    public static int webTicks() {
        double seconds = loaded() ? WEB_SECONDS.get() : DEFAULT_WEB_SECONDS;
        // The default 2.0 s gives 40 ticks. The 0 to 10 s range caps this at 200 ticks.
        return (int) Math.round(seconds * 20.0);
    }

    // Until the values are defined and the config spec is built and loaded, the defaults are used.
    private static boolean loaded() {
        // HEALTH stands for all four values, since define sets them together.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private VioletSpiderConfig() {
    }
}
