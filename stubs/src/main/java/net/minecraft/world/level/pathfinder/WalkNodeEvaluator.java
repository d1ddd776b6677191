// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.pathfinder.WalkNodeEvaluator), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Classifies only by fluid tag, collision shape and the block below, where the game also checks
 * doors, fences, fire and damaging neighbours.
 */
public class WalkNodeEvaluator {
    /** What a walker finds at pos: blocked by a solid block, water or lava, walkable over a solid floor, or open air. */
    public static BlockPathTypes m_77604_(BlockGetter level, BlockPos.MutableBlockPos pos) {
        BlockPathTypes here = type(level, pos);
        if (here != BlockPathTypes.OPEN) return here;
        BlockPos below = pos.m_7495_();
        BlockPathTypes under = type(level, below);
        return under == BlockPathTypes.BLOCKED ? BlockPathTypes.WALKABLE : BlockPathTypes.OPEN;
    }

    private static BlockPathTypes type(BlockGetter level, BlockPos pos) {
        BlockState s = level.m_8055_(pos);
        if (s.m_60819_().m_205070_(FluidTags.f_13131_)) return BlockPathTypes.WATER;
        if (s.m_60819_().m_205070_(FluidTags.f_13132_)) return BlockPathTypes.LAVA;
        return s.m_60812_(level, pos).m_83281_() ? BlockPathTypes.OPEN : BlockPathTypes.BLOCKED;
    }
}
