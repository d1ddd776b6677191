/*
 * Connects the Traveloptics mobs and bosses to the morph system, so a player in one of their forms
 * can list and use that creature's powers. Static tables map each creature class and phase to
 * single-spell powers, multi-spell combos, a potion drink and a tome summon. The `powers` methods
 * build power id lists from these tables, and `use` resolves an id against the same tables to cast
 * spells and return a wait in ticks, where 0 means nothing was done. Bosses with their own
 * mechanics are handed to their helper classes. `tick` advances the shared cast and potion state
 * and each boss's state every tick, and `reset` clears all of it, including the test wizard's
 * turning countdown in `TURNING`.
 */
package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.entity.mobs.EnragedDeadKingBoss;
import com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster.AquaGrandmasterEntity;
import com.gametechbc.traveloptics.entity.mobs.aquamancer.AquamancerEntity;
import com.gametechbc.traveloptics.entity.mobs.fading_mage.AbstractFadingMageEntity;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;
import com.gametechbc.traveloptics.entity.mobs.snow_fox.SnowFoxEntity;
import com.gametechbc.traveloptics.entity.mobs.testwizard.TestWizardEntity;
import com.gametechbc.traveloptics.entity.mobs.void_tome.VoidTomeEntity;
import com.gametechbc.traveloptics.entity.mobs.voidshelf_golem.VoidshelfGolemEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import com.gametechbc.traveloptics.init.TravelopticsSpells;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;

/**
 * Creature compat for Traveloptics: spell tables, combos and special powers for its mobs and bosses.
 */
final class TravelOpticsCompat implements CreatureCompat {

    /**
     * Checked in `isCreature`: only ids whose `m_135827_()` value equals this string are filtered
     * by path; all other ids are accepted.
     */
    static final String MOD = "traveloptics";

    /** How many void tomes a tome summon may have out at once. */
    private static final int MAX_TOMES = 5;

    /** Traveloptics entity paths that are not creatures. */
    private static final Set<String> NOT_CREATURES = Set.of("painting", "lab_computer", "end_portal_visual",
            "sword_cut", "flying_block", "asteroid", "asteroid_impact_crater", "soul_apex_entity",
            "fox_confluct_statue", "the_nightwarden_defeated");

    /** Combo power: two Magic Missiles, then a Magic Arrow. */
    static final String COMBO_MISSILES = "to_combo_missiles";

    /** Combo power: Magic Arrow, then Vortex Punch. */
    static final String COMBO_ARROW_PUNCH = "to_combo_arrow_punch";

    /**
     * One power in a spell table. `spell` is null only for the tome summon; `byQuality` selects
     * whether `low`/`high` are fractions of the spell's maximum level or absolute levels; `casts`
     * is how many casts one use fires; `cooldown` is either the returned wait or, for a barrage,
     * the draw value passed to `barrageWait`.
     */
    private record Power(String id, @Nullable Supplier<AbstractSpell> spell, boolean byQuality, float low,
            float high, int casts, int cooldown, boolean barrage) {

        /** The range point a single cast lands at, clamped to the spell's own minimum. */
        int level(AbstractSpell spell) {
            // Both table kinds use the midpoint of the range: for example 0.1 to 0.4 gives 0.25,
            // and 5 to 8 gives 6.5.
            float middle = (low + high) / 2.0f;
            // With quality scaling a spell of max level 10 at 0.25 gives (int) 2.5 = 2; an
            // absolute 6.5 truncates to 6; either result is raised to the spell's minimum level if
            // lower.
            return Math.max(spell.getMinLevel(), byQuality ? (int) (spell.getMaxLevel() * middle) : (int) middle);
        }
    }

    /**
     * Quality-scaled single cast; `use` returns its cooldown directly once the cast succeeds.
     */
    private static Power wizard(String id, Supplier<AbstractSpell> spell, float low, float high, int cooldown) {
        return new Power(id, spell, true, low, high, 1, cooldown, false);
    }

