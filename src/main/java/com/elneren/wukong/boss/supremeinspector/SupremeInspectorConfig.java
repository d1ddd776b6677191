/*
 * Declares the Supreme Inspector's tunables in a "supreme_inspector" section: maximum health,
 * heaviest-blow damage, the phase-2 fire ring's radius and a shock toggle. define fills the static
 * handles. Once the shared spec reports loaded, each getter reads the file value; before that,
 * each returns its compiled default.
 */
package com.elneren.wukong.boss.supremeinspector;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config keys for the Supreme Inspector.
 */
public final class SupremeInspectorConfig {

    public static final double DEFAULT_HEALTH = 910.0D;
    public static final double DEFAULT_DAMAGE = 24.0D;
    /**
     * Matches the 11.0 that SupremeInspectorFireRing sets as its synced radius default.
     */
    public static final double DEFAULT_RING_RADIUS = 11.0D;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue RING_RADIUS;
    public static ForgeConfigSpec.BooleanValue SHOCK;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Supreme Inspector (Wang Lingguan): the Jade Emperor's winged enforcer with a "
                        + "red hand for a head, first boss of Chapter 6 (Foothills, Verdant Path), "
                        + "a Character boss.")
                .push("supreme_inspector");

        HEALTH = b.comment("His health (one bar; at 30% he grabs you and raises his ring of fire). "
                        + "Takes effect for Inspectors called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = b.comment("Damage of his heaviest ordinary blow (his moves do shares of it; his "
                        + "second phase hits a little harder).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        // Bounded to 6 through 30 blocks, a tighter range than health or damage.
        RING_RADIUS = b.comment("How far from its middle his phase-2 ring of fire stands (blocks).")
                .defineInRange("ringOfFireRadius", DEFAULT_RING_RADIUS, 6.0D, 30.0D);
        SHOCK = b.comment("Whether three of his lightning blows in a row leave you Shocked (slowed "
                        + "and weakened for a moment).")
                .define("shock", true);

        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double ringRadius() {
        return loaded() ? RING_RADIUS.get() : DEFAULT_RING_RADIUS;
    }

    public static boolean shock() {
        // Returns true before loading, the same as shock's declared default, so an early call and
        // a fresh file agree.
        return !loaded() || SHOCK.get();
    }

    /** Whether the config values can be read yet; otherwise the defaults are used. */
    private static boolean loaded() {
        // Only HEALTH is null-checked, because define assigns the other three handles right after
        // it.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private SupremeInspectorConfig() {
    }
}
