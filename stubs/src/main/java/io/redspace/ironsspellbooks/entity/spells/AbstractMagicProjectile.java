// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.entity.spells;

import net.minecraft.world.phys.AABB;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A spell projectile: flies straight, hurts the first entity it meets with its damage, and is gone after its lifetime. */
public abstract class AbstractMagicProjectile extends Projectile {
    protected float damage;
    protected int lifetime = 200;

    protected AbstractMagicProjectile(EntityType<? extends AbstractMagicProjectile> type, Level level) {
        super(type, level);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return damage;
    }

    /**
     * Every subclass flies at 1 block per tick in this stub, while in Iron's Spellbooks getSpeed
     * is abstract and each projectile gives its own speed.
     */
    public float getSpeed() {
        return 1.0F;
    }

    /** Flies along the rotation at the projectile's speed. */
    public void shoot(Vec3 rotation) {
        m_20256_(rotation.m_82490_(getSpeed()));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ > lifetime) {
            m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        if (!m_9236_().f_46443_) {
            AABB sweep = m_20191_().m_82369_(motion).m_82400_(0.3);
            for (Entity hit : m_9236_().m_6249_(this, sweep, this::m_5603_)) {
                hostImpact(new EntityHitResult(hit));
                if (m_213877_()) return;
            }
        }
        m_146884_(m_20182_().m_82549_(motion));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        hit.m_82443_().m_6469_(m_269291_().m_269104_(this, owner), damage);
        m_146870_();
    }
}
