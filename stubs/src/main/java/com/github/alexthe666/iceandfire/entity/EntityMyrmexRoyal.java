// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityMyrmexRoyal), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityMyrmexRoyal extends EntityMyrmexBase {
    public EntityMyrmexRoyal(EntityType<? extends EntityMyrmexRoyal> type, Level level) {
        super(type, level);
    }
    /**
     * The flying flag is a plain field here, with no getter, not saved or synced; Ice and Fire's
     * royal keeps it in synched entity data.
     */
    private boolean flying;
    public void setFlying(boolean value) {
        this.flying = value;
    }
    public float daylightTicks;
    public static final Animation ANIMATION_BITE = Animation.create(15);
    public static final Animation ANIMATION_STING = Animation.create(20);

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_BITE, ANIMATION_STING};
    }
}
