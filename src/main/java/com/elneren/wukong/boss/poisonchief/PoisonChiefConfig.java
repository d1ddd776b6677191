/*
 * Keeps the Poison Chief's six tunable numbers: health, damage, two poison-sac settings, the mist
 * and its elemental damage factor. define adds each one as a bounded entry in a "poison_chief"
 * section of a shared Forge config builder and keeps the handles in static fields. Each accessor
 * reads its handle only after the shared spec has loaded, and otherwise returns its DEFAULT
 * constant. Several values are multipliers of the damage value rather than amounts.
 */
package com.elneren.wukong.boss.poisonchief;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Poison Chief: the stone figure that walks with the tree on its head,
 * Yaoguai Chief of Chapter 6, called from the Keeper's Shrine.
 */
public final class PoisonChiefConfig {
	public static final double DEFAULT_HEALTH = 530;
	public static final double DEFAULT_DAMAGE = 21;
	/**
	 * Multiplies attack damage: with the defaults, 0.45 × 21 gives 9.45 damage from a burst.
	 */
	public static final double DEFAULT_SAC_BURST = 0.45;
	/**
	 * Counted in game ticks: 60 ticks is three seconds at the standard 20 ticks per second. Zero
	 * is allowed by its range.
	 */
	public static final int DEFAULT_POISON_TICKS = 60;
	/**
	 * Also a multiplier of attack damage, applied every second: with the defaults, 0.08 × 21 gives
	 * 1.68 damage per second.
	 */
	public static final double DEFAULT_MIST = 0.08;
	// BWIKI: resistance 999, damage factor 0.13 against fire, lightning, frost and magic
	public static final double DEFAULT_ELEMENTS = 0.13;

	public static ForgeConfigSpec.DoubleValue HEALTH;
	public static ForgeConfigSpec.DoubleValue DAMAGE;
	public static ForgeConfigSpec.DoubleValue SAC_BURST;
	public static ForgeConfigSpec.IntValue POISON_TICKS;
	public static ForgeConfigSpec.DoubleValue MIST;
	public static ForgeConfigSpec.DoubleValue ELEMENTS;

	/**
	 * Opens the section, defines all six entries with their defaults and bounds, then pops so that
	 * later definitions on the same builder fall outside this section.
	 */
	public static void define(ForgeConfigSpec.Builder builder) {
		builder.comment("The Poison Chief: the walking cliff rock with a tree on"
				+ " top, Yaoguai Chief of Chapter 6, called from the Keeper's Shrine.").push("poison_chief");
		HEALTH = builder.comment("Its health. Takes effect for chiefs called after a change.")
				.defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
		DAMAGE = builder.comment("Damage of its blows (its slams and landing hit harder, its swipe and roots a little less).")
				.defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
		SAC_BURST = builder.comment("A bursting poison sac: what it does to whoever is close, times its attack damage.")
				.defineInRange("sacBurst", DEFAULT_SAC_BURST, 0.0, 5.0);
		POISON_TICKS = builder.comment("How long a bursting sac poisons (ticks; Poison II).")
				.defineInRange("sacPoisonTicks", DEFAULT_POISON_TICKS, 0, 1200);
		MIST = builder.comment("Its poison mist: what it does every second to whoever stands in it, times its attack damage (it also poisons them).")
				.defineInRange("mist", DEFAULT_MIST, 0.0, 5.0);
		ELEMENTS = builder.comment("It is stone: fire, lightning, frost and magic hurt it this many times as much (BWIKI: resistance 999, damage factor 0.13).")
				.defineInRange("elementalDamageTaken", DEFAULT_ELEMENTS, 0.0, 1.0);
		builder.pop();
	}

	public static double health() {
		return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
	}

	public static double damage() {
		return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
	}

	public static double sacBurst() {
		return loaded() ? SAC_BURST.get() : DEFAULT_SAC_BURST;
	}

	/**
	 * The sac's poison duration is kept as an IntValue, so this returns a whole tick count without
	 * a cast.
	 */
	public static int poisonTicks() {
		return loaded() ? POISON_TICKS.get() : DEFAULT_POISON_TICKS;
	}

	public static double mist() {
		return loaded() ? MIST.get() : DEFAULT_MIST;
	}

	public static double elements() {
		return loaded() ? ELEMENTS.get() : DEFAULT_ELEMENTS;
	}

	/**
	 * HEALTH stays null until define runs, and define assigns all six handles together, so
	 * checking it covers them all. SPEC is checked for null before isLoaded is called on it.
	 */
	private static boolean loaded() {
		return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
	}

	private PoisonChiefConfig() {
	}
}
