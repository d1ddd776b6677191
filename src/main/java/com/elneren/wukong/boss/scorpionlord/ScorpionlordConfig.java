/*
 * Declares the Scorpionlord's health, damage and poison length in the "scorpionlord" config
 * section and reads them back, falling back to the built-in defaults while the config is not
 * usable. define fills the three static handles once, and until it has run and the shared spec has
 * loaded, every accessor returns its default constant.
 */
package com.elneren.wukong.boss.scorpionlord;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** The Scorpionlord's tunables, in the {@code [scorpionlord]} config section. */
public final class ScorpionlordConfig {

    public static final double DEFAULT_HEALTH = 700.0;
    public static final double DEFAULT_DAMAGE = 22.0;
    /** Seconds his tail poison poisons for. */
    public static final double DEFAULT_POISON_SECONDS = 4.0;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue POISON_SECONDS;

    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Scorpionlord: the golden-armoured scorpion king drinking on a hut roof in the"
                        + " Bounds of Deity's Abode, secret Purple Cloud Mountain (Chapter 4), a"
                        + " Yaoguai King.")
                .push("scorpionlord");
        HEALTH = b.comment("His health. Takes effect for Scorpionlords called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his heaviest ordinary blow (his pincer's chops and his tail's"
                        + " lashes do parts or more of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        POISON_SECONDS = b.comment("How long his tail's poison (and his poison bombs and pools)"
                        + " poisons whoever it strikes (0 = no poison).")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0.0, 60.0);
        // Closes the section pushed above, so that values defined after this call are not nested
        // under "scorpionlord".
        b.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Poison the tail hands out, in ticks (0 = none). */
    public static int poisonTicks() {
        // Converts seconds to ticks at 20 per second and rounds: the default 4.0 gives 80 ticks, 0
        // gives 0 (no poison), and 0.03 s gives 0.6, which rounds to 1.
        return (int) Math.round((loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS) * 20.0);
    }

    private static boolean loaded() {
        // Checking HEALTH alone is enough for define having run, because define assigns all three
        // handles together.
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private ScorpionlordConfig() {
    }
}
