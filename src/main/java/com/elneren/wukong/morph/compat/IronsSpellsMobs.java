package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphTools;

import io.redspace.ironsspellbooks.IronsSpellbooks;
import io.redspace.ironsspellbooks.api.backwards_compat.AttributeHelper;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.MagicManager;
import io.redspace.ironsspellbooks.entity.mobs.SummonedHorse;
import io.redspace.ironsspellbooks.entity.mobs.SummonedPolarBear;
import io.redspace.ironsspellbooks.entity.mobs.SummonedSkeleton;
import io.redspace.ironsspellbooks.entity.mobs.SummonedZombie;
import io.redspace.ironsspellbooks.entity.mobs.debug_wizard.DebugWizard;
import io.redspace.ironsspellbooks.entity.mobs.ice_spider.IceSpiderEntity;
import io.redspace.ironsspellbooks.entity.mobs.keeper.KeeperEntity;
import io.redspace.ironsspellbooks.entity.mobs.wizards.cursed_armor_stand.CursedArmorStandEntity;
import io.redspace.ironsspellbooks.entity.spells.ice_spike.IceSpikeEntity;
import io.redspace.ironsspellbooks.entity.spells.ice_tomb.IceTombEntity;
import io.redspace.ironsspellbooks.entity.spells.snowball.Snowball;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedClaymoreEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedRapierEntity;
import io.redspace.ironsspellbooks.entity.spells.summoned_weapons.SummonedWeaponEntity;
import io.redspace.ironsspellbooks.particle.BlastwaveParticleOptions;
import io.redspace.ironsspellbooks.registries.SoundRegistry;
import io.redspace.ironsspellbooks.spells.ice.SnowballSpell;
import io.redspace.ironsspellbooks.util.ParticleHelper;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Iron's Spellbooks creatures: the ice spider, the keeper, the cursed armor stand and the summons,
 * with the powers and passive traits each form gives.
 */
final class IronsSpellsMobs implements CreatureCompat {
  /**
   * Power ids shared by powers() and use(). Ids that powers() lists but use() has no case for,
   * such as "shoot" or "rear", come back as 0 from use().
   */
  static final String ICE_SPIKES = "irons_ice_spider_ice_spikes", POUNCE = "irons_ice_spider_pounce",
      SNOWBALL = "irons_ice_spider_snowball", LEAP_BACK = "irons_ice_spider_leap_back",
      LUNGE = "irons_keeper_lunge", FREEZE = "irons_cursed_armor_stand_freeze", TAUNT = "irons_claymore_taunt";

  /** The frozen look flag, and the taunt's length, striking tick and follow-up wait. */
  static final int LOOK_FROZEN = 1, TAUNT_LENGTH = 120, TAUNT_AT = 20, TAUNT_CHECKS = 100;
  /**
   * MULTIPLY_TOTAL with -1.0 scales movement speed by (1 - 1) = 0, so a taunting claymore stands
   * still. The fixed UUID lets stopTaunt take off the same modifier later.
   */
  private static final AttributeModifier TAUNT_HELD = new AttributeModifier(
      UUID.fromString("2f6c1a8e-5a8b-4f43-8e0e-6f5e7c9b1d22"), "Taunting", -1.0,
      AttributeModifier.Operation.MULTIPLY_TOTAL);

  /** Bounds of the wait between an Ice Spider's spells. */
  static final int SPELL_INTERVAL_MIN = 0, SPELL_INTERVAL_MAX = 40;

