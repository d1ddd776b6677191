// Stand-in of Minecraft 1.20.1 (net.minecraft.world.Difficulty), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int m_19028_() { return ordinal(); }
    public String m_19036_() { return name().toLowerCase(java.util.Locale.ROOT); }
    public static Difficulty m_19029_(int id) { return values()[id % values().length]; }
}
