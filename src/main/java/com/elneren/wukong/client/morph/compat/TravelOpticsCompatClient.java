/*
 * Drives the client-side looks of Travel Optics creatures while a player is morphed into one:
 * startPower chooses a branch by creature type and power name, endPower undoes it, attack plays
 * melee swings, and beforeTick advances every timer once per tick. Spell powers are shown by
 * writing fresh synced spell data onto the mob and completing it once the spell's cast time has
 * passed, with barrages and combos queued in a per-creature Show. Per-creature state sits in
 * weak-keyed maps, and the current field, set by startPower, attack and beforeTick, is the
 * creature that powerLength measures. Boss phase, pet clip and potion-drinking setters are reached
 * through reflection.
 */
package com.elneren.wukong.client.morph.compat;

import com.gametechbc.traveloptics.entity.mobs.EnragedDeadKingBoss;
import com.gametechbc.traveloptics.entity.mobs.aqua_grandmaster.AquaGrandmasterEntity;
import com.gametechbc.traveloptics.entity.mobs.aquamancer.AquamancerEntity;
import com.gametechbc.traveloptics.entity.mobs.confluct.ConfluctAcidEntity;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAttackGoal;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;
import com.gametechbc.traveloptics.entity.mobs.snow_fox.SnowFoxEntity;
import com.gametechbc.traveloptics.entity.mobs.testwizard.TestWizardEntity;
import com.gametechbc.traveloptics.entity.mobs.void_tome.VoidTomeEntity;
import com.gametechbc.traveloptics.entity.mobs.voidshelf_golem.VoidshelfGolemEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackGoal;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import com.gametechbc.traveloptics.init.TravelopticsSpells;
import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.morph.compat.TravelOpticsPhase;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import software.bernie.geckolib.animatable.GeoEntity;

/**
 * Client-side compatibility for Travel Optics creatures: plays their powers' animations and spell
 * casts, mirrors boss phases, and tells how long each power lasts.
 */
final class TravelOpticsCompatClient implements CreatureCompatClient {

    /** Ticks between repeated casts of a barrage. */
    private static final int BARRAGE_GAP = 10;

    /** Length of an instant cast, or of an unknown power. */
    private static final int INSTANT_TICKS = 12;

    /** Length of a power that only plays a spawning animation. */
    private static final int SPAWN_TICKS = 30;

    /** Extra ticks after a timed cast ends. */
    private static final int CAST_SLACK = 2;

    /** Ticks a potion drink is shown. */
    private static final int DRINK_TICKS = 35;

    /**
     * startPower and powerLength test this name before the combo and spell tables, so it applies
     * to any creature. startPower only shows the drink on an AbstractSpellCastingMob.
     */
    private static final String DRINK = "to_drink_potion";

    /**
     * Only consulted for an EnragedDeadKingBoss. powerLength takes the length from the attack
     * type's data, and startPower plays the animation named after the enum constant.
     */
    private static final Map<String, DeadKingBoss.AttackType> DEAD_KING_BLOWS = Map.of(
        "to_dead_king_double_swing", DeadKingBoss.AttackType.DOUBLE_SWING,
        "to_dead_king_slam", DeadKingBoss.AttackType.SLAM);

    /** A spell a power casts, with its level guess and how many times it is cast. */
    private record Cast(@Nullable Supplier<AbstractSpell> spell, boolean byQuality,
                        float low, float high, int casts) {
        /** The guessed level: a share of the max level by quality, else the flat middle, at least the minimum. */
        int level(AbstractSpell spell) {
            // By quality, the middle is a share of the max level: 0.1 and 0.4 give 0.25, so a max
            // of 10 gives (int) 2.5 = 2. Flat, 3.0 and 6.0 give (int) 4.5 = 4. In both cases the
            // spell's minimum level is the floor.
            float middle = (low + high) / 2;
            return Math.max(spell.getMinLevel(), byQuality
                ? (int) (spell.getMaxLevel() * middle) : (int) middle);
        }
    }

    /** A single cast whose level scales with the spell's max level. */
    private static Cast wizard(Supplier<AbstractSpell> spell, float low, float high) {
        // Here low and high are multipliers of the spell's max level, not levels, and the power
        // casts once.
        return new Cast(spell, true, low, high, 1);
    }

    /** A flat-level cast. */
    private static Cast timed(Supplier<AbstractSpell> spell, float low, float high, int casts) {
        // Here low and high are absolute levels. A casts value above 1 makes startPower queue that
        // many casts of the same spell at the same level.
        return new Cast(spell, false, low, high, casts);
    }

    /**
     * Used for an AquamancerEntity. Keys are the power names that startPower and powerLength
     * receive.
     */
    private static final Map<String, Cast> AQUAMANCER = Map.of(
        "to_hydroshot", wizard(() -> TravelopticsSpells.HYDROSHOT_SPELL.get(), 0.1f, 0.4f),
        "to_flood_slash", wizard(() -> TravelopticsSpells.FLOOD_SLASH_SPELL.get(), 0.1f, 0.4f),
        "to_bubble_spray", wizard(() -> TravelopticsSpells.BUBBLE_SPRAY_SPELL.get(), 0.1f, 0.4f),
        "to_rainfall", wizard(() -> TravelopticsSpells.RAINFALL_SPELL.get(), 0.1f, 0.4f),
        "to_ball_lightning", timed(() -> SpellRegistry.BALL_LIGHTNING_SPELL.get(), 3.0f, 6.0f, 1),
        "to_shockwave", timed(() -> SpellRegistry.SHOCKWAVE_SPELL.get(), 5.0f, 8.0f, 1));

