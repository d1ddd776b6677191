// Stand-in of Forge (net.minecraftforge.event.entity.ProjectileImpactEvent), for building and running the mod without the real product.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ProjectileImpactEvent extends EntityEvent {
    public enum ImpactResult {
        DEFAULT, SKIP_ENTITY, STOP_AT_CURRENT, STOP_AT_CURRENT_NO_DAMAGE
    }

    private final HitResult ray;
    private final Projectile projectile;
    private ImpactResult result = ImpactResult.DEFAULT;

    public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
        super(projectile);
        this.ray = ray;
        this.projectile = projectile;
    }

    public HitResult getRayTraceResult() {
        return ray;
    }

    public Projectile getProjectile() {
        return projectile;
    }

    public void setImpactResult(ImpactResult newResult) {
        result = newResult;
        super.setCanceled(newResult != ImpactResult.DEFAULT);
    }

    public ImpactResult getImpactResult() {
        return result;
    }

    @Override
    public void setCanceled(boolean cancel) {
        result = cancel ? ImpactResult.SKIP_ENTITY : ImpactResult.DEFAULT;
        super.setCanceled(cancel);
    }
}
