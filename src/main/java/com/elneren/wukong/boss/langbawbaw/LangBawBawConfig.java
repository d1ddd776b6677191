package com.elneren.wukong.boss.langbawbaw;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All of Lang-Baw-Baw's numbers in one place (Chapter 6, the Yaoguai Chief called
 * from the Keeper's Shrine; BWIKI: resistance 999, damage factor 0.13).
 */
public final class LangBawBawConfig {

    /** Health. */
    public static final double DEFAULT_HEALTH = 710.0D;
    /** Damage of its blows. */
    public static final double DEFAULT_DAMAGE = 22.0D;

    /** Below this share of its health it may turn to stone... */
    public static final double DEFAULT_STONE_AT = 0.70D;
    /** ...but only once it has fought at least this long (ticks). */
    public static final int DEFAULT_STONE_AFTER = 600;
    /** How long the stone armour lasts (ticks). */
    public static final int DEFAULT_STONE_TICKS = 1100;
    /** How long after its armour falls before it may stone again (ticks). */
    public static final int DEFAULT_STONE_AGAIN = 900;

    /**
     * Staff blows on its stone bounce: it only takes this share of their damage.
     * Only heavy blows (the smash after Ruyi Vault, the Giant Staff Strike) get
     * through and crack it. Spells, clones and transformed creatures are not
     * stopped.
     */
    public static final double DEFAULT_STONE_DAMAGE_TAKEN = 0.025D;
    /** If it has not turned to stone yet, it does so once its health is below this anyway. */
    public static final double DEFAULT_FORCE_STONE_AT = 0.25D;

    /** Heavy blows that break its stone armour early (and stagger it). */
    public static final int DEFAULT_HEAVY_BLOWS = 2;

    /** How long its roar stuns whoever is near (ticks). */
    public static final int DEFAULT_ROAR_STUN = 40;

    /** Fire, lightning, frost and magic hurt it this many times as much (BWIKI: factor 0.13). */
    public static final double DEFAULT_ELEMENTS = 0.13D;

