/*
 * Registers client-only rendering for the Kalpa Wave boss on the mod event bus. One handler binds
 * a renderer factory to each of the five registered entity types, and the other supplies the boss
 * model's layer definition so the boss renderer can find it.
 */
package com.elneren.wukong.client.boss.kalpawave;

import com.elneren.wukong.boss.kalpawave.KalpaWaveRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client registration for the Kalpa Wave boss and its blood entities:
 *  entity renderers and the model layer. */
@Mod.EventBusSubscriber(
        modid = "wukong",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class KalpaWaveClient {

    private KalpaWaveClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registry entry is read with get() inside the handler, where the entity types are
        // available; only the boss uses KalpaWaveRenderer, and the others use the nested blood
        // renderers.
        event.registerEntityRenderer(KalpaWaveRegistry.BOSS.get(), KalpaWaveRenderer::new);
        event.registerEntityRenderer(KalpaWaveRegistry.POOL.get(), KalpaWaveBloodRenderers.Pool::new);
        event.registerEntityRenderer(KalpaWaveRegistry.BLOOD.get(), KalpaWaveBloodRenderers.Blood::new);
        event.registerEntityRenderer(KalpaWaveRegistry.LOTUS.get(), KalpaWaveBloodRenderers.Lotus::new);
        event.registerEntityRenderer(KalpaWaveRegistry.WAVE.get(), KalpaWaveBloodRenderers.Wave::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // KalpaWaveModel.createLayer is passed as a factory under the LAYER key, so the layer is
        // built when the game requests it.
        event.registerLayerDefinition(KalpaWaveModel.LAYER, KalpaWaveModel::createLayer);
    }
}
