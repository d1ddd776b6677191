/*
 * On the client-side mod event bus, binds the boss entity type to WiseVoiceRenderer and the three
 * effect entity types to the geometry renderers in WiseVoiceEffectRenderers, then registers the
 * boss model layer built by WiseVoiceModel.createLayer.
 */
package com.elneren.wukong.client.boss.wisevoice;

import com.elneren.wukong.boss.wisevoice.WiseVoiceRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端注册:boss 渲染器 + 花火/冲击波/光阵的几何渲染器,以及 boss 模型层。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WiseVoiceClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(WiseVoiceRegistry.BOSS.get(), WiseVoiceRenderer::new);
        // The spark, wave and field renderers draw only generated geometry, so none of them looks
        // up a model layer.
        event.registerEntityRenderer(WiseVoiceRegistry.SPARK.get(), WiseVoiceEffectRenderers.SparkRenderer::new);
        event.registerEntityRenderer(WiseVoiceRegistry.WAVE.get(), WiseVoiceEffectRenderers.WaveRenderer::new);
        event.registerEntityRenderer(WiseVoiceRegistry.FIELD.get(), WiseVoiceEffectRenderers.FieldRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(WiseVoiceModel.LAYER, WiseVoiceModel::createLayer);
    }

    private WiseVoiceClient() {}
}
