/*
 * Registers the Flint Vanguard's client rendering on the mod event bus, on the client side only.
 * One handler maps five entity types from FlintVanguardRegistry to their renderer constructors.
 * The other handler registers the layer definitions of three models, so renderers can bake their
 * LAYER locations from the context.
 */
package com.elneren.wukong.client.boss.flintvanguard;

import com.elneren.wukong.boss.flintvanguard.FlintVanguardRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Renderer and model-layer registration for the Flint Vanguard. */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FlintVanguardClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets each registry entry be matched to its renderer factory
        // without a generic type check.
        event.registerEntityRenderer((EntityType) FlintVanguardRegistry.BOSS.get(), FlintVanguardRenderer::new);
        event.registerEntityRenderer((EntityType) FlintVanguardRegistry.GEYSER.get(),
                FlintVanguardEffectRenderers.GeyserRenderer::new);
        event.registerEntityRenderer((EntityType) FlintVanguardRegistry.LAVA_BOMB.get(),
                FlintVanguardEffectRenderers.BombRenderer::new);
        event.registerEntityRenderer((EntityType) FlintVanguardRegistry.LAVA_POOL.get(),
                FlintVanguardEffectRenderers.PoolRenderer::new);
        event.registerEntityRenderer((EntityType) FlintVanguardRegistry.STONE_MAN.get(),
                FlintVanguardStoneManRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // A LAYER without a definition here would have nothing to bake when a renderer asks the
        // context for it.
        event.registerLayerDefinition(FlintVanguardModel.LAYER, FlintVanguardModel::createLayer);
        event.registerLayerDefinition(FlintVanguardBoulderModel.LAYER, FlintVanguardBoulderModel::createLayer);
        event.registerLayerDefinition(FlintVanguardStoneManModel.LAYER, FlintVanguardStoneManModel::createLayer);
    }

    /**
     * The class holds only static event handlers and is never instantiated.
     */
    private FlintVanguardClient() {}
}
