// Stand-in of another mod (com.benji.netherman.block.entity.MazeDoorBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MazeDoorBlockEntity extends BlockEntity {
    public MazeDoorBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }
    /** Opens the door for a while. */
    public void openTemporary() {
        this.openTicks = 100;
    }

    private int openTicks;

    public boolean isOpen() {
        return openTicks > 0;
    }
}
