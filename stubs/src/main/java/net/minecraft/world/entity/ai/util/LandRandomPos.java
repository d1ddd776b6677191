// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.util.LandRandomPos), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random spots on the ground near a mob: the stand-in keeps the mob's own height (its default world is flat). */
public class LandRandomPos {
    /**
     * Never returns null, unlike Minecraft, which gives null when no valid ground spot is found.
     */
    public static Vec3 m_148488_(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.m_217043_();
        double angle = random.m_188500_() * Math.PI * 2.0;
        double distance = 1.0 + random.m_188500_() * (horizontal - 1);
        return new Vec3(mob.m_20185_() + Math.cos(angle) * distance, mob.m_20186_(), mob.m_20189_() + Math.sin(angle) * distance);
    }

    /** A spot up to horizontal blocks away in a direction pointing away from the given point (within 90 degrees). */
    public static Vec3 m_148521_(PathfinderMob mob, int horizontal, int vertical, Vec3 awayFrom) {
        RandomSource random = mob.m_217043_();
        double away = Math.atan2(mob.m_20189_() - awayFrom.f_82481_, mob.m_20185_() - awayFrom.f_82479_);
        double angle = away + (random.m_188500_() - 0.5) * Math.PI;
        double distance = horizontal / 2.0 + random.m_188500_() * horizontal / 2.0;
        return new Vec3(mob.m_20185_() + Math.cos(angle) * distance, mob.m_20186_(), mob.m_20189_() + Math.sin(angle) * distance);
    }
}
