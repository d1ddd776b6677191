/*
 * Registers, on the client-side mod event bus, a renderer for the boss entity and one for each of
 * its two strike-effect entities, plus the layer definition for CyanLoongModel.LAYER.
 */
package com.elneren.wukong.client.boss.cyanloong;

import com.elneren.wukong.boss.cyanloong.CyanLoongRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only wiring for the Azure Loong: model layer, its renderer and the effect renderers. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CyanLoongClient {
    /**
     * Binds each entity type to its renderer factory; the get() calls need the registry entries to
     * exist by the time this event fires.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CyanLoongRegistry.BOSS.get(), CyanLoongRenderer::new);
        // The strike effects are drawn procedurally as additive lightning.
        event.registerEntityRenderer(CyanLoongRegistry.BOLT.get(), CyanLoongEffectRenderers.BoltRenderer::new);
        event.registerEntityRenderer(CyanLoongRegistry.WAVE.get(), CyanLoongEffectRenderers.WaveRenderer::new);
    }

    /**
     * Supplies the mesh factory for CyanLoongModel.LAYER so that layer has a definition when
     * models are baked.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CyanLoongModel.LAYER, CyanLoongModel::createLayer);
    }

    private CyanLoongClient() {}
}
