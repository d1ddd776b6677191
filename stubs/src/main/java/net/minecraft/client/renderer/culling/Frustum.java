// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.culling.Frustum), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
