/*
 * Registers, on the client side of the mod event bus, the boss entity's renderer and the model
 * layer that renderer bakes its model from. Forge calls both static handlers during its renderer
 * registration events, and the private constructor keeps the class from being instantiated.
 */
package com.elneren.wukong.client.boss.paleaxestalwart;

import com.elneren.wukong.boss.paleaxestalwart.PaleAxeStalwartRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class PaleAxeStalwartClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(PaleAxeStalwartRegistry.BOSS.get(), PaleAxeStalwartRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(PaleAxeStalwartModel.LAYER, PaleAxeStalwartModel::createLayer);
    }

    private PaleAxeStalwartClient() {
    }
}
