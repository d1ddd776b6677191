/*
 * Lets a morphed player use the powers of two Iron's Spellbooks bosses, the Dead King and the fire
 * boss Tyros. A power is first offered to the shared moves helper inside an omen wrapper, and only
 * falls through to the local switch when that helper declines it. The switch either fires
 * projectiles at once or records per-player state: ray and storm channels, skull barrages and
 * Tyros phase clocks. The tick method advances that state each tick. Forge listeners reshape
 * incoming attacks, damage and knockback from the same state, and reset drops it and takes off the
 * movement modifiers. Each use returns a wait in ticks, and refusals return 0.
 */
package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.backwards_compat.AttributeHelper;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.util.CameraShakeData;
import io.redspace.ironsspellbooks.api.util.CameraShakeManager;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss.FireBossEntity;
import io.redspace.ironsspellbooks.entity.spells.ExtendedEvokerFang;
import io.redspace.ironsspellbooks.entity.spells.FireEruptionAoe;
import io.redspace.ironsspellbooks.entity.spells.WitherSkullProjectile;
import io.redspace.ironsspellbooks.entity.spells.blood_slash.BloodSlashProjectile;
import io.redspace.ironsspellbooks.entity.spells.fiery_dagger.FieryDaggerEntity;
import io.redspace.ironsspellbooks.entity.spells.fire_arrow.FireArrowProjectile;
import io.redspace.ironsspellbooks.entity.spells.fireball.MagicFireball;
import io.redspace.ironsspellbooks.entity.spells.fireball.SmallMagicFireball;
import io.redspace.ironsspellbooks.network.particles.FieryExplosionParticlesPacket;
import io.redspace.ironsspellbooks.registries.ParticleRegistry;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.setup.PacketDistributor;
import io.redspace.ironsspellbooks.spells.blood.RayOfSiphoningSpell;
import io.redspace.ironsspellbooks.spells.fire.FireArrowSpell;
import io.redspace.ironsspellbooks.spells.fire.FireballSpell;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.registries.RegistryObject;

/**
 * Per-player state sits in WeakHashMaps keyed by the ServerPlayer object, so an entry lives only
 * while that object is still referenced elsewhere; a new player object after respawn or relog
 * starts with empty state unless reset or the moves callback creates it.
 */
final class IronsSpellsBosses implements CreatureCompat {

    /*
     * ---- Dead King ---- */
    public static final String DK_WITHER_SKULLS = "irons_dead_king_wither_skulls";
    /**
     * These ids are the exact strings powers hands out and useFirst switches on, so changing a
     * value changes which case a stored power reaches.
     */
    public static final String DK_BLOOD_SLASH = "irons_dead_king_blood_slash";
    public static final String DK_RAY = "irons_dead_king_ray_of_siphoning";
    public static final String DK_FANG_STRIKE = "irons_dead_king_fang_strike";
    public static final String DK_SUMMON_VEX = "irons_dead_king_summon_vex";
    public static final String DK_RAISE_DEAD = "irons_dead_king_raise_dead";
    public static final String DK_BLOOD_STEP = "irons_dead_king_blood_step";
    public static final String DK_BLAZE_STORM = "irons_dead_king_blaze_storm";

    /*
     * ---- Tyros ---- */
    public static final String TY_FIREBALL = "irons_tyros_fireball";
    public static final String TY_SCORCH = "irons_tyros_scorch";
    public static final String TY_FIERY_DAGGERS = "irons_tyros_fiery_daggers";
    public static final String TY_FIRE_ARROW = "irons_tyros_fire_arrow";
    public static final String TY_DAGGER_ZONE = "irons_tyros_dagger_zone";
    public static final String TY_RAISE_HELL = "irons_tyros_raise_hell";
    public static final String TY_INFERNO = "irons_tyros_inferno";
    public static final String TY_STANCE_BREAK = "irons_tyros_stance_break";

    /* Dead King spell levels. */
    static final int WITHER_LEVEL = 3;
    /**
     * Levels are passed to the spell registry's getSpellPower, getCastTime and
     * getEffectiveCastTime, so they set both damage and the length of casts and channels.
     */
    static final int BLOOD_SLASH_LEVEL = 2;
    static final int RAY_LEVEL = 4;
    static final int FANG_LEVEL = 4;
    static final int VEX_LEVEL = 2;
    static final int RAISE_DEAD_LEVEL = 4;
    static final int BLOOD_STEP_LEVEL = 1;
    /**
     * Level 10 drives both the storm channel's length, through getCastTime, and its per-fireball
     * damage, which is 0.4 times the spell power.
     */
    static final int BLAZE_LEVEL = 10;

    /* Tyros spell levels; the fireball gains a level in the soul look. */
    static final int FIREBALL_LEVEL = 5, FIREBALL_SOUL_LEVEL = 6, FIRE_ARROW_LEVEL = 2,
            SCORCH_LEVEL = 2, RAISE_HELL_LEVEL = 5, RAISE_HELL_PAUSE = 160;

    /* Attack interval bounds, scaled by distance. */
    private static final int ATTACK_INTERVAL_MIN = 50, ATTACK_INTERVAL_MAX = 75;

    /* Dagger-zone fling: cast action and its re-use pause (min, max). */
    static final int ZONE_ACTION = 5, ZONE_PAUSE_MIN = 50, ZONE_PAUSE_MAX = 90;

    /* No dagger zone against a foe closer than this. */
    private static final double ZONE_MIN_DISTANCE_SQR = 6.0 * 6.0;

    /* Inferno timeline, in ticks. */
    static final int INFERNO_LENGTH = 235, INFERNO_LEAP = 11, INFERNO_FLOAT = 31, INFERNO_FIRE = 230;

    /* Stance break length, and the tick the soul mode wakes on the second break. */
    static final int STANCE_LENGTH = 180, STANCE_SOUL = 80;

    /**
     * Counted in world game time, not per-player ticks: a parry sets parryReadyAt to the current
     * game time plus 100, so the next parry is possible 100 game ticks later.
     */
    private static final int PARRY_COOLDOWN = 100;

    /* Speed bonus of the soul mode. */
    private static final AttributeModifier SOUL_SPEED = new AttributeModifier(
            AttributeHelper.uuidFromId(IronsSpellbooks.id("soul_mode")), "soul_mode", 0.05,
            AttributeModifier.Operation.MULTIPLY_TOTAL);

    /* Roots the player in place during the stance break. */
    private static final AttributeModifier HELD = new AttributeModifier(
            UUID.fromString("7b0e6a6e-46c8-4a8e-9d55-3a4f1c0de5a1"),
            "Stance broken", -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL);

    /*
     * --------------------------- dead king --- */

    /* Look bit of the soul mode. */
    static final int LOOK_SOUL = 1;

    /**
     * Reach of the aim point rayTick uses each tick; only foes found along the line from the eye
     * to that point can be hurt.
     */
    static final double RAY_RANGE = 12.0;
    /**
     * Slack unit in actionWait: added once when the duration is even, and multiplied by the checks
     * argument, so every random pause is doubled into ticks.
     */
    static final int CHECK = 2;
    /* Wither barrage: skull count and the gap between skulls. */
    static final int WITHER_COUNT = 3;
    /**
     * Ticks between barrage skulls; Barrage.next also starts at this value, so the second skull
     * leaves 10 ticks after the first one fired in use.
     */
    static final int BARRAGE_GAP = 10;
    /* Barrage cooldown, and the stronger barrage worn with look bit 8. */
    static final int WITHER_COOLDOWN = 140;
    /**
     * Worked waits returned by the barrage case: normal gives (3 - 1) * 10 + 140 = 160 ticks, the
     * final form gives (4 - 1) * 10 + 120 = 150 ticks.
     */
    static final int WITHER_FINAL_LEVEL = 5, WITHER_FINAL_COUNT = 4, WITHER_FINAL_COOLDOWN = 120;

    /* Out-of-combat regeneration: once worn REST_AFTER ticks and unhurt for REST_UNHURT,
       heal REST_HEAL every REST_EVERY ticks. */
    static final int REST_AFTER = 400, REST_UNHURT = 200, REST_EVERY = 20;
    /**
     * Example: with Echo.lived counting up from 1, the first possible heal is at lived 420, the
     * first multiple of 20 above 400, and then every 20 ticks while the other conditions hold.
     */
    static final float REST_HEAL = 5.0F;

