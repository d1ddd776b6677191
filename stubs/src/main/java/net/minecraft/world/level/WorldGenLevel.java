// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.WorldGenLevel), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long m_7328_();
}
