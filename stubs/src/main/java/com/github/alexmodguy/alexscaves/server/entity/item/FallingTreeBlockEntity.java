// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.FallingTreeBlockEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FallingTreeBlockEntity extends AbstractMovingBlockEntity {
    private Direction fallDirection = Direction.NORTH;

    public FallingTreeBlockEntity(EntityType<? extends FallingTreeBlockEntity> type, Level level) {
        super(type, level);
    }

    public Direction getFallDirection() {
        return fallDirection;
    }

    public void setFallDirection(Direction fallDirection) {
        this.fallDirection = fallDirection;
    }
}
