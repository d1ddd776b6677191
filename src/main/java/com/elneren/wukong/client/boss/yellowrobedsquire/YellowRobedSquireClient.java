/*
 * Hooks the yellow-robed squire's visuals into the mod event bus on the client: it binds a
 * renderer to each of its three entity types and registers the body and weapon model layer
 * definitions.
 */
package com.elneren.wukong.client.boss.yellowrobedsquire;

import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed only for the client distribution, so a dedicated server does not register these
 * rendering handlers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class YellowRobedSquireClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(YellowRobedSquireRegistry.BOSS.get(), YellowRobedSquireRenderer::new);
        // The sand entity gets a renderer that draws nothing, so it stays invisible while still
        // existing in the world.
        event.registerEntityRenderer(YellowRobedSquireRegistry.SAND.get(), NoopRenderer::new);
        event.registerEntityRenderer(YellowRobedSquireRegistry.WEAPON.get(), YellowRobedSquireWeaponRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Layers are passed as factory references, so createLayer runs when the game builds layer
        // definitions and not at registration time.
        event.registerLayerDefinition(YellowRobedSquireModel.LAYER, YellowRobedSquireModel::createLayer);
        event.registerLayerDefinition(YellowRobedSquireModel.WEAPON_LAYER, YellowRobedSquireModel::createWeaponLayer);
    }

    private YellowRobedSquireClient() {
    }
}
