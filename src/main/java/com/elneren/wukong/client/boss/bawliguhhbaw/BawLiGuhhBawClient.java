/*
 * Registers, on the client only and through the mod event bus, the boss's renderer, an empty
 * renderer for the poison entity, and the mesh definitions for the boss model and its tongue.
 */
package com.elneren.wukong.client.boss.bawliguhhbaw;

import com.elneren.wukong.boss.bawliguhhbaw.BawLiGuhhBawRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client registrations for Baw-Li-Guhh-Baw. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class BawLiGuhhBawClient {

    private BawLiGuhhBawClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BawLiGuhhBawRegistry.BOSS.get(), BawLiGuhhBawRenderer::new);
        // The poison shows itself through the particles it sends, so nothing is drawn for it.
        event.registerEntityRenderer(BawLiGuhhBawRegistry.POISON.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER is paired with the createLayer method whose mesh is baked under it.
        // BawLiGuhhBawModel's constructor expects the part tree that its own createLayer builds.
        event.registerLayerDefinition(BawLiGuhhBawModel.LAYER, BawLiGuhhBawModel::createLayer);
        event.registerLayerDefinition(BawLiGuhhBawTongue.LAYER, BawLiGuhhBawTongue::createLayer);
    }
}
