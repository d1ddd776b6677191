/*
 * Registers, on the mod event bus and only on the client side, the renderers for the boss and
 * effect entity types plus the boss model's layer definition.
 */
package com.elneren.wukong.client.boss.kangjinloong;

import com.elneren.wukong.boss.kangjinloong.KangJinLoongRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 亢金龙客户端注册：自定义渲染器 + 模型 layer。
 * 仅物理客户端注册，由 {@link Dist#CLIENT} 保证。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KangJinLoongClient {

    private KangJinLoongClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is constructed by the supplied provider-context constructor when the game
        // builds its renderers.
        event.registerEntityRenderer(KangJinLoongRegistry.BOSS.get(), KangJinLoongRenderer::new);
        event.registerEntityRenderer(KangJinLoongRegistry.EFFECT.get(), KangJinLoongEffectRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(KangJinLoongModel.LAYER, KangJinLoongModel::createLayer);
    }
}
