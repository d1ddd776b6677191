// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.control.BodyRotationControl), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Keeps the body under the head: it follows the facing while moving and lags at most 75 degrees behind the head otherwise. */
public class BodyRotationControl {
    private final Mob mob;

    public BodyRotationControl(Mob mob) {
        this.mob = mob;
    }

    /** target, moved back within max degrees of current. */
    private static float rotateIfNecessary(float current, float target, float max) {
        float delta = Mth.m_14036_(Mth.m_14177_(current - target), -max, max);
        return target - delta;
    }

    public void m_8121_() {
        double dx = mob.m_20185_() - mob.f_19854_;
        double dz = mob.m_20189_() - mob.f_19856_;
        if (dx * dx + dz * dz > 2.5000003E-7) {
            mob.f_20883_ = mob.m_146908_();
            mob.f_20885_ = rotateIfNecessary(mob.f_20885_, mob.f_20883_, mob.m_8085_());
        } else {
            // Minecraft limits this turn by the mob's max head turn and, after ten still ticks,
            // eases the body toward the head.
            mob.f_20883_ = rotateIfNecessary(mob.f_20883_, mob.f_20885_, 75.0F);
        }
    }
}
