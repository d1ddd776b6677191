/*
 * Registers, on the mod event bus and only on the client, the model layers and entity renderers
 * for the Red Boy boss. registerLayers binds the layer locations of the Red Boy and Yaksha King
 * models to their createLayer builders. registerRenderers maps eight entity types from
 * RedBoyRegistry to renderer constructors: the boss to RedBoyRenderer and the other seven to
 * nested EffectRenderers classes.
 */
package com.elneren.wukong.client.boss.redboy;

import com.elneren.wukong.boss.redboy.RedBoyRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 红孩儿客户端接线：模型图层与全部实体渲染器。
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RedBoyClient {

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // 红孩儿与夜叉王各自的模型图层。
        event.registerLayerDefinition(RedBoyModel.LAYER, RedBoyModel::createLayer);
        event.registerLayerDefinition(YakshaKingModel.LAYER, YakshaKingModel::createLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast avoids a generic mismatch between the registry entry and the
        // renderer constructor reference; each new entity type added to RedBoyRegistry needs its
        // own line here.
        event.registerEntityRenderer((EntityType) RedBoyRegistry.BOSS.get(), RedBoyRenderer::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.FLAME.get(), EffectRenderers.Flame::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.FIRE_PATCH.get(), EffectRenderers.Patch::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.FIRE_STREAK.get(), EffectRenderers.Streak::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.THORNS.get(), EffectRenderers.Thorns::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.CLONE.get(), EffectRenderers.Clone::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.THROWN_BLADE.get(), EffectRenderers.Blade::new);
        event.registerEntityRenderer((EntityType) RedBoyRegistry.THROWN_SPEAR.get(), EffectRenderers.Spear::new);
    }

    /**
     * Private constructor: the class only carries static event handlers and is never instantiated.
     */
    private RedBoyClient() {}
}
