// Stand-in of Minecraft 1.20.1 (net.minecraft.core.Direction), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.core;

public enum Direction {
    DOWN, EAST, NORTH, SOUTH, UP;
    public enum Axis {
        XP, YP;
    }
    public enum Plane {
        HORIZONTAL;
    }
}
