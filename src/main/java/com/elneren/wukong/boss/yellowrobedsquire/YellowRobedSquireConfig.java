/*
 * Holds the Yellow-Robed Squire's tunable values. define adds four entries under a
 * yellow_robed_squire section of a Forge config builder and keeps their handles in static fields.
 * The accessors read through those handles once WukongConfig.SPEC reports itself loaded, and
 * return the DEFAULT_ constants before that.
 */
package com.elneren.wukong.boss.yellowrobedsquire;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Yellow-Robed Squire's settings. Until the config is loaded the<br>
 * defaults below apply.
 */
public final class YellowRobedSquireConfig {

    public static final double DEFAULT_HEALTH = 330.0;
    public static final double DEFAULT_DAMAGE = 15.0;
    public static final double DEFAULT_STAGGER_BLOW = 22.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    public static ForgeConfigSpec.BooleanValue DODGES;

    /**
     * Must run before the accessors can return configured values. push and pop bracket the
     * section, so without the pop any entries defined later on the same builder would land inside
     * yellow_robed_squire.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Yellow-Robed Squire: the drunken boar guai in yellow silk robes at Fright Cliff"
                + " (Chapter 2), one of Erlang's sworn brothers.").push("yellow_robed_squire");

        HEALTH = b.comment("His health. Takes effect for Yellow-Robed Squires called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his claws (his sand does a part of it, his charges, his leap and"
                + " his thrown weapons more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) staggers him.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);

        DODGES = b.comment("He hops aside when his foe charges up a heavy blow (holding the staff's use)"
                + " close to him.")
                .define("dodgesChargedBlows", true);

        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    public static boolean dodges() {
        // Before loading this yields true, the same as the entry's default.
        return !loaded() || DODGES.get();
    }

    /**
     * HEALTH is null until define has run, so the null check keeps every accessor from reading a
     * handle that was never created.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private YellowRobedSquireConfig() {
    }
}
