// Stand-in of another mod (com.legacy.rediscovered.entity.AbstractSteveEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AbstractSteveEntity extends Monster {
    public AbstractSteveEntity(EntityType<? extends AbstractSteveEntity> type, Level level) {
        super(type, level);
    }

}
