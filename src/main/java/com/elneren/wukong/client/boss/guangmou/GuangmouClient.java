/*
 * Registers, on the mod event bus and only on the client side, the renderers for three entity
 * types and the layer definitions of GuangmouModel and GuangmouSnakeModel.
 */
package com.elneren.wukong.client.boss.guangmou;

import com.elneren.wukong.boss.guangmou.GuangmouRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GuangmouClient {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The raw EntityType cast drops the registry object's type parameter so that the generic
        // registerEntityRenderer accepts the constructor reference.
        event.registerEntityRenderer((EntityType) GuangmouRegistry.BOSS.get(), GuangmouRenderer::new);
        event.registerEntityRenderer((EntityType) GuangmouRegistry.SPELL.get(), GuangmouSpellRenderer::new);
        event.registerEntityRenderer((EntityType) GuangmouRegistry.SNAKE.get(), GuangmouSnakeRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each LAYER location is paired with its model's createLayer factory; no layer is
        // registered here for GuangmouSpellRenderer.
        event.registerLayerDefinition(GuangmouModel.LAYER, GuangmouModel::createLayer);
        event.registerLayerDefinition(GuangmouSnakeModel.LAYER, GuangmouSnakeModel::createLayer);
    }

    /**
     * Has only static handlers, so it is never instantiated.
     */
    private GuangmouClient() {
    }

}
