// Stand-in of another mod (com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc.NightwardenScytheSlamAnimatedParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.misc;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import com.gametechbc.traveloptics.entity.mobs.nightwarden_boss.NightwardenBossEntity;

public class NightwardenScytheSlamAnimatedParticle {
    public static void spawnScytheSwingParticlesReverse(NightwardenBossEntity boss, int startAngle, int endAngle, int count) {
        if (!(boss.m_9236_() instanceof ServerLevel level)) return;
        for (int i = 0; i < count; i++) {
            float angle = boss.m_146908_() + endAngle + (startAngle - endAngle) * i / (float) Math.max(1, count - 1);
            Vec3 at = boss.m_20182_().m_82520_(0, 1, 0).m_82549_(Vec3.m_82498_(0.0F, angle).m_82490_(3.0));
            level.m_8767_(ParticleTypes.f_123766_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0);
        }
    }
}
