// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.SpawnPlacements), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

public class SpawnPlacements {
    public enum Type {
        ON_GROUND, IN_WATER, NO_RESTRICTIONS, IN_LAVA;
    }
}
