/*
 * Listens on the client-side mod event bus and ties each of the vanguard's four entity types to
 * its renderer. It also supplies the model's layer definition.
 */
package com.elneren.wukong.client.boss.tigervanguard;

import com.elneren.wukong.boss.tigervanguard.TigerVanguardRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the boss's models and renderers. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TigerVanguardClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer's constructor serves as the factory. The raw EntityType cast drops the
        // registry entry's generic type.
        event.registerEntityRenderer((EntityType) TigerVanguardRegistry.BOSS.get(), TigerVanguardRenderer::new);
        event.registerEntityRenderer((EntityType) TigerVanguardRegistry.WAVE.get(), TigerVanguardWaveRenderer::new);
        event.registerEntityRenderer((EntityType) TigerVanguardRegistry.TORNADO.get(), TigerVanguardTornadoRenderer::new);
        event.registerEntityRenderer((EntityType) TigerVanguardRegistry.STONE.get(), TigerVanguardStoneRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers createLayer as the geometry source for TigerVanguardModel.LAYER.
        event.registerLayerDefinition(TigerVanguardModel.LAYER, TigerVanguardModel::createLayer);
    }

    /**
     * The class holds only static event handlers, so it is not instantiated.
     */
    private TigerVanguardClient() {}
}
