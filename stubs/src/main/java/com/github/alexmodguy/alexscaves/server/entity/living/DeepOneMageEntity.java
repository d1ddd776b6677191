// Stand-in of another mod (com.github.alexmodguy.alexscaves.server.entity.living.DeepOneMageEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexmodguy.alexscaves.server.entity.living;

import net.minecraft.resources.ResourceLocation;

import com.github.alexthe666.citadel.animation.Animation;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Adds two 20-tick animations and the deep_one_mage_barter loot table; DeepOneBaseEntity handles
 * the animation ticking.
 */
public class DeepOneMageEntity extends DeepOneBaseEntity {
    public DeepOneMageEntity(EntityType<? extends DeepOneMageEntity> type, Level level) {
        super(type, level);
    }
    public static final Animation ANIMATION_ATTACK = Animation.create(20);
    public static final Animation ANIMATION_SPIN = Animation.create(20);
    public static final ResourceLocation BARTER_LOOT = ResourceLocation.fromNamespaceAndPath("alexscaves", "gameplay/deep_one_mage_barter");

    @Override
    public Animation[] getAnimations() {
        return new Animation[]{ANIMATION_ATTACK, ANIMATION_SPIN};
    }
}
