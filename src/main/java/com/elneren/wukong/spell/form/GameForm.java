package com.elneren.wukong.spell.form;

import com.elneren.wukong.boss.daoistmi.DaoistMiRegistry;
import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperRegistry;
import com.elneren.wukong.boss.guangzhi.GuangzhiRegistry;
import com.elneren.wukong.boss.macaquechief.MacaqueChiefRegistry;
import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaRegistry;
import com.elneren.wukong.boss.yellowloong.YellowLoongRegistry;
import com.elneren.wukong.boss.yintiger.YinTigerRegistry;
import com.elneren.wukong.spell.GameSpells;
import com.elneren.wukong.spell.SpellConfig;
import com.elneren.wukong.spell.form.ashenslumber.AshenSlumber;
import com.elneren.wukong.spell.form.azuredome.AzureDome;
import com.elneren.wukong.spell.form.azuredome.AzureDomeRegistry;
import com.elneren.wukong.spell.form.azuredust.AzureDust;
import com.elneren.wukong.spell.form.darkthunder.DarkThunder;
import com.elneren.wukong.spell.form.ebonflow.EbonFlow;
import com.elneren.wukong.spell.form.goldenlining.GoldenLining;
import com.elneren.wukong.spell.form.group3.FormsGroup3Registry;
import com.elneren.wukong.spell.form.hoarfrost.Hoarfrost;
import com.elneren.wukong.spell.form.umbralabyss.UmbralAbyss;
import com.elneren.wukong.spell.form.violethail.VioletHail;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;

/**
 * A form is the transformation version of its spell: it holds its might, recovery, stat
 * multipliers, focus meter, element resistances, the entity type the caster takes on and
 * the moves it performs. Forms register themselves into a lookup keyed by their spell.
 */
public final class GameForm {
	public static final float DRAIN_PER_SECOND = 1.25F;
	public static final float KEEP_ON_REVERT = 0.4F;
	/**
	 * FORMS must be declared above the form constants, because static fields initialise in text
	 * order and each constant's register call writes into this map.
	 */
	private static final Map<GameSpells, GameForm> FORMS = new EnumMap<>(GameSpells.class);

	/**
	 * Constructor order: spell, max might, recovery seconds, health multiplier, damage multiplier,
	 * damage reduction, focus max, segment count, look, moves.
	 */
	public static final GameForm RED_TIDES = register(new GameForm(GameSpells.RED_TIDES, 150.0F, 180.0F, 1.2F, 0.96F,
			0.2F, 100.0F, 3, () -> GuangzhiRegistry.BOSS.get(), new RedTides()).elements(0.3F, -0.2F)
			.ringFocus(4.0F));
	public static final GameForm EBON_FLOW = register(new GameForm(GameSpells.EBON_FLOW, 125.0F, 200.0F, 1.5F, 0.9429F,
			0.333F, 300.0F, 3, () -> YinTigerRegistry.BOSS.get(), new EbonFlow())
			.segmentEnds(60.0F, 150.0F, 300.0F).elements(-0.2F, 0.0F).ringFocus(4.0F));
	public static final GameForm UMBRAL_ABYSS = register(new GameForm(GameSpells.UMBRAL_ABYSS, 150.0F, 180.0F, 1.2F,
			0.96F, 0.2F, 300.0F, 1, () -> MacaqueChiefRegistry.BOSS.get(), new UmbralAbyss())
			.elements(-0.2F, 1.0F).ringFocus(4.0F));
	public static final GameForm HOARFROST = register(new GameForm(GameSpells.HOARFROST, 150.0F, 160.0F, 1.2F, 0.867F,
			0.2F, 300.0F, 3, () -> MonkFromTheSeaRegistry.BOSS.get(), new Hoarfrost())
			.elements(-0.2F, 1.0F).ringFocus(4.0F));
	public static final GameForm AZURE_DOME = register(new GameForm(GameSpells.AZURE_DOME, 150.0F, 300.0F, 1.5F, 0.84F,
			0.2F, 480.0F, 4, () -> AzureDomeRegistry.LOOK.get(), new AzureDome())
			.segmentEnds(100.0F, 210.0F, 330.0F, 480.0F).elements(1.0F, 1.0F));
	public static final GameForm GOLDEN_LINING = register(new GameForm(GameSpells.GOLDEN_LINING, 100.0F, 240.0F, 1.2F,
			0.8444F, 0.2F, 300.0F, 3, () -> YellowLoongRegistry.BOSS.get(), new GoldenLining())
			.elements(0.06F, 0.06F).ringFocus(4.0F).staffFocus(false, 0.25F));
	/**
	 * Focus max 4 over 4 segments gives an even split of one point per segment.
	 */
	public static final GameForm VIOLET_HAIL = register(new GameForm(GameSpells.VIOLET_HAIL, 100.0F, 200.0F, 1.2F,
			0.9125F, 0.2F, 4.0F, 4, () -> DaoistMiRegistry.BOSS.get(), new VioletHail())
			.elements(-0.06F, -0.06F));
	public static final GameForm DARK_THUNDER = register(new GameForm(GameSpells.DARK_THUNDER, 125.0F, 200.0F, 1.2F,
			0.875F, 0.196F, 300.0F, 1, () -> FlamingKeeperRegistry.MA_TIANBA.get(), new DarkThunder())
			.elements(0.0F, 0.067F).ringFocus(4.0F).staffFocus(true, 1.0F));
	public static final GameForm AZURE_DUST = register(new GameForm(GameSpells.AZURE_DUST, 100.0F, 160.0F, 1.5F, 1.0F,
			0.5F, 100.0F, 1, () -> FormsGroup3Registry.AZURE_DUST_LOOK.get(), new AzureDust())
			.elements(1.0F, 1.0F).ringFocus(4.0F));
	public static final GameForm ASHEN_SLUMBER = register(new GameForm(GameSpells.ASHEN_SLUMBER, 150.0F, 180.0F, 1.2F,
			0.9231F, 0.196F, 300.0F, 1, () -> FormsGroup3Registry.ASHEN_SLUMBER_LOOK.get(),
			new AshenSlumber()).elements(1.0F, -0.2F).ringFocus(4.0F).staffFocus(true, 1.0F));

