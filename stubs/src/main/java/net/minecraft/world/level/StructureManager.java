// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.StructureManager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

/** Structure starts and references: the stand-in places no structures. */
public class StructureManager {
}
