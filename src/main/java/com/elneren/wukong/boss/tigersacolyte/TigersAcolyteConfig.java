/*
 * Declares the Tiger's Acolyte section of the shared Forge config spec and reads its three numbers
 * back through getters. `define` must run on the common builder first, because it fills the three
 * static handles. Until that has happened and the spec reports itself loaded, each getter returns
 * its `DEFAULT_` constant instead of touching a handle.
 */
package com.elneren.wukong.boss.tigersacolyte;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TigersAcolyteConfig {

    /**
     * Each default is used twice: as the spec's default value, and as the value the getters return
     * before the config loads. Changing one constant therefore changes both.
     */
    public static final double DEFAULT_HEALTH = 290.0;
    public static final double DEFAULT_DAMAGE = 14.0;
    public static final double DEFAULT_STAGGER_BLOW = 20.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Tiger's Acolyte: the swordsman who serves the tiger, on the bridge of the "
                        + "Yellow Wind Formation (Chapter 2), a Yaoguai Chief.")
                .push("tigers_acolyte");
        // `HEALTH` is stored only as a handle here; the value is read each time `health()` is
        // called.
        HEALTH = b.comment("His health. Takes effect for Tiger's Acolytes called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);

        DAMAGE = b.comment("Damage of a sword swing (each claw swipe does a little over half of "
                        + "it; the leaping thrust and the Sharp Edge more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);

        STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) knocks him "
                        + "off balance for a moment.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        // Closes the `tigers_acolyte` section pushed above; without it, every later definition on
        // the shared builder would nest inside this section.
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /**
     * The cast comes after the fallback choice, so a loaded value and the default are narrowed
     * from double the same way.
     */
    public static float staggerBlow() {
        return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
    }

    // read live unless the configs are not loaded on this side.
    private static boolean loaded() {
        // A non-null `HEALTH` serves as the sign that `define` has run, since `define` assigns all
        // three handles together. `SPEC` is null-checked before `isLoaded` so an unbuilt spec
        // falls back to the defaults instead of throwing.
        return HEALTH != null && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private TigersAcolyteConfig() {
    }
}
