/*
 * Listens on the mod event bus on the physical client only, supplying the boss entity's renderer
 * and its model layer definition when Forge fires each registration event.
 */
package com.elneren.wukong.client.boss.bullguard;

import com.elneren.wukong.boss.bullguard.BullguardRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only registration: the entity renderer and the model's layer definition.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class BullguardClient {

    private BullguardClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast drops the generic type argument, so BullguardRenderer::new is
        // accepted as the factory.
        event.registerEntityRenderer((EntityType) BullguardRegistry.BOSS.get(), BullguardRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Pairs LAYER with createLayer as the supplier that builds the model's mesh.
        event.registerLayerDefinition(BullguardModel.LAYER, BullguardModel::createLayer);
    }
}
