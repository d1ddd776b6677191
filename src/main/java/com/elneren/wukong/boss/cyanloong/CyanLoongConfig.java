/*
 * Declares the Cyan Loong's config section (health, attack damage and a shock toggle) and reads
 * the values back for other code. define must run on the builder before the spec is built. Until
 * that has happened and the spec is loaded, each getter returns its code default, and shock reads
 * as on.
 */
package com.elneren.wukong.boss.cyanloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for The Cyan Loong: his health, damage and the shock effect. Until the spec is
 * loaded, the getters return the code defaults.
 */
public final class CyanLoongConfig {

    public static final double DEFAULT_HEALTH = 680.0;
    public static final double DEFAULT_DAMAGE = 22.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue SHOCK;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Cyan Loong: Chapter 3's secret Yaoguai King on Turtle Island, a loong-man "
                        + "with coral antlers and a great sword.")
                .push("cyan_loong");
        // Accepted from 20 to 10 000, 680 by default.
        HEALTH = b.comment("His health. Takes effect for loongs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10_000.0);
        // Accepted from 1 to 1 000, 22 by default.
        DAMAGE = b.comment("Damage of his sword blows (his lightning does a little more or less; "
                        + "his enchanted sword hits harder).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1_000.0);
        SHOCK = b.comment("Three of his lightning blows in a row leave a foe Shocked: for a few "
                        + "seconds his blows hurt them a quarter more.")
                .define("shock", true);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static boolean shock() {
        // When not loaded the check short-circuits, so SHOCK.get() is skipped and shock counts as
        // on, as its defined default is.
        return !loaded() || SHOCK.get();
    }

    // Values are only read once the spec has been defined and loaded.
    private static boolean loaded() {
        // A non-null HEALTH shows define has run, since define assigns all three values together;
        // the spec checks keep get from being called before loading.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private CyanLoongConfig() {
    }
}
