package com.elneren.wukong.morph;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The tools a form's powers use to <b>act</b> for a transformed player — mostly the public face of
 * {@link MorphPowers} and {@link Morph}.
 */
public final class MorphTools {
  private MorphTools() {}

  // --- Judgement ---

  /** {@link MorphPowers#canHit} — whether the player's form may hit {@code victim}. */
  public static boolean canHit(Player player, LivingEntity victim) {
    return MorphPowers.canHit(player, victim);
  }

  // --- Targeting ---

  /** {@link MorphPowers#target}. */
  @Nullable
  public static LivingEntity target(ServerPlayer player, double maximumReach) {
    return MorphPowers.target(player, maximumReach);
  }

  /** {@link MorphPowers#foe}. */
  @Nullable
  public static LivingEntity foe(ServerPlayer player) {
    return MorphPowers.foe(player);
  }

  /** {@link MorphPowers#around} — everyone the form may hit about the player. */
  public static java.util.List<LivingEntity> around(ServerPlayer player, double reach) {
    return MorphPowers.around(player, reach);
  }

  /** Everyone the form may hit within {@code reach} of a place rather than the player. */
  public static java.util.List<LivingEntity> around(ServerPlayer player, Vec3 at, double reach) {
    // Distance is measured from a point raised by half of m_20205_'s companion size, m_20206_,
    // with half of m_20205_ added to reach. For example, reach 3 and m_20205_ 0.6 allow 3.3. The
    // box around the point is only a first cut.
    return player.m_9236_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(reach),
        e -> canHit(player, e)
            && e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82554_(at) <= reach + e.m_20205_() * 0.5);
  }

  /** A foe struck <b>as the player's own</b> attack, with the player credited for it. */
  public static boolean hurt(ServerPlayer player, LivingEntity victim, float amount) {
    // Credit is set before the damage call, so it is already in place when the blow lands or
    // kills. The result is whether the damage took.
    victim.m_6598_(player);
    player.m_21335_(victim);
    return victim.m_6469_(player.m_269291_().m_269075_(player), amount);
  }

  /**
   * Throw a creature back horizontally, away from {@code from}, and lift it by {@code upward}.
   */
  public static void throwBack(LivingEntity victim, Vec3 from, double power, double upward) {
    var push =
        new Vec3(victim.m_20185_() - from.f_82479_, 0, victim.m_20189_() - from.f_82481_);
    // A creature standing right at from has no direction to be pushed in, so it gets only the
    // lift.
    if (push.m_82556_() > 1.0E-4) {
      push = push.m_82541_();
      victim.m_147240_(power, -push.f_82479_, -push.f_82481_); // knockback throws AWAY from what it is given
    }
    if (upward != 0) victim.m_20256_(victim.m_20184_().m_82520_(0, upward, 0));
    victim.f_19864_ = true; // so the new motion is sent to clients
  }

  /**
   * Every creature the form may hit that a <b>line</b> from {@code from} to {@code to} grazes, the line
   * widened by {@code reach}.
   */
  public static java.util.List<LivingEntity> along(
      ServerPlayer player, Vec3 from, Vec3 to, double reach) {
    return player.m_9236_().m_6443_(
        net.minecraft.world.entity.LivingEntity.class,
        new net.minecraft.world.phys.AABB(from, to).m_82400_(reach + 1),
        e ->
            canHit(player, e)
                && (e.m_20191_().m_82400_(reach).m_82371_(from, to).isPresent()
                    || e.m_20191_().m_82400_(reach).m_82390_(from)));
  }

  /**
   * Where the player's line of sight, out to {@code fallback} blocks, first meets a block — or its far end,
   * if it meets none.
   */
  public static Vec3 aimPoint(Player player, double fallback) {
    Vec3 eye = player.m_146892_();
    Vec3 beyond = eye.m_82549_(player.m_20154_().m_82490_(fallback));
    var struck =
        player
            .m_9236_()
            .m_45547_(
                new net.minecraft.world.level.ClipContext(
                    eye,
                    beyond,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE,
                    player));
    // A line that meets no block returns its far end, fallback blocks out.
    return struck.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
        ? beyond
        : struck.m_82450_();
  }

  /** {@link MorphPowers#lookedAtBlock} — the block the player is <b>looking at</b>. */
  public static net.minecraft.world.phys.BlockHitResult lookedAtBlock(Player player, double reach) {
    return MorphPowers.lookedAtBlock(player.m_9236_(), player, reach);
  }

  /** {@link MorphPowers#sound}. */
  public static void sound(Player player, SoundEvent sound, float volume, float pitch) {
    MorphPowers.sound(player, sound, volume, pitch);
  }

  /** {@link MorphPowers#hint}. */
  public static void hint(ServerPlayer player, String translationKey, Object... args) {
    MorphPowers.hint(player, translationKey, args);
  }

  // --- Doors: where a form may act ---

  /** {@link MorphPowers#griefing} — whether a transformed player may take from the world at all. */
  public static boolean griefing(ServerPlayer player) {
    return MorphPowers.griefing(player.m_284548_(), player);
  }

  /**
   * Would a form's <b>blow</b> break this block? Not air, not unbreakable, and the player may both
   * interact with it and destroy it there.
   */
  public static boolean breakable(ServerLevel level, ServerPlayer player, BlockPos pos) {
    var state = level.m_8055_(pos);
    // The cheap block-state tests come first; the permission and Forge hooks run only for a real,
    // breakable block.
    return !state.m_60795_()
        && state.m_60800_(level, pos) >= 0 // never an unbreakable block
        && level.m_7966_(player, pos)
        && net.minecraftforge.common.ForgeHooks.canEntityDestroy(level, pos, player);
  }

  /** {@link MorphPowers#enlist}. */
  public static void enlist(ServerPlayer player, net.minecraft.world.entity.Mob creature) {
    MorphPowers.enlist(player, creature);
  }

  // --- Puppets: shooting as a form ---

  /** {@link MorphPowers#asShooter}. */
  public static void asShooter(ServerPlayer player, LivingEntity creature, Runnable shoot) {
    MorphPowers.asShooter(player, creature, shoot);
  }

  /** The <b>look</b> of {@code player}, as {@link Morph#lookOf} reads it. */
  public static int look(Player player) {
    return Morph.lookOf(player);
  }

  /** Set {@code player}'s look to {@code look}. */
  public static void setLook(ServerPlayer player, int look) {
    Morph.setLook(player, look);
  }

  /** Runs {@code each} for every creature {@link #around(ServerPlayer, double)} finds. */
  public static void forFoes(ServerPlayer player, double reach, Consumer<LivingEntity> each) {
    // Centred on the player, with the same judgement as around.
    around(player, reach).forEach(each);
  }

  /** Become a <b>different form</b>; returns whether the change happened. */
  public static boolean become(ServerPlayer player, EntityType<?> form) {
    return Morph.become(player, form);
  }
}
