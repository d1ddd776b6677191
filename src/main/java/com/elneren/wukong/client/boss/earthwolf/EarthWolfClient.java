/*
 * Registers the earth wolf's entity renderer and its model layer, on the client side only and
 * through the mod event bus. The layer key registered here, EarthWolfModel.LAYER, is the same key
 * EarthWolfRenderer uses to fetch the baked model, so the two registrations must stay in step.
 */
package com.elneren.wukong.client.boss.earthwolf;

import com.elneren.wukong.boss.earthwolf.EarthWolfRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only model + renderer registration. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class EarthWolfClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(EarthWolfRegistry.BOSS.get(), EarthWolfRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EarthWolfModel.LAYER, EarthWolfModel::createLayer);
    }

    private EarthWolfClient() {}
}
