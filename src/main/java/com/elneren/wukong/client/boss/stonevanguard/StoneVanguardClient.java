/*
 * A client-only MOD-bus subscriber that hooks the stone vanguard entities into rendering:
 * registerRenderers maps each of four entity types to a renderer constructor, and registerLayers
 * supplies the mesh definitions those renderers look up by layer location.
 */
package com.elneren.wukong.client.boss.stonevanguard;

import com.elneren.wukong.boss.stonevanguard.StoneVanguardRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers the stone vanguard renderers and model layers. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StoneVanguardClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) StoneVanguardRegistry.BOSS.get(), StoneVanguardRenderer::new);
        // StoneSpikeRenderer draws generated cones and bakes no model layer, so it has no entry in
        // registerLayers.
        event.registerEntityRenderer((EntityType) StoneVanguardRegistry.SPIKE.get(), StoneSpikeRenderer::new);
        event.registerEntityRenderer((EntityType) StoneVanguardRegistry.BOULDER.get(), StoneBoulderRenderer::new);
        event.registerEntityRenderer((EntityType) StoneVanguardRegistry.ROCK_GUAI.get(), RockGuaiRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // StoneVanguardRenderer bakes both this layer and BoulderModel.LAYER in its constructor,
        // so each must be registered here.
        event.registerLayerDefinition(StoneVanguardModel.LAYER, StoneVanguardModel::createLayer);
        event.registerLayerDefinition(BoulderModel.LAYER, BoulderModel::createLayer);
        event.registerLayerDefinition(RockGuaiModel.LAYER, RockGuaiModel::createLayer);
    }

    private StoneVanguardClient() {}
}
