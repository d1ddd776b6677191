/*
 * Registers, on the client mod event bus, the renderer factory for the boss entity type and the
 * two model layer definitions that renderer reads.
 */
package com.elneren.wukong.client.boss.fatherofstones;

import com.elneren.wukong.boss.fatherofstones.FatherOfStonesRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only renderer and layer registration for the Father of Stones.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class FatherOfStonesClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is built by FatherOfStonesRenderer's constructor from the event's context.
        event.registerEntityRenderer((EntityType) FatherOfStonesRegistry.BOSS.get(), FatherOfStonesRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Both layers must be registered here because the renderer's constructor fetches
        // FatherOfStonesModel.LAYER and FatherOfStonesSkeletonModel.LAYER from that context.
        event.registerLayerDefinition(FatherOfStonesModel.LAYER, FatherOfStonesModel::createLayer);
        event.registerLayerDefinition(FatherOfStonesSkeletonModel.LAYER,
                FatherOfStonesSkeletonModel::createLayer);
    }

    private FatherOfStonesClient() {
    }
}
