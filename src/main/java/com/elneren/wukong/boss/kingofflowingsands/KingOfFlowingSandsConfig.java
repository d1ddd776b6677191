/*
 * Holds the tunable numbers for the King of Flowing Sands fight. define registers each value, with
 * its range, under one config section. The getters read the loaded values, or fall back to the
 * DEFAULT_ constants while the spec is not yet loaded, so callers can use them at any time. Rock
 * damage is not stored as a setting but is worked out from two of them.
 */
package com.elneren.wukong.boss.kingofflowingsands;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

public final class KingOfFlowingSandsConfig {
    /**
     * Static holder only; no instances are made.
     */
    private KingOfFlowingSandsConfig() {}

    public static final double DEFAULT_HEALTH = 340.0;
    // Each rock he throws hits at ROCK_SHARE of this.
    public static final double DEFAULT_DAMAGE = 15.0;
    // A rock does this share of the King's attack damage.
    public static final double DEFAULT_ROCK_SHARE = 0.35;

    // The Second Prince fights beside his old father.
    public static final double DEFAULT_SON_HEALTH = 280.0;
    public static final double DEFAULT_SON_DAMAGE = 13.0;
    // A single blow this strong dazes his son.
    public static final double DEFAULT_SON_STAGGER_BLOW = 22.0;

    // The stone pillars round the fight.
    public static final double DEFAULT_PILLAR_HEALTH = 60.0;
    public static final int DEFAULT_PILLARS = 4;

    // Default stone hit (DAMAGE * ROCK_SHARE).
    public static final double DEFAULT_STONE_DAMAGE = 5.25;

    public static final double DEFAULT_KING_HEALTH = 340.0;

    /**
     * These stay null until define assigns them, and loaded() takes a set HEALTH as the sign that
     * define has run.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue ROCK_SHARE;
    public static ForgeConfigSpec.DoubleValue SON_HEALTH;
    public static ForgeConfigSpec.DoubleValue SON_DAMAGE;
    public static ForgeConfigSpec.DoubleValue SON_STAGGER_BLOW;
    public static ForgeConfigSpec.DoubleValue PILLAR_HEALTH;
    public static ForgeConfigSpec.IntValue PILLARS;

    /**
     * Called with the shared builder before its spec is built. push and pop frame these keys in a
     * king_of_flowing_sands section, so pop must come after the last define or later settings
     * would nest inside it.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment(
                "The King of Flowing Sands: the small old rat king of Sandgate Village (Chapter 2), a Yaoguai Chief. As in the game",
                "he fights with his second son, the Second Prince, climbing the stone pillars to throw rocks. Defeat him before his son, or he flees.")
                .push("king_of_flowing_sands");
        HEALTH = b.comment("His health. Takes effect for Kings called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("His attack damage (his rocks do a share of it).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        // A share of 0 makes rocks do no damage; the range reaches 10, so a rock can hit for ten
        // times his attack damage.
        ROCK_SHARE = b.comment("The share of his attack damage each rock he throws does.")
                .defineInRange("rockShare", DEFAULT_ROCK_SHARE, 0.0, 10.0);
        SON_HEALTH = b.comment("His son the Second Prince's health in this fight.")
                .defineInRange("sonHealth", DEFAULT_SON_HEALTH, 20.0, 10000.0);
        SON_DAMAGE = b.comment("Damage of his son's mace.")
                .defineInRange("sonDamage", DEFAULT_SON_DAMAGE, 1.0, 1000.0);
        SON_STAGGER_BLOW = b.comment("A single blow this strong dazes his son (he clutches his head).")
                .defineInRange("sonStaggerBlow", DEFAULT_SON_STAGGER_BLOW, 1.0, 1000.0);
        PILLAR_HEALTH = b.comment("How much battering a stone pillar takes before it breaks (one smash of the Prince's mace breaks one).")
                .defineInRange("pillarHealth", DEFAULT_PILLAR_HEALTH, 1.0, 10000.0);
        // The range allows zero pillars and caps them at eight.
        PILLARS = b.comment("How many stone pillars rise round the fight.")
                .defineInRange("pillars", DEFAULT_PILLARS, 0, 8);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    /**
     * Multiplies the current damage by the current share, each falling back on its own default, so
     * with defaults it gives 15.0 * 0.35 = 5.25, narrowed to float.
     */
    public static float stoneDamage() {
        return (float) (damage() * (loaded() ? ROCK_SHARE.get() : DEFAULT_ROCK_SHARE));
    }
    public static double sonHealth() { return loaded() ? SON_HEALTH.get() : DEFAULT_SON_HEALTH; }
    public static double sonDamage() { return loaded() ? SON_DAMAGE.get() : DEFAULT_SON_DAMAGE; }
    /**
     * Read from a double setting and narrowed to float, like pillar health below.
     */
    public static float staggerBlow() { return (float) (loaded() ? SON_STAGGER_BLOW.get() : DEFAULT_SON_STAGGER_BLOW); }
    public static float pillarHealth() { return (float) (loaded() ? PILLAR_HEALTH.get() : DEFAULT_PILLAR_HEALTH); }
    public static int pillars() { return loaded() ? PILLARS.get() : DEFAULT_PILLARS; }

    /**
     * Guards every getter, since a Forge config value throws if read before its spec loads. define
     * must have set HEALTH and the shared spec must report loaded, or the defaults are used. Only
     * HEALTH is checked because define assigns all eight fields in the same call.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }
}
