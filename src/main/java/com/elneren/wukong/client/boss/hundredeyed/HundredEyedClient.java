/*
 * Registers the boss's entity renderers, model layers and GUI overlay through mod-bus events, on
 * the client only. The poison and crawler entities are given NoopRenderer, so they draw nothing of
 * their own.
 */
package com.elneren.wukong.client.boss.hundredeyed;

import com.elneren.wukong.boss.hundredeyed.HundredEyedRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only wiring: renderers, model layers, and the realm's GUI overlay. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HundredEyedClient {

    private HundredEyedClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(HundredEyedRegistry.BOSS.get(), HundredEyedRenderer::new);
        event.registerEntityRenderer(HundredEyedRegistry.PROJECTILE.get(), HundredEyedProjectileRenderer::new);
        event.registerEntityRenderer(HundredEyedRegistry.FLYING_SWORD.get(), FlyingSwordRenderer::new);
        event.registerEntityRenderer(HundredEyedRegistry.SIGIL.get(), SigilRenderer::new);
        event.registerEntityRenderer(HundredEyedRegistry.REALM.get(), GoldenRealmRenderer::new);
        event.registerEntityRenderer(HundredEyedRegistry.POISON.get(), NoopRenderer::new);
        event.registerEntityRenderer(HundredEyedRegistry.CRAWLER.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // FlyingSwordRenderer looks up SWORD_LAYER, so both layer definitions must be registered
        // here.
        event.registerLayerDefinition(HundredEyedModel.LAYER, HundredEyedModel::createLayer);
        event.registerLayerDefinition(HundredEyedModel.SWORD_LAYER, HundredEyedModel::createSwordLayer);
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // registerBelowAll puts the realm tint under every other GUI overlay, so other HUD
        // elements draw over it.
        event.registerBelowAll("hundred_eyed_daoist_master_realm", GoldenRealmClient::renderOverlay);
    }
}
