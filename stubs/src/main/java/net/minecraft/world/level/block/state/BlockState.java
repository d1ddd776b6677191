// Stand-in of Minecraft 1.20.1 (net.minecraft.world.level.block.state.BlockState), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.level.block.state;

import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockState extends BlockBehaviour.BlockStateBase {
    BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); }
}
