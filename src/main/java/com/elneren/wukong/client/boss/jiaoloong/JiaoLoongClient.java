/*
 * Registers the client-side pieces of the boss on the mod event bus: renderers for four entity
 * types, two model layer definitions, and the provider for the spray particle.
 */
package com.elneren.wukong.client.boss.jiaoloong;

import com.elneren.wukong.boss.jiaoloong.JiaoLoongRegistry;
import com.elneren.wukong.boss.jiaoloong.JiaoLoongSplashEntity;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed only for the client distribution, so these handlers run only on a client.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class JiaoLoongClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(JiaoLoongRegistry.BOSS.get(), JiaoLoongRenderer::new);
        event.registerEntityRenderer(JiaoLoongRegistry.POND.get(), JiaoLoongPondRenderer::new);
        event.registerEntityRenderer(JiaoLoongRegistry.TAIL.get(), JiaoLoongTailRenderer::new);
        event.registerEntityRenderer(JiaoLoongRegistry.SPLASH.get(), JiaoLoongSplashRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(JiaoLoongModel.LAYER, JiaoLoongModel::createLayer);
        event.registerLayerDefinition(JiaoLoongTailRenderer.LAYER,
                JiaoLoongTailRenderer::createLayer);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(JiaoLoongSplashEntity.SPRAY, JiaoLoongSprayParticle.Provider::new);
    }

    /**
     * Holds only static handlers and is not instantiated.
     */
    private JiaoLoongClient() {
    }
}
