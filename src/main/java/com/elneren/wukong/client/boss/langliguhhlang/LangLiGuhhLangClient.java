/*
 * Client-only setup on the mod event bus: it gives the boss entity type and the ice entity type
 * each a renderer constructor, and registers the boss model's layer definition so that layer can
 * be baked.
 */
package com.elneren.wukong.client.boss.langliguhhlang;

import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LangLiGuhhLangClient {
    private LangLiGuhhLangClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(LangLiGuhhLangRegistry.BOSS.get(), LangLiGuhhLangRenderer::new);
        event.registerEntityRenderer(LangLiGuhhLangRegistry.ICE.get(), LangLiGuhhLangIceRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer is passed as a factory, so its definition is built only when the game asks for
        // it, not during this call.
        event.registerLayerDefinition(LangLiGuhhLangModel.LAYER, LangLiGuhhLangModel::createLayer);
    }
}
