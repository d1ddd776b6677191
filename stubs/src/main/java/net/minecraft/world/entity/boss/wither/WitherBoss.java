// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.boss.wither.WitherBoss), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class WitherBoss extends Monster implements RangedAttackMob {
    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    private final int[] alternativeTargets = new int[2];
    private int invulnerableTicks;

    public void m_31454_(int head, int target) { if (head >= 1 && head <= 2) alternativeTargets[head - 1] = target; }
    public void m_31510_(int ticks) { invulnerableTicks = ticks; }

    @Override
    public void m_6504_(LivingEntity target, float power) { }
}
