// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.BuiltInLootTables), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

/**
 * Only one of the game's tables.
 */
public class BuiltInLootTables {
    public static final ResourceLocation f_78738_ = new ResourceLocation("minecraft", "gameplay/piglin_bartering");
}
