/*
 * Registers, on the client-side mod event bus, the renderers for the boss, ring and orb entity
 * types and the boss model's layer definition. Each handler only maps a registered type or layer
 * to its factory, which is invoked later.
 */
package com.elneren.wukong.client.boss.blackloong;

import com.elneren.wukong.boss.blackloong.BlackLoongRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client wiring for Black Loong renderers and its model layer. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class BlackLoongClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructor reference is a factory; each renderer is built later with its own
        // context.
        event.registerEntityRenderer(BlackLoongRegistry.BOSS.get(), BlackLoongRenderer::new);
        event.registerEntityRenderer(BlackLoongRegistry.RING.get(),
                BlackLoongEffectRenderers.RingRenderer::new);
        event.registerEntityRenderer(BlackLoongRegistry.ORB.get(),
                BlackLoongEffectRenderers.OrbRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies the layer definition keyed by BlackLoongModel.LAYER.
        event.registerLayerDefinition(BlackLoongModel.LAYER, BlackLoongModel::createLayer);
    }

    /**
     * Holds static event handlers only.
     */
    private BlackLoongClient() {
    }
}
