/*
 * Wires the macaque chief's client rendering into Forge's mod event bus, on the client dist only.
 * One handler binds each entity type from MacaqueChiefRegistry to its renderer factory. The other
 * registers MacaqueChiefModel's layer definition under its LAYER key.
 */
package com.elneren.wukong.client.boss.macaquechief;

import com.elneren.wukong.boss.macaquechief.MacaqueChiefRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MacaqueChiefClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The boss and its clone share the same renderer class, so both draw through
        // MacaqueChiefRenderer.
        event.registerEntityRenderer(MacaqueChiefRegistry.BOSS.get(), MacaqueChiefRenderer::new);
        event.registerEntityRenderer(MacaqueChiefRegistry.CLONE.get(), MacaqueChiefRenderer::new);
        // The wave, ice, snow and feather effect entities each get their own renderer.
        event.registerEntityRenderer(MacaqueChiefRegistry.WAVE.get(), MacaqueChiefWaveRenderer::new);
        event.registerEntityRenderer(MacaqueChiefRegistry.ICE.get(), MacaqueChiefIceRenderer::new);
        event.registerEntityRenderer(MacaqueChiefRegistry.SNOW.get(), MacaqueChiefSnowRenderer::new);
        event.registerEntityRenderer(MacaqueChiefRegistry.FEATHERS.get(), MacaqueChiefFeatherRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer must be registered here so that the LAYER key has a definition to be built
        // from.
        event.registerLayerDefinition(MacaqueChiefModel.LAYER, MacaqueChiefModel::createLayer);
    }

    /**
     * Holds only event handlers; no instances.
     */
    private MacaqueChiefClient() {
    }
}
