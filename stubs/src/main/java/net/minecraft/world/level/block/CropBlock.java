// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.CropBlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class CropBlock extends BushBlock implements BonemealableBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(Properties properties) { super(properties); }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
    public int m_7419_() { return 7; }
    public int m_52305_(BlockState state) { return state.m_61143_(f_52244_); }
    /**
     * Here an out-of-range age is clamped to 0..7, so 9 gives age 7; the game's method sets the
     * age as given.
     */
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(f_52244_, Math.max(0, Math.min(age, m_7419_()))); }
    public boolean m_52307_(BlockState state) { return m_52305_(state) >= m_7419_(); }
    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean client) { return !m_52307_(state); }
    @Override public boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state) { return true; }
    @Override public void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state) {
        level.m_7731_(pos, m_52289_(m_52305_(state) + 2 + random.m_188503_(4)), 2);
    }
}
