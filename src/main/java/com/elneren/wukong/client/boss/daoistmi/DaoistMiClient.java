/*
 * Client-only registration for the three Daoist Mi entity types on the mod event bus: each type
 * from DaoistMiRegistry is bound to its renderer constructor, and the model layer definition is
 * registered under DaoistMiModel.LAYER, the key DaoistMiRenderer's constructor later requests from
 * its context.
 */
package com.elneren.wukong.client.boss.daoistmi;

import com.elneren.wukong.boss.daoistmi.DaoistMiRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 道士幂相关实体渲染器与模型层的注册。 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DaoistMiClient {
    private DaoistMiClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The registry objects are resolved with get() inside the handler, so the entity types
        // have to be registered by the time this event fires.
        event.registerEntityRenderer(DaoistMiRegistry.BOSS.get(), DaoistMiRenderer::new);
        event.registerEntityRenderer(DaoistMiRegistry.QI.get(), DaoistMiQiRenderer::new);
        event.registerEntityRenderer(DaoistMiRegistry.POISON.get(), DaoistMiPoisonRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DaoistMiModel.LAYER, DaoistMiModel::createLayer);
    }
}
