/*
 * Declares the boss's four config entries inside one pushed group and exposes static getters over
 * them. The handles stay null until define runs on a builder, and the getters check both that and
 * the shared spec's loaded state before reading. Callers can therefore ask for values at any time
 * and get the constant defaults until the config is actually loaded.
 */
package com.elneren.wukong.boss.blackbear;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Black Bear Guai's tunable handles, under the "black_bear_guai" config group.
 *
 * All getters are static and read the spec at use time; each getter falls back to the default
 * until the spec is loaded.
 */
public final class BlackBearConfig {

    private BlackBearConfig() { }

    /**
     * These constants also serve as the spec defaults in define, so a fresh config file and the
     * unloaded fallback agree.
     */
    public static final double DEFAULT_HEALTH = 500.0;
    public static final double DEFAULT_DAMAGE = 16.0;
    /** Fire-pillar damage (the burning ground does half). */
    public static final double DEFAULT_FIRE_DAMAGE = 6.0;

    /**
     * Null until define assigns all four together, which is why loaded() checks only HEALTH as the
     * proxy for every handle.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue FIRE_DAMAGE;
    public static ForgeConfigSpec.BooleanValue BURNING_GROUND;

    /**
     * The push and pop bracket the four entries, so their keys sit under black_bear_guai; without
     * the pop, entries defined later on the same builder would nest inside this group.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Black Bear Guai: the Yaoguai King of Black Wind Mountain (Chapter 1), summoned with the Brocade Kasaya.",
                        "He holds the relic Craving Eyes.").push("black_bear_guai");
        // The accepted range is 20 to 10000, with 500 as the default.
        HEALTH = builder.comment("His health. Takes effect for bears summoned after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of his paws (swipes do a little less, slams and body slams more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        // The lower bound is 0, unlike the paw damage's 1.
        FIRE_DAMAGE = builder.comment("Damage of the fire pillars he raises once his paws burn (the burning ground does half of this).")
                .defineInRange("fireDamage", DEFAULT_FIRE_DAMAGE, 0.0, 1000.0);
        BURNING_GROUND = builder.comment("From half health the ground round him burns in patches (stepping in them burns).")
                .define("burningGround", true);
        builder.pop();
    }

    /* ---- Live + default-safe getters ---- */

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static float fireDamage() {
        // The spec stores a double; the cast hands float callers the same value, for example 6.0
        // becomes 6.0f.
        return (float) (loaded() ? FIRE_DAMAGE.get() : DEFAULT_FIRE_DAMAGE);
    }

    public static boolean burningGround() {
        // While unloaded this short-circuits to true, matching the entry's default, and
        // BURNING_GROUND.get() is never reached.
        return !loaded() || BURNING_GROUND.get();
    }

    private static boolean loaded() {
        // The order of the && matters: both nulls are ruled out before isLoaded() is called on
        // SPEC.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
