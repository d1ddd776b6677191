/*
 * Registers, for the client only, the renderers for the Hand's two entity types and the four model
 * layer definitions they draw with. The annotation puts the class on the mod event bus for the
 * client dist, so Forge calls the static handlers itself.
 */
package com.elneren.wukong.client.boss.buddhasrighthand;

import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only wiring for the Hand entities.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BuddhasRightHandClient {

    /**
     * Never instantiated; the class only carries static event handlers.
     */
    private BuddhasRightHandClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType casts let the registry entries fit the event's generic signature. The
        // boss type gets the hand renderer and the effect type gets the effect renderer.
        event.registerEntityRenderer((EntityType) BuddhasRightHandRegistry.BOSS.get(), BuddhasRightHandRenderer::new);
        event.registerEntityRenderer((EntityType) BuddhasRightHandRegistry.EFFECT.get(), BuddhasRightHandEffectRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer location is paired with the factory that builds its mesh, and the event calls
        // those factories itself.
        event.registerLayerDefinition(BuddhasRightHandLayers.HAND, BuddhasRightHandLayers::hand);
        event.registerLayerDefinition(BuddhasRightHandLayers.SEGMENT, BuddhasRightHandLayers::segment);
        event.registerLayerDefinition(BuddhasRightHandLayers.MIRROR, BuddhasRightHandLayers::mirror);
        event.registerLayerDefinition(BuddhasRightHandLayers.INSECT, BuddhasRightHandLayers::insect);
    }
}
