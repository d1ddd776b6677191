/*
 * Registers the renderers for the boss, its bolt and its thunder ball, and the boss model's layer,
 * on the mod event bus and only on the client side.
 */
package com.elneren.wukong.client.boss.sonofstones;

import com.elneren.wukong.boss.sonofstones.SonOfStonesRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SonOfStonesClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each call pairs an entity type from the registry with the constructor of the renderer
        // that draws it.
        event.registerEntityRenderer(SonOfStonesRegistry.BOSS.get(), SonOfStonesRenderer::new);
        event.registerEntityRenderer(SonOfStonesRegistry.BOLT.get(), SonOfStonesBoltRenderer::new);
        event.registerEntityRenderer(SonOfStonesRegistry.THUNDER_BALL.get(),
                SonOfStonesThunderBallRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Supplies the mesh built from the shape table, with a 256 by 256 texture, under
        // SonOfStonesModel.LAYER.
        event.registerLayerDefinition(SonOfStonesModel.LAYER, SonOfStonesModel::createLayer);
    }

    private SonOfStonesClient() {
    }
}
