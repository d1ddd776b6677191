// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.chunk.LevelChunk), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) { super(pos, level); this.level = level; }

    public Map<net.minecraft.core.BlockPos, BlockEntity> m_62954_() { return f_187610_; }
}
