/*
 * Defines four Forge config values for the Mad Tiger boss under a "mad_tiger" section, and offers
 * getters that read them. Each getter checks whether the config spec has loaded on every call. If
 * it has not, the getter returns the matching DEFAULT_ constant instead.
 */
package com.elneren.wukong.boss.madtiger;

import com.elneren.wukong.WukongConfig;

import net.minecraftforge.common.ForgeConfigSpec;

/** Designer knobs for the Mad Tiger boss. */
public final class MadTigerConfig {
	public static final double DEFAULT_HEALTH = 320.0;
	public static final double DEFAULT_DAMAGE = 15.0;
	public static final double DEFAULT_STAGGER_BLOW = 26.0;
	public static final double DEFAULT_ROCK_DAMAGE = 10.0;

	public static ForgeConfigSpec.DoubleValue HEALTH;
	public static ForgeConfigSpec.DoubleValue DAMAGE;
	public static ForgeConfigSpec.DoubleValue STAGGER_BLOW;
	public static ForgeConfigSpec.DoubleValue ROCK_DAMAGE;

	/**
	 * Called once on the shared builder. Each value is bounded by its defineInRange range, so
	 * maxHealth stays within 20 to 10000. The push and the final pop keep all four keys inside the
	 * "mad_tiger" section.
	 */
	public static void define(ForgeConfigSpec.Builder b) {
		b.comment("Mad Tiger: the Tiger Vanguard's brother, at the bottom of a well in Sandgate Village (Chapter 2), a Yaoguai Chief.").push("mad_tiger");
		HEALTH = b.comment("His health. Takes effect for Mad Tigers called after a change.").defineInRange("maxHealth", DEFAULT_HEALTH, 20.0, 10000.0);
		DAMAGE = b.comment("Damage of a claw swing (the smashes, the boulder and the throw do more).").defineInRange("attackDamage", DEFAULT_DAMAGE, 1.0, 1000.0);
		STAGGER_BLOW = b.comment("A single blow this strong (a charged heavy attack) staggers him for a moment.").defineInRange("staggerBlow", DEFAULT_STAGGER_BLOW, 1.0, 1000.0);
		ROCK_DAMAGE = b.comment("Damage of a rock falling from the ceiling when he roars.").defineInRange("rockDamage", DEFAULT_ROCK_DAMAGE, 0.0, 1000.0);
		b.pop();
	}

	/**
	 * These getters give callers a usable number even before the file is read, so 320.0 is
	 * returned for health until loading finishes.
	 */
	public static double health() { return loaded() ? HEALTH.get() : DEFAULT_HEALTH; }
	public static double damage() { return loaded() ? DAMAGE.get() : DEFAULT_DAMAGE; }
	/**
	 * Cast from the stored double, so a staggerBlow of 26.0 becomes 26.0F.
	 */
	public static float staggerBlow() { return (float) (loaded() ? STAGGER_BLOW.get() : DEFAULT_STAGGER_BLOW); }
	public static float rockDamage() { return (float) (loaded() ? ROCK_DAMAGE.get() : DEFAULT_ROCK_DAMAGE); }

	// Until the spec is defined and loaded, the defaults apply.
	private static boolean loaded() {
		// HEALTH stands in for all four values because define assigns them together. It is still
		// null if define never ran.
		return HEALTH != null && WukongConfig.SPEC != null && WukongConfig.SPEC.isLoaded();
	}

	private MadTigerConfig() {}
}
