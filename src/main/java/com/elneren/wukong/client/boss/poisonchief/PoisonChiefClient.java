/*
 * Hooks the Poison Chief into client rendering: on the mod event bus, and on the client side only,
 * it maps the boss, sac and ground entity types to renderer constructors and registers the model
 * layer definitions. Both handlers are static because the class-level subscriber annotation
 * registers the class itself, not an instance.
 */
package com.elneren.wukong.client.boss.poisonchief;

import com.elneren.wukong.boss.poisonchief.PoisonChiefRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the Poison Chief's entity renderers and model layers on the client. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PoisonChiefClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(PoisonChiefRegistry.BOSS.get(), PoisonChiefRenderer::new);
        event.registerEntityRenderer(PoisonChiefRegistry.SAC.get(), PoisonChiefSacRenderer::new);
        event.registerEntityRenderer(PoisonChiefRegistry.GROUND.get(), PoisonChiefGroundRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer location is paired with a factory method reference; the game calls the
        // factory later to build the mesh, not here.
        event.registerLayerDefinition(PoisonChiefModel.LAYER, PoisonChiefModel::createLayer);
        event.registerLayerDefinition(PoisonChiefSacRenderer.LAYER, PoisonChiefSacRenderer::createLayer);
    }

    private PoisonChiefClient() {}
}