	private final GameSpells spell;
	private final float mightMax;
	/** Time for an exhausted meter to climb back to full, before the common recovery scale. */
	private final float recoverySeconds;
	private final float healthMultiplier;
	private final float damageMultiplier;
	/** Fraction of incoming damage removed (0 = none, 0.5 = half). */
	private final float damageReduction;
	private final float focusMax;
	private final int focusSegments;

	/** The entity type this form turns the casting player into. */
	private final Supplier<EntityType<?>> look;

	/** This form's moves — the action bindings performed while in the form. */
	private final FormMoves moves;

	/** Per-element fire / frost resistance values; 0 = neutral. */
	private float fireResistance;
	private float frostResistance;

	/** The form's ring meter fill rate in points/second; 0 = no generation. */
	private float ringFocusPerSecond;

	/** Whether this form converts staff focus, and the fraction of it kept on revert. */
	private boolean convertsStaffFocus;
	/**
	 * Forms that never call staffFocus keep convertsStaffFocus false and this value at 1.
	 */
	private float staffFocusKept = 1.0F;

	@Nullable
	private float[] segmentEnds;

	private GameForm(GameSpells spell, float mightMax, float recoverySeconds,
			float healthMultiplier, float damageMultiplier, float damageReduction,
			float focusMax, int focusSegments, Supplier<EntityType<?>> look,
			FormMoves moves) {
		this.spell = spell;
		this.mightMax = mightMax;
		this.recoverySeconds = recoverySeconds;
		this.healthMultiplier = healthMultiplier;
		this.damageMultiplier = damageMultiplier;
		this.damageReduction = damageReduction;
		this.focusMax = focusMax;
		this.focusSegments = focusSegments;
		this.look = look;
		this.moves = moves;
	}

	/** @return this form's moves ({@link FormMoves}). */
	public FormMoves moves() {
		return moves;
	}

	/** Set this form's fire and frost resistances — fluent. */
	public GameForm elements(float fire, float frost) {
		this.fireResistance = fire;
		this.frostResistance = frost;
		return this;
	}

	/** Set this form's <b>ring meter</b> fill rate (points/second). */
	public GameForm ringFocus(float perSecond) {
		this.ringFocusPerSecond = perSecond;
		return this;
	}

	public GameForm staffFocus(boolean converts, float kept) {
		this.convertsStaffFocus = converts;
		this.staffFocusKept = kept;
		return this;
	}

	public boolean convertsStaffFocus() {
		return convertsStaffFocus;
	}

	public float staffFocusKept() {
		return staffFocusKept;
	}

	/** Set stepped focus thresholds, one end value per segment. */
	public GameForm segmentEnds(float... ends) {
		this.segmentEnds = ends;
		return this;
	}

