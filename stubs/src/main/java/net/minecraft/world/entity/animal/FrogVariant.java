// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.animal.FrogVariant), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.animal;

import net.minecraft.resources.ResourceLocation;

/**
 * Only two variants exist here; Minecraft also has a cold one.
 */
public record FrogVariant(ResourceLocation f_218183_) {
    public static final FrogVariant f_218186_ = new FrogVariant(new ResourceLocation("minecraft", "textures/entity/frog/temperate_frog.png"));
    public static final FrogVariant f_218187_ = new FrogVariant(new ResourceLocation("minecraft", "textures/entity/frog/warm_frog.png"));
}
