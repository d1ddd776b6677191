/*
 * Runs only on the client and listens on the mod event bus. When entity renderers are registered,
 * it binds the mountain axe entity type to MountainAxeRenderer.
 */
package com.elneren.wukong.client.weapon.beast;

import com.elneren.wukong.weapon.beast.BeastStaves;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only hooks.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class BeastClient {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private BeastClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(BeastStaves.MOUNTAIN_AXE.get(), MountainAxeRenderer::new);
    }
}
