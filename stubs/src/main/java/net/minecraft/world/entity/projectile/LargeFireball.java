// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.LargeFireball), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends AbstractHurtingProjectile {
    private int explosionPower = 1;
    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) {
        super(type, level);
    }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.FIREBALL, shooter, dx, dy, dz, level);
        this.explosionPower = explosionPower;
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        Entity target = hit.m_82443_();
        if (!target.m_5825_()) target.m_20254_(5);
        if (6.0F > 0.0F) target.m_6469_(owner instanceof LivingEntity by ? m_269291_().m_269333_(by) : m_269291_().m_269264_(), 6.0F);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        // Only discards, with no explosion of explosionPower, unlike Minecraft, whose large
        // fireball explodes where it hits.
        if (!m_9236_().f_46443_) m_146870_();
    }
}
