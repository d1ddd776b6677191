/*
 * Registers the renderers for the seven King of Flowing Sands entity types and the five model
 * layer definitions they draw with, on the mod event bus and only on the physical client.
 */
package com.elneren.wukong.client.boss.kingofflowingsands;

import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this class from being subscribed on a dedicated server, which has no renderer
 * classes.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KingOfFlowingSandsClient {

    // Client-only registration of the boss's renderers and model layers.
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.BOSS.get(), KingOfFlowingSandsRenderer::new);
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.SON.get(), KingOfFlowingSandsSonRenderer::new);
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.PILLAR.get(), KingOfFlowingSandsPillarRenderer::new);
        // Stone and Mace are nested renderer classes that share one holder class.
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.STONE.get(), KingOfFlowingSandsThrownRenderers.Stone::new);
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.MACE.get(), KingOfFlowingSandsThrownRenderers.Mace::new);
        // These entities draw nothing.
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.GUST.get(), NoopRenderer::new);
        // Gust and wave still need a renderer registered, so each gets one that draws nothing.
        event.registerEntityRenderer(KingOfFlowingSandsRegistry.WAVE.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer key is paired with the factory that builds its mesh. The boss and the son
        // supply their own, and the three props share KingOfFlowingSandsProps.
        event.registerLayerDefinition(KingOfFlowingSandsSonModel.LAYER, KingOfFlowingSandsSonModel::createLayer);
        event.registerLayerDefinition(KingOfFlowingSandsModel.LAYER, KingOfFlowingSandsModel::createLayer);
        event.registerLayerDefinition(KingOfFlowingSandsProps.PILLAR, KingOfFlowingSandsProps::pillar);
        event.registerLayerDefinition(KingOfFlowingSandsProps.STONE, KingOfFlowingSandsProps::stone);
        event.registerLayerDefinition(KingOfFlowingSandsProps.MACE, KingOfFlowingSandsProps::mace);
    }

    /**
     * The private constructor means the class holds only static event handlers and is never
     * instantiated.
     */
    private KingOfFlowingSandsClient() {}
}
