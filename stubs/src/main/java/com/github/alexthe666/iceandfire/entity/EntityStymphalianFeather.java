// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityStymphalianFeather), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class EntityStymphalianFeather extends AbstractArrow {
    public EntityStymphalianFeather(EntityType<? extends EntityStymphalianFeather> type, Level level) {
        super(type, level);
    }

    public EntityStymphalianFeather(EntityType<? extends EntityStymphalianFeather> type, Level level, LivingEntity shooter) {
        super(type, shooter, level);
    }

}
