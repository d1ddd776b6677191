/*
 * Registers the client-side rendering for the boss content through three Forge mod-bus events: a
 * renderer for the boss and one for each of its four effect entity types, two model layer
 * definitions, and one GUI overlay.
 */
package com.elneren.wukong.client.boss.kangjinstar;

import com.elneren.wukong.boss.kangjinstar.KangJinStarRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registration events fire on the mod bus, not the game bus, and Dist.CLIENT keeps this class from
 * loading on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KangJinStarClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast drops the generic parameter, so each constructor reference is
        // accepted without its entity type matching the registry's declared type.
        event.registerEntityRenderer((EntityType) KangJinStarRegistry.BOSS.get(), KangJinStarRenderer::new);
        event.registerEntityRenderer((EntityType) KangJinStarRegistry.SPEAR.get(),
                KangJinStarEffectRenderers.Spear::new);
        event.registerEntityRenderer((EntityType) KangJinStarRegistry.BOLT.get(), KangJinStarEffectRenderers.Bolt::new);
        event.registerEntityRenderer((EntityType) KangJinStarRegistry.ORB.get(), KangJinStarEffectRenderers.Orb::new);
        event.registerEntityRenderer((EntityType) KangJinStarRegistry.WAVE.get(), KangJinStarEffectRenderers.Wave::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(KangJinStarModel.LAYER, KangJinStarModel::createLayer);
        event.registerLayerDefinition(KangJinStarDragonModel.LAYER, KangJinStarDragonModel::createLayer);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // Placed below every other overlay, so the dimming draws underneath the rest of the HUD.
        event.registerBelowAll("kang_jin_star_dim", KangJinStarSky::render);
    }

    private KangJinStarClient() {
    }
}
