// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ExperienceOrb), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    /** Drops the amount as orbs at the spot. */
    public static void m_147082_(ServerLevel level, Vec3 at, int amount) {
        while (amount > 0) {
            // Fixed chunks of 10, unlike the game's stepped orb sizes and merging.
            int v = amount >= 10 ? 10 : amount;
            amount -= v;
            level.m_7967_(new ExperienceOrb(level, at.f_82479_, at.f_82480_, at.f_82481_, v));
        }
    }
}
