/*
 * Connects the mantis client side to the mod event bus. It registers renderers for the boss,
 * sword-qi and belly entity types, and registers the model layer that
 * EmeraldMantisModel.createLayer builds.
 */
package com.elneren.wukong.client.boss.emeraldmantis;

import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EmeraldMantisClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Entity types are fetched with get() when the event fires, so their registry entries must
        // already exist by then.
        event.registerEntityRenderer(EmeraldMantisRegistry.BOSS.get(), EmeraldMantisRenderer::new);
        event.registerEntityRenderer(EmeraldMantisRegistry.SWORD_QI.get(), EmeraldMantisSwordQiRenderer::new);
        event.registerEntityRenderer(EmeraldMantisRegistry.BELLY.get(), EmeraldMantisBellyRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EmeraldMantisModel.LAYER, EmeraldMantisModel::createLayer);
    }

    private EmeraldMantisClient() {}
}
