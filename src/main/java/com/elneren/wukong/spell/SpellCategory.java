package com.elneren.wukong.spell;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * The four spell groups; each maps to one card slot by its ordinal.
 */
public enum SpellCategory {
	MYSTICISM,
	ALTERATION,
	STRAND,
	TRANSFORMATION;

	public static final int COUNT = values().length;

	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * The slot is the ordinal, so reordering constants moves categories between card slots.
	 */
	public int slot() {
		return ordinal();
	}

	public Component displayName() {
		return Component.m_237115_("spell.wukong.category." + id());
	}

	public static SpellCategory ofSlot(int slot) {
		// floorMod wraps any int: -1 gives TRANSFORMATION and 4 gives MYSTICISM.
		return values()[Math.floorMod(slot, COUNT)];
	}
}
