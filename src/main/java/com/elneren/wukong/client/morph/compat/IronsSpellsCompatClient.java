/*
 * Turns power ids into an animation, a potion-drinking pose or a spell cast, and drives the
 * creature through the spell mod's caster and animation hooks, reaching private members by
 * reflection where the mod offers no public setter. powerLength reads the same tables that
 * startPower acts on to give each power's duration, and endPower completes any running cast and
 * stops drinking. beforeTick copies the bits of Morph.lookOf(player) onto the creature's modes,
 * and afterTick advances a running cast and fires the timed Echo cues that cue queued when
 * startPower or attack began an animation. Two weak maps shared across all calls hold per-creature
 * state: the queued cues and the last parry bit seen.
 */
package com.elneren.wukong.client.morph.compat;

import com.elneren.wukong.morph.Morph;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.entity.mobs.IAnimatedAttacker;
import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import io.redspace.ironsspellbooks.entity.mobs.ice_spider.IceSpiderEntity;
import io.redspace.ironsspellbooks.entity.mobs.keeper.KeeperEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cultist.CultistEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cursed_armor_stand.CursedArmorStandEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.FireBossEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedClaymoreEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedRapierEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedSwordEntity;
import io.redspace.ironsspellbooks.particle.FlameStrikeParticleOptions;
import io.redspace.ironsspellbooks.registries.ItemRegistry;
import io.redspace.ironsspellbooks.registries.SoundRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

/**
 * Client-side playback of the powers, blows and looks of Irons Spells 'n Spellbooks creatures.
 */
final class IronsSpellsCompatClient implements CreatureCompatClient {

    /**
     * knows compares this id with the string taken from the creature's entity type, so only this
     * mod's creatures are handled.
     */
    private static final String MOD = "irons_spellbooks";
    /** How long a power casting an instant spell lasts. */
    private static final int INSTANT_TICKS = 6;

    /**
     * An animation id and the power length in ticks that powerLength reports for it.
     */
    private record Anim(String animationId, int ticks) {}

    /** The level a spell is cast at. */
    private interface LevelRule {
        /**
         * Returns the level to cast at, computed from the spell itself, so rules can depend on the
         * spell's max level.
         */
        int of(final AbstractSpell spell);
    }

    /** A spell and the rule for the level it is cast at. */
    private record SpellPower(RegistryObject<?> spell, LevelRule level) {}

    /**
     * Checked first by both powerLength and startPower, so a power listed here and in SPELLS (ice
     * spikes) takes its length from here: 20 ticks, not the spell's cast time, while startPower
     * still plays the animation and then casts.
     */
    private static final Map<String, Anim> ANIMATED = Map.ofEntries(
        Map.entry("irons_tyros_fiery_daggers", new Anim("summon_fiery_daggers", 25)),
        Map.entry("irons_tyros_dagger_zone", new Anim("instant_slash", 5)),
        Map.entry("irons_tyros_inferno", new Anim("fire_boss_half_health_attack", 235)),
        Map.entry("irons_tyros_stance_break", new Anim("fire_boss_break_stance", 180)),
        Map.entry("irons_tyros_dagger_leap", new Anim("fire_boss_acrobatic_dagger_throw", 52)),
        Map.entry("irons_ice_spider_ice_spikes", new Anim("attack_fang_basic", 20)),
        Map.entry("irons_ice_spider_pounce", new Anim("attack_grapple_pounce", 40)),
        Map.entry("irons_ice_spider_snowball", new Anim("long_cast", 33)),
        Map.entry("irons_ice_spider_leap_back", new Anim("leap_back", 10)),
        Map.entry("irons_keeper_lunge", new Anim(KeeperEntity.AttackType.Lunge.name(), 76)),
        Map.entry("irons_claymore_taunt", new Anim("claymore_taunt", 120)));

    /** Powers that play the caster's potion-drinking pose. */
    private static final Set<String> POTIONS = Set.of(
        "irons_archevoker_drink_potion", "irons_necromancer_drink_potion",
        "irons_pyromancer_drink_potion", "irons_cryomancer_drink_potion",
        "irons_cultist_drink_potion", "irons_priest_drink_potion",
        "irons_apothecarist_drink_potion");
    /** How long a drinking power lasts. */
    private static final int DRINK_TICKS = 35;

