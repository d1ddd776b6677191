// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.FloatGoal), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

/** Keeps the mob afloat: jumps (swims up) most ticks while in water or lava. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        // Minecraft also needs the water to be above the mob's fluid jump threshold.
        return mob.m_20069_() || mob.m_20077_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (mob.m_217043_().m_188501_() < 0.8F) mob.m_21566_().jump();
    }
}
