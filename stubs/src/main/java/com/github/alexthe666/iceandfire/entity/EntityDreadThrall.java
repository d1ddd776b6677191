// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDreadThrall), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDreadThrall extends EntityDreadMob {
    public EntityDreadThrall(EntityType<? extends EntityDreadThrall> type, Level level) {
        super(type, level);
    }
    /**
     * Plain field here; Ice and Fire keeps this in synced entity data.
     */
    private int bodyArmorVariant;
    public int getBodyArmorVariant() {
        return bodyArmorVariant;
    }
    public void setBodyArmorVariant(int value) {
        this.bodyArmorVariant = value;
    }
}