    /** Powers cast as a spell, with the level each is cast at. */
    private static final Map<String, SpellPower> SPELLS = Map.ofEntries(
        Map.entry("irons_dead_king_wither_skulls", new SpellPower(SpellRegistry.WITHER_SKULL_SPELL, fixed(3))),
        Map.entry("irons_dead_king_blood_slash", new SpellPower(SpellRegistry.BLOOD_SLASH_SPELL, fixed(2))),
        Map.entry("irons_dead_king_ray_of_siphoning", new SpellPower(SpellRegistry.RAY_OF_SIPHONING_SPELL, fixed(4))),
        Map.entry("irons_dead_king_fang_strike", new SpellPower(SpellRegistry.FANG_STRIKE_SPELL, fixed(4))),
        Map.entry("irons_dead_king_summon_vex", new SpellPower(SpellRegistry.SUMMON_VEX_SPELL, fixed(2))),
        Map.entry("irons_dead_king_raise_dead", new SpellPower(SpellRegistry.RAISE_DEAD_SPELL, fixed(4))),
        Map.entry("irons_dead_king_blaze_storm", new SpellPower(SpellRegistry.BLAZE_STORM_SPELL, fixed(10))),
        Map.entry("irons_dead_king_poison_arrow", new SpellPower(SpellRegistry.POISON_ARROW_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_dead_king_blight", new SpellPower(SpellRegistry.BLIGHT_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_dead_king_acid_orb", new SpellPower(SpellRegistry.ACID_ORB_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_dead_king_fang_ward", new SpellPower(SpellRegistry.FANG_WARD_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_dead_king_raise_dead_host", new SpellPower(SpellRegistry.RAISE_DEAD_SPELL, fixed(8))),
        Map.entry("irons_dead_king_root", new SpellPower(SpellRegistry.ROOT_SPELL, fixed(1))),
        Map.entry("irons_dead_king_fang_swirl", new SpellPower(SpellRegistry.FANG_SWIRL_SPELL, fixed(12))),
        Map.entry("irons_tyros_fireball", new SpellPower(SpellRegistry.FIREBALL_SPELL, fixed(5))),
        Map.entry("irons_tyros_fire_arrow", new SpellPower(SpellRegistry.FIRE_ARROW_SPELL, fixed(2))),
        Map.entry("irons_tyros_scorch", new SpellPower(SpellRegistry.SCORCH_SPELL, fixed(2))),
        Map.entry("irons_tyros_raise_hell", new SpellPower(SpellRegistry.RAISE_HELL_SPELL, fixed(5))),
        Map.entry("irons_ice_spider_ice_spikes", new SpellPower(SpellRegistry.ICE_SPIKES_SPELL, fixed(7))),
        Map.entry("irons_archevoker_fang_strike", new SpellPower(SpellRegistry.FANG_STRIKE_SPELL, quality(0.4f, 0.6f))),
        Map.entry("irons_archevoker_firecracker", new SpellPower(SpellRegistry.FIRECRACKER_SPELL, quality(0.4f, 0.6f))),
        Map.entry("irons_archevoker_summon_vex", new SpellPower(SpellRegistry.SUMMON_VEX_SPELL, fixed(2))),
        Map.entry("irons_necromancer_fang_strike", new SpellPower(SpellRegistry.FANG_STRIKE_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_necromancer_icicle", new SpellPower(SpellRegistry.ICICLE_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_necromancer_magic_missile", new SpellPower(SpellRegistry.MAGIC_MISSILE_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_pyromancer_firebolt", new SpellPower(SpellRegistry.FIREBOLT_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_pyromancer_fire_breath", new SpellPower(SpellRegistry.FIRE_BREATH_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_pyromancer_blaze_storm", new SpellPower(SpellRegistry.BLAZE_STORM_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cryomancer_icicle", new SpellPower(SpellRegistry.ICICLE_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cryomancer_cone_of_cold", new SpellPower(SpellRegistry.CONE_OF_COLD_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cryomancer_summon_polar_bear", new SpellPower(SpellRegistry.SUMMON_POLAR_BEAR_SPELL, fixed(4))),
        Map.entry("irons_cultist_blood_needles", new SpellPower(SpellRegistry.BLOOD_NEEDLES_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cultist_wither_skull", new SpellPower(SpellRegistry.WITHER_SKULL_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cultist_blood_slash", new SpellPower(SpellRegistry.BLOOD_SLASH_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_priest_guiding_bolt", new SpellPower(SpellRegistry.GUIDING_BOLT_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_priest_heal", new SpellPower(SpellRegistry.HEAL_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_priest_healing_circle", new SpellPower(SpellRegistry.HEALING_CIRCLE_SPELL, quality(0.1f, 0.3f))),
        Map.entry("irons_apothecarist_fang_strike", new SpellPower(SpellRegistry.FANG_STRIKE_SPELL, quality(0.25f, 0.6f))),
        Map.entry("irons_apothecarist_acid_orb", new SpellPower(SpellRegistry.ACID_ORB_SPELL, quality(0.25f, 0.6f))),
        Map.entry("irons_apothecarist_poison_breath", new SpellPower(SpellRegistry.POISON_BREATH_SPELL, quality(0.25f, 0.6f))),
        Map.entry("irons_archevoker_gust", new SpellPower(SpellRegistry.GUST_SPELL, half())),
        Map.entry("irons_archevoker_fang_ward", new SpellPower(SpellRegistry.FANG_WARD_SPELL, quality(0.4f, 0.6f))),
        Map.entry("irons_archevoker_shield", new SpellPower(SpellRegistry.SHIELD_SPELL, quality(0.4f, 0.6f))),
        Map.entry("irons_archevoker_invisibility", new SpellPower(SpellRegistry.INVISIBILITY_SPELL, fixed(5))),
        Map.entry("irons_necromancer_fang_ward", new SpellPower(SpellRegistry.FANG_WARD_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_necromancer_blight", new SpellPower(SpellRegistry.BLIGHT_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_necromancer_root", new SpellPower(SpellRegistry.ROOT_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_necromancer_raise_dead", new SpellPower(SpellRegistry.RAISE_DEAD_SPELL, fixed(4))),
        Map.entry("irons_pyromancer_burning_dash", new SpellPower(SpellRegistry.BURNING_DASH_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_pyromancer_magma_bomb", new SpellPower(SpellRegistry.MAGMA_BOMB_SPELL, fixed(5))),
        Map.entry("irons_cryomancer_ice_block", new SpellPower(SpellRegistry.ICE_BLOCK_SPELL, fixed(4))),
        Map.entry("irons_cryomancer_counterspell", new SpellPower(SpellRegistry.COUNTERSPELL_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cryomancer_frost_step", new SpellPower(SpellRegistry.FROST_STEP_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_cultist_devour", new SpellPower(SpellRegistry.DEVOUR_SPELL, fixed(4))),
        Map.entry("irons_cultist_ray_of_siphoning", new SpellPower(SpellRegistry.RAY_OF_SIPHONING_SPELL, quality(0.1f, 0.4f))),
        Map.entry("irons_priest_blessing_of_life", new SpellPower(SpellRegistry.BLESSING_OF_LIFE_SPELL, quality(0.1f, 0.3f))),
        Map.entry("irons_priest_fortify", new SpellPower(SpellRegistry.FORTIFY_SPELL, quality(0.1f, 0.3f))),
        Map.entry("irons_priest_wisp", new SpellPower(SpellRegistry.WISP_SPELL, quality(0.3f, 0.5f))),
        Map.entry("irons_priest_gust", new SpellPower(SpellRegistry.GUST_SPELL, half())),
        Map.entry("irons_apothecarist_stomp", new SpellPower(SpellRegistry.STOMP_SPELL, quality(0.25f, 0.6f))),
        Map.entry("irons_apothecarist_poison_arrow", new SpellPower(SpellRegistry.POISON_ARROW_SPELL, quality(0.25f, 0.6f))),
        Map.entry("irons_apothecarist_oakskin", new SpellPower(SpellRegistry.OAKSKIN_SPELL, quality(0.25f, 0.6f))),
        Map.entry("irons_apothecarist_firefly_swarm", new SpellPower(SpellRegistry.FIREFLY_SWARM_SPELL, fixed(5))),
        Map.entry("irons_apothecarist_root", new SpellPower(SpellRegistry.ROOT_SPELL, quality(0.25f, 0.6f))));

    /**
     * All DeadKingBoss attack type names, built by names with nothing excluded.
     */
    private static final List<String> DEAD_KING_BLOWS = names(DeadKingBoss.AttackType.values());
    /** Every Keeper attack but the lunge, which is a power of its own. */
    private static final List<String> KEEPER_BLOWS = names(KeeperEntity.AttackType.values(),
        KeeperEntity.AttackType.Lunge);
    /**
     * Fixed animation ids for the ice spider; attack picks one at random.
     */
    private static final List<String> ICE_SPIDER_BLOWS = List.of(
        "attack_bite", "attack_fang_basic", "attack_right_swipe");
    /**
     * Echo's normal blows; blows returns this list when the creature is not ominous.
     */
    private static final List<String> ECHO_BLOWS = List.of(
        "scythe_dagger_double_horizontal", "scythe_backpedal", "scythe_sideslash_downslash_sideslash",
        "scythe_jump_combo", "scythe_downslash_sideslash", "scythe_horizontal_slash_spin");
    /**
     * The same six blows as ECHO_BLOWS plus scythe_dagger_combo_1, used once the ominous bit has
     * been applied in beforeTick.
     */
    private static final List<String> OMINOUS_ECHO_BLOWS = List.of(
        "scythe_dagger_double_horizontal", "scythe_backpedal", "scythe_sideslash_downslash_sideslash",
        "scythe_jump_combo", "scythe_downslash_sideslash", "scythe_horizontal_slash_spin",
        "scythe_dagger_combo_1");
    /**
     * Cultist sword blows, chosen at random by attack.
     */
    private static final List<String> CULTIST_BLOWS = List.of("simple_sword_upward_swipe",
        "simple_sword_lunge_stab", "simple_sword_stab_alternate", "simple_sword_horizontal_cross_swipe");
    /**
     * Blows of the cursed armor stand, chosen at random by attack.
     */
    private static final List<String> ARMOR_STAND_BLOWS = List.of("simple_sword_horizontal_cross_swipe",
        "simple_sword_downstrike");
    /**
     * Blows of the summoned sword; blows checks the claymore and rapier types before this one.
     */
    private static final List<String> SWORD_BLOWS = List.of("summoned_sword_basic_swing",
        "summoned_sword_basic_dual_swing");
    private static final List<String> CLAYMORE_BLOWS = List.of("summoned_sword_pommel_strike",
        "summoned_sword_basic_downswing");
    /**
     * A single entry, so attack always plays this blow for the rapier.
     */
    private static final List<String> RAPIER_BLOWS = List.of("summoned_sword_multistab");

    /** One timed effect of an animation, at tick {@code at}: a flame strike, a plain swing sound,
     * or a spectral dagger lasting {@code dagger} ticks, with an accent sound if {@code accent}. */
    private record Cue(int at, boolean flame, boolean vertical, boolean mirrored, int dagger, boolean accent) {}

    /**
     * Builds a flame strike cue; dagger is 0, so show plays the swing sound and then the particle.
     */
    private static Cue flame(final int at, final boolean vertical, final boolean mirrored) {
        return new Cue(at, true, vertical, mirrored, 0, false);
    }

    /**
     * Builds a cue with only the swing sound: flame is false and dagger is 0.
     */
    private static Cue swing(final int at) {
        return new Cue(at, false, false, false, 0, false);
    }

    /**
     * A positive ticks value is what makes show treat the cue as a dagger; passing 0 would turn it
     * into a plain swing.
     */
    private static Cue dagger(final int at, final int ticks, final boolean accent) {
        return new Cue(at, false, false, false, ticks, accent);
    }

    /** Echo's timed effects per animation. */
    private static final Map<String, List<Cue>> ECHO_CUES = Map.of(
        "scythe_dagger_double_horizontal", List.of(flame(15, false, true),
            dagger(35, 15, true), flame(36, false, false), swing(42)),
        "scythe_backpedal", List.of(flame(20, false, true)),
        "scythe_sideslash_downslash_sideslash", List.of(flame(18, false, true),
            flame(30, false, false), flame(50, false, false)),
        "scythe_jump_combo", List.of(flame(20, true, false), flame(35, false, false)),
        "scythe_downslash_sideslash", List.of(flame(22, true, true), flame(40, false, false)),
        "scythe_horizontal_slash_spin", List.of(flame(14, false, true), flame(30, false, false)),
        "scythe_dagger_combo_1", List.of(flame(20, false, true),
            dagger(30, 35, true), flame(36, false, false), swing(42),
            swing(52), flame(61, true, true), flame(74, false, false)),
        "fire_boss_acrobatic_dagger_throw", List.of(dagger(15, 23, false)));

    /** The cues of one playing animation and how many ticks it has run. */
    private static final class Playing {
        /**
         * Shared with ECHO_CUES, not copied; the list is immutable.
         */
        final List<Cue> cues;
        /**
         * Starts at 0 and is incremented before each comparison in afterTick, so a cue at tick 15
         * fires on the fifteenth afterTick after cue() queued it.
         */
        int age;

        /**
         * The age field starts at 0 by default, so each new Playing restarts the count.
         */
        Playing(List<Cue> cues) {
            this.cues = cues;
        }
    }

    /**
     * Weak keys let an entry go once its creature is no longer strongly reachable; cue() replaces
     * an entry and afterTick removes it after its last cue.
     */
    private static final Map<LivingEntity, Playing> PLAYING = new WeakHashMap<>();

    /** Private members of Irons Spells, reached by reflection. */
    private static @Nullable Field instantCastSpellType;
    /**
     * Looked up once in setDrinking and reused for every later call.
     */
    private static @Nullable Method setDrinkingPotion;
    /**
     * Filled on first use by setOriginalYRot.
     */
    private static @Nullable Field originalYRot;
    // Bits of the morph's look.
    private static final int LOOK_OMINOUS = 1 << 1;
    /**
     * Has the same value as LOOK_TY_PARRY; beforeTick reads this bit as the Dead King transition
     * only for DeadKingBoss and as the parry only for FireBossEntity.
     */
    private static final int LOOK_DK_TRANSITION = 1 << 2;
    /**
     * When both this and LOOK_DK_TRANSITION are set, beforeTick chooses phase 1, because the
     * transition test runs first.
     */
    private static final int LOOK_DK_FINAL = 1 << 3;
    /**
     * Bit 0 is read directly as (look & 1) for the frozen stand and Echo's soul mode, so bits 0 to
     * 3 are all in use.
     */
    private static final int LOOK_TY_PARRY = 1 << 2;

    /**
     * Each call builds a new instance, but all state lives in static fields shared by every
     * instance.
     */
    static CreatureCompatClient create() {
        return new IronsSpellsCompatClient();
    }

    /**
     * Ignores the spell, so the level stays the same even if the spell's max level is lower.
     */
    private static LevelRule fixed(final int level) {
        return spell -> level;
    }

    /** Half the spell's max level. */
    private static LevelRule half() {
        // The cast truncates, so a max level of 5 gives 2, and a max level of 1 gives 0, because
        // unlike quality there is no floor of one.
        return spell -> (int) (spell.getMaxLevel() * 0.5f);
    }

    /** The spell's max level scaled by the midpoint of {@code min} and {@code max}, at least one. */
    private static LevelRule quality(final float min, final float max) {
        // Example: quality(0.1f, 0.4f) gives a midpoint of 0.25, so a spell with max level 10 is
        // cast at (int) 2.5 = 2, and a max level of 3 gives (int) 0.75 = 0, raised to 1.
        return spell -> Math.max(1, (int) (spell.getMaxLevel() * Mth.m_14179_(0.5f, min, max)));
    }

    /**
     * Returns the names of values in declaration order, skipping every value in except; with no
     * except arguments every name is kept.
     */
    private static List<String> names(final Enum<?>[] values, final Enum<?>... except) {
        final List<String> names = new ArrayList<>();
        for (final Enum<?> value : values) {
            boolean skipped = false;
            for (final Enum<?> skip : except) {
                // Compares by identity, which is exact for enum constants; the loop goes on after
                // a match and leaves skipped true.
                skipped |= skip == value;
            }
            if (!skipped) {
                names.add(value.name());
            }
        }
        // Returns an unmodifiable list, so the static blow lists cannot be changed.
        return List.copyOf(names);
    }

    private static AbstractSpell spell(final SpellPower power) {
        // The table holds RegistryObject<?>, so the result is cast; an entry whose object is not
        // an AbstractSpell would throw ClassCastException here.
        return (AbstractSpell) power.spell().get();
    }

    /**
     * Both tests must pass: a creature from another mod is refused even if it is a caster.
     */
    @Override
    public boolean knows(final LivingEntity creature) {
        return MOD.equals(EntityType.m_20613_(creature.m_6095_()).m_135827_())
            && (creature instanceof AbstractSpellCastingMob || creature instanceof IAnimatedAttacker);
    }

    /**
     * Reports how long a power runs, checking the tables in the same order startPower does.
     */
    @Override
    public int powerLength(final String power) {
        final Anim anim = ANIMATED.get(power);
        if (anim != null) {
            return anim.ticks();
        }
        if (POTIONS.contains(power)) {
            return DRINK_TICKS;
        }
        final SpellPower cast = SPELLS.get(power);
        if (cast == null) {
            // Unlisted powers, including irons_apothecarist_throw_potion, last 12 ticks.
            return 12;
        }
        final AbstractSpell spell = spell(cast);
        // Instant spells always last INSTANT_TICKS. Other spells use their cast time at the level
        // the rule gives, raised to at least 1 so a zero cast time still gives a power one tick
        // long.
        return spell.getCastType() == CastType.INSTANT
            ? INSTANT_TICKS
            : Math.max(1, spell.getCastTime(cast.level().of(spell)));
    }

    /**
     * The animation step does not return, so a power both animated and in SPELLS plays its
     * animation and also casts.
     */
    @Override
    public void startPower(final LivingEntity creature, final String power, final Player player) {
        final Anim anim = ANIMATED.get(power);
        if (anim != null) {
            play(creature, anim.animationId());
            // For Echo, the dagger leap id has cues in ECHO_CUES and is queued; any other
            // animation id clears a queued set of cues.
            cue(creature, anim.animationId());
        }
        // A potion power on a creature that is not a caster falls through, and since no potion id
        // is in SPELLS it ends up doing nothing more.
        if (POTIONS.contains(power) && creature instanceof AbstractSpellCastingMob caster) {
            setDrinking(caster, true);
            return;
        }
        // This power is in no table; it only calls m_6674_ with the main hand and casts nothing.
        if (power.equals("irons_apothecarist_throw_potion")) {
            creature.m_6674_(InteractionHand.MAIN_HAND);
            return;
        }

        final SpellPower cast = SPELLS.get(power);
        if (cast == null || !(creature instanceof AbstractSpellCastingMob caster)) {
            return;
        }
        final AbstractSpell spell = spell(cast);
        // Instant spells set the private field and return without initiateCastSpell, so no cast
        // runs and afterTick has nothing to advance.
        if (spell.getCastType() == CastType.INSTANT) {
            setInstantCast(caster, spell);
            return;
        }
        // A cast still running is finished before the new one starts.
        if (caster.isCasting()) {
            caster.castComplete();
        }
        // The level comes from the same rule powerLength used, so the cast time matches the
        // reported length.
        caster.initiateCastSpell(spell, cast.level().of(spell));
    }

    /**
     * Completes any running cast whatever the power was, then turns off drinking for potion
     * powers.
     */
    @Override
    public void endPower(final LivingEntity creature, final String power) {
        // Without the isCasting test, castComplete would run on a caster that is not casting.
        if (creature instanceof AbstractSpellCastingMob caster && caster.isCasting()) {
            caster.castComplete();
        }
        if (POTIONS.contains(power) && creature instanceof AbstractSpellCastingMob caster) {
            setDrinking(caster, false);
        }
    }

    /**
     * Calls the caster's private setDrinkingPotion. A lookup or invoke failure becomes an
     * unchecked IllegalStateException.
     */
    private static void setDrinking(final AbstractSpellCastingMob caster, final boolean drinking) {
        try {
            if (setDrinkingPotion == null) {
                final Method method = AbstractSpellCastingMob.class.getDeclaredMethod(
                    "setDrinkingPotion", boolean.class);
                method.setAccessible(true);
                setDrinkingPotion = method;
            }
            setDrinkingPotion.invoke(caster, drinking);
        } catch (final ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Example: look 0b1010 on a DeadKingBoss sets ominous (bit 1) and gives phase 2 (bit 3).
     */
    @Override
    public void beforeTick(final LivingEntity creature, final Player player) {
        // Each look bit is applied only when it differs from the creature's state.
        final int look = Morph.lookOf(player);
        if (creature instanceof CursedArmorStandEntity stand) {
            final boolean frozen = (look & 1) != 0;
            if (stand.isArmorStandFrozen() != frozen) {
                // The stand's originalYRot is set from the player's m_146908_ value before
                // freezing, so the frozen stand holds the angle it had when it froze.
                if (frozen) {
                    setOriginalYRot(stand, player.m_146908_());
                }
                stand.setArmorStandFrozen(frozen);
            }
        } else if (creature instanceof FireBossEntity echo) {
            final boolean soul = (look & 1) != 0;
            if (echo.isSoulMode() != soul) {
                // The main hand item follows the mode: HELLRAZOR in soul mode, DECREPIT_SCYTHE
                // otherwise. This and the m_6210_ call on the player run only when the mode
                // changes.
                echo.setSoulMode(soul);
                echo.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(soul
                    ? ItemRegistry.HELLRAZOR.get()
                    : ItemRegistry.DECREPIT_SCYTHE.get()));
                player.m_6210_();
            }
            final boolean enraged = (look & LOOK_OMINOUS) != 0;
            if (echo.isOminous() != enraged) {
                echo.setIsOminous(enraged);
            }
            // A change of the parry bit plays the parry and a spectral dagger.
            final boolean blocking = (look & LOOK_TY_PARRY) != 0;
            // put returns the previous bit, so the first tick for an Echo only records the bit;
            // after that, turning the parry on or off each plays the parry once.
            final Boolean was = PARRIES.put(echo, blocking);
            if (was != null && was != blocking) {
                echo.playAnimation("offhand_parry");
                echo.procSpectralDagger();
            }
        } else if (creature instanceof DeadKingBoss king) {
            final boolean enraged = (look & LOOK_OMINOUS) != 0;
            if (king.isOminous() != enraged) {
                king.setIsOminous(enraged);
            }
            // The transition bit wins over the final bit; with neither bit set the phase is 0.
            final int phase = (look & LOOK_DK_TRANSITION) != 0 ? 1
                : (look & LOOK_DK_FINAL) != 0 ? 2 : 0;
            if (king.getPhase() != phase) {
                // Called only on a change, so the private setter runs once per phase switch rather
                // than every tick.
                setPhase(king, phase);
            }
        }
    }

    /** The last parry bit seen per Echo. */
    private static final Map<LivingEntity, Boolean> PARRIES = new WeakHashMap<>();

    /** The Dead King's private phase setter. */
    private static @Nullable Method setPhase;

    /**
     * Looks up the private setPhase on first use and caches it; failures become
     * IllegalStateException.
     */
    private static void setPhase(final DeadKingBoss king, final int phase) {
        try {
            if (setPhase == null) {
                final Method method = DeadKingBoss.class.getDeclaredMethod("setPhase", int.class);
                method.setAccessible(true);
                setPhase = method;
            }
            setPhase.invoke(king, phase);
        } catch (final ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Sets the stand's private {@code originalYRot}. */
    private static void setOriginalYRot(final CursedArmorStandEntity stand, final float yRot) {
        // The field is cached after the first lookup; setFloat needs the field to be a float and
        // throws otherwise.
        try {
            if (originalYRot == null) {
                final Field field = CursedArmorStandEntity.class.getDeclaredField("originalYRot");
                field.setAccessible(true);
                originalYRot = field;
            }
            originalYRot.setFloat(stand, yRot);
        } catch (final ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Returns false when the creature has no blow list or does not implement IAnimatedAttacker,
     * which lets the caller handle the attack its own way.
     */
    @Override
    public boolean attack(final LivingEntity creature) {
        final List<String> blows = blows(creature);
        // The isEmpty test keeps a size-zero bound out of the random pick below.
        if (blows == null || blows.isEmpty() || !(creature instanceof IAnimatedAttacker)) {
            return false;
        }
        // The index comes from m_188503_ on the creature's m_217043_ source, bounded by the list
        // size, so every blow in the list can be picked.
        final String blow = blows.get(creature.m_217043_().m_188503_(blows.size()));
        play(creature, blow);
        cue(creature, blow);
        return true;
    }

    /** Queues Echo's effects for an animation; an animation without effects clears the queue. */
    private static void cue(final LivingEntity creature, final String animationId) {
        // Only Echo has cues; other creatures leave PLAYING untouched.
        if (!(creature instanceof FireBossEntity)) {
            return;
        }
        final List<Cue> cues = ECHO_CUES.get(animationId);
        if (cues == null) {
            PLAYING.remove(creature);
        } else {
            // A new Playing replaces any queue still running, so an interrupted animation's
            // remaining cues never fire.
            PLAYING.put(creature, new Playing(cues));
        }
    }

    /** Plays one cue: a spectral dagger, or a swing sound with a flame strike if the cue has one. */
    private static void show(final FireBossEntity echo, final Player player, final Cue cue) {
        // A dagger cue returns early, so it never plays the swing sound; the accent sound plays at
        // volume 3.0 and pitch 1.0 at the player's position.
        if (cue.dagger() > 0) {
            echo.procSpectralDagger(cue.dagger());
            if (cue.accent()) {
                player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundRegistry.FIRE_BOSS_ACCENT.get(), player.m_5720_(), 3.0f, 1.0f, false);
            }
            return;
        }
        // The swing pitch is the result of m_216287_ with bounds 9 and 11, times 0.1.
        player.m_9236_().m_7785_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundRegistry.HELLRAZOR_SWING.get(), player.m_5720_(), 1.0f,
            Mth.m_216287_(echo.m_217043_(), 9, 11) * 0.1f, false);
        if (cue.flame()) {
            // The strike lands ahead along the look vector, 2 × scale away horizontally.
            final Vec3 forward = player.m_20156_();
            final float reach = 2.0f * echo.m_6134_();
            // Example: scale 1 gives reach 2, and a forward vector of (0, 0.5, 0.8) places the hit
            // 1.6 along z and 0.25 up from the centre of the player's box, since the vertical part
            // is scaled by only 0.5.
            final Vec3 hit = player.m_20191_().m_82399_()
                .m_82549_(forward.m_82542_(reach, 0.5, reach));
            // The particle carries the forward direction as floats, the cue's mirrored and
            // vertical flags and Echo's scale; the speed arguments are all zero.
            player.m_9236_().m_6493_(new FlameStrikeParticleOptions((float) forward.f_82479_,
                (float) forward.f_82480_, (float) forward.f_82481_, cue.mirrored(), cue.vertical(),
                echo.m_6134_()), true, hit.f_82479_, hit.f_82480_, hit.f_82481_, 0, 0, 0);
        }
    }

    /** The blow animations for this creature, or {@code null} when it has none. */
    private static @Nullable List<String> blows(final LivingEntity creature) {
        // The first matching type wins, so the order of these tests decides the list for any
        // creature that matches more than one of them.
        if (creature instanceof DeadKingBoss) {
            return DEAD_KING_BLOWS;
        }
        if (creature instanceof KeeperEntity) {
            return KEEPER_BLOWS;
        }
        if (creature instanceof IceSpiderEntity) {
            return ICE_SPIDER_BLOWS;
        }
        if (creature instanceof FireBossEntity echo) {
            // The choice follows the ominous bit that beforeTick last applied.
            return echo.isOminous() ? OMINOUS_ECHO_BLOWS : ECHO_BLOWS;
        }
        if (creature instanceof CultistEntity) {
            return CULTIST_BLOWS;
        }
        if (creature instanceof CursedArmorStandEntity) {
            return ARMOR_STAND_BLOWS;
        }
        if (creature instanceof SummonedClaymoreEntity) {
            return CLAYMORE_BLOWS;
        }
        if (creature instanceof SummonedRapierEntity) {
            return RAPIER_BLOWS;
        }
        if (creature instanceof SummonedSwordEntity) {
            return SWORD_BLOWS;
        }
        return null;
    }

    /**
     * Runs the cast timer here so a cast started in startPower ends by itself when its duration is
     * used up.
     */
    @Override
    public void afterTick(final LivingEntity creature, final Player player) {
        // Advances a running cast and completes it when its duration runs out.
        if (creature instanceof AbstractSpellCastingMob caster && caster.isCasting()) {
            final MagicData magic = caster.getMagicData();
            magic.handleCastDuration();
            if (magic.getCastDurationRemaining() <= 0) {
                caster.castComplete();
            }
        }
        // Plays each queued cue at its tick and drops the queue once none are left.
        final Playing playing = PLAYING.get(creature);
        // A non-Echo creature never has an entry, since cue() only adds Echo.
        if (playing == null || !(creature instanceof FireBossEntity echo)) {
            return;
        }
        // The age goes up by one per call, and a cue fires only on the exact tick it names.
        final int age = ++playing.age;
        boolean more = false;
        for (final Cue cue : playing.cues) {
            if (cue.at() == age) {
                show(echo, player, cue);
            }
            // more stays true while any cue lies later than the current age; after the last cue's
            // tick the entry is removed. Example: the dagger leap's single cue at 15 fires, and
            // the queue is dropped on that same call.
            more |= cue.at() > age;
        }
        if (!more) {
            PLAYING.remove(creature);
        }
    }

    /**
     * Creatures that are not IAnimatedAttacker are skipped silently, so a missing animation never
     * throws.
     */
    private static void play(final LivingEntity creature, final String animationId) {
        if (creature instanceof IAnimatedAttacker animated) {
            animated.playAnimation(animationId);
        }
    }

    /** Sets the caster's private {@code instantCastSpellType}. */
    private static void setInstantCast(final AbstractSpellCastingMob caster, final AbstractSpell spell) {
        // Stores the spell in the caster's private instantCastSpellType; startPower uses this in
        // place of initiateCastSpell for instant spells. The field is cached after the first
        // lookup.
        try {
            if (instantCastSpellType == null) {
                final Field field = AbstractSpellCastingMob.class.getDeclaredField("instantCastSpellType");
                field.setAccessible(true);
                instantCastSpellType = field;
            }
            instantCastSpellType.set(caster, spell);
        } catch (final ReflectiveOperationException ex) {
            // Wraps lookup or access failures as unchecked, as the other reflective setters do.
            throw new IllegalStateException(ex);
        }
    }

}
