package com.elneren.wukong.boss.bawliguhhlang;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for {@link BawLiGuhhLangEntity}, the frog boss. Until the common config is
 * loaded, the getters return the defaults.
 */
public final class BawLiGuhhLangConfig {
    /**
     * Both defaults lie inside the ranges defined below, so the pre-load fallback is a value the
     * file could also hold.
     */
    public static final double DEFAULT_HEALTH = 260.0D;
    public static final double DEFAULT_DAMAGE = 12.0D;
    /** Ticks of daze (slowness + weakness) the shriek leaves behind. */
    public static final int DEFAULT_SHRIEK_STUN_TICKS = 40;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue SHRIEK_STUN_TICKS;

    /** Define this boss's config entries in their own section. */
    public static void define(ForgeConfigSpec.Builder builder) {
        // Every push must be matched by the pop below, or later sections end up nested under this
        // one.
        builder.comment("Baw-Li-Guhh-Lang: the frog Yaoguai Chief of the Bamboo Grove (Chapter 1), called from the Keeper's Shrine.")
                .push("baw_li_guhh_lang");
        HEALTH = builder.comment("Its health. Takes effect for frogs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder.comment("Damage of its blows (sweeps and tongue lashes do a little less, slams, kicks and the tummy tackle more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        SHRIEK_STUN_TICKS = builder.comment("How long (ticks) its shriek leaves those near it dazed (slowed, weak arms). It does no damage.")
                .defineInRange("shriekStunTicks", DEFAULT_SHRIEK_STUN_TICKS, 0, 200);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static int shriekStunTicks() {
        return loaded() ? SHRIEK_STUN_TICKS.get() : DEFAULT_SHRIEK_STUN_TICKS;
    }

    /** Whether the entries are defined and the config file is bound. */
    private static boolean loaded() {
        // Checking HEALTH alone is enough because define() assigns all three entries together.
        // Checking the spec's load state means no entry is read before the file is bound, so early
        // calls get the defaults.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private BawLiGuhhLangConfig() {}
}
