// Stand-in of Minecraft 1.20.1 (net.minecraft.client.resources.model.ModelManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    private final Map<ResourceLocation, TextureAtlas> atlases = new HashMap<>();
    private final Map<ResourceLocation, BakedModel> models = new HashMap<>();

    public TextureAtlas m_119428_(ResourceLocation location) {
        return atlases.computeIfAbsent(location, TextureAtlas::new);
    }

    public BakedModel getModel(ResourceLocation location) {
        // Any name gets a cube with a same-named sprite; Forge returns the missing model.
        return models.computeIfAbsent(location, l -> BakedModel.hostCube(m_119428_(TextureAtlas.f_118259_).m_118316_(l)));
    }
}
