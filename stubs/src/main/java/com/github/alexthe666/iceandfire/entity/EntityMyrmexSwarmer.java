// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityMyrmexSwarmer), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityMyrmexSwarmer extends EntityMyrmexBase {
    public EntityMyrmexSwarmer(EntityType<? extends EntityMyrmexSwarmer> type, Level level) {
        super(type, level);
    }
    /**
     * Here ticksAlive is only stored and never counted up; Ice and Fire's swarmer advances it
     * every tick.
     */
    private int ticksAlive;
    public void setTicksAlive(int value) {
        this.ticksAlive = value;
    }
}
