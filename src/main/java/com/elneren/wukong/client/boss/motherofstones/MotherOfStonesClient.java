/*
 * Registers, on the client mod event bus, renderers for the boss, guard and shard entity types. It
 * also registers layer definitions for the boss body and the two guard variants.
 */
package com.elneren.wukong.client.boss.motherofstones;

import com.elneren.wukong.boss.motherofstones.MotherOfStonesRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client wiring: renderers + vanilla layer definitions. */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class MotherOfStonesClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers e) {
        e.registerEntityRenderer((EntityType) MotherOfStonesRegistry.BOSS.get(), MotherOfStonesRenderer::new);
        e.registerEntityRenderer((EntityType) MotherOfStonesRegistry.GUARD.get(),
                MotherOfStonesGuardRenderer::new);
        e.registerEntityRenderer((EntityType) MotherOfStonesRegistry.SHARD.get(),
                MotherOfStonesShardRenderer::new);
    }

    /**
     * The guard renderer bakes its models from PALE_LAYER and POISE_LAYER, so both need a
     * definition registered here.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        e.registerLayerDefinition(MotherOfStonesModel.LAYER, MotherOfStonesModel::createLayer);
        e.registerLayerDefinition(MotherOfStonesGuardModel.PALE_LAYER,
                MotherOfStonesGuardModel::createPale);
        e.registerLayerDefinition(MotherOfStonesGuardModel.POISE_LAYER,
                MotherOfStonesGuardModel::createPoise);
    }

    private MotherOfStonesClient() {}
}
