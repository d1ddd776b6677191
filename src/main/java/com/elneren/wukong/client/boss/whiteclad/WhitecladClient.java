/*
 * Client-only subscriber on the mod event bus. It registers the renderers for the boss, water and
 * spear entity types, and the model layer definitions for the boss and its spear.
 */
package com.elneren.wukong.client.boss.whiteclad;

import com.elneren.wukong.boss.whiteclad.WhitecladRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "wukong",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = {Dist.CLIENT}
)
public final class WhitecladClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The renderer constructors are passed as factories, and the registry entries are read
        // through their suppliers when the event fires.
        event.registerEntityRenderer((EntityType)WhitecladRegistry.BOSS.get(), WhitecladRenderer::new);
        event.registerEntityRenderer((EntityType)WhitecladRegistry.WATER.get(), WhitecladWaterRenderer::new);
        event.registerEntityRenderer((EntityType)WhitecladRegistry.SPEAR.get(), WhitecladSpearRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(WhitecladModel.LAYER, WhitecladModel::createLayer);
        event.registerLayerDefinition(WhitecladModel.SPEAR_LAYER, WhitecladModel::createSpearLayer);
    }

    private WhitecladClient() {
    }
}
