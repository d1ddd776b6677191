// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc.NightwardenTargetVelocityTracker), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc;

import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The recent positions of a boss's target, to lead shots by its average velocity. */
public class NightwardenTargetVelocityTracker {
    private static final int HISTORY = 10;
    private static final Map<NightwardenBossEntity, Deque<Vec3>> HISTORIES = new WeakHashMap<>();

    public static void trackTargetMovement(NightwardenBossEntity boss) {
        LivingEntity target = boss.m_5448_();
        if (target == null) return;
        Deque<Vec3> history = HISTORIES.computeIfAbsent(boss, b -> new ArrayDeque<>());
        history.addLast(target.m_20182_());
        while (history.size() > HISTORY) history.removeFirst();
    }

    public static Vec3 getAverageTargetVelocity(NightwardenBossEntity boss) {
        Deque<Vec3> history = HISTORIES.get(boss);
        if (history == null || history.size() < 2) return Vec3.f_82478_;
        return history.getLast().m_82546_(history.getFirst()).m_82490_(1.0 / (history.size() - 1));
    }

    public static void clearHistory(NightwardenBossEntity boss) {
        HISTORIES.remove(boss);
    }
}
