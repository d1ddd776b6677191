// Stand-in of Minecraft 1.20.1 (net.minecraft.client.multiplayer.PlayerInfo), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.multiplayer;

import java.util.UUID;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final UUID id;

    public PlayerInfo(UUID id) {
        this.id = id;
    }

    /**
     * Always the default skin; Minecraft's uses the player's own once loaded.
     */
    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(id);
    }

    public String m_105336_() {
        return DefaultPlayerSkin.m_118629_(id);
    }
}