  /**
   * The pounce: its reach, the tick it leaps at, the bite window, its length, and the pause after
   * it in seconds.
   */
  private static final double POUNCE_RANGE = 18.0;
  /**
   * These are ticks on the move's clock: the leap comes at 20, a bite is tried from 30 through 35,
   * and an unlatched pounce ends at 40.
   */
  private static final int POUNCE_LEAP_AT = 20, POUNCE_BITE_FROM = 30, POUNCE_BITE_TO = 35, POUNCE_LENGTH = 40;
  /**
   * pounce() multiplies these by 20, so the pause is 60 to 160 ticks.
   */
  static final int POUNCE_PAUSE_MIN = 3, POUNCE_PAUSE_MAX = 8;
  /** Slows a spider while it rears up for the pounce. */
  static final AttributeModifier POUNCE_TELEGRAPH = new AttributeModifier(
      AttributeHelper.uuidFromId(IronsSpellbooks.id("pouncing")),
      "pouncing", -0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
  /** Ticks unhurt before satiation heals, how often it heals, and how often it ebbs. */
  static final int SATIATION_REGEN_UNHURT = 300, SATIATION_REGEN_EVERY = 40, SATIATION_DECAY_EVERY = 900;
  /**
   * The grapple heals at held 0, 20 and 40, and entombs once held passes 40. The lunge move lasts
   * 76 ticks, pushes at 56 and can land through 64.
   */
  private static final int GRAPPLE_HOLD = 40, TOMB_LIFETIME = 100, LUNGE_LENGTH = 76, LUNGE_AT = 56, LUNGE_STRIKE_TO = 64;
  /**
   * This is the share of the creature's max health restored per heal. A 40-health spider gets 3.2
   * per heal, three times per grapple, 9.6 in all.
   */
  private static final float GRAPPLE_HEAL = 0.08f;
  /** The back-leap's horizontal push behind the caster, and its height over the ground. */
  private static final double LEAP_BACK_AWAY = 2.2, LEAP_BACK_UP = 0.5;
  /**
   * The back-leap's action length; it is passed with no follow-up wait.
   */
  static final int LEAP_BACK_LENGTH = 10;
  /** The share of the keeper's reach within which the lunge strikes. */
  private static final double LUNGE_REACH_SHARE = 0.45;

  /**
   * Per-player state of the one move in progress. use() creates it, and it is dropped when its
   * tick handler reports it over or on reset.
   */
  private static final class Move {
    final String power;
    @Nullable
    final LivingEntity foe;
    int age;               // the move's clock

    boolean bit;            // the pounce spends itself on its bite

    boolean latched;        // the grapple is held in the maws


    int held;               // how long the grapple has lasted, ticks

    /**
     * Set on the lunge's push tick, before that same tick's strike check, so a strike never reads
     * this zero default.
     */
    Vec3 from = Vec3.f_82478_;  // where the lunge was started from
    boolean struck;         // the lunge lands but once

    Move(String power, @Nullable LivingEntity foe) {
      this.power = power;
      this.foe = foe;
    }
  }

  /**
   * Weak keys let entries go with their player object. reset() still clears every map for a player
   * explicitly.
   */
  private final Map<ServerPlayer, Move> moves = new WeakHashMap<>();
  private final Map<ServerPlayer, Vec3> frozenAt = new WeakHashMap<>();
  /**
   * Tick counter for the summons' mend. It keeps counting until reset.
   */
  private final Map<ServerPlayer, Integer> healTicks = new WeakHashMap<>();
  private final Map<ServerPlayer, Integer> satiation = new WeakHashMap<>(); // prey eaten, counted by its max health
  /**
   * Counts every spider tick, even with no satiation, and paces both the healing and the ebbing.
   */
  private final Map<ServerPlayer, Integer> spiderTicks = new WeakHashMap<>();

  IronsSpellsMobs() {
    MinecraftForge.EVENT_BUS.addListener(this::onHurt);
    // LOW priority, so normal-priority listeners see the attack first.
    MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, this::onAttacked);
    MinecraftForge.EVENT_BUS.addListener(this::onPreyKilled);
  }

  /** Satiation an Ice Spider has stored from its prey. */
  int satiation(ServerPlayer player) { return satiation.getOrDefault(player, 0); }

  private void onPreyKilled(LivingDropsEvent event) {
    if (!(event.getEntity() instanceof Animal prey)
        || !(event.getSource().m_7639_() instanceof ServerPlayer player)
        || !(IronsSpellsCasters.creatureOf(player) instanceof IceSpiderEntity)) return;
    satiation.merge(player, Mth.m_14167_(prey.m_21233_()), Integer::sum);
    event.getDrops().removeIf(drop -> drop.m_32055_().m_41614_());
  }

  /**
   * Eaten Animals: the spider's satiation heals it out of combat and ebbs over time.
   *
   * @param player the morphed spider
   */
  private void satiationTick(ServerPlayer player) {
    // Incremented before the empty check, so the pacing clock runs even while unfed.
    int lived = spiderTicks.merge(player, 1, Integer::sum);
    int fed = satiation(player);
    if (fed <= 0) return;
    Move move = moves.get(player);
    boolean grappling = move != null && move.latched;
    // It heals only when hurt, alive, without a foe, not grappling and unhurt for 300 ticks. One
    // health costs one satiation, at most once per 40 ticks.
    if (player.m_21223_() < player.m_21233_() && player.m_6084_()
        && MorphTools.foe(player) == null && !grappling
        && player.f_19797_ - player.m_21213_() >= SATIATION_REGEN_UNHURT
        && lived % SATIATION_REGEN_EVERY == 0) {
      player.m_5634_(1); // satiation buys the mend
      fed--;
    }
    // Checked after the heal. Every 1800th tick both the heal and the ebb can spend one, two in
    // all. Fed never drops below zero. With no healing, 10 satiation lasts 9000 ticks.
    if (fed > 0 && lived % SATIATION_DECAY_EVERY == 0) fed--; // and ebbs away besides
    satiation.put(player, fed);
  }

