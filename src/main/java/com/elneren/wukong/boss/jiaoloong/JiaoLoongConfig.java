package com.elneren.wukong.boss.jiaoloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config of the Jiao-Loong of Waves. Until the config is loaded, the defaults
 * here are used.
 */
public final class JiaoLoongConfig {

    /**
     * Used until loaded() is true, and passed to defineInRange as the defaults.
     */
    public static final double DEFAULT_HEALTH = 535.0;
    /** Its ambush and the slam of its tail bounce do less; the chomps of its bite grab add up to more. */
    public static final double DEFAULT_DAMAGE = 22.0;
    /** How many times as much lightning hurts it. */
    public static final double DEFAULT_LIGHTNING_WEAKNESS = 1.25;
    /** How long its roar stuns. 0 turns it off. */
    public static final double DEFAULT_ROAR_STUN_SECONDS = 1.5;
    /** The pond opens this wide round the spot the jiao is called to. */
    public static final double DEFAULT_POND_RADIUS = 12.0;

    /**
     * Null until define runs; all five are set together there.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue LIGHTNING_WEAKNESS;
    public static ForgeConfigSpec.DoubleValue ROAR_STUN_SECONDS;
    public static ForgeConfigSpec.DoubleValue POND_RADIUS;

    private JiaoLoongConfig() {}

    public static void define(ForgeConfigSpec.Builder b) {
        // push opens the group every entry below lands in; the pop at the end must match it.
        b.comment("The Jiao-Loong of Waves: the water jiao hiding in a pond of the Foothills, Yaoguai Chief of Chapter 6, called from the Keeper's Shrine.")
                .push("jiao_loong_of_waves");
        HEALTH = b.comment("Its health. Takes effect for jiaos called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its blows (its ambush and the slam of its tail bounce do less, the chomps of its bite grab add up to more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        LIGHTNING_WEAKNESS = b.comment("Lightning hurts it this many times as much (the game's jiao is weak to lightning).")
                .defineInRange("lightningWeakness", DEFAULT_LIGHTNING_WEAKNESS, 0.0, 5.0);
        ROAR_STUN_SECONDS = b.comment("How long its roar stuns whoever is near (0 = it doesn't stun).")
                .defineInRange("roarStunSeconds", DEFAULT_ROAR_STUN_SECONDS, 0.0, 10.0);
        POND_RADIUS = b.comment("How far its pond reaches round the spot it is called to (blocks). The pond is only drawn: no blocks change.")
                .defineInRange("pondRadius", DEFAULT_POND_RADIUS, 6.0, 24.0);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double lightningWeakness() {
        return loaded() ? LIGHTNING_WEAKNESS.get() : DEFAULT_LIGHTNING_WEAKNESS;
    }

    public static int roarStunTicks() {
        double s = loaded() ? ROAR_STUN_SECONDS.get() : DEFAULT_ROAR_STUN_SECONDS;
        // Seconds to ticks at 20 a second, rounded: 1.5 gives 30, the 10-second maximum 200, 0
        // gives 0.
        return (int) Math.round(s * 20);
    }

    public static double pondRadius() {
        return loaded() ? POND_RADIUS.get() : DEFAULT_POND_RADIUS;
    }

    private static boolean loaded() {
        // HEALTH stands in for all five values; the spec must also exist and be loaded, or every
        // getter returns its default.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }
}
