// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.monster.Pillager), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pillager extends Monster implements CrossbowAttackMob {
    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
    }

    private boolean charging;

    @Override
    public void m_6136_(boolean charging) { this.charging = charging; }

    @Override
    public void m_6504_(LivingEntity target, float power) { }
}
