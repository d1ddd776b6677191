// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.zaevorath_head.ZaevorathHeadEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.zaevorath_head;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ZaevorathHeadEntity extends Projectile {
    public ZaevorathHeadEntity(EntityType<? extends ZaevorathHeadEntity> type, Level level) {
        super(type, level);
    }

}
