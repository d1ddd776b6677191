/*
 * Lets a player morphed into one of seven spell-casting creatures use that creature's spells,
 * potions and summons, and returns how long the player must wait before the next power. The use
 * method picks one of three paths. Powers listed in CASTS are handed to an IronsSpellsCast
 * instance that runs their cast time. Potion powers start a timed drink or throw a splash potion.
 * All other powers spawn their spell entities at once. Per-player state lives in weak maps, which
 * tick advances every tick and reset clears; while any of it is active, busy refuses new powers. A
 * listener on the Forge event bus also cancels certain incoming damage, depending on the current
 * form.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.capabilities.magic.SummonManager;
import io.redspace.ironsspellbooks.capabilities.magic.SummonedEntitiesCastData;
import io.redspace.ironsspellbooks.entity.mobs.SummonedPolarBear;
import io.redspace.ironsspellbooks.entity.mobs.SummonedVex;
import io.redspace.ironsspellbooks.entity.mobs.goals.AlchemistAttackGoal;
import io.redspace.ironsspellbooks.entity.mobs.necromancer.NecromancerEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.alchemist.ApothecaristEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.archevoker.ArchevokerEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cryomancer.CryomancerEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cultist.CultistEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.priest.PriestEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.pyromancer.PyromancerEntity;
import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import io.redspace.ironsspellbooks.entity.spells.ExtendedEvokerFang;
import io.redspace.ironsspellbooks.entity.spells.ExtendedFireworkRocket;
import io.redspace.ironsspellbooks.entity.spells.HealingAoe;
import io.redspace.ironsspellbooks.entity.spells.WitherSkullProjectile;
import io.redspace.ironsspellbooks.entity.spells.acid_orb.AcidOrb;
import io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle;
import io.redspace.ironsspellbooks.entity.spells.blood_slash.BloodSlashProjectile;
import io.redspace.ironsspellbooks.entity.spells.cone_of_cold.ConeOfColdProjectile;
import io.redspace.ironsspellbooks.entity.spells.fire_breath.FireBreathProjectile;
import io.redspace.ironsspellbooks.entity.spells.fireball.SmallMagicFireball;
import io.redspace.ironsspellbooks.entity.spells.firebolt.FireboltProjectile;
import io.redspace.ironsspellbooks.entity.spells.guiding_bolt.GuidingBoltProjectile;
import io.redspace.ironsspellbooks.entity.spells.icicle.IcicleProjectile;
import io.redspace.ironsspellbooks.entity.spells.magic_missile.MagicMissileProjectile;
import io.redspace.ironsspellbooks.entity.spells.poison_breath.PoisonBreathProjectile;
import io.redspace.ironsspellbooks.spells.fire.BurningDashSpell;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Powers of the Iron's Spells 'n Spellbooks casters: Archevoker, Necromancer, Pyromancer,
 * Cryomancer, Cultist, Priest and Apothecarist.
 *
 * Spells with a cast time run through {@link IronsSpellsCast}; the rest are spawned here directly.
 */
final class IronsSpellsCasters implements CreatureCompat {

    /**
     * Power names, used as keys in CASTS, in the lists returned by powers and as the case labels
     * in use. Each caster kind has its own name even where two kinds share a spell, so levels and
     * waits can differ per kind.
     */
    static final String ARCHEVOKER_FANG = "irons_archevoker_fang_strike";
    static final String ARCHEVOKER_FIRECRACKER = "irons_archevoker_firecracker";
    static final String ARCHEVOKER_VEXES = "irons_archevoker_summon_vex";
    static final String NECROMANCER_FANG = "irons_necromancer_fang_strike";
    static final String NECROMANCER_ICICLE = "irons_necromancer_icicle";
    static final String NECROMANCER_MISSILE = "irons_necromancer_magic_missile";
    static final String PYROMANCER_FIREBOLT = "irons_pyromancer_firebolt";
    static final String PYROMANCER_BREATH = "irons_pyromancer_fire_breath";
    static final String PYROMANCER_STORM = "irons_pyromancer_blaze_storm";
    static final String CRYOMANCER_ICICLE = "irons_cryomancer_icicle";
    static final String CRYOMANCER_COLD = "irons_cryomancer_cone_of_cold";
    static final String CRYOMANCER_BEAR = "irons_cryomancer_summon_polar_bear";
    static final String CULTIST_NEEDLES = "irons_cultist_blood_needles";
    static final String CULTIST_SKULL = "irons_cultist_wither_skull";
    static final String CULTIST_SLASH = "irons_cultist_blood_slash";
    static final String PRIEST_BOLT = "irons_priest_guiding_bolt";
    static final String PRIEST_HEAL = "irons_priest_heal";
    static final String PRIEST_CIRCLE = "irons_priest_healing_circle";
    static final String APOTHECARIST_FANG = "irons_apothecarist_fang_strike";
    static final String APOTHECARIST_ORB = "irons_apothecarist_acid_orb";
    static final String APOTHECARIST_BREATH = "irons_apothecarist_poison_breath";
    static final String ARCHEVOKER_GUST = "irons_archevoker_gust";
    static final String ARCHEVOKER_FANG_WARD = "irons_archevoker_fang_ward";
    static final String ARCHEVOKER_SHIELD = "irons_archevoker_shield";
    static final String ARCHEVOKER_INVISIBILITY = "irons_archevoker_invisibility";
    static final String ARCHEVOKER_POTION = "irons_archevoker_drink_potion";
    static final String NECROMANCER_FANG_WARD = "irons_necromancer_fang_ward";
    static final String NECROMANCER_BLIGHT = "irons_necromancer_blight";
    static final String NECROMANCER_ROOT = "irons_necromancer_root";
    static final String NECROMANCER_RAISE_DEAD = "irons_necromancer_raise_dead";
    static final String NECROMANCER_POTION = "irons_necromancer_drink_potion";
    static final String PYROMANCER_DASH = "irons_pyromancer_burning_dash";
    static final String PYROMANCER_MAGMA_BOMB = "irons_pyromancer_magma_bomb";
    static final String PYROMANCER_POTION = "irons_pyromancer_drink_potion";
    static final String CRYOMANCER_ICE_BLOCK = "irons_cryomancer_ice_block";
    static final String CRYOMANCER_COUNTERSPELL = "irons_cryomancer_counterspell";
    static final String CRYOMANCER_FROST_STEP = "irons_cryomancer_frost_step";
    static final String CRYOMANCER_POTION = "irons_cryomancer_drink_potion";
    static final String CULTIST_DEVOUR = "irons_cultist_devour";
    static final String CULTIST_RAY = "irons_cultist_ray_of_siphoning";
    static final String CULTIST_POTION = "irons_cultist_drink_potion";
    static final String PRIEST_BLESSING = "irons_priest_blessing_of_life";
    static final String PRIEST_FORTIFY = "irons_priest_fortify";
    static final String PRIEST_WISP = "irons_priest_wisp";
    static final String PRIEST_GUST = "irons_priest_gust";
    static final String PRIEST_POTION = "irons_priest_drink_potion";
    static final String APOTHECARIST_STOMP = "irons_apothecarist_stomp";
    static final String APOTHECARIST_POISON_ARROW = "irons_apothecarist_poison_arrow";
    static final String APOTHECARIST_OAKSKIN = "irons_apothecarist_oakskin";
    static final String APOTHECARIST_FIREFLIES = "irons_apothecarist_firefly_swarm";
    static final String APOTHECARIST_THROW = "irons_apothecarist_throw_potion";
    static final String APOTHECARIST_ROOT = "irons_apothecarist_root";
    static final String APOTHECARIST_POTION = "irons_apothecarist_drink_potion";

    /** How the wait after a cast is measured. */
    enum Clock { ATTACK, SUPPORT, BARRAGE, GUST, SINGLE }

