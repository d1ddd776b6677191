// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.levelgen.Heightmap), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        CORE, GLOW, MOTION_BLOCKING_NO_LEAVES, PUFF, SOFT, SPRAY, TINT, VEIL, WORLD_SURFACE;
    }
}
