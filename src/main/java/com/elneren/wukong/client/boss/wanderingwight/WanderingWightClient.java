/*
 * Registers the client-side rendering for the Wandering Wight: the renderers for the boss and its
 * palm projectile, and the model layer that holds the boss geometry.
 */
package com.elneren.wukong.client.boss.wanderingwight;

import com.elneren.wukong.boss.wanderingwight.WanderingWightRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only wiring for the Wandering Wight: entity renderers and the model
 * layer definition, registered on the mod bus.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WanderingWightClient {

    private WanderingWightClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The registry entries are read with get() while this event runs, so both entity types
        // must already be registered by then.
        event.registerEntityRenderer(WanderingWightRegistry.BOSS.get(), WanderingWightRenderer::new);
        event.registerEntityRenderer(WanderingWightRegistry.PALM.get(), WanderingWightPalmRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Binds LAYER to createLayer, which builds the full part tree on a 128 by 128 texture.
        event.registerLayerDefinition(WanderingWightModel.LAYER, WanderingWightModel::createLayer);
    }
}
