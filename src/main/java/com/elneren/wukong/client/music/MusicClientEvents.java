package com.elneren.wukong.client.music;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Resource-pack switches clear the caches resolved from them, so a file
 * existing or not follows whatever the active pack contains.
 */
@Mod.EventBusSubscriber(modid = "wukong", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MusicClientEvents {
    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Runs on every client resource reload, so file lookups are rebuilt from the packs now
        // loaded rather than kept from before.
        event.registerReloadListener((ResourceManagerReloadListener) resources -> MusicFiles.forget());
    }

    private MusicClientEvents() {
    }
}
