// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDreadHorse), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDreadHorse extends EntityDreadMob {
    public EntityDreadHorse(EntityType<? extends EntityDreadHorse> type, Level level) {
        super(type, level);
    }

}
