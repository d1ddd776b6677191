// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.util.MovingBlockData), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves.server.entity.util;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block carried by a moving block entity: its state, shape, offset and block entity data. */
public class MovingBlockData {
    private final BlockState state;
    private final VoxelShape shape;
    private final BlockPos offset;
    @Nullable
    private final CompoundTag blockData;

    public MovingBlockData(BlockState state, VoxelShape shape, BlockPos offset, @Nullable CompoundTag blockData) {
        this.state = state;
        this.shape = shape;
        this.offset = offset;
        this.blockData = blockData;
    }

    public BlockState getState() {
        return state;
    }

    public VoxelShape getShape() {
        return shape;
    }

    public BlockPos getOffset() {
        return offset;
    }

    @Nullable
    public CompoundTag getBlockData() {
        return blockData;
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("BlockState", NbtUtils.m_129202_(state));
        tag.m_128405_("OffsetX", offset.m_123341_());
        tag.m_128405_("OffsetY", offset.m_123342_());
        tag.m_128405_("OffsetZ", offset.m_123343_());
        if (blockData != null) tag.m_128365_("BlockData", blockData);
        return tag;
    }
}
