/*
 * Gives a morphed player the extra powers of two spell-mod bosses, the Dead King and Tyros, and
 * runs their phases from the server tick. more() lists the power ids a body offers, use() fires
 * one and returns a wait in ticks, tick() drives omen detection, the Dead King's fake death and
 * rise and Tyros's leap, and reset() strips everything these moves add to the player. Per-player
 * state lives in a Boss record inside a weak map, created on first need. The look bitmask read
 * through Morph and MorphTools carries the ominous, transition, final-phase, soul and parry flags
 * that the other methods read back. Four event listeners registered in the constructor cancel
 * damage during the fake death, resize the soul Tyros, mark ominous summons and kill knights when
 * the player dies.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.backwards_compat.AttributeHelper;
import io.redspace.ironsspellbooks.api.events.SetSummonOwnerEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.capabilities.magic.SummonManager;
import io.redspace.ironsspellbooks.config.ServerConfigs;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.undead_spawner.UndeadRiftEntity;
import io.redspace.ironsspellbooks.entity.mobs.keeper.KeeperEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.FireBossEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.fire_orb.OminousFireOrbEntity;
import io.redspace.ironsspellbooks.entity.spells.fiery_dagger.FieryDaggerEntity;
import io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions;
import io.redspace.ironsspellbooks.registries.EntityRegistry;
import io.redspace.ironsspellbooks.registries.MobEffectRegistry;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.RegistryObject;

/**
 * Move sets for Iron's Spells boss bodies: Dead King and Tyros.
 */
final class IronsSpellsBossMoves {

    // power ids

    static final String DK_POISON_ARROW = "irons_dead_king_poison_arrow";
    static final String DK_BLIGHT = "irons_dead_king_blight";
    static final String DK_ACID_ORB = "irons_dead_king_acid_orb";
    static final String DK_FANG_WARD = "irons_dead_king_fang_ward";
    static final String DK_RAISE_HOST = "irons_dead_king_raise_dead_host";
    /**
     * DK_ROOT, DK_FANG_SWIRL and DK_UNDEAD_RIFT are offered by more() only in the ominous form,
     * and use() checks the form again before running them.
     */
    static final String DK_ROOT = "irons_dead_king_root";
    static final String DK_FANG_SWIRL = "irons_dead_king_fang_swirl";
    static final String DK_UNDEAD_RIFT = "irons_dead_king_undead_rift";
    static final String TY_SUMMON_KNIGHT = "irons_tyros_summon_knight";
    /**
     * TY_DAGGER_LEAP and TY_FIRE_ORB, like the last three Dead King ids, are offered and accepted
     * only while ominous.
     */
    static final String TY_DAGGER_LEAP = "irons_tyros_dagger_leap";
    static final String TY_FIRE_ORB = "irons_tyros_fire_orb";

    /** Look bits. */
    static final int LOOK_OMINOUS = 2;
    /**
     * LOOK_DK_TRANSITION and LOOK_TY_PARRY share the value 4, so which meaning holds depends on
     * the body: kingTick reads the transition bit and parried() flips the parry bit. Bit 1, used
     * without a name, is the soul look that summonKnight and onSize read for Tyros.
     */
    static final int LOOK_DK_TRANSITION = 4;
    static final int LOOK_DK_FINAL = 8;
    static final int LOOK_TY_PARRY = 4;

    /**
     * Quality band for Dead King spells; dkLevel takes its midpoint, 0.4 of a spell's maximum
     * level.
     */
    private static final float DK_MIN_QUALITY = 0.3f;
    private static final float DK_MAX_QUALITY = 0.5f;
    /**
     * Bounds in ticks handed to IronsSpellsCast.attackInterval by dkAttackInterval.
     */
    static final int DK_ATTACK_INTERVAL_MIN = 55;
    static final int DK_ATTACK_INTERVAL_MAX = 85;
    /** Spell level of the Raise Dead host. */
    static final int RAISE_HOST_LEVEL = 8;
    /**
     * Root is always cast at level 1; ROOT_PAUSE and SWIRL_PAUSE are added to the spell's cast
     * time to form the wait after Root and Fang Swirl.
     */
    private static final int ROOT_LEVEL = 1;
    static final int ROOT_PAUSE = 400;
    static final int SWIRL_PAUSE = 400;
    /** Owned entities nearby at which no new rift opens. */
    private static final int RIFT_MAX_SUMMONS = 12;
    /**
     * Delay set on each rift; riftWait turns it into 80 ticks per summon.
     */
    static final int RIFT_DELAY = 20;
    /** Chance that a rift opens a second one shortly after. */
    static final float RIFT_TWIN_CHANCE = 0.2f;
    /**
     * Ticks before the twin rift opens; kingTick counts twinIn down from here.
     */
    private static final int RIFT_TWIN_AFTER = 2;

    /** Length of the fake-death transition, in ticks. */
    static final int DK_TRANSITION_TICKS = 139;

    /** Sacrificial Mark chance on every summon while Morph-ominous, by the Dead King's missing health. */
    static final float MARK_CHANCE_MIN = 0.2f;
    /**
     * Chance reached at zero health; markChance interpolates up to it from MARK_CHANCE_MIN at full
     * health.
     */
    static final float MARK_CHANCE_MAX = 0.75f;
    /**
     * Wait returned after a knight is summoned.
     */
    private static final int KNIGHT_PAUSE = 240;

    /** Tyros's dagger leap timings, in ticks. */
    static final int LEAP_LENGTH = 52;
    /**
     * LEAP_AT and LEAP_THROW_AT are counter values inside the LEAP_LENGTH window that leapTick
     * walks; the pause range is combined with the leap length by IronsSpellsBosses.actionWait.
     */
    static final int LEAP_AT = 15;
    static final int LEAP_THROW_AT = 38;
    static final int LEAP_PAUSE_MIN = 70;
    static final int LEAP_PAUSE_MAX = 110;

    /** Ominous fire orb settings. */
    static final int ORB_FUSE = 500;
    static final int ORB_PAUSE = 500;
    static final float ORB_DAMAGE = 160f;
    static final float ORB_RADIUS = 50f;
    static final float ORB_HEALTH = 150f;

    // attributes

