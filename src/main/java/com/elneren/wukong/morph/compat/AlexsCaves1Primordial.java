/*
 * Maps named powers of eight cave creatures to timed moves that a player in creature form
 * performs. use checks whether a power can start, records it in the shared State with
 * state.start(name, length), and returns a cooldown, or 0 when nothing starts. tick then runs once
 * per game tick and reads state.move and state.age to fire each effect on the right tick. Timed
 * effects include sounds, hits, grabs, thrown tephra, breath fire, fissures and lifted blocks.
 * strike handles the plain attack for each creature. Helpers that change the world check the
 * griefing and breakable guards first.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.client.particle.ACParticleRegistry;
import com.github.alexmodguy.alexscaves.server.block.ACBlockRegistry;
import com.github.alexmodguy.alexscaves.server.block.FissurePrimalMagmaBlock;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity;
import com.github.alexmodguy.alexscaves.server.entity.item.TephraEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData;
import com.github.alexmodguy.alexscaves.server.misc.ACSoundRegistry;
import com.github.alexmodguy.alexscaves.server.misc.ACTagRegistry;
import com.github.alexmodguy.alexscaves.server.misc.VoronoiGenerator;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Powers of the primordial Alex's Caves creatures.
 */
final class AlexsCaves1Primordial {

    /**
     * Cooldown returned by the tremorsaurus roar. It is kept at class level, unlike the other
     * cooldowns, so it can be read by name.
     */
    static final int TREMORSAURUS_ROAR_WAIT = 286;
    /**
     * Cooldown returned by the atlatitan stomp. It is also kept at class level.
     */
    static final int ATLATITAN_STOMP_WAIT = 400;

    /**
     * Shared Voronoi field with a fixed seed. Every stomp samples the same field, so fissures at a
     * given x and z always fall along the same cell borders.
     */
    private static final VoronoiGenerator FISSURES = new VoronoiGenerator(42L);

    static {
        // Both settings must be in place before fissure first calls get2. A static block does this
        // once, when the class loads.
        FISSURES.setOffsetAmount(1D);
        FISSURES.setDistanceType(VoronoiGenerator.DistanceType.euclidean);
    }

    private AlexsCaves1Primordial() {}

    /**
     * Lists exactly the eight creature types that strike has branches for. For any creature this
     * accepts, strike returns true.
     */
    static boolean knows(LivingEntity creature) {
        return creature instanceof SubterranodonEntity || creature instanceof VallumraptorEntity
                || creature instanceof GrottoceratopsEntity || creature instanceof TrilocarisEntity
                || creature instanceof TremorsaurusEntity || creature instanceof RelicheirusEntity
                || creature instanceof LuxtructosaurusEntity || creature instanceof AtlatitanEntity;
    }

