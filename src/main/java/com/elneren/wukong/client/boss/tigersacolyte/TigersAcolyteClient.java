package com.elneren.wukong.client.boss.tigersacolyte;

import com.elneren.wukong.boss.tigersacolyte.TigersAcolyteRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side glue: the renderer and the model layer -- client-only types, so kept off the
 *  dedicated server behind the DIST-gated {@code @EventBusSubscriber}. */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TigersAcolyteClient {

    /**
     * Only static event handlers, never instantiated.
     */
    private TigersAcolyteClient() {
    }

    /**
     * Runs only on the client, on the mod bus, so the renderer class is never loaded on a
     * dedicated server.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TigersAcolyteRegistry.BOSS.get(), TigersAcolyteRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(TigersAcolyteModel.LAYER, TigersAcolyteModel::createLayer);
    }
}
