// Stand-in of another mod (com.benji.netherman.entity.AzazelSpikesProjectileEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import net.minecraft.world.entity.Entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class AzazelSpikesProjectileEntity extends Projectile {
    public AzazelSpikesProjectileEntity(EntityType<? extends AzazelSpikesProjectileEntity> type, Level level) {
        super(type, level);
    }

    private int mode;
    private int pivotId = -1;
    private float orbitRadius;
    private float orbitAngle;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPivotId(int pivotId) {
        this.pivotId = pivotId;
    }

    public void setOrbitRadius(float orbitRadius) {
        this.orbitRadius = orbitRadius;
    }

    public void setOrbitAngle(float orbitAngle) {
        this.orbitAngle = orbitAngle;
    }

    /** Orbits its pivot while in mode 1; otherwise flies straight. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        Entity pivot = pivotId < 0 ? null : m_9236_().m_6815_(pivotId);
        if (mode == 1 && pivot != null) {
            orbitAngle += 10.0F;
            double rad = Math.toRadians(orbitAngle);
            m_6034_(pivot.m_20185_() + Math.cos(rad) * orbitRadius, pivot.m_20186_() + 1.0, pivot.m_20189_() + Math.sin(rad) * orbitRadius);
        } else {
            m_146884_(m_20182_().m_82549_(m_20184_()));
        }
    }
}
