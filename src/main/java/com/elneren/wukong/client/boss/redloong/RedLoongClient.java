package com.elneren.wukong.client.boss.redloong;

import com.elneren.wukong.boss.redloong.RedLoongRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client glue for the boss on the MOD bus, client side only, since
 * everything here refers to renderer and model classes.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RedLoongClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Renderers for the boss and for its lightning entities.
        event.registerEntityRenderer(RedLoongRegistry.BOSS.get(), RedLoongRenderer::new);
        event.registerEntityRenderer(RedLoongRegistry.LIGHTNING.get(), RedLoongLightningRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Builds the layer that RedLoongModel.LAYER names from createLayer.
        event.registerLayerDefinition(RedLoongModel.LAYER, RedLoongModel::createLayer);
    }

    /**
     * Holds only static handlers.
     */
    private RedLoongClient() {}
}
