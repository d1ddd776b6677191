/*
 * Runs a player's morph into the Nightwarden boss. A per-player State holds the fight phase,
 * cooldowns, adaptation tallies and the running combo, and tick advances it once per call. use
 * starts a power by id and stores an Attack whose timer counts down from the animation length;
 * step then runs that combo's effects at exact timer values and strikes the locked target on hit
 * frames. When m_21223_ falls to 80%, then 40%, of m_21233_, a scripted transition runs before
 * each wider combo pool opens. Three damage events share the CUT map: onAttack works out an
 * amount, onHurt applies it and onDamage learns adaptation from the result.
 */
package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.api.particle.AdvancedSphereParticleManager;
import com.gametechbc.traveloptics.api.particle.CircleParticleManager;
import com.gametechbc.traveloptics.api.particle.ParticleDirection;
import com.gametechbc.traveloptics.api.utils.TOGeneralUtils;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAdaptRegistry;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAttackGoal;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenAttackHelper;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle.NightwardenCloneGroundSlam;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle.NightwardenDragonSurgeAnimatedParticle;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.animated_particle.NightwardenPhaseThreeSwapAnimatedParticle;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc.NightwardenScytheSlamAnimatedParticle;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc.NightwardenTargetVelocityTracker;
import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.nightwarden_clone.nightwarden_explode_clone.NightwardenExplodeCloneEntity;
import com.gametechbc.traveloptics.entity.mobs.void_tome.VoidTomeEntity;
import com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star.DyingStarEntity;
import com.gametechbc.traveloptics.entity.projectiles.supernova.supermassive_black_hole.SupermassiveBlackHoleEntity;
import com.gametechbc.traveloptics.entity.projectiles.void_slash.VoidSlashProjectile;
import com.gametechbc.traveloptics.entity.visual.TOScreenShakeEntity;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import com.gametechbc.traveloptics.init.TravelopticsMessages;
import com.gametechbc.traveloptics.init.TravelopticsParticles;
import com.gametechbc.traveloptics.init.TravelopticsSounds;
import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarLunaParticleOptions;
import com.gametechbc.traveloptics.util.TravelopticsColors;
import com.gametechbc.traveloptics.util.TravelopticsImpactFramePresets;
import com.gametechbc.traveloptics.util.TravelopticsParticleHelper;
import com.gametechbc.traveloptics.util.TravelopticsTags;
import com.github.L_Ender.cataclysm.entity.effect.ScreenShake_Entity;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import io.redspace.ironsspellbooks.api.events.CounterSpellEvent;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.damage.DamageSources;
import io.redspace.ironsspellbooks.entity.mobs.MagicSummon;
import io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions;
import io.redspace.ironsspellbooks.registries.EntityRegistry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

final class TravelOpticsNightwarden {

    /**
     * Used only by clearPendingResurgence to report a failed reflective lookup.
     */
    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Every Nightwarden power id starts with this; power() and attack() convert between ids and
     * AttackType names with it, e.g. BIG_SLAM and to_nightwarden_big_slam.
     */
    static final String PREFIX = "to_nightwarden_";
    /**
     * The one power id that is not an AttackType name; use() handles it before parsing and
     * attack() rejects it.
     */
    static final String TOMES = PREFIX + "void_tomes";

    // === Fight phases ===
    static final int FIRST = 0;
    /**
     * The phase values are ordered as the fight runs, and pool() depends on that order through its
     * <= comparisons.
     */
    static final int TRANSITION_1 = 1;
    static final int SECOND = 2;
    static final int TRANSITION_2 = 3;
    static final int THIRD = 4;

    // Lengths of the two phase transitions, in ticks.
    static final int TRANSITION_ONE_TICKS = 257;
    /**
     * 257 and 410 ticks are 12.85 and 20.5 seconds at 20 ticks per second; phaseOneToTwo and
     * supernova time their effects against elapsed ticks within these spans.
     */
    static final int TRANSITION_TWO_TICKS = 410;

    // === Cooldowns ===
    static final int TOMES_COOLDOWN = 400;
    /**
     * In ticks: 2400 is two minutes and 400 is 20 seconds; use() both stores these in State and
     * returns them as the cooldown to trigger.
     */
    static final int ULTIMATE_COOLDOWN = 2400;
    /**
     * Shared by BIG_SLAM and BIG_SLAM_CLONES, each with its own counter in State.
     */
    static final int BIG_SLAM_COOLDOWN = 500;
    static final int GROUND_SLAM_CLONE_COOLDOWN = 400;

    // === The kits ===
    static final List<NightwardenAttackGoal.AttackType> SECOND_POOL = List.of(
            NightwardenAttackGoal.AttackType.RIGHT_SWING, NightwardenAttackGoal.AttackType.LEFT_SWING,
            NightwardenAttackGoal.AttackType.TEN_COMBO, NightwardenAttackGoal.AttackType.SCYTHE_THROW,
            NightwardenAttackGoal.AttackType.TELEPORT_COMBO, NightwardenAttackGoal.AttackType.JUMP_COMBO,
            NightwardenAttackGoal.AttackType.BIG_SLAM, NightwardenAttackGoal.AttackType.SCYTHE_SPIN_FORWARD,
            NightwardenAttackGoal.AttackType.SCYTHE_CLONE_SLASHES, NightwardenAttackGoal.AttackType.BIG_SLAM_CLONES,
            NightwardenAttackGoal.AttackType.SHEAR_OF_THE_STARS);
    /**
     * Compared with SECOND_POOL this drops SCYTHE_THROW, BIG_SLAM and SCYTHE_SPIN_FORWARD and adds
     * SCYTHE_SPIN_FORWARD_PHASE_THREE, SCYTHE_SPINNING_CLONE and SCYTHE_GROUND_SLAM_CLONE.
     */
    static final List<NightwardenAttackGoal.AttackType> THIRD_POOL = List.of(
            NightwardenAttackGoal.AttackType.RIGHT_SWING, NightwardenAttackGoal.AttackType.LEFT_SWING,
            NightwardenAttackGoal.AttackType.TEN_COMBO, NightwardenAttackGoal.AttackType.TELEPORT_COMBO,
            NightwardenAttackGoal.AttackType.JUMP_COMBO, NightwardenAttackGoal.AttackType.SCYTHE_SPIN_FORWARD_PHASE_THREE,
            NightwardenAttackGoal.AttackType.SCYTHE_CLONE_SLASHES, NightwardenAttackGoal.AttackType.SCYTHE_SPINNING_CLONE,
            NightwardenAttackGoal.AttackType.BIG_SLAM_CLONES, NightwardenAttackGoal.AttackType.SCYTHE_GROUND_SLAM_CLONE,
            NightwardenAttackGoal.AttackType.SHEAR_OF_THE_STARS);

    static String power(NightwardenAttackGoal.AttackType attack) {
        return PREFIX + attack.name().toLowerCase(Locale.ROOT);
    }

