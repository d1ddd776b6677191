// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.storage.loot.LootParams), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder {
    }
}
