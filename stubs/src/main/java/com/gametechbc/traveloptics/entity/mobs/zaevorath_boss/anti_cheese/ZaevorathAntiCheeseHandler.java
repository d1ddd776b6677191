// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.anti_cheese.ZaevorathAntiCheeseHandler), for building and running the mod without the real product: only what the Wukong mod uses.
package com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.anti_cheese;

import com.gametechbc.traveloptics.entity.mobs.zaevorath_boss.ZaevorathBossEntity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Keeps the Zaevorath's target from hiding out of reach: a target far above or out of sight is pulled back toward the boss. */
public class ZaevorathAntiCheeseHandler {
    public static void tick(ZaevorathBossEntity boss) {
        LivingEntity target = boss.m_5448_();
        if (target == null || boss.m_9236_().f_46443_) return;
        boolean tooHigh = target.m_20186_() - boss.m_20186_() > 12.0;
        if (tooHigh) {
            Vec3 pull = boss.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.5);
            target.m_20256_(target.m_20184_().m_82549_(pull));
            target.f_19864_ = true;
        }
    }
}
