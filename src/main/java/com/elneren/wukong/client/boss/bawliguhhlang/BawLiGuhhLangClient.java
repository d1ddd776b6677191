/*
 * Registers the boss's client-side rendering on the mod event bus, client only: one handler ties
 * the boss entity type to its renderer, and the other supplies the model's layer definition under
 * the key the renderer bakes its model from.
 */
package com.elneren.wukong.client.boss.bawliguhhlang;

import com.elneren.wukong.boss.bawliguhhlang.BawLiGuhhLangRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side boss wiring: entity renderer + layer definition.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class BawLiGuhhLangClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BawLiGuhhLangRegistry.BOSS.get(), BawLiGuhhLangRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BawLiGuhhLangModel.LAYER, BawLiGuhhLangModel::createLayer);
    }

    /**
     * Holds only static handlers and is never instantiated.
     */
    private BawLiGuhhLangClient() {
    }
}
