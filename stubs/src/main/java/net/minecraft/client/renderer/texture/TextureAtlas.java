// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureAtlas), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.texture;

public class TextureAtlas {
}
