// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.ThrownWasteDrumEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.Entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.level.Level;

public class ThrownWasteDrumEntity extends Entity {
    public ThrownWasteDrumEntity(EntityType<? extends ThrownWasteDrumEntity> type, Level level) {
        super(type, level);
    }

    private int onGroundFor;

    public int getOnGroundFor() {
        return onGroundFor;
    }

    public void setOnGroundFor(int onGroundFor) {
        this.onGroundFor = onGroundFor;
    }
}
