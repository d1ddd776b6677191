// Stand-in of Minecraft 1.20.1 (net.minecraft.server.packs.resources.ResourceManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
