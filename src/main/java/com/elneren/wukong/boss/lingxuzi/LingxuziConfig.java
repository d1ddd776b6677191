package com.elneren.wukong.boss.lingxuzi;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * LingxuziConfig, config knobs for Lingxuzi, the wolf Yaoguai King of the
 * Forest of Wolves. Changes take effect for Lingxuzi called after them.
 */
public final class LingxuziConfig {
    /**
     * These defaults are what the getters return before the config loads, and also the spec's
     * defaults for the entries below.
     */
    public static final double DEFAULT_HEALTH = 360.0;
    public static final double DEFAULT_DAMAGE = 14.0;
    public static final double DEFAULT_HOWL_STUN_SECONDS = 1.5;

    /** The max health any Lingxuzi spawns with. */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    /** The base damage of his claws (pounces hit harder, the frenzy softer). */
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    /** How long his howl stuns whoever is near; 0 turns the stun off. */
    public static ForgeConfigSpec.DoubleValue HOWL_STUN_SECONDS;

    /**
     * Adds the entries under a "lingxuzi" section. The push here and the pop at the end must stay
     * paired, or later entries land inside this section.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Lingxuzi: the great grey wolf, Yaoguai King of the Forest of"
                        + " Wolves on Black Wind Mountain (Chapter 1).")
                .push("lingxuzi");

        HEALTH = b.comment("His health. Takes effect for Lingxuzi called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his claws (bites, slams and his pounces from on high do"
                        + " more, his frenzied clawing less).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        HOWL_STUN_SECONDS = b.comment("How long his howl stuns whoever is near (0 = it doesn't stun).")
                .defineInRange("howlStunSeconds", DEFAULT_HOWL_STUN_SECONDS, 0.0, 10.0);

        b.pop();
    }

    /**
     * Read on every call, so a changed value reaches only code that asks after the change.
     */
    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** How long his howl stuns, in ticks. */
    public static int howlStunTicks() {
        // Converts seconds to ticks at 20 per second, rounded. The default 1.5 gives 30 ticks, and
        // 0 gives 0.
        double seconds = loaded() ? HOWL_STUN_SECONDS.get() : DEFAULT_HOWL_STUN_SECONDS;
        return (int) Math.round(seconds * 20.0);
    }

    /**
     * Only HEALTH is null-checked, because define assigns all three entries together.
     */
    private static boolean loaded() {
        // Falls back to the defaults until the spec is defined and loaded.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private LingxuziConfig() {}
}