    /* Cooldowns, in ticks. */
    private static final int VEX_COOLDOWN = 400;
    /**
     * These are added after the cast time, so the wait for raise dead is its effective cast time
     * plus 800 ticks.
     */
    private static final int RAISE_DEAD_COOLDOWN = 800;
    private static final int BLOOD_STEP_COOLDOWN = 200;
    /**
     * Flat wait for Tyros' fireball; unlike scorch or fire arrow it does not depend on distance.
     */
    private static final int FIREBALL_COOLDOWN = 200;

    /* --------------------- Tyros --- */

    /* The dagger swarm's action, the tick it fires and its re-use gap. */
    static final int DAGGERS_ACTION = 25, DAGGERS_AT = 17, DAGGERS_PAUSE_MIN = 40, DAGGERS_PAUSE_MAX = 80;

    /* Ticks left on the Dead King's ray and blaze storm channels, with their damage, per player. */
    private static final class Channel {
        /**
         * Ticks left on the ray; each tick first decrements and then hurts once, so a value of N
         * gives N damage ticks.
         */
        int ray;
        /**
         * Damage per ray tick, fixed when the ray starts at 0.25 of the spell power.
         */
        float rayDamage;
        /**
         * Ticks left on the blaze storm; a fireball leaves whenever the decremented value is a
         * multiple of 5.
         */
        int storm;
        /**
         * Damage of each storm fireball, fixed when the storm starts.
         */
        float stormDamage;
    }

    /**
     * An entry exists only while a ray or storm runs; tickOwn removes it once both counters reach
     * zero.
     */
    private final Map<ServerPlayer, Channel> channels = new WeakHashMap<>();

    /* The remaining skulls of a wither barrage, per player. */
    private static final class Barrage {
        /**
         * Skulls still to fire after the one fired in use; the entry is removed when this reaches
         * zero.
         */
        int left;
        final int level;
        /**
         * Countdown to the next skull, reset to BARRAGE_GAP after each shot.
         */
        int next = BARRAGE_GAP;

        Barrage(int left, int level) {
            this.left = left;
            this.level = level;
        }
    }

    /**
     * Starting a new barrage replaces any running one, since put overwrites the player's entry.
     */
    private final Map<ServerPlayer, Barrage> barrages = new WeakHashMap<>();

    /**
     * Shared spell-cast tracker; its busy state blocks new Dead King and Tyros powers and Tyros
     * parries.
     */
    private final IronsSpellsCast casts = new IronsSpellsCast();

    /*
     * Tyros ---- */

    /* Per-player state: phases, parry window and move clocks. */
    private static final class Echo {
        /**
         * Counts breaks done so far: 0 lets the first break start under 75% health, 1 lets the
         * second start under 33.3%, and 2 allows no more.
         */
        int stanceBreaks;
        /**
         * Set once the inferno starts and never cleared here; only reset, which removes the whole
         * Echo, allows another inferno.
         */
        boolean infernoDone;
        /**
         * Halves incoming damage in onHurt and stops a broken inferno from lowering health; set at
         * tick 80 of the second stance break or by the moves helper's callback.
         */
        boolean soul;
        /**
         * World game time at which a parry can happen again; 0 means a parry is ready at once.
         */
        long parryReadyAt;
        /**
         * -1 while idle, otherwise the inferno's tick counter running from 0 to INFERNO_LENGTH.
         */
        int inferno = -1;
        /**
         * Damage taken since the inferno started, after onHurt's reductions; above 10% of max
         * health it breaks the inferno.
         */
        float infernoDamage;
        /**
         * -1 while idle, otherwise the stance break's tick counter; ends at 180.
         */
        int stance = -1;

        /* Ticks worn, for regeneration. */
        int lived;

        /* The dagger swarm's own clock, separate from the dispatcher's cast. */
        int swarm = -1;
        /**
         * Foe picked when the swarm started; cleared with the swarm so the map entry does not keep
         * the entity.
         */
        @Nullable
        net.minecraft.world.entity.LivingEntity swarmFoe;
    }

    /**
     * Tyros state per player, created on first use by echo and removed only by reset.
     */
    private final Map<ServerPlayer, Echo> echoes = new WeakHashMap<>();
    /**
     * The moves helper may wake the soul flag itself; echo creates the Echo if needed, so the flag
     * sticks even before any other Tyros power ran.
     */
    private final IronsSpellsBossMoves moves = new IronsSpellsBossMoves(player -> echo(player).soul = true);

