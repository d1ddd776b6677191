// Stand-in of Minecraft 1.20.1 (com.mojang.math.Axis), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.math;

public enum Axis {
    XP, YP;
}
