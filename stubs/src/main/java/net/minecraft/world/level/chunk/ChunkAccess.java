// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.chunk.ChunkAccess), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A 16-wide column of blocks, stored in 16x16x16 sections made when first written (unwritten places are air, or the chunk's base layers). */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_;
    private final LevelHeightAccessor heights;
    private final Map<Integer, BlockState[]> sections = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> f_187610_ = new LinkedHashMap<>();
    private java.util.function.IntFunction<BlockState> base;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heights) { this.f_187604_ = pos; this.heights = heights; }

    public ChunkPos m_7697_() { return f_187604_; }
    @Override public int m_141928_() { return heights.m_141928_(); }
    @Override public int m_141937_() { return heights.m_141937_(); }

    @Override public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        BlockState[] s = sections.get(pos.m_123342_() >> 4);
        BlockState state = s == null ? null : s[index(pos)];
        if (state != null) return state;
        return base == null ? Blocks.f_50016_.m_49966_() : base.apply(pos.m_123342_());
    }

    /** The block of every unwritten place by height (a flat world's layers), so flat chunks need no storage. */ // host
    public void hostSetBase(java.util.function.IntFunction<BlockState> base) { this.base = base; }

    /** Sets the block, returning the old state, or null when nothing changed. */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean moving) {
        if (m_151570_(pos)) return null;
        BlockState old = m_8055_(pos);
        if (old == state) return null;
        // Only stores the state, with no heightmap, light or block-entity update and no place or
        // remove hooks, all of which Minecraft's level chunk does.
        sections.computeIfAbsent(pos.m_123342_() >> 4, k -> new BlockState[4096])[index(pos)] = state;
        return old;
    }

    @Override public BlockEntity m_7702_(BlockPos pos) { return f_187610_.get(pos); }
    public void m_142169_(BlockEntity be) { f_187610_.put(be.m_58899_(), be); }

    private static int index(BlockPos pos) { return (pos.m_123342_() & 15) << 8 | (pos.m_123343_() & 15) << 4 | (pos.m_123341_() & 15); }
}
