// Stand-in of Minecraft 1.20.1 (net.minecraft.server.level.WorldGenRegion), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The chunk being generated, seen as a level (reads outside it go to the level). */
public class WorldGenRegion implements net.minecraft.world.level.WorldGenLevel {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(ServerLevel level, ChunkAccess center) { this.level = level; this.center = center; }

    private boolean inside(BlockPos pos) { return pos.m_123341_() >> 4 == center.m_7697_().f_45578_ && pos.m_123343_() >> 4 == center.m_7697_().f_45579_; }
    @Override public BlockState m_8055_(BlockPos pos) { return inside(pos) ? center.m_8055_(pos) : level.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return inside(pos) ? center.m_7702_(pos) : null; }
    /**
     * Writes outside the one center chunk fail here; Minecraft's region also writes to chunks
     * around it within its radius.
     */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return inside(pos) && center.m_6978_(pos, state, false) != null; }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3); }
    /**
     * Every light read gives 15 here, where Minecraft reads the level's light engine.
     */
    @Override public int m_45517_(LightLayer layer, BlockPos pos) { return 15; }
    @Override public int m_141928_() { return level.m_141928_(); }
    @Override public int m_141937_() { return level.m_141937_(); }
    @Override public boolean m_5776_() { return false; }
    @Override public RandomSource m_213780_() { return level.m_213780_(); }
    @Override public long m_46467_() { return level.m_46467_(); }
    @Override public ServerLevel m_6018_() { return level; }
    @Override public long m_7328_() { return level.m_7328_(); }
}
