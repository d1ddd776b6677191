/*
 * Client-side mod-bus hooks that tie each lotus-vision entity type to its renderer and register
 * the model layers for the boss and the crystal.
 */
package com.elneren.wukong.client.boss.lotusvision;

import com.elneren.wukong.boss.lotusvision.LotusVisionRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Restricted to the client dist, so these rendering hooks are not subscribed on a dedicated
 * server.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LotusVisionClient {
    private LotusVisionClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // Each entity type is read from LotusVisionRegistry via get(), so this must run after
        // those registry entries are filled.
        e.registerEntityRenderer(LotusVisionRegistry.BOSS.get(), LotusVisionRenderer::new);
        e.registerEntityRenderer(LotusVisionRegistry.ORB.get(), LotusEffectRenderers.OrbRenderer::new);
        e.registerEntityRenderer(LotusVisionRegistry.RAY.get(), LotusEffectRenderers.RayRenderer::new);
        e.registerEntityRenderer(LotusVisionRegistry.MARKER.get(), LotusEffectRenderers.MarkerRenderer::new);
        e.registerEntityRenderer(LotusVisionRegistry.CRYSTAL.get(), LotusEffectRenderers.CrystalRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // createLayer builds its parts from the same LotusVisionShapes.bones() list that the model
        // constructor walks, so the part names match.
        e.registerLayerDefinition(LotusVisionModel.LAYER, LotusVisionModel::createLayer);
        e.registerLayerDefinition(LotusEffectRenderers.CRYSTAL_LAYER, LotusEffectRenderers::crystalLayer);
    }
}
