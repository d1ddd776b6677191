// Stand-in of another mod (com.benji.netherman.block.entity.GrandDoorBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GrandDoorBlockEntity extends BlockEntity {
    public GrandDoorBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }
    public void togglePermanent() {
        this.open = !open;
    }
    public int bossCooldown;

    private boolean open;

    public boolean isOpen() {
        return open;
    }
}