    /**
     * Absolute-level single cast, returning the cooldown directly like `wizard`.
     */
    private static Power single(String id, Supplier<AbstractSpell> spell, int low, int high, int cooldown) {
        return new Power(id, spell, false, low, high, 1, cooldown, false);
    }

    /**
     * Absolute-level power firing `casts` casts per use; `draw` goes into the cooldown slot and
     * `use` passes it to `TravelOpticsCasts.barrageWait` instead of returning it.
     */
    private static Power barrage(String id, Supplier<AbstractSpell> spell, int low, int high, int casts, int draw) {
        return new Power(id, spell, false, low, high, casts, draw, true);
    }

    /**
     * Spells cast one after another, {@code gap} ticks apart, each at a level scaled from the spell's maximum.
     * The action returns {@link #waits()} ticks.
     */
    private record Combo(String id, java.util.List<Supplier<AbstractSpell>> spells, float low, float high,
            int gap, int cooldown) {

        /** The range point each cast lands at, clamped to its own spell's minimum. */
        int level(AbstractSpell spell) {
            // Same midpoint rule as `Power.level`, always quality-scaled: 0.60 to 0.80 gives 0.70,
            // so a spell with max level 10 is cast at 7.
            return Math.max(spell.getMinLevel(), (int) (spell.getMaxLevel() * ((low + high) / 2.0f)));
        }

        /** How long the whole combo holds the cooldown back: the gaps between casts, then the rest. */
        int waits() {
            // For the three-spell missile combo with a 40 tick gap and 80 cooldown: 2 * 40 + 80 =
            // 160 ticks.
            return (spells.size() - 1) * gap + cooldown;
        }
    }

    /**
     * Returned by `combos` for a void tome at every phase.
     */
    private static final java.util.List<Combo> VOID_TOME_COMBOS = java.util.List.of(
            new Combo(COMBO_MISSILES,
                    java.util.List.of(() -> SpellRegistry.MAGIC_MISSILE_SPELL.get(),
                            () -> SpellRegistry.MAGIC_MISSILE_SPELL.get(),
                            () -> SpellRegistry.MAGIC_ARROW_SPELL.get()),
                    0.60f, 0.80f, 40, 80));

    /**
     * Returned by `combos` only at phase 0; a 1.0 to 1.2 range gives a midpoint of 1.1 times each
     * spell's maximum.
     */
    private static final java.util.List<Combo> NIGHTWARDEN_COMBOS = java.util.List.of(
            new Combo(COMBO_MISSILES,
                    java.util.List.of(() -> SpellRegistry.MAGIC_MISSILE_SPELL.get(),
                            () -> SpellRegistry.MAGIC_MISSILE_SPELL.get(),
                            () -> SpellRegistry.MAGIC_ARROW_SPELL.get()),
                    1.0f, 1.2f, 40, 80),
            new Combo(COMBO_ARROW_PUNCH,
                    java.util.List.of(() -> SpellRegistry.MAGIC_ARROW_SPELL.get(),
                            () -> TravelopticsSpells.VORTEX_PUNCH_SPELL.get()),
                    1.0f, 1.2f, 40, 80));

