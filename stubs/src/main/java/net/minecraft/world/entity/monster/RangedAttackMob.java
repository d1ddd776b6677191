// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.RangedAttackMob), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    void m_6504_(LivingEntity target, float power);
}
