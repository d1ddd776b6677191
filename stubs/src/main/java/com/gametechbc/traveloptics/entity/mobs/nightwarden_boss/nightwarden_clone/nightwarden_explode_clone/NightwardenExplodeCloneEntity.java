// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.nightwarden_clone.nightwarden_explode_clone.NightwardenExplodeCloneEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.nightwarden_clone.nightwarden_explode_clone;

import net.minecraft.world.entity.Entity;

import com.gametechbc.traveloptics.init.TravelopticsEntities;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class NightwardenExplodeCloneEntity extends Projectile {
    public NightwardenExplodeCloneEntity(EntityType<? extends NightwardenExplodeCloneEntity> type, Level level) {
        super(type, level);
    }

    public NightwardenExplodeCloneEntity(Level level, LivingEntity owner, float yRot) {
        this(TravelopticsEntities.NIGHTWARDEN_EXPLODE_CLONE.get(), level);
        m_5602_(owner);
        m_146884_(owner.m_20182_());
        m_146922_(yRot);
    }
    private float damage;
    private float hpBasedDamagePercent;
    private float radius;
    public void setDamage(float value) {
        this.damage = value;
    }
    public void setHpBasedDamagePercent(float value) {
        this.hpBasedDamagePercent = value;
    }
    public void setRadius(float value) {
        this.radius = value;
    }

    /** Explodes after a short delay, hurting what is within its radius by its damage plus a share of their health. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || f_19797_ < 20) return;
        Entity owner = m_19749_();
        for (LivingEntity e : m_9236_().m_45976_(LivingEntity.class, m_20191_().m_82400_(radius))) {
            if (e != owner && e.m_6084_()) {
                e.m_6469_(m_269291_().m_269104_(this, owner), damage + e.m_21233_() * hpBasedDamagePercent);
            }
        }
        m_146870_();
    }
}
