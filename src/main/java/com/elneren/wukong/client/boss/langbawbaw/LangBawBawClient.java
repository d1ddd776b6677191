/*
 * Hooks the boss into client rendering on the mod event bus, and only on the client side. One
 * handler maps the boss, rock and boulder entity types to their renderer constructors, and the
 * other registers the boss model's layer definition. The registry entries are read with get inside
 * the handler, so the entity types must already be registered when it runs.
 */
package com.elneren.wukong.client.boss.langbawbaw;

import com.elneren.wukong.boss.langbawbaw.LangBawBawRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only boss registrations: renderers and the baked model layer. */
@Mod.EventBusSubscriber(modid = "wukong", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LangBawBawClient {

    private LangBawBawClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(LangBawBawRegistry.BOSS.get(), LangBawBawRenderer::new);
        event.registerEntityRenderer(LangBawBawRegistry.ROCK.get(), LangBawBawRockRenderer::new);
        event.registerEntityRenderer(LangBawBawRegistry.BOULDER.get(), LangBawBawBoulderRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(LangBawBawModel.LAYER, LangBawBawModel::createLayer);
    }
}
