// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.TurtleEggBlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class TurtleEggBlock extends Block {
    public static final IntegerProperty f_57754_ = IntegerProperty.m_61631_("eggs", 1, 4);

    public TurtleEggBlock(Properties properties) { super(properties); }

    /** Whether the block under pos is sand, where eggs hatch. */
    public static boolean m_57762_(BlockGetter level, BlockPos pos) {
        BlockState below = level.m_8055_(pos.m_7495_());
        // Here only these two sand blocks count; the game checks the sand block tag.
        return below.m_60713_(Blocks.f_49992_) || below.m_60713_(Blocks.f_49993_);
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_57754_); }
}
