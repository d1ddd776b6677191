// Stand-in of another mod (com.gametechbc.traveloptics.entity.projectiles.supernova.supermassive_black_hole.SupermassiveBlackHoleEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.projectiles.supernova.supermassive_black_hole;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class SupermassiveBlackHoleEntity extends Projectile {
    public SupermassiveBlackHoleEntity(EntityType<? extends SupermassiveBlackHoleEntity> type, Level level) {
        super(type, level);
    }

}
