/*
 * Client-only Forge mod-bus subscriber: one handler binds the boss and bolt entity types from the
 * registry to their renderer constructors, and the other registers the boss model's layer
 * definition under its layer key.
 */
package com.elneren.wukong.client.boss.yellowloong;

import com.elneren.wukong.boss.yellowloong.YellowLoongRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only registration of the Yellow Loong's entity renderers and model
 * layer definition.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class YellowLoongClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets the renderer constructor reference bind without matching
        // the registry entry's generic type.
        event.registerEntityRenderer((EntityType) YellowLoongRegistry.BOSS.get(), YellowLoongRenderer::new);
        event.registerEntityRenderer((EntityType) YellowLoongRegistry.BOLT.get(),
                YellowLoongEffectRenderers.BoltRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createLayer is passed as a supplier, so the definition is built later, when Forge
        // collects layer definitions.
        event.registerLayerDefinition(YellowLoongModel.LAYER, YellowLoongModel::createLayer);
    }

    /**
     * The class holds only static handlers and is never instantiated.
     */
    private YellowLoongClient() {}
}
