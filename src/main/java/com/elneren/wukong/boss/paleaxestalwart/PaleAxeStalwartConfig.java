/*
 * Keeps the Pale-Axe Stalwart's four tunable numbers. define adds each one as a bounded entry in a
 * "pale_axe_stalwart" section of a shared Forge config builder and keeps the returned handles in
 * static fields. Each accessor reads its handle only after the shared spec has loaded. Before
 * define has run, or before the spec loads, every accessor returns its DEFAULT constant, so
 * callers always get a usable value.
 */
package com.elneren.wukong.boss.paleaxestalwart;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Pale-Axe Stalwart: the Bull King's vanguard with a great pale axe,
 * met in the Woods of Ember (Chapter 5).
 */
public final class PaleAxeStalwartConfig {
	public static final double DEFAULT_HEALTH = 460;
	public static final double DEFAULT_DAMAGE = 19;
	public static final double DEFAULT_YIELD_AT = 0.25;
	public static final double DEFAULT_STAGGER_BLOW = 24;

	public static ForgeConfigSpec.DoubleValue HEALTH;
	public static ForgeConfigSpec.DoubleValue DAMAGE;
	public static ForgeConfigSpec.DoubleValue YIELD_AT;
	public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

	/**
	 * Opens the section, defines each entry with its default and allowed bounds, then pops so that
	 * later definitions on the same builder fall outside this section.
	 */
	public static void define(ForgeConfigSpec.Builder builder) {
		builder.comment("The Pale-Axe Stalwart: the Bull King's vanguard with the"
				+ " great pale axe, met in the Woods of Ember (Chapter 5).").push("pale_axe_stalwart");
		HEALTH = builder.comment("His health. Takes effect for Stalwarts called after a change.")
				.defineInRange("maxHealth", DEFAULT_HEALTH, 20, 10000);
		DAMAGE = builder.comment("Damage of his axe (a sweep does a little less, the leaping slam and the last chops more).")
				.defineInRange("attackDamage", DEFAULT_DAMAGE, 1, 1000);
		// Gives a share of max health, not an absolute amount: with the default 460 health, 0.25
		// corresponds to 115 health. The cap of 0.9 keeps the threshold below full health.
		YIELD_AT = builder.comment(
						"At this share of his health he stops fighting, kneels and talks: beaten, as in the game (a quarter).")
				.defineInRange("yieldAt", DEFAULT_YIELD_AT, 0.0, 0.9);
		STAGGER_BLOW = builder.comment(
						"A single blow this strong (a charged heavy attack) staggers him for a moment.")
				.defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1, 1000);
		builder.pop();
	}

	public static double health() {
		return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
	}

	public static double damage() {
		return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
	}

	public static double yieldAt() {
		return loaded() ? YIELD_AT.get() : DEFAULT_YIELD_AT;
	}

	/**
	 * The cast applies to both branches, so a configured value and the default both come back as
	 * float.
	 */
	public static float staggerBlow() {
		return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
	}

	/**
	 * HEALTH is only non-null once define has run, and define assigns all four handles together,
	 * so checking it covers them all. SPEC is checked for null before isLoaded is called on it.
	 */
	private static boolean loaded() {
		return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
	}

	private PaleAxeStalwartConfig() {
	}
}
