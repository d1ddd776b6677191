/*
 * Intercepts player deaths at high priority and, when the strand spell is ready, cancels the death
 * and runs save. save restores the player and starts the cooldown first. It then leaves a decoy,
 * spawns particles, light and sound, and knocks nearby strikable entities away horizontally. It
 * ends with a message and a sync.
 */
package com.elneren.wukong.spell;

import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.item.RuyiJinguBangItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Passive strand spell: while equipped, unlocked and off cooldown, a lethal hit is cancelled,
 * the player is fully healed, a decoy is left behind and nearby foes are pushed away.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class LifeSavingStrand {
	private static final DustParticleOptions HAIR = new DustParticleOptions(
			new Vector3f(1.0F, 0.78F, 0.3F), 1.0F);

	private LifeSavingStrand() {
	}

	/**
	 * All three must hold: the STRAND slot holds this spell, it is unlocked, and cooldownLeft is
	 * zero or less.
	 */
	public static boolean ready(ServerPlayer player) {
		return SpellData.equipped(player, SpellCategory.STRAND) == GameSpells.LIFE_SAVING_STRAND
				&& SpellUnlocks.has(player, GameSpells.LIFE_SAVING_STRAND)
				&& SpellData.cooldownLeft(player, GameSpells.LIFE_SAVING_STRAND) <= 0;
	}

	/** Cancels a lethal blow when the strand is ready. */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onDeath(LivingDeathEvent event) {
		// Non-players, players for which m_5833_ is true, damage in the excluded tag and strands
		// that aren't ready all let the death proceed.
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| player.m_5833_()
				|| event.getSource().m_269533_(DamageTypeTags.f_268738_)
				|| !ready(player)) {
			return;
		}
		// HIGH priority puts this ahead of SpellBinder.onDeath, which then sees a cancelled event
		// and keeps the binding.
		event.setCanceled(true);
		save(player);
	}

	static void save(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		Vec3 pos = player.m_20182_();
		player.m_21153_(player.m_21233_());
		player.m_20095_();
		player.f_19802_ = 40;
		player.f_20919_ = 0;
		long now = level.m_46467_();
		// This makes ready() false for later deaths, e.g. a save at tick 1000 with a 6000-tick
		// cooldown stores 7000 as the ready-at tick.
		SpellData.setReadyAt(player, GameSpells.LIFE_SAVING_STRAND,
				now + GameSpells.LIFE_SAVING_STRAND.cooldownTicks());
		// Leave a decoy where the player stood.
		CloudDecoyEntity.copyOf(player, pos, 1, 26);
		// Burst of hair, light and sound at the chest.
		Vec3 chest = pos.m_82520_(0.0, player.m_20206_() * 0.55, 0.0);
		level.m_8767_(HAIR, chest.f_82479_, chest.f_82480_, chest.f_82481_, 60, 0.6, 0.8, 0.6, 0.0);
		level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 20, 0.4, 0.6, 0.4, 0.08);
		level.m_8767_(ParticleTypes.f_123759_, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 20, 0.7, 0.1, 0.7, 0.05);
		DivineLightEntity.ring(level, pos.m_82520_(0.0, 0.15, 0.0), new Vec3(0.0, 1.0, 0.0),
				SpellConfig.STRAND_PUSH_RADIUS.get(), 0xFFC23D, 0.25F, 14);
		DivineLightEntity.burst(level, chest, new Vec3(0.0, 1.0, 0.0), 2.0, 0xFFC23D, 0.12F, 12);
		level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_12513_,
				SoundSource.PLAYERS, 0.8F, 1.3F);
		level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, SoundEvents.f_144050_,
				SoundSource.PLAYERS, 1.5F, 0.8F);
		// Push every strikable foe within the radius away from the player.
		double range = SpellConfig.STRAND_PUSH_RADIUS.get();
		// The box grown by the radius gathers candidates, and the squared-distance test trims them
		// to a sphere, e.g. radius 4 keeps entities under 16. Clones and decoys are excluded.
		for (LivingEntity living : level.m_6443_(LivingEntity.class,
				player.m_20191_().m_82400_(range), entity -> entity != player
						&& RuyiJinguBangItem.canStrike(player, entity)
						&& !(entity instanceof HairCloneEntity)
						&& !(entity instanceof CloudDecoyEntity)
						&& entity.m_20280_(player) < range * range)) {
			Vec3 away = living.m_20182_().m_82546_(pos);
			// A near-zero offset gives no direction to normalise, so a fixed +X direction is used
			// instead.
			if (away.m_165925_() < 1.0E-4) {
				away = new Vec3(1.0, 0.0, 0.0);
			}
			// Zeroing y and normalising keeps the push horizontal and of equal strength at any
			// distance.
			away = away.m_82542_(1.0, 0.0, 1.0).m_82541_();
			living.m_147240_(1.6, -away.f_82479_, -away.f_82481_);
			living.f_19864_ = true;
		}
		player.m_5661_(Component.m_237115_("message.wukong.spells.strand_saved")
				.m_130940_(ChatFormatting.GOLD), false);
		// Runs after the new ready-at tick is stored, so the sync carries the started cooldown.
		SpellSync.send(player);
	}
}
