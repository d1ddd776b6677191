/*
 * Client-only setup on the mod event bus that ties each boss entity type to the renderer that
 * draws it and supplies the boss model's layer definition, which ElderAmourwormRenderer bakes
 * under ElderAmourwormModel.LAYER when it is built.
 */
package com.elneren.wukong.client.boss.elderamourworm;

import com.elneren.wukong.boss.elderamourworm.ElderAmourwormRegistry;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ElderAmourwormClient {

    private ElderAmourwormClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The boss uses the full mob renderer, while the web, glob and pool use the quad-based
        // renderers from ElderAmourwormEffectRenderers.
        event.registerEntityRenderer(ElderAmourwormRegistry.BOSS.get(), ElderAmourwormRenderer::new);
        event.registerEntityRenderer(ElderAmourwormRegistry.WEB.get(), ElderAmourwormEffectRenderers.WebRenderer::new);
        event.registerEntityRenderer(ElderAmourwormRegistry.GLOB.get(), ElderAmourwormEffectRenderers.GlobRenderer::new);
        event.registerEntityRenderer(ElderAmourwormRegistry.POOL.get(), ElderAmourwormEffectRenderers.PoolRenderer::new);
        // PART entities get NoopRenderer, so they are never drawn themselves.
        event.registerEntityRenderer(ElderAmourwormRegistry.PART.get(), NoopRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // This supplies the definition that ElderAmourwormRenderer's constructor looks up by
        // LAYER; without it there is nothing to bake.
        event.registerLayerDefinition(ElderAmourwormModel.LAYER, ElderAmourwormModel::createLayer);
    }
}
