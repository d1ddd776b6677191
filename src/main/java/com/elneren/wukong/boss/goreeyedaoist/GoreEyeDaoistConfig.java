package com.elneren.wukong.boss.goreeyedaoist;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Gore-Eye Daoist's editable stats: health, staff damage, the single blow that staggers him, and
 * how much of his max health each pool of blood he draws back heals. Falls back to the defaults while
 * the config is not loaded.
 */
public final class GoreEyeDaoistConfig {
    /**
     * These defaults are also what the getters return before the config loads.
     */
    public static final double DEFAULT_HEALTH = 310.0;
    public static final double DEFAULT_DAMAGE = 14.0;    // the staff; the blood (darts, pools, the rain) does a part
    public static final double DEFAULT_STAGGER_BLOW = 20.0;  // what it takes to stagger him out of a move
    public static final double DEFAULT_SUCTION_HEAL = 0.03;  // fraction of max health per pool drawn back

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
    public static ForgeConfigSpec.DoubleValue SUCTION_HEAL;

    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The Gore-Eye Daoist: the hunched Daoist with a hump of eyes and a toad-topped staff of blood, near the Windseal Gate of the Yellow Wind Formation (Chapter 2), a Yaoguai Chief.")
                .push("gore_eye_daoist");
        HEALTH = builder.comment("His health. Takes effect for Gore-Eye Daoists called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of his staff (his blood darts, pools and rain do a part of it, his slam and his last-resort explosion more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = builder.comment("A single blow this strong (a charged heavy attack) staggers him out of his move.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        // Example at the defaults: 0.03 × 310 = 9.3 health per pool drawn back.
        SUCTION_HEAL = builder.comment("Part of his max health each pool of blood heals when he draws the blood back into his hump (0.03 = 3%; five pools' worth at most each time).")
                .defineInRange("suctionHealPerPool", DEFAULT_SUCTION_HEAL, 0.0, 1.0);
        builder.pop();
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

    public static float suctionHeal() {
        return (float) (loaded() ? SUCTION_HEAL.get() : DEFAULT_SUCTION_HEAL);
    }

    private static boolean loaded() {
        // HEALTH is null until define has run. This lets the getters be called before registration
        // without failing.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private GoreEyeDaoistConfig() {}
}
