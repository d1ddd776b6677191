// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.NaturalSpawner), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.state.BlockState;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    /** Whether a mob of the type could spawn at pos: on the ground over a sturdy top, in water, or anywhere free. */
    public static boolean m_47051_(SpawnPlacements.Type placement, LevelReader level, BlockPos pos, EntityType<?> type) {
        String kind = String.valueOf(placement);
        if (kind.equals("NO_RESTRICTIONS")) return true;
        if (level.m_151570_(pos)) return false;
        BlockState at = level.m_8055_(pos), above = level.m_8055_(pos.m_7494_());
        if (kind.equals("IN_WATER")) return at.m_60819_().m_205070_(FluidTags.f_13131_) && !above.m_60838_(level, pos.m_7494_());
        BlockPos belowPos = pos.m_7495_();
        BlockState below = level.m_8055_(belowPos);
        // Unlike the game, this skips the world border and entity type checks, sends lava
        // placement to this ground test and rejects any block with collision.
        return below.m_60783_(level, belowPos, Direction.UP) && free(level, pos, at) && free(level, pos.m_7494_(), above);
    }

    private static boolean free(LevelReader level, BlockPos pos, BlockState s) {
        return s.m_60812_(level, pos).m_83281_() && s.m_60819_().m_76178_();
    }
}
