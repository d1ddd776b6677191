// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.LevelReader), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();
}
