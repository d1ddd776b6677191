// Stand-in of Minecraft 1.20.1 (net.minecraft.world.Difficulty), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int m_19028_() { return ordinal(); }
}
