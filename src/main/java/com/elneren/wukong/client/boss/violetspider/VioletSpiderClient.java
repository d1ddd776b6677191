/*
 * Registers the Violet Spider's entity renderers and model layer on the mod event bus, on the
 * client only. The shot and missile entity types share one renderer class, and the boss, shot and
 * patch types each get their own.
 */
package com.elneren.wukong.client.boss.violetspider;

import com.elneren.wukong.boss.violetspider.VioletSpiderRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VioletSpiderClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) VioletSpiderRegistry.BOSS.get(), VioletSpiderRenderer::new);
        event.registerEntityRenderer((EntityType) VioletSpiderRegistry.SHOT.get(), VioletSpiderShotRenderer::new);
        event.registerEntityRenderer((EntityType) VioletSpiderRegistry.MISSILE.get(), VioletSpiderShotRenderer::new);
        event.registerEntityRenderer((EntityType) VioletSpiderRegistry.PATCH.get(), VioletSpiderPatchRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Pairs the model's layer key with createLayer so the model can be baked when the renderer
        // looks that key up from its context.
        event.registerLayerDefinition(VioletSpiderModel.LAYER, VioletSpiderModel::createLayer);
    }

    private VioletSpiderClient() {
    }
}
