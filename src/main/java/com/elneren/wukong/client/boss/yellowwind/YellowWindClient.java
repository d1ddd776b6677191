/*
 * Registers client-side renderers and model layers for the Yellow Wind Sage entities on the mod
 * event bus, loaded only on the physical client.
 */
package com.elneren.wukong.client.boss.yellowwind;

import com.elneren.wukong.boss.yellowwind.YellowWindRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only registration: renderers + model layers, MOD bus, client dist only. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class YellowWindClient {

    /**
     * Each entity type is read from its registry holder with get(), so the entity types must
     * already be registered when this event fires.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Pairs each entity type with the constructor of the renderer that draws it. The boss, its
        // clone, the trident effects, the Lingji head, Fuban and the two wind effects each get
        // their own renderer.
        event.registerEntityRenderer(YellowWindRegistry.BOSS.get(), YellowWindRenderer::new);
        event.registerEntityRenderer(YellowWindRegistry.CLONE.get(), YellowWindCloneRenderer::new);
        event.registerEntityRenderer(YellowWindRegistry.SAND_TRIDENT.get(), YellowWindEffectRenderers.SandTrident::new);
        event.registerEntityRenderer(YellowWindRegistry.THROWN_TRIDENT.get(), YellowWindEffectRenderers.ThrownTrident::new);
        event.registerEntityRenderer(YellowWindRegistry.LINGJI_HEAD.get(), YellowWindEffectRenderers.LingjiHead::new);
        event.registerEntityRenderer(YellowWindRegistry.FUBAN.get(), YellowWindEffectRenderers.Fuban::new);
        event.registerEntityRenderer(YellowWindRegistry.STORM.get(), YellowWindWindRenderers.Storm::new);
        event.registerEntityRenderer(YellowWindRegistry.WIND_BLADE.get(), YellowWindWindRenderers.Blade::new);
    }

    /**
     * Supplies a mesh factory for each model layer, which renderers can later bake by the same
     * LAYER key. A model whose layer is missing here cannot be baked.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(YellowWindModel.LAYER, YellowWindModel::createLayer);
        event.registerLayerDefinition(LingjiHeadModel.LAYER, LingjiHeadModel::createLayer);
        event.registerLayerDefinition(TridentModel.LAYER, TridentModel::createLayer);
        event.registerLayerDefinition(FubanModel.LAYER, FubanModel::createLayer);
    }

    /**
     * Holds only static event handlers.
     */
    private YellowWindClient() {}
}
