/*
 * Holds Lang-Li-Guhh-Baw's tunable values as Forge config entries and reads them back with safe
 * fallbacks. define must be given the builder while the mod's spec is being built; it opens a
 * lang_li_guhh_baw section, adds six range-checked entries and closes it. Each accessor returns
 * the live config value once the spec is loaded, and otherwise the matching DEFAULT_ constant, so
 * callers may read them at any time.
 */
package com.elneren.wukong.boss.langliguhhbaw;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** The tunable knobs of Lang Li Guhh Baw. Defaults match the built-in constants. */
public final class LangLiGuhhBawConfig {

    /**
     * These defaults are used twice: as the defaults written into the config file, and as the
     * values the accessors return before the config is loaded.
     */
    public static final double DEFAULT_HEALTH = 280.0;
    public static final double DEFAULT_DAMAGE = 13.0;
    public static final double DEFAULT_SHOCK_BUILDUP = 1.0;
    public static final int DEFAULT_SHOCKED_SECONDS = 6;
    public static final double DEFAULT_SHOCKED_DAMAGE_TAKEN = 1.25;
    // after a great leap the roar stuns: how long it leaves you dazed (ticks).
    public static final int DEFAULT_ROAR_DAZE_TICKS = 40;

    /**
     * These stay null until define runs, so they are read only through the accessors below, which
     * check loaded first.
     */
    public static ForgeConfigSpec.DoubleValue HEALTH;
    public static ForgeConfigSpec.DoubleValue DAMAGE;
    public static ForgeConfigSpec.DoubleValue SHOCK_BUILDUP;
    public static ForgeConfigSpec.IntValue SHOCKED_SECONDS;
    public static ForgeConfigSpec.DoubleValue SHOCKED_DAMAGE_TAKEN;
    public static ForgeConfigSpec.IntValue ROAR_DAZE_TICKS;

    public static void define(ForgeConfigSpec.Builder b) {
        // The push here and the pop at the end must stay paired, or entries defined after this
        // method would land inside this section.
        b.comment("Lang-Li-Guhh-Baw: the golden thunder frog, Yaoguai Chief of Sandgate Village (Chapter 2), called from the Keeper's Shrine.")
                .push("lang_li_guhh_baw");
        HEALTH = b.comment("Its health. Takes effect for frogs called after a change.").defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
        DAMAGE = b.comment("Damage of its blows (each move deals a share of it: tongue lashes and thunder tadpoles less, kicks, rams and slams more).").defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
        SHOCK_BUILDUP = b.comment("How fast its thunder (electric tongue, tadpoles, locusts, bombs, lightning) builds up Shock on whoever it hits (1 = as in the game, 0 = never).").defineInRange("shockBuildup", DEFAULT_SHOCK_BUILDUP, 0.0, 10.0);
        SHOCKED_SECONDS = b.comment("How long (seconds) someone stays Shocked once their Shock fills up.").defineInRange("shockedSeconds", DEFAULT_SHOCKED_SECONDS, 0, 60);
        SHOCKED_DAMAGE_TAKEN = b.comment("While Shocked, every blow they take is multiplied by this.").defineInRange("shockedDamageTaken", DEFAULT_SHOCKED_DAMAGE_TAKEN, 1.0, 5.0);
        ROAR_DAZE_TICKS = b.comment("How long (ticks) the roar after its thunder leap leaves those near it dazed (slowed, weak arms).").defineInRange("roarDazeTicks", DEFAULT_ROAR_DAZE_TICKS, 0, 200);
        b.pop();
    }

    public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
    public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
    public static double shockBuildup() { return loaded() ? SHOCK_BUILDUP.get() : DEFAULT_SHOCK_BUILDUP; }
    /**
     * The config holds seconds while callers get ticks: the default 6 seconds gives 6 * 20 = 120
     * ticks, and a setting of 0 gives 0.
     */
    public static int shockedTicks() { return (loaded() ? SHOCKED_SECONDS.get() : DEFAULT_SHOCKED_SECONDS) * 20; }
    public static double shockedDamageTaken() { return loaded() ? SHOCKED_DAMAGE_TAKEN.get() : DEFAULT_SHOCKED_DAMAGE_TAKEN; }
    public static int roarDazeTicks() { return loaded() ? ROAR_DAZE_TICKS.get() : DEFAULT_ROAR_DAZE_TICKS; }

    /**
     * HEALTH is the first entry define assigns, so it serves as the sign that define has run; a
     * null or not-yet-loaded spec also makes every accessor use its default.
     */
    private static boolean loaded() { return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded(); }

    private LangLiGuhhBawConfig() {}
}
