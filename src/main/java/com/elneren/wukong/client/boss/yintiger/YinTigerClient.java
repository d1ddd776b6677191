/*
 * Hooks the Yin Tiger's client side into the mod event bus: renderers for the boss and its leaf
 * whirl, and the model layer whose mesh createLayer builds.
 */
package com.elneren.wukong.client.boss.yintiger;

import com.elneren.wukong.boss.yintiger.YinTigerRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client registrations for the Yin Tiger. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class YinTigerClient {

    private YinTigerClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(YinTigerRegistry.BOSS.get(), YinTigerRenderer::new);
        event.registerEntityRenderer(YinTigerRegistry.LEAVES.get(), YinTigerLeavesRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The method reference defers createLayer until the event gathers layer definitions.
        event.registerLayerDefinition(YinTigerModel.LAYER, YinTigerModel::createLayer);
    }
}
