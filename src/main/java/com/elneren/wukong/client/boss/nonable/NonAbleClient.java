/*
 * Registers, on the client side only, the renderers for the boss and chi entity types and the boss
 * model's layer definition, through mod-bus events.
 */
package com.elneren.wukong.client.boss.nonable;

import com.elneren.wukong.boss.nonable.NonAbleRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NonAbleClient {

    /**
     * Holder for static event methods; never instantiated.
     */
    private NonAbleClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Cast to the raw EntityType so the registered types match the renderer factories'
        // signatures.
        event.registerEntityRenderer((EntityType) NonAbleRegistry.BOSS.get(), NonAbleRenderer::new);
        event.registerEntityRenderer((EntityType) NonAbleRegistry.CHI.get(), NonAbleChiRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(NonAbleModel.LAYER, NonAbleModel::createLayer);
    }
}
