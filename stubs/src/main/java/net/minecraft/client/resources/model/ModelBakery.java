// Stand-in of Minecraft 1.20.1 (net.minecraft.client.resources.model.ModelBakery), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

public class ModelBakery {
    public static final Material f_119219_ = new Material(TextureAtlas.f_118259_, ResourceLocation.withDefaultNamespace("block/fire_0"));
    public static final Material f_119220_ = new Material(TextureAtlas.f_118259_, ResourceLocation.withDefaultNamespace("block/fire_1"));
}
