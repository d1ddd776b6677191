// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.waning_moon.WaningMoonEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.waning_moon;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class WaningMoonEntity extends Projectile {
    public WaningMoonEntity(EntityType<? extends WaningMoonEntity> type, Level level) {
        super(type, level);
    }
    private LivingEntity target;
    public void setTarget(LivingEntity livingEntity) {
        this.target = livingEntity;
    }
    private float boltDamage;
    private float boltHpDamage;
    public void setBoltDamage(float value) {
        this.boltDamage = value;
    }
    public void setBoltHpDamage(float value) {
        this.boltHpDamage = value;
    }
}
