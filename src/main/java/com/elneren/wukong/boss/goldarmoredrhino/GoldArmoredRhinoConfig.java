package com.elneren.wukong.boss.goldarmoredrhino;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for the Gold Armored Rhino, under their own
 * {@code gold_armored_rhino} config section.
 *
 * <p>Until the config spec is loaded, the getters return the defaults.
 */
public final class GoldArmoredRhinoConfig {

    /**
     * Each default serves both as the spec default and as the value returned before the spec
     * loads.
     */
    public static final double DEFAULT_HEALTH = 700.0;
    /**
     * Damage of the stomp; its charge and horn swipe do more, its lightning
     * and boulders a little less.
     */
    public static final double DEFAULT_DAMAGE = 23.0;
    /**
     * While its horn is whole, the share of each blow that reaches its health.
     */
    public static final double DEFAULT_HORN_TAKEN = 0.3;
    /**
     * Seconds after its horn is shattered before it grows a new one.
     */
    public static final double DEFAULT_REGROW_SECONDS = 45.0;
    /**
     * A single blow on its horn of this size or more shatters it.
     */
    public static final double DEFAULT_HEAVY_BLOW = 22.0;
    /**
     * Whether three of its lightning blows within ten seconds leave the target
     * slowed and weakened.
     */
    public static final boolean DEFAULT_SHOCK = true;

    /**
     * Null until define runs.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue HORN_TAKEN;
    public static ForgeConfigSpec.DoubleValue REGROW_SECONDS;
    public static ForgeConfigSpec.DoubleValue HEAVY_BLOW;
    public static ForgeConfigSpec.BooleanValue SHOCK;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Gold Armored Rhino: born from the Great Sage's Gold Suozi "
                        + "Armour, Yaoguai Chief of Rhino Watch Slope (Chapter 6).")
                .push("gold_armored_rhino");

        HEALTH = builder.comment("Its health. Takes effect for rhinos called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of its stomp (its charge and horn swipe do more, "
                                + "its lightning and boulders a little less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        // 0 makes the rhino take nothing while its horn is whole; 1 leaves blows unreduced.
        HORN_TAKEN = builder.comment("While its horn is whole, the share of each blow it takes "
                        + "(0.3 = 70 % less).")
                .defineInRange("hornDamageTaken", DEFAULT_HORN_TAKEN, 0.0, 1.0);
        REGROW_SECONDS = builder.comment("Seconds after its horn is shattered before it roars "
                        + "and grows a new one.")
                .defineInRange("hornRegrowSeconds", DEFAULT_REGROW_SECONDS, 5.0, 600.0);
        HEAVY_BLOW = builder.comment("How hard one blow on its horn must be to shatter it "
                        + "(a plain staff hit is 20, a falling critical hit 30).")
                .defineInRange("hornBreakingBlow", DEFAULT_HEAVY_BLOW, 1.0, 1000.0);
        SHOCK = builder.comment("Shock: three of its lightning blows (bolts, the charged horn "
                        + "run, its lightning stomp and bursts) within 10 seconds leave you "
                        + "slowed and weakened for 4 seconds.")
                .define("shock", DEFAULT_SHOCK);

        // Must match the push above, or later sections end up nested under this one.
        builder.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    /** The share of each blow taken while the horn is whole. */
    public static float hornTaken() { return (float) (loaded() ? HORN_TAKEN.get() : DEFAULT_HORN_TAKEN); }
    public static int regrowTicks() {
        // 20 ticks per second: the default 45 s gives 900 ticks.
        return (int) Math.round((loaded() ? REGROW_SECONDS.get() : DEFAULT_REGROW_SECONDS) * 20.0);
    }
    /** How much one blow must carry to shatter his horn in a single swing. */
    public static float heavyBlow() {
        return (float) (loaded() ? HEAVY_BLOW.get() : DEFAULT_HEAVY_BLOW);
    }
    public static boolean shock() { return loaded() ? SHOCK.get() : DEFAULT_SHOCK; }

    private static boolean loaded() {
        // HEALTH stands for all values, since define sets them together; before define runs or the
        // spec loads, every getter gives its default.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private GoldArmoredRhinoConfig() { }
}
