// Stand-in of another mod (com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star.DyingStarEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.gametechbc.traveloptics.entity.projectiles.supernova.dying_star;

import com.gametechbc.traveloptics.init.TravelopticsEntities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Unlike the mod's star, this stub only stores its damage, radius and black hole settings and
 * never acts on them.
 */
public class DyingStarEntity extends Projectile {
    public DyingStarEntity(EntityType<? extends DyingStarEntity> type, Level level) {
        super(type, level);
    }

    public DyingStarEntity(Level level) {
        this(TravelopticsEntities.DYING_STAR.get(), level);

    }
    private int blackholeDamage;
    private int blackholeDuration;
    private float blackholeRadius;
    private float damage;
    private float ownerVoidDamagePercent;
    private float radius;
    public void setBlackholeDamage(int value) {
        this.blackholeDamage = value;
    }
    public void setBlackholeDuration(int value) {
        this.blackholeDuration = value;
    }
    public void setBlackholeRadius(float value) {
        this.blackholeRadius = value;
    }
    public void setDamage(float value) {
        this.damage = value;
    }
    public void setOwnerVoidDamagePercent(float value) {
        this.ownerVoidDamagePercent = value;
    }
    public void setRadius(float value) {
        this.radius = value;
    }
}
