/*
 * Registers the renderer for Azure Dome's LOOK and CLONE entity types on the client's mod event
 * bus, so both are drawn by AzureDomeRenderer.
 */
package com.elneren.wukong.client.spell.azuredome;

import com.elneren.wukong.spell.form.azuredome.AzureDomeRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AzureDomeClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Both entity types share one renderer class; the constructor reference lets each
        // registration build its own renderer instance.
        event.registerEntityRenderer(AzureDomeRegistry.LOOK.get(), AzureDomeRenderer::new);
        event.registerEntityRenderer(AzureDomeRegistry.CLONE.get(), AzureDomeRenderer::new);
    }

    private AzureDomeClient() {}
}
