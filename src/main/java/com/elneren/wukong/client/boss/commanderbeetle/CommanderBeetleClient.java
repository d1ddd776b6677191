/*
 * Hooks the commander beetle's client rendering into the mod event bus, on the client only. Four
 * entity types get renderer factories, and only two layer definitions are registered, for the boss
 * and student models.
 */
package com.elneren.wukong.client.boss.commanderbeetle;

import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class CommanderBeetleClient {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registry entry is resolved with get() while the event runs, not when the class
        // loads.
        event.registerEntityRenderer(CommanderBeetleRegistry.BOSS.get(),
                CommanderBeetleRenderer::new);
        event.registerEntityRenderer(CommanderBeetleRegistry.STUDENT.get(),
                CommanderBeetleStudentRenderer::new);
        event.registerEntityRenderer(CommanderBeetleRegistry.WIND_BLADE.get(),
                CommanderBeetleWindBladeRenderer::new);
        event.registerEntityRenderer(CommanderBeetleRegistry.DART.get(),
                CommanderBeetleDartRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CommanderBeetleModel.LAYER,
                CommanderBeetleModel::createLayer);
        event.registerLayerDefinition(CommanderBeetleStudentModel.LAYER,
                CommanderBeetleStudentModel::createLayer);
    }

    private CommanderBeetleClient() {}
}
