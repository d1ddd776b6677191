// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.aqua_quake_beam.AquaQuakeBeamEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.projectiles.aqua_quake_beam;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Removed on the server once its age passes the duration; unlike the mod's beam, this stub hurts
 * nothing and ignores range, width and spin.
 */
public class AquaQuakeBeamEntity extends Projectile {
    public AquaQuakeBeamEntity(EntityType<? extends AquaQuakeBeamEntity> type, Level level) {
        super(type, level);
    }

    private float damage;
    private float hpDamage;
    private int duration;

    public AquaQuakeBeamEntity(EntityType<? extends AquaQuakeBeamEntity> type, Level level, LivingEntity owner, double x, double y, double z, float yaw, float pitch, int duration, float range, float width, float spin) {
        this(type, level);
        m_5602_(owner);
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
        this.duration = duration;
    }

    public float getDamage() {
        return damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public void setHpDamage(float hpDamage) {
        this.hpDamage = hpDamage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_19797_ > duration) m_146870_();
    }

}
