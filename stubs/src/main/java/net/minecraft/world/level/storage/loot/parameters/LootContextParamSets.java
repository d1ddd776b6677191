// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParamSets), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet f_81416_ = new LootContextParamSet();
    public static final LootContextParamSet f_81417_ = new LootContextParamSet();
}
