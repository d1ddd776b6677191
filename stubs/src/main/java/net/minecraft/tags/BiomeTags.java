// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.BiomeTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public class BiomeTags {
    public static final TagKey<Biome> f_263828_ = create("snow_golem_melts", "badlands", "basalt_deltas", "crimson_forest", "desert", "eroded_badlands", "nether_wastes", "savanna", "savanna_plateau", "soul_sand_valley", "warped_forest", "windswept_savanna", "wooded_badlands");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<Biome> create(String name, String... members) {
        TagKey<Biome> tag = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
