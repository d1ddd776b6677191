// Stand-in of another mod (com.legacy.rediscovered.entity.pigman.GuardPigmanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.pigman;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GuardPigmanEntity extends PigmanEntity {
    public GuardPigmanEntity(EntityType<? extends GuardPigmanEntity> type, Level level) {
        super(type, level);
    }
    private int convertTime;
    public void setConvertTime(int value) {
        this.convertTime = value;
    }
}
