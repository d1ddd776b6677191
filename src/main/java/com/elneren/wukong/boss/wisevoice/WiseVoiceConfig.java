/*
 * Holds Captain Wise-Voice's tunable numbers. define adds five range-checked entries to a server
 * config section. Each accessor returns the configured value once the mod's spec is loaded, and
 * the matching DEFAULT_ constant before that. Callers can therefore read them at any time, even
 * before define has run, without a null check.
 */
package com.elneren.wukong.boss.wisevoice;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values for Captain Wise-Voice, with built-in defaults used until the config is loaded.
 */
public final class WiseVoiceConfig {

    /**
     * These are returned before the spec loads, and they are also passed to defineInRange as the
     * defaults written into a fresh config file.
     */
    public static final double DEFAULT_HEALTH = 540.0;
    public static final double DEFAULT_DAMAGE = 18.0;
    public static final double DEFAULT_HEAD_MULTIPLIER = 2.0;
    public static final double DEFAULT_ARM_BREAK = 0.2;
    public static final int DEFAULT_VOICE_SECONDS = 60;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue HEAD_MULTIPLIER;
    public static ForgeConfigSpec.DoubleValue ARM_BREAK;
    public static ForgeConfigSpec.IntValue VOICE_SECONDS;

    /**
     * Must run while the mod's spec is being built. push and pop keep all five keys inside the
     * captain_wise_voice section, so later definitions on the same builder land outside it.
     */
    public static void define(ForgeConfigSpec.Builder server) {
        server.comment("Captain Wise-Voice: Chapter 3's Yaoguai King at the top of the Pagoda Realm, a great beast with a golden orb for a head.")
                .push("captain_wise_voice");
        HEALTH = server
                .comment("His health. Takes effect for captains called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = server
                .comment("His attack damage (his lasers, lightning and stomps do a share of it or more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        HEAD_MULTIPLIER = server
                .comment("Blows on his golden orb while it is lowered or on the ground are this many times as strong.")
                .defineInRange("headDamageMultiplier", DEFAULT_HEAD_MULTIPLIER, 1.0, 10.0);
        // The range is 0.02 to 1.0 of max health; at the defaults that is 0.2 × 540 = 108 damage
        // to the foreleg.
        ARM_BREAK = server
                .comment("Damage dealt to his cracked right foreleg (as a share of his max health) that brings him crashing down.")
                .defineInRange("armBreakShare", DEFAULT_ARM_BREAK, 0.02, 1.0);
        // The lower bound of 0 lets the duration be set to nothing.
        VOICE_SECONDS = server
                .comment("How long his Demonic Voice lasts on those who hear it (max health sinking to half, attack +80%).")
                .defineInRange("demonicVoiceSeconds", DEFAULT_VOICE_SECONDS, 0, 600);
        server.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double headMultiplier() {
        return loaded() ? HEAD_MULTIPLIER.get() : DEFAULT_HEAD_MULTIPLIER;
    }

    public static double armBreak() {
        return loaded() ? ARM_BREAK.get() : DEFAULT_ARM_BREAK;
    }

    public static int voiceSeconds() {
        return loaded() ? VOICE_SECONDS.get() : DEFAULT_VOICE_SECONDS;
    }

    /** True once the values are defined and the mod config spec has been loaded. */
    private static boolean loaded() {
        // A non-null HEALTH shows define has run. SPEC may still be null or unloaded early in
        // startup, and get() is only reached past all three checks.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private WiseVoiceConfig() {
    }
}
