// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.NoiseColumn), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) { this.minY = minY; this.column = column; }

    public BlockState m_183556_(int y) {
        int i = y - minY;
        return i >= 0 && i < column.length ? column[i] : Blocks.f_50016_.m_49966_();
    }
}
