package com.elneren.wukong.boss.lotusvision;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Captain Lotus-Vision's tunables: health, damage and whether he teleports
 * when hit, so you can scale the yaoguai chief to your world without a
 * recompile.
 *
 * Values outside the allowed range get pulled back into it, so a typo cannot
 * hand him absurd health or damage.
 */
public final class LotusVisionConfig {

    /** Default maximum health. */
    public static final double DEFAULT_HEALTH = 360.0;

    /** Default attack damage; his orbs, lasers and markers scale from it. */
    public static final double DEFAULT_DAMAGE = 16.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.BooleanValue BLINK_WHEN_HIT;

    /**
     * Must run before the spec is built. Until then the fields are null and the getters return the
     * defaults.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Captain Lotus-Vision: Chapter 3's Yaoguai Chief in the Pagoda Realm, a floating statue casting purple orbs and lasers.")
                .push("captain_lotus_vision");
        HEALTH = b.comment("His health. Takes effect for captains called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("His attack damage (his orbs, lasers and markers do a share of it or more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        BLINK_WHEN_HIT = b.comment("Whether he teleports away after taking blows, as in the game.")
                .define("teleportWhenHit", true);
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static boolean blinkWhenHit() {
        // Answers true before loading, the same as the config default.
        return !loaded() || BLINK_WHEN_HIT.get();
    }

    // Until the config is defined and loaded, fall back to the defaults
    // instead of calling get().
    private static boolean loaded() {
        // HEALTH is the first value defined, so a null HEALTH means define() has not run yet.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private LotusVisionConfig() {
    }
}
