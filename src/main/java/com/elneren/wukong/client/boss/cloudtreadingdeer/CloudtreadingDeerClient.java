/*
 * Registers, on the client mod event bus, the renderer for the boss entity, one renderer for each
 * of its four effect entity types, and the boss model's layer definition.
 */
package com.elneren.wukong.client.boss.cloudtreadingdeer;

import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge finds this class through the annotation and calls its static handlers on the mod bus.
 * Dist.CLIENT keeps it off dedicated servers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class CloudtreadingDeerClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each constructor reference becomes a provider that Forge calls with a renderer context.
        // Calling get() requires each entity type to be registered already.
        event.registerEntityRenderer(CloudtreadingDeerRegistry.BOSS.get(),
                CloudtreadingDeerRenderer::new);
        event.registerEntityRenderer(CloudtreadingDeerRegistry.TORNADO.get(),
                CloudtreadingDeerEffectRenderers.Tornado::new);
        event.registerEntityRenderer(CloudtreadingDeerRegistry.GUST.get(),
                CloudtreadingDeerEffectRenderers.Gust::new);
        event.registerEntityRenderer(CloudtreadingDeerRegistry.BLOOD_BALL.get(),
                CloudtreadingDeerEffectRenderers.BloodBall::new);
        event.registerEntityRenderer(CloudtreadingDeerRegistry.POOL.get(),
                CloudtreadingDeerEffectRenderers.Pool::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CloudtreadingDeerModel.LAYER, CloudtreadingDeerModel::createLayer);
    }

    /**
     * Only static handlers are used, so there are no instances.
     */
    private CloudtreadingDeerClient() {
    }
}
