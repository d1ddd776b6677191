// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.fiery_dagger.FieryDaggerEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells.fiery_dagger;

import net.minecraft.world.phys.Vec3;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.entity.LivingEntity;

import io.redspace.ironsspellbooks.entity.spells.AbstractMagicProjectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FieryDaggerEntity extends AbstractMagicProjectile {
    public FieryDaggerEntity(EntityType<? extends FieryDaggerEntity> type, Level level) {
        super(type, level);
    }

    public FieryDaggerEntity(Level level) {
        this(EntityRegistry.FIERY_DAGGER.get(), level);
    }
    private float explosionRadius;
    private LivingEntity target;
    public void setExplosionRadius(float value) {
        this.explosionRadius = value;
    }
    public void setTarget(LivingEntity livingEntity) {
        this.target = livingEntity;
    }
    public int delay;
    public Vec3 ownerTrack = Vec3.f_82478_;
}
