/*
 * Sets up the centipede guai's client rendering on the mod event bus, on the client dist only. One
 * handler maps each of the four entity types to a renderer, and the other registers the two model
 * layer definitions that those renderers bake from.
 */
package com.elneren.wukong.client.boss.centipedeguai;

import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CentipedeGuaiClient {
    private CentipedeGuaiClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(CentipedeGuaiRegistry.BOSS.get(), CentipedeGuaiRenderer::new);
        event.registerEntityRenderer(CentipedeGuaiRegistry.BROOD.get(), CentipedeGuaiBroodRenderer::new);
        event.registerEntityRenderer(CentipedeGuaiRegistry.POISON.get(), CentipedeGuaiPoisonRenderer::new);
        //the hitbox parts draw nothing
        event.registerEntityRenderer(CentipedeGuaiRegistry.PART.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CentipedeGuaiModel.LAYER, CentipedeGuaiModel::createLayer);
        // Each LAYER must be registered here because the model renderers bake their parts from it
        // in their constructors.
        event.registerLayerDefinition(CentipedeGuaiBroodModel.LAYER, CentipedeGuaiBroodModel::createLayer);
    }
}
