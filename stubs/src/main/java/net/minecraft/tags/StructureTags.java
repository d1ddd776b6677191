// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.StructureTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public class StructureTags {
    public static final TagKey<Structure> f_215883_ = create("on_treasure_maps", "buried_treasure");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<Structure> create(String name, String... members) {
        TagKey<Structure> tag = TagKey.m_203882_(Registries.f_256944_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
