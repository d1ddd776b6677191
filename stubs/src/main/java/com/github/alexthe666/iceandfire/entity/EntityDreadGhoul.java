// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.EntityDreadGhoul), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.citadel.animation.Animation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class EntityDreadGhoul extends EntityDreadMob {
    public EntityDreadGhoul(EntityType<? extends EntityDreadGhoul> type, Level level) {
        super(type, level);
    }
    /**
     * Plain field here; Ice and Fire keeps this in synced entity data.
     */
    private int variant;
    public int getVariant() {
        return variant;
    }
    public void setVariant(int value) {
        this.variant = value;
    }
    public static final Animation ANIMATION_SLASH = Animation.create(20);

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_SLASH};
    }
}