    /**
     * One entry of CASTS: the registered spell, a function giving the level to cast at, an
     * optional step run with the player and its MagicData before the cast starts, and the Clock
     * that sets the wait afterwards. A null prepare means the cast needs no extra data.
     */
    private record Cast(RegistryObject<?> spell, ToIntFunction<AbstractSpell> level,
                        @Nullable BiConsumer<ServerPlayer, MagicData> prepare, Clock clock) {}

    /** Powers cast through {@link IronsSpellsCast}, by power name. */
    static final Map<String, Cast> CASTS = Map.ofEntries(
            Map.entry(ARCHEVOKER_GUST, new Cast(SpellRegistry.GUST_SPELL, spellCasters -> (int) (spellCasters.getMaxLevel() * 0.5f), null, Clock.GUST)),
            Map.entry(ARCHEVOKER_FANG_WARD, new Cast(SpellRegistry.FANG_WARD_SPELL, quality(0.4f, 0.6f), null, Clock.ATTACK)),
            Map.entry(ARCHEVOKER_SHIELD, new Cast(SpellRegistry.SHIELD_SPELL, quality(0.4f, 0.6f), null, Clock.ATTACK)),
            Map.entry(ARCHEVOKER_INVISIBILITY, new Cast(SpellRegistry.INVISIBILITY_SPELL, range(5, 5), null, Clock.SINGLE)),
            Map.entry(NECROMANCER_FANG_WARD, new Cast(SpellRegistry.FANG_WARD_SPELL, quality(0.1f, 0.4f), null, Clock.ATTACK)),
            Map.entry(NECROMANCER_BLIGHT, new Cast(SpellRegistry.BLIGHT_SPELL, quality(0.1f, 0.4f), null, Clock.ATTACK)),
            Map.entry(NECROMANCER_ROOT, new Cast(SpellRegistry.ROOT_SPELL, quality(0.1f, 0.4f), null, Clock.ATTACK)),
            Map.entry(NECROMANCER_RAISE_DEAD, new Cast(SpellRegistry.RAISE_DEAD_SPELL, range(4, 5), null, Clock.SINGLE)),
            Map.entry(PYROMANCER_DASH, new Cast(SpellRegistry.BURNING_DASH_SPELL, quality(0.1f, 0.4f),
                    (player, data) -> data.setAdditionalCastData(new BurningDashSpell.BurningDashDirectionOverrideCastData()), Clock.ATTACK)),
            Map.entry(PYROMANCER_MAGMA_BOMB, new Cast(SpellRegistry.MAGMA_BOMB_SPELL, range(4, 6), null, Clock.SINGLE)),
            Map.entry(CRYOMANCER_ICE_BLOCK, new Cast(SpellRegistry.ICE_BLOCK_SPELL, range(3, 6), null, Clock.BARRAGE)),
            Map.entry(CRYOMANCER_COUNTERSPELL, new Cast(SpellRegistry.COUNTERSPELL_SPELL, quality(0.1f, 0.4f), null, Clock.ATTACK)),
            Map.entry(CRYOMANCER_FROST_STEP, new Cast(SpellRegistry.FROST_STEP_SPELL, quality(0.1f, 0.4f), IronsSpellsCast.behindTarget(10, 32.0), Clock.ATTACK)),
            Map.entry(CULTIST_DEVOUR, new Cast(SpellRegistry.DEVOUR_SPELL, range(3, 6), null, Clock.BARRAGE)),
            Map.entry(CULTIST_RAY, new Cast(SpellRegistry.RAY_OF_SIPHONING_SPELL, quality(0.1f, 0.4f), null, Clock.ATTACK)),
            Map.entry(PRIEST_BLESSING, new Cast(SpellRegistry.BLESSING_OF_LIFE_SPELL, quality(0.1f, 0.3f), null, Clock.SUPPORT)),
            Map.entry(PRIEST_FORTIFY, new Cast(SpellRegistry.FORTIFY_SPELL, quality(0.1f, 0.3f), null, Clock.SUPPORT)),
            Map.entry(PRIEST_WISP, new Cast(SpellRegistry.WISP_SPELL, quality(0.3f, 0.5f), null, Clock.ATTACK)),
            Map.entry(PRIEST_GUST, new Cast(SpellRegistry.GUST_SPELL, spellCasters -> (int) (spellCasters.getMaxLevel() * 0.5f), null, Clock.GUST)),
            Map.entry(APOTHECARIST_STOMP, new Cast(SpellRegistry.STOMP_SPELL, quality(0.25f, 0.6f), null, Clock.ATTACK)),
            Map.entry(APOTHECARIST_POISON_ARROW, new Cast(SpellRegistry.POISON_ARROW_SPELL, quality(0.25f, 0.6f), null, Clock.ATTACK)),
            Map.entry(APOTHECARIST_OAKSKIN, new Cast(SpellRegistry.OAKSKIN_SPELL, quality(0.25f, 0.6f), null, Clock.ATTACK)),
            Map.entry(APOTHECARIST_FIREFLIES, new Cast(SpellRegistry.FIREFLY_SWARM_SPELL, range(4, 6), null, Clock.SINGLE)),
            Map.entry(APOTHECARIST_ROOT, new Cast(SpellRegistry.ROOT_SPELL, quality(0.25f, 0.6f), null, Clock.ATTACK)));

