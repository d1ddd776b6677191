// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityMyrmexSentinel), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityMyrmexSentinel extends EntityMyrmexBase {
    public EntityMyrmexSentinel(EntityType<? extends EntityMyrmexSentinel> type, Level level) {
        super(type, level);
    }
    /**
     * The hiding flag is a plain field here, lost on reload and never sent to clients; Ice and
     * Fire keeps it in synched, saved entity data.
     */
    private boolean hiding;
    public boolean isHiding() {
        return hiding;
    }
    public void setHiding(boolean value) {
        this.hiding = value;
    }
    public static final Animation ANIMATION_GRAB = Animation.create(20);
    public static final Animation ANIMATION_NIBBLE = Animation.create(20);
    public static final Animation ANIMATION_SLASH = Animation.create(20);
    public static final Animation ANIMATION_STING = Animation.create(20);

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_GRAB, ANIMATION_NIBBLE, ANIMATION_SLASH, ANIMATION_STING};
    }
}
