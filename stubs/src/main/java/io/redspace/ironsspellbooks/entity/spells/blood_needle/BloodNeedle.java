// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.blood_needle.BloodNeedle), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.blood_needle;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.phys.Vec3;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BloodNeedle extends AbstractMagicProjectile {
    public BloodNeedle(EntityType<? extends BloodNeedle> type, Level level) {
        super(type, level);
    }

    public BloodNeedle(Level level, LivingEntity shooter) {
        this(EntityRegistry.BLOOD_NEEDLE.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    private int zRot;
    public void setZRot(int value) {
        this.zRot = value;
    }
}
