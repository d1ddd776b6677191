/*
 * Hooks into the mod event bus on the client only and answers two Forge events. One event maps the
 * boss, limb and blade entity types to renderer constructors. The other maps four model layer ids
 * to their mesh builders. Each renderer bakes its model from one of these ids, so every layer it
 * asks for must be registered here.
 */
package com.elneren.wukong.client.boss.venomdaoist;

import com.elneren.wukong.boss.venomdaoist.VenomDaoistRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side registrations of the boss's entity renderers and model layers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VenomDaoistClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(VenomDaoistRegistry.BOSS.get(), VenomDaoistRenderer::new);
        event.registerEntityRenderer(VenomDaoistRegistry.LIMB.get(), VenomDaoistLimbRenderer::new);
        event.registerEntityRenderer(VenomDaoistRegistry.BLADE.get(), VenomDaoistBladeRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The cocoon form has its own layer and builder, separate from the main boss mesh.
        event.registerLayerDefinition(VenomDaoistModel.LAYER, VenomDaoistModel::createLayer);
        event.registerLayerDefinition(VenomDaoistCocoonModel.LAYER, VenomDaoistCocoonModel::createLayer);
        event.registerLayerDefinition(VenomDaoistLimbModel.LAYER, VenomDaoistLimbModel::createLayer);
        event.registerLayerDefinition(VenomDaoistBladeModel.LAYER, VenomDaoistBladeModel::createLayer);
    }

    /**
     * Not meant to be instantiated, since it holds only static event handlers.
     */
    private VenomDaoistClient() {
    }
}
