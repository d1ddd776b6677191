/*
 * Declares the Monk from the Sea's five tunable values in a "monk_from_the_sea" section of a Forge
 * config spec and reads them back through static accessors. define must run on the spec builder
 * before the values exist. Until then, and until the shared spec reports it is loaded, each
 * accessor returns its built-in default instead of touching an unbound value. Field length is
 * stored in seconds and handed out in ticks.
 */
package com.elneren.wukong.boss.monkfromthesea;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Boss tuning for {@link MonkFromTheSeaEntity}.
 */
public final class MonkFromTheSeaConfig {

    /**
     * Fallback values; they match the defaults passed to defineInRange in define.
     */
    public static final double DEFAULT_HEALTH = 360.0D;
    public static final double DEFAULT_DAMAGE = 16.0D;
    public static final double DEFAULT_STAGGER_BLOW = 22.0D;
    public static final double DEFAULT_FIELD_RADIUS = 7.0D;
    public static final int DEFAULT_FIELD_SECONDS = 20;

    /**
     * Null until define runs; loaded() treats a non-null HEALTH as the sign that all five were
     * bound.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
    public static ForgeConfigSpec.DoubleValue FIELD_RADIUS;
    public static ForgeConfigSpec.IntValue FIELD_SECONDS;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Monk from the Sea: the tentacled sea-creature monk of the New Thunderclap Temple's snowy courtyard (Chapter 3), a Yaoguai Chief.")
                .push("monk_from_the_sea");
        HEALTH = b.comment("His health. Takes effect for Monks from the Sea called after a change.")
                .defineInRange("maxHealth", 360.0D, 20.0D, 10000.0D);
        DAMAGE = b.comment("Damage of his tentacles and claws (his snowballs do much less, his charged slam more).")
                .defineInRange("attackDamage", 16.0D, 1.0D, 1000.0D);
        STAGGER_BLOW = b.comment("A single blow this strong staggers him.")
                .defineInRange("staggerBlow", 22.0D, 1.0D, 1000.0D);
        FIELD_RADIUS = b.comment("How far his field of frost spreads round him (blocks). Inside it, the cold builds up on you until you freeze.")
                .defineInRange("frostFieldRadius", 7.0D, 2.0D, 20.0D);
        FIELD_SECONDS = b.comment("How long his field of frost lasts (seconds).")
                .defineInRange("frostFieldSeconds", 20, 3, 120);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : 360.0D; }
    public static double damage() { return loaded() ? DAMAGE.get() : 16.0D; }
    public static float staggerBlow() { return (float) (loaded() ? STAGGER_BLOW.get() : 22.0D); }
    public static double fieldRadius() { return loaded() ? FIELD_RADIUS.get() : 7.0D; }
    /**
     * Converts seconds to game ticks at 20 per second: the default 20 s gives 400 ticks, and the
     * allowed range of 3 to 120 s gives 60 to 2400 ticks.
     */
    public static int fieldTicks() { return 20 * (loaded() ? FIELD_SECONDS.get() : 20); }

    /**
     * Both checks are needed: define may not have run yet, and a config value must not be read
     * before its spec is loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private MonkFromTheSeaConfig() {}
}
