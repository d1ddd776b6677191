// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.block.blockentity.NuclearSirenBlockEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.block.blockentity;

import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Passes a null block entity type to its parent, where the real class passes its own registered
 * type.
 */
public class NuclearSirenBlockEntity extends BlockEntity {
    public NuclearSirenBlockEntity(BlockPos pos, BlockState state) {
        super(null, pos, state);
    }
    private NucleeperEntity nearestNuclearBomb;
    public void setNearestNuclearBomb(NucleeperEntity nucleeperEntity) {
        this.nearestNuclearBomb = nucleeperEntity;
    }
}
