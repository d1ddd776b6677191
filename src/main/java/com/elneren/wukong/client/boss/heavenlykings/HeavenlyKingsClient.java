/*
 * Registers, on the mod event bus and only on the client, a renderer for each entity type of the
 * kings' fight. It also registers the baked model layers those renderers ask for, and the HUD
 * overlay drawn while riding the monkey. The four kings share HeavenlyKingRenderer, and the other
 * five types each get their own renderer.
 */
package com.elneren.wukong.client.boss.heavenlykings;

import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HeavenlyKingsClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(HeavenlyKingsRegistry.BOSS.get(), HeavenlyKingsErlangRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.MONKEY.get(), HeavenlyKingsMonkeyRenderer::new);
        // Each king type gets its own instance of the same renderer, which tells the kings apart
        // by kind() and not by entity type.
        event.registerEntityRenderer(HeavenlyKingsRegistry.DHRITARASHTRA.get(), HeavenlyKingRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.VIRUDHAKA.get(), HeavenlyKingRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.VIRUPAKSHA.get(), HeavenlyKingRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.VAISHRAVANA.get(), HeavenlyKingRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.JIAO.get(), HeavenlyKingsJiaoRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.NOTE.get(), HeavenlyKingsNoteRenderer::new);
        event.registerEntityRenderer(HeavenlyKingsRegistry.WAVE.get(), HeavenlyKingsWaveRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HeavenlyKingsMonkeyModel.LAYER, HeavenlyKingsMonkeyModel::createLayer);
        // HeavenlyKingRenderer's constructor bakes this layer, so the layer has to be registered
        // here.
        event.registerLayerDefinition(HeavenlyKingModel.LAYER, HeavenlyKingModel::createLayer);
        event.registerLayerDefinition(HeavenlyKingsErlangModel.LAYER, HeavenlyKingsErlangModel::createLayer);
        // Unlike the other layers, the Jiao layer's id and definition come from its renderer class
        // and not from a model class.
        event.registerLayerDefinition(HeavenlyKingsJiaoRenderer.LAYER, HeavenlyKingsJiaoRenderer::createLayer);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The overlay is drawn above every other overlay, and renderHud returns unless the local
        // player is riding the monkey.
        event.registerAboveAll("four_heavenly_kings_monkey", HeavenlyKingsClientEvents::renderHud);
    }

    private HeavenlyKingsClient() {}
}
