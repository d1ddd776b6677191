package com.elneren.wukong.spell;

import com.elneren.wukong.entity.RingOfFireEntity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Buffs for a player empowered by a Ring of Fire: freezing is cleared, health slowly returns,
 * incoming damage is reduced and fire damage is blocked.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class RingOfFireBuffs {
	private RingOfFireBuffs() {
	}

	/** Whether a Ring of Fire empowers the player. */
	public static boolean inside(Player player) {
		return RingOfFireEntity.empowers(player);
	}

	/** Run on the player tick; cheap outside the ring. */
	static void tick(ServerPlayer player) {
		// The work runs every 10 ticks and healing every 20. For example, tick 30 only thaws,
		// while tick 40 thaws and heals.
		if (player.f_19797_ % 10 != 0 || !inside(player)) {
			return;
		}
		if (player.m_146888_() > 0) {
			// Thaw a frozen player.
			player.m_146917_(0);
		}
		if (player.f_19797_ % 20 == 0) {
			float heal = SpellConfig.RING_HEALING.get().floatValue();
			// Healing is skipped at full health or with a non-positive setting, so no particles
			// are spawned then.
			if (heal > 0.0F && player.m_21223_() < player.m_21233_()) {
				player.m_5634_(heal);
				player.m_284548_().m_8767_(ParticleTypes.f_123750_, player.m_20185_(),
						player.m_20227_(1.1), player.m_20189_(), 1, 0.3, 0.2, 0.3, 0.0);
			}
		}
	}

	/** Inside the ring, hits don't bite so deep. */
	@SubscribeEvent(priority = EventPriority.LOW)
	public static void onHurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| event.getSource().m_269533_(DamageTypeTags.f_268738_)
				|| SpellConfig.RING_PROTECTION.get() <= 0) {
			return;
		}
		if (inside(player)) {
			event.setAmount((float) (event.getAmount() * (1.0 - SpellConfig.RING_PROTECTION.get())));
			// Fire cannot hurt the player inside the ring.
			if (event.getSource().m_269533_(DamageTypeTags.f_268745_)) {
				event.setAmount(0.0F);
			}
		}
	}
}
