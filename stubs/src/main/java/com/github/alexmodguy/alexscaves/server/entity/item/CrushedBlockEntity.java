// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.CrushedBlockEntity), for building and running the mod without the real product: only what the Wukong mod uses.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CrushedBlockEntity extends AbstractMovingBlockEntity {
    private float dropChance;

    public CrushedBlockEntity(EntityType<? extends CrushedBlockEntity> type, Level level) {
        super(type, level);
    }

    public float getDropChance() {
        return dropChance;
    }

    public void setDropChance(float dropChance) {
        this.dropChance = dropChance;
    }
}
