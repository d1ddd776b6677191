// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.GameType), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean m_46407_() { return this == CREATIVE; }
    public boolean m_46408_() { return this == SURVIVAL || this == ADVENTURE; }
}
