/*
 * Registers the Apramana Bat's client-side rendering on the mod event bus, and only on the client.
 * It registers one renderer each for the boss, its wind projectile and its ice cluster, plus the
 * layer definition that the boss renderer later bakes its model from.
 */
package com.elneren.wukong.client.boss.apramanabat;

import com.elneren.wukong.boss.apramanabat.ApramanaBatRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Apramana Bat client wiring: renderers and model layer. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ApramanaBatClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The casts to raw EntityType let each renderer factory be accepted against the registered
        // type.
        event.registerEntityRenderer((EntityType) ApramanaBatRegistry.BOSS.get(), ApramanaBatRenderer::new);
        event.registerEntityRenderer((EntityType) ApramanaBatRegistry.WIND.get(), ApramanaBatWindRenderer::new);
        event.registerEntityRenderer((EntityType) ApramanaBatRegistry.ICE.get(), ApramanaBatIceRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ApramanaBatModel.LAYER, ApramanaBatModel::createLayer);
    }

    private ApramanaBatClient() {
    }
}
