// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_ball.CatalyticBallEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.catalytic_ball;

import com.gametechbc.traveloptics.init.TravelopticsEntities;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Unlike the mod's ball, this stub only stores its settings: it never explodes, deals damage or
 * shakes the screen.
 */
public class CatalyticBallEntity extends Projectile {
    public CatalyticBallEntity(EntityType<? extends CatalyticBallEntity> type, Level level) {
        super(type, level);
    }

    public CatalyticBallEntity(Level level, LivingEntity owner) {
        this(TravelopticsEntities.CATALYTIC_BALL.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private float explosionRadius;
    private float scale;
    private boolean screenshake;
    public void setExplosionRadius(float value) {
        this.explosionRadius = value;
    }
    public void setScale(float value) {
        this.scale = value;
    }
    public void setScreenshake(boolean value) {
        this.screenshake = value;
    }
    private float damage;
    private int element;
    private float hpDamage;
    public void setDamage(float value) {
        this.damage = value;
    }
    public void setElement(int value) {
        this.element = value;
    }
    public void setHpDamage(float value) {
        this.hpDamage = value;
    }
}