    /**
     * Used for an AquaGrandmasterEntity, with the same fraction and flat-level rules as the
     * Aquamancer table.
     */
    private static final Map<String, Cast> AQUA_GRANDMASTER = Map.of(
        "to_ball_lightning", timed(() -> SpellRegistry.BALL_LIGHTNING_SPELL.get(), 6.0f, 7.0f, 1),
        "to_aqua_missiles", timed(() -> TravelopticsSpells.AQUA_MISSILES_SPELL.get(), 3.0f, 4.0f, 1),
        "to_hydroshot", wizard(() -> TravelopticsSpells.HYDROSHOT_SPELL.get(), 0.1f, 0.4f),
        "to_flood_slash", wizard(() -> TravelopticsSpells.FLOOD_SLASH_SPELL.get(), 0.1f, 0.4f),
        "to_bubble_spray", wizard(() -> TravelopticsSpells.BUBBLE_SPRAY_SPELL.get(), 0.1f, 0.4f),
        "to_tidal_grasp", wizard(() -> TravelopticsSpells.TIDAL_GRASP_SPELL.get(), 0.1f, 0.4f),
        "to_ascension", wizard(() -> SpellRegistry.ASCENSION_SPELL.get(), 0.1f, 0.4f),
        "to_rainfall", wizard(() -> TravelopticsSpells.RAINFALL_SPELL.get(), 0.1f, 0.4f),
        "to_tsunami", timed(() -> TravelopticsSpells.TSUNAMI_SPELL.get(), 3.0f, 4.0f, 1));

    /**
     * startPower checks VOID_TOME_COMBOS before this table, so a combo name found there never
     * reaches it.
     */
    private static final Map<String, Cast> VOID_TOME = Map.of(
        "to_orbital_void", timed(() -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 1.0f, 1.0f, 1));

    /**
     * A null spell marks a power that only plays a spawn animation: powerLength returns
     * SPAWN_TICKS, and startPower triggers a GeckoLib animation instead of casting.
     */
    private static final Map<String, Cast> VOIDSHELF_GOLEM = Map.of(
        "to_void_tomes", new Cast(null, false, 0, 0, 1));

    /**
     * Reached only when the power is neither a to_nightwarden_ attack type nor one of
     * NIGHTWARDEN_COMBOS.
     */
    private static final Map<String, Cast> NIGHTWARDEN = Map.of(
        "to_orbital_void", timed(() -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 3.0f, 4.0f, 1));

