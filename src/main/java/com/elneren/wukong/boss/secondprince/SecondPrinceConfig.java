/*
 * Holds the tunable numbers for the Second Prince fight. define registers each slider in its own
 * section of the shared spec builder and keeps the returned handles in the static fields. The
 * accessor methods read those handles but fall back to the matching DEFAULT_ constant until
 * loaded() reports the spec as loaded, so callers get usable values before the config exists or is
 * read. define must run while the spec is still being built for the handles to exist at all.
 */
package com.elneren.wukong.boss.secondprince;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Design sliders for the Second Prince of Flowing Sands, with safe fallbacks while the config
 * isn't loaded.
 */
public final class SecondPrinceConfig {
    // --- The rat, forged with the mace -----------------------------------------------------
    public static final double DEFAULT_HEALTH = 280.0;
    /**
     * Base mace damage; other attacks scale from it, as the attackDamage comment below describes.
     */
    public static final double DEFAULT_DAMAGE = 13.0;
    /** A single blow this strong (a charged heavy mace attack) dazes the Second Prince - he clutches
     * his head for a moment, as if it rang. */
    public static final double DEFAULT_STAGGER_BLOW = 22.0;

    // --- The King of Flowing Sands, atop the stone pillars ---------------------------------
    public static final boolean DEFAULT_WITH_FATHER = true;
    public static final double DEFAULT_KING_HEALTH = 60.0;
    public static final double DEFAULT_STONE_DAMAGE = 4.0;
    public static final double DEFAULT_PILLAR_HEALTH = 60.0;
    /**
     * Default ring size; the config range allows 0 to 8 pillars.
     */
    public static final int DEFAULT_PILLARS = 4;

    /**
     * These handles stay null until define runs, which is why every accessor goes through loaded()
     * instead of touching them directly.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
    public static ForgeConfigSpec.BooleanValue WITH_FATHER;
    public static ForgeConfigSpec.DoubleValue KING_HEALTH;
    public static ForgeConfigSpec.DoubleValue STONE_DAMAGE;
    public static ForgeConfigSpec.DoubleValue PILLAR_HEALTH;
    public static ForgeConfigSpec.IntValue PILLARS;

    /**
     * push and pop must stay paired, so every key here sits under second_prince_of_flowing_sands
     * and definitions made after this call land outside that section.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("The Second Prince of Flowing Sands: the big rat with the golden-melon mace (Chapter 2, Sandgate Village), a Yaoguai",
                "Chief. As in the game he comes with his father, the King of Flowing Sands, who climbs the stone pillars and throws rocks.")
                .push("second_prince_of_flowing_sands");
        // The range, 20 to 10000, bounds what the config may hold; it does not apply to the
        // default fallback.
        HEALTH = b.comment("His health. Takes effect for Second Princes called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of his mace (the sweeps do a little less, the leaping smash, the headbutt and the slams more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) dazes him: he clutches his head for a moment.")
                .defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
        WITH_FATHER = b.comment("Whether his father the King of Flowing Sands and the stone pillars come with him (as in the game).")
                .define("withFather", DEFAULT_WITH_FATHER);
        KING_HEALTH = b.comment("The King of Flowing Sands' health (defeat him first and his son goes berserk).")
                .defineInRange("kingHealth", DEFAULT_KING_HEALTH, 1.0, 10000.0);
        STONE_DAMAGE = b.comment("Damage of each rock the King throws.")
                .defineInRange("stoneDamage", DEFAULT_STONE_DAMAGE, 0.0, 1000.0);
        PILLAR_HEALTH = b.comment("How much battering a stone pillar takes before it breaks (one smash of the Prince's mace breaks one).")
                .defineInRange("pillarHealth", DEFAULT_PILLAR_HEALTH, 1.0, 10000.0);
        PILLARS = b.comment("How many stone pillars rise round the fight.")
                .defineInRange("pillars", DEFAULT_PILLARS, 0, 8);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    /**
     * doubleValue() unboxes the config value so both branches are double before the single float
     * cast.
     */
    public static float staggerBlow() { return (float) (loaded() ? STAGGER_BLOW.get().doubleValue() : DEFAULT_STAGGER_BLOW); }
    public static boolean withFather() { return loaded() ? WITH_FATHER.get() : DEFAULT_WITH_FATHER; }
    public static double kingHealth() { return loaded() ? KING_HEALTH.get() : DEFAULT_KING_HEALTH; }
    public static float stoneDamage() { return (float) (loaded() ? STONE_DAMAGE.get().doubleValue() : DEFAULT_STONE_DAMAGE); }
    public static float pillarHealth() { return (float) (loaded() ? PILLAR_HEALTH.get().doubleValue() : DEFAULT_PILLAR_HEALTH); }
    public static int pillars() { return loaded() ? PILLARS.get() : DEFAULT_PILLARS; }

    /**
     * HEALTH is the first handle define assigns, so a non-null HEALTH shows define has run; the
     * SPEC checks keep the fallbacks in use until the spec is built and its file loaded.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    /**
     * Static holder only; never instantiated.
     */
    private SecondPrinceConfig() {}
}
