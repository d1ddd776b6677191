/*
 * Static handlers on the client-side mod event bus. Each passes a constructor or method reference,
 * so the game builds the renderers, the model layer and the particle provider itself when it needs
 * them.
 */
package com.elneren.wukong.client.boss.waterwoodbeast;

import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastRegistry;
import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastSplashEntity;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers the water wood beast's renderers, its model layer, and the spray
 * particle.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class WaterWoodBeastClient {

    /**
     * Private constructor; the class holds only static handlers.
     */
    private WaterWoodBeastClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each of the five entity types gets its own renderer; a type left out here has no
        // renderer on the client.
        event.registerEntityRenderer(WaterWoodBeastRegistry.BOSS.get(), WaterWoodBeastRenderer::new);
        event.registerEntityRenderer(WaterWoodBeastRegistry.POND.get(), WaterWoodBeastPondRenderer::new);
        event.registerEntityRenderer(WaterWoodBeastRegistry.SWIRL.get(), WaterWoodBeastSwirlRenderer::new);
        event.registerEntityRenderer(WaterWoodBeastRegistry.WAVE.get(), WaterWoodBeastWaveRenderer::new);
        event.registerEntityRenderer(WaterWoodBeastRegistry.SPLASH.get(), WaterWoodBeastSplashRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies createLayer for LAYER; the model's constructor looks up by name the parts this
        // definition creates.
        event.registerLayerDefinition(WaterWoodBeastModel.LAYER, WaterWoodBeastModel::createLayer);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // The provider is built from the sprite set registered for the SPRAY particle type.
        event.registerSpriteSet(WaterWoodBeastSplashEntity.SPRAY,
                WaterWoodBeastSprayParticle.Provider::new);
    }
}
