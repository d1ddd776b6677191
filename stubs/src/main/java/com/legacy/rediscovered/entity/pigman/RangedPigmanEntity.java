// Stand-in of another mod (com.legacy.rediscovered.entity.pigman.RangedPigmanEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.legacy.rediscovered.entity.pigman;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RangedPigmanEntity extends PigmanEntity implements CrossbowAttackMob {
    public RangedPigmanEntity(EntityType<? extends RangedPigmanEntity> type, Level level) {
        super(type, level);
    }


    private boolean chargingCrossbow;

    @Override
    public void m_6136_(boolean charging) {
        this.chargingCrossbow = charging;
    }

    public boolean isChargingCrossbow() {
        return chargingCrossbow;
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        Arrow arrow = new Arrow(m_9236_(), this);
        Vec3 to = target.m_146892_().m_82546_(m_146892_());
        arrow.m_6686_(to.f_82479_, to.f_82480_, to.f_82481_, 1.6F, 2.0F);
        m_9236_().m_7967_(arrow);
    }
}
