/*
 * Defines four tunable values for the Daoist Mi boss in a "daoist_mi" section of a Forge config
 * spec and reads them back through static getters. define must run on the spec builder before any
 * getter can return a configured value. Until then, or while the shared WukongConfig spec is
 * absent or unloaded, each getter returns its DEFAULT_ constant. The spec ranges bound what users
 * may set; for example, health accepts 20 to 10000.
 */
package com.elneren.wukong.boss.daoistmi;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values for the Daoist Mi: bar size, damage, poison and stagger. The defaults are used
 * until the config is loaded.
 */
public final class DaoistMiConfig {

    /**
     * These constants serve as both the spec defaults and the getters' fallbacks, so the two
     * always agree.
     */
    public static final double DEFAULT_HEALTH = 420.0D;
    public static final double DEFAULT_DAMAGE = 18.0D;
    /** Part of {@link #DEFAULT_DAMAGE} his poison clouds strike for, twice a second. */
    public static final double DEFAULT_POISON_DAMAGE = 0.2D;
    /** A single hit this strong staggers him - as a swordsman only: the worm never flinches. */
    public static final double DEFAULT_STAGGER_BLOW = 24.0D;

    /**
     * These stay null until define runs; loaded() tests only HEALTH, relying on define assigning
     * all four together.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue POISON_DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    public static void define(ForgeConfigSpec.Builder b) {
        // push opens the "daoist_mi" section, and the b.pop() at the end must stay so that later
        // definitions do not land inside it.
        b.comment("Daoist Mi: the masked swordsman of the Temple of the Yellow Flower in Purple Cloud Mountain's Petalfall Hamlet (Chapter 4),",
                        "a Yaoguai Chief. Two health bars: a swordsman, then, after he eats the amourworm egg, a grub-headed worm.")
                .push("daoist_mi");

        HEALTH = b.comment("Each of his two health bars. Takes effect for Daoist Mis called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);

        DAMAGE = b.comment("Damage of his sword and his stinger (his moves deal a part of it, or more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);

        // The lower bound of 0 is allowed, and the getter returns it unchanged.
        POISON_DAMAGE = b.comment("Part of his damage his poison clouds deal every half second to whoever stands in them (they poison too).")
                .defineInRange("poisonCloudDamage", DEFAULT_POISON_DAMAGE, 0.0D, 10.0D);

        STAGGER_BLOW = b.comment("A single blow this strong staggers him (as a swordsman only: the worm never flinches).")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0D, 1000.0D);

        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * The stored value is a double and is narrowed to float for callers.
     */
    public static float poisonDamage() {
        return (float) (loaded() ? POISON_DAMAGE.get() : DEFAULT_POISON_DAMAGE);
    }

    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    private static boolean loaded() {
        // The checks short-circuit in order. A null HEALTH means define never ran, and a null or
        // unloaded SPEC means Forge's get() would throw rather than return a value.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private DaoistMiConfig() {
    }
}
