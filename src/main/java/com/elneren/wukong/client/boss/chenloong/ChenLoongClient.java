/*
 * Registers client-side renderers for the five Chen Loong entity types, and the layer definitions
 * for the boss model and the tail, on the mod event bus.
 */
package com.elneren.wukong.client.boss.chenloong;

import com.elneren.wukong.boss.chenloong.ChenLoongRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ChenLoongClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderer constructors are passed as factories; the game builds each renderer later with
        // its own context.
        event.registerEntityRenderer(ChenLoongRegistry.BOSS.get(), ChenLoongRenderer::new);

        // The three effect entities use the nested renderers from ChenLoongEffectRenderers.
        event.registerEntityRenderer(ChenLoongRegistry.BOLT.get(),
                ChenLoongEffectRenderers.BoltRenderer::new);
        event.registerEntityRenderer(ChenLoongRegistry.ORB.get(),
                ChenLoongEffectRenderers.OrbRenderer::new);
        event.registerEntityRenderer(ChenLoongRegistry.CLOUD.get(),
                ChenLoongEffectRenderers.CloudRenderer::new);

        event.registerEntityRenderer(ChenLoongRegistry.TAIL.get(), ChenLoongTailRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer methods are handed over as suppliers and are not called here.
        event.registerLayerDefinition(ChenLoongModel.LAYER, ChenLoongModel::createLayer);
        event.registerLayerDefinition(ChenLoongTailRenderer.LAYER, ChenLoongTailRenderer::createLayer);
    }

    private ChenLoongClient() {
    }
}
