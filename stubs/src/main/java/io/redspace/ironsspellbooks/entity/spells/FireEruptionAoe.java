// Stand-in of another mod (io.redspace.ironsspellbooks.entity.spells.FireEruptionAoe), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.entity.spells;

import io.redspace.ironsspellbooks.registries.EntityRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class FireEruptionAoe extends Projectile {
    public FireEruptionAoe(EntityType<? extends FireEruptionAoe> type, Level level) {
        super(type, level);
    }

    public FireEruptionAoe(Level level, float radius) {
        this(EntityRegistry.FIRE_ERUPTION_AOE.get(), level);
        this.radius = radius;
    }
    private float damage;
    private float radius;
    public void setDamage(float value) {
        this.damage = value;
    }
}
