package com.elneren.wukong.boss.langliguhhlang;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for {@link LangLiGuhhLangEntity} — Lang-Li-Guhh-Lang, the frost frog, Yaoguai Chief
 * of the Forest of Felicity (Chapter 3), called from the Keeper's Shrine. It fills foes with frost:
 * when a foe's Frost meter fills up they're frozen in ice.
 */
public final class LangLiGuhhLangConfig {

    /** Health of the frog — 340. */
    public static final double DEFAULT_HEALTH = 340.0D;
    /** Damage of its blows. */
    public static final double DEFAULT_DAMAGE = 15.0D;
    /**
     * Multiplier on how fast its ice/freezing mist fill a foe's Frost meter (1 = as made; 0 = it never
     * freezes anyone).
     */
    public static final double DEFAULT_FROST_BUILDUP = 1.0D;
    /** How long (ticks) a foe stays frozen in its ice once Frost fills (50 = 2.5s). */
    public static final int DEFAULT_FROZEN_TICKS = 50;
    /** The freezing blow, as a multiple of its attack damage. */
    public static final double DEFAULT_FROZEN_DAMAGE = 0.6D;
    /** The weak point is its head — blows from in front hurt this many times as much. */
    public static final double DEFAULT_HEAD_FROM_FRONT = 1.2D;

    /**
     * These stay null until define runs; the accessors below fall back to the DEFAULT_* constants
     * until then.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue FROST_BUILDUP;
    public static ForgeConfigSpec.IntValue FROZEN_TICKS;
    public static ForgeConfigSpec.DoubleValue FROZEN_DAMAGE;
    public static ForgeConfigSpec.DoubleValue HEAD_FROM_FRONT;

    private LangLiGuhhLangConfig() {}

    /**
     * Must run while WukongConfig's spec is being built. Every key lands under
     * "lang_li_guhh_lang", so push and pop must stay paired.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Lang-Li-Guhh-Lang: the frost frog, Yaoguai Chief of the Forest of Felicity (Chapter 3), called from the Keeper's Shrine.")
                .push("lang_li_guhh_lang");
        HEALTH = builder.comment("Its health. Takes effect for frogs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder.comment("Damage of its blows (slaps and tongue lashes do a little less, slams, kicks, the tummy smack and its ice spikes more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        FROST_BUILDUP = builder.comment("How fast its ice and freezing mist fill a foe's Frost (1 = as made; 0 = it never freezes anyone).")
                .defineInRange("frostBuildup", DEFAULT_FROST_BUILDUP, 0.0D, 10.0D);
        FROZEN_TICKS = builder.comment("How long (ticks) a foe whose Frost filled up stays frozen in its ice (can't move, jump or swing).")
                .defineInRange("frozenTicks", DEFAULT_FROZEN_TICKS, 0, 200);
        FROZEN_DAMAGE = builder.comment("The blow of freezing solid, times its attack damage.")
                .defineInRange("frozenDamage", DEFAULT_FROZEN_DAMAGE, 0.0D, 10.0D);
        HEAD_FROM_FRONT = builder.comment("Its weak point is its head, from the front: blows from in front of it hurt this many times as much.")
                .defineInRange("headFromFront", DEFAULT_HEAD_FROM_FRONT, 1.0D, 5.0D);
        builder.pop();
    }

    /**
     * These can be called before the config loads, and then they return the defaults.
     */
    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static double frostBuildup() { return loaded() ? FROST_BUILDUP.get() : DEFAULT_FROST_BUILDUP; }
    public static int frozenTicks() { return loaded() ? FROZEN_TICKS.get() : DEFAULT_FROZEN_TICKS; }
    public static double frozenDamage() { return loaded() ? FROZEN_DAMAGE.get() : DEFAULT_FROZEN_DAMAGE; }
    public static double headFromFront() { return loaded() ? HEAD_FROM_FRONT.get() : DEFAULT_HEAD_FROM_FRONT; }

    /**
     * The HEALTH check stands in for "define has run". Without it, a loaded spec that never got
     * this section would call get() on null.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
