/*
 * Lets a ServerPlayer act as a ZaevorathBossEntity by keeping a State for each player, turning
 * prefixed power strings into AttackType values and playing each attack frame by frame. A caller
 * starts an attack through use, which checks the phase pool, the busy state and the cooldowns and
 * returns a cooldown length. tick then counts the timers down, runs the passive area effects,
 * moves the phase on at health thresholds and steps the running Attack until its length runs out.
 * onAttack decides immunity, shield absorption and damage reduction, and stores the final amount
 * in CUT; onHurt then applies that amount. antiMagic, reached through onCounterspell, either
 * interrupts a devour or strips the elemental shield layer.
 */
package com.elneren.wukong.morph.compat;

import com.gametechbc.traveloptics.api.utils.TOGeneralUtils;
import com.gametechbc.traveloptics.entity.mobs.snow_fox.SnowFoxEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackGoal;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackGoal.AttackType;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathAttackHelper;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity.ShieldElement;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathShieldInteractionRegistry;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.animated_particle.ZaevorathDescentOfDecayAnimatedParticle;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.animated_particle.ZaevorathRiftOfWaningMoonAnimatedParticle;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.anti_cheese.ZaevorathAntiCheeseHandler;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.misc.ZaevorathTargetVelocityTracker;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.aqua_quake_beam.AquaQuakeBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_ball.CatalyticBallEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_beam.CatalyticBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_eruption_beam.CatalyticEruptionBeamEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.radioactive_tree.RadioactiveTreeEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.waning_moon.WaningMoonEntity;
import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.zaevorath_head.ZaevorathHeadEntity;
import com.gametechbc.traveloptics.entity.visual.TOScreenShakeEntity;
import com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorPathEntity;
import com.gametechbc.traveloptics.entity.visual.attack_indicator.AttackIndicatorRadiusEntity;
import com.gametechbc.traveloptics.entity.visual.end_portal_visual.EndPortalVisualEntity;
import com.gametechbc.traveloptics.init.TravelopticsEffects;
import com.gametechbc.traveloptics.init.TravelopticsEntities;
import com.gametechbc.traveloptics.init.TravelopticsMessages;
import com.gametechbc.traveloptics.init.TravelopticsSounds;
import com.gametechbc.traveloptics.network.ClientboundSpawnChargingTrailParticle;
import com.gametechbc.traveloptics.network.ForceLookAtPacket;
import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarFireParticleOptions;
import com.gametechbc.traveloptics.particle.animated_star.AnimatedStarLunaParticleOptions;
import com.gametechbc.traveloptics.particle.jump_indicator.JumpIndicatorParticleOptions;
import com.gametechbc.traveloptics.particle.jump_indicator.JumpIndicatorPurpleParticleOptions;
import com.gametechbc.traveloptics.util.TravelopticsColors;
import com.gametechbc.traveloptics.util.TravelopticsImpactFramePresets;
import com.gametechbc.traveloptics.util.TravelopticsParticleHelper;
import com.gametechbc.traveloptics.util.TravelopticsTags;
import com.github.L_Ender.cataclysm.client.particle.Options.RingParticleOptions;
import com.github.L_Ender.cataclysm.client.particle.RingParticle;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.api.events.CounterSpellEvent;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

final class TravelOpticsZaevorath {

    /**
     * Power strings are this prefix followed by the lowercased AttackType name, and power and
     * attack both depend on it to convert in each direction.
     */
    static final String PREFIX = "to_zaevorath_";

    /**
     * The phase codes are ordered from NATURE up to AQUA, with each transition between two
     * elemental phases. pool and element compare phases with <= and >=, so these values must stay
     * in this order.
     */
    static final int NATURE = 0;
    static final int TRANSITION_1 = 1;
    static final int FIRE = 2;
    static final int TRANSITION_2 = 3;
    static final int AQUA = 4;

    /**
     * Number of ticks a transition lasts. phases compares state.transition with it, and the
     * transition message changes from text 1 to text 2 once the counter passes half of it, 67.5.
     */
    static final int TRANSITION_TICKS = 135;

    /**
     * Cooldowns and windows are counted in calls to tick, which lowers each State counter by one
     * while it is positive. The hints convert them to seconds at 20 per second. Entering FIRE or
     * AQUA sets the mini-ultimate cooldown to the shorter first value, half the normal one.
     */
    static final int MINI_ULTIMATE_COOLDOWN = 1200;
    static final int MINI_ULTIMATE_FIRST_COOLDOWN = 600;
    static final int DEVOUR_COOLDOWN = 800;
    /**
     * Set by antiMagic when it lands inside the devour window, which is three times the normal
     * DEVOUR_COOLDOWN.
     */
    static final int DEVOUR_INTERRUPTED_COOLDOWN = 2400;
    /**
     * Number of ticks the interruption lasts; during it tick zeroes horizontal motion and plays
     * interruptionKeyframes.
     */
    static final int DEVOUR_INTERRUPTION_TICKS = 50;
    /**
     * At devour tick 175 devourWindow is set to 30. Because tick lowers it before the next step,
     * it still holds 7 at tick 198, when the devour outcome is decided, so a counter that lands up
     * to then stops the kill.
     */
    static final int DEVOUR_WINDOW_FROM = 175;
    static final int DEVOUR_WINDOW_TICKS = 30;
    static final int ANTI_MAGIC_COOLDOWN = 40;
    /**
     * Horizontal distances from the boss entity. contain pushes entities in the ring between
     * SAFE_RADIUS and OUTER_RADIUS toward the centre, and bringIn puts them at CONTAINED_AT, just
     * inside SAFE_RADIUS, so the pushing stops. CONTAIN_AFTER is both the number of pushes before
     * a teleport and the delay used for attackers who hit from outside.
     */
    static final double SAFE_RADIUS = 25.0;
    static final double OUTER_RADIUS = 40.0;
    static final double CONTAINED_AT = 23.5;
    static final int CONTAIN_AFTER = 60;
    /**
     * Players within this distance of the boss entity lose the flight states that noFlyZone
     * clears.
     */
    static final double NO_FLY_RADIUS = 32.0;
    /**
     * Speed given to the unit direction in forcefield; entities are thrown with a speed of 1.2.
     */
    static final double FORCEFIELD_THROW = 1.2f;
    /**
     * These cooldowns are started in use when the attack begins, and the same values are returned
     * as the player's cooldown.
     */
    static final int BURROW_COOLDOWN = 600;
    static final int TRACING_LASER_COOLDOWN = 600;
    static final int DELUGE_COOLDOWN = 1200;
    /**
     * Largest amount one hit can take off the shield, before any other scaling in onAttack. Health
     * damage is not capped by it.
     */
    static final float DAMAGE_CAP = 50.0f;
    /**
     * After a shield hit at full strength, later hits within this many ticks put only about a
     * fifth of their capped amount on the shield.
     */
    static final int SHIELD_COOLDOWN = 10;

    /**
     * Attacks allowed in each phase. use refuses any type outside the pool of the current phase,
     * and powers exposes the pool as power strings.
     */
    static final List<AttackType> NATURE_POOL = List.of(
        AttackType.HEAD_SWIPE_RIGHT, AttackType.HEAD_SWIPE_LEFT, AttackType.HEAD_SLAM,
        AttackType.LASER_BREATH, AttackType.CATALYTIC_STRIKE,
        AttackType.SHOOT_CATALYTIC_BOLT, AttackType.BASIC_RANGED, AttackType.MAGMA_STOMP,
        AttackType.TAIL_STOMP, AttackType.BURROWED_STRIKE, AttackType.DESCENT_OF_DECAY
    );

    static final List<AttackType> FIRE_POOL = List.of(
        AttackType.HEAD_SWIPE_RIGHT, AttackType.HEAD_SWIPE_LEFT, AttackType.HEAD_SLAM,
        AttackType.BURROWED_STRIKE, AttackType.SWEEPING_LASER_BREATH,
        AttackType.LASER_BREATH, AttackType.CATALYTIC_STRIKE,
        AttackType.BASIC_RANGED, AttackType.MAGMA_STOMP, AttackType.TAIL_STOMP,
        AttackType.REAPPEARANCE_OF_RUIN, AttackType.DEVOUR
    );

    static final List<AttackType> AQUA_POOL = List.of(
        AttackType.HEAD_SWIPE_RIGHT, AttackType.HEAD_SWIPE_LEFT, AttackType.HEAD_COMBO,
        AttackType.HEAD_SLAM, AttackType.LASER_BREATH,
        AttackType.BASIC_RANGED, AttackType.DELUGE_BENEATH_THE_HEAVENS, AttackType.TAIL_STOMP, AttackType.SHOOT_CATALYTIC_BOLT,
        AttackType.CATALYTIC_STRIKE, AttackType.BURROWED_STRIKE, AttackType.RIFT_OF_THE_WANING_MOON, AttackType.DEVOUR
    );

