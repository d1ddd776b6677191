/*
 * Declares this boss's tunable values on a Forge config builder, in a section of their own, and
 * exposes them through static accessors. The value fields stay null until define runs against the
 * builder. Until then, and until the shared spec reports loaded, each accessor returns its default
 * constant instead. The poison accessor also converts seconds into ticks.
 */
package com.elneren.wukong.boss.buddhasrighthand;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tunables for Buddha's Right Hand. Read through the accessors, which fall back
 * to the defaults until the config has loaded.
 */
public final class BuddhasRightHandConfig {

    /**
     * Each default serves twice: as the value given to the spec and as the fallback returned
     * before loading.
     */
    public static final double DEFAULT_HEALTH = 440.0;
    public static final double DEFAULT_DAMAGE = 18.0;
    public static final int DEFAULT_POISON_SECONDS = 5;
    public static final double DEFAULT_ROCK_DAMAGE = 0.7;
    public static final boolean DEFAULT_WAITS_FOR_MIRROR = true;

    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.IntValue POISON_SECONDS;
    public static ForgeConfigSpec.DoubleValue ROCK_DAMAGE;
    public static ForgeConfigSpec.BooleanValue WAITS_FOR_MIRROR;

    /**
     * The push and pop around the definitions key every entry under "buddhas_right_hand"; without
     * the pop, later definitions on the same builder would nest inside this section.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Buddha's Right Hand: the insect whose tail is a giant hand, Yaoguai Chief of the "
                + "Cliff of Oblivion (Chapter 4), called from the Keeper's Shrine.").push("buddhas_right_hand");
        HEALTH = builder.comment("Its health (one bar: at half of it the insect itself comes down). "
                        + "Takes effect for ones called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = builder.comment("Damage of its blows (the flicked light and the swipes a little less, "
                        + "the slams, the palm, the punch and the head slams more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        POISON_SECONDS = builder.comment("How long (seconds) its poison (vomit, butterflies, the burst when it "
                        + "lands) poisons whoever it reaches.")
                .defineInRange("poisonSeconds", DEFAULT_POISON_SECONDS, 0, 60);
        ROCK_DAMAGE = builder.comment("A rock falling from the cave ceiling it shakes, times its attack damage.")
                .defineInRange("rockDamage", DEFAULT_ROCK_DAMAGE, 0.0, 10.0);
        WAITS_FOR_MIRROR = builder.comment("It lies waiting, palm up with the glowing mirror, until someone "
                        + "examines the mirror (use it) or strikes it, as in the game.")
                .define("waitsForTheMirror", DEFAULT_WAITS_FOR_MIRROR);
        builder.pop();
    }

    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    /** Poisoning duration in ticks. */
    public static int poisonTicks() {
        // Multiplies by 20 ticks per second, so the default 5 gives 100 ticks and a setting of 0
        // gives 0.
        return (loaded() ? POISON_SECONDS.get() : DEFAULT_POISON_SECONDS) * 20;
    }

    public static double rockDamage() {
        // Returns the bare factor, not an amount; with both defaults, 0.7 × 18 comes to 12.6.
        return loaded() ? ROCK_DAMAGE.get() : DEFAULT_ROCK_DAMAGE;
    }

    public static boolean waitsForMirror() {
        return loaded() ? WAITS_FOR_MIRROR.get() : DEFAULT_WAITS_FOR_MIRROR;
    }

    private static boolean loaded() {
        // values are only read once the spec is defined and loaded
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * A static holder, so it is never instantiated.
     */
    private BuddhasRightHandConfig() {}
}