    /**
     * Null until define() has run. Read values through the getters below, which fall back to the
     * DEFAULT_ constants until the spec is built and loaded.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue STONE_AT;
    public static ForgeConfigSpec.IntValue STONE_AFTER;
    public static ForgeConfigSpec.IntValue STONE_TICKS;
    public static ForgeConfigSpec.IntValue STONE_AGAIN;
    public static ForgeConfigSpec.DoubleValue STONE_DAMAGE_TAKEN;
    public static ForgeConfigSpec.DoubleValue FORCE_STONE_AT;
    public static ForgeConfigSpec.IntValue HEAVY_BLOWS;
    public static ForgeConfigSpec.IntValue ROAR_STUN;
    public static ForgeConfigSpec.DoubleValue ELEMENTS;

    /**
     * All entries go under the "lang_baw_baw" section. The closing pop() keeps later definitions
     * from nesting inside it, so every define here must stay between push and pop.
     */
    public static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("Lang-Baw-Baw: the stone frog, Yaoguai Chief of Chapter 6, called from the Keeper's Shrine.")
                .push("lang_baw_baw");
        HEALTH = builder
                .comment("Its health. Takes effect for frogs called after a change.")
                .defineInRange("maxHealth", DEFAULT_HEALTH, 20.0D, 10000.0D);
        DAMAGE = builder
                .comment("Damage of its blows (its tongue and roar do less, its slams, landings and slab more).")
                .defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0D, 1000.0D);
        // With the defaults, 0.70 of 710 health means stone becomes possible below 497 health,
        // once the time gate below has passed.
        STONE_AT = builder
                .comment("It turns to stone once its health is below this share of its max health...")
                .defineInRange("stoneBelowHealth", DEFAULT_STONE_AT, 0.0D, 1.0D);
        STONE_AFTER = builder
                .comment("...and it has fought at least this long (ticks).")
                .defineInRange("stoneAfterTicks", DEFAULT_STONE_AFTER, 0, 72000);
        STONE_TICKS = builder
                .comment("How long its stone armour lasts before it wears off (ticks).")
                .defineInRange("stoneTicks", DEFAULT_STONE_TICKS, 20, 72000);
        STONE_AGAIN = builder
                .comment("How long after its armour falls before it may turn to stone again (ticks).")
                .defineInRange("stoneAgainTicks", DEFAULT_STONE_AGAIN, 0, 72000);
        // This skips the time gate. At the defaults it stones at the latest below 177.5 of 710
        // health. Its range is checked on its own, not against stoneBelowHealth.
        FORCE_STONE_AT = builder
                .comment("If it has not turned to stone yet, it does so once its health is below this share,",
                        "however short the fight has been.")
                .defineInRange("stoneAtTheLatest", DEFAULT_FORCE_STONE_AT, 0.0D, 1.0D);
        // The 0..1 range means a stone-blocked blow is only ever scaled down. At the default
        // 0.025, a 22-damage blow lands as 0.55.
        STONE_DAMAGE_TAKEN = builder
                .comment("Staff blows bounce off its stone: they hurt this many times as much. Only the heavy",
                        "ones (the Giant Staff Strike, Ruyi Vault's smash) get through and crack it. Spells, clones and",
                        "transformed creatures' blows are not stopped by its stone.")
                .defineInRange("stoneDamageTaken", DEFAULT_STONE_DAMAGE_TAKEN, 0.0D, 1.0D);
        HEAVY_BLOWS = builder
                .comment("Heavy blows (the Giant Staff Strike, Ruyi Vault's smash) that break its stone armour early",
                        "(and stagger it).")
                .defineInRange("heavyBlowsToBreak", DEFAULT_HEAVY_BLOWS, 1, 100);
        ROAR_STUN = builder
                .comment("How long its roar stuns whoever is near (ticks).")
                .defineInRange("roarStunTicks", DEFAULT_ROAR_STUN, 0, 400);
        // The 0..1 range means elements are never made stronger. At 0.13, an elemental hit of 100
        // lands as 13.
        ELEMENTS = builder
                .comment("Fire, lightning, frost and magic hurt it this many times as much (BWIKI: resistance 999, damage factor 0.13).")
                .defineInRange("elementalDamageTaken", DEFAULT_ELEMENTS, 0.0D, 1.0D);
        builder.pop();
    }

    /**
     * Every getter has the same rule: the configured value once loaded, otherwise the compiled
     * default. That lets code running before config load still get sane numbers.
     */
    public static double health() {
        return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
    }

    public static double damage() {
        return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
    }

    public static double stoneAt() {
        return loaded() ? STONE_AT.get() : DEFAULT_STONE_AT;
    }

    public static int stoneAfterTicks() {
        return loaded() ? STONE_AFTER.get() : DEFAULT_STONE_AFTER;
    }

    public static int stoneTicks() {
        return loaded() ? STONE_TICKS.get() : DEFAULT_STONE_TICKS;
    }

    public static int stoneAgainTicks() {
        return loaded() ? STONE_AGAIN.get() : DEFAULT_STONE_AGAIN;
    }

    public static double stoneDamageTaken() {
        return loaded() ? STONE_DAMAGE_TAKEN.get() : DEFAULT_STONE_DAMAGE_TAKEN;
    }

    public static double forceStoneAt() {
        return loaded() ? FORCE_STONE_AT.get() : DEFAULT_FORCE_STONE_AT;
    }

    public static int heavyBlowsToBreak() {
        return loaded() ? HEAVY_BLOWS.get() : DEFAULT_HEAVY_BLOWS;
    }

    public static int roarStunTicks() {
        return loaded() ? ROAR_STUN.get() : DEFAULT_ROAR_STUN;
    }

    public static double elements() {
        return loaded() ? ELEMENTS.get() : DEFAULT_ELEMENTS;
    }

    /**
     * A non-null HEALTH shows define() has run. The spec check keeps get() from being called
     * before the config file is loaded.
     */
    private static boolean loaded() {
        return HEALTH != null
                && WukongConfig.SPEC != null
                && WukongConfig.SPEC.isLoaded();
    }

    private LangBawBawConfig() {
    }
}