    /**
     * HEAD_SLAM gives to_zaevorath_head_slam. Locale.ROOT keeps the case conversion the same
     * whatever the server locale is.
     */
    static String power(AttackType type) {
        return PREFIX + type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Reverses power: the string to_zaevorath_devour gives DEVOUR. A string without the prefix, or
     * whose remainder names no AttackType, gives null instead of throwing, because the
     * IllegalArgumentException from valueOf is caught.
     */
    static @Nullable AttackType attack(String power) {
        if (!power.startsWith(PREFIX)) {
            return null;
        }
        try {
            return AttackType.valueOf(power.substring(PREFIX.length()).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Phases up to NATURE use NATURE_POOL, TRANSITION_1 and FIRE use FIRE_POOL, and everything
     * above FIRE uses AQUA_POOL. A transition therefore already reports the pool of the phase it
     * leads into, although busy blocks use during transitions.
     */
    static List<AttackType> pool(int phase) {
        return phase <= NATURE ? NATURE_POOL : phase <= FIRE ? FIRE_POOL : AQUA_POOL;
    }

    /**
     * Maps the phase pool through power, in the pool's order, giving for example
     * to_zaevorath_head_swipe_right first in every phase.
     */
    static List<String> powers(int phase) {
        return pool(phase).stream().map(TravelOpticsZaevorath::power).toList();
    }

    /**
     * State for one player, created on demand by state and dropped whole by cancel. Most int
     * fields are countdowns that tick lowers while they are above zero, with zero meaning ready or
     * inactive. transition, interruptionElapsed and age count up instead.
     */
    private static final class State {
        int phase = NATURE;
        int transition;
        int devourCooldown;
        int miniUltimateCooldown;
        int burrowCooldown;
        int tracingCooldown;
        int delugeCooldown;
        int shieldCooldown;

        /**
         * While positive, onAttack cancels every hit whose direct entity is not a
         * ZaevorathHeadEntity, and passives skips the forcefield. burrowedStrike sets it to 237.
         */
        int onlyHeadDamage;
        /**
         * While positive, onAttack cancels all damage to the player. devour sets it at its tick
         * 10, and phases and antiMagic clear it.
         */
        int devourActive;
        /**
         * While positive, antiMagic interrupts the devour instead of trying to break the shield
         * layer.
         */
        int devourWindow;
        /**
         * Set by antiMagic. While it is true, tick freezes horizontal motion, counts
         * interruptionElapsed and plays its keyframes, and busy blocks new powers, until
         * DEVOUR_INTERRUPTION_TICKS is reached.
         */
        boolean devourInterrupted;
        int interruptionElapsed;
        int antiMagicCooldown;
        /**
         * layerBroken lets layer pass health damage through in full; it is reset when each new
         * elemental phase begins. toldLayer makes the first layer-break hint a full boss message
         * and later ones rare, and it resets when a transition starts.
         */
        boolean layerBroken;
        boolean toldLayer;

        /**
         * pushed counts how many ticks in a row contain has pushed each entity, by UUID.
         * pendingTeleports holds the ticks left before an attacker who hit from beyond SAFE_RADIUS
         * is brought in.
         */
        final Map<UUID, Integer> pushed = new HashMap<>();
        final Map<UUID, Integer> pendingTeleports = new HashMap<>();

        /**
         * Value of age at which tick stops the lunar colour started by the rift. -1 means no stop
         * is pending, and it is checked even after the attack has ended.
         */
        int lunarUntil = -1;

        /**
         * age counts tick calls. It schedules lunarUntil, gates the passives that run on even
         * ages, and is handed to the anti-cheese handler as the boss entity's tick count.
         */
        @Nullable Attack attack;
        int age;
    }

    /**
     * One running attack. tick is raised before each step, so frames start at 1. target is fixed
     * by use and only devour replaces it. The sweep and locked angles carry aim from one frame to
     * the next in the laser attacks, and devoured stops further melee on a target that has been
     * eaten.
     */
    private static final class Attack {
        final AttackType type;
        int tick;
        @Nullable LivingEntity target;
        float sweepStartYaw, sweepEndYaw, sweepWindUpYaw;
        float lockedYaw, lockedPitch;
        boolean devoured;

        /**
         * Frames begin at tick 0 and are raised to 1 before the first step.
         */
        Attack(AttackType type, @Nullable LivingEntity target) {
            this.type = type;
            this.target = target;
        }
    }

    /**
     * The weak keys let a State be collected once nothing else references its ServerPlayer, in
     * addition to the explicit removal in cancel.
     */
    private static final Map<ServerPlayer, State> STATES = new WeakHashMap<>();
    // Damage decided in onAttack for a source, applied later in onHurt.
    private static final Map<DamageSource, Float> CUT = new WeakHashMap<>();

    /**
     * Creates a State on first use. phase and busy use get instead, so asking about a player never
     * creates one.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player, p -> new State());
    }

    /**
     * A player with no State counts as NATURE.
     */
    static int phase(ServerPlayer player) {
        State state = STATES.get(player);
        return state == null ? NATURE : state.phase;
    }

    /**
     * True while an attack runs, during either transition, or during a devour interruption, and
     * use refuses new powers in any of these. A player with no State is never busy.
     */
    static boolean busy(ServerPlayer player) {
        State state = STATES.get(player);
        return state != null
            && (state.attack != null || state.phase == TRANSITION_1 || state.phase == TRANSITION_2 || state.devourInterrupted);
    }

    /**
     * Gets or builds the ZaevorathBossEntity linked to the player through TravelOpticsStandIn.of,
     * then matches its shield element to the phase. setShieldElement is called only when the
     * element differs. This call also creates a State if there is none.
     */
    static ZaevorathBossEntity stand(ServerPlayer player) {
        ZaevorathBossEntity stand = TravelOpticsStandIn.of(player, ZaevorathBossEntity.class, p -> new ZaevorathBossEntity(p.m_9236_()));
        State state = state(player);
        ShieldElement element = element(state.phase);
        if (stand.getShieldElement() != element) {
            stand.setShieldElement(element);
        }
        return stand;
    }

    /**
     * NATURE and TRANSITION_1 give NATURE, FIRE and TRANSITION_2 give FIRE, and AQUA gives AQUA. A
     * transition therefore keeps the element of the phase it is leaving until phases switches to
     * the new phase.
     */
    private static ShieldElement element(int phase) {
        return phase >= TRANSITION_2
            ? phase == AQUA ? ShieldElement.AQUA : ShieldElement.FIRE
            : phase >= TRANSITION_1 ? phase == FIRE ? ShieldElement.FIRE : ShieldElement.NATURE : ShieldElement.NATURE;
    }

    /**
     * Prefers the foe from MorphTools.foe when m_6084_ is true for it. Otherwise it traces 64
     * blocks from m_146892_ along m_20154_, over the player's box expanded along that segment and
     * inflated by 1, for a living entity that passes m_6084_ and MorphTools.canHit. It returns
     * null when neither search finds one, and the attack then runs with no target.
     */
    static @Nullable LivingEntity target(ServerPlayer player) {
        LivingEntity foe = MorphTools.foe(player);
        if (foe != null && foe.m_6084_()) {
            return foe;
        }

        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(64.0));
        EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, eye, end,
            player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0),
            e -> e instanceof LivingEntity living && living.m_6084_() && MorphTools.canHit(player, living));
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    /**
     * Returns 0 when the power is refused; otherwise it returns a cooldown in ticks, the larger of
     * the attack's length plus minInterval and any extra picked below. A power is refused when it
     * is unknown, while busy, when its type is outside the current pool, or when one of the gates
     * below fails, and each failed gate sends a hint.
     */
    static int use(String power, ServerPlayer player) {
        AttackType type = attack(power);
        State state = state(player);
        if (type == null || busy(player) || !pool(state.phase).contains(type)) {
            return 0;
        }

        int extra = 0;
        switch (type) {
            // Devour needs m_21223_ to be at most half of m_21233_ and the devour cooldown to be
            // over. The cooldown is not set here: devour sets it at its tick 198, and use returns
            // DEVOUR_COOLDOWN below.
            case DEVOUR -> {
                if (player.m_21223_() > player.m_21233_() * 0.5f) {
                    MorphTools.hint(player, "to_zaevorath_devour_health");
                    return 0;
                }
                if (state.devourCooldown > 0) {
                    // (n + 19) / 20 rounds ticks up to whole seconds: 21 ticks shows 2, 20 ticks
                    // shows 1.
                    MorphTools.hint(player, "to_zaevorath_wait", (state.devourCooldown + 19) / 20);
                    return 0;
                }
            }
            // The three mini-ultimates share one cooldown, which starts here as soon as the gate
            // passes. The value returned below is 90 or 83 ticks longer than that cooldown.
            case REAPPEARANCE_OF_RUIN, RIFT_OF_THE_WANING_MOON, DESCENT_OF_DECAY -> {
                if (state.miniUltimateCooldown > 0) {
                    MorphTools.hint(player, "to_zaevorath_wait", (state.miniUltimateCooldown + 19) / 20);
                    return 0;
                }
                state.miniUltimateCooldown = MINI_ULTIMATE_COOLDOWN;
            }
            case BURROWED_STRIKE -> {
                // Burrowing is refused while the boss entity has a shield, and this is checked
                // before the cooldown, so a shielded attempt does not report the remaining wait.
                if (stand(player).hasShield()) {
                    MorphTools.hint(player, "to_zaevorath_burrow_shield");
                    return 0;
                }
                if (state.burrowCooldown > 0) {
                    MorphTools.hint(player, "to_zaevorath_wait", (state.burrowCooldown + 19) / 20);
                    return 0;
                }
                state.burrowCooldown = BURROW_COOLDOWN;
                extra = BURROW_COOLDOWN;
            }
            case SWEEPING_LASER_BREATH -> {
                if (state.tracingCooldown > 0) {
                    MorphTools.hint(player, "to_zaevorath_wait", (state.tracingCooldown + 19) / 20);
                    return 0;
                }
                state.tracingCooldown = TRACING_LASER_COOLDOWN;
                extra = TRACING_LASER_COOLDOWN;
            }
            case DELUGE_BENEATH_THE_HEAVENS -> {
                if (state.delugeCooldown > 0) {
                    MorphTools.hint(player, "to_zaevorath_wait", (state.delugeCooldown + 19) / 20);
                    return 0;
                }
                state.delugeCooldown = DELUGE_COOLDOWN;
                extra = DELUGE_COOLDOWN;
            }
            default -> {
            }
        }

        // The target is chosen once, here, and all later frames read attack.target, which may be
        // null.
        state.attack = new Attack(type, target(player));
        // For example, with lengthInTicks 100 and minInterval 20 the length is 120. If extra is
        // 600, use returns 600.
        int length = type.data.lengthInTicks + type.minInterval;
        // Overrides extra for types whose cooldown lives in State: devour reports 800, descent and
        // rift report 1290, and reappearance reports 1283.
        if (type == AttackType.DEVOUR) {
            extra = DEVOUR_COOLDOWN;
        } else if (type == AttackType.DESCENT_OF_DECAY || type == AttackType.RIFT_OF_THE_WANING_MOON) {
            extra = MINI_ULTIMATE_COOLDOWN + 90;
        } else if (type == AttackType.REAPPEARANCE_OF_RUIN) {
            extra = MINI_ULTIMATE_COOLDOWN + 83;
        }
        return Math.max(length, extra);
    }

    /**
     * Drops the whole State, including cooldowns and phase, so the next call to state starts again
     * in NATURE. A devour target held by the running attack is released first.
     */
    static void cancel(ServerPlayer player) {
        State state = STATES.remove(player);
        if (state != null && state.attack != null) {
            release(state.attack);
        }
    }

    /**
     * Undoes what devour does to a living target: the m_21557_(true) flag on a Mob and the
     * m_6853_(false) from hold, which is reset from the target's m_20096_. No other attack type
     * needs undoing.
     */
    private static void release(Attack attack) {
        if (attack.type == AttackType.DEVOUR && attack.target != null && attack.target.m_6084_()) {
            if (attack.target instanceof Mob mob) {
                mob.m_21557_(false);
            }
            attack.target.m_6853_(attack.target.m_20096_());
        }
    }

    /**
     * Runs each step for a morphed player in a fixed order. It counts timers down, syncs the boss
     * entity, ends an expired lunar colour, runs passives, advances an interruption, checks
     * phases, steps the attack, and then copies the phase into the look value. phases runs before
     * the attack step, so crossing a health threshold ends the attack in the same call.
     */
    static void tick(ServerPlayer player) {
        State state = state(player);
        state.age++;

        if (state.devourCooldown > 0) {
            state.devourCooldown--;
        }
        if (state.miniUltimateCooldown > 0) {
            state.miniUltimateCooldown--;
        }
        if (state.burrowCooldown > 0) {
            state.burrowCooldown--;
        }
        if (state.tracingCooldown > 0) {
            state.tracingCooldown--;
        }
        if (state.delugeCooldown > 0) {
            state.delugeCooldown--;
        }
        if (state.shieldCooldown > 0) {
            state.shieldCooldown--;
        }
        if (state.onlyHeadDamage > 0) {
            state.onlyHeadDamage--;
        }
        if (state.devourActive > 0) {
            state.devourActive--;
        }
        if (state.devourWindow > 0) {
            state.devourWindow--;
        }
        if (state.antiMagicCooldown > 0) {
            state.antiMagicCooldown--;
        }

        // stand runs after the countdowns and refreshes the shield element from the phase set by
        // earlier calls. sync receives the attack target, or null when no attack is running.
        ZaevorathBossEntity z = stand(player);
        Attack attack = state.attack;
        LivingEntity target = attack != null ? attack.target : null;
        TravelOpticsStandIn.sync(player, z, target);
        if (state.lunarUntil >= 0 && state.age >= state.lunarUntil) {
            z.stopLunarColor();
            state.lunarUntil = -1;
        }

        passives(player, state, z);

        // Horizontal motion is zeroed on every interruption tick. After 50 ticks the flag and the
        // counter reset, and busy no longer blocks.
        if (state.devourInterrupted) {
            state.interruptionElapsed++;
            player.m_20334_(0.0, player.m_20184_().f_82480_, 0.0);
            player.f_19864_ = true;
            interruptionKeyframes(player, z, state.interruptionElapsed);
            if (state.interruptionElapsed >= DEVOUR_INTERRUPTION_TICKS) {
                state.devourInterrupted = false;
                state.interruptionElapsed = 0;
            }
        }

        phases(player, state, z);

        // attack.tick is raised before step, so every routine sees frames from 1. Melee damage
        // lands only on ticks that are keys in the type's data.attacks map.
        if (state.attack != null) {
            attack = state.attack;
            attack.tick++;
            try {
                step(player, state, attack, z);
                ZaevorathAttackGoal.MultiHitBoxConfig boxes = attack.type.hitBoxes;
                if (attack.type.data.attacks.containsKey(attack.tick)) {
                    melee(player, attack, z, boxes);
                }
            } finally {
                if (attack.tick >= attack.type.data.lengthInTicks - 1) {
                    release(attack);
                    state.attack = null;
                }
            }
        }

        // Keeps the phase encoded in the MorphTools look value equal to state.phase, and writes
        // only when TravelOpticsPhase reads a different one.
        int look = MorphTools.look(player);
        if (TravelOpticsPhase.phase(look) != state.phase) {
            MorphTools.setLook(player, TravelOpticsPhase.withPhase(look, state.phase));
        }
    }

    /**
     * In NATURE and FIRE, falling to two thirds or to one third of m_21233_ starts the next
     * transition. Health is set to exactly the threshold, so one large hit cannot skip a phase.
     * Example: with 300 maximum, NATURE ends at 200.01 or less and FIRE at 99.99 or less. AQUA has
     * no further threshold, and transitions never return here.
     */
    private static void phases(ServerPlayer player, State state, ZaevorathBossEntity z) {
        float max = player.m_21233_();

        if (state.phase == NATURE || state.phase == FIRE) {
            float threshold = state.phase == NATURE ? max * 0.6667f : max * 0.3333f;
            if (player.m_21223_() <= threshold) {
                if (player.m_6084_()) {
                    player.m_21153_(threshold);
                }
                // The running attack is released before it is dropped, so a devour target is let
                // go.
                if (state.attack != null) {
                    release(state.attack);
                    state.attack = null;
                }
                // Clearing both devour timers ends the immunity of a devour that was under way.
                // The attack entities in range are then removed before the break effects play.
                state.devourWindow = 0;
                state.devourActive = 0;
                state.phase = state.phase == NATURE ? TRANSITION_1 : TRANSITION_2;
                state.transition = 0;
                state.onlyHeadDamage = 0;
                state.toldLayer = false;
                ZaevorathAttackHelper.clearZaevorathEntitiesInRange(z);
                z.m_5496_(TravelopticsSounds.BOSS_BREAK.get(), 4.0f, 1.0f);
                TravelopticsMessages.sendBossBreakToRange(player, 0.5f, 64.0);
            }
            return;
        }

        // Each transition tick freezes horizontal motion, plays the keyframes, and on every third
        // tick repeats the boss message. At TRANSITION_TICKS the next elemental phase begins with
        // a full new elemental shield, the shorter first mini-ultimate cooldown and an intact
        // layer.
        if (state.phase == TRANSITION_1 || state.phase == TRANSITION_2) {
            state.transition++;
            player.m_20334_(0.0, player.m_20184_().f_82480_, 0.0);
            player.f_19864_ = true;
            transitionKeyframes(player, state, z, state.transition);
            if (state.transition % 3 == 0) {
                String key = state.phase == TRANSITION_1
                    ? "entity.traveloptics.message.zaevorath.transition_fire."
                    : "entity.traveloptics.message.zaevorath.transition_aqua.";
                TravelopticsMessages.sendBossMessageToRange(player, Component.m_237115_(key + (state.transition < TRANSITION_TICKS / 2.0f ? "1" : "2")), TravelopticsColors.rgbToARGB(z.getShieldColorHex(), 0.5f), 100, 32.0, false);
            }
            if (state.transition >= TRANSITION_TICKS) {
                state.phase = state.phase == TRANSITION_1 ? FIRE : AQUA;

                // stand is called again so the boss entity switches to the new element before the
                // elemental shield is set to its maximum.
                ZaevorathBossEntity stand = stand(player);
                stand.setElementalShield(element(state.phase), stand.getMaxShieldValue());
                state.miniUltimateCooldown = MINI_ULTIMATE_FIRST_COOLDOWN;
                state.layerBroken = false;
            }
        }
    }

    /**
     * Fixed transition timeline: a sound and screen effects at 1, blastwaves at 33 and 35, a
     * colour blend from 35 to 120, warnings at 105 and 112, and the damaging blast at 115. The
     * direction of the transition decides the destination colour and whether heat haze or water
     * distortion is sent.
     */
    private static void transitionKeyframes(ServerPlayer player, State state, ZaevorathBossEntity z, int elapsed) {
        ServerLevel level = player.m_284548_();
        boolean toFire = state.phase == TRANSITION_1;
        int next = toFire ? 0xFF871D : 0x76D3F6;

        if (elapsed == 1) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_DEVOUR_INTERRUPTED.get(), 2.5f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.02f, 25, 5, 20, false);
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 1.0f, 5, 20, 20, false);
        }
        if (elapsed == 33) {
            blastwave(level, z, z.getShieldColorVector3f(), 24f);
            if (toFire) {
                TravelopticsMessages.sendHeatHazeToRange(player, z.m_20182_(), 64.0f, 1.0f, 15, 62, 25, false);
            } else {
                TravelopticsMessages.sendWaterDistortionToRange(player, z.m_20182_(), 64.0f, 1.0f, 15, 62, 25, false);
            }
        }

