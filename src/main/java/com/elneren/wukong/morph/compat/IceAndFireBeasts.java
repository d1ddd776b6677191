/*
 * Gives a player who holds an Ice and Fire creature that creature's powers, melee hit, per-call
 * ambience, damage immunities and projectile impacts. powers lists the power keys a creature
 * offers, and use sends a key to a private handler. A handler picks a target, often passes a
 * callback to IceAndFireCompat.later or a per-age step to IceAndFireCompat.go, and returns 0 when
 * nothing happens or a positive number otherwise. strike, tick, immune, cockatriceHurt and impact
 * are separate entry points, and each picks its behavior by the creature's class. The only mutable
 * state is BUBBLES, which ties each sea serpent bubble to the player who spawned it so that impact
 * can credit its hits to that player.
 */
package com.elneren.wukong.morph.compat;

import com.github.alexthe666.iceandfire.IafConfig;
import com.github.alexthe666.iceandfire.api.event.GenericGriefEvent;
import com.github.alexthe666.iceandfire.entity.DragonType;
import com.github.alexthe666.iceandfire.entity.EntityAmphithere;
import com.github.alexthe666.iceandfire.entity.EntityCockatrice;
import com.github.alexthe666.iceandfire.entity.EntityCyclops;
import com.github.alexthe666.iceandfire.entity.EntityDeathWorm;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.EntityGhost;
import com.github.alexthe666.iceandfire.entity.EntityGorgon;
import com.github.alexthe666.iceandfire.entity.EntityHippogryph;
import com.github.alexthe666.iceandfire.entity.EntityHydra;
import com.github.alexthe666.iceandfire.entity.EntityHydraBreath;
import com.github.alexthe666.iceandfire.entity.EntityHydraHead;
import com.github.alexthe666.iceandfire.entity.EntityPixie;
import com.github.alexthe666.iceandfire.entity.EntitySeaSerpent;
import com.github.alexthe666.iceandfire.entity.EntitySeaSerpentBubbles;
import com.github.alexthe666.iceandfire.entity.EntitySiren;
import com.github.alexthe666.iceandfire.entity.EntityStoneStatue;
import com.github.alexthe666.iceandfire.entity.EntityStymphalianBird;
import com.github.alexthe666.iceandfire.entity.EntityStymphalianFeather;
import com.github.alexthe666.iceandfire.entity.EntityTroll;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;
import com.github.alexthe666.iceandfire.entity.util.DragonUtils;
import com.github.alexthe666.iceandfire.entity.util.IBlacklistedFromStatues;
import com.github.alexthe666.iceandfire.misc.IafDamageRegistry;
import com.github.alexthe666.iceandfire.misc.IafSoundRegistry;
import com.github.alexthe666.iceandfire.misc.IafTagRegistry;
import com.elneren.wukong.morph.MorphTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.MinecraftForge;

/** Ice and Fire creatures: their powers, strikes, ticks, immunities and projectile hits for a morphed player. */
final class IceAndFireBeasts {

    /**
     * Entity-type tags built from Ice and Fire's registered tag locations. grabAndEat uses this
     * one to refuse lifting a target, stare uses the next one to rule out targets, and
     * cockatriceHurt uses the last one to scale damage.
     */
    private static final TagKey<EntityType<?>> UNLIFTABLES = TagKey.m_203882_(
            Registries.f_256939_, IafTagRegistry.CYCLOPS_UNLIFTABLES);
    private static final TagKey<EntityType<?>> COCKATRICE_TARGETS = TagKey.m_203882_(
            Registries.f_256939_, IafTagRegistry.COCKATRICE_TARGETS);
    private static final TagKey<EntityType<?>> SCARES_COCKATRICES = TagKey.m_203882_(
            Registries.f_256939_, IafTagRegistry.SCARES_COCKATRICES);

    /**
     * The first matching instanceof decides the list, so a creature gets the keys of one branch
     * only. Any creature not listed here gets an empty, immutable list. Every key returned here
     * has a case in use.
     */
    static List<String> powers(LivingEntity creature) {
        if (creature instanceof EntityHippogryph) {
            return List.of("iaf_scratch");
        }
        if (creature instanceof EntityGorgon) {
            return List.of("iaf_petrify");
        }
        if (creature instanceof EntityPixie) {
            return List.of("iaf_steal");
        }
        if (creature instanceof EntityCyclops) {
            return List.of("iaf_grab_and_eat", "iaf_kick", "iaf_cyclops_roar");
        }
        if (creature instanceof EntitySiren) {
            return List.of("iaf_siren_song", "iaf_siren_pull");
        }
        if (creature instanceof EntityDeathWorm) {
            return List.of("iaf_lunge");
        }
        if (creature instanceof EntityCockatrice) {
            return List.of("iaf_stare", "iaf_jump_at");
        }
        if (creature instanceof EntityStymphalianBird) {
            return List.of("iaf_feathers");
        }
        if (creature instanceof EntityTroll) {
            return List.of("iaf_ground_slam", "iaf_troll_roar");
        }
        if (creature instanceof EntityAmphithere) {
            return List.of("iaf_wing_blast", "iaf_tail_whip");
        }
        if (creature instanceof EntitySeaSerpent) {
            return List.of("iaf_bubbles", "iaf_serpent_leap", "iaf_serpent_roar");
        }
        if (creature instanceof EntityHydra) {
            return List.of("iaf_poison_breath");
        }
        if (creature instanceof EntityGhost) {
            return List.of("iaf_ghost_charge");
        }
        return List.of();
    }

    /**
     * A case that narrows the creature with a pattern (steal, lunge, bubbles, leap, poison breath)
     * returns 0 if the creature is not that class, and so does an unknown key. The three roar
     * cases only queue a sound through IceAndFireCompat.later under the shared key "roar", then
     * return their fixed number at once.
     */
    static int use(String power, ServerPlayer player, LivingEntity creature) {
        return switch (power) {
            case "iaf_scratch" -> scratch(player, creature);
            case "iaf_petrify" -> petrify(player);
            case "iaf_steal" -> creature instanceof EntityPixie pixie ? steal(player, pixie) : 0;
            case "iaf_grab_and_eat" -> grabAndEat(player, creature);
            case "iaf_kick" -> kick(player, creature);
            case "iaf_cyclops_roar" -> {
                IceAndFireCompat.later(player, "roar", 5,
                        () -> MorphTools.sound(player, IafSoundRegistry.CYCLOPS_BLINDED, 1.0F, 1.0F));
                yield 30;
            }
            case "iaf_siren_song" -> sing(player);
            case "iaf_siren_pull" -> pull(player, creature);
            case "iaf_lunge" -> creature instanceof EntityDeathWorm worm ? lunge(player, worm) : 0;
            case "iaf_stare" -> stare(player);
            case "iaf_jump_at" -> jumpAt(player, creature);
            case "iaf_feathers" -> feathers(player);
            case "iaf_ground_slam" -> groundSlam(player, creature);
            case "iaf_troll_roar" -> {
                IceAndFireCompat.later(player, "roar", 5,
                        () -> MorphTools.sound(player, IafSoundRegistry.TROLL_ROAR, 1.0F, 1.0F));
                yield 25;
            }
            case "iaf_wing_blast" -> wingBlast(player, creature);
            case "iaf_tail_whip" -> tailWhip(player, creature);
            case "iaf_bubbles" -> creature instanceof EntitySeaSerpent serpent ? bubbles(player, serpent) : 0;
            case "iaf_serpent_leap" -> creature instanceof EntitySeaSerpent serpent ? leap(player, serpent) : 0;
            case "iaf_serpent_roar" -> {
                IceAndFireCompat.later(player, "roar", 1,
                        () -> MorphTools.sound(player, IafSoundRegistry.SEA_SERPENT_ROAR, 2.0F, 1.0F));
                yield 40;
            }
            case "iaf_poison_breath" -> creature instanceof EntityHydra hydra ? poisonBreath(player, hydra) : 0;
            case "iaf_ghost_charge" -> ghostCharge(player, creature);
            default -> 0;
        };
    }

