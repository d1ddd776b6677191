// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.FluidTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = create("water", "water", "flowing_water");
    public static final TagKey<Fluid> f_13132_ = create("lava", "lava", "flowing_lava");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<Fluid> create(String name, String... members) {
        TagKey<Fluid> tag = TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
