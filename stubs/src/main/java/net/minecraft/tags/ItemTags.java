// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.ItemTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> f_13161_ = create("arrows", "arrow", "tipped_arrow", "spectral_arrow");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<Item> create(String name, String... members) {
        TagKey<Item> tag = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }

    public static TagKey<Item> create(ResourceLocation location) {
        return TagKey.m_203882_(Registries.f_256913_, location);
    }
}
