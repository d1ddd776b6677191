/*
 * Hooks Duskveil's client rendering into mod loading on the client side only. One handler binds a
 * renderer factory to each of four entity types from DuskveilRegistry. The other handler registers
 * the body and great-blade model layers under DuskveilModel's layer keys.
 */
package com.elneren.wukong.client.boss.duskveil;

import com.elneren.wukong.boss.duskveil.DuskveilRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Duskveil 客户端注册：主体渲染器 + 3 个抛射物渲染器 + 2 套模型层（身体 / 大钺）。 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DuskveilClient {
    private DuskveilClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast lets each factory be passed without its generic type having to
        // match.
        event.registerEntityRenderer((EntityType) DuskveilRegistry.BOSS.get(), DuskveilRenderer::new);
        event.registerEntityRenderer((EntityType) DuskveilRegistry.BLADE.get(), DuskveilEffectRenderers.Blade::new);
        event.registerEntityRenderer((EntityType) DuskveilRegistry.QI.get(), DuskveilEffectRenderers.Qi::new);
        event.registerEntityRenderer((EntityType) DuskveilRegistry.MIST.get(), DuskveilEffectRenderers.Mist::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DuskveilModel.LAYER, DuskveilModel::createLayer);
        // The Blade renderer's constructor fetches BLADE_LAYER from its context, so that layer
        // must be among the ones registered here.
        event.registerLayerDefinition(DuskveilModel.BLADE_LAYER, DuskveilModel::createBladeLayer);
    }
}
