/*
 * Wires up the client side of the FengTailRegistry.BOSS entity on the mod event bus. It registers
 * the entity's renderer, the model layer definition under FengTailModel.LAYER, and a HUD overlay
 * drawn by FengTailClientEvents.renderHud.
 */
package com.elneren.wukong.client.boss.fengtail;

import com.elneren.wukong.boss.fengtail.FengTailRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client wiring: renderer, model layer, and the ride HUD overlay. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FengTailClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(FengTailRegistry.BOSS.get(), FengTailRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(FengTailModel.LAYER, FengTailModel::createLayer);
    }

    /** Registers the grip/leap HUD above all other GUI overlays. */
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // renderHud returns without drawing unless the local player rides a FengTailEntity, so
        // this overlay stays empty when the player is not riding one.
        event.registerAboveAll("feng_tail_general_grip", FengTailClientEvents::renderHud);
    }

    private FengTailClient() {
    }
}
