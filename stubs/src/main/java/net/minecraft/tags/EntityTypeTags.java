// Stand-in of Minecraft 1.20.1 (net.minecraft.tags.EntityTypeTags), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.tags;

import net.minecraft.core.HolderTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class EntityTypeTags {
    public static final TagKey<EntityType<?>> f_273841_ = create("fall_damage_immune", "iron_golem", "snow_golem", "shulker", "allay", "bat", "bee", "blaze", "cat", "chicken", "ghast", "phantom", "magma_cube", "ocelot", "parrot", "wither");

    /** A vanilla tag holding the named minecraft entries. */
    private static TagKey<EntityType<?>> create(String name, String... members) {
        TagKey<EntityType<?>> tag = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("minecraft", name));
        // Members are fixed here when the class loads; the game fills tags from data pack files on
        // reload.
        for (String member : members) HolderTags.hostAdd(tag, new ResourceLocation("minecraft", member));
        return tag;
    }
}
