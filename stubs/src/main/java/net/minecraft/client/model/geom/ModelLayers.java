// Stand-in of Minecraft 1.20.1 (net.minecraft.client.model.geom.ModelLayers), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only five of the real constants; register here keeps no duplicate-checked set of all layers.
 */
public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = register("player");
    public static final ModelLayerLocation f_171164_ = register("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = register("player", "outer_armor");
    public static final ModelLayerLocation f_171166_ = register("player_slim");
    public static final ModelLayerLocation f_171221_ = register("wolf");

    private static ModelLayerLocation register(String path) {
        return register(path, "main");
    }

    private static ModelLayerLocation register(String path, String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(path), layer);
    }
}
