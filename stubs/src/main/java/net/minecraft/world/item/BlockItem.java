// Stand-in of Minecraft 1.20.1 (net.minecraft.world.item.BlockItem), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/**
 * Places nothing when used, unlike Minecraft's block item.
 */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() {
        return block;
    }

    /** A block item is named as its block. */
    @Override
    public String m_5524_() {
        return block.m_7705_();
    }
}
