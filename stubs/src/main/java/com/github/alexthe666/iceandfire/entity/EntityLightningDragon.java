// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityLightningDragon), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import javax.annotation.Nullable;
import net.minecraft.world.phys.Vec3;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityLightningDragon extends EntityDragonBase {
    public EntityLightningDragon(EntityType<? extends EntityLightningDragon> type, Level level) {
        super(type, level);
        this.dragonType = DragonType.LIGHTNING;
    }
    /**
     * Plain fields here; Ice and Fire keeps the lightning target in synced entity data.
     */
    private boolean hasLightningTarget;
    public void setHasLightningTarget(boolean value) {
        this.hasLightningTarget = value;
    }
    public void setLightningTargetVec(float x, float y, float z) {
        this.lightningTarget = new Vec3(x, y, z);
    }

    @Nullable
    private Vec3 lightningTarget;

    @Nullable
    public Vec3 getLightningTargetVec() {
        return lightningTarget;
    }
}
