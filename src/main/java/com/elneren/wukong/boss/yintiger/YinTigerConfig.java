/*
 * Defines the Yin Tiger's health, swing damage and stagger blow as range-checked values in the
 * "yin_tiger" section of the shared config. Each getter returns the configured value once the
 * config is loaded and the matching DEFAULT_ constant before that, so callers never read an
 * unloaded value.
 */
package com.elneren.wukong.boss.yintiger;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config values of the Yin Tiger.
 */
public final class YinTigerConfig {
	public static final double DEFAULT_HEALTH = 450.0;
	public static final double DEFAULT_DAMAGE = 18.0;
	public static final double DEFAULT_STAGGER_BLOW = 30.0;

	public static ForgeConfigSpec.DoubleValue HEALTH;
	public static ForgeConfigSpec.DoubleValue DAMAGE;
	public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;

	public static void define(ForgeConfigSpec.Builder builder) {
		builder.comment("Yin Tiger: the tiger blacksmith of Zodiac Village (Chapter 3), one of"
						+ " the Six Ding and Six Jia, who duels with his greatsword.")
				.push("yin_tiger");
		// Allowed from 20 to 10000; the comment says existing tigers keep their old health.
		HEALTH = builder.comment("His health. Takes effect for Yin Tigers called after a change.")
				.defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
		DAMAGE = builder.comment("Damage of a swing of his greatsword (his charged cleaves,"
						+ " explosions and the grab do more).")
				.defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
		STAGGER_BLOW = builder.comment("A single blow this strong knocks him off balance (he has"
						+ " a high stagger threshold).")
				.defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
		builder.pop();
	}

	public static double health() {
		return loaded() ? HEALTH.get() : DEFAULT_HEALTH;
	}

	public static double damage() {
		return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE;
	}

	public static float staggerBlow() {
		return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW);
	}

	/**
	 * HEALTH stands for all three values, because define assigns them together. A null HEALTH
	 * means define has not run yet.
	 */
	private static boolean loaded() {
		return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
	}

	private YinTigerConfig() {
	}
}