  private void onHurt(LivingHurtEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) return;
    Move move = moves.get(player);
    // The reductions below multiply. A latched spider hit by its foe, when that foe is an iron
    // golem, takes 0.2 × 0.5 = 0.1 of the damage.
    if (move != null && move.latched && move.foe != null
        && event.getSource().m_7639_() == move.foe) event.setAmount(event.getAmount() * 0.2f); // held fast, little to catch
    LivingEntity creature = IronsSpellsCasters.creatureOf(player);
    if (creature instanceof IceSpiderEntity && event.getSource().m_7639_() instanceof IronGolem) event.setAmount(event.getAmount() * 0.5f);
    if (creature instanceof KeeperEntity && event.getSource().m_7640_() instanceof Projectile) event.setAmount(event.getAmount() * 0.75f);
    // Applies only after the striking tick, the span in which the claymore is held still.
    if (move != null && TAUNT.equals(move.power) && move.age > TAUNT_AT)
      event.setAmount(event.getAmount() * 0.2f); // held by the taunt
  }

  private void onAttacked(LivingAttackEvent event) {
    // An attack that is already canceled is left alone, so such a blow does not unfreeze the armor
    // stand.
    if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) return;
    LivingEntity creature = IronsSpellsCasters.creatureOf(player);
    DamageSource source = event.getSource();
    if (creature instanceof IceSpiderEntity && source.m_276093_(DamageTypes.f_268444_)) event.setCanceled(true);
    else if (creature instanceof CursedArmorStandEntity) {
      if (source.m_7639_() != null && source.m_7639_().m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) event.setCanceled(true); // a statue shrugs off a boss
      else unfreeze(player);                                                           // a blow shakes it loose
    } else if (creature instanceof SummonedRapierEntity && source.m_7639_() != null
        && !source.m_269533_(DamageTypeTags.f_268738_) && player.m_217043_().m_188501_() < 0.4f) {
      // This happens only on a 40% roll and only when the source's m_7639_() is non-null.
      // Canceling the attack means it deals nothing.
      sidestep(player, source.m_7639_()); // the rapier blinks aside from the blow
      event.setCanceled(true);
    }
  }

  @Override
  public boolean knows(LivingEntity creature) {
    // DebugWizard and the summoned zombie are known forms but get no powers below.
    return creature instanceof IceSpiderEntity || creature instanceof KeeperEntity
        || creature instanceof CursedArmorStandEntity
        || creature instanceof SummonedWeaponEntity || creature instanceof SummonedZombie
        || creature instanceof SummonedSkeleton || creature instanceof SummonedPolarBear
        || creature instanceof SummonedHorse
        || creature instanceof DebugWizard;
  }

  @Override
  public List<String> powers(LivingEntity creature) {
    if (creature instanceof IceSpiderEntity) return List.of(ICE_SPIKES, POUNCE, SNOWBALL, LEAP_BACK);
    if (creature instanceof KeeperEntity) return List.of(LUNGE);
    if (creature instanceof CursedArmorStandEntity) return List.of(FREEZE);
    if (creature instanceof SummonedClaymoreEntity) return List.of(TAUNT);
    if (creature instanceof SummonedSkeleton) return List.of("shoot");
    if (creature instanceof SummonedPolarBear) return List.of("warn");
    // These ids have no case in use() and so yield 0 there.
    if (creature instanceof SummonedHorse) return List.of("jump", "rear");
    return List.of();
  }

  @Override
  public int use(String power, ServerPlayer player, LivingEntity creature) {
    // One move at a time: while one is running, every power is refused with a hint and 0.
    if (moves.containsKey(player)) {
      MorphTools.hint(player, "irons_busy");
      return 0;
    }
    return switch (power) {
      case ICE_SPIKES -> iceSpikes(player, creature);
      case POUNCE -> pounce(player, creature);
      case SNOWBALL -> snowball(player, creature);
      case LEAP_BACK -> leapBack(player);
      case LUNGE -> lunge(player, creature);
      case FREEZE -> freeze(player);
      case TAUNT -> taunt(player);
      default -> 0;
    };
  }

  @Override
  public boolean strike(ServerPlayer player, LivingEntity creature, LivingEntity target) {
    // Any strike by the armor stand ends its frozen pose first.
    if (creature instanceof CursedArmorStandEntity) unfreeze(player);
    if (!(creature instanceof KeeperEntity) && !(creature instanceof CursedArmorStandEntity)
        && !(creature instanceof IceSpiderEntity) && !(creature instanceof SummonedWeaponEntity)) return false;
    // these forms strike with the creature's own attack
    return animatedBlow(player, creature, target);
  }

  /**
   * A blow dealt by the creature's own attack, credited to the player behind it; a foe that was
   * after the creature turns on the player.
   */
  static boolean animatedBlow(ServerPlayer player, LivingEntity creature, LivingEntity target) {
    // A form that is not a Mob has no attack of its own, so nothing is dealt and false is
    // returned.
    if (!(creature instanceof Mob mob)) return false;
    // These run before the mob's attack, so the player is already set on both sides when the blow
    // lands.
    target.m_6598_(player);
    player.m_21335_(target);
    mob.m_7327_(target); // the mob does its own hurting, knockback and all
    target.f_19802_ = 0;
    if (target.m_6084_()) {
      target.m_6703_(player);
      // Only a still-living target is turned. A Mob that was targeting the creature is retargeted
      // onto the player.
      if (target instanceof Mob foe && foe.m_5448_() == creature) foe.m_6710_(player);
    }
    return true;
  }

  @Override
  public void tick(ServerPlayer player, LivingEntity creature) {
    if (creature instanceof IceSpiderEntity && player.m_146888_() > 0) player.m_146917_(0); // the cold does not take hold of it
    if (creature instanceof IceSpiderEntity) satiationTick(player);
    if (creature instanceof SummonedWeaponEntity || creature instanceof SummonedPolarBear) {
      // Heals 1 every 80 ticks.
      int lived = healTicks.merge(player, 1, Integer::sum);
      if (lived % 80 == 0) player.m_5634_(1); // the summons' own slow mend
    }
    Vec3 frozen = frozenAt.get(player);
    // A squared distance of 0.01 means moving more than 0.1 block from where the pose was taken.
    if (frozen != null && player.m_20182_().m_82557_(frozen) > 0.01) unfreeze(player); // a move shakes it loose
    Move move = moves.get(player);
    if (move == null) return;
    // An unknown power ends its move on the first tick.
    boolean over = switch (move.power) {
      case POUNCE -> pounceTick(player, creature, move);
      case LUNGE -> lungeTick(player, creature, move);
      case TAUNT -> tauntTick(player, move);
      default -> true;
    };
    // The clock advances after the handler, so handlers see age 0 on the first tick. The move is
    // removed after the increment.
    move.age++;
    if (over) moves.remove(player);
  }

  @Override
  public void reset(ServerPlayer player) {
    Move move = moves.remove(player);
    // Only a taunt holds the standstill modifier. The pounce slow is removed whatever move was
    // running.
    if (move != null && TAUNT.equals(move.power)) stopTaunt(player);
    stopTelegraph(player);
    frozenAt.remove(player);
    healTicks.remove(player);
    satiation.remove(player);
    spiderTicks.remove(player);
  }

  @Override
  public boolean sparedBySun(LivingEntity creature) {
    // The summoned zombie and skeleton keep their bodies in daylight.
    return creature instanceof SummonedZombie || creature instanceof SummonedSkeleton;
  }

  @Override
  public MorphForm adjust(MorphForm form, LivingEntity creature) {
    // Copies the form and sets only the two flags between fireImmune and slowFalls to true.
    if (creature instanceof IceSpiderEntity)
      return new MorphForm(form.type(), form.width(), form.height(), form.eyeHeight(), form.scale(),
          form.maxHealth(), form.attackDamage(), form.armor(), form.knockbackResistance(), form.speedFactor(),
          form.flies(), form.flySpeed(), form.breathesWater(), form.swimmer(), form.fireImmune(),
          true, true, form.slowFalls(), form.jumpBoost(), form.nightVision(), form.lavaWalker(), form.snowTrail());
    if (creature instanceof KeeperEntity) return form.withNoFallDamage(true);
    if (creature instanceof SummonedWeaponEntity) return form.withWater(form.swimmer(), true);
    return form;
  }

  /** Toggles the armor stand's frozen pose; moving or being hit breaks it. */
  private int freeze(ServerPlayer player) {
    // Using the power while frozen unfreezes instead. Both ways wait 10 ticks.
    if (frozenAt.containsKey(player)) {
      unfreeze(player);
      return 10;
    }
    frozenAt.put(player, player.m_20182_());
    // LOOK_FROZEN is a bit flag: OR sets it and AND-NOT clears it, leaving the other look bits as
    // they were.
    MorphTools.setLook(player, MorphTools.look(player) | LOOK_FROZEN);
    MorphTools.sound(player, SoundEvents.f_11684_, 1, 1);
    return 10;
  }

  private void unfreeze(ServerPlayer player) {
    // Particles show only when a pose was actually broken; while not frozen this does nothing.
    if (frozenAt.remove(player) != null) {
      MorphTools.setLook(player, MorphTools.look(player) & ~LOOK_FROZEN);
      player.m_284548_().m_8767_(ParticleTypes.f_123792_, player.m_20185_(), player.m_20186_() + 1.25, player.m_20189_(),
          15, 0.3, 0.2, 0.3, 0);
    }
  }

  /** Taunts the foe and its kind nearby into attacking; it needs more than two of them around. */
  private int taunt(ServerPlayer player) {
    LivingEntity foe = MorphTools.foe(player);
    if (foe == null) foe = MorphTools.target(player, 12.0);
    if (foe == null) return 0;
    LivingEntity theFoe = foe;
    // The filter keeps entities whose class is the foe's class or a supertype of it, or for which
    // m_7307_ holds. A subclass of the foe's class does not count. The box reaches 12 blocks
    // sideways and 6 up and down.
    List<Entity> crowd = player.m_9236_().m_6249_(player, player.m_20191_().m_82377_(12.0, 6, 12.0),
        entity -> entity.getClass().isAssignableFrom(theFoe.getClass()) || entity.m_7307_(theFoe));
    // At least three matches are needed, the foe included when it is inside the box.
    if (crowd.size() <= 2) {
      MorphTools.hint(player, "irons_taunt_few");
      return 0;
    }
    // Only the foe is recorded; the crowd is found again at the striking tick.
    moves.put(player, new Move(TAUNT, foe));
    return IronsSpellsBosses.actionWait(TAUNT_LENGTH, TAUNT_CHECKS);
  }

  /** At the striking tick the crowd is drawn onto the player, who stands still until the taunt ends. */
  private static boolean tauntTick(ServerPlayer player, Move move) {
    if (move.age == TAUNT_AT && move.foe != null) {
      AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
      if (speed != null) {
        // Removed first, so adding it never finds the same UUID already present.
        speed.m_22130_(TAUNT_HELD);
        speed.m_22118_(TAUNT_HELD); // it holds itself still while it calls them
      }
      MorphTools.sound(player, SoundRegistry.ECHOING_STRIKE.get(), 2, 1);
      BlastwaveParticleOptions ring = new BlastwaveParticleOptions(
          SpellRegistry.ECHOING_STRIKES_SPELL.get().getSchoolType().getTargetingColor(), 3f);
      MagicManager.spawnParticles(
          player.m_9236_(), ring, player.m_20185_(), player.m_20186_(), player.m_20189_(), 1, 0, 0, 0, 0, true);
      LivingEntity foe = move.foe;
      for (Entity entity : player.m_9236_().m_6249_(player,
          player.m_20191_().m_82377_(12.0, 6, 12.0),
          entity -> entity.getClass().isAssignableFrom(foe.getClass()) || entity.m_7307_(foe))) {
        // Only Mobs that MorphTools.canHit allows are turned on the player; the rest of the crowd
        // is left alone.
        if (entity instanceof Mob taunted && MorphTools.canHit(player, taunted)) {
          // Height is eye height plus twice the gap from the eye to the top of the box, so the
          // particles sit above the head.
          player.m_284548_().m_8767_(ParticleTypes.f_123792_, taunted.m_20185_(),
              taunted.m_20188_() + (taunted.m_20191_().f_82292_ - taunted.m_20188_()) * 2.0,
              taunted.m_20189_(), 5, 0.3, 0.3, 0.3, 0);
          taunted.m_6710_(player);
        }
      }
    }
    if (move.age > TAUNT_AT) {
      MagicManager.spawnParticles(
          player.m_9236_(), ParticleHelper.UNSTABLE_ENDER,
          player.m_20185_(), player.m_20186_(), player.m_20189_(), 3, 0.1, 0.1, 0.1, 0.2, false);
    }
    // At 120 the speed modifier comes off and the move ends.
    if (move.age >= TAUNT_LENGTH) {
      stopTaunt(player);
      return true;
    }
    return false;
  }

  private static void stopTaunt(ServerPlayer player) {
    AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
    if (speed != null) speed.m_22130_(TAUNT_HELD);
  }

  /**
   * The rapier blinks aside from a blow: around the damager when it is close, to one side
   * otherwise, staying put if there is no room.
   *
   * @param player the parrying rapier
   * @param damager the attacker it sidesteps
   */
  private static void sidestep(ServerPlayer player, Entity damager) {
    boolean direction = player.m_217043_().m_188499_();
    Vec3 delta = player.m_20182_().m_82546_(damager.m_20182_());
    Vec3 destination;
    // A squared distance under 49 means the damager is within 7 blocks. The rapier then swings a
    // quarter turn (π/2 radians) round it and keeps its distance.
    if (delta.m_82556_() < 49)
      destination = damager.m_20182_().m_82549_(delta.m_82524_(direction ? -1.5707964f : 1.5707964f)); // a quarter turn round it
    else
      destination = player.m_20182_().m_82549_(new Vec3(direction ? -2 : 2, 0, -0.25).m_82524_(player.m_146908_()));
    EntityDimensions dims = player.m_6972_(player.m_20089_());
    // The free-spot search works on the box center at half height, with a box padded by 0.2.
    Vec3 center = destination.m_82520_(0, dims.f_20378_ / 2.0, 0);
    VoxelShape bb = Shapes.m_83064_(
        AABB.m_165882_(center, dims.f_20377_ + .2f, dims.f_20378_ + .2f, dims.f_20377_ + .2f));
    Optional<Vec3> unobstructed = player.m_9236_().m_151418_(null, bb, center, dims.f_20377_, dims.f_20378_, dims.f_20377_);
    // Turns the found center back into a feet position, nudged up by 1.0E-6.
    if (unobstructed.isPresent()) destination = unobstructed.get().m_82520_(0, -dims.f_20378_ / 2f + 1.0E-6, 0);
    // If the final spot still collides, the rapier stays put but still plays its blink effects.
    if (player.m_9236_().m_186437_(null, AABB.m_165882_(destination.m_82520_(0, dims.f_20378_ / 2f, 0), dims.f_20377_, dims.f_20378_, dims.f_20377_)))
      destination = player.m_20182_(); // no room there, stay put
    if (player.m_20159_()) player.m_8127_();
    MagicManager.spawnParticles(player.m_9236_(),
        ParticleHelper.UNSTABLE_ENDER, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        25, .1, .1, .1, .1, false);
    player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
    MagicManager.spawnParticles(player.m_9236_(),
        ParticleHelper.UNSTABLE_ENDER, player.m_20185_(), player.m_20186_(), player.m_20189_(),
        25, .1, .1, .1, .1, false);
    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12052_,
        SoundSource.AMBIENT, 1, 0.9f + player.m_217043_().m_188501_() * .2f);
  }

  private static int iceSpikes(ServerPlayer player, LivingEntity creature) {
    AbstractSpell spell = SpellRegistry.ICE_SPIKES_SPELL.get();
    int level = spellLevel(spell);
    float damage = spell.getSpellPower(level, creature);
    // Integer division: level 1 gives 8 spikes, level 3 gives 11, level 5 gives 14.
    int count = 7 + (3 * level) / 2; // more spikes at higher levels
    ServerLevel world = player.m_284548_();
    // The look is flattened. Looking straight up or down leaves it zero, and then every spike
    // lands on the start point.
    Vec3 direction = player.m_20156_().m_82542_(1, 0, 1).m_82541_();
    Vec3 start = Utils.moveToRelativeGroundLevel(world,
        player.m_146892_().m_82549_(direction.m_82490_(1.5d)), 1, 3).m_82520_(0, .1, 0);
    float spacing = count, progress = 0;
    for (int i = 0; i < count; i++) {
      // With a unit direction, progress equals i, so percent is (i+1)/count and scale grows from
      // near 1 toward 3 along the line.
      float percent = Math.max((float) i / count, (progress + 1) / spacing);
      float scale = Mth.m_14179_(percent, 1, 3);
      Vec3 sample = start.m_82549_(direction.m_82490_(i));
      Vec3 adjusted = Utils.moveToRelativeGroundLevel(world, sample, 8);
      // Ground snapping blends in over the first spikes: i = 0 keeps the raw sample, and from i =
      // 3 on it snaps fully.
      sample = adjusted.m_82546_(sample).m_82490_(Mth.m_14036_(i / 3.0f, 0, 1)).m_82549_(sample);
      // The last spike is the big one, scale 4.5, at full damage. The rest deal half.
      boolean last = i == count - 1 || (progress + 1) > spacing;
      if (last) scale = 4.5f;
      progress += (float) direction.m_82553_();
      BlockPos ground = BlockPos.m_274446_(sample).m_7495_();
      // Spikes appear only over ground that passes the upward face check. Skipped spots still
      // advance the line and the timing.
      if (world.m_8055_(ground).m_60783_(world, ground, Direction.UP)) {
        IceSpikeEntity spike = new IceSpikeEntity(world, player);
        // Flags every other spike, phased so the last one (i = count - 1) never gets it.
        if (i % 2 == count % 2) spike.m_20225_(true);
        spike.setSpikeSize(scale);
        spike.m_146884_(sample);
        // The wait grows by one per spike, so they rise in sequence outward from the caster.
        spike.setWaitTime(i);
        spike.setDamage(damage * (last ? 1f : .5f));
        spike.m_146922_(player.m_146908_() - 45 + player.m_217043_().m_188503_(41) - 20);
        spike.m_146926_(player.m_217043_().m_188503_(31) - 15);
        world.m_7967_(spike);
      }
      if (last) break;
    }
    MorphTools.sound(player, SoundRegistry.ICE_SPIKE_EMERGE.get(), 1, 1);
    return spellWait(player, creature, spell, level);
  }

  /**
   * How long to wait after a spell: the attack interval for the aimed distance, weighed against
   * the spell's own cast time.
   *
   * @param player the aiming caster
   * @param creature the caster's form
   * @param spell the spell cast
   * @param level the spell level
   * @return ticks to hold
   */
  static int spellWait(ServerPlayer player, LivingEntity creature, AbstractSpell spell, int level) {
    return IronsSpellsCast.attackWait(attackInterval(IronsSpellsCast.aimDistanceSqr(player)),
        spell.getEffectiveCastTime(level, creature));
  }

  /**
   * How long an Ice Spider waits between its spells, chosen within its interval bounds by the
   * aimed distance.
   *
   * @param distanceSqr squared distance to what is aimed at
   * @return ticks to hold
   */
  static int attackInterval(double distanceSqr) {
    return IronsSpellsCast.attackInterval(SPELL_INTERVAL_MIN, SPELL_INTERVAL_MAX, 20f, distanceSqr);
  }

  private static int snowball(ServerPlayer player, LivingEntity creature) {
    SnowballSpell spell = (SnowballSpell) SpellRegistry.SNOWBALL_SPELL.get();
    int level = spellLevel(spell);
    ServerLevel world = player.m_284548_();
    Snowball orb = new Snowball(world, player);
    // The orb starts at eye height less half its own height, one look-vector step ahead.
    orb.m_146884_(player.m_20182_().m_82520_(0, player.m_20192_() - orb.m_20191_().m_82376_() * .5f, 0)
        .m_82549_(player.m_20156_()));
    orb.shoot(player.m_20154_());
    // A small upward boost arcs the shot.
    orb.m_20256_(orb.m_20184_().m_82520_(0, 0.2, 0));
    orb.setExplosionRadius(spell.getRadius(level, creature));
    orb.setDamage(spell.getDuration(level, creature));
    world.m_7967_(orb);
    MorphTools.sound(player, SoundRegistry.FROSTWAVE_PREPARE.get(), 1, 1);
    return spellWait(player, creature, spell, level);
  }

  /** A hop back, just enough to open ground without committing to it. */
  private static int leapBack(ServerPlayer player) {
    // Looking straight up or down gives a zero horizontal vector, so the leap is only the 0.5
    // rise.
    Vec3 leap = horizontalLook(player).m_82490_(-LEAP_BACK_AWAY).m_82520_(0, LEAP_BACK_UP, 0);
    player.m_20256_(player.m_20184_().m_82549_(leap));
    player.f_19864_ = true;
    MorphTools.sound(player, SoundRegistry.ICE_SPIDER_SWING.get(), 3, 1.4f);
    return IronsSpellsBosses.actionWait(LEAP_BACK_LENGTH, 0);
  }

  private int pounce(ServerPlayer player, LivingEntity creature) {
    LivingEntity target = MorphTools.target(player, POUNCE_RANGE);
    if (target == null) return 0;
    moves.put(player, new Move(POUNCE, target));
    MorphTools.sound(player, SoundRegistry.ICE_SPIDER_AMBIENT.get(), 3, 1.2f); // the rear says it is coming
    // Slowed while it rears up, until the leap; a random pause follows the move.
    AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
    if (speed != null) {
      // Removed first, so the slow is never stacked. It comes off at the leap, when the foe is
      // lost, or on reset.
      speed.m_22130_(POUNCE_TELEGRAPH);
      speed.m_22118_(POUNCE_TELEGRAPH);
    }
    // The move itself takes 40 ticks, and the random 3 to 8 second pause follows it.
    return IronsSpellsBosses.actionWait(POUNCE_LENGTH,
        player.m_217043_().m_216332_(POUNCE_PAUSE_MIN, POUNCE_PAUSE_MAX) * 20);
  }

  private static void stopTelegraph(ServerPlayer player) {
    AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
    if (speed != null) speed.m_22130_(POUNCE_TELEGRAPH);
  }

  /** The leap, the bite and the grapple; a bite that does not latch spends the move, a latched one keeps it. */
  private static boolean pounceTick(ServerPlayer player, LivingEntity creature, Move move) {
    LivingEntity foe = move.foe;
    // A lost or dead foe ends the move at any stage and lifts the slow.
    if (foe == null || !foe.m_6084_()) {
      stopTelegraph(player);
      return true;
    }
    if (move.age == POUNCE_LEAP_AT) {
      stopTelegraph(player);
      leapAt(player, foe);
    }
    if (move.age == POUNCE_BITE_FROM && !move.latched)
      MorphTools.sound(player, SoundRegistry.ICE_SPIDER_BITE.get(), 1, 1);
    if (!move.latched) {
      // There is only one bite: bit is set on the first try in reach, whether or not the bite
      // hurts.
      if (move.age >= POUNCE_BITE_FROM && move.age <= POUNCE_BITE_TO && !move.bit) {
        bite(player, creature, foe, move);
        if (move.bit && !move.latched) return true; // a bite that did not latch spends the move
      }
      // An unlatched pounce runs to age 40; a latched one ignores that length.
      if (!move.latched) return move.age >= POUNCE_LENGTH;
    }
    if (move.held % 20 == 0) player.m_5634_(creature.m_21233_() * GRAPPLE_HEAL); // it drinks while it holds
    // Post-increment: held 0 through 40 keep holding, and the foe is entombed on the 42nd grapple
    // tick.
    if (move.held++ > GRAPPLE_HOLD) {
      entomb(player, foe);
      return true;
    }
    hold(player, creature, foe);
    foe.m_146917_(Math.min(foe.m_146891_() * 3, foe.m_146888_() + 10)); // it numbs them
    return false;
  }

  /**
   * Where the grappled foe is held: in front of the spider, twice its scale out along its facing.
   *
   * @param player the spider
   * @param creature its form
   * @return the hold point in the world
   */
  static Vec3 holdPoint(ServerPlayer player, LivingEntity creature) {
    float yaw = player.m_146908_() * 0.017453292f;
    // Yaw is turned from degrees to radians (π/180), and (-sin, 0, cos) is the facing on the
    // ground. At scale 1 the foe is held 2 blocks ahead.
    return player.m_20182_().m_82549_(new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw)).m_82490_(creature.m_6134_() * 2f));
  }

  /** Holds the grappled foe still at the spider's maws. */
  private static void hold(ServerPlayer player, LivingEntity creature, LivingEntity foe) {
    Vec3 at = holdPoint(player, creature);
    if (foe instanceof Mob mob) mob.m_21573_().m_26573_();
    foe.m_20256_(Vec3.f_82478_); // the maws hold, they do not drag
    foe.f_19789_ = 0;
    foe.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_); // held fast, not flung
    foe.f_19864_ = true;
  }

  /** Leaps at it, an arc whose reach is set by how far off it was sprung. */
  private static void leapAt(ServerPlayer player, LivingEntity foe) {
    Vec3 toward = new Vec3(foe.m_20185_() - player.m_20185_(), 0, foe.m_20189_() - player.m_20189_());
    // Falls back to the look direction when the foe is straight above or below.
    Vec3 dir = toward.m_82556_() < 1.0E-4 ? horizontalLook(player) : toward.m_82541_();
    // A foe 9 blocks off gives share 0.5 and power (1.5625, 0.725, 1.5625): a push of 2.34 forward
    // and 0.3625 up. At 18 or more it is 4.5 forward and 0.6 up.
    float share = Mth.m_14036_((float) (player.m_20270_(foe) / POUNCE_RANGE), 0, 1);
    Vec3 power = Utils.lerp(share, new Vec3(.125, .25, .125), new Vec3(3, 1.2, 3));
    Vec3 leap = dir.m_82490_(1.5 * power.f_82481_).m_82520_(0, .5 * power.f_82480_, 0);
    player.m_20256_(player.m_20184_().m_82549_(leap));
    player.f_19864_ = true;
    MorphTools.sound(player, SoundRegistry.ICE_SPIDER_SWING.get(), 3, 1.4f);
  }

  /**
   * The bite, within the creature's reach and in line of sight; a landed bite latches on unless it
   * hit a raised shield or the foe is riding.
   *
   * @param player the pouncing spider
   * @param creature its form
   * @param foe what it leapt
   * @param move its bookkeeping
   */
  private static void bite(ServerPlayer player, LivingEntity creature, LivingEntity foe, Move move) {
    // Reach scales with the creature's size and is compared squared.
    double reach = creature.m_21133_(ForgeMod.ENTITY_REACH.get()) * creature.m_6134_();
    if (foe.m_20280_(player) > reach * reach || !Utils.hasLineOfSight(player.m_9236_(), player, foe, true)) return;
    move.bit = true; // the jaws come together whether or not they catch anything
    float damage = (float) creature.m_21133_(Attributes.f_22281_);
    if (!MorphTools.hurt(player, foe, damage)) return;
    // A blocked bite hurts but never latches.
    if (foe instanceof Player blocker && blocker.m_21254_()) {
      blocker.m_36384_(true); // the bite breaks the shield
      return;
    }
    MorphTools.sound(player, SoundRegistry.ICE_SPIDER_GRAPPLE_LATCH.get(), 1, 1);
    // A riding foe is hurt but not latched, so the move ends on this bite.
    if (!foe.m_20159_()) {
      move.latched = true;
      move.held = 0;
    }
  }

  /** Seals the grappled foe in an ice tomb and spits it forward. */
  private static void entomb(ServerPlayer player, LivingEntity foe) {
    ServerLevel world = player.m_284548_();
    IceTombEntity tomb = new IceTombEntity(world, player);
    tomb.m_146884_(foe.m_20182_());
    // The tomb keeps the foe's motion plus half of look-and-one-up, tossing it forward and upward.
    tomb.m_20256_(foe.m_20184_().m_82549_(player.m_20156_().m_82520_(0, 1, 0).m_82490_(.5f)));
    tomb.setEvil();
    tomb.setLifetime(TOMB_LIFETIME);
    world.m_7967_(tomb);
    foe.m_7998_(tomb, true);
    MorphTools.sound(player, SoundRegistry.ICE_SPIDER_GRAPPLE_SPIT.get(), 1, 1);
  }

  private int lunge(ServerPlayer player, LivingEntity creature) {
    double reach = creature.m_21133_(ForgeMod.ENTITY_REACH.get()) * creature.m_6134_();
    // Targets lie within three reaches, but a strike needs 45% of one reach. With reach 4, targets
    // can be up to 12 blocks off and strikes land within 1.8.
    LivingEntity foe = MorphTools.target(player, reach * 3);
    if (foe == null) return 0;
    moves.put(player, new Move(LUNGE, foe));
    // The lunge's length is the wait itself, with no follow-up.
    return LUNGE_LENGTH;
  }

  /**
   * Winds up, then lunges at it; a hit knocks it back.
   *
   * @param player the lunging keeper
   * @param creature its form
   * @param move its bookkeeping
   * @return whether the lunge is spent
   */
  private static boolean lungeTick(ServerPlayer player, LivingEntity creature, Move move) {
    LivingEntity foe = move.foe;
    if (foe == null || !foe.m_6084_() || move.age >= LUNGE_LENGTH) return true;
    double reach = creature.m_21133_(ForgeMod.ENTITY_REACH.get()) * creature.m_6134_();
    if (move.age == LUNGE_AT) {
      Vec3 dir = foe.m_20182_().m_82546_(player.m_20182_()).m_82541_();
      Vec3 lunge = new Vec3(dir.f_82479_ * 2.4, dir.f_82480_ * .5, dir.f_82481_ * 2.4).m_82520_(0, .15, 0);
      move.from = player.m_20182_();
      player.m_20256_(player.m_20184_().m_82549_(lunge));
      player.f_19864_ = true;
      MorphTools.sound(player, SoundEvents.f_12317_, 1, 1);
    }
    // At most one strike, tried each tick from 56 through 64 while the foe is close enough.
    if (move.age >= LUNGE_AT && move.age <= LUNGE_STRIKE_TO && !move.struck
        && player.m_20270_(foe) <= reach * LUNGE_REACH_SHARE) {
      move.struck = true;
      float damage = (float) creature.m_21133_(Attributes.f_22281_);
      if (MorphTools.hurt(player, foe, damage)) {
        Vec3 back = move.from.m_82546_(foe.m_20182_()); // knocked away from where the lunge began
        foe.m_147240_(1, back.f_82479_, back.f_82481_);
      }
    }
    return false;
  }

  private static int spellLevel(AbstractSpell spell) {
    // Three quarters of the max level, truncated, never below 1: max 10 gives 7, max 1 gives 1.
    return Math.max(1, (int) (spell.getMaxLevel() * 0.75f)); // powerful forms, not maxed ones
  }

  private static Vec3 horizontalLook(ServerPlayer player) {
    Vec3 look = player.m_20154_();
    Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
    // Zero when looking straight up or down, so callers then get no horizontal push.
    return flat.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : flat.m_82541_();
  }

}
