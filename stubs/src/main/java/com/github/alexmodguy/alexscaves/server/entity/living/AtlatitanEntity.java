// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AtlatitanEntity extends SauropodBaseEntity {
    public AtlatitanEntity(EntityType<? extends AtlatitanEntity> type, Level level) {
        super(type, level);
    }

}
