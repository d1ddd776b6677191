/*
 * Drives the client-side look of Ice and Fire creatures that stand in for a player: it starts and
 * ends their power animations and effects, plays melee blows, and adjusts flying, singing,
 * staring, hiding and breathing state around each creature tick. The game calls startPower and
 * endPower in pairs, attack for blows, and beforeTick and afterTick on either side of every tick.
 * Three weak maps keyed by creature carry state between these calls: when a dragon's breath stream
 * starts, which hydra head is breathing, and a queen's animation from before her tick. The private
 * play and stop helpers do all animation switching.
 */
package com.elneren.wukong.client.morph.compat;

import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.github.alexthe666.iceandfire.entity.EntityAmphithere;
import com.github.alexthe666.iceandfire.entity.EntityCockatrice;
import com.github.alexthe666.iceandfire.entity.EntityCyclops;
import com.github.alexthe666.iceandfire.entity.EntityDeathWorm;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.EntityDreadBeast;
import com.github.alexthe666.iceandfire.entity.EntityDreadGhoul;
import com.github.alexthe666.iceandfire.entity.EntityDreadHorse;
import com.github.alexthe666.iceandfire.entity.EntityDreadLich;
import com.github.alexthe666.iceandfire.entity.EntityDreadScuttler;
import com.github.alexthe666.iceandfire.entity.EntityGhost;
import com.github.alexthe666.iceandfire.entity.EntityGorgon;
import com.github.alexthe666.iceandfire.entity.EntityHippogryph;
import com.github.alexthe666.iceandfire.entity.EntityHydra;
import com.github.alexthe666.iceandfire.entity.EntityLightningDragon;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexQueen;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexRoyal;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexSentinel;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexSoldier;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexSwarmer;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexWorker;
import com.github.alexthe666.iceandfire.entity.EntitySeaSerpent;
import com.github.alexthe666.iceandfire.entity.EntitySiren;
import com.github.alexthe666.iceandfire.entity.EntityStymphalianBird;
import com.github.alexthe666.iceandfire.entity.EntityTroll;
import com.github.alexthe666.iceandfire.entity.util.StymphalianBirdFlock;
import com.elneren.wukong.morph.MorphTools;
import com.elneren.wukong.morph.compat.IceAndFireLooks;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side animations for the creatures of Ice and Fire.
 */
final class IceAndFireCompatClient implements CreatureCompatClient {
    /**
     * Ticks between a breath power starting and its stream first being aimed at a target, counted
     * on the dragon's own tick counter.
     */
    private static final int WIND_UP = 20;
    /** How long a breath power lasts, in ticks. */
    private static final int STREAM = 125;

    /** The tick from which each dragon's breath lands. */
    private final Map<LivingEntity, Integer> streams = new WeakHashMap<>();
    /** The head each hydra is shown breathing with. */
    private final Map<LivingEntity, Integer> breathingHeads = new WeakHashMap<>();
    /** Each queen's animation and animation tick from before her tick. */
    private final Map<LivingEntity, Object[]> queens = new WeakHashMap<>();

    /**
     * The only way to build the client, since its constructor is implicit and the class is
     * package-private.
     */
    static CreatureCompatClient create() {
        return new IceAndFireCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature) {
        // Claims a creature only when the namespace read from its entity type is exactly
        // "iceandfire"; dread horses are left out even though they match.
        return "iceandfire".equals(EntityType.m_20613_(creature.m_6095_()).m_135827_())
            && !(creature instanceof EntityDreadHorse);
    }

    @Override
    public int powerLength(String power) {
        // Any power name not listed gets 12 ticks. For example "iaf_stare" lasts 1 tick and each
        // breath lasts STREAM, 125 ticks.
        return switch (power) {
            case "iaf_fire_breath", "iaf_ice_breath", "iaf_lightning_breath" -> STREAM;
            case "iaf_dragon_roar" -> 60;
            case "iaf_grab_and_eat", "iaf_serpent_roar" -> 40;
            case "iaf_fire_charge", "iaf_lightning_charge", "iaf_jump_at",
                 "iaf_feathers", "iaf_wing_blast", "iaf_tail_whip", "iaf_cyclops_roar",
                 "iaf_petrify", "iaf_ghost_charge" -> 30;
            case "iaf_kick", "iaf_lunge", "iaf_ground_slam", "iaf_lay_egg", "iaf_siren_pull" -> 20;
            case "iaf_ice_charge", "iaf_scratch", "iaf_sting", "iaf_troll_roar" -> 25;
            case "iaf_bubbles" -> 10;
            case "iaf_grab", "iaf_summon_dead" -> 15;
            case "iaf_siren_song", "iaf_stare", "iaf_hide", "iaf_poison_breath" -> 1;
            default -> 12;
        };
    }

