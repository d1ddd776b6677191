/*
 * Hooks the old ginseng boss and its sprout into client rendering on the mod event bus, client
 * side only, by mapping each registered entity type to its renderer and registering the two model
 * layer definitions the renderers build their models from.
 */
package com.elneren.wukong.client.boss.oldginseng;

import com.elneren.wukong.boss.oldginseng.OldGinsengRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only wiring: registers the entity renderers and model layer
 * definitions on the mod bus.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class OldGinsengClient {

    /**
     * Only the static event handlers are used, so no instance is created.
     */
    private OldGinsengClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) OldGinsengRegistry.BOSS.get(), OldGinsengRenderer::new);
        event.registerEntityRenderer((EntityType) OldGinsengRegistry.SPROUT.get(), OldGinsengSproutRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // These LAYER keys are the ones each renderer's constructor looks up through
        // ctx.m_174023_.
        event.registerLayerDefinition(OldGinsengModel.LAYER, OldGinsengModel::createLayer);
        event.registerLayerDefinition(OldGinsengSproutModel.LAYER, OldGinsengSproutModel::createLayer);
    }
}
