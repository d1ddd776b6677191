// Stand-in of another mod (com.legacy.rediscovered.entity.ZombiePigmanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class ZombiePigmanEntity extends Monster {
    public ZombiePigmanEntity(EntityType<? extends ZombiePigmanEntity> type, Level level) {
        super(type, level);
    }

}
