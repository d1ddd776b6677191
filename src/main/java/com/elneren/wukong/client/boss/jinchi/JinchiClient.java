/*
 * Registers the Elder Jinchi renderers and model layers on the client mod event bus. One handler
 * binds the boss, disciple and rock entity types to their renderer constructors. The other
 * registers the baked layers for the boss and disciple models.
 */
package com.elneren.wukong.client.boss.jinchi;

import com.elneren.wukong.boss.jinchi.JinchiRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only registration for the Elder Jinchi fight — renderers and model
 * layers.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class JinchiClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) JinchiRegistry.BOSS.get(), JinchiRenderer::new);
        event.registerEntityRenderer((EntityType) JinchiRegistry.DISCIPLE.get(), JinchiDiscipleRenderer::new);
        event.registerEntityRenderer((EntityType) JinchiRegistry.ROCK.get(), JinchiRockRenderer::new);
    }

    /**
     * JinchiDiscipleRenderer looks up JinchiDiscipleModel.LAYER from its context when it is built,
     * so that layer must be registered here.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(JinchiModel.LAYER, JinchiModel::createLayer);
        event.registerLayerDefinition(JinchiDiscipleModel.LAYER, JinchiDiscipleModel::createLayer);
    }

    private JinchiClient() {}
}
