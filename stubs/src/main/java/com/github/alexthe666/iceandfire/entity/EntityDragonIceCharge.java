// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDragonIceCharge), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDragonIceCharge extends EntityDragonCharge {
    public EntityDragonIceCharge(EntityType<? extends EntityDragonIceCharge> type, Level level) {
        super(type, level);
    }

    public EntityDragonIceCharge(EntityType<? extends EntityDragonIceCharge> type, Level level, double x, double y, double z, double accelX, double accelY, double accelZ) {
        super(type, x, y, z, accelX, accelY, accelZ, level);
    }

}