    /** Null unless the power names one of the Nightwarden's combos. */
    @Nullable
    static NightwardenAttackGoal.AttackType attack(String power) {
        // Anything without the prefix, and the tomes id, is rejected before any enum lookup.
        if (!power.startsWith(PREFIX) || TOMES.equals(power)) {
            return null;
        }
        try {
            // Inverts power(): strips the prefix and upper-cases the rest; a prefixed id with no
            // matching constant makes valueOf throw, which becomes null.
            return NightwardenAttackGoal.AttackType.valueOf(power.substring(PREFIX.length()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    static List<NightwardenAttackGoal.AttackType> pool(int phase) {
        // FIRST maps to an empty pool, so no combo can start before the first transition;
        // TRANSITION_1 and SECOND share SECOND_POOL and higher values use THIRD_POOL.
        return phase <= FIRST ? List.of() : phase <= SECOND ? SECOND_POOL : THIRD_POOL;
    }

    /** A running attack: its type, the ticks left and the target locked when it started. */
    private static final class Attack {
        final NightwardenAttackGoal.AttackType type;
        int timer;
        @Nullable LivingEntity target;

        Attack(NightwardenAttackGoal.AttackType type, @Nullable LivingEntity target) {
            this.type = type;
            // Starts at the animation length; step() decrements it once per tick and tick() drops
            // the attack once it reaches 0.
            this.timer = type.data.lengthInTicks;
            // Fixed when the attack starts; the combo scripts and melee use this even if the
            // player's foe changes, and check it for null.
            this.target = target;
        }
    }

    /**
     * One per morphed player, made lazily by state(); each cooldown here is in ticks, decremented
     * by tick() while positive, so 0 means ready.
     */
    private static final class State {
        int phase = FIRST;
        /**
         * transitionTime counts down from the transition length and ends it; transitionElapsed
         * counts up from 0 and paces the warning messages and the opening particles.
         */
        int transitionTime;
        int transitionElapsed;
        int tomesCooldown;
        int ultimateCooldown;
        int bigSlamCooldown;
        int bigSlamClonesCooldown;
        int groundSlamCloneCooldown;
        /**
         * Throttles resurgence gained from hits to once per 10 ticks; onAttack and onDamage set it
         * and tick() winds it down.
         */
        int resurgenceCooldown;
        /**
         * Ticks since the State was made; drives the work done every 20 and every 60 ticks in
         * tick() and passives().
         */
        int age;
        /**
         * Consecutive ticks the live foe has stayed more than 3 blocks above the player;
         * passives() blinks at 60.
         */
        int stuck;

        /** Damage taken per damage type since the last antimagic wave. */
        final Map<String, Float> adaptation = new HashMap<>();

        /**
         * Null when idle; busy() treats a non-null value as blocking new combos.
         */
        @Nullable Attack attack;

        // --- passive bookkeeping ---
        /** Target to blink behind, set when the stand-in loses sight of it. */
        @Nullable LivingEntity blinkTo;
        /**
         * Lets the counterspell hint start only once per State, so again only after cancel()
         * discards it.
         */
        boolean toldCounterspell;
        /** Ticks left to show the counterspell hint. */
        int counterspellHintTicks;
    }

    /**
     * Weak keys let an entry go once the ServerPlayer object is otherwise unreferenced; cancel()
     * removes it at once, resetting phase, cooldowns and adaptation together.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();
    /** Amounts worked out in onAttack, applied in onHurt and dropped in onDamage. */
    private static final Map<DamageSource, Float> CUT = new WeakHashMap<>();

    /**
     * Creates on first use; phase() and busy() read STATES directly, so asking about a player
     * never seen creates nothing.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player, player_ -> new State());
    }

    static int phase(ServerPlayer player) {
        State state = STATES.get(player);
        return state == null ? FIRST : state.phase;
    }

    /**
     * use() refuses combos while this holds: a combo still running, or either transition.
     */
    static boolean busy(ServerPlayer player) {
        State state = STATES.get(player);
        return state != null && (state.attack != null || state.phase == TRANSITION_1 || state.phase == TRANSITION_2);
    }

    // === Stand-in ===

    static NightwardenBossEntity stand(ServerPlayer player) {
        // The factory given to TravelOpticsStandIn.of builds a NightwardenBossEntity in the
        // owner's m_9236_ level.
        return TravelOpticsStandIn.of(player, NightwardenBossEntity.class, owner -> new NightwardenBossEntity(owner.m_9236_()));
    }

    // === Starting the attacks ===

    /** Starts a power; returns the cooldown to trigger, or 0. */
    static int use(String power, ServerPlayer player) {
        State state = state(player);
        // The tomes are a first-phase power with their own cooldown, handled before any combo
        // parsing.
        if (TOMES.equals(power)) {
            if (state.phase != FIRST || state.tomesCooldown > 0) {
                return 0;
            }
            tomes(player);
            state.tomesCooldown = TOMES_COOLDOWN;
            return TOMES_COOLDOWN;
        }

        NightwardenAttackGoal.AttackType type = attack(power);
        // Unknown ids, anything while busy, and combos outside the current phase's pool are
        // refused; returning 0 tells the caller no cooldown starts.
        if (type == null || busy(player) || !pool(state.phase).contains(type)) {
            return 0;
        }

        // The heavy attacks carry their own cooldowns.
        int lockout = 0;
        // Only these four types carry their own State cooldown; a refusal shows the remaining wait
        // in whole seconds rounded up, e.g. 21 ticks gives (21 + 19) / 20 = 2.
        switch (type) {
            case SHEAR_OF_THE_STARS -> {
                if (state.ultimateCooldown > 0) {
                    MorphTools.hint(player, "to_nightwarden_wait", (state.ultimateCooldown + 19) / 20);
                    return 0;
                }
                state.ultimateCooldown = ULTIMATE_COOLDOWN;
                lockout = ULTIMATE_COOLDOWN;
            }
            case BIG_SLAM -> {
                if (state.bigSlamCooldown > 0) {
                    MorphTools.hint(player, "to_nightwarden_wait", (state.bigSlamCooldown + 19) / 20);
                    return 0;
                }
                state.bigSlamCooldown = BIG_SLAM_COOLDOWN;
                lockout = BIG_SLAM_COOLDOWN;
            }
            // Has its own counter but reuses the 500-tick BIG_SLAM_COOLDOWN.
            case BIG_SLAM_CLONES -> {
                if (state.bigSlamClonesCooldown > 0) {
                    MorphTools.hint(player, "to_nightwarden_wait", (state.bigSlamClonesCooldown + 19) / 20);
                    return 0;
                }
                state.bigSlamClonesCooldown = BIG_SLAM_COOLDOWN;
                lockout = BIG_SLAM_COOLDOWN;
            }
            case SCYTHE_GROUND_SLAM_CLONE -> {
                if (state.groundSlamCloneCooldown > 0) {
                    MorphTools.hint(player, "to_nightwarden_wait", (state.groundSlamCloneCooldown + 19) / 20);
                    return 0;
                }
                state.groundSlamCloneCooldown = GROUND_SLAM_CLONE_COOLDOWN;
                lockout = GROUND_SLAM_CLONE_COOLDOWN;
            }
            default -> {
            }
        }
        // The target comes from TravelOpticsZaevorath.target at this moment. The return value is
        // the longer of animation plus 20 and the lockout: a 100-tick SHEAR_OF_THE_STARS returns
        // max(120, 2400) = 2400, a 60-tick swing max(80, 0) = 80.
        state.attack = new Attack(type, TravelOpticsZaevorath.target(player));
        // The returned cooldown covers the animation and any lockout, whichever is longer.
        return Math.max(type.data.lengthInTicks + 20, lockout);
    }

    /** Summons two void tomes at the stand-in's sides. */
    private static void tomes(ServerPlayer player) {
        NightwardenBossEntity boss = stand(player);
        TravelOpticsStandIn.sync(player, boss, MorphTools.foe(player));
        for (boolean left : new boolean[]{true, false}) {
            // Degrees to radians; the 6-block look vector is passed with this angle to m_82524_ to
            // get one side's offset, -90 for the first tome and 90 for the second.
            float angle = (left ? -90 : 90) * 0.017453292F;
            Vec3 arm = boss.m_20156_().m_82490_(6).m_82524_(angle);
            Vec3 eye = boss.m_146892_();
            Vec3 reach = boss.m_20182_().m_82549_(arm);
            Vec3 ground = Utils.moveToRelativeGroundLevel(player.m_9236_(), Utils.raycastForBlock(player.m_9236_(), eye, reach, ClipContext.Fluid.NONE).m_82450_(), 4);
            VoidTomeEntity tome = new VoidTomeEntity(player.m_9236_());
            tome.m_146884_(ground.m_82520_(0, 1, 0));
            tome.setIsSummoned();
            // The foe is read per tome; with none, the tome spawns with no target set.
            LivingEntity foe = MorphTools.foe(player);
            if (foe != null) {
                tome.m_6710_(foe);
            }
            tome.m_6518_(player.m_284548_(), player.m_9236_().m_6436_(player.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
            player.m_9236_().m_7967_(tome);
            // Each tome is passed to MorphTools.enlist after it is added to the level.
            MorphTools.enlist(player, tome);
        }
    }

    static void cancel(ServerPlayer player) {
        // Drops all morph state, so a later morph starts again in FIRST with zeroed cooldowns and
        // empty adaptation.
        STATES.remove(player);
    }

    static void tick(ServerPlayer player) {
        // All six counters fall by one per tick and stop at 0, before anything else this tick
        // reads them.
        State state = state(player);
        state.age++;
        if (state.tomesCooldown > 0) {
            state.tomesCooldown--;
        }
        if (state.ultimateCooldown > 0) {
            state.ultimateCooldown--;
        }
        if (state.bigSlamCooldown > 0) {
            state.bigSlamCooldown--;
        }
        if (state.bigSlamClonesCooldown > 0) {
            state.bigSlamClonesCooldown--;
        }
        if (state.groundSlamCloneCooldown > 0) {
            state.groundSlamCloneCooldown--;
        }
        if (state.resurgenceCooldown > 0) {
            state.resurgenceCooldown--;
        }

        NightwardenBossEntity boss = stand(player);
        Attack attack = state.attack;
        TravelOpticsStandIn.sync(player, boss, attack != null ? attack.target : MorphTools.foe(player));
        // Resurgence builds up slowly over time.
        if (state.age % 60 == 0) {
            // One point every 60 ticks, i.e. every 3 seconds.
            boss.addResurgence(1, false, false);
        }

        // Passives run first, then phases(), then the combo step, so a transition that starts this
        // tick is in effect before any combo frame runs.
        passives(player, state, boss);
        phases(player, state, boss);

        // Re-read because phases() sets state.attack to null when the second transition begins.
        attack = state.attack;
        if (attack != null && attack.timer > 0) {
            step(player, state, attack, boss);
        }
        // An attack whose timer reached 0 in this tick's step is cleared here, so busy() is false
        // from the next call on.
        if (attack != null && attack.timer <= 0) {
            state.attack = null;
        }

        // The look is rewritten only when the phase read back from it differs from state.phase, so
        // setLook runs once per change rather than every tick.
        int look = MorphTools.look(player);
        if (TravelOpticsPhase.phase(look) != state.phase) {
            MorphTools.setLook(player, TravelOpticsPhase.withPhase(look, state.phase));
        }
    }

    // === Phases ===

    private static void phases(ServerPlayer player, State state, NightwardenBossEntity boss) {
        ServerLevel level = player.m_284548_();
        float health = player.m_21233_();

        // Falling to 80% of health in FIRST starts transition one; while m_6084_ holds the value
        // is set back to exactly 80%, e.g. health 200 and a hit down to 120 leaves 160.
        if (state.phase == FIRST && player.m_21223_() <= health * 0.8F) {
            if (player.m_6084_()) {
                player.m_21153_(health * 0.8F);
            }
            // Running casts are cancelled at the first break; the second break drops the running
            // combo instead.
            TravelOpticsCasts.cancel(player);
            breakSound(player, boss);
            state.phase = TRANSITION_1;
            state.transitionTime = TRANSITION_ONE_TICKS;
            state.transitionElapsed = 0;
        } else if (state.phase == SECOND && player.m_21223_() <= health * 0.4F) {
            if (player.m_6084_()) {
                player.m_21153_(health * 0.4F);
            }
            state.attack = null;
            breakSound(player, boss);
            state.phase = TRANSITION_2;
            state.transitionTime = TRANSITION_TWO_TICKS;
            state.transitionElapsed = 0;
        } else if (state.phase == TRANSITION_1) {
            state.transitionElapsed++;
            // The elapsed value passed is 0 on the first transition tick, since transitionTime is
            // decremented only after this call.
            phaseOneToTwo(player, boss, TRANSITION_ONE_TICKS - state.transitionTime);
            // Every third tick below 128, i.e. at 3, 6, ... 126, the warning goes out: 42 messages
            // in all.
            if (state.transitionElapsed % 3 == 0 && state.transitionElapsed < 128) {
                TravelopticsMessages.sendBossMessageToRange(player,
                        Component.m_237115_("entity.traveloptics.message.nightwarden.phase_two_warning.1"),
                        TravelopticsColors.rgbToARGB(0x6500DC, 0.5F), 100, 32, false);
            }
            // Entering SECOND clears all four heavy-attack cooldowns so they are usable at once.
            if (--state.transitionTime <= 0) {
                state.phase = SECOND;
                state.ultimateCooldown = 0;
                state.bigSlamCooldown = 0;
                state.bigSlamClonesCooldown = 0;
                state.groundSlamCloneCooldown = 0;
            }
        } else if (state.phase == TRANSITION_2) {
            state.transitionElapsed++;
            supernova(player, boss, TRANSITION_TWO_TICKS - state.transitionTime);
            // Entering THIRD clears the same four cooldowns.
            if (--state.transitionTime <= 0) {
                state.phase = THIRD;
                state.ultimateCooldown = 0;
                state.bigSlamCooldown = 0;
                state.bigSlamClonesCooldown = 0;
                state.groundSlamCloneCooldown = 0;
            }
        }

        // Covers the starting tick (elapsed 0, set by the break branch) and the five after it: six
        // bursts in all.
        if ((state.phase == TRANSITION_1 || state.phase == TRANSITION_2) && state.transitionElapsed <= 5) {
            transitionParticles(level, boss, state.transitionElapsed);
        }
    }

    private static void breakSound(ServerPlayer player, NightwardenBossEntity boss) {
        boss.m_5496_(TravelopticsSounds.BOSS_BREAK.get(), 3.0F, 1.0F);
        TravelopticsMessages.sendBossBreakToRange(player, 0.5F, 64.0);
        MagicManager.spawnParticles(player.m_9236_(), new BlastwaveParticleOptions(SchoolRegistry.ENDER.get().getTargetingColor(), 5.0F),
                boss.m_20185_(), boss.m_20186_() + 1.8F, boss.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0, false);
    }

    /** A shrinking burst of particles around the stand-in as a transition starts. */
    private static void transitionParticles(ServerLevel level, NightwardenBossEntity boss, int elapsed) {
        double x = boss.m_20185_();
        double y = boss.m_20186_() + boss.m_20206_() / 2.0F;
        double z = boss.m_20189_();
        // build falls from 1.2 at elapsed 0 to 0.2 at elapsed 5, scaling counts and vertical
        // scatter: elapsed 0 gives 18 ring stars and 9 spikes, elapsed 5 gives 3 and 1, while the
        // radii grow by 0.8 and 0.6 per tick.
        float build = (6 - elapsed) / 5.0F;
        int rings = (int) (15 * build);
        for (int j = 0; j < rings; j++) {
            // Points are spaced evenly around the circle at 2π·j / rings.
            double angle = (Math.PI * 2 * j) / rings;
            double radius = 0.5 + elapsed * 0.8;
            level.m_8767_(TravelopticsParticles.PURPLE_STAR_INWARD_PARTICLE.get(),
                    x + Math.cos(angle) * radius, y + boss.m_217043_().m_188583_() * 0.3 * build, z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
        int spikes = (int) (8 * build);
        for (int j = 0; j < spikes; j++) {
            double angle = (Math.PI * 2 * j) / spikes;
            double radius = 0.3 + elapsed * 0.6;
            level.m_8767_(TravelopticsParticles.ABYSS_SPIKE_PARTICLE.get(),
                    x + Math.cos(angle) * radius, y + boss.m_217043_().m_188583_() * 0.2 * build, z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    private static void phaseOneToTwo(ServerPlayer player, NightwardenBossEntity boss, int elapsed) {
        // Pushes the player forward along its facing while the stand-in walks.
        float push = elapsed < 165 ? 0.03F : elapsed < 193 ? 0.018F * (1.0F - (elapsed - 165F) / 28F) : 0.0F;
        // Yaw degrees to radians; the two Mth values of it form the horizontal push direction.
        // Push stays 0.03 until elapsed 165, then tapers linearly to 0 at 193, e.g. elapsed 179
        // gives 0.018 × (1 − 14/28) = 0.009.
        float facing = player.m_146908_() * 0.017453292F;
        player.m_20256_(player.m_20184_().m_82520_(-Mth.m_14031_(facing) * push, 0, Mth.m_14089_(facing) * push));
        // Every m_20256_ or m_20334_ motion change in this class is followed by setting f_19864_
        // to true.
        player.f_19864_ = true;

        ServerLevel level = player.m_284548_();
        // Ten footstep beats: every 25 ticks from 5 to 155, then 167, 179 and 193, each with a
        // light screen shake.
        if (elapsed == 5 || elapsed == 30 || elapsed == 55 || elapsed == 80 || elapsed == 105
                || elapsed == 130 || elapsed == 155 || elapsed == 167 || elapsed == 179 || elapsed == 193) {
            boss.m_5496_(TravelopticsSounds.NIGHTWARDEN_WALK.get(), 3.0F, 1.0F);
            TOScreenShakeEntity.createScreenShake(level, boss.m_20182_(), 32.0F, 0.005F, 2, 1, 1, false);
        }
        if (elapsed == 95) {
            boss.m_5496_(TravelopticsSounds.NIGHTWARDEN_SCYTHE_SPIN.get(), 1.0F, 1.0F);
        }
        // The landing slam comes at elapsed 240, 17 ticks before the transition ends.
        if (elapsed == 240) {
            boss.m_5496_(TravelopticsSounds.NIGHTWARDEN_BIG_SLAM.get(), 2.0F, 1.0F);
            TravelopticsMessages.sendExplosionBurstToRange(level, boss.m_20182_(), 64.0, 8.5F, 10, 0x6500DC);
            TOScreenShakeEntity.createScreenShake(level, boss.m_20182_(), 32.0F, 0.03F, 8, 0, 2, false);
            float bearing = boss.m_146908_() * 0.017453292F;
            MagicManager.spawnParticles(level, new BlastwaveParticleOptions(SchoolRegistry.ENDER.get().getTargetingColor(), 16.0F),
                    boss.m_20185_() - Mth.m_14031_(bearing) * 1.2F, boss.m_20186_() + 0.165F, boss.m_20189_() + Mth.m_14089_(bearing) * 1.2F,
                    1, 0.0, 0.0, 0.0, 0.0, true);
            // The slam knocks nearby foes away from the player.
            for (LivingEntity entity : MorphTools.around(player, 8)) {
                // Horizontal offset from the player; each entity within 8 gets 2.5 outward plus
                // 0.4 up, and one at distance 0 is skipped to avoid dividing by zero.
                double x = entity.m_20185_() - player.m_20185_();
                double z = entity.m_20189_() - player.m_20189_();
                double distance = Math.sqrt(x * x + z * z);
                if (distance > 0.0) {
                    entity.m_20256_(entity.m_20184_().m_82520_(x / distance * 2.5, 0.4, z / distance * 2.5));
                    entity.f_19864_ = true;
                }
            }
        }
    }

    private static void supernova(ServerPlayer player, NightwardenBossEntity boss, int elapsed) {
        ServerLevel level = player.m_284548_();
        // Beats on the 410-tick transition: shake, sound and letterbox at 105, cinematic at 135,
        // the dying star at 235.
        if (elapsed == 105) {
            TOScreenShakeEntity.createScreenShake(level, boss.m_20182_(), 64.0F, 0.03F, 15, 0, 20, false);
            boss.m_5496_(TravelopticsSounds.NIGHTWARDEN_DEFEATED_DEATH_STARE.get(), 1.5F, 0.9F);
            TravelopticsMessages.sendLetterboxToRange(player, 20, 250, 20, 0.12F, 64.0);
        }
        if (elapsed == 135) {
            boss.m_5496_(TravelopticsSounds.NOCTURNAL_UPLIFT.get(), 2.5F, 1.0F);
            TravelopticsMessages.sendGradientCinematicToRange(player, boss.m_20182_(), 64.0F, 1.0F, 25, 230, 15);
        }
        // Hover the player a few blocks above the ground.
        if (elapsed >= 135 && elapsed <= 385) {
            // Walks down from the block below the player while m_46859_ holds and the y is above
            // m_141937_, stopping at the first block that fails either test.
            BlockPos below = player.m_20183_().m_7495_();
            while (level.m_46859_(below) && below.m_123342_() > level.m_141937_()) {
                below = below.m_7495_();
            }
            // The goal height is 5 above that block; from 175 to 337 it bobs by up to 0.12 with a
            // period of about 31 ticks, and at 355 it rises 0.35 for one tick.
            double ceiling = below.m_123342_() + 1 + 4.0;
            if (elapsed >= 175 && elapsed <= 337) {
                ceiling += 0.12 * Math.sin((elapsed - 175) * 0.2);
            }
            if (elapsed == 355) {
                ceiling += 0.35;
            }
            // Vertical speed is 20% of the gap, e.g. 2 blocks low gives 0.4 upward; a gap of 0.05
            // or less leaves motion alone.
            double change = ceiling - player.m_20186_();
            if (Math.abs(change) > 0.05) {
                Vec3 motion = player.m_20184_();
                player.m_20334_(motion.f_82479_, change * 0.2, motion.f_82481_);
                player.f_19864_ = true;
            }
            player.f_19789_ = 0.0F;
        }
        if (elapsed == 235) {
            DyingStarEntity star = new DyingStarEntity(level);
            star.m_7678_(boss.m_20185_(), boss.m_20186_() + 8, boss.m_20189_(), boss.m_146908_(), 0.0F);
            star.m_5602_(boss);
            star.setRadius(38F);
            star.setDamage(50000F);
            star.setBlackholeDuration(640);
            star.setBlackholeRadius(38F);
            star.setBlackholeDamage(Math.round((float) boss.m_21133_(Attributes.f_22281_) / 3F));
            star.setOwnerVoidDamagePercent(0.1F);
            level.m_7967_(star);
        }
        // Called on every transition tick with elapsed; the helper chooses its own frames.
        NightwardenPhaseThreeSwapAnimatedParticle.handlePhaseTwoToThreeAnimatedParticles(boss, elapsed);
    }

    // === The combos ===

    private static void step(ServerPlayer player, State state, Attack attack, NightwardenBossEntity boss) {
        // Runs the combo's own script with the timer before this tick's decrement; SCYTHE_THROW
        // and other types with no case get only the shared steps below.
        switch (attack.type) {
            case SHEAR_OF_THE_STARS -> shearOfTheStars(player, attack, boss);
            case BIG_SLAM -> bigSlam(player, attack, boss);
            case BIG_SLAM_CLONES -> bigSlamClones(player, attack, boss);
            case SCYTHE_GROUND_SLAM_CLONE -> groundSlamClone(player, attack, boss);
            case RIGHT_SWING, LEFT_SWING -> basicSwing(player, attack, boss);
            case TELEPORT_COMBO -> teleportCombo(player, attack, boss);
            case TEN_COMBO -> tenCombo(player, attack, boss);
            case JUMP_COMBO -> jumpCombo(player, attack, boss);
            case SCYTHE_SPIN_FORWARD, SCYTHE_SPIN_FORWARD_PHASE_THREE -> spinForward(player, state, attack, boss);
            case SCYTHE_CLONE_SLASHES -> cloneSlashes(player, attack, boss);
            case SCYTHE_SPINNING_CLONE -> spinningClone(player, attack, boss);
            default -> {
            }
        }
        // Decrementing first means sounds, visuals and hit frames see lengthInTicks − 1 down to 0,
        // while the scripts above see lengthInTicks down to 1.
        attack.timer--;
        hitFrameSounds(attack, boss);
        slashVisuals(attack, boss);
        // On a hit frame the locked target is struck first, then the player lunges.
        if (attack.type.data.isHitFrame(attack.timer)) {
            melee(player, attack, boss);
            dash(player, attack);
        }
    }

    /** Stops the player's horizontal movement. */
    private static void still(ServerPlayer player) {
        // Keeps the vertical component of m_20184_ and zeroes the two horizontal ones.
        player.m_20334_(0.0, player.m_20184_().f_82480_, 0.0);
        player.f_19864_ = true;
    }

    private static void basicSwing(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        // In the third phase the swing also fires a void slash.
        if (phase(player) == THIRD && attack.timer == 17) {
            voidSlash(player, boss, boss.m_146892_(), boss.m_20154_(), false, -1.0F);
        }
    }

    /**
     * Damage is the boss's f_22281_ attribute; big sets the cross shape; a negative
     * lifestealPercent skips setLifestealPercent, which onSlash later reads to heal the owner.
     */
    private static void voidSlash(ServerPlayer player, NightwardenBossEntity boss, Vec3 from, Vec3 toward,
                                  boolean big, float lifestealPercent) {
        VoidSlashProjectile slash = new VoidSlashProjectile(player.m_9236_(), boss);
        slash.m_146884_(from);
        if (big) {
            slash.setCross(true);
        }
        slash.shoot(toward);
        slash.setDamage((float) boss.m_21133_(Attributes.f_22281_));
        if (lifestealPercent >= 0) {
            slash.setLifestealPercent(lifestealPercent);
        }
        player.m_9236_().m_7967_(slash);
    }

    private static void cloneSlashes(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        // The player is held from 55 to 5, around the closing cross slash at 18 whose 0.75
        // lifesteal heals through onSlash.
        if (timer <= 55 && timer >= 5) {
            still(player);
        }
        if (timer == 18) {
            ScreenShake_Entity.ScreenShake(player.m_9236_(), player.m_20182_(), 15.0F, 0.06F, 8, 10);
            voidSlash(player, boss, boss.m_146892_(), boss.m_20154_(), true, 0.75F);
        }
        // Four adaptive clone slashes, 16 or 17 ticks apart, with the flag false, true, false,
        // true.
        if (timer == 128) {
            NightwardenAttackHelper.spawnAdaptiveCloneSlash(boss, false);
        }
        if (timer == 112) {
            NightwardenAttackHelper.spawnAdaptiveCloneSlash(boss, true);
        }
        if (timer == 95) {
            NightwardenAttackHelper.spawnAdaptiveCloneSlash(boss, false);
        }
        if (timer == 79) {
            NightwardenAttackHelper.spawnAdaptiveCloneSlash(boss, true);
        }
        // Sound cues on their own schedule, 25 to 27 ticks apart from 162 to 59.
        if (timer == 162 || timer == 137 || timer == 112 || timer == 86 || timer == 59) {
            NightwardenAttackHelper.playSound(boss, 6, 1.5F);
        }
    }

    private static void teleportCombo(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        LivingEntity target = attack.target;
        // Held until the timer drops to 108, just after the first blink at 112.
        if (timer > 108) {
            still(player);
        }
        // First blink: 1.2 against the target's look, half a block up, with the explode clone made
        // before the player moves. The target gets a 60-tick f_216964_ effect, and m_36384_(true)
        // is called on a player target for which m_21254_ holds.
        if (timer == 112 && target != null) {
            Vec3 behind = target.m_20154_().m_82541_().m_82490_(-1.2);
            Vec3 fromLocation = player.m_20182_();
            Vec3 toLocation = target.m_20182_().m_82549_(behind).m_82520_(0, 0.5, 0);
            explodeClone(player, boss, 8.0F);
            NightwardenAttackHelper.spawnTeleportParticles(player.m_9236_(), fromLocation);
            player.m_6021_(toLocation.f_82479_, toLocation.f_82480_, toLocation.f_82481_);
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false, true));
            if (target instanceof Player playerTarget && playerTarget.m_21254_()) {
                playerTarget.m_36384_(true);
            }
            ScreenShake_Entity.ScreenShake(player.m_9236_(), player.m_20182_(), 15.0F, 0.04F, 6, 8);
            NightwardenAttackHelper.spawnTeleportParticles(player.m_9236_(), toLocation);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
        } else if (timer == 45 && target != null) {
            Vec3 fromLocation = player.m_20182_();
            Vec3 directionBossToPlayer = player.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            Vec3 targetFacingDirection = target.m_20154_().m_82541_();
            double dotProduct = targetFacingDirection.m_82526_(directionBossToPlayer);
            Vec3 offset = (dotProduct > 0.25) ? targetFacingDirection.m_82490_(-1.3) : targetFacingDirection.m_82490_(3.0);
            Vec3 toLocation = target.m_20182_().m_82549_(offset).m_82520_(0, 0.5, 0);
            NightwardenAttackHelper.spawnTeleportParticles(player.m_9236_(), fromLocation);
            player.m_6021_(toLocation.f_82479_, toLocation.f_82480_, toLocation.f_82481_);
            NightwardenAttackHelper.spawnTeleportParticles(player.m_9236_(), toLocation);
            ScreenShake_Entity.ScreenShake(player.m_9236_(), player.m_20182_(), 15.0F, 0.04F, 6, 8);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
        }
        // Two windows, 71 to 51 and 38 to 16, each sweep one full turn as progress runs 0 to 1
        // over 20 and 22 ticks; three stars 120° apart circle 2.5 out and 2 up, e.g. timer 61
        // gives progress 0.5, a half turn.
        if ((timer <= 71 && timer >= 51) || (timer <= 38 && timer >= 16)) {
            boolean phase = timer >= 51;
            float progress = phase ? (71 - timer) / 20.0F : (38 - timer) / 22.0F;
            float angle = progress * 2.0F * (float) Math.PI;
            int starCount = 3;
            for (int i = 0; i < starCount; i++) {
                float starAngle = angle + (i / (float) starCount) * 2.0F * (float) Math.PI;
                double x = player.m_20185_() + 2.5 * Math.cos(starAngle);
                double y = player.m_20186_() + 2.0;
                double z = player.m_20189_() + 2.5 * Math.sin(starAngle);
                MagicManager.spawnParticles(player.m_9236_(), TravelopticsParticles.PURPLE_STAR_OUTWARD_PARTICLE.get(),
                        x, y, z, 1, 0.02, 0.02, 0.02, 0.1, false);
            }
        }
    }

    private static void explodeClone(ServerPlayer player, NightwardenBossEntity boss, float radius) {
        // Damage is the boss's f_22281_ attribute with a 0.1 hp-based share; radius 8 in the
        // teleport combo, 6 in the ultimate.
        NightwardenExplodeCloneEntity clone = new NightwardenExplodeCloneEntity(player.m_9236_(), boss, 0.0F);
        clone.setRadius(radius);
        clone.setDamage((float) boss.m_21133_(Attributes.f_22281_));
        clone.setHpBasedDamagePercent(0.1F);
        player.m_9236_().m_7967_(clone);
    }

    private static void shearOfTheStars(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        ServerLevel level = player.m_284548_();
        // Held through the whole attack, including the pauses between effects.
        still(player);
        if (timer == 180) {
            explodeClone(player, boss, 6.0F);
            TravelopticsMessages.sendBossMessageToRange(player,
                    Component.m_237115_("entity.traveloptics.message.nightwarden.ultimate_hint"),
                    TravelopticsColors.rgbToARGB(0x6500DC, 0.5F), 100, 32, false);
            ScreenShake_Entity.ScreenShake(level, player.m_20182_(), 15.0F, 0.06F, 6, 8);
            NightwardenAttackHelper.playSound(boss, 3, 2.5F);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
            NightwardenAttackHelper.spawnTeleportParticles(level, player.m_20182_());
        }
        // Every other tick from 142 to 68, progress (143 − timer) / 77 climbs from about 0.01 to
        // 0.97; e.g. timer 104 gives 0.506.
        if (timer <= 143 && timer > 66 && timer % 2 == 0) {
            NightwardenDragonSurgeAnimatedParticle.dragonSurgeChargingAnimation(boss, (143 - timer) / 77.0, timer);
        }
        // Impact frame and star at 66, three ticks before the projectile release at 63.
        if (timer == 66) {
            TravelopticsMessages.sendImpactFrameToRange(player,
                    64F, TravelopticsImpactFramePresets.sequenceShorter(TravelopticsImpactFramePresets.ENDER_SHADOWS, TravelopticsImpactFramePresets.ENDER_TONES));
            MagicManager.spawnParticles(level, new AnimatedStarLunaParticleOptions(12.5F, 7),
                    player.m_20185_(), player.m_20186_() + 5, player.m_20189_(), 1, 0, 0, 0, 0.0, true);
        }
        if (timer == 63) {
            NightwardenAttackHelper.spawnDragonSpiritProjectile(boss, 1.0);
            NightwardenAttackHelper.playSound(boss, 8, 5.0F);
            TOScreenShakeEntity.createScreenShake(level, player.m_20182_(), 64.0F, 0.15F, 10, 0, 5, false);
        }
    }

    private static void tenCombo(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        // At 35 and 17: first a hit on all caught within 2 blocks of the player's box with
        // disableShields on, then four void slashes at right angles from 0.4 below the eye.
        if (timer == 35 || timer == 17) {
            aoe(player, boss, attack, player.m_20191_().m_82400_(2.0), true);
            Vec3 forward = boss.m_20154_().m_82542_(1, 0, 1).m_82541_();
            // Crossing the flattened look with up gives a horizontal perpendicular; it and the two
            // negatives complete the four directions.
            Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
            for (Vec3 direction : List.of(forward, right, right.m_82490_(-1), forward.m_82490_(-1))) {
                voidSlash(player, boss, boss.m_146892_().m_82520_(0, -0.4, 0), direction, false, -1.0F);
            }
        }
    }

    /**
     * Caught are the living entities in area except the player and those failing m_6084_,
     * m_142582_ or MorphTools.canHit. Damage is f_22281_ × damageMultiplier plus the target's
     * m_21233_ × hpBasedDamage, e.g. 20 × 1.5 + 100 × 0.05 = 35. The locked target gets the
     * m_36384_ call but is skipped for damage, leaving it to melee.
     */
    private static void aoe(ServerPlayer player, NightwardenBossEntity boss, Attack attack, AABB area, boolean disableShields) {
        List<LivingEntity> targets = player.m_9236_().m_6443_(LivingEntity.class, area,
                target -> target != player && target.m_6084_() && player.m_142582_(target) && MorphTools.canHit(player, target));
        if (disableShields) {
            for (LivingEntity target : targets) {
                if (target instanceof Player playerTarget && playerTarget.m_21254_()) {
                    playerTarget.m_36384_(true);
                }
            }
        }
        for (LivingEntity target : targets) {
            if (target == attack.target) {
                continue;
            }
            float damage = (float) (boss.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier)
                    + target.m_21233_() * attack.type.hpBasedDamage;
            MorphTools.hurt(player, target, damage);
        }
    }

    private static void spinForward(ServerPlayer player, State state, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        // Until the timer drops below 41 the player is held and nothing else in this method runs.
        if (timer >= 41) {
            still(player);
            return;
        }
        if (timer == 37) {
            // At 37 the player jumps 3 back along its look before the forward charge.
            Vec3 behind = player.m_20154_().m_82541_().m_82490_(-3.0);
            Vec3 toLocation = player.m_20182_().m_82549_(behind);
            ScreenShake_Entity.ScreenShake(player.m_9236_(), player.m_20182_(), 20.0F, 0.05F, 6, 8);
            NightwardenAttackHelper.spawnTeleportParticles(player.m_9236_(), player.m_20182_());
            player.m_6021_(toLocation.f_82479_, toLocation.f_82480_, toLocation.f_82481_);
            NightwardenAttackHelper.spawnTeleportParticles(player.m_9236_(), toLocation);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
        }
        // From 36 to 7 the horizontal velocity is replaced by 0.75 along the look each tick,
        // keeping vertical motion.
        if (timer <= 36 && timer >= 7) {
            Vec3 forward = player.m_20154_().m_82541_().m_82490_(0.75);
            player.m_20256_(new Vec3(forward.f_82479_, player.m_20184_().f_82480_, forward.f_82481_));
            player.f_19864_ = true;
        }
        // Only the phase-three variant in THIRD: five clones at 30, 25, 20, 15, 10 take indices 0
        // to 4 and yaws 72° apart; duration 90 − (70 − timer) shrinks from 50 to 30. E.g. timer 20
        // gives index 2, yaw 144, duration 40.
        if (state.phase == THIRD && attack.type == NightwardenAttackGoal.AttackType.SCYTHE_SPIN_FORWARD_PHASE_THREE
                && (timer == 30 || timer == 25 || timer == 20 || timer == 15 || timer == 10)) {
            int cloneIndex = (30 - timer) / 5;
            float cloneYaw = cloneIndex * 72.0F;
            int spawnTick = 70 - timer;
            int duration = 90 - spawnTick;
            NightwardenAttackHelper.spawnExplodeSpinCloneTrail(boss, cloneYaw, duration);
            aoe(player, boss, attack, player.m_20191_().m_82400_(3.0), true);
        }
    }

    private static void jumpCombo(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        // At 62 motion is replaced with 0.75 of the horizontal look plus 0.4 up; the blast follows
        // at 54 and the player is held from 37 to 6.
        if (timer == 62) {
            Vec3 look = player.m_20154_().m_82541_();
            player.m_20256_(new Vec3(look.f_82479_ * 0.75, 0.4, look.f_82481_ * 0.75));
            player.f_19864_ = true;
        }
        if (timer <= 37 && timer >= 6) {
            still(player);
        }
        if (timer == 54) {
            blastAhead(player, boss, attack, 8.0F, 0.04F,
                    TravelopticsParticles.PURPLE_STAR_OUTWARD_PARTICLE.get(), true);
        }
    }

    /**
     * The blast is centered 3 ahead along the player's look; the hit box is the player's box moved
     * 2 along the look and grown by 2. m_36384_ is called on every caught player first; with
     * spareLockedTarget the locked target then takes no damage. jumpCombo spares it,
     * groundSlamClone doesn't.
     */
    private static void blastAhead(ServerPlayer player, NightwardenBossEntity boss, Attack attack,
                                   float shakeRange, float shakeMagnitude, ParticleOptions flavour, boolean spareLockedTarget) {
        ServerLevel level = player.m_284548_();
        ScreenShake_Entity.ScreenShake(level, player.m_20182_(), shakeRange, shakeMagnitude, 8, 10);
        NightwardenAttackHelper.playSound(boss, 7, 1.0F);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 center = player.m_20182_().m_82549_(look.m_82490_(3.0));
        MagicManager.spawnParticles(level, new BlastwaveParticleOptions(SchoolRegistry.ENDER.get().getTargetingColor(), 2.0F),
                center.f_82479_, player.m_20186_() + 0.165F, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0, true);
        AdvancedSphereParticleManager.spawnParticles(level, center.f_82479_, player.m_20186_() + 0.165F, center.f_82481_, 50,
                flavour, ParticleDirection.OUTWARD, 4.0, false);
        AABB area = player.m_20191_().m_82383_(look.m_82490_(2.0)).m_82400_(2.0);
        List<LivingEntity> caught = level.m_6443_(LivingEntity.class, area,
                target -> target != player && target.m_6084_() && player.m_142582_(target) && MorphTools.canHit(player, target));
        for (LivingEntity target : caught) {
            if (target instanceof Player playerTarget && playerTarget.m_21254_()) {
                playerTarget.m_36384_(true);
            }
            if (spareLockedTarget && target == attack.target) {
                continue;
            }
            float damage = (float) (boss.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier)
                    + target.m_21233_() * attack.type.hpBasedDamage;
            MorphTools.hurt(player, target, damage);
        }
    }

    private static void bigSlam(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        ServerLevel level = player.m_284548_();
        LivingEntity target = attack.target;
        // The player is held from 60 to 15.
        if (timer <= 60 && timer >= 15) {
            still(player);
        }
        // At 40 three eruptions land 8 blocks right, left and behind the target by its own
        // horizontal facing, leaving its front open; skipped without a live target.
        if (timer == 40 && target != null && target.m_6084_()) {
            Vec3 facing = target.m_20154_().m_82541_();
            Vec3 horizontal = new Vec3(facing.f_82479_, 0.0, facing.f_82481_).m_82541_();
            Vec3 right = horizontal.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
            NightwardenAttackHelper.spawnEruptionAt(boss, target.m_20182_().m_82549_(right.m_82490_(8.0)));
            NightwardenAttackHelper.spawnEruptionAt(boss, target.m_20182_().m_82549_(right.m_82490_(-8.0)));
            NightwardenAttackHelper.spawnEruptionAt(boss, target.m_20182_().m_82549_(horizontal.m_82490_(-8.0)));
        }
        // Called every tick; the helper uses the timer with the 29 and 22 bounds.
        NightwardenScytheSlamAnimatedParticle.spawnScytheSwingParticlesReverse(boss, timer, 29, 22);
        if (timer == 22) {
            // The impact is 8 ahead along the full look, so a tilted look moves the center up or
            // down; that height plus 1 is passed as the rings' lower y.
            Vec3 center = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(8.0));
            double groundY = center.f_82480_;
            double startY = player.m_20186_();
            double step = 1.0;
            // Five rings, radii 2.5 to 6.5 a block apart, with 6, 11, 14, 19 and 26 spikes and the
            // seventh argument stepping 0 to 8 by 2.
            NightwardenAttackHelper.spawnSpikeRing(boss, center, 2.5, 6, startY, groundY + step, 0, boss);
            NightwardenAttackHelper.spawnSpikeRing(boss, center, 3.5, 11, startY, groundY + step, 2, boss);
            NightwardenAttackHelper.spawnSpikeRing(boss, center, 4.5, 14, startY, groundY + step, 4, boss);
            NightwardenAttackHelper.spawnSpikeRing(boss, center, 5.5, 19, startY, groundY + step, 6, boss);
            NightwardenAttackHelper.spawnSpikeRing(boss, center, 6.5, 26, startY, groundY + step, 8, boss);
            NightwardenAttackHelper.playSound(boss, 7, 1.5F);
            ScreenShake_Entity.ScreenShake(level, center, 20.0F, 0.1F, 15, 20);
            TOGeneralUtils.spawnFlyingBlockBurst(level, center, 18, 3.5, 0.5, 1.0, 40, 80, true, 2, 1);
            CircleParticleManager.spawnParticles(level, new Vec3(center.f_82479_, player.m_20186_() + 0.2, center.f_82481_), 50,
                    ParticleTypes.f_123777_, ParticleDirection.OUTWARD, 5.5, true);
        }
    }

    private static void bigSlamClones(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        ServerLevel level = player.m_284548_();
        if (timer <= 60 && timer >= 15) {
            still(player);
        }
        NightwardenScytheSlamAnimatedParticle.spawnScytheSwingParticlesReverse(boss, timer, 29, 22);
        // Both side clones, false and true, appear at 55 with three sounds.
        if (timer == 55) {
            NightwardenAttackHelper.playSound(boss, 3, 2.5F);
            NightwardenAttackHelper.playSound(boss, 4, 2.5F);
            NightwardenAttackHelper.playSound(boss, 11, 2.5F);
            NightwardenAttackHelper.spawnBigSlamClone(boss, true);
            NightwardenAttackHelper.spawnBigSlamClone(boss, false);
        }
        if (phase(player) == THIRD && timer == 40 && attack.target != null && attack.target.m_6084_()) {
            Vec3 facing = boss.m_20154_().m_82541_();
            Vec3 horizontal = new Vec3(facing.f_82479_, 0.0, facing.f_82481_).m_82541_();
            Vec3 right = new Vec3(boss.m_20185_() + horizontal.f_82479_ * 22.0, boss.m_20186_(),
                    boss.m_20189_() + horizontal.f_82481_ * 22.0);
            NightwardenAttackHelper.spawnEruptionAt(boss, right);
        }
        if (timer == 22) {
            NightwardenAttackHelper.spawnDimensionalSpikeLine(boss, 8.0F, 1.2F, 10);
            Vec3 look = boss.m_20154_();
            Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
            Vec3 center = new Vec3(boss.m_20185_(), boss.m_20186_() + 0.2, boss.m_20189_()).m_82549_(horizontal.m_82490_(6.0));
            NightwardenAttackHelper.playSound(boss, 8, 1.5F);
            ScreenShake_Entity.ScreenShake(level, player.m_20182_(), 20.0F, 0.1F, 15, 20);
            TOGeneralUtils.spawnFlyingBlockBurst(level, center, 18, 3.5, 0.5, 1.0, 40, 80, true, 2, 1);
            CircleParticleManager.spawnParticles(level, center, 50, ParticleTypes.f_123777_,
                    ParticleDirection.OUTWARD, 5.5, false);
        }
    }

    private static void groundSlamClone(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        ServerLevel level = player.m_284548_();
        LivingEntity target = attack.target;
        // Samples the target's movement each tick so getAverageTargetVelocity has data for the
        // predictive clones; the history is cleared at timer 1, the script's last tick.
        NightwardenTargetVelocityTracker.trackTargetMovement(boss);
        // From 210 to 25 the player is held and hovers through applyHovering, with aura particles.
        if (timer <= 210 && timer >= 25) {
            still(player);
            NightwardenAttackHelper.applyHovering(player, 5.0, 0.12, 0.15, false);
            player.f_19864_ = true;
            NightwardenCloneGroundSlam.updateBossAuraParticles(level, boss, timer);
        }
        if (timer == 215) {
            NightwardenAttackHelper.playSound(boss, 9, 1.5F);
        }
        Vec3 targetVelocity = NightwardenTargetVelocityTracker.getAverageTargetVelocity(boss);
        // Four single clones about 20 ticks apart; at 162 and 123 an eruption is also spawned with
        // arguments 6 and 9.
        if (timer == 182 || timer == 162 || timer == 142 || timer == 123) {
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, Vec3.f_82478_, targetVelocity);
            if (timer == 162 || timer == 123) {
                NightwardenAttackHelper.spawnRandomEruptionAroundTarget(level, boss, target, 6.0, 9.0);
            }
            NightwardenAttackHelper.playSound(boss, 10, 1.5F);
        }
        // At 93 a row of three clones 4 apart on x; at 68 a row on z plus an eruption.
        if (timer == 93) {
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, Vec3.f_82478_, targetVelocity);
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, new Vec3(4.0, 0.0, 0.0), targetVelocity);
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, new Vec3(-4.0, 0.0, 0.0), targetVelocity);
            NightwardenAttackHelper.playSound(boss, 11, 1.5F);
        }
        if (timer == 68) {
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, Vec3.f_82478_, targetVelocity);
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, new Vec3(0.0, 0.0, 4.0), targetVelocity);
            NightwardenAttackHelper.spawnPredictiveDropSlamClone(level, boss, target, new Vec3(0.0, 0.0, -4.0), targetVelocity);
            NightwardenAttackHelper.spawnRandomEruptionAroundTarget(level, boss, target, 6.0, 9.0);
            NightwardenAttackHelper.playSound(boss, 11, 1.5F);
        }
        // The hover ends with a blink 1.5 against the target's look and the m_36384_ call on a
        // player target; the blast at 10 doesn't spare the target.
        if (timer == 25 && target != null) {
            Vec3 targetFacingDirection = target.m_20154_().m_82541_();
            Vec3 behindOffset = targetFacingDirection.m_82490_(-1.5);
            Vec3 fromLocation = player.m_20182_();
            Vec3 toLocation = target.m_20182_().m_82549_(behindOffset).m_82520_(0, 0.5, 0);
            NightwardenAttackHelper.spawnTeleportParticles(level, fromLocation);
            player.m_6021_(toLocation.f_82479_, toLocation.f_82480_, toLocation.f_82481_);
            if (target instanceof Player playerTarget && playerTarget.m_21254_()) {
                playerTarget.m_36384_(true);
            }
            ScreenShake_Entity.ScreenShake(level, player.m_20182_(), 6.0F, 0.025F, 6, 8);
            NightwardenAttackHelper.spawnTeleportParticles(level, toLocation);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
        }
        if (timer == 10) {
            blastAhead(player, boss, attack, 12.0F, 0.04F,
                    TravelopticsParticleHelper.ABYSS_SPIKE_PARTICLE, false);
        }
        if (timer == 1) {
            NightwardenTargetVelocityTracker.clearHistory(boss);
        }
    }

    private static void spinningClone(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        int timer = attack.timer;
        ServerLevel level = player.m_284548_();
        LivingEntity target = attack.target;
        // The player is held from 175 to 75.
        if (timer <= 175 && timer >= 75) {
            still(player);
        }
        // Each warning path comes 9 or 10 ticks before its clone: 179 then 170 on one side, 155
        // then 145 on the other.
        if (timer == 179) {
            NightwardenAttackHelper.showSpinCloneWarningPath(boss, false);
        }
        if (timer == 170) {
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
            NightwardenAttackHelper.spawnSpinCloneToSide(boss, false);
        }
        if (timer == 155) {
            NightwardenAttackHelper.showSpinCloneWarningPath(boss, true);
        }
        if (timer == 145) {
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
            NightwardenAttackHelper.spawnSpinCloneToSide(boss, true);
        }
        if (timer == 115) {
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
            NightwardenAttackHelper.spawnDropSlamCloneOffsetWithParticles(level, boss, target, Vec3.f_82478_);
        }
        // Two blinks at 73 and 43 with the same in-front test as teleportCombo, landing 1.5 behind
        // or 3 ahead of the target.
        if ((timer == 73 || timer == 43) && target != null) {
            Vec3 directionBossToPlayer = player.m_20182_().m_82546_(target.m_20182_()).m_82541_();
            Vec3 targetFacingDirection = target.m_20154_().m_82541_();
            double dotProduct = targetFacingDirection.m_82526_(directionBossToPlayer);
            Vec3 offset = (dotProduct > 0.25) ? targetFacingDirection.m_82490_(-1.5) : targetFacingDirection.m_82490_(3.0);
            Vec3 fromLocation = player.m_20182_();
            Vec3 toLocation = target.m_20182_().m_82549_(offset).m_82520_(0, 0.5, 0);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
            NightwardenAttackHelper.spawnTeleportParticles(level, fromLocation);
            player.m_6021_(toLocation.f_82479_, toLocation.f_82480_, toLocation.f_82481_);
            NightwardenAttackHelper.spawnTeleportParticles(level, toLocation);
            ScreenShake_Entity.ScreenShake(level, player.m_20182_(), 8.0F, 0.03F, 6, 8);
            NightwardenAttackHelper.playSound(boss, 4, 1.5F);
        }
    }

    // === The swings and the strike ===

    private static void hitFrameSounds(Attack attack, NightwardenBossEntity boss) {
        // The timer is already decremented, so animTick is 1 on the attack's first tick and
        // armatureTick runs 6 ahead of it.
        int animTick = attack.type.data.lengthInTicks - attack.timer;
        int armatureTick = animTick + 6;
        // TEN_COMBO and TELEPORT_COMBO play fixed cues by armatureTick; any other type plays sound
        // 0 six ticks before each hit frame, by testing timer − 6.
        if (attack.type == NightwardenAttackGoal.AttackType.TEN_COMBO) {
            if (armatureTick == 125 || armatureTick == 141) {
                NightwardenAttackHelper.playSound(boss, 2, 1.0F);
            } else if (armatureTick == 9 || armatureTick == 24 || armatureTick == 38 || armatureTick == 53
                    || armatureTick == 67 || armatureTick == 82 || armatureTick == 96 || armatureTick == 111) {
                NightwardenAttackHelper.playSound(boss, 1, 1.0F);
            }
        } else if (attack.type == NightwardenAttackGoal.AttackType.TELEPORT_COMBO) {
            if (armatureTick == 90 || armatureTick == 120) {
                NightwardenAttackHelper.playSound(boss, 0, 1.0F);
            } else if (armatureTick == 80 || armatureTick == 110) {
                NightwardenAttackHelper.playSound(boss, 2, 1.0F);
            }
        } else if (attack.type.data.isHitFrame(attack.timer - 6)) {
            NightwardenAttackHelper.playSound(boss, 0, 1.0F);
        }
    }

    private static void slashVisuals(Attack attack, NightwardenBossEntity boss) {
        // Keys on the decremented timer; TEN_COMBO alternates single slashes with the flag true at
        // 140, 109, 80, 51 and false at 155, 125, 97, 66, then mirrored pairs at 33 and 17.
        int tick = attack.timer;
        NightwardenAttackGoal.AttackType type = attack.type;
        if (type == NightwardenAttackGoal.AttackType.TEN_COMBO) {
            if (tick == 140 || tick == 109 || tick == 80 || tick == 51) {
                NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F, true, false, false, false, 4, false);
            } else if (tick == 155 || tick == 125 || tick == 97 || tick == 66) {
                NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F, false, false, false, false, 4, false);
            } else if (tick == 33) {
                NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F, false, false, true, false, 8, false);
                NightwardenAttackHelper.spawnSlashVisual(boss, -3.0F, 0.4F, 4.5F, false, true, true, false, 8, false);
            } else if (tick == 17) {
                NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F, true, false, true, false, 8, false);
                NightwardenAttackHelper.spawnSlashVisual(boss, -3.0F, 0.4F, 4.5F, true, true, true, false, 8, false);
            }
        }
        // The swings' visual at 15, its fifth argument true only for LEFT_SWING.
        if ((type == NightwardenAttackGoal.AttackType.RIGHT_SWING || type == NightwardenAttackGoal.AttackType.LEFT_SWING) && tick == 15) {
            NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F,
                    type == NightwardenAttackGoal.AttackType.LEFT_SWING, false, false, false, 4, false);
        }
        if (type == NightwardenAttackGoal.AttackType.TELEPORT_COMBO) {
            if (tick == 64) {
                NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F, false, false, true, false, 8, false);
                NightwardenAttackHelper.spawnSlashVisual(boss, -3.0F, 0.4F, 4.5F, false, true, true, false, 8, false);
            } else if (tick == 34) {
                NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.4F, 4.5F, true, false, true, false, 8, false);
                NightwardenAttackHelper.spawnSlashVisual(boss, -3.0F, 0.4F, 4.5F, true, true, true, false, 8, false);
            }
        }
        if (type == NightwardenAttackGoal.AttackType.JUMP_COMBO && tick == 81) {
            NightwardenAttackHelper.spawnSlashVisual(boss, 3.0F, 0.35F, 4.5F, false, false, false, false, 4, false);
        }
    }

    /** Lunges forward on the hit frames of the walking strikes. */
    private static void dash(ServerPlayer player, Attack attack) {
        NightwardenAttackGoal.AttackType type = attack.type;
        if (type == NightwardenAttackGoal.AttackType.TEN_COMBO
                || type == NightwardenAttackGoal.AttackType.TELEPORT_COMBO
                || type == NightwardenAttackGoal.AttackType.SCYTHE_SPINNING_CLONE
                || type == NightwardenAttackGoal.AttackType.LEFT_SWING
                || type == NightwardenAttackGoal.AttackType.RIGHT_SWING) {
            // The new velocity doesn't include current motion: 0.65 along the full look, vertical
            // part included.
            player.m_20256_(player.m_20154_().m_82541_().m_82490_(0.65));
            player.f_19864_ = true;
        }
    }

    private static void melee(ServerPlayer player, Attack attack, NightwardenBossEntity boss) {
        LivingEntity target = attack.target;
        // Only the locked target is struck, and not once m_21224_ holds.
        if (target == null || target.m_21224_()) {
            return;
        }
        // Reach comes from getRangeForHitFrame(-1) and is compared squared against m_20280_,
        // avoiding a square root; reach 4 allows up to 16.
        float reach = attack.type.getRangeForHitFrame(-1);
        if (player.m_20280_(target) > reach * reach) {
            return;
        }

        float damage = (float) (boss.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier)
                + target.m_21233_() * attack.type.hpBasedDamage;
        // Lifesteal applies only when isPlayerActuallyBlocking is false: damage × the
        // resurgence-scaled share, so 40 damage at 0.1 heals 4.
        if (!TOGeneralUtils.isPlayerActuallyBlocking(target, player)) {
            float drain = damage * boss.getResurgenceScaledLifesteal(attack.type.lifesteal);
            if (drain > 0) {
                player.m_5634_(drain);
            }
        }
        MorphTools.hurt(player, target, damage);
        // f_19802_ is zeroed after each melee hit.
        target.f_19802_ = 0;
    }

    // === The hurt ===

    /** True for a player currently morphed into the Nightwarden. */
    private static boolean is(LivingEntity entity) {
        // Needs both a State and a NightwardenBossEntity from TravelOpticsStandIn.existing, so the
        // handlers ignore a player after cancel().
        return entity instanceof ServerPlayer player
                && STATES.containsKey(player) && TravelOpticsStandIn.existing(player) instanceof NightwardenBossEntity;
    }

    /** Transitions block everything but invulnerability-bypassing damage; otherwise the hit is cut by
     * phase rules and adaptation, and the amount is stored for onHurt. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttack(LivingAttackEvent event) {
        if (!is(event.getEntity())) {
            return;
        }
        ServerPlayer player = (ServerPlayer) event.getEntity();
        DamageSource source = event.getSource();
        State state = state(player);

        // During transitions any source without DamageTypeTags.f_268738_ is cancelled; neither
        // kind is stored in CUT.
        if (state.phase == TRANSITION_1 || state.phase == TRANSITION_2) {
            if (!source.m_269533_(DamageTypeTags.f_268738_)) {
                event.setCanceled(true);
            }
            return;
        }

        // Sources tagged BYPASSES_ADAPTATION pass untouched, and onDamage doesn't learn from them.
        if (source.m_269533_(TravelopticsTags.BYPASSES_ADAPTATION)) {
            return;
        }
        // The damage type's id from the m_175515_ registry; type may be null.
        ResourceLocation type = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_7981_(source.m_269415_());
        float incoming = event.getAmount();

        // In SECOND only sources allowed in the melee phase keep their amount; others drop to 10%,
        // and that cut amount also feeds resurgence at most once per 10 ticks.
        if (state.phase == SECOND) {
            if (!NightwardenAdaptRegistry.isAllowedInMeleePhase(source, type)) {
                float cut = incoming * 0.1F;
                if (state.resurgenceCooldown == 0) {
                    stand(player).addResurgence(cut, false, false);
                    state.resurgenceCooldown = 10;
                }
                CUT.put(source, cut);
            }
            return;
        }

        // In FIRST and THIRD, where THIRD also counts melee-phase sources, an adaptable hit is cut
        // by up to 80% as its tally nears cap, a tenth of m_21233_; others drop to 10%. E.g. cap
        // 20 and tally 10 keep 1 − 0.8 × 0.5 = 60%, so 15 becomes 9.
        boolean adaptable = NightwardenAdaptRegistry.isMagicAdaptable(source, type)
                || (state.phase == THIRD && NightwardenAdaptRegistry.isAllowedInMeleePhase(source, type));
        float cap = player.m_21233_() / 10.0F;
        // A null type reads as no tally.
        float taken = type == null ? 0.0F : state.adaptation.getOrDefault(type.toString(), 0.0F);
        CUT.put(source, adaptable ? incoming * (1.0F - 0.8F * Mth.m_14036_(taken / cap, 0.0F, 1.0F)) : incoming * 0.1F);
    }

    /** Applies the amount worked out in onAttack. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHurt(LivingHurtEvent event) {
        // HIGHEST priority sets the stored amount before NORMAL listeners such as onSlash read the
        // event, so its heal uses the cut amount when the victim is also morphed.
        Float cut = CUT.get(event.getSource());
        if (cut != null && is(event.getEntity())) {
            event.setAmount(cut);
        }
    }

    /** Learns adaptation from the damage actually taken and builds resurgence. */
    @SubscribeEvent
    public void onDamage(LivingDamageEvent event) {
        if (!is(event.getEntity())) {
            return;
        }
        ServerPlayer player = (ServerPlayer) event.getEntity();
        DamageSource source = event.getSource();
        // The stored amount is dropped first, even when the rest is skipped, so CUT holds it only
        // for this one hit.
        CUT.remove(source);

        State state = state(player);
        // Only FIRST and THIRD learn; zero damage and bypassing sources are ignored.
        if ((state.phase != FIRST && state.phase != THIRD) || event.getAmount() <= 0.0F
                || source.m_269533_(TravelopticsTags.BYPASSES_ADAPTATION)) {
            return;
        }
        ResourceLocation type = player.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_7981_(source.m_269415_());
        boolean adaptable = NightwardenAdaptRegistry.isMagicAdaptable(source, type)
                || (state.phase == THIRD && NightwardenAdaptRegistry.isAllowedInMeleePhase(source, type));
        float cap = player.m_21233_() / 10.0F;
        String id = String.valueOf(type);

        float taken = state.adaptation.getOrDefault(id, 0.0F);
        float dealt = event.getAmount();
        // The tally grows by the damage actually dealt and stops at cap, e.g. cap 20, tally 15 and
        // 8 dealt give 20.
        if (adaptable && taken < cap) {
            state.adaptation.put(id, Math.min(cap, taken + dealt));
        }

        // Resurgence builds from every hit except the first of a newly adapting damage type.
        boolean fullyAdapted = !adaptable || taken >= cap;
        NightwardenBossEntity boss = stand(player);
        // taken was read before the update above, so the first hit of a type is judged on a zero
        // tally; the gain equals dealt and shares the 10-tick throttle with onAttack.
        if ((!adaptable || taken > 0.0F || fullyAdapted) && state.resurgenceCooldown == 0) {
            boss.addResurgence(dealt, false, false);
            state.resurgenceCooldown = 10;
        }

        // If the stand-in can't see its target, blink behind it on the next tick.
        LivingEntity target = boss.m_5448_();
        // passives() acts on blinkTo on the next tick, after checking m_6084_ and the level again.
        if (target != null && target.m_6084_() && !boss.m_142582_(target)) {
            state.blinkTo = target;
        }
    }

    /** Heals the caster by the lifesteal share of its void slashes. */
    @SubscribeEvent
    public void onSlash(LivingHurtEvent event) {
        // Acts on hurt events whose m_7640_ is a void slash owned by a morphed player; the owner
        // hurting itself heals nothing.
        if (!(event.getSource().m_7640_() instanceof VoidSlashProjectile slash)
                || !(slash.m_19749_() instanceof ServerPlayer player) || !is(player)) {
            return;
        }
        if (event.getEntity() == player) {
            return;
        }
        // E.g. 20 damage at 0.75 heals 15; a share of 0 heals nothing.
        float heal = event.getAmount() * slash.getLifestealPercent();
        if (heal > 0.0F) {
            player.m_5634_(heal);
        }
    }

    // === Counterspell ===

    /** A counterspell on the morphed player sets off the antimagic wave. */
    @SubscribeEvent
    public void onCounterspell(CounterSpellEvent event) {
        // Runs only when the counterspell's target is morphed; antiMagic's result is ignored here.
        if (event.target instanceof ServerPlayer player && is(player)) {
            antiMagic(player);
        }
    }

    /** Clears a pending resurgence, strips effects nearby and resets adaptation; false if nothing
     * was pending. */
    static boolean antiMagic(ServerPlayer player) {
        NightwardenBossEntity boss = stand(player);
        // Without a pending resurgence nothing happens, so a counterspell at other times has no
        // effect.
        if (!boss.hasPendingResurgence()) {
            return false;
        }
        // The flag is cleared by reflection, then the counter is zeroed.
        clearPendingResurgence(boss);
        boss.setResurgenceCounter(0.0F);

        // Strip every effect within 64 blocks.
        ServerLevel level = player.m_284548_();
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, boss.m_20191_().m_82400_(64.0))) {
            // Effects are copied first so removing them doesn't change the collection being looped
            // over; the player loses its own effects too when inside the box.
            for (MobEffectInstance effect : new ArrayList<>(entity.m_21220_())) {
                entity.m_21195_(effect.m_19544_());
            }
        }

        // Reset adaptation.
        state(player).adaptation.clear();

        // Then the wave's message, sound, a 32-wide blastwave and two screen shakes.
        TravelopticsMessages.sendBossMessageToRange(player,
                Component.m_237115_("entity.traveloptics.message.nightwarden_adaptation_wave"),
                TravelopticsColors.rgbToARGB(0x6500DC, 0.5F), 60, 32.0, false);
        boss.m_5496_(TravelopticsSounds.BOSS_BREAK.get(), 3.5F, 1.0F);
        MagicManager.spawnParticles(level, new BlastwaveParticleOptions(SchoolRegistry.ENDER.get().getTargetingColor(), 32.0F),
                boss.m_20185_(), boss.m_20186_() + 0.165F, boss.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0, true);
        TOScreenShakeEntity.createScreenShake(level, boss.m_20182_(), 32.0F, 0.025F, 5, 0, 5, false);
        TravelopticsMessages.sendBossBreakToRange(player, 0.5F, 64.0);
        TOScreenShakeEntity.createScreenShake(level, boss.m_20182_(), 64.0F, 0.03F, 5, 0, 2, false);

        return true;
    }

    /** Cached accessor for the boss's private pending-resurgence flag. */
    @Nullable
    private static EntityDataAccessor<Boolean> pendingResurgence;

    private static void clearPendingResurgence(NightwardenBossEntity boss) {
        try {
            // Looked up once and cached; if the lookup fails the field stays null and is tried
            // again on the next call.
            if (pendingResurgence == null) {
                Field field = NightwardenBossEntity.class.getDeclaredField("HAS_PENDING_RESURGENCE");
                field.setAccessible(true);
                //noinspection unchecked
                pendingResurgence = (EntityDataAccessor<Boolean>) field.get(null);
            }
            // Writes false to the flag through m_20088_ with the cached accessor.
            boss.m_20088_().m_135381_(pendingResurgence, false);
        } catch (ReflectiveOperationException | RuntimeException error) {
            // On failure the flag stays as it was, but antiMagic still resets the counter and
            // adaptation.
            LOG.warn("Wukong: couldn't clear the Nightwarden's pending resurgence", error);
        }
    }

    // === Passives ===

    private static void passives(ServerPlayer player, State state, NightwardenBossEntity boss) {
        // 0. Counterspell hint
        if (!state.toldCounterspell && boss.hasPendingResurgence()) {
            // Starts the first time a pending resurgence is seen; the message is then resent on
            // each of the next 30 ticks.
            state.toldCounterspell = true;
            state.counterspellHintTicks = 30;
        }
        if (state.counterspellHintTicks > 0) {
            state.counterspellHintTicks--;
            TravelopticsMessages.sendBossMessageToRange(player,
                    Component.m_237115_("entity.traveloptics.message.nightwarden.counterspell_hint"),
                    TravelopticsColors.rgbToARGB(0x6500DC, 0.5F), 100, 32.0, false);
        }

        // 1. Blink to targets that are out of sight or stay out of reach above.
        LivingEntity target = boss.m_5448_();
        // Consumed once: cleared before the checks, so a failed check isn't retried.
        if (state.blinkTo != null) {
            LivingEntity unseen = state.blinkTo;
            state.blinkTo = null;
            if (unseen.m_6084_() && unseen.m_9236_() == player.m_9236_()) {
                // With only the first flag set, the player blinks behind the target.
                blink(player, boss, unseen, true, false);
            }
        }
        if (target != null && target.m_6084_()) {
            // Any tick the foe isn't more than 3 above resets the count; ticks with no live foe
            // leave it as it is.
            if (target.m_20186_() > player.m_20186_() + 3) {
                state.stuck++;
            } else {
                state.stuck = 0;
            }
            if (state.stuck >= 60) {
                // After 60 such ticks, 3 seconds, both flags are set, so blink chooses at random
                // who moves.
                blink(player, boss, target, true, true);
                state.stuck = 0;
            }
        }

        // 2. Drain nearby enemy summons
        if (state.age % 20 == 0) {
            drainSummons(player, boss);
        }
        // 3. Anti-CC
        if (state.age % 60 == 0) {
            antiCc(player, boss);
        }
    }

    private static void blink(ServerPlayer player, NightwardenBossEntity boss, LivingEntity target, boolean itself, boolean theTarget) {
        ServerLevel level = player.m_284548_();
        // With both flags m_188499_ from the boss's m_217043_ decides; with only itself the player
        // moves; with only theTarget the target is pulled to the player; with neither it returns
        // before the effect and sound.
        boolean itMoves = itself && theTarget ? boss.m_217043_().m_188499_() : itself;
        if (itMoves) {
            Vec3 fromLocation = player.m_20182_();
            Vec3 targetLocation = target.m_20182_();
            // 3 blocks against the target's full look, height included.
            Vec3 behind = targetLocation.m_82546_(target.m_20154_().m_82541_().m_82490_(3.0)); // teleport behind it
            NightwardenAttackHelper.spawnTeleportParticles(level, fromLocation);
            player.m_6021_(behind.f_82479_, behind.f_82480_, behind.f_82481_);
            NightwardenAttackHelper.spawnTeleportParticles(level, behind);
        } else if (theTarget) {
            Vec3 fromLocation = target.m_20182_();
            Vec3 toLocation = player.m_20182_();
            NightwardenAttackHelper.spawnTeleportParticles(level, fromLocation);
            target.m_6021_(toLocation.f_82479_, toLocation.f_82480_, toLocation.f_82481_);
            NightwardenAttackHelper.spawnTeleportParticles(level, toLocation);
        } else {
            return;
        }
        // Whoever moved, the target gets a 60-tick f_216964_ effect.
        target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, false, false));
        boss.m_5496_(TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 2.5F, 1.0F);
    }

    private static void drainSummons(ServerPlayer player, NightwardenBossEntity boss) {
        List<LivingEntity> minions = player.m_9236_().m_6443_(LivingEntity.class, boss.m_20191_().m_82400_(8.0),
                entity -> entity instanceof MagicSummon summon
                        && summon.getSummoner() != null
                        && summon.getSummoner() != player
                        && summon.getSummoner() != boss
                        && entity.m_6084_()
                        && MorphTools.canHit(player, entity));

        minions.sort(Comparator.comparingDouble(entity -> boss.m_20280_(entity)));

        float healed = 0.0F;

        // Each takes 10% of its m_21233_; only hits applyDamage reports as landed count, and half
        // their sum heals the player, e.g. summons of 40 and 20 give 6 and heal 3.
        for (LivingEntity minion : minions.subList(0, Math.min(3, minions.size()))) {
            float damage = minion.m_21233_() * 0.1F;
            if (DamageSources.applyDamage(minion, damage, player.m_269291_().m_269075_(player))) {
                healed += damage;
            }
            DamageSources.ignoreNextKnockback(minion);
        }
        if (healed > 0.0F) {
            player.m_5634_(healed * 0.5F);
        }
    }

    private static void antiCc(ServerPlayer player, NightwardenBossEntity boss) {
        clear(player, boss, EntityRegistry.ROOT.get(), 5.0, 2.5, 2.5);
        clear(player, boss, EntityRegistry.BLACK_HOLE.get(), 25.0, 12.5, 12.5);
        clear(player, boss, TravelopticsEntities.SUPERMASSIVE_BLACK_HOLE.get(), 25.0, 12.5, 12.5);
        clear(player, boss, TravelopticsEntities.AQUA_VORTEX_ENTITY.get(), 20.0, 10.0, 10.0);
        clear(player, boss, EntityRegistry.SCULK_TENTACLE.get(), 15.0, 7.5, 7.5);
    }

    private static void clear(ServerPlayer player, NightwardenBossEntity boss, EntityType<?> clear, double x, double y, double z) {
        BlockPos location = boss.m_20183_();
        AABB box = new AABB(location.m_123341_() - x, location.m_123342_() - z, location.m_123343_() - x,
                location.m_123341_() + x, location.m_123342_() + y, location.m_123343_() + x);
        for (Entity entity : player.m_9236_().m_6443_(Entity.class, box, candidate -> candidate.m_6095_() == clear)) {
            // Keep black holes made by the player or its stand-in.
            if (entity instanceof SupermassiveBlackHoleEntity hole
                    && (hole.m_19749_() == boss || hole.m_19749_() == player)) {
                continue;
            }
            // Matching entities are removed with m_146870_.
            entity.m_146870_();
        }
    }
}
