/*
 * On the client only, and on the mod event bus, binds the boss, page, storm and afterimage entity
 * types from NonVoidRegistry to their renderer constructors. It also registers NonVoidModel's
 * layer with its createLayer factory.
 */
package com.elneren.wukong.client.boss.nonvoid;

import com.elneren.wukong.boss.nonvoid.NonVoidRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the non-void's entity renderers and its model layer on the client.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NonVoidClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets each renderer constructor reference be passed whatever
        // entity type parameter the registry object declares.
        event.registerEntityRenderer((EntityType) NonVoidRegistry.BOSS.get(), NonVoidRenderer::new);
        event.registerEntityRenderer((EntityType) NonVoidRegistry.PAGE.get(), NonVoidPageRenderer::new);
        event.registerEntityRenderer((EntityType) NonVoidRegistry.STORM.get(), NonVoidStormRenderer::new);
        event.registerEntityRenderer((EntityType) NonVoidRegistry.AFTERIMAGE.get(), NonVoidAfterimageRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(NonVoidModel.LAYER, NonVoidModel::createLayer);
    }

    private NonVoidClient() {}
}
