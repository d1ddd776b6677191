/*
 * Hooks the boss into client rendering with two static handlers on the mod event bus, loaded only
 * on the client. One registers its entity renderer and the other registers the model layer that
 * NonPureModel builds. The class holds no state.
 */
package com.elneren.wukong.client.boss.nonpure;

import com.elneren.wukong.boss.nonpure.NonPureRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 无垢禅者的客户端装配：{@link #registerRenderers 注册渲染器}与 {@link #registerLayers 模型层}。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NonPureClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) NonPureRegistry.BOSS.get(), NonPureRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Binds the LAYER key to createLayer, so the baked mesh can later be fetched under that
        // key.
        event.registerLayerDefinition(NonPureModel.LAYER, NonPureModel::createLayer);
    }

    private NonPureClient() {
    }
}