    /**
     * Rows are listed in the order `powersIn` reports their ids; `use` matches the first row whose
     * id equals the requested power.
     */
    private static final java.util.List<Power> AQUAMANCER = java.util.List.of(
            wizard("to_hydroshot", () -> TravelopticsSpells.HYDROSHOT_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_flood_slash", () -> TravelopticsSpells.FLOOD_SLASH_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_bubble_spray", () -> TravelopticsSpells.BUBBLE_SPRAY_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_rainfall", () -> TravelopticsSpells.RAINFALL_SPELL.get(), 0.1f, 0.4f, 50),
            barrage("to_ball_lightning", () -> SpellRegistry.BALL_LIGHTNING_SPELL.get(), 3, 6, 1, 100),
            single("to_shockwave", () -> SpellRegistry.SHOCKWAVE_SPELL.get(), 5, 8, 400));

    /**
     * Table for the grandmaster at every phase, since `table` ignores the phase for it.
     */
    private static final java.util.List<Power> AQUA_GRANDMASTER = java.util.List.of(
            barrage("to_ball_lightning", () -> SpellRegistry.BALL_LIGHTNING_SPELL.get(), 6, 7, 1, 100),
            barrage("to_aqua_missiles", () -> TravelopticsSpells.AQUA_MISSILES_SPELL.get(), 3, 4, 1, 200),
            wizard("to_hydroshot", () -> TravelopticsSpells.HYDROSHOT_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_flood_slash", () -> TravelopticsSpells.FLOOD_SLASH_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_bubble_spray", () -> TravelopticsSpells.BUBBLE_SPRAY_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_tidal_grasp", () -> TravelopticsSpells.TIDAL_GRASP_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_ascension", () -> SpellRegistry.ASCENSION_SPELL.get(), 0.1f, 0.4f, 50),
            wizard("to_rainfall", () -> TravelopticsSpells.RAINFALL_SPELL.get(), 0.1f, 0.4f, 50),
            single("to_tsunami", () -> TravelopticsSpells.TSUNAMI_SPELL.get(), 3, 4, 400));

    /**
     * One power at a fixed level 1 (midpoint of 1 and 1), returning 400 ticks after a successful
     * cast.
     */
    private static final java.util.List<Power> VOID_TOME = java.util.List.of(
            single("to_orbital_void", () -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 1, 1, 400));

    /**
     * Because `spell` is null, `use` routes this row to `TravelOpticsCasts.summonTome` and
     * `tomeWait` rather than casting.
     */
    private static final java.util.List<Power> VOIDSHELF_GOLEM = java.util.List.of(
            // summons void tomes; no spell behind it
            new Power("to_void_tomes", null, false, 0f, 0f, 1, 200, false));

    /**
     * Used only at phase 0; later phases get an empty table, and their power ids come from
     * `TravelOpticsNightwarden.pool`.
     */
    private static final java.util.List<Power> NIGHTWARDEN = java.util.List.of(
            single("to_orbital_void", () -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 3, 4, 400));

    /**
     * Dead King table for phase 0; every other phase uses `ENRAGED_DEAD_KING_FINAL`.
     */
    private static final java.util.List<Power> ENRAGED_DEAD_KING_ONE = java.util.List.of(
            barrage("to_wither_skull", () -> SpellRegistry.WITHER_SKULL_SPELL.get(), 3, 4, 3, 70),
            barrage("to_cursed_revenants", () -> TravelopticsSpells.CURSED_REVENANTS_SPELL.get(), 4, 5, 1, 400),
            barrage("to_blood_step", () -> SpellRegistry.BLOOD_STEP_SPELL.get(), 1, 1, 1, 100),
            wizard("to_stele_cascade", () -> TravelopticsSpells.STELE_CASCADE_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_blood_slash", () -> SpellRegistry.BLOOD_SLASH_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_wither_skull_single", () -> SpellRegistry.WITHER_SKULL_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_blood_howl", () -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_ashen_breath", () -> TravelopticsSpells.ASHEN_BREATH.get(), 0.7f, 0.9f, 55),
            wizard("to_acid_orb", () -> SpellRegistry.ACID_ORB_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_fang_strike", () -> SpellRegistry.FANG_STRIKE_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_blood_step_defense", () -> SpellRegistry.BLOOD_STEP_SPELL.get(), 0.7f, 0.9f, 55),
            wizard("to_acupuncture", () -> SpellRegistry.ACUPUNCTURE_SPELL.get(), 0.7f, 0.9f, 55),
            single("to_blackout", () -> TravelopticsSpells.BLACKOUT_SPELL.get(), 3, 3, 30)
    );

    /**
     * Table for every Dead King phase other than 0; the quality rows use 1.0 to 1.0, so each cast
     * is at the spell's maximum level.
     */
    private static final java.util.List<Power> ENRAGED_DEAD_KING_FINAL = java.util.List.of(
            barrage("to_blood_howl_barrage", () -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 3, 3, 4, 60),
            barrage("to_nocturnal_swarm", () -> TravelopticsSpells.NOCTURNAL_SWARM_SPELL.get(), 4, 6, 1, 400),
            barrage("to_meteor_storm", () -> TravelopticsSpells.METEOR_STORM.get(), 4, 4, 1, 600),
            wizard("to_aerial_collapse", () -> TravelopticsSpells.AERIAL_COLLAPSE.get(), 1.0f, 1.0f, 55),
            wizard("to_stele_cascade", () -> TravelopticsSpells.STELE_CASCADE_SPELL.get(), 1.0f, 1.0f, 55),
            wizard("to_blood_slash", () -> SpellRegistry.BLOOD_SLASH_SPELL.get(), 1.0f, 1.0f, 55),
            wizard("to_rainfall", () -> TravelopticsSpells.RAINFALL_SPELL.get(), 1.0f, 1.0f, 55),
            wizard("to_blood_howl", () -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 1.0f, 1.0f, 55),
            wizard("to_ashen_breath", () -> TravelopticsSpells.ASHEN_BREATH.get(), 1.0f, 1.0f, 55),
            wizard("to_acupuncture", () -> SpellRegistry.ACUPUNCTURE_SPELL.get(), 1.0f, 1.0f, 55),
            wizard("to_blood_step", () -> SpellRegistry.BLOOD_STEP_SPELL.get(), 1.0f, 1.0f, 55),
            single("to_blackout", () -> TravelopticsSpells.BLACKOUT_SPELL.get(), 5, 5, 30)
    );

    /**
     * Test wizard table for every phase except 1.
     */
    private static final java.util.List<Power> DEBUG_WIZARD_ONE = java.util.List.of(
            barrage("to_vortex_punch", () -> TravelopticsSpells.VORTEX_PUNCH_SPELL.get(), 3, 6, 1, 100),
            wizard("to_icicle", () -> SpellRegistry.ICICLE_SPELL.get(), 0.8f, 1.0f, 50),
            wizard("to_blood_howl", () -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 0.8f, 1.0f, 50),
            wizard("to_stele_cascade", () -> TravelopticsSpells.STELE_CASCADE_SPELL.get(), 0.8f, 1.0f, 50),
            wizard("to_orbital_void", () -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 0.8f, 1.0f, 50),
            wizard("to_aerial_collapse", () -> TravelopticsSpells.AERIAL_COLLAPSE.get(), 0.8f, 1.0f, 50),
            wizard("to_burning_dash", () -> SpellRegistry.BURNING_DASH_SPELL.get(), 0.8f, 1.0f, 50),
            single("to_abyssal_blast", () -> TravelopticsSpells.ABYSSAL_BLAST_SPELL.get(), 3, 6, 400)
    );

    /**
     * Test wizard table for phase 1; the midpoint here is 1.25, so a spell with max level 8 is
     * cast at (int) 10.0 = 10.
     */
    private static final java.util.List<Power> DEBUG_WIZARD_TWO = java.util.List.of(
            barrage("to_cursed_minefield", () -> TravelopticsSpells.CURSED_MINEFIELD_SPELL.get(), 5, 7, 1, 200),
            wizard("to_fireball", () -> SpellRegistry.FIREBALL_SPELL.get(), 1.2f, 1.3f, 40),
            wizard("to_aerial_collapse", () -> TravelopticsSpells.AERIAL_COLLAPSE.get(), 1.2f, 1.3f, 40),
            wizard("to_aqua_missiles", () -> TravelopticsSpells.AQUA_MISSILES_SPELL.get(), 1.2f, 1.3f, 40),
            wizard("to_halberd_horizon", () -> TravelopticsSpells.HALBERD_HORIZON.get(), 1.2f, 1.3f, 40),
            wizard("to_tidal_grasp", () -> TravelopticsSpells.TIDAL_GRASP_SPELL.get(), 1.2f, 1.3f, 40),
            wizard("to_orbital_void", () -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 1.2f, 1.3f, 40),
            wizard("to_blood_step", () -> SpellRegistry.BLOOD_STEP_SPELL.get(), 1.2f, 1.3f, 40),
            wizard("to_spectral_blink", () -> TravelopticsSpells.SPECTRAL_BLINK_SPELL.get(), 1.2f, 1.3f, 40),
            single("to_tidal_grasp_single", () -> TravelopticsSpells.TIDAL_GRASP_SPELL.get(), 3, 6, 200)
    );

    /** Ticks the test wizard spends turning into its second phase before it is healed. */
    static final int TURN_TICKS = 10;

    /**
     * Ticks left in each player's test wizard turn; an entry exists only while that turn is
     * running. While present, `use` returns 0 for every table, combo and potion power. The entry
     * is removed by `turn` when the countdown ends and by `reset`.
     */
    private static final Map<ServerPlayer, Integer> TURNING = new WeakHashMap<>();

    /** Persistent-data flag: this form granted the player flight. */
    private static final String GAVE_FLIGHT = "wukong.formFlight";

    /**
     * Registers the six helper event handlers on the Forge bus before handing back the compat
     * instance.
     */
    static CreatureCompat create() {
        MinecraftForge.EVENT_BUS.register(new TravelOpticsStandIn());
        MinecraftForge.EVENT_BUS.register(new TravelOpticsZaevorath());
        MinecraftForge.EVENT_BUS.register(new TravelOpticsNightwarden());
        MinecraftForge.EVENT_BUS.register(new TravelOpticsUntouchable());
        MinecraftForge.EVENT_BUS.register(new TravelOpticsPassives());
        MinecraftForge.EVENT_BUS.register(new TravelOpticsSnowFox());
        return new TravelOpticsCompat();
    }

    /** The spell table of this creature at this phase, or null if it has none. */
    @Nullable
    private static java.util.List<Power> table(LivingEntity creature, int phase) {
        // The phase matters only for the three bosses below; every other listed class gets the
        // same table at any phase.
        if (creature instanceof AquamancerEntity) return AQUAMANCER;
        if (creature instanceof AquaGrandmasterEntity) return AQUA_GRANDMASTER;
        if (creature instanceof VoidTomeEntity) return VOID_TOME;
        if (creature instanceof VoidshelfGolemEntity) return VOIDSHELF_GOLEM;
        // Later phases return an empty list rather than null, so the boss stays a table creature
        // with no table powers.
        if (creature instanceof NightwardenBossEntity) return phase == 0 ? NIGHTWARDEN : java.util.List.of();
        // Phase 0 selects the first table; any other phase value selects the final one.
        if (creature instanceof EnragedDeadKingBoss) return phase == 0 ? ENRAGED_DEAD_KING_ONE : ENRAGED_DEAD_KING_FINAL;
        // Only phase 1 selects the second table; 0 and any other value fall back to the first.
        if (creature instanceof TestWizardEntity) return phase == 1 ? DEBUG_WIZARD_TWO : DEBUG_WIZARD_ONE;
        // Null tells `powersIn`, `use` and `knows` that this creature has no spell table.
        return null;
    }

    /** The combos this creature can cast at this phase, if any. */
    private static java.util.List<Combo> combos(LivingEntity creature, int phase) {
        // Returns an empty list rather than null, so callers can loop over the result without a
        // check.
        if (creature instanceof VoidTomeEntity) return VOID_TOME_COMBOS;
        if (creature instanceof NightwardenBossEntity && phase == 0) return NIGHTWARDEN_COMBOS;
        return java.util.List.of();
    }

    /** Creatures that can drink potions. */
    private static boolean drinks(LivingEntity creature) {
        return creature instanceof AquamancerEntity || creature instanceof AquaGrandmasterEntity
                || creature instanceof TestWizardEntity;
    }

    /** Ticks a potion drink takes: shorter for the test wizard in its second phase. */
    private static int pause(LivingEntity creature, int phase) {
        // The test wizard's phase 1 drinks in 40 ticks; every other drinking creature and phase
        // takes 50.
        return creature instanceof TestWizardEntity && phase == 1 ? 40 : 50;
    }

    /**
     * Builds the power ids for a creature at a given phase; the order of the list is the order the
     * ids are appended below.
     */
    private static java.util.List<String> powersIn(LivingEntity creature, int phase) {
        // The Confluct check comes first, so a creature it recognises never reaches the table
        // lookups below.
        if (TravelOpticsConfluct.knows(creature)) return TravelOpticsConfluct.powers();
        if (creature instanceof ZaevorathBossEntity) return TravelOpticsZaevorath.powers(phase);
        if (creature instanceof SnowFoxEntity) return java.util.List.of("to_snow_fox_call");
        // Fading mages are recognised by `knows` but have no powers here.
        if (creature instanceof AbstractFadingMageEntity) return java.util.List.of();
        List<String> ids = new ArrayList<>();
        var table = table(creature, phase);
        if (table != null) table.forEach(power -> ids.add(power.id()));
        // At phase 0 the Nightwarden lists its orbital void row, its tome power and then its two
        // combos; at later phases its table is empty, so only the pool's ids are listed.
        if (creature instanceof NightwardenBossEntity) {
            if (phase == 0) {
                ids.add("to_nightwarden_void_tomes");
            } else {
                TravelOpticsNightwarden.pool(phase).forEach(type -> ids.add(TravelOpticsNightwarden.power(type)));
            }
        }
        combos(creature, phase).forEach(combo -> ids.add(combo.id()));
        // The Dead King's melee blows are appended after its table and combo ids.
        if (creature instanceof EnragedDeadKingBoss) ids.addAll(TravelOpticsDeadKing.blows());
        // The potion power always comes last, for the three classes accepted by `drinks`.
        if (drinks(creature)) ids.add("to_drink_potion");
        return ids;
    }

    /** The phase the player's form of this creature is in. */
    private static int phaseOf(ServerPlayer player, LivingEntity creature) {
        // Zaevorath and the Nightwarden keep their phase in per-player helper state; every other
        // form reads it from the morph look.
        if (creature instanceof ZaevorathBossEntity) return TravelOpticsZaevorath.phase(player);
        if (creature instanceof NightwardenBossEntity) return TravelOpticsNightwarden.phase(player);
        return TravelOpticsPhase.phase(MorphTools.look(player));
    }

    @Override
    public boolean knows(LivingEntity creature) {
        // A phase-0 table covers the seven table classes; the Nightwarden qualifies here even
        // though its later phases return an empty table.
        return table(creature, 0) != null
                || TravelOpticsConfluct.knows(creature)
                || creature instanceof ZaevorathBossEntity
                || creature instanceof SnowFoxEntity
                || creature instanceof AbstractFadingMageEntity;
    }

    @Override
    public boolean isCreature(EntityType<?> type) {
        // Ids whose `m_135827_()` value is not `MOD` count as creatures without any further check.
        ResourceLocation id = EntityType.m_20613_(type);
        if (!MOD.equals(id.m_135827_())) return true;
        String path = id.m_135815_();
        // Traveloptics paths are rejected when they start with "summoned_", contain "clone"
        // anywhere, or appear in `NOT_CREATURES`.
        return !path.startsWith("summoned_") && !path.contains("clone") && !NOT_CREATURES.contains(path);
    }

    @Override
    public List<String> powers(LivingEntity creature) {
        // Phase read from the creature itself, for callers that have no player form.
        return powersIn(creature, TravelOpticsPhase.phaseOf(creature));
    }

    @Override
    public List<String> powers(LivingEntity creature, ServerPlayer player) {
        // Phase read from the player's form state through `phaseOf`.
        return powersIn(creature, phaseOf(player, creature));
    }

    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // Each guard below returns a wait in ticks or 0 for "did nothing"; the order matters
        // because earlier branches return before the turning, busy and drinking checks further
        // down.
        if (TravelOpticsConfluct.knows(creature)) {
            // An id that is not one of the Confluct powers returns 0 here and never reaches the
            // tables.
            return TravelOpticsConfluct.powers().contains(power) ? TravelOpticsConfluct.use(power, player, creature) : 0;
        }
        if (creature instanceof ZaevorathBossEntity) return TravelOpticsZaevorath.use(power, player);
        if (creature instanceof SnowFoxEntity) return "to_snow_fox_call".equals(power) ? TravelOpticsSnowFox.use(player) : 0;
        if (creature instanceof NightwardenBossEntity) {
            // While the Nightwarden helper reports busy, every power is refused; the helper
            // handles its own powers, and all other ids fall through to the shared combo and table
            // handling.
            if (TravelOpticsNightwarden.busy(player)) return 0;
            if (power.startsWith("to_nightwarden_")) return TravelOpticsNightwarden.use(power, player);
        }
        // A running test wizard turn blocks all remaining powers until `turn` clears the entry.
        if (TURNING.containsKey(player)) return 0;
        int phase = phaseOf(player, creature);
        if (creature instanceof EnragedDeadKingBoss) {
            // Dead King blows go to its helper, but only when it is neither turning nor busy.
            if (TravelOpticsDeadKing.turning(player) || TravelOpticsDeadKing.busy(player)) return 0;
            if (TravelOpticsDeadKing.blows().contains(power)) return TravelOpticsDeadKing.use(power, player);
        }
        // A drink in progress blocks both a second drink and every spell power below.
        if (TravelOpticsPotion.drinking(player)) return 0;
        if ("to_drink_potion".equals(power)) return drinks(creature) ? TravelOpticsPotion.drink(player, pause(creature, phase)) : 0;
        // Combos are searched before the table, so a combo id that also appeared in the table
        // would resolve as the combo.
        for (Combo combo : combos(creature, phase)) {
            if (combo.id().equals(power)) {
                List<AbstractSpell> spells = new ArrayList<>();
                List<Integer> levels = new ArrayList<>();
                for (Supplier<AbstractSpell> each : combo.spells()) {
                    // Suppliers are resolved at use time, and each spell gets its own level from
                    // the combo's range.
                    AbstractSpell spell = each.get();
                    spells.add(spell);
                    levels.add(combo.level(spell));
                }
                // `combo.waits()` is returned only when `TravelOpticsCasts.combo` accepts the
                // sequence.
                return TravelOpticsCasts.combo(player, spells, levels, combo.gap()) ? combo.waits() : 0;
            }
        }
        var table = table(creature, phase);
        if (table == null) return 0;
        // Only the first row with a matching id is used; an id in neither list falls through and
        // returns 0.
        for (Power entry : table) {
            if (entry.id().equals(power)) {
                // The tome summon has no spell behind it; its cooldown depends on the crowd (see tomeWait).
                if (entry.spell() == null) return TravelOpticsCasts.summonTome(player, MAX_TOMES)
                        ? tomeWait(player, creature, entry.cooldown()) : 0;
                AbstractSpell spell = entry.spell().get();
                int level = entry.level(spell);
                // A failed cast returns 0 and skips the cooldown entirely.
                if (!TravelOpticsCasts.cast(player, spell, level, entry.casts())) return 0;
                // Barrage rows let `barrageWait` work out the wait from the spell, level, cast
                // count and draw value; single rows return their fixed cooldown.
                return entry.barrage()
                        ? TravelOpticsCasts.barrageWait(player, spell, level, entry.casts(), entry.cooldown())
                        : entry.cooldown();
            }
        }
        return 0;
    }

