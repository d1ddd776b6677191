// Stand-in of Minecraft 1.20.1 (net.minecraft.client.renderer.texture.TextureManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    public AbstractTexture m_118506_(ResourceLocation path) {
        // Nothing is loaded; paths under textures/atlas/ get an empty atlas.
        return byPath.computeIfAbsent(path, p -> p.m_135815_().startsWith("textures/atlas/") ? new TextureAtlas(p) : new SimpleTexture());
    }

    private static final class SimpleTexture extends AbstractTexture {
    }
}
