// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.acid_orb.AcidOrb), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.acid_orb;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.phys.Vec3;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AcidOrb extends AbstractMagicProjectile {
    public AcidOrb(EntityType<? extends AcidOrb> type, Level level) {
        super(type, level);
    }

    public AcidOrb(Level level, LivingEntity shooter) {
        this(EntityRegistry.ACID_ORB.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    /**
     * Only stored: impacts here only hurt the entity hit, while Iron's Spellbooks acid orbs burst
     * and apply rend nearby.
     */
    private float explosionRadius;
    private int rendDuration;
    private int rendLevel;
    public void setExplosionRadius(float value) {
        this.explosionRadius = value;
    }
    public void setRendDuration(int value) {
        this.rendDuration = value;
    }
    public void setRendLevel(int value) {
        this.rendLevel = value;
    }
}
