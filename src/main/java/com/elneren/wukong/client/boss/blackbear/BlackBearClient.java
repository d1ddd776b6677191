/*
 * Registers the black bear's two entity renderers and the model layer on the client; Forge calls
 * both static handlers during client setup.
 */
package com.elneren.wukong.client.boss.blackbear;

import com.elneren.wukong.boss.blackbear.BlackBearRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the mod bus and only on the client side, so the renderer and model classes are not
 * loaded by a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BlackBearClient {

    private BlackBearClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each entity type is paired with its renderer's constructor, which takes the
        // EntityRendererProvider.Context supplied by the event.
        event.registerEntityRenderer(BlackBearRegistry.BOSS.get(), BlackBearRenderer::new);
        event.registerEntityRenderer(BlackBearRegistry.FIRE.get(), BlackBearFireRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BlackBearModel.LAYER, BlackBearModel::createLayer);
    }
}
