/*
 * Runs only on the client and listens on the mod event bus. One handler binds the boss, pool and
 * blood entity types to their renderer constructors, and the other registers the model layer with
 * its builder.
 */
package com.elneren.wukong.client.boss.goreeyedaoist;

import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 血眼道人客户端注册。 */
@Mod.EventBusSubscriber(modid="wukong", bus=Mod.EventBusSubscriber.Bus.MOD, value=Dist.CLIENT)
public final class GoreEyeDaoistClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor is passed as a factory that is called later with the renderer
        // context.
        event.registerEntityRenderer(GoreEyeDaoistRegistry.BOSS.get(), GoreEyeDaoistRenderer::new);
        event.registerEntityRenderer(GoreEyeDaoistRegistry.POOL.get(), GoreEyeDaoistPoolRenderer::new);
        event.registerEntityRenderer(GoreEyeDaoistRegistry.BLOOD.get(), GoreEyeDaoistBloodRenderer::new);
    }
    @SubscribeEvent public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event){
        event.registerLayerDefinition(GoreEyeDaoistModel.LAYER, GoreEyeDaoistModel::createLayer);
    }
    /**
     * The private constructor leaves only the static event handlers in use.
     */
    private GoreEyeDaoistClient(){}
}
