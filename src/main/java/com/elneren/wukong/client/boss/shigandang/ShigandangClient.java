/*
 * Registers on the client-side mod event bus the renderer for each Shigandang entity type, and the
 * baked-layer definitions that those renderers look up.
 */
package com.elneren.wukong.client.boss.shigandang;

import com.elneren.wukong.boss.shigandang.ShigandangRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 石敢当客户端注册：渲染器 + 模型图层。 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ShigandangClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The quake renderer draws block models, so it needs no layer registered below.
        event.registerEntityRenderer(ShigandangRegistry.BOSS.get(), ShigandangRenderer::new);
        event.registerEntityRenderer(ShigandangRegistry.PILLAR.get(), ShigandangPillarRenderer::new);
        event.registerEntityRenderer(ShigandangRegistry.QUAKE.get(), ShigandangQuakeRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The pillar renderer's constructor bakes ShigandangPillarRenderer.LAYER from its context,
        // so that location must be registered here or the lookup fails.
        event.registerLayerDefinition(ShigandangModel.LAYER, ShigandangModel::createLayer);
        // 岩柱复用本体的几何管线，只换骨骼表和贴图尺寸
        event.registerLayerDefinition(ShigandangPillarRenderer.LAYER, ShigandangPillarRenderer::createLayer);
    }

    private ShigandangClient() {
    }
}