    /** How long drinking a potion takes, in ticks. */
    static final int DRINK_TICKS = 35;
    /** The slowdown while drinking. */
    private static final AttributeModifier DRINKING_SLOWDOWN = new AttributeModifier(UUID.fromString("5CD17E52-A79A-43D3-A529-90FDE04B181E"),
            "Drinking speed penalty", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /** How far a thrown potion looks for a foe. */
    static final float THROW_RANGE = 12f;
    /** The distance the potion choice weighs the foe's distance against. */
    private static final float THROW_SPELL_RANGE = 10f;
    /** Bounds of the wait after a throw, growing with distance. */
    private static final int THROW_INTERVAL_MIN = 30;
    /**
     * With THROW_INTERVAL_MIN, this spans the throw wait: throwPotion adds the fraction of the way
     * travelled times the 40-tick gap to the 30-tick minimum.
     */
    private static final int THROW_INTERVAL_MAX = 70;
    /** The rest after a barrage cast. */
    static final int BARRAGE_PAUSE = 200;
    /** The least wait after a gust. */
    static final int GUST_PAUSE = 80;
    /** Interval bounds for support casts. */
    private static final int SUPPORT_INTERVAL_MIN = 100;
    /**
     * Support waits are drawn from 100 to 180 ticks through IronsSpellsCast.attackInterval,
     * weighed against a distance of 20.
     */
    private static final int SUPPORT_INTERVAL_MAX = 180;
    /** How long summons last, in ticks. */
    private static final int SUMMON_TIME = 1200 * 10;
    /** Default quality bounds. */
    private static final float DEFAULT_MIN_QUALITY = 0.1f;
    private static final float DEFAULT_MAX_QUALITY = 0.4f;

    /** A blaze storm in progress; it fires every fifth tick. */
    private static final class Storm {
        /**
         * Level passed to every fireball of this storm; it is fixed when the storm starts.
         */
        final int spellLevel;
        /**
         * Total ticks the storm runs, taken from the spell's cast time at that level.
         */
        final int length;
        /**
         * Ticks already run; tick raises it by one each call and removes the storm once it reaches
         * length.
         */
        int age;

        Storm(int spellLevel, int length) {
            this.spellLevel = spellLevel;
            this.length = length;
        }
    }

    /**
     * Running blaze storms. The weak keys let an entry go once its player object is no longer held
     * elsewhere, and reset removes it explicitly.
     */
    private final Map<ServerPlayer, Storm> storms = new WeakHashMap<>();
    /**
     * Runs the timed casts from CASTS; its busy, tick and reset calls are made together with this
     * class's own maps.
     */
    private final IronsSpellsCast casts = new IronsSpellsCast();
    /**
     * Ticks left of each player's potion drink, counted down by drinkTick; a player has an entry
     * only while drinking.
     */
    private final Map<ServerPlayer, Integer> drinking = new WeakHashMap<>();
    /** Players who already spent their single-use cast. */
    private final Map<ServerPlayer, Boolean> usedSingle = new WeakHashMap<>();

    /**
     * Registers onAttacked once for each instance, so every instance made through create adds a
     * listener of its own.
     */
    IronsSpellsCasters() {
        MinecraftForge.EVENT_BUS.addListener(this::onAttacked);
    }

    /** Cancels damage the player's form is immune to. */
    private void onAttacked(LivingAttackEvent event) {
        // Only server players can be morphed here, so any other entity's attack event passes
        // through unchanged.
        if (event.getEntity() instanceof ServerPlayer player) {
            LivingEntity creature = creatureOf(player);
            // A Cryomancer form ignores one damage type outright. An Apothecarist form ignores
            // another only when the source's m_7639_ is the player itself, so its own potions of
            // that kind leave it unharmed while the same type from others still lands.
            if (creature instanceof CryomancerEntity && event.getSource().m_276093_(DamageTypes.f_268444_)
                    || creature instanceof ApothecaristEntity && event.getSource().m_276093_(DamageTypes.f_268530_)
                            && event.getSource().m_7639_() == player) {
                event.setCanceled(true);
            }
        }
    }

    /** The puppet of the player's current form, or null when not morphed. */
    @Nullable
    static LivingEntity creatureOf(ServerPlayer player) {
        // A null form means the player is not morphed, and both damage rules in onAttacked then
        // fall through.
        EntityType<?> type = Morph.formOf(player);
        return type == null ? null : MorphPowers.puppet(player.m_284548_(), type);
    }

    /**
     * Factory for callers that see only the CreatureCompat interface; each call builds a fresh
     * instance with its own state and its own listener.
     */
    static CreatureCompat create() {
        return new IronsSpellsCasters();
    }

    /**
     * True for exactly the seven caster types that powers has lists for, so anything it accepts
     * gets a non-empty list.
     */
    @Override
    public boolean knows(LivingEntity creature) {
        return creature instanceof ArchevokerEntity || creature instanceof NecromancerEntity
                || creature instanceof PyromancerEntity || creature instanceof CryomancerEntity
                || creature instanceof CultistEntity || creature instanceof PriestEntity
                || creature instanceof ApothecaristEntity;
    }

    /**
     * Returns the power names offered for the creature's type. Each list begins with its directly
     * spawned attacks, then lists the CASTS entries, and the drink potion comes last except for
     * the Apothecarist, whose throw and root powers sit just before its drink.
     */
    @Override
    public List<String> powers(LivingEntity creature) {
        if (creature instanceof ArchevokerEntity) {
            return List.of(ARCHEVOKER_FANG, ARCHEVOKER_FIRECRACKER, ARCHEVOKER_VEXES,
                    ARCHEVOKER_GUST, ARCHEVOKER_FANG_WARD, ARCHEVOKER_SHIELD, ARCHEVOKER_INVISIBILITY, ARCHEVOKER_POTION);
        } else if (creature instanceof NecromancerEntity) {
            return List.of(NECROMANCER_FANG, NECROMANCER_ICICLE, NECROMANCER_MISSILE,
                    NECROMANCER_FANG_WARD, NECROMANCER_BLIGHT, NECROMANCER_ROOT, NECROMANCER_RAISE_DEAD,
                    NECROMANCER_POTION);
        } else if (creature instanceof PyromancerEntity) {
            return List.of(PYROMANCER_FIREBOLT, PYROMANCER_BREATH, PYROMANCER_STORM,
                    PYROMANCER_DASH, PYROMANCER_MAGMA_BOMB, PYROMANCER_POTION);
        } else if (creature instanceof CryomancerEntity) {
            return List.of(CRYOMANCER_ICICLE, CRYOMANCER_COLD, CRYOMANCER_BEAR,
                    CRYOMANCER_ICE_BLOCK, CRYOMANCER_COUNTERSPELL, CRYOMANCER_FROST_STEP, CRYOMANCER_POTION);
        } else if (creature instanceof CultistEntity) {
            return List.of(CULTIST_NEEDLES, CULTIST_SKULL, CULTIST_SLASH,
                    CULTIST_DEVOUR, CULTIST_RAY, CULTIST_POTION);
        } else if (creature instanceof PriestEntity) {
            return List.of(PRIEST_BOLT, PRIEST_HEAL, PRIEST_CIRCLE,
                    PRIEST_BLESSING, PRIEST_FORTIFY, PRIEST_WISP, PRIEST_GUST, PRIEST_POTION);
        } else if (creature instanceof ApothecaristEntity) {
            return List.of(APOTHECARIST_FANG, APOTHECARIST_ORB, APOTHECARIST_BREATH,
                    APOTHECARIST_STOMP, APOTHECARIST_POISON_ARROW, APOTHECARIST_OAKSKIN,
                    APOTHECARIST_FIREFLIES, APOTHECARIST_THROW, APOTHECARIST_ROOT, APOTHECARIST_POTION);
        }
        // Reached only for creatures that knows rejects.
        return List.of();
    }

    /**
     * A player counts as busy while a blaze storm, a timed cast or a potion drink is under way,
     * and use refuses every power in that state. Blocking on all three keeps two power effects
     * from overlapping.
     */
    boolean busy(ServerPlayer player) {
        return storms.containsKey(player) || casts.busy(player) || drinking.containsKey(player);
    }

    /**
     * Returns the wait in ticks before the next power, or 0 when nothing was done: while busy,
     * when a single-use power is already spent, when the timed cast does not start, or when the
     * power name is unknown.
     */
    @Override
    public int use(String power, ServerPlayer player, LivingEntity creature) {
        // The busy check comes first, so a refused power never marks a single-use flag or starts
        // any state.
        if (busy(player)) {
            MorphTools.hint(player, "irons_busy");
            return 0;
        }
        Cast cast = CASTS.get(power);
        if (cast != null) {
            // Checked before the cast starts, so a spent player gets only the hint and no cast.
            if (cast.clock() == Clock.SINGLE && singleSpent(player)) {
                return 0;
            }
            // The cast level comes from the entry's function and is raised to at least 1. A gust
            // on a spell whose max level is 1 gives (int) 0.5 = 0, and the floor turns that into
            // 1.
            AbstractSpell spell = spell(cast.spell());
            int level = Math.max(1, cast.level().applyAsInt(spell));
            // The single-use flag is set only after start reports success, so a refused cast does
            // not use up the one allowed use.
            if (!casts.start(player, creature, spell, level, cast.prepare())) {
                return 0;
            }
            if (cast.clock() == Clock.SINGLE) {
                usedSingle.put(player, Boolean.TRUE);
            }
            // The wait is measured from the spell's effective cast time at this level for this
            // creature, by the entry's Clock.
            return waitOf(cast.clock(), player, creature, spell.getEffectiveCastTime(level, creature));
        }
        // Potion powers are handled before the direct-spell switch because they have no spell or
        // level to compute.
        switch (power) {
            case ARCHEVOKER_POTION, NECROMANCER_POTION, PYROMANCER_POTION,
                    CRYOMANCER_POTION, CULTIST_POTION, PRIEST_POTION, APOTHECARIST_POTION -> {
                return drink(player, creature);
            }
            case APOTHECARIST_THROW -> {
                return throwPotion(player);
            }
            default -> {
            }
        }
        // Spells spawned here directly, without a cast time.
        AbstractSpell spell;
        // Set by every direct case that falls through to the final ATTACK wait. The cases that
        // return early keep their own locals instead.
        int level;
        switch (power) {
            case ARCHEVOKER_FANG -> {
                spell = spell(SpellRegistry.FANG_STRIKE_SPELL);
                level = level(spell, 0.4f, 0.6f);
                fangStrike(player, creature, level);
            }
            case ARCHEVOKER_FIRECRACKER -> {
                spell = spell(SpellRegistry.FIRECRACKER_SPELL);
                level = level(spell, 0.4f, 0.6f);
                firecracker(player, creature, level);
            }
            // Vexes are cast at range(1, 3), which is level 2, so summonVexes makes 4 of them. The
            // wait is a BARRAGE: cast time plus a 200-tick rest.
            case ARCHEVOKER_VEXES -> {
                AbstractSpell vexSpell = spell(SpellRegistry.SUMMON_VEX_SPELL);
                int vexLevel = range(1, 3).applyAsInt(vexSpell);
                summonVexes(player, vexLevel);
                return waitOf(Clock.BARRAGE, player, creature, vexSpell.getEffectiveCastTime(vexLevel, creature));
            }
            case NECROMANCER_FANG -> {
                spell = spell(SpellRegistry.FANG_STRIKE_SPELL);
                level = level(spell, 0.1f, 0.4f);
                fangStrike(player, creature, level);
            }
            case NECROMANCER_ICICLE, CRYOMANCER_ICICLE -> {
                spell = spell(SpellRegistry.ICICLE_SPELL);
                level = level(spell, 0.1f, 0.4f);
                icicle(player, creature, level);
            }
            case NECROMANCER_MISSILE -> {
                spell = spell(SpellRegistry.MAGIC_MISSILE_SPELL);
                level = level(spell, 0.1f, 0.4f);
                magicMissile(player, creature, level);
            }
            case PYROMANCER_FIREBOLT -> {
                spell = spell(SpellRegistry.FIREBOLT_SPELL);
                level = level(spell, 0.1f, 0.4f);
                firebolt(player, creature, level);
            }
            case PYROMANCER_BREATH -> {
                spell = spell(SpellRegistry.FIRE_BREATH_SPELL);
                level = level(spell, 0.1f, 0.4f);
                fireBreath(player, creature, level);
            }
            // Only registers the storm; tick then fires a fireball every fifth tick until the cast
            // time runs out. The storm entry keeps busy true until it ends.
            case PYROMANCER_STORM -> {
                spell = spell(SpellRegistry.BLAZE_STORM_SPELL);
                level = level(spell, 0.1f, 0.4f);
                // The storm length is the plain cast time, while the wait returned below uses the
                // effective cast time for this creature.
                storms.put(player, new Storm(level, spell.getCastTime(level)));
            }
            case CRYOMANCER_COLD -> {
                spell = spell(SpellRegistry.CONE_OF_COLD_SPELL);
                level = level(spell, 0.1f, 0.4f);
                coneOfCold(player, creature, level);
            }
            // Shares the usedSingle flag with the SINGLE entries of CASTS, so a player holding
            // that flag is refused here as well. The flag is set only after the bear has been
            // summoned.
            case CRYOMANCER_BEAR -> {
                if (singleSpent(player)) {
                    return 0;
                }
                spell = spell(SpellRegistry.SUMMON_POLAR_BEAR_SPELL);
                // range(3, 6) yields (3 + 6) / 2 = 4 in integer division, whatever the spell's max
                // level.
                level = range(3, 6).applyAsInt(spell);
                summonPolarBear(player, creature, level);
                usedSingle.put(player, Boolean.TRUE);
            }
            case CULTIST_NEEDLES -> {
                spell = spell(SpellRegistry.BLOOD_NEEDLES_SPELL);
                level = level(spell, 0.1f, 0.4f);
                bloodNeedles(player, creature, level);
            }
            case CULTIST_SKULL -> {
                spell = spell(SpellRegistry.WITHER_SKULL_SPELL);
                level = level(spell, 0.1f, 0.4f);
                witherSkull(player, creature, level);
            }
            case CULTIST_SLASH -> {
                spell = spell(SpellRegistry.BLOOD_SLASH_SPELL);
                level = level(spell, 0.1f, 0.4f);
                bloodSlash(player, creature, level);
            }
            case PRIEST_BOLT -> {
                spell = spell(SpellRegistry.GUIDING_BOLT_SPELL);
                level = level(spell, 0.3f, 0.5f);
                guidingBolt(player, creature, level);
            }
            case PRIEST_HEAL -> {
                spell = spell(SpellRegistry.HEAL_SPELL);
                level = level(spell, 0.3f, 0.5f);
                heal(player, creature, level);
            }
            // The healing circle returns its own SUPPORT wait instead of falling through to the
            // ATTACK wait the other direct spells share.
            case PRIEST_CIRCLE -> {
                AbstractSpell circleSpell = spell(SpellRegistry.HEALING_CIRCLE_SPELL);
                int circleLevel = level(circleSpell, 0.1f, 0.3f);
                healingCircle(player, creature, circleLevel);
                return waitOf(Clock.SUPPORT, player, creature, circleSpell.getEffectiveCastTime(circleLevel, creature));
            }
            case APOTHECARIST_FANG -> {
                spell = spell(SpellRegistry.FANG_STRIKE_SPELL);
                level = level(spell, 0.25f, 0.6f);
                fangStrike(player, creature, level);
            }
            case APOTHECARIST_ORB -> {
                spell = spell(SpellRegistry.ACID_ORB_SPELL);
                level = level(spell, 0.25f, 0.6f);
                acidOrb(player, creature, level);
            }
            case APOTHECARIST_BREATH -> {
                spell = spell(SpellRegistry.POISON_BREATH_SPELL);
                level = level(spell, 0.25f, 0.6f);
                poisonBreath(player, creature, level);
            }
            // Unknown power names do nothing and return 0.
            default -> {
                return 0;
            }
        }
        // Shared exit for direct attacks: the wait uses this creature's attack interval, judged
        // from the squared distance of the player's aim.
        return waitOf(Clock.ATTACK, player, creature, spell.getEffectiveCastTime(level, creature));
    }

    /** True, after a hint, if the player already used a single-use cast. */
    private boolean singleSpent(ServerPlayer player) {
        // One flag covers every single-use power; reset is the only place in this class that
        // clears it.
        if (usedSingle.containsKey(player)) {
            MorphTools.hint(player, "irons_single_use");
            return true;
        }
        return false;
    }

    /** How long the player has to wait after casting, by the caster kind's rhythm. */
    static int waitOf(Clock clock, ServerPlayer player, LivingEntity creature, int busy) {
        // Maps each Clock to a wait in ticks from busy, the ticks the cast itself occupies. ATTACK
        // and SINGLE draw an interval from the creature's attack range and SUPPORT from the 100 to
        // 180 range; both then pass through IronsSpellsCast.attackWait with busy.
        return switch (clock) {
            case ATTACK, SINGLE -> IronsSpellsCast.attackWait(attackInterval(creature,
                    IronsSpellsCast.aimDistanceSqr(player)), busy);
            case SUPPORT -> IronsSpellsCast.attackWait(IronsSpellsCast.attackInterval(SUPPORT_INTERVAL_MIN, SUPPORT_INTERVAL_MAX,
                    20f, IronsSpellsCast.aimDistanceSqr(player)), busy);
            // A barrage adds a fixed rest to the cast: a cast of 40 ticks gives 240.
            case BARRAGE -> busy + BARRAGE_PAUSE;
            // A gust waits at least 80 ticks: a 20-tick cast still gives 80, while a 100-tick cast
            // gives 100.
            case GUST -> Math.max(GUST_PAUSE, busy);
        };
    }

    /** How long this creature waits between its damaging conjurations. */
    static int attackInterval(LivingEntity creature, double distanceSqr) {
        // Each caster kind has its own minimum and maximum ticks between attacks, handed to
        // IronsSpellsCast.attackInterval with the distance those bounds are weighed against.
        if (creature instanceof ArchevokerEntity) {
            return IronsSpellsCast.attackInterval(30, 80, 20f, distanceSqr);
        } else if (creature instanceof PyromancerEntity) {
            return IronsSpellsCast.attackInterval(25, 50, 20f, distanceSqr);
        } else if (creature instanceof CryomancerEntity || creature instanceof CultistEntity) {
            return IronsSpellsCast.attackInterval(50, 75, 20f, distanceSqr);
        } else if (creature instanceof PriestEntity) {
            return IronsSpellsCast.attackInterval(35, 70, 20f, distanceSqr);
        } else if (creature instanceof ApothecaristEntity) {
            // The Apothecarist weighs distance against THROW_SPELL_RANGE, 10, where the other
            // kinds use 20.
            return IronsSpellsCast.attackInterval(30, 70, THROW_SPELL_RANGE, distanceSqr);
        } else {
            // Reached by the Necromancer and by any creature not matched above.
            return IronsSpellsCast.attackInterval(35, 80, 20f, distanceSqr);
        }
    }

    /**
     * Runs every tick for a morphed player. Timed casts and the drink advance first, then the
     * Cryomancer rule, then the blaze storm.
     */
    @Override
    public void tick(ServerPlayer player, LivingEntity creature) {
        casts.tick(player);
        drinkTick(player);
        // A Cryomancer form keeps the m_146888_ counter at zero by setting it back whenever it
        // turns positive.
        if (creature instanceof CryomancerEntity && player.m_146888_() > 0) {
            player.m_146917_(0);
        }
        Storm storm = storms.get(player);
        if (storm == null) {
            return;
        }
        // Fires on the ticks where age + 1 is a multiple of 5. A storm of length 20 fires at ages
        // 4, 9, 14 and 19, four fireballs in all, and a storm shorter than 5 fires none.
        if (storm.age < storm.length && (storm.age + 1) % 5 == 0) {
            blazeFireball(player, creature, storm.spellLevel);
        }
        // Age is raised after the fire check, and the storm goes as soon as age reaches length. A
        // length of 0 is removed on its first tick.
        if (++storm.age >= storm.length) {
            storms.remove(player);
        }
    }

    /**
     * Clears every per-player state, including the single-use flag. Only a player who was drinking
     * has the slowdown removed, since drinking.remove returns null otherwise.
     */
    @Override
    public void reset(ServerPlayer player) {
        storms.remove(player);
        casts.reset(player);
        usedSingle.remove(player);
        // Using the result of remove means the modifier is taken off only when a drink was
        // actually under way.
        if (drinking.remove(player) != null) {
            stopDrinking(player);
        }
    }

    /**
     * Only a Cultist form replaces the ordinary hit; for the other forms this returns false
     * without calling IronsSpellsMobs.
     */
    @Override
    public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        return creature instanceof CultistEntity && IronsSpellsMobs.animatedBlow(player, creature, target);
    }

