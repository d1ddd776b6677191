/*
 * Registers the boss's renderer and its model layer on the client-side mod event bus, so the
 * renderer can bake FirstPrinceModel.LAYER when it is built.
 */
package com.elneren.wukong.client.boss.firstprince;

import com.elneren.wukong.boss.firstprince.FirstPrinceRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FirstPrinceClient {

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// FirstPrinceRenderer::new serves as the factory, called with each renderer context.
		event.registerEntityRenderer(FirstPrinceRegistry.BOSS.get(), FirstPrinceRenderer::new);
	}

	@SubscribeEvent
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// Without this layer the renderer constructor has no baked part tree to fetch for LAYER.
		event.registerLayerDefinition(FirstPrinceModel.LAYER, FirstPrinceModel::createLayer);
	}

	/**
	 * Only static event handlers live here, so no instance is needed.
	 */
	private FirstPrinceClient() {
	}
}
