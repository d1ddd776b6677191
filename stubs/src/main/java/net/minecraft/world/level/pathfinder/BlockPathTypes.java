// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.BlockPathTypes), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.pathfinder;

/**
 * Just five of the game's types.
 */
public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WATER, LAVA;
}
