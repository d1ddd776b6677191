/*
 * Hooks two client-only handlers onto the mod event bus. One ties the boss entity type from
 * LingxuziRegistry to LingxuziRenderer. The other registers LingxuziModel's layer definition under
 * LingxuziModel.LAYER, which the renderer's constructor later bakes.
 */
package com.elneren.wukong.client.boss.lingxuzi;

import com.elneren.wukong.boss.lingxuzi.LingxuziRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers Lingxuzi's renderer and model layer on the client. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LingxuziClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(LingxuziRegistry.BOSS.get(), LingxuziRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LingxuziModel.LAYER, LingxuziModel::createLayer);
    }

    private LingxuziClient() {
    }
}
