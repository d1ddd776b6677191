/*
 * Defines every spell as a constant holding its category, an optional sage power, an implemented
 * flag, an active flag and the bosses that unlock it. Declaration order fixes ordinal, bit() and
 * byOrdinal. id() gives the lowercase name used for translation keys, byId lookups and the generic
 * ready-at key. Transformation spells defer to GameForm: they count as implemented only when a
 * form is registered, and their cooldown is that form's recovery time.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.item.SagePowers;
import com.elneren.wukong.spell.form.GameForm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All spells, grouped by {@link SpellCategory}. Each is unlocked by defeating its boss(es).
 */
public enum GameSpells {
	IMMOBILIZE(SpellCategory.MYSTICISM, SagePowers.Power.IMMOBILIZE, true, true, "bullguard"),
	RING_OF_FIRE(SpellCategory.MYSTICISM, SagePowers.Power.RING_OF_FIRE, true, true, "macaque_chief"),
	SPELL_BINDER(SpellCategory.MYSTICISM, null, true, true, "green_capped_martialist"),
	CLOUD_STEP(SpellCategory.ALTERATION, null, true, true, "black_wind_king"),
	ROCK_SOLID(SpellCategory.ALTERATION, SagePowers.Power.ROCK_SOLID, true, true, "tiger_vanguard"),
	/**
	 * With two guardians, unlockHint joins both names; tiger_vanguard also appears on ROCK_SOLID.
	 */
	A_PLUCK_OF_MANY(SpellCategory.STRAND, SagePowers.Power.HAIR_CLONES, true, true, "tiger_vanguard",
			"stone_vanguard"),
	/**
	 * The only constant with active false; it triggers on death through LifeSavingStrand rather
	 * than being cast.
	 */
	LIFE_SAVING_STRAND(SpellCategory.STRAND, null, true, false, "great_sage_broken_shell"),
	RED_TIDES(SpellCategory.TRANSFORMATION, null, true, true, "guangzhi"),
	AZURE_DUST(SpellCategory.TRANSFORMATION, null, true, true, "man_in_stone"),
	ASHEN_SLUMBER(SpellCategory.TRANSFORMATION, null, true, true, "captain_lotus_vision"),
	EBON_FLOW(SpellCategory.TRANSFORMATION, null, true, true, "yin_tiger"),
	HOARFROST(SpellCategory.TRANSFORMATION, null, true, true, "monk_from_the_sea"),
	UMBRAL_ABYSS(SpellCategory.TRANSFORMATION, null, true, true, "yellowbrow"),
	VIOLET_HAIL(SpellCategory.TRANSFORMATION, null, true, true, "daoist_mi"),
	GOLDEN_LINING(SpellCategory.TRANSFORMATION, null, true, true, "yellow_loong"),
	DARK_THUNDER(SpellCategory.TRANSFORMATION, null, true, true, "keeper_of_flaming_mountains"),
	/**
	 * Inserting or reordering constants shifts each ordinal, and with it the bit() masks,
	 * byOrdinal results and the order that of() returns.
	 */
	AZURE_DOME(SpellCategory.TRANSFORMATION, null, true, true, "four_heavenly_kings");

	public static final int COUNT = values().length;

	private final SpellCategory category;
	@Nullable
	private final SagePowers.Power power;
	private final boolean implemented;
	/** false = a passive spell that is not cast directly. */
	private final boolean active;
	/** The boss(es) whose defeat unlocks it. */
	private final List<ResourceLocation> guardians = new ArrayList<>();

	GameSpells(SpellCategory category, @Nullable SagePowers.Power power, boolean implemented,
			boolean active, String... guardians) {
		this.category = category;
		this.power = power;
		this.implemented = implemented;
		this.active = active;
		for (String guardian : guardians) {
			this.guardians.add(ResourceLocation.fromNamespaceAndPath("wukong", guardian));
		}
	}

	/**
	 * e.g. A_PLUCK_OF_MANY gives "a_pluck_of_many"; Locale.ROOT keeps the result independent of
	 * the default locale.
	 */
	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	public SpellCategory category() {
		return category;
	}

	public boolean isForm() {
		return category == SpellCategory.TRANSFORMATION;
	}

	/** The sage power this spell wraps, or null if it has none. */
	@Nullable
	public SagePowers.Power power() {
		return power;
	}

