// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.ShulkerBullet), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ShulkerBullet extends Projectile {
    @Nullable private Entity finalTarget;

    public ShulkerBullet(EntityType<? extends ShulkerBullet> type, Level level) {
        super(type, level);
        m_20242_(true);
    }

    /**
     * The axis is ignored and no step-wise flight path is planned, unlike Minecraft, which starts
     * the bullet moving along it.
     */
    public ShulkerBullet(Level level, LivingEntity shooter, Entity target, Direction.Axis axis) {
        this(EntityType.SHULKER_BULLET, level);
        m_5602_(shooter);
        m_7678_(shooter.m_20185_(), shooter.m_20227_(0.5), shooter.m_20189_(), m_146908_(), m_146909_());
        this.finalTarget = target;
    }

    /** Homes on its target at a steady 0.15 blocks a tick. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) {
            if (finalTarget != null && finalTarget.m_6084_()) {
                Vec3 to = new Vec3(finalTarget.m_20185_(), finalTarget.m_20227_(0.5), finalTarget.m_20189_()).m_82546_(m_20182_());
                if (to.m_82556_() > 1.0E-4) m_20256_(to.m_82541_().m_82490_(0.15));
            } else {
                m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
            }
            hostImpact(ProjectileUtil.m_278158_(this, this::m_5603_));
        }
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        Entity target = hit.m_82443_();
        LivingEntity by = owner instanceof LivingEntity l ? l : null;
        // Deals the damage only, unlike Minecraft, whose bullet also gives the target 200 ticks of
        // Levitation.
        target.m_6469_(by == null ? m_269291_().m_269425_() : m_269291_().m_269333_(by), 4.0F);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        m_146870_();
    }
}
