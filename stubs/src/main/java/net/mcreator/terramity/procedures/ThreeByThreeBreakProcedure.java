// Stand-in of another mod (net.mcreator.terramity.procedures.ThreeByThreeBreakProcedure), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.terramity.procedures;

import net.minecraft.world.level.Level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;

import net.minecraft.server.level.ServerLevel;

public class ThreeByThreeBreakProcedure {
    /** Breaks the 3x3x3 blocks around the spot, dropping them. */
    public static void execute(Level world, double x, double y, double z) {
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-1, -1, -1), center.m_7918_(1, 1, 1))) {
            if (!world.m_8055_(pos).m_60795_() && world.m_8055_(pos).m_60800_(world, pos) >= 0) {
                world.m_46961_(pos, true);
            }
        }
    }
}
