/*
 * Links the Green-Capped boss entity and its ring, flame and ember effect entities to their client
 * renderers, and registers the boss and ring model layers. It does this through static handlers on
 * the mod event bus that run only on the client.
 */
package com.elneren.wukong.client.boss.greencapped;

import com.elneren.wukong.boss.greencapped.GreenCappedRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side registration for the Green-Capped boss: the boss renderer, the
 * effect renderers (fire ring, ground flame and ember) and their model layers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GreenCappedClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GreenCappedRegistry.BOSS.get(), GreenCappedRenderer::new);
        // RingRenderer bakes GreenCappedRingModel.LAYER in its constructor, so registerLayers must
        // define that layer.
        event.registerEntityRenderer(GreenCappedRegistry.RING.get(), GreenCappedEffectRenderers.RingRenderer::new);
        // The flame and ember renderers draw only procedural quads, so they need no model layer.
        event.registerEntityRenderer(GreenCappedRegistry.FLAME.get(), GreenCappedEffectRenderers.FlameRenderer::new);
        event.registerEntityRenderer(GreenCappedRegistry.EMBER.get(), GreenCappedEffectRenderers.EmberRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GreenCappedModel.LAYER, GreenCappedModel::createLayer);
        event.registerLayerDefinition(GreenCappedRingModel.LAYER, GreenCappedRingModel::createLayer);
    }

    /**
     * Only the static event handlers are used, so the class is never instantiated.
     */
    private GreenCappedClient() {}
}
