// Stand-in of another mod (com.gametechbc.traveloptics.entity.projectiles.void_slash.VoidSlashProjectile), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.projectiles.void_slash;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;

import com.gametechbc.traveloptics.init.TravelopticsEntities;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.phys.Vec3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class VoidSlashProjectile extends Projectile {
    public VoidSlashProjectile(EntityType<? extends VoidSlashProjectile> type, Level level) {
        super(type, level);
    }

    public VoidSlashProjectile(Level level, LivingEntity owner) {
        this(TravelopticsEntities.VOID_SLASH_PROJECTILE.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_146892_());
    }
    private boolean cross;
    private float damage;
    private float lifestealPercent;
    public float getLifestealPercent() {
        return lifestealPercent;
    }
    public void setCross(boolean value) {
        this.cross = value;
    }
    public void setDamage(float value) {
        this.damage = value;
    }
    public void setLifestealPercent(float value) {
        this.lifestealPercent = value;
    }
    public void shoot(Vec3 motion) {
        m_20256_(motion);
    }

    /** Flies straight; hurts the first entity it meets and heals its owner by the lifesteal share. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > 100) {
            m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        if (!m_9236_().f_46443_) {
            for (Entity hit : m_9236_().m_6249_(this, m_20191_().m_82369_(motion).m_82400_(0.5), this::m_5603_)) {
                hostImpact(new EntityHitResult(hit));
                if (m_213877_()) return;
            }
        }
        m_146884_(m_20182_().m_82549_(motion));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        if (hit.m_82443_().m_6469_(m_269291_().m_269104_(this, owner), damage) && owner instanceof LivingEntity living) {
            living.m_5634_(damage * lifestealPercent);
        }
        m_146870_();
    }
}
