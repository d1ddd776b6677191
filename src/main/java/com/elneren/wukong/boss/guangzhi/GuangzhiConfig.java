/*
 * Declares Guangzhi's settings in a Forge config section and reads them back with fallbacks.
 * define fills the static spec values and must run on the builder first. Until it has run, or
 * while the mod spec is not loaded, each getter returns its default constant. The burning-ground
 * switch reads as on in that case, matching its defined default.
 */
package com.elneren.wukong.boss.guangzhi;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Guangzhi's tunables, under {@code guangzhi} in the mod config. The defaults
 * apply until the config is loaded.
 */
public final class GuangzhiConfig {
    public static final double DEFAULT_HEALTH = 230.0;
    public static final double DEFAULT_DAMAGE = 11.0;
    public static final double DEFAULT_FIRE_DAMAGE = 3.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue FIRE_DAMAGE;
    public static ForgeConfigSpec.BooleanValue BURNING_GROUND;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Guangzhi: the wolf monk with the burning twin-bladed glaive Red Tides, a Yaoguai Chief of Chapter 1 (Black Wind Mountain).")
                .push("guangzhi");
        // Forge keeps loaded values within the ranges given to defineInRange; the getters below
        // apply no clamping of their own.
        HEALTH = b.comment("His health. Takes effect for Guangzhis called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment(
                "Damage of his glaive (quick slashes do a little less, his charges, dashes and the fire blast more).",
                "Every blow builds fire on whoever it hits: the third one close together sets them alight.")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        FIRE_DAMAGE = b.comment("Damage of the burning ground his dashes leave behind (each half second in it).")
                .defineInRange("fireDamage", DEFAULT_FIRE_DAMAGE, 0.0, 1000.0);
        BURNING_GROUND = b.comment("His charges and dashes leave a short-lived trail of burning ground.")
                .define("burningGround", true);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Damage of one burn from his burning ground. */
    public static float fireDamage() {
        // Cast to float because it is passed straight on as a damage amount.
        return (float) (loaded() ? FIRE_DAMAGE.get() : DEFAULT_FIRE_DAMAGE);
    }

    public static boolean burningGround() {
        return !loaded() || BURNING_GROUND.get();
    }

    private static boolean loaded() {
        // HEALTH serves as the marker that define has run, since all four spec values are assigned
        // together there.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private GuangzhiConfig() {}
}
