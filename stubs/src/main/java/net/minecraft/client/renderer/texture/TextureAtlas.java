// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureAtlas), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation f_118259_ = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public TextureAtlasSprite m_118316_(ResourceLocation name) {
        // Unknown names get a new full 0–1 UV sprite here; Minecraft returns its missing sprite.
        return sprites.computeIfAbsent(name, TextureAtlasSprite::new);
    }

    public ResourceLocation m_118330_() {
        return location;
    }
}
