// Stand-in of Minecraft 1.20.1 (com.mojang.blaze3d.shaders.FogShape), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER;
}
