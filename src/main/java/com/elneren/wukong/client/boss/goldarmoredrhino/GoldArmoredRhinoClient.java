/*
 * Registers the renderers for the boss, bolt and boulder entity types, plus the boss model's layer
 * definition, through two mod-bus events that are subscribed on the client side only.
 */
package com.elneren.wukong.client.boss.goldarmoredrhino;

import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GoldArmoredRhinoClient {
    private GoldArmoredRhinoClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registry entity type is paired with a renderer constructor; the raw EntityType cast
        // drops the generic type from the registry entry.
        event.registerEntityRenderer((EntityType) GoldArmoredRhinoRegistry.BOSS.get(),
                GoldArmoredRhinoRenderer::new);
        event.registerEntityRenderer((EntityType) GoldArmoredRhinoRegistry.BOLT.get(),
                GoldArmoredRhinoEffectRenderers.Bolt::new);
        event.registerEntityRenderer((EntityType) GoldArmoredRhinoRegistry.BOULDER.get(),
                GoldArmoredRhinoEffectRenderers.Boulder::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(GoldArmoredRhinoModel.LAYER,
                GoldArmoredRhinoModel::createLayer);
    }
}