        if (elapsed == 35) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_PHASE_CHANGE.get(), 2.5f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.02f, 8, 0, 5, false);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 80, 10, 10, false);
            blastwave(level, z, z.getShieldColorVector3f(), 24f);
        }
        // t runs from 0 at elapsed 35 to 1 at 120. At elapsed 78 it is 43/85, about 0.51, so the
        // trails are about halfway between the current shield colour, which is still the old
        // element's, and the destination colour.
        if (elapsed >= 35 && elapsed <= 120) {
            float t = (elapsed - 35) / 85f;
            Vector3f current = z.getShieldColorVector3f();
            Vector3f to = TOGeneralUtils.hexToVector3f(next);
            Vector3f blended = new Vector3f(current.x + (to.x - current.x) * t, current.y + (to.y - current.y) * t, current.z + (to.z - current.z) * t);
            chargingTrails(player, z, 5, 2.0, 18.0, blended, true);
        }
        if (elapsed == 91) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 5, 0, 2, false);
            TravelopticsMessages.sendExplosionBurstToRange(level, z.m_20182_(), 64.0, 24f, 12, z.getShieldColorHex(), true, 32.0f, z.getShieldColorHex());
        }
        if (elapsed == 105) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 5, 0, 2, false);
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.BOSS_ATTACK_WARNING.get(), z.m_5720_(), 4.0f, 1.0f);
            MagicManager.spawnParticles(level, new JumpIndicatorParticleOptions(5f, 6, 3, 5f), z.m_20185_(), z.m_20186_() + 5.5, z.m_20189_(), 1, 0, 0, 0, 0, true);
            radiusIndicator(level, player, z.m_20182_(), 30.0f, 13, next, true);
        }
        if (elapsed == 112) {
            MagicManager.spawnParticles(level, new AnimatedStarLunaParticleOptions(12.5f, 8), z.m_20185_(), z.m_20186_() + 8.0, z.m_20189_(), 1, 0, 0, 0, 0, true);
        }
        // Hits every ground foe within 30 blocks. getDevourScaledPostAttack is applied twice,
        // first to the attack attribute and then to that result plus the foe's m_21233_, so the
        // blast grows with each victim's own value.
        if (elapsed == 115) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.035f, 10, 0, 5, false);
            float attack = z.getDevourScaledPostAttack((float) z.m_21133_(Attributes.f_22281_));
            for (LivingEntity foe : ground(player, 30.0f)) {
                MorphTools.hurt(player, foe, z.getDevourScaledPostAttack(attack + foe.m_21233_()));
            }
            blastwave(level, z, TOGeneralUtils.hexToVector3f(next), 30.0f);
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_STOMP.get(), z.m_5720_(), 5.0f, 1.0f);
            TravelopticsMessages.sendExplosionBurstToRange(level, z.m_20182_(), 64.0, 24f, 12, next, true, 32.0f, next);
        }
    }

    /**
     * Sends the frame to the routine for the attack type. Every routine acts on exact tick values,
     * so a frame that is skipped or repeated skips or repeats its effects. HEAD_COMBO layers one
     * swipe, a mirrored swipe 27 ticks later at a higher pitch, and a slam on later ticks.
     */
    private static void step(ServerPlayer player, State state, Attack attack, ZaevorathBossEntity z) {
        int t = attack.tick;
        switch (attack.type) {
            case HEAD_SWIPE_RIGHT -> {
                swipeGrowl(player, z, t);
                headSwipe(player, z, t, -1, 1f);
            }
            case HEAD_SWIPE_LEFT -> {
                swipeGrowl(player, z, t);
                headSwipe(player, z, t, 1, 1f);
            }
            case HEAD_SLAM -> headSlam(player, z, t, 0, 25, 15, 33, 36);
            case HEAD_COMBO -> {
                swipeGrowl(player, z, t);
                headSwipe(player, z, t, 1, 1f);
                headSwipe(player, z, t - 27, -1, 1.25f);
                headSlam(player, z, t, 85, 105, 100, 113, 115);
            }
            case TAIL_STOMP -> tailStomp(player, attack, z, t);
            case MAGMA_STOMP -> magmaStomp(player, attack, z, t);
            case LASER_BREATH -> laserBreath(player, attack, z, t);
            case SWEEPING_LASER_BREATH -> sweepingLaserBreath(player, attack, z, t);
            case DELUGE_BENEATH_THE_HEAVENS -> deluge(player, attack, z, t);
            case CATALYTIC_STRIKE -> catalyticStrike(player, attack, z, t);
            case SHOOT_CATALYTIC_BOLT -> shootCatalyticBolt(player, attack, z, t);
            case BASIC_RANGED -> basicRanged(player, attack, z, t);
            case BURROWED_STRIKE -> burrowedStrike(player, state, attack, z, t);
            case DESCENT_OF_DECAY -> descentOfDecay(player, attack, z, t);
            case REAPPEARANCE_OF_RUIN -> reappearanceOfRuin(player, attack, z, t);
            case RIFT_OF_THE_WANING_MOON -> riftOfTheWaningMoon(player, state, attack, z, t);
            case DEVOUR -> devour(player, state, attack, z, t);
        }
    }

    /**
     * from is the side the swipe starts on, 1 or -1, and pitch only changes the swipe sound. Over
     * ticks 37 to 46 the smoke offset moves linearly from from*8 to -from*8: with from 1 it is 8
     * at 37 and -8 at 46. Flying blocks appear on the starting side at 40, in the middle at 41 and
     * on the far side at 43.
     */
    private static void headSwipe(ServerPlayer player, ZaevorathBossEntity z, int t, int from, float pitch) {
        ServerLevel level = player.m_284548_();
        if (t == 34) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_HEAD_SWIPE.get(), 5.0f, pitch);
        }
        if (t == 40) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.015f, 15, 0, 10, false);
            ZaevorathAttackHelper.spawnHeadSwipeFlyingBlocks(z, from);
        }
        if (t == 41) {
            ZaevorathAttackHelper.spawnHeadSwipeFlyingBlocks(z, 0);
        }
        if (t == 43) {
            ZaevorathAttackHelper.spawnHeadSwipeFlyingBlocks(z, -from);
        }

        if (t >= 37 && t <= 46) {
            float progress = (t - 37) / 9f;
            ZaevorathAttackHelper.spawnHeadSwipeSmokeTrailContinuous(z, from * 8.0 - (from * 16.0 * progress));
        }
        if (t == 43) {
            ZaevorathAttackHelper.spawnHeadSwipeFinalSmokeBurst(z, -from);
        }
    }

    private static void swipeGrowl(ServerPlayer player, ZaevorathBossEntity z, int t) {
        if (t == 2) {
            player.m_284548_().m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_SHORT_GROWL.get(), z.m_5720_(), 5.0f, 1.0f);
        }
    }

    /**
     * The parameters give the window for charging dust and the ticks for the path indicator, the
     * slam sound and dust, and the flying blocks, so HEAD_SLAM and HEAD_COMBO share this routine
     * at different times. Dust is spawned only on ticks where a draw from m_217043_ passes.
     */
    private static void headSlam(ServerPlayer player, ZaevorathBossEntity z, int t, int from, int to, int mark, int slam, int blocks) {
        ServerLevel level = player.m_284548_();
        if (t >= from && t <= to && z.m_217043_().m_188499_()) {
            chargingDust(player, z);
        }
        if (t == mark) {
            // The path indicator is sized 15 by 8 along the boss entity's current yaw, lasts 15
            // ticks and takes the shield colour.
            AttackIndicatorPathEntity indicator = new AttackIndicatorPathEntity(TravelopticsEntities.ATTACK_INDICATOR_PATH.get(), level, z.m_146908_());
            indicator.m_6034_(z.m_20185_(), z.m_20186_(), z.m_20189_());
            indicator.setDimensions(15f, 8f);
            indicator.setDuration(15);
            indicator.setColor(z.getShieldColorHex());
            indicator.setOwner(z);
            indicator.setOwnerBehavior(true, true);
            indicator.setFading(true, true);
            level.m_7967_(indicator);
        }
        if (t == slam) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_HEAD_SLAM.get(), 5.0f, 0.85f);
            ZaevorathAttackHelper.spawnHeadSlamDustClouds(z);
        }
        if (t == blocks) {
            ZaevorathAttackHelper.spawnHeadSlamFlyingBlocks(z);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.045f, 10, 0, 5, false);
        }
    }

    /**
     * Sends one or two trail particles. Each starts at a random angle and at a random distance of
     * up to 10 blocks around the boss entity's feet level and ends at its eye, tinted with the
     * shield colour.
     */
    private static void chargingDust(ServerPlayer player, ZaevorathBossEntity z) {
        int count = z.m_217043_().m_188499_() ? 1 : 2;
        for (int i = 0; i < count; i++) {
            double angle = z.m_217043_().m_188500_() * 2 * Math.PI;
            double distance = z.m_217043_().m_188500_() * 10.0;
            Vec3 eye = z.m_146892_();
            Vector3f rgb = z.getShieldColorVector3f();
            int age = 8 + z.m_217043_().m_188503_(8);
            toAllWhoSee(player, new ClientboundSpawnChargingTrailParticle(rgb.x, rgb.y, rgb.z, age, true, false, 1.5f, true,
                z.m_20185_() + Math.cos(angle) * distance, z.m_20186_(), z.m_20189_() + Math.sin(angle) * distance,
                eye.f_82479_, eye.f_82480_, eye.f_82481_));
        }
    }

    /**
     * Devour timeline: at 2 a non-player target is replaced by the nearest hittable player, at 10
     * immunity begins, from 15 to 150 the target is dragged in from 26 to 10 blocks, it is held at
     * 10 until 189, the interrupt window opens at 175, and at 198 the target is eaten if it is
     * within 12 blocks. Frames after 10 stop when the target is null or m_21224_ reports true.
     */
    private static void devour(ServerPlayer player, State state, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();

        // Attack entities near the boss are cleared whenever the target is not a Player, but the
        // target changes only when nearestPlayer finds someone.
        if (t == 2 && !(attack.target instanceof Player)) {
            Player nearby = nearestPlayer(player);
            ZaevorathAttackHelper.clearZaevorathEntitiesInRange(z);
            if (nearby != null) {
                attack.target = nearby;
            }
        }

        // This is set before the target check, so immunity starts even with no target. 220 ticks
        // from tick 10 reach about tick 230, the point where the devour effect also stops being
        // renewed.
        if (t == 10) {
            state.devourActive = 220;
        }

        LivingEntity target = attack.target;
        if (target == null || target.m_21224_()) {
            return;
        }

        if (t == 15) {
            TravelopticsMessages.sendGradientCinematicToRange(player, z.m_20182_(), 64.0f, 1.0f, 25, 110, 15);
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 1.0f, 10, 40, 20, false);
        }
        // An effect lasting 20 ticks, renewed every 10, so it stays on without gaps until about
        // tick 230.
        if (t % 10 == 0 && t < 230) {
            target.m_7292_(new MobEffectInstance(TravelopticsEffects.ZAEVORATH_DEVOUR.get(), 20, 0, false, false, false));
        }

        // A player victim receives a ForceLookAtPacket aimed at the morph. A mob gets the
        // m_21557_(true) flag and is turned to face the morph, and release or the tick 198 branch
        // undo this.
        if (t == 15) {
            if (target instanceof ServerPlayer victim) {
                TravelopticsMessages.sendToPlayer(new ForceLookAtPacket(player.m_19879_(), false, 2.0), victim);
            } else if (target instanceof Mob mob) {
                mob.m_21557_(true);
                faceBoss(target, player, false);
            }
            z.m_5496_(TravelopticsSounds.ZAEVORATH_DEVOUR_ROAR.get(), 2.5f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 45, 5, 175, false);
        }

        if (t == 40) {
            if (target instanceof ServerPlayer victim) {
                TravelopticsMessages.sendToPlayer(new ForceLookAtPacket(player.m_19879_(), false, 3.0), victim);
            } else {
                faceBoss(target, player, false);
            }
        }

        // pull goes from 0 to 1 over ticks 15 to 150, so the hold distance shrinks linearly from
        // 26 to 10. At tick 82, pull is 67/135, about 0.496, and the distance is about 18.06.
        if (t >= 15 && t <= 150) {
            float pull = (t - 15) / 135f;
            hold(target, z, 26.0 - (16.0 * pull));
            if (t % 2 == 0) {
                MagicManager.spawnParticles(level, ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 3, 0.3, 0.5, 0.3, 0.02, false);
            }
        }
        // The boss message is repeated every 5 ticks across the pull so it stays on screen for the
        // whole drag.
        if (t >= 15 && t <= 150 && (t - 15) % 5 == 0) {
            TravelopticsMessages.sendBossMessageToRange(player, Component.m_237115_("entity.traveloptics.message.zaevorath.devour_begun"), TravelopticsColors.rgbToARGB(z.getShieldColorHex(), 0.5f), 60, 32.0, false);
        }
        if (t == 122) {
            level.m_6263_(null, z.m_20185_(), z.m_20186_(), z.m_20189_(), TravelopticsSounds.ZAEVORATH_DEVOUR_END.get(), z.m_5720_(), 2.5f, 1.0f);
        }
        // At 162 a non-player target is turned to face the morph's eye, pitch included, since from
        // now on it stays at a fixed 10 blocks.
        if (t == 162 && !(target instanceof Player)) {
            faceBoss(target, player, true);
        }
        if (t == DEVOUR_WINDOW_FROM) {
            state.devourWindow = DEVOUR_WINDOW_TICKS;
        }
        if (t == 160) {
            TravelopticsMessages.sendLetterboxToRange(player, 33, 2, 5, 0.12f, 64.0);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.015f, 20, 5, 10, false);
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 32.0f, 0.8f, 10, 20, 10, false);
        }
        // Ticks 151 to 189 keep the target at 10 blocks. A player victim gets the other form of
        // ForceLookAtPacket once, at 151.
        if (t > 150 && t < 190) {
            hold(target, z, 10.0);
            if (t == 151 && target instanceof ServerPlayer victim) {
                TravelopticsMessages.sendToPlayer(new ForceLookAtPacket(player.m_19879_(), true), victim);
            }
        }

        // If m_213877_ is already true for the target, nothing happens and no cooldown is set.
        // Within 12 blocks (144 squared) the morph is healed to m_21233_ and the shield is
        // refilled. The attack is also marked devoured so melee skips it, and the target is killed
        // or discarded. Farther away, a Mob only has its flag cleared. The devour cooldown starts
        // in both distance cases.
        if (t == 198) {
            if (target.m_213877_()) {
                return;
            }
            if (player.m_20280_(target) <= 12 * 12) {
                TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.04f, 8, 0, 5, false);
                Vec3 at = target.m_20182_();
                MagicManager.spawnParticles(level, TravelopticsParticleHelper.BLOOD_FOG, at.f_82479_, z.m_20186_() + 0.1, at.f_82481_, 30, 1.5, 0.0, 2.5, 0.1, true);
                MagicManager.spawnParticles(level, ParticleHelper.BLOOD, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_, 200, 0.3, 0.3, 0.3, 0.55, false);
                z.incrementSuccessfulDevours();

                player.m_21153_(player.m_21233_());
                z.healShield(z.getMaxShieldValue());
                attack.devoured = true;
                if (target instanceof ServerPlayer victim) {
                    TOGeneralUtils.forcePlayerDie(victim, player.m_269291_().m_269075_(player));
                } else {
                    if (target instanceof Mob mob) {
                        mob.m_21557_(false);
                    }
                    TOGeneralUtils.forceDiscardEntity(target);
                }
            } else if (target instanceof Mob mob) {
                mob.m_21557_(false);
            }
            state.devourCooldown = DEVOUR_COOLDOWN;
        }
    }

    /**
     * Puts the target distance blocks from a point 2 above the boss entity, on the horizontal line
     * from that point through the target and at that point's height, and zeroes its motion on
     * every call. Example: boss at (0, 64, 0), target at (30, 70, 0) and distance 10 give (10, 66,
     * 0).
     */
    private static void hold(LivingEntity target, ZaevorathBossEntity z, double distance) {
        Vec3 boss = z.m_20182_().m_82520_(0.0, 2.0, 0.0);
        Vec3 flat = new Vec3(target.m_20185_(), boss.f_82480_, target.m_20189_());
        Vec3 toBoss = boss.m_82546_(flat).m_82541_();
        Vec3 at = boss.m_82546_(toBoss.m_82490_(distance));
        target.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        target.m_20334_(0.0, 0.0, 0.0);
        target.m_6853_(false);
    }

    /**
     * Turns an entity toward the morph by setting the yaw, the head yaw and f_20883_. With
     * vertical, eye positions are used and the pitch is computed as well; without it, feet
     * positions are used and the pitch is set to 0.
     */
    private static void faceBoss(LivingEntity entity, ServerPlayer player, boolean vertical) {
        Vec3 boss = vertical ? player.m_146892_() : player.m_20182_();
        Vec3 from = vertical ? entity.m_146892_() : entity.m_20182_();
        double dx = boss.f_82479_ - from.f_82479_;
        double dy = boss.f_82480_ - from.f_82480_;
        double dz = boss.f_82481_ - from.f_82481_;
        float yaw = (float)(Mth.m_14136_(dz, dx) * (180 / Math.PI)) - 90.0f;
        float pitch = vertical ? (float)-(Mth.m_14136_(dy, Math.sqrt(dx * dx + dz * dz)) * (180 / Math.PI)) : 0.0f;
        entity.m_146922_(yaw);
        entity.m_146926_(pitch);
        entity.m_5616_(yaw);
        entity.f_20883_ = yaw;
    }

    /**
     * Looks for another player within a box 32 blocks around the morph who passes the listed
     * checks and MorphTools.canHit, and keeps the one with the smallest squared distance. Starting
     * best at 32 squared leaves out players in the box corners beyond 32 blocks.
     */
    private static @Nullable Player nearestPlayer(ServerPlayer player) {
        Player nearest = null;
        double best = 32 * 32;
        for (Player other : player.m_9236_().m_6443_(Player.class, player.m_20191_().m_82400_(32.0), p -> p != player && p.m_6084_() && !p.m_213877_() && !p.m_7500_() && !p.m_5833_() && MorphTools.canHit(player, p))) {
            double distance = player.m_20280_(other);
            if (distance < best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Three stomps at 52, 76 and 102, each with a radius indicator 17 ticks earlier and a
     * blastwave 2 ticks earlier, with sound pitches of 1.0, 1.2 and 0.8. In AQUA each stomp also
     * fires four homing bolts 5 ticks apart, and in FIRE the last stomp opens portals aimed from
     * the tracked movement.
     */
    private static void tailStomp(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        // Target movement is sampled on every frame so the velocity tracker has history when the
        // portals need it. The history is cleared only after the FIRE portals.
        ZaevorathTargetVelocityTracker.trackTargetMovement(z);
        Vec3 tail = tailPosition(z);
        float radius = 30f;

        if (t == 5) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_SHORT_GROWL_TENSE.get(), z.m_5720_(), 6.0f, 1.0f);
        }
        if (t == 35) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.BOSS_ATTACK_WARNING.get(), z.m_5720_(), 4.0f, 1.0f);
        }

        if (t == 35 || t == 59 || t == 85) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_VERY_SHORT_GROWL.get(), z.m_5720_(), 6.0f, 1.0f);
            radiusIndicator(level, player, z.m_20182_(), radius, 15, z.getShieldColorHex(), true);
            MagicManager.spawnParticles(level, new JumpIndicatorParticleOptions(5f, 10, 3, 4f), z.m_20185_(), z.m_20186_() + 6.0, z.m_20189_(), 1, 0, 0, 0, 0, true);
        }

        if (t == 50 || t == 74 || t == 100) {
            blastwave(level, z, z.getShieldColorVector3f(), radius);
        }

        if (t == 52 || t == 76 || t == 102) {
            stomp(player, z, attack.type, radius);
            ZaevorathAttackHelper.spawnTailStompFlyingBlocksBurst(z, tail);
            ZaevorathAttackHelper.spawnTailStompDustClouds(z, tail);
            ZaevorathAttackHelper.spawnTailStompTremorBlockParticles(z, tail, radius);
            blastwave(level, z, z.getShieldColorVector3f(), radius);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.035f, 8, 0, 5, false);
            float pitch = t == 52 ? 1.0f : t == 76 ? 1.2f : 0.8f;
            level.m_5594_(null, new BlockPos((int) tail.f_82479_, (int) tail.f_82480_, (int) tail.f_82481_), TravelopticsSounds.ZAEVORATH_STOMP.get(), z.m_5720_(), 6.0f, pitch);
        }

        if (phaseOf(player) == AQUA
            && (t == 52 || t == 57 || t == 62 || t == 67 || t == 76 || t == 81 || t == 86 || t == 91 || t == 102 || t == 107 || t == 112 || t == 117)) {
            ZaevorathAttackHelper.spawnHomingCatalyticBolt(z, attack.target);
        }
        if (t == 102 && phaseOf(player) == FIRE) {
            ZaevorathAttackHelper.spawnTailStompCatalyticPortals(z, attack.target);
            ZaevorathTargetVelocityTracker.clearHistory(z);
        }
    }

    /**
     * Same as phase, so reading it never creates a State.
     */
    private static int phaseOf(ServerPlayer player) {
        return phase(player);
    }

    /**
     * A point 3.5 blocks along the cross product of the flattened heading with straight up, and
     * 0.5 above the boss entity. It is where the tail stomp's effects and sound are placed.
     */
    private static Vec3 tailPosition(ZaevorathBossEntity z) {
        Vec3 look = z.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
        Vec3 right = flat.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        return z.m_20182_().m_82549_(right.m_82490_(3.5)).m_82520_(0.0, 0.5, 0.0);
    }

    /**
     * A single stomp at 40, centred on the boss entity itself, after a growl at 5, the indicator
     * and warning at 23 and a blastwave at 38.
     */
    private static void magmaStomp(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        Vec3 at = z.m_20182_();
        float radius = 30f;

        if (t == 5) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_SHORT_GROWL.get(), z.m_5720_(), 6.0f, 1.0f);
        }
        if (t == 23) {
            radiusIndicator(level, player, z.m_20182_(), radius, 15, z.getShieldColorHex(), true);
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.BOSS_ATTACK_WARNING.get(), z.m_5720_(), 4.0f, 1.0f);
            MagicManager.spawnParticles(level, new JumpIndicatorParticleOptions(5f, 6, 3, 5f), z.m_20185_(), z.m_20186_() + 6.0, z.m_20189_(), 1, 0, 0, 0, 0, true);
        }
        if (t == 38) {
            blastwave(level, z, z.getShieldColorVector3f(), radius);
        }

        if (t == 40) {
            stomp(player, z, attack.type, radius);
            ZaevorathAttackHelper.spawnMagmaStompRockFan(z);
            ZaevorathAttackHelper.spawnMagmaStompSpikeCrescent(z);
            ZaevorathAttackHelper.spawnTailStompFlyingBlocksBurst(z, at);
            ZaevorathAttackHelper.spawnTailStompDustClouds(z, at);
            ZaevorathAttackHelper.spawnMagmaStompFireVisuals(z, at);
            ZaevorathAttackHelper.spawnTailStompTremorBlockParticles(z, at, radius);
            blastwave(level, z, z.getShieldColorVector3f(), radius);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.035f, 8, 0, 5, false);
            level.m_5594_(null, new BlockPos((int) at.f_82479_, (int) at.f_82480_, (int) at.f_82481_), TravelopticsSounds.ZAEVORATH_STOMP.get(), z.m_5720_(), 6.0f, 1.0f);
        }
    }

    /**
     * Damage for each foe is the attack attribute times damageMultiplier plus the foe's m_21233_
     * times hpBasedDamage, then scaled by getDevourScaledPostAttack. Example: attribute 20,
     * multiplier 1.5, foe value 40 and hpBased 0.1 give 30 + 4 = 34 before scaling.
     */
    private static void stomp(ServerPlayer player, ZaevorathBossEntity z, AttackType type, float radius) {
        for (LivingEntity foe : ground(player, radius)) {
            float damage = (float)(z.m_21133_(Attributes.f_22281_) * type.damageMultiplier) + (foe.m_21233_() * type.hpBasedDamage);
            MorphTools.hurt(player, foe, z.getDevourScaledPostAttack(damage));
        }
    }

    /**
     * The box reaches radius blocks out on each horizontal side and runs from 1 below to 8 above
     * the morph's feet, so the area is square, not round. Only entities whose feet are less than
     * 0.45 above the morph's feet count, which leaves out those standing higher or in the air
     * above that height.
     */
    private static List<LivingEntity> ground(ServerPlayer player, float radius) {
        AABB box = new AABB(player.m_20185_() - radius, player.m_20186_() - 1.0, player.m_20189_() - radius, player.m_20185_() + radius, player.m_20186_() + 8.0, player.m_20189_() + radius);
        return player.m_9236_().m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_() && MorphTools.canHit(player, e) && e.m_20186_() - player.m_20186_() < 0.45);
    }

    /**
     * Between ticks 30 and 44 the morph turns toward the target. At 45 the current yaw and pitch
     * are locked and held until 84, so the morph tracks the target briefly and then stays fixed.
     */
    private static void laserBreath(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = z.m_146892_();
        if (t == 7) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_CHARGE_LASER.get(), 5.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 15, 10, 10, false);
        }
        if (t >= 30 && t < 45 && attack.target != null && attack.target.m_6084_()) {
            aimAt(player, z, attack.target);
        }
        if (t == 45) {
            attack.lockedYaw = player.m_6080_();
            attack.lockedPitch = player.m_146909_();
        }
        if (t >= 45 && t < 85) {
            face(player, z, attack.lockedYaw, attack.lockedPitch);
        }
        // aimAt runs before this block on tick 30, so beamYaw and beamPitch already point at the
        // target when the beam is built. The beam gets the shield element's ordinal.
        if (t == 30) {
            float damage = z.getDevourScaledPostAttack((float)(z.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier));
            CatalyticBeamEntity beam = new CatalyticBeamEntity(TravelopticsEntities.CATALYTIC_BEAM.get(), level, z, eye.f_82479_, eye.f_82480_, eye.f_82481_, beamYaw(z), beamPitch(z), 30, 90.0f, damage, attack.type.hpBasedDamage, z.getShieldElement().ordinal());
            level.m_7967_(beam);
            ZaevorathAttackHelper.spawnLaserAimParticle(z);
        }
        if (t == 37) {
            level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11871_, SoundSource.HOSTILE, 6.0f, 1.0f);
        }
        if (t == 40) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_VERY_SHORT_GROWL.get(), z.m_5720_(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 5, 15, 5, false);
        }
        if (t == 45) {
            z.m_5496_(beamRoar(z), 4.0f, 1.0f);
        }
        if (t == 50) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 20, 0, 40, false);
        }
    }

    /**
     * Any element other than NATURE and AQUA, FIRE included, uses the fire roar.
     */
    private static SoundEvent beamRoar(ZaevorathBossEntity z) {
        return switch (z.getShieldElement()) {
            case NATURE -> TravelopticsSounds.ZAEVORATH_CATALYTIC_BEAM_ROAR_NATURE.get();
            case AQUA -> TravelopticsSounds.ZAEVORATH_CATALYTIC_BEAM_ROAR_AQUA.get();
            default -> TravelopticsSounds.ZAEVORATH_CATALYTIC_BEAM_ROAR_FIRE.get();
        };
    }

    /**
     * At 46 it picks a centre yaw toward the target's eye, or the current yaw when there is no
     * target, and a random direction, and sets up a 120 degree sweep. Ticks 47 to 50 turn from the
     * yaw held at 46 toward the start in fifths, using the difference passed through m_14177_, and
     * ticks 51 to 80 pass the progress, start and end to m_14179_. Example: centre 90 and a
     * left-to-right sweep give a start of 30 and an end of 150.
     */
    private static void sweepingLaserBreath(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = z.m_146892_();
        if (t == 7) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_CHARGE_LASER.get(), 5.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 15, 10, 10, false);
            TravelopticsMessages.sendImplosionBurstToRange(level, z.m_20182_().m_82520_(0, z.m_20206_() / 2.0f, 0), 64.0, 15f, 13, z.getShieldColorHex());
        }
        if (t == 30) {
            float damage = z.getDevourScaledPostAttack((float)(z.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier));
            CatalyticEruptionBeamEntity beam = new CatalyticEruptionBeamEntity(TravelopticsEntities.CATALYTIC_ERUPTION_BEAM.get(), level, z, eye.f_82479_, eye.f_82480_, eye.f_82481_, beamYaw(z), beamPitch(z), 30, 90.0f, damage, attack.type.hpBasedDamage, z.getShieldElement().ordinal(), 200);
            level.m_7967_(beam);
            ZaevorathAttackHelper.spawnLaserAimParticle(z);
        }
        if (t == 37) {
            level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11871_, SoundSource.HOSTILE, 6.0f, 1.0f);
        }
        if (t == 40) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_VERY_SHORT_GROWL.get(), z.m_5720_(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 5, 15, 5, false);
        }
        if (t == 45) {
            z.m_5496_(beamRoar(z), 4.0f, 1.0f);
        }
        if (t == 46) {
            float center = player.m_6080_();
            if (attack.target != null) {
                Vec3 to = attack.target.m_146892_().m_82546_(z.m_146892_());
                center = (float)(Mth.m_14136_(to.f_82481_, to.f_82479_) * (180 / Math.PI)) - 90.0f;
            }
            boolean leftToRight = z.m_217043_().m_188499_();
            attack.sweepStartYaw = center + (leftToRight ? -60f : 60f);
            attack.sweepEndYaw = center + (leftToRight ? 60f : -60f);
            attack.sweepWindUpYaw = player.m_6080_();
        }
        if (t > 46 && t < 51) {
            // windUp reaches only 0.8 at tick 50, and tick 51 then begins the sweep exactly at the
            // start yaw.
            float windUp = (t - 46) / 5f;
            face(player, z, attack.sweepWindUpYaw + Mth.m_14177_(attack.sweepStartYaw - attack.sweepWindUpYaw) * windUp, pitchTo(player, z, attack.target));
        }
        if (t >= 51 && t <= 80) {
            float progress = (t - 51) / 29f;
            face(player, z, Mth.m_14179_(progress, attack.sweepStartYaw, attack.sweepEndYaw), pitchTo(player, z, attack.target));
        }
        if (t == 50) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 20, 0, 40, false);
        }
    }

    /**
     * The beam spawns at 30 and the current aim is locked. From 30 to 49 the pitch is pulled
     * toward -80 by a squared factor, from 50 to 80 it is held at -80, and from 81 to 95 it
     * returns toward the target's pitch, or the current pitch without a target. The block blast
     * and rain fields land at 80.
     */
    private static void deluge(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = z.m_146892_();
        if (t == 7) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_CHARGE_LASER.get(), 5.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 15, 10, 10, false);
            TravelopticsMessages.sendImplosionBurstToRange(level, z.m_20182_().m_82520_(0, z.m_20206_() / 2.0f, 0), 64.0, 15f, 13, z.getShieldColorHex());
        }
        if (t == 30) {
            // Unlike the other beams, this one scales the hp-based damage through
            // getDevourScaledPostAttack as well as the flat damage.
            float damage = (float)(z.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier);
            AquaQuakeBeamEntity beam = new AquaQuakeBeamEntity(TravelopticsEntities.AQUA_QUAKE_BEAM.get(), level, z, eye.f_82479_, eye.f_82480_, eye.f_82481_, beamYaw(z), beamPitch(z), 30, 90.0f, z.getDevourScaledPostAttack(damage), z.getDevourScaledPostAttack(attack.type.hpBasedDamage));
            level.m_7967_(beam);
            ZaevorathAttackHelper.spawnLaserAimParticle(z);
            attack.lockedYaw = player.m_6080_();
            attack.lockedPitch = player.m_146909_();
        }
        if (t == 32) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_SHORT_GROWL.get(), z.m_5720_(), 5.0f, 1.0f);
        }
        if (t == 37) {
            level.m_6263_(null, eye.f_82479_, eye.f_82480_, eye.f_82481_, SoundEvents.f_11871_, z.m_5720_(), 6.0f, 1.0f);
        }
        if (t >= 30 && t < 50) {
            float tilt = (t - 30) / 20f;
            tilt *= tilt;
            attack.lockedPitch = Mth.m_14179_(tilt, attack.lockedPitch, -80.0f);
            face(player, z, attack.lockedYaw, attack.lockedPitch);
        }
        if (t == 42) {
            TravelopticsMessages.sendLetterboxToRange(player, 33, 2, 5, 0.12f, 64.0);
        }
        if (t == 45) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_CATALYTIC_BEAM_NOROAR_AQUA.get(), 4.0f, 1.0f);
        }
        if (t >= 50 && t <= 80) {
            face(player, z, attack.lockedYaw, -80.0f);
        }
        if (t == 50) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 20, 0, 40, false);
        }
        if (t == 75) {
            MagicManager.spawnParticles(level, new AnimatedStarLunaParticleOptions(12.5f, 5), z.m_20185_(), z.m_20186_() + 15.0, z.m_20189_(), 1, 0, 0, 0, 0, true);
        }
        if (t == 80) {
            ZaevorathAttackHelper.spawnDelugeBlockBlast(z);
            ZaevorathAttackHelper.spawnDelugeRainFields(z);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.035f, 8, 0, 5, false);
            TravelopticsMessages.sendExplosionBurstToRange(level, z.m_20182_().m_82520_(0, 21, 0), 64.0, 20f, 10, z.getShieldColorHex(), true, 30f, z.getShieldColorHex());
            level.m_6263_(null, z.m_20185_(), z.m_20186_() + 20.0, z.m_20189_(), TravelopticsSounds.ZAEVORATH_HEAD_SLAM.get(), z.m_5720_(), 4.0f, 0.85f);
            level.m_6263_(null, z.m_20185_(), z.m_20186_() + 20.0, z.m_20189_(), SoundEvents.f_11913_, z.m_5720_(), 2.5f, 0.9f);
        }
        // reset = 1 - (1 - r)^2, so at r 0.5 it is already 0.75 and most of the return happens
        // early.
        if (t >= 81 && t <= 95) {
            float reset = (t - 81) / 14f;
            reset = 1.0f - (1.0f - reset) * (1.0f - reset);
            face(player, z, attack.lockedYaw, Mth.m_14179_(reset, -80.0f, pitchTo(player, z, attack.target)));
        }
    }

    /**
     * Aimed strikes come at 10 and every 20 ticks from 50 to 170. Random strikes come every 5
     * ticks up to 61, every 3 up to 110 and every 2 up to 170, and the charging trails grow from 1
     * to 3 per tick across the same three stages.
     */
    private static void catalyticStrike(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        ZaevorathTargetVelocityTracker.trackTargetMovement(z);
        float radius = 32f;
        if (t == 1) {
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 0.7f, 20, 155, 20, false);
            z.m_5496_(TravelopticsSounds.ZAEVORATH_CATALYTIC_STRIKE_SEQUENCE.get(), 5.0f, 1.0f);
        }
        if (t == 50 || t == 70 || t == 90 || t == 110 || t == 130 || t == 150 || t == 170) {
            ZaevorathAttackHelper.spawnCatalyticStrike(z, attack.target);
        }
        // The else-if chain puts each tick in exactly one stage, so the boundary ticks 61 and 110
        // belong to the earlier stage.
        if (t >= 10 && t <= 61 && t % 5 == 0) {
            ZaevorathAttackHelper.spawnRandomCatalyticStrike(z);
        } else if (t > 61 && t <= 110 && t % 3 == 0) {
            ZaevorathAttackHelper.spawnRandomCatalyticStrike(z);
        } else if (t > 110 && t <= 170 && t % 2 == 0) {
            ZaevorathAttackHelper.spawnRandomCatalyticStrike(z);
        }
        if (t == 10) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.007f, 51, 10, 10, false);
            ZaevorathAttackHelper.spawnCatalyticStrike(z, attack.target);
        }
        // Paired blastwaves two ticks apart mark the change into the second and third stages.
        if (t == 61 || t == 63 || t == 110 || t == 112) {
            blastwave(level, z, z.getShieldColorVector3f(), radius);
        }
        if (t == 61) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 49, 10, 10, false);
        }
        if (t == 110) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.009f, 60, 10, 30, false);
        }
        if (t >= 10 && t <= 170) {
            int count = t <= 61 ? 1 : t <= 110 ? 2 : 3;
            ZaevorathAttackHelper.spawnInwardChargingTrailSphere(z, count, 7.0, 18.0);
            ZaevorathAttackHelper.spawnFallingBlockSingle(z);
            if (t % 8 == 0) {
                blastwave(level, z, z.getShieldColorVector3f(), 24f);
            }
        }
        if (t == 194) {
            ZaevorathTargetVelocityTracker.clearHistory(z);
        }
    }

    /**
     * Fires a homing bolt on ticks 5, 9 and so on up to 37, where t % 4 is 1, nine bolts in all.
     * It then clears the velocity history at 50.
     */
    private static void shootCatalyticBolt(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ZaevorathTargetVelocityTracker.trackTargetMovement(z);
        if (t == 1) {
            TOScreenShakeEntity.createScreenShake(player.m_284548_(), z.m_20182_(), 64.0f, 0.008f, 30, 10, 10, false);
        }
        if (t == 5) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_SHORT_ROAR.get(), 4.0f, 1.0f);
        }
        if (t >= 5 && t <= 40 && t % 4 == 1) {
            ZaevorathAttackHelper.spawnHomingCatalyticBolt(z, attack.target);
        }
        if (t == 50) {
            ZaevorathTargetVelocityTracker.clearHistory(z);
        }
    }

    /**
     * From 48 the morph takes damage only from head entities for 237 ticks, which ends at about
     * 285, where the reappearance effects play. Burrowed heads rise every 35 ticks from 50 to 240,
     * six in all. Bolts come every 8 ticks, or every 4 while the target stands more than 4.5
     * blocks above the boss entity.
     */
    private static void burrowedStrike(ServerPlayer player, State state, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        if (t >= 0 && t <= 240) {
            ZaevorathTargetVelocityTracker.trackTargetMovement(z);
        }
        if (t == 1) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_SHORT_ROAR_2.get(), 6.0f, 1.2f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.015f, 45, 15, 10, false);
        }
        if (t == 10) {
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 0.7f, 5, 20, 15, false);
        }
        if (t >= 10 && t <= 40) {
            ZaevorathAttackHelper.spawnChargingTrailSphere(z, 1, 7.0, 15.0);
        }
        // Screen shakes start at 45 and come every 60 ticks: 45, 105, 165, 225 and 285.
        if (t >= 45 && t <= 280 && (t - 45) % 60 == 0) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 61, 0, 0, false);
        }
        if (t == 25) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_BURROW_STRIKE_LOOP.get(), z.m_5720_(), 6.0f, 1.0f);
        }
        if (t == 48) {
            z.m_5496_(TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.02f, 10, 0, 5, false);
            ZaevorathAttackHelper.spawnInvisParticles(z);
            TravelopticsMessages.sendExplosionBurstToRange(level, z.m_20182_(), 64.0, 15f, 12, z.getShieldColorHex(), true, 20f, z.getShieldColorHex());
            state.onlyHeadDamage = 237;
        }
        if (t >= 50 && t <= 240 && (t - 50) % 35 == 0) {
            ZaevorathAttackHelper.spawnBurrowedHead(z, attack.target);
        }
        // With no target the height is 0, so the bolts use the slower interval of 8.
        double height = attack.target != null ? attack.target.m_20186_() - z.m_20186_() : 0.0;
        int every = height > 4.5 ? 4 : 8;
        if (t >= 50 && t <= 240 && (t - 50) % every == 0) {
            ZaevorathAttackHelper.spawnBurrowedStrikeBolt(z, attack.target);
        }
        if (t >= 48 && t <= 285) {
            ZaevorathAttackHelper.spawnFallingBlockSingle(z);
            ZaevorathAttackHelper.spawnBurrowEarthquakeParticles(z);
        }
        if (t == 285) {
            z.m_5496_(TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 4.0f, 0.8f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.02f, 10, 0, 25, false);
            ZaevorathAttackHelper.spawnInvisParticles(z);
        }
        if (t == 299) {
            ZaevorathTargetVelocityTracker.clearHistory(z);
        }
    }

    /**
     * Charge visuals play every other tick up to 85. At 65 a RadioactiveTreeEntity is placed at
     * the target's horizontal position and the boss entity's height, turned by the boss-to-target
     * angle, with 1.5 times the attack attribute as damage. If there is no living target at 65, no
     * tree is made and the attack does no damage.
     */
    private static void descentOfDecay(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = attack.target;
        if (t >= 1 && t <= 85 && t % 2 == 0) {
            ZaevorathDescentOfDecayAnimatedParticle.descentChargeAnimation(z, t);
        }
        if (t == 1) {
            portal(level, z, z.getShieldColorHex(), 130);
            TravelopticsMessages.sendChromaticAberrationToRange(player, z.m_20182_(), 48.0f, 1.2f, 50, 20, 40, true);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.025f, 8, 0, 5, false);
            level.m_6263_(null, z.m_20185_(), z.m_20186_() + 21.0, z.m_20189_(), SoundEvents.f_11860_, z.m_5720_(), 4.0f, 1.0f);
        }
        // The warning is shown only while the boss entity reports that it has not shown the
        // mini-ultimate warning.
        if (t == 10 && !z.hasShownMiniUltimateWarning()) {
            TravelopticsMessages.sendBossMessageToRange(player, Component.m_237115_("entity.traveloptics.message.zaevorath.channeling_descent_of_decay"), TravelopticsColors.rgbToARGB(z.getShieldColorHex(), 0.5f), 120, 32.0, false);
        }
        if (t == 18) {
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.015f, 30, 15, 15, false);
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 1.0f, 15, 30, 15, false);
        }
        if (t == 20) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_LONG_ROAR_2.get(), 4.0f, 1.0f);
        }
        if (t == 65 && target != null && target.m_6084_()) {
            Vec3 boss = z.m_20182_();
            double dx = target.m_20185_() - boss.f_82479_;
            double dz = target.m_20189_() - boss.f_82481_;
            float yRot = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0f;
            float damage = z.getDevourScaledPostAttack((float) z.m_21133_(Attributes.f_22281_) * 1.5f);
            RadioactiveTreeEntity tree = new RadioactiveTreeEntity(level, z, target.m_20185_(), boss.f_82480_, target.m_20189_(), yRot, damage, z.getDevourScaledPostAttack(1.0f), 18f);
            level.m_7967_(tree);
            level.m_6263_(null, z.m_20185_(), z.m_20186_(), z.m_20189_(), TravelopticsSounds.ZAEVORATH_VERY_SHORT_GROWL.get(), SoundSource.HOSTILE, 4.0f, 1.0f);
        }
    }

    /**
     * Portal and heat haze come at 35 and vanish effects at 44. Eruption rings and arms follow
     * from 50 to 60 in 4, then 4 more, then 8 directions, and a 26-block indicator appears at 65.
     * The only direct damage here is a 26-block ground stomp at 83.
     */
    private static void reappearanceOfRuin(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        if (t == 1) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_LONG_ROAR.get(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 45, 15, 10, false);
        }
        if (t == 10) {
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 1.0f, 5, 20, 15, false);
            if (!z.hasShownMiniUltimateWarning()) {
                TravelopticsMessages.sendBossMessageToRange(player, Component.m_237115_("entity.traveloptics.message.zaevorath.channeling_reappearance_of_ruin"), TravelopticsColors.rgbToARGB(z.getShieldColorHex(), 0.5f), 120, 32.0, false);
            }
        }
        if (t == 35) {
            portal(level, z, z.getShieldColorHex(), 90);
            TravelopticsMessages.sendHeatHazeToRange(player, z.m_20182_(), 32.0f, 1.0f, 20, 20, 20, false);
            level.m_6263_(null, z.m_20185_(), z.m_20186_() + 21.0, z.m_20189_(), SoundEvents.f_11860_, z.m_5720_(), 4.0f, 1.0f);
        }
        if (t == 44) {
            z.m_5496_(TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 5, 0, 2, false);
            ZaevorathAttackHelper.spawnInvisParticles(z);
            TravelopticsMessages.sendExplosionBurstToRange(level, z.m_20182_(), 64.0, 15f, 12, z.getShieldColorHex(), true, 20f, z.getShieldColorHex());
            TravelopticsMessages.sendLetterboxToRange(player, 20, 15, 5, 0.12f, 64.0);
        }
        if (t == 50) {
            ZaevorathAttackHelper.spawnEruptionRing(z);
        }
        if (t == 55) {
            ZaevorathAttackHelper.spawnEruptionLineArms(z, new double[]{0, 90.0, 180.0, 270.0});
        }
        if (t == 57) {
            ZaevorathAttackHelper.spawnEruptionLineArms(z, new double[]{45.0, 135.0, 225.0, 315.0});
        }
        if (t == 60) {
            ZaevorathAttackHelper.spawnEruptionLineArms(z, new double[]{22.5, 67.5, 112.5, 157.5, 202.5, 247.5, 292.5, 337.5});
        }
        if (t == 65) {
            radiusIndicator(level, player, z.m_20182_(), 26.0f, 15, z.getShieldColorHex(), false);
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.BOSS_ATTACK_WARNING.get(), z.m_5720_(), 4.0f, 1.0f);
            MagicManager.spawnParticles(level, new JumpIndicatorPurpleParticleOptions(7.5f, 8, 3, 6f), z.m_20185_(), z.m_20186_() + 7.5, z.m_20189_(), 1, 0, 0, 0, 0, true);
        }
        if (t == 75) {
            TravelopticsMessages.sendImpactFrameToRange(player, 64.0f, TravelopticsImpactFramePresets.sequence(TravelopticsImpactFramePresets.FIRE_SHADOWS, TravelopticsImpactFramePresets.FIRE_TONES));
            MagicManager.spawnParticles(level, new AnimatedStarFireParticleOptions(12.5f, 5), z.m_20185_(), z.m_20186_() + 9.0, z.m_20189_(), 1, 0, 0, 0, 0, true);
        }
        if (t == 81) {
            blastwave(level, z, z.getShieldColorVector3f(), 26f);
        }
        if (t == 83) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_CATALYTIC_BLAST_FIRE.get(), 6.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.045f, 8, 0, 2, false);
            ZaevorathAttackHelper.spawnReappearanceImpactEffects(z);
            blastwave(level, z, z.getShieldColorVector3f(), 26f);
            stomp(player, z, attack.type, 26f);
        }
    }

    /**
     * The lunar colour is set at 1, and its stop is scheduled 80 ticks later through lunarUntil,
     * which tick enforces even after the attack ends. At 10 a WaningMoonEntity is spawned 22
     * blocks above the boss entity with bolt damage of 1.5 times the attack attribute, aimed at
     * the target when there is one. Tsunami indicators come at 20 and the ring at 40.
     */
    private static void riftOfTheWaningMoon(ServerPlayer player, State state, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = attack.target;
        if (t >= 1 && t <= 85 && t % 2 == 0) {
            ZaevorathRiftOfWaningMoonAnimatedParticle.riftChargeAnimation(z, t);
        }
        if (t == 1) {
            portal(level, z, 0xAFAED7, 130);
            z.setTimedLunarColor(60, 20);
            state.lunarUntil = state.age + 80;
            level.m_6263_(null, z.m_20185_(), z.m_20186_() + 21.0, z.m_20189_(), SoundEvents.f_11860_, z.m_5720_(), 4.0f, 1.0f);
        }
        if (t == 10) {
            if (!z.hasShownMiniUltimateWarning()) {
                TravelopticsMessages.sendBossMessageToRange(player, Component.m_237115_("entity.traveloptics.message.zaevorath.channeling_rift_of_the_waning_moon"), TravelopticsColors.rgbToARGB(z.getShieldColorHex(), 0.5f), 120, 64.0, false);
            }
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.01f, 10, 20, 40, false);
            WaningMoonEntity moon = new WaningMoonEntity(TravelopticsEntities.WANING_MOON.get(), level);
            moon.m_6034_(z.m_20185_(), z.m_20186_() + 22.0, z.m_20189_());
            moon.setBoltDamage(z.getDevourScaledPostAttack((float) z.m_21133_(Attributes.f_22281_) * 1.5f));
            moon.setBoltHpDamage(z.getDevourScaledPostAttack(1.0f));
            if (target != null) {
                moon.setTarget(target);
            }
            moon.m_5602_(z);
            level.m_7967_(moon);
        }
        if (t == 20) {
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 1.0f, 15, 30, 15, false);
            z.m_5496_(TravelopticsSounds.ZAEVORATH_LONG_ROAR_2.get(), 4.0f, 1.0f);
            ZaevorathAttackHelper.spawnTsunamiRingIndicators(z, 10, 20);
        }
        if (t == 30) {
            level.m_6263_(null, z.m_20185_(), z.m_20186_() + 21.0, z.m_20189_(), TravelopticsSounds.TSUNAMI_CAST.get(), z.m_5720_(), 6.0f, 1.0f);
        }
        if (t == 40) {
            ZaevorathAttackHelper.spawnTsunamiRing(z, 10);
        }
    }

    /**
     * The morph aims at the target on ticks 1 to 15. At 19 it fires one catalytic ball from 2.5
     * blocks ahead along the flattened heading and 1.2 above m_20188_, and then clears the
     * velocity history.
     */
    private static void basicRanged(ServerPlayer player, Attack attack, ZaevorathBossEntity z, int t) {
        ServerLevel level = player.m_284548_();
        ZaevorathTargetVelocityTracker.trackTargetMovement(z);
        LivingEntity target = attack.target;
        if (t >= 1 && t <= 15 && target != null && target.m_6084_()) {
            aimAt(player, z, target);
        }
        if (t == 5) {
            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_VERY_SHORT_GROWL.get(), z.m_5720_(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.008f, 5, 5, 5, false);
        }

        if (t == 19) {
            Vec3 flat = new Vec3(z.m_20154_().f_82479_, 0.0, z.m_20154_().f_82481_).m_82541_();
            Vec3 from = new Vec3(z.m_20185_(), z.m_20188_() + 1.2, z.m_20189_()).m_82549_(flat.m_82490_(2.5));
            Vec3 direction;
            // The aim leads the target by its average tracked velocity times 0.45 times the
            // distance. Example: 20 blocks and a velocity of (0.2, 0, 0) move the aim point 1.8
            // blocks along x. With no living target, the ball flies along m_20154_.
            if (target != null && target.m_6084_()) {
                Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
                Vec3 velocity = ZaevorathTargetVelocityTracker.getAverageTargetVelocity(z);
                double travel = from.m_82554_(center) / 1.0;
                direction = center.m_82549_(velocity.m_82490_(travel * 0.45)).m_82546_(from).m_82541_();
            } else {
                direction = z.m_20154_();
            }

            int[] rgb = TOGeneralUtils.hexToRGB255(z.getShieldColorHex());
            float yaw = (float) Math.toRadians(-z.m_6080_());
            float yaw2 = (float) Math.toRadians(-z.m_6080_() + 180f);
            // Two ring particles with opposite yaws, 180 degrees apart, tinted with the shield
            // colour.
            level.m_8767_(new RingParticleOptions(yaw, 0f, 5, rgb[0], rgb[1], rgb[2], 1f, 60f, false, RingParticle.EnumRingBehavior.GROW.ordinal()), z.m_20185_(), z.m_20188_() + 2.0, z.m_20189_(), 0, 0, 0, 0, 1);
            level.m_8767_(new RingParticleOptions(yaw2, 0f, 5, rgb[0], rgb[1], rgb[2], 1f, 60f, false, RingParticle.EnumRingBehavior.GROW.ordinal()), z.m_20185_(), z.m_20188_() + 2.0, z.m_20189_(), 0, 0, 0, 0, 1);

            CatalyticBallEntity ball = new CatalyticBallEntity(level, z);
            ball.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
            ball.setScale(1.5f);
            ball.setScreenshake(true);
            ball.setElement(z.getShieldElement().ordinal());
            ball.setExplosionRadius(5.0f);
            ball.setDamage(z.getDevourScaledPostAttack((float)(z.m_21133_(Attributes.f_22281_) * attack.type.damageMultiplier)));
            ball.setHpDamage(z.getDevourScaledPostAttack(attack.type.hpBasedDamage));
            ball.m_20256_(direction.m_82490_(1.0));
            level.m_7967_(ball);

            level.m_5594_(null, z.m_20183_(), TravelopticsSounds.ZAEVORATH_BITE.get(), z.m_5720_(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.015f, 5, 0, 2, false);
            ZaevorathTargetVelocityTracker.clearHistory(z);
        }
    }

    /**
     * When the type has hit boxes and one exists for this tick, every foe inside it is hit.
     * Otherwise only the attack target is hit, and only if it is present, m_21224_ is false, it
     * was not devoured, and it is within attackRange of the morph, compared squared.
     */
    private static void melee(ServerPlayer player, Attack attack, ZaevorathBossEntity z, @Nullable ZaevorathAttackGoal.MultiHitBoxConfig boxes) {
        AttackType type = attack.type;
        ZaevorathAttackGoal.HitBoxConfig box = boxes != null && boxes.hasHitBoxes() ? boxes.getHitBoxForTimestamp(attack.tick) : null;
        if (box != null) {
            for (LivingEntity foe : inBox(player, box)) {
                blow(player, z, foe, type);
            }
            return;
        }

        LivingEntity target = attack.target;
        if (target == null || target.m_21224_() || attack.devoured) {
            return;
        }
        if (player.m_20280_(target) <= type.attackRange * type.attackRange) {
            blow(player, z, target, type);
        }
    }

    /**
     * Damage follows the same formula as stomp. Lifesteal heals the morph by damage times
     * type.lifesteal unless TOGeneralUtils reports that the foe is blocking the player, and heals
     * of 0 or less are skipped. f_19802_ is set to 0 after every hit.
     */
    private static void blow(ServerPlayer player, ZaevorathBossEntity z, LivingEntity foe, AttackType type) {
        float damage = z.getDevourScaledPostAttack((float)(z.m_21133_(Attributes.f_22281_) * type.damageMultiplier) + (foe.m_21233_() * type.hpBasedDamage));
        if (!TOGeneralUtils.isPlayerActuallyBlocking(foe, player)) {
            float heal = damage * type.lifesteal;
            if (heal > 0) {
                player.m_5634_(heal);
            }
        }
        MorphTools.hurt(player, foe, damage);
        foe.f_19802_ = 0;
    }

    /**
     * Builds a box oriented with the morph. forward is the flattened look direction, and the yaw
     * vector from m_146908_ is used when that direction is nearly zero. The centre is shifted by
     * the box's offsets. A square AABB with half the box's diagonal as its reach gathers
     * candidates: a box 6 deep and 8 wide gives a reach of 5. A candidate counts if its feet,
     * middle or top lies inside.
     */
    private static List<LivingEntity> inBox(ServerPlayer player, ZaevorathAttackGoal.HitBoxConfig box) {
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        forward = forward.m_82556_() < 1e-6 ? Vec3.m_82498_(0.0f, player.m_146908_()) : forward.m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        Vec3 middle = player.m_20182_().m_82549_(forward.m_82490_(box.forwardOffset)).m_82549_(right.m_82490_(box.sideOffset)).m_82520_(0.0, box.upOffset, 0.0);
        double reach = Math.sqrt(box.forward * box.forward + box.width * box.width) / 2.0;
        AABB broad = new AABB(middle.f_82479_ - reach, middle.f_82480_ - box.height / 2.0, middle.f_82481_ - reach, middle.f_82479_ + reach, middle.f_82480_ + box.height / 2.0, middle.f_82481_ + reach);
        Vec3 facing = forward;
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity e : player.m_9236_().m_6443_(LivingEntity.class, broad, e -> e != player && e.m_6084_() && MorphTools.canHit(player, e))) {
            if (inside(e.m_20182_(), middle, facing, right, box) || inside(e.m_20182_().m_82520_(0.0, e.m_20206_() / 2.0, 0.0), middle, facing, right, box) || inside(e.m_20182_().m_82520_(0.0, e.m_20206_(), 0.0), middle, facing, right, box)) {
                found.add(e);
            }
        }
        return found;
    }

    /**
     * Projects the offset onto forward and right and compares each with half the box size, while
     * the height uses the raw vertical offset. Example: in a box 6 deep and 4 wide, a point 2.5
     * ahead and 1.5 to the right is inside, but one 3.5 ahead is not.
     */
    private static boolean inside(Vec3 point, Vec3 middle, Vec3 forward, Vec3 right, ZaevorathAttackGoal.HitBoxConfig box) {
        Vec3 local = point.m_82546_(middle);
        return Math.abs(local.m_82526_(forward)) <= box.forward / 2.0 && Math.abs(local.m_82526_(right)) <= box.width / 2.0 && Math.abs(local.f_82480_) <= box.height / 2.0;
    }

    /**
     * Yaw and pitch from the morph's eye toward the target's eye, applied through face.
     */
    private static void aimAt(ServerPlayer player, ZaevorathBossEntity z, LivingEntity target) {
        Vec3 to = target.m_146892_().m_82546_(z.m_146892_());
        float yaw = (float)(Mth.m_14136_(to.f_82481_, to.f_82479_) * (180 / Math.PI)) - 90.0f;
        float pitch = (float)-(Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180 / Math.PI));
        face(player, z, yaw, pitch);
    }

    /**
     * Without a target the current pitch is kept, so sweeps and the deluge return do not tilt.
     */
    private static float pitchTo(ServerPlayer player, ZaevorathBossEntity z, @Nullable LivingEntity target) {
        if (target == null) {
            return player.m_146909_();
        }
        Vec3 to = target.m_146892_().m_82546_(z.m_146892_());
        return (float)-(Mth.m_14136_(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)) * (180 / Math.PI));
    }

    /**
     * The same angles go to both the player and the boss entity. When f_8906_ is set, m_9780_ is
     * called with the current position and the X, Y and Z relative flags; when it is null, only
     * that call is skipped.
     */
    private static void face(ServerPlayer player, ZaevorathBossEntity z, float yaw, float pitch) {
        float wrapped = Mth.m_14177_(yaw);
        player.m_146922_(wrapped);
        player.m_146926_(pitch);
        player.m_5616_(wrapped);
        if (player.f_8906_ != null) {
            player.f_8906_.m_9780_(player.m_20185_(), player.m_20186_(), player.m_20189_(), wrapped, pitch, EnumSet.of(RelativeMovement.X, RelativeMovement.Y, RelativeMovement.Z));
        }
        z.m_146922_(wrapped);
        z.m_146926_(pitch);
        z.m_5616_(wrapped);
        z.m_5618_(wrapped);
    }

    /**
     * Boss yaw plus 90 degrees, in radians: a yaw of 0 gives about 1.571.
     */
    private static float beamYaw(ZaevorathBossEntity z) {
        return (float)((z.m_6080_() + 90.0f) * Math.PI / 180.0);
    }

    /**
     * The negated pitch in radians: a pitch of 30 gives about -0.524.
     */
    private static float beamPitch(ZaevorathBossEntity z) {
        return (float)(-z.m_146909_() * Math.PI / 180.0);
    }

    /**
     * Placed 0.165 above the boss entity's feet.
     */
    private static void blastwave(ServerLevel level, ZaevorathBossEntity z, Vector3f color, float radius) {
        MagicManager.spawnParticles(level, new BlastwaveParticleOptions(color, radius), z.m_20185_(), z.m_20186_() + 0.165f, z.m_20189_(), 1, 0, 0, 0, 0, true);
    }

    /**
     * reverse is set only when asked for; reappearance is the only caller that leaves it off.
     */
    private static void radiusIndicator(ServerLevel level, ServerPlayer player, Vec3 at, float radius, int duration, int color, boolean reverse) {
        AttackIndicatorRadiusEntity indicator = new AttackIndicatorRadiusEntity(TravelopticsEntities.ATTACK_INDICATOR_RADIUS.get(), level);
        indicator.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        indicator.setRadius(radius);
        indicator.setDuration(duration);
        indicator.setColor(color);
        if (reverse) {
            indicator.setReverse(true);
        }
        indicator.setFading(true, true);
        level.m_7967_(indicator);
    }

    /**
     * Always 21 blocks above the boss entity with a radius of 26, the same height the portal
     * sounds are played from.
     */
    private static void portal(ServerLevel level, ZaevorathBossEntity z, int color, int duration) {
        EndPortalVisualEntity portal = new EndPortalVisualEntity(TravelopticsEntities.END_PORTAL_VISUAL.get(), level);
        portal.m_6034_(z.m_20185_(), z.m_20186_() + 21.0, z.m_20189_());
        portal.setRadius(26.0f);
        portal.setDuration(duration);
        portal.setColor(color);
        portal.setOwner(z);
        level.m_7967_(portal);
    }

    /**
     * Each trail uses one random direction from the boss entity's mid-height, with phi taken from
     * acos(2u - 1), and runs between the inner and outer radius along that direction; inward runs
     * from outer to inner. Example: u 0.5 gives phi of 90 degrees, a point on the horizontal
     * circle.
     */
    private static void chargingTrails(ServerPlayer player, ZaevorathBossEntity z, int count, double inner, double outer, Vector3f color, boolean inward) {
        Vec3 center = z.m_20182_().m_82520_(0.0, z.m_20206_() / 2.0, 0.0);
        for (int i = 0; i < count; i++) {
            double theta = z.m_217043_().m_188500_() * Math.PI * 2.0;
            double phi = Math.acos(2.0 * z.m_217043_().m_188500_() - 1.0);
            double sinPhi = Math.sin(phi);
            Vec3 outerPoint = center.m_82520_(outer * sinPhi * Math.cos(theta), outer * sinPhi * Math.sin(theta), outer * Math.cos(phi));
            Vec3 innerPoint = center.m_82520_(inner * sinPhi * Math.cos(theta), inner * sinPhi * Math.sin(theta), inner * Math.cos(phi));
            Vec3 from = inward ? outerPoint : innerPoint;
            Vec3 to = inward ? innerPoint : outerPoint;
            toAllWhoSee(player, new ClientboundSpawnChargingTrailParticle(color.x, color.y, color.z, 6, true, false, 1.8f, true,
                from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_));
        }
    }

    /**
     * Sends to the players tracking the morph and also, separately, to the morph's own player.
     */
    private static void toAllWhoSee(ServerPlayer player, Object message) {
        TravelopticsMessages.sendToPlayersTrackingEntity(player, message);
        TravelopticsMessages.sendToPlayer(message, player);
    }

    /**
     * True only for a ServerPlayer that has a State and whose existing linked entity is a
     * ZaevorathBossEntity; all three handlers do nothing for anyone else.
     */
    private static boolean is(LivingEntity entity) {
        return entity instanceof ServerPlayer player && STATES.containsKey(player) && TravelOpticsStandIn.existing(player) instanceof ZaevorathBossEntity;
    }

    /**
     * Runs at high priority. It does nothing while TravelOpticsStandIn.forwarding is set or for
     * sources tagged f_268738_. It cancels every hit during transitions and devour. Otherwise it
     * settles the final amount and stores it in CUT for onHurt.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttack(LivingAttackEvent event) {
        if (!is(event.getEntity()) || TravelOpticsStandIn.forwarding) {
            return;
        }
        ServerPlayer player = (ServerPlayer) event.getEntity();
        DamageSource source = event.getSource();
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        State state = state(player);
        if (state.phase == TRANSITION_1 || state.phase == TRANSITION_2 || state.devourActive > 0) {
            event.setCanceled(true);
            return;
        }

        // While burrowed, only hits whose direct entity (m_7640_) is a ZaevorathHeadEntity get
        // through.
        boolean headHit = source.m_7640_() instanceof ZaevorathHeadEntity;
        if (state.onlyHeadDamage > 0 && !headHit) {
            event.setCanceled(true);
            return;
        }
        // Environmental damage, as the registry classes it, is always cancelled.
        if (ZaevorathShieldInteractionRegistry.isEnvironmentalDamage(source)) {
            event.setCanceled(true);
            return;
        }

        ZaevorathBossEntity z = stand(player);
        // struckFromAfar runs before the shield-ignoring check, so distant attackers are pulled in
        // even when their hit bypasses shields. Shield-ignoring hits leave no CUT entry, so onHurt
        // keeps their amount.
        struckFromAfar(player, state, z, source);
        if (source.m_269533_(TravelopticsTags.IGNORES_ZAEVORATH_SHIELDS)) {
            return;
        }

        float amount = event.getAmount();
        ShieldElement element = z.getShieldElement();
        // With a shield, the hit is capped at DAMAGE_CAP. The first hit starts SHIELD_COOLDOWN,
        // and later hits inside it count about 20%. A source of the wrong element deals 30% to the
        // shield, unless the element heals the shield, in which case the shield grows and the hit
        // is cancelled.
        if (z.hasShield()) {
            float base = Math.min(DAMAGE_CAP, amount);
            boolean onCooldown = state.shieldCooldown > 0;
            float onShield = onCooldown ? base * 0.19999999f : base;
            if (!onCooldown) {
                state.shieldCooldown = SHIELD_COOLDOWN;
            }

            if (!ZaevorathShieldInteractionRegistry.canDamageShield(element, source)) {
                if (ZaevorathShieldInteractionRegistry.canHealShield(element, source)) {
                    z.addShieldAmount(onShield);
                    event.setCanceled(true);
                    return;
                }
                onShield *= 0.3f;
            }

            float before = z.getShieldAmount();
            z.removeShieldAmount(onShield);
            if (canBreakLayer(state, z)) {
                layerHint(player, state, z);
            }
            // Only what overflows the shield reaches health. Example: shield 10 and a hit of 80
            // not on cooldown put 50 on the shield. If the shield then reads 0 or less, the
            // overflow is 40, stored as layer(40) = 12 while the layer is intact.
            float overflow = z.getShieldAmount() <= 0 ? onShield - before : 0.0f;
            if (overflow > 0) {
                CUT.put(source, ZaevorathShieldInteractionRegistry.canDamageHealth(source) ? layer(state, overflow) : layer(state, overflow * 0.3f));
            } else {
                // A hit the shield fully absorbs still stores 0, so onHurt zeroes its health
                // damage instead of applying the original amount.
                CUT.put(source, 0.0f);
            }
            return;
        }

        // With no shield up, a head hit of a healing element heals the morph by the full amount
        // and is cancelled, and one whose element can damage the shield passes at the layer rate.
        // All other hits are cut to 30% if the source cannot damage health, and then by layer.
        if (headHit) {
            if (ZaevorathShieldInteractionRegistry.canHealShield(element, source)) {
                player.m_5634_(amount);
                event.setCanceled(true);
                return;
            }
            if (ZaevorathShieldInteractionRegistry.canDamageShield(element, source)) {
                CUT.put(source, layer(state, amount));
                return;
            }
        }
        CUT.put(source, ZaevorathShieldInteractionRegistry.canDamageHealth(source) ? layer(state, amount) : layer(state, amount * 0.3f));
    }

    /**
     * Until the layer is broken, health damage is cut to 30%: 20 becomes 6, and a non-health
     * source already reduced to 6 becomes 1.8.
     */
    private static float layer(State state, float damage) {
        return state.layerBroken ? damage : damage * 0.3f;
    }

    /**
     * Possible once per elemental phase, outside transitions, when the shield is at or below a
     * tenth of its maximum. With a maximum of 200 it needs 20 or less.
     */
    private static boolean canBreakLayer(State state, ZaevorathBossEntity z) {
        return !state.layerBroken && state.phase != TRANSITION_1 && state.phase != TRANSITION_2 && z.getShieldAmount() <= z.getMaxShieldValue() * 0.1f;
    }

    /**
     * The first time, this is a full boss message. Afterwards a hit that qualifies notifies nearby
     * players only when the draw from m_188501_ is under 0.01.
     */
    private static void layerHint(ServerPlayer player, State state, ZaevorathBossEntity z) {
        Component message = Component.m_237115_("entity.traveloptics.message.zaevorath.shield_layer_break_available");
        if (!state.toldLayer) {
            TravelopticsMessages.sendBossMessageToRange(player, message, TravelopticsColors.rgbToARGB(z.getShieldColorHex(), 0.5f), 160, 32.0, false);
            state.toldLayer = true;
        } else if (z.m_217043_().m_188501_() < 0.01f) {
            TOGeneralUtils.notifyPlayersInRange(player, message, 32.0);
        }
    }

    @SubscribeEvent
    public void onCounterspell(CounterSpellEvent event) {
        if (event.target instanceof ServerPlayer player && is(player)) {
            antiMagic(player);
        }
    }

    /**
     * Returns true when the counter had an effect. It can act once per ANTI_MAGIC_COOLDOWN ticks,
     * and that cooldown starts even when nothing else happens. In the devour window it cancels the
     * devour and starts the interruption with the long cooldown. Otherwise, if the layer can be
     * broken, it removes the elemental shield for the rest of the phase.
     */
    static boolean antiMagic(ServerPlayer player) {
        State state = state(player);
        if (state.antiMagicCooldown > 0) {
            return false;
        }
        state.antiMagicCooldown = ANTI_MAGIC_COOLDOWN;

        ZaevorathBossEntity z = stand(player);
        ServerLevel level = player.m_284548_();
        if (state.devourWindow > 0) {
            state.devourCooldown = DEVOUR_INTERRUPTED_COOLDOWN;
            Attack attack = state.attack;
            // This repeats what release does for devour, since the attack is dropped here before
            // tick would end it.
            if (attack != null) {
                if (attack.target != null && !attack.target.m_21224_()) {
                    if (attack.target instanceof Mob mob) {
                        mob.m_21557_(false);
                    }
                    attack.target.m_6853_(attack.target.m_20096_());
                }
                state.attack = null;
            }
            state.devourWindow = 0;
            state.interruptionElapsed = 0;
            state.devourInterrupted = true;
            state.devourActive = 0;
            ZaevorathAttackHelper.clearDevourEffectInRange(z);
            z.m_5496_(TravelopticsSounds.BOSS_BREAK.get(), 4.0f, 1.0f);
            TravelopticsMessages.sendBossBreakToRange(player, 1.0f, 64.0);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.03f, 5, 0, 2, false);
            return true;
        }

        if (canBreakLayer(state, z)) {
            z.removeElementalShield();
            state.layerBroken = true;
            z.m_5496_(TravelopticsSounds.BOSS_BREAK.get(), 4.0f, 1.0f);
            TravelopticsMessages.sendBossBreakToRange(player, 0.5f, 64.0);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.03f, 5, 0, 2, false);
            return true;
        }
        return false;
    }

    /**
     * Keyframes for the interruption: the sound and screen effects at 1, and the same vanish
     * effects at 28 and 45.
     */
    private static void interruptionKeyframes(ServerPlayer player, ZaevorathBossEntity z, int elapsed) {
        ServerLevel level = player.m_284548_();
        if (elapsed == 1) {
            z.m_5496_(TravelopticsSounds.ZAEVORATH_DEVOUR_INTERRUPTED.get(), 2.5f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 64.0f, 0.015f, 25, 5, 10, false);
            TravelopticsMessages.sendRadialBlurToRange(player, z.m_20182_(), 64.0f, 0.8f, 5, 20, 15, false);
        }
        if (elapsed == 28 || elapsed == 45) {
            z.m_5496_(TravelopticsSounds.SPECTRAL_BLINK_SUCCESS.get(), 4.0f, 1.0f);
            TOScreenShakeEntity.createScreenShake(level, z.m_20182_(), 32.0f, 0.015f, 10, 0, 5, false);
            ZaevorathAttackHelper.spawnInvisParticles(z);
        }
    }

    /**
     * Called from every tick: the anti-cheese handler, containment, then on even ages the no-fly
     * zone and, unless the morph is burrowed, the forcefield.
     */
    private static void passives(ServerPlayer player, State state, ZaevorathBossEntity z) {
        // The anti-cheese handler reads the stand-in's tick count; give it the morph's own age for this call.
        int kept = z.f_19797_;
        z.f_19797_ = state.age;
        try {
            ZaevorathAntiCheeseHandler.tick(z);
        } finally {
            z.f_19797_ = kept;
        }

        contain(player, state, z);

        if (state.age % 2 == 0) {
            noFlyZone(player, z);
            if (state.onlyHeadDamage <= 0) {
                forcefield(player, z);
            }
        }
    }

    /**
     * Decides who the passive area effects touch: never the morph, a SnowFoxEntity, an entity
     * failing m_6084_, or a player for whom m_5833_ or m_7500_ is true, and only those
     * MorphTools.canHit allows.
     */
    private static boolean held(ServerPlayer player, LivingEntity entity) {
        if (entity == player || entity instanceof SnowFoxEntity || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof Player other && (other.m_5833_() || other.m_7500_())) {
            return false;
        }
        return MorphTools.canHit(player, entity);
    }

    /**
     * Ignores height, so a foe far above or below the boss entity can still be inside SAFE_RADIUS.
     */
    private static double flatDistance(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Entities in the ring between SAFE_RADIUS and OUTER_RADIUS that the boss entity sees
     * (m_142582_) get a horizontal velocity toward it. The speed rises from 1.75 at the inner edge
     * to 2.75 at the outer: at 32.5 blocks it is 1.75 + 7.5/15 = 2.25. After 60 ticks in a row in
     * the ring they are teleported inside.
     */
    private static void contain(ServerPlayer player, State state, ZaevorathBossEntity z) {
        Vec3 at = z.m_20182_();
        // The search box reaches 40 blocks beyond the boss entity's own box, and the flat distance
        // check drops the corners beyond OUTER_RADIUS.
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class, z.m_20191_().m_82400_(OUTER_RADIUS))) {
            if (!held(player, entity)) {
                continue;
            }
            double distance = flatDistance(at, entity.m_20182_());
            if (distance > SAFE_RADIUS && distance <= OUTER_RADIUS && z.m_142582_(entity)) {
                double dx = at.f_82479_ - entity.m_20185_();
                double dz = at.f_82481_ - entity.m_20189_();
                double length = Math.sqrt(dx * dx + dz * dz);
                if (length >= 0.001) {
                    float push = (float)(1.75 + ((distance - SAFE_RADIUS) / (OUTER_RADIUS - SAFE_RADIUS)));
                    entity.m_20334_(dx / length * push, entity.m_20184_().f_82480_, dz / length * push);
                    entity.f_19864_ = true;
                }
                // merge adds one per tick and returns the new count, so the 60th tick in the ring
                // teleports the entity.
                if (state.pushed.merge(entity.m_20148_(), 1, Integer::sum) >= CONTAIN_AFTER) {
                    bringIn(entity, at);
                    state.pushed.remove(entity.m_20148_());
                }
            } else {
                state.pushed.remove(entity.m_20148_());
            }
        }

        // Each pending attacker counts down once per call. It is dropped if it cannot be found as
        // a LivingEntity, fails m_6084_, or has come within SAFE_RADIUS. A count of 60 set by
        // struckFromAfar teleports on the 60th call.
        if (state.pendingTeleports.isEmpty()) {
            return;
        }
        // The explicit iterator allows entries to be removed while walking the map.
        Iterator<Map.Entry<UUID, Integer>> pending = state.pendingTeleports.entrySet().iterator();
        while (pending.hasNext()) {
            Map.Entry<UUID, Integer> entry = pending.next();
            Entity entity = player.m_284548_().m_8791_(entry.getKey());
            if (!(entity instanceof LivingEntity attacker) || !attacker.m_6084_() || flatDistance(at, attacker.m_20182_()) <= SAFE_RADIUS) {
                pending.remove();
            } else if (entry.getValue() - 1 <= 0) {
                bringIn(attacker, at);
                pending.remove();
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    /**
     * Acts only on a living attacker that held accepts and that stands beyond SAFE_RADIUS
     * horizontally. A visible attacker gets a 60-tick countdown, which put restarts on every new
     * hit, and one out of sight is brought in at once.
     */
    private static void struckFromAfar(ServerPlayer player, State state, ZaevorathBossEntity z, DamageSource source) {
        if (!(source.m_7639_() instanceof LivingEntity attacker) || !held(player, attacker) || flatDistance(z.m_20182_(), attacker.m_20182_()) <= SAFE_RADIUS) {
            return;
        }
        if (z.m_142582_(attacker)) {
            state.pendingTeleports.put(attacker.m_20148_(), CONTAIN_AFTER);
        } else {
            bringIn(attacker, z.m_20182_());
            state.pendingTeleports.remove(attacker.m_20148_());
        }
    }

    /**
     * Puts the entity CONTAINED_AT blocks from the point, along its own horizontal direction and
     * at the point's height, and zeroes its motion. An entity right above the point goes toward
     * +X. Example: an entity at (40, 0) from the point lands at (23.5, 0), inside SAFE_RADIUS.
     */
    private static void bringIn(LivingEntity entity, Vec3 at) {
        double dx = entity.m_20185_() - at.f_82479_;
        double dz = entity.m_20189_() - at.f_82481_;
        double length = Math.sqrt(dx * dx + dz * dz);
        double dirX = length < 0.001 ? 1.0 : dx / length;
        double dirZ = length < 0.001 ? 0.0 : dz / length;
        entity.m_6021_(at.f_82479_ + dirX * CONTAINED_AT, at.f_82480_, at.f_82481_ + dirZ * CONTAINED_AT);
        entity.m_20256_(Vec3.f_82478_);
    }

    /**
     * For players within NO_FLY_RADIUS that held accepts, it calls m_36321_ when m_21255_ is true.
     * It clears the f_35935_ ability flag when it is set and then calls m_6885_.
     */
    private static void noFlyZone(ServerPlayer player, ZaevorathBossEntity z) {
        for (ServerPlayer other : player.m_9236_().m_45976_(ServerPlayer.class, z.m_20191_().m_82400_(NO_FLY_RADIUS))) {
            if (other.m_20270_(z) > NO_FLY_RADIUS || !held(player, other)) {
                continue;
            }
            if (other.m_21255_()) {
                other.m_36321_();
            }
            if (other.m_150110_().f_35935_) {
                other.m_150110_().f_35935_ = false;
                other.m_6885_();
            }
        }
    }

    /**
     * Throws everything overlapping the boss entity's own box away from its position. The upward
     * part is raised to at least 0.3 before normalising: a flat direction (1, 0, 0) becomes about
     * (0.958, 0.287, 0) and is thrown at about (1.15, 0.34, 0). Unlike held, this does not skip
     * players by m_7500_ or entities failing m_6084_.
     */
    private static void forcefield(ServerPlayer player, ZaevorathBossEntity z) {
        for (LivingEntity entity : player.m_9236_().m_45976_(LivingEntity.class, z.m_20191_())) {
            if (entity == player || entity instanceof SnowFoxEntity || entity instanceof Player other && other.m_5833_() || !MorphTools.canHit(player, entity)) {
                continue;
            }

            Vec3 away = entity.m_20182_().m_82546_(z.m_20182_()).m_82541_();
            away = new Vec3(away.f_82479_, Math.max(away.f_82480_, 0.3), away.f_82481_).m_82541_();
            entity.m_20256_(away.m_82490_(FORCEFIELD_THROW));
            entity.f_19864_ = true;
        }
    }

    /**
     * Runs at the highest priority and replaces the amount with the value onAttack stored for this
     * same DamageSource object. The entry is removed on every hurt event, whether or not the
     * entity matches, so a stored amount is used at most once.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onHurt(LivingHurtEvent event) {
        Float cut = CUT.remove(event.getSource());
        if (cut != null && is(event.getEntity())) {
            event.setAmount(cut);
        }
    }
}
