// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.navigation.PathNavigation), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** Straight-line navigation: no path search; each tick the move control is pointed at the target (or the followed entity) until it is reached. */
public class PathNavigation {
    protected final Mob f_26494_;
    protected final Level f_26495_;
    protected double f_26497_;
    private boolean moving;
    private double targetX;
    private double targetY;
    private double targetZ;
    private Entity following;

    public PathNavigation(Mob mob, Level level) {
        this.f_26494_ = mob;
        this.f_26495_ = level;
    }

    /**
     * Always returns true, whereas Minecraft returns false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        following = null;
        targetX = x;
        targetY = y;
        targetZ = z;
        f_26497_ = speed;
        moving = true;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        following = entity;
        return true;
    }

    public boolean m_26571_() {
        return !moving;
    }

    public void m_26573_() {
        moving = false;
        following = null;
    }

    public void m_7638_() {
        if (!moving) return;
        // The target is re-read from the followed entity every tick, whereas Minecraft's path
        // stays at where the entity was.
        if (following != null) {
            if (following.m_213877_()) {
                m_26573_();
                return;
            }
            targetX = following.m_20185_();
            targetY = following.m_20186_();
            targetZ = following.m_20189_();
        }
        double dx = targetX - f_26494_.m_20185_();
        double dz = targetZ - f_26494_.m_20189_();
        double reach = Math.max(0.5, f_26494_.m_20205_() / 2.0 + (following != null ? following.m_20205_() / 2.0 : 0.0));
        if (dx * dx + dz * dz < reach * reach && Math.abs(targetY - f_26494_.m_20186_()) < 1.5) {
            m_26573_();
            return;
        }
        f_26494_.m_21566_().m_6849_(targetX, targetY, targetZ, f_26497_);
    }
}
