package com.elneren.wukong.item;

import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.registry.ModEntities;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Jade Emperor's decree. Right click summons Erlang Shen close by, and he turns on the one
 * who called him.
 */
public class JadeEmperorDecreeItem extends Item {
   /** The decree refuses while a living Erlang is within this many blocks. */
   private static final double ONE_ERLANG_RANGE = 96.0;
   /** Max summon distance. */
   private static final double SUMMON_DISTANCE = 7.0;

   public JadeEmperorDecreeItem(Properties properties) {
      super(properties);
   }

   @Override
   public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);

      // On the client the use passes without acting, so spawning, messages and item consumption
      // happen only on the server.
      if (!(level instanceof ServerLevel serverLevel)) {
         return InteractionResultHolder.m_19090_(stack);
      }

      if (serverLevel.m_46791_() == Difficulty.PEACEFUL) {
         player.m_5661_(
               Component.m_237115_("message.wukong.decree.peaceful").m_130940_(ChatFormatting.GRAY), true);
         return InteractionResultHolder.m_19100_(stack);
      }

      // Stand-ins don't block the summoning.
      if (!serverLevel.m_6443_(ErlangEntity.class,
            player.m_20191_().m_82400_(ONE_ERLANG_RANGE),
            erlang -> erlang.m_6084_() && !erlang.isStandIn()).isEmpty()) {
         player.m_5661_(
               Component.m_237115_("message.wukong.decree.already_here").m_130940_(ChatFormatting.GRAY), true);
         return InteractionResultHolder.m_19100_(stack);
      }

      Vec3 spot = findSpot(serverLevel, player);

      // The entity is created only when a spot exists, so the single null check below covers both
      // having no room and a failed creation.
      ErlangEntity erlang = spot == null ? null : ModEntities.ERLANG.get().m_20615_(serverLevel);
      if (erlang == null) {
         player.m_5661_(
               Component.m_237115_("message.wukong.decree.no_room").m_130940_(ChatFormatting.GRAY), true);
         return InteractionResultHolder.m_19100_(stack);
      }

      // Touch down already facing the caster.
      float facing = player.m_146908_() + 180.0f;
      erlang.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, facing, 0.0f);
      erlang.m_5616_(facing);
      erlang.m_5618_(facing);
      // Spawn initialisation runs with the local difficulty at the landing block before the entity
      // is added to the level.
      erlang.m_6518_(serverLevel, serverLevel.m_6436_(BlockPos.m_274446_(spot)),
            MobSpawnType.MOB_SUMMONED, null, null);
      // The target is set before the entity joins the level, so he turns on the caster from his
      // first tick.
      erlang.m_6710_(player);
      serverLevel.m_7967_(erlang);

      // A flash of lightning, purely cosmetic.
      LightningBolt bolt = EntityType.f_20465_.m_20615_(serverLevel);
      if (bolt != null) {
         bolt.m_20219_(spot);
         bolt.m_20874_(true);
         serverLevel.m_7967_(bolt);
      }
      serverLevel.m_8767_(ParticleTypes.f_123810_, spot.f_82479_, spot.f_82480_ + 1.0, spot.f_82481_, 80, 0.4, 2.0, 0.4, 0.05);
      serverLevel.m_6263_(null, spot.f_82479_, spot.f_82480_, spot.f_82481_, SoundEvents.f_11700_, SoundSource.HOSTILE, 2.0f, 0.8f);

      // Players within 64 blocks know the summons was answered.
      for (ServerPlayer nearby : serverLevel.m_6907_()) {
         // Squared distances avoid a square root: 64 squared is 4096, so only players closer than
         // 64 blocks to the spot see the message.
         if (nearby.m_20238_(spot) < 64.0 * 64.0) {
            nearby.m_5661_(
                  Component.m_237115_("message.wukong.decree.descends").m_130940_(ChatFormatting.GOLD), false);
         }
      }

      if (player instanceof ServerPlayer serverPlayer) {
         CriteriaTriggers.f_10580_.m_68256_(serverPlayer, erlang);
      }
      player.m_36246_(Stats.f_12982_.m_12902_(this));

      // Creative players keep the scroll.
      if (!player.m_150110_().f_35937_) {
         // Outside instant-build mode each successful summons uses up one scroll.
         stack.m_41774_(1);
      }
      return InteractionResultHolder.m_19096_(stack);
   }

   /**
    * A clear, solid stretch of ground no further than {@link #SUMMON_DISTANCE} along the
    * caster's own flattened gaze, stopping short of a wall between them.
    *
    * @return where the hero lands, or {@code null} if there is nowhere to put him
    */
   private static @Nullable Vec3 findSpot(ServerLevel level, Player player) {
      Vec3 eye = player.m_146892_();
      Vec3 forward = new Vec3(player.m_20154_().f_82479_, 0.0, player.m_20154_().f_82481_);
      // Looking straight up or down leaves almost no horizontal gaze, so the direction falls back
      // to one built from the yaw alone.
      forward = forward.m_82556_() < 1.0E-4 ? Vec3.m_82498_(0.0f, player.m_146908_()) : forward.m_82541_();

      HitResult wall = level.m_45547_(new ClipContext(eye, eye.m_82549_(forward.m_82490_(SUMMON_DISTANCE)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
      // The reach stops one block short of the first wall and is clamped to between 2 and 7. A
      // wall 4.5 blocks away gives 3.5, and a ray that misses reports its end point 7 away, giving
      // 6.
      double reach = Math.max(2.0, Math.min(SUMMON_DISTANCE, wall.m_82450_().m_82554_(eye) - 1.0));

      // Candidates are tried from the farthest to the nearest in one-block steps down to 2 blocks.
      // For example, a reach of 3.5 tries 3.5 and then 2.5.
      for (double d = reach; d >= 2.0; d -= 1.0) {
         Vec3 at = player.m_20182_().m_82549_(forward.m_82490_(d));
         // Walk down from three blocks above the caster's feet: stairs, slabs and the like.
         for (int dy = 3; dy >= -6; dy--) {
            BlockPos floor = BlockPos.m_274561_(at.f_82479_, player.m_20186_() + dy, at.f_82481_);
            // A spot counts only if the block under it has a sturdy top face to stand on.
            if (!level.m_8055_(floor.m_7495_()).m_60783_(level, floor.m_7495_(), Direction.UP)) {
               continue;
            }
            Vec3 spot = new Vec3(at.f_82479_, floor.m_123342_(), at.f_82481_);
            // The first height whose Erlang-sized box has no collisions wins. Because the search
            // runs top down, the highest fitting floor in each column is chosen.
            if (level.m_45772_(ModEntities.ERLANG.get().m_20585_(spot.f_82479_, spot.f_82480_, spot.f_82481_))) {
               return spot;
            }
         }
      }
      return null;
   }

   @Override
   public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
      // The gold line describes the item and the red line carries its warning.
      tooltip.add(Component.m_237115_("tooltip.wukong.decree").m_130940_(ChatFormatting.GOLD));
      tooltip.add(Component.m_237115_("tooltip.wukong.decree.warning").m_130940_(ChatFormatting.RED));
   }
}
