/*
 * Runs only on the client for the stone weapons and listens on the mod event bus. When entity
 * renderers are registered, it binds the lava burst, spike wave and mallet head entity types to
 * their renderers. It also exposes the client's local player.
 */
package com.elneren.wukong.client.weapon.stone;

import com.elneren.wukong.weapon.stone.StoneStaves;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class StoneClient {

    private StoneClient() {}

    /**
     * Returns the client's current local player, which can be null, for example before a world is
     * joined.
     */
    @Nullable
    public static Player localPlayer() {
        return Minecraft.m_91087_().f_91074_;
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each registration pairs an entity type with a renderer constructor called with the
        // renderer context.
        event.registerEntityRenderer(StoneStaves.LAVA_BURST.get(), LavaBurstRenderer::new);
        event.registerEntityRenderer(StoneStaves.QING_SPIKES.get(), QingSpikesRenderer::new);
        event.registerEntityRenderer(StoneStaves.QING_HEAD.get(), QingHeadRenderer::new);

    }
}
