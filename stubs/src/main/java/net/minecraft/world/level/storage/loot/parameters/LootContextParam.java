// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParam), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

public class LootContextParam<T> {
    private final ResourceLocation name;

    public LootContextParam(ResourceLocation name) { this.name = name; }

    public ResourceLocation m_81284_() { return name; }
}
