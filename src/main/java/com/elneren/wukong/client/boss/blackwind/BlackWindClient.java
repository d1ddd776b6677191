/*
 * Links the boss and its four effect entity types to their renderers and registers the boss
 * model's layer definition. It does this by handling two renderer-registration events that arrive
 * on the mod bus, and only on the client side.
 */
package com.elneren.wukong.client.boss.blackwind;

import com.elneren.wukong.boss.blackwind.BlackWindRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 墨雾妖尊的客户端注册：实体渲染器与模型层（MOD 总线）。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BlackWindClient {

    private BlackWindClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BlackWindRegistry.BOSS.get(), BlackWindRenderer::new);
        event.registerEntityRenderer(BlackWindRegistry.BLADE.get(), BlackWindEffectRenderers.Blade::new);
        event.registerEntityRenderer(BlackWindRegistry.VORTEX.get(), BlackWindEffectRenderers.Vortex::new);
        event.registerEntityRenderer(BlackWindRegistry.BREATH.get(), BlackWindEffectRenderers.Breath::new);
        event.registerEntityRenderer(BlackWindRegistry.AFTERIMAGE.get(), BlackWindEffectRenderers.Afterimage::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The Afterimage renderer builds its own model from this same layer in its constructor, so
        // this definition must stay registered for that renderer to be created.
        event.registerLayerDefinition(BlackWindModel.LAYER, BlackWindModel::createLayer);
    }
}