    /**
     * Sets each creature's own power state first, then plays the power's generic animation if
     * animation() maps the name to one.
     */
    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        if (creature instanceof EntityDragonBase dragon && power.endsWith("_breath")) {
            dragon.setBreathingFire(true);
            // The stream is scheduled rather than aimed at once. A dragon at tick 100 starts
            // breathing at 100 but only hits targets from tick 120, which afterTick checks.
            this.streams.put(dragon, dragon.f_19797_ + WIND_UP);
        } else if (creature instanceof EntityDragonBase dragon && power.equals("iaf_dragon_roar")) {
            // Bit 0b100 of the player's look value chooses the epic roar over the plain roar.
            play(dragon, (MorphTools.look(player) & 0b100) != 0
                ? EntityDragonBase.ANIMATION_EPIC_ROAR : EntityDragonBase.ANIMATION_ROAR);
        } else if (creature instanceof EntityDeathWorm worm && power.equals("iaf_lunge")) {
            worm.setWormJumping(20);
        } else if (creature instanceof EntitySeaSerpent serpent && power.equals("iaf_bubbles")) {
            serpent.setBreathing(true);
        } else if (creature instanceof EntityGhost ghost && power.equals("iaf_ghost_charge")) {
            ghost.setCharging(true);
        }

        // For breaths and the dragon roar animation() returns null, so this call does nothing and
        // cannot override the roar chosen above.
        play(creature, animation(creature, power));
    }

    /**
     * Reverses startPower. Clearing the stream entry here stops afterTick from aiming breath once
     * the power ends.
     */
    @Override
    public void endPower(LivingEntity creature, String power) {
        if (creature instanceof EntityDragonBase dragon && power.endsWith("_breath")) {
            dragon.setBreathingFire(false);
            this.streams.remove(dragon);
            if (dragon instanceof EntityLightningDragon lightning) {
                // The lightning target is set on every aimed tick in breathe, so it has to be
                // cleared here or the bolt stays drawn.
                lightning.setHasLightningTarget(false);
            }
        } else if (creature instanceof EntityDragonBase dragon && power.equals("iaf_dragon_roar")) {
            // Both roars are tried because either may have been playing; stop only clears the one
            // that is actually current.
            stop(dragon, EntityDragonBase.ANIMATION_EPIC_ROAR);
            stop(dragon, EntityDragonBase.ANIMATION_ROAR);
        } else if (creature instanceof EntitySeaSerpent serpent && power.equals("iaf_bubbles")) {
            serpent.setBreathing(false);
        } else if (creature instanceof EntityGhost ghost && power.equals("iaf_ghost_charge")) {
            ghost.setCharging(false);
        }

        // stop leaves the creature alone if its current animation differs, so a newer animation
        // started in the meantime keeps playing.
        stop(creature, animation(creature, power));
    }

    /** The animation a power plays, if it has one. */
    @Nullable
    private static Animation animation(LivingEntity creature, String power) {
        // Some names are shared across species. Any dragon charge uses the fire-charge animation,
        // and "iaf_sting" depends on the myrmex kind, so a non-myrmex gets null and no animation.
        return switch (power) {
            case "iaf_fire_charge", "iaf_ice_charge", "iaf_lightning_charge" -> EntityDragonBase.ANIMATION_FIRECHARGE;
            case "iaf_scratch" -> EntityHippogryph.ANIMATION_SCRATCH;
            case "iaf_sting" -> sting(creature);
            case "iaf_petrify" -> EntityGorgon.ANIMATION_SCARE;
            case "iaf_cyclops_roar" -> EntityCyclops.ANIMATION_ROAR;
            case "iaf_grab_and_eat" -> EntityCyclops.ANIMATION_EATPLAYER;
            case "iaf_kick" -> EntityCyclops.ANIMATION_KICK;
            case "iaf_siren_pull" -> EntitySiren.ANIMATION_PULL;
            case "iaf_jump_at" -> EntityCockatrice.ANIMATION_JUMPAT;
            case "iaf_feathers" -> EntityStymphalianBird.ANIMATION_SHOOT_ARROWS;
            case "iaf_ground_slam" -> EntityTroll.ANIMATION_STRIKE_VERTICAL;
            case "iaf_troll_roar" -> EntityTroll.ANIMATION_ROAR;
            case "iaf_wing_blast" -> EntityAmphithere.ANIMATION_WING_BLAST;
            case "iaf_tail_whip" -> EntityAmphithere.ANIMATION_TAIL_WHIP;
            case "iaf_serpent_roar" -> EntitySeaSerpent.ANIMATION_ROAR;
            case "iaf_ghost_charge" -> EntityGhost.ANIMATION_SCARE;
            case "iaf_grab" -> EntityMyrmexSentinel.ANIMATION_GRAB;
            case "iaf_lay_egg" -> EntityMyrmexQueen.ANIMATION_EGG;
            case "iaf_summon_dead" -> EntityDreadLich.ANIMATION_SUMMON;
            default -> null;
        };
    }

    @Override
    public boolean attack(LivingEntity creature) {
        if (creature instanceof EntityHydra hydra) {
            // Status 40 onward makes the head at that index bite; a random head is picked.
            int right = 40 + hydra.m_217043_().m_188503_(Math.max(1, hydra.getHeadCount()));
            hydra.m_7822_((byte) right);
            return true;
        }
        // Returns true even when blow finds no animation for this creature, in which case play
        // does nothing.
        play(creature, blow(creature));
        return true;
    }

    @Nullable
    private static Animation blow(LivingEntity creature) {
        if (creature instanceof EntityDragonBase) return EntityDragonBase.ANIMATION_BITE;
        if (creature instanceof EntityHippogryph) return EntityHippogryph.ANIMATION_BITE;
        if (creature instanceof EntityGorgon) return EntityGorgon.ANIMATION_HIT;
        if (creature instanceof EntityCyclops) return EntityCyclops.ANIMATION_STOMP;
        if (creature instanceof EntitySiren) return EntitySiren.ANIMATION_BITE;
        if (creature instanceof EntityDeathWorm) return EntityDeathWorm.ANIMATION_BITE;
        if (creature instanceof EntityCockatrice) return EntityCockatrice.ANIMATION_BITE;
        if (creature instanceof EntityStymphalianBird) return EntityStymphalianBird.ANIMATION_PECK;
        if (creature instanceof EntityTroll) return EntityTroll.ANIMATION_STRIKE_VERTICAL;
        if (creature instanceof EntityAmphithere) return EntityAmphithere.ANIMATION_BITE;
        if (creature instanceof EntitySeaSerpent) return EntitySeaSerpent.ANIMATION_BITE;
        if (creature instanceof EntityGhost) return EntityGhost.ANIMATION_HIT;
        if (creature instanceof EntityMyrmexSentinel) return EntityMyrmexSentinel.ANIMATION_SLASH;
        if (creature instanceof EntityMyrmexWorker) return EntityMyrmexWorker.ANIMATION_BITE;
        if (creature instanceof EntityMyrmexSoldier) return EntityMyrmexSoldier.ANIMATION_BITE;
        if (creature instanceof EntityMyrmexQueen) return EntityMyrmexQueen.ANIMATION_BITE;
        if (creature instanceof EntityMyrmexRoyal) return EntityMyrmexRoyal.ANIMATION_BITE;
        if (creature instanceof EntityDreadGhoul) return EntityDreadGhoul.ANIMATION_SLASH;
        if (creature instanceof EntityDreadBeast) return EntityDreadBeast.ANIMATION_BITE;
        if (creature instanceof EntityDreadScuttler) return EntityDreadScuttler.ANIMATION_BITE;
        return null;
    }

    @Nullable
    private static Animation sting(LivingEntity creature) {
        if (creature instanceof EntityMyrmexSentinel) return EntityMyrmexSentinel.ANIMATION_STING;
        if (creature instanceof EntityMyrmexWorker) return EntityMyrmexWorker.ANIMATION_STING;
        if (creature instanceof EntityMyrmexSoldier) return EntityMyrmexSoldier.ANIMATION_STING;
        if (creature instanceof EntityMyrmexQueen) return EntityMyrmexQueen.ANIMATION_STING;
        if (creature instanceof EntityMyrmexRoyal) return EntityMyrmexRoyal.ANIMATION_STING;
        return null;
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        // Dressing is redone before every tick, using the player's UUID-typed id.
        IceAndFireLooks.dress(creature, player.m_20148_());

        // A null animation is swapped for NO_ANIMATION, since stop and the sentinel check in
        // afterTick compare against NO_ANIMATION.
        if (creature instanceof IAnimatedEntity animated && animated.getAnimation() == null) {
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
        }

        boolean airborne = airborne(player);

        if (creature instanceof EntityDragonBase dragon) {
            // Horizontal motion above 0.01 counts as moving. Airborne and moving means flying,
            // airborne and still means hovering, and on the ground both are false.
            boolean moving = player.m_20184_().m_165925_() > 0.01;
            dragon.setFlying(airborne && moving);
            dragon.setHovering(airborne && !moving);
        } else if (creature instanceof EntityHippogryph hippogryph) {
            boolean moving = player.m_20184_().m_165925_() > 0.01;
            hippogryph.setFlying(airborne && moving);
            hippogryph.setHovering(airborne && !moving);
        } else if (creature instanceof EntityStymphalianBird bird) {
            // The bird leads a flock of its own.
            if (bird.flock == null || !bird.flock.isLeader(bird)) {
                // The flock is rebuilt whenever the bird is missing one or is not its leader, so
                // every tick leaves it leading its own flock.
                bird.flock = StymphalianBirdFlock.createFlock(bird);
            }
            bird.setFlying(airborne);
        } else if (creature instanceof EntityAmphithere amphithere) {
            amphithere.m_21557_(true);
        } else if (creature instanceof EntityMyrmexSwarmer swarmer) {
            // Resetting this each tick keeps the swarmer's lifetime counter from ever growing.
            swarmer.setTicksAlive(0);
        } else if (creature instanceof EntityMyrmexRoyal royal) {
            // Cleared every tick so the royal's daylight counter stays at zero.
            royal.daylightTicks = 0;
            royal.setFlying(airborne);
        } else if (creature instanceof EntityMyrmexQueen queen) {
            // Snapshot of the queen's animation and tick before her own tick runs; afterTick
            // compares against it to detect a dig-nest animation started during that tick.
            this.queens.put(queen, new Object[]{queen.getAnimation(), queen.getAnimationTick()});
        }
    }

    @Override
    public void afterTick(LivingEntity creature, Player player) {
        // The look value is an int whose bits and high part each creature branch reads
        // differently.
        int look = MorphTools.look(player);

        if (creature instanceof EntityDragonBase dragon) {
            Integer from = this.streams.get(dragon);

            // The null check covers breathing that was not started by startPower, and the tick
            // check holds the stream back until the wind-up ends.
            if (from != null && dragon.isBreathingFire() && dragon.f_19797_ >= from) {
                breathe(dragon, player);
            }
        } else if (creature instanceof EntitySiren siren) {
            // Bit 0b10 turns singing on. The setter is only called on a change.
            boolean singing = (look & 0b10) != 0;
            if (siren.isSinging() != singing) {
                siren.setSinging(singing);
            }
        } else if (creature instanceof EntityCockatrice cockatrice) {
            // The look value shifted right by one is the target id; any nonzero id means staring.
            // For example, look 6 gives target 3, so the cockatrice stares at id 3.
            int target = look >> 1;
            if (cockatrice.isStaring() != (target != 0)) {
                cockatrice.setStaring(target != 0);
            }
            cockatrice.setTargetedEntity(target);
        } else if (creature instanceof EntityHydra hydra) {
            // The previous head's breath is stopped before the new head's is started.
            int head = Math.max(0, Math.min(look, hydra.getHeadCount()));
            // A look of 0 means no head breathes. With three heads, look 5 clamps to head 3. If
            // head 1 was shown, status 60 stops it and status 52 starts head 3, and the map
            // records 3.
            int shown = this.breathingHeads.getOrDefault(hydra, 0);

            if (head != shown) {
                if (shown > 0) hydra.m_7822_((byte) (60 + shown - 1));
                if (head > 0) hydra.m_7822_((byte) (50 + head - 1));
                this.breathingHeads.put(hydra, head);
            }
        } else if (creature instanceof EntityMyrmexSentinel sentinel) {
            // Bit 0b010 hides the sentinel. With bit 0b100 set, an idle sentinel nibbles on every
            // tenth tick of its own counter.
            boolean hidden = (look & 0b010) != 0;
            if (sentinel.isHiding() != hidden) {
                sentinel.setHiding(hidden);
            }

            if ((look & 0b100) != 0
                    && sentinel.getAnimation() == IAnimatedEntity.NO_ANIMATION
                    && sentinel.f_19797_ % 10 == 0) {
                play(sentinel, EntityMyrmexSentinel.ANIMATION_NIBBLE);
            }
        } else if (creature instanceof EntityMyrmexQueen queen) {
            Object[] before = this.queens.get(queen);

            // A nest-digging animation that began during this tick is undone,
            // and the queen goes back to what she was doing before it.
            if (before != null && queen.getAnimation() == EntityMyrmexQueen.ANIMATION_DIGNEST
                    && before[0] != EntityMyrmexQueen.ANIMATION_DIGNEST) {
                Animation was = (Animation) before[0];
                // The restored tick is one past the snapshot, so the earlier animation keeps
                // advancing. For example, an animation saved at tick 10 of a 20-tick duration
                // resumes at 11.
                int tick = (int) before[1] + 1;

                // An earlier animation that was absent, idle or would already be finished is not
                // restored; the queen goes idle at tick 0 instead.
                if (was != null && was != IAnimatedEntity.NO_ANIMATION && tick < was.getDuration()) {
                    queen.setAnimation(was);
                    queen.setAnimationTick(tick);
                } else {
                    queen.setAnimation(IAnimatedEntity.NO_ANIMATION);
                    queen.setAnimationTick(0);
                }
            }

            // When the queen has this effect, the call below runs on every tick after she ticks.
            if (queen.m_21023_(MobEffects.f_19609_)) {
                queen.m_21219_();
            }
        }
    }

    /**
     * Traces a ray from the player's eyes along their view, ten blocks per dragon stage, so a
     * stage 3 dragon reaches 30 blocks. The ray stops at block colliders, ignores fluids, and the
     * breath lands at the hit point, or at the ray's end if nothing is hit.
     */
    private static void breathe(EntityDragonBase dragon, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(10.0 * dragon.getDragonStage()));
        HitResult hit = player.m_9236_().m_45547_(new ClipContext(
            eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 at = hit.m_82450_();
        dragon.stimulateFire(at.f_82479_, at.f_82480_, at.f_82481_, 0);

        // Lightning dragons also get a target vector, narrowed to floats, so their bolt points at
        // the same spot.
        if (dragon instanceof EntityLightningDragon lightning) {
            lightning.setHasLightningTarget(true);
            lightning.setLightningTargetVec((float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_);
        }
    }

    @Override
    public double drawnSize(LivingEntity creature) {
        // Half the dragon's render size; every other creature reports 0.
        return creature instanceof EntityDragonBase dragon ? dragon.getRenderSize() * 0.5 : 0;
    }

    private static boolean airborne(Player player) {
        // Both of the first two player checks must fail. After that, either the player's ability
        // flag or the state of the block found from the player's position must hold.
        return !player.m_20096_() && !player.m_20069_()
            && (player.m_150110_().f_35935_
            || player.m_9236_().m_8055_(player.m_20183_().m_7495_()).m_60795_());
    }

    private static void play(LivingEntity creature, @Nullable Animation animation) {
        // Restarts the animation from tick 0 even if it is already playing. A null animation or a
        // creature without animations is ignored.
        if (creature instanceof IAnimatedEntity animated && animation != null) {
            animated.setAnimation(animation);
            animated.setAnimationTick(0);
        }
    }

    private static void stop(LivingEntity creature, @Nullable Animation animation) {
        // Only clears the animation if it is still the given one, and resets its tick to 0.
        if (creature instanceof IAnimatedEntity animated
                && animation != null && animated.getAnimation() == animation) {
            animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
            animated.setAnimationTick(0);
        }
    }
}
