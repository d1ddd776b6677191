// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.HealingAoe), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class HealingAoe extends Projectile {
    public HealingAoe(EntityType<? extends HealingAoe> type, Level level) {
        super(type, level);
    }

    public HealingAoe(Level level) {
        this(EntityRegistry.HEALING_AOE.get(), level);
    }
    /**
     * Only stored: this stub heals nobody, while the mod's healing cloud heals those inside its
     * radius.
     */
    private int duration;
    private float radius;
    public void setCircular() {
        this.circular = true;
    }
    public void setDuration(int value) {
        this.duration = value;
    }
    public void setRadius(float value) {
        this.radius = value;
    }
    private float damage;
    public void setDamage(float value) {
        this.damage = value;
    }

    private boolean circular;

    public boolean isCircular() {
        return circular;
    }
}
