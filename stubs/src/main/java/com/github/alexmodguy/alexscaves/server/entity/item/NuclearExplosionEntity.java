// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.item.NuclearExplosionEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class NuclearExplosionEntity extends Entity {
    public NuclearExplosionEntity(EntityType<? extends NuclearExplosionEntity> type, Level level) {
        super(type, level);
    }
    /**
     * Only stored; unlike Alex's Caves, this explosion breaks no blocks.
     */
    private boolean noGriefing;
    private float size;
    public float getSize() {
        return size;
    }
    public void setNoGriefing(boolean value) {
        this.noGriefing = value;
    }
    public void setSize(float value) {
        this.size = value;
    }
}
