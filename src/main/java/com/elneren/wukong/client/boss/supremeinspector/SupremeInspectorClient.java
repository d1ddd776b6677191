/*
 * Registers the client-side renderers for the Supreme Inspector boss and its four effect entities,
 * plus the boss model's layer definition, on the mod event bus. Forge fires the renderer and layer
 * events during client setup and calls each static subscriber. Every renderer is bound by
 * constructor reference, so Forge builds the instances itself from the renderer provider context.
 */
package com.elneren.wukong.client.boss.supremeinspector;

import com.elneren.wukong.boss.supremeinspector.SupremeInspectorRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only setup — registers the boss + effect entity renderers and the layer. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class SupremeInspectorClient {
    private SupremeInspectorClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        // The raw EntityType cast gets round generic type checking between the registry entry and
        // the constructor reference; the four effect registrations below follow the same pattern.
        e.registerEntityRenderer((EntityType) SupremeInspectorRegistry.BOSS.get(),
                SupremeInspectorRenderer::new);
        e.registerEntityRenderer((EntityType) SupremeInspectorRegistry.FEATHER.get(),
                SupremeInspectorEffectRenderers.Feather::new);
        e.registerEntityRenderer((EntityType) SupremeInspectorRegistry.WHEEL.get(),
                SupremeInspectorEffectRenderers.Wheel::new);
        e.registerEntityRenderer((EntityType) SupremeInspectorRegistry.LIGHTNING.get(),
                SupremeInspectorEffectRenderers.Lightning::new);
        e.registerEntityRenderer((EntityType) SupremeInspectorRegistry.FIRE_RING.get(),
                SupremeInspectorEffectRenderers.FireRing::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // Binds the boss model's layer location to its mesh factory, so the model can be baked
        // when SupremeInspectorRenderer is constructed.
        e.registerLayerDefinition(SupremeInspectorModel.LAYER, SupremeInspectorModel::createLayer);
    }
}
