// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.NuclearBombEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class NuclearBombEntity extends Entity {
    public NuclearBombEntity(EntityType<? extends NuclearBombEntity> type, Level level) {
        super(type, level);
    }
    /**
     * Only stored; unlike Alex's Caves, this bomb never detonates.
     */
    private int time;
    public void setTime(int value) {
        this.time = value;
    }
}
