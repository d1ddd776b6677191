// Stand-in of another mod (com.benji.netherman.entity.AzazelSpikeEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.benji.netherman.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AzazelSpikeEntity extends Projectile {
    public AzazelSpikeEntity(EntityType<? extends AzazelSpikeEntity> type, Level level) {
        super(type, level);
    }

}
