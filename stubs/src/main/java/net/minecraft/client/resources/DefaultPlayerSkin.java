// Stand-in of Minecraft 1.20.1 (net.minecraft.client.resources.DefaultPlayerSkin), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = ResourceLocation.withDefaultNamespace("textures/entity/player/slim/alex.png");

    public static ResourceLocation m_118627_(UUID uuid) {
        return "slim".equals(m_118629_(uuid)) ? ALEX : STEVE;
    }

    public static String m_118629_(UUID uuid) {
        // Only Steve or Alex here; Minecraft picks among more default skins by the hash.
        return (uuid.hashCode() & 1) == 1 ? "slim" : "default";
    }
}
