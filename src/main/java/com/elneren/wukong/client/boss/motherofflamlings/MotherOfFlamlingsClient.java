/*
 * Listens on the mod event bus, on the client only. During renderer registration it binds each of
 * the four registered entity types to a renderer constructor. During layer registration it binds
 * the two model layers to their createLayer builders, which the renderers later bake from.
 */
package com.elneren.wukong.client.boss.motherofflamlings;

import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// 注册法灵之母的实体渲染器与模型层，仅在客户端。
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MotherOfFlamlingsClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() runs inside the event, so the registry entries must already be filled when
        // renderer registration fires.
        event.registerEntityRenderer(MotherOfFlamlingsRegistry.BOSS.get(), MotherOfFlamlingsRenderer::new);
        event.registerEntityRenderer(MotherOfFlamlingsRegistry.FLAMLING.get(), MotherOfFlamlingsFlamlingRenderer::new);
        // 投射物外观：火球的多层广告牌火焰 / 地面烫印。
        event.registerEntityRenderer(MotherOfFlamlingsRegistry.FIREBALL.get(), MotherOfFlamlingsEffectRenderers.FireballRenderer::new);
        event.registerEntityRenderer(MotherOfFlamlingsRegistry.SPOT.get(), MotherOfFlamlingsEffectRenderers.SpotRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // These layer locations are the same constants the renderers bake from, for example
        // MotherOfFlamlingsFlamlingModel.LAYER in the flamling renderer.
        event.registerLayerDefinition(MotherOfFlamlingsModel.LAYER, MotherOfFlamlingsModel::createLayer);
        event.registerLayerDefinition(MotherOfFlamlingsFlamlingModel.LAYER, MotherOfFlamlingsFlamlingModel::createLayer);
    }

    private MotherOfFlamlingsClient() {
    }
}
