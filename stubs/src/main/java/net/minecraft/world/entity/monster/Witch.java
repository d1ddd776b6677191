// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Witch), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Witch extends Monster implements RangedAttackMob {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    private boolean usingItem;

    public void m_34163_(boolean using) { usingItem = using; }

    /**
     * Empty here, while Minecraft's Witch throws a splash potion at the target.
     */
    @Override
    public void m_6504_(LivingEntity target, float power) { }
}
