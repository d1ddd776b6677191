// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.FireworkRocketEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class FireworkRocketEntity extends Projectile {
    private int life;
    private int lifetime;
    private ItemStack item = ItemStack.f_41583_;
    private boolean shotAtAngle;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, ItemStack stack, Entity shooter, double x, double y, double z, boolean shotAtAngle) {
        this(EntityType.FIREWORK_ROCKET, level);
        m_5602_(shooter);
        m_6034_(x, y, z);
        this.item = stack.m_41777_();
        this.shotAtAngle = shotAtAngle;
        // The stack's Flight value is ignored, unlike Minecraft, which uses ten times one plus
        // Flight, so every rocket here flies as a flight-one rocket.
        this.lifetime = 10 + f_19796_.m_188503_(6) + f_19796_.m_188503_(7);
        if (!shotAtAngle) m_20334_(f_19796_.m_216328_(0.0, 0.002297), 0.05, f_19796_.m_216328_(0.0, 0.002297));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!shotAtAngle) m_20256_(m_20184_().m_82542_(1.15, 1.0, 1.15).m_82520_(0.0, 0.04, 0.0));
        hostImpact(ProjectileUtil.m_278158_(this, this::m_5603_));
        Vec3 motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_37283_();
        if (++life > lifetime && !m_9236_().f_46443_) m_146870_();
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        if (!m_9236_().f_46443_) m_146870_();
    }
}
