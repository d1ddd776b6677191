/*
 * Declares the Giant Shigandang's six tunable values inside the shared WukongConfig spec and gives
 * each one a getter that falls back to its DEFAULT_ constant. define must run on the builder
 * before the spec is built. Until it runs, the static value fields stay null, so every getter
 * calls loaded() first and never touches a field too early.
 */
package com.elneren.wukong.boss.giantshigandang;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** The Giant Shigandang's tuning: his strength, how tough his crystals are, how far his shockwave
 *  races, and whether his roars dislodge foes from the Somersault Cloud. Values are read at use time;
 *  until the config is loaded the defaults are used. */
public final class GiantShigandangConfig {

    /*  Its health is held in six crystals, and only the crystals can hurt it. */
    public static final double DEFAULT_HEALTH = 760.0;
    /**
     * These constants also serve as the builder defaults in define, so the fallback path and a
     * freshly generated config give the same numbers.
     */
    public static final double DEFAULT_DAMAGE = 25.0;
    public static final double DEFAULT_CRYSTAL_TOUGHNESS = 0.5;
    public static final double DEFAULT_CRYSTAL_HIT_SHARE = 0.25;
    public static final double DEFAULT_SHOCKWAVE_REACH = 40.0;
    public static final boolean DEFAULT_SHAKE_OFF_CLOUD = true;

    /**
     * These stay null until define runs. loaded() tests only HEALTH, so define must assign all six
     * before any getter can pass that check.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue CRYSTAL_TOUGHNESS;
    public static ForgeConfigSpec.DoubleValue CRYSTAL_HIT_SHARE;
    public static ForgeConfigSpec.DoubleValue SHOCKWAVE_REACH;
    public static ForgeConfigSpec.BooleanValue SHAKE_OFF_CLOUD;

    public static void define(ForgeConfigSpec.Builder builder) {
        // The two strings become a two-line section comment. push opens the giant_shigandang
        // group, which the pop at the end of define closes.
        builder.comment("Giant Shigandang: Chapter 6's mountain-sized Yaoguai King, sunk to the waist in a valley of"
                        + " Mount Huaguo. Only the", "blue crystals on its hands and forearms can hurt it.")
                .push("giant_shigandang");

        HEALTH = builder.comment("Its health, shared out among its six crystals. Takes effect for one called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Its attack damage (slams, sweeps and shockwaves do a share of it or more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        // Per the text, with the defaults each crystal holds 760 / 6 ≈ 126.7 health and breaks
        // after taking 0.5 × 126.7 ≈ 63.3 damage.
        CRYSTAL_TOUGHNESS = builder.comment("Damage a crystal takes before it breaks, as a share of the health it holds"
                                + " (one sixth of its health).")
                .defineInRange("crystalToughness", DEFAULT_CRYSTAL_TOUGHNESS, 0.05, 5.0);
        // At 0.0 nothing comes off until the crystal breaks; at 1.0 the whole blow comes off at
        // once.
        CRYSTAL_HIT_SHARE = builder.comment("How much of a blow on a crystal comes off its health at once; the rest of the"
                                + " crystal's share comes off when it breaks.")
                .defineInRange("crystalHitShare", DEFAULT_CRYSTAL_HIT_SHARE, 0.0, 1.0);
        SHOCKWAVE_REACH = builder.comment("How far its shockwaves race out along the ground (blocks).")
                .defineInRange("shockwaveReach", DEFAULT_SHOCKWAVE_REACH, 8.0, 96.0);
        SHAKE_OFF_CLOUD = builder.comment("Its roar and quaking throw its foes off the Somersault Cloud near it (in the game"
                                + " the cloud can't be used in this fight).")
                .define("shakeOffCloud", DEFAULT_SHAKE_OFF_CLOUD);

        // Without this pop, any entries defined after this method would nest inside the
        // giant_shigandang section.
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double crystalToughness() {
        return loaded() ? CRYSTAL_TOUGHNESS.get() : DEFAULT_CRYSTAL_TOUGHNESS;
    }

    public static double crystalHitShare() {
        return loaded() ? CRYSTAL_HIT_SHARE.get() : DEFAULT_CRYSTAL_HIT_SHARE;
    }

    public static double shockwaveReach() {
        return loaded() ? SHOCKWAVE_REACH.get() : DEFAULT_SHOCKWAVE_REACH;
    }

    public static boolean shakeOffCloud() {
        return loaded() ? SHAKE_OFF_CLOUD.get() : DEFAULT_SHAKE_OFF_CLOUD;
    }

    /** True once these values are defined and the mod config spec is built and loaded. */
    private static boolean loaded() {
        // The checks run in order: HEALTH null means define has not run, and SPEC null means the
        // spec is not built yet, so isLoaded is only asked of a real spec.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * The private constructor keeps the class as a holder of static fields only.
     */
    private GiantShigandangConfig() {
    }
}
