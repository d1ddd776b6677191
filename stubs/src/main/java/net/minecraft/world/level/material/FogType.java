// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.material.FogType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE;
}