    /**
     * Returns false only for a pixie, which has no melee hit here. Every other creature returns
     * true, whether or not MorphTools.hurt lands. Some branches cast the attribute value to int
     * before hurting, so a value of 5.7 deals 5.0.
     */
    static boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
        if (creature instanceof EntityPixie) {
            return false;
        }
        // The same attribute is read in most handlers below and passed to MorphTools.hurt as the
        // damage.
        float blow = (float) creature.m_21133_(Attributes.f_22281_);
        if (creature instanceof EntityGorgon) {
            target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 100, 2), player);
            MorphTools.hurt(player, target, blow);
        } else if (creature instanceof EntitySiren) {
            MorphTools.sound(player, IafSoundRegistry.NAGA_ATTACK, 1.0F, 1.0F);
            MorphTools.hurt(player, target, blow);
        } else if (creature instanceof EntityDeathWorm worm) {
            // The giant bite sound is picked when worm.m_6134_() exceeds 3, and the plain bite
            // sound otherwise.
            MorphTools.sound(player, worm.m_6134_() > 3 ? IafSoundRegistry.DEATHWORM_GIANT_ATTACK
                    : IafSoundRegistry.DEATHWORM_ATTACK, 1.0F, 1.0F);
            MorphTools.hurt(player, target, blow);
        } else if (creature instanceof EntityTroll) {
            MorphTools.sound(player, SoundEvents.f_12317_, 2.5F, 0.5F);
            MorphTools.hurt(player, target, blow);
        } else if (creature instanceof EntityAmphithere) {
            MorphTools.sound(player, IafSoundRegistry.AMPHITHERE_BITE, 1.0F, 1.0F);
            // Converts the player's yaw from degrees to radians, so the 0.6 push follows the
            // player's facing and not the line between the two.
            float yaw = player.m_146908_() * 0.017453292F;
            target.m_147240_(0.6000000238418579D, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
            MorphTools.hurt(player, target, (int) blow);
        } else if (creature instanceof EntitySeaSerpent) {
            MorphTools.sound(player, IafSoundRegistry.SEA_SERPENT_BITE, 1.0F, 1.0F);
            MorphTools.hurt(player, target, (int) blow);
        } else if (creature instanceof EntityHydra) {
            // The effect and the pull toward the player are applied only when the hit lands. The
            // knockback direction is taken from the player's position minus the target's.
            if (MorphTools.hurt(player, target, blow)) {
                target.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 100, 3, false, false), player);
                target.m_147240_(0.25D,
                        player.m_20185_() - target.m_20185_(), player.m_20189_() - target.m_20189_());
            }
        } else if (creature instanceof EntityGhost) {
            MorphTools.sound(player, IafSoundRegistry.GHOST_ATTACK, 1.0F, 1.0F);
            MorphTools.hurt(player, target, blow);
        } else if (creature instanceof EntityHippogryph || creature instanceof EntityCockatrice
                || creature instanceof EntityStymphalianBird) {
            MorphTools.hurt(player, target, (int) blow);
        } else {
            MorphTools.hurt(player, target, blow);
        }
        return true;
    }

    // --- slash

    private static int scratch(ServerPlayer player, LivingEntity hippogryph) {
        // Uses the same reach of 8 as the delayed re-check, so a target that moves beyond 8 before
        // the callback runs is not hit.
        LivingEntity target = IceAndFireCompat.inReach(player, 8);
        if (target == null) {
            return 0;
        }
        // The attribute is cast to int before it becomes a float, so the fraction is dropped: 6.9
        // becomes 6.0.
        final float damage = (int) hippogryph.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.later(player, "scratch", 6, () -> {
            if (IceAndFireCompat.stillThere(player, target, 8) && MorphTools.hurt(player, target, damage)) {
                // away(player, target) points from the player to the target. Halving it gives a
                // horizontal shove of 0.5 blocks per tick outward.
                Vec3 away = away(player, target).m_82490_(0.5D);
                target.f_19812_ = true;
                // Halves the existing horizontal motion and keeps the vertical motion, then adds
                // the outward shove and 1.0 upward. A grounded target gets 0.3 more on top of
                // that.
                target.m_20256_(target.m_20184_().m_82542_(0.5D, 1.0D, 0.5D)
                        .m_82520_(away.f_82479_, 1.0D, away.f_82481_));
                if (target.m_20096_()) {
                    target.m_20256_(target.m_20184_().m_82520_(0.0D, 0.3D, 0.0D));
                }
                target.f_19864_ = true;
            }
        });
        return 25;
    }

    // --- gaze

    /** Turns the target to stone once player and target have looked at each other for a while. */
    private static int petrify(ServerPlayer player) {
        // A player with this effect can't use the gaze. The same check runs again on every age of
        // the step below, so gaining the effect mid-gaze cancels it.
        if (player.m_21023_(MobEffects.f_19610_)) {
            MorphTools.hint(player, "iaf_gorgon_blind");
            return 0;
        }
        LivingEntity target = MorphTools.target(player, 16);
        if (target == null) {
            return 0;
        }
        MorphTools.sound(player, IafSoundRegistry.GORGON_ATTACK, 1.0F, 1.0F);
        // Each age re-checks that the target is alive, in the same level and hittable, and that
        // neither side has the effect. Any failure returns false, which is how each step in this
        // file finishes.
        IceAndFireCompat.go(player, "petrify", 30, age -> {
            if (!target.m_6084_() || target.m_9236_() != player.m_9236_() || !MorphTools.canHit(player, target)
                    || player.m_21023_(MobEffects.f_19610_) || target.m_21023_(MobEffects.f_19610_)) {
                return false;
            }
            // The mob's look is steered toward the player's eyes only while target.f_20919_ is 0,
            // which makes the target meet the gaze.
            if (target instanceof Mob mob && target.f_20919_ == 0) {
                mob.m_21563_().m_24950_(player.m_20185_(), player.m_20188_(), player.m_20189_(),
                        mob.m_8085_(), mob.m_8132_());
            }
            // Stone needs more than ten ages and a mutual look within 0.4 both ways. The target
            // must also not be blindfolded, and a statue-listed target must allow it. Until then
            // the step keeps going, up to the length of 30 it was given.
            if (age > 10 && EntityGorgon.isEntityLookingAt(player, target, 0.4D)
                    && EntityGorgon.isEntityLookingAt(target, player, 0.4D)
                    && !EntityGorgon.isBlindfolded(target) && (!(target instanceof IBlacklistedFromStatues statue)
                            || statue.canBeTurnedToStone())) {
                turnToStone(player, target);
                return false;
            }
            return true;
        }, null);
        return 40;
    }

    private static void turnToStone(ServerPlayer player, LivingEntity target) {
        // The statue is placed with the target's position, yaw and pitch, and is added to the
        // level before the yaw fields are copied onto it. The target is removed only after that,
        // so the statue and the target never both fail to exist.
        EntityStoneStatue statue = EntityStoneStatue.buildStatueEntity(target);
        statue.m_7678_(target.m_20185_(), target.m_20186_(), target.m_20189_(),
                target.m_146908_(), target.m_146909_());
        player.m_284548_().m_7967_(statue);
        statue.m_146922_(target.m_146908_());
        statue.f_20885_ = target.m_146908_();
        statue.f_20883_ = target.m_146908_();
        statue.f_20884_ = target.m_146908_();
        if (target instanceof Player) {
            // A player can't simply be removed, so a player is hurt with the gorgon damage source
            // for about 2.1 billion. Any other target is removed with the KILLED reason.
            IceAndFireCompat.hurtAs(player, target, IafDamageRegistry.causeGorgonDamage(player), 2.1474836E09F);
        } else {
            target.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // --- steal

    private static int steal(ServerPlayer player, EntityPixie pixie) {
        // With the Ice and Fire config option off, the power does nothing and returns 0.
        if (!IafConfig.pixiesStealItems) {
            return 0;
        }
        Player victim = null;
        // Only players within 2 blocks of the box are candidates, and only those not passing
        // m_7500_ or m_5833_, with a non-empty inventory and hittable. The loop then keeps the
        // nearest one whose m_20280_ value is under 3.0.
        for (Player other : player.m_9236_().m_6443_(Player.class,
                player.m_20191_().m_82400_(2.0D),
                p -> p != player && !p.m_7500_() && !p.m_5833_() && !p.m_150109_().m_7983_()
                        && MorphTools.canHit(player, p))) {
            if (player.m_20280_(other) < 3.0D && (victim == null || player.m_20280_(other) < player.m_20280_(victim))) {
                victim = other;
            }
        }
        if (victim == null) {
            MorphTools.hint(player, "iaf_pixie_steal");
            return 0;
        }
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < victim.m_150109_().m_6643_(); i++) {
            ItemStack stack = victim.m_150109_().m_8020_(i);
            // A slot counts only if Inventory.m_36045_ rejects its index, its stack is not empty,
            // and the stack passes m_41753_. An empty list means there is nothing to take.
            if (!Inventory.m_36045_(i) && !stack.m_41619_() && stack.m_41753_()) {
                slots.add(i);
            }
        }
        if (slots.isEmpty()) {
            MorphTools.hint(player, "iaf_pixie_nothing");
            return 0;
        }
        // Removes the whole stack from one random eligible slot. If the thief's inventory can't
        // take it, the stack is dropped by the player.
        ItemStack loot = victim.m_150109_().m_8016_(slots.get(player.m_217043_().m_188503_(slots.size())));
        if (!player.m_150109_().m_36054_(loot)) {
            player.m_36176_(loot, false);
        }
        MorphTools.sound(player, IafSoundRegistry.PIXIE_TAUNT, 1.0F, 1.0F);
        // The effect is chosen from the pixie's negativePotions array, indexed by the color
        // IceAndFireLooks derives from the player's UUID.
        victim.m_147207_(new MobEffectInstance(
                pixie.negativePotions[IceAndFireLooks.pixieColor(player.m_20148_())], 100), player);
        // Returns between 1000 and 3999 inclusive, because m_188503_(3000) gives 0 to 2999.
        return 1000 + player.m_217043_().m_188503_(3000);
    }

    // --- cyclops

    private static int grabAndEat(ServerPlayer player, LivingEntity cyclops) {
        // The reach is the player's m_20205_ value doubled, then squared. A value of 0.6 gives 1.2
        // squared, which is 1.44.
        double reach = Math.pow(player.m_20205_() * 2.0F, 2.0D);
        LivingEntity target = IceAndFireCompat.inReach(player, reach);
        if (target == null) {
            return 0;
        }
        // Targets with m_20205_ at or above 1.95, dragons and tagged unliftables are not grabbed.
        // They fall through to the delayed stomp below.
        if (!(target.m_20205_() >= 1.95F) && !(target instanceof EntityDragonBase)
                && !target.m_6095_().m_204039_(UNLIFTABLES)) {
            target.m_8127_();
            IceAndFireCompat.go(player, "grab", 33, age -> {
                if (!target.m_6084_() || target.m_9236_() != player.m_9236_() || !player.m_6084_()) {
                    return false;
                }
                // raise stays 0 until age 10, then grows by 0.6 per age and is capped at about
                // 5.2. Age 15 gives (45 - 30) * 0.2 = 3.0, and age 20 would give 6.0, which is
                // capped.
                double raise = age < 10 ? 0.0D : Math.min((age * 3 - 30) * 0.2D, 5.199999809265137D);
                // pullIn stays 0 until age 15, then grows 0.15 per age up to 0.75, which it
                // reaches at age 20. The radius therefore moves from -2.75 to -2.0, drawing the
                // target toward the player.
                float pullIn = age < 15 ? 0.0F : Math.min((age - 15) * 0.15F, 0.75F);
                float radius = -2.75F + pullIn;
                float angle = 0.017453292F * player.m_146908_() + 3.15F;
                hold(target, player.m_20185_() + radius * Mth.m_14031_((float) Math.PI + angle),
                        player.m_20186_() + raise,
                        player.m_20189_() + radius * Mth.m_14089_(angle));
                // The bite sound plays at age 25 and the damage comes at age 32. The damage amount
                // is the config's cyclopsBiteStrength, not the creature's attribute.
                if (age == 25) {
                    MorphTools.sound(player, IafSoundRegistry.CYCLOPS_BITE, 1.0F, 1.0F);
                }
                if (age == 32) {
                    MorphTools.hurt(player, target, (float) IafConfig.cyclopsBiteStrength);
                    return false;
                }
                return true;
            }, null);
            return 40;
        }
        // The stomp re-checks with a reach of 12 after 14, which is looser than the reach used to
        // find the target.
        final float damage = (float) cyclops.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.later(player, "stomp", 14, () -> {
            if (IceAndFireCompat.stillThere(player, target, 12)) {
                MorphTools.hurt(player, target, damage);
            }
        });
        return 27;
    }

    /**
     * The knockback direction passed is player minus target. It is applied only if the target is
     * still within 14 when the callback runs.
     */
    private static int kick(ServerPlayer player, LivingEntity cyclops) {
        LivingEntity target = IceAndFireCompat.inReach(player, 14);
        if (target == null) {
            return 0;
        }
        final float damage = (float) cyclops.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.later(player, "kick", 12, () -> {
            if (IceAndFireCompat.stillThere(player, target, 14)) {
                MorphTools.hurt(player, target, damage);
                target.m_147240_(2.0D, player.m_20185_() - target.m_20185_(),
                        player.m_20189_() - target.m_20189_());
                target.f_19864_ = true;
            }
        });
        return 20;
    }

    /** Holds the target in place at the given point, with no horizontal motion and no fall damage. */
    static void hold(LivingEntity target, double x, double y, double z) {
        // Keeps only the vertical motion and resets f_19789_. A ServerPlayer is moved with
        // m_6021_, any other entity with m_6034_.
        target.m_20334_(0.0D, target.m_20184_().f_82480_, 0.0D);
        target.f_19789_ = 0.0F;
        if (target instanceof ServerPlayer held) {
            held.m_6021_(x, y, z);
        } else {
            target.m_6034_(x, y, z);
        }
        target.f_19864_ = true;
    }

    // --- siren

    private static int sing(ServerPlayer player) {
        // Holds the targets charmed during this song. Only this step's closure captures the set,
        // so each song keeps its own.
        final Set<net.minecraft.world.entity.LivingEntity> charmed = new HashSet<>();
        // Sets bit 2 of the look value while singing. The end callback clears only that bit and
        // leaves the other bits as they were.
        MorphTools.setLook(player, MorphTools.look(player) | 2);
        IceAndFireCompat.go(player, "song", IafConfig.sirenMaxSingTime, age -> {
            if (!player.m_6084_()) {
                return false;
            }
            // The song is silent while player.m_20069_() holds. That also drops every charmed
            // victim in the loop below, because singing is false.
            boolean singing = !player.m_20069_();
            if (singing && age % 200 == 0) {
                MorphTools.sound(player, IafSoundRegistry.SIREN_SONG, 2.0F, 1.0F);
            }
            if (singing && age % 20 == 0) {
                // Every 20 ages, adds living entities within 50 blocks horizontally and 12
                // vertically that count as siren prey, wear no earplugs and are hittable. The set
                // drops duplicates.
                charmed.addAll(player.m_9236_().m_6443_(net.minecraft.world.entity.LivingEntity.class,
                        player.m_20191_().m_82377_(50, 12, 50), e -> e != player
                                && EntitySiren.SIREN_PREY.apply(e)
                                && !EntitySiren.isWearingEarplugs(e) && MorphTools.canHit(player, e)));
            }
            // Iterates a copy, so removing from charmed inside the loop can't break the iteration.
            for (var it = new java.util.ArrayList<>(charmed).iterator(); it.hasNext();) {
                var victim = it.next();
                if (!singing || !victim.m_6084_() || victim.m_9236_() != player.m_9236_()
                        || EntitySiren.isWearingEarplugs(victim)
                        || victim.m_20270_(player) > 64.0F
                        || (victim instanceof Player p && (p.m_7500_() || p.m_5833_()))) {
                    charmed.remove(victim);
                    continue;
                }
                // Checked before luring, so a victim closer than 5 ends the song before it is
                // pulled any further.
                if (victim.m_20270_(player) < 5.0F) {
                    return false; // a victim has reached the singer: the song ends
                }
                lure(player, victim);
            }
            return true;
        }, () -> MorphTools.setLook(player, MorphTools.look(player) & ~2));
        // Returns the config's sirenTimeBetweenSongs, not the song length.
        return IafConfig.sirenTimeBetweenSongs;
    }

    private static void lure(ServerPlayer player, net.minecraft.world.entity.LivingEntity victim) {
        // Shows particles on about one call in seven, when the random value is 0 out of 0 to 6.
        if (victim.m_217043_().m_188503_(7) == 0) {
            player.m_284548_().m_8767_(ParticleTypes.f_123750_, victim.m_20185_(),
                    victim.m_20227_(0.5D), victim.m_20189_(), 5, 1.5D, 1.5D, 1.5D, 0.0D);
        }
        if (victim.f_19862_) {
            victim.m_6862_(true);
        }
        Vec3 motion = victim.m_20184_();
        // Each axis moves the velocity 10% of the way toward 0.5 in the direction of the player.
        // Starting from rest, one call adds 0.05. The vertical sign is taken one block above the
        // victim's feet.
        victim.m_20256_(motion.m_82520_(
                (Math.signum(player.m_20185_() - victim.m_20185_()) * 0.5D - motion.f_82479_) * 0.100000000372529D,
                (Math.signum(player.m_20186_() - victim.m_20186_() + 1.0D) * 0.5D - motion.f_82480_) * 0.100000000372529D,
                (Math.signum(player.m_20189_() - victim.m_20189_()) * 0.5D - motion.f_82481_) * 0.100000000372529D));
        if (victim.m_20159_()) {
            victim.m_8127_();
        }
        // A player victim is only marked for motion sync, because rotating a player from the
        // server is not done here. Other victims have their heads turned.
        if (victim instanceof Player) {
            victim.f_19864_ = true;
        } else {
            turnToward(victim, player);
        }
    }

    /** Turns the victim's head toward the player, at most 30 degrees per call. */
    private static void turnToward(net.minecraft.world.entity.LivingEntity victim, LivingEntity player) {
        // Aims at one block below the player's y. The pitch and yaw are computed with atan2 and
        // converted to degrees, and 90 is subtracted from the yaw to match the entity's yaw frame.
        double x = player.m_20185_() - victim.m_20185_();
        double y = player.m_20186_() - 1.0D - victim.m_20186_();
        double z = player.m_20189_() - victim.m_20189_();
        double radius = Math.sqrt(x * x + z * z);
        float xRot = (float) -(Mth.m_14136_(y, radius) * 57.2957763671875D);
        float yRot = (float) (Mth.m_14136_(z, x) * 57.2957763671875D) - 90.0F;
        victim.m_146926_(EntitySiren.updateRotation(victim.m_146909_(), xRot, 30.0F));
        victim.m_146922_(EntitySiren.updateRotation(victim.m_146908_(), yRot, 30.0F));
    }

    private static int pull(ServerPlayer player, LivingEntity siren) {
        LivingEntity target = IceAndFireCompat.inReach(player, 16);
        if (target == null) {
            return 0;
        }
        final float damage = (float) siren.m_21133_(Attributes.f_22281_);
        // The sound plays at once, but the damage and the pull wait for the callback passed with
        // 5.
        MorphTools.sound(player, IafSoundRegistry.NAGA_ATTACK, 1.0F, 1.0F);
        IceAndFireCompat.later(player, "pull", 5, () -> {
            if (IceAndFireCompat.stillThere(player, target, 16)) {
                MorphTools.hurt(player, target, damage);
                Vec3 motion = target.m_20184_();
                // Uses the same step as lure but five times stronger: from rest each axis gains
                // 0.25 toward the player.
                target.m_20256_(motion.m_82520_(
                        (Math.signum(player.m_20185_() - target.m_20185_()) * 0.5D - motion.f_82479_)
                                * 0.100000000372529D * 5.0D,
                        (Math.signum(player.m_20186_() - target.m_20186_() + 1.0D) * 0.5D - motion.f_82480_)
                                * 0.100000000372529D * 5.0D,
                        (Math.signum(player.m_20189_() - target.m_20189_()) * 0.5D - motion.f_82481_)
                                * 0.100000000372529D * 5.0D));
                turnToward(target, player);
                target.f_19864_ = true;
            }
        });
        return 20;
    }

    // --- death worm

    private static int lunge(ServerPlayer player, EntityDeathWorm worm) {
        // Finds a target within 12 plus the player's m_20192_ value. The range actually allowed is
        // then checked on the flat distance.
        LivingEntity target = MorphTools.target(player, 12 + player.m_20192_());
        if (target == null) {
            return 0;
        }
        // Measures the distance at the player's own height, so only the horizontal gap counts. It
        // must be strictly between 2 and 12.
        double distance = Math.sqrt(player.m_20275_(
                target.m_20185_(), player.m_20186_(), target.m_20189_()));
        if (distance >= 12.0D || distance <= 2.0D) {
            MorphTools.hint(player, "iaf_lunge_range");
            return 0;
        }
        // Clamping |dx| to at most 1 damps the push when the target is less than a block off on
        // that axis.
        double smoothX = Mth.m_14008_(Math.abs(target.m_20185_() - player.m_20185_()), 0.0D, 1.0D);
        double smoothZ = Mth.m_14008_(Math.abs(target.m_20189_() - player.m_20189_()), 0.0D, 1.0D);
        // A target 10 blocks east has smoothX 1, so dx is 2.0 and the x push is 0.6.
        double dx = (target.m_20185_() - player.m_20185_()) * 0.2D * smoothX;
        double dz = (target.m_20189_() - player.m_20189_()) * 0.2D * smoothZ;
        // The upward push is between 0.5 and 1.0, or between 0.8 and 1.3 when worm.m_6134_()
        // exceeds 3.
        float up = (worm.m_6134_() > 3.0F ? 0.8F : 0.5F) + player.m_217043_().m_188501_() * 0.5F;
        player.m_20256_(player.m_20184_().m_82520_(dx * 0.3D, up, dz * 0.3D));
        player.f_19864_ = true;
        // Returns between 64 and 95 inclusive.
        return 64 + player.m_217043_().m_188503_(32);
    }

    // --- cockatrice

    private static int stare(ServerPlayer player) {
        if (player.m_21023_(MobEffects.f_19610_)) {
            MorphTools.hint(player, "iaf_gorgon_blind");
            return 0;
        }
        LivingEntity target = MorphTools.target(player, 64);
        if (target == null) {
            return 0;
        }
        // A one-slot array so the lambda can change the flag. It is false until the first mutual
        // look.
        final boolean[] staring = { false };
        // Uses Integer.MAX_VALUE as the length, so only the stop conditions inside the step end
        // the stare.
        IceAndFireCompat.go(player, "stare", Integer.MAX_VALUE, age -> {
            if (!target.m_6084_() || target.m_9236_() != player.m_9236_() || !MorphTools.canHit(player, target)
                    || player.m_21023_(MobEffects.f_19610_) || target.m_21023_(MobEffects.f_19610_)
                    || player.m_20270_(target) < 4.0F || target.m_6095_().m_204039_(COCKATRICE_TARGETS)
                    || (target instanceof IBlacklistedFromStatues statue && !statue.canBeTurnedToStone())) {
                return false;
            }
            if (!EntityGorgon.isEntityLookingAt(player, target, 0.6D)) {
                // While the player's gaze is off the target, the step survives only its first ten
                // ages. This gives time to aim, and after that looking away ends it.
                return age < 10;
            }
            if (target instanceof Mob mob) {
                mob.m_21563_().m_24950_(player.m_20185_(), player.m_20188_(),
                        player.m_20189_(), mob.m_8085_(), mob.m_8132_());
            }
            if (EntityGorgon.isEntityLookingAt(target, player, 0.6D) && !EntityGorgon.isBlindfolded(target)) {
                if (!staring[0]) {
                    staring[0] = true;
                    // The first mutual look stores the target's m_19879_ value shifted left by one
                    // as the look value. Only the following mutual looks start the withering.
                    MorphTools.setLook(player, target.m_19879_() << 1);
                } else {
                    witherWithStare(player, target);
                }
            }
            return true;
        }, () -> MorphTools.setLook(player, 0));
        return 80;
    }

    /** Each nearby cockatrice staring the target down with us, and hard difficulty, makes the stare stronger. */
    private static void witherWithStare(ServerPlayer player, LivingEntity target) {
        // Counts nearby cockatrices whose m_5448_ is the target and that look at it, and are
        // looked at, within 0.6. Hard difficulty adds one more.
        int strength = 0;
        for (var bird : player.m_9236_().m_45976_(EntityCockatrice.class,
                player.m_20191_().m_82400_(IafConfig.cockatriceChickenSearchLength))) {
            if (bird.m_5448_() == target && EntityGorgon.isEntityLookingAt(bird, target, 0.6D)
                    && EntityGorgon.isEntityLookingAt(target, bird, 0.6D)) {
                strength++;
            }
        }
        if (player.m_9236_().m_46791_() == Difficulty.HARD) {
            strength++;
        }
        // Strength 0 gives amplifier 2 for the first effect, and any strength of 1 or more gives
        // 3. The second effect's amplifier is capped at 4.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19615_, 10, 2 + Math.min(1, strength)), player);
        target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, 10, Math.min(4, strength)), player);
        target.m_147207_(new MobEffectInstance(MobEffects.f_19604_, 200, 0), player);
        // Two birds on hard give strength 3, which deals 2 damage whenever target.f_19797_ is a
        // multiple of 40.
        if (strength >= 2 && target.f_19797_ % 40 == 0) {
            IceAndFireCompat.hurtAs(player, target, player.m_269291_().m_269251_(), strength - 1);
        }
        target.m_6703_(player);
    }

    private static int jumpAt(ServerPlayer player, LivingEntity cockatrice) {
        LivingEntity target = IceAndFireCompat.inReach(player, 4);
        if (target == null) {
            return 0;
        }
        // The damage is truncated to int first, so 4.5 becomes 4.0.
        final float damage = (int) cockatrice.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.go(player, "jump_at", 30, age -> {
            // From age 11 on, every age the target is still within 4 and the hit lands, the target
            // is hurt and shoved. The step itself never returns false.
            if (age > 10 && IceAndFireCompat.stillThere(player, target, 4)
                    && MorphTools.hurt(player, target, damage)) {
                double dx = target.m_20185_() - player.m_20185_();
                double dz = target.m_20189_() - player.m_20189_();
                float leap = Mth.m_14116_((float) (dx * dx + dz * dz));
                // Skips the shove when the two are almost at the same spot, which avoids dividing
                // by a length near zero. The shove is 0.8 along the unit direction from the player
                // to the target, plus 20% of the player's own horizontal motion.
                if (leap >= 1.0E-4F) {
                    target.m_20256_(target.m_20184_().m_82520_(
                            dx / leap * 0.800000011920929D + player.m_20184_().f_82479_ * 0.20000000298023224D,
                            0.0D,
                            dz / leap * 0.800000011920929D + player.m_20184_().f_82481_ * 0.20000000298023224D));
                    target.f_19864_ = true;
                }
            }
            return true;
        }, null);
        return 30;
    }

    // --- stymphalian

    private static int feathers(ServerPlayer player) {
        // Fires two volleys, at ages 7 and 14. The step stops early if the player is no longer
        // alive.
        IceAndFireCompat.go(player, "feathers", 15, age -> {
            if (age == 7 || age == 14) {
                volley(player);
            }
            return player.m_6084_();
        }, null);
        return 30;
    }

    private static void volley(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 aim = MorphTools.aimPoint(player, 64);
        MorphTools.sound(player, IafSoundRegistry.STYMPHALIAN_BIRD_ATTACK, 1.0F, 1.0F);
        for (int i = 0; i < 4; i++) {
            // Adding 180 on odd i puts feathers 0 and 2 on one side and 1 and 3 on the other, each
            // 0.9 blocks from the center and 1 block up.
            double angle = (player.m_146908_() + 180 * (i % 2)) * Math.PI / 180.0D;
            double wingX = player.m_20185_() + 0.9F * Mth.m_14089_((float) angle);
            double wingZ = player.m_20189_() + 0.9F * Mth.m_14031_((float) angle);
            double wingY = player.m_20186_() + 1.0D;
            double dx = aim.f_82479_ - wingX;
            double dy = aim.f_82480_ - wingY;
            double dz = aim.f_82481_ - wingZ;
            // Raising the aim by a tenth of the horizontal distance makes up for the drop over
            // range: a target 30 blocks across gets +3 added to dy.
            double across = Math.sqrt(dx * dx + dz * dz);
            EntityStymphalianFeather feather = new EntityStymphalianFeather(
                    (EntityType<EntityStymphalianFeather>) IafEntityRegistry.STYMPHALIAN_FEATHER.get(),
                    level, player);
            feather.m_6034_(wingX, wingY, wingZ);
            // The last argument shrinks by 4 for each step of the level difficulty's m_19028_
            // value.
            feather.m_6686_(dx, dy + across * 0.1D, dz, 1.6F, 14 - level.m_46791_().m_19028_() * 4);
            // Feathers fired by the player can't be picked up.
            feather.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            MorphTools.sound(player, SoundEvents.f_12382_, 1.0F,
                    1.0F / (player.m_217043_().m_188501_() * 0.4F + 0.8F));
            level.m_7967_(feather);
        }
    }

    // --- troll

    private static int groundSlam(ServerPlayer player, LivingEntity troll) {
        // Returns 0 when MorphTools.griefing refuses, so no slam is queued.
        if (!MorphTools.griefing(player)) {
            return 0;
        }
        IceAndFireCompat.later(player, "slam", 10, () -> {
            if (!player.m_6084_()) {
                return;
            }
            // The slam point is 1.9 blocks from the player along yaw + 90, at half the player's
            // m_20192_ height.
            float yaw = (player.m_146908_() + 90.0F) * 0.017453292F;
            double x = player.m_20185_() + 1.9F * Mth.m_14089_(yaw);
            double z = player.m_20189_() + 1.9F * Mth.m_14031_(yaw);
            double y = player.m_20186_() + player.m_20192_() / 2.0F;
            IceAndFireCompat.place(troll, player);
            // On the Forge bus, post returns true when a listener cancels the event. A cancelled
            // grief event stops the explosion and the sound.
            if (MinecraftForge.EVENT_BUS.post(new GenericGriefEvent(troll, x, y, z))) {
                return;
            }
            // The explosion strength is between 1 and 2 and is owned by the player.
            Explosion explosion = new Explosion(player.m_9236_(), player, x, y, z,
                    1.0F + player.m_217043_().m_188501_(), new ArrayList<>());
            explosion.m_46061_();
            explosion.m_46075_(true);
            MorphTools.sound(player, SoundEvents.f_11913_, 1.0F, 1.0F);
        });
        return 20;
    }

    private static int wingBlast(ServerPlayer player, LivingEntity amphithere) {
        final LivingEntity target = IceAndFireCompat.inReach(player, 25);
        if (target == null) {
            return 0;
        }
        // Truncates to int and then halves with integer division: an attribute of 7.8 gives 7 / 2
        // = 3, so the damage is 3.0.
        final float damage = (int) amphithere.m_21133_(Attributes.f_22281_) / 2;
        IceAndFireCompat.go(player, "wing_blast", 22, age -> {
            if (age == 5) {
                MorphTools.sound(player, IafSoundRegistry.AMPHITHERE_GUST, 1.0F, 1.0F);
            }
            // Hurts on every age after 5 while the target stays within 25, so the gust hits many
            // times over its 22 ages.
            if (age > 5 && IceAndFireCompat.stillThere(player, target, 25)) {
                MorphTools.hurt(player, target, damage);
                target.f_19812_ = true;
                // The recoil is skipped when a random double in [0, 1) is below the player's
                // Attributes.f_22278_ value. A value of 0 never skips it.
                if (!(player.m_217043_().m_188500_() < player.m_21133_(Attributes.f_22278_))) {
                    recoil(player, target);
                }
            }
            return player.m_6084_();
        }, null);
        return 30;
    }

    private static int tailWhip(ServerPlayer player, LivingEntity amphithere) {
        // Refuses while the player's m_150110_().f_35935_ is set or the player is not on the
        // ground, showing the need_ground hint.
        if (player.m_150110_().f_35935_ || !player.m_20096_()) {
            MorphTools.hint(player, "need_ground");
            return 0;
        }
        LivingEntity target = IceAndFireCompat.inReach(player, 10);
        if (target == null) {
            return 0;
        }
        final float damage = (int) amphithere.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.later(player, "tail_whip", 7, () -> {
            if (IceAndFireCompat.stillThere(player, target, 10) && MorphTools.hurt(player, target, damage)) {
                target.f_19812_ = true;
                recoil(player, target);
            }
        });
        return 30;
    }

    /** Pushes the player back from the target, with a small hop when on the ground. */
    private static void recoil(ServerPlayer player, LivingEntity target) {
        // away(target, player) points from the target to the player, so the player is pushed away
        // from the target by 0.5.
        Vec3 back = away(target, player).m_82490_(0.5D);
        Vec3 motion = player.m_20184_();
        player.f_19812_ = true;
        // Halves the horizontal motion and adds the push. On the ground, the vertical motion
        // becomes min(0.4, vy/2 + 0.5), so a player at rest gets 0.4. In the air the vertical
        // motion is kept.
        player.m_20334_(motion.f_82479_ / 2.0D + back.f_82479_,
                player.m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + 0.5D) : motion.f_82480_,
                motion.f_82481_ / 2.0D + back.f_82481_);
        player.f_19864_ = true;
    }

    // --- sea serpent

    private static final Map<Entity, ServerPlayer> BUBBLES = new WeakHashMap<>();

    private static int bubbles(ServerPlayer player, EntitySeaSerpent serpent) {
        // Requires player.m_20070_() and shows the need-water hint otherwise.
        if (!player.m_20070_()) {
            MorphTools.hint(player, "iaf_need_water");
            return 0;
        }
        float scale = serpent.getSeaSerpentScale();
        Vec3 ahead = Vec3.m_82498_(0.0F, player.m_146908_());
        // The bubble starts 1.7 times the serpent's scale ahead along the yaw and 0.2 times the
        // scale up. A scale of 2 gives 3.4 ahead and 0.4 up.
        Vec3 jaws = player.m_20182_().m_82549_(ahead.m_82490_(1.7F * scale))
                .m_82520_(0.0D, 0.2F * scale, 0.0D);
        Vec3 aim = MorphTools.aimPoint(player, 64);
        // Adds small Gaussian jitter of 0.0075 to each axis of the aim.
        double dx = aim.f_82479_ - jaws.f_82479_ + player.m_217043_().m_188583_() * 0.0075D;
        double dy = aim.f_82480_ - jaws.f_82480_ + player.m_217043_().m_188583_() * 0.0075D;
        double dz = aim.f_82481_ - jaws.f_82481_ + player.m_217043_().m_188583_() * 0.0075D;
        EntitySeaSerpentBubbles bubble = new EntitySeaSerpentBubbles(
                (EntityType<EntitySeaSerpentBubbles>) IafEntityRegistry.SEA_SERPENT_BUBBLES.get(),
                player.m_9236_(), jaws.f_82479_, jaws.f_82480_, jaws.f_82481_, dx, dy, dz);
        BUBBLES.put(bubble, player);
        player.m_9236_().m_7967_(bubble);
        // The breath sound plays only when no "breath_sound" step is running. That step does
        // nothing but last 40, so rapid fire doesn't stack the sound.
        if (!IceAndFireCompat.going(player, "breath_sound")) {
            MorphTools.sound(player, IafSoundRegistry.SEA_SERPENT_BREATH, 4.0F, 1.0F);
            IceAndFireCompat.go(player, "breath_sound", 40, age -> true, null);
        }
        return 10;
    }

    /** Leaps out of the water and splashes down on whatever is near when landing back. */
    private static int leap(ServerPlayer player, EntitySeaSerpent serpent) {
        if (!player.m_20069_()) {
            MorphTools.hint(player, "iaf_need_water");
            return 0;
        }
        // The push follows the player's facing as a block direction: 0.6 on that axis, 0 on the
        // other. The upward push is between 1.0 and 1.8.
        Direction facing = player.m_6350_();
        float up = 1.0F + player.m_217043_().m_188501_() * 0.8F;
        player.m_20256_(player.m_20184_().m_82520_(
                facing.m_122429_() * 0.6D, up, facing.m_122431_() * 0.6D));
        player.f_19864_ = true;
        final boolean[] out = { false };
        IceAndFireCompat.go(player, "leap", 200, age -> {
            if (!player.m_6084_()) {
                return false;
            }
            if (!player.m_20069_()) {
                out[0] = true;
            }
            // The splash needs the player to have left the water once, and it waits past age 2. It
            // then fires on the first age the player is back in water or on the ground.
            if (out[0] && age > 2 && (player.m_20069_() || player.m_20096_())) {
                splash(player, serpent);
                return false;
            }
            return true;
        }, null);
        // Returns between 100 and 199 inclusive.
        return 100 + player.m_217043_().m_188503_(100);
    }

    private static void splash(ServerPlayer player, EntitySeaSerpent serpent) {
        float scale = serpent.getSeaSerpentScale();
        // Victims are searched within 2 times the scale sideways and half that vertically. Other
        // sea serpents and the player are excluded.
        double width = 2.0D * scale;
        float damage = (int) serpent.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.place(serpent, player);
        for (LivingEntity victim : player.m_9236_().m_6443_(LivingEntity.class,
                player.m_20191_().m_82377_(width, width * 0.5D, width),
                e -> e != player && !(e instanceof EntitySeaSerpent)
                        && DragonUtils.isAlive(e) && MorphTools.canHit(player, e))) {
            MorphTools.hurt(player, victim, damage);
            serpent.destroyBoat(victim);
            // The push direction is from the victim toward the player, at 0.3 times the scale. A
            // scale of 2 gives 0.6 sideways and 0.6 upward, after the victim's horizontal motion
            // is halved.
            double dx = player.m_20185_() - victim.m_20185_();
            double dz = player.m_20189_() - victim.m_20189_();
            float dist = Mth.m_14116_((float) (dx * dx + dz * dz));
            float strength = 0.3F * scale;
            victim.m_20256_(victim.m_20184_().m_82542_(0.5D, 1.0D, 0.5D));
            // When the victim sits almost exactly under the player, the horizontal direction is
            // undefined, so only the upward push is applied.
            if (dist > 1.0E-4F) {
                victim.m_20256_(victim.m_20184_()
                        .m_82520_(dx / dist * strength, strength, dz / dist * strength));
            } else {
                victim.m_20256_(victim.m_20184_().m_82520_(0.0D, strength, 0.0D));
            }
            victim.f_19864_ = true;
        }
        MorphTools.sound(player, IafSoundRegistry.SEA_SERPENT_SPLASH, 5.0F, 0.75F);
    }

    // --- hydra

    private static int poisonBreath(ServerPlayer player, EntityHydra hydra) {
        // At least one head, so m_188503_ never gets 0. The chosen head plus one is stored as the
        // look value, which keeps it distinct from the 0 reset at the end.
        int heads = Math.max(1, hydra.getHeadCount());
        int head = player.m_217043_().m_188503_(heads);
        MorphTools.setLook(player, head + 1);
        IceAndFireCompat.go(player, "poison_breath", 61, age -> {
            if (!player.m_6084_()) {
                return false;
            }
            // Breathes on every age that is a multiple of 7 within the length of 61.
            if (age % 7 == 0) {
                breathe(player, head, heads);
            }
            return true;
        }, () -> MorphTools.setLook(player, 0));
        return 75;
    }

    private static void breathe(ServerPlayer player, int head, int heads) {
        // Only a three-headed hydra fans out its heads: head 0 aims at 11 degrees, head 1 at 0 and
        // head 2 at -11. Any other head count aims straight.
        float fan = heads == 3 ? new float[] { 10.0F, 0.0F, -10.0F }[head] * 1.1F : 0.0F;
        float angle = (player.m_146908_() + fan + 90.0F) * 0.017453292F;
        Vec3 view = player.m_20252_(1.0F);
        // The breath starts 3.2 blocks out along yaw + fan + 90, nudged by the view vector's
        // horizontal parts, and about 2.3 blocks above the feet.
        double x = player.m_20185_() + 3.2F * Mth.m_14089_(angle) + view.f_82479_;
        double y = player.m_20186_() + 1.0D + 1.2999999523162842D;
        double z = player.m_20189_() + 3.2F * Mth.m_14031_(angle) + view.f_82481_;
        Vec3 aim = MorphTools.aimPoint(player, 32);
        double dx = aim.f_82479_ - x + player.m_217043_().m_188583_() * 0.4D;
        double dy = aim.f_82480_ - y + player.m_217043_().m_188583_() * 0.4D;
        double dz = aim.f_82481_ - z + player.m_217043_().m_188583_() * 0.4D;
        EntityHydraBreath breath = new EntityHydraBreath(
                (EntityType<EntityHydraBreath>) IafEntityRegistry.HYDRA_BREATH.get(),
                player.m_9236_(), x, y, z, dx, dy, dz);
        // Sets the three fields to the unit aim direction times 0.02, so a shot along +x gets
        // 0.02, 0, 0. The fields are left unset when the aim vector is almost zero.
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 1.0E-4D) {
            breath.f_36813_ = dx / length * 0.02D;
            breath.f_36814_ = dy / length * 0.02D;
            breath.f_36815_ = dz / length * 0.02D;
        }
        // The player is set as the breath's owner. impact relies on that owner to credit the hit.
        breath.m_5602_(player);
        player.m_9236_().m_7967_(breath);
        if (player.m_217043_().m_188501_() < 0.2F) {
            MorphTools.sound(player, IafSoundRegistry.HYDRA_SPIT, 1.0F, 1.0F);
        }
    }

    // --- ghost

    private static int ghostCharge(ServerPlayer player, LivingEntity ghost) {
        // The attribute value is both the targeting range and the distance at which the charge
        // breaks off.
        final double range = ghost.m_21133_(Attributes.f_22277_);
        LivingEntity target = MorphTools.target(player, range);
        if (target == null) {
            return 0;
        }
        // Queues the jumpscare sound one time in three.
        if (player.m_217043_().m_188503_(3) == 0) {
            IceAndFireCompat.later(player, "jumpscare", 3,
                    () -> MorphTools.sound(player, IafSoundRegistry.GHOST_JUMPSCARE, 1.0F, 1.0F));
        }
        final float damage = (float) ghost.m_21133_(Attributes.f_22281_);
        IceAndFireCompat.go(player, "ghost_charge", 100, age -> {
            if (!player.m_6084_() || !target.m_6084_() || target.m_9236_() != player.m_9236_()
                    || !MorphTools.canHit(player, target) || player.m_20270_(target) > range) {
                return false;
            }
            // After age 2, the charge ends if player.f_19862_ is set.
            if (age > 2 && player.f_19862_) {
                return false;
            }
            // Within 1.4 the charge hits once and ends. Otherwise it keeps chasing for up to 100
            // ages.
            if (player.m_20270_(target) < 1.4F) {
                MorphTools.sound(player, IafSoundRegistry.GHOST_ATTACK, 1.0F, 1.0F);
                MorphTools.hurt(player, target, damage);
                return false;
            }
            // Aims at the target's middle height, using half its m_20192_ value. It sets the
            // velocity to 0.3 toward that point rather than adding to it.
            Vec3 to = target.m_20182_().m_82520_(0.0D, target.m_20192_() / 2.0F, 0.0D)
                    .m_82546_(player.m_20182_());
            player.m_20256_(to.m_82541_().m_82490_(0.3D));
            player.f_19864_ = true;
            return true;
        }, null);
        return 30;
    }

    // --- ambience

    static void tick(ServerPlayer player, LivingEntity creature) {
        ServerLevel level = player.m_284548_();
        // Reads the game rule once. The cyclops and serpent branches also need their own Ice and
        // Fire config option, and when either check fails nothing else happens for that creature.
        boolean griefing = level.m_46469_().m_46207_(GameRules.f_46132_);
        if (creature instanceof EntityCyclops && griefing && IafConfig.cyclopsGriefing) {
            // The cyclops clears wood and leaves from one block below the box's bottom edge plus
            // one, to two blocks above its top, and one block out to the sides. The serpent clears
            // plants and leaves from one block below to two above, and two blocks out.
            trample(player, creature, 1, 1, 2, true);
        } else if (creature instanceof EntitySeaSerpent && griefing && IafConfig.seaSerpentGriefing) {
            trample(player, creature, 2, -1, 2, false);
        } else if (creature instanceof EntityTroll) {
            // When the player's health is below its maximum and level.m_46467_() is a multiple of
            // 30, the player gets a 30-tick effect at amplifier 1.
            if (player.m_21223_() < player.m_21233_() && level.m_46467_() % 30L == 0L) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 30, 1, false, false));
            }
        } else if (creature instanceof EntityHydra hydra) {
            // If player.m_6060_() holds, the effect is removed and not renewed. Otherwise a hydra
            // with 3 heads gives amplifier 2, and a one-headed hydra gives nothing.
            if (player.m_6060_()) {
                player.m_21195_(MobEffects.f_19605_);
            } else if (hydra.getHeadCount() > 1 && player.m_21223_() < player.m_21233_()
                    && level.m_46467_() % 30L == 0L) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_,
                        30, hydra.getHeadCount() - 1, false, false));
            }
        }
    }

    private static void trample(ServerPlayer player, LivingEntity creature, int side, int below, int above,
            boolean trees) {
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_();
        // Bounds are rounded box edges widened by side. The loop stops at y 127 even when the box
        // reaches higher.
        for (int x = (int) Math.round(box.f_82288_) - side; x <= (int) Math.round(box.f_82291_) + side; x++) {
            for (int y = (int) Math.round(box.f_82289_) + below; y <= (int) Math.round(box.f_82292_) + above
                    && y <= 127; y++) {
                for (int z = (int) Math.round(box.f_82290_) - side; z <= (int) Math.round(box.f_82293_)
                        + side; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    // Skips blocks ruled out by m_60795_ and those whose m_60808_ shape is empty.
                    if (state.m_60795_() || state.m_60808_(level, pos).m_83281_()) {
                        continue;
                    }
                    // In trees mode a block breaks if it is not a bush or Blocks.f_50752_, and it
                    // is leaves or in the BlockTags.f_13106_ tag. In plant mode it breaks if it is
                    // plantable or leaves and its fluid state passes m_76178_.
                    boolean breaks = trees ? !(state.m_60734_() instanceof BushBlock)
                            && state.m_60734_() != Blocks.f_50752_
                            && (state.m_60734_() instanceof LeavesBlock || state.m_204336_(BlockTags.f_13106_))
                            : (state.m_60734_() instanceof IPlantable
                                    || state.m_60734_() instanceof LeavesBlock)
                                    && level.m_6425_(pos).m_76178_();
                    if (breaks && MorphTools.breakable(level, player, pos)) {
                        IceAndFireCompat.place(creature, player);
                        // Only trees mode posts a grief event, and a cancelled event keeps the
                        // block. Plant mode breaks without asking. Each broken block drops its
                        // items.
                        if (!trees || !MinecraftForge.EVENT_BUS.post(new GenericGriefEvent(creature, x, y, z))) {
                            level.m_46961_(pos, true);
                        }
                    }
                }
            }
        }
    }

    // --- immunities

    static boolean immune(ServerPlayer player, LivingEntity creature, DamageSource source) {
        // Any dragon is matched first. Only the lightning type absorbs that damage type, healing
        // 15 and getting a 20-tick effect, and returns true. Every other dragon damage falls to
        // the three-type check.
        if (creature instanceof EntityDragonBase dragon) {
            if (dragon.dragonType == DragonType.LIGHTNING && source.m_276093_(DamageTypes.f_268450_)) {
                player.m_5634_(15.0F);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 20, 0));
                return true;
            }
            return source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268659_)
                    || source.m_276093_(DamageTypes.f_268613_);
        }
        if (creature instanceof EntitySeaSerpent) {
            return source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268659_)
                    || source.m_276093_(DamageTypes.f_268546_) || source.m_276093_(DamageTypes.f_268631_)
                    || source.m_276093_(DamageTypes.f_268722_);
        }
        if (creature instanceof EntityDeathWorm) {
            return source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268659_);
        }
        if (creature instanceof EntityCockatrice) {
            return source.m_276093_(DamageTypes.f_268612_);
        }
        if (creature instanceof EntityGhost) {
            return source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268585_)
                    || source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268659_)
                    || source.m_276093_(DamageTypes.f_268526_) || source.m_276093_(DamageTypes.f_268469_);
        }
        if (creature instanceof EntityTroll) {
            // Goes by the source's m_19385_ string: any name containing "arrow" is ignored.
            return source.m_19385_().contains("arrow");
        }
        // Creatures not listed above, such as the hippogryph or the cyclops, have no immunity
        // here.
        return false;
    }

    /**
     * Uses the source's m_7639_ entity. If that entity's type is tagged as scaring cockatrices,
     * the damage is multiplied by five, so 4 becomes 20. A null entity leaves the amount
     * unchanged.
     */
    static float cockatriceHurt(DamageSource source, float amount) {
        Entity striker = source.m_7639_();
        return striker != null && striker.m_6095_().m_204039_(SCARES_COCKATRICES) ? amount * 5.0F : amount;
    }

    // --- projectiles

    static boolean impact(Projectile projectile, HitResult hit) {
        // projectiles pass through a player morphed into a ghost
        if (hit instanceof EntityHitResult ehr && ehr.m_82443_() instanceof ServerPlayer struck
                && IceAndFireCompat.creatureOf(struck) instanceof EntityGhost) {
            return true;
        }
        // The owner counts only for hydra breath whose owner is a player still holding a hydra.
        // Bubbles are looked up in BUBBLES. Anything else returns false and is left to its normal
        // handling.
        ServerPlayer player = projectile instanceof EntityHydraBreath
                && projectile.m_19749_() instanceof ServerPlayer owner
                && IceAndFireCompat.creatureOf(owner) instanceof EntityHydra ? owner
                        : projectile instanceof EntitySeaSerpentBubbles ? BUBBLES.get(projectile) : null;
        if (player == null) {
            return false;
        }
        if (hit instanceof EntityHitResult ehr) {
            Entity entity = ehr.m_82443_();
            // Hits on the owner, hydra heads, non-living entities or unhittable targets return
            // true without discarding. The projectile flies on and the BUBBLES entry stays.
            if (entity == player || entity instanceof EntityHydraHead
                    || !(entity instanceof LivingEntity living) || !MorphTools.canHit(player, living)) {
                return true;
            }
            if (projectile instanceof EntityHydraBreath) {
                // Breath deals 2 and, if the hit lands, adds a 60-tick effect. A bubble deals a
                // flat 6 whatever the serpent's attribute.
                if (MorphTools.hurt(player, living, 2.0F)) {
                    living.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 60, 0), player);
                }
            } else {
                MorphTools.hurt(player, living, 6.0F);
            }
        }
        // Reached for a hit living target and for any non-entity hit such as a block. The bubble's
        // entry is dropped and the projectile discarded.
        BUBBLES.remove(projectile);
        projectile.m_146870_();
        return true;
    }

    /**
     * Returns the flat unit vector from one entity toward the other. If they are within 0.01
     * blocks horizontally, it falls back to the from-entity's yaw direction, (-sin, 0, cos), so
     * callers always get a unit vector.
     */
    private static Vec3 away(LivingEntity from, LivingEntity to) {
        Vec3 way = new Vec3(to.m_20185_() - from.m_20185_(), 0.0D, to.m_20189_() - from.m_20189_());
        if (way.m_82556_() < 1.0E-4D) {
            float yaw = from.m_146908_() * 0.017453292F;
            return new Vec3(-Mth.m_14031_(yaw), 0.0D, Mth.m_14089_(yaw));
        }
        return way.m_82541_();
    }

    /**
     * Every member is static, so the class is never instantiated.
     */
    private IceAndFireBeasts() {
    }
}
