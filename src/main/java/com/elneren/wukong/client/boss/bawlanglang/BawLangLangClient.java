/*
 * Hooks into the mod's client-side event bus to tell the game how to draw the boss and its fire
 * projectile, and registers the boss model's layer definition so that it can be built.
 */
package com.elneren.wukong.client.boss.bawlanglang;

import com.elneren.wukong.boss.bawlanglang.BawLangLangRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the boss and fire projectile renderers and the boss model layer. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BawLangLangClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The registry objects are read with get() inside the event handler, after registration
        // has already run.
        event.registerEntityRenderer(BawLangLangRegistry.BOSS.get(), BawLangLangRenderer::new);
        event.registerEntityRenderer(BawLangLangRegistry.FIRE.get(), BawLangLangFireRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The factory createLayer is passed as a reference, so the layer is built when the game
        // asks for it.
        event.registerLayerDefinition(BawLangLangModel.LAYER, BawLangLangModel::createLayer);
    }

    /**
     * Holds only static event handlers, so no instances are made.
     */
    private BawLangLangClient() {
    }
}
