/*
 * On the client only, registers on the mod event bus the renderers for the boss and its spark
 * entities, and the boss model's layer definition under its LAYER key.
 */
package com.elneren.wukong.client.boss.langliguhhbaw;

import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client registrations for Lang-Li-Guhh-Baw. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class LangLiGuhhBawClient {

    private LangLiGuhhBawClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The constructors are passed as factories, so each renderer is built later from the
        // context the game supplies.
        event.registerEntityRenderer(LangLiGuhhBawRegistry.BOSS.get(), LangLiGuhhBawRenderer::new);
        event.registerEntityRenderer(LangLiGuhhBawRegistry.SPARK.get(), LangLiGuhhBawSparkRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // createLayer is passed as a supplier, so the mesh is built from the shapes' bone list
        // only when layer definitions are requested.
        event.registerLayerDefinition(LangLiGuhhBawModel.LAYER, LangLiGuhhBawModel::createLayer);
    }
}
