/*
 * Runs only on the client, from the mod event bus, and connects the boss entity and six effect
 * entity types to their renderers. It also registers the boss model's layer definition. Each
 * entity type is read from its registry holder when the event fires, so those holders must already
 * be populated by then.
 */
package com.elneren.wukong.client.boss.bishuibeast;

import com.elneren.wukong.boss.bishuibeast.BishuiBeastRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BishuiBeastClient {
    private BishuiBeastClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The boss uses its own renderer; each effect entity gets a matching nested class of
        // BishuiBeastEffectRenderers.
        event.registerEntityRenderer(BishuiBeastRegistry.BOSS.get(), BishuiBeastRenderer::new);
        event.registerEntityRenderer(BishuiBeastRegistry.BREATH.get(), BishuiBeastEffectRenderers.Breath::new);
        event.registerEntityRenderer(BishuiBeastRegistry.FLOOR.get(), BishuiBeastEffectRenderers.Floor::new);
        event.registerEntityRenderer(BishuiBeastRegistry.WAVE.get(), BishuiBeastEffectRenderers.Wave::new);
        event.registerEntityRenderer(BishuiBeastRegistry.BLAST.get(), BishuiBeastEffectRenderers.Blast::new);
        event.registerEntityRenderer(BishuiBeastRegistry.PROJECTILE.get(), BishuiBeastEffectRenderers.Projectile::new);
        event.registerEntityRenderer(BishuiBeastRegistry.WALL.get(), BishuiBeastEffectRenderers.Wall::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Gives BishuiBeastModel.LAYER its geometry factory, so BishuiBeastRenderer can bake the
        // model from this layer.
        event.registerLayerDefinition(BishuiBeastModel.LAYER, BishuiBeastModel::createLayer);
    }
}
