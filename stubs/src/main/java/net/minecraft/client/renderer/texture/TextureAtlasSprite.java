// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureAtlasSprite), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;
    private final float u0, u1, v0, v1;

    public TextureAtlasSprite(ResourceLocation name) {
        // Spans the whole texture on both axes; a real atlas sprite covers only its own region.
        this(name, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    public TextureAtlasSprite(ResourceLocation name, float u0, float u1, float v0, float v1) {
        this.name = name;
        this.u0 = u0;
        this.u1 = u1;
        this.v0 = v0;
        this.v1 = v1;
    }

    public float m_118409_() {
        return u0;
    }

    public float m_118410_() {
        return u1;
    }

    public float m_118411_() {
        return v0;
    }

    public float m_118412_() {
        return v1;
    }

    public ResourceLocation hostName() { // host
        return name;
    }
}