    /** The Enraged Dead King's first-phase kit; ENRAGED_DEAD_KING_FINAL holds the later one. */
    private static final Map<String, Cast> ENRAGED_DEAD_KING_ONE = Map.ofEntries(
        Map.entry("to_wither_skull", timed(() -> SpellRegistry.WITHER_SKULL_SPELL.get(), 3.0f, 4.0f, 3)),
        Map.entry("to_cursed_revenants", timed(() -> TravelopticsSpells.CURSED_REVENANTS_SPELL.get(), 4.0f, 5.0f, 1)),
        Map.entry("to_blood_step", timed(() -> SpellRegistry.BLOOD_STEP_SPELL.get(), 1.0f, 1.0f, 1)),
        Map.entry("to_stele_cascade", wizard(() -> TravelopticsSpells.STELE_CASCADE_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_blood_slash", wizard(() -> SpellRegistry.BLOOD_SLASH_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_wither_skull_single", wizard(() -> SpellRegistry.WITHER_SKULL_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_blood_howl", wizard(() -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_ashen_breath", wizard(() -> TravelopticsSpells.ASHEN_BREATH.get(), 0.7f, 0.9f)),
        Map.entry("to_acid_orb", wizard(() -> SpellRegistry.ACID_ORB_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_fang_strike", wizard(() -> SpellRegistry.FANG_STRIKE_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_blood_step_defense", wizard(() -> SpellRegistry.BLOOD_STEP_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_acupuncture", wizard(() -> SpellRegistry.ACUPUNCTURE_SPELL.get(), 0.7f, 0.9f)),
        Map.entry("to_blackout", timed(() -> TravelopticsSpells.BLACKOUT_SPELL.get(), 3.0f, 3.0f, 1)));

    /**
     * table() picks this kit for an Enraged Dead King whose mirrored phase is anything but 0. The
     * barrage entry casts level 3 four times.
     */
    private static final Map<String, Cast> ENRAGED_DEAD_KING_FINAL = Map.ofEntries(
        Map.entry("to_blood_howl_barrage", timed(() -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 3.0f, 3.0f, 4)),
        Map.entry("to_nocturnal_swarm", timed(() -> TravelopticsSpells.NOCTURNAL_SWARM_SPELL.get(), 4.0f, 6.0f, 1)),
        Map.entry("to_meteor_storm", timed(() -> TravelopticsSpells.METEOR_STORM.get(), 4.0f, 4.0f, 1)),
        Map.entry("to_aerial_collapse", wizard(() -> TravelopticsSpells.AERIAL_COLLAPSE.get(), 1.0f, 1.0f)),
        Map.entry("to_stele_cascade", wizard(() -> TravelopticsSpells.STELE_CASCADE_SPELL.get(), 1.0f, 1.0f)),
        Map.entry("to_blood_slash", wizard(() -> SpellRegistry.BLOOD_SLASH_SPELL.get(), 1.0f, 1.0f)),
        Map.entry("to_rainfall", wizard(() -> TravelopticsSpells.RAINFALL_SPELL.get(), 1.0f, 1.0f)),
        Map.entry("to_blood_howl", wizard(() -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 1.0f, 1.0f)),
        Map.entry("to_ashen_breath", wizard(() -> TravelopticsSpells.ASHEN_BREATH.get(), 1.0f, 1.0f)),
        Map.entry("to_acupuncture", wizard(() -> SpellRegistry.ACUPUNCTURE_SPELL.get(), 1.0f, 1.0f)),
        Map.entry("to_blood_step", wizard(() -> SpellRegistry.BLOOD_STEP_SPELL.get(), 1.0f, 1.0f)),
        Map.entry("to_blackout", timed(() -> TravelopticsSpells.BLACKOUT_SPELL.get(), 5.0f, 5.0f, 1)));

    /** A chain of spells cast one after another, gap ticks apart. */
    private record ComboCast(List<Supplier<AbstractSpell>> spells, float low, float high, int gap) {
        /**
         * Unlike Cast, always scales by the max level. For example, 1.0 and 1.2 give 1.1, so a max
         * of 10 gives 11, and 0.6 and 0.8 with a max of 5 give (int) 3.5 = 3.
         */
        int level(AbstractSpell spell) {
            return Math.max(spell.getMinLevel(),
                (int) (spell.getMaxLevel() * ((low + high) / 2)));
        }
    }

    /**
     * Three spells 40 ticks apart. powerLength counts 2 × 40 plus the last spell's cast time.
     */
    private static final Map<String, ComboCast> VOID_TOME_COMBOS = Map.of(
        "to_combo_missiles", new ComboCast(
            List.<Supplier<AbstractSpell>>of(() -> SpellRegistry.MAGIC_MISSILE_SPELL.get(),
                () -> SpellRegistry.MAGIC_MISSILE_SPELL.get(), () -> SpellRegistry.MAGIC_ARROW_SPELL.get()),
            0.6f, 0.8f, 40));

    /**
     * Checked for a NightwardenBossEntity before its flat NIGHTWARDEN table. Both chains use a
     * 40-tick gap.
     */
    private static final Map<String, ComboCast> NIGHTWARDEN_COMBOS = Map.of(
        "to_combo_missiles", new ComboCast(
            List.<Supplier<AbstractSpell>>of(() -> SpellRegistry.MAGIC_MISSILE_SPELL.get(),
                () -> SpellRegistry.MAGIC_MISSILE_SPELL.get(), () -> SpellRegistry.MAGIC_ARROW_SPELL.get()),
            1.0f, 1.2f, 40),
        "to_combo_arrow_punch", new ComboCast(
            List.<Supplier<AbstractSpell>>of(() -> SpellRegistry.MAGIC_ARROW_SPELL.get(),
                () -> TravelopticsSpells.VORTEX_PUNCH_SPELL.get()), 1.0f, 1.2f, 40));

    /** The test wizard's kit while unmarked; DEBUG_WIZARD_TWO while marked. */
    private static final Map<String, Cast> DEBUG_WIZARD_ONE = Map.of(
        "to_vortex_punch", timed(() -> TravelopticsSpells.VORTEX_PUNCH_SPELL.get(), 3.0f, 6.0f, 1),
        "to_icicle", wizard(() -> SpellRegistry.ICICLE_SPELL.get(), 0.8f, 1.0f),
        "to_blood_howl", wizard(() -> TravelopticsSpells.BLOOD_HOWL_SPELL.get(), 0.8f, 1.0f),
        "to_stele_cascade", wizard(() -> TravelopticsSpells.STELE_CASCADE_SPELL.get(), 0.8f, 1.0f),
        "to_orbital_void", wizard(() -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 0.8f, 1.0f),
        "to_aerial_collapse", wizard(() -> TravelopticsSpells.AERIAL_COLLAPSE.get(), 0.8f, 1.0f),
        "to_burning_dash", wizard(() -> SpellRegistry.BURNING_DASH_SPELL.get(), 0.8f, 1.0f),
        "to_abyssal_blast", timed(() -> TravelopticsSpells.ABYSSAL_BLAST_SPELL.get(), 3.0f, 6.0f, 1));

    /**
     * Picked by table() while TravelOpticsPhase marks the test wizard. Its multipliers of 1.2 to
     * 1.3 ask for about 1.25 times the max level.
     */
    private static final Map<String, Cast> DEBUG_WIZARD_TWO = Map.ofEntries(
        Map.entry("to_cursed_minefield", timed(() -> TravelopticsSpells.CURSED_MINEFIELD_SPELL.get(), 5.0f, 7.0f, 1)),
        Map.entry("to_fireball", wizard(() -> SpellRegistry.FIREBALL_SPELL.get(), 1.2f, 1.3f)),
        Map.entry("to_aerial_collapse", wizard(() -> TravelopticsSpells.AERIAL_COLLAPSE.get(), 1.2f, 1.3f)),
        Map.entry("to_aqua_missiles", wizard(() -> TravelopticsSpells.AQUA_MISSILES_SPELL.get(), 1.2f, 1.3f)),
        Map.entry("to_halberd_horizon", wizard(() -> TravelopticsSpells.HALBERD_HORIZON.get(), 1.2f, 1.3f)),
        Map.entry("to_tidal_grasp", wizard(() -> TravelopticsSpells.TIDAL_GRASP_SPELL.get(), 1.2f, 1.3f)),
        Map.entry("to_orbital_void", wizard(() -> TravelopticsSpells.ORBITAL_VOID_SPELL.get(), 1.2f, 1.3f)),
        Map.entry("to_blood_step", wizard(() -> SpellRegistry.BLOOD_STEP_SPELL.get(), 1.2f, 1.3f)),
        Map.entry("to_spectral_blink", wizard(() -> TravelopticsSpells.SPECTRAL_BLINK_SPELL.get(), 1.2f, 1.3f)),
        Map.entry("to_tidal_grasp_single", timed(() -> TravelopticsSpells.TIDAL_GRASP_SPELL.get(), 3.0f, 6.0f, 1)));

    /** A move: its animation, then optionally a follow-up animation after it. */
    private record Move(String attackType, int ticks, @Nullable String then, int thenTicks) {
        /**
         * A move with no follow-up: then is null and thenTicks is 0, so powerLength returns just
         * ticks.
         */
        Move(String attackType, int ticks) {
            this(attackType, ticks, null, 0);
        }
    }

    /**
     * ticks is both the animation's length and the delay before a follow-up. powerLength sums both
     * parts, so the reposition lasts 25 + 115 = 140 ticks.
     */
    private static final Map<String, Move> CONFLUCT = Map.of(
        "to_confluct_claws", new Move("MELEE_ATTACK", 65),
        "to_confluct_beam", new Move("LASER_ATTACK", 115),
        "to_confluct_spin", new Move("SPIN_ATTACK", 215),
        // Repositions, then fires its beam.
        "to_confluct_reposition", new Move("REPOSITION", 25, "LASER_ATTACK", 115));

    /** A pending follow-up animation and the ticks left until it plays. */
    private static final class Combo {
        /**
         * The Confluct animation played when the countdown runs out.
         */
        final String attackType;
        /**
         * Decremented once per beforeTick. For the reposition move it starts at 25, so the laser
         * plays on the 25th tick after the move began.
         */
        int left;

        Combo(String attackType, int left) {
            this.attackType = attackType;
            this.left = left;
        }
    }

    /**
     * Weak keys drop a creature's entry once nothing else strongly refers to that creature.
     */
    private final Map<LivingEntity, Combo> combos = new WeakHashMap<>();

    /** A spell cast being shown, with the casts still queued after it. */
    private static final class Show {
        /**
         * Counts beforeTick calls since this show was created. ends is measured on the same clock.
         */
        int age;
        /**
         * The spell currently written into the mob's synced data.
         */
        @Nullable AbstractSpell spell;
        /**
         * Level of the current spell, passed both to the synced data and to the cast-time lookup.
         */
        int level;
        /** When the visible cast ends (age), -1 when none. */
        int ends = -1;
        /**
         * Spells still to cast. They are kept in step with nextLevels, so each poll of one pairs
         * with a poll of the other.
         */
        final Deque<AbstractSpell> next = new ArrayDeque<>();
        /**
         * Levels for the queued spells, the same length and order as next.
         */
        final Deque<Integer> nextLevels = new ArrayDeque<>();
        /**
         * Ticks between casts. Combos overwrite it with their own gap.
         */
        int gap = BARRAGE_GAP;
        /** Whether the gap only counts down once the current cast has ended. */
        boolean idle = true;
        /**
         * Ticks left before the next queued cast may start. castNow resets it to gap on every
         * cast.
         */
        int wait;
    }

    /**
     * The spell show of each creature, created by startPower, advanced by beforeTick and removed
     * by endPower.
     */
    private final Map<LivingEntity, Show> shows = new WeakHashMap<>();

    /**
     * The Zaevorath attack started by startPower, which zaevorathLooks reads to choose its timed
     * effects. endPower clears it.
     */
    private final Map<LivingEntity, ZaevorathAttackGoal.AttackType> zaevorathAttacks = new WeakHashMap<>();

    /**
     * Ticks since that attack started, reset to 0 by startPower and raised by one on each
     * zaevorathLooks call.
     */
    private final Map<LivingEntity, Integer> zaevorathTicks = new WeakHashMap<>();

    /** The last synced phase, so its looks apply once per change not every frame. */
    private final Map<LivingEntity, Integer> phases = new WeakHashMap<>();

    /** Ticks since the Zaevorath's phase change animation started. */
    private final Map<LivingEntity, Integer> turning = new WeakHashMap<>();

    /** The creature last started, attacked or ticked, what {@link #powerLength} measures. */
    @Nullable
    private LivingEntity current;

    /**
     * Caches the setPhase method per concrete boss class. A failed lookup throws inside
     * computeIfAbsent, so nothing is stored and the lookup is retried on the next call.
     */
    private static final Map<Class<?>, Method> SET_PHASE = new HashMap<>();

    /** Ticks left of each creature's potion drink. */
    private final Map<LivingEntity, Integer> drinking = new WeakHashMap<>();

    /**
     * Stays null until the reflective lookup succeeds, and stays null for good if that lookup
     * fails.
     */
    @Nullable
    private static Method setDrinkingPotion;

    /**
     * Set before the first lookup, so the lookup is attempted at most once, whether or not it
     * succeeds.
     */
    private static boolean lookedForDrinking;

    /**
     * Instances are only made here, because the constructor is private.
     */
    static CreatureCompatClient create() {
        return new TravelOpticsCompatClient();
    }

    /** The creature's power table, or null when it has none. */
    @Nullable
    private static Map<String, Cast> table(LivingEntity creature) {
        // The first matching type wins. For the Dead King and the test wizard the table follows
        // the phase mirrored each tick, so the same power name can resolve to a different spell
        // later on.
        if (creature instanceof AquamancerEntity) {
            return AQUAMANCER;
        }
        if (creature instanceof AquaGrandmasterEntity) {
            return AQUA_GRANDMASTER;
        }
        if (creature instanceof VoidTomeEntity) {
            return VOID_TOME;
        }
        if (creature instanceof VoidshelfGolemEntity) {
            return VOIDSHELF_GOLEM;
        }
        if (creature instanceof NightwardenBossEntity) {
            return NIGHTWARDEN;
        }
        if (creature instanceof EnragedDeadKingBoss) {
            // Phase 0 selects the first kit, and any other phase selects the final one.
            return TravelOpticsPhase.phaseOf(creature) == 0
                ? ENRAGED_DEAD_KING_ONE : ENRAGED_DEAD_KING_FINAL;
        }
        if (creature instanceof TestWizardEntity) {
            // A marked test wizard uses the second kit, and an unmarked one uses the first.
            return TravelOpticsPhase.marked(creature)
                ? DEBUG_WIZARD_TWO : DEBUG_WIZARD_ONE;
        }
        return null;
    }

    @Nullable
    private static Cast castOf(@Nullable LivingEntity creature, String power) {
        // Handles a null creature, which happens when powerLength runs before any creature has
        // been started, attacked or ticked.
        Map<String, Cast> table = creature == null ? null : table(creature);
        return table == null ? null : table.get(power);
    }

    @Nullable
    private static ComboCast comboOf(@Nullable LivingEntity creature, String power) {
        // instanceof is false for null, so a null creature falls through to null.
        if (creature instanceof VoidTomeEntity) {
            return VOID_TOME_COMBOS.get(power);
        }
        if (creature instanceof NightwardenBossEntity) {
            return NIGHTWARDEN_COMBOS.get(power);
        }
        return null;
    }

    @Nullable
    private static ZaevorathAttackGoal.AttackType zaevorathAttack(String power) {
        // Strips the prefix and upper-cases the rest with Locale.ROOT so it matches an enum
        // constant regardless of the default locale. For example, to_zaevorath_laser_breath
        // becomes LASER_BREATH.
        if (!power.startsWith("to_zaevorath_")) {
            return null;
        }
        try {
            return ZaevorathAttackGoal.AttackType.valueOf(
                power.substring("to_zaevorath_".length()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    private static NightwardenAttackGoal.AttackType nightwardenAttack(String power) {
        // Same mapping as for the Zaevorath: to_nightwarden_ plus a constant's name in lower case
        // gives that constant. Any other name gives null.
        if (!power.startsWith("to_nightwarden_")) {
            return null;
        }
        try {
            return NightwardenAttackGoal.AttackType.valueOf(
                power.substring("to_nightwarden_".length()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public boolean knows(LivingEntity creature) {
        // Creatures with a spell table count, plus the three types that only have dedicated
        // branches and no table.
        return table(creature) != null || creature instanceof ConfluctAcidEntity
            || creature instanceof ZaevorathBossEntity || creature instanceof SnowFoxEntity;
    }

    @Override
    public int powerLength(String power) {
        // Measures current, not a parameter, so the caller must first call startPower, attack or
        // beforeTick with the creature in question. The branch order matches startPower's. An
        // unknown Confluct move falls back to 12 ticks.
        if (current instanceof ConfluctAcidEntity) {
            Move move = CONFLUCT.get(power);
            return move == null ? 12 : move.ticks() + move.thenTicks();
        }
        if (current instanceof ZaevorathBossEntity) {
            ZaevorathAttackGoal.AttackType type = zaevorathAttack(power);
            return type == null ? 12 : type.data.lengthInTicks;
        }
        if (current instanceof SnowFoxEntity) {
            // Every power of the snow fox reports the same fixed length.
            return 181;
        }
        // A Nightwarden power that is not an attack type falls through to the combo and spell
        // tables below.
        if (current instanceof NightwardenBossEntity) {
            NightwardenAttackGoal.AttackType type = nightwardenAttack(power);
            if (type != null) {
                return type.data.lengthInTicks;
            }
        }
        if (current instanceof EnragedDeadKingBoss && DEAD_KING_BLOWS.containsKey(power)) {
            return DEAD_KING_BLOWS.get(power).data.lengthInTicks;
        }
        // Matches the countdown that startPower stores in drinking, which beforeTick lowers by one
        // each tick.
        if (DRINK.equals(power)) {
            return DRINK_TICKS + 1;
        }
        ComboCast combo = comboOf(current, power);
        if (combo != null) {
            // All spells but the last start exactly gap ticks apart, so only the last one's own
            // cast time is added. A timed last spell with cast time 20 in a three-spell, 40-gap
            // chain gives 2 × 40 + 20 + 2 = 102.
            AbstractSpell last = combo.spells().get(combo.spells().size() - 1).get();
            int castTime = last.getCastType() == CastType.INSTANT
                ? INSTANT_TICKS : last.getEffectiveCastTime(combo.level(last), current) + CAST_SLACK;
            return (combo.spells().size() - 1) * combo.gap() + castTime;
        }
        Cast cast = castOf(current, power);
        if (cast == null) {
            return INSTANT_TICKS;
        }
        if (cast.spell() == null) {
            return SPAWN_TICKS;
        }
        AbstractSpell spell = cast.spell().get();
        // Instant casts repeat every BARRAGE_GAP ticks: one cast gives 12, and three casts give 2
        // × 10 + 12 = 32.
        if (spell.getCastType() == CastType.INSTANT) {
            return (cast.casts() - 1) * BARRAGE_GAP + INSTANT_TICKS;
        }
        // Each repeat waits for the previous cast plus the gap. Three casts with a cast time of 20
        // give 2 × (20 + 10) + 20 + 2 = 82.
        int castTime = spell.getEffectiveCastTime(cast.level(spell), current);
        return (cast.casts() - 1) * (castTime + BARRAGE_GAP) + castTime + CAST_SLACK;
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        // Set before any branch so that a following powerLength call measures this creature.
        current = creature;
        if (creature instanceof ConfluctAcidEntity confluct) {
            Move move = CONFLUCT.get(power);
            if (move != null) {
                confluct.playAnimation(move.attackType());
                // A follow-up is scheduled to play move.ticks() ticks from now. Otherwise a
                // follow-up left pending by an earlier move is dropped. An unknown power changes
                // nothing at all.
                if (move.then() != null) {
                    combos.put(creature, new Combo(move.then(), move.ticks()));
                } else {
                    combos.remove(creature);
                }
            }
            return;
        }
        if (creature instanceof ZaevorathBossEntity zaevorath) {
            ZaevorathAttackGoal.AttackType type = zaevorathAttack(power);
            if (type != null) {
                // The tick count restarts at 0, so zaevorathLooks times its cues from this
                // animation's start.
                zaevorath.playAnimation(type.name());
                zaevorathAttacks.put(creature, type);
                zaevorathTicks.put(creature, 0);
            }
            return;
        }
        if (creature instanceof SnowFoxEntity fox) {
            fox.setTriggered(true);
            return;
        }
        // When the name is not an attack type, execution continues to the dead king, drink, combo
        // and table checks.
        if (creature instanceof NightwardenBossEntity nightwarden) {
            NightwardenAttackGoal.AttackType type = nightwardenAttack(power);
            if (type != null) {
                nightwarden.playAnimation(type.name());
                return;
            }
        }
        if (creature instanceof EnragedDeadKingBoss deadKing && DEAD_KING_BLOWS.containsKey(power)) {
            deadKing.playAnimation(DEAD_KING_BLOWS.get(power).name());
            return;
        }
        if (DRINK.equals(power)) {
            // Only spell-casting mobs drink. Any other creature gets no countdown, so endPower and
            // beforeTick have nothing to undo.
            if (creature instanceof AbstractSpellCastingMob drinker) {
                setDrinking(drinker, true);
                drinking.put(creature, DRINK_TICKS + 1);
            }
            return;
        }
        ComboCast combo = comboOf(creature, power);
        if (combo != null) {
            // A combo needs a spell-casting mob to show. For any other creature it does nothing.
            if (!(creature instanceof AbstractSpellCastingMob caster)) {
                return;
            }
            // idle is false, so the gap counts down from the moment each cast starts rather than
            // from when it ends. All spells are queued first, and then the first is polled out as
            // the current one.
            Show show = new Show();
            show.gap = combo.gap();
            show.idle = false;
            for (Supplier<AbstractSpell> each : combo.spells()) {
                AbstractSpell spell = each.get();
                show.next.add(spell);
                show.nextLevels.add(combo.level(spell));
            }
            show.spell = show.next.poll();
            show.level = show.nextLevels.poll();
            // A cast already running on the mob is cancelled, and then the new show replaces any
            // previous one without that show's castDone running.
            if (caster.isCasting()) {
                caster.cancelCast();
            }
            shows.put(creature, show);
            castNow(caster, show);
            return;
        }
        Cast cast = castOf(creature, power);
        if (cast == null) {
            return;
        }
        if (cast.spell() == null) {
            // A spawn-only power plays the spawn_void_tomes animation on the shelf_casting
            // controller. A creature that is not a GeoEntity shows nothing.
            if (creature instanceof GeoEntity animated) {
                animated.triggerAnim("shelf_casting", "spawn_void_tomes");
            }
            return;
        }
        if (!(creature instanceof AbstractSpellCastingMob caster)) {
            return;
        }
        AbstractSpell spell = cast.spell().get();
        Show show = new Show();
        show.spell = spell;
        show.level = cast.level(spell);
        // Starting at 1 queues casts − 1 repeats, because the first cast is already current. A
        // single cast queues none.
        for (int i = 1; i < cast.casts(); i++) {
            show.next.add(spell);
            show.nextLevels.add(show.level);
        }
        if (caster.isCasting()) {
            caster.cancelCast();
        }
        shows.put(creature, show);
        castNow(caster, show);
    }

    /**
     * Starts showing show.spell by writing a new SyncedSpellData onto the mob. This overwrites
     * whatever spell data the mob had.
     */
    private static void castNow(AbstractSpellCastingMob caster, Show show) {
        AbstractSpell spell = show.spell;
        SyncedSpellData casting = new SyncedSpellData(caster.m_19879_());
        casting.setIsCasting(true, spell.getSpellId(), show.level, "");
        caster.setSyncedSpellData(casting);
        // Restarting the wait here makes spacing count from each cast.
        show.wait = show.gap;
        // An instant spell gets no end time, so castDone never runs for it and the next queued
        // cast waits only on wait. For a timed spell started at age 40 with cast time 20, ends is
        // 60.
        show.ends = spell.getCastType() == CastType.INSTANT
            ? -1 : show.age + spell.getEffectiveCastTime(show.level, caster);
    }

    /**
     * Clearing ends first is what allows beforeTick to start the next queued cast.
     */
    private static void castDone(AbstractSpellCastingMob caster, Show show) {
        show.ends = -1;
        caster.castComplete();
    }

    @Override
    public void endPower(LivingEntity creature, String power) {
        // A Confluct drops any pending follow-up and goes back to its idle animation.
        if (creature instanceof ConfluctAcidEntity confluct) {
            combos.remove(creature);
            confluct.playAnimForConflucid("idle", 0);
            return;
        }
        if (creature instanceof ZaevorathBossEntity zaevorath) {
            zaevorathAttacks.remove(creature);
            zaevorathTicks.remove(creature);
            // The Zaevorath's attack state and tick count are dropped before the client event is
            // sent, so zaevorathLooks stops adding cues.
            zaevorath.handleClientEvent((byte) 1);
            return;
        }
        if (creature instanceof SnowFoxEntity fox) {
            fox.setTriggered(false);
            return;
        }
        if (DRINK.equals(power)) {
            // The drink is cleared only if its countdown was still running. If beforeTick had
            // already ended it, setDrinking is not called a second time.
            if (drinking.remove(creature) != null && creature instanceof AbstractSpellCastingMob drinker) {
                setDrinking(drinker, false);
            }
            return;
        }
        // Removing the show discards its queued casts. The mob's cast is cancelled only while a
        // timed cast is still visible.
        Show show = shows.remove(creature);
        if (show != null && show.ends >= 0 && creature instanceof AbstractSpellCastingMob caster) {
            caster.cancelCast();
        }
    }

    @Override
    public boolean attack(LivingEntity creature) {
        // Returns true when this creature's swing is handled here, and false so that the caller
        // deals with any other creature.
        current = creature;
        if (creature instanceof NightwardenBossEntity nightwarden) {
            // Picks the right or left swing from a value drawn through the creature's m_217043_().
            nightwarden.playAnimation(creature.m_217043_().m_188499_()
                ? "RIGHT_SWING" : "LEFT_SWING");
            return true;
        }
        if (creature instanceof ConfluctAcidEntity confluct) {
            confluct.playAnimForConflucid("melee_attack", 20);
            return true;
        }
        if (creature instanceof EnragedDeadKingBoss deadKing) {
            // A value below 0.3f from m_188501_() plays SLAM, and any other value plays
            // DOUBLE_SWING.
            deadKing.playAnimation(creature.m_217043_().m_188501_() < 0.3f
                ? "SLAM" : "DOUBLE_SWING");
            return true;
        }
        return false;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        // Every step up to the show step runs for every creature. Only the show step returns
        // early.
        current = creature;
        // Mirror the phase the player picked onto the phase-gated bosses.
        if (creature instanceof TestWizardEntity || creature instanceof NightwardenBossEntity
                || creature instanceof ZaevorathBossEntity
                || creature instanceof EnragedDeadKingBoss) {
            // The player's chosen look is written each tick, and phaseLooks compares it with the
            // last stored phase so that one-time effects run only on a change.
            TravelOpticsPhase.mark(creature, MorphTools.look(player));
            phaseLooks(creature, TravelOpticsPhase.phaseOf(creature));
        }
        if (creature instanceof ZaevorathBossEntity zaevorath) {
            zaevorathLooks(zaevorath);
        }
        if (creature instanceof SnowFoxEntity fox) {
            // The phase picks which pet clip plays, 0 for none.
            TravelOpticsPhase.mark(creature, MorphTools.look(player));
            int clip = TravelOpticsPhase.phaseOf(creature);
            // Shares the phases map with phaseLooks, which never handles a snow fox. Each setter
            // gets true only for its own clip, so clip 0 turns all three off.
            Integer was = phases.put(creature, clip);
            if (was == null || was != clip) {
                setPetting(fox, "setPlayingPet", clip == 1);
                setPetting(fox, "setPlayingPetB", clip == 2);
                setPetting(fox, "setPlayingPetC", clip == 3);
            }
        }
        Combo combo = combos.get(creature);
        // The countdown is lowered only for a Confluct with a pending follow-up, because of &&
        // short-circuiting. The follow-up plays once the countdown reaches 0.
        if (combo != null && creature instanceof ConfluctAcidEntity confluct && --combo.left <= 0) {
            combos.remove(creature);
            confluct.playAnimation(combo.attackType);
        }
        Integer drink = drinking.get(creature);
        if (drink != null) {
            // A countdown of 36 stays set for 35 ticks and ends on the 36th, which is also when
            // the drinking setter is switched off.
            if (drink <= 1) {
                drinking.remove(creature);
                if (creature instanceof AbstractSpellCastingMob drinker) {
                    setDrinking(drinker, false);
                }
            } else {
                drinking.put(creature, drink - 1);
            }
        }
        Show show = shows.get(creature);
        if (show == null || !(creature instanceof AbstractSpellCastingMob caster)) {
            return;
        }
        // age rises before the end check, so a cast whose ends is age + T completes on the T-th
        // tick after it began.
        show.age++;
        if (show.ends >= 0 && show.age >= show.ends) {
            castDone(caster, show);
        }
        if (!show.next.isEmpty()) {
            // A combo (idle false) counts down during its casts. A barrage (idle true) counts down
            // only once the current timed cast has ended. Instant casts count down at once.
            if (show.wait > 0 && (!show.idle || show.ends < 0)) {
                show.wait--;
            }
            // A cast starts only when the wait is over and no timed cast is still showing. If a
            // combo's cast outlasts its gap, the next spell waits at 0 until that cast ends.
            if (show.wait <= 0 && show.ends < 0) {
                show.spell = show.next.poll();
                show.level = show.nextLevels.poll();
                castNow(caster, show);
            }
        }
    }

    /**
     * Each setter method is looked up by name once and cached in PET_SETTERS. A missing method
     * throws inside computeIfAbsent, so nothing is cached and the call is silently skipped.
     */
    private static void setPetting(SnowFoxEntity fox, String setter, boolean playing) {
        try {
            Method method = PET_SETTERS.computeIfAbsent(setter, name -> {
                try {
                    Method found = SnowFoxEntity.class.getDeclaredMethod(name, boolean.class);
                    found.setAccessible(true);
                    return found;
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException(e);
                }
            });
            method.invoke(fox, playing);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // A missing setter leaves the clip as it is.
        }
    }

    /**
     * Reflective snow fox setters, keyed by method name and filled by setPetting.
     */
    private static final Map<String, Method> PET_SETTERS = new HashMap<>();

    /** Calls the caster's setDrinkingPotion through reflection, looked up once. */
    private static void setDrinking(AbstractSpellCastingMob caster, boolean drinks) {
        // After this block runs once, a failed lookup is never retried.
        if (!lookedForDrinking) {
            lookedForDrinking = true;
            try {
                Method method = AbstractSpellCastingMob.class.getDeclaredMethod("setDrinkingPotion", boolean.class);
                method.setAccessible(true);
                setDrinkingPotion = method;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // Without the setter no drinking is shown.
            }
        }
        if (setDrinkingPotion != null) {
            try {
                // Runs only when the lookup found the method. Any failure during the call is
                // swallowed.
                setDrinkingPotion.invoke(caster, drinks);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // The drink just isn't shown.
            }
        }
    }

    /** Applies a phase's looks when it changes, and runs the Zaevorath's transition timeline. */
    private void phaseLooks(LivingEntity creature, int phase) {
        // The previous phase is null on the first tick for a creature. In that case the phase is
        // set, but no transition animation plays.
        Integer was = phases.put(creature, phase);
        if (creature instanceof NightwardenBossEntity nightwarden) {
            // The enum phase is set on the first tick and on every change.
            if (was == null || was != phase) {
                setPhase(nightwarden, NightwardenBossEntity.Phase.class, phase);
            }
            // Only a real change into phase 1 or phase 3 plays a transition. A change into any
            // other phase plays none.
            if (was != null && was != phase) {
                if (phase == 1) {
                    nightwarden.triggerAnim("nightwarden_transition", "phase_1_to_2");
                } else if (phase == 3) {
                    nightwarden.triggerAnim("nightwarden_transition", "phase_2_to_3");
                }
            }
            // Unlike the transition, this runs on every tick spent in phase 3, not only on the
            // change.
            if (phase == 3) {
                nightwarden.setShouldShowWings(true, 2);
            }
        } else if (creature instanceof ZaevorathBossEntity zaevorath) {
            if (was == null || was != phase) {
                setPhase(zaevorath, ZaevorathBossEntity.Phase.class, phase);
            }
            // Phases 0 and 1 give NATURE, 2 and 3 give FIRE, and 4 or higher give AQUA. The setter
            // is called only when the shield actually differs.
            ZaevorathBossEntity.ShieldElement shield = phase >= 4
                ? ZaevorathBossEntity.ShieldElement.AQUA
                : phase >= 2 ? ZaevorathBossEntity.ShieldElement.FIRE
                    : ZaevorathBossEntity.ShieldElement.NATURE;
            if (zaevorath.getShieldElement() != shield) {
                zaevorath.setShieldElement(shield);
            }
            // A change into phase 1 or 3 starts the transition and restarts its timeline at 0,
            // even if a previous timeline was still running.
            if (was != null && was != phase && (phase == 1 || phase == 3)) {
                zaevorath.triggerPhaseChangeAnimation();
                turning.put(creature, 0);
            }
            // Counts the transition's ticks to time its roar and lunar color.
            Integer elapsed = turning.get(creature);
            if (elapsed != null) {
                // elapsed is raised before the checks, so the first tick after the start is 1. The
                // roar fires at 4, the lunar color at 115, and the entry is removed at 135.
                elapsed++;
                turning.put(creature, elapsed);
                if (elapsed == 4) {
                    zaevorath.setTimedRoaring(23, false);
                }
                if (elapsed == 115) {
                    zaevorath.setTimedLunarColor(2, 15);
                }
                if (elapsed >= 135) {
                    turning.remove(creature);
                }
            }
        } else if (creature instanceof EnragedDeadKingBoss deadKing
                && (was == null || was != phase)) {
            // The Dead King's enum phase is set only on its first tick or when the phase changes.
            setPhase(deadKing, DeadKingBoss.Phases.class, phase);
        }
    }

    /** Times the Zaevorath's mouth, breath, roar and lunar effects along its current attack. */
    private void zaevorathLooks(ZaevorathBossEntity z) {
        // Does nothing until startPower has recorded an attack for this Zaevorath.
        ZaevorathAttackGoal.AttackType type = zaevorathAttacks.get(z);
        if (type == null) {
            return;
        }
        // merge adds one to the stored count, or stores 1 if none is present. After startPower's
        // reset to 0, the first tick is therefore 1.
        int t = zaevorathTicks.merge(z, 1, Integer::sum);
        switch (type) {
            // Each cue tests for one exact tick, so it fires once per attack. For DEVOUR the mouth
            // opens at tick 10, the breath charges at 15, and the closing roar follows at 162.
            case DEVOUR -> {
                if (t == 10) {
                    z.setTimedMouthOpen(145);
                }
                if (t == 15) {
                    z.setTimedBreathCharge(135);
                }
                if (t == 162) {
                    z.setTimedRoaring(20, true);
                    z.setTimedMouthOpen(20);
                }
                if (t == 165) {
                    z.setTimedLunarColor(30, 20);
                }
            }
            // These three attacks share a single cue at tick 7.
            case LASER_BREATH, SWEEPING_LASER_BREATH, DELUGE_BENEATH_THE_HEAVENS -> {
                if (t == 7) {
                    z.setTimedBreathCharge(33);
                    z.setTimedMouthOpen(33);
                }
            }
            case CATALYTIC_STRIKE -> {
                if (t == 10) {
                    z.setTimedRoaring(165, true);
                    z.setTimedMouthOpen(165);
                }
            }
            case SHOOT_CATALYTIC_BOLT -> {
                if (t == 5) {
                    z.setTimedRoaring(35, false);
                    z.setTimedMouthOpen(35);
                }
            }
            case BURROWED_STRIKE -> {
                if (t == 10) {
                    z.setTimedRoaring(42, true);
                    z.setTimedMouthOpen(42);
                }
            }
            case DESCENT_OF_DECAY -> {
                if (t == 20) {
                    z.setTimedRoaring(50, true);
                    z.setTimedMouthOpen(70);
                }
            }
            case REAPPEARANCE_OF_RUIN -> {
                if (t == 10) {
                    z.setTimedRoaring(35, true);
                    z.setTimedMouthOpen(40);
                }
            }
            case RIFT_OF_THE_WANING_MOON -> {
                // The lunar color starts on the attack's very first tick, ahead of the roar at
                // tick 20.
                if (t == 1) {
                    z.setTimedLunarColor(60, 20);
                }
                if (t == 20) {
                    z.setTimedRoaring(50, true);
                    z.setTimedMouthOpen(70);
                }
            }
            case BASIC_RANGED -> {
                if (t == 1) {
                    z.setTimedMouthOpen(18);
                    z.setTimedBreathCharge(18);
                }
                if (t == 16) {
                    z.setTimedRoaring(6, true);
                }
            }
            // Any other attack type gets no timed cues.
            default -> {
            }
        }
    }

    /** Calls the boss's setPhase through reflection with the phase's enum constant; skips out-of-range phases
     * and quietly does nothing when the method is missing. */
    private static <E extends Enum<E>> void setPhase(LivingEntity boss, Class<E> phaseType, int phase) {
        // The phase number is used as an index into the enum constants, so phase 2 selects the
        // third constant. A negative phase or one past the last constant leaves the boss
        // unchanged.
        E[] values = phaseType.getEnumConstants();
        if (phase < 0 || phase >= values.length) {
            return;
        }
        try {
            // The cache is keyed by the boss's class alone, so the method found the first time for
            // a class is reused on every later call.
            Method method = SET_PHASE.computeIfAbsent(boss.getClass(), cls -> {
                try {
                    Method found = findSetPhase(cls, phaseType);
                    found.setAccessible(true);
                    return found;
                } catch (NoSuchMethodException e) {
                    throw new IllegalStateException(e);
                }
            });
            // Any reflective or runtime failure is caught just below, and the call then has no
            // effect.
            method.invoke(boss, values[phase]);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // The phase's looks are left as they are.
        }
    }

    /** Finds setPhase(phaseType) on the class or its nearest superclass that declares it. */
    private static Method findSetPhase(Class<?> type, Class<?> phaseType) throws NoSuchMethodException {
        // Walks up the superclasses, because getDeclaredMethod only sees methods a class declares
        // itself. It stops after the top of the chain, where getSuperclass returns null.
        Class<?> c = type;
        while (c != null) {
            try {
                return c.getDeclaredMethod("setPhase", phaseType);
            } catch (NoSuchMethodException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchMethodException("setPhase");
    }

    /**
     * Instances come only from create().
     */
    private TravelOpticsCompatClient() {
    }
}
