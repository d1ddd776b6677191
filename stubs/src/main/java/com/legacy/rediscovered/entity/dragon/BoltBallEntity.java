// Stand-in of another mod (com.legacy.rediscovered.entity.dragon.BoltBallEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.dragon;

import com.legacy.rediscovered.registry.RediscoveredEntityTypes;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class BoltBallEntity extends Projectile {
    public BoltBallEntity(EntityType<? extends BoltBallEntity> type, Level level) {
        super(type, level);
    }

    public BoltBallEntity(Level level, LivingEntity owner, @Nullable Entity target) {
        this(RediscoveredEntityTypes.BOLT_BALL.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
        this.target = target;
    }
    public int timeUntilBlast;

    @Nullable
    private Entity target;
}
