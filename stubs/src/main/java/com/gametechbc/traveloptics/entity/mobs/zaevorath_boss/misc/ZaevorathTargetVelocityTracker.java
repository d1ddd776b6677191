// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.misc.ZaevorathTargetVelocityTracker), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.misc;

import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** The recent positions of a boss's target, to lead shots by its average velocity. */
public class ZaevorathTargetVelocityTracker {
    private static final int HISTORY = 10;
    private static final Map<ZaevorathBossEntity, Deque<Vec3>> HISTORIES = new WeakHashMap<>();

    public static void trackTargetMovement(ZaevorathBossEntity boss) {
        LivingEntity target = boss.m_5448_();
        if (target == null) return;
        Deque<Vec3> history = HISTORIES.computeIfAbsent(boss, b -> new ArrayDeque<>());
        history.addLast(target.m_20182_());
        while (history.size() > HISTORY) history.removeFirst();
    }

    public static Vec3 getAverageTargetVelocity(ZaevorathBossEntity boss) {
        Deque<Vec3> history = HISTORIES.get(boss);
        if (history == null || history.size() < 2) return Vec3.f_82478_;
        return history.getLast().m_82546_(history.getFirst()).m_82490_(1.0 / (history.size() - 1));
    }

    public static void clearHistory(ZaevorathBossEntity boss) {
        HISTORIES.remove(boss);
    }
}
