// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.border.WorldBorder), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The world border: fixed at vanilla's default size. */
public class WorldBorder {
    public static final WorldBorder DEFAULT = new WorldBorder();
    private static final double HALF = 2.9999984E7;

    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() + 1 > -HALF && pos.m_123341_() < HALF && pos.m_123343_() + 1 > -HALF && pos.m_123343_() < HALF;
    }
}
