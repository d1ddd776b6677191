// Stand-in of Forge (net.minecraftforge.common.ForgeSpawnEggItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraftforge.common;

public class ForgeSpawnEggItem {
}
