/*
 * Declares the boss's settings in a Forge config section and reads them back with fallbacks.
 * define must run on the builder first; it stores each value handle in a static field. Each getter
 * calls loaded() and returns the configured value only when the shared spec exists, is loaded and
 * the handles are set; otherwise it returns the built-in default. The two switches count as on
 * until the config loads.
 */
package com.elneren.wukong.boss.brokenshell;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Settings for the last boss — what remains of the Great Sage: his health and damage, how much
 * health he has again in his second life, how often he dodges, and whether he drains relics and
 * steals healing. Defaults apply until the config is loaded.
 */
public final class BrokenShellConfig {

	/** Default max health of each of his two lives. */
	public static final double DEFAULT_HEALTH = 1100.0;
	/** Default attack damage. */
	public static final double DEFAULT_DAMAGE = 26.0;

	/**
	 * Null until define runs; loaded() checks maxHealth as a stand for all six.
	 */
	private static ForgeConfigSpec.DoubleValue maxHealth;
	private static ForgeConfigSpec.DoubleValue attackDamage;
	private static ForgeConfigSpec.DoubleValue secondLifeHealth;
	private static ForgeConfigSpec.DoubleValue perfectDodgeChance;
	private static ForgeConfigSpec.BooleanValue drainsRelics;
	private static ForgeConfigSpec.BooleanValue stealsHealing;

	/**
	 * The push and pop keep all six keys inside the great_sage_broken_shell section.
	 */
	public static void define(ForgeConfigSpec.Builder builder) {
		builder.comment("The Great Sage's Broken Shell: the last boss, what remains of the Great Sage. He fights with the Great Sage's",
				"own staff and spells, and when his first life runs out he draws on your relics and rises again.").push("great_sage_broken_shell");
		maxHealth = builder.comment("His max health (each of his two lives).")
				.defineInRange("maxHealth", DEFAULT_HEALTH, 1.0, 10000.0);
		attackDamage = builder.comment("His attack damage: each move does a share of it (light blows about half, his heaviest about one and a half).")
				.defineInRange("attackDamage", DEFAULT_DAMAGE, 0.0, 1000.0);
		// The range 0.05 to 1.0 means his second life never starts with less than 5% of max
		// health.
		secondLifeHealth = builder.comment("How much of his max health he has again in his second life (1 = all of it, as in the game).")
				.defineInRange("secondLifeHealth", 1.0, 0.05, 1.0);
		// Allowed range 0 to 1, where 0 turns dodging off; the default is 0.3.
		perfectDodgeChance = builder.comment("The chance that he dodges a blow between his moves, leaving a golden afterimage that bursts",
				"(a little more in his second life). 0 = never.").defineInRange("perfectDodgeChance", 0.3, 0.0, 1.0);
		drainsRelics = builder.comment("In his second life he has drawn on your relics: players near him are weakened (Weakness I).")
				.define("drainsRelics", true);
		stealsHealing = builder.comment("Low on health in his second life, he Immobilizes a player who eats or drinks near him and takes it for himself.")
				.define("stealsHealing", true);
		builder.pop();
	}

	/**
	 * All three checks are needed: the spec may not exist yet, may exist unloaded, or define may
	 * not have run.
	 */
	private static boolean loaded() {
		return WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded() && maxHealth != null;
	}

	public static double health() {
		return loaded() ? maxHealth.get() : DEFAULT_HEALTH;
	}

	public static double damage() {
		return loaded() ? attackDamage.get() : DEFAULT_DAMAGE;
	}

	public static double secondLifeHealth() {
		return loaded() ? secondLifeHealth.get() : 1.0;
	}

	public static double perfectDodgeChance() {
		return loaded() ? perfectDodgeChance.get() : 0.3;
	}

	public static boolean drainsRelics() {
		// Reads as true when not loaded, so the feature is on by default.
		return !loaded() || drainsRelics.get();
	}

	public static boolean stealsHealing() {
		return !loaded() || stealsHealing.get();
	}

	private BrokenShellConfig() {
	}
}