	/** Implemented; a form additionally needs a registered {@link GameForm}. */
	public boolean implemented() {
		// Every transformation constant passes true, so its result rests on GameForm.of: HOARFROST
		// without a registered form reports false and of() leaves it out.
		return implemented && (!isForm() || GameForm.of(this) != null);
	}

	/** Whether the spell is cast actively. */
	public boolean active() {
		return active;
	}

	public List<ResourceLocation> bosses() {
		return guardians;
	}

	@Nullable
	public GameForm form() {
		return isForm() ? GameForm.of(this) : null;
	}

	public Component displayName() {
		return Component.m_237115_("spell.wukong." + id());
	}

	public Component description() {
		return Component.m_237115_("spell.wukong." + id() + ".desc");
	}

	/** "Defeat X" — names the boss(es) that unlock this spell. */
	public Component unlockHint() {
		Component names = null;
		for (ResourceLocation guardian : guardians) {
			// Ids with no registered entity type fall back to their plain path text, e.g.
			// "stone_vanguard".
			EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(guardian);
			Component name = type == null ? Component.m_237113_(guardian.m_135815_())
					: type.m_20676_();
			// Each later name is wrapped with the chain so far under gui.wukong.spells.and, so
			// three bosses would nest as and(and(a, b), c).
			names = names == null ? name.m_6881_()
					: Component.m_237110_("gui.wukong.spells.and", names, name);
		}
		// With no guardians, names stays null and an empty component fills the defeat message.
		return Component.m_237110_("gui.wukong.spells.defeat",
				names == null ? Component.m_237119_() : names);
	}

	/** Cooldown in ticks; forms use their recovery time, or 0 without a form. */
	public int cooldownTicks() {
		return switch (this) {
			case IMMOBILIZE -> WukongConfig.ticks(WukongConfig.IMMOBILIZE_COOLDOWN);
			case RING_OF_FIRE -> WukongConfig.ticks(WukongConfig.RING_COOLDOWN);
			case ROCK_SOLID -> WukongConfig.ticks(WukongConfig.ROCK_COOLDOWN);
			case A_PLUCK_OF_MANY -> WukongConfig.ticks(WukongConfig.CLONE_COOLDOWN);
			case CLOUD_STEP -> WukongConfig.ticks(SpellConfig.CLOUD_STEP_COOLDOWN);
			case SPELL_BINDER -> WukongConfig.ticks(SpellConfig.BINDER_COOLDOWN);
			case LIFE_SAVING_STRAND -> WukongConfig.ticks(SpellConfig.STRAND_COOLDOWN);
			// Only transformation spells reach this branch, since every other constant has its own
			// case; one with no registered form gets 0.
			default -> form() == null ? 0 : form().recoveryTicks();
		};
	}

	/** Data key holding this spell's ready-at tick; the four power spells use fixed keys. */
	public String readyAtKey() {
		return switch (this) {
			case IMMOBILIZE -> "wukong.immobilizeReadyAt";
			case RING_OF_FIRE -> "wukong.ringOfFireReadyAt";
			case ROCK_SOLID -> "wukong.rockSolidReadyAt";
			case A_PLUCK_OF_MANY -> "wukong.hairClonesReadyAt";
			// e.g. RED_TIDES maps to "wukong.spell.red_tides.readyAt".
			default -> "wukong.spell." + id() + ".readyAt";
		};
	}

	@Nullable
	public static GameSpells byId(String id) {
		// Linear scan with an exact, case-sensitive match, so "IMMOBILIZE" or null returns null.
		for (GameSpells spell : values()) {
			if (spell.id().equals(id)) {
				return spell;
			}
		}
		return null;
	}

	@Nullable
	public static GameSpells byOrdinal(int ordinal) {
		// Out-of-range values return null instead of throwing, e.g. 17 or -1 with the current 17
		// constants.
		return ordinal < 0 || ordinal >= COUNT ? null : values()[ordinal];
	}

	/** Implemented spells of a category, in declaration order. */
	public static List<GameSpells> of(SpellCategory category) {
		// Builds a fresh list on each call; unimplemented spells are skipped, so a category can
		// yield an empty list.
		List<GameSpells> list = new ArrayList<>();
		for (GameSpells spell : values()) {
			if (spell.category == category && spell.implemented()) {
				list.add(spell);
			}
		}
		return list;
	}

	public int bit() {
		// e.g. RING_OF_FIRE is 1 << 1 = 2 and AZURE_DOME is 1 << 16 = 65536; masks stay distinct
		// only up to 32 constants, because int shifts wrap at 32.
		return 1 << ordinal();
	}
}
