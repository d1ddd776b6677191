/*
 * Client-side mod-bus hooks that register a renderer for each of the six Zhu Bajie entity types
 * and a layer definition for each of the four body forms. Every layer definition is built from the
 * matching ZhuBajieShapes entry, and ZhuBajieForms looks up the same four layers when it bakes its
 * models.
 */
package com.elneren.wukong.client.boss.zhubajie;

import com.elneren.wukong.boss.zhubajie.ZhuBajieRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only registration of the Zhu Bajie renderers and model layers. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class ZhuBajieClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType casts let the registry's suppliers be passed to
        // registerEntityRenderer with the renderer constructors.
        event.registerEntityRenderer((EntityType) ZhuBajieRegistry.BOSS.get(), ZhuBajieRenderer::new);
        event.registerEntityRenderer((EntityType) ZhuBajieRegistry.MUD.get(), ZhuBajieMudRenderer::new);
        event.registerEntityRenderer((EntityType) ZhuBajieRegistry.GLOB.get(), ZhuBajieGlobRenderer::new);
        event.registerEntityRenderer((EntityType) ZhuBajieRegistry.WAVE.get(), ZhuBajieWaveRenderer::new);
        event.registerEntityRenderer((EntityType) ZhuBajieRegistry.ERUPTION.get(), ZhuBajieEruptionRenderer::new);
        event.registerEntityRenderer((EntityType) ZhuBajieRegistry.RHINO.get(), ZhuBajieRhinoRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each supplier runs only when the game asks for the layer, building the form's mesh from
        // its shape table.
        event.registerLayerDefinition(ZhuBajieModel.HUMAN_LAYER,
                () -> ZhuBajieModel.create(ZhuBajieShapes.HUMAN));
        event.registerLayerDefinition(ZhuBajieModel.BOAR_LAYER,
                () -> ZhuBajieModel.create(ZhuBajieShapes.BOAR));
        event.registerLayerDefinition(ZhuBajieModel.CATFISH_LAYER,
                () -> ZhuBajieModel.create(ZhuBajieShapes.CATFISH));
        event.registerLayerDefinition(ZhuBajieModel.RHINO_LAYER,
                () -> ZhuBajieModel.create(ZhuBajieShapes.RHINO));
    }

    private ZhuBajieClient() {
    }
}
