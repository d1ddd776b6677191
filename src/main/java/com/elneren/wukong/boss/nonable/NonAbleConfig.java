/*
 * Declares the non_able section of a Forge config spec as four range-checked doubles and exposes
 * getters for them. define must run on the shared builder before the static value fields are
 * non-null. Until then, and while WukongConfig.SPEC is absent or not loaded, each getter returns
 * its DEFAULT_ constant instead.
 */
package com.elneren.wukong.boss.nonable;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Non-Able's config section: health, bound health, damage and the blow strength
 * that staggers him. The getters fall back to the defaults until the config is loaded.
 */
public final class NonAbleConfig {

    public static final double DEFAULT_HEALTH = 340.0;
    public static final double DEFAULT_BOUND_HEALTH = 180.0;
    public static final double DEFAULT_DAMAGE = 15.0;
    public static final double DEFAULT_STAGGER_BLOW = 20.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue BOUND_HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    /**
     * push and pop must stay paired so these keys nest under non_able (for example
     * non_able.maxHealth) and later sections are not pulled inside it.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Non-Able: the bound monk, disciple of Yellowbrow, kneeling in the snow at the Brook of Bliss in the Valley of Ecstasy (Chapter 3), a Yaoguai Chief.")
                .push("non_able");
        HEALTH = b.comment("His health once he has broken free of his ropes (his second, longer health bar). Takes effect for Non-Ables called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        BOUND_HEALTH = b.comment("His health while his hands are tied (his first health bar; emptied, he breaks free and is whole again).")
                .defineInRange("boundHealth", DEFAULT_BOUND_HEALTH, 10.0, 10000.0);
        DAMAGE = b.comment("Damage of his heaviest ordinary blow (his kicks, punches and the Chi Punch do parts or more of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) knocks him off balance for a moment.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        b.pop();
    }

    /**
     * Every getter routes through loaded(), so none of them touches a value field that is still
     * null.
     */
    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double boundHealth() { return loaded() ? BOUND_HEALTH.get() : DEFAULT_BOUND_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    /**
     * Narrowed to float, the type damage amounts use when compared against it.
     */
    public static float staggerBlow() { return loaded() ? STAGGER_BLOW.get().floatValue() : (float) DEFAULT_STAGGER_BLOW; }

    /**
     * The null check on HEALTH covers define never having run; checking SPEC before isLoaded
     * avoids calling through a null spec.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private NonAbleConfig() {}
}