	/**
	 * An explicit end wins only for an index inside the array. Any other index falls back to an
	 * even split, so a shorter array still yields ends for the later segments.
	 */
	public float segmentEnd(int index) {
		if (segmentEnds != null && index >= 0 && index < segmentEnds.length) {
			return segmentEnds[index];
		}
		// Even split, e.g. focus max 100 over 3 segments gives 33.3, 66.7 and 100. The max(1, ...)
		// keeps a zero count from dividing by zero.
		return focusMax * (index + 1) / Math.max(1, focusSegments);
	}

	/**
	 * Returns the highest segment whose end is reached, which equals the count of full segments
	 * while the ends ascend. For ends 60, 150, 300, focus 160 gives 2.
	 */
	public int fullSegments(float focus) {
		int full = 0;
		for (int i = 0; i < focusSegments; i++) {
			// The 0.001 slack lets float rounding just below an end, e.g. 149.9995 against 150,
			// still count as full.
			if (focus >= segmentEnd(i) - 0.001F) {
				full = i + 1;
			}
		}
		return full;
	}

	/** @return the fire resistance. */
	public float fireResistance() {
		return fireResistance;
	}

	/** @return the frost resistance. */
	public float frostResistance() {
		return frostResistance;
	}

	/** @return this form's ring-meter fill rate, in points/second. */
	public float ringFocusPerSecond() {
		return ringFocusPerSecond;
	}

	/** Add a form to the lookup map and return it. */
	public static GameForm register(GameForm form) {
		// One form per spell: registering a second form for the same spell replaces the first.
		FORMS.put(form.spell, form);
		return form;
	}

	/** @return the form for {@code spell}, or {@code null} if it has none. */
	@Nullable
	public static GameForm of(@Nullable GameSpells spell) {
		if (spell == null) {
			return null;
		}
		// Touching a static field forces GameForm to initialise, which runs every register call
		// above.
		if (FORMS.isEmpty()) {
			// make sure the static forms have been registered
			RED_TIDES.getClass();
		}
		return FORMS.get(spell);
	}

	/** @return the underlying spell. */
	public GameSpells spell() {
		return spell;
	}

	/** @return the underlying spell's id. */
	public String id() {
		return spell.id();
	}

	/** @return configured maximum might. */
	public float mightMax() {
		return mightMax;
	}

	/** @return ticks a full recovery takes, scaled by the might cooldown config. */
	public int recoveryTicks() {
		// At 20 ticks per second with the config at 1.0, 180 seconds gives 3600 ticks.
		return (int) Math.round(recoverySeconds * 20.0 * SpellConfig.MIGHT_COOLDOWN.get());
	}

	/** @return might added each tick during recovery. */
	public float refillPerTick() {
		int ticks = recoveryTicks();
		// E.g. 150 might over 3600 ticks refills about 0.0417 per tick. A config that rounds to
		// zero ticks or below refills everything in one tick.
		return ticks <= 0 ? mightMax : mightMax / ticks;
	}

	/** @return uniform drain per tick, the same for every form. */
	public float drainPerTick() {
		// With the duration config at 1.0 this is 0.0625 per tick, which at 20 ticks per second is
		// 1.25 per second, the value of DRAIN_PER_SECOND.
		return (float) (0.0625 / SpellConfig.MIGHT_DURATION.get());
	}

	/** What engaging {@code might} costs: the might divided by the configured might duration. */
	public float cost(float might) {
		return (float) (might / SpellConfig.MIGHT_DURATION.get());
	}

	/** @return health multiplier applied while active. */
	public float healthMultiplier() {
		return healthMultiplier;
	}

	/** @return outgoing-attack multiplier. */
	public float damageMultiplier() {
		return damageMultiplier;
	}

	/** @return incoming damage reduction. */
	public float damageReduction() {
		return damageReduction;
	}

	/** @return configured absolute focus maximum. */
	public float focusMax() {
		return focusMax;
	}

	/** @return number of focus meter segments. */
	public int focusSegments() {
		return focusSegments;
	}

	/** @return the entity type this form shapes the casting player into. */
	public EntityType<?> look() {
		return look.get();
	}

	/** Resolve a form from its spell id: {@code GameSpells.byId} → {@code of}. */
	@Nullable
	public static GameForm byId(String id) {
		GameSpells spell = GameSpells.byId(id);
		// Null both for an unknown id and for a spell that has no form.
		return spell == null ? null : of(spell);
	}
}
