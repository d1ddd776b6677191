/*
 * Registers client-only rendering for the second prince fight on the mod event bus. One handler
 * pairs each entity type from the registry with a renderer factory. The other pairs each model
 * layer key with the method that builds its mesh, so models can be baked from those layers.
 */
package com.elneren.wukong.client.boss.secondprince;

import com.elneren.wukong.boss.secondprince.SecondPrinceRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client wiring: entity renderers and model layers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SecondPrinceClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw cast lets each factory be accepted whatever generic entity class the registered
        // type carries.
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.BOSS.get(), SecondPrinceRenderer::new);
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.KING.get(), SecondPrinceKingRenderer::new);
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.PILLAR.get(), SecondPrincePillarRenderer::new);
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.STONE.get(), SecondPrinceThrownRenderers.Stone::new);
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.MACE.get(), SecondPrinceThrownRenderers.Mace::new);
        // Gust and wave get a renderer that draws nothing, so these entities still have a renderer
        // registered.
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.GUST.get(), NoopRenderer::new);
        event.registerEntityRenderer((EntityType) SecondPrinceRegistry.WAVE.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each key is bound to a method reference, so the mesh is built only when the event
        // consumer calls it.
        event.registerLayerDefinition(SecondPrinceModel.LAYER, SecondPrinceModel::createLayer);
        event.registerLayerDefinition(SecondPrinceKingModel.LAYER, SecondPrinceKingModel::createLayer);
        event.registerLayerDefinition(SecondPrinceProps.PILLAR, SecondPrinceProps::pillar);
        event.registerLayerDefinition(SecondPrinceProps.STONE, SecondPrinceProps::stone);
        event.registerLayerDefinition(SecondPrinceProps.MACE, SecondPrinceProps::mace);
    }

    /**
     * Never instantiated; the class only holds static event handlers.
     */
    private SecondPrinceClient() {}
}
