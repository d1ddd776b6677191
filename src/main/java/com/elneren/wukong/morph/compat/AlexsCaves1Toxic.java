/*
 * Implements the morph powers of six Alex's Caves creatures for a player wearing their form. use
 * starts a named power, records it in the shared AlexsCaves1Compat.State and returns a cooldown in
 * ticks. tick then runs each tick: first the current creature's passive effects, then whichever
 * move state.move holds, acting at set values of state.age. strike supplies custom melee for three
 * of the creatures. The area damage, knockback and block-breaking helpers serve the tremorzilla
 * blows, tail and beam. The shared look bit field carries visual state such as drum, bite, roar,
 * tail side, blow part, and packed target ids.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.blockentity.NuclearSirenBlockEntity;
import com.github.alexmodguy.alexscaves.server.block.fluid.ACFluidRegistry;
import com.github.alexmodguy.alexscaves.server.block.poi.ACPOIRegistry;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearBombEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.KaijuMob;
import com.github.alexmodguy.alexscaves.server.misc.ACDamageTypes;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.potion.ACEffectRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

/**
 * Morph powers of the Alex's Caves toxic cave creatures: nucleeper, radgill, brainiac,
 * gammaroach, raycat and tremorzilla.
 */
public final class AlexsCaves1Toxic {

    /** Tremorzilla beam timing. */
    public static final int BEAM_CHARGE = 190;
    /**
     * BEAM_CHARGE matches charging at 0.005 per tick in beamTick: 0.95 / 0.005 = 190 ticks until
     * the beam-start sound. BEAM_PREPARE ticks after that, the beam begins firing.
     */
    public static final int BEAM_PREPARE = 16;
    /**
     * Firing ticks counted in state.counter. The beam ends once the counter passes this value.
     */
    public static final int BEAM_FIRE = 200;
    /**
     * Only enters the cooldown sum, so the whole beam power costs 190 + 16 + 200 + 1000 = 1406
     * ticks.
     */
    public static final int BEAM_RECHARGE = 1000;
    /**
     * Distance in blocks that serves as the look target in followLook, the clip length in beamEnd
     * and the starting state.reach.
     */
    public static final double BEAM_RANGE = 100.0;

    /** Beam origin height above the player's feet. */
    public static final double MOUTH = 7.5;

    /** {@code look} bit: the brainiac has no drum. */
    public static final int NO_DRUM = 1;

    /** {@code look} bits. Brainiac bites with this, scratches without. */
    public static final int BITE = 2;

    /** Tremorzilla roar variant. */
    public static final int ROAR_2 = 8;

    /** Tremorzilla tail swing side. */
    public static final int RIGHT_TAIL = 16;

    /**
     * True for exactly the six creature classes whose powers this class handles.
     */
    static boolean knows(LivingEntity creature) {
        return creature instanceof NucleeperEntity || creature instanceof RadgillEntity
                || creature instanceof BrainiacEntity || creature instanceof GammaroachEntity
                || creature instanceof RaycatEntity || creature instanceof TremorzillaEntity;
    }

    /**
     * Read from the Alex's Caves common config on every call, so a config change applies to the
     * next fuse tick. The fuse power's cooldown is twice this value.
     */
    public static int fuseTime() {
        return AlexsCaves.COMMON_CONFIG.nucleeperFuseTime.get();
    }

