// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Adds only a stored enraged flag to SauropodBaseEntity.
 */
public class LuxtructosaurusEntity extends SauropodBaseEntity {
    public LuxtructosaurusEntity(EntityType<? extends LuxtructosaurusEntity> type, Level level) {
        super(type, level);
    }
    private boolean enraged;
    public void setEnraged(boolean value) {
        this.enraged = value;
    }
}