    /**
     * Registers on Forge's global bus, so each instance adds its own listeners and sees every
     * living entity's events; each handler then filters to server players. Attack and hurt listen
     * at LOW priority, after normal-priority listeners.
     */
    IronsSpellsBosses() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, this::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, this::onHurt);
        MinecraftForge.EVENT_BUS.addListener(this::onKnockBack);
    }

    /**
     * Lazily creates the Echo; callers that must not create state, such as echoBusy and
     * onKnockBack, use echoes.get instead.
     */
    private Echo echo(ServerPlayer player) {
        return echoes.computeIfAbsent(player, p -> new Echo());
    }

    /**
     * Both checks are instanceof, so subclasses of either boss also count.
     */
    @Override
    public boolean knows(net.minecraft.world.entity.LivingEntity creature) {
        return creature instanceof DeadKingBoss || creature instanceof FireBossEntity;
    }

    /**
     * The omen form is read from the mob's own isOminous flag; the player overload below reads it
     * from the player instead.
     */
    @Override
    public List<String> powers(net.minecraft.world.entity.LivingEntity creature) {
        boolean ominous = creature instanceof DeadKingBoss king && king.isOminous()
                || creature instanceof FireBossEntity echo && echo.isOminous();
        return powers(creature, ominous);
    }

    @Override
    public List<String> powers(net.minecraft.world.entity.LivingEntity creature, ServerPlayer player) {
        // Same list as the creature overload, with the omen flag taken from the player's morph
        // state through the moves helper.
        return powers(creature, IronsSpellsBossMoves.ominous(player));
    }

    private static List<String> powers(net.minecraft.world.entity.LivingEntity creature, boolean ominous) {
        // Tyros gets its eight powers, any other creature gets the Dead King's eight, then the
        // moves helper appends any extra powers for that creature and omen flag.
        List<String> powers = new ArrayList<>(creature instanceof FireBossEntity
                ? List.of(TY_FIREBALL, TY_SCORCH, TY_FIERY_DAGGERS, TY_FIRE_ARROW, TY_DAGGER_ZONE,
                        TY_RAISE_HELL, TY_INFERNO, TY_STANCE_BREAK)
                : List.of(DK_WITHER_SKULLS, DK_BLOOD_SLASH, DK_RAY, DK_FANG_STRIKE, DK_SUMMON_VEX,
                        DK_RAISE_DEAD, DK_BLOOD_STEP, DK_BLAZE_STORM));
        powers.addAll(IronsSpellsBossMoves.more(creature, ominous));
        // List.copyOf returns an unmodifiable list, so callers cannot change the stored power set.
        return List.copyOf(powers);
    }

    @Override
    public MorphForm adjust(MorphForm form, net.minecraft.world.entity.LivingEntity creature) {
        // Both bosses morph without fall damage, which also covers the inferno's leap and hover.
        return form.withNoFallDamage(true);
    }

    /** A cast or a leap is in flight, or a phase move is underway. */
    private boolean echoBusy(ServerPlayer player) {
        // Uses get, not echo, so checking a player who never used Tyros creates no state; a
        // running inferno, stance break or swarm blocks every Tyros power.
        Echo echo = echoes.get(player);
        return casts.busy(player) || moves.leaping(player)
                || echo != null && (echo.inferno >= 0 || echo.stance >= 0 || echo.swarm >= 0);
    }

    /** A cast, a channel or a fall is in flight. The undead rift only waits for the fall. */
    private boolean kingBusy(ServerPlayer player, String power) {
        // A fall blocks all Dead King powers, the undead rift included.
        if (moves.falling(player)) {
            return true;
        }
        // The rift is the one power that may start during a cast or a running channel.
        if ("irons_dead_king_undead_rift".equals(power)) {
            return false;
        }

        Channel channel = channels.get(player);
        // A ray or storm still running counts as busy, as does any cast tracked by casts.
        return casts.busy(player) || channel != null && (channel.ray > 0 || channel.storm > 0);
    }

    @Override
    public int use(String power, ServerPlayer player, net.minecraft.world.entity.LivingEntity creature) {
        // Busy refusals hint the player and return a wait of 0, so no cooldown is spent.
        if (creature instanceof FireBossEntity && echoBusy(player)
                || creature instanceof DeadKingBoss && kingBusy(player, power)) {
            MorphTools.hint(player, "irons_busy");
            return 0;
        }
        // withOmen returns an Object, hence the cast. moves.use returns a negative value for
        // powers it does not handle, which sends them to useFirst; zero or more is used as the
        // wait directly.
        return (Integer) IronsSpellsBossMoves.withOmen(player, creature, () -> {
            int more = moves.use(power, player, creature, casts);
            return more >= 0 ? more : useFirst(power, player, creature);
        });
    }

    private int useFirst(String power, ServerPlayer player, net.minecraft.world.entity.LivingEntity creature) {
        // Server-side level of the player, shared by the spawning helpers below.
        ServerLevel level = player.m_284548_();
        switch (power) {

            /* --------------- Dead King --- */
            case DK_FANG_STRIKE -> {
                // The fangs spawn at once; the wait comes from the fang spell's effective cast
                // time at level 4, passed through the moves helper's Dead King wait.
                fangStrike(level, player, creature);
                return IronsSpellsBossMoves.dkAttackWait(player,
                        spell(SpellRegistry.FANG_STRIKE_SPELL).getEffectiveCastTime(FANG_LEVEL, creature));
            }
            case DK_RAY -> {
                /* The ray is channelled by hand, one tick at a time. */
                int ticks = spell(SpellRegistry.RAY_OF_SIPHONING_SPELL).getCastTime(RAY_LEVEL);
                // channel reuses an existing Channel, but kingBusy refuses new powers while a ray
                // or storm runs, so the fields overwritten here are not in use.
                Channel channel = channel(player);
                channel.ray = ticks;
                channel.rayDamage = 0.25F * spell(SpellRegistry.RAY_OF_SIPHONING_SPELL).getSpellPower(RAY_LEVEL,
                        creature);
                return IronsSpellsBossMoves.dkAttackWait(player, ticks);
            }
            case DK_BLOOD_SLASH -> {
                bloodSlash(level, player, creature);
                return IronsSpellsBossMoves.dkAttackWait(player, 0);
            }
            case DK_WITHER_SKULLS -> {
                /* The first skull flies now; the rest follow one per gap. */
                boolean last = (MorphTools.look(player) & 8) != 0;
                int skulls = last ? WITHER_FINAL_COUNT : WITHER_COUNT;
                int skullLevel = last ? WITHER_FINAL_LEVEL : WITHER_LEVEL;
                // The first skull fires now, so the Barrage holds one fewer; for the normal
                // barrage that leaves 2, fired 10 and 20 ticks later.
                wither(level, player, creature, skullLevel);
                barrages.put(player, new Barrage(skulls - 1, skullLevel));
                return (skulls - 1) * BARRAGE_GAP + (last ? WITHER_FINAL_COOLDOWN : WITHER_COOLDOWN);
            }
            case DK_RAISE_DEAD -> {
                // Raise dead is refused in the final phase and summon vex outside it, each with
                // its own hint.
                if (IronsSpellsBossMoves.finalPhase(player)) {
                    MorphTools.hint(player, "irons_dk_first_phase");
                    return 0;
                }
                AbstractSpell raise = spell(SpellRegistry.RAISE_DEAD_SPELL);
                // A cast refused by casts.start returns 0, so no cooldown is spent.
                return casts.start(player, creature, raise, RAISE_DEAD_LEVEL, null)
                        ? raise.getEffectiveCastTime(RAISE_DEAD_LEVEL, creature) + RAISE_DEAD_COOLDOWN : 0;
            }
            case DK_SUMMON_VEX -> {
                if (!IronsSpellsBossMoves.finalPhase(player)) {
                    MorphTools.hint(player, "irons_dk_final_phase");
                    return 0;
                }
                AbstractSpell vex = spell(SpellRegistry.SUMMON_VEX_SPELL);
                return casts.start(player, creature, vex, VEX_LEVEL, null)
                        ? vex.getEffectiveCastTime(VEX_LEVEL, creature) + VEX_COOLDOWN : 0;
            }
            case DK_BLOOD_STEP -> {
                // Cast straight through the spell's onCast with a mob cast source and fresh
                // MagicData, not through casts, so it does not mark the player busy.
                cast(SpellRegistry.BLOOD_STEP_SPELL, level, player, BLOOD_STEP_LEVEL);
                return BLOOD_STEP_COOLDOWN;
            }
            case DK_BLAZE_STORM -> {
                /* Final phase only, and once per use of the single-use move. */
                if (!IronsSpellsBossMoves.finalPhase(player)) {
                    MorphTools.hint(player, "irons_dk_final_phase");
                    return 0;
                }

                // The single-use and griefing checks come before useSingle, so a refusal at either
                // step leaves the single use unspent.
                if (moves.singleUsed(player)) {
                    MorphTools.hint(player, "irons_single_use");
                    return 0;
                }

                if (!MorphTools.griefing(player)) {
                    return 0;
                }

                AbstractSpell storm = spell(SpellRegistry.BLAZE_STORM_SPELL);
                Channel channel = channel(player);
                // Storm length is the blaze storm's plain cast time at level 10; the channel fires
                // one small fireball every 5 of those ticks.
                channel.storm = storm.getCastTime(BLAZE_LEVEL);
                channel.stormDamage = 0.4F * storm.getSpellPower(BLAZE_LEVEL, creature);
                moves.useSingle(player);
                return IronsSpellsBossMoves.dkAttackWait(player, channel.storm);
            }

            /* --------------- Tyros --- */
            case TY_FIREBALL -> {
                if (!MorphTools.griefing(player)) {
                    return 0;
                }

                // The soul look bit raises the fireball from level 5 to level 6.
                fireball(level, player, creature, (MorphTools.look(player) & LOOK_SOUL) != 0
                        ? FIREBALL_SOUL_LEVEL : FIREBALL_LEVEL);
                return FIREBALL_COOLDOWN;
            }
            case TY_SCORCH -> {
                AbstractSpell scorch = spell(SpellRegistry.SCORCH_SPELL);
                // The aim point 32 blocks out is used only to measure distance for the wait, so a
                // far aim gives a longer wait.
                Vec3 aim = MorphTools.aimPoint(player, 32.0);
                return casts.start(player, creature, scorch, SCORCH_LEVEL, null)
                        ? IronsSpellsCast.attackWait(attackInterval(player.m_20238_(aim)),
                                scorch.getEffectiveCastTime(SCORCH_LEVEL, creature))
                        : 0;
            }
            case TY_FIERY_DAGGERS -> {
                // A current foe is preferred; otherwise a target within 12 blocks. With neither,
                // or with griefing off, nothing starts and the wait is 0.
                LivingEntity foe = MorphTools.foe(player);
                if (foe == null) {
                    foe = MorphTools.target(player, 12.0);
                }

                if (foe == null || !MorphTools.griefing(player)) {
                    return 0;
                }

                Echo echo = echo(player);
                // The daggers fire later, at swarm tick 17 in tickOwn, at the foe stored here.
                // Example wait: with a pause of 40, actionWait(25, 40) = 25 + 1 + 2 * 40 = 106
                // ticks.
                echo.swarm = 0;
                echo.swarmFoe = foe;
                return actionWait(DAGGERS_ACTION, player.m_217043_().m_216332_(DAGGERS_PAUSE_MIN,
                        DAGGERS_PAUSE_MAX));
            }
            case TY_FIRE_ARROW -> {
                if (!MorphTools.griefing(player)) {
                    return 0;
                }

                // The arrow leaves before the distance is measured; the wait uses a target within
                // 32 blocks, else the current foe, else the aim point.
                fireArrow(level, player, creature);
                LivingEntity foe = MorphTools.target(player, 32.0);
                if (foe == null) {
                    foe = MorphTools.foe(player);
                }

                return attackInterval(foe != null
                        ? player.m_20280_(foe) : player.m_20238_(MorphTools.aimPoint(player, 32.0)));
            }
            case TY_DAGGER_ZONE -> {
                return daggerZone(level, player, creature);
            }
            case TY_RAISE_HELL -> {
                AbstractSpell hell = spell(SpellRegistry.RAISE_HELL_SPELL);
                return casts.start(player, creature, hell, RAISE_HELL_LEVEL, null)
                        ? hell.getEffectiveCastTime(RAISE_HELL_LEVEL, creature) + RAISE_HELL_PAUSE : 0;
            }
            case TY_INFERNO -> {
                return startInferno(player);
            }
            case TY_STANCE_BREAK -> {
                return startStanceBreak(player);
            }
            default -> {
            }
        }
        // Unknown powers fall through to a wait of 0.
        return 0;
    }

    @Override
    public void tick(ServerPlayer player, net.minecraft.world.entity.LivingEntity creature) {
        // Only this class's own tick runs inside the omen wrapper; the moves helper ticks
        // afterwards, outside it.
        IronsSpellsBossMoves.withOmen(player, creature, () -> {
            tickOwn(player, creature);
            return null;
        });

        moves.tick(player, creature);
    }

    private void tickOwn(ServerPlayer player, net.minecraft.world.entity.LivingEntity creature) {
        // Cast progress is advanced first, so a cast that ends this tick is no longer busy for the
        // checks below.
        casts.tick(player);

        /* The barrage's remaining skulls, one per gap. */
        Barrage barrage = barrages.get(player);
        if (barrage != null) {
            // The barrage keeps going only while the morph is still the Dead King, not falling and
            // m_6084_ holds; any other case drops the rest of the skulls.
            if (creature instanceof DeadKingBoss && !moves.falling(player) && player.m_6084_()) {
                // Pre-decrement: with next at 10 the skull fires on the tenth tick after the
                // barrage started.
                if (--barrage.next <= 0) {
                    wither(player.m_284548_(), player, creature, barrage.level);
                    barrage.next = BARRAGE_GAP;
                    // Example: with left at 2, skulls fire at next reaching zero twice, and the
                    // second shot brings left to 0 and removes the entry.
                    if (--barrage.left <= 0) {
                        barrages.remove(player);
                    }
                }
            } else {
                /* Not the king any more, falling or dead: the barrage stops. */
                barrages.remove(player);
            }
        }

        if (creature instanceof FireBossEntity) {
            Echo echo = echo(player);

            if (echo.swarm >= 0) {
                // Pre-increment: use sets 0, the first tick makes it 1, the daggers fire when it
                // reaches 17, and the clock clears at 25.
                if (++echo.swarm == DAGGERS_AT) {
                    fieryDaggers(player.m_284548_(), player, creature, echo.swarmFoe);
                }
                if (echo.swarm >= DAGGERS_ACTION) {
                    echo.swarm = -1;
                    echo.swarmFoe = null;
                }
            }
            // The inferno and the stance break never run together, since starting a break sets
            // inferno to -1 and the inferno refuses to start while echoBusy sees a stance.
            if (echo.inferno >= 0) {
                infernoTick(player, creature, echo);
            }
            if (echo.stance >= 0) {
                stanceTick(player, creature, echo);
            }

            /* Natural regeneration, only ever out of combat. */
            restTick(player, echo);

            // Soul-look particles each tick, soul fire in the omen form and plain fire otherwise.
            if ((MorphTools.look(player) & LOOK_SOUL) != 0 && player.m_6084_()) {
                var center = player.m_20191_().m_82399_();
                MagicManager.spawnParticles(player.m_9236_(),
                        IronsSpellsBossMoves.ominous(player) ? ParticleHelper.SOUL_FIRE
                                : ParticleHelper.FIRE,
                        center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.2, 0.6, 0.2, 0.01, true);
            }
        }

        // Channels apply to any morph that started one; the map only gets entries from the Dead
        // King's ray and storm.
        Channel channel = channels.get(player);
        if (channel == null) {
            return;
        }

        // Decrement before hurting: a ray started with N ticks hurts N times, the last on the tick
        // that brings it to 0.
        if (channel.ray > 0) {
            channel.ray--;
            rayTick(player, channel.rayDamage);
        }
        if (channel.storm > 0) {
            channel.storm--;
            // Checked after the decrement, so a 100-tick storm fires at 95, 90 and so on down to
            // 0: 20 fireballs.
            if (channel.storm % 5 == 0) {
                stormFireball(level(player), player, channel.stormDamage);
            }
        }

        // The entry goes once both counters are spent, which also ends kingBusy's channel check.
        if (channel.ray <= 0 && channel.storm <= 0) {
            channels.remove(player);
        }
    }

    @Override
    public void reset(ServerPlayer player) {
        // Clears every kind of per-player state this class and its two helpers keep.
        channels.remove(player);
        barrages.remove(player);
        casts.reset(player);
        moves.reset(player);

        Echo echo = echoes.remove(player);
        if (echo != null) {
            // Undoes the m_20242_(true) set at the inferno's hover tick, in case the reset came
            // mid-inferno.
            player.m_20242_(false);

            // Takes HELD and SOUL_SPEED off movement, so a stance break or soul mode does not
            // outlast the morph.
            AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
            if (movement != null) {
                movement.m_22130_(HELD);
                movement.m_22130_(SOUL_SPEED);
            }
        }
    }

    /** Tyros' passive heal: worn long enough, alive, out of combat, unhurt for a while and
     *  not in the stance break or the inferno. */
    private static void restTick(ServerPlayer player, Echo echo) {
        // Example: lived 440 passes the age and every-20 checks, but still heals 5 only with no
        // stance break or inferno running, no foe and an unhurt gap above 200 ticks.
        int lived = ++echo.lived;
        if (lived > REST_AFTER && lived % REST_EVERY == 0 && player.m_6084_() && echo.stance < 0
                && echo.inferno < 0 && MorphTools.foe(player) == null
                && player.f_19797_ - player.m_21213_() > REST_UNHURT) {
            player.m_5634_(REST_HEAL);
        }
    }

    @Override
    public boolean strike(ServerPlayer player, net.minecraft.world.entity.LivingEntity creature,
            net.minecraft.world.entity.LivingEntity target) {
        return (Boolean) IronsSpellsBossMoves.withOmen(player, creature, () -> {
            /* The Dead King slams instead of striking three times in ten. */
            if (creature instanceof DeadKingBoss && player.m_217043_().m_188501_() < 0.3F) {
                slam(player, creature);
                return true;
            }

            // Health before the blow, so the soul burn applies only when the blow actually lowered
            // health.
            float before = target.m_21223_();
            boolean struck = IronsSpellsMobs.animatedBlow(player, creature, target);

            /* A Tyros blow that actually hurts also soul-burns. */
            if (creature instanceof FireBossEntity && target.m_21223_() < before) {
                IronsSpellsBossMoves.soulBurn(player, target);
            }

            return struck;
        });
    }

    /** The Dead King's slam: hurts every hittable living thing around a point ahead of the player
     *  and flings it toward that point, harder the closer it stands. */
    private static void slam(ServerPlayer player, net.minecraft.world.entity.LivingEntity creature) {
        // Melee range is the boss's entity reach attribute times m_6134_, and sets both the slam
        // box size and the knockback falloff.
        double meleeRange = creature.m_21133_(ForgeMod.ENTITY_REACH.get()) * creature.m_6134_();
        // The slam centre is 2.5 blocks ahead along the flattened look, so looking straight up or
        // down puts it at the player's feet.
        Vec3 slamPos = player.m_20182_().m_82549_(horizontalLook(player).m_82490_(2.5));
        // Half size is 0.3 of the melee range, so a reach of 5 gives a 3 by 3 by 3 box.
        Vec3 half = new Vec3(meleeRange, meleeRange, meleeRange).m_82490_(0.3);
        // Each hit deals 1.5 times the boss's attack damage attribute.
        float damage = (float) creature.m_21133_(Attributes.f_22281_) * 1.5F;

        for (LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(slamPos.m_82546_(half), slamPos.m_82549_(half)),
                e -> e.m_6087_() && MorphTools.canHit(player, e))) {
            MorphTools.hurt(player, entity, damage);

            // The push points from the entity toward the slam point, raised by 0.75 and
            // normalised, then scaled from 2.0 down to 0.5 by squared distance over squared melee
            // range; halfway in that ratio the push is 1.25.
            Vec3 impulse = slamPos.m_82546_(entity.m_20182_()).m_82520_(0.0, 0.75, 0.0).m_82541_()
                    .m_82490_(Mth.m_14139_(entity.m_20238_(player.m_20182_()) / (meleeRange * meleeRange), 2.0, 0.5));
            entity.m_20256_(entity.m_20184_().m_82549_(impulse));
            entity.f_19864_ = true;

            /* A blocking player loses the shield. */
            if (entity instanceof Player blocker && blocker.m_21254_()) {
                // m_36384_(true) is called on a player whose m_21254_ holds, which per the comment
                // above takes away the shield.
                blocker.m_36384_(true);
            }
        }

        MorphTools.sound(player, SoundRegistry.DEAD_KING_SLAM.get(), 1.0F, 1.0F);
    }

    /**
     * Drops the vertical part of the look; a near-vertical look returns the zero vector, so slam
     * and knockback positions stay finite.
     */
    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    /** The creature the player is morphed into, if any. */
    @Nullable
    private static net.minecraft.world.entity.LivingEntity creatureOf(ServerPlayer player) {
        // Delegates to the casters helper; null or some other creature makes the listeners below
        // do nothing.
        return IronsSpellsCasters.creatureOf(player);
    }

    /*
     * Incoming. ---- */

    /**
     * The Dead King ignores one damage type; Tyros sometimes parries a blow from the front.
     */
    private void onAttacked(LivingAttackEvent event) {
        // Events already cancelled by earlier listeners are left alone, so no parry sound or
        // cooldown fires for them.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) {
            return;
        }
        net.minecraft.world.entity.LivingEntity creature = creatureOf(player);
        var source = event.getSource();
        // The Dead King cancels every attack of that one damage type outright, before any Tyros
        // logic.
        if (creature instanceof DeadKingBoss && source.m_276093_(DamageTypes.f_268546_)) {
            event.setCanceled(true);
            return;
        }
        if (!(creature instanceof FireBossEntity)) {
            return;
        }

        Echo echo = echo(player);
        // The front check takes the normalised vector from the player to the source's position and
        // requires a dot product of at least 0.35 with m_20156_, roughly within 69 degrees of it.
        // Blows with no causing entity, of the excluded tag, or during casts, inferno or stance
        // cannot be parried.
        long now = player.m_9236_().m_46467_();

        /* Not while the parry cools down, in the inferno or the stance break, nor against
           blows without an attacker or of the excluded damage tag. */
        boolean dodgeable = now >= echo.parryReadyAt && echo.inferno < 0 && echo.stance < 0
                && source.m_7639_() != null && !source.m_269533_(DamageTypeTags.f_268738_);

        /* Only blows from the front, and not while casting. */
        boolean canParry = dodgeable && !casts.busy(player) && source.m_7270_() != null
                && source.m_7270_().m_82546_(player.m_20182_()).m_82541_()
                        .m_82526_(player.m_20156_()) >= 0.35;

        // A frontal blow is parried half the time; a parry cancels the whole attack and locks
        // further parries for 100 game ticks.
        if (canParry && player.m_217043_().m_188501_() < 0.5F) {
            echo.parryReadyAt = now + PARRY_COOLDOWN;
            MorphTools.sound(player, SoundRegistry.FIRE_DAGGER_PARRY.get(), 1.0F, 1.0F);

            IronsSpellsBossMoves.parried(player);
            event.setCanceled(true);
        }
    }

    /**
     * Damage to the Dead King scales with the attacker's distance. Tyros takes less during his
     * phases, and any share of a blow above 2.5% of max health is cut to 30%.
     */
    private void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        net.minecraft.world.entity.LivingEntity creature = creatureOf(player);

        float amount = event.getAmount();
        // The factor runs from 1.0 at 8 blocks toward 0.5 at 24 blocks, so an attacker 16 blocks
        // away deals 75%. Damage without a causing entity is unchanged.
        if (creature instanceof DeadKingBoss) {
            Entity from = event.getSource().m_7639_();
            if (from != null) {
                float distance = from.m_20270_(player);
                event.setAmount(amount * Mth.m_144920_(1.0F, 0.5F, (distance - 8.0F) / 16.0F));
            }
            return;
        }
        if (!(creature instanceof FireBossEntity)) {
            return;
        }
        Echo echo = echo(player);

        /* The phase reductions: stance break, soul mode and inferno. */
        if (echo.stance >= 0) {
            // Reductions multiply: stance and soul together leave 0.4 * 0.5 = 20% of the blow.
            amount *= 0.4F;
        }
        if (echo.soul) {
            amount *= 0.5F;
        }
        if (echo.inferno >= 0) {
            amount *= 0.8F;
        }

        // The cap applies after the phase reductions. Example: max health 300 gives a limit of
        // 7.5, so 20 damage becomes 7.5 + 12.5 * 0.3 = 11.25.
        float limit = player.m_21233_() * 0.025F;
        if (amount > limit) {
            amount = limit + (amount - limit) * 0.3F;
        }

        /* Damage taken during the inferno counts toward breaking it. */
        if (echo.inferno >= 0) {
            // The reduced and capped amount is what counts toward breaking the inferno.
            echo.infernoDamage += amount;
        }

        event.setAmount(amount);
    }

    /**
     * Knockback is cancelled only during a stance break, matching the HELD root; get avoids
     * creating an Echo for players who never morphed.
     */
    private void onKnockBack(LivingKnockBackEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Echo echo = echoes.get(player);
            if (echo != null && echo.stance >= 0) {
                event.setCanceled(true);
            }
        }
    }

    /*
     * Clocks. ---- */

    /** The wait after an action: its duration, a slack of one or two ticks, and the checks. */
    static int actionWait(int duration, int checks) {
        // Example: duration 5 is odd, so it gets 1 tick of slack; with checks 50 the wait is 5 + 1
        // + 2 * 50 = 106. An even duration of 4 would get 2.
        return duration + (duration % CHECK == 0 ? CHECK : 1)
                + CHECK * checks;
    }

    static int attackInterval(double distanceSqr) {
        // Distance-scaled wait between 50 and 75 ticks, with 20.0 as the distance parameter of the
        // shared cast helper.
        return IronsSpellsCast.attackInterval(ATTACK_INTERVAL_MIN, ATTACK_INTERVAL_MAX, 20.0F, distanceSqr);
    }

    /* ------------------- Tyros --- */

    /** Tyros' dagger zone: three exploding daggers thrown in a fan at a foe that is far enough
     *  away, while standing on the ground. */
    private int daggerZone(ServerLevel level, ServerPlayer player, net.minecraft.world.entity.LivingEntity creature) {
        // Needs a target within 48 blocks, the player standing with m_20096_ set, and the target
        // farther than 6 blocks; otherwise nothing is thrown and the wait is 0.
        LivingEntity foe = MorphTools.target(player, 48.0);
        if (foe == null || !player.m_20096_() || player.m_20280_(foe) <= ZONE_MIN_DISTANCE_SQR) {
            return 0;
        }

        if (!MorphTools.griefing(player)) {
            return 0;
        }

        MorphTools.sound(player, SoundRegistry.FIERY_DAGGER_THROW.get(), 2.0F,
                Utils.random.m_216332_(80, 110) * 0.01F);

        Vec3 start = player.m_146892_();
        Vec3 deltaAim = foe.m_20182_().m_82546_(start);
        for (int i = 0; i < 3; i++) {
            // The three aims are the foe's offset turned by -45, 0 and +45 degrees around the
            // vertical axis, so only the middle dagger heads straight for the foe.
            Vec3 aim = start.m_82549_(deltaAim.m_82524_(0.7853982F * (i - 1)));
            FieryDaggerEntity dagger = new FieryDaggerEntity(level);
            dagger.m_5602_(player);
            dagger.m_146884_(start);
            dagger.delay = Utils.random.m_216332_(10, 40);
            dagger.setDamage((float) (creature.m_21133_(Attributes.f_22281_) * 0.75));
            dagger.setExplosionRadius(4f + Utils.random.m_188501_() * 2.0f);
            dagger.m_20242_(false);

            /* A ballistic throw that lands on the aim point under the dagger's gravity. */
            Vec3 horizontal = aim.m_82546_(start).m_82542_(1, 0, 1);
            // boost and fall set the throw; fall is the per-tick pull the arc is solved against.
            double boost = 1.0F, fall = 0.05;
            // Horizontal speed is cos(45 degrees) + 0.5, about 1.207 blocks per tick.
            double horizontalSpeed = boost * Mth.m_14089_(0.7853982F) + 0.5;
            // Flight time in ticks is the horizontal distance over that speed; 12 blocks gives
            // about 9.94 ticks.
            double ticks = horizontal.m_82553_() / horizontalSpeed;
            // Solves dy = vy * t - 0.5 * fall * t * t for vy, with no drag assumed. For a level
            // 12-block throw this gives about 0.5 * 0.05 * 9.94 = 0.25 upward.
            double verticalSpeed = (aim.f_82480_ - start.f_82480_ + 0.5 * fall * ticks * ticks) / ticks;
            dagger.m_20256_(horizontal.m_82541_().m_82490_(horizontalSpeed)
                    .m_82520_(0, verticalSpeed, 0));
            level.m_7967_(dagger);
        }
        // Wait is actionWait(5, pause) = 5 + 1 + 2 * pause, so a pause of 50 to 90 gives 106 to
        // 186 ticks.
        return actionWait(ZONE_ACTION, player.m_217043_().m_216332_(ZONE_PAUSE_MIN, ZONE_PAUSE_MAX));
    }

    /**
     * Tyros' inferno, once and only below half health: a leap, a hover that charges up, then
     * one huge fireball at the foe or along the look.
     */
    private int startInferno(ServerPlayer player) {
        Echo echo = echo(player);
        // Refused once used or at half health or above: with max health 300, health must be below
        // 150.
        if (echo.infernoDone || player.m_21223_() >= player.m_21233_() * 0.5F) {
            MorphTools.hint(player, "irons_inferno_wait");
            return 0;
        }
        if (!MorphTools.griefing(player)) {
            return 0;
        }

        // infernoDone is set before the inferno runs, so a later cancel by a stance break does not
        // allow a second inferno.
        echo.infernoDone = true;
        echo.inferno = 0;
        // Starting the inferno cancels a pending dagger swarm, and infernoDamage starts from zero.
        echo.swarm = -1;
        echo.infernoDamage = 0.0F;
        MorphTools.sound(player, SoundRegistry.BOSS_STANCE_BREAK.get(), 5.0F, 2.0F);
        // The wait matches the inferno's full length, 235 ticks.
        return INFERNO_LENGTH;
    }

    private void infernoTick(ServerPlayer player, net.minecraft.world.entity.LivingEntity creature, Echo echo) {
        // tick is the value before the increment, so the first call sees 0.
        int tick = echo.inferno++;

        // Breaks once the damage taken passes 10% of max health, 30 for 300. Outside soul mode,
        // health then drops to at most 0.33 of max minus 1, 98 for 300, but not below 10.
        if (echo.infernoDamage > player.m_21233_() * 0.1F) {
            /* Hit too hard mid-air: the inferno breaks. */
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                    new FieryExplosionParticlesPacket(player.m_20191_().m_82399_(), 10f));
            if (!echo.soul) {
                player.m_21153_(Math.max(10f, Math.min(player.m_21223_(), player.m_21233_() * 0.33f - 1f)));
            }
            endInferno(player, echo);
            return;
        }

        // Keeps 10% of horizontal velocity each tick, so the player barely drifts while vertical
        // motion is kept.
        player.m_20256_(player.m_20184_().m_82542_(0.1, 1.0, 0.1));
        // Tick 11 sets the upward leap; ticks 12 to 229 are the hover and charge, and tick 31
        // turns on the m_20242_ flag.
        if (tick == INFERNO_LEAP) {
            player.m_20334_(0, 0.75, 0);
        } else if (tick > INFERNO_LEAP && tick < INFERNO_FIRE) {
            if (tick == INFERNO_FLOAT) {
                player.m_20242_(true);
            }
            // Every 5 ticks a ray cast down 9 blocks gives a ground height, and the player is
            // nudged 0.02 down when more than 8 blocks above it and 0.02 up otherwise.
            if (tick % 5 == 0) {
                /* Drift toward a fixed height above the ground. */
                int targetHeight = 8;
                double groundY = Utils.raycastForBlock(player.m_9236_(), player.m_20182_(),
                        player.m_20182_().m_82492_(0.0, targetHeight + 1, 0.0), ClipContext.Fluid.NONE)
                        .m_82450_().f_82480_;
                player.m_5997_(0.0, player.m_20186_() - groundY > targetHeight ? -0.02 : 0.02, 0.0);
            }
            Vec3 over = player.m_20182_().m_82520_(0, player.m_20191_().m_82376_() * 1.25, 0);
            MagicManager.spawnParticles(player.m_9236_(), ParticleHelper.FIRE_EMITTER, over.f_82479_, over.f_82480_,
                    over.f_82481_, 1, 0.1, 0.1, 0.1, 0.03, true);

            /* The charge-up sound rises in pitch. */
            if (tick % 10 == 0) {
                // Pitch rises linearly with the tick's share of 235: about 1.16 at tick 120.
                float pitch = Mth.m_14179_(tick / (float) INFERNO_LENGTH, 0.5f, 1.8f);
                MorphTools.sound(player, SoundRegistry.SCORCH_PREPARE.get(), 2.0f + pitch, pitch);
            }
        } else if (tick == INFERNO_FIRE) {
            // At tick 230 the m_20242_ flag is cleared before the fireball leaves.
            player.m_20242_(false);
            ServerLevel level = player.m_284548_();
            MagicFireball dive = new MagicFireball(level, player);
            // The dive fireball deals 12 times the boss's attack damage attribute and has a
            // 30-block explosion radius.
            dive.setDamage((float) (creature.m_21133_(Attributes.f_22281_) * 12));
            dive.setExplosionRadius(30f);

            Vec3 origin = player.m_20182_().m_82492_(0.0, dive.m_20206_() / 2.0F, 0.0).m_82520_(0,
                    player.m_20191_().m_82376_() * 1.25, 0);
            LivingEntity foe = MorphTools.foe(player);
            // Aims from the fireball's origin at the current foe if one exists, otherwise along
            // the look.
            Vec3 trajectory = foe == null ? player.m_20154_() : foe.m_20182_().m_82546_(origin).m_82541_();
            dive.m_146884_(origin);
            dive.shoot(trajectory);
            level.m_7967_(dive);
            MorphTools.sound(player, SoundRegistry.FIRE_BOSS_FIREBALL.get(), 4f, 1f);
        }

        player.f_19864_ = true;
        // Fire happens at tick 230, then the inferno runs until the counter reaches 235, five
        // ticks after firing.
        if (echo.inferno >= INFERNO_LENGTH) {
            endInferno(player, echo);
        }
    }

    private static void endInferno(ServerPlayer player, Echo echo) {
        // Clearing the clock and the m_20242_ flag is shared by the normal end and the break.
        echo.inferno = -1;
        player.m_20242_(false);
    }

    /**
     * Tyros' stance break, twice per life: below 0.75 and then 0.333 health he is rooted for the
     * stance and erupts three times. The second break wakes the soul mode.
     */
    private int startStanceBreak(ServerPlayer player) {
        Echo echo = echo(player);
        // Health as a fraction of max; with 300 max, the first break needs under 225 and the
        // second under 99.9.
        float health = player.m_21223_() / player.m_21233_();
        boolean due = (echo.stanceBreaks == 0 && health < 0.75f) || (echo.stanceBreaks == 1 && health < 0.333f);
        if (!due) {
            MorphTools.hint(player, "irons_stance_wait");
            return 0;
        }
        if (!MorphTools.griefing(player)) {
            return 0;
        }

        // A break cancels a running inferno and swarm, so the two phases never overlap.
        echo.stanceBreaks++;
        echo.stance = 0;
        echo.inferno = -1;
        echo.swarm = -1;
        player.m_20242_(false);

        AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
        if (movement != null) {
            // HELD is removed before it is added, so a second break does not add a modifier with
            // the same id twice. With MULTIPLY_TOTAL at -1.0 the speed is multiplied by 1 + (-1) =
            // 0.
            movement.m_22130_(HELD);
            movement.m_22118_(HELD);
        }

        MorphTools.sound(player, SoundRegistry.BOSS_STANCE_BREAK.get(), 3.0f, 1.0f);
        var center = player.m_20191_().m_82399_();
        MagicManager.spawnParticles(player.m_9236_(), ParticleRegistry.EMBEROUS_ASH_PARTICLE.get(), center.f_82479_,
                center.f_82480_, center.f_82481_, 25, 0.2, 0.2, 0.2, 0.12, false);
        // 181 covers the stance's 180 ticks plus one, since stanceTick ends the stance when its
        // counter reaches 180.
        return STANCE_LENGTH + 1;
    }

    private void stanceTick(ServerPlayer player, net.minecraft.world.entity.LivingEntity creature, Echo echo) {
        // Pre-increment: ticks run from 1 to 180, so tick 130 is the 130th tick after the break
        // began.
        int tick = ++echo.stance;
        float blow = (float) creature.m_21133_(Attributes.f_22281_);

        /* The awakening: the second break wakes the soul mode. */
        if (echo.stanceBreaks == 2 && tick == STANCE_SOUL) {
            // woke is true only on the first awakening, so the look and its refresh happen once,
            // while the speed modifier is re-applied.
            boolean woke = !echo.soul;
            echo.soul = true;

            var wakeCenter = player.m_20191_().m_82399_();
            MagicManager.spawnParticles(player.m_9236_(), ParticleHelper.FIRE, wakeCenter.f_82479_,
                    wakeCenter.f_82480_, wakeCenter.f_82481_, 120, 0.3, 0.3, 0.3, 0.3, true);

            AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
            if (movement != null) {
                movement.m_22130_(SOUL_SPEED);
                // SOUL_SPEED is MULTIPLY_TOTAL 0.05, so movement speed becomes 1.05 times its
                // total; removing first avoids a duplicate.
                movement.m_22118_(SOUL_SPEED);
            }

            /* Switch to the soul look the first time. */
            if (woke) {
                MorphTools.setLook(player, MorphTools.look(player) | LOOK_SOUL);
                player.m_6210_();
            }

            MorphTools.sound(player, SoundRegistry.FIRE_BOSS_TRANSITION_SOUL.get(), 3.0f, 1.0f);
        } else if (echo.stanceBreaks == 2 && tick < STANCE_SOUL) {
            // During the second break before the awakening, f climbs from 0.2 to 0.4; at tick 40
            // it is 0.3, giving 3 + 12 = 15 particles spread 0.3.
            double f = Mth.m_14139_(tick / (float) STANCE_SOUL, 0.2, 0.4);
            var gather = player.m_20191_().m_82399_();
            MagicManager.spawnParticles(player.m_9236_(), ParticleHelper.FIRE, gather.f_82479_, gather.f_82480_,
                    gather.f_82481_, (int) (f * 10) + 12, f, f, f, 0.02, true);
        }

        /* Three eruptions, each wider and harder; the last ends the stance. */
        if (tick == 130) {
            eruption(player, 8.0f, blow);
            MorphTools.sound(player, SoundRegistry.FIRE_ERUPTION_SLAM.get(), 2.0f, 1.2f);
        } else if (tick == 155) {
            eruption(player, 11.0f, blow * 2.0f);
            MorphTools.sound(player, SoundRegistry.FIRE_ERUPTION_SLAM.get(), 3.0f, 1.0f);
        } else if (tick == 180) {
            eruption(player, 15.0f, blow * 3.0f);
            MorphTools.sound(player, SoundRegistry.FIRE_ERUPTION_SLAM.get(), 4.0f, 0.9f);
            // Ending at tick 180 also takes HELD off, freeing the player.
            echo.stance = -1;

            AttributeInstance movement = player.m_21051_(Attributes.f_22279_);
            if (movement != null) {
                movement.m_22130_(HELD);
            }
        }
    }

    /** A fire eruption on the ground just ahead of the player, with camera shake. */
    private static void eruption(ServerPlayer player, float radius, float damage) {
        ServerLevel level = player.m_284548_();
        // The eruption point is 3 blocks ahead on the flattened look, raised 1 and moved to ground
        // within 4 blocks.
        Vec3 forward = player.m_20156_().m_82542_(1, 0, 1).m_82541_().m_82490_(3.0);
        Vec3 pos = Utils.moveToRelativeGroundLevel(level,
                player.m_20182_().m_82549_(forward).m_82520_(0, 1, 0), 4);

        FireEruptionAoe aoe = new FireEruptionAoe(level, radius);
        aoe.m_5602_(player);
        aoe.setDamage(damage);
        aoe.m_20219_(pos);
        level.m_7967_(aoe);
        // Shake length and reach grow with radius: radius 15 gives 35 ticks of shake felt within
        // 35 blocks.
        CameraShakeManager.addCameraShake(new CameraShakeData(level, 20 + (int) radius, pos, radius * 2f + 5f));
    }

    /*
     * Channels and spells. ---- */

    private Channel channel(ServerPlayer player) {
        // Creates the Channel only when a ray or storm starts; tickOwn removes it once both are
        // spent.
        return channels.computeIfAbsent(player, p -> new Channel());
    }

    private static ServerLevel level(ServerPlayer player) {
        return player.m_284548_();
    }

    private static AbstractSpell spell(RegistryObject<?> spell) {
        // Unchecked cast: only registry objects holding an AbstractSpell may be passed.
        return (AbstractSpell) spell.get();
    }

    /** Casts a spell as a mob would, with the player as the caster. */
    private static void cast(RegistryObject<?> spell, ServerLevel level,
            ServerPlayer player, int spellLevel) {
        ((AbstractSpell) spell.get()).onCast(level, spellLevel, player, CastSource.MOB,
                new MagicData(true));
    }

    private static void wither(ServerLevel level, ServerPlayer player,
            net.minecraft.world.entity.LivingEntity creature, int spellLevel) {
        // Skulls deal half the wither skull spell power; speed rises with level, 0.72 at level 3
        // and 0.88 at level 5.
        float damage = 0.5F * spell(SpellRegistry.WITHER_SKULL_SPELL).getSpellPower(spellLevel, creature);
        Vec3 spawn = player.m_146892_().m_82549_(player.m_20154_());
        WitherSkullProjectile skull = new WitherSkullProjectile(level, player);
        skull.setDamage(damage);
        skull.speed = (6 + spellLevel) * 0.08F;

        // Spawns one look-length ahead of the eye, lowered by half the skull's height, facing the
        // player's yaw plus 180 degrees.
        skull.m_7678_(spawn.f_82479_, spawn.f_82480_ - skull.m_20191_().m_82376_() / 2.0, spawn.f_82481_,
                player.m_146908_() + 180.0F, player.m_146909_());
        skull.shoot(player.m_20154_());
        level.m_7967_(skull);
    }

    private static void bloodSlash(ServerLevel level, ServerPlayer player,
            net.minecraft.world.entity.LivingEntity creature) {
        BloodSlashProjectile slash = new BloodSlashProjectile(level, player);
        slash.m_146884_(player.m_146892_());
        slash.shoot(player.m_20154_());
        // Damage is the full blood slash spell power at level 2, with no scaling.
        slash.setDamage(spell(SpellRegistry.BLOOD_SLASH_SPELL).getSpellPower(BLOOD_SLASH_LEVEL, creature));
        level.m_7967_(slash);
    }

    /** One tick of the ray: hurts the nearest foe along the aim line. */
    private static void rayTick(ServerPlayer player, float damage) {
        // Each ray tick re-reads the aim, so the player can sweep the ray while channelling.
        Vec3 eye = player.m_146892_();
        Vec3 aim = MorphTools.aimPoint(player, RAY_RANGE);
        LivingEntity nearest = null;
        for (LivingEntity foe : MorphTools.along(player, eye, aim, 0.15)) {
            // Only the foe nearest the eye, by squared distance, is hurt, even when several stand
            // along the line.
            if (nearest == null || foe.m_20238_(eye) < nearest.m_20238_(eye)) {
                nearest = foe;
            }
        }
        if (nearest != null) {
            RayOfSiphoningSpell ray = (RayOfSiphoningSpell) SpellRegistry.RAY_OF_SIPHONING_SPELL.get();
            // Damage goes through the ray spell's damage source with the player as both direct and
            // causing entity.
            DamageSources.applyDamage(nearest, damage, ray.getDamageSource(player, player));
        }
    }

    /** A line of evoker fangs ahead of the player, each set on the ground. */
    private static void fangStrike(ServerLevel level, ServerPlayer player,
            net.minecraft.world.entity.LivingEntity creature) {
        float damage = spell(SpellRegistry.FANG_STRIKE_SPELL).getSpellPower(FANG_LEVEL, creature);
        // Eleven fang spots, one block apart along the flattened look, starting 1.5 blocks ahead
        // of the eye.
        int count = 11;
        Vec3 forward = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.5));
        for (int i = 0; i < count; i++) {
            Vec3 spawn = start.m_82549_(forward.m_82490_(i));
            // Each spot's height is snapped to groundLevel's result within 8 steps.
            spawn = new Vec3(spawn.f_82479_, groundLevel(level, spawn, 8), spawn.f_82481_);
            // A spot is skipped when the block below it passes m_60795_, so the fang line breaks
            // over gaps.
            if (!level.m_8055_(BlockPos.m_274446_(spawn).m_7495_()).m_60795_()) {
                // Fangs come in groups of three: spots 0 to 2 delay 0, 3 to 5 delay 1, up to spots
                // 9 and 10 with delay 3.
                int delay = i / 3;
                // The fang yaw is the player's yaw minus 90 degrees, turned into radians by the
                // factor pi over 180.
                level.m_7967_(new ExtendedEvokerFang(level, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                        (player.m_146908_() - 90.0F) * 0.017453292F, delay, player, damage));
            }
        }
    }

    private static double groundLevel(Level level, Vec3 start, int maxSteps) {
        // Starting inside a block that fails m_60795_, the point climbs one block at a time, up to
        // maxSteps, until it reaches one that passes.
        if (!level.m_8055_(BlockPos.m_274446_(start)).m_60795_()) {
            for (int i = 0; i < maxSteps; i++) {
                start = start.m_82520_(0, 1, 0);
                if (level.m_8055_(BlockPos.m_274446_(start)).m_60795_()) {
                    break;
                }
            }
        }

        // Then a collider ray cast down 2 * maxSteps blocks finds the surface; the int cast drops
        // the fraction, so a hit at 64.0 gives 64.
        Vec3 lower = level.m_45547_(new ClipContext(
                start, start.m_82520_(0, -maxSteps * 2.0, 0), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, (Entity) null)).m_82450_();
        return (int) lower.f_82480_;
    }

    /** One small fireball of the blaze storm, fired along the look. */
    private static void stormFireball(ServerLevel level, ServerPlayer player, float damage) {
        // Spawns 0.4 blocks ahead of the eye, lowered by the fireball's full height.
        Vec3 origin = player.m_146892_().m_82549_(player.m_20154_().m_82541_().m_82490_(0.4));
        SmallMagicFireball fireball = new SmallMagicFireball(level, player);
        fireball.m_146884_(origin.m_82492_(0.0, fireball.m_20206_(), 0.0));
        fireball.shoot(player.m_20154_(), 0.05F);
        fireball.setDamage(damage);
        level.m_7967_(fireball);
        // Each storm fireball plays this sound at volume 2, so a long storm plays it once per
        // shot.
        MorphTools.sound(player, SoundEvents.f_11705_, 2.0F, 1.0F);
    }

    /** Tyros' fireball at the given spell level. */
    private static void fireball(ServerLevel level, ServerPlayer player,
            net.minecraft.world.entity.LivingEntity creature, int spellLevel) {
        FireballSpell spell = (FireballSpell) SpellRegistry.FIREBALL_SPELL.get();
        MagicFireball fireball = new MagicFireball(level, player);
        // Damage and radius both come from the fireball spell at the given level, so the soul
        // level raises both.
        fireball.setDamage(spell.getDamage(spellLevel, creature));
        fireball.setExplosionRadius(spell.getRadius(spellLevel, creature));
        // Starts one look-length ahead of the eye, lowered by half the fireball's height.
        fireball.m_146884_(player.m_146892_().m_82549_(player.m_20154_())
                .m_82492_(0.0, fireball.m_20206_() / 2.0F, 0.0));
        fireball.shoot(player.m_20154_());
        level.m_7967_(fireball);
    }

    /** A half circle of fiery daggers around the player that chase the foe after a delay. */
    private static void fieryDaggers(ServerLevel level, ServerPlayer player,
            net.minecraft.world.entity.LivingEntity creature, @Nullable LivingEntity foe) {
        // A dead or missing foe cancels the daggers silently; the swarm clock still runs to its
        // end.
        if (foe == null || !foe.m_6084_()) {
            return;
        }

        MorphTools.sound(player, SoundRegistry.FIRE_CAST.get(), 2.0f,
                Utils.random.m_216332_(80, 110) * 0.01f);

        // Seven daggers share a base delay of 30 plus m_188503_(41), then each one waits two ticks
        // longer than the last, up to 12 extra.
        int count = 7;
        int delay = 30 + player.m_217043_().m_188503_(41);
        // yAngle points from the player toward the foe, turned a quarter circle so the half circle
        // opens around that direction.
        float yAngle = -Utils.getAngle(foe.m_20185_(), foe.m_20189_(), player.m_20185_(), player.m_20189_())
                + 1.5707964F;
        Vec3 pos = player.m_20182_();
        for (int i = 0; i < count; i++) {
            // Offsets lie on a half circle of radius 1.5 times m_6134_, from angle 0 down to minus
            // pi, raised by m_20192_; dagger 3 sits at minus pi over 2.
            Vec3 offset = new Vec3(1.5 * creature.m_6134_(), 0.0, 0.0)
                    .m_82535_(Mth.m_14179_(i / (count - 1.0F), 0.0F, -3.1415927F)).m_82524_(yAngle)
                    .m_82520_(0.0, player.m_20192_(), 0.0);
            FieryDaggerEntity dagger = new FieryDaggerEntity(level);
            dagger.m_5602_(player);
            dagger.ownerTrack = offset;
            dagger.setTarget(foe);
            // The offset is turned again by the player's yaw for the spawn point, while ownerTrack
            // keeps the unturned offset.
            dagger.m_146884_(pos.m_82549_(offset.m_82524_(player.m_146908_())));
            dagger.delay = delay + i * 2;
            dagger.setDamage((float) (creature.m_21133_(Attributes.f_22281_) * 0.75));
            level.m_7967_(dagger);
        }
    }

    private static void fireArrow(ServerLevel level, ServerPlayer player,
            net.minecraft.world.entity.LivingEntity creature) {
        FireArrowSpell spell = (FireArrowSpell) SpellRegistry.FIRE_ARROW_SPELL.get();
        FireArrowProjectile arrow = new FireArrowProjectile(level, player);
        // The arrow spawns at eye height less half its own height, pushed one look-length forward.
        arrow.m_146884_(player.m_20182_().m_82520_(0, player.m_20192_()
                - arrow.m_20191_().m_82376_() * 0.5, 0).m_82549_(player.m_20154_()));
        arrow.shoot(player.m_20154_());
        // Damage and explosion radius come from the fire arrow spell at level 2, scaled by the
        // creature's stats.
        arrow.setDamage(spell.getDamage(FIRE_ARROW_LEVEL, creature));
        arrow.setExplosionRadius(spell.getRadius(FIRE_ARROW_LEVEL, creature));
        level.m_7967_(arrow);
    }
}
