// Stand-in of another mod (com.legacy.rediscovered.block.BaseFakeFireBlock), for building and running the mod without the real product: only what the Wukong mod uses.
package com.legacy.rediscovered.block;

import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Fire that burns nothing away. */
public class BaseFakeFireBlock extends BaseFireBlock {
    public BaseFakeFireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
