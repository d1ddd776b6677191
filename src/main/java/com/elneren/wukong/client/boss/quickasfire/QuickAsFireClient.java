/*
 * Registers, on the mod event bus and only on the client, the renderers for the six entity types
 * of this boss set and the layer definitions for its two models.
 */
package com.elneren.wukong.client.boss.quickasfire;

import com.elneren.wukong.boss.quickasfire.QuickAsFireRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class QuickAsFireClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer class is paired with the registered entity type whose supplier get()
        // resolves here.
        event.registerEntityRenderer(QuickAsFireRegistry.BOSS.get(), QuickAsFireRenderer::new);
        event.registerEntityRenderer(QuickAsFireRegistry.WIND.get(), QuickAsFireWindRenderer::new);
        event.registerEntityRenderer(QuickAsFireRegistry.FLAME.get(), QuickAsFireEffectRenderers.Flame::new);
        event.registerEntityRenderer(QuickAsFireRegistry.GUST.get(), QuickAsFireEffectRenderers.Gust::new);
        event.registerEntityRenderer(QuickAsFireRegistry.TORNADO.get(), QuickAsFireEffectRenderers.Tornado::new);
        event.registerEntityRenderer(QuickAsFireRegistry.HUSK.get(), QuickAsFireEffectRenderers.Husk::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each model's LAYER location is bound to its createLayer factory.
        event.registerLayerDefinition(QuickAsFireModel.LAYER, QuickAsFireModel::createLayer);
        event.registerLayerDefinition(QuickAsFireWindModel.LAYER, QuickAsFireWindModel::createLayer);
    }

    private QuickAsFireClient() {}
}
