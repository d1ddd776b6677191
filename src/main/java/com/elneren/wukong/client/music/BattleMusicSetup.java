package com.elneren.wukong.client.music;

import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Setup for the boss music client: registers the client music config and
 * installs the music log filter.
 */
public final class BattleMusicSetup {
    /**
     * CLIENT type, so these settings live on each client and are not taken from a server.
     */
    public static void init(FMLJavaModLoadingContext ctx) {
        ctx.registerConfig(ModConfig.Type.CLIENT, MusicConfig.SPEC);
        MusicLogFilter.install();
    }

    private BattleMusicSetup() {
    }
}