    private static final AttributeModifier DK_OMINOUS_DAMAGE = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("ominous_mode")), "ominous_mode", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /**
     * All four Dead King ominous modifiers share one id, so each sits on a different attribute,
     * and removing by DK_OMINOUS_DAMAGE's id in withOmen also takes off DK_OMINOUS_SUMMON.
     * MULTIPLY_TOTAL with 0.1 scales speed by 1.1.
     */
    private static final AttributeModifier DK_OMINOUS_SPEED = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("ominous_mode")), "ominous_mode", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier DK_OMINOUS_SUMMON = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("ominous_mode")), "ominous_mode", 0.5, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier DK_OMINOUS_ARMOR = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("ominous_mode")), "ominous_mode", 30, AttributeModifier.Operation.ADDITION);
    /**
     * Tyros's modifiers carry ids of their own, apart from the Dead King's, so reset can drop each
     * one by its id.
     */
    private static final AttributeModifier TY_OMINOUS_DAMAGE = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("ominous_mode_damage")), "ominous_mode", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    private static final AttributeModifier TY_OMINOUS_SPEED = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("ominous_mode_speed")), "ominous_mode", 0.05, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /** Raises the ominous Dead King's max health to DK_OMINOUS_MAX_HEALTH. */
    static final UUID DK_OMINOUS_HEALTH = UUID.fromString("0b9e3c52-7a41-4f0e-9d6c-2f8a51e7c4b3");
    /**
     * Target max health of the ominous Dead King body; keepOminous adds only the gap above the
     * form's own maximum, e.g. 600 for a form of 400.
     */
    static final double DK_OMINOUS_MAX_HEALTH = 1000;
    /** Stops the Dead King from moving during the fake death. */
    static final AttributeModifier DK_HELD = new AttributeModifier(
            UUID.fromString("4c1d8f20-93a6-4b7e-8e15-6d2a0f9b3c71"), "Dead King falling", -1, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /**
     * Growth factor of the soul Tyros body in onSize, capped there by the configured maximum width
     * and height.
     */
    static final float SOUL_SIZE = 1.3225f;

    /**
     * Flags kept in the player's persistent data recording that giveFlight granted flight or a
     * faster flying speed, so takeFlight undoes only what was granted here.
     */
    private static final String GAVE_FLIGHT = "wukong.ironsDeadKingFlight";
    private static final String GAVE_SPEED = "wukong.ironsDeadKingFlightSpeed";
    /** Base flying speed. */
    static final float FLYING_SPEED = 0.05f;

    /** Per-player bookkeeping for the boss move sets. */
    private static final class Boss {
        /**
         * Set on a record's first boss tick so checkOmen runs once; a fresh record after reset
         * checks again.
         */
        boolean omenChecked;
        /** Ticks left in the Dead King's fake-death transition; -1 when not transitioning. */
        int transition = -1;
        /** Ticks to a deferred second Undead Rift; -1 when none waits. */
        int twinIn = -1;
        /**
         * Foe chosen for the first rift; the twin reuses it if it is still alive, otherwise asks
         * MorphTools for a foe.
         */
        @Nullable
        LivingEntity twinFoe;
        /**
         * Marks the Raise Dead host as spent; rise clears it.
         */
        boolean usedSingle;
        /** Ticks into Tyros's leap; -1 when not leaping. */
        int leap = -1;
        /**
         * Foe the daggers are thrown at; its class also decides which nearby entities become
         * targets.
         */
        @Nullable
        LivingEntity leapFoe;
        /**
         * Knights summoned by this player, pruned of dead ones every tick and killed by
         * killKnights.
         */
        final List<KeeperEntity> knights = new ArrayList<>();
    }

    /**
     * Keyed weakly on the player object, so a record is dropped once that object is no longer
     * referenced elsewhere, and a new player object starts with a fresh record.
     */
    private final Map<ServerPlayer, Boss> bosses = new WeakHashMap<>();
    /**
     * Called when Tyros turns ominous, before the size refresh.
     */
    private final Consumer<ServerPlayer> soulWaker;

    IronsSpellsBossMoves(Consumer<ServerPlayer> soulWaker) {
        this.soulWaker = soulWaker;

        // onAttacked runs at LOW priority and skips cancelled events; onSize runs at LOWEST so the
        // size it sets comes after other listeners have set theirs.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, this::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::onSize);
        MinecraftForge.EVENT_BUS.addListener(this::onSummonOwner);
        MinecraftForge.EVENT_BUS.addListener(this::onDeath);
    }

    /**
     * Creates the record on demand; the read-only queries below use get and treat a missing record
     * as idle.
     */
    private Boss boss(ServerPlayer player) {
        return bosses.computeIfAbsent(player, unused -> new Boss());
    }

    static boolean ominous(Player player) {
        return (Morph.lookOf(player) & LOOK_OMINOUS) != 0;
    }

    /**
     * True only during the fake-death countdown; onAttacked uses it to cancel damage.
     */
    boolean falling(ServerPlayer player) {
        Boss boss = bosses.get(player);
        return boss != null && boss.transition >= 0;
    }

    static boolean finalPhase(Player player) {
        return (Morph.lookOf(player) & LOOK_DK_FINAL) != 0;
    }

    boolean singleUsed(ServerPlayer player) {
        Boss boss = bosses.get(player);
        return boss != null && boss.usedSingle;
    }

    void useSingle(ServerPlayer player) {
        boss(player).usedSingle = true;
    }

    /** Wait after a Dead King spell, by aim distance. */
    static int dkAttackWait(ServerPlayer player, int busy) {
        // The spell's effective cast time is passed as the busy time, and the interval comes from
        // the squared aim distance.
        return IronsSpellsCast.attackWait(dkAttackInterval(IronsSpellsCast.aimDistanceSqr(player)), busy);
    }

    /** How often the Dead King casts, spaced by distance inside a steady band. */
    static int dkAttackInterval(double distanceSqr) {
        return IronsSpellsCast.attackInterval(
                DK_ATTACK_INTERVAL_MIN, DK_ATTACK_INTERVAL_MAX,
                20.0F, distanceSqr);
    }

    boolean leaping(ServerPlayer player) {
        Boss boss = bosses.get(player);
        return boss != null && boss.leap >= 0;
    }

    // moves

    /** Extra powers of the boss body; the ominous form adds more. */
    static List<String> more(LivingEntity creature, boolean ominous) {
        // Builds a fresh mutable list on each call; any creature other than the two bosses gets an
        // empty list.
        List<String> more = new ArrayList<>();
        if (creature instanceof DeadKingBoss) {
            more.addAll(List.of(
                    DK_POISON_ARROW, DK_BLIGHT, DK_ACID_ORB, DK_FANG_WARD, DK_RAISE_HOST));
            if (ominous) {
                more.addAll(List.of(DK_ROOT, DK_FANG_SWIRL, DK_UNDEAD_RIFT));
            }
        }
        else if (creature instanceof FireBossEntity) {
            more.add(TY_SUMMON_KNIGHT);
            if (ominous) {
                more.addAll(List.of(TY_DAGGER_LEAP, TY_FIRE_ORB));
            }
        }
        return more;
    }

    /**
     * Runs the action with the ominous bonuses temporarily added to the creature's attributes.
     */
    static <T> T withOmen(ServerPlayer player, LivingEntity creature, Supplier<T> action) {
        // Without the ominous look the action runs with the creature's attributes untouched.
        if (!ominous(player)) {
            return action.get();
        }

        boolean king = creature instanceof DeadKingBoss;
        // Tyros's damage modifier goes on attack damage and spell power; only the Dead King also
        // gets the summon damage boost.
        AttributeModifier damage = king ? DK_OMINOUS_DAMAGE : TY_OMINOUS_DAMAGE;
        // Holds only the instances this call changed, so the finally block undoes exactly those,
        // even when the action throws.
        List<AttributeInstance> added = new ArrayList<>();

        add(creature.m_21051_(Attributes.f_22281_), damage, added);
        add(creature.m_21051_(AttributeRegistry.SPELL_POWER.get()), damage, added);
        if (king) {
            add(creature.m_21051_(AttributeRegistry.SUMMON_DAMAGE.get()), DK_OMINOUS_SUMMON, added);
        }

        try {
            return action.get();
        }
        finally {
            for (AttributeInstance instance : added) {
                // Removal is by the damage modifier's id; for the Dead King that id is shared with
                // DK_OMINOUS_SUMMON, so the summon boost is removed too.
                instance.m_22120_(damage.m_22209_());
            }
        }
    }

    private static void add(@Nullable AttributeInstance instance, AttributeModifier modifier, List<AttributeInstance> added) {
        // A modifier already present by id is left in place and not recorded, so an existing bonus
        // outlives the call.
        if (instance != null && instance.m_22111_(modifier.m_22209_()) == null) {
            instance.m_22118_(modifier);
            added.add(instance);
        }
    }

    /** Uses a power; returns the wait in ticks, 0 when it failed and -1 for an unknown power. */
    int use(String power, ServerPlayer player, LivingEntity creature, IronsSpellsCast casts) {
        // Ominous-only powers are checked again here because the look can change after more()
        // listed them; a failed guard returns 0, a failure, not -1 for an unknown power.
        return switch (power) {
            case DK_POISON_ARROW -> dkSpell(player, creature, casts, SpellRegistry.POISON_ARROW_SPELL);
            case DK_BLIGHT -> dkSpell(player, creature, casts, SpellRegistry.BLIGHT_SPELL);
            case DK_ACID_ORB -> dkSpell(player, creature, casts, SpellRegistry.ACID_ORB_SPELL);
            case DK_FANG_WARD -> dkSpell(player, creature, casts, SpellRegistry.FANG_WARD_SPELL);
            case DK_RAISE_HOST -> raiseHost(player, creature, casts);
            case DK_ROOT -> ominousOnly(player) ? root(player, creature, casts) : 0;
            case DK_FANG_SWIRL -> ominousOnly(player) ? fangSwirl(player, creature, casts) : 0;
            case DK_UNDEAD_RIFT -> ominousOnly(player) ? undeadRift(player) : 0;
            case TY_SUMMON_KNIGHT -> summonKnight(player);
            case TY_DAGGER_LEAP -> ominousOnly(player) ? startLeap(player, creature) : 0;
            case TY_FIRE_ORB -> ominousOnly(player) ? fireOrb(player) : 0;
            default -> -1;
        };
    }

    private static boolean ominousOnly(ServerPlayer player) {
        return ominous(player);
    }

    private static AbstractSpell spell(RegistryObject<?> spell) {
        return (AbstractSpell) spell.get();
    }

    /** Spell level halfway between the minimum and maximum quality. */
    static int dkLevel(AbstractSpell spell) {
        // 0.4 times the maximum level, truncated, at least 1: a maximum of 10 gives 4, a maximum
        // of 2 gives 0.8 and so 1.
        return Math.max(1, (int) (spell.getMaxLevel() * Mth.m_14179_(0.5f, DK_MIN_QUALITY, DK_MAX_QUALITY)));
    }

    private static int dkSpell(ServerPlayer player, LivingEntity creature, IronsSpellsCast casts,
                               RegistryObject<?> registry) {
        AbstractSpell spell = spell(registry);
        int level = dkLevel(spell);

        // A false start returns 0 so the caller treats the power as failed; otherwise the wait
        // follows the aim distance.
        return casts.start(player, creature, spell, level, null)
                ? dkAttackWait(player, spell.getEffectiveCastTime(level, creature))
                : 0;
    }

    private int raiseHost(ServerPlayer player, LivingEntity creature, IronsSpellsCast casts) {
        // The host is refused in the final phase and while its single use is spent, each with its
        // own hint.
        if (finalPhase(player)) {
            MorphTools.hint(player, "irons_dk_first_phase");
            return 0;
        }
        if (singleUsed(player)) {
            MorphTools.hint(player, "irons_single_use");
            return 0;
        }

        AbstractSpell spell = spell(SpellRegistry.RAISE_DEAD_SPELL);
        if (!casts.start(player, creature, spell, RAISE_HOST_LEVEL, null)) {
            return 0;
        }

        // Spent only after the cast actually started, so a failed start can be tried again.
        useSingle(player);

        return dkAttackWait(player, spell.getEffectiveCastTime(RAISE_HOST_LEVEL, creature));
    }

    private static int root(ServerPlayer player, LivingEntity creature, IronsSpellsCast casts) {
        // Refused with a hint while a cast is already running.
        if (casts.busy(player)) {
            MorphTools.hint(player, "irons_busy");
            return 0;
        }
        AbstractSpell spell = spell(SpellRegistry.ROOT_SPELL);

        return casts.start(player, creature, spell, ROOT_LEVEL, null)
                ? spell.getEffectiveCastTime(ROOT_LEVEL, creature) + ROOT_PAUSE
                : 0;
    }

    private static int fangSwirl(ServerPlayer player, LivingEntity creature, IronsSpellsCast casts) {
        if (casts.busy(player)) {
            MorphTools.hint(player, "irons_busy");
            return 0;
        }
        AbstractSpell spell = spell(SpellRegistry.FANG_SWIRL_SPELL);
        int level = swirlLevel(creature);

        return casts.start(player, creature, spell, level, null)
                ? spell.getEffectiveCastTime(level, creature) + SWIRL_PAUSE
                : 0;
    }

    /** Scales with the creature's summon damage. */
    static int swirlLevel(LivingEntity creature) {
        // Eight levels per point of summon damage, truncated: 1.0 gives 8, 1.5 gives 12.
        return (int) (8.0
                * creature.m_21133_(AttributeRegistry.SUMMON_DAMAGE.get()));
    }

    private int undeadRift(ServerPlayer player) {
        // Foes are sought within 32 blocks; with none found the power fails without a hint.
        LivingEntity foe = foeOf(player, 32.0);
        if (foe == null) {
            return 0;
        }

        ServerLevel level = player.m_284548_();
        // Counts every entity within 32 blocks around the player's box whose summon owner is this
        // player.
        int summons = level.m_6249_(player,
                        player.m_20191_().m_82400_(32.0),
                        e -> SummonManager.getOwner(e) == player)
                .size();
        if (summons >= RIFT_MAX_SUMMONS) {
            MorphTools.hint(player, "irons_rift_full");
            return 0;
        }

        int count = openRift(player, foe);
        // One rift in five schedules a twin two ticks later through the record; kingTick opens it.
        boolean twin = player.m_217043_().m_188501_() < RIFT_TWIN_CHANCE;
        if (twin) {
            Boss boss = boss(player);
            boss.twinIn = RIFT_TWIN_AFTER;
            boss.twinFoe = foe;
        }

        // The wait covers the first rift's summons plus the twin delay: 8 summons with a twin give
        // 8*80+2 = 642 ticks.
        return riftWait(count) + (twin ? RIFT_TWIN_AFTER : 0);
    }

    /** Ticks to wait for a rift with this many summons. */
    static int riftWait(int summons) {
        // 80 ticks per summon with RIFT_DELAY at 20, so 5 summons wait 400 ticks.
        return summons * RIFT_DELAY * 2 * 2;
    }

    /** More summons the more hurt the boss is. */
    static int riftSummons(LivingEntity boss) {
        // The missing-health fraction is interpolated onto 0 to 6 and truncated: full health gives
        // 5, half health 8, zero health 11. It is called with the player, so the player's health
        // counts.
        return 5 + (int) Mth.m_14179_(1 - boss.m_21223_() / boss.m_21233_(), 0, 6);
    }

    /** Opens a rift beside the foe or another foe of its kind in sight; returns its summon count. */
    private static int openRift(ServerPlayer player, LivingEntity foe) {
        ServerLevel level = player.m_284548_();
        // The given foe is the default; any entity of its class in the box 20 out and 10 up and
        // down that is not a spectator, can be hit and is in the player's sight may replace it at
        // random, the foe itself included.
        LivingEntity target = foe;
        List<? extends LivingEntity> others = level.m_6443_(foe.getClass(),
                player.m_20191_().m_82377_(20.0, 10, 20.0),
                e -> !e.m_5833_() && MorphTools.canHit(player, e) && Utils.hasLineOfSight(level, player, e, false));
        if (!others.isEmpty()) {
            target = others.get(player.m_217043_().m_188503_(others.size()));
        }

        int summonCount = riftSummons(player);
        UndeadRiftEntity rift = new UndeadRiftEntity(level);
        SummonManager.setOwner(rift, player);
        rift.setDelay(RIFT_DELAY);
        rift.setSummonsToSpawn(summonCount);

        // The unit +Z vector is turned by minus the target's yaw, minus 90, plus a random 0 to 179
        // degrees converted to radians, then tipped 0.2 down and normalized, so the rift lands on
        // a random side of the target.
        Vec3 direction = new Vec3(0, 0, 1)
                .m_82524_((-target.m_146908_() - 90 + player.m_217043_().m_188503_(180)) * 0.017453292F)
                .m_82520_(0, -0.2, 0)
                .m_82541_();
        Vec3 center = target.m_20191_().m_82399_();
        // The ray runs from the target's center out to 4.5 blocks plus its width and stops at the
        // first colliding block.
        Vec3 at = level.m_45547_(new ClipContext(center,
                        center.m_82549_(direction.m_82490_(4.5 + target.m_20205_())),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, (Entity) null))
                .m_82450_();
        // Stepping back one unit along the direction keeps the point off the struck block before
        // it is moved to ground level.
        at = Utils.moveToRelativeGroundLevel(level, at.m_82546_(direction), 3, 10);
        rift.m_146884_(at);
        Utils.fudgeNoCollision(level, rift);
        // The angle is converted to degrees and turned by 90 so the rift faces the target.
        rift.m_146922_(Utils.getAngle(at.f_82479_, at.f_82481_, target.m_20185_(), target.m_20189_()) * 57.295776F + 90);
        rift.setForcedTarget(target);
        level.m_7967_(rift);

        MagicManager.spawnParticles(level, ParticleTypes.f_123755_,
                at.f_82479_, at.f_82480_ + 1, at.f_82481_, 50, 0.1, 0.3, 0.1, 0.1, false);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundRegistry.TRIAL_SPAWNER_SPAWN_MOB.get(), SoundSource.HOSTILE, 2f, 1f);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_12499_, SoundSource.HOSTILE, 2f, 0.75f);
        return summonCount;
    }

    private int summonKnight(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Counts every KeeperEntity in a box 50 out and 20 up and down, not only this player's
        // knights; the limit is 2, or 3 while ominous.
        int knights = level.m_45976_(KeeperEntity.class,
                player.m_20191_().m_82377_(50.0, 20, 50.0)).size();
        int max = 2 + (ominous(player) ? 1 : 0);
        if (knights >= max) {
            MorphTools.hint(player, "irons_knights_full", max);
            return 0;
        }
        // When MorphTools.griefing reports false the power fails without a hint.
        if (!MorphTools.griefing(player)) {
            return 0;
        }

        // Bit 1 is the soul look; soul knights spawn farther out and are restored.
        boolean soul = (MorphTools.look(player) & 1) != 0;
        float scale = soul ? 2.0125F : 1.75F;
        KeeperEntity knight = new KeeperEntity(level);
        float angle = (player.m_217043_().m_188499_() ? -90 : 90) * 0.017453292F;
        // The look vector flattened to the horizontal, times 3 and the scale, turned 90 degrees
        // left or right at random, puts the knight beside the player at most 5.25 blocks away, or
        // 6.04 for the soul look.
        Vec3 offset = player.m_20154_().m_82542_(3.0, 0, 3.0)
                .m_82490_(scale).m_82524_(angle);
        // A ray from the eyes to that point stops at the first block, so the knight does not spawn
        // behind a wall.
        Vec3 spawn = Utils.moveToRelativeGroundLevel(level,
                Utils.raycastForBlock(level, player.m_146892_(), player.m_20182_().m_82549_(offset),
                        ClipContext.Fluid.NONE).m_82450_(), 4);

        knight.m_146884_(spawn.m_82520_(0, 0.1, 0));
        Utils.fudgeNoCollision(level, knight);
        if (level.m_186437_(knight, knight.m_20191_())) {
            // No room for the knight to rise.
            MorphTools.hint(player, "irons_knights_room");
            return 0;
        }

        knight.triggerRise();
        knight.m_146922_(player.m_146908_());
        knight.setIsSummoned();
        if (soul) {
            knight.setIsRestored();
        }
        knight.m_6518_(level, level.m_6436_(knight.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        MorphTools.enlist(player, knight);
        level.m_7967_(knight);
        // Tracked so reset and the player's death can kill it.
        boss(player).knights.add(knight);

        level.m_6263_(null, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                SoundRegistry.FIRE_BOSS_ACCENT.get(), player.m_5720_(), 2f, 0.9f);

        return KNIGHT_PAUSE;
    }

    private int startLeap(ServerPlayer player, LivingEntity creature) {
        LivingEntity foe = foeOf(player, 32.0);
        if (foe == null) {
            return 0;
        }
        // The player must pass the ground check and the foe must be more than 3 blocks away,
        // squared distance above 9.
        if (!player.m_20096_() || player.m_20280_(foe) <= 9) {
            MorphTools.hint(player, "irons_leap_far");
            return 0;
        }
        if (!MorphTools.griefing(player)) {
            return 0;
        }

        Boss boss = boss(player);
        // Starting at 0 and stepping once right away leaves the counter at 1 after this call; tick
        // continues it.
        boss.leap = 0;
        boss.leapFoe = foe;

        leapTick(player, creature, boss);

        // The wait combines the 52-tick leap with a random pause from the 70 to 110 tick range.
        return IronsSpellsBosses.actionWait(LEAP_LENGTH, player.m_217043_().m_216332_(LEAP_PAUSE_MIN, LEAP_PAUSE_MAX));
    }

    /** Advances the leap: the hop at LEAP_AT, the daggers at LEAP_THROW_AT. */
    private static void leapTick(ServerPlayer player, LivingEntity creature, Boss boss) {
        // The throw is checked before the counter moves, so the daggers fly on the tick call that
        // finds the counter at 38, while the hop fires when the increment lands on 15.
        if (boss.leap == LEAP_THROW_AT) {
            throwDaggers(player, creature, boss.leapFoe);
        }
        // Past the last step the record clears, ending leaping() and releasing the foe.
        if (boss.leap >= LEAP_LENGTH) {
            boss.leap = -1;
            boss.leapFoe = null;
            return;
        }
        boss.leap++;
        if (boss.leap == LEAP_AT) {
            // Launches straight up at 0.75 blocks per tick, with a sound and blast particles at
            // the feet.
            player.m_20334_(0, 0.75, 0);
            player.f_19864_ = true;
            MorphTools.sound(player, SoundRegistry.HELLRAZOR_SWING.get(), 3f, 0.5f);
            MagicManager.spawnParticles(player.m_9236_(), new BlastwaveParticleOptions(1.0f, 0.6f, 0.3f, 8f),
                    player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(), 0, 0, 0, 0, 0, true);
        }
    }

    private static void throwDaggers(ServerPlayer player, LivingEntity creature, @Nullable LivingEntity foe) {
        if (foe == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // Every entity of the foe's class within 32 blocks that can be hit is a target, so one
        // leap can throw many daggers.
        List<? extends LivingEntity> targets = level.m_6443_(foe.getClass(),
                player.m_20191_().m_82400_(32.0), e -> MorphTools.canHit(player, e));
        Vec3 start = player.m_146892_();
        // Radius and damage are worked out once for all the daggers.
        int radius = leapRadius(targets.size());
        // Damage is read with the ominous bonus on the creature only for this read: an attack of
        // 10 gives 10*1.2*0.75 = 9.
        float damage = withOmen(player, creature, () -> daggerDamage(creature));

        for (LivingEntity target : targets) {
            MorphTools.sound(player, SoundRegistry.FIERY_DAGGER_THROW.get(), 2f,
                    Utils.random.m_216332_(80, 110) * 0.01f);

            Vec3 aim = target.m_20182_();
            FieryDaggerEntity dagger = new FieryDaggerEntity(level);
            dagger.m_5602_(player);
            dagger.m_146884_(start);
            dagger.delay = 0;
            dagger.setDamage(damage);
            dagger.setExplosionRadius(radius);
            dagger.m_20242_(false);

            // Ballistic arc: fixed horizontal speed, vertical speed solved for gravity g.
            Vec3 horizontal = aim.m_82546_(start).m_82542_(1, 0, 1);
            // About 1.957 blocks per tick: 0.707 plus 1.25.
            double horizontalSpeed = (1f * Mth.m_14089_(0.7853982f) + 1.25);
            double ticks = horizontal.m_82553_() / horizontalSpeed;
            double g = 0.05;
            // Solves the drop under gravity for the vertical speed: a target 19.57 blocks away at
            // the same height takes 10 ticks and needs 0.25 upward.
            double verticalSpeed = (aim.f_82480_ - start.f_82480_ + 0.5 * g * ticks * ticks) / ticks;

            dagger.m_20256_(horizontal.m_82541_().m_82490_(horizontalSpeed)
                    .m_82520_(0, verticalSpeed, 0));
            level.m_7967_(dagger);
        }
    }

    /** Three quarters of the creature's attack damage. */
    static float daggerDamage(LivingEntity creature) {
        return (float) (creature.m_21133_(Attributes.f_22281_) * 0.75D);
    }

    /**
     * The explosion shrinks with more targets: seven for one target, never below four.
     */
    static int leapRadius(int targets) {
        // One target gives 7, two give 6, three give 5, four or more give 4.
        return Math.max(4, 7 - (targets - 1));
    }

    private static int fireOrb(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Only one ominous orb may exist in a 32-block box around the player.
        if (!level.m_45976_(OminousFireOrbEntity.class,
                AABB.m_165882_(player.m_20182_(), 32, 32, 32)).isEmpty()) {
            MorphTools.hint(player, "irons_orb_up");
            return 0;
        }

        LivingEntity foe = foeOf(player, 48.0);
        if (foe == null) {
            return 0;
        }

        Vec3 pos = player.m_20182_();
        MorphTools.sound(player, SoundRegistry.FIRE_BOSS_FIREBALL.get(), 3f,
                Utils.random.m_216332_(80, 110) * 0.01f);
        MorphTools.sound(player, SoundRegistry.SOULCALLER_TOLL_SUCCESS.get(), 3f, 0.75f);
        MagicManager.spawnParticles(level, new BlastwaveParticleOptions(0.3f, 0.4f, 1.0f, 24f),
                pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 0, 0, 0, 0, 0, true);

        // Read from the player's health: at full health 0.75 gives 120 damage and a 37.5 radius,
        // at zero health 1.0 gives 160 and 50.
        float strength = orbIntensity(player);
        OminousFireOrbEntity orb = new OminousFireOrbEntity(level);
        orb.setFuse(ORB_FUSE);
        orb.setChargeTime(0);
        orb.setDamage(ORB_DAMAGE * strength);
        orb.setHealth(ORB_HEALTH);
        orb.setRadius(ORB_RADIUS * strength);
        orb.setOwner(player);
        orb.m_146884_(pos);
        level.m_7967_(orb);

        // 500 ticks plus 7 to 13 seconds of 20 ticks each, so roughly 640 to 760 ticks.
        return ORB_PAUSE + player.m_217043_().m_216332_(7, 13) * 20;
    }

    /** Orb strength grows as Tyros loses health. */
    static float orbIntensity(LivingEntity boss) {
        // Health fraction 1 maps to 0.75 and 0 maps to 1.0; half health gives 0.875.
        return Mth.m_14179_(boss.m_21223_() / boss.m_21233_(), 1.0f, 0.75f);
    }

    // targeting

    @Nullable
    private static LivingEntity foeOf(ServerPlayer player, double range) {
        // Takes the entity along the 0.35-wide aim line nearest the eyes, then falls back to
        // MorphTools.foe, then to MorphTools.target within range; null when none of the three
        // finds one.
        Vec3 eye = player.m_146892_();
        LivingEntity nearest = null;
        for (LivingEntity foe : MorphTools.along(player, eye, MorphTools.aimPoint(player, range), 0.35)) {
            if (nearest == null || foe.m_20238_(eye) < nearest.m_20238_(eye)) {
                nearest = foe;
            }
        }
        if (nearest == null) {
            nearest = MorphTools.foe(player);
        }

        return nearest != null ? nearest : MorphTools.target(player, range);
    }

    // ticks

    /** Everything the two player-piloted bosses drive from the server tick. */
    void tick(ServerPlayer player, LivingEntity creature) {
        // Other bodies are ignored, so no record is created for them.
        if (!(creature instanceof DeadKingBoss) && !(creature instanceof FireBossEntity)) {
            return;
        }

        Boss boss = boss(player);
        // The omen check runs once per record, on its first boss tick.
        if (!boss.omenChecked) {
            boss.omenChecked = true;
            checkOmen(player, creature);
        }
        // Applied every tick, so modifiers removed elsewhere come back while the look stays
        // ominous.
        if (ominous(player)) {
            keepOminous(player, creature);
        }
        if (creature instanceof DeadKingBoss) {
            kingTick(player, creature, boss);
        }
        else if (boss.leap >= 0) {
            leapTick(player, creature, boss);
        }

        // Dead knights are dropped so killKnights sees only living ones.
        boss.knights.removeIf(knight -> !knight.m_6084_());
    }

    /**
     * Turns the boss ominous when a player nearby has Trial Omen or Bad Omen; Bad Omen is turned
     * into Trial Omen.
     */
    private void checkOmen(ServerPlayer player, LivingEntity creature) {
        // Tyros turns ominous only when the server config allows its ominous fight; an already
        // ominous player is skipped.
        if (ominous(player)
                || creature instanceof FireBossEntity && !ServerConfigs.TYROS_OMINOUS_FIGHT.get()) {
            return;
        }

        ServerLevel level = player.m_284548_();
        float range = 24;
        Vec3 center = player.m_20182_();
        boolean omen = false;
        for (ServerPlayer near : level.m_6907_()) {
            // Creative and spectator players, and anyone beyond 24 blocks (squared 576), do not
            // count.
            if (near.m_7500_() || near.m_5833_() || near.m_20238_(center) > range * range) {
                continue;
            }

            if (near.m_21023_(MobEffectRegistry.TRIAL_OMEN.get())) {
                omen = true;
            }
            else if (near.m_21023_(MobEffects.f_19594_)) {
                omen = true;
                MobEffectInstance bad = near.m_21124_(MobEffects.f_19594_);
                // The Trial Omen lasts 18000 ticks times one more than a value read from the Bad
                // Omen instance: 0 gives 18000, 1 gives 36000.
                int ticks = 18000 * (bad.m_19564_() + 1);
                near.m_21195_(MobEffects.f_19594_);
                // Bad Omen is removed before Trial Omen is added, so each Bad Omen is converted
                // only once.
                near.m_7292_(new MobEffectInstance(MobEffectRegistry.TRIAL_OMEN.get(), ticks, 0, false, false, true));

                MagicManager.spawnParticles(level, ParticleTypes.f_123745_,
                        near.m_20185_(), near.m_20227_(0.5), near.m_20189_(), 25, 0.1, 0.2, 0.1, 0.2, false);
                MagicManager.spawnParticles(level, ParticleHelper.TRIAL_OMEN,
                        near.m_20185_(), near.m_20227_(0.5), near.m_20189_(), 25, 0.1, 0.2, 0.1, 0.2, false);
            }
        }

        // One omen on any counted player is enough.
        if (omen) {
            becomeOminous(player, creature);
            level.m_5594_(null, BlockPos.m_274446_(center),
                    SoundRegistry.TRIAL_SPAWNER_OMINOUS_ACTIVATE.get(), SoundSource.BLOCKS, 4, 1);
        }
    }

    private void becomeOminous(ServerPlayer player, LivingEntity creature) {
        int look = MorphTools.look(player) | LOOK_OMINOUS;
        if (creature instanceof FireBossEntity) {
            // Tyros also gets bit 1, the soul look, which onSize and summonKnight read.
            look |= 1;
        }
        MorphTools.setLook(player, look);

        // Modifiers, the extra Dead King health among them, go on before the heal so the heal
        // fills the raised maximum.
        keepOminous(player, creature);

        if (creature instanceof DeadKingBoss) {
            player.m_21153_(player.m_21233_());
        }
        else {
            soulWaker.accept(player);
            // Recomputes the player's size, which fires onSize and applies the soul growth now.
            player.m_6210_();
        }
    }

    private static void keepOminous(ServerPlayer player, LivingEntity creature) {
        if (creature instanceof DeadKingBoss) {
            keep(player, AttributeRegistry.SPELL_POWER.get(), DK_OMINOUS_DAMAGE);
            keep(player, Attributes.f_22279_, DK_OMINOUS_SPEED);
            keep(player, AttributeRegistry.SUMMON_DAMAGE.get(), DK_OMINOUS_SUMMON);
            keep(player, Attributes.f_22284_, DK_OMINOUS_ARMOR);

            // Health is raised only when the morph health option is on; with no form the extra is
            // 0 and nothing is added.
            if (WukongConfig.MORPH_HEALTH.get()) {
                // No extra health when the form already has DK_OMINOUS_MAX_HEALTH or more.
                MorphForm form = Morph.form(player);
                double extra = form == null ? 0 : DK_OMINOUS_MAX_HEALTH - form.maxHealth();
                AttributeInstance health = player.m_21051_(Attributes.f_22276_);
                // Added once by its id, so the gap is fixed at the moment it is first added.
                if (health != null && extra > 0 && health.m_22111_(DK_OMINOUS_HEALTH) == null) {
                    health.m_22118_(new AttributeModifier(DK_OMINOUS_HEALTH, "Ominous Dead King",
                            extra, AttributeModifier.Operation.ADDITION));
                }
            }
        }
        else {
            keep(player, AttributeRegistry.SPELL_POWER.get(), TY_OMINOUS_DAMAGE);
            keep(player, Attributes.f_22279_, TY_OMINOUS_SPEED);
        }
    }

    /**
     * Adds only when no modifier with that id is on the attribute, so calling it every tick does
     * not stack.
     */
    private static void keep(ServerPlayer player, Attribute attribute, AttributeModifier modifier) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(modifier.m_22209_()) == null) {
            instance.m_22118_(modifier);
        }
    }

    private static void drop(ServerPlayer player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null) {
            instance.m_22120_(id);
        }
    }

    /**
     * Dead King phases: the fake death at half health, then the rise to the final phase.
     */
    private void kingTick(ServerPlayer player, LivingEntity creature, Boss boss) {
        int look = MorphTools.look(player);

        // The twin countdown runs first, so it still fires in the final phase; the rift opens only
        // if the player is still ominous, at the stored foe if alive, otherwise at MorphTools.foe.
        if (boss.twinIn > 0 && --boss.twinIn == 0) {
            boss.twinIn = -1;
            LivingEntity foe = boss.twinFoe != null && boss.twinFoe.m_6084_() ? boss.twinFoe : MorphTools.foe(player);
            boss.twinFoe = null;
            if (foe != null && ominous(player)) {
                openRift(player, foe);
            }
        }

        // In the final phase flight is kept up every tick and no further phase logic runs.
        if ((look & LOOK_DK_FINAL) != 0) {
            giveFlight(player);
            return;
        }

        // A freshly created record starts at -1, so this is how the countdown resumes for a look
        // that still carries the transition bit.
        if (boss.transition < 0 && (look & LOOK_DK_TRANSITION) != 0) {
            // Transition look without a running countdown: start it again.
            boss.transition = DK_TRANSITION_TICKS;
        }
        // Falls once health is at or below half, only when alive and not already counting;
        // returning here puts the first decrement on the next tick.
        if (boss.transition < 0 && player.m_6084_() && player.m_21223_() <= player.m_21233_() / 2) {
            startFall(player, boss);
            return;
        }

        // Counts down 139 ticks, then rises; the <= 0 test also catches a countdown that is
        // already at 0.
        if (boss.transition >= 0 && --boss.transition <= 0) {
            rise(player, creature, boss);
        }
    }

    private void startFall(ServerPlayer player, Boss boss) {
        boss.transition = DK_TRANSITION_TICKS;
        // Health is set to exactly half, so a hit that took it below half is partly undone.
        player.m_21153_(player.m_21233_() / 2);

        MorphTools.sound(player, SoundRegistry.DEAD_KING_FAKE_DEATH.get(), 1, 1);

        // DK_HELD scales total speed by 1 - 1 = 0, holding the player still; it is added only if
        // absent by id.
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(DK_HELD.m_22209_()) == null) {
            speed.m_22118_(DK_HELD);
        }

        MorphTools.setLook(player, MorphTools.look(player) | LOOK_DK_TRANSITION);
    }

    private void rise(ServerPlayer player, LivingEntity creature, Boss boss) {
        boss.transition = -1;
        // Clears the single-use flag and the hold, and swaps the transition bit for the final bit
        // in one look update.
        boss.usedSingle = false;

        drop(player, Attributes.f_22279_, DK_HELD.m_22209_());
        MorphTools.setLook(player, MorphTools.look(player) & ~LOOK_DK_TRANSITION | LOOK_DK_FINAL);

        ServerLevel level = player.m_284548_();
        ParticleOptions particle = ominous(player) ? ParticleHelper.SOUL_FIRE : ParticleHelper.FIRE;
        MagicManager.spawnParticles(level, particle, player.m_20185_(), player.m_20186_() + 2.5, player.m_20189_(),
                80, 0.2, 0.2, 0.2, 0.25, true);

        giveFlight(player);
        // Flight is granted and switched on together, so the final phase starts airborne.
        player.m_150110_().f_35935_ = true;
        player.m_6885_();

        MorphTools.sound(player, SoundRegistry.DEAD_KING_EXPLODE.get(), 1, 1);
        // The rise ends with a melee strike around the player.
        burst(player, creature);
    }

    /**
     * Strikes everything within five blocks with the creature's melee attack.
     */
    static void burst(ServerPlayer player, LivingEntity creature) {
        if (!(creature instanceof Mob mob)) {
            return;
        }

        // The creature is moved to the player's position and rotation so its melee attack is made
        // from there.
        creature.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        // A box reaching 5 around the player, narrowed to a 5-block sphere by squared distance
        // under 25, excluding the player and anything that cannot be hit.
        List<LivingEntity> near = player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(5),
                e -> e != player && e.m_6087_() && e.m_20238_(player.m_20182_()) < 25
                        && MorphTools.canHit(player, e));
        // The ominous bonus is applied once around the whole loop.
        withOmen(player, creature, () -> {
            for (LivingEntity entity : near) {
                entity.m_6598_(player);
                player.m_21335_(entity);
                mob.m_7327_(entity);
                if (entity.m_6084_()) {
                    entity.m_6703_(player);
                }
            }
            return null;
        });
    }

    /**
     * Lets the final-phase Dead King fly, faster while ominous.
     */
    private static void giveFlight(ServerPlayer player) {
        // Ominous speed is 0.05 times 1.1 = 0.055.
        float speed = ominous(player) ? FLYING_SPEED * (1 + (float) DK_OMINOUS_SPEED.m_22218_()) : FLYING_SPEED;
        // Speed is set only when it differs, the update is sent only when flight or speed changed,
        // and each grant leaves its persistent flag.
        boolean faster = ominous(player) && player.m_150110_().m_35942_() != speed;
        if (!player.m_150110_().f_35936_ || faster) {
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                player.getPersistentData().m_128379_(GAVE_FLIGHT, true);
            }
            if (faster) {
                player.m_150110_().m_35943_(speed);
                player.getPersistentData().m_128379_(GAVE_SPEED, true);
            }
            player.m_6885_();
        }
    }

    private static void takeFlight(ServerPlayer player) {
        boolean changed = false;

        // Undoes only what the flags say was granted: speed back to FLYING_SPEED, and flight off.
        if (player.getPersistentData().m_128471_(GAVE_SPEED)) {
            player.getPersistentData().m_128473_(GAVE_SPEED);
            player.m_150110_().m_35943_(FLYING_SPEED);
            changed = true;
        }

        if (player.getPersistentData().m_128471_(GAVE_FLIGHT)) {
            player.getPersistentData().m_128473_(GAVE_FLIGHT);

            // Creative and spectator players keep their flight.
            if (!player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                changed = true;
            }
        }

        if (changed) {
            player.m_6885_();
        }
    }

    // lifecycle

    void reset(ServerPlayer player) {
        // Removes the record, then tries every modifier either boss can add, whichever body was in
        // use.
        Boss boss = bosses.remove(player);

        drop(player, AttributeRegistry.SPELL_POWER.get(), DK_OMINOUS_DAMAGE.m_22209_());
        drop(player, AttributeRegistry.SPELL_POWER.get(), TY_OMINOUS_DAMAGE.m_22209_());
        drop(player, Attributes.f_22279_, DK_OMINOUS_SPEED.m_22209_());
        drop(player, Attributes.f_22279_, TY_OMINOUS_SPEED.m_22209_());
        drop(player, AttributeRegistry.SUMMON_DAMAGE.get(), DK_OMINOUS_SUMMON.m_22209_());
        drop(player, Attributes.f_22284_, DK_OMINOUS_ARMOR.m_22209_());
        drop(player, Attributes.f_22279_, DK_HELD.m_22209_());

        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null && health.m_22111_(DK_OMINOUS_HEALTH) != null) {
            health.m_22120_(DK_OMINOUS_HEALTH);
            // Health above the lowered maximum is cut back down.
            if (player.m_21223_() > player.m_21233_()) {
                player.m_21153_(player.m_21233_());
            }
        }

        takeFlight(player);

        if (boss != null) {
            // Knights are killed only when a record existed.
            killKnights(boss);
        }
    }

    private static void killKnights(Boss boss) {
        for (KeeperEntity knight : boss.knights) {
            // Only living knights still marked as summoned are killed; the list is emptied either
            // way.
            if (knight.m_6084_() && knight.isSummoned()) {
                knight.m_6074_();
            }
        }
        boss.knights.clear();
    }

    // hooks

    /** No damage while falling, except damage that bypasses invulnerability. */
    private void onAttacked(LivingAttackEvent event) {
        // The check reads the record, so a player without one is never protected.
        if (event.getEntity() instanceof ServerPlayer player && !event.isCanceled()
                && falling(player) && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
        }
    }

    /** Summoned knights die with the player. */
    private void onDeath(LivingDeathEvent event) {
        // The record stays; only its knights are killed and the list cleared.
        if (event.getEntity() instanceof ServerPlayer player) {
            Boss boss = bosses.get(player);
            if (boss != null) {
                killKnights(boss);
            }
        }
    }

    /**
     * When a Morph-ominous Dead King's summon spawns, roll for Sacrificial Mark: the more health
     * the boss is missing, the more likely the summon carries the mark.
     */
    private void onSummonOwner(SetSummonOwnerEvent event) {
        // Applies only to a living summon owned by an ominous player whose form is the Dead King.
        if (event.getOwner() instanceof ServerPlayer player && event.getSummon() instanceof LivingEntity summon
                && ominous(player)
                && Morph.formOf(player) == EntityRegistry.DEAD_KING.get()) {
            float chance = markChance(player);
            // At half health the chance is 0.475, so about 47.5 percent of summons are marked.
            if (player.m_217043_().m_188501_() < chance) {
                int spellLevel = markLevel(chance);
                // The mark lasts Integer.MAX_VALUE ticks, with an amplifier one below the level.
                summon.m_7292_(new MobEffectInstance(MobEffectRegistry.SACRIFICIAL_MARK.get(),
                        Integer.MAX_VALUE, spellLevel - 1, false, false, true));
            }
        }
    }

    static float markChance(LivingEntity boss) {
        // Missing health 0 maps to 0.2 and 1 maps to 0.75.
        return Mth.m_14179_(1 - boss.m_21223_() / boss.m_21233_(), MARK_CHANCE_MIN, MARK_CHANCE_MAX);
    }

    /** The mark's level scales with the chance. */
    static int markLevel(float chance) {
        int maxLevel = spell(SpellRegistry.SACRIFICE_SPELL).getMaxLevel();
        // chance*(max-1)+1, rounded down and clamped to 1..max: with a maximum of 5 and a chance
        // of 0.475 that is 2.9, giving level 2.
        return Mth.m_14045_(Mth.m_14143_(chance * (maxLevel - 1) + 1), 1, maxLevel);
    }

    /**
     * Restored-soul Tyros grows by SOUL_SIZE, within the configured size limits.
     */
    private void onSize(EntityEvent.Size event) {
        // Skips non-players, players not yet in a level and the sleeping pose.
        if (!(event.getEntity() instanceof Player player)
                || player.m_9236_() == null || event.getPose() == Pose.SLEEPING) {
            return;
        }

        MorphForm form;
        try {
            // Any runtime exception from the form lookup leaves the size unchanged.
            form = Morph.form(player);
        }
        catch (RuntimeException exception) {
            return;
        }
        // Only the Tyros form with the soul bit set grows.
        if (form == null || form.type() != EntityRegistry.FIRE_BOSS.get()
                || (Morph.lookOf(player) & 1) == 0) {
            return;
        }

        float grow = SOUL_SIZE;
        if (!WukongConfig.MORPH_ORIGINAL_SIZE.get()) {
            float fit = Math.min((float) (WukongConfig.MORPH_MAX_WIDTH.get() / form.width()),
                    (float) (WukongConfig.MORPH_MAX_HEIGHT.get() / form.height()));
            // The factor stays between 1 and SOUL_SIZE: a form 2 wide under a width limit of 2.4
            // grows by 1.2, and a form already past a limit stays at 1.
            grow = Math.max(1, Math.min(grow, fit));
        }
        event.setNewSize(EntityDimensions.m_20395_(form.width() * grow, form.height() * grow), false);
        // Width, height and eye height are all scaled by the same factor.
        event.setNewEyeHeight(form.eyeHeight() * grow);
    }

    /** Toggles Tyros's parry look. */
    static void parried(ServerPlayer player) {
        // XOR flips bit 4, so two calls restore the look.
        MorphTools.setLook(player, MorphTools.look(player) ^ LOOK_TY_PARRY);
    }

    /** Ominous hits stack Soul Burn on a living target. */
    static void soulBurn(ServerPlayer player, LivingEntity target) {
        // Soul Burn is stacked only while ominous and only on a living target.
        if (ominous(player) && target.m_6084_()) {
            Utils.addEffectStack(target, MobEffectRegistry.SOUL_BURN, 14, 400);
        }
    }

}
