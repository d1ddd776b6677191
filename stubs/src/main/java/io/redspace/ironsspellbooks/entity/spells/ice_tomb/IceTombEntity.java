// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.ice_tomb.IceTombEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.ice_tomb;

import io.redspace.ironsspellbooks.registries.EntityRegistry;
import net.minecraft.world.entity.LivingEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class IceTombEntity extends Projectile {
    public IceTombEntity(EntityType<? extends IceTombEntity> type, Level level) {
        super(type, level);
    }

    public IceTombEntity(Level level, LivingEntity shooter) {
        this(EntityRegistry.ICE_TOMB.get(), level);
        m_5602_(shooter);
        m_146884_(shooter.m_146892_());
    }
    /**
     * Only stored and never read here, unlike the mod, where it limits how long the tomb lasts.
     */
    private int lifetime;
    public void setEvil() {
        this.evil = true;
    }
    public void setLifetime(int value) {
        this.lifetime = value;
    }

    private boolean evil;

    public boolean isEvil() {
        return evil;
    }
}
