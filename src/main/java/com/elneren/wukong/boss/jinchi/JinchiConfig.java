/*
 * Holds the Forge config handles for Elder Jinchi and his disciples, and returns each value with a
 * fallback to a fixed default. define() must run on the mod's config builder before its spec is
 * built. It fills all static handles inside one "elder_jinchi" section. Each accessor asks
 * loaded() first. It returns the configured value only when the handles exist and the shared
 * WukongConfig spec has loaded; otherwise it returns the matching DEFAULT_ constant, so callers
 * may read values at any time.
 */
package com.elneren.wukong.boss.jinchi;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Tunables for {@link ElderJinchiEntity}; the defaults apply until the config is loaded. */
public final class JinchiConfig {
    /**
     * These stay null until define() runs. loaded() checks only HEALTH, so every handle here must
     * be assigned in the same define() call.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH, DAMAGE, HEAL_PER_DISCIPLE,
            BLAST_DAMAGE, DISCIPLE_HEALS_PLAYER;
    public static ForgeConfigSpec.IntValue DISCIPLES;

    /**
     * Each constant serves as both the builder default below and the accessor fallback, so
     * changing one changes both.
     */
    public static final double DEFAULT_HEALTH = 520.0;
    public static final double DEFAULT_DAMAGE = 18.0;
    public static final int DEFAULT_DISCIPLES = 10;
    public static final double DEFAULT_HEAL_PER_DISCIPLE = 0.05;
    public static final double DEFAULT_BLAST_DAMAGE = 7.0;
    public static final double DEFAULT_DISCIPLE_HEALS_PLAYER = 2.0;

    /**
     * Pushes and pops its own section, so it can sit between other sections on a shared builder.
     */
    public static void define(ForgeConfigSpec.Builder b) {
        b.comment("Elder Jinchi: the old abbot of the Guanyin Temple who coveted the kasaya, Chapter 1's secret Yaoguai King.",
                        "Called from the Keeper's Shrine (or his spawn egg).")
                .push("elder_jinchi");
        HEALTH = b.comment("His health. Takes effect for him when he is called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10_000);
        DAMAGE = b.comment("Damage of his blows (swipes do a little less, his palm, stomps and slams more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1_000);
        DISCIPLES = b.comment("How many of his disciples (corpse monks) crawl up round him when he arrives.")
                .defineInRange("disciples", DEFAULT_DISCIPLES, 0, 30);
        // A value of 0 turns the healing off. The upper bound of 1 lets each arriving disciple
        // restore up to his full max health.
        HEAL_PER_DISCIPLE = b.comment("At half health he floats up and his disciples walk to him: each one that reaches him heals him this",
                        "part of his max health (0.05 = 5%).")
                .defineInRange("healPerDisciple", DEFAULT_HEAL_PER_DISCIPLE, 0, 1);
        BLAST_DAMAGE = b.comment("Damage of a glowing disciple blowing itself up next to you (his Mass Brawl).")
                .defineInRange("discipleBlastDamage", DEFAULT_BLAST_DAMAGE, 0, 1_000);
        DISCIPLE_HEALS_PLAYER = b.comment("Health a player gets back for each disciple they kill.")
                .defineInRange("discipleHealsPlayer", DEFAULT_DISCIPLE_HEALS_PLAYER, 0, 100);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static int disciples() { return loaded() ? DISCIPLES.get() : DEFAULT_DISCIPLES; }
    public static double healPerDisciple() { return loaded() ? HEAL_PER_DISCIPLE.get() : DEFAULT_HEAL_PER_DISCIPLE; }
    /**
     * Narrowed to float because the disciple passes it straight into its damage call;
     * discipleHealsPlayer() is narrowed the same way for the heal call.
     */
    public static float blastDamage() { return (float) (loaded() ? BLAST_DAMAGE.get() : DEFAULT_BLAST_DAMAGE); }
    public static float discipleHealsPlayer() {
        return (float) (loaded() ? DISCIPLE_HEALS_PLAYER.get() : DEFAULT_DISCIPLE_HEALS_PLAYER);
    }

    /**
     * All three conditions must hold: the handles are defined, the spec is assigned, and the spec
     * is loaded. Forge config values cannot be read before their spec loads, so early callers get
     * the defaults instead.
     */
    private static boolean loaded() {
        return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
    }

    private JinchiConfig() {}
}
