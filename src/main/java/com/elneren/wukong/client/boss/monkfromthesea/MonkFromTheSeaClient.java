/*
 * Subscribes to the mod event bus on the client only. When Forge fires the renderer and
 * layer-definition events, it binds the boss and two more entity types to their renderers and
 * registers the model layer.
 */
package com.elneren.wukong.client.boss.monkfromthesea;

import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the boss and hazard renderers and the model layer on the client.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MonkFromTheSeaClient {
	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Each registered entity type is bound to a renderer constructor, which Forge calls with
		// the renderer context.
		event.registerEntityRenderer(MonkFromTheSeaRegistry.BOSS.get(), MonkFromTheSeaRenderer::new);
		event.registerEntityRenderer(MonkFromTheSeaRegistry.FROST.get(), MonkFromTheSeaFrostRenderer::new);
		event.registerEntityRenderer(MonkFromTheSeaRegistry.ICE.get(), MonkFromTheSeaIceRenderer::new);
	}

	@SubscribeEvent
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// Supplies the layer definition for MonkFromTheSeaModel.LAYER through createLayer.
		event.registerLayerDefinition(MonkFromTheSeaModel.LAYER, MonkFromTheSeaModel::createLayer);
	}

	/**
	 * Holds only static event handlers, so it is never instantiated.
	 */
	private MonkFromTheSeaClient() {}
}
