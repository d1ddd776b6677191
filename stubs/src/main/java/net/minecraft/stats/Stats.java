// Stand-in of Minecraft 1.20.1 (net.minecraft.stats.Stats), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public class Stats {
    public static final StatType<Item> f_12982_ = new StatType<>("used", BuiltInRegistries.f_257033_);
}