    /**
     * Starts a power and returns its cooldown. A return of 0 means the power did not start, either
     * because a precondition failed or because the name is unknown. The second argument to
     * state.start is the move length that tick runs through. Some powers return a cooldown equal
     * to that length; others return a longer one. For example, the luxtructosaurus stomp runs for
     * 80 and returns 100.
     */
    static int use(String power, ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        switch (power) {
            case "ac_vallumraptor_leap" -> {
                // The leap starts with length 0. leapTick ends it by itself, once the player lands
                // or after 80 ticks.
                state.start(power, 0);
                return 40;
            }
            case "ac_vallumraptor_hide" -> {
                return hide(player, state);
            }
            case "ac_grottoceratops_tail" -> {
                // Needs a living target within reach 8. With no target, 0 is returned before any
                // state changes.
                LivingEntity target = MorphTools.target(player, 8);
                if (target == null) return 0;
                state.start(power, 20);
                state.target = target;
                // The variant is passed to look so the animation matches. grottoceratops_tail in
                // tick checks only the target and the age, not the variant.
                state.variant = player.m_217043_().m_188503_(2);
                AlexsCaves1Compat.look(player, state.variant);
                return 20;
            }
            case "ac_grottoceratops_graze" -> {
                return graze(player, state);
            }
            case "ac_tremorsaurus_roar" -> {
                state.start(power, 70);
                return TREMORSAURUS_ROAR_WAIT;
            }
            case "ac_tremorsaurus_shake" -> {
                LivingEntity target = MorphTools.target(player, 10);
                if (target == null) return 0;
                // Prey narrower than 2 wide, or any FlyingAnimal, takes the 40-tick grab path.
                // Anything else gets the 15-tick bite, which shakeTick handles in its clamp
                // branch.
                boolean grab = target.m_20205_() < 2 || target instanceof FlyingAnimal;
                // small or flying prey is grabbed and shaken; the look value carries its id + 1
                state.start(power, grab ? 40 : 15);
                state.target = target;
                state.flag = grab;
                // A look of 0 means nothing is held. Adding 1 keeps an entity id of 0 apart from
                // that empty value.
                AlexsCaves1Compat.look(player, grab ? target.m_19879_() + 1 : 0);
                return grab ? 40 : 15;
            }
            case "ac_relicheirus_push_tree" -> {
                return pushTree(player, state);
            }
            case "ac_relicheirus_eat" -> {
                LivingEntity target = MorphTools.target(player, 10);
                if (target == null) return 0;
                // Relicheirus can eat only a trilocaris. For any other target it shows a hint and
                // returns 0 without starting the move.
                if (!(target instanceof TrilocarisEntity)) {
                    MorphTools.hint(player, "ac1_relicheirus_trilocaris");
                    return 0;
                }
                state.start(power, 50);
                state.target = target;
                AlexsCaves1Compat.look(player, target.m_19879_() + 1);
                return 50;
            }
            case "ac_luxtructosaurus_stomp" -> {
                state.start(power, 80);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.LUXTRUCTOSAURUS_ATTACK_STOMP, 3f, 1f);
                return 100;
            }
            case "ac_luxtructosaurus_roar" -> {
                state.start(power, 60);
                // the roar leaves it enraged for a while
                state.enragedFor = 500 + player.m_217043_().m_188503_(200);
                // Setting look to 1 turns on bit 1, the enraged bit. luxtructosaurusTick clears
                // that bit when enragedFor reaches zero.
                AlexsCaves1Compat.look(player, 1);
                return 160 + player.m_217043_().m_188503_(200);
            }
            case "ac_luxtructosaurus_flames" -> {
                // Flames need an active rage. After a roar, enragedFor stays positive for at least
                // 500 ticks.
                if (state.enragedFor <= 0) {
                    MorphTools.hint(player, "ac1_luxtructosaurus_calm");
                    return 0;
                }
                state.start(power, 80);
                return 280 + player.m_217043_().m_188503_(300);
            }
            case "ac_atlatitan_stomp" -> {
                state.start(power, 50);
                return ATLATITAN_STOMP_WAIT;
            }
            case "ac_atlatitan_whip" -> {
                state.start(power, 40);
                state.variant = player.m_217043_().m_188503_(2);
                // Shifting left by one gives a look of 0 or 2. That puts the side of the swing in
                // bit 2, the same bit kick uses for its foot.
                AlexsCaves1Compat.look(player, state.variant << 1);
                AlexsCaves1Compat.sound(player, ACSoundRegistry.ATLATITAN_TAIL, 3f, 1f);
                return 40;
            }
            default -> {
                return 0;
            }
        }
    }

    /**
     * Damage comes from the creature's attack attribute, not the player's. The function returns
     * false only when the creature matches none of the eight branches.
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target,
                          AlexsCaves1Compat.State state) {
        float damage = (float) creature.m_21133_(Attributes.f_22281_);
        if (creature instanceof SubterranodonEntity) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.SUBTERRANODON_ATTACK, 1f, 1f);
            MorphTools.hurt(player, target, damage);
        } else if (creature instanceof VallumraptorEntity) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.VALLUMRAPTOR_SCRATCH, 1f, 1f);
            MorphTools.hurt(player, target, damage);
        } else if (creature instanceof GrottoceratopsEntity) {
            ram(player, target, damage, 1f);
        } else if (creature instanceof TrilocarisEntity) {
            MorphTools.hurt(player, target, damage);
            // The follow-up fields are only set here, 5 ticks ahead with reach 1.3. Whatever
            // processes them reads biteTarget, biteIn, biteDamage and biteReach later.
            state.biteTarget = target; // queue a follow-up bite
            state.biteIn = 5;
            state.biteDamage = damage;
            state.biteReach = 1.3D;
        } else if (creature instanceof TremorsaurusEntity) {
            bite(player, target, damage);
        } else if (creature instanceof RelicheirusEntity) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.RELICHEIRUS_SCRATCH, 1f, 1f);
            if (MorphTools.hurt(player, target, damage)) {
                // Knockback uses the player-minus-target offset on x and z, and only happens when
                // the hit actually landed.
                target.m_147240_(0.5D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
                target.f_19864_ = true;
            }
        } else if (creature instanceof LuxtructosaurusEntity || creature instanceof AtlatitanEntity) {
            // Both giants share the alternating kick and pass the state along so the left and
            // right feet can alternate.
            kick(player, creature, target, state, damage);
        } else {
            return false;
        }
        return true;
    }

    /**
     * The creature-wide upkeep runs every tick before the move check, so the luxtructosaurus rage
     * timer and its block breaking keep running even with no active move.
     */
    static void tick(ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        if (creature instanceof LuxtructosaurusEntity) {
            luxtructosaurusTick(player, state);
        } else if (creature instanceof TrilocarisEntity) {
            player.m_20301_(player.m_6062_()); // never runs out of air
        }
        if (state.move == null) return;
        switch (state.move) {
            case "ac_vallumraptor_leap" -> leapTick(player, creature, state);
            case "ac_vallumraptor_hide" -> {
                // Using the tick count modulo 15 spaces the healing to once every 15 ticks for as
                // long as the hide lasts.
                if (player.f_19797_ % 15 == 0) player.m_5634_(2F); // heals while hiding
            }
            case "ac_grottoceratops_tail" -> {
                LivingEntity target = state.target;
                // The ram can only land on ages 11 and 12. Adding the target to struck makes it
                // count once, so the second tick of that window cannot hit it again. Reach is both
                // widths plus 1.
                if (state.age > 10 && state.age <= 12 && target != null && target.m_6084_()
                        && state.struck.add(target.m_20148_()) && player.m_142582_(target)
                        && player.m_20270_(target) < player.m_20205_() + target.m_20205_() + 1) {
                    // A multiplier of 1.5 also raises the knockback in ram, from 1.3 to 0.8 + 0.75
                    // = 1.55.
                    ram(player, target, (float) creature.m_21133_(Attributes.f_22281_), 1.5F);
                }
            }
            case "ac_grottoceratops_graze" -> grazeTick(player, state);
            case "ac_tremorsaurus_roar" -> {
                // The roar sound plays once, at age 5. From that tick on, scare runs every tick
                // until the 70-tick move ends.
                if (state.age == 5) {
                    AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORSAURUS_ROAR, 4f, 1f);
                }
                if (state.age >= 5) {
                    AlexsCaves1Compat.scare(player, state, 30, 10, 15, true, 4);
                }
            }
            case "ac_tremorsaurus_shake" -> shakeTick(player, creature, state);
            case "ac_relicheirus_push_tree" -> {
                // The tree falls at age 35 of the 60-tick push. Only the spot is stored, so by
                // then the log may be gone, and topple just gathers whatever tree blocks are still
                // there.
                if (state.age == 35 && state.spot != null) topple(player, state.spot);
            }
            case "ac_relicheirus_eat" -> eatTick(player, state);
            case "ac_luxtructosaurus_stomp" -> stompTick(player, state);
            case "ac_luxtructosaurus_roar" -> roarTick(player, state);
            case "ac_luxtructosaurus_flames" -> {
                if (state.age == 10) {
                    AlexsCaves1Compat.sound(player, ACSoundRegistry.LUXTRUCTOSAURUS_BREATH, 5f, 1f);
                }
                // Breath runs on ages 11 through 69, which is 59 ticks of the 80-tick move. The
                // sound plays once, at age 10.
                if (state.age > 10 && state.age < 70) breathe(player, state);
            }
            case "ac_atlatitan_stomp" -> {
                if (state.age == 30) {
                    AlexsCaves1Compat.sound(player, ACSoundRegistry.ATLATITAN_STOMP, 3f, 1f);
                    // Unlike the luxtructosaurus stomp, which uses griefingQuiet, this path calls
                    // MorphTools.griefing. With griefing off it keeps only the sound.
                    if (MorphTools.griefing(player)) {
                        // Width 15, centered on the player's block x and z. The drop chance is 1,
                        // and blocks are limited by the configured atlatitan resistance cap.
                        crushRing(player, 15, player.m_146903_(), player.m_146907_(), 1F,
                                AlexsCaves.COMMON_CONFIG.atlatitanMaxExplosionResistance.get());
                    }
                }
            }
            case "ac_atlatitan_whip" -> {
                // The tail does damage on ages 21 to 29. hurtAroundTail works out where the tail
                // is from the same age.
                if (state.age > 20 && state.age < 30) hurtAroundTail(player, state, 8F, 1D, false, false);
            }
            default -> {}
        }
    }

    /**
     * A two-phase leap with flag as the phase switch. While flag is false the raptor crouches and
     * springs once. After that it speeds up through the air and hits each creature it passes once.
     */
    private static void leapTick(ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        if (!state.flag) { // still gathering for the spring
            // The spring needs age above 15 and the player on the ground. If it has not happened
            // by age 21, the move ends without a leap.
            if (state.age > 15 && player.m_20096_()) {
                state.flag = true;
                AlexsCaves1Compat.sound(player, ACSoundRegistry.VALLUMRAPTOR_ATTACK, 1f, 1f);
                // Horizontal unit vector for the player's yaw. The factor converts degrees to
                // radians, and y is 0 so only the heading counts.
                Vec3 ahead = new Vec3(
                        -Mth.m_14031_(player.m_146908_() * 0.017453292F), 0D,
                        Mth.m_14089_(player.m_146908_() * 0.017453292F));
                Vec3 motion = player.m_20184_();
                // 0.9 along the heading plus half the current velocity. Running speed therefore
                // carries into the leap, and the vertical speed is then fixed at 0.6.
                Vec3 leap = ahead.m_82490_(0.9D).m_82549_(motion.m_82490_(0.5D));
                player.m_20334_(leap.f_82479_, 0.6D, leap.f_82481_);
                // This flag is set after each direct velocity change, here and on the other moved
                // entities, so the new motion takes effect.
                player.f_19864_ = true;
            } else if (state.age > 20) {
                state.end();
            }
            return;
        }
        // Landing or touching water only ends the leap after age 18, which keeps the takeoff tick
        // from ending it at once. Age 80 is a hard stop.
        if ((state.age > 18 && (player.m_20096_() || player.m_20069_())) || state.age > 80) {
            state.end();
            return;
        }
        // speed up through the air
        Vec3 motion = player.m_20184_();
        // Multiplying by 1.1 every tick compounds. After 10 airborne ticks, horizontal speed is
        // about 2.6 times what it was.
        player.m_20334_(motion.f_82479_ * 1.1D, motion.f_82480_, motion.f_82481_ * 1.1D);
        player.f_19864_ = true;
        float damage = (float) creature.m_21133_(Attributes.f_22281_);
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(3), e -> MorphTools.canHit(player, e)
                        && player.m_20270_(e) < player.m_20205_() + e.m_20205_() + 1 && player.m_142582_(e))) {
            // struck holds UUIDs for this move, so each creature takes the scratch only once per
            // leap.
            if (state.struck.add(living.m_20148_())) {
                AlexsCaves1Compat.sound(player, ACSoundRegistry.VALLUMRAPTOR_SCRATCH, 1f, 1f);
                MorphTools.hurt(player, living, damage);
            }
        }
    }

    private static int hide(ServerPlayer player, AlexsCaves1Compat.State state) {
        // Hiding only works when health is below 45% of maximum. For example, with 20 maximum
        // health, it needs less than 9.
        if (player.m_21223_() >= player.m_21233_() * 0.45F) {
            MorphTools.hint(player, "ac1_vallumraptor_not_hurt");
            return 0;
        }
        // mobs that target the player forget it while it hides
        int time = 80 + player.m_217043_().m_188503_(40);
        state.start("ac_vallumraptor_hide", time);
        // Only mobs within 32 blocks whose current target is this player are told to forget it.
        // Other mobs keep their targets.
        for (Mob mob : player.m_9236_().m_6443_(Mob.class,
                player.m_20191_().m_82400_(32), m -> m.m_5448_() == player)) {
            AlexsCaves1Compat.forget(mob);
        }
        return time;
    }

    private static void ram(ServerPlayer player, LivingEntity target, float damage, float multiplier) {
        AlexsCaves1Compat.sound(player, ACSoundRegistry.GROTTOCERATOPS_ATTACK, 1f, 1f);
        if (MorphTools.hurt(player, target, damage * multiplier)) {
            // Knockback grows with the multiplier: 1.3 at 1, 1.55 at 1.5. It points along the
            // offset from target to player on x and z, and is skipped when the hit fails.
            target.m_147240_(0.8D + 0.5D * multiplier, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            target.f_19864_ = true;
        }
    }

    private static int graze(ServerPlayer player, AlexsCaves1Compat.State state) {
        // The looked-at block is read before the hit type is checked. The type check after it
        // keeps a miss from counting as food.
        BlockHitResult hit = MorphTools.lookedAtBlock(player, 6);
        BlockPos pos = hit.m_82425_();
        BlockState plant = player.m_9236_().m_8055_(pos);
        if (hit.m_6662_() != HitResult.Type.BLOCK || !isFood(plant)) {
            MorphTools.hint(player, "ac1_grottoceratops_plant");
            return 0;
        }
        // If griefing is off or the block cannot be broken, the call returns 0 without a hint.
        if (!MorphTools.griefing(player) || !MorphTools.breakable(player.m_284548_(), player, pos)) return 0;
        if (plant.m_61138_(DoublePlantBlock.f_52858_)
                && plant.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER) {
            pos = pos.m_7495_(); // the eating code works from the bottom of the plant
        }
        // Length and cooldown are both 60. grazeTick eats at age 16 and heals at age 59, just
        // before the move ends.
        state.start("ac_grottoceratops_graze", 60);
        state.spot = pos;
        return 60;
    }

    private static boolean isFood(BlockState state) {
        return state.m_60713_(ACBlockRegistry.CURLY_FERN.get())
                || state.m_204336_(ACTagRegistry.GROTTOCERATOPS_FOOD_BLOCKS);
    }

    /**
     * Food is checked again at age 16 because the plant may have changed since use. flag is set
     * only if something was actually eaten, and the heal at age 59 depends on it.
     */
    private static void grazeTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        if (state.age == 10) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.GROTTOCERATOPS_GRAZE, 1f, 1f);
        } else if (state.age == 16 && state.spot != null) {
            Level level = player.m_9236_();
            BlockState plant = level.m_8055_(state.spot);
            if (isFood(plant)) {
                level.m_46953_(state.spot, false, player);
                // A curly fern is not just removed: after it is destroyed, a fiddlehead is placed
                // in its spot.
                if (plant.m_60713_(ACBlockRegistry.CURLY_FERN.get())) {
                    level.m_46597_(state.spot, ACBlockRegistry.FIDDLEHEAD.get().m_49966_());
                }
                state.flag = true; // it caught a mouthful
            }
        } else if (state.age == 59 && state.flag) {
            player.m_5634_(5F); // eating heals
        }
    }

    private static void bite(ServerPlayer player, LivingEntity target, float damage) {
        AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORSAURUS_BITE, 1f, 1f);
        if (MorphTools.hurt(player, target, damage)) {
            // The same 0.5 knockback as the relicheirus scratch, with the tremorsaurus bite sound.
            target.m_147240_(0.5D, player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            target.f_19864_ = true;
        }
    }

    /**
     * flag picks the branch, as set in use. The clamp bites once, at age 11. The grab holds the
     * prey in the jaws until age 35, then throws it once.
     */
    private static void shakeTick(ServerPlayer player, LivingEntity creature, AlexsCaves1Compat.State state) {
        LivingEntity prey = state.target;
        if (!state.flag) { // the clamp
            if (state.age == 11 && prey != null && prey.m_6084_() && player.m_142582_(prey)
                    && player.m_20270_(prey) < player.m_20205_() + prey.m_20205_() + 2) {
                bite(player, prey, (float) creature.m_21133_(Attributes.f_22281_));
            }
            return;
        }
        // The grip breaks if the prey dies, gets 10 or more blocks away, or age passes 35. Any of
        // these leads to the throw branch.
        boolean held = prey != null && prey.m_6084_() && prey.m_20270_(player) < 10 && state.age <= 35;
        if (held) {
            Vec3 jaws = jaws(player, state.age);
            // pull the prey toward the jaws
            prey.m_20256_(jaws.m_82546_(prey.m_20182_()));
            prey.f_19864_ = true;
            prey.m_183634_(); // no fall damage from being shaken
            // Damage lands on ages 10, 20 and 30 while held: 5 plus m_188503_(2) each time.
            if (state.age % 10 == 0) {
                MorphTools.hurt(player, prey, 5 + player.m_217043_().m_188503_(2));
            }
        } else if (MorphTools.look(player) != 0) { // let go and throw it
            AlexsCaves1Compat.look(player, 0);
            AlexsCaves1Compat.sound(player, ACSoundRegistry.TREMORSAURUS_THROW, 1f, 1f);
            if (prey != null) {
                // Scaling by 0.6 keeps most of the last pull as the throw speed.
                prey.m_20256_(prey.m_20184_().m_82490_(0.6D));
                prey.f_19864_ = true;
            }
        }
    }

    /** Where the jaws are: lowering at first, then swinging side to side. */
    private static Vec3 jaws(Player player, int age) {
        // The offset is in the player's local frame: 3 ahead and 0.75 down from the eyes.
        Vec3 jaw = new Vec3(0, -0.75D, 3.0D);
        if (age <= 5) {
            // At age 5 the jaw has dropped the full 1.5, to y -2.25. After age 5 it swings side to
            // side until age 35.
            jaw = jaw.m_82492_(0, 1.5F * (age / 5f), 0);
        } else if (age < 35) {
            jaw = jaw.m_82524_(0.8F * Mth.m_14089_(player.f_19797_ * 0.6F));
        }
        // The local offset is tilted by pitch, then turned by head yaw, then placed relative to
        // the eye position.
        return player.m_146892_().m_82549_(jaw
                .m_82496_(-player.m_146909_() * 0.017453292F)
                .m_82524_(-player.m_6080_() * 0.017453292F));
    }

    private static int pushTree(ServerPlayer player, AlexsCaves1Compat.State state) {
        BlockHitResult hit = MorphTools.lookedAtBlock(player, 6);
        BlockPos log = hit.m_82425_();
        // A hint is shown only when the look misses or the block is not a knockable trunk. A
        // griefing refusal returns 0 with no hint.
        if (hit.m_6662_() != HitResult.Type.BLOCK || !isTree(player.m_9236_(), log)) {
            MorphTools.hint(player, "ac1_relicheirus_tree");
            return 0;
        }
        if (!MorphTools.griefing(player)) return 0;
        state.start("ac_relicheirus_push_tree", 60);
        state.spot = log;
        return 60;
    }

    /**
     * Only true when there is a knockable log and, climbing straight up through the logs, the
     * first non-log block is knockable leaves. A bare trunk, or one capped by anything else,
     * fails.
     */
    private static boolean isTree(Level level, BlockPos pos) {
        if (!level.m_8055_(pos).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)) return false;
        BlockPos top = pos;
        while (level.m_8055_(top).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)
                && top.m_123342_() < level.m_151558_()) {
            top = top.m_7494_();
        }
        return level.m_8055_(top).m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LEAVES);
    }

    private static void topple(ServerPlayer player, BlockPos log) {
        ServerLevel level = player.m_284548_();
        AlexsCaves1Compat.sound(player, ACSoundRegistry.RELICHEIRUS_TOPPLE, 1f, 1f);
        List<BlockPos> gathered = new ArrayList<>();
        // The flood fill starts from the gripped log, which is both the origin and the first
        // position.
        gatherTree(level, player, log, log, gathered);
        if (gathered.isEmpty()) return;

        // All entries are built before any block becomes air, so each one records the block as it
        // stood.
        List<MovingBlockData> data = new ArrayList<>();
        for (BlockPos pos : gathered) {
            BlockState block = level.m_8055_(pos);
            BlockEntity blockEntity = level.m_7702_(pos);
            // Relative to the gripped block, or it pivots around a corner of the tree.
            data.add(new MovingBlockData(block, block.m_60808_(level, pos), pos.m_121996_(log),
                    blockEntity == null ? null : blockEntity.m_187482_()));
            level.m_46747_(pos);
        }
        for (BlockPos pos : gathered) {
            // The blocks are removed only after the data loop has finished. Flag 3 is used for the
            // air placement.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }

        FallingTreeBlockEntity tree = ACEntityRegistry.FALLING_TREE_BLOCK.get().m_20615_(level);
        // If the entity cannot be created, nothing is spawned, but the blocks have already been
        // removed.
        if (tree == null) return;
        tree.m_20219_(Vec3.m_82512_(log));
        tree.setAllBlockData(FallingTreeBlockEntity.createTagFromData(data));
        tree.setPlacementCooldown(1);
        Vec3 away = Vec3.m_82512_(log).m_82546_(player.m_20182_());
        // The direction runs from player to log, turned into degrees. This makes the tree fall
        // away from the player.
        tree.setFallDirection(Direction.m_122364_(-Mth.m_14136_(away.f_82479_, away.f_82481_) * 57.2957763671875D));
        level.m_7967_(tree);
    }

    private static void gatherTree(ServerLevel level, ServerPlayer player, BlockPos origin, BlockPos pos,
                                   List<BlockPos> list) {
        // Stops at 300 blocks, and skips positions already gathered so the fill never loops back.
        if (list.size() >= 300 || list.contains(pos)) return;
        list.add(pos);
        // All 26 neighbors are visited. The distance check measures pos against the origin column
        // at pos's own height, so height does not cut the fill off.
        for (BlockPos found : BlockPos.m_121940_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 1, 1))) {
            if (!found.equals(pos) && pos.m_203198_(origin.m_123341_(), pos.m_123342_(), origin.m_123343_()) < 12
                    && isTreePart(level, player, found)) {
                // Each neighbor is copied first, because the iterator may reuse one mutable
                // position.
                gatherTree(level, player, origin, found.m_7949_(), list);
            }
        }
    }

    private static boolean isTreePart(ServerLevel level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60795_() && !state.m_204336_(ACTagRegistry.UNMOVEABLE)
                && (state.m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LOGS)
                || state.m_204336_(ACTagRegistry.RELICHEIRUS_KNOCKABLE_LEAVES))
                && MorphTools.breakable(level, player, pos);
    }

    /**
     * The eat is dropped if the prey dies or moves 10 or more away. look is reset so the held
     * animation stops.
     */
    private static void eatTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        LivingEntity prey = state.target;
        if (prey == null || !prey.m_6084_() || prey.m_20270_(player) >= 10) {
            AlexsCaves1Compat.look(player, 0);
            state.end();
            return;
        }
        if (state.age >= 20) {
            // lift the prey up into the mouth
            float lift = Math.min(state.age - 15, 15) / 15F;
            // The prey sits 1.5 ahead and up to eye height plus 1, turned by pitch and yaw. Its
            // velocity is zeroed each tick so it stays in place.
            Vec3 held = new Vec3(0, (player.m_20192_() + 1F) * lift, 1.5D)
                    .m_82496_(-player.m_146909_() * 0.017453292F)
                    .m_82524_(-player.m_6080_() * 0.017453292F);
            prey.m_146884_(player.m_20182_().m_82549_(held));
            prey.m_20256_(Vec3.f_82478_);
            prey.m_183634_();
            // From age 45 to the end of the 50-tick move, 20 damage is applied every tick.
            if (state.age >= 45) MorphTools.hurt(player, prey, 20F); // down the gullet
        }
        // look is cleared from age 49 on, one tick before the move ends, so the mouth pose lets
        // go.
        if (state.age >= 49) AlexsCaves1Compat.look(player, 0);
    }

    private static void kick(ServerPlayer player, LivingEntity creature, LivingEntity target,
                             AlexsCaves1Compat.State state, float damage) {
        // The counter goes up after the check, so the first kick is right, then left, and so on.
        boolean right = state.blows++ % 2 == 0;
        boolean lux = creature instanceof LuxtructosaurusEntity;
        // Only bit 2, the kick side, is changed. The enraged bit 1 is kept.
        AlexsCaves1Compat.look(player, (MorphTools.look(player) & ~2) | (right ? 2 : 0));
        AlexsCaves1Compat.sound(player, lux ? ACSoundRegistry.LUXTRUCTOSAURUS_KICK
                : ACSoundRegistry.ATLATITAN_KICK, 3f, 1f);
        // The foot is 2 blocks to one side and 2.5 ahead. Right uses -2.
        Vec3 foot = AlexsCaves1Compat.local(player, right ? -2 : 2, 0, 2.5D);
        double knockback = lux ? 2D : 1D;
        // The splash uses radius 5 and 80% damage. The luxtructosaurus gives 2 knockback, the
        // atlatitan 1.
        AlexsCaves1Compat.hurtAround(player, foot, 5, damage * 0.8F, knockback, false, false);
        // The chosen target is hit again only when m_20238_ puts it beyond 25 from the foot.
        // Knockback then pushes it from the foot, not from the player.
        if (target.m_6084_() && target.m_20238_(foot) > 25D
                && MorphTools.canHit(player, target)
                && MorphTools.hurt(player, target, damage * 0.8F)) {
            target.m_147240_(knockback, foot.f_82479_ - target.m_20185_(), foot.f_82481_ - target.m_20189_());
            target.f_19864_ = true;
        }
    }

    private static void stompTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        if (state.age == 30) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.LUXTRUCTOSAURUS_STOMP, 3f, 1f);
            // At age 30 everything within 10 of the player takes the landing blast.
            AlexsCaves1Compat.hurtAround(player, player.m_20182_(), 10, 14.400001F, 2D, false, false);
            boolean fissure = state.enragedFor > 0;
            state.flag = fissure;
            state.spot = player.m_20183_();
            // An enraged stomp fissures for 15 ticks. A calm one crushes for 50. The length is
            // then reset: 30 + 15 + 1 = 46, or 30 + 50 + 1 = 81.
            state.counter = fissure ? 15 : 50;
            state.length = 30 + state.counter + 1;
            return;
        }
        if (state.age > 30 && state.counter > 0 && state.spot != null) {
            state.counter--;
            // Without griefing, a calm stomp does nothing more. An enraged stomp goes on to
            // fissureRing, which still makes particles but leaves blocks alone.
            if (!AlexsCaves1Compat.griefingQuiet(player) && !state.flag) return;
            if (state.flag) {
                // The ring widens as counter falls. On the first fissure tick, counter is 14, so
                // (20 - 14) * 2.3 = 13.8 before rounding.
                int width = 1 + Math.max(0, Mth.m_14167_((20 - state.counter) * 2.3F));
                fissureRing(player, width, state.spot.m_123341_(), state.spot.m_123343_());
            } else if (state.counter >= 15) {
                crushRing(player, 12, state.spot.m_123341_(), state.spot.m_123343_(), 0.2F,
                        AlexsCaves.COMMON_CONFIG.atlatitanMaxExplosionResistance.get());
            }
        }
    }

    /**
     * Lifts a ring of blocks around the center into crushed-block entities, layer by layer.
     */
    static void crushRing(ServerPlayer player, int width, int centerX, int centerZ, float dropChance,
                          int maxResistance) {
        // Rings are built from the player's current feet height at call time.
        ServerLevel level = player.m_284548_();
        int feetY = player.m_146904_();
        BlockPos center = new BlockPos(centerX, feetY, centerZ);
        // Seven layers, from feet height up to six above.
        for (int y = 0; y <= 6; y++) {
            List<MovingBlockData> data = new ArrayList<>();
            int inChunk = 0;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            // The scan covers a square one block wider than the radius. The circle test then keeps
            // blocks within width of the center.
            for (int i = -width - 1; i <= width + 1; i++) {
                for (int j = -width - 1; j <= width + 1; j++) {
                    pos.m_122178_(centerX + i, feetY + y, centerZ + j);
                    if (Math.sqrt(pos.m_123331_(center)) > width || !level.m_46749_(pos)) continue;
                    BlockState block = level.m_8055_(pos);
                    // Blocks are skipped if they are unmoveable-tagged, air, m_247087_, above the
                    // resistance cap, or not breakable by the player.
                    if (block.m_204336_(ACTagRegistry.UNMOVEABLE) || block.m_60795_() || block.m_247087_()
                            || block.m_60734_().m_7325_() > maxResistance
                            || !MorphTools.breakable(level, player, pos)) {
                        continue;
                    }
                    BlockEntity entity = level.m_7702_(pos);
                    // Offsets are taken from the center, so the crushed entity rebuilds the blocks
                    // around the center of its layer.
                    data.add(new MovingBlockData(block, block.m_60808_(level, pos),
                            pos.m_7949_().m_121996_(center),
                            entity == null ? null : entity.m_187482_()));
                    // Batches hold 17 blocks, because the entry that pushes inChunk past 16 is
                    // added first. Full batches get cooldown 10 and the last partial batch gets 1.
                    if (inChunk < 16) {
                        inChunk++;
                    } else {
                        crushed(level, center.m_6630_(y), data, 10, dropChance);
                        data = new ArrayList<>();
                        inChunk = 0;
                    }
                    // Each block becomes air right after its data is recorded.
                    level.m_46597_(pos, Blocks.f_50016_.m_49966_());
                }
            }
            if (!data.isEmpty()) crushed(level, center.m_6630_(y), data, 1, dropChance);
        }
    }

    private static void crushed(ServerLevel level, BlockPos at, List<MovingBlockData> data,
                                int cooldown, float dropChance) {
        // If the entity cannot be created, the batch is lost. Its blocks have already been set to
        // air.
        CrushedBlockEntity crushed = ACEntityRegistry.CRUSHED_BLOCK.get().m_20615_(level);
        if (crushed == null) return;
        crushed.m_20219_(Vec3.m_82512_(at));
        crushed.setAllBlockData(FallingTreeBlockEntity.createTagFromData(data));
        crushed.setPlacementCooldown(cooldown);
        crushed.setDropChance(dropChance);
        level.m_7967_(crushed);
    }

    /** Opens Voronoi fissures in a ring of the given width around the center. */
    private static void fissureRing(ServerPlayer player, int width, int centerX, int centerZ) {
        ServerLevel level = player.m_284548_();
        // The height is sampled at half the player's height and rounded down. Each column then
        // drops from there to the ground.
        int eyeY = (int) player.m_20227_(0.5D);
        BlockPos center = new BlockPos(centerX, eyeY, centerZ);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean griefing = AlexsCaves1Compat.griefingQuiet(player);
        for (int i = -width - 1; i <= width + 1; i++) {
            for (int j = -width - 1; j <= width + 1; j++) {
                pos.m_122178_(centerX + i, eyeY, centerZ + j);
                double distance = Math.sqrt(pos.m_123331_(center));
                // Only a band of about 4 blocks around radius width is touched, with distance from
                // width-2 to width+2. That makes the fissure a spreading ring, not a filled disc.
                if (distance > width + 2 || distance <= width - 2 || !level.m_46749_(pos)) continue;
                // find the ground under this column
                while (fissureMovesThrough(level, pos)) {
                    pos.m_122184_(0, -1, 0);
                }
                // The loop stops on the first block it cannot pass. Stepping back up one makes
                // fissure start from the empty block above the ground.
                pos.m_122184_(0, 1, 0);
                // Particles appear wherever a fissure happens, even with griefing off, because
                // fissure returns true there without changing blocks.
                if (fissure(level, player, pos, griefing)) {
                    level.m_8767_((SimpleParticleType) ACParticleRegistry.MUSHROOM_CLOUD_EXPLOSION.get(),
                            pos.m_123341_() + player.m_217043_().m_188501_(),
                            pos.m_123342_() + 0.5F + player.m_217043_().m_188501_(),
                            pos.m_123343_() + player.m_217043_().m_188501_(), 0, 0, 0, 0, 1);
                }
            }
        }
    }

    private static boolean fissure(ServerLevel level, ServerPlayer player, BlockPos.MutableBlockPos pos, boolean griefing) {
        float scale = 0.08F;
        int depth = 4;
        VoronoiGenerator.VoronoiInfo info = FISSURES.get2(pos.m_123341_() * scale, pos.m_123343_() * scale);
        // Columns count as fissure only where the two Voronoi distances differ by less than 0.08 *
        // 4 = 0.32. Anywhere else returns false and nothing happens.
        if (info.distance1() - scale * depth >= info.distance()) return false;
        if (!griefing) return true; // on a fissure, but the ground is left alone
        int y = pos.m_123342_();
        boolean changed = false;
        double dropChance = AlexsCaves.COMMON_CONFIG.luxtructosaurusBlockDropChance.get();
        // Up to five blocks are dug downward. The dig stops at minimum build height, at unmoveable
        // blocks, at existing fissure magma, and at solid blocks the player cannot break.
        for (int i = 0; i <= depth; i++) {
            BlockState block = level.m_8055_(pos);
            if (pos.m_123342_() <= level.m_141937_() || block.m_204336_(ACTagRegistry.UNMOVEABLE)
                    || block.m_60713_(ACBlockRegistry.FISSURE_PRIMAL_MAGMA.get())) break;
            if (!MorphTools.breakable(level, player, pos) && !block.m_60795_()) break;
            // Regenerating blocks are turned into air without drops. At the fifth step, i == 4,
            // magma is placed with REGEN_HEIGHT clamp(3, 0, 4) = 3.
            if (i >= depth || block.m_204336_(ACTagRegistry.REGENERATES_AFTER_PRIMORDIAL_BOSS_FIGHT)) {
                level.m_46597_(pos, i == depth
                        ? ACBlockRegistry.FISSURE_PRIMAL_MAGMA.get().m_49966_()
                        .m_61124_(FissurePrimalMagmaBlock.REGEN_HEIGHT, Mth.m_14045_(i - 1, 0, 4))
                        : Blocks.f_50016_.m_49966_());
                changed = true;
            } else {
                // Other blocks are destroyed, with a drop chance from the configured
                // luxtructosaurus drop chance.
                level.m_46953_(pos, player.m_217043_().m_188501_() < dropChance, player);
                changed = true;
            }
            pos.m_122184_(0, -1, 0);
        }
        // The shared mutable position is reset to its starting height, so the caller's particles
        // use the ground-level spot.
        pos.m_142448_(y);
        return changed;
    }

    private static boolean fissureMovesThrough(Level level, BlockPos pos) {
        // Minimum build height always stops the downward search in fissureRing and breathe, so
        // they cannot go below the world.
        if (pos.m_123342_() <= level.m_141937_()) return false;
        BlockState state = level.m_8055_(pos);
        // The search passes through anything m_280296_ rejects, anything in either block tag, and
        // anything m_60838_ rejects at that position.
        return !state.m_280296_()
                || state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_)
                || !state.m_60838_(level, pos);
    }

    private static void roarTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        if (state.age == 2) {
            AlexsCaves1Compat.sound(player, ACSoundRegistry.LUXTRUCTOSAURUS_ROAR, 5f, 1f);
        }
        // Tephra falls on ages 10, 15 and so on through 50, nine in all. Scaring runs every tick
        // from age 11 to 49.
        if (state.age >= 10 && state.age < 55 && state.age % 5 == 0) tephra(player);
        if (state.age > 10 && state.age < 50) {
            AlexsCaves1Compat.scare(player, state, 64, 20, 30, false, 6);
        }
    }

    private static void tephra(ServerPlayer player) {
        Level level = player.m_9236_();
        // The start point is 2 above the player, shifted on x and z by m_188503_(20) - 10.
        BlockPos at = player.m_20183_()
                .m_7918_(player.m_217043_().m_188503_(20) - 10, 2, player.m_217043_().m_188503_(20) - 10);
        // The climb goes up to the first block m_280296_ accepts, capped at build height or 100
        // above the feet, whichever is lower. It then steps back down one, to spawn just under
        // that block.
        while (at.m_123342_() < Math.min(level.m_151558_(), player.m_146904_() + 100)
                && !level.m_8055_(at).m_280296_()) {
            at = at.m_7494_();
        }
        at = at.m_7495_();
        TephraEntity tephra = new TephraEntity(level, player);
        tephra.m_146884_(at.m_252807_());
        tephra.setMaxScale(1F + 2F * level.f_46441_.m_188501_());
        // The direction points mostly downward with a small sideways jitter, then is normalized
        // and scaled. The throw call gives the final speed and spread.
        Vec3 down = new Vec3(level.f_46441_.m_188501_() - 0.5F, -1D, level.f_46441_.m_188501_() - 0.5F)
                .m_82541_().m_82490_(level.f_46441_.m_188503_(20) + 20);
        tephra.m_6686_(down.f_82479_, down.f_82480_, down.f_82481_, 5F + level.f_46441_.m_188501_() * 2F, 1F + level.f_46441_.m_188501_() * 0.5F);
        level.m_7967_(tephra);
    }

    private static void breathe(ServerPlayer player, AlexsCaves1Compat.State state) {
        float maxDistance = 13.0F;
        // The neck pitch moves 10 either side of 60 and the yaw moves 40 either side, so the flame
        // sweeps as age goes on.
        float neckPitch = 60F + Mth.m_14031_(state.age * 0.4F) * 10F;
        float neckYaw = Mth.m_14031_(state.age * 0.15F) * 40F;
        Vec3 head = head(player, neckPitch, neckYaw);
        float angle = player.m_146908_() + neckYaw;
        boolean fire = AlexsCaves1Compat.griefingQuiet(player);
        float width = 1F;
        // width is raised before each use, so the segments start at distances 0, 2, 5 and 9 with
        // radii 2, 3, 4 and 5. The next step, 14, ends the loop at 13.
        for (float distance = 0F; distance < maxDistance; distance += width) {
            width += 1F;
            Vec3 burn = head.m_82549_(new Vec3(0, 0, distance).m_82524_(-angle * 0.017453292F));
            // fire is likelier further out and lands scattered to the sides
            if (fire && player.m_217043_().m_188501_() < 0.5F * (1F - (maxDistance - distance) / maxDistance)) {
                BlockPos.MutableBlockPos pos = BlockPos.m_274561_(
                        burn.f_82479_ + (player.m_217043_().m_188501_() - 0.5F) * 2F * distance, burn.f_82480_,
                        burn.f_82481_ + (player.m_217043_().m_188501_() - 0.5F) * 2F * distance).m_122032_();
                while (fissureMovesThrough(player.m_9236_(), pos)) {
                    pos.m_122184_(0, -1, 0);
                }
                pos.m_122184_(0, 1, 0);
                // Fire is placed only where m_247087_ accepts the spot and the block below can be
                // broken by the player.
                if (player.m_9236_().m_8055_(pos).m_247087_()
                        && MorphTools.breakable(player.m_284548_(), player, pos.m_7495_())) {
                    player.m_9236_().m_46597_(pos, Blocks.f_50083_.m_49966_());
                }
            }
            // Every segment burns creatures even with griefing off. The fire flag here is true,
            // for 3 damage and 0.3 knockback.
            AlexsCaves1Compat.hurtAround(player, burn, width, 3F, 0.3D, true, false);
        }
    }

    /**
     * The neck is built as four chained segments from mid-body. Each one adds a quarter of the
     * pitch and a growing share of the yaw, so the neck curves toward the full yaw at the head.
     */
    private static Vec3 head(Player player, float pitch, float yaw) {
        float body = player.m_146908_();
        float pitchStep = pitch / 4F;
        float yawStep = yaw / 4F;
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5D, 0);
        Vec3 neck1 = center.m_82549_(turn(new Vec3(0, 2, 5), pitchStep, body + yawStep));
        Vec3 neck2 = neck1.m_82549_(turn(new Vec3(0, 0, 2.5D), pitchStep, body + yawStep * 2));
        Vec3 neck3 = neck2.m_82549_(turn(new Vec3(0, 0, 2), pitchStep, body + yawStep * 3));
        return neck3.m_82549_(turn(new Vec3(0, 0, 2.5D), pitchStep, body + yawStep * 4));
    }

    private static Vec3 turn(Vec3 offset, float xRot, float yRot) {
        // Pitch is applied before yaw, matching the order used in jaws.
        return offset.m_82496_(-xRot * 0.017453292F).m_82524_(-yRot * 0.017453292F);
    }

    private static void hurtAroundTail(ServerPlayer player, AlexsCaves1Compat.State state, float damage,
                                       double knockback, boolean fire, boolean shields) {
        boolean right = state.variant == 1;
        // The swing starts at age 10 and grows linearly, 230 degrees over 30 ticks. At age 25 it
        // is (25 - 10) / 30 * 230 = 115.
        float swing = state.age > 10 ? (state.age - 10) / 30F * 230F : 0F;
        float body = player.m_146908_() + (right ? -1F : 1F) * swing;
        // The tail yaw flips sign after age 24, and the pitch flips after age 20. This bends the
        // tail through the sweep.
        float tailYaw = right ? (state.age > 24 ? -70F : 70F) : (state.age > 24 ? 70F : -70F);
        float tailPitch = state.age > 20 ? -20F : 20F;
        Vec3 center = player.m_20182_().m_82520_(0, player.m_20206_() * 0.5D, 0);
        // Two tail segments reach behind the body. Damage is centered on the end of the second,
        // with radius 12.
        Vec3 tail1 = center.m_82549_(turn(new Vec3(0, -0.5D, -3.5D), tailPitch / 3F, body + tailYaw / 3F));
        Vec3 tail2 = tail1.m_82549_(turn(new Vec3(0, -0.25D, -3.25D), tailPitch / 3F, body + tailYaw / 3F * 2F));
        AlexsCaves1Compat.hurtAround(player, tail2, 12, damage, knockback, fire, shields);
    }

    private static void luxtructosaurusTick(ServerPlayer player, AlexsCaves1Compat.State state) {
        // The rage counts down only while positive. Bit 1 of look is cleared on the tick it
        // reaches exactly zero, and the kick bit is left alone.
        if (state.enragedFor > 0 && --state.enragedFor == 0) {
            AlexsCaves1Compat.look(player, MorphTools.look(player) & ~1);
        }
        if (!AlexsCaves1Compat.griefingQuiet(player)) return;
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82400_(0.2D);
        double dropChance = AlexsCaves.COMMON_CONFIG.luxtructosaurusBlockDropChance.get();
        // The scan covers the bounding box grown by 0.2, plus one block on each side, one below,
        // and two above the top.
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_ - 1), Mth.m_14107_(box.f_82289_ - 1),
                Mth.m_14107_(box.f_82290_ - 1), Mth.m_14165_(box.f_82291_ + 1), Mth.m_14165_(box.f_82292_ + 2), Mth.m_14165_(box.f_82293_ + 1))) {
            BlockState block = level.m_8055_(pos);
            if (block.m_204336_(ACTagRegistry.LUXTRUCTOSAURUS_BREAKS) && MorphTools.breakable(level, player, pos)) {
                level.m_46953_(pos, player.m_217043_().m_188501_() < dropChance, player);
            }
            // Lava that the player may change becomes the m_46597_ block. Level event 1501 plays
            // the hiss there.
            if (block.m_60819_().m_205070_(FluidTags.f_13131_) && level.m_7966_(player, pos)) {
                level.m_46597_(pos, Blocks.f_50069_.m_49966_());
                level.m_46796_(1501, pos, 0); // the lava hiss
            }
        }
    }
}
