/*
 * Registers, on the client side only, the renderers for two entity types and the model layer
 * definition that the game bakes when it loads entity models; both handlers run on the mod event
 * bus during client setup.
 */
package com.elneren.wukong.client.boss.yellowbrow;

import com.elneren.wukong.boss.yellowbrow.YellowbrowRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class YellowbrowClient {

    private YellowbrowClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Constructor references serve as renderer factories, called later with the renderer
        // context.
        event.registerEntityRenderer((EntityType) YellowbrowRegistry.YELLOWBROW.get(), YellowbrowRenderer::new);
        event.registerEntityRenderer((EntityType) YellowbrowRegistry.THUNDER.get(), YellowbrowThunderRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Pairs the layer key with the method that builds its mesh.
        event.registerLayerDefinition(YellowbrowModel.LAYER, YellowbrowModel::createLayer);
    }
}
