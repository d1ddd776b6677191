// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.LevelAccessor), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    RandomSource m_213780_();
    long m_46467_();
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    boolean m_7471_(BlockPos pos, boolean moving);
}
