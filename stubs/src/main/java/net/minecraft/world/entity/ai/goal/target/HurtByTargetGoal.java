// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

/** Targets whoever last hurt the mob, unless it is of an ignored class. */
public class HurtByTargetGoal extends TargetGoal {
    private static final TargetingConditions HURT_BY_TARGETING = TargetingConditions.m_148352_().m_148355_();
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;
    private Class<?>[] toIgnoreAlert;
    private boolean alertSameType;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        // Unlike Minecraft, this stub never checks the universal anger game rule, which there can
        // stop a player attacker from being targeted.
        int stamp = f_26135_.m_21213_();
        LivingEntity last = f_26135_.m_21188_();
        if (stamp == timestamp || last == null) return false;
        for (Class<?> ignored : toIgnoreDamage) if (ignored.isAssignableFrom(last.getClass())) return false;
        return m_26150_(last, HURT_BY_TARGETING);
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
        f_26137_ = f_26135_.m_5448_();
        timestamp = f_26135_.m_21213_();
        f_26138_ = 300;
        // Nothing here sets this, unlike Minecraft's setAlertOthers, so mobs of the same type are
        // never alerted.
        if (alertSameType) {
            double range = m_7623_();
            for (Mob other : f_26135_.m_9236_().m_6443_(f_26135_.getClass(), f_26135_.m_20191_().m_82377_(range, 10.0, range), e -> true)) {
                if (other == f_26135_ || other.m_5448_() != null) continue;
                boolean ignored = false;
                for (Class<?> c : toIgnoreAlert) if (other.getClass() == c) ignored = true;
                if (!ignored) other.m_6710_(f_26135_.m_21188_());
            }
        }
        super.m_8056_();
    }
}
