/*
 * Registers client-side rendering for the Stone Monkey on the mod event bus, only on the client.
 * The boss and its clone share one renderer class, and the wave uses its own renderer. The model
 * layer is registered here so that each renderer can bake the model from it when the renderer is
 * built.
 */
package com.elneren.wukong.client.boss.stonemonkey;

import com.elneren.wukong.boss.stonemonkey.StoneMonkeyRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StoneMonkeyClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Clones draw exactly like the boss, including its stone texture and element glow.
        event.registerEntityRenderer(StoneMonkeyRegistry.BOSS.get(), StoneMonkeyRenderer::new);
        event.registerEntityRenderer(StoneMonkeyRegistry.CLONE.get(), StoneMonkeyRenderer::new);
        event.registerEntityRenderer(StoneMonkeyRegistry.WAVE.get(), StoneMonkeyWaveRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(StoneMonkeyModel.LAYER, StoneMonkeyModel::createLayer);
    }

    private StoneMonkeyClient() {}
}
