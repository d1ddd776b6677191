// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.WitherSkull), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class WitherSkull extends AbstractHurtingProjectile {
    public WitherSkull(EntityType<? extends WitherSkull> type, Level level) {
        super(type, level);
    }

    private boolean dangerous;

    public WitherSkull(Level level, LivingEntity shooter, double dx, double dy, double dz) {
        super(EntityType.WITHER_SKULL, shooter, dx, dy, dz, level);
    }

    public void m_37629_(boolean dangerous) { this.dangerous = dangerous; }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity owner = m_19749_();
        Entity target = hit.m_82443_();

        // Unlike Minecraft, no Wither effect is given, an ownerless skull still deals 8 rather
        // than 5, and no explosion follows.
        if (8.0F > 0.0F) target.m_6469_(owner instanceof LivingEntity by ? m_269291_().m_269333_(by) : m_269291_().m_269264_(), 8.0F);
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (!m_9236_().f_46443_) m_146870_();
    }
}
