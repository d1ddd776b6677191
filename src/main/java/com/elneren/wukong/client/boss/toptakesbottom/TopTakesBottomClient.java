/*
 * Registers, on the client, the renderers for the boss, its partner and the fire entity, plus the
 * model layers they draw with. Forge calls both handlers on the mod bus. The boss and partner
 * share one renderer class through its husband and wife factories, each paired with the layer
 * built from the matching Look.
 */
package com.elneren.wukong.client.boss.toptakesbottom;

import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT keeps this subscriber from being registered on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TopTakesBottomClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(TopTakesBottomRegistry.BOSS.get(), TopTakesBottomRenderer::husband);
        event.registerEntityRenderer(TopTakesBottomRegistry.PARTNER.get(), TopTakesBottomRenderer::wife);
        event.registerEntityRenderer(TopTakesBottomRegistry.FIRE.get(), TopTakesBottomFireRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(TopTakesBottomModel.HUSBAND_LAYER,
                () -> TopTakesBottomModel.createLayer(TopTakesBottomShapes.Look.HUSBAND));
        event.registerLayerDefinition(TopTakesBottomModel.WIFE_LAYER,
                () -> TopTakesBottomModel.createLayer(TopTakesBottomShapes.Look.WIFE));
    }

    private TopTakesBottomClient() {
    }
}