    /**
     * The tome summon's cooldown: the base minus 20 ticks for each other living, non-spectator player beyond
     * the first within the creature's follow range. Floored at 40 ticks.
     */
    private static int tomeWait(ServerPlayer player, LivingEntity creature, int base) {
        double radius = creature.m_21133_(Attributes.f_22277_);
        // `about` never counts the caster because of the `other != player` test.
        int about = player.m_9236_().m_6443_(Player.class,
                player.m_20191_().m_82400_(radius),
                other -> other != player && other.m_6084_() && !other.m_5833_()).size();
        // With base 200: 0 or 1 nearby players give 200, 3 give 200 - 2 * 20 = 160, and 9 or more
        // reach the 40 tick floor (200 - 8 * 20 = 40).
        return Math.max(40, base - Math.max(0, about - 1) * 20);
    }

    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        // Confluct forms always report true after their strike; the Dead King reports its helper's
        // result, and every other form returns false.
        if (TravelOpticsConfluct.knows(creature)) {
            TravelOpticsConfluct.strike(player, creature, target);
            return true;
        }
        if (creature instanceof EnragedDeadKingBoss) return TravelOpticsDeadKing.strike(player, creature, target);
        return false;
    }

    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        // These three run for every form each tick, so any pending casts, drinks or Confluct state
        // keep advancing whichever creature the player is.
        TravelOpticsCasts.tick(player);
        TravelOpticsPotion.tick(player);
        TravelOpticsConfluct.tick(player);
        if (creature instanceof ZaevorathBossEntity) {
            TravelOpticsZaevorath.tick(player);
        } else if (creature instanceof NightwardenBossEntity) {
            TravelOpticsNightwarden.tick(player);
        } else if (creature instanceof EnragedDeadKingBoss) {
            TravelOpticsDeadKing.tick(player, creature);
        } else if (creature instanceof SnowFoxEntity) {
            TravelOpticsSnowFox.tick(player);
        } else if (creature instanceof TestWizardEntity) {
            // The turn check runs before the flight check, so flight is granted from the same tick
            // the look switches to phase 1.
            turn(player);
            if (TravelOpticsPhase.second(MorphTools.look(player))) fly(player);
        }
    }

    /**
     * Below half health in its first phase the test wizard turns: casts and drinks are cancelled, the form
     * switches to its second phase, and after {@link #TURN_TICKS} ticks the player is healed to full.
     */
    private static void turn(ServerPlayer player) {
        // During a turn the countdown goes 10, 9, ... down to 1; the tick that sees 1 removes the
        // entry and heals, which is the 10th tick after the turn starts.
        Integer left = TURNING.get(player);
        if (left != null) {
            if (left <= 1) {
                TURNING.remove(player);
                player.m_21153_(player.m_21233_());
            } else {
                TURNING.put(player, left - 1);
            }
            // Returning here prevents a new turn from being triggered while one is already
            // counting down.
            return;
        }
        // A turn starts only in phase 1 below half of `m_21233_()`; once the look is in the second
        // phase this check never passes again for that form.
        if (TravelOpticsPhase.second(MorphTools.look(player)) || player.m_21223_() >= player.m_21233_() * 0.5f) return;
        // Pending casts and drinks are cancelled before the look changes, so none of them finish
        // across the phase switch.
        TravelOpticsCasts.cancel(player);
        TravelOpticsPotion.cancel(player);
        TURNING.put(player, TURN_TICKS);
        MorphTools.setLook(player, TravelOpticsPhase.withPhase(MorphTools.look(player), 1));
    }

    /** Grants flight if the player lacks it, flagging in persistent data that this form gave it. */
    static void fly(ServerPlayer player) {
        // Nothing is written when the player already has the ability, so the flag marks only
        // flight that this method granted.
        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.getPersistentData().m_128379_(GAVE_FLIGHT, true);
            player.m_6885_();
        }
    }

    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        // Zaevorath, the Nightwarden, the Dead King, the test wizard, the golem and Confluct forms
        // get no fall damage; every other form is returned unchanged.
        if (creature instanceof ZaevorathBossEntity
                || creature instanceof NightwardenBossEntity
                || creature instanceof EnragedDeadKingBoss
                || creature instanceof TestWizardEntity
                || creature instanceof VoidshelfGolemEntity
                || TravelOpticsConfluct.knows(creature)) {
            return form.withNoFallDamage(true);
        }
        return form;
    }

    @Override
    public void reset(ServerPlayer player) {
        // Clears every helper's per-player state regardless of the current creature, so no casts,
        // drinks, boss state or turning countdown carry over to the next form.
        TravelOpticsCasts.cancel(player);
        TravelOpticsPotion.cancel(player);
        TravelOpticsDeadKing.cancel(player);
        TravelOpticsConfluct.cancel(player);
        TravelOpticsZaevorath.cancel(player);
        TravelOpticsNightwarden.cancel(player);
        TravelOpticsSnowFox.cancel(player);
        TravelOpticsStandIn.drop(player);
        TURNING.remove(player);
    }
}