    /** Starts drinking a healing potion and returns the wait. */
    private int drink(ServerPlayer player, LivingEntity creature) {
        // Storing the count makes busy true at once, so no other power can start until drinkTick
        // ends the drink.
        drinking.put(player, DRINK_TICKS);
        // The slowdown is applied to the attribute only when the player has it; a null attribute
        // skips the slowdown, but the drink still goes ahead.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22130_(DRINKING_SLOWDOWN);
            // Removed first so the modifier is never added twice.
            speed.m_22118_(DRINKING_SLOWDOWN);
        }
        // The cast length passed is DRINK_TICKS + 1 because drinkTick counts 35 down to 0 and
        // needs one more tick at 0 to finish.
        return waitOf(Clock.ATTACK, player, creature, DRINK_TICKS + 1);
    }

    /**
     * Counts the drink down one per tick and finishes it on the tick it finds 0, so a drink
     * started at 35 ends on the 36th call.
     */
    private void drinkTick(ServerPlayer player) {
        Integer left = drinking.get(player);
        if (left == null) {
            return;
        }
        // Finishing removes the entry first, so busy turns false on this same tick, then lifts the
        // slowdown, heals and plays a sound.
        if (left <= 0) {
            drinking.remove(player);
            stopDrinking(player);
            float max = player.m_21233_();
            // The heal is the larger of 10 and a tenth of max, capped at a quarter of max. With
            // max 20 that is min(10, 5) = 5; with max 200 it is min(20, 50) = 20.
            player.m_5634_(Math.min(Math.max(10f, max / 10f), max / 4f));
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12551_, player.m_5720_(), 1f,
                    0.8f + player.m_217043_().m_188501_() * 0.4f);
            return;
        }
        // The sound plays whenever the new count is a multiple of 4: at 32, 28 and so on down to
        // 0, nine times for a 35-tick drink.
        drinking.put(player, left - 1);
        if ((left - 1) % 4 == 0) {
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11911_, player.m_5720_(), 1f,
                    player.m_217043_().m_188501_() * 0.1f + 0.9f);
        }
    }

    /**
     * Used both when a drink finishes and from reset, so the slowdown never stays on after a drink
     * ends.
     */
    private static void stopDrinking(ServerPlayer player) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) {
            speed.m_22130_(DRINKING_SLOWDOWN);
        }
    }

    /**
     * Throws a harmful splash potion at the foe looked at, or a water potion at the player's own
     * feet when the roll favours support or no foe is in sight.
     *
     * @return the wait after the throw, growing with distance.
     */
    private static int throwPotion(ServerPlayer player) {
        // Picks the target and potion first, then aims and throws. The foe's squared distance, or
        // 0 with no foe, also sets the returned wait.
        ServerLevel level = player.m_284548_();
        LivingEntity foe = lookedAtFoe(player, THROW_RANGE);
        ItemStack potion = new ItemStack(Items.f_42736_);
        LivingEntity at = player;
        double distanceSqr = foe == null ? 0.0 : player.m_20280_(foe);
        if (foe != null) {
            // Two weights decide between attacking the foe and supporting the player, both
            // measured against THROW_SPELL_RANGE squared, 100.
            float rangeSqr = THROW_SPELL_RANGE * THROW_SPELL_RANGE;
            float foeHealth = foe.m_21223_() / foe.m_21233_();
            // The last term works out to 1 + 60 * distanceSqr / rangeSqr. For a foe at full health
            // 5 blocks away, that gives 80 + 0 + 16 = 96.
            int attackWeight = 80 + (int) ((1f - foeHealth) * 80f * 0.75f)
                    + (int) (1.0 - distanceSqr / rangeSqr * -60.0);
            float hurt = 1f - player.m_21223_() / player.m_21233_();
            double near = Mth.m_14008_(distanceSqr / rangeSqr, 0.0, 1.0);
            // Support grows with the player's own lost health and shrinks for near foes. At full
            // health with the foe at 5 blocks, -15 + 0 - 56 = -71; at half health it is -15 + 100
            // - 56 = 29.
            int supportWeight = -15 + (int) (200f * hurt) + (int) ((1.0 - near) * -75.0);
            // The foe is attacked when the roll times the total weight beats the support weight.
            // With weights 96 and 29, a roll above 29 / 125, about 0.23, attacks; with a negative
            // support weight, every roll attacks.
            if (player.m_217043_().m_188501_() * (attackWeight + supportWeight) > supportWeight) {
                // The amplifier is 1 on a quarter of rolls. When foe.m_21233_() exceeds 30,
                // another roll adds 1 half of the time, so the most it reaches is 2.
                int amplifier = (player.m_217043_().m_188501_() < 0.75f ? 0 : 1)
                        + (foe.m_21233_() > 30f ? (player.m_217043_().m_188501_() < 0.5f ? 0 : 1) : 0);
                // The default effect is one of two, chosen by foe.m_21222_().
                MobEffect effect = foe.m_21222_()
                        ? MobEffects.f_19601_ : MobEffects.f_19602_;
                // On 45% of throws, up to ATTACK_POTIONS.size() random picks are tried, and the
                // first effect the foe does not already have replaces the default. If every pick
                // is one the foe has, the default stays.
                if (player.m_217043_().m_188501_() < 0.45f) {
                    for (int i = 0; i < AlchemistAttackGoal.ATTACK_POTIONS.size(); i++) {
                        int pick = player.m_217043_().m_188503_(AlchemistAttackGoal.ATTACK_POTIONS.size());
                        if (!foe.m_21023_(AlchemistAttackGoal.ATTACK_POTIONS.get(pick))) {
                            effect = AlchemistAttackGoal.ATTACK_POTIONS.get(pick);
                            break;
                        }
                    }
                }
                // The duration is 0 when the effect's m_8093_ holds and 200 ticks otherwise; the
                // custom effect list is written first, then the base potion.
                PotionUtils.m_43552_(potion,
                        List.of(new MobEffectInstance(effect, effect.m_8093_() ? 0 : 200, amplifier)));
                PotionUtils.m_43549_(potion, Potions.f_43599_);
                at = foe;
            }
        }
        // Reached both when no foe is in sight and when the roll favoured support, so the potion
        // lands at the player's own position.
        if (at == player) {
            PotionUtils.m_43549_(potion, Potions.f_43581_);
        }
        ThrownPotion thrown = new ThrownPotion(level, player);
        thrown.m_37446_(potion);
        // The thrown potion's pitch is raised by 20 degrees from the value the constructor gave
        // it.
        thrown.m_146926_(thrown.m_146909_() + 20f);
        Vec3 motion = at.m_20184_();
        // Horizontal aim adds the target's current motion to its position, which leads a moving
        // target by about one tick.
        double dx = at.m_20185_() + motion.f_82479_ - player.m_20185_();
        // Aims 1.1 below the target's eye height, and the flat * 0.2 added to dy gives the throw
        // an arc that rises with distance.
        double dy = at.m_20188_() - 1.1F - player.m_20188_();
        double dz = at.m_20189_() + motion.f_82481_ - player.m_20189_();
        double flat = Math.sqrt(dx * dx + dz * dz);
        thrown.m_6686_(dx, dy + flat * 0.2, dz,
                (float) Mth.m_14085_(0.5, 1.25, player.m_20280_(at) / (THROW_RANGE * THROW_RANGE)), 8f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12553_, player.m_5720_(), 1f,
                0.8f + player.m_217043_().m_188501_() * 0.4f);
        level.m_7967_(thrown);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // The wait grows with the distance to the foe: at 5 blocks, travel is 5 / 10 = 0.5 and the
        // wait is 0.5 * 40 + 30 = 50 ticks. With no foe, distanceSqr is 0 and the wait is 30.
        float travel = (float) Math.sqrt(distanceSqr) / (THROW_RANGE - 2f);
        return Math.max(1, Mth.m_14143_(travel * (THROW_INTERVAL_MAX - THROW_INTERVAL_MIN) + THROW_INTERVAL_MIN));
    }

    /** The nearest living entity along the player's aim within range. */
    @Nullable
    private static LivingEntity lookedAtFoe(ServerPlayer player, double range) {
        // Among the entities MorphTools.along finds between the eye and the aim point at the given
        // range, with 0.35 as its last argument, keeps the one nearest the eye. Returns null when
        // it finds none.
        Vec3 eye = player.m_146892_();
        LivingEntity nearest = null;
        for (LivingEntity foe : MorphTools.along(player, eye, MorphTools.aimPoint(player, range), 0.35)) {
            // Compares squared distances, which give the same order as true distances and need no
            // square root.
            if (nearest == null || foe.m_20238_(eye) < nearest.m_20238_(eye)) {
                nearest = foe;
            }
        }
        return nearest;
    }

    /**
     * The cast to AbstractSpell assumes every RegistryObject passed here holds a spell; anything
     * else throws ClassCastException.
     */
    private static AbstractSpell spell(RegistryObject<?> registered) {
        return (AbstractSpell) registered.get();
    }

    /** The spell level at the middle of the given quality range. */
    private static ToIntFunction<AbstractSpell> quality(float min, float max) {
        // Takes the spell's max level times the middle of the quality range, with a minimum of 1.
        // For a max level of 10, quality(0.1, 0.4) gives 10 * 0.25 = 2.5, truncated to 2.
        return spellCasters -> level(spellCasters, min, max);
    }

    /** A fixed level halfway between min and max. */
    static ToIntFunction<AbstractSpell> range(int min, int max) {
        // Ignores the spell and returns the integer midpoint: range(4, 6) is 5, range(3, 6) is 4,
        // range(5, 5) is 5.
        return spellCasters -> (min + max) / 2;
    }

    /** The max level scaled by the middle of the quality range, at least 1. */
    private static int level(AbstractSpell spell, float minQuality, float maxQuality) {
        // Shared by quality and by the direct spells in use. A max level of 10 with bounds 0.4 and
        // 0.6 gives 5; a max level of 1 with bounds 0.1 and 0.4 gives 0, which the floor turns
        // into 1.
        return Math.max(1, (int) (spell.getMaxLevel() * Mth.m_14179_(0.5f, minQuality, maxQuality)));
    }

    /** A line of evoker fangs in front of the player. */
    private static void fangStrike(ServerPlayer player, LivingEntity creature, int spellLevel) {
        // Lays 7 + level fangs along the player's horizontal facing, one block apart, each dropped
        // to the ground below it.
        ServerLevel level = player.m_284548_();
        float damage = spell(SpellRegistry.FANG_STRIKE_SPELL).getSpellPower(spellLevel, creature);
        int count = 7 + spellLevel;
        // Converts the yaw from degrees to radians, and the forward vector keeps only its
        // horizontal part, so the line follows the facing even when the player looks up or down.
        float yaw = player.m_146908_() * 0.017453292F;
        Vec3 forward = new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.5));
        for (int i = 0; i < count; i++) {
            Vec3 at = start.m_82549_(forward.m_82490_(i));
            // The search climbs at most 8 blocks out of solid ground and then looks down 16
            // blocks.
            at = new Vec3(at.f_82479_, groundLevel(level, at, 8), at.f_82481_);
            // A fang spawns only where the block below passes the same block test groundLevel uses
            // to climb, so spots over open space are skipped and the line has gaps.
            if (!level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_).m_7495_()).m_60795_()) {
                // Fangs come in groups of three: indexes 0 to 2 get delay 0, 3 to 5 delay 1, and
                // so on, so the line spreads forward over time.
                int delay = i / 3;
                level.m_7967_(new ExtendedEvokerFang(level, at.f_82479_, at.f_82480_, at.f_82481_,
                        (player.m_146908_() - 90f) * 0.017453292F, delay, player, damage));
            }
        }
    }

    /** The ground height below the point, after climbing out of any block it is in. */
    private static double groundLevel(Level level, Vec3 start, int maxSteps) {
        // When the start is inside a block, steps up one block at a time, at most maxSteps times,
        // stopping at the first free position. If none is free, the search starts from the last
        // step.
        if (!level.m_8055_(BlockPos.m_274561_(start.f_82479_, start.f_82480_, start.f_82481_)).m_60795_()) {
            for (int i = 0; i < maxSteps; i++) {
                start = start.m_82520_(0.0, 1.0, 0.0);
                if (level.m_8055_(BlockPos.m_274561_(start.f_82479_, start.f_82480_, start.f_82481_)).m_60795_()) {
                    break;
                }
            }
        }
        // Casts a block-collider ray down 2 * maxSteps blocks, ignoring fluids and with no entity.
        Vec3 lower = level.m_45547_(new ClipContext(start, start.m_82520_(0.0, -maxSteps * 2.0, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, (Entity) null)).m_82450_();
        // Truncates the hit height to a whole number before returning it as a double.
        return (int) lower.f_82480_;
    }

    /** A firework exploding where the player looks, or at the end of its range. */
    private static void firecracker(ServerPlayer player, LivingEntity creature, int spellLevel) {
        // Explodes a single-burst firework at the first block along the look within range, or at
        // the end of the range.
        ServerLevel level = player.m_284548_();
        float damage = spell(SpellRegistry.FIRECRACKER_SPELL).getSpellPower(spellLevel, creature);
        Vec3 look = player.m_20154_();
        // The range grows with the spell's damage: damage 3.5 gives 15 + 7 = 22 blocks.
        float range = 15 + (int) (damage * 2f);
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Moves the point back a quarter block along the look so the rocket does not start inside
        // the block that was hit.
        Vec3 at = (hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_()).m_82546_(look.m_82490_(0.25));
        // The rocket item carries one explosion entry of type 0 under Fireworks/Explosions.
        ItemStack rocket = new ItemStack(Items.f_42688_);
        CompoundTag explosion = new CompoundTag();
        explosion.m_128344_("Type", (byte) 0);
        ListTag explosions = new ListTag();
        explosions.add(explosion);
        rocket.m_41698_("Fireworks").m_128365_("Explosions", explosions);
        ExtendedFireworkRocket firework = new ExtendedFireworkRocket(level, rocket, player,
                at.f_82479_, at.f_82480_, at.f_82481_, true, damage);
        level.m_7967_(firework);
        // Called after the rocket is added to the level, with the look direction and both trailing
        // arguments 0.
        firework.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 0f, 0f);
    }

    /** Summons vexes around the player, enlisted as the player's allies. */
    private static void summonVexes(ServerPlayer player, int spellLevel) {
        // All vexes of one cast share a single SummonedEntitiesCastData and last SUMMON_TIME,
        // 12000 ticks.
        ServerLevel level = player.m_284548_();
        SummonedEntitiesCastData summons = new SummonedEntitiesCastData();
        // Level 2, as use passes it, gives 4 vexes.
        int count = spellLevel + 2;
        for (int i = 0; i < count; i++) {
            SummonedVex vex = new SummonedVex(level, player);
            // Each vex appears 1 block above the eye, shifted by scatter up to 2 blocks each way
            // along x and z.
            vex.m_146884_(player.m_146892_().m_82520_(scatter(level, 2.0), 1.0, scatter(level, 2.0)));
            level.m_7967_(vex);
            SummonManager.initSummon(player, vex, SUMMON_TIME, summons);
            // Enlisting comes after SummonManager.initSummon, once the vex is in the level.
            MorphTools.enlist(player, vex);
        }
    }

    /** Summons a polar bear whose damage and health scale with the spell. */
    private static void summonPolarBear(ServerPlayer player, LivingEntity creature, int spellLevel) {
        // The bear spawns at the player's position. Its attack attribute is set to the spell power
        // and its health attribute to (20 + 4 * level) times the caster's entity power multiplier.
        ServerLevel level = player.m_284548_();
        SummonedEntitiesCastData summons = new SummonedEntitiesCastData();
        AbstractSpell cast = spell(SpellRegistry.SUMMON_POLAR_BEAR_SPELL);
        SummonedPolarBear bear = new SummonedPolarBear(level, player);
        bear.m_146884_(player.m_20182_());
        bear.m_21051_(Attributes.f_22281_).m_22100_(cast.getSpellPower(spellLevel, creature));
        // At level 4, as use passes it, the base is 20 + 16 = 36 before the multiplier.
        int maxHealth = 20 + spellLevel * 4;
        bear.m_21051_(Attributes.f_22276_).m_22100_(maxHealth * cast.getEntityPowerMultiplier(creature));
        // Sets current health to the new maximum after the attribute change, so the bear spawns at
        // full health.
        bear.m_21153_(bear.m_21233_());
        level.m_7967_(bear);
        SummonManager.initSummon(player, bear, SUMMON_TIME, summons);
        MorphTools.enlist(player, bear);
    }

    /**
     * Fires an icicle for half the spell's power; m_20242_ is set true before the shot.
     */
    private static void icicle(ServerPlayer player, LivingEntity creature, int spellLevel) {
        IcicleProjectile icicle = new IcicleProjectile(player.m_284548_(), player);
        float damage = spell(SpellRegistry.ICICLE_SPELL).getSpellPower(spellLevel, creature) * 0.5f;
        icicle.m_20242_(true);
        shoot(player, icicle, damage);
    }

    /**
     * Fires a magic missile for half the spell's power.
     */
    private static void magicMissile(ServerPlayer player, LivingEntity creature, int spellLevel) {
        float damage = spell(SpellRegistry.MAGIC_MISSILE_SPELL).getSpellPower(spellLevel, creature) * 0.5f;
        shoot(player, new MagicMissileProjectile(player.m_284548_(), player), damage);
    }

    /**
     * Fires a firebolt for half the spell's power.
     */
    private static void firebolt(ServerPlayer player, LivingEntity creature, int spellLevel) {
        float damage = spell(SpellRegistry.FIREBOLT_SPELL).getSpellPower(spellLevel, creature) * 0.5f;
        shoot(player, new FireboltProjectile(player.m_284548_(), player), damage);
    }

    /**
     * Fires a guiding bolt for half the spell's power.
     */
    private static void guidingBolt(ServerPlayer player, LivingEntity creature, int spellLevel) {
        float damage = spell(SpellRegistry.GUIDING_BOLT_SPELL).getSpellPower(spellLevel, creature) * 0.5f;
        shoot(player, new GuidingBoltProjectile(player.m_284548_(), player), damage);
    }

    /**
     * Damage is 1 plus three quarters of the spell power; the breath is only placed, with no shot
     * or motion given here.
     */
    private static void fireBreath(ServerPlayer player, LivingEntity creature, int spellLevel) {
        FireBreathProjectile breath = new FireBreathProjectile(player.m_284548_(), player);
        breath.m_146884_(coneAt(player));
        // A spell power of 4 gives 1 + 3 = 4 damage.
        breath.setDamage(1 + spell(SpellRegistry.FIRE_BREATH_SPELL).getSpellPower(spellLevel, creature) * 0.75f);
        player.m_284548_().m_7967_(breath);
    }

    /**
     * Same placement and damage formula as fireBreath, with the cone of cold spell.
     */
    private static void coneOfCold(ServerPlayer player, LivingEntity creature, int spellLevel) {
        ConeOfColdProjectile cone = new ConeOfColdProjectile(player.m_284548_(), player);
        cone.m_146884_(coneAt(player));
        cone.setDamage(1 + spell(SpellRegistry.CONE_OF_COLD_SPELL).getSpellPower(spellLevel, creature) * 0.75f);
        player.m_284548_().m_7967_(cone);
    }

    /**
     * Same placement and damage formula as fireBreath, with the poison breath spell.
     */
    private static void poisonBreath(ServerPlayer player, LivingEntity creature, int spellLevel) {
        PoisonBreathProjectile breath = new PoisonBreathProjectile(player.m_284548_(), player);
        breath.m_146884_(coneAt(player));
        breath.setDamage(1 + spell(SpellRegistry.POISON_BREATH_SPELL).getSpellPower(spellLevel, creature) * 0.75f);
        player.m_284548_().m_7967_(breath);
    }

    /** One fireball of a blaze storm, shot along the player's look. */
    private static void blazeFireball(ServerPlayer player, LivingEntity creature, int spellLevel) {
        ServerLevel level = player.m_284548_();
        // Each fireball deals 40% of the spell power, so the whole storm's damage depends on how
        // many fireballs its length allows.
        float damage = spell(SpellRegistry.BLAZE_STORM_SPELL).getSpellPower(spellLevel, creature) * 0.4f;
        Vec3 look = player.m_20154_();
        // Starts 0.4 blocks ahead of the eye along the normalised look.
        Vec3 origin = player.m_146892_().m_82549_(look.m_82541_().m_82490_(0.4));
        SmallMagicFireball fireball = new SmallMagicFireball(level, player);
        // Lowered by the fireball's own m_20206_ so it does not start above the line of sight.
        fireball.m_146884_(origin.m_82492_(0.0, fireball.m_20206_(), 0.0));
        fireball.shoot(look, 0.05F);
        fireball.setDamage(damage);
        level.m_7967_(fireball);
    }

    /**
     * Five needles start on a ring of radius 1.5 around the eye, in the plane facing the look, and
     * each is aimed from its own spawn point at the same aim point.
     */
    private static void bloodNeedles(ServerPlayer player, LivingEntity creature, int spellLevel) {
        ServerLevel level = player.m_284548_();
        float damage = spell(SpellRegistry.BLOOD_NEEDLES_SPELL).getSpellPower(spellLevel, creature) * 0.25f;
        int count = 5;
        // 360 / 5 gives 72 degrees between needles.
        int degreesPerNeedle = 360 / count;
        // The needles converge on the point the player aims at.
        Vec3 aim = MorphTools.aimPoint(player, 32.0);
        for (int i = 0; i < count; i++) {
            BloodNeedle needle = new BloodNeedle(level, player);
            // The offsets are 72 * i - 36: -36, 36, 108, 180 and 252 degrees.
            int rotation = degreesPerNeedle * i - degreesPerNeedle / 2;
            needle.setDamage(damage);
            needle.setZRot(rotation);
            // The upward offset is turned by the needle's roll, then by pitch and yaw, so the ring
            // follows wherever the player looks.
            Vec3 spawn = player.m_146892_().m_82549_(new Vec3(0.0, 1.5, 0.0)
                    .m_82535_(rotation * 0.017453292F)
                    .m_82496_(-player.m_146909_() * 0.017453292F)
                    .m_82524_(-player.m_146908_() * 0.017453292F));
            needle.m_146884_(spawn);
            // Aiming each needle from its own spawn point makes the five converge on the aim
            // point.
            needle.shoot(aim.m_82546_(spawn).m_82541_());
            level.m_7967_(needle);
        }
    }

    /**
     * The skull's speed rises with level: level 2 gives 8 * 0.08 = 0.64.
     */
    private static void witherSkull(ServerPlayer player, LivingEntity creature, int spellLevel) {
        ServerLevel level = player.m_284548_();
        float speed = (6 + spellLevel) * 0.08F;
        float damage = spell(SpellRegistry.WITHER_SKULL_SPELL).getSpellPower(spellLevel, creature) * 0.5f;
        Vec3 look = player.m_20154_();
        Vec3 spawn = player.m_146892_().m_82549_(look);
        WitherSkullProjectile skull = new WitherSkullProjectile(player, level, speed, damage);
        // Spawned one look-vector ahead of the eye and lowered by half its box height, with its
        // yaw turned 180 degrees from the player's.
        skull.m_7678_(spawn.f_82479_, spawn.f_82480_ - skull.m_20191_().m_82376_() / 2.0,
                spawn.f_82481_, player.m_146908_() + 180f, player.m_146909_());
        skull.shoot(look);
        level.m_7967_(skull);
    }

    /**
     * The slash starts at the eye and deals the full spell power, unlike the halved projectiles.
     */
    private static void bloodSlash(ServerPlayer player, LivingEntity creature, int spellLevel) {
        BloodSlashProjectile slash = new BloodSlashProjectile(player.m_284548_(), player);
        slash.m_146884_(player.m_146892_());
        slash.shoot(player.m_20154_());
        slash.setDamage(spell(SpellRegistry.BLOOD_SLASH_SPELL).getSpellPower(spellLevel, creature));
        player.m_284548_().m_7967_(slash);
    }

    /**
     * Heals the player by the full spell power at once.
     */
    private static void heal(ServerPlayer player, LivingEntity creature, int spellLevel) {
        player.m_5634_(spell(SpellRegistry.HEAL_SPELL).getSpellPower(spellLevel, creature));
    }

    /**
     * Places a circular area of radius 5 lasting 200 ticks at the aim point up to 32 blocks away,
     * owned by the player.
     */
    private static void healingCircle(ServerPlayer player, LivingEntity creature, int spellLevel) {
        ServerLevel level = player.m_284548_();
        HealingAoe circle = new HealingAoe(level);
        circle.m_5602_(player);
        circle.setCircular();
        circle.setRadius(5.0f);
        circle.setDuration(200);
        // The circle's damage value is set to a quarter of the spell power.
        circle.setDamage(spell(SpellRegistry.HEALING_CIRCLE_SPELL).getSpellPower(spellLevel, creature) * 0.25f);
        circle.m_146884_(MorphTools.aimPoint(player, 32.0));
        level.m_7967_(circle);
    }

    /**
     * The orb starts one look-vector ahead of the eye, centred vertically on its own box, and is
     * given an extra 0.2 upward velocity after the shot.
     */
    private static void acidOrb(ServerPlayer player, LivingEntity creature, int spellLevel) {
        ServerLevel level = player.m_284548_();
        AbstractSpell cast = spell(SpellRegistry.ACID_ORB_SPELL);
        float power = cast.getSpellPower(spellLevel, creature);
        AcidOrb orb = new AcidOrb(level, player);
        Vec3 look = player.m_20154_();
        orb.m_146884_(player.m_20182_().m_82520_(0.0, player.m_20192_() - orb.m_20191_().m_82376_() * 0.5, 0.0).m_82549_(look));
        orb.shoot(look);
        orb.m_20256_(orb.m_20184_().m_82520_(0.0, 0.2, 0.0));
        // Explosion radius is three times the power, and rend duration is power * 400 ticks: a
        // power of 2 gives radius 6 and 800 ticks.
        orb.setExplosionRadius(power * 3);
        orb.setRendLevel(spellLevel + 2);
        orb.setRendDuration((int) (power * 20 * 20));
        level.m_7967_(orb);
    }

    /** Fires a magic projectile from eye height along the player's look. */
    private static void shoot(ServerPlayer player, AbstractMagicProjectile shot, float damage) {
        Vec3 look = player.m_20154_();
        // Centres the projectile's box on the player's eye height, so projectiles of any size
        // leave at the line of sight.
        shot.m_146884_(player.m_20182_().m_82520_(0.0, player.m_20192_() - shot.m_20191_().m_82376_() * 0.5, 0.0));
        shot.shoot(look);
        shot.setDamage(damage);
        player.m_284548_().m_7967_(shot);
    }

    /** The spawn point of breath cones. */
    private static Vec3 coneAt(ServerPlayer player) {
        // Places breath cones at 70% of eye height above the player's feet.
        return player.m_20182_().m_82520_(0.0, player.m_20192_() * 0.7, 0.0);
    }

    /**
     * Maps the level's random value r to (r * 2 - 1) * scale: with scale 2, r = 0.75 gives 1.0 and
     * r = 0.25 gives -1.0.
     */
    private static double scatter(ServerLevel level, double scale) {
        return (level.f_46441_.m_188500_() * 2.0 - 1.0) * scale;
    }
}
