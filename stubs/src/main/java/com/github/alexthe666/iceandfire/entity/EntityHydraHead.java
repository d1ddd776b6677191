// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityHydraHead), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityHydraHead extends Entity {
    public EntityHydraHead(EntityType<? extends EntityHydraHead> type, Level level) {
        super(type, level);
    }

}
