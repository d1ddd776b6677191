/*
 * Declares the Mother of Flamlings' tunable stats and summon counts in a Forge config section,
 * then reads them back with fallbacks. define must run on the mod's config builder before the spec
 * is built, since it creates the six value handles inside a "mother_of_flamlings" section. Each
 * getter returns the configured value only when those handles exist and WukongConfig.SPEC reports
 * itself loaded. Otherwise it returns the matching DEFAULT_ constant, so callers always get a
 * number, even before the config file is read.
 */
package com.elneren.wukong.boss.motherofflamlings;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Mother of Flamlings stat + summon tuning, read from config. */
public final class MotherOfFlamlingsConfig {
    public static final double DEFAULT_HEALTH = 480.0;
    /** Spat fireball damage (scattered fireballs hit a little less). */
    public static final double DEFAULT_DAMAGE = 20.0;
    public static final double DEFAULT_FLAMLING_HEALTH = 36.0;
    /** Per fireball; the flamling's breath burns a little at a time. */
    public static final double DEFAULT_FLAMLING_DAMAGE = 7.0;
    public static final int DEFAULT_FIRST_FLAMLINGS = 4;
    public static final int DEFAULT_LATER_FLAMLINGS = 8;

    /**
     * These handles stay null until define runs, and loaded() tests only HEALTH for null, so all
     * six are expected to be set together by define.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue FLAMLING_HEALTH;
    public static ForgeConfigSpec.DoubleValue FLAMLING_DAMAGE;
    public static ForgeConfigSpec.IntValue FIRST_FLAMLINGS;
    public static ForgeConfigSpec.IntValue LATER_FLAMLINGS;

    /**
     * push and pop must stay paired, or sections defined after this one would nest under
     * "mother_of_flamlings".
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Mother of Flamlings: a Yaoguai Chief of Chapter 5 (Field of Fire), a giant flamling rising out of a magma spot.",
                "She throws fireballs; when she has lost a quarter of her health, and again at half, she digs down and calls up her",
                "flamlings: kill them all to bring her back up.")
                .push("mother_of_flamlings");
        HEALTH = builder.comment("Her health. Takes effect for Mothers of Flamlings summoned after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of her spat fireball (the fireballs she scatters round the arena hit a little less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        FLAMLING_HEALTH = builder.comment("Health of each flamling she calls up.")
                .defineInRange("flamlingHealth", DEFAULT_FLAMLING_HEALTH, 1.0, 1000.0);
        FLAMLING_DAMAGE = builder.comment("Damage of a flamling's fireball (its breath of flame burns a little at a time).")
                .defineInRange("flamlingDamage", DEFAULT_FLAMLING_DAMAGE, 0.5, 1000.0);
        // Forge keeps both flamling counts in 1 to 16, so a dig always calls up at least one
        // flamling.
        FIRST_FLAMLINGS = builder.comment("How many flamlings come up the first time she digs down (a quarter of her health lost).")
                .defineInRange("firstFlamlings", DEFAULT_FIRST_FLAMLINGS, 1, 16);
        LATER_FLAMLINGS = builder.comment("How many flamlings come up when she digs down again (at half health).")
                .defineInRange("laterFlamlings", DEFAULT_LATER_FLAMLINGS, 1, 16);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double flamlingHealth() {
        return loaded() ? FLAMLING_HEALTH.get() : DEFAULT_FLAMLING_HEALTH;
    }

    public static double flamlingDamage() {
        return loaded() ? FLAMLING_DAMAGE.get() : DEFAULT_FLAMLING_DAMAGE;
    }

    public static int firstFlamlings() {
        return loaded() ? FIRST_FLAMLINGS.get() : DEFAULT_FIRST_FLAMLINGS;
    }

    public static int laterFlamlings() {
        return loaded() ? LATER_FLAMLINGS.get() : DEFAULT_LATER_FLAMLINGS;
    }

    /**
     * All three checks gate every getter, so during the window before the spec loads no handle is
     * read and the defaults apply.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private MotherOfFlamlingsConfig() {
    }
}
