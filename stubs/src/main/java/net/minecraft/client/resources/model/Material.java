// Stand-in of Minecraft 1.20.1 (net.minecraft.client.resources.model.Material), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.resources.model;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    public ResourceLocation m_119193_() {
        return atlasLocation;
    }

    public ResourceLocation m_119203_() {
        return texture;
    }

    public TextureAtlasSprite m_119204_() {
        return Minecraft.m_91087_().m_91304_().m_119428_(atlasLocation).m_118316_(texture);
    }
}
