/*
 * Registers renderers for the two Fuban entity types and layer definitions for the Fuban and drum
 * models, on the mod event bus and only on the client side.
 */
package com.elneren.wukong.client.boss.fuban;

import com.elneren.wukong.boss.fuban.FubanRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FubanClient
{
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        // Raw casts pass each registry entry's type as an EntityType, paired with its renderer
        // constructor.
        event.registerEntityRenderer((EntityType) FubanRegistry.BOSS.get(), FubanRenderer::new);
        event.registerEntityRenderer((EntityType) FubanRegistry.SAGE.get(), FubanSageRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event)
    {
        // Pairs each model's LAYER key with its createLayer method as the definition supplier.
        event.registerLayerDefinition(FubanModel.LAYER, FubanModel::createLayer);
        event.registerLayerDefinition(FubanDrumModel.LAYER, FubanDrumModel::createLayer);
    }

    private FubanClient()
    {
    }
}
