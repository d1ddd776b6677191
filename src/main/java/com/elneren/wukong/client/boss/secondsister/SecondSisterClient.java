/*
 * Registers, on the mod event bus and only on the client, the renderers for the second sister boss
 * and her needle and the two model layers they bake. Each layer registered here belongs to one of
 * the renderers above: SecondSisterModel's for the boss and the needle renderer's own.
 */
package com.elneren.wukong.client.boss.secondsister;

import com.elneren.wukong.boss.secondsister.SecondSisterRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 仅物理客户端注册渲染器（服务端不加载此类）。 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SecondSisterClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The registry entries are resolved only when this event fires, not when the class loads.
        event.registerEntityRenderer(SecondSisterRegistry.BOSS.get(), SecondSisterRenderer::new);
        event.registerEntityRenderer(SecondSisterRegistry.NEEDLE.get(), SecondSisterNeedleRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(SecondSisterModel.LAYER, SecondSisterModel::createLayer);
        event.registerLayerDefinition(SecondSisterNeedleRenderer.LAYER, SecondSisterNeedleRenderer::createLayer);
    }

    private SecondSisterClient() {
    }
}
