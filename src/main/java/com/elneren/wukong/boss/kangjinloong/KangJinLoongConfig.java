/*
 * Registers four loong settings under a "kang_jin_loong" section and keeps their handles in static
 * fields. The getters return the live values once the shared spec is loaded and the DEFAULT_
 * constants before that. Because loaded() checks HEALTH, define must run before any configured
 * value is read.
 */
package com.elneren.wukong.boss.kangjinloong;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The white loong's tunable values, read live; the defaults apply until the
 * config is loaded.
 */
public final class KangJinLoongConfig {

    public static final double DEFAULT_HEALTH = 560;
    public static final double DEFAULT_DAMAGE = 19;
    /** Share of max health dealt to her head in a short time that knocks her down. */
    public static final double DEFAULT_HEAD_KNOCKDOWN = 0.15;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue HEAD_KNOCKDOWN;
    public static ForgeConfigSpec.BooleanValue GRAB_SPARES_PLAYERS;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Kang-Jin Loong: Chapter 3's white loong of ice and lightning, fought on the frozen lake of Mirrormere.")
                .push("kang_jin_loong");
        HEALTH = b.comment("Her health. Takes effect for loongs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
        DAMAGE = b.comment("Damage of her claws and bites (her grab, tail, lightning and breath do more or less of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
        HEAD_KNOCKDOWN = b.comment("Blows on her head adding up to this share of her max health (in a short time) knock her down onto the ice.")
                .defineInRange("headKnockdown", DEFAULT_HEAD_KNOCKDOWN, 0.01, 1.0);
        GRAB_SPARES_PLAYERS = b.comment("As in the game, her grab leaves a player near death but never kills.")
                .define("grabSparesPlayers", true);
        // Closes the section opened by push; the two must stay paired.
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double headKnockdown() {
        return loaded() ? HEAD_KNOCKDOWN.get() : DEFAULT_HEAD_KNOCKDOWN;
    }

    public static boolean grabSparesPlayers() {
        // Before loading, the grab spares players by default.
        return !loaded() || GRAB_SPARES_PLAYERS.get();
    }

    /**
     * True only after define has set HEALTH and the shared spec exists and is loaded; until then
     * every getter answers with its default.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private KangJinLoongConfig() {}
}
