/*
 * Client-only setup for the five-element cart boss: it ties each cart entity type and the two
 * effect entity types to a renderer and registers the cart model's layer definition. Forge fires
 * both events itself during client startup.
 */
package com.elneren.wukong.client.boss.fiveelementcarts;

import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this subscriber off dedicated servers, where the client renderer classes it
 * names are absent.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FiveElementCartClient {
	private FiveElementCartClient() {
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// All four carts share one renderer constructor; only the orb and ground fire get their
		// own.
		event.registerEntityRenderer(FiveElementCartRegistry.BROWN_IRON.get(), FiveElementCartRenderer::new);
		event.registerEntityRenderer(FiveElementCartRegistry.GRAY_BRONZE.get(), FiveElementCartRenderer::new);
		event.registerEntityRenderer(FiveElementCartRegistry.CRIMSON_SILVER.get(), FiveElementCartRenderer::new);
		event.registerEntityRenderer(FiveElementCartRegistry.RUSTY_GOLD.get(), FiveElementCartRenderer::new);
		event.registerEntityRenderer(FiveElementCartRegistry.ORB.get(), FiveElementCartEffectRenderers.OrbRenderer::new);
		event.registerEntityRenderer(FiveElementCartRegistry.FIRE.get(), FiveElementCartEffectRenderers.FireRenderer::new);
	}

	@SubscribeEvent
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(FiveElementCartModel.LAYER, FiveElementCartModel::createLayer);
	}
}
