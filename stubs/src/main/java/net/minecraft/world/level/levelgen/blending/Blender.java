// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.levelgen.blending.Blender), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
    private static final Blender EMPTY = new Blender();

    public static Blender m_190153_() { return EMPTY; }
}
