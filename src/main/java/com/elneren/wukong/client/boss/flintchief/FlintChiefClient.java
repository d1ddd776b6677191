/*
 * Hooks the Flint Chief's client rendering into the mod event bus, on the client side only. One
 * handler maps the boss entity type and three effect entity types to renderer constructors. The
 * other registers the boss model's layer definition. Both handlers are static and are called by
 * the event bus, not by other code here.
 */
package com.elneren.wukong.client.boss.flintchief;

import com.elneren.wukong.boss.flintchief.FlintChiefRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Flint Chief client-side wiring: renderers and the animated boss model. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FlintChiefClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) FlintChiefRegistry.BOSS.get(), FlintChiefRenderer::new);
        event.registerEntityRenderer((EntityType) FlintChiefRegistry.LAVA_GLOB.get(), FlintChiefEffectRenderers.GlobRenderer::new);
        event.registerEntityRenderer((EntityType) FlintChiefRegistry.LAVA_POOL.get(), FlintChiefEffectRenderers.PoolRenderer::new);
        event.registerEntityRenderer((EntityType) FlintChiefRegistry.ERUPTION.get(), FlintChiefEffectRenderers.EruptionRenderer::new);
    }

    /**
     * Supplies FlintChiefModel::createLayer as the layer factory, keyed by FlintChiefModel.LAYER.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FlintChiefModel.LAYER, FlintChiefModel::createLayer);
    }

    private FlintChiefClient() {}
}