    /**
     * Start a creature power.
     *
     * @return cooldown ticks, or zero when it cannot start here
     */
    static int use(String power, ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        // Each branch that begins a move calls state.start with the power id, which tick later
        // matches on. Unknown ids yield 0.
        return switch (power) {
            case "ac_nucleeper_fuse" -> {
                // The state runs as long as the fuse does.
                state.start(power, 0);
                // Look value 1 marks the lit fuse. fuseTick sets look back to 0 whether the fuse
                // calms or explodes.
                AlexsCaves1Compat.look(player, 1);
                // For example, a configured fuse of 40 ticks gives an 80-tick cooldown.
                yield fuseTime() * 2;
            }
            // A 20-tick cooldown only when the leap happened. Out of liquid it costs nothing.
            case "ac_radgill_leap" -> radgillLeap(player) ? 20 : 0;
            case "ac_brainiac_throw" -> {
                // Without a drum in hand the power instead tries to lift one, returning
                // pickUpDrum's cooldown of 25 or 0.
                if (!hasDrum(player)) {
                    yield pickUpDrum(player, state);
                }
                state.start(power, 30);
                // May be null when nothing is in the line of sight. throwDrum then aims at the aim
                // point instead.
                state.target = lookedAt(player, 20.0);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.BRAINIAC_THROW, 1.0f, 1.0f);
                yield 30;
            }
            case "ac_brainiac_tongue" -> {
                LivingEntity victim = MorphTools.target(player, 20.0);
                if (victim == null) {
                    yield 0;
                }
                state.start(power, 20);
                state.target = victim;
                AlexsCaves1Compat.sound(player, ACSoundRegistry.BRAINIAC_LICK, 1.0f, 1.0f);
                // Keeps the low two bits (NO_DRUM and BITE) and packs the victim's entity id plus
                // one from bit 2 upward, so zero there means no target. tongueTick clears it again
                // with & 3.
                AlexsCaves1Compat.look(player, (MorphTools.look(player) & 3) | ((victim.m_19879_() + 1) << 2));
                // nextInt(15) returns 0 to 14, so the cooldown is 15 to 29 ticks.
                yield 15 + player.m_217043_().m_188503_(15);
            }
            case "ac_brainiac_drink" -> {
                if (!hasDrum(player)) {
                    yield pickUpDrum(player, state);
                }
                // The drink itself happens at age 60 in tick.
                state.start(power, 75);
                yield 75;
            }
            case "ac_gammaroach_spray" -> {
                state.start(power, 40);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.GAMMAROACH_SPRAY, 1.0f, 1.0f);
                // Cooldown of 10000 to 33999 ticks.
                yield 10000 + player.m_217043_().m_188503_(24000);
            }
            // Yields 0 when no irradiated creature is close enough.
            case "ac_raycat_absorb" -> absorb(player, state);
            case "ac_tremorzilla_beam" -> {
                // The beam keeps its own timeline in beamTick and ends the move itself.
                state.start(power, 0);
                yield BEAM_CHARGE + BEAM_PREPARE + BEAM_FIRE + BEAM_RECHARGE;
            }
            case "ac_tremorzilla_roar" -> {
                state.start(power, 60);
                // Variant is 0 or 1. tick uses it to delay the roar's scare for variant 1.
                state.variant = player.m_217043_().m_188503_(2);
                // Clears ROAR_2 and sets it again only for variant 1, leaving the other look bits
                // as they were.
                AlexsCaves1Compat.look(player, (MorphTools.look(player) & ~ROAR_2)
                        | (state.variant == 1 ? ROAR_2 : 0));
                AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_ROAR, 8.0f, 1.0f);
                // Cooldown of 360 to 759 ticks.
                yield 360 + player.m_217043_().m_188503_(400);
            }
            case "ac_tremorzilla_tail" -> {
                state.start(power, 40);
                // Variant 1 mirrors the tail sweep: tailTick negates the angle and look gains
                // RIGHT_TAIL.
                state.variant = player.m_217043_().m_188503_(2);
                AlexsCaves1Compat.look(player, (MorphTools.look(player) & ~RIGHT_TAIL)
                        | (state.variant == 1 ? RIGHT_TAIL : 0));
                yield 40;
            }
            // Unknown power ids start nothing.
            default -> 0;
        };
    }

    // --- Strike ------------------------------------------------------------------

    /**
     * The creatures with their own melee. Brainiac bites for its attack damage or
     * claws for double, irradiating what it hurts; gammaroach hits for its attack
     * damage; tremorzilla deals a random blow.
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity victim,
                          AlexsCaves1Compat.State state) {
        // Returns true when this class dealt the melee itself. False leaves the hit to the caller.
        if (creature instanceof BrainiacEntity) {
            // A coin flip picks bite (1x attack damage) or claws (2x), and the BITE look bit shows
            // which one.
            boolean bite = player.m_217043_().m_188499_();
            AlexsCaves1Compat.look(player, (MorphTools.look(player) & ~BITE) | (bite ? BITE : 0));
            AlexsCaves1Compat.sound(player, ACSoundRegistry.BRAINIAC_ATTACK, 1.0f, 1.0f);
            // Irradiation and the push follow only when MorphTools.hurt reports the hit landed.
            if (MorphTools.hurt(player, victim, (float) creature.m_21133_(Attributes.f_22281_)
                    * (bite ? 1.0f : 2.0f))) {
                irradiateAndPush(player, victim);
            }
            return true;
        }
        if (creature instanceof GammaroachEntity) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.GAMMAROACH_ATTACK, 1.0f, 1.0f);
            // A plain hit with no extra effect.
            MorphTools.hurt(player, victim, (float) creature.m_21133_(Attributes.f_22281_));
            return true;
        }
        if (creature instanceof TremorzillaEntity) {
            // The blow picks its own form and area. The victim is hit directly only inside
            // tremorzillaBlow.
            tremorzillaBlow(player, victim, state);
            return true;
        }
        // Raycat scratches, nucleeper taps, radgill bites — the engine swings.
        return false;
    }

    // --- Per-tick state machines ---------------------------------------------------

    /** Drive the passive ways and the move {@link #use} started. */
    static void tick(ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        // Passive effects run every tick, before and apart from any move. At most one creature
        // branch applies.
        if (creature instanceof TremorzillaEntity) {
            tremorzillaWays(player, state);
        } else if (creature instanceof RadgillEntity && inLiquid(player)) {
            // Amphibious: breath stays full in water or acid.
            player.m_20301_(player.m_6062_());
        } else if (creature instanceof RaycatEntity && player.m_21023_(ACEffectRegistry.IRRADIATED.get())
                && player.f_19797_ % 10 == 0) {
            // Heals while irradiated.
            player.m_5634_(1.0f);
        }
        // With no move running, only the passive effects above apply.
        if (state.move == null) {
            return;
        }
        // Each move acts on state.age, which this method reads but never advances.
        switch (state.move) {
            case "ac_nucleeper_fuse" -> fuseTick(player, state);
            case "ac_brainiac_throw" -> {
                // The drum leaves the hand halfway through the 30-tick throw.
                if (state.age == 15) {
                    throwDrum(player, state.target);
                }
            }
            case "ac_brainiac_tongue" -> tongueTick(player, state);
            case "ac_brainiac_drink" -> {
                // At age 60 of the 75-tick drink, the drum is used up (NO_DRUM set), 10 health is
                // restored and three 400-tick effects are given, the last at amplifier 4.
                if (state.age == 60) {
                    AlexsCaves1Compat.look(player, MorphTools.look(player) | NO_DRUM);
                    player.m_5634_(10.0f);
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 400, 0));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 400, 0));
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 4));
                }
            }
            // Lift the drum off the ground.
            case "ac1_pick_up_drum" -> {
                // The block is checked again at age 10, so a drum removed in the meantime is not
                // lifted. It is destroyed without drops, and clearing NO_DRUM makes hasDrum true.
                if (state.age == 10 && state.spot != null
                        && player.m_9236_().m_8055_(state.spot).m_60713_(ACBlockRegistry.WASTE_DRUM.get())) {
                    player.m_9236_().m_46953_(state.spot, false, player);
                    AlexsCaves1Compat.look(player, MorphTools.look(player) & ~NO_DRUM);
                }
            }
            case "ac_gammaroach_spray" -> {
                // The cloud appears at age 10 of the 40-tick move.
                if (state.age == 10) {
                    spray(player);
                }
            }
            case "ac_raycat_absorb" -> absorbTick(player, state);
            case "ac_tremorzilla_beam" -> beamTick(player, state);
            case "ac_tremorzilla_roar" -> {
                // Variant 1 starts scaring at age 16 and variant 0 at age 11. Both stop after age
                // 49.
                int showAt = state.variant == 1 ? 15 : 10;
                if (state.age > showAt && state.age < 50) {
                    AlexsCaves1Compat.scare(player, state, 64.0, 20.0, 30, true, 6);
                }
            }
            case "ac_tremorzilla_tail" -> tailTick(player, state);
            default -> {
            }
        }
    }

    /** Count the fuse up, or down while a raycat is near; explode when it runs out. */
    private static void fuseTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        // Any living raycat within 10 blocks of the player's bounding box counts as disarming for
        // this tick.
        boolean disarmed = !player.m_9236_().m_6443_(RaycatEntity.class,
                player.m_20191_().m_82400_(10.0), LivingEntity::m_6084_).isEmpty();
        if (disarmed) {
            // While a raycat is near, the counter falls back. At zero or below, the fuse calms
            // with no blast.
            if (--state.counter <= 0) {
                AlexsCaves1Compat.look(player, 0);
                sirensOff(state);
                MorphTools.hint(player, "ac1_nucleeper_calm");
                state.end();
                return;
            }
        } else if (++state.counter >= fuseTime()) {
            AlexsCaves1Compat.look(player, 0);
            sirensOff(state);
            explode(player);
            state.end();
            return;
        }
        // Sirens refresh every tenth tick, staggered a little between players.
        if ((player.f_19797_ + player.m_19879_()) % 10 == 0) {
            sirens(player, state);
        }
    }

    /** Detonate at the caster; without mob griefing the blast breaks no blocks. */
    private static void explode(ServerPlayer player) {
        // Spawns a nuclear explosion entity. If the entity type cannot be created, nothing
        // happens.
        ServerLevel level = player.m_284548_();
        NuclearExplosionEntity nuke = ACEntityRegistry.NUCLEAR_EXPLOSION.get().m_20615_(level);
        if (nuke == null) {
            return;
        }
        // The explosion takes the player's position, with size 1.
        nuke.m_20359_(player);
        nuke.setSize(1.0f);
        // f_46132_ is the mob griefing game rule read from the level.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            nuke.setNoGriefing(true);
        }
        // The blast is passed to AlexsCaves1Guard before it is added to the level.
        AlexsCaves1Guard.blastOf(nuke, player);
        level.m_7967_(nuke);
    }

    /**
     * Point the nuclear sirens within 256 blocks at a triggered nucleeper kept at the
     * caster's position.
     */
    private static void sirens(ServerPlayer player, AlexsCaves1Compat.State state) {
        // A single bait nucleeper is created per state and reused. This code never adds it to the
        // level; it exists only for the sirens to point at.
        ServerLevel level = player.m_284548_();
        if (state.siren == null) {
            state.siren = ACEntityRegistry.NUCLEEPER.get().m_20615_(level);
            if (state.siren == null) {
                return;
            }
        }
        NucleeperEntity baitMoved = state.siren;
        // The bait follows the player on every refresh, so the sirens track the moving caster.
        baitMoved.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        baitMoved.setTriggered(true);
        // Searches the point-of-interest records for nuclear sirens within 256 blocks of the
        // player's block, whether occupied or not.
        level.m_8904_().m_27138_(
                        poi -> poi.m_203565_(ACPOIRegistry.NUCLEAR_SIREN.getKey()), pos -> true,
                        player.m_20183_(), 256, PoiManager.Occupancy.ANY)
                .forEach(pos -> {
                    BlockEntity blockEntity = level.m_7702_(pos);
                    // Only positions that still hold a siren block entity are pointed at the bait.
                    if (blockEntity instanceof NuclearSirenBlockEntity siren) {
                        siren.setNearestNuclearBomb(baitMoved);
                    }
                });
    }

    /** Let go of the bait. */
    private static void sirensOff(AlexsCaves1Compat.State state) {
        // Only untriggers the bait. The entity stays in the state and is reused by the next fuse
        // or beam.
        if (state.siren != null) {
            state.siren.setTriggered(false);
        }
    }

    /**
     * Leap forward out of water or acid. Out of liquid it only gives a hint.
     */
    private static boolean radgillLeap(ServerPlayer player) {
        if (!inLiquid(player)) {
            MorphTools.hint(player, "ac1_radgill_liquid");
            return false;
        }
        // A horizontal unit vector from the yaw converted to radians: (-sin, 0, cos). For yaw 0
        // this is (0, 0, 1).
        Vec3 forward = new Vec3(-Mth.m_14031_(player.m_146908_() * 0.017453292F), 0.0,
                Mth.m_14089_(player.m_146908_() * 0.017453292F));
        // Replaces the velocity: 0.8 along the facing and 0.75 to 1.05 upward.
        player.m_20334_(
                forward.f_82479_ * 0.8,
                0.75 + player.m_217043_().m_188501_() * 0.3,
                forward.f_82481_ * 0.8);
        // Flags the velocity change so it is sent to the player's client.
        player.f_19864_ = true;
        return true;
    }

    static boolean inLiquid(Entity entity) {
        // Counts both water and any depth of the acid fluid.
        return entity.m_20069_() || entity.getFluidTypeHeight(ACFluidRegistry.ACID_FLUID_TYPE.get()) > 0.0;
    }

    // --- Drums (brainiac) -----------------------------------------------------------

    static boolean hasDrum(Player player) {
        // A clear NO_DRUM bit means a drum is in hand, so a fresh look value of 0 starts with one.
        return (MorphTools.look(player) & NO_DRUM) == 0;
    }

    private static int pickUpDrum(ServerPlayer player, AlexsCaves1Compat.State state) {
        // The drum must be the block looked at within 4.5 blocks. A miss gives the hint and no
        // cooldown.
        BlockHitResult hit = MorphTools.lookedAtBlock(player, 4.5);
        if (hit.m_6662_() != HitResult.Type.BLOCK
                || !player.m_9236_().m_8055_(hit.m_82425_()).m_60713_(ACBlockRegistry.WASTE_DRUM.get())) {
            MorphTools.hint(player, "ac1_brainiac_no_drum");
            return 0;
        }
        // Lifting the drum breaks its block, so griefing must be allowed there.
        if (!MorphTools.griefing(player)
                || !MorphTools.breakable(player.m_284548_(), player, hit.m_82425_())) {
            return 0;
        }
        // Starts the 25-tick lift move. tick removes the block at state.spot when age reaches 10.
        state.start("ac1_pick_up_drum", 25);
        state.spot = hit.m_82425_();
        // The cooldown matches the lift move's length.
        return 25;
    }

    /**
     * Throw a real {@link AlexsCaves1WasteDrum} from the hand toward the target or the
     * aim point, turned to face where it flies.
     */
    private static void throwDrum(ServerPlayer player, @Nullable LivingEntity target) {
        // A fixed hand offset, rotated by the pitch and then by the head yaw, so the drum starts
        // from the same place on screen wherever the player looks.
        Vec3 from = player.m_146892_().m_82549_(new Vec3(0.65, -0.3, 0.9)
                .m_82496_(-player.m_146909_() * 0.017453292F)
                .m_82524_(-player.m_6080_() * 0.017453292F));
        // A living target is aimed at its eyes. Otherwise the drum aims at the point 20 blocks
        // along the view.
        Vec3 aim = target != null && target.m_6084_()
                ? target.m_146892_()
                : MorphTools.aimPoint(player, 20.0);
        // The throw speed scales with this distance, so nearer aims get softer throws.
        double distance = target != null && target.m_6084_()
                ? target.m_20270_(player)
                : from.m_82554_(aim);
        AlexsCaves1WasteDrum drum = new AlexsCaves1WasteDrum(player);
        drum.m_146884_(from);
        // Horizontal travel is scaled to 0.35 of the offset and the vertical offset is dropped for
        // a fixed 0.4 lift. The result is used only as a direction.
        Vec3 launch = aim.m_82546_(from).m_82542_(0.35, 0.0, 0.35).m_82520_(0.0, 0.4, 0.0);
        // The yaw in degrees from the launch direction, so the drum faces where it flies.
        drum.m_146922_((float) (-Mth.m_14136_(launch.f_82479_, launch.f_82481_) * 57.2957763671875));
        // The drum is added to the level before its velocity is set.
        player.m_9236_().m_7967_(drum);
        // Speed is a fifth of the distance. For example, a target 20 blocks away gives a speed of
        // 4 along the normalised launch direction.
        drum.m_20256_(launch.m_82541_().m_82490_(distance * 0.2));
        AlexsCaves1Compat.look(player, MorphTools.look(player) | NO_DRUM);
    }

    // --- Tongue lashes (brainiac) -----------------------------------------------------

    /** Reach for the captured target, irradiate on contact, relax. */
    private static void tongueTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        // The lash ends early, with no damage, if the target dies, leaves sight, or is 20 blocks
        // or more away. Masking with 3 drops the packed target id.
        LivingEntity target = state.target;
        if (target == null || !target.m_6084_() || !player.m_142582_(target)
                || target.m_20270_(player) >= 20.0f) {
            AlexsCaves1Compat.look(player, MorphTools.look(player) & 3);
            state.end();
            return;
        }
        // The tongue lands after five ticks.
        if (state.age >= 5) {
            // A fixed 4 damage, whatever the creature's attack attribute.
            if (MorphTools.hurt(player, target, 4.0f)) {
                irradiateAndPush(player, target);
            }
            AlexsCaves1Compat.look(player, MorphTools.look(player) & 3);
            state.end();
        }
    }

    /**
     * Irradiates for 400 ticks with the player as the source, then knocks back with strength 0.3
     * away from the player.
     */
    private static void irradiateAndPush(ServerPlayer player, LivingEntity target) {
        target.m_147207_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), 400), player);
        target.m_147240_(0.3, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
        // Flags the velocity change so clients see the push.
        target.f_19864_ = true;
    }

    /** What the player is pointing at, within reach, or null. */
    @Nullable
    static LivingEntity lookedAt(ServerPlayer player, double reach) {
        // Traces from the eyes to the aim point through a box that covers the ray plus one block,
        // keeping only living entities the player may hit.
        Vec3 from = player.m_146892_();
        Vec3 end = MorphTools.aimPoint(player, reach);
        EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, from, end,
                new AABB(from, end).m_82400_(1.0),
                entity -> entity instanceof LivingEntity living
                        && MorphTools.canHit(player, living) && living.m_6084_());
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    // --- Spray (gammaroach) -------------------------------------------------------------

    /** Leave an irradiating gammaroach cloud at the caster's feet. */
    private static void spray(ServerPlayer player) {
        // Placed 0.2 above the player's feet.
        AreaEffectCloud cloud = new AreaEffectCloud(player.m_9236_(),
                player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_());
        cloud.m_19718_(player);
        cloud.m_19724_(ACParticleRegistry.GAMMAROACH.get());
        cloud.m_19714_(7853582);
        // Each entity in the cloud receives 2000 ticks of irradiation.
        cloud.m_19716_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), 2000));
        // Radius 2.3 and duration 200 ticks. The wait of 10 ticks delays the first effect.
        cloud.m_19712_(2.3f);
        cloud.m_19734_(200);
        cloud.m_19740_(10);
        // The radius shrinks by radius / duration per tick so it reaches zero as the cloud ends:
        // -2.3 / 200 = -0.0115.
        cloud.m_19738_(-cloud.m_19743_() / cloud.m_19748_());
        // The cloud is passed to AlexsCaves1Guard before it is added to the level.
        AlexsCaves1Guard.cloudOf(cloud, player);
        player.m_9236_().m_7967_(cloud);
    }

    // --- Absorb (raycat) ----------------------------------------------------------------

    private static int absorb(ServerPlayer player, AlexsCaves1Compat.State state) {
        // Picks the nearest living, irradiated creature within 9 blocks of the bounding box, never
        // the player or another raycat. On equal distance, the first one found is kept.
        LivingEntity best = null;
        for (LivingEntity other : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(9.0),
                entity -> entity != player && !(entity instanceof RaycatEntity)
                        && entity.m_6084_()
                        && entity.m_21023_(ACEffectRegistry.IRRADIATED.get()))) {
            if (best == null || other.m_20270_(player) < best.m_20270_(player)) {
                best = other;
            }
        }
        if (best == null) {
            MorphTools.hint(player, "ac1_raycat_nothing");
            return 0;
        }
        // A 21-tick move. absorbTick acts once age reaches 20.
        state.start("ac_raycat_absorb", 21);
        state.target = best;
        AlexsCaves1Compat.sound(player, ACSoundRegistry.RAYCAT_ABSORB, 1.0f, 1.0f);
        // Unlike the tongue, the look holds only the target id plus one, with no other bits.
        AlexsCaves1Compat.look(player, best.m_19879_() + 1);
        // Cooldown of 320 to 619 ticks.
        return 320 + player.m_217043_().m_188503_(300);
    }

    private static void absorbTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity target = state.target;
        // Nothing happens until age 20, and the absorb then finishes on that same tick.
        if (state.age < 20) {
            return;
        }
        AlexsCaves1Compat.look(player, 0);
        MobEffectInstance mine = player.m_21124_(ACEffectRegistry.IRRADIATED.get());
        // The player's new irradiation is one level above what it had, or amplifier 0 without any.
        // For example, amplifier 1 becomes amplifier 2 for 200 ticks, and 10 health is restored.
        int theirs = mine == null ? 0 : mine.m_19564_() + 1;
        player.m_5634_(10.0f);
        player.m_7292_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), 200, theirs));
        // A target that died or lost its irradiation in the meantime is left alone, but the player
        // still gains.
        if (target != null && target.m_6084_()) {
            MobEffectInstance hers = target.m_21124_(ACEffectRegistry.IRRADIATED.get());
            if (hers != null) {
                int duration = hers.m_19557_();
                int amplifier = hers.m_19564_();
                // The effect is removed and given back at one level lower with its remaining
                // duration. At amplifier 0 it is simply gone.
                target.m_21195_(ACEffectRegistry.IRRADIATED.get());
                // The target keeps one level less.
                if (amplifier > 0) {
                    target.m_7292_(new MobEffectInstance(
                            ACEffectRegistry.IRRADIATED.get(), duration, amplifier - 1));
                }
            }
        }
        state.end();
    }

    // --- Deep beam (tremorzilla) ---------------------------------------------------------

    /** Where the beam starts, at mouth height. */
    public static Vec3 beamFrom(Entity player) {
        // Beam origin: 7.5 blocks straight above the feet, whatever the pitch.
        return player.m_20182_().m_82520_(0.0, MOUTH, 0.0);
    }

    /** Move the aim a fifth of the way toward where the player looks. */
    public static Vec3 followLook(Entity player, @Nullable Vec3 previous) {
        Vec3 from = beamFrom(player);
        // The point BEAM_RANGE blocks along the current view from the mouth.
        Vec3 want = from.m_82549_(player.m_20252_(1.0f).m_82490_(BEAM_RANGE));
        // On the first call there is no earlier aim, so the beam starts 10 blocks ahead
        // horizontally along the yaw, level with the mouth.
        if (previous == null) {
            return from.m_82549_(new Vec3(0.0, 0.0, BEAM_RANGE / 10.0)
                    .m_82524_(-player.m_146908_() * 0.017453292F));
        }
        // Each call covers 20% of the gap. For example, an aim 10 blocks off moves 2 blocks
        // closer, so fast turns make the beam lag and then catch up.
        return previous.m_82549_(want.m_82546_(previous).m_82490_(0.2));
    }

    /** Where the beam from the mouth toward {@code aim} stops at a block, or its full range. */
    public static Vec3 beamEnd(Level level, Entity player, Vec3 aim) {
        Vec3 from = beamFrom(player);
        Vec3 direction = aim.m_82546_(from);
        // An aim at the mouth itself, with squared length below 0.0001, would give no direction,
        // so the view vector is used instead.
        Vec3 far = from.m_82549_(direction.m_82556_() < 0.0001
                ? player.m_20252_(1.0f).m_82490_(BEAM_RANGE)
                : direction.m_82541_().m_82490_(BEAM_RANGE));
        // Clips against block collision shapes and ignores fluids. The hit location, or the far
        // end on a miss, becomes the beam end.
        return level.m_45547_(new ClipContext(from, far,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_82450_();
    }

    private static void beamTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        // Charge phase until state.flag turns true. The same counter is used first for the prepare
        // delay and then for firing.
        if (!state.flag) {
            // Charge up by 0.005 per tick.
            float was = TremorzillaEntity.calculateSpikesDownAmount(state.amount, 6.0f);
            state.amount = Math.min(state.amount + 0.005f, 1.0f);
            float now = TremorzillaEntity.calculateSpikesDownAmount(state.amount, 6.0f);
            // The charge-up already sets off the sirens.
            if ((player.f_19797_ + player.m_19879_()) % 10 == 0) {
                sirens(player, state);
            }
            // A stage sound plays only when the whole part changes, no earlier sound is within its
            // 19-tick wait, and the stage is at most 5. Above 4 the complete sound plays, and
            // pitch rises from 0.7 to 1.4 with the charge.
            if (Math.floor(was) != Math.floor(now) && state.wait <= 0 && now <= 5) {
                AlexsCaves1Compat.sound(player,
                        now > 4 ? ACSoundRegistry.TREMORZILLA_CHARGE_COMPLETE
                                : ACSoundRegistry.TREMORZILLA_CHARGE_NORMAL,
                        8.0f, 0.7f + state.amount * 0.7f);
                state.wait = 19;
            }
            if (state.wait > 0) {
                state.wait--;
            }
            // Records the age at which the charge reaches 0.95. The counter == 0 check makes the
            // start sound play once.
            if (state.amount >= 0.95f && state.counter == 0) {
                state.counter = state.age;
                AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_BEAM_START, 8.0f, 1.0f);
            }
            // BEAM_PREPARE ticks after that, firing begins. The counter is reset to count fire
            // ticks, and reach returns to full range.
            if (state.counter > 0 && state.age - state.counter >= BEAM_PREPARE) {
                state.flag = true;
                state.counter = 0;
                state.aim = followLook(player, null);
                state.reach = BEAM_RANGE;
            }
            return;
        }

        // Firing.
        if (++state.counter > BEAM_FIRE) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_BEAM_END, 8.0f, 1.0f);
            sirensOff(state);
            state.end();
            return;
        }
        if (state.counter % 10 == 0) {
            sirens(player, state);
        }
        ServerLevel level = player.m_284548_();
        // The aim and the end point update every fire tick, but damage and breaking happen only on
        // every third one.
        state.aim = followLook(player, state.aim);
        Vec3 end = beamEnd(level, player, state.aim);
        if (state.counter % 3 != 0) {
            return;
        }
        // Walk the beam: break blocks until something breaks, hurt all along it.
        Vec3 from = beamFrom(player);
        // Each loop pass advances 7.5 blocks (length * 1.5) along the beam, and the number of
        // passes follows state.reach in steps of 5.
        Vec3 direction = end.m_82546_(from).m_82541_();
        float length = 5.0f;
        boolean devastating = AlexsCaves.COMMON_CONFIG.devastatingTremorzillaBeam.get();
        boolean blocked = false;
        float measured = 10.0f;
        Vec3 here = from;
        for (float step = 1.0f; step < state.reach; step += length) {
            here = here.m_82549_(direction.m_82490_(length * 1.5f));
            // Blocks stop being broken after the first point that breaks anything. measured keeps
            // that point's distance from the mouth.
            if (!blocked) {
                // The break radius is 5 with the devastating config and 3.75 without. Nuclear
                // bombs are set off, and 8% of broken blocks drop as items.
                blocked = breakAround(player, here,
                        devastating ? length : length * 0.75f, true, 0.08f);
                measured = (float) here.m_82554_(from);
            }
            // Damage continues past the block that stopped breaking: 20 beam damage within 6
            // blocks of every point, for victims in clear line from it.
            hurtAround(player, here, length + 1.0f, 20.0f, 1.0, true, false);
        }
        hurtAround(player, end, 6.0f, 20.0f, 1.0, true, false);
        // With the devastating config, the end point is also broken every sixth fire tick.
        if (devastating && state.counter % 6 == 0) {
            breakAround(player, end, 4.0f, true, 0.08f);
        }
        if (blocked) {
            // After a break, the reach shrinks by 5 per damage tick but never below where the
            // break happened. For example, reach 100 with a break at 30 becomes 95.
            state.reach = Math.max(measured, state.reach - 5.0);
        }
    }

    // --- Blows (tremorzilla) -------------------------------------------------------------

    /**
     * A random blow per hit: scratch, stomp (not while swimming or in water) or bite,
     * each hurting around it; the struck target also takes a direct hit.
     */
    private static void tremorzillaBlow(ServerPlayer player, LivingEntity victim,
                                        AlexsCaves1Compat.State state) {
        // Rolls below 0.33 scratch. Below 0.66 stomp, but while swimming or in water the stomp
        // falls through to the bite. The rest bite.
        float roll = player.m_217043_().m_188501_();
        boolean rightHand = player.m_217043_().m_188499_();
        int part;
        if (roll < 0.33f) {
            // Blow part values: 1 or 2 scratch, 3 or 4 stomp, 5 bite. The side comes from the coin
            // flip.
            part = rightHand ? 1 : 2;
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_SCRATCH_ATTACK, 4.0f, 1.0f);
            Vec3 body = AlexsCaves1Compat.local(player, 0.0, MOUTH - 2.5, 6.0);
            // Scratch and bite hurt with flat distance, so height does not matter. The stomp
            // checks full 3D distance.
            hurtAround(player, body, 6.0f, 10.0f, 2.0, false, true);
            breakAround(player, body, 3.0f, false, 0.6f);
        } else if (roll < 0.66f && !player.m_6069_() && !player.m_20069_()) {
            part = rightHand ? 3 : 4;
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_STOMP_ATTACK, 4.0f, 1.0f);
            Vec3 foot = AlexsCaves1Compat.local(player, rightHand ? 2.2 : -2.2, 0.0, 1.2);
            hurtAround(player, foot, 7.3f, 10.0f, 0.5, false, false);
        } else {
            part = 5;
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_BITE, 4.0f, 1.0f);
            Vec3 jaw = AlexsCaves1Compat.local(player, 0.0, 7.0, 5.0);
            hurtAround(player, jaw, 7.5f, 10.0f, 2.0, false, true);
            breakAround(player, jaw, 4.0f, false, 0.6f);
        }
        // The direct hit is skipped when the victim's invulnerability time is above 10, as it is
        // right after the area blow hurt it.
        if (victim.m_6084_() && victim.f_19802_ <= 10 && MorphTools.canHit(player, victim)) {
            hurtOne(player, victim, 10.0f, 2.0, false);
        }
        // Low three look bits: which blow landed.
        AlexsCaves1Compat.look(player, (MorphTools.look(player) & ~0x7) | part);
    }

    /** Sweep the tail through 170 degrees, hurting and breaking around each segment. */
    private static void tailTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        // Sound at age 2. The sweep itself covers ages 10 to 24 of the 40-tick move.
        if (state.age == 2) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_TAIL_ATTACK, 4.0f, 1.0f);
        }
        if (state.age < 10 || state.age >= 25) {
            return;
        }
        // Fraction of the sweep, from 0 at age 10 to 14/15 at age 24. For example, age 17 gives
        // 7/15 × 170 ≈ 79 degrees.
        float pos = Mth.m_14036_((state.age - 10) / 15.0f, 0.0f, 1.0f);
        float angle = pos * 170.0f * (state.variant == 1 ? -1.0f : 1.0f);
        float yaw = player.m_146908_() + angle;
        // Five tail segments, each offset from the one before.
        Vec3 at = player.m_20182_().m_82520_(0.0, player.m_20206_() * 0.5, 0.0);
        double[][] offsets = {{-4.0, -3.5}, {-0.25, -3.25}, {0.0, -2.5}, {0.0, -2.5}, {0.0, -2.0}};
        float[] reach = {4, 4, 4, 3, 3};
        float[] blocks = {2, 2, 2, 1, 1};
        for (int i = 0; i < offsets.length; i++) {
            // Offsets are added cumulatively after rotation by the swept yaw, so each segment
            // hangs from the previous one and the tail bends as a whole.
            at = at.m_82549_(new Vec3(0.0, offsets[i][0], offsets[i][1])
                    .m_82524_(-yaw * 0.017453292F));
            // Hurt and break radii shrink toward the tip: 4, 4, 4, 3, 3 and 2, 2, 2, 1, 1.
            hurtAround(player, at, reach[i], 10.0f, 2.0, false, true);
            breakAround(player, at, blocks[i], false, 0.6f);
        }
    }

    /**
     * Hurt everything hittable within the radius; {@code flat} ignores height, and a
     * radioactive hit needs a clear line from the point.
     */
    private static void hurtAround(ServerPlayer player, Vec3 at, float radius, float damage,
                                   double knockback, boolean breath, boolean flat) {
        // A cube around the point is queried and then narrowed to a sphere by squared distance.
        // With flat, the victim's own height is used, so only horizontal distance counts.
        AABB box = new AABB(at, at).m_82400_(radius);
        for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class, box,
                entity -> MorphTools.canHit(player, entity) && entity.m_6084_()
                        && entity.m_20275_(at.f_82479_,
                        flat ? entity.m_20186_() : at.f_82480_, at.f_82481_) <= radius * radius)) {
            // Beam damage needs a clear line from the point to the victim. Other blows hit through
            // walls.
            if (breath && !inSight(player, at, victim)) {
                continue;
            }
            hurtOne(player, victim, damage, knockback, breath);
        }
    }

    private static void hurtOne(ServerPlayer player, LivingEntity victim, float damage,
                                double knockback, boolean breath) {
        boolean hit;
        if (breath) {
            // Beam damage credited to the caster.
            victim.m_6598_(player);
            player.m_21335_(victim);
            DamageSource source = ACDamageTypes.causeTremorzillaBeamDamage(
                    player.m_9236_().m_9598_(), player);
            hit = victim.m_6469_(source, damage);
        } else {
            hit = MorphTools.hurt(player, victim, damage);
        }
        if (!hit) {
            return; // cancelled — the hit never happened, so no throw, no rads
        }
        // Knockback ignores knockback resistance except against KaijuMob victims, whose resistance
        // still scales it.
        throwFrom(player, victim, knockback, !(victim instanceof KaijuMob));
        if (breath) {
            // Only beam hits that land add 6000 ticks of irradiation at amplifier 2.
            victim.m_147207_(new MobEffectInstance(ACEffectRegistry.IRRADIATED.get(), 6000, 2), player);
        }
    }

    /** Whether no block stands between the point and the victim's middle. */
    private static boolean inSight(Player player, Vec3 from, LivingEntity victim) {
        // A MISS means no block collider stands between the point and the victim's middle.
        return player.m_9236_().m_45547_(new ClipContext(
                from, victim.m_20182_().m_82520_(0.0, victim.m_20206_() * 0.5, 0.0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS;
    }

    /** Knock the victim away from the caster through the Forge knockback event. */
    private static void throwFrom(ServerPlayer player, LivingEntity victim, double power, boolean ignoreResistance) {
        // Fires the Forge knockback event, which can cancel the push or change its strength and
        // direction.
        LivingKnockBackEvent event = ForgeHooks.onLivingKnockBack(
                victim, (float) power,
                player.m_20185_() - victim.m_20185_(), player.m_20189_() - victim.m_20189_());
        if (event.isCanceled()) {
            return;
        }
        power = event.getStrength();
        if (!ignoreResistance) {
            // Knockback resistance 1 cancels the push entirely. 0.5 halves it.
            power *= 1.0 - victim.m_21133_(Attributes.f_22278_);
        }
        if (power <= 0.0) {
            return;
        }
        // The victim gets half the caster's horizontal momentum plus the push. The ratio points
        // toward the caster, so subtracting it throws the victim away.
        Vec3 momentum = player.m_20184_();
        Vec3 horizontal = new Vec3(event.getRatioX(), 0.0, event.getRatioZ())
                .m_82541_().m_82490_(power);
        victim.m_20334_(
                momentum.f_82479_ / 2.0 - horizontal.f_82479_,
                player.m_20096_() ? Math.min(0.4, momentum.f_82480_ / 2.0 + power) : momentum.f_82480_,
                momentum.f_82481_ / 2.0 - horizontal.f_82481_);
        victim.f_19864_ = true;
    }

    /**
     * Break a sphere of blocks as an explosion would, when griefing is allowed. Nuclear
     * bombs in the radius are set off when {@code nukesToo} is given.
     *
     * @return whether anything came down
     */
    static boolean breakAround(ServerPlayer player, Vec3 center, float radius,
                               boolean nukesToo, float keepChance) {
        // Without griefing allowed, nothing breaks and the call reports false.
        if (!AlexsCaves1Compat.griefingQuiet(player)) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        // A throwaway explosion of power 10 with no affected list, used only to call
        // onBlockExploded.
        Explosion bow = new Explosion(level, player, center.f_82479_, center.f_82480_, center.f_82481_,
                10.0f, List.of());
        boolean anything = false;
        // Scans the cube around the center. The sphere check below drops the corners, so only
        // positions strictly within the radius break.
        for (BlockPos pos : BlockPos.m_121976_(
                Mth.m_14107_(center.f_82479_ - radius), Mth.m_14107_(center.f_82480_ - radius),
                Mth.m_14107_(center.f_82481_ - radius),
                Mth.m_14107_(center.f_82479_ + radius), Mth.m_14107_(center.f_82480_ + radius),
                Mth.m_14107_(center.f_82481_ + radius))) {
            BlockState state = level.m_8055_(pos);
            boolean nuke = state.m_60713_(ACBlockRegistry.NUCLEAR_BOMB.get());
            if (state.m_204336_(ACTagRegistry.NUKE_PROOF) || !state.m_280555_()
                    // Blast-hardy blocks hold, unless they are nuclear bombs.
                    || (state.m_60734_().m_7325_() > 15.0f && !nuke)
                    || pos.m_203198_(center.f_82479_, center.f_82480_, center.f_82481_) >= radius * radius
                    || !MorphTools.breakable(level, player, pos)) {
                continue;
            }
            // The scan reuses one mutable position, so an immutable copy is taken before it is
            // used or kept.
            pos = pos.m_7949_();
            // A keepChance share of ordinary blocks is destroyed with drops. The rest, and every
            // nuclear bomb block, go through onBlockExploded.
            if (player.m_217043_().m_188501_() <= keepChance && !nuke) {
                level.m_46953_(pos, true, player);
            } else {
                state.onBlockExploded(level, pos, bow);
            }
            if (nukesToo && nuke) {
                // With nukesToo, a broken bomb block becomes a primed bomb entity at its center
                // with a 300-tick timer.
                NuclearBombEntity bomb = ACEntityRegistry.NUCLEAR_BOMB.get().m_20615_(level);
                if (bomb != null) {
                    bomb.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                    bomb.setTime(300);
                    level.m_7967_(bomb);
                }
            }
            // Reports true if even one block came down, which lets the beam stop breaking further
            // along.
            anything = true;
        }
        return anything;
    }

    // --- Passive ways (tremorzilla) ------------------------------------------------------

    /**
     * Healing that quickens at low health, radiation turned into health, crushing
     * through blocks, and a stomp every few blocks walked.
     */
    private static void tremorzillaWays(ServerPlayer player, AlexsCaves1Compat.State state) {
        // At 20% health or below, heals 5 every 10 ticks. Up to 50%, heals 3 every 20 ticks.
        // Otherwise 2 every 100 ticks.
        float fraction = player.m_21223_() / player.m_21233_();
        int rate = fraction <= 0.2f ? 10 : fraction <= 0.5f ? 20 : 100;
        if (player.f_19797_ % rate == 0) {
            player.m_5634_(fraction <= 0.2f ? 5.0f : fraction <= 0.5f ? 3.0f : 2.0f);
        }
        MobEffectInstance aura = player.m_21124_(ACEffectRegistry.IRRADIATED.get());
        if (aura != null) {
            // All irradiation is consumed at once as 12 health per level. For example, amplifier 2
            // heals 36 before the effect is removed.
            player.m_5634_((aura.m_19564_() + 1) * 12.0f);
            player.m_21195_(ACEffectRegistry.IRRADIATED.get());
        }
        // Crush blocks every ten ticks when griefing is allowed.
        if (player.f_19797_ % 10 == 0 && AlexsCaves1Compat.griefingQuiet(player)) {
            crushThrough(player);
        }
        Vec3 here = player.m_20182_();
        // Counts horizontal distance only while on the ground and out of water. lastPos updates
        // every tick, so distance covered in air or water never counts later.
        if (state.lastPos != null && player.m_20096_() && !player.m_20069_()) {
            state.walked += here.m_82546_(state.lastPos).m_165924_();
        }
        state.lastPos = here;
        // A stomp every 3.5 blocks walked, alternating feet.
        if (state.walked >= 3.5) {
            state.walked = 0.0;
            state.leftFoot = !state.leftFoot;
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORZILLA_STOMP, 6.0f, 0.7f);
            // The stomp lands further forward at speed: 0.4 plus speed × 4, capped at 1 once speed
            // reaches 0.25.
            double speed = player.m_20184_().m_165924_();
            Vec3 foot = AlexsCaves1Compat.local(player, state.leftFoot ? 2.2 : -2.2, 0.0,
                    0.4 + Math.min(speed * 4.0, 1.0));
            // A light stomp of 2 damage within 2.6 blocks.
            hurtAround(player, foot, 2.6f, 2.0f, 0.5, false, false);
        }
    }

    /** Clear dirt, and solid blocks above the feet, around the body. */
    private static void crushThrough(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Inflates the body box by 2 and starts rise blocks above its bottom, 3 in water and 1
        // otherwise, so the ground underfoot stays.
        AABB feet = player.m_20191_().m_82400_(2.0);
        int rise = player.m_20069_() ? 3 : 1;
        for (BlockPos pos : BlockPos.m_121976_(
                Mth.m_14107_(feet.f_82288_), Mth.m_14107_(feet.f_82289_ + rise), Mth.m_14107_(feet.f_82290_),
                Mth.m_14107_(feet.f_82291_), Mth.m_14107_(feet.f_82292_), Mth.m_14107_(feet.f_82293_))) {
            BlockState state = level.m_8055_(pos);
            // Skips air and nuke-proof blocks. It also skips blocks that are neither in the
            // checked tag nor above the feet, blocks with blast resistance over 15, collisionless
            // blocks other than Blocks.f_50033_, and blocks MorphTools.breakable refuses.
            if (state.m_60795_() || state.m_204336_(ACTagRegistry.NUKE_PROOF)
                    || !(state.m_204336_(BlockTags.f_13035_) || pos.m_123342_() > player.m_146904_())
                    || state.m_60734_().m_7325_() > 15.0f
                    || (!state.m_60713_(Blocks.f_50033_) && state.m_60812_(level, pos).m_83281_())
                    || !MorphTools.breakable(level, player, pos)) {
                continue;
            }
            // One block in ten is destroyed with drops. The rest are replaced by Blocks.f_50016_
            // with no drops.
            if (player.m_217043_().m_188501_() <= 0.1f) {
                level.m_46953_(pos.m_7949_(), true, player);
            } else {
                level.m_46597_(pos.m_7949_(), Blocks.f_50016_.m_49966_());
            }
        }
    }

    private AlexsCaves1Toxic() {}
}
