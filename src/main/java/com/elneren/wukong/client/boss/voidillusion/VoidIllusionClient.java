/*
 * Registers, on the client side only, the void-illusion boss renderer factory and the model layer
 * that VoidIllusionModel.createLayer defines.
 */
package com.elneren.wukong.client.boss.voidillusion;

import com.elneren.wukong.boss.voidillusion.VoidIllusionRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only renderer and model layer registration.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class VoidIllusionClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) VoidIllusionRegistry.BOSS.get(),
                VoidIllusionRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The renderer's constructor bakes VoidIllusionModel.LAYER from the context, so this
        // definition has to be registered for that lookup to succeed.
        event.registerLayerDefinition(VoidIllusionModel.LAYER, VoidIllusionModel::createLayer);
    }

    private VoidIllusionClient() {}
}
