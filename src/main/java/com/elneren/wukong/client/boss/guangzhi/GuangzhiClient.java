/*
 * Wires up the Guangzhi client visuals at mod startup on the client only: registers a renderer for
 * the boss, blade and fire entities, and the model layer whose baked parts the blade renderer's
 * constructor looks up through its context.
 */
package com.elneren.wukong.client.boss.guangzhi;

import com.elneren.wukong.boss.guangzhi.GuangzhiRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the Guangzhi renderers and model layer on the Forge mod bus. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GuangzhiClient {

    /**
     * Each registry entry is resolved with get() here, and each renderer is then built through its
     * constructor reference.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GuangzhiRegistry.BOSS.get(), GuangzhiRenderer::new);
        event.registerEntityRenderer(GuangzhiRegistry.BLADE.get(), GuangzhiBladeRenderer::new);
        event.registerEntityRenderer(GuangzhiRegistry.FIRE.get(), GuangzhiFireRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The blade renderer reuses this layer too.
        event.registerLayerDefinition(GuangzhiModel.LAYER, GuangzhiModel::createLayer);
    }

    /**
     * Static event handlers only, so the class is never instantiated.
     */
    private GuangzhiClient() {
    }
}
