// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.BeehiveBlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class BeehiveBlock extends Block {
    public static final IntegerProperty f_49564_ = IntegerProperty.m_61631_("honey_level", 0, 5);

    public BeehiveBlock(Properties properties) { super(properties); }

    /**
     * Only the honey level here; the game's hive also has a facing property.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_49564_); }
}
