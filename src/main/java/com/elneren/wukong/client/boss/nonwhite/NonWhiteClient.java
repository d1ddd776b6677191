/*
 * Registers the boss's client rendering on the mod event bus. It binds the three NonWhiteRegistry
 * entity types (boss, icicle, poison) to their renderer constructors. It also registers the layer
 * definitions that those renderers look up through the same LAYER constants when they are
 * constructed.
 */
package com.elneren.wukong.client.boss.nonwhite;

import com.elneren.wukong.boss.nonwhite.NonWhiteRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 客戶端 renderer/layer 註冊。 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class NonWhiteClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) NonWhiteRegistry.BOSS.get(), NonWhiteRenderer::new);
        event.registerEntityRenderer((EntityType) NonWhiteRegistry.ICICLE.get(), NonWhiteIcicleRenderer::new);
        event.registerEntityRenderer((EntityType) NonWhiteRegistry.POISON.get(), NonWhiteProjectileRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER registered here is the key that the matching renderer's constructor bakes its
        // ModelPart from. A renderer without a registered layer has nothing to bake.
        event.registerLayerDefinition(NonWhiteModel.LAYER, NonWhiteModel::createLayer);
        event.registerLayerDefinition(NonWhiteIcicleRenderer.LAYER,
                NonWhiteIcicleRenderer::createLayer);
        event.registerLayerDefinition(NonWhiteProjectileRenderer.LAYER,
                NonWhiteProjectileRenderer::createLayer);
    }

    private NonWhiteClient() {}
}
