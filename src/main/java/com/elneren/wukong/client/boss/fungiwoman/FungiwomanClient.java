/*
 * Registers client rendering on the mod event bus. The boss, spore and fog entity types each get
 * their renderer, and the model's layer definition is registered so the boss renderer can bake its
 * model from it.
 */
package com.elneren.wukong.client.boss.fungiwoman;

import com.elneren.wukong.boss.fungiwoman.FungiwomanRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class FungiwomanClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) FungiwomanRegistry.BOSS.get(), FungiwomanRenderer::new);
        event.registerEntityRenderer((EntityType) FungiwomanRegistry.SPORE.get(), FungiwomanSporeRenderer::new);
        event.registerEntityRenderer((EntityType) FungiwomanRegistry.FOG.get(), FungiwomanFogRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // FungiwomanRenderer's constructor bakes its model from this same LAYER key, so the key
        // and createLayer must stay registered together.
        event.registerLayerDefinition(FungiwomanModel.LAYER, FungiwomanModel::createLayer);
    }

    private FungiwomanClient() {
    }
}
