/*
 * Registers, on the mod event bus and only on the client, the renderer factories for the Mad Tiger
 * boss and its rock, and the layer definitions their models are baked from.
 */
package com.elneren.wukong.client.boss.madtiger;

import com.elneren.wukong.boss.madtiger.MadTigerRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only registrations for the Mad Tiger. Isolated here (and only reached
 * on {@link Dist#CLIENT}) so common boss code never touches render classes.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MadTigerClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(MadTigerRegistry.BOSS.get(), MadTigerRenderer::new);
        event.registerEntityRenderer(MadTigerRegistry.ROCK.get(), MadTigerRockRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // MadTigerRenderer builds its model from MadTigerModel.LAYER, so that location has to be
        // registered here together with createLayer. The rock renderer's LAYER is paired with its
        // own createLayer in the same way.
        event.registerLayerDefinition(MadTigerModel.LAYER, MadTigerModel::createLayer);
        event.registerLayerDefinition(MadTigerRockRenderer.LAYER, MadTigerRockRenderer::createLayer);
    }

    private MadTigerClient() {}
}
