/*
 * Registers, on the mod event bus and only on the client, the renderers for the boss and its three
 * effect entities, plus the two model layer definitions those renderers bake.
 */
package com.elneren.wukong.client.boss.lingzhiguai;

import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LingzhiGuaiClient {
    private LingzhiGuaiClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(LingzhiGuaiRegistry.BOSS.get(), LingzhiGuaiRenderer::new);
        event.registerEntityRenderer(LingzhiGuaiRegistry.CAP.get(), LingzhiGuaiEffectRenderers.Cap::new);
        event.registerEntityRenderer(LingzhiGuaiRegistry.SPROUT.get(), LingzhiGuaiEffectRenderers.Sprout::new);
        event.registerEntityRenderer(LingzhiGuaiRegistry.GROWTH.get(), LingzhiGuaiEffectRenderers.Growth::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both layers must be registered because every renderer constructor bakes one of them: the
        // boss renderer bakes the main layer and the three effect renderers bake the cap layer.
        event.registerLayerDefinition(LingzhiGuaiModel.LAYER, LingzhiGuaiModel::createLayer);
        event.registerLayerDefinition(LingzhiGuaiCapModel.LAYER, LingzhiGuaiCapModel::createLayer);
    }
}
