// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityHydraBreath), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.iceandfire.entity.util.IDragonProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;

public class EntityHydraBreath extends AbstractHurtingProjectile implements IDragonProjectile {
    public EntityHydraBreath(EntityType<? extends EntityHydraBreath> type, Level level) {
        super(type, level);
    }

    public EntityHydraBreath(EntityType<? extends EntityHydraBreath> type, Level level, double x, double y, double z, double accelX, double accelY, double accelZ) {
        super(type, x, y, z, accelX, accelY, accelZ, level);
    }

}
