/*
 * Runs only on the client and listens on the mod event bus. It registers the boss entity's
 * renderer and the mesh definition for the model layer that renderer uses, so both are known
 * before entities are drawn.
 */
package com.elneren.wukong.client.boss.maninstone;

import com.elneren.wukong.boss.maninstone.ManInStoneRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only event wiring for Man-in-Stone rendering. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ManInStoneClient
{
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        // The constructor reference is called with the renderer context each time the renderer is
        // created.
        event.registerEntityRenderer(ManInStoneRegistry.BOSS.get(), ManInStoneRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event)
    {
        event.registerLayerDefinition(ManInStoneModel.LAYER, ManInStoneModel::createLayer);
    }

    private ManInStoneClient()
    {
    }
}
