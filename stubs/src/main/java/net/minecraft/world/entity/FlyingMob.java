// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.FlyingMob), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    @Override
    public void m_7023_(Vec3 travel) {
        if (!m_6109_()) return;
        // Air movement only; the game's also handles water, lava and ground friction.
        m_19920_(0.02F, travel);
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.91));
    }
}
