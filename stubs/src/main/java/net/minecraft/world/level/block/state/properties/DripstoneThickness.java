// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.properties.DripstoneThickness), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state.properties;

/**
 * Lacks Minecraft's serialized names.
 */
public enum DripstoneThickness {
    TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE;
}
