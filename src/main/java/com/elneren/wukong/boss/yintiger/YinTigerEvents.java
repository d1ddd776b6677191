/*
 * Cancels a dismount on the server side (when m_5776_ is false) while the entity being ridden is a
 * YinTigerEntity whose holds check accepts the rider.
 */
package com.elneren.wukong.boss.yintiger;

import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps an entity held by a Yin Tiger from dismounting him.
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class YinTigerEvents {
	@SubscribeEvent
	public static void onMount(EntityMountEvent event) {
		if (event.isDismounting() && !event.getLevel().m_5776_()
				&& event.getEntityBeingMounted() instanceof YinTigerEntity tiger
				&& tiger.holds(event.getEntityMounting())) {
			event.setCanceled(true);
		}
	}

	private YinTigerEvents() {
	}
}
