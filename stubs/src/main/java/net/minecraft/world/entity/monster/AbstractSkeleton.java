// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.AbstractSkeleton), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    /** Shoots an arrow at the target, aimed a third of the way up it. */
    @Override
    public void m_6504_(LivingEntity target, float power) {
        // The arrow ignores any held bow or ammunition, and unlike Minecraft no shooting sound
        // plays.
        net.minecraft.world.entity.projectile.AbstractArrow arrow = net.minecraft.world.entity.projectile.ProjectileUtil.m_37300_(this, net.minecraft.world.item.ItemStack.f_41583_, power);
        double dx = target.m_20185_() - m_20185_();
        double dy = target.m_20227_(0.3333333333333333) - arrow.m_20186_();
        double dz = target.m_20189_() - m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        arrow.m_6686_(dx, dy + h * 0.2, dz, 1.6F, 14 - m_9236_().m_46791_().m_19028_() * 4);
        m_9236_().m_7967_(arrow);
    }
}
