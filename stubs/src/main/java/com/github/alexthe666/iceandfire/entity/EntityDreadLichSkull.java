// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDreadLichSkull), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class EntityDreadLichSkull extends AbstractArrow {
    public EntityDreadLichSkull(EntityType<? extends EntityDreadLichSkull> type, Level level) {
        super(type, level);
    }

    public EntityDreadLichSkull(EntityType<? extends EntityDreadLichSkull> type, Level level, LivingEntity shooter, double damage) {
        super(type, shooter, level);
        m_36781_(damage);
    }

}
